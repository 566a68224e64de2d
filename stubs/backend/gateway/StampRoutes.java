// Stands in for: the registration and stamps department behind the gateway (Service "STAMPS"): the franking fee of
// an amount (Action 16), and the Dharani grievances: the districts, mandals and villages of the land (49, 50, 51),
// the grievance types (52), a grievance stored under a new number (53) and found again by it (54); the ICICI
// bank's leads (Service "icici", Action 1), stored under a lead number; and the CM relief fund's record of a
// donation made on its own page (Service "CMRF", Action 1). The fees, places, types and the earlier grievances
// are those of data/stamps.json. An unknown place or number, or a bad amount, gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class StampRoutes {
    private StampRoutes() {
    }

    static void register(Routes routes) {
        routes.add("STAMPS", "16", StampRoutes::franking);
        routes.add("STAMPS", "49", StampRoutes::dharaniDistricts);
        routes.add("STAMPS", "50", StampRoutes::dharaniMandals);
        routes.add("STAMPS", "51", StampRoutes::dharaniVillages);
        routes.add("STAMPS", "52", StampRoutes::grievanceTypes);
        routes.add("STAMPS", "53", StampRoutes::submitGrievance);
        routes.add("STAMPS", "54", StampRoutes::grievanceStatus);
        routes.add("icici", "1", StampRoutes::lead);
        routes.add("CMRF", "1", StampRoutes::donation);
    }

    /** The franking of "frankingamount": the amount, the service charge, what is payable and a new e-challan number. */
    static String franking(Request request) throws Exception {
        JSONObject body = request.json();
        long amount;
        try {
            amount = Long.parseLong(body.optString("frankingamount").trim());
        } catch (NumberFormatException e) {
            return Answer.error("201", "Invalid franking amount");
        }
        if (amount <= 0 || body.optString("name").trim().isEmpty()) {
            return Answer.error("201", "Invalid franking amount");
        }
        JSONObject fee = Data.object("stamps").getJSONObject("franking");
        long charge = fee.getLong("serviceCharge");
        JSONObject answer = Answer.ok();
        answer.put("echallan", Data.issue("FRK"));
        answer.put("subservice", fee.getString("subservice"));
        answer.put("pcode", fee.getString("pcode"));
        answer.put("pdesc", fee.getString("pdesc"));
        answer.put("totalamount", String.valueOf(amount));
        answer.put("servicecharge", String.valueOf(charge));
        answer.put("payableamount", String.valueOf(amount + charge));
        return answer.toString();
    }

    static String dharaniDistricts(Request request) throws Exception {
        request.json();
        return list(idsAndNames(dharani().getJSONArray("districts")));
    }

    static String dharaniMandals(Request request) throws Exception {
        JSONObject district = find(dharani().getJSONArray("districts"), request.json().optString("districtid"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        return list(idsAndNames(district.getJSONArray("mandals")));
    }

    static String dharaniVillages(Request request) throws Exception {
        JSONObject mandal = mandal(request.json());
        if (mandal == null) {
            return Answer.error("102", "Invalid mandal");
        }
        return list(idsAndNames(mandal.getJSONArray("villages")));
    }

    static String grievanceTypes(Request request) throws Exception {
        request.json();
        return list(dharani().getJSONArray("grievanceTypes"));
    }

    /** Stores a grievance on a village of the land's mandal, with its type and description, under a new number. */
    static String submitGrievance(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject mandal = mandal(new JSONObject().put("districtid", body.optString("district_id"))
                .put("mandalid", body.optString("mandal_id")));
        if (mandal == null || find(mandal.getJSONArray("villages"), body.optString("village_id")) == null) {
            return Answer.error("107", "Invalid village");
        }
        if (body.optString("complaint_desc").trim().isEmpty() || body.optString("complaint_cat_id").isEmpty()) {
            return Answer.error("109", "Grievance details missing");
        }
        body.put("posteddate", today());
        body.put("status", "Submitted");
        String number = Data.save("DGR", body);
        JSONObject answer = Answer.ok();
        answer.put("complaintNumber", number);
        return answer.toString();
    }

    /** The status of the grievance "complaintnumber": one stored here, or one of the earlier ones. */
    static String grievanceStatus(Request request) throws Exception {
        String number = request.json().optString("complaintnumber").trim();
        JSONObject status = null;
        JSONObject stored = Data.find(number);
        if (stored != null && number.startsWith("DGR")) {
            status = new JSONObject().put("complaintNumber", number).put("posteddate", stored.getString("posteddate"))
                    .put("updatedon", "").put("status", stored.getString("status"));
        } else {
            JSONArray earlier = Data.object("stamps").getJSONArray("grievances");
            for (int i = 0; i < earlier.length(); i++) {
                if (earlier.getJSONObject(i).getString("complaintNumber").equals(number)) {
                    status = earlier.getJSONObject(i);
                }
            }
        }
        if (status == null) {
            return Answer.error("110", "No grievance with this number");
        }
        JSONObject answer = Answer.ok();
        answer.put("status_data", status);
        return answer.toString();
    }

    /** A lead for the bank's product, stored under a new lead number. */
    static String lead(Request request) throws Exception {
        JSONObject body = request.json();
        if (!body.optString("number").matches("[6-9][0-9]{9}") || body.optString("name").trim().isEmpty()
                || !body.optString("pincode").matches("[1-9][0-9]{5}")) {
            return Answer.error("301", "Invalid lead details");
        }
        JSONObject answer = Answer.ok();
        answer.put("leadNo", Data.save("LEAD", body));
        return answer.toString();
    }

    /** The record of a donation that the relief fund's page took (its transaction, amount and status). */
    static String donation(Request request) throws Exception {
        JSONObject body = request.json();
        if (body.optString("transactionID").isEmpty()) {
            return Answer.error("401", "Unknown donation");
        }
        JSONObject answer = Answer.ok();
        answer.put("refNo", Data.save("CMRF", body));
        return answer.toString();
    }

    private static JSONObject dharani() throws Exception {
        return Data.object("stamps").getJSONObject("dharani");
    }

    private static JSONObject mandal(JSONObject body) throws Exception {
        JSONObject district = find(dharani().getJSONArray("districts"), body.optString("districtid"));
        return district == null ? null : find(district.getJSONArray("mandals"), body.optString("mandalid"));
    }

    private static JSONObject find(JSONArray items, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray idsAndNames(JSONArray items) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            list.put(new JSONObject().put("id", items.getJSONObject(i).getString("id"))
                    .put("name", items.getJSONObject(i).getString("name")));
        }
        return list;
    }

    private static String list(JSONArray items) throws Exception {
        JSONObject answer = Answer.ok();
        answer.put("lst", items);
        return answer.toString();
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    }
}
