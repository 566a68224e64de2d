package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateSignatureCallback, ILocationCallback {


    private final String className = RtaFestTransferOfOwnership.class.getName();
    private APIDao apiDao;

    private TAppFolio appFolio;

    private RadioGroup buyerSellerRadioGroup;
    private Spinner ownerTypeSpinner;
    private TextView buyerDobText;
    private ImageView capturedImageView2;
    private Button livenessButton;

    private EditText vehicleRegNo;
    private EditText chassisNoField;
    private EditText buyerSurnameField;
    private EditText applicantSurname;
    private EditText applicantName;
    private EditText applicantNameField;
    private EditText applicantFatherNameField;
    private EditText optionalEditText;
    private EditText phoneNumber;
    private EditText aadhaarNumberEditText;
    private Button buyerAddressContinueButton;
    private RelativeLayout buttonLayout;
    private String dateFormatted;
    private String extraCode;

    //Arrays
    private JSONArray ownerTypeList;
    private Button continueButton2;
    private EditText buyerIdNumberField;

    private Button vehicleContinueButton;
    private Spinner buyerIdProofSpinner;
    private TextInputLayout buyerMobileLayout;

    private String insuranceToEnd;

    private String sessionId;
    private String aadharSessionId;

    private DisplayImageOptions imageOptions;


    private String entityCode;

    private JSONObject buyerDetailsJson;


    /**
     * Buyer-side verification. It posts Action 66 under request code 1002, the same code
     * submitSellerVerification uses, so the response handler cannot tell the two apart by code
     * alone.
     */
    private void submitBuyerVerification() {
        String aadhaarNumber = "";
        String aadharName = "";
        String aadhaarCareOfName = "";
        String aadhaarGender = "";
        String aadhaarDob = "";
        String photo = "";
        // Any failure here, such as buyerDetailsJson being null or having no "decodedData" object,
        // is caught and logged. Fields read before the failure keep their values and the rest stay
        // "", so the request is still sent with partial or empty data.
        try {
            aadhaarNumber = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhaarnumber");
            aadharName = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharname");
            aadhaarCareOfName = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharcareofname");
            aadhaarGender = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhargender");
            aadhaarDob = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String serviceURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask hTask = new HTTPPostTask(appFolio, this);
        hTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "66");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTask.setHeaders(headers);
        hTask.setContentType("application/json");
        JSONObject reqBodyJson = new JSONObject();
        try {
            // The tid is the current time in milliseconds as a string, so two requests built in
            // the same millisecond get the same tid.
            reqBodyJson.put("tid", System.currentTimeMillis() + "");
            reqBodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBodyJson.put("channel", "ANDROID");
            reqBodyJson.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            reqBodyJson.put("sellerreferenceno", optionalEditText.getText().toString().trim());
            // Position 0 of the spinner is not an entry of ownerTypeList, so the list index is
            // position - 1. With position 0 still selected, get(-1) throws JSONException. The
            // catch below then logs it, and every field after this point is left out of the body.
            reqBodyJson.put("ownertypecode", Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "code"));
            reqBodyJson.put("ownertypedescription", Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "name"));
            reqBodyJson.put("displayname", aadhaarNumberEditText.getText().toString().trim());
            reqBodyJson.put("dob", buildDate("dob"));
            // "INV" and "DIPL" (any case) send the name fields and leave the representative and
            // company fields empty. Every other entity code sends the representative and company
            // fields instead. A null entityCode throws NullPointerException, which this catch does
            // not handle.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                reqBodyJson.put("name", applicantName.getText().toString().trim());
                reqBodyJson.put("surname", buyerSurnameField.getText().toString().trim());
                reqBodyJson.put("fathername", applicantSurname.getText().toString().trim());
                reqBodyJson.put("representativename", "");
                reqBodyJson.put("companyname", "");
            } else {
                // Here both name and companyname take the applicantName text.
                reqBodyJson.put("name", applicantName.getText().toString().trim());
                reqBodyJson.put("surname", "");
                reqBodyJson.put("fathername", "");
                reqBodyJson.put("representativename", applicantSurname.getText().toString().trim());
                reqBodyJson.put("companyname", applicantName.getText().toString().trim());
            }
            // buildIdProofList is rebuilt for each of these three lines. Only the field whose code
            // matches the selected proof ("DL", "LL" or "RC") gets the entered number, and the
            // other two are sent as "". A null list from buildIdProofList throws
            // NullPointerException, which is not caught here.
            reqBodyJson.put("drivinglicense", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("DL") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("learninglicense", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("LL") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("authenticationregnno", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("RC") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("inputphoto", dateFormatted);
            /**Decoded data**/
            reqBodyJson.put("aadhaarNo", aadhaarNumber);
            reqBodyJson.put("aadhaarName", aadharName);
            reqBodyJson.put("aadhaarFatherName", aadhaarCareOfName);
            reqBodyJson.put("aadhargender", aadhaarGender);
            reqBodyJson.put("aadhaarDob", aadhaarDob);
            reqBodyJson.put("aadhaarPhoto", photo);
            // aadharSessionId is sent as stored. If it is null, JSONObject.put removes the key
            // instead of sending a value.
            reqBodyJson.put("sessionid", aadharSessionId);

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // The body is sent even if building it failed partway, in which case it holds only the
        // fields put before the exception.
        String entity = reqBodyJson.toString();
        hTask.setConsiderMessage(true);
        hTask.userRequest(appFolio.getString(R.string.verifing), 1002, serviceURL, entity);
    }

    /**
     * Pairs each name in array_select_id_proofs with the code at the same index in
     * array_select_id_proofs_codes. The codes array must be at least as long as the names array,
     * or this throws ArrayIndexOutOfBoundsException. Returns null only if a put fails.
     */
    private JSONArray buildIdProofList() {
        try {
            JSONArray array = new JSONArray();
            String[] names = appFolio.getResources().getStringArray(R.array.array_select_id_proofs);
            String[] codes = appFolio.getResources().getStringArray(R.array.array_select_id_proofs_codes);
            for (int i = 0; i < names.length; i++) {
                JSONObject object = new JSONObject();
                object.put("name", names[i]);
                object.put("id", codes[i]);
                array.put(object);
            }
            return array;
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return null;
    }


    private void onSubmitClicked() {
        // Anything other than the seller button, including no selection at all, goes to buyer
        // verification.
        if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
            submitSellerVerification();
        } else {
            submitBuyerVerification();
        }
    }

    /**
     * Posts Action 69 with only the common identity fields, under request code 1008.
     */
    @SuppressLint("DefaultLocale")
    private void fetchDetails() {
        String serviceURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask hTask = new HTTPPostTask(appFolio, this);
        hTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "69");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTask.setHeaders(headers);
        hTask.setContentType("application/json");
        JSONObject reqBodyJson = new JSONObject();
        try {
            reqBodyJson.put("tid", System.currentTimeMillis() + "");
            reqBodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBodyJson.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String entity = reqBodyJson.toString();
        hTask.setConsiderMessage(true);
        hTask.userRequest(appFolio.getString(R.string.fetching_detilas), 1008, serviceURL, entity);
    }

    /**
     * Seller-side verification. It posts Action 63 under request code 1002, the same code as buyer
     * verification.
     */
    private void submitSellerVerification() {
        String aadhaarNumber = "";
        String aadharName = "";
        String aadhaarCareOfName = "";
        String aadhaarGender = "";
        String aadhaarDob = "";
        String photo = "";
        // Same handling as in submitBuyerVerification. If buyerDetailsJson or its "decodedData" is
        // missing, the Aadhaar fields are sent as "" or partly filled.
        try {
            aadhaarNumber = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhaarnumber");
            aadharName = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharname");
            aadhaarCareOfName = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharcareofname");
            aadhaarGender = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhargender");
            aadhaarDob = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String serviceURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask hTask = new HTTPPostTask(appFolio, this);
        hTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "63");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTask.setHeaders(headers);
        hTask.setContentType("application/json");
        JSONObject reqBodyJson = new JSONObject();
        try {
            reqBodyJson.put("tid", "" + System.currentTimeMillis());
            reqBodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBodyJson.put("channel", "ANDROID");
            reqBodyJson.put("name", applicantNameField.getText().toString().trim());
            reqBodyJson.put("fathername", applicantFatherNameField.getText().toString().trim());
            reqBodyJson.put("dob", buildDate("dob"));
            reqBodyJson.put("inputphoto", dateFormatted);
            reqBodyJson.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            reqBodyJson.put("chasisno", chassisNoField.getText().toString().trim());
            reqBodyJson.put("saleofdate", buildDate("dateOfSale"));
            // representativename takes the same field as fathername.
            reqBodyJson.put("representativename", applicantFatherNameField.getText().toString().trim());
            reqBodyJson.put("phoneno", phoneNumber.getText().toString().trim());
            /**Decoded data**/
            reqBodyJson.put("aadhaarNo", aadhaarNumber);
            reqBodyJson.put("aadhaarName", aadharName);
            reqBodyJson.put("aadhaarFatherName", aadhaarCareOfName);
            reqBodyJson.put("aadhargender", aadhaarGender);
            reqBodyJson.put("aadhaarDob", aadhaarDob);
            reqBodyJson.put("aadhaarPhoto", photo);
            reqBodyJson.put("sessionid", aadharSessionId);

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String entity = reqBodyJson.toString();
        hTask.setConsiderMessage(true);
        hTask.userRequest(appFolio.getString(R.string.verifing), 1002, serviceURL, entity);
    }


    /**
     * Maps a fee code from the server to its display label, ignoring case. Unknown codes give "",
     * and a null code throws NullPointerException.
     */
    private String getFeeLabel(String code) {
        if (code.equalsIgnoreCase("applicationfee")) {
            return appFolio.getString(R.string.rta_application_fee);
        } else if (code.equalsIgnoreCase("cardfee")) {
            return appFolio.getString(R.string.rta_card_fee);
        } else if (code.equalsIgnoreCase("latefee")) {
            return appFolio.getString(R.string.rta_late_fee);
        } else if (code.equalsIgnoreCase("servicefee")) {
            return appFolio.getString(R.string.rta_service_fee);
        } else if (code.equalsIgnoreCase("postalfee")) {
            return appFolio.getString(R.string.rta_postage_fee);
        } else if (code.equalsIgnoreCase("testfee")) {
            return appFolio.getString(R.string.test_fee);
        } else if (code.equalsIgnoreCase("authfee")) {
            return appFolio.getString(R.string.auth_fee);
        } else if (code.equalsIgnoreCase("tax")) {
            return appFolio.getString(R.string.tax);
        } else if (code.equalsIgnoreCase("gstcharges")) {
            return appFolio.getString(R.string.gst_charges);
        } else if (code.equalsIgnoreCase("rtatotalfee")) {
            return appFolio.getString(R.string.rta_total_fee);
        } else if (code.equalsIgnoreCase("usercharges")) {
            return appFolio.getString(R.string.user_charges);
        } else if (code.equalsIgnoreCase("totalfee")) {
            return appFolio.getString(R.string.dl_total_amount);
        }
        return "";
    }

    /**
     * Posts Action 65 under request code 1003, using sessionId rather than aadharSessionId.
     */
    @SuppressLint("DefaultLocale")
    private void fetchFeeDetails() {
        String serviceURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask hTask = new HTTPPostTask(appFolio, this);
        hTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "65");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTask.setHeaders(headers);
        hTask.setContentType("application/json");
        JSONObject reqBodyJson = new JSONObject();
        try {
            reqBodyJson.put("tid", "" + System.currentTimeMillis());
            reqBodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBodyJson.put("channel", "ANDROID");
            reqBodyJson.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            reqBodyJson.put("sessionid", sessionId);
            reqBodyJson.put("sellerreferenceno", optionalEditText.getText().toString().trim());
            // As in buyer verification, spinner position 0 is not in the list. Selecting it makes
            // get(-1) throw, and the remaining fields are left out of the body.
            reqBodyJson.put("ownertypecode", Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "code"));
            reqBodyJson.put("ownertypedescription", Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "name"));
            reqBodyJson.put("displayname", aadhaarNumberEditText.getText().toString().trim());
            reqBodyJson.put("dob", buildDate("dob"));
            // Unlike buyer verification, the non-"INV"/"DIPL" branch here sends name as "" and
            // keeps only representativename and companyname.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                reqBodyJson.put("name", applicantName.getText().toString().trim());
                reqBodyJson.put("surname", buyerSurnameField.getText().toString().trim());
                reqBodyJson.put("fathername", applicantSurname.getText().toString().trim());
                reqBodyJson.put("representativename", "");
                reqBodyJson.put("companyname", "");
            } else {
                reqBodyJson.put("name", "");
                reqBodyJson.put("surname", "");
                reqBodyJson.put("fathername", "");
                reqBodyJson.put("representativename", applicantSurname.getText().toString().trim());
                reqBodyJson.put("companyname", applicantName.getText().toString().trim());
            }
            // modulecode carries the selected proof code itself, while the three fields below
            // carry the entered number only under the matching code.
            reqBodyJson.put("modulecode", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id"));
            reqBodyJson.put("drivinglicense", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("DL") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("learninglicense", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("LL") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("authenticationregnno", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("RC") ? buyerIdNumberField.getText().toString().trim() : "");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String entity = reqBodyJson.toString();
        hTask.setConsiderMessage(true);
        hTask.userRequest(appFolio.getString(R.string.fetching_detilas), 1003, serviceURL, entity);
    }


}
