/*
 * Robolectric tests that drive the main activity's payment flow from the mode dialog to the status
 * and receipt screens, against a gateway server on 127.0.0.1. Each test builds the PaymentValues a
 * paying screen would hand over and calls launchPaymentModeOptions. It then picks a mode, clicks
 * continue, and waits on the fragment manager for the next tagged screen. GatewayBrowser shadows
 * every WebView, so the gateway's page is fetched over HTTP and its start, finish and refresh
 * events are fed to the app's WebViewClient. The browser's static fields carry the last posted
 * form and page between the shadow and the test, so setUp clears them before each test.
 */
package com.galbevel.gotservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.PaymentVPACreate;
import com.galbevel.gotservices.fragment.meeseva.PaymentStatus;
import com.galbevel.gotservices.fragment.meeseva.PaymentStatusVPA;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gateway.Data;
import gateway.PaymentRoutes;

/**
 * Payments, from the main activity's launchPaymentModeOptions to the payment's status and receipt. The water bill
 * is paid from its screen to its status in BillsTest; here each test hands the main activity the PaymentValues
 * that a paying screen builds (as MeeSevaIncomeCertificate and TrafficChallan do), to reach each mode. The web view
 * of the gateway's page is GatewayBrowser below: it posts the form to the gateway stand-in and follows the page
 * back to the app, as the device's web view would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentsTest.GatewayBrowser.class)
public class PaymentsTest {
    /**
     * The mobile number stored as the user's in startAtHome, and the one the gateway is told to
     * accept in PaymentRoutes.pay, so the posted form's mobileNo field must match it.
     */
    private static final String MOBILE = "9876543210";

    @Before
    public void setUp() throws Exception {
        // The fields are static and outlive a test, so they are cleared first; a null page is what
        // failedPaymentShowsItsStatus waits on as "no gateway answer yet".
        GatewayBrowser.postedUrl = GatewayBrowser.posted = GatewayBrowser.page = null;
        AppRun.startGateway();
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the next setUp can start the gateway again.
        AppRun.stopGateway();
    }

    @Test
    public void failedPaymentShowsItsStatus() throws Exception {
        TAppFolio folio = startAtHome();
        // The tid is unique per test, so each payment posts a distinct transaction id.
        folio.launchPaymentModeOptions(incomeCertificatePayment("1700000000001"));
        DialogFragment modes = modeDialog(folio);
        // The dialog shows the 45.00 from setAmountToBePaid with its ": ₹ " prefix.
        assertEquals(": ₹ 45.00", text(modes.getView(), R.id.amountToBePaidTV));
        // the charges of the mode chosen, from the gateway
        modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).check(R.id.payGovRadioButton);
        LinearLayout charges = modes.getView().findViewById(R.id.chargesInfoLayout);
        // The charges list is filled only after the gateway answers, so the test polls for a first
        // child before reading it.
        AppRun.waitFor("charges", () -> charges.getChildCount() > 0);
        assertEquals("Debit cards", ((TextView) charges.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, modes.getView().findViewById(R.id.meesevaDesclaimerLayout).getVisibility());
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();

        // the gateway's page gets the amount and the service's details, signed
        AppRun.waitFor("the gateway's page", () -> GatewayBrowser.page != null);
        assertEquals("http://127.0.0.1:18080/payment/gateway", GatewayBrowser.postedUrl);
        // Each field traces back to the PaymentValues: tid from the body, amount 45.00, the chosen
        // mode's card type, serviceType MESEVA, and actionId 6 as action; json is checked
        // separately because it is encoded.
        assertTrue(GatewayBrowser.posted, GatewayBrowser.posted.startsWith("tid=1700000000001&amount=45.00&cardType=02&mobileNo=" + MOBILE
                + "&service=MESEVA&action=6&json="));
        // field returns the json value still URL-encoded, so it is decoded before parsing; the
        // applicationNo inside comes from the body built in incomeCertificatePayment.
        JSONObject details = new JSONObject(URLDecoder.decode(field(GatewayBrowser.posted, "json"), "UTF-8"));
        assertEquals("INC000001", details.getString("applicationNo"));
        assertEquals("!AUTHCODE!", details.getString("authcode"));

        // unpaid: the page returns with a failed payment
        PaymentStatus status = (PaymentStatus) screen(folio, "paymentStatus");
        assertEquals("Transaction failed\nPayment not completed", text(status.getView(), R.id.serviceDescripton));
        assertEquals(null, folio.getSupportFragmentManager().findFragmentByTag("transactNew"));
        status.getView().findViewById(R.id.paymentDoneButton).performClick();
        // After the done button, an empty back stack means the app is back at home.
        AppRun.waitFor("home again", () -> folio.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void paidPaymentShowsItsStatusAndReceipt() throws Exception {
        // Called before the app starts, so the gateway already accepts this mobile's payment when
        // the form arrives, as the success screen below expects.
        PaymentRoutes.pay(MOBILE);
        TAppFolio folio = startAtHome();
        payByEasyPay(folio, "1700000000002");

        PaymentStatus status = (PaymentStatus) screen(folio, "paymentStatus");
        assertEquals("Transaction successful", text(status.getView(), R.id.serviceDescripton));
        LinearLayout rows = status.getView().findViewById(R.id.paymentStatusLayout);
        assertEquals("Transaction ID", text(rows.getChildAt(0), R.id.label));
        assertEquals("PAY000001", text(rows.getChildAt(0), R.id.labelvalue));
        // Row 1 is not checked; rows 0, 2 and 3 hold the transaction id, bank reference and
        // amount.
        assertEquals("BANK000001", text(rows.getChildAt(2), R.id.labelvalue));
        assertEquals("45.00", text(rows.getChildAt(3), R.id.labelvalue));
        // Data.find reads the gateway's stored record, which shows the easy pay mode was posted
        // with card type "04".
        assertEquals("04", Data.find("PAY000001").getString("cardType"));

        // its receipt, as the transactions list hands it over; the gateway gives the receipt's link
        JSONObject transaction = new JSONObject().put("transId", "PAY000001").put("deptTransId", "PAY000001")
                .put("transDate", Data.find("PAY000001").getString("TxnDate")).put("service", "MESEVA")
                .put("subService", "INCOME").put("amount", "45.00").put("status", "Success");
        // The transaction date is copied from the gateway's own record, so the receipt request
        // names a transaction the gateway knows.
        folio.showReceiptInfoDialog(transaction);
        DialogFragment receipt = AppRun.dialog(folio, "receiptDetailDialog");
        AppRun.waitFor("receipt view", () -> receipt.getView() != null);
        LinearLayout receiptRows = receipt.getView().findViewById(R.id.receiptInfoLayout);
        assertEquals("PAY000001", text(receiptRows.getChildAt(0), R.id.ecLableValue));
        // Row 7 is the amount, formatted with the rupee sign and no space, unlike the status
        // screen's rows.
        assertEquals("₹45.00", text(receiptRows.getChildAt(7), R.id.ecLableValue));
    }

    @Test
    public void paidPaymentsReceiptIsDownloadedFromItsStatus() throws Exception {
        PaymentRoutes.pay(MOBILE);
        TAppFolio folio = startAtHome();
        payByEasyPay(folio, "1700000000007");

        // the gateway gives the paid transaction's receipt link; the PDF is saved and handed to a viewer (none here)
        screen(folio, "paymentStatus").getView().findViewById(R.id.downloadReceiptButton).performClick();
        // The PDF text must name the paid transaction, so the saved file is the receipt the
        // gateway returned for PAY000001.
        assertTrue(AppRun.openedPdf(folio).contains("(Transaction ID: PAY000001)"));
    }

    @Test
    public void paymentModesCloseWhenRecreated() throws Exception {
        TAppFolio folio = startAtHome();
        folio.launchPaymentModeOptions(incomeCertificatePayment("1700000000008"));
        modeDialog(folio);
        // recreate gives back a new activity instance, so the wait below must query that
        // instance's fragment manager, not the old one's.
        TAppFolio again = AppRun.recreate(folio);
        AppRun.waitFor("the payment modes closed", () -> again.getSupportFragmentManager().findFragmentByTag("paymentModeOptions") == null);
    }

    @Test
    public void upiRequestShowsItsStatus() throws Exception {
        TAppFolio folio = startAtHome();
        // The challan's total is 1035.00, so the UPI screen's amount comes from here rather than
        // from the income certificate.
        folio.launchPaymentModeOptions(trafficChallanPayment("1700000000003"));
        DialogFragment modes = modeDialog(folio);
        modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).check(R.id.upiRadioButton);
        assertEquals(View.VISIBLE, modes.getView().findViewById(R.id.upiInfoView).getVisibility());
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();

        PaymentVPACreate vpa = (PaymentVPACreate) screen(folio, "paymentVPACreate");
        assertEquals(": ₹ 1035.00", text(vpa.getView(), R.id.amountToBePaidTV));
        EditText vpaField = vpa.getView().findViewById(R.id.vpaNumET);
        vpa.getView().findViewById(R.id.paymentUPISubmitTV).performClick();
        // An empty field is rejected on the screen itself, before anything reaches the gateway.
        assertEquals("VPA address is required", vpaField.getError().toString());

        vpaField.setText("ravi@okbank");
        vpa.getView().findViewById(R.id.paymentUPISubmitTV).performClick();
        PaymentStatusVPA status = (PaymentStatusVPA) screen(folio, "paymentStatusVPA");
        assertEquals("Transaction initiated", text(status.getView(), R.id.serviceDescripton));
        LinearLayout rows = status.getView().findViewById(R.id.paymentStatusLayout);
        // The gateway numbers its first transaction PAY000001, since each test starts from a fresh
        // gateway.
        assertEquals("PAY000001", text(rows.getChildAt(0), R.id.labelvalue));
        assertEquals("₹ 1035.00", text(rows.getChildAt(2), R.id.labelvalue));
        JSONObject request = Data.find("PAY000001");
        assertEquals("ravi@okbank", request.getString("vpa"));
        assertEquals("TRAFFIC_CHALLAN", request.getString("desc"));
        // The request stored by the gateway keeps the typed VPA, the service description and card
        // type "06".
        assertEquals("06", request.getString("cardType"));
    }

    @Test
    public void upiRequestRefusedByTheGatewayShowsFailed() throws Exception {
        TAppFolio folio = startAtHome();
        folio.launchPaymentModeOptions(trafficChallanPayment("1700000000004"));
        DialogFragment modes = modeDialog(folio);
        modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).check(R.id.upiRadioButton);
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();
        PaymentVPACreate vpa = (PaymentVPACreate) screen(folio, "paymentVPACreate");
        // The address has no handle after an @, and the gateway refuses it.
        vpa.getView().<EditText>findViewById(R.id.vpaNumET).setText("ravi");
        vpa.getView().findViewById(R.id.paymentUPISubmitTV).performClick();
        PaymentStatusVPA status = (PaymentStatusVPA) screen(folio, "paymentStatusVPA");
        assertEquals("Transaction failed", text(status.getView(), R.id.serviceDescripton));
        // A refused request leaves no record, so PAY000001 is still absent.
        assertEquals(null, Data.find("PAY000001"));
    }

    @Test
    public void unpaidTransactionHasNoReceipt() throws Exception {
        TAppFolio folio = startAtHome();
        folio.launchPaymentModeOptions(incomeCertificatePayment("1700000000005"));
        DialogFragment modes = modeDialog(folio);
        modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).check(R.id.payGovRadioButton);
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();
        // Only the failed status needs to appear; PAY000001 then names a transaction that was
        // never paid.
        screen(folio, "paymentStatus");
        // the receipt's download of the failed payment: the gateway's error answer is shown
        folio.fetchcertificateCDMA_NA("PAY000001", "INCOME", "");
        DialogFragment message = AppRun.dialog(folio, "msgDetailDialog");
        AppRun.waitFor("message view", () -> message.getView() != null);
        assertEquals("Receipt not available for this transaction", text(message.getView(), R.id.messageInfoTV));
    }

    @Test
    public void razorpayResultShowsItsStatus() throws Exception {
        // Both values are stored before the activity starts, so the mode dialog opens in its
        // international form.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("isNriUser", "Y");
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("email", "ravi@example.org");
        TAppFolio folio = startAtHome();
        PaymentValues values = trafficChallanPayment("1700000000006");
        values.setNriMobileNumber("+14155550100");
        folio.launchPaymentModeOptions(values);
        DialogFragment modes = modeDialog(folio);
        // international users pay with Razorpay only
        assertEquals(R.id.razorPayRadioButton, modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).getCheckedRadioButtonId());
        assertEquals(View.GONE, modes.getView().findViewById(R.id.upiRadioButton).getVisibility());
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();
        // Data.find declares a checked exception, which the wait's lambda cannot throw, so it is
        // rethrown as an AssertionError that fails the test.
        AppRun.waitFor("the order", () -> {
            try {
                return Data.find("order_000001") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The order carries the 1035.00 total times a hundred, 103500, with no decimal point.
        assertEquals("103500", Data.find("order_000001").getString("amount"));

        // checkout can't reach its service here; its result comes back to the main activity
        folio.onPaymentError(2, "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"Payment cancelled\"}}", null);
        PaymentStatus failed = (PaymentStatus) screen(folio, "paymentStatus");
        assertEquals("Transaction failed\nPayment cancelled", text(failed.getView(), R.id.serviceDescripton));
        folio.clearOneFragmentBackStack();
        // Waiting until the failed screen is removed keeps the next lookup by the same tag from
        // finding this old fragment.
        AppRun.waitFor("status closed", () -> !failed.isAdded());

        folio.onPaymentSuccess("pay_29QQoUBi66xm2f", null);
        // Both checks are needed: the fragment must be a PaymentStatus and its view must already
        // exist before rows are read.
        AppRun.waitFor("status again", () -> folio.getSupportFragmentManager().findFragmentByTag("paymentStatus") instanceof PaymentStatus
                && folio.getSupportFragmentManager().findFragmentByTag("paymentStatus").getView() != null);
        View paid = folio.getSupportFragmentManager().findFragmentByTag("paymentStatus").getView();
        assertEquals("International transaction successful", text(paid, R.id.serviceDescripton));
        LinearLayout rows = paid.findViewById(R.id.paymentStatusLayout);
        // Row 0 holds the order created above and row 1 holds the payment id handed to
        // onPaymentSuccess.
        assertEquals("order_000001", text(rows.getChildAt(0), R.id.labelvalue));
        assertEquals("pay_29QQoUBi66xm2f", text(rows.getChildAt(1), R.id.labelvalue));
    }

    /** As MeeSevaIncomeCertificate builds its payment: the application and its charge. */
    private static PaymentValues incomeCertificatePayment(String tid) throws Exception {
        // The body holds what the gateway's json field carries back, and its amount matches
        // setAmountToBePaid.
        JSONObject body = new JSONObject().put("tid", tid).put("mobileNo", MOBILE).put("channel", "ANDROID")
                .put("applicationNo", "INC000001").put("applicantName", "Ravi Kumar").put("amount", "45.00");
        PaymentValues values = new PaymentValues();
        values.setAmountToBePaid("45.00");
        values.setBodyJson(body.toString());
        values.setServiceType("MESEVA");
        values.setServiceNameValue("Income Certificate");
        values.setApplicationNumber("INC000001");
        values.setActionId("6");
        return values;
    }

    /** As TrafficChallan builds its payment: the challan and its total. */
    private static PaymentValues trafficChallanPayment(String tid) throws Exception {
        // This payment has no application number, so setApplicationNumber gets an empty string
        // below.
        JSONObject body = new JSONObject().put("tid", tid).put("mobileNo", MOBILE).put("channel", "ANDROID")
                .put("challannumber", "HYD123456").put("vehicleno", "TS09AB1234").put("amount", "1035.00");
        PaymentValues values = new PaymentValues();
        values.setAmountToBePaid("1035.00");
        values.setBodyJson(body.toString());
        values.setServiceType("ESEVA");
        values.setServiceNameValue("Traffic challan");
        values.setApplicationNumber("");
        values.setActionId("87");
        return values;
    }

    private static TAppFolio startAtHome() throws Exception {
        // The mobile number is stored before launch, so the started activity already has a user
        // number.
        APIDao.getInstance(RuntimeEnvironment.getApplication()).storeString("userMobileNumber", MOBILE);
        TAppFolio folio = (TAppFolio) AppRun.next(AppRun.launch());
        // The Home fragment tagged "home" shows that start-up has finished.
        AppRun.waitFor("home screen", () -> folio.getSupportFragmentManager().findFragmentByTag("home") instanceof Home);
        return folio;
    }

    /** The income certificate's payment of the transaction id, by the payment gateway's page (easy pay). */
    private static void payByEasyPay(TAppFolio folio, String tid) throws Exception {
        folio.launchPaymentModeOptions(incomeCertificatePayment(tid));
        DialogFragment modes = modeDialog(folio);
        // Easy pay is chosen before continue, so the form is posted with its card type.
        modes.getView().<RadioGroup>findViewById(R.id.radioGroupPaymentOptions).check(R.id.easyPayRadioButton);
        modes.getView().findViewById(R.id.continuePaymentOptionsSubmitTV).performClick();
    }

    private static DialogFragment modeDialog(TAppFolio folio) {
        DialogFragment modes = AppRun.dialog(folio, "paymentModeOptions");
        // The dialog can be found before its view is created, so callers get it only once
        // findViewById can work.
        AppRun.waitFor("payment modes view", () -> modes.getView() != null);
        return modes;
    }

    private static Fragment screen(TAppFolio folio, String tag) {
        // A one-element array lets the wait's lambda hand back the fragment it found, since a
        // lambda cannot assign a local variable.
        Fragment[] found = new Fragment[1];
        // It waits for the tag and for a created view, because callers go straight to
        // getView().findViewById.
        AppRun.waitFor(tag, () -> (found[0] = folio.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].getView() != null);
        return found[0];
    }

    private static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        // A missing id fails here with a clear assertion instead of a NullPointerException in the
        // caller.
        assertNotNull(textView);
        return textView.getText().toString();
    }

    private static String field(String form, String name) {
        // The (?:^|&) prefix anchors the name to a field start, so "amount" never matches inside a
        // longer field name; for "tid=17&amount=45.00&json=x", "amount" gives "45.00".
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(form);
        assertTrue(name, m.find());
        return m.group(1);
    }

    /**
     * The device's web view for the gateway's pages: loadUrl opens a page and postUrl posts a form to the gateway
     * stand-in (after the call, as a web view loads), tells the page's client as pages start and finish, and follows
     * the page's refresh to the address it returns to; submit sends the shown page's form as its user fills it in.
     */
    @Implements(WebView.class)
    public static class GatewayBrowser extends ShadowWebView {
        /**
         * The WebView this shadow stands for, handed to the client's callbacks as the view that
         * loads.
         */
        @RealObject
        WebView realWebView;
        /** The last form posted, its address, and the page that the gateway answered. */
        static volatile String postedUrl;
        /**
         * They are volatile, so a write on one thread is seen by reads on another.
         */
        static volatile String posted;
        static volatile String page;

        /** Opens a page of the gateway stand-in; an outside service's page (the checkout's) can't be reached here. */
        @Implementation
        protected void loadUrl(String url) {
            if (url.startsWith("http://127.0.0.1:")) {
                // Posting to the main looper opens the page after loadUrl returns, as a real web
                // view loads asynchronously.
                new Handler(Looper.getMainLooper()).post(() -> open(url, null));
            } else {
                super.loadUrl(url);
            }
        }

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The address and body are recorded at once, before the page opens, so the test can
            // check them as soon as the page field is set.
            postedUrl = url;
            posted = new String(postData, StandardCharsets.UTF_8);
            new Handler(Looper.getMainLooper()).post(() -> open(url, postData));
        }

        private void open(String url, byte[] postData) {
            // The client sees the page start, then the fetch, then the finish, in the order a web
            // view reports them.
            getWebViewClient().onPageStarted(realWebView, url, null);
            page = post(url, postData);
            getWebViewClient().onPageFinished(realWebView, url);
            Matcher refresh = Pattern.compile("url=([^\"]*)\"").matcher(page);
            if (refresh.find()) {
                getWebViewClient().onPageStarted(realWebView, refresh.group(1).replace("&amp;", "&"), null);
            }
        }

        /** The shown page's form sent with its hidden fields and the user's entries (name, value, name, value…). */
        static void submit(WebView view, String... entries) throws Exception {
            StringBuilder form = new StringBuilder();
            Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
            while (hidden.find()) {
                // &amp; is replaced last, so an escaped "&amp;lt;" becomes "&lt;" and not "<";
                // each value is then URL-encoded.
                form.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2).replace("&quot;", "\"")
                        .replace("&lt;", "<").replace("&amp;", "&"), "UTF-8")).append('&');
            }
            // The entries must come in name and value pairs; with hidden tid=17 and entries "otp",
            // "123", the form is "tid=17&otp=123&".
            for (int i = 0; i < entries.length; i += 2) {
                form.append(entries[i]).append('=').append(URLEncoder.encode(entries[i + 1], "UTF-8")).append('&');
            }
            Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(page);
            // A page with no post form fails here, with the page's text as the message.
            assertTrue(page, action.find());
            // Posting through the view goes back into postUrl, so the answer is recorded and
            // opened like the first form.
            view.postUrl(action.group(1), form.toString().getBytes(StandardCharsets.UTF_8));
        }

        private static String post(String url, byte[] postData) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // With no body the connection stays a GET, HttpURLConnection's default, so
                // loadUrl's pages are fetched without a POST.
                if (postData != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(postData);
                    }
                }
                try (InputStream in = connection.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                // Any I/O failure or error status, which makes getInputStream throw, becomes an
                // AssertionError and fails the running test.
                throw new AssertionError(e);
            }
        }
    }
}
