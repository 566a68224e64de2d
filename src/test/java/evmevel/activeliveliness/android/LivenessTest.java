/*
 * Runs the liveness check of the face module from the main activity, as a caller would start it,
 * and drives it through its instructions, the faces seen by the camera and the server's verdict.
 * Faces, the preview picture and the retry count are static settings that setUp resets; tests then
 * change them mid-flow with shows() to feed detector results frame by frame. The Result
 * communicator records what the check hands back, so the tests can assert on whether it was
 * allowed, on the model and on the rooted-device message. The remaining tests pin down the
 * thresholds of DetectionMethods and the failure paths: timeout, a second face, used-up attempts,
 * a low score, an unknown key and a rooted build.
 */
package evmevel.activeliveliness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.AppRun;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.utils.Utils;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel;
import evmevel.activeliveliness.android.ui.KycActivity;
import evmevel.activeliveliness.android.utils.DetectionMethods;
import evmevel.activeliveliness.android.utils.FaceSdkConstant;
import evmevel.activeliveliness.android.utils.LivelinessCommunicator;

/**
 * The liveness check: started from the main activity as the RTA screens start it, through its instructions,
 * the faces in front of the camera, the server's check and the result handed back to the caller; then the
 * rules that the check rests on.
 */
@RunWith(RobolectricTestRunner.class)
// The module loads its native library (System.loadLibrary), which is not in the tree; Robolectric skips that
// call in the classes that it instruments, as it does for the framework's own.
@Config(instrumentedPackages = "evmevel.activeliveliness.android")
public class LivenessTest {

    /** What the check hands back to its caller. */
    private static final class Result implements LivelinessCommunicator {
        /**
         * Stays null until onSDKClose runs, so a null value shows that the caller has not been
         * told anything yet.
         */
        Boolean allowed;
        SDKCallbackModel model;
        String message;
        /**
         * Set only through rootedDevice, with the message the check gives for a rooted build.
         */
        String rooted;

        @Override
        public void rootedDevice(@NonNull String message) {
            rooted = message;
        }

        @Override
        public void onSDKClose(boolean isAllowed, @Nullable SDKCallbackModel sdkCallbackModel, @Nullable String message) {
            allowed = isAllowed;
            model = sdkCallbackModel;
            this.message = message;
        }
    }

    /**
     * The key that the gateway accepts; the test using "NOT_A_KEY" shows that any other key is
     * refused with 401.
     */
    private static final String AUTH_KEY = "YOUR_LIVENESS_AUTH_KEY";

