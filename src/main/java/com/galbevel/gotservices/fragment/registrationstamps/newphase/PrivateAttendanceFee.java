/*
 * Collects a fee payment form for one of two registration services and hands it to the activity's
 * payment flow. The district, SRO and DRO spinners are filled from three cached STAMPS requests.
 * The proceed button validates the form and posts a slip check. A successful reply is kept in
 * ecPaymentDetails and locks the form. Pay then shows a confirmation dialog, and its continue view
 * builds the payment body from that reply and the current selections. All server replies arrive in
 * onFinish, told apart by the request mode passed to userRequest, and reset unlocks the form and
 * clears the stored reply.
 */
package com.galbevel.gotservices.fragment.registrationstamps.newphase;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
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
import com.galbevel.gotservices.dto.PaymentValues;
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
 * The serviceId read from the arguments picks the variant: REGISTRATIONS_PRIVATE_ATTEND_FEE hides
 * the DRO and amount inputs and sends a check slip number, while any other id shows them and sends
 * a document number with a DRO code.
 */
public class PrivateAttendanceFee extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    private final String TAG = PrivateAttendanceFee.class.getName();
    private TAppFolio activity;
    private EditText applicantNameField;
    private EditText mobileField;
    private TextInputLayout amountLayout;
    private EditText amountField;
    private Button proceedButton, payButton;
    private int serviceId;
    private EditText yearField;
    private EditText slipNumberField;
    private View rootView;
    /**
     * Each of the three arrays holds the server objects behind a spinner whose first entry is a
     * placeholder prompt, so spinner position p maps to index p - 1 here.
     */
    private JSONArray sroList;
    private JSONArray droList;
    private JSONArray districtList;
    private Spinner districtSpinner;
    private Spinner sroSpinner;
    private Spinner droSpinner;
    private View sroTrigger;
    private View droTrigger;
    private View districtTrigger;
    private String serviceTitle;
    private String departmentTitle;
    private Parent.OnFragmentInteractionListener listener;
    private RelativeLayout droLayout;
    /**
     * Set to this in onCreateView and handed to launchSearch, so a search result comes back
     * through selectedPosition.
     */
    private SpinnerCallback callback;
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Snapshot of the form text taken at the end of the first onCreateView, after name and mobile
     * are prefilled, so prefilled values alone never make the form dirty.
     */
    private String initialText = "";
    /**
     * Reply of the slip check, request mode 9; it is stored even on a failed result code and
     * cleared by reset; submitPaymentDetails reads every payment value from it.
     */
    private JSONObject ecPaymentDetails;

    /**
     * Shared by the three trigger views over the spinners; each trigger's tag holds the id of the
     * spinner it covers.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int spinnerId = (int) view.getTag();
                Spinner spinner = (Spinner) rootView.findViewById(spinnerId);
                if (spinner != null) {
                    // Item 0 is the placeholder prompt and serves as the search title; the item
                    // list passed on still includes it, so positions in the search match spinner
                    // positions.
                    Object value = spinner.getItemAtPosition(0);
                    if (value != null) {
                        JSONArray spinnerData = Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems());
                        activity.launchSearch(value.toString(), spinnerData, callback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            // The continueSubmitTV view is the continue action of the confirmation dialog, which
            // gets this fragment as its parent; proceed, pay and continue each stop early when
            // isRestrictedTime reports true for the service.
            switch (view.getId()) {
                case R.id.proceedButton:
                    if (activity.isRestrictedTime(serviceId)) {
                        return;
                    }
                    if (validateInputs()) {
                        // sroSpinner position minus one indexes sroList because of the
                        // placeholder; validateInputs has already rejected position 0.
                        submitSlipCheck(Utils.getString((JSONObject) sroList.get(sroSpinner.getSelectedItemPosition() - 1), "srCode"));
                    }
                    break;
                case R.id.resetButton:
                    setFormState(true);
                    break;
                case R.id.proceedToPayButton:
                    if (activity.isRestrictedTime(serviceId)) {
                        return;
                    }
                    // Pay does not submit directly; it opens the dialog, and only its continue
                    // view leads to submitPaymentDetails.
                    showConfirmationDialog();
                    break;
                case R.id.continueSubmitTV:
                    // The dialog is closed before the time check, so a restricted time still
                    // dismisses it without submitting.
                    activity.closeDialog(confirmDialog);
                    if (activity.isRestrictedTime(serviceId)) {
                        return;
                    }
                    submitPaymentDetails();
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void fetchDroList() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        // Cached under a fixed key; the reply returns through onFinish with mode 10001 and fills
        // the DRO spinner.
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("stamps_dr_list");
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "STAMPS");
        item.setAttribute("Action", "9");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        httpPostTask.setContentType("application/json");
        JSONObject bodyJSON = new JSONObject();
        try {
            bodyJSON.put("tid", System.currentTimeMillis() + "");
            bodyJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            bodyJSON.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = bodyJSON.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 10001, domain, body);
    }

    private void submitSlipCheck(String sroCode) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "STAMPS");
        // The Action header picks the server operation per variant: 19 for the attendance fee
        // service, 21 for any other service id.
        item.setAttribute("Action", serviceId == Constants.REGISTRATIONS_PRIVATE_ATTEND_FEE ? "19" : "21");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE(TAG, "Request Headers: " + item);
        httpPostTask.setContentType("application/json");
        JSONObject bodyJSON = new JSONObject();
        try {
            bodyJSON.put("tid", System.currentTimeMillis() + "");
            bodyJSON.put("name", applicantNameField.getText().toString());
            bodyJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            bodyJSON.put("phoneno", mobileField.getText().toString());
            bodyJSON.put("channel", "ANDROID");
            // The rupee symbol and spaces are stripped in case the amount carries the locked
            // display format; for the attendance fee variant the amount input is hidden and
            // cleared, so the value sent is empty.
            bodyJSON.put("amount", amountField.getText().toString().replace(activity.getString(R.string.rupee_symbol), "").replace(" ", ""));
            // getDistrictId returns an empty string rather than throwing when nothing valid is
            // selected.
            bodyJSON.put("dcode", getDistrictId());
            bodyJSON.put("srocode", sroCode);
            bodyJSON.put("year", yearField.getText().toString().trim());
            if (serviceId == Constants.REGISTRATIONS_PRIVATE_ATTEND_FEE) {
                bodyJSON.put("checkslipno", slipNumberField.getText().toString().trim());
            } else {
                bodyJSON.put("docno", slipNumberField.getText().toString().trim());
                bodyJSON.put("drcode", getDroCode());
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String body = bodyJSON.toString();
        // Mode 9 routes the reply to the slip check branch of onFinish, which locks the form on
        // success.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 9, domain, body);
    }

    private void fetchSroList(String districtId) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        httpPostTask.setCacheType(1);
        // The key joins serviceId and districtId with no separator, so each service and district
        // pair keeps its own cached SRO list; service 12 with district 3 gives
        // ecpay_district_sro_123.
        httpPostTask.setCacheParam("ecpay_district_sro_" + serviceId + districtId);

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "STAMPS");
        item.setAttribute("Action", "2");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE(TAG, "Request Headers: " + item);
        httpPostTask.setContentType("application/json");
        JSONObject bodyJSON = new JSONObject();
        try {
            bodyJSON.put("tid", System.currentTimeMillis() + "");
            bodyJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            bodyJSON.put("channel", "ANDROID");
            bodyJSON.put("distcode", districtId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = bodyJSON.toString();
        // Mode 8 routes the reply to onFinish, which replaces sroList and the SRO spinner items.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 8, domain, body);
    }

    /**
     * These lookups share one pattern: read a field from the object behind the selected spinner
     * position and return an empty string on any exception, such as position 0 giving index -1,
     * which JSONArray rejects, or a list not loaded yet.
     */
    private String getDroCode() {
        try {
            return Utils.getString((JSONObject) droList.get(droSpinner.getSelectedItemPosition() - 1), "drCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    private String getDroName() {
        try {
            return Utils.getString((JSONObject) droList.get(droSpinner.getSelectedItemPosition() - 1), "drName");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    private String getDistrictId() {
        try {
            return Utils.getString((JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1), "districtId");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    private String getDistrictName() {
        try {
            return Utils.getString((JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1), "districtName");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    private String getSroCode() {
        try {
            return Utils.getString((JSONObject) sroList.get(sroSpinner.getSelectedItemPosition() - 1), "srCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    private String getSroName() {
        try {
            return Utils.getString((JSONObject) sroList.get(sroSpinner.getSelectedItemPosition() - 1), "srname");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, with an inline error and focus
     * for text fields or a toast for spinners; the DRO check applies only to the
     * REGISTRATIONS_PENALTY service while its layout is visible.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            applicantNameField.setError(activity.getString(R.string.p_e_name_of_remitter));
            applicantNameField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            mobileField.setError(activity.getString(R.string.p_e_mobile_number));
            mobileField.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileField.getText().toString().trim())) {
            mobileField.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileField.requestFocus();
            return false;
        } else if (droLayout.getVisibility() == View.VISIBLE && serviceId == Constants.REGISTRATIONS_PENALTY && droSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_, activity.getString(R.string.reg_dro)));
            return false;
        } else if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        } else if (sroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_sro));
            return false;
        } else if (TextUtils.isEmpty(slipNumberField.getText().toString().trim())) {
            slipNumberField.setError(activity.getString(R.string.p_e, slipNumberField.getHint()));
            slipNumberField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(yearField.getText().toString().trim())) {
            yearField.setError(activity.getString(R.string.p_e, yearField.getHint()));
            yearField.requestFocus();
            return false;
        }
        // The accepted year runs from the year of the selected SRO's ecStartDate, parsed as
        // dd-MM-yyyy, up to the current year; if the SRO start is in year Y, then Y - 1 is
        // rejected and Y through the current year pass.
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            // getMinDate returns an empty string when no start date is available; parsing it
            // throws ParseException, which the catch below logs, so the range check is skipped and
            // validation continues.
            Date date = format.parse(getMinDate());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int minYear = cal.get(Calendar.YEAR);
            Calendar calendar = Calendar.getInstance();
            int maxYear = calendar.get(Calendar.YEAR);
            TraceUtils.logE("MIN YEAR", "MIN YEAR: " + minYear);
            // A non-numeric year makes parseInt throw NumberFormatException, which this catch does
            // not handle; it reaches the catch in onClick, is logged, and no request is sent.
            int year = Integer.parseInt(yearField.getText().toString().trim());
            if (year < minYear) {
                yearField.setError(activity.getString(R.string.p_e_year_lessthan_year, minYear + "", maxYear + ""));
                yearField.requestFocus();
                return false;
            } else if (year > maxYear) {
                yearField.setError(activity.getString(R.string.p_e_year_lessthan_year, minYear + "", maxYear + ""));
                yearField.requestFocus();
                return false;
            }
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
        if (droLayout.getVisibility() == View.VISIBLE && serviceId == Constants.REGISTRATIONS_PENALTY) {
            if (TextUtils.isEmpty(amountField.getText().toString().trim())) {
                amountField.setError(activity.getString(R.string.please_e_amount));
                amountField.requestFocus();
                return false;
            } else {
                // The amount must lie between 10 and 1000 inclusive: 5 and 1001 fail and 10
                // passes; the max length of 4 set for this variant keeps the input at four
                // characters.
                int amount = Integer.parseInt(amountField.getText().toString().trim());
                if (amount < 10 || amount > 1000) {
                    amountField.setError(activity.getString(R.string.msg_note_franking));
                    amountField.requestFocus();
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * The order of views fixes the format of the text compared by isDirty, and the same list is
     * used for the snapshot and for later checks; the DRO spinner is not in it, so changing only
     * the DRO leaves this text unchanged.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList();
        views.add(applicantNameField);
        views.add(mobileField);
        views.add(districtSpinner);
        views.add(sroSpinner);
        views.add(amountField);
        views.add(slipNumberField);
        views.add(yearField);
        return getCurrentText(views);
    }

    /**
     * Any difference from the snapshot, ignoring case, counts as dirty; when the text matches, the
     * inherited isDirty flag decides.
     */
    public boolean isDirty() {
        boolean isDirty = false;
        try {
            String currentText = getViewsDataForPrimary();
            if (!initialText.equalsIgnoreCase(currentText)) {
                isDirty = true;
            } else
                isDirty = PrivateAttendanceFee.this.isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return isDirty;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the department and service titles to the host so it can show them for this screen.
        listener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        //Screen Analytic
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be both a TAppFolio and an OnFragmentInteractionListener, or these
        // casts throw ClassCastException.
        this.activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, before the early return below, so a reused view is
        // still served under the stored language index.
        String languageToLoad = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, languageToLoad);
        callback = this;
        // The inflated view is kept in a field and returned again when the view is recreated, so
        // form contents and spinner data survive and the requests below are only sent on the first
        // creation.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_privat_attendance_fee, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        TextView titleApplicantTV = (TextView) rootView.findViewById(R.id.titleApplicantTV);
        droLayout = (RelativeLayout) rootView.findViewById(R.id.rlDro);
        districtSpinner = (Spinner) rootView.findViewById(R.id.districtSpinner);
        sroSpinner = (Spinner) rootView.findViewById(R.id.sroSpinnerForEC);
        droSpinner = rootView.findViewById(R.id.droSpinner);
        districtSpinner.setOnItemSelectedListener(this);
        sroSpinner.setOnItemSelectedListener(this);
        droSpinner.setOnItemSelectedListener(this);
        applicantNameField = (EditText) rootView.findViewById(R.id.applicantNameET);
        mobileField = (EditText) rootView.findViewById(R.id.mobileNumberET);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.amountIL);
        amountField = (EditText) rootView.findViewById(R.id.amountET);
        yearField = (EditText) rootView.findViewById(R.id.etYear);
        TextInputLayout slipNumberLayoutIL = rootView.findViewById(R.id.tilSlip);
        slipNumberField = rootView.findViewById(R.id.etSlipno);
        activity.initialteDisclaimer(rootView, activity);
        // The DRO and district lists are requested for every variant, whether or not the DRO
        // layout is shown.
        fetchDroList();

        clearAmount();
        proceedButton = (Button) rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);
        Button resetButton = (Button) rootView.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);
        payButton = (Button) rootView.findViewById(R.id.proceedToPayButton);
        payButton.setOnClickListener(this);
        Button proceedToPayButtonEC = (Button) rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButtonEC.setOnClickListener(this);

        getECDistricts();

        // Name and mobile are prefilled from stored user values; reset restores the same values.
        mobileField.setText(apiDao.getString("userMobileNumber", ""));
        applicantNameField.setText(apiDao.getString("firstname", ""));

        // Placeholder entries are set right away so each spinner has its prompt at position 0
        // until its server list arrives.
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_n));
        Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
        Utils.setSpinnerValues(activity, droSpinner, getResources().getStringArray(R.array.array_select_dro));

        districtTrigger = rootView.findViewById(R.id.districtSpinnerForECTrans);
        districtTrigger.setTag(districtSpinner.getId());
        districtTrigger.setOnClickListener(onClickListener);
        sroTrigger = rootView.findViewById(R.id.sroSpinnerTras);
        sroTrigger.setTag(sroSpinner.getId());
        sroTrigger.setOnClickListener(onClickListener);
        droTrigger = rootView.findViewById(R.id.droSpinnerTrans);
        droTrigger.setTag(droSpinner.getId());
        droTrigger.setOnClickListener(onClickListener);
        // setEditTextMaxLength limits the amount field: 8 characters for 166 and 4 otherwise,
        // which is enough for the 1000 upper limit. The locked form lifts the limit to show the
        // server amount with the rupee symbol.
        if (serviceId == Constants.REGISTRATIONS_PRIVATE_ATTEND_FEE) {
            droLayout.setVisibility(View.GONE);
            slipNumberLayoutIL.setHint(activity.getString(R.string.check_slip_no));
            amountLayout.setVisibility(View.GONE);
            setEditTextMaxLength(8);
        } else {
            droLayout.setVisibility(View.VISIBLE);
            slipNumberLayoutIL.setHint(activity.getString(R.string.prompt_document_number));
            amountLayout.setVisibility(View.VISIBLE);
            amountField.setEnabled(true);
            setEditTextMaxLength(4);
        }

        // Taken last, so the prefilled values and variant settings are part of the baseline
        // isDirty compares with.
        initialText = getViewsDataForPrimary();
        titleApplicantTV.setText(serviceTitle);
        return rootView;
    }

    @Override
    public void onError(String msg, int mode) {
        try {
            activity.showToast(activity, msg);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object response, int requestMode) {
        try {
            JSONObject jsonObject = null;
            switch (requestMode) {
                case 10001:
                    if (response == null)
                        return;
                    TraceUtils.logE(TAG, "DR list: " + response.toString());
                    jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        droList = jsonObject.optJSONArray("lstDrs");
                        List<String> list = Utils.getStringListFromJson(droList, "drName");
                        // The prompt is inserted at index 0 so spinner position p matches droList
                        // index p - 1, the mapping all the selection lookups rely on.
                        list.add(0, activity.getString(R.string.reg_dro));
                        Utils.setSpinnerValues(activity, droSpinner, list);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 8:
                    if (response == null)
                        return;
                    TraceUtils.logE(TAG, "SRO list for EC: " + response.toString());
                    jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        sroList = jsonObject.optJSONArray("lstSROs");
                        List<String> list = Utils.getStringListFromJson(sroList, "srname");
                        list.add(0, activity.getString(R.string.reg_sro_marketval));
                        Utils.setSpinnerValues(activity, sroSpinner, list);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 502:
                    if (response == null)
                        return;
                    TraceUtils.logE(TAG, "District list: " + response.toString());
                    jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        districtList = jsonObject.optJSONArray("lstDistricts");
                        List<String> list = Utils.getStringListFromJson(districtList, "districtName");
                        list.add(0, activity.getString(R.string.select_district_n));
                        Utils.setSpinnerValues(activity, districtSpinner, list);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;

                case 9:
                    if (response == null)
                        return;
                    TraceUtils.logE(TAG, "EC Pay Details for EC: " + response.toString());
                    // The reply is stored before its code is checked, so a failed check leaves it
                    // in place; the pay button, which reads it, only becomes visible on success.
                    this.ecPaymentDetails = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(ecPaymentDetails.optString("resCode"))) {
                        setFormState(false);
                    } else {
                        activity.showResDescMsg(ecPaymentDetails, "resDesc");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * true restores the editable form with defaults and rebuilds every spinner from the lists
     * already loaded without new requests; false locks every input, detaches the spinner triggers
     * and shows the checked amount.
     */
    private void setFormState(boolean enable) {
        if (enable) {
            proceedButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
            amountField.setEnabled(true);
            // Restores the per-variant length limit that the locked state removed.
            setEditTextMaxLength(serviceId == Constants.REGISTRATIONS_PRIVATE_ATTEND_FEE ? 8 : 4);
            clearAmount();
            applicantNameField.setError(null);
            mobileField.setError(null);
            mobileField.setText(apiDao.getString("userMobileNumber", ""));
            applicantNameField.setText(apiDao.getString("firstname", ""));
            applicantNameField.setError(null);
            mobileField.setError(null);
            slipNumberField.setError(null);
            yearField.setError(null);
            amountField.setError(null);
            applicantNameField.setEnabled(true);
            mobileField.setEnabled(true);
            yearField.setEnabled(true);
            slipNumberField.setEnabled(true);
            yearField.setText("");
            slipNumberField.setText("");
            if (serviceId == Constants.REGISTRATIONS_PENALTY) {
                amountLayout.setVisibility(View.VISIBLE);
            } else {
                amountLayout.setVisibility(View.GONE);
            }
            districtTrigger.setOnClickListener(onClickListener);
            sroTrigger.setOnClickListener(onClickListener);
            List<String> list = Utils.getStringListFromJson(districtList, "districtName");
            list.add(0, activity.getString(R.string.select_district_n));
            Utils.setSpinnerValues(activity, districtSpinner, list);
            // Selecting the district placeholder fires onItemSelected with position 0, which
            // resets the SRO spinner to its placeholder array and then fails on index -1, so no
            // SRO request is sent.
            districtSpinner.setSelection(0);
            List<String> sroList = Utils.getStringListFromJson(this.sroList, "srname");
            sroList.add(0, activity.getString(R.string.reg_sro_marketval));
            Utils.setSpinnerValues(activity, sroSpinner, sroList);
            sroSpinner.setSelection(0);

            droTrigger.setOnClickListener(onClickListener);
            List<String> droList = Utils.getStringListFromJson(PrivateAttendanceFee.this.droList, "drName");
            droList.add(0, activity.getString(R.string.reg_dro));
            Utils.setSpinnerValues(activity, droSpinner, droList);
            droSpinner.setSelection(0);
            this.ecPaymentDetails = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
            amountField.setEnabled(false);
            yearField.setEnabled(false);
            slipNumberField.setEnabled(false);
            applicantNameField.setEnabled(false);
            mobileField.setEnabled(false);
            // Clearing the trigger listeners stops the search from opening, so the locked
            // selections cannot change while the reply matches them.
            districtTrigger.setOnClickListener(null);
            sroTrigger.setOnClickListener(null);
            droTrigger.setOnClickListener(null);
            amountLayout.setVisibility(View.VISIBLE);
            // An empty filter array removes the length limit so the rupee symbol, a space and the
            // server total fit in the field.
            amountField.setFilters(new InputFilter[0]);
            amountField.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), ecPaymentDetails.optString("totalamount")));
        }
    }

    private void clearAmount() {
        amountField.setText("");
    }

    /**
     * Must follow a successful slip check, because every amount and challan value comes from
     * ecPaymentDetails; with no reply stored, the first optString call throws a
     * NullPointerException, which is logged and nothing is launched.
     */
    private void submitPaymentDetails() {
        JSONObject body = new JSONObject();
        try {
            body.put("tid", System.currentTimeMillis() + "");
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
            body.put("service", "STAMPS");
            body.put("challanno", ecPaymentDetails.optString("echallan"));
            body.put("subservice", ecPaymentDetails.optString("subservice"));
            body.put("pcode", ecPaymentDetails.optString("pcode"));
            body.put("districtid", getDistrictId());
            body.put("districtname", getDistrictName());
            body.put("sroid", getSroCode());
            body.put("sroname", getSroName());
            body.put("name", applicantNameField.getText().toString());
            body.put("phoneno", mobileField.getText().toString());
            body.put("totalamount", ecPaymentDetails.optString("totalamount"));
            // Both amount fields carry the server total, not what the user typed.
            body.put("amount", ecPaymentDetails.optString("totalamount"));
            body.put("pdesc", ecPaymentDetails.optString("pdesc"));
            body.put("year", yearField.getText().toString().trim());

            if (serviceId == Constants.REGISTRATIONS_PRIVATE_ATTEND_FEE) {
                body.put("checkslipno", slipNumberField.getText().toString().trim());
            } else {
                body.put("docno", slipNumberField.getText().toString().trim());
                body.put("drcode", getDroCode());
                body.put("drname", getDroName());
            }

            // The payment mode screen receives the serialized body together with the display
            // values; the STAMPS service type and action 6 are passed with it.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(ecPaymentDetails.optString("totalamount"));
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(ecPaymentDetails.optString("echallan"));
            paymentValues.setBodyJson(body.toString());
            paymentValues.setServiceType("STAMPS");
            paymentValues.setActionId("6");
            paymentValues.setDescValue(ecPaymentDetails.optString("subservice"));
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(TAG, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            // Only a district change triggers work; SRO and DRO choices stay in their spinners and
            // are read when needed.
            switch (parent.getId()) {
                case R.id.districtSpinner:
                    // The SRO spinner is reset before the new list is requested so an SRO from the
                    // old district cannot stay selected; picking district position 2, for example,
                    // requests SROs for districtList index 1.
                    Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
                    fetchSroList(Utils.getString((JSONObject) districtList.get(position - 1), "districtId"));
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }


    private void getECDistricts() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("ec_distrits_pay_95");
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "STAMPS");
        item.setAttribute("Action", "1");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        httpPostTask.setContentType("application/json");
        JSONObject bodyJSON = new JSONObject();
        try {
            bodyJSON.put("tid", System.currentTimeMillis() + "");
            bodyJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            bodyJSON.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = bodyJSON.toString();
        // Mode 502 routes the reply to the district branch of onFinish; the cache key is fixed, so
        // every variant shares one cached district list.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 502, domain, body);
    }

    /**
     * Replaces every filter on the amount field with one length limit; the locked state later
     * clears it.
     */
    public void setEditTextMaxLength(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        amountField.setFilters(filterArray);
    }

    public void showConfirmationDialog() {
        // A new dialog is built each time and kept in confirmDialog so the continue click can
        // close it; setParent hands this fragment to the dialog.
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Returns the ecStartDate text of the selected SRO, expected as dd-MM-yyyy by validateInputs,
     * or an empty string when no SRO is selected or the lookup fails.
     */
    private String getMinDate() {
        try {
            return Utils.getString((JSONObject) sroList.get(sroSpinner.getSelectedItemPosition() - 1), "ecStartDate");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

}
