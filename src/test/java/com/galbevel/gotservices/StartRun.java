/*
 * Launches the app once and prints, for the first screen and the screen it hands over to, an
 * indented tree of every visible view with its resource name and its text or hint. The gateway is
 * started at the top of start and stopped in tearDown. A mobile number given as a property is
 * stored before the launch, the only point at which it can change where the start leads.
 */
package com.galbevel.gotservices;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevel.gotservices.dao.APIDao;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Starts the gateway stand-in and the app from its
 * launcher under Robolectric, and prints what each screen shows as it opens (Splash, then
 * LoginOptions for a new user, or the home screen for a registered one with
 * -Dregistered=MOBILE_NUMBER). No "Test" in its name, so the plain suite skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @After
    public void tearDown() {
        // Runs after start even when start throws, so the gateway it started never outlives the
        // run.
        AppRun.stopGateway();
    }

    @Test
    public void start() throws Exception {
        AppRun.startGateway();
        // The empty default means that without the property nothing is stored, and the run starts
        // as a new user.
        String registered = System.getProperty("registered", "");
        if (!registered.isEmpty()) {
            APIDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).storeString("userMobileNumber", registered);
        }
        Activity splash = AppRun.launch();
        print(splash);
        Activity next = AppRun.next(splash);
        // Runs the queued main-thread work, so the second screen's views are laid out before they
        // are printed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        print(next);
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("=== " + activity.getClass().getSimpleName()
                + " | title: " + activity.getTitle() + "\n");
        dump(activity.getWindow().getDecorView(), 0, out);
        System.out.print(out);
    }

    private static void dump(View v, int depth, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree, so nothing hidden
        // ever prints.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with no id, or with an id below 0x7f000000, prints without a name; only larger
        // ids are looked up as resource entry names.
        String id = v.getId() == View.NO_ID || v.getId() < 0x7f000000 ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
        String text = "";
        // TextInputLayout is tested before TextView so that it shows its hint; the EditText inside
        // it still prints its own text as a child.
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getHint() != null) {
            text = " hint=\"" + ((TextInputLayout) v).getHint() + "\"";
        } else if (v instanceof TextView) {
            text = " \"" + ((TextView) v).getText() + "\"";
        }
        // Each level of depth indents by two spaces, so the printed tree follows the view
        // hierarchy.
        out.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }
}
