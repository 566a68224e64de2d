package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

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
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private static String subService = "";
    private Spinner insuranceCompanySpinner;
    private CustomAutoCompleteTextView assemblyConstNameInput;
    private EditText applicantMobileField;
    private Spinner migDistrictSpinner;
    private EditText aadhaarEditText;
    private Spinner migMandalSpinner;
    private EditText vehicleNumberField;
    private EditText nameField;
    private CustomTextInputEditText aadhaarInput;
    private EditText fatherNameField;
    private EditText licenseNumberInput;
    private String capturedImageId;
    private RadioGroup additionalCategoryRadio;
    private EditText epicEditText;
    private JSONObject detailsJson;
    private JSONObject paymentData;
    private TAppFolio appFolio;
    private APIDao apiDao;
    private EditText addressLine2EditText;
    private EditText addressInput;
    private EditText applicantFirstNameField;
    private String serviceName;
    private EditText ageEditText;
    private EditText applicantMiddleNameField;
    private EditText cityEditText;
    private EditText applicantLastNameField;
    private EditText applicationNumberInput;
    private LinearLayout captureLayout;
    private EditText address1Field;
    private int requestTypeCode;
    private EditText nocPeriodYearsField;
    private LinearLayout containerLayout;
    private EditText address2Field;
    private EditText nocPeriodMonthsInput;
    private EditText address3Field;
    private EditText extraEdit;
    private TextInputLayout proofTextLayout;
    private EditText engineNumberField;
    private LinearLayout additionalCategoryLayout;
    private EditText cityField;
    private View constituencyContainer;
    private EditText pinCodeField;
    private EditText dobField;
    private View uploadSection;
    private LinearLayout errorContainer;
    private EditText pucDocNoEditText;
    private Button submitButton;
    private LinearLayout applicantLayout;
    private JSONArray districtList;
    private String applicationNumber;
    private JSONArray mandalList;
    private String dgMatchStatus;
    private String vehicleId;
    private String comparedPhoto;
    private Spinner officeSpinner;
    private Spinner districtSpinner;
    private Button cancelButton;
    private ImageView errorIconOne;
    private EditText insuranceNumberField;
    private String vehicleTypeCode;
    private Spinner mandalSpinner;
    private ImageView errorIconTwo;
    private EditText insuranceCompanyField;
    private final String logTag = RtaFestServicesDetails.class.getName();
    private final LinkedHashMap<String, String> extraFields = new LinkedHashMap<>();
    private final JSONArray insuranceCompanies = new JSONArray();
    private Double amount = 0.0;
    private String sessionId = "";
    private String epicEnabled = "N";
    private String sessionId2 = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String entityCode = "INV";
    private String userSignature = "";
    private String form1Data = "";
    private String companyPresent = "N";


    /**
     * Builds the JSON body for the chosen action and hands it with the amount to the payment mode
     * screen. Any failure, including a JSON error or a bad spinner index, is only logged, so the
     * payment screen simply does not open.
     */
    private void buildPaymentRequest(String action) {
        JSONObject request = new JSONObject();
        try {
            request.put("tid", System.currentTimeMillis() + "");
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
            request.put("transfertype", detailsJson.optString("transfertype"));

            // For entity codes INV and DIPL the applicant's own typed name, father's name and date
            // of birth are sent; for any other code the values from the fetched record are used
            // unchanged.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                request.put("name", nameField.getText().toString().trim());
                request.put("fathername", fatherNameField.getText().toString().trim());
                request.put("dob", getDateValue("dob"));
            } else {
                request.put("name", detailsJson.optString("name"));
                request.put("fathername", detailsJson.optString("fathername"));
                request.put("dob", detailsJson.optString("dob"));
            }
            request.put("vehicleregno", addressLine2EditText.getText().toString().trim());
            request.put("chasisno", addressInput.getText().toString().trim());
            request.put("subservice", subService);
            // Coordinates are sent as strings; with no location update they stay at the initial
            // 0.0.
            request.put("latitude", String.format("%s", latitude));
            request.put("longitude", String.format("%s", longitude));

            if (action.equals("45")) {
                request.put("address1", address1Field.getText().toString().trim());
                request.put("address2", address2Field.getText().toString().trim());
                request.put("address3", address3Field.getText().toString().trim());
                request.put("country", "india");
                // The spinner's first entry is taken as a placeholder, so position minus one
                // indexes districtList; position 0 gives index -1 and JSONArray.get throws, which
                // the catch below logs and no payment screen opens.
                request.put("district", Utils.getString((JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1), "code"));
                // Same offset rule as the district: mandal spinner position 2 reads mandalList
                // index 1.
                request.put("mandal", Utils.getString((JSONObject) mandalList.get(mandalSpinner.getSelectedItemPosition() - 1), "code"));
                request.put("city", cityField.getText().toString().trim());
                request.put("pincode", pinCodeField.getText().toString().trim());
                request.put("state", "TG");
                request.put("coawitheffectfrom", getDateValue("addressChangedDate"));

            } else if (action.equals("46")) {
                request.put("state", "TG");
                request.put("nocauthority", ageEditText.getText().toString().trim());
                request.put("nocperiodofstayyears", nocPeriodYearsField.getText().toString().trim());
                request.put("nocperiodofstaymonths", nocPeriodMonthsInput.getText().toString().trim());
            }

            // The entity, office and reference fields are written after the action-specific block,
            // so they are always present whatever the action.
            request.put("entitycd", entityCode);
            request.put("officecd", detailsJson.optString("officecode"));
            request.put("referenceno", detailsJson.optString("referenceno"));

            // EPIC data is only sent when the flag is "Y"; the constituency id is the tag of the
            // constituency field when its container is visible, else an empty string.
            if (epicEnabled.equalsIgnoreCase("Y")) {
                request.put("epicno", epicEditText.getText().toString().trim());
                request.put("constituencyid", constituencyContainer.getVisibility() == View.VISIBLE ? assemblyConstNameInput.getTag() : "");
            }

            // When the record reports no insurance ("insuranceavail" is N), the company id comes
            // from the user's spinner choice, again offset by one for the placeholder entry;
            // otherwise the code already on the record is sent.
            request.put("insurancecompanycd", (detailsJson.optString("insuranceavail").equalsIgnoreCase("N")) ? Utils.getString((JSONObject) insuranceCompanies.get(insuranceCompanySpinner.getSelectedItemPosition() - 1), "id") : detailsJson.optString("insurancecompanycd"));
            request.put("insurancecompanyname", insuranceCompanyField.getText().toString().trim());
            request.put("insurancecompanydocno", extraEdit.getText().toString().trim());

            request.put("pucdocno", pucDocNoEditText.getText().toString().trim());
            request.put("pucvfdt", getDateValue("pucValidityFrom"));
            request.put("pucvtdt", getDateValue("pucValidityTo"));
            request.put("insurancevfdt", getDateValue("insuranceValidityFrom"));
            request.put("insurancevtdt", getDateValue("insuranceValidityTo"));


            request.put("migfirstname", applicantFirstNameField.getText().toString().trim());
            request.put("miglastname", applicantMiddleNameField.getText().toString().trim());
            request.put("migdisplayname", applicantLastNameField.getText().toString().trim());
            // Migration district and mandal are only read when companyPresent is not "N";
            // otherwise empty strings are sent and the mig spinners are never touched, so their
            // selection cannot throw here.
            request.put("migdistcd", companyPresent.equalsIgnoreCase("N") ? "" : Utils.getString((JSONObject) districtList.get(migDistrictSpinner.getSelectedItemPosition() - 1), "code"));
            request.put("migmndlcd", companyPresent.equalsIgnoreCase("N") ? "" : Utils.getString((JSONObject) mandalList.get(migMandalSpinner.getSelectedItemPosition() - 1), "code"));
            request.put("migdob", "");

            // With the upload section shown, every non-null registered upload is sent under its
            // own key; with it hidden, the three attachment keys are still sent as empty strings
            // so the body always carries them.
            if (uploadSection.getVisibility() == View.VISIBLE) {
                for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                    String key = entry.getKey();
                    final UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                    if (uploadFile != null) {
                        request.put(key, uploadFile.getFileId());
                    }
                }
            } else {
                request.put("insurancecertificateattach", "");
                request.put("addressproofattach", "");
                request.put("pollutioncertificateattach", "");
            }

            // Actions other than 45 and 46 carry the total amount and drop the "totalfee" extra
            // field; 45 and 46 send every extra field, including "totalfee", and no "totalamount"
            // key.
            if (!action.equals("45") && !action.equals("46")) {
                request.put("totalamount", amount.toString());
                for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                    String key = entry.getKey();
                    if (!key.equals("totalfee")) {
                        request.put(key, entry.getValue());
                    }
                }
            } else {
                for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                    request.put(entry.getKey(), entry.getValue());
                }
            }

            if (action.equals("45")) {
                request.put("inputphoto", capturedImageId);
                request.put("dgMatchStatus", dgMatchStatus);

                request.put("ApplicantMobileNo", applicantMobileField.getText().toString());
                // Calling isEmpty here throws if comparedPhoto was never assigned, since its field
                // has no initial value; the catch below then swallows the request.
                if (comparedPhoto.isEmpty()) {
                    request.put("comparedphoto", "");
                } else {
                    request.put("comparedphoto", comparedPhoto);
                }
                request.put("userName", "");
                request.put("address", "");

            }
            request.put("applicationNumber", applicationNumber);
            request.put("rta_name", detailsJson.optString("name"));
            request.put("rta_fathername", detailsJson.optString("fathername"));
            request.put("rta_dob", detailsJson.optString("dob"));
            request.put("usersignature", userSignature);

            // Actions 45 and 46 use the second session id, the same one the fetch and OTP requests
            // send; every other action uses the first.
            request.put("sessionid", (action.equals("45") || action.equals("46") ? sessionId2 : sessionId));

            TraceUtils.logE(logTag, "Complete Json for FEST RTA: \n" + request);
            String amount = this.amount.toString();
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amount);
            paymentValues.setBodyJson(request.toString());
            paymentValues.setServiceType("RTAFEST");
            paymentValues.setServiceNameValue(serviceName);
            paymentValues.setActionId(action);
            paymentValues.setDescValue(subService);
            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Posts the licence details for the given action, always under request code 704, so the
     * response handler must tell actions apart some other way. A JSON error is only logged and the
     * partly built body is still sent.
     */
    private void fetchVehicleDetails(final String action, final String licNo) {
        String apiName = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(appFolio);
        reqHeaders.setAttribute("Service", "RTAFEST");
        reqHeaders.setAttribute("Action", action);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(reqHeaders);
        task.setContentType("application/json");
        JSONObject blob = new JSONObject();

        try {

            blob.put("tid", System.currentTimeMillis() + "");
            blob.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            blob.put("Channel", "ANDROID");
            blob.put("sessionid", sessionId2);
            blob.put("licenseNumber", licenseNumberInput.getText().toString().trim());


            String image = "";

            // For action 94 the class names are joined with commas; each is written after a
            // leading comma, which substring(1) then removes, e.g. ["LMV","MCWG"] gives
            // ",LMV,MCWG" and then "LMV,MCWG". An empty array leaves the class as an empty string.
            if (action.equalsIgnoreCase("94")) {
                StringBuilder concatenatedString = new StringBuilder();
                JSONArray namesArray = getClassOfVehicleArray(action);
                if (namesArray.length() > 0) {

                    for (int i = 0; i < namesArray.length(); i++) {
                        concatenatedString.append(",").append(namesArray.getString(i));
                    }
                }

                if (!TextUtils.isEmpty(concatenatedString)) {
                    image = concatenatedString.substring(1);

                }
                blob.put("classOfVehicle", image);
            } else if (action.equalsIgnoreCase("92")) {
                StringBuilder concatenatedString = new StringBuilder();

                if (additionalCategoryRadio.getCheckedRadioButtonId() == R.id.rbYes) {
                    JSONArray namesArray = getExistingClassArray(true);
                    if (namesArray.length() > 0) {

                        for (int i = 0; i < namesArray.length(); i++) {
                            concatenatedString.append(",").append(namesArray.getString(i));
                            // The value read here is not used
                            if (!isExistingVehicleClass(namesArray.getString(i))) {
                                namesArray.getString(i);
                            }
                        }

                        image = concatenatedString.substring(1);
                        blob.put("classOfVehicle", image);
                    }
                } else {
                    image = detailsJson.optString("existingvechileclass");
                    blob.put("classOfVehicle", image);
                }

            } else {
                // Every other action sends the single stored vehicle id as the class.
                image = vehicleId;

                blob.put("classOfVehicle", image);

            }
            String aadharNumber = aadhaarEditText.getText().toString();
            // The first Aadhaar field wins when it has text; only when it is empty is the second
            // field used, upper-cased and trimmed.
            blob.put("aadharNo", aadharNumber.isEmpty() ? aadhaarInput.getText().toString().toUpperCase(Locale.ROOT).trim() : aadharNumber);
            blob.put("usersignature", userSignature);


            boolean form1aAdded = false;

            blob.put("form1", form1Data);
            // Every non-null registered upload is added by key. If no non-null "form1a" upload
            // exists, the key is still sent as an empty string so it is always present.
            for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String key = entry.getKey();
                final UploadFile uploadFile = entry.getValue();
                if ("form1a".equals(key) && uploadFile != null) {
                    form1aAdded = true;
                }
                if (uploadFile != null) {
                    blob.put(key, uploadFile.getFileId());
                }


            }
            if (!form1aAdded) {
                blob.put("form1a", "");
            }

            // The migration fields are always sent empty in this request.
            blob.put("ApplicantMobileNo", applicantMobileField.getText().toString());
            blob.put("migName", "");
            blob.put("migDisplayName", "");
            blob.put("migDistrict", "");
            blob.put("migMandal", "");
            blob.put("migSurname", "");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String inputJson = blob.toString();
        task.setConsiderMessage(true);
        task.userRequest(appFolio.getString(R.string.fetching_detilas), 704, apiName, inputJson);
    }

    /**
     * Checks the form top to bottom and stops at the first failure, showing one error at a time.
     * The application number is always required; the proof field only while its layout is visible.
     */
    private boolean validateFields() {
        if (TextUtils.isEmpty(applicationNumberInput.getText().toString().trim())) {
            showValidationError(errorContainer, errorIconTwo, true, applicationNumberInput, appFolio.getString(R.string.p_s, applicationNumberInput.getHint()), true);
            return false;
        }


        if (proofTextLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(cityEditText.getText().toString().trim())) {
                showValidationError(errorContainer, errorIconTwo, true, cityEditText, appFolio.getString(R.string.p_s, cityEditText.getHint()), true);
                return false;
            }
        }

        if (TextUtils.isEmpty(ageEditText.getText().toString().trim())) {
            // The input style of the message depends on whether the field has compound drawables;
            // the last flag passed differs between the two cases.
            if (ageEditText.getCompoundDrawables().length > 0) {

                showValidationError(errorContainer, errorIconTwo, true, ageEditText, appFolio.getString(R.string.p_s, ageEditText.getHint()), true);
            } else {
                showValidationError(errorContainer, errorIconTwo, true, ageEditText, appFolio.getString(R.string.p_e, ageEditText.getHint()), false);
            }
            return false;
        }


        if (TextUtils.isEmpty(nocPeriodYearsField.getText().toString().trim())) {
            showValidationError(errorContainer, errorIconTwo, true, nocPeriodYearsField, appFolio.getString(R.string.p_e, nocPeriodYearsField.getHint()), false);

            return false;
        } else {
            // parseInt throws NumberFormatException on non-numeric text, and nothing here catches
            // it. Values outside 1 to 100 clear the field and show a toast.
            int years = Integer.parseInt(nocPeriodYearsField.getText().toString().trim());
            if (years < 1 || years > 100) {
                nocPeriodYearsField.setText("");
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_no_of_years_should_be_in_between_1_100));

                return false;
            }
        }


        if (TextUtils.isEmpty(nocPeriodMonthsInput.getText().toString().trim())) {
            showValidationError(errorContainer, errorIconTwo, true, nocPeriodMonthsInput, appFolio.getString(R.string.p_e, nocPeriodMonthsInput.getHint()), false);
            return false;
        } else {
            // Months must be 1 to 11, so a whole number of years cannot be entered as 0 months;
            // out-of-range values clear the field.
            int months = Integer.parseInt(nocPeriodMonthsInput.getText().toString().trim());
            if (months < 1 || months > 11) {
                nocPeriodMonthsInput.setText("");
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_no_of_months_should_be_in_between_1_11));
                return false;
            }
        }

        return true;
    }

    /**
     * Sends the entered OTP with the transaction number kept from an earlier response in
     * paymentData and always gives consent "Y". The response comes back under the caller's
     * actionCode.
     */
    private void verifyAadhaarOtp(String action, int actionCode, String otpParam) {
        String txn = paymentData.optString("txn");
        String apiName = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        final Item reqHeaders = APIConstants.getReqHeaders(appFolio);
        reqHeaders.setAttribute("Service", "RTAFEST");
        reqHeaders.setAttribute("Action", action);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(reqHeaders);
        task.setContentType("application/json");
        JSONObject rootJSON = new JSONObject();

        try {
            rootJSON.put("tid", System.currentTimeMillis() + "");
            rootJSON.put("mobileno", apiDao.getString("userMobileNumber", ""));
            rootJSON.put("channel", "ANDROID");
            rootJSON.put("aadharnumber", aadhaarInput.getText().toString().toUpperCase(Locale.ROOT).trim());
            rootJSON.put("otp", otpParam);
            rootJSON.put("txnnumber", txn);
            rootJSON.put("consent", "Y");
            rootJSON.put("sessionid", sessionId2);

        } catch (JSONException e) {
            TraceUtils.logException(e);

        }
        String inputJson = rootJSON.toString();

        task.setConsiderMessage(true);
        task.userRequest(appFolio.getString(R.string.fetching_detilas), actionCode, apiName, inputJson);
    }


}
