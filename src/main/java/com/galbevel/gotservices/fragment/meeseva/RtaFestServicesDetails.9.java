package com.galbevel.gotservices.fragment.meeseva;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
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
import com.galbevel.gotservices.dto.PaymentValues;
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

/**
 * Android fragment that collects vehicle, permit, insurance and licence details, then either posts
 * a licence request or hands a fee payment to the payment-mode screen, both under the "RTAFEST"
 * service.
 */
public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    private static String subService = "";
    private final String logTag = RtaFestServicesDetails.class.getName();
    private final LinkedHashMap<String, String> extraFields = new LinkedHashMap<>();
    private final JSONArray insuranceCompanies = new JSONArray();
    private final JSONArray permitTypes = new JSONArray();
    private final JSONArray routes = new JSONArray();
    private final JSONArray goods = new JSONArray();
    private final JSONArray permitAreaList = new JSONArray();
    private final JSONArray district1List = new JSONArray();
    private final JSONArray district2List = new JSONArray();
    private Spinner duplicatePermitSpinner, permitTypeSpinner, routeSpinner, goodsSpinner, insuranceCompanySpinner, permitAreaSpinner, dist1Spinner, dist2Spinner, officeSpinner;
    private LinearLayout containerLayout;
    private Button cancelButton, submitButton;
    private String cachedValue;
    private JSONObject detailsJson;
    private JSONObject resultJson;
    private APIDao apiDao;
    private EditText licenseNumberInput, aadhaarEditText, ageEdit, applicantMobileField, registrationEdit, duplicateReasonEdit, chassisEdit, addressEdit, epicEditText, emailEdit, pucDocNoEditText, insuranceCompanyField, forwardJourneyEditText, coordinatorNameEditText, coordinatorAddressEditText, addressInput, addressLine2EditText, extraEdit, nameField, fatherNameField, ownerEdit;
    private CustomAutoCompleteTextView assemblyConstNameInput;
    private JSONArray officeList;
    private TextInputLayout codeLayout, districtLayout2, dist1Layout, dist2Layout;
    private ImageView errorIcon2;
    private View constituencyContainer, uploadSection;
    private int serviceCode;
    private TAppFolio appFolio;
    private String serviceName, vehicleId;
    private EditText changeDateField;
    private Double amount = 0.00;
    private String sessionId = "";
    private String epicEnabled = "N";
    private String sessionId2 = "";
    private double latitude = 0, longitude = 0;
    private String entityCode = "INV";
    private String userSignature = "";
    private String form1Data = "";

    private void launchPayment2(String actionVal) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("tid", "" + System.currentTimeMillis());
            postJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            postJson.put("channel", "ANDROID");
            postJson.put("transfertype", detailsJson.optString("transfertype"));
            // "INV" and "DIPL" entities send the name, father's name and date of birth typed into
            // the form. Any other entity sends the father-name input as "name" and takes the
            // parent name and birth date from the fetched details.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                postJson.put("name", nameField.getText().toString().trim());
                postJson.put("fathername", fatherNameField.getText().toString().trim());
                postJson.put("dob", getDateValue("dob"));
            } else {
                postJson.put("name", fatherNameField.getText().toString().trim());
                postJson.put("fathername", detailsJson.optString("name"));
                postJson.put("dob", detailsJson.optString("dob"));
            }
            postJson.put("vehicleregno", addressLine2EditText.getText().toString().trim());
            postJson.put("chasisno", addressInput.getText().toString().trim());
            postJson.put("subservice", subService);
            postJson.put("latitude", String.format("%s", latitude));
            postJson.put("longitude", String.format("%s", longitude));
            postJson.put("address", detailsJson.optString("address"));
            postJson.put("referenceno", detailsJson.optString("refno"));
            postJson.put("officecd", detailsJson.optString("officecd"));
            postJson.put("permitno", detailsJson.optString("permitno"));
            postJson.put("permitvaliditydate", detailsJson.optString("permitvtdt"));
            postJson.put("fcvaliditydate", detailsJson.optString("fcvtdt"));
            postJson.put("taxvaliditydate", detailsJson.optString("taxvtdt"));

            // Actions 52 and 53 send the selected permit details; others send the permit description
            if (actionVal.equals("52") || actionVal.equals("53")) {
                // Every spinner lookup subtracts 1 from the selected position, so position 0 is
                // treated as a prompt with no list entry. If position 0 is still selected, get(-1)
                // throws, and the outer catch only logs it, so payment is never launched.
                postJson.put("permittype", Utils.getString((JSONObject) permitTypes.get(permitTypeSpinner.getSelectedItemPosition() - 1), "id"));
                // A route id is read only while the route layout is visible. A hidden route
                // spinner may have no valid selection, so it is sent as an empty string instead.
                String routeId = (codeLayout.getVisibility() == View.VISIBLE) ? Utils.getString((JSONObject) routes.get(routeSpinner.getSelectedItemPosition() - 1), "id") : "";
                postJson.put("routeid", routeId);
                postJson.put("goodsid", Utils.getString((JSONObject) goods.get(goodsSpinner.getSelectedItemPosition() - 1), "id"));
                // Both trip fields are read from the same input, so the trips-per-day and
                // days-per-trip values are always equal.
                postJson.put("numberoftripsperday", ownerEdit.getText().toString().trim());
                postJson.put("numberofdayspertrip", ownerEdit.getText().toString().trim());
                postJson.put("purpose", emailEdit.getText().toString().trim());
                postJson.put("forwardjournynottscp", forwardJourneyEditText.getText().toString().trim());
                postJson.put("returnjourny", registrationEdit.getText().toString().trim());
                postJson.put("permitvalidfromdate", getDateValue("permitValidityFrom"));
                postJson.put("permitvalidtodate", getDateValue("permitValidityTo"));
                postJson.put("coordinatorname", coordinatorNameEditText.getText().toString().trim());
                postJson.put("coordinatoraddress", coordinatorAddressEditText.getText().toString().trim());
                postJson.put("coordinatorpgname", addressEdit.getText().toString().trim());
                postJson.put("coordinatorage", ageEdit.getText().toString().trim());
                // The district and service-area ids are read only while the second district layout
                // is visible. Otherwise all three keys are still sent, empty, so the body always
                // has the same set of keys.
                if (districtLayout2.getVisibility() == View.VISIBLE) {
                    postJson.put("dist1", (dist1Layout.getVisibility() == View.GONE) ? "" : Utils.getString((JSONObject) district1List.get(dist1Spinner.getSelectedItemPosition() - 1), "id"));
                    postJson.put("dist2", (dist2Layout.getVisibility() == View.GONE) ? "" : Utils.getString((JSONObject) district2List.get(dist2Spinner.getSelectedItemPosition() - 1), "id"));
                    postJson.put("serviceareacd", Utils.getString((JSONObject) permitAreaList.get(permitAreaSpinner.getSelectedItemPosition() - 1), "id"));
                } else {
                    postJson.put("dist1", "");
                    postJson.put("dist2", "");
                    postJson.put("serviceareacd", "");
                }

            }
            else {
                postJson.put("permittype", detailsJson.optString("permitdescriptionforrenewal"));
            }
            postJson.put("applicantid", detailsJson.optString("applicantid"));
            postJson.put("vehicleid", detailsJson.optString("vehicleidno"));
            postJson.put("classofvehicle", detailsJson.optString("vvhcclsid"));
            postJson.put("ownername", detailsJson.optString("ownername"));
            postJson.put("seatcapacity", detailsJson.optString("seatcapacity"));
            // If the details report insurance as "N", the company comes from the user's spinner
            // choice. Otherwise the company code already in the details is reused. The "N" check
            // ignores case.
            String insuranceTag = detailsJson.optString("insuranceavail").equalsIgnoreCase("N") ? Utils.getString((JSONObject) insuranceCompanies.get(insuranceCompanySpinner.getSelectedItemPosition() - 1), "id") : detailsJson.optString("insurancecompanycd");
            postJson.put("insurancecompanycd", insuranceTag);
            postJson.put("insurancecompanyname", insuranceCompanyField.getText().toString().trim());
            postJson.put("insurancecompanydocno", extraEdit.getText().toString().trim());
            postJson.put("pucdocno", pucDocNoEditText.getText().toString().trim());
            postJson.put("pucvfdt", getDateValue("pucValidityFrom"));
            postJson.put("pucvtdt", getDateValue("pucValidityTo"));
            postJson.put("insurancevfdt", getDateValue("insuranceValidityFrom"));
            postJson.put("insurancevtdt", getDateValue("insuranceValidityTo"));
            postJson.put("vehicleclsdesc", detailsJson.optString("vvehicleclsdesc"));
            postJson.put("rcscancopy", "dummy");
            if (actionVal.equals("51")) {
                // A duplicate reason is sent only for action "51". Its spinner uses the same
                // position-minus-one lookup as the other spinners.
                postJson.put("reasonforduplicate", Utils.getString((JSONObject) getDuplicateReasons().get(duplicatePermitSpinner.getSelectedItemPosition() - 1), "id"));
            }
            if (uploadSection.getVisibility() == View.VISIBLE) {
                // Each upload key is read back from the shared map, and a null entry is skipped.
                // That key is then absent from the body, not sent empty.
                for (Map.Entry<String, UploadFile> uploadFileEntry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                    String key = uploadFileEntry.getKey();
                    UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                    if (uploadFile != null)
                        postJson.put(key, uploadFile.getFileId());
                }
            } else {
                // When the upload section is hidden, only these two attachment keys are sent, both
                // empty.
                postJson.put("pollutioncertificateattach", "");
                postJson.put("vehicleinsuranceattach", "");
            }
            postJson.put("entitycd", entityCode);
            postJson.put("totalamount", amount.toString());
            // The total fee is already sent as "totalamount"
            for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                String key = entry.getKey();
                if (!key.equals("totalfee")) {
                    postJson.put(key, entry.getValue());
                }
            }
            postJson.put("rta_name", detailsJson.optString("name"));
            postJson.put("rta_fathername", detailsJson.optString("fathername"));
            postJson.put("rta_dob", detailsJson.optString("dob"));
            postJson.put("usersignature", userSignature);
            postJson.put("sessionid", sessionId);
            // The EPIC number and constituency are sent only when the EPIC flag is "Y", ignoring
            // case. The constituency id is the autocomplete view's tag, or empty when its
            // container is hidden.
            if (epicEnabled.equalsIgnoreCase("Y")) {
                postJson.put("epicno", epicEditText.getText().toString().trim());
                postJson.put("constituencyid", (constituencyContainer.getVisibility() == View.VISIBLE ? assemblyConstNameInput.getTag() : ""));
            }
            // This logs the full request body, including names, dates of birth and the signature.
            TraceUtils.logE(logTag, "Complete Json for FEST RTA: " + "\n" + postJson);

            // The payable amount and "totalamount" come from the same Double. Double.toString
            // gives a form like "150.0", not two fixed decimals.
            String amountToBePaid = amount.toString();
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(postJson.toString());
            paymentValues.setServiceType("RTAFEST");
            paymentValues.setServiceNameValue(serviceName);
            paymentValues.setActionId(actionVal);
            paymentValues.setDescValue(subService);
            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the licence request body and posts it asynchronously. The response comes back through
     * this fragment's callbacks with request id 703.
     */
    private void sendRequest(String actionVal, String url) {
        String sUrl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask detailTask = new HTTPPostTask(appFolio, RtaFestServicesDetails.this);
        // The request is sent with the signature option on, and the action id is passed as a
        // header as well as being tied to this service.
        detailTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", actionVal);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        detailTask.setHeaders(headers);
        detailTask.setContentType("application/json");
        JSONObject request = new JSONObject();
        try {
            request.put("tid", "" + System.currentTimeMillis());
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
            request.put("sessionid", sessionId2);
            request.put("licensenumber", licenseNumberInput.getText().toString().trim());
            request.put("aadhaarNo", aadhaarEditText.getText().toString().trim());
            request.put("emailId", "");
            request.put("covid", vehicleId);
            request.put("dob", detailsJson.optString("dob"));
            boolean hasMedicalCertificate = false, hasDrivingFirstAid = false;
            // Every non-null upload is copied into the body by its own key, while two flags record
            // whether the medical and first-aid certificates were among them.
            for (Map.Entry<String, UploadFile> uploadFileEntry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String key = uploadFileEntry.getKey();
                UploadFile uploadFile = uploadFileEntry.getValue();
                if ("medicalcertificate".equals(key) && (uploadFile != null)) {
                    hasMedicalCertificate = true;
                }
                if ("firstaidcertificate".equals(key) && (uploadFile != null)) {
                    hasDrivingFirstAid = true;
                }
                if (uploadFile != null) {
                    request.put(key, uploadFile.getFileId());
                }
            }
            // If either certificate is missing, its key is still sent, empty, so the body always
            // carries both keys.
            if (!hasMedicalCertificate) {
                request.put("medicalcertificate", "");
            }
            if (!hasDrivingFirstAid) {
                request.put("firstaidcertificate", "");
            }
            // Only the first character of the trimmed duplicate reason is sent. Blank input sends
            // an empty string, which also keeps substring from running on an empty value.
            request.put("duplicatereason", (duplicateReasonEdit.getText().toString().trim().equals(""))?"":duplicateReasonEdit.getText().toString().trim().substring(0,1));
            String traningDate = getDateValue("trainingDate");
            if (traningDate.isEmpty()) {
                request.put("trainingdate", "");
            } else {
                request.put("trainingdate", traningDate);
            }
            // The office code is read from the "code" field, not "id". An office spinner left at
            // position 0 makes get(-1) throw a JSONException.
            request.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
            // The applicant mobile is sent untrimmed, under two different keys.
            request.put("mobile", applicantMobileField.getText().toString());
            request.put("form1", form1Data);
            request.put("ApplicantMobileNo", applicantMobileField.getText().toString());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String jsonRequest = request.toString();
        detailTask.setConsiderMessage(true);
        detailTask.userRequest(appFolio.getString(com.galbevel.gotservices.R.string.fetching_detilas), 703, sUrl, jsonRequest);

    }

}
