/*
 * Runs a staged form that records changes to a consumer's surname, name, father name, caste and
 * mobile number against a service number, then hands the assembled request to the app's payment
 * flow. Each section's Continue button validates its fields, reveals the next card and requests
 * the lists that card needs. Replies arrive in onFinish keyed by an integer request type, which
 * stores each list in a JSONArray field and fills the matching spinner behind a placeholder row.
 * Picks made through app.launchSearch return via selectedPosition, so a spinner position p maps to
 * array index p - 1.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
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
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SpinnerCallback so that search-picker choices come back to selectedPosition. The
 * click, network-result, error and back handlers are overrides that the host and HTTPPostTask call
 * into. All form state lives in this instance's fields, and onCreateView reuses rootView when it
 * already exists, so that state survives the view being requested again.
 */
public class MeeSevaNpdclChangeName extends Parent implements SpinnerCallback {
    /**
     * Used as the log tag when onFinish logs the district, mandal and village responses.
     */
    private final String className = this.getClass().getName();
    /**
     * Snapshot of the tracked fields taken in onCreateView; isDirty compares the current text
     * against it.
     */
    private String initialFormData = "";
    private View rootView;
    /**
     * Set to this in onCreateView and passed to every app.launchSearch call, which is how picker
     * results reach selectedPosition.
     */
    private SpinnerCallback callback;
    private TAppFolio app;
    private APIDao apiDao;
    private NestedScrollView nestedScrollView;
    /**
     * Sections that stay hidden until the informant step, for uploads, and the upload step, for
     * payment, succeed.
     */
    private View uploadView, paymentView;
    /**
     * Each spinner holds a placeholder label at index 0 followed by the names from its matching
     * JSONArray. The spinners record the selected index, while the EditText with the same role
     * shows the chosen name. Item 0 is also used as the title of the search screen.
     */
    private Spinner circlesSpinner, eroSpinner, actualCasteSpinner, changedCasteSpinner, serviceTypeSpinner,
            gstAvailableSpinner, gstTypeSpinner, circlePremisesSpinner, divisionSpinner,
            subDivisionSpinner, locationTypeSpinner, relationSpinner, districtSpinner,
            mandalSpinner, villageSpinner, proofDocSpinner, idProofSpinner;
    /**
     * Some of these fields are typed by the user. Others, the ones given this fragment as click
     * listener in onCreateView, only display a name chosen in a picker and are checked for
     * emptiness to tell whether a choice was made.
     */
    private EditText circleTypeField, eroTypeField, serviceNumberField, actualSurnameField, changedSurnameField,
            actualNameField, changedNameField, actualFatherNameField, changedFatherNameField,
            actualCasteField, changedCasteField, actualMobileField, changedMobileField,
            serviceTypeField, reasonNameChangeField, gstAvailableField, gstTypeField, circlePremisesField,
            divisionPremisesField, subDivisionPremisesField, pincodeField, locationTypeField,
            locationNameField, contractedLoadField, dispatchNoField, aadhaarField, informantNameField,
            mobileNoField, emailIdField, actualCasteNameField, changedCasteNameField, relationField,
            doorNumberField, landmarkField, districtField, mandalField, villageField,
            informantPincodeField, proofDocField, idProofField, houseNoField, streetField;
    private Button serviceDetailsContinueButton, consumerDetailsContinueButton, locationContinueButton,
            informantContinueButton, uploadDocContinueButton;
    private LinearLayout proofsLayout;
    private CardView consumerDetailsCardView, premisesCardView, informantCardView;
    /**
     * Server lists, plus the two locally built GST arrays, parallel to the spinners. Elements are
     * JSONObjects read by "name" for display and by "id" for the request body, while the GST
     * arrays carry only "name". Most stay null until their response arrives.
     */
    private JSONArray circleArray, eroArray, casteArray, serviceTypeArray, gstAvailableArray,
            gstTypeArray, divisionArray, subDivisionArray, locationTypeArray, relationArray,
            districtArray, mandalArray, villageArray, proofDocArray, idProofArray;
    private Parent.OnFragmentInteractionListener listener;
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Running sum shown as the total: reset to 0 when the tariff reply (type 7) arrives, then
     * increased by addServiceCharges and afterwards by addUserCharges.
     */
    private Double totalCharges = 0.0;
    private TextView serviceChargeTextView, deliveryChargeTextView, totalChargeTextView,
            userChargeTextView, challanTextView;
    private int serviceId;
    /**
     * applicationNumber stays empty until the type 501 reply succeeds; the pay button checks for
     * emptiness to decide whether to ask for it. serviceCode is fixed in onCreateView and names
     * this service in requests and in the submission body.
     */
    private String serviceTitle, deptTitle, applicationNumber = "", serviceCode;
    /**
     * Wrappers of the free-text caste name inputs, made visible only when the chosen caste name
     * matches the localized "others" string.
     */
    private TextInputLayout actualCasteLayout, changedCasteLayout;

