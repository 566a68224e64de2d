package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.InternalWbLogin;
import com.galbevel.gotservices.fragment.MyAccount;
import com.galbevel.gotservices.fragment.MySettings;
import com.galbevel.gotservices.fragment.NavInfo;
import com.galbevel.gotservices.fragment.Notifications;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gateway.AccountRoutes;
import gateway.BackgroundRoutes;
import gateway.Data;

/** The main activity's menu: the profile, the settings (change PIN), the information pages and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String MOBILE = "9876543210", PIN = "246810";

    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void editProfile() throws Exception {
        TAppFolio folio = home();
        View profile = open(folio, R.id.action_my_profile, "myAccount", MyAccount.class);
        EditText firstName = profile.findViewById(R.id.firstNameET);
        // The profile is filled in only after the gateway answers, so the test waits for it before
        // reading other fields.
        AppRun.waitFor("the profile read from the gateway", () -> "Ravi".equals(firstName.getText().toString()));
        assertEquals("ravi.kumar@example.com", ((TextView) profile.findViewById(R.id.emailIdTV)).getText().toString());
        // The fields stay read-only until the edit link is tapped.
        assertTrue(!firstName.isEnabled());

        profile.findViewById(R.id.editProfileTV).performClick();
        assertTrue(firstName.isEnabled());
        ((EditText) profile.findViewById(R.id.cityET)).setText("Hyderabad");
        ((EditText) profile.findViewById(R.id.pinCodeET)).setText("500001");
        profile.findViewById(R.id.profileUpdateButton).performClick();

        assertEquals("Profile updated successfully", message(folio));
        assertEquals("Hyderabad", AccountRoutes.user(MOBILE).getString("city"));
        assertEquals("500001", APIDao.getInstance(folio).getString("pincode", ""));
        assertTrue(!firstName.isEnabled());
    }

    @Test
    public void profileWithABadEmailIsNotSent() throws Exception {
        TAppFolio folio = home();
        View profile = open(folio, R.id.action_my_profile, "myAccount", MyAccount.class);
        EditText email = profile.findViewById(R.id.emailET);
        // Waits for the loaded profile before editing.
        AppRun.waitFor("the profile read from the gateway", () -> !email.getText().toString().isEmpty());
        profile.findViewById(R.id.editProfileTV).performClick();
        email.setText("ravi.kumar");
        profile.findViewById(R.id.profileUpdateButton).performClick();
        assertEquals(folio.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals("ravi.kumar@example.com", AccountRoutes.user(MOBILE).getString("email"));
    }

    @Test
    public void profileRefusedByTheGatewayShowsItsMessage() throws Exception {
        TAppFolio folio = home();
        View profile = open(folio, R.id.action_my_profile, "myAccount", MyAccount.class);
        EditText firstName = profile.findViewById(R.id.firstNameET);
        AppRun.waitFor("the profile read from the gateway", () -> "Ravi".equals(firstName.getText().toString()));
        profile.findViewById(R.id.editProfileTV).performClick();
        ((EditText) profile.findViewById(R.id.pinCodeET)).setText("50");
        profile.findViewById(R.id.profileUpdateButton).performClick();
        // The gateway's refusal text is shown as it stands, and the empty default shows that no
        // pincode was stored.
        assertEquals("Invalid PIN code", message(folio));
        assertEquals("", APIDao.getInstance(folio).getString("pincode", ""));
    }

    @Test
    public void changePin() throws Exception {
        TAppFolio folio = home();
        open(folio, R.id.action_settings, "mySettings", MySettings.class);
        // The form is found by view id on the activity rather than by a fragment tag.
        AppRun.waitFor("the change PIN form", () -> folio.findViewById(R.id.currentPInET) != null);
        fillPin(folio, PIN, "135791", "135791");

        AppRun.waitFor("the PIN change", () -> folio.getString(R.string.successfully_changed_mpin).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("135791", AccountRoutes.user(MOBILE).getString("pin"));
        // signed out: the app starts again at its sign-in
        Intent started = shadowOf(folio).getNextStartedActivity();
        assertEquals(LoginOptions.class.getName(), started.getComponent().getClassName());
        // The stored mobile number is cleared on sign-out.
        assertEquals("", APIDao.getInstance(folio).getString("userMobileNumber", ""));
    }

    @Test
    public void theProfilesChangePinOpensTheChangePinForm() throws Exception {
        TAppFolio folio = home();
        View profile = open(folio, R.id.action_my_profile, "myAccount", MyAccount.class);
        profile.findViewById(R.id.changePINTV).performClick();
        AppRun.waitFor("the change PIN form", () -> folio.findViewById(R.id.currentPInET) != null);
    }

    @Test
    public void wrongCurrentPinIsRefused() throws Exception {
        TAppFolio folio = home();
        open(folio, R.id.action_settings, "mySettings", MySettings.class);
        AppRun.waitFor("the change PIN form", () -> folio.findViewById(R.id.currentPInET) != null);
        fillPin(folio, "111111", "135791", "135791");

        assertEquals("Current PIN is wrong", message(folio));
        assertEquals(PIN, AccountRoutes.user(MOBILE).getString("pin"));
        assertEquals(MOBILE, APIDao.getInstance(folio).getString("userMobileNumber", ""));
    }

    @Test
    public void newPinThatDoesNotMatchItsConfirmationIsNotSent() throws Exception {
        TAppFolio folio = home();
        open(folio, R.id.action_settings, "mySettings", MySettings.class);
        AppRun.waitFor("the change PIN form", () -> folio.findViewById(R.id.currentPInET) != null);
        fillPin(folio, PIN, "135791", "135792");
        EditText confirm = folio.findViewById(R.id.confirmPInET);
        assertEquals(folio.getString(R.string.doest_not_match_confirm_pin), confirm.getError().toString());
        assertEquals(PIN, AccountRoutes.user(MOBILE).getString("pin"));
    }

    @Test
    public void infoPageOpensInTheInternalWebView() throws Exception {
        TAppFolio folio = home();
        View info = open(folio, R.id.action_info, "navInfo", NavInfo.class);
        info.findViewById(R.id.faqLayout).performClick();

        // The FAQ row starts the app's own WebView activity, not android.webkit.WebView, which
        // hosts InternalWbLogin under the tag "internalWebView1".
        Activity web = AppRun.next(folio);
        assertTrue(web instanceof WebView);
        Fragment page = ((FragmentActivity) web).getSupportFragmentManager().findFragmentByTag("internalWebView1");
        assertTrue(page instanceof InternalWbLogin);
        android.webkit.WebView webView = findWebView(page.getView());
        // The loaded URL must be the faq_url property.
        assertEquals(Utils.getPropertyValue(folio, "faq_url"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(folio.getString(R.string.faq), ((WebView) web).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void versionInfo() throws Exception {
        TAppFolio folio = home();
        View info = open(folio, R.id.action_info, "navInfo", NavInfo.class);
        info.findViewById(R.id.appVersionLayout).performClick();
        DialogFragment dialog = AppRun.dialog(folio, "versionInfoDialog");
        AppRun.waitFor("the version dialog's view", () -> dialog.getView() != null);
        // The expected text is the version label, ": ", then the application's version name.
        assertEquals(folio.getString(R.string.version_txt) + ": " + Utils.applicationVName(folio),
                ((TextView) dialog.getView().findViewById(R.id.versionInfoTV)).getText().toString());
    }

    @Test
    public void notificationsAreListedAndOneOpens() throws Exception {
        JSONObject store = Data.object("notifications");
        store.getJSONArray("notifications").put(new JSONObject().put("transid", "NTF100002").put("msisdn", MOBILE)
                .put("title", "Property tax").put("msg", "Your property tax is due").put("transdate", "2026-12-10 09:00:00")
                .put("status", "0").put("type", "2").put("link", "http://127.0.0.1:18080/pages/faq.html").put("name", "Property tax"));
        Data.put("notifications", store.toString());
        TAppFolio folio = home();

        View list = open(folio, R.id.action_notifications, "notifications", Notifications.class);
        RecyclerView items = list.findViewById(R.id.rv_notifications);
        AppRun.waitFor("the notifications", () -> items.getChildCount() == 2);
        // The first row is the added notification, as its title shows.
        View newest = items.getChildAt(0);
        assertEquals("Property tax", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", APIDao.getInstance(folio).getString("badgeCount", ""));

        newest.performClick();
        Activity web = AppRun.next(folio);
        assertEquals("http://127.0.0.1:18080/pages/faq.html", web.getIntent().getStringExtra("url"));
        AppRun.waitFor("the notification marked read", () -> {
            try {
                return "2".equals(BackgroundRoutes.notification("NTF100002").getString("status"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void notificationsThatCannotBeReadShowTheEmptyView() throws Exception {
        TAppFolio folio = home();
        // Clears the stored number after home has loaded, so the notifications screen has no user
        // to ask for and must show its empty view with no rows.
        APIDao.getInstance(folio).storeString("userMobileNumber", "");
        View list = open(folio, R.id.action_notifications, "notifications", Notifications.class);
        AppRun.waitFor("the empty view", () -> list.findViewById(R.id.emptyTV).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_notifications)).getAdapter().getItemCount());
    }

    private static TAppFolio home() throws Exception {
        // Stored before launch so the app starts signed in; AppRun.next runs the activity that
        // Splash starts, which is cast to TAppFolio.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", MOBILE);
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** Taps the menu item and waits for its screen's view. */
    private static View open(TAppFolio folio, int itemId, String tag, Class<? extends Fragment> screen) {
        // clickMenuItem returns false when no item handled the click. The one-element array
        // carries the fragment found inside the lambda out to the return statement.
        assertTrue(shadowOf(folio).clickMenuItem(itemId));
        Fragment[] found = new Fragment[1];
        // Waits for both the right class and a created view, since the fragment can be added
        // before its view exists.
        AppRun.waitFor(tag, () -> screen.isInstance(found[0] = folio.getSupportFragmentManager().findFragmentByTag(tag))
                && found[0].getView() != null);
        return found[0].getView();
    }

    private static void fillPin(TAppFolio folio, String current, String newPin, String confirm) {
        ((EditText) folio.findViewById(R.id.currentPInET)).setText(current);
        ((EditText) folio.findViewById(R.id.newPInET)).setText(newPin);
        ((EditText) folio.findViewById(R.id.confirmPInET)).setText(confirm);
        // This text view acts as the form's submit.
        folio.findViewById(R.id.changePINTextView).performClick();
    }

    private static String message(FragmentActivity activity) {
        // Waits for the message dialog, then for its view, before reading the text.
        DialogFragment dialog = AppRun.dialog(activity, "msgDetailDialog");
        AppRun.waitFor("message dialog's view", () -> dialog.getView() != null);
        return ((TextView) dialog.getView().findViewById(R.id.messageInfoTV)).getText().toString();
    }

    private static android.webkit.WebView findWebView(View view) {
        // A depth-first search of the view tree that returns the first WebView found.
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // A null view fails the assertion; a tree with no WebView in it returns null.
        assertNotNull(view);
        return null;
    }
}
