/*
 * Lets the user pick a payment mode for the amount in a PaymentValues object, then hands that
 * object to the host activity with a card type set. For most users it posts a charges request
 * (request code 10) when the view is built; onFinish stores the reply in paymentChargesJson, and
 * each change of radio button redraws the charge rows from it. For NRI users the Razorpay button
 * is checked, the easyPay, UPI and wallet buttons are hidden and no charges are fetched. Pressing
 * Pay on Razorpay calls getRazorPaymentOrderId, which builds razorPaymentRequest and posts an
 * order request (code 100); its reply fills in order_id, and startRazorPayment then opens Razorpay
 * Checkout with those options. onAttach must run before onCreateView, because every step uses
 * appFolio and apiDao.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.AppTourPagerAdapter;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.PagerDots;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.razorpay.Checkout;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment mode options dialog fragement
 */
public class PaymentModeOptionsDialogNew extends DialogFragment implements IItemHandler, View.OnClickListener {

    /**
     * Host activity, cast from the context in onAttach; a host that is not a TAppFolio makes that
     * cast throw ClassCastException.
     */
    private TAppFolio appFolio = null;
    /**
     * The same object is set as the Pay button's tag, so the card type onClick writes through the
     * tag changes this object too.
     */
    private PaymentValues paymentValues;

    private View upiInfoView;
    private ViewPager upiInfoViewPager;

    private APIDao apiDao;
    /**
     * Built by getRazorPaymentOrderId, completed with the server's order id in onFinish, then
     * passed as the options to Checkout.open.
     */
    private JSONObject razorPaymentRequest;

    /**
     * One UPI help page per drawable, shown in upiInfoViewPager with pager dots.
     */
    private static final int[] upiImages = {R.drawable.upi1, R.drawable.upi2, R.drawable.upi3, R.drawable.upi4};


