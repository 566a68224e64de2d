// Stands in for: the locators behind the gateway: the places of a kind within a radius (metres) of a point
// ("latitude", "longitude", "radius"): MeeSeva centres (Service "esd", Action 3), Wi-Fi hotspots ("hyfi", 3),
// police stations ("POLICESTATIONS", 3) and ration shops ("rationshops", 4), from data/locators.json. None within the radius gets
// the error answer (the ration shops' without a description, whose screen then says that none is within 10 km).
// The police stations' jurisdictions ("POLICESTATIONS"): their names to search (Action 4), one by its id (5) and the
// one whose outline holds a point (6), each with its outline's corners; an unknown id or a point outside every
// outline gets the error answer. The heatwave forecasts ("heatwave", Action 1) of data/heatwave.json, by district:
// that of the district whose centre is nearest the point, within 50 km; farther: the error answer. And the property
// tax that the farm mechanization guidelines screen's code looks up (Service "eseva"): the circles (Action 42) and a
// property's tax due by circle and assessment number (43), of data/property_tax.json, each look-up with a new
// request id; an unknown property gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocatorRoutes {
    private LocatorRoutes() {
    }

    static void register(Routes routes) {
        routes.add("esd", "3", request -> near(request, "meesevaCentres", "centers",
                "No MeeSeva centres found within 10 km of this place"));
        routes.add("hyfi", "3", request -> near(request, "hotspots", "locations",
                "No Wi-Fi hotspots found within 10 km of this place"));
        routes.add("POLICESTATIONS", "3", request -> near(request, "policeStations", "policeStations",
                "No police stations found within 10 km of this place"));
        routes.add("rationshops", "4", request -> near(request, "rationShops", "rationShops", ""));
        routes.add("POLICESTATIONS", "4", LocatorRoutes::jurisdictionNames);
        routes.add("POLICESTATIONS", "5", LocatorRoutes::jurisdictionById);
        routes.add("POLICESTATIONS", "6", LocatorRoutes::jurisdictionAt);
        routes.add("heatwave", "1", LocatorRoutes::forecast);
        routes.add("eseva", "42", LocatorRoutes::taxCircles);
        routes.add("eseva", "43", LocatorRoutes::propertyTax);
    }

    /** Every jurisdiction's id and name ("juridctions", as the gateway spells it). */
    static String jurisdictionNames(Request request) throws Exception {
        request.json();
        JSONArray all = Data.object("locators").getJSONArray("jurisdictions");
        JSONArray names = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            names.put(new JSONObject().put("id", all.getJSONObject(i).getString("id"))
                    .put("name", all.getJSONObject(i).getString("name")));
        }
        JSONObject answer = Answer.ok();
        answer.put("juridctions", names);
        return answer.toString();
    }

    /** The jurisdiction "id" with its outline; unknown: the error answer. */
    static String jurisdictionById(Request request) throws Exception {
        String id = request.json().optString("id");
        JSONArray all = Data.object("locators").getJSONArray("jurisdictions");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return jurisdiction(all.getJSONObject(i));
            }
        }
        return Answer.error("207", "No jurisdiction found for the selected police station");
    }

    /** The jurisdiction whose outline holds the request's point; none: the error answer. */
    static String jurisdictionAt(Request request) throws Exception {
        JSONObject body = request.json();
        double latitude = body.getDouble("latitude");
        double longitude = body.getDouble("longitude");
        JSONArray all = Data.object("locators").getJSONArray("jurisdictions");
        for (int i = 0; i < all.length(); i++) {
            if (holds(all.getJSONObject(i).getJSONArray("coordinates"), latitude, longitude)) {
                return jurisdiction(all.getJSONObject(i));
            }
        }
        return Answer.error("207", "No police station jurisdiction found for this place");
    }

    private static String jurisdiction(JSONObject jurisdiction) throws Exception {
        JSONObject answer = Answer.ok();
        answer.put("juridctions", new JSONArray().put(jurisdiction));
        return answer.toString();
    }

    /** Whether the outline (corners with latitude and longitude) holds the point (ray casting). */
    static boolean holds(JSONArray corners, double latitude, double longitude) throws Exception {
        boolean inside = false;
        for (int i = 0, j = corners.length() - 1; i < corners.length(); j = i++) {
            double yi = corners.getJSONObject(i).getDouble("latitude"), xi = corners.getJSONObject(i).getDouble("longitude");
            double yj = corners.getJSONObject(j).getDouble("latitude"), xj = corners.getJSONObject(j).getDouble("longitude");
            if ((yi > latitude) != (yj > latitude) && longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The places of the data list within the request's radius of its point, as the answer's key; none: error. */
    static String near(Request request, String list, String key, String noneMessage) throws Exception {
        JSONObject body = request.json();
        double latitude = body.getDouble("latitude");
        double longitude = body.getDouble("longitude");
        double radius = body.getDouble("radius");
        JSONArray all = Data.object("locators").getJSONArray(list);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject place = all.getJSONObject(i);
            if (metres(latitude, longitude, place.getDouble("latitude"), place.getDouble("longitude")) <= radius) {
                found.put(place);
            }
        }
        if (found.length() == 0) {
            return Answer.error("206", noneMessage);
        }
        JSONObject answer = Answer.ok();
        answer.put(key, found);
        return answer.toString();
    }

    /** Today's forecast and the days after it of the district nearest the point, within 50 km. */
    static String forecast(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray districts = Data.object("heatwave").getJSONArray("districts");
        JSONObject nearest = null;
        double least = 50000;
        for (int i = 0; i < districts.length(); i++) {
            JSONObject district = districts.getJSONObject(i);
            double distance = metres(body.getDouble("latitude"), body.getDouble("longitude"),
                    district.getDouble("latitude"), district.getDouble("longitude"));
            if (distance <= least) {
                least = distance;
                nearest = district;
            }
        }
        if (nearest == null) {
            return Answer.error("208", "No forecast available for this location");
        }
        JSONObject answer = Answer.ok();
        for (java.util.Iterator<String> keys = nearest.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, nearest.get(key));
        }
        return answer.toString();
    }

    /** Every circle: code and name. */
    static String taxCircles(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("circles", Data.object("property_tax").getJSONArray("circles"));
        return answer.toString();
    }

    /** The tax due of the property "assessmentno" of the circle "circle"; unknown: the error answer. */
    static String propertyTax(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray properties = Data.object("property_tax").getJSONArray("properties");
        for (int i = 0; i < properties.length(); i++) {
            JSONObject property = properties.getJSONObject(i);
            if (property.getString("circle").equals(body.optString("circle"))
                    && property.getString("assessNo").equals(body.optString("assessmentno").trim())) {
                JSONObject answer = Answer.ok();
                for (java.util.Iterator<String> keys = property.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key, property.get(key));
                }
                answer.put("reqId", Data.issue("PT"));
                return answer.toString();
            }
        }
        return Answer.error("209", "No property found with this assessment number in the selected circle");
    }

    /** The distance between two points on the earth, in metres (haversine). */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
