// Stands in for: the informational and police services behind the gateway (Service "POLICESTATIONS"): the
// police stations (Action 8), a petition's status by its id (7) and whether an FIR of a station can be printed
// (9); the Aadhaar centres of a mandal (Service "AADHAR", Action 26) with the districts (24) and mandals (25) to
// pick it from. The stations, FIRs and petitions are those of data/police.json, the places data/places.json, the
// centres data/aadhaar_centers.json (by mandal id). The farm machinery (Service "agriculture"): the subsidy
// categories (Action 1) and a category's subsidy patterns (2); the price types (3), the machine categories of a
// type (4), their sub types (5), the manufacturers (6) and the prices by scheme (7) of data/farm.json. An unknown
// number, place or choice gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class InfoRoutes {
    private InfoRoutes() {
    }

    static void register(Routes routes) {
        routes.add("POLICESTATIONS", "7", InfoRoutes::petitionStatus);
        routes.add("POLICESTATIONS", "8", InfoRoutes::policeStations);
        routes.add("POLICESTATIONS", "9", InfoRoutes::firPrint);
        routes.add("AADHAR", "24", InfoRoutes::aadhaarDistricts);
        routes.add("AADHAR", "25", InfoRoutes::aadhaarMandals);
        routes.add("AADHAR", "26", InfoRoutes::aadhaarCenters);
        routes.add("agriculture", "1", InfoRoutes::subsidyCategories);
        routes.add("agriculture", "2", InfoRoutes::subsidyPatterns);
        routes.add("agriculture", "3", request -> priceChoices(request));
        routes.add("agriculture", "4", request -> priceChoices(request, "Type"));
        routes.add("agriculture", "5", request -> priceChoices(request, "Type", "Machine"));
        routes.add("agriculture", "6", request -> priceChoices(request, "Type", "Machine", "SubMachine"));
        routes.add("agriculture", "7", InfoRoutes::prices);
    }

    /** The status of the petition "petitionid". */
    static String petitionStatus(Request request) throws Exception {
        JSONObject petition = find(Data.object("police").getJSONArray("petitions"), "petitionid",
                request.json().optString("petitionid"));
        if (petition == null) {
            return Answer.error("201", "No petition found with this ID");
        }
        JSONObject answer = Answer.ok();
        answer.put("petitionStatus", petition.getString("status"));
        return answer.toString();
    }

    /** Every police station: id and name. */
    static String policeStations(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("policeStations", idsAndNames(Data.object("police").getJSONArray("stations")));
        return answer.toString();
    }

    /** The FIR "firno" of the station "psid": found, or the error answer. */
    static String firPrint(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject fir = find(Data.object("police").getJSONArray("firs"), "firno", body.optString("firno"));
        if (fir == null || !fir.getString("psid").equals(body.optString("psid"))) {
            return Answer.error("202", "FIR not found in the selected police station");
        }
        return Answer.ok().toString();
    }

    /** Every district: id and name. */
    static String aadhaarDistricts(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("districts", idsAndNames(Data.object("places").getJSONArray("districts")));
        return answer.toString();
    }

    /** The mandals of the district "districtid". */
    static String aadhaarMandals(Request request) throws Exception {
        JSONObject district = find(Data.object("places").getJSONArray("districts"), "id", request.json().optString("districtid"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        JSONObject answer = Answer.ok();
        answer.put("mandals", idsAndNames(district.getJSONArray("mandals")));
        return answer.toString();
    }

    /** The Aadhaar centres of the mandal "mandalid" of the district "districtid"; none there gets the error answer. */
    static String aadhaarCenters(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject district = find(Data.object("places").getJSONArray("districts"), "id", body.optString("districtid"));
        JSONObject mandal = district == null ? null : find(district.getJSONArray("mandals"), "id", body.optString("mandalid"));
        JSONArray centers = mandal == null ? null : Data.object("aadhaar_centers").optJSONArray(mandal.getString("id"));
        if (centers == null) {
            return Answer.error("203", "No Aadhaar centres found in the selected mandal");
        }
        JSONObject answer = Answer.ok();
        answer.put("centers", centers);
        return answer.toString();
    }

    /** The machine categories that subsidies are given for: id and name. */
    static String subsidyCategories(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("patterns", idsAndNames(Data.object("farm").getJSONArray("subsidyCategories")));
        return answer.toString();
    }

    /** The subsidy patterns of the category "id"; an unknown category or one with none gets the error answer. */
    static String subsidyPatterns(Request request) throws Exception {
        JSONObject category = find(Data.object("farm").getJSONArray("subsidyCategories"), "id", request.json().optString("id"));
        if (category == null || category.getJSONArray("patterns").length() == 0) {
            return Answer.error("204", "No subsidy patterns found for the selected category");
        }
        JSONObject answer = Answer.ok();
        answer.put("patterns", category.getJSONArray("patterns"));
        return answer.toString();
    }

    /** The JSON keys of the price list for the request's keys: Type, Machine, SubMachine, manufacturer. */
    private static final String[][] PRICE_KEYS = {
            {"Type", "type"}, {"Machine", "machine"}, {"SubMachine", "subMachine"}, {"manufacturer", "manufacturer"}};

    /**
     * The choices of the next level of the price list (price types, machines, sub types or manufacturers) for the
     * levels chosen in the request (named by keys), each once, as "priceTypes" names; none gets the error answer.
     */
    static String priceChoices(Request request, String... keys) throws Exception {
        JSONObject body = request.json();
        JSONArray prices = matchingPrices(body, keys.length);
        String next = PRICE_KEYS[keys.length][1];
        JSONArray choices = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < prices.length(); i++) {
            String name = prices.getJSONObject(i).getString(next);
            if (seen.add(name)) {
                choices.put(new JSONObject().put("name", name));
            }
        }
        if (choices.length() == 0) {
            return Answer.error("205", "No details found for the selected options");
        }
        JSONObject answer = Answer.ok();
        answer.put("priceTypes", choices);
        return answer.toString();
    }

    /** The prices by scheme of the machine chosen to its manufacturer; none gets the error answer. */
    static String prices(Request request) throws Exception {
        JSONArray prices = matchingPrices(request.json(), PRICE_KEYS.length);
        if (prices.length() == 0 || prices.getJSONObject(0).getJSONArray("price").length() == 0) {
            return Answer.error("205", "No details found for the selected options");
        }
        JSONObject answer = Answer.ok();
        answer.put("price", prices.getJSONObject(0).getJSONArray("price"));
        return answer.toString();
    }

    /** The entries of the price list that match the first levels of the request. */
    private static JSONArray matchingPrices(JSONObject body, int levels) throws Exception {
        JSONArray all = Data.object("farm").getJSONArray("prices");
        JSONArray matching = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            boolean matches = true;
            for (int level = 0; level < levels; level++) {
                matches &= entry.getString(PRICE_KEYS[level][1]).equals(body.optString(PRICE_KEYS[level][0]));
            }
            if (matches) {
                matching.put(entry);
            }
        }
        return matching;
    }

    /** The ids and names of places (stations, districts, mandals), without what they hold. */
    private static JSONArray idsAndNames(JSONArray places) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            list.put(new JSONObject().put("id", place.getString("id")).put("name", place.getString("name")));
        }
        return list;
    }

    /** The item of list whose key equals value, or null. */
    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && item.optString(key).equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
