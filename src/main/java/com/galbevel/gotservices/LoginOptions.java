/*
 * Runs the app's sign-in screen and its related flows (password login, sign-up, completing a
 * social sign-up, and forgot password) in one activity, with the mode taken from the "loginType"
 * intent extra. To move between modes the activity relaunches itself with another type, waiting
 * for a result (codes 1000 and 1001) for sign-up and forgot password. Every server call is a
 * signed JSON POST through HTTPPostTask with this activity as the callback, and each is tagged
 * with a request id that onFinish switches on to show an error, chain the next call or store the
 * user and open TAppFolio. The resident/NRI radio group decides whether a mobile number or an
 * email address is the identifier in validation and in every request body and Action header.
 * Captcha success, Facebook login and Google login all feed into these request builders, and
 * deeplinkObj is carried along to whichever screen opens next.
 */
package com.galbevel.gotservices;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.galbevel.gotservices.callbacks.CaptchaCallback;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.common.ODPRC4;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.CaptchaDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dialogfragments.OTPValidationDialog;
import com.galbevel.gotservices.dto.SocialDTO;
import com.galbevel.gotservices.smsreceiver.SmsReceiver;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * IItemHandler supplies the onFinish/onError network callbacks, CaptchaCallback supplies
 * onCaptchaSuccess/onCaptchaFailed, and the single onClick dispatches every registered view by its
 * id.
 */
public class LoginOptions extends AppCompatActivity implements IItemHandler, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, CaptchaCallback {

    /**
     * forgotPinTextView stays null in login mode. It is bound only in the other modes, which is
     * why clickGeneratePinTextView checks it before use. Its tag (null, an Integer or a SocialDTO)
     * picks the branch taken in onClick.
     */
    private TextView forgotPinTextView = null, generatePinTextView, remainingTimeTextView, pinStatusTextView;

    private Button loginButton;

    private EditText userIdField, passwordField, emailField;

    private TextInputLayout userIdInputLayout;

    /**
     * Read once from the intent in onCreate, defaulting to loginTypeLogin. It decides which layout
     * is visible, what the keyboard Done key does, what a captcha success requests and whether
     * onDestroy unregisters the SMS receiver.
     */
    private int loginType;

    /**
     * Values passed back in the "loginType" extra by startLoginOptions when the activity
     * relaunches itself in another mode.
     */
    private final int loginTypeLogin = 1, loginTypeSignUp = 2, loginTypeSocial = 3, loginTypeForgot = 4;

    /**
     * pendingSocialDto holds the profile last sent for social registration and is handed to the
     * social sign-up screen if that registration fails. socialDto comes from the intent or from
     * the button's tag and is passed into requestSignup.
     */
    private SocialDTO pendingSocialDto, socialDto;

    /**
     * lastSignupMobile is saved as "userMobileNumber" when a social sign-up (103) succeeds.
     * tempMobileNumber comes back from the sign-up screen and is the number used when the PIN is
     * resent.
     */
    private String lastSignupMobile, tempMobileNumber;

    private Activity activity;

    private APIDao apiDao;

    private LoginButton facebookLoginButton;

    private CallbackManager callbackManager;

    /**
     * Set in the Facebook onSuccess callback and read by getProfileInformation, so it is valid
     * only after a successful Facebook login.
     */
    private AccessToken accessToken;

    private CheckBox termsCheckBox;

    private TextView pinSentTextView;

    private LinearLayout userIdLayout, emailIdLayout;

    /**
     * Taken from the SocialDTO's type when one was passed, otherwise from the "type" extra. Types
     * 1 and 2 are the Facebook and Google profiles built below, and 3 is set by startLoginOptions
     * for forgot password.
     */
    private int socialType;

    /**
     * onDestroy unregisters smsReceiver only while this flag is true.
     */
    private boolean receiverRegistered;

    /**
     * Forwarded into every intent this screen starts, so a deep link survives the whole sign-in
     * chain and reaches TAppFolio or MPIN.
     */
    private String deeplinkObj;

    private RadioGroup residentRadioGroup;

    private ImageView userIdIcon;

    /**
     * Tag given to the OTP dialog in the forgot flow. onClick compares it with the dialog's tag
     * type to choose forgot validation over registration validation.
     */
    private final String forgotTagType = "forgot";

    /**
     * Static, so the count is shared by every instance of this activity in the process and
     * survives relaunches. requestForgotPasswordOtp resets it to 0, a 108 success sets it to 1 and
     * each 110 success adds one, and the value is passed to the dialog's resend timer.
     */
    private static int forgotOtpCount;

    /**
     * Reused while it is still added to the fragment manager and recreated otherwise. The OTP
     * confirm handler and the 107/109 responses read its input field.
     */
    private OTPValidationDialog otpDialog;

    /**
     * Encrypts the password before requestLogin puts it in the body, so the plain password never
     * appears in the JSON.
     */
    private final ODPRC4 passwordEncryptor = new ODPRC4("RC4_KEY_PLACEHOLDER");

    /**
     * Counts non-success login responses for this activity instance. From the third failure on,
     * the login button opens the captcha before requesting login.
     */
    private int failedLoginCount = 0;

    /**
     * Reuses the current intent so loginType, socialDTO and deeplinkObj survive, and adds the
     * current NRI choice so onCreate can restore the radio selection after, for example, a
     * language switch.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        intent.putExtra("isNriUser", isNriUser());
        finish();
        startActivity(intent);
    }

    /**
     * Reads the radio group each time it is called. Every request builder calls it at send time,
     * so changing the selection between steps changes which identifier and Action code are used.
     */
    private boolean isNriUser() {
        return residentRadioGroup.getCheckedRadioButtonId() == R.id.rbNri;
    }

    /**
     * Lets the keyboard Done key fire the sign-up/forgot button. It does nothing in login mode,
     * where that view was never bound.
     */
    private void clickGeneratePinTextView() {
        if (forgotPinTextView != null) {
            forgotPinTextView.callOnClick();
        }
    }