    /**
     * JUnit makes a new test instance for every test, so each test starts with an empty Result.
     */
    private final Result result = new Result();

    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
        // The faces, the picture and the retry count are static, so they are reset here so that
        // nothing carries over from an earlier test.
        FaceDetection.setFacesInView(Collections.emptyList());
        PreviewView.setPictureInView(null);
        FaceSdkConstant.INSTANCE.setRETRY_COUNT(0);
        // a device's id, its screen brightness, and the camera permission that the app's user has granted
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c9e01d4a3b6");
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The camera permission is granted up front so that the check goes straight to its
        // instructions and does not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void faceThatBlinksSmilesAndTurnsPassesTheCheck() throws Exception {
        byte[] picture = AppRun.picture(21);
        // The decoded picture becomes what the camera sends to the server; without it the frames
        // are flat and score 0.
        PreviewView.setPictureInView(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        KycActivity kyc = startCheck(AUTH_KEY);
        proceed(kyc);

        shows(face(0, 0, 0.95f, 0.1f));
        asked(kyc, "Blink your eyes");
        // Going from open (0.95) to closed (0.05) and back to open is the transition that counts
        // as a blink.
        shows(face(0, 0, 0.05f, 0.1f));
        shows(face(0, 0, 0.95f, 0.1f));
        asked(kyc, "Blink detected");
        asked(kyc, "Smile");
        // A smiling probability of 0.92 is above the 0.8 threshold for a smile.
        shows(face(0, 0, 0.95f, 0.92f));
        asked(kyc, "Smile detected");
        asked(kyc, "Turn your head to the left");
        // A yaw of 40 degrees is above the 30 needed for a turn to the left, which finishes the
        // asked actions.
        shows(face(0, 40, 0.95f, 0.1f));

        AppRun.waitFor("success screen", () -> text(kyc, R.id.tv_success_title).equals("Verification successful"));
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.cl_success_main).getVisibility());
        assertEquals("Your face has been verified.", text(kyc, R.id.tv_success_desc));
        kyc.findViewById(R.id.btn_back_to_home).performClick();

        assertTrue(kyc.isFinishing());
        assertEquals(Boolean.TRUE, result.allowed);
        // the server's score of the camera's picture: above the caller's minimum (70), as its verdict says
        assertTrue(result.model.getLiveness(), Float.parseFloat(result.model.getLiveness()) > 70);
        assertEquals("200", result.model.getRespcode());
        assertEquals("Success", result.model.getRespdesc());
        // On success the check also passes back a message, and it is not empty.
        assertFalse(result.message.isEmpty());
    }

    @Test
    public void faceThatTurnsInsteadOfBlinkingFailsTheCheck() throws Exception {
        KycActivity kyc = startCheck(AUTH_KEY);
        proceed(kyc);
        shows(face(0, 0, 0.95f, 0.1f));
        asked(kyc, "Blink your eyes");

        // Turning the head (yaw -45) while a blink is asked counts as the wrong action, and the
        // check fails at once.
        shows(face(0, -45, 0.95f, 0.1f));

        DialogFragment failed = failureDialog(kyc);
        assertEquals("Verification failed", dialogText(failed, R.id.tv_dialog_title));
        assertEquals("The face did not do what was asked. Please try again.", dialogText(failed, R.id.tv_dialog_desc));
        // Each failed attempt adds one to the static retry count.
        assertEquals(1, FaceSdkConstant.INSTANCE.getRETRY_COUNT());
        // its button takes the user back to the instructions, for another attempt; the caller hears nothing yet
        failed.requireView().findViewById(R.id.btn_dialog).performClick();
        AppRun.waitFor("instructions again", () -> visible(kyc, R.id.cl_instructions_main));
        assertNull(result.allowed);
        assertFalse(kyc.isFinishing());
    }

    @Test
    public void checkRecreatedWhileItsFailureDialogShowsStartsAgain() throws Exception {
        KycActivity kyc = startCheck(AUTH_KEY);
        proceed(kyc);
        shows(face(0, 0, 0.95f, 0.1f));
        asked(kyc, "Blink your eyes");
        shows(face(0, -45, 0.95f, 0.1f));
        failureDialog(kyc);

        // the face looks straight again, and the screen is recreated (a configuration change) under the dialog
        FaceDetection.setFacesInView(Collections.singletonList(face(0, 0, 0.95f, 0.1f)));
        KycActivity again = AppRun.recreate(kyc);

        // the recreated face screen asks again, without the old screen's dialog
        asked(again, "Blink your eyes");
        Fragment host = again.getSupportFragmentManager().findFragmentById(R.id.liveliness_nav_host);
        // The dialog would sit in the child fragment manager of the shown screen, which is the nav
        // host's first child, under the dialog_type tag.
        AppRun.waitFor("no dialog", () -> host.getChildFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(again.getString(R.string.dialog_type)) == null);
        shows(face(0, 0, 0.05f, 0.1f));
        shows(face(0, 0, 0.95f, 0.1f));
        asked(again, "Smile");
    }

    @Test
    public void detectionMethodsDecideFromTheFacesAnglesAndProbabilities() {
        // Turns and tilts need strictly more than 30 degrees of yaw or 20 of pitch, so 31 passes
        // and 30 fails, while a yaw of -40 is a turn to the right and not to the left.
        assertTrue(DetectionMethods.LEFT.isShownBy(face(0, 31, 1f, 0f)));
        assertFalse(DetectionMethods.LEFT.isShownBy(face(0, 30, 1f, 0f)));
        assertFalse(DetectionMethods.LEFT.isShownBy(face(0, -40, 1f, 0f)));
        assertTrue(DetectionMethods.RIGHT.isShownBy(face(0, -31, 1f, 0f)));
        assertTrue(DetectionMethods.TOP.isShownBy(face(21, 0, 1f, 0f)));
        assertTrue(DetectionMethods.BOTTOM.isShownBy(face(-21, 0, 1f, 0f)));
        assertFalse(DetectionMethods.BOTTOM.isShownBy(face(-20, 0, 1f, 0f)));
        // A smile needs a probability above 0.8, so 0.81 passes and 0.8 does not.
        assertTrue(DetectionMethods.SMILE.isShownBy(face(0, 0, 1f, 0.81f)));
        assertFalse(DetectionMethods.SMILE.isShownBy(face(0, 0, 1f, 0.8f)));
        assertTrue(DetectionMethods.BLINK.isShownBy(face(0, 0, 0.1f, 0f)));
        // one eye closed is a wink, not a blink
        assertFalse(DetectionMethods.BLINK.isShownBy(new Face(new Rect(0, 0, 10, 10), 0, 0, 0.1f, 0.9f, 0f)));
        // without the detector's probabilities a face neither smiles nor closes its eyes
        Face unclassified = new Face(new Rect(0, 0, 10, 10), 0, 0, null, null, null);
        assertFalse(DetectionMethods.SMILE.isShownBy(unclassified));
        assertFalse(DetectionMethods.BLINK.isShownBy(unclassified));
        // Even a turned and fully smiling face does not satisfy OTP.
        assertFalse(DetectionMethods.OTP.isShownBy(face(0, 45, 0f, 1f)));
    }

    @Test
    public void eyesThatStayClosedNeverBlinkAndTheTimeRunsOut() throws Exception {
        KycActivity kyc = startCheck(AUTH_KEY);
        proceed(kyc);
        // The eyes are already closed when the blink is asked, and with no open-to-closed change
        // no blink is ever seen.
        shows(face(0, 0, 0.05f, 0.1f));
        asked(kyc, "Blink your eyes");

        // The failure here comes from the time for the action running out, not from a wrong
        // action.
        DialogFragment timedOut = failureDialog(kyc);
        assertEquals("Session timed out", dialogText(timedOut, R.id.tv_dialog_title));
        assertEquals("The time for the asked action ran out. Please try again.", dialogText(timedOut, R.id.tv_dialog_desc));
    }

    @Test
    public void secondFaceInFrontOfTheCameraFailsTheCheck() throws Exception {
        KycActivity kyc = startCheck(AUTH_KEY);
        proceed(kyc);
        // The second face has its own bounds at the side of the frame, and any second face fails
        // the check.
        FaceDetection.setFacesInView(Arrays.asList(face(0, 0, 0.95f, 0.1f),
                new Face(new Rect(320, 150, 420, 300), 0, 0, 0.9f, 0.9f, 0.1f)));

        DialogFragment failed = failureDialog(kyc);
        assertEquals(kyc.getString(R.string.liveliness_multiple_face_detected), dialogText(failed, R.id.tv_dialog_desc));
    }

    @Test
    public void afterTheAllowedAttemptsTheCheckClosesAsFailed() throws Exception {
        KycActivity kyc = startCheck(AUTH_KEY);
        // the config allows three attempts (reAttemptCount)
        for (int attempt = 1; attempt <= 3; attempt++) {
            proceed(kyc);
            shows(face(0, 0, 0.95f, 0.1f));
            asked(kyc, "Blink your eyes");
            // A pitch of 25 is above the 20 for a tilt up, so it counts as the wrong action during
            // the blink and uses up one attempt.
            shows(face(25, 0, 0.95f, 0.1f));
            failureDialog(kyc).requireView().findViewById(R.id.btn_dialog).performClick();
            AppRun.waitFor("instructions again", () -> visible(kyc, R.id.cl_instructions_main));
        }
        // After the three failed attempts, proceeding once more gives the attempts dialog and no
        // face screen.
        proceed(kyc);

        DialogFragment attempts = dialogOf(kyc);
        assertEquals("You have used all your attempts. Please try again later.", dialogText(attempts, R.id.tv_dialog_desc));
        attempts.requireView().findViewById(R.id.btn_dialog).performClick();
        assertTrue(kyc.isFinishing());
        assertEquals(Boolean.FALSE, result.allowed);
        // Closing after the last attempt puts the static retry count back to 0, for the next time
        // the check starts.
        assertEquals(0, FaceSdkConstant.INSTANCE.getRETRY_COUNT());
    }

    @Test
    public void flatPictureScoresBelowTheCallersMinimumAndFailsTheCheck() throws Exception {
        // no picture in front of the camera: its frames are flat grey (a covered camera), which the server scores 0
        KycActivity kyc = startCheck(AUTH_KEY);
        proceed(kyc);
        shows(face(0, 0, 0.95f, 0.1f));
        shows(face(0, 0, 0.05f, 0.1f));
        shows(face(0, 0, 0.95f, 0.1f));
        asked(kyc, "Smile");
        shows(face(0, 0, 0.95f, 0.92f));
        asked(kyc, "Turn your head to the left");
        shows(face(0, 40, 0.95f, 0.1f));

        AppRun.waitFor("failure screen", () -> text(kyc, R.id.tv_success_title).equals("Verification failed"));
        assertEquals("The captured face could not be verified as a live face.", text(kyc, R.id.tv_success_desc));
        // The error code is the server's response code: the request succeeded even though the
        // verdict failed.
        assertEquals("Error code 200", text(kyc, R.id.tv_error_code));
        kyc.findViewById(R.id.btn_back_to_home).performClick();
        assertEquals(Boolean.FALSE, result.allowed);
        assertEquals("0.00", result.model.getLiveness());
        assertEquals("The face is not live", result.model.getRespdesc());
    }

    @Test
    public void unknownAuthKeyClosesTheCheckWithTheServersMessage() throws Exception {
        KycActivity kyc = startCheck("NOT_A_KEY");

        // An unknown key is refused before any instructions show, and the check closes by itself.
        AppRun.waitFor("the check to close", kyc::isFinishing);
        assertEquals(Boolean.FALSE, result.allowed);
        assertEquals("Invalid auth key", result.model.getRespdesc());
        assertEquals("401", result.model.getRespcode());
    }

    @Test
    public void rootedDeviceIsToldToTheCallerAndTheCheckDoesNotStart() throws Exception {
        TAppFolio folio = home();
        // a test-keys build: the app's own start refuses such a device, so the build changes once the app runs
        ShadowBuild.setTags("test-keys");
        ActiveLiveliness.INSTANCE.initSdk(folio, null, 70f, "", result);

        assertEquals(folio.getString(R.string.liveliness_rooted_device), result.rooted);
        // A rooted build starts no check activity at all.
        assertNull(shadowOf(folio).getNextStartedActivity());
    }

    private static TAppFolio home() throws Exception {
        // The mobile number is stored before launch, and home() then takes the activity started
        // next and waits for the home fragment.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** Starts the check as RtaFestServicesDetails does, from the main activity, at the base URL of the app's settings. */
    private KycActivity startCheck(String authKey) throws Exception {
        TAppFolio folio = home();
        // The key and base URL are set before initSdk because the started check uses them; the
        // caller's minimum score is 70.
        ActiveLiveliness.INSTANCE.setAuthKey(authKey);
        ActiveLiveliness.INSTANCE.setBaseUrl(Utils.getPropertyValue(folio, "liveness_url"));
        ActiveLiveliness.INSTANCE.initSdk(folio, null, 70f, "", result);
        return (KycActivity) AppRun.next(folio);
    }

    /** Waits for the instructions, accepts the terms (once) and proceeds. */
    private static void proceed(KycActivity kyc) {
        AppRun.waitFor("instructions", () -> visible(kyc, R.id.cl_instructions_main));
        assertEquals("Face verification", text(kyc, R.id.tv_instruction_title));
        CheckBox terms = kyc.findViewById(R.id.cb_terms_and_conditions);
        // The terms checkbox stays checked across attempts, so the disabled button is checked and
        // the box ticked only the first time.
        if (!terms.isChecked()) {
            assertFalse(kyc.findViewById(R.id.btn_proceed).isEnabled());
            terms.performClick();
        }
        AppRun.waitFor("proceed enabled", () -> kyc.findViewById(R.id.btn_proceed).isEnabled());
        kyc.findViewById(R.id.btn_proceed).performClick();
    }

    /** A face in the middle of the frame, tilted up by pitch and turned by yaw degrees (positive: to the user's left). */
    private static Face face(float pitchDegrees, float yawDegrees, float eyesOpen, float smiling) {
        // Both eyes get the same probability, so a closed face is closed in both eyes and can
        // count as a blink rather than a wink.
        return new Face(new Rect(100, 150, 300, 400), pitchDegrees, yawDegrees, eyesOpen, eyesOpen, smiling);
    }

    /** Puts the face in front of the camera for a few of its frames. */
    private static void shows(Face face) {
        FaceDetection.setFacesInView(Collections.singletonList(face));
        int[] idles = {0};
        // The condition turns true only on its sixth evaluation, so the face stays in view through
        // several of waitFor's polls and the camera's frames in between.
        AppRun.waitFor("frames", () -> ++idles[0] > 5);
    }

    private static void asked(Activity kyc, String instruction) {
        AppRun.waitFor("\"" + instruction + "\"", () -> instruction.equals(text(kyc, R.id.tv_instruction)));
    }

    /** The dialog that the shown screen of the check opens. */
    private static DialogFragment dialogOf(KycActivity kyc) {
        Fragment host = kyc.getSupportFragmentManager().findFragmentById(R.id.liveliness_nav_host);
        Fragment[] dialog = {null};
        AppRun.waitFor("dialog", () -> {
            List<Fragment> shown = host.getChildFragmentManager().getFragments();
            // While the screens change, the nav host may have no child fragment yet, and the
            // lookup returns null so that the wait keeps polling.
            dialog[0] = shown.isEmpty() ? null
                    : shown.get(0).getChildFragmentManager().findFragmentByTag(kyc.getString(R.string.dialog_type));
            return dialog[0] != null && dialog[0].getView() != null;
        });
        return (DialogFragment) dialog[0];
    }

    /** The face check's failure dialog. */
    private static DialogFragment failureDialog(KycActivity kyc) {
        DialogFragment dialog = dialogOf(kyc);
        assertNotNull(dialog.requireView().findViewById(R.id.tv_dialog_title));
        return dialog;
    }

    private static String dialogText(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is true only if the view and every parent above it are visible, so a view inside
        // a hidden layout counts as not visible.
        return view != null && view.isShown();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // An absent view gives "", so the waits compare against an empty string and keep polling
        // instead of failing with an exception.
        return view == null ? "" : view.getText().toString();
    }
}
