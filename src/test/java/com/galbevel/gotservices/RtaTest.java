/*
 * Drives the app's RTA screens end to end under Robolectric, one scenario per test, each against a
 * gateway started before the test and stopped after it. Every test starts at the home screen and
 * opens a service by its id. It then fills fields and spinners and clicks buttons, and checks
 * toasts, field errors, message dialogs, detail rows or the payment-mode dialog. The private
 * helpers wrap the steps the screens share: picking a spinner item, looking up a licence, filling
 * in the holder, choosing a free calendar day and reading rows. Each helper waits through
 * AppRun.waitFor until the screen has answered before the next step touches it.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.calendarcard.CalendarCard;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.RTABillDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The RTA services: taxes, test slots and fees, and RTA bills, each against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtaTest {
    /**
     * Learner licence number shared by the slot, test-fee, duplicate and re-test scenarios; each
     * scenario pairs it with its own date of birth to reach a found or a not-found holder.
     */
    private static final String LLR = "TS00920260012345";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each scenario starts with the gateway's data as it is at
        // start, not as an earlier scenario left it.
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        // Stopped after every test, including failed ones, so the next setUp can start the gateway
        // again.
        AppRun.stopGateway();
    }

    @Test
    public void payAVehiclesQuarterlyTax() throws Exception {
        // This mobile number is an ordinary user; the blocked-user scenario logs in with a
        // different one.
        TAppFolio folio = startAtHome("9876543210");
        Parent tax = open(folio, Constants.RTA_QUARTERLY_TAX);
        View root = tax.getView();
        // The office list is filled only after a district is picked, so the district must come
        // first; select waits for each list to hold its item.
        select(root, R.id.districtSpinner, "Rangareddy");
        select(root, R.id.officeCodeSpinner, "Rangareddy (Kondapur)");
        ((EditText) root.findViewById(R.id.regNoET)).setText("TS07UA4321");
        select(root, R.id.periodSpinner, "Half Yearly");
        root.findViewById(R.id.submitButton).performClick();
        ViewGroup rows = root.findViewById(R.id.populatepropertyTaxlayout);
        // Rows are read by index below, so the test waits for exactly 13 rows; a different count
        // means the layout of the details changed and the indexes no longer match.
        AppRun.waitFor("tax details", () -> rows.getChildCount() == 13);
        assertEquals("G Venkatesh", value(rows, 0));
        // Row 9 holds the tax of 2500 and row 12 the amount to pay of 2535, so the payable total
        // carries 35 on top of the tax.
        assertEquals("\u20b9 2500", value(rows, 9));
        assertEquals("31/03/2027", value(rows, 11));
        assertEquals("\u20b9 2535", value(rows, 12));
        // Proceeding with details shown opens the payment-mode dialog under the tag
        // "paymentModeOptions", which AppRun.dialog looks up.
        root.findViewById(R.id.proceedToPayButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void quarterlyTaxNeedsADistrictAndATransportVehicle() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent tax = open(folio, Constants.RTA_QUARTERLY_TAX);
        View root = tax.getView();
        // Submitting with nothing picked is refused on the screen itself with a toast asking for a
        // district, before any lookup.
        root.findViewById(R.id.submitButton).performClick();
        assertEquals(folio.getString(R.string.p_s_district), ShadowToast.getTextOfLatestToast());
        select(root, R.id.districtSpinner, "Hyderabad");
        select(root, R.id.officeCodeSpinner, "Khairatabad");
        ((EditText) root.findViewById(R.id.regNoET)).setText("TS09EA1234");
        select(root, R.id.periodSpinner, "Quarterly");
        root.findViewById(R.id.submitButton).performClick();
        // A non-transport vehicle with the quarterly period is refused by a message dialog, and no
        // tax rows are added.
        assertEquals("Quarterly tax is not payable for a non-transport vehicle", message(folio));
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.populatepropertyTaxlayout)).getChildCount());
    }

    @Test
    public void payAVehiclesGreenTax() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent tax = open(folio, Constants.SERVICE_GREEN_TAX_PAYMENT);
        View root = tax.getView();
        ((EditText) root.findViewById(R.id.registrationNumberET)).setText("AP09AB1111");
        ((EditText) root.findViewById(R.id.ChassisNumberET)).setText("11111");
        root.findViewById(R.id.submitButton).performClick();
        ViewGroup rows = root.findViewById(R.id.populateLifeTaxlayout);
        // The green tax details fill 18 rows; rows 2, 7 and 12 are the owner, the office and the
        // amount.
        AppRun.waitFor("green tax details", () -> rows.getChildCount() == 18);
        assertEquals("S Lakshmi", value(rows, 2));
        assertEquals("Khairatabad", value(rows, 7));
        assertEquals("\u20b9 1035", value(rows, 12));
        EditText mobile = root.findViewById(R.id.etMobileNo);
        // The first proceed has no mobile number, so it only sets an error on that field; the
        // dialog is checked only after the number is filled in.
        root.findViewById(R.id.proceedToPayButton).performClick();
        assertNotNull(mobile.getError());
        mobile.setText("9876543210");
        root.findViewById(R.id.proceedToPayButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void greenTaxChecksTheNumbersAndIsNotDueForANewVehicle() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent tax = open(folio, Constants.SERVICE_GREEN_TAX_PAYMENT);
        View root = tax.getView();
        EditText number = root.findViewById(R.id.registrationNumberET);
        // A registration number too short to be valid is refused with a field error, not a message
        // dialog.
        number.setText("TS09EA");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("Please Enter Valid Register Number", String.valueOf(number.getError()));
        number.setText("TS09EA1234");
        ((EditText) root.findViewById(R.id.ChassisNumberET)).setText("99999");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("The chassis number does not match the vehicle", message(folio));
        // The message dialog must be gone before the next submit, so that message() reads the new
        // dialog and not the one still shown.
        dismissMessage(folio);
        ((EditText) root.findViewById(R.id.ChassisNumberET)).setText("23456");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("Green tax is not due for this vehicle", message(folio));

        // a transport vehicle is due at 7 years
        dismissMessage(folio);
        // A second vehicle whose details do show; the 18-row count confirms that the earlier
        // refusals left the form usable.
        number.setText("TS07UA4321");
        ((EditText) root.findViewById(R.id.ChassisNumberET)).setText("54321");
        root.findViewById(R.id.submitButton).performClick();
        ViewGroup rows = root.findViewById(R.id.populateLifeTaxlayout);
        AppRun.waitFor("green tax details", () -> rows.getChildCount() == 18);
        assertEquals("G Venkatesh", value(rows, 2));
    }

    @Test
    public void bookADrivingTestSlotOnAFreeDate() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent booking = open(folio, Constants.SERVICE_RTA_DRIVING_SLOT_BOOK);
        View root = booking.getView();
        ((EditText) root.findViewById(R.id.learningLicenceNumberET)).setText(LLR);
        ((EditText) root.findViewById(R.id.et_dob)).setText("15/8/1995");
        select(root, R.id.testCenterSpinner, "Nagole Driving Test Track");
        root.findViewById(R.id.submitButton).performClick();
        // Submitting shows the month's calendar; freeDay returns the first day cell marked free,
        // moving to the next month if needed.
        TextView day = freeDay(root);
        String date = day.getText().toString();
        day.performClick();
        RadioGroup times = root.findViewById(R.id.availableSlotsRadioGroup);
        AppRun.waitFor("the day's times", () -> times.getChildCount() == 1);
        // The time label joins the time and a count of free seats; a count of 1 means this booking
        // takes the last seat of the day.
        assertEquals("09:00 AM ( " + folio.getString(R.string.available_slots) + ": 1 )", ((RadioButton) times.getChildAt(0)).getText().toString());
        ((RadioButton) times.getChildAt(0)).setChecked(true);
        root.findViewById(R.id.slotContinueButton).performClick();
        ViewGroup fees = root.findViewById(R.id.applicantInfoParentLayout);
        // This screen shows its fees in a 14-row layout, unlike the 12-row payment layout that
        // book reads; row 0 is the fee and row 8 the chosen time.
        AppRun.waitFor("the booking's fees", () -> fees.getChildCount() == 14);
        assertEquals("570", value(fees, 0));
        assertEquals("P Suresh", value(fees, 3));
        assertEquals("09:00 AM", value(fees, 8));
        root.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        modes.dismissAllowingStateLoss();
        // The dialog is closed without paying; the booking is already held, which is what the
        // second half of the test checks.
        AppRun.waitFor("payment modes closed", () -> folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions") == null);

        // the centre's one seat of that date is taken now: the date is full and no longer offered
        root.findViewById(R.id.submitButton).performClick();
        // The same submit shows the calendar again; freeDay must now land on a different cell than
        // the day just booked.
        TextView again = freeDay(root);
        TextView full = cell(root, date);
        // Cells are compared as objects: the cell whose text is the booked day of month must no
        // longer be the first one marked free.
        assertTrue(again != full);
        // Earlier toasts are cleared so that the next assertion sees only the toast raised by
        // clicking the full day.
        ShadowToast.reset();
        full.performClick();
        assertEquals(folio.getString(R.string.no_slots_available), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.availableSlotsLayout).getVisibility());
    }

    @Test
    public void slotBookingNeedsTheLearnerLicencesHolder() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent booking = open(folio, Constants.SERVICE_RTA_DRIVING_SLOT_BOOK);
        View root = booking.getView();
        EditText llr = root.findViewById(R.id.learningLicenceNumberET);
        // An empty learner licence number is refused with a field error before any lookup.
        root.findViewById(R.id.submitButton).performClick();
        assertEquals(folio.getString(R.string.p_e_llr_number), String.valueOf(llr.getError()));
        llr.setText(LLR);
        ((EditText) root.findViewById(R.id.et_dob)).setText("16/8/1995");
        select(root, R.id.testCenterSpinner, "Khairatabad Driving Test Track");
        root.findViewById(R.id.submitButton).performClick();
        // The date of birth differs by one day from the one that matches, so the lookup finds no
        // holder and the calendar card stays hidden.
        assertEquals("No learner licence found for the number and date of birth", message(folio));
        assertEquals(View.GONE, root.findViewById(R.id.cardViewAvailableSlots).getVisibility());
    }

    @Test
    public void payADrivingLicenceTestFee() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent fee = open(folio, Constants.SERVICE_DRIVING_LICENCE_TEST_FEE_PAY_SCREEN);
        View root = fee.getView();
        ((EditText) root.findViewById(R.id.llrNumberET)).setText(LLR);
        ((EditText) root.findViewById(R.id.et_dob)).setText("15/08/1995");
        select(root, R.id.transTypeSpinner, "Driving Licence Test");
        // The date of birth here is zero-padded; the slot-booking form above takes the unpadded
        // form of the same date.
        root.findViewById(R.id.submitButton).performClick();
        ViewGroup rows = root.findViewById(R.id.populateDLFeelayout);
        // 12 rows of fee details; row 0 is the holder and row 11 the total of 570, the same amount
        // the slot booking showed as its fee.
        AppRun.waitFor("fee details", () -> rows.getChildCount() == 12);
        assertEquals("P Suresh", value(rows, 0));
        assertEquals("\u20b9 570", value(rows, 11));
        root.findViewById(R.id.proceedToPayButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void testFeeChecksTheLlrNumberAndItsHolder() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent fee = open(folio, Constants.SERVICE_LLR_TEST_FEE_PAY_SCREEN);
        View root = fee.getView();
        EditText llr = root.findViewById(R.id.llrNumberET);
        // A malformed number gets a field error naming a valid number, unlike the empty-number
        // error in the slot booking.
        llr.setText("TS009");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_llr_number), String.valueOf(llr.getError()));
        llr.setText(LLR);
        ((EditText) root.findViewById(R.id.et_dob)).setText("01/01/2000");
        select(root, R.id.transTypeSpinner, "Learner Licence Re-test");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("No learner licence found for the number and date of birth", message(folio));
        // After a failed lookup the fee details layout stays hidden, so no proceed-to-pay is
        // offered.
        assertEquals(View.GONE, root.findViewById(R.id.dlFeeDetailsLayout).getVisibility());
    }

    @Test
    public void payAnRtaBill() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        // The application number leads to a renewal bill with a total of 470; the renewal scenario
        // below reaches the same base plus its late fee.
        View view = rtaBill(folio, "DLR2026000321");
        assertEquals("Renewal of Driving Licence", ((TextView) view.findViewById(R.id.serviceDescripton)).getText().toString());
        assertEquals("470", ((TextView) view.findViewById(R.id.totalAmountDeptValue)).getText().toString());
        view.findViewById(R.id.payNowButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void anUnknownRtaApplicationHasNoBill() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent bill = open(folio, Constants.SERVICE_RTA_PAYMENT_SERVICES);
        View root = bill.getView();
        EditText number = root.findViewById(R.id.appliationNumberET);
        // The proceed button is looked up inside proceedLayout, since the id is found through that
        // layout.
        root.findViewById(R.id.proceedLayout).findViewById(R.id.proceedButton).performClick();
        assertEquals(folio.getString(R.string.enter_valid_number), String.valueOf(number.getError()));
        number.setText("DLR2026999999");
        root.findViewById(R.id.proceedLayout).findViewById(R.id.proceedButton).performClick();
        assertEquals("No RTA application found for DLR2026999999", message(folio));
        // No bill detail child fragment is visible after the failed lookup, so billDetail returns
        // null.
        assertNull(billDetail(bill));
    }

    @Test
    public void aBlockedUserCannotUseTheRtaServices() throws Exception {
        // This mobile number is blocked from the RTA services; the block shows when a service is
        // opened, before any form.
        TAppFolio folio = startAtHome("9000000001");
        folio.launchServiceBasedOnId(Constants.SERVICE_GREEN_TAX_PAYMENT);
        assertEquals("RTA services are not available for this user", message(folio));
        DialogFragment dialog = AppRun.dialog(folio, "msgDetailDialog");
        dialog.getView().findViewById(R.id.okButton).performClick();
        // Confirming the message leaves the service and puts Home back in the fragment container.
        AppRun.waitFor("back at home", () -> folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof Home);
    }

    @Test
    public void applyForADuplicateLlr() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent form = open(folio, Constants.SERVICE_RTA_LLR_DUPLICATE);
        View root = form.getView();
        // findLicence waits for the holder's details view; the form then shows the first name
        // looked up for this licence.
        findLicence(root, R.id.learnerLicenceNumberEText, LLR);
        assertEquals("Suresh", ((EditText) root.findViewById(R.id.nameET)).getText().toString());
        EditText aadhaar = root.findViewById(R.id.aadharNumET);
        // This Aadhaar number is refused when continuing; the next one differs only in its last
        // digit and is accepted.
        aadhaar.setText("234567890123");
        root.findViewById(R.id.duplicateDetailsContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_aadhaar_num), String.valueOf(aadhaar.getError()));
        aadhaar.setText("234567890124");
        holder(root, R.id.postOfficeEText);
        ViewGroup classes = root.findViewById(R.id.licenceTypesLayout);
        // Two licence classes are listed for this holder; the first row is the light motor vehicle
        // class.
        assertEquals(2, classes.getChildCount());
        assertEquals("Light Motor Vehicle", ((TextView) classes.getChildAt(0).findViewById(R.id.row1vehicleTypeVal)).getText().toString());
        root.findViewById(R.id.duplicateDLTypesContinueButton).performClick();
        reason(root);
        // Reason first, then the calendar: bookFirstFreeDay books the first free day and returns
        // the 12 payment rows.
        ViewGroup fees = bookFirstFreeDay(root);
        assertEquals("\u20b9 150", value(fees, 3));
        // Row 3 is the fee of 150 and row 11 the total of 185, so 35 is added on top of the fee.
        assertEquals("\u20b9 185", value(fees, 11));
        root.findViewById(R.id.proceedToPayButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void bookAnLlrReTestOnAFreeDate() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent form = open(folio, Constants.SERVICE_RTA_LLR_RE_TEST);
        View root = form.getView();
        ((EditText) root.findViewById(R.id.learnerLicenceNumberEText)).setText(LLR);
        // The shared learner licence has a passed test, so a re-test is refused by a message
        // before the holder's details show.
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("The learner licence's test was passed: no re-test is due", message(folio));
        dismissMessage(folio);
        // A second learner licence number that does have a re-test due.
        findLicence(root, R.id.learnerLicenceNumberEText, "TS00920260054321");
        holder(root, R.id.postOfficeEText);
        root.findViewById(R.id.duplicateDLTypesContinueButton).performClick();
        TextView day = freeDay(root);

        // the office's seats of that date are all taken meanwhile: its booking is refused
        String date = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(((com.galbevel.gotservices.calendarcard.CardGridItem) day.getTag()).getDate().getTime());
        // The booking data is replaced after the calendar already showed this day as free, so the
        // refusal comes only when continuing, not from the calendar.
        gateway.Data.put("rta_bookings", "{\"bookings\": {\"TS09|" + date + "|1\": 2, \"TS09|" + date + "|2\": 2}, \"enquiries\": {}}");
        day.performClick();
        root.findViewById(R.id.slotContinueButton).performClick();
        // The full slot is refused by a message dialog, and the payment info view stays hidden.
        assertEquals("The slot is full: please pick another date", message(folio));
        dismissMessage(folio);
        assertEquals(View.GONE, root.findViewById(R.id.paymentInfoView).getVisibility());

        // otherFreeDay skips the refused cell by identity and falls back to the next month if no
        // other day is free.
        ViewGroup fees = book(root, otherFreeDay(root, day));
        assertEquals("\u20b9 85", value(fees, 11));
        root.findViewById(R.id.proceedToPayButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void applyForADuplicateDrivingLicence() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent form = open(folio, Constants.SERVICE_RTA_DUPLICATE_DRIVING_lICENSE);
        View root = form.getView();
        office(root, "Hyderabad", "Khairatabad");
        findLicence(root, R.id.drivingLicenceNumberEText, "DLTS00920150004567");
        assertEquals("M Anil Kumar", ((EditText) root.findViewById(R.id.displayNameET)).getText().toString());
        holder(root, R.id.postOfficeET);
        assertEquals("Transport Vehicle", ((TextView) ((ViewGroup) root.findViewById(R.id.licenceTypesLayout)).getChildAt(1)
                .findViewById(R.id.row1vehicleTypeVal)).getText().toString());
        root.findViewById(R.id.duplicateDLTypesContinueButton).performClick();
        reason(root);
        ViewGroup fees = bookFirstFreeDay(root);
        assertEquals("\u20b9 470", value(fees, 11));
        root.findViewById(R.id.proceedToPayButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void renewAnExpiredDrivingLicenceWithItsLateFee() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent form = open(folio, Constants.SERVICE_RTA_RENEWAL_DRIVING_lICENSE);
        View root = form.getView();
        // Submitting before a district is picked gives the same district toast as the quarterly
        // tax screen.
        root.findViewById(R.id.submitButton).performClick();
        assertEquals(folio.getString(R.string.p_s_district), ShadowToast.getTextOfLatestToast());
        office(root, "Hyderabad", "Khairatabad");
        findLicence(root, R.id.drivingLicenceNumberEText, "DLTS00920150004567");
        ((EditText) root.findViewById(R.id.registrationNumET)).setText("TS09EA1234");
        // A postOffice of 0 makes holder skip the post office field.
        holder(root, 0);
        assertEquals("13/05/2025", ((EditText) root.findViewById(R.id.validUptoNonTransportET)).getText().toString());
        // a validity picked far ahead on the form: the late fee is the record's
        root.findViewById(R.id.validUptoNonTransportET).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 here is May, shown as 5 in the field below.
        picker.updateDate(2027, 4, 13);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's result reaches the field only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        // The field writes day and month without zero padding, unlike the validity filled in from
        // the record.
        assertEquals("13/5/2027", ((EditText) root.findViewById(R.id.validUptoNonTransportET)).getText().toString());
        root.findViewById(R.id.duplicateDLTypesContinueButton).performClick();
        ViewGroup fees = bookFirstFreeDay(root);
        // The late fee of 2000 is charged even though the form now shows a validity far ahead: 470
        // base + 2000 late fee = 2470 total in row 11.
        assertEquals("\u20b9 2000", value(fees, 4));
        assertEquals("\u20b9 2470", value(fees, 11));
        root.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        assertTrue(modes instanceof PaymentModeOptionsDialogNew);

        // the application number shown finds its RTA bill
        modes.dismissAllowingStateLoss();
        // Row 0 of the payment rows is the application number; opening the bill with it shows the
        // same 2470 total.
        View bill = rtaBill(folio, value(fees, 0));
        assertEquals("Renewal of Driving Licence", ((TextView) bill.findViewById(R.id.serviceDescripton)).getText().toString());
        assertEquals("2470", ((TextView) bill.findViewById(R.id.totalAmountDeptValue)).getText().toString());
    }

    @Test
    public void applyForABadgeWithATransportLicence() throws Exception {
        TAppFolio folio = startAtHome("9876543210");
        Parent form = open(folio, Constants.SERVICE_RTA_DRIVING_lICENSE_BADGE);
        View root = form.getView();
        // This office's licence lookup is refused, because the licence has no transport class.
        office(root, "Rangareddy", "Medchal");
        ((EditText) root.findViewById(R.id.drivingLicenceNumberEText)).setText("DLTS00720180009876");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("A badge needs a licence for a transport vehicle", message(folio));
        dismissMessage(folio);
        // A licence whose second class is a transport vehicle, as the duplicate-licence scenario
        // shows.
        office(root, "Hyderabad", "Secunderabad");
        findLicence(root, R.id.drivingLicenceNumberEText, "DLTS00920150004567");
        holder(root, R.id.postOfficeET);
        root.findViewById(R.id.duplicateDLTypesContinueButton).performClick();
        ViewGroup fees = bookFirstFreeDay(root);
        assertEquals("\u20b9 370", value(fees, 11));
        root.findViewById(R.id.proceedToPayButton).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    /** The district and RTA office, once their lists come. */
    private static void office(View root, String district, String office) {
        // The district is picked first; the office spinner reuses the testCenterSpinner id on
        // these forms and is filled only after the district.
        select(root, R.id.districtsSpinner, district);
        select(root, R.id.testCenterSpinner, office);
    }

    /** Looks the licence up; its holder's details show. */
    private static void findLicence(View root, int field, String number) {
        ((EditText) root.findViewById(field)).setText(number);
        root.findViewById(R.id.submitButton).performClick();
        // Visibility of the details view is the only signal that the lookup came back; the name
        // fields are read after this.
        AppRun.waitFor("the holder's details", () -> root.findViewById(R.id.duplicateDLDetailsView).getVisibility() == View.VISIBLE);
    }

    /** The holder's qualification, blood group and post office (when the form asks), then the licence's classes. */
    private static void holder(View root, int postOffice) {
        select(root, R.id.educationalQualificationSpinner, "Graduate");
        select(root, R.id.bloodGroupSpinner, "B+");
        // The post office field is filled only when an id is given.
        if (postOffice != 0) {
            ((EditText) root.findViewById(postOffice)).setText("Tarnaka");
        }
        // Continuing must reveal the licence-type view; the assertion stops a scenario whose
        // holder details were refused.
        root.findViewById(R.id.duplicateDetailsContinueButton).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.duplicateDLLicenseTypeView).getVisibility());
    }

    /** A duplicate's reason: the licence was lost. */
    private static void reason(View root) {
        // The reason layout shows only after the licence-type step continued, so this checks the
        // order of the steps too.
        assertEquals(View.VISIBLE, root.findViewById(R.id.duplicateDLDetailsReasonLayout).getVisibility());
        select(root, R.id.dlReasonSpinner, "Lost");
        ((EditText) root.findViewById(R.id.remarksET)).setText("Lost while travelling");
        root.findViewById(R.id.duplicateDetailsReasonContinueButton).performClick();
    }

    /**
     * Shortcut for the common case: the first free day and its first time.
     */
    private static ViewGroup bookFirstFreeDay(View root) {
        return book(root, freeDay(root));
    }

    /** Picks the day and its first time (checked already), continues: the booking's fees show. */
    private static ViewGroup book(View root, TextView day) {
        day.performClick();
        RadioGroup times = root.findViewById(R.id.availableSlotsRadioGroup);
        // Waits both for the times and for one to be checked, since continuing with no time
        // checked would not reach the fees.
        AppRun.waitFor("the day's times", () -> times.getChildCount() > 0 && times.getCheckedRadioButtonId() != -1);
        root.findViewById(R.id.slotContinueButton).performClick();
        ViewGroup fees = root.findViewById(R.id.paymentInfoView).findViewById(R.id.paymentInfoLayout);
        // 12 rows is the payment layout's full size; the callers read rows 0, 3, 4 and 11 by
        // index.
        AppRun.waitFor("the booking's fees", () -> fees.getChildCount() == 12);
        return fees;
    }

    private static TAppFolio startAtHome(String mobileNumber) throws Exception {
        // The mobile number is stored before launch, so the app reads it as the logged-in user
        // when it starts.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", mobileNumber);
        // The activity launched is cast to TAppFolio; a different next activity would fail here.
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        // Home is looked up by its tag "home"; tests open services only after it is there.
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** The service's screen, as the service lists open it. */
    private static Parent open(TAppFolio folio, int serviceId) {
        folio.launchServiceBasedOnId(serviceId);
        // A one-element array lets the lambda hand the found fragment out, since captured locals
        // must be effectively final.
        Fragment[] screen = new Fragment[1];
        // The fragment is tagged "service" plus the id, and its view must exist too, because
        // callers call getView at once.
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        // Every service screen in these tests is a Parent, so the cast holds for the ids used
        // here.
        return (Parent) screen[0];
    }

    /** Picks the item of that name once the list holds it. */
    private static void select(View root, int id, String name) {
        Spinner spinner = root.findViewById(id);
        // Starts at -1, a position that stays if the name never appears, in which case waitFor has
        // already timed out.
        int[] position = {-1};
        AppRun.waitFor(name + " in the list", () -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (name.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Items are matched by their string form, so the name must equal the item's toString
        // exactly.
        spinner.setSelection(position[0]);
        // the screen hears of the pick after the spinner's next layout
        AppRun.waitFor(name + " picked", () -> spinner.getSelectedItemPosition() == position[0] && !spinner.isLayoutRequested());
        // Runs the main looper's pending work, so the screen's reaction to the pick, such as
        // loading the next list, has started before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first date that the calendar marks free; the next month when this one has none left. */
    private static TextView freeDay(View root) {
        // The calendar card shows only once the month's slots have come, so markedCell is not
        // called on a blank month.
        AppRun.waitFor("the month's slots", () -> root.findViewById(R.id.cardViewAvailableSlots).getVisibility() == View.VISIBLE);
        TextView day = markedCell(root.findViewById(R.id.calendarCard1));
        // null means no cell of this month is activated; one click on next month is tried, and
        // that month must then have a free day.
        if (day == null) {
            root.findViewById(R.id.nextButton).performClick();
            AppRun.waitFor("next month's slots", () -> markedCell(root.findViewById(R.id.calendarCard1)) != null);
            day = markedCell(root.findViewById(R.id.calendarCard1));
        }
        return day;
    }

    /** A date that the calendar marks free other than the one given; the next month's first when none is left. */
    private static TextView otherFreeDay(View root, TextView day) {
        CalendarCard calendar = root.findViewById(R.id.calendarCard1);
        // Rows start at 2; only children from index 2 on are scanned as week rows of day cells.
        for (int row = 2; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                // Activated marks a free day; the given cell is skipped by identity, not by date.
                if (week.getChildAt(i).isActivated() && week.getChildAt(i) != day) {
                    return (TextView) week.getChildAt(i);
                }
            }
        }
        // The next month is shown only when this month has no other free day; the first free cell
        // there is returned.
        root.findViewById(R.id.nextButton).performClick();
        AppRun.waitFor("next month's slots", () -> markedCell(calendar) != null);
        return markedCell(calendar);
    }

    /**
     * Depth-first search for the first activated TextView, in child order; returns null when none
     * is found.
     */
    private static TextView markedCell(View view) {
        if (view instanceof TextView && view.isActivated()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = markedCell(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The calendar's cell of the day of month shown. */
    private static TextView cell(View root, String dayOfMonth) {
        CalendarCard calendar = root.findViewById(R.id.calendarCard1);
        // Same week-row scan as otherFreeDay, starting at index 2.
        for (int row = 2; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                TextView cell = (TextView) week.getChildAt(i);
                // Matches on the cell's text alone, so the first cell showing that day number is
                // returned.
                if (dayOfMonth.equals(cell.getText().toString())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Reads the labelvalue text of the given row; each row child must contain that id, or this
     * throws a NullPointerException.
     */
    private static String value(ViewGroup rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.labelvalue)).getText().toString();
    }

    /** The text of the message dialog, once it shows. */
    private static String message(TAppFolio folio) {
        DialogFragment dialog = AppRun.dialog(folio, "msgDetailDialog");
        // The dialog fragment can exist before its view is created, so the text is read only after
        // the view is there.
        AppRun.waitFor("message view", () -> dialog.getView() != null);
        return ((TextView) dialog.getView().findViewById(R.id.messageInfoTV)).getText().toString();
    }

    private static void dismissMessage(TAppFolio folio) {
        AppRun.dialog(folio, "msgDetailDialog").dismissAllowingStateLoss();
        // Waits until the tag is free, so the next message() cannot find the dialog being closed.
        AppRun.waitFor("message closed", () -> folio.getSupportFragmentManager().findFragmentByTag("msgDetailDialog") == null);
    }

    /** The RTA bill (service 6) of the application number, once its details show. */
    private static View rtaBill(TAppFolio folio, String number) {
        Parent bill = open(folio, Constants.SERVICE_RTA_PAYMENT_SERVICES);
        ((EditText) bill.getView().findViewById(R.id.appliationNumberET)).setText(number);
        bill.getView().findViewById(R.id.proceedLayout).findViewById(R.id.proceedButton).performClick();
        Fragment[] detail = new Fragment[1];
        // The detail is a child fragment of the bill screen and may take several passes to show.
        AppRun.waitFor("the bill", () -> (detail[0] = billDetail(bill)) != null);
        return detail[0].getView();
    }

    private static Fragment billDetail(Parent bill) {
        for (Fragment child : bill.getChildFragmentManager().getFragments()) {
            // Both a view and visibility are required, so a detail fragment that exists but is
            // hidden does not count as a shown bill.
            if (child instanceof RTABillDetail && child.getView() != null && child.isVisible()) {
                return child;
            }
        }
        return null;
    }
}
