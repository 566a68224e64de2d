package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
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
 * Acts as the item-selected listener for every lookup spinner, as the date-set listener for the
 * birth-date picker and as the SpinnerCallback for the searchable spinner dialog, so selections
 * from all three sources end in the same handlers. It also overrides onClick, onFinish and
 * onError, so the continue buttons and the results of every HTTPPostTask built here are handled by
 * this one class.
 */
public class MeeSevaCommunityAndDOBCertificate extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Fully qualified class name, used only as the tag for TraceUtils log lines.
     */
    private final String logTag = MeeSevaCommunityAndDOBCertificate.class.getName();

    /**
     * Host activity, cast from the Context in onAttach; nearly every toast, string lookup, dialog
     * and network helper goes through it, so it must be set before onCreateView runs.
     */
    private TAppFolio appActivity;
    private APIDao apiDao;

    /**
     * The same host Context seen as a listener; it receives the department and service titles in
     * onActivityCreated and again each time the fragment is un-hidden.
     */
    private Parent.OnFragmentInteractionListener interactionListener;

    /**
     * Integer read from the "serviceID" argument (0 when there are no arguments); it feeds
     * createPrequisitesAndDescriptionLayout and prefixes the pincode cache key, and is separate
     * from the string id of the selected service type returned by getSelectedServiceId.
     */
    private int serviceId;

    /**
     * Both titles come from the fragment arguments; serviceTitle is also reused for analytics, the
     * service-block log and the payment's service name.
     */
    private String serviceTitle;
    private String departmentTitle;

    /**
     * Position p above 0 maps to serviceTypeList entry p minus 1; its "id" goes into charge,
     * subtribe, community and submit requests, and its "name" decides whether religion is asked
     * for.
     */
    private Spinner serviceTypeSpinner;

    /**
     * Section containers that onClick makes visible one after another: applicant, permanent,
     * postal, ordinary, birth, community, uploads, then payment.
     */
    private View communityDobView;
    private View permanentAddressView;
    private View ordinaryAddressView;
    private View birthAddressView;
    private View postalAddressView;
    private View paymentDetailsView;
    private View uploadProofsView;

    /**
     * Filled only by setApplicationNumber from a successful application-number response; its text
     * is sent both as DocumentRefNumbers and as ApplicationNo and also goes into PaymentValues.
     */
    private EditText applicationNumberField;
    private EditText applicantNameField;
    private EditText fatherNameField;
    private EditText motherNameField;
    private EditText mobileNumberField;
    private EditText emailField;
    /**
     * Written only by printDifference after a date is picked, in the unpadded day/month/year form
     * built by onDateSet, for example 5/3/1990; submitPaymentRequest splits it on "/" to get the
     * year.
     */
    private EditText dobField;

    /**
     * Permanent address text fields; all three carry a watcher that clears the same-address
     * choices whenever they are edited.
     */
    private EditText permanentDoorNumberField;
    private EditText permanentLocalityField;
    private EditText permanentPinField;

    private EditText postalDoorNumberField;
    private EditText postalLocalityField;
    private EditText postalPinField;

    private EditText ordinaryDoorNumberField;
    private EditText ordinaryLocalityField;
    private EditText ordinaryPinField;

    private EditText birthDoorNumberField;
    private EditText birthLocalityField;
    private EditText birthPinField;

    /**
     * Community spinners hold the prompt plus the single subCaste value from the community lookup,
     * and their selected display text is what gets submitted.
     */
    private Spinner pastCommunityCertSpinner;
    private Spinner applicantCommunitySpinner;
    private Spinner fatherCommunitySpinner;
    private Spinner motherCommunitySpinner;

    private Spinner applicantSubtribeSpinner;
    private Spinner fatherSubtribeSpinner;
    private Spinner motherSubtribeSpinner;

    /**
     * Subtribe lists returned for result codes 9, 10 and 11; spinner position p maps to entry p
     * minus 1, whose "name" is sent both in the community lookup and in the final body.
     */
    private JSONArray applicantSubtribeList;
    private JSONArray fatherSubtribeList;
    private JSONArray motherSubtribeList;

    /**
     * All three religion spinners are filled from the one shared religionList; they are hidden,
     * and skipped in validation and submit, when the service type name contains "-ST".
     */
    private Spinner applicantReligionSpinner;
    private Spinner fatherReligionSpinner;
    private Spinner motherReligionSpinner;

    /**
     * Charge labels hold the rupee symbol, a space and an integer written by showCharges;
     * submitPaymentRequest strips that prefix to recover the numbers, and an empty total means
     * charges have not been loaded.
     */
    private TextView serviceChargeView;
    private TextView courierNoteView;
    private TextView deliveryChargeView;
    private TextView totalChargeView;
    private TextView userChargeView;
    private TextView challanView;
    /**
     * Snapshot of the primary fields taken at the end of the first onCreateView; isDirty compares
     * the current snapshot against it to decide whether leaving needs confirmation.
     */
    private String initialSnapshot = "";

    /**
     * genderGroup decides "M" or "F" in the body; bornStatusGroup decides "N" or "A".
     */
    private RadioGroup genderGroup;
    private RadioGroup bornStatusGroup;

    /**
     * Each continue button is hidden once its section validates, so a section's button is shown
     * only until that step has been passed.
     */
    private Button userContinueButton;
    private Button communityContinueButton;
    private Button postalContinueButton;
    private Button uploadContinueButton;

    /**
     * Inner layout of the postal section holding the address fields; both address options leave it
     * visible.
     */
    private LinearLayout postalAddressDetailsLayout;

    /**
     * District spinners for the four addresses all share districtList, so a position p above 0 in
     * any of them maps to districtList entry p minus 1.
     */
    private Spinner permanentDistrictSpinner;
    private Spinner postalDistrictSpinner;
    private Spinner ordinaryDistrictSpinner;
    private Spinner birthDistrictSpinner;

    private Spinner permanentMandalSpinner;
    private Spinner postalMandalSpinner;
    private Spinner ordinaryMandalSpinner;

    private Spinner permanentVillageSpinner;
    private Spinner postalVillageSpinner;
    private Spinner ordinaryVillageSpinner;

    /**
     * Service types from result code 8, read from the "cndobServiceTypes" key.
     */
    private JSONArray serviceTypeList;
    /**
     * Districts from the district response (result code 502); one list backs all four district
     * spinners.
     */
    private JSONArray districtList;

    private Spinner birthMandalSpinner;
    private Spinner birthVillageSpinner;
    private Button permanentContinueButton;

    private Button ordinaryContinueButton;
    private Button birthContinueButton;
    /**
     * Ticking it copies the permanent address into the birth section and locks it; while it stays
     * ticked, the birth district and mandal listeners skip their resets and lookups so the copied
     * lists are not replaced.
     */
    private CheckBox sameAsBirthCheckBox;
    /**
     * Postal-section radio for using the permanent address as the courier address; checking it
     * copies and locks the postal fields, and validatePostalAddress then passes without checking
     * them.
     */
    private RadioButton sameAsPermanentRadio;
    private RadioButton noSameAddressRadio;
    /**
     * Courier option radio; when unchecked, validatePostalAddress passes at once and the body
     * reuses the permanent address as postal.
     */
    private RadioButton courierRadio;
    /**
     * addressOptionGroup holds the same-address choice; courierGroup holds the courier choice and
     * decides the delivery code in getDeliveryType.
     */
    private RadioGroup addressOptionGroup;
    private RadioGroup courierGroup;
    /**
     * Set by showConfirmationDialog so the continue branch of onClick can close the same instance
     * before submitting.
     */
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Inflated once; a later onCreateView returns this same view, so field values and listeners
     * survive and nothing below the early return runs again.
     */
    private View rootView;
    /**
     * Points at this fragment and is handed to launchSearch, so a choice made in the search dialog
     * returns through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Mandal lists for each address from the mandal lookups; the birth and postal lists can
     * instead be the same JSONArray object as the permanent list after a same-address copy.
     */
    private JSONArray permanentMandalList;
    private JSONArray postalMandalList;
    private JSONArray ordinaryMandalList;
    private JSONArray birthMandalList;

    /**
     * Village lists for each address, filled by the village lookups or shared with the permanent
     * list by the copy methods.
     */
    private JSONArray permanentVillageList;
    private JSONArray postalVillageList;
    private JSONArray ordinaryVillageList;
    private JSONArray birthVillageList;

    /**
     * Religions from result code 17, shared by the applicant, father and mother spinners; only the
     * "id" of the chosen entry is submitted.
     */
    private JSONArray religionList;
    /**
     * The whole application-number response, kept whether or not it succeeded, and shown by the
     * document-list info icon.
     */
    private JSONObject documentInfo;

    /**
     * Tags set on spinners, pin fields and continue buttons to tell the sections apart: the four
     * continue buttons share one id, so onClick picks the section by tag, compared ignoring case.
     * The postal items use the literal tag "postal", which falls into the else branches.
     */
    private final String permanentTag = "perminant";
    private final String ordinaryTag = "ordinary";
    private final String placeOfBirthTag = "placeOfBirth";

    /**
     * Sent as the "Service" value in the charges request and the final body, and to
     * getApplicationNumberDetails.
     */
    private final String communityDobService = "COMMUNITY_DOB";
    /**
     * Delivery code last computed by getDeliveryType before a charges request: "02" when the
     * courier radio is checked, otherwise "01".
     */
    private String deliveryTypeCode = "01";
    /**
     * Set only by the pincode lookup result: true on a "000" response, false on any other;
     * validatePostalAddress refuses a manually entered courier address while it is false.
     */
    private boolean courierAvailable = false;
    /**
     * Created on the first failed pincode lookup and reused for later failures, so at most one
     * message dialog instance exists.
     */
    private MessageDialog messageDialog;

    /**
     * Any edit to a permanent address field calls resetSameAddressChoice, because the postal and
     * birth copies were taken at copy time and would otherwise go out of step with the edited
     * permanent address.
     */
    private void watchEditTextForChanges(EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetSameAddressChoice();
            }
        });
    }

    /**
     * Mirrors the permanent address into the birth section, district first, then mandal and
     * village lists and selections, then the text fields, and finally locks the section.
     */
    private void copyPermanentAddressToBirth() {
        birthDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());
        // Assigns the same JSONArray object, so the birth spinners and submitPaymentRequest read
        // exactly the entries behind the permanent spinners.
        birthMandalList = permanentMandalList;
        List<String> mandalListNames = Utils.getStringListFromJson(birthMandalList, "name");
        mandalListNames.add(0, appActivity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(appActivity, birthMandalSpinner, mandalListNames);
        // The rebuilt list has the same prompt at index 0 followed by the same names, so copying
        // the permanent position selects the same mandal; the village spinner below works the same
        // way.
        birthMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());
        birthVillageList = permanentVillageList;

        List<String> villageListNames = Utils.getStringListFromJson(birthVillageList, "name");
        villageListNames.add(0, appActivity.getString(R.string.select_village));
        Utils.setSpinnerValues(appActivity, birthVillageSpinner, villageListNames);
        birthVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());

        birthDoorNumberField.setText(permanentDoorNumberField.getText().toString());
        birthPinField.setText(permanentPinField.getText().toString());
        birthLocalityField.setText(permanentLocalityField.getText().toString());

        // Locking the section also removes the click listeners from the search overlays, so the
        // copied values cannot be changed through the search dialog either.
        setPlaceOfBirthEnabled(false);
    }

    /**
     * Same copy as for the birth section, but into the postal fields; it runs when the
     * same-as-permanent radio is checked, and the postal district listener skips its reset while
     * that radio is checked, so the copied lists survive.
     */
    private void copyAddressToPostal() {
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());
        // Shares the permanent JSONArray object, so postal positions index the same entries.
        postalMandalList = permanentMandalList;
        List<String> mandalListNames = Utils.getStringListFromJson(postalMandalList, "name");
        mandalListNames.add(0, appActivity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(appActivity, postalMandalSpinner, mandalListNames);
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());

        postalVillageList = permanentVillageList;
        List<String> villageListNames = Utils.getStringListFromJson(postalVillageList, "name");
        villageListNames.add(0, appActivity.getString(R.string.select_village));
        Utils.setSpinnerValues(appActivity, postalVillageSpinner, villageListNames);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());

        // Writing the permanent pin into the postal pin field fires the postal pin watcher, so a
        // 6-digit pin starts a pincode lookup that sets courierAvailable.
        postalDoorNumberField.setText(permanentDoorNumberField.getText().toString());
        postalPinField.setText(permanentPinField.getText().toString());
        postalLocalityField.setText(permanentLocalityField.getText().toString());

        // Locks the postal spinners, fields and search overlays until the other address option
        // re-enables them.
        setPostalAddressEnabled(false);
    }

    /**
     * Enables or disables the birth spinners and text fields, and attaches or detaches the shared
     * onClickListener on the transparent overlay views that sit over the spinners and open the
     * search dialog.
     */
    private void setPlaceOfBirthEnabled(boolean isEnable) {
        birthDistrictSpinner.setEnabled(isEnable);
        birthMandalSpinner.setEnabled(isEnable);
        birthVillageSpinner.setEnabled(isEnable);

        // The overlays are looked up by id on each call; their tags, holding the spinner ids, were
        // set once in onCreateView and are not touched here.
        View birthDistrictSpinnerView = rootView.findViewById(R.id.districtSpinnerPlaceOBTrans);
        if (isEnable) {

            birthDistrictSpinnerView.setOnClickListener(onClickListener);
            View birthMandalSpinnerView = rootView.findViewById(R.id.mandalSpinnerPlaceOBTrans);
            birthMandalSpinnerView.setOnClickListener(onClickListener);
            View birthVillageSpinnerView = rootView.findViewById(R.id.villageSpinnerPlaceOBTrans);
            birthVillageSpinnerView.setOnClickListener(onClickListener);
        } else {
            birthDistrictSpinnerView.setOnClickListener(null);
            View birthMandalSpinnerView = rootView.findViewById(R.id.mandalSpinnerPlaceOBTrans);
            birthMandalSpinnerView.setOnClickListener(null);
            View birthVillageSpinnerView = rootView.findViewById(R.id.villageSpinnerPlaceOBTrans);
            birthVillageSpinnerView.setOnClickListener(null);
        }

        // Text fields follow the same switch as the spinners, so the section is either fully
        // editable or fully locked.
        birthDoorNumberField.setEnabled(isEnable);
        birthPinField.setEnabled(isEnable);
        birthLocalityField.setEnabled(isEnable);
    }

    /**
     * Postal counterpart of setPlaceOfBirthEnabled, using the postal overlay ids.
     */
    private void setPostalAddressEnabled(boolean isEnable) {
        postalDistrictSpinner.setEnabled(isEnable);
        postalMandalSpinner.setEnabled(isEnable);
        postalVillageSpinner.setEnabled(isEnable);

        View postalDistrictSpinnerView = rootView.findViewById(R.id.districtSpinnerTrans);
        if (isEnable) {
            postalDistrictSpinnerView.setOnClickListener(onClickListener);
            View postalMandalSpinnerView = rootView.findViewById(R.id.mandalSpinnerTrans);
            postalMandalSpinnerView.setOnClickListener(onClickListener);
            View postalVillageSpinnerView = rootView.findViewById(R.id.villageSpinnerTrans);
            postalVillageSpinnerView.setOnClickListener(onClickListener);
        } else {
            postalDistrictSpinnerView.setOnClickListener(null);
            View postalMandalSpinnerView = rootView.findViewById(R.id.mandalSpinnerTrans);
            postalMandalSpinnerView.setOnClickListener(null);
            View postalVillageSpinnerView = rootView.findViewById(R.id.villageSpinnerTrans);
            postalVillageSpinnerView.setOnClickListener(null);
        }

        postalDoorNumberField.setEnabled(isEnable);
        postalPinField.setEnabled(isEnable);
        postalLocalityField.setEnabled(isEnable);
    }

    /**
     * Requests the religion list with result code 17; onFinish fills all three religion spinners
     * from the answer.
     */
    private void fetchReligionList() {
        String signedSIVersion = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask task = new HTTPPostTask(appActivity, this);
        // Signature, caching with type 1 under a fixed key and the disabled progress indicator are
        // set before the headers, as in the other lookups of this class.
        task.setSignatureEnable(true);

        task.setCacheType(1);
        task.setCacheParam("meeseva_communiy_n_dob_religion_85");
        task.disableProgress();
        Item headerItem = APIConstants.getReqHeaders(appActivity);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", "85");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headerItem);
        TraceUtils.logE(logTag, "Request Headers: " + headerItem);
        task.setContentType("application/json");

        JSONObject deptFormDetailsRequest = new JSONObject();
        try {
            // The "tid" value is the current time in milliseconds as a string; every request body
            // in this class starts with the same tid, mobile number and channel trio.
            deptFormDetailsRequest.put("tid", "" + System.currentTimeMillis());
            deptFormDetailsRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            deptFormDetailsRequest.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String deptDetJSON = deptFormDetailsRequest.toString();

        // The integer 17 comes back to onFinish as fResultCode and selects the religion branch.
        task.userRequest(appActivity.getString(R.string.please_wait), 17,
                signedSIVersion, deptDetJSON);
    }

    /**
     * Returns "02" only when the courier radio is the checked one; any other state, including no
     * radio checked (id -1), gives "01".
     */
    private String getDeliveryType() {
        int selectedCheckedRadioId = courierGroup.getCheckedRadioButtonId();
        if (selectedCheckedRadioId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        } else {
            return "01";
        }
    }

    /**
     * The selected position p maps to serviceTypeList entry p minus 1. At position 0 the index is
     * -1 and the list lookup throws, as does a null list before service types arrive; both are
     * caught and "" is returned.
     */
    private String getSelectedServiceId() {
        try {
            JSONObject serviceTypeDetails = (JSONObject) serviceTypeList.get(serviceTypeSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(serviceTypeDetails, "id");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        // Callers treat "" as "no service type": requestCharges returns without sending anything.
        return "";
    }

    /**
     * Same position-minus-one lookup as getSelectedServiceId but reading "name"; "" when nothing
     * valid is selected, which isValidCommunityAndDOBDetails rejects.
     */
    private String getSelectedServiceName() {
        try {
            JSONObject serviceTypeDetails = (JSONObject) serviceTypeList.get(serviceTypeSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(serviceTypeDetails, "name");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    /**
     * Asks for the charges for the chosen delivery code and service type; the answer comes back
     * with result code 7 and is drawn by showCharges.
     */
    private void requestCharges(String deliveryType, String serviceId) {
        String signedSIVersion = Utils.getPropertyValue(appActivity, "domain");
        // No charges request is sent until a service type is chosen; for example, at service
        // position 0 the id is "" and the method ends here.
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }

        // No cache type or key is set here, unlike the lookup requests, so the charges for each
        // delivery and service combination come from a new request.
        HTTPPostTask task = new HTTPPostTask(appActivity, this);
        task.setSignatureEnable(true);
        Item headerItem = APIConstants.getReqHeaders(appActivity);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", 86);
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headerItem);
        TraceUtils.logE(logTag, "Request Headers: " + headerItem);
        task.setContentType("application/json");

        JSONObject deptFormDetailsRequest = new JSONObject();
        try {
            deptFormDetailsRequest.put("tid", "" + System.currentTimeMillis());
            deptFormDetailsRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            deptFormDetailsRequest.put("channel", "ANDROID");
            deptFormDetailsRequest.put("Service", communityDobService);
            // The delivery code and service id are the two inputs that change the charges, which
            // is why courier changes, service type changes and the postal continue button all call
            // this method.
            deptFormDetailsRequest.put("deliveryType", deliveryType);
            deptFormDetailsRequest.put("serviceType", serviceId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String deptDetJSON = deptFormDetailsRequest.toString();
        // Result code 7 routes the answer to showCharges through onFinish.
        task.userRequest(appActivity.getString(R.string.please_wait), 7, signedSIVersion, deptDetJSON);
    }

    /**
     * Fetches the service type list once from onCreateView; the answer returns with result code 8
     * and replaces the resource placeholder in serviceTypeSpinner.
     */
    private void requestServiceTypes() {
        String signedSIVersion = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask task = new HTTPPostTask(appActivity, this);
        task.setSignatureEnable(true);

        // Cached under a fixed key, so repeated openings of the form can reuse the stored list.
        task.setCacheType(1);
        task.setCacheParam("meeseva_communiy_n_dob_service_types_78");
        Item headerItem = APIConstants.getReqHeaders(appActivity);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", 78);
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headerItem);
        TraceUtils.logE(logTag, "Request Headers: " + headerItem);
        task.setContentType("application/json");

        JSONObject deptFormDetailsRequest = new JSONObject();
        try {
            deptFormDetailsRequest.put("tid", "" + System.currentTimeMillis());
            deptFormDetailsRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            deptFormDetailsRequest.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String deptDetJSON = deptFormDetailsRequest.toString();

        task.userRequest(appActivity.getString(R.string.please_wait), 8,
                signedSIVersion, deptDetJSON);
    }

    /**
     * Looks up the community for one subtribe. The action is 82, 83 or 84 and the result code
     * (purose) 14, 15 or 16 for applicant, father and mother; onFinish puts the returned subCaste
     * as the only choice in the matching community spinner.
     */
    private void requestCastInfo(int action, String districdId, String caste, String serviceId, int purose) {
        String signedSIVersion = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask task = new HTTPPostTask(appActivity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        // The cache key joins action, district, caste and service id, so each distinct combination
        // is cached separately; for example action 82 with district "5", caste "X" and service "3"
        // ends in "_82_5_X_3".
        task.setCacheParam("meeseva_communiy_n_dob_cast_info_" + action + "_" + districdId + "_" + caste + "_" + serviceId);
        Item headerItem = APIConstants.getReqHeaders(appActivity);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", action);
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headerItem);
        TraceUtils.logE(logTag, "Request Headers: " + headerItem);
        task.setContentType("application/json");

        JSONObject deptFormDetailsRequest = new JSONObject();
        try {
            deptFormDetailsRequest.put("tid", "" + System.currentTimeMillis());
            deptFormDetailsRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            deptFormDetailsRequest.put("channel", "ANDROID");
            deptFormDetailsRequest.put("districtId", districdId);
            deptFormDetailsRequest.put("caste", caste);
            deptFormDetailsRequest.put("serviceType", serviceId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String deptDetJSON = deptFormDetailsRequest.toString();

        // The purpose value, not the header action, is what onFinish switches on.
        task.userRequest(appActivity.getString(R.string.please_wait), purose,
                signedSIVersion, deptDetJSON);
    }

    /**
     * Looks up one subtribe list for the given service type and district; it is called three times
     * in a row with actions 79, 80, 81 and purposes 9, 10, 11 for applicant, father and mother.
     */
    private void requestSubCasts(int action, String serviceId, String districdId, int purpose) {
        String signedSIVersion = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask task = new HTTPPostTask(appActivity, this);
        task.setSignatureEnable(true);

        task.setCacheType(1);
        // Cache key joins action, service id and district id, so a change of either input fetches
        // a different list.
        task.setCacheParam("meeseva_communiy_n_dob_sub_casts_" + action + "_" + serviceId + "_" + districdId);
        // Runs without the progress indicator, like the religion lookup.
        task.disableProgress();
        Item headerItem = APIConstants.getReqHeaders(appActivity);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", action);
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headerItem);
        TraceUtils.logE(logTag, "Request Headers: " + headerItem);
        task.setContentType("application/json");

        JSONObject deptFormDetailsRequest = new JSONObject();
        try {
            deptFormDetailsRequest.put("tid", "" + System.currentTimeMillis());
            deptFormDetailsRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            deptFormDetailsRequest.put("channel", "ANDROID");
            deptFormDetailsRequest.put("serviceType", serviceId);
            deptFormDetailsRequest.put("districtId", districdId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String deptDetJSON = deptFormDetailsRequest.toString();

        // onFinish stores the answer in applicantSubtribeList, fatherSubtribeList or
        // motherSubtribeList according to this purpose.
        task.userRequest(appActivity.getString(R.string.please_wait), purpose,
                signedSIVersion, deptDetJSON);
    }

    /**
     * Checks the ordinary address in display order and stops at the first problem: spinners report
     * by toast, text fields by an inline error plus focus. Returns true only when all six checks
     * pass.
     */
    private boolean validateOrdinaryAddress() {

        // Position 0 is the prompt and -1 means no selection at all, so any position at or below 0
        // counts as not chosen.
        if (ordinaryDistrictSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_district));
            return false;
        }
        if (ordinaryMandalSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_mandal));
            return false;
        }
        if (ordinaryVillageSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_e_village_ward));
            return false;
        }
        // Emptiness is tested on the trimmed text first, so a door number of only spaces gets the
        // "enter" message rather than the format message.
        if (TextUtils.isEmpty(ordinaryDoorNumberField.getText().toString().trim())) {
            ordinaryDoorNumberField.setError(appActivity.getString(R.string.p_e_door_number));
            ordinaryDoorNumberField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(ordinaryDoorNumberField.getText().toString().trim())) {
            ordinaryDoorNumberField.setError(appActivity.getString(R.string.door_number_shld_have_atlst_1_number));
            ordinaryDoorNumberField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(ordinaryLocalityField.getText().toString().trim())) {
            ordinaryLocalityField.setError(appActivity.getString(R.string.p_e_landmark_locality));
            ordinaryLocalityField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(ordinaryLocalityField.getText().toString().trim())) {
            ordinaryLocalityField.setError(appActivity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            ordinaryLocalityField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(ordinaryPinField.getText().toString().trim())) {
            ordinaryPinField.setError(appActivity.getString(R.string.p_e_pin_code));
            ordinaryPinField.requestFocus();
            return false;
        } else if (!Utils.isPINValid(ordinaryPinField.getText().toString().trim())) {
            ordinaryPinField.setError(appActivity.getString(R.string.p_e_valid_pin_code));
            ordinaryPinField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Same six checks in the same order as the ordinary address, applied to the permanent fields;
     * onClick runs it before the postal section is shown and again before payment.
     */
    private boolean validatePermanentAddress() {

        if (permanentDistrictSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_district));
            return false;
        }
        if (permanentMandalSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_mandal));
            return false;
        }
        if (permanentVillageSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(permanentDoorNumberField.getText().toString().trim())) {
            permanentDoorNumberField.setError(appActivity.getString(R.string.p_e_door_number));
            permanentDoorNumberField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(permanentDoorNumberField.getText().toString().trim())) {
            permanentDoorNumberField.setError(appActivity.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNumberField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentLocalityField.getText().toString().trim())) {
            permanentLocalityField.setError(appActivity.getString(R.string.p_e_landmark_locality));
            permanentLocalityField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(permanentLocalityField.getText().toString().trim())) {
            permanentLocalityField.setError(appActivity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocalityField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentPinField.getText().toString().trim())) {
            permanentPinField.setError(appActivity.getString(R.string.p_e_pin_code));
            permanentPinField.requestFocus();
            return false;
        } else if (!Utils.isPINValid(permanentPinField.getText().toString().trim())) {
            permanentPinField.setError(appActivity.getString(R.string.p_e_valid_pin_code));
            permanentPinField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Same checks for the birth address; when the same-as-permanent box is ticked the copied
     * values are checked like typed ones.
     */
    private boolean validatePlaceOfBirthAddress() {

        if (birthDistrictSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_district));
            return false;
        }
        if (birthMandalSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_mandal));
            return false;
        }
        if (birthVillageSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_e_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(birthDoorNumberField.getText().toString().trim())) {
            birthDoorNumberField.setError(appActivity.getString(R.string.p_e_door_number));
            birthDoorNumberField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(birthDoorNumberField.getText().toString().trim())) {
            birthDoorNumberField.setError(appActivity.getString(R.string.door_number_shld_have_atlst_1_number));
            birthDoorNumberField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(birthLocalityField.getText().toString().trim())) {
            birthLocalityField.setError(appActivity.getString(R.string.p_e_landmark_locality));
            birthLocalityField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(birthLocalityField.getText().toString().trim())) {
            birthLocalityField.setError(appActivity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            birthLocalityField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(birthPinField.getText().toString().trim())) {
            birthPinField.setError(appActivity.getString(R.string.p_e_pin_code));
            birthPinField.requestFocus();
            return false;
        } else if (!Utils.isPINValid(birthPinField.getText().toString().trim())) {
            birthPinField.setError(appActivity.getString(R.string.p_e_valid_pin_code));
            birthPinField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Validates the courier address only when it is really needed.
     */
    private boolean validatePostalAddress() {

        // Without courier delivery no postal address is sent from these fields, so nothing is
        // checked.
        if (!courierRadio.isChecked()) {
            return true;
        }

        // With the same-as-permanent choice the body reuses the permanent address, which
        // validatePermanentAddress already covers.
        if (sameAsPermanentRadio.isChecked()) {
            return true;
        }

        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_district));
            return false;
        }
        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_mandal));
            return false;
        }
        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_e_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(postalDoorNumberField.getText().toString().trim())) {
            postalDoorNumberField.setError(appActivity.getString(R.string.p_e_door_number));
            postalDoorNumberField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNumberField.getText().toString().trim())) {
            postalDoorNumberField.setError(appActivity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNumberField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalLocalityField.getText().toString().trim())) {
            postalLocalityField.setError(appActivity.getString(R.string.p_e_landmark_locality));
            postalLocalityField.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(postalLocalityField.getText().toString().trim())) {
            postalLocalityField.setError(appActivity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalPinField.getText().toString().trim())) {
            postalPinField.setError(appActivity.getString(R.string.p_e_pin_code));
            postalPinField.requestFocus();
            return false;
        } else if (!Utils.isPINValid(postalPinField.getText().toString().trim())) {
            postalPinField.setError(appActivity.getString(R.string.p_e_valid_pin_code));
            postalPinField.requestFocus();
            return false;
        }
        // Even a well-formed pin fails until the pincode lookup has returned "000"; for example, a
        // pin still being looked up, or one the server rejected, leaves courierAvailable false and
        // the error on the pin field.
        if (!courierAvailable) {
            postalPinField.setError(appActivity.getString(R.string.courier_not_available));
            postalPinField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Uses an empty total label as the sign that charges have not been loaded. showCharges is the
     * only place that fills it, and a service type change clears it until new charges arrive.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalChargeView.getText())) {
            appActivity.showToast(appActivity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Checks the applicant section in display order and returns on the first failure; the service
     * type must be chosen first, since charges and lookups depend on it.
     */
    private boolean validateApplicantDetails() {

        if (serviceTypeSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_service_type));
            return false;
        }

        // Aadhaar checking and its error display are left to Utils.isValidAadhaar.
        if (!Utils.isValidAadhaar(appActivity, aadhaarField, false))
            return false;

        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            applicantNameField.setError(appActivity.getString(R.string.p_e_applicant_name));
            applicantNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(fatherNameField.getText().toString().trim())) {
            fatherNameField.setError(appActivity.getString(R.string.p_e_father_husband_name));
            fatherNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(motherNameField.getText().toString().trim())) {
            motherNameField.setError(appActivity.getString(R.string.p_e_mother_name));
            motherNameField.requestFocus();
            return false;
        }

        // No separate emptiness test is made, so an empty mobile number is judged by
        // Utils.isMobileNumberValid alone.
        if (!Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError(appActivity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        }

        // The e-mail problem is shown as a toast instead of an inline error, though focus still
        // moves to the field.
        if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return false;
        }

        // The birth date can only be filled through the date picker, so this check fails until a
        // date has been accepted by printDifference.
        if (TextUtils.isEmpty(dobField.getText().toString().trim())) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_dob));
            dobField.requestFocus();
            return false;
        }

        return true;

    }


    /**
     * Back handling: when isDirty reports changes, the result of displayGoBackConfirmation is
     * returned; otherwise false.
     */
    @Override
    public boolean back() {

        if (isDirty()) {
            return displayGoBackConfirmation();
        }

        return false;
    }

    /**
     * Works out whole years between two dates and only logs the result. onDateSet passes today as
     * startDate and the birth date as endDate.
     */
    public void diffYears(Date startDate, Date endDate) {

        Calendar sCal = Calendar.getInstance();
        sCal.setTime(startDate);

        Calendar eCal = Calendar.getInstance();
        eCal.setTime(endDate);

        // Starts from the plain year difference, which is one too high if this year's birthday is
        // still ahead.
        int diffYear = sCal.get(Calendar.YEAR) - eCal.get(Calendar.YEAR);

        // Moving the end date into the start year lets a single comparison tell whether the
        // birthday has passed; for example, start 10 March 2024 and end 20 June 1990 give 34, then
        // 20 June 2024 is later than 10 March 2024, so the result becomes 33.
        eCal.set(Calendar.YEAR, sCal.get(Calendar.YEAR));

        if (eCal.getTimeInMillis() > sCal.getTimeInMillis()) {
            --diffYear;
        }

        // The age is only logged; nothing else in this class reads it.
        TraceUtils.logE(logTag, "AGE OF PERSON: " + diffYear);

    }

    /**
     * Opens the search dialog for the spinner that sits under a tapped overlay view.
     */
    private void openSpinnerSearch(View view) {
        try {
            // The overlay's tag holds the real spinner's id, set in onCreateView; a missing tag
            // fails the unboxing and is caught below.
            int vId = (int) view.getTag();
            Spinner spinner = (Spinner) rootView.findViewById(vId);
            if (spinner != null) {
                // Item 0 is the prompt, passed as the dialog's first argument; an empty spinner
                // has no item 0 and nothing is opened.
                Object dfltVal = spinner.getItemAtPosition(0);
                if (dfltVal != null) {
                    Object adapter = spinner.getAdapter();
                    // The cast assumes the spinner was filled through a CustomSpinnerAdapter; any
                    // other adapter throws a ClassCastException, which is only logged.
                    CustomSpinnerAdapter customSpinnerAdapter = (CustomSpinnerAdapter) adapter;
                    // The chosen position comes back through spinnerCallback.selectedPosition,
                    // which sets it on the same spinner.
                    appActivity.launchSearch(dfltVal.toString(),
                            Utils.getJsonArrayFromStringArrayList(customSpinnerAdapter.getItems()), spinnerCallback, spinner);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * One shared listener for every overlay view; the enable methods attach or detach this same
     * instance.
     */
    public View.OnClickListener onClickListener = v -> openSpinnerSearch(v);

    /**
     * A gender change alone marks the form as changed, since isDirty ORs this flag with the
     * snapshot comparison.
     */
    private void onGenderChanged(RadioGroup group, int checkedId) {
        isDirty = true;
    }

    /**
     * Shows the address options only for courier delivery and updates the note, then requests
     * charges for the new delivery code.
     */
    private void onCourierOptionChanged(LinearLayout llAddrOption, RadioGroup group, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            // The note starts with "0" as the delivery charge; showCharges rewrites it with the
            // real figure once the charges answer arrives.
            courierNoteView.setText(appActivity.getString(R.string.courier_yes_hint, "0"));
            llAddrOption.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(appActivity.getString(R.string.courier_no_hint));
            llAddrOption.setVisibility(View.GONE);
        }

        // The delivery code changes the charges, so the shared field is refreshed and the charges
        // are requested again.
        deliveryTypeCode = getDeliveryType();
        requestCharges(deliveryTypeCode, getSelectedServiceId());
    }

    /**
     * Both branches keep the postal details visible: the same-as-permanent choice copies and locks
     * them, the other choice unlocks them and leaves whatever values were already there.
     */
    private void onAddressOptionChanged(RadioGroup group, int checkedId) {
        // R.id.sameAsPerminantAddrCheckBox here is the radio inside the postal group; the birth
        // check box has the same id but lives in another view and is found separately.
        if (checkedId == R.id.sameAsPerminantAddrCheckBox) {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            copyAddressToPostal();
        } else {
            // Unlocking keeps any copied values, so they can be edited rather than retyped.
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalAddressEnabled(true);
        }
    }

    /**
     * Ticking copies and locks the birth address; unticking only unlocks it, leaving the copied
     * values in place.
     */
    private void onSameAsBirthChanged(CompoundButton buttonView, boolean b) {
        TraceUtils.logE(logTag, "sameAsPerminantAddrPOBCheckBox: " + b);
        if (b) {
            copyPermanentAddressToBirth();
        } else {
            setPlaceOfBirthEnabled(true);
        }
    }

    /**
     * Turns the keyboard's Done action on a pin field into a tap on that section's continue
     * button. Pin fields are matched by view id, and an unknown id does nothing.
     */
    private boolean onPinEditorAction(EditText editTextp, TextView t, int id, KeyEvent key) {
        // Only IME_ACTION_DONE triggers a click; every action, handled or not, returns true, so
        // the key event is consumed.
        if(id==EditorInfo.IME_ACTION_DONE){
            Button nextButton=null;
            if(editTextp.getId()==R.id.pinETPerminant){
                nextButton=permanentContinueButton;
            }else if(editTextp.getId()==R.id.pinET){
                nextButton=postalContinueButton;
            }else if(editTextp.getId()==R.id.pinETOrdinary){
                nextButton=ordinaryContinueButton;
            } else if (editTextp.getId()==R.id.pinETPlaceOB){
                nextButton=birthContinueButton;
            }else {
                return true;
            }
            // callOnClick runs onClick with the button itself, so the tag-based section choice and
            // validation run exactly as for a real tap.
            nextButton.callOnClick();
        }
        return true;
    }

    /**
     * Wires onPinEditorAction to the given field; onCreateView calls it for the four pin fields.
     */
    public void setOnEditorActionListner(EditText editText){
        editText.setOnEditorActionListener((textView, i, keyEvent) -> onPinEditorAction(editText, textView, i, keyEvent));


    }

    /**
     * Builds the form once and starts the initial lookups.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The stored locale index picks an entry from the language array and the locale is applied
        // before anything is inflated or any string is read.
        String languageArray[] = appActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appActivity, languageArray[APIDao.getInstance(appActivity).getLocaleIndex()]);
        // Set before the early return so it is never left null.
        spinnerCallback = this;
        // A second call returns the existing view, keeping all entered values, listeners and the
        // original snapshot.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_community_n_dob_certificate, container, false);

        this.apiDao = APIDao.getInstance(appActivity);
        setHasOptionsMenu(true);

        // Without arguments the id stays 0 and both titles stay null.
        if (getArguments() != null) {
            this.serviceId = getArguments().getInt("serviceID", 0);
            this.serviceTitle = getArguments().getString("serviceTitle");
            this.departmentTitle = getArguments().getString("deptTitle");
        }

        // The trailing true is passed straight to createPrequisitesAndDescriptionLayout.
        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        // The note resource is rendered as HTML in legacy mode, so markup in the string shows as
        // formatting.
        TextView noteTextView = rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        String noteData = appActivity.getString(R.string.caste_cert_note);
        noteTextView.setText(HtmlCompat.fromHtml(noteData, HtmlCompat.FROM_HTML_MODE_LEGACY));

        View userView = rootView.findViewById(R.id.userView);
        View serviceTypeView = rootView.findViewById(R.id.serviceTypeView);
        communityDobView = rootView.findViewById(R.id.communityDOBSpecificView);
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        ordinaryAddressView = rootView.findViewById(R.id.placeOfOrdinaryAddressView);
        birthAddressView = rootView.findViewById(R.id.placeOfBirthAddressView);
        postalAddressWrapperView = rootView.findViewById(R.id.postalAddressViewLayout);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        LinearLayout proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        // The upload map is static on the application class, so it is cleared before the three
        // entries for this form are added; submitPaymentRequest later sends one body field per
        // key, holding that file's id.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("Docaadhar",
                new UploadFile("Docaadhar", appActivity.getString(R.string.id_proof_aadhaar_card),
                        R.string.id_proof_aadhaar_card));
        GOTServicesApplication.uploadKeyLabels.put("Docdoborsscorstudycert",
                new UploadFile("Docdoborsscorstudycert",
                        appActivity.getString(R.string.upload_doc_dobor_sscor_studycert),
                        R.string.upload_doc_dobor_sscor_studycert));
        GOTServicesApplication.uploadKeyLabels.put("Doccommunitycert",
                new UploadFile("Doccommunitycert",
                        appActivity.getString(R.string.upload_doc_issued_to_family_or_sangam_certificate),
                        R.string.upload_doc_issued_to_family_or_sangam_certificate));
        // Called after the map is filled, so the upload layout is built from these three entries.
        populateUploadLayout(proofsLayout);

        // The service type spinner reports through this fragment's onItemSelected.
        serviceTypeSpinner = serviceTypeView.findViewById(R.id.serviceTypeSpinner);
        serviceTypeSpinner.setOnItemSelectedListener(this);

        // The continue buttons and the birth-date field all route to onClick.
        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);
        applicationNumberField = userView.findViewById(R.id.appliationNumberET);
        TextInputLayout fatherNameInputLayout = userView.findViewById(R.id.fatherNameIL);
        TextInputLayout motherNameInputLayout = userView.findViewById(R.id.motherNameIL);

        // aadhaarField is declared near the end of the class but is assigned here with the other
        // applicant fields.
        aadhaarField = userView.findViewById(R.id.aadharNumET);
        EditText rationCardNumberField = userView.findViewById(R.id.rationCardNumET);
        applicantNameField = userView.findViewById(R.id.applicantNameET);

        fatherNameField = userView.findViewById(R.id.fatherNameET);
        motherNameField = userView.findViewById(R.id.motherNameET);
        mobileNumberField = userView.findViewById(R.id.mobileNumberET);
        TextInputLayout aadhaarInputLayout = userView.findViewById(R.id.ageIL);
        aadhaarInputLayout.setVisibility(View.GONE);
        emailField = userView.findViewById(R.id.emailET);
        dobField = userView.findViewById(R.id.et_dob);

        genderGroup = userView.findViewById(R.id.radioGroupGender);
        genderGroup.setOnCheckedChangeListener((group, checkedId) -> onGenderChanged(group, checkedId));

        // The birth-date field opens a picker on click instead of being typed into.
        dobField.setOnClickListener(this);

        // Community section button and spinners; the community and subtribe spinners report
        // selections here, while past-certificate and religion spinners are read only on submit.
        communityContinueButton = communityDobView.findViewById(R.id.communityDOBContinueButton);
        communityContinueButton.setOnClickListener(this);

        pastCommunityCertSpinner = communityDobView.findViewById(R.id.issuedCommintyCertificateInPastSpinner);

        applicantSubtribeSpinner = communityDobView.findViewById(R.id.applicantSubTribeOrSubGroupSpinner);
        applicantCommunitySpinner = communityDobView.findViewById(R.id.applicantCommunityClaimedSpinner);
        fatherCommunitySpinner = communityDobView.findViewById(R.id.comunityOfTheFatherSpinner);
        fatherSubtribeSpinner = communityDobView.findViewById(R.id.subTribeOrSubGroupOfTheFatherSpinner);
        motherCommunitySpinner = communityDobView.findViewById(R.id.communityOfTheMotherSpinner);
        motherSubtribeSpinner = communityDobView.findViewById(R.id.subTribeOrSubGroupOfTheMotherSpinner);
        bornStatusGroup = communityDobView.findViewById(R.id.radioGroupApplicantBornStatus);

        applicantCommunitySpinner.setOnItemSelectedListener(this);
        fatherCommunitySpinner.setOnItemSelectedListener(this);
        motherCommunitySpinner.setOnItemSelectedListener(this);

        applicantSubtribeSpinner.setOnItemSelectedListener(this);
        fatherSubtribeSpinner.setOnItemSelectedListener(this);
        motherSubtribeSpinner.setOnItemSelectedListener(this);

        applicantReligionSpinner = communityDobView.findViewById(R.id.religionProfessedByTheApplicantSpinner);
        fatherReligionSpinner = communityDobView.findViewById(R.id.religionProfessedByFatherTheApplicantSpinner);
        motherReligionSpinner = communityDobView.findViewById(R.id.religionProfessedByMothetTheApplicantSpinner);

        permanentDoorNumberField = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPinField = permanentAddressView.findViewById(R.id.pinETPerminant);
        // Tags are set on the permanent pin field and spinners so the shared handlers can tell the
        // sections apart.
        permanentPinField.setTag(permanentTag);
        permanentLocalityField = permanentAddressView.findViewById(R.id.localityETPerminant);

        TextView permanentTitleTV = permanentAddressView.findViewById(R.id.titleTV);
        permanentTitleTV.setText(appActivity.getString(R.string.present_addr_details));

        // The postal delivery-type spinner is made visible and a selection on it requests charges
        // again in onItemSelected.
        Spinner postalDeliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        postalDeliveryTypeSpinner.setVisibility(View.VISIBLE);
        postalDeliveryTypeSpinner.setOnItemSelectedListener(this);

        postalDoorNumberField = postalAddressView.findViewById(R.id.doorNumET);
        postalPinField = postalAddressView.findViewById(R.id.pinET);
        // The postal items carry the literal "postal" tag rather than one of the tag fields.
        postalPinField.setTag("postal");
        postalLocalityField = postalAddressView.findViewById(R.id.localityET);
        TextView tvCourierIsSameAddress = postalAddressView.findViewById(R.id.tvCourierIsSameAddress);
        tvCourierIsSameAddress.setText(appActivity.getString(R.string.courier_address_same_as_present));

        ordinaryDoorNumberField = ordinaryAddressView.findViewById(R.id.doorNumETOrdinary);
        ordinaryPinField = ordinaryAddressView.findViewById(R.id.pinETOrdinary);
        ordinaryPinField.setTag(ordinaryTag);
        ordinaryLocalityField = ordinaryAddressView.findViewById(R.id.localityETOrdinary);

        TextView ordinaryTitleTV = ordinaryAddressView.findViewById(R.id.titleTV);
        TextView ordinaryDescTV = ordinaryAddressView.findViewById(R.id.descriptionTV);

        ordinaryTitleTV.setText(appActivity.getString(R.string.mee_seva_ordinary_address_for_doc));
        ordinaryDescTV.setVisibility(View.VISIBLE);

        // Ordinary district and mandal spinners report selections to drive the mandal and village
        // lookups; the village spinner gets only its tag.
        ordinaryDistrictSpinner = ordinaryAddressView.findViewById(R.id.districtSpinnerOrdinary);
        ordinaryDistrictSpinner.setTag(ordinaryTag);
        ordinaryDistrictSpinner.setOnItemSelectedListener(this);

        ordinaryMandalSpinner = ordinaryAddressView.findViewById(R.id.mandalSpinnerOrdinary);
        ordinaryMandalSpinner.setTag(ordinaryTag);
        ordinaryMandalSpinner.setOnItemSelectedListener(this);

        // The ordinary continue button shares its id with the other address buttons, so its tag is
        // what onClick uses.
        ordinaryVillageSpinner = ordinaryAddressView.findViewById(R.id.villageSpinnerOrdinary);
        ordinaryVillageSpinner.setTag(ordinaryTag);
        ordinaryContinueButton = ordinaryAddressView.findViewById(R.id.addressContinueButton);
        ordinaryContinueButton.setTag(ordinaryTag);
        ordinaryContinueButton.setOnClickListener(this);

        // The birth section's same-address check box is found inside birthAddressView, which keeps
        // it apart from the postal radio with the same id.
        sameAsBirthCheckBox = birthAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);

        birthDoorNumberField = birthAddressView.findViewById(R.id.doorNumETPlaceOB);

        birthPinField = birthAddressView.findViewById(R.id.pinETPlaceOB);
        birthPinField.setTag(placeOfBirthTag);
        birthLocalityField = birthAddressView.findViewById(R.id.localityETPlaceOB);

        TextView birthTitleTV = birthAddressView.findViewById(R.id.titleTV);
        birthTitleTV.setText(appActivity.getString(R.string.mee_seva_pob_address_for_doc));

        birthDistrictSpinner = birthAddressView.findViewById(R.id.districtSpinnerPlaceOB);
        birthDistrictSpinner.setTag(placeOfBirthTag);
        birthDistrictSpinner.setOnItemSelectedListener(this);

        birthMandalSpinner = birthAddressView.findViewById(R.id.mandalSpinnerPlaceOB);
        birthMandalSpinner.setTag(placeOfBirthTag);
        birthMandalSpinner.setOnItemSelectedListener(this);
        birthVillageSpinner = birthAddressView.findViewById(R.id.villageSpinnerPlaceOB);
        birthVillageSpinner.setTag(placeOfBirthTag);

        // Birth continue button, again identified by tag.
        birthContinueButton = birthAddressView.findViewById(R.id.addressContinueButton);
        birthContinueButton.setTag(placeOfBirthTag);
        birthContinueButton.setOnClickListener(this);

        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);

        permanentDistrictSpinner.setTag(permanentTag);
        postalDistrictSpinner.setTag("postal");

        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);

        permanentMandalSpinner.setTag(permanentTag);
        postalMandalSpinner.setTag("postal");

        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        permanentVillageSpinner.setOnItemSelectedListener(this);

        // Watchers on the permanent text fields clear the same-address choices on every edit.
        watchEditTextForChanges(permanentDoorNumberField);
        watchEditTextForChanges(permanentPinField);
        watchEditTextForChanges(permanentLocalityField);

        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);

        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);

        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        // Tagging the permanent button lets onClick send it to the permanent branch.
        permanentContinueButton.setTag(permanentTag);
        permanentContinueButton.setOnClickListener(this);

        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        noSameAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        sameAsBirthCheckBox.setVisibility(View.VISIBLE);

        // The postal address fields live in this inner layout, which both address options keep
        // visible.
        postalAddressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);

        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        // The courier listener below captures this local layout to show or hide the address
        // options.
        LinearLayout llAddrOption = postalAddressView.findViewById(R.id.llAvailCourier);

        courierGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressOptionGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);
        // Courier and address-option changes are handled by the two private methods above.
        courierGroup.setOnCheckedChangeListener((group, checkedId) -> onCourierOptionChanged(llAddrOption, group, checkedId));
        addressOptionGroup.setOnCheckedChangeListener((group, checkedId) -> onAddressOptionChanged(group, checkedId));

        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanView = paymentDetailsView.findViewById(R.id.challanTV);

        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);

        ImageView documentListInfoIV = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        documentListInfoIV.setOnClickListener(this);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Starts the application-number and district lookups, passing this fragment to receive the
        // answers.
        appActivity.getApplicationNumberDetails(1, communityDobService, true, this);
        appActivity.getMeesevaDistrictDetails(this);

        // The courier radio is looked up in the wrapper view around the postal section.
        courierRadio = postalAddressWrapperView.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);

        // The check box change listener is attached only after the birth views and tags exist.
        sameAsBirthCheckBox.setOnCheckedChangeListener((buttonView, b) -> onSameAsBirthChanged(buttonView, b));

        rationCardNumberField.setVisibility(View.GONE);
        motherNameInputLayout.setVisibility(View.VISIBLE);
        // Prefills contact and identity fields from stored profile values, empty when a key is
        // missing; this happens before the snapshot, so prefilled values do not count as changes.
        mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(apiDao.getString("email", ""));
        applicantNameField.setText(apiDao.getString("firstname", ""));
        aadhaarField.setText(apiDao.getString("aadhar", ""));

        fatherNameInputLayout.setHint(appActivity.getString(R.string.prompt_father_or_husband_name));

        // Resource placeholder arrays fill every spinner until the server lists arrive and replace
        // them in onFinish.
        Utils.setSpinnerValues(appActivity, serviceTypeSpinner, getResources().getStringArray(R.array.array_select_service_type));

        Utils.setSpinnerValues(appActivity, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appActivity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));

        Utils.setSpinnerValues(appActivity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appActivity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));

        Utils.setSpinnerValues(appActivity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appActivity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));

        Utils.setSpinnerValues(appActivity, postalDeliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        Utils.setSpinnerValues(appActivity, ordinaryDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appActivity, ordinaryMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appActivity, ordinaryVillageSpinner, getResources().getStringArray(R.array.array_select_village));

        Utils.setSpinnerValues(appActivity, birthDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appActivity, birthMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appActivity, birthVillageSpinner, getResources().getStringArray(R.array.array_select_village));

        Utils.setSpinnerValues(appActivity, applicantSubtribeSpinner, getResources().getStringArray(R.array.array_select_applicant_subtribe_or_subgroup));
        Utils.setSpinnerValues(appActivity, pastCommunityCertSpinner, getResources().getStringArray(R.array.array_select_issued_community_cert_in_past));
        Utils.setSpinnerValues(appActivity, applicantCommunitySpinner, getResources().getStringArray(R.array.array_select_applicant_community_claimed));
        Utils.setSpinnerValues(appActivity, fatherCommunitySpinner, getResources().getStringArray(R.array.array_select_community_of_the_father));
        Utils.setSpinnerValues(appActivity, fatherSubtribeSpinner, getResources().getStringArray(R.array.array_select_subtribe_or_subgroup_of_the_father));
        Utils.setSpinnerValues(appActivity, motherCommunitySpinner, getResources().getStringArray(R.array.array_select_community_of_the_mother));
        Utils.setSpinnerValues(appActivity, motherSubtribeSpinner, getResources().getStringArray(R.array.array_select_subtribe_or_subgroup_of_the_mother));

        Utils.setSpinnerValues(appActivity, applicantReligionSpinner, getResources().getStringArray(R.array.array_select_religion_professed_by_the_applicant));
        Utils.setSpinnerValues(appActivity, fatherReligionSpinner, getResources().getStringArray(R.array.array_select_religion_professed_by_the_father_of_applicant));
        Utils.setSpinnerValues(appActivity, motherReligionSpinner, getResources().getStringArray(R.array.array_select_religion_professed_by_the_mother_of_applicant));

        // The service types are requested here; the religion, subtribe and charges lookups wait
        // for a service type choice.
        requestServiceTypes();

        // Next and Done actions step through the name fields.
        applicantNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        motherNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Each pin field's Done action taps its section's continue button.
        setOnEditorActionListner(permanentPinField);
        setOnEditorActionListner(postalPinField);
        setOnEditorActionListner(ordinaryPinField);
        setOnEditorActionListner(birthPinField);


        // Watches the postal pin so the server can be asked whether courier delivery reaches it.
        postalPinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        // Only exactly six characters trigger a lookup; for example "50000" just
                        // clears the icon while "500001" sends validatePincode. An empty field
                        // changes nothing.
                        if (s.toString().length() == 6) {
                            validatePincode(s.toString());
                        } else {
                            // Clears the tick or warning icon from an earlier lookup when the pin
                            // is edited away from six characters.
                            postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each transparent overlay is tagged with the id of the spinner under it, which
        // openSpinnerSearch uses to find that spinner; the same pattern repeats for every spinner
        // below.
        View spinnerView = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        spinnerView.setTag(permanentDistrictSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        spinnerView.setTag(permanentMandalSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        spinnerView.setTag(permanentVillageSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.districtSpinnerTrans);
        spinnerView.setTag(postalDistrictSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.mandalSpinnerTrans);
        spinnerView.setTag(postalMandalSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.villageSpinnerTrans);
        spinnerView.setTag(postalVillageSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.serviceTypeSpinnerTrans);
        spinnerView.setTag(serviceTypeSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.districtSpinnerOrdinaryTrans);
        spinnerView.setTag(ordinaryDistrictSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.mandalSpinnerOrdinaryTrans);
        spinnerView.setTag(ordinaryMandalSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.villageSpinnerOrdinaryTrans);
        spinnerView.setTag(ordinaryVillageSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.districtSpinnerPlaceOBTrans);
        spinnerView.setTag(birthDistrictSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.mandalSpinnerPlaceOBTrans);
        spinnerView.setTag(birthMandalSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.villageSpinnerPlaceOBTrans);
        spinnerView.setTag(birthVillageSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.applicantSubTribeOrSubGroupSpinnerTrans);
        spinnerView.setTag(applicantSubtribeSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.applicantCommunityClaimedSpinnerTrans);
        spinnerView.setTag(applicantCommunitySpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.comunityOfTheFatherSpinnerTrans);
        spinnerView.setTag(fatherCommunitySpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.subTribeOrSubGroupOfTheFatherSpinnerTrans);
        spinnerView.setTag(fatherSubtribeSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.communityOfTheMotherSpinnerTrans);
        spinnerView.setTag(motherCommunitySpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.subTribeOrSubGroupOfTheMotherSpinnerTrans);
        spinnerView.setTag(motherSubtribeSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        spinnerView = rootView.findViewById(R.id.religionProfessedByTheApplicantSpinnerTrans);
        spinnerView.setTag(applicantReligionSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);
        spinnerView = rootView.findViewById(R.id.religionProfessedByFatherTheApplicantSpinnerTrans);
        spinnerView.setTag(fatherReligionSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);
        spinnerView = rootView.findViewById(R.id.religionProfessedByMothetTheApplicantSpinnerTrans);
        spinnerView.setTag(motherReligionSpinner.getId());
        spinnerView.setOnClickListener(onClickListener);

        // The snapshot is taken after prefilling and spinner setup, so only later user changes
        // make isDirty report true.
        initialSnapshot = getViewsDataForPrimary();

        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialSnapshot);

        return rootView;
    }

    /**
     * Reports the titles to the host and records the screen view in analytics.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // interactionListener was set in onAttach, which runs before this method.
        interactionListener.onFragmentInteraction(departmentTitle, serviceTitle, false);

        AppAnalytic appAnalytic = AppAnalytic.getInstance(appActivity);
        appAnalytic.analyticScreen(appActivity, serviceTitle);
    }

    /**
     * Keeps the host Context in two forms; the host must be a TAppFolio and also implement the
     * interaction listener, otherwise the casts throw ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both fields refer to the same object.
        appActivity = (TAppFolio) context;
        interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Central click handler for the birth-date field, all continue buttons, the document info
     * icon, the confirmation continue and the pay button; any exception is caught and logged.
     */
    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden before any branch runs, so a dialog or a newly revealed
            // section is not covered by it.
            appActivity.hideOnlySoftKeyboard();
            int id = v.getId();

            // Opens the date picker on yesterday's date and caps it at yesterday.
            if (id == R.id.et_dob) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                // Day minus one can be 0; Calendar.set is lenient, so on 1 March the maximum
                // becomes the last day of February.
                int day = c.get(Calendar.DAY_OF_MONTH) - 1;
                c.set(year, month, day);
                DatePickerDialog dialog = new DatePickerDialog(appActivity, this, year, month, day);
                // The maximum keeps the current time of day, one day back, so today and later
                // dates cannot be picked.
                dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                dialog.show();
            } else if (id == R.id.userContinueButton) {

                // After a successful check the form counts as changed and the permanent address
                // section is revealed.
                if (!validateApplicantDetails())
                    return;

                // Setting the flag makes back() ask for confirmation even if the snapshot fields
                // look the same.
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);

            } else if (id == R.id.infoDocumentListIV) {
                appActivity.showDocumentListDialog(documentInfo);
            } else if (id == R.id.addressContinueButton) {
                // Each tag comparison ignores case; any tag other than the three named ones is
                // treated as the postal section.
                String currTag = (String) v.getTag();

                if (permanentTag.equalsIgnoreCase(currTag)) {
                    if (validatePermanentAddress()) {
                        permanentContinueButton.setVisibility(View.GONE);
                        // The static Constants flag is set whenever the postal section is opened.
                        Constants.showPostalAddress = true;
                        postalAddressWrapperView.setVisibility(View.VISIBLE);
                        postalAddressDetailsLayout.setVisibility(View.VISIBLE);
                        showPostalAddressSection();
                    }
                } else if (ordinaryTag.equalsIgnoreCase(currTag)) {
                    // Ordinary leads to birth, and birth leads to the community section.
                    if (!validateOrdinaryAddress())
                        return;
                    ordinaryContinueButton.setVisibility(View.GONE);
                    birthAddressView.setVisibility(View.VISIBLE);
                } else if (placeOfBirthTag.equalsIgnoreCase(currTag)) {
                    if (!validatePlaceOfBirthAddress())
                        return;
                    birthContinueButton.setVisibility(View.GONE);
                    communityDobView.setVisibility(View.VISIBLE);
                } else {
                    // Postal confirmation also refreshes the charges for the final delivery choice
                    // before the ordinary address is revealed.
                    if (!validatePostalAddress())
                        return;

                    // The current radio state is passed directly here, rather than
                    // deliveryTypeCode.
                    requestCharges(getDeliveryType(), getSelectedServiceId());
                    postalContinueButton.setVisibility(View.GONE);
                    ordinaryAddressView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.communityDOBContinueButton) {
                if (!isValidCommunityAndDOBDetails())
                    return;

                communityContinueButton.setVisibility(View.GONE);
                uploadProofsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.uploadDocContinueButton) {
                if (!isValidUploads())
                    return;

                uploadContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.continueSubmitTV) {
                // Continue from the confirmation dialog closes it first, then builds and hands
                // over the payment body.
                appActivity.closeDialog(confirmDialog);
                submitPaymentRequest();
            } else if (id == R.id.proceedToPayButton) {
                // Every section is checked again in display order before payment, because fields
                // stay editable after their continue buttons are hidden; the first failure stops
                // the payment.
                if (!validateApplicantDetails())
                    return;
                if (!validatePermanentAddress())
                    return;
                if (!validatePostalAddress())
                    return;
                if (!validateOrdinaryAddress())
                    return;
                if (!validatePlaceOfBirthAddress())
                    return;
                if (!isValidCommunityAndDOBDetails())
                    return;

                if (!isValidUploads())
                    return;
                if (!validateDeliveryType())
                    return;
                // Only when every check passes is the confirmation dialog shown.
                showConfirmationDialog();
            }
        } catch (Exception ex) {
            // Exceptions from any branch are logged and the click does nothing further.
            TraceUtils.logException(ex);
        }
    }

    /**
     * Draws the charges from a "000" charges response and updates the courier note; a null object
     * changes nothing.
     */
    private void showCharges(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optInt yields 0 for a missing or non-numeric key, so absent charges count as zero.
            int serviceCharge = jsonObject.optInt("serviceAmount");
            int userCharge = jsonObject.optInt("userCharges");
            int deliveryCharges = jsonObject.optInt("deliveryCharges");
            int challanAmount = jsonObject.optInt("challanAmount");
            // The note repeats the current courier choice, now with the real delivery charge in
            // place of the earlier "0".
            int selectedRadioButtonId = courierGroup.getCheckedRadioButtonId();
            if (selectedRadioButtonId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(appActivity.getString(R.string.courier_yes_hint, "" + deliveryCharges));
            } else {
                courierNoteView.setText(appActivity.getString(R.string.courier_no_hint));
            }
            // Locale.US keeps the digits ASCII and the format is symbol, space, number, which
            // submitPaymentRequest relies on when it strips the prefix.
            serviceChargeView.setText(String.format(Locale.US, "%s %d",
                    appActivity.getString(R.string.rupee_symbol), serviceCharge));
            challanView.setText(String.format(Locale.US, "%s %d",
                    appActivity.getString(R.string.rupee_symbol), challanAmount));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d",
                    appActivity.getString(R.string.rupee_symbol), deliveryCharges));
            userChargeView.setText(String.format(Locale.US, "%s %d",
                    appActivity.getString(R.string.rupee_symbol), userCharge));
            // The total is the plain sum of the four charges, for example 45 + 0 + 10 + 0 + 35 =
            // 90 for service 45, user 10, challan 0 and delivery 35.
            int totalCharges = serviceCharge + 0 + userCharge + challanAmount + deliveryCharges;
            totalChargeView.setText(String.format(Locale.US, "%s %d",
                    appActivity.getString(R.string.rupee_symbol), totalCharges));
        }
    }

    /**
     * Reveals the postal section and requests charges straight away for the current delivery
     * choice.
     */
    private void showPostalAddressSection() {
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        // The shared delivery code is refreshed before the request.
        deliveryTypeCode = getDeliveryType();
        requestCharges(deliveryTypeCode, getSelectedServiceId());
    }

    /**
     * Writes the server-issued application number into the read-only field used by the submit
     * body.
     */
    private void setApplicationNumber(String applicationNumber) {
        applicationNumberField.setText(applicationNumber);
    }

    /**
     * Assembles the full request body from every section and passes it, with the total amount, to
     * the payment options screen. Any exception, such as a spinner still on its prompt giving
     * index -1, aborts the submit with only a log entry.
     */
    private void submitPaymentRequest() {
        JSONObject jsonObject = new JSONObject();
        // The delivery code is read from the radio state at submit time.
        String deleiveryType = getDeliveryType();

        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Channel", "ANDROID");
            jsonObject.put("Service", communityDobService);
            // The same application number text fills both reference keys.
            jsonObject.put("DocumentRefNumbers", applicationNumberField.getText().toString());
            jsonObject.put("ApplicationNo", applicationNumberField.getText().toString());
            jsonObject.put("ApplicantName", applicantNameField.getText().toString());

            jsonObject.put("serviceType", getSelectedServiceId());

            jsonObject.put("StateId", "02");
            jsonObject.put("fatherOrHusbandName", fatherNameField.getText().toString());
            jsonObject.put("motherName", motherNameField.getText().toString());
            jsonObject.put("dateofBirth", dobField.getText().toString());

            // Each JSON lookup uses position minus 1 because index 0 of every spinner is the
            // prompt.
            JSONObject presentDistrict = districtList.getJSONObject(permanentDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject presentMandal = permanentMandalList.getJSONObject(permanentMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject presentVillage = permanentVillageList.getJSONObject(permanentVillageSpinner.getSelectedItemPosition() - 1);

            jsonObject.put("PermanentDoorNo", permanentDoorNumberField.getText().toString());
            jsonObject.put("PermanentLocality", permanentLocalityField.getText().toString());
            jsonObject.put("PermanentPincode", permanentPinField.getText().toString());
            jsonObject.put("PermanentDistrict", Utils.getString(presentDistrict, "id"));
            jsonObject.put("PermanentMandal", Utils.getString(presentMandal, "id"));
            jsonObject.put("PermanentVillage", Utils.getString(presentVillage, "id"));
            // Stays 0 unless a year can be read from the birth date.
            int yearValue = 0;

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            if (!TextUtils.isEmpty(dobField.getText().toString())) {
                String dateOfBirth = dobField.getText().toString();
                if (!TextUtils.isEmpty(dateOfBirth)) {
                    // The birth date text is in day/month/year form, so the third part is the
                    // year.
                    String[] dobSplitted = dateOfBirth.split("/");
                    String dobYear = "";
                    if (dobSplitted.length >= 3) {
                        dobYear = dobSplitted[2];
                    }
                    if (!TextUtils.isEmpty(dobYear)) {
                        // Age is the current year minus the birth year, ignoring month and day;
                        // for example a birth date of 15/8/2000 gives 24 at any point in 2024,
                        // even before the birthday.
                        yearValue = year - Integer.parseInt(dobYear);
                    }
                }
                jsonObject.put("age", yearValue);
            } else {
                // An empty birth date sends an empty string instead of a number.
                jsonObject.put("age", "");
            }

            jsonObject.put("EmailID", emailField.getText().toString());
            jsonObject.put("phone", mobileNumberField.getText().toString());
            int selectedRadioId = bornStatusGroup.getCheckedRadioButtonId();
            // Any state other than the natural-born radio, including nothing checked, sends "A".
            if (selectedRadioId == R.id.naturalBornButton) {
                jsonObject.put("naturalBornOrAdoptedBaby", "N");
            } else {
                jsonObject.put("naturalBornOrAdoptedBaby", "A");
            }

            jsonObject.put("DeliveryType", deleiveryType);
            jsonObject.put("AadhaarNo", aadhaarField.getText().toString());
            jsonObject.put("presentDoorNo", permanentDoorNumberField.getText().toString());
            jsonObject.put("presentLocality", permanentLocalityField.getText().toString());
            jsonObject.put("presentPinCode", permanentPinField.getText().toString());
            jsonObject.put("presentDistrict", Utils.getString(presentDistrict, "id"));
            jsonObject.put("presentMandal", Utils.getString(presentMandal, "id"));
            jsonObject.put("presentVillage", Utils.getString(presentVillage, "id"));

            // Any state other than the male radio, including nothing checked, sends "F".
            int genderId = genderGroup.getCheckedRadioButtonId();
            String gender;
            if (genderId == R.id.maleRadioButton) {
                gender = "M";
            } else {
                gender = "F";
            }
            jsonObject.put("Gender", gender);
            // courier to the same address as the permanent one
            if (courierRadio.isChecked() && sameAsPermanentRadio.isChecked()) {
                jsonObject.put("AddressFlag", "Y");
                jsonObject.put("PostalDoorNo", permanentDoorNumberField.getText().toString());
                jsonObject.put("PostalLocality", permanentLocalityField.getText().toString());
                jsonObject.put("PostalPincode", permanentPinField.getText().toString());
                TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + presentDistrict + "\nMandal: " + presentMandal
                        + "\nVillage: " + presentVillage);
                jsonObject.put("PostalDistrict", Utils.getString(presentDistrict, "id"));
                jsonObject.put("PostalMandal", Utils.getString(presentMandal, "id"));
                jsonObject.put("PostalVillage", Utils.getString(presentVillage, "id"));
            } else {
                // The postal address comes from the postal fields only when courier is chosen
                // without the same-address option; with courier and same-address, or without
                // courier, the permanent values are sent.
                jsonObject.put("AddressFlag", "N");
                if (courierRadio.isChecked()) {
                    JSONObject postalDistrict = districtList.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    JSONObject postalMandal = postalMandalList.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    JSONObject postalVillage = postalVillageList.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);
                    jsonObject.put("PostalDoorNo", postalDoorNumberField.getText().toString());
                    jsonObject.put("PostalLocality", postalLocalityField.getText().toString());
                    jsonObject.put("PostalPincode", postalPinField.getText().toString());
                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + postalDistrict + "\nMandal: " + postalMandal
                            + "\nVillage: " + postalVillage);
                    jsonObject.put("PostalDistrict", Utils.getString(postalDistrict, "id"));
                    jsonObject.put("PostalMandal", Utils.getString(postalMandal, "id"));
                    jsonObject.put("PostalVillage", Utils.getString(postalVillage, "id"));
                } else {
                    jsonObject.put("PostalDoorNo", permanentDoorNumberField.getText().toString());
                    jsonObject.put("PostalLocality", permanentLocalityField.getText().toString());
                    jsonObject.put("PostalPincode", permanentPinField.getText().toString());
                    jsonObject.put("PostalDistrict", Utils.getString(presentDistrict, "id"));
                    jsonObject.put("PostalMandal", Utils.getString(presentMandal, "id"));
                    jsonObject.put("PostalVillage", Utils.getString(presentVillage, "id"));
                }
            }
            // The residence keys are filled from the ordinary address section, using the key names
            // exactly as written.
            jsonObject.put("residenceDoorNo", ordinaryDoorNumberField.getText().toString());
            jsonObject.put("residencetLocality", ordinaryLocalityField.getText().toString());
            jsonObject.put("residencetPinCode", ordinaryPinField.getText().toString());

            // The ordinary lists are indexed with the same position-minus-one rule.
            JSONObject ordeinaryDistrict = districtList.getJSONObject(ordinaryDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject ordinaryMandal = ordinaryMandalList.getJSONObject(ordinaryMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject ordinaryVillage = ordinaryVillageList.getJSONObject(ordinaryVillageSpinner.getSelectedItemPosition() - 1);

            jsonObject.put("residenceDistrict", Utils.getString(ordeinaryDistrict, "id"));
            jsonObject.put("residenceMandal", Utils.getString(ordinaryMandal, "id"));
            jsonObject.put("residenceVillage", Utils.getString(ordinaryVillage, "id"));

            jsonObject.put("pobDoorNo", birthDoorNumberField.getText().toString());
            jsonObject.put("pobLocality", birthLocalityField.getText().toString());
            jsonObject.put("pobState", "02");
            jsonObject.put("pobPinCode", birthPinField.getText().toString());

            // With the same-as-permanent box ticked, the birth lists are the permanent lists, so
            // these lookups resolve to the permanent entries.
            JSONObject birthDistrict = districtList.getJSONObject(birthDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject birthMandal = birthMandalList.getJSONObject(birthMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject birthVillage = birthVillageList.getJSONObject(birthVillageSpinner.getSelectedItemPosition() - 1);

            jsonObject.put("pobDistrict", Utils.getString(birthDistrict, "id"));
            jsonObject.put("pobMandal", Utils.getString(birthMandal, "id"));
            jsonObject.put("pobVillage", Utils.getString(birthVillage, "id"));

            // Past-certificate and community values are sent as the spinners' display text, unlike
            // subtribes (JSON name) and religions (JSON id).
            jsonObject.put("communityCertificatePastYesNo",
                    pastCommunityCertSpinner.getSelectedItem().toString());
            jsonObject.put("applicantCommunity",
                    applicantCommunitySpinner.getSelectedItem().toString());
            jsonObject.put("fatherCommunity",
                    fatherCommunitySpinner.getSelectedItem().toString());
            jsonObject.put("motherCommunity",
                    motherCommunitySpinner.getSelectedItem().toString());

            // Subtribe names come from the lists stored by the subtribe lookups, again at position
            // minus one.
            JSONObject jsonObject1 = (JSONObject) fatherSubtribeList.get(fatherSubtribeSpinner.getSelectedItemPosition() - 1);
            String fatherSubtribe = Utils.getString(jsonObject1, "name");
            jsonObject1 = (JSONObject) applicantSubtribeList.get(applicantSubtribeSpinner.getSelectedItemPosition() - 1);
            String applicantSubTribe = Utils.getString(jsonObject1, "name");
            jsonObject1 = (JSONObject) motherSubtribeList.get(motherSubtribeSpinner.getSelectedItemPosition() - 1);
            String motherSubtribe = Utils.getString(jsonObject1, "name");


            jsonObject.put("subtribeOrSubgroupofApplicant", applicantSubTribe);
            jsonObject.put("subtribeFather", fatherSubtribe);
            jsonObject.put("subtribeMother", motherSubtribe);

            // The born status is read and written again with the same rule, replacing the
            // identical value put earlier.
            selectedRadioId = bornStatusGroup.getCheckedRadioButtonId();
            String selectedId;

            if (selectedRadioId == R.id.naturalBornButton) {
                selectedId = "N";
            } else {
                selectedId = "A";
            }
            jsonObject.put("naturalBornOrAdoptedBaby", selectedId);
            jsonObject.put("householdSurveyNo", "");

            // Service names containing "-ST" send empty religion values, matching the hidden
            // religion spinners and the skipped religion validation.
            String selectedPayType = getSelectedServiceName();
            if (selectedPayType.contains("-ST")) {
                jsonObject.put("applicantReligion", "");
                jsonObject.put("fatherReligion", "");
                jsonObject.put("motherReligion", "");
            } else {
                JSONObject selectedReligionObject = religionList.getJSONObject(applicantReligionSpinner.getSelectedItemPosition() - 1);
                String applicantReligionId = Utils.getString(selectedReligionObject, "id");
                jsonObject.put("applicantReligion", applicantReligionId);
                selectedReligionObject = religionList.getJSONObject(fatherReligionSpinner.getSelectedItemPosition() - 1);
                String fatherReligionId = Utils.getString(selectedReligionObject, "id");
                jsonObject.put("fatherReligion", fatherReligionId);
                selectedReligionObject = religionList.getJSONObject(motherReligionSpinner.getSelectedItemPosition() - 1);
                String motherReligionId = Utils.getString(selectedReligionObject, "id");
                jsonObject.put("motherReligion", motherReligionId);
            }


            // The prefix is the rupee symbol plus one space, exactly as showCharges writes it, so
            // removing it leaves the bare number; for example symbol plus " 90" becomes "90".
            String rupeeString =
                    appActivity.getString(R.string.rupee_symbol) + " ";

            // Charges are sent as the strings read from the labels.
            jsonObject.put("ServiceCharge",
                    serviceChargeView.getText().toString().replaceAll(rupeeString, ""));
            jsonObject.put("UserCharge",
                    userChargeView.getText().toString().replaceAll(rupeeString, ""));
            jsonObject.put("PostalCharge",
                    deliveryChargeView.getText().toString().replaceAll(rupeeString, ""));
            jsonObject.put("TotalAmount",
                    totalChargeView.getText().toString().replaceAll(rupeeString, ""));

            // One key per upload entry registered in onCreateView, each holding the id of the
            // uploaded file.
            for (String uploadkey : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(uploadkey);
                String fileId = uploadFile.getFileId();
                jsonObject.put(uploadkey, fileId);
            }

            TraceUtils.logE(logTag, "Complete Json for Community and DOB Transaction number: \n" + jsonObject.toString());

            // The amount to pay is the same stripped total sent as TotalAmount.
            String amountToBePaid = totalChargeView.getText().toString().replaceAll(rupeeString, "");
            PaymentValues paymentvalues = new PaymentValues();
            paymentvalues.setAmountToBePaid(amountToBePaid);
            paymentvalues.setBodyJson(jsonObject.toString());
            paymentvalues.setServiceNameValue(serviceTitle);
            paymentvalues.setApplicationNumber(applicationNumberField.getText().toString());
            // The payment values carry the body, amount, title and application number; the service
            // type and action id strings are passed exactly as written.
            paymentvalues.setServiceType("MESEVA");
            paymentvalues.setActionId("87");
            appActivity.launchPaymentModeOptions(paymentvalues);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Undoes both same-address choices so the postal and birth sections stop mirroring the
     * permanent address.
     */
    private void resetSameAddressChoice() {
        // Checking the no option fires the address group listener, which unlocks the postal
        // fields.
        sameAsPermanentRadio.setChecked(false);
        noSameAddressRadio.setChecked(true);
        // Unticking fires onSameAsBirthChanged with false, which unlocks the birth fields; if the
        // box was already unticked no callback runs.
        sameAsBirthCheckBox.setChecked(false);
    }

    /**
     * Asks the server whether courier delivery covers a 6-digit pin; the answer returns with
     * Constants.PINCODE_VALIDATOR and sets courierAvailable.
     */
    private void validatePincode(String pincode) {
        String signedSIVersion = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask task = new HTTPPostTask(appActivity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        // The cache key joins the fragment's serviceId and the pin, so a pin checked before can be
        // answered from the cache.
        task.setCacheParam(serviceId + "validate_pincode_" + pincode);
        Item headerItem = APIConstants.getReqHeaders(appActivity);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "151");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headerItem);
        TraceUtils.logE(logTag, "Request Headers: " + headerItem);
        task.setContentType("application/json");

        JSONObject deptFormDetailsRequest = new JSONObject();
        try {
            deptFormDetailsRequest.put("tid", "" + System.currentTimeMillis());
            deptFormDetailsRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            deptFormDetailsRequest.put("channel", "ANDROID");
            deptFormDetailsRequest.put("pincode", pincode);

        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String deptDetJSON = deptFormDetailsRequest.toString();

        // The pin body carries the same tid, mobile number and channel fields as the other
        // requests, plus the pin.
        task.userRequest(appActivity.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, signedSIVersion, deptDetJSON);
    }

    /**
     * Failure callback for the requests started here: result code 501 is shown through
     * showResDescMsg with the flag true, and every other code as a toast.
     */
    @Override
    public void onError(String errorMsg, int fResultCode) {
        try {
            // 501 is the same code onFinish uses for the application-number branch.
            if (fResultCode == 501)
                appActivity.showResDescMsg(errorMsg, true);
            else {
                appActivity.showToast(appActivity, errorMsg);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Routes each response by its result code to the branch that parses it; every branch checks
     * resCode "000" before using the data and otherwise shows resDesc, and a null result is
     * ignored.
     */
    @Override
    public void onFinish(Object resultObj, int fResultCode) {
        try {
            // Religion answer: one list is built per spinner because each gets its own prompt at
            // index 0 and the list is changed by that insert.
            if (fResultCode == 17) {
                if (resultObj != null) {
                    TraceUtils.logE(logTag, "Religions  list for : " + this.communityDobService + ": " + resultObj.toString());
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    // Any resCode other than "000" shows the server's description instead of
                    // filling spinners.
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {
                        religionList = jsonObject1.optJSONArray("religionDetail");
                        List<String> religionNamesListForApplicant = Utils.getStringListFromJson(religionList, "name");
                        religionNamesListForApplicant.add(0,
                                appActivity.getString(R.string.religion_professed_by_the_applicant));
                        Utils.setSpinnerValues(appActivity, applicantReligionSpinner, religionNamesListForApplicant);

                        // A fresh name list is taken from religionList for the father so the
                        // applicant's prompt is not carried over.
                        List<String> religionNamesListForParent = Utils.getStringListFromJson(religionList, "name");
                        religionNamesListForParent.add(0,
                                appActivity.getString(R.string.religion_professed_by_the_father_of_applicant));
                        Utils.setSpinnerValues(appActivity, fatherReligionSpinner, religionNamesListForParent);

                        List<String> religionNamesListForMother = Utils.getStringListFromJson(religionList, "name");
                        religionNamesListForMother.add(0,
                                appActivity.getString(R.string.religion_professed_by_the_mother_of_applicant));
                        Utils.setSpinnerValues(appActivity, motherReligionSpinner, religionNamesListForMother);

                    } else {
                        appActivity.showResDescMsg(jsonObject1, "resDesc");
                    }
                }
            } else if (fResultCode == 502) {
                // District answer: the single districtList backs all four district spinners, so
                // one position rule works for every address.
                if (resultObj != null) {
                    TraceUtils.logE(logTag, "District list: " + resultObj.toString());
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {
                        districtList = jsonObject1.optJSONArray("districtdetails");

                        List<String> districtNamesList = Utils.getStringListFromJson(districtList, "name");
                        districtNamesList.add(0,
                                appActivity.getString(R.string.district_star));
                        // The same name list object is passed to all four spinners.
                        Utils.setSpinnerValues(appActivity, permanentDistrictSpinner, districtNamesList);
                        Utils.setSpinnerValues(appActivity, postalDistrictSpinner, districtNamesList);
                        Utils.setSpinnerValues(appActivity, ordinaryDistrictSpinner, districtNamesList);
                        Utils.setSpinnerValues(appActivity, birthDistrictSpinner, districtNamesList);
                    } else {
                        appActivity.showResDescMsg(jsonObject1, "resDesc");
                    }
                }
            } else if (fResultCode == Constants.PINCODE_VALIDATOR) {
                // Pincode answer: "000" marks the courier as available and shows a tick on the
                // postal pin field.
                if (resultObj != null) {
                    TraceUtils.logE(logTag, "Pincode Response: " + resultObj.toString());
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {
                        // This flag is the only thing validatePostalAddress checks about the
                        // server's pincode answer.
                        courierAvailable = true;
                        postalPinField.setError(null);
                        postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                    } else {
                        // copyAddressToPostal writes the permanent pin into the postal field and
                        // so triggers this lookup; a rejected pin then undoes the same-address
                        // choice, which also unlocks the postal fields.
                        if (addressOptionGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                            resetSameAddressChoice();
                        }
                        postalPinField.setError(null);
                        postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);

                        // The dialog is built only the first time a pin is rejected and reused
                        // after that.
                        if (messageDialog == null) {
                            messageDialog = appActivity.showResDescMsgs(jsonObject1, "resDesc");
                        }
                        // It is shown again only when it is not already visible, so quick repeated
                        // failures do not stack dialogs.
                        if (!messageDialog.isVisible()) {
                            messageDialog.show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                        }
                        // Blocks postal validation until a later pin lookup succeeds.
                        courierAvailable = false;
                    }
                }
            } else if (fResultCode == 7) {
                // Charges answer, drawn by showCharges.
                if (resultObj != null) {
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {
                        showCharges(jsonObject1);
                    } else {
                        appActivity.showResDescMsg(jsonObject1, "resDesc");
                    }
                }
            } else if (fResultCode == 8) {
                // Service type answer; the list is stored for the position-minus-one lookups and
                // the spinner gets a prompt at index 0.
                if (resultObj != null) {
                    TraceUtils.logE(logTag, "ServiceTypes list for : " + this.communityDobService + ": " + resultObj.toString());
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {
                        serviceTypeList = jsonObject1.optJSONArray("cndobServiceTypes");

                        List<String> serviceTypeNamesList = Utils.getStringListFromJson(serviceTypeList, "name");
                        serviceTypeNamesList.add(0,
                                appActivity.getString(R.string.select_service_type));
                        Utils.setSpinnerValues(appActivity, serviceTypeSpinner, serviceTypeNamesList);
                    } else {
                        appActivity.showResDescMsg(jsonObject1, "resDesc");
                    }
                }
            } else if (fResultCode == 9 || fResultCode == 10 || fResultCode == 11) {
                // Subtribe answers for codes 9, 10 and 11; all three read the "cndobServiceTypes"
                // key.
                if (resultObj != null) {
                    TraceUtils.logE(logTag, "Cast  list for : " + this.communityDobService + ": and purose: " + fResultCode + ": " + resultObj.toString());
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {

                        if (fResultCode == 9) {
                            // Code 9 fills the applicant's list, 10 the father's and 11 the
                            // mother's, each with its own prompt.
                            applicantSubtribeList = jsonObject1.optJSONArray("cndobServiceTypes");
                            List<String> subTribeListFApplicantNamesList = Utils.getStringListFromJson(applicantSubtribeList, "name");
                            subTribeListFApplicantNamesList.add(0,
                                    appActivity.getString(R.string.applicant_subtribe_or_subgroup));
                            Utils.setSpinnerValues(appActivity, applicantSubtribeSpinner, subTribeListFApplicantNamesList);
                        } else if (fResultCode == 10) {
                            fatherSubtribeList = jsonObject1.optJSONArray("cndobServiceTypes");
                            List<String> subTribeListFatherNamesList = Utils.getStringListFromJson(fatherSubtribeList, "name");
                            subTribeListFatherNamesList.add(0,
                                    appActivity.getString(R.string.subtribe_or_subgroup_of_the_father));
                            Utils.setSpinnerValues(appActivity, fatherSubtribeSpinner, subTribeListFatherNamesList);
                        } else {
                            motherSubtribeList = jsonObject1.optJSONArray("cndobServiceTypes");
                            List<String> subTribeListMotherNamesList = Utils.getStringListFromJson(motherSubtribeList, "name");
                            subTribeListMotherNamesList.add(0,
                                    appActivity.getString(R.string.subtribe_or_subgroup_of_the_mother));
                            Utils.setSpinnerValues(appActivity, motherSubtribeSpinner, subTribeListMotherNamesList);
                        }
                    } else {
                        appActivity.showResDescMsg(jsonObject1, "resDesc");
                    }
                }
            } else if (fResultCode == 14
                    || fResultCode == 15
                    || fResultCode == 16) {
                // Community answers for codes 14, 15 and 16.
                if (resultObj != null) {
                    TraceUtils.logE(logTag, "MAIN: Caste  list for : " + this.communityDobService + ": and purpose: " + fResultCode + ": " + resultObj.toString());
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {

                        if (fResultCode == 14) {
                            // Each community spinner gets exactly two entries, the prompt and the
                            // returned subCaste, so the only valid choice is position 1.
                            List<String> applicantCommunityList = new ArrayList<>();
                            applicantCommunityList.add(0,
                                    appActivity.getString(R.string.applicant_community_claimed));
                            applicantCommunityList.add(1, Utils.getString(jsonObject1, "subCaste"));
                            Utils.setSpinnerValues(appActivity, applicantCommunitySpinner, applicantCommunityList);
                        } else if (fResultCode == 15) {
                            List<String> fatherCommunityList = new ArrayList<>();
                            fatherCommunityList.add(0,
                                    appActivity.getString(R.string.community_of_the_father));
                            fatherCommunityList.add(1,
                                    Utils.getString(jsonObject1, "subCaste"));
                            Utils.setSpinnerValues(appActivity, fatherCommunitySpinner, fatherCommunityList);
                        } else {
                            List<String> motherCommunityList = new ArrayList<>();
                            motherCommunityList.add(0,
                                    appActivity.getString(R.string.community_of_the_mother));
                            motherCommunityList.add(1, Utils.getString(jsonObject1, "subCaste"));
                            Utils.setSpinnerValues(appActivity, motherCommunitySpinner, motherCommunityList);
                        }
                    } else {
                        appActivity.showResDescMsg(jsonObject1, "resDesc");
                    }
                }
            } else if (fResultCode == 501) {
                // Application-number answer; the whole response is kept as documentInfo even when
                // it failed, so the document list icon can still show it.
                if (resultObj != null) {
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    this.documentInfo = jsonObject1;
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {
                        setApplicationNumber(Utils.getString(jsonObject1, "applicationNo"));
                    } else {
                        // A failed response is logged to Firebase with the service title before
                        // the message is shown with the flag true.
                        Utils.logServiceBlockToFirebase(appActivity, serviceTitle);
                        appActivity.showResDescMsg(documentInfo, "resDesc", true);
                    }
                }
            } else if (fResultCode == 13 ||
                    fResultCode == 19 ||
                    fResultCode == 505 ||
                    fResultCode == 506) {
                // Village answers: 505 fills the permanent section, 506 postal, 13 ordinary and
                // any other code in this group (19) the birth section.
                if (resultObj != null) {
                    TraceUtils.logE(logTag, "Village list: " + resultObj.toString());
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {
                        if (fResultCode == 505) {
                            permanentVillageList = jsonObject1.optJSONArray("villages");
                            List<String> villageNamesListForPermanent = Utils.getStringListFromJson(permanentVillageList, "name");
                            villageNamesListForPermanent.add(0,
                                    appActivity.getString(R.string.select_village));
                            Utils.setSpinnerValues(appActivity, permanentVillageSpinner, villageNamesListForPermanent);
                        } else if (fResultCode == 506) {
                            postalVillageList = jsonObject1.optJSONArray("villages");
                            List<String> villageNamesListForPostal = Utils.getStringListFromJson(postalVillageList, "name");
                            villageNamesListForPostal.add(0,
                                    appActivity.getString(R.string.select_village));
                            Utils.setSpinnerValues(appActivity, postalVillageSpinner, villageNamesListForPostal);
                        } else if (fResultCode == 13) {
                            ordinaryVillageList = jsonObject1.optJSONArray("villages");
                            List<String> villageNamesListForOrdinary = Utils.getStringListFromJson(ordinaryVillageList, "name");
                            villageNamesListForOrdinary.add(0,
                                    appActivity.getString(R.string.select_village));
                            Utils.setSpinnerValues(appActivity, ordinaryVillageSpinner, villageNamesListForOrdinary);
                        } else {
                            birthVillageList = jsonObject1.optJSONArray("villages");
                            List<String> villageNamesListForBirth = Utils.getStringListFromJson(birthVillageList, "name");
                            villageNamesListForBirth.add(0,
                                    appActivity.getString(R.string.select_village));
                            Utils.setSpinnerValues(appActivity, birthVillageSpinner, villageNamesListForBirth);
                        }
                    } else {
                        appActivity.showResDescMsg(jsonObject1, "resDesc");
                    }
                }
            } else if (fResultCode == 12 ||
                    fResultCode == 18 ||
                    fResultCode == 503 ||
                    fResultCode == 504) {
                // Mandal answers: 503 fills the permanent section, 504 postal, 12 ordinary and the
                // remaining code (18) the birth section.
                if (resultObj != null) {
                    TraceUtils.logE(logTag, "Mandal list: " + resultObj.toString());
                    JSONObject jsonObject1 = new JSONObject(resultObj.toString());
                    if ("000".equalsIgnoreCase(jsonObject1.optString("resCode"))) {
                        // Replacing the mandal list also replaces the spinner's entries, so its
                        // selection falls back to the prompt.
                        if (fResultCode == 503) {
                            permanentMandalList = jsonObject1.optJSONArray("mandals");

                            List<String> mandalNamesListForPermanent = Utils.getStringListFromJson(permanentMandalList, "name");
                            mandalNamesListForPermanent.add(0,
                                    appActivity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appActivity, permanentMandalSpinner, mandalNamesListForPermanent);
                        } else if (fResultCode == 504) {
                            postalMandalList = jsonObject1.optJSONArray("mandals");
                            List<String> mandalNamesListForPostal = Utils.getStringListFromJson(postalMandalList, "name");
                            mandalNamesListForPostal.add(0,
                                    appActivity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appActivity, postalMandalSpinner, mandalNamesListForPostal);
                        } else if (fResultCode == 12) {
                            ordinaryMandalList = jsonObject1.optJSONArray("mandals");
                            List<String> mandalNamesListForOrdinary = Utils.getStringListFromJson(ordinaryMandalList, "name");
                            mandalNamesListForOrdinary.add(0,
                                    appActivity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appActivity, ordinaryMandalSpinner, mandalNamesListForOrdinary);
                        } else {
                            birthMandalList = jsonObject1.optJSONArray("mandals");
                            List<String> mandalNamesListForBirth = Utils.getStringListFromJson(birthMandalList, "name");
                            mandalNamesListForBirth.add(0,
                                    appActivity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appActivity, birthMandalSpinner, mandalNamesListForBirth);
                        }
                    } else {
                        appActivity.showResDescMsg(jsonObject1, "resDesc");
                    }
                }
            }
        } catch (Exception ex) {
            // Parse errors and other exceptions from any branch are only logged.
            TraceUtils.logException(ex);
        }
    }

    /**
     * Aadhaar input, checked by validateApplicantDetails and sent as AadhaarNo.
     */
    private EditText aadhaarField;
    /**
     * Wrapper around the postal section, where the courier radio is found and which is made
     * visible with the postal section.
     */
    private View postalAddressWrapperView;


    /**
     * Accepts the picked birth date only if it is at least one day before today and not before 1
     * January 1900, then writes it to dobField; otherwise it shows a toast. onDateSet passes the
     * birth date as startDate and today as endDate.
     */
    public void printDifference(Date startDate, Date endDate, String selectedDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        TraceUtils.logE(logTag, "Elapsed days: " + (different / (1000 * 60 * 60 * 24))
                + ", Start: " + startDate + ", End: " + endDate);

        // Integer division by the milliseconds in a day, so the two midnight dates give whole
        // days; for example a birth date of yesterday gives 1.
        long days = (different / (1000 * 60 * 60 * 24));

        // Zero or fewer days, meaning today or a future date, is rejected with a toast.
        if (days > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
                // The lower bound is parsed with the same pattern as the picked date so both
                // compare on equal terms.
                Date sDate = sdf.parse("01/01/1900");
                Date selectedDat = sdf.parse(selectedDate);

                Calendar sCal = Calendar.getInstance();
                sCal.setTime(sDate);

                Calendar eCal = Calendar.getInstance();
                eCal.setTime(selectedDat);

                // The bound is inclusive: exactly 1/1/1900 is accepted.
                if (eCal.getTimeInMillis() >= sCal.getTimeInMillis()) {
                    dobField.setText(selectedDate);
                } else {
                    appActivity.showToast(appActivity, appActivity.getString(R.string.date_of_birth_more_than_01_01_1900));
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        } else {
            // A today-or-later date keeps the previous text in dobField.
            appActivity.showToast(appActivity, appActivity.getString(R.string.yasbmttw));
        }
    }

    /**
     * Turns the picker's values into a date string, compares it with today and passes both to the
     * checks above.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is zero-based, hence plus one; no zero padding is added, so 5 March 1990
        // becomes "5/3/1990".
        String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;

        // Today is formatted and parsed again with the same pattern, which drops the time of day
        // so both dates are midnights.
        String toCompare = new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                .format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date d1 = sdf.parse(toCompare);
            Date d2 = sdf.parse(selectedDate);
            // printDifference gets the birth date first and today second.
            printDifference(d2, d1, selectedDate);
            // diffYears gets today first; its result is only logged.
            diffYears(d1, d2);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment is shown again, its titles are reported to the host again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible triggers the report.
        if (!hidden) {
            interactionListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }
    }

    /**
     * Dispatches spinner selections by spinner id: district and mandal choices fetch the next
     * level, the service type resets the community section, subtribes fetch communities, and
     * permanent-address changes clear same-address choices. Exceptions, such as a lookup made
     * while a dependent spinner is still on its prompt, are logged and stop the rest of the
     * branch.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            // A delivery type choice refreshes the shared code and requests charges again.
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryTypeCode = getDeliveryType();
                requestCharges(deliveryTypeCode, getSelectedServiceId());
            } else if (parent.getId() == R.id.serviceTypeSpinner) {
                // A new service type invalidates every community, subtribe and religion choice, so
                // all of them return to their resource placeholders before anything is fetched.
                Utils.setSpinnerValues(appActivity, applicantSubtribeSpinner, getResources().getStringArray(R.array.array_select_applicant_subtribe_or_subgroup));
                Utils.setSpinnerValues(appActivity, pastCommunityCertSpinner, getResources().getStringArray(R.array.array_select_issued_community_cert_in_past));
                Utils.setSpinnerValues(appActivity, applicantCommunitySpinner, getResources().getStringArray(R.array.array_select_applicant_community_claimed));
                Utils.setSpinnerValues(appActivity, fatherCommunitySpinner, getResources().getStringArray(R.array.array_select_community_of_the_father));
                Utils.setSpinnerValues(appActivity, fatherSubtribeSpinner, getResources().getStringArray(R.array.array_select_subtribe_or_subgroup_of_the_father));
                Utils.setSpinnerValues(appActivity, motherCommunitySpinner, getResources().getStringArray(R.array.array_select_community_of_the_mother));
                Utils.setSpinnerValues(appActivity, motherSubtribeSpinner, getResources().getStringArray(R.array.array_select_subtribe_or_subgroup_of_the_mother));

                Utils.setSpinnerValues(appActivity, applicantReligionSpinner, getResources().getStringArray(R.array.array_select_religion_professed_by_the_applicant));
                Utils.setSpinnerValues(appActivity, fatherReligionSpinner, getResources().getStringArray(R.array.array_select_religion_professed_by_the_father_of_applicant));
                Utils.setSpinnerValues(appActivity, motherReligionSpinner, getResources().getStringArray(R.array.array_select_religion_professed_by_the_mother_of_applicant));
                // Position 0 is the prompt; nothing is fetched until a real service type is
                // chosen.
                if (position > 0) {
                    // Religions are fetched again for each real service type choice.
                    fetchReligionList();
                    String selectedServiceTypeId = getSelectedServiceId();
                    // Existing charges are cleared and requested again for the new service type;
                    // clearing the total makes validateDeliveryType fail until the new charges
                    // arrive.
                    if (!TextUtils.isEmpty(totalChargeView.getText())) {
                        totalChargeView.setText("");
                        requestCharges(getDeliveryType(), selectedServiceTypeId);
                    }
                    String selectedServiceName = getSelectedServiceName();
                    // Services whose name contains "-ST" hide the religion spinners, matching the
                    // skipped religion checks and the empty religion values on submit.
                    if (selectedServiceName.contains("-ST")) {
                        applicantReligionSpinner.setVisibility(View.GONE);
                        fatherReligionSpinner.setVisibility(View.GONE);
                        motherReligionSpinner.setVisibility(View.GONE);
                    } else {
                        applicantReligionSpinner.setVisibility(View.VISIBLE);
                        fatherReligionSpinner.setVisibility(View.VISIBLE);
                        motherReligionSpinner.setVisibility(View.VISIBLE);
                    }
                    // Subtribe lists depend on the permanent district too, so they are fetched
                    // here only when a district is already chosen; otherwise the district branch
                    // fetches them later.
                    if (districtList != null && districtList.length() > 0 && permanentDistrictSpinner.getSelectedItemPosition() > 0) {
                        JSONObject selectedDistrictObject = (JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1);
                        String districtId = Utils.getString(selectedDistrictObject, "id");
                        requestSubCasts(79, selectedServiceTypeId, districtId, 9);
                        requestSubCasts(80, selectedServiceTypeId, districtId, 10);
                        requestSubCasts(81, selectedServiceTypeId, districtId, 11);
                    }
                }

            } else if (parent.getId() == R.id.districtSpinnerPerminant) {
                // A permanent district change wipes the mandal and village choices and undoes any
                // same-address copy based on the old address.
                Utils.setSpinnerValues(appActivity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(appActivity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                resetSameAddressChoice();
                if (position > 0) {
                    // Position p maps to districtList entry p minus 1; its id is used for the
                    // mandal lookup and again for the subtribe lookups.
                    JSONObject selectedDistrictObject = (JSONObject) districtList.get(position - 1);
                    String districtNameId = Utils.getString(selectedDistrictObject, "id");
                    appActivity.getMeesevaMandalDetails(districtNameId,
                            503, this);

                    // If no service type is chosen yet, this lookup at index -1 throws after the
                    // mandal request has been sent, so the subtribe lookups are skipped until a
                    // service type is chosen.
                    selectedDistrictObject = (JSONObject) serviceTypeList.get(serviceTypeSpinner.getSelectedItemPosition() - 1);
                    String selectedServiceTypeId = Utils.getString(selectedDistrictObject, "id");

                    selectedDistrictObject = (JSONObject) districtList.get(position - 1);
                    String districtId = Utils.getString(selectedDistrictObject, "id");
                    // The three subtribe lists are refetched for the new district.
                    requestSubCasts(79, selectedServiceTypeId, districtId, 9);
                    requestSubCasts(80, selectedServiceTypeId, districtId, 10);
                    requestSubCasts(81, selectedServiceTypeId, districtId, 11);

                }
            } else if (parent.getId() == R.id.districtSpinnerOrdinary) {
                // The tag check repeats the id match for the ordinary district spinner before
                // clearing its mandal and village lists.
                if (ordinaryTag.equalsIgnoreCase((String) parent.getTag())) {
                    Utils.setSpinnerValues(appActivity, ordinaryMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(appActivity, ordinaryVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                // A real ordinary district fetches its mandals under result code 12.
                if (position > 0 && ordinaryTag.equalsIgnoreCase((String) parent.getTag())) {
                    JSONObject selectedDistrictObject = (JSONObject) districtList.get(position - 1);
                    String districtNameId = Utils.getString(selectedDistrictObject, "id");
                    appActivity.getMeesevaMandalDetails(districtNameId,
                            12, this);
                }

            } else if (parent.getId() == R.id.districtSpinnerPlaceOB) {
                // While the same-as-birth box is ticked the birth district change comes from
                // copying, so the copied mandal and village lists are kept.
                if (placeOfBirthTag.equalsIgnoreCase((String) parent.getTag()) && !isSameAsPOBChecked()) {
                    Utils.setSpinnerValues(appActivity, birthMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(appActivity, birthVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                // Otherwise a real birth district fetches its mandals under result code 18.
                if (position > 0 && placeOfBirthTag.equalsIgnoreCase((String) parent.getTag()) && !isSameAsPOBChecked()) {
                    JSONObject selectedDistrictObject = (JSONObject) districtList.get(position - 1);
                    String districtNameId = Utils.getString(selectedDistrictObject, "id");
                    appActivity.getMeesevaMandalDetails(districtNameId,
                            18, this);
                }

            } else if (parent.getId() == R.id.districtSpinner) {
                // The postal district branch does the same, skipping the reset and lookup while
                // the same-as-permanent radio is checked.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(appActivity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(appActivity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                // A real postal district fetches its mandals under result code 504.
                if (position > 0 && !isSameAsPostalChecked()) {
                    JSONObject selectedDistrictObject = (JSONObject) districtList.get(position - 1);
                    String districtNameId = Utils.getString(selectedDistrictObject, "id");

                    appActivity.getMeesevaMandalDetails(districtNameId,
                            504, this);

                }

            } else if (parent.getId() == R.id.mandalSpinnerOrdinary) {
                // An ordinary mandal change clears the village list.
                if (ordinaryTag.equalsIgnoreCase((String) parent.getTag())) {
                    Utils.setSpinnerValues(appActivity, ordinaryVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                // Both the district and the mandal are read from their current selections, each at
                // position minus one, and villages are fetched under result code 13.
                if (position > 0 && ordinaryTag.equalsIgnoreCase((String) parent.getTag())) {
                    JSONObject district = (JSONObject) districtList.get(ordinaryDistrictSpinner.getSelectedItemPosition() - 1);
                    String districtNameId = Utils.getString(district, "id");

                    JSONObject mandal = (JSONObject) ordinaryMandalList.get(ordinaryMandalSpinner.getSelectedItemPosition() - 1);
                    String mandalNameId = Utils.getString(mandal, "id");
                    appActivity.getMeesevaVillageDetails(districtNameId, mandalNameId,
                            13, this);
                }

            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                // A permanent mandal change clears the villages and the same-address copies.
                Utils.setSpinnerValues(appActivity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                resetSameAddressChoice();
                // Villages are fetched under result code 505 once a real mandal is chosen.
                if (position > 0) {
                    JSONObject district = (JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1);
                    String districtNameId = Utils.getString(district, "id");

                    JSONObject mandal = (JSONObject) permanentMandalList.get(permanentMandalSpinner.getSelectedItemPosition() - 1);
                    String mandalNameId = Utils.getString(mandal, "id");
                    appActivity.getMeesevaVillageDetails(districtNameId, mandalNameId,
                            505, this);
                }

            } else if (parent.getId() == R.id.mandalSpinnerPlaceOB) {

                // The birth village list is cleared only when the birth section is not mirroring
                // the permanent one.
                if (placeOfBirthTag.equalsIgnoreCase((String) parent.getTag()) && !isSameAsPOBChecked()) {
                    Utils.setSpinnerValues(appActivity, birthVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                // The district and mandal lookups run even while the box is ticked, but the
                // village request is skipped then.
                if (position > 0 && placeOfBirthTag.equalsIgnoreCase((String) parent.getTag())) {
                    JSONObject district = (JSONObject) districtList.get(birthDistrictSpinner.getSelectedItemPosition() - 1);
                    String districtNameId = Utils.getString(district, "id");

                    JSONObject mandal = (JSONObject) birthMandalList.get(birthMandalSpinner.getSelectedItemPosition() - 1);
                    String mandalNameId = Utils.getString(mandal, "id");
                    // Result code 19 routes the answer to the birth village list.
                    if (!isSameAsPOBChecked()) {
                        appActivity.getMeesevaVillageDetails(districtNameId, mandalNameId,
                                19, this);
                    }
                }

            } else if (parent.getId() == R.id.mandalSpinner) {
                // The postal mandal spinner's tag decides which section's village list to clear;
                // the "postal" tag falls to the last branch.
                if (ordinaryTag.equalsIgnoreCase((String) parent.getTag())) {
                    Utils.setSpinnerValues(appActivity, ordinaryVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                } else if (placeOfBirthTag.equalsIgnoreCase((String) parent.getTag())) {
                    if (!isSameAsPOBChecked()) {
                        Utils.setSpinnerValues(appActivity, birthVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }
                } else {
                    if (!isSameAsPostalChecked()) {

                        Utils.setSpinnerValues(appActivity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }
                }
                // After a real mandal choice, the same tag test decides which village lookup to
                // send.
                if (position > 0) {
                    if (ordinaryTag.equalsIgnoreCase((String) parent.getTag())) {
                        JSONObject district = (JSONObject) districtList.get(ordinaryDistrictSpinner.getSelectedItemPosition() - 1);
                        String districtNameId = Utils.getString(district, "id");

                        JSONObject mandal = (JSONObject) ordinaryMandalList.get(ordinaryMandalSpinner.getSelectedItemPosition() - 1);
                        String mandalNameId = Utils.getString(mandal, "id");
                        appActivity.getMeesevaVillageDetails(districtNameId, mandalNameId,
                                13, this);
                    } else if (placeOfBirthTag.equalsIgnoreCase((String) parent.getTag())) {
                        JSONObject district = (JSONObject) districtList.get(birthDistrictSpinner.getSelectedItemPosition() - 1);
                        String districtNameId = Utils.getString(district, "id");

                        JSONObject mandal = (JSONObject) birthMandalList.get(birthMandalSpinner.getSelectedItemPosition() - 1);
                        String mandalNameId = Utils.getString(mandal, "id");
                        if (!isSameAsPOBChecked()) {
                            appActivity.getMeesevaVillageDetails(districtNameId, mandalNameId,
                                    19, this);
                        }
                    } else {
                        // Postal villages come from the postal district and mandal lists, at
                        // position minus one.
                        JSONObject district = (JSONObject) districtList.get(postalDistrictSpinner.getSelectedItemPosition() - 1);
                        String districtNameId = Utils.getString(district, "id");

                        JSONObject mandal = (JSONObject) postalMandalList.get(postalMandalSpinner.getSelectedItemPosition() - 1);
                        String mandalNameId = Utils.getString(mandal, "id");

                        // Skipped while the same-as-permanent radio is checked, so the copied
                        // village list is kept.
                        if (!isSameAsPostalChecked()) {
                            appActivity.getMeesevaVillageDetails(districtNameId, mandalNameId,
                                    506, this);
                        }
                    }
                }
            } else if (parent.getId() == R.id.villageSpinner || parent.getId() == R.id.villageSpinnerPerminant) {
                // Changing a permanent or postal village undoes the same-address choices.
                resetSameAddressChoice();
            } else if (parent.getId() == R.id.applicantSubTribeOrSubGroupSpinner) {
                // A real applicant subtribe choice asks for the applicant's community under result
                // code 14, using the permanent district, the subtribe name and the service id.
                if (position > 0) {
                    // Any of the three lookups at index -1, for example with no permanent district
                    // chosen, throws and no request is sent.
                    requestCastInfo(82,
                            Utils.getString((JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id"),
                            Utils.getString((JSONObject) applicantSubtribeList.get(applicantSubtribeSpinner.getSelectedItemPosition() - 1), "name"),
                            Utils.getString((JSONObject) serviceTypeList.get(serviceTypeSpinner.getSelectedItemPosition() - 1), "id"),
                            14);
                }

            } else if (parent.getId() == R.id.subTribeOrSubGroupOfTheFatherSpinner) {
                // Father's subtribe asks for the father's community under result code 15.
                if (position > 0) {
                    requestCastInfo(83,
                            Utils.getString((JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id"),
                            Utils.getString((JSONObject) fatherSubtribeList.get(fatherSubtribeSpinner.getSelectedItemPosition() - 1), "name"),
                            Utils.getString((JSONObject) serviceTypeList.get(serviceTypeSpinner.getSelectedItemPosition() - 1), "id"),
                            15);
                }

            } else if (parent.getId() == R.id.subTribeOrSubGroupOfTheMotherSpinner) {
                // Mother's subtribe asks for the mother's community under result code 16.
                if (position > 0) {
                    requestCastInfo(84,
                            Utils.getString((JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id"),
                            Utils.getString((JSONObject) motherSubtribeList.get(motherSubtribeSpinner.getSelectedItemPosition() - 1), "name"),
                            Utils.getString((JSONObject) serviceTypeList.get(serviceTypeSpinner.getSelectedItemPosition() - 1), "id"),
                            16);
                }

            }
        } catch (Exception ex) {
            // A failed lookup leaves the dependent spinners as they were.
            TraceUtils.logException(ex);
        }
    }

    /**
     * True while the birth section mirrors the permanent address.
     */
    public boolean isSameAsPOBChecked() {
        return sameAsBirthCheckBox.isChecked();
    }

    /**
     * True while the postal section mirrors the permanent address.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Receives the position chosen in the search dialog; setting it on the spinner fires
     * onItemSelected, so the same lookups run as for a direct choice.
     */
    @Override
    public void selectedPosition(Integer selectedItemPosition, Spinner spinnerObj) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedItemPosition);
        // A null spinner is ignored.
        if (spinnerObj != null)
            spinnerObj.setSelection(selectedItemPosition);
    }

    /**
     * Checks the community section in display order and stops at the first unset spinner, where
     * position 0 (the prompt) counts as unset. Religion is required only when the service type
     * name does not contain "-ST".
     */
    public boolean isValidCommunityAndDOBDetails() {

        if (serviceTypeSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_service_type));
            return false;
        }

        // The community spinners hold only the prompt and one returned value, so they pass only
        // after their subtribe lookup has answered and that value has been picked.
        if (pastCommunityCertSpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_issued_community_cert_in_past));
            return false;
        } else if (applicantCommunitySpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_applicant_community_claimed));
            return false;
        } else if (applicantSubtribeSpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_applicant_subtribe_or_subgroup));
            return false;
        } else if (fatherCommunitySpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_community_of_the_father));
            return false;
        } else if (fatherSubtribeSpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_subtribe_or_subgroup_of_the_father));
            return false;
        } else if (motherCommunitySpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_community_of_the_mother));
            return false;
        } else if (motherSubtribeSpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_subtribe_or_subgroup_of_the_mother));
            return false;
        }
        String selectedServiceId = getSelectedServiceName();
        // An empty name, for example when the service type lookup fails, fails the check without a
        // toast.
        if (TextUtils.isEmpty(selectedServiceId)) {
            return false;
        } else if (selectedServiceId.contains("-ST")) {
            return true;
        } else if (applicantReligionSpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_religion_professed_by_the_applicant));
            return false;
        } else if (fatherReligionSpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_religion_professed_by_the_father_of_applicant));
            return false;
        } else if (motherReligionSpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_religion_professed_by_the_mother_of_applicant));
            return false;
        }

        return true;

    }

    /**
     * Collects the applicant-section views whose state defines "changed" for back navigation and
     * passes them to getCurrentText; the returned string is what the snapshot comparison uses.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> primaryViews = new ArrayList<>();

        primaryViews.add(serviceTypeSpinner);
        primaryViews.add(aadhaarField);
        primaryViews.add(applicantNameField);
        primaryViews.add(fatherNameField);
        primaryViews.add(motherNameField);
        primaryViews.add(mobileNumberField);
        primaryViews.add(emailField);
        primaryViews.add(dobField);
        primaryViews.add(genderGroup);

        // The address, community and upload sections are not in this list; changes there are seen
        // only through the isDirty flag set by the continue buttons.
        return getCurrentText(primaryViews);
    }

    /**
     * Reports unsaved changes when the current primary snapshot differs from the initial one
     * (ignoring case) or when the isDirty flag has been set.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();

            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Case is ignored in the comparison, so changing only the letter case of a name does
            // not count as a change.
            return !initialSnapshot.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        // If the snapshot cannot be built, the form is treated as unchanged.
        return false;
    }

    /**
     * A new dialog is created on each call and stored in confirmDialog, so onClick's continue
     * branch closes the most recent one; setParent passes this fragment to the dialog.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appActivity.getSupportFragmentManager(), "confirmDialog");
    }
}
