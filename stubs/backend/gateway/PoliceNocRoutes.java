// Stands in for: the police's no-objection certificate service behind MeeSeva (Service "MESEVA"): the districts
// (Action 187), the districts and commissionerates (188), the police stations of a commissionerate (189,
// "commissionerateid"), the documents that may prove each kind of proof (200, "prooftype": POAD address, POID
// identity, POPT petition, POOT others) and the certificate's fees (191, "serviceid"). The same police's services
// asked for through the missing documents' form: the kinds of missing document or article (216), of certificate
// (220) and of event bandobast (234), and a bandobast's fees (235), computed per day of the event
// ("eventfromdate" to "eventtodate", dd/MM/yyyy). From data/police_noc.json; an unknown commissionerate, proof
// type or service, or a bad date, gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class PoliceNocRoutes {
    private PoliceNocRoutes() {
    }

    static void register(Routes routes) {
        routes.add("MESEVA", "187", request -> items(request, "districts", null));
        routes.add("MESEVA", "188", request -> items(request, "commissionerates", null));
        routes.add("MESEVA", "189", request -> items(request, "stations", "commissionerateid"));
        routes.add("MESEVA", "200", request -> items(request, "proofs", "prooftype"));
        routes.add("MESEVA", "191", PoliceNocRoutes::fees);
        routes.add("MESEVA", "216", request -> services(request, "216"));
        routes.add("MESEVA", "220", request -> services(request, "220"));
        routes.add("MESEVA", "234", request -> services(request, "234"));
        routes.add("MESEVA", "235", PoliceNocRoutes::eventFees);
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

    /** The services that the form of that list's action offers. */
    static String services(Request request, String action) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("items", Data.object("police_noc").getJSONObject("services").getJSONArray(action));
        return answer.toString();
    }

    /** A bandobast's fees: the day's fee for each day of the event, both days counted, and the user charge. */
    static String eventFees(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject fees = Data.object("police_noc").getJSONObject("fees").optJSONObject(body.optString("serviceid"));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        long days;
        try {
            days = TimeUnit.MILLISECONDS.toDays(format.parse(body.optString("eventtodate")).getTime()
                    - format.parse(body.optString("eventfromdate")).getTime()) + 1;
        } catch (ParseException e) {
            days = 0;
        }
        if (fees == null || days < 1) {
            return Answer.error("502", "Please give the event's dates");
        }
        int serviceFee = Integer.parseInt(fees.getString("servicefee")) * (int) days;
        int userCharge = Integer.parseInt(fees.getString("servicefeecsc"));
        JSONObject answer = Answer.ok();
        answer.put("servicefee", String.valueOf(serviceFee));
        answer.put("servicefeecsc", String.valueOf(userCharge));
        answer.put("totalamount", String.valueOf(serviceFee + userCharge));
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
