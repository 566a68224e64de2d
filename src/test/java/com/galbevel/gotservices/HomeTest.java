/*
 * Checks the home screen and the MeeSeva service lists after a start as a registered user.
 * startAtHome stores a mobile number, follows the launched activity to the next one and waits for
 * the home fragment and its category table. Each test then opens screens by clicking the parents
 * of labels found with findText, and confirms them with waitForTop, which requires the tagged
 * fragment to be the one in fragmentContainer. markDown edits the gateway's version data before
 * launch, while hideService changes the saved services table after it, so both must run before the
 * screens they affect are opened.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.Department;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaPreRequisites;
import com.galbevel.gotservices.fragment.meeseva.MeesevaPickDepartmentService;
import com.galbevel.gotservices.viewpager.CircularViewpager;
import com.google.android.material.tabs.TabLayout;

import co.mobiwise.materialintro.view.MaterialIntroView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gateway.Data;

/**
 * The home screen and the service lists, from the start of the app with a registered user: the
 * categories, the banners, the departments of a category with their services and prerequisites,
 * and the switch to Telugu and back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Each test gets a gateway started just for it.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void homeShowsTheCategoriesOfTheServicesTable() throws Exception {
        TAppFolio folio = startAtHome();
        View home = folio.getSupportFragmentManager().findFragmentByTag("home").getView();
        for (String category : new String[]{"Applications & Certificates", "Payments", "Bookings & Donations",
                "Transport Department - RTA", "Informational Services", "Chief Minister Relief Fund"}) {
            // findText skips views that are not visible, so a category counts as shown only if its
            // whole chain of parents is visible.
            assertNotNull(category, findText(home, category));
        }
        // hidden in the services table (visibility 0), or for NRI users only
        assertNull(findText(home, "Bill Payments & Recharges"));
        assertNull(findText(home, "International Bookings & Donations"));
        // the app tour over the second category, once
        AppRun.waitFor("the app tour", () -> findTour(folio.getWindow().getDecorView()) != null);
        // The tour records the flag "1" under tour_1; the empty default makes an unset flag fail
        // the check.
        assertEquals("1", APIDao.getInstance(folio).getString("tour_1", ""));
    }

    @Test
    public void eachCategoryOpensItsDepartmentsOrItsService() throws Exception {
        TAppFolio folio = startAtHome();
        View home = folio.getSupportFragmentManager().findFragmentByTag("home").getView();
        List<TextView> labels = new ArrayList<>();
        // The labels are collected once from the home view, and each is clicked in turn after
        // returning to home.
        collectLabels(home, labels);
        assertTrue(labels.size() >= 10);
        ServicesDao dao = ServicesDao.getInstance(folio);
        for (TextView label : labels) {
            // The category's ServiceDto is the tag of the label's parent, which is the clickable
            // button.
            ServiceDto category = (ServiceDto) ((View) label.getParent()).getTag();
            ((View) label.getParent()).performClick();
            // The expected screen is chosen from the saved table. A category with no departments
            // opens a screen tagged "service" plus its id, and one with departments opens a list
            // tagged, for category 1001, "departments1001_0".
            ArrayList<Department> departments = dao.getAllMeesevaDepartmentsByCategory(category.getId());
            if (departments.isEmpty()) {
                // its own screen, or ComingSoon while that screen is not in the build
                waitForTop(folio, "service" + category.getId());
            } else {
                MeesevaPickDepartmentService list = (MeesevaPickDepartmentService) waitForTop(folio, "departments" + category.getId() + "_0");
                TabLayout tabs = list.getView().findViewById(R.id.tabLayout);
                // The tab count must equal the number of departments the DAO returns for the
                // category.
                AppRun.waitFor("tabs of " + category.getName(), () -> tabs.getTabCount() == departments.size());
                assertEquals(category.getName(), folio.getSupportActionBar().getTitle().toString());
                assertEquals((int) category.getId(), TAppFolio.activeCategoryType);
            }
            // The test waits for home to be visible again before clicking the next label, so every
            // click starts from home.
            folio.revertToHome();
            AppRun.waitFor("home again", () -> folio.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        }
    }

    @Test
    public void bannersPageOnAndOpenTheirService() throws Exception {
        TAppFolio folio = startAtHome();
        View home = folio.getSupportFragmentManager().findFragmentByTag("home").getView();
        CircularViewpager pager = home.findViewById(R.id.viewpager);
        LinearLayout dots = home.findViewById(R.id.dot_ll);
        // There are two footer banners, one dot per banner.
        AppRun.waitFor("footer banners", () -> pager.getAdapter() != null && dots.getChildCount() == 2);
        assertTrue(dots.getChildAt(0).isEnabled());
        // The current item is read rather than assumed to be 0, since a circular pager may start
        // elsewhere; the pager then advances by itself, and the enabled dot moves from 0 to 1.
        int first = pager.getCurrentItem();
        AppRun.waitFor("the next banner", () -> pager.getCurrentItem() == first + 1);
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        // a most-popular banner (data/banners.json: appAction 16) opens its service
        View banner = home.findViewById(R.id.mostpopularRecyclerView);
        // The most-popular list fills in asynchronously, so its first child is awaited before its
        // link is tapped.
        AppRun.waitFor("most popular banners", () -> ((ViewGroup) banner).getChildCount() > 0);
        ((ViewGroup) banner).getChildAt(0).findViewById(R.id.imageViewLink).performClick();
        waitForTop(folio, "service16");
    }

    @Test
    public void departmentListsItsServicesWithTheirPrerequisites() throws Exception {
        TAppFolio folio = startAtHome();
        openCategory(folio, "Applications & Certificates");
        // The row to tap is the parent of the service's name.
        View page = waitForText(folio, "Income Certificate");
        assertNotNull(findText(folio, "Revenue Certificates"));
        // the department's description beside its icon, from the saved departments table
        AppRun.waitFor("department description", () -> findText(folio,
                "Apply for the certificates that the Revenue department issues.") != null);
        ((View) page.getParent()).performClick();

        MeeSevaPreRequisites preRequisites = (MeeSevaPreRequisites) waitForTop(folio, "preRequisites");
        View view = preRequisites.getView();
        LinearLayout docs = view.findViewById(R.id.docInfoLayout);
        // The service lists two documents, the first of them naming the Aadhaar card proof.
        assertEquals(2, docs.getChildCount());
        assertTrue(((TextView) docs.getChildAt(0)).getText().toString().contains(folio.getString(R.string.id_proof_aadhaar_card)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.slaLayout).getVisibility());
        view.findViewById(R.id.proceedButton).performClick();
        waitForTop(folio, "service16");
        // Proceeding opens service 16 and removes the prerequisites screen from the fragment
        // manager.
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("preRequisites"));
    }

    @Test
    public void stampsListShowsItsDisclaimer() throws Exception {
        TAppFolio folio = startAtHome();
        MeesevaPickDepartmentService list = openCategory(folio, "Registration & Stamps");
        waitForText(folio, "Encumbrance Certificate");
        assertNotNull(findText(folio, folio.getString(R.string.desc_stamps)));
        String[] disclaimer = folio.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new);
        waitForText(folio, disclaimer[0]);
        // findText matches whole text only, so this finds a view whose entire text is the
        // numbering "3. ".
        assertNotNull(findText(folio, "3. "));
        assertNotNull(findText(folio, disclaimer[2]));
        // a single department: no tabs
        assertEquals(View.GONE, list.getView().findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void aServiceThatStandsForADepartmentListsThatDepartment() throws Exception {
        TAppFolio folio = startAtHome();
        // The Birth tab of Applications & Certificates holds a service that opens a department
        // list instead of a service screen.
        openTab(openCategory(folio, "Applications & Certificates"), "Birth");
        View cell = waitForText(folio, "Birth Certificate");
        ((View) cell.getParent()).performClick();
        // The tag carries the category 1001 and, after the underscore, 204 where the category's
        // own list carries 0; the action bar then takes the service's name.
        waitForTop(folio, "departments1001_204");
        waitForText(folio, "Birth Certificate (GHMC)");
        assertNotNull(findText(folio, "Birth Certificate (Municipalities)"));
        assertEquals("Birth Certificate", folio.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void departmentPrerequisitesOpenFromItsLabel() throws Exception {
        TAppFolio folio = startAtHome();
        MeesevaPickDepartmentService list = openCategory(folio, "Pensioner Life Authentication");
        ViewPager pager = list.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(2); // TS Power Utilities, the department whose list offers its prerequisites
        View label = waitForText(folio, folio.getString(R.string.prereq_faq_info_faqs));
        View container = ((View) label.getParent()).findViewById(R.id.fragmentSubContainer);
        // The container stays hidden until the label is tapped and is shown at once by the click.
        assertEquals(View.GONE, container.getVisibility());
        label.performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        // Its content is added later, so the test waits for children and for a proceed button
        // under the container's parent.
        AppRun.waitFor("the department's prerequisites", () -> ((ViewGroup) container).getChildCount() > 0
                && ((View) container.getParent()).findViewById(R.id.proceedButton) != null);
    }

    @Test
    public void templesListShowsWhatEachTempleOffers() throws Exception {
        TAppFolio folio = startAtHome();
        openCategory(folio, "Bookings & Donations");
        View bhadrachalam = waitForText(folio, "Sri Sita Ramachandra Swamy Temple, Bhadrachalam");
        // The temple's row is the grandparent of its name label.
        View row = (View) bhadrachalam.getParent().getParent();
        // the gateway's temple configuration names this temple's type: it offers online seva
        AppRun.waitFor("online seva", () -> row.findViewById(R.id.onlineSevaTV).getVisibility() == View.VISIBLE);
        View komuravelli = (View) findText(folio, "Sri Mallikarjuna Swamy Temple, Komuravelli").getParent().getParent();
        assertEquals(View.GONE, komuravelli.findViewById(R.id.onlineSevaTV).getVisibility());
        // The temple configuration from the gateway is saved as a JSON array string whose first
        // entry has temple_id "1".
        assertTrue(APIDao.getInstance(folio).getString("templeConfig", "").startsWith("[{\"temple_id\":\"1\""));

        // Booking a seva first shows the prerequisites with the seva disclaimer, then proceeds to
        // service 23.
        row.findViewById(R.id.sevaBookTV).performClick();
        MeeSevaPreRequisites preRequisites = (MeeSevaPreRequisites) waitForTop(folio, "preRequisites");
        assertEquals(folio.getString(R.string.disclaimer_seva_book),
                ((TextView) preRequisites.getView().findViewById(R.id.dislaimerDescLabel)).getText().toString());
        preRequisites.getView().findViewById(R.id.proceedButton).performClick();
        waitForTop(folio, "service23");
    }

    @Test
    public void switchToTeluguAndBack() throws Exception {
        TAppFolio folio = startAtHome();
        TAppFolio telugu = chooseLanguage(folio, R.id.teluguRadioButton);
        // Changing the language finishes the old activity and starts a new one.
        assertTrue(folio.isFinishing());
        View home = waitForHome(telugu).getView();
        assertNotNull(findText(home, "దరఖాస్తులు & ధృవీకరణ పత్రాలు"));
        assertNull(findText(home, "Applications & Certificates"));
        openCategory(telugu, "సమాచార సేవలు");
        waitForText(telugu, "మీసేవ కేంద్రాల గుర్తింపు");
        assertNotNull(findText(telugu, "హైదరాబాద్ మెట్రో రైలు"));

        TAppFolio english = chooseLanguage(telugu, R.id.englishRadioButton);
        home = waitForHome(english).getView();
        assertNotNull(findText(home, "Applications & Certificates"));
        // Locale index 0 is where English leaves it.
        assertEquals(0, TAppFolio.currentLocale);
    }

    /** The settings' language item: the gateway takes the choice and the main activity starts again in it. */
    private static TAppFolio chooseLanguage(TAppFolio folio, int languageButton) throws Exception {
        // clickMenuItem returns true only when the settings item was handled.
        assertTrue(shadowOf(folio).clickMenuItem(R.id.action_settings));
        AppRun.waitFor("settings", () -> folio.findViewById(R.id.settingsELV) != null);
        ((ExpandableListView) folio.findViewById(R.id.settingsELV)).expandGroup(1);
        AppRun.waitFor("the language item", () -> folio.findViewById(languageButton) != null);
        ((RadioButton) folio.findViewById(languageButton)).setChecked(true);
        folio.findViewById(R.id.changeLanguageTextView).performClick();
        // AppRun.next gives the activity started next, which is the main activity again in the
        // chosen language.
        return (TAppFolio) AppRun.next(folio);
    }

    @Test
    public void aCategoryThatTheGatewayMarksDownIsNotOpened() throws Exception {
        // The version data is changed before the app starts, so the launched app reads the
        // category as down.
        markDown(1001, "Certificates are under maintenance.");
        TAppFolio folio = startAtHome();
        ((View) findText(folio.getSupportFragmentManager().findFragmentByTag("home").getView(),
                "Applications & Certificates").getParent()).performClick();
        AppRun.dialog(folio, "msgOkDialog");
        assertTrue(folio.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        // Home is still shown and nothing was pushed onto the back stack, so the category was
        // never opened.
        assertEquals(0, folio.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aServiceThatTheGatewayMarksDownIsNotOpened() throws Exception {
        markDown(16, "Income certificate is under maintenance.");
        TAppFolio folio = startAtHome();
        openCategory(folio, "Applications & Certificates");
        ((View) waitForText(folio, "Income Certificate").getParent()).performClick();
        AppRun.dialog(folio, "msgOkDialog");
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("preRequisites"));
        // nor from its banner
        folio.onBannerClicked(new JSONObject().put("appAction", 16));
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("service16"));
    }

    @Test
    public void theListsReadTheSavedTables() throws Exception {
        TAppFolio folio = startAtHome();
        // a service that the saved table hides is left out of its department's list
        hideService(folio, 17);
        openCategory(folio, "Applications & Certificates");
        waitForText(folio, "Income Certificate");
        assertNull(findText(folio, "Residence Certificate"));
        // The DAO's list for department 202 in category 1001 is read from the saved table and
        // holds 8 services after the change.
        assertEquals(8, ServicesDao.getInstance(folio).getAllMeesevaServicesByDepartmentAndCategory(202, 1001).size());
    }

    /** Hides a MeeSeva service in the saved table, as a newer list would. */
    private static void hideService(TAppFolio folio, int serviceId) {
        // The service is read from the saved table, changed and written back, so the change lasts
        // only in that table.
        MeeSevaService service = ServicesDao.getInstance(folio).getMeesevaServiceWithId(serviceId);
        service.setVisibility(0);
        ServicesDao.getInstance(folio).saveMeeSevaService(service, null);
    }

    private static void markDown(int serviceId, String message) throws Exception {
        JSONObject version = Data.object("version");
        JSONArray services = version.getJSONArray("services");
        // Each entry names the service id as a string, status "0" and the same message in both
        // languages; JSONArray.put appends it to the services already listed.
        services.put(new JSONObject().put("serviceId", String.valueOf(serviceId)).put("status", "0")
                .put("msg_E", message).put("msg_T", message));
        // The edited version object is stored back as text for the gateway to use.
        Data.put("version", version.toString());
    }

    private static TAppFolio startAtHome() throws Exception {
        // The stored mobile number lets the launch go on as a registered user; AppRun.next gives
        // the activity the launcher starts next, which is the main activity.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        Activity next = AppRun.next(AppRun.launch());
        TAppFolio folio = (TAppFolio) next;
        waitForHome(folio);
        return folio;
    }

    private static Home waitForHome(TAppFolio folio) {
        // Waits first for the Home fragment and its view, then for the category table, whose rows
        // are added after the view exists.
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home
                && folio.getSupportFragmentManager().findFragmentByTag("home").getView() != null);
        Home home = (Home) folio.getSupportFragmentManager().findFragmentByTag("home");
        AppRun.waitFor("categories", () -> ((ViewGroup) home.getView().findViewById(R.id.tableLayout)).getChildCount() > 0);
        return home;
    }

    static MeesevaPickDepartmentService openCategory(TAppFolio folio, String name) {
        View label = findText(folio.getSupportFragmentManager().findFragmentByTag("home").getView(), name);
        assertNotNull(name, label);
        ((View) label.getParent()).performClick();
        Fragment[] top = new Fragment[1];
        // The department list is taken from whatever sits in fragmentContainer, not by tag, since
        // its tag depends on the category.
        AppRun.waitFor("departments of " + name, () -> (top[0] = folio.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)) instanceof MeesevaPickDepartmentService && top[0].getView() != null);
        return (MeesevaPickDepartmentService) top[0];
    }

    /** Turns the department list to the tab of that title. */
    static void openTab(MeesevaPickDepartmentService list, String title) {
        TabLayout tabs = list.getView().findViewById(R.id.tabLayout);
        // tab stays -1 when no title matches, which fails the assertion with the title as its
        // message; if several titles match, the last one wins.
        int tab = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabTitleTV)).getText().toString())) {
                tab = i;
            }
        }
        assertTrue(title, tab >= 0);
        ((ViewPager) list.getView().findViewById(R.id.viewpager)).setCurrentItem(tab);
    }

    /** Waits until the screen on top is the one opened under the tag. */
    static Fragment waitForTop(TAppFolio folio, String tag) {
        Fragment[] top = new Fragment[1];
        // All three must hold: the tag exists, it is the fragment now in the container, and its
        // view has been created.
        AppRun.waitFor("screen " + tag, () -> (top[0] = folio.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && top[0] == folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                && top[0].getView() != null);
        return top[0];
    }

    static View waitForText(TAppFolio folio, String text) {
        View[] found = new View[1];
        AppRun.waitFor("text " + text, () -> (found[0] = findText(folio, text)) != null);
        return found[0];
    }

    /** A shown text view with the text in the screen on top. */
    private static TextView findText(TAppFolio folio, String text) {
        Fragment top = folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // No fragment, or one without a view yet, gives null, which lets waitForText keep polling.
        return top == null || top.getView() == null ? null : findText(top.getView(), text);
    }

    private static TextView findText(View view, String text) {
        // A view that is gone or invisible ends the search of its whole subtree, which is how
        // hidden categories count as absent.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first, matches the whole text exactly and returns the first hit.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike findText, the tour search ignores visibility and scans the whole window from the
     * decor view.
     */
    static MaterialIntroView findTour(View view) {
        if (view instanceof MaterialIntroView) {
            return (MaterialIntroView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaterialIntroView found = findTour(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The labels of the home screen's category buttons. */
    private static void collectLabels(View view, List<TextView> labels) {
        // Only a labelTextView whose parent carries a tag counts as a category label; a matched
        // view is not searched further.
        if (view.getId() == R.id.labelTextView && ((View) view.getParent()).getTag() != null) {
            labels.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLabels(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }
}
