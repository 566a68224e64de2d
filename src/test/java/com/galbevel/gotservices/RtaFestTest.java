/*
 * Drives the RTA licence services from the home screen through their forms in Robolectric, against
 * the gateway that each test starts and stops. Helpers are chained in a fixed order: openDetails
 * picks a service and opens its form, and checkHolder (through fillApplicant) finds the licence
 * and gives the holder's details. Then verification takes the selfie, licenceUpToItsRecord
 * confirms it and proceeds, and payFromTheConsent or payFromTheSignature finish with the mobile
 * code and the payment options. Every step polls with AppRun.waitFor, because the gateway answers
 * off the main thread. The tests then read the application the gateway stored, through Data, by
 * its number prefix.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;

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
import androidx.fragment.app.FragmentActivity;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.fragment.meeseva.RtaFestServices;
import com.galbevel.gotservices.fragment.meeseva.RtaFestServicesDetails;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import gateway.Data;
import gateway.RtaFestRoutes;

/** The RTA services of RtaFestServices (driving and learner licences, registration, permits) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtaFestTest {

    /**
     * Runs before every test, so each test's requests reach a running gateway and the Data records
     * it later reads come from that gateway.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    /**
     * Paired with setUp: each test runs between one start and one stop of the gateway.
     */
    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    public void renewADrivingLicenceUpToPayment() throws Exception {
        // The activity returned here is passed to every helper, which uses it to find fragments
        // and dialogs by tag and to read string resources.
        TAppFolio folio = AppRun.startAtHome();
        // the gateway's version info picks the selfie's capture: here the vendor SDK (its stand-in), not the liveness module
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        // The service is chosen by its displayed name, the string R.string.rod, which openDetails
        // matches against the picker's items.
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.rod)).getView();
        // Checked before any input: the forgotten-number link is already shown with the form.
        assertEquals(folio.getString(R.string.forgot_driving_licence_number), ((TextView) root.findViewById(R.id.forgotLicenceNumberTV)).getText().toString());
        // Continue sends this licence number and the date of birth to the gateway; a known pair
        // fills and shows the holder's section.
        fillApplicant(folio, root, "TS0920190012345");
        View holder = root.findViewById(R.id.duplicateUserDetailRL);
        // The lookup answers asynchronously, so the name can only be read once the holder's
        // section has become visible.
        AppRun.waitFor("the licence", () -> holder.getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar", ((EditText) root.findViewById(R.id.DuplicateUserNameET)).getText().toString());
        ((EditText) root.findViewById(R.id.duplicateUserAadhaarET)).setText("345678901238");
        ((RadioButton) root.findViewById(R.id.maleRadioButton)).setChecked(true);
        // With the Aadhaar number and gender given, Continue moves on to the selfie's section.
        root.findViewById(R.id.btnAadhaarMatchDetailsContinue).performClick();

        // the holder's details match the licence: the selfie, where the phone is
        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, 21);
        // Runs between the selfie's capture and the check that the licence was verified, the same
        // order used by the verification helper.
        AppRun.transfer();

        // Asserts that the gateway verified against this licence number before the record is
        // awaited.
        AppRun.verifiedAgainst("TS0920190012345");
        View record = root.findViewById(R.id.llUserDetails);
        AppRun.waitFor("the licence's record", () -> record.getVisibility() == View.VISIBLE);
        // Proceed on the record leads straight to the consent, because this service asks for no
        // certificates.
        record.findViewById(R.id.userDetailsProceedButton).performClick();

        // no certificates asked for: the consent, the signature, the applicant's mobile number
        View consent = root.findViewById(R.id.consentView);
        // The consent section opens after Proceed; its box must be ticked before Continue moves on
        // to the signature.
        AppRun.waitFor("the consent", () -> consent.getVisibility() == View.VISIBLE);
        ((CheckBox) consent.findViewById(R.id.cbConcent)).setChecked(true);
        consent.findViewById(R.id.consentContinueButton).performClick();
        View signature = root.findViewById(R.id.signatureDetailsView);
        // The signature button opens the pad, sign draws on it, and Continue moves on to the
        // mobile number.
        signature.findViewById(R.id.btnSignature).performClick();
        AppRun.sign(folio);
        signature.findViewById(R.id.btnSignatureContinue).performClick();
        View mobile = root.findViewById(R.id.mobileNumberView);
        ((EditText) mobile.findViewById(R.id.etMobileNo)).setText("9876501234");
        // Sending the code makes the gateway record it; the entry row shows only after that answer
        // arrives.
        mobile.findViewById(R.id.tv_send_otp_mobile).performClick();
        View codeRow = mobile.findViewById(R.id.llenterotp_mobile);
        AppRun.waitFor("the mobile code", () -> codeRow.getVisibility() == View.VISIBLE);
        ((EditText) mobile.findViewById(R.id.otpEdiText_mobile)).setText(RtaFestRoutes.sent("9876501234"));
        // Confirming the code submits the application, so the gateway stores it under the prefix
        // "DLR".
        mobile.findViewById(R.id.tv_confirm_otp_mobile).performClick();
        // get(0) takes the first stored number, so the test expects one application under this
        // prefix.
        AppRun.waitFor("the application", () -> !Data.numbers("DLR").isEmpty());
        JSONObject application = Data.find(Data.numbers("DLR").get(0));
        assertEquals("TS0920190012345", application.getString("licenseNumber"));
        assertEquals("9876501234", application.getString("ApplicantMobileNo"));
        // Runs the main looper's pending work, so the button's text has changed to Verified before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Verified", String.valueOf(((TextView) mobile.findViewById(R.id.tv_confirm_otp_mobile)).getText()));

        // the stored application's fees: the licence expired on 14/08/2025, a late fee for each year or part since
        ViewGroup fees = root.findViewById(R.id.llPaymentDetailsInner);
        // The fee rows are added after the stored application's fees come back, so the test waits
        // until at least one row exists.
        AppRun.waitFor("the renewal's fees", () -> fees.getChildCount() > 0);
        // One thousand for each started year since expiry: getYears counts full years only, so the
        // +1 covers the part year. For example, 0 full years gives 1000, and 1 year and some
        // months gives 2000.
        int late = 1000 * (java.time.Period.between(java.time.LocalDate.of(2025, 8, 14), java.time.LocalDate.now()).getYears() + 1);
        // Stays null when no row carries the late fee's label, which makes the assertion below
        // fail with a null.
        String lateFee = null;
        // Scans every row's label; when labels repeat, the last matching row's value wins.
        for (int i = 0; i < fees.getChildCount(); i++) {
            if (folio.getString(R.string.rta_late_fee).equals(String.valueOf(((TextView) fees.getChildAt(i).findViewById(R.id.label)).getText()))) {
                lateFee = String.valueOf(((TextView) fees.getChildAt(i).findViewById(R.id.labelvalue)).getText());
            }
        }
        // Each value is shown as the rupee sign, a space and the amount.
        assertEquals("\u20b9 " + late, lateFee);
        // The last row holds the total, the base fee of 470 plus the late fee: with a late fee of
        // 2000 it must contain "₹ 2470". contains is used because the text may carry more after
        // the amount.
        assertTrue(String.valueOf(((TextView) fees.getChildAt(fees.getChildCount() - 1).findViewById(R.id.labelvalue)).getText()).contains("\u20b9 " + (470 + late)));
        root.findViewById(R.id.proceedToPayButton).performClick();
        // Proceed to pay opens the confirmation dialog found by its tag, and Continue on it opens
        // the payment options, where the test ends.
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("the confirmation", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
    }

    @Test
    public void anUnknownLicenceNumberGetsTheGatewaysAnswer() throws Exception {
        // An unknown licence number gets the gateway's own message back, and the holder's section
        // never opens.
        TAppFolio folio = AppRun.startAtHome();
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.rod)).getView();
        fillApplicant(folio, root, "TS0920190099999");
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        // The dialog shows the gateway's text unchanged, so this string has to match what the
        // gateway answers for an unknown pair.
        assertEquals("No driving licence with this number and date of birth",
                ((TextView) message.getView().findViewById(R.id.messageInfoTV)).getText().toString());
        // The holder's section stays GONE, so nothing after the lookup can be filled.
        assertEquals(View.GONE, root.findViewById(R.id.duplicateUserDetailRL).getVisibility());
    }

    @Test
    public void aServiceGroupNeedsAServicePicked() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // This service id opens a group of services, and Continue stays refused until one of them
        // is picked.
        folio.launchServiceBasedOnId(Constants.SERVICE_FEST_RTA_LEARNING_LICENCE);
        Fragment[] screen = new Fragment[1];
        // The one-cell array lets the lambda keep the fragment it found, so the later lines can
        // use it without looking it up again.
        AppRun.waitFor("the service group", () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + Constants.SERVICE_FEST_RTA_LEARNING_LICENCE)) != null
                && screen[0].getView() != null);
        EditText service = screen[0].getView().findViewById(R.id.etServiceChangeType);
        screen[0].getView().findViewById(R.id.btnServiceContinue).performClick();
        // The toast is R.string.p_s formatted with the empty field's own hint.
        assertEquals(folio.getString(R.string.p_s, service.getHint()), ShadowToast.getTextOfLatestToast());
        // The details fragment is never added, because Continue went no further than the toast.
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("festRtaDetailsServices"));
    }

    @Test
    public void aLicenceAskingForTheHoldersAadhaarEkycOpensItsSectionAfterTheSelfie() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // Same capture choice as in the first test.
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.rod)).getView();
        // The gateway's record for this licence asks for the holder's e-KYC, unlike the number
        // used by the other tests.
        fillApplicant(folio, root, "TS0920200067890");
        View holder = root.findViewById(R.id.duplicateUserDetailRL);
        AppRun.waitFor("the licence", () -> holder.getVisibility() == View.VISIBLE);
        // the licence's record asks for the holder's e-KYC: its Aadhaar number comes with it, locked
        assertEquals("567890123458", ((EditText) root.findViewById(R.id.duplicateUserAadhaarET)).getText().toString());
        ((RadioButton) root.findViewById(R.id.maleRadioButton)).setChecked(true);
        // Continue with the locked Aadhaar number and a gender leads to the selfie, as in the
        // other flows.
        root.findViewById(R.id.btnAadhaarMatchDetailsContinue).performClick();

        // the selfie's Submit fetches the constituencies (none kept yet) and opens the Aadhaar e-KYC's section
        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, 23);
        // Instead of the verification popup, the selfie's Submit opens the Aadhaar e-KYC section.
        View ekyc = root.findViewById(R.id.aadhaarIdDetailsLL);
        AppRun.waitFor("the Aadhaar e-KYC's section", () -> ekyc.getVisibility() == View.VISIBLE);
        // The capture button is hidden after the selfie, so it cannot be taken a second time.
        assertEquals(View.GONE, root.findViewById(R.id.captureLL).findViewById(R.id.cd_capture).getVisibility());
    }

    @Test
    public void theSignaturePadOpensOnceThePhotosAreAllowed() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        // Uses the surrender service, which also starts with the consent after the licence's
        // record.
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.sodl)).getView();
        licenceUpToItsRecord(folio, root);
        View consent = root.findViewById(R.id.consentView);
        AppRun.waitFor("the consent", () -> consent.getVisibility() == View.VISIBLE);
        ((CheckBox) consent.findViewById(R.id.cbConcent)).setChecked(true);
        consent.findViewById(R.id.consentContinueButton).performClick();

        // the photos not allowed yet: the signature's button asks for them, and the user allows them
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With the photos permission denied, the signature button asks for it instead of opening
        // the pad.
        root.findViewById(R.id.signatureDetailsView).findViewById(R.id.btnSignature).performClick();
        // Reads the activity's last permission request, so its request code can be handed back
        // below.
        ShadowActivity.PermissionsRequest asked = shadowOf(folio).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        // Granted before the result is delivered, so any recheck by the app finds the permission
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Delivers the result as the system would, with the request's own code; the pad should
        // then open.
        folio.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Signing only works if the pad opened after the grant.
        AppRun.sign(folio);
    }

    @Test
    public void aDuplicateLicencesVerificationShowsOnePopup() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        // Uses the duplicate licence service, which needs a reason picked before the applicant's
        // Continue.
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.issue_of_duplicate_dl)).getView();
        // The reason is picked before the applicant's section is continued, because its Continue
        // refuses a missing reason (see aDuplicateLicenceNeedsItsReason).
        pickInto(folio, root, R.id.etDuplicateReason, "Lost");
        licenceUpToItsRecord(folio, root);
        // the verification's OK leaves no other verification popup over the licence's record
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(folio.getWindowManager())).getViews()) {
            // No window still on screen may hold the comparison image, so the verification popup
            // has been closed and not opened again.
            assertNull(window.findViewById(R.id.comparedImg));
        }
    }

    /** The applicant's section: name, father's name, date of birth, district, office and licence number, then Continue. */
    static void fillApplicant(TAppFolio folio, View root, String licenceNumber) {
        // Every field is looked up inside the applicant's section, not the whole form.
        View applicant = root.findViewById(R.id.llApplicantDetails);
        // AppRun.pick takes the list's cover field and its spinner, and the item to choose, as a
        // name.
        AppRun.pick(folio, applicant, R.id.etDistrictsTypeChange, R.id.districtSpinner, "Hyderabad");
        AppRun.pick(folio, applicant, R.id.etRtaCenter, R.id.rtaCenterSpinner, "Malakpet");
        ((EditText) applicant.findViewById(R.id.applicantNameET)).setText("Ravi Kumar");
        ((EditText) applicant.findViewById(R.id.applicantFatherNameET)).setText("K Rao");
        ((EditText) applicant.findViewById(R.id.dayET)).setText("15");
        ((EditText) applicant.findViewById(R.id.monthET)).setText("08");
        ((EditText) applicant.findViewById(R.id.yearET)).setText("1985");
        ((EditText) applicant.findViewById(R.id.licenceNumberET)).setText(licenceNumber);
        // Continue starts the licence lookup, so callers wait for the holder's section or for a
        // message afterwards.
        applicant.findViewById(R.id.btnApplicantDetailsContinue).performClick();
    }

    /** Opens the service group, picks the service by its name and continues to its form. */
    static RtaFestServicesDetails openDetails(TAppFolio folio, int serviceId, String serviceName) {
        // The service's screen is tagged "service" followed by its id, which the wait below looks
        // up.
        folio.launchServiceBasedOnId(serviceId);
        Fragment[] screen = new Fragment[1];
        // instanceof also rules out null, and the view check makes sure the screen is laid out
        // before it is used.
        AppRun.waitFor("service " + serviceId, () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + serviceId)) instanceof RtaFestServices
                && screen[0].getView() != null);
        View form = screen[0].getView();
        // Tapping the service field opens the Search picker, tagged "search".
        form.findViewById(R.id.etServiceChangeType).performClick();
        Fragment[] search = new Fragment[1];
        // The picker's rows arrive after the fragment appears, so the wait lasts until a row with
        // this name exists.
        AppRun.waitFor("the picker", () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), serviceName) != null);
        findItem(search[0].getView(), serviceName).performClick();
        // The pick is complete only when the name has been written back into the service field.
        AppRun.waitFor(serviceName + " picked", () -> serviceName.equals(((EditText) form.findViewById(R.id.etServiceChangeType)).getText().toString()));
        form.findViewById(R.id.btnServiceContinue).performClick();
        // Continue adds the form tagged "festRtaDetailsServices"; the wait returns once it is laid
        // out.
        AppRun.waitFor("the service's form", () -> (screen[0] = folio.getSupportFragmentManager().findFragmentByTag("festRtaDetailsServices")) instanceof RtaFestServicesDetails
                && screen[0].getView() != null);
        // The instanceof check in the wait guarantees this cast.
        return (RtaFestServicesDetails) screen[0];
    }

    /**
     * Searches depth-first, in child order, for a search item whose JSONObject tag contains the
     * name as a quoted JSON string. "Lost" matches a value "Lost" but not "Lost card", because the
     * quotes must enclose it exactly. Returns null when no view matches.
     */
    static View findItem(View view, String name) {
        if (view.getId() == R.id.searchItemView && view.getTag() instanceof JSONObject
                && String.valueOf(view.getTag()).contains(JSONObject.quote(name))) {
            return view;
        }
        // Only view groups are walked further; any other non-matching view ends its branch.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when neither this view nor any view below it matches.
        return null;
    }

    @Test
    public void applyForADuplicateDrivingLicenceUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        // The duplicate licence service, paid like the other licence services but with a reason
        // given first.
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.issue_of_duplicate_dl)).getView();
        // the reasons' list has no prompt row: the picked reason is written to the field, not shown by the spinner
        pickInto(folio, root, R.id.etDuplicateReason, "Lost");
        // The holder is checked, the selfie taken and the record's Proceed pressed before the
        // consent.
        licenceUpToItsRecord(folio, root);
        // Stored under the prefix "DLD", with a total of 470.
        JSONObject application = payFromTheConsent(folio, root, "DLD", "470");
        // The picked reason is stored as its code, not as its displayed name.
        assertEquals("L", application.getString("duplicatereason"));
    }

    @Test
    public void aDuplicateLicenceNeedsItsReason() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // No reason is picked here, so the applicant's Continue stops at the reason check.
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.issue_of_duplicate_dl)).getView();
        fillApplicant(folio, root, "TS0920190012345");
        // The expected toast is R.string.p_s formatted with the reason field's name.
        String message = folio.getString(R.string.p_s, folio.getString(R.string.duplicate_reason));
        // Waited for rather than read at once, because the toast comes after the click.
        AppRun.waitFor("the reason's message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The licence lookup never ran, so the holder's section stays GONE.
        assertEquals(View.GONE, root.findViewById(R.id.duplicateUserDetailRL).getVisibility());
    }

    @Test
    public void aNewAddressNeedsAValidPincode() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // A four-digit pincode, so the address's Proceed must stop at the pincode check.
        View root = newAddressUpToItsProceed(folio, "5000");
        EditText pincode = root.findViewById(R.id.pincodeET);
        // The error is set on the pincode field itself, and its text must be
        // R.string.p_e_valid_pin_code.
        AppRun.waitFor("the pincode's message", () -> folio.getString(R.string.p_e_valid_pin_code).equals(String.valueOf(pincode.getError())));
        // The address's confirmation dialog is never added while the pincode is refused.
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("verifyContinueDialog"));
    }

    @Test
    public void changeTheAddressOnADrivingLicenceUpToPayment() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // A six-digit pincode passes, so Proceed opens the address's confirmation dialog.
        View root = newAddressUpToItsProceed(folio, "500034");
        DialogFragment confirm = AppRun.dialog(folio, "verifyContinueDialog");
        AppRun.waitFor("the address's confirmation", () -> confirm.getView() != null);
        // Continue on the confirmation leads straight to the signature; this service has no
        // consent step.
        confirm.getView().findViewById(R.id.continueButton).performClick();
        View signature = root.findViewById(R.id.signatureDetailsView);
        AppRun.waitFor("the signature", () -> signature.getVisibility() == View.VISIBLE);
        // Stored under "DLA", with a total of 470.
        JSONObject application = payFromTheSignature(folio, root, "DLA", "470");
        // The first address line is stored as typed.
        assertEquals("8-2-120", application.getString("address1"));
        // The picked mandal is stored as its code, not its name.
        assertEquals("1002", application.getString("mandalcd"));
    }

    @Test
    public void applyForABadgeUpToPayment() throws Exception {
        // Each of the following services runs the same licence flow and differs only in its name,
        // stored prefix and total.
        assertEquals("TS0920190012345", licenceServiceUpToPayment(R.string.iob, "DLB", "370").getString("licenseNumber"));
    }

    @Test
    public void surrenderADrivingLicenceUpToPayment() throws Exception {
        assertEquals("TS0920190012345", licenceServiceUpToPayment(R.string.sodl, "DLS", "135").getString("licenseNumber"));
    }

    @Test
    public void askForADrivingLicencesHistorySheetUpToPayment() throws Exception {
        assertEquals("TS0920190012345", licenceServiceUpToPayment(R.string.history_sheet_dl, "DLH", "85").getString("licenseNumber"));
    }

    @Test
    public void applyForAHazardousGoodsEndorsementUpToPayment() throws Exception {
        // The training date typed as day, month and year is stored joined with slashes.
        assertEquals("10/06/2025", licenceServiceUpToPayment(R.string.issue_of_hazardous, "DLZ", "570").getString("trainingDate"));
    }

    /** A change of address on the licence up to its record, then the new address filled with that pincode: Proceed. */
    private static View newAddressUpToItsProceed(TAppFolio folio, String pincode) throws Exception {
        // Same capture choice as in the other licence flows.
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.change_address_dl)).getView();
        licenceUpToItsRecord(folio, root);
        View address = root.findViewById(R.id.newAddressDetailsView);
        AppRun.waitFor("the new address", () -> address.getVisibility() == View.VISIBLE);
        ((EditText) address.findViewById(R.id.address1ET)).setText("8-2-120");
        ((EditText) address.findViewById(R.id.address2ET)).setText("Road No 2");
        ((EditText) address.findViewById(R.id.address3ET)).setText("Banjara Hills");
        // The district is picked first; the mandals' list is filled only after that.
        pickInto(folio, address, R.id.etNewAddressDistrictTypeChange, "Hyderabad");
        Spinner mandals = address.findViewById(R.id.newAddressMandalSpinner);
        // Waits for more than one entry, so the district's mandals have loaded before a mandal is
        // picked.
        AppRun.waitFor("the district's mandals", () -> mandals.getCount() > 1);
        pickInto(folio, address, R.id.etNewAddressMandalTypeChange, "Khairatabad");
        ((EditText) address.findViewById(R.id.cityET)).setText("Hyderabad");
        ((EditText) address.findViewById(R.id.pincodeET)).setText(pincode);
        // Proceed validates the address; callers look at the pincode's error or at the
        // confirmation that follows.
        address.findViewById(R.id.newAddressDetailsProceedButton).performClick();
        return root;
    }

    /** A licence service of the group without a section of its own, from the start to the payment's options with that total. */
    private static JSONObject licenceServiceUpToPayment(int service, String prefix, String total) throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        // The form for the service named by that string resource.
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(service)).getView();
        // The training date's row appears only for the hazardous goods endorsement, so one helper
        // serves all four services.
        if (root.findViewById(R.id.trainingDateRL).getVisibility() == View.VISIBLE) { // the hazardous goods endorsement's training
            ((EditText) root.findViewById(R.id.trainingDayET)).setText("10");
            ((EditText) root.findViewById(R.id.trainingMonthET)).setText("06");
            ((EditText) root.findViewById(R.id.trainingYearET)).setText("2025");
        }
        // The holder, the selfie and the record, with the same face as the passing flows.
        licenceUpToItsRecord(folio, root);
        // These services all begin with the consent.
        return payFromTheConsent(folio, root, prefix, total);
    }

    /** Taps a list's cover and the item of that name in the picker: the name is written to the cover. */
    private static void pickInto(TAppFolio folio, View section, int cover, String name) {
        // Tapping the cover opens the Search picker, tagged "search".
        section.findViewById(cover).performClick();
        Fragment[] search = new Fragment[1];
        // The wait lasts until the picker holds an item of that name, because the list fills after
        // the fragment appears.
        AppRun.waitFor("the list of " + name, () -> (search[0] = folio.getSupportFragmentManager().findFragmentByTag("search")) instanceof Search
                && search[0].getView() != null && findItem(search[0].getView(), name) != null);
        // Clicking the item writes its name into the cover, as the next wait checks.
        findItem(search[0].getView(), name).performClick();
        // Ends only when the cover's text equals the name exactly.
        AppRun.waitFor(name + " picked", () -> name.equals(((EditText) section.findViewById(cover)).getText().toString()));
    }

    /** A licence's holder checked, the holder's selfie taken and the licence verified: Proceed on its record. */
    private static void licenceUpToItsRecord(TAppFolio folio, View root) throws Exception {
        // Face 21 gives a popup whose OK leads to the licence's record; the
        // aStrangersFaceIsNotTheLicenceHolders test shows a face whose OK does not.
        verification(folio, root, 21).getContentView().findViewById(R.id.okButton).performClick();
        View record = root.findViewById(R.id.llUserDetails);
        // The record shows after the OK, and only then can its Proceed be pressed.
        AppRun.waitFor("the licence's record", () -> record.getVisibility() == View.VISIBLE);
        record.findViewById(R.id.userDetailsProceedButton).performClick();
    }

    /** The licence TS0920190012345 found and its holder's details (Aadhaar, gender) given. */
    private static void checkHolder(TAppFolio folio, View root) throws Exception {
        // Always this licence number, which the payment helpers also check in the stored
        // application.
        fillApplicant(folio, root, "TS0920190012345");
        View holder = root.findViewById(R.id.duplicateUserDetailRL);
        // The Aadhaar number and gender can only be filled once the gateway's answer has shown the
        // holder's section.
        AppRun.waitFor("the licence", () -> holder.getVisibility() == View.VISIBLE);
        ((EditText) root.findViewById(R.id.duplicateUserAadhaarET)).setText("345678901238");
        ((RadioButton) root.findViewById(R.id.maleRadioButton)).setChecked(true);
        // Continue leads to the selfie's section, which the next helper uses.
        root.findViewById(R.id.btnAadhaarMatchDetailsContinue).performClick();
    }

    /** A licence's holder checked and the selfie of that face taken: the verification's popup. */
    private static PopupWindow verification(TAppFolio folio, View root, long face) throws Exception {
        // The holder must be checked first, because the selfie's section opens only after that
        // Continue.
        checkHolder(folio, root);
        // Taken at this phone location, with the given face.
        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, face);
        // Run after the selfie, before the popup is looked for.
        AppRun.transfer();
        // Returns the popup for the caller to read or dismiss.
        return AppRun.shownPopup("the verification");
    }

    @Test
    public void aStrangersFaceIsNotTheLicenceHolders() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        APIDao.getInstance(folio).storeString("liveness_sdk", "H");
        // Uses the badge service with face 22.
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.iob)).getView();
        // Face 22 gives a popup that compares the selfie and reports the result per part.
        View popup = verification(folio, root, 22).getContentView();
        // Both texts are shown in upper case: dTxt reads as matched and pTxt as not matched.
        assertEquals(folio.getString(R.string.matched).toUpperCase(), ((TextView) popup.findViewById(R.id.dTxt)).getText().toString());
        assertEquals(folio.getString(R.string.not_matched).toUpperCase(), ((TextView) popup.findViewById(R.id.pTxt)).getText().toString());
        // OK on this popup does not open the licence's record.
        popup.findViewById(R.id.okButton).performClick();
        // Runs the posted work after OK, so a record opened by the OK would already be visible.
        shadowOf(Looper.getMainLooper()).idle();
        // The record stays GONE, so the application cannot go on.
        assertEquals(View.GONE, root.findViewById(R.id.llUserDetails).getVisibility());
    }

    /** The consent, the signature and the mobile code: the application stored under its prefix, its total, the payment's options. */
    private static JSONObject payFromTheConsent(TAppFolio folio, View root, String prefix, String total) throws Exception {
        // The consent opens after the record's Proceed; the box must be ticked before Continue.
        View consent = root.findViewById(R.id.consentView);
        AppRun.waitFor("the consent", () -> consent.getVisibility() == View.VISIBLE);
        ((CheckBox) consent.findViewById(R.id.cbConcent)).setChecked(true);
        consent.findViewById(R.id.consentContinueButton).performClick();
        // From here the flow is the same as for services that start at the signature.
        return payFromTheSignature(folio, root, prefix, total);
    }

    /** The signature and the mobile code: the application stored under its prefix, its total, the payment's options. */
    private static JSONObject payFromTheSignature(TAppFolio folio, View root, String prefix, String total) throws Exception {
        // The signature comes first, then the mobile number.
        View signature = root.findViewById(R.id.signatureDetailsView);
        signature.findViewById(R.id.btnSignature).performClick();
        AppRun.sign(folio);
        signature.findViewById(R.id.btnSignatureContinue).performClick();
        View mobile = root.findViewById(R.id.mobileNumberView);
        ((EditText) mobile.findViewById(R.id.etMobileNo)).setText("9876501234");
        // Sending the code makes the gateway record it; the entry row shows once it has answered.
        mobile.findViewById(R.id.tv_send_otp_mobile).performClick();
        View codeRow = mobile.findViewById(R.id.llenterotp_mobile);
        AppRun.waitFor("the mobile code", () -> codeRow.getVisibility() == View.VISIBLE);
        ((EditText) mobile.findViewById(R.id.otpEdiText_mobile)).setText(RtaFestRoutes.sent("9876501234"));
        // Confirming the code stores the application under the service's prefix.
        mobile.findViewById(R.id.tv_confirm_otp_mobile).performClick();
        // get(0) takes the first number under this prefix, so each test expects one application.
        AppRun.waitFor("the application", () -> !Data.numbers(prefix).isEmpty());
        JSONObject application = Data.find(Data.numbers(prefix).get(0));
        // Some services store the number as "licensenumber"; optString falls back to it and to an
        // empty string when both are missing.
        assertEquals("TS0920190012345", application.optString("licenseNumber", application.optString("licensenumber")));
        assertEquals("9876501234", application.getString("ApplicantMobileNo"));

        ViewGroup fees = root.findViewById(R.id.llPaymentDetailsInner);
        // The payment section must be visible and hold at least one row before the total is read.
        AppRun.waitFor("the fees", () -> root.findViewById(R.id.paymentDetailsView).getVisibility() == View.VISIBLE && fees.getChildCount() > 0);
        // The last row is the total; adding "." after the amount means "₹ 47" does not satisfy a
        // total of "470".
        assertTrue(String.valueOf(((TextView) fees.getChildAt(fees.getChildCount() - 1).findViewById(R.id.labelvalue)).getText()).contains("\u20b9 " + total + "."));
        root.findViewById(R.id.proceedToPayButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("the confirmation", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        // Continue on the confirmation must open the payment options.
        assertTrue(AppRun.dialog(folio, "paymentModeOptions") instanceof PaymentModeOptionsDialogNew);
        // Returned so callers can check their own service's fields.
        return application;
    }

    @Test
    @Config(instrumentedPackages = "evmevel.activeliveliness.android")
    public void renewADrivingLicenceWithTheLivenessModulesSelfieUpToItsRecord() throws Exception {
        TAppFolio folio = AppRun.startAtHome();
        // the version info's "liveness_sdk" left at "S": the selfie goes through the liveness module, at the settings' liveness_url
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.rod)).getView();
        // Without the "H" setting, the selfie goes through the liveness module.
        checkHolder(folio, root);
        AppRun.takeRtaSelfie(folio, root, 17.385, 78.4867, 21);

        // the module's picture passed the gateway's liveness check (41); the licence is verified with it and its record shown
        assertEquals(1, Data.numbers("LIVE").size());
        // The licence is verified with the module's picture.
        AppRun.verifiedAgainst("TS0920190012345");
        View record = root.findViewById(R.id.llUserDetails);
        // Reaching the record is this test's end point.
        AppRun.waitFor("the licence's record", () -> record.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(instrumentedPackages = "evmevel.activeliveliness.android")
    public void aSelfieCheckThatUsedAllItsAttemptsShowsItsFailure() throws Exception {
        // The capture setting is left unchanged, so the liveness module runs the check.
        TAppFolio folio = AppRun.startAtHome();
        View root = openDetails(folio, Constants.SERVICE_FEST_RTA_DRIVING_LICENCE, folio.getString(R.string.rod)).getView();
        checkHolder(folio, root);

        // the camera and location allowed, the phone at a place: the selfie's capture starts the liveness module's check
        View capture = root.findViewById(R.id.captureLL);
        // The capture button lives in this section, which shows after the holder's Continue.
        AppRun.waitFor("the selfie's section", () -> capture.getVisibility() == View.VISIBLE);
        // Grants the camera and puts the phone at this location before the capture.
        AppRun.allowCameraAt(folio, 17.385, 78.4867);
        // Gives the device an id and a screen brightness before the module starts.
        Settings.Secure.putString(folio.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c9e01d4a3b6");
        Settings.System.putInt(folio.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        capture.findViewById(R.id.cd_capture).performClick();
        // The capture opens the module's own activity, which the loop below drives.
        FragmentActivity kyc = (FragmentActivity) AppRun.next(folio);

        // two faces in front of the camera fail each of the three attempts; the fourth Proceed says that all are used
        FaceDetection.setFacesInView(Arrays.asList(new Face(new Rect(100, 150, 300, 400), 0, 0, 0.95f, 0.95f, 0.1f),
                new Face(new Rect(320, 150, 420, 300), 0, 0, 0.9f, 0.9f, 0.1f)));
        // Four rounds: each of the three attempts fails on the two faces, and the fourth Proceed
        // shows that all are used.
        for (int attempt = 1; attempt <= 4; attempt++) {
            View proceed = kyc.findViewById(evmevel.activeliveliness.android.R.id.btn_proceed);
            // Each round starts from the instructions screen, so the test waits until that screen
            // is shown again.
            AppRun.waitFor("the check's instructions", () -> kyc.findViewById(evmevel.activeliveliness.android.R.id.cl_instructions_main) != null
                    && kyc.findViewById(evmevel.activeliveliness.android.R.id.cl_instructions_main).isShown());
            // The box stays ticked from round to round; clicking it again would clear it, so it is
            // clicked only when unticked.
            CheckBox terms = kyc.findViewById(evmevel.activeliveliness.android.R.id.cb_terms_and_conditions);
            if (!terms.isChecked()) {
                terms.performClick();
            }
            // Proceed becomes enabled only after the terms are accepted.
            AppRun.waitFor("the check's proceed", () -> kyc.findViewById(evmevel.activeliveliness.android.R.id.btn_proceed).isEnabled());
            kyc.findViewById(evmevel.activeliveliness.android.R.id.btn_proceed).performClick();
            // The check's screens are fragments under the module's navigation host.
            Fragment host = kyc.getSupportFragmentManager().findFragmentById(evmevel.activeliveliness.android.R.id.liveliness_nav_host);
            Fragment[] dialog = {null};
            // The result dialog is in the child manager of the host's first child, tagged with the
            // module's dialog_type string.
            AppRun.waitFor("the check's dialog", () -> !host.getChildFragmentManager().getFragments().isEmpty()
                    && (dialog[0] = host.getChildFragmentManager().getFragments().get(0).getChildFragmentManager()
                    .findFragmentByTag(kyc.getString(evmevel.activeliveliness.android.R.string.dialog_type))) != null && dialog[0].getView() != null);
            // The dialog's button closes it and returns to the instructions, or, after the last
            // attempt, ends the check.
            dialog[0].requireView().findViewById(evmevel.activeliveliness.android.R.id.btn_dialog).performClick();
        }
        // The module's activity finishes once the attempts are used up, and control returns to the
        // app.
        AppRun.waitFor("the check to close", kyc::isFinishing);
        // The app reports the failed check in its message dialog.
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the message", () -> message.getView() != null);
        // Trimmed before comparing, so whitespace around the text does not matter.
        assertEquals("Verification Failure", ((TextView) message.getView().findViewById(R.id.messageInfoTV)).getText().toString().trim());
    }
}
