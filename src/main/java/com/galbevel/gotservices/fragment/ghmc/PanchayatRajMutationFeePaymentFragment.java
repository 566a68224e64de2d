/*
 * Runs a fee payment flow across cascading location pickers. When the view is first built it
 * requests a district list. Each district or mandal chosen through the search dialog fetches the
 * next level (mandals, then villages) into spinners whose position 0 is a prompt. Valid selections
 * plus an application ID post a details request, and a reply with resCode "000" locks the inputs
 * and renders the returned fields as label/value rows. Proceed-to-pay opens a confirmation dialog
 * whose continue click builds a PaymentValues from the stored total and reply. Replies come back
 * through onFinish, dispatched by request id 502, 508, 509 or 1001.
 */
package com.galbevel.gotservices.fragment.ghmc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SpinnerCallback so that picks made in the activity's search dialog come back to
 * selectedPosition and drive the next list request.
 */
public class PanchayatRajMutationFeePaymentFragment extends Parent implements SpinnerCallback {
    // region Constants
    private final String logTag = PanchayatRajMutationFeePaymentFragment.class.getName();

    /**
     * Insertion order of this map sets the on-screen row order of the details; values below uses
     * the same keys, and both are rebuilt on each populateMutationDetails call.
     */
    private final LinkedHashMap<String, String> labels = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();
    // endregion

    // region Views
    /**
     * District name element.
     */
    private TextInputLayout districtNameLayout;

    /**
     * Shows the chosen district name and opens the search dialog when clicked; the real selection
     * lives in districtSpinner.
     */
    private EditText districtNameEdit;

    /**
     * District spinner view.
     */
    private Spinner districtSpinner;

    /**
     * Mandal name element.
     */
    private TextInputLayout mandalNameLayout;

    private EditText mandalNameEdit;

    /**
     * Mandal spinner view.
     */
    private Spinner mandalSpinner;

    /**
     * Village name element.
     */
    private TextInputLayout villageNameLayout;

    private EditText villageNameEdit;

    /**
     * Village spinner view.
     */
    private Spinner villageSpinner;

    /**
     * Application ID view.
     */
    private EditText applicationIdEdit;

    /**
     * Button to submit the details.
     */
    private Button submitDetailsButton;

    /**
     * Header for submit details.
     */
    private RelativeLayout submitDetailsHeader;

    /**
     * Submit details expansion view arrow
     */
    private ImageView submitDetailsArrow;

    /**
     * Container view for submit details.
     */
    private LinearLayout submitDetailsInner;

    /**
     * Mutation details expansion view arrow
     */
    private ImageView mutationDetailsArrow;

    /**
     * Container view for mutation details.
     */
    private LinearLayout mutationDetailsInner;
    // endregion

    // region Declarations
    private TAppFolio folioActivity;

    /**
     * Set in onAttach by casting the host context, and used to push the service title whenever the
     * fragment becomes visible.
     */
    private Parent.OnFragmentInteractionListener interactionListener;

    /**
     * Assigned to this in onCreateView and handed to launchSearch, so search results arrive in
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    // endregion

    private int serviceId;

    /**
     * Cached after the first inflation; onCreateView returns it directly on later calls, so the
     * views and their entered values are reused instead of rebuilt.
     */
    private View rootView;

    /**
     * Made visible in onFinish only after a successful details reply.
     */
    private View mutationDetailsView;

    private ScrollView scrollView;

    /**
     * A new instance is created by each showConfirmationDialog call; onClick closes it on the
     * continue and verify clicks.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;

    /**
     * Source of the stored user mobile number sent in every request body.
     */
    private APIDao apiDao;

    /**
     * Holds the whole 1001 reply, stored even when resCode is not "000"; populateMutationDetails
     * reads the display fields from it and launchPayment reads strReqId.
     */
    private JSONObject mutationDetails;

    /**
     * Container for the {@link #mutationDetailsView} key-value elements.
     */
    private LinearLayout mutationItemsContainer;

    /**
     * Total charge amount to be paid.
     */
    private Double totalAmount = 0.d;

    /**
     * These three arrays are null until their first successful reply and are replaced on each
     * later one. Because a prompt is inserted at spinner position 0, array index i matches spinner
     * position i + 1.
     */
    private JSONArray districtList;
    private JSONArray mandalList;
    private JSONArray panchayatList;

    /**
     * Read from the fragment arguments and used as the screen title, the analytics screen name and
     * the payment service name.
     */
    private String serviceTitle;

