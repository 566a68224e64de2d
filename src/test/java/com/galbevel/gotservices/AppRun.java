package com.galbevel.gotservices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galbevel.gotservices.dao.DBHelper;
import com.galbevel.gotservices.dao.ServicesDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gateway.Data;
import gateway.GatewayStandIn;

/**
 * Runs the app as its users start it, for the tests and the start command: the gateway stand-in
 * on the port that the app's settings name, Splash from the launcher intent, and each activity
 * that the running one starts.
 */
public final class AppRun {
    private static GatewayStandIn gateway;

    private AppRun() {
    }

    /** Starts the gateway stand-in with its own data, and forgets what an earlier run kept. */
    public static void startGateway() throws Exception {
        Data.reset();
        gateway = new GatewayStandIn();
        gateway.start(GatewayStandIn.appPort());
        // the app's singletons keep the first context they are given; each test has a new one
        for (Class<?> cls : new Class<?>[]{DBHelper.class, ServicesDao.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static void stopGateway() {
        if (gateway != null) {
            gateway.stop();
            gateway = null;
        }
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

    /** Waits for the dialog shown under the tag. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        Fragment[] found = new Fragment[1];
        waitFor("dialog " + tag, () -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null);
        return (DialogFragment) found[0];
    }
}
