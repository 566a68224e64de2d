/*
 * Robolectric tests for the municipal and panchayat services, each run against a gateway started
 * before the test and stopped after it. Every test opens its service the way the service lists do,
 * then fills the sections in order and checks the charges, messages, field errors or records that
 * come back. Sections appear one after another, so the helpers wait for each one to become visible
 * before they touch it. Lists are set through the searchable picker fragment tagged "search": pick
 * matches an item's name, choose matches a chosen property of the item's JSON tag, and pickYear
 * types the year first. Payment paths end in confirmAndPay, which returns the amount shown by the
 * payment modes dialog.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.ghmc.GHMCBirthAndDeathCorrections;
import com.galbevel.gotservices.fragment.ghmc.NonAvailabilityOfBirthAndDeath;
import com.galbevel.gotservices.fragment.muncipaladministration.BirthCertificateCorrectionsCdma;
import com.galbevel.gotservices.fragment.muncipaladministration.ChildNameInclusionCdma;
import com.galbevel.gotservices.fragment.muncipaladministration.NonAvailabilityCdmaDeath;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The municipal and panchayat services: birth and death records, trade licence, mutation fee,
 * property tax and the workers' board.
 */
@RunWith(RobolectricTestRunner.class)
public class MunicipalTest {
    /** An Aadhaar number whose last digit is its Verhoeff check digit. */
    private static final String AADHAAR = "234567890124";

    @Before
    public void setUp() throws Exception {
        // Paired with stopGateway in tearDown, so each test runs against its own gateway run.
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void propertyTaxOfAnAssessmentPaid() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // open returns the service fragment cast to Parent; only its view is needed on this path.
        View root = open(folio, Constants.SERVICE_PROPERTY_TAX_TSPRRE).getView();
        // Each pick waits until its list holds more than one item, so the mandals and panchayats
        // that load after the choice before them are still picked.
        findPanchayat(folio, root);
        this.<EditText>in(root, R.id.ptiNoEdt).setText("1201200045");
        // Looking the button up inside the form matters because the head above the form has its
        // own proceed button under the same id, and a search from root could reach that one.
        form(root).findViewById(R.id.proceedButton).performClick();

        // The amount field holds the rupee sign, a space and the whole number; waiting for the
        // exact text also proves the lookup finished.
        AppRun.waitFor("the tax due", () -> "₹ 1250".equals(text(root, R.id.amountEdt)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.proceedToPayButton).getVisibility());
        root.findViewById(R.id.proceedToPayButton).performClick();
        // confirmAndPay returns the payment modes' amount text, which starts with ": "; this one
        // has no decimal, unlike the trade licence and child name paths.
        assertEquals(": ₹ 1250", confirmAndPay(folio));
    }

