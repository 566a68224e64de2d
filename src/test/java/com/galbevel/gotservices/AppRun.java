package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.DBHelper;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.service.FileTransferService;
import com.galbevel.gotservices.tasks.HTTPPostTask;

import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import gateway.Data;
import gateway.GatewayStandIn;

/**
 * Runs the app as its users start it, for the tests and the start command: the gateway stand-in
 * on the port that the app's settings name, Splash from the launcher intent, and each activity
 * that the running one starts.
 */
public final class AppRun {
    private static GatewayStandIn gateway;
    /** The transfer service while it runs; a start reaches it, as Android hands a start to a running service. */
    private static ServiceController<FileTransferService> transfers;

    private AppRun() {
    }

    /** Starts the gateway stand-in with its own data, and forgets what an earlier run kept. */
    public static void startGateway() throws Exception {
        Data.reset();
        transfers = null;
        gateway = new GatewayStandIn();
        gateway.start(GatewayStandIn.appPort());
        // the app's singletons keep the first context they are given; each test has a new one
        for (Class<?> cls : new Class<?>[]{DBHelper.class, ServicesDao.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Stops the gateway stand-in once the requests still running have been answered (up to 5 s) and their answers
     * handed to the screens, so that none reaches the next test's main looper as "No internet connection".
     */
    public static void stopGateway() {
        if (gateway != null) {
            try {
                Field field = HTTPPostTask.class.getDeclaredField("executor");
                field.setAccessible(true);
                ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(null);
                long deadline = System.currentTimeMillis() + 5000;
                while (requests.getActiveCount() > 0 && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            gateway.stop();
            gateway = null;
        }
    }

    /** The popup window that the screen shows last, once it is shown. */
    public static PopupWindow shownPopup(String what) {
        PopupWindow[] popup = new PopupWindow[1];
        waitFor(what, () -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing());
        return popup[0];
    }

    /** The RTA screens' verification popup, checked against the number it names, and its OK. */
    public static void verifiedAgainst(String number) {
        View popup = shownPopup("the verification").getContentView();
        assertTrue(String.valueOf(((TextView) popup.findViewById(R.id.bankAccTxt)).getText()).endsWith(number));
        popup.findViewById(R.id.okButton).performClick();
    }

    /** Idles the main looper, letting its clock run, until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
    }

    /** Starts the app from its launcher intent. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        return Robolectric.buildActivity(Splash.class, intent).setup().get();
    }

    /** Waits until the activity starts another one, then runs that one. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(from.getClass().getSimpleName() + " to start an activity",
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Waits until an activity started for a result finishes, then hands its result to the one that started it. */
    public static void returnResult(Activity from, Activity to) {
        waitFor(from.getClass().getSimpleName() + " to finish", from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Recreates the activity (the main one, or another screen of the app), as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T folio) {
        Activity[] recreated = new Activity[1];
        folio.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { if (activity != folio && folio.getClass().isInstance(activity)) recreated[0] = activity; }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        folio.recreate();
        waitFor("the screen recreated", () -> recreated[0] != null);
        return (T) recreated[0];
    }

    /** The PDF that the app saved and handed to a viewer (there is none here): its text. */
    public static String openedPdf(TAppFolio folio) throws Exception {
        waitFor("the PDF opened", () -> "No viewer found for application/pdf".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        File[] saved = new File(Constants.getCacheTempPath(folio)).listFiles((dir, name) -> name.endsWith(".pdf"));
        assertEquals(1, saved.length);
        return new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Waits for the dialog shown under the tag. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        Fragment[] found = new Fragment[1];
        waitFor("dialog " + tag, () -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null);
        return (DialogFragment) found[0];
    }

    /** Starts the app with the registered user 9876543210 and waits for the home screen. */
    public static TAppFolio startAtHome() throws Exception {
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        TAppFolio folio = (TAppFolio) next(launch());
        waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** Taps the cover of a list, once shown, then the item of that name in the searchable picker. */
    public static void pick(TAppFolio folio, View section, int cover, int spinner, String name) {
        Spinner list = section.findViewById(spinner);
        waitFor("the list before " + name + " and its cover shown", () -> list.getCount() > 1 && section.findViewById(cover).isShown());
        section.findViewById(cover).performClick();
        Fragment[] search = new Fragment[1];
        waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), name) != null);
        findItem(search[0].getView(), name).performClick();
        waitFor("the picker closed", () -> !search[0].isAdded());
        waitFor(name + " picked", () -> name.equals(String.valueOf(list.getSelectedItem())));
    }

    private static View findItem(View view, String name) {
        if (view.getId() == R.id.searchItemView && view.getTag() instanceof JSONObject
                && String.valueOf(view.getTag()).contains(JSONObject.quote(name))) {
            return view; // the item whose name (under the list's own key) is that name
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The documents, as the picker hands back the files chosen; the upload service sends them to the gateway. */
    public static void attachDocuments(Parent form) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            File document = new File(app.getFilesDir(), key + ".jpg");
            try (FileOutputStream out = new FileOutputStream(document)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7, 8});
            }
            form.onSelectedFile(key, document);
        }
        transfer();
        for (UploadFile file : GOTServicesApplication.uploadKeyLabels.values()) {
            waitFor(file.getFileKey() + " uploaded", file::isCompleted);
            assertNotNull(Data.find(file.getFileId()));
        }
    }

    /**
     * Runs the file transfer service that a screen started (Utils.startBFTSIfRequired) for its queued uploads; a
     * service that has not stopped gets the start itself and goes on with what it is uploading.
     */
    public static void transfer() {
        Intent[] started = new Intent[1];
        waitFor("an upload started", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && started[0].getComponent() != null && FileTransferService.class.getName().equals(started[0].getComponent().getClassName()));
        if (transfers == null || shadowOf(transfers.get()).isStoppedBySelf()) {
            transfers = Robolectric.buildService(FileTransferService.class, started[0]).create();
        }
        transfers.startCommand(0, 1);
    }

    /**
     * The RTA screens' selfie: the camera and location allowed, the phone at a place, the capture SDK's picture of
     * the seed taken and submitted.
     */
    public static void takeRtaSelfie(TAppFolio folio, View root, double latitude, double longitude, long seed) throws Exception {
        View capture = root.findViewById(R.id.captureLL);
        waitFor("the selfie's section", () -> capture.getVisibility() == View.VISIBLE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        allowCameraAt(folio, latitude, longitude);
        HVFaceActivity.setFaceInView(picture(seed));
        capture.findViewById(R.id.cd_capture).performClick();
        if ("S".equalsIgnoreCase(APIDao.getInstance(folio).getString("liveness_sdk", "S"))) {
            passLivenessCheck(folio, seed);
        }
        Button submit = capture.findViewById(R.id.proceedBtnGlobal);
        waitFor("the selfie", () -> submit.getVisibility() == View.VISIBLE
                && folio.getString(R.string.submit).equals(String.valueOf(submit.getText())));
        submit.performClick();
    }

    /** The camera and location allowed, the phone at a place. */
    public static void allowCameraAt(TAppFolio folio, double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) folio.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    /**
     * The liveness module's check (evmevel.activeliveliness.android, which the RTA screens start when the version
     * info's "liveness_sdk" is "S"; its test needs @Config(instrumentedPackages = "evmevel.activeliveliness.android")):
     * the face of seed in front of its camera blinks, smiles and turns left, as LivenessTest's face does; then back.
     */
    private static void passLivenessCheck(TAppFolio folio, long seed) throws Exception {
        Settings.Secure.putString(folio.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c9e01d4a3b6");
        Settings.System.putInt(folio.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        byte[] face = picture(seed);
        PreviewView.setPictureInView(BitmapFactory.decodeByteArray(face, 0, face.length));
        Activity kyc = next(folio);
        waitFor("the check's instructions", () -> kyc.findViewById(evmevel.activeliveliness.android.R.id.cl_instructions_main) != null
                && kyc.findViewById(evmevel.activeliveliness.android.R.id.cl_instructions_main).isShown());
        ((CheckBox) kyc.findViewById(evmevel.activeliveliness.android.R.id.cb_terms_and_conditions)).performClick();
        View proceed = kyc.findViewById(evmevel.activeliveliness.android.R.id.btn_proceed);
        waitFor("the check's proceed", proceed::isEnabled);
        proceed.performClick();
        String[] asked = {"Blink your eyes", null, "Smile", "Turn your head to the left"};
        float[][] faces = {{0, 0.95f, 0.1f}, {0, 0.05f, 0.1f}, {0, 0.95f, 0.1f}, {0, 0.95f, 0.92f}, {40, 0.95f, 0.1f}};
        for (int i = 0; i < faces.length; i++) {
            FaceDetection.setFacesInView(Collections.singletonList(new Face(new Rect(100, 150, 300, 400), 0, faces[i][0],
                    faces[i][1], faces[i][1], faces[i][2])));
            String instruction = i < asked.length ? asked[i] : null;
            int[] frames = {0};
            waitFor(instruction == null ? "frames" : "\"" + instruction + "\"", () -> ++frames[0] > 5 && (instruction == null
                    || instruction.equals(String.valueOf(((TextView) kyc.findViewById(evmevel.activeliveliness.android.R.id.tv_instruction)).getText()))));
        }
        waitFor("the check's success", () -> kyc.findViewById(evmevel.activeliveliness.android.R.id.tv_success_title) != null
                && "Verification successful".equals(String.valueOf(((TextView) kyc.findViewById(evmevel.activeliveliness.android.R.id.tv_success_title)).getText())));
        kyc.findViewById(evmevel.activeliveliness.android.R.id.btn_back_to_home).performClick();
        waitFor("the check to close", kyc::isFinishing);
    }

    /** Draws a stroke on the open signature pad, saves it and waits for its upload. */
    public static void sign(TAppFolio folio) {
        Fragment[] pad = new Fragment[1];
        waitFor("the signature pad", () -> (pad[0] = folio.getSupportFragmentManager().findFragmentByTag("getSignature")) != null
                && pad[0].getView() != null);
        View drawing = ((FrameLayout) pad[0].getView().findViewById(R.id.signaturePad)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad[0].getView().findViewById(R.id.saveSignature).performClick();
        waitFor("the signature saved", () -> !pad[0].isAdded());
        transfer();
        waitFor("the signature's upload", () -> GOTServicesApplication.uploadKeyLabels.get("usersignature") != null
                && GOTServicesApplication.uploadKeyLabels.get("usersignature").isCompleted());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A picture for the capture SDK stand-in's camera (HVFaceActivity.setFaceInView, HVDocsActivity.setDocumentInView):
     * a PNG of 8x8 grey squares drawn from seed (one seed, one face; seed 0 a flat grey, a covered camera), with the
     * printed details of a document as its text entries (keyword, value, keyword, value…).
     */
    public static byte[] picture(long seed, String... printed) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY);
        Random random = new Random(seed);
        for (int square = 0; square < 64; square++) {
            int grey = seed == 0 ? 128 : random.nextInt(256);
            for (int pixel = 0; pixel < 64; pixel++) {
                image.getRaster().setSample(square % 8 * 8 + pixel % 8, square / 8 * 8 + pixel / 8, 0, grey);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        IIOMetadataNode text = new IIOMetadataNode("tEXt");
        for (int i = 0; i < printed.length; i += 2) {
            IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
            entry.setAttribute("keyword", printed[i]);
            entry.setAttribute("value", printed[i + 1]);
            text.appendChild(entry);
        }
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
        root.appendChild(text);
        metadata.mergeTree("javax_imageio_png_1.0", root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(new IIOImage(image, null, metadata));
        }
        return out.toByteArray();
    }
}
