// Stands in for: the gateway's transaction history and the department services behind its actions: the user's
// transactions (Service "user", Action "transactions"), read from the payments that the payment gateway stored
// (PaymentRoutes, "PAY" numbers), a user's by the payer's mobile number or, for an NRI user (login_email), by the
// e-mail in the payment's department request; an application's status (MESEVA 8 by its application number, MESEVA
// 203 for the police services); the upload status of a transport application (RTAFEST 55), which sends back for
// new documents the subservices named under "review" in data/transactions.json until they are uploaded again (Action
// "reupload", stored as "REUP" numbers); a transaction's details (USER 33).
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class TransactionRoutes {
    private TransactionRoutes() {
    }

    static void register(Routes routes) {
        routes.add("user", "transactions", TransactionRoutes::transactions);
        routes.add("MESEVA", "8", request -> status(request, "applicationNo", "status"));
        routes.add("MESEVA", "203", request -> status(request, "appreqno", "status_Desc"));
        routes.add("RTAFEST", "55", TransactionRoutes::uploadStatus);
        routes.add("RTAFEST", "reupload", TransactionRoutes::reupload);
        routes.add("MESEVA", "reupload", TransactionRoutes::reupload);
        routes.add("USER", "33", TransactionRoutes::details);
    }

    /** The user's payments, newest first, as rows of the transactions list. */
    static String transactions(Request request) throws Exception {
        JSONObject body = request.json();
        if (body.optString("mobileNo").trim().isEmpty() && body.optString("login_email").trim().isEmpty()) {
            return Answer.error("E101", "Please login again");
        }
        JSONArray list = new JSONArray();
        List<String> numbers = Data.numbers("PAY");
        for (int i = numbers.size() - 1; i >= 0; i--) {
            JSONObject payment = Data.find(numbers.get(i));
            if (mine(body, payment)) {
                list.put(row(numbers.get(i), payment));
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("transactions", list);
        return answer.toString();
    }

    /** An application's status by its number (field), under the answer's key: the department's status once paid. */
    static String status(Request request, String field, String key) throws Exception {
        JSONObject body = request.json();
        JSONObject row = application(body, body.optString(field));
        if (row == null) {
            return Answer.error("404", "No application with this number");
        }
        JSONObject data = Data.object("transactions");
        String status = data.getJSONObject("statuses").optString(row.getString("subService"), data.getString("defaultStatus"));
        JSONObject answer = Answer.ok();
        answer.put(key, "SUCCESS".equals(row.getString("status")) ? status : "Payment not received");
        return answer.toString();
    }

    /** Whether the department sent a transport application back for documents, and which. */
    static String uploadStatus(Request request) throws Exception {
        JSONObject body = request.json();
        String applicationNo = body.optString("applicationno");
        JSONObject row = application(body, applicationNo);
        if (row == null) {
            JSONObject answer = new JSONObject(Answer.error("404", "No application with this number"));
            answer.put("status_Desc", "No application with this number");
            return answer.toString();
        }
        JSONObject review = Data.object("transactions").getJSONObject("review").optJSONObject(body.optString("subservice"));
        JSONObject answer = Answer.ok();
        answer.put("applicationno", applicationNo);
        if (review == null || reuploaded(applicationNo)) {
            answer.put("isreviewstate", "N");
            answer.put("status_Desc", review == null ? "Your application is under process"
                    : "Your documents were received and are under verification");
        } else {
            answer.put("isreviewstate", "Y");
            answer.put("status_Desc", review.getString("status_Desc"));
            answer.put("documents", review.getJSONArray("documents"));
        }
        return answer.toString();
    }

    /** The documents uploaded again for an application sent back: each one asked for must be a stored upload. */
    static String reupload(Request request) throws Exception {
        JSONObject body = request.json();
        String applicationNo = body.optString("applicationno");
        JSONObject row = application(body, applicationNo);
        JSONObject review = Data.object("transactions").getJSONObject("review").optJSONObject(body.optString("subservice"));
        if (row == null || review == null || reuploaded(applicationNo)) {
            return Answer.error("405", "This application does not need documents");
        }
        JSONArray documents = review.getJSONArray("documents");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            String fileId = body.optString(document.getString("docName"));
            if ("M".equals(document.getString("mandatory")) && (fileId.isEmpty() || Data.find(fileId) == null)) {
                return Answer.error("E107", "Please upload " + document.getString("docName"));
            }
        }
        Data.save("REUP", body);
        JSONObject answer = Answer.ok();
        answer.put("resDesc", "Documents uploaded for application " + applicationNo);
        return answer.toString();
    }

    /** A paid transaction's details; a temple booking's is an authorised transaction (its temple receipt). */
    static String details(Request request) throws Exception {
        JSONObject body = request.json();
        String number = body.optString("transid");
        JSONObject payment = number.startsWith("PAY") ? Data.find(number) : null;
        if (payment == null || !payment.optBoolean("paid") || !payment.optString("mobileNo").equals(body.optString("mobileNo"))) {
            return Answer.error("404", "No transaction with this number");
        }
        JSONObject answer = row(number, payment);
        answer.put("resCode", "000");
        answer.put("isauthtrans", "TEMPLES".equalsIgnoreCase(payment.optString("service")));
        return answer.toString();
    }

    /** The user's (body's) transaction of the application number (the department's number), or null. */
    static JSONObject application(JSONObject body, String applicationNo) throws Exception {
        if (applicationNo.isEmpty()) {
            return null;
        }
        for (String number : Data.numbers("PAY")) {
            JSONObject payment = Data.find(number);
            JSONObject row = row(number, payment);
            if (mine(body, payment) && applicationNo.equals(row.getString("deptTransId"))) {
                return row;
            }
        }
        return null;
    }

    /** Whether the payment is the user's: an NRI user's (login_email) by its department request's e-mail, else by mobile number. */
    private static boolean mine(JSONObject body, JSONObject payment) throws Exception {
        String email = body.optString("login_email").trim();
        return email.isEmpty() ? body.optString("mobileNo").trim().equals(payment.optString("mobileNo"))
                : email.equalsIgnoreCase(new JSONObject(payment.optString("json", "{}")).optString("email"));
    }

    private static boolean reuploaded(String applicationNo) throws Exception {
        for (String number : Data.numbers("REUP")) {
            if (applicationNo.equals(Data.find(number).optString("applicationno"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stored payment as the list shows it; the department's request (json) names the application and subservice.
     * A police request (missing document, event bandobast) is known by its "key", its subservice by the payment's desc.
     * A bill is known by its consumer number and bill reference, a traffic challan by its challan number and bill
     * reference (its subservice by the police unit's code); the bank's reference is the payment's.
     */
    private static JSONObject row(String number, JSONObject payment) throws Exception {
        JSONObject request = new JSONObject(payment.optString("json", "{}"));
        String applicationNo = first(request, "applicationNo", "ApplicationNo", "applicationno", "key");
        String deptTransId = applicationNo.isEmpty() ? first(request, "billRefNo", "billrefno") : applicationNo;
        boolean paid = payment.optBoolean("paid");
        JSONObject row = new JSONObject();
        row.put("transId", number);
        row.put("tid", payment.optString("tid"));
        row.put("service", payment.optString("service"));
        String subService = first(request, "subService", "subservice", "Service");
        String unit = request.optString("departmentcode");
        row.put("subService", !subService.isEmpty() ? subService
                : "TRAFFIC_CHALLAN".equals(payment.optString("desc")) && !unit.isEmpty() ? "TRAFFIC_CHALLAN-" + unit : payment.optString("desc"));
        row.put("desc", payment.optString("desc"));
        row.put("amount", payment.optString("amount"));
        row.put("transDate", payment.optString("TxnDate"));
        row.put("consumerNo", applicationNo.isEmpty() ? first(request, "number", "challannumber") : applicationNo);
        row.put("bankTransId", payment.optString("BankReferenceNo"));
        row.put("deptTransId", deptTransId);
        if ("ESEVA".equalsIgnoreCase(payment.optString("service"))) {
            row.put("esevaTransId", deptTransId);
        }
        row.put("status", paid ? "SUCCESS" : "FAILED");
        row.put("pgStatus", paid ? "0" : "1");
        row.put("pgStatusText", paid ? "Paid" : "Payment not completed");
        return row;
    }

    private static String first(JSONObject object, String... keys) {
        for (String key : keys) {
            if (!object.optString(key).isEmpty()) {
                return object.optString(key);
            }
        }
        return "";
    }
}
