/*
 * Lets the user pick a district, mandal and panchayat, enter an assessment number, fetch the
 * property tax due for it and pass that amount on to payment. Requests are chained. onCreateView
 * calls getDistricts (id 1001). Choosing a district in onItemSelected calls requestMandals (1002),
 * and choosing a mandal calls requestPanchayats (1003). The proceed button calls
 * requestPropertyTax (1004). onFinish routes each reply by that id and fills the JSON arrays and
 * spinners. A successful 1004 locks the form and shows the pay button, which opens a confirmation
 * dialog whose continue click reaches proceedToPayment. Each spinner keeps a prompt at position 0,
 * so JSON array index i matches spinner position i + 1.
 */
package com.galbevel.gotservices.fragment.tax;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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

public class TSPRREPropertyTax extends Parent implements TimePickerDialog.OnTimeSetListener,
        SpinnerCallback, AdapterView.OnItemSelectedListener {

    /**
     * Host activity, cast in onAttach; every request, toast and navigation call goes through it.
     */
    private TAppFolio activity;
    private OnFragmentInteractionListener fragmentListener;
    /**
     * Cached inflated layout; onCreateView returns it unchanged when it is already set, so views
     * and listeners are wired once per fragment instance.
     */
    private View rootView;

    private String serviceTitle;
    private int serviceId;
    private String deptTitle;

    /**
     * Each spinner holds a prompt item at position 0 and server entries from position 1, so a
     * selected position p reads entry p - 1 of the matching JSON array.
     */
    private Spinner districtSpinner;
    private Spinner mandalSpinner;
    private Spinner panchayatSpinner;

    private TextInputLayout assessmentNoLayout;
    private TextInputLayout amountLayout;
    private TextInputEditText assessmentNoEdit;
    private TextInputEditText amountEdit;

    private Button proceedButton;
    private Button payButton;
    /**
     * Views over the spinners whose tags hold the spinner ids; clicking one opens the search
     * screen through onClickListener instead of the spinner's own dropdown.
     */
    private View districtOverlay;
    private View mandalOverlay;
    private View panchayatOverlay;

    private ConfirmDetailsDialog confirmDialog;
    /**
     * Set to this in onCreateView and passed to launchSearch, so the search result comes back
     * through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Server arrays from responses 1001–1003; they stay null until their response succeeds.
     */
    private JSONArray districtList;
    private JSONArray mandalList;
    private JSONArray panchayatList;
    /**
     * The strPTAssmntDetails object from a successful 1004 response; proceedToPayment reads
     * totalAmount, strReqId and assmntNo from it.
     */
    private JSONObject taxDetails;
    /**
     * The whole parsed 1004 response, assigned before its resCode is checked.
     */
    private JSONObject response;
    /**
     * Snapshot of the form text taken at the end of onCreateView; isDirty compares the current
     * text against it.
     */
    private String initialData = "";

    /**
     * Freezes the form once a tax amount is known, so the shown amount always belongs to the
     * selection that was sent. It disables the spinners and fields, swaps proceed for pay, and
     * removes the overlay listeners so the search screen can't change a spinner either. resetForm
     * undoes this.
     */
    private void showAssessmentDetails(String amount) {
        districtSpinner.setEnabled(false);
        mandalSpinner.setEnabled(false);
        panchayatSpinner.setEnabled(false);
        amountLayout.setEnabled(false);
        amountEdit.setEnabled(false);
        assessmentNoEdit.setEnabled(false);
        assessmentNoLayout.setEnabled(false);

        proceedButton.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
        amountLayout.setVisibility(View.VISIBLE);

        districtOverlay.setOnClickListener(null);
        mandalOverlay.setOnClickListener(null);
        panchayatOverlay.setOnClickListener(null);

        // Prefixes the rupee_symbol string and a space; for amount "1250" the field shows that
        // symbol, a space, then 1250.
        amountEdit.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), amount));
    }


    /**
     * The overlay's tag holds a spinner id. The item at position 0 (the prompt) becomes the search
     * title, and the adapter's items become the search list. The chosen position later returns
     * through selectedPosition.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = (int) v.getTag();
                Spinner spinner = rootView.findViewById(id);
                if (spinner != null) {
                    Object object = spinner.getItemAtPosition(0);
                    if (object != null) {
                        activity.launchSearch(
                                object.toString(),
                                Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()),
                                spinnerCallback, spinner);
                    }
                }

            } catch (Exception e){
                // A tag that isn't an Integer, or any other failure, is logged and the click does
                // nothing.
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Asks for the mandals of one district: Action 7 in the headers, request id 1002 so onFinish
     * stores the reply in mandalList.
     */
    private void requestMandals(String districtCode){
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "dma");
        headers.setAttribute("Action", "7");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject json = new JSONObject();
        try {
            // tid is the current epoch milliseconds as a string, giving each request a time-based
            // id.
            json.put("tid", System.currentTimeMillis() + "");
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
            json.put("districtCode", districtCode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqBody = json.toString();
        task.userRequest(activity.getString(R.string.please_wait), 1002, url, reqBody);
    }

    /**
     * Asks for the panchayats of a mandal: Action 8, request id 1003. Note the request key is
     * "mandalcode" while the response field read elsewhere is "mandalCode".
     */
    private void requestPanchayats(String districtCode, String mandalCode) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "dma");
        headers.setAttribute("Action", "8");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject json = new JSONObject();
        try {
            json.put("tid", System.currentTimeMillis() + "");
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
            json.put("districtCode", districtCode);
            json.put("mandalcode", mandalCode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqBody = json.toString();
        task.userRequest(activity.getString(R.string.please_wait), 1003, url, reqBody);
    }

    /**
     * Asks for the tax due: Action 9, request id 1004. The three codes arrive as "code#name"
     * strings built in onClick. The assessment number is read from the field here and trimmed.
     */
    private void requestPropertyTax(String districtCode, String mandalCode, String panchayatCode) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "dma");
        headers.setAttribute("Action", "9");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(headers);
        TraceUtils.logE("PropertyTax", "Request Headers: " + headers);

        task.setContentType("application/json");
        JSONObject json = new JSONObject();
        try {
            json.put("tid", System.currentTimeMillis() + "");
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
            json.put("DistCodeName", districtCode);
            json.put("MandalCodeName", mandalCode);
            json.put("panchayatCodeName", panchayatCode);
            json.put("AssmntNo", assessmentNoEdit.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqBody = json.toString();
        task.userRequest(activity.getString(R.string.please_wait), 1004, url, reqBody);
    }

    /**
     * Builds the payment body from the stored 1004 details and hands it to the payment options
     * screen with action id "10". An empty totalAmount does nothing, and a value of 0 or less
     * shows no_tax_available. A non-numeric value throws NumberFormatException, which is logged.
     * For "1250.00" both Amount and totalamount carry "1250.00".
     */
    private void proceedToPayment() {
        try {
            if (response != null) {
                String taxAmount = taxDetails.optString("totalAmount");

                if (!TextUtils.isEmpty(taxAmount)) {
                    if (Double.parseDouble(taxAmount) > 0) {
                        JSONObject json = new JSONObject();
                        json.put("tid", System.currentTimeMillis() + "");
                        json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                        json.put("channel", "ANDROID");
                        json.put("EsevaReqid", taxDetails.optString("strReqId"));
                        json.put("Amount", taxAmount);
                        json.put("totalamount", taxAmount);
                        json.put("VendorRefno", "!IMITRANSID!");
                        json.put("consumerNo", taxDetails.optString("assmntNo"));
                        json.put("subservice", "TSPRRE");
                        json.put("service", "DMA");

                        PaymentValues paymentValues = new PaymentValues();
                        paymentValues.setAmountToBePaid(taxAmount);
                        paymentValues.setBodyJson(json.toString());
                        paymentValues.setServiceType("DMA");
                        paymentValues.setDescValue("TSPRRE");
                        paymentValues.setServiceNameValue(serviceTitle);
                        paymentValues.setActionId("10");
                        activity.launchPaymentModeOptions(paymentValues);
                    } else {
                        activity.showToast(activity, R.string.no_tax_available);
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Pressing Done on the assessment number field acts like tapping proceed, so the same
     * validation and request path runs. It returns true for every action, so the field consumes
     * all editor actions.
     */
    private boolean handleEditorAction(EditText editText, TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            int id = editText.getId();
            if (id == R.id.ptiNoEdt) {
                proceedButton.callOnClick();
            }
        }
        return true;
    }

    /**
     * Returns the form to its first state, shows proceed instead of pay, and restores the overlay
     * listeners removed by showAssessmentDetails. The JSON arrays are kept, so the district
     * spinner still lists the loaded districts.
     */
    private void resetForm() {
        proceedButton.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.GONE);
        amountEdit.setText("");
        assessmentNoEdit.setText("");
        amountLayout.setVisibility(View.GONE);
        // If moving to position 0 fires onItemSelected, pos - 1 is -1, the array lookup throws,
        // and it is logged, so no mandal request goes out.
        districtSpinner.setSelection(0);
        mandalSpinner.setSelection(0);
        panchayatSpinner.setSelection(0);
        districtSpinner.setEnabled(true);
        mandalSpinner.setEnabled(true);
        panchayatSpinner.setEnabled(true);
        assessmentNoEdit.setEnabled(true);

        districtOverlay.setOnClickListener(onClickListener);
        mandalOverlay.setOnClickListener(onClickListener);
        panchayatOverlay.setOnClickListener(onClickListener);
    }

    /**
     * Loads the district list: Action 6, request id 1001. It sets cache type 1 with the key
     * property_tax_districts_tsprre on the task.
     */
    private void getDistricts(){
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("property_tax_districts_tsprre");

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "dma");
        headers.setAttribute("Action", "6");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject json = new JSONObject();
        try {
            json.put("tid", System.currentTimeMillis() + "");
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqBody = json.toString();
        task.userRequest(activity.getString(R.string.please_wait), 1001, url, reqBody);
    }

    /**
     * Checks run in form order and the first failure alone is reported. A position of 0 or less
     * means the prompt or nothing is selected. An assessment number made only of spaces counts as
     * empty; if getText() returns null, this check passes.
     */
    private boolean isValidEntries() {
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        } else if (mandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        } else if (panchayatSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_panchayat));
            return false;
        } else if ((assessmentNoEdit.getText() != null) && TextUtils.isEmpty(assessmentNoEdit.getText().toString().trim())) {
            assessmentNoEdit.setError(activity.getString(R.string.p_e_assesment_no));
            assessmentNoEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Offers the go-back confirmation only when the form has changed; false otherwise.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Joins the current text of the three spinners and the assessment field in a fixed order.
     * initialData was built the same way, so the order must match for the comparison to hold.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> dataList = new ArrayList<>();
        dataList.add(districtSpinner);
        dataList.add(mandalSpinner);
        dataList.add(panchayatSpinner);
        dataList.add(assessmentNoEdit);

        return getCurrentText(dataList);
    }

    /**
     * Dirty when the text differs from the snapshot, ignoring case, or when the isDirty flag was
     * set by proceed. Any exception counts as not dirty.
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
     * Sends the department and service titles to the host and records a screen view under the
     * service title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host must be both a TAppFolio and an OnFragmentInteractionListener, or these casts throw
     * ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * One handler for reset, the dialog's continue view, pay and proceed. Each id returns once
     * handled, and each branch has its own try so a failure in one is logged alone.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.resetButton) {
                resetForm();
                return;
            }

            try {
                // Continue in the confirmation dialog closes the stored confirmDialog and starts
                // payment.
                if (id == R.id.continueSubmitTV) {
                    activity.closeDialog(confirmDialog);
                    proceedToPayment();
                    return;
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }

            try {
                if (id == R.id.proceedToPayButton) {
                    showConfirmationDialog();
                    return;
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }

            try {
                if (id == R.id.proceedButton) {
                    // isDirty is set before the request, so back asks for confirmation even if the
                    // tax request then fails. Positions map to array indexes minus one: district
                    // position 3 reads districtList index 2. Each code is sent as code#name, so
                    // code 05 with name Ward becomes "05#Ward".
                    if (isValidEntries()) {
                        isDirty = true;
                        JSONObject districtObject = districtList.getJSONObject(districtSpinner.getSelectedItemPosition() - 1);
                        JSONObject mandalObject = mandalList.getJSONObject(mandalSpinner.getSelectedItemPosition() - 1);
                        JSONObject panchayatObject = panchayatList.getJSONObject(panchayatSpinner.getSelectedItemPosition() - 1);

                        String districtCode = districtObject.optString("districtCode") + "#" + districtObject.optString("districtName");
                        String mandalCode = mandalObject.optString("mandalCode") + "#" + mandalObject.optString("mandalName");
                        String panchayatCode = panchayatObject.optString("panchayatCode") + "#" + panchayatObject.optString("panchayatName");

                        if (assessmentNoEdit.getText() != null) {
                            requestPropertyTax(districtCode, mandalCode, panchayatCode);
                        }
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Applies the saved locale on every call, even when the cached rootView is returned. The first
     * call inflates the layout, reads serviceID, serviceTitle and deptTitle from the arguments,
     * wires the buttons and overlays, fills the spinners with prompts, and starts the district
     * request.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] country = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, country[APIDao.getInstance(activity).getLocaleIndex()]);

        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_tsprre_tax, container, false);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, TSPRREPropertyTax.this, serviceId, serviceTitle, true);

        districtSpinner = rootView.findViewById(R.id.districtSpinner);
        mandalSpinner = rootView.findViewById(R.id.mandalSpinner);
        panchayatSpinner = rootView.findViewById(R.id.panchayatSpinner);

        assessmentNoLayout = rootView.findViewById(R.id.tilPti);
        amountLayout = rootView.findViewById(R.id.tilAmount);
        assessmentNoEdit = rootView.findViewById(R.id.ptiNoEdt);
        amountEdit = rootView.findViewById(R.id.amountEdt);

        Button resetButton = rootView.findViewById(R.id.resetButton);
        proceedButton = rootView.findViewById(R.id.proceedButton);
        payButton = rootView.findViewById(R.id.proceedToPayButton);

        resetButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        TextView summaryTextView = rootView.findViewById(R.id.sectionTitleTV);
        summaryTextView.setText(serviceTitle);

        // Gives each spinner its prompt entries before any server data arrives, so position 0
        // exists when validation and the overlays read it.
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_));
        Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal_));
        Utils.setSpinnerValues(activity, panchayatSpinner, getResources().getStringArray(R.array.array_select_panchayat));

        // Sets up the Done key handling in handleEditorAction for the assessment number field.
        setOnEditorActionListner(assessmentNoEdit);

        getDistricts();

        districtOverlay = rootView.findViewById(R.id.districtSpinnerTrans);
        // The tag stores the spinner's view id so onClickListener can find the spinner from the
        // overlay that was clicked.
        districtOverlay.setTag(districtSpinner.getId());
        districtOverlay.setOnClickListener(onClickListener);

        mandalOverlay = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalOverlay.setTag(mandalSpinner.getId());
        mandalOverlay.setOnClickListener(onClickListener);

        panchayatOverlay = rootView.findViewById(R.id.panchayatSpinnerTrans);
        panchayatOverlay.setTag(panchayatSpinner.getId());
        panchayatOverlay.setOnClickListener(onClickListener);

        // Item listeners are attached after the spinners are filled, and their selections drive
        // the mandal and panchayat requests.
        districtSpinner.setOnItemSelectedListener(this);
        mandalSpinner.setOnItemSelectedListener(this);
        panchayatSpinner.setOnItemSelectedListener(this);

        // The snapshot holds the prompt-only state of the form.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }

    /**
     * Every failed request, whatever its id, shows its message as a toast.
     */
    @Override
    public void onError(String errorMessage, int methodId) {
        activity.showToast(activity, errorMessage);
    }

    /**
     * Routes each reply by the request id given to userRequest. A resCode of "000" means success;
     * any other code shows the reply's resDesc. Each successful list gets its prompt inserted at
     * index 0 before filling its spinner, which keeps the position-minus-one mapping.
     */
    @Override
    public void onFinish(Object result, int methodId) {
        try {
            switch (methodId) {
                case 1001: {
                    if (result != null) {
                        JSONObject object = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                            districtList = object.optJSONArray("districtList");
                            List<String> list = Utils.getStringListFromJson(districtList, "districtName");
                            list.add(0, activity.getString(R.string.s_district));
                            Utils.setSpinnerValues(activity, districtSpinner, list);
                        } else {
                            activity.showResDescMsg(object, "resDesc");
                        }
                    }
                    break;
                }

                case 1002: {
                    if (result != null) {
                        JSONObject object = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                            mandalList = object.optJSONArray("mandalList");
                            List<String> list = Utils.getStringListFromJson(mandalList, "mandalName");
                            list.add(0, activity.getString(R.string.s_mandal));

                            Utils.setSpinnerValues(activity, mandalSpinner, list);

                        } else {
                            activity.showResDescMsg(object, "resDesc");
                        }
                    }
                    break;
                }

                case 1003: {
                    if (result != null) {
                        JSONObject object = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                            // The panchayat array comes under "panchayatsList", plural, unlike the
                            // other two list keys.
                            panchayatList = object.optJSONArray("panchayatsList");
                            List<String> list = Utils.getStringListFromJson(panchayatList, "panchayatName");
                            list.add(0, activity.getString(R.string.s_panchayat));

                            Utils.setSpinnerValues(activity, panchayatSpinner, list);
                        } else {
                            activity.showResDescMsg(object, "resDesc");
                        }
                    }
                    break;
                }

                case 1004: {
                    if (result != null) {
                        TraceUtils.logE("Property Tax details: ", "Property Tax details: " + result.toString());
                        response = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            // If strPTAssmntDetails is missing, taxDetails is null, the next call
                            // throws, and the exception is logged, so the form stays editable.
                            taxDetails = response.optJSONObject("strPTAssmntDetails");
                            showAssessmentDetails(taxDetails.optString("totalAmount"));
                        } else {
                            activity.showResDescMsg(response, "resDesc");
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Sends the titles to the host again each time the fragment is shown after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * A district change resets the mandal and panchayat spinners to prompts, clears the assessment
     * number and requests that district's mandals. A mandal change takes the district code from
     * the district spinner's current position and requests the panchayats. A panchayat change only
     * clears the assessment number. A call at position 0 makes pos - 1 equal -1; the lookup throws
     * and is logged, so no request is made.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        try {
            TraceUtils.logE("Pos", "Spinner position: " + pos + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.districtSpinner) {
                Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal_));
                Utils.setSpinnerValues(activity, panchayatSpinner, getResources().getStringArray(R.array.array_select_panchayat));

                assessmentNoEdit.setText("");

                JSONObject district = (JSONObject) districtList.get(pos - 1);
                String districtCode = Utils.getString(district, "districtCode");
                requestMandals(districtCode);

            } else if (parent.getId() == R.id.mandalSpinner) {
                Utils.setSpinnerValues(activity, panchayatSpinner, getResources().getStringArray(R.array.array_select_panchayat));
                assessmentNoEdit.setText("");
                JSONObject selectedItem = (JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1);
                String districtCode = Utils.getString(selectedItem, "districtCode");
                JSONObject mandalJSONObject = (JSONObject) mandalList.get(pos - 1);
                String mandalCode = Utils.getString(mandalJSONObject, "mandalCode");

                requestPanchayats(districtCode, mandalCode);
            } else if (parent.getId() == R.id.panchayatSpinner) {
                assessmentNoEdit.setText("");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }

    /**
     * Receives the position picked on the search screen. setSelection then fires onItemSelected,
     * which starts the next request in the chain.
     */
    @Override
    public void selectedPosition(Integer pos, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + pos);
        if (spinner != null) {
            spinner.setSelection(pos);
        }
    }

    /**
     * Routes editor actions of the given field to handleEditorAction.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(editText, v, actionId, event));
    }

    /**
     * Creates a new confirmation dialog on each call and keeps it in confirmDialog, which the
     * continueSubmitTV branch of onClick closes. setParent gives the dialog this fragment.
     */
    public void showConfirmationDialog() {

        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

}
