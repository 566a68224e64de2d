package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.Search;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gateway.Data;

/** The MeeSeva land and revenue services: the land's record found by its numbers, then applied and paid for. */
@RunWith(RobolectricTestRunner.class)
public class LandTest {
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void ror1bWithoutKhataAsksForItAndAnUnknownKhataShowsTheGatewaysAnswer() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ROR_1B);
        View entry = form.getView().findViewById(R.id.ror1bEntryView);
        findVillage(folio, entry);
        EditText khata = in(entry, R.id.khataNumberET);
        entry.findViewById(R.id.getDetailsButton).performClick();
        assertEquals(folio.getString(R.string.p_e_khata_number), String.valueOf(khata.getError()));

        khata.setText("999");
        entry.findViewById(R.id.getDetailsButton).performClick();
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("No record found for the khata number", text(message.getView(), R.id.messageInfoTV));
        assertEquals(0, this.<ViewGroup>in(form.getView(), R.id.ror1bVerticalLayout).getChildCount());
    }

    @Test
    public void adangalWithoutDistrictAsksForIt() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ADANGAL_PAHANI);
        View search = form.getView().findViewById(R.id.adangalView);
        AppRun.waitFor("districts", () -> this.<Spinner>in(search, R.id.districtSpinnerAdangal).getCount() > 1);
        search.findViewById(R.id.getDetailsButton).performClick();
        assertEquals(folio.getString(R.string.p_s_district), ShadowToast.getTextOfLatestToast());
        assertEquals(0, this.<ViewGroup>in(form.getView(), R.id.ror1bVerticalLayout).getChildCount());
    }

    @Test
    public void adangalOfAnUnknownSurveyNumberShowsTheGatewaysAnswer() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ADANGAL_PAHANI);
        View search = form.getView().findViewById(R.id.adangalView);
        findLand(folio, search, "1433 (2023-2024)", "113");
        // the survey number is no longer in the village's records when the record is asked for
        JSONObject land = Data.object("land");
        land.getJSONArray("districts").getJSONObject(0).getJSONArray("mandals").getJSONObject(0)
                .getJSONArray("villages").getJSONObject(0).getJSONArray("records").remove(1);
        Data.put("land", land.toString());
        this.<Spinner>in(search, R.id.withCropSpinnerAdangal).setSelection(2);
        search.findViewById(R.id.getDetailsButton).performClick();

        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("No record found for the survey number", text(message.getView(), R.id.messageInfoTV));
        assertEquals(0, this.<ViewGroup>in(form.getView(), R.id.ror1bVerticalLayout).getChildCount());
    }

    /** The land's revenue village: Rangareddy, Shamshabad, Gollapalle. */
    private static void findVillage(TAppFolio folio, View search) {
        pick(folio, search, R.id.districtSpinnerAdangalTrans, R.id.districtSpinnerAdangal, "Rangareddy");
        pick(folio, search, R.id.mandalSpinnerAdangalTrans, R.id.mandalSpinnerAdangal, "Shamshabad");
        pick(folio, search, R.id.villageSpinnerAdangalTrans, R.id.villageSpinnerAdangal, "Gollapalle");
    }

    /** Rangareddy, Shamshabad, Gollapalle, then the fasli year and survey number of the lists that follow. */
    private void findLand(TAppFolio folio, View search, String year, String surveyNumber) {
        pick(folio, search, R.id.districtSpinnerAdangalTrans, R.id.districtSpinnerAdangal, "Rangareddy");
        pick(folio, search, R.id.mandalSpinnerAdangalTrans, R.id.mandalSpinnerAdangal, "Shamshabad");
        Spinner years = in(search, R.id.fasliYearSpinnerAdangal);
        List<String> before = ((CustomSpinnerAdapter) years.getAdapter()).getItems();
        pick(folio, search, R.id.villageSpinnerAdangalTrans, R.id.villageSpinnerAdangal, "Gollapalle");
        // a new village asks for the fasli years again
        AppRun.waitFor("the fasli years again", () -> ((CustomSpinnerAdapter) years.getAdapter()).getItems() != before && years.getCount() > 1);
        pick(folio, search, R.id.fasliYearSpinnerAdangalTrans, R.id.fasliYearSpinnerAdangal, year);
        pick(folio, search, R.id.surveyNumberSpinnerAdangalTrans, R.id.surveyNumberSpinnerAdangal, surveyNumber);
    }

    /** Taps the cover of a list, then the item of that name in the searchable picker. */
    private static void pick(TAppFolio folio, View section, int cover, int spinner, String name) {
        Spinner list = section.findViewById(spinner);
        AppRun.waitFor("the list before " + name, () -> list.getCount() > 1);
        section.findViewById(cover).performClick();
        Fragment[] search = new Fragment[1];
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), name) != null);
        findItem(search[0].getView(), name).performClick();
        AppRun.waitFor("the picker closed", () -> !search[0].isAdded());
        AppRun.waitFor(name + " picked", () -> name.equals(String.valueOf(list.getSelectedItem())));
    }

    private static View findItem(View view, String name) {
        if (view.getId() == R.id.searchItemView && view.getTag() instanceof JSONObject
                && name.equals(((JSONObject) view.getTag()).optString("name"))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TAppFolio startAtHome() throws Exception {
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** The service's screen, as the service lists open it. */
    private static Parent open(TAppFolio folio, int serviceId) {
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        return (Parent) screen[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T in(View section, int id) {
        return (T) section.findViewById(id);
    }

    private static String text(View section, int id) {
        return ((TextView) section.findViewById(id)).getText().toString();
    }
}
