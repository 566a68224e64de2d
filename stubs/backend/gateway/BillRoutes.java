// Stands in for: the bill and recharge services behind the gateway: the bills of the water board (eSeva 7), the
// electricity discoms (eSeva 91 TSSPDCL, 72 TSNPDCL) and the telephone and internet operators (eSeva 3, by
// "network"), each found by its consumer number in data/bills.json and given a new bill reference; the user's saved
// bills (user billReminders, deleteBill) of data/bill_reminders.json, and the bills the user paid (PaymentRoutes'
// paid payments to a biller of data/bills.json), each once; the recharge operators of a type
// (martconnect 1), the circles (martconnect 7) and the plans of an operator in a circle (martconnect 8) of
// data/recharge.json; the traffic challans of a vehicle (eSeva 86) of data/challans.json.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class BillRoutes {
    private BillRoutes() {
    }

    static void register(Routes routes) {
        routes.add("eSeva", "7", request -> bill(request, "HMWSSB"));
        routes.add("eSeva", "91", request -> bill(request, "TSSPDCL"));
        routes.add("eSeva", "72", request -> bill(request, "TSNPDCL"));
        routes.add("eSeva", "3", request -> bill(request, request.json().optString("network")));
        routes.add("user", "billReminders", BillRoutes::reminders);
        routes.add("user", "deleteBill", BillRoutes::deleteReminder);
        routes.add("martconnect", "1", BillRoutes::operators);
        routes.add("martconnect", "7", BillRoutes::circles);
        routes.add("martconnect", "8", BillRoutes::plans);
        routes.add("eSeva", "86", BillRoutes::challans);
    }

    /** The bill of the body's "number" at the biller, with a new bill reference; an unknown number gets the error answer. */
    static String bill(Request request, String biller) throws Exception {
        String number = request.json().optString("number");
        JSONObject bills = Data.object("bills").optJSONObject(biller);
        JSONObject bill = bills == null ? null : bills.optJSONObject(number);
        if (bill == null) {
            return Answer.error("201", "No bill found for " + number);
        }
        JSONObject answer = Answer.ok();
        for (Iterator<String> keys = bill.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, bill.get(key));
        }
        String reference = Data.issue("BILL");
        answer.put("reqId", reference);
        answer.put("reqid", reference);
        return answer.toString();
    }

    /**
     * The bills that the body's "mobileNo" saved, then those it paid that are not among them: each with its number,
     * operator ("network": a telephone bill's, else the discom's or water board's, as the payment names it) and bill
     * type ("billid": the eSeva action that fetches it).
     */
    static String reminders(Request request) throws Exception {
        String mobileNo = request.json().optString("mobileNo");
        JSONObject all = Data.object("bill_reminders");
        JSONArray saved = all.optJSONArray(mobileNo);
        saved = saved == null ? new JSONArray() : saved;
        JSONObject bills = Data.object("bills");
        for (String number : Data.numbers("PAY")) {
            JSONObject payment = Data.find(number);
            JSONObject bill = new JSONObject(payment.optString("json", "{}"));
            String operator = bill.optString("network", payment.optString("desc"));
            if (payment.optBoolean("paid") && !payment.optBoolean("saved") && mobileNo.equals(payment.optString("mobileNo"))
                    && bills.has(operator)) {
                if (!listed(saved, bill.optString("number"), operator)) {
                    String billId = "HMWSSB".equals(operator) ? "7" : "TSSPDCL".equals(operator) ? "91" : "TSNPDCL".equals(operator) ? "72" : "3";
                    saved.put(new JSONObject().put("number", bill.optString("number")).put("network", operator).put("billid", billId));
                }
                // saved once: stored with the user's saved bills (so it can be deleted), and not listed again from its payment
                Data.put("bill_reminders", all.put(mobileNo, saved).toString());
                Data.update(number, payment.put("saved", true));
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("billReminders", saved);
        return answer.toString();
    }

    private static boolean listed(JSONArray saved, String number, String operator) {
        for (int i = 0; i < saved.length(); i++) {
            if (saved.optJSONObject(i).optString("number").equals(number) && saved.optJSONObject(i).optString("network").equals(operator)) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the saved bill of the body's "mobileNo" with its "billid" and "number"; an unknown one gets the error answer. */
    static String deleteReminder(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject all = Data.object("bill_reminders");
        JSONArray saved = all.optJSONArray(body.optString("mobileNo"));
        JSONArray kept = new JSONArray();
        for (int i = 0; saved != null && i < saved.length(); i++) {
            JSONObject bill = saved.getJSONObject(i);
            if (!(bill.optString("billid").equals(body.optString("billid")) && bill.optString("number").equals(body.optString("number")))) {
                kept.put(bill);
            }
        }
        if (saved == null || kept.length() == saved.length()) {
            return Answer.error("202", "Saved bill not found");
        }
        Data.put("bill_reminders", all.put(body.optString("mobileNo"), kept).toString());
        JSONObject answer = Answer.ok();
        answer.put("resDesc", "Bill deleted");
        return answer.toString();
    }

    /** The operators of the body's "type" (mobile, DTH, Datacard); an unknown type gets the error answer. */
    static String operators(Request request) throws Exception {
        JSONArray operators = Data.object("recharge").getJSONObject("operators").optJSONArray(request.json().optString("type"));
        if (operators == null) {
            return Answer.error("203", "No operators for this recharge");
        }
        JSONObject answer = Answer.ok();
        answer.put("operators", operators);
        return answer.toString();
    }

    static String circles(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("circles", Data.object("recharge").getJSONArray("circles"));
        return answer.toString();
    }

    /** The plan groups of the body's "operator" in its "circle"; none gets the error answer. */
    static String plans(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject operator = Data.object("recharge").getJSONObject("plans").optJSONObject(body.optString("operator"));
        JSONArray plans = operator == null ? null : operator.optJSONArray(body.optString("circle"));
        if (plans == null) {
            return Answer.error("204", "No plans for this operator and circle");
        }
        JSONObject answer = Answer.ok();
        answer.put("plans", plans);
        return answer.toString();
    }

    /** The pending challans of the vehicle "RegistratrionsNo"; a vehicle with none gets the error answer. */
    static String challans(Request request) throws Exception {
        String vehicle = request.json().optString("RegistratrionsNo");
        JSONArray challans = Data.object("challans").optJSONArray(vehicle);
        if (challans == null) {
            return Answer.error("205", "No pending challans for " + vehicle);
        }
        JSONObject answer = Answer.ok();
        answer.put("policechallanalist", challans);
        return answer.toString();
    }
}
