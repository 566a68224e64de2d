/*
 * Runs a multi-section application form: service type, applicant, address, courier,
 * district/commissionerate, uploads and payment. Each section's continue button validates that
 * section and usually posts a signed JSON request through HTTPPostTask. The reply, routed by the
 * integer request id into onFinish, fills the next section's spinner and reveals that section.
 * Server lists are kept in JSONArray fields and read at spinner position minus one, because
 * position 0 of every spinner holds a prompt. The last step builds the full request body and hands
 * it, with the amount, to the host activity's payment flow. Upload choices are shared through the
 * static GOTServicesApplication.uploadKeyLabels map.
 */
package com.galbevel.gotservices.fragment.informational;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also acts as its own SpinnerCallback, so the search dialogs opened in onClick
 * report the picked row back through selectedPosition.
 */
public class MissingLostDocsArticlesBackup extends Parent implements SpinnerCallback {
    /**
     * Tag for the response logs written in onFinish.
     */
    private final String logTag = MissingLostDocsArticlesBackup.class.getName();
    /**
     * Set only by the PINCODE_VALIDATOR reply in onFinish. It starts false, so courier delivery
     * cannot pass validateCourierDetails until a successful pincode reply has arrived.
     */
    private boolean pincodeValid = false;

    //Declaration of Views
    private View rootView, applicantDetailsView, addressDetailsView, courierDetailsView, commissionerateDetailsView,
            uploadProofsView, paymentDetailsView;

    /**
     * The host activity, cast in onAttach. It is told the title bar text whenever this fragment is
     * shown or its view is created.
     */
    private OnFragmentInteractionListener interactionListener;
    /**
     * Assigned in onCreateView. It supplies the stored user mobile number, first name and email
     * that go into every request body and prefill the form.
     */
    private APIDao apiDao;
    private ScrollView scrollView;
    /**
     * Created fresh by showConfirmationDialog. The verifyTV and continueSubmitTV branches of
     * onClick close it.
     */
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Host activity, cast in onAttach. Requests, dialogs, section toggling and validation all go
     * through it, so onAttach must run before onCreateView.
     */
    private TAppFolio folioActivity;
    /**
     * Read from the "serviceID" argument, defaulting to 0. The values 348 and 349 choose different
     * action headers, hints, extra vehicle fields and payment descriptors. Any other value leaves
     * those unset.
     */
    private int serviceId;
    /**
     * serviceCode comes from the "service" argument, defaulting to "MESEVA". It is used only as
     * the Service header in getPaymentDetails.
     */
    private String serviceTitle, serviceCode;
    private String deptTitle;


    private LinearLayout serviceContainer, applicantContainer, addressContainer, courierContainer, commissionerateContainer, uploadContainer, paymentLayout, paymentContainer, proofsLayout;
    private RelativeLayout serviceToggleRL, applicantToggleRL, addressToggleRL, courierToggleRL, commissionerateToggleRL, uploadToggleRL;
    private ImageView serviceArrow, applicantArrow, addressArrow, courierArrow, commissionerateArrow, uploadArrow, paymentArrow;
    private Button serviceContinueButton, applicantContinueButton, addressContinueButton, courierProceedButton, commissionerateContinueButton, uploadContinueButton;

    /**
     * Spinners whose items come from server lists, with a prompt string inserted at position 0.
     * The EditTexts beside them show the chosen name.
     */
    private Spinner serviceTypeSpinner2, districtDropdown, relationshipSpinner, courierDistrictSpinner, commissionerateSpinner, policeStationSpinner;
    private TextInputLayout serviceTypeLayout, policeStationLayout, nearestLandmarkLayout, relativeFirstNameGroup, relativeLastNameGroup;
    /**
     * serviceTypeField, relationshipTypeField, districtField, courierDistrictField,
     * commissionerateField and policeStationField are tapped to open a search dialog rather than
     * typed into; their text is set in selectedPosition.
     */
    private EditText applicantNameField, applicantSurnameField, ageField, occupationField, relationshipTypeField, relativeFirstNameField, relativeLastNameField,
            mobileField, emailField, vehicleNoField, chassisNoField, localityField, pincodeField, districtField, cityField, stateField, doorNoField,
            courierDistrictField, courierDoorField, courierLocalityField, courierCityField, courierPincodeField, commissionerateField, remarksField,
            policeStationField, nearestLandmarkField, serviceTypeField;

    /**
     * courierGroup decides the delivery type and whether courier address fields are required.
     * jurisdictionGroup switches between the police-station and nearest-landmark inputs.
     */
    private RadioGroup genderGroup, jurisdictionGroup, courierGroup;

    /**
     * Raw server arrays kept so a spinner position p can be mapped back to the JSON object at
     * index p - 1. Each stays null until its reply arrives.
     */
    private JSONArray serviceList, districtList, commissionerateList, policeStationList, addressProofList, idProofList, petitionProofList;
    /**
     * The latest successful payment reply (request id 514). It stays null until then, and both
     * showPaymentDetails and submitApplication read it.
     */
    private JSONObject paymentDetails;
    /**
     * Insertion-ordered so the payment rows appear in the order fillPaymentLabels adds them. It
     * shares its keys with amountMap.
     */
    private final LinkedHashMap<String, String> labelMap = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> amountMap = new LinkedHashMap<>();
    /**
     * Set to this in onCreateView and passed to every launchSearch call, so picks return to
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    /**
     * Text under the courier choice. It shows either the no-courier hint or the courier hint with
     * the postal fee filled in.
     */
    private TextView courierNoteView;
    /**
     * Holds the courier address inputs. It is visible only while the courier option is checked,
     * and validateCourierDetails checks its fields.
     */
    private LinearLayout courierOptionsContainer;

    /**
     * Vehicle number and chassis inputs. selectedPosition shows them only for serviceId 349 when
     * the chosen service's serviceid is "31".
     */
    private TextInputLayout vehicleChassisLayout, vehicleNoLayout;

    //Constructor
    public MissingLostDocsArticlesBackup() {
    }

    //Copy the applicant address into the courier address and lock the address section
    private void prefillCourierDetails() {
        // Copies the address district's spinner index, not its text, so both spinners point at the
        // same districtList entry.
        courierDistrictSpinner.setSelection(districtDropdown.getSelectedItemPosition());
        courierDistrictField.setText(districtField.getText().toString().trim());
        courierDoorField.setText(doorNoField.getText().toString().trim());
        courierLocalityField.setText(localityField.getText().toString().trim());
        courierCityField.setText(cityField.getText().toString().trim());
        courierPincodeField.setText(pincodeField.getText().toString().trim());
        // The address section is disabled after the copy so the applicant address cannot drift
        // from the courier copy already taken.
        folioActivity.enableDisableViewGroup(addressContainer, false);
        courierDistrictField.setEnabled(false);
        courierDoorField.setEnabled(false);
        courierLocalityField.setEnabled(false);
        courierCityField.setEnabled(false);
        courierPincodeField.setEnabled(false);
    }

