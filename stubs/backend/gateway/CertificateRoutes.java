// Stands in for: the MeeSeva certificate services' charges (Service "meseva", Action "5"): the service, user and
// challan charges of a certificate (the body's "Service", e.g. INCOME) and the delivery charge of the delivery type
// chosen ("deliveryType": "01" collect at the centre, "02" courier, "03" speed post), from data/certificate_fees.json. An unknown
// service or delivery type gets the error answer. Also the lists that the caste certificate forms pick from
// (data/certificate_lists.json): the castes that may be claimed for a certificate (meseva 21, by the body's
// "Service", EBC or OBC) and the religions (meseva 22); for the family member certificate, its service types
// (meseva 27), and, by the service type that the body's "Service" names, the occupations (28), the reasons of
// death (29) and the purposes of the certificate (30), and the relations of a member to the deceased (55); for
// the Brahmin caste certificate, its charges (meseva 148, as meseva 5), the gothrams (155) and sub-castes (156).
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class CertificateRoutes {
    private CertificateRoutes() {
    }

    static void register(Routes routes) {
        routes.add("meseva", "5", CertificateRoutes::charges);
        routes.add("meseva", "21", CertificateRoutes::castes);
        routes.add("meseva", "22", CertificateRoutes::religions);
        routes.add("meseva", "27", request -> list(request, "fmServiceTypes", null));
        routes.add("meseva", "28", request -> list(request, "occupation", "Service"));
        routes.add("meseva", "29", request -> list(request, "deathReasonDetail", "Service"));
        routes.add("meseva", "30", request -> list(request, "purposes", "Service"));
        routes.add("meseva", "55", request -> list(request, "relationDetail", "deceasedRelations"));
        routes.add("meseva", "148", CertificateRoutes::charges);
        routes.add("meseva", "155", request -> list(request, "gothramdetails", null));
        routes.add("meseva", "156", request -> list(request, "subCastedetails", null));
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

    /** The castes that may be claimed for the certificate "Service" of the body; an unknown one gets the error answer. */
    static String castes(Request request) throws Exception {
        JSONArray castes = Data.object("certificate_lists").getJSONObject("castes").optJSONArray(request.json().optString("Service"));
        if (castes == null) {
            return Answer.error("107", "Service not available");
        }
        JSONObject answer = Answer.ok();
        answer.put("casteDetail", castes);
        return answer.toString();
    }

    static String religions(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("religionDetail", Data.object("certificate_lists").getJSONArray("religions"));
        return answer.toString();
    }

    /**
     * The list "name" of data/certificate_lists.json, answered under that name; where the list is kept per
     * service type (key "Service"), the body's "Service" picks it, and an unknown one gets the error answer.
     */
    static String list(Request request, String name, String key) throws Exception {
        JSONObject body = request.json();
        JSONObject lists = Data.object("certificate_lists");
        JSONArray list;
        if ("Service".equals(key)) {
            list = lists.getJSONObject(name).optJSONArray(body.optString("Service"));
        } else {
            list = lists.getJSONArray(key == null ? name : key);
        }
        if (list == null) {
            return Answer.error("108", "Invalid service type");
        }
        JSONObject answer = Answer.ok();
        answer.put(name, list);
        return answer.toString();
    }
}
