/*
 * Tests the toolbar search and a few shared views on Robolectric, with the gateway running for
 * each test. A search term typed into the toolbar's SearchView gives a cursor of service
 * suggestions, and picking one opens the matching screen, which is found as the fragment currently
 * in the main container. When the searchable picker screen is on top, the same SearchView filters
 * that picker's list instead of suggesting services. The other tests cover the notification badge,
 * the Verhoeff check, the emoji input filter and the calendar card's date marking and tap
 * callback. The private helpers open the search item, type into it, pick a suggestion and find
 * calendar day cells.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galbevel.gotservices.calendarcard.CalendarCard;
import com.galbevel.gotservices.calendarcard.CardGridItem;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.SubServiceList;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaIncomeCertificate;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaPreRequisites;
import com.galbevel.gotservices.fragment.meeseva.MeesevaPickDepartmentService;
import com.galbevel.gotservices.utils.EmojiExcludeFilter;
import com.galbevel.gotservices.utils.Verhoeff;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The toolbar's search: a service found by name opens; the shared views that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    /**
     * "applications" must match exactly one suggestion. Column 1 of the cursor holds the name
     * shown for it.
     */
    @Test
    public void searchForServiceByNameAndOpenIt() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        SearchView searchView = openSearch(folio);
        type(searchView, "applications");
        Cursor suggestions = searchView.getSuggestionsAdapter().getCursor();
        assertNotNull(suggestions);
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Applications & Certificates", suggestions.getString(1));

        pickSuggestion(searchView, 0);

        AppRun.waitFor("the category's departments", () -> topScreen(folio) instanceof MeesevaPickDepartmentService
                && topScreen(folio).isVisible());
        assertEquals("Applications & Certificates", folio.getSupportActionBar().getTitle().toString());
        // the search ended with the pick
        assertEquals("", searchView.getQuery().toString());

        // the toolbar's home button leads back to the home screen
        folio.getNavButtonView().performClick();
        // Waits for the fragment tagged "home" to become visible again after the toolbar's
        // navigation button is pressed.
        AppRun.waitFor("home again", () -> folio.getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }

    @Test
    public void searchForABillServiceOpensItsPageOfTheBills() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        SearchView searchView = openSearch(folio);
        type(searchView, "water");
        pickSuggestion(searchView, 0);
        AppRun.waitFor("the bills pager", () -> topScreen(folio) instanceof SubServiceList && topScreen(folio).getView() != null);
        ViewPager pager = topScreen(folio).getView().findViewById(R.id.viewpager);
        // The pager must open on the page titled for the searched service, not on its first page.
        assertEquals("WATER", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    @Test
    public void searchForAMeeSevaServiceOpensItAfterItsPrerequisites() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        SearchView searchView = openSearch(folio);
        type(searchView, "income");
        Cursor suggestions = searchView.getSuggestionsAdapter().getCursor();
        // "income" matches two suggestions, and the income certificate is the second (position 1).
        // Picking it first shows the prerequisites screen; Proceed then opens the certificate
        // form.
        assertEquals(2, suggestions.getCount());
        suggestions.moveToPosition(1);
        assertEquals("Income Certificate", suggestions.getString(1));
        pickSuggestion(searchView, 1);
        AppRun.waitFor("the prerequisites", () -> topScreen(folio) instanceof MeeSevaPreRequisites && topScreen(folio).getView() != null);
        topScreen(folio).getView().findViewById(R.id.proceedButton).performClick();
        AppRun.waitFor("the income certificate", () -> topScreen(folio) instanceof MeeSevaIncomeCertificate);
    }

    @Test
    public void searchFindsNothingForUnknownName() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        SearchView searchView = openSearch(folio);
        type(searchView, "zzzz");
        // With no match, the adapter still holds a cursor, and it is empty rather than null.
        assertEquals(0, searchView.getSuggestionsAdapter().getCursor().getCount());
    }

    @Test
    public void searchNarrowsTheSearchablePicker() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        JSONArray districts = new JSONArray()
                .put(new JSONObject().put("name", "Hyderabad"))
                .put(new JSONObject().put("name", "Rangareddy"))
                .put(new JSONObject().put("name", "Medchal"));
        Spinner spinner = new Spinner(folio);
        // The selection callback does nothing, because this test only checks how the list is
        // filtered.
        folio.launchSearch("Select district", districts, (position, s) -> { }, spinner);
        AppRun.waitFor("the picker", () -> topScreen(folio) instanceof Search && topScreen(folio).getView() != null);
        RecyclerView list = topScreen(folio).getView().findViewById(R.id.searchItemsRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());

        SearchView searchView = openSearch(folio);
        type(searchView, "ranga");
        assertEquals(1, list.getAdapter().getItemCount());
        // the picker searches its own list: no service suggestions
        assertNull(searchView.getSuggestionsAdapter().getCursor());
        type(searchView, "");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void notificationItemShowsUnreadCount() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        folio.updateNotificationCount(3);
        // The count badge lives in the notifications item's action view, and it is updated only
        // when the menu is redrawn, so the test waits for that.
        AppRun.waitFor("the menu redrawn", () -> {
            MenuItem item = folio.getToolbar().getMenu().findItem(R.id.action_notifications);
            return item != null && item.getActionView().findViewById(R.id.notificationCountTV).getVisibility() == View.VISIBLE;
        });
        TextView count = folio.getToolbar().getMenu().findItem(R.id.action_notifications).getActionView()
                .findViewById(R.id.notificationCountTV);
        assertEquals("3", count.getText().toString());

        folio.updateNotificationCount(0);
        // A count of zero hides the badge with GONE rather than showing "0".
        AppRun.waitFor("the count hidden", () -> folio.getToolbar().getMenu().findItem(R.id.action_notifications)
                .getActionView().findViewById(R.id.notificationCountTV).getVisibility() == View.GONE);
    }

    @Test
    public void verhoeffAcceptsValidAadhaarAndRejectsChangedDigit() {
        assertTrue(Verhoeff.validateVerhoeff("2363"));
        assertTrue(Verhoeff.validateVerhoeff("999999990019"));
        assertFalse(Verhoeff.validateVerhoeff("999999990018"));
        assertFalse(Verhoeff.validateVerhoeff("999999900019"));
        assertFalse(Verhoeff.validateVerhoeff("9999 9999 0019"));
        assertFalse(Verhoeff.validateVerhoeff(""));
    }

    @Test
    public void emojiFilterDropsEmojiAndKeepsTheText() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new android.text.InputFilter[]{new EmojiExcludeFilter()});
        // The first emoji is a surrogate pair and the second is a symbol followed by a variation
        // selector. Both are removed while the spaces around them stay, which leaves two spaces
        // before "ok". The non-Latin script on the next line is kept unchanged.
        field.setText("Survey 12\uD83D\uDE00/3 \u2764\uFE0F ok");
        assertEquals("Survey 12/3  ok", field.getText().toString());
        field.setText("సర్వే 45");
        assertEquals("సర్వే 45", field.getText().toString());
    }

    @Test
    public void calendarMarksTheGivenDatesAndReportsTappedDay() throws Exception {
        CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication());
        Calendar march = Calendar.getInstance();
        march.set(2024, Calendar.MARCH, 1);
        card.setDateDisplay(march);
        // The dates are day/month/year. Only the two March dates mark cells in the March view; the
        // April date marks nothing there.
        card.setItemsHashArrayList(new ArrayList<>(Arrays.asList("05/03/2024", "20/03/2024", "05/04/2024")));
        card.notifyChanges();
        assertTrue(day(card, "5").isActivated());
        assertTrue(day(card, "20").isActivated());
        assertFalse(day(card, "6").isActivated());

        List<CardGridItem> tapped = new ArrayList<>();
        // The listener receives the tapped cell's CardGridItem. Its date must carry the day, month
        // and year of the month shown.
        card.setOnCellItemClick((view, item) -> tapped.add(item));
        day(card, "6").performClick();
        day(card, "5").performClick();
        assertEquals(2, tapped.size());
        assertEquals(6, tapped.get(0).getDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(5, tapped.get(1).getDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, tapped.get(1).getDate().get(Calendar.MONTH));
        assertEquals(2024, tapped.get(1).getDate().get(Calendar.YEAR));

        // a slot list marks its "day"s, padded or not; the next month shows its own
        card.setItems(new JSONArray().put(new JSONObject().put("day", "7/03/2024"))
                .put(new JSONObject().put("day", "09/04/2024")), 1);
        card.notifyChanges();
        assertTrue(day(card, "7").isActivated());
        assertFalse(day(card, "5").isActivated());
        card.getDateDisplay().add(Calendar.MONTH, 1);
        card.notifyChanges();
        assertTrue(day(card, "9").isActivated());
        assertFalse(day(card, "7").isActivated());
        card.setItems(null, 1);
        card.notifyChanges();
        assertFalse(day(card, "9").isActivated());
    }

    private static Fragment topScreen(TAppFolio folio) {
        // The screen now on top is whichever fragment fills R.id.fragmentContainer.
        return folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Taps the toolbar's search item. */
    private static SearchView openSearch(TAppFolio folio) {
        AppRun.waitFor("the search item", () -> folio.getToolbar().getMenu().findItem(R.id.action_search) != null
                && folio.getToolbar().getMenu().findItem(R.id.action_search).isVisible());
        MenuItem item = folio.getToolbar().getMenu().findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    private static void type(SearchView searchView, String text) {
        // Setting the SearchView's inner text field fires the same query listeners that typing
        // does. The wait then lets the query catch up before the caller reads the suggestions.
        EditText field = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText(text);
        AppRun.waitFor("the typed text", () -> searchView.getQuery().toString().equals(text));
    }

    /** Picks a suggestion as a tap on the list does. */
    private static void pickSuggestion(SearchView searchView, int position) {
        SearchView.SearchAutoComplete field = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // Calls the field's item listener directly with a null list and view and id 0, so this
        // relies on the listener using only the position.
        field.getOnItemClickListener().onItemClick(null, null, position, 0);
    }

    /**
     * Depth-first search for the first TextView whose text matches and whose tag is a
     * CardGridItem. The tag check skips any TextView that is not a day cell. Returns null if no
     * cell matches.
     */
    private static TextView day(ViewGroup card, String text) {
        for (int i = 0; i < card.getChildCount(); i++) {
            View child = card.getChildAt(i);
            if (child instanceof ViewGroup) {
                TextView found = day((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof TextView && child.getTag() instanceof CardGridItem
                    && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
