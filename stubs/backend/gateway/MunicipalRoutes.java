// Stands in for: the municipal and panchayat services behind the gateway. The gram panchayats' property tax
// (Service "dma"): the districts (Action 6), the mandals of a district (7), the panchayats of a mandal (8) and the tax
// due on an assessment number (9). Under Service "ESEVA": a GHMC trade licence by its number (94), the road types
// and their rates (95) and the renewal fee of a plinth area on a road type (96); the panchayat mutation districts,
// mandals and panchayats (98, 99, 100) and a mutation application by its number (101); the construction workers'
// board registration (79) and renewal (81) charges. Under Service "meseva": the municipal (CDMA) registration units
// of births and deaths (89) and the records of a unit by year, registration number and gender (91); the GHMC
// look-ups of circles (301), genders (304), places of birth or death (305), attention types (307) and death types
// (309), and the CDMA lists of locations, places of birth and relations (310); the GHMC wards of a circle (302),
// localities of a ward (303), hospitals of a locality (306) and causes of death (308), the GHMC records found by a
// birth's or death's details with their acknowledgement numbers (61, 66, 67), a record by its acknowledgement number
// (62, 68), a certificate's charges (63) and whether a birth or death asked to be certified as not registered is held
// after all (MESEVA 273, 274); the CDMA record of a certificate (90) or correction (225, 228) by registration unit,
// year and number, the hospitals of a unit (227), the births found by their details (232, 233) and the charges of
// a certificate (92, 230). The places, assessments, mutations, licences, rates and birth and death records are
// those of data/municipal.json; an unknown place or number gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class MunicipalRoutes {
    private MunicipalRoutes() {
    }

    static void register(Routes routes) {
        routes.add("dma", "6", MunicipalRoutes::taxDistricts);
        routes.add("dma", "7", MunicipalRoutes::taxMandals);
        routes.add("dma", "8", MunicipalRoutes::taxPanchayats);
        routes.add("dma", "9", MunicipalRoutes::propertyTax);
        routes.add("ESEVA", "94", MunicipalRoutes::tradeLicence);
        routes.add("ESEVA", "95", MunicipalRoutes::roadTypes);
        routes.add("ESEVA", "96", MunicipalRoutes::tradeLicenceFee);
        routes.add("ESEVA", "98", MunicipalRoutes::taxDistricts);
        routes.add("ESEVA", "99", request -> mutationPlace(request, "mandalList"));
        routes.add("ESEVA", "100", request -> mutationPlace(request, "panchayatsList"));
        routes.add("ESEVA", "101", MunicipalRoutes::mutation);
        routes.add("ESEVA", "79", MunicipalRoutes::workersBoardCharges);
        routes.add("ESEVA", "81", MunicipalRoutes::workersBoardCharges);
        routes.add("meseva", "89", MunicipalRoutes::registrationUnits);
        routes.add("meseva", "91", MunicipalRoutes::birthDeathRecords);
        routes.add("meseva", "301", request -> ghmcList(request, "circleType"));
        routes.add("meseva", "304", request -> ghmcList(request, "getGenderList"));
        routes.add("meseva", "305", request -> ghmcList(request, "getDeathAtList"));
        routes.add("meseva", "307", request -> ghmcList(request, "getAttentionType"));
        routes.add("meseva", "309", request -> ghmcList(request, "typeofDeath"));
        routes.add("meseva", "310", MunicipalRoutes::cdmaDetails);
        for (String action : new String[]{"61", "66", "67"}) {
            routes.add("meseva", action, MunicipalRoutes::ghmcSearch);
        }
        routes.add("meseva", "62", MunicipalRoutes::ghmcRecord);
        routes.add("meseva", "68", MunicipalRoutes::ghmcRecord);
        routes.add("meseva", "63", MunicipalRoutes::ghmcCharges);
        routes.add("meseva", "90", MunicipalRoutes::cdmaRecord);
        routes.add("meseva", "225", MunicipalRoutes::cdmaBirth);
        routes.add("meseva", "228", MunicipalRoutes::cdmaBirth);
        routes.add("meseva", "227", MunicipalRoutes::hospitals);
        routes.add("meseva", "233", request -> cdmaBirthSearch(request, "birthCorrectionSearch"));
        routes.add("meseva", "232", request -> cdmaBirthSearch(request, "chaildNameIncusionSearch"));
        routes.add("meseva", "92", request -> cdmaCharges(request, false));
        routes.add("meseva", "302", request -> ghmcPlaces(request, "circleNo", "wards", "wardType"));
        routes.add("meseva", "303", request -> ghmcPlaces(request, "wardNo", "localities", "localityType"));
        routes.add("meseva", "306", request -> ghmcPlaces(request, "localityId", "hospitals", "getHospitalsList"));
        routes.add("meseva", "308", MunicipalRoutes::deathCauses);
        routes.add("MESEVA", "273", request -> ghmcDuplicate(request, "births", "ChildFirstName", "childFirstName", "DateofBirth", "dateOfBirth"));
        routes.add("MESEVA", "274", request -> ghmcDuplicate(request, "deaths", "DeceasedName", "deceasedName", "DateofDeath", "dateOfDeath"));
        routes.add("meseva", "230", request -> cdmaCharges(request, true));
    }

    /**
     * The GHMC records of a circle ("circleNo") and gender found by the date of birth ("dateOfBirth") or of death
     * ("dateOfDeath", and the deceased's name when given), with their acknowledgement numbers.
     */
    static String ghmcSearch(Request request) throws Exception {
        JSONObject body = request.json();
        boolean birth = body.has("dateOfBirth");
        JSONArray records = Data.object("municipal").getJSONObject("ghmcRecords").getJSONArray(birth ? "births" : "deaths");
        JSONArray found = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("circleNo").equals(body.optString("circleNo")) && record.getString("sex").equals(body.optString("gender"))
                    && record.getString(birth ? "dateOfBirth" : "dateOfDeath").equals(body.optString(birth ? "dateOfBirth" : "dateOfDeath"))
                    && (birth || record.getString("deceasedName").toLowerCase().contains(body.optString("deceasedName").trim().toLowerCase()))) {
                found.put(record);
            }
        }
        if (found.length() == 0) {
            return Answer.error("104", "No records found for the details");
        }
        JSONObject answer = Answer.ok();
        answer.put(birth ? "birthRecords" : "deathRecords", found);
        return answer.toString();
    }

    /** A GHMC birth or death record by its acknowledgement number ("ackNo"). */
    static String ghmcRecord(Request request) throws Exception {
        String ackNo = request.json().optString("ackNo").trim();
        JSONObject records = Data.object("municipal").getJSONObject("ghmcRecords");
        JSONObject record = find(records.getJSONArray("births"), "ackNo", ackNo);
        if (record == null) {
            record = find(records.getJSONArray("deaths"), "ackNo", ackNo);
        }
        if (record == null) {
            return Answer.error("104", "No record found for the acknowledgement number");
        }
        return copy(record, Answer.ok()).toString();
    }

    /**
     * The GHMC wards of a circle, localities of a ward or hospitals of a locality (by the body's key); a known
     * locality without hospitals has an empty list.
     */
    static String ghmcPlaces(Request request, String key, String places, String list) throws Exception {
        JSONObject lookups = Data.object("municipal").getJSONObject("ghmcLookups");
        String id = request.json().optString(key);
        JSONArray found = lookups.getJSONObject(places).optJSONArray(id);
        if (found == null && "hospitals".equals(places)) {
            for (Iterator<String> wards = lookups.getJSONObject("localities").keys(); wards.hasNext(); ) {
                if (find(lookups.getJSONObject("localities").getJSONArray(wards.next()), "localityID", id) != null) {
                    found = new JSONArray();
                }
            }
        }
        if (found == null) {
            return Answer.error("104", "No records found");
        }
        JSONObject answer = Answer.ok();
        answer.put(list, found);
        return answer.toString();
    }

    static String deathCauses(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("getDeathCauseList", Data.object("municipal").getJSONObject("ghmcLookups").getJSONArray("deathCauses"));
        return answer.toString();
    }

    /**
     * Whether GHMC already holds the birth (or death) that a non-availability certificate is asked for: "status" "Y"
     * when no record of that whole name (the body's nameKey, the record's field, in any case) and date is held, else
     * the record's acknowledgement number.
     */
    static String ghmcDuplicate(Request request, String list, String nameKey, String field, String dateKey, String dateField) throws Exception {
        JSONObject body = request.json();
        JSONArray records = Data.object("municipal").getJSONObject("ghmcRecords").getJSONArray(list);
        JSONObject answer = Answer.ok();
        answer.put("status", "Y");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString(dateField).equals(body.optString(dateKey).trim())
                    && record.getString(field).equalsIgnoreCase(body.optString(nameKey).trim())) {
                answer.put("status", "Already registered under the acknowledgement number " + record.getString("ackNo"));
            }
        }
        return answer.toString();
    }

    /** The GHMC certificate's charges: the service amount for each copy ("noOfCopies"), with delivery for "02". */
    static String ghmcCharges(Request request) throws Exception {
        JSONObject body = request.json();
        int copies = copies(body.optString("noOfCopies"));
        if (copies <= 0) {
            return Answer.error("106", "Invalid number of copies");
        }
        JSONObject charges = Data.object("municipal").getJSONObject("ghmcCharges");
        JSONObject answer = Answer.ok();
        answer.put("serviceAmount", copies * charges.getInt("serviceAmount"));
        answer.put("userCharges", charges.getInt("userCharges"));
        answer.put("deliveryCharges", "02".equals(body.optString("deliveryType")) ? charges.getInt("deliveryCharges") : 0);
        answer.put("challanAmount", charges.getInt("challanAmount"));
        return answer.toString();
    }

    /** A municipal birth ("serviceType" "01") or death record by registration unit, year and number. */
    static String cdmaRecord(Request request) throws Exception {
        JSONObject body = request.json();
        boolean birth = "01".equals(body.optString("serviceType"));
        JSONObject record = registration(birth ? "births" : "deaths", body.optString("regunitid"), body.optString("regyear"), body.optString("regno"));
        if (record == null) {
            return Answer.error("104", "No record found for the registration details");
        }
        JSONObject answer = Answer.ok();
        answer.put(birth ? "birthDetail" : "deathDetail", record);
        return answer.toString();
    }

    /** A municipal birth record by registration unit ("regunitid"), number ("Regno") and year, for a correction. */
    static String cdmaBirth(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject record = registration("births", body.optString("regunitid"), body.optString("regyear"), body.optString("Regno"));
        if (record == null) {
            return Answer.error("104", "No record found for the registration details");
        }
        return copy(record, Answer.ok()).toString();
    }

    /** The hospitals ("hospcode", "hosname") of a registration unit ("regunitid"). */
    static String hospitals(Request request) throws Exception {
        JSONArray hospitals = Data.object("municipal").getJSONObject("birthDeath").getJSONObject("hospitals").optJSONArray(request.json().optString("regunitid"));
        if (hospitals == null) {
            return Answer.error("104", "No hospitals found for the registration unit");
        }
        JSONObject answer = Answer.ok();
        answer.put("hospitaldetails", hospitals);
        return answer.toString();
    }

    /** The municipal birth records of a registration unit, year and gender (and the parents' names that are given). */
    static String cdmaBirthSearch(Request request, String list) throws Exception {
        JSONObject body = request.json();
        JSONArray records = Data.object("municipal").getJSONObject("birthDeath").getJSONArray("births");
        JSONArray found = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("regUnitId").equals(body.optString("regunitid")) && record.getString("regYear").equals(body.optString("regyear"))
                    && record.getString("sex").equals(body.optString("gender"))
                    && record.getString("fatherName").toLowerCase().contains(body.optString("fname").toLowerCase())
                    && record.getString("motherName").toLowerCase().contains(body.optString("mname").toLowerCase())) {
                found.put(record);
            }
        }
        if (found.length() == 0) {
            return Answer.error("104", "No records found for the details");
        }
        JSONObject answer = Answer.ok();
        answer.put(list, found);
        answer.put("totalCount", String.valueOf(found.length()));
        return answer.toString();
    }

    /**
     * The municipal certificate's charges for the copies asked for ("noOfCopies", or "noofcopies" under the names of
     * Action 230), the courier's for delivery "02".
     */
    static String cdmaCharges(Request request, boolean underscored) throws Exception {
        JSONObject body = request.json();
        int copies = copies(underscored ? body.optString("noofcopies") : body.optString("noOfCopies"));
        if (copies <= 0) {
            return Answer.error("106", "Invalid number of copies");
        }
        boolean courier = "02".equals(underscored ? body.optString("deliverytype") : body.optString("deliveryType"));
        JSONObject charges = Data.object("municipal").getJSONObject("birthDeath").getJSONObject("charges");
        int service = charges.getInt("serviceAmount");
        int user = charges.getInt("userCharge");
        int statutory = copies * charges.getInt("statuaryCharge");
        int challan = charges.getInt("challanAmount");
        int delivery = courier ? charges.getInt("courierCharge") : 0;
        JSONObject answer = Answer.ok();
        answer.put(underscored ? "service_Amount" : "serviceAmount", service);
        answer.put(underscored ? "user_Charges" : "userCharge", user);
        answer.put(underscored ? "statuary_Charges" : "statuaryCharge", statutory);
        answer.put("challanAmount", challan);
        answer.put(underscored ? "courier_Charges" : "courierCharge", delivery);
        answer.put("totalAmount", service + user + statutory + challan + delivery);
        return answer.toString();
    }

    private static int copies(String count) {
        return count.trim().matches("[0-9]{1,3}") ? Integer.parseInt(count.trim()) : 0;
    }

    private static JSONObject registration(String list, String regUnitId, String regYear, String regNo) throws Exception {
        JSONArray records = Data.object("municipal").getJSONObject("birthDeath").getJSONArray(list);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("regUnitId").equals(regUnitId.trim()) && record.getString("regYear").equals(regYear.trim())
                    && record.getString("regNo").equals(regNo.trim())) {
                return record;
            }
        }
        return null;
    }

    static String taxDistricts(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("districtList", codesAndNames(districts(), "district"));
        return answer.toString();
    }

    static String taxMandals(Request request) throws Exception {
        JSONObject district = find(districts(), "districtCode", request.json().optString("districtCode"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        JSONObject answer = Answer.ok();
        answer.put("mandalList", codesAndNames(district.getJSONArray("mandals"), "mandal"));
        return answer.toString();
    }

    static String taxPanchayats(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject district = find(districts(), "districtCode", body.optString("districtCode"));
        JSONObject mandal = district == null ? null : find(district.getJSONArray("mandals"), "mandalCode", body.optString("mandalcode"));
        if (mandal == null) {
            return Answer.error("102", "Invalid mandal");
        }
        JSONObject answer = Answer.ok();
        answer.put("panchayatsList", codesAndNames(mandal.getJSONArray("panchayats"), "panchayat"));
        return answer.toString();
    }

    /** The tax due on an assessment number of the panchayat (each place sent as "code#name"). */
    static String propertyTax(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject panchayat = panchayat(code(body.optString("DistCodeName")), code(body.optString("MandalCodeName")),
                code(body.optString("panchayatCodeName")));
        if (panchayat == null) {
            return Answer.error("102", "Invalid panchayat");
        }
        JSONObject assessment = find(panchayat.getJSONArray("assessments"), "assmntNo", body.optString("AssmntNo"));
        if (assessment == null) {
            return Answer.error("104", "No assessment found for the number " + body.optString("AssmntNo"));
        }
        JSONObject details = new JSONObject(assessment.toString());
        details.put("strReqId", Data.issue("PTX"));
        JSONObject answer = Answer.ok();
        answer.put("strPTAssmntDetails", details);
        return answer.toString();
    }

    static String tradeLicence(Request request) throws Exception {
        JSONObject licence = find(Data.object("municipal").getJSONArray("tradeLicences"), "tinno", request.json().optString("tinno"));
        if (licence == null) {
            return Answer.error("104", "No trade licence found for the number");
        }
        return copy(licence, Answer.ok()).toString();
    }

    static String roadTypes(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("lstRoadTypes", Data.object("municipal").getJSONArray("roadTypes"));
        return answer.toString();
    }

    /** The year's fee: the plinth area (square feet) times the road type's rate, with the licence's arrears. */
    static String tradeLicenceFee(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject municipal = Data.object("municipal");
        JSONObject licence = find(municipal.getJSONArray("tradeLicences"), "tinno", body.optString("tinno"));
        if (licence == null) {
            return Answer.error("104", "No trade licence found for the number");
        }
        JSONObject road = find(municipal.getJSONArray("roadTypes"), "unitRateId", body.optString("roadlaneId"));
        if (road == null) {
            return Answer.error("105", "Invalid road type");
        }
        long area;
        try {
            area = Long.parseLong(body.optString("plinthArea"));
        } catch (NumberFormatException e) {
            return Answer.error("106", "Invalid plinth area");
        }
        JSONObject fees = municipal.getJSONObject("tradeLicenceFees");
        long annual = area * Long.parseLong(road.getString("maxCeilingRate"));
        long total = annual + Long.parseLong(fees.getString("servicecharges")) + Long.parseLong(fees.getString("newlicenceFees"))
                + Long.parseLong(fees.getString("newBulkGarbageCharges")) + Long.parseLong(fees.getString("penalty"))
                + Long.parseLong(licence.getString("arreas")) + Long.parseLong(licence.getString("bulkGarbageArrears"));
        JSONObject answer = Answer.ok();
        answer.put("annuallicenceFees", String.valueOf(annual));
        copy(fees, answer);
        answer.put("arreas", licence.getString("arreas"));
        answer.put("bulkGarbageArrears", licence.getString("bulkGarbageArrears"));
        answer.put("totalAmount", String.valueOf(total));
        answer.put("seqId", Data.issue("TLR"));
        return answer.toString();
    }

    /** The mandals (of "districtcode") or panchayats (of "districtcode" and "mandalcode") for the mutation fee. */
    static String mutationPlace(Request request, String list) throws Exception {
        JSONObject body = request.json();
        JSONObject district = find(districts(), "districtCode", body.optString("districtcode"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        JSONObject answer = Answer.ok();
        if ("mandalList".equals(list)) {
            answer.put(list, codesAndNames(district.getJSONArray("mandals"), "mandal"));
            return answer.toString();
        }
        JSONObject mandal = find(district.getJSONArray("mandals"), "mandalCode", body.optString("mandalcode"));
        if (mandal == null) {
            return Answer.error("102", "Invalid mandal");
        }
        answer.put(list, codesAndNames(mandal.getJSONArray("panchayats"), "panchayat"));
        return answer.toString();
    }

    /** A mutation application of the panchayat by its number, with its fee (user charges and betterment fee). */
    static String mutation(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject panchayat = panchayat(code(body.optString("districtcode")), code(body.optString("mandalcode")),
                code(body.optString("panchaytcode")));
        if (panchayat == null) {
            return Answer.error("102", "Invalid panchayat");
        }
        JSONObject mutation = find(panchayat.getJSONArray("mutations"), "appno", body.optString("appno"));
        if (mutation == null) {
            return Answer.error("104", "No mutation application found for the number");
        }
        JSONObject answer = copy(mutation, Answer.ok());
        answer.put("totalAmount", String.valueOf(Long.parseLong(mutation.getString("userCharges"))
                + Long.parseLong(mutation.getString("bettermentFee"))));
        answer.put("strReqId", Data.issue("PRM"));
        return answer.toString();
    }

    /** The board's fee and validity for a registration (Action 79) or renewal (81), with a bill reference. */
    static String workersBoardCharges(Request request) throws Exception {
        request.json();
        JSONObject charges = Data.object("municipal").getJSONObject("workersBoard").getJSONObject(request.header("Action"));
        JSONObject answer = Answer.ok();
        answer.put("amount", charges.getString("amount"));
        answer.put("validupto", charges.getString("validupto"));
        answer.put("billRefNo", Data.issue("WKB"));
        return answer.toString();
    }

    /** The registration units of births and deaths in a district ("districtid") and kind of municipality ("locationtype"). */
    static String registrationUnits(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray units = Data.object("municipal").getJSONObject("birthDeath").getJSONArray("regUnits");
        JSONArray list = new JSONArray();
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            if (unit.getString("districtId").equals(body.optString("districtid")) && unit.getString("locationType").equals(body.optString("locationtype"))) {
                list.put(new JSONObject().put("id", unit.getString("id")).put("name", unit.getString("name")));
            }
        }
        if (list.length() == 0) {
            return Answer.error("104", "No registration units found");
        }
        JSONObject answer = Answer.ok();
        answer.put("ruidDetail", list);
        return answer.toString();
    }

    /**
     * The municipal birth ("serviceType" "01") or death ("02") records of a registration unit, year,
     * registration number and gender.
     */
    static String birthDeathRecords(Request request) throws Exception {
        JSONObject body = request.json();
        boolean birth = "01".equals(body.optString("serviceType"));
        JSONArray records = Data.object("municipal").getJSONObject("birthDeath").getJSONArray(birth ? "births" : "deaths");
        JSONArray found = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("regUnitId").equals(body.optString("regunitid")) && record.getString("regYear").equals(body.optString("regyear"))
                    && record.getString("regNo").equals(body.optString("regno")) && record.getString("sex").equals(body.optString("gender"))) {
                found.put(record);
            }
        }
        if (found.length() == 0) {
            return Answer.error("104", "No record found for the registration details");
        }
        JSONObject answer = Answer.ok();
        answer.put(birth ? "birthSearch" : "deathSearch", found);
        return answer.toString();
    }

    /** One of the GHMC birth and death look-up lists (circles, genders, places, attention and death types). */
    static String ghmcList(Request request, String list) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put(list, Data.object("municipal").getJSONObject("ghmcLookups").getJSONArray(list));
        return answer.toString();
    }

    /** The municipal (CDMA) lists of a birth or death application: locations, places of birth, relations. */
    static String cdmaDetails(Request request) throws Exception {
        request.json();
        return copy(Data.object("municipal").getJSONObject("cdmaDetails"), Answer.ok()).toString();
    }

    private static JSONArray districts() throws Exception {
        return Data.object("municipal").getJSONObject("panchayats").getJSONArray("districts");
    }

    private static JSONObject panchayat(String districtCode, String mandalCode, String panchayatCode) throws Exception {
        JSONObject district = find(districts(), "districtCode", districtCode);
        JSONObject mandal = district == null ? null : find(district.getJSONArray("mandals"), "mandalCode", mandalCode);
        return mandal == null ? null : find(mandal.getJSONArray("panchayats"), "panchayatCode", panchayatCode);
    }

    /** Puts every field of from into to. */
    static JSONObject copy(JSONObject from, JSONObject to) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
        return to;
    }

    /** The code of a "code#name" value. */
    private static String code(String codeAndName) {
        int hash = codeAndName.indexOf('#');
        return hash < 0 ? codeAndName : codeAndName.substring(0, hash);
    }

    static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Each place's code and name only ("districtCode", "districtName" for the kind "district"). */
    private static JSONArray codesAndNames(JSONArray places, String kind) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            list.put(new JSONObject().put(kind + "Code", place.getString(kind + "Code")).put(kind + "Name", place.getString(kind + "Name")));
        }
        return list;
    }
}
