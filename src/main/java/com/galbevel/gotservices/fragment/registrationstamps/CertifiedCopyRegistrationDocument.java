/*
 * Drives one Android screen where a user looks up a registered document, applies for a certified
 * copy of it, and then pays. The district, SRO, year and document-number spinners are chained.
 * Each selection sends a signed JSON POST through HTTPPostTask with this fragment as the receiver,
 * and onFinish routes each reply by its signal code to fill the next spinner or move the form
 * forward. Once the status and details checks pass, sections open in order: applicant, permanent
 * address, optional courier address, mobile OTP, then charges. Row 0 of every spinner is a prompt,
 * so the JSON arrays kept in fields are indexed by spinner position minus one. submitForPayment
 * gathers all of this into the body handed to the payment screen.
 */
package com.galbevel.gotservices.fragment.registrationstamps;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment represents to Certified Copy Registration Document screen
 */
public class CertifiedCopyRegistrationDocument extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {
    /**
     * Signal codes for the three OTP calls. The OTP request methods pass them as signalCode, and
     * onFinish switches on them to tell the three replies apart.
     */
    public static final int SERVICE_RTA_OTP_RESEND = 1013;
    public static final int SERVICE_RTA_OTP_VALIDATE = 1012;
    public static final int SERVICE_RTA_OTP_GENERATE = 1001;
    private final String logTag = CertifiedCopyRegistrationDocument.class.getName();
    /**
     * Compared case-insensitively with the tag of a clicked addressContinueButton. Both address
     * continue buttons share one view id, so only the tag tells them apart: the permanent one is
     * tagged perminant and the postal one postal.
     */
    private final String addressType = "perminant";
    private final Utils utils = new Utils();
    /**
     * Kept in a field so the continueSubmitTV branch of onClick can close the dialog opened by
     * showConfirmationDialog before it submits.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * deliveryTypeCode starts at 01 and is rewritten by getDeliveryTypeCode and onCourierChecked.
     * initialSnapshot holds the combined text of the four search views, taken at the end of
     * onCreateView, and isDirty compares against it.
     */
    private String deliveryTypeCode = "01", initialSnapshot = "";
    private CheckBox courierCheckBox, sameAsPermanentCheckBox;
    private View rootView, userSection, permanentAddressSection, postalAddressSection, paymentSection, mobileNumberSection;
    private Spinner ccDistrictSpinner, ccSroSpinner, ccDocNumberSpinner, ccDocYearSpinner, permanentDistrictSpinner, postalDistrictSpinner, permanentMandalSpinner,
            postalMandalSpinner, permanentVillageSpinner, postalVillageSpinner, deliveryTypeSpinner;
    private EditText applicationNumberEdit, applicantNameEdit, emailEdit, permanentDoorNumberEdit, postalPinCodeEdit, postalDoorNumberEdit, postalLocalityEdit,
            docNumberSearchEdit, permanentPinCodeEdit, permanentLocalityEdit, mobileNumberEdit;
    private Button userContinueButton, permanentContinueButton, postalContinueButton, previewButton, docDetailsButton, sendOtpButton;
    Button boundedContinueButton;
    private ScrollView copyScrollView;
    private String serviceTitle;
    private int serviceId;
    private String deptTitle;
    private TAppFolio activity;
    private APIDao apiDao;
    private View docNumberSearchIcon;
    private LinearLayout otpLayout, postalAddressDetailsLayout;
    private OTPEditText otpEditText;
    private TextView serviceChargeView, deliveryChargeView, totalChargeView, userChargeView, challanChargeView;
    /**
     * Server lists behind the spinners. Each spinner shows a prompt at row 0, so spinner position
     * p maps to index p - 1 in these arrays. For example, picking row 3 of the SRO spinner reads
     * sroList index 2.
     */
    private JSONArray ccDistrictList, sroList, docYearList, docNumberList, permanentDistrictList, permanentMandalList, permanentVillageList,
            postalMandalList, postalVillageList;
    /**
     * documentInfo holds the application-number reply and feeds the document list dialog.
     * ccDocumentResponse holds the details reply, whose pdfDocument field initiateDownload saves.
     * docStatusResponse holds the status reply.
     */
    private JSONObject documentInfo, ccDocumentResponse, docStatusResponse;
    /**
     * Page count taken from the status reply and sent unchanged as PageCount in the payment body.
     */
    private String pageCount;
    /**
     * Passed to startResendCountdown as its message count. Nothing in this class reassigns it, so
     * at 1 it never exceeds 2 and the resend link reappears each time the countdown ends.
     */
    private Integer countdownSeconds = 1;
    private CustomTextView confirmOtpView;
    private CustomTextView resendOtpView;
    private CustomTextView remainingSecondsView;
    private TextInputLayout mobileNumberLayout;
    /**
     * Click handler for the transparent overlay views placed over the spinners. Each overlay is
     * tagged with the id of its spinner. The handler finds that spinner, uses its row 0 text as
     * the search title and all adapter items as the choices, and opens the host activity's search
     * with spinnerCallback, whose selectedPosition then sets the chosen row.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // The tag must be an Integer view id, as set in onCreateView. Any other tag fails
                // the cast, and the catch below logs it.
                int id = (int) view.getTag();
                Spinner spinner = rootView.findViewById(id);
                if (spinner != null) {
                    Object selected = spinner.getItemAtPosition(0);
                    if (selected != null) {
                        activity.launchSearch(selected.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()),
                                spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
    /**
     * Set to this fragment on every onCreateView, so picks from the searchable list arrive in
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private Parent.OnFragmentInteractionListener fragmentListener;

    @Override
    public boolean back() {
        // If any search view differs from the snapshot, or the inherited isDirty flag is set, the
        // result of the go-back confirmation is returned. Otherwise false is returned and nothing
        // is asked.
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    /**
     * Opens the system details page for this app, using a package: URI built from the app's
     * package name, so the user can grant storage or media permission by hand.
     */
    private void openAppSettings() {
        final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        startActivity(i);
    }

