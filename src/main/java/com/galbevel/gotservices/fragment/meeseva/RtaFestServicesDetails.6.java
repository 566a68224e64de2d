package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.json.JSONArray;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    private View anchorView;
    private TAppFolio appFolio;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private int serviceCode;
    private String serviceName2;

    private EditText fatherNameField;
    private Button nextButton;
    private JSONObject detailsJson;

    private ImageView applicantImage;

    private LinearLayout containerLayout;

    private ImageView duplicateArrowImageView;
    private static final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;

    private EditText addressEdit2;

    private EditText changeDateField;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    private EditText detailsTextField;

    private TextView captureHintText;

    private EditText nameField;
    private JSONArray availableClasses;

    private LinearLayout applicantLayout;

    private RelativeLayout dobLayout;

    private TextInputLayout districtLayout;

    private RelativeLayout trainingDetailsLayout;

    private RelativeLayout duplicateReasonLayout;

    private RelativeLayout permitToContainer;

    private Button submitButton2;

    private TextInputLayout policyInputLayout;

    private Button submitButton;

    private EditText emailEditText;

    private EditText addressEditText;

    private OTPEditText aadhaarOtpEdit;

    private TextInputLayout durationLayout;

    private EditText licenseNumberInput;

    private EditText duplicateReasonEdit;

    private EditText pincodeEditText;

    private Spinner districtSpinner;

    private Spinner officeSpinner;

    private TextInputLayout authorityLayout;

    private EditText dobMonthEdit;

    private EditText dobYearEdit;

    private EditText extraEdit2;
    private JSONObject paymentData;

    private Parent.OnFragmentInteractionListener interactionListener;
    private Double amount = 0.00d;

    private JSONObject aadhaarData;

    @SuppressLint({"InflateParams"})
    private void showSuccessPopup() {
        View popupView = null;

        try {
            LayoutInflater layoutInflater = (LayoutInflater) appFolio.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                popupView = layoutInflater.inflate(R.layout.layout_pla_authentication_success, null);
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // The last argument makes the popup non-focusable. Hiding the anchor view and
                // toolbar next leaves the popup as the only visible content.
                final PopupWindow popupWindow = new PopupWindow(popupView, width, height, false);
                popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                anchorView.setVisibility(View.GONE);
                appFolio.showToolbar(false);
                popupView.findViewById(R.id.satusCv).setVisibility(View.GONE);
                popupView.findViewById(R.id.authenticatedOnTxt).setVisibility(View.GONE);
                popupView.findViewById(R.id.resultLL).setVisibility(View.GONE);
                ImageView imageView1 = popupView.findViewById(R.id.detailImg);
                ImageView imageView2 = popupView.findViewById(R.id.comparedImg);
                // Both images come from detailsJson: "inputphoto" is the submitted photo and
                // "comparedphoto" is the one it was matched against.
                String applicantImageKey = Utils.getString(detailsJson, "inputphoto");
                imageLoader.displayImage(applicantImageKey, imageView1, imageOptions);
                String applicationImageKey = Utils.getString(detailsJson, "comparedphoto");
                imageLoader.displayImage(applicationImageKey, imageView2, imageOptions);
                int detailsStringId = 0;
                int labelStringId = 0;

                // Picks the label resources from the service code. For any code not listed here,
                // both ids stay 0, and the getString calls below throw
                // Resources.NotFoundException.
                switch (serviceCode) {
                    case 208:
                        detailsStringId = R.string.name_as_per_dln;
                        labelStringId = R.string.driving_licence_number;
                        break;
                    case 209:
                        // For service 209 the two named driving-licence services use the
                        // driving-licence labels, and every other 209 service uses the
                        // learner's-licence labels.
                        if (!serviceName2.equals(appFolio.getString(R.string.nllfedl)) &&
                                !serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                            detailsStringId = R.string.name_as_per_lln;
                            labelStringId = R.string.learners_licence_number;
                        } else {
                            detailsStringId = R.string.name_as_per_dln;
                            labelStringId = R.string.driving_licence_number;
                        }
                        break;
                    case 218:
                    case 217:
                        detailsStringId = R.string.name_as_per_rc;
                        labelStringId = R.string.registration_certificate_no;
                        break;
                }

                // The number's JSON key depends on the service. The two RC services read "regno",
                // the four permit services read "regnno", and all others read "licensenumber". The
                // label here uses labelStringId, so a 0 id throws and is caught only by the outer
                // catch.
                if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                    ((TextView) popupView.findViewById(R.id.bankAccTxt)).setText(
                            HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(labelStringId) + ": </b></font>  " +
                                    Utils.getString(detailsJson, "regno"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                    ((TextView) popupView.findViewById(R.id.bankAccTxt)).setText(
                            HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(labelStringId) + ": </b></font>  " +
                                    Utils.getString(detailsJson, "regnno"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    ((TextView) popupView.findViewById(R.id.bankAccTxt)).setText(
                            HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(labelStringId) + ": </b></font>  " +
                                    Utils.getString(detailsJson, "licensenumber"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }


                ((TextView) popupView.findViewById(R.id.nameTxt)).setText(
                        HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(R.string.submitted_name) + ": </b></font>  " +
                                nameField.getText().toString().trim(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                popupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);

                // The catch below handles only Resources.NotFoundException, such as a
                // detailsStringId of 0. Then the extra name and compare-picture layouts stay as
                // inflated, and the OK button is still wired up.
                try {
                    // The RC and permit services show "pgname" as the name on the record, and all
                    // others show "name". This list must match the services in the number block
                    // above.
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) ||
                            serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc)) ||
                            serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||
                            serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                            serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) ||
                            serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                        ((TextView) popupView.findViewById(R.id.nameTxt1)).setText(
                                HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(detailsStringId) + ": </b></font>  " +
                                        Utils.getString(detailsJson, "pgname"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    } else {
                        ((TextView) popupView.findViewById(R.id.nameTxt1)).setText(
                                HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(detailsStringId) + ": </b></font>  " +
                                        Utils.getString(detailsJson, "name"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }
                    popupView.findViewById(R.id.extranamelayout).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.comparepiclayout).setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException e) {
                    TraceUtils.logException(e);
                }

                popupView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);
                // The OK handler gets the applicant image key read above, not a fresh lookup from
                // detailsJson.
                popupView.findViewById(R.id.okButton).setOnClickListener(v -> onOkClicked(popupWindow, applicantImageKey, v));
                // The close control is hidden but still given a dismiss listener, so only OK is
                // visible to leave the popup.
                popupView.findViewById(R.id.closePopup).setVisibility(View.GONE);
                ((ImageView) popupView.findViewById(R.id.closePopup)).setOnClickListener(v -> dismissPopup(popupWindow, v));
                popupView.setBackground(null);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }

        // populateDetails runs even if a later step threw, as long as the layout was inflated. It
        // is skipped only when the inflater was missing or the inflate itself failed.
        if (popupView != null) {
            populateDetails(detailsJson, popupView);
        }
    }

    /**
     * The OTP must be non-blank and at least 6 characters after trimming. If the field is null,
     * the check passes.
     */
    private boolean validateOtp(int btnID) {

        aadhaarOtpEdit.getText().toString();
        AppCompatEditText otpEdit = aadhaarOtpEdit;


        if (otpEdit != null) {
            if (TextUtils.isEmpty(otpEdit.getText().toString().trim())) {
                aadhaarOtpEdit.setError(appFolio.getString(R.string.please_enter_otp));
                return false;
            } else if (aadhaarOtpEdit.getText().toString().trim().length() < 6) {
                aadhaarOtpEdit.setError(appFolio.getString(R.string.please_enter_valid_otp));
                return false;
            }
        }
        return true;
    }


    /**
     * The dialog reports back through this fragment as its parent. The positive button tag, the
     * validity string, lets the callback tell which confirmation was answered.
     */
    private void showConfirmDialog(String details) {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setTitle(appFolio.getString(R.string.confirmation));
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.setBody(details);
        confirmDetailsDialog.setButtonNegative(appFolio.getString(R.string.no));
        confirmDetailsDialog.setButtonPositive(appFolio.getString(R.string.yes));
        confirmDetailsDialog.setPositiveButtonTag(appFolio.getString(R.string.validity));
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Rules are checked in a fixed order, and only the first failure is shown, so reordering the
     * branches changes which error the user sees. The trimmed name is written back to the field
     * before checking.
     */
    private boolean validateApplicantDetails(int btnID) {
        String applicantName = nameField.getText().toString().trim();
        nameField.setText(applicantName);
        String errorMessage;
        boolean isRequestFocus;
        LinearLayout linearLayout = applicantLayout;
        ImageView imageView = applicantImage;
        EditText editText = null;
        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            isRequestFocus = false;
            editText = nameField;
            errorMessage = appFolio.getString(R.string.p_e_applicant_name);
        } else if (applicantName.length() < 3) {
            isRequestFocus = false;
            editText = nameField;
            errorMessage = "Name should be more than 3 characters";
        } else if (TextUtils.isEmpty(fatherNameField.getText().toString().trim())) {
            isRequestFocus = false;
            editText = fatherNameField;
            errorMessage = appFolio.getString(R.string.p_e_applicant_father_name);
        } else if (dobLayout.getVisibility() == View.VISIBLE &&
                (TextUtils.isEmpty(detailsTextField.getText().toString().trim()) ||
                        TextUtils.isEmpty(dobMonthEdit.getText().toString().trim()) ||
                        TextUtils.isEmpty(dobYearEdit.getText().toString().trim()))) {
            isRequestFocus = true;
            editText = fatherNameField;
            errorMessage = appFolio.getString(R.string.p_s_dob);
        } else if (dobLayout.getVisibility() == View.VISIBLE && Utils.isInvalidDate(getDateValue("dob"))) {
            isRequestFocus = true;
            errorMessage = appFolio.getString(R.string.p_e_valid_date_dob);
        } else if (districtLayout.getVisibility() == View.VISIBLE && districtSpinner.getSelectedItemPosition() <= 0) {
            isRequestFocus = true;
            errorMessage = appFolio.getString(R.string.p_s_district);
        } else if (authorityLayout.getVisibility() == View.VISIBLE && officeSpinner.getSelectedItemPosition() <= 0) {
            isRequestFocus = true;
            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.district_licensing_authority));
        } else if (btnID == R.id.btnApplicantDetailsContinue && trainingDetailsLayout.getVisibility() == View.VISIBLE &&
                (TextUtils.isEmpty(emailEditText.getText().toString().trim()) ||
                        TextUtils.isEmpty(addressEditText.getText().toString().trim()) ||
                        TextUtils.isEmpty(pincodeEditText.getText().toString().trim()))) {
            isRequestFocus = true;
            editText = emailEditText;
            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.training_date));
        } else if (btnID == R.id.btnApplicantDetailsContinue && trainingDetailsLayout.getVisibility() == View.VISIBLE &&
                Utils.isInvalidDate(getDateValue("trainingDate"))) {
            isRequestFocus = true;
            errorMessage = appFolio.getString(R.string.p_e_valid_date_training);
        } else if (btnID == R.id.btnApplicantDetailsContinue && duplicateReasonLayout.getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(duplicateReasonEdit.getText().toString().trim())) {
            isRequestFocus = true;
            editText = duplicateReasonEdit;
            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.duplicate_reason));
        } else if (btnID == R.id.btnApplicantDetailsContinue && policyInputLayout.getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(licenseNumberInput.getText().toString().trim())) {
            isRequestFocus = false;
            editText = licenseNumberInput;
            errorMessage = policyInputLayout.getHint() + " " + appFolio.getString(R.string.required_str);
        } else if (btnID == R.id.btnApplicantDetailsContinue && policyInputLayout.getVisibility() == View.VISIBLE &&
                licenseNumberInput.getText().toString().trim().length() < 6) {
            isRequestFocus = false;
            editText = licenseNumberInput;
            errorMessage = policyInputLayout.getHint() + " " + appFolio.getString(R.string.invalid_str);
        } else {
            return true;
        }

        // The first argument marks the applicant section as in error. editText may be null for the
        // date and spinner rules.
        showValidationError(linearLayout, imageView, true, editText, errorMessage, isRequestFocus);

        return false;
    }

    /**
     * The liveness mode comes from the static constant, so every capture uses texture liveness.
     * The instruction page is skipped and SDK data logging is on.
     */
    private void startFaceCapture() {
        // step 1: Initialize FaceConfig
        HVFaceConfig faceConfig = new HVFaceConfig();

        // step 2: Set your desired livenessMode
        faceConfig.setLivenessMode(livenessMode);

        // step 3: Specify your controls and customizations
        faceConfig.setFaceCaptureTitle(" Face capture  ");

        faceConfig.setShouldEnableDataLogging(true);
        faceConfig.setShouldShowInstructionPage(false);
        // The user session is opened just before the face activity starts and closed right after
        // the start call. onFaceCaptured receives the result.
        HyperSnapSDK.startUserSession(null);
        HVFaceActivity.start(appFolio, faceConfig, this::onFaceCaptured);
        HyperSnapSDK.endUserSession();
    }

    /**
     * Only addressEdit2 is checked. An empty value marks the container section in error, and the
     * prompt is built from the field's hint.
     */
    private boolean validateName() {
        if (TextUtils.isEmpty(addressEdit2.getText().toString().trim())) {
            showValidationError(containerLayout, duplicateArrowImageView, true,
                    addressEdit2, appFolio.getString(R.string.p_s, addressEdit2.getHint()), true);
            return false;
        }
        return true;
    }
}
