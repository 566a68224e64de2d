/*
 * Drives the bus-ticket screens of the main activity end to end against the local gateway that
 * each test starts and stops around itself. Every test begins at the home screen, opens a service
 * by its id, and then fills fields, taps views and asserts on what comes back. The screens load
 * asynchronously, so each step waits through AppRun.waitFor until a fragment, its view, a list's
 * rows or a dialog is present before it touches them. The private helpers find screens by fragment
 * tag, pick places from the auto-complete drop-down, map seat numbers to grid cells and read label
 * values out of rows.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** TSRTC: booking a bus ticket, my trips and a ticket's cancellation, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TsrtcTest {

    @Before
    public void setUp() throws Exception {
        // Each test needs its own running gateway, because the screens fetch places, services,
        // seats, trips and refunds from it.
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        // Stopping here keeps one test's gateway and its data from reaching the next test.
        AppRun.stopGateway();
    }

    @Test
    public void searchBusRoutesPickAServiceAndSeatsAndConfirm() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        searchHyderabadToWarangal(folio);

        View services = screen(folio, "tsrtcServices");
        RecyclerView list = services.findViewById(R.id.servicesRecyclerView);
        // Waiting for the adapter's count alone is not enough: the row at position 0 must also be
        // bound before its item view can be read or clicked.
        AppRun.waitFor("the services", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("5001", text(first, R.id.busRouteCodeTV));
        assertEquals("10", text(first, R.id.noOfSeatsTV));
        // Tapping a service row fills the seat grid and shows the seat selection on the same
        // screen.
        first.performClick();

        RecyclerView seats = services.findViewById(R.id.seatsRecyclerView);
        // The seat grid is usable once the selection view is visible and position 4 is bound,
        // which is the cell of seat 4, the last seat picked below.
        AppRun.waitFor("the seats", () -> services.findViewById(R.id.seatSelectionView).getVisibility() == View.VISIBLE
                && seats.findViewHolderForAdapterPosition(4) != null);
        seats.findViewHolderForAdapterPosition(0).itemView.performClick(); // seat 1 is taken
        // Seats 3 and 4 map to cells 3 and 4, because cell 2 is the aisle.
        seat(seats, 3).performClick();
        seat(seats, 4).performClick();
        ViewGroup passengers = services.findViewById(R.id.passengersLayout);
        // One passenger row is added for each picked seat, so two seats give two rows; the tap on
        // the taken seat 1 added none.
        assertEquals(2, passengers.getChildCount());
        services.findViewById(R.id.bookButton).performClick();
        // Booking with the names still empty is refused, and the error is set on the first
        // passenger's name field.
        assertNotNull(((EditText) passengers.getChildAt(0).findViewById(R.id.etPassengerName)).getError());
        passenger(passengers.getChildAt(0), "P Rao", "44");
        passenger(passengers.getChildAt(1), "L Rao", "40");
        // Only the second passenger is switched to female, so the confirm screen shows "F" for the
        // second traveller.
        passengers.getChildAt(1).findViewById(R.id.rbFemale).performClick();
        services.findViewById(R.id.bookButton).performClick();

        View confirm = screen(folio, "tsrtcConfirmBookInfo");
        ViewGroup journey = confirm.findViewById(R.id.llJourneyInfo);
        // The journey rows start with the service code and end with the picked seats, joined by a
        // comma.
        assertEquals("5001", value(journey, 0));
        assertEquals("3,4", value(journey, journey.getChildCount() - 1));
        ViewGroup travellers = confirm.findViewById(R.id.llPassengerInfo);
        assertEquals(2, travellers.getChildCount());
        assertEquals("F", text(travellers.getChildAt(1), R.id.row1CategoryValue));
        ViewGroup fares = confirm.findViewById(R.id.llFareInfo);
        // The last fare row holds the amount shown for both seats together.
        assertEquals("\u20b9 660", value(fares, fares.getChildCount() - 1));
        confirm.findViewById(R.id.continueButton).performClick();
        // Continuing from the confirm screen goes on to the payment mode choice.
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void busRoutesSearchNeedsTheTypedPlacePicked() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // The tag of a service screen is "service" followed by the service id, which open() passes
        // on to screen().
        View search = open(folio, Constants.SERVICE_TSRTC_BUS_ROUTES, "service" + Constants.SERVICE_TSRTC_BUS_ROUTES);
        AutoCompleteTextView from = search.findViewById(R.id.fromPlaceACTV);
        place(from, "Hyderabad MGBS");
        place(search.findViewById(R.id.toPlaceACTV), "Warangal");
        // The field's text is changed after the pick, so the typed text no longer matches the
        // picked place and the search must reject it.
        from.setText("Karimnagar");
        search.findViewById(R.id.checkAvailabilityButton).performClick();
        // String.valueOf lets the comparison work on the CharSequence returned by getError(), and
        // it would turn a missing error into the text "null".
        assertEquals(folio.getString(R.string.p_e_from_place), String.valueOf(from.getError()));
    }

    @Test
    public void findTheBusesLeavingWithinATimeWindow() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // This screen is opened through the bus-routes action id, which is a different constant
        // from the service id used in the other tests.
        View routes = open(folio, Constants.ACTION_SCREEN_TSRTC_BU_ROUTES, "service" + Constants.ACTION_SCREEN_TSRTC_BU_ROUTES);
        ((EditText) routes.findViewById(R.id.fromPlaceACTV)).setText("Hyderabad MGBS");
        ((EditText) routes.findViewById(R.id.toPlaceACTV)).setText("Warangal");
        ((EditText) routes.findViewById(R.id.fromDateET)).setText("12:00");
        ((EditText) routes.findViewById(R.id.toDateET)).setText("06:00");
        routes.findViewById(R.id.checkAvailabilityButton).performClick();
        // A from time of 12:00 is later than the to time of 06:00, so the search stops with a
        // toast and no request is made.
        assertEquals(folio.getString(R.string.from_time_should_less_than_to_time), ShadowToast.getTextOfLatestToast());
        ((EditText) routes.findViewById(R.id.toDateET)).setText("23:59");
        routes.findViewById(R.id.checkAvailabilityButton).performClick();
        // Widening the window to 23:59 lets the search run, and the result list becomes visible
        // once the gateway answers.
        AppRun.waitFor("the buses", () -> routes.findViewById(R.id.routeListLayout).getVisibility() == View.VISIBLE);
        assertEquals("1 " + folio.getString(R.string.buses_found), text(routes, R.id.busesFoundTV));
        RecyclerView buses = routes.findViewById(R.id.busRoutesRecyclerView);
        AppRun.waitFor("the bus", () -> buses.getChildCount() == 1);
        // The one bus found leaves at 14:00, which falls inside the 12:00 to 23:59 window.
        assertEquals("14:00 --> 17:30", text(buses.getChildAt(0), R.id.fromToTV));
    }

    @Test
    public void listMyTripsAndCancelATicket() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View trips = open(folio, Constants.SERVICE_TSRTC_MY_TRIP, "service" + Constants.SERVICE_TSRTC_MY_TRIP);
        RecyclerView list = trips.findViewById(R.id.myTripsRecyclerView);
        // Two trips come back, and the first is the one that can still be cancelled.
        AppRun.waitFor("the trips", () -> list.getChildCount() == 2);
        assertEquals("TSR900001", text(list.getChildAt(0), R.id.busRouteCodeTV));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tvCancelTrip).getVisibility()); // a past trip
        // Tapping cancel on the first trip opens the cancel-ticket screen for that booking.
        list.getChildAt(0).findViewById(R.id.tvCancelTrip).performClick();

        View cancel = screen(folio, "tsrtcCancelTicket");
        ViewGroup ticket = cancel.findViewById(R.id.llTicketDetails);
        assertEquals("TSR900001", value(ticket, 0));
        cancel.findViewById(R.id.ticketContinueButton).performClick();
        ViewGroup passengers = cancel.findViewById(R.id.llPassengerDetails);
        // The passengers arrive only after the ticket step is continued, so the test waits for
        // both rows.
        AppRun.waitFor("the passengers", () -> passengers.getChildCount() == 2);
        cancel.findViewById(R.id.passengerContinueContinueButton).performClick();
        ViewGroup refund = cancel.findViewById(R.id.llRefundAmountDetails);
        // The refund block has four rows, and the fourth row (index 3) holds the refund amount.
        AppRun.waitFor("the refund", () -> refund.getChildCount() == 4);
        assertEquals("\u20b9 354", value(refund, 3));
        cancel.findViewById(R.id.cancelButton).performClick();

        DialogFragment cancelled = AppRun.dialog(folio, "busTicketCancellationInfo");
        // The dialog's view is created after the fragment is added, so the test waits for it
        // before reading.
        AppRun.waitFor("the cancellation", () -> cancelled.getView() != null);
        assertEquals("\u20b9 354", value(cancelled.getView().findViewById(R.id.llRefundAmountDetails), 3));
        cancelled.getView().findViewById(R.id.okButton).performClick();
        // Pressing OK closes the cancellation dialog and also removes the cancel-ticket screen;
        // the test waits until its tag is gone.
        AppRun.waitFor("the cancellation screen closed", () -> folio.getSupportFragmentManager().findFragmentByTag("tsrtcCancelTicket") == null);

        // cancelled already: the refund is refused
        folio.launchTSRTCCancelTicket("Cancel Ticket", "TSRTC", Constants.SERVICE_TSRTC_CANCEL_TICKETS, "{\"bookingId\":\"TSR900001\",\"mobileNo\":\"9876543210\"}");
        // The cancel screen is launched directly with the booking id and mobile number in JSON, so
        // this second attempt uses the same booking that was just cancelled.
        View again = screen(folio, "tsrtcCancelTicket");
        again.findViewById(R.id.ticketContinueButton).performClick();
        AppRun.waitFor("the passengers", () -> ((ViewGroup) again.findViewById(R.id.llPassengerDetails)).getChildCount() == 2);
        again.findViewById(R.id.passengerContinueContinueButton).performClick();
        // This time the refund step is refused, and the refusal appears in the message dialog
        // instead of the refund rows.
        assertEquals("These seats can't be cancelled", message(folio));
    }

    @Test
    public void theRefundStaysShownWhenTheScreenIsRecreated() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View trips = open(folio, Constants.SERVICE_TSRTC_MY_TRIP, "service" + Constants.SERVICE_TSRTC_MY_TRIP);
        RecyclerView list = trips.findViewById(R.id.myTripsRecyclerView);
        AppRun.waitFor("the trips", () -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.tvCancelTrip).performClick();
        View cancel = screen(folio, "tsrtcCancelTicket");
        cancel.findViewById(R.id.ticketContinueButton).performClick();
        AppRun.waitFor("the passengers", () -> ((ViewGroup) cancel.findViewById(R.id.llPassengerDetails)).getChildCount() == 2);
        cancel.findViewById(R.id.passengerContinueContinueButton).performClick();
        AppRun.waitFor("the refund", () -> ((ViewGroup) cancel.findViewById(R.id.llRefundAmountDetails)).getChildCount() == 4);
        cancel.findViewById(R.id.cancelButton).performClick();
        // The cancellation dialog must be showing before the activity is recreated, so that the
        // recreated activity restores it.
        AppRun.waitFor("the cancellation", () -> AppRun.dialog(folio, "busTicketCancellationInfo").getView() != null);

        // The dialog is looked up again on the recreated activity, because the fragment from the
        // old activity is no longer shown.
        DialogFragment cancelled = AppRun.dialog(AppRun.recreate(folio), "busTicketCancellationInfo");
        AppRun.waitFor("the cancellation", () -> cancelled.getView() != null);
        assertEquals("\u20b9 354", value(cancelled.getView().findViewById(R.id.llRefundAmountDetails), 3));
    }

    @Test
    public void theRefundPolicyOpensOnTheRecreatedScreen() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        searchHyderabadToWarangal(folio);
        refundPolicy(folio);

        // The services screen is reached a second time on the recreated activity, and the refund
        // policy is opened there.
        TAppFolio again = AppRun.recreate(folio);
        refundPolicy(again);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Matching window tokens show that the latest dialog belongs to the recreated activity's
        // window and not to the destroyed one.
        assertEquals(again.getWindow().getAttributes().token, sheet.getWindow().getAttributes().token);
    }

    /** Picks the first bus service of the route searched and taps the refund policy under its seats. */
    private static void refundPolicy(TAppFolio folio) {
        View services = screen(folio, "tsrtcServices");
        RecyclerView list = services.findViewById(R.id.servicesRecyclerView);
        // This is the same wait as in the booking test: there are two services and the first row
        // must be bound before it is tapped.
        AppRun.waitFor("the services", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The refund policy link sits in the seat selection view, so that view must be visible
        // before the link can be tapped.
        AppRun.waitFor("the seats", () -> services.findViewById(R.id.seatSelectionView).getVisibility() == View.VISIBLE);
        services.findViewById(R.id.refundPolicyTV).performClick();
    }

    @Test
    public void cancelTicketNeedsTheNumbersOfABooking() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View cancel = open(folio, Constants.SERVICE_TSRTC_CANCEL_TICKETS, "service" + Constants.SERVICE_TSRTC_CANCEL_TICKETS);
        EditText mobile = cancel.findViewById(R.id.etMobileNumber);
        EditText pnr = cancel.findViewById(R.id.etPnrNumber);
        mobile.setText("9876543210");
        // Retrieving with only the mobile number filled sets the error on the PNR field.
        cancel.findViewById(R.id.retriveButton).performClick();
        assertEquals(folio.getString(R.string.p_e_ticket_pnr_number), String.valueOf(pnr.getError()));
        pnr.setText("TSR123456");
        cancel.findViewById(R.id.retriveButton).performClick();
        // A PNR the gateway does not know returns no data, and the ticket details stay hidden.
        assertEquals(folio.getString(R.string.no_data_available), message(folio));
        assertEquals(View.GONE, cancel.findViewById(R.id.ticketDetailsView).getVisibility());
    }

    /** Asks the bus routes search for the services from Hyderabad MGBS to Warangal. */
    private static void searchHyderabadToWarangal(TAppFolio folio) {
        View search = open(folio, Constants.SERVICE_TSRTC_BUS_ROUTES, "service" + Constants.SERVICE_TSRTC_BUS_ROUTES);
        place(search.findViewById(R.id.fromPlaceACTV), "Hyderabad MGBS");
        place(search.findViewById(R.id.toPlaceACTV), "Warangal");
        search.findViewById(R.id.checkAvailabilityButton).performClick();
    }

    private static View open(TAppFolio folio, int serviceId, String tag) {
        // Launching by service id adds the screen as a fragment; screen() then waits for it by
        // tag.
        folio.launchServiceBasedOnId(serviceId);
        return screen(folio, tag);
    }

    private static View screen(TAppFolio folio, String tag) {
        // A one-element array lets the lambda keep the fragment it found, since a lambda cannot
        // assign a local variable.
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor(tag, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && screen[0].getView() != null);
        return screen[0].getView();
    }

    /** Types the place's name and taps it in the drop-down once the gateway's places arrive. */
    private static void place(AutoCompleteTextView field, String name) {
        field.setText(name);
        // The drop-down counts only once the gateway's places fill the adapter with exactly the
        // typed name as its single item.
        AppRun.waitFor(name + " in the drop-down", () -> field.getAdapter() != null && field.getAdapter().getCount() == 1
                && name.equals(field.getAdapter().getItem(0)));
        // The click listener is called directly with position 0, which stands in for a tap on the
        // drop-down row; the parent passed is null.
        field.getOnItemClickListener().onItemClick(null, field, 0, 0);
    }

    /** The seat's cell (five cells a row: two seats, the aisle, two seats). */
    private static View seat(RecyclerView seats, int number) {
        // Seats run four to a row over five cells, so (number - 1) / 4 gives the row, and an
        // offset of 2 or 3 within the row skips the aisle cell. For example, seat 3 gives 0 * 5 +
        // (2 + 1) = 3, seat 4 gives cell 4, and seat 5 gives 1 * 5 + 0 = 5.
        int cell = (number - 1) / 4 * 5 + ((number - 1) % 4 < 2 ? (number - 1) % 4 : (number - 1) % 4 + 1);
        // Idling the main looper runs pending layout after the earlier taps, so the view holder at
        // that cell exists.
        shadowOf(Looper.getMainLooper()).idle();
        return seats.findViewHolderForAdapterPosition(cell).itemView;
    }

    private static void passenger(View row, String name, String age) {
        ((EditText) row.findViewById(R.id.etPassengerName)).setText(name);
        ((EditText) row.findViewById(R.id.etPassengerAge)).setText(age);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String value(ViewGroup rows, int row) {
        // Each row of a label-value block keeps its value in the labelvalue view, so a row is read
        // by its index.
        return ((TextView) rows.getChildAt(row).findViewById(R.id.labelvalue)).getText().toString();
    }

    private static String message(TAppFolio folio) {
        DialogFragment dialog = AppRun.dialog(folio, "msgDetailDialog");
        // The message dialog's view is created later than the fragment itself, so the test waits
        // for it before reading the text.
        AppRun.waitFor("message view", () -> dialog.getView() != null);
        return ((TextView) dialog.getView().findViewById(R.id.messageInfoTV)).getText().toString();
    }
}
