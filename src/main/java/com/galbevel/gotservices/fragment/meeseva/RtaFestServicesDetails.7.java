package com.galbevel.gotservices.fragment.meeseva;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evmevel.activeliveliness.android.ActiveLiveliness;
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel;
import evmevel.activeliveliness.android.utils.DetectionMethods;
import evmevel.activeliveliness.android.utils.LivelinessCommunicator;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    private static String subService = "";
    private EditText applicantMobileField;
    private ScrollView detailsScroll;
    private EditText aadhaarEditText;
    private CheckBox consentCheckBox3;
    private EditText ageEditText;
    private Bitmap capturedBitmap;
    private EditText licenseNumberInput;
    private String capturedImageId;
    private JSONObject detailsJson;
    private TAppFolio appFolio;
    private Button chargesButton;
    private APIDao apiDao;
    private JSONArray feeDetails;
    private EditText changeTypeInput;
    private CheckBox checkBox;
    private EditText changeDateField;
    private EditText addressEdit2;
    private LinearLayout applicantLayout;
    private RadioGroup declarationARadios;
    private RadioGroup declarationBRadios;
    private EditText addressLine2EditText;
    private RadioGroup declarationCRadios;
    private RadioGroup declarationDRadios;
    private RadioGroup declarationERadios;
    private EditText addressInput;
    private LinearLayout detailsSection;
    private RadioGroup declarationFRadios;
    private RadioGroup declarationGRadios;
    private Button submitButton;
    private LinearLayout containerLayout;
    private ImageView applicantImage;
    private JSONArray officeList;
    private String vehicleId;
    private Spinner officeSpinner;
    private Button submitButton2;
    private Button submitButton3;
    private ImageView errorIcon2;
    private TextInputLayout mobileInputLayout;
    private OTPEditText mobileOtpEdit;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private CustomTextView detailsTitle;
    private final LinkedHashMap<String, String> feeLabels = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> extraFields = new LinkedHashMap<>();
    private String sessionId = "";
    private String epicEnabled = "N";
    private String sessionId2 = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String userSignature = "";
    private String form1Data = "";

    /**
     * Starts the liveness SDK, which runs the checks in the order listed: OTP, then a left turn.
     * On success the captured face is sent for verification under request code 1005.
     */
    private void startLivenessCheck() {
        try {
            ActiveLiveliness activeLiveliness = ActiveLiveliness.INSTANCE;

            DetectionMethods methodsToCheckInOrder[] = {DetectionMethods.OTP, DetectionMethods.LEFT};


            activeLiveliness.setAuthKey("YOUR_LIVELINESS_AUTH_KEY");
            activeLiveliness.setBaseUrl("https://app.evmevel.com/liveapi/");
            // 70f is passed as the SDK threshold. Results arrive asynchronously through the
            // communicator below.
            activeLiveliness.initSdk(appFolio, null, 70f, "", new LivelinessCommunicator() {
                private void sendLivenessData(String base64ProfilePic) {
                    // Coordinates are sent as text; they stay 0.0 until a location update sets
                    // them.
                    appFolio.LivenessData(base64ProfilePic,"RTAFEST","" + latitude,"" + longitude,
                            1005,RtaFestServicesDetails.this,"41",subService,sessionId);
                }

                @Override
                public void onSDKClose(boolean isSuccess, @Nullable SDKCallbackModel model, @Nullable String message) {
                    // message carries the captured face image as Base64
                    try {
                        if (isSuccess) {
                            // The image is decoded and re-encoded so the payload uses
                            // Base64.DEFAULT formatting whatever format the SDK returned.
                            byte[] decodedString = decodeBase64Image(message);
                            Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            Matrix matrix = new Matrix();
                            // An identity Matrix gives an unrotated, unscaled copy of the decoded
                            // image, which is kept as the applicant's photo.
                            capturedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(),
                                    matrix, true);

                            String str = Base64.encodeToString(decodedString, Base64.DEFAULT);
                            try {
                                // The upload is posted to the main looper with a short 100 ms
                                // delay, so it runs on the UI thread after this callback returns.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    sendLivenessData(str);
                                }, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(appFolio,"Exception at" +e.getMessage(),Toast.LENGTH_LONG).show();
                            }


                        } else {
                            // On failure only the SDK's response description is shown; model is
                            // nullable, so a null model fails here and falls to the outer catch.
                            String retVal = "Verification Failure " + model.getRespdesc();
                            appFolio.showResDescMsg(retVal, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This handler dereferences model as well, so a null model makes it throw
                        // again.
                        Toast.makeText(appFolio,"Desc>>" +model.getRespdesc()+ "Exception" +e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void rootedDevice(@NonNull String s) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
            TraceUtils.logException(e);
        }
    }


    /**
     * Checks, in order, that a signature exists, that all seven declaration groups are answered
     * with the accepted answer, and that the consent box is ticked. Only the first failure is
     * reported; true only when all pass.
     */
    private boolean validateDeclarations() {

        if (TextUtils.isEmpty(userSignature)) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.ppus));
            // Opening the charges step sends the user back to provide a signature, since every
            // later step depends on one.
            chargesButton.callOnClick();
            return false;
        } else if ((declarationARadios.getCheckedRadioButtonId() != -1) && (declarationBRadios.getCheckedRadioButtonId() != -1)
                && (declarationCRadios.getCheckedRadioButtonId() != -1) && (declarationDRadios.getCheckedRadioButtonId() != -1)
                && (declarationERadios.getCheckedRadioButtonId() != -1) && declarationFRadios.getCheckedRadioButtonId() != -1
                && (declarationGRadios.getCheckedRadioButtonId() != -1)) {

            // The form is rejected when any declaration carries the answer that disqualifies the
            // applicant: "Yes" for A, C, E, F and G, "No" for B and D. Every group must be
            // answered before this check is reached.
            if (((declarationARadios.getCheckedRadioButtonId() == R.id.declarationAYesRb))
                    || ((declarationBRadios.getCheckedRadioButtonId() == R.id.declarationBNoRb))
                    || ((declarationCRadios.getCheckedRadioButtonId() == R.id.declarationCYesRb))
                    || ((declarationDRadios.getCheckedRadioButtonId() == R.id.declarationDNoRb))
                    || ((declarationERadios.getCheckedRadioButtonId() == R.id.declarationEYesRb))
                    || ((declarationFRadios.getCheckedRadioButtonId() == R.id.declarationFYesRb))
                    || ((declarationGRadios.getCheckedRadioButtonId() == R.id.declarationGYesRb))) {
                appFolio.showResDescMsg(appFolio.getString(R.string.form1_error), false);
                return false;
            } else {
                if (!consentCheckBox3.isChecked()) {
                    appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
                    return false;
                }
            }
        } else {
            appFolio.showResDescMsg(appFolio.getString(R.string.form1_error), false);
            return false;
        }
        return true;
    }

    /**
     * Builds the fee rows shown to the user. feeLabels and extraFields share keys and keep
     * insertion order, so labels and values line up row for row.
     */
    private void populateFees(JSONObject feesJson) {
        if (feesJson.has("applicationfee")) {
            feeLabels.put("applicationfee", appFolio.getString(R.string.rta_application_fee));
            this.extraFields.put("applicationfee", feesJson.optString("applicationfee"));
        }
        // "applicantfee" is stored under the "applicationfee" key, so when both fields are present
        // the applicant fee value replaces the application fee value.
        if (feesJson.has("applicantfee")) {
            feeLabels.put("applicationfee", appFolio.getString(R.string.rta_application_fee));
            this.extraFields.put("applicationfee", feesJson.optString("applicantfee"));
        }
        if (feesJson.has("postalfee")) {
            feeLabels.put("postalfee", appFolio.getString(R.string.rta_postage_fee));
            this.extraFields.put("postalfee", feesJson.optString("postalfee"));
        }
        // "postalcharge" likewise overwrites "postalfee" when both are present.
        if (feesJson.has("postalcharge")) {
            feeLabels.put("postalfee", appFolio.getString(R.string.rta_postage_fee));
            this.extraFields.put("postalfee", feesJson.optString("postalcharge"));
        }
        if (feesJson.has("userfee")) {
            feeLabels.put("userfee", appFolio.getString(R.string.rta_user_fee));
            this.extraFields.put("userfee", feesJson.optString("userfee"));
        }

        // These rows are always added; a field missing from the response becomes an empty string
        // through optString rather than being left out.
        feeLabels.put("cardfee", appFolio.getString(R.string.rta_card_fee));
        feeLabels.put("latefee", appFolio.getString(R.string.rta_late_fee));
        feeLabels.put("servicefee", appFolio.getString(R.string.rta_service_fee));
        feeLabels.put("testfee", appFolio.getString(R.string.test_fee));
        feeLabels.put("totalfee", appFolio.getString(R.string.dl_total_amount));
        feeLabels.put("user_charges", appFolio.getString(R.string.user_charges));
        feeLabels.put("gst_charges", appFolio.getString(R.string.gst_charges));
        feeLabels.put("rta_total_fee", appFolio.getString(R.string.rta_total_fee));

        this.extraFields.put("cardfee", feesJson.optString("cardfee"));
        this.extraFields.put("latefee", feesJson.optString("latefee"));
        this.extraFields.put("servicefee", feesJson.optString("servicefee"));
        this.extraFields.put("testfee", feesJson.optString("testfee"));
        this.extraFields.put("totalfee", feesJson.optString("totalfee"));
        this.extraFields.put("user_charges", feesJson.optString("user_charges"));
        this.extraFields.put("gst_charges", feesJson.optString("gst_charges"));
        this.extraFields.put("rta_total_fee", feesJson.optString("rta_total_fee"));
    }

    private boolean validateMobile(int position) {

        if (TextUtils.isEmpty(applicantMobileField.getText().toString().trim())) {
            appFolio.collapseExpandDetails(detailsScroll, applicantLayout, applicantImage, Boolean.TRUE,
                    applicantMobileField, (appFolio.getString(R.string.p_e_mobile_number)), Boolean.FALSE);
            return false;
        } else if (!Utils.isMobileNumberValid(applicantMobileField.getText().toString().trim())) {
            appFolio.collapseExpandDetails(detailsScroll, applicantLayout, applicantImage, Boolean.TRUE,
                    applicantMobileField, (appFolio.getString(R.string.p_e_valid_mobile_number)), Boolean.FALSE);
            return false;
        } else {
            String strMobile = applicantMobileField.getText().toString();
            boolean isMobileAllDigitsValid = true;
            // Beyond the shared validity check, the number must be exactly 10 digits beginning
            // with 6, 7, 8 or 9. For example, 9876543210 passes, while 5876543210 and 98765 are
            // rejected. The untrimmed text is tested here, so surrounding spaces fail.
            if (strMobile.length() == 10) {
                if (!strMobile.matches("^[6789]\\d{9}$")) {
                    isMobileAllDigitsValid = false;
                }
            } else {
                isMobileAllDigitsValid = false;
            }
            if (!isMobileAllDigitsValid) {
                mobileInputLayout.setError(appFolio.getString(R.string.p_e_valid_mobile_number));
                applicantMobileField.requestFocus();
                return false;
            } else {
                // Clears any error left by an earlier failed attempt.
                mobileInputLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Posts the application to the configured "domain" URL. The Action header selects the server
     * operation; replies come back to this fragment under request code 703.
     */
    private void submitRequest(String action, String callAction) {
        String gotAppUrl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        boolean medicalCertificateAvailable = false;
        boolean firstAidCertificateAvailable = false;
        JSONObject payload = new JSONObject();
        try {
            // Current time in milliseconds, used as the transaction id for this request.
            payload.put("tid", "" + System.currentTimeMillis());
            payload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            payload.put("Channel", "ANDROID");
            payload.put("aadhaarNo", aadhaarEditText.getText().toString().trim());
            payload.put("emailId", "");
            payload.put("sessionid", sessionId2);
            payload.put("licenseNumber", licenseNumberInput.getText().toString().trim());
            payload.put("ApplicantMobileNo", applicantMobileField.getText().toString());
            payload.put("classOfVehicle", vehicleId);
            payload.put("dob", detailsJson.optString("dob"));
            payload.put("photograph", capturedImageId);
            payload.put("duplicateReason", "");
            // Every registered upload with a file is sent under its own key with the file id;
            // entries whose value is null are skipped.
            for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String uploadKey = entry.getKey();

                UploadFile currentUpload = entry.getValue();
                if ("medicalcertificate".equals(uploadKey) && currentUpload != null) {
                    medicalCertificateAvailable = true;
                }
                if ("firstaidcertificate".equals(uploadKey) && currentUpload != null) {
                    firstAidCertificateAvailable = true;
                }
                if (null != currentUpload) {
                    payload.put(uploadKey, currentUpload.getFileId());
                }
            }
            // The medical and first aid certificate keys are always present in the payload, as
            // empty strings when nothing was uploaded.
            if (!medicalCertificateAvailable) {
                payload.put("medicalcertificate", "");
            }

            if (!firstAidCertificateAvailable) {
                payload.put("firstaidcertificate", "");
            }
            // getFieldValue is expected to return a non-null string, since isEmpty is called on it
            // directly.
            String strTraingDate = getFieldValue("trainingDate");
            if(strTraingDate.isEmpty()){
                payload.put("trainingDate", "");
            }else{
                payload.put("trainingDate", strTraingDate);
            }
            // The spinner's first entry is a prompt, so the office list is offset by one
            int selectedOfficeId = officeSpinner.getSelectedItemPosition();
            // Position 0 is the prompt entry, so the office index is the position minus one; with
            // the prompt still selected this reads index -1 and throws, and a JSONException here
            // is caught below, leaving the payload partly built.
            JSONObject officeObj = (JSONObject) officeList.get((selectedOfficeId - 1));
            String officeSelected = Utils.getString(officeObj, "code");
            payload.put("officeId", officeSelected);
            payload.put("mobile", applicantMobileField.getText().toString());
            payload.put("form1", form1Data);
            payload.put("migName", "");
            payload.put("migDisplayName", "");
            payload.put("migDistrict", "");
            payload.put("migMandal", "");
            payload.put("migSurname", "");
            payload.put("approvedType", "");
        } catch (JSONException je) {
            TraceUtils.logException(je);
        }
        String postData = payload.toString();

        task.setConsiderMessage(true);
        task.userRequest(appFolio.getString(R.string.fetching_detilas), 703, gotAppUrl, postData);

    }

    /**
     * Requires a non-empty OTP of at least 6 characters after trimming. The null check comes after
     * the first getText call, so a null field throws before it is reached.
     */
    private boolean validateOtp2(int position) {
        String strEnteredOTP = mobileOtpEdit.getText().toString();


        if (mobileOtpEdit != null) {
            if (TextUtils.isEmpty(mobileOtpEdit.getText().toString().trim())) {
                mobileOtpEdit.setError(appFolio.getString(R.string.please_enter_otp));
                return false;
            }
            if (mobileOtpEdit.getText().toString().trim().length() < 6) {
                mobileOtpEdit.setError(appFolio.getString(R.string.please_enter_valid_otp));
                return false;
            }
        }
        return true;
    }


}