    private void showPermissionDeniedDialog() {
        // Picks the message by API level to match the permission requested in
        // requestPermissionsForDownload: above 32 it names Photos and Videos, below 29 Storage,
        // and from 29 to 32 Files and media. These three ranges cover every level. In each case
        // the positive button calls openAppSettings and Cancel only dismisses the dialog.
        if (Build.VERSION.SDK_INT > 32) {
            new AlertDialog.Builder(activity)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Photos and Videos permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        } // Devices below Android 10
        else if (Build.VERSION.SDK_INT < 29) {
            new AlertDialog.Builder(activity)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Storage permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        } else if (Build.VERSION.SDK_INT >= 29) {
            new AlertDialog.Builder(activity)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Files and media permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Open app settings to allow the user to manually enable permissions
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void addChangeWatcher(EditText fieldPerminant) {
        // Any edit of the watched permanent field unticks same-as-permanent, which re-enables the
        // postal fields so they stop mirroring a changed address. Only permanent fields get this
        // watcher, so the setText calls that copy values into the postal fields do not set it off.
        fieldPerminant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                uncheckSameAddress();
            }
        });
    }

    /**
     * Mirrors the permanent address into the postal section and locks it. The postal mandal and
     * village fields point to the same JSON arrays as the permanent ones. Each spinner is refilled
     * with the prompt plus the names, so positions line up: permanent mandal row 4 becomes postal
     * row 4 and maps to the same array index 3.
     */
    private void copyPermanentToPostal() {
        // Both district spinners were filled from one list in the 502 reply, so the same position
        // names the same district. This selection change reaches onItemSelected, where the
        // isSameAsPostalChecked guards stop it from clearing the mandal and village lists set just
        // below.
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());
        postalMandalList = permanentMandalList;
        List<String> mandalList = Utils.getStringListFromJson(postalMandalList, "name");
        mandalList.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, mandalList);
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());

        postalVillageList = permanentVillageList;
        List<String> villageList = Utils.getStringListFromJson(postalVillageList, "name");
        villageList.add(0, activity.getString(R.string.select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, villageList);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());

        postalDoorNumberEdit.setText(permanentDoorNumberEdit.getText().toString());
        postalPinCodeEdit.setText(permanentPinCodeEdit.getText().toString());
        postalLocalityEdit.setText(permanentLocalityEdit.getText().toString());

        // Disabled so the postal copy cannot drift from the permanent values. Unticking
        // same-as-permanent re-enables the fields through onSameAddressChecked.
        setPostalFieldsEnabled(false);
    }

    private void setPostalFieldsEnabled(boolean enabled) {
        postalDistrictSpinner.setEnabled(enabled);
        postalMandalSpinner.setEnabled(enabled);
        postalVillageSpinner.setEnabled(enabled);
        postalDoorNumberEdit.setEnabled(enabled);
        postalPinCodeEdit.setEnabled(enabled);
        postalLocalityEdit.setEnabled(enabled);
    }

    private void sendOtpRequest(String action, int signalCode, String mobileNumber) {
        // Every request on this screen posts to the domain property and is told apart by its
        // Action header and body.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "MESEVA");
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            // tid is the current time in milliseconds as a string, as in every request built here.
            // MobileNo is the stored number of the logged-in user, and ApplicantMobileNo is the
            // number typed on the form.
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("channel", "ANDROID");
            reqBody.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("ApplicantMobileNo", mobileNumber);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // The action comes from the caller; onClick passes 292 for sending. The reply returns to
        // onFinish under signalCode.
        reqHeaders.setAttribute("Action", action);
        httpPostTask.setHeaders(reqHeaders);
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.pleasewait);
        httpPostTask.userRequest(message, signalCode, cc_url, requestBody);
    }

    /**
     * Builds the same headers and body as sendOtpRequest. onClick calls it with action 292 and
     * SERVICE_RTA_OTP_RESEND, so onFinish restarts the countdown without touching the send button.
     */
    private void resendOtpRequest(String action, int signalCode, String mobileNumber) {
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "MESEVA");
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("channel", "ANDROID");
            reqBody.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("ApplicantMobileNo", mobileNumber);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        reqHeaders.setAttribute("Action", action);
        httpPostTask.setHeaders(reqHeaders);
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.pleasewait);
        httpPostTask.userRequest(message, signalCode, cc_url, requestBody);
    }

    /**
     * Fetch document years
     *
     * @param sroCode SRO code
     */
    private void fetchDocumentYears(String sroCode) {
        // Requests the registration years for one SRO. onItemSelected calls it once a real SRO row
        // is picked, and the reply returns as signal 9, which fills docYearList and
        // ccDocYearSpinner.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        // The cache key carries the SRO code, so each SRO gets its own entry. For example, code 45
        // gives meeseva_cc_doc_year_45.
        httpPostTask.setCacheParam("meeseva_cc_doc_year_" + sroCode);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "meseva");
        reqHeaders.setAttribute("Action", 102);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE("CC", "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("channel", "ANDROID");
            reqBody.put("sroCode", sroCode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.please_wait);
        httpPostTask.userRequest(message, 9, cc_url, requestBody);
    }

    /**
     * Fetch SROs list By District Id
     *
     * @param districtId District Id
     */
    private void fetchSroList(String districtId) {
        // Requests the SROs of one district. The reply returns as signal 8, which fills sroList
        // and ccSroSpinner.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        // The cache key carries the district id, so district 7 is stored under
        // meeseva_cc_district_sro_7, apart from every other district.
        httpPostTask.setCacheParam("meeseva_cc_district_sro_" + districtId);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "meseva");
        reqHeaders.setAttribute("Action", "96");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(logTag, "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("channel", "ANDROID");
            reqBody.put("districtId", districtId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.please_wait);
        httpPostTask.userRequest(message, 8, cc_url, requestBody);
    }

    private String getDeliveryTypeCode() {
        // Maps the courier state and the delivery type row to a code and stores it in
        // deliveryTypeCode. Courier off, or the prompt row, gives 01. Row 1 gives 02 and row 2
        // gives 03. Any later row matches no branch and keeps the previous code.
        if (!courierCheckBox.isChecked() || deliveryTypeSpinner.getSelectedItemPosition() == 0) {
            deliveryTypeCode = "01";
        } else if (courierCheckBox.isChecked()) {
            if (deliveryTypeSpinner.getSelectedItemPosition() == 1) {
                deliveryTypeCode = "02";
            } else if (deliveryTypeSpinner.getSelectedItemPosition() == 2) {
                deliveryTypeCode = "03";
            }
        }
        return deliveryTypeCode;
    }

    /**
     * Fetch charges details to pay
     *
     * @param deliveryCode Delivery code
     */
    private void fetchCharges(String deliveryCode) {
        // Asks for the CCR charges for one delivery code, and signal 7 in onFinish passes a
        // successful reply to updateCharges. It is called with 01 after the permanent address is
        // accepted, and again whenever courier or delivery type changes, so the totals follow the
        // latest choice.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "meseva");
        reqHeaders.setAttribute("Action", "5");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(logTag, "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("channel", "ANDROID");
            reqBody.put("Service", "CCR");
            reqBody.put("deliveryType", deliveryCode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.please_wait);
        httpPostTask.userRequest(message, 7, cc_url, requestBody);
    }

    private void resetFormVisibility() {
        // Hides every step after the document search, so a new or changed document must pass the
        // status and details checks again. The continue buttons are shown again so each section
        // can be confirmed anew.
        previewButton.setVisibility(View.GONE);
        userSection.setVisibility(View.GONE);
        userContinueButton.setVisibility(View.VISIBLE);
        permanentAddressSection.setVisibility(View.GONE);
        permanentContinueButton.setVisibility(View.VISIBLE);
        paymentSection.setVisibility(View.GONE);
        mobileNumberSection.setVisibility(View.GONE);
    }

    private boolean validateDocumentSearch() {
        // Checks run in screen order and stop at the first failure. Row 0 is the prompt, so a
        // position of 0 or less counts as no choice. The typed number is trimmed, and only an
        // exact 0 is refused: 0 and " 0 " fail, while 007 passes.
        if (ccDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }

        if (ccSroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_sro));
            return false;
        }

        if (ccDocYearSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_year));
            return false;
        }

        if (TextUtils.isEmpty(docNumberSearchEdit.getText().toString().trim())) {
            docNumberSearchEdit.setError(activity.getString(R.string.p_e_document_number));
            return false;
        }
        if ("0".equalsIgnoreCase(docNumberSearchEdit.getText().toString().trim())) {
            docNumberSearchEdit.setError(activity.getString(R.string.p_e_valid_document_number));
            return false;
        }
        return true;
    }

    private boolean validateDocumentSelection() {
        // Same order as validateDocumentSearch, except the document number must be picked from
        // ccDocNumberSpinner, which only fills after a successful number search.
        if (ccDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }

        if (ccSroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_sro));
            return false;
        }

        if (ccDocYearSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_year));
            return false;
        }

        if (ccDocNumberSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_e_document_number));
            return false;
        }

        return true;
    }

    private boolean validateSroSelection() {
        // Only district and SRO are required at this point.
        if (ccDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }

        if (ccSroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_sro));
            return false;
        }
        return true;
    }

    private boolean validateMobileNumber(int Id) {
        // Accepts exactly ten digits starting with 6, 7, 8 or 9. For example, 9876543210 passes,
        // while 5876543210 and 987654321 fail. On failure the error is set on the TextInputLayout
        // and focus moves to the field.
        String mobileNumber = mobileNumberEdit.getText().toString();
        if (mobileNumber.length() == 10 && mobileNumber.matches("^[6789]\\d{9}$")) {
            mobileNumberLayout.setErrorEnabled(false);
            return true;
        } else {
            // Display error message when validation fails
            mobileNumberLayout.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberEdit.requestFocus();
        }
        return false;
    }

    private boolean validateOtp(int tv_confirm_otp_mobile) {
        // Needs a non-empty OTP of at least six characters after trimming. For example, 12345 gets
        // the valid-OTP error and 123456 passes.
        String otpText = otpEditText.getText().toString();

        if (otpEditText != null) {
            if (TextUtils.isEmpty(otpEditText.getText().toString().trim())) {
                otpEditText.setError(activity.getString(R.string.please_enter_otp));
                return false;
            }

            if (otpEditText.getText().toString().trim().length() < 6) {
                otpEditText.setError(activity.getString(R.string.please_enter_valid_otp));
                return false;
            }
        }
        return true;
    }

    private boolean validatePermanentAddress() {
        // Checks the permanent district, mandal and village spinners in that order, then the door
        // number, locality and PIN. Each text field must be non-empty after trimming and then pass
        // its Utils check: isHavingAtleaseOneDigit, isHavingAtleaseOneChar or isPINValid. The
        // first failing field gets the error and the focus.
        if (permanentDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }

        if (permanentMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }

        if (permanentVillageSpinner.getSelectedItemPosition() <= 0) {

            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));

            return false;
        }


        if (TextUtils.isEmpty(permanentDoorNumberEdit.getText().toString().trim())) {
            permanentDoorNumberEdit.setError(activity.getString(R.string.p_e_door_number));
            permanentDoorNumberEdit.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(permanentDoorNumberEdit.getText().toString().trim())) {
            permanentDoorNumberEdit.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNumberEdit.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(permanentLocalityEdit.getText().toString().trim())) {
            permanentLocalityEdit.setError(activity.getString(R.string.p_e_landmark_locality));
            permanentLocalityEdit.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(permanentLocalityEdit.getText().toString().trim())) {
            permanentLocalityEdit.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocalityEdit.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(permanentPinCodeEdit.getText().toString().trim())) {
            permanentPinCodeEdit.setError(activity.getString(R.string.p_e_pin_code));
            permanentPinCodeEdit.requestFocus();
            return false;
        } else if (!Utils.isPINValid(permanentPinCodeEdit.getText().toString().trim())) {
            permanentPinCodeEdit.setError(activity.getString(R.string.p_e_valid_pin_code));
            permanentPinCodeEdit.requestFocus();
            return false;
        }

        return true;
    }

    private boolean validatePostalAddress() {
        // Without courier delivery no postal address is needed, so the check passes at once. With
        // courier, a delivery type row is required. If same-as-permanent is ticked, the copied
        // values are accepted as they are; otherwise the postal fields get the same checks as the
        // permanent ones.
        if (!courierCheckBox.isChecked()) {
            return true;
        }
        if (deliveryTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_delivery_type));
            return false;
        }

        if (sameAsPermanentCheckBox.isChecked()) {
            return true;
        }

        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }

        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }

        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {

            activity.showToast(activity, activity.getString(R.string.p_e_village_ward));

            return false;
        }


        if (TextUtils.isEmpty(postalDoorNumberEdit.getText().toString().trim())) {
            postalDoorNumberEdit.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNumberEdit.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNumberEdit.getText().toString().trim())) {
            postalDoorNumberEdit.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNumberEdit.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalLocalityEdit.getText().toString().trim())) {
            postalLocalityEdit.setError(activity.getString(R.string.p_e_landmark_locality));
            postalLocalityEdit.requestFocus();
            return false;

        } else if (!Utils.isHavingAtleaseOneChar(postalLocalityEdit.getText().toString().trim())) {
            postalLocalityEdit.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityEdit.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalPinCodeEdit.getText().toString().trim())) {
            postalPinCodeEdit.setError(activity.getString(R.string.p_e_pin_code));
            postalPinCodeEdit.requestFocus();
            return false;
        } else if (!Utils.isPINValid(postalPinCodeEdit.getText().toString().trim())) {
            postalPinCodeEdit.setError(activity.getString(R.string.p_e_valid_pin_code));
            postalPinCodeEdit.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateTotalCharge() {
        // An empty total means updateCharges has not yet applied a charges reply, so payment is
        // refused. The toast reuses the delivery type prompt.
        if (TextUtils.isEmpty(totalChargeView.getText())) {
            activity.showToast(activity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    private boolean validateApplicantDetails() {
        // The name must be non-empty. The e-mail must pass Utils.isEmailAddressValid, and a
        // failure there is reported by toast rather than on the field.
        if (TextUtils.isEmpty(applicantNameEdit.getText().toString())) {
            applicantNameEdit.setError(activity.getString(R.string.p_e_applicant_name));
            applicantNameEdit.requestFocus();
            return false;
        }

        if (!Utils.isEmailAddressValid(emailEdit.getText().toString())) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            return false;
        }

        return true;
    }

    private void togglePostalAddressVisibility(CompoundButton compoundButton, boolean isChecked) {
        postalAddressDetailsLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    private void onCourierChecked(CompoundButton compoundButton, boolean isChecked) {
        // Ticking courier reveals the postal section and refetches charges for the current
        // delivery type. Unticking forces code 01, refetches charges with it, hides the postal
        // controls and opens the mobile step directly, since no postal address is needed.
        if (isChecked) {
            showPostalSection();
            fetchCharges(getDeliveryTypeCode());
        } else {
            deliveryTypeCode = "01";
            fetchCharges("01");
            postalAddressSection.setVisibility(View.GONE);
            sameAsPermanentCheckBox.setVisibility(View.GONE);
            postalContinueButton.setVisibility(View.GONE);
            mobileNumberSection.setVisibility(View.VISIBLE);

        }
    }

    private void onSameAddressChecked(CompoundButton compoundButton, boolean isChecked) {
        // When ticked, the postal fields show the permanent values and are locked to them. When
        // unticked, the fields stay visible and are unlocked, keeping the copied values for the
        // user to edit.
        if (isChecked) {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            copyPermanentToPostal();
        } else {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    private boolean handleEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {

        // Handles the keyboard action for the three fields passed to setOnEditorActionListner.
        // Done on the permanent PIN presses the permanent continue button, and Done on the postal
        // PIN presses the postal one. Done on the document number field, or Search on any of these
        // fields, presses the search icon. Every action is consumed by returning true.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.pinETPerminant) {
                permanentContinueButton.callOnClick();
                return true;
            }
            if (editText.getId() == R.id.pinET) {
                postalContinueButton.callOnClick();
                return true;
            }
            if (editText.getId() != R.id.docNumberToSearchET) {
                return true;
            }
        } else if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return true;
        }
        docNumberSearchIcon.callOnClick();
        return true;

    }

    private void showSoftKeyboard(EditText view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the input method manager is absent, no keyboard is shown.
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberEdit.setText(applicationNumber);
    }

    private void updateCharges(JSONObject resJson) {
        // Adds the server amounts into one total and writes each amount after the rupee symbol and
        // a space. Missing fields read as 0 through optInt, and the stamp charge is fixed at 0.
        // For example, serviceAmount 100, userCharges 20, deliveryCharges 40 and challanAmount 50
        // give a total of 210.
        if (resJson != null) {
            int serviceCharge = resJson.optInt("serviceAmount");
            int stampCharge = 0;
            int userCharge = resJson.optInt("userCharges");
            int deliveryCharge = resJson.optInt("deliveryCharges");
            int challanCharge = resJson.optInt("challanAmount");

            int totalCharge = serviceCharge + stampCharge + userCharge + challanCharge + deliveryCharge;

            serviceChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharge));
            challanChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challanCharge));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), deliveryCharge));
            userChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharge));
            totalChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), totalCharge));
        }
    }

    private static void startResendCountdown(int Msgcount, CustomTextView remainingSecondsTextView, CustomTextView resendOtptextView) {
        // Runs a 60-second countdown with one tick per second. Each tick shows the whole seconds
        // left, so 45,300 ms reads as 45s. It keeps the resend link INVISIBLE rather than GONE, so
        // its space is kept. When time runs out the counter is removed, and resend shows again
        // unless Msgcount is above 2. The method is static and touches only the views passed in.
        CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    remainingSecondsTextView.setVisibility(View.VISIBLE);
                    remainingSecondsTextView.setText(String.format(Locale.US, "%s %ds", "Time Left", millisUntilFinished / 1000));
                    resendOtptextView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

            }


            @Override
            public void onFinish() {
                try {
                    remainingSecondsTextView.setVisibility(View.GONE);
                    if (Msgcount > 2) {
                        resendOtptextView.setVisibility(View.INVISIBLE);

                    } else {

                        resendOtptextView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

            }
        };

        resendTimer.start();
    }

    private void showPostalSection() {
        postalAddressSection.setVisibility(View.VISIBLE);
        sameAsPermanentCheckBox.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        // If the mobile section is already showing, the user is past the address step, so the
        // postal continue button is hidden again.
        if (mobileNumberSection.getVisibility() == View.VISIBLE) {
            postalContinueButton.setVisibility(View.GONE);
        }
    }

    private void showKeyboard(EditText editText) {
        // Focus comes first. The keyboard request is posted 200 ms later on the view's queue, so
        // it runs after the focus change has been handled.
        editText.requestFocus(); // Request focus on the EditText

        // Show the keyboard after a short delay
        CertifiedCopyRegistrationDocument cc = this;
        editText.postDelayed(() -> cc.showSoftKeyboard(editText), 200);
    }

    private void showUserSection() {
        // Called when the details reply succeeds. It opens the applicant step and keeps the
        // preview button hidden.
        previewButton.setVisibility(View.GONE);
        userSection.setVisibility(View.VISIBLE);
    }

    private void submitForPayment() {
        // Collects the document choice, applicant, permanent address and displayed charges into
        // one JSON body, then hands it with the total to launchPaymentModeOptions. If any lookup
        // throws, for example on a list that is still null, the exception is logged and payment is
        // not launched.
        JSONObject reqBody = new JSONObject();
        String deliveyType = getDeliveryTypeCode();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("Channel", "ANDROID");
            reqBody.put("Service", "CCR");
            reqBody.put("applicationNo", applicationNumberEdit.getText().toString());
            reqBody.put("applicantName", applicantNameEdit.getText().toString());
            reqBody.put("deliveryType", deliveyType);

            // The indexes assume validateDocumentSelection passed, so each position is at least 1.
            // For example, district row 2 reads ccDistrictList index 1.
            JSONObject selDistrict = ccDistrictList.getJSONObject(ccDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject selSRO = sroList.getJSONObject(ccSroSpinner.getSelectedItemPosition() - 1);
            String selDocYear = docYearList.getString(ccDocYearSpinner.getSelectedItemPosition() - 1);
            String selDocNumber = docNumberList.getString(ccDocNumberSpinner.getSelectedItemPosition() - 1);

            reqBody.put("docDistrict", Utils.getString(selDistrict, "id"));
            reqBody.put("sroCode", Utils.getString(selSRO, "id"));
            reqBody.put("yearofRegistration", selDocYear);
            reqBody.put("documentId", selDocNumber);

            reqBody.put("emailId", emailEdit.getText().toString());

            reqBody.put("doorNo", permanentDoorNumberEdit.getText().toString());

            reqBody.put("locality", permanentLocalityEdit.getText().toString());

            reqBody.put("pinCode", permanentPinCodeEdit.getText().toString());

            // Only the permanent address goes into the body; the postal fields are not read here.
            JSONObject selPermDistrict = permanentDistrictList.getJSONObject(permanentDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject selPermMandal = permanentMandalList.getJSONObject(permanentMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject selPermVillage = permanentVillageList.getJSONObject(permanentVillageSpinner.getSelectedItemPosition() - 1);

            reqBody.put("permanentDistrict", Utils.getString(selPermDistrict, "id"));
            reqBody.put("permanentMandal", Utils.getString(selPermMandal, "id"));
            reqBody.put("permanentVillage", Utils.getString(selPermVillage, "id"));

            // updateCharges writes each amount as symbol, space, number. Removing that prefix
            // leaves the bare number, for example 210, for both the body and the amount to pay.
            String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";
            reqBody.put("ServiceCharge", serviceChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            reqBody.put("userCharge", userChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            reqBody.put("courierCharge", deliveryChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            reqBody.put("chalanAmount", challanChargeView.getText().toString().replaceAll(rupeeSymbol, ""));

            reqBody.put("totalAmount", totalChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            // DocumentNo, like documentId, is the number chosen in the spinner.
            reqBody.put("DocumentNo", selDocNumber);
            reqBody.put("PageCount", pageCount);

            TraceUtils.logE(logTag, "Complete Json for CC Transaction number: \n" + reqBody.toString());
            String paidAmount = totalChargeView.getText().toString().replaceAll(rupeeSymbol, "");
            // The payment screen receives the total, the full body as text, the service title and
            // the application number, along with service type MESEVA and action 105.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(paidAmount);
            paymentValues.setBodyJson(reqBody.toString());
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberEdit.getText().toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setActionId("105");

            activity.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);

        }
    }

    private void uncheckSameAddress() {
        // CompoundButton only notifies on a real change, so this reaches
        // onSameAddressChecked(false) only when the box was ticked. That call unlocks the postal
        // fields.
        sameAsPermanentCheckBox.setChecked(false);
    }

    private void verifyOtpRequest(String action, int signalCode, String otp) {
        // Sends the typed OTP with the trimmed applicant number for checking. onClick passes
        // action 293 and SERVICE_RTA_OTP_VALIDATE, and a successful reply opens the payment
        // section in onFinish.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "MESEVA");
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("channel", "ANDROID");
            reqBody.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("ApplicantMobileNo", mobileNumberEdit.getText().toString().trim());
            reqBody.put("otp", otp);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        reqHeaders.setAttribute("Action", action);
        httpPostTask.setHeaders(reqHeaders);
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.fetching_detilas);
        httpPostTask.userRequest(message, signalCode, cc_url, requestBody);
    }

    /**
     * Fetch all districts
     */
    public void getCCDistricts() {
        // Requests the district list for the document search; onCreateView calls it once. The
        // reply returns as signal 507, which fills ccDistrictList and ccDistrictSpinner.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        // Unlike the per-district and per-SRO keys, this cache key is fixed, so there is one entry
        // for the whole district list.
        httpPostTask.setCacheParam("meeseva_cc_distrits_100");

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "meseva");
        reqHeaders.setAttribute("Action", "100");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE("CC", "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.please_wait);
        httpPostTask.userRequest(message, 507, cc_url, requestBody);
    }

    /**
     * Fetch document details
     *
     * @param sroCode    SRO code
     * @param docYear    Year Of Registration
     * @param districtId District Id
     * @param docNumber  Document Number
     */
    public void getCCDocumentDetails(String sroCode, String docYear, String districtId, String docNumber) {
        // Final lookup of the chosen document, made only from the 3251 branch of onFinish when the
        // status is 100 or 200. Its reply, signal 11, is kept in ccDocumentResponse, and a resCode
        // of 000 or 8004 opens the applicant step.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "meseva");
        reqHeaders.setAttribute("Action", 104);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE("CC", "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("channel", "ANDROID");
            reqBody.put("sroCode", sroCode);
            reqBody.put("docYear", docYear);
            reqBody.put("districtId", districtId);
            reqBody.put("documentNumber", docNumber);
            reqBody.put("applicationNo", applicationNumberEdit.getText().toString());

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.please_wait);
        httpPostTask.userRequest(message, 11, cc_url, requestBody);
    }

    /**
     * Fetch document status based on input selection
     *
     * @param sroCode    SRO code
     * @param docYear    Year Of Registration
     * @param districtId District Id
     * @param docNumber  Document Number
     */
    public void getCCDocumentStatus(String sroCode, String docYear, String districtId, String docNumber) {
        // Asks for the status of the chosen document before its details are fetched. The reply
        // returns as signal 3251, and the body carries sroCode, RegYear, DocumentNo and the
        // application number.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "meseva");
        reqHeaders.setAttribute("Action", 291);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE("CC", "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("channel", "ANDROID");
            reqBody.put("sroCode", sroCode);
            reqBody.put("RegYear", docYear);
            reqBody.put("DocumentNo", docNumber);
            reqBody.put("applicationNo", applicationNumberEdit.getText().toString());

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.please_wait);
        httpPostTask.userRequest(message, 3251, cc_url, requestBody);
    }

    /**
     * Fetch registered document numbers from server
     *
     * @param sroCode Selected SRO Code
     * @param sroYear Selected SRO year code
     * @param docNumber Document Number
     */
    public void getDocNumberDetails(String sroCode, String sroYear, String docNumber) {
        // Searches the registered document numbers for an SRO, a year and a typed number. Signal
        // 10 fills docNumberList, then shows ccDocNumberSpinner and the get-details button.
        String cc_url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "meseva");
        reqHeaders.setAttribute("Action", "118");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE("CC", "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");

        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("tid", System.currentTimeMillis() + "");
            reqBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("channel", "ANDROID");
            reqBody.put("sroCode", sroCode);
            reqBody.put("sroYear", sroYear);
            reqBody.put("documentNumber", docNumber);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqBody.toString();
        String message = activity.getString(R.string.please_wait);
        httpPostTask.userRequest(message, 10, cc_url,requestBody );
    }

    /**
     * Get selected document year
     *
     * @return Document year
     */
    public String getSelectedDocYear() {
        // Returns the trimmed year for the chosen row. It returns an empty string when the list
        // has not arrived, the prompt row is chosen, or the lookup throws.
        String docYear = "";
        try {
            if (docYearList != null && ccDocYearSpinner.getSelectedItemPosition() > 0) {
                docYear = docYearList.getString(ccDocYearSpinner.getSelectedItemPosition() - 1).trim();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return docYear;
    }

    /**
     * Get selected sro code
     *
     * @return id
     */
    public String getSelectedSROCode() {
        // Returns the id of the chosen SRO. It returns an empty string when there is no list or
        // the prompt row is selected, and lookup errors are logged and also give an empty string.
        String sroId = "";
        try {
            if (sroList != null && ccSroSpinner.getSelectedItemPosition() > 0) {
                JSONObject object = (JSONObject) sroList.get(ccSroSpinner.getSelectedItemPosition() - 1);
                sroId = Utils.getString(object, "id");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return sroId;
    }



    /**
     * Get views text to set as Primary key to restrict exit
     *
     * @return Views combined String
     */
    public String getViewsDataForPrimary() {
        // The snapshot covers the document search views only: district, SRO, year and typed
        // number. getCurrentText combines their text, which is stored as initialSnapshot at setup
        // and compared by isDirty.
        ArrayList<View> views = new ArrayList<>();
        views.add(ccDistrictSpinner);
        views.add(ccSroSpinner);
        views.add(ccDocYearSpinner);
        views.add(docNumberSearchEdit);
        return getCurrentText(views);
    }

    /**
     * Initiate download for current content
     */
    public void initiateDownload() {
        // Nothing happens until a details reply has been stored. The file name is cc_ followed by
        // the current time in milliseconds, so repeated downloads get different names.
        if (ccDocumentResponse != null) {
            Utils.triggerDownloadFile(activity, Utils.getString(ccDocumentResponse, "pdfDocument"), "cc_" + System.currentTimeMillis());
        }
    }

    public boolean isDirty() {

        try {
            // The comparison ignores case, so a change only in letter case does not count. The
            // inherited isDirty flag, set when a document search runs, keeps the screen dirty even
            // if the text matches again. If building the text throws, false is returned and back()
            // asks nothing.
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialSnapshot.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    public boolean isSameAsPostalChecked() {

        return sameAsPermanentCheckBox.isChecked();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Tells the host which department and service titles to show, then records a screen view
        // under the service title.
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener;
        // otherwise these casts throw ClassCastException during attach.
        activity = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        // Central click handler for the screen's buttons, telling them apart by view id. The
        // keyboard is hidden first. Branches return early after a failed check, which shows its
        // own message, and any exception is logged rather than raised.
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.previewCCButton) {
                // Preview first makes sure storage or media permission is held; the download
                // itself starts in initiateDownload.
                requestPermissionsForDownload();
            } else if (id == R.id.docNumberToSearchIV) {
                if (validateDocumentSearch()) {
                    // A new search marks the screen dirty and clears the previous document number
                    // list. It hides the number spinner and details button until signal 10
                    // replies, and resetFormVisibility hides the later steps.
                    isDirty = true;
                    ccDocNumberSpinner.setVisibility(View.GONE);

                    // Clear doc list if previously fetched
                    docNumberList = null;
                    docDetailsButton.setVisibility(View.GONE);

                    Utils.setSpinnerValues(activity, ccDocNumberSpinner, getResources().getStringArray(R.array.array_select_doc_number));
                    ccDocNumberSpinner.setSelection(0);

                    getDocNumberDetails(getSelectedSROCode(), getSelectedDocYear(), docNumberSearchEdit.getText().toString().trim());
                    resetFormVisibility();
                }
            } else if (id == R.id.boundedContinueButton) {
                if (!validateSroSelection()) {
                    return;
                }
                boundedContinueButton.setVisibility(View.GONE);
                userSection.setVisibility(View.VISIBLE);
            } else if (id == R.id.getDetailsButton) {
                try {
                    // Without an application number, the request for one is sent again and this
                    // tap ends. The user taps again once the number is filled in.
                    if (TextUtils.isEmpty(applicationNumberEdit.getText().toString())) {
                        activity.getApplicationNumberDetails(1, "CCR", true, this);
                        return;
                    }
                    if (!validateDocumentSelection()) {
                        return;
                    }
                    // The picked district, document number, year and office: a bad selection throws
                    // here and is logged before the status request is made.
                    String districtId = Utils.getString((JSONObject) ccDistrictList.get(ccDistrictSpinner.getSelectedItemPosition() - 1), "id").trim();
                    String docNumber = docNumberList.getString(ccDocNumberSpinner.getSelectedItemPosition() - 1).trim();
                    String docYear = docYearList.getString(ccDocYearSpinner.getSelectedItemPosition() - 1).trim();
                    String sroCode = Utils.getString((JSONObject) sroList.get(ccSroSpinner.getSelectedItemPosition() - 1), "id").trim();

                    getCCDocumentStatus(sroCode, docYear, districtId, docNumber);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (id == R.id.periodFromDateET || id == R.id.et_dob ||
                    id == R.id.periodToDateET) {
                // The picker opens on today's date. Tagging it with the clicked field lets
                // printDifference write the chosen date back into that field.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog picker = new DatePickerDialog(activity,
                        this, mYear, mMonth, mDay);
                picker.getDatePicker().setTag(view);
                picker.show();
            } else if (id == R.id.userContinueButton) {
                if (!validateApplicantDetails()) {
                    return;
                }
                userContinueButton.setVisibility(View.GONE);
                permanentAddressSection.setVisibility(View.VISIBLE);
            } else if (id == R.id.infoDocumentListIV) {
                // Shows the document list carried by the application-number reply stored in
                // documentInfo.
                activity.showDocumentListDialog(documentInfo);
            } else if (id == R.id.addressContinueButton) {
                // The tag set in onCreateView tells the permanent button from the postal one.
                // Accepting the permanent address fetches charges with code 01 and opens the
                // mobile step.
                if (addressType.equalsIgnoreCase((String) view.getTag())) {
                    if (!validatePermanentAddress()) {
                        return;
                    }
                    permanentContinueButton.setVisibility(View.GONE);
                    fetchCharges("01");
                    // The mobile step opens right after the permanent address. The postal section
                    // is only reached through the courier checkbox.
                    mobileNumberSection.setVisibility(View.VISIBLE);
                } else {
                    if (!validatePostalAddress()) {
                        return;
                    }
                    postalContinueButton.setVisibility(View.GONE);
                    mobileNumberSection.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.continueSubmitTV) {
                // Reached from the confirmation dialog, which is closed before submitForPayment
                // builds the payment request.
                activity.closeDialog(confirmDetailsDialog);
                submitForPayment();
            } else if (id == R.id.tv_send_otp_mobile) {
                if (validateMobileNumber(R.id.tv_send_otp_mobile)) {
                    // Send and resend both pass action 292 and differ only in signal code; confirm
                    // passes 293.
                    sendOtpRequest("292", SERVICE_RTA_OTP_GENERATE, mobileNumberEdit.getText().toString());
                }
            } else if (id == R.id.tv_confirm_otp_mobile) {
                if (validateOtp(R.id.tv_confirm_otp_mobile)) {
                    verifyOtpRequest("293", SERVICE_RTA_OTP_VALIDATE, otpEditText.getText().toString());
                }
            } else if (id == R.id.tv_resend_otp_mobile) {
                resendOtpRequest("292", SERVICE_RTA_OTP_RESEND, mobileNumberEdit.getText().toString());
            } else if (id == R.id.proceedToPayButton) {
                // Before the confirmation dialog, the document choice, applicant details,
                // permanent address and the presence of a total are checked again in that order.
                if (!validateDocumentSelection()) {
                    return;
                }
                if (!validateApplicantDetails()) {
                    return;
                }
                if (!validatePermanentAddress()) {
                    return;
                }
                if (!validateTotalCharge()) {
                    return;
                }

                showConfirmationDialog();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The saved locale is applied before the cached-view check, so it runs on every view
        // creation.
        String[] languageLocale = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languageLocale[APIDao.getInstance(activity).getLocaleIndex()]);

        // Set before the early return, so a reused view still routes search picks to this
        // fragment.
        spinnerCallback = this;
        // The inflated view is kept in rootView and returned on later calls, so entered values and
        // opened steps survive when the fragment's view is created again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_certified_copy_of_registration, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        View aggreeView = rootView.findViewById(R.id.ccDistrictSroView);

        copyScrollView = rootView.findViewById(R.id.CopyScrollView);
        // Without arguments, serviceId stays 0 and both titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        // Create prerequisite and description layout
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        TextView note = rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        note.setText(Html.fromHtml(activity.getString(R.string.certified_copy_reg_doc_note)));
        userSection = rootView.findViewById(R.id.userView);
        permanentAddressSection = rootView.findViewById(R.id.perminantAddressView);
        postalAddressSection = rootView.findViewById(R.id.postalAddressView);
        paymentSection = rootView.findViewById(R.id.paymentDetailsView);
        userContinueButton = userSection.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        docNumberSearchIcon = rootView.findViewById(R.id.docNumberToSearchIV);
        docNumberSearchIcon.setOnClickListener(this);

        docNumberSearchEdit = rootView.findViewById(R.id.docNumberToSearchET);
        // Done or Search on this field runs the document search through handleEditorAction.
        setOnEditorActionListner(docNumberSearchEdit);

        LinearLayout dobLayout = userSection.findViewById(R.id.dobLayout);

        applicationNumberEdit = userSection.findViewById(R.id.appliationNumberET);
        TextInputLayout aadharIL = userSection.findViewById(R.id.aadharNumIL);
        TextInputLayout fatherName = userSection.findViewById(R.id.fatherNameIL);
        TextInputLayout mobilenumber = userSection.findViewById(R.id.mobileNumberIL);
        EditText aadharEdit = userSection.findViewById(R.id.aadharNumET);
        EditText rationCardNumberEdit = userSection.findViewById(R.id.rationCardNumET);
        applicantNameEdit = userSection.findViewById(R.id.applicantNameET);
        EditText mobileEdit = userSection.findViewById(R.id.mobileNumberET);
        emailEdit = userSection.findViewById(R.id.emailET);
        EditText dobEdit = userSection.findViewById(R.id.et_dob);

        dobEdit.setOnClickListener(this);

        permanentDoorNumberEdit = permanentAddressSection.findViewById(R.id.doorNumETPerminant);

        permanentPinCodeEdit = permanentAddressSection.findViewById(R.id.pinETPerminant);
        permanentPinCodeEdit.setTag("perminant");

        permanentLocalityEdit = permanentAddressSection.findViewById(R.id.localityETPerminant);

        //-------------------Postal--------------------------------------------------------------------------

        View postalAddressViewLayout = rootView.findViewById(R.id.postalAddressViewLayout);

        deliveryTypeSpinner = postalAddressSection.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        // The delivery type spinner shares the item listener, and each change there refetches
        // charges.
        deliveryTypeSpinner.setOnItemSelectedListener(this);

        postalDoorNumberEdit = postalAddressSection.findViewById(R.id.doorNumET);

        postalPinCodeEdit = postalAddressSection.findViewById(R.id.pinET);
        postalPinCodeEdit.setTag("postal");

        postalLocalityEdit = postalAddressSection.findViewById(R.id.localityET);


        TextView title = postalAddressSection.findViewById(R.id.titleTV);
        title.setText(activity.getString(R.string.mee_seva_postal_addr_details));

        //----------CC starts---------------------------------------------------------------

        ccDistrictSpinner = aggreeView.findViewById(R.id.districtSpinnerForCC);
        ccSroSpinner = aggreeView.findViewById(R.id.sroSpinnerForCC);
        ccDocYearSpinner = aggreeView.findViewById(R.id.docYearSpinnerForCC);
        ccDocNumberSpinner = aggreeView.findViewById(R.id.docNumberSpinnerForCC);
        // All four search spinners report to onItemSelected, which resets the dependent spinners
        // and fetches the next list.
        ccDocNumberSpinner.setOnItemSelectedListener(this);
        ccSroSpinner.setOnItemSelectedListener(this);
        ccDocYearSpinner.setOnItemSelectedListener(this);
        ccDistrictSpinner.setOnItemSelectedListener(this);

        docDetailsButton = aggreeView.findViewById(R.id.getDetailsButton);
        docDetailsButton.setOnClickListener(this);
        previewButton = aggreeView.findViewById(R.id.previewCCButton);
        previewButton.setOnClickListener(this);

        //-----------CC ends----------------------------------------------------------------

        permanentDistrictSpinner = permanentAddressSection.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressSection.findViewById(R.id.districtSpinner);
        permanentDistrictSpinner.setTag("perminant");
        postalDistrictSpinner.setTag("postal");

        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressSection.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressSection.findViewById(R.id.mandalSpinner);
        permanentMandalSpinner.setTag("perminant");
        postalMandalSpinner.setTag("postal");

        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressSection.findViewById(R.id.villageSpinnerPerminant);
        permanentVillageSpinner.setOnItemSelectedListener(this);

        // Typing in any permanent address field unticks same-as-permanent.
        addChangeWatcher(permanentDoorNumberEdit);
        addChangeWatcher(permanentPinCodeEdit);
        addChangeWatcher(permanentLocalityEdit);

        postalVillageSpinner = postalAddressSection.findViewById(R.id.villageSpinner);

        permanentContinueButton = permanentAddressSection.findViewById(R.id.addressContinueButton);
        // This tag equals addressType. The postal button below is found by the same id inside the
        // postal section and is tagged postal.
        permanentContinueButton.setTag("perminant");
        permanentContinueButton.setOnClickListener(this);

        postalContinueButton = postalAddressSection.findViewById(R.id.addressContinueButton);
        sameAsPermanentCheckBox = postalAddressSection.findViewById(R.id.sameAsPerminantAddrCheckBox);
        postalAddressDetailsLayout = postalAddressSection.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);
        mobileNumberSection = rootView.findViewById(R.id.mobileNumberView);
        mobileNumberLayout = mobileNumberSection.findViewById(R.id.mobileNumberIL);
        mobileNumberEdit = mobileNumberSection.findViewById(R.id.etMobileNo);
        sendOtpButton = mobileNumberSection.findViewById(R.id.tv_send_otp_mobile);
        sendOtpButton.setOnClickListener(this);
        otpLayout = mobileNumberSection.findViewById(R.id.llenterotp_mobile);
        otpEditText = mobileNumberSection.findViewById(R.id.otpEdiText_mobile);
        resendOtpView = mobileNumberSection.findViewById(R.id.tv_resend_otp_mobile);
        remainingSecondsView = mobileNumberSection.findViewById(R.id.remainigSecsTV);
        resendOtpView.setOnClickListener(this);
        confirmOtpView = mobileNumberSection.findViewById(R.id.tv_confirm_otp_mobile);
        confirmOtpView.setOnClickListener(this);

        serviceChargeView = paymentSection.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentSection.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentSection.findViewById(R.id.totalChargeTV);
        userChargeView = paymentSection.findViewById(R.id.userChargeTV);
        challanChargeView = paymentSection.findViewById(R.id.challanTV);

        Button proceedButton = paymentSection.findViewById(R.id.proceedToPayButton);
        proceedButton.setOnClickListener(this);

        // Get district list from server
        getCCDistricts();
        // Asks the host for the address district list, with this fragment as the receiver. Case
        // 502 in onFinish is where both address district spinners are filled.
        activity.getMeesevaDistrictDetails(this);
        CertifiedCopyRegistrationDocument curobj = this;
        sameAsPermanentCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> curobj.togglePostalAddressVisibility(compoundButton, isChecked));

        courierCheckBox = postalAddressViewLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Courier ticks go to onCourierChecked, which opens the postal section or skips straight
        // to the mobile step.
        courierCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> curobj.onCourierChecked(compoundButton, isChecked));

        // Same-as-permanent ticks go to onSameAddressChecked, which copies and locks the postal
        // fields or unlocks them.
        sameAsPermanentCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> curobj.onSameAddressChecked(compoundButton, isChecked));
        // Prefills from values stored for the logged-in user. The mobile and aadhar inputs are
        // hidden further down, leaving the name and e-mail visible.
        mobileEdit.setText(apiDao.getString("userMobileNumber", ""));
        emailEdit.setText(apiDao.getString("email", ""));
        applicantNameEdit.setText(apiDao.getString("firstname", ""));
        aadharEdit.setText(apiDao.getString("aadhar", ""));

        // Each spinner starts with its resource array, so row 0 is a prompt before any server list
        // arrives. From then on, positions are offset by one against the JSON lists.
        Utils.setSpinnerValues(activity, ccDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, ccSroSpinner, getResources().getStringArray(R.array.array_select_sro));
        Utils.setSpinnerValues(activity, ccDocNumberSpinner, getResources().getStringArray(R.array.array_select_doc_number));
        Utils.setSpinnerValues(activity, ccDocYearSpinner, getResources().getStringArray(R.array.array_select_doc_year));

        Utils.setSpinnerValues(activity, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));

        Utils.setSpinnerValues(activity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));

        Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));

        Utils.setSpinnerValues(activity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        rationCardNumberEdit.setVisibility(View.GONE);
        dobLayout.setVisibility(View.GONE);
        fatherName.setVisibility(View.GONE);
        aadharIL.setVisibility(View.GONE);
        mobilenumber.setVisibility(View.GONE);
        userSection.findViewById(R.id.applicantGenderTV).setVisibility(View.GONE);
        userSection.findViewById(R.id.radioGroupGender).setVisibility(View.GONE);

        // Requests an application number when the screen is built; getDetailsButton asks again if
        // it is still empty.
        activity.getApplicationNumberDetails(1, "CCR", true, this);

        setOnEditorActionListner(permanentPinCodeEdit);
        setOnEditorActionListner(postalPinCodeEdit);

        // Pick permanent district
        View permanentDistrictspinner = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        // Each overlay is tagged with the id of the spinner beneath it, so onClickListener can
        // open the searchable picker for that spinner.
        permanentDistrictspinner.setTag(permanentDistrictSpinner.getId());
        permanentDistrictspinner.setOnClickListener(onClickListener);

        // Pick permanent mandal
        View permanentMandalSpinner = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        // The local variable hides the field of the same name, so the field is reached through
        // CertifiedCopyRegistrationDocument.this.
        permanentMandalSpinner.setTag(CertifiedCopyRegistrationDocument.this.permanentMandalSpinner.getId());
        permanentMandalSpinner.setOnClickListener(onClickListener);

        // Pick permanent village
        View villageSpinner = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        villageSpinner.setTag(permanentVillageSpinner.getId());
        villageSpinner.setOnClickListener(onClickListener);

        // Pick postal district
        View districtSpinnerTrans = rootView.findViewById(R.id.districtSpinnerTrans);
        districtSpinnerTrans.setTag(postalDistrictSpinner.getId());
        districtSpinnerTrans.setOnClickListener(onClickListener);

        // Pick postal mandal
        View mandalSpinnerTrans = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalSpinnerTrans.setTag(postalMandalSpinner.getId());
        mandalSpinnerTrans.setOnClickListener(onClickListener);

        // Pick postal village
        View villageSpinnerTrans = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerTrans.setTag(postalVillageSpinner.getId());
        villageSpinnerTrans.setOnClickListener(onClickListener);
        View districtTransForCC = rootView.findViewById(R.id.districtSpinnerForCCTrans);
        districtTransForCC.setTag(ccDistrictSpinner.getId());
        districtTransForCC.setOnClickListener(onClickListener);

        // Pick SRO
        View sroSpinnerForCCTrans = rootView.findViewById(R.id.sroSpinnerForCCTrans);
        sroSpinnerForCCTrans.setTag(ccSroSpinner.getId());
        sroSpinnerForCCTrans.setOnClickListener(onClickListener);

        // Pick Document number
        View docNumSpinnerForCCTrans = rootView.findViewById(R.id.docNumberSpinnerForCCTrans);
        docNumSpinnerForCCTrans.setTag(ccDocNumberSpinner.getId());
        docNumSpinnerForCCTrans.setOnClickListener(onClickListener);

        // Pick Document Year
        View docYearSpinnerForCCTrans = rootView.findViewById(R.id.docYearSpinnerForCCTrans);
        docYearSpinnerForCCTrans.setTag(ccDocYearSpinner.getId());
        docYearSpinnerForCCTrans.setOnClickListener(onClickListener);
        // The snapshot is taken last, after the spinners hold their prompts, so an untouched form
        // compares equal in isDirty.
        initialSnapshot = getViewsDataForPrimary();
        return rootView;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Builds an unpadded day/month/year string from the picker. Month is zero-based, so the
        // picker's 2 becomes 3. SimpleDateFormat still parses the unpadded fields with the
        // dd/MM/yyyy pattern.
        String strTaskDate = dayOfMonth + "/" + (month + 1) + "/" + year;
        // Today is formatted and parsed back so it has no time of day, like the picked date, and
        // the difference comes out in whole days.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date date1 = sdf.parse(currentDate);
            Date date2 = sdf.parse(strTaskDate);

            printDifference(date2, date1, strTaskDate, view);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String error, int signalCode) {
        try {
            // Signal 501 errors go through showResDescMsg with its extra flag set. Every other
            // failed request only shows a toast with the error text.
            if (signalCode == 501) {
                activity.showResDescMsg(error, true);
            } else activity.showToast(activity, error);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object data, int signalCode) {
        try {
            // Receives every reply for this fragment and dispatches on the signal code. Each
            // branch ignores null data, parses the text as JSON and treats resCode 000 as success;
            // failures show the server's description. Parse errors and list lookups that throw are
            // logged by the outer catch, leaving the screen as it was.
            switch (signalCode) {
                case SERVICE_RTA_OTP_GENERATE:
                    if (data == null) break;
                    JSONObject generateOtpJson = new JSONObject(data.toString());
                    // On success the send button is greyed out and relabelled, the countdown
                    // starts, and the OTP field is shown and focused with the keyboard.
                    if ("000".equalsIgnoreCase(generateOtpJson.optString("resCode"))) {
                        Toast.makeText(getContext(), "OTP has sent to given mobile number.Please enter 6 digit OTP here to validate Mobile Number ", Toast.LENGTH_LONG).show();
                        sendOtpButton.setEnabled(false);
                        sendOtpButton.setBackgroundColor(activity.getColor(R.color.grey));
                        sendOtpButton.setText("OTP Sent");
                        startResendCountdown(countdownSeconds, remainingSecondsView, resendOtpView);
                        otpLayout.setVisibility(View.VISIBLE);
                        otpEditText.requestFocus();
                        showKeyboard(otpEditText);
                    } else {
                        activity.showResDescMsg(generateOtpJson, "resDesc");
                    }
                    break;
                case SERVICE_RTA_OTP_VALIDATE:
                    if (data == null) break;
                    JSONObject verifyOtpJson = new JSONObject(data.toString());
                    // A verified number locks the mobile and OTP inputs and opens the payment
                    // section with its charges and proceed button.
                    if ("000".equalsIgnoreCase(verifyOtpJson.optString("resCode"))) {
                        Toast.makeText(getContext(), "OTP Verified Successfully! Click on Proceed button to process further", Toast.LENGTH_LONG).show();
                        mobileNumberEdit.setEnabled(false);
                        confirmOtpView.setEnabled(false);
                        confirmOtpView.setBackgroundColor(getActivity().getColor(R.color.grey));
                        confirmOtpView.setText("Verified");
                        sendOtpButton.setText("Verified");
                        otpEditText.setEnabled(false);
                        otpLayout.setVisibility(View.GONE);
                        paymentSection.setVisibility(View.VISIBLE);
                    } else {
                        activity.showResDescMsg(verifyOtpJson, "resDesc");
                    }
                    break;
                case SERVICE_RTA_OTP_RESEND:
                    if (data == null) break;
                    JSONObject resendOtpJson = new JSONObject(data.toString());
                    // Resend leaves the send button as it is. It only restarts the countdown and
                    // refocuses the OTP field.
                    if ("000".equalsIgnoreCase(resendOtpJson.optString("resCode"))) {
                        Toast.makeText(getContext(), "OTP has sent to given mobile number.Please enter 6 digit OTP here to validate Mobile Number ", Toast.LENGTH_LONG).show();
                        startResendCountdown(countdownSeconds, remainingSecondsView, resendOtpView);
                        otpEditText.requestFocus();
                        showKeyboard(otpEditText);
                    } else {
                        activity.showResDescMsg(resendOtpJson, "resDesc");
                    }
                    break;
                case 507:
                    if (data == null) break;

                    TraceUtils.logE(logTag, "District list for EC: " + data.toString());
                    JSONObject cc = new JSONObject(data.toString());
                    List<String> ccDistricts;

                    if ("000".equalsIgnoreCase(cc.optString("resCode"))) {
                        // Names go into the spinner after the prompt row, so district row n maps
                        // to ccDistrictList index n - 1.
                        ccDistrictList = cc.optJSONArray("districtdetails");
                        ccDistricts = Utils.getStringListFromJson(ccDistrictList, "name");
                        ccDistricts.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, ccDistrictSpinner, ccDistricts);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(cc, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 10:
                    if (data == null) break;
                    TraceUtils.logE(logTag, "Doc numbers list for CC: " + data.toString());
                    JSONObject documentNumbers = new JSONObject(data.toString());

                    if ("000".equalsIgnoreCase(documentNumbers.optString("resCode"))) {
                        // The number spinner and details button were hidden when the search
                        // started, and they reappear only with a successful list.
                        ccDocNumberSpinner.setVisibility(View.VISIBLE);
                        docDetailsButton.setVisibility(View.VISIBLE);
                        docNumberList = documentNumbers.optJSONArray("documentNumbers");
                        // Document numbers and years are plain strings read without a name key,
                        // unlike the district and SRO objects.
                        List<String> docNumberStr = Utils.getStringListFromJson(docNumberList);
                        docNumberStr.add(0, activity.getString(R.string.select_doc_number));
                        Utils.setSpinnerValues(activity, ccDocNumberSpinner, docNumberStr);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(documentNumbers, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 9:
                    if (data == null) break;
                    TraceUtils.logE(logTag, "Doc year list for CC: " + data.toString());
                    JSONObject docYears = new JSONObject(data.toString());

                    if ("000".equalsIgnoreCase(docYears.optString("resCode"))) {
                        docYearList = docYears.optJSONArray("docYears");
                        List<String> docYearStr = Utils.getStringListFromJson(docYearList);
                        docYearStr.add(0, activity.getString(R.string.select_doc_year));
                        Utils.setSpinnerValues(activity, ccDocYearSpinner, docYearStr);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(docYears, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 8:
                    if (data == null) break;

                    // Update SROs to dropdown
                    TraceUtils.logE(logTag, "SRO list for EC: " + data.toString());
                    JSONObject sros = new JSONObject(data.toString());
                    List<String> sroStr;

                    if ("000".equalsIgnoreCase(sros.optString("resCode"))) {
                        // Each SRO entry is an object. Its name fills the spinner, and its id
                        // later becomes the sroCode sent in requests.
                        sroList = sros.optJSONArray("srOs");
                        sroStr = Utils.getStringListFromJson(sroList, "name");
                        sroStr.add(0, activity.getString(R.string.select_sro));
                        Utils.setSpinnerValues(activity, ccSroSpinner, sroStr);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(sros, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 11:
                    if (data == null) break;
                    TraceUtils.logE(logTag, "CC Doc response: " + data.toString());
                    ccDocumentResponse = new JSONObject(data.toString());

                    // Both 000 and 8004 let the applicant step open. The reply was stored in
                    // ccDocumentResponse before the check, whatever its code.
                    if ("000".equalsIgnoreCase(ccDocumentResponse.optString("resCode")) || ccDocumentResponse.optString("resCode").equalsIgnoreCase("8004")) {
                        showUserSection();
                        activity.getMeesevaDistrictDetails(this);
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(ccDocumentResponse, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 3251:
                    if (data == null) break;
                    TraceUtils.logE(logTag, "CC Doc Status response: " + data.toString());
                    docStatusResponse = new JSONObject(data.toString());

                    // pageCount is kept from every successful reply. Status 100 or 200 leads to
                    // the details request, with the four selections read again from the spinners;
                    // any other status shows statusMsg instead of resDesc.
                    if ("000".equalsIgnoreCase(docStatusResponse.optString("resCode"))) {
                        String statusCode = docStatusResponse.optString("statusCode");
                        pageCount = docStatusResponse.optString("pageCount");

                        if (statusCode.equalsIgnoreCase("100") || statusCode.equalsIgnoreCase("200")) {
                            String districtId = Utils.getString((JSONObject) ccDistrictList.get(ccDistrictSpinner.getSelectedItemPosition() - 1), "id").trim();
                            String docNumber = docNumberList.getString(ccDocNumberSpinner.getSelectedItemPosition() - 1).trim();
                            String docYear = docYearList.getString(ccDocYearSpinner.getSelectedItemPosition() - 1).trim();
                            String sroCode = Utils.getString((JSONObject) sroList.get(ccSroSpinner.getSelectedItemPosition() - 1), "id").trim();

                            getCCDocumentDetails(sroCode, docYear, districtId, docNumber);
                        } else {
                            MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(docStatusResponse, "statusMsg"));
                            messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(docStatusResponse, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 501:
                    if (data == null) break;
                    documentInfo = new JSONObject(data.toString());
                    // A success fills in the application number. Otherwise
                    // Utils.logServiceBlockToFirebase is called with the service title, and the
                    // description is shown with the extra flag.
                    if ("000".equalsIgnoreCase(documentInfo.optString("resCode"))) {
                        setApplicationNumber(Utils.getString(documentInfo, "applicationNo"));
                    } else {
                        Utils.logServiceBlockToFirebase(activity, serviceTitle);
                        activity.showResDescMsg(documentInfo, "resDesc", true);
                    }
                    break;
                case 502:
                    if (data == null) break;
                    TraceUtils.logE(logTag, "District list: " + data.toString());
                    JSONObject districts = new JSONObject(data.toString());
                    List<String> districtList;

                    if ("000".equalsIgnoreCase(districts.optString("resCode"))) {
                        // One district list serves both address sections, which is why the postal
                        // spinner handlers also read permanentDistrictList.
                        permanentDistrictList = districts.optJSONArray("districtdetails");
                        districtList = Utils.getStringListFromJson(permanentDistrictList, "name");
                        districtList.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, permanentDistrictSpinner, districtList);
                        Utils.setSpinnerValues(activity, postalDistrictSpinner, districtList);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(districts, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 503:
                case 504:
                    if (data == null) break;
                    TraceUtils.logE(logTag, "Mandal list: " + data.toString());
                    JSONObject mandals = new JSONObject(data.toString());
                    List<String> mandalList;

                    if ("000".equalsIgnoreCase(mandals.optString("resCode"))) {
                        // 503 and 504 share the parsing. The code passed in onItemSelected tells
                        // which section the mandals belong to: 503 for permanent, 504 for postal.
                        if (signalCode == 503) {
                            permanentMandalList = mandals.optJSONArray("mandals");
                            mandalList = Utils.getStringListFromJson(permanentMandalList, "name");
                            mandalList.add(0, activity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(activity, permanentMandalSpinner, mandalList);
                        } else {
                            postalMandalList = mandals.optJSONArray("mandals");
                            mandalList = Utils.getStringListFromJson(postalMandalList, "name");
                            mandalList.add(0, activity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(activity, postalMandalSpinner, mandalList);
                        }
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(mandals, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 505:
                case 506:
                    if (data == null) break;
                    TraceUtils.logE(logTag, "Village list: " + data.toString());
                    JSONObject villages = new JSONObject(data.toString());
                    List<String> villageList;

                    if ("000".equalsIgnoreCase(villages.optString("resCode"))) {
                        // In the same way, 505 fills the permanent villages and 506 the postal
                        // ones.
                        if (signalCode == 505) {
                            permanentVillageList = villages.optJSONArray("villages");
                            villageList = Utils.getStringListFromJson(permanentVillageList, "name");
                            villageList.add(0, activity.getString(R.string.select_village));
                            Utils.setSpinnerValues(activity, permanentVillageSpinner, villageList);
                        } else {
                            postalVillageList = villages.optJSONArray("villages");
                            villageList = Utils.getStringListFromJson(postalVillageList, "name");
                            villageList.add(0, activity.getString(R.string.select_village));
                            Utils.setSpinnerValues(activity, postalVillageSpinner, villageList);
                        }
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(villages, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 7:
                    if (data == null) break;
                    JSONObject charges = new JSONObject(data.toString());


                    // Only a successful reply touches the charge views, so a failed one leaves the
                    // previous amounts shown.
                    if ("000".equalsIgnoreCase(charges.optString("resCode"))) {
                        updateCharges(charges);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(charges, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the host's titles are set back to this service.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Handles every spinner on the screen by view id. Row 0 is the prompt, so a selection maps
        // to list index position - 1. Changing a parent spinner resets its children to their
        // prompts before the next list is fetched. Exceptions, such as a lookup while a list is
        // still null, are logged by the catch.
        try {
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                // The delivery type decides the charge, so every change refetches charges with the
                // mapped code.
                deliveryTypeCode = getDeliveryTypeCode();
                fetchCharges(deliveryTypeCode);
            } else if (parent.getId() == R.id.docNumberSpinnerForCC) {
                // A different document number hides the later steps, so its status and details are
                // checked again.
                resetFormVisibility();
            } else if (parent.getId() == R.id.districtSpinnerForCC) {
                // SRO, DOC & Year numbers must reset to default
                Utils.setSpinnerValues(activity, ccDocNumberSpinner, getResources().getStringArray(R.array.array_select_doc_number));
                Utils.setSpinnerValues(activity, ccSroSpinner, getResources().getStringArray(R.array.array_select_sro));
                Utils.setSpinnerValues(activity, ccDocYearSpinner, getResources().getStringArray(R.array.array_select_doc_year));

                // Fetch all SROs based on selected district
                JSONObject district = (JSONObject) ccDistrictList.get(position - 1);
                fetchSroList(Utils.getString(district, "id"));
            } else if (parent.getId() == R.id.sroSpinnerForCC) {
                // Document number must reset to default
                Utils.setSpinnerValues(activity, ccDocNumberSpinner, getResources().getStringArray(R.array.array_select_doc_number));

                // Doc year must reset to default
                Utils.setSpinnerValues(activity, ccDocYearSpinner, getResources().getStringArray(R.array.array_select_doc_year));

                if (position > 0) {
                    // Reads the SRO through the spinner's selected position, which is the same row
                    // as position. For example, row 3 gives sroList index 2.
                    JSONObject sro = (JSONObject) sroList.get(ccSroSpinner.getSelectedItemPosition() - 1);
                    String code = Utils.getString(sro, "id").trim();
                    fetchDocumentYears(code);
                }
            } else if (parent.getId() == R.id.districtSpinnerPerminant) {

                Utils.setSpinnerValues(activity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));


                // A changed permanent district unticks same-as-permanent, which releases the
                // postal copy.
                uncheckSameAddress();

                if (position > 0) {
                    JSONObject district = (JSONObject) permanentDistrictList.get(position - 1);
                    activity.getMeesevaMandalDetails(Utils.getString(district, "id"), 503, this);
                }
            } else if (parent.getId() == R.id.districtSpinner) {
                // While same-as-permanent is ticked, copyPermanentToPostal has filled the postal
                // lists, so they are neither reset nor refetched here.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                if (position > 0 && !isSameAsPostalChecked()) {
                    // The postal district spinner holds the same list as the permanent one, so
                    // permanentDistrictList gives its district.
                    JSONObject district = (JSONObject) permanentDistrictList.get(position - 1);
                    activity.getMeesevaMandalDetails(Utils.getString(district, "id"), 504, this);
                }
            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));

                uncheckSameAddress();
                if (position > 0) {
                    // A village lookup needs both the district id and the mandal id.
                    JSONObject district = (JSONObject) permanentDistrictList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1);
                    JSONObject mandal = (JSONObject) permanentMandalList.get(permanentMandalSpinner.getSelectedItemPosition() - 1);
                    activity.getMeesevaVillageDetails(Utils.getString(district, "id"), Utils.getString(mandal, "id"), 505, this);
                }
            } else if (parent.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (position > 0) {
                    // The district is read from permanentDistrictList at the postal position,
                    // because both district spinners share that list.
                    JSONObject district = (JSONObject) permanentDistrictList.get(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    JSONObject mandal = (JSONObject) postalMandalList.get(postalMandalSpinner.getSelectedItemPosition() - 1);
                    if (!isSameAsPostalChecked()) {
                        activity.getMeesevaVillageDetails(Utils.getString(district, "id"), Utils.getString(mandal, "id"), 506, this);
                    }
                }
            } else if (parent.getId() == R.id.villageSpinnerPerminant) {
                // Picking another permanent village also releases the postal copy.
                uncheckSameAddress();
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions,
                                           @NonNull @NotNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Codes 101 and 8002 are the two request codes from requestPermissionsForDownload. A
            // grant starts the download; a denial or an empty result shows the settings dialog.
            if (requestCode == 101) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, proceed with file operations
                    initiateDownload();
                } else {
                    showPermissionDeniedDialog();
                }
            } else if (requestCode == 8002) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, proceed with file operations
                    initiateDownload();
                } else {
                    showPermissionDeniedDialog();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public void printDifference(Date startDate, Date endDate, String strTaskDate, DatePicker view) {
        // Gives the whole days between the picked date and today, rounded toward zero. Yesterday
        // gives 1 and is accepted. Today gives 0 and any future date a negative count, and both
        // are refused with a toast.
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays > 0) {
            if (view.getTag() != null) {
                // The tag is the view clicked in onClick, which must be an EditText for this cast.
                EditText displayTV = (EditText) view.getTag();
                displayTV.setText(strTaskDate);
            }
        } else {
            activity.showToast(activity, activity.getString(R.string.date_should_not_future));
        }
    }

    public void requestPermissionsForDownload() {
        // From API 33, READ_MEDIA_IMAGES is requested with code 8002; on earlier levels,
        // WRITE_EXTERNAL_STORAGE with code 101. When the permission is already held the download
        // starts at once; otherwise onRequestPermissionsResult resumes it.
        if (Build.VERSION.SDK_INT > 32) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 8002);
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return;
            }
        }

        initiateDownload();
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        // Receives the pick from the searchable list opened by onClickListener. Setting the
        // selection leads to onItemSelected, so the same resets and fetches run as for a direct
        // pick.
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    public void setOnEditorActionListner(EditText editText) {
        CertifiedCopyRegistrationDocument curobj = this;
        // The field itself is passed along, so handleEditorAction can compare its id with the two
        // PIN fields and the search field.
        editText.setOnEditorActionListener((v, actionId, event) -> curobj.handleEditorAction(editText, v, actionId, event));
    }

    public void showConfirmationDialog() {
        // The dialog gets this fragment as its parent. Its continue action comes back through the
        // continueSubmitTV branch of onClick.
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
