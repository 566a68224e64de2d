/*
 * Lets a user buy stamps in two steps: it loads the stamp services from the server, takes a stamp
 * type, denomination and quantity, asks for a charge quote, then passes the quote to the app's
 * payment flow. onCreateView builds the form and calls fetchStampServices, whose reply reaches
 * onFinish as request code 1 and fills the stamp-type spinner; picking a type in onItemSelected
 * loads that type's denominations. The proceed button validates and calls submitStampRequest,
 * whose reply (request code 2) is kept in paymentDetails and makes setSummaryMode show a locked
 * view with the charges. Pay opens a ConfirmDetailsDialog, and its continue action runs
 * launchPayment. The sroType field, changed through onSelectedSro, picks the action codes and
 * sub-service used by the requests.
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

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamps - Sale of stamps
 */
public class SaleOfStampsPay extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback, UpdateParigiCallback {

    /**
     * Tag used for TraceUtils log entries from this class.
     */
    private final String logTag = SaleOfStampsPay.class.getName();
    /**
     * Snapshot of the primary views' text taken at the end of onCreateView; isDirty compares
     * against it to decide whether back needs a confirmation.
     */
    private String initialData = "";

    private TAppFolio activity;
    private OnFragmentInteractionListener listener;
    /**
     * "NP" by default; any other value changes the action codes in submitStampRequest and
     * launchPayment and sets the sub-service to SOS_DHARANI. Only onSelectedSro changes it.
     */
    private String sroType = "NP";

    private View rootView, paymentDetailsView;
    private TextInputLayout amountLayout;
    private Spinner stampTypeSpinner, denominationSpinner;
    /**
     * Overlays on the two spinners; each carries its spinner's view id as tag so the shared
     * onClickListener can find the spinner and open a search list. Their listeners are removed
     * while a quote is shown.
     */
    private View stampTypeOverlay, denominationOverlay;
    private EditText applicantNameInput, mobileNumberInput, quantityInput, amountInput;
    private Button proceedButton, proceedToPayButton;

    // Service details from arguments
    private int serviceId;
    private String serviceTitle, deptTitle;

    /**
     * Set to this fragment and passed to launchSearch, so the chosen search result comes back
     * through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private TextView chargesText, serviceChargeText, totalChargeText;
    /**
     * Kept so the continue click can close the same dialog instance before payment starts.
     */
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Server quote from the second request; null until a reply arrives and reset to null by
     * setSummaryMode(true). The payment view and launchPayment read totalamount, servicecharge,
     * payableamount, echallan, subservice, pcode and pdesc from it.
     */
    private JSONObject paymentDetails;
    /**
     * Service list from the first reply's lstStampServices; spinner position p matches index p - 1
     * here because position 0 holds a hint.
     */
    private JSONArray stampServices;