    //Fetch District/Commissionerate list
    private void submitCourierRequest() {
        // The base URL comes from the "domain" property. Every request method here builds its call
        // the same way: signed, JSON body, MESEVA headers and a fresh tid.
        String baseParserUrl = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(folioActivity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "MESEVA");
        // Action 188 chooses the endpoint. Its reply is the district/commissionerate list handled
        // under request id 511.
        headers.setAttribute("Action", "188");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("Police NOC", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject data = new JSONObject();
        try {
            // tid is the current time in milliseconds as a string, so each request carries a new
            // value.
            data.put("tid", "" + System.currentTimeMillis());
            data.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            data.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = data.toString();
        // Request id 511 routes the reply to case 511, which fills the commissionerate spinner,
        // collapses the courier section and reveals the commissionerate section.
        httpPostTask.userRequest(folioActivity.getString(R.string.please_wait), 511, baseParserUrl, body);
    }

    /**
     * Fetches the document list for one proof type. onFinish chains four calls in a fixed order:
     * POAD (1001), then POID (1002), POPT (1003) and POOT (1004). apiId picks which case handles
     * each reply.
     */
    private void requestUploadProofs(String proofType, int apiId) {
        String baseParserUrl = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask hPost = new HTTPPostTask(folioActivity, this);
        hPost.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "200");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hPost.setHeaders(headers);
        TraceUtils.logE("Police NOC", "Request Headers: " + headers);
        hPost.setContentType("application/json");
        JSONObject data = new JSONObject();
        try {
            data.put("tid", "" + System.currentTimeMillis());
            data.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            data.put("channel", "ANDROID");
            data.put("prooftype", proofType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = data.toString();
        hPost.userRequest(folioActivity.getString(R.string.please_wait), apiId, baseParserUrl, body);
    }

    /**
     * Requests the police stations for the selected commissionerate.
     */
    private void requestPoliceStations() {
        String baseParserUrl = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask hPost = new HTTPPostTask(folioActivity, this);
        hPost.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "189");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hPost.setHeaders(headers);
        TraceUtils.logE("Police NOC", "Request Headers: " + headers);
        hPost.setContentType("application/json");
        JSONObject data = new JSONObject();
        try {
            data.put("tid", "" + System.currentTimeMillis());
            data.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            data.put("channel", "ANDROID");
            // Reads "discommid" from commissionerateList at spinner position minus one, so a
            // commissionerate must already be chosen. At position 0 the get(-1) throws
            // JSONException, which is logged, and the body goes out without commissionerateid.
            data.put("commissionerateid", Utils.getString((JSONObject) commissionerateList.get(commissionerateSpinner.getSelectedItemPosition() - 1), "discommid"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = data.toString();
        // Request id 512 routes the reply to case 512, which refills the police station spinner.
        hPost.userRequest(folioActivity.getString(R.string.please_wait), 512, baseParserUrl, body);
    }


    /**
     * Rebuilt from the array_relationships resource on each call as objects of the form {"name":
     * entry}. The search dialog lists these, and selectedPosition reads the chosen name at
     * position - 1.
     */
    private JSONArray buildRelationshipArray() {
        String[] relType = folioActivity.getResources().getStringArray(R.array.array_relationships);
        JSONArray json = new JSONArray();
        for (String s : relType) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", s);
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
            json.put(obj);
        }
        return json;
    }


    /**
     * Returns "02" when the courier radio is checked and "01" otherwise. "01" is also returned
     * when no radio is checked, because getCheckedRadioButtonId is then -1.
     */
    private String getDeliveryType() {
        if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        } else {
            return "01";
        }
    }


    /**
     * Load service type values
     */
    private void requestServices() {
        String baseParserUrl = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask hPost = new HTTPPostTask(folioActivity, this);
        hPost.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "MESEVA");
        // Only serviceId 348 (action 216) and 349 (action 220) get an Action header. Any other id
        // sends the request without one.
        if (serviceId == 348) {
            headers.setAttribute("Action", "216");
        } else if (serviceId == 349) {
            headers.setAttribute("Action", "220");
        }
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hPost.setHeaders(headers);
        hPost.setContentType("application/json");
        JSONObject data = new JSONObject();
        try {
            data.put("tid", "" + System.currentTimeMillis());
            data.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            data.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = data.toString();
        // Request id 1005 fills the service type spinner. onError reports failures for this id
        // with showResDescMsg instead of a toast.
        hPost.userRequest(folioActivity.getString(R.string.please_wait), 1005, baseParserUrl, body);
    }


    //----------------------------------------------Validations Handling--------------------------------------------------//

    //Validate All Address Details
    private boolean validateAddressDetails() {
        // Checks run in a fixed order and stop at the first failure. collapseExpandDetails opens
        // the address section, points at the offending field and shows the message. "Select"
        // prompts (p_s) pass true as the last argument, and "enter" prompts pass false. A position
        // of 0 (the prompt) or -1 (nothing selected) both fail.
        if (districtDropdown.getSelectedItemPosition() <= 0) {
            folioActivity.collapseExpandDetails(scrollView, addressContainer, addressArrow, true, districtField, folioActivity.getString(R.string.p_s, districtField.getHint()), true);
            return false;
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, addressContainer, addressArrow, true, cityField, folioActivity.getString(R.string.p_e_, cityField.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(doorNoField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, addressContainer, addressArrow, true, doorNoField, folioActivity.getString(R.string.p_e_, doorNoField.getHint()), false);
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(doorNoField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, addressContainer, addressArrow, true, doorNoField, folioActivity.getString(R.string.door_number_shld_have_atlst_1_number), false);
            return false;
        } else if (TextUtils.isEmpty(localityField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, addressContainer, addressArrow, true, localityField, folioActivity.getString(R.string.p_e_, localityField.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(pincodeField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, addressContainer, addressArrow, true, pincodeField, folioActivity.getString(R.string.p_e_pin_code), false);
            return false;
        } else if (!Utils.isPINValid(pincodeField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, addressContainer, addressArrow, true, pincodeField, folioActivity.getString(R.string.p_e_valid_pin_code), false);
            return false;
        }
        return true;
    }

    //Validate All Applicant Details
    private boolean validateApplicantDetails() {
        // Applicant checks in order: name, surname, age present and in range, occupation,
        // relationship, relative names if shown, mobile, email, and vehicle fields if shown. Only
        // the first failure is reported.
        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, applicantNameField, folioActivity.getString(R.string.p_e_applicant_name), false);
            return false;
        } else if (TextUtils.isEmpty(applicantSurnameField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, applicantSurnameField, folioActivity.getString(R.string.p_e, applicantSurnameField.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(ageField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, ageField, folioActivity.getString(R.string.p_e, ageField.getHint()), false);
            return false;
        } else if (!(Integer.parseInt(ageField.getText().toString().trim()) >= 18 && Integer.parseInt(ageField.getText().toString().trim()) <= 120)) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, ageField, folioActivity.getString(R.string.p_e_age_should_be_in_between_18_120), false);
            return false;
        } else if (TextUtils.isEmpty(occupationField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, occupationField, folioActivity.getString(R.string.p_e, occupationField.getHint()), false);
            return false;
        } else if (relationshipSpinner.getSelectedItemPosition() <= 0) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, relativeFirstNameField, folioActivity.getString(R.string.p_s, relationshipTypeField.getHint()), true);
            return false;
        } else if (relativeFirstNameGroup.getVisibility() == View.VISIBLE && TextUtils.isEmpty(relativeFirstNameField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, relativeFirstNameField, folioActivity.getString(R.string.p_e, relativeFirstNameField.getHint()), false);
            return false;
        } else if (relativeLastNameGroup.getVisibility() == View.VISIBLE && TextUtils.isEmpty(relativeLastNameField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, relativeLastNameField, folioActivity.getString(R.string.p_e, relativeLastNameField.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, mobileField, folioActivity.getString(R.string.prompt_mobile) + " " + folioActivity.getString(R.string.required_str), false);
            return false;
        } else if (!Utils.isMobileNumberValid(mobileField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, mobileField, folioActivity.getString(R.string.prompt_mobile) + " " + folioActivity.getString(R.string.invalid_str), false);
            return false;
        } else if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, emailField, folioActivity.getString(R.string.prompt_email) + " " + folioActivity.getString(R.string.required_str), false);
            return false;
        } else if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, emailField, folioActivity.getString(R.string.error_invalid_email), false);
            return false;
        } else if (vehicleNoLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(vehicleNoField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, vehicleNoField, folioActivity.getString(R.string.p_e, vehicleNoField.getHint()), false);
            return false;
        } else if (vehicleNoLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(chassisNoField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, chassisNoField, folioActivity.getString(R.string.p_e, chassisNoField.getHint()), false);
            return false;
        } else if (vehicleNoLayout.getVisibility() == View.VISIBLE && chassisNoField.getText().toString().trim().length() < 5) {
            folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, true, chassisNoField, folioActivity.getString(R.string.p_e_valid_id_proof_no_replacable, chassisNoField.getHint()), false);
            return false;
        }
        return true;
    }

    //Validate All Commissionerate Details
    private boolean validateCommissionerateDetails() {
        // Checks run in order: commissionerate chosen, remarks entered, then the police station or
        // the landmark, depending on which one the jurisdiction radio made visible.
        if (commissionerateSpinner.getSelectedItemPosition() <= 0) {
            folioActivity.collapseExpandDetails(scrollView, commissionerateContainer, commissionerateArrow, true, commissionerateField, folioActivity.getString(R.string.p_s, commissionerateField.getHint()), true);
            return false;
        } else if (TextUtils.isEmpty(remarksField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, commissionerateContainer, commissionerateArrow, true, remarksField, folioActivity.getString(R.string.p_e, remarksField.getHint()), false);
            return false;
        } else if (policeStationLayout.getVisibility() == View.VISIBLE && policeStationSpinner.getSelectedItemPosition() <= 0) {
            folioActivity.collapseExpandDetails(scrollView, commissionerateContainer, commissionerateArrow, true, policeStationField, folioActivity.getString(R.string.p_s, policeStationField.getHint()), true);
            return false;
        } else if (nearestLandmarkLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(nearestLandmarkField.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, commissionerateContainer, commissionerateArrow, true, nearestLandmarkField, folioActivity.getString(R.string.p_e, nearestLandmarkField.getHint()), false);
            return false;
        }
        return true;
    }


    /**
     * Courier address checks apply only while the courier option is checked. With any other choice
     * the section always passes.
     */
    private boolean validateCourierDetails() {
        if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            // The activity's generic field check runs over every input in courierOptionsContainer
            // before the digit, pincode format and server-confirmed pincode checks below.
            if (!folioActivity.validateEditText(courierOptionsContainer, scrollView, courierContainer, courierArrow)) {
                return false;
            }
            if (!Utils.isHavingAtleaseOneDigit(courierDoorField.getText().toString().trim())) {
                folioActivity.collapseExpandDetails(scrollView, courierContainer, courierArrow, true, courierDoorField, folioActivity.getString(R.string.shld_have_atlst_1_number, courierDoorField.getHint()), false);
                return false;
            } else if (!Utils.isPINValid(courierPincodeField.getText().toString().trim())) {
                folioActivity.collapseExpandDetails(scrollView, courierContainer, courierArrow, true, courierPincodeField, folioActivity.getString(R.string.p_e_valid_pin_code), false);
                return false;
            } else if (!pincodeValid) {
                folioActivity.collapseExpandDetails(scrollView, courierContainer, courierArrow, true, courierPincodeField, folioActivity.getString(R.string.courier_not_available), false);
                return false;
            }
        }
        return true;
    }


    //Get the current data from the views
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(applicantNameField);
        viewList.add(applicantSurnameField);
        viewList.add(mobileField);
        viewList.add(emailField);
        viewList.add(genderGroup);
        viewList.add(ageField);
        viewList.add(occupationField);
        return getCurrentText(viewList);
    }

    /**
     * Reports unsaved work when the collected text is not empty or when the inherited isDirty flag
     * is set. Any exception while reading the views makes it return false, so back navigation is
     * not blocked.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * With unsaved input it returns the result of the go-back confirmation. Otherwise false lets
     * the host handle back normally.
     */
    @Override
    public boolean back() {
        if (isDirty()) { //check if app is in editing state
            return displayGoBackConfirmation();
        }
        return false;
    }

    //Validate Upload Proofs of the Applicant
    @Override
    public boolean isValidUploads() {
        // Walks the shared upload map and stops at the first required entry that has no file id
        // yet. An empty map passes.
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            UploadFile file = GOTServicesApplication.uploadKeyLabels.get(key);
            if (file != null && TextUtils.isEmpty(file.getFileId()) && !file.isOptional()) {
                // With no upload label, the message is built from the title label with the colonV
                // text removed; replaceAll treats that text as a regular expression. Otherwise the
                // "!DOC_NAME!" placeholder in please_upload is replaced by the upload label.
                if (TextUtils.isEmpty(file.getFileUploadLabel())) {
                    folioActivity.collapseExpandDetails(scrollView, uploadContainer, uploadArrow, true, null, folioActivity.getString(R.string.p_s, file.getFileUploadTitleLabel()).replaceAll(folioActivity.getString(R.string.colonV), ""), true);
                } else {
                    folioActivity.collapseExpandDetails(scrollView, uploadContainer, uploadArrow, true, null, folioActivity.getString(R.string.please_upload).replace("!DOC_NAME!", file.getFileUploadLabel()), true);
                }
                return false;
            }
        }
        return true;
    }

    /*
     * onAttach is called once the fragment is associated with its activity.
     * */
    @Override
    public void onAttach(@NotNull Context context) {
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener. If it
        // is not, these casts throw ClassCastException during attach.
        super.onAttach(context);
        folioActivity = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Handles the section headers, continue buttons and search fields
     */
    @Override
    public void onClick(View v) {
        // One handler serves every clickable view registered in onCreateView. The keyboard is
        // hidden first, and any exception in a branch is logged rather than rethrown.
        try {
            folioActivity.hideOnlySoftKeyboard();
            int id = v.getId();
            // Tapping a section header only toggles that section. Passing false and an empty
            // message means no error is shown.
            if (id == R.id.serviceTxtRL) {
                folioActivity.collapseExpandDetails(scrollView, serviceContainer, serviceArrow, false, null, "", false);
            } else if (id == R.id.applicantTxtRL) {
                folioActivity.collapseExpandDetails(scrollView, applicantContainer, applicantArrow, false, null, "", false);
            } else if (id == R.id.applicantAddressDetailsTxtRL) {
                folioActivity.collapseExpandDetails(scrollView, addressContainer, addressArrow, false, null, "", false);
            } else if (id == R.id.courierAddressTxtRL) {
                folioActivity.collapseExpandDetails(scrollView, courierContainer, courierArrow, false, null, "", false);
            } else if (id == R.id.districtCommissionerateTxtRL) {
                folioActivity.collapseExpandDetails(scrollView, commissionerateContainer, commissionerateArrow, false, null, "", false);
            } else if (id == R.id.uploadProofsTxtRL) {
                folioActivity.collapseExpandDetails(scrollView, uploadContainer, uploadArrow, false, null, "", false);
            } else if (id == R.id.paymentDetailsTxtRL) {
                folioActivity.collapseExpandDetails(scrollView, paymentContainer, paymentArrow, false, null, "", false);
            } else if (id == R.id.verifyTV) {
                // The verifyTV action in the confirmation dialog closes it and pops one entry off
                // the activity's fragment back stack.
                folioActivity.closeDialog(confirmDialog);
                folioActivity.clearOneFragmentBackStack();
            } else if (id == R.id.applicantDetailsContinueButton) {
                // The applicant step advances only through the district list reply (502). That
                // reply fills the address district spinner and reveals the address section.
                if (validateApplicantDetails()) {
                    getDistrictDetails();
                }

            } else if (id == R.id.btnServiceContinue) {
                // The service step makes no request. Once a service name is shown it hides its
                // button, collapses itself by simulating a header tap, reveals the applicant
                // section, and disables the service input so the chosen service cannot change.
                if (TextUtils.isEmpty(serviceTypeField.getText().toString().trim())) {
                    folioActivity.collapseExpandDetails(scrollView, serviceContainer, serviceArrow, true, serviceTypeField, folioActivity.getString(R.string.p_s, serviceTypeField.getHint()), true);
                } else {
                    serviceContinueButton.setVisibility(View.GONE);
                    this.serviceToggleRL.callOnClick();
                    applicantDetailsView.setVisibility(View.VISIBLE);
                    serviceTypeLayout.setEnabled(false);
                }
            } else if (id == R.id.applicantAddressDetailsContinueButton) {
                if (validateAddressDetails()) {
                    // The address step fetches payment details (514). The first successful reply
                    // prefills and reveals the courier section.
                    getPaymentDetails();
                }
            } else if (id == R.id.courierDetailsProceedButton) {
                if (validateCourierDetails()) {
                    // Despite the name, submitCourierRequest fetches the district/commissionerate
                    // list (511). Its reply reveals the commissionerate section.
                    submitCourierRequest();
                }

            } else if (id == R.id.commissionerateDetailsContinueButton) {
                // Starts the four-step proof list chain with POAD. The upload section appears only
                // after the fourth reply.
                if (validateCommissionerateDetails())
                    requestUploadProofs("POAD", 1001);
            } else if (id == R.id.uploadDocContinueButton) {
                if (isValidUploads()) {
                    // Rebuilds the fee rows from the paymentDetails already held from the last 514
                    // reply. No request is made here.
                    showPaymentDetails();
                    uploadContinueButton.setVisibility(View.GONE);
                    this.uploadToggleRL.callOnClick();
                    paymentDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.proceedToPayButton) {
                // Moves focus onto the payment title before validating, so focus leaves whichever
                // input was last edited.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                // Every section is re-checked in form order, because earlier sections can still be
                // reopened and edited. The && chain stops at the first failing section, which gets
                // opened, and only a full pass shows the confirmation dialog.
                if (validateApplicantDetails()
                        && validateAddressDetails()
                        && validateCourierDetails()
                        && validateCommissionerateDetails()
                        && isValidUploads()) {
                    showConfirmationDialog();
                }
            }
            //Validate click of All Spinners
            else if (id == R.id.relationshipTypeET) {
                // A search dialog is opened only once the spinner has items. Item 0, the prompt,
                // serves as the dialog title.
                if (relationshipSpinner.getItemAtPosition(0) == null) {
                    return;
                }
                folioActivity.launchSearch(relationshipSpinner.getItemAtPosition(0).toString(), buildRelationshipArray(), spinnerCallback, relationshipSpinner);
            } else if (id == R.id.serviceTypeET) {
                if (serviceTypeSpinner2.getItemAtPosition(0) == null) {
                    return;
                }
                if (serviceTypeLayout == null) {
                    return;
                }
                // The service search is titled with the input layout's hint. It lists serviceList
                // by its "servicename" field.
                folioActivity.launchSearch(Objects.requireNonNull(serviceTypeLayout.getHint()).toString(), serviceList, spinnerCallback, serviceTypeSpinner2, "servicename");
            } else if (id == R.id.districtNameET) {
                if (districtDropdown.getItemAtPosition(0) == null) {
                    return;
                }
                // The address district and courier district searches share the same districtList.
                folioActivity.launchSearch(districtDropdown.getItemAtPosition(0).toString(), districtList, spinnerCallback, districtDropdown);
            } else if (id == R.id.courierDistrictET) {
                if (courierDistrictSpinner.getItemAtPosition(0) == null) {
                    return;
                }
                folioActivity.launchSearch(courierDistrictSpinner.getItemAtPosition(0).toString(), districtList, spinnerCallback, courierDistrictSpinner);
            } else if (id == R.id.districtCommissionerateET) {
                if (commissionerateSpinner.getItemAtPosition(0) == null) {
                    return;
                }
                // The commissionerate and police station searches list their arrays by the named
                // JSON field, matching the keys selectedPosition reads back.
                folioActivity.launchSearch(commissionerateSpinner.getItemAtPosition(0).toString(), commissionerateList, spinnerCallback, commissionerateSpinner, "distcommname");
            } else if (id == R.id.policeStationET) {
                if (policeStationSpinner.getItemAtPosition(0) == null) {
                    return;
                }
                folioActivity.launchSearch(policeStationSpinner.getItemAtPosition(0).toString(), policeStationList, spinnerCallback, policeStationSpinner, "policestationname");
            }

            //Continue button on the confirmation dialog
            else if (id == R.id.continueSubmitTV) {
                // The confirmation dialog's continue action closes it and then builds and submits
                // the application through submitApplication.
                folioActivity.closeDialog(confirmDialog);
                submitApplication();
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied from the stored index on every call, including calls that return
        // the cached view.
        String[] langLocale = folioActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(folioActivity, langLocale[APIDao.getInstance(folioActivity).getLocaleIndex()]);
        spinnerCallback = this;
        // The inflated view is cached, so coming back to this fragment reuses the existing views
        // and entered data. All wiring and the service request below run only on the first call.
        if (rootView != null)
            return rootView;
        else
            rootView = inflater.inflate(R.layout.fragment_missing_lost_docs_articles, container, false);
        setHasOptionsMenu(true);

        //Initiating API Dao Instance
        apiDao = APIDao.getInstance(folioActivity);

        // Without arguments, serviceId stays 0 and the titles stay null, so no 348/349-specific
        // behaviour applies.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceCode = getArguments().getString("service", "MESEVA");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        folioActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        scrollView = rootView.findViewById(R.id.scrollView);

        //Assigning views of Service Layout
        View missingLostDocsArticlesView = rootView.findViewById(R.id.missingLostDetailsView);
        serviceContainer = missingLostDocsArticlesView.findViewById(R.id.llServiceInner);
        serviceToggleRL = missingLostDocsArticlesView.findViewById(R.id.serviceTxtRL);
        serviceToggleRL.setOnClickListener(this);
        serviceArrow = missingLostDocsArticlesView.findViewById(R.id.serviceViewArrow);
        serviceTypeSpinner2 = missingLostDocsArticlesView.findViewById(R.id.serviceTypeSP);
        serviceTypeLayout = missingLostDocsArticlesView.findViewById(R.id.serviceTypeIL);
        // For 349 the hint changes. case 1005 later inserts that hint as spinner item 0, so it
        // also becomes the prompt and search title.
        if (serviceId == 349) {
            serviceTypeLayout.setHint(folioActivity.getString(R.string.service_required));
        }
        serviceTypeField = missingLostDocsArticlesView.findViewById(R.id.serviceTypeET);
        serviceTypeField.setOnClickListener(this);
        serviceContinueButton = missingLostDocsArticlesView.findViewById(R.id.btnServiceContinue);
        serviceContinueButton.setOnClickListener(this);

        //Assigning views of Applicant Details
        applicantDetailsView = rootView.findViewById(R.id.applicantDetailsView);
        applicantContainer = applicantDetailsView.findViewById(R.id.llApplicantInner);
        applicantToggleRL = applicantDetailsView.findViewById(R.id.applicantTxtRL);
        applicantToggleRL.setOnClickListener(this);
        applicantArrow = applicantDetailsView.findViewById(R.id.applicantViewArrow);
        applicantNameField = applicantDetailsView.findViewById(R.id.applicantNameET);
        applicantSurnameField = applicantDetailsView.findViewById(R.id.applicantSurnameET);
        genderGroup = rootView.findViewById(R.id.radioGroupGender);
        ageField = applicantDetailsView.findViewById(R.id.ageET);
        occupationField = applicantDetailsView.findViewById(R.id.occupationET);
        relationshipSpinner = applicantDetailsView.findViewById(R.id.relationshipTypeSpinner);
        relationshipTypeField = applicantDetailsView.findViewById(R.id.relationshipTypeET);
        relationshipTypeField.setOnClickListener(this);
        relativeFirstNameGroup = applicantDetailsView.findViewById(R.id.relativeFirstNameIL);
        relativeFirstNameField = applicantDetailsView.findViewById(R.id.relativeFirstNameET);
        relativeLastNameGroup = applicantDetailsView.findViewById(R.id.relativeLastNameIL);
        relativeLastNameField = applicantDetailsView.findViewById(R.id.relativeLastNameET);
        mobileField = applicantDetailsView.findViewById(R.id.mobileNumberET);
        emailField = applicantDetailsView.findViewById(R.id.emailET);
        vehicleNoLayout = applicantDetailsView.findViewById(R.id.vehicleNoIL);
        vehicleNoField = applicantDetailsView.findViewById(R.id.vehicleNoET);
        vehicleChassisLayout = applicantDetailsView.findViewById(R.id.vehicleChassisNoIL);
        chassisNoField = applicantDetailsView.findViewById(R.id.vehicleChassisNoET);
        applicantContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContinueButton);
        applicantContinueButton.setOnClickListener(this);

        //Assigning views of Applicant Address Details
        addressDetailsView = rootView.findViewById(R.id.applicantAddressDetailsView);
        addressContainer = addressDetailsView.findViewById(R.id.addressDetailsViewInnerLL);
        addressToggleRL = addressDetailsView.findViewById(R.id.applicantAddressDetailsTxtRL);
        addressToggleRL.setOnClickListener(this);
        addressArrow = addressDetailsView.findViewById(R.id.applicantAddressViewArrow);
        cityField = addressDetailsView.findViewById(R.id.cityET);
        doorNoField = addressDetailsView.findViewById(R.id.doorNoET);
        localityField = addressDetailsView.findViewById(R.id.localityET);
        pincodeField = addressDetailsView.findViewById(R.id.pincodeET);
        // Pressing done on the pincode field triggers the address continue button.
        setOnEditorActionListner(pincodeField);
        districtDropdown = addressDetailsView.findViewById(R.id.districtSpinner);
        districtField = addressDetailsView.findViewById(R.id.districtNameET);
        districtField.setOnClickListener(this);
        stateField = addressDetailsView.findViewById(R.id.stateNameET);
        stateField.setOnClickListener(this);
        addressContinueButton = addressDetailsView.findViewById(R.id.applicantAddressDetailsContinueButton);
        addressContinueButton.setOnClickListener(this);

        //Assigning View for Courier Details
        courierDetailsView = rootView.findViewById(R.id.courierDetailsView);
        courierArrow = courierDetailsView.findViewById(R.id.courierAddressViewArrow);
        courierContainer = courierDetailsView.findViewById(R.id.llCourierAddressInner);
        courierToggleRL = courierDetailsView.findViewById(R.id.courierAddressTxtRL);
        courierToggleRL.setOnClickListener(this);
        courierNoteView = courierDetailsView.findViewById(R.id.courierNoteTv);
        courierOptionsContainer = courierDetailsView.findViewById(R.id.llAvailCourier);
        courierGroup = courierDetailsView.findViewById(R.id.radioGroupCourier);
        // Each change of the courier choice updates the note and visible fields and re-fetches
        // payment details for the new delivery type.
        courierGroup.setOnCheckedChangeListener((group, checkedId) -> onCourierOptionChanged(group, checkedId));
        courierDistrictSpinner = courierDetailsView.findViewById(R.id.courierDistrictSpinner);
        courierDistrictField = courierDetailsView.findViewById(R.id.courierDistrictET);
        courierDistrictField.setOnClickListener(this);
        courierDoorField = courierDetailsView.findViewById(R.id.courierDoorNumET);
        courierLocalityField = courierDetailsView.findViewById(R.id.courierLocalityET);
        courierCityField = courierDetailsView.findViewById(R.id.courierCityET);
        courierPincodeField = courierDetailsView.findViewById(R.id.courierPincodeET);
        // Registers the server-side courier pincode check with this fragment as listener. The
        // PINCODE_VALIDATOR case in onFinish is what sets pincodeValid.
        folioActivity.validateCourierPincode(String.valueOf(serviceId), courierPincodeField, this);
        courierProceedButton = courierDetailsView.findViewById(R.id.courierDetailsProceedButton);
        courierProceedButton.setOnClickListener(this);

        //Assigning views of District/Commissionerate Details
        commissionerateDetailsView = rootView.findViewById(R.id.commissionerateDetailsView);
        commissionerateContainer = commissionerateDetailsView.findViewById(R.id.districtCommissionerateViewInnerLL);
        commissionerateArrow = commissionerateDetailsView.findViewById(R.id.districtCommissionerateViewArrow);
        commissionerateToggleRL = commissionerateDetailsView.findViewById(R.id.districtCommissionerateTxtRL);
        commissionerateToggleRL.setOnClickListener(this);
        commissionerateSpinner = commissionerateDetailsView.findViewById(R.id.districtCommissionerateSpinner);
        commissionerateField = commissionerateDetailsView.findViewById(R.id.districtCommissionerateET);
        commissionerateField.setOnClickListener(this);
        TextInputLayout remarksGroup = commissionerateDetailsView.findViewById(R.id.remarksIL);
        remarksField = commissionerateDetailsView.findViewById(R.id.remarksET);
        jurisdictionGroup = commissionerateDetailsView.findViewById(R.id.radioGroupJurisdiction);
        policeStationSpinner = commissionerateDetailsView.findViewById(R.id.policeStationSpinner);
        policeStationLayout = commissionerateDetailsView.findViewById(R.id.policeStationIL);
        policeStationField = commissionerateDetailsView.findViewById(R.id.policeStationET);
        policeStationField.setOnClickListener(this);
        nearestLandmarkLayout = commissionerateDetailsView.findViewById(R.id.nearestLandmarkIL);
        nearestLandmarkField = commissionerateDetailsView.findViewById(R.id.nearestLandmarkET);
        // Switching jurisdiction swaps between the police station and nearest landmark inputs; see
        // onJurisdictionChanged.
        jurisdictionGroup.setOnCheckedChangeListener((group, checkedId) -> onJurisdictionChanged(group, checkedId));
        // Service 348 asks for the reason instead of generic remarks.
        remarksGroup.setHint((serviceId == 348) ? folioActivity.getString(R.string.reason_missing_document) : folioActivity.getString(R.string.prompt_remarks));
        commissionerateContinueButton = commissionerateDetailsView.findViewById(R.id.commissionerateDetailsContinueButton);
        commissionerateContinueButton.setOnClickListener(this);

        //Assigning views for Upload Proofs
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        // The upload section's button is relabelled "proceed". Its click shows the payment section
        // locally.
        uploadContinueButton.setText(folioActivity.getString(R.string.proceed));
        uploadContinueButton.setOnClickListener(this);
        uploadContainer = uploadProofsView.findViewById(R.id.llProofsLayoutInner);
        uploadArrow = uploadProofsView.findViewById(R.id.uploadProofsViewArrow);
        proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        uploadToggleRL = uploadProofsView.findViewById(R.id.uploadProofsTxtRL);
        uploadToggleRL.setOnClickListener(this);

        //Assigning views of Payment Details
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        paymentLayout = paymentDetailsView.findViewById(R.id.paymentDetailsLayout);
        paymentContainer = paymentDetailsView.findViewById(R.id.llPaymentDetailsInner);
        paymentArrow = paymentDetailsView.findViewById(R.id.paymentDetailsViewArrow);
        paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL).setOnClickListener(this);
        paymentDetailsView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);


        //Applicant Name, Mobile and Email
        applicantNameField.setText(apiDao.getString("firstname", ""));
        mobileField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(apiDao.getString("email", ""));
        requestServices();
        return rootView;
    }

    @Override
    public void onError(String error, int requestedId) {
        try {
            if (requestedId == 1005) {
                folioActivity.showResDescMsg(error, true);
            } else {
                folioActivity.showToast(folioActivity, error);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object result, int serviceId) {
        if (result == null)
            return;
        try {
            JSONObject resultJson = new JSONObject(result.toString());
            switch (serviceId) {
                //Get service Values
                case 1005:
                    TraceUtils.logE(logTag, "Services List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        serviceList = resultJson.optJSONArray("items");
                        List<String> services = Utils.getStringListFromJson(serviceList, "servicename");
                        // The layout hint goes in at position 0, so spinner position p corresponds
                        // to serviceList index p - 1.
                        services.add(0, String.valueOf(serviceTypeLayout.getHint()));
                        Utils.setSpinnerValues(folioActivity, serviceTypeSpinner2, services);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;
                //Get District List
                case 502:
                    TraceUtils.logE(logTag, "District list: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        districtList = resultJson.optJSONArray("items");
                        List<String> districtCodes = Utils.getStringListFromJson(districtList, "name");
                        districtCodes.add(0, folioActivity.getString(R.string.select_district));
                        Utils.setSpinnerValues(folioActivity, districtDropdown, districtCodes);
                        // Collapses the applicant section through its header's click handler
                        // before revealing the address section.
                        applicantContinueButton.setVisibility(View.GONE);
                        applicantToggleRL.callOnClick();
                        addressDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;
                case Constants.PINCODE_VALIDATOR:
                    TraceUtils.logE(logTag, "Pincode Response: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        pincodeValid = true;
                        // The error is cleared in both branches. A tick or a warning icon then
                        // shows the result, and the failure branch also opens a message dialog.
                        courierPincodeField.setError(null);
                        courierPincodeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                    } else {
                        courierPincodeField.setError(null);
                        courierPincodeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                        // Any open message dialog is removed first so repeated failures do not
                        // stack dialogs.
                        folioActivity.removeMessageDialogFragByTag();
                        MessageDialog md = MessageDialog.newInstance(folioActivity.getString(R.string.message), "", folioActivity.getResDescMsg(resultJson, "resDesc"));
                        md.show(folioActivity.getSupportFragmentManager(), "msgDetailDialog");
                        pincodeValid = false;
                    }
                    break;

                //----------------------------------------Payment Details-------------------------------------------------//
                case 514:
                    TraceUtils.logE(logTag, "Payment Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        // This reply can arrive several times: once from address continue and
                        // again after each courier choice change. The latest reply always replaces
                        // paymentDetails and redraws the fee rows.
                        paymentDetails = resultJson;
                        showPaymentDetails();
                        // The flow advances only while the courier section is still hidden, that
                        // is, on the first successful reply. Later replies only refresh the
                        // amounts.
                        if (courierDetailsView.getVisibility() != View.GONE) return;
                        addressContinueButton.setVisibility(View.GONE);
                        addressToggleRL.callOnClick();
                        // The address is copied into the courier fields and locked before the
                        // courier section is shown.
                        prefillCourierDetails();
                        courierDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;

                //Get Commissionerate List
                case 511:
                    TraceUtils.logE(logTag, "District/Commissionerate list: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        commissionerateList = resultJson.optJSONArray("items");
                        List<String> commissionerates = Utils.getStringListFromJson(commissionerateList, "distcommname");
                        commissionerates.add(0, folioActivity.getString(R.string.district_commissionerate));
                        Utils.setSpinnerValues(folioActivity, commissionerateSpinner, commissionerates);
                        // Collapses the courier section and reveals the commissionerate section
                        // with its freshly filled spinner.
                        courierProceedButton.setVisibility(View.GONE);
                        courierToggleRL.callOnClick();
                        commissionerateDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;

                //Get Police Stations List
                case 512:
                    TraceUtils.logE(logTag, "Police stations list: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        policeStationList = resultJson.optJSONArray("items");
                        List<String> policeStations = Utils.getStringListFromJson(policeStationList, "policestationname");
                        // A police station prompt goes in at 0. selectedPosition then reads
                        // policeStationList at position - 1.
                        policeStations.add(0, folioActivity.getString(R.string.police_station));
                        Utils.setSpinnerValues(folioActivity, policeStationSpinner, policeStations);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;

                //Get Uploads Layout
                case 1001:
                    TraceUtils.logE(logTag, "Address Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        // Each proof reply stores its list and requests the next proof type. A
                        // failure anywhere stops the chain and the upload section never appears.
                        addressProofList = resultJson.optJSONArray("items");
                        requestUploadProofs("POID", 1002);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;
                case 1002:
                    TraceUtils.logE(logTag, "ID Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        idProofList = resultJson.optJSONArray("items");
                        requestUploadProofs("POPT", 1003);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;
                case 1003:
                    TraceUtils.logE(logTag, "Petition Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        petitionProofList = resultJson.optJSONArray("items");
                        requestUploadProofs("POOT", 1004);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;
                case 1004:
                    TraceUtils.logE(logTag, "Other Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultJson.optString("resCode"))) {
                        JSONArray otherProofList = resultJson.optJSONArray("items");
                        // The shared map is cleared and refilled with the four proof keys, each
                        // paired with its server list. This replaces anything left from an earlier
                        // run of the chain.
                        GOTServicesApplication.uploadKeyLabels.clear();
                        GOTServicesApplication.uploadKeyLabels.put("POAD", new UploadFile(false, "POAD", folioActivity.getString(R.string.address_proof), "", false, R.string.address_proof, addressProofList));
                        GOTServicesApplication.uploadKeyLabels.put("POID", new UploadFile(false, "POID", folioActivity.getString(R.string.upload_id_proof), "", false, R.string.upload_id_proof, idProofList));
                        GOTServicesApplication.uploadKeyLabels.put("POPT", new UploadFile(false, "POPT", folioActivity.getString(R.string.petition_proof), "", false, R.string.petition_proof, petitionProofList));
                        GOTServicesApplication.uploadKeyLabels.put("POOT", new UploadFile(false, "POOT", folioActivity.getString(R.string.others), "", false, R.string.others, otherProofList));
                        // The inherited Parent.populateUploadLayoutForPoliceNoc builds the upload
                        // views inside proofsLayout from the freshly filled map.
                        populateUploadLayoutForPoliceNoc(proofsLayout);
                        commissionerateContinueButton.setVisibility(View.GONE);
                        commissionerateToggleRL.callOnClick();
                        uploadProofsView.setVisibility(View.VISIBLE);
                    } else {
                        folioActivity.showResDescMsg(resultJson, "resDesc");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title bar is reset each time this fragment becomes visible again, not only when its
        // view is created.
        if (!hidden)
            interactionListener.onFragmentInteraction(serviceTitle, deptTitle, false);        //Callback for handling the title bar data
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Callback for handling the title bar data
        interactionListener.onFragmentInteraction(serviceTitle, deptTitle, false);
        // Records a screen view under the service title.
        AppAnalytic.getInstance(folioActivity).analyticScreen(folioActivity, serviceTitle);
    }


    private void setOnEditorActionListner(EditText edittext) {
        // The listener passes the EditText along so onEditorAction can decide by id which continue
        // button to press.
        edittext.setOnEditorActionListener((v, actionId, event) -> onEditorAction(edittext, v, actionId, event));
    }

    /**
     * Until a payment reply arrives, the courier note shows "0" as the fee. showPaymentDetails
     * later rewrites it with the postal fee from the new reply.
     */
    private void onCourierOptionChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteView.setText(folioActivity.getString(R.string.courier_yes_hint, "0"));
            courierOptionsContainer.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(folioActivity.getString(R.string.courier_no_hint));
            courierOptionsContainer.setVisibility(View.GONE);
        }
        // The fees depend on the delivery type, so every change of choice re-requests payment
        // details (514) with the new getDeliveryType value.
        getPaymentDetails();
    }

    private void onJurisdictionChanged(RadioGroup group, int checkedId) {
        // "Yes" shows the police station input and clears the landmark. Stations are fetched only
        // when a commissionerate is already chosen and no list is loaded yet.
        if (checkedId == R.id.yesRadioButton) {
            policeStationLayout.setVisibility(View.VISIBLE);
            nearestLandmarkLayout.setVisibility(View.GONE);
            nearestLandmarkField.setText("");
            if ((!TextUtils.isEmpty(commissionerateField.getText().toString().trim())) && (policeStationList == null)) {
                requestPoliceStations();
            }
        } else {
            // Any other choice hides the police station input, clears its text, and requires a
            // nearest landmark instead.
            policeStationLayout.setVisibility(View.GONE);
            policeStationField.setText("");
            nearestLandmarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only IME_ACTION_DONE triggers a continue button, chosen by the EditText's id. Returning true
     * consumes every editor action, including ones that are not DONE.
     */
    private boolean onEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.vehicleChassisNoET) {
                applicantContinueButton.callOnClick();
            } else if (editText.getId() == R.id.pincodeET) {
                addressContinueButton.callOnClick();
            }
        }
        return true;
    }

    /**
     * Redraws the fee rows from scratch each time. A row is added only when its amount is
     * non-empty, not the literal "null", and parses above zero. A postalfee of "0" therefore shows
     * no postal row.
     */
    private void showPaymentDetails() {
        try {
            clearPaymentDetails();
            fillPaymentLabels();
            // With courier chosen, the note's placeholder fee is replaced by the server's postal
            // fee.
            if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(folioActivity.getString(R.string.courier_yes_hint, paymentDetails.optString("postalfee")));
            }
            LayoutInflater inflater = LayoutInflater.from(folioActivity);
            for (Map.Entry<String, String> entrySet : labelMap.entrySet()) {
                String keyValue = entrySet.getKey();
                View view = inflater.inflate(R.layout.item_key_value, null, false);
                TextView labelText, labelValue;
                labelText = view.findViewById(R.id.label);
                labelValue = view.findViewById(R.id.labelvalue);
                labelText.setText(labelMap.get(keyValue));
                String value = amountMap.get(keyValue);
                if (value != null && !TextUtils.isEmpty(value) && !value.equals("null")) {
                    // A value that does not parse as a float throws. The catch below logs it, and
                    // the rows not yet added are left out.
                    if (Float.parseFloat(value) > 0) {
                        labelValue.setText(String.format(Locale.US, "%s %s", folioActivity.getString(R.string.rupee_symbol), value));
                        // A row is highlighted in bold primary colour when its map key contains
                        // the lowercased label_total text.
                        if (keyValue.toLowerCase().contains(folioActivity.getString(R.string.label_total).toLowerCase())) {
                            labelText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folioActivity, R.color.colorPrimary) + "><b>" + labelMap.get(keyValue), HtmlCompat.FROM_HTML_MODE_LEGACY));
                            labelValue.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folioActivity, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", folioActivity.getString(R.string.rupee_symbol), value), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }
                        paymentLayout.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Clearing both maps and the layout first prevents repeated payment replies from adding
     * duplicate rows.
     */
    private void clearPaymentDetails() {
        paymentLayout.removeAllViews();
        labelMap.clear();
        amountMap.clear();
    }

    /**
     * Registers the four fee keys in display order. Missing keys in paymentDetails become empty
     * strings through optString, and showPaymentDetails then skips those rows.
     */
    private void fillPaymentLabels() {
        try {
            labelMap.put("servicefee", folioActivity.getString(R.string.prompt_service_charge));
            labelMap.put("servicefeecsc", folioActivity.getString(R.string.prompt_user_charge));
            labelMap.put("postalfee", folioActivity.getString(R.string.postal_fee));
            labelMap.put("totalamount", folioActivity.getString(R.string.dl_total_amount));
            amountMap.put("servicefee", paymentDetails.optString("servicefee"));
            amountMap.put("servicefeecsc", paymentDetails.optString("servicefeecsc"));
            amountMap.put("postalfee", paymentDetails.optString("postalfee"));
            amountMap.put("totalamount", paymentDetails.optString("totalamount"));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    //Final Submit on payment details
    private void submitApplication() {
        // Builds the application body from every section and launches payment. An exception
        // anywhere, such as a spinner still at its prompt, is logged, and the payment screen is
        // not launched.
        JSONObject data = new JSONObject();
        JSONObject formAttachment = null;
        try {
            data.put("tid", "" + System.currentTimeMillis());
            data.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            data.put("channel", "ANDROID");
            data.put("email", apiDao.getString("email", ""));
            // Service id and name come from serviceList at spinner position minus one, matching
            // the prompt inserted at 0 in case 1005.
            data.put("certificatesservicerequiredid", Utils.getString((JSONObject) serviceList.get(serviceTypeSpinner2.getSelectedItemPosition() - 1), "serviceid"));
            data.put("certificatesservicerequiredname", Utils.getString((JSONObject) serviceList.get(serviceTypeSpinner2.getSelectedItemPosition() - 1), "servicename"));
            data.put("certificatesservicefee", paymentDetails.optString("totalamount"));
            data.put("firstname", applicantNameField.getText().toString().trim());
            data.put("surname", applicantSurnameField.getText().toString().trim());
            // Only the male and female radios map to their own labels. Any other state, including
            // none checked, sends "Others".
            data.put("gender", (genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton) ? "Male" : (genderGroup.getCheckedRadioButtonId() == R.id.femaleRadioButton) ? "Female" : "Others");
            data.put("applicantage", ageField.getText().toString().trim());
            data.put("occupation", occupationField.getText().toString().trim());
            data.put("relationtype", relationshipTypeField.getText().toString().trim());
            data.put("relativefirstname", relativeFirstNameField.getText().toString().trim());
            data.put("relativelastname", relativeLastNameField.getText().toString().trim());
            data.put("addressline1", doorNoField.getText().toString().trim());
            data.put("addressline2", localityField.getText().toString().trim());
            data.put("statename", stateField.getText().toString().trim());
            data.put("districtname", districtField.getText().toString().trim());
            data.put("cityname", cityField.getText().toString().trim());
            data.put("pincode", pincodeField.getText().toString().trim());
            data.put("districtcommisonerateid", Utils.getString((JSONObject) commissionerateList.get(commissionerateSpinner.getSelectedItemPosition() - 1), "discommid"));
            data.put("certficateremarks", remarksField.getText().toString().trim());
            // With jurisdiction "yes", the police station id is sent and the landmark is blank.
            // Otherwise the landmark is sent and the station id is blank. This mirrors the inputs
            // onJurisdictionChanged shows.
            if (jurisdictionGroup.getCheckedRadioButtonId() == R.id.yesRadioButton) {
                data.put("psapprovingauthoritykn", "true");
                data.put("certificatescpdpoid", Utils.getString((JSONObject) policeStationList.get(policeStationSpinner.getSelectedItemPosition() - 1), "policestationid"));
                data.put("nearlandmarkarea", "");
            } else {
                data.put("psapprovingauthoritykn", "false");
                data.put("certificatescpdpoid", "");
                data.put("nearlandmarkarea", nearestLandmarkField.getText().toString().trim());
            }
            data.put("servicecharge", paymentDetails.optString("servicefee"));
            data.put("usercharges", paymentDetails.optString("servicefeecsc"));
            data.put("totalamount", paymentDetails.optString("totalamount"));
            JSONArray formattlist = new JSONArray();
            //Upload file details
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                formAttachment = new JSONObject();
                UploadFile file = GOTServicesApplication.uploadKeyLabels.get(key);
                if (file != null) {
                    formAttachment.put("attachementid", Utils.getString((JSONObject) file.getSubDocList().get(file.getItemSelectedPosition()), "id"));
                    formAttachment.put("prooftype", file.getFileKey());
                    formAttachment.put("frmattchmntname", file.getFileUploadTitleLabel());
                    formAttachment.put("frmattchmntdata", file.getFileId());
                    formAttachment.put("frmattchmntdetails", file.getFileUploadLabel());
                    formattlist.put(formAttachment);
                }
            }
            data.put("formattlist", formattlist);                           //JSON ARRAY
            // A random 25-character alphanumeric value is added under "key".
            data.put("key", Utils.randomAlphaNumeric(25));
            data.put("emailaddress", emailField.getText().toString().trim());
            data.put("mobilenumber", mobileField.getText().toString().trim());
            // Vehicle and chassis numbers are sent only for service 349, the only service for
            // which selectedPosition can show those inputs.
            if (serviceId == 349) {
                data.put("vehicleno", vehicleNoField.getText().toString().trim());
                data.put("chassisno", chassisNoField.getText().toString().trim());
            }
            data.put("deliverytype", getDeliveryType());
            data.put("postalcharge", paymentDetails.optString("postalfee"));
            String amountToBePaid = paymentDetails.optString("totalamount");
            PaymentValues payValues = new PaymentValues();
            payValues.setAmountToBePaid(amountToBePaid);
            payValues.setBodyJson(data.toString());
            payValues.setServiceType("MESEVA");
            payValues.setServiceNameValue(serviceTitle);
            // The description and action id differ for 348 and 349. Any other service id leaves
            // both unset on PaymentValues.
            if (serviceId == 348) {
                payValues.setDescValue("MISSING_LOST_DOC");
                payValues.setActionId("217");
            } else if (serviceId == 349) {
                payValues.setDescValue("POLICE_IOC");
                payValues.setActionId("221");
            }
            // The activity takes over from here with the amount, service type and serialized body.
            folioActivity.launchPaymentModeOptions(payValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    //DISTRICT LIST
    private void getDistrictDetails() {
        // Fetches the district list with action 187. Its reply, under request id 502, fills the
        // address district spinner and reveals the address section.
        String baseParserUrl = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask hPost = new HTTPPostTask(folioActivity, this);
        hPost.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "187");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hPost.setHeaders(headers);
        TraceUtils.logE("Police NOC", "Request Headers: " + headers);
        hPost.setContentType("application/json");
        JSONObject data = new JSONObject();
        try {
            data.put("tid", "" + System.currentTimeMillis());
            data.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            data.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = data.toString();
        hPost.userRequest(folioActivity.getString(R.string.please_wait), 502, baseParserUrl, body);
    }


    //Fetch Payment Details
    private void getPaymentDetails() {
        String baseParserUrl = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask hPost = new HTTPPostTask(folioActivity, this);
        hPost.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        // Unlike the other requests, the Service header here comes from the serviceCode argument.
        headers.setAttribute("Service", serviceCode);
        // The Action header and a serviceid of "31" are sent only for services 348 and 349.
        if (serviceId == 348 || serviceId == 349) {
            headers.setAttribute("Action", "191");
        }
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hPost.setHeaders(headers);
        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + headers);
        hPost.setContentType("application/json");
        JSONObject data = new JSONObject();
        try {
            data.put("tid", "" + System.currentTimeMillis());
            data.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            data.put("channel", "ANDROID");
            if (serviceId == 348 || serviceId == 349) {
                data.put("serviceid", "31");
            }
            // The current courier choice is sent so the returned postal fee and total match it.
            // This is why onCourierOptionChanged calls this method again.
            data.put("deliverytype", getDeliveryType());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = data.toString();
        hPost.userRequest(folioActivity.getString(R.string.please_wait), 514, baseParserUrl, body);
    }


    //Callback from spinners after Item Selection.
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinner.setSelection(position);
        try {
            int i = spinner.getId();
            if (i == R.id.relationshipTypeSpinner) {
                relationshipTypeField.setText(Utils.getString((JSONObject) buildRelationshipArray().get(position - 1), "name"));
                // Picking the relationship equal to R.string.self hides and clears the relative
                // name inputs, so validateApplicantDetails no longer requires them.
                if (relationshipTypeField.getText().toString().trim().equals(folioActivity.getString(R.string.self))) {
                    relativeFirstNameGroup.setVisibility(View.GONE);
                    relativeLastNameGroup.setVisibility(View.GONE);
                    relativeFirstNameField.setText("");
                    relativeLastNameField.setText("");
                } else {
                    relativeFirstNameGroup.setVisibility(View.VISIBLE);
                    relativeLastNameGroup.setVisibility(View.VISIBLE);
                }
            } else if (i == R.id.districtSpinner) {
                districtField.setText(Utils.getString((JSONObject) districtList.get(position - 1), "name"));
            } else if (i == R.id.courierDistrictSpinner) {
                courierDistrictField.setText(Utils.getString((JSONObject) districtList.get(position - 1), "name"));
            } else if (i == R.id.districtCommissionerateSpinner) {
                commissionerateField.setText(Utils.getString((JSONObject) commissionerateList.get(position - 1), "distcommname"));
                // A new commissionerate invalidates the police station choice. The field, the
                // spinner and the cached list are reset, and the list is re-fetched for the new
                // commissionerate.
                policeStationField.setText("");
                policeStationSpinner.setSelection(0);
                policeStationList = null;
                requestPoliceStations();
            } else if (i == R.id.policeStationSpinner) {
                policeStationField.setText(Utils.getString((JSONObject) policeStationList.get(position - 1), "policestationname"));
            } else if (i == R.id.serviceTypeSP) {
                // For service 349 the vehicle inputs are cleared on every pick. They are shown
                // only when the chosen service's serviceid is "31".
                if (serviceId == 349) {
                    vehicleNoField.setText("");
                    chassisNoField.setText("");
                    if (Utils.getString((JSONObject) serviceList.get(position - 1), "serviceid").equalsIgnoreCase("31")) {
                        vehicleNoLayout.setVisibility(View.VISIBLE);
                        vehicleChassisLayout.setVisibility(View.VISIBLE);
                    } else {
                        vehicleNoLayout.setVisibility(View.GONE);
                        vehicleChassisLayout.setVisibility(View.GONE);
                    }
                }
                serviceTypeField.setText(Utils.getString((JSONObject) serviceList.get(position - 1), "servicename"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * A new dialog is made on each call and given this fragment as parent. Its verifyTV and
     * continueSubmitTV clicks are handled in onClick.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(folioActivity.getSupportFragmentManager(), "confirmDialog");
    }
}