    /**
     * Disables all the input views.
     */
    private void disableInputs() {
        // Called after a successful details reply; the three name fields are disabled through
        // their TextInputLayout wrappers, while the spinners themselves are left as they are.
        districtNameLayout.setEnabled(false);
        mandalNameLayout.setEnabled(false);
        villageNameLayout.setEnabled(false);
        applicationIdEdit.setEnabled(false);
    }

    /**
     * Requests for mutation details.
     */
    private void requestMutationDetails() {
        // The reply is routed to onFinish under request id 1001; the Service and Action headers
        // pick the backend operation, with Action 101 here versus 98, 99 and 100 for the list
        // requests.
        String url = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask task = new HTTPPostTask(folioActivity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "ESEVA");
        headers.setAttribute("Action", "101");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("Get TIN Details", "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            // The current time in milliseconds, as a string, gives each request a fresh tid.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            // Positions are reduced by one to skip the prompt row; for example spinner position 3
            // reads districtList index 2. onClick calls this only after validateInputs has
            // confirmed that all three positions are above 0.
            String dCode = Utils.getString((JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1), "districtCode");
            String dName = Utils.getString((JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1), "districtName");
            String mCode = Utils.getString((JSONObject) mandalList.get(mandalSpinner.getSelectedItemPosition() - 1), "mandalCode");
            String mName = Utils.getString((JSONObject) mandalList.get(mandalSpinner.getSelectedItemPosition() - 1), "mandalName");
            String pCode = Utils.getString((JSONObject) panchayatList.get(villageSpinner.getSelectedItemPosition() - 1), "panchayatCode");
            String pName = Utils.getString((JSONObject) panchayatList.get(villageSpinner.getSelectedItemPosition() - 1), "panchayatName");
            // Each location is sent as code and name joined by a single "#".
            jsonObject.put("districtcode", dCode + "#" + dName);
            jsonObject.put("mandalcode", mCode + "#" + mName);
            jsonObject.put("panchaytcode", pCode + "#" + pName);
            jsonObject.put("appno", applicationIdEdit.getText().toString().trim());
        } catch (JSONException je) {
            TraceUtils.logException(je);
        }
        String data = jsonObject.toString();
        task.userRequest(folioActivity.getString(R.string.please_wait), 1001, url, data);
    }

    /**
     * Validates user inputs.
     *
     * @return true, if all inputs are valid; else false
     */
    private boolean validateInputs() {
        // Checks run in order district, mandal, village, application ID. The first failure expands
        // the submit section with a message for that field and returns false, so later checks do
        // not run.
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            folioActivity.collapseExpandDetails(scrollView, submitDetailsInner, submitDetailsArrow, true, districtNameEdit, folioActivity.getString(R.string.p_s_district), true);
            return false;
        }

        if (mandalSpinner.getSelectedItemPosition() <= 0) {
            folioActivity.collapseExpandDetails(scrollView, submitDetailsInner, submitDetailsArrow, true, mandalNameEdit, folioActivity.getString(R.string.p_s_mandal), true);
            return false;
        }

        if (villageSpinner.getSelectedItemPosition() <= 0) {
            folioActivity.collapseExpandDetails(scrollView, submitDetailsInner, submitDetailsArrow, true, villageNameEdit, folioActivity.getString(R.string.p_s_village_ward), true);
            return false;
        }

        // Trimming means an ID made only of spaces counts as empty.
        if (TextUtils.isEmpty(applicationIdEdit.getText().toString().trim())) {
            folioActivity.collapseExpandDetails(scrollView, submitDetailsInner, submitDetailsArrow, true, applicationIdEdit, folioActivity.getString(R.string.p_e, applicationIdEdit.getHint()), false);
            return false;
        }

