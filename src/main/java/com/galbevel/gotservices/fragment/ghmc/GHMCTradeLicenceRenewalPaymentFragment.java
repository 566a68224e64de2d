/*
 * Runs a staged trade licence renewal payment screen made of five collapsible sections that unlock
 * one after another: applicant details, licence number, trade details, other details and payment
 * details. Each stage's continue button checks its inputs. The later stages then post a signed
 * JSON request, and its request code (1001, 1002 or 1003) routes the reply back into onFinish. A
 * successful reply carries resCode "000"; it is kept in shared fields (tinDetails, roadTypes,
 * plinthAreaDetails, totalAmount), the fields already used are locked, the finished section
 * collapses and the next one appears. Proceed to pay checks every input again and shows a
 * confirmation dialog, whose continue action hands the activity a payment request built from the
 * kept replies.
 */
package com.galbevel.gotservices.fragment.ghmc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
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
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SpinnerCallback so the search picker can report a chosen position through
 * selectedPosition. Every HTTPPostTask is built with this fragment, and the request code it
 * carries comes back through onFinish or onError.
 */
public class GHMCTradeLicenceRenewalPaymentFragment extends Parent implements SpinnerCallback {

    private final String className = GHMCTradeLicenceRenewalPaymentFragment.class.getName();
    /**
     * Fee row labels use the same keys as feeValues. The LinkedHashMap keeps insertion order,
     * which fixes the on-screen row order, with "total" last.
     */
    private final LinkedHashMap<String, String> feeLabels = new LinkedHashMap<>();
    /**
     * Trade detail labels are paired key for key with detailValues and shown in insertion order.
     */
    private final LinkedHashMap<String, String> detailLabels = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> feeValues = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> detailValues = new LinkedHashMap<>();
    private View rootView, tradeLicenceIdentificationView, tradeDetailsView, otherDetailsView, paymentDetailsView;
    private APIDao apiDao;
    /**
     * Stays 0 when the arguments have no "serviceID".
     */
    private int serviceId = 0;
    private String serviceTitle;
    private ScrollView scrollView;
    private LinearLayout applicantInnerLayout, tradeLicenceInnerLayout;
    private RelativeLayout applicantHeader, tradeLicenceHeader;
    private ImageView applicantArrow, tradeLicenceArrow;

    private EditText applicantName, mobileNumber, email, tradeLicenceNo;
    private Button applicantContinueButton, tradeLicenceContinueButton;

    private Spinner roadTypeSpinner;
    private EditText roadType;
    private EditText plinthArea;
    private Spinner plinthAreaSpinner;
    private ConfirmDetailsDialog confirmDialog;
    private LinearLayout paymentDetailsLayout;
    private TAppFolio activity;
    private OnFragmentInteractionListener interactionListener;

    /**
     * Road type entries from the 1002 reply. Spinner position p maps to index p - 1 here because
     * position 0 holds the hint.
     */
    private JSONArray roadTypes;
    /**
     * The whole 1001 reply, set only on success. populateTinDetails reads it, and submitPayment
     * takes the address from it.
     */
    private JSONObject tinDetails;
    /**
     * The whole 1003 reply. It supplies the fee values and the bill reference sent at payment.
     */
    private JSONObject plinthAreaDetails;
    /**
     * Set to this in onCreateView and passed to launchSearch, so a pick comes back to
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private LinearLayout paymentInnerLayout, tradeDetailsInnerLayout, otherDetailsInnerLayout;
    private ImageView paymentDetailsArrow, tradeDetailsArrow, otherDetailsArrow;
    private Button tradeDetailsContinueButton, otherDetailsContinueButton;
    private RelativeLayout tradeDetailsHeader, otherDetailsHeader;
    private LinearLayout tradeDetailsLayout;
    /**
     * Parsed from the total fee row in populateFeeDetails and sent as the payment amount. It stays
     * 0 until a fee reply has been shown.
     */
    private Double totalAmount = 0D;

    /**
     * Locks the applicant fields and the licence number once the licence lookup succeeds, so later
     * requests and the payment use the values already submitted.
     */
    private void disableApplicantFields() {
        applicantName.setEnabled(false);
        mobileNumber.setEnabled(false);
        email.setEnabled(false);
        tradeLicenceNo.setEnabled(false);
    }

