// Stands in for: the payment gateway (billing) and the services around it: the charges of each payment mode
// (Service "user", Action "23"), Razorpay orders (Service "razorpaygateway", Action "1"), the gateway's page that
// the app posts its signed form to (path /payment/gateway, which also takes UPI payment requests), and the
// receipts of paid transactions (Service "user", Actions "11" and "12"; Service "MESEVA", Action "116"; Service
// "ESEVA": Actions "19" for a bill, "90" for a traffic challan, "93" for TSSPDCL, and its e-mail without an Action),
// found by the gateway's transaction number or by the department's number of the user's transaction (a paid donation by
// the relief fund's receipt number), each linking to its receipt (path /payment/receipt/<number>.pdf: a PDF of the paid
// payment's details); and the CM relief fund's site (path /cmrf/, the app's setting cmrf_site): its donation page, which
// takes the donor's details and returns to the app's return address with them and the donation's status, and its
// reprint of a paid donation's acknowledgement.
// Every payment is unpaid (a failed payment) unless a test marks its transaction id or payer's mobile number paid
// (pay, or "paid" in data/payments.json).
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PaymentRoutes {
    /** Where the gateway's page returns to; the app's payment web view catches this address. */
    static final String RETURN_URL = "https://www.telangana.gov.in/payment/status";
    /** Where the relief fund's donation page returns to; the app's donation web view catches this address. */
    static final String DONATION_RETURN_URL = "https://mgov.telangana.gov.in/cmrf/return";
    /** The donor's details that the donation page asks for, in order. */
    private static final String[] DONOR_FIELDS = {"Name", "Category", "DonarMobileNumber", "DonarEmailID", "Address", "State",
            "Country", "PaymentMode", "DonationAmount"};

    private PaymentRoutes() {
    }

    static void register(Routes routes) {
        routes.add("user", "23", PaymentRoutes::charges);
        routes.add("razorpaygateway", "1", PaymentRoutes::razorpayOrder);
        routes.addPath("/payment/gateway", PaymentRoutes::gateway);
        routes.add("user", "11", request -> receipt(request, "transid"));
        routes.add("MESEVA", "116", request -> receipt(request, "transactionNo"));
        routes.add("ESEVA", "19", request -> receipt(request, "number"));
        routes.add("ESEVA", "90", request -> receipt(request, "Transactionnumber"));
        routes.add("ESEVA", "93", request -> receipt(request, "Transactionnumber"));
        routes.addPath("/payment/receipt/", PaymentRoutes::receiptPdf);
        routes.add("user", "12", request -> emailReceipt(request, "transid"));
        routes.add("ESEVA", "", request -> emailReceipt(request, "number"));
        routes.addPath("/cmrf/DONATEONLINE_TAPP.aspx", PaymentRoutes::donation);
        routes.addPath("/cmrf/RePrintDonationAck_TAPP.aspx", PaymentRoutes::donationAcknowledgement);
    }

    /** Marks the payments of a transaction id or of a payer's mobile number paid (a test's call). */
    public static void pay(String tidOrMobileNo) throws Exception {
        JSONObject payments = Data.object("payments");
        payments.getJSONArray("paid").put(tidOrMobileNo);
        Data.put("payments", payments.toString());
    }

    /** The charges of each payment mode for the service that asks. */
    static String charges(Request request) throws Exception {
        JSONObject body = request.json();
        if (body.optString("service").isEmpty() || body.optString("action").isEmpty()) {
            return Answer.error("400", "Service not given");
        }
        JSONObject answer = Answer.ok();
        JSONObject charges = Data.object("payments").getJSONObject("charges");
        for (String mode : new String[]{"payGov", "eazypay", "upi"}) {
            answer.put(mode, charges.getJSONArray(mode));
        }
        return answer.toString();
    }

    /** A Razorpay order for the amount (in paise) and the department's request; its id is issued here. */
    static String razorpayOrder(Request request) throws Exception {
        JSONObject body = request.json();
        String amount = body.optString("amount");
        if (!amount.matches("[0-9]+") || Long.parseLong(amount) <= 0) {
            return Answer.error("400", "Invalid amount");
        }
        new JSONObject(body.getString("dept_request"));
        JSONObject answer = Answer.ok();
        answer.put("orderID", Data.save("order_", body));
        return answer.toString();
    }

    /**
     * The gateway's page: the app's signed form (tid, amount, cardType, mobileNo, service, action, json, desc and
     * sig). The payment is stored under a new transaction number; the page returns to RETURN_URL with the
     * status ("0" paid, "1" failed) and the payment's details. A form with "vpa" is a UPI payment request,
     * answered in JSON: status "0" when the request went to the payer's VPA.
     */
    static String gateway(Request request) throws Exception {
        String body = request.body();
        Map<String, String> form = form(body);
        int sigAt = body.lastIndexOf("&sig=");
        String signed = sigAt < 0 ? "" : body.substring(0, sigAt);
        String expected = sha256("REQBODY=" + signed + "&SALT=" + sha256(form.getOrDefault("tid", "")));
        boolean vpaRequest = form.containsKey("vpa");
        if (sigAt < 0 || !expected.equals(form.get("sig"))) {
            return vpaRequest ? Answer.error("401", "Invalid signature") : page(returnUrl("1", null, "Invalid signature"));
        }
        if (!form.getOrDefault("amount", "").matches("[0-9]+(\\.[0-9]{1,2})?")) {
            return vpaRequest ? Answer.error("400", "Invalid amount") : page(returnUrl("1", null, "Invalid amount"));
        }
        if (vpaRequest && !form.get("vpa").matches("[A-Za-z0-9._-]+@[A-Za-z0-9]+")) {
            return Answer.error("400", "Invalid VPA");
        }
        JSONObject payment = new JSONObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!"sig".equals(field.getKey())) {
                payment.put(field.getKey(), field.getValue());
            }
        }
        boolean paid = paid(form.get("tid"), form.get("mobileNo"));
        payment.put("paid", paid);
        payment.put("TxnDate", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US).format(new Date()));
        payment.put("BankReferenceNo", paid ? Data.issue("BANK") : "");
        String number = Data.save("PAY", payment);
        payment.put("imitransid", number);
        if (vpaRequest) {
            JSONObject answer = Answer.ok();
            answer.put("status", "0");
            answer.put("imitransid", number);
            answer.put("BankReferenceNo", payment.getString("BankReferenceNo"));
            answer.put("TxnAmount", payment.getString("amount"));
            return answer.toString();
        }
        return page(returnUrl(paid ? "0" : "1", payment, paid ? null : "Payment not completed"));
    }

    /** A paid transaction's receipt: its link (resDesc). An unknown or unpaid transaction has none. */
    static String receipt(Request request, String numberField) throws Exception {
        JSONObject payment = paidPayment(request.json().optString(numberField), request.json());
        if (payment == null) {
            return Answer.error("404", "Receipt not available for this transaction");
        }
        JSONObject answer = Answer.ok();
        answer.put("resDesc", "http://" + request.header("Host") + "/payment/receipt/" + payment.getString("imitransid") + ".pdf");
        answer.put("payment_ref_no", payment.optString("BankReferenceNo"));
        return answer.toString();
    }

    /**
     * A paid transaction's receipt, at the link that receipt gives: a one-page PDF of the payment's stored details. An
     * unknown or unpaid transaction's is not found (HTTP 404).
     */
    static String receiptPdf(Request request) throws Exception {
        String name = request.path().substring(request.path().lastIndexOf('/') + 1);
        JSONObject payment = name.matches("(PAY|DONATION)[0-9]+\\.pdf") ? paidPayment(name.substring(0, name.length() - 4), new JSONObject()) : null;
        if (payment == null) {
            throw new FileNotFoundException("Receipt not available for this transaction");
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 18 TL (Payment receipt) Tj");
        String[][] rows = {{"Transaction ID", "imitransid"}, {"Date", "TxnDate"}, {"Bank reference", "BankReferenceNo"},
                {"Amount", "amount"}, {"Service", "service"}, {"Description", "desc"}};
        for (String[] row : rows) {
            text.append(" T* (").append(row[0]).append(": ").append(payment.optString(row[1]).replaceAll("[^ -~]", "?")
                    .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefAt = pdf.length();
        return pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xrefAt).append("\n%%EOF\n").toString();
    }

    /** Mails a paid transaction's receipt to the payer's e-mail. */
    static String emailReceipt(Request request, String numberField) throws Exception {
        JSONObject body = request.json();
        if (paidPayment(body.optString(numberField), body) == null) {
            return Answer.error("404", "Receipt not available for this transaction");
        }
        if (body.optString("email").isEmpty()) {
            return Answer.error("400", "No e-mail address");
        }
        return Answer.ok().toString();
    }

    /**
     * The relief fund's donation page: opened (no body) with the app's mobileNumber and transID, it shows the form of
     * the donor's details; the form sent, a named donor and an amount above 0 are taken and stored ("DONATION"), paid
     * only when the transaction id or the app user's number is paid, and the page returns to DONATION_RETURN_URL
     * with the donor's details and the status (SUCCESS with the fund's receipt number as DeptTransID, or FAILED).
     */
    static String donation(Request request) throws Exception {
        Map<String, String> form = request.body().isEmpty() ? new LinkedHashMap<>() : form(request.body());
        if (request.body().isEmpty()) {
            form.put("mobileNumber", request.query("mobileNumber"));
            form.put("transID", request.query("transID"));
        }
        if (form.getOrDefault("transID", "").isEmpty() || form.getOrDefault("mobileNumber", "").isEmpty()) {
            return "<html><body><p>Invalid request</p></body></html>";
        }
        String amount = form.getOrDefault("DonationAmount", "");
        if (request.body().isEmpty() || form.getOrDefault("Name", "").trim().isEmpty()
                || !amount.matches("[0-9]+(\\.[0-9]{1,2})?") || Double.parseDouble(amount) <= 0) {
            StringBuilder html = new StringBuilder("<html><body><h3>Donate to the CM relief fund</h3>")
                    .append(request.body().isEmpty() ? "" : "<p>Please enter your name and an amount to donate</p>")
                    .append("<form method=\"post\" action=\"http://").append(request.header("Host")).append("/cmrf/DONATEONLINE_TAPP.aspx\">");
            for (String hidden : new String[]{"mobileNumber", "transID"}) {
                html.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"").append(html(form.get(hidden))).append("\">");
            }
            for (String field : DONOR_FIELDS) {
                html.append("<p>").append(field).append(" <input name=\"").append(field).append("\" value=\"")
                        .append(html(form.getOrDefault(field, ""))).append("\"></p>");
            }
            return html.append("<input type=\"submit\" value=\"Donate\"></form></body></html>").toString();
        }
        boolean paid = paid(form.get("transID"), form.get("mobileNumber"));
        JSONObject donation = new JSONObject(form).put("paid", paid).put("amount", amount);
        String receiptNo = Data.save("DONATION", donation);
        Date now = new Date();
        StringBuilder url = new StringBuilder(DONATION_RETURN_URL).append("?mobileNumber=").append(URLEncoder.encode(form.get("mobileNumber"), "UTF-8"))
                .append("&transactionID=").append(URLEncoder.encode(form.get("transID"), "UTF-8"));
        for (String field : DONOR_FIELDS) {
            url.append('&').append(field).append('=').append(URLEncoder.encode(form.getOrDefault(field, ""), "UTF-8"));
        }
        url.append("&PaymentDate=").append(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(now))
                .append("&PaymentTime=").append(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now))
                .append("&DeptTransID=").append(paid ? receiptNo : "").append("&PaymentGatewayCharges=0&TotalAmount=").append(amount)
                .append("&PaymentStatus=").append(paid ? "SUCCESS" : "FAILED").append(paid ? "" : "&Description=Payment+not+completed");
        return page(url.toString());
    }

    /** The relief fund's reprint page: a form for the transaction ID; sent, the acknowledgement of its paid donation. */
    static String donationAcknowledgement(Request request) throws Exception {
        String text = "<form method=\"post\">Transaction ID <input name=\"transactionID\"><input type=\"submit\" value=\"Reprint\"></form>";
        if (!request.body().isEmpty()) {
            String transactionId = form(request.body()).getOrDefault("transactionID", "");
            text = "No paid donation with this transaction ID. " + text;
            for (String number : Data.numbers("DONATION")) {
                JSONObject donation = Data.find(number);
                if (donation.optBoolean("paid") && donation.getString("transID").equals(transactionId)) {
                    text = "Received with thanks Rs " + html(donation.optString("DonationAmount")) + " from "
                            + html(donation.optString("Name")) + " for the CM relief fund: receipt " + number + ".";
                }
            }
        }
        return "<html><body><h3>Donation acknowledgement</h3><p>" + text + "</p></body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * The paid payment of a transaction number, or of the department's number of the user's (body's) transaction, or
     * the paid donation of the relief fund's receipt number.
     */
    private static JSONObject paidPayment(String number, JSONObject user) throws Exception {
        JSONObject row = number.startsWith("PAY") ? null : TransactionRoutes.application(user, number);
        number = row == null ? number : row.getString("transId");
        JSONObject payment = number.matches("(PAY|DONATION)[0-9]+") ? Data.find(number) : null;
        if (payment == null || !payment.optBoolean("paid")) {
            return null;
        }
        payment.put("imitransid", number);
        return payment;
    }

    private static boolean paid(String tid, String mobileNo) throws Exception {
        JSONArray paid = Data.object("payments").getJSONArray("paid");
        for (int i = 0; i < paid.length(); i++) {
            String who = paid.getString(i);
            if (who.equals(tid) || who.equals(mobileNo)) {
                return true;
            }
        }
        return false;
    }

    private static String returnUrl(String status, JSONObject payment, String error) throws Exception {
        StringBuilder url = new StringBuilder(RETURN_URL).append("?status=").append(status);
        if (payment != null) {
            for (String key : new String[]{"imitransid", "TxnDate", "BankReferenceNo"}) {
                url.append('&').append(key).append('=').append(URLEncoder.encode(payment.getString(key), "UTF-8"));
            }
            url.append("&TxnAmount=").append(URLEncoder.encode(payment.getString("amount"), "UTF-8"));
        }
        if (error != null) {
            url.append("&ErrorDescription=").append(URLEncoder.encode(error, "UTF-8"));
        }
        return url.toString();
    }

    /** The page that returns to the app: it goes on to the return address at once. */
    private static String page(String returnUrl) {
        String href = returnUrl.replace("&", "&amp;");
        return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + href + "\"></head>"
                + "<body><a href=\"" + href + "\">Continue</a></body></html>";
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
