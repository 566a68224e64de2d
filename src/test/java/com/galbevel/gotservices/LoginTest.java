/*
 * Walks the sign-up, sign-in and PIN-recovery flows from a cold launch: start() launches the app
 * and takes its first screen as a LoginOptions, and AppRun.next follows each started activity to
 * the next screen. The gateway runs per test, and LoginRoutes.sent gives the message it sent to a
 * mobile number or e-mail, or null when none was sent, from which code() takes the six-digit code.
 * Captchas are solved by reading the Captcha view's private text, and codes reach the app either
 * typed into the code dialog (enterCode) or as an SMS-retriever broadcast (sms). Outcomes are
 * checked through the next started activity, message-dialog text, toasts and values stored through
 * APIDao.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookActivity;
import com.galbevel.gotservices.captcha.Captcha;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.SocialDTO;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gateway.LoginRoutes;

/** Sign-up, the one-time code, sign-in with the PIN and a forgotten PIN, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    // users of the stand-in's data/users.json
    private static final String MOBILE = "9876543210", PIN = "246810";

    /**
     * Runs before every test, so each flow has a gateway to answer its requests.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    /**
     * Stops the gateway each test started, so no test reuses another's.
     */
    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void signUpWithMobileNumberAndCode() throws Exception {
        LoginOptions login = start();
        login.findViewById(R.id.generatePINTV).performClick();
        // The sign-up form is a second LoginOptions activity started from the sign-in screen.
        LoginOptions signUp = (LoginOptions) AppRun.next(login);
        fillSignUp(signUp, "9000000001", "new.user@example.com");
        signUp.findViewById(R.id.generatePINTextView).performClick();
        solveCaptcha();
        // Hands the sign-up form's result back to the sign-in screen, which then shows the PIN
        // status for the number.
        AppRun.returnResult(signUp, login);
        TextView status = login.findViewById(R.id.pinStatusTV);
        assertTrue(status.getText().toString().contains("9000000001"));
        // the gateway's SMS carries the PIN; the screen reads it and signs in
        sms(LoginRoutes.sent("9000000001"));
        assertTrue(AppRun.next(login) instanceof TAppFolio);
        assertEquals("9000000001", APIDao.getInstance(login).getString("userMobileNumber", ""));
    }

    @Test
    public void signUpAsNriUserWithEmail() throws Exception {
        LoginOptions login = start();
        // Switching to NRI makes the e-mail the identifier, so fillSignUp is given a null mobile
        // number and leaves that field as it is.
        login.findViewById(R.id.rbNri).performClick();
        login.findViewById(R.id.generatePINTV).performClick();
        LoginOptions signUp = (LoginOptions) AppRun.next(login);
        fillSignUp(signUp, null, "priya.nri@example.org");
        signUp.findViewById(R.id.generatePINTextView).performClick();
        solveCaptcha();
        // The code dialog must be shown before enterCode looks it up by its tag.
        AppRun.dialog(signUp, "validateOTPDialog");
        enterCode(signUp, code(LoginRoutes.sent("priya.nri@example.org")));
        AppRun.returnResult(signUp, login);
        EditText userId = login.findViewById(R.id.userIdET);
        assertEquals("priya.nri@example.org", userId.getText().toString());
        // the PIN comes by e-mail
        ((EditText) login.findViewById(R.id.passwordET)).setText(code(LoginRoutes.sent("priya.nri@example.org")));
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(AppRun.next(login) instanceof TAppFolio);
        // Signing in as NRI stores Y under isNriUser, next to the e-mail.
        assertEquals("Y", APIDao.getInstance(login).getString("isNriUser", ""));
        assertEquals("priya.nri@example.org", APIDao.getInstance(login).getString("email", ""));
    }

    @Test
    public void signInWithPin() throws Exception {
        LoginOptions login = start();
        signIn(login, MOBILE, PIN);
        assertTrue(AppRun.next(login) instanceof TAppFolio);
        assertEquals(MOBILE, APIDao.getInstance(login).getString("userMobileNumber", ""));
        assertEquals("Ravi", APIDao.getInstance(login).getString("firstname", ""));
    }

    @Test
    public void wrongPinGivesMessage() throws Exception {
        LoginOptions login = start();
        signIn(login, MOBILE, "111111");
        assertEquals("Invalid PIN", message(login));
        // A refused PIN is cleared from its field, and no next screen is started.
        assertEquals("", ((EditText) login.findViewById(R.id.passwordET)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongCodeGivesMessage() throws Exception {
        LoginOptions forgot = startForgot(start(), MOBILE);
        DialogFragment otpDialog = AppRun.dialog(forgot, "validateOTPDialog");
        String code = code(LoginRoutes.sent(MOBILE));
        // Chooses a code that can't be the real one: if the sent code happened to be 111111,
        // 222222 is typed, otherwise 111111.
        enterCode(forgot, code.equals("111111") ? "222222" : "111111");
        assertEquals("Invalid OTP", message(forgot));
        // The code dialog stays added after the refusal, so the user can try again.
        assertTrue(otpDialog.isAdded());
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void emptyOrShortMobileNumberIsRefused() throws Exception {
        LoginOptions login = start();
        EditText userId = login.findViewById(R.id.userIdET);
        signIn(login, "", PIN);
        // Each error is the mobile prompt, a space, then the required or invalid text; an empty
        // field gives required, and the five digits of 98765 give invalid.
        String mobile = login.getString(R.string.prompt_mobile) + " ";
        assertEquals(mobile + login.getString(R.string.required_str), String.valueOf(userId.getError()));
        signIn(login, "98765", PIN);
        assertEquals(mobile + login.getString(R.string.invalid_str), String.valueOf(userId.getError()));
        // Neither refusal shows a dialog or starts an activity, so both are caught on the form
        // itself.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPinRecoveredThroughCode() throws Exception {
        LoginOptions forgot = startForgot(start(), MOBILE);
        AppRun.dialog(forgot, "validateOTPDialog");
        // the code's SMS fills the dialog and confirms it
        sms(LoginRoutes.sent(MOBILE));
        MPIN mpin = (MPIN) AppRun.next(forgot);
        assertEquals(MOBILE, ((TextView) mpin.findViewById(R.id.mpinUserIdTV)).getText().toString());
        // the new PIN comes by SMS too; the old one is gone
        String newPin = code(LoginRoutes.sent(MOBILE));
        // The new PIN read from the latest message differs from the old one.
        assertNotEquals(PIN, newPin);
        sms(LoginRoutes.sent(MOBILE));
        assertTrue(AppRun.next(mpin) instanceof TAppFolio);
        assertEquals(MOBILE, APIDao.getInstance(mpin).getString("userMobileNumber", ""));
    }

    @Test
    public void nextStartGoesStraightToHome() throws Exception {
        LoginOptions login = start();
        signIn(login, MOBILE, PIN);
        assertTrue(AppRun.next(login) instanceof TAppFolio);
        // After one sign-in, a fresh launch goes straight to the home folio, skipping the sign-in
        // screen.
        assertTrue(AppRun.next(AppRun.launch()) instanceof TAppFolio);
    }

    // the rules and error paths that the jobs rest on

    @Test
    public void secondSignUpOfSameNumberIsRefused() throws Exception {
        LoginOptions login = start();
        login.findViewById(R.id.generatePINTV).performClick();
        LoginOptions signUp = (LoginOptions) AppRun.next(login);
        fillSignUp(signUp, MOBILE, "someone@example.com");
        signUp.findViewById(R.id.generatePINTextView).performClick();
        solveCaptcha();
        // The number MOBILE is already registered, so the sign-up is refused with the gateway's
        // message.
        assertEquals("Mobile number is already registered", message(signUp));
        // The refused form stays open for correction.
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void pinScreenRefusesOldPinAndSendsNewOneAgain() throws Exception {
        LoginOptions forgot = startForgot(start(), MOBILE);
        AppRun.dialog(forgot, "validateOTPDialog");
        sms(LoginRoutes.sent(MOBILE));
        MPIN mpin = (MPIN) AppRun.next(forgot);
        ((EditText) mpin.findViewById(R.id.mpinET)).setText(PIN);
        mpin.findViewById(R.id.mpinLoginButton).performClick();
        // On the PIN screen the former PIN is refused, shown in the message dialog.
        assertEquals("Invalid PIN", message(mpin));
        mpin.findViewById(R.id.mpinResendTV).performClick();
        // Resending is asynchronous; the toast confirms the new PIN was sent before its SMS is
        // broadcast.
        AppRun.waitFor("PIN sent again", () -> "PIN sent to your mobile number".equals(ShadowToast.getTextOfLatestToast()));
        sms(LoginRoutes.sent(MOBILE));
        assertTrue(AppRun.next(mpin) instanceof TAppFolio);
    }

    @Test
    public void wrongCaptchaSendsNothing() throws Exception {
        // With a null number startForgot stops at the form, so the test types the number and opens
        // the captcha itself.
        LoginOptions forgot = startForgot(start(), null);
        ((EditText) forgot.findViewById(R.id.generatePINSocialLoginPwdControlsLayout).findViewById(R.id.userIdET)).setText(MOBILE);
        forgot.findViewById(R.id.generatePINTextView).performClick();
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.captchaET)).setText("?");
        captcha.findViewById(R.id.validateCaptchaButton).performClick();
        assertEquals(forgot.getString(R.string.please_enter_valid_captcha), ShadowToast.getTextOfLatestToast());
        assertTrue(captcha.isShowing());
        // The captcha refusal keeps the dialog open, and sent returns null because nothing was
        // sent to the number.
        assertNull(LoginRoutes.sent(MOBILE));
    }

    @Test
    public void socialUserKnownByGoogleIdSignsIn() throws Exception {
        LoginOptions login = start();
        // as onFirebaseSignInComplete builds it from the signed-in Google account
        SocialDTO dto = new SocialDTO();
        dto.setId("g-104662");
        dto.setAccName("Ravi Kumar");
        dto.setName("Ravi Kumar");
        dto.setEmail("ravi.kumar@example.com");
        dto.setType(SocialDTO.TYPE_GOOGLE_PLUS);
        // processSocialUser is private, so it is reached by reflection with a SocialDTO of the
        // Google type; its id g-104662 signs in as the account of MOBILE.
        Method process = LoginOptions.class.getDeclaredMethod("processSocialUser", SocialDTO.class);
        process.setAccessible(true);
        process.invoke(login, dto);
        assertTrue(AppRun.next(login) instanceof TAppFolio);
        assertEquals(MOBILE, APIDao.getInstance(login).getString("userMobileNumber", ""));
    }

    @Test
    public void newFacebookUserSignsUpWithMobileNumberAndCode() throws Exception {
        LoginOptions login = start();
        // the profile that Facebook's Graph request gives
        JSONObject profile = new JSONObject().put("id", "fb-5551").put("name", "Kiran Reddy")
                .put("email", "kiran.reddy@example.com").put("gender", "male");
        // onFacebookProfileLoaded is private and is invoked with the profile alone, the
        // GraphResponse being null.
        Method loaded = LoginOptions.class.getDeclaredMethod("onFacebookProfileLoaded", JSONObject.class, com.facebook.GraphResponse.class);
        loaded.setAccessible(true);
        loaded.invoke(login, profile, null);
        // not known to the gateway: the form asks for the mobile number, the e-mail filled in
        LoginOptions social = (LoginOptions) AppRun.next(login);
        EditText email = social.findViewById(R.id.emailET);
        assertEquals("kiran.reddy@example.com", email.getText().toString());
        // The e-mail comes from the profile and is locked, so fillSignUp is given null for it and
        // sets only the mobile number.
        assertFalse(email.isEnabled());
        fillSignUp(social, "9000000002", null);
        social.findViewById(R.id.generatePINTextView).performClick();
        solveCaptcha();
        AppRun.dialog(social, "validateOTPDialog");
        sms(LoginRoutes.sent("9000000002"));
        assertTrue(AppRun.next(social) instanceof TAppFolio);
        assertEquals("9000000002", APIDao.getInstance(social).getString("userMobileNumber", ""));
    }

    @Test
    public void googleSignInFailureStaysOnLogin() throws Exception {
        LoginOptions login = start();
        login.findViewById(R.id.googleLoginIV).performClick();
        // handed over to Google's sign-in, which gives no account here
        Intent handedOver = shadowOf(login).getNextStartedActivityForResult().intent;
        // Clears the plain started-activity list so the later null check sees only what the
        // cancelled result starts.
        shadowOf(login).clearNextStartedActivities(); // that start, as the plain starts' list records it too
        shadowOf(login).receiveResult(handedOver, Activity.RESULT_CANCELED, new Intent());
        // Idles the main looper so the activity handles the cancelled result before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        // A cancelled Google sign-in leaves the sign-in screen open and starts nothing.
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookSignInHandsOverToFacebook() throws Exception {
        LoginOptions login = start();
        login.findViewById(R.id.loginIV).performClick();
        Intent handedOver = shadowOf(login).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), handedOver.getComponent().getClassName());
        // the Custom Tab's sign-in comes back to the app at the address facebook-common's manifest declares
        Intent back = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("fbconnect://cct." + login.getPackageName()));
        // Resolving the fbconnect intent through the package manager shows an activity is
        // registered to receive the return from the Custom Tab.
        assertEquals("com.facebook.CustomTabActivity", login.getPackageManager().resolveActivity(back, 0).activityInfo.name);
    }

    private static LoginOptions start() throws Exception {
        // The cast fails the test if the first screen after launch is not the sign-in screen.
        return (LoginOptions) AppRun.next(AppRun.launch());
    }

    private static void signIn(LoginOptions login, String userId, String pin) {
        ((EditText) login.findViewById(R.id.userIdET)).setText(userId);
        ((EditText) login.findViewById(R.id.passwordET)).setText(pin);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** The sign-up form: the mobile number (null: left as it is), the e-mail (likewise), the terms accepted. */
    private static void fillSignUp(LoginOptions form, String mobile, String email) {
        // The sign-up fields are looked up inside that layout, so the id resolves to the field in
        // this form.
        View fields = form.findViewById(R.id.generatePINSocialLoginPwdControlsLayout);
        if (mobile != null) {
            ((EditText) fields.findViewById(R.id.userIdET)).setText(mobile);
        }
        if (email != null) {
            ((EditText) fields.findViewById(R.id.emailET)).setText(email);
        }
        ((CheckBox) form.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox)).setChecked(true);
    }

    /** From the sign-in screen to the forgot-PIN form, and with a mobile number on to its code's dialog. */
    private static LoginOptions startForgot(LoginOptions login, String mobile) throws Exception {
        login.findViewById(R.id.forgotPasswordPINTV).performClick();
        LoginOptions forgot = (LoginOptions) AppRun.next(login);
        if (mobile != null) {
            ((EditText) forgot.findViewById(R.id.generatePINSocialLoginPwdControlsLayout).findViewById(R.id.userIdET)).setText(mobile);
            forgot.findViewById(R.id.generatePINTextView).performClick();
            solveCaptcha();
        }
        return forgot;
    }

    /** Reads the captcha shown (as the user reads its image) and types it. */
    private static void solveCaptcha() throws Exception {
        // The captcha is expected to be the latest dialog, and the assertion fails early if it is
        // not showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Reads the private text field of the Captcha view at captchaIV, the text its image shows.
        Field text = Captcha.class.getDeclaredField("text");
        text.setAccessible(true);
        ((EditText) dialog.findViewById(R.id.captchaET)).setText((String) text.get(dialog.findViewById(R.id.captchaIV)));
        dialog.findViewById(R.id.validateCaptchaButton).performClick();
        // A correct captcha closes its dialog; a dialog still showing fails here.
        assertFalse(dialog.isShowing());
    }

    /** Types the code into the one-time code dialog and confirms it. */
    private static void enterCode(FragmentActivity activity, String code) {
        DialogFragment dialog = AppRun.dialog(activity, "validateOTPDialog");
        // The dialog's view is created asynchronously, so its fields are reached only after it
        // exists.
        AppRun.waitFor("code dialog's view", () -> dialog.getView() != null);
        ((EditText) dialog.getView().findViewById(R.id.otpEdiText)).setText(code);
        dialog.getView().findViewById(R.id.tv_confirm_otp).performClick();
    }

    /** The SMS as Play services' SMS retriever hands it to the app. */
    private static void sms(String message) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The status SUCCESS and the message are the extras the app's receiver reads.
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        // (Play services sends it with its permission; Robolectric matches the manifest receiver only without one)
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idles the main looper so the receiver and whatever it starts run before sms returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String code(String message) {
        // Takes the first run of six digits anywhere in the message, for example 123456 from "Your
        // PIN is 123456"; with none, the assertion fails and reports the message.
        Matcher matcher = Pattern.compile("\\d{6}").matcher(message);
        assertTrue(message, matcher.find());
        return matcher.group();
    }

    /** The text of the message dialog that the screen shows. */
    private static String message(FragmentActivity activity) {
        // Unlike LocatorTest's message(), this one leaves the dialog open, so a test can still
        // check the screen behind it.
        DialogFragment dialog = AppRun.dialog(activity, "msgDetailDialog");
        AppRun.waitFor("message dialog's view", () -> dialog.getView() != null);
        return ((TextView) dialog.getView().findViewById(R.id.messageInfoTV)).getText().toString();
    }
}
