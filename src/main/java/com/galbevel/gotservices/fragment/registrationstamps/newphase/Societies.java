/*
 * Runs a two-step form for society or firm registration stamp fees. In the first step the user
 * picks a DR entry and a service type from lists fetched from the server, and the fee is fetched.
 * In the second step the form is locked, the charges are shown, and a confirmation dialog leads to
 * the payment options screen. onCreateView picks the JSON keys from serviceId and sends two list
 * requests. onFinish fills the spinners and stores the fee reply, and the click handlers move the
 * form between states. The fields droList, serviceTypes and paymentDetails carry data between
 * these steps, and each spinner position p maps to array index p - 1 because a hint label sits at
 * position 0.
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

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the form's click handler, this fragment acts as the item listener for both spinners and
 * as the SpinnerCallback that the search screen reports back to. It is also passed as the callback
 * to every HTTPPostTask it creates, so all replies arrive in onFinish or onError.
 */
public class Societies extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {
    private final String TAG = Societies.class.getName();
    private Button proceedButton, proceedToPayButton;
    /**
     * Holds the spinner text captured at the end of onCreateView. isDirty compares the current
     * spinner text against it.
     */
    private String initialData = "";
    private OnFragmentInteractionListener fragmentListener;
    /**
     * Set in onCreateView from serviceId. These are the JSON field names used to read the service
     * list and the name and code of each service entry, so one screen can parse both the society
     * reply and the firm reply.
     */
    private String serviceListKey = "", serviceNameKey = "", serviceCodeKey = "";
    private View serviceTypeTrans, droSpinnerTrans;
    /**
     * Holds the fee reply from request code 9. setFormState(false) and proceedToPayment read it,
     * and a reset sets it back to null.
     */
    private JSONObject paymentDetails;
    private View rootView, paymentDetailsView;
    /**
     * Raw DR array from the 101 reply; entry i is shown at spinner position i + 1.
     */
    private JSONArray droList;
    private ConfirmDetailsDialog confirmDialog;
    private TAppFolio activity;
    private Spinner serviceTypeSpinner;
    private Spinner droSpinner;
    private TextInputLayout amountLayout;
    private EditText applicantName, mobileNumber, amountEditText;
    private int serviceId;
    private String serviceTitle, deptTitle;
    private TextView chargesTextView, serviceChargeTextView, totalChargeTextView;
    /**
     * Assigned to this in onCreateView and handed to launchSearch, so the picked position comes
     * back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Shared by both overlay views. Each overlay's tag holds the id of the spinner it stands for,
     * so one listener can find the right spinner. It then opens a search over that spinner's items
     * and passes the spinner along so the result can be applied to it.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The cast needs an Integer tag. Those tags are set in onCreateView, and any other
                // value throws and is only logged below.
                int tag = (int) view.getTag();
                Spinner temp = rootView.findViewById(tag);
                if(temp == null){
                    return;
                }
                // Position 0 is the hint label the loaders insert first; it is passed as the first
                // argument to launchSearch.
                Object defaultValue = temp.getItemAtPosition(0);
                if(defaultValue == null) {
                    return;
                }
                // The cast requires a CustomSpinnerAdapter; any other adapter type throws and the
                // click only gets logged.
                CustomSpinnerAdapter selectDRAdapter = (CustomSpinnerAdapter) temp.getAdapter();
                activity.launchSearch(defaultValue.toString(), Utils.getJsonArrayFromStringArrayList(selectDRAdapter.getItems()), spinnerCallback, temp);
            } catch (Exception ex) {
                TraceUtils.logException(ex);
            }
        }
    };
    private JSONArray serviceTypes;

    /**
     * With unsaved changes, the result of the go-back confirmation is returned; otherwise false.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else
            return false;
    }

    /**
     * Only the two spinners are included, so edits to the name or mobile fields do not change this
     * string.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewsToBeWatched = new ArrayList<>();

        viewsToBeWatched.add(serviceTypeSpinner);
        viewsToBeWatched.add(droSpinner);
        return getCurrentText(viewsToBeWatched);
    }

    /**
     * Dirty when the spinner text differs from the snapshot, compared ignoring case, or when the
     * inherited isDirty flag is set. Any exception yields false.
     */
    public boolean isDirty() {
        try {
            String modifiedData = this.getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    /**
     * Relies on onAttach having set activity and fragmentListener, and on onCreateView having read
     * the titles.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity,serviceTitle);
    }

    /**
     * The host context must be a TAppFolio and must also implement OnFragmentInteractionListener;
     * otherwise these casts throw.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * The keyboard is hidden before dispatching. Ids not listed do nothing. A JSONException from
     * onClickProceedButton, or any other failure, ends up in the catch and is only logged.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.proceedButton:
                    this.onClickProceedButton(view);
                    break;
                case R.id.resetButton:
                    this.onClickResetButton(view);
                    break;
                case R.id.proceedToPayButton:
                    this.onClickProceedToPayButton(view);
                    break;
                case R.id.continueSubmitTV:
                    this.onClickContinueSubmitTV(view);
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * The locale is applied on every call, even when a cached view is returned. The view and its
     * two list requests are created only once, so the form keeps its state when the view is
     * recreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The index stored in APIDao selects the entry of the lang_locale array to apply.
        String[] mLocales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity,mLocales[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_societies, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        // Without arguments, serviceId stays 0 and the key fields keep their initial values.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            TraceUtils.logE("Service id", serviceId + "===");

            // Any serviceId other than the societies constant uses the firm keys.
            if (serviceId == Constants.REGISTRATIONS_SOCIETIES) {
                serviceListKey = "lstSocietyServices";
                serviceNameKey = "socitiesServiceName";
                serviceCodeKey = "socitiesServiceCode";
            } else {
                serviceListKey = "lstFirmServices";
                serviceNameKey = "firmsServiceName";
                serviceCodeKey = "firmsServiceCode";
            }
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        activity.initialteDisclaimer(rootView,activity);
        TextView serviceTitleTV = rootView.findViewById(R.id.titleApplicantTV);
        serviceTypeSpinner = rootView.findViewById(R.id.serviceTypeSpinner);
        droSpinner = rootView.findViewById(R.id.droSpinner);

        // These listeners only log; the selected positions are read later when proceed is pressed.
        droSpinner.setOnItemSelectedListener(this);
        serviceTypeSpinner.setOnItemSelectedListener(this);

        applicantName = rootView.findViewById(R.id.applicantNameET);
        mobileNumber = rootView.findViewById(R.id.mobileNumberET);

        amountLayout = rootView.findViewById(R.id.amountIL);
        amountEditText = rootView.findViewById(R.id.amountET);

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        chargesTextView = paymentDetailsView.findViewById(R.id.ChargesTV);
        serviceChargeTextView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        totalChargeTextView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);

        proceedButton = rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);

        Button resetButton = rootView.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);

        proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        Button continueSubmitTV = rootView.findViewById(R.id.proceedToPayButton);
        continueSubmitTV.setOnClickListener(this);

        // Both list requests are sent here. onFinish replaces the spinner contents with the
        // fetched lists under codes 101 and 102.
        loadDrList();
        loadServiceTypes();

        // Prefills the form from values stored in APIDao; a reset restores the same values.
        mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
        applicantName.setText(apiDao.getString("firstname", ""));

        // Placeholder entries from resources until the fetched lists replace them.
        Utils.setSpinnerValues(activity, serviceTypeSpinner, getResources().getStringArray(R.array.array_select_reg_service_type));

        Utils.setSpinnerValues(activity, droSpinner, getResources().getStringArray(R.array.array_select_dro));

        // The overlay views carry the id of the spinner they open a search for
        serviceTypeTrans = rootView.findViewById(R.id.serviceTypeSpinnerTrans);
        serviceTypeTrans.setTag(serviceTypeSpinner.getId());
        serviceTypeTrans.setOnClickListener(onClickListener);

        droSpinnerTrans = rootView.findViewById(R.id.droSpinnerTrans);
        droSpinnerTrans.setTag(droSpinner.getId());
        droSpinnerTrans.setOnClickListener(onClickListener);

        // Captured after the placeholders are set, so the baseline is the untouched form.
        initialData = getViewsDataForPrimary();
        serviceTitleTV.setText(serviceTitle);
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        return rootView;
    }

    /**
     * Shows the error text as a toast, whatever the request code.
     */
    @Override
    public void onError(String response, int X) {
        try {
            activity.showToast(activity, response);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The cases match the codes given to userRequest: 101 in loadDrList, 102 in loadServiceTypes
     * and 9 in fetchEcDetails. A reply that is not valid JSON throws in the JSONObject constructor
     * and is only logged by the outer catch.
     */
    @Override
    public void onFinish(Object response, int X) {
        try {
            switch (X) {
                case 101:
                    if (response == null) {
                        return;
                    }

                    TraceUtils.logE(TAG, "DR list: " + response.toString());

                    JSONObject reply = new JSONObject(response.toString());
                    String resCode = reply.optString("resCode");
                    // Only resCode "000" counts as success, compared ignoring case; any other code
                    // shows the reply's resDesc.
                    if ("000".equalsIgnoreCase(resCode)) {
                        droList = reply.optJSONArray("lstDrs");
                        // This local list shadows the field, which is why the field is reached as
                        // this.droList. Inserting the hint at index 0 shifts every name by one.
                        // For example, 3 DRs give 4 spinner items, and picking position 2 means
                        // droList index 1.
                        List<String> droList = Utils.getStringListFromJson(this.droList, "drName");
                        droList.add(0, activity.getString(R.string.reg_dro));
                        Utils.setSpinnerValues(activity, droSpinner, droList);
                    } else {
                        activity.showResDescMsg(reply, "resDesc");
                    }

                    break;

                case 102:
                    if (response == null) {
                        return;
                    }

                    TraceUtils.logE(TAG, "Service Types list: " + response.toString());

                    JSONObject reply1 = new JSONObject(response.toString());
                    String resCode1 = reply1.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode1)) {
                        // serviceListKey decides which array is read, either the society list or
                        // the firm list.
                        serviceTypes = reply1.optJSONArray(serviceListKey);
                        List<String> serviceList = Utils.getStringListFromJson(serviceTypes, serviceNameKey);
                        serviceList.add(0, activity.getString(R.string.reg_service_type));
                        Utils.setSpinnerValues(activity, serviceTypeSpinner, serviceList);
                    } else {
                        activity.showResDescMsg(reply1, "resDesc");
                    }

                    break;

                case 9:

                    if (response == null) {
                        return;
                    }

                    TraceUtils.logE(TAG, "EC Pay Details for EC: " + response.toString());
                    // The reply is stored even when it reports failure, but only a successful
                    // reply locks the form and shows the charges.
                    paymentDetails = new JSONObject(response.toString());
                    String resCode2 = paymentDetails.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode2)) {
                        setFormState(false);
                        return;
                    } else {
                        activity.showResDescMsg(paymentDetails, "resDesc");
                    }
                    break;

                default:
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment is shown again, it reports the department and service titles to the host
     * again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            Object tag = parent.getTag();
            TraceUtils.logE(TAG, "Spinner position: " + position + ", id: " + id + ", TAG: " + tag);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Called with the position picked in the search; a null spinner is ignored.
     */
    @Override
    public void selectedPosition(Integer pos, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + pos);
        if (spinner != null) {
            spinner.setSelection(pos);
        }
    }

    /**
     * Sends the DR list request as code 101 with a cached reply type. Unlike loadServiceTypes, the
     * cache key does not include serviceId.
     */
    private void loadDrList() {
        String BASE_URL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("stamps_dr_list");

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "STAMPS");
        item.setAttribute("Action", "9");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(item);
        task.setContentType("application/json");

        org.json.JSONObject body = new org.json.JSONObject();
        try {
            // The current time in milliseconds, as a string, is sent as the tid of this request.
            body.put("tid", "" + System.currentTimeMillis());
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
        } catch (org.json.JSONException e) {
            TraceUtils.logException(e);
        }

        String bodyJson = body.toString();
        task.userRequest(activity.getString(R.string.please_wait), 101, BASE_URL, bodyJson);
    }

    /**
     * Requests the fee for the chosen DR and service as code 9, with no caching. The Action header
     * is 23 for societies and 24 otherwise.
     */
    private void fetchEcDetails(String drCode, String serviceCode) {
        String BASE_URL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "STAMPS");
        item.setAttribute("Action", serviceId == Constants.REGISTRATIONS_SOCIETIES ? "23" : "24");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(item);
        TraceUtils.logE(TAG, "Request Headers: " + item);
        task.setContentType("application/json");

        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("tid", "" + System.currentTimeMillis());
            body.put("name", applicantName.getText().toString());
            // mobileNo is the stored account number, while phoneno is whatever is in the mobile
            // field, so the two can differ.
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("phoneno", mobileNumber.getText().toString());
            body.put("channel", "ANDROID");
            body.put("drcode", drCode);
            body.put("servicetype", serviceCode);
        } catch (org.json.JSONException e) {
            TraceUtils.logException(e);
        }

