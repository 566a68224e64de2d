/*
 * Collects an applicant name, mobile number and amount, asks the server for the fee breakdown,
 * then hands the result to the host activity's payment flow. Proceed validates the form and posts
 * a request, and the reply comes back to onFinish with action code 9. A response code of 000 locks
 * the form and shows the charges. Proceed to pay opens a confirmation dialog whose continue button
 * calls startPayment, which builds the payment body from the stored reply. The sroType value, set
 * through onSelectedSro, picks the request action, subservice and payment action id, and a
 * snapshot of the form taken at view creation drives the back-press prompt.
 */
package com.galbevel.gotservices.fragment.registrationstamps.newphase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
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

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class RightToInformationPay extends Parent implements UpdateParigiCallback {

    private View rootView;
    private TAppFolio activity;
    private Button proceedButton, proceedToPayButton;
    private ConfirmDetailsDialog confirmDialog;
    private EditText applicantNameField;
    private EditText mobileNumberField;
    private EditText amountField;
    /**
     * Inclusive bounds for the amount, read from the activity in onCreateView and shown in the
     * note text.
     */
    private int minAmount;
    private int maxAmount;
    private OnFragmentInteractionListener listener;
    private String serviceTitle, deptTitle;
    private int serviceId;
    private View paymentDetailsLayout;
    private TextView chargesText, serviceChargeText, totalChargeText;
    /**
     * Last parsed server reply; the locked form and startPayment read charges and challan data
     * from it, and a reset sets it back to null.
     */
    private JSONObject responseJson;
    /**
     * Stays NP until onSelectedSro replaces it; any other value takes the alternate action codes
     * and the fixed RTI_DHARANI subservice.
     */
    private String sroType = "NP";
    private final String logTag = FrankingPay.class.getName();

    // Snapshot of the form fields used to detect unsaved changes
    private String initialData = "";

    /**
     * Posts the entered form to the server with request code 9, which onFinish matches to handle
     * the reply. The Action header is 17 for NP and 38 for any other type.
     */
    private void requestRtiDetails() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "STAMPS");
        item.setAttribute("Action", sroType.equals("NP") ? "17" : "38");
        item.setAttribute("purpose", "GetRTI");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE(logTag, "Request Headers: " + item);
        httpPostTask.setContentType("application/json");
        JSONObject tJson = new JSONObject();

        try {
            // The transaction id is the current time in milliseconds as text, so two requests made
            // in the same millisecond would share one.
            tJson.put("tid", "" + System.currentTimeMillis());

            tJson.put("name", applicantNameField.getText().toString());
            // mobileNo is the stored account mobile number, while phoneno carries whatever is
            // typed in the form field.
            tJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            tJson.put("phoneno", mobileNumberField.getText().toString());
            tJson.put("channel", "ANDROID");
            tJson.put("amount", amountField.getText().toString());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String body = tJson.toString();

        httpPostTask.userRequest(activity.getString(R.string.please_wait), 9, domain, body);
    }

    /**
     * Checks the fields in order and stops at the first failure, setting its error and focus, so
     * at most one field is flagged per call.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            applicantNameField.setError(activity.getString(R.string.p_e_name_of_remitter));
            applicantNameField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError(activity.getString(R.string.p_e_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(amountField.getText().toString().trim())) {
            amountField.setError(activity.getString(R.string.please_e_amount));
            amountField.requestFocus();
            return false;
        } else {
            // Bounds are inclusive: with a min of 10 and a max of 500, both 10 and 500 pass, while
            // 9 and 501 are rejected. Text that does not parse as an int throws here, and
            // onClick's catch logs it, so no request is sent.
            int enteredAmount = Integer.parseInt(amountField.getText().toString().trim());
            if (enteredAmount < minAmount || enteredAmount > maxAmount) {
                amountField.setError(activity.getString(R.string.msg_note_franking, minAmount, maxAmount));
                amountField.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * True returns the form to entry mode and discards the server reply. False locks all fields
     * and fills the charge rows from responseJson, which must already be set.
     */
    private void setFormEditable(boolean isFormEditable) {
        if (isFormEditable) {
            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            paymentDetailsLayout.setVisibility(View.GONE);
            applicantNameField.setEnabled(true);
            amountField.setEnabled(true);
            // The mobile number is refilled from the stored account value. The name is set from
            // storage and then cleared a few lines later, so it ends empty.
            mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
            applicantNameField.setText(apiDao.getString("firstname", ""));
            applicantNameField.setError(null);
            mobileNumberField.setError(null);
            applicantNameField.setText("");
            amountField.setText("");
            applicantNameField.setEnabled(true);
            mobileNumberField.setEnabled(true);
            responseJson = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);
            applicantNameField.setEnabled(false);
            mobileNumberField.setEnabled(false);
            amountField.setEnabled(false);
            paymentDetailsLayout.setVisibility(View.VISIBLE);
            // Each row shows the rupee symbol and the reply's value as text. A missing key shows
            // an empty string, since optString returns an empty string by default.
            chargesText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), responseJson.optString("totalamount")));
            serviceChargeText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), responseJson.optString("servicecharge")));
            totalChargeText.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), responseJson.optString("payableamount")));
        }
    }

    /**
     * Builds the payment request body from the stored reply and passes it, with display values, to
     * the activity's payment mode screen. It relies on responseJson from a successful proceed,
     * which is the only state in which the pay button is visible.
     */
    private void startPayment() {
        String transactionID1 = "" + System.currentTimeMillis();

        JSONObject tJson = new JSONObject();

        try {
            tJson.put("tid", transactionID1);
            tJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            tJson.put("channel", "ANDROID");
            tJson.put("service", "STAMPS");
            tJson.put("challanno", responseJson.optString("echallan"));
            if(sroType.equals("NP")){
                tJson.put("subservice", responseJson.optString("subservice"));
            } else {
                tJson.put("subservice", "RTI_DHARANI");
            }
            tJson.put("pcode", responseJson.optString("pcode"));
            tJson.put("pdesc", responseJson.optString("pdesc"));
            tJson.put("name", applicantNameField.getText().toString());
            tJson.put("phoneno", mobileNumberField.getText().toString());
            // Both totalamount and amount take the reply's totalamount, while the amount shown on
            // the payment screen comes from payableamount below.
            tJson.put("totalamount", responseJson.optString("totalamount"));
            tJson.put("amount", responseJson.optString("totalamount"));
            tJson.put("servicecharge", responseJson.optString("servicecharge"));
            tJson.put("srotype", sroType);
            String body = tJson.toString();

            TraceUtils.logE(logTag, "Complete Json for Transaction number: \n" + body);

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(responseJson.optString("payableamount"));
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(responseJson.optString("echallan"));
            paymentValues.setBodyJson(body);
            paymentValues.setServiceType("STAMPS");
            // NP uses action id 6 with the reply's subservice, and any other type uses 43 with the
            // fixed RTI_DHARANI label, matching the body built above.
            if(sroType.equals("NP")){
                paymentValues.setActionId("6");
                paymentValues.setDescValue(responseJson.optString("subservice"));
            } else {
                paymentValues.setActionId("43");
                paymentValues.setDescValue("RTI_DHARANI");
            }
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Prompts only when the form differs from its snapshot and returns the dialog's result;
     * otherwise it returns false without prompting.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Joins the text of the three form fields in a fixed order, so the snapshot and later reads
     * compare like for like.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(applicantNameField);
        views.add(mobileNumberField);
        views.add(amountField);

        return getCurrentText(views);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);

            // The comparison ignores case, so a change of letter case alone does not count as an
            // edit. The inherited isDirty flag also marks the form dirty, and any exception
            // reports it as clean.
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
        // The host must be a TAppFolio that also implements the interaction listener, or these
        // casts throw.
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Each server or payment step first checks the activity's restricted time for this service and
     * does nothing when that check applies.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.proceedButton) {
                if (!activity.isRestrictedTime(serviceId)) {
                    if (validateInputs()) {
                        requestRtiDetails();
                    }
                }
            } else if (id == R.id.resetButton) {
                setFormEditable(true);
            } else if (id == R.id.proceedToPayButton) {
                if (!activity.isRestrictedTime(serviceId)) {
                    showConfirmationDialog();
                }
            } else if (id == R.id.continueSubmitTV) {
                // The dialog closes before the time check, so it is dismissed even when payment is
                // then blocked.
                activity.closeDialog(confirmDialog);
                if (!activity.isRestrictedTime(serviceId)) {
                    startPayment();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, before the cached-view return, so a reused view
        // still gets the saved language.
        String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);
        // Reusing the inflated view keeps field contents across recreations and skips the setup
        // below.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.right_to_information_pay, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        //Inflate header
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        activity.initialteDisclaimerDynamic(rootView, activity, activity.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new));

        TextView titleTextView = rootView.findViewById(R.id.titleApplicantTV);

        applicantNameField = rootView.findViewById(R.id.applicantNameET);
        mobileNumberField = rootView.findViewById(R.id.mobileNumberET);
        amountField = rootView.findViewById(R.id.amountET);
        TextView noteTextView = rootView.findViewById(R.id.noteTV);
        minAmount = activity.getMinValue("rti_min");
        maxAmount = activity.getMinValue("rti_max");
        noteTextView.setText(activity.getString(R.string.note_franking, minAmount, maxAmount));
        paymentDetailsLayout = rootView.findViewById(R.id.paymentDetailsView);
        chargesText = paymentDetailsLayout.findViewById(R.id.ChargesTV);
        serviceChargeText = paymentDetailsLayout.findViewById(R.id.serviceChargeTV);
        totalChargeText = paymentDetailsLayout.findViewById(R.id.totalChargeTV);
        paymentDetailsLayout.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        paymentDetailsLayout.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);
        proceedButton = rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);
        rootView.findViewById(R.id.resetButton).setOnClickListener(this);
        proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
        applicantNameField.setText(apiDao.getString("firstname", ""));
        // The snapshot is taken after prefilling, so the stored name and mobile number do not
        // count as unsaved changes.
        initialData = getViewsDataForPrimary();
        titleTextView.setText(serviceTitle);

        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        return rootView;
    }

    @Override
    public void onError(String errTid, int actionType) {
        try {
            // Shows the received string as a toast and leaves the form as it was.
            activity.showToast(activity, errTid);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object caller, int actionType) {
        // Only replies to request code 9 from requestRtiDetails are handled; other codes are
        // ignored.
        if (actionType == 9) {
            if (caller != null) {
                try {
                    TraceUtils.logE(logTag, "Pay Details for Franking: " + caller.toString());
                    // The reply is stored even when the code is not 000, but the form then stays
                    // editable and the pay button stays hidden.
                    responseJson = new JSONObject(caller.toString());
                    String resCode = responseJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        setFormEditable(false);
                    } else {
                        activity.showResDescMsg(responseJson, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Sends the titles again whenever the fragment becomes visible, as onActivityCreated
            // does on first display.
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onSelectedSro(String sroCode) {
        // Changing the type after a reply has arrived changes the subservice and action id in
        // startPayment, but not the charges already requested.
        this.sroType = sroCode;
    }

    public void showConfirmationDialog() {
        // A new dialog is created on each call, and confirmDialog holds the latest one so that the
        // continue click can close it.
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
