package com.galbevel.gotservices.fragment.meeseva;
import android.app.DatePickerDialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private EditText insuranceCompanyField;
    private EditText extraEdit;
    private EditText pucDocNoEditText;
    private EditText addressInput;
    private EditText addressLine2EditText;
    private EditText ageEditText;
    private EditText nocPeriodYearsField;
    private EditText nocPeriodMonthsInput;
    private EditText applicantMobileField;
    private TextInputLayout dobInputLayout2;
    private EditText address1Field;
    private EditText address2Field;
    private EditText address3Field;
    private EditText cityField;
    private EditText pinCodeField;
    private EditText fatherNameField;
    private EditText applicantFirstNameField;
    private EditText applicantMiddleNameField;
    private EditText applicantLastNameField;
    private EditText applicantDobField;
    private EditText applicantGenderField;
    private EditText nameField;
    private EditText chassisEdit;
    private EditText mobileInput;
    private EditText addressEdit2;
    private EditText changeDateField;
    private EditText extraEdit2;
    private APIDao apiDao;
    private LinearLayout ownerLayout;
    private TAppFolio appFolio;
    private String cachedValue;
    private ImageView errorIcon2;
    private ImageView consentIcon;
    private ImageView additionalCategoryImage;
    private JSONObject detailsJson;
    private LinearLayout vehicleDetailsLayout;
    private LinearLayout aadhaarSection;
    private LinearLayout containerLayout;
    private LinearLayout dateLayout;
    private LinearLayout mandalLayout;
    private LinearLayout uploadLayout;
    private LinearLayout additionalCategoryLayout;
    private LinearLayout detailsSection;
    private JSONArray districtList;
    private JSONArray mandalList;
    private JSONArray officeList;
    private final JSONArray insuranceCompanies = new JSONArray();
    private Button submitButton;
    private Button submitButton3;
    private Spinner districtSpinner2;
    private Spinner insuranceCompanySpinner;
    private Spinner mandalSpinner;
    private Spinner officeSpinner;
    private String entityCode = "INV";
    private String serviceName2;
    private int serviceCode;
    private View ownerSection;
    private View captureView;
    private View uploadSection;
    private File signatureFile;
    private String sessionId2 = "";
    private String capturedImageId;
    private String dgMatchStatus;
    private RadioGroup additionalCategoryRadio;
    private View additionalCategorySection;
    private JSONObject aadhaarData;
    private String nocStateCd;
    private Uri imageUri;
    private ImageView addressImage;
    private static String subService = "";
    private String userSignature = "";

    /**
     * Builds and posts the final RTAFEST submission. SERVICE_ACTION becomes the "Action" header;
     * stringUrl is not read, and the target is always the "domain" property. Address fields are
     * added only for change_address_rc, NOC fields only for issue_of_cc_rc.
     */
    private void submitDetails(String SERVICE_ACTION, String stringUrl) {
        final String getPath = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item requestHeaders = APIConstants.getReqHeaders(appFolio);
        requestHeaders.setAttribute("Service", "RTAFEST");
        requestHeaders.setAttribute("Action", SERVICE_ACTION);
        requestHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(requestHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject reqData = new JSONObject();
        try {
            // The current time in milliseconds serves as the transaction id, so two requests in
            // the same millisecond share a tid.
            reqData.put("tid", "" + System.currentTimeMillis());
            reqData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqData.put("channel", "ANDROID");
            reqData.put("subservice", subService);
            reqData.put("sessionid", sessionId2);
            reqData.put("referenceno", detailsJson.optString("referenceno"));
            reqData.put("entitycd", entityCode);
            reqData.put("officecd", detailsJson.optString("officecode"));
            reqData.put("ApplicantMobileNo", applicantMobileField.getText().toString());
            reqData.put("pucdocno", pucDocNoEditText.getText().toString().trim());
            reqData.put("pucvtdt", formatDate("pucValidityTo"));
            reqData.put("email", "");
            reqData.put("insurancecompanyname", insuranceCompanyField.getText().toString().trim());
            // When insuranceavail is "N" the company id comes from the spinner; position 0 is a
            // prompt entry, so index = position - 1 (position 3 reads insuranceCompanies[2]).
            // Position 0 gives index -1 and a JSONException, which is caught below and leaves the
            // request partly built.
            reqData.put("insurancecompanycd", detailsJson.optString("insuranceavail").equalsIgnoreCase("N") ? Utils.getString((JSONObject) insuranceCompanies.get(insuranceCompanySpinner.getSelectedItemPosition() - 1), "id") : detailsJson.optString("insurancecompanycd"));
            reqData.put("insurancecompanydocno", extraEdit.getText().toString().trim());
            reqData.put("insurancevfdt", formatDate("insuranceValidityFrom"));
            reqData.put("rta_dob", detailsJson.optString("dob"));
            reqData.put("vehicleregno", addressLine2EditText.getText().toString().trim());
            reqData.put("insurancevtdt", formatDate("insuranceValidityTo"));
            if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                reqData.put("address1", address1Field.getText().toString().trim());
                reqData.put("address2", address2Field.getText().toString().trim());
                reqData.put("address3", address3Field.getText().toString().trim());
                reqData.put("country", "india");
                // District and mandal spinners also carry a leading prompt row, so the list index
                // is the selected position minus one; the same off-by-one rule applies to
                // mandalList on the next line.
                reqData.put("district", Utils.getString((JSONObject) districtList.get(districtSpinner2.getSelectedItemPosition() - 1), "code"));
                reqData.put("mandal", Utils.getString((JSONObject) mandalList.get(mandalSpinner.getSelectedItemPosition() - 1), "code"));
                reqData.put("city", cityField.getText().toString().trim());
                reqData.put("pincode", pinCodeField.getText().toString().trim());
                reqData.put("state", "TG");
                reqData.put("coawitheffectfrom", formatDate("addressChangedDate"));
            } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                reqData.put("state", "TG");
                reqData.put("nocAuthority", ageEditText.getText().toString().trim());
                reqData.put("nocPeriodOfStayYears", nocPeriodYearsField.getText().toString().trim());
                reqData.put("nocPeriodOfStayMonths", nocPeriodMonthsInput.getText().toString().trim());
            }

            reqData.put("usersignature", userSignature);

            boolean isInsuranceCertificateAttached = false;
            boolean isAddressProofAttached = false;
            boolean isPollutionCertificateAttached = false;

            // Attachment ids are read only while the upload section is visible; otherwise the
            // three attachment keys are sent as empty strings.
            if (uploadSection.getVisibility() == View.VISIBLE) {
                for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                    // uploadKeyLabels is shared application-wide, so every key in it, including
                    // profileImageFestRTA and usersignature if still present, is copied into the
                    // request under its own key.
                    UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);

                    if ("insurancecertificateattach".equals(key) && uploadFile != null) {
                        isInsuranceCertificateAttached = true;
                    }
                    if ("addressproofattach".equals(key) && uploadFile != null) {
                        isAddressProofAttached = true;
                    }
                    if ("pollutioncertificateattach".equals(key) && uploadFile != null) {
                        isPollutionCertificateAttached = true;
                    }

                    // A null entry is skipped here, and its flag stays false so the checks below
                    // send an empty string for it.
                    if (uploadFile != null) {
                        reqData.put(key, uploadFile.getFileId());
                    }
                }
            } else {
                reqData.put("insurancecertificateattach", "");
                reqData.put("addressproofattach", "");
                reqData.put("pollutioncertificateattach", "");
            }

            // These three keys must always be present in the body: a missing or null upload is
            // written as "" rather than left out.
            if (!isInsuranceCertificateAttached) {
                reqData.put("insurancecertificateattach", "");
            }

            if (!isAddressProofAttached) {
                reqData.put("addressproofattach", "");
            }

            if (!isPollutionCertificateAttached) {
                reqData.put("pollutioncertificateattach", "");
            }

            // The server expects the full field set for every subservice, so fields not used by
            // this flow are sent as empty strings instead of being omitted.
            reqData.put("inputphoto", capturedImageId);
            reqData.put("form29Attach", "");
            reqData.put("form30DulySignedbySellerandBuyerAttach", "");
            reqData.put("form34Attach", "");
            reqData.put("form35Attach", "");
            reqData.put("licenseNo", "");
            reqData.put("aadharNo", "");
            reqData.put("photograph", "");
            reqData.put("migfirstname", "");
            reqData.put("miglastname", "");
            reqData.put("migDistCd", "");
            reqData.put("migMndlDist", "");
            reqData.put("migDisplayName", "");
            reqData.put("financeTypeId", "");
            reqData.put("financeTypeDesc", "");
            reqData.put("financierName", "");
            reqData.put("finanaceAddress1", "");
            reqData.put("financeAddress2", "");
            reqData.put("financeAddress3", "");
            reqData.put("financeCity", "");
            reqData.put("financeStateCd", "");
            reqData.put("financeDistCd", "");
            reqData.put("financeMandalCd", "");
            reqData.put("financePinCode", "");
            reqData.put("aggDate", "");
            reqData.put("financeEmail", "");
            reqData.put("terminationDate", "");
            reqData.put("transferTypeCd", "");
            reqData.put("transferTypeDesc", "");
            reqData.put("towOwnTypeCode", "");
            reqData.put("towOwnTypeDesc", "");
            reqData.put("towDisplayName", "");
            reqData.put("towFirstName", "");
            reqData.put("towLastName", "");
            reqData.put("towDob", "");
            reqData.put("towPgName", "");
            reqData.put("towNationality", "");
            reqData.put("towQualification", "");
            reqData.put("towGender", "");
            reqData.put("towMobileNo", "");
            reqData.put("towWithEffectFrom", "");
            reqData.put("towAddress1", "");
            reqData.put("towAddress2", "");
            reqData.put("towAddress3", "");
            reqData.put("towCountry", "");
            reqData.put("towStateCd", "");
            reqData.put("towDistrictCd", "");
            reqData.put("towMandalCd", "");
            reqData.put("towCity", "");
            reqData.put("towPinCode", "");
            reqData.put("towEmail", "");
            reqData.put("towPanNumber", "");
            reqData.put("towIdentificationMarks1", "");
            reqData.put("towIdentificationMarks2", "");
            reqData.put("towHeight", "");
            reqData.put("towElectoralNumber", "");
            reqData.put("towBloodGroup", "");
            reqData.put("sellerRefNo", "");
            reqData.put("dupReasonCd", "");
            reqData.put("dupReasonDesc", "");
            reqData.put("dupFirNumber", "");
            reqData.put("dupStationName", "");
            reqData.put("dupComplaintDate", "");
            reqData.put("dupRemarks", "");
            reqData.put("nocStateCd", nocStateCd);
            reqData.put("nocfromFinancerAttach", "");
            reqData.put("nonUtilisationCertificatefromNocWasIssuedAttach", "");
            reqData.put("idProof", "");
            reqData.put("idProof1", "");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqData.toString();

        // Request code 7143 identifies this submit response in the shared HTTP callback; keep it
        // distinct from the 1002 used by verifyAadhaar.
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest
                (appFolio.getString(R.string.fetching_detilas), 7143,
                        getPath, requestBody);
    }

    /**
     * Checks owner fields in order and stops at the first failure, showing one error at a time.
     * The three name parts must each have at least 3 characters after trimming, so "Al" fails. DOB
     * and gender only need to be non-empty and use the "select" message (p_s).
     */
    private boolean validatePersonalFields() {
        if (TextUtils.isEmpty(applicantFirstNameField.getText().toString().trim())) {
            showValidationError(ownerLayout, addressImage, true, applicantFirstNameField, appFolio.getString(R.string.p_e, applicantFirstNameField.getHint()), false);
            return false;
        } else if (applicantFirstNameField.getText().toString().trim().length() < 3) {
            showValidationError(ownerLayout, addressImage, true, applicantFirstNameField, appFolio.getString(R.string.length_validation_error, applicantFirstNameField.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(applicantMiddleNameField.getText().toString().trim())) {
            showValidationError(ownerLayout, addressImage, true, applicantMiddleNameField, appFolio.getString(R.string.p_e, applicantMiddleNameField.getHint()), false);
            return false;
        } else if (applicantMiddleNameField.getText().toString().trim().length() < 3) {
            showValidationError(ownerLayout, addressImage, true, applicantMiddleNameField, appFolio.getString(R.string.length_validation_error, applicantMiddleNameField.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(applicantLastNameField.getText().toString().trim())) {
            showValidationError(ownerLayout, addressImage, true, applicantLastNameField, appFolio.getString(R.string.p_e, applicantLastNameField.getHint()), false);
            return false;
        } else if (applicantLastNameField.getText().toString().trim().length() < 3) {
            showValidationError(ownerLayout, addressImage, true, applicantLastNameField, appFolio.getString(R.string.length_validation_error, applicantLastNameField.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(applicantDobField.getText().toString().trim())) {
            showValidationError(ownerLayout, addressImage, true, applicantDobField, appFolio.getString(R.string.p_s, applicantDobField.getHint()), true);
            return false;
        }

        if (TextUtils.isEmpty(applicantGenderField.getText().toString().trim())) {
            showValidationError(ownerLayout, addressImage, true, applicantGenderField, appFolio.getString(R.string.p_s, applicantGenderField.getHint()), true);
            return false;
        }

        return true;
    }

    /**
     * Posts the Aadhaar details plus the vehicle and applicant details for verification. If
     * aadhaarData or its decodedData object is missing, the exception is caught and every Aadhaar
     * field is sent as "".
     */
    private void verifyAadhaar(String SERVICE_ACTION) {
        String aadhaarNo = "";
        String aadhaarName = "";
        String aadhaarFatherName = "";
        String aadhaarGender = "";
        String aadhaarDob = "";
        String aadhaarPhoto = "";
        try {
            aadhaarNo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhaarnumber");
            aadhaarName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharname");
            aadhaarFatherName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharcareofname");
            aadhaarGender = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhargender");
            aadhaarDob = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhardob");
            aadhaarPhoto = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String getPath = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item requestHeaders = APIConstants.getReqHeaders(appFolio);
        requestHeaders.setAttribute("Service", "RTAFEST");
        requestHeaders.setAttribute("Action", SERVICE_ACTION);
        requestHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(requestHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("tid", "" + System.currentTimeMillis());
            reqData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqData.put("channel", "ANDROID");
            reqData.put("vehicleregno", addressLine2EditText.getText().toString().trim());
            reqData.put("chasisno", addressInput.getText().toString().trim());
            reqData.put("inputphoto", capturedImageId);
            reqData.put("subservice", subService);
            reqData.put("aadhaarNo", aadhaarNo);
            reqData.put("aadhaarName", aadhaarName);
            reqData.put("aadhaarFatherName", aadhaarFatherName);
            reqData.put("aadhargender", aadhaarGender);
            reqData.put("aadhaarDob", aadhaarDob);
            reqData.put("aadhaarPhoto", aadhaarPhoto);
            reqData.put("sessionid", sessionId2);
            // dgMatchStatus is sent only for action "43", the action used by the RC address-change
            // and CC flows.
            if (SERVICE_ACTION.equalsIgnoreCase("43")) {
                reqData.put("dgMatchStatus", dgMatchStatus);
            }
            // For INV and DIPL entities the applicant's own name, father name and DOB are sent.
            // Any other entity sends the fatherNameField text as both name and representativename,
            // with empty fathername and dob.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                reqData.put("name", nameField.getText().toString().trim());
                reqData.put("fathername", fatherNameField.getText().toString().trim());
                reqData.put("dob", formatDate("dob"));
            } else {
                reqData.put("name", fatherNameField.getText().toString().trim());
                reqData.put("fathername", "");
                reqData.put("dob", "");
                reqData.put("representativename", fatherNameField.getText().toString().trim());
            }
            reqData.put("nameasonrcbook", nameField.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqData.toString();

        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest
                (appFolio.getString(R.string.verifing), 1002,
                        getPath, requestBody);
    }

    /**
     * Clears every pending upload before queuing the profile photo, so any earlier entries in
     * uploadKeyLabels, such as a queued signature, are dropped. Completion is reported through
     * this fragment's UpdateCallBack.
     */
    private void uploadProfileImage() {
        showProgress(appFolio.getString(R.string.uploading_image), appFolio);
        GOTServicesApplication.uploadKeyLabels.clear();
        UploadFile uf = new UploadFile("profileImageFestRTA", "profileImageFestRTA", 0);
        // imageUri must already be set by the camera capture; a null value throws here after the
        // progress dialog is already showing.
        uf.setLocalMediaPath(imageUri.getPath());
        uf.setImage(true);
        uf.setSERVICE("RTAFEST");
        uf.setMimeType(".jpg");
        uf.setCallback(this);
        GOTServicesApplication.uploadKeyLabels.put("profileImageFestRTA", uf);
        // then start the bfts
        Utils.startBFTSIfRequired(appFolio);
    }

    /**
     * At least one checkbox must be ticked when "Yes" is chosen on a visible radio group, and
     * always for nllanvdl. Since && binds tighter than ||, the nllanvdl check applies whatever the
     * radio state is.
     */
    private boolean validateAdditionalCategory() {
        // Check if the additional category radio group is visible with "Yes" chosen
        if (additionalCategoryRadio.getVisibility() == View.VISIBLE &&
                additionalCategoryRadio.getCheckedRadioButtonId() == R.id.rbYes
                || serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {

            LinearLayout layout = additionalCategorySection.findViewById(R.id.additionalCategoryLayout);
            int childCount = layout.getChildCount();

            // Only direct CheckBox children of the layout are counted; checkboxes nested inside
            // other containers are not seen.
            for (int i = 0; i < childCount; i++) {
                View view = layout.getChildAt(i);
                if (view instanceof CheckBox && ((CheckBox) view).isChecked()) {
                    return true; // Return true if any CheckBox is checked
                }
            }

            // If no CheckBox is checked, show validation error
            showValidationError(
                    additionalCategoryLayout,
                    additionalCategoryImage,
                    true,
                    null,
                    appFolio.getString(R.string.p_s_atleast_one_additional_category),
                    true
            );
            return false;
        }

        // If the radio group is not visible or "Yes" is not checked, return true
        return true;
    }

    /**
     * Chooses the request from serviceCode and the localized service name. 208 covers DL services,
     * 209 covers LL services that go through DG matching, and everything else goes to Aadhaar
     * verification with action 43 (RC) or 48 (permits). A name with no match sends nothing.
     */
    private void dispatchService() {
        switch (serviceCode) {
            case 208:
                String subservice = "";
                if (serviceName2.equals(appFolio.getString(R.string.rod))) {
                    subservice = "7";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                    subservice = "11";
                    // Duplicate DL is the only 208 service that uses the alternate request
                    // builder.
                    postRtaRequestAlt(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.iob))) {
                    subservice = "24";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.sodl))) {
                    subservice = "18";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.history_sheet_dl))) {
                    subservice = "21";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl))) {
                    subservice = "33";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                    subservice = "14";
                    postRtaRequest(subservice);
                }
                break;
            case 209:
                String dgMatchSubservice4 = "";
                if (serviceName2.equals(appFolio.getString(R.string.nllfell))) {
                    dgMatchSubservice4 = "2";
                    postDgMatchRequest(dgMatchSubservice4);
                } else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    dgMatchSubservice4 = "27";
                    postDgMatchRequest(dgMatchSubservice4);
                } else if (serviceName2.equals(appFolio.getString(R.string.nllfedl))) {
                    dgMatchSubservice4 = "30";
                    postDgMatchRequest(dgMatchSubservice4);
                } else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                    dgMatchSubservice4 = "36";
                    postDgMatchRequest(dgMatchSubservice4);
                }
                break;
            default:
                if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                    verifyAadhaar("43");
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                    verifyAadhaar("43");
                } else if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit))) {
                    verifyAadhaar("48");
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit))) {
                    verifyAadhaar("48");
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                    verifyAadhaar("48");
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                    verifyAadhaar("48");
                }
                break;
        }
    }

    /**
     * Adds the signature to the upload queue without clearing it, so the profile photo queued
     * earlier stays pending. signatureFile must not be null.
     */
    private void uploadSignature() {
        UploadFile uf = new UploadFile("usersignature", "usersignature", 0);
        uf.setLocalMediaPath(signatureFile.getPath());
        uf.setImage(true);
        uf.setSERVICE("RTAFEST");
        uf.setMimeType(".png");
        uf.setCallback(this);
        GOTServicesApplication.uploadKeyLabels.put("usersignature", uf);
        Utils.startBFTSIfRequired(appFolio);
    }

    /**
     * The registration number only needs to be present. The chassis number must have at least 5
     * trimmed characters, so "AB12" fails with the replaceable id-proof message.
     */
    private boolean validateVehicleFields() {
        if (TextUtils.isEmpty(addressLine2EditText.getText().toString().trim())) {
            showValidationError(vehicleDetailsLayout, errorIcon2, true, addressLine2EditText, appFolio.getString(R.string.p_e, addressLine2EditText.getHint()), false);
            return false;
        }
        if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            showValidationError(vehicleDetailsLayout, errorIcon2, true, addressInput, appFolio.getString(R.string.p_e, addressInput.getHint()), false);
            return false;
        } else if (addressInput.getText().toString().trim().length() < 5) {
            showValidationError(vehicleDetailsLayout, errorIcon2, true, addressInput, appFolio.getString(R.string.p_e_valid_id_proof_no_replacable, addressInput.getHint()), false);
            return false;
        }

        return true;
    }

}
