/*
 * Runs a multi-step application form for a caste certificate and turns it into a payment request.
 * Each section (applicant, caste details, present address, place of birth, postal/courier,
 * uploads, payment) appears only after the previous section's continue button passes its
 * validator. Proceed-to-pay runs every validator again, then either asks for an application number
 * or shows a confirmation dialog whose continue action builds the JSON body and passes it to
 * launchPaymentModeOptions. Network replies all arrive in onFinish, sorted by request code, and
 * fill JSONArray fields. The index of each array lines up with its spinner position minus one,
 * because a prompt item sits at position 0. State shared between methods includes those arrays,
 * pincodeValid, the charge TextViews and the static GOTServicesApplication.uploadKeyLabels map.
 */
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
import com.galbevel.gotservices.utils.Verhoeff;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself in several roles: click listener for buttons and search triggers,
 * item-selected listener for the spinners, date listener for the birth-date picker,
 * SpinnerCallback for the search screen, and HTTP callback through onFinish and onError.
 */
public class MeesevaBrahminCastCertificate extends Parent implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Sent as "Service" in the charges request and the final submission, used as the payment
     * description, and passed with 144 when an application number is requested.
     */
    public static final String SERVICE_NAME = "BRAHMIN_CASTE";
    private final String logTag = MeesevaBrahminCastCertificate.class.getName();
    /**
     * Some views in the permanent and postal sections share one layout id (pinET-style fields,
     * addressContinueButton), so these tags tell onClick and onEditorAction which section fired.
     * The comparison ignores case, and the tags must match exactly what onCreateView sets.
     */
    private final String permanentTag = "perminant";
    private final String postalTag = "postal";
    /**
     * Read from the "serviceID" argument, with 0 when absent. It forms the first part of the
     * pincode validation cache key.
     */
    private int serviceId;
    private String serviceTitle;
    private String departmentTitle;


    /**
     * Attached to the permanent and present door, pin and locality fields. After any edit,
     * including a setText, the "same as" choices are undone so no postal or place-of-birth copy is
     * left behind that no longer matches the source.
     */
    private void addChangeWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // resetPostalSelection checks the "no" radio and unchecks the place-of-birth
                // checkbox. When either state actually changes, the group and checkbox listeners
                // run and re-enable the postal and place-of-birth fields, keeping the values
                // already copied into them.
                resetPostalSelection();
            }
        });
    }

    private EditText aadhaarNumber;

    private EditText applicantName;

    private EditText fatherName;

    private EditText applicationNumberField;

    private EditText dateOfBirth;

    private EditText email;

    private View serviceSpecificView;

    private EditText mobileNumber;

    private EditText motherName;

    private RadioGroup genderGroup;

    private OnFragmentInteractionListener fragmentListener;

    private Spinner gothramSpinner;

    private TextView serviceSpecificTitle;

    private Spinner castSpinner;

    private Spinner adoptedSpinner;

    private View userView;

    private View presentAddressView;

    private View placeOfBirthView;

    private View permanentAddressView;

    private View postalAddressLayout;

    private View postalAddressView;

    private View paymentDetailsView;

    private View uploadProofsView;

    private Button userContinueButton;

    private Button serviceSpecificContinueButton;

    private Button presentContinueButton;

    private Button placeOfBirthContinueButton;

    private Button permanentContinueButton;

    private Button postalContinueButton;

    private Button uploadDocButton;

    private EditText permanentDoorNo;

    private EditText presentDoorNo;

    private EditText postalDoorNo;

    private EditText placeOfBirthDoorNo;

    private EditText permanentLocality;

    private EditText presentLocality;

    private EditText postalLocality;

    private EditText placeOfBirthLocality;

    private Spinner permanentDistrict;

    private Spinner postalDistrict;

    private Spinner presentDistrict;

    private Spinner placeOfBirthDistrict;

    private Spinner permanentMandal;

    private Spinner placeOfBirthMandal;

    private Spinner presentMandal;

    private Spinner postalMandal;

    private Spinner permanentVillage;

    private Spinner presentVillage;

    private Spinner postalVillage;

    private Spinner placeOfBirthVillage;

    private EditText permanentPin;

    private EditText presentPin;

    private EditText postalPin;

    private EditText placeOfBirthPin;

    private RadioButton sameAsPermanentRadio;
    private RadioButton noSameAddressRadio;

    private TextView permanentTitle;

    private CheckBox sameAsPresentCheckBox;
    private TextView presentTitle;
    private TextView placeOfBirthTitle;

    private TextView postalTitle;
    private RadioGroup courierRadioGroup;
    private RadioGroup addressRadioGroup;
    private RadioButton courierYesButton;
    private TextView courierNoteView;

    private TextView serviceChargeView;

    private TextView deliveryChargeView;

    private TextView totalChargeView;

    private TextView userChargeView;

    private TextView challanChargeView;

    /**
     * Set to this in onCreateView and passed to every launchSearch call, so the item picked on the
     * search screen comes back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    /**
     * Filled from "districtdetails" by the request-code-502 reply and shared by all four district
     * spinners. A spinner position p maps to element p - 1, because position 0 holds the prompt.
     * It stays null until that reply arrives.
     */
    private JSONArray districtArray;

    /**
     * Mandal lists, one per address section, loaded by request codes 503 (permanent), 22
     * (present), 18 (place of birth) and 504 (postal). A section's list is set to null when its
     * district changes, so an old list is never indexed with a new selection.
     */
    private JSONArray permanentMandalArray;

    private JSONArray presentMandalArray;

    /**
     * Besides its own request, copyPresentToPostal can set this to the same JSONArray object as
     * presentMandalArray when the postal address is copied from the present one.
     */
    private JSONArray postalMandalArray;
    private JSONArray placeOfBirthMandalArray;

    /**
     * Village lists loaded by request codes 505, 23, 19 and 506. Like the mandal lists, element i
     * matches spinner position i + 1 and is cleared when the parent spinner changes.
     */
    private JSONArray permanentVillageArray;

    private JSONArray presentVillageArray;

    private JSONArray postalVillageArray;
    private JSONArray placeOfBirthVillageArray;

    private TAppFolio activity;

    private APIDao apiDao;

    private ConfirmDetailsDialog confirmDetailsDialog;

    /**
     * The gothram and sub-caste lists come from request codes 20 ("gothramdetails") and 21
     * ("subCastedetails"). While a list is null or empty, tapping its search trigger requests it
     * again instead of opening the search.
     */
    private JSONArray gothramArray;
    private JSONArray subCasteArray;

    private LinearLayout addressDetailsLayout;

    /**
     * Inflated only once. Later onCreateView calls return the same view, so whatever has been
     * entered in the form is still there when the view is re-attached.
     */
    private View rootView;

    /**
     * The last reply to request 501. Besides holding the application number, it is passed to
     * showDocumentListDialog when the document info icon is tapped.
     */
    private JSONObject responseJson;

    /**
     * Holds the latest getDeliveryType result, "02" when the courier radio is checked and "01"
     * otherwise, and is sent with each charges request.
     */
    private String deliveryTypeCode = "01";

    /**
     * Snapshot of the primary applicant fields taken at the end of onCreateView, after prefilling.
     * isDirty compares the current fields against it.
     */
    private String initialFormData = "";


    /**
     * Created from the first failed pincode reply and reused after that. A later failure shows
     * this same dialog instance again, only when it is not already visible.
     */
    private MessageDialog messageDialog;

    /**
     * Set to true or false only by the pincode-validation reply, and false until one arrives.
     * validatePostalAddress needs it to be true only when courier delivery is chosen with a
     * separately entered postal address. Shortening the pin only clears the icon and leaves this
     * flag unchanged.
     */
    private boolean pincodeValid = false;


    /**
     * Copies the present address into the place-of-birth section. The mandal and village adapters
     * are rebuilt from the present arrays before their positions are selected, because
     * setSelection needs those positions to exist. The district handler for this section leaves
     * the copied lists alone while the checkbox is checked, since isSameAsPOBChecked is false
     * then.
     */
    private void copyPresentToPlaceOfBirth() {
        placeOfBirthDistrict.setSelection(presentDistrict.getSelectedItemPosition());
        // Plain assignment, so both sections refer to one JSONArray object. submitApplication
        // indexes it with the place-of-birth spinner position, which was set to the same value.
        placeOfBirthMandalArray = presentMandalArray;
        List<String> mandalList = Utils.getStringListFromJson
                (placeOfBirthMandalArray, "name");
        // The prompt is put back at index 0 to keep the offset of one between spinner position and
        // array index.
        mandalList.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, placeOfBirthMandal, mandalList);
        placeOfBirthMandal.setSelection(presentMandal.getSelectedItemPosition());

        placeOfBirthVillageArray = presentVillageArray;
        List<String> villageList = Utils.getStringListFromJson(placeOfBirthVillageArray, "name");
        villageList.add(0, activity.getString(R.string.prompt_village));
        Utils.setSpinnerValues(activity, placeOfBirthVillage, villageList);
        placeOfBirthVillage.setSelection(presentVillage.getSelectedItemPosition());

        // Only a snapshot of the text is copied. A later edit to a present field does not update
        // the copy; the change watcher undoes the "same as" choice instead.
        placeOfBirthDoorNo.setText(presentDoorNo.getText().toString());
        placeOfBirthPin.setText(presentPin.getText().toString());
        placeOfBirthLocality.setText(presentLocality.getText().toString());
        // Disables the place-of-birth fields and their spinners' click listeners.
        setPlaceOfBirthEnabled(false);
    }

    private void copyPresentToPostal() {
        postalDistrict.setSelection(presentDistrict.getSelectedItemPosition());

        postalMandalArray = presentMandalArray;
        List<String> mandalList = Utils.getStringListFromJson(postalMandalArray, "name");
        mandalList.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, postalMandal, mandalList);
        postalMandal.setSelection(presentMandal.getSelectedItemPosition());

        postalVillageArray = presentVillageArray;
        List<String> villageList = Utils.getStringListFromJson(postalVillageArray, "name");
        villageList.add(0, activity.getString(R.string.prompt_village));
        Utils.setSpinnerValues(activity, postalVillage, villageList);
        postalVillage.setSelection(presentVillage.getSelectedItemPosition());

        postalDoorNo.setText(presentDoorNo.getText().toString());
        postalPin.setText(presentPin.getText().toString());
        postalLocality.setText(presentLocality.getText().toString());
        // Disables the postal fields and their spinners' click listeners.
        setPostalAddressEnabled(false);
    }

    /**
     * Disabling the spinners alone would not block searching, because the separate ...PlaceOBTrans
     * views open the search list through onClick. Their listeners are removed while disabled and
     * set back to this when enabled.
     */
    private void setPlaceOfBirthEnabled(boolean enabled) {
        placeOfBirthDistrict.setEnabled(enabled);
        placeOfBirthMandal.setEnabled(enabled);
        placeOfBirthVillage.setEnabled(enabled);
        placeOfBirthDoorNo.setEnabled(enabled);
        placeOfBirthPin.setEnabled(enabled);
        placeOfBirthLocality.setEnabled(enabled);
        if (enabled) {
            rootView.findViewById(R.id.districtSpinnerPlaceOBTrans).setOnClickListener(this);
            rootView.findViewById(R.id.mandalSpinnerPlaceOBTrans).setOnClickListener(this);
            rootView.findViewById(R.id.villageSpinnerPlaceOBTrans).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.districtSpinnerPlaceOBTrans).setOnClickListener(null);
            rootView.findViewById(R.id.mandalSpinnerPlaceOBTrans).setOnClickListener(null);
            rootView.findViewById(R.id.villageSpinnerPlaceOBTrans).setOnClickListener(null);
        }
    }

    /**
     * Postal version of the same toggle. The ...Trans search triggers lose their click listener
     * while disabled, so a copied postal address cannot be changed through search.
     */
    private void setPostalAddressEnabled(boolean enabled) {
        postalDistrict.setEnabled(enabled);
        postalMandal.setEnabled(enabled);
        postalVillage.setEnabled(enabled);
        if (enabled) {
            rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(this);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(null);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(null);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(null);
        }
        postalDoorNo.setEnabled(enabled);
        postalPin.setEnabled(enabled);
        postalLocality.setEnabled(enabled);
    }

    /**
     * Asks for the gothram list with cache type 1, a fixed cache key and no progress display. The
     * reply goes to the given parent's onFinish as request code 20. The body has a millisecond
     * tid, the stored mobile number ("" if none) and the channel. A failed put is only logged, and
     * the body is still sent.
     */
    private void requestGothramList(Parent parent) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, parent);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("brahmin_gothram_155");
        httpPostTask.disableProgress();
        Item header = APIConstants.getReqHeaders(activity);
        header.setAttribute("Service", "meseva");
        header.setAttribute("Action", "155");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(header);
        httpPostTask.setContentType("application/json");
        JSONObject tempJson = new JSONObject();
        try {
            tempJson.put("tid", System.currentTimeMillis() + "");
            tempJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            tempJson.put("channel", "ANDROID");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String requestJson = tempJson.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 20,
                domain, requestJson);
    }

    /**
     * Reads the courier radio group, not the delivery spinner: "02" when the courier option is
     * checked and "01" for anything else, including when nothing is checked.
     */
    private String getDeliveryType() {
        int checkedRadioId = courierRadioGroup.getCheckedRadioButtonId();
        if (checkedRadioId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        } else return "01";
    }

    /**
     * Asks for the charges for SERVICE_NAME and the given delivery type. This request is not
     * cached and shows the progress message. The reply arrives as request code 7 and is shown by
     * showServiceCharges. Only a JSONException from building the body is caught here.
     */
    private void requestServiceCharges(String deliveryType) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item header = APIConstants.getReqHeaders(activity);
        header.setAttribute("Service", "meseva");
        header.setAttribute("Action", "148");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(header);
        TraceUtils.logE(logTag, "Request Headers: " + header);
        httpPostTask.setContentType("application/json");
        JSONObject tempJson = new JSONObject();
        try {
            tempJson.put("tid", System.currentTimeMillis() + "");
            tempJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            tempJson.put("channel", "ANDROID");
            tempJson.put("Service", SERVICE_NAME);
            tempJson.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestJson = tempJson.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 7,
                domain, requestJson);


    }

    /**
     * Same pattern as the gothram request, with its own fixed cache key. The reply comes back as
     * request code 21 and fills castSpinner and subCasteArray.
     */
    private void requestSubCasteList(Parent parent) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, parent);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("brahmin_subcast_156");
        httpPostTask.disableProgress();
        Item header = APIConstants.getReqHeaders(activity);
        header.setAttribute("Service", "meseva");
        header.setAttribute("Action", "156");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(header);
        httpPostTask.setContentType("application/json");
        JSONObject tempJson = new JSONObject();
        try {
            tempJson.put("tid", System.currentTimeMillis() + "");
            tempJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            tempJson.put("channel", "ANDROID");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String requestJson = tempJson.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 21,
                domain, requestJson);
    }

    /**
     * Checks in a fixed order and stops at the first failure, so only one error shows at a time.
     * Spinners need a position above 0, since 0 is the prompt. Spinners cannot show setError, so
     * their failures show a toast and move focus to the section title. Text fields get setError
     * and focus.
     */
    private boolean validatePermanentAddress() {
        if (permanentDistrict.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusPermanentTitle();
            return false;
        }
        if (permanentMandal.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusPermanentTitle();
            return false;
        }
        if (permanentVillage.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village));
            focusPermanentTitle();
            return false;
        }
        // Trimmed text is checked twice: first for being empty, then against the Utils rule for
        // door numbers. A value of only spaces fails the first check.
        if (TextUtils.isEmpty(permanentDoorNo.getText().toString().trim())) {
            permanentDoorNo.setError(activity.getString(R.string.p_e_door_number));
            permanentDoorNo.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(permanentDoorNo.getText().toString().trim())) {
            permanentDoorNo.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentLocality.getText().toString().trim())) {
            permanentLocality.setError(activity.getString(R.string.p_e_landmark_locality));
            permanentLocality.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(permanentLocality.getText().toString().trim())) {
            permanentLocality.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocality.requestFocus();
            return false;
        }
        // The format check is left to Utils.isPINValid. Unlike the postal pin, this one is not
        // checked with the server.
        if (TextUtils.isEmpty(permanentPin.getText().toString().trim())) {
            permanentPin.setError(activity.getString(R.string.p_e_pin_code));
            permanentPin.requestFocus();
            return false;
        } else if (!Utils.isPINValid(permanentPin.getText().toString().trim())) {
            permanentPin.setError(activity.getString(R.string.p_e_valid_pin_code));
            permanentPin.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Same order of checks as the present and permanent validators. The village failure uses the
     * village/ward message instead of the plain village one. The fields may be disabled and filled
     * by copyPresentToPlaceOfBirth, in which case the checks run against the copied values.
     */
    private boolean validatePlaceOfBirthAddress() {
        if (placeOfBirthDistrict.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusPlaceOfBirthTitle();

            return false;
        }
        if (placeOfBirthMandal.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusPlaceOfBirthTitle();

            return false;
        }
        if (placeOfBirthVillage.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_e_village_ward));
            focusPlaceOfBirthTitle();

            return false;
        }
        if (TextUtils.isEmpty(placeOfBirthDoorNo.getText().toString().trim())) {
            placeOfBirthDoorNo.setError(activity.getString(R.string.p_e_door_number));
            placeOfBirthDoorNo.requestFocus();
            return false;
        }
        else if (!Utils.isHavingAtleaseOneDigit(placeOfBirthDoorNo.getText().toString().trim())) {
            placeOfBirthDoorNo.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            placeOfBirthDoorNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(placeOfBirthLocality.getText().toString().trim())) {
            placeOfBirthLocality.setError(activity.getString(R.string.p_e_landmark_locality));
            placeOfBirthLocality.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(placeOfBirthLocality.getText().toString().trim())) {
            placeOfBirthLocality.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            placeOfBirthLocality.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(placeOfBirthPin.getText().toString().trim())) {
            placeOfBirthPin.setError(activity.getString(R.string.p_e_pin_code));
            placeOfBirthPin.requestFocus();
            return false;
        } else if (!Utils.isPINValid(placeOfBirthPin.getText().toString().trim())) {
            placeOfBirthPin.setError(activity.getString(R.string.p_e_valid_pin_code));
            placeOfBirthPin.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Returns true at once when courier delivery is not chosen, or when the postal address is the
     * same as the present one. In both cases submitApplication takes the postal fields from the
     * present address, so the postal spinners and fields are never read.
     */
    private boolean validatePostalAddress() {
        if (!courierYesButton.isChecked())
        {
            return true;
        }
        if (sameAsPermanentRadio.isChecked())
        {
            return true;
        }
        if (postalDistrict.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusPostalTitle();
            return false;
        }
        if (postalMandal.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusPostalTitle();

            return false;
        }
        if (postalVillage.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village));
            focusPostalTitle();

            return false;
        }
        if (TextUtils.isEmpty(postalDoorNo.getText().toString().trim())) {
            postalDoorNo.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNo.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNo.getText().toString().trim())) {
            postalDoorNo.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalLocality.getText().toString().trim())) {
            postalLocality.setError(activity.getString(R.string.p_e_landmark_locality));
            postalLocality.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(postalLocality.getText().toString().trim())) {
            postalLocality.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocality.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalPin.getText().toString().trim())) {
            postalPin.setError(activity.getString(R.string.p_e_pin_code));
            postalPin.requestFocus();
            return false;
        } else if (!Utils.isPINValid(postalPin.getText().toString().trim())) {
            postalPin.setError(activity.getString(R.string.p_e_valid_pin_code));
            postalPin.requestFocus();
            return false;
        } else if (!pincodeValid) {
            postalPin.setError(activity.getString(R.string.courier_not_available));
            postalPin.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validatePresentAddress() {
        if (presentDistrict.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusPresentTitle();
            return false;
        }
        if (presentMandal.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusPresentTitle();
            return false;
        }
        if (presentVillage.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village));
            focusPresentTitle();
            return false;
        }
        if (TextUtils.isEmpty(presentDoorNo.getText().toString().trim())) {
            presentDoorNo.setError(activity.getString(R.string.p_e_door_number));
            presentDoorNo.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(presentDoorNo.getText().toString().trim())) {
            presentDoorNo.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            presentDoorNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(presentLocality.getText().toString().trim())) {
            presentLocality.setError(activity.getString(R.string.p_e_landmark_locality));
            presentLocality.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(presentLocality.getText().toString().trim())) {
            presentLocality.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            presentLocality.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(presentPin.getText().toString().trim())) {
            presentPin.setError(activity.getString(R.string.p_e_pin_code));
            presentPin.requestFocus();
            return false;
        } else if (!Utils.isPINValid(presentPin.getText().toString().trim())) {
            presentPin.setError(activity.getString(R.string.p_e_valid_pin_code));
            presentPin.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Each of the three spinners needs a choice past its prompt. The toast builds its message with
     * the R.string.p_s pattern and the spinner's label.
     */
    private boolean validateCasteDetails() {
        if (gothramSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.select_gothram)));
            focusServiceSpecificTitle();
            return false;
        }
        if (castSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.sub_caste)));
            focusServiceSpecificTitle();
            return false;
        }
        // The adopted spinner is filled from a fixed resource array. submitApplication maps
        // position 1 to "Y" and any later position to "N".
        if (adoptedSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.select_adopted)));
            focusServiceSpecificTitle();
            return false;
        }
        return true;
    }

    /**
     * The total charge view is empty until showServiceCharges has handled a successful charges
     * reply. An empty total therefore blocks payment, because no amount has been loaded for the
     * current delivery type.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalChargeView.getText())) {
            activity.showToast(activity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * The Aadhaar field must be non-empty, at least 12 characters, parse to a positive long and
     * pass Verhoeff.validateVerhoeff. A non-numeric value makes Long.parseLong throw, and the
     * exception is caught and only logged by onClick, so no error is shown. Mobile number and
     * email are checked by Utils. The date of birth only needs to be non-empty, because onDateSet
     * sets it only after its own check.
     */
    private boolean validateApplicantDetails() {
        if (TextUtils.isEmpty(aadhaarNumber.getText().toString().trim())) {
            aadhaarNumber.setError(activity.getString(R.string.p_e_aadhaar_num));
            aadhaarNumber.requestFocus();
            return false;
        } else if (aadhaarNumber.getText().toString().trim().length() < 12 || Long.parseLong(aadhaarNumber.getText().toString().trim()) <= 0) {
            aadhaarNumber.setError(activity.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNumber.requestFocus();
            return false;
        } else if (!Verhoeff.validateVerhoeff(aadhaarNumber.getText().toString().trim())) {
            aadhaarNumber.setError(activity.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNumber.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            applicantName.setError(activity.getString(R.string.p_e_applicant_name));
            applicantName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(fatherName.getText().toString().trim())) {
            fatherName.setError(activity.getString(R.string.p_e_father_husband_name));
            fatherName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(motherName.getText().toString().trim())) {
            motherName.setError(activity.getString(R.string.p_e_mother_name));
            motherName.requestFocus();
            return false;
        }

        if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumber.requestFocus();
            return false;
        }

        if (!Utils.isEmailAddressValid(email.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            email.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(dateOfBirth.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.p_s_dob));
            return false;
        }
        return true;
    }

    /**
     * Shows or hides the courier layout and sets the hint. The charge in the hint starts as "0"
     * until showServiceCharges puts in the delivery charge from the server. The charges are
     * requested again because they depend on the delivery type.
     */
    private void onCourierOptionChanged(LinearLayout layout, RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteView.setText(activity.getString(R.string.courier_yes_hint, "0"));
            layout.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(activity.getString(R.string.courier_no_hint));
            layout.setVisibility(View.GONE);
        }
        deliveryTypeCode = getDeliveryType();
        requestServiceCharges(deliveryTypeCode);
    }

    /**
     * Both branches show the address details. The same-as option copies the present address and
     * locks the fields; the other option unlocks them and keeps whatever was copied before.
     */
    private void onAddressOptionChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.sameAsPerminantAddrCheckBox) {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            copyPresentToPostal();
        } else {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalAddressEnabled(true);
        }
    }

    /**
     * Checking the box copies the present address and locks the place-of-birth fields. Unchecking
     * only unlocks them, so the copied values stay until the user changes them.
     */
    private void onPlaceOfBirthSameChanged(CompoundButton compoundButton, boolean isChecked) {
        TraceUtils.logE(logTag, "sameAsPerminantAddrPOBCheckBox: " + isChecked);
        if (isChecked) {
            copyPresentToPlaceOfBirth();
        } else {
            setPlaceOfBirthEnabled(true);
        }
    }

    /**
     * Acts only on the Done action from a field with id pinET. postalPin has that id and the
     * postal tag, so Done there works like tapping the postal continue button. The method always
     * returns true, so the editor treats every action as handled.
     */
    private boolean onEditorAction(EditText editText, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.pinET) {
                if (permanentTag.equalsIgnoreCase((String) editText.getTag())) {
                    permanentContinueButton.callOnClick();
                } else if (postalTag.equalsIgnoreCase((String) editText.getTag())) {
                    postalContinueButton.callOnClick();
                }
            }
        }
        return true;
    }

    private void setApplicationNumber(String appNumber) {
        applicationNumberField.setText(appNumber);
    }


    /**
     * Note the negation: this returns true when the place-of-birth checkbox is unchecked, that is,
     * when the section is entered separately. The place-of-birth spinner handlers depend on this
     * meaning to decide whether to clear and load lists.
     */
    private boolean isSameAsPOBChecked() {
        return !sameAsPresentCheckBox.isChecked();
    }

    /**
     * Missing keys count as 0 through optInt. Each view shows the rupee symbol string, a space and
     * the amount, formatted with Locale.US so the digits stay ASCII and submitApplication can
     * strip the prefix back to a number. For example, serviceAmount 25, userCharges 10,
     * challanAmount 0 and deliveryCharges 40 give a total of 75.
     */
    private void showServiceCharges(JSONObject jsonObject) {
        if (jsonObject != null) {
            int serviceCharge = jsonObject.optInt("serviceAmount");
            int userCharge = jsonObject.optInt("userCharges");
            int deliveryCharge = jsonObject.optInt("deliveryCharges");
            int challanCharge = jsonObject.optInt("challanAmount");

            final String rupee = activity.getString(R.string.rupee_symbol);
            int selectedRadio = courierRadioGroup.getCheckedRadioButtonId();
            if (selectedRadio == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(activity.getString(R.string.courier_yes_hint, deliveryCharge + ""));
            }else {
                courierNoteView.setText(activity.getString(R.string.courier_no_hint));
            }
            serviceChargeView.setText(String.format(Locale.US,"%s %d", rupee, serviceCharge));
            challanChargeView.setText(String.format(Locale.US, "%s %d", rupee, challanCharge));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d", rupee, deliveryCharge));
            userChargeView.setText(String.format(Locale.US, "%s %d", rupee, userCharge));
            totalChargeView.setText(String.format(Locale.US, "%s %d", rupee, (serviceCharge + userCharge + challanCharge + deliveryCharge)));
        }
    }


    /**
     * A TextView is not normally focusable in touch mode. Both flags are set so requestFocus can
     * move focus to the heading of the section that failed, since a spinner cannot hold an error.
     */
    private void focusPermanentTitle() {
        permanentTitle.setFocusable(true);
        permanentTitle.setFocusableInTouchMode(true);
        permanentTitle.requestFocus();
    }

    private void focusPlaceOfBirthTitle() {
        placeOfBirthTitle.setFocusable(true);
        placeOfBirthTitle.setFocusableInTouchMode(true);
        placeOfBirthTitle.requestFocus();
    }

    private void focusPostalTitle() {
        postalTitle.setFocusable(true);
        postalTitle.setFocusableInTouchMode(true);
        postalTitle.requestFocus();
    }

    private void focusPresentTitle() {
        presentTitle.setFocusable(true);
        presentTitle.setFocusableInTouchMode(true);
        presentTitle.requestFocus();
    }

    private void focusServiceSpecificTitle() {
        serviceSpecificTitle.setFocusable(true);
        serviceSpecificTitle.setFocusableInTouchMode(true);
        serviceSpecificTitle.requestFocus();
    }

    /**
     * Shows the postal section and refreshes the charges for the courier choice currently checked.
     */
    private void showPostalAddressSection() {
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);

        deliveryTypeCode = getDeliveryType();
        requestServiceCharges(deliveryTypeCode);
    }

    /**
     * Builds the submission from the widgets' current state. Spinner positions are turned into
     * array elements with position - 1. Any exception, such as a JSONException from an index out
     * of range, is logged and the payment screen is not opened. The result has Profile, general,
     * Charge and Document objects inside the request body, which is handed to
     * launchPaymentModeOptions as a string.
     */
    private void submitApplication() {
        JSONObject requestJson = new JSONObject();
        String deliveryType = getDeliveryType();
        try {
            requestJson.put("tid", System.currentTimeMillis() + "");
            requestJson.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            requestJson.put("Channel", "ANDROID");
            requestJson.put("Service", SERVICE_NAME);
            // The same application number text is sent under both keys, and again as the payment's
            // application number.
            requestJson.put("DocumentRefNumbers", applicationNumberField.getText().toString());
            requestJson.put("ApplicationNo", applicationNumberField.getText().toString());
            requestJson.put("ApplicantName", applicantName.getText().toString());


            /**Profile Details Fill**/
            JSONObject profileJson = new JSONObject();
            profileJson.put("FatherName", fatherName.getText().toString());
            profileJson.put("MotherName", motherName.getText().toString());
            profileJson.put("DateOfBirth", dateOfBirth.getText().toString());
            profileJson.put("EmailID", email.getText().toString());
            profileJson.put("phone", mobileNumber.getText().toString());
            profileJson.put("AadhaarNo", aadhaarNumber.getText().toString());
            profileJson.put("PresentDoorNo", presentDoorNo.getText().toString());
            profileJson.put("PresentLocality", presentLocality.getText().toString());
            profileJson.put("PresentPincode", presentPin.getText().toString());

            // These three lookups run for every submission, because the present address is always
            // required. The same objects are reused below when the place-of-birth or postal
            // address is taken from it.
            JSONObject selectedJsonPresentDistrict = districtArray.getJSONObject(presentDistrict.getSelectedItemPosition() - 1);
            JSONObject selectedJsonPresentMandal = presentMandalArray.getJSONObject(presentMandal.getSelectedItemPosition() - 1);
            JSONObject selectedJsonPresentVillage = presentVillageArray.getJSONObject(presentVillage.getSelectedItemPosition() - 1);

            profileJson.put("PresentDistrict", Utils.getString(selectedJsonPresentDistrict, "id"));
            profileJson.put("PresentMandal", Utils.getString(selectedJsonPresentMandal, "id"));
            profileJson.put("PresentVillage", Utils.getString(selectedJsonPresentVillage, "id"));

            profileJson.put("StateId", "02");
            profileJson.put("RationCardNo", "");
            // Only the male radio gives "M". Any other state, including no radio checked, is sent
            // as "F".
            profileJson.put("Gender", genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");

            // When the checkbox is checked, the place-of-birth values are taken from the present
            // widgets and arrays directly, and the place-of-birth spinners are not read.
            if (sameAsPresentCheckBox.isChecked()) {
                profileJson.put("POBDoorNo", presentDoorNo.getText().toString());
                profileJson.put("POBLocality", presentLocality.getText().toString());
                profileJson.put("POBPincode", presentPin.getText().toString());
                profileJson.put("POBDistrict", Utils.getString(selectedJsonPresentDistrict, "id"));
                profileJson.put("POBMandal", Utils.getString(selectedJsonPresentMandal, "id"));
                profileJson.put("POBVillage", Utils.getString(selectedJsonPresentVillage, "id"));
            } else {
                JSONObject selectedJsonPOBDistrict = districtArray.getJSONObject(placeOfBirthDistrict.getSelectedItemPosition() - 1);
                JSONObject selectedJsonPOBMandal = placeOfBirthMandalArray.getJSONObject(placeOfBirthMandal.getSelectedItemPosition() - 1);
                JSONObject selectedJsonPOBVillage = placeOfBirthVillageArray.getJSONObject(placeOfBirthVillage.getSelectedItemPosition() - 1);

                profileJson.put("POBDoorNo", placeOfBirthDoorNo.getText().toString());
                profileJson.put("POBLocality", placeOfBirthLocality.getText().toString());
                profileJson.put("POBPincode", placeOfBirthPin.getText().toString());
                profileJson.put("POBDistrict", Utils.getString(selectedJsonPOBDistrict, "id"));
                profileJson.put("POBMandal", Utils.getString(selectedJsonPOBMandal, "id"));
                profileJson.put("POBVillage", Utils.getString(selectedJsonPOBVillage, "id"));
            }



            // "Y" is sent only when courier delivery is on and the postal address is the same as
            // the present one. The postal fields then repeat the present address.
            if (courierYesButton.isChecked() && sameAsPermanentRadio.isChecked()) {
                requestJson.put("AddressFlag", "Y");
                //Pass address details from present address
                profileJson.put("PostalDoorNo", presentDoorNo.getText().toString());
                profileJson.put("PostalLocality", presentLocality.getText().toString());
                profileJson.put("PostalPincode", presentPin.getText().toString());

                profileJson.put("PostalDistrict",Utils.getString(selectedJsonPresentDistrict,"id"));

                profileJson.put("PostalMandal",Utils.getString(selectedJsonPresentMandal,"id"));

                profileJson.put("PostalVillage",Utils.getString(selectedJsonPresentVillage,"id"));

            }
            else {
                requestJson.put("AddressFlag", "N");


                // In the "N" case the postal address comes from the postal widgets only when
                // courier delivery is on. Without courier, the postal keys are still filled, using
                // the present address.
                if (courierYesButton.isChecked()){
                    JSONObject selectedJsonPostalDistrict = districtArray.getJSONObject(postalDistrict.getSelectedItemPosition() - 1);
                    JSONObject selectedJsonPostalMandal = postalMandalArray.getJSONObject(postalMandal.getSelectedItemPosition() - 1);
                    JSONObject selectedJsonPostalVillage = postalVillageArray.getJSONObject(postalVillage.getSelectedItemPosition() - 1);

                    profileJson.put("PostalDoorNo", postalDoorNo.getText().toString());
                    profileJson.put("PostalLocality", postalLocality.getText().toString());
                    profileJson.put("PostalPincode", postalPin.getText().toString());


                    TraceUtils.logE(logTag,"Selected Postal JSONS: "+"District: "+selectedJsonPostalDistrict+
                            "\nMandal: "+selectedJsonPostalMandal+
                            "\nVillage: "+selectedJsonPostalVillage);

                    profileJson.put("PostalDistrict", Utils.getString(selectedJsonPostalDistrict, "id"));
                    profileJson.put("PostalMandal", Utils.getString(selectedJsonPostalMandal, "id"));
                    profileJson.put("PostalVillage", Utils.getString(selectedJsonPostalVillage, "id"));
                } else {
                    profileJson.put("PostalDoorNo", presentDoorNo.getText().toString());
                    profileJson.put("PostalLocality", presentLocality.getText().toString());
                    profileJson.put("PostalPincode", presentPin.getText().toString());

                    profileJson.put("PostalDistrict",Utils.getString(selectedJsonPresentDistrict,"id"));

                    profileJson.put("PostalMandal",Utils.getString(selectedJsonPresentMandal,"id"));

                    profileJson.put("PostalVillage",Utils.getString(selectedJsonPresentVillage,"id"));

                }
            }



            /**General Details Fill**/
            JSONObject generalJson = new JSONObject();
            generalJson.put("DeliveryType", deliveryType);
            // Both lists carry the prompt at position 0, so position - 1 is the array index.
            // validateCasteDetails has already made sure the positions are above 0.
            generalJson.put("Gothram", Utils.getString(gothramArray.getJSONObject(gothramSpinner.getSelectedItemPosition() - 1), "id"));
            generalJson.put("SubCaste", Utils.getString(subCasteArray.getJSONObject(castSpinner.getSelectedItemPosition() - 1), "id"));
            generalJson.put("IsAdopted", adoptedSpinner.getSelectedItemPosition() == 1 ? "Y" : "N");


            /**Charge Details Fill**/
            JSONObject chargeJson = new JSONObject();
            // The symbol plus one space is removed with replaceAll, which reads its first argument
            // as a regular expression. With the format used by showServiceCharges, a display of
            // the symbol, a space and 75 becomes "75".
            final String rupee = activity.getString(R.string.rupee_symbol) + " ";
            chargeJson.put("ServiceCharge", serviceChargeView.getText().toString().replaceAll(rupee, ""));
            chargeJson.put("UserCharge", userChargeView.getText().toString().replaceAll(rupee, ""));
            chargeJson.put("PostalCharge", deliveryChargeView.getText().toString().replaceAll(rupee, ""));
            chargeJson.put("TotalAmount", totalChargeView.getText().toString().replaceAll(rupee, ""));
            chargeJson.put("ChallanCharge", challanChargeView.getText().toString().replaceAll(rupee, ""));


            /**Document Details Fill**/
            JSONObject documentJson = new JSONObject();
            documentJson.put("docapplicationform", "");
            // Walks the static upload map that onCreateView filled and adds each entry's file id
            // under its key. Null entries are skipped. "docapplicationform" is always added, with
            // an empty value.
            Iterator iterator = GOTServicesApplication.uploadKeyLabels.keySet().iterator();
            while (iterator.hasNext()) {
                String docKey = (String) iterator.next();
                UploadFile upload = GOTServicesApplication.uploadKeyLabels.get(docKey);
                if (upload != null) {
                    documentJson.put(docKey, upload.getFileId());
                }


            }
            requestJson.put("Profile", profileJson);
            requestJson.put("general", generalJson);
            requestJson.put("Charge", chargeJson);
            requestJson.put("Document", documentJson);

            TraceUtils.logE(logTag, "Complete Json for Income Transaction number: \n" + requestJson.toString());

            // The payable amount is the displayed total with the prefix removed, so it matches the
            // TotalAmount value in the body.
            String amountToBePaid = totalChargeView.getText().toString().replaceAll(rupee, "");

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(requestJson.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setDescValue(SERVICE_NAME);
            paymentValues.setApplicationNumber(applicationNumberField.getText().toString());
            // The body, amount, service labels, application number and the fixed action id are
            // handed to the host activity, which opens the payment mode choices.
            paymentValues.setActionId("157");
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    /**
     * Restores the default "enter separately" state for both the postal and place-of-birth
     * sections. Called when a permanent or present source field changes, when the permanent
     * spinners change, and when a same-as postal pin fails the server check.
     */
    private void resetPostalSelection() {
        sameAsPermanentRadio.setChecked(false);
        noSameAddressRadio.setChecked(true);
        sameAsPresentCheckBox.setChecked(false);
    }

    /**
     * Checks a six-digit postal pin with the server. The cache key joins serviceId, a fixed text
     * and the pin, so serviceId 12 with pin 500001 gives "12validate_pincode_500001". The reply
     * arrives as Constants.PINCODE_VALIDATOR and sets pincodeValid and the pin icon.
     */
    private void validatePincode(String pincode) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam(serviceId +"validate_pincode_"+ pincode);
        Item header = APIConstants.getReqHeaders(activity);
        header.setAttribute("Service", "MESEVA");
        header.setAttribute("Action", "151");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(header);
        TraceUtils.logE(logTag, "Request Headers: " + header);
        httpPostTask.setContentType("application/json");
        JSONObject tempJson = new JSONObject();
        try {
            tempJson.put("tid", System.currentTimeMillis() + "");
            tempJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            tempJson.put("channel", "ANDROID");
            tempJson.put("pincode",pincode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String requestJson = tempJson.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR,
                domain, requestJson);
    }

    /**
     * When the form is dirty, the result of the inherited confirmation dialog is returned.
     * Otherwise false is returned so the normal back handling goes ahead.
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
     * Builds a comparable snapshot of six primary views with the inherited getCurrentText. Mother
     * name, date of birth and address fields are not part of it.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewArrayList = new ArrayList();

        viewArrayList.add(aadhaarNumber);
        viewArrayList.add(applicantName);
        viewArrayList.add(fatherName);
        viewArrayList.add(mobileNumber);
        viewArrayList.add(email);
        viewArrayList.add(genderGroup);
        return getCurrentText(viewArrayList);
    }

    /**
     * Dirty when the snapshot differs from initialFormData, ignoring case, or when the inherited
     * isDirty flag is set, which happens after the first section passes. Any exception while
     * reading the views counts as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if (!initialFormData.equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * True when the postal address should be the same as the present one. The postal spinner
     * handlers use it to skip clearing and loading, so copied lists are kept.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * Tells the host which department and service titles to show, and records the screen view
     * under the service title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host must be both a TAppFolio and an OnFragmentInteractionListener; otherwise the cast
     * throws. Both references must be set here, because onCreateView uses activity straight away.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Single dispatcher for every click the fragment registers. The soft keyboard is hidden first,
     * and any exception thrown by a branch, including a validator, is caught and logged.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();

            final int viewId = v.getId();
            Object defaultItem;
            // Each search trigger uses the spinner's position-0 prompt as the search title and
            // passes the matching JSONArray. A null first item means the spinner has no adapter
            // items, so nothing opens. The picked position comes back through selectedPosition.
            if (viewId == R.id.districtSpinnerPerminantTras) {
                defaultItem = permanentDistrict.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), districtArray, spinnerCallback, permanentDistrict);
            } else if (viewId == R.id.mandalSpinnerPerminantTras) {
                defaultItem = permanentMandal.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), permanentMandalArray, spinnerCallback, permanentMandal);
            } else if (viewId == R.id.villageSpinnerPerminantTras) {
                defaultItem = permanentVillage.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), permanentVillageArray, spinnerCallback, permanentVillage);
            } else if (viewId == R.id.districtSpinnerTrans) {
                defaultItem = postalDistrict.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), districtArray, spinnerCallback, postalDistrict);
            } else if (viewId == R.id.mandalSpinnerTrans) {
                defaultItem = postalMandal.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), postalMandalArray, spinnerCallback, postalMandal);
            } else if (viewId == R.id.villageSpinnerTrans) {
                defaultItem = postalVillage.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), postalVillageArray, spinnerCallback, postalVillage);
            } else if (viewId == R.id.districtSpinnerPresentTras) {
                defaultItem = presentDistrict.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), districtArray, spinnerCallback, presentDistrict);
            } else if (viewId == R.id.mandalSpinnerPresentTras) {
                defaultItem = presentMandal.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), presentMandalArray, spinnerCallback, presentMandal);
            } else if (viewId == R.id.villageSpinnerPresentTras) {
                defaultItem = presentVillage.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), presentVillageArray, spinnerCallback, presentVillage);
            } else if (viewId == R.id.districtSpinnerPlaceOBTrans) {
                defaultItem = placeOfBirthDistrict.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), districtArray, spinnerCallback, placeOfBirthDistrict);
            } else if (viewId == R.id.mandalSpinnerPlaceOBTrans) {
                defaultItem = placeOfBirthMandal.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), placeOfBirthMandalArray, spinnerCallback, placeOfBirthMandal);
            } else if (viewId == R.id.villageSpinnerPlaceOBTrans) {
                defaultItem = placeOfBirthVillage.getItemAtPosition(0);
                if (defaultItem == null) return;
                activity.launchSearch(defaultItem.toString(), placeOfBirthVillageArray, spinnerCallback, placeOfBirthVillage);

            } else if (viewId == R.id.gothramSpinnerTrans) {
                defaultItem = gothramSpinner.getItemAtPosition(0);
                // When the list has not arrived yet, the tap sends the request again instead of
                // opening search. The user taps again once onFinish has filled the spinner.
                if (defaultItem == null || gothramArray == null || gothramArray.length() <= 0) {
                    // list not loaded yet, request it
                    requestGothramList(this);
                } else
                    activity.launchSearch(defaultItem.toString(), gothramArray, spinnerCallback, gothramSpinner);
            } else if (viewId == R.id.castSpinnerTrans) {
                defaultItem = castSpinner.getItemAtPosition(0);
                if (defaultItem == null || subCasteArray == null || subCasteArray.length() <= 0) {
                    // list not loaded yet, request it
                    requestSubCasteList(this);
                } else
                    activity.launchSearch(defaultItem.toString(), subCasteArray, spinnerCallback, castSpinner);
            }
            /** custom click listeners **/
            else if (viewId == R.id.et_dob) {
                // The picker opens on today. The latest date allowed is yesterday. The earliest
                // date keeps yesterday's day and month but moves the year to 1900.
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mDatePicker = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
                Calendar forVerifcation = Calendar.getInstance();
                forVerifcation.add(Calendar.DATE, -1);
                mDatePicker.getDatePicker().setMaxDate(forVerifcation.getTime().getTime());
                forVerifcation.set(Calendar.YEAR, 1900);
                mDatePicker.getDatePicker().setMinDate(forVerifcation.getTime().getTime());
                mDatePicker.show();
            } else if (viewId == R.id.userContinueButton) {
                if (!validateApplicantDetails()) {
                    return;
                }
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                serviceSpecificView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.serviceSpecificContinueButton) {
                if (!validateCasteDetails()) {
                    return;
                }
                serviceSpecificContinueButton.setVisibility(View.GONE);
                presentAddressView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.presentAddressContinueButton) {
                if (validatePresentAddress()) {
                    presentContinueButton.setVisibility(View.GONE);
                    placeOfBirthView.setVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.addressContinueButtonPlaceOB) {
                if (!validatePlaceOfBirthAddress()) {
                    return;
                }

                placeOfBirthContinueButton.setVisibility(View.GONE);
                postalAddressLayout.setVisibility(View.VISIBLE);
                addressDetailsLayout.setVisibility(View.VISIBLE);
                showPostalAddressSection();
            } else if (viewId == R.id.infoDocumentListIV) {
                activity.showDocumentListDialog(responseJson);
            } else if (viewId == R.id.addressContinueButton) {


                // Permanent and postal continue buttons share this id, so the view's tag decides
                // which section is being validated and what is revealed next.
                if (permanentTag.equalsIgnoreCase((String) v.getTag())) {
                    if (!validatePermanentAddress()) {
                        return;
                    }

                    permanentContinueButton.setVisibility(View.GONE);
                    postalAddressLayout.setVisibility(View.VISIBLE);
                    addressDetailsLayout.setVisibility(View.VISIBLE);
                    showPostalAddressSection();
                } else {
                    if (!validatePostalAddress()) {
                        return;
                    }

                    postalContinueButton.setVisibility(View.GONE);
                    uploadProofsView.setVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.uploadDocContinueButton) {
                if (!isValidUploads()) {
                    return;
                }
                uploadDocButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);

            } else if (viewId == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDetailsDialog);
                submitApplication();
            } else if (viewId == R.id.proceedToPayButton) {
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                if (!validateApplicantDetails()) {
                    return;
                } else if (!validateCasteDetails()) {
                    return;
                } else if (!validatePresentAddress()) {
                    return;
                } else if (!validatePlaceOfBirthAddress()) {
                    return;
                } else if (!validatePostalAddress()) {
                    return;
                } else if (!isValidUploads()) {
                    return;
                } else if (!validateDeliveryType()) {
                    return;
                }

                /* Request an application number first when the field is still empty;
                 otherwise ask the user to confirm the details.
                 */
                if (TextUtils.isEmpty(applicationNumberField.getText().toString().trim())) {
                    // With no application number yet, the same request made in onCreateView is
                    // sent again and no confirmation is shown. The user taps proceed again once
                    // the field is filled.
                    activity.getApplicationNumberDetails(144, SERVICE_NAME, true, this);
                } else
                    showConfirmationDialog();
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The saved language index picks the locale, which is applied on every call, even when the
     * existing view is returned. The first call inflates the layout, looks up every widget, wires
     * the listeners, sends the initial requests, prefills from stored profile values and takes the
     * dirty-check snapshot last.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        String[] lang_locale_array = activity.getResources().getStringArray(R.array.lang_locale);
        String locale_lang;
        locale_lang = lang_locale_array[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, locale_lang);

        spinnerCallback = this;

        // Returning the kept view skips all the wiring below, so listeners and requests are set up
        // only once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(
                R.layout.fragment_mee_seva_brahmin_cast_certificate,
                container,
                false
        );

        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        View infoView = rootView.findViewById(R.id.noteView);
        TextView mSayingsTextView = infoView.findViewById(R.id.tvNote);
        mSayingsTextView.setText(HtmlCompat.fromHtml(activity.getString(R.string.brahmin_caste_cert_note), HtmlCompat.FROM_HTML_MODE_LEGACY));

        userView = rootView.findViewById(R.id.userView);
        serviceSpecificView = rootView.findViewById(R.id.serviceSpecificLL);
        presentAddressView = rootView.findViewById(R.id.presentAddressView);
        placeOfBirthView = rootView.findViewById(R.id.placeOfBirthAddressView);
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        // The permanent address section starts hidden. The flow goes present, then place of birth,
        // then postal, and the place-of-birth continue button reveals the postal section.
        permanentAddressView.setVisibility(View.GONE);
        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        serviceSpecificContinueButton = serviceSpecificView.findViewById(R.id.serviceSpecificContinueButton);
        serviceSpecificContinueButton.setOnClickListener(this);
        gothramSpinner = serviceSpecificView.findViewById(R.id.gothramSpinner);
        castSpinner = serviceSpecificView.findViewById(R.id.castSpinner);
        adoptedSpinner = serviceSpecificView.findViewById(R.id.adoptedSpinner);
        serviceSpecificTitle = serviceSpecificView.findViewById(R.id.titleServiceSpecificTV);

        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        LinearLayout proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);

        uploadDocButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocButton.setOnClickListener(this);
        //init Uploads
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("docaadhar", new UploadFile("docaadhar", activity.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));
        GOTServicesApplication.uploadKeyLabels.put("docstudycertificate", new UploadFile("docstudycertificate", getString(R.string.study_certificate), R.string.study_certificate));
        GOTServicesApplication.uploadKeyLabels.put("docssc", new UploadFile("docssc", getString(R.string.ssc_certificate), R.string.ssc_certificate));

        populateUploadLayout(proofsLayout);

        applicationNumberField = userView.findViewById(R.id.appliationNumberET);
        aadhaarNumber = userView.findViewById(R.id.aadharNumET);
        applicantName = userView.findViewById(R.id.applicantNameET);
        fatherName = userView.findViewById(R.id.fatherNameET);
        motherName = userView.findViewById(R.id.motherNameET);
        TextInputLayout motherNameTIL = userView.findViewById(R.id.motherNameIL);
        TextInputLayout fatherNameTIL = userView.findViewById(R.id.fatherNameIL);
        motherNameTIL.setVisibility(View.VISIBLE);
        fatherNameTIL.setHint(activity.getString(R.string.mee_seva_prompt_father_husband_name));
        mobileNumber = userView.findViewById(R.id.mobileNumberET);
        email = userView.findViewById(R.id.emailET);
        dateOfBirth = userView.findViewById(R.id.et_dob);
        genderGroup = userView.findViewById(R.id.radioGroupGender);

        dateOfBirth.setOnClickListener(this);
        permanentDoorNo = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPin = permanentAddressView.findViewById(R.id.pinETPerminant);
        // The tag lets onEditorAction tell this pin apart from the postal pin.
        permanentPin.setTag(permanentTag);
        permanentLocality = permanentAddressView.findViewById(R.id.localityETPerminant);

        addChangeWatcher(permanentDoorNo);
        addChangeWatcher(permanentPin);
        addChangeWatcher(permanentLocality);

        TextView tvCourierIsSameAddress = postalAddressView.findViewById(R.id.tvCourierIsSameAddress);
        tvCourierIsSameAddress.setText(activity.getString(R.string.courier_address_same_as_present));


        postalDoorNo = postalAddressView.findViewById(R.id.doorNumET);
        postalPin = postalAddressView.findViewById(R.id.pinET);
        postalPin.setTag(postalTag);
        postalLocality = postalAddressView.findViewById(R.id.localityET);

        postalTitle = postalAddressView.findViewById(R.id.titleTV);

        presentDoorNo = presentAddressView.findViewById(R.id.doorNumETPresent);
        presentPin = presentAddressView.findViewById(R.id.pinETPresent);
        presentLocality = presentAddressView.findViewById(R.id.localityETPresent);

        presentContinueButton = presentAddressView.findViewById(R.id.presentAddressContinueButton);
        presentContinueButton.setOnClickListener(this);

        addChangeWatcher(presentDoorNo);
        addChangeWatcher(presentPin);
        addChangeWatcher(presentLocality);

        placeOfBirthDoorNo = placeOfBirthView.findViewById(R.id.doorNumETPlaceOB);
        placeOfBirthPin = placeOfBirthView.findViewById(R.id.pinETPlaceOB);
        placeOfBirthLocality = placeOfBirthView.findViewById(R.id.localityETPlaceOB);
        placeOfBirthContinueButton = placeOfBirthView.findViewById(R.id.addressContinueButtonPlaceOB);
        placeOfBirthContinueButton.setOnClickListener(this);

        LinearLayout llAvailCourierForPostal = postalAddressView.findViewById(R.id.llAvailCourier);
        courierRadioGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressRadioGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);

        // The courier layout is captured in the lambda so onCourierOptionChanged can show or hide
        // it without a field.
        courierRadioGroup.setOnCheckedChangeListener(
                (radioGroup, checkedId) ->
                        onCourierOptionChanged(llAvailCourierForPostal, radioGroup, checkedId));
        addressRadioGroup.setOnCheckedChangeListener(
                (radioGroup, checkedId) ->
                        onAddressOptionChanged(radioGroup, checkedId));

        permanentDistrict = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrict = postalAddressView.findViewById(R.id.districtSpinner);
        presentDistrict = presentAddressView.findViewById(R.id.districtSpinnerPresent);
        placeOfBirthDistrict = placeOfBirthView.findViewById(R.id.districtSpinnerPlaceOB);
        permanentDistrict.setTag(permanentTag);
        postalDistrict.setTag(postalTag);
        permanentDistrict.setOnItemSelectedListener(this);
        postalDistrict.setOnItemSelectedListener(this);
        presentDistrict.setOnItemSelectedListener(this);
        placeOfBirthDistrict.setOnItemSelectedListener(this);

        permanentMandal = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandal = postalAddressView.findViewById(R.id.mandalSpinner);
        presentMandal = presentAddressView.findViewById(R.id.mandalSpinnerPresent);
        placeOfBirthMandal = placeOfBirthView.findViewById(R.id.mandalSpinnerPlaceOB);
        permanentMandal.setTag(permanentTag);
        postalMandal.setTag(postalTag);
        permanentMandal.setOnItemSelectedListener(this);
        postalMandal.setOnItemSelectedListener(this);
        presentMandal.setOnItemSelectedListener(this);
        placeOfBirthMandal.setOnItemSelectedListener(this);
        permanentVillage = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        postalVillage = postalAddressView.findViewById(R.id.villageSpinner);
        presentVillage = presentAddressView.findViewById(R.id.villageSpinnerPresent);
        placeOfBirthVillage = placeOfBirthView.findViewById(R.id.villageSpinnerPlaceOB);
        permanentVillage.setOnItemSelectedListener(this);
        Spinner deliverySpinnerType = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliverySpinnerType.setVisibility(View.VISIBLE);
        deliverySpinnerType.setOnItemSelectedListener(this);

        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag(permanentTag);
        permanentContinueButton.setOnClickListener(this);

        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        noSameAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);

        postalContinueButton.setTag(postalTag);
        postalContinueButton.setOnClickListener(this);

        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanChargeView = paymentDetailsView.findViewById(R.id.challanTV);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Application number, districts, gothrams and sub-castes are requested together. Their
        // replies can arrive in any order, and onFinish handles each by its request code on its
        // own.
        activity.getApplicationNumberDetails(144, SERVICE_NAME, true, this);
        activity.getDistrictDetailsNew(this);
        requestGothramList(this);
        requestSubCasteList(this);

        // Prefilled from stored profile values before the snapshot is taken, so the prefill itself
        // does not make the form dirty.
        mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
        email.setText(apiDao.getString("email", ""));
        applicantName.setText(apiDao.getString("firstname", ""));
        aadhaarNumber.setText(apiDao.getString("aadhar", ""));
        courierYesButton = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Prompt-only resource arrays fill the spinners until the server lists replace them in
        // onFinish. Validation needs a position above 0, which these arrays alone cannot give.
        Utils.setSpinnerValues(activity, gothramSpinner, getResources()
                .getStringArray(R.array.array_select_gothram));
        Utils.setSpinnerValues(activity, castSpinner, getResources()
                .getStringArray(R.array.array_select_subcaste));
        Utils.setSpinnerValues(activity, adoptedSpinner, getResources()
                .getStringArray(R.array.array_select_adopted));
        Utils.setSpinnerValues(activity, permanentDistrict, getResources()
                .getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, postalDistrict, getResources()
                .getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, presentDistrict, getResources()
                .getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, placeOfBirthDistrict, getResources()
                .getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, permanentMandal, getResources()
                .getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, postalMandal, getResources()
                .getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, presentMandal, getResources()
                .getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, placeOfBirthMandal, getResources()
                .getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, permanentVillage, getResources()
                .getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(activity, postalVillage, getResources()
                .getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(activity, presentVillage, getResources()
                .getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(activity, placeOfBirthVillage, getResources()
                .getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(activity, deliverySpinnerType, getResources()
                .getStringArray(R.array.array_select_delivery_types_meeseva));


        permanentTitle = permanentAddressView.findViewById(R.id.titleTV);
        presentTitle = presentAddressView.findViewById(R.id.titleTV);
        placeOfBirthTitle = placeOfBirthView.findViewById(R.id.titlePOBTV);

        // Its change listener is attached only near the end of this method, so nothing is copied
        // before the present section is filled.
        sameAsPresentCheckBox = placeOfBirthView.findViewById(R.id.cbPOBSameAsPresent);

        applicantName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Done on the postal pin works like tapping postal continue; see onEditorAction.
        setOnEditorActionListner(permanentPin);
        setOnEditorActionListner(postalPin);


        // Each time the postal pin reaches exactly six characters, a server check is sent. Any
        // other non-empty length only clears the status icon. Clearing the field sends nothing.
        postalPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        if (s.toString().length() == 6) {
                            validatePincode(s.toString());
                        } else {
                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The ...Trans views open the search lists in onClick. The postal and place-of-birth ones
        // are later switched off and on by the enable methods.
        rootView.findViewById(R.id.districtSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.districtSpinnerPresentTras).setOnClickListener(this);
        rootView.findViewById(R.id.districtSpinnerPlaceOBTrans).setOnClickListener(this);

        rootView.findViewById(R.id.mandalSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerPresentTras).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerPlaceOBTrans).setOnClickListener(this);

        rootView.findViewById(R.id.villageSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerPresentTras).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerPlaceOBTrans).setOnClickListener(this);


        rootView.findViewById(R.id.gothramSpinnerTrans).setOnClickListener(this);
        gothramSpinner.setOnItemSelectedListener(this);
        rootView.findViewById(R.id.castSpinnerTrans).setOnClickListener(this);
        castSpinner.setOnItemSelectedListener(this);

        sameAsPresentCheckBox.setOnCheckedChangeListener(
                (compoundButton, isChecked) ->
                        onPlaceOfBirthSameChanged(compoundButton, isChecked));


        // Taken last, after all prefilling, so isDirty only reports changes the user makes.
        initialFormData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialFormData);

        return rootView;
    }

    /**
     * Builds "day/month/year" with the month plus one, because DatePicker months start at zero.
     * Days and months are not zero-padded. Today is formatted and parsed back to drop the time of
     * day, so printDifference compares two midnights. A ParseException is only logged and leaves
     * the field unchanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        String tod = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date todate = sdf.parse(tod);
            Date frdate = sdf.parse(date);
            printDifference(frdate, todate, date);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code 501 errors go to the response-description dialog with the flag set to true;
     * every other code shows a toast.
     */
    @Override
    public void onError(String errorMessage, int requestCode) {
        try {
            if (requestCode == 501) {
                activity.showResDescMsg(errorMessage, true);
            } else {
                activity.showToast(activity, errorMessage);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Routes each reply by request code, and each branch goes on only when resCode is "000". 501
     * sets the application number, 20 and 21 fill the caste spinners, 502 fills all four district
     * spinners with one list, the mandal and village code groups fill their own sections, 7 shows
     * charges, and the pincode code sets pincodeValid. A null result is ignored and a parse error
     * is only logged.
     */
    @Override
    public void onFinish(Object result, int requestCode) {
        try {
            if (requestCode == 501) {
                if (result == null) return;
                responseJson = new JSONObject(result.toString());
                String resCode = responseJson.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    setApplicationNumber(Utils.getString(responseJson, "applicationNo"));
                } else {
                    // The service block is logged under the service title before the server's
                    // description is shown.
                    Utils.logServiceBlockToFirebase(activity, serviceTitle);
                    activity.showResDescMsg(responseJson, "resDesc", true);
                }
            } else if (requestCode == 20) {
                if (result == null) return;
                TraceUtils.logE(logTag, "Gothram list: " + result.toString());
                JSONObject jObj = new JSONObject(result.toString());
                String resCode = jObj.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    List<String> nameList;
                    gothramArray = jObj.optJSONArray("gothramdetails");
                    nameList = Utils.getStringListFromJson(gothramArray, "name");
                    nameList.add(0, activity.getString(R.string.select_gothram));
                    Utils.setSpinnerValues(activity, gothramSpinner, nameList);

                } else {
                    activity.showResDescMsg(jObj, "resDesc");
                }
            } else if (requestCode == 21) {
                if (result == null) return;
                TraceUtils.logE(logTag, "Sub CAst list: " + result.toString());
                JSONObject jObj = new JSONObject(result.toString());
                String resCode = jObj.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    List<String> nameList;
                    subCasteArray = jObj.optJSONArray("subCastedetails");
                    nameList = Utils.getStringListFromJson(subCasteArray, "name");
                    nameList.add(0, activity.getString(R.string.sub_caste));
                    Utils.setSpinnerValues(activity, castSpinner, nameList);

                } else {
                    activity.showResDescMsg(jObj, "resDesc");
                }
            } else if (requestCode == 502) {
                if (result == null) return;
                TraceUtils.logE(logTag, "District list: " + result.toString());
                JSONObject jObj = new JSONObject(result.toString());
                String resCode = jObj.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    List<String> nameList;
                    districtArray = jObj.optJSONArray("districtdetails");
                    nameList = Utils.getStringListFromJson(districtArray, "name");
                    nameList.add(0, activity.getString(R.string.district_star));
                    // One name list is shared by the four district adapters, which all index into
                    // districtArray.
                    Utils.setSpinnerValues(activity, permanentDistrict, nameList);
                    Utils.setSpinnerValues(activity, postalDistrict, nameList);
                    Utils.setSpinnerValues(activity, presentDistrict, nameList);
                    Utils.setSpinnerValues(activity, placeOfBirthDistrict, nameList);
                } else {
                    activity.showResDescMsg(jObj, "resDesc");
                }
            } else if (requestCode == 503 || requestCode == 504 || requestCode == 22 || requestCode == 18) {
                if (result == null) return;
                TraceUtils.logE(logTag, "Mandal list: " + result.toString());
                JSONObject jObj = new JSONObject(result.toString());
                String resCode = jObj.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    List<String> nameList;
                    // Mandal codes map to sections: 503 permanent, 22 present, 18 place of birth,
                    // and any other (504) postal. Each stores the array and puts the prompt at
                    // index 0.
                    if (requestCode == 503) {
                        permanentMandalArray = jObj.optJSONArray("mandals");
                        nameList = Utils.getStringListFromJson(permanentMandalArray, "name");
                        nameList.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, permanentMandal, nameList);
                    } else if (requestCode == 22) {
                        presentMandalArray = jObj.optJSONArray("mandals");
                        nameList = Utils.getStringListFromJson(presentMandalArray, "name");
                        nameList.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, presentMandal, nameList);
                    } else if (requestCode == 18) {
                        placeOfBirthMandalArray = jObj.optJSONArray("mandals");
                        nameList = Utils.getStringListFromJson(placeOfBirthMandalArray, "name");
                        nameList.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, placeOfBirthMandal, nameList);
                    } else {
                        postalMandalArray = jObj.optJSONArray("mandals");
                        nameList = Utils.getStringListFromJson(postalMandalArray, "name");
                        nameList.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, postalMandal, nameList);
                    }
                } else {
                    activity.showResDescMsg(jObj, "resDesc");
                }
            } else if (requestCode == 505 || requestCode == 506 || requestCode == 23 || requestCode == 19) {
                if (result == null) return;
                TraceUtils.logE(logTag, "Village list: " + result.toString());
                JSONObject jObj = new JSONObject(result.toString());
                String resCode = jObj.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    List<String> nameList;
                    // Village codes map the same way: 505 permanent, 23 present, 19 place of
                    // birth, and the rest (506) postal.
                    if (requestCode == 505) {
                        permanentVillageArray = jObj.optJSONArray("villages");
                        nameList = Utils.getStringListFromJson(permanentVillageArray, "name");
                        nameList.add(0, activity.getString(R.string.prompt_village));
                        Utils.setSpinnerValues(activity, permanentVillage, nameList);
                    } else if (requestCode == 23) {
                        presentVillageArray = jObj.optJSONArray("villages");
                        nameList = Utils.getStringListFromJson(presentVillageArray, "name");
                        nameList.add(0, activity.getString(R.string.prompt_village));
                        Utils.setSpinnerValues(activity, presentVillage, nameList);
                    } else if (requestCode == 19) {
                        placeOfBirthVillageArray = jObj.optJSONArray("villages");
                        nameList = Utils.getStringListFromJson(placeOfBirthVillageArray, "name");
                        nameList.add(0, activity.getString(R.string.prompt_village));
                        Utils.setSpinnerValues(activity, placeOfBirthVillage, nameList);
                    } else {
                        postalVillageArray = jObj.optJSONArray("villages");
                        nameList = Utils.getStringListFromJson(postalVillageArray, "name");
                        nameList.add(0, activity.getString(R.string.prompt_village));
                        Utils.setSpinnerValues(activity, postalVillage, nameList);
                    }
                } else {
                    activity.showResDescMsg(jObj, "resDesc");
                }
            } else if (requestCode == 7) {
                if (result == null) {
                    return;
                }
                TraceUtils.logE(logTag, "ServiceCharges: " + result.toString());
                JSONObject jObj = new JSONObject(result.toString());
                String resCode = jObj.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    showServiceCharges(jObj);
                } else {
                    activity.showResDescMsg(jObj, "resDesc");
                }
            } else if (requestCode == Constants.PINCODE_VALIDATOR) {
                if (result == null) {
                    return;
                }
                TraceUtils.logE(logTag, "Pincode Response: " + result.toString());
                JSONObject jObj = new JSONObject(result.toString());
                String resCode = jObj.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    // A passing pin clears any error and shows the tick icon.
                    pincodeValid = true;
                    postalPin.setError(null);
                    postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                } else {
                    // If the failed pin came from a same-as copy, the postal section is switched
                    // back to manual entry so the user can enter a postal address courier can
                    // reach.
                    if (addressRadioGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) // case of same as present
                    {
                        resetPostalSelection();
                    }
                    postalPin.setError(null);
                    postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                    // Only the first failure creates the dialog. Later failures show that same
                    // instance again when it is not already visible.
                    if (messageDialog == null)
                        messageDialog = activity.showResDescMsgs(jObj, "resDesc");
                    if (!messageDialog.isVisible())
                        messageDialog.show(activity.getSupportFragmentManager(),
                                "msgDetailDialog");
                    pincodeValid = false;
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment becomes visible again, the host titles are set back to this service's.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }
    }

    /**
     * Drives the district, mandal and village cascade. A change clears the dependent spinners and
     * arrays, then requests the next level unless position 0 (the prompt) is selected. This also
     * runs for the first position-0 callback a Spinner makes after its adapter is set. Exceptions,
     * such as indexing a list that has not arrived, are logged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            // The delivery spinner only triggers a fresh charges request. The delivery type itself
            // is read from the courier radio group.
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryTypeCode = getDeliveryType();
                requestServiceCharges(deliveryTypeCode);
            } else if (parent.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(activity, permanentMandal, getResources()
                        .getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, permanentVillage, getResources()
                        .getStringArray(R.array.array_select_village_only));
                permanentMandalArray = null;
                permanentVillageArray = null;
                if (position <= 0) {
                    return;
                }
                // Position 0 has already returned, so position - 1 is a valid element index as
                // long as districtArray has loaded.
                JSONObject districtJson = (JSONObject) districtArray.get((position - 1));
                String districtId = Utils.getString(districtJson, "id");
                activity.getMandalDetailsNew(districtId, 503, this);
                // A change to a permanent spinner undoes the same-as choices, like a text edit
                // does.
                resetPostalSelection();
            } else if (parent.getId() == R.id.districtSpinner) {

                // While the postal address mirrors the present one, the copied lists are kept and
                // no mandal request is sent, so copyPresentToPostal's selections are not replaced.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalMandal, getResources()
                            .getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, postalVillage, getResources()
                            .getStringArray(R.array.array_select_village_only));
                    postalMandalArray = null;
                    postalVillageArray = null;
                }
                if (position <= 0) {
                    return;
                }
                if (isSameAsPostalChecked()) {
                    return;
                }

                if (isSameAsPostalChecked()) {
                    return;
                }

                JSONObject districtJson = (JSONObject) districtArray.get((position - 1));
                String districtId = Utils.getString(districtJson, "id");
                activity.getMandalDetailsNew(districtId, 504, this);
            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(activity, permanentVillage, getResources()
                        .getStringArray(R.array.array_select_village_only));
                permanentVillageArray = null;

                resetPostalSelection();

                if (position <= 0) {
                    return;
                }

                // The district and mandal ids both come from the spinners' current positions, and
                // together they form the village request.
                JSONObject districtJson = (JSONObject) districtArray.get(permanentDistrict.getSelectedItemPosition() - 1);
                String districtId = Utils.getString(districtJson, "id");

                JSONObject mandalJson = (JSONObject) permanentMandalArray.get(permanentMandal.getSelectedItemPosition() - 1);
                String mandalId = Utils.getString(mandalJson, "id");
                activity.getVillageDetailsNew(districtId, mandalId, 505, this);
            } else if (parent.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalVillage, getResources()
                            .getStringArray(R.array.array_select_village_only));
                    postalVillageArray = null;
                }
                if (position <= 0) {
                    return;
                }

                JSONObject districtJson = (JSONObject) districtArray.get(postalDistrict.getSelectedItemPosition() - 1);
                String districtId = Utils.getString(districtJson, "id");

                JSONObject mandalJson = (JSONObject) postalMandalArray.get(postalMandal.getSelectedItemPosition() - 1);
                String mandalId = Utils.getString(mandalJson, "id");

                if (isSameAsPostalChecked()) {
                    return;
                }
                activity.getVillageDetailsNew(districtId, mandalId, 506, this);
            } else if (parent.getId() == R.id.villageSpinnerPerminant) {
                resetPostalSelection();
            } else if (parent.getId() == R.id.districtSpinnerPlaceOB) {
                // Runs only when the place-of-birth section is entered separately, in which case
                // its lists are cleared and mandals requested with code 18. When the box is
                // checked, the copied lists are kept.
                if (isSameAsPOBChecked()) {
                    Utils.setSpinnerValues(activity, placeOfBirthMandal, getResources()
                            .getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, placeOfBirthVillage, getResources()
                            .getStringArray(R.array.array_select_village_only));

                    placeOfBirthMandalArray = null;
                    placeOfBirthVillageArray = null;
                }
                if (position <= 0) {
                    return;
                }

                if (!isSameAsPOBChecked()) {
                    return;
                }

                JSONObject districtJson = (JSONObject) districtArray.get((position - 1));
                String districtId = Utils.getString(districtJson, "id");
                activity.getMandalDetailsNew(districtId, 18, this);
            } else if (parent.getId() == R.id.districtSpinnerPresent) {
                Utils.setSpinnerValues(activity, presentMandal, getResources()
                        .getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, presentVillage, getResources()
                        .getStringArray(R.array.array_select_village_only));
                presentMandalArray = null;
                presentVillageArray = null;
                if (position <= 0) {
                    return;
                }

                // The present district change clears both lower lists and requests mandals with
                // code 22. The present address is never copied from another section, so no same-as
                // check is needed.
                JSONObject districtJson = (JSONObject) districtArray.get((position - 1));
                String districtId = Utils.getString(districtJson, "id");
                activity.getMandalDetailsNew(districtId, 22, this);
            } else if (parent.getId() == R.id.mandalSpinnerPlaceOB) {
                if (isSameAsPOBChecked()) {
                    Utils.setSpinnerValues(activity, placeOfBirthVillage, getResources()
                            .getStringArray(R.array.array_select_village_only));
                }
                if (position <= 0) {
                    return;
                }

                // The ids are looked up before the same-as check. While the copy is active, the
                // lookup uses the shared present arrays, then the method returns without a
                // request.
                JSONObject districtJson = (JSONObject) districtArray.get(placeOfBirthDistrict.getSelectedItemPosition() - 1);
                String districtId = Utils.getString(districtJson, "id");

                JSONObject mandalJson = (JSONObject) placeOfBirthMandalArray.get((placeOfBirthMandal.getSelectedItemPosition() - 1));
                String mandalId = Utils.getString(mandalJson, "id");

                if (!isSameAsPOBChecked()) {
                    return;
                }
                activity.getVillageDetailsNew(districtId, mandalId, 19, this);
            } else if (parent.getId() == R.id.mandalSpinnerPresent) {
                Utils.setSpinnerValues(activity, presentVillage, getResources()
                        .getStringArray(R.array.array_select_village_only));
                if (position <= 0) {
                    return;
                }

                // Requests present villages with code 23 for the chosen district and mandal.
                JSONObject districtJson = (JSONObject) districtArray.get(presentDistrict.getSelectedItemPosition() - 1);
                String districtId = Utils.getString(districtJson, "id");

                JSONObject mandalJson = (JSONObject) presentMandalArray.get((presentMandal.getSelectedItemPosition() - 1));
                String mandalId = Utils.getString(mandalJson, "id");
                activity.getVillageDetailsNew(districtId, mandalId, 23, this);
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        TraceUtils.logE("Income certificate: ", "onSaveInstanceState: ");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Whole days between the picked date and today, using integer division of milliseconds. A date
     * one day earlier gives 86,400,000 / 86,400,000 = 1 and is accepted. Zero or fewer days leaves
     * the field unchanged and shows a toast.
     */
    public void printDifference(Date startDate, Date endDate, String isDate) {
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);

        if (elapsedDays > 0) {
            dateOfBirth.setText(isDate);
        } else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }
    }

    /**
     * Called by the search screen with the picked position. setSelection then fires
     * onItemSelected, which carries on the cascade exactly as a direct spinner choice would.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinnerSelected) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinnerSelected.setSelection(position);
    }

    /**
     * Wraps onEditorAction so the handler knows which EditText raised the action.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editText, v, actionId, event));
    }

    /**
     * The dialog gets this fragment as its parent. onClick handles its continueSubmitTV action by
     * closing the dialog and calling submitApplication.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

}