    /**
     * Sends the entered order to get a quote; the reply comes back to onFinish under request code
     * 2. The Action header is "15" for sroType "NP" and "37" for any other value. Stamp code and
     * denomination come from helpers that return "" instead of throwing, so a bad selection still
     * produces a request body.
     */
    private void submitStampRequest() {
        final String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask myTask = new HTTPPostTask(activity, this);
        myTask.setSignatureEnable(true);
        Item itemheaders = APIConstants.getReqHeaders(activity);
        itemheaders.setAttribute("Service", "STAMPS");
        itemheaders.setAttribute("Action", sroType.equals("NP") ? "15" : "37");
        itemheaders.setAttribute("purpose", "Get Sale of stamps");
        itemheaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        myTask.setHeaders(itemheaders);
        TraceUtils.logE(logTag, "Request Headers: " + itemheaders);
        myTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // The current time in milliseconds, as a string, serves as the request's tid; each
            // request built here stamps its own.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("name", applicantNameInput.getText().toString());
            // mobileNo is the user's stored number, while phoneno is what was typed in the form;
            // the two can differ.
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("phoneno", mobileNumberInput.getText().toString());
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("stamptype", getStampServiceCode());
            jsonObject.put("stampamount", getSelectedDenomination());
            jsonObject.put("quantity", quantityInput.getText().toString());
            jsonObject.put("srotype", sroType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqBody = jsonObject.toString();
        myTask.userRequest(activity.getString(R.string.please_wait), 2, url, reqBody);
    }

    private String getSelectedDenomination() {
        try {
            // A non-String adapter item fails the cast and falls to the catch, giving "".
            return (String) denominationSpinner.getSelectedItem();
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Maps the stamp-type spinner position back to the service list by subtracting one for the
     * hint row; for example position 2 reads stampServices index 1. At position 0, or before the
     * list has loaded, the lookup throws and the method returns "".
     */
    private String getStampServiceCode() {
        try {
            return Utils.getString(
                    (JSONObject) stampServices.get(stampTypeSpinner.getSelectedItemPosition() - 1),
                    "stampServiceCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Same position-to-index lookup as getStampServiceCode, reading the display name instead of
     * the code; used only in the payment body.
     */
    private String getStampServiceName() {
        try {
            return Utils.getString(
                    (JSONObject) stampServices.get(stampTypeSpinner.getSelectedItemPosition() - 1),
                    "stampServiceName");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Loads the stamp services for the given action ("12" or "33"); the reply is handled in
     * onFinish case 1.
     */
    private void fetchStampServices(String action) {
        final String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask myTask = new HTTPPostTask(activity, this);
        myTask.setSignatureEnable(true);
        myTask.setCacheType(1);
        // The cache key includes the action, so each action's list is cached under its own key and
        // switching sroType does not reuse the other list.
        myTask.setCacheParam("stamp_types_" + action);
        Item itemHeaders = APIConstants.getReqHeaders(activity);
        itemHeaders.setAttribute("Service", "STAMPS");
        itemHeaders.setAttribute("Action", action);
        itemHeaders.setAttribute("purpose", "GetStampServicesList");
        itemHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        myTask.setHeaders(itemHeaders);
        TraceUtils.logE("EC", "Request Headers: " + itemHeaders);
        myTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqBody = jsonObject.toString();
        myTask.userRequest(activity.getString(R.string.please_wait), 1, url, reqBody);
    }

    /**
     * Shared by both spinner overlays; openSpinnerSearch reads the spinner id from the clicked
     * view's tag.
     */
    public View.OnClickListener onClickListener = v -> openSpinnerSearch(v);

    /**
     * Checks fields in screen order and stops at the first failure, setting an error and focus on
     * text fields or showing a toast for spinners. Position 0 is the hint row, so position 0 or
     * below counts as nothing chosen. A quantity that is not a whole number makes parseInt throw;
     * the exception reaches onClick's catch, which logs it, and nothing is sent. Zero or a
     * negative quantity gets its own message.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(applicantNameInput.getText().toString().trim())) {
            applicantNameInput.setError(activity.getString(R.string.p_e_name_of_remitter));
            applicantNameInput.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(mobileNumberInput.getText().toString().trim())) {
            mobileNumberInput.setError(activity.getString(R.string.p_e_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        }
        if (!Utils.isMobileNumberValid(mobileNumberInput.getText().toString().trim())) {
            mobileNumberInput.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        }
        if (stampTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_stamp_type));
            return false;
        }
        if (denominationSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_stamp_denomination));
            return false;
        }
        String quantity = quantityInput.getText().toString().trim();
        if (TextUtils.isEmpty(quantity)) {
            quantityInput.setError(activity.getString(R.string.p_e_quantity));
            quantityInput.requestFocus();
            return false;
        }
        if (Integer.parseInt(quantity) <= 0) {
            quantityInput.setError(activity.getString(R.string.p_e_v_quantity));
            quantityInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A clean form returns false; a dirty one returns whatever displayGoBackConfirmation returns.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * The overlay's tag holds the spinner's view id, set in onCreateView. The spinner's first
     * item, the hint, becomes the search title, and the adapter's full item list, hint included,
     * becomes the search data; the choice returns through selectedPosition. Any cast or lookup
     * failure is logged and no search opens.
     */
    private void openSpinnerSearch(View v) {
        try {
            int viewID = (int) v.getTag();
            Spinner spinner = rootView.findViewById(viewID);
            if (spinner != null) {
                Object object = spinner.getItemAtPosition(0);
                if (object != null) {
                    JSONArray jsonArray = Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems());
                    activity.launchSearch(object.toString(), jsonArray, spinnerCallback, spinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * true resets the form to editable entry and clears the quote; false locks the inputs and
     * shows the charges from paymentDetails, so false must only follow a quote reply.
     */
    private void setSummaryMode(boolean isSummary) {
        if (isSummary) {
            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.GONE);
            amountInput.setEnabled(true);
            quantityInput.setText("");
            amountInput.setText("");
            mobileNumberInput.setText(apiDao.getString("userMobileNumber", ""));
            applicantNameInput.setText(apiDao.getString("firstname", ""));
            applicantNameInput.setError(null);
            mobileNumberInput.setError(null);
            quantityInput.setError(null);
            applicantNameInput.setEnabled(true);
            mobileNumberInput.setEnabled(true);
            quantityInput.setEnabled(true);
            amountLayout.setVisibility(View.GONE);
            stampTypeOverlay.setOnClickListener(onClickListener);
            denominationOverlay.setOnClickListener(onClickListener);
            // Rebuilds the stamp-type list from the loaded stampServices without refetching,
            // keeping the hint at position 0.
            List<String> stampServiceNames = Utils.getStringListFromJson(stampServices, "stampServiceName");
            stampServiceNames.add(0, activity.getString(R.string.select_stamptype));
            stampTypeSpinner.setSelection(0);
            Utils.setSpinnerValues(activity, stampTypeSpinner, stampServiceNames);
            Utils.setSpinnerValues(activity, denominationSpinner, getResources().getStringArray(R.array.array_select_denomination));
            // Clearing the quote here goes with hiding the pay button, the path that leads to
            // launchPayment.
            paymentDetails = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);
            amountInput.setEnabled(false);
            applicantNameInput.setEnabled(false);
            mobileNumberInput.setEnabled(false);
            quantityInput.setEnabled(false);
            // Removing overlay listeners stops the spinners from being changed while the shown
            // quote depends on them.
            stampTypeOverlay.setOnClickListener(null);
            denominationOverlay.setOnClickListener(null);
            paymentDetailsView.setVisibility(View.VISIBLE);
            // Each label is the rupee symbol, a space and the server string; a missing key gives
            // an empty string from optString.
            chargesText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("totalamount")));
            serviceChargeText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("servicecharge")));
            totalChargeText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), paymentDetails.optString("payableamount")));
        }
    }

    /**
     * Text of the two spinners and three inputs via getCurrentText; the same view list builds the
     * initial snapshot and later comparisons, so both stay in step.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> primaryViews = new ArrayList<>();
        primaryViews.add(stampTypeSpinner);
        primaryViews.add(denominationSpinner);
        primaryViews.add(applicantNameInput);
        primaryViews.add(mobileNumberInput);
        primaryViews.add(quantityInput);
        return getCurrentText(primaryViews);
    }

    /**
     * Dirty when the current text differs, ignoring case, from the snapshot or when the inherited
     * isDirty flag is set. If reading the views throws, it reports clean.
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.proceedButton) {
                // The time restriction is checked before validation, so at a restricted time no
                // field errors are shown.
                if (!activity.isRestrictedTime(serviceId) && validateInputs()) {
                    submitStampRequest();
                }
            } else if (id == R.id.resetButton) {
                setSummaryMode(true);
            } else if (id == R.id.proceedToPayButton) {
                if (!activity.isRestrictedTime(serviceId)) {
                    showConfirmationDialog();
                }
            } else if (id == R.id.continueSubmitTV) {
                // The dialog is closed first, whether or not payment is then allowed.
                activity.closeDialog(confirmDialog);
                if (!activity.isRestrictedTime(serviceId)) {
                    launchPayment();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the payment body from the quote and the locked form values, then hands PaymentValues
     * to the activity's payment mode screen. For sroType "NP" the sub-service and description come
     * from the quote and the action id is "6"; otherwise both use SOS_DHARANI and the action id is
     * "43". It reads paymentDetails directly, so a null quote throws and is only logged.
     */
    private void launchPayment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", "STAMPS");
            jsonObject.put("challanno", paymentDetails.optString("echallan"));
            if (sroType.equals("NP")) {
                jsonObject.put("subservice", paymentDetails.optString("subservice"));
            } else {
                jsonObject.put("subservice", "SOS_DHARANI");
            }
            jsonObject.put("pcode", paymentDetails.optString("pcode"));
            jsonObject.put("stamptype", getStampServiceCode());
            jsonObject.put("stampname", getStampServiceName());
            jsonObject.put("name", applicantNameInput.getText().toString());
            jsonObject.put("phoneno", mobileNumberInput.getText().toString());
            jsonObject.put("totalamount", paymentDetails.optString("totalamount"));
            jsonObject.put("servicecharge", paymentDetails.optString("servicecharge"));
            jsonObject.put("pdesc", paymentDetails.optString("pdesc"));
            jsonObject.put("stampamount", denominationSpinner.getSelectedItem());
            jsonObject.put("quantity", quantityInput.getText().toString());
            jsonObject.put("srotype", sroType);
            TraceUtils.logE(logTag, "Complete Json for EC Transaction number: \n" + jsonObject.toString());
            PaymentValues paymentValues = new PaymentValues();
            // The amount charged is payableamount, while totalamount and servicecharge travel
            // separately in the body.
            paymentValues.setAmountToBePaid(paymentDetails.optString("payableamount"));
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(paymentDetails.optString("echallan"));
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("STAMPS");

            if (sroType.equals("NP")) {
                paymentValues.setActionId("6");
                paymentValues.setDescValue(paymentDetails.optString("subservice"));
            } else {
                paymentValues.setActionId("43");
                paymentValues.setDescValue("SOS_DHARANI");
            }

            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize language
        String[] locale_prefix = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied on every call, before the cached view check, so a reused view
        // still follows the current language setting.
        Utils.setLocale(activity, locale_prefix[APIDao.getInstance(activity).getLocaleIndex()]);

        spinnerCallback = this;
        // The inflated view is kept across calls; when it exists, the rest of the setup and the
        // service fetch are skipped and the existing state is shown.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_sale_of_stamps_pay, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);

        if (getArguments() != null) {
            // Without arguments serviceId stays 0 and the titles stay null; these feed the
            // restricted-time checks, analytics and the title text.
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // Initializing and setting prerequisite and description layout
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        // Disclaimer with Dynamic links
        activity.initialteDisclaimerDynamic(rootView, activity, activity.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new));

        // Initializing views
        TextView titleApplicantTV = rootView.findViewById(R.id.titleApplicantTV);
        stampTypeSpinner = rootView.findViewById(R.id.stampTypeSpinner);
        denominationSpinner = rootView.findViewById(R.id.denominationSpinner);
        stampTypeSpinner.setOnItemSelectedListener(this);
        denominationSpinner.setOnItemSelectedListener(this);
        applicantNameInput = rootView.findViewById(R.id.applicantNameET);
        mobileNumberInput = rootView.findViewById(R.id.mobileNumberET);
        quantityInput = rootView.findViewById(R.id.quanityET);
        amountLayout = rootView.findViewById(R.id.amountIL);
        amountInput = rootView.findViewById(R.id.amountET);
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
        mobileNumberInput.setText(apiDao.getString("userMobileNumber", ""));
        applicantNameInput.setText(apiDao.getString("firstname", ""));
        // Placeholder lists until the service reply replaces the stamp types.
        Utils.setSpinnerValues(activity, stampTypeSpinner, getResources().getStringArray(R.array.array_select_stamp_type));
        Utils.setSpinnerValues(activity, denominationSpinner, getResources().getStringArray(R.array.array_select_denomination));
        stampTypeOverlay = rootView.findViewById(R.id.stampTypeSpinnerTrans);
        stampTypeOverlay.setTag(stampTypeSpinner.getId());
        stampTypeOverlay.setOnClickListener(onClickListener);
        denominationOverlay = rootView.findViewById(R.id.denominationSpinnerTras);
        denominationOverlay.setTag(denominationSpinner.getId());
        denominationOverlay.setOnClickListener(onClickListener);
        // The snapshot is taken after the default name and mobile number are filled in, so those
        // prefilled values do not count as changes.
        initialData = getViewsDataForPrimary();
        titleApplicantTV.setText(serviceTitle);
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        // Starts with action "12", the same action onSelectedSro uses for any sroType other than
        // "P".
        fetchStampServices("12");
        return rootView;
    }

    @Override
    public void onError(String errMsg, int network_req) {
        try {
            activity.showToast(activity, errMsg);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Request code 1 is the service list and 2 the quote. A null result returns without any
     * message.
     */
    @Override
    public void onFinish(Object result, int requestCode) {
        switch (requestCode) {
            case 1:
                try {
                    if (result == null) return;
                    TraceUtils.logE(logTag, "Stamp types: " + result.toString());
                    JSONObject response = new JSONObject(result.toString());
                    // "000" is treated as success; any other code shows the resDesc message.
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        stampServices = response.optJSONArray("lstStampServices");
                        List<String> stampServiceNames = Utils.getStringListFromJson(stampServices, "stampServiceName");
                        stampServiceNames.add(0, activity.getString(R.string.select_stamptype));
                        Utils.setSpinnerValues(activity, stampTypeSpinner, stampServiceNames);
                        // With exactly one service, position 1 (the single real entry) is chosen
                        // and the spinner locked; the selection change runs onItemSelected, which
                        // loads its denominations.
                        if (stampServices.length() == 1) {
                            stampTypeSpinner.setSelection(1);
                            stampTypeSpinner.setEnabled(false);
                        } else
                            stampTypeSpinner.setEnabled(true);
                    } else {
                        activity.showResDescMsg(response, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            case 2:
                if (result == null) return;
                try {
                    TraceUtils.logE(logTag, "Sale of stamp Pay Details: " + result.toString());
                    // Stored before the resCode check, so a failed quote still replaces
                    // paymentDetails, though the form stays in entry mode.
                    paymentDetails = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(paymentDetails.optString("resCode"))) {
                        setSummaryMode(false);
                    } else {
                        activity.showResDescMsg(paymentDetails, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
    }

    /**
     * Only the stamp-type spinner drives anything here: a real choice loads that service's
     * stampServiceAmount values, under a hint row, into the denomination spinner, and the hint row
     * restores the default denomination list. Both branches replace the denomination list, so a
     * new type choice drops any earlier denomination.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.stampTypeSpinner) {
                if (position > 0) { // Just to avoid hint text
                    // Resetting the depending denomination spinner
                    Utils.setSpinnerValues(activity, denominationSpinner, getResources().getStringArray(R.array.array_select_stamp_type));
                    // position - 1 skips the hint row; for example position 1 reads the first
                    // service.
                    JSONObject selectedObj = stampServices.getJSONObject(position - 1);
                    if (selectedObj != null) {
                        JSONArray stampAllowedArray = selectedObj.optJSONArray("stampServiceAmount");
                        List<String> stamps = Utils.getStringListFromJson(stampAllowedArray);
                        stamps.add(0, activity.getString(R.string.select_stamp_denomination));
                        Utils.setSpinnerValues(activity, denominationSpinner, stamps);
                    }
                } else {
                    // Resetting the depending denomination spinner
                    Utils.setSpinnerValues(activity, denominationSpinner, getResources().getStringArray(R.array.array_select_denomination));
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
    public void onSelectedSro(String sroType) {
        // Stored before refetching so the next quote and payment use the new value; "P" fetches
        // with action "33", anything else with "12".
        this.sroType = sroType;
        fetchStampServices(sroType.equals("P") ? "33" : "12");
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null)
            spinner.setSelection(position);
    }

    /**
     * A new dialog is made on each call with this fragment as parent; onClick's continueSubmitTV
     * branch closes this instance and then starts payment.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
