// Stands in for: the police's no-objection certificate service behind MeeSeva (Service "MESEVA"): the districts
// (Action 187), the districts and commissionerates (188), the police stations of a commissionerate (189,
// "commissionerateid"), the documents that may prove each kind of proof (200, "prooftype": POAD address, POID
// identity, POPT petition, POOT others) and the certificate's fees (191, "serviceid"). From data/police_noc.json;
// an unknown commissionerate, proof type or service gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class PoliceNocRoutes {
    private PoliceNocRoutes() {
    }

    static void register(Routes routes) {
        routes.add("MESEVA", "187", request -> items(request, "districts", null));
        routes.add("MESEVA", "188", request -> items(request, "commissionerates", null));
        routes.add("MESEVA", "189", request -> items(request, "stations", "commissionerateid"));
        routes.add("MESEVA", "200", request -> items(request, "proofs", "prooftype"));
        routes.add("MESEVA", "191", PoliceNocRoutes::fees);
    }

    /** The list "name" as "items"; a list kept per key is picked by the body's value of that key. */
    static String items(Request request, String name, String key) throws Exception {
        JSONObject body = request.json();
        JSONObject data = Data.object("police_noc");
        JSONArray items = key == null ? data.getJSONArray(name) : data.getJSONObject(name).optJSONArray(body.optString(key));
        if (items == null) {
            return Answer.error("501", "No details found");
        }
        JSONObject answer = Answer.ok();
        answer.put("items", items);
        return answer.toString();
    }

    static String fees(Request request) throws Exception {
        JSONObject fees = Data.object("police_noc").getJSONObject("fees").optJSONObject(request.json().optString("serviceid"));
        if (fees == null) {
            return Answer.error("502", "Service not available");
        }
        JSONObject answer = Answer.ok();
        answer.put("servicefee", fees.getString("servicefee"));
        answer.put("servicefeecsc", fees.getString("servicefeecsc"));
        answer.put("totalamount", String.valueOf(Integer.parseInt(fees.getString("servicefee")) + Integer.parseInt(fees.getString("servicefeecsc"))));
        return answer.toString();
    }
}
