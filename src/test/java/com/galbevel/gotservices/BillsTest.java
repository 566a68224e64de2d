/*
 * Robolectric tests that drive the app's bill, recharge and traffic-challan screens from the home
 * screen to the payment-mode dialog, and for water bills on to the payment status, the saved-bills
 * list, the transaction receipt and its PDF. Each test starts the gateway in setUp and stops it in
 * tearDown, while values it keeps between steps live in APIDao's stored strings and the Data
 * records. startAtHome must run first: it stores the user's mobile number and waits for the Home
 * fragment. openPage or openService then reaches a service screen, fetch fills a field and taps
 * Proceed, waitForBill waits for the details, and pay chooses a payment mode and returns the
 * status screen.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galbevel.gotservices.adapter.ViewPagerAdapter;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.PaymentModeOptionsDialogNew;
import com.galbevel.gotservices.fragment.BillPaymentsDetailView;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.MyTransactions;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.SubServiceList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import gateway.Data;
import gateway.PaymentRoutes;

/** Bills and recharges: the pages of the bills pager (SubServiceList), each fetching from the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentsTest.GatewayBrowser.class)
public class BillsTest {

    /**
     * Runs before every test, so each test's fetches and payments have a running gateway to answer
     * them.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startGateway();
    }

    /**
     * Stops the gateway after every test, including failed ones, so the next test's setUp can
     * start it again.
     */
    @After
    public void tearDown() {
        AppRun.stopGateway();
    }

    /**
     * The status screen must report success, and its fourth row (index 3) must carry the 640.00
     * that payWaterBill found prefilled on the bill.
     */
    @Test
    public void fetchAndPayAWaterBill() throws Exception {
        TAppFolio folio = startAtHome();
        Fragment status = payWaterBill(folio);
        assertEquals("Transaction successful", text(status.getView(), R.id.serviceDescripton));
        LinearLayout rows = status.getView().findViewById(R.id.paymentStatusLayout);
        assertEquals("640.00", text(rows.getChildAt(3), R.id.labelvalue));
    }

    @Test
    public void paidWaterBillsReceiptShowsItsNumbersIsMailedAndDownloaded() throws Exception {
        TAppFolio folio = startAtHome();
        // The address is stored under "email" before the payment, so the receipt's e-mail action
        // later finds one.
        APIDao.getInstance(folio).storeString("email", "lakshmi@example.com");
        payWaterBill(folio).getView().findViewById(R.id.paymentDoneButton).performClick();
        // clickMenuItem returns false when no menu item handles the click, which fails the test
        // before the wait starts.
        assertTrue(shadowOf(folio).clickMenuItem(R.id.action_my_transactions));
        // A one-element array, because the lambda below may only capture effectively final locals
        // but must hand the found list back.
        RecyclerView[] items = new RecyclerView[1];
        // Both conditions must hold: the container shows MyTransactions and its list has exactly
        // one row, the single payment made above.
        AppRun.waitFor("my transactions", () -> folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MyTransactions
                && (items[0] = folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.myTransactionsRecyclerView)).getChildCount() == 1);

        // the receipt: the bill's consumer number, the bank's reference and the bill's reference
        View receipt = receipt(folio, items[0]);
        // Rows 2, 3 and 4 of the receipt are compared with the stored payment PAY000001: its
        // consumer number, its BankReferenceNo and the billRefNo inside its json field.
        LinearLayout rows = receipt.findViewById(R.id.receiptInfoLayout);
        assertEquals("012345678", text(rows.getChildAt(2), R.id.ecLableValue));
        assertEquals(Data.find("PAY000001").getString("BankReferenceNo"), text(rows.getChildAt(3), R.id.ecLableValue));
        assertEquals(new JSONObject(Data.find("PAY000001").getString("json")).getString("billRefNo"), text(rows.getChildAt(4), R.id.ecLableValue));
        // The e-mail answer comes back as the msgDetailDialog; its message text must be the app's
        // email_sent string.
        receipt.findViewById(R.id.emailButton).performClick();
        DialogFragment sent = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("the e-mail's message", () -> sent.getView() != null);
        assertEquals(folio.getString(R.string.email_sent), text(sent.getView(), R.id.messageInfoTV));
        // The message dialog is closed before the receipt is opened again for the download.
        sent.dismiss();

        // downloaded by the bill's reference: the gateway gives its link, the dialog closes, and the PDF is saved and
        // handed to a viewer (there is none here)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The receipt is opened again from the same list, and the wait below treats the receipt
        // dialog's closing as the end of the download.
        receipt(folio, items[0]).findViewById(R.id.downloadButton).performClick();
        AppRun.waitFor("the download", () -> folio.getSupportFragmentManager().findFragmentByTag("receiptDetailDialog") == null);
        String pdf = AppRun.openedPdf(folio);
        // The saved file must begin with a PDF 1.4 header, contain the transaction-ID text and end
        // with the EOF trailer and a newline; the whole text is the failure message.
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.contains("(Transaction ID: PAY000001)") && pdf.endsWith("%%EOF\n"));
    }

    @Test
    public void paidBillIsSavedOnceAndPaidAgainFromTheList() throws Exception {
        // The reminders are set to an empty JSON object, so the single saved row asserted below
        // can only come from this test's payment.
        Data.put("bill_reminders", "{}");
        TAppFolio folio = startAtHome();
        done(folio, payWaterBill(folio));
        Parent water = openPage(folio, Constants.BILL_PAYMENTS, "WATER");
        ViewGroup saved = water.getView().findViewById(R.id.previousBillsRecyclerView);
        // Waits for exactly one row, the bill just paid.
        AppRun.waitFor("the paid bill saved", () -> saved.getChildCount() == 1);
        assertEquals("012345678", text(saved.getChildAt(0), R.id.info3TV));
        // Pay on the saved row fetches the same bill again, so waitForBill finds its details
        // before Pay Now is tapped.
        saved.getChildAt(0).findViewById(R.id.payTV).performClick();
        waitForBill(water).findViewById(R.id.payNowButton).performClick();
        Fragment status = pay(folio);
        assertEquals("Transaction successful", text(status.getView(), R.id.serviceDescripton));
        // The second payment is PAY000002, and its json number equals the consumer number, which
        // shows that the saved row fetched the same bill.
        assertEquals("012345678", new JSONObject(Data.find("PAY000002").getString("json")).getString("number"));
        done(folio, status);

        // paid twice, saved once; deleted like any saved bill
        Parent page = openPage(folio, Constants.BILL_PAYMENTS, "WATER");
        ViewGroup again = page.getView().findViewById(R.id.previousBillsRecyclerView);
        // The wait accepts any rows and the next line demands exactly one, so a duplicate row
        // fails the test instead of being waited through.
        AppRun.waitFor("the saved bills", () -> again.getChildCount() > 0);
        assertEquals(1, again.getChildCount());
        again.getChildAt(0).findViewById(R.id.deleteTV).performClick();
        androidx.fragment.app.DialogFragment confirm = AppRun.dialog(folio, "deleteBillDialog");
        AppRun.waitFor("confirmation", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.yesDiscardTV).performClick();
        // The saved-bills layout turns GONE once its last bill is deleted.
        AppRun.waitFor("saved bill gone", () -> page.getView().findViewById(R.id.previousBillLayout).getVisibility() == View.GONE);
    }

    /** The water bill of 012345678 fetched and paid through the gateway's page: the payment's status. */
    private static Fragment payWaterBill(TAppFolio folio) throws Exception {
        // Shared by the payment tests: it fetches consumer number 012345678, checks that the
        // number and the 640.00 amount are shown, taps Pay Now and pays.
        Parent water = openPage(folio, Constants.BILL_PAYMENTS, "WATER");
        fetch(water, R.id.canNumberACTV, "012345678");
        View bill = waitForBill(water);
        assertEquals("012345678", text(bill, R.id.canNumberValue));
        assertEquals("640.00", ((EditText) bill.findViewById(R.id.amountToBePayableET)).getText().toString());
        bill.findViewById(R.id.payNowButton).performClick();
        return pay(folio);
    }

    /** The payment modes asked for: the user's payments paid, through the gateway's page; the payment's status. */
    private static Fragment pay(TAppFolio folio) throws Exception {
        // The dialog must be the PaymentModeOptionsDialogNew class, not just any dialog with the
        // tag.
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        assertTrue(modes instanceof PaymentModeOptionsDialogNew);
        // The number matches the one startAtHome stores as userMobileNumber, and it is set up
        // before Continue is tapped below.
        PaymentRoutes.pay("9876543210");
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        // The view is only read after the wait, because the dialog fragment may be found before
        // its view exists.
        modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).check(R.id.easyPayRadioButton);
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();
        // The payment counts as finished only when paymentStatus is the fragment in the container.
        return waitForTop(folio, "paymentStatus");
    }

    /** The payment status's Done: back on the home screen. */
    private static void done(TAppFolio folio, Fragment status) {
        status.getView().findViewById(R.id.paymentDoneButton).performClick();
        // An empty back stack is taken as being back on the home screen.
        AppRun.waitFor("home again", () -> folio.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    /** Taps the transaction's receipt: the receipt dialog's view. */
    private static View receipt(TAppFolio folio, RecyclerView items) {
        // Always uses the first row; callers pass a list that the test has already waited down to
        // one transaction.
        items.getChildAt(0).findViewById(R.id.getReceiptTV).performClick();
        DialogFragment receipt = AppRun.dialog(folio, "receiptDetailDialog");
        AppRun.waitFor("the receipt", () -> receipt.getView() != null);
        return receipt.getView();
    }

    /**
     * An empty number must set the p_e_can_number error on the field; the unknown number 999 may
     * answer with a message dialog or a toast, and either way no bill details may be visible.
     */
    @Test
    public void unknownAndEmptyWaterNumbers() throws Exception {
        TAppFolio folio = startAtHome();
        Parent water = openPage(folio, Constants.BILL_PAYMENTS, "WATER");
        water.getView().findViewById(R.id.proceedButton).performClick();
        assertEquals(folio.getString(R.string.p_e_can_number), ((EditText) water.getView().findViewById(R.id.canNumberACTV)).getError().toString());
        fetch(water, R.id.canNumberACTV, "999");
        AppRun.waitFor("error message", () -> folio.getSupportFragmentManager().findFragmentByTag("msgDetailDialog") != null
                || ShadowToast.getTextOfLatestToast() != null);
        assertNull(detailView(water));
    }

    /**
     * Worked trace: the field is cleared, so the cursor is at 0; typing 640.005 is cut to 640.00
     * when the third decimal is rejected, leaving the cursor at the end; two backspaces leave 640.
     * and typing 5 and 0 gives 640.50.
     */
    @Test
    public void aThirdDecimalIsCutAndTheAmountIsCorrectedAfterIt() throws Exception {
        TAppFolio folio = startAtHome();
        Parent water = openPage(folio, Constants.BILL_PAYMENTS, "WATER");
        fetch(water, R.id.canNumberACTV, "012345678");
        EditText amount = waitForBill(water).findViewById(R.id.amountToBePayableET);
        amount.setText("");
        type(amount, "640.005");
        assertEquals("640.00", amount.getText().toString());
        type(amount, "\b\b50");
        assertEquals("640.50", amount.getText().toString());
    }

    /**
     * The electricity bill shows the customer name and a 1245.00 amount; the test ends once the
     * payment-mode dialog has appeared after Pay Now.
     */
    @Test
    public void fetchAndPayAnElectricityBill() throws Exception {
        TAppFolio folio = startAtHome();
        Parent power = openPage(folio, Constants.BILL_PAYMENTS, "Electricity");
        fetch(power, R.id.numberACTV, "110234567");
        View bill = waitForBill(power);
        assertEquals("K Ramesh", text(bill, R.id.tv_customerName));
        assertEquals("1245.00", ((EditText) bill.findViewById(R.id.amountToBePayableET)).getText().toString());
        bill.findViewById(R.id.payNowButton).performClick();
        AppRun.dialog(folio, "paymentModeOptions");
    }

    @Test
    public void fetchAndPayPostpaidLandlineAndInternetBills() throws Exception {
        TAppFolio folio = startAtHome();
        // Each row holds the pager's page title, the operator tile's tag, the account number and
        // the expected amount.
        String[][] cases = {{"Postpaid Mobile", "Airtel", "9849012345", "499.00"},
                {"Landline", "BSNL", "04027654321", "350.00"},
                {"Internet", "ACT", "100200300", "1049.00"}};
        for (String[] bill : cases) {
            Parent page = openPage(folio, Constants.BILL_PAYMENTS, bill[0]);
            pickOperator(page, bill[1]);
            fetch(page, R.id.numberACTV, bill[2]);
            View details = waitForBill(page);
            // The total is shown as the rupee sign, a space and the amount; the page title is the
            // failure message, so it names the case that failed.
            assertEquals(bill[0], "\u20b9 " + bill[3], text(details, R.id.totalAmountToBePaidValue));
            details.findViewById(R.id.payNowButton).performClick();
            AppRun.waitFor("payment modes for " + bill[0], () -> folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions") != null);
            ((androidx.fragment.app.DialogFragment) folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions")).dismissAllowingStateLoss();
            AppRun.waitFor("payment modes closed", () -> folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions") == null);
            // Back to home before the next row, because openPage starts from
            // launchServiceBasedOnId and then waits for the pager's tag.
            folio.revertToHome();
            AppRun.waitFor("home again", () -> folio.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        }
    }

    /**
     * A valid-looking number under an operator that does not know it must give a message dialog or
     * a toast and no visible bill details.
     */
    @Test
    public void aNumberThatTheOperatorDoesNotKnowGetsNoBill() throws Exception {
        TAppFolio folio = startAtHome();
        Parent page = openPage(folio, Constants.BILL_PAYMENTS, "Postpaid Mobile");
        pickOperator(page, "Idea");
        fetch(page, R.id.numberACTV, "9849012345");
        AppRun.waitFor("error message", () -> folio.getSupportFragmentManager().findFragmentByTag("msgDetailDialog") != null
                || ShadowToast.getTextOfLatestToast() != null);
        assertNull(detailView(page));
    }

    /**
     * One saved water bill is listed without any payment in this test; paying from its row fetches
     * the bill with its 640.00 amount, and deleting it hides the saved-bills layout.
     */
    @Test
    public void savedBillsAreListedPaidAndDeleted() throws Exception {
        TAppFolio folio = startAtHome();
        Parent water = openPage(folio, Constants.BILL_PAYMENTS, "WATER");
        ViewGroup saved = water.getView().findViewById(R.id.previousBillsRecyclerView);
        AppRun.waitFor("saved bills", () -> saved.getChildCount() == 1);
        assertEquals("012345678", text(saved.getChildAt(0), R.id.info3TV));
        saved.getChildAt(0).findViewById(R.id.payTV).performClick();
        assertEquals("640.00", ((EditText) waitForBill(water).findViewById(R.id.amountToBePayableET)).getText().toString());
        saved.getChildAt(0).findViewById(R.id.deleteTV).performClick();
        androidx.fragment.app.DialogFragment confirm = AppRun.dialog(folio, "deleteBillDialog");
        AppRun.waitFor("confirmation", () -> confirm.getView() != null);
        confirm.getView().findViewById(R.id.yesDiscardTV).performClick();
        AppRun.waitFor("saved bill gone", () -> water.getView().findViewById(R.id.previousBillLayout).getVisibility() == View.GONE);
    }

    @Test
    public void savedBillsPayWithTheirOwnOperatorAndShowOnTheirOperatorsPage() throws Exception {
        TAppFolio folio = startAtHome();
        Parent power = openPage(folio, Constants.BILL_PAYMENTS, "Electricity");
        // The saved electricity bill only appears after the operator tile is picked; paying from
        // it fetches the bill of the same customer.
        pickOperator(power, "TSNPDCL");
        ViewGroup saved = power.getView().findViewById(R.id.previousBillsRecyclerView);
        AppRun.waitFor("saved bills", () -> saved.getChildCount() == 1);
        saved.getChildAt(0).findViewById(R.id.payTV).performClick();
        assertEquals("K Ramesh", text(waitForBill(power), R.id.tv_customerName));

        folio.revertToHome();
        AppRun.waitFor("home again", () -> folio.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        Parent internet = openPage(folio, Constants.BILL_PAYMENTS, "Internet");
        ViewGroup internetSaved = internet.getView().findViewById(R.id.previousBillsRecyclerView);
        // The wait accepts any rows and the next line demands exactly one, whose info text is the
        // operator's name.
        AppRun.waitFor("saved internet bills", () -> internetSaved.getChildCount() > 0);
        assertEquals(1, internetSaved.getChildCount());
        assertEquals("ACT", text(internetSaved.getChildAt(0), R.id.info3TV));
    }

    /**
     * An empty mobile number sets the p_e_mobile_number error; the circle picker is a plain
     * Dialog, not a fragment, so it is taken from ShadowDialog.
     */
    @Test
    public void rechargeAPrepaidMobileWithAPlanFromTheList() throws Exception {
        TAppFolio folio = startAtHome();
        Parent recharge = openService(folio, Constants.SERVICE_PREPAID_MOBILE);
        pickFirstOperator(recharge);
        EditText number = recharge.getView().findViewById(R.id.mobileNumberET);
        recharge.getView().findViewById(R.id.proeedToPayButton).performClick();
        assertEquals(folio.getString(R.string.p_e_mobile_number), number.getError().toString());
        number.setText("9849012345");
        recharge.getView().findViewById(R.id.browsePlansTV).performClick();
        android.app.Dialog circles = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Spinner circle = circles.findViewById(R.id.circleSpinner);
        // Position 1 is chosen, so the spinner must hold more than one entry before selecting it.
        AppRun.waitFor("circles", () -> circle.getCount() > 1);
        circle.setSelection(1);
        circles.findViewById(R.id.proceedButton).performClick();
        Fragment plans = waitForTop(folio, "prepaidRechargePlans");
        ViewGroup[] list = new ViewGroup[1];
        AppRun.waitFor("plans", () -> (list[0] = plans.getView().findViewById(R.id.rechargePlansRecyclerView)) != null && list[0].getChildCount() > 0);
        // The first plan is shown as the rupee sign, a space and 349, and tapping it must put 349
        // into the recharge amount field.
        assertEquals("\u20b9 349", text(list[0].getChildAt(0), R.id.amountTV));
        list[0].getChildAt(0).performClick();
        EditText amount = recharge.getView().findViewById(R.id.rechargeAmountET);
        AppRun.waitFor("plan amount", () -> "349".equals(amount.getText().toString()));
        recharge.getView().findViewById(R.id.proeedToPayButton).performClick();
        AppRun.dialog(folio, "paymentModeOptions");
    }

    /**
     * A DTH amount of 50 must leave an error on the amount field and open no dialog; 300 goes
     * through to the payment modes.
     */
    @Test
    public void rechargeADthAndADataCard() throws Exception {
        TAppFolio folio = startAtHome();
        Parent dth = openService(folio, Constants.SERVICE_PREPAID_DTH);
        pickFirstOperator(dth);
        ((EditText) dth.getView().findViewById(R.id.mobileNumberET)).setText("1234567890");
        EditText amount = dth.getView().findViewById(R.id.rechargeAmountET);
        amount.setText("50");
        dth.getView().findViewById(R.id.proeedToPayButton).performClick();
        assertNotNull("below the DTH minimum", amount.getError());
        amount.setText("300");
        dth.getView().findViewById(R.id.proeedToPayButton).performClick();
        AppRun.waitFor("payment modes", () -> folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions") != null);
        ((androidx.fragment.app.DialogFragment) folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions")).dismissAllowingStateLoss();
        AppRun.waitFor("payment modes closed", () -> folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions") == null);

        Parent dataCard = openService(folio, Constants.SERVICE_PREPAID_DATA_CARD);
        pickFirstOperator(dataCard);
        ((EditText) dataCard.getView().findViewById(R.id.mobileNumberET)).setText("9849012345");
        ((EditText) dataCard.getView().findViewById(R.id.rechargeAmountET)).setText("100");
        dataCard.getView().findViewById(R.id.proeedToPayButton).performClick();
        AppRun.dialog(folio, "paymentModeOptions");
    }

    /**
     * An empty vehicle number sets p_e_vehicle_number; the lookup gives two rows, and the second
     * (index 1) carries the challan number.
     */
    @Test
    public void lookUpAndPayTrafficChallans() throws Exception {
        TAppFolio folio = startAtHome();
        Parent challans = openPage(folio, Constants.OTHER_PAYMENTS, "Challan Payments");
        EditText vehicle = challans.getView().findViewById(R.id.vehicleNumET);
        challans.getView().findViewById(R.id.proceedButton).performClick();
        assertEquals(folio.getString(R.string.p_e_vehicle_number), vehicle.getError().toString());
        fetch(challans, R.id.vehicleNumET, "TS09EA1234");
        ViewGroup rows = challans.getView().findViewById(R.id.populateChallanslayout);
        AppRun.waitFor("challans", () -> rows.getChildCount() == 2);
        assertEquals("HYD2026004567", text(rows.getChildAt(1), R.id.tv_challan_number));
        ((android.widget.CheckBox) rows.getChildAt(1).findViewById(R.id.radio_offer)).setChecked(true);
        ViewGroup charges = challans.getView().findViewById(R.id.chargesInfolayout);
        AppRun.waitFor("charges", () -> charges.getChildCount() > 0);
        challans.getView().findViewById(R.id.proceedToPayButton).performClick();
        AppRun.dialog(folio, "paymentModeOptions");
    }

    /**
     * A second fetch of the same vehicle must empty the charges while still listing two rows, so
     * Proceed to Pay gives the p_s_challan toast and opens no payment-mode dialog.
     */
    @Test
    public void aFetchAgainDropsTheChallanChecked() throws Exception {
        TAppFolio folio = startAtHome();
        Parent challans = openPage(folio, Constants.OTHER_PAYMENTS, "Challan Payments");
        fetch(challans, R.id.vehicleNumET, "TS09EA1234");
        ViewGroup rows = challans.getView().findViewById(R.id.populateChallanslayout);
        AppRun.waitFor("challans", () -> rows.getChildCount() == 2);
        ((android.widget.CheckBox) rows.getChildAt(1).findViewById(R.id.radio_offer)).setChecked(true);
        ViewGroup charges = challans.getView().findViewById(R.id.chargesInfolayout);
        AppRun.waitFor("charges", () -> charges.getChildCount() > 0);
        fetch(challans, R.id.vehicleNumET, "TS09EA1234");
        AppRun.waitFor("challans again", () -> charges.getChildCount() == 0 && rows.getChildCount() == 2);
        challans.getView().findViewById(R.id.proceedToPayButton).performClick();
        assertEquals(folio.getString(R.string.p_s_challan), ShadowToast.getTextOfLatestToast());
        assertNull(folio.getSupportFragmentManager().findFragmentByTag("paymentModeOptions"));
    }

    /**
     * A vehicle with no challans gets a message dialog or a toast, and the challan details stay
     * GONE.
     */
    @Test
    public void aVehicleWithNoChallansGetsTheMessage() throws Exception {
        TAppFolio folio = startAtHome();
        Parent challans = openPage(folio, Constants.OTHER_PAYMENTS, "Challan Payments");
        fetch(challans, R.id.vehicleNumET, "TS09EA9999");
        AppRun.waitFor("error message", () -> folio.getSupportFragmentManager().findFragmentByTag("msgDetailDialog") != null
                || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, challans.getView().findViewById(R.id.challanDetailsLayout).getVisibility());
    }

    /**
     * The mobile number is stored before launch, so the app starts with a user; AppRun.next hands
     * over the activity that follows the launched one, which must be a TAppFolio.
     */
    private static TAppFolio startAtHome() throws Exception {
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", "9876543210");
        Activity next = AppRun.next(AppRun.launch());
        TAppFolio folio = (TAppFolio) next;
        // Waits for both a Home fragment under the tag "home" and its view, because later steps
        // read views straight away.
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home
                && folio.getSupportFragmentManager().findFragmentByTag("home").getView() != null);
        return folio;
    }

    /** Opens the category as its list does, then swipes to the page of the service named. */
    private static Parent openPage(TAppFolio folio, int category, String name) {
        folio.launchServiceBasedOnId(category);
        Fragment[] top = new Fragment[1];
        AppRun.waitFor("bills pager", () -> (top[0] = folio.getSupportFragmentManager().findFragmentByTag("service" + category)) instanceof SubServiceList
                && top[0].getView() != null);
        ViewPager pager = top[0].getView().findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
        int page = -1;
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(adapter.getPageTitle(i)).append(';');
            if (name.equalsIgnoreCase(adapter.getPageTitle(i).toString())) {
                page = i;
            }
        }
        assertTrue(name + " in " + titles, page >= 0);
        pager.setCurrentItem(page);
        // The page's fragment comes from the adapter and is only returned once it has a view and
        // is resumed.
        Parent fragment = adapter.getItem(page);
        AppRun.waitFor("page " + name, () -> fragment.getView() != null && fragment.isResumed());
        return fragment;
    }

    /** Opens a service as the lists do (launchServiceBasedOnId). */
    private static Parent openService(TAppFolio folio, int serviceId) {
        folio.launchServiceBasedOnId(serviceId);
        return (Parent) waitForTop(folio, "service" + serviceId);
    }

    /**
     * A fragment counts only when it has the tag, is the one in the container and has a view, so a
     * fragment with that tag that is hidden under another screen is not returned.
     */
    private static Fragment waitForTop(TAppFolio folio, String tag) {
        Fragment[] top = new Fragment[1];
        AppRun.waitFor("screen " + tag, () -> (top[0] = folio.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && top[0] == folio.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                && top[0].getView() != null);
        return top[0];
    }

    /** Picks the first operator that the gateway lists. */
    private static void pickFirstOperator(Parent recharge) {
        android.widget.Spinner operators = recharge.getView().findViewById(R.id.operatorSpinner);
        AppRun.waitFor("operators", () -> operators.getCount() > 1);
        operators.setSelection(1);
        AppRun.waitFor("operator picked", () -> operators.getSelectedItemPosition() == 1);
    }

    /** Taps the operator's tile. */
    private static void pickOperator(Parent page, String operator) {
        androidx.recyclerview.widget.RecyclerView tiles = page.getView().findViewById(R.id.operatorsRecyclerView);
        AppRun.waitFor("operator " + operator, () -> findTile(tiles, operator) != null);
        findTile(tiles, operator).performClick();
    }

    /**
     * Searches only the tiles that are currently laid out; returns null when none has the tag.
     */
    private static View findTile(ViewGroup tiles, String operator) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (operator.equals(tiles.getChildAt(i).getTag())) {
                return tiles.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Every page's fetch is started by a button with the proceedButton id, whatever the field.
     */
    private static void fetch(Parent page, int field, String number) {
        ((EditText) page.getView().findViewById(field)).setText(number);
        page.getView().findViewById(R.id.proceedButton).performClick();
    }

    /** Types the keys at the cursor, as the keyboard does; a backspace deletes the character before it. */
    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            int at = field.getSelectionStart();
            if (key != '\b') {
                field.getText().replace(at, field.getSelectionEnd(), String.valueOf(key));
            } else if (at > 0) {
                field.getText().delete(at - 1, at);
            }
        }
    }

    /**
     * Returns the view of the first visible BillPaymentsDetailView among the page's child
     * fragments, or null when none is shown yet.
     */
    private static View detailView(Parent page) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof BillPaymentsDetailView && child.getView() != null && child.isVisible()) {
                return child.getView();
            }
        }
        return null;
    }

    /** The bill's details, once the screen shows them (the list's groups open as they are drawn). */
    private static View waitForBill(Parent page) {
        AppRun.waitFor("bill details", () -> detailView(page) != null && detailView(page).findViewById(R.id.payNowButton) != null);
        return detailView(page);
    }

    /**
     * Throws ClassCastException when the id is not a TextView, and NullPointerException when the
     * view has no such id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
