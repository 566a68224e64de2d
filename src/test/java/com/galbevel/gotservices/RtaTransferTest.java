/*
 * Tests the transfer of a vehicle's ownership (service 324) end to end through the app's screens,
 * on both the seller's and the buyer's side. Each test starts the gateway, opens the home screen,
 * and walks the transfer form section by section, waiting for each section to show before filling
 * it. The private helpers build up a path in stages that later tests reuse: the seller's route up
 * to the Aadhaar code and then the vehicle's record, and the buyer's route up to the selfie and
 * then the new address. A reference number that a seller's test obtains can be fed straight into
 * the buyer's route in the same test. The tests check the messages, stored application fields and
 * fees that the gateway's answers lead to.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.dto.PaymentValues;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gateway.Data;
import gateway.RtaTransferRoutes;

/** The transfer of a vehicle's ownership (RtaFestTransferOfOwnership, service 324), by the seller and by the buyer, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtaTransferTest {

    /**
     * Runs before every test, so each test talks to a freshly started gateway; the count check in
     * the liveness test relies on only that test's calls being recorded.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so no gateway state carries into the next test.
        AppRun.stopGateway();
    }

    @Test
    @Config(instrumentedPackages = "evmevel.activeliveliness.android")
    public void buyersSelfieThroughTheLivenessModuleIsVerified() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // the version info's "liveness_sdk" left at "S": the selfie goes through the liveness module, at the settings' liveness_url
        View root = buyerUpToTheSelfie(folio, "TS09EA1234", "TOW2026000123");
        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, 21);

        // the module's picture passed the gateway's liveness check (41); the buyer is verified with it
        assertEquals(1, Data.numbers("LIVE").size());
        // Checks the verification against the same registration number that was typed into the
        // vehicle section.
        AppRun.verifiedAgainst("TS09EA1234");
        View details = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the vehicle's record", () -> details.getVisibility() == View.VISIBLE);
    }

    /** The buyer's way from the home screen: the vehicle and the seller's reference number, the buyer's details; then the selfie. */
    private static View buyerUpToTheSelfie(TAppFolio folio, String regNo, String reference) {
        folio.launchServiceBasedOnId(Constants.SERVICE_FEST_RTA_TRANSFER_OWNERSHIP_RC);
        // Runs the posted fragment transaction, so the screen is in the fragment manager before
        // the lookup by tag below.
        shadowOf(Looper.getMainLooper()).idle(); // the new screen added over a seller's, found first by its tag
        // A one-element array lets the lambda below store the fragment it finds while the variable
        // stays effectively final.
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("the transfer's form", () -> (screen[0] = folio.getSupportFragmentManager()
                .findFragmentByTag("service" + Constants.SERVICE_FEST_RTA_TRANSFER_OWNERSHIP_RC)) != null && screen[0].getView() != null);
        View root = screen[0].getView();

        root.findViewById(R.id.buyerSellerDetailsContinueButton).performClick(); // the buyer
        View vehicle = root.findViewById(R.id.llVehicleDetails);
        AppRun.waitFor("the vehicle's section", () -> vehicle.getVisibility() == View.VISIBLE);
        ((EditText) vehicle.findViewById(R.id.vehicleNoET)).setText(regNo);
        ((EditText) vehicle.findViewById(R.id.sellerRefNoET)).setText(reference);
        AppRun.pick(folio, vehicle, R.id.ownerTypeET, R.id.ownerTypeSpinner, "Individual");
        // The reference number is checked against the vehicle only after this press, so a wrong
        // pair first shows up as the message that anUnknownReferenceNumberIsRefused reads.
        vehicle.findViewById(R.id.vehiclesDetailsContinueButton).performClick();

        View buyer = root.findViewById(R.id.llBuyerApplicantDetails);
        AppRun.waitFor("the buyer's section", () -> buyer.getVisibility() == View.VISIBLE);
        AppRun.pick(folio, buyer, R.id.buyerIdProofET, R.id.buyerIdProofSpinner, "Driving Licence");
        ((EditText) buyer.findViewById(R.id.buyerIdNumberET)).setText("TS0920190012345");
        ((EditText) buyer.findViewById(R.id.buyerDisplayNameET)).setText("Ravi Kumar");
        ((EditText) buyer.findViewById(R.id.buyerNameET)).setText("Ravi");
        ((EditText) buyer.findViewById(R.id.buyerSurnameET)).setText("Kumar");
        ((EditText) buyer.findViewById(R.id.buyerFatherNameET)).setText("K Rao");
        ((EditText) buyer.findViewById(R.id.buyerDayET)).setText("15");
        ((EditText) buyer.findViewById(R.id.buyerMonthET)).setText("08");
        ((EditText) buyer.findViewById(R.id.buyerYearET)).setText("1985");
        AppRun.pick(folio, buyer, R.id.genderTypeET, R.id.genderTypeSpinner, "Male");
        buyer.findViewById(R.id.btnBuyerDetailsContinue).performClick();
        return root;
    }

    @Test
    public void anEmptySellersReferenceIsNamedInItsMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        folio.launchServiceBasedOnId(Constants.SERVICE_FEST_RTA_TRANSFER_OWNERSHIP_RC);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("the transfer's form", () -> (screen[0] = folio.getSupportFragmentManager()
                .findFragmentByTag("service" + Constants.SERVICE_FEST_RTA_TRANSFER_OWNERSHIP_RC)) != null && screen[0].getView() != null);
        screen[0].getView().findViewById(R.id.buyerSellerDetailsContinueButton).performClick(); // the buyer
        View vehicle = screen[0].getView().findViewById(R.id.llVehicleDetails);
        AppRun.waitFor("the vehicle's section", () -> vehicle.getVisibility() == View.VISIBLE);
        ((EditText) vehicle.findViewById(R.id.vehicleNoET)).setText("TS09EA1234");
        vehicle.findViewById(R.id.vehiclesDetailsContinueButton).performClick();
        EditText reference = vehicle.findViewById(R.id.sellerRefNoET);
        // The error is set after the click is handled, so the test waits for it instead of reading
        // it at once.
        AppRun.waitFor("the reference's message", () -> reference.getError() != null);
        assertEquals("Please enter " + folio.getString(R.string.ref_no), String.valueOf(reference.getError()));
    }

    @Test
    public void transferAVehiclesOwnershipUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // the gateway's version info picks the selfie's capture: here the vendor SDK (its stand-in), not the liveness module
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        View root = buyerUpToTheSelfie(folio, "TS09EA1234", "TOW2026000123");

        // the seller's application is found: the buyer's selfie, where the phone is
        View address = buyerVerified(folio, root, "TS09EA1234");
        // The effective date is filled from the matched seller's application, not typed by the
        // buyer.
        assertEquals("01/12/2026", ((EditText) address.findViewById(R.id.towEffectiveFromET)).getText().toString());
        AppRun.pick(folio, address, R.id.etBuyerDistrictTypeChange, R.id.buyerAddressDistrictSpinner, "Rangareddy");
        AppRun.pick(folio, address, R.id.etBuyerMandalTypeChange, R.id.buyerAddressMandalSpinner, "Serilingampally");
        AppRun.pick(folio, address, R.id.buyerNationalityET, R.id.buyerNationalitySpinner, "Indian");
        ((EditText) address.findViewById(R.id.address1ET)).setText("12-3-45");
        ((EditText) address.findViewById(R.id.address2ET)).setText("Gachibowli");
        ((EditText) address.findViewById(R.id.address3ET)).setText("Serilingampally");
        ((EditText) address.findViewById(R.id.cityET)).setText("Hyderabad");
        ((EditText) address.findViewById(R.id.pincodeET)).setText("500032");
        address.findViewById(R.id.buyerAddressDetailsProceedButton).performClick();

        View permit = root.findViewById(R.id.permitDetailsView);
        AppRun.waitFor("the vehicle's papers", () -> permit.getVisibility() == View.VISIBLE);
        assertEquals("PUC778899", ((EditText) permit.findViewById(R.id.pucDocNoET)).getText().toString());
        permit.findViewById(R.id.permitDetailsContinueButton).performClick();

        View signature = root.findViewById(R.id.signatureDetailsView);
        AppRun.waitFor("the signature's section", () -> signature.getVisibility() == View.VISIBLE);
        signature.findViewById(R.id.btnSignature).performClick();
        Fragment[] pad = new Fragment[1];
        AppRun.waitFor("the signature pad", () -> (pad[0] = folio.getSupportFragmentManager().findFragmentByTag("getSignature")) != null
                && pad[0].getView() != null);
        // The pad's first child is the drawing view. A down event at (10,10) followed by a move to
        // (60,40) leaves one stroke on it, so the save below has a signature to store.
        View drawing = ((FrameLayout) pad[0].getView().findViewById(R.id.signaturePad)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad[0].getView().findViewById(R.id.saveSignature).performClick();
        Button signed = signature.findViewById(R.id.btnSignatureContinue);
        // Saving both reveals the continue button and removes the pad fragment; waiting for both
        // keeps the next click from landing while the pad is still attached.
        AppRun.waitFor("the signature", () -> signed.getVisibility() == View.VISIBLE && !pad[0].isAdded());
        signed.performClick();
        AppRun.transfer();
        // The fee section loads only once the upload under the "usersignature" key reports
        // completed, so the test waits for that upload before looking for fees.
        AppRun.waitFor("the signature's upload", () -> GOTServicesApplication.uploadKeyLabels.get("usersignature") != null
                && GOTServicesApplication.uploadKeyLabels.get("usersignature").isCompleted());
        // Runs anything the finished upload posted to the main looper, so the fee rows can be
        // added.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup fees = root.findViewById(R.id.llPaymentDetailsInner);
        AppRun.waitFor("the transfer's fees", () -> fees.getChildCount() > 0);
        // Row 1 (the second row) is expected to carry the service-fee label. The last row's value
        // must contain the rupee sign followed by 535.
        assertEquals(folio.getString(R.string.rta_service_fee), String.valueOf(((TextView) fees.getChildAt(1).findViewById(R.id.label)).getText()));
        assertTrue(String.valueOf(((TextView) fees.getChildAt(fees.getChildCount() - 1).findViewById(R.id.labelvalue)).getText()).contains("\u20b9 535"));
        root.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("the confirmation", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        assertTrue(modes instanceof PaymentModeOptionsDialogNew);
        // the application to pay for: the new address's mandal of the district picked
        String body = ((PaymentValues) LocatorTest.field(modes, "paymentValues")).getBodyJson();
        assertEquals("1501", new JSONObject(body).getString("towmandalcd"));
    }

    @Test
    public void sellAVehicleUpToTheSellersApplication() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = sellerUpToTheRecord(folio, "TS07GH4321", "56789");

        assertTrue(sellerSigns(folio, root).contains("Reference number: TOW000001"));
        assertEquals("TS07GH4321", Data.find("TOW000001").getString("vehicleregno"));

        // the buyer finds the seller's application by its reference number; a reference never issued is refused
        View address = buyerVerified(folio, buyerUpToTheSelfie(folio, "TS07GH4321", "TOW000001"), "TS07GH4321");
        // The buyer's effective date matches the sale day, month and year that
        // sellerUpToAadhaarCode typed for the seller, which shows the buyer is reading the
        // seller's application.
        assertEquals("10/10/2025", ((EditText) address.findViewById(R.id.towEffectiveFromET)).getText().toString());
    }

    /** The buyer's selfie, where the phone is, and the check against the vehicle's record: the new address's section. */
    private static View buyerVerified(TAppFolio folio, View root, String regNo) throws Exception {
        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, 21);
        // The transfer after the selfie is what triggers the check against the vehicle's record.
        AppRun.transfer();
        AppRun.verifiedAgainst(regNo);
        View details = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the vehicle's record", () -> details.getVisibility() == View.VISIBLE);
        details.findViewById(R.id.userDetailsProceedButton).performClick();
        View address = root.findViewById(R.id.buyerAddressDetailsView);
        AppRun.waitFor("the new address", () -> address.getVisibility() == View.VISIBLE);
        return address;
    }

    @Test
    public void anUnknownReferenceNumberIsRefused() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = buyerUpToTheSelfie(folio, "TS07GH4321", "TOW000009");
        assertEquals("No transfer application with this vehicle and reference number", message(folio));
        assertEquals(View.GONE, root.findViewById(R.id.captureLL).getVisibility());
    }

    @Test
    public void aWrongAadhaarCodeShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View aadhaar = sellerUpToAadhaarCode(folio, "TS07GH4321", "56789").findViewById(R.id.aadhaarIdDetailsLL);
        // The code the gateway sent for this Aadhaar number. The code typed below is chosen to
        // differ from it whatever its value: "111111" if it is "000000", otherwise "000000".
        String code = RtaTransferRoutes.sent("234567890124");
        ((EditText) aadhaar.findViewById(R.id.otpEdiText)).setText(code.equals("000000") ? "111111" : "000000");
        aadhaar.findViewById(R.id.tv_confirm_otp).performClick();
        assertTrue(message(folio).startsWith("Invalid OTP"));
        // The OTP entry row stays visible after the refusal, so the seller can try again.
        assertEquals(View.VISIBLE, aadhaar.findViewById(R.id.llenterotp).getVisibility());
    }

    /** After the Aadhaar code: the e-KYC, the seller checked against the vehicle's record, and the record's Proceed. */
    private static View sellerUpToTheRecord(TAppFolio folio, String regNo, String chassisNo) throws Exception {
        // Types the code the gateway actually sent, so the e-KYC succeeds. Then it checks the
        // popup against the entered registration number and the seller's name, and proceeds past
        // the vehicle's record. Returns the transfer screen's root view.
        View root = sellerUpToAadhaarCode(folio, regNo, chassisNo);
        View aadhaar = root.findViewById(R.id.aadhaarIdDetailsLL);
        ((EditText) aadhaar.findViewById(R.id.otpEdiText)).setText(RtaTransferRoutes.sent("234567890124"));
        aadhaar.findViewById(R.id.tv_confirm_otp).performClick();
        // The OTP entry row is hidden once the code is accepted; that is the signal that the e-KYC
        // is finished.
        AppRun.waitFor("the e-KYC", () -> aadhaar.findViewById(R.id.llenterotp).getVisibility() == View.GONE);
        aadhaar.findViewById(R.id.btnAadhaarIdDetailsContinue).performClick();
        AppRun.transfer(); // the selfie; then the seller is checked against the vehicle's record

        PopupWindow popup = AppRun.shownPopup("the verification");
        // The popup lines end with the registration number and the seller's name, so only their
        // endings are compared.
        assertTrue(String.valueOf(((TextView) popup.getContentView().findViewById(R.id.bankAccTxt)).getText()).endsWith(regNo));
        assertTrue(String.valueOf(((TextView) popup.getContentView().findViewById(R.id.nameTxt1)).getText()).endsWith("Lakshmi Devi"));
        popup.getContentView().findViewById(R.id.okButton).performClick();
        View details = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the vehicle's record", () -> details.getVisibility() == View.VISIBLE);
        details.findViewById(R.id.userDetailsProceedButton).performClick();
        return root;
    }

    /** The seller's signature, uploaded, and the seller's application sent: the message shown. */
    private static String sellerSigns(TAppFolio folio, View root) throws Exception {
        View signature = root.findViewById(R.id.signatureDetailsView);
        AppRun.waitFor("the signature's section", () -> signature.getVisibility() == View.VISIBLE);
        signature.findViewById(R.id.btnSignature).performClick();
        AppRun.sign(folio);
        signature.findViewById(R.id.btnSignatureContinue).performClick();
        return message(folio);
    }

    /** The seller's way from the home screen: the vehicle, the seller's details, a selfie, and an Aadhaar code sent. */
    private static View sellerUpToAadhaarCode(TAppFolio folio, String regNo, String chassisNo) throws Exception {
        // Set before launching for the same reason as in the buyer's test: the screen reads it
        // while building the selfie capture.
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        folio.launchServiceBasedOnId(Constants.SERVICE_FEST_RTA_TRANSFER_OWNERSHIP_RC);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("the transfer's form", () -> (screen[0] = folio.getSupportFragmentManager()
                .findFragmentByTag("service" + Constants.SERVICE_FEST_RTA_TRANSFER_OWNERSHIP_RC)) != null && screen[0].getView() != null);
        View root = screen[0].getView();
        ((RadioGroup) root.findViewById(R.id.radioGroupBuyerSeller)).check(R.id.sellerRadioButton);
        root.findViewById(R.id.buyerSellerDetailsContinueButton).performClick();

        View vehicle = root.findViewById(R.id.llVehicleDetails);
        AppRun.waitFor("the vehicle's section", () -> vehicle.getVisibility() == View.VISIBLE);
        ((EditText) vehicle.findViewById(R.id.vehicleNoET)).setText(regNo);
        ((EditText) vehicle.findViewById(R.id.vehicleChassisNoET)).setText(chassisNo);
        vehicle.findViewById(R.id.vehiclesDetailsContinueButton).performClick();

        View seller = root.findViewById(R.id.llSellerApplicantDetails);
        AppRun.waitFor("the seller's section", () -> seller.getVisibility() == View.VISIBLE);
        ((EditText) seller.findViewById(R.id.applicantNameET)).setText("Lakshmi Devi");
        ((EditText) seller.findViewById(R.id.applicantFatherNameET)).setText("P Narayana");
        ((EditText) seller.findViewById(R.id.buyerMobileNumberET)).setText("9123456780");
        ((EditText) seller.findViewById(R.id.dayET)).setText("20");
        ((EditText) seller.findViewById(R.id.monthET)).setText("06");
        ((EditText) seller.findViewById(R.id.yearET)).setText("1980");
        ((EditText) seller.findViewById(R.id.saleDayET)).setText("10");
        ((EditText) seller.findViewById(R.id.saleMonthET)).setText("10");
        ((EditText) seller.findViewById(R.id.saleYearET)).setText("2025");
        seller.findViewById(R.id.btnApplicantDetailsContinue).performClick();

        AppRun.takeRtaSelfie(folio, root, 17.4948, 78.3996, 22);

        View aadhaar = root.findViewById(R.id.aadhaarIdDetailsLL);
        AppRun.waitFor("the Aadhaar e-KYC", () -> aadhaar.getVisibility() == View.VISIBLE);
        ((CheckBox) aadhaar.findViewById(R.id.aadhaarConsentCheckBox)).setChecked(true);
        ((EditText) aadhaar.findViewById(R.id.aadhaarNumberET)).setText("234567890124");
        aadhaar.findViewById(R.id.tv_send_otp).performClick();
        // The OTP entry row appears only once the send succeeds, so waiting for it confirms a code
        // exists for RtaTransferRoutes.sent to return.
        AppRun.waitFor("the Aadhaar code", () -> aadhaar.findViewById(R.id.llenterotp).getVisibility() == View.VISIBLE);
        return root;
    }

    /**
     * Returns the text of the dialog tagged "msgDetailDialog", waiting until that dialog's view is
     * created.
     */
    private static String message(TAppFolio folio) {
        DialogFragment dialog = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> dialog.getView() != null);
        return ((TextView) dialog.getView().findViewById(R.id.messageInfoTV)).getText().toString();
    }

    @Test
    public void sellAVehicleOfAnOlderRecordUpToTheSellersApplication() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = sellerUpToTheRecord(folio, "AP09BK7788", "31122");

        // an older record: the owner's details to update, with the districts and mandals that the record's answer gave
        View update = root.findViewById(R.id.detailsToBeUpdatedView);
        AppRun.waitFor("the owner's details to update", () -> update.getVisibility() == View.VISIBLE);
        assertEquals("Lakshmi Devi", ((EditText) update.findViewById(R.id.updateNameET)).getText().toString());
        ((EditText) update.findViewById(R.id.updateSurnameET)).setText("Devi");
        ((EditText) update.findViewById(R.id.updateDisplayNameET)).setText("Lakshmi Devi");
        AppRun.pick(folio, update, R.id.updateDistrictET, R.id.updateDistrictSpinner, "Rangareddy");
        AppRun.pick(folio, update, R.id.updateMandalET, R.id.updateMandalSpinner, "Serilingampally");
        update.findViewById(R.id.btnUpdateDetailsContinue).performClick();

        String reference = sellerSigns(folio, root).replaceAll(".*Reference number: (TOW\\d+).*", "$1");
        assertEquals("15", Data.find(reference).getString("migdistcd"));
        assertEquals("1501", Data.find(reference).getString("migmndlcd"));
    }

    @Test
    public void anOlderRecordsOwnerWithoutASurnameShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View update = sellerUpToTheRecord(folio, "AP09BK7788", "31122").findViewById(R.id.detailsToBeUpdatedView);
        AppRun.waitFor("the owner's details to update", () -> update.getVisibility() == View.VISIBLE);
        update.findViewById(R.id.btnUpdateDetailsContinue).performClick();
        assertEquals("Please enter Surname", String.valueOf(((EditText) update.findViewById(R.id.updateSurnameET)).getError()));
        assertEquals(View.VISIBLE, update.findViewById(R.id.btnUpdateDetailsContinue).getVisibility());
    }
}
