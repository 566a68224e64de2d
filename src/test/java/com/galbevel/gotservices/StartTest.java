/*
 * Checks which screen the app reaches from its launcher under Robolectric, with the gateway
 * started before each test and stopped after it. Each test first sets up the start: it stores a
 * mobile number, stops the gateway, or rewrites the gateway's version entry through Data. It then
 * launches and follows the hand-over through AppRun. The version tests cover three outcomes: a
 * failed check keeps Splash open behind a message dialog, a newer version offers an update that
 * can be cancelled, and a minVersion equal to the new version makes the update dialog stay.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gateway.Data;

/** The start: Splash, the version check against the gateway, then the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void newUserStartsAtLoginOptions() throws Exception {
        Activity splash = AppRun.launch();
        Activity next = AppRun.next(splash);
        assertTrue(next instanceof LoginOptions);
        // Splash has to finish rather than stay behind the next screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void registeredUserStartsAtHome() throws Exception {
        // Stored before the launch; with a userMobileNumber present the start goes to TAppFolio
        // instead of LoginOptions.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        Activity next = AppRun.next(AppRun.launch());
        assertTrue(next instanceof TAppFolio);
        TAppFolio folio = (TAppFolio) next;
        // Home is attached asynchronously, so the test waits for the fragment tagged home before
        // checking that it is visible.
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        assertTrue(folio.getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }

    @Test
    public void versionCheckFailureShowsMessage() throws Exception {
        // setUp has already started the gateway, so stopping it here makes the version check fail;
        // tearDown then stops it again.
        AppRun.stopGateway();
        FragmentActivity splash = (FragmentActivity) AppRun.launch();
        DialogFragment message = AppRun.dialog(splash, "msgDetailDialog");
        assertNotNull(message.getView());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdateThatCanBeSkipped() throws Exception {
        // Only appVersion is raised, to 9.0, so the update is offered but stays optional and its
        // cancel button shows.
        Data.put("version", Data.object("version").put("appVersion", "9.0").toString());
        FragmentActivity splash = (FragmentActivity) AppRun.launch();
        DialogFragment update = AppRun.dialog(splash, "versionUpdateDialog");
        AppRun.waitFor("update dialog view", () -> update.getView() != null);
        View cancel = update.getView().findViewById(R.id.cancelButton);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertTrue(((TextView) update.getView().findViewById(R.id.newVersionInfoTV)).getText().toString().contains("9.0"));
        cancel.performClick();
        // Cancelling the optional update lets the start continue as usual, to LoginOptions for
        // this new user.
        assertTrue(AppRun.next(splash) instanceof LoginOptions);
    }

    @Test
    public void mandatoryUpdateCannotBeSkipped() throws Exception {
        // minVersion is raised to 9.0 as well, the same value as appVersion, which makes the
        // update mandatory.
        Data.put("version", Data.object("version").put("appVersion", "9.0").put("minVersion", "9.0").toString());
        FragmentActivity splash = (FragmentActivity) AppRun.launch();
        DialogFragment update = AppRun.dialog(splash, "versionUpdateDialog");
        AppRun.waitFor("update dialog view", () -> update.getView() != null);
        assertEquals(View.GONE, update.getView().findViewById(R.id.cancelButton).getVisibility());
        // the cancel button is hidden; its click, were it reached, refuses too
        ((View.OnClickListener) splash).onClick(update.getView().findViewById(R.id.cancelButton));
        // The refusal comes as a toast, and the dialog stays added.
        assertEquals(splash.getString(R.string.update_is_mandatory), ShadowToast.getTextOfLatestToast());
        assertTrue(update.isAdded());
    }

    @Test
    public void mandatoryUpdateStaysWhenTheUserLeavesAndComesBack() throws Exception {
        Data.put("version", Data.object("version").put("appVersion", "9.0").put("minVersion", "9.0").toString());
        FragmentActivity splash = (FragmentActivity) AppRun.launch();
        DialogFragment update = AppRun.dialog(splash, "versionUpdateDialog");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pauses and resumes Splash on the main thread, as a user leaving and returning would. The
        // resume must neither start another activity nor drop the mandatory dialog.
        instrumentation.runOnMainSync(() -> {
            instrumentation.callActivityOnPause(splash);
            instrumentation.callActivityOnResume(splash);
        });
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(update.isAdded());
    }
}