    @Test
    public void propertyTaxOfAnUnknownAssessmentShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.SERVICE_PROPERTY_TAX_TSPRRE).getView();
        findPanchayat(folio, root);
        // The number differs from the paid assessment's, and the gateway answers it with a message
        // and not an amount.
        this.<EditText>in(root, R.id.ptiNoEdt).setText("1201299999");
        form(root).findViewById(R.id.proceedButton).performClick();

        assertEquals("No assessment found for the number 1201299999", message(folio));
        // The pay button stays gone when no assessment is found, so payment cannot start.
        assertEquals(View.GONE, root.findViewById(R.id.proceedToPayButton).getVisibility());
    }

    @Test
    public void workersBoardRegistrationPaid() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.SERVICE_WORKER_BOARD_REG).getView();
        // The registration charge and its validity date load as the screen opens, so this wait
        // comes before any typing.
        AppRun.waitFor("the charges", () -> "₹ 110".equals(text(root, R.id.amountToBePaidET)));
        assertEquals("31/03/2027", text(root, R.id.validUptoET));
        fillWorker(root, AADHAAR);
        root.findViewById(R.id.submitButton).performClick();

        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        assertEquals(": ₹ 110", text(modes.getView(), R.id.amountToBePaidTV));
    }

    @Test
    public void workersBoardRefusesAnInvalidAadhaarNumber() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.SERVICE_WORKER_BOARD_RENEWAL).getView();
        AppRun.waitFor("the charges", () -> "₹ 60".equals(text(root, R.id.amountToBePaidET)));
        // Differs from AADHAAR only in its last digit, so the form's Aadhaar check refuses it.
        fillWorker(root, "234567890123");
        root.findViewById(R.id.submitButton).performClick();

        // The error is on the Aadhaar field itself, and the payment modes dialog is never added.
        assertEquals(folio.getString(R.string.p_e_valid_aadhaar_num), String.valueOf(this.<EditText>in(root, R.id.aadharNumET).getError()));
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions"));
    }

    @Test
    public void tradeLicenceRenewalReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.GHMC_TRADE_LICENCE_RENEWAL).getView();
        // The applicant section has to pass before the licence number section takes its own
        // continue.
        this.<EditText>in(root, R.id.applicantNameET).setText("Syed Imran");
        this.<EditText>in(root, R.id.mobileNumberET).setText("9876543210");
        this.<EditText>in(root, R.id.emailET).setText("imran@example.com");
        root.findViewById(R.id.applicantDetailsContinueButton).performClick();
        this.<EditText>in(root, R.id.tradeLicenceNoET).setText("12-0345-2019");
        root.findViewById(R.id.tradeLicenceDetailsContinueButton).performClick();

        // the licence's details
        ViewGroup details = root.findViewById(R.id.tradeDetailsLayout);
        // The detail rows are added only after the gateway answers, so an empty layout means still
        // loading.
        AppRun.waitFor("the licence", () -> details.getChildCount() > 0);
        // The list itself is the failure message, so a mismatch shows every value read.
        assertTrue(values(details).toString(), values(details).contains("Imran General Stores"));
        root.findViewById(R.id.tradeDetailsContinueButton).performClick();
        // The details' continue button hides once it is pressed, which is the sign that the road
        // types section has taken over.
        AppRun.waitFor("the road types", () -> root.findViewById(R.id.tradeDetailsContinueButton).getVisibility() == View.GONE);
        // The road type items carry their label under the roadType key of the item's JSON tag, not
        // under name.
        choose(folio, root.findViewById(R.id.roadTypeET), "roadType", "Road of 60 to 100 feet");
        assertEquals("Road of 60 to 100 feet", this.<Spinner>in(root, R.id.roadTypeSpinner).getSelectedItem());

        // a plinth area of 10 square feet or less is refused
        EditText plinthArea = in(root, R.id.plinthAreaET);
        plinthArea.setText("10");
        root.findViewById(R.id.tradeOtherDetailsContinueButton).performClick();
        AppRun.waitFor("the plinth area's message", () -> plinthArea.getError() != null);
        // The error gives the bound, so 10 fails and anything above it passes this check.
        assertEquals("Plinth area must be more than 10", plinthArea.getError().toString());

        // 120 square feet at the road's rate of 4, and the service charge of 35
        plinthArea.setText("120");
        root.findViewById(R.id.tradeOtherDetailsContinueButton).performClick();
        ViewGroup fees = root.findViewById(R.id.paymentDetailsLayout);
        AppRun.waitFor("the fee", () -> fees.getChildCount() > 0);
        // The first row is the fee, 120 × 4 = 480; the last row is the total, 480 + 35 = 515.
        assertEquals("₹ 480", values(fees).get(0));
        assertEquals("₹ 515", values(fees).get(fees.getChildCount() - 1));
        root.findViewById(R.id.proceedToPayButton).performClick();
        // The payment modes show the same total with one decimal, unlike the whole numbers in the
        // fee rows.
        assertEquals(": ₹ 515.0", confirmAndPay(folio));
    }

    @Test
    public void tradeLicenceOfAnUnknownNumberShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.GHMC_TRADE_LICENCE_RENEWAL).getView();
        // Only the licence number is typed, without the applicant section, so the message comes
        // from the number lookup alone.
        this.<EditText>in(root, R.id.tradeLicenceNoET).setText("12-9999-2019");
        root.findViewById(R.id.tradeLicenceDetailsContinueButton).performClick();
        assertEquals("No trade licence found for the number", message(folio));
    }

    @Test
    public void panchayatMutationFeePaid() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.PANCHAYAT_RAJ_MUTATION).getView();
        // The districts, then the mandals, then the panchayats each load after the choice before
        // them, so every choose waits for its spinner to hold more than one item.
        AppRun.waitFor("the districts", () -> this.<Spinner>in(root, R.id.districtSpinner).getCount() > 1);
        choose(folio, root.findViewById(R.id.districtNameET), "districtName", "Rangareddy");
        AppRun.waitFor("the mandals", () -> this.<Spinner>in(root, R.id.mandalSpinner).getCount() > 1);
        choose(folio, root.findViewById(R.id.mandalNameET), "mandalName", "Shamshabad");
        AppRun.waitFor("the panchayats", () -> this.<Spinner>in(root, R.id.villageSpinner).getCount() > 1);
        // The panchayat items carry their label under panchayatName, the mandals under mandalName
        // and the districts under districtName.
        choose(folio, root.findViewById(R.id.villageNameET), "panchayatName", "Gollapalle");
        this.<EditText>in(root, R.id.applicationIdET).setText("PRM2024000311");
        root.findViewById(R.id.submitDetailsProceedButton).performClick();

        ViewGroup details = root.findViewById(R.id.mutationDetailsLayout);
        AppRun.waitFor("the mutation", () -> details.getChildCount() > 0);
        // The owner's name and the mutation type both have to be among the detail row values.
        assertTrue(values(details).toString(), values(details).contains("Bandi Ramesh"));
        assertTrue(values(details).contains("Succession"));
        root.findViewById(R.id.proceedToPayButton).performClick();
        // The mutation fee shows with one decimal in the payment modes.
        assertEquals(": ₹ 1500.0", confirmAndPay(folio));
    }

    @Test
    public void municipalDeathRecordOfAnUnknownNumberShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // Registration number 999 of the 2021 death records has no record, so the search answers
        // with the message dialog.
        findDeath(folio, "999");
        assertEquals("No record found for the registration details", message(folio));
    }

    @Test
    public void municipalDeathRecordShowsTheMothersNameUnderItsLabel() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // Registration number 388 has exactly one record, which the wait below expects.
        RecyclerView records = findDeath(folio, "388").findViewById(R.id.birthDeathDetailsRecyclerView);
        AppRun.waitFor("the record", () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        // Under Robolectric the list creates no row views until it is measured and laid out;
        // measure(0, 0) passes an unspecified size and layout gives it 1000 by 2000, so
        // getChildAt(0) then returns the first row.
        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        assertEquals("Bandi Narsamma", text(records.getChildAt(0), R.id.row1MotherNameVal));
        // Both the mother's name value and its label are read from the same row, so a swapped
        // label fails here.
        assertEquals("Mother name", text(records.getChildAt(0), R.id.row1MotherName));
    }

    @Test
    public void municipalBirthRecordFoundByItsRegistration() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.ACTION_MEESEVA_MUNCIPAL_CDMA_BIRTH_CERTIFICATE).getView();
        // The female radio button narrows the search to girls' records.
        View search = findRecord(folio, root, "2016", "1452", R.id.femaleRadioButton);
        RecyclerView records = search.findViewById(R.id.birthDeathDetailsRecyclerView);
        AppRun.waitFor("the record", () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        assertEquals("Bandi Sravani", text(records.getChildAt(0), R.id.row1ChildNameVal));
        assertEquals("Bandi Lakshmi", text(records.getChildAt(0), R.id.row1MotherNameVal));
        // Ticking the only row and submitting hands that record back to the service's screen.
        records.getChildAt(0).findViewById(R.id.checkBox).performClick();
        search.findViewById(R.id.submitButton).performClick();

        // The pick fills the registration unit and number, and this wait checks both before the
        // year is set.
        AppRun.waitFor("the record picked", () -> "RU170101".equals(text(root, R.id.regUnitIDET)) && "1452".equals(text(root, R.id.regNoET)));
        Spinner years = root.findViewById(R.id.regYearSpinner);
        // The year spinner is set by its item text; position returns -1 if 2016 were missing.
        years.setSelection(position(years, "2016"));
        root.findViewById(R.id.getBirthDetailsButton).performClick();
        View details = root.findViewById(R.id.birthDeathDeatilView);
        AppRun.waitFor("the birth details", () -> details.getVisibility() == View.VISIBLE);
        assertEquals("Bandi Ramesh", text(details, R.id.cdmaFatherNameET));
        // the charges of two copies
        this.<EditText>in(root, R.id.noOfCopiesET).setText("2");
        // Two copies cost ₹ 40, that is 20 per copy.
        AppRun.waitFor("the charges", () -> "₹ 40".equals(text(root, R.id.statutaryChargeTV)));
    }

    @Test
    public void municipalBirthCorrectionFindsTheRegisteredBirth() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.SERVICE_CORRECTIONS_BIRTH_CERT_CDMA).getView();
        // Registration 1452 of unit RU170101 in 2016 exists, so the applicant section opens with
        // the recorded names.
        findRegisteredBirth(root, "1452");
        View applicant = root.findViewById(R.id.applicantDetailsView);
        AppRun.waitFor("the birth's details", () -> applicant.getVisibility() == View.VISIBLE);
        // The recorded child name field holds the first name only; the surname is a field of its
        // own.
        assertEquals("Sravani", text(applicant, R.id.actualChildNameET));
        assertEquals("Bandi Ramesh", text(applicant, R.id.actualFatherNameET));
    }

    @Test
    public void municipalBirthCorrectionOfAnUnknownNumberShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.SERVICE_CORRECTIONS_BIRTH_CERT_CDMA).getView();
        findRegisteredBirth(root, "9999");
        assertEquals("No record found for the registration details", message(folio));
        // On no record the applicant section stays gone, besides the message.
        assertEquals(View.GONE, root.findViewById(R.id.applicantDetailsView).getVisibility());
    }

    @Test
    public void childNameInclusionReachesPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.MEESEVA_SERVICE_CHILD_NAME_INCLUSION_CDMA).getView();
        // The helper walks applicant, informant and courier, and returns the payment view without
        // waiting for it.
        View payment = childNameInclusionCharges(folio, root);
        View applicant = root.findViewById(R.id.applicantDetailsView);
        assertEquals("Bandi", text(applicant, R.id.actualChildSurnameET));
        assertEquals("Shamshabad Municipality", text(applicant, R.id.locationNameET));
        assertEquals(View.VISIBLE, payment.getVisibility());
        // Print charge of one copy 20, then 25 and 10, then the total 20 + 25 + 10 = 55.
        assertEquals(List.of("₹ 20.0", "₹ 25.0", "₹ 10.0", "₹ 55.0"), values(payment.findViewById(R.id.paymentDetailsLayout)));
        payment.findViewById(R.id.proceedToPayButton).performClick();
        assertEquals(": ₹ 55.0", confirmAndPay(folio));
    }

    @Test
    public void childNameInclusionChargesTheCopiesChangedBeforePaying() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.MEESEVA_SERVICE_CHILD_NAME_INCLUSION_CDMA).getView();
        View payment = childNameInclusionCharges(folio, root);
        // Index 3 is the total row, as in the list above.
        assertEquals("₹ 55.0", values(payment.findViewById(R.id.paymentDetailsLayout)).get(3));

        // two copies asked for once the charges of one are shown
        this.<EditText>in(root.findViewById(R.id.informantDetailsView), R.id.noOfCopiesET).setText("2");
        // This first press after the copies change recomputes the rows, and the wait below checks
        // them before the press that pays.
        payment.findViewById(R.id.proceedToPayButton).performClick();
        // Two copies: 2 × 20 = 40 print charge, plus 25 and 10, so 40 + 25 + 10 = 75.
        AppRun.waitFor("the charges of two copies", () -> values(payment.findViewById(R.id.paymentDetailsLayout))
                .equals(List.of("₹ 40.0", "₹ 25.0", "₹ 10.0", "₹ 75.0")));
        // Only this second press reaches the confirmation dialog with the new total.
        payment.findViewById(R.id.proceedToPayButton).performClick();
        assertEquals(": ₹ 75.0", confirmAndPay(folio));
    }

    /** Takes a child name inclusion for birth 1452 through the applicant, the informant (one copy) and the courier, to its payment view. */
    private View childNameInclusionCharges(TAppFolio folio, View root) throws Exception {
        // The birth must be found before the applicant section turns visible, which the wait below
        // needs.
        findRegisteredBirth(root, "1452");
        View applicant = root.findViewById(R.id.applicantDetailsView);
        AppRun.waitFor("the birth's details", () -> applicant.getVisibility() == View.VISIBLE);
        this.<EditText>in(applicant, R.id.changedChildSurnameET).setText("Bandi");
        // The changed name must differ from the recorded one, or the applicant check refuses it,
        // as the same-name test shows.
        this.<EditText>in(applicant, R.id.changedChildNameET).setText("Sravani Sri");
        applicant.findViewById(R.id.applicantDetailsButton).performClick();

        View informant = root.findViewById(R.id.informantDetailsView);
        AppRun.waitFor("the informant's details", () -> informant.getVisibility() == View.VISIBLE);
        AppRun.pick(folio, informant, R.id.relationTypeChangeET, R.id.relationShipSpinner, "Daughter of");
        // The fields and texts arrays are matched by index, so both must keep the same length and
        // order.
        int[] fields = {R.id.informantNameET, R.id.informantAddress1ET, R.id.informantAddress2ET, R.id.informantAddress3ET,
                R.id.aadharNumET, R.id.rationCardNumET, R.id.emailET, R.id.informantPincodeET, R.id.certificatePurposeET, R.id.noOfCopiesET};
        String[] texts = {"Bandi Ramesh", "2-14", "Station Road", "Shamshabad", AADHAAR, "TAP123456789", "ramesh@example.com", "501218",
                "School admission", "1"};
        for (int i = 0; i < fields.length; i++) {
            this.<EditText>in(informant, fields[i]).setText(texts[i]);
        }
        // The informant's continue reveals the courier section, which this helper waits for next.
        informant.findViewById(R.id.informantDetailsContinueButton).performClick();

        View courier = root.findViewById(R.id.courierDetailsView);
        AppRun.waitFor("the courier's details", () -> courier.getVisibility() == View.VISIBLE);
        // The courier section is passed without any input.
        courier.findViewById(R.id.courierDetailsProceedButton).performClick();
        return root.findViewById(R.id.paymentDetailsView);
    }

    @Test
    public void ghmcBirthCorrectionReachesPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // The form is kept as a Parent because payWithDocuments needs it to attach the documents.
        Parent form = open(folio, Constants.MEESEVA_GHMC_SERVICE_BIRTH_CERTIFICATE_CORRECTIONS);
        View root = form.getView();
        // This acknowledgement number has a record, which fills the correction details section.
        this.<EditText>in(root, R.id.ackNumberET).setText("B18201600452");
        root.findViewById(R.id.ackGetDetailsButton).performClick();
        View details = root.findViewById(R.id.birthDeathCorrectionDeatilView);
        AppRun.waitFor("the birth's details", () -> details.getVisibility() == View.VISIBLE);
        assertEquals("Mohammed Ayesha", text(details, R.id.bdCorrectionNameET));
        // Each changed field takes the text at the same index of texts, so the two arrays must
        // stay aligned.
        int[] changed = {R.id.bdCorrectionCChangedNameET, R.id.bdCorrectionChangedDateET, R.id.bdCorrectionChangedFatherNameET,
                R.id.bdCorrectionChangedMotherNameET, R.id.bdCorrectionChangedPlaceOfBirthET, R.id.bdCorrectionChangedResidenceAddressET};
        String[] texts = {"Mohammed Ayesha Begum", "06/01/2016", "Mohammed Rafi Ahmed", "Mohammed Fathima Begum", "Niloufer Hospital, Red Hills",
                "6-3-12/A, Khairatabad"};
        for (int i = 0; i < changed.length; i++) {
            this.<EditText>in(details, changed[i]).setText(texts[i]);
        }
        // The circle cover and spinner sit outside the details section, so the pick starts from
        // root.
        AppRun.pick(folio, root, R.id.changedCircleSpinnerTrans, R.id.changedCircleSpinner, "Circle 18 (Khairatabad)");
        details.findViewById(R.id.birthDeathCorrectionContinueButton).performClick();

        View user = root.findViewById(R.id.userView);
        AppRun.waitFor("the applicant's details", () -> user.getVisibility() == View.VISIBLE);
        this.<EditText>in(user, R.id.aadharNumET).setText(AADHAAR);
        this.<EditText>in(user, R.id.applicantNameET).setText("Mohammed Rafi");
        this.<EditText>in(user, R.id.emailET).setText("rafi@example.com");
        this.<EditText>in(user, R.id.userAddressET).setText("6-3-12, Khairatabad");
        // The applicant's relationship list is also reached from root, not from the user section.
        AppRun.pick(folio, root, R.id.applicantRelationShipSpinnerTrans, R.id.applicantRelationShipSpinner, "Son of");
        user.findViewById(R.id.userContinueButton).performClick();

        View certificate = root.findViewById(R.id.ghmcCertificateView);
        AppRun.waitFor("the certificate's details", () -> certificate.getVisibility() == View.VISIBLE);
        this.<EditText>in(certificate, R.id.certifiactePurposeET).setText("Passport");
        this.<EditText>in(certificate, R.id.noOfCopiesET).setText("2");
        certificate.findViewById(R.id.ghmcCertificateContinueButton).performClick();
        // Two copies on this service cost ₹ 60 in all, checked both in the charges and in the
        // payment modes.
        assertEquals(": ₹ 60", payWithDocuments(folio, form, "₹ 60"));
    }

    @Test
    public void childNameInclusionWithTheSameNameShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.MEESEVA_SERVICE_CHILD_NAME_INCLUSION_CDMA).getView();
        findRegisteredBirth(root, "1452");
        View applicant = root.findViewById(R.id.applicantDetailsView);
        AppRun.waitFor("the birth's details", () -> applicant.getVisibility() == View.VISIBLE);
        EditText actual = applicant.findViewById(R.id.actualChildNameET);
        EditText changed = applicant.findViewById(R.id.changedChildNameET);
        this.<EditText>in(applicant, R.id.changedChildSurnameET).setText("Bandi");
        // The changed name equals the recorded first name, so the check refuses it and the
        // informant section stays gone.
        changed.setText("Sravani");
        applicant.findViewById(R.id.applicantDetailsButton).performClick();
        AppRun.waitFor("the message", () -> changed.getError() != null);
        // The expected message is built from both fields' hints, the same arguments the screen
        // uses to format its error.
        assertEquals(folio.getString(R.string.both_should_not_be_same, actual.getHint(), changed.getHint()), changed.getError().toString());
        assertEquals(View.GONE, root.findViewById(R.id.informantDetailsView).getVisibility());
    }

    @Test
    public void ghmcBirthCorrectionOfAnUnknownNumberShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.MEESEVA_GHMC_SERVICE_BIRTH_CERTIFICATE_CORRECTIONS).getView();
        this.<EditText>in(root, R.id.ackNumberET).setText("B18201699999");
        root.findViewById(R.id.ackGetDetailsButton).performClick();
        // An unknown acknowledgement number gives the message, and the details section stays gone.
        assertEquals("No record found for the acknowledgement number", message(folio));
        assertEquals(View.GONE, root.findViewById(R.id.birthDeathCorrectionDeatilView).getVisibility());
    }

    @Test
    public void ghmcAcknowledgementNumberFoundByTheBirthsDetails() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.MEESEVA_GHMC_SERVICE_BIRTH_CERTIFICATE_CORRECTIONS).getView();
        // The search icon opens a fragment tagged ghmcBirthDeathSearch, which is looked up by that
        // tag below.
        root.findViewById(R.id.searchAckIV).performClick();
        Fragment[] found = new Fragment[1];
        AppRun.waitFor("the search", () -> (found[0] = folio.getSupportFragmentManager().findFragmentByTag("ghmcBirthDeathSearch")) != null
                && found[0].getView() != null);
        View search = found[0].getView();
        Spinner circles = search.findViewById(R.id.circleSpinner);
        // The wait needs the circle at an index above 0, so a list not yet loaded (-1) or one
        // holding the circle only first keeps it waiting.
        AppRun.waitFor("the circles", () -> position(circles, "Circle 18 (Khairatabad)") > 0);
        circles.setSelection(position(circles, "Circle 18 (Khairatabad)"));
        this.<EditText>in(search, R.id.et_dob).setText("05/01/2016");
        search.findViewById(R.id.femaleRadioButton).performClick();
        search.findViewById(R.id.getDetailsButton).performClick();
        RecyclerView records = search.findViewById(R.id.birthDeathDetailsRecyclerView);
        AppRun.waitFor("the record", () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        // The single row is laid out above, then ticked and submitted, which writes its
        // acknowledgement number back into the screen.
        records.getChildAt(0).findViewById(R.id.checkBox).performClick();
        search.findViewById(R.id.submitButton).performClick();
        AppRun.waitFor("the number filled", () -> "B18201600452".equals(text(root, R.id.ackNumberET)));
    }

    @Test
    public void municipalBirthFoundBySearchForACorrection() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.SERVICE_CORRECTIONS_BIRTH_CERT_CDMA).getView();
        // searchBirths returns the view of the births found, a fragment apart from the service's
        // screen.
        View found = searchBirths(folio, root, "Ramesh", "Lakshmi");
        RecyclerView records = found.findViewById(R.id.birthDetailsRecyclerView);
        AppRun.waitFor("the birth", () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        records.getChildAt(0).findViewById(R.id.checkBox).performClick();
        found.findViewById(R.id.submitButton).performClick();
        // The chosen birth fills both the registration unit and the number on the service's
        // screen.
        AppRun.waitFor("the registration filled", () -> "RU170101".equals(text(root, R.id.regUnitIDET)) && "1452".equals(text(root, R.id.regNoET)));
    }

    @Test
    public void municipalBirthSearchKeepsOnlyTheLastTickAcrossScrolling() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.SERVICE_CORRECTIONS_BIRTH_CERT_CDMA).getView();
        View found = searchBirths(folio, root, "Kethavath", "Kethavath");
        RecyclerView records = found.findViewById(R.id.birthDetailsRecyclerView);
        // The wait needs all five births and at least one laid-out row, since the first row is
        // ticked next.
        AppRun.waitFor("the births", () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 5 && records.getChildCount() > 0);
        records.getChildAt(0).findViewById(R.id.checkBox).performClick();
        // the first birth ticked, the list swiped to its end: no row shown there is ticked
        records.scrollBy(0, 100000);
        // Idling the main looper lets the rows rebound by the scroll finish before their boxes are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Every row on screen after the scroll must be unticked, so a recycled row view does not
        // carry the first birth's tick.
        for (int i = 0; i < records.getChildCount(); i++) {
            assertFalse(((CheckBox) records.getChildAt(i).findViewById(R.id.checkBox)).isChecked());
        }
        // the last birth ticked instead is the one handed back
        records.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.checkBox).performClick();
        found.findViewById(R.id.submitButton).performClick();
        // Number 1464 belongs to the birth at position 4, the last ticked, so the earlier tick did
        // not win.
        AppRun.waitFor("the registration filled", () -> "1464".equals(text(root, R.id.regNoET)));
    }

    @Test
    public void municipalBirthsFoundOpenAgainWhenTheScreenIsRecreated() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.SERVICE_CORRECTIONS_BIRTH_CERT_CDMA).getView();
        searchBirths(folio, root, "Ramesh", "Lakshmi");
        // After recreation the births-found fragment is looked up again by its tag on the new
        // activity.
        TAppFolio again = AppRun.recreate(folio);
        Fragment[] found = new Fragment[1];
        AppRun.waitFor("the births found", () -> (found[0] = again.getSupportFragmentManager().findFragmentByTag("searchCdmaBirthDetails")) != null
                && found[0].getView() != null);
        // Submitting with no row ticked shows the toast that asks for a birth record.
        found[0].getView().findViewById(R.id.submitButton).performClick();
        assertEquals(again.getString(R.string.p_s_birth_record), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void birthAndDeathServicesOpenFromTheirIds() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // The ids and screens arrays are matched by index; two ids open the same screen class.
        int[] ids = {Constants.MEESEVA_GHMC_SERVICE_BIRTH_CERTIFICATE_CORRECTIONS, Constants.MEESEVA_NON_AVAILABILITY_GHMC_SERVICE_BIRTH_CERTIFICATE,
                Constants.MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH_GHMC, Constants.MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH_CDMA,
                Constants.SERVICE_CORRECTIONS_BIRTH_CERT_CDMA, Constants.MEESEVA_SERVICE_CHILD_NAME_INCLUSION_CDMA};
        Class<?>[] screens = {GHMCBirthAndDeathCorrections.class, NonAvailabilityOfBirthAndDeath.class, NonAvailabilityOfBirthAndDeath.class,
                NonAvailabilityCdmaDeath.class, BirthCertificateCorrectionsCdma.class, ChildNameInclusionCdma.class};
        for (int i = 0; i < ids.length; i++) {
            // Each id is opened in turn on the same activity, and the fragment found under its tag
            // must be an instance of the matching class.
            assertTrue(screens[i].isInstance(open(folio, ids[i])));
        }
    }

    @Test
    public void ghmcBirthNonAvailabilityReachesPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_NON_AVAILABILITY_GHMC_SERVICE_BIRTH_CERTIFICATE);
        View root = form.getView();
        // The three place values are read as circle, ward and locality, in that order.
        fillGhmcBirth(folio, root, "Sana", "14/03/2017", "Circle 18 (Khairatabad)", "Ward 91 (Khairatabad)", "Khairatabad");
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The charges are ready before the postal address step, which comes after the certificate
        // section.
        AppRun.waitFor("the charges", () -> "₹ 60".equals(text(payment, R.id.totalChargeTV)));
        // next checks that the upload section is still gone, presses continue, then waits for it
        // to show.
        next(root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton), root, R.id.uploadProofsView);
        AppRun.attachDocuments(form);
        next(root.findViewById(R.id.uploadDocContinueButton), root, R.id.paymentDetailsView);
        // Proceeding from payment opens the confirmation dialog that confirmAndPay continues.
        payment.findViewById(R.id.proceedToPayButton).performClick();
        assertEquals(": ₹ 60", confirmAndPay(folio));
    }

    @Test
    public void ghmcBirthNonAvailabilityOfARegisteredBirthShowsItsNumber() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_NON_AVAILABILITY_GHMC_SERVICE_BIRTH_CERTIFICATE);
        View root = form.getView();
        // This child and date match a birth already registered, so the confirmation is answered
        // with its acknowledgement number.
        fillGhmcBirth(folio, root, "Ayesha", "05/01/2016", "Circle 9 (Amberpet)", "Ward 72 (Amberpet)", "Amberpet");
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("the charges", () -> "₹ 60".equals(text(payment, R.id.totalChargeTV)));
        // Here the steps are pressed directly, without next's checks, since only the final message
        // is under test.
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        payment.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirmation view", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        // The message names the acknowledgement number already held, and the payment modes dialog
        // is never added.
        assertEquals("Already registered under the acknowledgement number B18201600452", message(folio));
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions"));
    }

    @Test
    public void cdmaDeathNonAvailabilityReachesPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH_CDMA);
        View root = form.getView();
        View deceased = root.findViewById(R.id.deceasedDetailsView);
        // the lists come one after another (details, then districts): the districts are the last
        AppRun.waitFor("the districts", () -> this.<Spinner>in(deceased, R.id.districtsSpinner).getCount() > 1);
        // The date of death is typed as separate day, month and year fields, matched by index to
        // texts.
        int[] fields = {R.id.deceasedNameET, R.id.deceasedSurNameET, R.id.deceasedFatherNameET, R.id.deceasedFatherSurNameET,
                R.id.deceasedMotherNameET, R.id.deceasedMotherSurNameET, R.id.dodDayET, R.id.dodMonthET, R.id.dodYearET};
        String[] texts = {"Venkatesh", "Kotha", "Ramaiah", "Kotha", "Laxmamma", "Kotha", "11", "02", "2021"};
        for (int i = 0; i < fields.length; i++) {
            this.<EditText>in(deceased, fields[i]).setText(texts[i]);
        }
        AppRun.pick(folio, deceased, R.id.relationshipWithParentET, R.id.relationshipWithParentSpinner, "Son of");
        // Choosing a hospital as the place makes the hospital's name and address fields the ones
        // filled next.
        AppRun.pick(folio, deceased, R.id.placeOfDeathET, R.id.placeOfDeathSpinner, "Hospital");
        int[] hospital = {R.id.deceasedHospitalResidenceOthersNameET, R.id.deceasedHospitalResidenceOthersAdd1ET,
                R.id.deceasedHospitalResidenceOthersAdd2ET, R.id.deceasedHospitalResidenceOthersAdd3ET};
        String[] address = {"Area Hospital", "1-12", "Main Road", "Shamshabad"};
        for (int i = 0; i < hospital.length; i++) {
            this.<EditText>in(deceased, hospital[i]).setText(address[i]);
        }
        // District, then location type, then registration unit, each list loaded by the choice
        // before it.
        AppRun.pick(folio, deceased, R.id.districtsTypeChangeET, R.id.districtsSpinner, "Rangareddy");
        AppRun.pick(folio, deceased, R.id.deceasedLocationET, R.id.locationsSpinner, "Municipality");
        AppRun.pick(folio, deceased, R.id.regUnitIdET, R.id.regUnitIdsSpinner, "Shamshabad Municipality");
        deceased.findViewById(R.id.deceasedDetailsButton).performClick();

        View informant = root.findViewById(R.id.informantDetailsView);
        AppRun.waitFor("the informant's details", () -> informant.getVisibility() == View.VISIBLE);
        AppRun.pick(folio, informant, R.id.relationTypeChangeET, R.id.relationShipSpinner, "Son of");
        // Eleven fields take the eleven texts at the same index; the copies field gets 2.
        int[] informantFields = {R.id.informantNameET, R.id.relationShipNameET, R.id.informantAddress1ET, R.id.informantAddress2ET,
                R.id.informantAddress3ET, R.id.aadhaarNumberET, R.id.rationCardNumberET, R.id.emailET, R.id.informantPincodeET,
                R.id.certificatePurposeET, R.id.noOfCopiesET};
        String[] informantTexts = {"Kotha Srinivas", "Kotha Venkatesh", "2-1-5", "Station Road", "Shamshabad", AADHAAR,
                "TAP123456789", "srinivas@example.com", "501218", "Property transfer", "2"};
        for (int i = 0; i < informantFields.length; i++) {
            this.<EditText>in(informant, informantFields[i]).setText(informantTexts[i]);
        }
        informant.findViewById(R.id.informantDetailsContinueButton).performClick();

        View courier = root.findViewById(R.id.courierDetailsView);
        AppRun.waitFor("the courier's details", () -> courier.getVisibility() == View.VISIBLE);
        courier.findViewById(R.id.courierDetailsProceedButton).performClick();
        // The documents are attached only after the courier step, before the upload section's
        // continue.
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // No wait is needed here: the payment section is expected to be visible once the upload
        // continue has been pressed.
        assertEquals(View.VISIBLE, payment.getVisibility());
        // print charge of two copies, service and user charges, the total
        assertEquals(List.of("₹ 40.0", "₹ 25.0", "₹ 10.0", "₹ 75.0"), values(payment.findViewById(R.id.paymentDetailsLayout)));
        payment.findViewById(R.id.proceedToPayButton).performClick();
        // The payment modes show the same total with one decimal.
        assertEquals(": ₹ 75.0", confirmAndPay(folio));
    }

    @Test
    public void cdmaDeathNonAvailabilityWithoutTheNameShowsTheMessage() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.MEESEVA_GHMC_SERVICE_NON_AVAILABILITY_DEATH_CDMA).getView();
        View deceased = root.findViewById(R.id.deceasedDetailsView);
        AppRun.waitFor("the districts", () -> this.<Spinner>in(deceased, R.id.districtsSpinner).getCount() > 1);
        EditText name = deceased.findViewById(R.id.deceasedNameET);
        // Continue is pressed with the name left empty, which sets the error on the name field.
        deceased.findViewById(R.id.deceasedDetailsButton).performClick();
        AppRun.waitFor("the message", () -> name.getError() != null);
        // The expected error is the p_e string formatted with the field's hint, and the informant
        // section stays gone.
        assertEquals(folio.getString(R.string.p_e, name.getHint()), name.getError().toString());
        assertEquals(View.GONE, root.findViewById(R.id.informantDetailsView).getVisibility());
    }

    /**
     * The GHMC birth non-availability form up to its charges: the applicant, the parents and places (circle, ward,
     * locality), the birth, two copies; each section shows only when the one before it passes.
     */
    private void fillGhmcBirth(TAppFolio folio, View root, String childName, String dateOfBirth, String... place) {
        // The application number fills in as the screen loads, so the form is filled only after it
        // shows.
        AppRun.waitFor("the application number", () -> !text(root, R.id.appliationNumberET).isEmpty());
        View user = root.findViewById(R.id.userView);
        Spinner prefixes = user.findViewById(R.id.applicantnameSpinner);
        // position returns -1 when the prefix is absent, so the list must hold it for the
        // selection to mean anything.
        prefixes.setSelection(position(prefixes, "Mr"));
        int[] userFields = {R.id.aadharNumET, R.id.applicantNameET, R.id.applicantRelationET, R.id.fatherNameET, R.id.emailET,
                R.id.userAddressET, R.id.userPincodeET};
        String[] userTexts = {AADHAAR, "Mohammed Rafi", "Mohammed Yusuf", "Mohammed Yusuf", "rafi@example.com", "6-3-12, Khairatabad", "500004"};
        for (int i = 0; i < userFields.length; i++) {
            this.<EditText>in(user, userFields[i]).setText(userTexts[i]);
        }
        // The relationship cover lives outside the user section, so the pick starts from root.
        AppRun.pick(folio, root, R.id.applicantRelationShipSpinnerTrans, R.id.applicantRelationShipSpinner, "Son");
        // The service's own section stays gone until the user section's continue passes.
        View specific = next(user.findViewById(R.id.userContinueButton), root, R.id.seviceSpecificView);
        AppRun.pick(folio, specific, R.id.applicantGenderSpinnerTrans, R.id.applicantGenderSpinner, "Female");
        Spinner schoolGoing = specific.findViewById(R.id.schoolgoingSpinner);
        schoolGoing.setSelection(position(schoolGoing, "No"));
        // Two radio choices are needed on this section before its continue accepts it.
        specific.findViewById(R.id.noRadioButton).performClick();
        specific.findViewById(R.id.inPersonRadioButton).performClick();
        int[] parentFields = {R.id.fatherNameET, R.id.fatherSurNameET, R.id.motherNameET, R.id.motherSurNameET, R.id.FatheraadharNumET,
                R.id.MotheraadharNumET, R.id.placeOfParentsAddressET, R.id.ParentsPincodeET, R.id.placeOfResidenceAddressET,
                R.id.residentPincodeET, R.id.localityET};
        String[] parentTexts = {"Rafi", "Mohammed", "Fathima", "Mohammed", AADHAAR, AADHAAR, "6-3-12, Khairatabad", "500004",
                "6-3-12, Khairatabad", "500004", "Khairatabad"};
        for (int i = 0; i < parentFields.length; i++) {
            this.<EditText>in(specific, parentFields[i]).setText(parentTexts[i]);
        }
        // place must hold at least three values: circle, ward and locality.
        AppRun.pick(folio, root, R.id.circleSpinnerTrans, R.id.circleSpinner, place[0]);
        AppRun.pick(folio, root, R.id.wardSpinnerTrans, R.id.wardSpinner, place[1]);
        AppRun.pick(folio, root, R.id.localitySpinnerTrans, R.id.localitySpinner, place[2]);
        // The birth section follows only when the parents and places pass.
        View birth = next(specific.findViewById(R.id.serviceSpecificContinueButton), root, R.id.nonAvailabilityView);
        this.<EditText>in(birth, R.id.nonAvailabilityNameET).setText(childName);
        this.<EditText>in(birth, R.id.nonAvailabilitySurNameET).setText("Mohammed");
        this.<EditText>in(birth, R.id.nonAvailabilityDateET).setText(dateOfBirth);
        AppRun.pick(folio, root, R.id.applicantbirthSpinnerTrans, R.id.birthSpinner, "Other place");
        // the locality's hospitals come even for another place, a list with none for Amberpet
        AppRun.waitFor("the locality's hospitals", () -> this.<Spinner>in(birth, R.id.hospitalSpinner).getCount() > 0);
        // The address of the other place of birth is typed after the hospitals list has loaded.
        this.<EditText>in(birth, R.id.placeOfNonAvailabilityDateAddressET).setText("6-3-12, Khairatabad");
        View certificate = next(birth.findViewById(R.id.nonAvailaibilityAddressContinueButton), root, R.id.ghmcCertificateView);
        this.<EditText>in(certificate, R.id.certifiactePurposeET).setText("School admission");
        this.<EditText>in(certificate, R.id.noOfCopiesET).setText("2");
        // The helper ends once the postal address layout is visible; the payment view is checked
        // by the caller.
        next(certificate.findViewById(R.id.ghmcCertificateContinueButton), root, R.id.postalAddressViewLayout);
    }

    /** Taps a section's shown button; the next section, hidden until then, shows. */
    private static View next(View button, View root, int section) {
        // The section must be gone and the button shown before the click, so a section that was
        // already open cannot make the wait pass.
        View next = root.findViewById(section);
        assertEquals(View.GONE, next.getVisibility());
        assertTrue(button.isShown());
        button.performClick();
        AppRun.waitFor("section " + section, () -> next.getVisibility() == View.VISIBLE);
        return next;
    }

    /** Searches the municipal death records of Shamshabad of 2021 for a man's registration number. */
    private View findDeath(TAppFolio folio, String regNo) {
        // Always searches the year 2021 and the male button; only the registration number varies.
        return findRecord(folio, open(folio, Constants.ACTION_MEESEVA_MUNCIPAL_CDMA_DEATH_CERTIFICATE).getView(), "2021", regNo,
                R.id.maleRadioButton);
    }

    /** Searches the screen's records of Shamshabad Municipality by year, registration number and gender: the search. */
    private View findRecord(TAppFolio folio, View root, String year, String regNo, int gender) {
        // The search icon opens a fragment tagged cdmaBirthDeathSearch, found below by that tag.
        root.findViewById(R.id.searchDetailIV).performClick();
        Fragment[] found = new Fragment[1];
        AppRun.waitFor("the record search", () -> (found[0] = folio.getSupportFragmentManager().findFragmentByTag("cdmaBirthDeathSearch")) != null
                && found[0].getView() != null);
        View search = found[0].getView();
        // District, location type and registration unit are picked in order, each list loading
        // after the one before it.
        pick(folio, search, R.id.districtSpinnerTrans, R.id.districtSpinner, "Rangareddy");
        pick(folio, search, R.id.cdmaLocationSpinnerTrans, R.id.cdmaLocationSpinner, "Municipality");
        pick(folio, search, R.id.regUnitSpinnerTrans, R.id.regUnitSpinner, "Shamshabad Municipality");
        this.<EditText>in(search, R.id.registrationYearET).setText(year);
        this.<EditText>in(search, R.id.registrationNumberET).setText(regNo);
        // The gender button is passed in by id, so the same helper serves birth and death
        // searches.
        search.findViewById(gender).performClick();
        search.findViewById(R.id.getDetailsButton).performClick();
        // The search view is returned so the caller can read the records list inside it.
        return search;
    }

    /** Searches the girls born in Shamshabad in 2016 by their parents' names: the screen of the births found. */
    private View searchBirths(TAppFolio folio, View root, String father, String mother) {
        // The search link reveals a search section inside the screen; the results open later as a
        // fragment of their own.
        root.findViewById(R.id.searchTV).performClick();
        View search = root.findViewById(R.id.cdmaSearchBirthDetailsView);
        AppRun.waitFor("the search form", () -> search.getVisibility() == View.VISIBLE);
        // The picker items carry their label under different keys for each list: name, text and
        // hosname.
        choose(folio, search.findViewById(R.id.districtNameET), "name", "Rangareddy");
        choose(folio, search.findViewById(R.id.searchLocationET), "text", "Municipality");
        choose(folio, search.findViewById(R.id.searchRegUnitIDET), "name", "Shamshabad Municipality");
        choose(folio, search.findViewById(R.id.hospitalNameET), "hosname", "Area Hospital, Shamshabad");
        // Both years are set through pickYear, which types the year into the picker first.
        pickYear(folio, search.findViewById(R.id.searchRegYearET), "2016");
        pickYear(folio, search.findViewById(R.id.birthYearET), "2016");
        int[] fields = {R.id.dayET, R.id.monthET, R.id.yearET, R.id.fatherNameET, R.id.childNameET, R.id.motherNameET,
                R.id.searchRegNoET, R.id.searchOldRegNoET};
        // The birth date is 12/03/2016, and both the registration number and the old registration
        // number are 1452.
        String[] texts = {"12", "03", "2016", father, "Sravani", mother, "1452", "1452"};
        for (int i = 0; i < fields.length; i++) {
            this.<EditText>in(search, fields[i]).setText(texts[i]);
        }
        search.findViewById(R.id.femaleRadioButton).performClick();
        // The results come back as a fragment tagged searchCdmaBirthDetails, waited for below.
        search.findViewById(R.id.searchBirthDetailsButton).performClick();

        Fragment[] found = new Fragment[1];
        AppRun.waitFor("the births found", () -> (found[0] = folio.getSupportFragmentManager().findFragmentByTag("searchCdmaBirthDetails")) != null
                && found[0].getView() != null);
        return found[0].getView();
    }

    /** Types a birth's registration (unit RU170101 of 2016) and asks for its details. */
    private void findRegisteredBirth(View root, String regNo) {
        // The unit and the year are fixed, so only the number decides which birth is found.
        this.<EditText>in(root, R.id.regUnitIDET).setText("RU170101");
        this.<EditText>in(root, R.id.regNoET).setText(regNo);
        this.<EditText>in(root, R.id.regYearET).setText("2016");
        root.findViewById(R.id.getBirthDetailsButton).performClick();
    }

    private static int position(Spinner spinner, String name) {
        // Returns the first index whose item text equals name, or -1 when none does.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                return i;
            }
        }
        return -1;
    }

    private void fillWorker(View root, String aadhaar) {
        // Only the Aadhaar number changes between callers; the other four fields are the same each
        // time.
        this.<EditText>in(root, R.id.fullNameET).setText("Kethavath Ramulu");
        this.<EditText>in(root, R.id.fatherNameET).setText("Kethavath Bhadru");
        this.<EditText>in(root, R.id.mobileNoET).setText("9876543210");
        this.<EditText>in(root, R.id.aadharNumET).setText(aadhaar);
        this.<EditText>in(root, R.id.registrationNumET).setText("BOC/RR/2021/004512");
    }

    /** The property tax form (below the service's head, whose prerequisites have their own proceed button). */
    private static View form(View root) {
        // tilPti's parent is the form, so a lookup from it reaches only the form's own views.
        return (View) root.findViewById(R.id.tilPti).getParent();
    }

    /** Rangareddy, Shamshabad, Gollapalle. */
    private static void findPanchayat(TAppFolio folio, View root) {
        // Each pick waits for its list to load, so the mandals come after the district and the
        // panchayats after the mandal.
        pick(folio, root, R.id.districtSpinnerTrans, R.id.districtSpinner, "Rangareddy");
        pick(folio, root, R.id.mandalSpinnerTrans, R.id.mandalSpinner, "Shamshabad");
        pick(folio, root, R.id.panchayatSpinnerTrans, R.id.panchayatSpinner, "Gollapalle");
    }

    /** The charges come; the certificate by post, the documents attached, paid. */
    private String payWithDocuments(TAppFolio folio, Parent form, String charges) throws Exception {
        View root = form.getView();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The charges are waited for first, since the steps after them build on the charge
        // section.
        AppRun.waitFor("the charges", () -> charges.equals(text(payment, R.id.totalChargeTV)));
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();
        // The documents go on the form before the upload section's continue, which needs them.
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals(View.VISIBLE, payment.getVisibility());
        // Proceeding from the payment view opens the confirmation dialog that confirmAndPay
        // continues.
        payment.findViewById(R.id.proceedToPayButton).performClick();
        return confirmAndPay(folio);
    }

    /** Continues in the confirmation dialog; the amount that the payment modes show. */
    private static String confirmAndPay(TAppFolio folio) {
        // The confirmation dialog and then the payment modes dialog are waited for until their
        // views exist, in that order.
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirmation view", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        return text(modes.getView(), R.id.amountToBePaidTV);
    }

    /** The text of the message dialog. */
    private static String message(TAppFolio folio) {
        // The message dialog's view may not exist yet when it is first found, hence the wait
        // before reading its text.
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        return text(message.getView(), R.id.messageInfoTV);
    }

    /**
     * Reads R.id.labelvalue from each child row in order, so every row must contain a TextView
     * with that id.
     */
    private static List<String> values(ViewGroup rows) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(text(rows.getChildAt(i), R.id.labelvalue));
        }
        return values;
    }

    /** Taps the cover of a list, then the item of that name in the searchable picker. */
    private static void pick(TAppFolio folio, View section, int cover, int spinner, String name) {
        // A count above 1 is taken as the list having loaded, before its cover is tapped.
        Spinner list = section.findViewById(spinner);
        AppRun.waitFor("the list before " + name, () -> list.getCount() > 1);
        section.findViewById(cover).performClick();
        Fragment[] search = new Fragment[1];
        // The wait needs the picker fragment shown and an item whose name property equals name,
        // because the picker's items can arrive after it opens.
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), name) != null);
        findItem(search[0].getView(), name).performClick();
        // The picker has to be removed before the spinner is checked, so the selection it made has
        // reached the list.
        AppRun.waitFor("the picker closed", () -> !search[0].isAdded());
        AppRun.waitFor(name + " picked", () -> name.equals(String.valueOf(list.getSelectedItem())));
        // the list's selection listener runs on the next layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a field that opens the searchable picker, then the item whose property is name. */
    private static void choose(TAppFolio folio, View field, String property, String name) {
        // a field's picker is set when its list has come
        AppRun.waitFor("the field's list", field::hasOnClickListeners);
        // The tap opens the same picker fragment that pick uses, found by the tag "search".
        field.performClick();
        Fragment[] search = new Fragment[1];
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), property, name) != null);
        findItem(search[0].getView(), property, name).performClick();
        AppRun.waitFor("the picker closed", () -> !search[0].isAdded());
        // A chosen item's name is written into the field itself, so the field's text is the proof
        // of the choice.
        AppRun.waitFor(name + " chosen", () -> name.equals(((TextView) field).getText().toString()));
        // Idling the looper gives the listeners set off by the choice time to run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a year field, types the year in the picker's search, then picks it. */
    private static void pickYear(TAppFolio folio, View field, String year) {
        // The tap opens the picker, and searchContent types the year into it; the tap on the
        // result is left to TempleTest.pickInSearch.
        field.performClick();
        Fragment[] search = new Fragment[1];
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null);
        ((Search) search[0]).searchContent(year);
        TempleTest.pickInSearch(folio, year);
        AppRun.waitFor(year + " chosen", () -> year.equals(((TextView) field).getText().toString()));
    }

    private static View findItem(View view, String name) {
        // Uses the "name" property of the item's JSON tag.
        return findItem(view, "name", name);
    }

    /**
     * Depth-first: a view matches when its id is searchItemView and its JSON tag's property equals
     * name; otherwise the children are searched in order and the first match is returned, or null
     * if none matches.
     */
    private static View findItem(View view, String property, String name) {
        if (view.getId() == R.id.searchItemView && view.getTag() instanceof JSONObject
                && name.equals(((JSONObject) view.getTag()).optString(property))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), property, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The service's screen, as the service lists open it. */
    private static Parent open(TAppFolio folio, int serviceId) {
        // The service screen is added under the tag "service" plus its id, which the wait looks
        // for.
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        // Any screen that is not a Parent fails at this cast.
        return (Parent) screen[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T in(View section, int id) {
        // The cast is unchecked, so a view of the wrong type fails only where the caller uses it
        // as T.
        return (T) section.findViewById(id);
    }

    private static String text(View section, int id) {
        // Fails if the id is missing or is not a TextView; returns the text as a String.
        return ((TextView) section.findViewById(id)).getText().toString();
    }
}
