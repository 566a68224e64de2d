/*
 * Exercises the land and revenue service screens under Robolectric against the gateway. Each test
 * opens a service by id and walks its sections in order: search or applicant, permanent address,
 * service details, documents and payment, checking fees, field errors, toasts and the gateway's
 * messages. open finds the service fragment, findVillage and findLand fill the cascading district,
 * mandal and village lists, and fillApplicant and fillPermanentAddress fill the shared sections.
 * applyAndPay and confirmAndPay then go through confirmation to the payment modes and return the
 * amount offered. tap and select first assert that their target is shown, so a section that failed
 * to open stops the test there; some tests rewrite the gateway's "land" data mid-flow, and
 * tearDown resets a static flag that one test turns on.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gateway.Data;

/** The MeeSeva land and revenue services: the land's record found by its numbers, then applied and paid for. */
@RunWith(RobolectricTestRunner.class)
public class LandTest {
    /** An Aadhaar number whose last digit is its Verhoeff check digit. */
    private static final String AADHAAR = "234567890124";

    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
        // Constants.showPostalAddress is static, so it outlives the test that set it. Without this
        // reset a later test in the same JVM would start with postal addresses on, and
        // applyAndPay's check that postalAddressViewLayout is GONE would fail.
        Constants.showPostalAddress = false; // the app's run ends: its postal addresses are off again
    }

    @Test
    public void adangalRecordFoundAndPaidFor() throws Exception {
        // Each test starts from the home screen and reaches its service through open, which
        // launches it by id.
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ADANGAL_PAHANI);
        View root = form.getView();
        // The application number is filled in after the screen opens, so the test waits for the
        // first adangal number before it starts searching.
        AppRun.waitFor("application number", () -> "ADG000001".equals(text(root, R.id.appliationNumberET)));

        View search = root.findViewById(R.id.adangalView);
        // findLand picks the village last, waits for the fasli years to reload, then picks the
        // year and survey number 112/A.
        findLand(folio, search, "1433 (2023-2024)", "112/A");
        // Position 1 of the with-crop list is chosen; select waits until the list has at least two
        // items before choosing it.
        select(in(search, R.id.withCropSpinnerAdangal), 1);
        tap(search, R.id.getDetailsButton);

        // the record of that survey number in that fasli year, with its crops
        ViewGroup rows = root.findViewById(R.id.ror1bVerticalLayout);
        // The record arrives from the gateway after the tap, so the rows are polled for before
        // being counted; exactly one row is expected for one survey number and year.
        AppRun.waitFor("the record", () -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        // values reads the labelValue text of every cell, so the contains checks do not depend on
        // the order of the columns.
        List<String> values = values(rows.getChildAt(0));
        // The whole list is the first assertion's message, so a failure prints everything the row
        // held.
        assertTrue(values.toString(), values.contains("Bandi Yadaiah"));
        assertTrue(values.contains("204"));
        assertTrue(values.contains("Gollapalle"));
        assertTrue(values.contains("Paddy"));

        // OK on the record leads to the applicant section that applyAndPay expects to be visible.
        tap(root, R.id.okButton);
        // Each record service's total is its service charge plus ₹ 20: here 20 gives 40, for ROR
        // 25 gives 45, for the FMB copy 35 gives 55. The payment modes show the total after ": ".
        assertEquals(": ₹ 40", applyAndPay(folio, root, "₹ 20", "₹ 40"));
    }

    @Test
    public void ror1bOfAKhataFoundAndPaidFor() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ROR_1B);
        View root = form.getView();
        // The ROR screen numbers its applications with its own prefix; the wait shows the screen
        // has its number before the search begins.
        AppRun.waitFor("application number", () -> "ROR000001".equals(text(root, R.id.appliationNumberET)));
        View entry = root.findViewById(R.id.ror1bEntryView);
        findVillage(folio, entry);
        // Khata 204 is one the gateway holds a record for; a later test uses 999 to get the
        // no-record message.
        this.<EditText>in(entry, R.id.khataNumberET).setText("204");
        tap(entry, R.id.getDetailsButton);

        // the khata's records of the latest fasli year
        ViewGroup rows = root.findViewById(R.id.ror1bVerticalLayout);
        AppRun.waitFor("the records", () -> rows.getChildCount() > 0);
        // One row is expected for the khata, and its cells include the survey number and the
        // passbook number of that record.
        assertEquals(1, rows.getChildCount());
        List<String> values = values(rows.getChildAt(0));
        assertTrue(values.toString(), values.contains("Bandi Yadaiah"));
        assertTrue(values.contains("112/A"));
        assertTrue(values.contains("T17030020204"));

        tap(root, R.id.okButton);
        // ₹ 25 service charge plus ₹ 20 gives the ₹ 45 total.
        assertEquals(": ₹ 45", applyAndPay(folio, root, "₹ 25", "₹ 45"));
    }

    @Test
    public void fmbCopyOfASurveyNumberFoundAndPaidFor() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_FMB_COPY);
        View root = form.getView();
        // The FMB copy waits for its own application number before its search.
        AppRun.waitFor("application number", () -> "FMB000001".equals(text(root, R.id.appliationNumberET)));
        View search = root.findViewById(R.id.adangalView);
        findVillage(folio, search);
        // AppRun.pick takes the section, a view id ending in Trans, the spinner's id and the
        // item's text; survey number 113 is the one whose sketch the gateway holds.
        AppRun.pick(folio, search, R.id.surveyNumberSpinnerAdangalTrans, R.id.surveyNumberSpinnerAdangal, "113");
        tap(search, R.id.getDetailsButton);

        // the sketch found: the applicant's details are asked for (no Aadhaar number for this service)
        View user = root.findViewById(R.id.userView);
        // A found sketch opens the applicant section directly; there is no record list or OK step
        // as in the adangal and ROR tests.
        AppRun.waitFor("the applicant's details", () -> user.getVisibility() == View.VISIBLE);
        // The Aadhaar layout is GONE for this service, and fillApplicant fills only fields that
        // are shown, so the same helper still works.
        assertEquals(View.GONE, user.findViewById(R.id.aadharNumIL).getVisibility());
        // ₹ 35 service charge plus ₹ 20 gives ₹ 55.
        assertEquals(": ₹ 55", applyAndPay(folio, root, "₹ 35", "₹ 55"));
    }

    @Test
    public void fmbCopySentBySpeedPostReachesPaymentWithItsCharge() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // the community certificate's permanent address turns the postal addresses on for the app's run
        View community = open(folio, Constants.MEESEVA_COMMUNITY_N_DOB_CERT).getView();
        // The community screen is taken only as far as its permanent address and is never paid
        // for; it is opened first in the same activity so that the FMB copy that follows starts
        // with postal addresses on.
        AppRun.pick(folio, community.findViewById(R.id.serviceTypeView), R.id.serviceTypeSpinnerTrans, R.id.serviceTypeSpinner,
                "Community and Date of Birth-SC");
        View applicant = community.findViewById(R.id.userView);
        // The applicant fields shown on the community screen are filled, and the mother's name is
        // added because this screen also asks for it.
        fillApplicant(applicant);
        this.<EditText>in(applicant, R.id.motherNameET).setText("Bandi Lakshmi");
        tap(applicant, R.id.userContinueButton);
        fillPermanentAddress(folio, community.findViewById(R.id.perminantAddressView));

        // The FMB copy is opened next in the same activity, and its search and applicant steps
        // repeat the plain FMB test.
        View root = open(folio, Constants.MEESEVA_FMB_COPY).getView();
        View search = root.findViewById(R.id.adangalView);
        findVillage(folio, search);
        AppRun.pick(folio, search, R.id.surveyNumberSpinnerAdangalTrans, R.id.surveyNumberSpinnerAdangal, "113");
        tap(search, R.id.getDetailsButton);
        View user = root.findViewById(R.id.userView);
        AppRun.waitFor("the applicant's details", () -> user.getVisibility() == View.VISIBLE);
        fillApplicant(user);
        tap(user, R.id.userContinueButton);
        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));

        // by courier (ticked), Speed Post, to the permanent address
        View postal = root.findViewById(R.id.postalAddressView);
        // Position 2 of the delivery type list is taken; select idles the main looper so the
        // delivery charge can be refreshed from that choice.
        select(in(postal, R.id.deliveryTypeSpinnerPostal), 2);
        View payment = root.findViewById(R.id.paymentDetailsView);
        // Worked number: the ₹ 50 delivery charge plus the ₹ 55 that the FMB copy costs without
        // delivery gives the ₹ 105 total asserted below.
        AppRun.waitFor("the charges", () -> "₹ 50".equals(text(payment, R.id.deliveryChargeTV)));
        // Only the same-as-permanent box is ticked; no postal address fields are filled before
        // Continue.
        tap(postal, R.id.sameAsPerminantAddrCheckBox);
        tap(postal, R.id.addressContinueButton);
        assertEquals("₹ 105", text(payment, R.id.totalChargeTV));
        tap(payment, R.id.proceedToPayButton);
        // The payment modes offer the total including delivery, ": ₹ 105".
        assertEquals(": ₹ 105", confirmAndPay(folio));
    }

    @Test
    public void fmbCopyWithoutSurveyNumberAsksForItAndAnUnknownOneShowsTheGatewaysAnswer() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_FMB_COPY);
        View root = form.getView();
        View search = root.findViewById(R.id.adangalView);
        findVillage(folio, search);
        // With no survey number chosen the tap gives only a toast, and no request is made.
        tap(search, R.id.getDetailsButton);
        assertEquals(folio.getString(R.string.p_s_survey_number), ShadowToast.getTextOfLatestToast());

        // The survey number is picked while the gateway still lists it, so the spinner holds 113
        // before the data changes.
        AppRun.pick(folio, search, R.id.surveyNumberSpinnerAdangalTrans, R.id.surveyNumberSpinnerAdangal, "113");
        // the survey number is no longer in the village's records when its sketch is asked for
        JSONObject land = Data.object("land");
        land.getJSONArray("districts").getJSONObject(0).getJSONArray("mandals").getJSONObject(0)
                .getJSONArray("villages").getJSONObject(0).getJSONArray("records").remove(1);
        Data.put("land", land.toString());
        tap(search, R.id.getDetailsButton);

        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        // The message dialog shows the gateway's text unchanged.
        assertEquals("No FMB found for the survey number", text(message.getView(), R.id.messageInfoTV));
        // After a failed lookup the applicant section stays GONE, so the flow cannot go on to
        // payment.
        assertEquals(View.GONE, root.findViewById(R.id.userView).getVisibility());
    }

    @Test
    public void certifiedCopyOfALandDocumentReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_CC_BY_AD_DY);
        View root = form.getView();
        // This service has no search step: it opens on the applicant section once its number is
        // assigned.
        AppRun.waitFor("application number", () -> "CCT000001".equals(text(root, R.id.appliationNumberET)));
        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        tap(user, R.id.userContinueButton);

        View document = root.findViewById(R.id.docDetailsView);
        assertEquals(View.VISIBLE, document.getVisibility());
        // Position 2 of the certified-copy type list is the one labelled Sethwar, checked below by
        // its selected item's text.
        select(in(document, R.id.ccTypeSpinner), 2);
        assertEquals("Sethwar", String.valueOf(this.<Spinner>in(document, R.id.ccTypeSpinner).getSelectedItem()));
        this.<EditText>in(document, R.id.surveyNoEdt).setText("112/A");
        this.<EditText>in(document, R.id.extentEdt).setText("2.10");
        this.<EditText>in(document, R.id.kathaEdt).setText("204");
        // Survey number, extent and khata are all filled, so Continue passes and the informant
        // section opens.
        tap(document, R.id.docsContinueButton);

        View informant = root.findViewById(R.id.informantDetailsView);
        assertEquals(View.VISIBLE, informant.getVisibility());
        this.<EditText>in(informant, R.id.informantNameET).setText("Bandi Mallaiah");
        // Position 1 of the relationship list is chosen; the informant section is continued
        // without a mobile number or e-mail.
        select(in(informant, R.id.relationShipWithApplicantSpinner), 1);
        tap(informant, R.id.informantDetailContinueButton);

        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));
        // collected at the centre: the charges as the gateway reckons them
        View payment = root.findViewById(R.id.paymentDetailsView);
        // Waits for any total to appear, then compares: ₹ 45 service charge and ₹ 55 total, ₹ 10
        // apart here rather than the ₹ 20 of the record services.
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        assertEquals("₹ 45", text(payment, R.id.serviceChargeTV));
        assertEquals("₹ 55", text(payment, R.id.totalChargeTV));
        // The postal section is continued without choosing a delivery, so the application is
        // collected at the centre.
        tap(root.findViewById(R.id.postalAddressView), R.id.addressContinueButton);

        // Documents must be attached before the upload Continue is tapped; only then does the
        // payment section become visible.
        AppRun.attachDocuments(form);
        tap(root, R.id.uploadDocContinueButton);
        assertEquals(View.VISIBLE, payment.getVisibility());
        tap(payment, R.id.proceedToPayButton);
        assertEquals(": ₹ 55", confirmAndPay(folio));
    }

    @Test
    public void certifiedCopyWithoutSurveyNumberAsksForIt() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_CC_BY_AD_DY);
        View root = form.getView();
        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        tap(user, R.id.userContinueButton);
        View document = root.findViewById(R.id.docDetailsView);
        // Position 1 of the type list is chosen, and the survey number field is left empty on
        // purpose.
        select(in(document, R.id.ccTypeSpinner), 1);
        tap(document, R.id.docsContinueButton);
        EditText survey = in(document, R.id.surveyNoEdt);
        // The expected error is R.string.p_e_ formatted with the field's own hint, so it follows
        // whatever hint the layout gives.
        assertEquals(folio.getString(R.string.p_e_, survey.getHint()), String.valueOf(survey.getError()));
        // The refused Continue leaves the informant section GONE.
        assertEquals(View.GONE, root.findViewById(R.id.informantDetailsView).getVisibility());
    }

    @Test
    public void agricultureIncomeOfTheLandsAddedReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_AGRICULTURE_INCOME_CERTIFICATE);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "AGI000001".equals(text(root, R.id.appliationNumberET)));
        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        // The relationship spinner and name are found on the root rather than inside the applicant
        // section.
        select(in(root, R.id.relationShipSpinner), 1);
        this.<EditText>in(root, R.id.relationShipNameET).setText("Bandi Mallaiah");
        tap(user, R.id.userContinueButton);

        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        // The total is already ₹ 45 before any land is entered, and the payment at the end is
        // still ₹ 45 with two lands, so the number of lands does not change the fee.
        assertEquals("₹ 45", text(payment, R.id.totalChargeTV));
        tap(root.findViewById(R.id.postalAddressView), R.id.addressContinueButton);

        // two lands, each added to the list as it is entered
        View lands = root.findViewById(R.id.landDetailsView);
        assertEquals(View.VISIBLE, lands.getVisibility());
        // Each addLand call fills all five fields and taps add; with every field given, one row is
        // appended per call.
        addLand(lands, "Bandi Yadaiah", "112/A", "2.10", "T17030020204", "60000");
        addLand(lands, "Bandi Yadaiah", "113", "0.35", "T17030020088", "15000");
        ViewGroup added = lands.findViewById(R.id.landItemDetailsLayout);
        // Two calls give two rows, and the second row shows the survey number of the second land
        // after ": ".
        assertEquals(2, added.getChildCount());
        assertEquals(": 113", text(added.getChildAt(1), R.id.surveyNoValue));
        // With at least one land added, Continue opens the other-details section.
        tap(lands, R.id.landDetailsContinueButton);

        View other = root.findViewById(R.id.otherDetailsView);
        assertEquals(View.VISIBLE, other.getVisibility());
        this.<EditText>in(other, R.id.purposeEdt).setText("Crop loan");
        this.<EditText>in(other, R.id.remarksEdt).setText("Both lands cultivated by the owner");
        tap(other, R.id.otherDetailsContinueButton);

        AppRun.attachDocuments(form);
        tap(root, R.id.uploadDocContinueButton);
        assertEquals(View.VISIBLE, payment.getVisibility());
        tap(payment, R.id.proceedToPayButton);
        assertEquals(": ₹ 45", confirmAndPay(folio));
    }

    @Test
    public void agricultureIncomeWithoutALandAsksForOne() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_AGRICULTURE_INCOME_CERTIFICATE);
        View root = form.getView();
        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        select(in(root, R.id.relationShipSpinner), 1);
        this.<EditText>in(root, R.id.relationShipNameET).setText("Bandi Mallaiah");
        tap(user, R.id.userContinueButton);
        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));
        tap(root.findViewById(R.id.postalAddressView), R.id.addressContinueButton);

        View lands = root.findViewById(R.id.landDetailsView);
        // a land without its pattadar is not added
        this.<EditText>in(lands, R.id.surveyNoEdt).setText("112/A");
        tap(lands, R.id.addMoreButton);
        // The add is refused with the pattadar name's error, and nothing is appended to the list.
        assertEquals(folio.getString(R.string.p_e_pattadar_name), String.valueOf(this.<EditText>in(lands, R.id.pattadarNameEdt).getError()));
        tap(lands, R.id.landDetailsContinueButton);
        // Continue with no land added shows the please-add-land toast, and the other-details
        // section stays GONE.
        assertEquals(folio.getString(R.string.please_add_land_details), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.otherDetailsView).getVisibility());
    }

    @Test
    public void nocForStoringPetroleumReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_NOC_FOR_STORING_PETROLIUM_PRODUCTS);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "NOC000001".equals(text(root, R.id.appliationNumberET)));
        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        // This service asks how the applicant is called, and the field is filled before Continue.
        this.<EditText>in(user, R.id.applicantsCallingET).setText("Dealer");
        tap(user, R.id.userContinueButton);
        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));

        View premises = root.findViewById(R.id.nocPetroliumProductsPremisesView);
        assertEquals(View.VISIBLE, premises.getVisibility());
        // District, mandal and village are picked in that order because each list is loaded from
        // the choice before it.
        AppRun.pick(folio, premises, R.id.districtSpinnerServiceSpecificTrans, R.id.districtSpinnerServiceSpecific, "Rangareddy");
        AppRun.pick(folio, premises, R.id.mandalSpinnerServiceSpecificTrans, R.id.mandalSpinnerServiceSpecific, "Shamshabad");
        AppRun.pick(folio, premises, R.id.villageSpinnerServiceSpecificTrans, R.id.villageSpinnerServiceSpecific, "Gollapalle");
        this.<EditText>in(premises, R.id.pinET).setText("501218");
        this.<EditText>in(premises, R.id.psHavingJurisdictionET).setText("Shamshabad");
        this.<EditText>in(premises, R.id.nearestRailwayStationET).setText("Umdanagar");
        this.<EditText>in(premises, R.id.licenceNumberET).setText("PX-204");
        // Position 1 of the licence type list is chosen; all premises fields except the survey
        // number are now filled.
        select(in(premises, R.id.typeOfLicenceSpinner), 1);
        this.<EditText>in(premises, R.id.noOfLicenceHeldForthePremisesET).setText("1");
        // the land's survey number is asked for
        tap(premises, R.id.nocPetroliumPremisesContinueButton);
        // The only missing field, the survey number, gets the error, and the imported-quantity
        // section stays GONE.
        assertEquals(folio.getString(R.string.p_e_survey_number), String.valueOf(this.<EditText>in(premises, R.id.surveyNumberET).getError()));
        View imported = root.findViewById(R.id.qualityOfPetroliumToBeImportedView);
        assertEquals(View.GONE, imported.getVisibility());
        this.<EditText>in(premises, R.id.surveyNumberET).setText("112/A");
        tap(premises, R.id.nocPetroliumPremisesContinueButton);

        // the quantities add up by class and in all
        assertEquals(View.VISIBLE, imported.getVisibility());
        // Worked number: 1000.50 + 500 + 20 = 1520.5, shown in row5et1 without the trailing zero,
        // and updated as the text is set with no button pressed.
        this.<EditText>in(imported, R.id.row2et1).setText("1000.50");
        this.<EditText>in(imported, R.id.row2et2).setText("500");
        this.<EditText>in(imported, R.id.row3et1).setText("20");
        assertEquals("1520.5", text(imported, R.id.row5et1));
        tap(imported, R.id.qualityOfPetrolContinueButton);
        // The already-stored quantities section is continued without any values entered.
        tap(root.findViewById(R.id.qualityOfPetroliumAlreadyStoredView), R.id.qualityOfPetrolContinueButton);

        View informant = root.findViewById(R.id.informantDetailsView);
        assertEquals(View.VISIBLE, informant.getVisibility());
        this.<EditText>in(informant, R.id.informantNameET).setText("Bandi Mallaiah");
        // Position 2 of the relationship list; here the informant's mobile number and e-mail are
        // also filled before Continue.
        select(in(informant, R.id.relationShipWithApplicantSpinner), 2);
        this.<EditText>in(informant, R.id.informantMobileNumberET).setText("9876543211");
        this.<EditText>in(informant, R.id.informantEmailET).setText("mallaiah@example.com");
        tap(informant, R.id.informantDetailContinueButton);

        AppRun.attachDocuments(form);
        tap(root, R.id.uploadDocContinueButton);
        View payment = root.findViewById(R.id.paymentDetailsView);
        assertEquals(View.VISIBLE, payment.getVisibility());
        // The payment section lists a ₹ 500 challan within the ₹ 625 total.
        assertEquals("₹ 500", text(payment, R.id.challanTV));
        assertEquals("₹ 625", text(payment, R.id.totalChargeTV));
        tap(payment, R.id.proceedToPayButton);
        assertEquals(": ₹ 625", confirmAndPay(folio));
    }

    @Test
    public void occupancyRightsOfTheInamLandsAddedReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ISSUE_OCCUPENCY_RIGHT_INAM_LANDS_CERT);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "ORC000001".equals(text(root, R.id.appliationNumberET)));
        // This service uses its own applicant section, userViewInamLand, in place of the shared
        // userView, so fillApplicant is not used.
        View user = root.findViewById(R.id.userViewInamLand);
        this.<EditText>in(user, R.id.applicantNameET).setText("Bandi Yadaiah");
        this.<EditText>in(user, R.id.fatherNameET).setText("Bandi Mallaiah");
        select(in(user, R.id.relationShipWithInamdarSpinner), 2);
        // The inamdar Yes option is chosen before the nature of interest and the land revenue
        // amount are filled.
        tap(user, R.id.inamdarYesRadioButton);
        this.<EditText>in(user, R.id.natureOfHerIntrestET).setText("Cultivation");
        this.<EditText>in(user, R.id.amountOfLandRevenueET).setText("120");
        tap(user, R.id.userContinueButton);
        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));

        View informant = root.findViewById(R.id.informantDetailsView);
        assertEquals(View.VISIBLE, informant.getVisibility());
        this.<EditText>in(informant, R.id.informantNameET).setText("Bandi Mallaiah");
        select(in(informant, R.id.relationShipWithApplicantSpinner), 2);
        this.<EditText>in(informant, R.id.informantMobileNumberET).setText("9876543211");
        this.<EditText>in(informant, R.id.informantEmailET).setText("mallaiah@example.com");
        tap(informant, R.id.informantDetailContinueButton);

        // an inam land, its survey number first left out
        View lands = root.findViewById(R.id.issueOfOccupantSpecificView);
        assertEquals(View.VISIBLE, lands.getVisibility());
        AppRun.pick(folio, lands, R.id.districtSpinnerServiceSpecificTrans, R.id.districtSpinnerServiceSpecific, "Rangareddy");
        AppRun.pick(folio, lands, R.id.mandalSpinnerServiceSpecificTrans, R.id.mandalSpinnerServiceSpecific, "Shamshabad");
        AppRun.pick(folio, lands, R.id.villageSpinnerServiceSpecificTrans, R.id.villageSpinnerServiceSpecific, "Gollapalle");
        // Land type position 2 and land unit position 1 are chosen; the unit is the one that the
        // added row shows as Acres.
        select(in(lands, R.id.landTypeSpinner), 2);
        select(in(lands, R.id.landUnitsSpinner), 1);
        this.<EditText>in(lands, R.id.extentOfLandET).setText("2.10");
        this.<EditText>in(lands, R.id.natureOfLandET).setText("Service inam");
        // The first add is tapped before a survey number is given.
        tap(lands, R.id.addMoreLandDetailsButton);
        EditText survey = in(lands, R.id.surveyNumberET);
        // The expected error is R.string.prompt_survey_no, a space, then R.string.required_str.
        assertEquals(folio.getString(R.string.prompt_survey_no) + " " + folio.getString(R.string.required_str), String.valueOf(survey.getError()));
        ViewGroup added = lands.findViewById(R.id.inamLandDetailLabels);
        // The refused add leaves the list of inam lands empty.
        assertEquals(0, added.getChildCount());
        survey.setText("112");
        tap(lands, R.id.addMoreLandDetailsButton);
        // With the survey number given, the same tap appends exactly one row.
        assertEquals(1, added.getChildCount());
        assertEquals(": Gollapalle", text(added.getChildAt(0), R.id.villageValue));
        // The row shows the extent followed by the unit chosen above, each value after ": ".
        assertEquals(": 2.10 Acres", text(added.getChildAt(0), R.id.extentOfLandValue));
        tap(lands, R.id.issueOfInamLandDetailsContinueButton);

        AppRun.attachDocuments(form);
        tap(root, R.id.uploadDocContinueButton);
        View payment = root.findViewById(R.id.paymentDetailsView);
        assertEquals(View.VISIBLE, payment.getVisibility());
        // The inam land service totals ₹ 145, and the payment modes offer the same amount.
        assertEquals("₹ 145", text(payment, R.id.totalChargeTV));
        tap(payment, R.id.proceedToPayButton);
        assertEquals(": ₹ 145", confirmAndPay(folio));
    }

    @Test
    public void mutationOfAPurchasedLandReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_MUTATION_AND_E_PATTADAR_PASSBOOK);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "MUT000001".equals(text(root, R.id.appliationNumberET)));
        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        // The buyer's khata number is part of this service's applicant section.
        this.<EditText>in(user, R.id.buyerKhataNumberET).setText("310");
        tap(user, R.id.userContinueButton);
        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));

        // the registered document's land
        View documents = root.findViewById(R.id.documentDetailView);
        assertEquals(View.VISIBLE, documents.getVisibility());
        // The district, mandal, village, fasli year, division, mutation type and caste lists are
        // picked in that order, each after the one it depends on.
        AppRun.pick(folio, documents, R.id.districtSpinnerRevenueTrans, R.id.districtSpinnerRevenue, "Rangareddy");
        AppRun.pick(folio, documents, R.id.mandalSpinnerRevenueTrans, R.id.mandalSpinnerRevenue, "Shamshabad");
        AppRun.pick(folio, documents, R.id.villageSpinnerRevenueTrans, R.id.villageSpinnerRevenue, "Gollapalle");
        AppRun.pick(folio, documents, R.id.fasliYearSpinnerAdangalTrans, R.id.fasliYearSpinnerAdangal, "1433 (2023-2024)");
        AppRun.pick(folio, documents, R.id.divisionSpinnerTrans, R.id.divisionSpinner, "Rajendranagar division");
        AppRun.pick(folio, documents, R.id.mutationTypesSpinnerTrans, R.id.mutationTypesSpinner, "Purchase");
        AppRun.pick(folio, documents, R.id.mutationCasteSpinnerTrans, R.id.mutationCasteSpinner, "BC");
        // survey number 113 is no longer in the village's records when its khata is asked for
        JSONObject land = Data.object("land");
        // The same record as in the FMB and adangal tests is removed, before the add-details
        // dialog opens, so the khata lookup for 113 inside it finds nothing.
        land.getJSONArray("districts").getJSONObject(0).getJSONArray("mandals").getJSONObject(0)
                .getJSONArray("villages").getJSONObject(0).getJSONArray("records").remove(1);
        Data.put("land", land.toString());
        tap(documents, R.id.addNewRowButton);

        Fragment[] dialog = new Fragment[1];
        // The add-details dialog is found by its fragment tag; the one-element array lets the
        // lambda keep the fragment for the steps below.
        AppRun.waitFor("the add-details form", () -> (dialog[0] = folio.getSupportFragmentManager()
                .findFragmentByTag("mutationEPassBookAddDetailsDialog")) != null && dialog[0].getView() != null);
        View details = dialog[0].getView();
        this.<EditText>in(details, R.id.sellerNameET).setText("Gundu Lakshmi");
        this.<EditText>in(details, R.id.sellerAddressET).setText("2-4, Gollapalle");
        this.<EditText>in(details, R.id.documentNumberET).setText("1542");
        this.<EditText>in(details, R.id.docDateET).setText("04/01/2026");
        // With survey number 113 no khata is filled in, so the add below is refused.
        AppRun.pick(folio, details, R.id.surveyNumberSpinnerTrans, R.id.surveyNumberSpinner, "113");
        tap(details, R.id.addDetailsButton);
        EditText khata = in(details, R.id.khataNumberET);
        // The add is refused with the khata number's error while the dialog stays open.
        assertEquals(folio.getString(R.string.p_e_khata_number), String.valueOf(khata.getError()));
        // the khata of the survey number found
        AppRun.pick(folio, details, R.id.surveyNumberSpinnerTrans, R.id.surveyNumberSpinner, "112/A");
        AppRun.waitFor("the khata", () -> "204".equals(khata.getText().toString()));
        assertEquals("Bandi Yadaiah", text(details, R.id.khataNameET));
        tap(details, R.id.addDetailsButton);

        ViewGroup rows = documents.findViewById(R.id.mutationTypeLandLabelsViews);
        // The add is complete only when the list has its one row and the dialog fragment has been
        // removed; both are waited for together.
        AppRun.waitFor("the document added", () -> rows.getChildCount() == 1 && !dialog[0].isAdded());
        // The row shows the khata found for 112/A and the seller's name, each after ": ".
        assertEquals(": 204", text(rows.getChildAt(0), R.id.khataNumberValue));
        assertEquals(": Gundu Lakshmi", text(rows.getChildAt(0), R.id.nameValue));
        tap(documents, R.id.documentsContinueButton);

        AppRun.attachDocuments(form);
        tap(root, R.id.uploadDocContinueButton);
        View payment = root.findViewById(R.id.paymentDetailsView);
        assertEquals(View.VISIBLE, payment.getVisibility());
        // The mutation service totals ₹ 245.
        assertEquals("₹ 245", text(payment, R.id.totalChargeTV));
        tap(payment, R.id.proceedToPayButton);
        assertEquals(": ₹ 245", confirmAndPay(folio));
    }

    @Test
    public void flinePetitionOfALandAndItsBoundariesReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.LAND_FL_PETITION);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "FLP000001".equals(text(root, R.id.appliationNumberET)));
        // On this screen the relationship fields sit on the root and are filled before the
        // applicant section.
        select(in(root, R.id.relationShipSpinner), 1);
        this.<EditText>in(root, R.id.relationShipNameET).setText("Bandi Mallaiah");
        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        tap(user, R.id.userContinueButton);
        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));
        // collected at the centre
        View postal = root.findViewById(R.id.postalAddressView);
        // The postal section is waited for, then the no-courier option is tapped so the
        // application is collected at the centre.
        AppRun.waitFor("the postal address", () -> postal.getVisibility() == View.VISIBLE);
        tap(postal, R.id.rbNoCourier);
        tap(postal, R.id.addressContinueButton);

        // the land, its survey numbers first left out
        View land = root.findViewById(R.id.docDetailsView);
        assertEquals(View.VISIBLE, land.getVisibility());
        // One survey number is declared, but the survey numbers field is left empty.
        this.<EditText>in(land, R.id.noOfsurveyNosEdtDoc).setText("1");
        tap(land, R.id.docsContinueButton);
        EditText surveyNumbers = in(land, R.id.surveyNoEdtDoc);
        // The error again uses R.string.p_e_ with the field's hint, and the boundaries section
        // stays GONE.
        assertEquals(folio.getString(R.string.p_e_, surveyNumbers.getHint()), String.valueOf(surveyNumbers.getError()));
        View boundaries = root.findViewById(R.id.landBoundaryDetailsView);
        assertEquals(View.GONE, boundaries.getVisibility());
        surveyNumbers.setText("112/A");
        AppRun.pick(folio, land, R.id.districtSpinnerDocTrans, R.id.districtSpinnerDoc, "Rangareddy");
        AppRun.pick(folio, land, R.id.mandalSpinnerDocTrans, R.id.mandalSpinnerDoc, "Shamshabad");
        AppRun.pick(folio, land, R.id.villageSpinnerDocTrans, R.id.villageSpinnerDoc, "Gollapalle");
        // Position 2 of the document type list; with the village and survey number given, Continue
        // now passes.
        select(in(land, R.id.doctypeSpinnerDoc), 2);
        tap(land, R.id.docsContinueButton);

        assertEquals(View.VISIBLE, boundaries.getVisibility());
        // Sides are visited in the order east, west, north, south. The index gives each side's
        // survey number "11" + i, that is 110, 111, 112 and 113, and numbered neighbour and father
        // names.
        int[] sides = {R.id.llEastLand, R.id.llWestLand, R.id.llNorthLand, R.id.llSouthLand};
        for (int i = 0; i < sides.length; i++) {
            View side = boundaries.findViewById(sides[i]);
            this.<EditText>in(side, R.id.surveyNoEtLandBoundary).setText("11" + i);
            this.<EditText>in(side, R.id.nameEtLandBoundary).setText("Neighbour " + i);
            this.<EditText>in(side, R.id.fatherNameEtLandBoundary).setText("Father " + i);
            this.<EditText>in(side, R.id.addressEtLandBoundary).setText("Gollapalle");
        }
        tap(boundaries, R.id.landContinueButton);

        AppRun.attachDocuments(form);
        tap(root, R.id.uploadDocContinueButton);
        View payment = root.findViewById(R.id.paymentDetailsView);
        assertEquals(View.VISIBLE, payment.getVisibility());
        // The F-Line petition totals ₹ 305.
        assertEquals("₹ 305", text(payment, R.id.totalChargeTV));
        tap(payment, R.id.proceedToPayButton);
        assertEquals(": ₹ 305", confirmAndPay(folio));
    }

    /**
     * Fills one land's five fields in the land section and taps add. A field left out blocks the
     * add, as the test of a land without its pattadar shows.
     */
    private void addLand(View lands, String pattadar, String surveyNumber, String extent, String passbook, String income) {
        this.<EditText>in(lands, R.id.pattadarNameEdt).setText(pattadar);
        this.<EditText>in(lands, R.id.surveyNoEdt).setText(surveyNumber);
        this.<EditText>in(lands, R.id.extentEdt).setText(extent);
        this.<EditText>in(lands, R.id.ppbEdt).setText(passbook);
        this.<EditText>in(lands, R.id.incomeEdt).setText(income);
        tap(lands, R.id.addMoreButton);
    }

    @Test
    public void flinePetitionsOfAMandalCountedByStatus() throws Exception {
        // the user whose profile carries the dashboard signs in and finds it among the F-Line services
        LoginOptions login = (LoginOptions) AppRun.next(AppRun.launch());
        ((EditText) login.findViewById(R.id.userIdET)).setText("9876543210");
        ((EditText) login.findViewById(R.id.passwordET)).setText("246810");
        // After login the next activity must be TAppFolio, and its fragment tagged "home" must be
        // a Home before navigation starts.
        login.findViewById(R.id.loginButton).performClick();
        TAppFolio folio = (TAppFolio) AppRun.next(login);
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        // The dashboard is reached through the category, tab and department lists rather than
        // launchServiceBasedOnId, so its place in those lists is tested as well.
        HomeTest.openTab(HomeTest.openCategory(folio, "Applications & Certificates"), "Land Records");
        ((View) HomeTest.waitForText(folio, "F-Line Petition").getParent()).performClick();
        // waitForTop waits until the department fragment with this tag is on top before its
        // entries are tapped.
        HomeTest.waitForTop(folio, "departments1001_177");
        ((View) HomeTest.waitForText(folio, "F-Line Petition Dashboard").getParent()).performClick();
        Parent form = (Parent) HomeTest.waitForTop(folio, "service" + Constants.LAND_FL_PETITION_DASHBOARD);
        View search = form.getView().findViewById(R.id.searchView);
        this.<EditText>in(search, R.id.et_from_date).setText("01/01/2026");
        this.<EditText>in(search, R.id.et_to_date).setText("28/02/2026");
        AppRun.pick(folio, search, R.id.etDistrictsTypeChange, R.id.districtsSpinner, "Rangareddy");
        // picking the mandal with both dates given searches at once
        AppRun.pick(folio, search, R.id.etMandalsTypeChange, R.id.mandalsSpinner, "Shamshabad");

        ViewGroup rows = form.getView().findViewById(R.id.dashboardDetailsLayout);
        // The four count rows are polled for because the search runs after the mandal pick, with
        // no button tap.
        AppRun.waitFor("the counts", () -> rows.getChildCount() == 4);
        assertEquals(folio.getString(R.string.total_applications), text(rows.getChildAt(0), R.id.label));
        // The first row is the total, 2; the other three counts, 1 + 1 + 0, add up to that total.
        assertEquals("2", text(rows.getChildAt(0), R.id.labelvalue));
        assertEquals("1", text(rows.getChildAt(1), R.id.labelvalue));
        assertEquals("1", text(rows.getChildAt(2), R.id.labelvalue));
        assertEquals("0", text(rows.getChildAt(3), R.id.labelvalue));
        // The search button is GONE because the search already ran when the mandal was picked.
        assertEquals(View.GONE, search.findViewById(R.id.searchContinueButton).getVisibility());
    }

    @Test
    public void flinePetitionsWithoutDatesAskForThemAndNoneFoundShowsTheGatewaysAnswer() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.LAND_FL_PETITION_DASHBOARD);
        View search = form.getView().findViewById(R.id.searchView);
        // District and mandal are picked with no dates, so picking the mandal does not start a
        // search here.
        AppRun.pick(folio, search, R.id.etDistrictsTypeChange, R.id.districtsSpinner, "Rangareddy");
        AppRun.pick(folio, search, R.id.etMandalsTypeChange, R.id.mandalsSpinner, "Rajendranagar");
        tap(search, R.id.searchContinueButton);
        // Without dates the search button gives the from-date toast first.
        assertEquals(folio.getString(R.string.p_s_from_date), ShadowToast.getTextOfLatestToast());

        this.<EditText>in(search, R.id.et_from_date).setText("01/01/2026");
        this.<EditText>in(search, R.id.et_to_date).setText("28/02/2026");
        // With both dates given the search runs, but the gateway has no petitions for this mandal
        // in that range.
        tap(search, R.id.searchContinueButton);
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("No petitions found for the mandal in those dates", text(message.getView(), R.id.messageInfoTV));
        // The results card stays GONE when the gateway reports none.
        assertEquals(View.GONE, form.getView().findViewById(R.id.cvDashboardResults).getVisibility());
    }

    @Test
    public void ror1bWithoutKhataAsksForItAndAnUnknownKhataShowsTheGatewaysAnswer() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ROR_1B);
        View entry = form.getView().findViewById(R.id.ror1bEntryView);
        findVillage(folio, entry);
        EditText khata = in(entry, R.id.khataNumberET);
        tap(entry, R.id.getDetailsButton);
        // An empty khata number gets the field's error, and no request is made.
        assertEquals(folio.getString(R.string.p_e_khata_number), String.valueOf(khata.getError()));

        khata.setText("999");
        tap(entry, R.id.getDetailsButton);
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        // Khata 999 reaches the gateway, which answers with this message.
        assertEquals("No record found for the khata number", text(message.getView(), R.id.messageInfoTV));
        // No record rows are added after the message.
        assertEquals(0, this.<ViewGroup>in(form.getView(), R.id.ror1bVerticalLayout).getChildCount());
    }

    /** After the record: the applicant, the permanent address, the charges shown, and the amount of the payment modes. */
    private String applyAndPay(TAppFolio folio, View root, String serviceCharge, String total) {
        // Precondition: the record lookup has already opened the applicant section, which is
        // asserted visible before it is filled.
        View user = root.findViewById(R.id.userView);
        assertEquals(View.VISIBLE, user.getVisibility());
        fillApplicant(user);
        tap(user, R.id.userContinueButton);
        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));

        // collected at the centre (no courier offered): the charges as the gateway reckons them
        View payment = root.findViewById(R.id.paymentDetailsView);
        // Waits until the total equals the expected amount, since the charges are filled in after
        // the address; only then is the service charge compared.
        AppRun.waitFor("charges", () -> total.equals(text(payment, R.id.totalChargeTV)));
        assertEquals(serviceCharge, text(payment, R.id.serviceChargeTV));
        // Requires postal addresses off, which holds because tearDown resets
        // Constants.showPostalAddress after the one test that turns it on.
        assertEquals(View.GONE, root.findViewById(R.id.postalAddressViewLayout).getVisibility());
        tap(payment, R.id.proceedToPayButton);
        // Returns the amount that the payment modes show, for example ": ₹ 40", for the caller to
        // compare.
        return confirmAndPay(folio);
    }

    /** Taps a view of the section that the user sees. */
    private static void tap(View section, int id) {
        // A missing id gives null here, and the next line throws a NullPointerException instead of
        // failing the assertion.
        View view = section.findViewById(id);
        // isShown is true only when the view and all its ancestors are visible, so a tap inside a
        // hidden section fails with the id's resource name and "hidden".
        assertTrue(view.getResources().getResourceEntryName(id) + " hidden", view.isShown());
        view.performClick();
    }

    /** Confirms the details shown, then reads the amount that the payment modes offer to pay. */
    private static String confirmAndPay(TAppFolio folio) {
        // The confirmation dialog is found by its tag, and its view is waited for before continue
        // is tapped.
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirmation view", () -> confirm.getView() != null);
        tap(confirm.getView(), R.id.continueSubmitTV);

        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        // Returns the amount label's text as shown, including its ": " and ₹ prefix.
        return text(modes.getView(), R.id.amountToBePaidTV);
    }

    /** The applicant's fields that the screen shows (the FMB copy and the NOC ask for no Aadhaar number, e-mail or gender). */
    private void fillApplicant(View user) {
        // values and fields are parallel arrays: index i pairs a value with its field, so the two
        // must stay in the same order and length.
        String[] values = {AADHAAR, "Bandi Yadaiah", "Bandi Mallaiah", "yadaiah@example.com", "12/06/1975"};
        int[] fields = {R.id.aadharNumET, R.id.applicantNameET, R.id.fatherNameET, R.id.emailET, R.id.et_dob};
        for (int i = 0; i < fields.length; i++) {
            // Only fields that are shown are filled, so one helper serves forms that leave out the
            // Aadhaar number, e-mail or date of birth.
            if (user.findViewById(fields[i]).isShown()) {
                this.<EditText>in(user, fields[i]).setText(values[i]);
            }
        }
        // Male is tapped only when the gender group is shown.
        if (user.findViewById(R.id.radioGroupGender).isShown()) {
            tap(user, R.id.maleRadioButton);
        }
    }

    /** The applicant's home: Rangareddy, Shamshabad, Gollapalle. */
    private void fillPermanentAddress(TAppFolio folio, View permanent) {
        // The permanent address section must already be visible; the picks go from district to
        // mandal to village because each list depends on the one before.
        assertEquals(View.VISIBLE, permanent.getVisibility());
        AppRun.pick(folio, permanent, R.id.districtSpinnerPerminantTras, R.id.districtSpinnerPerminant, "Rangareddy");
        AppRun.pick(folio, permanent, R.id.mandalSpinnerPerminantTras, R.id.mandalSpinnerPerminant, "Shamshabad");
        AppRun.pick(folio, permanent, R.id.villageSpinnerPerminantTras, R.id.villageSpinnerPerminant, "Gollapalle");
        this.<EditText>in(permanent, R.id.doorNumETPerminant).setText("3-12");
        this.<EditText>in(permanent, R.id.localityETPerminant).setText("Near the tank");
        this.<EditText>in(permanent, R.id.pinETPerminant).setText("501218");
        // Continue through tap, which also asserts the button is shown.
        tap(permanent, R.id.addressContinueButton);
    }

    /** Picks a list's item once the list has come from the gateway. */
    private static void select(Spinner list, int position) {
        // Waits until the list holds more than position items, for example three items for
        // position 2, since the items come from the gateway.
        AppRun.waitFor("the list of " + list.getId(), () -> list.getCount() > position);
        assertTrue(list.getResources().getResourceEntryName(list.getId()) + " hidden", list.isShown());
        list.setSelection(position);
        // Idling the main looper runs the selection callbacks that setSelection posts, so lists
        // and charges that depend on the choice can load before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adangalWithoutDistrictAsksForIt() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ADANGAL_PAHANI);
        View search = form.getView().findViewById(R.id.adangalView);
        // Waits for more than one district to be listed, then taps without picking one, which
        // gives the district toast and no record.
        AppRun.waitFor("districts", () -> this.<Spinner>in(search, R.id.districtSpinnerAdangal).getCount() > 1);
        tap(search, R.id.getDetailsButton);
        assertEquals(folio.getString(R.string.p_s_district), ShadowToast.getTextOfLatestToast());
        assertEquals(0, this.<ViewGroup>in(form.getView(), R.id.ror1bVerticalLayout).getChildCount());
    }

    @Test
    public void adangalOfAnUnknownSurveyNumberShowsTheGatewaysAnswer() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_ADANGAL_PAHANI);
        View search = form.getView().findViewById(R.id.adangalView);
        // Survey number 113 is picked before the data edit, so the spinner still offers it when
        // the lookup fails.
        findLand(folio, search, "1433 (2023-2024)", "113");
        // the survey number is no longer in the village's records when the record is asked for
        JSONObject land = Data.object("land");
        land.getJSONArray("districts").getJSONObject(0).getJSONArray("mandals").getJSONObject(0)
                .getJSONArray("villages").getJSONObject(0).getJSONArray("records").remove(1);
        Data.put("land", land.toString());
        // Position 2 of the with-crop list, where the adangal test used position 1.
        select(in(search, R.id.withCropSpinnerAdangal), 2);
        tap(search, R.id.getDetailsButton);

        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("No record found for the survey number", text(message.getView(), R.id.messageInfoTV));
        assertEquals(0, this.<ViewGroup>in(form.getView(), R.id.ror1bVerticalLayout).getChildCount());
    }

    /** The land's revenue village: Rangareddy, Shamshabad, Gollapalle. */
    private static void findVillage(TAppFolio folio, View search) {
        // District, mandal, then village, each list loaded from the choice before it.
        AppRun.pick(folio, search, R.id.districtSpinnerAdangalTrans, R.id.districtSpinnerAdangal, "Rangareddy");
        AppRun.pick(folio, search, R.id.mandalSpinnerAdangalTrans, R.id.mandalSpinnerAdangal, "Shamshabad");
        AppRun.pick(folio, search, R.id.villageSpinnerAdangalTrans, R.id.villageSpinnerAdangal, "Gollapalle");
    }

    /** Rangareddy, Shamshabad, Gollapalle, then the fasli year and survey number of the lists that follow. */
    private void findLand(TAppFolio folio, View search, String year, String surveyNumber) {
        AppRun.pick(folio, search, R.id.districtSpinnerAdangalTrans, R.id.districtSpinnerAdangal, "Rangareddy");
        AppRun.pick(folio, search, R.id.mandalSpinnerAdangalTrans, R.id.mandalSpinnerAdangal, "Shamshabad");
        Spinner years = in(search, R.id.fasliYearSpinnerAdangal);
        // Keeps the adapter's current item list, so the wait below can tell when a new list has
        // replaced it.
        List<String> before = ((CustomSpinnerAdapter) years.getAdapter()).getItems();
        AppRun.pick(folio, search, R.id.villageSpinnerAdangalTrans, R.id.villageSpinnerAdangal, "Gollapalle");
        // a new village asks for the fasli years again
        AppRun.waitFor("the fasli years again", () -> ((CustomSpinnerAdapter) years.getAdapter()).getItems() != before && years.getCount() > 1);
        AppRun.pick(folio, search, R.id.fasliYearSpinnerAdangalTrans, R.id.fasliYearSpinnerAdangal, year);
        AppRun.pick(folio, search, R.id.surveyNumberSpinnerAdangalTrans, R.id.surveyNumberSpinnerAdangal, surveyNumber);
    }

    /**
     * Expects row to be a ViewGroup whose every child holds a labelValue TextView; otherwise the
     * cast or the text lookup throws.
     */
    private static List<String> values(View row) {
        List<String> values = new ArrayList<>();
        ViewGroup cells = (ViewGroup) row;
        for (int i = 0; i < cells.getChildCount(); i++) {
            values.add(text(cells.getChildAt(i), R.id.labelValue));
        }
        return values;
    }

    /** The service's screen, as the service lists open it. */
    private static Parent open(TAppFolio folio, int serviceId) {
        // Launches the service the way the service lists do, then polls until its fragment has a
        // view.
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        // No toast may have appeared while opening; getTextOfLatestToast is null when none has
        // been shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Every service opened here is expected to be a Parent, so the cast fails for any other
        // screen.
        return (Parent) screen[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T in(View section, int id) {
        // Unchecked cast: T comes from the call site, so a view of another type throws
        // ClassCastException only where the result is used.
        return (T) section.findViewById(id);
    }

    private static String text(View section, int id) {
        // Throws if the id is absent from the section or is not a TextView; an empty field gives
        // "".
        return ((TextView) section.findViewById(id)).getText().toString();
    }
}
