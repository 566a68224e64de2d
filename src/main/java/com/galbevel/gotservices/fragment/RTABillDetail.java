/*
 * Shows the bill returned by the lookup and, when its total is positive, starts payment for it.
 * onCreateView parses the "jsonObject" argument into billJson, binds the text views, and
 * populateBill copies the bill fields into them and sets the pay button's visibility from the
 * total. Pay now checks a minimum amount, builds a body JSON and a PaymentValues with action "12",
 * service "ESEVA" and action name "RTA", and hands them to the host's payment-mode screen. Both
 * populateBill and onClick read the same billJson, so it must be set before either runs.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RTABillDetail extends Parent {

    private OnFragmentInteractionListener listener;
    private TAppFolio activity;
    private TextView serviceDescView, slotDateView, slotTimeView,
            docNoView, deptTransIdView, officeCodeView, nameView, applicationFeeView,
            lateFeeView, postFeeView, totalAmountView, transactionIdView, mobileNumberView,
            serviceFeeView, cardFeeView;
    private Button payNowButton;
    /**
     * Null when the argument is missing or fails to parse; populateBill then does nothing.
     */
    private JSONObject billJson;
    private String targetNumber;

    private void populateBill(JSONObject response) {
        if (null != response) {
            // The rupee symbol and a space prefix each fee, e.g. appFee "50" is shown as the
            // symbol followed by " 50"; the total is shown without the prefix.
            String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";
            serviceDescView.setText(Utils.getString(response, "serviceDesc"));
            slotDateView.setText(Utils.getString(response, "slotDate"));
            slotTimeView.setText(Utils.getString(response, "slotTime"));
            docNoView.setText(Utils.getString(response, "docNo"));
            deptTransIdView.setText(Utils.getString(response, "deptTransId"));
            officeCodeView.setText(Utils.getString(response, "officeCd"));
            nameView.setText(Utils.getString(response, "name"));
            applicationFeeView.setText(String.format("%s%s", rupeeSymbol, Utils.getString(response, "appFee")));
            cardFeeView.setText(String.format("%s%s", rupeeSymbol, Utils.getString(response, "cardFee")));
            lateFeeView.setText(String.format("%s%s", rupeeSymbol, Utils.getString(response, "lateFee")));
            serviceFeeView.setText(String.format("%s%s", rupeeSymbol, Utils.getString(response, "srvcFee")));
            postFeeView.setText(String.format("%s%s", rupeeSymbol, Utils.getString(response, "postFee")));
            totalAmountView.setText(Utils.getString(response, "totAmt"));
            transactionIdView.setText(Utils.getString(response, "reqId"));
            mobileNumberView.setText(Utils.getString(response, "mobileNo"));
            // Empty or unparsable totals count as 0, so "0.00" or "abc" hide the pay button and
            // "125.50" shows it.
            String totalAmt = Utils.getString(response, "totAmt");
            double tAmt = 0.0;
            if (!TextUtils.isEmpty(totalAmt)) {
                try {
                    tAmt = Double.parseDouble(totalAmt);
                } catch (Exception ignored) {
                }
            }
            if (tAmt <= 0) {
                payNowButton.setVisibility(View.GONE);
            } else {
                payNowButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(activity.getString(R.string.rta_payments), null, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.payNowButton:
                    String totalAmount = Utils.getString(billJson, "totAmt");
                    // An empty total becomes "0", which then fails the minimum check below.
                    if (TextUtils.isEmpty(totalAmount)) {
                        totalAmount = "0";
                    }
                    if (!TextUtils.isEmpty(totalAmount)) {
                        JSONObject bodyJSON = new JSONObject();
                        try {
                            double mAmount = Double.parseDouble(totalAmount);
                            // The minimum is 1 and replaces the "!MIN_AMOUNT!" token in the
                            // warning; e.g. a total of 0.5 shows the toast and nothing is
                            // launched.
                            int minAmt = 1;
                            String warningString = activity.getResources().getString(R.string.min_amount_should_be_10)
                                    .replace("!MIN_AMOUNT!", "" + minAmt);
                            if (mAmount < minAmt) {
                                activity.showToast(activity, warningString);
                                return;
                            }
                            bodyJSON.put("tid", System.currentTimeMillis() + "");
                            bodyJSON.put("number", targetNumber);
                            bodyJSON.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                            bodyJSON.put("channel", "ANDROID");
                            // The amount is sent as the bill's original string, not the parsed
                            // number, so its formatting is kept.
                            bodyJSON.put("amount", Utils.getString(billJson, "totAmt"));
                            bodyJSON.put("accountNo", Utils.getString(billJson, "accountNo"));
                            PaymentValues paymentValues = new PaymentValues();
                            paymentValues.setActionId("12");
                            // The bill's reqId is used as the bill reference, the same value shown
                            // as transaction id.
                            bodyJSON.put("billRefNo", Utils.getString(billJson, "reqId"));
                            paymentValues.setAmountToBePaid(Utils.getString(billJson, "totAmt"));
                            paymentValues.setBodyJson(bodyJSON.toString());
                            paymentValues.setDetailJson(billJson.toString());
                            paymentValues.setTargetNumber(targetNumber);
                            paymentValues.setActionName("RTA");
                            paymentValues.setServiceType("ESEVA");
                            // The host opens the payment mode choice with these values.
                            activity.launchPaymentModeOptions(paymentValues);
                        } catch (JSONException ignored) {
                        }
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String locales[] = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_rtabill_detail, container, false);
        if (getArguments() != null) {
            String jsonObject = getArguments().getString("jsonObject");
            targetNumber = getArguments().getString("targetNumber");
            try {
                billJson = new JSONObject(jsonObject);
            } catch (JSONException e) {
            }
        }
        payNowButton = view.findViewById(R.id.payNowButton);
        payNowButton.setOnClickListener(this);
        serviceDescView = view.findViewById(R.id.serviceDescripton);
        slotDateView = view.findViewById(R.id.slotDateValue);
        slotTimeView = view.findViewById(R.id.slotTimeValue);
        docNoView = view.findViewById(R.id.documentNumValue);
        deptTransIdView = view.findViewById(R.id.deptTransactionNumValue);
        officeCodeView = view.findViewById(R.id.officeIdValue);
        nameView = view.findViewById(R.id.nameValue);
        applicationFeeView = view.findViewById(R.id.applicationFeeValue);
        cardFeeView = view.findViewById(R.id.cardFeeValue);
        lateFeeView = view.findViewById(R.id.lateFeeValue);
        serviceFeeView = view.findViewById(R.id.serviceFeeValue);
        postFeeView = view.findViewById(R.id.postFeeValue);
        totalAmountView = view.findViewById(R.id.totalAmountDeptValue);
        transactionIdView = view.findViewById(R.id.transactionIdValue);
        mobileNumberView = view.findViewById(R.id.mobileNumberValue);
        // Must run after every view above is bound, since populateBill writes into all of them.
        populateBill(billJson);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Restores the payments title each time the fragment is shown again.
            listener.onFragmentInteraction(activity.getString(R.string.rta_payments), null, false);
        }
    }
}
