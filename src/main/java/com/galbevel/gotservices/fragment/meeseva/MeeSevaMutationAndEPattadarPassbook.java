/*
 * Builds and drives a multi-step land mutation and passbook application form: applicant details,
 * permanent address, an optional courier postal address, revenue document and land rows, proof
 * uploads, and a charge summary that leads to payment. Each Continue button validates its own step
 * and then reveals the next section, while the pay button validates every step again and opens a
 * confirmation dialog whose positive button ends in submitApplication. Lookup lists are requested
 * through HTTPPostTask or appFolio helpers with this fragment as the callback, and onFinish
 * dispatches on the integer key to store each JSONArray in a field and refill its spinner. Every
 * spinner keeps a prompt at position 0, so the item at position p is read from its list at index p
 * - 1. Changing any revenue cascade spinner or the mutation type discards the land rows already
 * added, because those rows depend on those choices.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MutationEPassBookAddDetailsDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.SectionViewMutationEPattadarField;
import com.galbevel.gotservices.dto.UploadFile;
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
 * Form fragment for the MeeSeva mutation and e-Pattadar passbook service.
 */
public class MeeSevaMutationAndEPattadarPassbook extends Parent implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Tag shared by the permanent pin field, the permanent district and mandal spinners and the
     * permanent Continue button. Both Continue buttons carry the same id, addressContinueButton,
     * so onClick compares the button's tag with this value to tell the permanent step from the
     * postal step.
     */
    private final String perminantTag = "perminant";
    /**
     * Host activity cast in onAttach; used for strings, toasts, dialogs, lookup helpers and
     * launching payment, so it must be set before onCreateView runs.
     */
    private TAppFolio appFolio;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private APIDao apiDao;
    private View rootView;
    /**
     * Service code sent as "Service" in the charge request, as "service" in the submitted body,
     * and passed to getApplicationNumberDetails.
     */
    private final String serviceName = "MUTATION";
    private String deptTitle;
    private View perminantAddressView;
    private View postalAddressView;
    private View uploadProofsView;
    private View paymentDetailsView;
    private Button userContinueButton;
    private Button perminantContinueButton;
    private Button postalContinueButton;
    private Button uploadContinueButton;
    private Button documentsContinueButton;
    private EditText applicantNameField;
    private EditText fatherNameField;
    private EditText mobileNumberField;
    private EditText emailField;
    private EditText khataNumberField;
    private EditText aadhaarNumberField;
    private EditText perminantDoorNumberField;
    private EditText perminantPinCodeField;
    private EditText perminantLocalityField;
    private EditText postalDoorNumberField;
    private EditText postalPinCodeField;
    private EditText postalLocalityField;
    private TextView serviceChargeView;
    private TextView deliveryChargeView;
    private TextView totalChargeView;
    private TextView userChargeView;
    private TextView challanChargeView;
    private CheckBox courierCheckBox;
    /**
     * Filled from the "serviceTitle" argument in onCreateView; it titles the host bar, the add-row
     * dialog and the payment record, and is stored when a 501 response reports a failure.
     */
    private String serviceTitle;
    private int serviceId;
    private Spinner perminantDistrictSpinner;
    private Spinner postalDistrictSpinner;
    private Spinner perminantMandalSpinner;
    private Spinner postalMandalSpinner;
    private Spinner perminantVillageSpinner;
    private Spinner postalVillageSpinner;
    private Spinner deliveryTypeSpinner;
    private Spinner divisionSpinner;
    private Spinner mutationTypesSpinner;
    private Spinner mutationCasteSpinner;
    private LinearLayout postalAddressDetailsLayout;
    private View postalAddressContainer;
    private View documentDetailsView;
    /**
     * Set to this fragment in onCreateView and handed to launchSearch, so a search pick returns
     * through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Holds the most recently shown confirmation dialog; onClick reads its tag object to decide
     * between deleting a land row and submitting.
     */
    private ConfirmDetailsDialog confirmDialog;
    private LinearLayout landDetailsContainer;
    private EditText applicationNumberField;
    private EditText buyerKhataNumberField;
    private CheckBox sameAsPerminantCheckBox;
    private Spinner revenueDistrictSpinner;
    private Spinner revenueMandalSpinner;
    private Spinner revenueVillageSpinner;
    private Spinner fasliYearSpinner;
    /**
     * The JSONArrays below hold the server lists behind the matching spinners. Each stays null
     * until its response arrives, and the reset helpers set it back to null, so any p - 1 lookup
     * into a list that is not loaded throws and is caught by the surrounding handler.
     */
    private JSONArray revenueDistrictList;
    private JSONArray districtList;
    private JSONArray perminantMandalList;
    private JSONArray postalMandalList;
    private JSONArray perminantVillageList;
    private JSONArray postalVillageList;
    private JSONArray revenueMandalList;
    private JSONArray revenueVillageList;
    /**
     * Set only by a successful 511 response and cleared whenever a new fasli year is chosen; it is
     * never shown in a spinner, but isValidMutationDocumentDetails requires it to be non-empty
     * before the add-row dialog can open.
     */
    private JSONArray surveyNumbers;
    private JSONArray fasliYearList;
    private JSONArray divisionList;
    private JSONArray subRegisterList;
    private EditText dobField;
    private RadioGroup genderRadioGroup;
    /**
     * Keeps the 501 response whatever its resCode, because the document-list info icon passes this
     * whole object to showDocumentListDialog.
     */
    private JSONObject documentListResponse;
    private JSONObject surveyNumbersResponse;
    /**
     * Land rows that the add-details dialog returns through addedMutationEPassBookLandDetail. Rows
     * are removed one at a time after a delete confirmation, cleared completely by the revenue and
     * mutation-type spinner handlers, and serialized into gridMutationDetails on submit.
     */
    private final ArrayList<SectionViewMutationEPattadarField> landDetailsList = new ArrayList<>();

    private JSONArray mutationTypes;
    private JSONArray mutationCastes;

    /**
     * Delivery code sent with the charge request and the submission; "01" stays in force unless
     * the courier box is checked and a delivery type other than the prompt is selected.
     */
    private String deliveryType = "01";

    /**
     * Snapshot of the applicant fields taken at the end of onCreateView, after the profile
     * prefill, so prefilled values do not count as user changes in isDirty.
     */
    private String initialData = "";

    /**
     * Any edit to a permanent text field unchecks the same-as box, so the postal section stops
     * claiming to mirror an address that has changed. Unchecking re-enables the postal inputs
     * through onSameAsPerminantCheckedChanged.
     */
    private void addAddressTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only the after-change hook is used, so the box is unchecked once per edit, after the
            // text has been updated.
            @Override
            public void afterTextChanged(Editable s) {
                uncheckSameAsPerminant();
            }
        });
    }

    /**
     * Mirrors the permanent address into the postal section when the same-as box is checked. The
     * postal district and mandal listeners skip their resets and lookups while the box is checked,
     * so the lists copied here are not wiped by the selection events they trigger.
     */
    private void copyPerminantAddressToPostal() {

        postalDistrictSpinner.setSelection(perminantDistrictSpinner.getSelectedItemPosition());
        // The postal lists are assigned by reference, so both sections point at the same arrays
        // until a later 504 or 506 response replaces the postal ones.
        postalMandalList = perminantMandalList;
        List<String> mandals = Utils.getStringListFromJson(postalMandalList, "name");
        mandals.add(0, appFolio.getString(R.string.select_mandal));
        Utils.setSpinnerValues(appFolio, postalMandalSpinner, mandals);
        // Selection is applied only after the new items are set, so the permanent position exists
        // in the postal adapter; before that, the adapter held only the prompt.
        postalMandalSpinner.setSelection(perminantMandalSpinner.getSelectedItemPosition());
        postalVillageList = perminantVillageList;
        List<String> villages = Utils.getStringListFromJson(postalVillageList, "name");
        villages.add(0, appFolio.getString(R.string.select_village));
        Utils.setSpinnerValues(appFolio, postalVillageSpinner, villages);
        postalVillageSpinner.setSelection(perminantVillageSpinner.getSelectedItemPosition());
        postalDoorNumberField.setText(perminantDoorNumberField.getText().toString());
        postalPinCodeField.setText(perminantPinCodeField.getText().toString());
        postalLocalityField.setText(perminantLocalityField.getText().toString());
        // Postal inputs stay disabled while they mirror the permanent address and are enabled
        // again when the box is unchecked.
        setPostalFieldsEnabled(false);
    }

    private void setPostalFieldsEnabled(boolean enabled) {
        postalDistrictSpinner.setEnabled(enabled);
        postalMandalSpinner.setEnabled(enabled);
        postalVillageSpinner.setEnabled(enabled);
        postalDoorNumberField.setEnabled(enabled);
        postalPinCodeField.setEnabled(enabled);
        postalLocalityField.setEnabled(enabled);
    }

    /**
     * Loads the revenue divisions for a district and mandal pair. The cache key embeds both ids so
     * each pair is cached separately, and the response returns to onFinish under key 13, which
     * fills divisionSpinner. It is called from the revenue mandal handler.
     */
    private void requestDivisions(String dist, String mandal) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("meeseva_divisions_" + dist + "_" + mandal);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 75);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);
        TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject obj = new JSONObject();
        try {
            // The current time in milliseconds, as a string, serves as the request's tid in every
            // request body built here.
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("districtid", dist);
            obj.put("mandalid", mandal);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqObj = obj.toString();
        // The integer passed here is the key onFinish switches on when the response arrives.
        task.userRequest(appFolio.getString(R.string.please_wait), 13, url, reqObj);
    }

    /**
     * Loads the mutation caste list once; once a non-empty list is held, later calls from
     * onCreateView or the postal Continue step return at once. The response arrives under key 12.
     */
    private void requestMutationCastes() {
        if (mutationCastes != null && mutationCastes.length() > 0) {
            return;
        }
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("meeseva_mutation_casts");
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 76);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);
        TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqObj = obj.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 12, url, reqObj);
    }

    /**
     * Loads the mutation type list once, under the same early-return rule as the caste request;
     * the response arrives under key 11 and fills mutationTypesSpinner.
     */
    private void requestMutationTypes() {
        if (mutationTypes != null && mutationTypes.length() > 0) {
            return;
        }
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("meeseva_mutation_types");
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 74);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);
        TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqObj = obj.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 11, url, reqObj);
    }

    /**
     * Maps the courier box and the delivery spinner to a code and also stores it in the field.
     * Tracing the cases: courier checked with position 1 gives "02", with position 2 gives "03";
     * courier unchecked or the prompt at position 0 gives "01". Any position of 3 or more keeps
     * whatever code was held before.
     */
    private String resolveDeliveryType() {
        if (courierCheckBox.isChecked() && deliveryTypeSpinner.getSelectedItemPosition() != 0) {
            if (deliveryTypeSpinner.getSelectedItemPosition() == 1) {
                deliveryType = "02";
            } else if (deliveryTypeSpinner.getSelectedItemPosition() == 2) {
                deliveryType = "03";
            }
        } else {
            deliveryType = "01";
        }
        return deliveryType;
    }

    /**
     * Asks for the charges that match a delivery code. No cache is set here, unlike the list
     * requests, so every courier or delivery-type change reaches the server; the reply comes back
     * under key 7 and goes to updateChargeViews.
     */
    private void requestCharges(String deliveryType) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 5);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);
        TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("Service", serviceName);
            obj.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqObj = obj.toString();

        task.userRequest(appFolio.getString(R.string.please_wait), 7, url, reqObj);
    }

    /**
     * Loads the sub-registrars for a revenue district, cached per district id. The reply under key
     * 14 only fills subRegisterList, which is passed to the add-details dialog; it is requested
     * only when the mutation type is "Succession" and a revenue district is chosen.
     */
    private void requestSubRegisters(String dist) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("meeseva_sub_registars_" + dist);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 108);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);
        TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("districtid", dist);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqObj = obj.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 14, url, reqObj);
    }

    /**
     * At least one land row must exist before the uploads step or submission can go ahead.
     */
    private boolean isDocumentListValid() {
        if (landDetailsList.isEmpty()) {
            appFolio.showToast(appFolio, R.string.please_add_document_details);
            return false;
        }
        return true;
    }

    /**
     * Checks the permanent address in display order and stops at the first failure, so only one
     * message shows. Spinners at position 0 still show their prompt and fail with a toast; text
     * fields get an inline error and focus. The door number needs at least one digit and the
     * locality at least one character.
     */
    private boolean isPerminantAddressValid() {
        if (perminantDistrictSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_district));
            return false;
        }
        if (perminantMandalSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mandal));
            return false;
        }
        if (perminantVillageSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(perminantDoorNumberField.getText().toString().trim())) {
            perminantDoorNumberField.setError(appFolio.getString(R.string.p_e_door_number));
            perminantDoorNumberField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(perminantDoorNumberField.getText().toString().trim())) {
            perminantDoorNumberField.setError(appFolio.getString(R.string.door_number_shld_have_atlst_1_number));
            perminantDoorNumberField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(perminantLocalityField.getText().toString().trim())) {
            perminantLocalityField.setError(appFolio.getString(R.string.p_e_landmark_locality));
            perminantLocalityField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(perminantLocalityField.getText().toString().trim())) {
            perminantLocalityField.setError(appFolio.getString(R.string.landmark_locality_should_have_atlease_one_character));
            perminantLocalityField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(perminantPinCodeField.getText().toString().trim())) {
            perminantPinCodeField.setError(appFolio.getString(R.string.p_e_pin_code));
            perminantPinCodeField.requestFocus();
            return false;
        } else if (!Utils.isPINValid(perminantPinCodeField.getText().toString().trim())) {
            perminantPinCodeField.setError(appFolio.getString(R.string.p_e_valid_pin_code));
            perminantPinCodeField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * With the courier box unchecked there is no postal step to check, so the method passes at
     * once. With courier checked, a delivery type must be picked. When the same-as box is checked,
     * the postal fields are copies of an address that has already passed validation, so they are
     * not checked again.
     */
    private boolean isPostalAddressValid() {
        if (!courierCheckBox.isChecked()) {
            return true;
        }
        if (deliveryTypeSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_delivery_type));
            return false;
        }
        if (sameAsPerminantCheckBox.isChecked()) {
            return true;
        }
        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_district));
            return false;
        }
        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mandal));
            return false;
        }
        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(postalDoorNumberField.getText().toString().trim())) {
            postalDoorNumberField.setError(appFolio.getString(R.string.p_e_door_number));
            postalDoorNumberField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNumberField.getText().toString().trim())) {
            postalDoorNumberField.setError(appFolio.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNumberField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalLocalityField.getText().toString().trim())) {
            postalLocalityField.setError(appFolio.getString(R.string.p_e_landmark_locality));
            postalLocalityField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(postalLocalityField.getText().toString().trim())) {
            postalLocalityField.setError(appFolio.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalPinCodeField.getText().toString().trim())) {
            postalPinCodeField.setError(appFolio.getString(R.string.p_e_pin_code));
            postalPinCodeField.requestFocus();
            return false;
        } else if (!Utils.isPINValid(postalPinCodeField.getText().toString().trim())) {
            postalPinCodeField.setError(appFolio.getString(R.string.p_e_valid_pin_code));
            postalPinCodeField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * updateChargeViews is the only place that fills the total, so an empty total means no
     * successful charge reply has been applied yet and payment cannot start.
     */
    private boolean isTotalChargeValid() {
        if (TextUtils.isEmpty(totalChargeView.getText())) {
            appFolio.showToast(appFolio, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Checks the applicant step in on-screen order: Aadhaar through Utils.isValidAadhaar, then
     * name, father or husband name, and buyer khata number, which must have at least 2 characters
     * after trimming. Mobile and email follow, and the date of birth must be non-empty; it can
     * only be filled by the date picker through printDifference. Khata errors set an inline
     * message without moving focus, and email errors show a toast.
     */
    private boolean isApplicantDetailsValid() {
        if (!Utils.isValidAadhaar(appFolio, aadhaarNumberField, false)) {
            return false;
        }
        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            applicantNameField.setError(appFolio.getString(R.string.p_e_buyer_name));
            applicantNameField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(fatherNameField.getText().toString().trim())) {
            fatherNameField.setError(appFolio.getString(R.string.p_e_father_husband_name));
            fatherNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(buyerKhataNumberField.getText().toString().trim())) {
            buyerKhataNumberField.setError(appFolio.getString(R.string.p_e_buyer_khata_number));
            return false;
        } else if (buyerKhataNumberField.getText().toString().trim().length() < 2) {
            buyerKhataNumberField.setError(appFolio.getString(R.string.p_e_valid_buyer_khata_number));
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError(appFolio.getString(R.string.p_e_valid_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        } else if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(dobField.getText().toString())) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_dob));
            dobField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checking courier shows the postal options and re-prices with the current delivery choice.
     * Unchecking resets the code to "01", re-prices, hides the postal inputs, and opens the
     * document section directly, since there is no postal step left to pass.
     */
    private void onCourierCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            showPostalAddressOptions();
            requestCharges(resolveDeliveryType());
        } else {
            deliveryType = "01";
            requestCharges("01");
            postalAddressView.setVisibility(View.GONE);
            sameAsPerminantCheckBox.setVisibility(View.GONE);
            postalContinueButton.setVisibility(View.GONE);
            documentDetailsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches keep the postal details visible. Checking copies the permanent address and
     * locks the fields, while unchecking only unlocks them, so the copied values stay as a
     * starting point for edits.
     */
    private void onSameAsPerminantCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            copyPerminantAddressToPostal();
        } else {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    /**
     * Handles clicks on the overlay views placed over spinners. Each overlay is tagged with its
     * spinner's id, so the spinner's first item, the prompt, becomes the search title and the
     * adapter items become the search list. The pick returns through selectedPosition. Errors such
     * as a tag that is not an Integer are only logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                int viewId = (Integer) v.getTag();
                Spinner spinner = (Spinner) rootView.findViewById(viewId);
                if (spinner != null) {
                    Object title = spinner.getItemAtPosition(0);
                    if (title != null) {
                        String propertyTitle = title.toString();
                        CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) spinner.getAdapter();
                        appFolio.launchSearch(propertyTitle, Utils.getJsonArrayFromStringArrayList(adapter.getItems()), spinnerCallback, spinner);
                    }
                }

            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * The delete icon's tag is the row object itself; the actual removal happens in onClick after
     * the user confirms.
     */
    private void onDeleteSectionClick(View v) {
        showConfirmationDialog((SectionViewMutationEPattadarField) v.getTag());
    }

    /**
     * The first parameter is the field the listener was registered on. Done on the permanent pin
     * clicks the permanent Continue button, Done on the postal pin clicks the postal one, and Next
     * on the father name moves focus to the buyer khata field. Returning true for every action
     * consumes it, so the keyboard's default handling never runs for these three fields.
     */
    private boolean onEditorAction(EditText perminantPinCodeField, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (perminantPinCodeField.getId() == R.id.pinETPerminant) {
                perminantContinueButton.callOnClick();
            } else if (perminantPinCodeField.getId() == R.id.pinET) {
                postalContinueButton.callOnClick();
            }
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (perminantPinCodeField.getId() == R.id.fatherNameET) {
                buyerKhataNumberField.requestFocus();
            }
        }
        return true;
    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberField.setText(applicationNumber);
    }

    /**
     * Rebuilds every row view from landDetailsList on each call instead of patching single rows,
     * so the screen always matches the list after any add, delete or clear. Each row's delete icon
     * carries its row object for onDeleteSectionClick.
     */
    private void refreshLandDetailsViews() {
        LayoutInflater inflater = LayoutInflater.from(appFolio);
        landDetailsContainer.removeAllViews();

        for (SectionViewMutationEPattadarField sectionViews : landDetailsList) {
            View itemView = inflater.inflate(R.layout.item_meeseva_mutation_type_land_detail_view, null, false);
            ImageView deleteSection = itemView.findViewById(R.id.deleteSection);
            deleteSection.setTag(sectionViews);
            deleteSection.setOnClickListener(v -> onDeleteSectionClick(v));

            LinearLayout addressLayout = itemView.findViewById(R.id.addressLayout);
            TextView nameLabelView = itemView.findViewById(R.id.nameLabel);
            TextView nameValueView = itemView.findViewById(R.id.nameValue);
            TextView addressLabelView = itemView.findViewById(R.id.addressLabel);
            TextView addressValueView = itemView.findViewById(R.id.addressValue);
            TextView documentDateValueView = itemView.findViewById(R.id.documentDateValue);
            TextView surveyNumberValueView = itemView.findViewById(R.id.surveyNumberValue);
            TextView khataNumberValueView = itemView.findViewById(R.id.khataNumberValue);
            TextView documentNumberValueView = itemView.findViewById(R.id.documentNumberValue);
            TextView extentValueView = itemView.findViewById(R.id.extentValue);
            TextView villageValueView = itemView.findViewById(R.id.villageValue);

            String mutationType = sectionViews.getMutationType();

            // Succession rows hide the document date and show the sub-registrar, total extent,
            // deceased name and relationship, with the name labelled as the successor. Purchase,
            // Will and Gift rows show the address block with seller, testator or donor labels. Any
            // other type name keeps the layout's default labels and visibility.
            if ("Succession".equalsIgnoreCase(mutationType)) {
                LinearLayout nameDeceasedLayout = itemView.findViewById(R.id.nameDeceasedLayout);
                LinearLayout relationWithDeceasedLayout = itemView.findViewById(R.id.relationWithDeceasedLayout);
                LinearLayout totalExtentLayout = itemView.findViewById(R.id.totalExtentLayout);
                LinearLayout subRegistrarLayout = itemView.findViewById(R.id.subRegistrarLayout);
                LinearLayout documentDateLayout = itemView.findViewById(R.id.documentDateLayout);

                TextView nameOfDeceasedValueView = itemView.findViewById(R.id.nameOfDeceasedValue);
                TextView relationWithDeceasedValueView = itemView.findViewById(R.id.relationWithDeceasedValue);
                TextView subRegistrarValueView = itemView.findViewById(R.id.subRegistrarValue);
                TextView totalExtentValueView = itemView.findViewById(R.id.totalExtentValue);

                documentDateLayout.setVisibility(View.GONE);
                subRegistrarLayout.setVisibility(View.VISIBLE);
                totalExtentLayout.setVisibility(View.VISIBLE);
                nameDeceasedLayout.setVisibility(View.VISIBLE);
                relationWithDeceasedLayout.setVisibility(View.VISIBLE);

                nameLabelView.setText(appFolio.getString(R.string.successor_name));

                nameValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                        sectionViews.getName()));
                nameOfDeceasedValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                        sectionViews.getNameOfDeceased()));
                relationWithDeceasedValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                        sectionViews.getRelationshipWithDeceased()));
                totalExtentValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                        sectionViews.getTotalExtentOfLand()));
                subRegistrarValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                        sectionViews.getSubRegistrarName()));

            } else if ("Purchase".equalsIgnoreCase(sectionViews.getMutationType())) {
                addressLayout.setVisibility(View.VISIBLE);
                nameLabelView.setText(appFolio.getString(R.string.prompt_seller_name));
                addressLabelView.setText(appFolio.getString(R.string.prompt_seller_address));
            } else if ("Will".equalsIgnoreCase(sectionViews.getMutationType())) {
                addressLayout.setVisibility(View.VISIBLE);
                nameLabelView.setText(appFolio.getString(R.string.testator_name));
                addressLabelView.setText(appFolio.getString(R.string.testator_address));
            } else if ("Gift".equalsIgnoreCase(sectionViews.getMutationType())) {
                addressLayout.setVisibility(View.VISIBLE);
                nameLabelView.setText(appFolio.getString(R.string.donor_name));
                addressLabelView.setText(appFolio.getString(R.string.donor_address));
            }

            // These values are set for every row type, so for Succession the name written above is
            // written again with the same value.
            nameValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                    sectionViews.getName()));
            surveyNumberValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                    sectionViews.getSurveyNumber()));
            khataNumberValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                    sectionViews.getKhataNumber()));
            documentNumberValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                    sectionViews.getDocumentNumber()));
            extentValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                    sectionViews.getExtentOfLand()));
            addressValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                    sectionViews.getAddress()));
            documentDateValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                    sectionViews.getDocumentDate()));
            villageValueView.setText(String.format("%s %s", appFolio.getString(R.string.empty_colon),
                    sectionViews.getVillageName()));

            landDetailsContainer.addView(itemView);
        }
    }

    /**
     * optInt yields 0 for a missing key, so the charge views never show blanks after a success
     * reply. Each view reads "<rupee_symbol> <number>"; for example service 100, user 20, challan
     * 30 and delivery 50 give a total of 180. submitApplication strips the symbol and space to
     * recover the plain numbers.
     */
    private void updateChargeViews(JSONObject response) {
        if (response != null) {
            int serviceCharge = response.optInt("serviceAmount");
            int userCharge = response.optInt("userCharges");
            int deliveryCharge = response.optInt("deliveryCharges");
            int challanCharge = response.optInt("challanAmount");

            serviceChargeView.setText(String.format(Locale.US, "%s %d",
                    appFolio.getString(R.string.rupee_symbol),
                    serviceCharge));
            challanChargeView.setText(String.format(Locale.US, "%s %d",
                    appFolio.getString(R.string.rupee_symbol),
                    challanCharge));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d",
                    appFolio.getString(R.string.rupee_symbol),
                    deliveryCharge));
            userChargeView.setText(String.format(Locale.US, "%s %d",
                    appFolio.getString(R.string.rupee_symbol),
                    userCharge));
            totalChargeView.setText(String.format(Locale.US, "%s %d",
                    appFolio.getString(R.string.rupee_symbol),
                    serviceCharge + 0 + userCharge + challanCharge + deliveryCharge));
        }
    }

    /**
     * Only acts when a list is held, so a spinner that never received data keeps its initial
     * prompt array. Clearing the list makes any later lookup fail instead of returning an entry
     * from the old district or mandal.
     */
    private void resetDivisionSpinner() {
        if (divisionList != null) {
            divisionList = null;
            Utils.setSpinnerValues(appFolio, divisionSpinner, getResources().getStringArray(R.array.array_select_division));
        }
    }

    private void resetRevenueMandalSpinner() {
        if (revenueMandalList != null) {
            revenueMandalList = null;
            Utils.setSpinnerValues(appFolio, revenueMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        }
    }

    private void resetRevenueVillageSpinner() {
        if (revenueVillageList != null) {
            revenueVillageList = null;
            Utils.setSpinnerValues(appFolio, revenueVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        }
    }

    /**
     * Dropping the sub-registrars means the add-details dialog gets null until a new district's
     * list arrives.
     */
    private void clearSubRegisters() {
        if (subRegisterList != null) {
            subRegisterList = null;
        }
    }

    /**
     * Once the document section is open, the postal step has already been passed, so its Continue
     * button stays hidden even when the postal inputs are shown again.
     */
    private void showPostalAddressOptions() {
        postalAddressView.setVisibility(View.VISIBLE);
        sameAsPerminantCheckBox.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);

        if (documentDetailsView.getVisibility() == View.VISIBLE) {
            postalContinueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Collects every step into one JSON body and hands it, with the total, to the payment screen
     * instead of posting it from here. Position-to-list lookups use p - 1, so a spinner still on
     * its prompt gives index -1; the JSONException this raises is caught at the end, and no
     * payment starts.
     */
    private void submitApplication() {
        JSONObject obj = new JSONObject();
        // The delivery code is worked out again from the current widget state, so it matches the
        // courier box and delivery spinner at submit time.
        String deliveryType = resolveDeliveryType();
        try {
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("service", serviceName);
            // The application number is sent under both keys.
            obj.put("documentRefNumbers", applicationNumberField.getText().toString());
            obj.put("applicationNo", applicationNumberField.getText().toString());
            obj.put("buyerName", applicantNameField.getText().toString());
            obj.put("buyerKathaNo", buyerKhataNumberField.getText().toString());
            obj.put("permanentState", "2");
            obj.put("fatherOrHusbandName", fatherNameField.getText().toString());
            obj.put("aadhaarNo", aadhaarNumberField.getText().toString());
            obj.put("dateofbirth", dobField.getText().toString());
            obj.put("EmailID", emailField.getText().toString());
            obj.put("phone", mobileNumberField.getText().toString());
            obj.put("remarks", "");
            obj.put("rationCardNo", "");
            obj.put("deliveryType", deliveryType);
            obj.put("permanentDoorNo", perminantDoorNumberField.getText().toString());
            obj.put("permanentLocality", perminantLocalityField.getText().toString());
            obj.put("permanentPincode", perminantPinCodeField.getText().toString());

            // The permanent district is read from districtList, the same list that fills both
            // district spinners.
            JSONObject perminantDist = districtList.getJSONObject(perminantDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject perminantMandal = perminantMandalList.getJSONObject(perminantMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject perminantVillage = perminantVillageList.getJSONObject(perminantVillageSpinner.getSelectedItemPosition() - 1);
            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Selected Perminant JSONS: District: " + perminantDist + "\nMandal: " + perminantMandal + "\nVillage: " + perminantVillage);
            obj.put("permanentDistrict", Utils.getString(perminantDist, "id"));
            obj.put("permanentMandal", Utils.getString(perminantMandal, "id"));
            obj.put("permanentVillage", Utils.getString(perminantVillage, "id"));

            // The mutation type's name, not its id, decides which row format follows; the id is
            // sent separately as "mutationType".
            String mutationType = Utils.getString(((JSONObject) mutationTypes.get(mutationTypesSpinner.getSelectedItemPosition() - 1)), "name");
            // Land detail rows are joined with "$$", their fields with "*"
            String gridMutationDetails = "";

            // Example for Succession with two rows: the first gives "N*D*R*S*K*E*T*DOC*SR" with no
            // leading separator because the string is still empty, and the second appends "$$" and
            // its nine fields. Will, Gift and Purchase rows carry seven fields: name, address,
            // survey, khata, extent, document number and document date. Any other type name adds
            // nothing, so gridMutationDetails stays empty.
            for (SectionViewMutationEPattadarField sectionViews : landDetailsList) {
                if ("Succession".equalsIgnoreCase(mutationType)) {
                    gridMutationDetails = String.format("%s%s%s*%s*%s*%s*%s*%s*%s*%s*%s", gridMutationDetails,
                            TextUtils.isEmpty(gridMutationDetails) ? "" : "$$",
                            sectionViews.getName(),
                            sectionViews.getNameOfDeceased(),
                            sectionViews.getRelationshipWithDeceased(),
                            sectionViews.getSurveyNumber(),
                            sectionViews.getKhataNumber(),
                            sectionViews.getExtentOfLand(),
                            sectionViews.getTotalExtentOfLand(),
                            sectionViews.getDocumentNumber(),
                            sectionViews.getSubRegistrarId()
                    );
                } else if ("Will".equalsIgnoreCase(mutationType) ||
                        "Gift".equalsIgnoreCase(mutationType) ||
                        "Purchase".equalsIgnoreCase(mutationType)) {
                    gridMutationDetails = String.format("%s%s%s*%s*%s*%s*%s*%s*%s", gridMutationDetails,
                            TextUtils.isEmpty(gridMutationDetails) ? "" : "$$",
                            sectionViews.getName(),
                            sectionViews.getAddress(),
                            sectionViews.getSurveyNumber(),
                            sectionViews.getKhataNumber(),
                            sectionViews.getExtentOfLand(),
                            sectionViews.getDocumentNumber(),
                            sectionViews.getDocumentDate()
                    );
                }
            }
            obj.put("gridMutationDetails", gridMutationDetails);
            // If neither gender button is checked, the "gender" key is left out of the body.
            if (genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton) {
                String male = "M";
                obj.put("gender", male);
            } else if (genderRadioGroup.getCheckedRadioButtonId() == R.id.femaleRadioButton) {
                String female = "F";
                obj.put("gender", female);
            }

            // This put replaces the "2" stored earlier under the same key, so "02" is the value
            // sent.
            obj.put("permanentState", "02");

            // Four postal cases. Same-as with courier sends flag "Y" and the permanent values;
            // same-as without courier, or neither box, sends "N" with the permanent values;
            // courier alone sends "N" with the postal spinners and fields. Only the third case
            // reads the postal lists, and each case sets postalVillageId for the put after the
            // branches.
            String postalVillageId;
            if (sameAsPerminantCheckBox.isChecked() && courierCheckBox.isChecked()) {
                obj.put("AddressFlag", "Y");
                obj.put("postalDoorNo", perminantDoorNumberField.getText().toString());
                obj.put("postalLocality", perminantLocalityField.getText().toString());
                obj.put("postalPinCode", perminantPinCodeField.getText().toString());
                TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Selected Postal JSONS: District: " + perminantDist + "\nMandal: " + perminantMandal + "\nVillage: " + perminantVillage);
                obj.put("postalDistrict", Utils.getString(perminantDist, "id"));
                obj.put("postalMandal", Utils.getString(perminantMandal, "id"));
                postalVillageId = Utils.getString(perminantVillage, "id");
            } else if (this.sameAsPerminantCheckBox.isChecked() && !courierCheckBox.isChecked()) {
                obj.put("AddressFlag", "N");
                obj.put("postalDoorNo", perminantDoorNumberField.getText().toString());
                obj.put("postalLocality", perminantLocalityField.getText().toString());
                obj.put("postalPinCode", perminantPinCodeField.getText().toString());
                obj.put("postalDistrict", Utils.getString(perminantDist, "id"));
                obj.put("postalMandal", Utils.getString(perminantMandal, "id"));
                postalVillageId = Utils.getString(perminantVillage, "id");
            } else if (this.courierCheckBox.isChecked()) {
                obj.put("AddressFlag", "N");
                JSONObject postalDist = districtList.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                JSONObject postalMandal = postalMandalList.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                JSONObject postalVillage = postalVillageList.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);

                obj.put("postalDoorNo", postalDoorNumberField.getText().toString());
                obj.put("postalLocality", postalLocalityField.getText().toString());
                obj.put("postalPinCode", postalPinCodeField.getText().toString());
                TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Selected Postal JSONS: District: " + postalDist + "\nMandal: " + postalMandal + "\nVillage: " + postalVillage);
                obj.put("postalDistrict", Utils.getString(postalDist, "id"));
                obj.put("postalMandal", Utils.getString(postalMandal, "id"));
                postalVillageId = Utils.getString(postalVillage, "id");
            } else {
                obj.put("AddressFlag", "N");
                obj.put("postalDoorNo", perminantDoorNumberField.getText().toString());
                obj.put("postalLocality", perminantLocalityField.getText().toString());
                obj.put("postalPinCode", perminantPinCodeField.getText().toString());
                obj.put("postalDistrict", Utils.getString(perminantDist, "id"));
                obj.put("postalMandal", Utils.getString(perminantMandal, "id"));
                postalVillageId = Utils.getString(perminantVillage, "id");
            }

            obj.put("postalVillage", postalVillageId);
            obj.put("postalState", "02");

            // The revenue district is looked up in revenueDistrictList, the same list that fills
            // the revenue spinner.
            JSONObject revenueDistrict = revenueDistrictList.getJSONObject(revenueDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject revenueMandal = revenueMandalList.getJSONObject(revenueMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject revenueVillage = revenueVillageList.getJSONObject(revenueVillageSpinner.getSelectedItemPosition() - 1);

            JSONObject selectedDivision = divisionList.getJSONObject(divisionSpinner.getSelectedItemPosition() - 1);
            JSONObject selectedCaste = mutationCastes.getJSONObject(mutationCasteSpinner.getSelectedItemPosition() - 1);
            String selectedMutationTypesId = Utils.getString(((JSONObject) mutationTypes.get(mutationTypesSpinner.getSelectedItemPosition() - 1)), "id");

            obj.put("docDistrict", Utils.getString(revenueDistrict, "id"));
            obj.put("docMandal", Utils.getString(revenueMandal, "id"));
            obj.put("docVillage", Utils.getString(revenueVillage, "id"));
            obj.put("division", Utils.getString(selectedDivision, "id"));
            obj.put("caste", Utils.getString(selectedCaste, "id"));
            obj.put("mutationType", selectedMutationTypesId);
            // The views show "<symbol> <number>", so removing the symbol and the space leaves the
            // number, for example "<symbol> 180" becomes "180". replaceAll treats this text as a
            // regular expression.
            String rupeeSymbol = appFolio.getString(R.string.rupee_symbol) + " ";
            obj.put("serviceCharge", serviceChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            obj.put("userCharge", userChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            obj.put("postalCharge", deliveryChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            obj.put("challanAmount", challanChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            obj.put("totalAmount", totalChargeView.getText().toString().replaceAll(rupeeSymbol, ""));

            obj.put("docApplicationform", "");
            // Every upload slot registered in onCreateView is added under its key with the id of
            // its uploaded file.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                obj.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }
            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Complete Json for Mutation-ePattadar Transaction number: \n" + obj.toString());
            String totalAmount = totalChargeView.getText().toString().replaceAll(rupeeSymbol, "");
            // PaymentValues carries the stripped total, the service title, the application number,
            // the full body, the service type and an action id, and launchPaymentModeOptions takes
            // over from there.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalAmount);
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberField.getText().toString());

            paymentValues.setBodyJson(obj.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setActionId("77");

            appFolio.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * setChecked fires the change listener only when the state changes, so calling this when the
     * box is already unchecked does nothing more.
     */
    private void uncheckSameAsPerminant() {
        sameAsPerminantCheckBox.setChecked(false);
    }

    /**
     * Called by the add-details dialog with a new row; null is ignored. The documents Continue
     * button is shown only while the uploads section is still hidden, because once uploads are
     * open that step has already been passed.
     */
    public void addedMutationEPassBookLandDetail(SectionViewMutationEPattadarField field) {
        if (field != null) {
            landDetailsList.add(field);
            refreshLandDetailsViews();
            documentsContinueButton.setVisibility(
                    uploadProofsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE
            );
        }
    }

    /**
     * Builds the snapshot string for the applicant step from these views through getCurrentText.
     * The same view list is used for the initial snapshot and for later checks, so the two strings
     * can be compared directly.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(aadhaarNumberField);
        views.add(applicantNameField);
        views.add(fatherNameField);
        views.add(buyerKhataNumberField);
        views.add(mobileNumberField);
        views.add(emailField);
        views.add(dobField);
        views.add(genderRadioGroup);
        return getCurrentText(views);
    }

    /**
     * Reports unsaved work when the snapshot differs from initialData, compared without regard to
     * case, or when the inherited isDirty flag is set, which onClick does after the applicant step
     * passes. Any exception while reading makes it report clean.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    public boolean isSameAsPostalChecked() {
        return sameAsPerminantCheckBox.isChecked();
    }

    /**
     * Gatekeeper for the add-row dialog: revenue district, mandal, village, fasli year, division,
     * mutation type and caste must all be past their prompts, in that order. Survey numbers for
     * the chosen year must also have arrived, since the dialog picks from them.
     */
    public boolean isValidMutationDocumentDetails() {
        if (revenueDistrictSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_district));
            return false;
        } else if (revenueMandalSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mandal));
            return false;
        } else if (revenueVillageSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_village_ward));
            return false;
        } else if (fasliYearSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_fasli_year));
            return false;
        } else if (divisionSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_division));
            return false;
        } else if (mutationTypesSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mutation_type));
            return false;
        } else if (mutationCasteSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mutation_cast));
            return false;
        } else if (surveyNumbers == null || surveyNumbers.length() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.prompt_survey_no_not_available_please_selet_different_options));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Tells the host which department and service titles to show once the activity exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
    }

    /**
     * The host context is cast both to TAppFolio and to the interaction listener, so a host that
     * is not both throws ClassCastException here.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * With unsaved changes, the result of the go-back confirmation is returned; otherwise false
     * lets the host carry on with its normal back handling.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    /**
     * Central click handler for the step buttons, the date field and the confirmation dialog's
     * positive button. The keyboard is hidden first, and each step returns early on a failed check
     * so the next section stays hidden.
     */
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.userContinueButton:
                    if (isApplicantDetailsValid()) {
                        // Passing the applicant step marks the form dirty even if no field text
                        // changed, so leaving afterwards asks for confirmation.
                        isDirty = true;
                        userContinueButton.setVisibility(View.GONE);
                        perminantAddressView.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                    break;
                case R.id.addressContinueButton:
                    // Both Continue buttons share this id; the permanent one carries perminantTag,
                    // and every other tag is treated as the postal step.
                    if (perminantTag.equalsIgnoreCase((String) v.getTag())) {
                        if (isPerminantAddressValid()) {
                            perminantContinueButton.setVisibility(View.GONE);
                            // With postal addresses switched off, the courier option is unchecked
                            // and hidden, which runs onCourierCheckedChanged if it was checked. In
                            // that case the document section is opened only by the courier-off
                            // branch of that handler.
                            if (Constants.showPostalAddress) {
                                postalAddressContainer.setVisibility(View.VISIBLE);
                                postalAddressDetailsLayout.setVisibility(View.VISIBLE);
                                showPostalAddressOptions();
                            } else {
                                courierCheckBox.setChecked(false);
                                courierCheckBox.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (isPostalAddressValid()) {
                            postalContinueButton.setVisibility(View.GONE);
                            documentDetailsView.setVisibility(View.VISIBLE);
                            // Both requests return at once if their lists are already loaded from
                            // onCreateView, so this only retries lists that failed or have not
                            // arrived.
                            requestMutationTypes();
                            requestMutationCastes();
                        }
                    }
                    break;
                case R.id.documentsContinueButton:
                    if (isDocumentListValid()) {
                        documentsContinueButton.setVisibility(View.GONE);
                        uploadProofsView.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                    break;
                case R.id.uploadDocContinueButton:
                    if (!isValidUploads()) {
                        return;
                    }
                    uploadContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                    break;
                // Every earlier step is checked again because fields stay editable after their
                // Continue buttons hide; isValidUploads comes from Parent.
                case R.id.proceedToPayButton:
                    if (!isApplicantDetailsValid()) {
                        return;
                    } else if (!isPerminantAddressValid()) {
                        return;
                    } else if (!isPostalAddressValid()) {
                        return;
                    } else if (!isDocumentListValid()) {
                        return;
                    } else if (!isValidUploads()) {
                        return;
                    } else if (!isTotalChargeValid()) {
                        return;
                    } else {
                        // A null tag object makes the dialog a submit confirmation rather than a
                        // delete confirmation.
                        showConfirmationDialog(null);
                    }
                    break;

                case R.id.addNewRowButton:
                    showMutationEPassbookAddDetailsDialog();
                    break;

                case R.id.infoDocumentListIV:
                    appFolio.showDocumentListDialog(documentListResponse);
                    break;
                // The picker opens on today's date; the chosen date comes back in onDateSet.
                case R.id.et_dob:
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(appFolio,
                            this, mYear, mMonth, mDay);
                    datePickerDialog.show();
                    break;
                // Positive button of the confirmation dialog, which routes here because its parent
                // is set to this fragment. A row tag object means delete that row and hide the
                // documents Continue button if no rows remain; otherwise the form is submitted.
                case R.id.continueSubmitTV:
                    appFolio.closeDialog(confirmDialog);
                    if (confirmDialog.getTagObject() instanceof SectionViewMutationEPattadarField) {
                        landDetailsList.remove(confirmDialog.getTagObject());
                        refreshLandDetailsViews();
                        if (landDetailsList.isEmpty()) {
                            documentsContinueButton.setVisibility(View.GONE);
                        }
                    } else {
                        submitApplication();
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The locale and spinnerCallback are set on every call, but the layout and all wiring are
     * built only once per instance. A second call returns the cached rootView, so fields and
     * listeners keep their state.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String languageToLoad;
        String arr[] = appFolio.getResources().getStringArray(R.array.lang_locale);
        // getLocaleIndex picks the language code from the lang_locale array.
        languageToLoad = arr[APIDao.getInstance(appFolio).getLocaleIndex()];

        Utils.setLocale(appFolio, languageToLoad);
        spinnerCallback = this;

        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_mutation_and_e_pattadar_passbook, container, false);
        apiDao = APIDao.getInstance(appFolio);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        ((TextView) rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote)).setText(Html.fromHtml(appFolio.getString(R.string.epattadar_passbook_note)));
        View userView = rootView.findViewById(R.id.userView);
        documentDetailsView = rootView.findViewById(R.id.documentDetailView);
        landDetailsContainer = documentDetailsView.findViewById(R.id.mutationTypeLandLabelsViews);
        Button addNewRowBuutton = documentDetailsView.findViewById(R.id.addNewRowButton);
        addNewRowBuutton.setOnClickListener(this);
        perminantAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        postalAddressContainer = rootView.findViewById(R.id.postalAddressViewLayout);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        LinearLayout uploadProofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        // uploadKeyLabels is a static map on the application class; it is cleared and refilled
        // with these four slots so submission sends exactly these keys. The photo and signature
        // slots pass an extra true argument. The map then feeds populateUploadLayout.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("docRegisteredDocumentCopies", new UploadFile("docRegisteredDocumentCopies",
                appFolio.getString(R.string.label_upload_mtation_registered_doc_copies), R.string.label_upload_mtation_registered_doc_copies));
        GOTServicesApplication.uploadKeyLabels.put("docOldPattadarPassbook", new UploadFile("docOldPattadarPassbook",
                appFolio.getString(R.string.label_upload_mtation_old_pattadar_passbook_etc), R.string.label_upload_mtation_old_pattadar_passbook_etc));
        GOTServicesApplication.uploadKeyLabels.put("docPassportSizephoto", new UploadFile("docPassportSizephoto",
                appFolio.getString(R.string.label_upload_mutation_recent_passport_photos), true, R.string.label_upload_mutation_recent_passport_photos));
        GOTServicesApplication.uploadKeyLabels.put("docSignature", new UploadFile("docSignature",
                appFolio.getString(R.string.label_upload_mutation_signature), true, R.string.label_upload_mutation_signature));
        populateUploadLayout(uploadProofsLayout);

        applicationNumberField = userView.findViewById(R.id.appliationNumberET);
        TextInputLayout applicantNameLayout = userView.findViewById(R.id.applicantNameIL);
        TextInputLayout fatherNameLayout = userView.findViewById(R.id.fatherNameIL);
        buyerKhataNumberField = userView.findViewById(R.id.buyerKhataNumberET);
        TextInputLayout buyerKhataLayout = userView.findViewById(R.id.buyerKhataNumberIL);
        aadhaarNumberField = userView.findViewById(R.id.aadharNumET);
        dobField = userView.findViewById(R.id.et_dob);
        genderRadioGroup = userView.findViewById(R.id.radioGroupGender);
        dobField.setOnClickListener(this);

        revenueDistrictSpinner = documentDetailsView.findViewById(R.id.districtSpinnerRevenue);
        // The three revenue spinners carry this tag.
        revenueDistrictSpinner.setTag("serviceSpecific");
        revenueDistrictSpinner.setOnItemSelectedListener(this);
        revenueMandalSpinner = documentDetailsView.findViewById(R.id.mandalSpinnerRevenue);
        revenueMandalSpinner.setTag("serviceSpecific");
        revenueMandalSpinner.setOnItemSelectedListener(this);
        revenueVillageSpinner = documentDetailsView.findViewById(R.id.villageSpinnerRevenue);
        revenueVillageSpinner.setTag("serviceSpecific");
        revenueVillageSpinner.setOnItemSelectedListener(this);
        fasliYearSpinner = documentDetailsView.findViewById(R.id.fasliYearSpinnerAdangal);
        fasliYearSpinner.setOnItemSelectedListener(this);
        divisionSpinner = documentDetailsView.findViewById(R.id.divisionSpinner);
        divisionSpinner.setOnItemSelectedListener(this);
        mutationTypesSpinner = documentDetailsView.findViewById(R.id.mutationTypesSpinner);
        mutationTypesSpinner.setOnItemSelectedListener(this);
        mutationCasteSpinner = documentDetailsView.findViewById(R.id.mutationCasteSpinner);
        mutationCasteSpinner.setOnItemSelectedListener(this);
        documentsContinueButton = documentDetailsView.findViewById(R.id.documentsContinueButton);
        documentsContinueButton.setOnClickListener(this);

        applicantNameField = userView.findViewById(R.id.applicantNameET);
        fatherNameField = userView.findViewById(R.id.fatherNameET);
        mobileNumberField = userView.findViewById(R.id.mobileNumberET);
        emailField = userView.findViewById(R.id.emailET);

        perminantDoorNumberField = perminantAddressView.findViewById(R.id.doorNumETPerminant);
        perminantPinCodeField = perminantAddressView.findViewById(R.id.pinETPerminant);
        // The pin fields and address spinners are tagged by section; the permanent ones use
        // perminantTag and the postal ones use "postal".
        perminantPinCodeField.setTag(perminantTag);
        perminantLocalityField = perminantAddressView.findViewById(R.id.localityETPerminant);

        deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        // The delivery-type spinner is made visible in code.
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);
        postalDoorNumberField = postalAddressView.findViewById(R.id.doorNumET);
        postalPinCodeField = postalAddressView.findViewById(R.id.pinET);
        postalPinCodeField.setTag("postal");
        postalLocalityField = postalAddressView.findViewById(R.id.localityET);
        ((TextView) postalAddressView.findViewById(R.id.titleTV)).setText(appFolio.getString(R.string.mee_seva_postal_addr_details));

        perminantDistrictSpinner = perminantAddressView.findViewById(R.id.districtSpinnerPerminant);
        perminantDistrictSpinner.setTag(perminantTag);
        perminantDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        postalDistrictSpinner.setTag("postal");
        postalDistrictSpinner.setOnItemSelectedListener(this);
        perminantMandalSpinner = perminantAddressView.findViewById(R.id.mandalSpinnerPerminant);
        perminantMandalSpinner.setTag(perminantTag);
        perminantMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        postalMandalSpinner.setTag("postal");
        postalMandalSpinner.setOnItemSelectedListener(this);
        perminantVillageSpinner = perminantAddressView.findViewById(R.id.villageSpinnerPerminant);
        perminantVillageSpinner.setOnItemSelectedListener(this);

        // Only the permanent text fields get watchers; the permanent spinners uncheck the same-as
        // box from onItemSelected instead.
        addAddressTextWatcher(perminantDoorNumberField);
        addAddressTextWatcher(perminantPinCodeField);
        addAddressTextWatcher(perminantLocalityField);

        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
        perminantContinueButton = perminantAddressView.findViewById(R.id.addressContinueButton);
        perminantContinueButton.setTag(perminantTag);
        perminantContinueButton.setOnClickListener(this);
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPerminantCheckBox = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        postalAddressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanChargeView = paymentDetailsView.findViewById(R.id.challanTV);

        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);

        uploadProofsView.findViewById(R.id.infoDocumentListIV).setOnClickListener(this);

        paymentDetailsView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);
        // The courier box sits in the postal container, outside postalAddressView, so it stays
        // visible when postalAddressView is hidden.
        courierCheckBox = postalAddressContainer.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        courierCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onCourierCheckedChanged(buttonView, isChecked));
        sameAsPerminantCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSameAsPerminantCheckedChanged(buttonView, isChecked));

        // Every spinner starts with its prompt array so position 0 exists and reads as "nothing
        // chosen" before any list arrives.
        Utils.setSpinnerValues(appFolio, fasliYearSpinner, getResources().getStringArray(R.array.array_select_fasli_year_adangal));
        Utils.setSpinnerValues(appFolio, mutationTypesSpinner, getResources().getStringArray(R.array.array_select_type_of_licence));
        Utils.setSpinnerValues(appFolio, divisionSpinner, getResources().getStringArray(R.array.array_select_division));
        Utils.setSpinnerValues(appFolio, mutationCasteSpinner, getResources().getStringArray(R.array.array_select_mutation_caste));
        Utils.setSpinnerValues(appFolio, perminantDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appFolio, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appFolio, revenueDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appFolio, perminantMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, revenueMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appFolio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appFolio, revenueVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appFolio, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        // Prefills from stored profile values; this happens before initialData is captured, so the
        // prefill does not make the form dirty.
        applicantNameField.setText(apiDao.getString("firstname", ""));
        aadhaarNumberField.setText(apiDao.getString("aadhar", ""));
        mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(apiDao.getString("email", ""));

        applicantNameLayout.setHint(appFolio.getString(R.string.buyer_name));
        // The application number is written into its field when a successful 501 response arrives
        // in onFinish.
        appFolio.getApplicationNumberDetails(1, serviceName, true, this);

        appFolio.getMeesevaDistrictDetails(this);
        appFolio.getRevenueDistricts(this);
        // Types and castes are requested up front; the same calls in the postal step return early
        // once these lists are loaded.
        requestMutationTypes();
        requestMutationCastes();

        buyerKhataLayout.setVisibility(View.VISIBLE);
        fatherNameLayout.setHint(appFolio.getString(R.string.mee_seva_prompt_father_husband_name));
        applicantNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buyerKhataNumberField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Editor actions are handled only for these three fields, matched by view id in
        // onEditorAction.
        setOnEditorActionListner(fatherNameField);
        setOnEditorActionListner(perminantPinCodeField);
        setOnEditorActionListner(postalPinCodeField);

        // Each overlay above a spinner is tagged with that spinner's id so onClickListener can
        // find the spinner and open the search list for it.
        View perminantDistrictRoot = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        perminantDistrictRoot.setTag(perminantDistrictSpinner.getId());
        perminantDistrictRoot.setOnClickListener(onClickListener);
        View perminantMandalRoot = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        perminantMandalRoot.setTag(perminantMandalSpinner.getId());
        perminantMandalRoot.setOnClickListener(onClickListener);
        View perminantVillageRoot = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        perminantVillageRoot.setTag(perminantVillageSpinner.getId());
        perminantVillageRoot.setOnClickListener(onClickListener);

        View postalDistrictRoot = rootView.findViewById(R.id.districtSpinnerTrans);
        postalDistrictRoot.setTag(postalDistrictSpinner.getId());
        postalDistrictRoot.setOnClickListener(onClickListener);
        View postalMandalRoot = rootView.findViewById(R.id.mandalSpinnerTrans);
        postalMandalRoot.setTag(postalMandalSpinner.getId());
        postalMandalRoot.setOnClickListener(onClickListener);
        View postalVillageRoot = rootView.findViewById(R.id.villageSpinnerTrans);
        postalVillageRoot.setTag(postalVillageSpinner.getId());
        postalVillageRoot.setOnClickListener(onClickListener);

        View farsliYearSearchRoot = rootView.findViewById(R.id.fasliYearSpinnerAdangalTrans);
        farsliYearSearchRoot.setTag(fasliYearSpinner.getId());
        farsliYearSearchRoot.setOnClickListener(onClickListener);

        View mutationTypeSearchRoot = rootView.findViewById(R.id.mutationTypesSpinnerTrans);
        mutationTypeSearchRoot.setTag(mutationTypesSpinner.getId());
        mutationTypeSearchRoot.setOnClickListener(onClickListener);

        View divisionSearchRoot = rootView.findViewById(R.id.divisionSpinnerTrans);
        divisionSearchRoot.setTag(divisionSpinner.getId());
        divisionSearchRoot.setOnClickListener(onClickListener);

        View mutationCasteSearchRoot = rootView.findViewById(R.id.mutationCasteSpinnerTrans);
        mutationCasteSearchRoot.setTag(mutationCasteSpinner.getId());
        mutationCasteSearchRoot.setOnClickListener(onClickListener);

        View revenueDistrictSearchRoot = rootView.findViewById(R.id.districtSpinnerRevenueTrans);
        revenueDistrictSearchRoot.setTag(revenueDistrictSpinner.getId());
        revenueDistrictSearchRoot.setOnClickListener(onClickListener);
        View revenueManlSpinnerRoot = rootView.findViewById(R.id.mandalSpinnerRevenueTrans);
        revenueManlSpinnerRoot.setTag(revenueMandalSpinner.getId());
        revenueManlSpinnerRoot.setOnClickListener(onClickListener);
        View revenueVillageSpinnerRoot = rootView.findViewById(R.id.villageSpinnerRevenueTrans);
        revenueVillageSpinnerRoot.setTag(revenueVillageSpinner.getId());
        revenueVillageSpinnerRoot.setOnClickListener(onClickListener);

        // Captured last, after all prefills, so isDirty compares later edits against what the user
        // first saw.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        return rootView;
    }

    /**
     * DatePicker months are zero-based, hence the + 1. The built string is unpadded, for example
     * "5/3/1990", and dd/MM/yyyy parsing still accepts it. Today's date is formatted and parsed
     * back to drop the time, so both values fall at midnight before printDifference compares them.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String dobDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String dateTime = dateFormat.format(new Date()); // Find todays date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {
            Date currentDate = simpleDateFormat.parse(dateTime);
            Date enteredDate = simpleDateFormat.parse(dobDate);
            printDifference(enteredDate, currentDate, dobDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Key 501 failures are shown through showResDescMsg with its flag set; every other key gets a
     * toast.
     */
    @Override
    public void onError(String errMsg, int apiKey) {
        try {
            if (apiKey == 501) {
                appFolio.showResDescMsg(errMsg, true);
            } else {
                appFolio.showToast(appFolio, errMsg);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Dispatches each finished request by key. Every case parses the result, treats a resCode of
     * "000" as success, stores the array in its field, and refills the spinner with a prompt at
     * index 0 so the p - 1 rule holds. Other codes show resDesc, and parse errors are logged per
     * case.
     */
    @Override
    public void onFinish(Object result, int apiKey) {
        try {
            switch (apiKey) {

                // Charge reply from requestCharges; a success fills every charge view, including
                // the total that isTotalChargeValid checks.
                case 7:
                    try {
                        if (result != null) {
                            JSONObject resposneObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(resposneObject.optString("resCode"))) {
                                updateChargeViews(resposneObject);
                            } else {
                                appFolio.showToast(appFolio, Utils.getString(resposneObject, "resDesc"));
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // The response is kept whatever its code, because the info icon shows it. A
                // failure is also reported through Utils.logServiceBlockToFirebase with the
                // service title.
                case 501:
                    try {
                        if (result != null) {
                            documentListResponse = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(documentListResponse.optString("resCode"))) {
                                setApplicationNumber(Utils.getString(documentListResponse, "applicationNo"));
                            } else {
                                Utils.logServiceBlockToFirebase(appFolio, serviceTitle);
                                appFolio.showResDescMsg(documentListResponse, "resDesc", true);
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // One district list feeds both the permanent and postal spinners, which is why
                // submitApplication indexes districtList for both addresses.
                case 502:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "District list: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                districtList = jsonObject.optJSONArray("districtdetails");
                                List<String> districts = Utils.getStringListFromJson(districtList, "name");
                                districts.add(0, appFolio.getString(R.string.district_star));
                                Utils.setSpinnerValues(appFolio, perminantDistrictSpinner, districts);
                                Utils.setSpinnerValues(appFolio, postalDistrictSpinner, districts);
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Keys 503 and 504 are the ones onItemSelected passes for the permanent and postal
                // district, so one parser fills whichever mandal spinner asked.
                case 503:
                case 504:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Mandal list: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                if (apiKey == 503) {
                                    perminantMandalList = jsonObject.optJSONArray("mandals");
                                    List<String> perminant = Utils.getStringListFromJson(perminantMandalList, "name");
                                    perminant.add(0, appFolio.getString(R.string.select_mandal));
                                    Utils.setSpinnerValues(appFolio, perminantMandalSpinner, perminant);
                                } else {
                                    postalMandalList = jsonObject.optJSONArray("mandals");
                                    List<String> postal = Utils.getStringListFromJson(postalMandalList, "name");
                                    postal.add(0, appFolio.getString(R.string.select_mandal));
                                    Utils.setSpinnerValues(appFolio, postalMandalSpinner, postal);
                                }
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Keys 505 and 506 come from the permanent and postal mandal handlers and fill the
                // matching village spinner.
                case 505:
                case 506:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Village list: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                if (apiKey == 505) {
                                    perminantVillageList = jsonObject.optJSONArray("villages");
                                    List<String> perminant = Utils.getStringListFromJson(perminantVillageList, "name");
                                    perminant.add(0, appFolio.getString(R.string.select_village));
                                    Utils.setSpinnerValues(appFolio, perminantVillageSpinner, perminant);
                                } else {
                                    postalVillageList = jsonObject.optJSONArray("villages");
                                    List<String> postal = Utils.getStringListFromJson(postalVillageList, "name");
                                    postal.add(0, appFolio.getString(R.string.select_village));
                                    Utils.setSpinnerValues(appFolio, postalVillageSpinner, postal);
                                }
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Revenue districts come in a separate list from the address districts, and the
                // revenue handlers index only this list.
                case 507:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "District list for adangal: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                revenueDistrictList = jsonObject.optJSONArray("districtdetails");
                                List<String> districts = Utils.getStringListFromJson(revenueDistrictList, "name");
                                districts.add(0, appFolio.getString(R.string.district_star));
                                Utils.setSpinnerValues(appFolio, revenueDistrictSpinner, districts);
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                case 508:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Mandal list: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                revenueMandalList = jsonObject.optJSONArray("mandals");
                                List<String> mandals = Utils.getStringListFromJson(revenueMandalList, "name");
                                mandals.add(0, appFolio.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(appFolio, revenueMandalSpinner, mandals);
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                case 509:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "village list: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                revenueVillageList = jsonObject.optJSONArray("villages");
                                List<String> villages = Utils.getStringListFromJson(revenueVillageList, "name");
                                villages.add(0, appFolio.getString(R.string.select_village));
                                Utils.setSpinnerValues(appFolio, revenueVillageSpinner, villages);
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Labels come from "docYearDesc", while the fasli-year handler later reads
                // "docYear" from the same entries for the survey-number request.
                case 510:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Falsi year list for Mutation-ePattadar: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                fasliYearList = jsonObject.optJSONArray("docYear");
                                List<String> years = Utils.getStringListFromJson(fasliYearList, "docYearDesc");
                                years.add(0, appFolio.getString(R.string.select_fasli_year_adangal));
                                Utils.setSpinnerValues(appFolio, fasliYearSpinner, years);
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Survey numbers are kept for validation and the add-row dialog rather than shown
                // in a spinner; on failure the field stays null, because the fasli-year handler
                // cleared it before the request.
                case 511:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Survey number list for Mutation-e-Pattadar: " + result.toString());
                            surveyNumbersResponse = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(surveyNumbersResponse.optString("resCode"))) {
                                surveyNumbers = surveyNumbersResponse.optJSONArray("surveyNumbers");
                            } else {
                                appFolio.showResDescMsg(surveyNumbersResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Mutation types fill the type spinner; their "name" drives the Succession checks
                // and the row format, and their "id" is submitted.
                case 11:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Mutation type list: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                mutationTypes = jsonObject.optJSONArray("mutationTypes");
                                List<String> types = Utils.getStringListFromJson(this.mutationTypes, "name");
                                types.add(0, appFolio.getString(R.string.select_mutation_type));
                                Utils.setSpinnerValues(appFolio, mutationTypesSpinner, types);
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Sub-registrars are only stored; showMutationEPassbookAddDetailsDialog passes
                // them on.
                case 14:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Sub registars list for Mutation-e-Pattadar: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                subRegisterList = jsonObject.optJSONArray("subRegisters");
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Castes are read from the "mutationTypes" key of this response.
                case 12:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Mutation caste list: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                mutationCastes = jsonObject.optJSONArray("mutationTypes");
                                List<String> casts = Utils.getStringListFromJson(mutationCastes, "name");
                                casts.add(0, appFolio.getString(R.string.select_mutation_cast));
                                Utils.setSpinnerValues(appFolio, mutationCasteSpinner, casts);
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Divisions come from requestDivisions; resetDivisionSpinner clears them when the
                // revenue district or mandal changes.
                case 13:
                    try {
                        if (result != null) {
                            TraceUtils.logE("MeeSevaMutationAndEPattadarPassbook", "Divisions list: " + result.toString());
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                                divisionList = jsonObject.optJSONArray("divisions");
                                List<String> casts = Utils.getStringListFromJson(divisionList, "name");
                                casts.add(0, appFolio.getString(R.string.select_division));
                                Utils.setSpinnerValues(appFolio, divisionSpinner, casts);
                            } else {
                                appFolio.showResDescMsg(jsonObject, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment becomes visible again, the host's titles are set back to this service.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Routes spinner changes by the parent's id. Spinners also report their first selection at
     * position 0, so every branch clears or resets first and only loads data when position > 0.
     * Lookups use the p - 1 rule against the matching list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {

            // Each delivery change re-prices right away.
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryType = resolveDeliveryType();
                requestCharges(deliveryType);
            } else if (parent.getId() == R.id.mutationTypesSpinner) {
                landDetailsList.clear();
                documentsContinueButton.setVisibility(View.GONE);
                refreshLandDetailsViews();
                if (position > 0) {
                    String selectedMutationTypes = Utils.getString(((JSONObject) mutationTypes.get(position - 1)), "name");
                    int districtPosition = revenueDistrictSpinner.getSelectedItemPosition();
                    if ("Succession".equalsIgnoreCase(selectedMutationTypes) && districtPosition > 0) {
                        String selectedDistrictId = Utils.getString(((JSONObject) revenueDistrictList.get(districtPosition - 1)), "id");
                        requestSubRegisters(selectedDistrictId);
                    }
                }

            } else if (parent.getId() == R.id.districtSpinnerRevenue) {
                landDetailsList.clear();
                documentsContinueButton.setVisibility(View.GONE);
                refreshLandDetailsViews();
                resetDivisionSpinner();
                resetRevenueMandalSpinner();
                resetRevenueVillageSpinner();
                clearSubRegisters();
                if (position > 0) {
                    String selectedDistrictId = Utils.getString(((JSONObject) revenueDistrictList.get(position - 1)), "id");
                    appFolio.getRevenueMandals(selectedDistrictId, this);
                    int typePosition = mutationTypesSpinner.getSelectedItemPosition();
                    if (typePosition > 0 && "Succession".equalsIgnoreCase(Utils.getString(((JSONObject) mutationTypes.get(typePosition - 1)), "name"))) {
                        requestSubRegisters(selectedDistrictId);
                    }
                }
            } else if (parent.getId() == R.id.mandalSpinnerRevenue) {
                landDetailsList.clear();
                documentsContinueButton.setVisibility(View.GONE);
                refreshLandDetailsViews();
                resetRevenueVillageSpinner();
                resetDivisionSpinner();
                if (position > 0) {
                    int districtPosition = revenueDistrictSpinner.getSelectedItemPosition();
                    String selectedDistrictId = Utils.getString(((JSONObject) revenueDistrictList.get(districtPosition - 1)), "id");
                    String selectedMandalId = Utils.getString(((JSONObject) revenueMandalList.get(position - 1)), "id");
                    appFolio.getRevenueVillages(selectedDistrictId, selectedMandalId, this);
                    requestDivisions(selectedDistrictId, selectedMandalId);
                }
            } else if (parent.getId() == R.id.villageSpinnerRevenue) {
                landDetailsList.clear();
                documentsContinueButton.setVisibility(View.GONE);
                refreshLandDetailsViews();
                if (position > 0) {
                    appFolio.getFalsiYearDetailsAdangal(this);
                }
            } else if (parent.getId() == R.id.fasliYearSpinnerAdangal) {
                landDetailsList.clear();
                documentsContinueButton.setVisibility(View.GONE);
                refreshLandDetailsViews();

                if (position > 0) {
                    int districtPosition = revenueDistrictSpinner.getSelectedItemPosition();
                    String selectedDistrictId = Utils.getString(((JSONObject) revenueDistrictList.get(districtPosition - 1)), "id");
                    int mandalPosition = revenueMandalSpinner.getSelectedItemPosition();
                    String selectedMandalId = Utils.getString(((JSONObject) revenueMandalList.get(mandalPosition - 1)), "id");
                    int villagePosition = revenueVillageSpinner.getSelectedItemPosition();
                    String selectedVillageId = Utils.getString(((JSONObject) revenueVillageList.get(villagePosition - 1)), "id");
                    int fasliYearPosition = fasliYearSpinner.getSelectedItemPosition();
                    String selectedFasliYear = Utils.getString(((JSONObject) fasliYearList.get(fasliYearPosition - 1)), "docYear");
                    surveyNumbersResponse = null;
                    surveyNumbers = null;
                    appFolio.getSurveyNumberDetailsAdangal(
                            selectedDistrictId,
                            selectedMandalId,
                            selectedVillageId,
                            selectedFasliYear,
                            this);
                }
            } else if (parent.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(appFolio, perminantMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(appFolio, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                uncheckSameAsPerminant();
                if (position > 0) {
                    String selectedId = Utils.getString(((JSONObject) districtList.get(position - 1)), "id");
                    appFolio.getMeesevaMandalDetails(selectedId, 503, this);
                }
            } else if (parent.getId() == R.id.districtSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(appFolio, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(appFolio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                if (position > 0) {
                    if (!isSameAsPostalChecked()) {
                        String selectedId = Utils.getString(((JSONObject) districtList.get(position - 1)), "id");
                        appFolio.getMeesevaMandalDetails(selectedId, 504, this);
                    }
                }
            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(appFolio, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                uncheckSameAsPerminant();
                if (position > 0) {
                    int disrictPosition = perminantDistrictSpinner.getSelectedItemPosition();
                    String selectedDisrictId = Utils.getString(((JSONObject) districtList.get(disrictPosition - 1)), "id");
                    String selectedId = Utils.getString(((JSONObject) perminantMandalList.get(position - 1)), "id");
                    appFolio.getMeesevaVillageDetails(selectedDisrictId, selectedId, 505, this);
                }
            } else if (parent.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(appFolio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (position > 0) {
                    int disrictPosition = postalDistrictSpinner.getSelectedItemPosition();
                    String selectedDisrictId = Utils.getString(((JSONObject) districtList.get(disrictPosition - 1)), "id");
                    String selectedId = Utils.getString(((JSONObject) postalMandalList.get(position - 1)), "id");
                    if (!isSameAsPostalChecked()) {
                        appFolio.getMeesevaVillageDetails(selectedDisrictId, selectedId, 506, this);
                    }
                }
            } else if (parent.getId() == R.id.villageSpinnerPerminant) {
                uncheckSameAsPerminant();
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Accepts a picked date only when it lies at least one whole day before today and not before
     * the lower bound parsed below. Integer division drops partial days, so picking today gives 0
     * and is rejected, picking yesterday gives 1, and any future date gives a negative count.
     */
    public void printDifference(Date startDate, Date endDate, String enterDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // 1000 * 60 * 60 * 24 is 86,400,000, which fits in int before widening to long.
        long daysInMilli = 1000 * 60 * 60 * 24;
        long daysBetween = different / daysInMilli;

        if (daysBetween > 0) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
                Date givenDate = dateFormat.parse("01/01/1902");
                Date dobDate = dateFormat.parse(enterDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(givenDate);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(dobDate);
                // On or after the lower bound, the unpadded date string is written to the field as
                // built in onDateSet.
                if (cal1.getTimeInMillis() >= cal.getTimeInMillis()) {
                    dobField.setText(enterDate);
                } else {
                    appFolio.showToast(appFolio, appFolio.getString(R.string.date_of_birth_more_than_01_01_1902));
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        } else {
            appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
        }
    }

    /**
     * Search results come back here; setSelection then fires onItemSelected, so a search pick runs
     * the same cascade as a direct pick.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Registers onEditorAction for the given field, passing the field along so the handler can
     * match it by id.
     */
    public void setOnEditorActionListner(final EditText pinCodeFiled) {
        pinCodeFiled.setOnEditorActionListener((v, actionId, event) -> onEditorAction(pinCodeFiled, v, actionId, event));
    }

    /**
     * A fresh dialog is created on each call and stored in confirmDialog. A row argument switches
     * it to delete texts, yes and no buttons, the delete tag and the row as its tag object; null
     * leaves the dialog's own defaults for the submit confirmation. The parent is set so its
     * buttons reach onClick.
     */
    public void showConfirmationDialog(SectionViewMutationEPattadarField deletionObject) {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        if (deletionObject != null) {
            confirmDialog.setTitle(appFolio.getString(R.string.confirmation));
            confirmDialog.setBody(appFolio.getString(R.string.confirmation_delete));
            confirmDialog.setButtonNegative(appFolio.getString(R.string.no));
            confirmDialog.setButtonPositive(appFolio.getString(R.string.yes));
            confirmDialog.setTagObject(deletionObject);
            confirmDialog.setPositiveButtonTag(appFolio.getString(R.string.tag_delete));
        }
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Opens the add-row dialog only after the document details pass validation. It hands over the
     * mutation type name, the survey numbers, the sub-registrars (null unless loaded for a
     * Succession district), and the revenue village, district and mandal ids. The dialog returns
     * rows through addedMutationEPassBookLandDetail.
     */
    public void showMutationEPassbookAddDetailsDialog() {
        if (!isValidMutationDocumentDetails()) {
            return;
        }
        try {
            int districtPosition = revenueDistrictSpinner.getSelectedItemPosition();
            String districtId = Utils.getString(((JSONObject) revenueDistrictList.get(districtPosition - 1)), "id");

            int manalPosition = revenueMandalSpinner.getSelectedItemPosition();
            String mandalId = Utils.getString(((JSONObject) revenueMandalList.get(manalPosition - 1)), "id");

            int selectedMutationTypesPosition = mutationTypesSpinner.getSelectedItemPosition();
            String selectedMutationTypes = Utils.getString(((JSONObject) this.mutationTypes.get(selectedMutationTypesPosition - 1)), "name");

            int villagePosition = revenueVillageSpinner.getSelectedItemPosition();
            JSONObject selectedAdangalVillage = ((JSONObject) revenueVillageList.get(villagePosition - 1));
            String villageId = Utils.getString(selectedAdangalVillage, "id");
            String selectedVillageName = Utils.getString(selectedAdangalVillage, "name");

            MutationEPassBookAddDetailsDialog dialog = new MutationEPassBookAddDetailsDialog();
            dialog.setParent(this);
            dialog.setMutationType(selectedMutationTypes);
            dialog.setSurveyNumbers(surveyNumbers);
            dialog.setSubRegistars(subRegisterList);
            dialog.setVillageName(selectedVillageName);
            dialog.setVillageId(villageId);
            dialog.setDistrictId(districtId);
            dialog.setMandalId(mandalId);
            dialog.setTitle(serviceTitle);
            appFolio.replaceFragment(dialog, "mutationEPassBookAddDetailsDialog");

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

}