    /**
     * Create dialog fragment with the given payment values
     */
    public static PaymentModeOptionsDialogNew newInstance(PaymentValues paymentValues) {
        // The values are held only in this field, not in the fragment arguments, so a fragment
        // recreated by the system starts with paymentValues null and closes in onCreateView.
        PaymentModeOptionsDialogNew instance = new PaymentModeOptionsDialogNew();
        instance.setPaymentValues(paymentValues);
        return instance;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // requireContext returns the context just attached, so the host activity can be cast here.
        this.appFolio = (TAppFolio) requireContext();
        apiDao = APIDao.getInstance(appFolio);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is set before inflation so the layout's strings resolve in the chosen
        // language; the stored locale index must be within the lang_locale array, or this throws.
        String[] languageLocale = appFolio.getResources().getStringArray(R.array.lang_locale);
        int languageIndex = APIDao.getInstance(appFolio).getLocaleIndex();
        Utils.setLocale(appFolio, languageLocale[languageIndex]);
        View view = inflater.inflate(R.layout.template_payment_options_popup_new, container, false);
        // Recreated by the system, the payment values are gone and Pay could pay nothing, so the
        // dialog closes.
        if (paymentValues == null) {
            dismiss();
            return view;
        }
        try {
            // requestFeature is called here, before the fragment's view becomes the dialog's
            // content, because the window rejects feature requests once content is set.
            if (Objects.requireNonNull(getDialog()).getWindow() != null) {
                Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);

            paymentOptionsGroup = view.findViewById(R.id.radioGroupPaymentOptions);
            LinearLayout disclaimerLayout = view.findViewById(R.id.meesevaDesclaimerLayout);
            TextView amounttobepaid = view.findViewById(R.id.amountToBePaidTV);
            TextView payButton = view.findViewById(R.id.continuePaymentOptionsSubmitTV);
            TextView cancelButton = view.findViewById(R.id.cancelTV);
            upiInfoViewPager = view.findViewById(R.id.upiInfoViewPager);

            AppTourPagerAdapter upiInfoItemsAdapter = new AppTourPagerAdapter(getContext(), upiImages);
            upiInfoViewPager.setAdapter(upiInfoItemsAdapter);

            PagerDots upiInfoPagerDots = view.findViewById(R.id.hp_tempt_pagerdots);
            upiInfoPagerDots.setAutoScroll(false);
            upiInfoPagerDots.setFillColor(ContextCompat.getColor(appFolio, R.color.colorPrimary));
            upiInfoPagerDots.setViewPager(upiInfoViewPager);

            // onClick reads the payment values back from this tag, not from the field.
            payButton.setTag(paymentValues);

            // Shows the empty_colon string, the rupee symbol and the raw amount joined by spaces,
            // for example "<colon> ₹ 150.00".
            amounttobepaid.setText(String.format("%s %s %s", appFolio.getResources().getString(R.string.empty_colon),
                    appFolio.getResources().getString(R.string.rupee_symbol), paymentValues.getAmountToBePaid()));
            payButton.setOnClickListener(this);
            // The disclaimer is shown only when the service type is MESEVA in any case; the NRI
            // branch below hides it again.
            if ("MESEVA".equalsIgnoreCase(paymentValues.getServiceType())) {
                disclaimerLayout.setVisibility(View.VISIBLE);
            } else {
                disclaimerLayout.setVisibility(View.GONE);
            }
            cancelButton.setOnClickListener(this::onCancelClick);
            chargesInfoView = view.findViewById(R.id.chargesInfoView);
            upiInfoView = view.findViewById(R.id.upiInfoView);
            this.chargesInfoLayout = view.findViewById(R.id.chargesInfoLayout);
            upiInfoView.setVisibility(View.GONE);
            paymentOptionsGroup.setOnCheckedChangeListener(this::onPaymentModeChanged);
            if (this.appFolio.isNriUser()) {
                getRadioGroupPaymentOptions().check(R.id.razorPayRadioButton);
                getRadioGroupPaymentOptions().findViewById(R.id.razorPayRadioButton).setVisibility(View.VISIBLE);
                getRadioGroupPaymentOptions().findViewById(R.id.easyPayRadioButton).setVisibility(View.GONE);
                getRadioGroupPaymentOptions().findViewById(R.id.upiRadioButton).setVisibility(View.GONE);
                getRadioGroupPaymentOptions().findViewById(R.id.tWalletRadioButton).setVisibility(View.GONE);
                disclaimerLayout.setVisibility(View.GONE);
                // Preload Razorpay checkout resources
                Checkout.preload(appFolio);
            } else {
                // The charges arrive later in onFinish under request code 10, which then calls
                // updateChargesView.
                requestPaymentCharges();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return view;
    }

    /**
     * Last successful charges reply (resCode "000"), read for its "payGov", "eazypay" and "upi"
     * arrays; it is null until the first such reply arrives.
     */
    private JSONObject paymentChargesJson;

    /**
     * Posts the charges request to the configured domain with Service "user" and Action "23". The
     * cache key uses the raw service type while the body sends ITRETURNS as TAXTOWIN, so service X
     * with action 5 gives the key "pay_gov_chrges_all_X_5_" followed by the locale code.
     */
    private void requestPaymentCharges() {
        String apiurl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("pay_gov_chrges_all" + "_" + paymentValues.getServiceType() + "_" + paymentValues.getActionId()
                + "_" + APIDao.getInstance(appFolio).getLocaleCode());
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", "23");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("PayGovCharges", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject payGovPostRequest = new JSONObject();
        try {
            payGovPostRequest.put("tid", "" + System.currentTimeMillis());
            payGovPostRequest.put("mobileNo", APIDao.getInstance(appFolio).getString("userMobileNumber", ""));
            payGovPostRequest.put("channel", "ANDROID");
            payGovPostRequest.put("service", "ITRETURNS".equalsIgnoreCase(paymentValues.getServiceType()) ? "TAXTOWIN" : paymentValues.getServiceType());
            payGovPostRequest.put("action", paymentValues.getActionId());
            payGovPostRequest.put("language", APIDao.getInstance(appFolio).getLocaleCode());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String message = payGovPostRequest.toString();
        // Request code 10 routes the reply to the charges branch of onFinish.
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 10, apiurl, message);
    }

    private LinearLayout chargesInfoLayout;
    private View chargesInfoView;
    private RadioGroup paymentOptionsGroup;

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * NRI users have no charge lists, so a change of mode redraws nothing for them.
     */
    private void onPaymentModeChanged(RadioGroup radioGroup, int i) {
        if (!appFolio.isNriUser()) {
            updateChargesView();
        }
    }

    /**
     * Clears the layout, then for each group adds a title row from "type" and one row per entry of
     * its "charges" array, read from "charge". For example,
     * [{"type":"Card","charges":[{"charge":"1%"},{"charge":"2%"}]}] gives three rows. A group
     * without "charges" throws, and the exception is logged, leaving the rows already added.
     */
    private void showChargesList(JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                // Clearing first makes a switch of mode replace the rows instead of adding to
                // them.
                chargesInfoLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(appFolio);
                chargesInfoLayout.setVisibility(View.VISIBLE);
                for (int jsonInx = 0; jsonInx < jsonArray.length(); jsonInx++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(jsonInx);
                    if (jsonItem != null) {
                        String title = Utils.getString(jsonItem, "type");
                        TextView titleTV = (TextView) inflater.inflate(R.layout.item_payment_info_title, null, false);
                        titleTV.setText(title);
                        chargesInfoLayout.addView(titleTV);

                        JSONArray chargesArray = jsonItem.getJSONArray("charges");
                        for (int jsonI = 0; jsonI < chargesArray.length(); jsonI++) {
                            JSONObject chargeItem = chargesArray.getJSONObject(jsonI);
                            if (chargeItem != null) {
                                String chargeInfo = Utils.getString(chargeItem, "charge");

                                TextView chargeItemTV = (TextView) inflater.inflate(R.layout.item_payment_info, null, false);
                                chargeItemTV.setText(chargeInfo);
                                chargesInfoLayout.addView(chargeItemTV);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Maps the checked button to a charges key: payGov to "payGov", easyPay to "eazypay" and UPI
     * to "upi". A missing or empty array returns early and leaves the charges view as it was. Any
     * other button, or none, hides both the charges and the UPI views. Only when the charges are
     * not loaded does control fall through to a new request.
     */
    private void updateChargesView() {
        try {
            JSONArray jsonArray;
            int selectedId = paymentOptionsGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.payGovRadioButton) {
                upiInfoView.setVisibility(View.GONE);
                if (paymentChargesJson != null) {
                    jsonArray = paymentChargesJson.optJSONArray("payGov");
                    if (jsonArray == null || jsonArray.length() <= 0) return;
                    chargesInfoView.setVisibility(View.VISIBLE);
                    showChargesList(jsonArray);
                    return;
                }
            } else if (selectedId == R.id.easyPayRadioButton) {
                upiInfoView.setVisibility(View.GONE);
                if (paymentChargesJson != null) {
                    jsonArray = paymentChargesJson.optJSONArray("eazypay");
                    if (jsonArray == null || jsonArray.length() <= 0) return;
                    chargesInfoView.setVisibility(View.VISIBLE);
                    showChargesList(jsonArray);
                    return;
                }
            } else if (selectedId == R.id.upiRadioButton) {
                upiInfoView.setVisibility(View.VISIBLE);
                // Each time UPI is chosen, its help pager restarts at the first page.
                upiInfoViewPager.setCurrentItem(0);
                if (paymentChargesJson != null) {
                    jsonArray = paymentChargesJson.optJSONArray("upi");
                    if (jsonArray == null || jsonArray.length() <= 0) return;
                    chargesInfoView.setVisibility(View.VISIBLE);
                    showChargesList(jsonArray);
                    return;
                }
            } else {
                chargesInfoView.setVisibility(View.GONE);
                upiInfoView.setVisibility(View.GONE);
                return;
            }
            // Charges not loaded yet
            requestPaymentCharges();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            if (Objects.requireNonNull(getDialog()).getWindow() != null) {
                // Uses the DialogAnimation style for the dialog window's enter and exit
                // animations.
                Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public RadioGroup getRadioGroupPaymentOptions() {
        return paymentOptionsGroup;
    }

    /**
     * Sets the card type from the checked button: wallet "05", easyPay "04", payGov "02", UPI
     * "06", Razorpay "07". With no match, the web view is launched without changing the card type.
     * For Razorpay, the dialog is dismissed right after the order request is sent; the reply still
     * goes to this fragment's onFinish, which uses only the appFolio and razorPaymentRequest
     * fields.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.continuePaymentOptionsSubmitTV) {
            RadioGroup paymentOptionsGroup = getRadioGroupPaymentOptions();
            PaymentValues paymentValues = (PaymentValues)view.getTag();
            if (paymentOptionsGroup.getCheckedRadioButtonId() == R.id.tWalletRadioButton) {
                paymentValues.setCardType("05");
                appFolio.launchPaymentWebViewNew(paymentValues);
                this.dismiss();
            } else if (paymentOptionsGroup.getCheckedRadioButtonId() == R.id.easyPayRadioButton) {
                paymentValues.setCardType("04");
                appFolio.launchPaymentWebViewNew(paymentValues);
                this.dismiss();
            } else if (paymentOptionsGroup.getCheckedRadioButtonId() == R.id.payGovRadioButton) {
                paymentValues.setCardType("02");
                appFolio.launchPaymentWebViewNew(paymentValues);
                this.dismiss();
            } else if (paymentOptionsGroup.getCheckedRadioButtonId() == R.id.upiRadioButton) {
                paymentValues.setCardType("06");
                TraceUtils.logE("TAppFolio", "PAYMENT VALUES: After selecting payment mode options: VPA:  " + paymentValues);
                // Unlike the other modes, UPI dismisses the dialog before it launches the VPA
                // view.
                this.dismiss();
                appFolio.launchPaymentVPAView(paymentValues);
            } else if (paymentOptionsGroup.getCheckedRadioButtonId() == R.id.razorPayRadioButton) {
                paymentValues.setCardType("07");
                getRazorPaymentOrderId();
                this.dismiss();
            } else {
                appFolio.launchPaymentWebViewNew(paymentValues);
                this.dismiss();
            }
        }
    }

    /**
     * Show dialog fragement
     */
    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Set payment values
     */
    public void setPaymentValues(PaymentValues paymentValues) {
        this.paymentValues = paymentValues;
    }

    /**
     * @param error Error message
     */
    @Override
    public void onError(String error, int req) {
        // Both the charges request and the order request show their error as a toast.
        appFolio.showToast(appFolio, error);
    }

    /**
     * @param response Success / Failure Response
     */
    @Override
    public void onFinish(Object response, int requestCode) {
        try {
            if (requestCode == 10) {
                if (response == null) {
                    return;
                }
                // The response's string form must be JSON; anything else throws, and the exception
                // is only logged.
                JSONObject respObject = new JSONObject(response.toString());
                TraceUtils.logE("Paygov charges: ", "Paygov charges: " + respObject);
                String resCode = respObject.optString("resCode");
                // A charges reply with any other resCode is dropped without a message, while a
                // failed order reply below shows its resDesc.
                if ("000".equalsIgnoreCase(resCode)) {
                    paymentChargesJson = respObject;
                    updateChargesView();
                }
            } else  if (requestCode == 100) {
                if (response == null) {
                    return;
                }
                JSONObject respObject = new JSONObject(response.toString());
                TraceUtils.logE("Razorpay Order ID details: ", "Razorpay Details: " + respObject);
                String resCode = respObject.optString("resCode");
                if ("000".equalsIgnoreCase(resCode)) {
                    // Replaces the "!order_id!" value set in getRazorPaymentOrderId;
                    // razorPaymentRequest exists because that method builds it before sending the
                    // request.
                    razorPaymentRequest.put("order_id", respObject.optString("orderID"));
                    appFolio.setRazorPayOrderId(respObject.optString("orderID"));
                    startRazorPayment();
                } else {
                    appFolio.showResDescMsg(respObject, "resDesc", true, true);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds two objects. The first is the order request, whose "dept_request" is the payment body
     * JSON with marker values and user details added. The second is razorPaymentRequest, the
     * checkout options, which is embedded as "Payment_Request" while order_id still holds its
     * marker. The request is posted with Service "razorpaygateway", Action "1" and request code
     * 100.
     */
    public void getRazorPaymentOrderId() {
        String apiurl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "razorpaygateway");
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("PayGovCharges", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject razorPayOrderIDPostRequest = new JSONObject();
        try {
            razorPayOrderIDPostRequest.put("tid", "" + System.currentTimeMillis());
            razorPayOrderIDPostRequest.put("login_email", APIDao.getInstance(appFolio).getString("email", ""));
            razorPayOrderIDPostRequest.put("channel", "ANDROID");
            // All dots are stripped from the amount string, so "150.00" is sent as "15000".
            razorPayOrderIDPostRequest.put("amount", paymentValues.getAmountToBePaid().replaceAll("\\.", ""));
            razorPayOrderIDPostRequest.put("service", paymentValues.getServiceType());
            razorPayOrderIDPostRequest.put("action", paymentValues.getActionId());
            razorPayOrderIDPostRequest.put("temple_id", paymentValues.getTempleId());
            // The body JSON must parse as a JSON object; otherwise the exception is logged and the
            // partly filled request is still sent below.
            JSONObject payTemplate = new JSONObject(paymentValues.getBodyJson());
            payTemplate.put("authcode", "!AUTHCODE!");
            payTemplate.put("cardtype", "!CARDTYPE!");
            payTemplate.put("imitransid", "!IMITRANSID!");
            payTemplate.put("ptransid", "!PTRANSID!");
            payTemplate.put("email", apiDao.getString("email", ""));
            payTemplate.put("userName", apiDao.getString("firstname", ""));
            razorPayOrderIDPostRequest.put("dept_request", payTemplate.toString());

            razorPaymentRequest = new JSONObject();
            razorPaymentRequest.put("name", apiDao.getString("firstname", ""));
            razorPaymentRequest.put("description", "Demoing Charges");
            razorPaymentRequest.put("send_sms_hash", true);
            razorPaymentRequest.put("allow_rotation", false);
            razorPaymentRequest.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            // Placeholder, replaced with the order id returned by the server
            razorPaymentRequest.put("order_id", "!order_id!");
            razorPaymentRequest.put("currency", "INR");

            JSONObject prefill = new JSONObject();
            prefill.put("email", apiDao.getString("email", ""));
            prefill.put("contact", paymentValues.getNriMobileNumber());

            razorPaymentRequest.put("prefill", prefill);


            JSONObject retry = new JSONObject();
            retry.put("enabled", true);
            retry.put("max_count", 1);

            razorPaymentRequest.put("retry", retry);
            razorPayOrderIDPostRequest.put("Payment_Request", razorPaymentRequest.toString());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String message = razorPayOrderIDPostRequest.toString();
        // Request code 100 routes the reply to the order branch of onFinish, which calls
        // startRazorPayment.
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 100, apiurl, message);

    }

    /**
     * Opens Razorpay Checkout on the host activity with the key stored under "razor_key_id" and
     * the options built earlier, whose order_id onFinish has already filled in.
     */
    public void startRazorPayment() {
        Checkout checkout = new Checkout();
        checkout.setKeyID(apiDao.getString("razor_key_id", ""));
        JSONObject options = razorPaymentRequest;
        try {
            /**
             * Pass your payment options to the Razorpay Checkout as a JSONObject
             */
            TraceUtils.logE("razorPaymentData", options.toString());
            checkout.open(appFolio, options);
        } catch (Exception e) {
            TraceUtils.logE("Error in Razor payment", Objects.requireNonNull(e.getMessage()));
        }
    }
}
