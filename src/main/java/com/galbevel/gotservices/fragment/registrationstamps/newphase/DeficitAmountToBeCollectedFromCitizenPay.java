/*
 * Collects a deficit stamp payment request from the user, asks the server to price it, and then
 * hands the priced result to the host activity's payment flow. Every lookup request reports back
 * to onFinish under a reason code: 1 office types, 2 service types, 3 DR offices, 8 SRO list, 9
 * payment details and 502 districts. Each list fills a spinner whose first entry is a placeholder.
 * Choosing an office type starts the district and service type fetches, a district reply starts
 * the DR office fetch, and choosing a district starts the SRO fetch. The sroType field, changed
 * through onSelectedSro, picks the Action header of most requests and changes which fields are
 * shown and sent. After validateInput passes, a successful payment-details reply locks the form
 * through setFormState(false), and confirming the dialog calls launchPayment.
 */
package com.galbevel.gotservices.fragment.registrationstamps.newphase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateParigiCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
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
 * Serves as the item-selection listener for all five spinners and as the click listener for the
 * buttons. It is also passed to launchSearch as the SpinnerCallback, so a search pick returns
 * through selectedPosition, and it receives onSelectedSro to switch sroType.
 */
public class DeficitAmountToBeCollectedFromCitizenPay extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback, UpdateParigiCallback {

