/*
 * Exercises three services of the main activity against the local gateway: a donation made through
 * a web page, a savings-account lead form, and an amount-and-scan payment screen, followed by a
 * pension application with its documents. Donation tests run under a shadow browser that records
 * the loaded page and submits the page's form, and the helper donate() then waits for the
 * payment-status fragment. The outcome of a payment depends on whether PaymentRoutes.pay was
 * called for the mobile number before the donation. Stored records are read back from the
 * gateway's Data by number prefix, which is how the tests check what reached the server.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.fragment.CMReliefFund.CMRFPaymentStatus;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.scanner.FullScannerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.Data;
import gateway.PaymentRoutes;

/** The CM relief fund's donations, the bank's leads and Eazypay Pro, run from the main activity. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {
    @Before
    public void setUp() throws Exception {
        // The page is static on the shadow browser, so clearing it stops the wait in donate() from
        // seeing a page left over from an earlier test.
        PaymentsTest.GatewayBrowser.page = null;
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    @Test
    @Config(shadows = PaymentsTest.GatewayBrowser.class)
    public void donationToTheReliefFundShowsItsStatus() throws Exception {
        // Marking this mobile number as paid before donating is what makes the status successful;
        // the unpaid test leaves this call out and gets a failed transaction.
        PaymentRoutes.pay("9876543210");
        TAppFolio folio = StampsTest.startAtHome();
        View root = donate(folio).getView();
        assertEquals("Transaction successful", StampsTest.text(root, R.id.serviceDescripton));
        ViewGroup rows = root.findViewById(R.id.paymentStatusLayout);
        // The four status rows are read by index: 0 is the transaction id, 2 the payment mode and
        // 3 the amount.
        assertEquals(4, rows.getChildCount());
        String transactionId = StampsTest.text(rows.getChildAt(0), R.id.labelvalue);
        // Only the format of the id is checked, because its digits are produced when the donation
        // is made.
        assertTrue(transactionId, transactionId.matches("CMRF[0-9]+"));
        assertEquals("UPI", StampsTest.text(rows.getChildAt(2), R.id.labelvalue));
        assertEquals("500", StampsTest.text(rows.getChildAt(3), R.id.labelvalue));
        // the donation's record reaches the fund, with the fund's receipt number
        AppRun.waitFor("the donation's record", () -> Data.numbers("CMRF").size() == 1);
        JSONObject record = Data.find(Data.numbers("CMRF").get(0));
        assertEquals("Kavitha Reddy", record.getString("Name"));
        assertEquals(transactionId, record.getString("transactionID"));
        // The fund's own receipt number is stored next to the app's transaction id, and the
        // receipt download below relies on that number.
        assertEquals("DONATION000001", record.getString("DeptTransID"));
    }

    @Test
    @Config(shadows = PaymentsTest.GatewayBrowser.class)
    public void paidDonationsReceiptIsDownloaded() throws Exception {
        PaymentRoutes.pay("9876543210");
        TAppFolio folio = StampsTest.startAtHome();
        donate(folio).getView().findViewById(R.id.downloadReceiptButton).performClick();
        // the gateway gives the receipt's link of the fund's receipt number; the PDF is saved and handed to a viewer (none here)
        String pdf = AppRun.openedPdf(folio);
        // The saved PDF is matched as raw text, which is why the fields are expected inside PDF
        // string parentheses.
        assertTrue(pdf, pdf.contains("(Transaction ID: DONATION000001)") && pdf.contains("(Amount: 500)"));
    }

    @Test
    @Config(shadows = PaymentsTest.GatewayBrowser.class)
    public void unpaidDonationShowsItFailed() throws Exception {
        TAppFolio folio = StampsTest.startAtHome();
        CMRFPaymentStatus status = donate(folio);
        // Without PaymentRoutes.pay the status screen reports the failure, and the record is still
        // stored with the status FAILED.
        assertEquals("Transaction failed\n(Payment not completed)", StampsTest.text(status.getView(), R.id.serviceDescripton));
        AppRun.waitFor("the donation's record", () -> Data.numbers("CMRF").size() == 1);
        assertEquals("FAILED", Data.find(Data.numbers("CMRF").get(0)).getString("PaymentStatus"));
    }

    @Test
    public void leadLeftForASavingsAccount() throws Exception {
        TAppFolio folio = StampsTest.startAtHome();
        View root = StampsTest.open(folio, Constants.SERVICE_ICICI_SAVINGS_APPLY).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.mobileNumberET)).setText("9876543210");
        ((EditText) root.findViewById(R.id.emailET)).setText("kavitha@example.com");
        ((EditText) root.findViewById(R.id.pinET)).setText("500081");
        root.findViewById(R.id.submitButton).performClick();

        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        // A successful lead is confirmed in the message dialog, and the gateway then holds the
        // lead under its first number.
        assertEquals("Thank you. Our representative will contact you shortly.", StampsTest.text(message.getView(), R.id.messageInfoTV));
        JSONObject lead = Data.find("LEAD000001");
        assertEquals("Savings Account", lead.getString("product"));
        assertEquals("500081", lead.getString("pincode"));
    }

    @Test
    public void leadWithABadPinCodeRefused() throws Exception {
        TAppFolio folio = StampsTest.startAtHome();
        View root = StampsTest.open(folio, Constants.SERVICE_ICICI_SAVINGS_APPLY).getView();
        ((EditText) root.findViewById(R.id.applicantNameET)).setText("Kavitha Reddy");
        ((EditText) root.findViewById(R.id.mobileNumberET)).setText("9876543210");
        ((EditText) root.findViewById(R.id.emailET)).setText("kavitha@example.com");
        EditText pin = root.findViewById(R.id.pinET);
        // A four-digit PIN is rejected before any request is made, so no LEAD record exists
        // afterwards.
        pin.setText("0081");
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter a valid PIN code", String.valueOf(pin.getError()));
        assertTrue(Data.numbers("LEAD").isEmpty());
    }

    @Test
    public void eazypayProPaysTheAmountAndScansACode() throws Exception {
        TAppFolio folio = StampsTest.startAtHome();
        Parent screen = StampsTest.open(folio, Constants.EAZYPAYPRO);
        View root = screen.getView();
        // no amount: nothing happens
        root.findViewById(R.id.btn_eazypaypro_make_payment).performClick();
        // With an empty amount the make-payment button does nothing, which the test shows by the
        // confirm dialog never being added.
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("confirmDialog"));

        ((EditText) root.findViewById(R.id.edt_eazypaypro_amount)).setText("250");
        root.findViewById(R.id.btn_eazypaypro_make_payment).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirm view", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        // The payment-mode dialog carries the amount entered, 250, on through the confirm step.
        assertTrue(StampsTest.text(modes.getView(), R.id.amountToBePaidTV).contains("250"));
        modes.dismiss();

        // the camera may be used: the scanner opens, reads a code and hands it back
        screen.onRequestPermissionsResult(9030, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity scanner = AppRun.next(folio);
        assertTrue(scanner instanceof FullScannerActivity);
        ((FullScannerActivity) scanner).onCodeScanned("upi://pay?pa=merchant@bank");
        // The scanner puts the code it read into its result intent under SCAN_RESULT before the
        // result is returned to the main activity.
        assertEquals("upi://pay?pa=merchant@bank", shadowOf(scanner).getResultIntent().getStringExtra(FullScannerActivity.SCAN_RESULT));
        AppRun.returnResult(scanner, folio);
    }

    @Test
    public void aasaraPensionApplied() throws Exception {
        TAppFolio folio = StampsTest.startAtHome();
        Parent form = StampsTest.open(folio, Constants.SERVICE_ECONOMIC_WELFARE_AASARA);
        View root = form.getView();
        root.findViewById(R.id.submitBtn).performClick();
        // Submitting with no category picked stops at the first check and shows a toast.
        assertEquals(folio.getString(R.string.p_s_category), ShadowToast.getTextOfLatestToast());
        AppRun.pick(folio, root, R.id.categorySpinnerTrans, R.id.categorySpinner, "Old Age");
        EditText firstName = root.findViewById(R.id.et_fname);
        // The first name is cleared on purpose, to show that the next submit stops at its field
        // error.
        firstName.setText("");
        root.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please enter the First name", String.valueOf(firstName.getError()));
        firstName.setText("Lakshmi");
        ((EditText) root.findViewById(R.id.et_lname)).setText("Devi");
        ((EditText) root.findViewById(R.id.et_father)).setText("Ramaiah");
        root.findViewById(R.id.et_dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker month is zero-based, so (1955, 2, 5) means 5 March 1955 and is stored as
        // "05-03-1955".
        date.updateDate(1955, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) root.findViewById(R.id.et_door)).setText("4-12");
        ((EditText) root.findViewById(R.id.et_locality)).setText("Gandhi Nagar");
        // The district, mandal and village are picked in that order, since each list is filled
        // from the pick before it.
        AppRun.pick(folio, root, R.id.districtSpinnerTrans, R.id.districtSpinner, "Rangareddy");
        AppRun.pick(folio, root, R.id.mandalSpinnerTrans, R.id.mandalSpinner, "Serilingampally");
        AppRun.pick(folio, root, R.id.villageSpinnerTrans, R.id.villageSpinner, "Madhapur");
        ((EditText) root.findViewById(R.id.et_pincode)).setText("500081");
        ((EditText) root.findViewById(R.id.et_aadhaar)).setText("234567890124");
        // This submit passes every field check and moves the form on to the proofs step.
        root.findViewById(R.id.submitBtn).performClick();

        // the applicant's photograph and Aadhaar card
        root.findViewById(R.id.cd_capture).performClick();
        // The documents are attached straight to the form fragment, which stands in for the
        // capture flow opened by the tap above.
        AppRun.attachDocuments(form);
        root.findViewById(R.id.uploadProofsView).findViewById(R.id.uploadDocContinueButton).performClick();
        DialogFragment confirm = AppRun.dialog(folio, "confirmDialog");
        AppRun.waitFor("confirm view", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.continueSubmitTV).performClick();
        // The application is stored asynchronously once the confirm dialog is continued, so the
        // test waits for one PEN record.
        AppRun.waitFor("the application stored", () -> Data.numbers("PEN").size() == 1);
        JSONObject stored = Data.find(Data.numbers("PEN").get(0));
        // The category "Old Age" picked earlier is stored as the code "01".
        assertEquals("01", stored.getString("PensionType"));
        assertEquals("05-03-1955", stored.getString("dateofbirth"));
        // The final answer comes as a toast, so the test waits for its text to start with the
        // expected words.
        AppRun.waitFor("the answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your Aasara pension application"));
    }

    /** Opens the relief fund's page (at the settings' cmrf_site) and donates 500 on it: the donation's status. */
    private static CMRFPaymentStatus donate(TAppFolio folio) throws Exception {
        // The donation screen hosts a WebView, and the shadow browser records the page as soon as
        // it loads.
        View root = StampsTest.open(folio, Constants.CM_RELIEF_FUND).getView();
        WebView page = root.findViewById(R.id.CMRFWebView);
        AppRun.waitFor("the donation page", () -> PaymentsTest.GatewayBrowser.page != null);
        // The form is filled by field name and submitted through the shadow, as if the user had
        // sent the page's form.
        PaymentsTest.GatewayBrowser.submit(page, "Name", "Kavitha Reddy", "DonarMobileNumber", "9876543210",
                "PaymentMode", "UPI", "DonationAmount", "500");
        Fragment[] status = new Fragment[1];
        // The status fragment appears only after the page's submission is processed, so the lookup
        // is retried until both the fragment and its view exist.
        AppRun.waitFor("the donation's status", () -> (status[0] = folio.getSupportFragmentManager().findFragmentByTag("cmrfPaymentStatus")) != null
                && status[0].getView() != null);
        return (CMRFPaymentStatus) status[0];
    }
}
