// Stands in for: the MeeSeva look-ups that many service screens share, asked for by the main activity: districts
// (Action 2), the mandals of a district (3) and the villages of a mandal (4), under Service "meseva" and, for the
// newer screens, "MESEVA"; the relations of an applicant (meseva 6, and 150 for the newer screens); a new application number for a service with
// the documents it needs (MESEVA 1, 144 and 245, the ACTION_MEESEVA_GET_APPLICATION_NUMBER… of the app's
// Constants); whether the courier serves a pincode (MESEVA 151). The places and pincodes are those of
// data/places.json, the relations data/relations.json, the services data/applications.json; an issued number is
// stored (Data.save) with the service and the mobile number that asked for it.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class LookupRoutes {
    private LookupRoutes() {
    }

    static void register(Routes routes) {
        for (String service : new String[]{"meseva", "MESEVA"}) {
            routes.add(service, "2", LookupRoutes::districts);
            routes.add(service, "3", LookupRoutes::mandals);
            routes.add(service, "4", LookupRoutes::villages);
        }
        routes.add("meseva", "6", LookupRoutes::relations);
        routes.add("meseva", "150", LookupRoutes::relations);
        for (String action : new String[]{"1", "144", "245"}) {
            routes.add("MESEVA", action, LookupRoutes::applicationNumber);
        }
        routes.add("MESEVA", "151", LookupRoutes::courierPincode);
    }

    /** Every district: id and name. */
    static String districts(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        JSONArray districts = Data.object("places").getJSONArray("districts");
        JSONArray list = idsAndNames(districts);
        for (int i = 0; i < districts.length(); i++) {
            if (districts.getJSONObject(i).has("cdmaId")) {
                list.getJSONObject(i).put("cdmaId", districts.getJSONObject(i).getString("cdmaId"));
            }
        }
        answer.put("districtdetails", list);
        return answer.toString();
    }

    /** The mandals of the district "districtId"; an unknown district gets the error answer. */
    static String mandals(Request request) throws Exception {
        JSONObject district = find(Data.object("places").getJSONArray("districts"), request.json().optString("districtId"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        JSONObject answer = Answer.ok();
        answer.put("mandals", idsAndNames(district.getJSONArray("mandals")));
        return answer.toString();
    }

    /** The villages of the mandal "mandalId" of the district "districtId"; an unknown one gets the error answer. */
    static String villages(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject district = find(Data.object("places").getJSONArray("districts"), body.optString("districtId"));
        JSONObject mandal = district == null ? null : find(district.getJSONArray("mandals"), body.optString("mandalId"));
        if (mandal == null) {
            return Answer.error("102", "Invalid mandal");
        }
        JSONObject answer = Answer.ok();
        answer.put("villages", idsAndNames(mandal.getJSONArray("villages")));
        return answer.toString();
    }

    static String relations(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("relationDetail", Data.array("relations"));
        return answer.toString();
    }

    /**
     * A new number for the service "Service" of the body (its prefix and a sequence), kept with the service and the
     * caller's "mobileNo", and the documents that the service needs; an unknown service gets the error answer.
     */
    static String applicationNumber(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject service = Data.object("applications").optJSONObject(body.optString("Service"));
        if (service == null) {
            return Answer.error("103", "Service not available");
        }
        JSONObject record = new JSONObject();
        record.put("service", body.optString("Service"));
        record.put("mobileNo", body.optString("mobileNo"));
        JSONObject answer = Answer.ok();
        answer.put("applicationNo", Data.save(service.getString("prefix"), record));
        answer.put("documents", service.getJSONArray("documents"));
        return answer.toString();
    }

    /** "000" when the courier serves the body's "pincode", else the error answer. */
    static String courierPincode(Request request) throws Exception {
        String pincode = request.json().optString("pincode");
        JSONArray pincodes = Data.object("places").getJSONArray("courierPincodes");
        for (int i = 0; i < pincodes.length(); i++) {
            if (pincodes.getString(i).equals(pincode)) {
                return Answer.ok().toString();
            }
        }
        return Answer.error("104", "Courier service is not available for this pincode");
    }

    private static JSONObject find(JSONArray places, String id) throws Exception {
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("id").equals(id)) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    /** The places without the places within them. */
    private static JSONArray idsAndNames(JSONArray places) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            list.put(new JSONObject().put("id", place.getString("id")).put("name", place.getString("name")));
        }
        return list;
    }
}
