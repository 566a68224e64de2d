package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.informational.FarmMechanizationPrices;
import com.galbevel.gotservices.fragment.informational.FarmMechanizationSubsidyPatterns;
import com.galbevel.gotservices.fragment.informational.KnowNearestAadhaarCenter;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.policedepartment.FIRPrint;
import com.galbevel.gotservices.fragment.policedepartment.PetitionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The informational services and the police: locators, forecasts, farm machinery, lost items, FIRs and petitions. */
@RunWith(RobolectricTestRunner.class)
public class InfoServicesTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void checkPetitionStatusByNumber() throws Exception {
        TAppFolio folio = startAtHome();
        Fragment screen = open(folio, Constants.SERVICE_POLICE_PETITION, PetitionStatus.class);
        EditText petitionId = screen.getView().findViewById(R.id.optionEdt);
        View check = screen.getView().findViewById(R.id.btnCheckSttaus);

        // an empty id is refused on the field
        check.performClick();
        assertEquals(folio.getString(R.string.petition_id), petitionId.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        petitionId.setText(" PET1002 ");
        check.performClick();
        Dialog dialog = waitForDialog();
        assertEquals("Status of petition PET1002: Closed, FIR registered", dialogMessage(dialog));
        dialog.findViewById(R.id.yesDiscardTV).performClick();
        AppRun.waitFor("the field cleared", () -> petitionId.getText().length() == 0);

        // an unknown id: the status is empty and the id stays for correcting
        petitionId.setText("PET9");
        check.performClick();
        Dialog unknown = waitForDialog();
        assertEquals("Status of petition PET9: ", dialogMessage(unknown));
        unknown.findViewById(R.id.yesDiscardTV).performClick();
        assertEquals("PET9", petitionId.getText().toString());
    }

    @Test
    public void printFirOfPoliceStation() throws Exception {
        TAppFolio folio = startAtHome();
        Fragment screen = open(folio, Constants.SERVICE_POLICE_FIR, FIRPrint.class);
        Spinner stations = screen.getView().findViewById(R.id.policeSpinner);
        EditText firNo = screen.getView().findViewById(R.id.firNoEdt);
        View check = screen.getView().findViewById(R.id.btnCheckSttaus);
        AppRun.waitFor("the stations", () -> stations.getCount() == 4);
        assertEquals("Begumpet PS", stations.getItemAtPosition(2).toString());

        // no station chosen
        firNo.setText("45/2024");
        check.performClick();
        assertEquals(folio.getString(R.string.select_police_stattion), ShadowToast.getTextOfLatestToast());

        stations.setSelection(2);
        check.performClick();
        Dialog dialog = waitForDialog();
        assertEquals(folio.getString(R.string.fir_status, "45/2024"), dialogMessage(dialog));
        dialog.findViewById(R.id.yesDiscardTV).performClick();
        AppRun.waitFor("the form reset", () -> firNo.getText().length() == 0 && stations.getSelectedItemPosition() == 0);

        // an FIR of another station: the gateway's message
        stations.setSelection(1);
        firNo.setText("45/2024");
        check.performClick();
        assertEquals("FIR not found in the selected police station", dialogMessage(waitForDialog()));
    }

    @Test
    public void findAadhaarCentresOfMandal() throws Exception {
        TAppFolio folio = startAtHome();
        Fragment screen = open(folio, Constants.SERVICE_KNOW_NEAREST_AADHAAR_CENTER, KnowNearestAadhaarCenter.class);
        Spinner districts = screen.getView().findViewById(R.id.districtNameSpinner);
        AppRun.waitFor("the districts", () -> districts.getCount() > 1);
        pick(folio, screen.getView().findViewById(R.id.districtNameET), "Hyderabad");
        Spinner mandals = screen.getView().findViewById(R.id.mandalNameSpinner);
        AppRun.waitFor("the mandals", () -> mandals.getCount() > 1);
        pick(folio, screen.getView().findViewById(R.id.mandalNameET), "Amberpet");
        assertEquals("Amberpet", ((TextView) screen.getView().findViewById(R.id.mandalNameET)).getText().toString());

        screen.getView().findViewById(R.id.submitButton).performClick();
        RecyclerView centres = screen.getView().findViewById(R.id.rvNearestAadhaarCentersDetails);
        AppRun.waitFor("the centres", () -> centres.getVisibility() == View.VISIBLE && centres.getAdapter() != null);
        assertEquals(2, centres.getAdapter().getItemCount());
        centres.measure(0, 0);
        centres.layout(0, 0, 1000, 2000);
        assertTrue(texts(centres).contains("Post Office, Golnaka, Hyderabad 500013"));

        // a mandal with no centre: the gateway's message
        pick(folio, screen.getView().findViewById(R.id.mandalNameET), "Shaikpet");
        screen.getView().findViewById(R.id.submitButton).performClick();
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertTrue(texts(message.getView()).contains("No Aadhaar centres found in the selected mandal"));
        assertEquals(View.GONE, centres.getVisibility());
    }

