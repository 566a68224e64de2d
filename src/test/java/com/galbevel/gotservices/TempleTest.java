/*
 * Drives the temple bookings, prasadam orders, offerings and donations under Robolectric, from the
 * home screen to the payment modes dialog. Along the way it checks charges, refused counts and
 * dates, and field errors. Each test calls startAtHome, then open, which launches a service by id
 * and returns the fragment tagged "service" plus that id. The test then fills the screen in the
 * order its sections appear. The helpers select, pickDate, pickInSearch and confirmAndPay wait on
 * the screen before and after acting, because lists, calendars and dialogs are filled after the
 * screen opens. Several helpers are static and package-private, so other tests in the package can
 * reuse them.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.calendarcard.CardGridItem;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.endowment.MeeSevaEndowmentOnlineSeva;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import gateway.Data;

/** The temples' bookings: each opened as the temples' list opens it, filled in, up to the payment. */
@RunWith(RobolectricTestRunner.class)
public class TempleTest {

    /**
     * Runs before each test and pairs with tearDown, so no test leaves the gateway running for the
     * next one.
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
    public void bookASevaForADateAndABatch() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA);
        View root = form.getView();
        // The form is taken as loaded once its application number reads SSR000001.
        AppRun.waitFor("application number", () -> "SSR000001".equals(text(root, R.id.appliationNumberET)));

        // The seva is picked before its batch. select waits until each name is listed, so a list
        // that fills only after the previous pick still works.
        select(root, R.id.sevaNameSpinner, "Suprabhatha Seva");
        select(root, R.id.sevaBatchSpinner, "5:00 AM");
        View devotee = root.findViewById(R.id.devoteeDetailsView);
        // Charges appear after the batch is picked, and the wait ignores text that is blank or
        // only spaces.
        AppRun.waitFor("charges", () -> !text(devotee, R.id.totalChargeTV).trim().equals(""));
        // One Suprabhatha Seva at the 5:00 AM batch costs ₹ 110.00, the amount confirmAndPay must
        // find at the end.
        assertEquals("₹ 110.00", text(devotee, R.id.totalChargeTV));
        ViewGroup details = root.findViewById(R.id.darshanamDetailsLayout);
        AppRun.waitFor("the seva's details", () -> details.getChildCount() > 0);
        // The row count is kept to compare after Continue, when the devotee has been found.
        int rows = details.getChildCount();

        root.findViewById(R.id.sevaBookingDateET).performClick();
        // Today must be an available day on the calendar, otherwise pickDate's wait for its cell
        // fails.
        pickDate(folio, today());
        assertEquals(today(), text(root, R.id.sevaBookingDateET));

        root.findViewById(R.id.darshanDetailsContinueButton).performClick();
        // The devotee's name is filled after Continue, so it is awaited before its value is
        // checked.
        AppRun.waitFor("devotee details", () -> !text(devotee, R.id.devoteeNameET).isEmpty());
        assertEquals("Ravi Kumar", text(devotee, R.id.devoteeNameET));
        // the seva's details stay shown once the devotee is found
        assertEquals(rows, details.getChildCount());
        TempleTest.<EditText>in(devotee, R.id.emailET).setText("ravi@example.com");
        // District, mandal and village are picked in this order, each awaited by select before it
        // is chosen.
        select(devotee, R.id.districtSpinner, "Hyderabad");
        select(devotee, R.id.mandalSpinner, "Amberpet");
        select(devotee, R.id.villageSpinner, "Golnaka");
        select(devotee, R.id.identityProofSpinner, "Aadhaar card");
        TempleTest.<EditText>in(devotee, R.id.idProofNumberET).setText("234567890123");
        devotee.findViewById(R.id.devoteeDetailsContinueButton).performClick();
        View applicant = root.findViewById(R.id.applicantRelationDetailsView);
        TempleTest.<EditText>in(applicant, R.id.applicantNameET).setText("Ravi Kumar");
        select(applicant, R.id.relationShipSpinner, "Son of");
        applicant.findViewById(R.id.applicantDetailsContineButton).performClick();
        // The documents are attached through the form's Parent fragment, which is why open returns
        // the fragment and not its view.
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        // The payment section holds the terms box, the proceed button and the amount, which must
        // read 110.00.
        confirmAndPay(folio, root.findViewById(R.id.paymentDetailsView), "110.00");
    }

    @Test
    public void bookARoomForAFreeDateAndAFullDateIsRefused() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_ROOM).getView();
        AppRun.waitFor("application number", () -> "SSM000001".equals(text(root, R.id.appliationNumberET)));
        select(root, R.id.roomTypeSpinner, "Cottage");
        // The room's date is typed straight into its field, so no calendar is opened for rooms.
        this.<EditText>in(root, R.id.roomBookingDateET).setText(today());
        root.findViewById(R.id.rommBookingContinueButton).performClick();

        RecyclerView rooms = root.findViewById(R.id.roomsRecyclerView);
        // The wait needs both rooms in the adapter and at least one laid out, since
        // RecyclerView.getChildAt only returns laid-out rows.
        AppRun.waitFor("rooms", () -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 2 && rooms.getChildCount() > 0);
        assertEquals("Sri Rama Nilayam", text(rooms.getChildAt(0), R.id.roomTitleTV));
        // Check availability on the first room, Sri Rama Nilayam, fills that row with its date
        // entries.
        rooms.getChildAt(0).findViewById(R.id.checkAvailabilityTV).performClick();
        // The first row is looked up again on each check and may be null, so it is guarded before
        // its five date entries are counted.
        AppRun.waitFor("the room's dates", () -> rooms.getChildAt(0) != null
                && ((ViewGroup) rooms.getChildAt(0).findViewById(R.id.horizontalRomBookingsLayout)).getChildCount() == 5);
        ViewGroup dates = rooms.getChildAt(0).findViewById(R.id.horizontalRomBookingsLayout);

        // the third day has no room left
        dates.getChildAt(2).findViewById(R.id.labelValue).performClick();
        // A full day answers with the no_rooms_available toast and picks nothing.
        assertEquals(folio.getString(R.string.no_rooms_available), ShadowToast.getTextOfLatestToast());

        // The first of the five entries is today's, as the expected message ends with today().
        dates.getChildAt(0).findViewById(R.id.labelValue).performClick();
        String picked = String.format("%s: %s On %s", folio.getString(R.string.selected_room), "Sri Rama Nilayam", today());
        // The message reads selected_room, then the room's title, then " On " and the date. It is
        // awaited because it follows the tap rather than coming with it.
        AppRun.waitFor("the room picked", () -> picked.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSoldOutDateIsRefused() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA).getView();
        select(root, R.id.sevaNameSpinner, "Kalyanam");
        select(root, R.id.sevaBatchSpinner, "10:00 AM");
        // The charges showing means the seva and batch were taken before the calendar is opened.
        AppRun.waitFor("charges", () -> !text(root.findViewById(R.id.devoteeDetailsView), R.id.totalChargeTV).trim().equals(""));

        root.findViewById(R.id.sevaBookingDateET).performClick();
        // Today is sold out for Kalyanam at 10:00 AM. Tapping it shows the no_date_available
        // toast, leaves the date field empty and keeps the calendar's dialog open, as the next
        // three checks show.
        DialogFragment calendar = pickDate(folio, today());
        assertEquals(folio.getString(R.string.no_date_available), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(root, R.id.sevaBookingDateET));
        assertNotNull(calendar.getDialog());
    }

    @Test
    public void theCalendarClosesWhenTheScreenIsRecreated() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_SEVA).getView();
        select(root, R.id.sevaNameSpinner, "Suprabhatha Seva");
        select(root, R.id.sevaBatchSpinner, "5:00 AM");
        root.findViewById(R.id.sevaBookingDateET).performClick();
        // The calendar is the dialog fragment tagged calendarDialog, and its view shows it is open
        // before the activity is recreated.
        AppRun.waitFor("calendar", () -> AppRun.dialog(folio, "calendarDialog").getView() != null);

        // recreate returns the new activity, and its fragment manager is the one checked, so the
        // calendar must not be restored into it.
        TAppFolio again = AppRun.recreate(folio);
        AppRun.waitFor("the calendar closed", () -> again.getSupportFragmentManager().findFragmentByTag("calendarDialog") == null);
    }

    @Test
    public void bookAnOnlineSevaFromTheCalendar() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_ENDOWMENT_ONLINE_SEVA).getView();
        // A count above 1 means entries beyond the first have loaded. select likewise only accepts
        // a name found at a position above 0.
        AppRun.waitFor("temples", () -> ((Spinner) root.findViewById(R.id.templeNameSpinner)).getCount() > 1);
        // Tapping the name field opens the searchable picker that pickInSearch works on.
        root.findViewById(R.id.templeNameET).performClick();
        pickInSearch(folio, "Sri Sita Ramachandra Swamy Temple, Bhadrachalam");
        root.findViewById(R.id.templeDetailsContinueButton).performClick();

        Fragment[] booking = new Fragment[1];
        // The booking opens as its own fragment tagged onlineSevaBooking, so its view is fetched
        // from the fragment manager.
        AppRun.waitFor("the booking", () -> (booking[0] = folio.getSupportFragmentManager().findFragmentByTag("onlineSevaBooking")) != null
                && booking[0].getView() != null);
        View form = booking[0].getView();
        AppRun.waitFor("sevas", () -> ((Spinner) form.findViewById(R.id.sevaNameSpinner)).getCount() > 1);
        form.findViewById(R.id.sevaNameET).performClick();
        pickInSearch(folio, "Suprabhatha Seva");
        // Picking Suprabhatha Seva here fills its charge, ₹ 100.00.
        assertEquals("₹ 100.00", text(form, R.id.sevaChargeTV));

        form.findViewById(R.id.proceedToPayButton).performClick();
        // Proceeding before a date is picked is refused with please_select_seva_booking_date.
        assertEquals(folio.getString(R.string.please_select_seva_booking_date), ShadowToast.getTextOfLatestToast());

        // The tap sits inside the condition, so every check that finds no calendarDialog fragment
        // taps the date field again.
        AppRun.waitFor("the seva's dates", () -> {
            form.findViewById(R.id.sevaBookingDateET).performClick();
            return folio.getSupportFragmentManager().findFragmentByTag("calendarDialog") != null;
        });
        pickDate(folio, today());
        assertEquals(today(), text(form, R.id.sevaBookingDateET));
        this.<EditText>in(form, R.id.devoteeNameET).setText("Ravi Kumar");
        form.findViewById(R.id.proceedToPayButton).performClick();
        // Proceed on this screen opens the payment modes directly, without the confirm dialog used
        // in confirmAndPay.
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        // The shown amount is stripped of ": " and ₹ before it is compared with 100.00.
        assertEquals("100.00", text(modes.getView(), R.id.amountToBePaidTV).replace(": ", "").replace("₹", "").trim());
    }

    @Test
    public void aTemplesOnlineSevaButtonOpensTheOnlineSeva() throws Exception {
        TAppFolio folio = startAtHome();
        HomeTest.openCategory(folio, "Bookings & Donations");
        // The temple's name text sits two levels below its row, so its grandparent is the row
        // holding the online seva button.
        View row = (View) HomeTest.waitForText(folio, "Sri Raja Rajeswara Swamy Temple, Vemulawada").getParent().getParent();
        AppRun.waitFor("online seva", () -> row.findViewById(R.id.onlineSevaTV).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.onlineSevaTV).performClick();
        // The prerequisites screen must be passed with Proceed before the online seva opens.
        HomeTest.waitForTop(folio, "preRequisites").getView().findViewById(R.id.proceedButton).performClick();
        // The fragment tagged service310 must be the online seva screen itself.
        Fragment onlineSeva = HomeTest.waitForTop(folio, "service310");
        assertTrue(onlineSeva instanceof MeeSevaEndowmentOnlineSeva);
        // the online seva's temples hold the temple whose button opened it
        View root = onlineSeva.getView();
        AppRun.waitFor("temples", () -> ((Spinner) root.findViewById(R.id.templeNameSpinner)).getCount() > 1);
        root.findViewById(R.id.templeNameET).performClick();
        // pickInSearch only passes if the temple whose button opened the screen is among the
        // picker's items.
        pickInSearch(folio, "Sri Raja Rajeswara Swamy Temple, Vemulawada");
    }

    @Test
    public void orderTalambraluWithDelivery() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_RAMULAVARI_TALAMBRALU).getView();
        AppRun.waitFor("application number", () -> "STB000001".equals(text(root, R.id.applicationNumberET)));
        EditText packets = in(root, R.id.noOfPacketsET);
        packets.setText("3");
        // Three packets exceed the limit, so the max_2_packets toast is shown and the field is
        // cleared, as checked next.
        AppRun.waitFor("the count refused", () -> folio.getString(R.string.max_2_packets).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", packets.getText().toString());

        packets.setText("2");
        root.findViewById(R.id.packetDetailsContineButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // For two packets the packet charge is ₹ 300.00 and the courier ₹ 80.00. The total is
        // matched with contains on 390.00, which is 10.00 more than those two lines.
        AppRun.waitFor("charges", () -> text(payment, R.id.totalChargeTV).contains("390.00"));
        assertEquals("₹ 300.00", text(payment, R.id.packetChargeTV));
        assertEquals("₹ 80.00", text(payment, R.id.courierChargeTV));
    }

    @Test
    public void anEmptyFieldsMessageNamesTheField() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_RAMULAVARI_TALAMBRALU).getView();
        // Continue with no packet count sets an error on the count field that names the field.
        tap(root, R.id.packetDetailsContineButton);
        assertEquals("Please enter Number of packets", String.valueOf(this.<EditText>in(root, R.id.noOfPacketsET).getError()));

        // A second service is opened on the same activity without clearing the back stack.
        View temples = open(folio, Constants.MEESEVA_ENDOWMENT_ONLINE_SEVA).getView();
        AppRun.waitFor("temples", () -> ((Spinner) temples.findViewById(R.id.templeNameSpinner)).getCount() > 1);
        tap(temples, R.id.templeDetailsContinueButton);
        // A missing temple is reported as a toast, not as a field error.
        assertEquals("Please select Temple name", ShadowToast.getTextOfLatestToast());
        // open asserts that no toast has been shown, so without this reset the toast just checked
        // would fail the next open.
        ShadowToast.reset();

        View room = open(folio, Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_ROOM).getView();
        select(room, R.id.roomTypeSpinner, "Cottage");
        this.<EditText>in(room, R.id.roomBookingDateET).setText(today());
        tap(room, R.id.rommBookingContinueButton);
        RecyclerView rooms = room.findViewById(R.id.roomsRecyclerView);
        AppRun.waitFor("rooms", () -> rooms.getChildCount() > 0);
        tap(rooms.getChildAt(0), R.id.checkAvailabilityTV);
        AppRun.waitFor("the room's dates", () -> rooms.getChildAt(0) != null
                && ((ViewGroup) rooms.getChildAt(0).findViewById(R.id.horizontalRomBookingsLayout)).getChildCount() == 5);
        // The first date entry picks the room and reveals the devotee section.
        tap(((ViewGroup) rooms.getChildAt(0).findViewById(R.id.horizontalRomBookingsLayout)).getChildAt(0), R.id.labelValue);
        View devotee = room.findViewById(R.id.devoteeDetailsView);
        // isShown only holds once the section and all its parents are visible.
        AppRun.waitFor("devotee details", devotee::isShown);
        this.<EditText>in(devotee, R.id.devoteeNameET).setText("Ravi Kumar");
        this.<EditText>in(devotee, R.id.emailET).setText("ravi@example.com");
        select(devotee, R.id.districtSpinner, "Hyderabad");
        select(devotee, R.id.mandalSpinner, "Amberpet");
        select(devotee, R.id.villageSpinner, "Golnaka");
        select(devotee, R.id.identityProofSpinner, "Aadhaar card");
        // The ID number is left blank, and the error names the identity proof picked, Aadhaar
        // card.
        tap(devotee, R.id.devoteeDetailsContinueButton);
        assertEquals("Please enter Aadhaar card Number", String.valueOf(this.<EditText>in(devotee, R.id.idProofNumberET).getError()));
    }

    /** Taps a view that the user sees. */
    private static void tap(View section, int id) {
        View view = section.findViewById(id);
        // A view that is not shown fails here, so a test cannot click through a section the user
        // could not see.
        assertTrue(view.isShown());
        view.performClick();
    }

