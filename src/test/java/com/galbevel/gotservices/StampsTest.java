/*
 * Robolectric tests that drive the registration-and-stamps service screens, plus the Dharani and
 * Aasara screens, against a gateway that is started before each test and stopped after it. Each
 * test goes to the home screen with startAtHome, opens a service by its id with open, and fills
 * fields and spinners through the AppRun and InfoServicesTest helpers. Gateway answers arrive
 * later, so a test waits with AppRun.waitFor before it asserts on shown text, toasts, field
 * errors, dialogs found by tag, or the PaymentValues handed to the payment-mode dialog. payFee and
 * payDepartmentFee both end in confirmPayment, which runs the shared pay-and-confirm sequence. own
 * and text are the view lookups that every test uses.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.dharani.DharaniGrievanceSubmission;
import com.galbevel.gotservices.fragment.economicwellfare.AasaraApplication;
import com.galbevel.gotservices.fragment.registrationstamps.CertifiedCopyRegistrationDocument;
import com.galbevel.gotservices.fragment.registrationstamps.EncumbranceCertificate;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.AnyOtherPay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.CheckYourLand;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.DeficitAmountToBeCollectedFromCitizenPay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.MarketValAssistencePay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.Penalty;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.PrivateAttendanceFee;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.SaleOfStampsPay;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.Societies;
import com.galbevel.gotservices.fragment.registrationstamps.newphase.SpecialPowerAttestationPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gateway.Data;

/** The registration and stamps services: a fee that the department computes, then paid for. */
@RunWith(RobolectricTestRunner.class)
public class StampsTest {
    /**
     * Every test calls the gateway for lists, charges and stored records, so it is started before
     * each test and stopped in tearDown.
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
    public void encumbranceCertificateForAPropertyAndPeriod() throws Exception {
        TAppFolio folio = startAtHome();
        // open returns the service's Parent fragment only once its view exists, so getView is not
        // null here.
        View root = open(folio, Constants.MEESEVA_ENCUMBRANCE_CERTIFICATE).getView();
        // The district/SRO section is kept because getDetailsButton is looked up inside it rather
        // than in the whole form.
        View search = root.findViewById(R.id.ecDistrictSroView);
        // AppRun.pick takes two ids for each choice, the ...Trans view and the spinner, plus the
        // label of the item to pick. The SRO list is filled for the district picked, so the
        // district must come first.
        AppRun.pick(folio, root, R.id.districtSpinnerForECTrans, R.id.districtSpinnerForEC, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerForECTrans, R.id.sroSpinnerForEC, "Shamshabad");

        // the property of a registered document, found by its number and year
        search.findViewById(R.id.getDetailsButton).performClick();
        // The search opens a dialog fragment tagged "ecDetailDialog". Its view is created after
        // the fragment is committed, so the test waits for it before looking up its fields.
        DialogFragment document = AppRun.dialog(folio, "ecDetailDialog");
        AppRun.waitFor("the document's search", () -> document.getView() != null);
        View dialog = document.getView();
        ((EditText) dialog.findViewById(R.id.docNumberET)).setText("1234");
        AppRun.pick(folio, dialog, R.id.regYearSpinnerTrans, R.id.regYearSpinner, "2025");
        dialog.findViewById(R.id.submitButton).performClick();
        // No toast has been shown earlier in this test, so a non-null latest toast means the
        // gateway's answer to year 2025 has arrived.
        AppRun.waitFor("the gateway's message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No document registered with this number and year", ShadowToast.getTextOfLatestToast());
        // The same number in 2024 is a registered document, and its details appear as child rows
        // of docDetailsLayoutVertical.
        AppRun.pick(folio, dialog, R.id.regYearSpinnerTrans, R.id.regYearSpinner, "2024");
        dialog.findViewById(R.id.submitButton).performClick();
        AppRun.waitFor("the property", () -> ((android.view.ViewGroup) dialog.findViewById(R.id.docDetailsLayoutVertical)).getChildCount() > 0);
        // Populate copies the found property into the form: survey 112/A and the period 01/01/2015
        // to 31/12/2025, about ten years, which later sets the charges.
        dialog.findViewById(R.id.populateButton).performClick();
        assertEquals("112/A", text(root, R.id.inSurveyNosET));
        assertEquals("01/01/2015", text(root, R.id.periodFromDateET));
        assertEquals("31/12/2025", text(root, R.id.periodToDateET));
        // The bounded-property continue step is what reveals userView, which the next assertion
        // checks.
        root.findViewById(R.id.boundedContinueButton).performClick();

        View user = root.findViewById(R.id.userView);
        assertEquals(View.VISIBLE, user.getVisibility());
        ((EditText) user.findViewById(R.id.aadharNumET)).setText("234567890124");
        ((EditText) user.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) user.findViewById(R.id.fatherNameET)).setText("Srinivas Reddy");
        ((EditText) user.findViewById(R.id.mobileNumberET)).setText("9876543210");
        ((EditText) user.findViewById(R.id.emailET)).setText("kavitha@example.com");
        // own is used because the service-info head can hold a view with the same id, and
        // findViewById could return that one first.
        own(user, R.id.userContinueButton).performClick();

        // The permanent address uses three chained spinners, district, then mandal, then village.
        // Each list depends on the choice before it, so the order of the picks matters.
        View permanent = root.findViewById(R.id.perminantAddressView);
        assertEquals(View.VISIBLE, permanent.getVisibility());
        AppRun.pick(folio, permanent, R.id.districtSpinnerPerminantTras, R.id.districtSpinnerPerminant, "Rangareddy");
        AppRun.pick(folio, permanent, R.id.mandalSpinnerPerminantTras, R.id.mandalSpinnerPerminant, "Serilingampally");
        AppRun.pick(folio, permanent, R.id.villageSpinnerPerminantTras, R.id.villageSpinnerPerminant, "Madhapur");
        ((EditText) permanent.findViewById(R.id.doorNumETPerminant)).setText("2-45/A");
        ((EditText) permanent.findViewById(R.id.localityETPerminant)).setText("Ayyappa Society");
        ((EditText) permanent.findViewById(R.id.pinETPerminant)).setText("500081");
        // The continue button is taken from the permanent section because the postal section has a
        // button with the same id.
        permanent.findViewById(R.id.addressContinueButton).performClick();

        // the charges of a period of ten years
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The charges come from the gateway, so the test waits until the total is filled in before
        // reading it.
        AppRun.waitFor("the charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        // The total is 35 more than the challan amount of 200 for this ten-year period.
        assertEquals("₹ 200", text(payment, R.id.challanTV));
        assertEquals("₹ 235", text(payment, R.id.totalChargeTV));
        // This addressContinueButton is looked up under postalAddressView, so the permanent
        // section's button of the same id is not the one clicked.
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();
        // InfoServicesTest.pay returns the PaymentValues given to payment; the amount there has no
        // "₹ " prefix.
        PaymentValues values = InfoServicesTest.pay(folio, payment);
        assertEquals("235", values.getAmountToBePaid());
        // The request body carries the number typed into the search dialog, 1234, as docNo.
        assertEquals("1234", new org.json.JSONObject(values.getBodyJson()).getString("docNo"));
    }

    @Test
    public void certifiedCopyOfARegisteredDocumentPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_CERTIFIED_COPY_OF_REGISTRATION_DOCUMENT).getView();
        // The screen fills its application number by itself; the test waits for it before
        // searching.
        AppRun.waitFor("the application number", () -> !text(root, R.id.appliationNumberET).isEmpty());
        AppRun.pick(folio, root, R.id.districtSpinnerForCCTrans, R.id.districtSpinnerForCC, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerForCCTrans, R.id.sroSpinnerForCC, "Shamshabad");
        AppRun.pick(folio, root, R.id.docYearSpinnerForCCTrans, R.id.docYearSpinnerForCC, "2024");

        // a document not yet scanned: its status is shown, nothing goes on
        findDocument(folio, root, "1240");
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertEquals("The document is not yet scanned; a copy can be asked for once it is", text(message.getView(), R.id.messageInfoTV));
        // The dialog is dismissed so the next search's msgDetailDialog lookup does not find this
        // one.
        message.dismiss();
        assertEquals(View.GONE, root.findViewById(R.id.userView).getVisibility());

        // Document 1234 is scanned, so its details lead on to the applicant section.
        findDocument(folio, root, "1234");
        View user = root.findViewById(R.id.userView);
        AppRun.waitFor("the applicant's details", () -> user.getVisibility() == View.VISIBLE);
        ((EditText) user.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) user.findViewById(R.id.emailET)).setText("kavitha@example.com");
        own(user, R.id.userContinueButton).performClick();
        View permanent = root.findViewById(R.id.perminantAddressView);
        AppRun.pick(folio, permanent, R.id.districtSpinnerPerminantTras, R.id.districtSpinnerPerminant, "Rangareddy");
        AppRun.pick(folio, permanent, R.id.mandalSpinnerPerminantTras, R.id.mandalSpinnerPerminant, "Serilingampally");
        AppRun.pick(folio, permanent, R.id.villageSpinnerPerminantTras, R.id.villageSpinnerPerminant, "Madhapur");
        ((EditText) permanent.findViewById(R.id.doorNumETPerminant)).setText("2-45/A");
        ((EditText) permanent.findViewById(R.id.localityETPerminant)).setText("Ayyappa Society");
        ((EditText) permanent.findViewById(R.id.pinETPerminant)).setText("500081");
        permanent.findViewById(R.id.addressContinueButton).performClick();

        // the applicant's mobile number, confirmed with the code sent to it
        View mobile = root.findViewById(R.id.mobileNumberView);
        ((EditText) mobile.findViewById(R.id.etMobileNo)).setText("9876543210");
        // The send button's own label changes to "OTP Sent" once the gateway has sent the code,
        // and that is the signal the test waits for.
        mobile.findViewById(R.id.tv_send_otp_mobile).performClick();
        AppRun.waitFor("the code sent", () -> "OTP Sent".equals(text(mobile, R.id.tv_send_otp_mobile)));
        ((EditText) mobile.findViewById(R.id.otpEdiText_mobile)).setText(gateway.LoginRoutes.sent("9876543210").substring(0, 6));
        mobile.findViewById(R.id.tv_confirm_otp_mobile).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // Confirming the code is what shows the payment section, so both its visibility and a
        // filled total are awaited.
        AppRun.waitFor("the charges", () -> payment.getVisibility() == View.VISIBLE && !text(payment, R.id.totalChargeTV).isEmpty());
        // The payable total is 45 more than the challan amount of 100.
        assertEquals("₹ 100", text(payment, R.id.challanTV));
        assertEquals("₹ 145", text(payment, R.id.totalChargeTV));
        PaymentValues values = InfoServicesTest.pay(folio, payment);
        assertEquals("145", values.getAmountToBePaid());
        org.json.JSONObject body = new org.json.JSONObject(values.getBodyJson());
        assertEquals("1234", body.getString("documentId"));
        assertEquals("1234", body.getString("DocumentNo"));
        // documentId and DocumentNo both carry 1234, and PageCount "6" comes from the found
        // document's details.
        assertEquals("6", body.getString("PageCount"));
    }

    @Test
    public void certifiedCopyOfAnUnknownDocumentNumberRefused() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.MEESEVA_CERTIFIED_COPY_OF_REGISTRATION_DOCUMENT).getView();
        View search = root.findViewById(R.id.ccDistrictSroView);
        AppRun.pick(folio, root, R.id.districtSpinnerForCCTrans, R.id.districtSpinnerForCC, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerForCCTrans, R.id.sroSpinnerForCC, "Shamshabad");
        AppRun.pick(folio, root, R.id.docYearSpinnerForCCTrans, R.id.docYearSpinnerForCC, "2024");
        EditText number = root.findViewById(R.id.docNumberToSearchET);
        // A search with an empty number sets the p_e_document_number error on the field and does
        // not call the gateway.
        root.findViewById(R.id.docNumberToSearchIV).performClick();
        assertEquals(folio.getString(R.string.p_e_document_number), String.valueOf(number.getError()));
        number.setText("999");
        root.findViewById(R.id.docNumberToSearchIV).performClick();
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        // Number 999 of 2024 matches nothing, so the gateway's refusal is shown and no document is
        // picked.
        assertEquals("No document registered with this number and year", text(message.getView(), R.id.messageInfoTV));
        // getDetailsButton stays hidden inside the search section because no number was offered to
        // pick.
        assertEquals(View.GONE, search.findViewById(R.id.getDetailsButton).getVisibility());
    }

    /** Searches the documents by the number less its last digit, picks the number and asks for its details. */
    private static void findDocument(TAppFolio folio, View root, String number) {
        ((EditText) root.findViewById(R.id.docNumberToSearchET)).setText(number.substring(0, number.length() - 1));
        root.findViewById(R.id.docNumberToSearchIV).performClick();
        View search = root.findViewById(R.id.ccDistrictSroView);
        // The pick waits on the number spinner, which the search click above fills with the
        // matches.
        AppRun.pick(folio, root, R.id.docNumberSpinnerForCCTrans, R.id.docNumberSpinnerForCC, number);
        search.findViewById(R.id.getDetailsButton).performClick();
    }

