// Stands in for: the northern power distribution company's MeeSeva services. The charges of an NPDCL service
// (Service "meseva", Action "160", the body's "Service", e.g. NPDCL_REPAY, as the certificates' charges of
// data/certificate_fees.json), the relations of an informant (MESEVA 169) and an earlier application found by its
// number (MESEVA 178, "applicationno": its consumer, category, loads and the amounts paid and due), from
// data/npdcl.json. An unknown application number gets the error answer.
// For the name change and the category or load change (MESEVA, "discomid" 1): the circles (161), a circle's
// divisions (162, "circleid"), a division's sub-divisions (163, "circleid", "divisionid"), a circle's EROs (164,
// "circleid", or "circleId" as the category change sends it), the social groups (165), the categories of supply
// (166), the location types (167), the ID proofs (168), the document proofs (170), the kinds of change (174), the
// load categories (175) and a category's sub-categories (176, "catid"). The charges of a category of supply: for
// a name change its registration and inspection charges (meseva 181, "servicetypeid"), for a category or load
// change also the development and security charges for each kilowatt (or part) of the connected load (MESEVA 173,
// "servicetypeid", "connectedload" in watts); the user and delivery charges of the load change (MESEVA 172,
// "service", "deliverytype") as the certificates' charges. An unknown circle, division, category or a load that
// is not a positive number of watts gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class NpdclRoutes {
    private NpdclRoutes() {
    }

    static void register(Routes routes) {
        routes.add("meseva", "160", CertificateRoutes::charges);
        routes.add("MESEVA", "169", NpdclRoutes::relations);
        routes.add("MESEVA", "178", NpdclRoutes::oldApplication);
        routes.add("MESEVA", "161", request -> list(request, "circledetails", Data.object("npdcl").getJSONArray("circles")));
        routes.add("MESEVA", "162", request -> list(request, "divisiondetails", circle(request).optJSONArray("divisions")));
        routes.add("MESEVA", "163", NpdclRoutes::subDivisions);
        routes.add("MESEVA", "164", request -> list(request, "erodetails", circle(request).optJSONArray("eros")));
        routes.add("MESEVA", "165", request -> list(request, "socialgroupdetails", Data.object("npdcl").getJSONArray("socialGroups")));
        routes.add("MESEVA", "166", request -> list(request, "catTypedetails", Data.object("npdcl").getJSONArray("categoryTypes")));
        routes.add("MESEVA", "167", request -> list(request, "locationTypedetails", Data.object("npdcl").getJSONArray("locationTypes")));
        routes.add("MESEVA", "168", request -> list(request, "idproofdetails", Data.object("npdcl").getJSONArray("idProofs")));
        routes.add("MESEVA", "170", request -> list(request, "docdetails", Data.object("npdcl").getJSONArray("documentProofs")));
        routes.add("MESEVA", "174", request -> list(request, "subservices", Data.object("npdcl").getJSONArray("changeTypes")));
        routes.add("MESEVA", "175", request -> list(request, "categoryDetail", Data.object("npdcl").getJSONArray("loadCategories")));
        routes.add("MESEVA", "176", NpdclRoutes::subCategories);
        routes.add("meseva", "181", request -> categoryCharges(request, false));
        routes.add("MESEVA", "173", request -> categoryCharges(request, true));
        routes.add("MESEVA", "172", NpdclRoutes::loadChangeCharges);
    }

    static String relations(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("relationDetail", Data.object("npdcl").getJSONArray("relations"));
        return answer.toString();
    }

    /** The items "id" and "name" of a list under the name that the screen reads; no list is the error answer. */
    static String list(Request request, String name, JSONArray items) throws Exception {
        request.json();
        if (items == null) {
            return Answer.error("302", "No such circle or division");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            list.put(new JSONObject().put("id", item.getString("id")).put("name", item.getString("name")));
        }
        JSONObject answer = Answer.ok();
        answer.put(name, list);
        return answer.toString();
    }

    /** The circle "circleid" (or "circleId") of the body, or an empty one (no lists) for an unknown circle. */
    private static JSONObject circle(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject circle = find(Data.object("npdcl").getJSONArray("circles"), body.optString("circleid", body.optString("circleId")));
        return circle == null ? new JSONObject() : circle;
    }

    static String subDivisions(Request request) throws Exception {
        JSONObject division = find(circle(request).optJSONArray("divisions"), request.json().optString("divisionid"));
        return list(request, "subDivisiondetails", division == null ? null : division.getJSONArray("subDivisions"));
    }

    static String subCategories(Request request) throws Exception {
        JSONObject category = find(Data.object("npdcl").getJSONArray("loadCategories"), request.json().optString("catid"));
        if (category == null) {
            return Answer.error("303", "Invalid load category");
        }
        return list(request, "subCatDetails", category.getJSONArray("subCategories"));
    }

    /**
     * The charges of the category of supply "servicetypeid"; withLoad, the development and security charges of
     * each kilowatt (or part) of "connectedload" (watts) too.
     */
    static String categoryCharges(Request request, boolean withLoad) throws Exception {
        JSONObject body = request.json();
        JSONObject category = find(Data.object("npdcl").getJSONArray("categoryTypes"), body.optString("servicetypeid"));
        if (category == null) {
            return Answer.error("304", "Invalid category of supply");
        }
        long kilowatts = 0;
        if (withLoad) {
            String load = body.optString("connectedload");
            if (!load.matches("[0-9]{1,9}") || Long.parseLong(load) <= 0) {
                return Answer.error("305", "Invalid connected load");
            }
            kilowatts = (Long.parseLong(load) + 999) / 1000;
        }
        JSONObject answer = Answer.ok();
        answer.put("developmentCharges", kilowatts * category.getLong("developmentPerKw"));
        answer.put("securityCharges", kilowatts * category.getLong("securityPerKw"));
        answer.put("registrationCharges", category.getLong("registrationCharges"));
        answer.put("inspectionCharges", category.getLong("inspectionCharges"));
        return answer.toString();
    }

    /** The user, delivery and challan charges of the service "service" for the delivery type "deliverytype". */
    static String loadChangeCharges(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject fees = Data.object("certificate_fees");
        JSONObject service = fees.getJSONObject("services").optJSONObject(body.optString("service"));
        JSONObject delivery = fees.getJSONObject("deliveryTypes").optJSONObject(body.optString("deliverytype"));
        if (service == null || delivery == null) {
            return Answer.error("105", "Service not available");
        }
        JSONObject answer = Answer.ok();
        answer.put("userCharges", service.getInt("userCharges"));
        answer.put("challanAmount", service.getInt("challanAmount"));
        answer.put("deliveryCharges", delivery.getInt("deliveryCharges"));
        return answer.toString();
    }

    private static JSONObject find(JSONArray items, String id) throws Exception {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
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
