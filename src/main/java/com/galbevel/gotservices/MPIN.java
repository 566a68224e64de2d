/*
 * Signs a returning user in with a six-digit PIN. onCreate reads the user's identity from the
 * intent and, for a resident, starts the SMS retriever and binds a listener, so a PIN arriving by
 * SMS fills the field and presses login. A tap on login checks the field and sends the ciphered
 * PIN, or shows a captcha first once three logins have been rejected; onFinish stores the
 * signed-in user and language and opens TAppFolio on success. The listener bound in onCreate is
 * unbound in onDestroy.
 */
package com.galbevel.gotservices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.galbevel.gotservices.callbacks.CaptchaCallback;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.common.ODPRC4;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.CaptchaDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.smsreceiver.SmsListener;
import com.galbevel.gotservices.smsreceiver.SmsReceiver;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONObject;

/**
 * PIN entry, opened by LoginOptions.openMpin with the user's mobile number ("mobile") or, for an
 * NRI user, e-mail ("email") once the forgot-PIN code has been confirmed. The user types the PIN
 * (a resident's is also read from the gateway's SMS) and signs in with it as LoginOptions does
 * (request 1, Action 1 or 34, the PIN ciphered by ODPRC4); a resident can have the PIN sent again
 * (request 104, Action 3); "forgot PIN" goes back to LoginOptions' forgot-PIN form.
 */
public class MPIN extends AppCompatActivity implements IItemHandler, View.OnClickListener, CaptchaCallback {

    private final int loginTypeForgot = 4;

    private final ODPRC4 passwordEncryptor = new ODPRC4("RC4_KEY_PLACEHOLDER");

    private EditText mpinField;

    private Button loginButton;

    private boolean isNriUser;

    private String mobileNum, email, deeplinkObj;

    private APIDao apiDao;

    /**
     * Counts answers to request 1 that were not "000" during this activity's life; nothing here
     * resets it, so from the third rejection on every login goes through the captcha.
     */
    private int failedLoginCount = 0;

    /**
     * Kept so that onDestroy unbinds the same listener instance that was bound; it stays null for
     * NRI users, who never bind one.
     */
    private SmsListener smsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            apiDao = APIDao.getInstance(MPIN.this);
            // The locale is applied before setContentView, so the layout inflates in the stored
            // language; getLocaleIndex picks the entry of R.array.lang_locale.
            Utils.setLocale(MPIN.this, getResources().getStringArray(R.array.lang_locale)[apiDao.getLocaleIndex()]);
            setContentView(R.layout.activity_mpin);

            Intent intent = getIntent();
            isNriUser = intent.getBooleanExtra("isNriUser", false);
            mobileNum = intent.getStringExtra("mobile");
            email = intent.getStringExtra("email");
            deeplinkObj = intent.getStringExtra("deeplinkObj");

            TextView userIdTextView = findViewById(R.id.mpinUserIdTV);
            TextView pinStatusTextView = findViewById(R.id.mpinStatusTV);
            TextView resendTextView = findViewById(R.id.mpinResendTV);
            mpinField = findViewById(R.id.mpinET);
            loginButton = findViewById(R.id.mpinLoginButton);

            // NRI users are shown their e-mail, and the SMS status line and the resend link are
            // hidden for them, since the resend request carries only a mobile number.
            userIdTextView.setText(isNriUser ? email : mobileNum);
            if (isNriUser) {
                pinStatusTextView.setVisibility(View.GONE);
                resendTextView.setVisibility(View.GONE);
            } else {
                pinStatusTextView.setText(getString(R.string.pin_detect_msg).replaceAll("!MOBILE!", mobileNum));
                // Starts listening for the PIN SMS; the listener then routes the text it receives
                // to onPinReceived.
                startReceiver();
                smsListener = messageText -> onPinReceived(messageText);
                SmsReceiver.bindListener(smsListener);
            }

