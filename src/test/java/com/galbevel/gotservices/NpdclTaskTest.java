/*
 * Drives three electricity service forms and one student registration through the app under
 * Robolectric, one section at a time, with each test ending by reading the amount offered in the
 * payment-modes dialog. Each test opens its form from the home screen with the shared open helper.
 * It then fills a section, presses that section's continue button and asserts that the next
 * section became visible, so sections must be filled in screen order. Validation is checked by
 * pressing continue once with one bad value, reading the field error or the latest toast, and then
 * correcting the value. The private helpers hold the fill steps shared by the two change forms and
 * the confirm-and-pay sequence, and a local gateway runs only for the length of each test.
 */
package com.galbevel.gotservices;

import static com.galbevel.gotservices.CertificatesTest.open;
import static com.galbevel.gotservices.CertificatesTest.select;
import static com.galbevel.gotservices.CertificatesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.fragment.Parent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The NPDCL name and category or load changes and the TASK student registration, opened as the service lists open them. */
@RunWith(RobolectricTestRunner.class)
public class NpdclTaskTest {
    @Before
    public void setUp() throws Exception {
        // The gateway is started before each test and stopped in tearDown, which JUnit runs even
        // when the test fails, so no test leaves it running for the next one.
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void npdclNameChangeReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_NAME_CHANGE);
        View root = form.getView();
        // Pressing continue with nothing entered brings up the service-number error. The assertion
        // compares it with the app's own string resource, so it follows any change to that text.
        root.findViewById(R.id.serviceDetailsContinueButton).performClick();
        // The helper's type parameter is inferred from this declaration as EditText, so no type
        // witness is needed here.
        EditText serviceNumber = in(root, R.id.etServiceNumber);
        assertEquals(folio.getString(R.string.p_e_service_number), String.valueOf(serviceNumber.getError()));
        serviceNumber.setText("1101234567");
        AppRun.pick(folio, root, R.id.etCircleTypeChange, R.id.circlesSpinner, "Warangal");
        AppRun.pick(folio, root, R.id.etEroTypeChange, R.id.eroSpinner, "Hanamkonda");
        root.findViewById(R.id.serviceDetailsContinueButton).performClick();

