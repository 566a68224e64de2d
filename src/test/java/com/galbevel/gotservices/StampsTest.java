package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        View root = open(folio, Constants.MEESEVA_ENCUMBRANCE_CERTIFICATE).getView();
        View search = root.findViewById(R.id.ecDistrictSroView);
        AppRun.pick(folio, root, R.id.districtSpinnerForECTrans, R.id.districtSpinnerForEC, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerForECTrans, R.id.sroSpinnerForEC, "Shamshabad");

        // the property of a registered document, found by its number and year
        search.findViewById(R.id.getDetailsButton).performClick();
        DialogFragment document = AppRun.dialog(folio, "ecDetailDialog");
        AppRun.waitFor("the document's search", () -> document.getView() != null);
        View dialog = document.getView();
        ((EditText) dialog.findViewById(R.id.docNumberET)).setText("1234");
        AppRun.pick(folio, dialog, R.id.regYearSpinnerTrans, R.id.regYearSpinner, "2025");
        dialog.findViewById(R.id.submitButton).performClick();
        AppRun.waitFor("the gateway's message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No document registered with this number and year", ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, dialog, R.id.regYearSpinnerTrans, R.id.regYearSpinner, "2024");
        dialog.findViewById(R.id.submitButton).performClick();
        AppRun.waitFor("the property", () -> ((android.view.ViewGroup) dialog.findViewById(R.id.docDetailsLayoutVertical)).getChildCount() > 0);
        dialog.findViewById(R.id.populateButton).performClick();
        assertEquals("112/A", text(root, R.id.inSurveyNosET));
        assertEquals("01/01/2015", text(root, R.id.periodFromDateET));
        assertEquals("31/12/2025", text(root, R.id.periodToDateET));
        root.findViewById(R.id.boundedContinueButton).performClick();

        View user = root.findViewById(R.id.userView);
        assertEquals(View.VISIBLE, user.getVisibility());
        ((EditText) user.findViewById(R.id.aadharNumET)).setText("234567890124");
        ((EditText) user.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) user.findViewById(R.id.fatherNameET)).setText("Srinivas Reddy");
        ((EditText) user.findViewById(R.id.mobileNumberET)).setText("9876543210");
        ((EditText) user.findViewById(R.id.emailET)).setText("kavitha@example.com");
        own(user, R.id.userContinueButton).performClick();

        View permanent = root.findViewById(R.id.perminantAddressView);
        assertEquals(View.VISIBLE, permanent.getVisibility());
        AppRun.pick(folio, permanent, R.id.districtSpinnerPerminantTras, R.id.districtSpinnerPerminant, "Rangareddy");
        AppRun.pick(folio, permanent, R.id.mandalSpinnerPerminantTras, R.id.mandalSpinnerPerminant, "Serilingampally");
        AppRun.pick(folio, permanent, R.id.villageSpinnerPerminantTras, R.id.villageSpinnerPerminant, "Madhapur");
        ((EditText) permanent.findViewById(R.id.doorNumETPerminant)).setText("2-45/A");
        ((EditText) permanent.findViewById(R.id.localityETPerminant)).setText("Ayyappa Society");
        ((EditText) permanent.findViewById(R.id.pinETPerminant)).setText("500081");
        permanent.findViewById(R.id.addressContinueButton).performClick();

        // the charges of a period of ten years
        View payment = root.findViewById(R.id.paymentDetailsView);
        AppRun.waitFor("the charges", () -> !text(payment, R.id.totalChargeTV).isEmpty());
        assertEquals("₹ 200", text(payment, R.id.challanTV));
        assertEquals("₹ 235", text(payment, R.id.totalChargeTV));
        root.findViewById(R.id.postalAddressView).findViewById(R.id.addressContinueButton).performClick();
        PaymentValues values = InfoServicesTest.pay(folio, payment);
        assertEquals("235", values.getAmountToBePaid());
        assertEquals("1234", new org.json.JSONObject(values.getBodyJson()).getString("docNo"));
    }

    @Test
    public void marketValueAssistanceFeeComputedAndPaid() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_MARKET_VAL_ASSISTENCE).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.amountET)).setText("500");
        own(root, R.id.proceedButton).performClick();
        assertEquals(folio.getString(R.string.p_s_district), ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, root, R.id.districtSpinnerForECTrans, R.id.districtSpinner, "Rangareddy");
        AppRun.pick(folio, root, R.id.sroSpinnerTras, R.id.sroSpinnerForEC, "Shamshabad");
        own(root, R.id.proceedButton).performClick();

        AppRun.waitFor("the charges", () -> root.findViewById(R.id.paymentDetailsView).getVisibility() == View.VISIBLE);
        assertEquals("₹ 500", text(root, R.id.ChargesTV));
        assertEquals("₹ 510", text(root, R.id.totalChargeTV));
        own(root, R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirm dialog", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        PaymentValues values = (PaymentValues) LocatorTest.field(AppRun.dialog(folio, "paymentModeOptions"), "paymentValues");
        assertEquals("510", values.getAmountToBePaid());
        assertEquals("Shamshabad", new org.json.JSONObject(values.getBodyJson()).getString("sroname"));
    }

    @Test
    public void dharaniGrievanceSubmittedAndStored() throws Exception {
        TAppFolio folio = startAtHome();
        Parent form = open(folio, Constants.SERVICE_DHARANI_GRIEVENCE);
        View root = form.getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.mobileNumberET)).setText("9876543210");
        EditText email = root.findViewById(R.id.emailET);
        email.setText("kavitha@");
        own(root, R.id.applicantDetailsContinueButton).performClick();
        AppRun.waitFor("the e-mail refused", () -> email.getError() != null);
        assertEquals(folio.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
        email.setText("kavitha@example.com");
        own(root, R.id.applicantDetailsContinueButton).performClick();

        AppRun.waitFor("the districts", () -> LocatorTest.field(form, "districts") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.districtNameET), "Rangareddy");
        AppRun.waitFor("the mandals", () -> LocatorTest.field(form, "mandals") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.mandalNameET), "Shamshabad");
        AppRun.waitFor("the villages", () -> LocatorTest.field(form, "villages") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.villageNameET), "Gollapalle");
        ((EditText) root.findViewById(R.id.surveyNoET)).setText("112/A");
        own(root, R.id.landDetailsProceedButton).performClick();

        AppRun.waitFor("the grievance types", () -> LocatorTest.field(form, "grievanceTypes") != null);
        InfoServicesTest.pick(folio, root.findViewById(R.id.grievanceTypeET), "Extent correction");
        ((EditText) root.findViewById(R.id.grievanceDescET)).setText("The passbook shows one acre of the two");
        ((EditText) root.findViewById(R.id.otherGrievanceTypeET)).setText("None");
        own(root, R.id.grievanceDetailsProceedButton).performClick();
        AppRun.waitFor("the documents", () -> root.findViewById(R.id.uploadProofsView).getVisibility() == View.VISIBLE);
        own(root, R.id.uploadDocContinueButton).performClick();

        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        assertEquals(folio.getString(R.string.dharani_grievance_success_response), text(message.getView(), R.id.messageInfoTV));
        org.json.JSONObject stored = Data.find("DGR000001");
        assertEquals("150101", stored.getString("village_id"));
        assertEquals("The passbook shows one acre of the two", stored.getString("complaint_desc"));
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
        assertEquals("₹ 1000", text(root, R.id.ChargesTV));
        assertEquals("₹ 25", text(root, R.id.serviceChargeTV));
        assertEquals("₹ 1025", text(root, R.id.totalChargeTV));
        assertEquals(View.VISIBLE, own(root, R.id.proceedToPayButton).getVisibility());

        own(root, R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirm dialog", () -> confirm.getView() != null);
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
        amount.setText("50");
        own(root, R.id.proceedButton).performClick();
        AppRun.waitFor("idle", () -> true);
        // the least and most of the gateway's validation list (franking_min, franking_max)
        assertEquals("Amount should be between ₹ 100 and ₹ 100000", String.valueOf(amount.getError()));
        assertEquals(View.GONE, own(root, R.id.proceedToPayButton).getVisibility());
    }

    @Test
    public void rightToInformationWithoutTheRemitterRefused() throws Exception {
        TAppFolio folio = startAtHome();
        View root = open(folio, Constants.REGISTRATIONS_RIGHT_TO_INFORMATION).getView();
        EditText name = root.findViewById(R.id.applicantNameET);
        name.setText("");
        ((EditText) root.findViewById(R.id.amountET)).setText("100");
        own(root, R.id.proceedButton).performClick();
        assertEquals("Please enter name of remitter", String.valueOf(name.getError()));
        assertEquals(View.GONE, own(root, R.id.proceedToPayButton).getVisibility());
    }

    @Test
    public void registrationAndStampsServicesOpenFromTheirCategory() throws Exception {
        TAppFolio folio = startAtHome();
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
        for (Object[] service : services) {
            Parent screen = open(folio, (Integer) service[0]);
            assertEquals(service[1], screen.getClass());
        }
    }

    static TAppFolio startAtHome() throws Exception {
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** The service's screen, as the service lists open it. */
    static Parent open(TAppFolio folio, int serviceId) {
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) != null
                && screen[0].getView() != null);
        return (Parent) screen[0];
    }

    /** The form's own view of that id (the prerequisites shown in its head have views of the same ids). */
    static View own(View root, int id) {
        View head = root.findViewById(R.id.serviceInfoView);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view == head) {
                continue;
            }
            if (view.getId() == id) {
                return view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    static String text(View section, int id) {
        return ((TextView) section.findViewById(id)).getText().toString();
    }
}
