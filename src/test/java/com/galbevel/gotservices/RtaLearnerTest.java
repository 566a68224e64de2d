/*
 * Drives the learner licence service's screen through whole applications under Robolectric,
 * against the gateway started for each test: a duplicate, new licences after an expired learner or
 * driving licence, a new class on a driving licence, and three refused paths. Each flow opens the
 * service's details with one sub-service label, fills the learner or applicant section, verifies
 * the holder, proceeds past the licence's record, and passes through Form 1 or Form 1A when the
 * fees ask for them. It then goes through the consent, the signature and the mobile code, and
 * stops at the payment modes. Every step waits for the next section to become visible before
 * touching it, so the helpers must be called in the order each flow shows. Results are checked on
 * the application the gateway saved, found through Data.numbers with a number prefix and
 * Data.find.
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.fragment.Parent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gateway.Data;
import gateway.RtaFestRoutes;

/** The learner licence services of RtaFestServices (193) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtaLearnerTest {

    /**
     * A fresh gateway is started before every test and stopped after it, so no test sees another
     * test's gateway.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    /**
     * The duplicate sub-service looks the licence up by the learner's number and birth date,
     * verifies the holder, and keeps the record's class of vehicle without offering new ones.
     */
    @Test
    public void applyForADuplicateLearnerLicenceUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // Every flow that reaches verifyHolder stores this value before opening the details; the
        // unknown-number test, which stops at the lookup, never sets it.
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_LEARNING_LICENCE, folio.getString(R.string.duplicate_ll)).getView();
        // The duplicate sub-service keeps the district field hidden.
        assertEquals(View.GONE, root.findViewById(R.id.districtNameIL).getVisibility());
        fillLearner(root, "LLR0920260004567");
        verifyHolder(folio, root, "LLR0920260004567");

        // the learner licence's record
        View record = root.findViewById(R.id.llUserDetails);
        // The record appears only once the holder's verification has gone through, so clicking
        // Proceed earlier would find nothing to act on.
        AppRun.waitFor("the licence's record", () -> record.getVisibility() == View.VISIBLE);
        record.findViewById(R.id.userDetailsProceedButton).performClick();
        consentSignAndCheckMobile(folio, root);

        // Data.numbers lists the saved applications' numbers under a prefix, here LLD for a
        // duplicate; polling until it is non-empty waits for the submission, and the first number
        // is taken as this test's application.
        AppRun.waitFor("the application", () -> !Data.numbers("LLD").isEmpty());
        JSONObject application = Data.find(Data.numbers("LLD").get(0));
        assertEquals("LLR0920260004567", application.getString("licenseNumber"));
        // Classes are stored as code#label; the duplicate carries the record's single class across
        // unchanged.
        assertEquals("TRANS#Transport Vehicle", application.getString("classOfVehicle"));
        // The duplicate's expected total; pay compares it with the last fee row.
        pay(folio, root, "\u20b9 185");
    }

    @Test
    public void applyForANewLearnerLicenceForAnExpiredOneUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // The LLR0920180001122 record is an expired learner licence, so the screen offers to add
        // classes alongside the one it already held.
        View root = newLearnerUpToRecord(folio, "LLR0920180001122");

        // the expired licence's class is ticked; another class is added
        View record = root.findViewById(R.id.llUserDetails);
        assertEquals(View.VISIBLE, record.findViewById(R.id.radioGroupAdditional).getVisibility());
        ((RadioButton) record.findViewById(R.id.rbYes)).setChecked(true);
        ViewGroup classes = record.findViewById(R.id.additionalCategoryLayout);
        assertEquals(View.VISIBLE, classes.getVisibility());
        // Three classes are offered; the first box arrives ticked because it is the expired
        // licence's own class.
        assertEquals(3, classes.getChildCount());
        assertTrue(((CheckBox) classes.getChildAt(0)).isChecked());
        assertEquals("Light Motor Vehicle", String.valueOf(((CheckBox) classes.getChildAt(1)).getText()));
        ((CheckBox) classes.getChildAt(1)).setChecked(true);
        record.findViewById(R.id.userDetailsProceedButton).performClick();

        consentSignAndCheckMobile(folio, root);

        // New learner licences are saved under the LLN prefix, whatever classes were picked.
        AppRun.waitFor("the application", () -> !Data.numbers("LLN").isEmpty());
        JSONObject application = Data.find(Data.numbers("LLN").get(0));
        assertEquals("LLR0920180001122", application.getString("licenseNumber"));
        // Ticked classes are joined with a comma in the boxes' order: child 0, the pre-ticked
        // MCWG, then child 1, LMV, giving the two-class value asserted here.
        assertEquals("MCWG#Motor Cycle with Gear,LMV#Light Motor Vehicle", application.getString("classOfVehicle"));
        pay(folio, root, "\u20b9 435");
    }

    @Test
    public void applyForANewLearnerLicenceWithForm1UpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = newLearnerUpToRecord(folio, "LLR0920170007788");
        View record = root.findViewById(R.id.llUserDetails);
        ((RadioButton) record.findViewById(R.id.rbNo)).setChecked(true);
        record.findViewById(R.id.userDetailsProceedButton).performClick();

        // the record's fees ask for Form 1, filled from the record
        View form1 = root.findViewById(R.id.form1View);
        AppRun.waitFor("Form 1", () -> form1.getVisibility() == View.VISIBLE);
        // Form 1's name field is prefilled with the name typed in fillLearner.
        assertEquals("Ravi Kumar", ((EditText) form1.findViewById(R.id.applicantNameET)).getText().toString());
        declareConsentAndCheckMobile(folio, root);

        AppRun.waitFor("the application", () -> !Data.numbers("LLN").isEmpty());
        JSONObject application = Data.find(Data.numbers("LLN").get(0));
        assertEquals("LMV#Light Motor Vehicle", application.getString("classOfVehicle"));
        // The application points at the Form 1 it was filed with, saved under its own FORM1
        // prefix.
        assertEquals(Data.numbers("FORM1").get(0), application.getString("form1"));
        pay(folio, root, "\u20b9 235");
    }

    @Test
    public void applyForALearnerLicenceOfANewClassOnADrivingLicenceUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        // The nllanvdl sub-service starts from a driving licence, so the applicant section is
        // filled through RtaFestTest.fillApplicant instead of fillLearner.
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_LEARNING_LICENCE, folio.getString(R.string.nllanvdl)).getView();
        RtaFestTest.fillApplicant(folio, root, "TS0920190012345");
        verifyHolder(folio, root, "TS0920190012345");

        // only the class that the driving licence lacks is offered
        View record = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the licence's record", () -> record.getVisibility() == View.VISIBLE);
        ViewGroup classes = record.findViewById(R.id.additionalCategoryLayout);
        // The driving licence already holds every other class, so a single box is left.
        assertEquals(1, classes.getChildCount());
        assertEquals("Transport Vehicle", String.valueOf(((CheckBox) classes.getChildAt(0)).getText()));
        ((CheckBox) classes.getChildAt(0)).setChecked(true);
        record.findViewById(R.id.userDetailsProceedButton).performClick();

        // a transport class's fees ask for Form 1A, uploaded before the consent
        View uploads = root.findViewById(R.id.uploadProofsView);
        AppRun.waitFor("Form 1A", () -> uploads.getVisibility() == View.VISIBLE);
        // uploadKeyLabels is a static map on the application class keyed by document; the fees for
        // a transport class require exactly one document, form1a.
        assertEquals(java.util.Collections.singleton("form1a"), GOTServicesApplication.uploadKeyLabels.keySet());
        // Documents are attached through the details fragment found by its tag, which must match
        // the tag the screen registers.
        AppRun.attachDocuments((Parent) folio.getSupportFragmentManager().findFragmentByTag("festRtaDetailsServices"));
        String form1a = GOTServicesApplication.uploadKeyLabels.get("form1a").getFileId();
        // Idling the main looper runs the work the attachment posted, so Continue sees the
        // uploaded document.
        shadowOf(Looper.getMainLooper()).idle();
        uploads.findViewById(R.id.uploadDocContinueButton).performClick();
        consentSignAndCheckMobile(folio, root);

        AppRun.waitFor("the application", () -> !Data.numbers("LLA").isEmpty());
        JSONObject application = Data.find(Data.numbers("LLA").get(0));
        assertEquals("TS0920190012345", application.getString("licenseNumber"));
        assertEquals("TRANS#Transport Vehicle", application.getString("classOfVehicle"));
        // The saved application names the same uploaded file that the upload map held.
        assertEquals(form1a, application.getString("form1a"));
        pay(folio, root, "\u20b9 235");
    }

    @Test
    public void applyForALearnerLicenceForAnExpiredDrivingLicenceUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // upToForm1 opens the expired driving licence flow and returns once Form 1 is showing.
        View root = upToForm1(folio);
        View form1 = root.findViewById(R.id.form1View);
        assertEquals("Ravi Kumar", ((EditText) form1.findViewById(R.id.applicantNameET)).getText().toString());
        declareConsentAndCheckMobile(folio, root);

        // Learner licences for an expired driving licence are saved under the LLE prefix.
        AppRun.waitFor("the application", () -> !Data.numbers("LLE").isEmpty());
        JSONObject application = Data.find(Data.numbers("LLE").get(0));
        assertEquals("TS0920190012345", application.getString("licenseNumber"));
        // The Aadhaar number typed in verifyHolder is carried into the application unchanged.
        assertEquals("345678901238", application.getString("aadharNo"));
        assertEquals(Data.numbers("FORM1").get(0), application.getString("form1"));
        pay(folio, root, "\u20b9 185");
    }

    @Test
    public void aDeclarationOfIllnessInForm1IsRefused() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = upToForm1(folio);
        View form1 = root.findViewById(R.id.form1View);
        // declarationAYesRb is the one answer a fit applicant would not give; every other answer
        // is the same as in a passing flow.
        declare(form1, R.id.declarationAYesRb);
        form1.findViewById(R.id.btnForm1DetailsContinue).performClick();
        // The first Continue, without a signature, only asks for one, so the form is signed and
        // Continue pressed a second time.
        AppRun.sign(folio);
        form1.findViewById(R.id.btnForm1DetailsContinue).performClick();
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        // Refusal shows the form1_error string in the shared message dialog.
        assertEquals(folio.getString(R.string.form1_error), ((TextView) message.getView().findViewById(R.id.messageInfoTV)).getText().toString());
        // The consent section stays hidden, so the application cannot go on past Form 1.
        assertEquals(View.GONE, root.findViewById(R.id.consentView).getVisibility());
    }

    /** A learner licence for the expired driving licence TS0920190012345, up to its Form 1: the screen's view. */
    private static View upToForm1(TAppFolio folio) throws Exception {
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_LEARNING_LICENCE, folio.getString(R.string.nllfedl)).getView();
        RtaFestTest.fillApplicant(folio, root, "TS0920190012345");
        verifyHolder(folio, root, "TS0920190012345");
        View record = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the licence's record", () -> record.getVisibility() == View.VISIBLE);
        record.findViewById(R.id.userDetailsProceedButton).performClick();
        View form1 = root.findViewById(R.id.form1View);
        AppRun.waitFor("Form 1", () -> form1.getVisibility() == View.VISIBLE);
        return root;
    }

    /** Form 1 declared as a fit applicant does and signed (unsigned, it asks for the signature first), the consent, the signature's Continue, the mobile number. */
    private static void declareConsentAndCheckMobile(TAppFolio folio, View root) {
        View form1 = root.findViewById(R.id.form1View);
        // declarationANoRb is the fit answer to the first point, so the form passes.
        declare(form1, R.id.declarationANoRb);
        form1.findViewById(R.id.btnForm1DetailsContinue).performClick();
        AppRun.sign(folio);
        // After this second Continue the consent comes up; Form 1's signature already exists, so
        // consent's signature section is continued without pressing btnSignature.
        form1.findViewById(R.id.btnForm1DetailsContinue).performClick();
        consent(root).findViewById(R.id.btnSignatureContinue).performClick();
        checkMobile(root);
    }

    /** Form 1's declarations answered as a fit applicant does, but for the first point's answer; its consent ticked. */
    private static void declare(View form1, int firstPoint) {
        // The first point's answer is passed in; the rest follow a fixed pattern of B Yes, C No, D
        // Yes and E to G No, which the passing flows rely on.
        for (int answer : new int[]{firstPoint, R.id.declarationBYesRb, R.id.declarationCNoRb, R.id.declarationDYesRb,
                R.id.declarationENoRb, R.id.declarationFNoRb, R.id.declarationGNoRb}) {
            ((RadioButton) form1.findViewById(answer)).setChecked(true);
        }
        ((CheckBox) form1.findViewById(R.id.cbForm1Concent)).setChecked(true);
    }

    /**
     * The lookup for LLR0920269999999 fails, and the gateway's message is shown word for word.
     */
    @Test
    public void anUnknownLearnerLicenceNumberGetsTheGatewaysAnswer() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_LEARNING_LICENCE, folio.getString(R.string.duplicate_ll)).getView();
        fillLearner(root, "LLR0920269999999");
        // The message dialog's view is created after it is added, so the test waits for a non-null
        // view before reading its text.
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertEquals("No learner licence with this number and date of birth",
                ((TextView) message.getView().findViewById(R.id.messageInfoTV)).getText().toString());
        // A failed lookup leaves the holder section hidden, so verification never starts.
        assertEquals(View.GONE, root.findViewById(R.id.duplicateUserDetailRL).getVisibility());
    }

    @Test
    public void aNewClassOfVehicleMustBePicked() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_LEARNING_LICENCE, folio.getString(R.string.nllanvdl)).getView();
        RtaFestTest.fillApplicant(folio, root, "TS0920190012345");
        verifyHolder(folio, root, "TS0920190012345");
        View record = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the licence's record", () -> record.getVisibility() == View.VISIBLE);
        CheckBox transport = (CheckBox) ((ViewGroup) record.findViewById(R.id.additionalCategoryLayout)).getChildAt(0);
        // Ticking then unticking the only box leaves no class picked, which raises the toast
        // checked below.
        transport.setChecked(true);
        transport.setChecked(false);
        assertEquals(folio.getString(R.string.p_s_atleast_one_additional_category), ShadowToast.getTextOfLatestToast());

        // going on without a class: the gateway's answer, and no consent
        record.findViewById(R.id.userDetailsProceedButton).performClick();
        // Proceeding with no class is not blocked on the screen; the gateway refuses it through
        // the message dialog.
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertEquals("Please select a class of vehicle", ((TextView) message.getView().findViewById(R.id.messageInfoTV)).getText().toString());
        // The consent stays hidden after the refusal.
        assertEquals(View.GONE, root.findViewById(R.id.consentView).getVisibility());
    }

    /** A new learner licence for the expired learner licence: looked up, its holder verified, up to its record: the screen's view. */
    private static View newLearnerUpToRecord(TAppFolio folio, String licenceNumber) throws Exception {
        // The nllfell sub-service starts from an expired learner licence and uses the learner
        // section.
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        View root = RtaFestTest.openDetails(folio, Constants.SERVICE_FEST_RTA_LEARNING_LICENCE, folio.getString(R.string.nllfell)).getView();
        fillLearner(root, licenceNumber);
        verifyHolder(folio, root, licenceNumber);
        // The view is looked up afresh on every poll rather than captured once as in the other
        // flows; either form waits for the same record.
        AppRun.waitFor("the licence's record", () -> root.findViewById(R.id.llUserDetails).getVisibility() == View.VISIBLE);
        return root;
    }

    /** The learner's section: name, father's name, date of birth and licence number, then Continue. */
    private static void fillLearner(View root, String licenceNumber) {
        // Every flow uses the same name, father's name and birth date, 15/08/1985; the lookup
        // matches them against the licence number, and later steps assert the name back.
        View applicant = root.findViewById(R.id.llApplicantDetails);
        ((EditText) applicant.findViewById(R.id.applicantNameET)).setText("Ravi Kumar");
        ((EditText) applicant.findViewById(R.id.applicantFatherNameET)).setText("K Rao");
        ((EditText) applicant.findViewById(R.id.dayET)).setText("15");
        ((EditText) applicant.findViewById(R.id.monthET)).setText("08");
        ((EditText) applicant.findViewById(R.id.yearET)).setText("1985");
        ((EditText) applicant.findViewById(R.id.licenceNumberET)).setText(licenceNumber);
        // Continue sends the lookup; its result shows either the holder section or the message
        // dialog.
        applicant.findViewById(R.id.btnApplicantDetailsContinue).performClick();
    }

    /** The holder's Aadhaar name and gender, the selfie, and the verification's popup. */
    private static void verifyHolder(TAppFolio folio, View root, String licenceNumber) throws Exception {
        View holder = root.findViewById(R.id.duplicateUserDetailRL);
        // The holder section appears once the lookup has found the licence.
        AppRun.waitFor("the licence", () -> holder.getVisibility() == View.VISIBLE);
        // The holder's name is prefilled from the record and must match the name typed in
        // fillLearner.
        assertEquals("Ravi Kumar", ((EditText) root.findViewById(R.id.DuplicateUserNameET)).getText().toString());
        ((EditText) root.findViewById(R.id.duplicateUserAadhaarET)).setText("345678901238");
        ((RadioButton) root.findViewById(R.id.maleRadioButton)).setChecked(true);
        root.findViewById(R.id.btnAadhaarMatchDetailsContinue).performClick();
        // The selfie is taken through AppRun with the arguments every flow uses.
        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, 21);
        AppRun.transfer();
        // AppRun.verifiedAgainst gets the same licence number the flow looked up, so the
        // verification is checked against that licence.
        AppRun.verifiedAgainst(licenceNumber);
    }

    /** The consent ticked, the signature drawn and uploaded, then the applicant's mobile number checked with its code. */
    private static void consentSignAndCheckMobile(TAppFolio folio, View root) {
        // consent returns the signature section once it is visible; btnSignature opens the pad
        // that AppRun.sign draws on.
        View signature = consent(root);
        signature.findViewById(R.id.btnSignature).performClick();
        AppRun.sign(folio);
        signature.findViewById(R.id.btnSignatureContinue).performClick();
        checkMobile(root);
    }

    /** The consent ticked and continued: the signature's section, once shown. */
    private static View consent(View root) {
        View consent = root.findViewById(R.id.consentView);
        // Ticking the box before it is shown would act on a hidden view, so the wait comes first.
        AppRun.waitFor("the consent", () -> consent.getVisibility() == View.VISIBLE);
        ((CheckBox) consent.findViewById(R.id.cbConcent)).setChecked(true);
        consent.findViewById(R.id.consentContinueButton).performClick();
        View signature = root.findViewById(R.id.signatureDetailsView);
        // Both callers press the signature's Continue, so this waits until that section can take
        // the click.
        AppRun.waitFor("the signature", () -> signature.getVisibility() == View.VISIBLE);
        return signature;
    }

    /** The applicant's mobile number, its one-time code sent and entered. */
    private static void checkMobile(View root) {
        View mobile = root.findViewById(R.id.mobileNumberView);
        // The mobile section shows only after the signature is continued.
        AppRun.waitFor("the mobile number", () -> mobile.getVisibility() == View.VISIBLE);
        ((EditText) mobile.findViewById(R.id.etMobileNo)).setText("9876501234");
        mobile.findViewById(R.id.tv_send_otp_mobile).performClick();
        View codeRow = mobile.findViewById(R.id.llenterotp_mobile);
        // The code field's row appears only after the send, so the code is entered after this
        // wait.
        AppRun.waitFor("the mobile code", () -> codeRow.getVisibility() == View.VISIBLE);
        ((EditText) mobile.findViewById(R.id.otpEdiText_mobile)).setText(RtaFestRoutes.sent("9876501234"));
        mobile.findViewById(R.id.tv_confirm_otp_mobile).performClick();
    }

    /** The application's fees with their total, then Proceed to pay and the confirmation: the payment modes. */
    private static void pay(TAppFolio folio, View root, String total) {
        // Idling first runs the posted work that fills the fee rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup fees = root.findViewById(R.id.llPaymentDetailsInner);
        AppRun.waitFor("the fees", () -> fees.getChildCount() > 0);
        // The last fee row holds the total; a contains check allows for text around the amount.
        assertTrue(String.valueOf(((TextView) fees.getChildAt(fees.getChildCount() - 1).findViewById(R.id.labelvalue)).getText()).contains(total));
        root.findViewById(R.id.proceedToPayButton).performClick();
        // Proceed to pay opens a confirmation dialog tagged confirmDialog, whose view is created
        // after the dialog is added.
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("the confirmation", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        // The flow ends once the payment modes dialog is open; no payment is made.
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }
}