        View consumer = root.findViewById(R.id.consumerDetailsCardView);
        assertEquals(View.VISIBLE, consumer.getVisibility());
        // The explicit type witness is needed because the result is used as a call receiver, where
        // Java would infer T as View, which has no setText.
        this.<EditText>in(consumer, R.id.etActualConsumerSurname).setText("Kumar");
        this.<EditText>in(consumer, R.id.etChangedConsumerSurname).setText("Kumar");
        this.<EditText>in(consumer, R.id.etActualConsumerName).setText("Ramesh");
        this.<EditText>in(consumer, R.id.etChangedConsumerName).setText("Ramesh Babu");
        this.<EditText>in(consumer, R.id.etActualFatherName).setText("Srinivas");
        this.<EditText>in(consumer, R.id.etChangedFatherName).setText("Srinivas Rao");
        AppRun.pick(folio, consumer, R.id.etActualCasteTypeChange, R.id.actualCasteSpinner, "BC");
        AppRun.pick(folio, consumer, R.id.etChangedCasteTypeChange, R.id.changedCasteSpinner, "BC");
        EditText actualMobile = in(consumer, R.id.etActualMobileNo);
        // A five-digit actual mobile makes the consumer section refuse to continue with the
        // valid-mobile error. The number set after that is the one the informant section later
        // shows.
        actualMobile.setText("12345");
        this.<EditText>in(consumer, R.id.etChangedMobileNo).setText("9876501234");
        AppRun.pick(folio, consumer, R.id.etServiceTypeChange, R.id.serviceTypeSpinner, "LT I Domestic");
        this.<EditText>in(consumer, R.id.etReasonNamechange).setText("Sale of the house");
        AppRun.pick(folio, consumer, R.id.etGstAvailableTypeChange, R.id.gstAvailableSpinner, "No");
        consumer.findViewById(R.id.consumerDetailsContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_mobile_number), String.valueOf(actualMobile.getError()));
        actualMobile.setText("9876543210");
        consumer.findViewById(R.id.consumerDetailsContinueButton).performClick();

        View premises = root.findViewById(R.id.locationOfPremisesCardView);
        assertEquals(View.VISIBLE, premises.getVisibility());
        this.<EditText>in(premises, R.id.etHouseNo).setText("2-45");
        this.<EditText>in(premises, R.id.etStreet).setText("Subedari main road");
        AppRun.pick(folio, premises, R.id.etCirclePremisesTypeChange, R.id.circlePremisesSpinner, "Warangal");
        AppRun.pick(folio, premises, R.id.etDivisionPremisesTypeChange, R.id.divisionSpinner, "Hanamkonda");
        AppRun.pick(folio, premises, R.id.etSubDivisionPremisesTypeChange, R.id.subDivisionSpinner, "Subedari");
        this.<EditText>in(premises, R.id.etPincode).setText("506001");
        AppRun.pick(folio, premises, R.id.etlocationTypeChange, R.id.locationTypeSpinner, "Urban");
        this.<EditText>in(premises, R.id.etLocationName).setText("Hanamkonda");
        this.<EditText>in(premises, R.id.etContractedLoad).setText("2000");
        premises.findViewById(R.id.locationPremisesContinueButton).performClick();

        View informant = root.findViewById(R.id.informantDetailsCardView);
        assertEquals(View.VISIBLE, informant.getVisibility());
        this.<EditText>in(informant, R.id.etInformantName).setText("Ramesh Babu");
        // The informant's mobile is never typed. It reads back as 9876543210, the corrected actual
        // mobile from the consumer section, not the changed mobile 9876501234.
        assertEquals("9876543210", text(informant, R.id.etMobileNo));
        this.<EditText>in(informant, R.id.etEmailId).setText("ramesh@example.com");
        AppRun.pick(folio, informant, R.id.etRelationTypeChange, R.id.relationShipSpinner, "Self");
        this.<EditText>in(informant, R.id.etDoorNumber).setText("1-1");
        this.<EditText>in(informant, R.id.etLandmarkLocality).setText("Golnaka");
        AppRun.pick(folio, informant, R.id.etDistrictsTypeChange, R.id.districtSpinner, "Hyderabad");
        AppRun.pick(folio, informant, R.id.etMandalsTypeChange, R.id.mandalSpinner, "Amberpet");
        AppRun.pick(folio, informant, R.id.etVillagesTypeChange, R.id.villageSpinner, "Golnaka");
        this.<EditText>in(informant, R.id.etInformantPincode).setText("500013");
        AppRun.pick(folio, informant, R.id.etProofDocTypeChange, R.id.proofDocSpinner, "Sale deed");
        AppRun.pick(folio, informant, R.id.etIdProofTypeChange, R.id.idProofSpinner, "Aadhaar card");
        informant.findViewById(R.id.informantDetailsContinueButton).performClick();

        // Documents are attached to the form through AppRun first, so the upload section has files
        // when its continue button is pressed.
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The charges arrive asynchronously, so the test waits until the total is filled in before
        // reading the service charge.
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        assertEquals("₹ 75.0", text(payment, R.id.serviceChargeTV));
        // The payment modes offer 85.0, which is ten more than the 75.0 service charge. The same
        // difference of ten appears in both change tests below.
        assertEquals("₹ 85.0", pay(folio, payment));
    }

    @Test
    public void npdclCategoryChangeReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.MEESEVA_CATEGOTY_LOAD_CHANGE_APPLICATION).getView();
        // fillServiceAndConsumer leaves the consumer section unsubmitted, so this test can set the
        // changed category before pressing continue.
        View consumer = fillServiceAndConsumer(folio, root, "Category change");
        // the category changed to must differ from the actual one
        AppRun.pick(folio, consumer, R.id.etChangeCategoryType, R.id.spChangeCategoryType, "LT I Domestic");
        consumer.findViewById(R.id.btnConsumerDetails).performClick();
        // When the changed category equals the actual one, the form answers with a toast rather
        // than a field error and stays on the consumer section.
        assertEquals(folio.getString(R.string.actual_changed_category_equal), ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, consumer, R.id.etChangeCategoryType, R.id.spChangeCategoryType, "LT II Non-domestic");
        consumer.findViewById(R.id.btnConsumerDetails).performClick();
        // The contracted load is given in watts, as a string set straight into the field.
        View location = fillLocation(folio, root, "2000");
        location.findViewById(R.id.btnLocationContinue).performClick();

        // no load details: the informant, then 2 kW of a non-domestic supply (development 2 x 1800,
        // security 2 x 1000, registration 50, inspection 100)
        assertEquals(View.GONE, root.findViewById(R.id.llLoadDetails).getVisibility());
        View payment = fillInformant(folio, root);
        // Adding the terms in the comment above gives 3600 + 2000 + 50 + 100 = 5750.
        assertEquals("₹ 5750.0", text(payment, R.id.serviceChargeTV));
        // The modes dialog offers 5760, ten more than the service charge.
        assertEquals("₹ 5760.0", pay(folio, payment));
    }

    @Test
    public void npdclLoadChangeReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        View root = open(folio, Constants.MEESEVA_CATEGOTY_LOAD_CHANGE_APPLICATION).getView();
        // For a load change there is no changed category, so the consumer section filled by the
        // helper is submitted at once.
        fillServiceAndConsumer(folio, root, "Load change").findViewById(R.id.btnConsumerDetails).performClick();
        View location = fillLocation(folio, root, "1000");
        EditText pincode = in(location, R.id.etPincode);
        // A four-digit pincode is refused with the valid-pin error. The value 506003 is then put
        // back, which is the same value fillLocation had set.
        pincode.setText("5060");
        location.findViewById(R.id.btnLocationContinue).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_pin_code), String.valueOf(pincode.getError()));
        pincode.setText("506003");
        location.findViewById(R.id.btnLocationContinue).performClick();

        View loads = root.findViewById(R.id.llLoadDetails);
        assertEquals(View.VISIBLE, loads.getVisibility());
        // Each addLoad adds one row. The shown total is the wattage times the number of items,
        // summed over rows: 1500 × 1 + 10 × 5 = 1550.
        addLoad(folio, loads, "Appliances", "Air conditioner", "1500", "1");
        addLoad(folio, loads, "Lighting", "LED bulb", "10", "5");
        assertEquals("1550", text(loads.findViewById(R.id.calculatedLoadLayout), R.id.tvTotalWattageValue));
        loads.findViewById(R.id.btnLoadDetails).performClick();

        View payment = fillInformant(folio, root);
        // 2 kW of a domestic supply: development 2 x 1200, security 2 x 400, registration 25, inspection 50
        assertEquals("₹ 3275.0", text(payment, R.id.serviceChargeTV));
        // 2400 + 800 + 25 + 50 = 3275, and the modes offer ten more, 3285.
        assertEquals("₹ 3285.0", pay(folio, payment));
    }

    /** The connection of the kind of change, then its consumer of a domestic supply; the consumer's section. */
    private View fillServiceAndConsumer(TAppFolio folio, View root, String changeType) {
        View service = root.findViewById(R.id.llServiceDetails);
        // The kind of change is picked first because later sections depend on it: the load section
        // is shown only for a load change.
        AppRun.pick(folio, service, R.id.etServiceChangeType, R.id.spServiceChangeType, changeType);
        this.<EditText>in(service, R.id.etServiceNumber).setText("1101234567");
        AppRun.pick(folio, service, R.id.etCircle, R.id.spCircle, "Warangal");
        AppRun.pick(folio, service, R.id.etERO, R.id.spERO, "Kazipet");
        service.findViewById(R.id.brnServiceContinue).performClick();

        // The consumer section is returned filled but not submitted, so the caller presses
        // btnConsumerDetails once it has made its own changes.
        View consumer = root.findViewById(R.id.llConsumerDetails);
        assertEquals(View.VISIBLE, consumer.getVisibility());
        this.<EditText>in(consumer, R.id.etConsumerName).setText("Ramesh");
        this.<EditText>in(consumer, R.id.etConsumerSurname).setText("Kumar");
        this.<EditText>in(consumer, R.id.etConsumerFatherName).setText("Srinivas");
        AppRun.pick(folio, consumer, R.id.etSocialGroup, R.id.spSocialGroup, "BC");
        AppRun.pick(folio, consumer, R.id.etActualCategoryType, R.id.spinnerCategoryType, "LT I Domestic");
        AppRun.pick(folio, consumer, R.id.etLocationType, R.id.spLocationType, "Urban");
        this.<EditText>in(consumer, R.id.etLocationName).setText("Kazipet");
        AppRun.pick(folio, consumer, R.id.etGSTAvailable, R.id.spGSTAvailable, "No");
        return consumer;
    }

    /** The premises in Kazipet with the contracted load (watts); the location's section. */
    private View fillLocation(TAppFolio folio, View root, String load) {
        // Asserting visibility first means that a failure to pass the consumer section shows up
        // here rather than as missing fields.
        View location = root.findViewById(R.id.llLocationPremises);
        assertEquals(View.VISIBLE, location.getVisibility());
        this.<EditText>in(location, R.id.etHouseNo).setText("3-12");
        this.<EditText>in(location, R.id.etLocality).setText("Kazipet");
        AppRun.pick(folio, location, R.id.etLocationCircle, R.id.spLocationCircle, "Warangal");
        AppRun.pick(folio, location, R.id.etDivision, R.id.spDivision, "Warangal");
        AppRun.pick(folio, location, R.id.etSubDivision, R.id.spSubDivision, "Matwada");
        this.<EditText>in(location, R.id.etPincode).setText("506003");
        this.<EditText>in(location, R.id.etContractedLoad).setText(load);
        AppRun.pick(folio, location, R.id.etReasonToChange, R.id.spReasonToChange, "Due to Utilization");
        // The location section is also left unsubmitted, so a caller can alter a field first, as
        // the load-change test does with the pincode.
        return location;
    }

    /** The consumer as the informant, then the charges; the payment's section. */
    private View fillInformant(TAppFolio folio, View root) {
        View informant = root.findViewById(R.id.llInformantDetails);
        assertEquals(View.VISIBLE, informant.getVisibility());
        // No mobile is entered in this section, yet it continues to the payment in both change
        // tests.
        this.<EditText>in(informant, R.id.etInformantName).setText("Ramesh");
        AppRun.pick(folio, informant, R.id.etInformantRelation, R.id.spInformantRelation, "Self");
        this.<EditText>in(informant, R.id.etEmail).setText("ramesh@example.com");
        AppRun.pick(folio, informant, R.id.etDistrict, R.id.spDistrict, "Hyderabad");
        AppRun.pick(folio, informant, R.id.etMandal, R.id.spMandal, "Amberpet");
        AppRun.pick(folio, informant, R.id.etVillage, R.id.spVillage, "Golnaka");
        this.<EditText>in(informant, R.id.etDoorNo).setText("1-1");
        this.<EditText>in(informant, R.id.etInformantLocality).setText("Golnaka");
        this.<EditText>in(informant, R.id.etInformantPinCode).setText("500013");
        AppRun.pick(folio, informant, R.id.etIDProof, R.id.spIDProof, "Aadhaar card");
        informant.findViewById(R.id.btnInformantContinue).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The payment section is returned only once the total charge is filled in, so callers can
        // read the charges straight away.
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        return payment;
    }

    @Test
    public void taskStudentRegistrationReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_OTHERS_TASK_STUDENT_REGISTRATION);
        View root = form.getView();
        View user = root.findViewById(R.id.userView);
        // With nothing chosen, continue is answered with the branch toast, so the branch check is
        // the one that fires first.
        user.findViewById(R.id.userContinueButton).performClick();
        assertEquals(folio.getString(R.string.please_select_branch), ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, user, R.id.branchSpinnerTras, R.id.branchSpinner, "B.Tech");
        this.<EditText>in(user, R.id.emailET).setText("student@example.com");
        AppRun.pick(folio, user, R.id.universitySpinnerTras, R.id.universitySpinner, "JNTU Hyderabad");
        AppRun.pick(folio, user, R.id.universityDistrictSpinnerTras, R.id.universityDistrictSpinner, "Rangareddy");
        AppRun.pick(folio, user, R.id.nameOfInstitutionSpinnerTras, R.id.nameOfInstitutionSpinner, "CBIT");
        // The institution code is filled in by the form once the institution is chosen; the test
        // only reads it back.
        assertEquals("JNTUH102", text(user, R.id.institutionCodeET));
        // The field is kept in a variable because its number is changed again after the first
        // payment attempt is refused.
        EditText hallTicket = in(user, R.id.hallTicketNumberET);
        hallTicket.setText("19B81A0599");
        user.findViewById(R.id.userContinueButton).performClick();

        View personal = root.findViewById(R.id.personalDetailsView);
        assertEquals(View.VISIBLE, personal.getVisibility());
        this.<EditText>in(personal, R.id.firstNameET).setText("Anil");
        this.<EditText>in(personal, R.id.lastNameET).setText("Kumar");
        this.<EditText>in(personal, R.id.fatherNameET).setText("Ravi Kumar");
        personal.findViewById(R.id.et_dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May. The field shows the date as
        // day/month/year without zero padding, here 15/5/2003.
        date.updateDate(2003, 4, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted date-set work before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15/5/2003", text(personal, R.id.et_dob));
        AppRun.pick(folio, personal, R.id.religionSpinnerTras, R.id.religionSpinner, "Hindu");
        AppRun.pick(folio, personal, R.id.categorySpinnerTras, R.id.categorySpinner, "General");
        this.<EditText>in(personal, R.id.mobileNumberET).setText("9876501234");
        // Documents are attached before the Aadhaar number is tried, so the only reason this
        // section can refuse to continue is the Aadhaar check.
        AppRun.attachDocuments(form);
        EditText aadhaar = in(personal, R.id.aadharNumET);
        // The two Aadhaar numbers differ only in their last digit. The first is refused with the
        // valid-Aadhaar error and the second is accepted.
        aadhaar.setText("234567890125");
        personal.findViewById(R.id.personalDetailsContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_aadhaar_num), String.valueOf(aadhaar.getError()));
        aadhaar.setText("234567890124");
        personal.findViewById(R.id.personalDetailsContinueButton).performClick();

        View address = root.findViewById(R.id.correspondenceDetailsView);
        assertEquals(View.VISIBLE, address.getVisibility());
        this.<EditText>in(address, R.id.plotOrSurveyOrStreetET).setText("Plot 7, Gandipet Road");
        this.<EditText>in(address, R.id.villageET).setText("Gandipet");
        this.<EditText>in(address, R.id.mandalET).setText("Gandipet");
        AppRun.pick(folio, address, R.id.districtSpinnerTras, R.id.districtSpinner, "Rangareddy");
        this.<EditText>in(address, R.id.pinET).setText("500075");
        address.findViewById(R.id.correspondenceDetailsContinueButton).performClick();

        View academic = root.findViewById(R.id.academicDetailsView);
        assertEquals(View.VISIBLE, academic.getVisibility());
        // Years are taken relative to the current year so that the picked entries exist on
        // whatever date the test runs. For example, in 2025 the picks are 2022, 2024, 2024 and
        // 2025.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        AppRun.pick(folio, academic, R.id.row2spinner1Tras, R.id.row2spinner1, String.valueOf(year - 3));
        this.<EditText>in(academic, R.id.row2et1).setText("92");
        AppRun.pick(folio, academic, R.id.row3spinner1Tras, R.id.row3spinner1, String.valueOf(year - 1));
        this.<EditText>in(academic, R.id.row3et1).setText("88");
        AppRun.pick(folio, academic, R.id.academicYearSpinnerTras, R.id.academicYearSpinner, String.valueOf(year - 1));
        // These two spinners are chosen by position through CertificatesTest's select, not by the
        // label of an entry.
        select(in(academic, R.id.firstYearHasSemestersSpinner), 1);
        AppRun.pick(folio, academic, R.id.row2spinner1SemTras, R.id.row2spinner1Sem, String.valueOf(year));
        this.<EditText>in(academic, R.id.row2et1Sem).setText("76");
        select(in(academic, R.id.backlogSpinner), 2);
        academic.findViewById(R.id.academicDetailsContinueButton).performClick();

        View payment = root.findViewById(R.id.paymentDetailsView);
        assertEquals(View.VISIBLE, payment.getVisibility());
        // The fee shows as "1,000" with a grouping separator, while the modes dialog later offers
        // "₹ 1000".
        assertEquals("1,000", text(payment, R.id.registrationFeeET));
        payment.findViewById(R.id.understoodTermsAndConditionsCheckBox).performClick();
        payment.findViewById(R.id.iAgreeTermsAndConditionsCheckBox).performClick();
        // With hall ticket 19B81A0599, the confirmation is answered by a message dialog instead of
        // the payment modes. That dialog is dismissed before the retry.
        confirm(folio, payment);
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("No student of the university with this hall ticket number", text(message.getView(), R.id.messageInfoTV));
        message.dismiss();

        // The hall ticket in the user section is changed in place, and pay repeats the whole
        // confirm sequence from the same payment section.
        hallTicket.setText("19B81A0512");
        assertEquals("₹ 1000", pay(folio, payment));
    }

    private void addLoad(TAppFolio folio, View loads, String category, String subCategory, String wattage, String items) {
        // The category is picked before the subcategory, in the order the section shows them.
        AppRun.pick(folio, loads, R.id.etLoadCategory, R.id.spLoadCategory, category);
        AppRun.pick(folio, loads, R.id.etLoadSubCategory, R.id.spLoadSubCategory, subCategory);
        this.<EditText>in(loads, R.id.etWattage).setText(wattage);
        this.<EditText>in(loads, R.id.etNoOfItems).setText(items);
        loads.findViewById(R.id.btnLoadAdd).performClick();
        // Idling the main looper after Add runs the posted list and total updates, so the next row
        // added, or the total read afterwards, sees them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pay and confirm the details. */
    private static void confirm(TAppFolio folio, View payment) {
        // The payment section must already be visible, otherwise the proceed button is not in
        // reach.
        assertEquals(View.VISIBLE, payment.getVisibility());
        payment.findViewById(R.id.proceedToPayButton).performClick();
        // The confirmation dialog is found by its tag, but its view is created later, hence the
        // wait before clicking inside it.
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirmation view", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        // Waiting until the confirmation has left the fragment manager means the next dialog
        // looked up by the caller is the one that follows it.
        AppRun.waitFor("confirmation closed", () -> !confirm.isAdded());
    }

    /** Pay, confirm the details, and read the amount that the payment modes offer to pay. */
    private static String pay(TAppFolio folio, View payment) {
        confirm(folio, payment);
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        // The dialog shows the amount as ": ₹ 85.0", and removing ": " leaves "₹ 85.0" for the
        // assertion.
        return text(modes.getView(), R.id.amountToBePaidTV).replace(": ", "");
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T in(View section, int id) {
        // The cast is unchecked. A field of another type fails with ClassCastException where the
        // caller uses it, and an absent id gives null.
        return (T) section.findViewById(id);
    }
}
