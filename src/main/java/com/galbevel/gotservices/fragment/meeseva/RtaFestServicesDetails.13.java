package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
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
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for the RTA fest service. It checks the Aadhaar, consent and voter inputs, then
 * posts JSON requests to the "domain" endpoint with the RTAFEST service header. The Action header
 * carries the operation, and the numeric request code tells the responses apart.
 */
public class RtaFestServicesDetails extends Parent
        implements SpinnerCallback,
        DatePickerDialog.OnDateSetListener,
        UpdateCallBack,
        UpdateSignatureCallback,
        IOkCancelCallback,
        ILocationCallback,
        IVerifyContinueCallback {

    private CheckBox checkBox;
    private LinearLayout aadhaarSection, uploadLayout, mandalLayout, additionalCategoryLayout;
    private LinearLayout detailsSection;
    private ImageView applicantImage;
    private ImageView consentIcon;
    private EditText mobileInput, aadhaarEditText, addressField, nameField, fatherNameField, codeEdit, districtField, addressEdit2, rtaCenterField, licenseNumberInput, epicEditText;
    private EditText addressInput2, changeDateField;
    private Spinner officeSpinner;
    private String dgMatchStatus, dobValue;
    private String capturedImageId;
    private JSONObject detailsJson, aadhaarData;
    private CustomAutoCompleteTextView assemblyConstNameInput;
    private String gender = "";
    private String sessionId = "";
    private APIDao apiDao;
    private int serviceCode;
    private View contentView;
    private ScrollView detailsScroll;
    private TAppFolio appFolio;
    private TextInputLayout addressInputLayout, dobInputLayout2;
    private JSONArray officeList;


    /**
     * Builds and sends the RTAFEST request with request code 1002. The dgMatchStatus field is
     * added only for service code 208.
     */
    private void postRtaRequest(String operation) {
        // This local gender shadows the gender field. Here it holds the value read from the
        // Aadhaar data, not the user's selection.
        String aadhaarNo = "", name = "", fatherName = "", gender = "", dob = "", photo = "";
        // Every Aadhaar value is read from the "decodedData" object. If that object is missing,
        // the exception is only printed, and the remaining fields stay "" while the request is
        // still sent.
        try {
            aadhaarNo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhaarnumber");
            name = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharname");
            fatherName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharcareofname");
            gender = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhargender");
            dob = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String endpoint = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appFolio, this);
        postTask.setSignatureEnable(true);
        Item requestHeader = APIConstants.getReqHeaders(appFolio);
        requestHeader.setAttribute("Service", "RTAFEST");
        requestHeader.setAttribute("Action", operation);
        requestHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(requestHeader);
        postTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds sent as a string, so two
            // requests in the same millisecond share a tid.
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("name", nameField.getText().toString().trim());
            requestBody.put("fathername", fatherNameField.getText().toString().trim());
            requestBody.put("dob", convertDob("dob"));
            requestBody.put("district", districtField.getText().toString().trim());
            requestBody.put("rtacenter", rtaCenterField.getText().toString().trim());
            requestBody.put("licensenumber", licenseNumberInput.getText().toString().trim());
            // Only service 208 sends the face-match status on this path. The other two builders
            // always send it.
            if ((this.serviceCode == 208)) {
                requestBody.put("dgMatchStatus", dgMatchStatus);
            }
            requestBody.put("inputphoto", capturedImageId);
            requestBody.put("aadhaarNo", aadhaarNo);
            requestBody.put("aadhaarName", name);
            requestBody.put("aadhaarFatherName", fatherName);
            requestBody.put("aadhargender", gender);
            requestBody.put("aadhaarDob", dob);
            requestBody.put("aadhaarPhoto", photo);
            requestBody.put("sessionid", sessionId);
            // Operations "2" and "27" are sent without an office code.
            if (!operation.equals("2") && !operation.equals("27"))
                requestBody.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestString = requestBody.toString();
        // The request is sent with a progress message, and the response arrives through this
        // fragment's callbacks under request code 1002.
        postTask.setConsiderMessage(true);
        postTask.userRequest(appFolio.getString(R.string.verifing), 1002, endpoint, requestString);
    }

    /**
     * Checks run in order and stop at the first failure, which gets the error or focus. The order
     * is: at least 12 characters and a positive number, then the Verhoeff checksum, then a
     * non-empty addressField, then a selected gender.
     */
    private boolean validateAadhaarInput() {

        // The length test runs first, so shorter input never reaches parseLong. Only a minimum
        // length is enforced here.
        if(aadhaarEditText.getText().toString().trim().length() < 12 || (Long.parseLong(aadhaarEditText.getText().toString().trim())) <=0L){
            aadhaarEditText.setError(" " + appFolio.getString(R.string.entervaliduidno));
            aadhaarEditText.requestFocus();
            return false;
        }
       else if (!Verhoeff.validateVerhoeff(aadhaarEditText.getText().toString().trim())) {
            aadhaarEditText.setError(" " + appFolio.getString(R.string.entervaliduidno));
            aadhaarEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(addressField.getText().toString().trim())) {
            showValidationError(addressInputLayout, applicantImage, true, addressField, appFolio.getString(R.string.p_e_applicant_name), false);
            return false;
        } else if(gender.isEmpty()){
            Toast.makeText(requireContext(),"Please select gender",Toast.LENGTH_SHORT).show();
            return false;
        }else
            return true;
    }

    /**
     * Consent must be checked before the voter ID and assembly constituency are looked at. Each
     * failure marks the aadhaarSection with the consent icon.
     */
    private boolean validateConsentAndVoter() {
        if (!checkBox.isChecked()) {
            // A null field with the toast flag set means the consent message is shown as a toast
            // rather than on a field.
            showValidationError(aadhaarSection, consentIcon, true, null, appFolio.getString(R.string.consent_missed), true);
            return false;
        } else if (TextUtils.isEmpty(epicEditText.getText().toString().trim())) {
            showValidationError(aadhaarSection, consentIcon, true, epicEditText, appFolio.getString(R.string.voter_id_n) + " " + appFolio.getString(R.string.required_str), false);
            return false;
        } else if (TextUtils.isEmpty(assemblyConstNameInput.getText().toString().trim())) {
            showValidationError(aadhaarSection, consentIcon, true, assemblyConstNameInput, appFolio.getString(R.string.assem_const_name_name) + " " + appFolio.getString(R.string.required_str), false);
            return false;
        } else
            return true;
    }


    /**
     * The request body is the same as in postRtaRequest, including request code 1002, except that
     * dgMatchStatus is always included whatever the service code.
     */
    private void postDgMatchRequest(String operation) {
        String aadhaarNo = "", name = "", fatherName = "", gender = "", dob = "", photo = "";
        try {
            aadhaarNo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhaarnumber");
            name = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharname");
            fatherName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharcareofname");
            gender = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhargender");
            dob = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String endpoint = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask postTask = new HTTPPostTask(appFolio, this);
        postTask.setSignatureEnable(true);
        Item requestHeader = APIConstants.getReqHeaders(appFolio);
        requestHeader.setAttribute("Service", "RTAFEST");
        requestHeader.setAttribute("Action", operation);
        requestHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(requestHeader);
        postTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("name", nameField.getText().toString().trim());
            requestBody.put("fathername", fatherNameField.getText().toString().trim());
            requestBody.put("dob", convertDob("dob"));
            requestBody.put("district", districtField.getText().toString().trim());
            requestBody.put("rtacenter", rtaCenterField.getText().toString().trim());
            requestBody.put("licensenumber", licenseNumberInput.getText().toString().trim());
            requestBody.put("dgMatchStatus", dgMatchStatus);
            requestBody.put("inputphoto", capturedImageId);
            requestBody.put("aadhaarNo", aadhaarNo);
            requestBody.put("aadhaarName", name);
            requestBody.put("aadhaarFatherName", fatherName);
            requestBody.put("aadhargender", gender);
            requestBody.put("aadhaarDob", dob);
            requestBody.put("aadhaarPhoto", photo);
            requestBody.put("sessionid", sessionId);
            // The same office-code rule and the same one-position shift apply as in
            // postRtaRequest.
            if (!operation.equals("2") && !operation.equals("27"))
                requestBody.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestString = requestBody.toString();
        postTask.setConsiderMessage(true);
        postTask.userRequest(appFolio.getString(R.string.verifing), 1002, endpoint, requestString);
    }

    // Shows the message (as a toast or on the field), or scrolls to the given layout.
    private void showErrorOrScroll(Boolean showMessage, Boolean asToast, String message, EditText targetInput, LinearLayout layout) {
        if (showMessage) {
            if (asToast) {
                appFolio.showToast(appFolio, message);
            } else {
                showFieldError(targetInput, message);
            }
        } else {
            // Scrolls by the scroll view's bottom minus the layout's top. For example, a bottom of
            // 1800 and a top of 600 scroll down by 1200 pixels.
            detailsScroll.smoothScrollBy(0, detailsScroll.getBottom() - layout.getTop());
            layout.requestFocus();
        }
    }

    /**
     * The body is the same as in postDgMatchRequest, but it is posted with request code 702, so
     * its response is handled separately from the 1002 requests.
     */
    private void postRtaRequestAlt(String operation) {
        String aadhaarNo = "", name = "", fatherName = "", gender = "", dob = "", photo = "";
        try {
            aadhaarNo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhaarnumber");
            name = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharname");
            fatherName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharcareofname");
            gender = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhargender");
            dob = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String endpoint = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask postTask = new HTTPPostTask(appFolio, this);
        postTask.setSignatureEnable(true);
        Item requestHeader = APIConstants.getReqHeaders(appFolio);
        requestHeader.setAttribute("Service", "RTAFEST");
        requestHeader.setAttribute("Action", operation);
        requestHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(requestHeader);
        postTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("name", nameField.getText().toString().trim());
            requestBody.put("fathername", fatherNameField.getText().toString().trim());
            requestBody.put("dob", convertDob("dob"));
            requestBody.put("district", districtField.getText().toString().trim());
            requestBody.put("rtacenter", rtaCenterField.getText().toString().trim());
            requestBody.put("licensenumber", licenseNumberInput.getText().toString().trim());
            requestBody.put("dgMatchStatus", dgMatchStatus);
            requestBody.put("inputphoto", capturedImageId);
            requestBody.put("aadhaarNo", aadhaarNo);
            requestBody.put("aadhaarName", name);
            requestBody.put("aadhaarFatherName", fatherName);
            requestBody.put("aadhargender", gender);
            requestBody.put("aadhaarDob", dob);
            requestBody.put("aadhaarPhoto", photo);
            requestBody.put("sessionid", sessionId);
            // The same office-code rule and the same one-position shift apply as in
            // postRtaRequest.
            if (!operation.equals("2") && !operation.equals("27"))
                requestBody.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestString = requestBody.toString();
        postTask.setConsiderMessage(true);
        postTask.userRequest(appFolio.getString(R.string.verifing), 702, endpoint, requestString);
    }

    /**
     * Decodes with Android's Base64.DEFAULT, which accepts line breaks in the input. Malformed
     * input throws IllegalArgumentException to the caller.
     */
    public static byte[] decodeBase64Image(String base64Str) {
        return Base64.decode(base64Str, Base64.DEFAULT);
    }
}
