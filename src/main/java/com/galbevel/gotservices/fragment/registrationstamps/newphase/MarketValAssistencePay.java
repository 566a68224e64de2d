/*
 * Runs a stamps market-value payment screen. The user picks a district and an SRO, enters a name
 * and mobile number, gets charges computed by the server, confirms them and is handed to the
 * payment-mode step. Each server call goes through HTTPPostTask with a request code (502 for
 * districts, 8 for SROs, 9 for charges), and onFinish either fills the spinners or stores the
 * charge details. A district selection requests its SROs, so the calls run in this order:
 * districts, SROs, calculation, confirmation, payment. The selectedSroType field, switched through
 * onSelectedSro, decides every action code and cache key. The districts and sros arrays line up
 * with spinner positions shifted by one for the placeholder entry.
 */
package com.galbevel.gotservices.fragment.registrationstamps.newphase;

import android.app.DatePickerDialog;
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
 * Acts as its own listener for spinner selection, date picking, search results and SRO type
 * changes. It receives HTTPPostTask results in onFinish and onError, keyed by the request code
 * passed to userRequest.
 */
public class MarketValAssistencePay extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback, UpdateParigiCallback {

    private final String logTag = MarketValAssistencePay.class.getName();
    private TAppFolio activity;
    private OnFragmentInteractionListener fragmentListener;
    private Spinner districtSpinner, sroSpinner;
    private View contentView, districtTrigger, sroTrigger, paymentDetailsView;
    /**
     * Server lists behind the two spinners. Spinner position p maps to index p - 1 because
     * position 0 holds a placeholder, and both lists stay null until their first successful
     * response.
     */
    private JSONArray districts, sros;
    /**
     * Taken from the serviceID argument, or 0 when it is absent; used by the restricted-time
     * checks and the prerequisites layout.
     */
    private int serviceId;
    private String deptTitle;
    private String serviceTitle;
    /**
     * Snapshot of the form text taken at the end of onCreateView; isDirty compares the current
     * text against it.
     */
    private String initialData = "";
    /**
     * Every value other than "NP" selects the alternate action codes 29, 30, 39 and 43 and the
     * MVA_DHARANI subservice.
     */
    private String selectedSroType = "NP";
    private EditText amountField,applicantNameField, mobileNumberField;
    private Button proceedButton,proceedToPayButton;
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Charge response from the calculation request. It stays null until a response arrives, and
     * showPaymentState(true) resets it to null.
     */
    private JSONObject paymentDetails;
    private TextView  chargesText, serviceChargeText, totalChargeText;
    private TextInputLayout amountLayout;
    /**
     * Shared by the two trigger views, whose tags hold the id of the spinner they open a search
     * for.
     */
    public View.OnClickListener onClickListener = view -> launchSpinnerSearch(view);
    /**
     * Set to this in onCreateView so the search screen reports the chosen position back through
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    /**
     * Posts the charge calculation with request code 9, using action 18 for "NP" and 39 otherwise.
     * Name and phone number come from the form, mobileNo from the stored profile, and the district
     * code and SRO code from the current selections.
     */
    private void requestPaymentCalculation(String sroCode) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        headers.setAttribute("Action", selectedSroType.equals("NP") ? "18" : "39");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject parent = new JSONObject();
        try {
            // The current time in milliseconds, as a string, serves as the transaction id of each
            // request.
            parent.put("tid", "" + System.currentTimeMillis());
            parent.put("name", applicantNameField.getText().toString());
            parent.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parent.put("phoneno", mobileNumberField.getText().toString());
            parent.put("channel", "ANDROID");
            parent.put("dcode", getDistrictId());
            // The amount field shows the rupee symbol, a space and the number, so both are
            // stripped here: a field reading the symbol followed by " 5000" is sent as "5000".
            parent.put("amount", amountField.getText().toString().replace(activity.getString(R.string.rupee_symbol), "").replace(" ", ""));
            parent.put("srocode", sroCode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String data = parent.toString();
        task.userRequest(activity.getString(R.string.please_wait), 9,domain, data);
    }

    /**
     * Loads the SROs of one district with request code 8. The cache key combines the action (2 for
     * "NP", 30 otherwise) with the district id, so each type and district pair gets its own key.
     */
    private void requestSroList(String district) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        if(selectedSroType.equals("NP")) {
            task.setCacheParam("mva_district_sro_2_" + district);
            headers.setAttribute("Action", "2");
        }else{
            // Have to pass action 30
            task.setCacheParam("mva_district_sro_30_" + district);
            headers.setAttribute("Action", "30");
        }
        // The X-FORWARDIP header carries the device's local IP address, as in the other requests
        // here.
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject parent = new JSONObject();
        try {
            parent.put("tid", "" + System.currentTimeMillis());
            parent.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parent.put("channel", "ANDROID");
            parent.put("distcode", district);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = parent.toString();
        task.userRequest(activity.getString(R.string.please_wait), 8,domain, data);
    }

    /**
     * Subtracts one from the district spinner position to skip the placeholder. With the
     * placeholder selected or no list loaded, the lookup throws; this is logged and an empty
     * string is returned.
     */
    private String getDistrictId() {
        try {
            return Utils.getString(((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1)), "districtId");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Same offset lookup as getDistrictId, reading the district name instead.
     */
    private String getDistrictName() {
        try {
            return Utils.getString(((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1)), "districtName");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Same offset lookup on the SRO spinner and sros, reading the SRO code.
     */
    private String getSroCode() {
        try {
            return Utils.getString(((JSONObject) sros.get(sroSpinner.getSelectedItemPosition() - 1)), "srCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Same offset lookup on the SRO spinner, reading the SRO name.
     */
    private String getSroName() {
        try {
            return Utils.getString(((JSONObject) sros.get(sroSpinner.getSelectedItemPosition() - 1)), "srname");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure. The order is: name, mobile
     * number present, mobile number valid, then a district and an SRO beyond the placeholder at
     * position 0. Text fields get an inline error and focus; spinner failures show a toast.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            applicantNameField.setError(activity.getString(R.string.p_e_name_of_remitter));
            applicantNameField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError(activity.getString(R.string.p_e_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        }
        if (!Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        }
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity,activity.getString(R.string.p_s_district));
            return false;
        }
        if (sroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity,activity.getString(R.string.p_s_sro));
            return false;
        }
        return true;
    }

    /**
     * The clicked view's tag holds a spinner id. The spinner's first item, the placeholder,
     * becomes the search title, and all adapter items are passed as a JSON array. The chosen
     * position comes back through selectedPosition. Any failure, such as a missing tag, is logged
     * and no search opens.
     */
    private void launchSpinnerSearch(View v) {
        try {
            int tag = (int) v.getTag();
            Spinner spinner = contentView.findViewById(tag);
            if (spinner != null) {
                Object object = spinner.getItemAtPosition(0);
                if (object != null) {
                    activity.launchSearch(object.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner
                    );
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Switches between the editable form (true) and the locked charge summary (false). The true
     * branch restores the profile name and mobile number, the default amount, the trigger
     * listeners and both spinners, then drops paymentDetails. The false branch hides Proceed,
     * shows Proceed to Pay, disables the fields and triggers, and reads the charges from
     * paymentDetails.
     */
    private void showPaymentState(boolean showPayment) {
        if (showPayment) {
            mobileNumberField.setText(apiDao.getString("userMobileNumber",""));
            applicantNameField.setText(apiDao.getString("firstname",""));
            applicantNameField.setError(null);
            mobileNumberField.setError(null);
            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            amountField.setEnabled(true);
            setDefaultAmount();
            applicantNameField.setEnabled(true);
            mobileNumberField.setEnabled(true);
            amountLayout.setVisibility(View.GONE);
            districtTrigger.setOnClickListener(onClickListener);
            districtTrigger.setEnabled(true);
            sroTrigger.setOnClickListener(onClickListener);
            // Rebuilds from the stored arrays without another server call. Positions still match
            // the arrays because the placeholder goes back at index 0.
            List<String> districtList = Utils.getStringListFromJson(districts, "districtName");
            districtList.add(0, activity.getString(R.string.district_star));
            districtSpinner.setSelection(0);
            Utils.setSpinnerValues(activity, districtSpinner, districtList);
            List<String> sroList = Utils.getStringListFromJson(sros, "srname");
            sroList.add(0, activity.getString(R.string.reg_sro_marketval));
            Utils.setSpinnerValues(activity, sroSpinner, sroList);
            paymentDetails = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);
            districtTrigger.setOnClickListener(null);
            sroTrigger.setOnClickListener(null);
            applicantNameField.setEnabled(false);
            mobileNumberField.setEnabled(false);
            amountField.setEnabled(false);
            paymentDetailsView.setVisibility(View.VISIBLE);
            // Each amount is shown as the rupee symbol, a space and the response value; a missing
            // key gives an empty string through optString.
            chargesText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("totalamount")));
            serviceChargeText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("servicecharge")));
            totalChargeText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("payableamount")));
       }
    }

    /**
     * Fills the amount field with the rupee symbol and the host's value under the mva_max key, in
     * the format that requestPaymentCalculation strips.
     */
    private void setDefaultAmount() {
        amountField.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), activity.getMaxValue("mva_max")));
    }

    /**
     * Builds the transaction body from the stored charge response and the current selections. It
     * wraps the body in PaymentValues with the payable amount and challan number, then hands it to
     * the host's payment-mode step. Type "NP" uses action 6 and the response's subservice; any
     * other type uses action 43 and MVA_DHARANI.
     */
    private void proceedToPayment() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("tid", "" + System.currentTimeMillis());
            jsonRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonRequest.put("channel", "ANDROID");
            jsonRequest.put("service", "STAMPS");
            jsonRequest.put("challanno", paymentDetails.optString("echallan"));
            if(selectedSroType.equals("NP")) {
                jsonRequest.put("subservice", paymentDetails.optString("subservice"));
            }else{
                jsonRequest.put("subservice", "MVA_DHARANI");
            }
            jsonRequest.put("pcode", paymentDetails.optString("pcode"));
            jsonRequest.put("districtid", getDistrictId());
            jsonRequest.put("districtname", getDistrictName());
            jsonRequest.put("sroid", getSroCode());
            jsonRequest.put("sroname", getSroName());
            jsonRequest.put("name", applicantNameField.getText().toString());
            jsonRequest.put("phoneno", mobileNumberField.getText().toString());
            jsonRequest.put("totalamount", paymentDetails.optString("totalamount"));
            jsonRequest.put("servicecharge", paymentDetails.optString("servicecharge"));
            // Both amount and totalamount carry the response's totalamount, while the payable
            // amount is set on PaymentValues below.
            jsonRequest.put("amount", paymentDetails.optString("totalamount"));
            jsonRequest.put("pdesc", paymentDetails.optString("pdesc"));
            jsonRequest.put("srotype", selectedSroType);
            TraceUtils.logE(logTag, "Complete Json for Transaction number: " + "\n" + jsonRequest.toString());
            PaymentValues values = new PaymentValues();
            values.setAmountToBePaid(paymentDetails.optString("payableamount"));
            values.setServiceNameValue(serviceTitle);
            values.setApplicationNumber(paymentDetails.optString("echallan"));
            values.setBodyJson(jsonRequest.toString());
            values.setServiceType("STAMPS");
            if(selectedSroType.equals("NP")) {
                values.setActionId("6");
                values.setDescValue(paymentDetails.optString("subservice"));
            }else{
                values.setActionId("43");
                values.setDescValue("MVA_DHARANI");
            }
            activity.launchPaymentModeOptions(values);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Loads the district list with request code 502. It uses action 1 and its own cache key for
     * "NP", and action 29 with a separate key otherwise. Runs on first view creation and again
     * whenever the SRO type changes.
     */
    private void getECDistricts() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        if (selectedSroType.equals("NP")) {
            task.setCacheParam("mva_distrits_pay_1");
            headers.setAttribute("Action", "1");
        } else {
            task.setCacheParam("mva_distrits_pay_29");
            headers.setAttribute("Action", "29");
        }
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("EC", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject parent = new JSONObject();
        try {
            parent.put("tid", "" + System.currentTimeMillis());
            parent.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parent.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = parent.toString();
        task.userRequest(activity.getString(R.string.please_wait), 502,domain, data);
    }

    /**
     * Reads ecStartDate of the selected SRO with the same offset lookup, returning an empty string
     * when no SRO is selected; printDifference uses it as the earliest allowed date.
     */
    private String getMinDate() {
        try {
            return Utils.getString(((JSONObject) sros.get(sroSpinner.getSelectedItemPosition() - 1)), "ecStartDate");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Shows the go-back confirmation only when the form is dirty and returns that dialog's result;
     * otherwise returns false.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Collects the five input views in a fixed order so getCurrentText yields comparable strings
     * for the snapshot and for later checks.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(applicantNameField);
        viewList.add(mobileNumberField);
        viewList.add(districtSpinner);
        viewList.add(sroSpinner);
        viewList.add(amountField);
        return getCurrentText(viewList);
    }

    /**
     * The form is dirty when its current text differs from the snapshot, ignoring case, or when
     * the inherited isDirty flag is set. An exception counts as not dirty.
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

    /**
     * Passes the department and service titles to the host with false as the third argument, and
     * records a screen view under the service title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity,serviceTitle);
    }

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener, or
     * these casts throw.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Routes clicks by view id. Proceed and Proceed to Pay both require the service to be outside
     * its restricted time and the inputs to pass validation. Continuing from the confirmation
     * closes the dialog first, then rechecks only the restricted time.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.proceedButton) {
                // Request Payment Calculation
                if (!activity.isRestrictedTime(serviceId) && validateInputs()) {
                    // Same lookup as getSroCode but without its fallback, so a bad position throws
                    // into the outer catch rather than sending an empty code.
                    String sroCode = Utils.getString(((JSONObject) sros.get(sroSpinner.getSelectedItemPosition() - 1)), "srCode");
                    requestPaymentCalculation(sroCode);
                }
            } else if (id == R.id.resetButton) {
                showPaymentState(true);
            } else if (id == R.id.proceedToPayButton) {
                if (!activity.isRestrictedTime(serviceId) && validateInputs()) {
                    showConfirmationDialog();
                }
            } else if (id == R.id.et_dob) {
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // Opens the picker at today's date. The clicked view is stored as the picker's tag
                // so printDifference knows which field receives the date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setTag(v);
                datePickerDialog.show();
            } else if (id == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDialog);
                if (!activity.isRestrictedTime(serviceId)) {
                    proceedToPayment();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reapplies the locale on every call, before the cached-view check, using the language
        // index stored in APIDao.
        Utils.setLocale(activity, activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // The inflated view is kept in contentView, so a later call returns it with its field and
        // spinner state instead of rebuilding and refetching.
        if (contentView != null) {
            return contentView;
        }
        contentView = inflater.inflate(R.layout.fragment_market_val_assistence_pay, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        // Arguments are optional; without them serviceId stays 0 and both titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // Adding prerequisites
        activity.createPrequisitesAndDescriptionLayout(contentView, this, serviceId, serviceTitle, true);
        // Adding Disclaimer if any
        activity.initialteDisclaimerDynamic(contentView, activity, activity.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new));
        // Initialize views here
        TextView titleApplicantTV = contentView.findViewById(R.id.titleApplicantTV);
        districtSpinner = contentView.findViewById(R.id.districtSpinner);
        sroSpinner = contentView.findViewById(R.id.sroSpinnerForEC);
        districtSpinner.setOnItemSelectedListener(this);
        sroSpinner.setOnItemSelectedListener(this);
        applicantNameField = contentView.findViewById(R.id.applicantNameET);
        mobileNumberField = contentView.findViewById(R.id.mobileNumberET);
        amountLayout = contentView.findViewById(R.id.amountIL);
        amountField = contentView.findViewById(R.id.amountET);
        setDefaultAmount();
        paymentDetailsView = contentView.findViewById(R.id.paymentDetailsView);
        chargesText = paymentDetailsView.findViewById(R.id.ChargesTV);
        serviceChargeText = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        totalChargeText = paymentDetailsView.findViewById(R.id.totalChargeTV);
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);
        proceedButton = contentView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);
        Button resetButton = contentView.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);
        proceedToPayButton = contentView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        contentView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);

        // Starts the chain: the district response fills the district spinner, and a district
        // selection then requests its SROs.
        getECDistricts();
        mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
        applicantNameField.setText(apiDao.getString("firstname", ""));
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_n));
        Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
        districtTrigger = contentView.findViewById(R.id.districtSpinnerForECTrans);
        // Each trigger's tag holds its spinner's id, which launchSpinnerSearch reads to find that
        // spinner.
        districtTrigger.setTag(districtSpinner.getId());
        districtTrigger.setOnClickListener(onClickListener);
        sroTrigger = contentView.findViewById(R.id.sroSpinnerTras);
        sroTrigger.setTag(sroSpinner.getId());
        sroTrigger.setOnClickListener(onClickListener);
        // The snapshot is taken after the profile name, mobile number, default amount and
        // placeholder spinners are set, so these prefilled values do not make the form dirty.
        initialData = getViewsDataForPrimary();
        titleApplicantTV.setText(serviceTitle);
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return contentView;
    }

    /**
     * Zero-pads the day and the one-based month into dd-MM-yyyy: day 5 becomes 05, month index 8
     * becomes 09 and month index 9 becomes 10. Today is formatted and parsed back so both dates
     * fall at midnight and their difference is whole days.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String strDayOfMonth = "";
        String strMonth = "";
        if (dayOfMonth < 10)
            strDayOfMonth = "0" + dayOfMonth;
        else
            strDayOfMonth = String.valueOf(dayOfMonth);
        if (monthOfYear < 9)
            strMonth = "0" + (monthOfYear + 1);
        else
            strMonth = String.valueOf(monthOfYear + 1);
        String dobToDisply = strDayOfMonth + "-" + strMonth + "-" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String todaysDate = sdf.format(new Date());
        SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date queryDate = null, currentDate = null;
        try {
            currentDate = sdfInput.parse(todaysDate);
            queryDate = sdfInput.parse(dobToDisply);
            printDifference(queryDate, currentDate, dobToDisply, view);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows the error text as a toast whatever the request code.
     */
    @Override
    public void onError(String value, int from) {
        try {
            activity.showToast(activity,value);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Handles responses by request code. For each code a null value is ignored, and only a resCode
     * of "000" counts as success; any other code shows the response's resDesc.
     */
    @Override
    public void onFinish(Object value, int from) {
        switch (from) {
            case 502:
                try {
                    if (value == null)
                        return;
                    TraceUtils.logE(logTag, "District list: " + value.toString());
                    JSONObject parent = new JSONObject(value.toString());
                    if ("000".equalsIgnoreCase(parent.optString("resCode"))) {
                        districts = parent.optJSONArray("lstDistricts");
                        List<String> list = Utils.getStringListFromJson(districts, "districtName");
                        list.add(0, activity.getString(R.string.select_district_n));
                        Utils.setSpinnerValues(activity, districtSpinner, list);
                        // With exactly one district, index 1 (the only entry after the
                        // placeholder) is selected and the trigger is disabled. That selection
                        // lets onItemSelected request the district's SROs.
                        if (districts.length() == 1) {
                            districtSpinner.setSelection(1);
                            districtTrigger.setEnabled(false);
                        } else {
                            districtTrigger.setEnabled(true);
                        }
                    } else {
                        activity.showResDescMsg(parent, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            case 8:
                try {
                    if (value == null)
                        return;
                    TraceUtils.logE(logTag, "SRO list for EC: " + value.toString());
                    JSONObject parent = new JSONObject(value.toString());
                    if ("000".equalsIgnoreCase(parent.optString("resCode"))) {
                        sros = parent.optJSONArray("lstSROs");
                        List<String> list = Utils.getStringListFromJson(sros, "srname");
                        list.add(0, activity.getString(R.string.reg_sro_marketval));
                        Utils.setSpinnerValues(activity, sroSpinner, list);
                        // Same single-entry shortcut for SROs: the only SRO is selected and its
                        // search trigger is disabled.
                        if (sros.length() == 1) {
                            sroSpinner.setSelection(1);
                            sroTrigger.setEnabled(false);
                        } else {
                            sroTrigger.setEnabled(true);
                        }
                    } else {
                        activity.showResDescMsg(parent, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            case 9:
                try {
                    if (value == null)
                        return;
                    TraceUtils.logE(logTag, "EC Pay Details for EC: " + value.toString());
                    // Stored before the resCode check because showPaymentState(false) reads the
                    // charges from this field.
                    paymentDetails = new JSONObject(value.toString());
                    if ("000".equalsIgnoreCase(paymentDetails.optString("resCode"))) {
                        showPaymentState(false);
                    } else {
                        activity.showResDescMsg(paymentDetails, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
        }
    }

    /**
     * Sends the titles to the host again whenever the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Only the district spinner reacts here. It resets the SRO spinner to its placeholder array so
     * a previous district's SROs are not left selectable, then requests the new district's list.
     * Position 0, the placeholder, looks up index -1, which throws and is logged, so no request is
     * sent.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.districtSpinner) {
                // getSro
                Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
                requestSroList(Utils.getString(((JSONObject) districts.get(position - 1)), "districtId"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing
    }

    /**
     * Switching the SRO type reloads the districts under that type's action code and cache key;
     * the SRO list follows once a district is selected.
     */
    @Override
    public void onSelectedSro(String stype) {
        selectedSroType = stype;
        getECDistricts();
    }

    /**
     * elapsedDays is the whole number of days from the picked date to today: with 86,400,000 ms
     * per day, a date two days back gives 172,800,000 / 86,400,000 = 2. Zero or less, meaning
     * today or a future date, shows a toast. Otherwise the date must not precede the SRO's
     * ecStartDate, or the fixed fallback when that is empty. An accepted date fills the tagged
     * field and shows Proceed; a rejected one shows a message with !FROM_DATE! replaced by the
     * bound.
     */
    public void printDifference(Date startDate, Date endDate, String dobToDisply, DatePicker view) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = different / daysInMilli;
        if (elapsedDays > 0) {
            if (view.getTag() != null) {
                SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                String registerDate = getMinDate();
                if (TextUtils.isEmpty(registerDate)) {
                    registerDate = "01-01-1900";
                }
                Date startValidatingDate = null;
                Date endate = null;
                try {
                    startValidatingDate = sdfInput.parse(registerDate);
                    endate = sdfInput.parse(dobToDisply);
                    // For restricting time
                    if (endate.getTime() >= startValidatingDate.getTime()) {
                        ((EditText) view.getTag()).setText(dobToDisply);
                        proceedButton.setVisibility(View.VISIBLE);
                    } else {
                        registerDate = activity.getString(R.string.doc_date_less_than_01_01_1983).replace("!FROM_DATE!", registerDate);
                        activity.showToast(activity, registerDate);
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        } else {
            activity.showToast(activity,activity.getString(R.string.date_should_not_future));
        }
    }

    /**
     * Called back by the search screen. Setting a new position on the district spinner fires
     * onItemSelected, which loads that district's SROs.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Creates a new dialog each time and keeps it in confirmDialog so the continue branch of
     * onClick can close it.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

}
