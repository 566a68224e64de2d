/*
 * Runs a step-by-step application form inside one fragment: service type, applicant, address,
 * district commissionerate with jurisdiction and event dates, courier delivery, document uploads,
 * and finally payment. Each section's continue button validates that section, then either reveals
 * the next section or fires an HTTPPostTask tagged with a numeric request code. onFinish switches
 * on that code, stores the returned JSON list, fills a spinner and reveals the next section.
 * Spinner position 0 is a prompt row, so list lookups use position minus one. Proceed-to-pay
 * re-validates all sections and opens a confirmation dialog, and its continue button leads to
 * submitForPayment.
 */
package com.galbevel.gotservices.fragment.informational;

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
import android.widget.Button;
import android.widget.DatePicker;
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
import java.util.Calendar;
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
 * Acts as the click listener for the whole form, as the result callback for every HTTP request it
 * starts (through onFinish and onError), as the callback for search-picker selections
 * (selectedPosition) and as the date picker listener (onDateSet).
 */
public class EventBandhobust extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener {
    /**
     * Fully qualified class name, used as the tag for the response logs in onFinish.
     */
    private final String logTag = EventBandhobust.class.getName();
    /**
     * Set only by the PINCODE_VALIDATOR response in onFinish: true on resCode "000" and false
     * otherwise. Because it starts false, courier delivery cannot pass validateCourierDetails
     * until the server has accepted the courier pincode.
     */
    private boolean pincodeVerified = false;
    private View rootView;
    private TAppFolio activity;
    private OnFragmentInteractionListener mListener;
    private int serviceId;
    private APIDao apiDao;
    private String serviceKey;
    private ScrollView scrollView;
    private LinearLayout serviceLayout;
    private RelativeLayout serviceHeaderLayout;
    private ImageView serviceArrow;
    private Spinner districtSpinner;
    private EditText serviceTypeEt, remarksEt;
    private Spinner serviceTypeSpinner;
    private Button serviceContinueButton;
    private LinearLayout applicantLayout;
    private RelativeLayout applicantHeaderLayout;
    private EditText occupationEt, mobileNumberEt, emailEt;
    private EditText vehicleNoEt;
    private EditText vehicleChassisNoEt;
    private ImageView applicantArrow;
    private EditText applicantNameEt, applicantSurnameEt, applicantAgeEt;
    private EditText relativeFirstNameEt;
    private EditText relativeLastNameEt;
    private Button applicantContinueButton;
    private LinearLayout applicantAddressLayout;
    private RelativeLayout applicantAddressHeaderLayout;
    private ImageView applicantAddressArrow;
    private EditText pincodeEt, cityEt, doorNoEt, localityEt, stateNameEt, districtNameEt, relationTypeEt;
    private Button addressContinueButton;
    private LinearLayout commissionerateLayout;
    private RelativeLayout commissionerateHeaderLayout;
    private ImageView commissionerateArrow;
    private Spinner commissionerateSpinner;
    private EditText commissionerateEt;
    private RadioGroup jurisdictionRadioGroup;
    private EditText policeStationEt;
    private TextInputLayout nearestLandmarkLayout;
    private EditText nearestLandmarkEt;
    private RelativeLayout eventFromDateLayout;
    private RelativeLayout eventToDateLayout;
    private EditText eventFromDayEt;
    private EditText eventFromMonthEt;
    private EditText eventFromYearEt;
    private ImageView eventFromIcon;
    private EditText eventToDayEt;
    private EditText eventToMonthEt;
    private EditText eventToYearEt;
    private ImageView eventToIcon;
    private EditText noOfDaysEt;
    private Button commissionerateContinueButton;
    private LinearLayout proofsLayout;
    private LinearLayout courierAddressLayout;
    private RelativeLayout courierAddressHeaderLayout;
    private TextView courierNoteTv;
    private LinearLayout availCourierLayout;
    private ImageView courierArrow;
    private EditText courierPincodeEt, courierCityEt, courierDoorNumEt, courierLocalityEt;
    private Spinner courierDistrictSpinner;
    private EditText courierDistrictEt;
    private Button courierProceedButton;
    private Button uploadDocContinueButton;
    private TextInputLayout serviceTypeLayout;
    private TextInputLayout policeStationLayout;
    private Spinner policeStationSpinner;
    /**
     * The three today* fields come from Calendar, so todayMonth is zero-based (0 to 11). The three
     * max* fields are parsed from a dd/MM/yyyy string, so maxMonth is one-based. Code that mixes
     * them adds 1 to todayMonth or subtracts 1 from maxMonth.
     */
    private int todayDay;
    private int todayMonth;
    private int todayYear;
    private int maxDay;
    private int maxMonth;
    private int maxYear;
    /**
     * These server lists line up with their spinners shifted by one, because a prompt string is
     * inserted at spinner index 0. Spinner position p maps to list item p - 1, so position 1 maps
     * to item 0.
     */
    private JSONArray serviceList;
    private JSONArray districtList;
    private JSONArray commissionerateList;
    private JSONArray policeStationList;
    private JSONArray idProofList;
    private JSONArray addressProofList;
    private JSONArray petitionProofList;
    private LinearLayout uploadProofsLayout;
    private RelativeLayout uploadProofsHeaderLayout;
    private ImageView uploadProofsArrow;
    private RadioGroup genderRadioGroup;
    private RadioGroup courierRadioGroup;
    /**
     * The whole successful response to request 514. The fee fields servicefee, servicefeecsc,
     * postalfee and totalamount are read from it with optString, both for the summary and for the
     * payment request. It stays null until that response arrives.
     */
    private JSONObject paymentDetails;
    private LinearLayout paymentDetailsLayout;
    private LinearLayout paymentDetailsInnerLayout;
    private ImageView paymentDetailsArrow;
    private TextInputLayout vehicleNoLayout;
    private TextInputLayout vehicleChassisNoLayout;
    private TextInputLayout relativeFirstNameLayout;
    private TextInputLayout relativeLastNameLayout;
    private Spinner relationTypeSpinner;
    private View applicantDetailsView;
    private View applicantAddressDetailsView;
    private View courierDetailsView;
    private View commissionerateDetailsView;
    private View uploadProofsView;
    private View paymentDetailsView;
    private ConfirmDetailsDialog confirmDialog;
    private String deptTitle, serviceName;
    /**
     * Both maps use the same four keys. LinkedHashMap keeps insertion order, so the summary rows
     * appear in the order fillPaymentLabels adds them: service fee, user charge, postal fee,
     * total.
     */
    private final LinkedHashMap<String, String> paymentLabels = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> paymentValues = new LinkedHashMap<>();
    /**
     * Set to this in onCreateView and passed to launchSearch, so picks made in the search screen
     * come back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Records which date group the picker is filling. It is set to "EVENT_FROM" or "EVENT_TO" just
     * before the dialog opens, and onDateSet reads it to choose the day, month and year fields.
     */
    private String eventDateKey = "";

