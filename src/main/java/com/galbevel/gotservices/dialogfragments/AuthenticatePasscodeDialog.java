/*
 * Reads the arguments "title", "message", "showcancel" and "transaction_id" that newInstance
 * stores. onCreateView applies the saved locale, binds the views and wires OK to authenticate.
 * authenticate checks the input and posts request 1001 with this dialog as the IItemHandler. The
 * answer comes back through onFinish or onError, which use the host activity, so the host must be
 * a TAppFolio.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Aadhaar operator's passcode (AdharOperatorModule's authenticate button): the passcode is sent to the gateway
 * with the transaction id of the arguments; an accepted one is announced as the local broadcast
 * "com.galbevel.gotservices.passcode" (extra "passcode": the gateway's message) and closes the dialog, a refused
 * one shows the gateway's message and keeps the dialog open.
 */
public class AuthenticatePasscodeDialog extends DialogFragment implements IItemHandler {
    private Activity activity = null;
    private EditText passcodeField;

    public static AuthenticatePasscodeDialog newInstance(Bundle args) {
        AuthenticatePasscodeDialog f = new AuthenticatePasscodeDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Kept as a plain Activity here and cast to TAppFolio where toasts and messages are shown,
        // so any other host fails with ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] langls = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before inflation so the layout's strings come out in the chosen
        // language.
        Utils.setLocale(activity, langls[APIDao.getInstance(activity).getLocaleIndex()]);

        View v = inflater.inflate(R.layout.dialog_authenticate_passcode, container, false);
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after onCreateView returns. The transparent background lets the layout's own
        // shape show.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // With no arguments an empty Bundle is used, so title and message are set to null and the
        // cancel button stays hidden, because getBoolean defaults to false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) v.findViewById(R.id.titleTV)).setText(args.getString("title"));
        ((TextView) v.findViewById(R.id.messageTV)).setText(args.getString("message"));
        passcodeField = v.findViewById(R.id.passcodeET);
        Button okButton = v.findViewById(R.id.okButton);
        okButton.setOnClickListener(view -> authenticate());
        Button cancelButton = v.findViewById(R.id.cancelButton);
        cancelButton.setVisibility(args.getBoolean("showcancel") ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(view -> dismiss());
        return v;
    }

    private void authenticate() {
        String passcode = passcodeField.getText().toString().trim();
        // The input is trimmed first, so a blank or whitespace-only passcode only shows a toast
        // and sends no request.
        if (TextUtils.isEmpty(passcode)) {
            ((TAppFolio) activity).showToast(activity, activity.getString(R.string.pep));
            return;
        }
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        // Starts from the shared request headers and adds the service and action names this
        // gateway call needs.
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "operatorPasscode");
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject obj = new JSONObject();
        try {
            // tid is the current time in milliseconds as text, so each press sends a new value.
            obj.put("tid", System.currentTimeMillis() + "");
            // The mobile number comes from the stored "userMobileNumber", or an empty string if
            // none has been stored.
            obj.put("mobileNo", APIDao.getInstance(activity).getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            // Unlike onCreateView, this requires arguments to exist and throws
            // NullPointerException without them. A missing "transaction_id" key stores no
            // "transid" entry.
            obj.put("transid", Objects.requireNonNull(getArguments()).getString("transaction_id"));
            obj.put("passcode", passcode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // Request id 1001 is passed back to onFinish and onError. The target URL is the "domain"
        // property.
        task.userRequest(activity.getString(R.string.please_wait), 1001, Utils.getPropertyValue(activity, "domain"), obj.toString());
    }

    @Override
    public void onFinish(Object results, int requestId) {
        try {
            JSONObject jsonObject = new JSONObject(results.toString());
            // Only resCode "000", compared ignoring case, counts as accepted. Any other code,
            // including a missing one, takes the refusal branch.
            if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                Intent intent = new Intent("com.galbevel.gotservices.passcode");
                intent.putExtra("passcode", jsonObject.optString("resDesc"));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // The broadcast is sent before dismiss, while the activity reference is still in
                // use.
                dismiss();
            } else {
                // The field is cleared so the operator types the passcode again, and the dialog
                // stays open.
                passcodeField.setText("");
                ((TAppFolio) activity).showResDescMsg(jsonObject, "resDesc");
            }
        } catch (Exception e) {
            // A response that is not JSON is only logged, and the dialog stays open with the input
            // unchanged.
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String message, int requestId) {
        ((TAppFolio) activity).showToast(activity, message);
    }
}
