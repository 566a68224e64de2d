/*
 * Drives the permit services of the RTA screen under Robolectric, from the home screen up to the
 * payment page, and checks the JSON body that the payment page would post. Every passing flow uses
 * the same chain of helpers. ownerVerified finds the vehicle, fills the owner and Aadhaar match
 * and takes the selfie. Then come the sections that differ by service: the duplicate reason,
 * permit details, and documents with consent. signAndCheckMobile and pay finish the flow. Each
 * step waits for its section to become visible before touching it, because the screen only reveals
 * a section after the step before it completes.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import gateway.RtaFestRoutes;

/** The permit services of RtaFestServices (312: renewal, duplicate, new and temporary permits) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtaPermitTest {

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
    public void renewAPermitUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = ownerVerified(folio, R.string.renewal_of_permit);
        View permit = root.findViewById(R.id.permitDetailsView);
        AppRun.waitFor("the permit's details", () -> permit.getVisibility() == View.VISIBLE);
        // Renewal needs no documents or consent. Confirming the shown permit details leads
        // straight to the signature, unlike the duplicate and new permits below.
        permit.findViewById(R.id.permitDetailsContinueButton).performClick();
        signAndCheckMobile(folio, root);
        JSONObject body = pay(folio, root, "\u20b9 1570", "50");
        // The permit type travels as its short code. The total travels as the string "1570.0", not
        // as the "1570" shown on screen.
        assertEquals("GCP", body.getString("permittype"));
        assertEquals("1570.0", body.getString("totalamount"));
    }

    @Test
    public void getADuplicatePermitUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = ownerVerified(folio, R.string.issue_of_duplicate_permit);
        View reason = root.findViewById(R.id.llDuplicatePermitReasonDetails);
        AppRun.waitFor("the duplicate's reason", () -> reason.getVisibility() == View.VISIBLE);
        // The picked entry's text begins with the reason's number: "3 Damaged" reaches the body as
        // the integer 3 in reasonforduplicate, checked at the end.
        pick(folio, reason.findViewById(R.id.duplicatePermitReasonET), "3 Damaged");
        reason.findViewById(R.id.btnDuplicatePermitReasonContinue).performClick();
        View permit = root.findViewById(R.id.permitDetailsView);
        AppRun.waitFor("the permit's details", () -> permit.getVisibility() == View.VISIBLE);
        permit.findViewById(R.id.permitDetailsContinueButton).performClick();

        // a duplicate asks for the RC's scanned copy, then the consent
        AppRun.waitFor("the documents", () -> root.findViewById(R.id.uploadProofsView).getVisibility() == View.VISIBLE);
        // Exactly one document is asked for. The key set must equal a one-element set, so an extra
        // or missing key fails here rather than at upload.
        assertEquals(java.util.Collections.singleton("rcscancopy"), GOTServicesApplication.uploadKeyLabels.keySet());
        attachAndConsent(folio, root);
        signAndCheckMobile(folio, root);
        JSONObject body = pay(folio, root, "\u20b9 820", "51");
        assertEquals(3, body.getInt("reasonforduplicate"));
        // The body refers to the scanned copy by the file id recorded for its key when it was
        // uploaded.
        assertEquals(GOTServicesApplication.uploadKeyLabels.get("rcscancopy").getFileId(), body.getString("rcscancopy"));
    }

    @Test
    public void getANewPermitUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = ownerVerified(folio, R.string.issue_of_new_permit);
        View permit = root.findViewById(R.id.permitDetailsView);
        AppRun.waitFor("the permit's details", () -> permit.getVisibility() == View.VISIBLE);
        // Picking National Permit reveals the route field. The wait must pass before the route is
        // picked, since its field is not shown until then.
        pick(folio, permit.findViewById(R.id.typeOfPermitET), "National Permit");
        AppRun.waitFor("the route's field", () -> permit.findViewById(R.id.routeRequiredIL).getVisibility() == View.VISIBLE);
        pick(folio, permit.findViewById(R.id.routeRequiredET), "Hyderabad - Warangal");
        pick(folio, permit.findViewById(R.id.goodsToCarryET), "Food grains");
        permit.findViewById(R.id.permitDetailsContinueButton).performClick();
        attachAndConsent(folio, root);
        signAndCheckMobile(folio, root);
        // A new permit costs ₹ 1570 with action id 52, the same values the next test expects for
        // an SCP permit.
        JSONObject body = pay(folio, root, "\u20b9 1570", "52");
        // Names picked on screen arrive as ids: National Permit as NP, the Warangal route as R11
        // and Food grains as G2.
        assertEquals("NP", body.getString("permittype"));
        assertEquals("R11", body.getString("routeid"));
        assertEquals("G2", body.getString("goodsid"));
    }

    @Test
    public void aNewPermitSendsItsTripsPerDayAndDaysPerTrip() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = ownerVerified(folio, R.string.issue_of_new_permit);
        View permit = root.findViewById(R.id.permitDetailsView);
        AppRun.waitFor("the permit's details", () -> permit.getVisibility() == View.VISIBLE);
        // Picking SCP reveals the trips-per-day and days-per-trip fields. The wait is on the days
        // field's layout before the route is picked.
        pick(folio, permit.findViewById(R.id.typeOfPermitET), "SCP");
        AppRun.waitFor("the trips' fields", () -> permit.findViewById(R.id.noOfDaysPerTripIL).getVisibility() == View.VISIBLE);
        pick(folio, permit.findViewById(R.id.routeRequiredET), "Hyderabad - Warangal");
        pick(folio, permit.findViewById(R.id.goodsToCarryET), "Food grains");
        ((EditText) permit.findViewById(R.id.noOfTripsPerDayET)).setText("4");
        ((EditText) permit.findViewById(R.id.noOfDaysPerTripET)).setText("2");
        // The two counts are set directly on their fields before Continue, with no picker
        // involved.
        permit.findViewById(R.id.permitDetailsContinueButton).performClick();
        attachAndConsent(folio, root);
        signAndCheckMobile(folio, root);
        JSONObject body = pay(folio, root, "\u20b9 1570", "52");
        // The typed counts travel as strings, "4" and "2", not as numbers.
        assertEquals("4", body.getString("numberoftripsperday"));
        assertEquals("2", body.getString("numberofdayspertrip"));
    }

    @Test
    public void getATemporaryPermitUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = ownerVerified(folio, R.string.issue_of_temporary_permit);
        View permit = root.findViewById(R.id.permitDetailsView);
        AppRun.waitFor("the permit's details", () -> permit.getVisibility() == View.VISIBLE);
        // The validity dates only appear after a temporary type is picked. A temporary permit then
        // skips documents and consent and goes straight to the signature.
        pick(folio, permit.findViewById(R.id.typeOfPermitET), "Temporary Goods Carriage Permit");
        AppRun.waitFor("the permit's dates", () -> permit.findViewById(R.id.permitValidityFromLayout).getVisibility() == View.VISIBLE);
        pick(folio, permit.findViewById(R.id.routeRequiredET), "Hyderabad - Karimnagar");
        pick(folio, permit.findViewById(R.id.goodsToCarryET), "Food grains");
        pick(folio, permit.findViewById(R.id.purposeET), "Seasonal harvest transport");
        // from starts 10 days after today and becomes the start date. After the second add it is
        // 30 days after today, which is the end date that permitvalidtodate must equal in
        // dd/MM/yyyy.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, 10);
        pickDate(permit.findViewById(R.id.permitValidityFromIV), from);
        from.add(Calendar.DATE, 20);
        pickDate(permit.findViewById(R.id.permitValidityToIV), from);
        permit.findViewById(R.id.permitDetailsContinueButton).performClick();
        signAndCheckMobile(folio, root);
        // The temporary permit's total is ₹ 520, with action id 53.
        JSONObject body = pay(folio, root, "\u20b9 520", "53");
        assertEquals("TGCP", body.getString("permittype"));
        assertEquals("Seasonal harvest transport", body.getString("purpose"));
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(from.getTime()), body.getString("permitvalidtodate"));
    }

    @Test
    public void anUnknownVehicleGetsTheGatewaysAnswer() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // Opens the renewal screen directly, not through ownerVerified, since the lookup is
        // expected to fail at the vehicle step.
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_PERMIT_SERVICES, folio.getString(R.string.renewal_of_permit)).getView();
        ((EditText) root.findViewById(R.id.vehicleNoET)).setText("TS09UB9999");
        ((EditText) root.findViewById(R.id.vehicleChassisNoET)).setText("67890");
        // The registration TS09UB9999 differs from ownerVerified's TS09UB4321 while the chassis
        // number is the same, so the gateway finds no permit vehicle for the pair.
        root.findViewById(R.id.vehiclesDetailsContinueButton).performClick();
        // The gateway's answer is shown in the fragment tagged msgDetailDialog. Its view is built
        // after the fragment is added, hence the wait before reading its text.
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertEquals("No permit vehicle with this registration and chassis number",
                ((TextView) message.getView().findViewById(R.id.messageInfoTV)).getText().toString());
        // The owner's section stays hidden, so the flow cannot move past a vehicle that was not
        // found.
        assertEquals(View.GONE, root.findViewById(R.id.llApplicantDetails).getVisibility());
    }

    @Test
    public void aDuplicatePermitNeedsItsReason() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = ownerVerified(folio, R.string.issue_of_duplicate_permit);
        View reason = root.findViewById(R.id.llDuplicatePermitReasonDetails);
        AppRun.waitFor("the duplicate's reason", () -> reason.getVisibility() == View.VISIBLE);
        // Continue is tapped with no reason picked.
        reason.findViewById(R.id.btnDuplicatePermitReasonContinue).performClick();
        // Running the main looper's pending work lets the posted toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is the p_s string formatted with the reason field's hint, so the
        // message names the empty field.
        assertEquals(folio.getString(R.string.p_s, ((EditText) reason.findViewById(R.id.duplicatePermitReasonET)).getHint()),
                ShadowToast.getTextOfLatestToast());
        // The permit details stay hidden while the reason is missing.
        assertEquals(View.GONE, root.findViewById(R.id.permitDetailsView).getVisibility());
    }

    /** The documents asked for, attached and uploaded, then the consent. */
    private static void attachAndConsent(TAppFolio folio, View root) throws Exception {
        View uploads = root.findViewById(R.id.uploadProofsView);
        AppRun.waitFor("the documents", () -> uploads.getVisibility() == View.VISIBLE);
        // The documents are attached through the fragment tagged festRtaDetailsServices, cast to
        // Parent because that is the type AppRun.attachDocuments takes.
        AppRun.attachDocuments((Parent) folio.getSupportFragmentManager().findFragmentByTag("festRtaDetailsServices"));
        // Runs pending main-looper work so the attachments are handled before Continue is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        uploads.findViewById(R.id.uploadDocContinueButton).performClick();
        View consent = root.findViewById(R.id.consentView);
        AppRun.waitFor("the consent", () -> consent.getVisibility() == View.VISIBLE);
        ((CheckBox) consent.findViewById(R.id.cbConcent)).setChecked(true);
        consent.findViewById(R.id.consentContinueButton).performClick();
    }

    /** Taps a date's calendar and sets that day in its picker. */
    private static void pickDate(View calendar, Calendar day) {
        calendar.performClick();
        // The picker is read as the latest dialog shown, so the tap above must have opened it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, like the month DatePickerDialog.updateDate takes, so it is
        // passed on unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the date to the screen's listener, and the idle then runs
        // any work that listener posts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a field's picker and picks the item of that name. */
    private static void pick(TAppFolio folio, View field, String name) {
        field.performClick();
        // A one-element array lets the wait's lambda keep the fragment it found, since a lambda
        // may only capture effectively final locals.
        Fragment[] search = new Fragment[1];
        // The picker is the fragment tagged search. The wait passes only once that fragment has a
        // view holding an item found by RtaFestTest.findItem under this name.
        AppRun.waitFor("the list of " + name, () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) != null
                && search[0].getView() != null && RtaFestTest.findItem(search[0].getView(), name) != null);
        RtaFestTest.findItem(search[0].getView(), name).performClick();
        // The pick only counts when the field's text equals the name exactly.
        AppRun.waitFor(name + " picked", () -> name.equals(String.valueOf(((EditText) field).getText())));
    }

    /** Opens the permit service, finds the vehicle, fills the owner's details, matches the Aadhaar details and takes the selfie. */
    private static View ownerVerified(TAppFolio folio, int service) throws Exception {
        // the gateway's version info picks the selfie's capture: here the vendor SDK (its stand-in)
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        // service is a string resource whose text names the permit service, the same way the
        // service lists name it.
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_PERMIT_SERVICES, folio.getString(service)).getView();
        View vehicle = root.findViewById(R.id.llVehicleDetails);
        ((EditText) vehicle.findViewById(R.id.vehicleNoET)).setText("TS09UB4321");
        ((EditText) vehicle.findViewById(R.id.vehicleChassisNoET)).setText("67890");
        // TS09UB4321 with chassis 67890 is the vehicle every passing test uses; pay() checks that
        // this registration reaches the body.
        vehicle.findViewById(R.id.vehiclesDetailsContinueButton).performClick();
        View applicant = root.findViewById(R.id.llApplicantDetails);
        AppRun.waitFor("the owner's section", () -> applicant.getVisibility() == View.VISIBLE);
        ((EditText) applicant.findViewById(R.id.applicantNameET)).setText("Ravi Kumar");
        ((EditText) applicant.findViewById(R.id.applicantFatherNameET)).setText("K Rao");
        ((EditText) applicant.findViewById(R.id.dayET)).setText("15");
        ((EditText) applicant.findViewById(R.id.monthET)).setText("08");
        ((EditText) applicant.findViewById(R.id.yearET)).setText("1985");
        // The owner's date of birth is typed as separate day, month and year fields before this
        // Continue.
        applicant.findViewById(R.id.btnApplicantDetailsContinue).performClick();
        View holder = root.findViewById(R.id.duplicateUserDetailRL);
        AppRun.waitFor("the Aadhaar details", () -> holder.getVisibility() == View.VISIBLE);
        ((EditText) root.findViewById(R.id.DuplicateUserNameET)).setText("Ravi Kumar");
        ((EditText) root.findViewById(R.id.duplicateUserAadhaarET)).setText("345678901238");
        ((RadioButton) root.findViewById(R.id.maleRadioButton)).setChecked(true);
        // Name, Aadhaar number and gender (the male radio button) are set before this Continue
        // leads on to the selfie.
        root.findViewById(R.id.btnAadhaarMatchDetailsContinue).performClick();

        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, 21);
        AppRun.transfer();
        // After the selfie, the verification popup's OK must be tapped before the vehicle's record
        // section is shown.
        AppRun.shownPopup("the verification").getContentView().findViewById(R.id.okButton).performClick();
        View record = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the vehicle's record", () -> record.getVisibility() == View.VISIBLE);
        // Proceed on the vehicle's record hands over to the sections that differ by service, and
        // each test then waits for its own.
        record.findViewById(R.id.userDetailsProceedButton).performClick();
        return root;
    }

    /** The signature, its upload and the permit's fees, then the applicant's mobile number checked with its code. */
    private static void signAndCheckMobile(TAppFolio folio, View root) throws Exception {
        View signature = root.findViewById(R.id.signatureDetailsView);
        AppRun.waitFor("the signature's section", () -> signature.getVisibility() == View.VISIBLE);
        signature.findViewById(R.id.btnSignature).performClick();
        // AppRun.sign draws the signature. Continue is only tapped after it returns, and the
        // mobile section's visibility is what shows the step passed.
        AppRun.sign(folio);
        signature.findViewById(R.id.btnSignatureContinue).performClick();
        View mobile = root.findViewById(R.id.mobileNumberView);
        AppRun.waitFor("the mobile number's section", () -> mobile.getVisibility() == View.VISIBLE);
        ((EditText) mobile.findViewById(R.id.etMobileNo)).setText("9876501234");
        // Tapping the send-code view reveals the code row; the wait below holds until it is
        // visible.
        mobile.findViewById(R.id.tv_send_otp_mobile).performClick();
        View codeRow = mobile.findViewById(R.id.llenterotp_mobile);
        AppRun.waitFor("the mobile code", () -> codeRow.getVisibility() == View.VISIBLE);
        ((EditText) mobile.findViewById(R.id.otpEdiText_mobile)).setText(RtaFestRoutes.sent("9876501234"));
        // The code typed above is the one RtaFestRoutes.sent gives for 9876501234, so the number
        // typed and the number looked up must stay the same.
        mobile.findViewById(R.id.tv_confirm_otp_mobile).performClick();
        // Success is read from the confirm view's own text turning to Verified.
        AppRun.waitFor("the mobile number verified", () -> "Verified".equals(String.valueOf(((TextView) mobile.findViewById(R.id.tv_confirm_otp_mobile)).getText())));
    }

    /** The fees' total as the screen shows it, then Proceed to pay, the confirmation and the payment page's values. */
    private static JSONObject pay(TAppFolio folio, View root, String total, String action) throws Exception {
        ViewGroup fees = root.findViewById(R.id.llPaymentDetailsInner);
        // Fee rows are added to the layout after the section appears, so the wait is for at least
        // one row.
        AppRun.waitFor("the fees", () -> fees.getChildCount() > 0);
        assertTrue(String.valueOf(((TextView) fees.getChildAt(fees.getChildCount() - 1).findViewById(R.id.labelvalue)).getText()).contains(total));
        // InfoServicesTest.pay runs Proceed, the confirmation and the payment page, and returns
        // the PaymentValues whose action id and JSON body are checked here.
        PaymentValues values = InfoServicesTest.pay(folio, root);
        assertEquals(action, values.getActionId());
        JSONObject body = new JSONObject(values.getBodyJson());
        // ownerVerified always registers TS09UB4321, so each permit's body must carry it.
        assertEquals("TS09UB4321", body.getString("vehicleregno"));
        return body;
    }
}
