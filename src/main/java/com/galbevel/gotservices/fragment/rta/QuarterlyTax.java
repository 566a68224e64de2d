/*
 * Shows a screen where the user picks a district, an office code and a period, enters a vehicle
 * registration number, fetches the quarterly tax owed and then starts payment. On creation the
 * screen asks the host activity to validate the user; a successful response under code 516 loads
 * the district list and the user's saved bills. Picking a district fetches that district's office
 * codes. Submitting sends a tax request whose response fills a label/value table, and the pay
 * button builds a payment payload from that stored response. Tapping pay on a saved bill refills
 * every input from the bill and chains the same requests, steered by the selectedBill and
 * preselectPending fields.
 */
package com.galbevel.gotservices.fragment.rta;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.adapter.PreviousBillsAdapter;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuarterlyTax extends Parent implements TimePickerDialog.OnTimeSetListener, SpinnerCallback, AdapterView.OnItemSelectedListener {
    /**
     * Reg number input; any text change clears the shown tax details through the watcher set in
     * attachTextWatcher.
     */
    private EditText regNoEditText;
    private TAppFolio activity;
    private Spinner districtSpinner, officeCodeSpinner, periodSpinner;
    private Parent.OnFragmentInteractionListener interactionListener;
    private int serviceId;
    private CardView taxDetailsLayout, previousBillLayout;
    private ViewGroup container;
    private LinearLayout taxDetailsContainer;
    /**
     * Last response stored under action code 1002. It is replaced on every such response whatever
     * its resCode, and the pay button reads total and reqId from it.
     */
    private JSONObject taxResponse;
    /**
     * initialData is the text snapshot of the inputs taken at the end of onCreateView, which
     * isDirty compares against.
     */
    private String serviceTitle, deptTitle, initialData = "";
    /**
     * Server lists whose entries line up with the spinner entries shifted by one, because position
     * 0 of each spinner is a placeholder; both stay null until their responses arrive.
     */
    private JSONArray districtList, officeCodeList;
    private View rootView;
    /**
     * Points at this fragment; handed to the search screen so the chosen position comes back
     * through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private PreviousBillsAdapter previousBillsAdapter;

    /**
     * Handles taps on the transparent views laid over the district and office spinners. Each such
     * view carries the matching spinner's id as its tag.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = (int) v.getTag();
                Spinner spinner = rootView.findViewById(id);
                if (spinner != null) {
                    // Item 0 is the placeholder label; it is passed as the search title, and every
                    // adapter item, placeholder included, is passed as the list to search.
                    Object obj = spinner.getItemAtPosition(0);
                    if (obj != null)
                        activity.launchSearch(obj.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Locale is applied on every call, before the cached-view check, so a reused view still
        // runs under the saved language index.
        String[] lang = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, lang[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // The inflated view is kept across calls; returning it early skips all setup below so
        // listeners and spinner values are not attached or reset twice.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_quarterly_tax, container, false);
        this.container = container;
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        previousBillLayout = rootView.findViewById(R.id.previousBillLayout);
        RecyclerView previousBillsRecyclerView = rootView.findViewById(R.id.previousBillsRecyclerView);
        previousBillsAdapter = new PreviousBillsAdapter(activity, 6);
        previousBillsAdapter.setOnclickListener(previousBillClickListener);
        previousBillsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        previousBillsRecyclerView.setAdapter(previousBillsAdapter);

        // The final true is passed on to the host's layout builder as given; the shown code does
        // not use it elsewhere.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        taxDetailsLayout = rootView.findViewById(R.id.propertyTaxDetailsLayout);
        taxDetailsContainer = rootView.findViewById(R.id.populatepropertyTaxlayout);
        districtSpinner = rootView.findViewById(R.id.districtSpinner);
        officeCodeSpinner = rootView.findViewById(R.id.officeCodeSpinner);
        periodSpinner = rootView.findViewById(R.id.periodSpinner);
        districtSpinner.setOnItemSelectedListener(this);
        officeCodeSpinner.setOnItemSelectedListener(this);
        periodSpinner.setOnItemSelectedListener(this);
        Button submitButton = rootView.findViewById(R.id.submitButton);
        Button proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        submitButton.setOnClickListener(this);
        proceedToPayButton.setOnClickListener(this);

        //set service title
        TextView sectionTitleTV = rootView.findViewById(R.id.sectionTitleTV);
        sectionTitleTV.setText(serviceTitle);

        regNoEditText = rootView.findViewById(R.id.regNoET);
        attachTextWatcher(regNoEditText);

        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));

        Utils.setSpinnerValues(activity, officeCodeSpinner, getResources().getStringArray(R.array.array_select_office_code));

        View districtTransView = rootView.findViewById(R.id.districtSpinnerTrans);
        // The tag carries the spinner id so the shared onClickListener can find the spinner to
        // search.
        districtTransView.setTag(districtSpinner.getId());
        districtTransView.setOnClickListener(onClickListener);

        View officeCodeTransView = rootView.findViewById(R.id.officeCodeSpinnerTrans);
        officeCodeTransView.setTag(officeCodeSpinner.getId());
        officeCodeTransView.setOnClickListener(onClickListener);

        // Calendar.MONTH is zero-based, hence the +1. For example, in May the value is 4, giving
        // month 5 and the qha period array.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        switch (month) {
            case 1:
            case 2:
            case 3:
                Utils.setSpinnerValues(activity, periodSpinner, getResources().getStringArray(R.array.array_select_period_qh));
                break;
            case 4:
            case 5:
            case 6:
                Utils.setSpinnerValues(activity, periodSpinner, getResources().getStringArray(R.array.array_select_period_qha));
                break;
            case 7:
            case 8:
            case 9:
                Utils.setSpinnerValues(activity, periodSpinner, getResources().getStringArray(R.array.array_select_period_q));
                break;
            case 10:
            case 11:
            case 12:
                Utils.setSpinnerValues(activity, periodSpinner, getResources().getStringArray(R.array.array_select_period_qh));
                break;
        }
        activity.validateRtaUsers(this);

        // Taken after every spinner has its first values, so the default placeholders count as
        // unchanged when isDirty compares later.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }

    @Override
    public boolean back() {
        // With unsaved input the result of the confirmation dialog is returned; otherwise false
        // lets normal back handling proceed.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Only afterTextChanged acts. It also fires when code sets the text, as requestTaxDetails and
     * populateDetails do, so the details table is hidden then too.
     */
    private void attachTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetData();
            }
        });
    }

    /**
     * Sends the tax request under code 1002, whose response onFinish handles. With a saved bill
     * JSON, the office, registration, period and district codes come from the bill, and the reg
     * field is set to its number. With null, they come from the current inputs.
     */
    private void requestTaxDetails(JSONObject taxDetailsJson) {
        String host = Utils.getPropertyValue(this.activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(this.activity, this);
        httpPostTask.setSignatureEnable(true);
        Item header = APIConstants.getReqHeaders(this.activity);
        header.setAttribute("Service", "eseva");
        header.setAttribute("Action", "68");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(header);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();

        try {
            // tid is the current time in milliseconds as a string, so each request carries a fresh
            // value.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            if (taxDetailsJson != null) {
                // Setting the text fires the watcher, which hides the details table before the
                // request goes out.
                regNoEditText.setText(Utils.getString(taxDetailsJson, "number"));
                String period = Utils.getString(taxDetailsJson, "taxperiod");
                jsonObject.put("officecode", Utils.getString(taxDetailsJson, "officecode"));
                jsonObject.put("Regno", Utils.getString(taxDetailsJson, "number"));
                jsonObject.put("period", period);
                jsonObject.put("distcode", Utils.getString(taxDetailsJson, "distcode"));
            } else {
                jsonObject.put("officecode", getSelectedOfficeCode());
                jsonObject.put("Regno", regNoEditText.getText().toString());
                // The period sent is the displayed text of the selected spinner entry, not a code.
                jsonObject.put("period", periodSpinner.getSelectedItem().toString());
                jsonObject.put("distcode", getSelectedDistrictCode());
            }
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String req = jsonObject.toString();
        String reqMsg = this.activity.getString(R.string.please_wait);
        httpPostTask.userRequest(reqMsg, 1002, host, req);

    }

    /**
     * Maps the office spinner position to the code in officeCodeList by subtracting one for the
     * placeholder. For example, position 3 reads index 2. Position 0 gives index -1; the lookup
     * then throws, the error is logged and an empty string is returned. A null list ends the same
     * way.
     */
    private String getSelectedOfficeCode() {
        String selectedOfficeCode = "";
        try {
            selectedOfficeCode = Utils.getString(officeCodeList.getJSONObject(officeCodeSpinner.getSelectedItemPosition() - 1), "code");
        } catch (Exception exp) {
            TraceUtils.logException(exp);
        }
        return selectedOfficeCode;
    }

    /**
     * Same position-minus-one lookup as getSelectedOfficeCode, against districtList. A placeholder
     * selection or a missing list returns an empty string.
     */
    private String getSelectedDistrictCode() {
        String districtCode = "";
        try {
            districtCode = Utils.getString(districtList.getJSONObject(districtSpinner.getSelectedItemPosition() - 1), "code");
        } catch (Exception exp) {
            TraceUtils.logException(exp);
        }
        return districtCode;
    }

    /**
     * Rebuilds the details table from a tax response. The LinkedHashMap keeps insertion order, so
     * rows appear in the order the keys are put. Each key is both the response field read and the
     * key of its label.
     */
    private void populateTaxDetails(JSONObject taxDetailsJson) {
        try {
            // Also clears rows left from an earlier response, so the table never holds two sets.
            setDetailsVisibility(View.VISIBLE);
            Map<String, String> taxTypeMap = new LinkedHashMap<>();
            taxTypeMap.put("fname", activity.getString(R.string.label_first_name));
            taxTypeMap.put("chassisNo", activity.getString(R.string.chassis_number));
            taxTypeMap.put("makerCls", activity.getString(R.string.maker));
            taxTypeMap.put("vehicleClass", activity.getString(R.string.vehical_class));
            taxTypeMap.put("officeCd", activity.getString(R.string.office));
            taxTypeMap.put("penalty", activity.getString(R.string.penalty));
            taxTypeMap.put("penaltyArrears", activity.getString(R.string.penalty_arrears));
            taxTypeMap.put("prevPaidUpto", activity.getString(R.string.prev_paid_upto));
            taxTypeMap.put("srviceFee", activity.getString(R.string.service_fee));
            taxTypeMap.put("tax", activity.getString(R.string.tax));
            taxTypeMap.put("taxArrears", activity.getString(R.string.tax_arrears));
            taxTypeMap.put("taxPaidUpTo", activity.getString(R.string.tax_paid_upto));
            taxTypeMap.put("total", activity.getString(R.string.label_total));
            LayoutInflater inflater = LayoutInflater.from(container != null ? container.getContext() : activity);
            for (Map.Entry<String, String> entry : taxTypeMap.entrySet()) {
                String key = entry.getKey();
                // Inflated against container without attaching, so layout params come from a
                // parent; the row is then added to taxDetailsContainer.
                View statusItem = inflater.inflate(R.layout.item_key_value, container, false);
                TextView labelTV = statusItem.findViewById(R.id.label);
                TextView labelValueTV = statusItem.findViewById(R.id.labelvalue);
                labelTV.setText(taxTypeMap.get(key));
                // Money fields get the rupee symbol in front. For example, tax with value 500
                // shows as the symbol, a space, then 500; other fields show the raw value.
                if ("total".equalsIgnoreCase(key) || "tax".equalsIgnoreCase(key) || "taxArrears".equalsIgnoreCase(key) || "penalty".equalsIgnoreCase(key) || "penaltyArrears".equalsIgnoreCase(key) || "srviceFee".equalsIgnoreCase(key)) {
                    labelValueTV.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), Utils.getString(taxDetailsJson, key)));
                } else {
                    labelValueTV.setText(Utils.getString(taxDetailsJson, key));
                }

                taxDetailsContainer.addView(statusItem);
            }
        } catch (Exception exp) {
            TraceUtils.logException(exp);
        }
    }

    /**
     * Clears the rows on every call, whether showing or hiding. Hiding therefore also discards the
     * old table, and showing starts empty until populateTaxDetails fills it.
     */
    private void setDetailsVisibility(int visibility) {
        taxDetailsLayout.setVisibility(visibility);
        taxDetailsContainer.removeAllViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the titles to the host once the activity exists; onHiddenChanged sends them again
        // when the fragment is shown.
        this.interactionListener.onFragmentInteraction(this.deptTitle, this.serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener;
        // otherwise these casts throw ClassCastException.
        this.activity = (TAppFolio) context;
        this.interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int tId = view.getId();
            // Submit checks the inputs, marks the screen dirty so back asks for confirmation,
            // sends the request and hides the old table until the reply arrives.
            if (tId == R.id.submitButton) {
                if (isValidEntries()) {
                    isDirty = true;
                    requestTaxDetails(null);
                    setDetailsVisibility(View.GONE);
                }
            } else if (tId == R.id.proceedToPayButton) {
                try {
                    // Nothing happens if no tax response is stored or its total is empty.
                    if(taxResponse != null) {
                        String total = Utils.getString(taxResponse, "total");
                        if (!TextUtils.isEmpty(total)) {
                            // A non-numeric total throws NumberFormatException here, which the
                            // inner catch logs. For example, "1250" starts payment, while "0" or
                            // "0.00" shows the no-tax toast.
                            double totalAmount = Double.parseDouble(total);
                            if (totalAmount > 0) {
                                JSONObject paymentPayload = new JSONObject();
                                paymentPayload.put("tid", System.currentTimeMillis() + "");
                                paymentPayload.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));
                                paymentPayload.put("channel", "ANDROID");
                                paymentPayload.put("number", regNoEditText.getText().toString().trim());
                                // amount and billRefNo come from the stored response, while number
                                // comes from the field as it is now, trimmed.
                                paymentPayload.put("amount", Utils.getString(taxResponse, "total"));
                                paymentPayload.put("billRefNo", Utils.getString(taxResponse, "reqId"));
                                PaymentValues paymentValues = new PaymentValues();
                                paymentValues.setAmountToBePaid(total);
                                paymentValues.setBodyJson(paymentPayload.toString());
                                paymentValues.setServiceType("ESEVA");
                                paymentValues.setServiceNameValue(serviceTitle);
                                paymentValues.setApplicationNumber(Utils.getString(taxResponse, "reqId"));
                                // Payment uses action id 69, while the tax fetch sends Action 68.
                                paymentValues.setActionId("69");
                                this.activity.launchPaymentModeOptions(paymentValues);
                            } else {
                                activity.showToast(activity, R.string.no_tax_available);
                            }
                        }
                    }
                } catch (Exception exp) {
                    TraceUtils.logException(exp);
                }
            }
        } catch (Exception exp) {
            TraceUtils.logException(exp);
        }
    }

    @Override
    public void onError(String msg, int ACTION_CODE) {
        this.activity.showToast(this.activity, msg);
    }

    /**
     * Routes each server response by the request code it was sent with. A resCode of 000 counts as
     * success, compared ignoring case. Parsing errors in any branch are caught and logged at the
     * end.
     */
    @Override
    public void onFinish(Object jsonObject, int actionCode) {
        try {
            JSONObject resObject;
            switch (actionCode) {
                // Saved-bill list: only entries for service 68, the same Action value the tax
                // fetch sends, are kept. With 000 but no billReminders key, the panel's visibility
                // is left unchanged.
                case 4001:
                    if (jsonObject != null) {
                        resObject = new JSONObject(jsonObject.toString());
                        if ("000".equalsIgnoreCase(resObject.optString("resCode"))) {
                            if (resObject.has("billReminders")) {
                                ArrayList<String> services = new ArrayList<>();
                                services.add("68");
                                JSONArray array = this.activity.getFilteredJsonArray(resObject.optJSONArray("billReminders"), services);
                                if (array != null && array.length() > 0) {
                                    previousBillLayout.setVisibility(View.VISIBLE);
                                    previousBillsAdapter.setItems(array);
                                    previousBillsAdapter.notifyDataSetChanged();
                                } else {
                                    previousBillLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            previousBillLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                // After a successful delete the toast shows the server message and the bill list
                // is requested again.
                case 4002:
                    if (jsonObject != null) {
                        resObject = new JSONObject(jsonObject.toString());
                        if ("000".equalsIgnoreCase(resObject.optString("resCode"))) {
                            activity.showToast(activity, Utils.getString(resObject, "resDesc"));
                            this.activity.getPreviousBillDetails(7, this, "QuarterlyTax");
                        } else {
                            this.activity.showResDescMsg(resObject, "resDesc");
                        }
                    }
                    break;

                // On success this loads the districts (reply under 502) and the saved bills. On
                // failure the block is logged and the host shows resDesc with both extra flags
                // set.
                case 516:
                    if (jsonObject != null) {
                        resObject = new JSONObject(jsonObject.toString());
                        if ("000".equalsIgnoreCase(resObject.optString("resCode"))) {
                            getRTADistrictDetails();
                            this.activity.getPreviousBillDetails(1, this, "QuarterlyTax");
                        } else {
                            Utils.logServiceBlockToFirebase(activity, serviceTitle);
                            this.activity.showResDescMsg(resObject, "resDesc", true, true);
                        }
                    }
                    break;

                case 502:
                    if (jsonObject != null) {
                        TraceUtils.logE("RTA District list", "RTA District list: " + jsonObject.toString());
                        resObject = new JSONObject(jsonObject.toString());
                        if ("000".equalsIgnoreCase(resObject.optString("resCode"))) {
                            // The placeholder is put at index 0, which keeps spinner position n
                            // paired with districtList index n-1.
                            districtList = resObject.optJSONArray("districtdetails");
                            List<String> testCenters = Utils.getStringListFromJson(districtList, "name");
                            testCenters.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, districtSpinner, testCenters);
                        } else {
                            this.activity.showResDescMsg(resObject, "resDesc");
                        }
                    }
                    break;

                // Office codes for a district. When a saved bill is being replayed, the bill's
                // office is selected once the list is set, then its tax is fetched.
                case 123:
                    if (jsonObject != null) {
                        TraceUtils.logE("RTA Office codes", "RTA Office codes list: " + jsonObject.toString());
                        resObject = new JSONObject(jsonObject.toString());
                        if ("000".equalsIgnoreCase(resObject.optString("resCode"))) {
                            officeCodeList = resObject.optJSONArray("officeCodes");
                            List<String> testCenters = Utils.getStringListFromJson(officeCodeList, "name");
                            testCenters.add(0, activity.getString(R.string.select_office_code));
                            Utils.setSpinnerValues(activity, officeCodeSpinner, testCenters);
                            if(preselectPending) {
                                String selectedOffice = Utils.getString(selectedBill, "officecode");
                                if(officeCodeList != null) {
                                    // The +1 skips the placeholder. For example, if the code
                                    // matches index 2, the spinner moves to position 3. If the
                                    // bill's code is absent, index 0 is used.
                                    int officeIndex = getIndexOfValue(officeCodeList, selectedOffice, "code");
                                    officeCodeSpinner.setSelection(officeIndex + 1);
                                    // The request uses the bill's own codes and number, not the
                                    // spinner selections.
                                    requestTaxDetails(selectedBill);
                                    // Cleared so later office list loads, such as from the user
                                    // picking another district, do not fetch again. If
                                    // officeCodeList is null, the flag stays set.
                                    preselectPending = false;
                                }
                            }
                        } else {
                            this.activity.showResDescMsg(resObject, "resDesc");
                        }
                    }
                    break;

                case 1002:
                    if (jsonObject != null) {
                        TraceUtils.logE("Quarterly Tax details: ", "Quarterly Tax details: " + jsonObject.toString());
                        // Stored before the resCode check, so a failed reply still replaces the
                        // data the pay button reads.
                        taxResponse = new JSONObject(jsonObject.toString());
                        if ("000".equalsIgnoreCase(taxResponse.optString("resCode"))) {
                            setDetailsVisibility(View.VISIBLE);
                            populateTaxDetails(taxResponse);
                        } else {
                            this.activity.showResDescMsg(taxResponse, "resDesc");
                        }
                    }
                    break;
            }
        } catch (Exception exp) {
            TraceUtils.logException(exp);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
    }

    /**
     * Any selection on any of the three spinners clears the tax table. Only the district spinner
     * reloads office codes.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            resetData();
            if (parent.getId() == R.id.districtSpinner) {
                if (position > 0) {
                    // Both branches refill the office spinner with its placeholder array, so an
                    // office from the previous district cannot stay selected.
                    Utils.setSpinnerValues(activity, officeCodeSpinner, getResources().getStringArray(R.array.array_select_office_code));
                    String districtCode = getSelectedDistrictCode();
                    getRTATestCentersListDetails(districtCode);
                } else {
                    Utils.setSpinnerValues(activity, officeCodeSpinner, getResources().getStringArray(R.array.array_select_office_code));
                }
            }
        } catch (Exception exp) {
            TraceUtils.logException(exp);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }

    /**
     * Hides and clears the displayed tax details.
     */
    public void resetData() {
        setDetailsVisibility(View.GONE);
    }

    /**
     * Returns the first index whose key field matches value, ignoring case. If nothing matches,
     * the array is empty or null, or a read fails, it returns 0. For example, with codes A1 and
     * B2, "b2" gives 1. Callers add 1 for the spinner placeholder.
     */
    public int getIndexOfValue(JSONArray jsonArray, String value, String key) {
        int itemIndex = 0;
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String itemValue = Utils.getString(item, key);
                    if (value.equalsIgnoreCase(itemValue)) {
                        itemIndex = i;
                        break;
                    }
                }
            }
        } catch (JSONException exp) {
            TraceUtils.logException(exp);
        }
        return itemIndex;
    }

    /**
     * Requests the district list under code 502 with Action 20. Cache type 1 is set with a fixed
     * cache parameter.
     */
    public void getRTADistrictDetails() {
        String host = Utils.getPropertyValue(this.activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(this.activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("rta_districts_20_");
        Item header = APIConstants.getReqHeaders(this.activity);
        header.setAttribute("Service", "eseva");
        header.setAttribute("Action", "20");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(header);
        TraceUtils.logE("RTASlotBook", "Request Headers: " + header);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String req = jsonObject.toString();
        String reqMsg = this.activity.getString(R.string.please_wait);
        httpPostTask.userRequest(reqMsg, 502, host, req);

    }

    /**
     * Requests the office codes of one district under code 123 with Action 21. The district code
     * is in both the cache parameter and the body, so each district uses its own cache parameter.
     */
    public void getRTATestCentersListDetails(String districtCode) {
        String host = Utils.getPropertyValue(this.activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(this.activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("rta_test_centers_" + districtCode);
        Item header = APIConstants.getReqHeaders(this.activity);
        header.setAttribute("Service", "eseva");
        header.setAttribute("Action", "21");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(header);
        TraceUtils.logE("RTASlotBook", "Request Headers: " + header);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("distcode", districtCode);
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String req = jsonObject.toString();
        String reqMsg = this.activity.getString(R.string.please_wait);
        httpPostTask.userRequest(reqMsg, 123, host, req);

    }

    /**
     * @description : get the current data of the input views
     * @returns : string
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(districtSpinner);
        views.add(officeCodeSpinner);
        views.add(regNoEditText);
        views.add(periodSpinner);

        // Collects the two spinners, the reg field and the period spinner in a fixed order, so
        // snapshots taken at different times can be compared.
        return getCurrentText(views);
    }

    /**
     * @description : Used for checking data is modified or not
     * @returns :boolean
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return (!initialData.equalsIgnoreCase(modifiedData) || isDirty);
        } catch (Exception exp) {
            TraceUtils.logException(exp);
        }
        return false;
    }

    public boolean isValidEntries() {
        // Checks run in the on-screen order and stop at the first failure. Position 0 is the
        // placeholder, so it counts as no choice.
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (officeCodeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_office_code));
            return false;
        }
        // Whitespace-only input is rejected because the text is trimmed. This field shows an
        // inline error and takes focus instead of a toast.
        if (TextUtils.isEmpty(regNoEditText.getText().toString().trim())) {
            regNoEditText.setError(activity.getString(R.string.p_e_vehicle_reg_no));
            regNoEditText.requestFocus();
            return false;
        }
        if (periodSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_period));
            return false;
        }
        return true;
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        // Applies the position returned by the search screen. Setting it fires onItemSelected, so
        // choosing a district this way also loads its office codes.
        if (spinner != null)
            spinner.setSelection(position);
    }

    /**
     * Handles the delete and pay taps on saved-bill rows; each row's view tag holds that bill's
     * JSON. Both actions stop when getServieStatus(1) returns false.
     */
    View.OnClickListener previousBillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int id = view.getId();
                if (id == R.id.deleteTV) {
                    if(!activity.getServieStatus(1)) return;
                    JSONObject jsonObject = (JSONObject) view.getTag();
                    activity.getDeletePreviousBill(jsonObject, QuarterlyTax.this);
                } else if (id == R.id.payTV) {
                    if(!activity.getServieStatus(1)) return;
                    // The spinners are reset to placeholders and the period array is set to qha,
                    // whose positions the period mapping in populateDetails relies on.
                    preselectPending = false;
                    Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
                    Utils.setSpinnerValues(activity, officeCodeSpinner, getResources().getStringArray(R.array.array_select_office_code));
                    Utils.setSpinnerValues(activity, periodSpinner, getResources().getStringArray(R.array.array_select_period_qha));
                    selectedBill = (JSONObject) view.getTag();
                    // Delay so the reset spinner values are applied before preselecting the bill's values
                    new Handler().postDelayed(() -> populateDetails(), 300);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Saved bill being replayed into the inputs; read by populateDetails and by the 123 branch of
     * onFinish.
     */
    private JSONObject selectedBill;
    /**
     * True only while a replay waits for the office code list. The 123 branch then selects the
     * bill's office and fetches its tax.
     */
    private boolean preselectPending;

    /**
     * Replays a saved bill into the inputs. Selecting the district fires onItemSelected, which
     * fetches office codes; their reply finishes the replay.
     */
    private void populateDetails() {
        Utils.logRepeatEventToFirebase(activity, Utils.getString(selectedBill, "servicename"), "pay");
        String districtCode = Utils.getString(selectedBill, "distcode");
        preselectPending = false;
        // If the district list has not loaded, the flag stays false and no office code or tax
        // request follows from this replay.
        if (districtList != null) {
            List<String> districts = Utils.getStringListFromJson(districtList, "name");
            districts.add(0, activity.getString(R.string.district_star));
            Utils.setSpinnerValues(activity, districtSpinner, districts);
            // Set before setSelection so the flag is already on when the selection change runs
            // onItemSelected.
            preselectPending = true;
            int districtIndex = getIndexOfValue(districtList, districtCode, "code");
            districtSpinner.setSelection(districtIndex + 1);
        }
        regNoEditText.setText(Utils.getString(selectedBill, "number"));
        String taxPeriod = Utils.getString(selectedBill, "taxperiod");
        // Period codes map to positions 1 to 3 of the qha array set just before. Any other value
        // leaves the period spinner on its placeholder.
        if("QLY".equalsIgnoreCase(taxPeriod)) {
            periodSpinner.setSelection(1);
        }else if("HLY".equalsIgnoreCase(taxPeriod)){
            periodSpinner.setSelection(2);
        }else if("ANN".equalsIgnoreCase(taxPeriod)){
            periodSpinner.setSelection(3);
        }
    }
}
