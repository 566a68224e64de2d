/*
 * Drives the events service end to end under Robolectric, with the gateway running for each test.
 * Each test starts at home, opens the events list and waits for its two rows, then taps one row.
 * It then picks a category tile by id through tile and reaches the next screen by its fragment tag
 * through screen. Tiles 3, 5 and 8 lead to the places, the sponsors list and the registration
 * form, and registration wraps that path for the two form tests. The screens fill in
 * asynchronously, so every lookup waits on a condition instead of reading the views at once.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.fragment.EventRegistration;
import com.galbevel.gotservices.fragment.event.EventLocator;
import com.galbevel.gotservices.fragment.event.EventSponsersDetails;
import com.galbevel.gotservices.fragment.event.EventSponsersList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.Data;

/** The events: the list of events, an event's categories, its sponsors, places and registration. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * The gateway is started before each test and stopped after it, so it runs only for the span
     * of one test.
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
    public void listEventsAndOpenOnesSponsors() throws Exception {
        TAppFolio folio = TempleTest.startAtHome();
        View root = TempleTest.open(folio, Constants.SERVICE_EVENTS).getView();
        RecyclerView events = root.findViewById(R.id.rv_events);
        // The list fills in after the screen is shown, so the test waits for both rows before it
        // reads the title of row 0.
        AppRun.waitFor("events", () -> events.getChildCount() == 2);
        assertEquals("Bathukamma Festival", TempleTest.text(events.getChildAt(0), R.id.tv_title));

        events.getChildAt(0).findViewById(R.id.rl_eventView).performClick();
        // Tile 5 is the sponsors category; tile finds it by the tag on its item view, not by its
        // position in the grid.
        tile(folio, 5).performClick();
        Fragment sponsors = screen(folio, "eventSponsers");
        assertEquals(EventSponsersList.class, sponsors.getClass());
        RecyclerView list = sponsors.getView().findViewById(R.id.rv_sponsors);
        // Both sponsors must be laid out before row 0 is read and row 1 is tapped.
        AppRun.waitFor("sponsors", () -> list.getChildCount() == 2);
        assertEquals("State Tourism", TempleTest.text(list.getChildAt(0), R.id.tv_title));

        // Tapping the second sponsor's row opens the details screen under the tag
        // eventSponserDetails.
        list.getChildAt(1).findViewById(R.id.rl_eventView).performClick();
        Fragment details = screen(folio, "eventSponserDetails");
        assertEquals(EventSponsersDetails.class, details.getClass());
        assertEquals("Handloom Weavers", TempleTest.text(details.getView(), R.id.titleTV));
    }

    @Test
    public void anEventWithNoSponsorsSaysSo() throws Exception {
        // JSONObject.put returns the object itself, so this chain replaces lists.sponsordetial
        // with an empty object inside the events data and stores the whole back as text, all
        // before the app is launched.
        Data.put("events", Data.object("events").put("lists", Data.object("events").getJSONObject("lists")
                .put("sponsordetial", new org.json.JSONObject())).toString());
        TAppFolio folio = TempleTest.startAtHome();
        View root = TempleTest.open(folio, Constants.SERVICE_EVENTS).getView();
        RecyclerView events = root.findViewById(R.id.rv_events);
        AppRun.waitFor("events", () -> events.getChildCount() == 2);
        events.getChildAt(1).findViewById(R.id.rl_eventView).performClick();
        tile(folio, 5).performClick();
        View sponsors = screen(folio, "eventSponsers").getView();
        // Both conditions are needed: the no-data text alone could appear before the rows are
        // cleared, and zero rows alone also hold while loading.
        AppRun.waitFor("no sponsors", () -> sponsors.findViewById(R.id.noDataTv).getVisibility() == View.VISIBLE
                && ((RecyclerView) sponsors.findViewById(R.id.rv_sponsors)).getChildCount() == 0);
    }

    @Test
    public void registerForAnEvent() throws Exception {
        TAppFolio folio = TempleTest.startAtHome();
        // Event 0 is the free Bathukamma Festival, whose form comes filled with the event's name.
        View form = registration(folio, 0);
        assertEquals("Bathukamma Festival", TempleTest.text(form, R.id.eventNameET));
        ((EditText) form.findViewById(R.id.fullNameET)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.emailET)).setText("ravi@example.com");
        // select picks the spinner entry by its shown text.
        TempleTest.select(form, R.id.ticketTypeSpinner, "General");
        ((EditText) form.findViewById(R.id.noOfTicketsET)).setText("2");
        ((CheckBox) form.findViewById(R.id.iAgreeTermsAndConditionsCheckBox)).setChecked(true);
        form.findViewById(R.id.submitButton).performClick();

        // a free package: registered at once, under the number that the gateway issued
        assertTrue(LocatorTest.message(folio).matches("Registered for Bathukamma Festival, registration number EVR\\S+"));
    }

    @Test
    public void aSoldOutTicketTypeIsRefused() throws Exception {
        TAppFolio folio = TempleTest.startAtHome();
        // Event 1, whose Student ticket type is expected to be sold out.
        View form = registration(folio, 1);
        ((EditText) form.findViewById(R.id.fullNameET)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.emailET)).setText("ravi@example.com");
        TempleTest.select(form, R.id.ticketTypeSpinner, "Student");
        ((EditText) form.findViewById(R.id.noOfTicketsET)).setText("1");
        form.findViewById(R.id.submitButton).performClick();
        // The refusal appears as the error on the tickets field; String.valueOf turns the
        // CharSequence into text, so a missing error becomes "null" and fails the comparison.
        assertEquals(folio.getString(R.string.no_tickets), String.valueOf(((EditText) form.findViewById(R.id.noOfTicketsET)).getError()));
    }

    @Test
    public void locationTileOpensTheEventsPlaces() throws Exception {
        TAppFolio folio = TempleTest.startAtHome();
        View root = TempleTest.open(folio, Constants.SERVICE_EVENTS).getView();
        RecyclerView events = root.findViewById(R.id.rv_events);
        AppRun.waitFor("events", () -> events.getChildCount() == 2);
        events.getChildAt(0).findViewById(R.id.rl_eventView).performClick();
        // Tile 3 is the location category.
        tile(folio, 3).performClick();

        // the map that would show the places needs Google's service: what the screen got for its markers
        Fragment locator = screen(folio, "eventLocator");
        assertEquals(EventLocator.class, locator.getClass());
        // The places arrive after the screen is shown, so the test waits until the fragment's
        // locations field, read through LocatorTest.field, is no longer null.
        AppRun.waitFor("the places", () -> LocatorTest.field(locator, "locations") != null);
        // The event spinner starts on the event that was tapped in the list.
        assertEquals("Bathukamma Festival", String.valueOf(((Spinner) locator.getView().findViewById(R.id.eventsSpinner)).getSelectedItem()));
        assertEquals("Tank Bund", ((JSONArray) LocatorTest.field(locator, "locations")).getJSONObject(0).getString("name"));
    }

    /** The registration form of the event at that place in the events' list, from its registration tile. */
    private static View registration(TAppFolio folio, int event) {
        View root = TempleTest.open(folio, Constants.SERVICE_EVENTS).getView();
        RecyclerView events = root.findViewById(R.id.rv_events);
        AppRun.waitFor("events", () -> events.getChildCount() == 2);
        events.getChildAt(event).findViewById(R.id.rl_eventView).performClick();
        // Tile 8 is the registration category.
        tile(folio, 8).performClick();
        Fragment registration = screen(folio, "eventRegistration");
        assertEquals(EventRegistration.class, registration.getClass());
        return registration.getView();
    }

    /** The event's category of that id, once its categories are shown. */
    private static View tile(TAppFolio folio, int id) {
        // The grid belongs to the screen tagged eventCategoryDetails, so an event row must already
        // have been tapped.
        RecyclerView grid = screen(folio, "eventCategoryDetails").getView().findViewById(R.id.rv_event_categories);
        // A one-element array lets the lambda pass the found view back out, because a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        AppRun.waitFor("category " + id, () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i).findViewById(R.id.itemServiceView);
                // The tag is compared as an Integer, so a tag of another type, or no tag at all,
                // never matches; the whole scan repeats inside waitFor until the tile is laid out.
                if (Integer.valueOf(id).equals(item.getTag())) {
                    found[0] = item;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Waits until a fragment with the tag exists and has a view; a fragment that is added but not
     * yet created has a null view, which every caller would dereference.
     */
    private static Fragment screen(TAppFolio folio, String tag) {
        Fragment[] found = new Fragment[1];
        AppRun.waitFor(tag, () -> (found[0] = folio.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].getView() != null);
        return found[0];
    }
}
