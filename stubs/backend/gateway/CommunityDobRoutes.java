// Stands in for: the MeeSeva community and date of birth certificate's look-ups (data/community_dob.json): its
// service types (Service "meseva", Action "78"), the sub-tribes or sub-groups of a service type in a district for
// the applicant, the father and the mother (79, 80, 81: body "serviceType" and "districtId", a district of
// data/places.json), and the community of a sub-tribe (82, 83, 84: body "caste"); its religions (85) and charges
// (86, body "Service" COMMUNITY_DOB) are those of CertificateRoutes. An unknown service type, district or
// sub-tribe gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommunityDobRoutes {
    private CommunityDobRoutes() {
    }

    static void register(Routes routes) {
        routes.add("meseva", "78", CommunityDobRoutes::serviceTypes);
        for (String action : new String[]{"79", "80", "81"}) {
            routes.add("meseva", action, CommunityDobRoutes::subtribes);
        }
        for (String action : new String[]{"82", "83", "84"}) {
            routes.add("meseva", action, CommunityDobRoutes::community);
        }
        routes.add("meseva", "85", CertificateRoutes::religions);
        routes.add("meseva", "86", CertificateRoutes::charges);
    }

    static String serviceTypes(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("cndobServiceTypes", Data.object("community_dob").getJSONArray("serviceTypes"));
        return answer.toString();
    }

    static String subtribes(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray subtribes = Data.object("community_dob").getJSONObject("subtribes").optJSONArray(body.optString("serviceType"));
        if (subtribes == null) {
            return Answer.error("108", "Invalid service type");
        }
        if (!isDistrict(body.optString("districtId"))) {
            return Answer.error("109", "Invalid district");
        }
        JSONArray names = new JSONArray();
        for (int i = 0; i < subtribes.length(); i++) {
            names.put(new JSONObject().put("name", subtribes.getJSONObject(i).getString("name")));
        }
        JSONObject answer = Answer.ok();
        answer.put("cndobServiceTypes", names);
        return answer.toString();
    }

    static String community(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray subtribes = Data.object("community_dob").getJSONObject("subtribes").optJSONArray(body.optString("serviceType"));
        if (subtribes != null && isDistrict(body.optString("districtId"))) {
            for (int i = 0; i < subtribes.length(); i++) {
                if (subtribes.getJSONObject(i).getString("name").equals(body.optString("caste"))) {
                    JSONObject answer = Answer.ok();
                    answer.put("subCaste", subtribes.getJSONObject(i).getString("community"));
                    return answer.toString();
                }
            }
        }
        return Answer.error("110", "No community found for this sub-tribe");
    }

    private static boolean isDistrict(String id) throws Exception {
        JSONArray districts = Data.object("places").getJSONArray("districts");
        for (int i = 0; i < districts.length(); i++) {
            if (districts.getJSONObject(i).getString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }
}
