// Stands in for: the transport department's learner licence services (Service "RTAFEST", RtaFestServicesDetails):
// a new learner licence for an expired one (look-up 1, selfie check 2, fees 4, application 92), a duplicate
// learner licence (26, 27, application 90), a learner licence for an expired driving licence (29, 30, its Form 1
// 61, application 91) and one for a new class of vehicle on a driving licence (35, 36, fees 37, application 94).
// The first two find a learner licence of data/rta_learner.json, the other two a driving licence of
// data/rtafest.json, by its number and the holder's date of birth; an unknown licence gets the error answer. The
// selfie check matches the holder's name and father's name against the licence's record and the selfie's liveness
// (a flat picture, a covered camera, does not match), as RtaPermitRoutes does, with the licence's classes of
// vehicle: the ones held, and the ones that can be applied for; a driving licence's answer asks for Form 1, filled
// from its record. Form 1 is taken when every declaration is a fit applicant's, consented and signed, and stored
// under an issued Form 1 id, which the application for an expired driving licence (91) must name. The fees are
// computed per class asked for (data/rta_learner.json's "fees"); no class at all is refused. They ask for Form 1 when
// the record last verified for the user's mobile number does ("form1"), and for Form 1A when a transport class is
// asked for. An application is taken
// for a licence on record from a mobile number checked with RtaFestRoutes' code (75, 76), with the applicant's
// signature and a class of vehicle, and stored under an issued application number.
package gateway;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RtaLearnerRoutes {
    /** The licence last verified for a user's mobile number: the record whose fees are asked for next. */
    private static final Map<String, JSONObject> verified = new ConcurrentHashMap<>();

    private RtaLearnerRoutes() {
    }

    static void register(Routes routes) {
        for (String action : new String[]{"1", "26"}) {
            routes.add("RTAFEST", action, request -> lookup(request, true));
        }
        for (String action : new String[]{"29", "35"}) {
            routes.add("RTAFEST", action, request -> lookup(request, false));
        }
        for (String action : new String[]{"2", "27"}) {
            routes.add("RTAFEST", action, request -> verify(request, true));
        }
        for (String action : new String[]{"30", "36"}) {
            routes.add("RTAFEST", action, request -> verify(request, false));
        }
        routes.add("RTAFEST", "4", RtaLearnerRoutes::fees);
        routes.add("RTAFEST", "37", RtaLearnerRoutes::fees);
        routes.add("RTAFEST", "61", RtaLearnerRoutes::form1);
        routes.add("RTAFEST", "92", request -> application(request, true, "LLN"));
        routes.add("RTAFEST", "90", request -> application(request, true, "LLD"));
        routes.add("RTAFEST", "91", request -> application(request, false, "LLE"));
        routes.add("RTAFEST", "94", request -> application(request, false, "LLA"));
    }

    /** The learner licence (learner true) or driving licence of that number, and of that date of birth unless dob is null. */
    private static JSONObject licence(boolean learner, String number, String dob) throws Exception {
        JSONArray licences = learner ? Data.object("rta_learner").getJSONArray("learnerLicences")
                : Data.object("rtafest").getJSONArray("licences");
        for (int i = 0; i < licences.length(); i++) {
            JSONObject licence = licences.getJSONObject(i);
            if (licence.getString("licensenumber").equalsIgnoreCase(number.trim()) && (dob == null || licence.getString("dob").equals(dob))) {
                return licence;
            }
        }
        return null;
    }

    private static String unknown(boolean learner) {
        return Answer.error("101", learner ? "No learner licence with this number and date of birth"
                : "No driving licence with this number and date of birth");
    }

    static String lookup(Request request, boolean learner) throws Exception {
        JSONObject body = request.json();
        JSONObject licence = licence(learner, body.optString("licensenumber"), body.optString("dob"));
        if (licence == null) {
            return unknown(learner);
        }
        return Answer.ok().put("requiredVehicleId", "N").put("requestId", "RQ" + System.nanoTime() % 1000000000L)
                .put("name", licence.getString("name")).put("gender", licence.getString("gender"))
                .put("dob", licence.getString("dob")).put("aadhaarNo", "NA").toString();
    }

    /** The classes ("code#name") that a driving licence holds, from its description ("LMV, MCWG"). */
    private static String held(JSONObject licence) throws Exception {
        if (licence.has("existingvechileclass")) {
            return licence.getString("existingvechileclass");
        }
        StringBuilder held = new StringBuilder();
        JSONArray classes = Data.object("rta_learner").getJSONArray("classes");
        for (String code : licence.getString("vehicledesc").split(",\\s*")) {
            for (int i = 0; i < classes.length(); i++) {
                if (classes.getString(i).startsWith(code + "#")) {
                    held.append(held.length() == 0 ? "" : ",").append(classes.getString(i));
                }
            }
        }
        return held.toString();
    }

    static String verify(Request request, boolean learner) throws Exception {
        JSONObject body = request.json();
        JSONObject licence = licence(learner, body.optString("licensenumber"), body.optString("dob"));
        if (licence == null) {
            return unknown(learner);
        }
        boolean holder = licence.getString("name").equalsIgnoreCase(body.optString("name").trim())
                && licence.getString("fathername").equalsIgnoreCase(body.optString("fathername").trim());
        String photo = IdentityRoutes.upload(body.optString("inputphoto"));
        boolean live = IdentityRoutes.live(photo);
        String held = held(licence);
        JSONArray available = new JSONArray();
        JSONArray classes = Data.object("rta_learner").getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            // a learner licence may be applied for again with its own classes; a driving licence adds new ones only
            if (learner || !held.contains(classes.getString(i))) {
                available.put(classes.getString(i));
            }
        }
        JSONObject fees = Data.object("rta_learner").getJSONObject("fees");
        int total = fees.getInt("applicationfee") + fees.getInt("servicefee");
        verified.put(body.optString("mobileNo"), licence);
        JSONObject answer = Answer.ok();
        for (String key : new String[]{"licensenumber", "name", "fathername", "dob"}) {
            answer.put(key, licence.getString(key));
        }
        if (!learner) {
            // a learner licence on a driving licence asks for Form 1, filled from the licence's record
            answer.put("form1", "Y").put("permaddress1", licence.getString("address")).put("presentaddress1", licence.getString("address"));
        }
        return answer.put("existingvechileclass", held).put("availablevechileclasses", available)
                .put("nvalidity", learner ? licence.getString("nvalidity") : licence.getString("nontransportvalididty"))
                .put("inputphoto", body.optString("inputphoto")).put("comparedphoto", body.optString("inputphoto"))
                .put("dgmatchstatus", holder ? "MATCHED" : "NOT MATCHED").put("photomatchstatus", live ? "MATCHED" : "NOT MATCHED")
                .put("overallstatus", holder && live ? "Successful" : "Failed").put("feedetail", new JSONObject().put("applicationfee", String.valueOf(fees.getInt("applicationfee")))
                        .put("servicefee", String.valueOf(fees.getInt("servicefee"))).put("totalfee", String.valueOf(total)))
                .toString();
    }

    /** The fees of the classes asked for: an application and a test fee per class, and the service fee. */
    static String fees(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray asked = body.optJSONArray("classofvehicle");
        if (asked == null || asked.length() == 0 || asked.optString(0).isEmpty()) {
            return Answer.error("106", "Please select a class of vehicle");
        }
        JSONObject fees = Data.object("rta_learner").getJSONObject("fees");
        int count = asked.length();
        int application = fees.getInt("applicationfee") * count;
        int test = fees.getInt("testfee") * count;
        int total = application + test + fees.getInt("servicefee");
        boolean transport = false;
        for (int i = 0; i < count; i++) {
            transport |= ("," + asked.getString(i)).contains(",TRANS");
        }
        JSONObject licence = verified.getOrDefault(body.optString("mobileNo"), new JSONObject());
        return Answer.ok().put("data", new JSONObject().put("applicationfee", String.valueOf(application)).put("testfee", String.valueOf(test))
                .put("servicefee", String.valueOf(fees.getInt("servicefee"))).put("totalfee", String.valueOf(total))
                .put("form1", licence.optString("form1", "N")).put("form1a", transport ? "Y" : "N")).toString();
    }

    /** Form 1, the applicant's declaration of fitness: every point answered as a fit applicant does, consented and signed. */
    static String form1(Request request) throws Exception {
        JSONObject body = request.json();
        for (String point : new String[]{"point_a", "point_c", "point_e", "point_f", "point_g"}) {
            if (!body.optString(point).equals("N")) {
                return Answer.error("108", "The declaration of Form 1 does not allow a learner licence");
            }
        }
        if (!body.optString("point_b").equals("Y") || !body.optString("point_d").equals("Y")) {
            return Answer.error("108", "The declaration of Form 1 does not allow a learner licence");
        }
        if (!body.optString("tc_approval").equals("Y") || body.optString("usersignature").trim().isEmpty()) {
            return Answer.error("107", "Please accept the declaration and upload your signature");
        }
        return Answer.ok().put("id", Data.save("FORM1", body)).toString();
    }

    static String application(Request request, boolean learner, String prefix) throws Exception {
        JSONObject body = request.json();
        if (licence(learner, body.optString("licenseNumber"), null) == null) {
            return Answer.error("101", learner ? "No learner licence with this number" : "No driving licence with this number");
        }
        if (!RtaFestRoutes.verified(body.optString("ApplicantMobileNo"))) {
            return Answer.error("103", "Please verify the mobile number");
        }
        if (body.optString("usersignature").trim().isEmpty()) {
            return Answer.error("107", "Please upload your signature");
        }
        if (body.optString("classOfVehicle").trim().isEmpty()) {
            return Answer.error("106", "Please select a class of vehicle");
        }
        // an expired driving licence's answer asked for Form 1 (a new class's fees, 37, do not): its id is required
        if (prefix.equals("LLE") && !(body.optString("form1").startsWith("FORM1") && Data.find(body.optString("form1")) != null)) {
            return Answer.error("109", "Please submit Form 1");
        }
        return Answer.ok().put("applicationNumber", Data.save(prefix, body)).toString();
    }
}
