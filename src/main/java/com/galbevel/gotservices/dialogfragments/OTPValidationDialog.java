/*
 * Shows a dialog for entering an OTP, hosted by a LoginOptions activity that handles the confirm
 * and resend clicks itself. When the user is not NRI, onResume starts the Play services SMS
 * Retriever and binds a listener to SmsReceiver. A code that arrives is written into the field and
 * the confirm view is clicked in code, taking the same path as a tap. Pressing Done or Enter
 * submits only once more than five characters are present. startResendForForgotTimer runs a
 * 60-second countdown before resend reappears. onDestroy unbinds the SMS listener.
 */
package com.galbevel.gotservices.dialogfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.galbevel.gotservices.LoginOptions;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.smsreceiver.SmsListener;
import com.galbevel.gotservices.smsreceiver.SmsReceiver;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class OTPValidationDialog extends DialogFragment{

    /**
     * Set in onAttach and used as the context, the string source, the click listener for confirm
     * and resend, and the owner of the receiver.
     */
    private LoginOptions loginOptions=null;
    private TextView remainingSecsText;
    /**
     * Read once in onCreateView so each timer tick can build its text without reaching the
     * context.
     */
    private String timeLeftLabel;
    private TextView resendOtpText;
    /**
     * Stored by this class's own setTag, separate from the fragment tag passed to show.
     */
    private String tagType;
    /**
     * Must be set before onCreateView and onResume, because it switches the header text and
     * whether SMS retrieval starts.
     */
    private boolean nriUser=false;
    private View rootView;
    /**
     * Kept in a field so onDestroy can try to unregister it and then drop it.
     */
    private BroadcastReceiver smsReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            "android.provider.Telephony.SMS_RECEIVED".equalsIgnoreCase(intent.getAction());
        }
    };
    private SmsListener smsListener;

    /**
     * A new listener is made and bound on each call; the field holds only the latest one, which is
     * the one onDestroy unbinds.
     */
    private void registerSmsListener() {
        // Register event listener
        smsListener = code -> onSmsCodeReceived(code);
        // Add the listener to SmsReceiver
        SmsReceiver.bindListener(smsListener);
    }

    public static OTPValidationDialog newInstance() {
        OTPValidationDialog fragment = new OTPValidationDialog();
        return fragment;
    }

    public static OTPValidationDialog newInstance(String tagType) {
        OTPValidationDialog fragment = new OTPValidationDialog();
        // Calls this class's setTag, which stores tagType; it does not set the FragmentManager
        // tag.
        fragment.setTag(tagType);
        return fragment;
    }
    private void onSmsCodeReceived(String code) {
        // Empty codes are ignored, and so is any code that arrives before onCreateView has set
        // otpEditText. callOnClick runs the host's listener exactly as a tap on confirm would.
        if (!TextUtils.isEmpty(code) && null != otpEditText) {
            otpEditText.setText(code);
            rootView.findViewById(R.id.tv_confirm_otp).callOnClick();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            Window window = Objects.requireNonNull(getDialog()).getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation;
        }catch (Exception e){
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a LoginOptions.
        loginOptions = (LoginOptions) context;
    }

    /**
     * Assigned in onCreateView, so it is null for any call made earlier.
     */
    private OTPEditText otpEditText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get locale array
        String[] localeArray = loginOptions.getResources().getStringArray(R.array.lang_locale);
        /********Set the locale to the app (Overriding the default locale of the App)******/
        Utils.setLocale(loginOptions, localeArray[APIDao.getInstance(loginOptions).getLocaleIndex()]);

        rootView = inflater.inflate(R.layout.template_otp_validations, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The dialog can't be dismissed by touching outside it or by cancel; it closes only
        // through the close icon or the host.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        otpEditText=rootView.findViewById(R.id.otpEdiText);
        timeLeftLabel = loginOptions.getString(R.string.time_left);
        // Both confirm and resend share the host activity as their listener.
        rootView.findViewById(R.id.tv_confirm_otp).setOnClickListener(loginOptions);
        resendOtpText=rootView.findViewById(R.id.tv_resend_otp);
        resendOtpText.setOnClickListener(loginOptions);
        remainingSecsText = rootView.findViewById(R.id.remainigSecsTV);

        rootView.findViewById(R.id.closeIV).setOnClickListener(v -> onCloseClicked(v));

        if(isNriUser())
            ((TextView) rootView.findViewById(R.id.tv_confirmheaderttl)).setText(loginOptions.getString(R.string.please_confirm_request_nri));

        otpEditText.setOnEditorActionListener(editorActionListener);
        // Returns true for every back-key event, both down and up, so back never closes the
        // dialog; other keys pass through.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
        return rootView;
    }

    private void onCloseClicked(View v){
        dismiss();
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent e) {
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Fires on a hardware Enter event or the IME Done action. Validation runs only above
            // five characters, so six digits submit and five do nothing. Returning false lets the
            // editor's default action handling still run.
            if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || i == EditorInfo.IME_ACTION_DONE) {
                if (otpEditText.getText().length()>5)
                    loginOptions.validateForgotOTP();
            }
            return false;
        }
    };

    @Override
    public void onDestroy() {
        // The unregister call has its own try so that a failure there still leaves the SMS
        // listener to be unbound below.
        super.onDestroy();
        try {
            if(null!=smsReceiver){
                // the receiver may never have been registered; keep going to unbind the listener
                try {
                    loginOptions.unregisterReceiver(smsReceiver);
                } catch (Exception e) {
                }
                // Cleared so a second onDestroy skips the unregister attempt.
                smsReceiver=null;
            }
            if (null != smsListener) {
                SmsReceiver.unBindListener(smsListener);
                smsListener = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // NRI users get no SMS auto-fill and must type the code; for everyone else this runs
            // on every resume.
            if (!isNriUser()) {
                startReceiver();
                registerSmsListener();
            }
        } catch (Exception e) {
        }
    }

    private static void onRetrieverStarted(Void aVoid) {
        TraceUtils.logE("Client", "Client Successfully started retriever");
    }
    private static void onRetrieverFailed(Exception e) {
        TraceUtils.logE("Client", "Client Failed to start retriever");
    }

    /**
     * Starting the retriever is asynchronous; success and failure are only logged, with no retry,
     * and the code itself arrives later through SmsReceiver.
     */
    public void startReceiver() {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(loginOptions /* context */);
        // Starts SmsRetriever
        Task<Void> task = client.startSmsRetriever();
        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(aVoid -> {
            // Successfully started retriever
            onRetrieverStarted(aVoid);
        });
        task.addOnFailureListener(e -> {
            // Failed to start retriever
            onRetrieverFailed(e);
        });
    }
    /**
     * Counts down 60 seconds, ticking once per second. The timer object is not stored, so it runs
     * to the end once started, and each callback sits in its own try.
     */
    public void startResendForForgotTimer(int attempts) {
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    remainingSecsText.setVisibility(View.VISIBLE);
                    // millisUntilFinished / 1000 truncates, so 59600 ms shows as "59s". Locale.US
                    // keeps the digits Western whatever app locale was set.
                    remainingSecsText.setText(String.format(Locale.US, "%s %ds", timeLeftLabel, (millisUntilFinished / 1000)));
                    resendOtpText.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }
            }

            public void onFinish() {
                try {
                    remainingSecsText.setVisibility(View.GONE);
                    // Resend comes back for attempts 0 to 2; from 3 onward it stays hidden, so
                    // attempts=3 hides it.
                    if (attempts>2){
                        resendOtpText.setVisibility(View.INVISIBLE); //hide resend option after 3 attempt
                    }else {
                        resendOtpText.setVisibility(View.VISIBLE);
                    }

                    // Marks the OTP field with the error flag once the countdown ends.
                    otpEditText.setFlagError(true);
                } catch (Exception e) {
                }
            }

        }.start();
    }


    public void setNriUser(boolean nriUser) {
        this.nriUser = nriUser;
    }

    public boolean isNriUser() {
        return nriUser;
    }

    /******************************getters setter******************************/

    public EditText getOtpEdiText() {
        return otpEditText;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTag(String tagType) {
        this.tagType = tagType;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }catch (Exception e){
        }
    }
}
