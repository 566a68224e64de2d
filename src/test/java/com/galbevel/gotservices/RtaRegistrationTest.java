/*
 * Robolectric tests for the registration services, covering a change of address on an RC, a
 * clearance certificate, a failed vehicle lookup and an owner's name that does not match.
 * ownersCheck fills the vehicle, the owner, the identity details and the selfie, and returns the
 * verification popup. verifyOwner accepts that popup for a matching owner. Each test then fills
 * its service's sections, and attachRcCopies asserts the exact document keys asked for and uploads
 * them. signAndApply confirms the mobile code and reads the stored application from the gateway's
 * Data under "RC". pay ends at the payment-modes dialog and reads its body.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.meeseva.RtaFestServicesDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.Data;
import gateway.RtaFestRoutes;

/** The registration services of RtaFestServices (change of address on the RC, clearance certificate of the RC) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtaRegistrationTest {

    @Before
    public void setUp() throws Exception {
        // Each test runs against a gateway started here and stopped in tearDown.
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void changeTheAddressOnAnRcOfAnOlderRecordUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // Stored before the form opens so the selfie step later uses that capture.
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        RtaFestServicesDetails form = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_REGISTRATION_SERVICES, folio.getString(R.string.change_address_rc));
        View root = form.getView();
        // This vehicle is the older record, which adds the details-to-update section seen below.
        verifyOwner(folio, root, "TS09EB5678", "98877");
        root.findViewById(R.id.userDetailsProceedButton).performClick();
        // an older record ("legacymig"): the owner's details to update come first, prefilled with the owner's name
        View update = root.findViewById(R.id.detailsToBeUpdatedView);
        AppRun.waitFor("the details to update", () -> update.getVisibility() == View.VISIBLE);
        // The name is prefilled from the record and equals the name that ownersCheck typed for the
        // owner.
        assertEquals("Suresh Reddy", ((EditText) update.findViewById(R.id.updateNameET)).getText().toString());
        ((EditText) update.findViewById(R.id.updateSurnameET)).setText("Reddy");
        ((EditText) update.findViewById(R.id.updateDisplayNameET)).setText("Suresh Reddy");
        // The district is picked before the mandal, whose list depends on it.
        pick(folio, update, R.id.updateDistrictET, R.id.updateDistrictSpinner, "Hyderabad");
        pick(folio, update, R.id.updateMandalET, R.id.updateMandalSpinner, "Khairatabad");
        update.findViewById(R.id.btnUpdateDetailsContinue).performClick();
        View address = root.findViewById(R.id.newAddressDetailsView);
        AppRun.waitFor("the new address", () -> address.getVisibility() == View.VISIBLE);
        ((EditText) address.findViewById(R.id.address1ET)).setText("4-5-67");
        ((EditText) address.findViewById(R.id.address2ET)).setText("Nallakunta Main Road");
        ((EditText) address.findViewById(R.id.address3ET)).setText("Amberpet");
        pick(folio, address, R.id.etNewAddressDistrictTypeChange, R.id.newAddressDistrictSpinner, "Hyderabad");
        pick(folio, address, R.id.etNewAddressMandalTypeChange, R.id.newAddressMandalSpinner, "Amberpet");
        ((EditText) address.findViewById(R.id.cityET)).setText("Hyderabad");
        ((EditText) address.findViewById(R.id.pincodeET)).setText("500044");
        ((EditText) address.findViewById(R.id.addressChangedDayET)).setText("01");
        ((EditText) address.findViewById(R.id.addressChangedMonthET)).setText("06");
        ((EditText) address.findViewById(R.id.addressChangedYearET)).setText("2024");
        address.findViewById(R.id.newAddressDetailsProceedButton).performClick();
        View registration = root.findViewById(R.id.permitDetailsView);
        AppRun.waitFor("the registration details", () -> registration.getVisibility() == View.VISIBLE);
        registration.findViewById(R.id.permitDetailsContinueButton).performClick();
        // the record asks for an address proof too
        assertEquals(View.VISIBLE, root.findViewById(R.id.addressProofTV).getVisibility());
        // Besides the RC's two copies, this record asks for two address-proof keys, and the set
        // must match exactly.
        attachRcCopies(form, root, "addressproofattach", "addressproof1", "rcfront", "rcback");
        JSONObject application = signAndApply(folio, root, "9876502345");
        assertEquals("TS09EB5678", application.getString("vehicleregno"));
        // Uploaded documents are stored with values that begin with "FILE".
        assertTrue(application.getString("addressproofattach").startsWith("FILE") && application.getString("addressproof1").startsWith("FILE"));
        assertEquals("ADDRESS_CHANGE_RC", application.getString("subservice"));
        assertEquals("Nallakunta Main Road", application.getString("address2"));
        // The new address's picks go out as codes: Hyderabad becomes "10" and Amberpet becomes
        // "1001".
        assertEquals("10", application.getString("district"));
        assertEquals("1001", application.getString("mandal"));
        // The three date fields are joined day/month/year with slashes.
        assertEquals("01/06/2024", application.getString("coawitheffectfrom"));
        // the payment request carries the owner's updated district and mandal, as picked
        JSONObject payment = pay(folio, root, "\u20b9 370.0");
        assertEquals("10", payment.getString("migdistcd"));
        // The updated details' mandal, Khairatabad, gives "1002", unlike the new address's "1001",
        // so the two pickers feed separate keys.
        assertEquals("1002", payment.getString("migmndlcd"));
    }

    @Test
    public void applyForAClearanceCertificateOfAnRcUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        RtaFestServicesDetails form = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_REGISTRATION_SERVICES, folio.getString(R.string.issue_of_cc_rc));
        View root = form.getView();
        verifyOwner(folio, root, "TS09EA1234", "56789");
        root.findViewById(R.id.userDetailsProceedButton).performClick();
        // A record that is not the older kind skips the details-to-update section.
        assertEquals(View.GONE, root.findViewById(R.id.detailsToBeUpdatedView).getVisibility());
        View relocation = root.findViewById(R.id.llRelocationDetails);
        AppRun.waitFor("the clearance's details", () -> relocation.getVisibility() == View.VISIBLE);
        // The state is prefilled with R.string.telangana.
        assertEquals(folio.getString(R.string.telangana), ((EditText) relocation.findViewById(R.id.relocationStateNameET)).getText().toString());
        pick(folio, relocation, R.id.relocationDistrictNameET, R.id.relocationDistrictSpinner, "Hyderabad");
        pick(folio, relocation, R.id.registeringAuthorityET, R.id.registeringAuthoritySpinner, "Khairatabad");
        ((EditText) relocation.findViewById(R.id.noOfYearsET)).setText("6");
        ((EditText) relocation.findViewById(R.id.noOfMonthsET)).setText("4");
        relocation.findViewById(R.id.relocationDetailsContinueButton).performClick();
        View registration = root.findViewById(R.id.permitDetailsView);
        AppRun.waitFor("the registration details", () -> registration.getVisibility() == View.VISIBLE);
        registration.findViewById(R.id.permitDetailsContinueButton).performClick();
        attachRcCopies(form, root, "rcfront", "rcback");
        JSONObject application = signAndApply(folio, root, "9876503456");
        assertEquals("TS09EA1234", application.getString("vehicleregno"));
        assertEquals("ISSUE_OF_NOC_CC", application.getString("subservice"));
        // The authority goes out as its picked label, not as a code.
        assertEquals("Khairatabad", application.getString("nocAuthority"));
        assertEquals("6", application.getString("nocPeriodOfStayYears"));
        // Only the total is checked here, and the returned body goes unused.
        pay(folio, root, "\u20b9 670.0");
    }

    @Test
    public void aVehicleIsFoundByItsNumbersOnRecord() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_REGISTRATION_SERVICES, folio.getString(R.string.change_address_rc)).getView();
        View vehicle = root.findViewById(R.id.llVehicleDetails);
        EditText chassis = vehicle.findViewById(R.id.vehicleChassisNoET);
        ((EditText) vehicle.findViewById(R.id.vehicleNoET)).setText("TS09EA1234");
        // A three-digit chassis number is refused with an error on the field, and no message
        // dialog opens.
        chassis.setText("789");
        vehicle.findViewById(R.id.vehiclesDetailsContinueButton).performClick();
        AppRun.waitFor("the chassis number's message", () -> chassis.getError() != null);
        // The error is R.string.p_e_valid_id_proof_no_replacable formatted with the field's hint.
        assertEquals(folio.getString(R.string.p_e_valid_id_proof_no_replacable, chassis.getHint()), String.valueOf(chassis.getError()));

        // This number passes the field's check but matches no vehicle, so the gateway's message
        // shows instead.
        chassis.setText("99999");
        vehicle.findViewById(R.id.vehiclesDetailsContinueButton).performClick();
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertEquals("No vehicle with this registration and chassis number",
                ((TextView) message.getView().findViewById(R.id.messageInfoTV)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.llApplicantDetails).getVisibility());
    }

    @Test
    public void anotherNameThanTheOwnersIsNotMatched() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_REGISTRATION_SERVICES, folio.getString(R.string.change_address_rc)).getView();
        // A name other than the owner's on record.
        View popup = ownersCheck(folio, root, "TS09EA1234", "56789", "Suresh Rao").getContentView();
        // Both labels are upper-cased: dTxt reports the name not matched, while pTxt reports the
        // other check matched.
        assertEquals(folio.getString(R.string.not_matched).toUpperCase(), ((TextView) popup.findViewById(R.id.dTxt)).getText().toString());
        assertEquals(folio.getString(R.string.matched).toUpperCase(), ((TextView) popup.findViewById(R.id.pTxt)).getText().toString());
        popup.findViewById(R.id.okButton).performClick();
        // Idling after OK lets the click's work finish before the record's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        // After a mismatch, OK leaves the vehicle's record hidden.
        assertEquals(View.GONE, root.findViewById(R.id.llUserDetails).getVisibility());
    }

    /** The owner's check passed: the popup's OK, the vehicle's record. */
    private static void verifyOwner(TAppFolio folio, View root, String regNo, String chassisNo) throws Exception {
        // The name typed here is the record owner's, so the check passes.
        ownersCheck(folio, root, regNo, chassisNo, "Suresh Reddy").getContentView().findViewById(R.id.okButton).performClick();
        View record = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the vehicle's record", () -> record.getVisibility() == View.VISIBLE);
        // Lets pending main-looper work after the record appears finish before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The vehicle by its numbers, the owner's details with that name, Aadhaar name and gender, the selfie: the check's popup. */
    private static PopupWindow ownersCheck(TAppFolio folio, View root, String regNo, String chassisNo, String name) throws Exception {
        View vehicle = root.findViewById(R.id.llVehicleDetails);
        // The vehicle section is visible as soon as the form opens.
        assertEquals(View.VISIBLE, vehicle.getVisibility());
        ((EditText) vehicle.findViewById(R.id.vehicleNoET)).setText(regNo);
        ((EditText) vehicle.findViewById(R.id.vehicleChassisNoET)).setText(chassisNo);
        vehicle.findViewById(R.id.vehiclesDetailsContinueButton).performClick();
        View applicant = root.findViewById(R.id.llApplicantDetails);
        AppRun.waitFor("the owner's section", () -> applicant.getVisibility() == View.VISIBLE);
        ((EditText) applicant.findViewById(R.id.applicantNameET)).setText(name);
        ((EditText) applicant.findViewById(R.id.applicantFatherNameET)).setText("V Reddy");
        ((EditText) applicant.findViewById(R.id.dayET)).setText("10");
        ((EditText) applicant.findViewById(R.id.monthET)).setText("04");
        ((EditText) applicant.findViewById(R.id.yearET)).setText("1980");
        applicant.findViewById(R.id.btnApplicantDetailsContinue).performClick();
        View holder = root.findViewById(R.id.duplicateUserDetailRL);
        AppRun.waitFor("the Aadhaar details", () -> holder.getVisibility() == View.VISIBLE);
        // The identity number arrives prefilled, so only the gender is set here.
        assertEquals("456789012341", ((EditText) root.findViewById(R.id.duplicateUserAadhaarET)).getText().toString());
        ((RadioButton) root.findViewById(R.id.maleRadioButton)).setChecked(true);
        root.findViewById(R.id.btnAadhaarMatchDetailsContinue).performClick();
        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, 23);
        AppRun.transfer();
        PopupWindow popup = AppRun.shownPopup("the verification");
        // The popup's bankAccTxt line ends with the registration number that was looked up.
        assertTrue(String.valueOf(((TextView) popup.getContentView().findViewById(R.id.bankAccTxt)).getText()).endsWith(regNo));
        return popup;
    }

    /** The documents that the record asks for (their keys), uploaded, then the consent. */
    private static void attachRcCopies(RtaFestServicesDetails form, View root, String... keys) throws Exception {
        View uploads = root.findViewById(R.id.uploadProofsView);
        AppRun.waitFor("the documents", () -> uploads.getVisibility() == View.VISIBLE);
        // Compared as sets, so order does not matter, but any extra or missing key fails.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(keys)), GOTServicesApplication.uploadKeyLabels.keySet());
        // The form fragment is passed in directly, not looked up by tag.
        AppRun.attachDocuments(form);
        shadowOf(Looper.getMainLooper()).idle();
        uploads.findViewById(R.id.uploadDocContinueButton).performClick();
        View consent = root.findViewById(R.id.consentView);
        AppRun.waitFor("the consent", () -> consent.getVisibility() == View.VISIBLE);
        ((CheckBox) consent.findViewById(R.id.cbConcent)).setChecked(true);
        consent.findViewById(R.id.consentContinueButton).performClick();
    }

    /** The signature, the applicant's mobile number and its code: the application stored, its fees shown. */
    private static JSONObject signAndApply(TAppFolio folio, View root, String mobileNumber) throws Exception {
        View signature = root.findViewById(R.id.signatureDetailsView);
        AppRun.waitFor("the signature", () -> signature.getVisibility() == View.VISIBLE);
        signature.findViewById(R.id.btnSignature).performClick();
        AppRun.sign(folio);
        signature.findViewById(R.id.btnSignatureContinue).performClick();
        View mobile = root.findViewById(R.id.mobileNumberView);
        AppRun.waitFor("the mobile number", () -> mobile.getVisibility() == View.VISIBLE);
        ((EditText) mobile.findViewById(R.id.etMobileNo)).setText(mobileNumber);
        mobile.findViewById(R.id.tv_send_otp_mobile).performClick();
        View codeRow = mobile.findViewById(R.id.llenterotp_mobile);
        AppRun.waitFor("the mobile code", () -> codeRow.getVisibility() == View.VISIBLE);
        ((EditText) mobile.findViewById(R.id.otpEdiText_mobile)).setText(RtaFestRoutes.sent(mobileNumber));
        mobile.findViewById(R.id.tv_confirm_otp_mobile).performClick();
        // The application is stored once the code is confirmed, and the wait ends when Data lists
        // an "RC" number.
        AppRun.waitFor("the application", () -> !Data.numbers("RC").isEmpty());
        // Takes the first number listed under "RC".
        JSONObject application = Data.find(Data.numbers("RC").get(0));
        assertEquals(mobileNumber, application.getString("ApplicantMobileNo"));
        // Both RC copies are expected in every registration application, whatever else the record
        // asks for.
        assertTrue(application.getString("rcfront").startsWith("FILE") && application.getString("rcback").startsWith("FILE"));
        return application;
    }

    /** The application's fees and total, then Proceed to pay, confirmed: the payment modes, and the payment request's body. */
    private static JSONObject pay(TAppFolio folio, View root, String total) throws Exception {
        ViewGroup fees = root.findViewById(R.id.llPaymentDetailsInner);
        // Waits both for the payment section to show and for its fee rows to be added.
        AppRun.waitFor("the application's fees", () -> root.findViewById(R.id.paymentDetailsView).getVisibility() == View.VISIBLE
                && fees.getChildCount() > 0);
        // Exact match on the last row, so the amount's format, such as "370.0", must be as shown.
        assertEquals(total, String.valueOf(((TextView) fees.getChildAt(fees.getChildCount() - 1).findViewById(R.id.labelvalue)).getText()));
        root.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("the confirmation", () -> confirm.getView() != null);
        // Confirming opens the payment-modes dialog, tagged "paymentModeOptions".
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        // The dialog must be PaymentModeOptionsDialogNew, whose "paymentValues" field is read
        // next.
        assertTrue(modes instanceof PaymentModeOptionsDialogNew);
        // LocatorTest.field reads the dialog's "paymentValues" field, and its body JSON is
        // returned for asserting.
        return new JSONObject(((PaymentValues) LocatorTest.field(modes, "paymentValues")).getBodyJson());
    }

    /** Taps a field that opens the searchable picker, once its list loaded (a hidden spinner holds its prompt only), and picks the item of that name into it. */
    private static void pick(TAppFolio folio, View section, int field, int spinner, String name) {
        Spinner list = section.findViewById(spinner);
        // A count of 1 means the spinner holds only its prompt, so the wait lasts until the items
        // load or the spinner is hidden.
        AppRun.waitFor("the list before " + name, () -> list.getCount() > 1 || list.getVisibility() == View.GONE);
        section.findViewById(field).performClick();
        Fragment[] search = new Fragment[1];
        // The instanceof check also rules out a null fragment, and the single-element array lets
        // the lambda keep what it found.
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && RtaFestTest.findItem(search[0].getView(), name) != null);
        RtaFestTest.findItem(search[0].getView(), name).performClick();
        // Done when the field shows the picked name.
        AppRun.waitFor(name + " picked", () -> name.equals(((EditText) section.findViewById(field)).getText().toString()));
    }
}
