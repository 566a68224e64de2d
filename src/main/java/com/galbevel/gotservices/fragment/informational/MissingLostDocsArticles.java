/*
 * Runs a multi-step application form for police services: service choice, applicant details,
 * address, district commissionerate, proof uploads, then payment. The fields of each section are
 * checked by a validate method. Its continue button then sends a signed JSON request through
 * HTTPPostTask, and onFinish opens the next section only when the response's resCode is "000", so
 * sections unlock strictly in order. Lists from the server (services, districts, commissionerates,
 * police stations, proof types) are kept as JSONArray fields. Each backs a spinner whose index 0
 * is a prompt entry, so a spinner position p maps to array index p - 1 throughout.
 * submitApplication gathers every section into one body and hands it to the host's payment flow.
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

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissingLostDocsArticles extends Parent
        implements SpinnerCallback, DatePickerDialog.OnDateSetListener {

    /**
     * Used as the log tag for response traces in onFinish.
     */
    private final String TAG = MissingLostDocsArticles.class.getName();
    /**
     * Payment row labels keyed by response field name; being a LinkedHashMap, rows are drawn in
     * insertion order (service fee, user charge, total). Filled and cleared together with
     * valuesMap.
     */
    private final LinkedHashMap<String, String> labelsMap = new LinkedHashMap<>();
    /**
     * Amounts for the same keys as labelsMap, taken from the payment response; showPaymentDetails
     * looks each label's key up here.
     */
    private final LinkedHashMap<String, String> valuesMap = new LinkedHashMap<>();
    private View rootView;
    /**
     * Set in onAttach by casting the attaching context; nearly every UI and network call goes
     * through it, so it must be set before onCreateView runs.
     */
    private TAppFolio host;
    /**
     * Set to this fragment in onCreateView and passed to host.launchSearch, so a search pick comes
     * back through selectedPosition.
     */
    private SpinnerCallback callback;
    private APIDao apiDao;
    private OnFragmentInteractionListener interactionListener;
    /**
     * Sent as the Service header of the payment request only; taken from the "service" argument
     * with "MESEVA" as default, while other requests send that header value directly.
     */
    private String service;
    /**
     * Chooses the action codes, the extra fields shown and the extra request fields; 0 when the
     * arguments bundle lacks "serviceID".
     */
    private int serviceId;

    // #START# ################ Services ################
    private Button serviceContinueButton;
    private View applicantView;
    private View addressView;
    private View commissionerateView;
    private View uploadView;
    private View paymentView;
    private ScrollView scrollView;
    private String serviceName;
    private String deptTitle;
    /**
     * Holds the whole JSON response of the 514 request; showPaymentDetails and submitApplication
     * read servicefee, servicefeecsc and totalamount from it with optString.
     */
    private JSONObject paymentValues;
    private EditText serviceTypeField;
    /**
     * Created fresh by each showConfirmationDialog; onClick closes it for the verifyTV and
     * continueSubmitTV ids.
     */
    private ConfirmDetailsDialog confirmDialog;
    // #END# ################ Services ################
    private TextInputLayout serviceTypeLayout;

    // #START# ################ Service Details ################
    private LinearLayout serviceLayout;
    private RelativeLayout serviceHeader;
    private ImageView serviceArrow;
    private Spinner serviceSpinner;
    /**
     * Items of the 1005 response; the service spinner holds these names after a prompt at index 0.
     */
    private JSONArray serviceList;
    // #END# ################ Service Details ################

    // #START# ################ Applicant Information ################
    private LinearLayout applicantLayout;
    private RelativeLayout applicantHeader;
    private ImageView applicantArrow;
    private Button applicantContinueButton;
    private EditText applicantNameField;
    private EditText surnameField;
    private RadioGroup genderGroup;
    private EditText ageField;
    private EditText occupationField;
    private Spinner relationshipSpinner;
    private EditText relationshipTypeField;
    private TextInputLayout relativeFirstNameLayout;
    private EditText relativeFirstNameField;
    private TextInputLayout relativeLastNameLayout;
    private EditText relativeLastNameField;
    private EditText mobileField;
    private EditText emailField;
    private TextInputLayout vehicleNoLayout;
    private EditText vehicleNoField;
    private TextInputLayout vehicleChassisLayout;
    private EditText vehicleChassisField;
    // #END# ################ Applicant Information ################

    // #START# ################ Address Details ################
    private LinearLayout addressLayout;
    private RelativeLayout addressHeader;
    private ImageView addressArrow;
    private Button addressContinueButton;
    private EditText doorNoField;
    private EditText localityField;
    private EditText pincodeField;
    private Spinner districtSpinner;
    private EditText districtField;
    private EditText stateField;
    private EditText cityField;
    /**
     * Items of the 502 response, mirrored by districtSpinner with a "select district" prompt at
     * index 0.
     */
    private JSONArray districtList;
    // #END# ################ Address Details ################

    // #START# ################ Commissionerate Details ################
    private LinearLayout commissionerateLayout;
    private ImageView commissionerateArrow;
    private RelativeLayout commissionerateHeader;
    private Spinner districtCommissionerateSpinner;
    private EditText commissionerateField;
    private EditText policeStationField;
    private EditText nearestLandmarkField;
    private EditText remarksField;
    private RadioGroup jurisdictionGroup;
    private Spinner policeStationSpinner;
    private TextInputLayout policeStationLayout;
    private TextInputLayout nearestLandmarkLayout;
    /**
     * Items of the 511 response; each item's "discommid" is sent when asking for police stations
     * and when submitting.
     */
    private JSONArray districtCommissionerates;
    /**
     * Items of the 512 response; reset to null when a new commissionerate is picked so
     * onJurisdictionChanged knows to ask again.
     */
    private JSONArray policeStations;
    private Button commissionerateContinueButton;
    private RelativeLayout eventFromDateLayout;
    private ImageView eventFromIcon;
    private EditText eventFromDayField;
    private EditText eventFromMonthField;
    private EditText eventFromYearField;
    private RelativeLayout eventToDateLayout;
    private ImageView eventToIcon;
    private EditText eventToDayField;
    private EditText eventToMonthField;
    private EditText eventToYearField;
    private EditText noOfDaysField;
    /**
     * minDay, minMonth and minYear hold the latest allowed event date, parsed from a dd/MM/yyyy
     * string, so minMonth is 1-based; the picker subtracts one before using it.
     */
    private int minDay;
    private int minMonth;
    private int minYear;
    /**
     * Tells onDateSet which trio of day, month and year fields to fill: "EVENT_FROM" picks the
     * from fields, any other value the to fields.
     */
    private String pickedDateKey = "";
    /**
     * pickedDay, pickedMonth and pickedYear start as today from Calendar, so pickedMonth is
     * 0-based; they are the earliest allowed event date and the picker's start date.
     */
    private int pickedDay;
    private int pickedMonth;
    private int pickedYear;
    // #END# ################ Commissionerate Details ################

    // #START# ################ Upload Proofs Details ################
    private LinearLayout uploadLayout;
    private RelativeLayout uploadHeader;
    private ImageView uploadArrow;
    private Button uploadContinueButton;
    private LinearLayout proofsLayout;
    /**
     * Proof lists from the 1001, 1002 and 1003 responses are held here until the 1004 response
     * arrives and all four lists are placed into the shared upload map together.
     */
    private JSONArray addressProofs;
    private JSONArray idProofs;
    private JSONArray petitionProofs;
    // #END# ################ Upload Proofs Details ################

    // #START# ################ Payment Details ################
    private LinearLayout paymentLayout;
    private LinearLayout paymentDetailsLayout;
    private ImageView paymentArrow;
    // #END# ################ Payment Details ################

    @Override
    public boolean back() {
        // Asks for confirmation only when the form counts as modified; returning false otherwise
        // lets the back press go ahead.
        if (isDirty()) return displayGoBackConfirmation();
        return false;
    }

    /**
     * Gathers the seven primary applicant views and passes them to the inherited getCurrentText;
     * isDirty treats any non-empty result as a change.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> dataList = new ArrayList<>();
        dataList.add(applicantNameField);
        dataList.add(surnameField);
        dataList.add(mobileField);
        dataList.add(emailField);
        dataList.add(genderGroup);
        dataList.add(ageField);
        dataList.add(occupationField);
        return getCurrentText(dataList);
    }

    public boolean isDirty() {
        try {
            final String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Modified if that text is non-empty or the inherited isDirty flag is set; an
            // exception while reading the views counts as not modified.
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public boolean isValidUploads() {
        // Walks the application-wide upload map filled by the 1004 response and stops at the first
        // required entry with no file id. It opens the upload section with a message, using the
        // title label when the entry has no upload label. Entries marked optional, or already
        // holding a file id, pass.
        for (String eachKey : GOTServicesApplication.uploadKeyLabels.keySet()) {
            UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(eachKey);
            if (uploadFile != null && TextUtils.isEmpty(uploadFile.getFileId()) && !uploadFile.isOptional()) {
                if (TextUtils.isEmpty(uploadFile.getFileUploadLabel())) {
                    // The colonV string is stripped from the title so the message does not carry a
                    // trailing separator into the sentence.
                    host.collapseExpandDetails(scrollView, uploadLayout, uploadArrow, true, null,
                            host.getString(R.string.p_s, uploadFile.getFileUploadTitleLabel())
                                    .replaceAll(host.getString(R.string.colonV), ""), true);
                } else {
                    host.collapseExpandDetails(scrollView, uploadLayout, uploadArrow, true, null,
                            host.getString(R.string.please_upload).replace("!DOC_NAME!", uploadFile.getFileUploadLabel()), true);
                }
                return false;
            }
        }
        return true;
    }

    private void addTextWatcher(EditText editText) {
        // Every edit of a day, month or year field recomputes the day count, so the count follows
        // both typing and onDateSet.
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

    /**
     * Asks for the district commissionerate list once the address is valid; the answer comes to
     * onFinish under code 511, which fills the commissionerate spinner and opens that section.
     */
    private void requestPoliceNocInfo() {
        final String domain = Utils.getPropertyValue(host, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(host, this);
        httpPostTask.setSignatureEnable(true);
        final Item reqHeadersItem = APIConstants.getReqHeaders(host);
        reqHeadersItem.setAttribute("Service", "MESEVA");
        // The request builders in this class share one shape: signed request, common headers plus
        // Service and Action, and a body of tid (the current millisecond time), the stored mobile
        // number and channel. They differ only in Action, body extras and the result code passed
        // to userRequest.
        reqHeadersItem.setAttribute("Action", "188");
        reqHeadersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeadersItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + reqHeadersItem);
        httpPostTask.setContentType("application/json");
        JSONObject reqParams = new JSONObject();
        try {
            long tid = System.currentTimeMillis();
            reqParams.put("tid", "" + tid);
            reqParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqParams.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("Please wait", 511, domain, reqParams.toString());
    }

    /**
     * Sends one proof-type request; onFinish chains POAD (1001) to POID (1002) to POPT (1003) to
     * POOT (1004), each step starting the next only on success, so the upload section opens only
     * after all four lists arrive.
     */
    private void requestProofList(String proofType, int actionCode) {
        final String domain = Utils.getPropertyValue(host, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(host, this);
        httpPostTask.setSignatureEnable(true);
        final Item reqHeadersItem = APIConstants.getReqHeaders(host);
        reqHeadersItem.setAttribute("Service", "MESEVA");
        reqHeadersItem.setAttribute("Action", "200");
        reqHeadersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeadersItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + reqHeadersItem);
        httpPostTask.setContentType("application/json");
        JSONObject reqParams = new JSONObject();
        try {
            long tid = System.currentTimeMillis();
            reqParams.put("tid", "" + tid);
            reqParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqParams.put("channel", "ANDROID");
            reqParams.put("prooftype", proofType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("Please wait", actionCode, domain, reqParams.toString());
    }

    /**
     * Fetches police stations for the selected commissionerate; the answer comes to onFinish as
     * code 512.
     */
    private void requestPoliceStations() {
        final String domain = Utils.getPropertyValue(host, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(host, this);
        httpPostTask.setSignatureEnable(true);
        final Item reqHeadersItem = APIConstants.getReqHeaders(host);
        reqHeadersItem.setAttribute("Service", "MESEVA");
        reqHeadersItem.setAttribute("Action", "189");
        reqHeadersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeadersItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + reqHeadersItem);
        httpPostTask.setContentType("application/json");
        JSONObject reqParams = new JSONObject();
        try {
            long tid = System.currentTimeMillis();
            reqParams.put("tid", "" + tid);
            reqParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqParams.put("channel", "ANDROID");
            // Spinner position minus one, because index 0 of districtCommissionerateSpinner is the
            // prompt added in the 511 handler.
            reqParams.put("commissionerateid", Utils.getString((JSONObject) districtCommissionerates.get((districtCommissionerateSpinner.getSelectedItemPosition() - 1)), "discommid"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("Please wait", 512, domain, reqParams.toString());
    }

    /**
     * Rebuilds the relationship choices from the string-array resource as objects with a "name"
     * key, the form host.launchSearch and selectedPosition expect; it is rebuilt on each use, not
     * cached.
     */
    private JSONArray buildRelationshipList() {
        String[] relations = host.getResources().getStringArray(R.array.array_relationships);
        JSONArray relationsList = new JSONArray();
        for (String relation : relations) {
            JSONObject eachRelation = new JSONObject();
            try {
                eachRelation.put("name", relation);
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
            relationsList.put(eachRelation);
        }
        return relationsList;
    }

    /**
     * Returns the from or to date as dd/MM/yyyy, or "" if any of its three fields is blank. A
     * single-digit day or month gets a leading zero and the year is used as typed, so day "7" and
     * month "3" give "07/03/" followed by the year. Any eventType other than "EVENT_FROM" reads
     * the to fields.
     */
    private String getEventDate(String eventType) {
        String fromDate = "";
        if (eventType.equalsIgnoreCase("EVENT_FROM")) {
            if (eventFromDayField.getText().toString().trim().equals("")
                    || eventFromMonthField.getText().toString().trim().equals("")
                    || eventFromYearField.getText().toString().trim().equals("")) {
                return fromDate;
            }
            fromDate += eventFromDayField.getText().toString().trim().length() == 1 ? ("0" + eventFromDayField.getText().toString().trim()) :
                    eventFromDayField.getText().toString().trim();
            fromDate += "/";
            fromDate += eventFromMonthField.getText().toString().trim().length() == 1 ? ("0" + eventFromMonthField.getText().toString().trim()) :
                    eventFromMonthField.getText().toString().trim();
            fromDate += "/" + eventFromYearField.getText().toString().trim();
        } else {
            if (eventToDayField.getText().toString().trim().equals("")
                    || eventToMonthField.getText().toString().trim().equals("")
                    || eventToYearField.getText().toString().trim().equals("")) {
                return fromDate;
            }
            fromDate += eventToDayField.getText().toString().trim().length() == 1 ? ("0" + eventToDayField.getText().toString().trim()) :
                    eventToDayField.getText().toString().trim();
            fromDate += "/";
            fromDate += eventToMonthField.getText().toString().trim().length() == 1 ? ("0" + eventToMonthField.getText().toString().trim()) :
                    eventToMonthField.getText().toString().trim();
            fromDate += "/" + eventToYearField.getText().toString().trim();
        }
        return fromDate;
    }

    /**
     * First request of the form, sent from onCreateView; the action code is picked by serviceId,
     * with the last branch covering any service besides the two named, and the result comes back
     * as code 1005.
     */
    private void requestServiceInfo() {
        final String domain = Utils.getPropertyValue(host, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(host, this);
        httpPostTask.setSignatureEnable(true);
        final Item reqHeadersItem = APIConstants.getReqHeaders(host);
        reqHeadersItem.setAttribute("Service", "MESEVA");
        int requiredAction;
        if (serviceId == Constants.SERVICE_MISSING_LOST_DOCS_ARTICLES)
            requiredAction = 216;
        else if (serviceId == Constants.SERVICE_ISSUANCE_OF_CERTIFICATES)
            requiredAction = 220;
        else
            requiredAction = 234;
        reqHeadersItem.setAttribute("Action", "" + requiredAction);
        reqHeadersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeadersItem);
        httpPostTask.setContentType("application/json");
        JSONObject reqParams = new JSONObject();
        try {
            long tid = System.currentTimeMillis();
            reqParams.put("tid", "" + tid);
            reqParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqParams.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("Please wait", 1005, domain, reqParams.toString());
    }

    /**
     * Checks the address section top to bottom and stops at the first failure, opening the section
     * and focusing the failing field with a message. District uses the "please select" message
     * with the last flag true, like other spinner-backed fields; text fields use "please enter"
     * and false. Door number needs at least one digit and the PIN must pass Utils.isPINValid.
     */
    private boolean validateAddress() {
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            host.collapseExpandDetails(scrollView, addressLayout, addressArrow, true, districtField,
                    host.getString(R.string.p_s, districtField.getHint()), true);
            return false;
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, addressLayout, addressArrow, true, cityField,
                    host.getString(R.string.p_e_, cityField.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(doorNoField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, addressLayout, addressArrow, true, doorNoField,
                    host.getString(R.string.p_e_, doorNoField.getHint()), false);
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(doorNoField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, addressLayout, addressArrow, true, doorNoField,
                    host.getString(R.string.door_number_shld_have_atlst_1_number), false);
            return false;
        } else if (TextUtils.isEmpty(localityField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, addressLayout, addressArrow, true, localityField,
                    host.getString(R.string.p_e_, localityField.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(pincodeField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, addressLayout, addressArrow, true, pincodeField,
                    host.getString(R.string.p_e_pin_code), false);
            return false;
        } else if (!Utils.isPINValid(pincodeField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, addressLayout, addressArrow, true, pincodeField,
                    host.getString(R.string.p_e_valid_pin_code), false);
            return false;
        }
        return true;
    }

    /**
     * Checks the applicant section in screen order and stops at the first failure. Relative names
     * are required only while their layouts are visible, which selectedPosition ties to the
     * relationship choice; vehicle fields only while vehicleNoLayout is visible.
     */
    private boolean validateApplicant() {
        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, applicantNameField,
                    host.getString(R.string.p_e_applicant_name), false);
            return false;
        } else if (TextUtils.isEmpty(surnameField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, surnameField,
                    host.getString(R.string.p_e, surnameField.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(ageField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, ageField,
                    host.getString(R.string.p_e, ageField.getHint()), false);
            return false;
        } else if ((Integer.parseInt(ageField.getText().toString().trim()) < 18) ||
                (Integer.parseInt(ageField.getText().toString().trim()) > 120)) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, ageField,
                    host.getString(R.string.p_e_age_should_be_in_between_18_120), false);
            return false;
        } else if (TextUtils.isEmpty(occupationField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, occupationField,
                    host.getString(R.string.p_e, occupationField.getHint()), false);
            return false;
        } else if (relationshipSpinner.getSelectedItemPosition() <= 0) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, relativeFirstNameField,
                    host.getString(R.string.p_s, relationshipTypeField.getHint()), true);
            return false;
        } else if (relativeFirstNameLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(relativeFirstNameField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, relativeFirstNameField,
                    host.getString(R.string.p_e, relativeFirstNameField.getHint()), false);
            return false;
        } else if (relativeLastNameLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(relativeLastNameField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, relativeLastNameField,
                    host.getString(R.string.p_e, relativeLastNameField.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, mobileField,
                    host.getString(R.string.prompt_mobile) + " " + host.getString(R.string.required_str), false);
            return false;
        } else if (!Utils.isMobileNumberValid(mobileField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, mobileField,
                    host.getString(R.string.prompt_mobile) + " " + host.getString(R.string.invalid_str), false);
            return false;
        } else if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, emailField,
                    host.getString(R.string.prompt_email) + " " + host.getString(R.string.required_str), false);
            return false;
        } else if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, emailField,
                    host.getString(R.string.error_invalid_email), false);
            return false;
        } else if (vehicleNoLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(vehicleNoField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, vehicleNoField,
                    host.getString(R.string.p_e, vehicleNoField.getHint()), false);
            return false;
        } else if (vehicleNoLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(vehicleChassisField.getText().toString().trim())) {
                host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, vehicleChassisField,
                        host.getString(R.string.p_e, vehicleChassisField.getHint()), false);
                return false;
            } else if (vehicleChassisField.getText().toString().trim().length() < 5) {
                host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, true, vehicleChassisField,
                        host.getString(R.string.p_e_valid_id_proof_no_replacable, vehicleChassisField.getHint()), false);
                return false;
            }
        }
        return true;
    }

    /**
     * Commissionerate and remarks are always required; police station or nearest landmark is
     * required depending on which layout the jurisdiction choice made visible. Event dates are
     * checked only when both date layouts are visible, which onCreateView sets for the event
     * service alone.
     */
    private boolean validateCommissionerate() {
        if (districtCommissionerateSpinner.getSelectedItemPosition() <= 0) {
            host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, commissionerateField,
                    host.getString(R.string.p_s, commissionerateField.getHint()), true);
            return false;
        } else if (TextUtils.isEmpty(remarksField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, remarksField,
                    host.getString(R.string.p_e, remarksField.getHint()), false);
            return false;
        } else if (policeStationLayout.getVisibility() == View.VISIBLE
                && policeStationSpinner.getSelectedItemPosition() <= 0) {
            host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, policeStationField,
                    host.getString(R.string.p_s, policeStationField.getHint()), true);
            return false;
        } else if (nearestLandmarkLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(nearestLandmarkField.getText().toString().trim())) {
            host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, nearestLandmarkField,
                    host.getString(R.string.p_e, nearestLandmarkField.getHint()), false);
            return false;
        } else if (eventFromDateLayout.getVisibility() == View.VISIBLE
                && eventToDateLayout.getVisibility() == View.VISIBLE) {
            // minDate is today with the 0-based month shifted by one, and maxDate is the latest
            // allowed date whose month is already 1-based, so Calendar month 2 shows as 3. Neither
            // is zero-padded, so both strings also serve as the range shown in the error message.
            String minDate = pickedDay + "/" + (pickedMonth + 1) + "/" + pickedYear;
            String maxDate = minDay + "/" + minMonth + "/" + minYear;
            String fromDate = getEventDate("EVENT_FROM");
            if (fromDate.equals("") || Utils.isInvalidDate(fromDate)) {
                host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, eventFromDayField,
                        host.getString(R.string.p_e_valid_id_proof_no_replacable, host.getString(R.string.from_date)), true);
                return false;
            } else if (!Utils.comapreDates(minDate, maxDate, fromDate, "dd/MM/yyyy")) {
                host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, eventFromDayField,
                        host.getString(R.string.p_e_date_between, host.getString(R.string.from_date), minDate, maxDate), true);
                return false;
            } else {
                String toDate = getEventDate("EVENT_TO");
                if (toDate.equals("") || Utils.isInvalidDate(toDate)) {
                    host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, eventFromDayField,
                            host.getString(R.string.p_e_valid_id_proof_no_replacable, host.getString(R.string.to_date)), true);
                    return false;
                } else if (!Utils.comapreDates(minDate, maxDate, toDate, "dd/MM/yyyy")) {
                    host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, eventToDayField,
                            host.getString(R.string.p_e_date_between, host.getString(R.string.to_date), minDate, maxDate), true);
                    return false;
                } else if (Utils.datesDiffInDays(fromDate, toDate) < 0) {
                    host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, true, eventFromDayField,
                            host.getString(R.string.should_not_be_less_than, host.getString(R.string.to_date), host.getString(R.string.from_date)), true);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Yes shows the police-station picker and clears the landmark; any other choice does the
     * reverse and clears the chosen station's text. The station list is fetched only when a
     * commissionerate is chosen and no list is cached, since picking a commissionerate already
     * fetches one.
     */
    private void onJurisdictionChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.yesRadioButton) {
            policeStationLayout.setVisibility(View.VISIBLE);
            nearestLandmarkLayout.setVisibility(View.GONE);
            nearestLandmarkField.setText("");

            if (!TextUtils.isEmpty(commissionerateField.getText().toString().trim()) && policeStations == null)
                requestPoliceStations();

        } else {
            policeStationLayout.setVisibility(View.GONE);
            policeStationField.setText("");
            nearestLandmarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the keyboard's Done action it presses the matching section's continue button, so
     * validation runs as if tapped. It always returns true, so every editor action on these fields
     * is consumed.
     */
    private boolean handleEditorAction(EditText editText, TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.vehicleChassisNoET)
                applicantContinueButton.callOnClick();
            else if (editText.getId() == R.id.pincodeET)
                addressContinueButton.callOnClick();
        }
        return true;
    }

    /**
     * Clears old rows, then reloads labels and amounts from paymentValues and inflates one
     * label/value row per key in insertion order. A row is added only when its amount is present,
     * not the text "null", and above zero, so zero fees are hidden. A non-numeric amount makes
     * parseFloat throw, which is logged and leaves the remaining rows undrawn.
     */
    private void showPaymentDetails() {
        try {
            clearPaymentDetails();
            loadPaymentValues();
            LayoutInflater inflater = LayoutInflater.from(host);
            View itemView;
            for (Map.Entry<String, String> entry : labelsMap.entrySet()) {
                String key = entry.getKey();
                itemView = inflater.inflate(R.layout.item_key_value, null, false);
                TextView labelTV, labelValueTV;
                labelTV = itemView.findViewById(R.id.label);
                labelValueTV = itemView.findViewById(R.id.labelvalue);
                labelTV.setText(labelsMap.get(key));
                String labelValue = valuesMap.get(key);
                if (labelValue != null
                        && !TextUtils.isEmpty(labelValue)
                        && !labelValue.equals("null")
                        && Float.parseFloat(labelValue) > 0) {
                    labelValueTV.setText(String.format(Locale.US, "%s %s", host.getString(R.string.rupee_symbol), labelValue));
                    // The total row is bolded in the primary colour only when the lowercased key
                    // contains the lowercased label_total string; otherwise it keeps plain text.
                    if (key.toLowerCase().contains(host.getString(R.string.label_total).toLowerCase())) {
                        labelTV.setText(HtmlCompat.fromHtml("<font color="
                                + ContextCompat.getColor(host, R.color.colorPrimary)
                                + "><b>" + labelsMap.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        labelValueTV.setText(HtmlCompat.fromHtml("<font color="
                                + ContextCompat.getColor(host, R.color.colorPrimary)
                                + "><b>" + String.format(Locale.US, "%s %s", host.getString(R.string.rupee_symbol), labelValue), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }
                    paymentLayout.addView(itemView);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Must run before loadPaymentValues so a repeat 514 response does not stack duplicate rows or
     * keep stale amounts.
     */
    private void clearPaymentDetails() {
        paymentLayout.removeAllViews();
        labelsMap.clear();
        valuesMap.clear();
    }

    /**
     * optString returns "" for a missing key, which showPaymentDetails then skips; a null
     * paymentValues throws here and is only logged.
     */
    private void loadPaymentValues() {
        try {
            labelsMap.put("servicefee", host.getString(R.string.prompt_service_charge));
            labelsMap.put("servicefeecsc", host.getString(R.string.prompt_user_charge));
            labelsMap.put("totalamount", host.getString(R.string.dl_total_amount));

            valuesMap.put("servicefee", paymentValues.optString("servicefee"));
            valuesMap.put("servicefeecsc", paymentValues.optString("servicefeecsc"));
            valuesMap.put("totalamount", paymentValues.optString("totalamount"));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the full submission body from every section and hands it to the host's payment
     * options, not straight to the server. Selected items are read at spinner position minus one.
     * An exception at any put or lookup is logged and the payment screen is not opened.
     */
    private void submitApplication() {
        final JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("tid", "" + System.currentTimeMillis());
            reqParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqParams.put("channel", "ANDROID");
            reqParams.put("email", apiDao.getString("email", ""));
            reqParams.put("certificatesservicerequiredid", Utils.getString((JSONObject) serviceList.get(serviceSpinner.getSelectedItemPosition() - 1), "serviceid"));
            reqParams.put("certificatesservicerequiredname", Utils.getString((JSONObject) serviceList.get(serviceSpinner.getSelectedItemPosition() - 1), "servicename"));
            reqParams.put("certificatesservicefee", paymentValues.optString("totalamount"));
            reqParams.put("firstname", applicantNameField.getText().toString().trim());
            reqParams.put("surname", surnameField.getText().toString().trim());
            // Any checked id other than male or female, including none checked, is sent as
            // "Others".
            reqParams.put("gender", genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "Male" :
                    genderGroup.getCheckedRadioButtonId() == R.id.femaleRadioButton ? "Female" : "Others");
            reqParams.put("applicantage", ageField.getText().toString().trim());
            reqParams.put("occupation", occupationField.getText().toString().trim());
            reqParams.put("relationtype", relationshipTypeField.getText().toString().trim());
            reqParams.put("relativefirstname", relativeFirstNameField.getText().toString().trim());
            reqParams.put("relativelastname", relativeLastNameField.getText().toString().trim());
            reqParams.put("addressline1", doorNoField.getText().toString().trim());
            reqParams.put("addressline2", localityField.getText().toString().trim());
            reqParams.put("statename", stateField.getText().toString().trim());
            reqParams.put("districtname", districtField.getText().toString().trim());
            reqParams.put("cityname", cityField.getText().toString().trim());
            reqParams.put("pincode", pincodeField.getText().toString().trim());
            reqParams.put("districtcommisonerateid", Utils.getString((JSONObject) districtCommissionerates.get(districtCommissionerateSpinner.getSelectedItemPosition() - 1), "discommid"));
            reqParams.put("certficateremarks", remarksField.getText().toString().trim());
            // The yes choice sends the picked police station id and an empty landmark; otherwise
            // the station id is empty and the landmark text is sent, matching what
            // validateCommissionerate required.
            if (jurisdictionGroup.getCheckedRadioButtonId() == R.id.yesRadioButton) {
                reqParams.put("psapprovingauthoritykn", "true");
                reqParams.put("certificatescpdpoid", Utils.getString((JSONObject) policeStations.get(policeStationSpinner.getSelectedItemPosition() - 1), "policestationid"));
                reqParams.put("nearlandmarkarea", "");
            } else {
                reqParams.put("psapprovingauthoritykn", "false");
                reqParams.put("certificatescpdpoid", "");
                reqParams.put("nearlandmarkarea", nearestLandmarkField.getText().toString().trim());
            }
            reqParams.put("servicecharge", paymentValues.optString("servicefee"));
            reqParams.put("usercharges", paymentValues.optString("servicefeecsc"));
            reqParams.put("totalamount", paymentValues.optString("totalamount"));

            JSONArray jsonArray = new JSONArray();
            // One attachment per entry of the shared upload map, with the sub-document picked at
            // that entry's selected position; optional entries with no file are included too.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                JSONObject eachFile = new JSONObject();
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFile != null) {
                    eachFile.put("attachementid", Utils.getString((JSONObject) uploadFile.getSubDocList().get(uploadFile.getItemSelectedPosition()), "id"));
                    eachFile.put("prooftype", uploadFile.getFileKey());
                    eachFile.put("frmattchmntname", uploadFile.getFileUploadTitleLabel());
                    eachFile.put("frmattchmntdata", uploadFile.getFileId());
                    eachFile.put("frmattchmntdetails", uploadFile.getFileUploadLabel());
                    jsonArray.put(eachFile);
                }
            }
            reqParams.put("formattlist", jsonArray);
            reqParams.put("key", Utils.randomAlphaNumeric(25));
            reqParams.put("emailaddress", emailField.getText().toString().trim());
            reqParams.put("mobilenumber", mobileField.getText().toString().trim());
            // Vehicle fields go out only for the certificate service and event dates only for the
            // event service, matching the sections those services show.
            if (serviceId == Constants.SERVICE_ISSUANCE_OF_CERTIFICATES) {
                reqParams.put("vehicleno", vehicleNoField.getText().toString().trim());
                reqParams.put("chassisno", vehicleChassisField.getText().toString().trim());
            }
            if (serviceId == Constants.SERVICE_PERMISSION_EVENT_BANDHOBUST) {
                reqParams.put("eventfromdate", getEventDate("EVENT_FROM"));
                reqParams.put("eventtodate", getEventDate("EVENT_TO"));
            }
            reqParams.put("deliverytype", "01");

            // Read from the JSONObject field before the next line declares a local PaymentValues
            // of the same name; from there to the end of the try block, paymentValues means the
            // local object.
            String amount = paymentValues.optString("totalamount");
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amount);
            paymentValues.setBodyJson(reqParams.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceName);

            // The description value and action id sent with the payment are picked by serviceId,
            // with the last branch covering any other service.
            String actionId;
            if (serviceId == Constants.SERVICE_MISSING_LOST_DOCS_ARTICLES) {
                paymentValues.setDescValue("MISSING_LOST_DOC");
                actionId = "217";
            } else if (serviceId == Constants.SERVICE_ISSUANCE_OF_CERTIFICATES) {
                paymentValues.setDescValue("POLICE_IOC");
                actionId = "221";
            } else {
                paymentValues.setDescValue("POLICE_EBB");
                actionId = "236";
            }
            paymentValues.setActionId(actionId);
            host.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Clears the count first so that incomplete or reversed dates leave the field empty. The count
     * is inclusive: equal from and to dates give a difference of 0 and show 1 day.
     */
    private void updateNoOfDays() {
        noOfDaysField.setText("");
        String fromDate = getEventDate("EVENT_FROM");
        String toDate = getEventDate("EVENT_TO");
        if (!fromDate.equals("") && !toDate.equals("")) {
            long dd = Utils.datesDiffInDays(fromDate, toDate);
            if (dd >= 0) {
                noOfDaysField.setText(host.getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!", "" + (dd + 1)));
            }
        }
    }

    /**
     * Called after the applicant section is valid; onFinish code 502 fills districtSpinner and
     * moves on to the address section.
     */
    private void getDistrictDetails() {
        final String domain = Utils.getPropertyValue(host, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(host, this);
        httpPostTask.setSignatureEnable(true);
        final Item reqHeadersItem = APIConstants.getReqHeaders(host);
        reqHeadersItem.setAttribute("Service", "MESEVA");
        reqHeadersItem.setAttribute("Action", "187");
        reqHeadersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeadersItem);
        TraceUtils.logE("Police NOC", "Request Headers: " + reqHeadersItem);
        httpPostTask.setContentType("application/json");
        JSONObject reqParams = new JSONObject();
        try {
            long tid = System.currentTimeMillis();
            reqParams.put("tid", "" + tid);
            reqParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqParams.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("Please wait", 502, domain, reqParams.toString());
    }

    /**
     * Asks for fees; onFinish code 514 stores them and opens the payment section. The
     * lost-documents and certificate services share one action and service id; any other service
     * uses the second pair and also sends the event dates, which the upload continue handler locks
     * before calling this.
     */
    private void getPaymentDetails() {
        final String domain = Utils.getPropertyValue(host, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(host, this);
        httpPostTask.setSignatureEnable(true);
        final Item reqHeadersItem = APIConstants.getReqHeaders(host);
        reqHeadersItem.setAttribute("Service", service);

        int requiredAction;
        if (serviceId == Constants.SERVICE_MISSING_LOST_DOCS_ARTICLES || serviceId == Constants.SERVICE_ISSUANCE_OF_CERTIFICATES)
            requiredAction = 191;
        else
            requiredAction = 235;
        reqHeadersItem.setAttribute("Action", "" + requiredAction);
        reqHeadersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeadersItem);
        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + reqHeadersItem);
        httpPostTask.setContentType("application/json");
        JSONObject reqParams = new JSONObject();
        try {
            long tid = System.currentTimeMillis();
            reqParams.put("tid", "" + tid);
            reqParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqParams.put("channel", "ANDROID");
            if (serviceId == Constants.SERVICE_MISSING_LOST_DOCS_ARTICLES || serviceId == Constants.SERVICE_ISSUANCE_OF_CERTIFICATES)
                reqParams.put("serviceid", "31");
            else {
                reqParams.put("serviceid", "45");
                reqParams.put("eventfromdate", getEventDate("EVENT_FROM"));
                reqParams.put("eventtodate", getEventDate("EVENT_TO"));
            }
            reqParams.put("deliverytype", "01");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("Please wait", 514, domain, reqParams.toString());
    }

    /**
     * The lambda captures the field itself so handleEditorAction can tell which field the Done
     * action came from.
     */
    private void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((textView, i, keyEvent) -> handleEditorAction(editText, textView, i, keyEvent));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host activity the title and department to show for this screen, and logs a
        // screen view under the service name.
        interactionListener.onFragmentInteraction(serviceName, deptTitle, false);
        AppAnalytic.getInstance(host).analyticScreen(host, serviceName);
    }

    @Override
    public void onAttach(@NotNull final Context context) {
        super.onAttach(context);
        // Both casts need the host activity to be a TAppFolio that also implements
        // OnFragmentInteractionListener; any other activity throws ClassCastException here.
        this.host = (TAppFolio) context;
        this.interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Central click handler for the section headers, continue buttons, search fields, date icons
     * and confirmation dialog. A continue button only validates and sends a request; its section
     * closes and the next opens in onFinish once the reply succeeds. All exceptions are caught and
     * logged, so a failed step leaves the form as it was.
     */
    @Override
    public void onClick(final View clickedView) {
        try {
            host.hideOnlySoftKeyboard();
            if (clickedView.getId() == R.id.serviceTxtRL) {
                // Header taps pass false and an empty message, so collapseExpandDetails just
                // toggles that section without showing an error.
                host.collapseExpandDetails(scrollView, serviceLayout, serviceArrow, false, null, "", false);
            } else if (clickedView.getId() == R.id.applicantTxtRL) {
                host.collapseExpandDetails(scrollView, applicantLayout, applicantArrow, false, null, "", false);
            } else if (clickedView.getId() == R.id.applicantAddressDetailsTxtRL) {
                host.collapseExpandDetails(scrollView, addressLayout, addressArrow, false, null, "", false);
            } else if (clickedView.getId() == R.id.districtCommissionerateTxtRL) {
                host.collapseExpandDetails(scrollView, commissionerateLayout, commissionerateArrow, false, null, "", false);
            } else if (clickedView.getId() == R.id.uploadProofsTxtRL) {
                host.collapseExpandDetails(scrollView, uploadLayout, uploadArrow, false, null, "", false);
            } else if (clickedView.getId() == R.id.paymentDetailsTxtRL) {
                host.collapseExpandDetails(scrollView, paymentDetailsLayout, paymentArrow, false, null, "", false);
            } else if (clickedView.getId() == R.id.verifyTV) {
                // Closing the dialog and popping one back-stack entry returns the user from this
                // form.
                host.closeDialog(confirmDialog);
                host.clearOneFragmentBackStack();
            } else if (clickedView.getId() == R.id.applicantDetailsContinueButton) {
                if (validateApplicant())
                    getDistrictDetails();
            } else if (clickedView.getId() == R.id.btnServiceContinue) {
                if (TextUtils.isEmpty(serviceTypeField.getText().toString().trim())) {
                    host.collapseExpandDetails(scrollView, serviceLayout, serviceArrow, true, serviceTypeField,
                            host.getString(R.string.p_s, serviceTypeField.getHint()), true);
                    return;
                }
                // The service step needs no server call; it hides its own button, collapses its
                // section, shows the applicant section and locks the service choice so later
                // sections keep matching it.
                serviceContinueButton.setVisibility(View.GONE);
                serviceHeader.callOnClick();
                applicantView.setVisibility(View.VISIBLE);
                serviceTypeLayout.setEnabled(false);
            } else if (clickedView.getId() == R.id.applicantAddressDetailsContinueButton) {
                if (validateAddress())
                    requestPoliceNocInfo();
            } else if (clickedView.getId() == R.id.commissionerateDetailsContinueButton) {
                if (validateCommissionerate())
                    requestProofList("POAD", 1001);
            } else if (clickedView.getId() == R.id.uploadDocContinueButton) {
                if (isValidUploads()) {
                    // The event date fields and icons are locked before the fee request because
                    // getPaymentDetails and submitApplication both read these dates; locking them
                    // keeps the submitted dates the same as those the fee was based on.
                    eventFromDayField.setEnabled(false);
                    eventFromMonthField.setEnabled(false);
                    eventFromYearField.setEnabled(false);
                    eventFromIcon.setEnabled(false);
                    eventToDayField.setEnabled(false);
                    eventToMonthField.setEnabled(false);
                    eventToYearField.setEnabled(false);
                    eventToIcon.setEnabled(false);
                    getPaymentDetails();
                }
            } else if (clickedView.getId() == R.id.proceedToPayButton) {
                // Moving focus to the payment title takes it off any input field. Every section is
                // then rechecked in screen order, and && stops at the first failure so only that
                // section's error shows.
                paymentView.findViewById(R.id.titleTV).setFocusable(true);
                paymentView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentView.findViewById(R.id.titleTV).requestFocus();
                if (validateApplicant() && validateAddress() && validateCommissionerate() && isValidUploads())
                    showConfirmationDialog();
            } else if (clickedView.getId() == R.id.relationshipTypeET) {
                // Each search field checks that its spinner has a first item before opening the
                // search list, so tapping before the list is loaded does nothing.
                Object item = relationshipSpinner.getItemAtPosition(0);
                if (item == null) return;
                host.launchSearch(item.toString(), buildRelationshipList(), callback, relationshipSpinner);
            } else if (clickedView.getId() == R.id.serviceTypeET) {
                if (serviceSpinner.getItemAtPosition(0) == null) return;
                if (serviceTypeLayout == null) return;
                host.launchSearch(serviceTypeLayout.getHint().toString(), serviceList, callback, serviceSpinner, "servicename");
            } else if (clickedView.getId() == R.id.districtNameET) {
                Object item = districtSpinner.getItemAtPosition(0);
                if (item == null) return;
                host.launchSearch(item.toString(), districtList, callback, districtSpinner);
            } else if (clickedView.getId() == R.id.districtCommissionerateET) {
                Object item = districtCommissionerateSpinner.getItemAtPosition(0);
                if (item == null) return;
                host.launchSearch(item.toString(), districtCommissionerates, callback, districtCommissionerateSpinner, "distcommname");
            } else if (clickedView.getId() == R.id.policeStationET) {
                Object item = policeStationSpinner.getItemAtPosition(0);
                if (item == null) return;
                host.launchSearch(item.toString(), policeStations, callback, policeStationSpinner, "policestationname");
            } else if (clickedView.getId() == R.id.continueSubmitTV) {
                host.closeDialog(confirmDialog);
                submitApplication();
            } else if (clickedView.getId() == R.id.eventFromIV
                    || clickedView.getId() == R.id.eventToIV) {
                // Records which date trio onDateSet will fill. The picker starts at the earliest
                // allowed date. The shared Calendar is first set to the latest allowed date
                // (minMonth - 1, since that month is 1-based) for setMaxDate, then overwritten
                // with the picked values (already 0-based) for setMinDate.
                pickedDateKey = "";
                if (clickedView.getId() == R.id.eventFromIV)
                    pickedDateKey = "EVENT_FROM";
                else
                    pickedDateKey = "EVENT_TO";
                Calendar mcurrentDate = Calendar.getInstance();
                DatePickerDialog mDatePicker = new DatePickerDialog(host, this,
                        pickedYear, pickedMonth, pickedDay);

                mcurrentDate.set(minYear, minMonth - 1, minDay);
                mDatePicker.getDatePicker().setMaxDate(mcurrentDate.getTimeInMillis());

                mcurrentDate.set(Calendar.DAY_OF_MONTH, pickedDay);
                mcurrentDate.set(Calendar.MONTH, pickedMonth);
                mcurrentDate.set(Calendar.YEAR, pickedYear);
                mDatePicker.getDatePicker().setMinDate(mcurrentDate.getTime().getTime());

                mDatePicker.show();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The locale is applied on every call, even when the cached view is reused below.
        final String[] localeList = host.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(host, localeList[APIDao.getInstance(host).getLocaleIndex()]);

        // callback is set before the early return so a reused rootView still routes search picks
        // here. Returning the cached view keeps all entered data and loaded lists across view
        // recreation.
        callback = this;
        if (null != rootView) return rootView;

        rootView = inflater.inflate(R.layout.fragment_missing_lost_docs_articles, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(host);
        if (null != getArguments()) {
            serviceId = getArguments().getInt("serviceID", 0);
            service = getArguments().getString("service", "MESEVA");
            serviceName = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        host.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceName, true);
        scrollView = rootView.findViewById(R.id.scrollView);

        View allServicesView = rootView.findViewById(R.id.missingLostDetailsView);
        // #START# ################ Service Details ################
        serviceLayout = allServicesView.findViewById(R.id.llServiceInner);
        serviceHeader = allServicesView.findViewById(R.id.serviceTxtRL);
        serviceHeader.setOnClickListener(this);

        serviceArrow = allServicesView.findViewById(R.id.serviceViewArrow);
        serviceSpinner = allServicesView.findViewById(R.id.serviceTypeSP);
        serviceTypeLayout = allServicesView.findViewById(R.id.serviceTypeIL);
        // Only these two services swap the service field's hint; the hint is later used as the
        // service spinner's prompt entry in the 1005 handler.
        if (serviceId == Constants.SERVICE_ISSUANCE_OF_CERTIFICATES || serviceId == Constants.SERVICE_PERMISSION_EVENT_BANDHOBUST) {
            serviceTypeLayout.setHint(host.getString(R.string.service_required));
        }
        serviceTypeField = allServicesView.findViewById(R.id.serviceTypeET);
        serviceTypeField.setOnClickListener(this);
        serviceContinueButton = allServicesView.findViewById(R.id.btnServiceContinue);
        serviceContinueButton.setOnClickListener(this);
        // #END# ################ Service Details ################

        // #START# ################ Applicant Information ################
        applicantView = rootView.findViewById(R.id.applicantDetailsView);

        applicantLayout = applicantView.findViewById(R.id.llApplicantInner);
        applicantHeader = applicantView.findViewById(R.id.applicantTxtRL);
        applicantHeader.setOnClickListener(this);
        applicantArrow = applicantView.findViewById(R.id.applicantViewArrow);
        applicantNameField = applicantView.findViewById(R.id.applicantNameET);
        surnameField = applicantView.findViewById(R.id.applicantSurnameET);
        genderGroup = rootView.findViewById(R.id.radioGroupGender);
        ageField = applicantView.findViewById(R.id.ageET);
        occupationField = applicantView.findViewById(R.id.occupationET);
        relationshipSpinner = applicantView.findViewById(R.id.relationshipTypeSpinner);
        relationshipTypeField = applicantView.findViewById(R.id.relationshipTypeET);
        relationshipTypeField.setOnClickListener(this);
        relativeFirstNameLayout = applicantView.findViewById(R.id.relativeFirstNameIL);
        relativeFirstNameField = applicantView.findViewById(R.id.relativeFirstNameET);
        relativeLastNameLayout = applicantView.findViewById(R.id.relativeLastNameIL);
        relativeLastNameField = applicantView.findViewById(R.id.relativeLastNameET);
        mobileField = applicantView.findViewById(R.id.mobileNumberET);
        emailField = applicantView.findViewById(R.id.emailET);
        vehicleNoLayout = applicantView.findViewById(R.id.vehicleNoIL);
        vehicleNoField = applicantView.findViewById(R.id.vehicleNoET);
        vehicleChassisLayout = applicantView.findViewById(R.id.vehicleChassisNoIL);
        vehicleChassisField = applicantView.findViewById(R.id.vehicleChassisNoET);
        applicantContinueButton = applicantView.findViewById(R.id.applicantDetailsContinueButton);
        applicantContinueButton.setOnClickListener(this);
        // #END# ################ Applicant Information ################

        // #START# ################ Address Details ################
        addressView = rootView.findViewById(R.id.applicantAddressDetailsView);

        addressLayout = addressView.findViewById(R.id.addressDetailsViewInnerLL);
        addressHeader = addressView.findViewById(R.id.applicantAddressDetailsTxtRL);
        addressHeader.setOnClickListener(this);
        addressArrow = addressView.findViewById(R.id.applicantAddressViewArrow);
        cityField = addressView.findViewById(R.id.cityET);
        doorNoField = addressView.findViewById(R.id.doorNoET);
        localityField = addressView.findViewById(R.id.localityET);
        pincodeField = addressView.findViewById(R.id.pincodeET);
        setOnEditorActionListner(pincodeField);
        districtSpinner = addressView.findViewById(R.id.districtSpinner);
        districtField = addressView.findViewById(R.id.districtNameET);
        districtField.setOnClickListener(this);
        stateField = addressView.findViewById(R.id.stateNameET);
        stateField.setOnClickListener(this);
        addressContinueButton = addressView.findViewById(R.id.applicantAddressDetailsContinueButton);
        addressContinueButton.setOnClickListener(this);
        // #END# ################ Address Details ################

        // #START# ################ Commissionerate Details ################
        commissionerateView = rootView.findViewById(R.id.commissionerateDetailsView);

        commissionerateLayout = commissionerateView.findViewById(R.id.districtCommissionerateViewInnerLL);
        commissionerateArrow = commissionerateView.findViewById(R.id.districtCommissionerateViewArrow);
        commissionerateHeader = commissionerateView.findViewById(R.id.districtCommissionerateTxtRL);
        commissionerateHeader.setOnClickListener(this);
        districtCommissionerateSpinner = commissionerateView.findViewById(R.id.districtCommissionerateSpinner);
        commissionerateField = commissionerateView.findViewById(R.id.districtCommissionerateET);
        commissionerateField.setOnClickListener(this);
        TextInputLayout remarksLayout = commissionerateView.findViewById(R.id.remarksIL);
        remarksField = commissionerateView.findViewById(R.id.remarksET);

        jurisdictionGroup = commissionerateView.findViewById(R.id.radioGroupJurisdiction);
        policeStationSpinner = commissionerateView.findViewById(R.id.policeStationSpinner);
        policeStationLayout = commissionerateView.findViewById(R.id.policeStationIL);
        policeStationField = commissionerateView.findViewById(R.id.policeStationET);
        policeStationField.setOnClickListener(this);
        nearestLandmarkLayout = commissionerateView.findViewById(R.id.nearestLandmarkIL);
        nearestLandmarkField = commissionerateView.findViewById(R.id.nearestLandmarkET);
        jurisdictionGroup.setOnCheckedChangeListener((radioGroup, i) -> onJurisdictionChanged(radioGroup, i));

        eventFromDateLayout = commissionerateView.findViewById(R.id.eventFromDateLayout);
        eventToDateLayout = commissionerateView.findViewById(R.id.eventToDateLayout);
        eventFromDayField = commissionerateView.findViewById(R.id.eventFromDayET);
        eventFromMonthField = commissionerateView.findViewById(R.id.eventFromMonthET);
        eventFromYearField = commissionerateView.findViewById(R.id.eventFromYearET);
        eventFromIcon = commissionerateView.findViewById(R.id.eventFromIV);
        eventFromIcon.setOnClickListener(this);
        addTextWatcher(eventFromDayField);
        addTextWatcher(eventFromMonthField);
        addTextWatcher(eventFromYearField);
        eventToDayField = commissionerateView.findViewById(R.id.eventToDayET);
        eventToMonthField = commissionerateView.findViewById(R.id.eventToMonthET);
        eventToYearField = commissionerateView.findViewById(R.id.eventToYearET);
        eventToIcon = commissionerateView.findViewById(R.id.eventToIV);
        eventToIcon.setOnClickListener(this);
        addTextWatcher(eventToDayField);
        addTextWatcher(eventToMonthField);
        addTextWatcher(eventToYearField);
        TextInputLayout noOfDaysLayout = commissionerateView.findViewById(R.id.noOfDaysIL);
        noOfDaysField = commissionerateView.findViewById(R.id.noOfDaysET);

        // Lost-documents gets a reason hint. The event service shows the from/to dates and day
        // count and sets the allowed range from today to the date from Utils.getDateAfterPeriod(2,
        // 3, ...). Any other service keeps the plain remarks hint.
        if (serviceId == Constants.SERVICE_MISSING_LOST_DOCS_ARTICLES)
            remarksLayout.setHint(host.getString(R.string.reason_missing_document));
        else if (serviceId == Constants.SERVICE_PERMISSION_EVENT_BANDHOBUST) {
            eventFromDateLayout.setVisibility(View.VISIBLE);
            eventToDateLayout.setVisibility(View.VISIBLE);
            noOfDaysLayout.setVisibility(View.VISIBLE);
            noOfDaysField.setText(host.getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!", "" + 0));

            Calendar mcurrentDate = Calendar.getInstance();
            String minDate = Utils.getDateAfterPeriod(2, 3, "dd/MM/yyyy");
            String[] dateArray = minDate.split("/");

            pickedDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
            pickedMonth = mcurrentDate.get(Calendar.MONTH);
            pickedYear = mcurrentDate.get(Calendar.YEAR);
            // The string is dd/MM/yyyy, so these parts are day, 1-based month and year in that
            // order.
            minDay = Integer.parseInt(dateArray[0]);
            minMonth = Integer.parseInt(dateArray[1]);
            minYear = Integer.parseInt(dateArray[2]);
            remarksLayout.setHint(host.getString(R.string.prompt_remarks));
        } else
            remarksLayout.setHint(host.getString(R.string.prompt_remarks));
        commissionerateContinueButton = commissionerateView.findViewById(R.id.commissionerateDetailsContinueButton);
        commissionerateContinueButton.setOnClickListener(this);
        // #END# ################ Commissionerate Details ################

        // #START# ################ Upload ID Proof Details ################
        uploadView = rootView.findViewById(R.id.uploadProofsView);
        uploadContinueButton = uploadView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setText(host.getString(R.string.proceed));
        uploadContinueButton.setOnClickListener(this);

        uploadLayout = uploadView.findViewById(R.id.llProofsLayoutInner);
        uploadArrow = uploadView.findViewById(R.id.uploadProofsViewArrow);
        proofsLayout = uploadView.findViewById(R.id.proofsLayout);
        uploadHeader = uploadView.findViewById(R.id.uploadProofsTxtRL);
        uploadHeader.setOnClickListener(this);
        // #END# ################ Upload ID Proof Details ################

        // #START# ################ Payment Details ################
        paymentView = rootView.findViewById(R.id.paymentDetailsView);
        paymentLayout = paymentView.findViewById(R.id.paymentDetailsLayout);

        paymentDetailsLayout = paymentView.findViewById(R.id.llPaymentDetailsInner);
        paymentArrow = paymentView.findViewById(R.id.paymentDetailsViewArrow);
        RelativeLayout paymentHeader = paymentView.findViewById(R.id.paymentDetailsTxtRL);
        paymentHeader.setOnClickListener(this);
        Button proceedToPayButton = paymentView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        // #END# ################ Payment Details ################

        applicantNameField.setText(apiDao.getString("firstname", ""));
        mobileField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(apiDao.getString("email", ""));
        requestServiceInfo();
        return this.rootView;
    }

    /**
     * Writes the chosen date into the from or to fields, picked by pickedDateKey. Month arrives
     * 0-based and is shifted by one; day and month get a leading zero when a single digit, so day
     * 4 of picker month 0 fills "04" and "01". Each setText fires the text watcher and recomputes
     * the day count.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        String pickedDate = day + "/" + (month + 1) + "/" + year;
        EditText dayET = pickedDateKey.equalsIgnoreCase("EVENT_FROM") ? eventFromDayField : eventToDayField;
        EditText monthET = pickedDateKey.equalsIgnoreCase("EVENT_FROM") ? eventFromMonthField : eventToMonthField;
        EditText yearET = pickedDateKey.equalsIgnoreCase("EVENT_FROM") ? eventFromYearField : eventToYearField;
        dayET.setText(pickedDate.split("/")[0].length() == 1 ? ("0" + pickedDate.split("/")[0]) : pickedDate.split("/")[0]);
        monthET.setText(pickedDate.split("/")[1].length() == 1 ? ("0" + pickedDate.split("/")[1]) : pickedDate.split("/")[1]);
        yearET.setText(pickedDate.split("/")[2]);
        // Puts the cursor at the end of the year field.
        yearET.setSelection(yearET.getText().toString().trim().length());
    }

    @Override
    public void onError(String errorMessage, int actionCode) {
        // A failure of the first service-list request (1005) is shown as a message dialog;
        // failures of later requests use a toast.
        try {
            if (actionCode == 1005)
                host.showResDescMsg(errorMessage, true);
            else
                host.showToast(host, errorMessage);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Handles every successful network reply by its action code; a null result is ignored. A
     * resCode other than "000" shows the response's resDesc and leaves the form on the current
     * section. Each list handler inserts a prompt at index 0 before filling its spinner, which is
     * why every lookup elsewhere subtracts one from the spinner position.
     */
    @Override
    public void onFinish(final Object result, final int actionCode) {
        try {
            if (null == result) return;
            JSONObject response = new JSONObject(result.toString());
            switch (actionCode) {
                case 1005:
                    TraceUtils.logE(TAG, "Services List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        serviceList = response.optJSONArray("items");
                        List<String> services = Utils.getStringListFromJson(serviceList, "servicename");
                        services.add(0, String.valueOf(serviceTypeLayout.getHint()));
                        Utils.setSpinnerValues(host, serviceSpinner, services);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
                case 502:
                    TraceUtils.logE(TAG, "District list: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        districtList = response.optJSONArray("items");
                        List<String> districts = Utils.getStringListFromJson(districtList, "name");
                        districts.add(0, host.getString(R.string.select_district));

                        Utils.setSpinnerValues(host, districtSpinner, districts);
                        // The next section opens only here, on success: the continue button is
                        // hidden, the header click collapses the applicant section and the address
                        // view is shown.
                        applicantContinueButton.setVisibility(View.GONE);
                        applicantHeader.callOnClick();
                        addressView.setVisibility(View.VISIBLE);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
                case 511:
                    TraceUtils.logE(TAG, "District/Commissionerate list: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        districtCommissionerates = response.optJSONArray("items");
                        List<String> districtCommissionerate = Utils.getStringListFromJson(districtCommissionerates, "distcommname");
                        districtCommissionerate.add(0, host.getString(R.string.district_commissionerate));

                        Utils.setSpinnerValues(host, districtCommissionerateSpinner, districtCommissionerate);
                        addressContinueButton.setVisibility(View.GONE);
                        addressHeader.callOnClick();
                        commissionerateView.setVisibility(View.VISIBLE);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
                case 512:
                    TraceUtils.logE(TAG, "Police stations list: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        policeStations = response.optJSONArray("items");
                        List<String> policeStation = Utils.getStringListFromJson(policeStations, "policestationname");
                        policeStation.add(0, host.getString(R.string.police_station));

                        // Only the station spinner is refilled; the commissionerate section stays
                        // open because this list loads inside it.
                        Utils.setSpinnerValues(host, policeStationSpinner, policeStation);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
                case 1001:
                    TraceUtils.logE(TAG, "Address Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        addressProofs = response.optJSONArray("items");
                        // Each proof list is stored and the next type requested only on success,
                        // so an error in any of the four stops the chain before the upload section
                        // opens.
                        requestProofList("POID", 1002);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
                case 1002:
                    TraceUtils.logE(TAG, "ID Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        idProofs = response.optJSONArray("items");
                        requestProofList("POPT", 1003);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
                case 1003:
                    TraceUtils.logE(TAG, "Petition Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        petitionProofs = response.optJSONArray("items");
                        requestProofList("POOT", 1004);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
                case 1004:
                    TraceUtils.logE(TAG, "Other Proof List Details: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        JSONArray otherProofs = response.optJSONArray("items");
                        // The shared upload map is cleared first so entries from an earlier run do
                        // not linger, then refilled with all four proof types in a fixed order,
                        // each required and holding its item list. The upload layout is built from
                        // this map.
                        GOTServicesApplication.uploadKeyLabels.clear();
                        GOTServicesApplication.uploadKeyLabels.put("POAD", new UploadFile(false, "POAD", host.getString(R.string.address_proof),
                                "", false, R.string.address_proof, addressProofs));
                        GOTServicesApplication.uploadKeyLabels.put("POID", new UploadFile(false, "POID", host.getString(R.string.upload_id_proof),
                                "", false, R.string.upload_id_proof, idProofs));
                        GOTServicesApplication.uploadKeyLabels.put("POPT", new UploadFile(false, "POPT", host.getString(R.string.petition_proof),
                                "", false, R.string.petition_proof, petitionProofs));
                        GOTServicesApplication.uploadKeyLabels.put("POOT", new UploadFile(false, "POOT", host.getString(R.string.others),
                                "", false, R.string.others, otherProofs));
                        populateUploadLayoutForPoliceNoc(proofsLayout);
                        commissionerateContinueButton.setVisibility(View.GONE);
                        commissionerateHeader.callOnClick();
                        uploadView.setVisibility(View.VISIBLE);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
                case 514:
                    TraceUtils.logE(TAG, "Payment Details: " + result.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        // The whole response is kept as paymentValues; later code reads only the
                        // three fee keys from it.
                        paymentValues = response;
                        showPaymentDetails();
                        uploadContinueButton.setVisibility(View.GONE);
                        uploadHeader.callOnClick();
                        paymentView.setVisibility(View.VISIBLE);
                    } else host.showResDescMsg(response, "resDesc");
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-sends the title and department whenever the fragment is shown again, since another
        // screen may have changed them while it was hidden.
        if (!hidden)
            interactionListener.onFragmentInteraction(serviceName, deptTitle, false);
    }

    /**
     * Receives a pick from host.launchSearch, selects it on the spinner, then shows the chosen
     * item's name in the matching text field. Every JSON lookup uses position - 1 because spinner
     * index 0 is the prompt entry.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinner.setSelection(position);
        try {
            String requiredValue;
            if (spinner.getId() == R.id.relationshipTypeSpinner) {
                requiredValue = Utils.getString((JSONObject) buildRelationshipList().get(position - 1), "name");
                relationshipTypeField.setText(requiredValue);
                // Picking the relationship equal to the self string hides and clears both relative
                // name fields, and validateApplicant then skips them; any other relationship shows
                // them again.
                if (relationshipTypeField.getText().toString().trim().equals(host.getString(R.string.self))) {
                    relativeFirstNameLayout.setVisibility(View.GONE);
                    relativeLastNameLayout.setVisibility(View.GONE);
                    relativeFirstNameField.setText("");
                    relativeLastNameField.setText("");
                } else {
                    relativeFirstNameLayout.setVisibility(View.VISIBLE);
                    relativeLastNameLayout.setVisibility(View.VISIBLE);
                }
            } else if (spinner.getId() == R.id.serviceTypeSP) {
                // Only the certificate service shows vehicle fields, and only for the item whose
                // "serviceid" is "31"; the vehicle fields are cleared on every new pick so old
                // values are not sent.
                if (serviceId == Constants.SERVICE_ISSUANCE_OF_CERTIFICATES) {
                    vehicleNoField.setText("");
                    vehicleChassisField.setText("");
                    requiredValue = Utils.getString((JSONObject) serviceList.get(position - 1), "serviceid");
                    if (requiredValue.equalsIgnoreCase("31")) {
                        vehicleNoLayout.setVisibility(View.VISIBLE);
                        vehicleChassisLayout.setVisibility(View.VISIBLE);
                    } else {
                        vehicleNoLayout.setVisibility(View.GONE);
                        vehicleChassisLayout.setVisibility(View.GONE);
                    }
                }
                requiredValue = Utils.getString((JSONObject) serviceList.get(position - 1), "servicename");
                serviceTypeField.setText(requiredValue);
            } else if (spinner.getId() == R.id.districtSpinner) {
                requiredValue = Utils.getString((JSONObject) districtList.get(position - 1), "name");
                districtField.setText(requiredValue);
            } else if (spinner.getId() == R.id.districtCommissionerateSpinner) {
                // A new commissionerate empties the chosen police station, resets that spinner to
                // its prompt and drops the cached list before fetching a new one, so a station
                // from the old commissionerate cannot be submitted.
                requiredValue = Utils.getString((JSONObject) districtCommissionerates.get(position - 1), "distcommname");
                commissionerateField.setText(requiredValue);
                policeStationField.setText("");
                policeStationSpinner.setSelection(0);
                policeStations = null;
                requestPoliceStations();
            } else if (spinner.getId() == R.id.policeStationSpinner) {
                requiredValue = Utils.getString((JSONObject) policeStations.get(position - 1), "policestationname");
                policeStationField.setText(requiredValue);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Opens the confirmation dialog, whose verifyTV and continueSubmitTV clicks lead either back
     * out of the form or on to submitApplication in onClick.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(host.getSupportFragmentManager(), "confirmDialog");
    }
}