        String bodyJson = body.toString();
        task.userRequest(activity.getString(R.string.please_wait), 9, BASE_URL, bodyJson);
    }

    // Spinner position 0 holds the hint entry, so list index is position - 1
    private String getSelectedDrCode() {
        // With the hint selected, position 0 becomes index -1, and with no selection (-1) it
        // becomes -2. Either way get throws, as does a null droList, and the method returns an
        // empty string.
        try {
            JSONObject object = (JSONObject) droList.get(droSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(object, "drCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Same index mapping as getSelectedDrCode, but reads drName.
     */
    private String getSelectedDrName() {
        try {
            JSONObject object = (JSONObject) droList.get(droSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(object, "drName");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Same position - 1 mapping over serviceTypes, reading the code field chosen by serviceId. It
     * falls back to an empty string on any failure.
     */
    private String getSelectedServiceType() {
        try {
            JSONObject object = (JSONObject) serviceTypes.get(serviceTypeSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(object, serviceCodeKey);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Same mapping as getSelectedServiceType, reading the name field instead.
     */
    private String getSelectedServiceName() {
        try {
            JSONObject object = (JSONObject) serviceTypes.get(serviceTypeSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(object, serviceNameKey);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Sends the service type request as code 102. The cache key includes serviceId so society and
     * firm lists are cached apart, and the Action header is 10 for societies and 11 otherwise.
     */
    private void loadServiceTypes() {
        String BASE_URL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("stamps_service_type" + serviceId);

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "STAMPS");
        item.setAttribute("Action", serviceId == Constants.REGISTRATIONS_SOCIETIES ? "10" : "11");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(item);
        TraceUtils.logE(TAG, "Request Headers: " + item);
        task.setContentType("application/json");

        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("tid", "" + System.currentTimeMillis());
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
        } catch (org.json.JSONException e) {
            TraceUtils.logException(e);
        }

        String bodyJson = body.toString();
        task.userRequest(activity.getString(R.string.please_wait), 102, BASE_URL, bodyJson);
    }

    /**
     * Checks run in order and stop at the first failure. Text fields get an inline error and
     * focus, and spinners get a toast. A position of 0 or less catches both the hint entry and no
     * selection (-1).
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            applicantName.setError(activity.getString(R.string.p_e_name_of_remitter));
            applicantName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(activity.getString(R.string.p_e_mobile_number));
            mobileNumber.requestFocus();
            return false;
        }

        if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumber.requestFocus();
            return false;
        }

        if (droSpinner.getSelectedItemPosition() <= 0) {
            // The p_ string is formatted with the label of the missing field.
            activity.showToast(activity, activity.getString(R.string.p_, activity.getString(R.string.reg_dro)));
            return false;
        }

        if (serviceTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_, activity.getString(R.string.reg_service_type)));
            return false;
        }

        return true;
    }

    /**
     * true returns the form to its editable first step; false locks it and shows the charges from
     * paymentDetails, which must be non-null at that point.
     */
    private void setFormState(boolean isResetState) {
        if (isResetState) {
            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.GONE);
            amountEditText.setEnabled(true);
            amountEditText.setText("");
            applicantName.setEnabled(true);
            mobileNumber.setEnabled(true);
            mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
            applicantName.setText(apiDao.getString("firstname", ""));
            applicantName.setError(null);
            mobileNumber.setError(null);
            amountLayout.setVisibility(View.GONE);
            // Puts back the overlay listeners that the locked state removed.
            serviceTypeTrans.setOnClickListener(onClickListener);
            // Rebuilds both spinners from the stored arrays with the hint first again, resetting
            // the selection to position 0.
            List<String> serviceList = Utils.getStringListFromJson(serviceTypes, serviceNameKey);
            serviceList.add(0, activity.getString(R.string.reg_service_type));
            serviceTypeSpinner.setSelection(0);
            Utils.setSpinnerValues(activity, serviceTypeSpinner, serviceList);
            droSpinnerTrans.setOnClickListener(onClickListener);
            List<String> droList = Utils.getStringListFromJson(this.droList, "drName");
            droList.add(0, activity.getString(R.string.reg_dro));
            droSpinner.setSelection(0);
            Utils.setSpinnerValues(activity, droSpinner, droList);
            // Clearing the stored reply means proceedToPayment cannot reuse an earlier fee.
            paymentDetails = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);
            amountEditText.setEnabled(false);
            applicantName.setEnabled(false);
            mobileNumber.setEnabled(false);
            // Removing the overlay listeners stops the search from opening while the fetched
            // charges are on screen.
            serviceTypeTrans.setOnClickListener(null);
            droSpinnerTrans.setOnClickListener(null);

            paymentDetailsView.setVisibility(View.VISIBLE);
            // Each figure is prefixed with the rupee symbol; optString gives an empty string when
            // a key is missing from the reply.
            chargesTextView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("totalamount")));
            serviceChargeTextView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("servicecharge")));
            totalChargeTextView.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("payableamount")));
        }
    }

    /**
     * Combines the fee reply (challan, product codes, amounts) with the current selections and
     * typed fields into one JSON body. It wraps that body in PaymentValues with service STAMPS and
     * action id 6, then hands it to the payment mode screen. Any failure is only logged.
     */
    private void proceedToPayment() {

        org.json.JSONObject paymentJson = new org.json.JSONObject();
        try {
            paymentJson.put("tid", "" + System.currentTimeMillis());
            paymentJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            paymentJson.put("channel", "ANDROID");
            paymentJson.put("service", "STAMPS");

            paymentJson.put("challanno", paymentDetails.optString("echallan"));
            paymentJson.put("subservice", paymentDetails.optString("subservice"));
            paymentJson.put("pcode", paymentDetails.optString("pcode"));
            paymentJson.put("pdesc", paymentDetails.optString("pdesc"));
            paymentJson.put("servicetype", getSelectedServiceType());
            paymentJson.put("servicename", getSelectedServiceName());
            paymentJson.put("drcode", getSelectedDrCode());
            paymentJson.put("drname", getSelectedDrName());
            paymentJson.put("name", applicantName.getText().toString());
            paymentJson.put("phoneno", mobileNumber.getText().toString());

            paymentJson.put("totalamount", paymentDetails.optString("totalamount"));
            paymentJson.put("amount", paymentDetails.optString("amount"));
            paymentJson.put("servicecharge", paymentDetails.optString("servicecharge"));
            TraceUtils.logE(TAG, "Complete Json for " +
                    "Societies Transaction number: " + "\n" + paymentJson.toString());

            PaymentValues values = new PaymentValues();
            // The amount shown for payment comes from payableamount, while totalamount, amount and
            // servicecharge travel in the body.
            values.setAmountToBePaid(paymentDetails.optString("payableamount"));
            values.setServiceNameValue(serviceTitle);
            values.setApplicationNumber(paymentDetails.optString("echallan"));
            values.setBodyJson(paymentJson.toString());
            values.setServiceType("STAMPS");
            values.setActionId("6");
            values.setDescValue(paymentDetails.optString("subservice"));
            activity.launchPaymentModeOptions(values);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * The restricted-time check runs first and short-circuits. After validation both positions are
     * at least 1, so the position - 1 indexes are non-negative. If a list is missing or shorter
     * than its spinner, the exception propagates to onClick's catch.
     */
    private void onClickProceedButton(View view) throws JSONException {
        if (!activity.isRestrictedTime(serviceId) && validateInputs())
            fetchEcDetails(Utils.getString(((org.json.JSONObject) droList.get(droSpinner.getSelectedItemPosition() - 1)), "drCode"), Utils.getString(((org.json.JSONObject) serviceTypes.get(serviceTypeSpinner.getSelectedItemPosition() - 1)), serviceCodeKey));
    }

    private void onClickResetButton(View view) {
        setFormState(true);
    }

    /**
     * Checks the restricted time and validates again before asking for confirmation.
     */
    private void onClickProceedToPayButton(View view) {
        if (!activity.isRestrictedTime(serviceId) && validateInputs())
            showConfirmationDialog();
    }

    /**
     * Closes the dialog and checks the restricted time once more, without validating again, before
     * building the payment.
     */
    private void onClickContinueSubmitTV(View view) {
        activity.closeDialog(confirmDialog);
        if (!activity.isRestrictedTime(serviceId)) {
            proceedToPayment();
        }
    }

    /**
     * The dialog is kept in confirmDialog so onClickContinueSubmitTV can close it. It receives
     * this fragment as its parent.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
