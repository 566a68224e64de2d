// Stands in for: the transport department's look-ups of the RTA services (Service "RTAFEST"): its districts
// ("districts"), a district's RTA offices ("rtaCenters") and mandals ("mandals"), and the assembly
// constituencies ("assemblies"; answered as a string, lstassemblies, as the screen parses it). The Actions are
// named here: the code does not show them. The records are those of data/rtafest.json; an unknown district
// gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class RtaFestRoutes {
    private RtaFestRoutes() {
    }

    static void register(Routes routes) {
        routes.add("RTAFEST", "districts", RtaFestRoutes::districts);
        routes.add("RTAFEST", "rtaCenters", request -> ofDistrict(request, "offices"));
        routes.add("RTAFEST", "mandals", request -> ofDistrict(request, "mandals"));
        routes.add("RTAFEST", "assemblies", RtaFestRoutes::assemblies);
    }

    static String districts(Request request) throws Exception {
        request.json();
        JSONArray districts = new JSONArray();
        JSONArray all = Data.object("rtafest").getJSONArray("districts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject district = all.getJSONObject(i);
            districts.put(new JSONObject().put("code", district.getString("code")).put("name", district.getString("name")));
        }
        return Answer.ok().put("districts", districts).toString();
    }

    /** A district's offices or mandals, under the same key. */
    static String ofDistrict(Request request, String key) throws Exception {
        String districtId = request.json().optString("districtId");
        JSONArray all = Data.object("rtafest").getJSONArray("districts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code").equals(districtId)) {
                return Answer.ok().put(key, all.getJSONObject(i).getJSONArray(key)).toString();
            }
        }
        return Answer.error("101", "Unknown district");
    }

    static String assemblies(Request request) throws Exception {
        request.json();
        return Answer.ok().put("lstassemblies", Data.object("rtafest").getJSONArray("assemblies").toString()).toString();
    }
}
