// Stands in for: the MeeSeva late registration of a birth or death (service LRDB): its charges (Service "MESEVA",
// Action "148", body "service" and "deliveryType", from data/certificate_fees.json), the details of the
// non-availability application that it rests on (294: body "ServiceTypeId", "01" birth or "02" death, and
// "nocApplicationNo") and the documents kept with that application (295), from data/late_registrations.json.
// An unknown number, or a birth's number asked for as a death, gets the error answer.
package gateway;

import java.util.Iterator;

import org.json.JSONObject;

final class LateRegistrationRoutes {
    private LateRegistrationRoutes() {
    }

    static void register(Routes routes) {
        routes.add("MESEVA", "148", LateRegistrationRoutes::charges);
        routes.add("MESEVA", "294", LateRegistrationRoutes::details);
        routes.add("MESEVA", "295", LateRegistrationRoutes::documents);
    }

    static String charges(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject fees = Data.object("certificate_fees");
        JSONObject service = fees.getJSONObject("services").optJSONObject(body.optString("service"));
        JSONObject delivery = fees.getJSONObject("deliveryTypes").optJSONObject(body.optString("deliveryType"));
        if (service == null || delivery == null) {
            return Answer.error("105", "Service not available");
        }
        JSONObject answer = Answer.ok();
        answer.put("serviceAmount", service.getInt("serviceAmount"));
        answer.put("userCharges", service.getInt("userCharges"));
        answer.put("challanAmount", service.getInt("challanAmount"));
        answer.put("deliveryCharges", delivery.getInt("deliveryCharges"));
        return answer.toString();
    }

    static String details(Request request) throws Exception {
        JSONObject record = application(request.json());
        if (record == null) {
            return Answer.error("111", "No non-availability application with this number");
        }
        JSONObject answer = Answer.ok();
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"documents".equals(key) && !"serviceType".equals(key)) {
                answer.put(key, record.get(key));
            }
        }
        return answer.toString();
    }

    static String documents(Request request) throws Exception {
        JSONObject record = application(request.json());
        if (record == null) {
            return Answer.error("111", "No non-availability application with this number");
        }
        JSONObject answer = Answer.ok();
        answer.put("documentsPDF", record.getJSONArray("documents"));
        return answer.toString();
    }

    private static JSONObject application(JSONObject body) throws Exception {
        JSONObject record = Data.object("late_registrations").optJSONObject(body.optString("nocApplicationNo"));
        return record != null && record.getString("serviceType").equals(body.optString("ServiceTypeId")) ? record : null;
    }
}
