/*
 * Drives the place-finding and lookup screens end to end under Robolectric: each test starts the
 * gateway, opens the home folio, opens one screen through InfoServicesTest.open, then acts as a
 * user would. A place is searched by search(), which submits a query in the toolbar's SearchView;
 * the screen resolves it through Geocoder, which PlacesGeocoder replaces so only its four listed
 * names resolve, and then asks the gateway. Results are read by reflection from the screen's own
 * fields through field(), and refusals through message(), which reads and closes the message
 * dialog. Every asynchronous outcome is polled with AppRun.waitFor before it is asserted.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.fragment.informational.GuidlinesFarmMechanization;
import com.galbevel.gotservices.fragment.informational.HeatwaveWeatherForecast;
import com.galbevel.gotservices.fragment.informational.MeeSevaLocator;
import com.galbevel.gotservices.fragment.informational.PoliceJurisdictionLocator;
import com.galbevel.gotservices.fragment.informational.RationshopLocator;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The locators (MeeSeva centres, ration shops, police stations and their jurisdictions near a place), the heatwave
 * forecast of a place, and the property tax that the farm mechanization guidelines screen looks up. The served
 * Play services maps can't make a GoogleMap here (its creator lives in the Google Play services app), so the maps'
 * own callbacks (device location, taps, markers, outlines) don't run: a place is found through the toolbar's search
 * and the device's geocoder (PlacesGeocoder below), and what the screen got for its markers is read from its fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocatorTest.PlacesGeocoder.class)
public class LocatorTest {

    /**
     * Runs before every test, so each screen opened below has a gateway to send its requests to.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    /**
     * Pairs with setUp: the gateway started for a test is stopped when it ends, whether it passed
     * or failed.
     */
    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void findMeeSevaCentresNearPlace() throws Exception {
        TAppFolio folio = InfoServicesTest.startAtHome();
        Fragment screen = InfoServicesTest.open(folio, Constants.ACTION_SCREEN_MEESEVA_LOCATOR, MeeSevaLocator.class);
        // The map fragment is still attached as a child under R.id.mapFragment even though no map
        // can be created, so the screen's layout is checked apart from the results.
        assertTrue(screen.getChildFragmentManager().findFragmentById(R.id.mapFragment) instanceof SupportMapFragment);

        // the centres within 10 km of the place searched; the map that would show them needs Google's service
        search(folio, "Amberpet");
        // The centres arrive asynchronously after the search; the field stays null until the
        // response has been stored, so the wait is the only sign that the request finished.
        AppRun.waitFor("the centres", () -> field(screen, "locations") != null);
        assertEquals(Arrays.asList("MeeSeva Centre Amberpet", "MeeSeva Centre Golnaka", "MeeSeva Centre Khairatabad"),
                names((JSONArray) field(screen, "locations")));

        // none near the place: the gateway's message, and the centres go
        search(folio, "Adilabad");
        // message() waits for the dialog to appear, so it also serves as the wait for the second
        // search's response before the field is checked.
        assertEquals("No MeeSeva centres found within 10 km of this place", message(folio));
        // The empty result clears the list from the first search back to null rather than keeping
        // the Amberpet centres.
        assertNull(field(screen, "locations"));
    }

    @Test
    public void findWifiHotspotsNearPlace() throws Exception {
        TAppFolio folio = InfoServicesTest.startAtHome();
        // The same MeeSevaLocator class is opened under a different action constant, and the
        // results differ, so the constant decides which kind of place the screen fetches.
        Fragment screen = InfoServicesTest.open(folio, Constants.MEESEVA_HIFI_HOTSPOT_LOCATOR, MeeSevaLocator.class);
        search(folio, "Amberpet");
        AppRun.waitFor("the hotspots", () -> field(screen, "locations") != null);
        assertEquals(Arrays.asList("Wi-Fi hotspot Amberpet bus stop"), names((JSONArray) field(screen, "locations")));
    }

    @Test
    public void findPoliceStationsNearPlace() throws Exception {
        TAppFolio folio = InfoServicesTest.startAtHome();
        Fragment screen = InfoServicesTest.open(folio, Constants.MEESEVA_POLICE_STATION_LOCATOR, MeeSevaLocator.class);
        search(folio, "Khairatabad");
        AppRun.waitFor("the stations", () -> field(screen, "locations") != null);
        assertEquals(Arrays.asList("Amberpet PS", "Banjara Hills PS"), names((JSONArray) field(screen, "locations")));
    }

    @Test
    public void findRationShopsNearPlace() throws Exception {
        TAppFolio folio = InfoServicesTest.startAtHome();
        Fragment screen = InfoServicesTest.open(folio, Constants.MEESEVA_RATION_SHOP_LOCATOR, RationshopLocator.class);
        search(folio, "Amberpet");
        // RationshopLocator keeps its results in a field named shops, not locations, so field() is
        // given that name.
        AppRun.waitFor("the shops", () -> field(screen, "shops") != null);
        assertEquals(Arrays.asList("Fair Price Shop 1601001", "Fair Price Shop 1601002", "Fair Price Shop 1602001"),
                names((JSONArray) field(screen, "shops")));

        // none within 10 km: the screen's own message
        search(folio, "Adilabad");
        // Unlike the MeeSeva screen, the refusal text here is the app's own string resource, so it
        // is compared against getString rather than a gateway literal.
        assertEquals(folio.getString(R.string.no_ration_shops_in_10km), message(folio));
        assertNull(field(screen, "shops"));
    }

    @Test
    public void findPoliceStationJurisdictionByName() throws Exception {
        TAppFolio folio = InfoServicesTest.startAtHome();
        Fragment screen = InfoServicesTest.open(folio, Constants.MEESEVA_POLICE_STATION_JURISDICTION,
                PoliceJurisdictionLocator.class);
        AutoCompleteTextView search = screen.getView().findViewById(R.id.autoCompleteView);
        // The search row is visible from the start, before any jurisdiction list has loaded.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.searchJurisLL).getVisibility());
        // The adapter is only set once the jurisdiction list has loaded; pickPlace needs it to
        // filter suggestions.
        AppRun.waitFor("the jurisdictions", () -> search.getAdapter() != null);

        // Typing "Khai" must offer a suggestion starting with that text, and the row naming
        // Khairatabad PS is the one tapped.
        pickPlace(search, "Khai", "Khairatabad PS");
        assertEquals("Khairatabad PS", search.getText().toString());
        AppRun.waitFor("the outline", () -> field(screen, "polygonCoordinates") != null);
        // Choosing the station loads its outline; the test expects exactly four coordinate entries
        // for it.
        assertEquals(4, ((JSONArray) field(screen, "polygonCoordinates")).length());
    }

    @Test
    public void jurisdictionNoLongerKnownShowsMessage() throws Exception {
        // the list of jurisdictions kept from an earlier visit names one that the gateway no longer has
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("SearchListJurisdiction",
                "[{\"id\":\"PS99\",\"name\":\"Old City PS\"}]");
        // The list is stored before the app starts, so the screen finds it already present and
        // offers a name the gateway cannot resolve.
        TAppFolio folio = InfoServicesTest.startAtHome();
        Fragment screen = InfoServicesTest.open(folio, Constants.MEESEVA_POLICE_STATION_JURISDICTION,
                PoliceJurisdictionLocator.class);
        AutoCompleteTextView search = screen.getView().findViewById(R.id.autoCompleteView);
        pickPlace(search, "Old", "Old City PS");
        assertEquals("No jurisdiction found for the selected police station", message(folio));
        // The failed lookup leaves the outline field null, so no outline is kept.
        assertNull(field(screen, "polygonCoordinates"));
    }

    @Test
    public void seeHeatwaveForecastOfPlace() throws Exception {
        TAppFolio folio = InfoServicesTest.startAtHome();
        Fragment screen = InfoServicesTest.open(folio, Constants.HEATWAVE_WEATHER_FORECAST, HeatwaveWeatherForecast.class);
        View view = screen.getView();
        assertEquals("Weather Forecast", text(view, R.id.titleTV));

        // the forecast of the district that the place is in
        search(folio, "Amberpet");
        // The card becomes visible only when a forecast has been filled in, so its visibility
        // marks the end of the request.
        AppRun.waitFor("the forecast", () -> view.findViewById(R.id.heatWaveCardView).getVisibility() == View.VISIBLE);
        assertEquals("14-05-2024, Tuesday", text(view, R.id.currentDateTV));
        assertEquals("42", text(view, R.id.highValue));
        assertEquals("29", text(view, R.id.lowValue));
        assertEquals("Heatwave", text(view, R.id.heatwaveCategoryValue));
        RecyclerView days = view.findViewById(R.id.heatwaveInfoRecyclerView);
        assertEquals(3, days.getAdapter().getItemCount());
        // A RecyclerView creates its row views only during measure and layout; without these two
        // calls it has no children and texts() would find nothing.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 2000);
        assertTrue(InfoServicesTest.texts(days).contains("Thundershowers"));

        // a place the device can't find
        search(folio, "Nowhere");
        // Nowhere is not in PLACES, so the geocoder returns an empty list. This is asserted
        // without waiting, so the screen must set the no-details text within the search submission
        // itself.
        assertEquals(folio.getString(R.string.no_details_found_try_other_location), text(view, R.id.noDataTV));
        assertEquals(View.GONE, view.findViewById(R.id.heatWaveCardView).getVisibility());

        // a place with no forecast: the gateway's message
        search(folio, "Bhadrachalam");
        // The card is already GONE from the previous step, so its visibility can't show that this
        // request finished; the wait polls for the gateway's text instead.
        AppRun.waitFor("the message", () -> text(view, R.id.noDataTV).equals("No forecast available for this location"));
        assertEquals(View.GONE, view.findViewById(R.id.heatWaveCardView).getVisibility());
    }

    @Test
    public void lookUpPropertyTaxFromFarmGuidelines() throws Exception {
        TAppFolio folio = InfoServicesTest.startAtHome();
        Fragment screen = InfoServicesTest.open(folio, Constants.AGRICULTURE_FM_GUIDELINES, GuidlinesFarmMechanization.class);
        View view = screen.getView();
        Spinner circles = view.findViewById(R.id.circleSpinner);
        EditText number = view.findViewById(R.id.assetmentNumberET);
        View submit = view.findViewById(R.id.submitButton);
        // Four entries in the spinner mark that the circle list has arrived; the selections below
        // index into it.
        AppRun.waitFor("the circles", () -> circles.getCount() == 4);

        // no circle, then no number
        submit.performClick();
        // The circle is checked before the number: with neither given, only the circle toast
        // appears.
        assertEquals(folio.getString(R.string.p_s_circle), ShadowToast.getTextOfLatestToast());
        circles.setSelection(3);
        submit.performClick();
        // With a circle chosen but no number, the refusal appears as the field's error, not as a
        // toast.
        assertEquals(folio.getString(R.string.p_e_assesment_no), number.getError().toString());

        number.setText("1170012345");
        submit.performClick();
        View details = view.findViewById(R.id.propertyTaxDetailsLayout);
        AppRun.waitFor("the details", () -> details.getVisibility() == View.VISIBLE);
        List<String> shown = InfoServicesTest.texts(view.findViewById(R.id.populatepropertyTaxlayout));
        assertTrue(shown.contains("K Ramesh"));
        // The amount is shown as the rupee symbol, a space, then the digits.
        assertTrue(shown.contains(folio.getString(R.string.rupee_symbol) + " 4820"));
        view.findViewById(R.id.proceedToPayButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
        // Dismissed so that it does not stay on top of the screen for the next lookup.
        AppRun.dialog(folio, "paymentModeOptions").dismiss();

        // a number that the circle does not have: the gateway's message
        circles.setSelection(1);
        submit.performClick();
        // The earlier details are hidden again when a lookup fails, rather than left from the
        // previous property.
        assertEquals(View.GONE, details.getVisibility());
        assertEquals("No property found with this assessment number in the selected circle", message(folio));
    }

    @Test
    public void propertyWithNothingDueIsNotPaid() throws Exception {
        TAppFolio folio = InfoServicesTest.startAtHome();
        Fragment screen = InfoServicesTest.open(folio, Constants.AGRICULTURE_FM_GUIDELINES, GuidlinesFarmMechanization.class);
        View view = screen.getView();
        Spinner circles = view.findViewById(R.id.circleSpinner);
        AppRun.waitFor("the circles", () -> circles.getCount() == 4);
        circles.setSelection(2);
        ((EditText) view.findViewById(R.id.assetmentNumberET)).setText("1020054321");
        view.findViewById(R.id.submitButton).performClick();
        AppRun.waitFor("the details", () -> view.findViewById(R.id.propertyTaxDetailsLayout).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.proceedToPayButton).performClick();
        // With nothing due, paying is refused by a toast, and the next assertion confirms no
        // payment dialog was added under its tag.
        assertEquals(folio.getString(R.string.no_tax_available), ShadowToast.getTextOfLatestToast());
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions"));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types the start of a name into the search field and taps the suggestion with the name. */
    static void pickPlace(AutoCompleteTextView field, String typed, String name) {
        // Filtering runs asynchronously, so rows are read only after the wait confirms the first
        // suggestion begins with the typed text.
        ListAdapter adapter = field.getAdapter();
        ((Filterable) adapter).getFilter().filter(typed);
        AppRun.waitFor("the suggestions", () -> InfoServicesTest.texts(adapter.getView(0, null,
                new FrameLayout(field.getContext()))).get(0).startsWith(typed));
        FrameLayout parent = new FrameLayout(field.getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built through the adapter, as the field's dropdown would build it, and
            // the one containing the name is clicked.
            View row = adapter.getView(i, null, parent);
            if (InfoServicesTest.texts(row).contains(name)) {
                row.performClick();
                return;
            }
        }
        // Fails the test when none of the filtered rows shows the name.
        throw new AssertionError("no " + name + " among the suggestions");
    }

    /** The text of the message dialog, which is then closed. */
    static String message(TAppFolio folio) {
        // Looks the dialog up by its tag msgDetailDialog and waits until its view exists before
        // reading the text.
        DialogFragment dialog = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> dialog.getView() != null);
        String text = ((TextView) dialog.getView().findViewById(R.id.messageInfoTV)).getText().toString();
        dialog.dismiss();
        // Waits until the tag is gone, so a later message() call cannot find this closed dialog
        // and read its old text.
        AppRun.waitFor("the message closed", () -> folio.getSupportFragmentManager().findFragmentByTag("msgDetailDialog") == null);
        return text;
    }

    /**
     * Collects each element's name string in order; a non-object element or missing name makes
     * getJSONObject or getString throw, failing the test.
     */
    static List<String> names(JSONArray places) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            names.add(places.getJSONObject(i).getString("name"));
        }
        return names;
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the screen's own class, not its superclasses, so the
            // field must be declared on the class passed in.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            // Any reflection failure becomes an AssertionError carrying the cause, so a renamed
            // field fails the test visibly.
            throw new AssertionError(e);
        }
    }

    /** Searches the place through the toolbar's search, as the user types it and submits. */
    static void search(TAppFolio folio, String place) {
        // The screen adds its search item to the toolbar after it opens, so the wait requires it
        // to exist and be visible.
        AppRun.waitFor("the search item", () -> folio.getToolbar().getMenu().findItem(R.id.action_search) != null
                && folio.getToolbar().getMenu().findItem(R.id.action_search).isVisible());
        MenuItem item = folio.getToolbar().getMenu().findItem(R.id.action_search);
        // Expanding the item is what puts its SearchView on screen; setQuery with true then
        // submits, firing the screen's query-submit handling as the keyboard's search key would.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(place, true);
    }

    /** The device's geocoder, which looks a place's name up in a few known places. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Each row holds a name, its latitude, then its longitude, in the order
         * getFromLocationName reads them.
         */
        static final Object[][] PLACES = {
                {"Amberpet", 17.3900, 78.5160}, {"Khairatabad", 17.4130, 78.4590}, {"Adilabad", 19.6641, 78.5320},
                {"Bhadrachalam", 17.6688, 80.8936}};

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Object[] place : PLACES) {
                if (((String) place[0]).equalsIgnoreCase(name.trim())) {
                    Address address = new Address(Locale.ENGLISH);
                    address.setLatitude((Double) place[1]);
                    address.setLongitude((Double) place[2]);
                    found.add(address);
                }
            }
            return found;
        }
    }
}
