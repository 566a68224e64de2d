/*
 * Drives the identity-check screens end to end under Robolectric: each test starts the app at
 * home, opens a service screen through InfoServicesTest.open, fills its fields and clicks its
 * buttons as a user would, then asserts on the views the answers fill. Faces and documents reach
 * the capture activities through HVFaceActivity.setFaceInView and
 * HVDocsActivity.setDocumentInView, each built by AppRun.picture from a seed. Each AppRun.transfer
 * call sends one pending upload, and AppRun.waitFor polls a condition until the screen shows the
 * outcome. The gateway is started before each test and stopped after it. The private helpers at
 * the bottom hold the shared steps: booking a slot, reading a list's first row, opening receipts,
 * reading the message dialog and taking a face.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.fragment.adhar_enrollment.AdharEnrollmentServices;
import com.galbevel.gotservices.fragment.adhar_enrollment.AdharEnrollmentTransactions;
import com.galbevel.gotservices.fragment.adhar_enrollment.AdharOperatorModule;
import com.galbevel.gotservices.fragment.digital.pensionerlife.AuthenticationReceipt;
import com.galbevel.gotservices.fragment.digital.pensionerlife.Receipts;
import com.galbevel.gotservices.fragment.digital.pensionerlife.TsUtilitiesAuthenticationReceipt;
import com.galbevel.gotservices.fragment.digital.pensionerlife.TsUtilitiesReceipts;
import com.galbevel.gotservices.fragment.digital.raim.DepartmentVerification;
import com.galbevel.gotservices.fragment.digital.raim.DigitalVerification;
import com.galbevel.gotservices.fragment.digital.gatepass.GatePassVerification;
import com.galbevel.gotservices.fragment.digital.gatepass.GatepassRegistration;
import com.galbevel.gotservices.fragment.digital.pensionerlife.Authentication;
import com.galbevel.gotservices.fragment.digital.raim.IDBasedAuthentication;
import com.galbevel.gotservices.fragment.digital.raim.PhotoBasedAuthentication;
import com.galbevel.gotservices.fragment.digital.pensionerlife.RegistraionStatusCheck;
import com.galbevel.gotservices.fragment.digital.pensionerlife.Registraion;
import com.galbevel.gotservices.fragment.digital.pensionerlife.TsUtilitiesAuthentication;
import com.galbevel.gotservices.fragment.digital.pensionerlife.TsUtilitiesStatusCheck;
import com.galbevel.gotservices.fragment.meeseva.PaymentStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belrabex.hypersnapsdk.activities.HVDocsActivity;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import gateway.Data;
import gateway.PaymentRoutes;

/**
 * The identity checks: gate passes, the pensioners' life certificates, R-AIM, voters and Aadhaar slots. The camera
 * is the capture SDK stand-in's: a test puts a face or a document in front of it (AppRun.picture: one seed, one
 * face); the vendor's liveness, face-match and document reading are computed by the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    /**
     * Runs before every test. The gateway is started before any screen opens, so the app's first
     * calls have something to answer. Camera permission is granted on the Robolectric application,
     * so screens that check it find it already granted.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Runs after every test, even a failed one, and stops the gateway that setUp started.
     */
    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    /**
     * Registers a gate pass with a selfie and a voter card, then finds that pass at the gate by
     * code and by face.
     */
    @Test
    public void applyForGatePassThenVerifyIt() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View form = InfoServicesTest.open(folio, Constants.SERVICE_GATE_PASS_REGISTRATION, GatepassRegistration.class).getView();
        // Seed 11 is also the seed of the card's picture below, so the selfie and the card carry
        // the same face.
        captureFace(form, 11);
        // imageUploadTxt goes from visible to GONE once the screen holds the photo; the document
        // capture below is only tried after that.
        AppRun.waitFor("the selfie", () -> form.findViewById(R.id.imageUploadTxt).getVisibility() == View.GONE);

        // the voter card (EPIC, no other document picked) shows the same face
        HVDocsActivity.setDocumentInView(AppRun.picture(11, "name", "Ravi Kumar", "father", "Suresh Kumar"));
        // The capture reads whatever HVDocsActivity was last given, so setDocumentInView has to
        // come before this click; cv_final becomes visible once the card has been read.
        form.findViewById(R.id.captureDocBtn).performClick();
        AppRun.waitFor("the card read", () -> form.findViewById(R.id.cv_final).getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.hallTicketEdt)).setText("TSV1234567");
        // Proceed queues two uploads, and each AppRun.transfer sends one of them; the reference
        // only appears after both have gone, which is what the wait below checks.
        form.findViewById(R.id.proceedBtnGlobal).performClick();
        AppRun.transfer(); // the selfie
        AppRun.transfer(); // then the card
        TextView refNo = form.findViewById(R.id.tvRefNo);
        AppRun.waitFor("the gate pass", () -> refNo.getText().length() > 0);
        // The first gate pass issued in a test is expected to carry the reference suffix 000001.
        assertEquals("GP000001", refNo.getText().toString());
        assertEquals(folio.getString(R.string.vs), ((TextView) form.findViewById(R.id.oTxt)).getText().toString());
        assertEquals("Ravi Kumar", ((TextView) form.findViewById(R.id.tvReName)).getText().toString());

        // at the gate: the code, then the face of the holder finds the pass
        View gate = InfoServicesTest.open(folio, Constants.SERVICE_GATE_PASS_VERIFICATION, GatePassVerification.class).getView();
        ((EditText) gate.findViewById(R.id.codeEt)).setText("1111");
        // The code is typed before dv_login is clicked, because the click is what submits it.
        gate.findViewById(R.id.dv_login).performClick();
        captureFace(gate, 11);
        // A single transfer sends the face, and the matching passes come back into rvWithoutPhoto.
        AppRun.transfer();
        RecyclerView passes = gate.findViewById(R.id.rvWithoutPhoto);
        // The adapter stays null until the answer arrives, so a non-null adapter marks the search
        // as done; exactly one pass is expected, the one registered above with the same seed.
        AppRun.waitFor("the pass found", () -> passes.getAdapter() != null);
        assertEquals(1, passes.getAdapter().getItemCount());
    }

    /**
     * Covers the life-certificate path in order: registration, a status check by the issued
     * reference, authentication and then the receipt.
     */
    @Test
    public void registerPensionerCheckStatusAuthenticateAndSeeReceipt() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View form = InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_REGISTRATION, Registraion.class).getView();
        // pensionDetails looks the pensioner up by PPO ID and ticks both service consents before
        // the name is typed.
        pensionDetails(form, "PPO1001");
        ((EditText) form.findViewById(R.id.nameET)).setText("Lakshmi Devi");
        form.findViewById(R.id.btnApplicantDetails).performClick();
        // Unlike captureFace, this path answers no choice dialog; the wait on imageUploadTxt is
        // the only sign that the photo was taken.
        HVFaceActivity.setFaceInView(AppRun.picture(12));
        form.findViewById(R.id.cd_capture).performClick();
        AppRun.waitFor("the photo", () -> form.findViewById(R.id.imageUploadTxt).getVisibility() == View.GONE);
        form.findViewById(R.id.proceedBtnGlobal).performClick();
        AppRun.transfer();
        TextView ackNo = form.findViewById(R.id.tvRefNo);
        AppRun.waitFor("the registration receipt", () -> ackNo.getText().length() > 0);
        // The registration reference for the first registration in the test.
        assertEquals("PLR000001", ackNo.getText().toString());

        // The status screen is searched by reference number: rbRefNum is checked first so that
        // optionEdt is read as a reference.
        View status = InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_REGISTRATION_STATUS_CHECK, RegistraionStatusCheck.class).getView();
        ((RadioGroup) status.findViewById(R.id.radioGroupDoc)).check(R.id.rbRefNum);
        ((EditText) status.findViewById(R.id.optionEdt)).setText("PLR000001");
        status.findViewById(R.id.btnCheckSttaus).performClick();
        TextView statusText = status.findViewById(R.id.statusTxt);
        AppRun.waitFor("the status", () -> statusText.getText().length() > 0);
        // The expected text is the pla_status_success format filled with the ref_no label, a space
        // and the reference, for example the label followed by " PLR000001".
        assertEquals(folio.getString(R.string.pla_status_success, folio.getString(R.string.ref_no) + " PLR000001"), statusText.getText().toString());

        // Authentication repeats the PPO lookup on its own form, because each screen keeps its own
        // fields.
        View auth = InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_AUTHENTICATION, Authentication.class).getView();
        ((EditText) auth.findViewById(R.id.pensionerNameEdt)).setText("Lakshmi Devi");
        pensionDetails(auth, "PPO1001");
        // No face is set before this click; the test relies on the seed-12 face set for the
        // registration above.
        auth.findViewById(R.id.cd_capture).performClick();
        AppRun.waitFor("the face", () -> auth.findViewById(R.id.imageUploadTxt).getVisibility() == View.GONE);
        auth.findViewById(R.id.proceedBtnGlobal).performClick();
        AppRun.transfer();
        TextView authenticatedOn = auth.findViewById(R.id.authenticatedOnTxt);
        // authenticatedOnTxt is filled only when the certificate comes back, and its text is kept
        // for the receipt comparison below.
        AppRun.waitFor("the life certificate", () -> authenticatedOn.getText().length() > 0);
        assertEquals(folio.getString(R.string.vs), ((TextView) auth.findViewById(R.id.oTxt)).getText().toString());

        // the receipts: the life certificate's, under its tab
        View receipts = InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_RECEIPTS, Receipts.class).getView();
        // The receipts screen has tabs, and tv_authentication switches to the authentication list
        // before openFirstReceipt waits for it.
        receipts.findViewById(R.id.tv_authentication).performClick();
        openFirstReceipt(receipts);
        // InfoServicesTest.top returns the fragment of the given class that the details click
        // brought to the top.
        View receipt = InfoServicesTest.top(folio, AuthenticationReceipt.class).getView();
        // The receipt must show the same authenticatedOn text as the authentication screen, which
        // ties the receipt to that exact submission.
        assertEquals(authenticatedOn.getText().toString(), ((TextView) receipt.findViewById(R.id.authenticatedOnTxt)).getText().toString());
    }

    /**
     * Submits a life certificate through the utility's form by pensioner ID, follows the receipt's
     * status-check button, and opens the same receipt from the utility's receipts list.
     */
    @Test
    public void submitLifeCertificateToPowerUtilityThenCheckStatusAndReceipt() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View form = InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_TSTRANSCO_SUBMIT_LIFE_CERTFICATE, TsUtilitiesAuthentication.class).getView();
        ((CheckBox) form.findViewById(R.id.cbConcent)).setChecked(true);
        ((EditText) form.findViewById(R.id.pensionerIdEdt)).setText("7001234");
        ((EditText) form.findViewById(R.id.pensionerNameEdt)).setText("Ravi Kumar");
        form.findViewById(R.id.btnPensionDetails).performClick();
        // The details button is made INVISIBLE once the pensioner is found; the face is only set
        // and taken after that.
        AppRun.waitFor("the pensioner", () -> form.findViewById(R.id.btnPensionDetails).getVisibility() == View.INVISIBLE);
        HVFaceActivity.setFaceInView(AppRun.picture(11));
        form.findViewById(R.id.cd_capture).performClick();
        AppRun.waitFor("the face", () -> form.findViewById(R.id.imageUploadTxt).getVisibility() == View.GONE);
        form.findViewById(R.id.proceedBtnGlobal).performClick();
        AppRun.transfer();
        TextView ackNo = form.findViewById(R.id.tvRefNo);
        AppRun.waitFor("the receipt", () -> ackNo.getText().length() > 0);
        // The utility's reference uses its own LCTRAN prefix, again with the first suffix.
        assertEquals("LCTRAN000001", ackNo.getText().toString());

        // the receipt's status check opens TS TRANSCO's status check
        form.findViewById(R.id.statusCheckButton).performClick();
        // A one-element array lets the lambda store the fragment it found, since a lambda may only
        // capture effectively final locals.
        Fragment[] top = new Fragment[1];
        // The status check replaces the screen in fragmentContainer, so the wait holds until that
        // fragment is a TsUtilitiesStatusCheck and its view exists.
        AppRun.waitFor("the status check", () -> (top[0] = folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                instanceof TsUtilitiesStatusCheck && top[0].getView() != null);
        View status = top[0].getView();
        ((RadioGroup) status.findViewById(R.id.radioGroupDoc)).check(R.id.rbRefNum);
        ((EditText) status.findViewById(R.id.optionEdt)).setText("LCTRAN000001");
        // The check is made by reference, as on the pensioner status screen.
        status.findViewById(R.id.btnCheckSttaus).performClick();
        TextView statusText = status.findViewById(R.id.statusTxt);
        AppRun.waitFor("the status", () -> statusText.getText().length() > 0);
        // Only containment is checked; passing the text as the assertion message shows the actual
        // status if the check fails.
        assertTrue(statusText.getText().toString(), statusText.getText().toString().contains("LCTRAN000001"));

        // TS TRANSCO's receipts list it; its details open the receipt
        View receipts = InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_TSTRANSCO_RECEIPTS, TsUtilitiesReceipts.class).getView();
        // The list must hold exactly the one receipt submitted above before its details are
        // opened.
        openFirstReceipt(receipts);
        View receipt = InfoServicesTest.top(folio, TsUtilitiesAuthenticationReceipt.class).getView();
        assertEquals("LCTRAN000001", ((TextView) receipt.findViewById(R.id.tvRefNo)).getText().toString());
        // The receipt repeats the vs result string shown on the submission screen.
        assertEquals(folio.getString(R.string.vs), ((TextView) receipt.findViewById(R.id.oTxt)).getText().toString());
    }

    /**
     * Checks that a pensioner receipt dated today drops out when the range is set to the day
     * before.
     */
    @Test
    public void pensionerReceiptsOfTodayNotShownForTheDayBefore() throws Exception {
        // The record is saved before startAtHome so the receipts screen finds it when it first
        // loads; refdate takes now()'s pattern so it counts as today's.
        Data.save("PLR", new JSONObject().put("mobileNo", "9876543210").put("refdate", now()));
        TAppFolio folio = AppRun.startAtHome();
        noReceiptsTheDayBefore(InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_RECEIPTS, Receipts.class).getView());
    }

    @Test
    public void powerUtilityReceiptsOfTodayNotShownForTheDayBefore() throws Exception {
        // The utility's record carries its timestamp under authenticatedOn and names its
        // department in deptcode.
        Data.save("LCTRAN", new JSONObject().put("deptcode", "TSTRANSCO").put("mobileNo", "9876543210").put("authenticatedOn", now()));
        TAppFolio folio = AppRun.startAtHome();
        noReceiptsTheDayBefore(InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_TSTRANSCO_RECEIPTS, TsUtilitiesReceipts.class).getView());
    }

    /**
     * Verifies a person by driving-licence number plus face, then finds a person by photo alone.
     */
    @Test
    public void verifyIdThenPhotoThroughRaim() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View byId = InfoServicesTest.open(folio, Constants.SERVICE_ID_BASED, IDBasedAuthentication.class).getView();
        // llDLPick selects the licence as the document type before its number is typed into dlEdt.
        byId.findViewById(R.id.llDLPick).performClick();
        ((EditText) byId.findViewById(R.id.dlEdt)).setText("TS0920100012345");
        // proceedId submits the number, and only then is the face taken.
        byId.findViewById(R.id.proceedId).performClick();
        captureFace(byId, 11);
        AppRun.waitFor("the face", () -> byId.findViewById(R.id.imageUploadTxt).getVisibility() == View.GONE);
        byId.findViewById(R.id.proceedBtnGlobal).performClick();
        AppRun.transfer();
        TextView refNo = byId.findViewById(R.id.tvRefNo);
        AppRun.waitFor("the check", () -> refNo.getText().length() > 0);
        assertEquals("RA000001", refNo.getText().toString());
        // pTxt shows the fnm string for a found match.
        assertEquals(folio.getString(R.string.fnm), ((TextView) byId.findViewById(R.id.pTxt)).getText().toString());
        assertEquals("Ravi Kumar", ((TextView) byId.findViewById(R.id.tvReName)).getText().toString());

        // the photo alone finds the person it shows (the screen submits as soon as the face is taken)
        View byPhoto = InfoServicesTest.open(folio, Constants.SERVICE_PHOTO_BASED, PhotoBasedAuthentication.class).getView();
        // No proceed click is needed here: the transfer follows the capture directly.
        captureFace(byPhoto, 12);
        AppRun.transfer();
        RecyclerView found = byPhoto.findViewById(R.id.rvWithoutPhoto);
        AppRun.waitFor("the people found", () -> found.getAdapter() != null);
        // Exactly one person is expected for seed 12.
        assertEquals(1, found.getAdapter().getItemCount());
    }

    /**
     * Clearing the licence number after the face was taken must produce a field error and no
     * lingering progress dialog.
     */
    @Test
    public void clearedDocumentNumberIsAskedForWithoutHangingOnProgress() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View byId = InfoServicesTest.open(folio, Constants.SERVICE_ID_BASED, IDBasedAuthentication.class).getView();
        byId.findViewById(R.id.llDLPick).performClick();
        EditText dl = byId.findViewById(R.id.dlEdt);
        dl.setText("TS0920100012345");
        byId.findViewById(R.id.proceedId).performClick();
        captureFace(byId, 11);
        AppRun.waitFor("the face", () -> byId.findViewById(R.id.imageUploadTxt).getVisibility() == View.GONE);
        // The number is cleared after the face is in, so that validation happens at proceed time
        // and not at proceedId.
        dl.setText("");
        byId.findViewById(R.id.proceedBtnGlobal).performClick();
        // No transfer is made; the field error alone shows the submission was stopped.
        assertTrue(dl.getError() != null);
        // captureFace showed an AlertDialog, so getLatestDialog is not null here; whatever dialog
        // was shown last, it must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A second capture on the photo screen must send the new photo, not the first result again.
     */
    @Test
    public void aRetakenPhotoIsCheckedAfresh() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View byPhoto = InfoServicesTest.open(folio, Constants.SERVICE_PHOTO_BASED, PhotoBasedAuthentication.class).getView();
        captureFace(byPhoto, 12);
        AppRun.transfer();
        RecyclerView found = byPhoto.findViewById(R.id.rvWithoutPhoto);
        AppRun.waitFor("the people found", () -> found.getAdapter() != null);
        // the retaken photo, of nobody on record, is the one checked
        captureFace(byPhoto, 77);
        AppRun.transfer();
        TextView status = byPhoto.findViewById(R.id.statusTxt);
        AppRun.waitFor("no one found", () -> "No person found for the photo".equals(status.getText().toString()));
    }

    /**
     * The pensioner lookup refuses an empty PPO ID with a toast, and an unknown ID with a message
     * dialog.
     */
    @Test
    public void pensionerLookupNeedsPpoIdAndKnowsItsPensioners() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View form = InfoServicesTest.open(folio, Constants.SERVICE_PENSIONER_REGISTRATION, Registraion.class).getView();
        ((CheckBox) form.findViewById(R.id.cbConcent)).setChecked(true);
        // Consent is ticked but ppoEdt is empty, so the click stops with the pe_ppo toast before
        // any request.
        form.findViewById(R.id.btnPensionDetails).performClick();
        assertEquals(folio.getString(R.string.pe_ppo), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.ppoEdt)).setText("PPO9999");
        form.findViewById(R.id.btnPensionDetails).performClick();
        // An unknown PPO ID reaches the gateway and comes back as text in the message dialog.
        assertEquals("No pensioner found for the PPO ID", message(folio));
    }

    /**
     * A seed-0 picture fails the liveness check, so no photo is kept.
     */
    @Test
    public void flatPictureIsNotTakenForLiveFace() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View gate = InfoServicesTest.open(folio, Constants.SERVICE_GATE_PASS_VERIFICATION, GatePassVerification.class).getView();
        ((EditText) gate.findViewById(R.id.codeEt)).setText("1111");
        gate.findViewById(R.id.dv_login).performClick();
        // No transfer follows: the failure is reported as soon as the capture is done.
        captureFace(gate, 0);
        assertEquals(folio.getString(R.string.live_fails), message(folio));
        // imageUploadTxt stays VISIBLE, which shows the screen did not take the picture.
        assertEquals(View.VISIBLE, gate.findViewById(R.id.imageUploadTxt).getVisibility());
    }

    /**
     * A customer verification by licence yields a reference that the department screen then finds
     * by that reference.
     */
    @Test
    public void verifyCustomerThenDepartmentFindsTheCheck() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View form = InfoServicesTest.open(folio, Constants.SERVICE_CUSTOMER_VERIFICATION, DigitalVerification.class).getView();
        ((EditText) form.findViewById(R.id.nameET)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.fathersNameET)).setText("Suresh Kumar");
        ((EditText) form.findViewById(R.id.addressET)).setText("Amberpet, Hyderabad");
        // cd_proceed accepts the typed details and moves on to the face capture.
        form.findViewById(R.id.cd_proceed).performClick();
        captureFace(form, 11);
        AppRun.waitFor("the face", () -> form.findViewById(R.id.imageUploadTxt).getVisibility() == View.GONE);
        // The licence is picked as the document only after the face is in.
        form.findViewById(R.id.llDLPick).performClick();
        ((EditText) form.findViewById(R.id.dlEdt)).setText("TS0920100012345");
        form.findViewById(R.id.proceedBtnGlobal).performClick();
        AppRun.transfer();
        TextView refNo = form.findViewById(R.id.tvRefNo);
        AppRun.waitFor("the verification", () -> refNo.getText().length() > 0);
        // Customer verifications carry the RAC prefix.
        assertEquals("RAC000001", refNo.getText().toString());
        assertEquals(folio.getString(R.string.vs), ((TextView) form.findViewById(R.id.oTxt)).getText().toString());

        // the department, behind its code, finds the check by its reference
        View dept = InfoServicesTest.open(folio, Constants.SERVICE_DEPARTMENT_VERIFICATION, DepartmentVerification.class).getView();
        ((EditText) dept.findViewById(R.id.codeEt)).setText("1111");
        // The department code is submitted before the reference field is used.
        dept.findViewById(R.id.dv_login).performClick();
        ((EditText) dept.findViewById(R.id.refNoEt)).setText("RAC000001");
        // dv_verify looks up the typed reference, and tvRefNo is filled with the record found.
        dept.findViewById(R.id.dv_verify).performClick();
        TextView deptRefNo = dept.findViewById(R.id.tvRefNo);
        AppRun.waitFor("the check found", () -> deptRefNo.getText().length() > 0);
        assertEquals("RAC000001", deptRefNo.getText().toString());
        assertEquals("Ravi Kumar", ((TextView) dept.findViewById(R.id.tvReName)).getText().toString());
    }

    /**
     * An unknown EPIC number gives a message; a known one then completes the verification on the
     * same form.
     */
    @Test
    public void verifyVoterByEpicNumber() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View form = InfoServicesTest.open(folio, Constants.SERVICE_CUSTOMER_VERIFICATION, DigitalVerification.class).getView();
        ((EditText) form.findViewById(R.id.nameET)).setText("Lakshmi Devi");
        ((EditText) form.findViewById(R.id.fathersNameET)).setText("Rama Rao");
        ((EditText) form.findViewById(R.id.addressET)).setText("Khairatabad, Hyderabad");
        form.findViewById(R.id.cd_proceed).performClick();
        captureFace(form, 12);
        AppRun.waitFor("the face", () -> form.findViewById(R.id.imageUploadTxt).getVisibility() == View.GONE);
        ((EditText) form.findViewById(R.id.constituencyEdt)).setText("Khairatabad");
        EditText epic = form.findViewById(R.id.voterIdEdt);
        epic.setText("TSV9999999");
        form.findViewById(R.id.proceedBtnGlobal).performClick();
        // The refusal comes back before any upload, so no transfer precedes it.
        assertEquals("No voter found for the EPIC number", message(folio));
        // The message dialog is dismissed so it does not stay over the form for the retry.
        AppRun.dialog(folio, "msgDetailDialog").dismiss();

        // Only the EPIC number changes; the face and the other fields are reused.
        epic.setText("TSV7654321");
        form.findViewById(R.id.proceedBtnGlobal).performClick();
        AppRun.transfer();
        TextView refNo = form.findViewById(R.id.tvRefNo);
        AppRun.waitFor("the verification", () -> refNo.getText().length() > 0);
        assertEquals(folio.getString(R.string.vs), ((TextView) form.findViewById(R.id.oTxt)).getText().toString());
        assertEquals("Lakshmi Devi", ((TextView) form.findViewById(R.id.tvReName)).getText().toString());
    }

    /**
     * The department lookup needs a reference: an empty one gets a field error, an unknown one a
     * status text.
     */
    @Test
    public void departmentVerificationNeedsAKnownReference() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View dept = InfoServicesTest.open(folio, Constants.SERVICE_DEPARTMENT_VERIFICATION, DepartmentVerification.class).getView();
        ((EditText) dept.findViewById(R.id.codeEt)).setText("1111");
        dept.findViewById(R.id.dv_login).performClick();
        EditText refNo = dept.findViewById(R.id.refNoEt);
        // The click comes with refNoEt still empty, so the error is set without any request.
        dept.findViewById(R.id.dv_verify).performClick();
        // The error text is the ref_no label, one space and the required_str string.
        assertEquals(folio.getString(R.string.ref_no) + " " + folio.getString(R.string.required_str), refNo.getError().toString());

        refNo.setText("RAC999999");
        dept.findViewById(R.id.dv_verify).performClick();
        TextView status = dept.findViewById(R.id.statusTxt);
        // statusTxt is filled only when the gateway answers.
        AppRun.waitFor("the answer", () -> status.getText().length() > 0);
        assertEquals("No verification found for the reference number", status.getText().toString());
    }

    /**
     * Books a slot, leaves payment unfinished, and checks that the held slot is pending and cannot
     * be cancelled.
     */
    @Test
    public void bookAadhaarSlotThenSeeItInTransactions() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        bookSlot(folio);
        // Dismissing the payment-mode dialog leaves the booking unpaid.
        AppRun.dialog(folio, "paymentModeOptions").dismiss();

        // the held slot waits for its payment among the user's slots, and can't be cancelled
        View row = slotRow(folio);
        // et_transid holds the booking's transaction reference, which has the AEN prefix.
        assertEquals("AEN000001", ((EditText) row.findViewById(R.id.et_transid)).getText().toString());
        assertEquals("Payment pending", ((TextView) row.findViewById(R.id.tvSlotStatus)).getText().toString());
        // A slot awaiting payment has its cancel button disabled.
        assertFalse(row.findViewById(R.id.cancelButton).isEnabled());
    }

    /**
     * The Config swaps in PaymentsTest.GatewayBrowser for this test alone, so that the payment
     * flow runs inside the test.
     */
    @Test
    @Config(shadows = PaymentsTest.GatewayBrowser.class)
    public void bookAadhaarSlotPayThenCancelIt() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        bookSlot(folio);
        // The payment is set up for the mobile number before a payment mode is picked.
        PaymentRoutes.pay("9876543210");
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        // The dialog's view exists only after the fragment is created, so it is awaited before the
        // radio group is touched.
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).check(R.id.easyPayRadioButton);
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();
        // Continuing with the chosen mode ends on PaymentStatus, which must report success.
        View status = InfoServicesTest.top(folio, PaymentStatus.class).getView();
        assertEquals("Transaction successful", ((TextView) status.findViewById(R.id.serviceDescripton)).getText().toString());
        // paymentDoneButton leaves the status screen before the slots list is opened.
        status.findViewById(R.id.paymentDoneButton).performClick();

        // paid, the slot is booked; cancelled on the user's word, it is free to book again
        View row = slotRow(folio);
        assertEquals("Booked", ((TextView) row.findViewById(R.id.tvSlotStatus)).getText().toString());
        // Cancelling asks for confirmation first; the dywtctts text identifies that dialog.
        row.findViewById(R.id.cancelButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(folio.getString(R.string.dywtctts), ((TextView) confirm.findViewById(R.id.confirmMessageTV)).getText().toString());
        // yesDiscardTV confirms; the yhsctts toast marks the cancellation as done.
        confirm.findViewById(R.id.yesDiscardTV).performClick();
        AppRun.waitFor("the cancellation", () -> folio.getString(R.string.yhsctts).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        RecyclerView list = folio.findViewById(R.id.rv_transDetails);
        // The list refreshes after the cancellation, so the first row is polled until it reads
        // Cancelled.
        AppRun.waitFor("the slot cancelled", () -> "Cancelled".equals(((TextView) firstRow(list).findViewById(R.id.tvSlotStatus)).getText().toString()));
        // A cancelled slot cannot be cancelled again.
        assertFalse(firstRow(list).findViewById(R.id.cancelButton).isEnabled());
        // Booking again must reach the payment-mode dialog, which bookSlot itself asserts; this
        // shows the slot was freed.
        bookSlot(folio);
    }

    /** Books the first slot of the Amberpet centre's first open date, up to its payment's options. */
    private static void bookSlot(TAppFolio folio) {
        // A fresh booking form is opened each time, so every field starts from its initial state.
        View form = InfoServicesTest.open(folio, Constants.AADHAAR_ENROLLEMENT_SLOT_BOOKING, AdharEnrollmentServices.class).getView();
        ((EditText) form.findViewById(R.id.et_name)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.et_email)).setText("ravi@example.com");
        // The district is picked first, because the centre is chosen within it.
        AppRun.pick(folio, form, R.id.districtSpinnerView, R.id.districtSpinner, "Hyderabad");
        AppRun.pick(folio, form, R.id.centerSpinnerView, R.id.centerSpinner, "MeeSeva Centre, Amberpet");
        // Taken right after the centre pick, the latest dialog is the one shown while the open
        // dates load; waiting for it to close means the dates have arrived.
        Dialog dates = ShadowDialog.getLatestDialog(); // the centre's open dates on their way
        AppRun.waitFor("the open dates", () -> !dates.isShowing());
        // et_dob opens the date picker tagged Datepickerdialog, and its selectable days are the
        // centre's open dates.
        form.findViewById(R.id.et_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) AppRun.dialog(folio, "Datepickerdialog");
        Calendar day = picker.getSelectableDays()[0];
        // The listener is called with the first selectable day's fields; Calendar.MONTH is
        // zero-based, as onDateSet expects.
        picker.getOnDateSetListener().onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The picker is dismissed by hand, since calling the listener does not close it.
        picker.dismiss();
        // The hour row is tapped first; tapFirst waits until the minutes list has rows before
        // tapping its first one.
        tapFirst(form.findViewById(R.id.rvslotTimes));
        tapFirst(form.findViewById(R.id.rvslotMinutes));
        // For the chosen slot the user charge reads the rupee_symbol string followed by 100.
        assertEquals(folio.getString(R.string.rupee_symbol) + "100", ((EditText) form.findViewById(R.id.et_usercharges)).getText().toString());
        // A first submit without accepting the terms must be refused with a toast, which shows the
        // checkbox is enforced.
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(folio.getString(R.string.please_accept_terms_n_conditions), ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox)).setChecked(true);
        form.findViewById(R.id.submitButton).performClick();
        // The submit ends on the payment-mode dialog, and callers then dismiss it or pay through
        // it.
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    /** Opens the user's slots (186) from the app's list and gives its one row. */
    private static View slotRow(TAppFolio folio) {
        // The list is opened anew so that it reflects the latest booking state.
        View slots = InfoServicesTest.open(folio, Constants.AADHAAR_ENROLLEMENT_SLOT_CANCELLATION, AdharEnrollmentTransactions.class).getView();
        RecyclerView list = slots.findViewById(R.id.rv_transDetails);
        // Waiting for exactly one item makes the returned row the slot booked in this test.
        AppRun.waitFor("the slots", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return firstRow(list);
    }

    /**
     * An empty name is refused with the name_required toast before anything else is checked.
     */
    @Test
    public void aadhaarSlotBookingNeedsTheApplicantsName() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View form = InfoServicesTest.open(folio, Constants.AADHAAR_ENROLLEMENT_SLOT_BOOKING, AdharEnrollmentServices.class).getView();
        ((EditText) form.findViewById(R.id.et_name)).setText("");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(folio.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The operator module needs an hour and a minute to show a slot, then accepts only the right
     * passcode.
     */
    @Test
    public void operatorAuthenticatesWithPasscodeAndWrongOneIsRefused() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View module = InfoServicesTest.open(folio, Constants.AADHAAR_ENROLLEMENT_OPERATOR, AdharOperatorModule.class).getView();
        // With no hour picked, the click gives the psh toast.
        module.findViewById(R.id.getSlotDetailsButton).performClick();
        assertEquals(folio.getString(R.string.psh), ShadowToast.getTextOfLatestToast());
        tapFirst(module.findViewById(R.id.rvslotTimes));
        tapFirst(module.findViewById(R.id.rvslotMinutes));
        module.findViewById(R.id.getSlotDetailsButton).performClick();
        // The first hour and the first minute row together give this slot range.
        assertEquals("10:00 - 10:10", ShadowToast.getTextOfLatestToast());
        module.findViewById(R.id.authenticateButton).performClick();
        // Authenticate opens the passcode dialog under the tag "dialog", and its view is awaited
        // before its fields are used.
        DialogFragment passcode = AppRun.dialog(folio, "dialog");
        AppRun.waitFor("the passcode dialog", () -> passcode.getView() != null);
        EditText code = passcode.getView().findViewById(R.id.passcodeET);
        code.setText("111111");
        passcode.getView().findViewById(R.id.okButton).performClick();
        // A wrong passcode shows a message and keeps the dialog added, so the same EditText can be
        // reused for the retry.
        assertEquals("Invalid passcode", message(folio));
        assertTrue(passcode.isAdded());

        code.setText("482913");
        passcode.getView().findViewById(R.id.okButton).performClick();
        // The right passcode gives the authenticated toast; String.valueOf turns a missing toast
        // into "null", so the wait keeps polling until the toast appears.
        AppRun.waitFor("the operator authenticated", () -> "Operator K Ravi Kumar authenticated".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The dialog is removed once the operator is authenticated.
        assertTrue(!passcode.isAdded());
    }

    /**
     * A second tap on the same minute row clears the pick.
     */
    @Test
    public void operatorsSlotTappedAgainIsNoLongerPicked() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View module = InfoServicesTest.open(folio, Constants.AADHAAR_ENROLLEMENT_OPERATOR, AdharOperatorModule.class).getView();
        tapFirst(module.findViewById(R.id.rvslotTimes));
        RecyclerView minutes = module.findViewById(R.id.rvslotMinutes);
        tapFirst(minutes);
        // The second tap toggles the pick off, and the row's title returns to the recents_bg
        // colour.
        tapFirst(minutes);
        assertEquals(ContextCompat.getColor(folio, R.color.recents_bg),
                ((TextView) firstRow(minutes).findViewById(R.id.titleTxt)).getCurrentTextColor());
        module.findViewById(R.id.getSlotDetailsButton).performClick();
        // With the minute cleared, asking for slot details gives the psm toast.
        assertEquals(folio.getString(R.string.psm), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the first row of a list once it has loaded. */
    private static void tapFirst(RecyclerView list) {
        // A non-null adapter with at least one item means the data has loaded; the row itself may
        // not be laid out yet, which firstRow waits for.
        AppRun.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        firstRow(list).performClick();
    }

    private static View firstRow(RecyclerView list) {
        // findViewHolderForAdapterPosition returns null until position 0 is laid out, so the
        // lookup is polled before it is used.
        AppRun.waitFor("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The view holder is looked up again after the wait, and its itemView is the row to click
        // or read.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Waits for a receipts list (its own dates, today's) and opens the first receipt's details. */
    private static void openFirstReceipt(View receipts) {
        // Both receipts screens list into rv_registrations, so this helper serves either of them.
        RecyclerView list = receipts.findViewById(R.id.rv_registrations);
        // Exactly one receipt is required, so the first row is the receipt the test made.
        AppRun.waitFor("the receipts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The details are opened through tv_details inside the row, not by clicking the row
        // itself.
        firstRow(list).findViewById(R.id.tv_details).performClick();
    }

    /** Waits for a receipts list of today's one receipt, then picks the day before as both dates: no receipts. */
    private static void noReceiptsTheDayBefore(View receipts) {
        // The seeded receipt must show under the default range first; otherwise an empty list
        // below would prove nothing.
        RecyclerView list = receipts.findViewById(R.id.rv_registrations);
        AppRun.waitFor("the receipts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Calendar.add rolls over month and year boundaries, so on the first of a month this gives
        // the last day of the previous month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The to-date is set before the from-date; each click opens a platform DatePickerDialog.
        for (int field : new int[]{R.id.et_to, R.id.et_from}) {
            receipts.findViewById(field).performClick();
            // The dialog just opened by the click is the latest one shown.
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            // The positive button applies the date, just as the user's OK would.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // tv_nodata shows and the list is hidden once the range contains no receipts.
        AppRun.waitFor("no receipts", () -> receipts.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Gives the current time in the dd-MM-yyyy HH:mm:ss pattern that the seeded records use;
     * Locale.ENGLISH keeps the digits ASCII whatever the default locale is.
     */
    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Reads the text of the message dialog tagged msgDetailDialog, once its view exists.
     */
    private static String message(TAppFolio folio) {
        DialogFragment dialog = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> dialog.getView() != null);
        return ((TextView) dialog.getView().findViewById(R.id.messageInfoTV)).getText().toString();
    }

    /** Gives consent, looks the pensioner up by PPO ID and ticks the service pension's consents. */
    private static void pensionDetails(View form, String ppoId) {
        ((CheckBox) form.findViewById(R.id.cbConcent)).setChecked(true);
        ((EditText) form.findViewById(R.id.ppoEdt)).setText(ppoId);
        // The consent is ticked and the PPO ID typed before this click, since the lookup needs
        // both.
        form.findViewById(R.id.btnPensionDetails).performClick();
        // The details button becomes INVISIBLE once the pensioner is found; the service consents
        // are ticked only after that.
        AppRun.waitFor("the pensioner", () -> form.findViewById(R.id.btnPensionDetails).getVisibility() == View.INVISIBLE);
        ((CheckBox) form.findViewById(R.id.cbServiceConcent_one)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.cbServiceConcent_two)).setChecked(true);
    }

    /** Puts the face of seed in front of the camera and takes it, with the liveness check on. */
    private static void captureFace(View screen, long seed) throws Exception {
        // The face must be set before the capture click, which takes whatever HVFaceActivity was
        // last given.
        HVFaceActivity.setFaceInView(AppRun.picture(seed));
        // cd_capture is the capture trigger shared by every screen that uses this helper.
        screen.findViewById(R.id.cd_capture).performClick();
        // The capture first shows an AlertDialog with a choice; okTV accepts it, and the face is
        // then taken.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.findViewById(R.id.okTV).performClick();
    }
}
