// Stands in for: the land records (revenue) department behind the gateway, under Service "meseva": the revenue
// districts (Action 12), the mandals of a district (13), the villages of a mandal (14), the fasli years (15), the
// survey numbers of a village in a fasli year (16) and the adangal/pahani record of a survey number (17), with or
// without its crop details, the ROR 1B of a khata number (51): its records of the latest fasli year, and the FMB copy
// (field measurement book sketch) of a survey number: the survey numbers of a village (33) and the sketch of one (34),
// signed with a hash of its place and number. For the certified copies that the survey office issues: the types of copy
// (MESEVA 152) and, for the newer screens, the relations of an informant to the applicant (MESEVA 6,
// data/relations.json). The F-line petitions' dashboard (meseva 186): how many petitions of a MeeSeva district and
// mandal, filed between two dates, are approved, pending or rejected. For the NOC for storing petroleum products: the
// types of licence (meseva 54). For the mutation and e-pattadar passbook: the mutation types (meseva 74) and castes
// (76), the revenue divisions of a mandal (75), the sub-registrars of a district (108) and the khata of a survey number
// (107): its number, pattadar and pattadar's father in the village's latest record of that survey number. The records
// (by district, mandal, village, fasli year, survey and khata number, with their pattadar passbooks) are those of
// data/land.json. An unknown place or survey number gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class LandRoutes {
    /** The crop fields of a record, sent only when the crop details are asked for. */
    private static final String[] CROP_FIELDS = {"crpname", "pcrSeason", "cR1stExt"};

    private LandRoutes() {
    }

    static void register(Routes routes) {
        routes.add("meseva", "12", LandRoutes::districts);
        routes.add("meseva", "13", LandRoutes::mandals);
        routes.add("meseva", "14", LandRoutes::villages);
        routes.add("meseva", "15", LandRoutes::fasliYears);
        routes.add("meseva", "16", LandRoutes::surveyNumbers);
        routes.add("meseva", "17", LandRoutes::adangal);
        routes.add("meseva", "51", LandRoutes::ror);
        routes.add("meseva", "33", LandRoutes::fmbSurveyNumbers);
        routes.add("meseva", "34", LandRoutes::fmbCopy);
        routes.add("MESEVA", "152", LandRoutes::ccTypes);
        routes.add("MESEVA", "6", LandRoutes::relations);
        routes.add("meseva", "186", LandRoutes::flineDashboard);
        routes.add("meseva", "54", request -> list(request, "licenceTypes", "licenceTypes"));
        routes.add("meseva", "74", request -> list(request, "mutationTypes", "mutationTypes"));
        routes.add("meseva", "76", request -> list(request, "mutationTypes", "mutationCastes"));
        routes.add("meseva", "75", LandRoutes::divisions);
        routes.add("meseva", "108", LandRoutes::subRegisters);
        routes.add("meseva", "107", LandRoutes::khata);
    }

    static String districts(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("districtdetails", idsAndNames(Data.object("land").getJSONArray("districts")));
        return answer.toString();
    }

    static String mandals(Request request) throws Exception {
        JSONObject district = find(Data.object("land").getJSONArray("districts"), request.json().optString("districtId"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        JSONObject answer = Answer.ok();
        answer.put("mandals", idsAndNames(district.getJSONArray("mandals")));
        return answer.toString();
    }

    static String villages(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject mandal = mandal(body);
        if (mandal == null) {
            return Answer.error("102", "Invalid mandal");
        }
        JSONObject answer = Answer.ok();
        answer.put("villages", idsAndNames(mandal.getJSONArray("villages")));
        return answer.toString();
    }

    static String fasliYears(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("docYear", Data.object("land").getJSONArray("fasliYears"));
        return answer.toString();
    }

    /** The survey numbers that the village's records hold for the fasli year "docYear". */
    static String surveyNumbers(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject village = village(body);
        if (village == null) {
            return Answer.error("107", "Invalid village");
        }
        Set<String> numbers = new LinkedHashSet<>();
        JSONArray records = village.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("fasaliyear").equals(body.optString("docYear"))) {
                numbers.add(records.getJSONObject(i).getString("surveyNo"));
            }
        }
        if (numbers.isEmpty()) {
            return Answer.error("108", "No land records for the fasli year");
        }
        JSONObject answer = Answer.ok();
        answer.put("surveyNumbers", new JSONArray(numbers));
        return answer.toString();
    }

    /**
     * The records of the survey number "SurveyNo" of the village in the fasli year "docYear", with the village's
     * name and code, and their crop details when "IsCropDetails" is "Y".
     */
    static String adangal(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject village = village(body);
        if (village == null) {
            return Answer.error("107", "Invalid village");
        }
        JSONArray details = new JSONArray();
        JSONArray records = village.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("fasaliyear").equals(body.optString("docYear"))
                    && record.getString("surveyNo").equals(body.optString("SurveyNo"))) {
                record.put("serialNo", String.valueOf(details.length() + 1));
                record.put("villageName", village.getString("name"));
                record.put("villageCode", village.getString("code"));
                if (!"Y".equals(body.optString("IsCropDetails"))) {
                    for (String field : CROP_FIELDS) {
                        record.remove(field);
                    }
                }
                details.put(record);
            }
        }
        if (details.length() == 0) {
            return Answer.error("109", "No record found for the survey number");
        }
        JSONObject answer = Answer.ok();
        answer.put("details", details);
        return answer.toString();
    }

    /** The records of the khata number "kathaNo" of the village in the latest fasli year, with their survey numbers. */
    static String ror(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject village = village(body);
        if (village == null) {
            return Answer.error("107", "Invalid village");
        }
        String latest = Data.object("land").getJSONArray("fasliYears").getJSONObject(0).getString("docYear");
        JSONArray details = new JSONArray();
        JSONArray records = village.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("fasaliyear").equals(latest) && record.getString("khataNumber").equals(body.optString("kathaNo"))) {
                record.put("serialNo", String.valueOf(details.length() + 1));
                record.put("surveyno", record.getString("surveyNo"));
                details.put(record);
            }
        }
        if (details.length() == 0) {
            return Answer.error("110", "No record found for the khata number");
        }
        JSONObject answer = Answer.ok();
        answer.put("resDesc", details.length() + " record(s) found");
        answer.put("details", details);
        return answer.toString();
    }

    /** Every survey number of the village's records, whatever their fasli year. */
    static String fmbSurveyNumbers(Request request) throws Exception {
        JSONObject village = village(request.json());
        if (village == null) {
            return Answer.error("107", "Invalid village");
        }
        Set<String> numbers = new LinkedHashSet<>();
        JSONArray records = village.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            numbers.add(records.getJSONObject(i).getString("surveyNo"));
        }
        JSONObject answer = Answer.ok();
        answer.put("surveyNumbers", new JSONArray(numbers));
        return answer.toString();
    }

    /** The FMB sketch of the survey number "surveyNo" of the village: its hash and the signature over it. */
    static String fmbCopy(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject village = village(body);
        if (village == null) {
            return Answer.error("107", "Invalid village");
        }
        JSONArray records = village.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("surveyNo").equals(body.optString("surveyNo"))) {
                String sketch = village.getString("code") + "/" + body.optString("surveyNo");
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(sketch.getBytes(StandardCharsets.UTF_8));
                String hash = String.format("%064x", new BigInteger(1, digest));
                JSONObject answer = Answer.ok();
                answer.put("fmbHash", hash);
                answer.put("fmbSign", "FMB-" + hash.substring(0, 16));
                return answer.toString();
            }
        }
        return Answer.error("111", "No FMB found for the survey number");
    }

    /** The types of certified copy, under "mandals" as the screen reads them. */
    static String ccTypes(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("mandals", Data.object("land").getJSONArray("ccTypes"));
        return answer.toString();
    }

    static String relations(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("relations", Data.array("relations"));
        return answer.toString();
    }

    /** The counts of the petitions of "district" and "mandal" filed from "fromdate" to "todate" (dd/MM/yyyy). */
    static String flineDashboard(Request request) throws Exception {
        JSONObject body = request.json();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date from = format.parse(body.optString("fromdate"));
        Date to = format.parse(body.optString("todate"));
        int total = 0;
        Map<String, Integer> counts = new HashMap<>();
        JSONArray petitions = Data.object("land").getJSONArray("flinePetitions");
        for (int i = 0; i < petitions.length(); i++) {
            JSONObject petition = petitions.getJSONObject(i);
            Date filed = format.parse(petition.getString("date"));
            if (petition.getString("district").equals(body.optString("district"))
                    && petition.getString("mandal").equals(body.optString("mandal"))
                    && !filed.before(from) && !filed.after(to)) {
                total++;
                counts.merge(petition.getString("status"), 1, Integer::sum);
            }
        }
        if (total == 0) {
            return Answer.error("112", "No petitions found for the mandal in those dates");
        }
        JSONObject details = new JSONObject();
        details.put("totalapplications", String.valueOf(total));
        for (String status : new String[]{"approved", "pending", "rejected"}) {
            details.put(status + "applications", String.valueOf(counts.getOrDefault(status, 0)));
        }
        JSONObject answer = Answer.ok();
        answer.put("flinesubdivdbdet", new JSONArray().put(details));
        return answer.toString();
    }

    /** The list "key" of data/land.json, under "field" as the screen reads it. */
    static String list(Request request, String field, String key) throws Exception {
        request.json();
        return Answer.ok().put(field, Data.object("land").getJSONArray(key)).toString();
    }

    /** The revenue divisions of the mandal "mandalid" of the district "districtid". */
    static String divisions(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject district = find(Data.object("land").getJSONArray("districts"), body.optString("districtid"));
        JSONObject mandal = district == null ? null : find(district.getJSONArray("mandals"), body.optString("mandalid"));
        if (mandal == null) {
            return Answer.error("102", "Invalid mandal");
        }
        return Answer.ok().put("divisions", mandal.getJSONArray("divisions")).toString();
    }

    static String subRegisters(Request request) throws Exception {
        JSONObject district = find(Data.object("land").getJSONArray("districts"), request.json().optString("districtid"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        return Answer.ok().put("subRegisters", district.getJSONArray("subRegisters")).toString();
    }

    /** The khata of the survey number "surveyno" of the village "villageid" of the district "districtid". */
    static String khata(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject district = find(Data.object("land").getJSONArray("districts"), body.optString("districtid"));
        JSONArray mandals = district == null ? new JSONArray() : district.getJSONArray("mandals");
        for (int m = 0; m < mandals.length(); m++) {
            JSONObject village = find(mandals.getJSONObject(m).getJSONArray("villages"), body.optString("villageid"));
            JSONArray records = village == null ? new JSONArray() : village.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (record.getString("surveyNo").equals(body.optString("surveyno"))) {
                    return Answer.ok().put("khataNo", record.getString("khataNumber")).put("name", record.getString("pattadarName"))
                            .put("fatherName", record.getString("pattadarFatherName")).toString();
                }
            }
        }
        return Answer.error("113", "No khata found for the survey number");
    }

    private static JSONObject mandal(JSONObject body) throws Exception {
        JSONObject district = find(Data.object("land").getJSONArray("districts"), body.optString("districtId"));
        return district == null ? null : find(district.getJSONArray("mandals"), body.optString("mandalId"));
    }

    /** The village of the body's "districtId", "mandalId" and "villageId", or null. */
    private static JSONObject village(JSONObject body) throws Exception {
        JSONObject mandal = mandal(body);
        return mandal == null ? null : find(mandal.getJSONArray("villages"), body.optString("villageId"));
    }

    private static JSONObject find(JSONArray places, String id) throws Exception {
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("id").equals(id)) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray idsAndNames(JSONArray places) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            list.put(new JSONObject().put("id", place.getString("id")).put("name", place.getString("name")));
        }
        return list;
    }
}
