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
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private static String subService = "";

    private TAppFolio appFolio;
    private APIDao apiDao;
    private String serviceName;
    private String serviceName2;
    private int serviceCode;
    private Double amount = 0.0;
    private JSONObject detailsJson;
    private EditText cityField, pinCodeField;
    private EditText districtField, rtaCenterField, applicantFirstNameField, applicantMiddleNameField, applicantLastNameField, fatherNameField, applicantMobileField;
    private Spinner migDistrictSpinner, migMandalSpinner;
    private String sessionId2 = "";
    private String capturedImageId;
    private JSONArray officeList;
    private JSONArray districtList;
    private JSONArray mandalList;
    private JSONArray mandalList2;
    private JSONArray districtList2;
    private Spinner districtSpinner2, mandalSpinner;
    private Spinner officeSpinner;
    private EditText duplicateReasonEdit;
    private EditText address1Field, address2Field, address3Field, districtInputField, addressEdit2, epicEditText, licenseNumberInput;
    private LinearLayout detailsSection;
    private LinearLayout addressChangeLayout;
    private EditText addressChangeDayEdit, addressChangeMonthEdit, addressChangeYearEdit;
    private EditText nameField;
    private EditText dobEdit, trainingDateEdit, trainingVenueEdit, bloodGroupEdit, changeDateField;

    private View uploadSection;
    private String vehicleId;
    private String comparedPhoto;
    private String address;
    private String applicationNumber;
    private String dgMatchStatus;
    private View constituencyContainer;
    private CustomAutoCompleteTextView assemblyConstNameInput;
    private ImageView errorIcon, errorIcon2;
    private Button submitButton;
    private Button cancelButton;
    private LinearLayout containerLayout;
    private RadioGroup additionalCategoryRadio;
    private String regValidFrom, currentDate;
    private final String logTag = RtaFestServicesDetails.class.getName();
    private final LinkedHashMap<String, String> extraFields = new LinkedHashMap<>();
    private String epicEnabled = "N";
    private double latitude = 0, longitude = 0;
    private String userSignature = "";
    private String form1Data = "";

    private String companyPresent = "N";

    /* Builds the request body for the selected action id and opens the payment options */
    private void launchPayment(String AID) {

        JSONObject bodyJson = new JSONObject();

        try {

            // The current time in milliseconds is used as the transaction id, so two calls in the
            // same millisecond get the same tid.
            bodyJson.put("tid", "" + System.currentTimeMillis());
            bodyJson.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            bodyJson.put("Channel", "ANDROID");
            bodyJson.put("Service", "RTAFEST");
            // The typed name is used when present. Otherwise the stored first name is sent
            // instead.
            bodyJson.put("name", TextUtils.isEmpty(nameField.getText().toString().trim()) ? apiDao.getString("firstname", "") : nameField.getText().toString().trim());
            bodyJson.put("fathername", fatherNameField.getText().toString().trim());
            bodyJson.put("dob", getFormattedDate("dob"));
            bodyJson.put("district", districtField.getText().toString().trim());
            bodyJson.put("rtacenter", rtaCenterField.getText().toString().trim());
            // The same session value is sent as both sessionid and requestid.
            bodyJson.put("sessionid", sessionId2);
            bodyJson.put("requestid", sessionId2);
            bodyJson.put("subservice", subService);
            bodyJson.put("licensenumber", Utils.getString(detailsJson, "licensenumber"));
            // The epic number and constituency are sent only when epic is enabled. The
            // constituency id comes from the autocomplete tag, and only while its container is
            // visible.
            if (epicEnabled.equalsIgnoreCase("Y")) {
                bodyJson.put("epicno", epicEditText.getText().toString().trim());
                bodyJson.put("constituencyid", constituencyContainer.getVisibility() == View.VISIBLE ? assemblyConstNameInput.getTag() : "");
            }

            if (serviceCode == 208) {
                // This may set constituencyid a second time when epic is enabled. JSONObject.put
                // keeps only the latest value, and both expressions are the same.
                bodyJson.put("constituencyid", constituencyContainer.getVisibility() == View.VISIBLE ? assemblyConstNameInput.getTag() : "");
                // getJSONObject throws if vehicledetail is absent, which ends the whole method
                // through the catch. Keys are matched without regard to case.
                JSONObject jObj = detailsJson.getJSONObject("vehicledetail");
                Iterator<String> keys = jObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = jObj.getString(key);
                    if (key.equalsIgnoreCase("vehicleid")) {
                        bodyJson.put("covid", val);
                    }
                    if (key.equalsIgnoreCase("vehicledesc")) {
                        bodyJson.put("cov", val);
                    }
                }
                bodyJson.put("photograph", capturedImageId);
                if (uploadSection.getVisibility() == View.VISIBLE) {
                    // Each upload key becomes a body key holding its file id. Entries with a null
                    // UploadFile are skipped, so the defaults below fill in the two certificates
                    // when they were never uploaded.
                    Iterator it = GOTServicesApplication.uploadKeyLabels.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        String keyVal = (String) pair.getKey();
                        UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(keyVal);
                        if (uploadFile != null) {
                            bodyJson.put(keyVal, uploadFile.getFileId());
                        }
                    }
                    // has() is checked so that an uploaded certificate id put by the loop above is
                    // not overwritten with "".
                    if (!bodyJson.has("medicalcertificate")) {
                        bodyJson.put("medicalcertificate", "");
                    }
                    if (!bodyJson.has("firstaidcertificate")) {
                        bodyJson.put("firstaidcertificate", "");
                    }
                } else {
                    bodyJson.put("medicalcertificate", "");
                    bodyJson.put("firstaidcertificate", "");
                }
                // Spinner position minus one indexes the office list, so position 0 is taken to be
                // a placeholder row with no list entry. Choosing it gives index -1, get() throws
                // JSONException, and the catch below drops the whole payment launch.
                bodyJson.put("officeid", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
                bodyJson.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
                bodyJson.put("trainingdate", getFormattedDate("trainingDate"));
                // Only the first character of the trimmed duplicate reason is sent. For example,
                // "Lost" sends "L", and an empty field sends "".
                bodyJson.put("duplicatereason", (duplicateReasonEdit.getText().toString().trim().equals("") ? "" : duplicateReasonEdit.getText().toString().trim().substring(0, 1)));
                // Extra fields are put after the fixed keys, so an extra field with the same name
                // as a fixed key replaces the fixed value.
                for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                    bodyJson.put(entry.getKey(), entry.getValue());
                }
                if (serviceName2.equals(appFolio.getString(R.string.change_address_dl))) {
                    // District and mandal spinners follow the same rule: position N maps to list
                    // entry N-1, and the placeholder row at 0 fails the lookup.
                    bodyJson.put("distcd", Utils.getString((JSONObject) districtList2.get(districtSpinner2.getSelectedItemPosition() - 1), "code"));
                    bodyJson.put("mandalcd", Utils.getString((JSONObject) mandalList2.get(mandalSpinner.getSelectedItemPosition() - 1), "code"));
                    bodyJson.put("address1", address1Field.getText().toString().trim());
                    bodyJson.put("address2", address2Field.getText().toString().trim());
                    bodyJson.put("address3", address3Field.getText().toString().trim());
                    bodyJson.put("city", cityField.getText().toString().trim());
                    bodyJson.put("pincode", pinCodeField.getText().toString().trim());
                }
                // The form1 payload is attached only for these three action ids under service code
                // 208.
                if (AID.equals("8") || AID.equals("15") || AID.equals("34"))
                    bodyJson.put("form1", form1Data);
            } else if (serviceCode == 209) {
                // Unlike service code 208, no empty certificate defaults are added here. Only the
                // uploaded file ids that are present are sent.
                if (uploadSection.getVisibility() == View.VISIBLE && !GOTServicesApplication.uploadKeyLabels.isEmpty()) {
                    Iterator it = GOTServicesApplication.uploadKeyLabels.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        String keyVal = (String) pair.getKey();
                        UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(keyVal);
                        if (uploadFile != null) {
                            bodyJson.put(keyVal, uploadFile.getFileId());
                        }
                    }
                }
                StringBuilder vehicleStringBuilder = new StringBuilder();
                StringBuilder newArrayForm = new StringBuilder();

                // Each action id builds its own set of vehicle class fields. Action ids not listed
                // add none of added_cov, updated_cov or existing_cov.
                switch (AID) {
                    case "5":
                        bodyJson.put("existing_cov", detailsJson.optString("existingvechileclass"));
                        // When extra classes are chosen, updated_cov lists every selected class
                        // and added_cov lists only those not already held. For example, selecting
                        // A,B while holding A gives updated_cov "A,B" and added_cov "B".
                        if (additionalCategoryRadio.getCheckedRadioButtonId() == R.id.rbYes) {
                            JSONArray addedCOV = getVehicleClasses(true);
                            if (addedCOV.length() > 0) {
                                for (int i = 0; i < addedCOV.length(); i++) {
                                    // A comma is put before every item, and substring(1) later
                                    // drops the leading one. This way the list has no trailing or
                                    // doubled separator.
                                    vehicleStringBuilder.append(",");
                                    vehicleStringBuilder.append(addedCOV.getString(i));
                                    if (!isExistingVehicleClass(addedCOV.getString(i))) {
                                        newArrayForm.append(",");
                                        newArrayForm.append(addedCOV.getString(i));
                                    }
                                }
                                bodyJson.put("added_cov", newArrayForm.substring(1));
                                bodyJson.put("updated_cov", vehicleStringBuilder.substring(1));
                            }
                        } else {
                            bodyJson.put("added_cov", "");
                            bodyJson.put("updated_cov", detailsJson.optString("existingvechileclass"));
                        }
                        bodyJson.put("form1", form1Data);
                        break;
                    case "28":
                        // optString returns "" for a missing key, so both branches send the same
                        // value. The check only makes the empty case explicit.
                        if (TextUtils.isEmpty(detailsJson.optString("existingvechileclass"))) {
                            bodyJson.put("updated_cov", "");
                        } else {
                            bodyJson.put("updated_cov", detailsJson.optString("existingvechileclass"));
                        }
                        break;
                    case "31":
                        bodyJson.put("existing_cov", detailsJson.optString("existingvechileclass"));

                        if (TextUtils.isEmpty(detailsJson.optString("existingvechileclass"))) {
                            bodyJson.put("updated_cov", "");
                        } else {
                            bodyJson.put("updated_cov", detailsJson.optString("existingvechileclass"));
                        }
                        // Action 31 also needs the office code, with the same spinner minus one
                        // indexing as above.
                        bodyJson.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
                        bodyJson.put("form1", form1Data);
                        break;
                    case "38":
                        bodyJson.put("existing_cov", detailsJson.optString("existingvechileclass"));
                        // Every class returned is treated as new here. added_cov and updated_cov
                        // end up with the same comma-joined list.
                        JSONArray newArray = getAddedVehicleClasses(AID);
                        if (newArray.length() > 0) {
                            for (int i = 0; i < newArray.length(); i++) {
                                newArrayForm.append(",");
                                newArrayForm.append(newArray.getString(i));
                            }
                            bodyJson.put("added_cov", newArrayForm.substring(1));
                        } else {
                            bodyJson.put("added_cov", "");
                        }
                        // newArrayForm is empty when no classes were added, so updated_cov falls
                        // back to "" in that case.
                        bodyJson.put("updated_cov", TextUtils.isEmpty(newArrayForm) ? "" : newArrayForm.substring(1));
                        bodyJson.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
                        bodyJson.put("form1", form1Data);
                        break;
                }

                // Extra fields are copied under 209 only for these four service names.
                if (serviceName2.equals(appFolio.getString(R.string.nllfell)) || serviceName2.equals(appFolio.getString(R.string.nllanvdl)) || serviceName2.equals(appFolio.getString(R.string.nllfedl)) || serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                        bodyJson.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            // The coordinates are sent as strings. They default to 0 until a location arrives.
            bodyJson.put("latitude", String.format("%s", latitude));
            bodyJson.put("longitude", String.format("%s", longitude));
            // These keys echo the name, father name and dob from the fetched details. They sit
            // beside the values typed by the user so both can be sent.
            bodyJson.put("rta_name", detailsJson.optString("name"));
            bodyJson.put("rta_fathername", detailsJson.optString("fathername"));
            bodyJson.put("rta_dob", detailsJson.optString("dob"));

            bodyJson.put("migname", applicantFirstNameField.getText().toString().trim());
            bodyJson.put("migsurname", applicantMiddleNameField.getText().toString().trim());
            bodyJson.put("migdisplayname", applicantLastNameField.getText().toString().trim());
            // Migration district and mandal are read from the spinners only when companyPresent is
            // not "N". Otherwise empty strings are sent and the spinner positions are never
            // touched.
            bodyJson.put("migdistrict", companyPresent.equalsIgnoreCase("N") ? "" : Utils.getString((JSONObject) districtList.get(migDistrictSpinner.getSelectedItemPosition() - 1), "code"));
            bodyJson.put("migmandal", companyPresent.equalsIgnoreCase("N") ? "" : Utils.getString((JSONObject) mandalList.get(migMandalSpinner.getSelectedItemPosition() - 1), "code"));
            bodyJson.put("usersignature", userSignature);

            // Service code 208 sends applicationNo and the address, while 209 sends
            // applicationNumber and inputphoto. The key names differ between the two codes.
            if (serviceCode == 208) {
                bodyJson.put("address", address);
                bodyJson.put("dgMatchStatus", dgMatchStatus);
                bodyJson.put("ApplicantMobileNo", applicantMobileField.getText().toString());
                if (comparedPhoto.isEmpty()) {
                    bodyJson.put("comparedphoto", "");
                } else {
                    bodyJson.put("comparedphoto", comparedPhoto);
                }
                bodyJson.put("applicationNo", applicationNumber);
            } else if (serviceCode == 209) {
                bodyJson.put("inputphoto", capturedImageId);
                bodyJson.put("dgMatchStatus", dgMatchStatus);
                bodyJson.put("ApplicantMobileNo", applicantMobileField.getText().toString());
                if (comparedPhoto.isEmpty()) {
                    bodyJson.put("comparedphoto", "");
                } else {
                    bodyJson.put("comparedphoto", comparedPhoto);
                }
                bodyJson.put("applicationNumber", applicationNumber);
                if (serviceName2.equals(appFolio.getString(R.string.nllfedl)) && serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    bodyJson.put("userName", "");
                }
                // For the duplicate LL service, address is sent as an empty string.
                if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    bodyJson.put("address", "");
                }
            }

            TraceUtils.logE(logTag, "Complete Json for FEST RTA: \n" + bodyJson);

            // The amount is sent in Double.toString form, for example 0.0 or 450.0, and not as a
            // formatted currency string.
            String totalAmount = amount.toString();

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalAmount);
            paymentValues.setBodyJson(bodyJson.toString());
            paymentValues.setServiceType("RTAFEST");
            paymentValues.setServiceNameValue(serviceName);
            // The action id and sub service travel with the payment values, so the payment step
            // can repeat the same action.
            paymentValues.setActionId(AID);
            paymentValues.setDescValue(subService);

            appFolio.launchPaymentModeOptions(paymentValues);

        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Posts a signed JSON request under the RTAFEST service with the given action id as a header.
     * The response comes back to this class as request code 703.
     */
    private void fetchDetails(String AID, String service) {
        String URL = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPOSTTask = new HTTPPostTask(appFolio, this);
        httpPOSTTask.setSignatureEnable(true);
        Item reqHeadersItem = APIConstants.getReqHeaders(appFolio);
        reqHeadersItem.setAttribute("Service", "RTAFEST");
        reqHeadersItem.setAttribute("Action", AID);
        reqHeadersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPOSTTask.setHeaders(reqHeadersItem);
        httpPOSTTask.setContentType("application/json");

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Channel", "ANDROID");
            jsonObject.put("sessionid", sessionId2);
            jsonObject.put("licenseNumber", licenseNumberInput.getText().toString().trim());
            jsonObject.put("dob", detailsJson.optString("dob"));
            // The office, district and mandal lookups all read spinner position minus one. With
            // any placeholder still selected, put throws, the catch logs it, and the partly built
            // body is still posted.
            jsonObject.put("officeId", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
            jsonObject.put("covid", vehicleId);
            jsonObject.put("ApplicantMobileNo", applicantMobileField.getText().toString());
            jsonObject.put("photograph", capturedImageId);
            boolean isMedicalCertificate = false, isFirstAidCertificate = false;
            // Certificate flags are set only for uploaded entries that are not null. Missing ones
            // are sent as "" below, so both keys are always present.
            for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String key = entry.getKey();
                UploadFile uploadFile = entry.getValue();
                if ("medicalcertificate".equals(key) && uploadFile != null) {
                    isMedicalCertificate = true;
                }
                if ("firstaidcertificate".equals(key) && uploadFile != null) {
                    isFirstAidCertificate = true;
                }
                if (uploadFile != null) {
                    jsonObject.put(key, uploadFile.getFileId());
                }
            }
            if (!isMedicalCertificate) {
                jsonObject.put("medicalcertificate", "");
            }
            if (!isFirstAidCertificate) {
                jsonObject.put("firstaidcertificate", "");
            }
            jsonObject.put("duplicateReason", "");
            String trDate = getFormattedDate("trainingDate");
            // An empty training date is sent as "", and a filled one in the format returned by
            // getFormattedDate.
            if (trDate.isEmpty()) {
                jsonObject.put("trainingDate", "");
            } else {
                jsonObject.put("trainingDate", trDate);
            }
            jsonObject.put("distcd", Utils.getString((JSONObject) districtList2.get(districtSpinner2.getSelectedItemPosition() - 1), "code"));
            jsonObject.put("mandalcd", Utils.getString((JSONObject) mandalList2.get(mandalSpinner.getSelectedItemPosition() - 1), "code"));
            jsonObject.put("address1", address1Field.getText().toString().trim());
            jsonObject.put("address2", address2Field.getText().toString().trim());
            jsonObject.put("address3", address3Field.getText().toString().trim());
            jsonObject.put("city", cityField.getText().toString().trim());
            jsonObject.put("pincode", pinCodeField.getText().toString().trim());
            // The IDP, passport, attachment and migration keys are always sent empty in this
            // request.
            jsonObject.put("idpCountry", "");
            jsonObject.put("idpPlaceOfBirth", "");
            jsonObject.put("idpPassPortNo", "");
            jsonObject.put("idpPassportValidUpTo", "");
            jsonObject.put("idpDobOnPassPort", "");
            jsonObject.put("idpDeparture", "");
            jsonObject.put("idpVisaNo", "");
            jsonObject.put("idpVisaValidUpTo", "");
            jsonObject.put("passPortIssueDate", "");
            jsonObject.put("passPortIssuedBy", "");
            jsonObject.put("attachment1", "");
            jsonObject.put("attachment2", "");
            jsonObject.put("migName", "");
            jsonObject.put("migDisplayName", "");
            jsonObject.put("migDistrict", "");
            jsonObject.put("migMandal", "");
            jsonObject.put("migSurname", "");
            jsonObject.put("approvedType", "");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String bodyJson = jsonObject.toString();
        // This is set before userRequest, so it applies to this call.
        httpPOSTTask.setConsiderMessage(true);

        httpPOSTTask.userRequest(appFolio.getString(R.string.fetching_detilas), 703, URL, bodyJson);
    }

    /**
     * Checks the address fields in order and stops at the first failure, showing the error on that
     * field. It returns true only when every check passes.
     */
    private boolean validateAddress() {
        if (TextUtils.isEmpty(address1Field.getText().toString().trim())) {
            showValidationError(detailsSection, errorIcon, true, address1Field,
                    appFolio.getString(R.string.p_e, address1Field.getHint()), false);
            return false;
        } else if (address1Field.getText().toString().trim().length() < 3) {
            showValidationError(detailsSection, errorIcon, true, address1Field,
                    appFolio.getString(R.string.address1_shd_hav_atleast_3_char), false);
            return false;
        } else if (TextUtils.isEmpty(address2Field.getText().toString().trim())) {
            showValidationError(detailsSection, errorIcon, true, address2Field,
                    appFolio.getString(R.string.p_e, address2Field.getHint()), false);
            return false;
        } else if (address2Field.getText().toString().trim().length() < 3) {
            showValidationError(detailsSection, errorIcon, true, address2Field,
                    appFolio.getString(R.string.address2_shd_hav_atleast_3_char), false);
            return false;
        } else if (TextUtils.isEmpty(address3Field.getText().toString().trim())) {
            showValidationError(detailsSection, errorIcon, true, address3Field,
                    appFolio.getString(R.string.p_e, address3Field.getHint()), false);
            return false;
        } else if (address3Field.getText().toString().trim().length() < 3) {
            showValidationError(detailsSection, errorIcon, true, address3Field,
                    appFolio.getString(R.string.address3_shd_hav_atleast_3_char), false);
            return false;
        } else if (TextUtils.isEmpty(districtInputField.getText().toString().trim())) {
            showValidationError(detailsSection, errorIcon, true, districtInputField,
                    appFolio.getString(R.string.p_s_district), true);
            return false;
        } else if (TextUtils.isEmpty(addressEdit2.getText().toString().trim())) {
            showValidationError(detailsSection, errorIcon, true, addressEdit2,
                    appFolio.getString(R.string.p_s_mandal), true);
            return false;
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            showValidationError(detailsSection, errorIcon, true, cityField,
                    appFolio.getString(R.string.p_e_city), false);
            return false;
        } else if (TextUtils.isEmpty(pinCodeField.getText().toString().trim())) {
            showValidationError(detailsSection, errorIcon, true, pinCodeField,
                    appFolio.getString(R.string.p_e_pin_code), false);
            return false;
        } else if (!Utils.isPINValid(pinCodeField.getText().toString().trim())) {
            showValidationError(detailsSection, errorIcon, true, pinCodeField,
                    appFolio.getString(R.string.p_e_valid_pin_code), false);
            return false;
        } else if (addressChangeLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(addressChangeDayEdit.getText().toString().trim()) || TextUtils.isEmpty(addressChangeMonthEdit.getText().toString().trim()) || TextUtils.isEmpty(addressChangeYearEdit.getText().toString().trim())) {
                showValidationError(detailsSection, errorIcon, true, null, appFolio.getString(R.string.p_s_valid_address_changed_date), true);
                return false;
            } else if (Utils.isInvalidDate(addressChangeDayEdit.getText().toString().trim() + "/" + addressChangeMonthEdit.getText().toString().trim() + "/" + addressChangeYearEdit.getText().toString().trim())) {
                showValidationError(detailsSection, errorIcon, true, null, appFolio.getString(R.string.p_s_valid_address_changed_date), true);
                return false;
            } else if (detailsJson.has("regvalidfrom")) {
                try {
                    if (!detailsJson.isNull("regvalidfrom")) {
                        if (!Utils.comapreDates(regValidFrom, currentDate, getFormattedDate("addressChangedDate"), "dd/MM/yyyy")) {
                            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_valid_address_changed_date));
                            return false;
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
            }
        }
        return true;
    }

}
