// Stands in for: the MeeSeva certificate services' charges (Service "meseva", Action "5"): the service, user and
// challan charges of a certificate (the body's "Service", e.g. INCOME) and the delivery charge of the delivery type
// chosen ("deliveryType": "01" collect at the centre, "02" courier), from data/certificate_fees.json. An unknown
// service or delivery type gets the error answer.
package gateway;

import org.json.JSONObject;

final class CertificateRoutes {
    private CertificateRoutes() {
    }

    static void register(Routes routes) {
        routes.add("meseva", "5", CertificateRoutes::charges);
    }

    static String charges(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject fees = Data.object("certificate_fees");
        JSONObject service = fees.getJSONObject("services").optJSONObject(body.optString("Service"));
        if (service == null) {
            return Answer.error("105", "Service not available");
        }
        JSONObject delivery = fees.getJSONObject("deliveryTypes").optJSONObject(body.optString("deliveryType"));
        if (delivery == null) {
            return Answer.error("106", "Invalid delivery type");
        }
        JSONObject answer = Answer.ok();
        answer.put("serviceAmount", service.getInt("serviceAmount"));
        answer.put("userCharges", service.getInt("userCharges"));
        answer.put("challanAmount", service.getInt("challanAmount"));
        answer.put("deliveryCharges", delivery.getInt("deliveryCharges"));
        return answer.toString();
    }
}
