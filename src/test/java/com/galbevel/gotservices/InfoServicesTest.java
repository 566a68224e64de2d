package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.MyTransactions;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.EventBandhobust;
import com.galbevel.gotservices.fragment.informational.FarmMechanizationPrices;
import com.galbevel.gotservices.fragment.informational.FarmMechanizationSubsidyPatterns;
import com.galbevel.gotservices.fragment.informational.KnowNearestAadhaarCenter;
import com.galbevel.gotservices.fragment.informational.MissingLostDocsArticles;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.meeseva.PaymentStatus;
import com.galbevel.gotservices.fragment.policedepartment.FIRPrint;
import com.galbevel.gotservices.fragment.policedepartment.PetitionStatus;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import gateway.PaymentRoutes;

/** The informational services and the police: locators, forecasts, farm machinery, lost items, FIRs and petitions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentsTest.GatewayBrowser.class)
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
        // An empty id sets petition_id as the field's error, and no dialog was ever shown, which
        // the null latest dialog proves.
        assertEquals(folio.getString(R.string.petition_id), petitionId.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // The padded id is trimmed: the answer names PET1002 with no spaces.
        petitionId.setText(" PET1002 ");
        check.performClick();
        Dialog dialog = waitForDialog();
        assertEquals("Status of petition PET1002: Closed, FIR registered", dialogMessage(dialog));
        dialog.findViewById(R.id.yesDiscardTV).performClick();
        // Accepting the answer clears the field.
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
        // Four entries are waited for, and Begumpet PS is at position 2.
        AppRun.waitFor("the stations", () -> stations.getCount() == 4);
        assertEquals("Begumpet PS", stations.getItemAtPosition(2).toString());

        // no station chosen
        firNo.setText("45/2024");
        check.performClick();
        // With a number typed but no station chosen, the toast comes at once, with no wait.
        assertEquals(folio.getString(R.string.select_police_stattion), ShadowToast.getTextOfLatestToast());

        stations.setSelection(2);
        check.performClick();
        Dialog dialog = waitForDialog();
        // fir_status is formatted with the FIR number as typed.
        assertEquals(folio.getString(R.string.fir_status, "45/2024"), dialogMessage(dialog));
        dialog.findViewById(R.id.yesDiscardTV).performClick();
        // After yesDiscardTV, both the number and the station are reset, with the spinner back at
        // position 0.
        AppRun.waitFor("the form reset", () -> firNo.getText().length() == 0 && stations.getSelectedItemPosition() == 0);

        // an FIR of another station: the gateway's message
        stations.setSelection(1);
        firNo.setText("45/2024");
        check.performClick();
        // A station other than the FIR's gets the gateway's message in the same kind of dialog.
        assertEquals("FIR not found in the selected police station", dialogMessage(waitForDialog()));
    }

    @Test
    public void findAadhaarCentresOfMandal() throws Exception {
        TAppFolio folio = startAtHome();
        Fragment screen = open(folio, Constants.SERVICE_KNOW_NEAREST_AADHAAR_CENTER, KnowNearestAadhaarCenter.class);
        Spinner districts = screen.getView().findViewById(R.id.districtNameSpinner);
        // More than one entry means the districts have loaded. The pick goes through the text
        // field over the spinner, not the spinner.
        AppRun.waitFor("the districts", () -> districts.getCount() > 1);
        pick(folio, screen.getView().findViewById(R.id.districtNameET), "Hyderabad");
        Spinner mandals = screen.getView().findViewById(R.id.mandalNameSpinner);
        AppRun.waitFor("the mandals", () -> mandals.getCount() > 1);
        pick(folio, screen.getView().findViewById(R.id.mandalNameET), "Amberpet");
        // The chosen mandal shows in the text field.
        assertEquals("Amberpet", ((TextView) screen.getView().findViewById(R.id.mandalNameET)).getText().toString());

        screen.getView().findViewById(R.id.submitButton).performClick();
        RecyclerView centres = screen.getView().findViewById(R.id.rvNearestAadhaarCentersDetails);
        AppRun.waitFor("the centres", () -> centres.getVisibility() == View.VISIBLE && centres.getAdapter() != null);
        assertEquals(2, centres.getAdapter().getItemCount());
        // The list is measured and laid out by hand so that its rows exist as children that texts
        // can read.
        centres.measure(0, 0);
        centres.layout(0, 0, 1000, 2000);
        assertTrue(texts(centres).contains("Post Office, Golnaka, Hyderabad 500013"));

        // a mandal with no centre: the gateway's message
        pick(folio, screen.getView().findViewById(R.id.mandalNameET), "Shaikpet");
        // A mandal with no centre shows the message dialog and hides the centre list again.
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
        // The count of 4 is waited for so the picker opens only after the categories have loaded.
        AppRun.waitFor("the categories", () -> categories.getCount() == 4);
        // Picking a category alone loads its patterns; no submit is clicked.
        pick(folio, screen.getView().findViewById(R.id.categorySpinnerTrans), "Tractor drawn implements");

        View patterns = screen.getView().findViewById(R.id.subsidaryPatternsLayout);
        AppRun.waitFor("the patterns", () -> patterns.getVisibility() == View.VISIBLE);
        RecyclerView list = screen.getView().findViewById(R.id.subsidaryPatternsRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tractor drawn implements",
                ((TextView) screen.getView().findViewById(R.id.selectedCategorySection)).getText().toString());
        // Laid out by hand so the two rows are children that texts can read.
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
        // Each spinner's count is waited for before its picker is used, because each list loads
        // only after the choice above it.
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
        // Setting the first spinner back to position 0 leaves the lists below with one entry each
        // and hides the prices.
        AppRun.waitFor("the choices reset", () -> machines.getCount() == 1 && manufacturers.getCount() == 1);
        assertEquals(View.GONE, prices.getVisibility());

        // a type whose machine has no prices: the gateway's message
        pick(folio, view.findViewById(R.id.priceTypeSpinnerTrans), "Approved rates 2023-24");
        // These rates list two machine categories, so the wait is for 2 here rather than 3.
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

    @Test
    public void reportLostDocument() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = (Parent) open(folio, Constants.SERVICE_MISSING_LOST_DOCS_ARTICLES, MissingLostDocsArticles.class);
        View root = form.getView();
        // Continuing before a type is chosen gives the p_s toast, formatted with the field's name.
        root.findViewById(R.id.btnServiceContinue).performClick();
        assertEquals(folio.getString(R.string.p_s, "Type of document or article"), ShadowToast.getTextOfLatestToast());
        // LocatorTest.field reads the fragment's serviceList; once it is non-null the types have
        // loaded and the picker has items.
        AppRun.waitFor("the kinds of document", () -> LocatorTest.field(form, "serviceList") != null);
        pick(folio, root.findViewById(R.id.serviceTypeET), "Driving licence");
        root.findViewById(R.id.btnServiceContinue).performClick();

        View applicant = root.findViewById(R.id.applicantDetailsView);
        assertEquals(View.VISIBLE, applicant.getVisibility());
        // in casts each field to the type the call names, so no cast is needed at each line.
        this.<EditText>in(applicant, R.id.applicantNameET).setText("Ravi");
        this.<EditText>in(applicant, R.id.applicantSurnameET).setText("Kumar");
        applicant.findViewById(R.id.maleRadioButton).performClick();
        this.<EditText>in(applicant, R.id.ageET).setText("34");
        this.<EditText>in(applicant, R.id.occupationET).setText("Driver");
        // AppRun.pick takes the field, its spinner and the item; the relationship is chosen by the
        // app's own self string.
        AppRun.pick(folio, applicant, R.id.relationshipTypeET, R.id.relationshipTypeSpinner, folio.getString(R.string.self));
        this.<EditText>in(applicant, R.id.emailET).setText("ravi@example.com");
        applicant.findViewById(R.id.applicantDetailsContinueButton).performClick();

        View address = root.findViewById(R.id.applicantAddressDetailsView);
        AppRun.waitFor("the address", () -> address.getVisibility() == View.VISIBLE);
        AppRun.pick(folio, address, R.id.districtNameET, R.id.districtSpinner, "Rangareddy");
        this.<EditText>in(address, R.id.cityET).setText("Hyderabad");
        this.<EditText>in(address, R.id.doorNoET).setText("2-45/A");
        this.<EditText>in(address, R.id.localityET).setText("Madhapur");
        this.<EditText>in(address, R.id.pincodeET).setText("500081");
        address.findViewById(R.id.applicantAddressDetailsContinueButton).performClick();

        View station = root.findViewById(R.id.commissionerateDetailsView);
        AppRun.waitFor("the commissionerates", () -> station.getVisibility() == View.VISIBLE);
        AppRun.pick(folio, station, R.id.districtCommissionerateET, R.id.districtCommissionerateSpinner, "Cyberabad Commissionerate");
        station.findViewById(R.id.yesRadioButton).performClick();
        AppRun.pick(folio, station, R.id.policeStationET, R.id.policeStationSpinner, "Madhapur");
        this.<EditText>in(station, R.id.remarksET).setText("Lost in a bus");
        station.findViewById(R.id.commissionerateDetailsContinueButton).performClick();

        View proofs = root.findViewById(R.id.uploadProofsView);
        AppRun.waitFor("the proofs", () -> proofs.getVisibility() == View.VISIBLE);
        AppRun.attachDocuments(form);
        proofs.findViewById(R.id.uploadDocContinueButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The fees are ready when paymentDetailsLayout holds three children.
        AppRun.waitFor("the fees", () -> this.<ViewGroup>in(payment, R.id.paymentDetailsLayout).getChildCount() == 3);

        // the report goes with its payment to the police's service
        PaymentValues values = pay(folio, payment);
        assertEquals("535", values.getAmountToBePaid());
        assertEquals("217", values.getActionId());
        JSONObject report = new JSONObject(values.getBodyJson());
        assertEquals("Driving licence", report.getString("certificatesservicerequiredname"));
        assertEquals("1201", report.getString("certificatescpdpoid"));
        assertEquals("Lost in a bus", report.getString("certficateremarks"));

        // paid through the gateway's page, the report is found again in My Transactions and its status by its key
        PaymentRoutes.pay("9876543210");
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).check(R.id.easyPayRadioButton);
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();
        Fragment status = top(folio, PaymentStatus.class);
        assertEquals("Transaction successful", ((TextView) status.getView().findViewById(R.id.serviceDescripton)).getText().toString());
        status.getView().findViewById(R.id.paymentDoneButton).performClick();
        // paymentDoneButton must pop back to home, leaving the back stack empty.
        AppRun.waitFor("home again", () -> folio.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // clickMenuItem must return true, or the My Transactions screen was not opened.
        assertTrue(shadowOf(folio).clickMenuItem(R.id.action_my_transactions));
        RecyclerView items = top(folio, MyTransactions.class).getView().findViewById(R.id.myTransactionsRecyclerView);
        // getChildCount counts laid-out rows, so exactly one row must show the transaction.
        AppRun.waitFor("the report's transaction", () -> items.getChildCount() == 1);
        assertEquals("MISSING_LOST_DOC", ((TextView) items.getChildAt(0).findViewById(R.id.transactionDescriptionTV)).getText().toString());
        items.getChildAt(0).findViewById(R.id.checkStatusTV).performClick();
        DialogFragment check = AppRun.dialog(folio, "checkStatusDialog");
        AppRun.waitFor("status view", () -> check.getView() != null);
        // The status dialog's transaction id must equal the key inside the report body sent with
        // the payment.
        assertEquals(report.getString("key"), ((TextView) check.getView().findViewById(R.id.transactionIdVal)).getText().toString());
        assertEquals("Under verification at the department", ((TextView) check.getView().findViewById(R.id.statusVal)).getText().toString());
    }

    @Test
    public void requestEventBandobast() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = (Parent) open(folio, Constants.SERVICE_PERMISSION_EVENT_BANDHOBUST, EventBandhobust.class);
        View root = form.getView();
        AppRun.waitFor("the kinds of event", () -> LocatorTest.field(form, "serviceList") != null);
        pick(folio, root.findViewById(R.id.serviceTypeET), "Public meeting");
        root.findViewById(R.id.btnServiceContinue).performClick();

        View applicant = root.findViewById(R.id.applicantDetailsView);
        this.<EditText>in(applicant, R.id.applicantNameET).setText("Ravi");
        this.<EditText>in(applicant, R.id.applicantSurnameET).setText("Kumar");
        applicant.findViewById(R.id.maleRadioButton).performClick();
        this.<EditText>in(applicant, R.id.ageET).setText("34");
        this.<EditText>in(applicant, R.id.occupationET).setText("Organiser");
        AppRun.pick(folio, applicant, R.id.relationshipTypeET, R.id.relationshipTypeSpinner, folio.getString(R.string.self));
        this.<EditText>in(applicant, R.id.emailET).setText("ravi@example.com");
        applicant.findViewById(R.id.applicantDetailsContinueButton).performClick();

        View address = root.findViewById(R.id.applicantAddressDetailsView);
        AppRun.waitFor("the address", () -> address.getVisibility() == View.VISIBLE);
        AppRun.pick(folio, address, R.id.districtNameET, R.id.districtSpinner, "Hyderabad");
        this.<EditText>in(address, R.id.cityET).setText("Hyderabad");
        this.<EditText>in(address, R.id.doorNoET).setText("6-3-45");
        this.<EditText>in(address, R.id.localityET).setText("Abids");
        this.<EditText>in(address, R.id.pincodeET).setText("500001");
        address.findViewById(R.id.applicantAddressDetailsContinueButton).performClick();

        View event = root.findViewById(R.id.commissionerateDetailsView);
        AppRun.waitFor("the commissionerates", () -> event.getVisibility() == View.VISIBLE);
        AppRun.pick(folio, event, R.id.districtCommissionerateET, R.id.districtCommissionerateSpinner, "Hyderabad Commissionerate");
        event.findViewById(R.id.yesRadioButton).performClick();
        AppRun.pick(folio, event, R.id.policeStationET, R.id.policeStationSpinner, "Abids");
        this.<EditText>in(event, R.id.remarksET).setText("Meeting at the grounds");
        // the event ends before it starts
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5);
        // From is five days ahead and To four days ahead, one day before From, so Continue is
        // refused with should_not_be_less_than.
        eventDate(event, EVENT_FROM, day);
        day.add(Calendar.DAY_OF_MONTH, -1);
        eventDate(event, EVENT_TO, day);
        event.findViewById(R.id.commissionerateDetailsContinueButton).performClick();
        assertEquals(folio.getString(R.string.should_not_be_less_than, folio.getString(R.string.to_date),
                folio.getString(R.string.from_date)), ShadowToast.getTextOfLatestToast());
        // Adding three days puts To seven days ahead, two after From, and the count shows 3, so
        // both ends are counted.
        day.add(Calendar.DAY_OF_MONTH, 3);
        eventDate(event, EVENT_TO, day);
        assertEquals(folio.getString(R.string.sla_cnt_days).replace("!COUNT_DAYS!", "3"), text(event, R.id.noOfDaysET));
        event.findViewById(R.id.commissionerateDetailsContinueButton).performClick();

        // the fees of three days, then the courier, the proofs and the payment
        View courier = root.findViewById(R.id.courierDetailsView);
        AppRun.waitFor("the courier", () -> courier.getVisibility() == View.VISIBLE);
        courier.findViewById(R.id.courierDetailsProceedButton).performClick();
        View proofs = root.findViewById(R.id.uploadProofsView);
        AppRun.waitFor("the proofs", () -> proofs.getVisibility() == View.VISIBLE);
        AppRun.attachDocuments(form);
        proofs.findViewById(R.id.uploadDocContinueButton).performClick();
        PaymentValues values = pay(folio, root.findViewById(R.id.paymentDetailsView));
        // The body names the event kind picked at the start.
        assertEquals("6035", values.getAmountToBePaid());
        assertEquals("236", values.getActionId());
        assertEquals("Public meeting", new JSONObject(values.getBodyJson()).getString("certificatesservicerequiredname"));
    }

    /**
     * Field ids of one date in day, month and year order, the order in which eventDate writes
     * them.
     */
    private static final int[] EVENT_FROM = {R.id.eventFromDayET, R.id.eventFromMonthET, R.id.eventFromYearET};
    private static final int[] EVENT_TO = {R.id.eventToDayET, R.id.eventToMonthET, R.id.eventToYearET};

    /** Types a date into the event's day, month and year fields. */
    private static void eventDate(View section, int[] fields, Calendar date) {
        // Calendar.MONTH is zero-based, hence the +1. Day and month are zero-padded to two digits
        // and the year is written as it is, so day 5 and month index 2 give 05 and 03.
        int[] parts = {date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR)};
        for (int i = 0; i < 3; i++) {
            ((EditText) section.findViewById(fields[i])).setText(String.format(Locale.US, i < 2 ? "%02d" : "%d", parts[i]));
        }
    }

    private static String text(View section, int id) {
        return ((TextView) section.findViewById(id)).getText().toString();
    }

    /** Confirms the details and proceeds to pay; the values that the payment modes were given. */
    static PaymentValues pay(TAppFolio folio, View payment) {
        // The details are confirmed through confirmDialog, and the helper stops at the payment
        // modes without choosing one.
        payment.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirmation view", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        // The values are read from the dialog's paymentValues field through LocatorTest.field.
        return (PaymentValues) LocatorTest.field(modes, "paymentValues");
    }

    /**
     * The unchecked cast lets a caller name the view type, as in this.<EditText>in(...); a wrong
     * type fails with ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T in(View section, int id) {
        return (T) section.findViewById(id);
    }

    static TAppFolio startAtHome() throws Exception {
        // The mobile number is stored before launch, so the launched app finds a user number.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        // Home is recognised by its fragment tag home.
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** Opens a service by its id, as the app's lists do, and waits for its screen. */
    static Fragment open(TAppFolio folio, int serviceId, Class<? extends Fragment> screen) {
        // Launches the service the way the app's lists do, then waits through top for the screen
        // asked for.
        folio.launchServiceBasedOnId(serviceId);
        return top(folio, screen);
    }

    /** Waits for a screen of that class on top. */
    static Fragment top(TAppFolio folio, Class<? extends Fragment> screen) {
        // The one-element array lets the lambda keep the fragment it found. The wait ends once it
        // is an instance of the class asked for and has a view.
        Fragment[] top = new Fragment[1];
        AppRun.waitFor(screen.getSimpleName(), () -> screen.isInstance(top[0] = folio.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)) && top[0].getView() != null);
        return top[0];
    }

    /** Waits for a new dialog (one shown after this call). */
    static Dialog waitForDialog() {
        // The dialog that was latest before the call is remembered, so a dialog the shadow already
        // recorded is not taken as the answer; the new one must also be showing.
        Dialog before = ShadowDialog.getLatestDialog();
        Dialog[] shown = new Dialog[1];
        AppRun.waitFor("a dialog", () -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0] != before
                && shown[0].isShowing());
        return shown[0];
    }

    static String dialogMessage(Dialog dialog) {
        // assertNotNull makes a dialog without confirmMessageTV fail the assertion instead of
        // throwing a null pointer.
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
        // The picker's list is laid out 5000 pixels tall so every item of these short lists is a
        // child; an item below that height would not be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // contains compares whole texts, so a row matches only if one of its texts equals the
            // name. The first match is clicked, the helper waits for the picker to leave the
            // container, and no match fails the test.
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
        // A view's own text is added before its children's, depth first, and a TextView that is
        // also a ViewGroup adds both.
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
