/*
 * Collects an applicant name, mobile number and franking amount, asks the server for the charges,
 * then hands a payment body to the activity's payment-mode flow. onCreateView binds the views and
 * amount limits, and the proceed click validates and posts a request tagged 9. onFinish keeps that
 * reply in responseJson and shows it through showPaymentDetails(false), which locks the inputs.
 * Proceed-to-pay opens a confirmation dialog, and its continue click leads to submitPayment, which
 * builds the body from responseJson and the locked fields. Reset clears that state, and back
 * compares the current field text with a snapshot taken at creation.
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

public class FrankingPay extends Parent {

    /**
     * Filled from the fragment arguments in onCreateView; serviceId is what every isRestrictedTime
     * check is made against.
     */
    private String deptTitle, serviceTitle;
    private int serviceId;

    private View rootView;
    private final String logTag = FrankingPay.class.getName();
    private TAppFolio appActivity;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private EditText applicantNameEditText, mobileNumberEditText, amountEditText;
    /**
     * Read once in onCreateView and used both for the note text and as the inclusive range in
     * validateInputs.
     */
    private int minFrankingAmount, maxFrankingAmount;
    /**
     * Field text captured right after prefilling; isDirty compares against it.
     */
    private String initialData = "";
    private View paymentDetailsView;
    private TextView chargesTextView, serviceChargeTextView, totalChargeTextView;
    /**
     * Kept so the continue click can close the same dialog that showConfirmationDialog opened.
     */
    private ConfirmDetailsDialog confirmDialog;
    private Button proceedButton, proceedToPayButton;
    /**
     * Charge reply from the server; set only when onFinish parses a reply for tag 9 and cleared on
     * reset, and both the charge labels and submitPayment read from it.
     */
    private JSONObject responseJson;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-sends the department and service titles to the host each time the activity is
        // created.
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host is a TAppFolio that also implements
        // the listener.
        appActivity = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        // Any exception in a handler is logged here and the click then does nothing more; this
        // includes NumberFormatException from the amount parse in validateInputs.
        try {
            appActivity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.proceedButton) {
                // The time check runs first and && short-circuits, so during restricted times no
                // validation errors are shown and nothing is sent.
                if (!appActivity.isRestrictedTime(serviceId) && validateInputs()) {
                    submitFrankingRequest();
                }
            } else if (id == R.id.resetButton) {
                showPaymentDetails(true);
            } else if (id == R.id.proceedToPayButton) {
                if (!appActivity.isRestrictedTime(serviceId))
                    showConfirmationDialog();
            } else if (id == R.id.continueSubmitTV) {
                // The dialog is closed before the time check, so it goes away even when the
                // payment is then not started.
                appActivity.closeDialog(confirmDialog);
                if (!appActivity.isRestrictedTime(serviceId))
                    submitPayment();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, including when the cached view is returned below.
        String langArr[] = appActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appActivity, langArr[APIDao.getInstance(appActivity).getLocaleIndex()]);
        // A cached view is returned as is, so field contents and the payment state survive;
        // arguments, listeners and limits are not read again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.franking_pay, container, false);
        /*Add menu in this fragment*/
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(appActivity);

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        appActivity.initialteDisclaimerDynamic(rootView, appActivity, appActivity.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new));

        TextView titleTV = rootView.findViewById(R.id.titleApplicantTV);
        applicantNameEditText = rootView.findViewById(R.id.applicantNameET);
        mobileNumberEditText = rootView.findViewById(R.id.mobileNumberET);
        amountEditText = rootView.findViewById(R.id.amountET);
        TextView noteTV = rootView.findViewById(R.id.noteTV);

        // Both limits come through getMinValue, each with its own key.
        minFrankingAmount = appActivity.getMinValue("franking_min");
        maxFrankingAmount = appActivity.getMinValue("franking_max");

        noteTV.setText(appActivity.getString(R.string.note_franking, minFrankingAmount, maxFrankingAmount));

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        chargesTextView = paymentDetailsView.findViewById(R.id.ChargesTV);
        serviceChargeTextView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        totalChargeTextView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        // These inner rows are made visible here, while the outer paymentDetailsView is switched
        // on and off by showPaymentDetails.
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);

        proceedButton = rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);
        rootView.findViewById(R.id.resetButton).setOnClickListener(this);
        proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Prefilled from stored profile values, or empty text when none are stored.
        mobileNumberEditText.setText(apiDao.getString("userMobileNumber", ""));
        applicantNameEditText.setText(apiDao.getString("firstname", ""));

        // Taken after prefilling, so the prefilled values on their own do not count as edits.
        initialData = getViewsDataForPrimary();
        titleTV.setText(serviceTitle);
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        return rootView;
    }

    @Override
    public void onError(String message, int task) {
        try {
            appActivity.showToast(appActivity, message);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object object, int tag) {
        // Tag 9 matches the request made in submitFrankingRequest; other tags and null replies are
        // ignored.
        if (tag == 9 && object != null) {
            try {
                TraceUtils.logE(logTag, "Pay Details for Franking: " + object.toString());
                responseJson = new JSONObject(object.toString());
                // Only a resCode of "000" (any case) shows the charges; any other code shows
                // resDesc and leaves the inputs editable.
                if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                    showPaymentDetails(false);
                } else {
                    appActivity.showResDescMsg(responseJson, "resDesc");
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
    }

    /**
     * The body carries the stored login number as mobileNo and the typed number as phoneno, so the
     * two can differ; tid is the current time in milliseconds as text, and the amount is sent
     * exactly as typed.
     */
    private void submitFrankingRequest() {
        String requestURL = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpTask = new HTTPPostTask(appActivity, this);
        httpTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "STAMPS");
        headers.setAttribute("Action", "16");
        headers.setAttribute("purpose", "GetFranking");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpTask.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);
        httpTask.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("name", applicantNameEditText.getText().toString());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("phoneno", mobileNumberEditText.getText().toString());
            object.put("channel", "ANDROID");
            object.put("frankingamount", amountEditText.getText().toString());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String param = object.toString();
        httpTask.userRequest(appActivity.getString(R.string.please_wait), 9, requestURL, param);
    }

    /**
     * Checks run in order and stop at the first failure, which sets an error on that field and
     * focuses it; only a true result lets the request go out.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(applicantNameEditText.getText().toString().trim())) {
            applicantNameEditText.setError(appActivity.getString(R.string.p_e_name_of_remitter));
            applicantNameEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(mobileNumberEditText.getText().toString().trim())) {
            mobileNumberEditText.setError(appActivity.getString(R.string.p_e_mobile_number));
            mobileNumberEditText.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberEditText.getText().toString().trim())) {
            mobileNumberEditText.setError(appActivity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(amountEditText.getText().toString().trim())) {
            amountEditText.setError(appActivity.getString(R.string.please_e_amount));
            amountEditText.requestFocus();
            return false;
        } else if (Integer.parseInt(amountEditText.getText().toString().trim()) < minFrankingAmount || Integer.parseInt(amountEditText.getText().toString().trim()) > maxFrankingAmount) {
            amountEditText.setError(appActivity.getString(R.string.msg_note_franking, minFrankingAmount, maxFrankingAmount));
            amountEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * true returns the form to its entry state; false shows the charges from responseJson and
     * locks the form.
     */
    private void showPaymentDetails(boolean isShow) {
        if (isShow) {
            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.GONE);
            applicantNameEditText.setEnabled(true);
            amountEditText.setEnabled(true);
            // Afterwards the mobile field holds the stored number again, while the name and amount
            // fields end up empty.
            mobileNumberEditText.setText(apiDao.getString("userMobileNumber", ""));
            applicantNameEditText.setText(apiDao.getString("firstname", ""));
            applicantNameEditText.setError(null);
            mobileNumberEditText.setError(null);
            applicantNameEditText.setText("");
            amountEditText.setText("");
            applicantNameEditText.setEnabled(true);
            mobileNumberEditText.setEnabled(true);
            // Dropped so that any later payment has to follow a fresh charge reply.
            responseJson = null;
        } else {
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);
            applicantNameEditText.setEnabled(false);
            mobileNumberEditText.setEnabled(false);
            amountEditText.setEnabled(false);
            paymentDetailsView.setVisibility(View.VISIBLE);
            // The reply's totalamount, servicecharge and payableamount fill the three labels;
            // optString gives "" for a missing key, so that label then shows only the rupee
            // symbol.
            chargesTextView.setText(String.format("%s %s", appActivity.getString(R.string.rupee_symbol), responseJson.optString("totalamount")));
            serviceChargeTextView.setText(String.format("%s %s", appActivity.getString(R.string.rupee_symbol), responseJson.optString("servicecharge")));
            totalChargeTextView.setText(String.format("%s %s", appActivity.getString(R.string.rupee_symbol), responseJson.optString("payableamount")));
        }
    }

    /**
     * A new dialog is created on each call and replaces the one held in confirmDialog.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appActivity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Every reply value is read through optString, so missing keys become empty strings. The body
     * sends totalamount as both totalamount and amount, while payableamount goes to PaymentValues
     * separately, and this uses action id "6" where the charge request used header Action "16". If
     * anything throws, the exception is logged and the payment screen is not launched.
     */
    private void submitPayment() {
        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("service", "STAMPS");
            object.put("challanno", responseJson.optString("echallan"));
            object.put("subservice", responseJson.optString("subservice"));
            object.put("pcode", responseJson.optString("pcode"));
            object.put("pdesc", responseJson.optString("pdesc"));
            object.put("name", applicantNameEditText.getText().toString());
            object.put("phoneno", mobileNumberEditText.getText().toString());
            object.put("totalamount", responseJson.optString("totalamount"));
            object.put("servicecharge", responseJson.optString("servicecharge"));
            object.put("amount", responseJson.optString("totalamount"));

            TraceUtils.logE(logTag, "Complete Json for Transaction number: \n" + object.toString());
            PaymentValues values = new PaymentValues();
            values.setAmountToBePaid(responseJson.optString("payableamount"));
            values.setServiceNameValue(serviceTitle);
            values.setApplicationNumber(responseJson.optString("echallan"));
            values.setBodyJson(object.toString());
            values.setServiceType("STAMPS");
            values.setActionId("6");
            values.setDescValue(responseJson.optString("subservice"));

            appActivity.launchPaymentModeOptions(values);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Fields are passed in a fixed order (name, mobile, amount), so snapshots taken at different
     * times can be compared directly.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> inputUIByTags = new ArrayList<>();
        inputUIByTags.add(applicantNameEditText);
        inputUIByTags.add(mobileNumberEditText);
        inputUIByTags.add(amountEditText);
        return getCurrentText(inputUIByTags);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Because equalsIgnoreCase is used, changing only the case of letters is not counted
            // as an edit; the isDirty flag also marks the form dirty. If anything throws, the form
            // is treated as not dirty.
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }
}
