package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-step form for transport services. Sections are revealed one after another as each step
 * validates, and the flow branches on serviceCode and on the selected service name held in
 * serviceName2.
 */
public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback{
    private Spinner purposeSpinner;
    private TextInputLayout dobInputLayout;
    private RelativeLayout uploadProofsHeader;
    private Spinner routeSpinner;
    private TextInputLayout addressInputLayout;
    private EditText mobileNumberInput;
    private View consentView;
    private EditText aadhaarEditText;
    private RelativeLayout signatureHeader;
    private View form1View;
    private EditText applicantNameField;
    private RelativeLayout newAddressHeader;
    private CheckBox consentCheckBox;
    private EditText ownerNameInput;
    private Uri imageUri;
    private RelativeLayout relocationHeader;
    private CustomTextInputEditText uidInput;
    private EditText pucValidityFromInput;
    private ImageLoader imageLoader;
    private RelativeLayout permitDetailsHeader;
    private ImageView capturedImageView;
    private RelativeLayout duplicatePermitReasonHeader;
    private Button updateDetailsContinueButton;
    private LinearLayout noteLayout;
    private EditText pucValidityToInput;
    private DisplayImageOptions imageOptions;
    private RelativeLayout updateDetailsHeader;
    private LinearLayout form1Layout;
    private ImageView noteArrowImageView;
    private EditText insuranceValidityFromInput;
    private ImageView form1ArrowImageView;
    private EditText insuranceValidityToInput;
    private LinearLayout signatureLayout;
    private JSONObject detailsJson;
    private LinearLayout updateDetailsLayout;
    private EditText permitValidityFromInput;
    private JSONObject paymentData;
    private LinearLayout applicantInfoLayout;
    private TAppFolio appFolio;
    private EditText permitValidityToInput;
    private Button captureSignatureButton;
    private EditText dobInput;
    private Button clearSignatureButton;
    private APIDao apiDao;
    private EditText trainingDateInput;
    private Button newAddressProceedButton;
    private EditText addressChangedDateInput;
    private EditText duplicateDobInput;
    private EditText companyNameInput;
    private EditText permitNumberInput;
    private TextView signatureHintText;
    private EditText representativeNameInput;
    private String serviceName2;
    private EditText permitReasonInput;
    private JSONObject responseDataJson;
    private File signatureFile;
    private int serviceCode;
    private EditText chassisNumberInput;
    private LinearLayout ownerLayout;
    private EditText engineNumberInput;
    private LinearLayout aadhaarDetailsLayout;
    private View serviceDetailsView;
    private EditText registrationNumberInput;
    private View applicantView;
    private EditText pincodeInput;
    private LinearLayout aadhaarLayout;
    private View userDetailsView;
    private EditText emailInput;
    private LinearLayout captureLayout;
    private View relocationView;
    private EditText addressInput;
    private LinearLayout uploadLayout;
    private View voterIdView;
    private LinearLayout paymentDetailsLayout;
    private View vehicleDetailsView;
    private View aadhaarOtpView;
    private LinearLayout newAddressLayout;
    private EditText districtInput;
    private View permitDetailsView;
    private View uploadDocsView;
    private LinearLayout vehicleDetailsLayout;
    private Button permitDetailsContinueButton;
    private View signatureView;
    private LinearLayout relocationLayout;
    private View newAddressView;
    private Button applicantContinueButton;
    private LinearLayout permitDetailsLayout;
    private View duplicatePermitView;
    private Button duplicatePermitContinueButton;
    private LinearLayout duplicatePermitLayout;
    private EditText mandalInput;
    private View updateDetailsView;
    private View rootView;
    private RadioGroup genderRadioGroup;
    private ImageView aadhaarArrowImageView;
    private String regValidFrom;
    private TextInputLayout companyNameLayout;
    private RadioButton acceptRadio;
    private ImageView uploadArrowImageView;
    private String currentDate;
    private TextInputLayout representativeLayout;
    private Button uploadDocContinueButton;
    private ImageView signatureArrowImageView;
    private Spinner permitTypeSpinner;
    private Button userDetailsProceedButton;
    private ImageView paymentArrowImageView;
    private Button relocationContinueButton;
    private ImageView newAddressArrow;
    private Button cancelButton;
    private Button submitButton;
    private ImageView vehicleDetailsArrow;
    private String cachedValue;
    private View documentView;
    private ImageView relocationArrow;
    private ImageView permitArrowImageView;
    private LinearLayout applicantLayout;
    private ImageView duplicateArrowImageView;
    private Spinner registeringAuthoritySpinner;
    private LinearLayout errorContainer;
    private ImageView updateDetailsArrow;
    private OTPEditText aadhaarOtpInput;
    private RelativeLayout applicantDetailsHeader;
    private OTPEditText mobileOtpInput;
    private Spinner goodsSpinner;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private Spinner departmentSpinner;
    private TextInputLayout districtInputLayout;
    private RelativeLayout userDetailsHeader;
    private String gender = "";
    private final LinkedHashMap<String, String> extraFields = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, String> feeLabels = new LinkedHashMap<String, String>();
    private String sessionId = "";
    /**
     * "Y" or "N". In step 217 of the applicant-details flow it decides whether the Aadhaar field
     * is filled and locked.
     */
    private String aadhaarSeeded = "N";
    private String vahanMobileService = "";
    /**
     * Tells onDateSet-style handling which field the next picked date belongs to. It is set just
     * before each picker is shown.
     */
    private String dateFieldName = "dob";
    /**
     * Company and representative fields are prefilled and locked only when this is neither "INV"
     * nor "DIPL".
     */
    private String entityCodeDefault = "INV";
    /**
     * Empty means no signature has been uploaded yet. The signature step and proceed-to-pay both
     * test for emptiness.
     */
    private String uploadedSignature = "";
    /**
     * Only the exact "N" (any case) skips the update-details section; any other value shows it.
     */
    private String updateDetailsEnabled = "N";

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Any exception in a handler, including a malformed date string, is caught at the end and
        // only logged. The click then simply does nothing visible.
        try {
            appFolio.hideOnlySoftKeyboard();

            TAppFolio baseActivity = this.appFolio;

            // The locale is reapplied on every click, so strings read below come from the user's
            // chosen language. The selected service name is compared against these strings.
            Utils.setLocale(baseActivity, baseActivity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(baseActivity).getLocaleIndex()]);

            Calendar calendar = Calendar.getInstance();


            switch (v.getId()) {
                case R.id.iv_dob:
                case R.id.insuranceValidityFromIV:
                case R.id.insuranceValidityToIV:
                case R.id.pucValidityFromIV:
                case R.id.pucValidityToIV:
                case R.id.permitValidityFromIV:
                case R.id.permitValidityToIV:
                case R.id.Duplicatenewiv_dob:
                case R.id.iv_training_date:
                case R.id.addressChangedIV:
                    // d/m/y2 bound the picker from above, intDay/intMonth/intYear from below
                    int d = calendar.get(Calendar.DATE);
                    int m = calendar.get(Calendar.MONTH);
                    int y2 = calendar.get(Calendar.YEAR);

                    DatePickerDialog datePickerDialog = null;
                    int intDay = 1;

                    int intMonth = 0;
                    int intYear = 1900;
                    if (v.getId() == R.id.iv_dob) {
                        // The upper bound is yesterday. Calendar is lenient, so on the 1st, d
                        // becomes 0 and calendar.set below rolls it to the last day of the
                        // previous month.
                        d = calendar.get(Calendar.DATE) - 1;
                        m = calendar.get(Calendar.MONTH);
                        y2 = calendar.get(Calendar.YEAR);
                        datePickerDialog = new DatePickerDialog(appFolio, this, y2, m, d);
                        dateFieldName = "dob";
                        intDay = 1;
                        intMonth = 0;
                        // Date of birth may be picked from 1/1/1930 up to yesterday.
                        intYear = 1930;
                    } else if (v.getId() == R.id.Duplicatenewiv_dob) {
                        d = calendar.get(Calendar.DATE) - 1;
                        m = calendar.get(Calendar.MONTH);
                        y2 = calendar.get(Calendar.YEAR);
                        datePickerDialog = new DatePickerDialog(appFolio, this, y2, m, d);
                        dateFieldName = "Duplicatedob";
                        intDay = 1;
                        intMonth = 0;
                        intYear = 1930;
                    } else if (v.getId() == R.id.iv_training_date) {
                        d = calendar.get(Calendar.DATE) - 1;
                        m = calendar.get(Calendar.MONTH);
                        y2 = calendar.get(Calendar.YEAR);
                        datePickerDialog = new DatePickerDialog(appFolio, this, y2, m, d);
                        dateFieldName = "trainingDate";
                        intDay = 1;
                        intMonth = 0;
                        // Training date may be picked from 1/1/1940 up to yesterday.
                        intYear = 1940;
                    } else if (v.getId() == R.id.addressChangedIV) {
                        d = calendar.get(Calendar.DATE) - 1;
                        m = calendar.get(Calendar.MONTH);
                        y2 = calendar.get(Calendar.YEAR);
                        intDay = 1;
                        // Registration validity, as "d/m/y", becomes both the earliest allowed and
                        // the initially shown date. If it is missing or has no "/", the lower
                        // bound stays at 1/1/1900.
                        if (detailsJson.has("regvalidfrom")) {

                            regValidFrom = detailsJson.getString("regvalidfrom");

                            if (TextUtils.isEmpty(regValidFrom))
                                regValidFrom = "";
                            else {
                                if(regValidFrom.contains("/"))
                                {
                                    String[] part = regValidFrom.split("/");

                                    intDay = Integer.parseInt(part[0]); // day
                                    // The picker and Calendar use zero-based months, so
                                    // "05/03/2019" gives month index 2.
                                    intMonth = Integer.parseInt(part[1]) - 1; // zero-based month
                                    intYear = Integer.parseInt(part[2]);  // year
                                }
                            }
                        }
                        // The bound is rewritten without zero padding, for example "05/03/2019"
                        // becomes "5/3/2019". When no registration date is known it is "1/1/1900".
                        regValidFrom = intDay + "/" + (intMonth + 1) + "/" + intYear;
                        currentDate = d + "/" + (m + 1) + "/" + y2;
                        // This picker opens on the lower bound rather than today.
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "addressChangedDate";
                    }
                    // Each range is "d/m/y~d/m/y": the lower bound before "~", the upper bound after it
                    if (v.getId() == R.id.pucValidityFromIV) {
                        String[] part = getPucFromRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");
                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year

                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "pucValidityFrom";
                    } else if (v.getId() == R.id.pucValidityToIV) {
                        String[] part = getPucToRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");

                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year

                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "pucValidityTo";
                    } else if (v.getId() == R.id.insuranceValidityFromIV) {
                        String[] part = getInsuranceFromRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");

                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year

                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "insuranceValidityFrom";
                    } else if (v.getId() == R.id.insuranceValidityToIV) {

                        String[] part = getInsuranceToRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");

                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year

                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "insuranceValidityTo";
                    } else if (v.getId() == R.id.permitValidityFromIV) {
                        String[] part = getPermitFromRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");

                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year


                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year

                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "permitValidityFrom";
                    } else if (v.getId() == R.id.permitValidityToIV) {

                        // The "to" picker needs the "from" value first. Without it only a toast is
                        // shown and the dialog stays null, so nothing opens.
                        if (TextUtils.isEmpty(getFieldValue("permitValidityFrom")))
                            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_permit_validity_from_first));
                        else {

                            String[] part = getPermitToRange().split("~");
                            String[] partfrom = part[0].split("/");
                            String[] partTo = part[1].split("/");

                            intDay = Integer.parseInt(partfrom[0]); // day
                            intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                            intYear = Integer.parseInt(partfrom[2]);  // year


                            d = Integer.parseInt(partTo[0]); // day
                            m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                            y2 = Integer.parseInt(partTo[2]);  // year



                            datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                            dateFieldName = "permitValidityTo";
                        }
                    }


                    // The upper bound must be read from calendar before it is overwritten with the
                    // lower bound below. Reordering these steps would give both limits the same
                    // date.
                    calendar.set(y2, m, d);

                    // A null dialog happens only when the permit "from" date is still empty.
                    if (datePickerDialog != null) {
                        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                        // Fields are set one by one on the lenient Calendar. A day such as 31
                        // combined with a shorter month is normalised only when the time is read
                        // on the next line.
                        calendar.set(Calendar.DATE, intDay);
                        calendar.set(Calendar.MONTH, intMonth);
                        calendar.set(Calendar.YEAR, intYear);
                        datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                        datePickerDialog.show();
                    }
                    break;
                case R.id.uploadDocContinueButton:
                    // After uploads, services 208, 217 and 218 go to consent. The exceptions are
                    // four DL services under 208, which go to signature. Service 209 goes to
                    // consent for three LL services and to signature otherwise. Other codes reveal
                    // nothing.
                    if(isValidUploads()) {

                        uploadDocContinueButton.setVisibility(View.GONE);
                        uploadProofsHeader.callOnClick();

                        View nextView;
                        if (serviceCode == 208 || serviceCode == 217 || serviceCode == 218) {
                            nextView = serviceCode == 208 ? (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl)) || serviceName2.equals(appFolio.getString(R.string.iob)) || serviceName2.equals(appFolio.getString(R.string.sodl)) || serviceName2.equals(appFolio.getString(R.string.history_sheet_dl)) ? signatureView : consentView) : consentView;
                            nextView.setVisibility(View.VISIBLE);
                        } else if (serviceCode == 209)
                            (nextView = (serviceName2.equals(appFolio.getString(R.string.nllfell)) || serviceName2.equals(appFolio.getString(R.string.nllfedl)) || serviceName2.equals(appFolio.getString(R.string.nllanvdl)) ? consentView : signatureView)).setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btnSignatureContinue:
                    // With no captured file, the section is reopened with a prompt and nothing
                    // else happens.
                    if (signatureFile == null || !signatureFile.exists()) {
                        expandCollapseLayout(signatureLayout, signatureArrowImageView, true, null, appFolio.getString(R.string.ppus), true);
                    } else {

                        // Upload happens only once. A non-empty uploadedSignature means it was
                        // already sent.
                        if(TextUtils.isEmpty(uploadedSignature))
                            uploadSignature();

                        // Only service 208 and the four listed 209 services fall through to
                        // showSubmitSection. Every other path returns or sends its own request
                        // first.
                        if (serviceCode == 208) {
                            signatureHeader.callOnClick();
                            signatureHintText.setVisibility(View.GONE);
                            captureSignatureButton.setVisibility(View.GONE);
                            clearSignatureButton.setVisibility(View.GONE);
                            documentView.setVisibility(View.VISIBLE);
                            resetPendingFields(View.GONE);
                        } else if (serviceCode == 209) {
                            // Duplicate LL hides the signature controls but leaves the section
                            // expanded. The other three collapse it.
                            if (serviceName2.equals(appFolio.getString(R.string.nllfell))
                                    || serviceName2.equals(appFolio.getString(R.string.nllfedl))
                                    || serviceName2.equals(appFolio.getString(R.string.duplicate_ll))
                                    || serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                                signatureHintText.setVisibility(View.GONE);
                                captureSignatureButton.setVisibility(View.GONE);
                                clearSignatureButton.setVisibility(View.GONE);
                                if (serviceName2.equals(appFolio.getString(R.string.nllfell))
                                        || serviceName2.equals(appFolio.getString(R.string.nllfedl))
                                        || serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {

                                    signatureHeader.callOnClick();

                                }
                                documentView.setVisibility(View.VISIBLE);
                                resetPendingFields(View.GONE);
                            } else {
                                // Other 209 services stay on the signature step.
                                return;
                            }
                        } else if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) || serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                            documentView.setVisibility(View.VISIBLE);
                            // The two RC services only reveal the document section and never reach
                            // the submit section here.
                            return;
                        } else if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) || serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) || serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit)))  {
                            // Permit services send request "49" at this point instead of opening
                            // the submit section.
                            sendRequest("49");
                            return;
                        }
                        else {
                            return;
                        }



                        showSubmitSection();
                    }
                    break;
                case R.id.btnForm1DetailsContinue:
                    if (validateDeclarations())
                        submitForm1();
                    break;
                case R.id.userDetailsProceedButton:
                    if (validateUserDetails()) {
                        // "N" goes straight to the service sections. Otherwise the update-details
                        // section comes first, prefilled from the owner name.
                        if(updateDetailsEnabled.equalsIgnoreCase("N")) {
                            showServiceSections();
                        }
                        else {
                            userDetailsProceedButton.setVisibility(View.GONE);
                            userDetailsHeader.callOnClick();
                            updateDetailsView.setVisibility(View.VISIBLE);
                            companyNameInput.setText(ownerNameInput.getText().toString().trim());
                            // Only for 217/218 with an entity code other than INV or DIPL are the
                            // company and representative names taken from the fetched details and
                            // locked.
                            if (((serviceCode == 217 || serviceCode == 218) && !entityCodeDefault.equalsIgnoreCase("INV")) && !entityCodeDefault.equalsIgnoreCase("DIPL")) {
                                companyNameLayout.setHint(appFolio.getString(R.string.company_name));
                                companyNameLayout.setEnabled(false);
                                companyNameInput.setText(detailsJson.optString("makername"));

                                representativeLayout.setHint(appFolio.getString(R.string.representative_name));
                                representativeLayout.setEnabled(false);
                                representativeNameInput.setText(detailsJson.optString("name"));
                            }
                        }

                    }


                    break;
                case R.id.noteTxtRL:
                    expandCollapseLayout(noteLayout, noteArrowImageView, false, null, "", false);
                    break;
                case R.id.newAddressDetailsTxtRL:
                    expandCollapseLayout(newAddressLayout, newAddressArrow, false, null, "", false);
                    break;
                case R.id.updateDetailsTxtRL:
                    expandCollapseLayout(updateDetailsLayout, updateDetailsArrow, false, null, "", false);
                    break;
                case R.id.duplicatePermitReasonDetailsTxtRL:
                    expandCollapseLayout(duplicatePermitLayout, duplicateArrowImageView, false, null, "", false);
                    break;
                case R.id.form1TxtRL:
                    expandCollapseLayout(form1Layout, form1ArrowImageView, false, null, "", false);
                    break;
                case R.id.permitDetailsTxtRL:
                    expandCollapseLayout(permitDetailsLayout, permitArrowImageView, false, null, "", false);
                    break;
                case R.id.paymentDetailsTxtRL:
                    expandCollapseLayout(paymentDetailsLayout, paymentArrowImageView, false, null, "", false);
                    break;
                case R.id.uploadProofsTxtRL:
                    expandCollapseLayout(uploadLayout, uploadArrowImageView, false, null, "", false);
                    break;
                case R.id.relocationDetailsContinueButton:
                    if (validateRelocationDetails()) {
                        relocationContinueButton.setVisibility(View.GONE);
                        relocationHeader.callOnClick();
                        if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                            populatePermitDetails();
                            populateVehicleFields();
                            populateValidityFields();
                            getPucFromRange();
                            getPucToRange();
                            getInsuranceFromRange();
                            getInsuranceToRange();
                            permitDetailsView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.btnUpdateDetailsContinue:
                    if (validateUpdateDetails()) {
                        updateDetailsContinueButton.setVisibility(View.GONE);
                        updateDetailsHeader.callOnClick();
                        showServiceSections();
                    }
                    break;
                case R.id.continueSubmitTV: {
                    appFolio.closeDialog(confirmDetailsDialog);
                    // A positive-button tag equal to the validity string routes to checkValidity
                    // instead of a submission.
                    if (!TextUtils.isEmpty(confirmDetailsDialog.getPositiveButtonTag())
                            && confirmDetailsDialog.getPositiveButtonTag().equals(appFolio.getString(R.string.validity))) {
                        checkValidity();
                        break;
                    }
                    String requestId;
                    // Each service maps to its own submit request id. A service name outside these
                    // lists falls to break, and nothing is sent.
                    if (serviceCode == 208) {
                        if (serviceName2.equals(appFolio.getString(R.string.rod)))
                            requestId = "8";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl)))
                            requestId = "12";
                        else if (serviceName2.equals(appFolio.getString(R.string.iob)))
                            requestId = "25";
                        else if (serviceName2.equals(appFolio.getString(R.string.sodl)))
                            requestId = "19";
                        else if (serviceName2.equals(appFolio.getString(R.string.history_sheet_dl)))
                            requestId = "22";
                        else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl)))
                            requestId = "34";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous)))
                            requestId = "15";
                        else
                            break;
                        submitLicenceRequest(requestId);
                    } else if (serviceCode == 209) {
                        if (serviceName2.equals(appFolio.getString(R.string.nllfell)))
                            requestId = "5";
                        else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll)))
                            requestId = "28";
                        else if (serviceName2.equals(appFolio.getString(R.string.nllfedl)))
                            requestId = "31";
                        else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl)))
                            requestId = "38";
                        else
                            break;
                        submitLicenceRequest(requestId);
                    } else if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                        submitRegistrationRequest("45");
                    } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                        submitRegistrationRequest("46");
                    } else {
                        if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)))
                            requestId = "50";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)))
                            requestId = "51";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)))
                            requestId = "52";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit)))
                            requestId = "53";
                        else
                            break;
                        submitPermitRequest(requestId);
                    }
                    break;
                }
                case R.id.btnApplicantDetailsContinue:
                    if (validateApplicantDetails(v.getId())) {
                        // Licence services fetch applicant details: request type 1998 for 208 and
                        // 1003 for 209, with an id per service name. Unknown names send nothing.
                        if (serviceCode == 208 || serviceCode == 209) {
                            int requestType = serviceCode == 208 ? 1998 : 1003;
                            String s2 = "";
                            if (serviceCode == 208) {
                                if (serviceName2.equals(appFolio.getString(R.string.rod)))
                                    s2 = "6";
                                else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                                    // Duplicate DL uses its own id and request type 7010, so it
                                    // leaves before the shared requestDetails call.
                                    requestDetails("10", 7010);
                                    break;
                                } else if (serviceName2.equals(appFolio.getString(R.string.iob)))
                                    s2 = "23";
                                else if (serviceName2.equals(appFolio.getString(R.string.sodl)))
                                    s2 = "17";
                                else if (serviceName2.equals(appFolio.getString(R.string.history_sheet_dl)))
                                    s2 = "20";
                                else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl)))
                                    s2 = "32";
                                else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous)))
                                    s2 = "13";
                                else
                                    break;
                            } else {
                                if (serviceName2.equals(appFolio.getString(R.string.nllfell)))
                                    s2 = "1";
                                else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll)))
                                    s2 = "26";
                                else if (serviceName2.equals(appFolio.getString(R.string.nllfedl)))
                                    s2 = "29";
                                else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl)))
                                    s2 = "35";
                                else
                                    break;
                            }
                            requestDetails(s2, requestType);
                        } else if (serviceCode == 217) {

                            applicantDetailsHeader.callOnClick();
                            JSONObject json = new JSONObject(responseDataJson.toString());

                            json.put("NoValue", "Please visit the respective RTA office");
                            applicantContinueButton.setVisibility(View.GONE);
                            applicantInfoLayout.setVisibility(View.VISIBLE);
                            String dob = responseDataJson.optString("dob");
                            String stName = responseDataJson.optString("name");
                            String s2Gender = responseDataJson.optString("gender");
                            String aadhaarNo = responseDataJson.optString("aadhaarNo");
                            // With seeding "Y", a missing Aadhaar number ("", "NA" or "null")
                            // stops the user with a visit-the-office message. Otherwise a known
                            // name fills and locks the Aadhaar field.
                            if (aadhaarSeeded.equalsIgnoreCase("Y")) {
                                if ((aadhaarNo.equalsIgnoreCase("NA") || aadhaarNo.isEmpty() || aadhaarNo.equalsIgnoreCase(("null")))) {
                                    TAppFolio folioRef = appFolio;
                                    folioRef.showResDescMsg("Please visit the respective RTA office", true);


                                } else {
                                    if (stName.isEmpty() || stName.equalsIgnoreCase("NA")) {
                                    } else {

                                        aadhaarEditText.setText(responseDataJson.optString("aadhaarNo"));
                                        aadhaarEditText.setEnabled(false);

                                        applicantNameField.setText(stName);

                                    }
                                    applicantNameField.setEnabled(true);
                                }
                            } else if (aadhaarSeeded.equalsIgnoreCase("N")) {

                                // With seeding "N", the Aadhaar field stays editable whether or
                                // not a number came back. The name is filled only when it is
                                // neither empty nor "NA".
                                if (aadhaarNo.isEmpty() || aadhaarNo.equalsIgnoreCase("NA") || aadhaarNo.equalsIgnoreCase(("null"))) {

                                    aadhaarEditText.setEnabled(true);


                                    if (stName.isEmpty() || stName.equalsIgnoreCase("NA")) {
                                    } else {
                                        applicantNameField.setText(stName);

                                    }
                                    applicantNameField.setEnabled(true);
                                } else {
                                    if (stName.isEmpty() || stName.equalsIgnoreCase("NA")) {
                                    } else {
                                        aadhaarEditText.setText(responseDataJson.optString("aadhaarNo"));
                                        aadhaarEditText.setEnabled(true);

                                        applicantNameField.setText(stName);

                                    }
                                    applicantNameField.setEnabled(true);

                                }

                            }

                        } else if (serviceCode == 218) {

                            applicantContinueButton.setVisibility(View.GONE);
                            applicantDetailsHeader.callOnClick();
                            serviceDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            // For other codes a fresh session id is created and the server's
                            // resDesc is shown.
                            sessionId = appFolio.generateSessionId();
                            appFolio.showResDescMsg(responseDataJson.optString("resDesc"), true);
                        }
                    }
                    break;
                case R.id.forgotLicenceNumberTV:
                    if (validateApplicantDetails(v.getId())) {
                        // Only 208 ("9") and 209 ("3") have a forgot-licence request. Other codes
                        // do nothing.
                        String forgotID = serviceCode == 208 ? "9" : (serviceCode == 209 ? "3" : "");
                        if (!TextUtils.isEmpty(forgotID))
                            requestDetails(forgotID, 1004);
                    }
                    break;
                case R.id.btnDuplicatePermitReasonContinue:
                    if (validateInputs()) {
                        duplicatePermitContinueButton.setVisibility(View.GONE);
                        duplicatePermitReasonHeader.callOnClick();
                        // Only duplicate permit continues to the permit details here. Other
                        // services just collapse this section.
                        if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit))) {
                            populatePermitDetails();
                            populateVehicleFields();
                            populateValidityFields();
                            getPucFromRange();
                            getPucToRange();
                            getInsuranceFromRange();
                            getInsuranceToRange();
                            getPermitFromRange();
                            permitDetailsView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.newAddressDetailsProceedButton:
                    if (validateNewAddress()) {
                        // RC address change goes on to permit details. Other services show a
                        // verify-or-continue dialog, and onContinueClicked finishes that path.
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                            newAddressProceedButton.setVisibility(View.GONE);
                            newAddressHeader.callOnClick();
                            populatePermitDetails();
                            populateVehicleFields();
                            populateValidityFields();
                            getPucFromRange();
                            getPucToRange();
                            getInsuranceFromRange();
                            getInsuranceToRange();
                            permitDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", appFolio.getString(R.string.confirm_details));
                            bundle.putString("msg1", "");
                            bundle.putString("msg2", appFolio.getString(R.string.change_address_dl_note)
                                    .replace(appFolio.getString(R.string.note), ""));
                            bundle.putString("msg3", "");
                            bundle.putString("verifyBtnTxt", appFolio.getString(R.string.verify));
                            bundle.putString("continueBtnTxt", appFolio.getString(R.string.continue_txt));
                            appFolio.showVerifyContinueDialog(this, bundle, false);
                        }
                    }
                    break;
                case R.id.permitDetailsContinueButton:
                    if (validatePermitDetails()) {
                        permitDetailsContinueButton.setVisibility(View.GONE);
                        permitDetailsHeader.callOnClick();
                        (GOTServicesApplication.uploadKeyLabels.size() > 0 ? uploadDocsView : signatureView).setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.relocationDetailsTxtRL:
                    expandCollapseLayout(relocationLayout, relocationArrow, false, null, "", false);
                    break;
                case R.id.signatureTxtRL:
                    expandCollapseLayout(signatureLayout, signatureArrowImageView, false, null, "", false);
                    break;
                case R.id.vehicleDetailsTxtRL:
                    expandCollapseLayout(vehicleDetailsLayout, vehicleDetailsArrow, false, null, "", false);
                    break;
                case R.id.aadhaarIdTxtRL:
                    expandCollapseLayout(aadhaarLayout, aadhaarArrowImageView, false, null, "", false);
                    break;
                case R.id.btnAadhaarIdDetailsContinue:
                    // The default "S" dispatches the service directly. Any other stored value
                    // uploads the profile image first.
                    if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                        dispatchService();
                    }
                    else {
                        uploadProfileImage();
                    }

                    break;
                case R.id.proceedToPayButton:
                    // Moving focus to the title takes it off the field being edited before
                    // validation runs.
                    rootView.findViewById(R.id.titleTV).setFocusable(true);
                    rootView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                    rootView.findViewById(R.id.titleTV).requestFocus();
                    // Only visible sections are validated, in this order. The first failure stops
                    // the chain, and its validator is expected to show its own message.
                    if ((vehicleDetailsView.getVisibility() == View.VISIBLE && !validateVehicleFields())
                            || (applicantView.getVisibility() == View.VISIBLE && !validateApplicantDetails(R.id.btnApplicantDetailsContinue))
                            || (voterIdView.getVisibility() == View.VISIBLE && !validateVoterIdDetails())
                            || (aadhaarOtpView.getVisibility() == View.VISIBLE && !validateConsentAndUid(R.id.tv_send_otp))
                            || (userDetailsView.getVisibility() == View.VISIBLE && !validateUserDetails())
                            || (updateDetailsView.getVisibility() == View.VISIBLE && !validateUpdateDetails())
                            || (newAddressView.getVisibility() == View.VISIBLE && !validateNewAddress())
                            || (permitDetailsView.getVisibility() == View.VISIBLE && !validatePermitDetails())
                            || (duplicatePermitView.getVisibility() == View.VISIBLE && !validateInputs())
                            || (relocationView.getVisibility() == View.VISIBLE && !validateRelocationDetails()))
                        break;
                    else if (consentView.getVisibility() == View.VISIBLE && !consentCheckBox.isChecked()) {
                        appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
                    } else if (form1View.getVisibility() == View.VISIBLE && !validateDeclarations())
                        break;
                    else if (signatureView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(uploadedSignature)) {
                        expandCollapseLayout(signatureLayout, signatureArrowImageView, true, null, appFolio.getString(R.string.ppus), true);
                        if (captureSignatureButton.getVisibility() == View.GONE) {
                            signatureFile = null;
                            captureSignatureButton.setVisibility(View.VISIBLE);
                        }
                    } else if (uploadDocsView.getVisibility() == View.VISIBLE && !isValidUploads())
                        break;
                    else if (feeLabels.isEmpty() || extraFields.isEmpty()) {
                        expandCollapseLayout(paymentDetailsLayout, paymentArrowImageView, true, null, appFolio.getString(R.string.payment_details_not_available), true);
                    } else {
                        showConfirmationDialog();
                    }
                    break;
                case R.id.vehiclesDetailsContinueButton:
                    if (validateVehicleFields()) {
                        String serviceId = "";
                        // A new session id is created before the service check, even when the
                        // service then returns without a request.
                        sessionId = appFolio.generateSessionId();
                        // RC services use id "42" and permit services "47". Any other name returns
                        // without fetching.
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))
                                || serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc)))
                            serviceId = "42";
                        else if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit))
                                || serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit))
                                || serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))
                                || serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit)))
                            serviceId = "47";
                        else
                            return;
                        fetchVehicleDetails(serviceId);
                    }
                    break;
                case R.id.btnVoterIdDetailsContinue:
                    if (validateVoterIdDetails()) {
                        if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                            dispatchService();
                        }
                        else {
                            uploadProfileImage();
                        }
                    }
                    break;
                case R.id.verifyTV:
                    appFolio.closeDialog(confirmDetailsDialog);
                    appFolio.clearOneFragmentBackStack();
                    break;
                case R.id.tv_confirm_otp:
                    if (validateAadhaarOtp(v.getId()))
                        confirmAadhaarOtp("74", 369, aadhaarOtpInput.getText().toString());
                    break;
                case R.id.tv_resend_otp_mobile:
                    resendMobileOtp("77", 1013, mobileNumberInput.getText().toString());
                    break;
                case R.id.tv_confirm_otp_mobile:
                    if (validateMobileOtp(v.getId()))
                        confirmMobileOtp("76", 1012, mobileOtpInput.getText().toString());
                    break;
                case R.id.tv_send_otp:
                    if (validateConsentAndUid(v.getId()))
                        sendAadhaarOtp("73", 370, uidInput.getText().toString());
                    break;
                case R.id.tv_send_otp_mobile:
                    if (validateMobileNumber(v.getId()))
                        sendMobileOtp("75", 1001, mobileNumberInput.getText().toString());
                    break;
                case R.id.supportingDocsTV:
                    JSONObject jsons = new JSONObject();
                    JSONArray docs = new JSONArray();
                    String[] array_supporting_docs = appFolio.getResources()
                            .getStringArray(R.array.array_support_docs);
                    for (String docName : array_supporting_docs) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("docName", docName);
                        } catch (JSONException e) {
                            TraceUtils.logException(e);
                        }
                        docs.put(json);
                    }

                    jsons.put("documents", docs);
                    appFolio.showSupportDocumentListDialog(jsons);
                    break;
                case R.id.btnAadhaarMatchDetailsContinue:
                    // With no radio checked, gender keeps its previous value, which is "" at
                    // first.
                    int s2 = genderRadioGroup.getCheckedRadioButtonId();
                    if (s2 == R.id.maleRadioButton) {
                        gender = "M";
                    } else if (s2 == R.id.femaleRadioButton) {
                        gender = "F";
                    } else if (s2 == R.id.othersRadioButton) {
                        gender = "O";
                    }
                    // Validation runs after gender is read, so it sees the current choice.
                    if(!validateAadhaarInput())
                        return;

                    requestAadhaarMatch("82", 701);
                    break;

            }

        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }

    }

    @Override
    public void onContinueClicked() {
        newAddressProceedButton.setVisibility(View.GONE);
        newAddressHeader.callOnClick();
        (GOTServicesApplication.uploadKeyLabels.size() > 0 ? uploadDocsView : signatureView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

 }
