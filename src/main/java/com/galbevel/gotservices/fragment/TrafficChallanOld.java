/*
 * Lets the user look up traffic challans for a vehicle number and pay one of them. Proceed
 * validates the number and posts a JSON request with request type 21. onFinish parses the reply
 * and builds vehicle-info rows and one checkbox row per challan. Ticking a row stores its index in
 * selectedIndex and shows that challan's charges, and the pay button turns the selected challan
 * into PaymentValues for appFolio. selectedIndex and challanList are shared by the checkbox
 * listener, showChallanDetails and onClick. appFolio is set in onAttach and must exist before
 * onCreateView runs.
 */
package com.galbevel.gotservices.fragment;

import android.app.Activity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements item selection so that changing the commissionerate hides old results, and
 * SpinnerCallback so the search screen can push a chosen position back into the spinner.
 */
public class TrafficChallanOld extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    private TAppFolio appFolio;
    private APIDao apiDao;
    private View rootView, challanDetailsLayout;
    private String screenName = "";
    private EditText vehicleNumberEdit, drivingLicenceEdit;
    private OnFragmentInteractionListener fragmentListener;
    private String title, description;
    private String rupeeSymbol;
    /**
     * policeRegions is filled from a request type 20 reply. challanList is the
     * "policechallanalist" array of a request type 21 reply and is set to null whenever new
     * details are rendered.
     */
    private JSONArray policeRegions, challanList;
    /**
     * Index into challanList of the ticked challan row, or -1 when no row is ticked. It is reset
     * on every new reply, and callers check it against challanList's length before calling
     * getJSONObject.
     */
    private Integer selectedIndex = -1;
    private Spinner commissionerateSpinner;
    private LinearLayout challanListLayout, vehicleInfoLayout, chargesInfoLayout;
    private NestedScrollView nestedScrollView;
    private Button proceedToPayButton;
    /**
     * Set to this fragment in onCreateView and passed to launchSearch, so the search result comes
     * back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Click listener for Spinner to launch Search Fragment
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // The overlay view's tag holds the spinner's view id, set in onCreateView. Item 0
                // (the prompt) becomes the search title, and every adapter item is passed as the
                // searchable list.
                int id = (int) v.getTag();
                Spinner spinner = (Spinner) rootView.findViewById(id);
                if (spinner != null) {
                    Object obj = spinner.getItemAtPosition(0);
                    if (obj != null) {
                        appFolio.launchSearch(obj.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Throwable t) {
                TraceUtils.logThrowable(t);
            }
        }
    };
    /**
     * Keeps at most one challan ticked. For example, with rows 0..2 and row 0 ticked, ticking row
     * 2 sets selectedIndex to 2, unticks row 0 silently and shows the charges of challan 2.
     */
    private CompoundButton.OnCheckedChangeListener onChallanCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                if (isChecked) {
                    selectedIndex = (Integer) buttonView.getTag();

                    for (int i = 0; i < challanListLayout.getChildCount(); i++) {
                        CheckBox checkBox = (CheckBox) challanListLayout.getChildAt(i).findViewById(R.id.radio_offer);
                        if (checkBox != null && selectedIndex != i) {
                            // The listener is detached before unticking. Otherwise the other row's
                            // uncheck would run the else branch, reset selectedIndex to -1 and
                            // clear the charges panel just filled for the new row.
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setChecked(false);
                            checkBox.setOnCheckedChangeListener(null);
                            // Reattached so the row still reacts to the user's later taps.
                            checkBox.setOnCheckedChangeListener(onChallanCheckedListener);
                        }
                    }

                    if (selectedIndex != -1 && challanList != null && challanList.length() > selectedIndex) {
                        showChargesInfo(challanList.getJSONObject(selectedIndex));
                    }
                } else {
                    // Unticking the selected row clears the selection; showChargesInfo(null)
                    // leaves the charges panel visible but empty.
                    selectedIndex = -1;
                    showChargesInfo(null);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * The Bundle is expected to carry "title" and "desc", which onCreateView reads into the header
     * and description.
     */
    public static TrafficChallanOld newInstance(Bundle argOne) {
        TrafficChallanOld fragment = new TrafficChallanOld();
        fragment.setArguments(argOne);
        return fragment;
    }

    /**
     * Add Text Change Listener for EditText
     *
     * @param editText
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
                // Any edit to the field hides the result panels, so challans fetched for an
                // earlier number are not left on screen while a different one is typed.
                hideResultViews();
            }
        });
    }

    /**
     * Hides old results, then posts the trimmed vehicle number to the URL from the "domain"
     * property with signing enabled and eSeva/86 headers. The reply arrives in onFinish or onError
     * tagged with request type 21.
     */
    private void requestVehicleChallans() {

        hideResultViews();
        String urlVal = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "eSeva");
        headers.setAttribute("Action", "86");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("ElectricityBill", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject reqObj = new JSONObject();
        try {
            // The current time in milliseconds serves as the transaction id, so each request
            // carries a new value.
            reqObj.put("tid", "" + System.currentTimeMillis());
            reqObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqObj.put("channel", "ANDROID");
            reqObj.put("RegistratrionsNo", vehicleNumberEdit.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // 21 is the request type echoed back to onFinish, where it selects the challan-parsing
        // branch.
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 21, urlVal, reqObj.toString());
    }

    /**
     * ************************************************************************************************
     * Validation For Vehicle Number
     */
    private boolean validateVehicleNumber() {
        // An empty trimmed value gets one error message. A non-empty value that fails
        // Utils.isValidVehicle gets another. Either way the field takes focus and the request is
        // not sent.
        if (TextUtils.isEmpty(vehicleNumberEdit.getText().toString().trim())) {
            vehicleNumberEdit.setError(appFolio.getString(R.string.p_e_vehicle_number));
            vehicleNumberEdit.requestFocus();
            return false;
        } else {
            if (!Utils.isValidVehicle(vehicleNumberEdit.getText().toString().trim())) {
                vehicleNumberEdit.setError(appFolio.getString(R.string.p_e_v_vehicle_number));
                vehicleNumberEdit.requestFocus();
                return false;
            }
        }
        return true;
    }

    private void showChallanDetails(JSONObject jsonObject) {
        try {
            // The three dynamic layouts are cleared and the selection reset before rebuilding.
            // This keeps rows and selectedIndex from a previous reply out of the new list. The
            // charges panel is only made visible again by showChargesInfo.
            challanDetailsLayout.setVisibility(View.VISIBLE);
            vehicleInfoLayout.setVisibility(View.VISIBLE);

            chargesInfoLayout.removeAllViews();
            vehicleInfoLayout.removeAllViews();
            challanListLayout.removeAllViews();
            selectedIndex = -1;
            challanList = null;

            // LinkedHashMap keeps insertion order, so rows appear as vehicle number,
            // commissionerate, then owner. Keys are response fields, values are display labels.
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("vehicleNumber", appFolio.getString(R.string.vehicle_number));
            map.put("policeCommName", appFolio.getString(R.string.police_commisionerate_name));
            map.put("vehicleOwnerName", appFolio.getString(R.string.vehicle_owner_name));

            // Set vehicle number
            jsonObject.put("vehicleNumber", vehicleNumberEdit.getText().toString());
            // Set vehicleOwnerName and Police Comm Name in the jsonObject
            if (jsonObject.has("policechallanalist")) {
                challanList = jsonObject.optJSONArray("policechallanalist");
                if (challanList != null && challanList.length() > 0) {
                    // Owner and region are copied from the first challan only, so the key loop
                    // below can read every row from one object. If the array is missing or empty,
                    // these keys are not added.
                    jsonObject.put("vehicleOwnerName", challanList.getJSONObject(0).optString("vehicleownername"));
                    jsonObject.put("policeCommName", challanList.getJSONObject(0).optString("regionname"));
                }
            }

            LayoutInflater layoutInflater = LayoutInflater.from(appFolio);
            for (String key : map.keySet()) {
                View rowView = layoutInflater.inflate(R.layout.item_key_value, null, false);
                TextView labelKeyTV = (TextView) rowView.findViewById(R.id.label);
                TextView labelValueTV = (TextView) rowView.findViewById(R.id.labelvalue);
                labelKeyTV.setText(map.get(key));
                labelValueTV.setText(Utils.getString(jsonObject, key));
                vehicleInfoLayout.addView(rowView);
            }

            // Builds one row per challan. The header layout is shown only on row 0 so the column
            // titles appear once above the list.
            if (challanList != null && challanList != null && challanList.length() > 0) {
                for (int i = 0; i < challanList.length(); i++) {
                    JSONObject challanObj = challanList.getJSONObject(i);
                    View rowView = layoutInflater.inflate(R.layout.item_traffic_challan_info, null, false);
                    if (i == 0) {
                        rowView.findViewById(R.id.headerRowLayout).setVisibility(View.VISIBLE);
                    } else {
                        rowView.findViewById(R.id.headerRowLayout).setVisibility(View.GONE);
                    }
                    CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.radio_offer);
                    // The tag is the challan's index in challanList. The checkbox listener reads
                    // it back as selectedIndex.
                    checkBox.setTag(i);
                    checkBox.setOnCheckedChangeListener(onChallanCheckedListener);
                    TextView challanNumberTV = (TextView) rowView.findViewById(R.id.tv_challan_number);
                    TextView violationDateTV = (TextView) rowView.findViewById(R.id.tv_violation_date);
                    TextView violationTimeTV = (TextView) rowView.findViewById(R.id.tv_violation_time);
                    TextView challanAmountTV = (TextView) rowView.findViewById(R.id.tv_challan_amount);

                    challanNumberTV.setText(challanObj.optString("challannumber"));
                    violationDateTV.setText(challanObj.optString("violationdate"));
                    violationTimeTV.setText(challanObj.optString("violationtime"));
                    challanAmountTV.setText(challanObj.optString("challanamount"));

                    challanListLayout.addView(rowView);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * With null, the panel stays visible but empty. Otherwise it shows three rows from the given
     * challan object in map order, with the total row drawn in the primary colour.
     */
    private void showChargesInfo(JSONObject jsonObject) {
        try {
            chargesInfoLayout.setVisibility(View.VISIBLE);
            chargesInfoLayout.removeAllViews();
            if (jsonObject == null) {
                return;
            }
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("challanamount", appFolio.getString(R.string.challan_amount));
            map.put("usercharges", appFolio.getString(R.string.user_charges));
            map.put("totalamounttobepaid", appFolio.getString(R.string.total_amount_to_be_paid));

            LayoutInflater layoutInflater = LayoutInflater.from(appFolio);
            int colorId = appFolio.getResources().getColor(R.color.colorPrimary);
            for (String key : map.keySet()) {
                View rowView = layoutInflater.inflate(R.layout.item_key_value, null, false);
                TextView labelKeyTV = (TextView) rowView.findViewById(R.id.label);
                TextView labelValueTV = (TextView) rowView.findViewById(R.id.labelvalue);
                labelKeyTV.setText(map.get(key));
                if ("totalamounttobepaid".equalsIgnoreCase(key)) {
                    labelKeyTV.setTextColor(colorId);
                    labelValueTV.setTextColor(colorId);
                }
                // Each value is prefixed with the rupee symbol; for example, a challanamount of
                // "100" is displayed as the symbol followed by 100.
                String amount = rupeeSymbol;
                amount += Utils.getString(jsonObject, key);
                labelValueTV.setText(amount);
                chargesInfoLayout.addView(rowView);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    // Hide the result views
    private void hideResultViews() {
        // Only visibility changes. The rows, challanList and selectedIndex stay as they are until
        // the next showChallanDetails call.
        challanDetailsLayout.setVisibility(View.GONE);
        vehicleInfoLayout.setVisibility(View.GONE);
        chargesInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Appends an all-caps input filter to the EditText's existing filters.
     */
    private void setAllCapsFilter(EditText editText) {
        // Copies the existing filters into an array one longer and appends AllCaps, so filters set
        // in the layout are kept. For example, one existing filter gives an array of two, with
        // AllCaps at index 1.
        InputFilter[] filterArray = editText.getFilters();
        InputFilter[] newFilterArray = new InputFilter[filterArray.length + 1];
        System.arraycopy(filterArray, 0, newFilterArray, 0, filterArray.length);
        newFilterArray[filterArray.length] = new InputFilter.AllCaps();
        editText.setFilters(newFilterArray);
    }

    /**
     * *****************************************************************
     * Method to proceed to payment
     */
    @SuppressWarnings("WeakerAccess")
    private void proceedToPayment(JSONObject jsonObject) {

        // Builds the payment body from the selected challan's fields plus the typed licence and
        // vehicle numbers. totalamounttobepaid is both the body amount and the amount to pay. No
        // request is sent here; appFolio.launchPaymentModeOptions takes over with service ESEVA
        // and action 87.
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("tid", "" + System.currentTimeMillis());
            bodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            bodyJson.put("channel", "ANDROID");
            bodyJson.put("billrefno", jsonObject.optString("billrefno"));
            bodyJson.put("amount", jsonObject.optString("totalamounttobepaid"));
            bodyJson.put("drivinglicenceno", drivingLicenceEdit.getText().toString());
            bodyJson.put("vehiclenumber", vehicleNumberEdit.getText().toString());
            bodyJson.put("vehicleownername", jsonObject.optString("vehicleownername"));
            bodyJson.put("challannumber", jsonObject.optString("challannumber"));
            bodyJson.put("challantype", jsonObject.optString("challantype"));
            bodyJson.put("departmentcode", jsonObject.optString("deptcode"));

            TraceUtils.logE("Event registration", "Complete Json for Traffic Transaction number: \n" + bodyJson.toString());
            String amountStr = jsonObject.optString("totalamounttobepaid");

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountStr);
            paymentValues.setBodyJson(bodyJson.toString());
            paymentValues.setServiceType("ESEVA");
            paymentValues.setServiceNameValue(title);
            paymentValues.setApplicationNumber("");
            paymentValues.setActionId("87");
            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void selectedPosition(final Integer selectedPosition, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPosition);
        if (spinner != null) {
            spinner.setSelection(selectedPosition);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports the screen to analytics under screenName, which onCreateView sets from the title
        // argument.
        if (isVisibleToUser) {
            AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, screenName);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so nestedScrollView is already bound here.
        nestedScrollView.setNestedScrollingEnabled(false);
        appFolio.hideOnlySoftKeyboard();
    }

    @Override
    public void onAttach(Activity activity) {
        // Both onAttach overloads cast the host to TAppFolio and OnFragmentInteractionListener. A
        // host that is not both throws ClassCastException, and appFolio must be set here before
        // onCreateView uses it.
        super.onAttach(activity);
        appFolio = (TAppFolio) activity;
        fragmentListener = (OnFragmentInteractionListener) activity;
    }

    /**
     * *********************************
     * Life Cycle Methods
     * *******************************
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden for every click handled here.
            appFolio.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.proceedButton:
                    // Service status 1 gates the lookup: when it reports false, nothing is
                    // validated or sent.
                    if (!appFolio.getServieStatus(1)) {
                        return;
                    }
                    if (validateVehicleNumber()) {
                        requestVehicleChallans();
                    }
                    break;
                case R.id.proceedToPayButton:
                    // Pays only when selectedIndex points inside challanList; otherwise a toast
                    // asks the user to select a challan.
                    if (selectedIndex != -1 && challanList != null && challanList.length() > selectedIndex) {
                        proceedToPayment(challanList.getJSONObject(selectedIndex));
                    } else {
                        appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_challan));
                    }
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Apply the saved locale
        String localeVal = appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, localeVal);
        spinnerCallback = this;
        // rootView is kept after the first inflation, so a returning fragment reuses its views,
        // typed text and rendered rows, and the listeners below are attached only once.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_traffic_challan, container, false);
        apiDao = APIDao.getInstance(appFolio);
        rupeeSymbol = appFolio.getString(R.string.rupee_symbol);
        commissionerateSpinner = (Spinner) rootView.findViewById(R.id.commissionerateSpinner);
        Button proceedButton = (Button) rootView.findViewById(R.id.proceedButton);
        TextView labelHeader = (TextView) rootView.findViewById(R.id.labelBillPayments);
        challanDetailsLayout = rootView.findViewById(R.id.challanDetailsLayout);
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);

        TextView labelDescription = (TextView) rootView.findViewById(R.id.labelBillPaymentsDesc);
        vehicleNumberEdit = (EditText) rootView.findViewById(R.id.vehicleNumET);
        drivingLicenceEdit = (EditText) rootView.findViewById(R.id.drivingLicenceNumET);
        challanListLayout = (LinearLayout) rootView.findViewById(R.id.populateChallanslayout);
        vehicleInfoLayout = (LinearLayout) rootView.findViewById(R.id.vehicleInfolayout);
        chargesInfoLayout = (LinearLayout) rootView.findViewById(R.id.chargesInfolayout);

        proceedToPayButton = (Button) rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            description = getArguments().getString("desc");
        }
        // Set all caps filter.
        setAllCapsFilter(vehicleNumberEdit);
        setAllCapsFilter(drivingLicenceEdit);

        // screenName mirrors the title argument and is what setUserVisibleHint reports to
        // analytics.
        screenName = title;
        labelHeader.setText(title);
        labelDescription.setText(description);

        proceedButton.setOnClickListener(this);
        commissionerateSpinner.setOnItemSelectedListener(this);
        // The spinner starts with the static array; a request type 20 reply replaces it with the
        // server's region names.
        Utils.setSpinnerValues(appFolio, commissionerateSpinner, getResources().getStringArray(R.array.array_select_police_commissionerate));

        addChangeWatcher(vehicleNumberEdit);
        addChangeWatcher(drivingLicenceEdit);

        // On Editor action
        vehicleNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same path as tapping Proceed. Returning
                // false leaves the action unconsumed, so the default handling still happens.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    proceedButton.callOnClick();
                }
                return false;
            }
        });

        View spinnerTransView = rootView.findViewById(R.id.commissionerateSpinnerTrans);
        // The overlay's tag carries the spinner's id so onClickListener can find the spinner and
        // open the search screen over it.
        spinnerTransView.setTag(commissionerateSpinner.getId());
        spinnerTransView.setOnClickListener(onClickListener);
        return rootView;
    }

    @Override
    public void onError(String s, int requestType) {
        // Any failed request only shows the message as a toast; the result panels keep whatever
        // state they had.
        appFolio.showToast(appFolio, s);
    }

    @Override
    public void onFinish(Object object, int requestType) {
        // requestType picks the parser. A resCode of "000" means success; any other value shows
        // the reply's resDesc text.
        try {
            TraceUtils.logE("ElectricityBill", "Request type: " + requestType + ", Response: " + object.toString());
            switch (requestType) {
                case 20: // Police regions
                    JSONObject policeRegionsJsonObj = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(policeRegionsJsonObj.optString("resCode"))) {
                        policeRegions = policeRegionsJsonObj.optJSONArray("police_Regions");
                        List<String> beneficiarioPareList = Utils.getStringListFromJson(policeRegions, "name");
                        // The prompt is inserted at index 0, so spinner position p maps to
                        // policeRegions index p-1; for example, position 3 reads region 2.
                        beneficiarioPareList.add(0, appFolio.getString(R.string.select_police_commissionerate));
                        Utils.setSpinnerValues(appFolio, commissionerateSpinner, beneficiarioPareList);
                    } else {
                        appFolio.showResDescMsg(policeRegionsJsonObj, "resDesc");
                    }
                    break;
                case 21: // Vehicle challans request
                    JSONObject challanJsonObj = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(challanJsonObj.optString("resCode"))) {
                        showChallanDetails(challanJsonObj);
                    } else {
                        appFolio.showResDescMsg(challanJsonObj, "resDesc");
                    }
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Returns "" when regions are not loaded. With the prompt selected, the index is -1,
     * JSONArray.get throws JSONException, and the catch also yields "".
     */
    public String getPoliceRegionName() {
        try {
            if (policeRegions == null) {
                return "";
            }
            return Utils.getString((JSONObject) policeRegions.get(commissionerateSpinner.getSelectedItemPosition() - 1), "name");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * *****************************
     * Spinner Methods
     * ********************************
     */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Every selection, including the spinner's initial one, hides the result panels.
        hideResultViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