    @Test
    public void orderTheJatharaPrasadamWithDelivery() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.SSJPS_MEDARAM).getView();
        EditText packets = in(root, R.id.noOfPacketsET);
        packets.setText("6");
        // Six packets exceed the limit of five and are cleared.
        AppRun.waitFor("the count refused", () -> folio.getString(R.string.max_5_packets).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", packets.getText().toString());

        packets.setText("2");
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The charges update from the count alone, with no continue button: 2 packets give ₹
        // 200.00 plus ₹ 100.00 courier, with the total matched on 310.00.
        AppRun.waitFor("charges", () -> text(payment, R.id.totalChargeTV).contains("310.00"));
        assertEquals("₹ 200.00", text(payment, R.id.packetChargeTV));
        assertEquals("₹ 100.00", text(payment, R.id.courierChargeTV));
        // Here the application number is awaited only after the charges.
        AppRun.waitFor("application number", () -> "SSJ000001".equals(text(root, R.id.applicationNumberET)));
        fillApplicant(root);
        confirmAndPay(folio, payment, "310.00");
    }

    @Test
    public void orderShivaratriPrasadamWithDelivery() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_ENDOWMENT_SHIVARATRI_PRASADAM_SEVA).getView();
        this.<EditText>in(root, R.id.noOfPacketsET).setText("3");
        View payment = root.findViewById(R.id.paymentDetailsView);
        // Three packets give a packet charge of ₹ 150.00 and a total containing 280.00; no courier
        // line is checked.
        AppRun.waitFor("charges", () -> text(payment, R.id.totalChargeTV).contains("280.00"));
        assertEquals("₹ 150.00", text(payment, R.id.packetChargeTV));
        // Any non-empty application number will do, since this test checks no prefix.
        AppRun.waitFor("application number", () -> !text(root, R.id.applicationNumberET).isEmpty());
        fillApplicant(root);
        confirmAndPay(folio, payment, "280.00");
    }

    /** The applicant's name, mobile number and e-mail, and the address that the packets go to. */
    private static void fillApplicant(View root) {
        // Fields are set with no waits, so their section must already be laid out; a missing id
        // makes findViewById return null and setText throw NullPointerException.
        TempleTest.<EditText>in(root, R.id.applicantNameET).setText("Ravi Kumar");
        TempleTest.<EditText>in(root, R.id.mobileNumberET).setText("9876543210");
        TempleTest.<EditText>in(root, R.id.emailET).setText("ravi@example.com");
        TempleTest.<EditText>in(root, R.id.doorNoET).setText("1-2-3");
        TempleTest.<EditText>in(root, R.id.localityET).setText("Begumpet");
        TempleTest.<EditText>in(root, R.id.villageNameET).setText("Begumpet");
        TempleTest.<EditText>in(root, R.id.districtNameET).setText("Hyderabad");
        TempleTest.<EditText>in(root, R.id.stateNameET).setText("Telangana");
        TempleTest.<EditText>in(root, R.id.pincodeET).setText("500016");
    }

    @Test
    public void bookTheBangaramOfferingForTheDevoteesWeight() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.SSJPS_MEDARAM_BANGARAM).getView();
        // A weight of 0 is refused with the p_e_v_weight_of_devotee error on the field.
        this.<EditText>in(root, R.id.weightOfdevoteeET).setText("0");
        root.findViewById(R.id.weightOfdevoteeContineButton).performClick();
        assertEquals(folio.getString(R.string.p_e_v_weight_of_devotee), String.valueOf(this.<EditText>in(root, R.id.weightOfdevoteeET).getError()));

        this.<EditText>in(root, R.id.weightOfdevoteeET).setText("55");
        root.findViewById(R.id.weightOfdevoteeContineButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // A weight of 55 gives ₹ 3300.00 (55 × 60), and the total contains 3310.00.
        AppRun.waitFor("charges", () -> text(payment, R.id.totalChargeTV).contains("3310.00"));
        assertEquals("₹ 3300.00", text(payment, R.id.bangaramamountTV));
        TempleTest.<EditText>in(root, R.id.devoteenameET).setText("Ravi Kumar");
        TempleTest.<EditText>in(root, R.id.bangaramdevoteenameET).setText("Ravi Kumar");
        TempleTest.<EditText>in(root, R.id.doorNoET).setText("1-2-3");
        TempleTest.<EditText>in(root, R.id.localityET).setText("Begumpet");
        TempleTest.<EditText>in(root, R.id.villageNameET).setText("Begumpet");
        TempleTest.<EditText>in(root, R.id.mandalNameET).setText("Secunderabad");
        TempleTest.<EditText>in(root, R.id.districtNameET).setText("Hyderabad");
        TempleTest.<EditText>in(root, R.id.stateNameET).setText("Telangana");
        TempleTest.<EditText>in(root, R.id.pincodeET).setText("500016");
        TempleTest.<EditText>in(root, R.id.mobileNumberET).setText("9876543210");
        TempleTest.<EditText>in(root, R.id.emailET).setText("ravi@example.com");
        confirmAndPay(folio, payment, "3310.00");
    }

    @Test
    public void bookTheBonaluOffering() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_BONALU_OFFERING_SERVICE).getView();
        // The form is taken as loaded once its application number reads BON000001.
        AppRun.waitFor("application number", () -> "BON000001".equals(text(root, R.id.applicationNumberET)));
        fillBonalu(root);
        // This Continue closes the address section filled by fillBonalu and reveals the payment
        // section.
        root.findViewById(R.id.applicantAddressDetailsContinueButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The domestic offering shows ₹ 516.00 and a total of 526.00; the international one below
        // shows ₹ 1116.00 and 1166.00.
        AppRun.waitFor("charges", () -> text(payment, R.id.totalChargeTV).contains("526.00"));
        assertEquals("₹ 516.00", text(payment, R.id.packetChargeTV));
        confirmAndPay(folio, payment, "526.00");
    }

    @Test
    public void bookTheInternationalBonaluOffering() throws Exception {
        // The isNriUser flag and an e-mail are stored before startAtHome launches the app, so they
        // are in place when the screen opens.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("isNriUser", "Y");
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("email", "ravi@example.org");
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.INTERNATIONAL_SERVICE_MEESEVA_BONALU_OFFERING_SERVICE).getView();
        // The international form's application numbers use the IBN prefix.
        AppRun.waitFor("application number", () -> "IBN000001".equals(text(root, R.id.applicationNumberET)));
        fillBonalu(root);
        // Only the international form has a country field, and it is set after the fields both
        // forms share.
        this.<EditText>in(root, R.id.countryNameET).setText("India");
        root.findViewById(R.id.applicantAddressDetailsContinueButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> text(payment, R.id.totalChargeTV).contains("1166.00"));
        assertEquals("₹ 1116.00", text(payment, R.id.packetChargeTV));
        confirmAndPay(folio, payment, "1166.00");
    }

    /** The applicant, the seva for today and the address of a bonalu offering. */
    private static void fillBonalu(View root) {
        TempleTest.<EditText>in(root, R.id.applicantNameET).setText("Ravi Kumar");
        TempleTest.<EditText>in(root, R.id.mobileNumberET).setText("9876543210");
        TempleTest.<EditText>in(root, R.id.emailET).setText("ravi@example.com");
        // The seva list names temples, and the name must match an item's text exactly, including
        // the comma with no space after it.
        select(root, R.id.sevaNameSpinner, "Sri Ujjaini Mahakali Temple,Secunderabad");
        TempleTest.<EditText>in(root, R.id.devoteeNameET).setText("Ravi Kumar");
        // The date is typed as today in dd/MM/yyyy, not picked from a calendar.
        TempleTest.<EditText>in(root, R.id.sevaBookingDateET).setText(today());
        TempleTest.<EditText>in(root, R.id.gothramNameET).setText("Kashyapa");
        // The address fields below belong to the next section, which this Continue reveals.
        root.findViewById(R.id.applicantDetailsContinueButton).performClick();
        TempleTest.<EditText>in(root, R.id.doorNoET).setText("1-2-3");
        TempleTest.<EditText>in(root, R.id.localityET).setText("Begumpet");
        TempleTest.<EditText>in(root, R.id.villageNameET).setText("Begumpet");
        TempleTest.<EditText>in(root, R.id.districtNameET).setText("Hyderabad");
        TempleTest.<EditText>in(root, R.id.stateNameET).setText("Telangana");
        TempleTest.<EditText>in(root, R.id.pincodeET).setText("500016");
    }

    @Test
    public void bookAGaneshTemplePooja() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.GANESHTEMPLE).getView();
        select(root, R.id.templeNameSpinner, "Khairatabad Ganesh Temple");
        select(root, R.id.serviceNameSpinner, "Ganapathi Homam");
        View devotee = root.findViewById(R.id.devoteeDetailsView);
        // The total is compared whole: ₹ 520.00 for one Ganapathi Homam.
        AppRun.waitFor("charges", () -> "₹ 520.00".equals(text(devotee, R.id.totalChargeTV)));
        // the service is asked for again as its list settles; each answer clears the date
        AppRun.waitFor("the pooja's answers", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        // The maximum tickets field reads 2 once the answers are in.
        assertEquals("2", text(root, R.id.et_max_tickets));
        // This form's date is typed as dd-MM-yyyy with dashes, unlike the slashes of today().
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        TempleTest.<EditText>in(root, R.id.sevaBookingDateET).setText(date);
        root.findViewById(R.id.darshanDetailsContinueButton).performClick();
        AppRun.waitFor("devotee details", () -> "Ravi Kumar".equals(text(devotee, R.id.devoteeNameET)));
        TempleTest.<EditText>in(devotee, R.id.gothramNameEdt).setText("Kashyapa");
        TempleTest.<EditText>in(devotee, R.id.emailET).setText("ravi@example.com");
        root.findViewById(R.id.devoteeDetailsContinueButton).performClick();
        // The whole form is passed to confirmAndPay, which finds the terms box, proceed button and
        // amount anywhere inside it.
        confirmAndPay(folio, root, "520.00");
    }

    @Test
    public void makeAGaneshTempleDonation() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.GANESHTEMPLE_DONATION).getView();
        select(root, R.id.donationCategorySpinner, "General");
        select(root, R.id.donationServiceSpinner, "Annadanam");
        EditText amount = in(root, R.id.donationAmtEdt);
        amount.setText("100");
        root.findViewById(R.id.donationInfoContinueButton).performClick();
        // An amount of 100 is under the minimum, and the min_donation toast names 116.
        assertEquals(folio.getString(R.string.min_donation, "116"), ShadowToast.getTextOfLatestToast());

        amount.setText("516");
        // The donation type self is picked after a valid amount. Continue then reveals the donor
        // section and hides itself, as checked next.
        select(root, R.id.donationTypeSpinner, folio.getString(R.string.self));
        root.findViewById(R.id.donationInfoContinueButton).performClick();
        View donor = root.findViewById(R.id.devoteeDetailsView);
        assertEquals(View.VISIBLE, donor.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.donationInfoContinueButton).getVisibility());
        fillDonor(donor);
        confirmAndPay(folio, root.findViewById(R.id.paymentDetailsView), "516.00");
    }

    @Test
    public void aGaneshTempleDonationTakesTheAmountPicked() throws Exception {
        takesTheAmountPicked(Constants.GANESHTEMPLE_DONATION);
    }

    @Test
    public void aGaneshTempleAnnadanamIsDonatedForTheDatePicked() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.GANESHTEMPLE_DONATION).getView();
        select(root, R.id.donationCategorySpinner, "Nitya Annadana");
        select(root, R.id.donationServiceSpinner, "Annadanam");
        root.findViewById(R.id.et_dob).performClick();
        // The date dialog opens on its default day, which is accepted as it is; the day is read
        // from the picker before OK is tapped.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the + 1. The string is year/month/day with no
        // zero padding, so month index 2 and day 5 end in "/3/5".
        String picked = date.getDatePicker().getYear() + "/" + (date.getDatePicker().getMonth() + 1) + "/" + date.getDatePicker().getDayOfMonth();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        donateAsSelf(folio, root, "1116.00");
        // The first entry that Data.numbers lists under DON is looked up with Data.find, and its
        // annadana_date must equal the day read from the picker.
        assertEquals(picked, Data.find(Data.numbers("DON").get(0)).getString("annadana_date"));
    }

    @Test
    public void aGaneshTempleDonationWithNoUpperBoundTakesTheAmountTyped() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.GANESHTEMPLE_DONATION).getView();
        select(root, R.id.donationCategorySpinner, "General");
        select(root, R.id.donationServiceSpinner, "Temple Development");
        TempleTest.<EditText>in(root, R.id.donationAmtEdt).setText("2516");
        // The amount keeps the typed 2516 rather than being replaced after the service is picked.
        assertEquals("2516", text(root, R.id.donationAmtEdt));
        donateAsSelf(folio, root, "2516.00");
    }

    @Test
    public void aGaneshTempleDonationKeepsTheWholeAmountAfterGeneral() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.GANESHTEMPLE_DONATION).getView();
        select(root, R.id.donationCategorySpinner, "General");
        select(root, R.id.donationServiceSpinner, "Gosamrakshana");
        select(root, R.id.donationCategorySpinner, "Shashwatha Annadanam");
        select(root, R.id.donationServiceSpinner, "Annadanam");
        // After switching from General and Gosamrakshana to Shashwatha Annadanam, the amount field
        // holds the full 100116 and is not cut short.
        assertEquals("100116", text(root, R.id.donationAmtEdt));
    }

    @Test
    public void aGaneshTempleRoomsDonationIsTheAmountTimesTheRooms() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.GANESHTEMPLE_DONATION).getView();
        select(root, R.id.donationCategorySpinner, "Chowltry");
        select(root, R.id.donationServiceSpinner, "Rooms");
        TempleTest.<EditText>in(root, R.id.roomsOrSuitesEdt).setText("2");
        // Two rooms give 10000, that is 5000 for each room.
        assertEquals("10000", text(root, R.id.donationAmtEdt));
    }

    @Test
    public void makeADonationToATempleOfTheConfiguration() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.SRI_UJJAINI_TEMPLE_DONATION).getView();
        // On this screen the amount is typed before the service is picked, and no category is
        // chosen.
        TempleTest.<EditText>in(root, R.id.donationAmtEdt).setText("1116");
        select(root, R.id.donationServiceSpinner, "Annadanam");
        select(root, R.id.donationTypeSpinner, folio.getString(R.string.self));
        root.findViewById(R.id.donationInfoContinueButton).performClick();
        View donor = root.findViewById(R.id.devoteeDetailsView);
        // This donor section asks for an identity proof, spelled Aadhaar Card with a capital C.
        select(donor, R.id.identityProofSpinner, "Aadhaar Card");
        fillDonor(donor);
        confirmAndPay(folio, root.findViewById(R.id.paymentDetailsView), "1116.00");
    }

    /** Donated by the user (self), the donor's details filled: the payment modes open for the amount. */
    private static void donateAsSelf(TAppFolio folio, View root, String amount) {
        select(root, R.id.donationTypeSpinner, folio.getString(R.string.self));
        root.findViewById(R.id.donationInfoContinueButton).performClick();
        fillDonor(root.findViewById(R.id.devoteeDetailsView));
        confirmAndPay(folio, root.findViewById(R.id.paymentDetailsView), amount);
    }

    /** A donor's name, gothram, mobile number, e-mail and address, then on to the payment's section. */
    private static void fillDonor(View donor) {
        TempleTest.<EditText>in(donor, R.id.NameEdt).setText("Ravi Kumar");
        TempleTest.<EditText>in(donor, R.id.gothramNameEdt).setText("Kashyapa");
        TempleTest.<EditText>in(donor, R.id.mobileNumberET).setText("9876543210");
        TempleTest.<EditText>in(donor, R.id.emailET).setText("ravi@example.com");
        TempleTest.<EditText>in(donor, R.id.permanentAddressEdt).setText("1-2-3, Begumpet, Hyderabad");
        // This Continue leaves the donor section; callers then go on to confirmAndPay.
        donor.findViewById(R.id.devoteeDetailsContinueButton).performClick();
    }

    /** Accepts the terms (where the screen has them), proceeds and confirms: the payment modes open for the amount. */
    private static void confirmAndPay(TAppFolio folio, View payment, String amount) {
        View terms = payment.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        // Some screens have no terms check box, and findViewById then returns null.
        if (terms != null) {
            // performClick toggles the check box, so the box is expected to be unchecked before
            // this tap.
            terms.performClick();
        }
        payment.findViewById(R.id.proceedToPayButton).performClick();
        // The confirm dialog is the fragment tagged confirmDialog. Its view is built after the
        // fragment is added, hence the wait.
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirmation view", () -> confirm.getView() != null);
        // continueSubmitTV accepts the confirmation, after which the payment modes dialog is
        // expected.
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        // The shown amount is stripped of ": " and ₹, so a text such as ": ₹ 110.00" compares as
        // 110.00.
        assertEquals(amount, text(modes.getView(), R.id.amountToBePaidTV).replace(": ", "").replace("₹", "").trim());
    }

    @Test
    public void bookATempleSevaForADateAndATime() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.SRI_UJJAINI_TEMPLE_SEVA).getView();
        select(root, R.id.templeNameSpinner, "Sri Ujjaini Mahankali Temple");
        select(root, R.id.serviceNameSpinner, "Archana");
        // The ticket count is set before the seva is picked, and the total awaited afterwards is ₹
        // 210.00.
        TempleTest.<EditText>in(root, R.id.et_tickets).setText("2");
        select(root, R.id.sevaNameSpinner, "Kumkuma Archana");
        View devotee = root.findViewById(R.id.devoteeDetailsView);
        AppRun.waitFor("charges", () -> "₹ 210.00".equals(text(devotee, R.id.totalChargeTV)));
        select(root, R.id.sevaBatchSpinner, "07:00 AM");
        TempleTest.<EditText>in(root, R.id.sevaBookingDateET).setText(today());
        root.findViewById(R.id.darshanDetailsContinueButton).performClick();
        AppRun.waitFor("devotee details", () -> "Ravi Kumar".equals(text(devotee, R.id.devoteeNameET)));
        TempleTest.<EditText>in(devotee, R.id.emailET).setText("ravi@example.com");
        devotee.findViewById(R.id.devoteeDetailsContinueButton).performClick();
        View applicant = root.findViewById(R.id.applicantRelationDetailsView);
        TempleTest.<EditText>in(applicant, R.id.applicantNameET).setText("Ravi Kumar");
        select(applicant, R.id.relationShipSpinner, "Son of");
        applicant.findViewById(R.id.applicantDetailsContineButton).performClick();
        confirmAndPay(folio, root.findViewById(R.id.paymentDetailsView), "210.00");
    }

    @Test
    public void makeADonation() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_DONATIONS).getView();
        select(root, R.id.donationCategorySpinner, "General");
        select(root, R.id.donationServiceSpinner, "Annadanam");
        EditText amount = in(root, R.id.donationAmtEdt);
        amount.setText("100");
        root.findViewById(R.id.donationInfoContinueButton).performClick();
        // The minimum of 116 applies to these donations as well.
        assertEquals(folio.getString(R.string.min_donation, "116"), ShadowToast.getTextOfLatestToast());

        // 1116 clears the minimum, so Continue now reveals the devotee section.
        amount.setText("1116");
        select(root, R.id.donationTypeSpinner, folio.getString(R.string.self));
        root.findViewById(R.id.donationInfoContinueButton).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.devoteeDetailsView).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.donationInfoContinueButton).getVisibility());
    }

    @Test
    public void aDonationTakesTheAmountPicked() throws Exception {
        takesTheAmountPicked(Constants.MEESEVA_ENDOWMENT_SRI_SITA_RAMA_SWAMI_TEMPLE_DONATIONS);
    }

    @Test
    public void everyTempleServiceOpensItsScreen() throws Exception {
        TAppFolio folio = startAtHome();
        // Each id is launched in turn, and its screen is looked up by the tag "service" plus the
        // id.
        int[] services = {23, 24, 25, 146, 175, 178, 179, 180, 183, 26, 27, 151, 147, 323, 130, 150, 358, 362, 308, 310, 372, 373,
                3310, 4131, 367, 7773, 142, 144, 148, 374, 143, 145, 149, 363, 364, 371, 375, 117};
        for (int service : services) {
            folio.launchServiceBasedOnId(service);
            Fragment[] screen = new Fragment[1];
            AppRun.waitFor("service " + service, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + service)) != null
                    && screen[0].getView() != null);
            // A ComingSoon screen fails the test, with the id as the message.
            assertFalse(String.valueOf(service), screen[0] instanceof com.galbevel.gotservices.fragment.ComingSoon);
            // The back stack is cleared before the next id is launched.
            folio.clearFragmentBackStack();
        }
    }

    /** The donation form of that service puts the second Nitya Annadana amount picked into its amount field. */
    private static void takesTheAmountPicked(int service) throws Exception {
        View root = open(startAtHome(), service).getView();
        select(root, R.id.donationCategorySpinner, "Nitya Annadana");
        select(root, R.id.donationServiceSpinner, "Annadanam");
        // Picking Annadanam under Nitya Annadana fills the first amount, 1116; picking 2116 in the
        // amount list then replaces it.
        assertEquals("1116", text(root, R.id.donationAmtEdt));
        select(root, R.id.donationAmountSpinner, "2116");
        assertEquals("2116", text(root, R.id.donationAmtEdt));
    }

    /** Picks the entry of that name in the searchable picker that is open. */
    static void pickInSearch(TAppFolio folio, String name) {
        Fragment[] search = new Fragment[1];
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) != null
                && search[0].getView() != null && item(search[0].getView(), name) != null);
        item(search[0].getView(), name).performClick();
        // The picker must close after the pick, and isAdded turns false once it is removed.
        AppRun.waitFor("the picker closed", () -> !search[0].isAdded());
    }

    private static View item(View view, String name) {
        // An item is a searchItemView tagged with a JSONObject whose JSON text holds the name in
        // quotes, so "Seva" alone does not match an item named "Suprabhatha Seva".
        if (view.getId() == R.id.searchItemView && view.getTag() instanceof org.json.JSONObject
                && view.getTag().toString().contains("\"" + name + "\"")) {
            return view;
        }
        // Children are searched depth-first in order, and the first match wins; null comes back
        // when no view matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String today() {
        // Locale.US keeps the digits ASCII whatever the default locale, matching the dd/MM/yyyy
        // text the screens are checked against.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** Taps the date (dd/MM/yyyy) on the calendar of the available dates. */
    static DialogFragment pickDate(TAppFolio folio, String date) {
        // The calendar is the dialog fragment tagged calendarDialog, so a tap on the date field
        // must already have opened it.
        DialogFragment calendar = AppRun.dialog(folio, "calendarDialog");
        // The wait only passes when a cell for that date is on the calendar's current page.
        AppRun.waitFor("calendar", () -> calendar.getView() != null && cell(calendar.getView(), date) != null);
        cell(calendar.getView(), date).performClick();
        AppRun.waitFor("the date handled", () -> true);
        // The calendar is returned so a caller can check it stayed open after a refused date.
        return calendar;
    }

    private static View cell(View view, String date) {
        // A cell is any view tagged with a CardGridItem whose date, formatted as dd/MM/yyyy,
        // equals the one sought; items with no date are skipped.
        if (view.getTag() instanceof CardGridItem && ((CardGridItem) view.getTag()).getDate() != null
                && date.equals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(((CardGridItem) view.getTag()).getDate().getTime()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the list's entries, then picks the named one. */
    static void select(View root, int spinnerId, String name) {
        Spinner spinner = root.findViewById(spinnerId);
        // The position must be above 0, so a name found only at position 0 never counts as listed.
        AppRun.waitFor(name + " listed", () -> position(spinner, name) > 0);
        spinner.setSelection(position(spinner, name));
        // the screen hears of the pick after the list's next layout
        AppRun.waitFor(name + " picked", () -> name.equals(String.valueOf(spinner.getSelectedItem())) && !spinner.isLayoutRequested());
    }

    private static int position(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                return i;
            }
        }
        // Returns -1 when the name is absent. Items are compared through String.valueOf, so an
        // item's toString must give the name shown.
        return -1;
    }

    static TAppFolio startAtHome() throws Exception {
        // The mobile number is stored before the launch so the app finds it as it starts; tests
        // that store more values do so before calling this.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        // The activity following the launch is cast to TAppFolio, and the wait ends when the
        // fragment tagged home is a Home.
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** The service's screen, as the service lists open it. */
    static Parent open(TAppFolio folio, int serviceId) {
        // Launches the service by id, as the service lists do.
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        // Any toast shown so far fails the test. This catches a screen that toasts on opening, and
        // it means tests must reset toasts before opening another screen.
        assertNull(ShadowToast.getTextOfLatestToast());
        return (Parent) screen[0];
    }

    static String text(View section, int id) {
        // The view must be a TextView (an EditText qualifies); a missing id returns null and
        // throws NullPointerException here.
        return ((TextView) section.findViewById(id)).getText().toString();
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException where the caller uses
     * the result. Chained calls need a type witness such as TempleTest.<EditText>in, because with
     * no target type T becomes View and setText is not found.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T in(View section, int id) {
        return (T) section.findViewById(id);
    }
}
