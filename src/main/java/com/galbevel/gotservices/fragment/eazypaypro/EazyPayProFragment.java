/*
 * Collects a payment amount from one text field and, once the user confirms in a dialog, hands a
 * payment request to the host activity. onCreateView inflates the layout and wires the payment
 * button to onClick. The first click stores the trimmed amount and opens a ConfirmDetailsDialog. A
 * later click from the view with id continueSubmitTV closes that dialog and calls
 * launchEazyPayPayment, which reads the stored amount. onAttach must run before any of this,
 * because the host activity is kept as both TAppFolio and OnFragmentInteractionListener and is
 * used throughout.
 */
package com.galbevel.gotservices.fragment.eazypaypro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.scanner.FullScannerActivity;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class EazyPayProFragment extends Parent
        implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    private final String logTag = EazyPayProFragment.class.getName();
    private TAppFolio appActivity;
    private OnFragmentInteractionListener fragmentListener;
    private APIDao apiDao;
    private TextView realTimeTextView;
    private SpinnerCallback spinnerCallback;
    EditText amountEditText;
    Button makePaymentButton;

    private ConfirmDetailsDialog confirmDetailsDialog;

    /**
     * Holds the trimmed amount captured when the payment button is clicked. launchEazyPayPayment
     * reads it later, after confirmation, so it must already be set when the continue click
     * arrives.
     */
    String amount = "";
    /**
     * Returns the result of the go-back confirmation when isDirty reports unsaved input, and false
     * otherwise.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * The list handed to getCurrentText holds no views, so the result is whatever Parent's
     * getCurrentText gives for an empty list.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        return (getCurrentText(views));
    }

    /**
     * True when the gathered text is non-empty or the inherited isDirty flag is set. Any exception
     * is logged and counts as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if (!"".equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the screen title through the listener and records a screen view. Both need the
        // activity references set in onAttach.
        fragmentListener.onFragmentInteraction(appActivity.getString(R.string.eazypayprotest), "", false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity, appActivity.getString(R.string.eazypayprotest));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host activity must be a TAppFolio and an OnFragmentInteractionListener; otherwise
        // these casts throw ClassCastException.
        appActivity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        // The button is matched by reference. An empty or whitespace-only amount opens no dialog
        // and shows no message.
        if (makePaymentButton == v) {
            amount = amountEditText.getText().toString().trim();
            if (!amount.equalsIgnoreCase("")) {
                appActivity.hideOnlySoftKeyboard();
                showConfirmationDialog();
            }
        }
        // This block runs for every click, including the payment button's. Only continueSubmitTV
        // leads on to the payment.
        try {
            appActivity.hideOnlySoftKeyboard();
            int viewId = v.getId();
            if (viewId == R.id.continueSubmitTV) {
                // The dialog closed here is the one kept by the latest showConfirmationDialog
                // call. The payment then uses the amount stored at button time.
                appActivity.closeDialog(confirmDetailsDialog);
                launchEazyPayPayment();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String lang[] = this.appActivity.getResources().getStringArray(R.array.lang_locale);
        // Applies the stored locale before inflating so the layout strings use that language. The
        // stored index must fall inside the lang_locale array.
        Utils.setLocale(appActivity, lang[APIDao.getInstance(appActivity).getLocaleIndex()]);
        final View view = inflater.inflate(R.layout.fragment_eazy_pay_pro, container, false);
        apiDao = APIDao.getInstance(appActivity);
        setHasOptionsMenu(true);
        requestCancelled = false;
        appActivity.createPrequisitesAndDescriptionLayout(view, this, 1015, appActivity.getString(R.string.eazypayprotest), true);
        TextView label = view.findViewById(R.id.titleLabel);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        // The fragment serves as its own spinner callback, as the SpinnerCallback interface
        // requires.
        spinnerCallback = this;
        realTimeTextView = view.findViewById(R.id.titleRealTime);
        amountEditText = view.findViewById(R.id.edt_eazypaypro_amount);
        makePaymentButton = view.findViewById(R.id.btn_eazypaypro_make_payment);
        makePaymentButton.setOnClickListener(this);
        return view;

    }

    @Override
    public void onError(String errDescription, int requestCode) {
        appActivity.showToast(appActivity, errDescription);

    }

    @Override
    public void onFinish(Object object, int requestCode) {
        try {
            String result = object.toString();
            JSONObject jsonObjectResult = new JSONObject(result);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(appActivity.getString(R.string.eazypayprotest), "", false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String permissions[], @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            TraceUtils.logE("CAmera Per",requestCode + "===");
            // camera permission request
            if (requestCode == 9030) {
                if (Utils.showGrantPermissionsMessage(grantResults)) {
                    Intent qrCodeScanner = new Intent(appActivity, FullScannerActivity.class);
                    startActivityForResult(qrCodeScanner, 1);
                } else {
                    appActivity.showToast(appActivity, appActivity.getString(R.string.camera_permissions_required));
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {

    }

    /**
     * Builds the JSON body from a tid (the current time in milliseconds as a string), the stored
     * mobile number (empty if none), the channel and totalamount. It wraps that body in
     * PaymentValues with service type ESEVA, action 120 and the description EAZYPAYPRO. For
     * example, an amount of "250" becomes both totalamount and amountToBePaid "250". A
     * JSONException is logged, and no payment is launched.
     */
    private void launchEazyPayPayment(){
        JSONObject headers = new JSONObject();
        try {
            headers.put("tid", "" + System.currentTimeMillis());
            headers.put("MobileNum", apiDao.getString("userMobileNumber", ""));
            headers.put("Channel", "ANDROID");
            headers.put("totalamount", amount);
            headers.toString();

            String amountToBePaid = amount;
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(headers.toString());
            paymentValues.setServiceType("ESEVA");
            paymentValues.setServiceNameValue(appActivity.getString(R.string.eazypayprotest));
            paymentValues.setActionId("120");
            paymentValues.setDescValue("EAZYPAYPRO");
            appActivity.launchPaymentModeOptionsNew(paymentValues);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }
    /**
     * Each call creates a new dialog and replaces the field, so onClick always closes the most
     * recent one. The fragment is passed to the dialog as its parent.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appActivity.getSupportFragmentManager(), "confirmDialog");
    }

}