    /**
     * Sends a signed JSON POST whose Action header is actionCode, with the reply routed to
     * onFinish under reqType. It is called twice in the payment chain: ("tarif", ..., "181", 7)
     * from the upload step and ("service", ..., "160", 8) from addServiceCharges. Only the "tarif"
     * branch reads the selected service type. The other branch sends the service code and
     * discomCode instead, so discomCode is ignored for tariff requests.
     */
    private void sendServiceRequest(String service, String discomCode, String actionCode, int reqType) {
        String domain = Utils.getPropertyValue(app, "domain");

        HTTPPostTask postTask = new HTTPPostTask(app, this);
        postTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", actionCode);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headers);
        TraceUtils.logE("NPDCL-Name Change", "Request Headers: " + headers);
        postTask.setContentType("application/json");
        JSONObject o = new JSONObject();
        try {
            // tid is the current time in milliseconds as a string, rebuilt for every request.
            o.put("tid", "" + System.currentTimeMillis());
            o.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            o.put("channel", "ANDROID");
            if (service.equals("tarif")) {
                // The selected position minus one skips the placeholder row. If no service type is
                // chosen, get(-1) throws a JSONException, which is logged below, and the body goes
                // out without servicetypeid.
                o.put("servicetypeid", Utils.getString((JSONObject) serviceTypeArray.get(serviceTypeSpinner.getSelectedItemPosition() - 1), "id"));
            } else {
                o.put("Service", serviceCode);
                o.put("deliveryType", discomCode);
            }
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        // The body is sent even when a put failed, holding whatever keys were added before the
        // exception.
        String body = o.toString();
        postTask.userRequest(app.getString(R.string.please_wait), reqType, domain, body);
    }

    /**
     * Requests a list that HTTPPostTask may serve from its cache (cache type 1). The cache key is
     * built from the list type and the action code. Note that the serviceCode parameter here is
     * that action code and shadows the field of the same name. For example,
     * fetchCachedList("castes", "165", 102) uses cache key "meeseva_castes_New_165" and sends
     * Action 165, and onFinish handles the reply under case 102.
     */
    private void fetchCachedList(String type, String serviceCode, int reqType) {
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask postTask = new HTTPPostTask(app, this);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        postTask.setCacheParam("meeseva_" + type + "_New_" + serviceCode);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", serviceCode);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        postTask.setContentType("application/json");
        JSONObject o = new JSONObject();
        try {
            o.put("tid", "" + System.currentTimeMillis());
            o.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            o.put("channel", "ANDROID");
            // The discom id is sent as the literal "1" here and in fetchSubList, separately from
            // getDiscomCode.
            o.put("discomid", "1");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String body = o.toString();
        postTask.userRequest(app.getString(R.string.please_wait), reqType, domain, body);
    }

    /**
     * Requests a list that depends on the chosen circle. It is used for EROs (type "ero", action
     * 164, reply 101), divisions (action 162, reply 104) and sub-divisions (action 163, reply
     * 105). With type "ero" and circle id "7" the cache key is "eSeva_circle_erolist_7". For
     * sub-divisions the division id is read from divisionSpinner at call time, not passed in.
     */
    private void fetchSubList(String type, String circleId, String serviceCode, int reqType) {
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask postTask = new HTTPPostTask(app, this);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        // Division and sub-division lists share this key format. They differ by the type text,
        // and sub-division keys also carry the division id; the type string is also compared below.
        postTask.setCacheParam("eSeva_circle_" + type + "list_" + circleId
                + (type.equals(app.getString(R.string.sub_division)) ? "_" + getSelectedDivisionId(divisionSpinner) : ""));
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", serviceCode);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        TraceUtils.logE("NPDCL", "Request Headers: " + headers);
        postTask.setContentType("application/json");
        JSONObject o = new JSONObject();
        try {
            o.put("tid", "" + System.currentTimeMillis());
            o.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            o.put("channel", "ANDROID");
            o.put("discomid", "1");
            o.put("circleid", circleId);
            if (type.equals(app.getString(R.string.sub_division)))
                o.put("divisionid", getSelectedDivisionId(divisionSpinner));
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String body = o.toString();
        // Headers are attached just before sending; the Action header already carries the action
        // code passed in.
        postTask.setHeaders(headers);
        postTask.userRequest(app.getString(R.string.please_wait), reqType, domain, body);
    }

    /**
     * Maps the given spinner's position to a circle id in circleArray. Callers pass either the
     * service-details circle spinner or the premises circle spinner, and both index the same
     * circleArray. It returns "" when circleArray is still null or the spinner is on its
     * placeholder, where get(-1) throws.
     */
    private String getSelectedCircleId(Spinner circlesSpinner) {
        try {
            if (circleArray == null)
                return "";
            return Utils.getString((JSONObject)
                    circleArray.get(circlesSpinner.getSelectedItemPosition() - 1), "id");
        } catch (JSONException e) {
            TraceUtils.logException(e);
            return "";
        }
    }
    /**
     * Constant discom code passed to sendServiceRequest, where it is used only by the non-tariff
     * branch.
     */
    private String getDiscomCode() {
        return "01";
    }

    /**
     * Same lookup as getSelectedCircleId but over divisionArray. It returns "" before the division
     * list has loaded or while the placeholder row is selected.
     */
    private String getSelectedDivisionId(Spinner divisionSpinner) {
        try {
            if (divisionArray == null)
                return "";
            return Utils.getString((JSONObject)
                    divisionArray.get(divisionSpinner.getSelectedItemPosition() - 1), "id");
        } catch (JSONException e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Checks the consumer section in on-screen order and stops at the first failure. Typed fields
     * get an inline error and focus; picker-backed fields get a toast, since they only open a
     * search. Both caste lookups run before any caste check, so casteArray must be loaded and both
     * caste spinners moved off the placeholder. Otherwise the lookup throws, and the JSONException
     * leaves through the caller's catch with no message shown.
     */
    private boolean validateConsumerDetails() throws JSONException {
        if (TextUtils.isEmpty(actualSurnameField.getText().toString().trim())) {
            actualSurnameField.setError(app.getString(R.string.p_e_acs));
            actualSurnameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(changedSurnameField.getText().toString().trim())) {
            changedSurnameField.setError(app.getString(R.string.p_e_ccs));
            changedSurnameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(actualNameField.getText().toString().trim())) {
            actualNameField.setError(app.getString(R.string.p_e_acn));
            actualNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(changedNameField.getText().toString().trim())) {
            changedNameField.setError(app.getString(R.string.p_e_ccn));
            changedNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(actualFatherNameField.getText().toString().trim())) {
            actualFatherNameField.setError(app.getString(R.string.p_e_afn));
            actualFatherNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(changedFatherNameField.getText().toString().trim())) {
            changedFatherNameField.setError(app.getString(R.string.p_e_cfn));
            changedFatherNameField.requestFocus();
            return false;
        }

        String selectedCasteName = Utils.getString((JSONObject) casteArray.get(actualCasteSpinner.getSelectedItemPosition() - 1), "name");
        String selectedMutationCasteName = Utils.getString((JSONObject) casteArray.get(changedCasteSpinner.getSelectedItemPosition() - 1), "name");

        if (TextUtils.isEmpty(actualCasteField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_ac));
            return false;
        }

        // The extra caste-name input is required only when the chosen caste's name equals the
        // localized "others" string, ignoring case. This matches the rule selectedPosition uses to
        // show that input.
        if (selectedCasteName.equalsIgnoreCase(app.getString(R.string.mee_seva_endo_others))) {
            if (TextUtils.isEmpty(actualCasteNameField.getText().toString().trim())) {
                actualCasteNameField.setError(app.getString(R.string.p_e_ac));
                actualCasteNameField.requestFocus();
                return false;
            }
        }

        if (TextUtils.isEmpty(changedCasteField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_cc));
            return false;
        }

        if (selectedMutationCasteName.equalsIgnoreCase(app.getString(R.string.mee_seva_endo_others))) {
            if (TextUtils.isEmpty(changedCasteNameField.getText().toString().trim())) {
                changedCasteNameField.setError(app.getString(R.string.p_e_cc));
                changedCasteNameField.requestFocus();
                return false;
            }
        }

        if (TextUtils.isEmpty(actualMobileField.getText().toString().trim())) {
            actualMobileField.setError(app.getString(R.string.p_e_amn));
            actualMobileField.requestFocus();
            return false;
        }

        // Emptiness is checked first so that an empty field gets its own message; after that,
        // format is checked with Utils.isMobileNumberValid.
        if (!Utils.isMobileNumberValid(actualMobileField.getText().toString().trim())) {
            actualMobileField.setError(app.getString(R.string.p_e_valid_mobile_number));
            actualMobileField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(changedMobileField.getText().toString().trim())) {
            changedMobileField.setError(app.getString(R.string.p_e_cmn));
            changedMobileField.requestFocus();
            return false;
        }

        if (!Utils.isMobileNumberValid(changedMobileField.getText().toString().trim())) {
            changedMobileField.setError(app.getString(R.string.p_e_valid_mobile_number));
            changedMobileField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(serviceTypeField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_st));
            return false;
        }

        if (TextUtils.isEmpty(reasonNameChangeField.getText().toString().trim())) {
            reasonNameChangeField.setError(app.getString(R.string.p_e_rfnc));
            reasonNameChangeField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(gstAvailableField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_ga));
            return false;
        }

        // GST type is required only when the GST-available text exactly equals the localized
        // "yes". When "no" is chosen, selectedPosition disables and clears the type field.
        if (gstAvailableField.getText().toString().trim().equals(app.getString(R.string.yes))) {
            if (TextUtils.isEmpty(gstTypeField.getText().toString().trim())) {
                app.showToast(app, app.getString(R.string.p_s_tog));
                return false;
            }
        }

        return true;
    }

    /**
     * Validates the informant section in on-screen order and stops at the first failing field.
     * Mobile and email are each checked for emptiness before format. Relation, district, mandal,
     * village, document proof and ID proof are picker-backed, so a missing choice shows a toast
     * rather than an inline error. It is run by the informant Continue button and again before
     * payment.
     */
    private boolean validateInformantDetails() {
        if (TextUtils.isEmpty(informantNameField.getText().toString().trim())) {
            informantNameField.setError(app.getString(R.string.p_e_informant_name));
            informantNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(mobileNoField.getText().toString().trim())) {
            mobileNoField.setError(app.getString(R.string.p_e_mobile_number));
            mobileNoField.requestFocus();
            return false;
        }

        if (!Utils.isMobileNumberValid(mobileNoField.getText().toString().trim())) {
            mobileNoField.setError(app.getString(R.string.p_e_valid_mobile_number));
            mobileNoField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(emailIdField.getText().toString().trim())) {
            emailIdField.setError(app.getString(R.string.p_e_email_id));
            emailIdField.requestFocus();
            return false;
        }

        if (!Utils.isEmailAddressValid(emailIdField.getText().toString().trim())) {
            emailIdField.setError(app.getString(R.string.error_invalid_email));
            emailIdField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(relationField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_relation));
            return false;
        }

        if (TextUtils.isEmpty(doorNumberField.getText().toString().trim())) {
            doorNumberField.setError(app.getString(R.string.p_e_door_number));
            doorNumberField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(landmarkField.getText().toString().trim())) {
            landmarkField.setError(app.getString(R.string.p_e_landmark_locality));
            landmarkField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(districtField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_district));
            return false;
        }

