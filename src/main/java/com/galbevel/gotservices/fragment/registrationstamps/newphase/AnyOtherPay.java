/*
 * Drives a stamps payment form for an arbitrary purpose. The form takes the remitter's name,
 * mobile number, office type (a DR office, or a district and its SRO), purpose and amount. Office
 * types, districts, DR offices and SROs are fetched with signed HTTP POST requests. Each request
 * carries a numeric code, and onFinish switches on that code to fill the matching spinner and
 * remember the JSON list behind it. Proceed validates the form and submits it. A successful reply
 * locks the form and shows the charges. Proceed to pay then opens a confirmation dialog, and its
 * continue action hands a PaymentValues bundle to the activity's payment-mode screen.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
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

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the native spinner selection listener and SpinnerCallback, so a selection made
 * directly on a spinner and one picked in the activity's search screen both end up as spinner
 * selections handled here.
 */
public class AnyOtherPay extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    private final String logTag = DeficitAmountToBeCollectedFromCitizenPay.class.getName();
    private TAppFolio activity;
    private OnFragmentInteractionListener listener;
    private EditText applicantName, mobileNumber, purposeInput, amountInput;
    private Button proceedButton, proceedToPayButton;
    private View districtsRow, sroRow, drOfficeRow, rootView, paymentDetailsView;
    private Spinner districtSpinner, sroSpinner, officeTypeSpinner, drOfficeSpinner;

    /**
     * Inclusive bounds for the amount, read from the activity in onCreateView and checked in
     * validateInputs.
     */
    private int minAmount, maxAmount;

    private ConfirmDetailsDialog confirmDialog;
    /**
     * Each of these arrays holds the last list the server returned for one spinner. The spinner
     * shows a prompt at position 0, so the spinner at position p maps to array index p - 1.
     */
    private JSONArray districts;
    private JSONArray sros;
    private JSONArray officeTypes;
    private JSONArray drOffices;
    /**
     * Reply to the submit request (code 9). setFormState(false) and launchPayment read its charge
     * and challan fields, and a reset sets it back to null.
     */
    private JSONObject paymentDetails;
    private TextView chargesText, serviceChargeText, totalChargeText;
    private int serviceId;
    private String serviceTitle, deptTitle;

    /**
     * Snapshot of the primary fields taken once in onCreateView. isDirty compares against it to
     * decide whether leaving the screen needs confirmation.
     */
    private String initialData = "";

    /**
     * Set to this fragment in onCreateView and passed to launchSearch, so a search pick comes back
     * through selectedPosition.
     */
    private SpinnerCallback callback;


    public AnyOtherPay() {
    }

    /**
     * Shared click handler for the transparent views laid over each spinner. It opens a searchable
     * list instead of the spinner's own dropdown.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the id of the spinner this overlay covers, set in onCreateView. A
                // view without an Integer tag throws here, and the catch logs it.
                int tagId = (Integer) v.getTag();
                Spinner spinner = (Spinner) rootView.findViewById(tagId);
                // Disabled spinners are skipped, so once setFormState(false) locks the form after
                // a successful submit, the overlays stop opening the search.
                if (spinner != null && spinner.isEnabled()) {
                    // Item 0 is the prompt text ("select ..."), reused as the search screen's
                    // title. The full item list, prompt included, is passed as the data.
                    Object title = spinner.getItemAtPosition(0);
                    if (title != null)
                        activity.launchSearch(title.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), callback, spinner);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };


    // DR OFFICES
    private void loadDrOffices() {
        // Requests the DR office list. The reply arrives with request code 3 and fills
        // drOfficeSpinner in onFinish. The cache key is fixed because the list does not depend on
        // any selection.
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hTask = new HTTPPostTask(activity, this);
        hTask.setSignatureEnable(true);
        hTask.setCacheType(1);
        hTask.setCacheParam("dr_offices");
        Item headerInfo = APIConstants.getReqHeaders(activity);

        headerInfo.setAttribute("Service", "STAMPS");
        headerInfo.setAttribute("Action", "9");
        headerInfo.setAttribute("purpose", "GetDRList");
        headerInfo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        hTask.setHeaders(headerInfo);

        TraceUtils.logE("EC", "Request Headers: " + headerInfo);
        hTask.setContentType("application/json");
        JSONObject jObj = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds, as a string, so each request
            // body differs even when the other fields repeat.
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jObj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = jObj.toString();
        hTask.userRequest(activity.getString(R.string.please_wait), 3, url, data);
    }

    /**
     * Load the office types
     */
    private void loadOfficeTypes() {
        // Requests the office types with code 1. This runs from onActivityCreated, while districts
        // and DR offices are requested from onCreateView.
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hTask = new HTTPPostTask(activity, this);
        hTask.setSignatureEnable(true);
        hTask.setCacheType(1);
        hTask.setCacheParam("deficit_officetypes");
        Item headerInfo = APIConstants.getReqHeaders(activity);

        headerInfo.setAttribute("Service", "STAMPS");
        headerInfo.setAttribute("Action", "14");
        headerInfo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        hTask.setHeaders(headerInfo);

        TraceUtils.logE("EC", "Request Headers: " + headerInfo);
        hTask.setContentType("application/json");
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jObj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = jObj.toString();
        hTask.userRequest(activity.getString(R.string.please_wait), 1, url, data);
    }

    /**
     * Submit payment details
     */
    private void submitPaymentDetails() {
        // Sends the filled form with request code 9. The reply is stored in paymentDetails by
        // onFinish. Any exception, such as a JSON failure or a bad spinner index, is logged and no
        // request is sent.
        try {
            String url = Utils.getPropertyValue(activity, "domain");

            HTTPPostTask hTask = new HTTPPostTask(activity, this);
            hTask.setSignatureEnable(true);

            Item headerInfo = APIConstants.getReqHeaders(activity);

            headerInfo.setAttribute("Service", "STAMPS");
            headerInfo.setAttribute("Action", "25");
            headerInfo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

            hTask.setHeaders(headerInfo);

            TraceUtils.logE(logTag, "Request Headers: " + headerInfo);
            hTask.setContentType("application/json");

            JSONObject jObj = new JSONObject();
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("name", applicantName.getText().toString());
            jObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            // mobileNo is the logged-in user's stored number, while phoneno is whatever is in the
            // mobile field, so the two can differ.
            jObj.put("phoneno", mobileNumber.getText().toString());
            jObj.put("channel", "ANDROID");
            String amount = amountInput.getText().toString();
            // Removes the rupee_symbol string and every space, so an amount typed as that symbol,
            // a space and 500 is sent as "500".
            amount = amount.replace(activity.getString(R.string.rupee_symbol), "").replace(" ", "");
            jObj.put("amount", amount);
            String officeType = getOfficeType();
            jObj.put("officetype", officeType);
            // DR sends the chosen DR office code with the district code fixed to "NA". SRO sends
            // the SRO code plus the district id. Any other type sends neither field.
            if ("DR".equalsIgnoreCase(officeType)) {
                jObj.put("officecode", getDrOfficeCode());
                jObj.put("dcode", "NA");
            } else if ("SRO".equalsIgnoreCase(officeType)) {
                // Same lookup as getSroCode, but unguarded. An index of -1 throws, which the outer
                // catch turns into a log entry and no request.
                jObj.put("officecode", Utils.getString((JSONObject) sros.get(sroSpinner.getSelectedItemPosition() - 1), "srCode"));
                jObj.put("dcode", getDistrictId());
            }
            jObj.put("purpose", purposeInput.getText().toString());

            String data = jObj.toString();
            hTask.userRequest(activity.getString(R.string.please_wait), 9, url, data);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Requests the SROs of one district with code 8. The cache key ends with the district id, so
     * each district's list is cached under its own key.
     */
    private void loadSros(String districtId) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hTask = new HTTPPostTask(activity, this);
        hTask.setSignatureEnable(true);
        hTask.setCacheType(1);
        hTask.setCacheParam("ecpay_district_sro_" + districtId);
        Item headerInfo = APIConstants.getReqHeaders(activity);

        headerInfo.setAttribute("Service", "STAMPS");
        headerInfo.setAttribute("Action", "2");
        headerInfo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        hTask.setHeaders(headerInfo);

        TraceUtils.logE(logTag, "Request Headers: " + headerInfo);
        hTask.setContentType("application/json");
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jObj.put("channel", "ANDROID");
            jObj.put("distcode", districtId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = jObj.toString();
        hTask.userRequest(activity.getString(R.string.please_wait), 8, url, data);
    }

    /**
     * Each getter below reads one field of the JSON object behind a spinner's current position,
     * shifted by one for the prompt. When the prompt is selected, the index is -1 and the get
     * throws. The same happens when the list has not arrived and the array is still null. Either
     * way the catch logs the exception and the getter returns "", which callers treat as "nothing
     * chosen".
     */
    private String getDrOfficeCode() {
        try {
            return Utils.getString((JSONObject) drOffices.get(drOfficeSpinner.getSelectedItemPosition() - 1), "drCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getDrOfficeName() {
        try {
            return Utils.getString((JSONObject) drOffices.get(drOfficeSpinner.getSelectedItemPosition() - 1), "drName");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getDistrictId() {
        try {
            return Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "districtId");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getDistrictName() {
        try {
            return Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "districtName");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * The display name of the office type, sent as officename in the payment body. getOfficeType
     * below returns the code that decides DR versus SRO.
     */
    private String getOfficeName() {
        try {
            return Utils.getString((JSONObject) officeTypes.get(officeTypeSpinner.getSelectedItemPosition() - 1), "officeName");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getOfficeType() {
        try {
            return Utils.getString((JSONObject) officeTypes.get(officeTypeSpinner.getSelectedItemPosition() - 1), "officeType");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getSroCode() {
        try {
            return Utils.getString((JSONObject) sros.get(sroSpinner.getSelectedItemPosition() - 1), "srCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getSroName() {
        try {
            return Utils.getString((JSONObject) sros.get(sroSpinner.getSelectedItemPosition() - 1), "srname");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Checks the fields in screen order and stops at the first failure. Text fields get an inline
     * error and the focus. Spinner problems are shown as a toast, since a spinner has no error
     * text.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            applicantName.setError(activity.getString(R.string.p_e_name_of_remitter));
            applicantName.requestFocus();
            return false;
        }
        // The check runs on the trimmed value, but submitPaymentDetails sends the untrimmed text
        // of the field.
        if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumber.requestFocus();
            return false;
        }
        String officeType = getOfficeType();

        // An empty type means the office-type prompt is still selected, because getOfficeType
        // returns "" for index -1.
        if (TextUtils.isEmpty(officeType)) {
            activity.showToast(activity, activity.getString(R.string.p_s_officetype));
            return false;
        }
        if ("DR".equalsIgnoreCase(officeType)) {
            // Position 0 is the prompt, so only positions 1 and above count as a real choice. The
            // same rule applies to district and SRO.
            if (drOfficeSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_droffice));
                return false;
            }
        } else if ("SRO".equalsIgnoreCase(officeType)) {
            try {
                if (districtSpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.p_s_district));
                    return false;
                }
                if (sroSpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.p_s_sro));
                    return false;
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
        if (TextUtils.isEmpty(purposeInput.getText().toString().trim())) {
            purposeInput.setError(activity.getString(R.string.p_e, purposeInput.getHint()));
            purposeInput.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(amountInput.getText().toString().trim())) {
            amountInput.setError(activity.getString(R.string.please_e_amount));
            amountInput.requestFocus();
            return false;
        }
        // The amount field is parsed as a whole number of rupees. It is compared against the
        // limits before any symbol stripping, which only happens in submitPaymentDetails.
        int number = Integer.parseInt(amountInput.getText().toString().trim());
        // The bounds are inclusive. With a minimum of 100 and a maximum of 5000, an amount of 100
        // or 5000 passes, while 99 or 5001 sets the error.
        if (number < minAmount || number > maxAmount) {
            amountInput.setError(activity.getString(R.string.msg_note_franking, minAmount, maxAmount));
            amountInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * true returns the form to editing after the reset button: inputs unlocked, charges hidden,
     * text cleared and paymentDetails dropped. false locks every input and shows the charges from
     * paymentDetails, so it must run only after onFinish has stored a successful code-9 reply.
     */
    private void setFormState(boolean state) {
        if (state) {
            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.GONE);
            applicantName.setEnabled(true);
            amountInput.setEnabled(true);
            purposeInput.setEnabled(true);
            mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
            applicantName.setText(apiDao.getString("firstname", ""));

            applicantName.setError(null);
            mobileNumber.setError(null);

            // Runs after the two prefill calls above, so the name field ends up empty, while the
            // mobile field keeps the stored number.
            applicantName.setText("");
            amountInput.setText("");
            purposeInput.setText("");
            applicantName.setEnabled(true);
            mobileNumber.setEnabled(true);
            officeTypeSpinner.setEnabled(true);
            districtSpinner.setEnabled(true);
            sroSpinner.setEnabled(true);
            drOfficeSpinner.setEnabled(true);
            paymentDetails = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);
            applicantName.setEnabled(false);
            mobileNumber.setEnabled(false);
            amountInput.setEnabled(false);
            purposeInput.setEnabled(false);
            officeTypeSpinner.setEnabled(false);
            districtSpinner.setEnabled(false);
            sroSpinner.setEnabled(false);
            drOfficeSpinner.setEnabled(false);
            paymentDetailsView.setVisibility(View.VISIBLE);
            // Three amounts from the submit reply, each prefixed with the rupee symbol:
            // totalamount, servicecharge and payableamount, in that order.
            chargesText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("totalamount")));
            serviceChargeText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("servicecharge")));
            totalChargeText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("payableamount")));
        }
    }

    /**
     * Update UI as per user's selection
     */
    private void updateLayoutForOfficeType(String officeType) {
        // Shows only the rows the chosen office type needs. Any value other than DR or SRO,
        // including the "" used at startup, hides all three rows.
        if ("DR".equalsIgnoreCase(officeType)) {
            districtsRow.setVisibility(View.GONE);
            sroRow.setVisibility(View.GONE);
            drOfficeRow.setVisibility(View.VISIBLE);
        } else if ("SRO".equalsIgnoreCase(officeType)) {
            districtsRow.setVisibility(View.VISIBLE);
            sroRow.setVisibility(View.VISIBLE);
            drOfficeRow.setVisibility(View.GONE);
        } else {
            districtsRow.setVisibility(View.GONE);
            sroRow.setVisibility(View.GONE);
            drOfficeRow.setVisibility(View.GONE);
        }
    }

    private void clearAmount() {
        amountInput.setText("");
    }

    /**
     * Launch payment mode options
     */
    private void launchPayment() {
        // Builds the transaction body from the submit reply in paymentDetails and the locked form
        // values. It sends the challan as the application number and hands everything to the
        // activity's payment-mode screen. It reads paymentDetails without a null check, and an
        // exception there is logged with no screen launched.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jObj.put("channel", "ANDROID");
            jObj.put("service", "STAMPS");
            jObj.put("challanno", paymentDetails.optString("echallan"));
            jObj.put("subservice", paymentDetails.optString("subservice"));
            jObj.put("pcode", paymentDetails.optString("pcode"));
            jObj.put("name", applicantName.getText().toString());
            jObj.put("phoneno", mobileNumber.getText().toString());
            jObj.put("totalamount", paymentDetails.optString("totalamount"));
            // Both amount and totalamount carry the reply's totalamount, while the amount actually
            // charged is payableamount, set on PaymentValues below.
            jObj.put("amount", paymentDetails.optString("totalamount"));
            jObj.put("servicecharge", paymentDetails.optString("servicecharge"));
            jObj.put("pdesc", paymentDetails.optString("pdesc"));
            jObj.put("purpose", purposeInput.getText().toString());
            String officeType = getOfficeType();
            jObj.put("officetype", officeType);
            jObj.put("officename", getOfficeName());
            // Office details follow the same DR/SRO split as the submit request, but here both
            // codes and names are sent under different keys.
            if ("DR".equalsIgnoreCase(officeType)) {
                jObj.put("drcode", getDrOfficeCode());
                jObj.put("drname", getDrOfficeName());
            } else if ("SRO".equalsIgnoreCase(officeType)) {
                jObj.put("districtid", getDistrictId());
                jObj.put("districtname", getDistrictName());
                jObj.put("sroid", getSroCode());
                jObj.put("sroname", getSroName());
            }
            TraceUtils.logE(logTag, "Complete Json for Transaction number: \n" + jObj.toString());

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(paymentDetails.optString("payableamount"));
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(paymentDetails.optString("echallan"));
            paymentValues.setBodyJson(jObj.toString());
            paymentValues.setServiceType("STAMPS");
            // The payment step is tagged with service STAMPS and action "6", separate from action
            // "25" used for the submit request.
            paymentValues.setActionId("6");
            paymentValues.setDescValue(paymentDetails.optString("subservice"));

            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Requests the district list with code 502, which onFinish uses to fill districtSpinner. The
     * body has no selection-dependent fields, so one fixed cache key is used.
     */
    private void getECDistricts() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hTask = new HTTPPostTask(activity, this);
        hTask.setSignatureEnable(true);
        hTask.setCacheType(1);
        hTask.setCacheParam("ec_distrits_pay_95");
        Item headerInfo = APIConstants.getReqHeaders(activity);

        headerInfo.setAttribute("Service", "STAMPS");
        headerInfo.setAttribute("Action", "1");
        headerInfo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        hTask.setHeaders(headerInfo);

        TraceUtils.logE("EC", "Request Headers: " + headerInfo);
        hTask.setContentType("application/json");
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jObj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = jObj.toString();
        hTask.userRequest(activity.getString(R.string.please_wait), 502, url, data);
    }

    /**
     * Returns false, letting the back press go ahead, unless the form is dirty. In that case the
     * result of the inherited confirmation prompt is returned.
     */
    @Override
    public boolean back() {
        boolean value = false;
        if (isDirty()) {
            value = displayGoBackConfirmation();
        }
        return value;
    }

    /**
     * Joins the current values of the name, mobile, office type, district, SRO and amount views
     * into one string via getCurrentText. The purpose field and the DR office spinner are not in
     * this list, so they do not affect the comparison in isDirty.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<View>();
        viewList.add(applicantName);
        viewList.add(mobileNumber);
        viewList.add(officeTypeSpinner);
        viewList.add(districtSpinner);
        viewList.add(sroSpinner);
        viewList.add(amountInput);
        return getCurrentText(viewList);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Dirty when the joined values no longer match the startup snapshot (ignoring case),
            // or when the inherited isDirty flag is set. Any exception yields false.
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Updates the host's titles, logs the screen view under the service title, and then starts
        // the office-type request.
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
        loadOfficeTypes();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host activity must be both a TAppFolio and an OnFragmentInteractionListener,
        // otherwise these casts throw when the fragment attaches.
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            // Hides the keyboard first, then dispatches on the clicked view's id. Every step that
            // contacts the server or starts payment first checks that the service is not in a
            // restricted time window for serviceId.
            switch (v.getId()) {
                case R.id.proceedButton:
                    if (!activity.isRestrictedTime(serviceId)) {
                        if (validateInputs())
                            submitPaymentDetails();
                    }
                    break;
                case R.id.resetButton:
                    setFormState(true);
                    break;
                case R.id.proceedToPayButton:
                    if (!activity.isRestrictedTime(serviceId))
                        showConfirmationDialog();
                    break;
                case R.id.continueSubmitTV:
                    // continueSubmitTV belongs to the confirmation dialog, which gets this
                    // fragment as its parent. The dialog is closed before the payment screen is
                    // launched.
                    activity.closeDialog(confirmDialog);

                    if (!activity.isRestrictedTime(serviceId))
                        launchPayment();
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the saved language before inflating, so the strings and arrays loaded below come
        // out in that language.
        String langCodes[] = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langCodes[APIDao.getInstance(activity).getLocaleIndex()]);

        // Runs even when the cached view is returned below, so the search callback always points
        // at this fragment.
        callback = this;

        // The inflated view is kept across view recreation. When it exists, all setup below,
        // including the requests and the initialData snapshot, is skipped and the same view is
        // returned.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_anyother_pay, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // Both limits come from the activity by configuration key and are used only in
        // validateInputs.
        minAmount = activity.getMinValue("anyother_min");
        maxAmount = activity.getMinValue("anyother_max");
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        districtsRow = rootView.findViewById(R.id.rl_districts);
        sroRow = rootView.findViewById(R.id.rl_sro);
        drOfficeRow = rootView.findViewById(R.id.rl_droffice);
        activity.initialteDisclaimer(rootView, activity);
        TextView anyOtherTitle = (TextView) rootView.findViewById(R.id.titleApplicantTV);
        drOfficeSpinner = (Spinner) rootView.findViewById(R.id.drOfficeSpinner);
        officeTypeSpinner = (Spinner) rootView.findViewById(R.id.officeTypeSpinner);
        districtSpinner = (Spinner) rootView.findViewById(R.id.districtSpinner);
        sroSpinner = (Spinner) rootView.findViewById(R.id.sroSpinnerForEC);
        districtSpinner.setOnItemSelectedListener(this);
        sroSpinner.setOnItemSelectedListener(this);
        officeTypeSpinner.setOnItemSelectedListener(this);
        drOfficeSpinner.setOnItemSelectedListener(this);

        applicantName = (EditText) rootView.findViewById(R.id.applicantNameET);
        mobileNumber = (EditText) rootView.findViewById(R.id.mobileNumberET);
        purposeInput = (EditText) rootView.findViewById(R.id.addressET);
        amountInput = (EditText) rootView.findViewById(R.id.amountET);
        // The amount starts empty, while name and mobile are prefilled from the stored profile
        // further down.
        clearAmount();

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        chargesText = (TextView) paymentDetailsView.findViewById(R.id.ChargesTV);
        serviceChargeText = (TextView) paymentDetailsView.findViewById(R.id.serviceChargeTV);
        totalChargeText = (TextView) paymentDetailsView.findViewById(R.id.totalChargeTV);
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);

        proceedButton = (Button) rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);
        Button resetButton = (Button) rootView.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);
        proceedToPayButton = (Button) rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        mobileNumber.setText(apiDao.getString("userMobileNumber", ""));

        applicantName.setText(apiDao.getString("firstname", ""));

        // Each spinner starts with a placeholder list from resources. It is replaced by the server
        // list once the matching reply arrives in onFinish.
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_n));
        Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
        Utils.setSpinnerValues(activity, officeTypeSpinner, getResources().getStringArray(R.array.array_select_office_type));
        Utils.setSpinnerValues(activity, drOfficeSpinner, getResources().getStringArray(R.array.array_select_droffice));


        View districtsView = rootView.findViewById(R.id.districtSpinnerForECTrans);
        // Each overlay is tagged with the id of its spinner, which onClickListener uses to find
        // the spinner to search.
        districtsView.setTag(districtSpinner.getId());
        districtsView.setOnClickListener(onClickListener);

        View sroSpinnerView = rootView.findViewById(R.id.sroSpinnerTras);
        sroSpinnerView.setTag(sroSpinner.getId());
        sroSpinnerView.setOnClickListener(onClickListener);

        View officeTypeSpinnerView = rootView.findViewById(R.id.officeTypeSpinnerTrans);
        officeTypeSpinnerView.setTag(officeTypeSpinner.getId());
        officeTypeSpinnerView.setOnClickListener(onClickListener);

        View drOfficeSpinnerView = rootView.findViewById(R.id.drOfficeSpinnerTrans);
        drOfficeSpinnerView.setTag(drOfficeSpinner.getId());
        drOfficeSpinnerView.setOnClickListener(onClickListener);


        // Taken after the prefill and placeholder lists but before any reply arrives, so later
        // list loads that keep the prompt selected leave the snapshot matching.
        initialData = getViewsDataForPrimary();
        anyOtherTitle.setText(serviceTitle);
        getECDistricts();
        loadDrOffices();

        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        // Hides the district, SRO and DR rows until an office type is chosen.
        updateLayoutForOfficeType("");
        return rootView;
    }

    @Override
    public void onError(String responseDesc, int serviceId) {
        try {
            activity.showToast(activity, responseDesc);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public void onFinish(Object response, int serviceId) {
        try {
            // Switches on the request code passed to userRequest. A null response is ignored. A
            // reply with resCode "000" fills the matching list, while any other code shows the
            // reply's resDesc. A parse failure is logged by the outer catch.
            switch (serviceId) {
                case 502: {
                    if (response == null)
                        return;
                    TraceUtils.logE(logTag, "District list: " + response.toString());

                    JSONObject jObj = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jObj.optString("resCode"))) {
                        districts = jObj.optJSONArray("lstDistricts");
                        List<String> arrayList = Utils.getStringListFromJson(districts, "districtName");
                        // The prompt is inserted at index 0 of the display list, which keeps
                        // spinner position p aligned with districts index p - 1.
                        arrayList.add(0, activity.getString(R.string.select_district_n));
                        Utils.setSpinnerValues(activity, districtSpinner, arrayList);
                    } else {
                        activity.showResDescMsg(jObj, "resDesc");
                    }
                    break;
                }
                case 1: {
                    if (response == null)
                        return;
                    TraceUtils.logE(logTag, "Office types: " + response.toString());

                    JSONObject jObj = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jObj.optString("resCode"))) {
                        officeTypes = jObj.optJSONArray("lstOfficeTypes");
                        List<String> arrayList = Utils.getStringListFromJson(officeTypes, "officeName");
                        arrayList.add(0, activity.getString(R.string.office_type));
                        Utils.setSpinnerValues(activity, officeTypeSpinner, arrayList);
                    } else {
                        activity.showResDescMsg(jObj, "resDesc");
                    }
                    break;
                }
                case 3: {
                    if (response == null)
                        return;
                    TraceUtils.logE(logTag, "DR Offices: " + response.toString());

                    JSONObject jObj = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jObj.optString("resCode"))) {
                        drOffices = jObj.optJSONArray("lstDrs");
                        List<String> arrayList = Utils.getStringListFromJson(drOffices, "drName");
                        arrayList.add(0, activity.getString(R.string.select_droffice));
                        Utils.setSpinnerValues(activity, drOfficeSpinner, arrayList);
                    } else {
                        activity.showResDescMsg(jObj, "resDesc");
                    }
                    break;
                }
                case 9: {
                    if (response == null)
                        return;
                    TraceUtils.logE(logTag, "Pay Details: " + response.toString());

                    // Stored before the code is checked, so a failed reply also lands in
                    // paymentDetails. In that case the form stays editable because
                    // setFormState(false) is not called.
                    paymentDetails = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(paymentDetails.optString("resCode"))) {
                        setFormState(false);
                    } else {
                        activity.showResDescMsg(paymentDetails, "resDesc");
                    }
                    break;
                }
                case 8: {
                    if (response == null)
                        return;
                    TraceUtils.logE(logTag, "SRO list for EC: " + response.toString());

                    JSONObject jObj = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jObj.optString("resCode"))) {
                        sros = jObj.optJSONArray("lstSROs");
                        List<String> arrayList = Utils.getStringListFromJson(sros, "srname");
                        arrayList.add(0, activity.getString(R.string.reg_sro_marketval));
                        Utils.setSpinnerValues(activity, sroSpinner, arrayList);
                    } else {
                        activity.showResDescMsg(jObj, "resDesc");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.districtSpinner) {
                Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
                JSONObject jObj = (JSONObject) districts.get(position - 1);
                loadSros(Utils.getString(jObj, "districtId"));
            } else if (parent.getId() == R.id.officeTypeSpinner) {
                // Choosing the prompt (position 0) leaves the rows as they are. A real type shows
                // the DR or SRO rows through updateLayoutForOfficeType.
                if (position > 0) {
                    String officeType = getOfficeType();
                    updateLayoutForOfficeType(officeType);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null)
            spinner.setSelection(position);
    }


    /**
     * A new dialog is created each time and kept in confirmDialog, so the continueSubmitTV case in
     * onClick can close it.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