            loginButton.setOnClickListener(MPIN.this);
            resendTextView.setOnClickListener(MPIN.this);
            findViewById(R.id.mpinForgotTV).setOnClickListener(MPIN.this);
            // Done on the keyboard acts as a tap on login; returning false leaves the keyboard's
            // own handling of the action in place.
            mpinField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.callOnClick();
                }
                return false;
            });
            AppAnalytic.getInstance(this).analyticScreen(MPIN.this, "MPIN Screen");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void onPinReceived(String messageText) {
        // Empty text is ignored; otherwise the text replaces the field and login runs the same
        // checks as a tap, so a text shorter than six characters only shows the field's error.
        if (!TextUtils.isEmpty(messageText) && mpinField != null) {
            mpinField.setText(messageText);
            loginButton.callOnClick();
        }
    }

    private void startReceiver() {
        // Results only go to the log; if the retriever fails to start, the user can still type the
        // PIN by hand.
        Task<Void> task = SmsRetriever.getClient(MPIN.this).startSmsRetriever();
        task.addOnSuccessListener(aVoid -> TraceUtils.logE("Client", "Client Successfully started retriever"));
        task.addOnFailureListener(e -> TraceUtils.logE("Client", "Client Failed to start retriever"));
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();

            if (id == R.id.mpinLoginButton) {
                String pin = mpinField.getText().toString();

                // Checks run in order: empty, then fewer than six characters after trimming.
                // Example: " 1234 " trims to four characters and is rejected, while "1234567"
                // passes, since there is no upper limit.
                if (TextUtils.isEmpty(pin)) {
                    mpinField.setError(getString(R.string.prompt_password) + " " + getString(R.string.required_str));
                    mpinField.requestFocus();
                    return;
                } else if (pin.trim().length() < 6) {
                    mpinField.setError(getString(R.string.please_enter_valid_6_digit_mpin));
                    mpinField.requestFocus();
                    return;
                }

                // After three failed attempts the sign-in goes through the captcha first, as in LoginOptions
                if (failedLoginCount < 3) {
                    requestLogin(pin);
                } else {
                    CaptchaDialog.newInstance(MPIN.this, MPIN.this, getString(R.string.login)).show();
                }
            } else if (id == R.id.mpinResendTV) {
                // The retriever waits for one message for a limited time, so it is started again
                // before a new PIN SMS is asked for.
                startReceiver();
                requestPinResend();
            } else if (id == R.id.mpinForgotTV) {
                // Forgotten PIN: this screen closes and LoginOptions opens on its forgot-PIN form,
                // carrying the NRI flag and any pending deep link on.
                Intent intent = new Intent(MPIN.this, LoginOptions.class);
                intent.putExtra("loginType", loginTypeForgot);
                intent.putExtra("type", 3);
                intent.putExtra("isNriUser", isNriUser);

                if (!TextUtils.isEmpty(deeplinkObj)) {
                    intent.putExtra("deeplinkObj", deeplinkObj);
                }

                finish();
                startActivity(intent);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void requestLogin(String pin) {
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(MPIN.this);
        headers.setAttribute("Service", "user");
        // NRI users sign in by e-mail with Action 34, residents by mobile number with Action 1;
        // both answer as request 1.
        headers.setAttribute("Action", isNriUser ? "34" : "1");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current time in milliseconds as text; if a put fails, the request is
            // still sent with the fields put so far.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            jsonObject.put(isNriUser ? "email" : "mobileNo", isNriUser ? email : mobileNum);
            // The PIN leaves the device only in the form passwordEncryptor gives it.
            jsonObject.put("pwd", passwordEncryptor.encrypt(pin));
            jsonObject.put("ip", Utils.getLocalIpAddress());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // Request id 1 is how onFinish tells a login answer from a resend answer, which comes back
        // as 104.
        httpPostTask.userRequest(getString(R.string.pleasewait), 1, url, jsonObject.toString());
    }

    private void requestPinResend() {
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(MPIN.this, MPIN.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(MPIN.this);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", "3");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            // Only the mobile number is sent, so this request serves residents only.
            jsonObject.put("mobileNo", mobileNum);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest(getString(R.string.pleasewait), 104, url, jsonObject.toString());
    }

    @Override
    public void onFinish(Object response, int requestId) {
        try {
            // A null answer ends handling with no message.
            if (response == null) {
                return;
            }
            JSONObject obj = new JSONObject(response.toString());
            // Success needs "resCode" present and equal to "000" ignoring case; anything else,
            // including a missing code, counts as a failure.
            boolean success = obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"));

            if (requestId == 1) {
                if (success) {
                    if (!isNriUser) {
                        // The NRI flag is added to the answer before Utils.storeUserinfo receives
                        // it, and the identity used to sign in is stored under its own key.
                        obj.put("isNriUser", "N");
                        apiDao.storeString("userMobileNumber", mobileNum);
                    } else {
                        obj.put("isNriUser", "Y");
                        apiDao.storeString("email", email);
                    }

                    Utils.storeUserinfo(MPIN.this, obj);
                    // Stores "N" only when the answer's reminder is "N" in either case; a missing
                    // or any other value stores "Y".
                    apiDao.storeString("reminder", "N".equalsIgnoreCase(Utils.getString(obj, "reminder")) ? "N" : "Y");

                    String lang = Utils.getString(obj, "language");

                    // Only "telugu" (index 1) and "english" (index 0) change the stored locale;
                    // any other value keeps the current one.
                    if ("telugu".equalsIgnoreCase(lang)) {
                        apiDao.setLocaleIndex(1);
                    } else if ("english".equalsIgnoreCase(lang)) {
                        apiDao.setLocaleIndex(0);
                    }

                    openAppFolio();
                } else {
                    // A rejected login shows the gateway's resDesc, counts toward the captcha
                    // threshold and empties the field for a new try.
                    MessageDialog.newInstance(getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                    failedLoginCount++;
                    mpinField.setText("");
                }
            } else if (requestId == 104) {
                if (success) {
                    showToast(obj.optString("resDesc"));
                } else {
                    MessageDialog.newInstance(getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String message, int requestId) {
        // Transport failures of either request only show a toast and do not count as rejected
        // logins.
        showToast(message);
    }

    @Override
    public void onCaptchaSuccess() {
        // The PIN is read again from the field, because the captcha dialog was shown in place of
        // requestLogin.
        requestLogin(mpinField.getText().toString());
    }

    @Override
    public void onCaptchaFailed() {
        // A failed captcha only logs; the user must tap login again.
        TraceUtils.logE("CAPTCHA", "CAPTCHA FAIL:");
    }

    private void openAppFolio() {
        Intent intent = new Intent(MPIN.this, TAppFolio.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!TextUtils.isEmpty(deeplinkObj)) {
            intent.putExtra("deeplinkObj", deeplinkObj);
        }

        // This screen finishes before TAppFolio starts, so it is not left behind the home screen.
        finish();
        startActivity(intent);
    }

    private void showToast(String message) {
        // No toast once the activity is finishing, for example after openAppFolio has closed it.
        if (isFinishing()) {
            return;
        }
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding drops this screen's listener from SmsReceiver; smsListener is null for NRI
        // users, who never bound one.
        if (smsListener != null) {
            SmsReceiver.unBindListener(smsListener);
            smsListener = null;
        }
    }
}