        if (TextUtils.isEmpty(mandalField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_mandal));
            return false;
        }

        if (TextUtils.isEmpty(villageField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_village));
            return false;
        }

        if (TextUtils.isEmpty(pincodeField.getText().toString().trim())) {
            pincodeField.setError(app.getString(R.string.p_e_pin_code));
            pincodeField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(proofDocField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_document_proof));
            return false;
        }

        if (TextUtils.isEmpty(idProofField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_id_proof));
            return false;
        }

        return true;
    }

    /**
     * Validates the premises section. The house number must be present and also pass
     * Utils.isHavingAtleaseOneDigit. Circle, division and sub-division are checked through their
     * display fields, which selectedPosition clears whenever a parent choice changes, so a stale
     * child choice fails here.
     */
    private boolean validatePremisesDetails() {
        if (TextUtils.isEmpty(houseNoField.getText().toString().trim())) {
            houseNoField.setError(app.getString(R.string.p_e_hn));
            houseNoField.requestFocus();
            return false;
        }

        if (!Utils.isHavingAtleaseOneDigit(houseNoField.getText().toString().trim())) {
            houseNoField.setError(app.getString(R.string.door_number_shld_have_atlst_1_number));
            houseNoField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(streetField.getText().toString().trim())) {
            streetField.setError(app.getString(R.string.p_e_street));
            streetField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(circlePremisesField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_e_acn));
            return false;
        }

        if (TextUtils.isEmpty(divisionPremisesField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_division));
            return false;
        }

        if (TextUtils.isEmpty(subDivisionPremisesField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_sub_division));
            return false;
        }

        if (TextUtils.isEmpty(pincodeField.getText().toString().trim())) {
            pincodeField.setError(app.getString(R.string.p_e_pin_code));
            pincodeField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(locationTypeField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_lt));
            return false;
        }

        if (TextUtils.isEmpty(locationNameField.getText().toString().trim())) {
            locationNameField.setError(app.getString(R.string.p_e_location_name));
            locationNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(contractedLoadField.getText().toString().trim())) {
            contractedLoadField.setError(app.getString(R.string.p_e_contracted_load));
            contractedLoadField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Validates only the first card: the typed service number and the circle and ERO display
     * fields. Selecting a new circle clears the ERO field, so an ERO from a previous circle is
     * rejected.
     */
    private boolean validateServiceDetails() {
        if (TextUtils.isEmpty(serviceNumberField.getText().toString().trim())) {
            serviceNumberField.setError(app.getString(R.string.p_e_service_number));
            serviceNumberField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(circleTypeField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_circle));
            return false;
        }

        if (TextUtils.isEmpty(eroTypeField.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s_ero));
            return false;
        }

        return true;
    }

    /**
     * Adds user, delivery and challan charges from the type 8 reply onto totalCharges, which
     * already holds the service charges, and writes each figure with the rupee symbol. For
     * example, with service charges 100.0, user 20.0, delivery 30.0 and challan 0.0 the total
     * becomes 150.0, shown as the symbol, a space, and "150.0". A null reply changes nothing.
     */
    private void addUserCharges(JSONObject data) {
        if (data != null) {
            Double userCharges = data.optDouble("userCharges");
            Double delCharges = data.optDouble("deliveryCharges");
            Double challanAmount = data.optDouble("challanAmount");
            totalCharges = totalCharges + userCharges + challanAmount + delCharges;
            challanTextView.setText(String.format("%s %s", app.getString(R.string.rupee_symbol), challanAmount));
            deliveryChargeTextView.setText(String.format("%s %s", app.getString(R.string.rupee_symbol), delCharges));
            userChargeTextView.setText(String.format("%s %s", app.getString(R.string.rupee_symbol), userCharges));
            totalChargeTextView.setText(String.format("%s %s", app.getString(R.string.rupee_symbol), totalCharges));
        }
    }

    /**
     * Sums development, security, registration and inspection charges from the type 7 reply into
     * totalCharges. The caller reset the total to 0 just before, so the service-charge label shows
     * only these four; for example, 50 + 25 + 15 + 10 gives 100.0. It then requests the user
     * charges, so addUserCharges always runs after this.
     */
    private void addServiceCharges(JSONObject data) {
        if (data != null) {
            Double serCharges = data.optDouble("developmentCharges");
            Double secCharges = data.optDouble("securityCharges");
            Double regCharges = data.optDouble("registrationCharges");
            Double inspectionCharges = data.optDouble("inspectionCharges");
            totalCharges = totalCharges + serCharges + secCharges + regCharges + inspectionCharges;
            serviceChargeTextView.setText(String.format("%s %s", app.getString(R.string.rupee_symbol), totalCharges));
            // Chaining the type 8 request here keeps the order fixed: service charges are summed
            // before user charges are added to the same total.
            sendServiceRequest("service", getDiscomCode(), "160", 8);
        }
    }

    /**
     * Builds the submission JSON with top-level identity fields, a "general" object holding every
     * form value as text or selected id, a "Document" map of uploaded file ids and a "Charge" map.
     * It then passes it to app.launchPaymentModeOptions with the total as the amount. Each spinner
     * is read at position minus one, so any spinner left on its placeholder throws. The exception
     * is only logged and payment is not launched.
     */
    private void submitApplication() {
        JSONObject o = new JSONObject();
        try {
            o.put("tid", "" + System.currentTimeMillis());
            o.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            o.put("Channel", "ANDROID");
            o.put("Service", serviceCode);
            o.put("ApplicantName", actualNameField.getText().toString().trim());

            JSONObject g = new JSONObject();
            g.put("applicationno", applicationNumber);
            g.put("discom", "1");
            g.put("serviceno", serviceNumberField.getText().toString().trim());
            g.put("circlename", Utils.getString((JSONObject) circleArray
                    .get(circlesSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("erocode", Utils.getString((JSONObject) eroArray
                    .get(eroSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("consumersurname", actualSurnameField.getText().toString().trim());
            g.put("changedconsumersurname", changedSurnameField.getText().toString().trim());
            g.put("consumername", actualNameField.getText().toString().trim());
            g.put("changedconsumername", changedNameField.getText().toString().trim());
            g.put("fathername", actualFatherNameField.getText().toString().trim());
            g.put("changedfathername", changedFatherNameField.getText().toString().trim());
            g.put("caste", Utils.getString((JSONObject) casteArray
                    .get(actualCasteSpinner.getSelectedItemPosition() - 1), "id"));
            String actualCasteName = Utils.getString((JSONObject) casteArray
                    .get(actualCasteSpinner.getSelectedItemPosition() - 1), "name");
            // The free-text caste is sent only when the chosen actual caste is "others", otherwise
            // as an empty string; the changed caste is handled the same way below.
            g.put("actualcasteother", actualCasteName.equalsIgnoreCase(app.getString(R.string.mee_seva_endo_others)) ? actualCasteNameField.getText().toString().trim() : "");
            g.put("changedcaste", Utils.getString((JSONObject) casteArray
                    .get(changedCasteSpinner.getSelectedItemPosition() - 1), "id"));
            String changedCasteName = Utils.getString((JSONObject) casteArray
                    .get(changedCasteSpinner.getSelectedItemPosition() - 1), "name");
            g.put("otherchangedcaste", changedCasteName.equalsIgnoreCase(app.getString(R.string.mee_seva_endo_others)) ? changedCasteNameField.getText().toString().trim() : "");
            g.put("inputmobileno", actualMobileField.getText().toString().trim());
            g.put("changedmobileno", changedMobileField.getText().toString().trim());
            g.put("servicetype", Utils.getString((JSONObject) serviceTypeArray
                    .get(serviceTypeSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("reasonfornamechange", reasonNameChangeField.getText().toString().trim());
            g.put("gstavailable", gstAvailableField.getText().toString().trim());
            // gsttype is sent as empty unless GST availability is the localized "yes", matching
            // the validation rule.
            if (gstAvailableField.getText().toString().trim().equals(app.getString(R.string.yes)))
                g.put("gsttype", gstTypeField.getText().toString().trim());
            else
                g.put("gsttype", "");
            g.put("houseno", houseNoField.getText().toString().trim());
            g.put("street", streetField.getText().toString().trim());
            // The premises circle is read from circlePremisesSpinner but looked up in the same
            // circleArray as the service circle.
            g.put("circle", Utils.getString((JSONObject) circleArray
                    .get(circlePremisesSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("division", Utils.getString((JSONObject) divisionArray
                    .get(divisionSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("subdivision", Utils.getString((JSONObject) subDivisionArray
                    .get(subDivisionSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("pincode", pincodeField.getText().toString().trim());
            g.put("loctype", Utils.getString((JSONObject) locationTypeArray
                    .get(locationTypeSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("locname", locationNameField.getText().toString().trim());
            g.put("contractedload", contractedLoadField.getText().toString().trim());
            g.put("dispatchno", dispatchNoField.getText().toString().trim());
            g.put("aadharno", aadhaarField.getText().toString().trim());
            g.put("informant_name", informantNameField.getText().toString().trim());
            g.put("informant_relation", Utils.getString((JSONObject) relationArray
                    .get(relationSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("doorno", doorNumberField.getText().toString().trim());
            g.put("locality", landmarkField.getText().toString().trim());
            g.put("district", Utils.getString((JSONObject) districtArray
                    .get(districtSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("mandal", Utils.getString((JSONObject) mandalArray
                    .get(mandalSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("village", Utils.getString((JSONObject) villageArray
                    .get(villageSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("infpincode", informantPincodeField.getText().toString().trim());
            g.put("infmobileno", mobileNoField.getText().toString().trim());
            g.put("phone", "");
            g.put("emailid", emailIdField.getText().toString().trim());
            g.put("documentproof", Utils.getString((JSONObject) proofDocArray
                    .get(proofDocSpinner.getSelectedItemPosition() - 1), "id"));
            g.put("informant_idproof", Utils.getString((JSONObject) idProofArray
                    .get(idProofSpinner.getSelectedItemPosition() - 1), "id"));

            o.put("general", g);

            JSONObject d = new JSONObject();
            d.put("doc_applicationform", null);
            // uploadKeyLabels is the static map rebuilt by the informant Continue button. Each
            // entry contributes its upload key mapped to the file id that the upload step
            // recorded.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                d.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }
            o.put("Document", d);
            String rsSymbolAndSpace = app.getString(R.string.rupee_symbol) + " ";
            // Amounts are recovered from the labels by deleting the rupee symbol and the following
            // space. For example, a label reading the symbol followed by " 150.0" yields "150.0".
            // replaceAll treats that prefix as a regular expression.
            String amountPay = totalChargeTextView.getText().toString().replaceAll(rsSymbolAndSpace, "");

            JSONObject c = new JSONObject();
            c.put("serviceCharge", serviceChargeTextView.getText().toString().replaceAll(rsSymbolAndSpace, ""));
            c.put("userCharge", userChargeTextView.getText().toString().replaceAll(rsSymbolAndSpace, ""));
            c.put("postalCharge", deliveryChargeTextView.getText().toString().replaceAll(rsSymbolAndSpace, ""));
            c.put("totalAmount", totalChargeTextView.getText().toString().replaceAll(rsSymbolAndSpace, ""));
            c.put("challancharge", challanTextView.getText().toString().replaceAll(rsSymbolAndSpace, ""));
            o.put("Charge", c);
            // PaymentValues carries the amount, the full JSON body and the service identifiers
            // into the payment-mode flow started by the app.
            PaymentValues values = new PaymentValues();
            values.setAmountToBePaid(amountPay);
            values.setBodyJson(o.toString());
            values.setServiceType("MESEVA");
            values.setServiceNameValue(serviceTitle);
            values.setDescValue("NPDCL_NAMECHANGE");
            values.setActionId("171");
            app.launchPaymentModeOptions(values);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }


    /**
     * Asks for confirmation only when isDirty reports changes, returning that dialog's result;
     * otherwise it returns false.
     */
    @Override
    public boolean back() {
        if (isDirty())
            return displayGoBackConfirmation();
        return false;
    }

    /**
     * Concatenates the text of five views through the inherited getCurrentText. Only these five
     * fields are tracked by the unsaved-changes check.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> tempViews = new ArrayList<View>();
        tempViews.add(serviceNumberField);
        tempViews.add(circleTypeField);
        tempViews.add(eroTypeField);
        tempViews.add(informantNameField);
        tempViews.add(pincodeField);
        return getCurrentText(tempViews);
    }

    /**
     * Reports changes when the tracked text differs from the snapshot, ignoring case, or when the
     * inherited isDirty flag was set by a Continue button. Any exception counts as no change.
     */
    public boolean isDirty() {
        try {
            final String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return (!initialFormData.equalsIgnoreCase(modifiedData) || isDirty);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
            return false;
        }
    }

    /**
     * Runs after the view exists. It reports the department and service titles to the host, turns
     * off nested scrolling on the scroll view found in onCreateView, hides the keyboard and
     * records a screen view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        nestedScrollView.setNestedScrollingEnabled(false);
        app.hideOnlySoftKeyboard();
        AppAnalytic.getInstance(app).analyticScreen(app, serviceTitle);
    }

    /**
     * The host context must be both a TAppFolio and an OnFragmentInteractionListener; any other
     * host throws ClassCastException here.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        app = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Central click handler for picker fields, Continue buttons, the pay button and the confirm
     * control. Picker fields open app.launchSearch with the spinner's placeholder text as title,
     * its JSONArray and this callback, returning early when the spinner has no items yet. Continue
     * buttons validate one section, set the dirty flag, hide themselves, reveal the next section
     * and start its requests. Exceptions anywhere are logged.
     */
    @Override
    public void onClick(View view) {
        try {
            app.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.etCircleTypeChange:
                    Object circles = circlesSpinner.getItemAtPosition(0);
                    if (circles == null)
                        return;
                    app.launchSearch(circles.toString(), circleArray, callback, circlesSpinner);
                    break;
                case R.id.etEroTypeChange:
                    Object erolist = eroSpinner.getItemAtPosition(0);
                    if (erolist == null)
                        return;
                    app.launchSearch(erolist.toString(), eroArray, callback, eroSpinner);
                    break;
                case R.id.etActualCasteTypeChange:
                    Object actualCastes = actualCasteSpinner.getItemAtPosition(0);
                    if (actualCastes == null)
                        return;
                    app.launchSearch(actualCastes.toString(), casteArray, callback, actualCasteSpinner);
                    break;
                case R.id.etChangedCasteTypeChange:
                    Object mutationCastes = changedCasteSpinner.getItemAtPosition(0);
                    if (mutationCastes == null)
                        return;
                    app.launchSearch(mutationCastes.toString(), casteArray, callback, changedCasteSpinner);
                    break;
                case R.id.etServiceTypeChange:
                    Object serviceType = serviceTypeSpinner.getItemAtPosition(0);
                    if (serviceType == null)
                        return;
                    app.launchSearch(serviceType.toString(), serviceTypeArray, callback, serviceTypeSpinner);
                    break;
                case R.id.etGstAvailableTypeChange:
                    Object ga = gstAvailableSpinner.getItemAtPosition(0);
                    if (ga == null)
                        return;
                    app.launchSearch(ga.toString(), gstAvailableArray, callback, gstAvailableSpinner);
                    break;
                case R.id.etGstTypeChange:
                    Object gt = gstTypeSpinner.getItemAtPosition(0);
                    if (gt == null)
                        return;
                    app.launchSearch(gt.toString(), gstTypeArray, callback, gstTypeSpinner);
                    break;
                case R.id.etCirclePremisesTypeChange:
                    Object circleListForPremises = circlePremisesSpinner.getItemAtPosition(0);
                    if (circleListForPremises == null)
                        return;
                    app.launchSearch(circleListForPremises.toString(), circleArray, callback, circlePremisesSpinner);
                    break;
                case R.id.etDivisionPremisesTypeChange:
                    Object divisionList = divisionSpinner.getItemAtPosition(0);
                    if (divisionList == null)
                        return;
                    app.launchSearch(divisionList.toString(), divisionArray, callback, divisionSpinner);
                    break;
                case R.id.etSubDivisionPremisesTypeChange:
                    Object subDivisionList = subDivisionSpinner.getItemAtPosition(0);
                    if (subDivisionList == null)
                        return;
                    app.launchSearch(subDivisionList.toString(), subDivisionArray, callback, subDivisionSpinner);
                    break;
                case R.id.etlocationTypeChange:
                    Object locationList = locationTypeSpinner.getItemAtPosition(0);
                    if (locationList == null)
                        return;
                    app.launchSearch(locationList.toString(), locationTypeArray, callback, locationTypeSpinner);
                    break;
                case R.id.etRelationTypeChange:
                    Object relationList = relationSpinner.getItemAtPosition(0);
                    if (relationList == null)
                        return;
                    app.launchSearch(relationList.toString(), relationArray, callback, relationSpinner);
                    break;
                case R.id.etDistrictsTypeChange:
                    Object districtList = districtSpinner.getItemAtPosition(0);
                    if (districtList == null)
                        return;
                    app.launchSearch(districtList.toString(), districtArray, callback, districtSpinner);
                    break;
                case R.id.etMandalsTypeChange:
                    Object mandalList = mandalSpinner.getItemAtPosition(0);
                    if (mandalList == null)
                        return;
                    app.launchSearch(mandalList.toString(), mandalArray, callback, mandalSpinner);
                    break;
                case R.id.etVillagesTypeChange:
                    Object villageList = villageSpinner.getItemAtPosition(0);
                    if (villageList == null)
                        return;
                    app.launchSearch(villageList.toString(), villageArray, callback, villageSpinner);
                    break;
                case R.id.etProofDocTypeChange:
                    Object proofDocList = proofDocSpinner.getItemAtPosition(0);
                    if (proofDocList == null)
                        return;
                    app.launchSearch(proofDocList.toString(), proofDocArray, callback, proofDocSpinner);
                    break;
                case R.id.etIdProofTypeChange:
                    Object idProofList = idProofSpinner.getItemAtPosition(0);
                    if (idProofList == null)
                        return;
                    app.launchSearch(idProofList.toString(), idProofArray, callback, idProofSpinner);
                    break;
                // Opening the consumer card starts the caste request (reply 102), whose handler
                // chains the service-type and location-type requests.
                case R.id.serviceDetailsContinueButton:
                    if (validateServiceDetails()) {
                        isDirty = true;
                        serviceDetailsContinueButton.setVisibility(View.GONE);
                        consumerDetailsCardView.setVisibility(View.VISIBLE);
                        fetchCachedList("castes", "165", 102);
                    }
                    break;
                // The premises circle spinner is filled from circleArray, loaded at start-up, so
                // no request is needed. A fresh list with the uppercased placeholder is built each
                // time this succeeds.
                case R.id.consumerDetailsContinueButton:
                    if (validateConsumerDetails()) {
                        isDirty = true;
                        consumerDetailsContinueButton.setVisibility(View.GONE);
                        premisesCardView.setVisibility(View.VISIBLE);
                        List<String> circleNames = Utils.getStringListFromJson(circleArray, "name");
                        circleNames.add(0, app.getString(R.string.select_circle).toUpperCase());
                        Utils.setSpinnerValues(app, circlePremisesSpinner, circleNames);
                    }
                    break;
                // Opening the informant card starts a chain of requests: relations (107), then
                // districts (502), then document proofs (108), then ID proofs (109), each started
                // from the previous reply's handler.
                case R.id.locationPremisesContinueButton:
                    if (validatePremisesDetails()) {
                        isDirty = true;
                        locationContinueButton.setVisibility(View.GONE);
                        informantCardView.setVisibility(View.VISIBLE);
                        fetchCachedList("relations", "169", 107);
                    }
                    break;
                case R.id.informantDetailsContinueButton:
                    if (validateInformantDetails()) {
                        isDirty = true;
                        informantContinueButton.setVisibility(View.GONE);
                        // The static map is cleared first so that entries from an earlier run do
                        // not stay in it. It then lists the seven documents this service uses,
                        // which populateUploadLayout renders and isValidUploads checks.
                        GOTServicesApplication.uploadKeyLabels.clear();
                        String changedCasteId = Utils.getString((JSONObject) casteArray
                                .get(changedCasteSpinner.getSelectedItemPosition() - 1), "id");
                        GOTServicesApplication.uploadKeyLabels.put("doc_idproof", new UploadFile(false, "doc_idproof", app.getString(R.string.id_proof), false, R.string.id_proof));

                        // The caste certificate entry gets false as its first UploadFile argument
                        // when the changed caste id is "1" or "2", and true for any other id.
                        // Every other entry passes false.
                        if (changedCasteId.equalsIgnoreCase("1") || changedCasteId.equalsIgnoreCase("2")) {
                            GOTServicesApplication.uploadKeyLabels.put("doc_caste", new UploadFile(false, "doc_caste", app.getString(R.string.caste_certificate_if_sc_st), false, R.string.caste_certificate_if_sc_st));
                        } else {
                            GOTServicesApplication.uploadKeyLabels.put("doc_caste", new UploadFile(true, "doc_caste", app.getString(R.string.caste_certificate_if_sc_st), false, R.string.caste_certificate_if_sc_st));
                        }
                        GOTServicesApplication.uploadKeyLabels.put("doc_ownership_sale_giftdeed", new UploadFile(false, "doc_ownership_sale_giftdeed", app.getString(R.string.ownership_certificate), false, R.string.ownership_certificate));
                        GOTServicesApplication.uploadKeyLabels.put("doc_mun_gp_permitletter", new UploadFile(false, "doc_mun_gp_permitletter", app.getString(R.string.munipality_gram_panchayat_certificate), false, R.string.munipality_gram_panchayat_certificate));
                        GOTServicesApplication.uploadKeyLabels.put("indemnity_bond", new UploadFile(false, "indemnity_bond", app.getString(R.string.indemnity_bond), false, R.string.indemnity_bond));
                        GOTServicesApplication.uploadKeyLabels.put("doc_transfer_transfree", new UploadFile(false, "doc_transfer_transfree", app.getString(R.string.transfer_transfree_doc), false, R.string.transfer_transfree_doc));
                        GOTServicesApplication.uploadKeyLabels.put("doc_latest_bill_receipt", new UploadFile(false, "doc_latest_bill_receipt", app.getString(R.string.latest_bill_receipt), false, R.string.latest_bill_receipt));
                        populateUploadLayout(proofsLayout);
                        uploadView.setVisibility(View.VISIBLE);
                    }
                    break;
                // After the uploads pass isValidUploads, the payment card appears and the tariff
                // request (reply 7) starts the charge chain.
                case R.id.uploadDocContinueButton:
                    if (isValidUploads()) {
                        uploadDocContinueButton.setVisibility(View.GONE);
                        paymentView.setVisibility(View.VISIBLE);
                        sendServiceRequest("tarif", getDiscomCode(), "181", 7);
                    }
                    break;
                // Every section is validated again, in order, because earlier fields stay editable
                // after their Continue buttons disappear. Focus moves to the payment title first
                // so the screen settles there. Without an application number it asks the app for
                // one; the confirmation dialog opens only when the number is already known.
                case R.id.proceedToPayButton:
                    paymentView.findViewById(R.id.titleTV).setFocusable(true);
                    paymentView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                    paymentView.findViewById(R.id.titleTV).requestFocus();
                    if (!validateServiceDetails())
                        return;
                    if (!validateConsumerDetails())
                        return;
                    if (!validatePremisesDetails())
                        return;
                    if (!validateInformantDetails())
                        return;
                    if (!isValidUploads())
                        return;
                    if (TextUtils.isEmpty(applicationNumber)) {
                        app.getApplicationNumberDetails(144, serviceCode, true, this);
                    } else
                        showConfirmationDialog();
                    break;
                // Confirm control: closes the stored dialog before building and handing off the
                // submission.
                case R.id.continueSubmitTV:
                    try {
                        app.closeDialog(confirmDialog);
                        submitApplication();
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Applies the saved locale on every call, then returns the cached rootView when one exists, so
     * views, listeners and loaded lists are bound only once. On first creation it binds every view
     * and reads the arguments. It then starts the application-number and circle requests, takes
     * the form snapshot, builds the GST option arrays and pre-fills profile values from APIDao.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] locales = app.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(app, locales[APIDao.getInstance(app).getLocaleIndex()]);
        callback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_npdcl_name_change, container, false);
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);
        uploadView = rootView.findViewById(R.id.uploadProofsView);
        paymentView = rootView.findViewById(R.id.paymentDetailsView);
        circlesSpinner = rootView.findViewById(R.id.circlesSpinner);
        eroSpinner = rootView.findViewById(R.id.eroSpinner);
        actualCasteSpinner = rootView.findViewById(R.id.actualCasteSpinner);
        changedCasteSpinner = rootView.findViewById(R.id.changedCasteSpinner);
        serviceTypeSpinner = rootView.findViewById(R.id.serviceTypeSpinner);
        gstAvailableSpinner = rootView.findViewById(R.id.gstAvailableSpinner);
        gstTypeSpinner = rootView.findViewById(R.id.typeOfGstSpinner);
        circlePremisesSpinner = rootView.findViewById(R.id.circlePremisesSpinner);
        divisionSpinner = rootView.findViewById(R.id.divisionSpinner);
        subDivisionSpinner = rootView.findViewById(R.id.subDivisionSpinner);
        locationTypeSpinner = rootView.findViewById(R.id.locationTypeSpinner);
        relationSpinner = rootView.findViewById(R.id.relationShipSpinner);
        districtSpinner = rootView.findViewById(R.id.districtSpinner);
        mandalSpinner = rootView.findViewById(R.id.mandalSpinner);
        proofDocSpinner = rootView.findViewById(R.id.proofDocSpinner);
        idProofSpinner = rootView.findViewById(R.id.idProofSpinner);
        villageSpinner = rootView.findViewById(R.id.villageSpinner);
        houseNoField = rootView.findViewById(R.id.etHouseNo);
        streetField = rootView.findViewById(R.id.etStreet);
        circleTypeField = rootView.findViewById(R.id.etCircleTypeChange);
        circleTypeField.setOnClickListener(this);
        eroTypeField = rootView.findViewById(R.id.etEroTypeChange);
        eroTypeField.setOnClickListener(this);
        serviceNumberField = rootView.findViewById(R.id.etServiceNumber);
        actualSurnameField = rootView.findViewById(R.id.etActualConsumerSurname);
        changedSurnameField = rootView.findViewById(R.id.etChangedConsumerSurname);
        actualNameField = rootView.findViewById(R.id.etActualConsumerName);
        changedNameField = rootView.findViewById(R.id.etChangedConsumerName);
        actualFatherNameField = rootView.findViewById(R.id.etActualFatherName);
        changedFatherNameField = rootView.findViewById(R.id.etChangedFatherName);
        actualCasteField = rootView.findViewById(R.id.etActualCasteTypeChange);
        actualCasteField.setOnClickListener(this);
        changedCasteField = rootView.findViewById(R.id.etChangedCasteTypeChange);
        changedCasteField.setOnClickListener(this);
        actualMobileField = rootView.findViewById(R.id.etActualMobileNo);
        changedMobileField = rootView.findViewById(R.id.etChangedMobileNo);
        serviceTypeField = rootView.findViewById(R.id.etServiceTypeChange);
        serviceTypeField.setOnClickListener(this);
        reasonNameChangeField = rootView.findViewById(R.id.etReasonNamechange);
        gstAvailableField = rootView.findViewById(R.id.etGstAvailableTypeChange);
        gstAvailableField.setOnClickListener(this);
        gstTypeField = rootView.findViewById(R.id.etGstTypeChange);
        gstTypeField.setOnClickListener(this);
        circlePremisesField = rootView.findViewById(R.id.etCirclePremisesTypeChange);
        circlePremisesField.setOnClickListener(this);
        divisionPremisesField = rootView.findViewById(R.id.etDivisionPremisesTypeChange);
        divisionPremisesField.setOnClickListener(this);
        subDivisionPremisesField = rootView.findViewById(R.id.etSubDivisionPremisesTypeChange);
        subDivisionPremisesField.setOnClickListener(this);
        pincodeField = rootView.findViewById(R.id.etPincode);
        locationTypeField = rootView.findViewById(R.id.etlocationTypeChange);
        locationTypeField.setOnClickListener(this);
        locationNameField = rootView.findViewById(R.id.etLocationName);
        contractedLoadField = rootView.findViewById(R.id.etContractedLoad);
        dispatchNoField = rootView.findViewById(R.id.etDispatchNo);
        aadhaarField = rootView.findViewById(R.id.etAadhaarNumber);
        informantNameField = rootView.findViewById(R.id.etInformantName);
        mobileNoField = rootView.findViewById(R.id.etMobileNo);
        emailIdField = rootView.findViewById(R.id.etEmailId);
        actualCasteNameField = rootView.findViewById(R.id.etActualCasteName);
        changedCasteNameField = rootView.findViewById(R.id.etChangedCasteName);
        relationField = rootView.findViewById(R.id.etRelationTypeChange);
        relationField.setOnClickListener(this);
        doorNumberField = rootView.findViewById(R.id.etDoorNumber);
        landmarkField = rootView.findViewById(R.id.etLandmarkLocality);
        districtField = rootView.findViewById(R.id.etDistrictsTypeChange);
        districtField.setOnClickListener(this);
        mandalField = rootView.findViewById(R.id.etMandalsTypeChange);
        mandalField.setOnClickListener(this);
        villageField = rootView.findViewById(R.id.etVillagesTypeChange);
        villageField.setOnClickListener(this);
        informantPincodeField = rootView.findViewById(R.id.etInformantPincode);
        proofDocField = rootView.findViewById(R.id.etProofDocTypeChange);
        proofDocField.setOnClickListener(this);
        idProofField = rootView.findViewById(R.id.etIdProofTypeChange);
        idProofField.setOnClickListener(this);
        serviceDetailsContinueButton = rootView.findViewById(R.id.serviceDetailsContinueButton);
        serviceDetailsContinueButton.setOnClickListener(this);
        consumerDetailsContinueButton = rootView.findViewById(R.id.consumerDetailsContinueButton);
        consumerDetailsContinueButton.setOnClickListener(this);
        locationContinueButton = rootView.findViewById(R.id.locationPremisesContinueButton);
        locationContinueButton.setOnClickListener(this);
        informantContinueButton = rootView.findViewById(R.id.informantDetailsContinueButton);
        informantContinueButton.setOnClickListener(this);
        uploadDocContinueButton = uploadView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setOnClickListener(this);
        proofsLayout = uploadView.findViewById(R.id.proofsLayout);
        consumerDetailsCardView = rootView.findViewById(R.id.consumerDetailsCardView);
        premisesCardView = rootView.findViewById(R.id.locationOfPremisesCardView);
        informantCardView = rootView.findViewById(R.id.informantDetailsCardView);
        actualCasteLayout = rootView.findViewById(R.id.actualCasteNameIL);
        changedCasteLayout = rootView.findViewById(R.id.changedCasteNameIL);
        serviceChargeTextView = paymentView.findViewById(R.id.serviceChargeTV);
        deliveryChargeTextView = paymentView.findViewById(R.id.deliveryChargeTV);
        totalChargeTextView = paymentView.findViewById(R.id.totalChargeTV);
        userChargeTextView = paymentView.findViewById(R.id.userChargeTV);
        challanTextView = paymentView.findViewById(R.id.challanTV);
        Button proceedToPayButton = paymentView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(app);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            // The service code is a fixed constant; it is used in the request body, the
            // application-number request and the submission.
            serviceCode = "NPDCL_NAMECHANGE";
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // Adds the prerequisites and description section for this service id and title to the
        // layout.
        app.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        View allSuccessView = rootView.findViewById(R.id.noteView);
        TextView noteTV = allSuccessView.findViewById(R.id.tvNote);
        noteTV.setText(HtmlCompat.fromHtml(app.getString(R.string.tsnpdcl_name_change_note), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Circle and ERO spinners start with static placeholder arrays, so their search fields
        // have a title before the replies arrive; the circle reply later replaces its list.
        Utils.setSpinnerValues(app, circlesSpinner, getResources().getStringArray(R.array.array_select_circle));
        Utils.setSpinnerValues(app, eroSpinner, getResources().getStringArray(R.array.array_select_ero));
        app.getApplicationNumberDetails(144, serviceCode, true, this);
        fetchCachedList("circles", "161", 100);
        // The snapshot is taken here, before the profile pre-fill below writes into
        // informantNameField, one of the tracked fields.
        initialFormData = getViewsDataForPrimary();

        // The GST choices are built locally as objects with only a "name" key. selectedPosition
        // reads that name, and the caste reply (case 102) loads them into their spinners.
        String[] gstArray = {getString(R.string.yes), app.getString(R.string.no)};
        gstAvailableArray = new JSONArray();
        for (int i = 0; i < gstArray.length; i++) {
            String servicesId = gstArray[i];
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", servicesId);
            } catch (JSONException ex) {
                TraceUtils.logException(ex);
            }
            gstAvailableArray.put(obj);
        }

        String[] gstTypes = {getString(R.string.regular), app.getString(R.string.composite), app.getString(R.string.psu)};
        gstTypeArray = new JSONArray();
        for (int i = 0; i < gstTypes.length; i++) {
            String servicesId = gstTypes[i];
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", servicesId);
            } catch (JSONException ex) {
                TraceUtils.logException(ex);
            }
            gstTypeArray.put(obj);
        }

        // Pre-fills informant and consumer fields from the stored profile, using "" for any
        // missing key.
        informantNameField.setText(apiDao.getString("firstname", ""));
        actualNameField.setText(apiDao.getString("firstname", ""));
        actualSurnameField.setText(apiDao.getString("surname", ""));
        mobileNoField.setText(apiDao.getString("userMobileNumber", ""));
        emailIdField.setText(apiDao.getString("email", ""));
        aadhaarField.setText(apiDao.getString("aadhar", ""));

        return rootView;
    }

    /**
     * Network failures for any request type only show the message as a toast; no section is rolled
     * back.
     */
    @Override
    public void onError(String message, int reqType) {
        app.showToast(app, message);
    }

    /**
     * Parses every reply as a JSON object and switches on the request type. "000" in resCode means
     * success: list cases store the array, prepend a placeholder so spinner positions are one
     * ahead of array indexes, and sometimes start the next request. Other codes show resDesc,
     * through a message dialog for the charge replies. Parse errors, or a null result, are caught
     * and logged.
     */
    @Override
    public void onFinish(Object result, int reqType) {
        try {
            TraceUtils.logE("NPDCL", "Request type: " + reqType + ", Response: " + result.toString());
            JSONObject response = new JSONObject(result.toString());
            switch (reqType) {
                // The total is reset before adding service charges, so pressing the upload
                // Continue again cannot double-count an earlier tariff.
                case 7:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        totalCharges = 0.0;
                        addServiceCharges(response);
                    } else {
                        // Any existing message dialog is removed before showing the new one, so
                        // only one such dialog is shown at a time.
                        app.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(response, "resDesc")).show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 8:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        addUserCharges(response);
                    } else {
                        app.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(response, "resDesc")).show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                // Circle list, loaded at start-up, used by the service-details circle spinner and
                // later copied into the premises circle spinner.
                case 100:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        circleArray = response.optJSONArray("circledetails");
                        List<String> data = Utils.getStringListFromJson(circleArray, "name");
                        data.add(0, app.getString(R.string.select_circle).toUpperCase());
                        Utils.setSpinnerValues(app, circlesSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                // ERO list for the chosen circle, requested from selectedPosition. Its placeholder
                // replaces the static ERO array.
                case 101:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        eroArray = response.optJSONArray("erodetails");
                        List<String> data = Utils.getStringListFromJson(eroArray, "name");
                        data.add(0, app.getString(R.string.select_ero).toUpperCase());
                        Utils.setSpinnerValues(app, eroSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                // The same caste list fills both the actual and changed caste spinners. The GST
                // spinners are filled here as well, and the service-type (103) and location-type
                // (106) requests then start together, so their replies may arrive in either order.
                case 102:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        casteArray = response.optJSONArray("socialgroupdetails");
                        List<String> data = Utils.getStringListFromJson(casteArray, "name");
                        data.add(0, app.getString(R.string.select_mutation_cast).toUpperCase());
                        Utils.setSpinnerValues(app, actualCasteSpinner, data);
                        Utils.setSpinnerValues(app, changedCasteSpinner, data);
                        data = Utils.getStringListFromJson(gstAvailableArray, "name");
                        data.add(0, app.getString(R.string.ga).toUpperCase());
                        Utils.setSpinnerValues(app, gstAvailableSpinner, data);
                        data = Utils.getStringListFromJson(gstTypeArray, "name");
                        data.add(0, app.getString(R.string.tog).toUpperCase());
                        Utils.setSpinnerValues(app, gstTypeSpinner, data);
                        fetchCachedList("service_type", "166", 103);
                        fetchCachedList("location_type", "167", 106);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                case 103:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        serviceTypeArray = response.optJSONArray("catTypedetails");
                        List<String> data = Utils.getStringListFromJson(serviceTypeArray, "name");
                        data.add(0, app.getString(R.string.select_service_type).toUpperCase());
                        Utils.setSpinnerValues(app, serviceTypeSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                // Division list for the chosen premises circle. The sub-division reply below fills
                // its own spinner in the same way.
                case 104:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        divisionArray = response.optJSONArray("divisiondetails");
                        List<String> data = Utils.getStringListFromJson(divisionArray, "name");
                        data.add(0, app.getString(R.string.select_division).toUpperCase());
                        Utils.setSpinnerValues(app, divisionSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                case 105:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        subDivisionArray = response.optJSONArray("subDivisiondetails");
                        List<String> data = Utils.getStringListFromJson(subDivisionArray, "name");
                        data.add(0, app.getString(R.string.sub_division).toUpperCase());
                        Utils.setSpinnerValues(app, subDivisionSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                case 106:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        locationTypeArray = response.optJSONArray("locationTypedetails");
                        List<String> data = Utils.getStringListFromJson(locationTypeArray, "name");
                        data.add(0, app.getString(R.string.location_type).toUpperCase());
                        Utils.setSpinnerValues(app, locationTypeSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                // After relations load, districts are requested through the app helper, whose
                // reply is handled as case 502.
                case 107:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        relationArray = response.optJSONArray("relationDetail");
                        List<String> data = Utils.getStringListFromJson(relationArray, "name");
                        data.add(0, app.getString(R.string.relation).toUpperCase());
                        Utils.setSpinnerValues(app, relationSpinner, data);
                        app.getDistrictDetailsNew(this);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                // Document-proof list; its success chains the ID-proof request, answered as case
                // 109.
                case 108:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        proofDocArray = response.optJSONArray("docdetails");
                        List<String> data = Utils.getStringListFromJson(proofDocArray, "name");
                        data.add(0, app.getString(R.string.pd).toUpperCase());
                        Utils.setSpinnerValues(app, proofDocSpinner, data);
                        fetchCachedList("idproof", "168", 109);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                case 109:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        idProofArray = response.optJSONArray("idproofdetails");
                        List<String> data = Utils.getStringListFromJson(idProofArray, "name");
                        data.add(0, app.getString(R.string.ip).toUpperCase());
                        Utils.setSpinnerValues(app, idProofSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                // Stores the application number needed before the confirmation dialog. A refusal
                // is logged against the service title and shown through the three-argument
                // showResDescMsg.
                case 501:
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        applicationNumber = Utils.getString(response, "applicationNo");
                    } else {
                        Utils.logServiceBlockToFirebase(app, serviceTitle);
                        app.showResDescMsg(response, "resDesc", true);
                    }
                    break;
                // The district, mandal and village lists use placeholders that are not uppercased,
                // unlike the other lists. The district success also starts the document-proof
                // request.
                case 502:
                    TraceUtils.logE(className, "District list: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        districtArray = response.optJSONArray("districtdetails");
                        List<String> data = Utils.getStringListFromJson(districtArray, "name");
                        data.add(0, app.getString(R.string.select_district_of_university));
                        Utils.setSpinnerValues(app, districtSpinner, data);
                        fetchCachedList("docdetails", "170", 108);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                // Mandal list for the chosen district, requested from selectedPosition.
                case 503:
                    TraceUtils.logE(className, "Mandal list: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        mandalArray = response.optJSONArray("mandals");
                        List<String> data = Utils.getStringListFromJson(mandalArray, "name");
                        data.add(0, app.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(app, mandalSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
                // Village list for the chosen district and mandal, requested from
                // selectedPosition.
                case 506:
                    TraceUtils.logE(className, "Village list: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        villageArray = response.optJSONArray("villages");
                        List<String> data = Utils.getStringListFromJson(villageArray, "name");
                        data.add(0, app.getString(R.string.select_village));
                        Utils.setSpinnerValues(app, villageSpinner, data);
                    } else {
                        app.showResDescMsg(response, "resDesc");
                    }
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * When the fragment is shown again, the host's titles are set back to this service's
     * department and title.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Receives the search picker's choice as a spinner position. It shows the chosen name in the
     * matching display field and clears or reloads the lists that depend on it. Names are read at
     * position minus one to skip the placeholder. Any lookup failure is logged and leaves the rest
     * of the branch undone.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        // The selection is applied first, because getSelectedCircleId and getSelectedDivisionId,
        // and fetchSubList through the latter, read the spinner's current position.
        spinner.setSelection(position);
        try {
            if (spinner.getId() == R.id.circlesSpinner) {
                circleTypeField.setText(Utils.getString((JSONObject) circleArray.get(position - 1), "name"));
                // A real circle clears the ERO text and requests that circle's ERO list (reply
                // 101). The static placeholder list is put back only for position 0.
                if (position > 0) {
                    eroTypeField.setText("");
                    fetchSubList("ero", getSelectedCircleId(circlesSpinner), "164", 101);
                } else {
                    Utils.setSpinnerValues(app, circlesSpinner, getResources().getStringArray(R.array.array_select_circle));
                }
            } else if (spinner.getId() == R.id.eroSpinner) {
                eroTypeField.setText(Utils.getString((JSONObject) eroArray.get(position - 1), "name"));
            } else if (spinner.getId() == R.id.actualCasteSpinner) {
                String actualCasteName = Utils.getString((JSONObject) casteArray.get(position - 1), "name");
                actualCasteField.setText(actualCasteName);
                if (actualCasteName.equalsIgnoreCase(app.getString(R.string.mee_seva_endo_others))) {
                    actualCasteLayout.setVisibility(View.VISIBLE);
                } else {
                    actualCasteLayout.setVisibility(View.GONE);
                }
            } else if (spinner.getId() == R.id.changedCasteSpinner) {
                String changedCasteName = Utils.getString((JSONObject) casteArray.get(position - 1), "name");
                changedCasteField.setText(changedCasteName);
                if (changedCasteName.equalsIgnoreCase(app.getString(R.string.mee_seva_endo_others))) {
                    changedCasteLayout.setVisibility(View.VISIBLE);
                } else {
                    changedCasteLayout.setVisibility(View.GONE);
                }
            } else if (spinner.getId() == R.id.serviceTypeSpinner) {
                serviceTypeField.setText(Utils.getString((JSONObject) serviceTypeArray.get(position - 1), "name"));
            } else if (spinner.getId() == R.id.gstAvailableSpinner) {
                gstAvailableField.setText(Utils.getString((JSONObject) gstAvailableArray.get(position - 1), "name"));
                // Choosing the localized "no" disables and empties the GST type field, so
                // validation and submission then skip it; any other choice enables it again.
                if (gstAvailableField.getText().toString().trim().equals(app.getString(R.string.no))) {
                    gstTypeField.setEnabled(false);
                    gstTypeField.setText("");
                } else {
                    gstTypeField.setEnabled(true);
                }
            } else if (spinner.getId() == R.id.typeOfGstSpinner) {
                gstTypeField.setText(Utils.getString((JSONObject) gstTypeArray.get(position - 1), "name"));
            } else if (spinner.getId() == R.id.circlePremisesSpinner) {
                circlePremisesField.setText(Utils.getString((JSONObject) circleArray.get(position - 1), "name"));
                divisionPremisesField.setText("");
                subDivisionPremisesField.setText("");
                fetchSubList(app.getString(R.string.division), getSelectedCircleId(circlePremisesSpinner), "162", 104);
            } else if (spinner.getId() == R.id.divisionSpinner) {
                divisionPremisesField.setText(Utils.getString((JSONObject) divisionArray.get(position - 1), "name"));
                subDivisionPremisesField.setText("");
                // Sub-divisions are requested with the premises circle id and the division just
                // selected; reply 105 fills the sub-division spinner.
                fetchSubList(app.getString(R.string.sub_division), getSelectedCircleId(circlePremisesSpinner), "163", 105);
            } else if (spinner.getId() == R.id.subDivisionSpinner) {
                subDivisionPremisesField.setText(Utils.getString((JSONObject) subDivisionArray.get(position - 1), "name"));
            } else if (spinner.getId() == R.id.locationTypeSpinner) {
                locationTypeField.setText(Utils.getString((JSONObject) locationTypeArray.get(position - 1), "name"));
            } else if (spinner.getId() == R.id.relationShipSpinner) {
                relationField.setText(Utils.getString((JSONObject) relationArray.get(position - 1), "name"));
            } else if (spinner.getId() == R.id.districtSpinner) {
                districtField.setText(Utils.getString((JSONObject) districtArray.get(position - 1), "name"));
                mandalField.setText("");
                villageField.setText("");
                // Mandal and village arrays are cleared before the new mandal request (reply 503),
                // so stale lists from the old district are no longer held.
                mandalArray = null;
                villageArray = null;
                app.getMandalDetailsNew(Utils.getString((JSONObject) districtArray.get(position - 1), "id"), 503, this);
            } else if (spinner.getId() == R.id.mandalSpinner) {
                mandalField.setText(Utils.getString((JSONObject) mandalArray.get(position - 1), "name"));
                villageField.setText("");
                villageArray = null;
                // Villages are requested with the current district id and the chosen mandal id,
                // both read at position minus one, and arrive as reply 506.
                String selectedDistrictId = Utils.getString((JSONObject) districtArray.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                String selectedMandalId = Utils.getString((JSONObject) mandalArray.get(position - 1), "id");
                app.getVillageDetailsNew(selectedDistrictId, selectedMandalId, 506, this);
            } else if (spinner.getId() == R.id.villageSpinner) {
                villageField.setText(Utils.getString((JSONObject) villageArray.get(position - 1), "name"));
            } else if (spinner.getId() == R.id.proofDocSpinner) {
                proofDocField.setText(Utils.getString((JSONObject) proofDocArray.get(position - 1), "name"));
            } else if (spinner.getId() == R.id.idProofSpinner) {
                idProofField.setText(Utils.getString((JSONObject) idProofArray.get(position - 1), "name"));
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Creates a new dialog each time, with this fragment as its parent. It is kept in
     * confirmDialog so the confirm click can close it before submitting.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(app.getSupportFragmentManager(), "confirmDialog");
    }
}
