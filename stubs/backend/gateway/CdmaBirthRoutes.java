// Stands in for: the municipal (CDMA) births registry behind MeeSeva, for the certificate that a birth was not
// registered: the lists of its form (Service "MESEVA", Action 182: relations to the child, places of birth,
// locations, delivery types, each {value, text}), the districts with their registry ids (184, "cdmaId"), the
// registration units of a district and location (183, "districtid", "locationid") and the charges (meseva 185:
// as the certificates' charges, with the print charge of each copy asked for, "noofcopies"). From
// data/cdma_birth.json; an unknown unit or service gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class CdmaBirthRoutes {
    private CdmaBirthRoutes() {
    }

    static void register(Routes routes) {
        routes.add("MESEVA", "182", CdmaBirthRoutes::lists);
        routes.add("MESEVA", "183", CdmaBirthRoutes::units);
        routes.add("MESEVA", "184", CdmaBirthRoutes::districts);
        routes.add("meseva", "185", CdmaBirthRoutes::charges);
    }

    static String lists(Request request) throws Exception {
        request.json();
        JSONObject data = Data.object("cdma_birth");
        JSONObject answer = Answer.ok();
        for (String name : new String[]{"lstChildRelation", "lstPlaceOfBirth", "lstLocation", "lstDeliveryType"}) {
            answer.put(name, data.getJSONArray(name));
        }
        return answer.toString();
    }

    static String districts(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("districtdetails", Data.object("cdma_birth").getJSONArray("districts"));
        return answer.toString();
    }

    /** The registration units ("id", "name") of the district "districtid" (its cdmaId) at the location "locationid". */
    static String units(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject district = Data.object("cdma_birth").getJSONObject("units").optJSONObject(body.optString("districtid"));
        JSONArray units = district == null ? null : district.optJSONArray(body.optString("locationid"));
        if (units == null) {
            return Answer.error("601", "No registration units found");
        }
        JSONObject answer = Answer.ok();
        answer.put("cdmaunits", units);
        return answer.toString();
    }

    static String charges(Request request) throws Exception {
        JSONObject answer = new JSONObject(CertificateRoutes.charges(request));
        if ("000".equals(answer.optString("resCode"))) {
            int copies = Integer.parseInt(request.json().optString("noofcopies", "1"));
            answer.put("printCharges", copies * Data.object("cdma_birth").getInt("printChargeEachCopy"));
        }
        return answer.toString();
    }
}