    private final String tag = DeficitAmountToBeCollectedFromCitizenPay.class.getName();
    private TAppFolio appActivity;
    private EditText registrationFee;
    private EditText documentNumber;
    private EditText transferDuty;
    private EditText year;
    private EditText stampDuty;
    private Spinner officeTypeSpinner;
    private Spinner serviceTypeSpinner;
    private Spinner drOfficeSpinner;
    private Spinner sroSpinner;
    private View serviceTypeSpinnerTrigger;
    private View drOfficeSpinnerTrigger;
    private View sroSpinnerTrigger;
    private TextInputLayout amountLayout;
    private EditText amountField;
    private TextInputLayout yearLayout;
    private TextInputLayout documentNumberLayout;
    private EditText applicantName;
    private EditText mobileNumber;
    private Button proceedButton;
    private Button proceedToPayButton;
    /**
     * Snapshot of the primary views' text, taken at the end of onCreateView after the stored name
     * and mobile number are filled in. isDirty compares the current text against it.
     */
    private String initialText = "";
    private View districtSpinnerTrigger;
    /**
     * Server lists behind the spinners stay null until the matching onFinish case fills them.
     * Spinner position p maps to array index p - 1 because position 0 holds the placeholder
     * prompt.
     */
    private JSONArray officeTypes;
    private JSONArray districtsArray;
    private JSONArray sroArray;
    private View officeTypeSpinnerTrigger;
    private JSONArray drOffices;
    private View rlDistricts, rlSro, rlServiceType, rlDrOffice;
    /**
     * Bounds for the deficit amounts, read once in onCreateView. validateInput checks each single
     * amount against maxValue and checks their sum against both bounds.
     */
    private int minValue;
    private int serviceId;
    private int maxValue;
    private String serviceTitle;
    private String deptTitle;
    private OnFragmentInteractionListener fragmentListener;
    /**
     * Set to this fragment in onCreateView and handed to launchSearch, so the chosen item comes
     * back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private Spinner districtSpinner;
    private View rootView;
    private View paymentDetailsView;
    private TextView chargesText;
    private TextView serviceChargeText;
    private TextView totalChargeText;
    private JSONArray serviceTypes;
    /**
     * The last payment-details reply (reason 9), stored even when its resCode is not "000".
     * setFormState(false) and launchPayment read its amount and challan fields, and the editable
     * reset sets it back to null.
     */
    private JSONObject paymentDetails;
    /**
     * Starts as "NP" and is replaced by onSelectedSro. "NP" and any other value select different
     * Action headers, cache keys and payment action ids. Any non-"NP" value sends office type
     * "SRO" with an empty service type in the pricing request, and the value "P" hides the service
     * type row for SRO office types.
     */
    private String sroType = "NP";
    /**
     * Kept so that the continueSubmitTV click can close the dialog before payment starts.
     */
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Returns false when nothing has changed, so the caller handles back itself. Otherwise it
     * returns whatever displayGoBackConfirmation reports.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Collects the applicant, mobile, office type, service type, district, SRO and amount views
     * and lets getCurrentText flatten them into one string. A view left out of this list is not
     * tracked by isDirty, so document number, year and the three duty fields do not count as edits
     * here.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(applicantName);
        viewList.add(mobileNumber);
        viewList.add(officeTypeSpinner);
        viewList.add(serviceTypeSpinner);
        viewList.add(districtSpinner);
        viewList.add(sroSpinner);
        viewList.add(amountField);
        return getCurrentText(viewList);
    }

    public boolean isDirty() {
        try {
            String currentText = getViewsDataForPrimary();

            // The comparison with the snapshot ignores case. The inherited isDirty flag can mark
            // the form as changed even when the text matches. Any exception while reading the
            // views is logged, and the form then counts as unchanged.
            if (!initialText.equalsIgnoreCase(currentText)) {
                return true;
            }
            if (isDirty) {
                return true;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the department and service titles to the host. onHiddenChanged repeats this
        // whenever the fragment is shown again.
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity, serviceTitle);
        // Office types are fetched first because the district, service type, DR office and SRO
        // fetches all follow from the office type chosen. The reply arrives in onFinish under
        // reason 1.
        fetchOfficeTypes();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener;
        // otherwise these casts throw ClassCastException during attach.
        appActivity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden before any branch runs, including the branches that return
            // early on restricted time.
            appActivity.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.proceedButton:
                    // isRestrictedTime runs again at each of the three steps toward payment, not
                    // once. A click that is refused stops only that step.
                    if (appActivity.isRestrictedTime(serviceId)) {
                        return;
                    }
                    // A passing validation only sends the pricing request. The reply in onFinish
                    // case 9 is what locks the form and shows the proceed-to-pay button.
                    if (validateInput()) {
                        submitPaymentDetailsRequest();
                    }
                    break;
                case R.id.resetButton:
                    // Reset returns every field, spinner and button to the editable starting state
                    // and drops the stored payment details.
                    setFormState(true);
                    break;
                case R.id.proceedToPayButton:
                    if (appActivity.isRestrictedTime(serviceId)) {
                        return;
                    }
                    showConfirmationDialog();
                    break;
                // Closes the confirmation dialog held in confirmDialog before the time check, so
                // the dialog does not stay open when payment is refused.
                case R.id.continueSubmitTV:
                    appActivity.closeDialog(confirmDialog);
                    if (appActivity.isRestrictedTime(serviceId)) return;
                    launchPayment();
                    break;
            }
        } catch (Exception e) {
            // Any exception from a step is logged here and the click does nothing more. An example
            // is an amount too large for int in validateInput.
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is reapplied on every view creation, before the cached view is returned,
        // using the index stored by APIDao.
        String[] localeArray = (appActivity.getResources().getStringArray(R.array.lang_locale));
        Utils.setLocale(appActivity, localeArray[APIDao.getInstance(appActivity).getLocaleIndex()]);
        spinnerCallback = this;
        // The inflated view is kept in rootView and reused. Entered values and loaded spinners
        // therefore survive a view recreation, and the setup below runs once per fragment
        // instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_deficit_amount_tobe_collected_from_citizen_pay, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(appActivity);
        if (getArguments() != null) {
            // serviceId defaults to 0 when the argument is absent. It feeds the restricted-time
            // checks, the description layout and the SRO cache key.
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        // Both bounds come from the same getMinValue accessor, keyed "deficit_min" and
        // "deficit_max".
        minValue = appActivity.getMinValue("deficit_min");
        maxValue = appActivity.getMinValue("deficit_max");

        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        appActivity.initialteDisclaimerDynamic(rootView, appActivity, appActivity.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new));

        rlDistricts = rootView.findViewById(R.id.rl_districts);
        rlSro = rootView.findViewById(R.id.rl_sro);
        rlServiceType = rootView.findViewById(R.id.rl_servicetype);
        rlDrOffice = rootView.findViewById(R.id.rl_droffice);

        TextView titleApplicantTV = rootView.findViewById(R.id.titleApplicantTV);
        drOfficeSpinner = rootView.findViewById(R.id.drOfficeSpinner);
        officeTypeSpinner = rootView.findViewById(R.id.officeTypeSpinner);
        serviceTypeSpinner = rootView.findViewById(R.id.serviceTypeSpinner);
        districtSpinner = rootView.findViewById(R.id.districtSpinner);
        sroSpinner = rootView.findViewById(R.id.sroSpinnerForEC);

        // The listener is attached to all five spinners, but onItemSelected acts only for the
        // district and office type spinners.
        districtSpinner.setOnItemSelectedListener(this);
        sroSpinner.setOnItemSelectedListener(this);
        officeTypeSpinner.setOnItemSelectedListener(this);
        serviceTypeSpinner.setOnItemSelectedListener(this);
        drOfficeSpinner.setOnItemSelectedListener(this);
        applicantName = rootView.findViewById(R.id.applicantNameET);
        mobileNumber = rootView.findViewById(R.id.mobileNumberET);
        documentNumber = rootView.findViewById(R.id.docNumberET);
        year = rootView.findViewById(R.id.yearET);
        stampDuty = rootView.findViewById(R.id.stampDutyET);
        registrationFee = rootView.findViewById(R.id.registrationFeeET);
        transferDuty = rootView.findViewById(R.id.transferDutyET);
        documentNumberLayout = rootView.findViewById(R.id.docNumberIL);
        yearLayout = rootView.findViewById(R.id.yearIL);
        amountLayout = rootView.findViewById(R.id.amountIL);
        amountField = rootView.findViewById(R.id.amountET);
        clearAmount();

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        chargesText = paymentDetailsView.findViewById(R.id.ChargesTV);
        serviceChargeText = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        totalChargeText = paymentDetailsView.findViewById(R.id.totalChargeTV);
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);
        proceedButton = rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);
        rootView.findViewById(R.id.resetButton).setOnClickListener(this);
        proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        rootView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);
        // Prefills the form from stored user data. This must happen before initialText is taken,
        // so the prefilled values do not count as user edits.
        mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
        applicantName.setText(apiDao.getString("firstname", ""));

        // Placeholder-only lists are set until the server lists arrive. Item 0 therefore always
        // holds the prompt that launchSpinnerSearch later uses as the search title.
        Utils.setSpinnerValues(appActivity, districtSpinner, getResources().getStringArray(R.array.array_select_district_n));
        Utils.setSpinnerValues(appActivity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
        Utils.setSpinnerValues(appActivity, officeTypeSpinner, getResources().getStringArray(R.array.array_select_office_type));
        Utils.setSpinnerValues(appActivity, serviceTypeSpinner, getResources().getStringArray(R.array.array_select_servicetype_deficit));
        Utils.setSpinnerValues(appActivity, drOfficeSpinner, getResources().getStringArray(R.array.array_select_droffice));

        // Each trigger view carries its spinner's id as its tag. launchSpinnerSearch uses that tag
        // to find which spinner to search and update.
        districtSpinnerTrigger = rootView.findViewById(R.id.districtSpinnerForECTrans);
        districtSpinnerTrigger.setTag(districtSpinner.getId());
        districtSpinnerTrigger.setOnClickListener(onClickListener);

        sroSpinnerTrigger = rootView.findViewById(R.id.sroSpinnerTras);
        sroSpinnerTrigger.setTag(sroSpinner.getId());
        sroSpinnerTrigger.setOnClickListener(onClickListener);

        officeTypeSpinnerTrigger = rootView.findViewById(R.id.officeTypeSpinnerTrans);
        officeTypeSpinnerTrigger.setTag(officeTypeSpinner.getId());
        officeTypeSpinnerTrigger.setOnClickListener(onClickListener);

        serviceTypeSpinnerTrigger = rootView.findViewById(R.id.serviceTypeSpinnerTrans);
        serviceTypeSpinnerTrigger.setTag(serviceTypeSpinner.getId());
        serviceTypeSpinnerTrigger.setOnClickListener(onClickListener);

        drOfficeSpinnerTrigger = rootView.findViewById(R.id.drOfficeSpinnerTrans);
        drOfficeSpinnerTrigger.setTag(drOfficeSpinner.getId());
        drOfficeSpinnerTrigger.setOnClickListener(onClickListener);


        // Taken after every prefill and placeholder list is in place, so an untouched form
        // compares equal in isDirty.
        initialText = getViewsDataForPrimary();
        titleApplicantTV.setText(serviceTitle);
        // An empty office type hides the district, SRO, service type, DR office, document number
        // and year rows until an office type is chosen.
        updateFieldVisibility("");
        return rootView;
    }

    @Override
    public void onError(String error, int reason) {
        try {
            // Errors from any of the requests are shown as a toast, and the form state stays as it
            // was.
            appActivity.showToast(appActivity, error);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onFinish(Object r, int reason) {
        try {
            JSONObject response;
            // The reason code passed to userRequest identifies which request produced r. Each case
            // ignores a null response.
            switch (reason) {
                case 1:
                    if (r == null) {
                        return;
                    }
                    TraceUtils.logE(tag, "Office types: " + r.toString());
                    response = new JSONObject(r.toString());
                    // Only resCode "000" counts as success. Any other code shows the reply's
                    // resDesc through showResDescMsg and leaves the spinner as it was.
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        officeTypes = response.optJSONArray("lstOfficeTypes");
                        List<String> values = Utils.getStringListFromJson(officeTypes, "officeName");
                        values.add(0, appActivity.getString(R.string.office_type));
                        Utils.setSpinnerValues(appActivity, officeTypeSpinner, values);
                        // With exactly one office type the list is [placeholder, item]. Position 1
                        // is selected and the trigger disabled, and the selection then reaches
                        // onItemSelected, which starts the district and service type fetches as if
                        // the user had picked it.
                        if (officeTypes.length() == 1) {
                            officeTypeSpinner.setSelection(1);
                            officeTypeSpinnerTrigger.setEnabled(false);
                        } else {
                            officeTypeSpinnerTrigger.setEnabled(true);
                        }
                        return;
                    }
                    appActivity.showResDescMsg(response, "resDesc");
                    break;

                case 2:
                    if (r == null) {
                        return;
                    }
                    TraceUtils.logE(tag, "Service types: " + r.toString());
                    response = new JSONObject(r.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        // Follows the same pattern as office types. Choosing a service type starts
                        // no further request; getServiceCode reads the choice when a request is
                        // built.
                        serviceTypes = response.optJSONArray("lstDeficitServices");
                        List<String> values = Utils.getStringListFromJson(serviceTypes, "deficitServiceName");
                        values.add(0, appActivity.getString(R.string.reg_service_type));
                        Utils.setSpinnerValues(appActivity, serviceTypeSpinner, values);
                        if (serviceTypes.length() == 1) {
                            serviceTypeSpinner.setSelection(1);
                            serviceTypeSpinnerTrigger.setEnabled(false);
                        } else {
                            serviceTypeSpinnerTrigger.setEnabled(true);
                        }
                        return;
                    }
                    appActivity.showResDescMsg(response, "resDesc");
                    break;
                case 3:
                    if (r == null) {
                        return;
                    }
                    TraceUtils.logE(tag, "DR Offices: " + r.toString());
                    response = new JSONObject(r.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        // The DR office list loads whenever districts load successfully, whatever
                        // office type is chosen. A single entry is again auto-selected with its
                        // trigger disabled.
                        drOffices = response.optJSONArray("lstDrs");
                        List<String> values = Utils.getStringListFromJson(drOffices, "drName");
                        values.add(0, appActivity.getString(R.string.select_droffice));
                        Utils.setSpinnerValues(appActivity, drOfficeSpinner, values);
                        if (drOffices.length() == 1) {
                            drOfficeSpinner.setSelection(1);
                            drOfficeSpinnerTrigger.setEnabled(false);
                        } else {
                            drOfficeSpinnerTrigger.setEnabled(true);
                        }
                        return;
                    }
                    appActivity.showResDescMsg(response, "resDesc");
                    break;
                case 8:
                    if (r == null) {
                        return;
                    }
                    TraceUtils.logE(tag, "SRO list for EC: " + r.toString());
                    response = new JSONObject(r.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        // The SRO entries also carry ecStartDate. getMinDate reads it as the lower
                        // bound for the year check and the date check.
                        sroArray = response.optJSONArray("lstSROs");
                        List<String> values = Utils.getStringListFromJson(sroArray, "srname");
                        values.add(0, appActivity.getString(R.string.reg_sro_marketval));
                        Utils.setSpinnerValues(appActivity, sroSpinner, values);
                        if (sroArray.length() == 1) {
                            sroSpinner.setSelection(1);
                            sroSpinnerTrigger.setEnabled(false);
                        } else {
                            sroSpinnerTrigger.setEnabled(true);
                        }
                        return;
                    }
                    appActivity.showResDescMsg(response, "resDesc");
                    break;
                case 9:
                    if (r == null) {
                        return;
                    }
                    TraceUtils.logE(tag, "Pay Details: " + r.toString());
                    response = new JSONObject(r.toString());
                    // Stored before the resCode check, so paymentDetails holds the last reply even
                    // when that reply failed. Only a "000" reply locks the form and shows the
                    // charges.
                    paymentDetails = response;
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        setFormState(false);
                        return;
                    }
                    appActivity.showResDescMsg(response, "resDesc");
                    break;
                case 502:
                    if (r == null) {
                        return;
                    }
                    TraceUtils.logE(tag, "District list: " + r.toString());
                    response = new JSONObject(r.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        // A successful district reply chains straight into fetchDrOffices, so both
                        // lists arrive from one office type selection.
                        districtsArray = response.optJSONArray("lstDistricts");
                        List<String> values = Utils.getStringListFromJson(districtsArray, "districtName");
                        values.add(0, appActivity.getString(R.string.select_district_n));
                        Utils.setSpinnerValues(appActivity, districtSpinner, values);
                        if (districtsArray.length() == 1) {
                            districtSpinner.setSelection(1);
                            districtSpinnerTrigger.setEnabled(false);
                        } else {
                            districtSpinnerTrigger.setEnabled(true);
                        }
                        fetchDrOffices();
                        return;
                    }
                    appActivity.showResDescMsg(response, "resDesc");
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }


    /**
     * Requests the DR office list; the reply returns to onFinish as reason 3. The Action header
     * and the cache key, "dr_offices_9" or "dr_offices_32", both follow sroType, so the two
     * variants are cached separately.
     */
    private void fetchDrOffices() {

        String url = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);

        // The fetch methods share this setup: a signed request, common headers from APIConstants
        // with Service STAMPS, and a JSON body holding a time-based tid, the stored mobile number
        // and channel ANDROID.
        httpPostTask.setSignatureEnable(true);

        httpPostTask.setCacheType(0);

        Item headers = APIConstants.getReqHeaders(appActivity);

        headers.setAttribute("Service", "STAMPS");

        if (sroType.equals("NP")) {
            httpPostTask.setCacheParam("dr_offices_" + 9);
            headers.setAttribute("Action", "9");
        } else {
            httpPostTask.setCacheParam("dr_offices_" + 32);
            headers.setAttribute("Action", "32");
        }

        headers.setAttribute("purpose", "GetDRList");

        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);

        TraceUtils.logE("EC", "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");

        JSONObject requestPaload = new JSONObject();
        try {
            requestPaload.put("tid", "" + System.currentTimeMillis());
            requestPaload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestPaload.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = requestPaload.toString();

        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 3, url, requestString);

    }

    /**
     * Requests the office types as reason 1. Unlike the district and DR fetches, no cache key is
     * set here. onSelectedSro calls this again, so the list follows a change of sroType.
     */
    private void fetchOfficeTypes() {

        String url = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);

        httpPostTask.setSignatureEnable(true);

        httpPostTask.setCacheType(0);

        Item headers = APIConstants.getReqHeaders(appActivity);

        headers.setAttribute("Service", "STAMPS");
        if (sroType.equals("NP")) {
            headers.setAttribute("Action", "14");
        } else {
            headers.setAttribute("Action", "34");
        }
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);

        TraceUtils.logE("EC", "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");

        JSONObject requestPaload = new JSONObject();
        try {
            requestPaload.put("tid", "" + System.currentTimeMillis());
            requestPaload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestPaload.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = requestPaload.toString();

        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 1, url, requestString);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(tag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            // For the district spinner, the SRO list is reset to its placeholder before the fetch,
            // so an SRO from another district cannot stay selected. At position 0, or while
            // districtsArray is still null, the lookup at index -1 throws. The catch below logs
            // it, and only the reset takes effect.
            if (parent.getId() == R.id.districtSpinner) {
                Utils.setSpinnerValues(appActivity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
                fetchSroList(Utils.getString((JSONObject) districtsArray.get(position - 1), "districtId"));
            } else if (parent.getId() == R.id.officeTypeSpinner) {
                // Choosing an office type resets the service types to their placeholder before
                // anything else. Position 0 stops after that reset.
                Utils.setSpinnerValues(appActivity, serviceTypeSpinner, getResources().getStringArray(R.array.array_select_servicetype_deficit));
                if (position > 0) {
                    updateFieldVisibility(getOfficeType());

                    TraceUtils.logE("selectedSroType", sroType);

                    // Districts are fetched for every sroType, but service types only for "NP".
                    // This matches the empty servicetype sent for other values.
                    getECDistricts();
                    if (sroType.equalsIgnoreCase("NP")) {
                        fetchServiceTypes();
                    }
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Switching sroType only refetches the office types, whose reply resets the office type
     * spinner. Lists already loaded for the other spinners are not refetched here.
     */
    @Override
    public void onSelectedSro(String selectedSroType) {
        sroType = selectedSroType;
        TraceUtils.logE("selectedSroType", sroType);
        fetchOfficeTypes();
    }

    /**
     * Checks a date chosen in datePicker. endDate must be at least one whole day after startDate,
     * and date must not be earlier than the selected SRO's start date. On success, the EditText
     * stored as the picker's tag receives the date and the proceed button is shown.
     */
    public void printDifference(Date startDate, Date endDate, String date, DatePicker datePicker) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        // Counts whole days by integer division. A difference of 36 hours gives 1 and passes; 20
        // hours, or any negative difference, gives 0 or less and shows the future-date toast.
        long days = different / (24 * 60 * 60 * 1000);

        if (days > 0) {
            // Without an EditText in the picker's tag there is nowhere to write the date, so
            // nothing further happens.
            if (datePicker.getTag() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                String fromDate = getMinDate();

                // Falls back to "01-01-1900" when no SRO is selected or the selected SRO has no
                // ecStartDate.
                if (TextUtils.isEmpty(fromDate)) {
                    fromDate = "01-01-1900";
                }

                try {
                    Date fromDateM = sdf.parse(fromDate);

                    Date selectedDate = sdf.parse(date);

                    Calendar from = Calendar.getInstance();

                    from.setTime(fromDateM);

                    Calendar cal = Calendar.getInstance();

                    cal.setTime(selectedDate);


                    // Both dates are parsed with the same dd-MM-yyyy pattern, so this millisecond
                    // comparison is a day comparison. A selected date equal to the start date
                    // passes.
                    if (cal.getTimeInMillis() >= from.getTimeInMillis()) {

                        ((EditText) datePicker.getTag()).setText(date);

                        proceedButton.setVisibility(View.VISIBLE);

                    } else {

                        // The !FROM_DATE! token in the message is replaced with the start date
                        // actually used, including the fallback.
                        fromDate = appActivity.getString(R.string.doc_date_less_than_01_01_1983).replace("!FROM_DATE!", fromDate);

                        appActivity.showToast(appActivity, fromDate);
                    }

                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
            }
        } else {
            appActivity.showToast(appActivity, appActivity.getString(R.string.date_should_not_future));
        }
    }

    /**
     * Called back from the search screen. The parameter shadows the field of the same name, so
     * whichever spinner was searched is updated. Setting the selection reaches onItemSelected, so
     * a search pick starts the same fetches as a direct choice. A null spinner is ignored.
     */
    @Override
    public void selectedPosition(Integer selectedPosition, Spinner officeTypeSpinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPosition);
        if (officeTypeSpinner != null) officeTypeSpinner.setSelection(selectedPosition);
    }

    /**
     * Submits request to server to fetch Payment Details;
     */
    private void submitPaymentDetailsRequest() {
        // Builds the pricing request, which returns as reason 9. For "NP" the office type comes
        // from the spinner; for any other sroType it is sent as "SRO" whatever the spinner shows.
        try {
            String url = Utils.getPropertyValue(appActivity, "domain");

            HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);

            httpPostTask.setSignatureEnable(true);

            Item headers = APIConstants.getReqHeaders(appActivity);
            headers.setAttribute("Service", "STAMPS");

            TraceUtils.logE("selectedSroType", sroType);

            if (sroType.equals("NP")) {
                headers.setAttribute("Action", "22");
            } else {
                headers.setAttribute("Action", "42");
            }

            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

            httpPostTask.setHeaders(headers);

            TraceUtils.logE(tag, "Request Headers: " + headers.toString());

            httpPostTask.setContentType("application/json");


            JSONObject requestPaload = new JSONObject();

            requestPaload.put("tid", "" + System.currentTimeMillis());
            requestPaload.put("name", applicantName.getText().toString());
            requestPaload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestPaload.put("phoneno", mobileNumber.getText().toString());
            requestPaload.put("channel", "ANDROID");


            String officeType;
            if (sroType.equals("NP")) {
                officeType = getOfficeType();
            } else {
                officeType = "SRO";
            }
            requestPaload.put("officetype", officeType);
            // The DR branch sends the chosen DR code and "NA" for year, document number and
            // district. The SRO branch sends the SRO code, year, document number and district id.
            // An office type that is neither, such as "1", adds none of these keys.
            if ("DR".equalsIgnoreCase(officeType)) {
                requestPaload.put("officecode", getDrCode());
                requestPaload.put("year", "NA");
                requestPaload.put("docno", "NA");
                requestPaload.put("dcode", "NA");
            } else if ("SRO".equalsIgnoreCase(officeType)) {
                // Reads the SRO directly rather than through getSroCode. With no SRO selected, the
                // lookup at index -1 throws, the catch below logs it, and no request is sent.
                requestPaload.put("officecode", Utils.getString((JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1), "srCode"));
                requestPaload.put("year", year.getText().toString());
                requestPaload.put("docno", documentNumber.getText().toString());
                requestPaload.put("dcode", getDistrictId());
            }

            // The amounts go out as the raw text that validateInput already checked and parsed.
            requestPaload.put("servicetype", sroType.equals("NP") ? getServiceCode() : "");
            requestPaload.put("stampduty", stampDuty.getText().toString());
            requestPaload.put("regfee", registrationFee.getText().toString());
            requestPaload.put("transferduty", transferDuty.getText().toString());

            String requestString = requestPaload.toString();

            httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 9, url, requestString);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Fetches the SRO list for the given district.
     */
    private void fetchSroList(String districtCode) {
        // Sends the request as reason 8. The cache key joins serviceId, the action and the
        // district; for example, service 12 and district "05" under "NP" give
        // "deficit_district_sro_12_2_05".
        String url = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);

        httpPostTask.setSignatureEnable(true);

        httpPostTask.setCacheType(0);

        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "STAMPS");
        if (sroType.equals("NP")) {
            httpPostTask.setCacheParam("deficit_district_sro_" + serviceId + "_" + 2 + "_" + districtCode);
            headers.setAttribute("Action", "2");
        } else {
            httpPostTask.setCacheParam("deficit_district_sro_" + serviceId + "_" + 30 + "_" + districtCode);
            headers.setAttribute("Action", "30");
        }
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);

        TraceUtils.logE(tag, "Request Headers: " + headers.toString());

        httpPostTask.setContentType("application/json");


        JSONObject requestPaload = new JSONObject();
        try {
            requestPaload.put("tid", "" + System.currentTimeMillis());
            requestPaload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestPaload.put("channel", "ANDROID");
            requestPaload.put("distcode", districtCode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = requestPaload.toString();

        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 8, url, requestString);
    }

    /**
     * Converts the spinner position to an array index by subtracting the placeholder. With the
     * placeholder selected or no list loaded, the lookup throws, the exception is logged, and ""
     * is returned. Each name and code helper below follows the same rule.
     */
    private String getDrCode() {
        try {
            return Utils.getString((JSONObject) drOffices.get(drOfficeSpinner.getSelectedItemPosition() - 1), "drCode");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    private String getDrName() {
        try {
            return Utils.getString((JSONObject) drOffices.get(drOfficeSpinner.getSelectedItemPosition() - 1), "drName");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    /**
     * Supplies dcode in the pricing request and districtid in the payment body. It returns ""
     * until a real district is chosen.
     */
    private String getDistrictId() {
        try {
            return Utils.getString((JSONObject) districtsArray.get(districtSpinner.getSelectedItemPosition() - 1), "districtId");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    private String getDistrictName() {
        try {
            return Utils.getString((JSONObject) districtsArray.get(districtSpinner.getSelectedItemPosition() - 1), "districtName");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    private String getOfficeName() {
        try {
            return Utils.getString((JSONObject) officeTypes.get(officeTypeSpinner.getSelectedItemPosition() - 1), "officeName");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    /**
     * An empty result here is what validateInput treats as no office type chosen, and what
     * updateFieldVisibility treats as hiding every optional row.
     */
    private String getOfficeType() {
        try {
            return Utils.getString((JSONObject) officeTypes.get(officeTypeSpinner.getSelectedItemPosition() - 1), "officeType");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    private String getSroCode() {
        try {
            return Utils.getString((JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1), "srCode");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    private String getSroName() {
        try {
            return Utils.getString((JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1), "srname");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    /**
     * The pricing request sends this only for "NP", but launchPayment always includes it in the
     * payment body.
     */
    private String getServiceCode() {
        try {
            return Utils.getString((JSONObject) serviceTypes.get(serviceTypeSpinner.getSelectedItemPosition() - 1), "deficitServiceCode");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    private String getServiceName() {
        try {
            return Utils.getString((JSONObject) serviceTypes.get(serviceTypeSpinner.getSelectedItemPosition() - 1), "deficitServiceName");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    /**
     * Fetches the deficit service types for the selected office type.
     */
    private void fetchServiceTypes() {

        // Requests the service types for the currently selected office type as reason 2. Its
        // Action is fixed and no cache key is set; only onItemSelected's "NP" path calls it.
        String url = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);

        httpPostTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appActivity);

        headers.setAttribute("Service", "STAMPS");

        headers.setAttribute("Action", "13");

        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);

        TraceUtils.logE("EC", "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");

        JSONObject requestPaload = new JSONObject();
        try {
            requestPaload.put("tid", "" + System.currentTimeMillis());
            requestPaload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestPaload.put("channel", "ANDROID");
            requestPaload.put("officetype", getOfficeType());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = requestPaload.toString();

        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 2, url, requestString);

    }

    /**
     * Validate mandatory fields
     *
     * @return true if successful else will return false
     */
    private boolean validateInput() {
        // The checks stop at the first failure, which sets an error on the field or shows a toast,
        // and then return false. The order therefore decides which message the user sees first.
        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            applicantName.setError(appActivity.getString(R.string.p_e_name_of_remitter));
            applicantName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(appActivity.getString(R.string.p_e_mobile_number));
            mobileNumber.requestFocus();
            return false;
        }

        if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(appActivity.getString(R.string.p_e_valid_mobile_number));
            mobileNumber.requestFocus();
            return false;
        }

        // Office type "DR" needs a DR office and a service type. "SRO" or "1" needs a district, an
        // SRO, the service type when its row is visible, a document number and a year. Any other
        // non-empty value goes straight to the checks after this block.
        String officeType = getOfficeType();

        if (TextUtils.isEmpty(officeType)) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_officetype));
            return false;
        } else {
            if ("DR".equalsIgnoreCase(officeType)) {
                if (drOfficeSpinner.getSelectedItemPosition() <= 0) {
                    appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_droffice));
                    return false;
                }

                if (serviceTypeSpinner.getSelectedItemPosition() <= 0) {
                    appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_service_type));
                    return false;
                }
            } else if ("SRO".equalsIgnoreCase(officeType) || "1".equalsIgnoreCase(officeType)) {
                try {
                    if (districtSpinner.getSelectedItemPosition() <= 0) {
                        appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_district));
                        return false;
                    }
                    if (sroSpinner.getSelectedItemPosition() <= 0) {
                        appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_sro));
                        return false;
                    }

                    if (rlServiceType.getVisibility() == View.VISIBLE) {
                        if (serviceTypeSpinner.getSelectedItemPosition() <= 0) {
                            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_service_type));
                            return false;
                        }
                    }
                    if (TextUtils.isEmpty(documentNumber.getText().toString().trim())) {
                        documentNumber.setError(appActivity.getString(R.string.p_e_document_number));
                        documentNumber.requestFocus();
                        return false;
                    }

                    if (TextUtils.isEmpty(year.getText().toString().trim())) {
                        year.setError(appActivity.getString(R.string.p_e,year.getHint()));
                        year.requestFocus();
                        return false;
                    }

                    // The year must lie between the year of the SRO's ecStartDate and the current
                    // year. Both bounds are inclusive, so the start year itself and the current
                    // year both pass.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                        String fromDate = getMinDate();

                        Date selectedDate = sdf.parse(fromDate);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(selectedDate);
                        int minYear = cal.get(Calendar.YEAR);

                        int maxYear = Calendar.getInstance().get(Calendar.YEAR);

                        TraceUtils.logE("MIN YEAR", "MIN YEAR: " + minYear);

                        int i = Integer.parseInt(year.getText().toString().trim());
                        if (i < minYear) {
                            year.setError(appActivity.getString(R.string.p_e_year_lessthan_year, "" + minYear, "" + maxYear));
                            year.requestFocus();
                            return false;
                        } else if (i > maxYear) {
                            year.setError(appActivity.getString(R.string.p_e_year_lessthan_year, "" + minYear, "" + maxYear));
                            year.requestFocus();
                            return false;
                        }
                    } catch (ParseException e) {
                        TraceUtils.logException(e);
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
            }
        }
        // Repeats the visible-row service type check for every office type. This includes the case
        // where the SRO block above ended in a logged exception.
        if (rlServiceType.getVisibility() == View.VISIBLE) {
            if (serviceTypeSpinner.getSelectedItemPosition() <= 0) {
                appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_service_type));
                return false;
            }
        }

        String stampDutyText = stampDuty.getText().toString();
        if (TextUtils.isEmpty(stampDutyText)) {
            stampDuty.setError(appActivity.getString(R.string.p_e_stamp_duty));
            stampDuty.requestFocus();
            return false;
        }

        // Each amount must be at most maxValue, with no lower limit of its own. A value outside
        // int range makes parseInt throw; onClick's catch logs it and nothing is sent.
        int stampDutyValue = Integer.parseInt(stampDutyText);
        if (stampDutyValue > maxValue) {
            stampDuty.setError(appActivity.getString(R.string.msg_note_franking, 0, maxValue));
            stampDuty.requestFocus();
            return false;
        }

        String registrationFeeText = registrationFee.getText().toString();
        if (TextUtils.isEmpty(registrationFeeText)) {
            registrationFee.setError(appActivity.getString(R.string.p_e_reg_fee));
            registrationFee.requestFocus();
            return false;
        }

        int registrationFeeValue = Integer.parseInt(registrationFeeText);
        if (registrationFeeValue > maxValue) {
            registrationFee.setError(appActivity.getString(R.string.msg_note_franking, 0, maxValue));
            registrationFee.requestFocus();
            return false;
        }
        String transferDutyText = transferDuty.getText().toString();
        if (TextUtils.isEmpty(transferDutyText)) {
            transferDuty.setError(appActivity.getString(R.string.p_e_transfer_duty));
            transferDuty.requestFocus();
            return false;
        }

        int transferDutyValue = Integer.parseInt(transferDutyText);
        if (transferDutyValue > maxValue) {
            transferDuty.setError(appActivity.getString(R.string.msg_note_franking, 0, maxValue));
            transferDuty.requestFocus();
            return false;
        }

        // The sum must lie between minValue and maxValue inclusive. With min 100 and max 10000,
        // amounts of 3000, 4000 and 2000 total 9000 and pass. Amounts of 6000, 5000 and 0 each
        // pass alone, but their total of 11000 fails.
        int total = stampDutyValue + registrationFeeValue + transferDutyValue;
        if (total < minValue || total > maxValue) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.msg_deficit_total, minValue, maxValue));
            return false;
        }

        return true;
    }

    /**
     * All five trigger views share this listener. Removing it and setting it again is how
     * setFormState locks and unlocks the spinner searches.
     */
    public View.OnClickListener onClickListener = v -> launchSpinnerSearch(v);

    /**
     * Finds the spinner whose id is the trigger's tag, uses its placeholder item as the search
     * title, and passes the adapter's items as a JSON array. The chosen position comes back
     * through selectedPosition. A missing or non-integer tag throws, and the exception is logged.
     */
    private void launchSpinnerSearch(View v) {
        try {
            int tag = (int) v.getTag();
            Spinner selectedSpinner = rootView.findViewById(tag);
            if (selectedSpinner != null) {
                Object tempItem = selectedSpinner.getItemAtPosition(0);
                if (tempItem != null) {
                    appActivity.launchSearch(tempItem.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) selectedSpinner.getAdapter()).getItems()), spinnerCallback, selectedSpinner);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * true returns the form to a blank, editable state with the stored name and mobile number.
     * false locks it and shows the priced result from paymentDetails.
     */
    private void setFormState(boolean editable) {
        if (editable) {
            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.GONE);
            year.setEnabled(true);
            clearAmount();
            updateFieldVisibility("");
            applicantName.setEnabled(true);
            mobileNumber.setEnabled(true);
            stampDuty.setEnabled(true);
            registrationFee.setEnabled(true);
            transferDuty.setEnabled(true);
            documentNumber.setEnabled(true);
            amountLayout.setVisibility(View.GONE);
            mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
            applicantName.setText(apiDao.getString("firstname", ""));
            amountField.setText("");
            year.setText("");
            stampDuty.setText("");
            registrationFee.setText("");
            transferDuty.setText("");
            documentNumber.setText("");
            applicantName.setError(null);
            mobileNumber.setError(null);
            amountField.setError(null);
            year.setError(null);
            stampDuty.setError(null);
            registrationFee.setError(null);
            transferDuty.setError(null);
            documentNumber.setError(null);
            // The search triggers are reattached here because the locked state removes their
            // listeners, and enabled because every list goes back to its placeholder.
            districtSpinnerTrigger.setOnClickListener(onClickListener);
            sroSpinnerTrigger.setOnClickListener(onClickListener);
            drOfficeSpinnerTrigger.setOnClickListener(onClickListener);
            officeTypeSpinnerTrigger.setOnClickListener(onClickListener);
            serviceTypeSpinnerTrigger.setOnClickListener(onClickListener);
            districtSpinnerTrigger.setEnabled(true);
            sroSpinnerTrigger.setEnabled(true);
            drOfficeSpinnerTrigger.setEnabled(true);
            officeTypeSpinnerTrigger.setEnabled(true);
            serviceTypeSpinnerTrigger.setEnabled(true);
            // Each loaded list is rebuilt with its placeholder and selected at position 0. This
            // also undoes any single-item auto-selection made in onFinish. Lists that were never
            // loaded are left as they are.
            if (officeTypes != null) {
                List<String> values = Utils.getStringListFromJson(officeTypes, "officeName");
                values.add(0, appActivity.getString(R.string.office_type));
                Utils.setSpinnerValues(appActivity, officeTypeSpinner, values);
                officeTypeSpinner.setSelection(0);
            }
            if (districtsArray != null) {
                List<String> districts = Utils.getStringListFromJson(districtsArray, "districtName");
                districts.add(0, appActivity.getString(R.string.select_district_n));
                districtSpinner.setSelection(0);
                Utils.setSpinnerValues(appActivity, districtSpinner, districts);
            }
            if (sroArray != null) {
                List<String> districts = Utils.getStringListFromJson(sroArray, "srname");
                districts.add(0, appActivity.getString(R.string.reg_sro_marketval));
                sroSpinner.setSelection(0);
                Utils.setSpinnerValues(appActivity, sroSpinner, districts);
            }

            if (serviceTypes != null) {
                List<String> values = Utils.getStringListFromJson(serviceTypes, "deficitServiceName");
                values.add(0, appActivity.getString(R.string.reg_service_type));
                Utils.setSpinnerValues(appActivity, serviceTypeSpinner, values);
                serviceTypeSpinner.setSelection(0);
            }

            if (drOffices != null) {
                List<String> values = Utils.getStringListFromJson(drOffices, "drName");
                values.add(0, appActivity.getString(R.string.select_droffice));
                drOfficeSpinner.setSelection(0);
                Utils.setSpinnerValues(appActivity, drOfficeSpinner, values);
            }
            // Dropped so that the next locked state can only be built from a fresh pricing reply.
            paymentDetails = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);
            // Locking disables the text fields and detaches every search trigger, so the priced
            // values cannot change between pricing and payment.
            serviceTypeSpinnerTrigger.setClickable(false);
            amountField.setEnabled(false);
            year.setEnabled(false);
            stampDuty.setEnabled(false);
            registrationFee.setEnabled(false);
            transferDuty.setEnabled(false);
            documentNumber.setEnabled(false);
            applicantName.setEnabled(false);
            mobileNumber.setEnabled(false);
            officeTypeSpinnerTrigger.setOnClickListener(null);
            districtSpinnerTrigger.setOnClickListener(null);
            sroSpinnerTrigger.setOnClickListener(null);
            drOfficeSpinnerTrigger.setOnClickListener(null);
            serviceTypeSpinnerTrigger.setOnClickListener(null);
            paymentDetailsView.setVisibility(View.VISIBLE);
            // The three figures come directly from the reply's totalamount, servicecharge and
            // payableamount, each prefixed with the rupee symbol. paymentDetails must be non-null
            // here, and onFinish case 9 sets it before calling this.
            chargesText.setText(String.format("%s %s", appActivity.getString(R.string.rupee_symbol), paymentDetails.optString("totalamount")));
            serviceChargeText.setText(String.format("%s %s", appActivity.getString(R.string.rupee_symbol), paymentDetails.optString("servicecharge")));
            totalChargeText.setText(String.format("%s %s", appActivity.getString(R.string.rupee_symbol), paymentDetails.optString("payableamount")));
        }
    }


    /**
     * DR shows the service type and DR office rows and hides district, SRO, document number and
     * year. SRO or "1" shows district, SRO, document number and year, hides DR office, and hides
     * the service type row only when sroType is "P". Any other value hides all of these rows.
     */
    private void updateFieldVisibility(String officeType) {
        if ("DR".equalsIgnoreCase(officeType)) {
            rlDistricts.setVisibility(View.GONE);
            rlSro.setVisibility(View.GONE);
            rlServiceType.setVisibility(View.VISIBLE);
            rlDrOffice.setVisibility(View.VISIBLE);
            stampDuty.setVisibility(View.VISIBLE);
            registrationFee.setVisibility(View.VISIBLE);
            transferDuty.setVisibility(View.VISIBLE);
        } else if ("SRO".equalsIgnoreCase(officeType) || "1".equalsIgnoreCase(officeType)) {
            rlDistricts.setVisibility(View.VISIBLE);
            rlSro.setVisibility(View.VISIBLE);
            if (sroType.equalsIgnoreCase("P")) {
                rlServiceType.setVisibility(View.GONE);
            } else {
                rlServiceType.setVisibility(View.VISIBLE);
            }
            rlDrOffice.setVisibility(View.GONE);
            documentNumberLayout.setVisibility(View.VISIBLE);
            yearLayout.setVisibility(View.VISIBLE);
            stampDuty.setVisibility(View.VISIBLE);
            registrationFee.setVisibility(View.VISIBLE);
            transferDuty.setVisibility(View.VISIBLE);
            // Returns early so that the shared hiding of document number and year at the end is
            // skipped for SRO types.
            return;
        } else {
            rlDistricts.setVisibility(View.GONE);
            rlSro.setVisibility(View.GONE);
            rlServiceType.setVisibility(View.GONE);
            rlDrOffice.setVisibility(View.GONE);
        }
        documentNumberLayout.setVisibility(View.GONE);
        yearLayout.setVisibility(View.GONE);
    }

    private void clearAmount() {
        amountField.setText("");
    }

    /**
     * Builds the transaction body from the stored payment details and the current selections,
     * wraps it in PaymentValues and hands it to the host's payment-mode screen. The spinners are
     * read again here, so they must still hold the priced selections; the locked form keeps them
     * that way.
     */
    private void launchPayment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", "STAMPS");

            // The echallan from the pricing reply serves both as the challan number in the body
            // and as the application number in PaymentValues.
            jsonObject.put("challanno", paymentDetails.optString("echallan"));

            // For "NP" the sub-service comes from the reply. Other sroType values use the fixed
            // "DEFICIT_DHARANI", which is also set as the description further down.
            if (sroType.equals("NP")) {
                jsonObject.put("subservice", paymentDetails.optString("subservice"));
            } else {
                jsonObject.put("subservice", "DEFICIT_DHARANI");
            }

            jsonObject.put("pcode", paymentDetails.optString("pcode"));
            jsonObject.put("name", applicantName.getText().toString());
            jsonObject.put("phoneno", mobileNumber.getText().toString());
            jsonObject.put("totalamount", paymentDetails.optString("totalamount"));
            // amount and totalamount both carry the reply's totalamount. The amount to be paid set
            // in PaymentValues is payableamount instead.
            jsonObject.put("amount", paymentDetails.optString("totalamount"));
            jsonObject.put("servicecharge", paymentDetails.optString("servicecharge"));
            jsonObject.put("pdesc", paymentDetails.optString("pdesc"));
            String officeType = getOfficeType();
            jsonObject.put("officetype", getOfficeType());
            jsonObject.put("officename", getOfficeName());
            jsonObject.put("servicetype", getServiceCode());
            jsonObject.put("servicename", getServiceName());
            // Here the office type is the spinner value for every sroType, so whether the DR or
            // SRO keys are added depends on that value alone.
            if ("DR".equalsIgnoreCase(officeType)) {
                jsonObject.put("drcode", getDrCode());
                jsonObject.put("drname", getDrName());
            } else if ("SRO".equalsIgnoreCase(officeType)) {
                jsonObject.put("districtid", getDistrictId());
                jsonObject.put("districtname", getDistrictName());
                jsonObject.put("sroid", getSroCode());
                jsonObject.put("sroname", getSroName());
                jsonObject.put("year", year.getText().toString());
                jsonObject.put("docno", documentNumber.getText().toString());
            }
            jsonObject.put("stampduty", stampDuty.getText().toString());
            jsonObject.put("regfee", registrationFee.getText().toString());
            jsonObject.put("transferduty", transferDuty.getText().toString());
            jsonObject.put("srotype", sroType);

            TraceUtils.logE(tag, "Complete Json for Transaction number: \n" + jsonObject.toString());


            PaymentValues paymentValues = new PaymentValues();

            paymentValues.setAmountToBePaid(paymentDetails.optString("payableamount"));

            paymentValues.setServiceNameValue(serviceTitle);

            paymentValues.setApplicationNumber(paymentDetails.optString("echallan"));

            paymentValues.setBodyJson(jsonObject.toString());

            paymentValues.setServiceType("STAMPS");

            // The action id handed to the payment flow follows sroType, just as the Action headers
            // of the requests do.
            if (sroType.equals("NP")) {
                paymentValues.setActionId("6");

                paymentValues.setDescValue(paymentDetails.optString("subservice"));
            } else {
                paymentValues.setActionId("43");

                paymentValues.setDescValue("DEFICIT_DHARANI");
            }

            appActivity.launchPaymentModeOptions(paymentValues);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Requests the district list as reason 502, cached under "deficit_distrits_pay_1" or
     * "deficit_distrits_pay_29" depending on sroType. Its success path in onFinish chains into
     * fetchDrOffices.
     */
    private void getECDistricts() {

        String url = Utils.getPropertyValue(appActivity, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);

        httpPostTask.setSignatureEnable(true);

        httpPostTask.setCacheType(0);


        Item headers = APIConstants.getReqHeaders(appActivity);

        headers.setAttribute("Service", "STAMPS");

        if (sroType.equals("NP")) {
            httpPostTask.setCacheParam("deficit_distrits_pay_" + 1);
            headers.setAttribute("Action", "1");
        } else {
            httpPostTask.setCacheParam("deficit_distrits_pay_" + 29);
            headers.setAttribute("Action", "29");
        }


        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        TraceUtils.logE("EC", "Request Headers: " + headers);

        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");

        JSONObject requestPaload = new JSONObject();
        try {
            requestPaload.put("tid", "" + System.currentTimeMillis());
            requestPaload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestPaload.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = requestPaload.toString();

        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 502, url, requestString);
    }

    /**
     * Reads ecStartDate of the selected SRO. With no SRO selected it returns "", which
     * printDifference replaces with its fallback and which makes validateInput skip the year
     * range.
     */
    private String getMinDate() {
        try {
            return Utils.getString((JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1), "ecStartDate");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return "";
    }

    /**
     * Creates a new dialog on every call and keeps it in confirmDialog. onClick's continueSubmitTV
     * case closes this dialog before launching payment.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appActivity.getSupportFragmentManager(), "confirmDialog");
    }
}
