/*
 * Collects a VPA from the user and posts a signed payment-gateway request for the transaction
 * passed in as the "paymentInfo" argument. onCreateView reads the payment values, adds fixed
 * placeholder fields to their body JSON, and fills the gateway body template from a property with
 * the transaction fields, leaving "!VPA_ACC!" for later. On submit, onClick puts the entered VPA
 * into that template, appends a signature built by MixUpValue, and getVPAStatusDetails posts it
 * with request id 5000. onFinish then hands the response, or an empty object on failure, to the
 * activity's status screen. The template, transactionId and descValue are built once per view and
 * shared by onCreateView, onClick and onFinish, so onCreateView must run before any submit.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.common.MixUpValue;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmGoBackDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PaymentVPACreate extends Parent{

    private OnFragmentInteractionListener listener;
    private TAppFolio activity;
    private View rootView;
    private EditText vpaInput;
    private TextView submitView;
    /**
     * Both start empty; onCreateView fills the template with the transaction fields, and onClick
     * reads transactionId to derive the salt.
     */
    private String gatewayBodyTemplate = "", transactionId = "";
    private PaymentValues paymentValues;
    /**
     * Body JSON from the payment values with the placeholder fields added; it stays null if the
     * argument is absent or its body fails to parse.
     */
    private JSONObject paymentBodyJson;
    private String descValue, serviceType, actionId, amountToBePaid, cardType;
    private final String logTag = "Transact";

    /**
     * Descriptions keyed as SERVICE_ACTION in upper case; consulted only when the payment values
     * carry no description of their own.
     */
    private final HashMap<String, String> paymentDescriptions = new HashMap<>();


    /**
     * Only checks that the trimmed input is non-empty; on failure the error is shown on the field
     * and focus moves there so the user sees it.
     */
    private boolean validateVpaAddress() {
        String vpa = vpaInput.getText().toString().trim();
        if (TextUtils.isEmpty(vpa)) {
            vpaInput.setError(activity.getString(R.string.vpa_address_required));
            vpaInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Makes the keyboard's Done key on the VPA field act like tapping submit, so the same
     * validation and request path runs.
     */
    public void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (editText.getId() == R.id.vpaNumET) {
                    submitView.callOnClick();
                }
            }
            // Returns true for every action id, so the event is consumed even when the key is not
            // Done.
            return true;
        });
    }

    private void loadDescriptions() {
        Utils.loadPaymentDescriptions(paymentDescriptions);
    }


    @Override
    public boolean back() {
        // Confirmation is asked only when something has been typed; true tells the caller the
        // dialog handles back, false lets normal back navigation go ahead.
        if(!TextUtils.isEmpty(vpaInput.getText())){
            ConfirmGoBackDialog dialog = ConfirmGoBackDialog.newInstance(null);
            dialog.show(activity.getSupportFragmentManager(), "confirmGoBackDialog");
            return true;
        }
        return false;
    }

    /**
     * Posts the body as plain text to the "payment_gateway" property URL; the task's own signing
     * is turned off because onClick has already appended a signature. Request id 5000 is what
     * onFinish checks to route the reply.
     */
    public void getVPAStatusDetails(String body) {
        String url = Utils.getPropertyValue(activity, "payment_gateway");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(false);
        Item headersItem = APIConstants.getReqHeaders(activity);
        headersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headersItem);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headersItem);
        task.setContentType("text/plain");
        task.userRequest(activity.getString(R.string.please_wait),
                5000, url, body);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the toolbar title through the host when the fragment is first created.
        listener.onFragmentInteraction(activity.getString(R.string.vpa_create_title), null, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must implement the listener and be a TAppFolio, otherwise these casts throw
        // ClassCastException.
        listener = (OnFragmentInteractionListener) context;
        activity = (TAppFolio) context;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.paymentUPISubmitTV:
                    if (validateVpaAddress()) {
                        // The VPA is URI-encoded before substitution so characters such as "@"
                        // become escapes and cannot break the form-style body.
                        String body = gatewayBodyTemplate.replace("!VPA_ACC!", Uri.encode(vpaInput.getText().toString().trim()));
                        MixUpValue mixup = new MixUpValue();
                        // The salt comes from the transaction id, so it is tied to this
                        // transaction.
                        String salt = mixup.getValues(transactionId);
                        String saltedBody = body + "&SALT=" + salt;
                        // The signed string is "REQBODY=" followed by the body and "&SALT=" plus
                        // the salt.
                        String sig = mixup.encryption("REQBODY=" + saltedBody);
                        // the signature covers the salted body, but the salt itself is not sent
                        String signedBody = body + "&sig=" + sig;
                        TraceUtils.logE("Transact", "Transact body: AFTER: " + signedBody);
                        getVPAStatusDetails(signedBody);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure while building or sending is only logged; no request goes out and the
            // user sees no message.
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the saved language before inflating so strings resolve in that locale.
        String locales[] = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);

        // Returning the cached view keeps the typed VPA and the already filled template when the
        // view is requested again, and skips rebuilding them.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_payment_vpa_create, container, false);
        setHasOptionsMenu(true);
        APIDao dao = APIDao.getInstance(activity);
        submitView = rootView.findViewById(R.id.paymentUPISubmitTV);
        vpaInput = rootView.findViewById(R.id.vpaNumET);
        submitView.setOnClickListener(this);
        loadDescriptions();

        if (getArguments() != null) {
            paymentValues = (PaymentValues) getArguments().getSerializable("paymentInfo");

            if (paymentValues != null) {
                TraceUtils.logE(logTag, "Transact Info: " + paymentValues);
                TextView amountToPayTV = rootView.findViewById(R.id.amountToBePaidTV);

                // The label text, the rupee symbol and the amount are joined with single spaces.
                String amountTxt = activity.getString(R.string.empty_colon) + " " + activity.getString(R.string.rupee_symbol) + " " + paymentValues.getAmountToBePaid();
                amountToPayTV.setText(amountTxt);

                serviceType = paymentValues.getServiceType();
                String bodyJson = paymentValues.getBodyJson();
                String targetNumber = paymentValues.getTargetNumber();
                amountToBePaid = paymentValues.getAmountToBePaid();
                cardType = paymentValues.getCardType();
                actionId = paymentValues.getActionId();

                try {
                    paymentBodyJson = new JSONObject(bodyJson);
                    // These four fields get fixed placeholder strings; nothing in this fragment
                    // replaces them afterwards.
                    paymentBodyJson.put("authcode", "!AUTHCODE!");
                    paymentBodyJson.put("cardtype", "!CARDTYPE!");
                    paymentBodyJson.put("imitransid", "!IMITRANSID!");
                    paymentBodyJson.put("ptransid", "!PTRANSID!");
                    paymentBodyJson.put("email", dao.getString("email", ""));
                    paymentBodyJson.put("userName", dao.getString("firstname", ""));

                    TraceUtils.logE(logTag, "Json in Transact: "
                            + "Details: \n"
                            + " Body: " + paymentBodyJson.toString() + "\n"
                            + "Target number: " + targetNumber + "\n"
                            + "Amount to be paid: " + amountToBePaid + "\n"
                            + "Action: " + actionId
                    );

                } catch (Exception e) {
                    // A parse failure leaves paymentBodyJson null.
                    TraceUtils.logException(e);
                }
            }
        }

        // This step relies on the "paymentInfo" argument having been read above; String.replace
        // throws NullPointerException when a replacement value is null.
        gatewayBodyTemplate = Utils.getPropertyValue(activity, "payment_gateway_body_vpa");
        transactionId = Utils.getString(paymentBodyJson, "tid");
        // Each angle-bracket token is replaced by a transaction field; the body JSON is
        // URI-encoded because it is embedded in the form-style body.
        gatewayBodyTemplate = gatewayBodyTemplate
                .replace("<TRANS_ID>", transactionId)
                .replace("<AMOUNT>", amountToBePaid)
                .replace("<CARD_TYPE>", cardType)
                .replace("<MOBILE_NO>", dao.getString("userMobileNumber", ""))
                .replace("<SERVICE>", serviceType)
                .replace("<PAYMENT_ACTION>", actionId)
                .replace("<JSON>", Uri.encode(paymentBodyJson.toString()));

        // The description from the payment values wins; otherwise it is looked up by service and
        // action, e.g. service "ESEVA" with action "12" looks up "ESEVA_12". A miss gives null.
        descValue = paymentValues != null ? paymentValues.getDescValue() : "";
        if (TextUtils.isEmpty(descValue)) {
            descValue = paymentDescriptions.get((serviceType + "_" + actionId).toUpperCase(Locale.US));
        }
        // The same descValue is passed on to the status screen in onFinish.
        gatewayBodyTemplate = gatewayBodyTemplate.replace("!ACTION_DESC!", descValue);

        setOnEditorActionListner(vpaInput);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(String errResponse, int id) {
        // Errors are only shown as a toast; nothing is retried.
        activity.showToast(activity, errResponse);
    }

    @Override
    public void onFinish(Object response, int id) {
        try {
            TraceUtils.logE("PaymentVPACreate", "PaymentVPACreate: " + response);
            if(response != null) {
                // Only the reply to the gateway request (id 5000) opens the status screen.
                if(id == 5000) {
                    // Parsing first means a non-JSON reply goes to the catch block instead of
                    // being passed on.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    activity.launchPaymentStatusVPAFragment(jsonObject.toString(), descValue);
                }
            }
        } catch(Exception e) {
            TraceUtils.logException(e);
            // On any failure the status screen still opens, with an empty object "{}", so the user
            // leaves this screen either way.
            JSONObject errObject = new JSONObject();
            activity.launchPaymentStatusVPAFragment(errObject.toString(), descValue);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the toolbar title each time the fragment is shown again.
        if(!hidden) {
            listener.onFragmentInteraction(activity.getString(R.string.vpa_create_title), null, false);
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