    /**
     * Swaps a URLSpan for a ClickableSpan over the same range and flags, so a tap opens the in-app
     * web screen instead of an external handler. Index 0 gets the terms label and any later index
     * the privacy label. On any exception the original span is left as it was.
     */
    private void makeSpanClickable(SpannableStringBuilder strBuilder, final URLSpan span, int i) {
        try {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            final String label = i == 0 ? activity.getString(R.string.terms_and_conditions) : activity.getString(R.string.privacy_policy);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(@NotNull View view) {
                    goToWebScreen(span.getURL(), label);
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the text into a builder so spans can be replaced while iterating. The
     * LinkMovementMethod is what lets the ClickableSpans receive taps.
     */
    private void setClickableText(TextView tv, Spannable text) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
        URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);
        for (int i = 0; i < urls.length; i++) {
            makeSpanClickable(strBuilder, urls[i], i);
        }
        tv.setText(strBuilder);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the app's own WebView activity with "title" and "url" extras. SINGLE_TOP avoids
     * stacking a second copy if it is already on top.
     */
    private void goToWebScreen(String url, String title) {
        Intent intent = new Intent(LoginOptions.this, WebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The body runs inside one try block, so an exception stops setup at that point and the screen
     * shows whatever was configured so far.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            apiDao = APIDao.getInstance(activity);
            // The locale is applied before setContentView so that the inflated layout and the
            // strings read afterwards use the chosen language. The stored index selects an entry
            // of the lang_locale array.
            int localeIndex = apiDao.getLocaleIndex();
            Utils.setLocale(LoginOptions.this, getResources().getStringArray(R.array.lang_locale)[localeIndex]);
            setContentView(R.layout.activity_login_options);

            loginType = getIntent().getIntExtra("loginType", loginTypeLogin);

            View loginControlView = findViewById(R.id.loginControlsLayout);
            View forgotControlView = findViewById(R.id.generatePINSocialLoginPwdControlsLayout);
            View socialControlView = findViewById(R.id.loginWithCommonLayout);
            View termsControlView = findViewById(R.id.termsAndConditionsLayout);
            termsCheckBox = termsControlView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
            LinearLayout socialLoginSelectContainer = socialControlView.findViewById(R.id.loginWithSocialLayout);
            // The callback manager has to exist before the Facebook button registers its callback.
            // onActivityResult passes it any request code that this class does not handle itself.
            callbackManager = CallbackManager.Factory.create();
            ImageView headImg = findViewById(R.id.logoImage);
            TextView needSupportTv = findViewById(R.id.neeSupportTV);
            needSupportTv.setOnClickListener(LoginOptions.this);
            TextView langLoginTv = findViewById(R.id.langLoginTV);
            langLoginTv.setOnClickListener(LoginOptions.this);
            TextView langTv = findViewById(R.id.langTV);
            langTv.setOnClickListener(LoginOptions.this);
            int langIndex = APIDao.getInstance(LoginOptions.this).getLocaleIndex();
            // Index 1 shows the Telugu logo and labels the toggle with the other language,
            // English. Any other index does the reverse.
            if (langIndex == 1) {
                langTv.setText(activity.getString(R.string.lang_eglish));
                headImg.setImageResource(R.drawable.logo_head_login_te_new);
            } else {
                langTv.setText(activity.getString(R.string.lang_telugu));
                headImg.setImageResource(R.drawable.logo_head_login_new);
            }

            TextView termsAndConditionsTextView = findViewById(R.id.termsAndConditionsTextView);
            // Both links follow the locale: index 0 uses the English property and index 1 the
            // Telugu one. Any other index leaves the href empty.
            String privacyPolicyURL = "";
            if (APIDao.getInstance(LoginOptions.this).getLocaleIndex() == 0) {
                privacyPolicyURL = Utils.getPropertyValue(LoginOptions.this, "privacy_policy_url");
            } else if (APIDao.getInstance(LoginOptions.this).getLocaleIndex() == 1) {
                privacyPolicyURL = Utils.getPropertyValue(LoginOptions.this, "privacy_policy_url_te");
            }
            String termsAndConditionsURL = "";
            if (APIDao.getInstance(LoginOptions.this).getLocaleIndex() == 0) {
                termsAndConditionsURL = Utils.getPropertyValue(LoginOptions.this, "terms_n_conditions_url");
            } else if (APIDao.getInstance(LoginOptions.this).getLocaleIndex() == 1) {
                termsAndConditionsURL = Utils.getPropertyValue(LoginOptions.this, "terms_n_conditions_url_te");
            }

            // The terms anchor comes before the privacy anchor. makeSpanClickable labels links by
            // position, so swapping them here would swap their titles on the web screen.
            Spannable sp = new SpannableString(Html.fromHtml(activity.getString(R.string.i_agree_to_the_login) + " " + "<a href=" + termsAndConditionsURL + "><font color='#52689D'>" + getResources().getString(R.string.terms_and_conditions) + "</font></a> "
                    + getResources().getString(R.string.and) + " "
                    + "<a href=" + privacyPolicyURL + "><font color='#52689D'>" + getResources().getString(R.string.privacy_policy) + "</font></a> " + getResources().getString(R.string.not_to_be_use_for_commercial)));
            setClickableText(termsAndConditionsTextView, sp);
            pinSentTextView = findViewById(R.id.mPinSuccessfullySentTV);
            userIdInputLayout = findViewById(R.id.userIdIL);
            userIdField = findViewById(R.id.userIdET);
            passwordField = findViewById(R.id.passwordET);
            generatePinTextView = findViewById(R.id.generatePINTV);
            remainingTimeTextView = findViewById(R.id.remainingTimeTV);
            TextView forgotPasswordPinTv = findViewById(R.id.forgotPasswordPINTV);
            CustomTextView poweredBy = findViewById(R.id.poweredByText);
            pinStatusTextView = findViewById(R.id.pinStatusTV);
            ImageView loginImg = findViewById(R.id.loginIV);
            facebookLoginButton = findViewById(R.id.faceBookLoginIV);
            generatePinTextView.setOnClickListener(this);
            forgotPasswordPinTv.setOnClickListener(this);
            ImageView googleLoginImg = findViewById(R.id.googleLoginIV);
            loginButton = findViewById(R.id.loginButton);

            // From here apiDao points to a newly constructed APIDao, and the storeString calls
            // made through apiDao in onFinish use this object.
            apiDao = new APIDao(LoginOptions.this);

            loginButton.setOnClickListener(LoginOptions.this);
            // Binds the SMS callback so that an OTP read by SmsReceiver lands in passwordField
            // through onOtpReceived.
            registerSmsListener();
            // Logs out of any current Facebook session first, so every tap goes through a fresh
            // Facebook login on the hidden LoginButton. Failures in either step are ignored.
            loginImg.setOnClickListener(v -> {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception ignored) {

                }
                try {
                    facebookLoginButton.performClick();
                } catch (Exception ignored) {

                }
            });

            Spannable spans = null;
            // The one-argument Html.fromHtml is used only below API 24, where the overload with
            // flags does not exist.
            if (Build.VERSION.SDK_INT < 24) {
                spans = (Spannable) new SpannableString(Html.fromHtml(getString(R.string.powered_by_new_text) + " " + "<font color='#ffffff'><a href=https://vendor.example/>" + getString(R.string.ta) + "</a></font>"));
            } else {
                spans = new SpannableString(Html.fromHtml(getString(R.string.powered_by_new_text) + " " + "<font color='#ffffff'><a href=https://vendor.example/>" + getString(R.string.ta) + "</a></font>", 0));
            }
            // Adds an UnderlineSpan subclass over each link range that turns underlining off, so
            // the link stays clickable but is not drawn underlined.
            URLSpan[] urlSpans = spans.getSpans(0, spans.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                spans.setSpan(new UnderlineSpan() {
                    public void updateDrawState(@NotNull TextPaint textPaint) {
                        textPaint.setUnderlineText(false);
                    }
                }, spans.getSpanStart(urlSpan), spans.getSpanEnd(urlSpan), 0);
            }

            poweredBy.setText(spans);
            poweredBy.setMovementMethod(LinkMovementMethod.getInstance());

            facebookLoginButton.setPermissions("email,public_profile");
            // On success the token is kept and the profile is requested, which leads to social
            // registration. A cancel does nothing, and an error is logged and shown as a toast.
            facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (loginResult != null) {
                        accessToken = loginResult.getAccessToken();
                        getProfileInformation();
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {
                    TraceUtils.logE("LoginOptions", "loginResult: facebook onError: " + error.toString());
                    showToast(error.getMessage());
                }
            });

            // Uses the client stored on the application class, which is created a few lines below
            // and therefore exists before any tap. The result comes back to onActivityResult with
            // request code 101.
            googleLoginImg.setOnClickListener(v -> {
                try {
                    startActivityForResult(GOTServicesApplication.mGoogleSignInClient.getSignInIntent(), 101);
                } catch (Exception ignored) {

                }
            });

            // requestIdToken makes the signed-in account carry an ID token, which
            // firebaseAuthWithGoogle needs to build the Firebase credential.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(activity.getString(R.string.default_web_client_id)).requestEmail().build();
            GOTServicesApplication.mGoogleSignInClient = GoogleSignIn.getClient(LoginOptions.this, gso);
            GOTServicesApplication.mAuth = FirebaseAuth.getInstance();
            AppAnalytic.getInstance(this).analyticScreen(LoginOptions.this, "Login Screen");

            // In every mode other than login, the fields are rebound to views inside the
            // forgot/sign-up layout, replacing the login layout's userIdField and
            // userIdInputLayout. emailField is bound only here and stays null in login mode.
            if (loginType != loginTypeLogin) {
                userIdLayout = forgotControlView.findViewById(R.id.userIdLayout);
                userIdInputLayout = forgotControlView.findViewById(R.id.userIdIL);
                userIdField = forgotControlView.findViewById(R.id.userIdET);
                emailField = forgotControlView.findViewById(R.id.emailET);
                emailIdLayout = forgotControlView.findViewById(R.id.emailIdLayout);
                TextView uableToDetectMobileNumTV = forgotControlView.findViewById(R.id.uableToDetectMobileNumTV);
                forgotPinTextView = forgotControlView.findViewById(R.id.generatePINTextView);
                TextView titleTxt = forgotControlView.findViewById(R.id.title_txt);
                TextView alreadtHaveAcctTV = forgotControlView.findViewById(R.id.alreadyHaveAccountTv);
                TextView registeredHereTV = forgotControlView.findViewById(R.id.loginHereTV);
                registeredHereTV.setOnClickListener(LoginOptions.this);

                if (getIntent() != null) {
                    socialDto = (SocialDTO) getIntent().getSerializableExtra("socialDTO");
                    // An explicit SocialDTO wins. Otherwise the "type" extra is used, which
                    // startLoginOptions sets to 3 only for forgot password, and it defaults to 0
                    // for plain sign-up.
                    socialType = socialDto != null ? socialDto.getType() : getIntent().getIntExtra("type", 0);
                }
                // Social completion: the social buttons are hidden and the button is tagged with
                // the profile, so onClick takes its SocialDTO branch and the captcha leads to a
                // sign-up that includes the provider id.
                if (socialType == 1 ||
                        socialType == 2) {
                    socialLoginSelectContainer.setVisibility(View.GONE);
                    uableToDetectMobileNumTV.setVisibility(View.VISIBLE);
                    titleTxt.setText(activity.getString(R.string.need_more_info));
                    forgotPinTextView.setTag(socialDto);
                    String text;

                    // When the provider already supplied an email address, it is filled in and
                    // locked, and the message asks only for the mobile number.
                    if (!TextUtils.isEmpty(socialDto.getEmail())) {
                        emailField.setText(socialDto.getEmail());
                        emailField.setEnabled(false);
                        text = activity.getString(R.string.unable_to_detect_mobile);
                    } else {
                        text = activity.getString(R.string.unable_to_detect_mobile_n_email);
                    }

                    uableToDetectMobileNumTV.setText(text);

                    AppAnalytic.getInstance(LoginOptions.this).analyticEvent("Social Login: " + userIdField.getText().toString());
                } else if (socialType == 3) {
                    emailIdLayout.setVisibility(View.GONE);
                    forgotPinTextView.setTag(socialType);
                    uableToDetectMobileNumTV.setVisibility(View.GONE);
                    titleTxt.setText(activity.getString(R.string.forgot_password));
                    alreadtHaveAcctTV.setVisibility(View.GONE);
                    registeredHereTV.setText(activity.getString(R.string.login_qstn_mark));
                    AppAnalytic.getInstance(LoginOptions.this).analyticEvent("Forgot password: ");
                } else {
                    emailField.setEnabled(true);
                    uableToDetectMobileNumTV.setVisibility(View.GONE);
                    titleTxt.setText(activity.getString(R.string.generate_pin));
                    AppAnalytic.getInstance(LoginOptions.this).analyticEvent("New USER: " + userIdField.getText().toString());
                }
                forgotPinTextView.setOnClickListener(LoginOptions.this);
            } else {
                // Login mode hides this language toggle. langLoginTV remains the way to switch
                // language from the login layout.
                langTv.setVisibility(View.INVISIBLE);
            }

            // Done on any field triggers the mode's main action. Returning false leaves the event
            // unconsumed, so the keyboard's default Done handling still runs.
            userIdField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (loginType == loginTypeLogin) {
                        loginButton.callOnClick();
                    } else {
                        clickGeneratePinTextView();
                    }
                }
                return false;
            });

            passwordField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (loginType == loginTypeLogin) {
                        loginButton.callOnClick();
                    } else {
                        clickGeneratePinTextView();
                    }
                }
                return false;
            });

            if (emailField != null) {
                emailField.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (loginType == loginTypeLogin) {
                            loginButton.callOnClick();
                        } else {
                            clickGeneratePinTextView();
                        }
                    }
                    return false;
                });
            }


            // Only the terms layout of sign-up/social is shown, so onClick's terms check applies
            // there and not to forgot password, where the layout is hidden.
            if (loginType == loginTypeLogin) {
                loginControlView.setVisibility(View.VISIBLE);
                forgotControlView.setVisibility(View.GONE);
            } else if (loginType == loginTypeSignUp || loginType == loginTypeSocial) {
                loginControlView.setVisibility(View.GONE);
                forgotPinTextView.setText(activity.getString(R.string.signup_str));
                forgotControlView.setVisibility(View.VISIBLE);
                userIdField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                termsControlView.setVisibility(View.VISIBLE);
            } else if (loginType == loginTypeForgot) {
                userIdField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                loginControlView.setVisibility(View.GONE);
                forgotPinTextView.setText(activity.getString(R.string.proceed));
                forgotControlView.setVisibility(View.VISIBLE);
                termsControlView.setVisibility(View.GONE);
            }

            if (getIntent() != null && getIntent().hasExtra("deeplinkObj")) {
                deeplinkObj = getIntent().getStringExtra("deeplinkObj");
            }

            residentRadioGroup = findViewById(R.id.rgResident);
            userIdIcon = findViewById(R.id.ivUserId);
            // Social buttons are offered to residents only. Every switch clears the identifier
            // fields, so a half-typed mobile number is never sent as an email address or the
            // reverse.
            residentRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rbIndian) {
                    socialLoginSelectContainer.setVisibility(View.VISIBLE);
                } else {
                    socialLoginSelectContainer.setVisibility(View.GONE);
                }

                if (loginType == loginTypeLogin) {
                    userIdField.setText("");
                    passwordField.setText("");

                    if (checkedId == R.id.rbIndian) {
                        userIdInputLayout.setHint(activity.getString(R.string.mobile_num));
                        userIdIcon.setImageDrawable(activity.getDrawable(R.drawable.ic_mobile_login));
                        // For residents the field accepts exactly the characters 0-9, up to 10 of
                        // them, with a numeric keyboard. NRI users get up to 100 characters from
                        // the listed set for an email address.
                        Utils.setEditTextMaxLength(userIdField, 10);
                        userIdField.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                        userIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        userIdInputLayout.setHint(activity.getString(R.string.email_id));
                        userIdIcon.setImageDrawable(activity.getDrawable(R.drawable.ic_email));
                        Utils.setEditTextMaxLength(userIdField, 100);
                        userIdField.setKeyListener(DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890.@#$%^&*()_+="));
                        userIdField.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else {
                    // In sign-up the email row stays visible for both choices and only the mobile
                    // row toggles. In forgot password exactly one of the mobile or email rows is
                    // shown.
                    if (loginType == loginTypeSignUp) {
                        userIdField.setText("");
                        emailField.setText("");

                        if (checkedId == R.id.rbIndian) {
                            userIdLayout.setVisibility(View.VISIBLE);
                        } else {
                            userIdLayout.setVisibility(View.GONE);
                        }
                    } else if (loginType == loginTypeForgot) {
                        userIdField.setText("");
                        emailField.setText("");

                        if (checkedId == R.id.rbIndian) {
                            userIdLayout.setVisibility(View.VISIBLE);
                            emailIdLayout.setVisibility(View.GONE);
                        } else {
                            userIdLayout.setVisibility(View.GONE);
                            emailIdLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // This runs after the listener is attached, so checking NRI also fires the listener
            // and switches hints, limits and visible rows to their NRI form.
            boolean isNriUser = getIntent() != null && getIntent().getBooleanExtra("isNriUser", false);

            if (isNriUser) {
                residentRadioGroup.check(R.id.rbNri);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Intentionally empty; a Google API connection failure has no effect on this screen.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Sends the login request under request id 1, which onFinish handles in its separate else
     * branch. The Action header and the identifier key ("email" or "mobileNo") both follow the NRI
     * choice, tid is the current time in milliseconds as a string, and the password goes out
     * encrypted. A JSON error is ignored, and whatever fields were added are still sent.
     */
    private void requestLogin(String userName, String password) {
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(LoginOptions.this);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", isNriUser() ? "34" : "1");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            jsonObject.put(isNriUser() ? "email" : "mobileNo", userName);
            jsonObject.put("pwd", passwordEncryptor.encrypt(password));
            jsonObject.put("ip", Utils.getLocalIpAddress());
        } catch (Exception ignored) {
        }
        String requestString = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.pleasewait), 1, url, requestString);
        // The analytics event records the identifier as typed, untrimmed, while the request itself
        // used the trimmed value.
        AppAnalytic.getInstance(this).analyticEvent("Login: " + userIdField.getText().toString());
    }

    /**
     * Asks the server for a forgot-password OTP under id 108. The static resend counter is reset
     * to 0 first, and a 108 success sets it to 1.
     */
    private void requestForgotPasswordOtp() {
        forgotOtpCount = 0;
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(LoginOptions.this, LoginOptions.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(LoginOptions.this);
        headers.setAttribute("Service", "user");
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");

            if (isNriUser()) {
                jsonObject.put("email", emailField.getText().toString().trim());
            } else {
                jsonObject.put("mobileNo", userIdField.getText().toString().trim());
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        // The Action header is set after the body because both depend on isNriUser. Either way,
        // the code and the identifier key are chosen from the same selection.
        headers.setAttribute("Action", isNriUser() ? "41" : "24");
        httpPostTask.setHeaders(headers);

        String requestString = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.pleasewait), 108, url, requestString);
    }


    /**
     * Re-sends the forgot OTP under id 110 with the same identifier rules. It does not reset
     * forgotOtpCount, because each 110 success increments it for the resend timer.
     */
    private void resendForgotOtp() {
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(LoginOptions.this, LoginOptions.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(LoginOptions.this);
        headers.setAttribute("Service", "user");
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");

            if (isNriUser()) {
                jsonObject.put("email", emailField.getText().toString().trim());
            } else {
                jsonObject.put("mobileNo", userIdField.getText().toString().trim());
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        headers.setAttribute("Action", isNriUser() ? "40" : "29");

        httpPostTask.setHeaders(headers);
        String requestString = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.pleasewait), 110, url, requestString);
    }

    /**
     * Builds one of two sign-up requests. Without a social profile it sends mobileNo (residents
     * only) and email under id 102. With a profile it always sends mobileNo plus the provider's
     * email, name and id under id 103.
     */
    private void requestSignup(String userName, String email, SocialDTO socialDto) {
        int requestId;
        String action;
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(LoginOptions.this, LoginOptions.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(LoginOptions.this);
        headers.setAttribute("Service", "user");
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        if (socialDto == null) {
            try {
                jsonObject.put("tid", System.currentTimeMillis() + "");
                jsonObject.put("channel", "ANDROID");

                if (!isNriUser()) {
                    jsonObject.put("mobileNo", userName);
                }

                jsonObject.put("email", email);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
            requestId = 102;
            action = isNriUser() ? "35" : "2";
            headers.setAttribute("Action", action);
            httpPostTask.setHeaders(headers);
        } else {
            try {
                jsonObject.put("tid", System.currentTimeMillis() + "");
                jsonObject.put("channel", "ANDROID");
                jsonObject.put("mobileNo", userName);
                jsonObject.put("email", socialDto.getEmail());
                jsonObject.put("firstname", socialDto.getName());

                // Type 1 is the Facebook profile built in onFacebookProfileLoaded, so it gets
                // facebookid. Every other type, including Google's 2, is sent as googleid.
                if (1 == socialDto.getType()) {
                    jsonObject.put("facebookid", socialDto.getId());
                } else {
                    jsonObject.put("googleid", socialDto.getId());
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
            requestId = 103;
            action = "7";
            headers.setAttribute("Action", action);
            httpPostTask.setHeaders(headers);
            // Remembered because the 103 success handler stores this number as the user's mobile
            // number after the request returns.
            lastSignupMobile = userName;
        }
        String requestString = jsonObject.toString();

        httpPostTask.userRequest(activity.getString(R.string.pleasewait), requestId, url, requestString);
    }

    /**
     * Resends the PIN for a mobile number under id 104. It is reached from the "re-generate PIN"
     * text with the number returned by the sign-up screen.
     */
    private void requestPinResend(String userName) {
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(LoginOptions.this, LoginOptions.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(LoginOptions.this);
        headers.setAttribute("Service", "user");
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("mobileNo", userName);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        headers.setAttribute("Action", "3");
        httpPostTask.setHeaders(headers);
        String requestString = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.pleasewait), 104, url, requestString);
    }

    /**
     * Tries to sign in with a social profile alone: blank mobile and surname, and exactly one of
     * facebookid/googleid filled with the other left empty. A 105 success logs the user in, and a
     * failure opens the social sign-up screen to collect the missing details.
     */
    private void requestSocialRegistration(SocialDTO socialDTO) {
        String action;
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(LoginOptions.this, LoginOptions.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "user");
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("mobileNo", "");
            jsonObject.put("firstname", socialDTO.getName());
            jsonObject.put("surname", "");

            if (1 == socialDTO.getType()) {
                jsonObject.put("facebookid", socialDTO.getId());
                jsonObject.put("googleid", "");
            } else {
                jsonObject.put("googleid", socialDTO.getId());
                jsonObject.put("facebookid", "");
            }
        } catch (Exception ignored) {
        }
        action = "8";
        headers.setAttribute("Action", action);
        httpPostTask.setHeaders(headers);
        String requestString = jsonObject.toString();

        httpPostTask.userRequest(activity.getString(R.string.pleasewait), 105, url, requestString);
    }

    /**
     * Checks the registration OTP under id 107, sending the same identifier that requested it. A
     * success in onFinish chains straight into requestSignup.
     */
    private void requestOtpValidation(String otp) {
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(LoginOptions.this, LoginOptions.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(LoginOptions.this);
        headers.setAttribute("Service", "user");
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            if (isNriUser()) {
                jsonObject.put("email", emailField.getText().toString().trim());
            } else {
                jsonObject.put("mobileNo", userIdField.getText().toString().trim());
            }

            jsonObject.put("otp", otp);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        headers.setAttribute("Action", isNriUser() ? "37" : "16");
        httpPostTask.setHeaders(headers);
        String requestString = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.pleasewait), 107, url, requestString);
    }

    /**
     * Checks the forgot-password OTP under id 109. Unlike the other requests, it also sends the
     * device's local IP in an X-FORWARDIP header. A success opens the MPIN screen.
     */
    private void requestForgotOtpValidation(String otp) {
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(LoginOptions.this, LoginOptions.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(LoginOptions.this);
        headers.setAttribute("Service", "user");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            if (isNriUser()) {
                jsonObject.put("email", emailField.getText().toString().trim());
            } else {
                jsonObject.put("mobileNo", userIdField.getText().toString().trim());
            }
            jsonObject.put("otp", otp);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        headers.setAttribute("Action", isNriUser() ? "42" : "26");
        httpPostTask.setHeaders(headers);
        String requestString = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.pleasewait), 109, url, requestString);
    }

    /**
     * Requests a registration OTP under id 106, with mobileNo for residents only and email always.
     * A success opens the OTP dialog.
     */
    private void requestRegistrationOtp(String userName, String email) {
        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, LoginOptions.this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "user");
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");

            if (!isNriUser()) {
                jsonObject.put("mobileNo", userName);
            }

            jsonObject.put("email", email);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        headers.setAttribute("Action", isNriUser() ? "36" : "15");

        httpPostTask.setHeaders(headers);
        String requestString = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.pleasewait), 106, url, requestString);
    }

    /**
     * Routes each response by the id its request was sent with: 1 login, 102 sign-up, 103 social
     * sign-up, 104 PIN resend, 105 social registration, 106 registration OTP sent, 107
     * registration OTP checked, 108 forgot OTP sent, 109 forgot OTP checked, 110 forgot OTP
     * resent. Success always means resCode "000" compared case-insensitively. A null response is
     * ignored, and a parse error is swallowed by the outer catch.
     */
    @Override
    public void onFinish(Object response, int requestId) {
        try {
            if (requestId != 1) {
                JSONObject obj = null;
                switch (requestId) {
                    case 102: {
                        if (response != null) {
                            obj = new JSONObject(response.toString());
                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {
                                showToast(activity.getString(R.string.successfully_registered));
                                // The sign-up screen returns the identifier to the screen that
                                // launched it with code 1000. That screen's onActivityResult fills
                                // its field and, for a resident, starts the SMS retriever and the
                                // 30-second timer.
                                tempMobileNumber = userIdField.getText().toString();
                                Intent intent = new Intent();
                                if (isNriUser()) {
                                    intent.putExtra("nriEmailId", emailField.getText().toString());
                                    intent.putExtra("isNriUser", true);
                                } else {
                                    intent.putExtra("tempMobileNumberForResend", tempMobileNumber);
                                    intent.putExtra("isNriUser", false);
                                }
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    }
                    break;
                    case 104: {
                        if (response != null) {
                            obj = new JSONObject(response.toString());
                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {
                                showToast(obj.optString("resDesc"));
                                // In sign-up or forgot mode a successful resend also closes this
                                // screen with RESULT_OK. In login mode it only shows the server's
                                // message.
                                if (loginType != loginTypeLogin) {
                                    Intent intent = new Intent();
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    }
                    break;
                    case 103: {
                        if (response != null) {
                            obj = new JSONObject(response.toString());
                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {
                                showToast(activity.getString(R.string.successfully_registered));
                                // The mobile number saved here was captured when the request was
                                // built, not read back from the field, so an edit made after
                                // sending does not change it.
                                apiDao.storeString("userMobileNumber", lastSignupMobile);
                                ServicesDao.getInstance(LoginOptions.this).resetAndSaveFromSharedPreferences();
                                openAppFolio();
                            } else {
                                showToast(obj.optString("resDesc"));
                            }
                        }
                    }
                    break;
                    case 105: {

                        if (response != null) {
                            obj = new JSONObject(response.toString());

                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {
                                showToast(obj.optString("resDesc"));
                                // The mobile number comes from the server's "mobileno" field,
                                // because this request sent none. The user is marked as resident
                                // with a boolean before the info is stored.
                                APIDao.getInstance(LoginOptions.this).storeString("userMobileNumber", Utils.getString(obj, "mobileno"));
                                obj.put("isNriUser", false);
                                Utils.storeUserinfo(LoginOptions.this, obj);

                                String language = Utils.getString(obj, "language");

                                // The server's language preference overrides the app locale:
                                // telugu becomes index 1 and english becomes index 0, and any
                                // other value leaves it unchanged.
                                if ("telugu".equalsIgnoreCase(language)) {
                                    APIDao.getInstance(LoginOptions.this).setLocaleIndex(1);
                                } else if ("english".equalsIgnoreCase(language)) {
                                    APIDao.getInstance(LoginOptions.this).setLocaleIndex(0);
                                }

                                openAppFolio();
                            } else {
                                // Registration with the profile alone was refused, so the social
                                // sign-up screen opens with that profile to collect a mobile
                                // number and, if needed, an email address.
                                startLoginOptions(LoginOptions.this.loginTypeSocial, pendingSocialDto);
                            }
                        }
                    }
                    break;
                    case 106: {
                        if (response != null) {
                            obj = new JSONObject(response.toString());
                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {

                                // An existing dialog that is still attached is reused. Otherwise a
                                // new one is made without the forgot tag, so its confirm button
                                // goes to requestOtpValidation.
                                if (otpDialog == null || !otpDialog.isAdded()) {
                                    otpDialog = OTPValidationDialog.newInstance();
                                }

                                otpDialog.setNriUser(residentRadioGroup.getCheckedRadioButtonId() == R.id.rbNri);
                                otpDialog.show(getSupportFragmentManager(), "validateOTPDialog");
                                otpDialog.startResendForForgotTimer(forgotOtpCount);
                            } else {
                                MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    }
                    break;
                    case 107: {
                        if (response != null) {
                            obj = new JSONObject(response.toString());
                            // A success dismisses the dialog and submits the sign-up using the
                            // current fields and socialDto, so the OTP step happens before the
                            // account is created.
                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {

                                if (otpDialog != null && otpDialog.isVisible()) {
                                    otpDialog.dismiss();
                                }

                                requestSignup(userIdField.getText().toString(), emailField.getText().toString(), socialDto);
                            } else {
                                // resCode "3" keeps the dialog open and clears its input so the
                                // user can retype the code. Any other failure shows the message
                                // and closes the dialog.
                                if ("3".equalsIgnoreCase(obj.optString("resCode"))) {
                                    if (otpDialog != null) {
                                        EditText otpET = otpDialog.getOtpEdiText();

                                        if (otpET != null) {
                                            otpET.setText("");
                                        }
                                    }

                                    MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                                } else {
                                    MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                                    if (otpDialog != null && otpDialog.isVisible()) {
                                        otpDialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case 110: {
                        if (response != null) {
                            obj = new JSONObject(response.toString());
                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {

                                // Each successful resend raises the count passed to the dialog's
                                // timer. For example, after a 108 success it is 1, the first
                                // resend makes it 2 and the second makes it 3.
                                forgotOtpCount++;

                                // A new forgot-tagged dialog is shown only when none is attached.
                                // An already visible dialog just has its timer restarted.
                                if (otpDialog == null || !otpDialog.isAdded()) {
                                    otpDialog = OTPValidationDialog.newInstance(forgotTagType);
                                    otpDialog.show(getSupportFragmentManager(), "validateOTPDialog");
                                }

                                otpDialog.startResendForForgotTimer(forgotOtpCount);
                            } else {
                                MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    }
                    break;
                    case 108: {
                        if (response != null) {
                            obj = new JSONObject(response.toString());
                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {
                                // Set to 1 rather than incremented, because
                                // requestForgotPasswordOtp reset the count to 0 and this is the
                                // first code sent.
                                forgotOtpCount = 1;

                                if (otpDialog == null || !otpDialog.isAdded()) {
                                    otpDialog = OTPValidationDialog.newInstance(forgotTagType);
                                }

                                otpDialog.setNriUser(residentRadioGroup.getCheckedRadioButtonId() == R.id.rbNri);
                                otpDialog.show(getSupportFragmentManager(), "validateOTPDialog");
                                otpDialog.startResendForForgotTimer(forgotOtpCount);
                            } else {
                                MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    }
                    break;
                    case 109: {
                        if (response != null) {
                            obj = new JSONObject(response.toString());

                            if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {
                                if (otpDialog != null && otpDialog.isVisible()) {
                                    otpDialog.dismiss();
                                }

                                // The identifiers are trimmed the same way as in the validation
                                // request, so MPIN receives exactly what the server checked.
                                openMpin(userIdField.getText().toString().trim(), emailField.getText().toString().trim());
                            } else {
                                // On failure the dialog stays open with an empty input, ready for
                                // another attempt.
                                if (otpDialog != null && otpDialog.isVisible()) {
                                    EditText otpET = otpDialog.getOtpEdiText();

                                    if (otpET != null) {
                                        otpET.setText("");
                                    }
                                }

                                MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    }
                    break;
                }
            } else {
                if (response != null) {
                    JSONObject obj = new JSONObject(response.toString());
                    if (obj.has("resCode") && "000".equalsIgnoreCase(obj.optString("resCode"))) {

                        // The identifier is stored under "userMobileNumber" or "email" according
                        // to the NRI choice, and the response gets an isNriUser flag of "N" or "Y"
                        // before the whole object is saved as user info.
                        if (!isNriUser()) {
                            obj.put("isNriUser", "N");
                            apiDao.storeString("userMobileNumber", userIdField.getText().toString().trim());
                        } else {
                            obj.put("isNriUser", "Y");
                            apiDao.storeString("email", userIdField.getText().toString().trim());
                        }

                        Utils.storeUserinfo(LoginOptions.this, obj);
                        // Only an explicit "N" from the server turns reminders off. Any other
                        // value stores "Y".
                        if ("N".equalsIgnoreCase(Utils.getString(obj, "reminder"))) {
                            APIDao.getInstance(this).storeString("reminder", "N");
                        } else {
                            APIDao.getInstance(this).storeString("reminder", "Y");
                        }

                        String lang = Utils.getString(obj, "language");

                        if ("telugu".equalsIgnoreCase(lang)) {
                            APIDao.getInstance(this).setLocaleIndex(1);
                        } else if ("english".equalsIgnoreCase(lang)) {
                            APIDao.getInstance(this).setLocaleIndex(0);
                        }

                        openAppFolio();
                    } else {
                        MessageDialog.newInstance(activity.getString(R.string.message), "", obj.optString("resDesc")).show(getSupportFragmentManager(), "msgDetailDialog");
                        // Each failure counts toward the captcha threshold, and the password is
                        // cleared so that a stale value is not resent.
                        failedLoginCount++;

                        passwordField.setText("");
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Everything runs inside a try block, so a failure in any branch is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            boolean isNriUser = false;

            // A result carrying isNriUser sets the radio, and the change listener clears and
            // reconfigures the fields. The identifier is therefore filled in only after this,
            // further down.
            if (data != null) {
                isNriUser = data.getBooleanExtra("isNriUser", false);
                if (isNriUser) {
                    residentRadioGroup.check(R.id.rbNri);
                } else {
                    residentRadioGroup.check(R.id.rbIndian);
                }
            }

            if (requestCode == 101) {
                // getResult throws an ApiException when the Google sign-in failed or was
                // cancelled, and that is ignored here.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account);
                } catch (Exception e) {

                }
            } else if (requestCode == 1000) {
                // Sign-up finished. For a resident, the SMS retriever starts without a captcha,
                // the returned mobile number is filled in and the resend timer runs. For an NRI
                // user, the returned email goes into the identifier field.
                if (resultCode == Activity.RESULT_OK) {
                    if (!isNriUser) {
                        showCaptchaAndStartReceiver(false);

                        if (data != null) {
                            tempMobileNumber = data.getStringExtra("tempMobileNumberForResend");
                            userIdField.setText(tempMobileNumber);
                        }

                        startTimer();
                    } else {
                        String nriEmail = data.getStringExtra("nriEmailId");
                        userIdField.setText(nriEmail);
                    }
                }
            } else if (requestCode == 1001) {
                // The forgot flow completed, so the "PIN successfully sent" message is shown on
                // the login screen.
                if (resultCode == Activity.RESULT_OK) {
                    pinSentTextView.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 1002) {
                // Relaunches the login screen without a loginType extra, so it opens in the
                // default login mode and keeps any deep link.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(LoginOptions.this, LoginOptions.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    if (!TextUtils.isEmpty(deeplinkObj)) {
                        intent.putExtra("deeplinkObj", deeplinkObj);
                        intent.putExtra("isNriUser", isNriUser());
                    }

                    finish();
                    startActivity(intent);
                }
            } else {
                // Any other request code belongs to the Facebook SDK, whose callback manager
                // dispatches it to the callback registered in onCreate.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential. The completion listener is bound to
     * this activity, and it ends in onFirebaseSignInComplete.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            GOTServicesApplication.mAuth.signInWithCredential(credential).addOnCompleteListener(LoginOptions.this, task -> onFirebaseSignInComplete(task));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Asks the Graph API for the logged-in user's basic fields using the stored token. The request
     * runs asynchronously and hands the JSON to onFacebookProfileLoaded.
     */
    public void getProfileInformation() {
        try {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> onFacebookProfileLoaded(object, response));
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name, email, gender, birthday, picture,first_name");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Opens the main screen with CLEAR_TASK and finishes this one, so Back does not return to
     * sign-in. Any pending deep link is passed on.
     */
    private void openAppFolio() {
        Intent intent = new Intent(LoginOptions.this, TAppFolio.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!TextUtils.isEmpty(deeplinkObj)) {
            intent.putExtra("deeplinkObj", deeplinkObj);
        }

        finish();
        startActivity(intent);
    }

    /**
     * Passes either the email or the mobile number, matching the identifier validated with the
     * OTP. This activity is not finished, so Back returns here.
     */
    private void openMpin(String mobileNum, String email) {
        Intent intent = new Intent(LoginOptions.this, MPIN.class);
        boolean isNriUser = false;

        if (isNriUser()) {
            isNriUser = true;
            intent.putExtra("email", email);
        } else {
            intent.putExtra("mobile", mobileNum);
        }

        intent.putExtra("isNriUser", isNriUser);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (!TextUtils.isEmpty(deeplinkObj)) {
            intent.putExtra("deeplinkObj", deeplinkObj);
        }

        startActivity(intent);
    }

    /**
     * Shows the "detecting PIN" text with the trimmed mobile number substituted for !MOBILE!, and
     * locks the field for 30 seconds so the number cannot change while the SMS is awaited.
     */
    public void startTimer() {
        pinStatusTextView.setVisibility(View.VISIBLE);
        String html = activity.getString(R.string.pin_detect_msg);
        html = html.replaceAll("!MOBILE!", userIdField.getText().toString().trim());
        pinStatusTextView.setText(html);
        userIdField.setEnabled(false);

        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingTimeTextView.setVisibility(View.VISIBLE);
                // The seconds are not zero-padded. For example, 29500 ms remaining shows "00:29",
                // and 5000 ms shows "00:5".
                remainingTimeTextView.setText(String.format(Locale.US, "00:%d", millisUntilFinished / 1000));
            }

            // When the countdown ends, the field is unlocked and the generate-PIN listener is
            // attached again.
            public void onFinish() {
                remainingTimeTextView.setVisibility(View.GONE);
                userIdField.setEnabled(true);
                generatePinTextView.setOnClickListener(LoginOptions.this);
            }
        }.start();
    }

    /**
     * Starts the SMS retriever and rebinds the OTP listener in that order. The captcha is shown
     * only when asked for, and any failure is logged.
     */
    private void showCaptchaAndStartReceiver(boolean showCaptcha) {
        try {
            startReceiver();
            registerSmsListener();
            if (showCaptcha) {
                CaptchaDialog.newInstance(LoginOptions.this, LoginOptions.this, activity.getString(R.string.submit)).show();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Starts the Play services SMS Retriever. Success and failure are only logged, and a retrieved
     * message reaches onOtpReceived through SmsReceiver.
     */
    public void startReceiver() {
        Task<Void> task = SmsRetriever.getClient(LoginOptions.this).startSmsRetriever();

        task.addOnSuccessListener(aVoid -> onRetrieverStarted(aVoid));

        task.addOnFailureListener(e -> onRetrieverFailed(e));
    }

    /**
     * The listener captures this activity and calls onOtpReceived with the message text.
     */
    private void registerSmsListener() {
        SmsReceiver.bindListener(messageText -> {
            onOtpReceived(messageText);
        });
    }

    /**
     * This receiver is referenced only by the unregister step in onDestroy.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private static void onRetrieverFailed(Exception e) {
        TraceUtils.logE("Client", "Client Failed to start retriever");
    }

    private static void onRetrieverStarted(Void aVoid) {
        TraceUtils.logE("Client", "Client Successfully started retriever");
    }

    /**
     * Empty text is ignored. Otherwise the whole message text goes into the password field, and in
     * login mode the login button is clicked, so the normal field checks and captcha threshold
     * still apply.
     */
    private void onOtpReceived(String messageText) {
        if (!TextUtils.isEmpty(messageText)) {
            TraceUtils.logE("OTP From Server Listener", "OTP received");
            if (passwordField != null) {
                passwordField.setText(messageText);

                if (loginType == loginTypeLogin) {
                    loginButton.callOnClick();
                }
            }
        }
    }

    /**
     * The single click handler for this screen. It also handles the OTP dialog's resend and
     * confirm ids and dispatches on the view id. Any exception is swallowed, so a failing branch
     * simply does nothing.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();

            // Resend validates the identifier first. For a resident it restarts the SMS retriever
            // before asking the server to resend the forgot-password OTP.
            if (id == R.id.tv_resend_otp) {
                String userName = null;

                if (!isNriUser()) {
                    userName = userIdField.getText().toString().trim();

                    if (TextUtils.isEmpty(userName)) {
                        userIdField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                        userIdField.requestFocus();
                        return;
                    } else if (!Utils.isMobileNumberValid(userName)) {
                        userIdField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                        userIdField.requestFocus();
                        return;
                    } else {
                        startReceiver();
                    }
                } else {
                    userName = emailField.getText().toString().trim();

                    if (TextUtils.isEmpty(userName) || !Utils.isEmailAddressValid(userName)) {
                        emailField.setError(activity.getString(R.string.error_invalid_email));
                        emailField.requestFocus();
                        return;
                    }
                }

                resendForgotOtp();
            } else if (id == R.id.tv_confirm_otp) {
                // The code must be at least 6 characters after trimming. The dialog's tag then
                // decides between forgot-password and registration validation.
                EditText otpET = otpDialog.getOtpEdiText();

                if (otpET != null) {
                    if (TextUtils.isEmpty(otpET.getText().toString().trim())) {
                        otpET.setError(activity.getString(R.string.please_enter_otp));
                    } else if ((otpET.getText().toString().trim().length() < 6)) {
                        otpET.setError(activity.getString(R.string.please_enter_valid_otp));
                    } else {
                        if (forgotTagType.equalsIgnoreCase(otpDialog.getTagType())) {
                            validateForgotOTP();
                        } else {
                            requestOtpValidation(otpET.getText().toString().trim());
                        }
                    }
                }
            } else if (id == R.id.langTV || id == R.id.langLoginTV) {
                // Flips between locale index 0 and 1, and any other stored index becomes 1. The
                // activity then restarts so the new locale is applied in onCreate.
                int localeIndex = APIDao.getInstance(this).getLocaleIndex();

                if (localeIndex == 1) {
                    APIDao.getInstance(this).setLocaleIndex(0);
                } else {
                    APIDao.getInstance(this).setLocaleIndex(1);
                }

                restartActivity();
            } else if (id == R.id.neeSupportTV) {
                String url = "";

                // Picks the FAQ page for the current locale. For an index other than 0 or 1 the
                // URL stays empty.
                if (APIDao.getInstance(LoginOptions.this).getLocaleIndex() == 0) {
                    url = Utils.getPropertyValue(this, "faq_url");
                } else if (APIDao.getInstance(LoginOptions.this).getLocaleIndex() == 1) {
                    url = Utils.getPropertyValue(this, "faq_url_te");
                }
                goToWebScreen(url, activity.getString(R.string.need_support));
            } else if (id == R.id.generatePINTextView) {
                Object tagObj = view.getTag();

                // Integer tag (forgot password): only the identifier for the current resident/NRI
                // choice is checked, and the captcha success then calls requestForgotPasswordOtp
                // because loginType is forgot.
                if (tagObj instanceof Integer) {

                    if (!isNriUser()) {
                        String mobileNum = userIdField.getText().toString().trim();

                        if (TextUtils.isEmpty(mobileNum)) {
                            userIdField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                            userIdField.requestFocus();
                            return;
                        } else if (!Utils.isMobileNumberValid(mobileNum)) {
                            userIdField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                            userIdField.requestFocus();
                            return;
                        }
                    } else {
                        String email = emailField.getText().toString().trim();

                        if (TextUtils.isEmpty(email) || !Utils.isEmailAddressValid(email)) {
                            emailField.setError(activity.getString(R.string.error_invalid_email));
                            emailField.requestFocus();
                            return;
                        }
                    }

                    CaptchaDialog.newInstance(LoginOptions.this, LoginOptions.this, activity.getString(R.string.send_otp)).show();
                } else {
                    // Sign-up and social completion: a resident needs a valid mobile number, and
                    // every user needs a valid email address.
                    String email = emailField.getText().toString().trim();

                    if (!isNriUser()) {
                        String mobileNum = userIdField.getText().toString().trim();

                        if (TextUtils.isEmpty(mobileNum)) {
                            userIdField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                            userIdField.requestFocus();
                            return;
                        } else if (!Utils.isMobileNumberValid(mobileNum)) {
                            userIdField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                            userIdField.requestFocus();
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(email) || !Utils.isEmailAddressValid(email)) {
                        emailField.setError(activity.getString(R.string.error_invalid_email));
                        emailField.requestFocus();
                        return;
                    }

                    if (loginType == loginTypeSignUp || loginType == loginTypeSocial) {
                        // Terms acceptance is enforced only when the checkbox is visible, which
                        // onCreate ensures for sign-up and social modes.
                        if (termsCheckBox != null && termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
                            showToast(activity.getString(R.string.please_accept_terms_n_conditions));
                            return;
                        }
                    }

                    // A null tag is a new user. checkPermission(30) starts the SMS retriever and
                    // returns 1, and the captcha is then shown. The returned value decides whether
                    // the captcha appears at all.
                    if (tagObj == null) {
                        if (checkPermission(30) != 1) {
                            TraceUtils.logE("check permission", "Check permission not required");
                        } else {
                            AppAnalytic.getInstance(this).analyticEvent("New USer: " + userIdField.getText().toString());
                            CaptchaDialog.newInstance(LoginOptions.this, LoginOptions.this, activity.getString(R.string.submit)).show();
                            pendingSocialDto = socialDto;
                        }
                        return;
                    }

                    // A SocialDTO tag is a social sign-up. The profile becomes socialDto, so the
                    // later requestSignup call includes the provider id.
                    socialDto = (SocialDTO) tagObj;
                    AppAnalytic.getInstance(this).analyticEvent("Social Login: " + userIdField.getText().toString());
                    CaptchaDialog.newInstance(LoginOptions.this, LoginOptions.this, activity.getString(R.string.submit)).show();
                    pendingSocialDto = socialDto;
                }
            } else if (id == R.id.forgotPasswordPINTV) {
                // The fields are cleared before the forgot screen opens with result code 1001,
                // whose success shows the PIN-sent message.
                userIdField.setText("");
                passwordField.setText("");
                startLoginOptions(loginTypeForgot, null);
            } else if (id == R.id.generatePINTV) {
                // The same text view resends the PIN when its text equals the re-generate string.
                // Otherwise it opens the sign-up screen with result code 1000.
                if (generatePinTextView.getText().toString().equalsIgnoreCase(activity.getString(R.string.re_generate_pin_html))) {
                    requestPinResend(tempMobileNumber);
                } else {
                    startLoginOptions(loginTypeSignUp, null);
                }
            } else if (id == R.id.loginButton) {
                // Checks run in order: identifier present; a resident's number has at least 10
                // characters; an NRI identifier is a valid email; a password is present; the
                // trimmed password has at least 6 characters. The first failure sets the error and
                // returns.
                if (TextUtils.isEmpty(userIdField.getText().toString())) {
                    if (!isNriUser()) {
                        userIdField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                    } else {
                        userIdField.setError(activity.getString(R.string.email_id) + " " + activity.getString(R.string.required_str));
                    }

                    userIdField.requestFocus();
                    return;
                } else if (!isNriUser() && (userIdField.getText().toString().trim().length() < 10)) {
                    userIdField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                    userIdField.requestFocus();
                    return;
                } else if (isNriUser() && (TextUtils.isEmpty(userIdField.getText().toString().trim()) || !Utils.isEmailAddressValid(userIdField.getText().toString().trim()))) {
                    userIdField.setError(activity.getString(R.string.error_invalid_email));
                    userIdField.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(passwordField.getText().toString())) {
                    passwordField.setError(activity.getString(R.string.prompt_password) + " " + activity.getString(R.string.required_str));
                    passwordField.requestFocus();
                    return;
                } else if ((passwordField.getText().toString().trim().length() < 6)) {
                    passwordField.setError(activity.getString(R.string.prompt_password) + " " + activity.getString(R.string.invalid_str));
                    passwordField.requestFocus();
                    return;
                }

                // After three failed attempts the login goes through the captcha first
                if (failedLoginCount < 3) {
                    requestLogin(userIdField.getText().toString().trim(), passwordField.getText().toString());
                } else {
                    CaptchaDialog.newInstance(LoginOptions.this, LoginOptions.this, activity.getString(R.string.login)).show();
                }
            } else if (id == R.id.loginHereTV) {
                // Reopens this activity in default login mode, keeping the deep link and the
                // current NRI choice.
                Intent intent = new Intent(LoginOptions.this, LoginOptions.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                if (!TextUtils.isEmpty(deeplinkObj)) {
                    intent.putExtra("deeplinkObj", deeplinkObj);
                }

                intent.putExtra("isNriUser", isNriUser());
                finish();
                startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On success, a type-2 profile is built from the Firebase user, using the Firebase uid as the
     * id, and sent to social registration. On failure, an authentication-failed toast is shown.
     */
    private void onFirebaseSignInComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser currentUser = GOTServicesApplication.mAuth.getCurrentUser();
            if (currentUser != null) {
                SocialDTO dto = new SocialDTO();
                dto.setId((currentUser.getUid()));
                dto.setAccName((currentUser.getDisplayName()));
                dto.setName((currentUser.getDisplayName()));
                dto.setEmail((currentUser.getEmail()));
                dto.setType(2);
                processSocialUser(dto);
            }
        } else {
            showToast(activity.getString(R.string.authenticantion_failed));
        }
    }

    /**
     * The Graph fields become a type-1 profile for social registration. The raw profile is logged
     * whether or not it was present.
     */
    private void onFacebookProfileLoaded(JSONObject object, GraphResponse response) {
        if (object != null) {
            try {
                String id = Utils.getString(object, "id");
                String email = Utils.getString(object, "email");
                String fullName = Utils.getString(object, "name");
                String gender = Utils.getString(object, "gender");
                SocialDTO dto = new SocialDTO();
                dto.setId((id));
                dto.setName((fullName));
                dto.setEmail((email));
                dto.setGender((gender));
                dto.setType(1);
                processSocialUser(dto);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
        TraceUtils.logE("LoginOptions", "Facebook profile info: " + object);
    }

    /**
     * The profile is kept as pending even when null, and registration is requested only for a
     * non-null profile. A 105 failure later opens the social sign-up screen with it.
     */
    private void processSocialUser(SocialDTO socialDTO) {
        if (socialDTO != null) {
            TraceUtils.logE("LoginOptions", "Social DTO: " + socialDTO.toString());
        }
        pendingSocialDto = socialDTO;
        if (socialDTO != null) {
            requestSocialRegistration(socialDTO);
        }
    }

    /**
     * Every network error for any request id is shown only as a toast, with no retry and no change
     * of state.
     */
    @Override
    public void onError(String message, int requestId) {
        try {
            showToast(message);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens this activity in another mode, carrying the profile, the NRI choice and any deep link.
     * Sign-up waits for result 1000 and forgot for 1001, while social mode is started without a
     * result. The extra type 3 is what puts the forgot screen in its forgot branch.
     */
    public void startLoginOptions(int type, SocialDTO socialDTO) {
        Intent intent = new Intent(LoginOptions.this, LoginOptions.class);
        intent.putExtra("loginType", type);
        intent.putExtra("socialDTO", socialDTO);
        intent.putExtra("isNriUser", isNriUser());

        if (type == loginTypeForgot) {
            intent.putExtra("type", 3);
        }

        if (!TextUtils.isEmpty(deeplinkObj)) {
            intent.putExtra("deeplinkObj", deeplinkObj);
        }

        if (type == loginTypeSignUp) {
            startActivityForResult(intent, 1000);
        } else if (type == loginTypeForgot) {
            startActivityForResult(intent, 1001);
        } else {
            startActivity(intent);
        }
    }

    public void showToast(String message) {
        try {
            // Toasts are skipped once the activity is finishing. The application context keeps the
            // toast independent of this activity.
            if (LoginOptions.this.isFinishing()) {
                return;
            }
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            TraceUtils.logE("SMS Register", "SMS Register: onDestroy: loginType" + loginType + ", smsReceiver: " + smsReceiver);
            // Unregistering happens only in login mode and only when the flag says the receiver
            // was registered. The receiver and the flag are then cleared so this runs at most
            // once.
            if (loginType == loginTypeLogin && smsReceiver != null && receiverRegistered) {
                TraceUtils.logE("SMS Register", "SMS Register: onDestroy unRegister called: loginType" + loginType + ", smsReceiver: " + smsReceiver);
                unregisterSmsReceiver();
                smsReceiver = null;
                receiverRegistered = false;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void unregisterSmsReceiver() {
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * For request type 30 this starts the SMS retriever without a captcha and returns 1, and every
     * other type returns 1 directly. The sign-up branch of onClick shows the captcha when the
     * result is 1.
     */
    public int checkPermission(int requestType) {
        if (requestType == 30) {
            try {
                showCaptchaAndStartReceiver(false);
                return 1;
            } catch (Exception e) {

                return -1;
            }
        }

        return 1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Codes 31 and 32 continue with the same request whether or not permission was
            // granted. For code 30, a grant shows the captcha through the receiver helper, while a
            // denial shows a sign-up captcha without starting the retriever.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 30) {
                    showCaptchaAndStartReceiver(true);
                } else if (requestCode == 31) {
                    String userName = userIdField.getText().toString();
                    String email = emailField.getText().toString();

                    requestRegistrationOtp(userName, email);
                } else if (requestCode == 32) {
                    requestForgotPasswordOtp();
                }
            } else {
                if (requestCode == 30) {
                    CaptchaDialog.newInstance(LoginOptions.this, LoginOptions.this, activity.getString(R.string.signup_str)).show();
                } else if (requestCode == 31) {
                    String userName = userIdField.getText().toString();
                    String email = emailField.getText().toString();

                    requestRegistrationOtp(userName, email);
                } else if (requestCode == 32) {
                    requestForgotPasswordOtp();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public void onCaptchaSuccess() {
        TraceUtils.logE("CAPTCHA", "CAPTCHA SUCCESS: Request for Login");
        // The SMS retriever is started before any request so it is already listening when an OTP
        // SMS arrives.
        startReceiver();
        if (loginType == loginTypeLogin) {
            requestLogin(userIdField.getText().toString().trim(), passwordField.getText().toString());
        } else if (loginType == loginTypeForgot) {
            requestForgotPasswordOtp();
        } else if (loginType == loginTypeSignUp || loginType == loginTypeSocial) {
            // A resident in plain sign-up goes straight to requestSignup. NRI sign-up and social
            // completion first request an OTP (106), whose confirmation (107) then calls
            // requestSignup.
            if (!isNriUser() && loginType == loginTypeSignUp) {
                requestSignup(userIdField.getText().toString(), emailField.getText().toString(), socialDto);
            }else{
                requestRegistrationOtp(userIdField.getText().toString(), emailField.getText().toString());
            }
        }
    }

    @Override
    public void onCaptchaFailed() {
        // A failed captcha only logs, so the user can try again from the same button.
        TraceUtils.logE("CAPTCHA", "CAPTCHA FAIL:");
    }

    /**
     * Returns silently when there is no dialog or input field. The length check is done by onClick
     * before this is called, so the code is sent as entered, trimmed.
     */
    public void validateForgotOTP() {
        if (otpDialog == null) {
            return;
        }

        EditText otpEditText = otpDialog.getOtpEdiText();

        if (otpEditText == null) {
            return;
        }

        String otp = otpEditText.getText().toString().trim();
        requestForgotOtpValidation(otp);
    }
}
