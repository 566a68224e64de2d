/*
 * Robolectric tests for the app's parts that run without a screen: the Firebase messaging service
 * and data receiver, the dynamic-link activity, the services content provider and the file
 * transfer service. Each test gets a fresh gateway from AppRun and a fresh default FirebaseApp in
 * setUp, and both are dropped in tearDown. Tests that need a signed-in user go through
 * startAtHome. Push tests must hand the token to the service before startAtHome so the home screen
 * can register it, then turn the gateway's push data into a RemoteMessage with message(). Upload
 * tests place an UploadFile in GOTServicesApplication.uploadKeyLabels, call
 * Utils.startBFTSIfRequired, then run the recorded service with runStartedTransfer.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.firebaseservices.FirebaseDataReceiver;
import com.galbevel.gotservices.firebaseservices.FirebaseDeeplinking;
import com.galbevel.gotservices.firebaseservices.MyFirebaseMessagingService;
import com.galbevel.gotservices.provider.GOTServicesProvider;
import com.galbevel.gotservices.service.FileTransferService;
import com.galbevel.gotservices.utils.Utils;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gateway.BackgroundRoutes;
import gateway.Data;

/** The parts without a screen: push messages, deep links, the services provider, the file transfer. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * The mobile number that startAtHome stores as the app's user, and the recipient that
     * BackgroundRoutes.push addresses on the gateway.
     */
    private static final String USER = "9876543210";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A new gateway for every test, so tokens, notifications and stored files from one test
        // never reach the next.
        AppRun.startGateway();
        // Android creates the providers of the app's manifest as its process starts, Robolectric only
        // on demand: the Firebase one starts the default FirebaseApp from the google-services values
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
        // Clears Firebase's instances so that the next setUp's provider can start a new default
        // FirebaseApp instead of finding this one.
        FirebaseApp.clearInstancesForTest();
    }

    /** A registered user's app, started from Splash, at its home screen. */
    private TAppFolio startAtHome() throws Exception {
        // Written before launch, so the app starts as this user's and not as a new user's (compare
        // messagingStartsWithTheApp, which stores nothing and reaches LoginOptions).
        APIDao.getInstance(app).storeString("userMobileNumber", USER);
        // The activity that Splash starts; the cast fails the test if that activity is not
        // TAppFolio.
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") != null);
        return folio;
    }

    private static Fragment screenOnTop(TAppFolio folio) {
        // The fragment currently in the container, or null while it is empty; tests compare its
        // tag to tell which screen is showing.
        return folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void pushMessageIsShownStoredAndOpensItsService() throws Exception {
        // Created before startAtHome, so onNewToken has already run when the home screen looks for
        // a token to send.
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        messaging.onNewToken("device-token-1");
        TAppFolio folio = startAtHome();
        // the home screen sends the new token to the gateway once
        AppRun.waitFor("token registered", () -> "true".equals(APIDao.getInstance(app).getString("pushregistered", "")));
        // The unread count starts at "0"; the push below must raise it to "1".
        AppRun.waitFor("unread count read", () -> "0".equals(APIDao.getInstance(app).getString("badgeCount", "")));

        JSONObject fields = new JSONObject().put("title", "Heatwave alert")
                .put("message", "Read the heatwave guidelines").put("appAction", String.valueOf(Constants.HEATWAVE_GUIDELINES));
        // The gateway's data for the push; its "to" entry is the token the app registered, which
        // proves the registration reached the gateway.
        Map<String, String> data = BackgroundRoutes.push(USER, fields);
        assertEquals("device-token-1", data.get("to"));
        // The sender is the app's own sender id from resources; pushFromAnotherSenderIsIgnored
        // sends the same kind of data from another id.
        messaging.onMessageReceived(message(app.getString(R.string.gcm_defaultSenderId), data));

        String transId = data.get("transid");
        // Waits on the gateway's record for this push's transid; the ignored-sender test expects
        // the same record to stay at "0".
        AppRun.waitFor("delivery report", () -> status(transId).equals("5"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification, so the push was shown once and not twice.
        assertEquals(1, shown.size());
        // on the channel that it created, opening through an immutable intent (as Android 12's target asks)
        assertNotNull(notifications.getNotificationChannel(shown.get(0).getChannelId()));
        assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());
        assertEquals("Heatwave alert", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Read the heatwave guidelines", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals("1", APIDao.getInstance(app).getString("badgeCount", ""));

        // opening the notification brings the running app forward with the push's data
        Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(TAppFolio.class.getName(), opened.getComponent().getClassName());
        // Delivered to the running folio as a new intent rather than by starting another activity,
        // matching the check above that it targets TAppFolio.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(folio, opened);
        // Service screens carry the tag "service" followed by the action number, here taken from
        // the push's appAction.
        AppRun.waitFor("service screen", () -> screenOnTop(folio) != null
                && ("service" + Constants.HEATWAVE_GUIDELINES).equals(screenOnTop(folio).getTag()));
    }

    @Test
    public void messagingStartsWithTheApp() throws Exception {
        assertTrue(AppRun.next(AppRun.launch()) instanceof LoginOptions);
        // Without a stored number the app reaches LoginOptions, and the messaging instance must be
        // available by then.
        assertNotNull(FirebaseMessaging.getInstance());
    }

    @Test
    public void notificationMessageIsShownOnTheChannel() {
        // Shaped like a notification message: the title and body travel in gcm.notification.*
        // extras, and the receiver is called directly rather than through a broadcast.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.title", "Water bill")
                .putExtra("gcm.notification.body", "Your bill is ready");
        new FirebaseDataReceiver().onReceive(app, received);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if nothing was shown, so this line also checks that a notification exists.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Water bill", shadowOf(shown).getContentTitle().toString());
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
    }

    @Test
    public void pushFromAnotherSenderIsIgnored() throws Exception {
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        messaging.onNewToken("device-token-2");
        startAtHome();
        AppRun.waitFor("token registered", () -> "true".equals(APIDao.getInstance(app).getString("pushregistered", "")));
        Map<String, String> data = BackgroundRoutes.push(USER, new JSONObject().put("title", "Offer").put("message", "Not ours"));
        // The data is valid and addressed to this device, so only the sender id differs; no
        // notification appears and the gateway's status stays "0".
        messaging.onMessageReceived(message("999999999999", data));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals("0", status(data.get("transid")));
    }

    @Test
    public void userWithoutTokenGetsNoPush() throws Exception {
        // No onNewToken ran in this test, so the gateway knows no token for USER and push returns
        // null instead of data.
        assertNull(BackgroundRoutes.push(USER, new JSONObject().put("title", "Hello").put("message", "Nobody to send to")));
    }

    @Test
    public void deepLinkOpensItsService() throws Exception {
        startAtHome();
        // The link's action query parameter names the service to open; the user is already signed
        // in.
        Activity linking = Robolectric.buildActivity(FirebaseDeeplinking.class,
                linkIntent("https://gotservices.example/open?action=" + Constants.HEATWAVE_GUIDELINES)).setup().get();
        Activity next = AppRun.next(linking);
        assertTrue(next instanceof TAppFolio);
        // The link activity finishes once it has handed over to TAppFolio.
        assertTrue(linking.isFinishing());
        TAppFolio folio = (TAppFolio) next;
        AppRun.waitFor("service screen", () -> screenOnTop(folio) != null
                && ("service" + Constants.HEATWAVE_GUIDELINES).equals(screenOnTop(folio).getTag()));
    }

    @Test
    public void deepLinkBeforeSignInGoesThroughSplash() throws Exception {
        Activity linking = Robolectric.buildActivity(FirebaseDeeplinking.class,
                linkIntent("https://gotservices.example/open?action=" + Constants.HEATWAVE_GUIDELINES)).setup().get();
        // With no stored number the link has to pass through Splash first, and it still reaches
        // LoginOptions.
        Activity splash = AppRun.next(linking);
        assertTrue(splash instanceof Splash);
        Activity login = AppRun.next(splash);
        assertTrue(login instanceof LoginOptions);
        // The query parameters travel on as JSON, for example {"action":"<HEATWAVE_GUIDELINES>"},
        // in the deeplinkObj extra.
        assertEquals("{\"action\":\"" + Constants.HEATWAVE_GUIDELINES + "\"}", login.getIntent().getStringExtra("deeplinkObj"));
    }

    @Test
    public void deepLinkWithoutActionOpensNothing() throws Exception {
        Activity linking = Robolectric.buildActivity(FirebaseDeeplinking.class,
                linkIntent("https://gotservices.example/open")).setup().get();
        AppRun.waitFor("link handled", () -> true);
        // Without an action in the link, no activity is started.
        assertNull(shadowOf(linking).getNextStartedActivity());
    }

    /** An opened dynamic link as Play services hands it to the app: the link's data in the intent. */
    private static Intent linkIntent(String deepLink) {
        // The deep link is both the intent's data and, below, the deepLink field of the link data.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // Serialized under the extra key that Firebase Dynamic Links reads, so the link activity
        // can get its link data from this intent without a network call.
        SafeParcelableSerializer.serializeToIntentExtra(
                new DynamicLinkData("https://gotservices.example/x1", deepLink, 0, System.currentTimeMillis(), null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }

    @Test
    public void servicesListComesThroughTheProvider() throws Exception {
        TAppFolio folio = startAtHome();
        List<String> expected = new ArrayList<>();
        // Gets the expected names straight from ServicesDao for the same resident value, "IND".
        for (ServiceDto service : ServicesDao.getInstance(folio).getAllParentServices("IND")) {
            expected.add(service.getName());
        }
        // Guards against a test that passes because both lists are empty.
        assertFalse(expected.isEmpty());
        List<String> listed = new ArrayList<>();
        // The selection asks for top-level services (no parent) that are visible or have
        // visibility unset and belong to resident "IND", ordered by display_order.
        try (Cursor cursor = app.getContentResolver().query(GOTServicesProvider.Services.CONTENT_URI,
                GOTServicesProvider.Services.ALL_COLUMNS, "parent_id IS NULL AND (visibility IS NULL OR visibility=1) AND resident = ?",
                new String[]{"IND"}, "display_order")) {
            assertNotNull(cursor);
            while (cursor.moveToNext()) {
                ServiceDto service = new ServiceDto();
                service.load(cursor);
                listed.add(service.getName());
            }
        }
        // List equality checks both the names and their order, so the provider must return the
        // same services in the same order as ServicesDao.
        assertEquals(expected, listed);
    }

    @Test
    public void fileTransferStartedByUtilsCompletes() throws Exception {
        TAppFolio folio = startAtHome();
        File document = new File(folio.getFilesDir(), "aadhaar.jpg");
        try (FileOutputStream out = new FileOutputStream(document)) {
            // Ten bytes beginning with the JPEG start-of-image marker 0xFF 0xD8; the gateway's
            // stored size of 10 is checked against this.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7, 8});
        }
        List<UploadFile> states = new ArrayList<>();
        UploadFile upload = upload("docaadhar", document, states);
        // uploadKeyLabels is static and outlives each test, so it is cleared first to leave only
        // this upload to send.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("docaadhar", upload);

        // Robolectric only records the service this starts; runStartedTransfer then runs it.
        Utils.startBFTSIfRequired(folio);
        runStartedTransfer();
        AppRun.waitFor("upload completed", upload::isCompleted);
        assertEquals(100L, (long) upload.getTransferPercentage());
        // Looks up, on the gateway, the file record saved under the id that the upload received.
        JSONObject stored = Data.find(upload.getFileId());
        assertEquals("docaadhar", stored.getString("fileKey"));
        assertEquals("MESEVA", stored.getString("service"));
        assertEquals(10, stored.getInt("size"));
        // The callback recorded at least one state change while the upload ran.
        assertFalse(states.isEmpty());
    }

    @Test
    public void emptyFileFailsWithTheGatewaysMessage() throws Exception {
        TAppFolio folio = startAtHome();
        File document = new File(folio.getFilesDir(), "empty.jpg");
        // A zero-length file; the gateway rejects it, and its message is shown to the user as a
        // toast.
        assertTrue(document.createNewFile());
        UploadFile upload = upload("docssc", document, new ArrayList<>());
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("docssc", upload);

        Utils.startBFTSIfRequired(folio);
        runStartedTransfer();
        AppRun.waitFor("gateway's message", () -> "The document could not be read".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upload.isCompleted());
        // A failed upload is never given a file id, so the id stays empty.
        assertEquals("", upload.getFileId());
    }

    private static UploadFile upload(String key, File document, List<UploadFile> states) {
        // The key is passed for both of the first two arguments; the app name resource fills the
        // third.
        UploadFile upload = new UploadFile(key, key, R.string.app_name);
        upload.setLocalMediaPath(document.getAbsolutePath());
        upload.setFileType(UploadFile.FILE_TYPE_IMAGE);
        upload.setMimeType("image/jpeg");
        // Only onStateChanged does anything, collecting each state into the caller's list; the
        // other callbacks stay empty because the test never picks a file through a dialog.
        upload.setCallback(new UploadCallback() {
            @Override
            public void openDialogForUpload(String key, View view, UploadCallback uploadCallback, boolean isMydocsAvailable) {
            }

            @Override
            public void onSelectedFile(String fileKey, File file) {
            }

            @Override
            public void onSelectedFile(String fileKey, File file, boolean doSave) {
            }

            @Override
            public void onStateChanged(UploadFile uploadFile) {
                states.add(uploadFile);
            }
        });
        return upload;
    }

    /** Runs the service that the app started (Robolectric records it without running it). */
    private void runStartedTransfer() {
        // Takes the next recorded start and fails if none was recorded or if it was not the file
        // transfer service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(FileTransferService.class.getName(), started.getComponent().getClassName());
        // Creates the service with the same intent the app used, then delivers one start command
        // with flags 0 and start id 1.
        Robolectric.buildService(FileTransferService.class, started).create().startCommand(0, 1);
    }

    private static RemoteMessage message(String from, Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // the device that the message is addressed to travels in Firebase's own key
            bundle.putString("to".equals(entry.getKey()) ? "google.to" : entry.getKey(), entry.getValue());
        }
        // The sender id that the messaging service compares with its own.
        bundle.putString("from", from);
        return new RemoteMessage(bundle);
    }

    private static String status(String transId) {
        try {
            // Wraps the gateway call's checked exceptions, so that the lambdas passed to
            // AppRun.waitFor can call status.
            return BackgroundRoutes.notification(transId).getString("status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