        return true;
    }

    /**
     * Performs actions on editor action event.
     *
     * @param editText EditText
     * @param v        View
     * @param actionId int
     * @param event    key event
     * @return always true
     */
    private boolean handleEditorAction(final EditText editText, final TextView v, final int actionId, final KeyEvent event) {
        // Only a DONE action from a view whose id is licenceNumberET clicks the submit button; the
        // listener is attached to applicationIdEdit in onCreateView.
        if (actionId == EditorInfo.IME_ACTION_DONE && editText.getId() == R.id.licenceNumberET) {
            submitDetailsButton.callOnClick();
        }
        // Returning true consumes every editor action, so the system's default handling for it
        // does not run.
        return true;
    }

    /**
     * Fills the mutation details.
     */
    private void populateMutationDetails() {
        // Clearing the old rows and both maps keeps a repeated successful reply from stacking
        // duplicate rows.
        mutationItemsContainer.removeAllViews();

        labels.clear();
        values.clear();

        labels.put("name", folioActivity.getString(R.string.name));
        labels.put("relationName", folioActivity.getString(R.string.mee_seva_prompt_relation_name));
        labels.put("surName", folioActivity.getString(R.string.surname));
        labels.put("transfertype", folioActivity.getString(R.string.transfer_type));
        labels.put("gpStatus", folioActivity.getString(R.string.gp_status));
        labels.put("plotNo", folioActivity.getString(R.string.plot_no));
        labels.put("propertytype", folioActivity.getString(R.string.property_type));
        labels.put("userCharges", folioActivity.getString(R.string.user_charges));
        labels.put("bettermentFee", folioActivity.getString(R.string.betterment_fee));
        labels.put("totalAmount", folioActivity.getString(R.string.prompt_total_charge));

        // optString returns an empty string for a missing key, so every key gets a non-null value
        // and a missing field shows as an empty row rather than being skipped.
        values.put("name", mutationDetails.optString("name"));
        values.put("relationName", mutationDetails.optString("relationName"));
        values.put("surName", mutationDetails.optString("surName"));
        values.put("transfertype", mutationDetails.optString("transfertype"));
        values.put("gpStatus", mutationDetails.optString("gpStatus"));
        values.put("plotNo", mutationDetails.optString("plotNo"));
        values.put("propertytype", mutationDetails.optString("propertytype"));
        // Charge rows get the rupee symbol resource and a space in front of the raw reply text.
        values.put("userCharges", String.format(Locale.US, "%s %s", folioActivity.getString(R.string.rupee_symbol), mutationDetails.optString("userCharges")));
        values.put("bettermentFee", String.format(Locale.US, "%s %s", folioActivity.getString(R.string.rupee_symbol), mutationDetails.optString("bettermentFee")));
        // The total is kept unprefixed because it is parsed as a number in the loop below.
        values.put("totalAmount", mutationDetails.optString("totalAmount"));

        LayoutInflater inflater = LayoutInflater.from(folioActivity);
        for (Map.Entry<String, String> entry : labels.entrySet()) {
            String key = entry.getKey();

            View view = inflater.inflate(R.layout.item_key_value, null, false);

            TextView label = view.findViewById(R.id.label);
            TextView labelValue = view.findViewById(R.id.labelvalue);
            String value = values.get(key);
            if (value != null) {
                if (key.equalsIgnoreCase("totalAmount")) {
                    // A reply value of "1250" becomes 1250.0 and is displayed as the rupee symbol
                    // followed by "1250.0". Empty or non-numeric text throws
                    // NumberFormatException, which reaches onFinish's catch; the rows already
                    // added stay, and the details section is not made visible.
                    totalAmount = Double.parseDouble(value);
                    // The total row, always last because its key was inserted last, has its label
                    // and value wrapped in bold font markup using the primary color value.
                    label.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folioActivity, R.color.colorPrimary) + "><b>" + labels.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    labelValue.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folioActivity, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", folioActivity.getString(R.string.rupee_symbol), totalAmount), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    label.setText(labels.get(key));
                    labelValue.setText(value);
                }
                mutationItemsContainer.addView(view);
            }
        }
    }

    /**
     * Launches payment for the service.
     */
    private void launchPayment() {
        // Builds the body for the payment step: number is the trimmed application ID, amount is
        // the total's string form (1250.0 gives "1250.0"), and billrefno is strReqId from the
        // stored details reply.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("number", applicationIdEdit.getText().toString().trim());
            jsonObject.put("amount", String.format("%s", totalAmount.toString()));
            jsonObject.put("billrefno", mutationDetails.optString("strReqId"));
            String totalDueAmount = totalAmount.toString();
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalDueAmount);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("ESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            // The description and action "102" travel with the amount to the activity's payment
            // mode options. Any exception here is logged and no payment screen opens.
            paymentValues.setDescValue("PR_MUTATION_FEE");
            paymentValues.setActionId("102");

            folioActivity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public boolean back() {
        // With unsaved input the result of the go-back confirmation is returned; otherwise false.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }

        return false;
    }

    /**
     * Gets the list of districts.
     */
    public void getDistrictDetails() {
        // Action 98 with only tid, mobile number and channel in the body; the reply is handled
        // under request id 502.
        String url = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask task = new HTTPPostTask(folioActivity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "ESEVA");
        headers.setAttribute("Action", "98");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);

        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String data = jsonObject.toString();
        task.userRequest(folioActivity.getString(R.string.please_wait), 502, url, data);
    }

    /**
     * Gets mandal of a given district.
     *
     * @param districtCode District code
     */
    public void getMandalDetails(String districtCode) {
        // Action 99 with the district code in the body; the reply fills the mandal spinner under
        // request id 508.
        String url = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask task = new HTTPPostTask(folioActivity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "ESEVA");
        headers.setAttribute("Action", "99");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);

        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("districtcode", districtCode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String data = jsonObject.toString();
        task.userRequest(folioActivity.getString(R.string.please_wait), 508, url, data);
    }

    /**
     * Gets Panchayat/Village of a given Mandal.
     *
     * @param districtCode District code
     * @param mandalCode   Mandal code
     */
    public void getPanchayatVillageDetails(String districtCode, String mandalCode) {
        // Action 100 with both district and mandal codes; the reply fills the village spinner
        // under request id 509.
        String url = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask task = new HTTPPostTask(folioActivity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "ESEVA");
        headers.setAttribute("Action", "100");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);

        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("districtcode", districtCode);
            jsonObject.put("mandalcode", mandalCode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String data = jsonObject.toString();
        task.userRequest(folioActivity.getString(R.string.please_wait), 509, url, data);
    }

    /**
     * Gets views data.
     *
     * @return Views data
     */
    public String getViewsDataForPrimary() {
        // Collects the three name fields and the application ID; isDirty treats any result other
        // than the empty string as unsaved input.
        ArrayList<View> primaryViews = new ArrayList<>();
        primaryViews.add(districtNameEdit);
        primaryViews.add(mandalNameEdit);
        primaryViews.add(villageNameEdit);
        primaryViews.add(applicationIdEdit);
        return getCurrentText(primaryViews);
    }

    /**
     * Checks if user inputs are dirty or not.
     *
     * @return true, if dirty; else false
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The inherited isDirty flag also marks the screen dirty. Any exception while reading
            // the fields gives false.
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pushes the service title to the host and records the screen under that title for
        // analytics.
        interactionListener.onFragmentInteraction("", serviceTitle, false);
        AppAnalytic.getInstance(folioActivity).analyticScreen(folioActivity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener;
        // otherwise these casts throw ClassCastException on attach.
        folioActivity = (TAppFolio) context;
        interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            folioActivity.hideOnlySoftKeyboard();
            // Handles clicks from the form, section headers, pay button and confirmation dialog by
            // view id. Any exception from a branch is caught and logged, so a failed click does
            // nothing visible.
            switch (v.getId()) {
                case R.id.districtNameET: {
                    // getItemAtPosition returns null when the spinner has no adapter yet, so the
                    // click does nothing until a list is set. Otherwise the prompt at position 0,
                    // the backing list and the JSON key to search by go to launchSearch.
                    Object defaultValue = districtSpinner.getItemAtPosition(0);
                    if (defaultValue != null) {
                        folioActivity.launchSearch(defaultValue.toString(), districtList, spinnerCallback, districtSpinner, "districtName");
                    }
                    break;
                }

                case R.id.mandalNameET: {
                    Object defaultValue = mandalSpinner.getItemAtPosition(0);
                    if (defaultValue != null) {
                        folioActivity.launchSearch(defaultValue.toString(), mandalList, spinnerCallback, mandalSpinner, "mandalName");
                    }
                    break;
                }

                case R.id.villageNameET: {
                    Object defaultValue = villageSpinner.getItemAtPosition(0);
                    if (defaultValue != null) {
                        folioActivity.launchSearch(defaultValue.toString(), panchayatList, spinnerCallback, villageSpinner, "panchayatName");
                    }
                    break;
                }

                // Header clicks toggle their section through collapseExpandDetails with no field
                // to focus.
                case R.id.submitDetailsTxtRL:
                    folioActivity.collapseExpandDetails(scrollView, submitDetailsInner, submitDetailsArrow, false, null, "", false);
                    break;

                // The details request is sent only when every input passes validation.
                case R.id.submitDetailsProceedButton:
                    if (validateInputs()) {
                        requestMutationDetails();
                    }
                    break;

                case R.id.mutationDetailsTxtRL:
                    folioActivity.collapseExpandDetails(scrollView, mutationDetailsInner, mutationDetailsArrow, false, null, "", false);
                    break;

                case R.id.proceedToPayButton:
                    showConfirmationDialog();
                    break;

                // Closes the confirmation dialog before building and launching the payment.
                case R.id.continueSubmitTV:
                    folioActivity.closeDialog(confirmDetailsDialog);
                    launchPayment();
                    break;

                // Closes the dialog and asks the activity to clear one fragment back stack entry.
                case R.id.verifyTV:
                    folioActivity.closeDialog(confirmDetailsDialog);
                    folioActivity.clearOneFragmentBackStack();
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved locale is applied on every call, before the cached-view check, so resources
        // resolve in the chosen language each time. The stored index must be within the
        // lang_locale array.
        String[] languageLocales = folioActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(folioActivity, languageLocales[APIDao.getInstance(folioActivity).getLocaleIndex()]);
        spinnerCallback = this;
        // A cached view is returned as is, so no new district request is sent.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_panchayatraj_mutation_payment, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(folioActivity);
        // Without arguments serviceId stays 0 and serviceTitle stays null; with them, a missing
        // serviceID also gives 0.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
        }
        folioActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        scrollView = rootView.findViewById(R.id.scrollView);

        // Fetch submit details section views
        View submitDetailsView = this.rootView.findViewById(R.id.submitDetailsView);
        submitDetailsInner = submitDetailsView.findViewById(R.id.submitDetailsViewInner);
        submitDetailsHeader = submitDetailsView.findViewById(R.id.submitDetailsTxtRL);
        submitDetailsHeader.setOnClickListener(this);
        submitDetailsArrow = submitDetailsView.findViewById(R.id.submitDetailsViewArrow);
        districtSpinner = submitDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = submitDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = submitDetailsView.findViewById(R.id.villageSpinner);
        districtNameLayout = submitDetailsView.findViewById(R.id.districtNameIL);
        districtNameEdit = submitDetailsView.findViewById(R.id.districtNameET);
        districtNameEdit.setOnClickListener(this);
        mandalNameLayout = submitDetailsView.findViewById(R.id.mandalNameIL);
        mandalNameEdit = submitDetailsView.findViewById(R.id.mandalNameET);
        mandalNameEdit.setOnClickListener(this);
        villageNameLayout = submitDetailsView.findViewById(R.id.villageNameIL);
        villageNameEdit = submitDetailsView.findViewById(R.id.villageNameET);
        villageNameEdit.setOnClickListener(this);
        applicationIdEdit = submitDetailsView.findViewById(R.id.applicationIdET);
        setOnEditorActionListner(applicationIdEdit);
        submitDetailsButton = submitDetailsView.findViewById(R.id.submitDetailsProceedButton);
        submitDetailsButton.setOnClickListener(this);

        // Fetch mutation details section views
        mutationDetailsView = this.rootView.findViewById(R.id.mutationDetailsView);
        mutationDetailsInner = mutationDetailsView.findViewById(R.id.llMutationDetailsInner);
        RelativeLayout mutationDetailsHeader = mutationDetailsView.findViewById(R.id.mutationDetailsTxtRL);
        mutationDetailsHeader.setOnClickListener(this);
        mutationDetailsArrow = mutationDetailsView.findViewById(R.id.mutationDetailsViewArrow);
        mutationItemsContainer = mutationDetailsView.findViewById(R.id.mutationDetailsLayout);
        Button proceedToPayButton = mutationDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // The only district request, sent once per inflation; its reply fills the district
        // spinner.
        getDistrictDetails();
        return rootView;
    }

    @Override
    public void onError(String status, int requestId) {
        try {
            folioActivity.showToast(folioActivity, status);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object data, int requestId) {
        // A null reply is ignored without any message.
        if (data == null) {
            return;
        }

        try {
            // A reply that is not valid JSON throws here and is only logged by the catch below.
            JSONObject jsonObject = new JSONObject(data.toString());
            switch (requestId) {
                case 502:
                    TraceUtils.logE(logTag, "District list: " + data.toString());
                    // Success is resCode "000". The prompt inserted at index 0 keeps each spinner
                    // position one above its list index.
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        districtList = jsonObject.optJSONArray("districtList");
                        List<String> districtNames = Utils.getStringListFromJson(districtList, "name");
                        districtNames.add(0, folioActivity.getString(R.string.district_star));
                        Utils.setSpinnerValues(folioActivity, districtSpinner, districtNames);
                    } else {
                        // Any existing message dialog is removed first so only one shows the
                        // reply's resDesc.
                        folioActivity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(folioActivity.getString(R.string.message), "", folioActivity.getResDescMsg(jsonObject, "resDesc"))
                                .show(folioActivity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 508:
                    TraceUtils.logE(logTag, "Mandal list: " + data.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        mandalList = jsonObject.optJSONArray("mandalList");
                        List<String> mandalNames = Utils.getStringListFromJson(mandalList, "name");
                        mandalNames.add(0, folioActivity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(folioActivity, mandalSpinner, mandalNames);
                    } else {
                        folioActivity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(folioActivity.getString(R.string.message), "", folioActivity.getResDescMsg(jsonObject, "resDesc"))
                                .show(folioActivity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 509:
                    TraceUtils.logE(logTag, "Panchayst/Village list: " + data.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        panchayatList = jsonObject.optJSONArray("panchayatsList");
                        List<String> panchayatNames = Utils.getStringListFromJson(panchayatList, "name");
                        panchayatNames.add(0, folioActivity.getString(R.string.select_village));
                        Utils.setSpinnerValues(folioActivity, villageSpinner, panchayatNames);
                    } else {
                        folioActivity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(folioActivity.getString(R.string.message), "", folioActivity.getResDescMsg(jsonObject, "resDesc"))
                                .show(folioActivity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 1001:
                    // Stored before the resCode check, so a failed reply also replaces the
                    // previous details.
                    mutationDetails = jsonObject;
                    TraceUtils.logE(logTag, "Mutation Details: " + data.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        disableInputs();
                        submitDetailsButton.setVisibility(View.GONE);
                        // Clicking the header runs the same onClick branch as a tap, toggling the
                        // submit section.
                        submitDetailsHeader.callOnClick();
                        populateMutationDetails();
                        mutationDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        folioActivity.showResDescMsg(jsonObject, "resDesc");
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
            interactionListener.onFragmentInteraction("", serviceTitle, false);
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            // Selecting first makes getSelectedItemPosition return the new position, which the
            // mandal branch relies on when it reads mandalSpinner below.
            spinner.setSelection(position);
            try {
                if (spinner.getId() == R.id.districtSpinner) {
                    if (position > 0) {
                        districtNameEdit.setText(Utils.getString((JSONObject) districtList.get(position - 1), "districtName"));
                        // A new district fetches its mandals, clears the mandal and village text
                        // and resets both spinners to their prompt; the 508 reply later replaces
                        // the mandal entries.
                        getMandalDetails(Utils.getString((JSONObject) districtList.get(position - 1), "districtCode"));
                        mandalNameEdit.setText("");
                        mandalSpinner.setSelection(0);
                        villageNameEdit.setText("");
                        villageSpinner.setSelection(0);
                    } else {
                        // Choosing the prompt resets both lower spinners to prompt-only arrays.
                        Utils.setSpinnerValues(folioActivity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                        Utils.setSpinnerValues(folioActivity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }
                } else if (spinner.getId() == R.id.mandalSpinner) {
                    if (position > 0) {
                        mandalNameEdit.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "mandalName"));
                        // Combines the current district position with the mandal just selected;
                        // both positions are above 0 at this point, so index minus one is within
                        // the lists.
                        getPanchayatVillageDetails(Utils.getString((JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1), "districtCode"),
                                Utils.getString((JSONObject) mandalList.get(mandalSpinner.getSelectedItemPosition() - 1), "mandalCode"));
                        villageNameEdit.setText("");
                        villageSpinner.setSelection(0);
                    } else {
                        Utils.setSpinnerValues(folioActivity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }
                } else if (spinner.getId() == R.id.villageSpinner) {
                    if (position > 0) {
                        // A village choice only updates the text; no further request is made.
                        villageNameEdit.setText(Utils.getString((JSONObject) panchayatList.get(position - 1), "panchayatName"));
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    public void setOnEditorActionListner(final EditText editText) {
        // The lambda captures editText so handleEditorAction can check the field's id.
        editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(editText, v, actionId, event));
    }

    /**
     * Shows confirmation dialog.
     */
    public void showConfirmationDialog() {
        // The dialog gets this fragment as parent; onClick handles the dialog's continueSubmitTV
        // and verifyTV ids and closes the instance held here.
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(folioActivity.getSupportFragmentManager(), "confirmDialog");
    }
}
