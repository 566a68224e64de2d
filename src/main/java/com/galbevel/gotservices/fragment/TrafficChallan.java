/*
 * Lets a user look up the traffic challans for a vehicle number and start payment for one of them.
 * The user fills in the inputs and taps proceed. That validates the vehicle number and posts a
 * request tagged FETCH_CHALLAN_LIST. onFinish then hands a successful response to
 * showChallanDetails, which rebuilds the vehicle rows and one checkbox row per challan. Checking a
 * row sets selectedPosition and fills the charges panel, and proceedToPayButton turns that challan
 * into PaymentValues for the host activity. Editing either field or changing the spinner hides the
 * results. onAttach must run before onCreateView, because both use the host-activity fields it
 * sets.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the spinner's selection listener so any spinner change hides results, and as
 * SpinnerCallback so picks from the search screen land back on the spinner.
 */
public class TrafficChallan extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    /**
     * Host activity cast in onAttach; supplies strings, toasts, keyboard control, search and
     * payment launch, so it is null until the fragment is attached.
     */
    private TAppFolio appFolio;
    private OnFragmentInteractionListener listener;
    private View rootView;
    private NestedScrollView scrollView;
    /**
     * Falls back to 0 when the arguments carry no "serviceID".
     */
    private int serviceId;
    private String serviceTitle;
    private String rupeeSymbol;
    private Spinner commissionerateSpinner;
    private View challanDetailsLayout;
    private EditText vehicleNumberEdit;
    private EditText drivingLicenceNumberEdit;
    private LinearLayout challanListLayout;
    private LinearLayout vehicleInfoLayout;
    private LinearLayout chargesInfoLayout;
    private APIDao apiDao;
    /**
     * -1 means no challan row is checked; any other value is an index into policeChallanArray, set
     * by the checkbox listener.
     */
    private Integer selectedPosition = -1;
    /**
     * Request codes handed to HTTPPostTask.userRequest and given back as requestType in onFinish,
     * where the switch routes each response by them.
     */
    private static final int GET_REGIONS = 20;
    private static final int FETCH_CHALLAN_LIST = 21;
    /**
     * Challans from the last successful fetch; showChallanDetails clears it to null first and sets
     * it only when the response has the list key.
     */
    private JSONArray policeChallanArray;
    /**
     * Set to this in onCreateView and passed to launchSearch, so the search screen reports its
     * pick through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    public TrafficChallan() {
        // Required empty public constructor
    }

    /**
     * The bundle is read in onCreateView for the int "serviceID" and the string "serviceTitle".
     */
    public static TrafficChallan newInstance(Bundle param) {
        TrafficChallan fragment = new TrafficChallan();
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // scrollView is bound in onCreateView, so this relies on the view having been created
        // before the activity-created callback.
        scrollView.setNestedScrollingEnabled(false);
        listener.onFragmentInteraction("", serviceTitle, false);
        appFolio.hideOnlySoftKeyboard();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host activity implements TAppFolio and
        // the interaction listener.
        appFolio = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        // Handles both buttons, since each registers this fragment; any exception is logged rather
        // than shown.
        try {
            appFolio.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.proceedButton:
                    // When service status 1 reports false, the click ends here with no validation
                    // and no request.
                    if (!appFolio.getServieStatus(1))
                        return;
                    if (validateVehicleNumber()) {
                        fetchChallanDetails();
                    }
                    break;
                case R.id.proceedToPayButton:
                    // The index must fit the current list. With three challans, selectedPosition 2
                    // passes. -1, or a missing list, falls to the toast asking the user to choose
                    // a challan.
                    if (selectedPosition != -1 && policeChallanArray != null && policeChallanArray.length() > selectedPosition) {
                        proceedToPayment(policeChallanArray.getJSONObject(selectedPosition));
                    } else {
                        appFolio.showToast(appFolio,appFolio.getString(R.string.p_s_challan));

                    }
                    break;
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved locale index must be within the lang_locale array, otherwise this throws
        // before any view exists; it runs even when the cached view is reused.
        String[] locales = appFolio.getResources().getStringArray(R.array.lang_locale);
        int index = APIDao.getInstance(appFolio).getLocaleIndex();
        String language = locales[index];
        Utils.setLocale(appFolio, language);

        spinnerCallback = this;
        // A cached view is returned as is, so arguments are not re-read and listeners are not
        // bound again; the fields from the first inflation stay valid.
        if (this.rootView != null) {
            return this.rootView;
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_traffic_challan, container, false);
        }
        apiDao = APIDao.getInstance(appFolio);
        if (getArguments() != null) {
            this.serviceId = getArguments().getInt("serviceID", 0);
            this.serviceTitle = getArguments().getString("serviceTitle");
        }
        // Passes this fragment as the click handler for the shared prerequisites and description
        // block.
        appFolio.createPrequisitesAndDescriptionLayout(this.rootView, this, this.serviceId, this.serviceTitle, true);
        rupeeSymbol = appFolio.getString(R.string.rupee_symbol);
        commissionerateSpinner = this.rootView.findViewById(R.id.commissionerateSpinner);
        Button proceedButton = this.rootView.findViewById(R.id.proceedButton);
        challanDetailsLayout = rootView.findViewById(R.id.challanDetailsLayout);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        vehicleNumberEdit = rootView.findViewById(R.id.vehicleNumET);
        drivingLicenceNumberEdit = rootView.findViewById(R.id.drivingLicenceNumET);
        challanListLayout = rootView.findViewById(R.id.populateChallanslayout);
        vehicleInfoLayout = rootView.findViewById(R.id.vehicleInfolayout);
        chargesInfoLayout = rootView.findViewById(R.id.chargesInfolayout);
        Button proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        // Both fields upper-case their input as it is typed; the filter is added after any filters
        // already set on the field.
        setAllCapsFilter(vehicleNumberEdit);
        setAllCapsFilter(drivingLicenceNumberEdit);
        proceedButton.setOnClickListener(this);
        commissionerateSpinner.setOnItemSelectedListener(this);
        // Starts the spinner with the resource list; a successful GET_REGIONS response replaces it
        // with server names.
        Utils.setSpinnerValues(appFolio, commissionerateSpinner, getResources().getStringArray(R.array.array_select_police_commissionerate));
        addTextChangeListener(vehicleNumberEdit);
        addTextChangeListener(drivingLicenceNumberEdit);
        // The keyboard's Done key on the vehicle field clicks proceed, so it goes through the same
        // status check and validation.
        vehicleNumberEdit.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(proceedButton, v, actionId, event));

        // An overlay above the spinner carries the spinner's id as its tag, so onClickListener can
        // find the spinner and open a search screen instead of the dropdown.
        View commissionerateSpinnerTrans = rootView.findViewById(R.id.commissionerateSpinnerTrans);
        commissionerateSpinnerTrans.setTag(commissionerateSpinner.getId());
        commissionerateSpinnerTrans.setOnClickListener(onClickListener);

        return rootView;
    }

    @Override
    public void onError(String message, int requestType) {
        appFolio.showToast(appFolio, message);
    }

    @Override
    public void onFinish(Object response, int requestType) {
        // A null response is dropped with no message to the user.
        if (response == null)
            return;
        try {
            TraceUtils.logE("ElectricityBill", "Request type: " + requestType + ", Response: " + response.toString());
            switch (requestType) {
                case GET_REGIONS:
                    JSONObject policeRegionsResponse = new JSONObject(response.toString());
                    // resCode "000" (compared case-insensitively) is treated as success; any other
                    // code shows the server's resDesc text.
                    if ("000".equalsIgnoreCase(policeRegionsResponse.optString("resCode"))) {
                        List<String> commissionerates = Utils.getStringListFromJson(policeRegionsResponse.optJSONArray("police_Regions"), "name");
                        // The prompt goes in at index 0, so real commissionerates start at
                        // position 1; onClickListener later reads item 0 as the search title.
                        commissionerates.add(0, appFolio.getString(R.string.select_police_commissionerate));
                        Utils.setSpinnerValues(appFolio, commissionerateSpinner, commissionerates);
                    } else {
                        appFolio.showResDescMsg(policeRegionsResponse,"resDesc");
                    }
                    break;
                case FETCH_CHALLAN_LIST:
                    JSONObject policeChallanListResponse = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(policeChallanListResponse.optString("resCode"))) {
                        showChallanDetails(policeChallanListResponse);
                    } else {
                        appFolio.showResDescMsg(policeChallanListResponse,"resDesc");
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
            AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every selection, including a programmatic one, hides the details so results from earlier
        // inputs are not left on screen.
        hideDetails();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only afterTextChanged acts; each edit, including letters changed by the caps filter, hides
     * the shown details.
     */
    private void addTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideDetails();
            }
        });
    }

    private void fetchChallanDetails() {
        // Old results are hidden before the request so they are not visible while the new reply is
        // awaited.
        hideDetails();
        // The request is posted to the configured "domain" property, with the Service, Action and
        // forwarded-IP headers added to the common request headers.
        String challanListInfoUrl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpTask = new HTTPPostTask(appFolio, this);
        httpTask.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(appFolio);
        reqHeaders.setAttribute("Service", "eSeva");
        reqHeaders.setAttribute("Action", "86");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpTask.setHeaders(reqHeaders);
        TraceUtils.logE("ElectricityBill", "Request Headers: " + reqHeaders);
        httpTask.setContentType("application/json");
        JSONObject reqBody = new JSONObject();
        try {
            // tid is the current time in milliseconds as a string.
            reqBody.put("tid", "" + System.currentTimeMillis());
            reqBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBody.put("channel", "ANDROID");
            reqBody.put("RegistratrionsNo", vehicleNumberEdit.getText().toString().trim());
        } catch (JSONException je) {
            TraceUtils.logException(je);
        }
        String reqBodyStr = reqBody.toString();
        httpTask.userRequest(appFolio.getString(R.string.please_wait), FETCH_CHALLAN_LIST, challanListInfoUrl, reqBodyStr);
    }

    /**
     * An empty field is checked before the format check, so isValidVehicle never gets empty text.
     * On failure the message is shown on the vehicle field, focus moves there and false stops the
     * fetch; the licence field is not checked here.
     */
    private boolean validateVehicleNumber() {
        View focusCurrent = null;
        String msg = null;
        if (TextUtils.isEmpty(vehicleNumberEdit.getText().toString().trim())) {
            focusCurrent = vehicleNumberEdit;
            msg = appFolio.getString(R.string.p_e_vehicle_number);
        } else if (!Utils.isValidVehicle(vehicleNumberEdit.getText().toString().trim())) {
            focusCurrent = vehicleNumberEdit;
            msg = appFolio.getString(R.string.p_e_v_vehicle_number);
        }
        if (!TextUtils.isEmpty(msg)) {
            vehicleNumberEdit.setError(msg);
            focusCurrent.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only IME_ACTION_DONE clicks proceed; both branches return false, so the keyboard's default
     * handling still runs.
     */
    private static boolean handleEditorAction(Button proceedBtn, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            proceedBtn.callOnClick();
            return false;
        }
        return false;
    }

    /**
     * Rebuilds the results from a success response. All three containers are emptied and the
     * selection cleared first, so repeated fetches don't pile up rows or leave an index that
     * points into an older list.
     */
    private void showChallanDetails(JSONObject challanInfo) {
        try {
            challanDetailsLayout.setVisibility(View.VISIBLE);
            vehicleInfoLayout.setVisibility(View.VISIBLE);

            chargesInfoLayout.removeAllViews();
            vehicleInfoLayout.removeAllViews();
            challanListLayout.removeAllViews();
            selectedPosition = -1;
            policeChallanArray = null;
            LinkedHashMap<String, String> titles = new LinkedHashMap();
            titles.put("vehicleNumber", appFolio.getString(R.string.vehicle_number));
            titles.put("policeCommName", appFolio.getString(R.string.police_commisionerate_name));
            titles.put("vehicleOwnerName", appFolio.getString(R.string.vehicle_owner_name));
            // The typed vehicle number, untrimmed, is put into the response under the title key,
            // so the row loop below reads it the same way as the other values.
            challanInfo.put("vehicleNumber", vehicleNumberEdit.getText().toString());
            if (challanInfo.has("policechallanalist")) {
                // The challan list is taken only when the key is present. A response without it
                // leaves the array empty, so no rows are drawn below.
                policeChallanArray = challanInfo.optJSONArray("policechallanalist");
                if (policeChallanArray != null && policeChallanArray.length() > 0) {
                    // Owner name and region come from the first challan only and are copied to
                    // top-level keys matching the titles map.
                    challanInfo.put("vehicleOwnerName", policeChallanArray.getJSONObject(0).optString("vehicleownername"));
                    challanInfo.put("policeCommName", policeChallanArray.getJSONObject(0).optString("regionname"));
                }
            }
            LayoutInflater inflater = LayoutInflater.from(appFolio);
            // LinkedHashMap keeps insertion order, so rows appear as vehicle number,
            // commissionerate, then owner.
            for (Map.Entry<String, String> entry : titles.entrySet()) {
                String key = entry.getKey();
                View view = inflater.inflate(R.layout.item_key_value, null, false);
                TextView labelTV = view.findViewById(R.id.label);
                TextView valueTV = view.findViewById(R.id.labelvalue);
                labelTV.setText(titles.get(key));
                String value = Utils.getString(challanInfo, key);
                valueTV.setText(value);
                vehicleInfoLayout.addView(view);
            }
            if (policeChallanArray != null && policeChallanArray.length() > 0) {
                for (int i = 0; i < policeChallanArray.length(); i++) {
                    JSONObject challanObj = policeChallanArray.getJSONObject(i);
                    View view = inflater.inflate(R.layout.item_traffic_challan_info, null, false);
                    // Only the first row shows the header, giving the list one column header.
                    if (i == 0) {
                        view.findViewById(R.id.headerRowLayout).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.headerRowLayout).setVisibility(View.GONE);
                    }
                    // Each row's CheckBox shares one listener that keeps at most one of them
                    // checked.
                    CheckBox radioBtn = view.findViewById(R.id.radio_offer);
                    // The row index is stored as the tag for the checked-change listener. A fresh
                    // list resets selectedPosition.
                    radioBtn.setTag(i);
                    radioBtn.setOnCheckedChangeListener(checkedChangeListener);
                    TextView tvChallanNumber = view.findViewById(R.id.tv_challan_number);
                    TextView tvVDate = view.findViewById(R.id.tv_violation_date);
                    TextView tvVTime = view.findViewById(R.id.tv_violation_time);
                    TextView tvAmount = view.findViewById(R.id.tv_challan_amount);
                    tvChallanNumber.setText(challanObj.optString("challannumber"));
                    tvVDate.setText(challanObj.optString("violationdate"));
                    tvVTime.setText(challanObj.optString("violationtime"));
                    tvAmount.setText(challanObj.optString("challanamount"));
                    challanListLayout.addView(view);
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Only visibility changes; the rows, policeChallanArray and selectedPosition stay until the
     * next showChallanDetails rebuilds them.
     */
    private void hideDetails() {
        challanDetailsLayout.setVisibility(View.GONE);
        vehicleInfoLayout.setVisibility(View.GONE);
        chargesInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the current filters into an array one longer and puts AllCaps last. A field with one
     * filter, for example, ends up with two.
     */
    private void setAllCapsFilter(EditText editText) {
        InputFilter[] current = editText.getFilters();
        InputFilter[] newInput = new InputFilter[current.length + 1];
        System.arraycopy(current, 0, newInput, 0, current.length);
        newInput[current.length] = new InputFilter.AllCaps();
        editText.setFilters(newInput);
    }

    /**
     * One listener shared by every challan row; it keeps the selection single and drives the
     * charges panel.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // Null empties the charges panel but leaves it visible. Otherwise three rows are drawn:
        // challan amount, user charges and total. The total gets the primary colour, and each
        // value is rupeeSymbol followed by the JSON text for its key.
        private void populateCharges(JSONObject challanObj) {
            try {
                chargesInfoLayout.setVisibility(View.VISIBLE);
                chargesInfoLayout.removeAllViews();
                if (challanObj == null) {
                    return;
                }
                LinkedHashMap<String, String> titles = new LinkedHashMap();
                titles.put("challanamount", appFolio.getString(R.string.challan_amount));
                titles.put("usercharges", appFolio.getString(R.string.user_charges));
                titles.put("totalamounttobepaid", appFolio.getString(R.string.total_amount_to_be_paid));
                LayoutInflater inflater = LayoutInflater.from(appFolio);
                int totalamountColor = ContextCompat.getColor(appFolio, R.color.colorPrimary);
                for (Map.Entry<String, String> entry : titles.entrySet()) {
                    String key = entry.getKey();
                    View view = inflater.inflate(R.layout.item_key_value, null, false);
                    TextView labelTV = view.findViewById(R.id.label);
                    TextView valueTV = view.findViewById(R.id.labelvalue);
                    labelTV.setText(titles.get(key));
                    if ("totalamounttobepaid".equalsIgnoreCase(key)) {
                        labelTV.setTextColor(totalamountColor);
                        valueTV.setTextColor(totalamountColor);
                    }
                    valueTV.setText(String.format("%s%s", rupeeSymbol, Utils.getString(challanObj, key)));
                    chargesInfoLayout.addView(view);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            try {
                if (isChecked) {
                    // The tag is the row index Integer set in showChallanDetails.
                    selectedPosition = (Integer) compoundButton.getTag();
                    for (int i = 0; i < challanListLayout.getChildCount(); i++) {
                        View view = challanListLayout.getChildAt(i);
                        CheckBox checkBox = view.findViewById(R.id.radio_offer);
                        if (checkBox != null && selectedPosition != i) {
                            // The listener is removed before unchecking other rows. Otherwise
                            // setChecked(false) would run the else branch, resetting
                            // selectedPosition to -1 and clearing the charges just chosen. It is
                            // put back afterwards.
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setChecked(false);
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setOnCheckedChangeListener(checkedChangeListener);
                        }
                    }
                    if (selectedPosition != -1 && policeChallanArray != null && policeChallanArray.length() > selectedPosition) {
                        populateCharges(policeChallanArray.getJSONObject(selectedPosition));
                    }
                } else {
                    // Unchecking the checked row leaves nothing selected, so proceed-to-pay falls
                    // to its toast.
                    selectedPosition = -1;
                    populateCharges(null);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Builds the payment body from the chosen challan plus both typed fields; the licence text
     * goes in as typed. The amount string is totalamounttobepaid, used both in the body and as the
     * amount to pay. ESEVA, action "87" and an empty application number go to the host's
     * payment-mode screen.
     */
    private void proceedToPayment(JSONObject challanObj) {
        JSONObject payableJson = new JSONObject();
        try {

            payableJson.put("tid", "" + System.currentTimeMillis());
            payableJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            payableJson.put("channel", "ANDROID");
            payableJson.put("billrefno", challanObj.optString("billrefno")); //bill number
            payableJson.put("amount", challanObj.optString("totalamounttobepaid")); //total amount to be paid
            payableJson.put("drivinglicenceno", drivingLicenceNumberEdit.getText().toString());
            payableJson.put("vehiclenumber", vehicleNumberEdit.getText().toString());
            payableJson.put("vehicleownername", challanObj.optString("vehicleownername"));
            payableJson.put("challannumber", challanObj.optString("challannumber"));
            payableJson.put("challantype", challanObj.optString("challantype"));
            payableJson.put("departmentcode", challanObj.optString("deptcode"));
            TraceUtils.logE("Event registration", "Complete Json for Traffic Transaction number: \n" + payableJson.toString());
            String totalAmountToBePaid= challanObj.optString("totalamounttobepaid");
            PaymentValues pValues = new PaymentValues();
            pValues.setAmountToBePaid(totalAmountToBePaid);
            pValues.setBodyJson(payableJson.toString());
            pValues.setServiceType("ESEVA");
            pValues.setServiceNameValue(serviceTitle);
            pValues.setApplicationNumber("");
            pValues.setActionId("87");
            appFolio.launchPaymentModeOptions(pValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ","Selected spinner position: "+position);
        if(spinner!=null){
            spinner.setSelection(position);
        }
    }

    /**
     * Handles taps on the spinner overlay; the tag must be an Integer view id. A wrong tag or a
     * non-CustomSpinnerAdapter adapter throws ClassCastException, which is logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                int spinnerId = (int) view.getTag();
                Spinner spinner = rootView.findViewById(spinnerId);

                if(spinner !=null){
                    // Item 0, the prompt, becomes the search title, and the full adapter list,
                    // prompt included, is sent as the searchable items.
                    Object object = spinner.getItemAtPosition(0);
                    if(object !=null){

                        appFolio.launchSearch(
                                object.toString(),
                                Utils.getJsonArrayFromStringArrayList(
                                        ((CustomSpinnerAdapter)spinner.getAdapter()).getItems()
                                ),spinnerCallback,spinner);
                    }
                }

            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
}
