package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.fragment.event.EventSponsersDetails;
import com.galbevel.gotservices.fragment.event.EventSponsersList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.Data;

/** The events: the list of events, an event's sponsors and a sponsor's details. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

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
        AppRun.waitFor("events", () -> events.getChildCount() == 2);
        assertEquals("Bathukamma Festival", TempleTest.text(events.getChildAt(0), R.id.tv_title));

        events.getChildAt(0).findViewById(R.id.rl_eventView).performClick();
        Fragment sponsors = screen(folio, "eventSponsers");
        assertEquals(EventSponsersList.class, sponsors.getClass());
        RecyclerView list = sponsors.getView().findViewById(R.id.rv_sponsors);
        AppRun.waitFor("sponsors", () -> list.getChildCount() == 2);
        assertEquals("State Tourism", TempleTest.text(list.getChildAt(0), R.id.tv_title));

        list.getChildAt(1).findViewById(R.id.rl_eventView).performClick();
        Fragment details = screen(folio, "eventSponserDetails");
        assertEquals(EventSponsersDetails.class, details.getClass());
        assertEquals("Handloom Weavers", TempleTest.text(details.getView(), R.id.titleTV));
    }

    @Test
    public void anEventWithNoSponsorsSaysSo() throws Exception {
        Data.put("events", Data.object("events").put("lists", Data.object("events").getJSONObject("lists")
                .put("sponsordetial", new org.json.JSONObject())).toString());
        TAppFolio folio = TempleTest.startAtHome();
        View root = TempleTest.open(folio, Constants.SERVICE_EVENTS).getView();
        RecyclerView events = root.findViewById(R.id.rv_events);
        AppRun.waitFor("events", () -> events.getChildCount() == 2);
        events.getChildAt(1).findViewById(R.id.rl_eventView).performClick();
        View sponsors = screen(folio, "eventSponsers").getView();
        AppRun.waitFor("no sponsors", () -> sponsors.findViewById(R.id.noDataTv).getVisibility() == View.VISIBLE
                && ((RecyclerView) sponsors.findViewById(R.id.rv_sponsors)).getChildCount() == 0);
    }

    private static Fragment screen(TAppFolio folio, String tag) {
        Fragment[] found = new Fragment[1];
        AppRun.waitFor(tag, () -> (found[0] = folio.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].getView() != null);
        return found[0];
    }
}
