// Stands in for: the transport department's permit services of the RTA services (Service "RTAFEST"): a permit
// vehicle found by its registration and chassis numbers (Action 47); the owner's name and date of birth and the
// uploaded selfie checked against the vehicle's record (48: a flat picture, a covered camera, does not match), answered
// with the record, its permit and the permit types, routes, goods and purposes that a new or temporary permit picks
// from; and a sub-service's fees (49, under "items": the vehicle's permit fee times the sub-service's rate, the
// service and postal fees, the total). The vehicles are data/rta_permit.json's; an unknown vehicle gets the error
// answer. The payments' actions (50-53) are the payment page's, not requests.
package gateway;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RtaPermitRoutes {
    private RtaPermitRoutes() {
    }

    static void register(Routes routes) {
        routes.add("RTAFEST", "47", RtaPermitRoutes::vehicle);
        routes.add("RTAFEST", "48", RtaPermitRoutes::verify);
        routes.add("RTAFEST", "49", RtaPermitRoutes::fees);
    }

    /** The vehicle of that registration number and chassis number, or null. */
    private static JSONObject vehicleOf(JSONObject body) throws Exception {
        JSONArray vehicles = Data.object("rta_permit").getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject vehicle = vehicles.getJSONObject(i);
            if (vehicle.getString("regnno").equalsIgnoreCase(body.optString("vehicleregno").trim())
                    && vehicle.getString("chassisno").toUpperCase().endsWith(body.optString("chasisno").trim().toUpperCase())) {
                return vehicle;
            }
        }
        return null;
    }

    static String vehicle(Request request) throws Exception {
        JSONObject vehicle = vehicleOf(request.json());
        if (vehicle == null) {
            return Answer.error("101", "No permit vehicle with this registration and chassis number");
        }
        return Answer.ok().put("requiredVehicleId", "N").put("requestId", "RQ" + System.nanoTime() % 1000000000L)
                .put("entityCd", vehicle.getString("entityCd")).toString();
    }

    /** The owner's details and selfie against the vehicle's record; the record and its permit on a match. */
    static String verify(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = vehicleOf(body);
        if (vehicle == null) {
            return Answer.error("101", "No permit vehicle with this registration and chassis number");
        }
        boolean owner = vehicle.getString("name").equalsIgnoreCase(body.optString("name").trim())
                && vehicle.getString("dob").equals(body.optString("dob"));
        String photo = IdentityRoutes.upload(body.optString("inputphoto"));
        boolean live = IdentityRoutes.live(photo);
        JSONObject answer = Answer.ok();
        for (java.util.Iterator<String> keys = vehicle.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("permitfee")) {
                answer.put(key, vehicle.get(key));
            }
        }
        // the lists a new or temporary permit picks from, as id and description arrays side by side
        String[][] lists = {{"permittypes", "permittype", "permitdesc"}, {"routes", "routeidforrenewalpermit", "routedescriptionforrenewalpermit"},
                {"goods", "goodid", "goodsdescription"}};
        for (String[] list : lists) {
            JSONArray items = Data.object("rta_permit").getJSONArray(list[0]);
            JSONArray ids = new JSONArray(), names = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                ids.put(items.getJSONObject(i).getString("id"));
                names.put(items.getJSONObject(i).getString("name"));
            }
            answer.put(list[1], ids).put(list[2], names);
        }
        answer.put("purpose", Data.object("rta_permit").getJSONArray("purposes"));
        return answer.put("chassicno", vehicle.getString("chassisno")).put("pgname", vehicle.getString("name"))
                .put("inputphoto", body.optString("inputphoto")).put("comparedphoto", body.optString("inputphoto"))
                .put("dgmatchstatus", owner ? "MATCHED" : "NOT MATCHED").put("photomatchstatus", live ? "MATCHED" : "NOT MATCHED")
                .put("errorcode", "0").toString();
    }

    /** The fees of a permit sub-service for the vehicle of that record. */
    static String fees(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = null;
        JSONArray vehicles = Data.object("rta_permit").getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).getString("regnno").equalsIgnoreCase(body.optString("vehicleregno"))
                    && vehicles.getJSONObject(i).getString("refno").equals(body.optString("referenceno"))) {
                vehicle = vehicles.getJSONObject(i);
            }
        }
        String rate = Data.object("rta_permit").getJSONObject("fees").optString(body.optString("subservice"), null);
        if (vehicle == null || rate == null) {
            return Answer.error("101", "No permit record for this vehicle and service");
        }
        BigDecimal permit = new BigDecimal(vehicle.getString("permitfee")).multiply(new BigDecimal(rate)).setScale(0, RoundingMode.HALF_UP);
        BigDecimal service = new BigDecimal("35"), postal = new BigDecimal("35");
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("feetype", "application_fee").put("amount", permit.toPlainString()))
                .put(new JSONObject().put("feetype", "service_fee").put("amount", service.toPlainString()))
                .put(new JSONObject().put("feetype", "postal_fee").put("amount", postal.toPlainString()))
                .put(new JSONObject().put("feetype", "total_fee").put("amount", permit.add(service).add(postal).toPlainString()));
        return Answer.ok().put("items", items).toString();
    }
}