    /**
     * Each day, month and year field gets one watcher, and any edit recomputes the day count.
     * onDateSet writes three fields one after another, so the count is recomputed three times, and
     * only the last pass sees all three new values.
     */
    private void addDateChangeWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNoOfDays();
            }
        });
    }

    /*
     * Copies the applicant address into the courier address and locks both sections
     */
    private void lockApplicantDetails() {
        // Copies the district by spinner index. selectedPosition resolves both district spinners
        // against the same districtList.
        courierDistrictSpinner.setSelection(districtSpinner.getSelectedItemPosition());
        courierDistrictEt.setText(districtNameEt.getText().toString().trim());
        courierDoorNumEt.setText(doorNoEt.getText().toString().trim());
        courierLocalityEt.setText(localityEt.getText().toString().trim());
        courierCityEt.setText(cityEt.getText().toString().trim());
        courierPincodeEt.setText(pincodeEt.getText().toString().trim());

        // Runs after the payment details response, once the commissionerate step has passed.
        // Disabling the address section keeps the address that was validated and copied from being
        // edited. The courier fields are disabled one by one rather than as a group, so the
        // courier radio group can still switch delivery type.
        activity.enableDisableViewGroup(applicantAddressLayout, false);

        courierDistrictEt.setEnabled(false);
        courierDoorNumEt.setEnabled(false);
        courierLocalityEt.setEnabled(false);
        courierCityEt.setEnabled(false);
        courierPincodeEt.setEnabled(false);
    }

    /*
     * Json Service
     * Get district/commissionerate list
     */
    private void requestDistricts() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask getHttpTask = new HTTPPostTask(activity, this);
        getHttpTask.setSignatureEnable(true);

        Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "188");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        getHttpTask.setHeaders(headerItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + headerItem);

        getHttpTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            // A fresh timestamp string is used as the transaction id on every request in this
            // class.
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String formattedEntity = requestBody.toString();

        getHttpTask.userRequest(activity.getString(R.string.please_wait),
                511, domain, formattedEntity);
    }

    /**
     * Fetches the document choices for one proof type. The caller's request code picks the handler
     * in onFinish. Codes 1001 to 1004 chain together: each success stores its list and requests
     * the next type, in the order POAD, POID, POPT, POOT.
     */
    private void requestUploadList(String proofType, int requestCode) {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask getHttpTask = new HTTPPostTask(activity, this);
        getHttpTask.setSignatureEnable(true);

        Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "200");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        getHttpTask.setHeaders(headerItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + headerItem);

        getHttpTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("prooftype", proofType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String formattedEntity = requestBody.toString();

        getHttpTask.userRequest(activity.getString(R.string.please_wait), requestCode, domain, formattedEntity);
    }

    /**
     * Needs the commissionerate to be chosen and commissionerateList to be loaded, because the
     * selected row is read at spinner position minus one. For example, position 2 sends the
     * discommid of item 1. The reply, code 512, fills policeStationList and its spinner.
     */
    private void requestPoliceStations() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask getHttpTask = new HTTPPostTask(activity, this);
        getHttpTask.setSignatureEnable(true);

        Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "189");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        getHttpTask.setHeaders(headerItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + headerItem);

        getHttpTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("commissionerateid",
                    Utils.getString((JSONObject) commissionerateList.get(commissionerateSpinner.getSelectedItemPosition() - 1),
                            "discommid"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String formattedEntity = requestBody.toString();

        getHttpTask.userRequest(activity.getString(R.string.please_wait),
                512, domain, formattedEntity);
    }

    /**
     * Turns the relationships string array into objects with a single "name" field, the shape that
     * launchSearch and selectedPosition read. It builds a new array on every call, so the
     * position-minus-one lookup in selectedPosition relies on the resource array keeping the same
     * order as the spinner.
     */
    private JSONArray buildRelationshipArray() {
        String[] relationships = activity.getResources().getStringArray(R.array.array_relationships);
        JSONArray jsonArray = new JSONArray();
        for (String relationship : relationships) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", relationship);
            } catch (JSONException e) {
            }
            jsonArray.put(json);
        }

        return jsonArray;
    }

    /*
     * Builds the event date as dd/MM/yyyy, or "" if any part is missing
     */
    private String getEventDate(String eventKey) {
        // Any key other than "EVENT_FROM" reads the to-date fields. Day and month are zero-padded
        // to two digits: "5" becomes "05" and "12" stays "12". The year is used exactly as typed.
        if (eventKey.equalsIgnoreCase("EVENT_FROM")) {
            if (eventFromDayEt.getText().toString().trim().equals("") ||
                    eventFromMonthEt.getText().toString().trim().equals("") ||
                    eventFromYearEt.getText().toString().trim().equals("")) {
                return "";
            } else {
                return (eventFromDayEt.getText().toString().trim().length() == 1
                        ? "0" + eventFromDayEt.getText().toString().trim() : eventFromDayEt.getText().toString().trim()) + "/"
                        + (eventFromMonthEt.getText().toString().trim().length() == 1
                        ? "0" + eventFromMonthEt.getText().toString().trim() : eventFromMonthEt.getText().toString().trim()) + "/"
                        + eventFromYearEt.getText().toString().trim();
            }
        } else {
            if (eventToDayEt.getText().toString().trim().equals("") ||
                    eventToMonthEt.getText().toString().trim().equals("") ||
                    eventToYearEt.getText().toString().trim().equals("")) {
                return "";
            } else {
                return (eventToDayEt.getText().toString().trim().length() == 1
                        ? "0" + eventToDayEt.getText().toString().trim() : eventToDayEt.getText().toString().trim()) + "/"
                        + (eventToMonthEt.getText().toString().trim().length() == 1
                        ? "0" + eventToMonthEt.getText().toString().trim() : eventToMonthEt.getText().toString().trim()) + "/"
                        + eventToYearEt.getText().toString().trim();
            }
        }
    }

    /**
     * Returns "02" when the courier option is checked and "01" for any other choice, including no
     * choice.
     */
    private String getDeliveryType() {
        return courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox ?
                "02" : "01";
    }

    /*
     * Json Service
     * Get service details
     */
    private void requestServiceList() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask getHttpTask = new HTTPPostTask(activity, this);
        getHttpTask.setSignatureEnable(true);

        Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "234");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        getHttpTask.setHeaders(headerItem);

        getHttpTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String formattedEntity = requestBody.toString();

        getHttpTask.userRequest(activity.getString(R.string.please_wait),
                1005, domain, formattedEntity);
    }

    /*
     * Validate address details
     * @return true if all fields are valid
     */
    private boolean validateAddressDetails() {
        // Checks run in a fixed order and the method returns at the first failure. That failure
        // expands the address section, points at the offending field and shows a single message,
        // so fields later in the order are not reported yet.
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.collapseExpandDetails(scrollView, applicantAddressLayout, applicantAddressArrow,
                    true, districtNameEt, activity.getString(R.string.p_s, districtNameEt.getHint()), true);
            return false;
        }

        if (TextUtils.isEmpty(cityEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantAddressLayout, applicantAddressArrow, true,
                    cityEt, activity.getString(R.string.p_e_, cityEt.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(doorNoEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantAddressLayout, applicantAddressArrow, true,
                    doorNoEt, activity.getString(R.string.p_e_, doorNoEt.getHint()), false);
            return false;
        }

        // Runs after the empty check, so an empty door number reports "required" rather than
        // "needs a digit". The value must contain at least one digit.
        if (!Utils.isHavingAtleaseOneDigit(doorNoEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantAddressLayout, applicantAddressArrow, true,
                    doorNoEt, activity.getString(R.string.door_number_shld_have_atlst_1_number), false);
            return false;
        }

        if (TextUtils.isEmpty(localityEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantAddressLayout, applicantAddressArrow, true,
                    localityEt, activity.getString(R.string.p_e_, localityEt.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(pincodeEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantAddressLayout, applicantAddressArrow, true,
                    pincodeEt, activity.getString(R.string.p_e_pin_code), false);
            return false;
        }

        // Format check on the applicant pincode only. Courier serviceability is checked
        // separately, against the courier pincode, through pincodeVerified.
        if (!Utils.isPINValid(pincodeEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantAddressLayout, applicantAddressArrow, true,
                    pincodeEt, activity.getString(R.string.p_e_valid_pin_code), false);
            return false;
        }

        return true;
    }

    /*
     * Validate Applicant details
     * @return true if all fields are valid
     */
    private boolean validateApplicantDetails() {
        // Same first-failure pattern as the address check, applied to the applicant section. The
        // relative-name and vehicle checks apply only while their layouts are visible.
        if (TextUtils.isEmpty(applicantNameEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    applicantNameEt, activity.getString(R.string.p_e_applicant_name), false);
            return false;
        }

        if (TextUtils.isEmpty(applicantSurnameEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    applicantSurnameEt, activity.getString(R.string.p_e, applicantSurnameEt.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(applicantAgeEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    applicantAgeEt, activity.getString(R.string.p_e, applicantAgeEt.getHint()), false);
            return false;
        }

        // Accepts ages 18 to 120 inclusive: 17 and 121 fail, 18 and 120 pass. The empty check
        // above makes sure there is text to parse.
        if (Integer.parseInt(applicantAgeEt.getText().toString().trim()) < 18 ||
                Integer.parseInt(applicantAgeEt.getText().toString().trim()) > 120) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    applicantAgeEt, activity.getString(R.string.p_e_age_should_be_in_between_18_120), false);
            return false;
        }

        if (TextUtils.isEmpty(occupationEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    occupationEt, activity.getString(R.string.p_e, occupationEt.getHint()), false);
            return false;
        }

        // Position 0 is the prompt row. The error is anchored on relativeFirstNameEt, while the
        // message uses the relation type field's hint.
        if (relationTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    relativeFirstNameEt, activity.getString(R.string.p_s, relationTypeEt.getHint()), true);
            return false;
        }

        // selectedPosition hides both relative-name layouts and clears their text when the chosen
        // relation equals the "self" string. In that case these checks are skipped.
        if (relativeFirstNameLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(relativeFirstNameEt.getText().toString().trim())) {
                activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                        relativeFirstNameEt, activity.getString(R.string.p_e, relativeFirstNameEt.getHint()), false);
                return false;
            }
        }

        if (relativeLastNameLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(relativeLastNameEt.getText().toString().trim())) {
                activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                        relativeLastNameEt, activity.getString(R.string.p_e, relativeLastNameEt.getHint()), false);
                return false;
            }
        }

        if (TextUtils.isEmpty(mobileNumberEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    mobileNumberEt, activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str), false);
            return false;
        }

        if (!Utils.isMobileNumberValid(mobileNumberEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout,
                    applicantArrow, true, mobileNumberEt,
                    activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str), false);
            return false;
        }

        if (TextUtils.isEmpty(emailEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    emailEt, activity.getString(R.string.prompt_email) + " " + activity.getString(R.string.required_str), false);
            return false;
        }

        if (!Utils.isEmailAddressValid(emailEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                    emailEt, activity.getString(R.string.error_invalid_email), false);
            return false;
        }

        // Whether the vehicle number and the chassis number are required both depend on
        // vehicleNoLayout being visible.
        if (vehicleNoLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(vehicleNoEt.getText().toString().trim())) {
                activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                        vehicleNoEt, activity.getString(R.string.p_e, vehicleNoEt.getHint()), false);
                return false;
            }
        }

        if (vehicleNoLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(vehicleChassisNoEt.getText().toString().trim())) {
                activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                        vehicleChassisNoEt, activity.getString(R.string.p_e, vehicleChassisNoEt.getHint()), false);
                return false;
            }

            // The chassis number needs at least 5 trimmed characters: "1234" fails and "12345"
            // passes.
            if (vehicleChassisNoEt.getText().toString().trim().length() < 5) {
                activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true,
                        vehicleChassisNoEt, activity.getString(R.string.p_e_valid_id_proof_no_replacable, vehicleChassisNoEt.getHint()), false);
                return false;
            }
        }

        return true;
    }

    /*
     * Validate commissionerate details
     * @return true if all fields are valid
     */
    private boolean validateCommissionerateDetails() {
        // Validates the commissionerate section in this order: commissionerate, remarks, then
        // police station or landmark depending on jurisdiction, then event dates. It stops at the
        // first failure.
        if (commissionerateSpinner.getSelectedItemPosition() <= 0) {
            activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                    commissionerateEt, activity.getString(R.string.p_s, commissionerateEt.getHint()), true);
            return false;
        }

        if (TextUtils.isEmpty(remarksEt.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                    remarksEt, activity.getString(R.string.p_e, remarksEt.getHint()), false);
            return false;
        }

        // The police station spinner is required only when the "yes" jurisdiction option has made
        // its layout visible. Otherwise the nearest landmark text is required instead.
        if (policeStationLayout.getVisibility() == View.VISIBLE) {
            if (policeStationSpinner.getSelectedItemPosition() <= 0) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                        policeStationEt, activity.getString(R.string.p_s, policeStationEt.getHint()), true);
                return false;
            }
        }

        if (nearestLandmarkLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(nearestLandmarkEt.getText().toString().trim())) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                        nearestLandmarkEt, activity.getString(R.string.p_e, nearestLandmarkEt.getHint()), false);
                return false;
            }
        }

        // onCreateView makes both date layouts visible. startDate adds 1 to the zero-based
        // todayMonth, and maxMonth is already one-based. Neither string is padded, so a today
        // month index of 0 and day 3 give "3/1/" followed by the year.
        if (eventFromDateLayout.getVisibility() == View.VISIBLE && eventToDateLayout.getVisibility() == View.VISIBLE) {
            String startDate = todayDay + "/" + (todayMonth + 1) + "/" + todayYear;
            String endDate = maxDay + "/" + maxMonth + "/" + maxYear;

            String fromDateString = getEventDate("EVENT_FROM");
            if (fromDateString.equals("") || Utils.isInvalidDate(fromDateString)) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                        eventFromDayEt,
                        activity.getString(R.string.p_e_valid_id_proof_no_replacable,
                                activity.getString(R.string.from_date)),
                        true);
                return false;
            }

            // On failure the message quotes startDate and endDate as the allowed range for the
            // from date.
            if (!Utils.comapreDates(startDate, endDate, fromDateString, "dd/MM/yyyy")) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                        eventFromDayEt,
                        activity.getString(R.string.p_e_date_between,
                                activity.getString(R.string.from_date), startDate, endDate),
                        true);
                return false;
            }

            String toDateString = getEventDate("EVENT_TO");
            if (toDateString.equals("") || Utils.isInvalidDate(toDateString)) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                        eventToDayEt,
                        activity.getString(R.string.p_e_valid_id_proof_no_replacable,
                                activity.getString(R.string.to_date)),
                        true);
                return false;
            }

            if (!Utils.comapreDates(startDate, endDate, toDateString, "dd/MM/yyyy")) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                        eventToDayEt,
                        activity.getString(R.string.p_e_date_between,
                                activity.getString(R.string.to_date), startDate, endDate),
                        true);
                return false;
            }

            // A negative difference means the to date is before the from date. Equal dates give 0
            // and pass, which counts as a one-day event in updateNoOfDays.
            if (Utils.datesDiffInDays(fromDateString, toDateString) < 0) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true,
                        eventFromDayEt,
                        activity.getString(R.string.should_not_be_less_than,
                                activity.getString(R.string.to_date), activity.getString(R.string.from_date)),
                        true);
                return false;
            }
        }

        return true;
    }

    /*
     * Validate courier details
     * @return true if all fields are valid
     */
    private boolean validateCourierDetails() {
        // Runs only when courier delivery is chosen. Any other choice passes without checking the
        // courier fields.
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            // validateEditText checks the generic text fields inside the courier block. The digit
            // and pincode checks below add rules on top of that.
            if (!activity.validateEditText(availCourierLayout, scrollView, courierAddressLayout, courierArrow)) {
                return false;
            }

            if (!Utils.isHavingAtleaseOneDigit(courierDoorNumEt.getText().toString().trim())) {
                activity.collapseExpandDetails(scrollView, courierAddressLayout, courierArrow, true,
                        courierDoorNumEt, activity.getString(R.string.shld_have_atlst_1_number, courierDoorNumEt.getHint()), false);
                return false;
            }

            if (!Utils.isPINValid(courierPincodeEt.getText().toString().trim())) {
                activity.collapseExpandDetails(scrollView, courierAddressLayout, courierArrow, true,
                        courierPincodeEt, activity.getString(R.string.p_e_valid_pin_code), false);
                return false;
            }

            // Even a well-formed pincode fails here until the server's pincode response has set
            // pincodeVerified to true.
            if (!pincodeVerified) {
                activity.collapseExpandDetails(scrollView, courierAddressLayout, courierArrow, true,
                        courierPincodeEt, activity.getString(R.string.courier_not_available), false);
                return false;
            }
        }

        return true;
    }

    /**
     * The "yes" option swaps the landmark field for the police station picker and clears the
     * landmark. Stations are fetched only when a commissionerate is already chosen and no list is
     * cached. selectedPosition sets the list to null whenever the commissionerate changes, so a
     * new fetch follows.
     */
    private void onJurisdictionChanged(final RadioGroup group, final int checkedId) {
        if (checkedId == R.id.yesRadioButton) {
            policeStationLayout.setVisibility(View.VISIBLE);
            nearestLandmarkLayout.setVisibility(View.GONE);
            nearestLandmarkEt.setText("");

            if (!TextUtils.isEmpty(commissionerateEt.getText().toString().trim()) && policeStationList == null) {
                requestPoliceStations();
            }
        } else {
            // Choosing another option hides the station picker and clears its text. The stale
            // policeStationList is kept, but submitForPayment ignores it when the option is not
            // "yes".
            policeStationLayout.setVisibility(View.GONE);
            policeStationEt.setText("");
            nearestLandmarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The delivery type is part of the fee request, so every change asks for payment details
     * again. The note first shows a postal fee of "0", and showPaymentSummary replaces it with the
     * server's postalfee when request 514 returns.
     */
    private void onCourierChanged(final RadioGroup group, final int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteTv.setText(activity.getString(R.string.courier_yes_hint, "0"));
            availCourierLayout.setVisibility(View.VISIBLE);
        } else {
            courierNoteTv.setText(activity.getString(R.string.courier_no_hint));
            availCourierLayout.setVisibility(View.GONE);
        }

        getPaymentDetails();
    }

    /**
     * Only DONE on the chassis number or pincode field triggers anything: it clicks the matching
     * continue button. The method returns true for every action, so the keyboard never handles
     * these events itself.
     */
    private boolean handleEditorAction(final EditText editText, final TextView textView, final int actionId, final KeyEvent event) {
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
     * Rebuilds the fee rows from paymentDetails. A row is added only when its value is present, is
     * not the text "null", and parses to more than 0, so a postalfee of "0" leaves out the postal
     * row. The row whose key contains the label_total string, compared without case, is drawn bold
     * in the primary colour. Any exception stops the rebuild and is only logged.
     */
    private void showPaymentSummary() {
        try {
            // Clears first so that repeated calls, one per payment response, do not stack
            // duplicate rows or stale map entries.
            clearPaymentSummary();
            fillPaymentLabels();

            if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteTv.setText(activity.getString(R.string.courier_yes_hint, paymentDetails.optString("postalfee")));
            }

            LayoutInflater inflater = LayoutInflater.from(activity);
            for (Map.Entry<String, String> entry : paymentLabels.entrySet()) {
                String key = entry.getKey();
                View inflatedLayout = inflater.inflate(R.layout.item_key_value, null, false);

                TextView label = inflatedLayout.findViewById(R.id.label);
                TextView labelValue = inflatedLayout.findViewById(R.id.labelvalue);

                label.setText(paymentLabels.get(key));
                String value = paymentValues.get(key);
                if (value != null && !TextUtils.isEmpty(value) && !value.equals("null")) {
                    if (Float.parseFloat(value) > 0) {
                        labelValue.setText(String.format(Locale.US, "%s %s", activity.getString(R.string.rupee_symbol), value));

                        if (key.toLowerCase().contains(activity.getString(R.string.label_total).toLowerCase())) {
                            label.setText(HtmlCompat.fromHtml("<font color="
                                    + ContextCompat.getColor(activity, R.color.colorPrimary) + ">"
                                    + "<b>" + paymentLabels.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
                            labelValue.setText(HtmlCompat.fromHtml("<font color="
                                    + ContextCompat.getColor(activity, R.color.colorPrimary) + ">"
                                    + "<b>" + String.format(Locale.US, "%s %s",
                                    activity.getString(R.string.rupee_symbol), value), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }

                        paymentDetailsLayout.addView(inflatedLayout);
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void clearPaymentSummary() {
        paymentDetailsLayout.removeAllViews();
        paymentLabels.clear();
        paymentValues.clear();
    }

    /**
     * Fills both maps under the same keys, so each label pairs with its value. The order of the
     * put calls sets the row order.
     */
    private void fillPaymentLabels() {
        try {
            paymentLabels.put("servicefee", activity.getString(R.string.prompt_service_charge));
            paymentLabels.put("servicefeecsc", activity.getString(R.string.prompt_user_charge));
            paymentLabels.put("postalfee", activity.getString(R.string.postal_fee));
            paymentLabels.put("totalamount", activity.getString(R.string.dl_total_amount));

            paymentValues.put("servicefee", paymentDetails.optString("servicefee"));
            paymentValues.put("servicefeecsc", paymentDetails.optString("servicefeecsc"));
            paymentValues.put("postalfee", paymentDetails.optString("postalfee"));
            paymentValues.put("totalamount", paymentDetails.optString("totalamount"));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the final application body from the form fields and the three server lists, each read
     * at spinner position minus one. It wraps the body in a PaymentValues, with totalamount as the
     * amount to pay, and passes it to the activity's payment mode screen. If any lookup or put
     * throws, the exception is logged and the payment screen is not opened.
     */
    private void submitForPayment() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("email", apiDao.getString("email", ""));
            requestBody.put("certificatesservicerequiredid",
                    Utils.getString((JSONObject) serviceList.get(serviceTypeSpinner.getSelectedItemPosition() - 1),
                            "serviceid"));
            requestBody.put("certificatesservicerequiredname",
                    Utils.getString((JSONObject) serviceList.get(serviceTypeSpinner.getSelectedItemPosition() - 1),
                            "servicename"));
            requestBody.put("certificatesservicefee", paymentDetails.optString("totalamount"));
            requestBody.put("firstname", applicantNameEt.getText().toString().trim());
            requestBody.put("surname", applicantSurnameEt.getText().toString().trim());
            requestBody.put("gender",
                    genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "Male"
                            : genderRadioGroup.getCheckedRadioButtonId() == R.id.femaleRadioButton ? "Female" : "Others");
            requestBody.put("applicantage", applicantAgeEt.getText().toString().trim());
            requestBody.put("occupation", occupationEt.getText().toString().trim());
            requestBody.put("relationtype", relationTypeEt.getText().toString().trim());
            requestBody.put("relativefirstname", relativeFirstNameEt.getText().toString().trim());
            requestBody.put("relativelastname", relativeLastNameEt.getText().toString().trim());
            requestBody.put("addressline1", doorNoEt.getText().toString().trim());
            requestBody.put("addressline2", localityEt.getText().toString().trim());
            requestBody.put("statename", stateNameEt.getText().toString().trim());
            requestBody.put("districtname", districtNameEt.getText().toString().trim());
            requestBody.put("cityname", cityEt.getText().toString().trim());
            requestBody.put("pincode", pincodeEt.getText().toString().trim());
            requestBody.put("districtcommisonerateid",
                    Utils.getString((JSONObject) commissionerateList.get(commissionerateSpinner.getSelectedItemPosition() - 1),
                            "discommid"));
            requestBody.put("certficateremarks", remarksEt.getText().toString().trim());
            // The "yes" option sends the selected police station id and an empty landmark. Any
            // other option sends an empty station id and the typed landmark.
            if (jurisdictionRadioGroup.getCheckedRadioButtonId() == R.id.yesRadioButton) {
                requestBody.put("psapprovingauthoritykn", "true");
                requestBody.put("certificatescpdpoid",
                        Utils.getString((JSONObject) policeStationList.get(policeStationSpinner.getSelectedItemPosition() - 1),
                                "policestationid"));
                requestBody.put("nearlandmarkarea", "");
            } else {
                requestBody.put("psapprovingauthoritykn", "false");
                requestBody.put("certificatescpdpoid", "");
                requestBody.put("nearlandmarkarea", nearestLandmarkEt.getText().toString().trim());
            }
            requestBody.put("servicecharge", paymentDetails.optString("servicefee"));
            requestBody.put("usercharges", paymentDetails.optString("servicefeecsc"));
            requestBody.put("totalamount", paymentDetails.optString("totalamount"));

            // Each entry in the shared upload map becomes one attachment. It uses the id of the
            // sub-document chosen in that entry's list, the uploaded file id and the labels. Null
            // entries are skipped.
            JSONArray formattList = new JSONArray();
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile file;
                JSONObject fileObj = new JSONObject();
                file = GOTServicesApplication.uploadKeyLabels.get(key);
                if (file != null) {
                    fileObj.put("attachementid",
                            Utils.getString((JSONObject) file.getSubDocList().get(file.getItemSelectedPosition()),
                                    "id"));
                    fileObj.put("prooftype", file.getFileKey());
                    fileObj.put("frmattchmntname", file.getFileUploadTitleLabel());
                    fileObj.put("frmattchmntdata", file.getFileId());
                    fileObj.put("frmattchmntdetails", file.getFileUploadLabel());
                    formattList.put(fileObj);
                }
            }
            requestBody.put("formattlist", formattList);
            requestBody.put("key", Utils.randomAlphaNumeric(25));
            requestBody.put("emailaddress", emailEt.getText().toString().trim());
            requestBody.put("mobilenumber", mobileNumberEt.getText().toString().trim());
            requestBody.put("eventfromdate", getEventDate("EVENT_FROM"));
            requestBody.put("eventtodate", getEventDate("EVENT_TO"));
            requestBody.put("deliverytype", getDeliveryType());
            requestBody.put("postalcharge", paymentDetails.optString("postalfee"));

            String totalamount = paymentDetails.optString("totalamount");

            // This local object has the same name as the paymentValues map field and hides it, so
            // the map is not changed here.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalamount);
            paymentValues.setBodyJson(requestBody.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceName);
            paymentValues.setDescValue("POLICE_EBB");
            paymentValues.setActionId("236");

            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Clears the count first, so a missing date part or a to date earlier than the from date
     * leaves it empty. The count includes both ends: diff + 1. Equal dates show 1 day, and a to
     * date one day later shows 2.
     */
    private void updateNoOfDays() {
        noOfDaysEt.setText("");
        String fromDateString = getEventDate("EVENT_FROM");
        String toDateString = getEventDate("EVENT_TO");
        if (!fromDateString.equals("") && !toDateString.equals("")) {
            long diff = Utils.datesDiffInDays(fromDateString, toDateString);
            if (diff >= 0)
                noOfDaysEt.setText(activity.getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!", "" + (diff + 1)));
        }
    }

    private void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, event) ->
                handleEditorAction(editText, textView, actionId, event));
    }

    /**
     * With unsaved input, this returns whatever the go-back confirmation returns. Otherwise it
     * returns false.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(applicantNameEt);
        viewList.add(applicantSurnameEt);
        viewList.add(mobileNumberEt);
        viewList.add(emailEt);
        viewList.add(genderRadioGroup);
        viewList.add(applicantAgeEt);
        viewList.add(occupationEt);

        return getCurrentText(viewList);
    }

    /**
     * Treats the form as modified when getCurrentText returns anything other than an empty string
     * for the primary applicant fields, or when the inherited isDirty flag is set. If an exception
     * is thrown, it reports the form as not modified.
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

    /*
     * Json Service
     * Get district details
     */
    private void getDistrictDetails() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask getHttpTask = new HTTPPostTask(activity, this);
        getHttpTask.setSignatureEnable(true);

        Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "187");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        getHttpTask.setHeaders(headerItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + headerItem);

        getHttpTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String formattedEntity = requestBody.toString();

        getHttpTask.userRequest(activity.getString(R.string.please_wait),
                502, domain, formattedEntity);
    }

    /*
     * Json Service
     * Get payment details
     */
    private void getPaymentDetails() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask getHttpTask = new HTTPPostTask(activity, this);
        getHttpTask.setSignatureEnable(true);

        Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", serviceKey);
        headerItem.setAttribute("Action", "235");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        getHttpTask.setHeaders(headerItem);
        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + headerItem);

        getHttpTask.setContentType("application/json");
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("serviceid", "45");
            requestBody.put("eventfromdate", getEventDate("EVENT_FROM"));
            requestBody.put("eventtodate", getEventDate("EVENT_TO"));
            requestBody.put("deliverytype", getDeliveryType());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String formattedEntity = requestBody.toString();

        getHttpTask.userRequest(activity.getString(R.string.please_wait),
                514, domain, formattedEntity);
    }

    @Override
    public boolean isValidUploads() {
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            UploadFile file = GOTServicesApplication.uploadKeyLabels.get(key);

            if (file != null) {
                if (TextUtils.isEmpty(file.getFileId()) && !file.isOptional()) {
                    if (TextUtils.isEmpty(file.getFileUploadLabel())) {
                        activity.collapseExpandDetails(scrollView, uploadProofsLayout, uploadProofsArrow, true,
                                null, activity.getString(R.string.p_s, file.getFileUploadTitleLabel())
                                        .replaceAll(activity.getString(R.string.colonV), ""), true);
                    } else {
                        activity.collapseExpandDetails(scrollView, uploadProofsLayout, uploadProofsArrow, true,
                                null, activity.getString(R.string.please_upload).replace("!DOC_NAME!", file.getFileUploadLabel()), true);
                    }
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The host activity must be both a TAppFolio and an OnFragmentInteractionListener. The casts
     * throw ClassCastException otherwise.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        activity = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Single click dispatcher for every view registered in onCreateView. The keyboard is hidden
     * before any branch runs. Any exception from a branch is caught and ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();

            // Section header taps only toggle their section open or closed. Other code also clicks
            // these headers to collapse a finished section before revealing the next one.
            if (v.getId() == R.id.serviceTxtRL) {
                activity.collapseExpandDetails(scrollView, serviceLayout, serviceArrow, false, null, "", false);
            } else if (v.getId() == R.id.applicantTxtRL) {
                activity.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, false, null, "", false);
            } else if (v.getId() == R.id.applicantAddressDetailsTxtRL) {
                activity.collapseExpandDetails(scrollView, applicantAddressLayout, applicantAddressArrow, false, null, "", false);
            } else if (v.getId() == R.id.courierAddressTxtRL) {
                activity.collapseExpandDetails(scrollView, courierAddressLayout, courierArrow, false, null, "", false);
            } else if (v.getId() == R.id.districtCommissionerateTxtRL) {
                activity.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, false, null, "", false);
            } else if (v.getId() == R.id.uploadProofsTxtRL) {
                activity.collapseExpandDetails(scrollView, uploadProofsLayout, uploadProofsArrow, false, null, "", false);
            } else if (v.getId() == R.id.paymentDetailsTxtRL) {
                activity.collapseExpandDetails(scrollView, paymentDetailsInnerLayout, paymentDetailsArrow, false, null, "", false);
            } else if (v.getId() == R.id.verifyTV) {
                activity.closeDialog(confirmDialog);
                activity.clearOneFragmentBackStack();
            } else if (v.getId() == R.id.applicantDetailsContinueButton) {
                if (validateApplicantDetails()) {
                    getDistrictDetails();
                }
            } else if (v.getId() == R.id.btnServiceContinue) {
                if (TextUtils.isEmpty(serviceTypeEt.getText().toString().trim())) {
                    activity.collapseExpandDetails(scrollView, serviceLayout, serviceArrow, true,
                            serviceTypeEt, activity.getString(R.string.p_s, serviceTypeEt.getHint()), true);
                    return;
                }

                serviceContinueButton.setVisibility(View.GONE);
                serviceHeaderLayout.callOnClick();
                applicantDetailsView.setVisibility(View.VISIBLE);
                serviceTypeLayout.setEnabled(false);
            } else if (v.getId() == R.id.applicantAddressDetailsContinueButton) {
                if (validateAddressDetails()) {
                    requestDistricts();
                }
            } else if (v.getId() == R.id.courierDetailsProceedButton) {
                if (validateCourierDetails()) {
                    requestUploadList("POAD", 1001);
                }
            } else if (v.getId() == R.id.commissionerateDetailsContinueButton) {
                // The date inputs and picker icons are locked before the fees are requested, so
                // the dates priced in request 514 match the dates submitted later.
                if (validateCommissionerateDetails()) {
                    eventFromDayEt.setEnabled(false);
                    eventFromMonthEt.setEnabled(false);
                    eventFromYearEt.setEnabled(false);
                    eventFromIcon.setEnabled(false);
                    eventToDayEt.setEnabled(false);
                    eventToMonthEt.setEnabled(false);
                    eventToYearEt.setEnabled(false);
                    eventToIcon.setEnabled(false);
                    getPaymentDetails();
                }
            } else if (v.getId() == R.id.uploadDocContinueButton) {
                // The fee summary is rebuilt here as well, so the payment section shows current
                // rows when it first appears.
                if (isValidUploads()) {
                    showPaymentSummary();

                    uploadDocContinueButton.setVisibility(View.GONE);
                    uploadProofsHeaderLayout.callOnClick();
                    paymentDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.proceedToPayButton) {
                // Moves focus to the payment title so the screen scrolls away from the button
                // before any validation error scrolls elsewhere.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();

                boolean isAllSectionsValid = false;
                // Checks every section again in this order: applicant, address, courier,
                // commissionerate, uploads. The first failure expands its own section, and the
                // dialog opens only when all pass.
                if (validateApplicantDetails()) {
                    if (validateAddressDetails()) {
                        if (validateCourierDetails()) {
                            if (validateCommissionerateDetails()) {
                                if (isValidUploads()) {
                                    isAllSectionsValid = true;
                                }
                            }
                        }
                    }
                }

                if (isAllSectionsValid) {
                    showConfirmationDialog();
                }
            } else if (v.getId() == R.id.relationshipTypeET) {
                // A null item at index 0 means the spinner has no adapter data yet, so the search
                // screen is not opened. The chosen row returns through selectedPosition.
                Object preSel = relationTypeSpinner.getItemAtPosition(0);
                if (preSel == null) {
                    return;
                }
                activity.launchSearch(preSel.toString(), buildRelationshipArray(),
                        spinnerCallback, relationTypeSpinner);
            } else if (v.getId() == R.id.serviceTypeET) {
                Object preSel = serviceTypeSpinner.getItemAtPosition(0);
                if (preSel == null) {
                    return;
                }

                if (serviceTypeLayout == null) return;

                // The search is titled with the service layout's hint and lists serviceList by
                // "servicename". It stays empty until the list from request 1005 has arrived.
                activity.launchSearch(Objects.requireNonNull(serviceTypeLayout.getHint()).toString(), serviceList,
                        spinnerCallback, serviceTypeSpinner, "servicename");
            } else if (v.getId() == R.id.districtNameET) {
                Object preSel = districtSpinner.getItemAtPosition(0);
                if (preSel == null) {
                    return;
                }

                activity.launchSearch(preSel.toString(), districtList, spinnerCallback, districtSpinner);
            } else if (v.getId() == R.id.courierDistrictET) {
                Object preSel = courierDistrictSpinner.getItemAtPosition(0);
                if (preSel == null) {
                    return;
                }

                activity.launchSearch(preSel.toString(), districtList, spinnerCallback, courierDistrictSpinner);
            } else if (v.getId() == R.id.districtCommissionerateET) {
                Object preSel = commissionerateSpinner.getItemAtPosition(0);
                if (preSel == null) {
                    return;
                }

                activity.launchSearch(preSel.toString(), commissionerateList,
                        spinnerCallback, commissionerateSpinner, "distcommname");
            } else if (v.getId() == R.id.policeStationET) {
                Object preSel = policeStationSpinner.getItemAtPosition(0);
                if (preSel == null) {
                    return;
                }

                activity.launchSearch(preSel.toString(), policeStationList,
                        spinnerCallback, policeStationSpinner, "policestationname");
            } else if (v.getId() == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDialog);
                // Closes the confirmation dialog before building and launching the payment
                // request.
                submitForPayment();
            } else if (v.getId() == R.id.eventFromIV || v.getId() == R.id.eventToIV) {
                // The picker opens on today. The max date is built with maxMonth - 1 because
                // Calendar months are zero-based and maxMonth is not. The same Calendar is then
                // set back to today, using todayMonth as is, for the min date.
                eventDateKey = v.getId() == R.id.eventFromIV ? "EVENT_FROM" : "EVENT_TO";
                Calendar currDate = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(activity, this, todayYear, todayMonth, todayDay);
                currDate.set(maxYear, maxMonth - 1, maxDay);
                dialog.getDatePicker().setMaxDate(currDate.getTimeInMillis());
                currDate.set(Calendar.DAY_OF_MONTH, todayDay);
                currDate.set(Calendar.MONTH, todayMonth);
                currDate.set(Calendar.YEAR, todayYear);
                dialog.getDatePicker().setMinDate(currDate.getTime().getTime());

                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The locale is applied on every call, before the cached-view check, so a returning
        // fragment still uses the current language.
        String[] langLocalArray = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langLocalArray[APIDao.getInstance(activity).getLocaleIndex()]);

        // spinnerCallback is set before the early return, so it stays valid when the cached
        // rootView is reused. Reusing the view keeps every field and loaded list, and skips all
        // the wiring below.
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_event_bandhobust, container, false);

        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);

        // Without arguments serviceId stays 0 and serviceKey stays null. With arguments, a missing
        // "service" value becomes "MESEVA".
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceKey = getArguments().getString("service", "MESEVA");
            serviceName = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceName, true);

        scrollView = rootView.findViewById(R.id.scrollView);

        View missingLostDetailsView = rootView.findViewById(R.id.missingLostDetailsView);

        serviceLayout = missingLostDetailsView.findViewById(R.id.llServiceInner);
        serviceHeaderLayout = missingLostDetailsView.findViewById(R.id.serviceTxtRL);
        serviceHeaderLayout.setOnClickListener(this);
        serviceArrow = missingLostDetailsView.findViewById(R.id.serviceViewArrow);
        serviceTypeSpinner = missingLostDetailsView.findViewById(R.id.serviceTypeSP);
        serviceTypeLayout = missingLostDetailsView.findViewById(R.id.serviceTypeIL);
        serviceTypeLayout.setHint(activity.getString(R.string.service_required));
        serviceTypeEt = missingLostDetailsView.findViewById(R.id.serviceTypeET);
        serviceTypeEt.setOnClickListener(this);
        serviceContinueButton = missingLostDetailsView.findViewById(R.id.btnServiceContinue);
        serviceContinueButton.setOnClickListener(this);

        applicantDetailsView = rootView.findViewById(R.id.applicantDetailsView);
        applicantLayout = applicantDetailsView.findViewById(R.id.llApplicantInner);
        applicantHeaderLayout = applicantDetailsView.findViewById(R.id.applicantTxtRL);
        applicantHeaderLayout.setOnClickListener(this);
        applicantArrow = applicantDetailsView.findViewById(R.id.applicantViewArrow);
        applicantNameEt = applicantDetailsView.findViewById(R.id.applicantNameET);
        applicantSurnameEt = applicantDetailsView.findViewById(R.id.applicantSurnameET);
        genderRadioGroup = rootView.findViewById(R.id.radioGroupGender);
        applicantAgeEt = applicantDetailsView.findViewById(R.id.ageET);
        occupationEt = applicantDetailsView.findViewById(R.id.occupationET);
        relationTypeSpinner = applicantDetailsView.findViewById(R.id.relationshipTypeSpinner);
        relationTypeEt = applicantDetailsView.findViewById(R.id.relationshipTypeET);
        relationTypeEt.setOnClickListener(this);
        relativeFirstNameLayout = applicantDetailsView.findViewById(R.id.relativeFirstNameIL);
        relativeFirstNameEt = applicantDetailsView.findViewById(R.id.relativeFirstNameET);
        relativeLastNameLayout = applicantDetailsView.findViewById(R.id.relativeLastNameIL);
        relativeLastNameEt = applicantDetailsView.findViewById(R.id.relativeLastNameET);
        mobileNumberEt = applicantDetailsView.findViewById(R.id.mobileNumberET);
        emailEt = applicantDetailsView.findViewById(R.id.emailET);
        vehicleNoLayout = applicantDetailsView.findViewById(R.id.vehicleNoIL);
        vehicleNoEt = applicantDetailsView.findViewById(R.id.vehicleNoET);
        vehicleChassisNoLayout = applicantDetailsView.findViewById(R.id.vehicleChassisNoIL);
        vehicleChassisNoEt = applicantDetailsView.findViewById(R.id.vehicleChassisNoET);
        applicantContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContinueButton);
        applicantContinueButton.setOnClickListener(this);

        applicantAddressDetailsView = rootView.findViewById(R.id.applicantAddressDetailsView);
        applicantAddressLayout = applicantAddressDetailsView.findViewById(R.id.addressDetailsViewInnerLL);
        applicantAddressHeaderLayout = applicantAddressDetailsView.findViewById(R.id.applicantAddressDetailsTxtRL);
        applicantAddressHeaderLayout.setOnClickListener(this);
        applicantAddressArrow = applicantAddressDetailsView.findViewById(R.id.applicantAddressViewArrow);
        cityEt = applicantAddressDetailsView.findViewById(R.id.cityET);
        doorNoEt = applicantAddressDetailsView.findViewById(R.id.doorNoET);
        localityEt = applicantAddressDetailsView.findViewById(R.id.localityET);
        pincodeEt = applicantAddressDetailsView.findViewById(R.id.pincodeET);
        setOnEditorActionListner(pincodeEt);
        districtSpinner = applicantAddressDetailsView.findViewById(R.id.districtSpinner);
        districtNameEt = applicantAddressDetailsView.findViewById(R.id.districtNameET);
        districtNameEt.setOnClickListener(this);
        stateNameEt = applicantAddressDetailsView.findViewById(R.id.stateNameET);
        stateNameEt.setOnClickListener(this);
        addressContinueButton = applicantAddressDetailsView.findViewById(R.id.applicantAddressDetailsContinueButton);
        addressContinueButton.setOnClickListener(this);

        commissionerateDetailsView = rootView.findViewById(R.id.commissionerateDetailsView);
        commissionerateLayout = commissionerateDetailsView.findViewById(R.id.districtCommissionerateViewInnerLL);
        commissionerateArrow = commissionerateDetailsView.findViewById(R.id.districtCommissionerateViewArrow);
        commissionerateHeaderLayout = commissionerateDetailsView.findViewById(R.id.districtCommissionerateTxtRL);
        commissionerateHeaderLayout.setOnClickListener(this);
        commissionerateSpinner = commissionerateDetailsView.findViewById(R.id.districtCommissionerateSpinner);
        commissionerateEt = commissionerateDetailsView.findViewById(R.id.districtCommissionerateET);
        commissionerateEt.setOnClickListener(this);
        TextInputLayout remarksLayout = commissionerateDetailsView.findViewById(R.id.remarksIL);
        remarksEt = commissionerateDetailsView.findViewById(R.id.remarksET);
        jurisdictionRadioGroup = commissionerateDetailsView.findViewById(R.id.radioGroupJurisdiction);
        policeStationSpinner = commissionerateDetailsView.findViewById(R.id.policeStationSpinner);
        policeStationLayout = commissionerateDetailsView.findViewById(R.id.policeStationIL);
        policeStationEt = commissionerateDetailsView.findViewById(R.id.policeStationET);
        policeStationEt.setOnClickListener(this);
        nearestLandmarkLayout = commissionerateDetailsView.findViewById(R.id.nearestLandmarkIL);
        nearestLandmarkEt = commissionerateDetailsView.findViewById(R.id.nearestLandmarkET);
        jurisdictionRadioGroup.setOnCheckedChangeListener((group, checkedId) ->
                onJurisdictionChanged(group, checkedId));

        eventFromDateLayout = commissionerateDetailsView.findViewById(R.id.eventFromDateLayout);
        eventToDateLayout = commissionerateDetailsView.findViewById(R.id.eventToDateLayout);
        eventFromDayEt = commissionerateDetailsView.findViewById(R.id.eventFromDayET);
        eventFromMonthEt = commissionerateDetailsView.findViewById(R.id.eventFromMonthET);
        eventFromYearEt = commissionerateDetailsView.findViewById(R.id.eventFromYearET);
        eventFromIcon = commissionerateDetailsView.findViewById(R.id.eventFromIV);
        eventFromIcon.setOnClickListener(this);
        addDateChangeWatcher(eventFromDayEt);
        addDateChangeWatcher(eventFromMonthEt);
        addDateChangeWatcher(eventFromYearEt);

        eventToDayEt = commissionerateDetailsView.findViewById(R.id.eventToDayET);
        eventToMonthEt = commissionerateDetailsView.findViewById(R.id.eventToMonthET);
        eventToYearEt = commissionerateDetailsView.findViewById(R.id.eventToYearET);
        eventToIcon = commissionerateDetailsView.findViewById(R.id.eventToIV);
        eventToIcon.setOnClickListener(this);
        addDateChangeWatcher(eventToDayEt);
        addDateChangeWatcher(eventToMonthEt);
        addDateChangeWatcher(eventToYearEt);

        TextInputLayout noOfDaysLayout = commissionerateDetailsView.findViewById(R.id.noOfDaysIL);
        noOfDaysEt = commissionerateDetailsView.findViewById(R.id.noOfDaysET);

        // The date fields and the day count start out visible, which is what
        // validateCommissionerateDetails expects before it checks the dates.
        eventFromDateLayout.setVisibility(View.VISIBLE);
        eventToDateLayout.setVisibility(View.VISIBLE);
        noOfDaysLayout.setVisibility(View.VISIBLE);
        noOfDaysEt.setText(activity.getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!", "0"));

        // Event dates may range from today up to the date returned by getDateAfterPeriod(2, 3, ...)
        Calendar cal = Calendar.getInstance();
        String startDateStr = Utils.getDateAfterPeriod(2, 3,
                "dd/MM/yyyy");

        // Splits the dd/MM/yyyy result into day, month and year tokens. The month token is
        // one-based, unlike the Calendar month read just below.
        String[] tokens = startDateStr.split("/");

        todayDay = cal.get(Calendar.DAY_OF_MONTH);
        todayMonth = cal.get(Calendar.MONTH);
        todayYear = cal.get(Calendar.YEAR);

        maxDay = Integer.parseInt(tokens[0]);
        maxMonth = Integer.parseInt(tokens[1]);
        maxYear = Integer.parseInt(tokens[2]);

        remarksLayout.setHint(activity.getString(R.string.prompt_remarks));

        commissionerateContinueButton = commissionerateDetailsView.findViewById(R.id.commissionerateDetailsContinueButton);
        commissionerateContinueButton.setOnClickListener(this);

        courierDetailsView = rootView.findViewById(R.id.courierDetailsView);
        courierArrow = courierDetailsView.findViewById(R.id.courierAddressViewArrow);
        courierAddressLayout = courierDetailsView.findViewById(R.id.llCourierAddressInner);
        courierAddressHeaderLayout = courierDetailsView.findViewById(R.id.courierAddressTxtRL);
        courierAddressHeaderLayout.setOnClickListener(this);
        courierNoteTv = courierDetailsView.findViewById(R.id.courierNoteTv);
        availCourierLayout = courierDetailsView.findViewById(R.id.llAvailCourier);
        courierRadioGroup = courierDetailsView.findViewById(R.id.radioGroupCourier);
        courierRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onCourierChanged(group, checkedId));
        courierDistrictSpinner = courierDetailsView.findViewById(R.id.courierDistrictSpinner);
        courierDistrictEt = courierDetailsView.findViewById(R.id.courierDistrictET);
        courierDistrictEt.setOnClickListener(this);
        courierDoorNumEt = courierDetailsView.findViewById(R.id.courierDoorNumET);
        courierLocalityEt = courierDetailsView.findViewById(R.id.courierLocalityET);
        courierCityEt = courierDetailsView.findViewById(R.id.courierCityET);
        courierPincodeEt = courierDetailsView.findViewById(R.id.courierPincodeET);
        // The pincode check started here reports back through onFinish under
        // Constants.PINCODE_VALIDATOR, which sets pincodeVerified.
        activity.validateCourierPincode(String.valueOf(serviceId), courierPincodeEt, this);
        courierProceedButton = courierDetailsView.findViewById(R.id.courierDetailsProceedButton);
        courierProceedButton.setOnClickListener(this);

        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setText(activity.getString(R.string.proceed));
        uploadDocContinueButton.setOnClickListener(this);
        uploadProofsLayout = uploadProofsView.findViewById(R.id.llProofsLayoutInner);
        uploadProofsArrow = uploadProofsView.findViewById(R.id.uploadProofsViewArrow);
        proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        uploadProofsHeaderLayout = uploadProofsView.findViewById(R.id.uploadProofsTxtRL);
        uploadProofsHeaderLayout.setOnClickListener(this);

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        paymentDetailsLayout = paymentDetailsView.findViewById(R.id.paymentDetailsLayout);
        paymentDetailsInnerLayout = paymentDetailsView.findViewById(R.id.llPaymentDetailsInner);
        paymentDetailsArrow = paymentDetailsView.findViewById(R.id.paymentDetailsViewArrow);
        RelativeLayout paymentDetailsHeaderLayout = paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL);
        paymentDetailsHeaderLayout.setOnClickListener(this);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Prefills name, mobile and email from stored user data. The dirty check also reads these
        // fields.
        applicantNameEt.setText(apiDao.getString("firstname", ""));
        mobileNumberEt.setText(apiDao.getString("userMobileNumber", ""));
        emailEt.setText(apiDao.getString("email", ""));

        // The service list is fetched as soon as the form is built, so the service search has data
        // to show.
        requestServiceList();

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, hence month + 1. Day and month are padded to two
        // digits: month 0 and day 7 give "07" and "01". Each setText fires the date watcher. The
        // cursor is then moved to the end of the year field.
        String formattedDate = (dayOfMonth) + "/" + (month + 1) + "/" + year;

        (eventDateKey.equalsIgnoreCase("EVENT_FROM") ? eventFromDayEt : eventToDayEt).setText(formattedDate.split("/")[0].length() == 1
                ? "0" + formattedDate.split("/")[0] : formattedDate.split("/")[0]);

        (eventDateKey.equalsIgnoreCase("EVENT_FROM") ? eventFromMonthEt : eventToMonthEt).setText(formattedDate.split("/")[1].length() == 1
                ? "0" + formattedDate.split("/")[1] : formattedDate.split("/")[1]);

        (eventDateKey.equalsIgnoreCase("EVENT_FROM") ? eventFromYearEt : eventToYearEt).setText(formattedDate.split("/")[2]);

        (eventDateKey.equalsIgnoreCase("EVENT_FROM") ? eventFromYearEt : eventToYearEt).setSelection(
                (eventDateKey.equalsIgnoreCase("EVENT_FROM") ? eventFromYearEt : eventToYearEt).getText().toString().trim().length()
        );
    }

    @Override
    public void onError(String errMsg, int requestCode) {
        try {
            // A failed service-list request goes through showResDescMsg because that list is
            // needed before the form can start. Any other failure is shown as a toast.
            if (requestCode == 1005) {
                activity.showResDescMsg(errMsg, true);
            } else {
                activity.showToast(activity, errMsg);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object result, int requestCode) {
        // A null result is ignored. Every handler below counts resCode "000" as success and
        // otherwise shows the server's resDesc. Parse errors and other exceptions are only logged.
        if (result == null) {
            return;
        }
        try {
            JSONObject resultObj = new JSONObject(result.toString());

            switch (requestCode) {
                // Response to getDistrictDetails: fills the address district spinner behind a
                // prompt row, hides the applicant continue button, collapses the applicant section
                // and reveals the address section.
                case 502:
                    TraceUtils.logE(logTag, "District list: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        districtList = resultObj.optJSONArray("items");
                        List<String> selectDistrict = Utils.getStringListFromJson(districtList, "name");
                        selectDistrict.add(0, activity.getString(R.string.select_district));
                        Utils.setSpinnerValues(activity, districtSpinner, selectDistrict);

                        applicantContinueButton.setVisibility(View.GONE);
                        applicantHeaderLayout.callOnClick();
                        applicantAddressDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                // Response to requestPoliceStations: caches the stations for the "yes"
                // jurisdiction branch and fills the spinner behind a prompt row. It does not
                // change which section is shown.
                case 512:
                    TraceUtils.logE(logTag, "Police stations list: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        policeStationList = resultObj.optJSONArray("items");
                        List<String> selectPoliceStation = Utils.getStringListFromJson(policeStationList, "policestationname");
                        selectPoliceStation.add(0, activity.getString(R.string.police_station));
                        Utils.setSpinnerValues(activity, policeStationSpinner, selectPoliceStation);
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                // The first link of the upload-list chain that starts at courier proceed. It
                // stores the POAD choices and requests POID. A failure at any link stops the
                // chain, and the upload section is not revealed.
                case 1001:
                    TraceUtils.logE(logTag, "Address Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        addressProofList = resultObj.optJSONArray("items");
                        requestUploadList("POID", 1002);
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                case 1002:
                    TraceUtils.logE(logTag, "ID Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        idProofList = resultObj.optJSONArray("items");
                        requestUploadList("POPT", 1003);
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                case 1003:
                    TraceUtils.logE(logTag, "Petition Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        petitionProofList = resultObj.optJSONArray("items");
                        requestUploadList("POOT", 1004);
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                // The last link of the chain. It resets the application-wide upload map, so
                // entries from an earlier form are dropped, then adds the four proof types, each
                // with its list of choices. Only then does it build the upload views and move from
                // the courier section to the uploads section.
                case 1004:
                    TraceUtils.logE(logTag, "Other Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        JSONArray otherProofList = resultObj.optJSONArray("items");
                        GOTServicesApplication.uploadKeyLabels.clear();
                        GOTServicesApplication.uploadKeyLabels.put("POAD", new UploadFile(false, "POAD", activity.getString(R.string.address_proof), "", false, R.string.address_proof, addressProofList));
                        GOTServicesApplication.uploadKeyLabels.put("POID", new UploadFile(false, "POID", activity.getString(R.string.upload_id_proof), "", false, R.string.upload_id_proof, idProofList));
                        GOTServicesApplication.uploadKeyLabels.put("POPT", new UploadFile(false, "POPT", activity.getString(R.string.petition_proof), "", false, R.string.petition_proof, petitionProofList));
                        GOTServicesApplication.uploadKeyLabels.put("POOT", new UploadFile(false, "POOT", activity.getString(R.string.others), "", false, R.string.others, otherProofList));
                        populateUploadLayoutForPoliceNoc(proofsLayout);

                        courierProceedButton.setVisibility(View.GONE);
                        courierAddressHeaderLayout.callOnClick();
                        uploadProofsView.setVisibility(View.VISIBLE);
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                case 1005:
                    TraceUtils.logE(logTag, "Services List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        serviceList = resultObj.optJSONArray("items");
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                // Response to requestDistricts: fills the commissionerate spinner, hides the
                // address continue button, collapses the address section and reveals the
                // commissionerate section.
                case 511:
                    TraceUtils.logE(logTag, "District/Commissionerate list: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        commissionerateList = resultObj.optJSONArray("items");
                        List<String> selectDistrict = Utils.getStringListFromJson(commissionerateList, "distcommname");
                        selectDistrict.add(0, activity.getString(R.string.district_commissionerate));
                        Utils.setSpinnerValues(activity, commissionerateSpinner, selectDistrict);

                        addressContinueButton.setVisibility(View.GONE);
                        applicantAddressHeaderLayout.callOnClick();
                        commissionerateDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                // Each success refreshes the fee summary. The step moves forward only while the
                // courier section is still hidden, which is true only for the first response.
                // Later responses, triggered by courier radio changes, just refresh the fees.
                case 514:
                    TraceUtils.logE(logTag, "Payment Details: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        paymentDetails = resultObj;
                        showPaymentSummary();

                        if (courierDetailsView.getVisibility() == View.GONE) {
                            commissionerateContinueButton.setVisibility(View.GONE);
                            commissionerateHeaderLayout.callOnClick();
                            lockApplicantDetails();
                            courierDetailsView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.showResDescMsg(resultObj, "resDesc");
                    }
                    break;
                // Records whether the courier pincode is serviceable and marks the field with a
                // tick or a warning icon. On rejection, any existing message dialog is removed
                // before the server's message is shown, so two dialogs do not stack.
                case Constants.PINCODE_VALIDATOR:
                    TraceUtils.logE(logTag, "Pincode Response: " + result.toString());
                    if ("000".equalsIgnoreCase(resultObj.optString("resCode"))) {
                        pincodeVerified = true;
                        courierPincodeEt.setError(null);
                        courierPincodeEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                    } else {
                        courierPincodeEt.setError(null);
                        courierPincodeEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);

                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message),
                                "", activity.getResDescMsg(resultObj, "resDesc"))
                                .show(activity.getSupportFragmentManager(), "msgDetailDialog");
                        pincodeVerified = false;
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mListener.onFragmentInteraction(serviceName, deptTitle, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The title is reported to the host and a screen view is logged once the view exists.
        super.onViewCreated(view, savedInstanceState);

        mListener.onFragmentInteraction(serviceName, deptTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceName);
    }

    /**
     * Receives picks from the search screen. The spinner is set to the chosen position first. The
     * text field is then filled from the matching source list at position - 1, so position 1 reads
     * item 0.
     */
    @Override
    public void selectedPosition(final Integer position, final Spinner spinnerName) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinnerName.setSelection(position);

        try {
            // The relationship list is rebuilt here from resources, so it matches the one shown in
            // the search. Choosing the "self" string hides and clears the relative-name fields,
            // and any other choice shows them.
            if (spinnerName.getId() == R.id.relationshipTypeSpinner) {
                relationTypeEt.setText(Utils.getString((JSONObject) buildRelationshipArray().get(position - 1), "name"));

                if (relationTypeEt.getText().toString().trim().equals(activity.getString(R.string.self))) {
                    relativeFirstNameLayout.setVisibility(View.GONE);
                    relativeLastNameLayout.setVisibility(View.GONE);
                    relativeFirstNameEt.setText("");
                    relativeLastNameEt.setText("");
                } else {
                    relativeFirstNameLayout.setVisibility(View.VISIBLE);
                    relativeLastNameLayout.setVisibility(View.VISIBLE);
                }
            } else if (spinnerName.getId() == R.id.districtSpinner) {
                districtNameEt.setText(Utils.getString((JSONObject) districtList.get(position - 1), "name"));
            } else if (spinnerName.getId() == R.id.courierDistrictSpinner) {
                courierDistrictEt.setText(Utils.getString((JSONObject) districtList.get(position - 1), "name"));
            } else if (spinnerName.getId() == R.id.districtCommissionerateSpinner) {
                // A new commissionerate makes the old stations invalid. The station text and
                // selection are cleared, the cache is set to null and a new list is requested
                // right away.
                commissionerateEt.setText(Utils.getString((JSONObject) commissionerateList.get(position - 1), "distcommname"));

                policeStationEt.setText("");
                policeStationSpinner.setSelection(0);
                policeStationList = null;
                requestPoliceStations();
            } else if (spinnerName.getId() == R.id.policeStationSpinner) {
                policeStationEt.setText(Utils.getString((JSONObject) policeStationList.get(position - 1), "policestationname"));
            } else if (spinnerName.getId() == R.id.serviceTypeSP) {
                serviceTypeEt.setText(Utils.getString((JSONObject) serviceList.get(position - 1), "servicename"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Creates a new dialog on every call and keeps it in confirmDialog. The verifyTV and
     * continueSubmitTV branches of onClick use that field to close it.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
