// Stands in for: the transport department's look-ups of the RTA services (Service "RTAFEST"): its districts
// ("districts"), a district's RTA offices ("rtaCenters") and mandals ("mandals"), and the assembly
// constituencies ("assemblies"; answered as a string, lstassemblies, as the screen parses it). The Actions are
// named here: the code does not show them. The records are those of data/rtafest.json; an unknown district
// gets the error answer.
// A driving licence's services (RtaFestServicesDetails): the licence found by its number and the holder's date of
// birth (Actions 6, 23, 17, 20, 32, 13 by service), the holder's Aadhaar details checked against it (82), and the
// licence verified (7, 24, 18, 21, 33, 14): the holder's names against its record, the uploaded selfie against the
// holder's photo (a stranger's face, or a flat picture of a covered camera, does not match), with the service's fees
// (data/rtafest.json's "fees" by Action; a renewal adds a late fee for each year or part that the licence expired).
// The licences are data/rtafest.json's "licences"; an unknown licence number gets the error answer.
// The applicant's mobile number checked with a one-time code (75 sends it, kept and logged, sent(mobile); 76 checks
// it), and a renewal of a driving licence submitted (83) for a licence on record from a checked mobile number, stored
// under an issued application number.
package gateway;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RtaFestRoutes {
    private static final Map<String, String> sent = new HashMap<>();
    private static final Set<String> checked = new HashSet<>();
    private static final Random random = new Random();

    private RtaFestRoutes() {
    }

    static void register(Routes routes) {
        routes.add("RTAFEST", "districts", RtaFestRoutes::districts);
        routes.add("RTAFEST", "rtaCenters", request -> ofDistrict(request, "offices"));
        routes.add("RTAFEST", "mandals", request -> ofDistrict(request, "mandals"));
        routes.add("RTAFEST", "assemblies", RtaFestRoutes::assemblies);
        for (String action : new String[]{"6", "23", "17", "20", "32", "13"}) {
            routes.add("RTAFEST", action, RtaFestRoutes::licence);
        }
        routes.add("RTAFEST", "82", RtaFestRoutes::demographicMatch);
        for (String action : new String[]{"7", "24", "18", "21", "33", "14"}) {
            routes.add("RTAFEST", action, RtaFestRoutes::verifyLicence);
        }
        routes.add("RTAFEST", "75", RtaFestRoutes::sendMobileCode);
        routes.add("RTAFEST", "76", RtaFestRoutes::checkMobileCode);
        routes.add("RTAFEST", "83", RtaFestRoutes::renewal);
    }

    /** The last one-time code sent to this mobile number, or null. */
    public static synchronized String sent(String mobile) {
        return sent.get(mobile);
    }

    static synchronized String sendMobileCode(Request request) throws Exception {
        String mobile = request.json().optString("ApplicantMobileNo").trim();
        if (!mobile.matches("[6-9]\\d{9}")) {
            return Answer.error("101", "Please enter a valid mobile number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sent.put(mobile, code);
        checked.remove(mobile);
        GatewayStandIn.log("to " + mobile + ": " + code);
        return Answer.ok().toString();
    }

    /** Whether this mobile number's one-time code was checked. */
    static synchronized boolean verified(String mobile) {
        return checked.contains(mobile.trim());
    }

    static synchronized String checkMobileCode(Request request) throws Exception {
        JSONObject body = request.json();
        String mobile = body.optString("ApplicantMobileNo").trim();
        if (sent.get(mobile) == null || !sent.get(mobile).equals(body.optString("otp").trim())) {
            return Answer.error("102", "Invalid OTP. Please enter the OTP sent to your mobile number");
        }
        checked.add(mobile);
        return Answer.ok().toString();
    }

    /** A renewal of a licence on record, from a mobile number whose code was checked. */
    static String renewal(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject licence = licenceOf(new JSONObject().put("licensenumber", body.optString("licenseNumber")).put("dob", body.optString("dob")));
        if (licence == null) {
            return Answer.error("101", "No driving licence with this number and date of birth");
        }
        synchronized (RtaFestRoutes.class) {
            if (!checked.contains(body.optString("ApplicantMobileNo").trim())) {
                return Answer.error("103", "Please verify the mobile number");
            }
        }
        return Answer.ok().put("applicationNumber", Data.save("DLR", body)).toString();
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

    /** The licence of that number and date of birth, or null. */
    static JSONObject licenceOf(JSONObject body) throws Exception {
        JSONArray licences = Data.object("rtafest").getJSONArray("licences");
        for (int i = 0; i < licences.length(); i++) {
            JSONObject licence = licences.getJSONObject(i);
            if (licence.getString("licensenumber").equalsIgnoreCase(body.optString("licensenumber").trim())
                    && licence.getString("dob").equals(body.optString("dob"))) {
                return licence;
            }
        }
        return null;
    }

    static String licence(Request request) throws Exception {
        JSONObject licence = licenceOf(request.json());
        if (licence == null) {
            return Answer.error("101", "No driving licence with this number and date of birth");
        }
        // a licence whose record asks for the holder's Aadhaar e-KYC (requiredVehicleId "Y") comes with its Aadhaar number
        boolean ekyc = "Y".equals(licence.optString("requiredVehicleId"));
        return Answer.ok().put("requiredVehicleId", ekyc ? "Y" : "N").put("requestId", "RQ" + System.nanoTime() % 1000000000L)
                .put("name", licence.getString("name")).put("gender", licence.getString("gender"))
                .put("dob", licence.getString("dob")).put("aadhaarNo", ekyc ? licence.getString("aadhaarNo") : "NA").toString();
    }

    /** The name and gender given for an Aadhaar number, against the licence holder's. */
    static String demographicMatch(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray licences = RtaRegistrationRoutes.withOwners(Data.object("rtafest").getJSONArray("licences"));
        for (int i = 0; i < licences.length(); i++) {
            JSONObject licence = licences.getJSONObject(i);
            if (licence.getString("aadhaarNo").equals(body.optString("aadhaarNo"))) {
                boolean matched = licence.getString("name").equalsIgnoreCase(body.optString("name").trim())
                        && licence.getString("gender").equals(body.optString("gender"));
                return Answer.ok().put("dgMatchStatus", matched ? "Matched" : "Not Matched").toString();
            }
        }
        return Answer.error("102", "Aadhaar number not linked to a driving licence");
    }

    /**
     * The licence checked: the holder's name and father's name against its record, the uploaded selfie against the
     * holder's photo; with the service's fees (by Action), a renewal's late fee for each year (or part) expired.
     */
    static String verifyLicence(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject licence = licenceOf(body);
        if (licence == null) {
            return Answer.error("101", "No driving licence with this number and date of birth");
        }
        boolean holder = licence.getString("name").equalsIgnoreCase(body.optString("name").trim())
                && licence.getString("fathername").equalsIgnoreCase(body.optString("fathername").trim());
        String photo = IdentityRoutes.upload(body.optString("inputphoto"));
        boolean face = photo != null && IdentityRoutes.likeness(photo.replaceAll("\\s", ""), licence.getString("photo")) >= IdentityRoutes.MATCH_SCORE;
        JSONObject data = Data.object("rtafest");
        JSONObject fees = data.getJSONObject("fees").getJSONObject(request.header("Action"));
        int late = 0;
        Calendar expired = Calendar.getInstance();
        expired.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(licence.getString("nontransportvalididty")));
        for (; fees.has("latefeeperyear") && expired.getTime().before(new Date()); expired.add(Calendar.YEAR, 1)) {
            late += fees.getInt("latefeeperyear");
        }
        JSONObject feedetail = new JSONObject();
        int total = late;
        for (String key : new String[]{"applicationfee", "cardfee", "postalfee", "testfee", "user_charges", "gst_charges"}) {
            feedetail.put(key, String.valueOf(fees.optInt(key)));
            total += fees.optInt(key);
        }
        feedetail.put("latefee", String.valueOf(late)).put("rta_total_fee", String.valueOf(total)).put("servicefee", String.valueOf(data.getInt("servicefee")))
                .put("totalfee", String.valueOf(total + data.getInt("servicefee")));
        JSONObject answer = Answer.ok();
        for (String key : new String[]{"licensenumber", "name", "fathername", "dob", "address", "nontransportvalididty"}) {
            answer.put(key, licence.getString(key));
        }
        return answer.put("vehicledetail", new JSONObject().put("vehicleid", "1").put("vehicledesc", licence.getString("vehicledesc")))
                .put("inputphoto", body.optString("inputphoto")).put("comparedphoto", licence.getString("photo"))
                .put("dgmatchstatus", holder ? "MATCHED" : "NOT MATCHED").put("photomatchstatus", face ? "MATCHED" : "NOT MATCHED")
                .put("overallstatus", holder && face ? "Successful" : "Failed").put("feedetail", feedetail).toString();
    }
}