    /**
     * Requests fee details (Action 96, request code 1003) for the licence number, the chosen road
     * type and the entered plinth area. onFinish case 1003 handles the reply.
     */
    private void fetchPlinthAreaDetails() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask apiTask = new HTTPPostTask(activity, this);
        apiTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        // The Service, Action and forwarded IP headers are added on top of the common request
        // headers. The Action number selects the server operation.
        headers.setAttribute("Service", "ESEVA");
        headers.setAttribute("Action", "96");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        apiTask.setHeaders(headers);
        TraceUtils.logE("Get Plinth Area Details", "Request Headers: " + headers);
        apiTask.setContentType("application/json");
        JSONObject requestJSON = new JSONObject();
        try {
            // The current time in milliseconds, as text, serves as the transaction id of each
            // request.
            requestJSON.put("tid", System.currentTimeMillis() + "");
            requestJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJSON.put("channel", "ANDROID");
            requestJSON.put("tinno", tradeLicenceNo.getText().toString().trim());
            // Spinner position 0 is the hint, so the selected position is shifted down by one:
            // position 3 sends the unitRateId of roadTypes[2]. If this lookup throws, the
            // exception is logged below and the request still goes out with only the keys put
            // before it.
            requestJSON.put("roadlaneId", Utils.getString((JSONObject) roadTypes.get(roadTypeSpinner.getSelectedItemPosition() - 1), "unitRateId"));
            requestJSON.put("plinthArea", plinthArea.getText().toString().trim());
        } catch (JSONException exception) {
            TraceUtils.logException(exception);
        }
        String reqString = requestJSON.toString();
        apiTask.userRequest(activity.getString(R.string.please_wait), 1003, url, reqString);
    }

    /**
     * Loads the road type list (Action 95, request code 1002). The body carries only the
     * transaction id, the stored mobile number and the channel, with no licence data.
     */
    private void fetchRoadTypes() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask apiTask = new HTTPPostTask(activity, this);
        apiTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "ESEVA");
        headers.setAttribute("Action", "95");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        apiTask.setHeaders(headers);
        TraceUtils.logE("Get TIN Details", "Request Headers: " + headers);
        apiTask.setContentType("application/json");
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("tid", System.currentTimeMillis() + "");
            requestJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJSON.put("channel", "ANDROID");
        } catch (JSONException exception) {
            TraceUtils.logException(exception);
        }
        String reqString = requestJSON.toString();
        apiTask.userRequest(activity.getString(R.string.please_wait), 1002, url, reqString);
    }

    /**
     * Looks up the licence by its trimmed number (Action 94, request code 1001). onFinish case
     * 1001 stores the reply and unlocks the trade details section.
     */
    private void fetchTinDetails() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask apiTask = new HTTPPostTask(activity, this);
        apiTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "ESEVA");
        headers.setAttribute("Action", "94");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        apiTask.setHeaders(headers);
        TraceUtils.logE("Get TIN Details", "Request Headers: " + headers);
        apiTask.setContentType("application/json");
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("tid", System.currentTimeMillis() + "");
            requestJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJSON.put("channel", "ANDROID");
            requestJSON.put("tinno", tradeLicenceNo.getText().toString().trim());
        } catch (JSONException exception) {
            TraceUtils.logException(exception);
        }
        String reqString = requestJSON.toString();
        apiTask.userRequest(activity.getString(R.string.please_wait), 1001, url, reqString);
    }

    /**
     * Checks the applicant fields in a fixed order and stops at the first failure. On failure it
     * expands the applicant section, points at the field with its message and returns false.
     * Example: a blank name together with a bad email reports only the name.
     */
    private boolean validateApplicantDetails() {
        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantInnerLayout, applicantArrow, true, applicantName, activity.getString(R.string.p_e_applicant_name), false);
            return false;
        }
        if (TextUtils.isEmpty(mobileNumber.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantInnerLayout, applicantArrow, true, mobileNumber, activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str), false);
            return false;
        }
        // The format is checked only after the emptiness check, so an empty number gets the
        // required message and not the invalid one.
        if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantInnerLayout, applicantArrow, true, mobileNumber, activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str), false);
            return false;
        }
        if (TextUtils.isEmpty(email.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantInnerLayout, applicantArrow, true, email, activity.getString(R.string.prompt_email) + " " + activity.getString(R.string.required_str), false);
            return false;
        }
        if (!Utils.isEmailAddressValid(email.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, applicantInnerLayout, applicantArrow, true, email, activity.getString(R.string.error_invalid_email), false);
            return false;
        }
        return true;
    }

    /**
     * Checks road type and plinth area for the other details section. It returns true only when
     * both are present and the area is above 10.
     */
    private boolean validateOtherDetails() {
        if (TextUtils.isEmpty(roadType.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, otherDetailsInnerLayout, otherDetailsArrow, true, roadType, activity.getString(R.string.p_s, roadType.getHint()), true);
            return false;
        }
        if (TextUtils.isEmpty(plinthArea.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, otherDetailsInnerLayout, otherDetailsArrow, true, plinthArea, activity.getString(R.string.p_e, plinthArea.getHint()), false);
            return false;
        }
        // Integer.parseInt throws NumberFormatException on text that is not a whole number. The
        // exception propagates to onClick, the only caller, which logs it, and nothing further
        // happens.
        if (Integer.parseInt(plinthArea.getText().toString().trim()) == 0) {
            activity.collapseExpandDetails(scrollView, otherDetailsInnerLayout, otherDetailsArrow, true, plinthArea, activity.getString(R.string.p_e_valid_id_proof_no_replacable, plinthArea.getHint()), false);
            return false;
        }
        // Zero is caught first with its own message. Values 1 to 10 get the limit message, so 10
        // fails and 11 passes; a negative entry such as -5 also fails here.
        if (Integer.parseInt(plinthArea.getText().toString().trim()) <= 10) {
            activity.collapseExpandDetails(scrollView, otherDetailsInnerLayout, otherDetailsArrow, true, plinthArea, activity.getString(R.string.plinth_area_limit), false);
            return false;
        }
        return true;
    }

    /**
     * Empty input gets the enter prompt. A non-empty number that Utils.isValidTradeLicenceNumber
     * rejects gets the valid-number prompt. Only an accepted number returns true, and then the
     * section is left as it is.
     */
    private boolean validateTradeLicenceNo() {
        if (TextUtils.isEmpty(tradeLicenceNo.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, tradeLicenceInnerLayout, tradeLicenceArrow, true, tradeLicenceNo, activity.getString(R.string.p_e_, tradeLicenceNo.getHint()), false);
            return false;
        }
        if (Utils.isValidTradeLicenceNumber(tradeLicenceNo.getText().toString().trim())) {
            return true;
        }
        activity.collapseExpandDetails(scrollView, tradeLicenceInnerLayout, tradeLicenceArrow, true, tradeLicenceNo, activity.getString(R.string.p_e_valid_id_proof_no_replacable, tradeLicenceNo.getHint()), false);
        return false;
    }

    /**
     * Rebuilds the payment rows from plinthAreaDetails. It clears the old rows and maps, refills
     * the label and value maps, then inflates one key-value row per fee in map order.
     */
    private void populateFeeDetails() {
        try {
            clearPaymentDetails();
            populateFeeLabels();
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (Map.Entry<String, String> entry : feeLabels.entrySet()) {
                String key = entry.getKey();
                // Inflated with no parent, so each row is attached only by the addView call below.
                View txnView = inflater.inflate(R.layout.item_key_value, null, false);
                TextView label = txnView.findViewById(R.id.label);
                TextView labelValue = txnView.findViewById(R.id.labelvalue);
                label.setText(feeLabels.get(key));
                String value = feeValues.get(key);
                // Each value is shown after the rupee symbol. optString returns an empty string
                // for an absent key, so a fee missing from the reply appears as the symbol alone.
                labelValue.setText(String.format(Locale.US, "%s %s", activity.getString(R.string.rupee_symbol), value));
                // The row whose key contains the lower-cased label_total text is drawn bold in the
                // primary colour, and its value becomes totalAmount.
                if (key.toLowerCase().contains(activity.getString(R.string.label_total).toLowerCase())) {
                    label.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(activity, R.color.colorPrimary) + "><b>" + feeLabels.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    labelValue.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(activity, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", activity.getString(R.string.rupee_symbol), value), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // If the total is not a number, parseDouble throws and the catch below logs
                    // it. This row is then not added, and totalAmount keeps its previous value.
                    totalAmount = Double.parseDouble(Objects.requireNonNull(feeValues.get(key)));
                }
                paymentDetailsLayout.addView(txnView);
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    /**
     * Rebuilds the trade detail rows from tinDetails, which must already hold the 1001 reply.
     * Server field names map to display keys, for example "nameOfPro" to "name" and "tradehouseno"
     * to "address".
     */
    private void populateTinDetails() {
        tradeDetailsLayout.removeAllViews();
        detailLabels.clear();
        detailValues.clear();
        detailLabels.put("name", activity.getString(R.string.name));
        detailLabels.put("title", activity.getString(R.string.title));
        detailLabels.put("address", activity.getString(R.string.address));
        detailLabels.put("category_code", activity.getString(R.string.category_code));
        detailLabels.put("comm_date", activity.getString(R.string.comm_date));
        detailLabels.put("circle_ward", activity.getString(R.string.circle_ward));
        detailLabels.put("sub_category_code", activity.getString(R.string.sub_category_code));
        detailLabels.put("financial_year", activity.getString(R.string.financial_year));
        detailValues.put("name", tinDetails.optString("nameOfPro"));
        detailValues.put("title", tinDetails.optString("titleoftrade"));
        detailValues.put("address", tinDetails.optString("tradehouseno"));
        detailValues.put("category_code", tinDetails.optString("catgiryCode"));
        detailValues.put("comm_date", tinDetails.optString("dateOfCommTrade"));
        detailValues.put("circle_ward", tinDetails.optString("ward"));
        detailValues.put("sub_category_code", tinDetails.optString("iSubCtgyCode"));
        detailValues.put("financial_year", tinDetails.optString("accessYear"));
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Map.Entry<String, String> entry : detailLabels.entrySet()) {
            String key = entry.getKey();
            View txnView = inflater.inflate(R.layout.item_key_value, null, false);
            TextView label = txnView.findViewById(R.id.label);
            TextView labelValue = txnView.findViewById(R.id.labelvalue);
            String value = detailValues.get(key);
            if (value != null) {
                label.setText(detailLabels.get(key));
                labelValue.setText(value);
                tradeDetailsLayout.addView(txnView);
            }
        }
    }

    /**
     * Runs before populateFeeLabels so rows and map entries from an earlier reply are not shown
     * twice.
     */
    private void clearPaymentDetails() {
        paymentDetailsLayout.removeAllViews();
        feeLabels.clear();
        feeValues.clear();
    }

    /**
     * Fills feeLabels and feeValues with the same eight keys in the same order. The display key
     * "total" takes the reply's "totalAmount" field; every other key matches its reply field name.
     */
    private void populateFeeLabels() {
        try {
            feeLabels.put("annuallicenceFees", activity.getString(R.string.annual_licence_fee));
            feeLabels.put("servicecharges", activity.getString(R.string.prompt_service_charge));
            feeLabels.put("newlicenceFees", activity.getString(R.string.new_licence_fee));
            feeLabels.put("newBulkGarbageCharges", activity.getString(R.string.new_bulk_garbage_charges));
            feeLabels.put("bulkGarbageArrears", activity.getString(R.string.bulk_garbage_arrears));
            feeLabels.put("penalty", activity.getString(R.string.penalty));
            feeLabels.put("arreas", activity.getString(R.string.arrears));
            feeLabels.put("total", activity.getString(R.string.total_amount_to_be_paid));
            feeValues.put("annuallicenceFees", plinthAreaDetails.optString("annuallicenceFees"));
            feeValues.put("servicecharges", plinthAreaDetails.optString("servicecharges"));
            feeValues.put("newlicenceFees", plinthAreaDetails.optString("newlicenceFees"));
            feeValues.put("newBulkGarbageCharges", plinthAreaDetails.optString("newBulkGarbageCharges"));
            feeValues.put("bulkGarbageArrears", plinthAreaDetails.optString("bulkGarbageArrears"));
            feeValues.put("penalty", plinthAreaDetails.optString("penalty"));
            feeValues.put("arreas", plinthAreaDetails.optString("arreas"));
            feeValues.put("total", plinthAreaDetails.optString("totalAmount"));
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Builds the payment body and passes it with Action 97 to the activity's payment mode screen.
     * The body holds the locked licence number, totalAmount, the fee reply's seqId as bill
     * reference, the address from the licence reply, and the chosen road type and plinth area.
     * Mobile number and email come from stored user data, not from the applicant fields.
     */
    private void submitPayment() {
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("tid", System.currentTimeMillis() + "");
            requestJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJSON.put("channel", "ANDROID");
            requestJSON.put("email", apiDao.getString("email", ""));
            requestJSON.put("number", tradeLicenceNo.getText().toString().trim());
            // Double.toString gives the decimal form, so a total of 1250 is sent as "1250.0".
            requestJSON.put("amount", totalAmount.toString());
            requestJSON.put("billrefno", plinthAreaDetails.optString("seqId"));
            requestJSON.put("Address", tinDetails.optString("tradehouseno"));
            requestJSON.put("RoadType", roadType.getText().toString().trim());
            requestJSON.put("PlinthArea", plinthArea.getText().toString().trim());
            String payableAmount = totalAmount.toString();
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(payableAmount);
            paymentValues.setBodyJson(requestJSON.toString());
            paymentValues.setServiceType("ESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setDescValue("GHMC_TL_RENEWAL");
            paymentValues.setActionId("97");
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Returns the result of the go-back confirmation when the form counts as dirty, and false
     * otherwise.
     */
    @Override
    public boolean back() {
        boolean isDirty = isDirty();
        if (isDirty) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Joins the text of the applicant name, mobile and email fields through the inherited
     * getCurrentText, for the dirty check.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(applicantName);
        viewArrayList.add(mobileNumber);
        viewArrayList.add(email);
        return getCurrentText(viewArrayList);
    }

    /**
     * Treats the form as clean only when that joined text is empty and the inherited isDirty flag
     * is false. Any exception is logged and reported as clean.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if ("".equalsIgnoreCase(modifiedData) && !isDirty) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Reports the service title to the host through the interaction listener and records an
     * analytics screen view under that title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction("", serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener;
     * otherwise these casts throw ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Each click first hides the soft keyboard. Header clicks toggle their section and continue
     * buttons advance the flow; any exception is logged and swallowed.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.applicantTxtRL:
                    activity.collapseExpandDetails(scrollView, applicantInnerLayout, applicantArrow, false, null, "", false);
                    break;
                case R.id.tradeLicenceNoTxtRL:
                    activity.collapseExpandDetails(scrollView, tradeLicenceInnerLayout, tradeLicenceArrow, false, null, "", false);
                    break;
                case R.id.tradeDetailsTxtRL:
                    activity.collapseExpandDetails(scrollView, tradeDetailsInnerLayout, tradeDetailsArrow, false, null, "", false);
                    break;
                case R.id.tradeOtherDetailsTxtRL:
                    activity.collapseExpandDetails(scrollView, otherDetailsInnerLayout, otherDetailsArrow, false, null, "", false);
                    break;
                case R.id.paymentDetailsTxtRL:
                    activity.collapseExpandDetails(scrollView, paymentInnerLayout, paymentDetailsArrow, false, null, "", false);
                    break;
                case R.id.applicantDetailsContinueButton:
                    if (validateApplicantDetails()) {
                        applicantContinueButton.setVisibility(View.GONE);
                        // This programmatic header click routes back into the applicantTxtRL case,
                        // which collapses the finished section before the next one is revealed.
                        applicantHeader.callOnClick();
                        tradeLicenceIdentificationView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tradeLicenceDetailsContinueButton:
                    if (validateTradeLicenceNo()) {
                        fetchTinDetails();
                    }
                    break;
                // The trade details are already on screen from the 1001 reply, so this step only
                // fetches road types.
                case R.id.tradeDetailsContinueButton:
                    fetchRoadTypes();
                    break;
                case R.id.tradeOtherDetailsContinueButton:
                    if (validateOtherDetails()) {
                        fetchPlinthAreaDetails();
                    }
                    break;
                case R.id.proceedToPayButton:
                    // The payment section title takes focus before the checks run.
                    paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                    paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                    paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                    // All three input checks run again before the confirmation dialog. The &&
                    // chain stops at the first failing section, so only that section is expanded
                    // with its message.
                    if (validateApplicantDetails() && validateTradeLicenceNo() && validateOtherDetails()) {
                        showConfirmationDialog();
                    }
                    break;
                // Closes the confirmation dialog, then starts the payment.
                case R.id.continueSubmitTV:
                    activity.closeDialog(confirmDialog);
                    submitPayment();
                    break;
                // Closes the dialog and pops one entry from the fragment back stack.
                case R.id.verifyTV:
                    activity.closeDialog(confirmDialog);
                    activity.clearOneFragmentBackStack();
                    break;
                case R.id.roadTypeET:
                    // The spinner's first item is used as the search title. launchSearch gets the
                    // road type list and the key to display, and the pick comes back through
                    // selectedPosition.
                    Object roadTypeHint = roadTypeSpinner.getItemAtPosition(0);
                    if (roadTypeHint != null) {
                        activity.launchSearch(roadTypeHint.toString(), roadTypes, spinnerCallback, roadTypeSpinner, "roadType");
                    }
                    break;
                case R.id.plinthAreaET:
                    Object plinthAreaHint = plinthAreaSpinner.getItemAtPosition(0);
                    if (plinthAreaHint != null) {
                        activity.launchSearch(plinthAreaHint.toString(), roadTypes, spinnerCallback, plinthAreaSpinner, "maxCeilingRate");
                    }
                    break;
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    /**
     * Sets the stored locale on every call, before the cached rootView is returned. A recreated
     * view therefore keeps its entered state while resources follow the chosen language.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] langId = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langId[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_ghmc_trade_licence_renewal_payment, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        // Without arguments, serviceId stays 0 and serviceTitle stays null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
        }
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        scrollView = rootView.findViewById(R.id.scrollView);
        View applicantDetailsView = rootView.findViewById(R.id.applicantDetailsView);
        applicantInnerLayout = applicantDetailsView.findViewById(R.id.llApplicantInner);
        applicantHeader = applicantDetailsView.findViewById(R.id.applicantTxtRL);
        applicantHeader.setOnClickListener(this);
        applicantArrow = applicantDetailsView.findViewById(R.id.applicantViewArrow);
        applicantName = applicantDetailsView.findViewById(R.id.applicantNameET);
        mobileNumber = applicantDetailsView.findViewById(R.id.mobileNumberET);
        email = applicantDetailsView.findViewById(R.id.emailET);
        applicantContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContinueButton);
        applicantContinueButton.setOnClickListener(this);

        tradeLicenceIdentificationView = rootView.findViewById(R.id.tradeLicenceIdentificationView);
        tradeLicenceInnerLayout = tradeLicenceIdentificationView.findViewById(R.id.tradeLicenceNoViewInnerLL);
        tradeLicenceHeader = tradeLicenceIdentificationView.findViewById(R.id.tradeLicenceNoTxtRL);
        tradeLicenceHeader.setOnClickListener(this);
        tradeLicenceArrow = tradeLicenceIdentificationView.findViewById(R.id.tradeLicenceNoViewArrow);
        tradeLicenceNo = tradeLicenceIdentificationView.findViewById(R.id.tradeLicenceNoET);
        tradeLicenceContinueButton = tradeLicenceIdentificationView.findViewById(R.id.tradeLicenceDetailsContinueButton);
        tradeLicenceContinueButton.setOnClickListener(this);

        tradeDetailsView = rootView.findViewById(R.id.tradeDetailsView);
        tradeDetailsInnerLayout = tradeDetailsView.findViewById(R.id.llTradeDetailsInner);
        tradeDetailsHeader = tradeDetailsView.findViewById(R.id.tradeDetailsTxtRL);
        tradeDetailsHeader.setOnClickListener(this);
        tradeDetailsArrow = tradeDetailsView.findViewById(R.id.tradeDetailsViewArrow);
        tradeDetailsLayout = tradeDetailsView.findViewById(R.id.tradeDetailsLayout);
        tradeDetailsContinueButton = tradeDetailsView.findViewById(R.id.tradeDetailsContinueButton);
        tradeDetailsContinueButton.setOnClickListener(this);

        otherDetailsView = rootView.findViewById(R.id.otherDetailsView);
        otherDetailsInnerLayout = otherDetailsView.findViewById(R.id.tradeOtherDetailsInnerLL);
        otherDetailsHeader = otherDetailsView.findViewById(R.id.tradeOtherDetailsTxtRL);
        otherDetailsHeader.setOnClickListener(this);
        otherDetailsArrow = otherDetailsView.findViewById(R.id.tradeOtherDetailsViewArrow);
        roadType = otherDetailsView.findViewById(R.id.roadTypeET);
        // The road type field opens the search list on click, and selectedPosition writes the pick
        // back into it.
        roadType.setOnClickListener(this);
        roadTypeSpinner = otherDetailsView.findViewById(R.id.roadTypeSpinner);
        plinthArea = otherDetailsView.findViewById(R.id.plinthAreaET);
        plinthAreaSpinner = otherDetailsView.findViewById(R.id.plinthAreaSpinner);
        otherDetailsContinueButton = otherDetailsView.findViewById(R.id.tradeOtherDetailsContinueButton);
        otherDetailsContinueButton.setOnClickListener(this);

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        paymentDetailsLayout = paymentDetailsView.findViewById(R.id.paymentDetailsLayout);
        paymentInnerLayout = paymentDetailsView.findViewById(R.id.llPaymentDetailsInner);
        paymentDetailsArrow = paymentDetailsView.findViewById(R.id.paymentDetailsViewArrow);
        RelativeLayout paymentDetailsHeader = paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL);
        paymentDetailsHeader.setOnClickListener(this);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // The applicant fields are prefilled from stored user data, with an empty string when a
        // value is absent.
        applicantName.setText(apiDao.getString("firstname", ""));
        mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
        email.setText(apiDao.getString("email", ""));

        return rootView;
    }

    /**
     * Shows the error text as a toast for every request code. The section flow does not advance,
     * so the same continue button can be pressed again.
     */
    @Override
    public void onError(String errorResponse, int requestCode) {
        try {
            activity.showToast(activity, errorResponse);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * A null response is ignored. Each success branch stores its reply before refreshing the views
     * that read it. A resCode other than "000" shows the reply's resDesc text instead.
     */
    @Override
    public void onFinish(Object responseObject, int requestCode) {
        if (null == responseObject) {
            return;
        }
        try {
            JSONObject responseJSON = new JSONObject(responseObject.toString());
            switch (requestCode) {
                case 1001:
                    // The 1001 reply is parsed a second time into its own object, which becomes
                    // tinDetails.
                    JSONObject tinJSON = new JSONObject(responseObject.toString());
                    TraceUtils.logE(className, "TIN Details: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(tinJSON.optString("resCode"))) {
                        tradeLicenceNo.setEnabled(false);
                        tradeLicenceContinueButton.setVisibility(View.GONE);
                        tradeLicenceHeader.callOnClick();
                        tradeDetailsView.setVisibility(View.VISIBLE);
                        // Must be set before populateTinDetails, which reads it.
                        tinDetails = tinJSON;
                        disableApplicantFields();
                        populateTinDetails();
                    } else {
                        activity.showResDescMsg(tinJSON, "resDesc");
                    }
                    break;
                case 1002:
                    TraceUtils.logE(className, "Road Type Details: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseJSON.optString("resCode"))) {
                        // getJSONArray throws if "lstRoadTypes" is absent. The catch below logs it
                        // before any view changes, so the section stays open with its button.
                        roadTypes = responseJSON.getJSONArray("lstRoadTypes");
                        tradeDetailsContinueButton.setVisibility(View.GONE);
                        tradeDetailsHeader.callOnClick();
                        otherDetailsView.setVisibility(View.VISIBLE);
                    } else {
                        activity.showResDescMsg(responseJSON, "resDesc");
                    }
                    break;
                case 1003:
                    TraceUtils.logE(className, "Plinth Area Details: " + responseObject.toString());
                    if ("000".equalsIgnoreCase(responseJSON.optString("resCode"))) {
                        // Stored before populateFeeDetails reads it and before submitPayment can
                        // use it.
                        plinthAreaDetails = responseJSON;
                        otherDetailsContinueButton.setVisibility(View.GONE);
                        otherDetailsHeader.callOnClick();
                        paymentDetailsView.setVisibility(View.VISIBLE);
                        // Road type and plinth area are locked so the fee shown matches the values
                        // sent at payment.
                        roadType.setEnabled(false);
                        plinthArea.setEnabled(false);
                        populateFeeDetails();
                    } else {
                        activity.showResDescMsg(responseJSON, "resDesc");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment is shown again, the service title is sent to the host again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction("", serviceTitle, false);
        }
    }

    /**
     * Selects the picked position on the spinner, then copies the matching roadTypes entry into
     * the linked field. Position p reads roadTypes[p - 1], so position 1 gives the first entry.
     * Position 0, the hint, makes get(-1) throw; the exception is logged and the field is left
     * unchanged.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinner.setSelection(position);
        try {
            switch (spinner.getId()) {
                case R.id.roadTypeSpinner:
                    roadType.setText(Utils.getString((JSONObject) roadTypes.get(position - 1), "roadType"));
                    break;
                case R.id.plinthAreaSpinner:
                    plinthArea.setText(Utils.getString((JSONObject) roadTypes.get(position - 1), "maxCeilingRate"));
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Creates a new dialog on each call and keeps it in confirmDialog, which the continue and
     * verify clicks close.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