    @Test
    public void marketValueAssistanceFeeComputedAndPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_MARKET_VAL_ASSISTENCE).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.amountET)).setText("500");
        // Proceeding with no district chosen is refused with the p_s_district toast before any
        // charge is asked for.
        own(root, R.id.proceedButton).performClick();
        assertEquals(folio.getString(R.string.p_s_district), ShadowToast.getTextOfLatestToast());
        // This screen pairs districtSpinnerForECTrans with districtSpinner and sroSpinnerTras with
        // sroSpinnerForEC; the ids differ from the encumbrance form's.
        AppRun.pick(folio, root, R.id.districtSpinnerForECTrans, R.id.districtSpinner, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerTras, R.id.sroSpinnerForEC, "Shamshabad");
        own(root, R.id.proceedButton).performClick();

        AppRun.waitFor("the charges", () -> root.findViewById(R.id.paymentDetailsView).getVisibility() == View.VISIBLE);
        // An amount of 500 becomes 510 payable, so this screen adds 10 in charges.
        assertEquals("₹ 500", text(root, R.id.ChargesTV));
        assertEquals("₹ 510", text(root, R.id.totalChargeTV));
        // confirmPayment is given the payable amount without the rupee sign, "510".
        PaymentValues values = confirmPayment(folio, root, "510");
        assertEquals("Shamshabad", new org.json.JSONObject(values.getBodyJson()).getString("sroname"));
    }

    @Test
    public void dharaniGrievanceSubmittedAndItsStatusCheckedByNumber() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.SERVICE_GRIEVANCE_SUBMISSION);
        View root = form.getView();
        // an empty section is refused with its first field's name
        EditText name = root.findViewById(R.id.applicantNameET);
        // The name is set empty on purpose so the section's first field is the one refused.
        name.setText("");
        own(root, R.id.applicantDetailsContinueButton).performClick();
        assertEquals("Please enter Applicant name", String.valueOf(name.getError()));
        // A refused section does not reveal the next one, so the land details stay hidden.
        assertEquals(View.GONE, root.findViewById(R.id.landDetailsView).getVisibility());
        name.setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.mobileNumberET)).setText("9876543210");
        EditText email = root.findViewById(R.id.emailET);
        // "kavitha@" has no domain part, so it is refused with error_invalid_email. The error is
        // awaited because it is not set at once.
        email.setText("kavitha@");
        own(root, R.id.applicantDetailsContinueButton).performClick();
        AppRun.waitFor("the e-mail refused", () -> email.getError() != null);
        assertEquals(folio.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
        email.setText("kavitha@example.com");
        own(root, R.id.applicantDetailsContinueButton).performClick();

        // LocatorTest.field reads the form's districts field; a non-null value means the list has
        // come from the gateway, so a pick can follow.
        AppRun.waitFor("the districts", () -> LocatorTest.field(form, "districts") != null);
        // Proceeding with no district is refused with a toast naming the district.
        own(root, R.id.landDetailsProceedButton).performClick();
        assertEquals("Please select District", ShadowToast.getTextOfLatestToast());
        // These choices are made on text fields through InfoServicesTest.pick, not on spinners.
        // Each level's list is awaited before the next pick because it is loaded for the choice
        // above it.
        InfoServicesTest.pick(folio, root.findViewById(R.id.districtNameET), "Rangareddy");
        AppRun.waitFor("the mandals", () -> LocatorTest.field(form, "mandals") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.mandalNameET), "Shamshabad");
        AppRun.waitFor("the villages", () -> LocatorTest.field(form, "villages") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.villageNameET), "Gollapalle");
        EditText survey = root.findViewById(R.id.surveyNoET);
        // With no survey number, the land section is refused with a field error naming it.
        own(root, R.id.landDetailsProceedButton).performClick();
        assertEquals("Please enter Survey number", String.valueOf(survey.getError()));
        survey.setText("112/A");
        // the passbook number left empty
        own(root, R.id.landDetailsProceedButton).performClick();

        AppRun.waitFor("the grievance types", () -> LocatorTest.field(form, "grievanceTypes") != null);
        // Choosing "Other" shows otherGrievanceTypeET for a free-text type, which is stored as
        // complaint_cat_other.
        InfoServicesTest.pick(folio, root.findViewById(R.id.grievanceTypeET), "Other");
        EditText other = root.findViewById(R.id.otherGrievanceTypeET);
        assertTrue(other.isShown());
        other.setText("Boundary stones moved");
        ((EditText) root.findViewById(R.id.grievanceDescET)).setText("The passbook shows one acre of the two");
        own(root, R.id.grievanceDetailsProceedButton).performClick();
        AppRun.waitFor("the documents", () -> root.findViewById(R.id.uploadProofsView).getVisibility() == View.VISIBLE);
        AppRun.attachDocuments(form);
        // Continuing after the proofs submits the grievance, and the gateway's success text
        // appears in msgDetailDialog.
        own(root, R.id.uploadDocContinueButton).performClick();

        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertEquals(folio.getString(R.string.dharani_grievance_success_response), text(message.getView(), R.id.messageInfoTV));
        // Data.find reads the record the gateway stored under the number it issued, DGR000001;
        // Gollapalle is stored by its village_id, 150101.
        org.json.JSONObject stored = Data.find("DGR000001");
        assertEquals("150101", stored.getString("village_id"));
        assertEquals("112/A", stored.getString("survey_number"));
        assertEquals("The passbook shows one acre of the two", stored.getString("complaint_desc"));
        assertEquals("", stored.getString("ppb_number"));
        assertEquals("Boundary stones moved", stored.getString("complaint_cat_other"));
        assertEquals(5, stored.getJSONArray("complaint_attachments").length()); // the proofs, uploaded under "STAMPS"
        message.getView().findViewById(R.id.okButton).performClick();

        // its status, by the number that the gateway issued
        View status = open(folio, Constants.SERVICE_GRIEVANCE_STATUS_CHECK).getView();
        EditText number = status.findViewById(R.id.refNumberET);
        // An unknown number, typed in lower case, gives the gateway's "No grievance" message and
        // leaves statusDetailsView hidden.
        number.setText("dgr000099");
        status.findViewById(R.id.viewStatusContinueButton).performClick();
        DialogFragment unknown = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the gateway's answer", () -> unknown.getView() != null);
        assertEquals("No grievance with this number", text(unknown.getView(), R.id.messageInfoTV));
        unknown.getView().findViewById(R.id.okButton).performClick();
        assertEquals(View.GONE, status.findViewById(R.id.statusDetailsView).getVisibility());
        // The issued number typed in lower case still finds the grievance, and the first row shows
        // it as DGR000001.
        number.setText("dgr000001");
        status.findViewById(R.id.viewStatusContinueButton).performClick();
        AppRun.waitFor("the status", () -> status.findViewById(R.id.statusDetailsView).getVisibility() == View.VISIBLE);
        android.view.ViewGroup rows = status.findViewById(R.id.statusDetailsLayout);
        assertEquals("DGR000001", text(rows.getChildAt(0), R.id.labelvalue));
        // Row 3 of statusDetailsLayout holds the status, which is "Submitted" right after
        // submission.
        assertEquals("Submitted", text(rows.getChildAt(3), R.id.labelvalue));
    }

    @Test
    public void frankingFeeComputedAndPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_FRANKING).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.mobileNumberET)).setText("9876543210");
        ((EditText) root.findViewById(R.id.amountET)).setText("1000");
        own(root, R.id.proceedButton).performClick();

        // the amount, the department's service charge and what is payable
        AppRun.waitFor("the charges", () -> root.findViewById(R.id.paymentDetailsView).getVisibility() == View.VISIBLE);
        // The payable total is the amount plus the service charge: 1000 + 25 = 1025.
        assertEquals("₹ 1000", text(root, R.id.ChargesTV));
        assertEquals("₹ 25", text(root, R.id.serviceChargeTV));
        assertEquals("₹ 1025", text(root, R.id.totalChargeTV));
        // proceedToPayButton is shown only once the charges are in; the refusal test below checks
        // that it stays GONE.
        assertEquals(View.VISIBLE, own(root, R.id.proceedToPayButton).getVisibility());

        own(root, R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirm dialog", () -> confirm.getView() != null);
        // Confirming in the confirmDialog leads to the payment-mode dialog. This test stops once
        // that dialog is found by its tag and reads no PaymentValues.
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        AppRun.dialog(folio, "paymentModeOptions");
    }

    @Test
    public void frankingAmountBelowTheLeastRefused() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_FRANKING).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.mobileNumberET)).setText("9876543210");
        EditText amount = root.findViewById(R.id.amountET);
        // 50 is below the least amount, 100, so proceed must set an error on the field and show no
        // pay button.
        amount.setText("50");
        own(root, R.id.proceedButton).performClick();
        AppRun.waitFor("idle", () -> true);
        // the least and most of the gateway's validation list (franking_min, franking_max)
        assertEquals("Amount should be between ₹ 100 and ₹ 100000", String.valueOf(amount.getError()));
        assertEquals(View.GONE, own(root, R.id.proceedToPayButton).getVisibility());
    }

    @Test
    public void saleOfStampsFeeComputedAndPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_SALE_OF_STAMPS_PAY).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        AppRun.pick(folio, root, R.id.stampTypeSpinnerTrans, R.id.stampTypeSpinner, "Non-judicial stamps");
        AppRun.pick(folio, root, R.id.denominationSpinnerTras, R.id.denominationSpinner, "100");
        EditText quantity = root.findViewById(R.id.quanityET);
        // A quantity of 0 is refused with p_e_v_quantity before any charge is asked for.
        quantity.setText("0");
        own(root, R.id.proceedButton).performClick();
        assertEquals(folio.getString(R.string.p_e_v_quantity), String.valueOf(quantity.getError()));
        quantity.setText("3");
        // Three stamps of denomination 100 give 300, and 320 is payable, so 20 in charges is
        // added.
        PaymentValues values = payFee(folio, root, "₹ 300", "₹ 320");
        // The stamp type is sent by its code: "Non-judicial stamps" goes as "NJ".
        assertEquals("NJ", new org.json.JSONObject(values.getBodyJson()).getString("stamptype"));
    }

    @Test
    public void rightToInformationFeePaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_RIGHT_TO_INFORMATION).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.amountET)).setText("100");
        // An amount of 100 becomes 105 payable.
        payFee(folio, root, "₹ 100", "₹ 105");
    }

    @Test
    public void specialPowerAttestationFeeOfTheOfficePaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_SPECIAL_POWER_ATTESTATION).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        // The fee depends on the office, so proceeding without a district is refused with the
        // p_s_district toast.
        own(root, R.id.proceedButton).performClick();
        assertEquals(folio.getString(R.string.p_s_district), ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, root, R.id.districtSpinnerForECTrans, R.id.districtSpinner, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerTras, R.id.sroSpinnerForEC, "Shamshabad");
        // the department's fee of the attestation, with no service charge
        PaymentValues values = payDepartmentFee(folio, root, "500");
        assertEquals("Shamshabad", new org.json.JSONObject(values.getBodyJson()).getString("sroname"));
    }

    @Test
    public void anyOtherPaymentToADistrictRegistrarPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS__ANY_OTHER).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.amountET)).setText("300");
        own(root, R.id.proceedButton).performClick();
        // The office type is checked first, so this toast comes before any purpose error.
        assertEquals(folio.getString(R.string.p_s_officetype), ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, root, R.id.officeTypeSpinnerTrans, R.id.officeTypeSpinner, "District Registrar Office");
        AppRun.pick(folio, root, R.id.drOfficeSpinnerTrans, R.id.drOfficeSpinner, "District Registrar, Rangareddy");
        // The purpose is entered in the field with id addressET.
        EditText purpose = root.findViewById(R.id.addressET);
        own(root, R.id.proceedButton).performClick();
        assertEquals("Please enter Purpose", String.valueOf(purpose.getError()));
        purpose.setText("Copy of a society's bye-laws");
        PaymentValues values = payFee(folio, root, "₹ 300", "₹ 320");
        // The chosen district registrar's office is sent by its code, DR15.
        assertEquals("DR15", new org.json.JSONObject(values.getBodyJson()).getString("drcode"));
    }

    @Test
    public void penaltyOnADocumentPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_PENALTY).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        AppRun.pick(folio, root, R.id.districtSpinnerForECTrans, R.id.districtSpinner, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerTras, R.id.sroSpinnerForEC, "Shamshabad");
        EditText document = root.findViewById(R.id.etSlipno);
        // With district and SRO chosen, an empty document number, in etSlipno, is the first thing
        // refused.
        own(root, R.id.proceedButton).performClick();
        assertEquals("Please enter Document number", String.valueOf(document.getError()));
        document.setText("4521");
        ((EditText) root.findViewById(R.id.etYear)).setText("2020");
        ((EditText) root.findViewById(R.id.amountET)).setText("1000");
        // A penalty of 1000 becomes 1020 payable.
        PaymentValues values = payFee(folio, root, "₹ 1000", "₹ 1020");
        assertEquals("4521", new org.json.JSONObject(values.getBodyJson()).getString("docno"));
    }

    @Test
    public void privateAttendanceFeeOfACheckSlipPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_PRIVATE_ATTEND_FEE).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        AppRun.pick(folio, root, R.id.districtSpinnerForECTrans, R.id.districtSpinner, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerTras, R.id.sroSpinnerForEC, "Shamshabad");
        EditText slip = root.findViewById(R.id.etSlipno);
        // The check slip number and then the year are each refused in turn while empty, one
        // proceed at a time.
        own(root, R.id.proceedButton).performClick();
        assertEquals("Please enter Check slip number", String.valueOf(slip.getError()));
        slip.setText("88123");
        EditText year = root.findViewById(R.id.etYear);
        own(root, R.id.proceedButton).performClick();
        assertEquals("Please enter Year", String.valueOf(year.getError()));
        year.setText("2025");
        // the department's fee of the attendance, shown in the amount
        PaymentValues values = payDepartmentFee(folio, root, "1000");
        assertEquals("88123", new org.json.JSONObject(values.getBodyJson()).getString("checkslipno"));
    }

    @Test
    public void societyRegistrationFeeOfItsServicePaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_SOCIETIES).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        AppRun.pick(folio, root, R.id.droSpinnerTrans, R.id.droSpinner, "District Registrar, Rangareddy");
        own(root, R.id.proceedButton).performClick();
        // The toast is the p_ format filled with the reg_service_type label, so it names the
        // missing service type.
        assertEquals(folio.getString(R.string.p_, folio.getString(R.string.reg_service_type)), ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, root, R.id.serviceTypeSpinnerTrans, R.id.serviceTypeSpinner, "Registration of a society");
        // A society's registration costs 500 and is paid as 520; the service type is sent by its
        // code, SREG.
        PaymentValues values = payFee(folio, root, "₹ 500", "₹ 520");
        assertEquals("SREG", new org.json.JSONObject(values.getBodyJson()).getString("servicetype"));
    }

    @Test
    public void firmRegistrationFeeOfItsServicePaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_FIRMS).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        // Firms open the same Societies screen, as the category test below shows, with their own
        // offices and service types.
        AppRun.pick(folio, root, R.id.droSpinnerTrans, R.id.droSpinner, "District Registrar, Warangal");
        AppRun.pick(folio, root, R.id.serviceTypeSpinnerTrans, R.id.serviceTypeSpinner, "Change in a firm's constitution");
        payFee(folio, root, "₹ 300", "₹ 320");
    }

    @Test
    public void landCheckedByItsKhataNumber() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.REGISTRATIONS_CHECK_YOUR_LAND);
        View root = form.getView().findViewById(R.id.pattadarPassbookDetailsView);
        EditText passbook = root.findViewById(R.id.ppbNumberET);
        // "12" is refused as a passbook number with p_e_v_ppb_number.
        passbook.setText("12");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals(folio.getString(R.string.p_e_v_ppb_number), String.valueOf(passbook.getError()));
        // An empty passbook number passes that check, and the land is then looked up by district,
        // mandal, village and khata, which is why the district toast follows.
        passbook.setText("");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("Please select District", ShadowToast.getTextOfLatestToast());
        AppRun.waitFor("the districts", () -> LocatorTest.field(form, "districts") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.districtNameET), "Rangareddy");
        AppRun.waitFor("the mandals", () -> LocatorTest.field(form, "mandals") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.mandalNameET), "Shamshabad");
        AppRun.waitFor("the villages", () -> LocatorTest.field(form, "villages") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.villageNameET), "Gollapalle");
        // The khata numbers are loaded for the chosen village, so they are awaited before 4522 is
        // picked.
        AppRun.waitFor("the khata numbers", () -> LocatorTest.field(form, "khataNumbers") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.khataNumberET), "4522");
        root.findViewById(R.id.submitButton).performClick();
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        // The gateway's answer gives the khata's holder and extent and says the details are sent
        // by e-mail.
        assertEquals("Khata 4522: Srinivas Reddy, 1.20 acres. The land's details are sent to your registered e-mail",
                text(message.getView(), R.id.messageInfoTV));
    }

    @Test
    public void deficitAmountOfTheDutiesPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_DEFICIT_AMOUNT).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        AppRun.pick(folio, root, R.id.officeTypeSpinnerTrans, R.id.officeTypeSpinner, "District Registrar Office");
        AppRun.pick(folio, root, R.id.drOfficeSpinnerTrans, R.id.drOfficeSpinner, "District Registrar, Rangareddy");
        ((EditText) root.findViewById(R.id.stampDutyET)).setText("1500");
        ((EditText) root.findViewById(R.id.registrationFeeET)).setText("500");
        ((EditText) root.findViewById(R.id.transferDutyET)).setText("0");
        own(root, R.id.proceedButton).performClick();
        // The service type is checked after the duty amounts, so its toast is the first refusal
        // here.
        assertEquals(folio.getString(R.string.p_s_service_type), ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, root, R.id.serviceTypeSpinnerTrans, R.id.serviceTypeSpinner, "Deficit stamp duty");
        // The duties add up to 1500 + 500 + 0 = 2000, and 2020 is payable.
        PaymentValues values = payFee(folio, root, "₹ 2000", "₹ 2020");
        assertEquals("SD", new org.json.JSONObject(values.getBodyJson()).getString("servicetype"));
    }

    /** Asks for the fee, reads the amount and what is payable, and pays it: the payment's values. */
    private static PaymentValues payFee(TAppFolio folio, View root, String amount, String payable) {
        // Proceed asks the gateway for the charges. The wait covers three things that may arrive
        // apart: the section shown, the total filled, and the pay button shown.
        own(root, R.id.proceedButton).performClick();
        AppRun.waitFor("the charges", () -> root.findViewById(R.id.paymentDetailsView).getVisibility() == View.VISIBLE
                && !text(root, R.id.totalChargeTV).equals("") && own(root, R.id.proceedToPayButton).getVisibility() == View.VISIBLE);
        assertEquals(amount, text(root, R.id.ChargesTV));
        assertEquals(payable, text(root, R.id.totalChargeTV));
        // The payable text starts with the rupee sign and a space, two chars, so "₹ 320" is passed
        // on as "320", the form PaymentValues uses.
        return confirmPayment(folio, root, payable.substring(2));
    }

    /** Proceed: the department's fee, shown in the amount with no charges, paid as it is. */
    private static PaymentValues payDepartmentFee(TAppFolio folio, View root, String fee) {
        own(root, R.id.proceedButton).performClick();
        // For these screens, the pay button becoming visible is the sign that the fee has come in.
        AppRun.waitFor("the fee", () -> own(root, R.id.proceedToPayButton).getVisibility() == View.VISIBLE);
        // The fee is shown in amountET with the rupee sign, as "₹ 500".
        assertEquals("₹ " + fee, text(root, R.id.amountET));
        return confirmPayment(folio, root, fee);
    }

    /** Pay, confirm, and the payment's values as the payment modes got them. */
    private static PaymentValues confirmPayment(TAppFolio folio, View root, String amount) {
        // The pay button opens the dialog tagged "confirmDialog", whose view is awaited before its
        // continue text is clicked.
        own(root, R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirm dialog", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        // The payment-mode dialog keeps the values in its paymentValues field, read here through
        // LocatorTest.field. The amount must match the one the caller expects, with no rupee sign.
        PaymentValues values = (PaymentValues) LocatorTest.field(AppRun.dialog(folio, "paymentModeOptions"), "paymentValues");
        assertEquals(amount, values.getAmountToBePaid());
        return values;
    }

    @Test
    public void rightToInformationWithoutTheRemitterRefused() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_RIGHT_TO_INFORMATION).getView();
        EditText name = root.findViewById(R.id.applicantNameET);
        // The remitter name is cleared so only it is missing, and the refusal names it.
        name.setText("");
        ((EditText) root.findViewById(R.id.amountET)).setText("100");
        own(root, R.id.proceedButton).performClick();
        assertEquals("Please enter name of remitter", String.valueOf(name.getError()));
        assertEquals(View.GONE, own(root, R.id.proceedToPayButton).getVisibility());
    }

    @Test
    public void registrationAndStampsServicesOpenFromTheirCategory() throws Exception {
        TAppFolio folio = startAtHome();
        // Each row pairs a service id with the screen class it must open. Firms and Societies both
        // open Societies, and the last two are not stamp services but share the same launch path.
        Object[][] services = {
                {Constants.MEESEVA_ENCUMBRANCE_CERTIFICATE, EncumbranceCertificate.class},
                {Constants.MEESEVA_CERTIFIED_COPY_OF_REGISTRATION_DOCUMENT, CertifiedCopyRegistrationDocument.class},
                {Constants.REGISTRATIONS_SALE_OF_STAMPS_PAY, SaleOfStampsPay.class},
                {Constants.REGISTRATIONS_MARKET_VAL_ASSISTENCE, MarketValAssistencePay.class},
                {Constants.REGISTRATIONS_SPECIAL_POWER_ATTESTATION, SpecialPowerAttestationPay.class},
                {Constants.REGISTRATIONS_SOCIETIES, Societies.class},
                {Constants.REGISTRATIONS_FIRMS, Societies.class},
                {Constants.REGISTRATIONS_PRIVATE_ATTEND_FEE, PrivateAttendanceFee.class},
                {Constants.REGISTRATIONS_DEFICIT_AMOUNT, DeficitAmountToBeCollectedFromCitizenPay.class},
                {Constants.REGISTRATIONS_PENALTY, Penalty.class},
                {Constants.REGISTRATIONS__ANY_OTHER, AnyOtherPay.class},
                {Constants.REGISTRATIONS_CHECK_YOUR_LAND, CheckYourLand.class},
                {Constants.SERVICE_ECONOMIC_WELFARE_AASARA, AasaraApplication.class},
                {Constants.SERVICE_DHARANI_GRIEVENCE, DharaniGrievanceSubmission.class},
        };
        // All the screens are opened in turn in one activity, each found by its own "service" + id
        // tag.
        for (Object[] service : services) {
            Parent screen = open(folio, (Integer) service[0]);
            assertEquals(service[1], screen.getClass());
        }
    }

    @Test
    public void aPastedDharaniSurveyNumberLosesOnlyItsSpaces() throws Exception {
        TAppFolio folio = startAtHome();
        EditText surveyNo = open(folio, Constants.SERVICE_DHARANI_GRIEVENCE).getView().findViewById(R.id.surveyNoET);
        surveyNo.setText("  12/A");
        // The main looper is idled so the form's posted text handling runs. Then the leading
        // spaces are gone and the rest, "12/A", is kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12/A", surveyNo.getText().toString());
    }

    static TAppFolio startAtHome() throws Exception {
        // The mobile number is stored before launch so the app finds it when it starts.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        // AppRun.next is given the launched activity and returns the TAppFolio that the tests
        // drive.
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        // The home screen counts as ready once a Home fragment is found under the tag "home".
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** The service's screen, as the service lists open it. */
    static Parent open(TAppFolio folio, int serviceId) {
        folio.launchServiceBasedOnId(serviceId);
        // The lambda can only capture effectively final locals, so a one-element array carries the
        // found fragment out of the wait.
        Fragment[] screen = new Fragment[1];
        // The screen must be found under its tag, "service" + id, and must also have a view, so
        // getView is not null for the caller.
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        // The cast throws ClassCastException if the fragment under that tag is not a Parent.
        return (Parent) screen[0];
    }

    /** The form's own view of that id (the prerequisites shown in its head have views of the same ids). */
    static View own(View root, int id) {
        // The head can hold views with the same ids as the form's own. Its whole subtree is
        // skipped, since its children are never queued.
        View head = root.findViewById(R.id.serviceInfoView);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(root);
        // The search is breadth-first from root, so the shallowest match wins, and root itself is
        // checked first.
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view == head) {
                continue;
            }
            if (view.getId() == id) {
                // Only the first match in that order is returned; later views with the same id are
                // never reached.
                return view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        // null means no view with the id exists outside the head, and callers then fail with
        // NullPointerException on their next call.
        return null;
    }

    static String text(View section, int id) {
        // EditText is a TextView, so this reads typed fields such as amountET too; a missing id
        // throws NullPointerException.
        return ((TextView) section.findViewById(id)).getText().toString();
    }
}
