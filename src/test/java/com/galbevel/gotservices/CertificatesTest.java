/*
 * Takes each certificate form from its service entry to the payment modes dialog in the running
 * app, against the gateway started before each test. open launches a service as its list does and
 * waits for the screen tagged "service" plus its id. Each section is then filled and its Continue
 * tapped, which checks that section's fields and shows the next section only if they pass. Lists
 * are chosen with AppRun.pick or select once the gateway has filled them, fillApplicant and
 * fillPermanentAddress fill the sections many forms share, and AppRun.attachDocuments supplies the
 * uploads. pay then confirms and returns the amount the payment modes offer, which each test
 * compares with the fee.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.fragment.Parent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import gateway.Data;

/** The MeeSeva certificates: each opened as the service lists open it, filled in, and paid for. */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {
    /** An Aadhaar number whose last digit is its Verhoeff check digit; ...125 is not. */
    private static final String AADHAAR = "234567890124";

    /**
     * Each test has a gateway of its own, so application numbers start again from 000001 for every
     * form, as the first waits in the tests expect.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    /**
     * Stopped even when a test fails, so the next test starts with a fresh gateway.
     */
    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    /**
     * The income certificate fills its sections in order: applicant, permanent address, postal
     * address, sources of income, documents, then payment.
     */
    @Test
    public void incomeCertificateReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_INCOME_CIRTIFICATE);
        View root = form.getView();
        // The application number is issued by the gateway after the form opens, so it is polled;
        // INC000001 is the first one issued.
        AppRun.waitFor("application number", () -> "INC000001".equals(text(root, R.id.appliationNumberET)));

        fillApplicant(root.findViewById(R.id.userView));
        root.findViewById(R.id.userContinueButton).performClick();
        // The permanent address section shows only after the applicant section passes its checks.
        View permanent = root.findViewById(R.id.perminantAddressView);
        assertEquals(View.VISIBLE, permanent.getVisibility());

        fillPermanentAddress(folio, permanent);

        // the charges of collection at the centre, as the gateway reckons them
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The charges are filled in once the permanent address is accepted; an empty total means
        // they have not arrived yet.
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        assertEquals("₹ 35", text(payment, R.id.serviceChargeTV));
        // The total of 45 is the 35 service charge plus 10 from the other charge lines, which are
        // not read here.
        assertEquals("₹ 45", text(payment, R.id.totalChargeTV));

        View postal = root.findViewById(R.id.postalAddressView);
        // The postal address is left as the form fills it and only continued.
        postal.findViewById(R.id.addressContinueButton).performClick();
        View income = root.findViewById(R.id.sourceOfIncomeView);
        assertEquals(View.VISIBLE, income.getVisibility());
        this.<EditText>in(income, R.id.landIncomeTV).setText("12000");
        this.<EditText>in(income, R.id.salaryIncomeTV).setText("30000");
        // The total income is summed as the fields are typed: 12000 + 30000 = 42000.
        assertEquals("42000", text(income, R.id.totalIncomeTV));
        this.<Spinner>in(income, R.id.purposeOfApplySpinner).setSelection(1);
        income.findViewById(R.id.sourceOfIncomeContinueButton).performClick();

        // Documents are attached through AppRun on the form, after which Continue moves on to the
        // payment section.
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals(View.VISIBLE, payment.getVisibility());
        // The amount offered for payment equals the total shown with the charges.
        assertEquals("₹ 45", pay(folio, payment));
    }

    /**
     * The residence certificate uses the same applicant and address sections, then adds a
     * residence section before documents.
     */
    @Test
    public void residenceCertificateReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_RESIDENCE_CERT_GEN);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "RES000001".equals(text(root, R.id.appliationNumberET)));

        fillApplicant(root.findViewById(R.id.userView));
        root.findViewById(R.id.userContinueButton).performClick();
        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));

        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        // This service's total is 35, with nothing added to the service charge.
        assertEquals("₹ 35", text(payment, R.id.totalChargeTV));
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();

        View residence = root.findViewById(R.id.residenceView);
        assertEquals(View.VISIBLE, residence.getVisibility());
        residence.findViewById(R.id.residenceContinueButton).performClick();
        // Continue with no length of residence picked is refused with the
        // p_s_residence_since_in_yrs toast.
        assertEquals(folio.getString(R.string.p_s_residence_since_in_yrs), ShadowToast.getTextOfLatestToast());
        this.<Spinner>in(residence, R.id.residenceSinceSpinner).setSelection(13);
        this.<Spinner>in(residence, R.id.purposeOfApplySpinner).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle(); // the purpose picks the documents
        residence.findViewById(R.id.residenceContinueButton).performClick();

        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals("₹ 35", pay(folio, payment));
    }

    /**
     * The caste certificate requires a date of birth and the mother's name on top of the shared
     * applicant fields. Its caste, present address and place of birth sections follow.
     */
    @Test
    public void brahminCasteCertificateReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_CASTE_CERTIFICATE_BRAHMIN);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "BRC000001".equals(text(root, R.id.appliationNumberET)));

        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        this.<EditText>in(user, R.id.et_dob).setText("05/03/1990");
        user.findViewById(R.id.userContinueButton).performClick();
        // The mother's name is checked on the first Continue, with p_e_mother_name on its field,
        // and the section stays open until the name is given.
        assertEquals(folio.getString(R.string.p_e_mother_name), String.valueOf(this.<EditText>in(user, R.id.motherNameET).getError()));
        this.<EditText>in(user, R.id.motherNameET).setText("Lakshmi");
        user.findViewById(R.id.userContinueButton).performClick();

        View caste = root.findViewById(R.id.serviceSpecificLL);
        assertEquals(View.VISIBLE, caste.getVisibility());
        // AppRun.pick is given both the display field's id and the list's id, and the entry is
        // named by its text.
        AppRun.pick(folio, caste, R.id.gothramSpinnerTrans, R.id.gothramSpinner, "Bharadwaja");
        AppRun.pick(folio, caste, R.id.castSpinnerTrans, R.id.castSpinner, "Niyogi");
        // The adopted list is chosen by position through select, which waits until that position
        // exists.
        select(in(caste, R.id.adoptedSpinner), 2);
        caste.findViewById(R.id.serviceSpecificContinueButton).performClick();

        View present = root.findViewById(R.id.presentAddressView);
        assertEquals(View.VISIBLE, present.getVisibility());
        // District, mandal and village are picked in that order, as in every address section of
        // these forms.
        AppRun.pick(folio, present, R.id.districtSpinnerPresentTras, R.id.districtSpinnerPresent, "Rangareddy");
        AppRun.pick(folio, present, R.id.mandalSpinnerPresentTras, R.id.mandalSpinnerPresent, "Serilingampally");
        AppRun.pick(folio, present, R.id.villageSpinnerPresentTras, R.id.villageSpinnerPresent, "Madhapur");
        this.<EditText>in(present, R.id.doorNumETPresent).setText("2-45/A");
        this.<EditText>in(present, R.id.localityETPresent).setText("Ayyappa Society");
        this.<EditText>in(present, R.id.pinETPresent).setText("500081");
        present.findViewById(R.id.presentAddressContinueButton).performClick();

        View birthPlace = root.findViewById(R.id.placeOfBirthAddressView);
        assertEquals(View.VISIBLE, birthPlace.getVisibility());
        AppRun.pick(folio, birthPlace, R.id.districtSpinnerPlaceOBTrans, R.id.districtSpinnerPlaceOB, "Hyderabad");
        AppRun.pick(folio, birthPlace, R.id.mandalSpinnerPlaceOBTrans, R.id.mandalSpinnerPlaceOB, "Amberpet");
        AppRun.pick(folio, birthPlace, R.id.villageSpinnerPlaceOBTrans, R.id.villageSpinnerPlaceOB, "Golnaka");
        this.<EditText>in(birthPlace, R.id.doorNumETPlaceOB).setText("1-1");
        this.<EditText>in(birthPlace, R.id.localityETPlaceOB).setText("Golnaka");
        this.<EditText>in(birthPlace, R.id.pinETPlaceOB).setText("500013");
        birthPlace.findViewById(R.id.addressContinueButtonPlaceOB).performClick();

        // As in the other forms, the total is waited for before continuing past the postal
        // address.
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        // This certificate offers 45 for payment.
        assertEquals("₹ 45", pay(folio, payment));
    }

    /**
     * The repayment form runs through request details, the connection the gateway finds for the
     * old application number, the informant and documents before payment.
     */
    @Test
    public void npdclRepaymentReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_REPAYMENT);
        View root = form.getView();
        // Continue with no old application number is refused with p_e_old_application_number.
        root.findViewById(R.id.requestdetailsContinueButton).performClick();
        EditText oldNumber = in(root, R.id.etOldApplicationNumber);
        assertEquals(folio.getString(R.string.p_e_old_application_number), String.valueOf(oldNumber.getError()));
        oldNumber.setText("NPD2024000117");
        root.findViewById(R.id.requestdetailsContinueButton).performClick();

        View connection = root.findViewById(R.id.connectionDetailsCardView);
        // The connection section shows once the gateway answers for that number, with the category
        // and amount filled in from its answer.
        AppRun.waitFor("the connection", () -> connection.getVisibility() == View.VISIBLE);
        assertEquals("Domestic", text(connection, R.id.etCategory));
        assertEquals("800", text(connection, R.id.etAmountToBePaid));
        this.<EditText>in(connection, R.id.etConsumerName).setText("K Ramesh");
        connection.findViewById(R.id.connectionDetailsContinueButton).performClick();

        View informant = root.findViewById(R.id.informantDetailsCardView);
        this.<EditText>in(informant, R.id.etInformantName).setText("K Ramesh");
        this.<EditText>in(informant, R.id.etEmailId).setText("ramesh@example.com");
        // The informant's mobile number is already filled with the user's number, 9876543210; it
        // is never typed here.
        assertEquals("9876543210", text(informant, R.id.etMobileNo));
        AppRun.pick(folio, informant, R.id.etRelationTypeChange, R.id.relationShipSpinner, "Self");
        // Picking from the relationship list writes the chosen entry into the display field.
        assertEquals("Self", text(informant, R.id.etRelationTypeChange));
        informant.findViewById(R.id.informantDetailsContinueButton).performClick();

        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // In this form the charges come after the documents, so the total is waited for only at
        // this point.
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        assertEquals("₹ 35", pay(folio, payment));
    }

    /**
     * College registration runs through registration type, institute details, correspondence
     * address and contacts, then a fixed fee that needs both terms boxes ticked.
     */
    @Test
    public void taskCollegeRegistrationReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_OTHERS_TASK_COLLEGE_REGISTRATION);
        View root = form.getView();
        View user = root.findViewById(R.id.userView);
        user.findViewById(R.id.userContinueButton).performClick();
        // Continue with no registration type picked is refused with the
        // please_select_registration_type toast.
        assertEquals(folio.getString(R.string.please_select_registration_type), ShadowToast.getTextOfLatestToast());
        select(in(user, R.id.registrationTypeSpinner), 1);
        this.<EditText>in(user, R.id.emailET).setText("principal@vasavi.ac.in");
        user.findViewById(R.id.userContinueButton).performClick();

        View institute = root.findViewById(R.id.instituteDetailsView);
        assertEquals(View.VISIBLE, institute.getVisibility());
        this.<EditText>in(institute, R.id.mobileNumberET).setText("9876501234");
        AppRun.pick(folio, institute, R.id.instituteTypeSpinnerTras, R.id.instituteTypeSpinner, "Engineering");
        AppRun.pick(folio, institute, R.id.universitySpinnerTras, R.id.universitySpinner, "JNTU Hyderabad");
        AppRun.pick(folio, institute, R.id.nameOfInstitutionSpinnerTras, R.id.nameOfInstitutionSpinner, "CBIT");
        // Picking the institution fills in its code, JNTUH102, without typing.
        assertEquals("JNTUH102", text(institute, R.id.institutionCodeET));
        select(in(institute, R.id.managementTypeSpinner), 3);
        select(in(institute, R.id.yearOfEstablishmentSpinner), 20);
        this.<EditText>in(institute, R.id.totalFirstYearStudentsET).setText("600");
        this.<EditText>in(institute, R.id.totalSecondYearStudentsET).setText("580");
        this.<EditText>in(institute, R.id.totalThirdYearStudentsET).setText("560");
        this.<EditText>in(institute, R.id.totalFourthYearStudentsET).setText("540");
        // A faculty total of 0 is refused with p_e_valid_total_no_of_faculty, while 180 passes and
        // opens the correspondence section.
        this.<EditText>in(institute, R.id.totalNoOfFacultyET).setText("0");
        institute.findViewById(R.id.insituteDetailsContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_total_no_of_faculty), String.valueOf(this.<EditText>in(institute, R.id.totalNoOfFacultyET).getError()));
        this.<EditText>in(institute, R.id.totalNoOfFacultyET).setText("180");
        institute.findViewById(R.id.insituteDetailsContinueButton).performClick();

        View address = root.findViewById(R.id.correspondenceDetailsView);
        assertEquals(View.VISIBLE, address.getVisibility());
        this.<EditText>in(address, R.id.plotOrSurveyOrStreetET).setText("Plot 12, Gandipet Road");
        this.<EditText>in(address, R.id.landmarkET).setText("Near Osman Sagar");
        this.<EditText>in(address, R.id.villageET).setText("Gandipet");
        this.<EditText>in(address, R.id.mandalET).setText("Gandipet");
        AppRun.pick(folio, address, R.id.districtSpinnerTras, R.id.districtSpinner, "Rangareddy");
        this.<EditText>in(address, R.id.pinET).setText("500075");
        this.<EditText>in(address, R.id.faxNumberET).setText("04024193276");
        this.<EditText>in(address, R.id.webSiteUrlET).setText("https://www.cbit.ac.in");
        address.findViewById(R.id.correspondenceDetailsContinueButton).performClick();

        View contacts = root.findViewById(R.id.contactDetailsView);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        // Contact rows 2 to 5 each take a name, a landline, a mobile number and an e-mail. The
        // landline concatenates to 04024193276, the same number as the fax field.
        int[][] rows = {{R.id.row2et1, R.id.row2et2, R.id.row2et3, R.id.row2et4}, {R.id.row3et1, R.id.row3et2, R.id.row3et3, R.id.row3et4},
                {R.id.row4et1, R.id.row4et2, R.id.row4et3, R.id.row4et4}, {R.id.row5et1, R.id.row5et2, R.id.row5et3, R.id.row5et4}};
        for (int[] row : rows) {
            this.<EditText>in(contacts, row[0]).setText("R Sharma");
            this.<EditText>in(contacts, row[1]).setText("0402419" + "3276");
            this.<EditText>in(contacts, row[2]).setText("9876501234");
            this.<EditText>in(contacts, row[3]).setText("office@cbit.ac.in");
        }
        contacts.findViewById(R.id.contactDetailsContinueButton).performClick();

        View payment = root.findViewById(R.id.paymentDetailsView);
        assertEquals(View.VISIBLE, payment.getVisibility());
        // The fee is shown grouped as 5,000 here but offered as 5000 by the payment modes.
        assertEquals("5,000", text(payment, R.id.registrationFeeET));
        payment.findViewById(R.id.proceedToPayButton).performClick();
        // Proceed before the terms boxes are ticked is refused with a toast; pay taps Proceed
        // again once both are ticked.
        assertEquals(folio.getString(R.string.please_agree_terms_n_conditions), ShadowToast.getTextOfLatestToast());
        // performClick toggles a CheckBox as a tap does, ticking each box once.
        payment.findViewById(R.id.understoodTermsAndConditionsCheckBox).performClick();
        payment.findViewById(R.id.iAgreeTermsAndConditionsCheckBox).performClick();
        assertEquals("₹ 5000", pay(folio, payment));
    }

    /**
     * Police clearance runs through applicant, address, commissionerate and police station, and
     * proofs, then three fee lines.
     */
    @Test
    public void policeNocReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_POLICE_NOC_CERT);
        View root = form.getView();
        View applicant = root.findViewById(R.id.applicantDetailsView);
        applicant.findViewById(R.id.applicantDetailsContinueButton).performClick();
        // The applicant's name is the first field checked, so an empty form is refused on it.
        assertEquals(folio.getString(R.string.p_e_applicant_name), String.valueOf(this.<EditText>in(applicant, R.id.applicantNameET).getError()));
        this.<EditText>in(applicant, R.id.applicantNameET).setText("Ravi");
        this.<EditText>in(applicant, R.id.applicantSurnameET).setText("Kumar");
        applicant.findViewById(R.id.maleRadioButton).performClick();
        this.<EditText>in(applicant, R.id.ageET).setText("34");
        this.<EditText>in(applicant, R.id.occupationET).setText("Driver");
        // The relationship is chosen by the app's own string for self, so the pick matches
        // whatever text the list shows.
        AppRun.pick(folio, applicant, R.id.relationshipTypeET, R.id.relationshipTypeSpinner, folio.getString(R.string.self));
        this.<EditText>in(applicant, R.id.mobileNumberET).setText("9876543210");
        this.<EditText>in(applicant, R.id.emailET).setText("ravi@example.com");
        this.<EditText>in(applicant, R.id.vehicleNoET).setText("TS09EA1234");
        this.<EditText>in(applicant, R.id.vehicleChassisNoET).setText("MA3EYD32S00123456");
        applicant.findViewById(R.id.applicantDetailsContinueButton).performClick();

        View address = root.findViewById(R.id.applicantAddressDetailsView);
        assertEquals(View.VISIBLE, address.getVisibility());
        AppRun.pick(folio, address, R.id.districtNameET, R.id.districtSpinner, "Rangareddy");
        this.<EditText>in(address, R.id.cityET).setText("Hyderabad");
        this.<EditText>in(address, R.id.doorNoET).setText("2-45/A");
        this.<EditText>in(address, R.id.localityET).setText("Madhapur");
        this.<EditText>in(address, R.id.pincodeET).setText("500081");
        address.findViewById(R.id.applicantAddressDetailsContinueButton).performClick();

        View station = root.findViewById(R.id.commissionerateDetailsView);
        assertEquals(View.VISIBLE, station.getVisibility());
        AppRun.pick(folio, station, R.id.districtCommissionerateET, R.id.districtCommissionerateSpinner, "Cyberabad Commissionerate");
        station.findViewById(R.id.yesRadioButton).performClick();
        AppRun.pick(folio, station, R.id.policeStationET, R.id.policeStationSpinner, "Madhapur");
        this.<EditText>in(station, R.id.remarksET).setText("Vehicle sale");
        station.findViewById(R.id.commissionerateDetailsContinueButton).performClick();

        View proofs = root.findViewById(R.id.uploadProofsView);
        // The proofs section shows after a gateway round trip, so its visibility is polled.
        AppRun.waitFor("the proofs", () -> proofs.getVisibility() == View.VISIBLE);
        AppRun.attachDocuments(form);
        proofs.findViewById(R.id.uploadDocContinueButton).performClick();
        View payment = root.findViewById(R.id.paymentDetailsView);
        // The payment section is ready once its fee layout has three rows; together they come to
        // 535.
        AppRun.waitFor("the fees", () -> this.<ViewGroup>in(payment, R.id.paymentDetailsLayout).getChildCount() == 3);
        assertEquals("₹ 535", pay(folio, payment));
    }

    /**
     * Birth non-availability takes the child's and parents' details with the place and
     * registration unit, then the informant, then the postal address and documents.
     */
    @Test
    public void birthNonAvailabilityReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_NON_AVAILABILITY_CDMA_SERVICE_BIRTH_CERTIFICATE);
        View root = form.getView();
        View birth = root.findViewById(R.id.birthDeathDeatilView);
        // The child's name is emptied first, so the refusal below happens whatever the form
        // started with.
        this.<EditText>in(birth, R.id.cdmaNameET).setText("");
        birth.findViewById(R.id.cdmaBirthContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_child_name), String.valueOf(this.<EditText>in(birth, R.id.cdmaNameET).getError()));
        this.<EditText>in(birth, R.id.cdmaNameET).setText("Anil");
        this.<EditText>in(birth, R.id.cdmaSurNameET).setText("Kumar");
        AppRun.pick(folio, birth, R.id.relationshipWithChildET, R.id.relationshipWithChildSpinner, "Father");
        this.<EditText>in(birth, R.id.cdmaFatherNameET).setText("Ravi");
        this.<EditText>in(birth, R.id.cdmaFatherSurNameET).setText("Kumar");
        this.<EditText>in(birth, R.id.cdmaMotherNameET).setText("Lakshmi");
        this.<EditText>in(birth, R.id.cdmaMotherSurNameET).setText("Kumar");
        this.<EditText>in(birth, R.id.dobET).setText("12/06/2015");
        // Hospital is chosen as the place of birth, and the hospital's name and its three address
        // lines are filled in below.
        AppRun.pick(folio, birth, R.id.placeOfBirthET, R.id.placeOfBirthSpinner, "Hospital");
        this.<EditText>in(birth, R.id.cdmaHospitalResidenceOthersNameET).setText("Area Hospital");
        this.<EditText>in(birth, R.id.cdmaHospitalResidenceOthersAdd1ET).setText("1-2");
        this.<EditText>in(birth, R.id.cdmaHospitalResidenceOthersAdd2ET).setText("Main Road");
        this.<EditText>in(birth, R.id.cdmaHospitalResidenceOthersAdd3ET).setText("Serilingampally");
        AppRun.pick(folio, birth, R.id.districtsTypeChangeET, R.id.districtsSpinner, "Rangareddy");
        AppRun.pick(folio, birth, R.id.cdmaLocationET, R.id.locationsSpinner, "Urban");
        AppRun.pick(folio, birth, R.id.regUnitIdET, R.id.regUnitIdsSpinner, "Serilingampally municipality");
        birth.findViewById(R.id.cdmaBirthContinueButton).performClick();

        View informant = root.findViewById(R.id.informantDetailsView);
        assertEquals(View.VISIBLE, informant.getVisibility());
        // The first number is refused with p_e_valid_aadhaar_num, and the valid one then lets the
        // informant section continue.
        this.<EditText>in(informant, R.id.aadhaarNumberET).setText("234567890125");
        informant.findViewById(R.id.informantDetailsContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_aadhaar_num), String.valueOf(this.<EditText>in(informant, R.id.aadhaarNumberET).getError()));
        this.<EditText>in(informant, R.id.aadhaarNumberET).setText(AADHAAR);
        this.<EditText>in(informant, R.id.informantNameET).setText("Ravi Kumar");
        this.<EditText>in(informant, R.id.emailET).setText("ravi@example.com");
        AppRun.pick(folio, informant, R.id.relationTypeChangeET, R.id.relationShipSpinner, "Son of");
        this.<EditText>in(informant, R.id.relationShipNameET).setText("Srinivas Rao");
        this.<EditText>in(informant, R.id.informantAddress1ET).setText("2-45/A");
        this.<EditText>in(informant, R.id.informantAddress2ET).setText("Ayyappa Society");
        this.<EditText>in(informant, R.id.informantAddress3ET).setText("Madhapur");
        this.<EditText>in(informant, R.id.informantPincodeET).setText("500081");
        this.<EditText>in(informant, R.id.certificatePurposeET).setText("School admission");
        this.<EditText>in(informant, R.id.noOfCopiesET).setText("2");
        informant.findViewById(R.id.informantDetailsContinueButton).performClick();

        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        // This certificate's total is 55, and the same amount is offered for payment.
        assertEquals("₹ 55", text(payment, R.id.totalChargeTV));
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals("₹ 55", pay(folio, payment));
    }

    /**
     * The EBC form has no father's name field; a relationship and the related person's name are
     * asked for instead.
     */
    @Test
    public void ebcCertificateReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_EBC_CERT);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "EBC000001".equals(text(root, R.id.appliationNumberET)));

        View user = root.findViewById(R.id.userView);
        this.<EditText>in(user, R.id.aadharNumET).setText(AADHAAR);
        this.<EditText>in(user, R.id.applicantNameET).setText("Ravi Kumar");
        this.<EditText>in(user, R.id.emailET).setText("ravi@example.com");
        AppRun.pick(folio, user, R.id.relationShipSpinnerTrans, R.id.relationShipSpinner, "Son of");
        user.findViewById(R.id.userContinueButton).performClick();
        // Without the relation's name, Continue is refused with p_s_relation on that field.
        assertEquals(folio.getString(R.string.p_s_relation), String.valueOf(this.<EditText>in(user, R.id.relationShipNameET).getError()));
        this.<EditText>in(user, R.id.relationShipNameET).setText("Srinivas Rao");
        user.findViewById(R.id.userContinueButton).performClick();

        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();

        View caste = root.findViewById(R.id.casteCertificateDetailView);
        assertEquals(View.VISIBLE, caste.getVisibility());
        // The caste category arrives already filled as EBC.
        assertEquals("EBC", text(caste, R.id.casteCategoryET));
        select(in(caste, R.id.issuedCasteInPastSpinner), 2);
        AppRun.pick(folio, caste, R.id.casteClaimedSpinnerTrans, R.id.casteClaimedSpinner, "Velama");
        this.<EditText>in(caste, R.id.purposeOfCasteCertificateET).setText("Scholarship");
        AppRun.pick(folio, caste, R.id.religionSpinnerTrans, R.id.religionSpinner, "Hindu");
        this.<EditText>in(caste, R.id.familyIncomeET).setText("600000");
        caste.findViewById(R.id.casteCertificateContinueButton).performClick();

        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals("₹ 45", pay(folio, payment));
    }

    /**
     * The family member certificate runs through service type, applicant, address, the deceased,
     * at least one family member and documents.
     */
    @Test
    public void familyMemberCertificateReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_FAMILY_MEMBER_CERT);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "FMC000001".equals(text(root, R.id.appliationNumberET)));
        // The service type is chosen by position 2 before the applicant section is filled.
        select(in(root.findViewById(R.id.serviceTypeView), R.id.serviceTypeSpinner), 2);

        View user = root.findViewById(R.id.userView);
        this.<EditText>in(user, R.id.aadharNumET).setText(AADHAAR);
        this.<EditText>in(user, R.id.applicantNameET).setText("Lakshmi");
        this.<EditText>in(user, R.id.emailET).setText("lakshmi@example.com");
        AppRun.pick(folio, user, R.id.relationShipSpinnerTrans, R.id.relationShipSpinner, "Wife of");
        this.<EditText>in(user, R.id.relationShipNameET).setText("Ravi Kumar");
        user.findViewById(R.id.userContinueButton).performClick();

        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();

        View deceased = root.findViewById(R.id.fmcDeceasedDetailView);
        assertEquals(View.VISIBLE, deceased.getVisibility());
        this.<EditText>in(deceased, R.id.deseasedNameET).setText("Ravi Kumar");
        this.<EditText>in(deceased, R.id.fatherOrHusbandNameET).setText("Srinivas Rao");
        this.<EditText>in(deceased, R.id.et_dod).setText("12/01/2024");
        select(in(deceased, R.id.reasonForDeathSpinner), 1);
        select(in(deceased, R.id.occupationSpinner), 1);
        select(in(deceased, R.id.reasonForCertificateSpinner), 1);
        this.<EditText>in(deceased, R.id.deathPlaceET).setText("Hyderabad");
        deceased.findViewById(R.id.deceasedDetailsContinueButton).performClick();

        View family = root.findViewById(R.id.fmcFamilyMemberDetailView);
        assertEquals(View.VISIBLE, family.getVisibility());
        // Continue with no family member added is refused with the please_add_family_members
        // toast.
        family.findViewById(R.id.familyMembersDetailContinueButton).performClick();
        assertEquals(folio.getString(R.string.please_add_family_members), ShadowToast.getTextOfLatestToast());
        this.<EditText>in(family, R.id.nameOfFamilyMemberET).setText("Anil Kumar");
        this.<EditText>in(family, R.id.ageOfFamilyMemberET).setText("12");
        select(in(family, R.id.relationShipWithDeceasedSpinner), 2);
        select(in(family, R.id.maritalStatusSpinner), 1);
        // Add more is tapped before Continue, so one member has been added when Continue is
        // pressed again.
        family.findViewById(R.id.addMoreFamilyMemberButton).performClick();
        family.findViewById(R.id.familyMembersDetailContinueButton).performClick();

        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals("₹ 45", pay(folio, payment));
    }

    /**
     * Both refusals happen on the applicant section, and it never moves on to the address.
     */
    @Test
    public void invalidAadhaarAndEmptyNameAreNamed() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_INCOME_CIRTIFICATE);
        View user = form.getView().findViewById(R.id.userView);
        AppRun.waitFor("application number", () -> !text(user, R.id.appliationNumberET).isEmpty());
        fillApplicant(user);

        EditText aadhaar = in(user, R.id.aadharNumET);
        // This number differs from the valid one only in its last digit.
        aadhaar.setText("234567890125");
        user.findViewById(R.id.userContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_aadhaar_num), String.valueOf(aadhaar.getError()));

        aadhaar.setText(AADHAAR);
        EditText father = in(user, R.id.fatherNameET);
        // The father's name is emptied after fillApplicant set it, with the number valid again, so
        // only the name fails.
        father.setText("");
        user.findViewById(R.id.userContinueButton).performClick();
        assertEquals(folio.getString(R.string.p_e_father_mother_guardian_name), String.valueOf(father.getError()));
        // The refused Continue leaves the permanent address section hidden.
        assertEquals(View.GONE, form.getView().findViewById(R.id.perminantAddressView).getVisibility());
    }

    @Test
    public void chargesRefusedByTheGatewayShowItsMessage() throws Exception {
        // The gateway's fee table is replaced before the app starts, with no service priced and a
        // delivery charge of 0, so the request for charges is refused.
        Data.put("certificate_fees", "{\"services\": {}, \"deliveryTypes\": {\"01\": {\"deliveryCharges\": 0}}}");
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_INCOME_CIRTIFICATE);
        View root = form.getView();
        AppRun.waitFor("application number", () -> !text(root, R.id.appliationNumberET).isEmpty());
        fillApplicant(root.findViewById(R.id.userView));
        root.findViewById(R.id.userContinueButton).performClick();
        View permanent = root.findViewById(R.id.perminantAddressView);
        // The address is picked by hand, in the same district, mandal and village order that
        // fillPermanentAddress uses.
        AppRun.pick(folio, permanent, R.id.districtSpinnerPerminantTras, R.id.districtSpinnerPerminant, "Hyderabad");
        AppRun.pick(folio, permanent, R.id.mandalSpinnerPerminantTras, R.id.mandalSpinnerPerminant, "Amberpet");
        AppRun.pick(folio, permanent, R.id.villageSpinnerPerminantTras, R.id.villageSpinnerPerminant, "Golnaka");
        this.<EditText>in(permanent, R.id.doorNumETPerminant).setText("1-1");
        this.<EditText>in(permanent, R.id.localityETPerminant).setText("Golnaka");
        this.<EditText>in(permanent, R.id.pinETPerminant).setText("500013");
        permanent.findViewById(R.id.addressContinueButton).performClick();

        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        // The gateway's refusal message is shown as given, and the total stays an empty string.
        assertEquals("Service not available", text(message.getView(), R.id.messageInfoTV));
        assertEquals("", text(root.findViewById(R.id.paymentDetailsView), R.id.totalChargeTV));
    }

    /**
     * Community and date of birth runs through service type, applicant, and the permanent,
     * ordinary and birth-place addresses, then the community section.
     */
    @Test
    public void communityAndDateOfBirthCertificateReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_COMMUNITY_N_DOB_CERT);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "CDB000001".equals(text(root, R.id.appliationNumberET)));
        // The service type is picked by its full text from the service type list.
        AppRun.pick(folio, root.findViewById(R.id.serviceTypeView), R.id.serviceTypeSpinnerTrans, R.id.serviceTypeSpinner,
                "Community and Date of Birth-SC");

        View user = root.findViewById(R.id.userView);
        fillApplicant(user);
        user.findViewById(R.id.userContinueButton).performClick();
        // fillApplicant leaves out the mother's name and date of birth, so the first Continue is
        // refused on the mother's name.
        assertEquals(folio.getString(R.string.p_e_mother_name), String.valueOf(this.<EditText>in(user, R.id.motherNameET).getError()));
        this.<EditText>in(user, R.id.motherNameET).setText("Padma");
        this.<EditText>in(user, R.id.et_dob).setText("14/03/1995");
        user.findViewById(R.id.userContinueButton).performClick();

        fillPermanentAddress(folio, root.findViewById(R.id.perminantAddressView));
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();

        View ordinary = root.findViewById(R.id.placeOfOrdinaryAddressView);
        assertEquals(View.VISIBLE, ordinary.getVisibility());
        AppRun.pick(folio, ordinary, R.id.districtSpinnerOrdinaryTrans, R.id.districtSpinnerOrdinary, "Hyderabad");
        AppRun.pick(folio, ordinary, R.id.mandalSpinnerOrdinaryTrans, R.id.mandalSpinnerOrdinary, "Amberpet");
        AppRun.pick(folio, ordinary, R.id.villageSpinnerOrdinaryTrans, R.id.villageSpinnerOrdinary, "Golnaka");
        this.<EditText>in(ordinary, R.id.doorNumETOrdinary).setText("1-1");
        this.<EditText>in(ordinary, R.id.localityETOrdinary).setText("Golnaka");
        this.<EditText>in(ordinary, R.id.pinETOrdinary).setText("500013");
        ordinary.findViewById(R.id.addressContinueButton).performClick();

        // the place of birth is the present address
        View birth = root.findViewById(R.id.placeOfBirthAddressView);
        assertEquals(View.VISIBLE, birth.getVisibility());
        // Ticking the box copies the permanent address into the birth-place lists. Idling the
        // looper lets the copied picks settle, after which the village reads Madhapur, the
        // permanent address's village.
        birth.findViewById(R.id.sameAsPerminantAddrCheckBox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Madhapur", String.valueOf(this.<Spinner>in(birth, R.id.villageSpinnerPlaceOB).getSelectedItem()));
        birth.findViewById(R.id.addressContinueButton).performClick();

        View community = root.findViewById(R.id.communityDOBSpecificView);
        assertEquals(View.VISIBLE, community.getVisibility());
        select(in(community, R.id.issuedCommintyCertificateInPastSpinner), 2);
        AppRun.pick(folio, community, R.id.applicantSubTribeOrSubGroupSpinnerTrans, R.id.applicantSubTribeOrSubGroupSpinner, "Madiga");
        AppRun.pick(folio, community, R.id.subTribeOrSubGroupOfTheFatherSpinnerTrans, R.id.subTribeOrSubGroupOfTheFatherSpinner, "Madiga");
        AppRun.pick(folio, community, R.id.subTribeOrSubGroupOfTheMotherSpinnerTrans, R.id.subTribeOrSubGroupOfTheMotherSpinner, "Mala");
        // each sub-tribe's community, as the gateway finds it
        for (int list : new int[]{R.id.applicantCommunityClaimedSpinner, R.id.comunityOfTheFatherSpinner, R.id.communityOfTheMotherSpinner}) {
            // Each of the three community lists is expected to show SC at position 1 once the
            // sub-tribes above are picked.
            select(in(community, list), 1);
            assertEquals("SC", String.valueOf(this.<Spinner>in(community, list).getSelectedItem()));
        }
        AppRun.pick(folio, community, R.id.religionProfessedByTheApplicantSpinnerTrans, R.id.religionProfessedByTheApplicantSpinner, "Hindu");
        AppRun.pick(folio, community, R.id.religionProfessedByFatherTheApplicantSpinnerTrans, R.id.religionProfessedByFatherTheApplicantSpinner, "Hindu");
        AppRun.pick(folio, community, R.id.religionProfessedByMothetTheApplicantSpinnerTrans, R.id.religionProfessedByMothetTheApplicantSpinner, "Hindu");
        community.findViewById(R.id.communityDOBContinueButton).performClick();

        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals("₹ 45", pay(folio, payment));
    }

    /**
     * Late birth registration first fetches the birth's details by the non-availability
     * application number; only then does the applicant section open.
     */
    @Test
    public void lateBirthRegistrationReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_LATE_REGISTRATION_BIRTH);
        View root = form.getView();
        AppRun.waitFor("application number", () -> "LRD000001".equals(text(root, R.id.appliationNumberET)));

        // the birth's details come from its non-availability application
        View user = root.findViewById(R.id.userView);
        // The number is typed in lower case and is still found.
        this.<EditText>in(root, R.id.et_nonAvailability_AppNo).setText("nab000101");
        root.findViewById(R.id.btn_lateBirthAndDeathDetails).performClick();
        AppRun.waitFor("the applicant's section", () -> user.getVisibility() == View.VISIBLE);
        View details = root.findViewById(R.id.birthDeathDeatilView);
        // The child's name comes from the fetched application.
        assertEquals("Sai Kiran", text(details, R.id.et_childName));

        this.<EditText>in(user, R.id.aadharNumET).setText(AADHAAR);
        this.<EditText>in(user, R.id.applicantNameET).setText("Ravi Kumar");
        select(in(user, R.id.relationShipSpinner), 1);
        this.<EditText>in(user, R.id.relationShipNameET).setText("Sai Kiran");
        this.<EditText>in(user, R.id.emailET).setText("ravi@example.com");
        this.<EditText>in(user, R.id.applicantAddressET).setText("1-1, Golnaka, Amberpet");
        this.<EditText>in(user, R.id.applicantPincodeET).setText("500013");
        user.findViewById(R.id.userContinueButton).performClick();

        assertEquals(View.VISIBLE, details.getVisibility());
        this.<EditText>in(details, R.id.et_noOfDelivery).setText("1");
        this.<EditText>in(details, R.id.et_ageOfMother).setText("27");
        EditText motherAadhaar = in(details, R.id.motheraadharNumET);
        // The mother's number ending in 9 is refused with p_e_valid_aadhaar_mother_num, and the
        // same number ending in 8 passes.
        motherAadhaar.setText("345678901239");
        this.<EditText>in(details, R.id.fatheraadharNumET).setText("456789012341");
        details.findViewById(R.id.btn_lateBirthAndDeathContinue).performClick();
        assertEquals(folio.getString(R.string.p_e_valid_aadhaar_mother_num), String.valueOf(motherAadhaar.getError()));
        motherAadhaar.setText("345678901238");
        details.findViewById(R.id.btn_lateBirthAndDeathContinue).performClick();

        View permanent = root.findViewById(R.id.permanentAddressView);
        assertEquals(View.VISIBLE, permanent.getVisibility());
        // The gender is filled in from the fetched application, not chosen here.
        assertEquals("Male", text(permanent, R.id.genderTypeET));
        this.<EditText>in(permanent, R.id.addressETPerminant).setText("Government Hospital, Koti");
        this.<EditText>in(permanent, R.id.purposeET).setText("Passport");
        fillPermanentAddress(folio, permanent);

        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();

        // the ration card came with the application: it is not asked for again
        assertFalse(GOTServicesApplication.uploadKeyLabels.containsKey("DocRation"));
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        // Late registration offers 125, the same as for the death case below.
        assertEquals("₹ 125", pay(folio, payment));
    }

    /**
     * Late death registration refuses a birth's application number and accepts a death's. It then
     * runs through applicant, details, address and documents.
     */
    @Test
    public void lateDeathRegistrationReachesPaymentWithTheFee() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        Parent form = open(folio, Constants.MEESEVA_LATE_REGISTRATION_DEATH);
        View root = form.getView();
        // The number is LRD000001 again, because each test's gateway issues numbers from the
        // start.
        AppRun.waitFor("application number", () -> "LRD000001".equals(text(root, R.id.appliationNumberET)));

        // a birth's number asked for as a death: the gateway's answer, and the form stays shut
        EditText number = in(root, R.id.et_nonAvailability_AppNo);
        // A birth's application number asked for under the death service.
        number.setText("NAB000101");
        root.findViewById(R.id.btn_lateBirthAndDeathDetails).performClick();
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("No non-availability application with this number", text(message.getView(), R.id.messageInfoTV));
        message.dismiss();
        View user = root.findViewById(R.id.userView);
        // After the refusal the applicant section stays hidden.
        assertEquals(View.GONE, user.getVisibility());

        number.setText("NAD000102");
        root.findViewById(R.id.btn_lateBirthAndDeathDetails).performClick();
        AppRun.waitFor("the applicant's section", () -> user.getVisibility() == View.VISIBLE);
        this.<EditText>in(user, R.id.aadharNumET).setText(AADHAAR);
        this.<EditText>in(user, R.id.applicantNameET).setText("Sarojini");
        select(in(user, R.id.relationShipSpinner), 1);
        this.<EditText>in(user, R.id.relationShipNameET).setText("Venkat Rao");
        this.<EditText>in(user, R.id.emailET).setText("sarojini@example.com");
        this.<EditText>in(user, R.id.applicantAddressET).setText("6-3-12, Khairatabad");
        this.<EditText>in(user, R.id.applicantPincodeET).setText("500004");
        user.findViewById(R.id.userContinueButton).performClick();

        View details = root.findViewById(R.id.birthDeathDeatilView);
        // The deceased's name field shows the relation's name typed above.
        assertEquals("Venkat Rao", text(details, R.id.et_deceasedName));
        details.findViewById(R.id.btn_lateBirthAndDeathContinue).performClick();

        View permanent = root.findViewById(R.id.permanentAddressView);
        // The permanent address field repeats the applicant's address typed above.
        assertEquals("6-3-12, Khairatabad", text(permanent, R.id.addressETPerminant));
        this.<EditText>in(permanent, R.id.purposeET).setText("Property");
        fillPermanentAddress(folio, permanent);
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();

        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadDocContinueButton).performClick();
        assertEquals("₹ 125", pay(folio, payment));
    }

    /**
     * Fills the applicant fields that the plain applicant sections share. The mobile number is
     * never typed, only checked to be the user's.
     */
    private void fillApplicant(View user) {
        this.<EditText>in(user, R.id.aadharNumET).setText(AADHAAR);
        this.<EditText>in(user, R.id.applicantNameET).setText("Ravi Kumar");
        this.<EditText>in(user, R.id.fatherNameET).setText("Srinivas Rao");
        this.<EditText>in(user, R.id.emailET).setText("ravi@example.com");
        user.findViewById(R.id.maleRadioButton).performClick();
        assertEquals("9876543210", text(user, R.id.mobileNumberET));
    }

    private void fillPermanentAddress(TAppFolio folio, View permanent) {
        // Asserted visible first, so a refused earlier Continue fails here rather than at a pick
        // inside a hidden section.
        assertEquals(View.VISIBLE, permanent.getVisibility());
        AppRun.pick(folio, permanent, R.id.districtSpinnerPerminantTras, R.id.districtSpinnerPerminant, "Rangareddy");
        AppRun.pick(folio, permanent, R.id.mandalSpinnerPerminantTras, R.id.mandalSpinnerPerminant, "Serilingampally");
        AppRun.pick(folio, permanent, R.id.villageSpinnerPerminantTras, R.id.villageSpinnerPerminant, "Madhapur");
        this.<EditText>in(permanent, R.id.doorNumETPerminant).setText("2-45/A");
        this.<EditText>in(permanent, R.id.localityETPerminant).setText("Ayyappa Society");
        this.<EditText>in(permanent, R.id.pinETPerminant).setText("500081");
        // The callers wait for the charges after this Continue.
        permanent.findViewById(R.id.addressContinueButton).performClick();
    }

    /** Pay, confirm the details, and read the amount that the payment modes offer to pay. */
    private static String pay(TAppFolio folio, View payment) {
        // The payment section must be showing. Proceed opens the confirmation dialog, and its
        // Continue opens the payment modes.
        assertEquals(View.VISIBLE, payment.getVisibility());
        payment.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirmation view", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        // Every ": " is removed from the label, so it compares as the bare amount, such as ₹ 45.
        return text(modes.getView(), R.id.amountToBePaidTV).replace(": ", "");
    }

    /** Picks a list's item once the list has come (from the gateway, for most). */
    static void select(Spinner list, int position) {
        // The list must already hold the index, since the entries arrive from the gateway after
        // the section shows.
        AppRun.waitFor("the list of " + list.getId(), () -> list.getCount() > position);
        list.setSelection(position);
        // Idling the main looper runs the work that the selection's listener posts, before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's screen, as the service lists open it. */
    static Parent open(TAppFolio folio, int serviceId) {
        // Launches the service as its list does; the screen is tagged "service" plus the id.
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        // No toast may have been shown, so a launch that ends in a toast fails here.
        assertNull(ShadowToast.getTextOfLatestToast());
        return (Parent) screen[0];
    }

    /**
     * The cast is unchecked, so a wrong type shows up as a ClassCastException where the result is
     * used.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T in(View section, int id) {
        return (T) section.findViewById(id);
    }

    /**
     * Static, so the polling lambdas and pay can use it too; it fails if the id is not a TextView.
     */
    static String text(View section, int id) {
        return ((TextView) section.findViewById(id)).getText().toString();
    }
}
