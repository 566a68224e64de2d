// Stands in for: the registration and stamps department behind the gateway (Service "STAMPS"): the franking fee of
// an amount (Action 16), and the Dharani grievances: the districts, mandals and villages of the land (49, 50, 51),
// the grievance types (52), a grievance stored under a new number (53) and found again by it (54); the ICICI
// bank's leads (Service "icici", Action 1), stored under a lead number; and the CM relief fund's record of a
// donation made on its own page (Service "CMRF", Action 1). The fees, places, types and the earlier grievances
// are those of data/stamps.json. The registration districts (Actions 1 and 29) and their sub-registrar offices (2
// and 30, "distcode") that the stamps' payments name, and the market value assistance's fee of an amount (18 and
// 39). The encumbrance certificates (Service "meseva"): the registration districts
// (Action 286), the sub-registrar offices of one (289, "revDistcode"), a registered document's property by office,
// number and year (290) and the certificate's charges for the period asked (114). An unknown place or number, or a
// bad amount or period, gets the error answer. The certified copies of registered documents (Service "meseva"):
// the districts (100) and offices (96), the years (102) and numbers (118) of the documents held, a document's
// status with its pages (291) and its copy (104), by office, year and number (data "certifiedCopies"); and the
// one-time code to the applicant's mobile number and its check (Service "MESEVA", 292 and 293). An Aasara pension
// application (Service "MESEVA", 143) on its application number, with its uploaded photograph and Aadhaar card.
// The check of a land (Service "STAMPS"): the mandals (44) and villages (45) of the Dharani places, the khata numbers
// of a village (46) and a land's details by passbook or by village and khata number (47), from data "lands".
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class StampRoutes {
    private StampRoutes() {
    }

    static void register(Routes routes) {
        routes.add("STAMPS", "16", StampRoutes::franking);
        routes.add("STAMPS", "49", StampRoutes::dharaniDistricts);
        routes.add("STAMPS", "50", StampRoutes::dharaniMandals);
        routes.add("STAMPS", "51", StampRoutes::dharaniVillages);
        routes.add("STAMPS", "52", StampRoutes::grievanceTypes);
        routes.add("STAMPS", "53", StampRoutes::submitGrievance);
        routes.add("STAMPS", "54", StampRoutes::grievanceStatus);
        routes.add("icici", "1", StampRoutes::lead);
        routes.add("CMRF", "1", StampRoutes::donation);
        for (String action : new String[]{"1", "29"}) {
            routes.add("STAMPS", action, StampRoutes::stampDistricts);
        }
        for (String action : new String[]{"2", "30"}) {
            routes.add("STAMPS", action, StampRoutes::stampSros);
        }
        for (String action : new String[]{"18", "39"}) {
            routes.add("STAMPS", action, request -> stampFee(request, action));
        }
        routes.add("meseva", "286", StampRoutes::ecDistricts);
        routes.add("meseva", "289", StampRoutes::sros);
        routes.add("meseva", "290", StampRoutes::registeredDocument);
        routes.add("meseva", "114", StampRoutes::encumbranceCharges);
        routes.add("meseva", "100", StampRoutes::copyDistricts);
        routes.add("meseva", "96", StampRoutes::copySros);
        routes.add("meseva", "102", StampRoutes::copyYears);
        routes.add("meseva", "118", StampRoutes::copyNumbers);
        routes.add("meseva", "291", StampRoutes::copyStatus);
        routes.add("meseva", "104", StampRoutes::copyDetails);
        routes.add("MESEVA", "292", StampRoutes::applicantCode);
        routes.add("MESEVA", "293", StampRoutes::applicantCodeCheck);
        routes.add("MESEVA", "143", StampRoutes::aasara);
        routes.add("STAMPS", "44", StampRoutes::landMandals);
        routes.add("STAMPS", "45", StampRoutes::landVillages);
        routes.add("STAMPS", "46", StampRoutes::khataNumbers);
        routes.add("STAMPS", "47", StampRoutes::landDetails);
    }

    /** The mandals of the district "distcode", for a check of a land. */
    static String landMandals(Request request) throws Exception {
        JSONObject district = find(dharani().getJSONArray("districts"), request.json().optString("distcode"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        JSONArray mandals = district.getJSONArray("mandals");
        JSONArray list = new JSONArray();
        for (int i = 0; i < mandals.length(); i++) {
            list.put(new JSONObject().put("mandalid", mandals.getJSONObject(i).getString("id"))
                    .put("mandalname_en", mandals.getJSONObject(i).getString("name")));
        }
        JSONObject answer = Answer.ok();
        answer.put("lstMandals", list);
        return answer.toString();
    }

    /** The villages of the mandal "mandalid". */
    static String landVillages(Request request) throws Exception {
        String id = request.json().optString("mandalid");
        JSONObject mandal = id.length() > 2 ? mandal(new JSONObject().put("districtid", id.substring(0, 2)).put("mandalid", id)) : null;
        if (mandal == null) {
            return Answer.error("102", "Invalid mandal");
        }
        JSONArray villages = mandal.getJSONArray("villages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < villages.length(); i++) {
            list.put(new JSONObject().put("villageid", villages.getJSONObject(i).getString("id"))
                    .put("villagename_en", villages.getJSONObject(i).getString("name")));
        }
        JSONObject answer = Answer.ok();
        answer.put("lstVillages", list);
        return answer.toString();
    }

    /** The khata numbers of the lands of the village "villageid". */
    static String khataNumbers(Request request) throws Exception {
        String village = request.json().optString("villageid");
        JSONArray lands = Data.object("stamps").getJSONArray("lands");
        JSONArray list = new JSONArray();
        for (int i = 0; i < lands.length(); i++) {
            if (lands.getJSONObject(i).getString("villageid").equals(village)) {
                list.put(new JSONObject().put("khataNumber", lands.getJSONObject(i).getString("khataNumber")));
            }
        }
        if (list.length() == 0) {
            return Answer.error("104", "No lands found in this village");
        }
        JSONObject answer = Answer.ok();
        answer.put("lstKathaNumbers", list);
        return answer.toString();
    }

    /** A land found by its passbook "ppbno", or by "villageid" and "kahatanumber": its details, sent to the user. */
    static String landDetails(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray lands = Data.object("stamps").getJSONArray("lands");
        for (int i = 0; i < lands.length(); i++) {
            JSONObject land = lands.getJSONObject(i);
            if (body.optString("ppbno").isEmpty() ? land.getString("villageid").equals(body.optString("villageid"))
                    && land.getString("khataNumber").equals(body.optString("kahatanumber")) : land.getString("ppbno").equals(body.optString("ppbno"))) {
                JSONObject answer = Answer.ok();
                answer.put("resDesc", "Khata " + land.getString("khataNumber") + ": " + land.getString("pattadar") + ", "
                        + land.getString("extent") + ". The land's details are sent to your registered e-mail");
                return answer.toString();
            }
        }
        return Answer.error("104", "No land found for the details");
    }

    /** An Aasara pension application on its application number: the applicant's details, photograph and Aadhaar card, stored. */
    static String aasara(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject application = Data.find(body.optString("ApplicationNo"));
        if (application == null || !"AASARA".equals(application.optString("service"))) {
            return Answer.error("103", "Invalid application number");
        }
        if (!body.optString("AadhaarNo").matches("[2-9][0-9]{11}") || body.optString("FirstName").isEmpty()
                || body.optString("Village").isEmpty() || !body.optString("PensionType").matches("0[1-5]")) {
            return Answer.error("106", "Invalid applicant details");
        }
        if (Data.find(body.optString("selfiephoto")) == null || Data.find(body.optString("aadhardoc")) == null) {
            return Answer.error("107", "Upload the photograph and the Aadhaar card");
        }
        Data.save("PEN", body);
        JSONObject answer = Answer.ok();
        answer.put("resDesc", "Your Aasara pension application " + body.getString("ApplicationNo") + " is registered");
        return answer.toString();
    }

    /** The certified copies' registration districts, from the encumbrance districts. */
    static String copyDistricts(Request request) throws Exception {
        request.json();
        JSONArray districts = encumbrance().getJSONArray("districts");
        JSONArray list = new JSONArray();
        for (int i = 0; i < districts.length(); i++) {
            list.put(new JSONObject().put("id", districts.getJSONObject(i).getString("revDistcode"))
                    .put("name", districts.getJSONObject(i).getString("revDistname")));
        }
        JSONObject answer = Answer.ok();
        answer.put("districtdetails", list);
        return answer.toString();
    }

    /** The sub-registrar offices of the district "districtId". */
    static String copySros(Request request) throws Exception {
        JSONArray sros = encumbrance().getJSONObject("sros").optJSONArray(request.json().optString("districtId"));
        if (sros == null) {
            return Answer.error("103", "No sub-registrar offices for this district");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < sros.length(); i++) {
            list.put(new JSONObject().put("id", sros.getJSONObject(i).getString("sroCode"))
                    .put("name", sros.getJSONObject(i).getString("sroName")));
        }
        JSONObject answer = Answer.ok();
        answer.put("srOs", list);
        return answer.toString();
    }

    /** The years in which the office "sroCode" registered the documents that it holds copies of, latest first. */
    static String copyYears(Request request) throws Exception {
        String sro = request.json().optString("sroCode");
        java.util.TreeSet<String> years = new java.util.TreeSet<>(java.util.Collections.reverseOrder());
        for (java.util.Iterator<String> keys = copies().keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith(sro + "/")) {
                years.add(key.split("/")[1]);
            }
        }
        if (years.isEmpty()) {
            return Answer.error("103", "No registered documents at this office");
        }
        JSONObject answer = Answer.ok();
        answer.put("docYears", new JSONArray(years));
        return answer.toString();
    }

    /** The numbers of the documents of "sroYear" at "sroCode" that begin with the number typed. */
    static String copyNumbers(Request request) throws Exception {
        JSONObject body = request.json();
        String prefix = body.optString("sroCode") + "/" + body.optString("sroYear") + "/";
        java.util.TreeSet<String> numbers = new java.util.TreeSet<>();
        for (java.util.Iterator<String> keys = copies().keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith(prefix + body.optString("documentNumber").trim())) {
                numbers.add(key.substring(prefix.length()));
            }
        }
        if (numbers.isEmpty()) {
            return Answer.error("104", "No document registered with this number and year");
        }
        JSONObject answer = Answer.ok();
        answer.put("documentNumbers", new JSONArray(numbers));
        return answer.toString();
    }

    /** Whether a copy of the document "DocumentNo" of "RegYear" can be given: its status and number of pages. */
    static String copyStatus(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject copy = copies().optJSONObject(body.optString("sroCode") + "/" + body.optString("RegYear") + "/"
                + body.optString("DocumentNo").trim());
        if (copy == null) {
            return Answer.error("104", "No document registered with this number and year");
        }
        JSONObject answer = new JSONObject(copy.toString());
        answer.put("resCode", "000");
        return answer.toString();
    }

    /** The copy of the document "documentNumber" of "docYear" for the application "applicationNo". */
    static String copyDetails(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject copy = copies().optJSONObject(body.optString("sroCode") + "/" + body.optString("docYear") + "/"
                + body.optString("documentNumber"));
        if (copy == null || !copy.has("pageCount") || body.optString("applicationNo").isEmpty()) {
            return Answer.error("104", "No copy of this document can be given");
        }
        JSONObject answer = Answer.ok();
        answer.put("pageCount", copy.getString("pageCount"));
        return answer.toString();
    }

    /** A one-time code sent to the applicant's mobile number "ApplicantMobileNo". */
    static String applicantCode(Request request) throws Exception {
        String mobile = request.json().optString("ApplicantMobileNo");
        if (!mobile.matches("[6-9][0-9]{9}")) {
            return Answer.error("201", "Invalid mobile number");
        }
        LoginRoutes.issueCode(mobile);
        return Answer.ok().toString();
    }

    /** The code "otp" against the one sent to "ApplicantMobileNo". */
    static String applicantCodeCheck(Request request) throws Exception {
        JSONObject body = request.json();
        if (!LoginRoutes.checkCode(body.optString("ApplicantMobileNo"), body.optString("otp"))) {
            return Answer.error("202", "Invalid OTP");
        }
        return Answer.ok().toString();
    }

    /** The franking of "frankingamount": the amount, the service charge, what is payable and a new e-challan number. */
    static String franking(Request request) throws Exception {
        JSONObject body = request.json();
        long amount;
        try {
            amount = Long.parseLong(body.optString("frankingamount").trim());
        } catch (NumberFormatException e) {
            return Answer.error("201", "Invalid franking amount");
        }
        if (amount <= 0 || body.optString("name").trim().isEmpty()) {
            return Answer.error("201", "Invalid franking amount");
        }
        JSONObject fee = Data.object("stamps").getJSONObject("franking");
        long charge = fee.getLong("serviceCharge");
        JSONObject answer = Answer.ok();
        answer.put("echallan", Data.issue("FRK"));
        answer.put("subservice", fee.getString("subservice"));
        answer.put("pcode", fee.getString("pcode"));
        answer.put("pdesc", fee.getString("pdesc"));
        answer.put("totalamount", String.valueOf(amount));
        answer.put("servicecharge", String.valueOf(charge));
        answer.put("payableamount", String.valueOf(amount + charge));
        return answer.toString();
    }

    static String dharaniDistricts(Request request) throws Exception {
        request.json();
        return list(idsAndNames(dharani().getJSONArray("districts")));
    }

    static String dharaniMandals(Request request) throws Exception {
        JSONObject district = find(dharani().getJSONArray("districts"), request.json().optString("districtid"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        return list(idsAndNames(district.getJSONArray("mandals")));
    }

    static String dharaniVillages(Request request) throws Exception {
        JSONObject mandal = mandal(request.json());
        if (mandal == null) {
            return Answer.error("102", "Invalid mandal");
        }
        return list(idsAndNames(mandal.getJSONArray("villages")));
    }

    static String grievanceTypes(Request request) throws Exception {
        request.json();
        return list(dharani().getJSONArray("grievanceTypes"));
    }

    /** Stores a grievance on a village of the land's mandal, with its type and description, under a new number. */
    static String submitGrievance(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject mandal = mandal(new JSONObject().put("districtid", body.optString("district_id"))
                .put("mandalid", body.optString("mandal_id")));
        if (mandal == null || find(mandal.getJSONArray("villages"), body.optString("village_id")) == null) {
            return Answer.error("107", "Invalid village");
        }
        if (body.optString("complaint_desc").trim().isEmpty() || body.optString("complaint_cat_id").isEmpty()) {
            return Answer.error("109", "Grievance details missing");
        }
        body.put("posteddate", today());
        body.put("status", "Submitted");
        String number = Data.save("DGR", body);
        JSONObject answer = Answer.ok();
        answer.put("complaintNumber", number);
        return answer.toString();
    }

    /** The status of the grievance "complaintnumber": one stored here, or one of the earlier ones. */
    static String grievanceStatus(Request request) throws Exception {
        String number = request.json().optString("complaintnumber").trim();
        JSONObject status = null;
        JSONObject stored = Data.find(number);
        if (stored != null && number.startsWith("DGR")) {
            status = new JSONObject().put("complaintNumber", number).put("posteddate", stored.getString("posteddate"))
                    .put("updatedon", "").put("status", stored.getString("status"));
        } else {
            JSONArray earlier = Data.object("stamps").getJSONArray("grievances");
            for (int i = 0; i < earlier.length(); i++) {
                if (earlier.getJSONObject(i).getString("complaintNumber").equals(number)) {
                    status = earlier.getJSONObject(i);
                }
            }
        }
        if (status == null) {
            return Answer.error("110", "No grievance with this number");
        }
        JSONObject answer = Answer.ok();
        answer.put("status_data", status);
        return answer.toString();
    }

    /** A lead for the bank's product, stored under a new lead number. */
    static String lead(Request request) throws Exception {
        JSONObject body = request.json();
        if (!body.optString("number").matches("[6-9][0-9]{9}") || body.optString("name").trim().isEmpty()
                || !body.optString("pincode").matches("[1-9][0-9]{5}")) {
            return Answer.error("301", "Invalid lead details");
        }
        JSONObject answer = Answer.ok();
        answer.put("leadNo", Data.save("LEAD", body));
        return answer.toString();
    }

    /** The record of a donation that the relief fund's page took (its transaction, amount and status). */
    static String donation(Request request) throws Exception {
        JSONObject body = request.json();
        if (body.optString("transactionID").isEmpty()) {
            return Answer.error("401", "Unknown donation");
        }
        JSONObject answer = Answer.ok();
        answer.put("refNo", Data.save("CMRF", body));
        return answer.toString();
    }

    static String stampDistricts(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("lstDistricts", Data.object("stamps").getJSONArray("districts"));
        return answer.toString();
    }

    static String stampSros(Request request) throws Exception {
        JSONArray sros = Data.object("stamps").getJSONObject("sros").optJSONArray(request.json().optString("distcode"));
        if (sros == null) {
            return Answer.error("103", "No sub-registrar offices for this district");
        }
        JSONObject answer = Answer.ok();
        answer.put("lstSROs", sros);
        return answer.toString();
    }

    /** The fee of the payment of that action on "amount" at the office "srocode": the amount, the service charge, what is payable and a new e-challan number. */
    static String stampFee(Request request, String action) throws Exception {
        JSONObject body = request.json();
        long amount;
        try {
            amount = Long.parseLong(body.optString("amount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || body.optString("name").trim().isEmpty() || body.optString("srocode").isEmpty()) {
            return Answer.error("201", "Invalid amount");
        }
        JSONObject fee = Data.object("stamps").getJSONObject("fees").getJSONObject(action);
        long charge = fee.getLong("serviceCharge");
        JSONObject answer = Answer.ok();
        answer.put("echallan", Data.issue("STP"));
        answer.put("subservice", fee.getString("subservice"));
        answer.put("pcode", fee.getString("pcode"));
        answer.put("pdesc", fee.getString("pdesc"));
        answer.put("totalamount", String.valueOf(amount));
        answer.put("servicecharge", String.valueOf(charge));
        answer.put("payableamount", String.valueOf(amount + charge));
        return answer.toString();
    }

    static String ecDistricts(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("populateECDistrict", encumbrance().getJSONArray("districts"));
        return answer.toString();
    }

    static String sros(Request request) throws Exception {
        JSONArray sros = encumbrance().getJSONObject("sros").optJSONArray(request.json().optString("revDistcode"));
        if (sros == null) {
            return Answer.error("103", "No sub-registrar offices for this district");
        }
        JSONObject answer = Answer.ok();
        answer.put("sroList", sros);
        return answer.toString();
    }

    /** The property of the document registered at the office "sroCode" as "DocumentNo" of "RegYear". */
    static String registeredDocument(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject document = encumbrance().getJSONObject("documents").optJSONObject(body.optString("sroCode") + "/"
                + body.optString("DocumentNo") + "/" + body.optString("RegYear"));
        if (document == null) {
            return Answer.error("104", "No document registered with this number and year");
        }
        JSONObject answer = new JSONObject(document.toString());
        answer.put("resCode", "000");
        return answer.toString();
    }

    /** The charges of a certificate for the period "fromDate" to "toDate": a challan of one rate up to 30 years, another beyond. */
    static String encumbranceCharges(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject fees = encumbrance().getJSONObject("charges");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        long days;
        try {
            days = (format.parse(body.optString("toDate")).getTime() - format.parse(body.optString("fromDate")).getTime()) / 86400000L;
        } catch (java.text.ParseException e) {
            days = -1;
        }
        if (!"ENCUMBRANCE".equals(body.optString("Service")) || days <= 0) {
            return Answer.error("105", "Invalid period");
        }
        JSONObject answer = Answer.ok();
        answer.put("serviceAmount", fees.getInt("serviceAmount"));
        answer.put("userCharges", fees.getInt("userCharges"));
        answer.put("deliveryCharges", "02".equals(body.optString("deliveryType")) ? fees.getInt("deliveryCharges") : 0);
        answer.put("challanAmount", days <= 30 * 365L ? fees.getInt("challanUpTo30Years") : fees.getInt("challanBeyond30Years"));
        return answer.toString();
    }

    private static JSONObject encumbrance() throws Exception {
        return Data.object("stamps").getJSONObject("encumbrance");
    }

    private static JSONObject copies() throws Exception {
        return Data.object("stamps").getJSONObject("certifiedCopies");
    }

    private static JSONObject dharani() throws Exception {
        return Data.object("stamps").getJSONObject("dharani");
    }

    private static JSONObject mandal(JSONObject body) throws Exception {
        JSONObject district = find(dharani().getJSONArray("districts"), body.optString("districtid"));
        return district == null ? null : find(district.getJSONArray("mandals"), body.optString("mandalid"));
    }

    private static JSONObject find(JSONArray items, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray idsAndNames(JSONArray items) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            list.put(new JSONObject().put("id", items.getJSONObject(i).getString("id"))
                    .put("name", items.getJSONObject(i).getString("name")));
        }
        return list;
    }

    private static String list(JSONArray items) throws Exception {
        JSONObject answer = Answer.ok();
        answer.put("lst", items);
        return answer.toString();
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    }
}
