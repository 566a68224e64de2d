/*
 * Collects a learner licence (LLR) number, a date of birth and a transaction type, fetches the
 * driving licence test fee from the eseva service, shows it, and hands the total to the payment
 * flow. onFinish receives every server reply by screen key: on 516 with a success code it calls
 * getTransTypes (1001), which fills the spinner; the submit button validates and calls
 * fetchTestFee (1002), whose reply is drawn into feeContainer. The proceed button builds
 * PaymentValues from the stored feeDetails. The spinner's position 0 is a placeholder, so spinner
 * positions sit one above their transTypes indices. initialData and the inherited isDirty flag
 * decide whether back asks for confirmation.
 */
package com.galbevel.gotservices.fragment.rta;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTADrvingLicenceTestFeePay extends Parent implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Host activity cast in onAttach; receives the department and service titles whenever this
     * screen is shown.
     */
    private OnFragmentInteractionListener fragmentListener;
    /**
     * The same host context, cast to the app's activity type; used for toasts, network tasks,
     * resources, search and payment.
     */
    private TAppFolio appFolio;
    /**
     * Cached so that a later onCreateView returns the existing view, with its entered values,
     * instead of inflating again.
     */
    private View rootView;
    private EditText llrNumber, dob;
    private Spinner transTypeSpinner;
    private String serviceTitle, deptTitle;
    /**
     * Types from the 1001 reply, in the same order as the spinner's items after the placeholder.
     */
    private JSONArray transTypes;
    private int serviceId;
    private LinearLayout feeContainer;
    private CardView feeDetailsCard;
    private Button submitButton;
    /**
     * Parent passed to onCreateView, kept so that fee rows can be inflated with its layout params.
     */
    private ViewGroup container;
    /**
     * Last 1002 reply; the proceed button reads its total, LLR number, reqId and appNo.
     */
    private JSONObject feeDetails;
    /**
     * Snapshot of the inputs taken at the end of view creation; isDirty compares against it.
     */
    private String initialData = "";
    private SpinnerCallback spinnerCallback;
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String[] languages = appFolio.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before the cached-view check, so it is also set when the existing
        // view is reused.
        Utils.setLocale(appFolio, languages[APIDao.getInstance(appFolio).getLocaleIndex()]);

        spinnerCallback = this;
        if (rootView != null)
            return rootView;
        this.container = container;
        rootView = inflater.inflate(R.layout.fragment_driving_licence_test_fee, container, false);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            serviceId = bundle.getInt("serviceID", 0);
            serviceTitle = bundle.getString("serviceTitle");
            deptTitle = bundle.getString("deptTitle");
        }

        // serviceId and the titles must already be read from the arguments, because the host
        // builds the prerequisites section from them.
        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        feeDetailsCard = rootView.findViewById(R.id.dlFeeDetailsLayout);
        feeContainer = rootView.findViewById(R.id.populateDLFeelayout);
        submitButton = rootView.findViewById(R.id.submitButton);
        Button payToProceed = rootView.findViewById(R.id.proceedToPayButton);
        submitButton.setOnClickListener(this);
        payToProceed.setOnClickListener(this);
        transTypeSpinner = rootView.findViewById(R.id.transTypeSpinner);
        TextView title = rootView.findViewById(R.id.sectionTitleTV);
        title.setText(serviceTitle);
        llrNumber = rootView.findViewById(R.id.llrNumberET);
        dob = rootView.findViewById(R.id.et_dob);
        dob.setOnClickListener(this);
        String[] transTypeList = getResources().getStringArray(R.array.array_select_dl_trans_type);
        // Starts with the resource list; a successful 1001 reply later replaces these items.
        Utils.setSpinnerValues(appFolio, transTypeSpinner, transTypeList);
        appFolio.validateRtaUsers(this);
        View searchIcon = rootView.findViewById(R.id.transTypeSpinnerTrans);
        // The icon's tag holds the spinner's id, which is how the shared onClickListener finds the
        // spinner to search.
        searchIcon.setTag(transTypeSpinner.getId());
        searchIcon.setOnClickListener(onClickListener);
        // Taken after every view is set up, so the default values alone never count as a change.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }
    /**
     * Accepts the chosen date only when it is at least one whole day before d2. With both values
     * at midnight, choosing today gives 0 and shows a toast, while yesterday gives 1 and the text
     * is written into the DOB field.
     */
    public void printDifference(Date d1, Date d2, String date) {
        // whole days between d1 and d2
        long diffDays = (d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);

        TraceUtils.logE("RTADrivingLicenceTestPay", "Elapsed days: " + diffDays + ", Start: " + d1 + ", End: " + d2);
        if (diffDays > 0) {
            dob.setText(date);
        } else {
            appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
        }


    }

    /**
     * Sends the fee request as Action 38 with a signed JSON body; the reply comes back to onFinish
     * under key 1002. A JSONException while building the body is only logged, and the request is
     * still sent with the fields already put.
     */
    private void fetchTestFee(String llrNo, String dob, String transType) {
        String apiUrl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item hashMapHeaders = APIConstants.getReqHeaders(appFolio);
        hashMapHeaders.setAttribute("Service", "eseva");
        hashMapHeaders.setAttribute("Action", "38");
        hashMapHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(hashMapHeaders);
        TraceUtils.logE("Driving Licence Test fee", "Request Headers: " + hashMapHeaders);
        task.setContentType("application/json");
        JSONObject dataObject = new JSONObject();
        try {
            // The current time in milliseconds, as a string, serves as the transaction id.
            dataObject.put("tid", "" + System.currentTimeMillis());
            dataObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            dataObject.put("channel", "ANDROID");
            dataObject.put("llrno", llrNo);
            dataObject.put("dob", dob);
            dataObject.put("transtype", transType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestString = dataObject.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 1002,
                apiUrl, requestString);
    }

    /**
     * Requests the list of transaction types as Action 37, with cache type 1 under the key
     * "dl_trans_types"; the reply arrives in onFinish under key 1001.
     */
    public void getTransTypes() {
        String apiUrl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("dl_trans_types");
        Item hashMapHeaders = APIConstants.getReqHeaders(appFolio);
        hashMapHeaders.setAttribute("Service", "eseva");
        hashMapHeaders.setAttribute("Action", "37");
        hashMapHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(hashMapHeaders);
        TraceUtils.logE("ProprtyTax", "Request Headers: " + hashMapHeaders);
        task.setContentType("application/json");
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("tid", "" + System.currentTimeMillis());
            dataObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            dataObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestString = dataObject.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 1001,
                apiUrl, requestString);
    }

    @Override
    public void onFinish(Object value, int screenKey) {
        try {
            switch (screenKey) {
                case 1002:
                    if (value == null) return;
                    // feeDetails is stored before the resCode check, so a failed reply also
                    // replaces it; the proceed button then depends on its empty-total check.
                    feeDetails = new JSONObject(value.toString());
                    if ("000".equalsIgnoreCase(feeDetails.optString("resCode"))) {
                        setFeeDetailsVisibility(View.VISIBLE);
                        populateFeeDetails(feeDetails);
                    } else {
                        appFolio.showResDescMsg(feeDetails, "resDesc");
                    }
                    break;
                case 1001:
                    if (value == null) return;
                    JSONObject object = new JSONObject(value.toString());
                    if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                        transTypes = object.optJSONArray("types");
                        List<String> transTypeList = Utils.getStringListFromJson(transTypes, "name");
                        // The placeholder goes to index 0, which is why validation rejects
                        // position 0 and submit subtracts one from the spinner position.
                        transTypeList.add(0, appFolio.getString(R.string.select_trans_type));
                        Utils.setSpinnerValues(appFolio, transTypeSpinner, transTypeList);
                    } else {
                        appFolio.showResDescMsg(object, "resDesc");

                    }
                    break;
                case 516:
                    if (value != null) {
                        JSONObject userObject = new JSONObject(value.toString());
                        if ("000".equalsIgnoreCase(userObject.optString("resCode"))) {
                            getTransTypes();

                        } else {
                            // A failed user check records the blocked service before showing the
                            // server's resDesc.
                            Utils.logServiceBlockToFirebase(appFolio, serviceTitle);
                            appFolio.showResDescMsg(userObject, "resDesc", true, true);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Adds one label/value row per entry to feeContainer. The map's keys are reply field names and
     * its values are label texts; LinkedHashMap keeps insertion order, so rows appear exactly in
     * the order they are put.
     */
    private void populateFeeDetails(JSONObject response) {

        try {
            setFeeDetailsVisibility(View.VISIBLE);
            LinkedHashMap<String, String> feeDetailsMap = new LinkedHashMap<>();
            feeDetailsMap.put("appName", appFolio.getString(R.string.rta_applicant_name_full));
            feeDetailsMap.put("dob", appFolio.getString(R.string.dob));
            feeDetailsMap.put("llrNo", appFolio.getString(R.string.llr_number));
            feeDetailsMap.put("covNo", appFolio.getString(R.string.cov_number));
            feeDetailsMap.put("feeTypeResponse", appFolio.getString(R.string.fee_type));
            feeDetailsMap.put("carsFee", appFolio.getString(R.string.rta_card_fee));
            feeDetailsMap.put("applFee", appFolio.getString(R.string.rta_application_fee));
            feeDetailsMap.put("servFee", appFolio.getString(R.string.rta_service_fee));
            feeDetailsMap.put("postageFee", appFolio.getString(R.string.rta_postage_fee));
            feeDetailsMap.put("aadharno", appFolio.getString(R.string.aadhaarNum));
            feeDetailsMap.put("vehivcleCode", appFolio.getString(R.string.vehicle_code));
            feeDetailsMap.put("testTotalAmount", appFolio.getString(R.string.total_test_fee));
            // Falls back to the activity when onCreateView received no parent.
            LayoutInflater inflater = LayoutInflater.from(container == null ? appFolio : container.getContext());

            for (Map.Entry<String, String> entry : feeDetailsMap.entrySet()) {
                String key = entry.getKey();
                // Inflated without attaching, then added to feeContainer explicitly, so the
                // container only supplies layout params.
                View view = inflater.inflate(R.layout.item_key_value, container, false);
                TextView keyLabel = view.findViewById(R.id.label);
                TextView value = view.findViewById(R.id.labelvalue);
                keyLabel.setText(feeDetailsMap.get(key));
                // Only the money fields get the currency prefix; a testTotalAmount of 450 shows as
                // the rupee symbol, a space, then 450.
                if ("carsFee".equalsIgnoreCase(key) || "applFee".equalsIgnoreCase(key) || "servFee".equalsIgnoreCase(key) ||
                        "postageFee".equalsIgnoreCase(key) || "testTotalAmount".equalsIgnoreCase(key))
                    value.setText(String.format("%s %s", appFolio.getString(R.string.rupee_symbol), Utils.getString(response, key)));
                else value.setText(Utils.getString(response, key));
                feeContainer.addView(view);
            }


        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String message, int code) {
        appFolio.showToast(appFolio, message);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        //Analytics
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);

    }

    @Override
    public boolean back() {
        return isDirty() && displayGoBackConfirmation();
    }

    /**
     * Same three inputs and order each time, since isDirty compares the resulting strings.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> primaryViews = new ArrayList<>();
        primaryViews.add(llrNumber);
        primaryViews.add(dob);
        primaryViews.add(transTypeSpinner);
        return getCurrentText(primaryViews);
    }

    /**
     * Compares ignoring case. The inherited isDirty flag is set on submit, so after any fee
     * request back counts as dirty. An exception here counts as not dirty.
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
     * Always clears the old rows, so a new fetch or result never stacks onto earlier ones.
     */
    private void setFeeDetailsVisibility(int visibility) {
        feeDetailsCard.setVisibility(visibility);
        feeContainer.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden before any branch runs, including the date picker.
            appFolio.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.et_dob:
                    // The picker opens on today's date; the result arrives in onDateSet.
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dpd;

                    dpd = new DatePickerDialog(appFolio,
                            this, mYear, mMonth, mDay);

                    dpd.show();
                    break;
                case R.id.proceedToPayButton:
                    // Nothing happens until a fee reply with a non-empty total exists.
                    if (feeDetails == null) return;
                    String totalFeeString = Utils.getString(feeDetails, "testTotalAmount");
                    if (TextUtils.isEmpty(totalFeeString)) {
                        return;
                    }
                    // A non-numeric total throws NumberFormatException, which the outer catch logs
                    // without a message.
                    double totalAmount = Double.parseDouble(totalFeeString);
                    if (totalAmount <= 0) {
                        appFolio.showToast(appFolio, R.string.no_tax_available);
                        return;
                    }
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("tid", "" + System.currentTimeMillis());
                    dataObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                    dataObject.put("channel", "ANDROID");
                    // The LLR number and the reply's reqId become the payment's number and bill
                    // reference.
                    dataObject.put("number", Utils.getString(feeDetails, "llrNo"));
                    dataObject.put("amount", Utils.getString(feeDetails, "testTotalAmount"));
                    dataObject.put("billRefNo", Utils.getString(feeDetails, "reqId"));
                    PaymentValues paymentValues = new PaymentValues();
                    paymentValues.setAmountToBePaid(totalFeeString);
                    paymentValues.setBodyJson(dataObject.toString());
                    paymentValues.setServiceType("ESEVA");
                    paymentValues.setServiceNameValue(serviceTitle);
                    paymentValues.setApplicationNumber(Utils.getString(feeDetails, "appNo"));
                    // The payment is sent as Action 39 with this JSON body.
                    paymentValues.setActionId("39");
                    appFolio.launchPaymentModeOptions(paymentValues);
                    break;
                case R.id.submitButton:
                    if (isValidEntries()) {
                        // Marks the screen as changed from here on, whatever the reply turns out
                        // to be.
                        isDirty = true;
                        // Spinner position 2 maps to transTypes index 1 because of the
                        // placeholder; this depends on transTypes being loaded by the 1001 reply.
                        String transCode = Utils.getString(transTypes.getJSONObject(transTypeSpinner.getSelectedItemPosition() - 1), "code");
                        fetchTestFee(llrNumber.getText().toString(), dob.getText().toString().trim(), transCode);
                        // The old fee card is hidden and cleared while the new request is pending.
                        setFeeDetailsVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Checks run in order and the first failure stops the rest. The LLR number needs at least 10
     * characters after trimming, so 9 fails with an error on the field, and the spinner must be
     * past the placeholder.
     */
    public boolean isValidEntries() {
        if (TextUtils.isEmpty(llrNumber.getText().toString().trim())) {
            llrNumber.setError(appFolio.getString(R.string.p_e_llr_number));
            llrNumber.requestFocus();
            return false;
        } else if (llrNumber.getText().toString().trim().length() < 10) {
            llrNumber.setError(appFolio.getString(R.string.p_e_valid_llr_number));
            llrNumber.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(dob.getText().toString())) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_dob));
            return false;
        } else if (transTypeSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_trans_type));
            return false;
        }
        return true;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;
        String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date endDate = null;
        Date startDate = null;
        try {
            endDate = myFormat.parse(currentDate);
            startDate = myFormat.parse(selectedDate);
            printDifference(startDate, endDate, selectedDate);

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Shared click handler for search icons. It uses the spinner's item 0 as the search title and
     * sends all of its items, the placeholder included, to the search screen. An adapter other
     * than CustomSpinnerAdapter throws, and the exception is logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int spinnerId = (int) v.getTag();
                Spinner spinner = rootView.findViewById(spinnerId);
                if (spinner == null) {
                    return;
                }
                Object title = spinner.getItemAtPosition(0);
                if (title == null) {
                    return;
                }
                appFolio.launchSearch(title.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()),
                        spinnerCallback, spinner);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Always returns true, so every editor action is consumed. Only Done on a field with the
     * rtaReferenceNumberET id clicks submit.
     */
    private boolean onLlrEditorAction(EditText editText, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.rtaReferenceNumberET)
                submitButton.callOnClick();
        }
        return true;
    }

    /**
     * Attaches onLlrEditorAction to the given field, passing the field itself so its id can be
     * checked.
     */
    public void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, keyEvent) ->
                onLlrEditorAction(editText, textView, actionId, keyEvent));
    }

}
