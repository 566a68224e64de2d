// Stands in for: the RTA's transfer of ownership of a vehicle (Service "RTAFEST"), as a buyer takes it up: the owner
// types and nationalities (Action 69), the seller's application found by the vehicle's number and the seller's
// reference number (65), the buyer's verification against it (66), and the fees of the transfer (67). The sellers'
// applications are in data/rta_transfer.json; an unknown vehicle or reference number gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class RtaTransferRoutes {
    private RtaTransferRoutes() {
    }

    static void register(Routes routes) {
        routes.add("RTAFEST", "69", RtaTransferRoutes::ownerTypes);
        routes.add("RTAFEST", "65", RtaTransferRoutes::sellersApplication);
        routes.add("RTAFEST", "66", RtaTransferRoutes::buyerVerification);
        routes.add("RTAFEST", "67", RtaTransferRoutes::fees);
    }

    static String ownerTypes(Request request) throws Exception {
        request.json();
        JSONObject data = Data.object("rta_transfer");
        return Answer.ok().put("ownertypes", data.getJSONArray("ownertypes")).put("nationality", data.getJSONArray("nationality")).toString();
    }

    /** The seller's application for this vehicle and reference number: whether a vehicle id is asked, and the check's id. */
    static String sellersApplication(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject application = application(body.optString("vehicleregno"), body.optString("sellerreferenceno"));
        if (application == null) {
            return Answer.error("101", "No transfer application with this vehicle and reference number");
        }
        if (!application.getString("entityCd").equals(body.optString("ownertypecode"))) {
            return Answer.error("102", "The ownership type does not match the seller's application");
        }
        return Answer.ok().put("failed_count_exceeded", false).put("requiredVehicleId", "N").put("requestId", Data.issue("TOW")).toString();
    }

    /**
     * The buyer checked against the application: the vehicle's record, the districts and mandals for the new address,
     * and the match of the buyer's details and photo (matched when the buyer's name and photo were sent).
     */
    static String buyerVerification(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject application = application(body.optString("vehicleregno"), body.optString("sellerreferenceno"));
        if (application == null) {
            return Answer.error("101", "No transfer application with this vehicle and reference number");
        }
        JSONObject answer = Answer.ok();
        for (java.util.Iterator<String> keys = application.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("fees")) {
                answer.put(key, application.get(key));
            }
        }
        JSONArray districtCodes = new JSONArray(), districtNames = new JSONArray(), mandalCodes = new JSONArray(), mandalNames = new JSONArray();
        JSONArray districts = Data.object("rtafest").getJSONArray("districts");
        for (int i = 0; i < districts.length(); i++) {
            JSONObject district = districts.getJSONObject(i);
            districtCodes.put(district.getString("code"));
            districtNames.put(district.getString("name"));
            JSONArray mandals = district.getJSONArray("mandals");
            for (int j = 0; j < mandals.length(); j++) {
                mandalCodes.put(mandals.getJSONObject(j).getString("code"));
                mandalNames.put(mandals.getJSONObject(j).getString("name"));
            }
        }
        String matched = body.optString("name").isEmpty() || body.optString("inputphoto").isEmpty() ? "NOT MATCHED" : "MATCHED";
        return answer.put("buyerName", body.optString("name")).put("dgmatchstatus", matched).put("photomatchstatus", matched)
                .put("distcdlist", districtCodes).put("distdescriptionlist", districtNames)
                .put("mandalcdlist", mandalCodes).put("mandaldescriptionlist", mandalNames).toString();
    }

    /** The fees of the transfer of that application. */
    static String fees(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject application = application(body.optString("vehicleregno"), body.optString("referenceno"));
        if (application == null) {
            return Answer.error("101", "No transfer application with this vehicle and reference number");
        }
        return Answer.ok().put("items", application.getJSONArray("fees")).toString();
    }

    private static JSONObject application(String regNo, String referenceNo) throws Exception {
        JSONArray applications = Data.object("rta_transfer").getJSONArray("applications");
        for (int i = 0; i < applications.length(); i++) {
            JSONObject application = applications.getJSONObject(i);
            if (application.getString("regno").equalsIgnoreCase(regNo.trim()) && application.getString("referenceno").equalsIgnoreCase(referenceNo.trim())) {
                return application;
            }
        }
        return null;
    }
}