    @Test
    public void lookUpSubsidyPatternsOfMachineCategory() throws Exception {
        TAppFolio folio = startAtHome();
        Fragment screen = open(folio, Constants.AGRICULTURE_FM_SUBSIDY_PATTERNS, FarmMechanizationSubsidyPatterns.class);
        Spinner categories = screen.getView().findViewById(R.id.categorySpinner);
        AppRun.waitFor("the categories", () -> categories.getCount() == 4);
        pick(folio, screen.getView().findViewById(R.id.categorySpinnerTrans), "Tractor drawn implements");

        View patterns = screen.getView().findViewById(R.id.subsidaryPatternsLayout);
        AppRun.waitFor("the patterns", () -> patterns.getVisibility() == View.VISIBLE);
        RecyclerView list = screen.getView().findViewById(R.id.subsidaryPatternsRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tractor drawn implements",
                ((TextView) screen.getView().findViewById(R.id.selectedCategorySection)).getText().toString());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> shown = texts(list);
        assertTrue(shown.contains("Seed drill"));
        assertTrue(shown.contains("Rs 15,000"));

        // a category with no patterns: the gateway's message, and no list
        pick(folio, screen.getView().findViewById(R.id.categorySpinnerTrans), "Drones");
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertTrue(texts(message.getView()).contains("No subsidy patterns found for the selected category"));
        assertEquals(View.GONE, patterns.getVisibility());
    }

    @Test
    public void lookUpFarmMachineryPrices() throws Exception {
        TAppFolio folio = startAtHome();
        Fragment screen = open(folio, Constants.AGRICULTURE_FM_PRICES, FarmMechanizationPrices.class);
        View view = screen.getView();
        Spinner types = view.findViewById(R.id.priceTypeSpinner);
        AppRun.waitFor("the price types", () -> types.getCount() == 3);
        pick(folio, view.findViewById(R.id.priceTypeSpinnerTrans), "Approved rates 2024-25");
        Spinner machines = view.findViewById(R.id.categorySpinner);
        AppRun.waitFor("the machine categories", () -> machines.getCount() == 3);
        pick(folio, view.findViewById(R.id.categorySpinnerTrans), "Tractor drawn implements");
        Spinner subTypes = view.findViewById(R.id.machineSubTypeSpinner);
        AppRun.waitFor("the sub types", () -> subTypes.getCount() == 2);
        pick(folio, view.findViewById(R.id.machineSubTypeSpinnerTrans), "Rotavator 6 feet");
        Spinner manufacturers = view.findViewById(R.id.manufacturerSpinner);
        AppRun.waitFor("the manufacturers", () -> manufacturers.getCount() == 3);
        pick(folio, view.findViewById(R.id.manufacturerSpinnerTrans), "Shaktiman");

        View prices = view.findViewById(R.id.subsidaryPatternsLayout);
        AppRun.waitFor("the prices", () -> prices.getVisibility() == View.VISIBLE);
        RecyclerView list = view.findViewById(R.id.subsidaryPatternsRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(texts(list).contains("RKVY"));
        assertTrue(texts(list).contains("1,25,000"));

        // going back to the first choice clears the choices below it
        types.setSelection(0);
        AppRun.waitFor("the choices reset", () -> machines.getCount() == 1 && manufacturers.getCount() == 1);
        assertEquals(View.GONE, prices.getVisibility());

        // a type whose machine has no prices: the gateway's message
        pick(folio, view.findViewById(R.id.priceTypeSpinnerTrans), "Approved rates 2023-24");
        AppRun.waitFor("the machine categories", () -> machines.getCount() == 2);
        pick(folio, view.findViewById(R.id.categorySpinnerTrans), "Power tillers");
        AppRun.waitFor("the sub types", () -> subTypes.getCount() == 2);
        pick(folio, view.findViewById(R.id.machineSubTypeSpinnerTrans), "Power tiller 12 BHP");
        AppRun.waitFor("the manufacturers", () -> manufacturers.getCount() == 2);
        pick(folio, view.findViewById(R.id.manufacturerSpinnerTrans), "VST");
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertTrue(texts(message.getView()).contains("No details found for the selected options"));
    }

    static TAppFolio startAtHome() throws Exception {
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** Opens a service by its id, as the app's lists do, and waits for its screen. */
    static Fragment open(TAppFolio folio, int serviceId, Class<? extends Fragment> screen) {
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] top = new Fragment[1];
        AppRun.waitFor(screen.getSimpleName(), () -> screen.isInstance(top[0] = folio.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)) && top[0].getView() != null);
        return top[0];
    }

    /** Waits for a new dialog (one shown after this call). */
    static Dialog waitForDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        Dialog[] shown = new Dialog[1];
        AppRun.waitFor("a dialog", () -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0] != before
                && shown[0].isShowing());
        return shown[0];
    }

    static String dialogMessage(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.confirmMessageTV);
        assertNotNull(message);
        return message.getText().toString();
    }
    /** Taps a field that opens the searchable picker and picks the item with the name. */
    static void pick(TAppFolio folio, View field, String name) {
        field.performClick();
        Fragment[] picker = new Fragment[1];
        AppRun.waitFor("the picker", () -> (picker[0] = folio.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)) instanceof Search && picker[0].getView() != null);
        RecyclerView list = picker[0].getView().findViewById(R.id.searchItemsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.searchItemView).performClick();
                AppRun.waitFor("the picker closed", () -> !(folio.getSupportFragmentManager()
                        .findFragmentById(R.id.fragmentContainer) instanceof Search));
                return;
            }
        }
        throw new AssertionError("no " + name + " in the picker");
    }

    /** Every text shown in a view and the views within it. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
