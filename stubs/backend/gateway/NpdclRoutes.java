// Stands in for: the northern power distribution company's MeeSeva services. The charges of an NPDCL service
// (Service "meseva", Action "160", the body's "Service", e.g. NPDCL_REPAY, as the certificates' charges of
// data/certificate_fees.json), the relations of an informant (MESEVA 169) and an earlier application found by its
// number (MESEVA 178, "applicationno": its consumer, category, loads and the amounts paid and due), from
// data/npdcl.json. An unknown application number gets the error answer.
package gateway;

import org.json.JSONObject;

import java.util.Iterator;

final class NpdclRoutes {
    private NpdclRoutes() {
    }

    static void register(Routes routes) {
        routes.add("meseva", "160", CertificateRoutes::charges);
        routes.add("MESEVA", "169", NpdclRoutes::relations);
        routes.add("MESEVA", "178", NpdclRoutes::oldApplication);
    }

    static String relations(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("relationDetail", Data.object("npdcl").getJSONArray("relations"));
        return answer.toString();
    }

    /** The application "applicationno" of the body, with the fields of its connection. */
    static String oldApplication(Request request) throws Exception {
        JSONObject application = Data.object("npdcl").getJSONObject("applications").optJSONObject(request.json().optString("applicationno"));
        if (application == null) {
            return Answer.error("301", "No application found with this number");
        }
        JSONObject answer = Answer.ok();
        for (Iterator<String> keys = application.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, application.get(key));
        }
        return answer.toString();
    }
}
