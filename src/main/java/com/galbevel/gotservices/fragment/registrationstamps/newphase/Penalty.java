/*
 * Runs a penalty payment form. It first loads the districts. When a district is picked, it loads
 * that district's SRO list. It checks the entered details, asks the server for the penalty
 * charges, and shows them in a locked review state. After the user confirms, it passes a
 * PaymentValues bundle to the activity's payment-mode screen. Each server reply comes back to
 * onFinish, keyed by request ID: 502 for districts, 8 for SROs, 9 for penalty details. The sroType
 * field decides which Action codes and cache keys every request uses. Each spinner holds a
 * placeholder at position 0, so JSON array index equals spinner position minus one.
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

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateParigiCallback;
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

import java.text.DateFormat;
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

public class Penalty extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback, UpdateParigiCallback {
    private final String TAG = Penalty.class.getName();
    private View rootView;
    private SpinnerCallback spinnerCallback;
    /**
     * initialData is the form snapshot taken at the end of onCreateView. isDirty compares it with
     * the current form text to decide whether leaving needs a confirmation.
     */
    private String serviceTitle, deptTitle, initialData = "";
    private int serviceId;

    private TAppFolio activity;
    private Spinner districtSpinner, sroSpinner;
    private EditText applicantNameET, mobileNumberET, amountET, slipNoET, yearET;
    private TextView chargesTV, serviceChargeTV, totalChargeTV;
    private View paymentDetailsView, droSpinnerTrans, districtSpinnerTrans, sroSpinnerTrans;
    private Button proceedButton, proceedToPayButton;
    private RelativeLayout droLayout;
    private Spinner droSpinner;
    /**
     * Both values are read from the activity under the keys penalty_min and penalty_max. They are
     * checked, inclusive at both ends, only when the DRO layout is visible and the service is
     * REGISTRATIONS_PENALTY.
     */
    private int minAmount, maxAmount;
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Assigned from every request-9 reply, even one whose resCode shows failure.
     * setInputState(true) sets it back to null. The review state and submitPayment both read it.
     */
    private JSONObject paymentDetails;
    /**
     * These are the JSON lists behind the district and SRO spinners. Element i matches spinner
     * position i + 1, because position 0 is the placeholder.
     */
    private JSONArray sroArray, districtArray;
    private EditText drET;
    /**
     * Set from the selected SRO's drcode in onItemSelected and cleared when the district changes.
     * It is sent as drcode in both the details request and the payment request.
     */
    private String drCode;
    /**
     * "NP" selects Actions 1/2/21/6 for districts, SROs, details and payment. Any other value, set
     * through onSelectedSro, selects 29/30/41/43 and the fixed subservice PENALTY_DHARANI.
     */
    private String sroType = "NP";

    private Parent.OnFragmentInteractionListener interactionListener;

    public Penalty() {
        // Each transparent overlay above a spinner carries that spinner's view ID as its tag. A
        // click on an overlay opens the search list instead of the plain dropdown.
        onClickListener = view -> onSpinnerIconClick(view);
    }

    public View.OnClickListener onClickListener;

    /**
     * Sends a signed JSON POST with request ID 9. onClick passes the selected SRO's srCode as the
     * argument, and it goes out as srocode. The reply arrives in onFinish case 9, which either
     * locks the form for review or shows the server's resDesc.
     */
    private void fetchPenaltyDetails(String paymentMode) {
        String remoteURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mainTask = new HTTPPostTask(activity, this);
        mainTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        // Penalty details use Action 21 for the "NP" type and 41 for the other type.
        headers.setAttribute("Action", sroType.equals("NP") ? "21" : "41");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mainTask.setHeaders(headers);
        TraceUtils.logE(TAG, "Request Headers: " + headers);
        mainTask.setContentType("application/json");
        JSONObject requestData = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds, written as a string.
            requestData.put("tid", System.currentTimeMillis() + "");
            requestData.put("name", applicantNameET.getText().toString());
            // mobileNo is the stored number of the logged-in user. phoneno is whatever is typed in
            // the mobile field, which the user may have changed.
            requestData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestData.put("phoneno", mobileNumberET.getText().toString());
            requestData.put("channel", "ANDROID");
            // Removes the rupee-symbol string and all spaces so that only the number is sent. For
            // example, the symbol followed by " 1 200" becomes "1200".
            requestData.put("amount", amountET.getText().toString().replace(activity.getString(R.string.rupee_symbol), "").replace(" ", ""));
            requestData.put("srocode", paymentMode);
            requestData.put("year", yearET.getText().toString().trim());
            requestData.put("docno", slipNoET.getText().toString().trim());
            requestData.put("drcode", drCode);
            requestData.put("dcode", getDistrictId());
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String data = requestData.toString();
        mainTask.userRequest(activity.getString(R.string.please_wait), 9, remoteURL, data);
    }

    /**
     * Loads the SRO list for the district id passed in and answers through onFinish case 8. Cache
     * type 1 is turned on, so the cache key must tell apart every district and type combination.
     */
    private void fetchSroList(String sroCode) {
        String remoteURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mainTask = new HTTPPostTask(activity, this);
        mainTask.setSignatureEnable(true);
        mainTask.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        String action = "2";
        if (sroType.equals("NP")) {
            // For the "NP" type the key also contains serviceId. For example, service 5 and
            // district "12" give "penalty_district_sro_5_2_12". The other type gives
            // "penalty_district_sro_30_12", with no serviceId.
            mainTask.setCacheParam("penalty_district_sro_" + serviceId + "_" + action + "_" + sroCode);
        } else {
            action = "30";
            mainTask.setCacheParam("penalty_district_sro_" + action + "_" + sroCode);
        }
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mainTask.setHeaders(headers);
        TraceUtils.logE(TAG, "Request Headers: " + headers);
        mainTask.setContentType("application/json");
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("tid", System.currentTimeMillis() + "");
            requestData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestData.put("channel", "ANDROID");
            requestData.put("distcode", sroCode);
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String data = requestData.toString();
        mainTask.userRequest(activity.getString(R.string.please_wait), 8, remoteURL, data);
    }

    /**
     * Reads the selected district's record at position minus one. When the placeholder is
     * selected, the index is -1 and JSONArray.get throws. With no list loaded, the access also
     * fails. Either exception is caught and "" is returned. The SRO code, SRO name and district
     * name getters follow the same pattern.
     */
    private String getDistrictId() {
        try {
            JSONObject json = (JSONObject) districtArray.get(districtSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(json, "districtId");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getDistrictName() {
        try {
            JSONObject json = (JSONObject) districtArray.get(districtSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(json, "districtName");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getSroCode() {
        try {
            JSONObject json = (JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(json, "srCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getSroName() {
        try {
            JSONObject json = (JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(json, "srname");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Checks fields in a fixed order and stops at the first failure. A text field gets an error
     * and the focus; a spinner without a choice shows a toast. It returns true only when every
     * check passes.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
            applicantNameET.setError(activity.getString(R.string.p_e_name_of_remitter));
            applicantNameET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(activity.getString(R.string.p_e_mobile_number));
            mobileNumberET.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(activity.getString(R.string.p_e_valid_mobile_number));
            this.mobileNumberET.requestFocus();
            return false;
        } else if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        } else if (sroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_sro));
            return false;
        } else if (TextUtils.isEmpty(slipNoET.getText().toString().trim())) {
            slipNoET.setError(activity.getString(R.string.p_e, slipNoET.getHint()));
            slipNoET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(yearET.getText().toString().trim())) {
            yearET.setError(activity.getString(R.string.p_e, yearET.getHint()));
            yearET.requestFocus();
            return false;
        } else {

            // The lowest allowed year comes from the selected SRO's ecStartDate, read as
            // dd-MM-yyyy. The highest allowed year is the current year. If the date is "" or does
            // not parse, the ParseException is caught and the year range is not checked at all.
            try {
                String minDate = getMinDate();

                DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Date mindate = formatter.parse(minDate);
                Calendar minCal = Calendar.getInstance();
                minCal.setTime(mindate);
                int minYear = minCal.get((Calendar.YEAR));
                int maxYear = Calendar.getInstance().get(Calendar.YEAR);
                TraceUtils.logE("MIN YEAR", "MIN YEAR: " + minYear);
                // A year that is not numeric throws NumberFormatException. This catch does not
                // handle it, so it reaches onClick's catch and no request is sent.
                int enteredYear = Integer.parseInt(yearET.getText().toString().trim());
                if (enteredYear < minYear) {
                    // Both out-of-range cases show the same message, which names the allowed
                    // range.
                    yearET.setError(activity.getString(R.string.p_e_year_lessthan_year, "" + minYear, "" + maxYear));
                    yearET.requestFocus();
                    return false;
                } else if (enteredYear > maxYear) {
                    yearET.setError(activity.getString(R.string.p_e_year_lessthan_year, "" + minYear, "" + maxYear));
                    yearET.requestFocus();
                    return false;
                }

            } catch (ParseException e) {
                TraceUtils.logException(e);
            }
            // The amount is required and range-checked only when the DRO layout is visible and the
            // service is REGISTRATIONS_PENALTY. Otherwise it is never checked.
            if (droLayout.getVisibility() == View.VISIBLE) {
                if (serviceId == Constants.REGISTRATIONS_PENALTY) {
                    if (TextUtils.isEmpty(amountET.getText().toString().trim())) {
                        amountET.setError(activity.getString(R.string.please_e_amount));
                        amountET.requestFocus();
                        return false;
                    } else {
                        // setEditTextMaxLength(4) caps the field at four characters, so the parsed
                        // amount cannot be above 9999.
                        int enteredAmount = Integer.parseInt(amountET.getText().toString().trim());
                        if (enteredAmount < minAmount || enteredAmount > maxAmount) {
                            amountET.setError(activity.getString(R.string.msg_note_franking, minAmount, maxAmount));
                            amountET.requestFocus();
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Looks up the spinner whose ID is stored in the overlay's tag. Its placeholder item becomes
     * the search title, and its adapter items become the list to search. The chosen index comes
     * back through selectedPosition on spinnerCallback, which is this fragment.
     */
    private void onSpinnerIconClick(View view) {
        try {
            int tag = (int) view.getTag();
            Spinner spinner = rootView.findViewById(tag);
            if (spinner != null) {
                Object title = spinner.getItemAtPosition(0);
                if (title != null) {
                    CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) spinner.getAdapter();
                    activity.launchSearch(title.toString(), Utils.getJsonArrayFromStringArrayList(adapter.getItems()), spinnerCallback, spinner);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * true returns the form to editable entry mode and clears it. false locks every input and the
     * spinner overlays and shows the charges from paymentDetails. Spinner selections are left
     * unchanged in both modes.
     */
    private void setInputState(boolean isAmountFieldEnabled) {
        if (isAmountFieldEnabled) {
            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.GONE);
            applicantNameET.setEnabled(true);
            amountET.setEnabled(true);
            drET.setEnabled(true);
            slipNoET.setEnabled(true);
            yearET.setEnabled(true);
            // The name is filled from storage and then cleared again further down. So after a
            // reset the name is empty, while the mobile field keeps the stored number.
            mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
            applicantNameET.setText(apiDao.getString("firstname", ""));
            applicantNameET.setError(null);
            mobileNumberET.setError(null);
            drET.setError(null);
            slipNoET.setError(null);
            yearET.setError(null);
            applicantNameET.setText("");
            amountET.setText("");
            drET.setText("");
            slipNoET.setText("");
            yearET.setText("");
            applicantNameET.setEnabled(true);
            mobileNumberET.setEnabled(true);
            districtSpinnerTrans.setOnClickListener(onClickListener);
            sroSpinnerTrans.setOnClickListener(onClickListener);
            droSpinnerTrans.setOnClickListener(onClickListener);
            // Dropping the old reply means a new details fetch is needed before the review state
            // can be shown again.
            paymentDetails = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);
            applicantNameET.setEnabled(false);
            mobileNumberET.setEnabled(false);
            amountET.setEnabled(false);
            drET.setEnabled(false);
            slipNoET.setEnabled(false);
            yearET.setEnabled(false);
            districtSpinnerTrans.setOnClickListener(null);
            sroSpinnerTrans.setOnClickListener(null);
            droSpinnerTrans.setOnClickListener(null);
            paymentDetailsView.setVisibility(View.VISIBLE);
            // In this class the locked branch is reached only from onFinish case 9, right after
            // paymentDetails has been assigned from the reply.
            chargesTV.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("totalamount")));
            serviceChargeTV.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("servicecharge")));
            totalChargeTV.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("payableamount")));
        }
    }

    private void clearAmount() {
        amountET.setText("");
    }

    /**
     * Builds the transaction body from the details reply and the current form, then wraps it in
     * PaymentValues. activity.launchPaymentModeOptions takes it from there. Only onClick calls
     * this method, after the confirmation dialog's continue button.
     */
    private void submitPayment() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("tid", System.currentTimeMillis() + "");
            requestData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestData.put("channel", "ANDROID");
            requestData.put("service", "STAMPS");
            requestData.put("challanno", paymentDetails.optString("echallan"));
            if (sroType.equals("NP")) {
                requestData.put("subservice", paymentDetails.optString("subservice"));
            } else {
                requestData.put("subservice", "PENALTY_DHARANI");
            }
            requestData.put("pcode", paymentDetails.optString("pcode"));
            requestData.put("districtid", getDistrictId());
            requestData.put("districtname", getDistrictName());
            requestData.put("sroid", getSroCode());
            requestData.put("sroname", getSroName());
            requestData.put("name", applicantNameET.getText().toString());
            requestData.put("phoneno", mobileNumberET.getText().toString());
            requestData.put("totalamount", paymentDetails.optString("totalamount"));
            // Both amount and totalamount carry the reply's totalamount. The amount to be paid in
            // PaymentValues comes from payableamount instead.
            requestData.put("amount", paymentDetails.optString("totalamount"));
            requestData.put("servicecharge", paymentDetails.optString("servicecharge"));
            requestData.put("pdesc", paymentDetails.optString("pdesc"));
            requestData.put("year", yearET.getText().toString().trim());
            requestData.put("docno", slipNoET.getText().toString().trim());
            requestData.put("drcode", drCode);
            requestData.put("drname", drET.getText().toString().trim());
            requestData.put("srotype", sroType);
            TraceUtils.logE(TAG, "Complete Json for Transaction number: \n" + requestData.toString());

            PaymentValues values = new PaymentValues();
            values.setAmountToBePaid(paymentDetails.optString("payableamount"));
            values.setServiceNameValue(serviceTitle);
            values.setApplicationNumber(paymentDetails.optString("echallan"));
            values.setBodyJson(requestData.toString());
            values.setServiceType("STAMPS");
            // Payment uses Action 6 with the reply's subservice for the "NP" type. The other type
            // uses Action 43 with PENALTY_DHARANI.
            if (sroType.equals("NP")) {
                values.setActionId("6");
                values.setDescValue(paymentDetails.optString("subservice"));
            } else {
                values.setActionId("43");
                values.setDescValue("PENALTY_DHARANI");
            }
            activity.launchPaymentModeOptions(values);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onError(String message, int requestID) {
        try {
            activity.showToast(activity, message);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onFinish(Object msg, int requestID) {
        try {
            switch (requestID) {
                // penalty details
                case 9:
                    if (msg == null) return;
                    TraceUtils.logE(TAG, "EC Pay Details for EC: " + msg.toString());
                    paymentDetails = new JSONObject(msg.toString());
                    if ("000".equalsIgnoreCase(paymentDetails.optString("resCode"))) {
                        setInputState(false);
                        // On success the method returns at once and the form switches to the
                        // locked review state.
                        return;
                    } else {
                        activity.showResDescMsg(paymentDetails, "resDesc");
                    }
                    break;
                // SRO list
                case 8:
                    if (msg == null) return;
                    TraceUtils.logE(TAG, "SRO list for EC: " + msg.toString());

                    JSONObject sroObject = new JSONObject(msg.toString());
                    if ("000".equalsIgnoreCase(sroObject.optString("resCode"))) {
                        sroArray = sroObject.optJSONArray("lstSROs");
                        List<String> sroList = Utils.getStringListFromJson(sroArray, "srname");
                        // The list from the server has the placeholder put back at index 0, which
                        // keeps the rule that array index equals position minus one.
                        sroList.add(0, activity.getString(R.string.reg_sro_marketval));
                        Utils.setSpinnerValues(activity, sroSpinner, sroList);
                        if (sroArray.length() == 1) {
                            // If there is only one SRO, it is selected and its overlay is
                            // disabled. The new selection makes the spinner call onItemSelected,
                            // which fills the DR name and code.
                            sroSpinner.setSelection(1);
                            sroSpinnerTrans.setEnabled(false);
                        } else {
                            sroSpinnerTrans.setEnabled(true);
                        }
                    } else {
                        activity.showResDescMsg(sroObject, "resDesc");
                    }
                    break;
                // DR list
                case 10001:
                    if (msg == null) return;
                    TraceUtils.logE(TAG, "DR list: " + msg.toString());
                    JSONObject drObject = new JSONObject(msg.toString());
                    if ("000".equalsIgnoreCase(drObject.optString("resCode"))) {
                        JSONArray drArray = drObject.optJSONArray("lstDrs");
                        // A missing lstDrs array is skipped, and the DRO spinner keeps its current
                        // items.
                        if (drArray != null) {
                            List<String> drList = Utils.getStringListFromJson(drArray, "drName");
                            drList.add(0, activity.getString(R.string.reg_dro));
                            Utils.setSpinnerValues(activity, droSpinner, drList);
                            if (drArray.length() == 1) {
                                droSpinner.setSelection(1);
                                droSpinnerTrans.setEnabled(false);
                            } else {
                                droSpinnerTrans.setEnabled(true);
                            }
                        }
                    } else {
                        activity.showResDescMsg(drObject, "resDesc");
                    }
                    break;
                // district list
                case 502:
                    if (msg == null) return;
                    TraceUtils.logE(TAG, "District list: " + msg.toString());

                    JSONObject distObject = new JSONObject(msg.toString());
                    if ("000".equalsIgnoreCase(distObject.optString("resCode"))) {
                        districtArray = distObject.optJSONArray("lstDistricts");
                        List<String> distList = Utils.getStringListFromJson(districtArray, "districtName");
                        distList.add(0, activity.getString(R.string.select_district_n));
                        Utils.setSpinnerValues(activity, districtSpinner, distList);
                        // If there is only one district, it is selected. This makes onItemSelected
                        // start the SRO fetch for it without any tap from the user.
                        if (districtArray.length() == 1) {
                            districtSpinner.setSelection(1);
                            districtSpinnerTrans.setEnabled(false);
                        } else {
                            districtSpinnerTrans.setEnabled(true);
                        }
                    } else {
                        activity.showResDescMsg(distObject, "resDesc");
                    }
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Requests the district list with request ID 502 and caching on. The Action and cache key are
     * 1 for the "NP" type and 29 otherwise, so the two types never share a cached list. It is
     * called from onCreateView and again each time onSelectedSro changes the type.
     */
    private void getECDistricts() {
        String remoteURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mainTask = new HTTPPostTask(activity, this);
        mainTask.setSignatureEnable(true);
        mainTask.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        if (sroType.equals("NP")) {
            headers.setAttribute("Action", "1");
            mainTask.setCacheParam("penalty_distrits_pay_1");
        } else {
            mainTask.setCacheParam("penalty_distrits_pay_29");
            headers.setAttribute("Action", "29");
        }
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mainTask.setHeaders(headers);
        TraceUtils.logE("EC", "Request Headers: " + headers);
        mainTask.setContentType("application/json");
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("tid", System.currentTimeMillis() + "");
            requestData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestData.put("channel", "ANDROID");
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String data = requestData.toString();
        mainTask.userRequest(activity.getString(R.string.please_wait), 502, remoteURL, data);
    }

    /**
     * Returns the selected SRO's ecStartDate, or "" when no SRO is selected or no list is loaded.
     * An empty value makes validateInputs skip the year range check.
     */
    private String getMinDate() {
        try {
            JSONObject json = (JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(json, "ecStartDate");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    @Override
    public boolean back() {
        // Without changes it returns false without prompting. Otherwise it returns whatever
        // displayGoBackConfirmation decides.
        boolean status = false;

        if (isDirty()) {
            status = displayGoBackConfirmation();
        }

        return status;
    }

    /**
     * The view list and its order must be the same for the initial snapshot and later comparisons.
     * Otherwise isDirty would report changes that did not happen.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();

        views.add(applicantNameET);
        views.add(mobileNumberET);
        views.add(districtSpinner);
        views.add(sroSpinner);
        views.add(amountET);
        views.add(slipNoET);
        views.add(yearET);

        return getCurrentText(views);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The text comparison ignores case. The inherited isDirty flag also makes the result
            // true even when the text matches. If taking the snapshot throws, the method returns
            // false.
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the department and service titles to the host each time the activity is created.
        // onHiddenChanged does the same when the fragment becomes visible again.
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that implements OnFragmentInteractionListener. Any
        // other host makes these casts throw ClassCastException.
        activity = (TAppFolio) context;
        interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();

            if (id == R.id.proceedButton) {
                if (!activity.isRestrictedTime(serviceId)) {
                    if (validateInputs()) {
                        // validateInputs has already made sure an SRO is selected. So position
                        // minus one is a real index in sroArray here.
                        fetchPenaltyDetails(Utils.getString((JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1), "srCode"));
                    }
                }
            } else if (id == R.id.resetButton) {
                setInputState(true);
            } else if (id == R.id.proceedToPayButton) {
                if (!activity.isRestrictedTime(serviceId)) {
                    showConfirmationDialog();
                }
            } else if (id == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDetailsDialog);
                if (!activity.isRestrictedTime(serviceId)) {
                    submitPayment();
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String langStrs[] = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied on every call, even when the stored view is returned.
        Utils.setLocale(activity, langStrs[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // The inflated view is kept across calls, so the setup below and the initial snapshot run
        // only once per fragment instance.
        if (this.rootView != null) {
            return this.rootView;
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_penalty, container, false);
            setHasOptionsMenu(true);
            apiDao = APIDao.getInstance(activity);
            if (getArguments() != null) {
                serviceId = getArguments().getInt("serviceID", 0);
                serviceTitle = getArguments().getString("serviceTitle");
                deptTitle = getArguments().getString("deptTitle");
            }
            minAmount = activity.getMinValue("penalty_min");
            maxAmount = activity.getMinValue("penalty_max");
            activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
            droLayout = rootView.findViewById(R.id.rlDro);
            slipNoET = rootView.findViewById(R.id.etSlipno);
            drET = rootView.findViewById(R.id.etDR);

            activity.initialteDisclaimer(rootView, activity);
            TextView titleTextView = rootView.findViewById(R.id.titleApplicantTV);
            districtSpinner = rootView.findViewById(R.id.districtSpinner);
            sroSpinner = rootView.findViewById(R.id.sroSpinnerForEC);
            droSpinner = rootView.findViewById(R.id.droSpinner);
            droSpinner.setOnItemSelectedListener(this);
            districtSpinner.setOnItemSelectedListener(this);
            sroSpinner.setOnItemSelectedListener(this);
            applicantNameET = rootView.findViewById(R.id.applicantNameET);
            mobileNumberET = rootView.findViewById(R.id.mobileNumberET);
            amountET = rootView.findViewById(R.id.amountET);
            yearET = rootView.findViewById(R.id.etYear);
            clearAmount();
            paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
            chargesTV = paymentDetailsView.findViewById(R.id.ChargesTV);
            serviceChargeTV = paymentDetailsView.findViewById(R.id.serviceChargeTV);
            totalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);
            paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
            paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);
            proceedButton = rootView.findViewById(R.id.proceedButton);
            proceedButton.setOnClickListener(this);
            Button resetButton = rootView.findViewById(R.id.resetButton);
            resetButton.setOnClickListener(this);
            proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
            proceedToPayButton.setOnClickListener(this);
            // The district request is sent here, and its reply later replaces the placeholder list
            // set a few lines below.
            getECDistricts();
            mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
            applicantNameET.setText(apiDao.getString("firstname", ""));
            Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_n));
            Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
            Utils.setSpinnerValues(activity, droSpinner, getResources().getStringArray(R.array.array_select_dro));
            districtSpinnerTrans = rootView.findViewById(R.id.districtSpinnerForECTrans);
            // Each overlay's tag holds its spinner's ID. onSpinnerIconClick uses this to find the
            // spinner to search.
            districtSpinnerTrans.setTag(districtSpinner.getId());
            districtSpinnerTrans.setOnClickListener(onClickListener);
            sroSpinnerTrans = rootView.findViewById(R.id.sroSpinnerTras);
            sroSpinnerTrans.setTag(sroSpinner.getId());
            sroSpinnerTrans.setOnClickListener(onClickListener);
            droSpinnerTrans = rootView.findViewById(R.id.droSpinnerTrans);
            droSpinnerTrans.setTag(droSpinner.getId());
            droSpinnerTrans.setOnClickListener(onClickListener);
            setEditTextMaxLength(4);
            // The snapshot is taken after the stored name and number and the placeholders are in
            // place. So those default values do not count as user changes.
            initialData = getViewsDataForPrimary();
            titleTextView.setText(serviceTitle);
            TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
            return this.rootView;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * A district change resets the SRO spinner to its placeholder, clears the DR fields, and loads
     * SROs for the district at position minus one. At the placeholder position, also reported on
     * first layout, the index is -1. That throws, is logged, and nothing is fetched. An SRO choice
     * copies that SRO's drname into the DR field and its drcode into drCode.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            TraceUtils.logE(TAG, "Spinner position: " + position + ", id: " + id + ", TAG: " + adapterView.getTag());
            if (adapterView.getId() == R.id.districtSpinner) {
                Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
                drET.setText("");
                drCode = "";
                fetchSroList(Utils.getString((JSONObject) districtArray.get(position - 1), "districtId"));
            } else if (adapterView.getId() == R.id.sroSpinnerForEC) {
                drET.setText(Utils.getString((JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1), "drname"));
                drCode = Utils.getString((JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1), "drcode");
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onSelectedSro(String sroType) {
        this.sroType = sroType;
        getECDistricts();
    }

    @Override
    public void selectedPosition(Integer selectedPosition, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPosition);
        if (spinner != null) {
            spinner.setSelection(selectedPosition);
        }
    }

    /**
     * Replaces every input filter on the amount field with one length limit. Any filter set before
     * this call is removed.
     */
    public void setEditTextMaxLength(int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        amountET.setFilters(FilterArray);
    }

    public void showConfirmationDialog() {
        // A new dialog is made for each request and kept in a field, so onClick can close it when
        // continue is pressed.
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
