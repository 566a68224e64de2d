/*
 * Drives the app through sign-in, the app tour and a stamp-sale form the way a finger would, on a
 * 360 x 740 dp portrait configuration with native graphics. At every screen it checks that each
 * visible control and text has a size and lies inside the window. Every step goes through tap: it
 * scrolls the control into view, sends a down and an up at its centre from the root view, and
 * fails unless the control itself became pressed. type relies on tap to give a field focus before
 * setting its text. assertShownWhole walks the view tree and relaxes the horizontal or vertical
 * bound once an ancestor scrolls that way.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.fragment.informational.Search;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The app on a phone of 360 x 740 dp, drawn as a device draws it: from the start, every control and text that a
 * screen shows has a size and lies on the screen, and each step is taken by a touch at the place where the control
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port")
public class PhoneScreenTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs the matching stopGateway in tearDown even when the test fails, so every start
        // here is paired with a stop.
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void aPhoneUserSignsInAndOpensAServiceByTouch() throws Exception {
        // The activity that follows the launch is the login screen; it is checked whole before
        // anything is typed, so a field pushed off the screen fails here rather than at the touch.
        Activity login = AppRun.next(AppRun.launch());
        assertShownWhole(login.getWindow().getDecorView());
        type(login.findViewById(R.id.userIdET), "9876543210");
        type(login.findViewById(R.id.passwordET), "246810");
        tap(login.findViewById(R.id.loginButton));

        // The cast fails with a ClassCastException if the activity after sign-in is not a
        // TAppFolio.
        TAppFolio folio = (TAppFolio) AppRun.next(login);
        // top reads the fragment container, so this waits until a fragment is there and its view
        // exists before the tour is looked for.
        AppRun.waitFor("home screen", () -> top(folio) != null && top(folio).getView() != null);
        // the app tour's steps, each passed by a touch
        AppRun.waitFor("the app tour", () -> HomeTest.findTour(folio.getWindow().getDecorView()) != null);
        // The tour view is looked up again after each tap because each touch moves it on a step.
        // The loop ends only when no tour view is found, and every step is checked whole before
        // its touch.
        while (HomeTest.findTour(folio.getWindow().getDecorView()) != null) {
            assertShownWhole(folio.getWindow().getDecorView());
            tap(HomeTest.findTour(folio.getWindow().getDecorView()));
        }
        assertShownWhole(folio.getWindow().getDecorView());

        // The touch goes to the label's parent, the row, and tap fails unless that row itself
        // shows as pressed.
        tap((View) HomeTest.waitForText(folio, "Registration & Stamps").getParent());
        View saleOfStamps = HomeTest.waitForText(folio, "Sale of Stamps");
        assertShownWhole(folio.getWindow().getDecorView());
        tap((View) saleOfStamps.getParent());
        // Service forms are found by the tag "service" followed by the service's id.
        Fragment form = HomeTest.waitForTop(folio, "service" + Constants.REGISTRATIONS_SALE_OF_STAMPS_PAY);
        // The spinner is filled from a later answer, so the check waits for more than one entry
        // before the form's layout is judged.
        AppRun.waitFor("the stamp types", () -> ((Spinner) form.getView().findViewById(R.id.stampTypeSpinner)).getCount() > 1);
        assertShownWhole(folio.getWindow().getDecorView());
        // The touch lands on the view laid over the spinner, not on the spinner, and must bring a
        // Search fragment to the top.
        tap(form.getView().findViewById(R.id.stampTypeSpinnerTrans));
        AppRun.waitFor("the stamp type picker", () -> top(folio) instanceof Search);
    }

    private static Fragment top(TAppFolio folio) {
        return folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * The focus has to come from the touch. If a view over the field took the touch instead, the
     * assertion fails before any text is set.
     */
    private static void type(EditText field, String text) {
        tap(field);
        assertTrue("the touch did not give " + name(field) + " the focus", field.hasFocus());
        field.setText(text);
    }

    /**
     * Scrolls the control into the screen as a user does, then touches its middle: the control must take the touch
     * (pressed while the finger is down), not a view over it.
     */
    private static void tap(View control) {
        // The rectangle is in the control's own coordinates, and immediate = true asks the
        // scrolling ancestors to jump rather than animate, so the whole control is brought onto
        // the screen.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        // Lets the scroll and the layout settle before the location is read.
        idle(Duration.ofMillis(50));
        View root = control.getRootView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // The centre is in window coordinates. For example, a 200 x 48 px button at 80, 600 is
        // touched at 180, 624.
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        // A control with zero size, or a centre outside the root's bounds, fails before any event
        // is sent, so a hidden control is never reported as merely not pressed.
        if (control.getWidth() == 0 || control.getHeight() == 0 || x < 0 || x > root.getWidth() || y < 0 || y > root.getHeight()) {
            fail(name(control) + " can't be touched: " + control.getWidth() + " x " + control.getHeight() + " px at " + x + ", " + y);
        }
        long down = SystemClock.uptimeMillis();
        // The down and the up share downTime, which makes them one gesture. Sending them to the
        // root lets the normal hit-testing decide which view gets the touch.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Inside a scrolling container a view becomes pressed only after the tap timeout, so the
        // clock is run past it before the pressed state is checked.
        idle(Duration.ofMillis(200));
        // Being pressed shows that the touch reached this control and not a view over it.
        assertTrue("the touch at the middle of " + name(control) + " did not reach it", control.isPressed());
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click to run after the up event, so this idle lets the click and its
        // work run.
        idle(Duration.ofMillis(100));
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due within that
     * time.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Every control and text that shows has a size and lies on the screen: across, unless its list scrolls across;
     * down, unless its screen scrolls.
     */
    private static void assertShownWhole(View root) {
        assertShownWhole(root, root, false, false);
    }

    /**
     * An INVISIBLE or GONE view is skipped together with its whole subtree.
     */
    private static void assertShownWhole(View root, View view, boolean scrollsAcross, boolean scrollsDown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A control is a TextView with text, any EditText (even an empty one), an ImageView with a
        // drawable, or a Spinner. Empty text views and bare containers are not checked themselves.
        boolean control = view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof EditText)
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null || view instanceof Spinner;
        if (control) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                fail(name(view) + " is " + view.getWidth() + " x " + view.getHeight() + " px");
            }
            // Across, both the left and the right edge must lie inside the root. Down, only the
            // bottom edge is compared.
            if (!scrollsAcross && (at[0] < 0 || at[0] + view.getWidth() > root.getWidth())
                    || !scrollsDown && at[1] + view.getHeight() > root.getHeight()) {
                fail(name(view) + " lies off the screen: " + view.getWidth() + " x " + view.getHeight() + " px at " + at[0] + ", " + at[1]);
            }
        }
        if (view instanceof ViewGroup) {
            // The scroll flags are passed only to children, so the scrolling container itself is
            // still checked against the screen. A RecyclerView relaxes both directions.
            boolean across = scrollsAcross || view instanceof HorizontalScrollView || view instanceof ViewPager || view instanceof RecyclerView;
            boolean down = scrollsDown || view instanceof ScrollView || view instanceof RecyclerView || view instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertShownWhole(root, ((ViewGroup) view).getChildAt(i), across, down);
            }
        }
    }

    /**
     * Builds the label used in failure messages: the class, the resource entry name when there is
     * one, and the text.
     */
    private static String name(View view) {
        // Only positive ids whose top byte is 0x7f are looked up as resource entry names. NO_ID
        // and other ids show no name, which avoids a lookup that would throw.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }
}
