// Stands in for: the identity vendor's face and document service (the capture SDK's liveness check, face match and
// document reading, reached through the SDK stand-in's HVNetworkHelper at the vendor URL's path), and the identity
// departments behind the gateway. The vendor's answers are computed from the pictures sent (base64 JPEG or PNG):
// a picture is seen as an 8x8 grid of greys; a flat one (a covered camera) is not live; two pictures match when
// their grids are alike; a document's printed details are the text entries of its PNG.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * Stands in for the identity vendor's photo endpoints and the MESEVA, PENSIONERS and AADHAR
 * department services by binding each path or service code to a handler in register. Every handler
 * reads the request's JSON body, looks people up in the "identity" data and enrolment centres in
 * the "aadhaar_enrolment" data, and fetches uploaded photos by file id through upload. Each result
 * it keeps is saved through Data.save under a prefix (GP, RA, RAC, PLR, PLA, LC, AEN), and later
 * handlers find these again through Data.numbers and Data.find. Pensioner status and receipts
 * therefore only see registrations and certificates made earlier in the same store, and AADHAR
 * bookings count as paid only once a matching PAY record exists. Face, liveness and photo checks
 * all go through the grey-grid helpers at the end, not through any face analysis.
 */
final class IdentityRoutes {
    /** The least match score (0-100) of two pictures of one face. */
    static final int MATCH_SCORE = 90;
    /** The least spread of greys of a live face's picture. */
    static final double LIVE_SPREAD = 8;

    private IdentityRoutes() {
    }

    static void register(Routes routes) {
        routes.addPath("/v1/photo/liveness", IdentityRoutes::liveness);
        routes.addPath("/v1/photo/verifyPair", IdentityRoutes::verifyPair);
        for (String reader : new String[]{"readPassport", "readAadhaar", "readPAN", "readKYC"}) {
            routes.addPath("/v1-1/" + reader, IdentityRoutes::readDocument);
        }
        routes.add("MESEVA", "130", IdentityRoutes::gatePass);
        routes.add("MESEVA", "131", IdentityRoutes::verifyGatePass);
        routes.add("MESEVA", "124", IdentityRoutes::idBasedCheck);
        routes.add("MESEVA", "125", IdentityRoutes::photoBasedCheck);
        routes.add("PENSIONERS", "upload", BackgroundRoutes::upload);
        routes.add("PENSIONERS", "7", IdentityRoutes::assemblies);
        routes.add("PENSIONERS", "1", IdentityRoutes::pensioner);
        routes.add("PENSIONERS", "2", IdentityRoutes::registerPensioner);
        routes.add("PENSIONERS", "3", IdentityRoutes::registrationStatus);
        routes.add("PENSIONERS", "4", IdentityRoutes::registeredPensioner);
        routes.add("PENSIONERS", "5", IdentityRoutes::authenticatePensioner);
        routes.add("PENSIONERS", "15", IdentityRoutes::utilityPensioner);
        routes.add("PENSIONERS", "16", IdentityRoutes::authenticateUtilityPensioner);
        routes.add("PENSIONERS", "17", IdentityRoutes::utilityStatus);
        routes.add("PENSIONERS", "8", IdentityRoutes::pensionerReceipts);
        routes.add("PENSIONERS", "9", IdentityRoutes::pensionerReceipt);
        routes.add("PENSIONERS", "18", IdentityRoutes::utilityReceipts);
        routes.add("PENSIONERS", "19", IdentityRoutes::utilityReceipt);
        routes.add("MESEVA", "120", IdentityRoutes::voterCard);
        routes.add("MESEVA", "121", IdentityRoutes::customerCheck);
        routes.add("MESEVA", "122", IdentityRoutes::departmentCheck);
        routes.add("AADHAR", "1", IdentityRoutes::enrolmentDistricts);
        routes.add("AADHAR", "2", IdentityRoutes::enrolmentCenters);
        routes.add("AADHAR", "3", IdentityRoutes::slotDates);
        routes.add("AADHAR", "4", IdentityRoutes::slots);
        routes.add("AADHAR", "5", IdentityRoutes::holdSlot);
        routes.add("AADHAR", "9", IdentityRoutes::bookedSlots);
        routes.add("AADHAR", "10", IdentityRoutes::cancelSlot);
        // chosen here: the operator's passcode check of AuthenticatePasscodeDialog (missing from the first commit)
        routes.add("AADHAR", "operatorPasscode", IdentityRoutes::operatorPasscode);
    }

    /** The capture screen's liveness check of "image": live "no" for a flat picture. */
    static String liveness(Request request) throws Exception {
        int[] grid = grid(request.json().optString("image"));
        if (grid == null) {
            return vendorError("400", "Image could not be read");
        }
        double spread = spread(grid);
        JSONObject result = new JSONObject();
        result.put("live", spread >= LIVE_SPREAD ? "yes" : "no");
        // The liveness score is only the grey spread, rounded and capped at 100. It is not a
        // face-liveness confidence: a busy picture with no face in it scores high, and a picture
        // whose 64 greys have a standard deviation of 12.4 gives live "yes" with score 12.
        result.put("liveness-score", Math.min(100, Math.round(spread)));
        return vendorOk(result);
    }

    /** Whether "image1" and "image2" show one face: match "yes" with a score of MATCH_SCORE or more. */
    static String verifyPair(Request request) throws Exception {
        JSONObject body = request.json();
        int[] first = grid(body.optString("image1"));
        int[] second = grid(body.optString("image2"));
        if (first == null || second == null) {
            return vendorError("400", "Image could not be read");
        }
        int score = score(first, second);
        JSONObject result = new JSONObject();
        result.put("match", score >= MATCH_SCORE ? "yes" : "no");
        result.put("match-score", score);
        result.put("to-be-reviewed", "no");
        return vendorOk(result);
    }

    /** The details printed on the document of "image" (its PNG text entries; none on a plain picture). */
    static String readDocument(Request request) throws Exception {
        byte[] bytes = bytes(request.json().optString("image"));
        if (grid(bytes) == null) {
            return vendorError("400", "Image could not be read");
        }
        JSONObject result = new JSONObject();
        // Unlike a document reader, nothing is read from the pixels. A JPEG or a PNG without text
        // chunks gets an empty "details" object even when the document's text is plainly visible.
        result.put("details", printed(bytes));
        return vendorOk(result);
    }

    /**
     * A gate pass (MESEVA 130): the person of the ID number (ids[0].id of scan_card_type in data/identity.json)
     * checked against the name read from the document and the selfie uploaded as imageData. A pass is issued
     * (refNo GP…) for a person found; an unknown ID number or a selfie that was never uploaded gets "300".
     */
    static String gatePass(Request request) throws Exception {
        JSONObject body = request.json();
        String type = body.optString("scan_card_type");
        String idNumber = body.getJSONArray("ids").getJSONObject(0).optString("id").trim();
        JSONObject person = person(type, idNumber);
        String selfie = upload(body.optString("imageData"));
        if (person == null || selfie == null) {
            return Answer.error("300", person == null ? "No record found for the ID number" : "The photo was not uploaded");
        }
        boolean nameMatched = person.getString("name").equalsIgnoreCase(body.optString("name").trim());
        boolean photoMatched = likeness(selfie, person.getString("photo")) >= MATCH_SCORE;
        JSONObject pass = new JSONObject();
        pass.put("source", "Gatepass");
        pass.put("scan_card_type", type);
        pass.put("support_card_number", idNumber);
        pass.put("name", body.optString("name"));
        pass.put("support_card_name", person.getString("name"));
        pass.put("dgMatchStatus", nameMatched ? "MATCHED" : "NOT_MATCHED");
        pass.put("photoMatchStatus", photoMatched ? "MATCHED" : "NOT_MATCHED");
        pass.put("overallMatchStatus", String.valueOf(nameMatched && photoMatched));
        pass.put("selfie", selfie);
        String refNo = Data.save("GP", pass);
        JSONObject answer = Answer.ok();
        answer.put("resDesc", nameMatched && photoMatched ? "Gate pass issued" : "Verification unsuccessful");
        answer.put("refNo", refNo);
        answer.put("trans_date", now());
        answer.put("dgmatched", pass.getString("dgMatchStatus"));
        answer.put("photomached", pass.getString("photoMatchStatus"));
        answer.put("overallmatched", pass.getString("overallMatchStatus"));
        answer.put("dept_name", person.getString("name"));
        answer.put("dept_fname", person.getString("father"));
        answer.put("dept_dob", person.getString("dob"));
        answer.put("dept_phoneno", person.getString("phone"));
        answer.put("dept_address", person.getString("address"));
        answer.put("recordCount", "1");
        return answer.toString();
    }

    /** A gate pass check (MESEVA 131): the passes issued whose selfie matches the face uploaded as imagedata. */
    static String verifyGatePass(Request request) throws Exception {
        String face = upload(request.json().optString("imagedata"));
        if (face == null) {
            return Answer.error("300", "The photo was not uploaded");
        }
        JSONArray found = new JSONArray();
        for (String number : Data.numbers("GP")) {
            JSONObject pass = Data.find(number);
            if (likeness(face, (String) pass.remove("selfie")) >= MATCH_SCORE) {
                found.put(pass.put("refNo", number));
            }
        }
        if (found.length() == 0) {
            return Answer.error("300", "No gate pass found for the person");
        }
        JSONObject answer = Answer.ok();
        answer.put("resDesc", "Gate pass found");
        answer.put("photoResults", found);
        answer.put("recordCount", String.valueOf(found.length()));
        return answer.toString();
    }

    /**
     * An R-AIM check by ID (MESEVA 124): the person holding ids[0] (type RC, DRIVING_LICENSE or VOTER_CARD) and
     * whether the face uploaded as imageData is theirs. A person found gets a reference (RA…); an unknown ID "300".
     */
    static String idBasedCheck(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject id = body.getJSONArray("ids").getJSONObject(0);
        String type = "VOTER_CARD".equals(id.optString("type")) ? "EPIC" : id.optString("type");
        JSONObject person = person(type, id.optString("id").trim());
        String face = upload(body.optString("imageData"));
        if (person == null || face == null) {
            return Answer.error("300", person == null ? "No record found for the ID" : "The photo was not uploaded");
        }
        boolean matched = likeness(face, person.getString("photo")) >= MATCH_SCORE;
        JSONObject check = new JSONObject().put("type", type).put("id", id.optString("id")).put("photomached", matched ? "MATCHED" : "NOT_MATCHED");
        JSONObject answer = Answer.ok();
        answer.put("resDesc", matched ? "Verified successfully" : "Photo not matched");
        answer.put("refNo", Data.save("RA", check));
        answer.put("trans_date", now());
        answer.put("photomached", check.getString("photomached"));
        answer.put("dept_name", person.getString("name"));
        answer.put("dept_fname", person.getString("father"));
        answer.put("dept_dob", person.getString("dob"));
        answer.put("dept_phoneno", person.getString("phone"));
        answer.put("dept_address", person.getString("address"));
        return answer.toString();
    }

    /** An R-AIM check by photo (MESEVA 125): the people of data/identity.json whose photo is like the uploaded face (none: "300" with its message). */
    static String photoBasedCheck(Request request) throws Exception {
        String face = upload(request.json().optString("imagedata"));
        if (face == null) {
            return new JSONObject().put("resCode", "300").put("message", "The photo was not uploaded").toString();
        }
        JSONArray found = new JSONArray();
        JSONArray people = Data.object("identity").getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.getJSONObject(i);
            int likeness = likeness(face, person.getString("photo"));
            if (likeness >= MATCH_SCORE) {
                found.put(new JSONObject().put("type", "Department records").put("imageSimilarity", String.valueOf(likeness))
                        .put("name", person.getString("name")).put("fatherName", person.getString("father"))
                        .put("address", person.getString("address")).put("phoneNumber", person.getString("phone"))
                        .put("dob", person.getString("dob")));
            }
        }
        if (found.length() == 0) {
            return new JSONObject().put("resCode", "300").put("message", "No person found for the photo").toString();
        }
        JSONObject answer = Answer.ok();
        answer.put("resDesc", "Records found");
        answer.put("photoResults", found);
        return answer.toString();
    }

    /** The assembly constituencies (PENSIONERS 7), for the voter ID of a pensioner without a photo on record. */
    static String assemblies(Request request) throws Exception {
        JSONObject answer = Answer.ok();
        answer.put("lstassemblies", Data.object("identity").getJSONArray("assemblies"));
        return answer.toString();
    }

    /** A pensioner's details (PENSIONERS 1) by PPO ID or bank account (a person of data/identity.json with a "pension"). */
    static String pensioner(Request request) throws Exception {
        JSONObject person = pensionerOf(request.json());
        if (person == null) {
            return Answer.error("301", "No pensioner found for the PPO ID");
        }
        JSONObject pension = person.getJSONObject("pension");
        JSONObject answer = Answer.ok();
        answer.put("pensionername", person.getString("name"));
        answer.put("crn", pension.getString("crn"));
        answer.put("pensionType", pension.getString("pensionType"));
        answer.put("is_image_present", "true");
        return answer.toString();
    }

    /**
     * A pensioner's registration (PENSIONERS 2): the name given against the pensioner's and the uploaded photo
     * (imageData) against the photo on record. Both matching registers it (ackno PLR…, status A); otherwise the
     * match results come back with code "001" and nothing is kept.
     */
    static String registerPensioner(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject person = pensionerOf(body);
        String photo = upload(body.optString("imageData"));
        if (person == null || photo == null) {
            return Answer.error("300", person == null ? "No pensioner found for the PPO ID" : "The photo was not uploaded");
        }
        JSONObject answer = match(body.optString("inputname"), person.getString("name"), photo, person.getString("photo"));
        answer.put("ppoid", person.getJSONObject("pension").getString("ppoid"));
        answer.put("bankaccountno", person.getJSONObject("pension").getString("bankaccountno"));
        answer.put("pensionername", person.getString("name"));
        answer.put("inputname", body.optString("inputname"));
        answer.put("epicno", "Not Provided");
        if (!"MATCHED".equals(answer.getString("overallmatchstatus"))) {
            return answer.put("resCode", "001").put("resDesc", "Verification unsuccessful").toString();
        }
        answer.put("refdate", now());
        answer.put("check_status", "A");
        answer.put("photo", photo);
        answer.put("mobileNo", body.optString("mobileNo"));
        String ackno = Data.save("PLR", answer);
        answer.remove("photo");
        return answer.put("ackno", ackno).toString();
    }

    /** A registration's status (PENSIONERS 3) by number of type ACK_NO, BANK_ACCOUNT or PPO_ID. */
    static String registrationStatus(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject registration = registration(body.optString("type"), body.optString("number").trim());
        if (registration == null) {
            return Answer.error("300", "No registration found");
        }
        JSONObject answer = Answer.ok();
        answer.put("check_status", registration.getString("check_status"));
        answer.put("ackno", registration.getString("ackno"));
        return answer.toString();
    }

    /** A registered pensioner's details (PENSIONERS 4), before authentication; one not registered gets an error. */
    static String registeredPensioner(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject person = pensionerOf(body);
        if (person == null || registration("PPO_ID", person.getJSONObject("pension").getString("ppoid")) == null) {
            return Answer.error("301", person == null ? "No pensioner found for the PPO ID" : "The pensioner is not registered");
        }
        return pensioner(request);
    }

    /**
     * A life certificate (PENSIONERS 5): the uploaded face (imageData) against the registered photo and the name
     * given against the pensioner's. Both matching issues it (ackno PLA…); otherwise the match results come back
     * with code "001".
     */
    static String authenticatePensioner(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject person = pensionerOf(body);
        String ppoid = person == null ? "" : person.getJSONObject("pension").getString("ppoid");
        JSONObject registration = registration("PPO_ID", ppoid);
        String face = upload(body.optString("imageData"));
        if (registration == null || face == null) {
            return Answer.error("300", registration == null ? "The pensioner is not registered" : "The photo was not uploaded");
        }
        JSONObject answer = match(body.optString("inputname"), person.getString("name"), face, registration.getString("photo"));
        answer.put("ppoid", ppoid);
        answer.put("bankaccountno", person.getJSONObject("pension").getString("bankaccountno"));
        answer.put("pensionername", person.getString("name"));
        answer.put("inputname", body.optString("inputname"));
        if (!"MATCHED".equals(answer.getString("overallmatchstatus"))) {
            return answer.put("resCode", "001").put("resDesc", "Verification unsuccessful").toString();
        }
        answer.put("authenticatedOn", now());
        answer.put("mobileNo", body.optString("mobileNo"));
        answer.put("ackno", Data.save("PLA", answer));
        return answer.toString();
    }

    /** A power utility's pensioner (PENSIONERS 15) by deptcode and pensioner ID or PAN ("utilityPension" of a person). */
    static String utilityPensioner(Request request) throws Exception {
        JSONObject person = utilityPensionerOf(request.json());
        if (person == null) {
            return Answer.error("301", "No pensioner found");
        }
        JSONObject pension = person.getJSONObject("utilityPension");
        JSONObject answer = Answer.ok();
        answer.put("pensionername", person.getString("name"));
        answer.put("crn", pension.getString("crn"));
        answer.put("pensiontype", pension.getString("pensiontype"));
        return answer.toString();
    }

    /**
     * A power utility pensioner's life certificate (PENSIONERS 16): the uploaded face (imagedata) against the photo
     * on the utility's record and the name given against the pensioner's. Both matching issues it (ackno LC…,
     * found again by PENSIONERS 17); otherwise the match results come back with code "001".
     */
    static String authenticateUtilityPensioner(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject person = utilityPensionerOf(body);
        String face = upload(body.optString("imagedata"));
        if (person == null || face == null) {
            return Answer.error("300", person == null ? "No pensioner found" : "The photo was not uploaded");
        }
        JSONObject pension = person.getJSONObject("utilityPension");
        JSONObject answer = match(body.optString("inputname"), person.getString("name"), face, person.getString("photo"));
        answer.put("ppoid", pension.getString("ppoid"));
        answer.put("panno", pension.getString("panno"));
        answer.put("deptcode", pension.getString("deptcode"));
        answer.put("pensionername", person.getString("name"));
        if (!"MATCHED".equals(answer.getString("overallmatchstatus"))) {
            return answer.put("resCode", "001").put("resDesc", "Verification unsuccessful").toString();
        }
        answer.put("resDesc", "Life certificate submitted");
        answer.put("authenticatedOn", now());
        answer.put("mobileNo", body.optString("mobileNo"));
        // the utilities' reference numbers: 12 characters, TS NPDCL's 13 (e.g. LCTRAN000001, LCNPDCL000001)
        String dept = pension.getString("deptcode").substring(2);
        answer.put("ackno", Data.save("LC" + ("NPDCL".equals(dept) ? dept : dept.substring(0, 4)), answer));
        return answer.toString();
    }

    /** A power utility life certificate's status (PENSIONERS 17) by REF_NO, PAN_NO or PPO_ID of the deptcode. */
    static String utilityStatus(Request request) throws Exception {
        JSONObject body = request.json();
        String type = body.optString("type");
        String key = "REF_NO".equals(type) ? "ackno" : "PAN_NO".equals(type) ? "panno" : "ppoid";
        String number = body.optString("number").trim();
        for (String ackno : Data.numbers("LC")) {
            JSONObject certificate = Data.find(ackno).put("ackno", ackno);
            if (certificate.getString("deptcode").equals(body.optString("deptcode")) && number.equalsIgnoreCase(certificate.getString(key))) {
                JSONObject answer = Answer.ok();
                answer.put("check_status", "A");
                answer.put("check_status_desc", "Accepted on " + certificate.getString("authenticatedOn"));
                return answer.toString();
            }
        }
        return Answer.error("300", "No life certificate found");
    }

    /**
     * The pensioner receipts of the user (PENSIONERS 8) between fromdate and todate ("yyyy-MM-dd HH:mm:ss"):
     * registrations (PLR…, receipt_type R) and life certificates (PLA…, receipt_type A) that the user's mobile
     * number submitted.
     */
    static String pensionerReceipts(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray receipts = new JSONArray();
        for (String prefix : new String[]{"PLR", "PLA"}) {
            for (String ackno : Data.numbers(prefix)) {
                JSONObject record = Data.find(ackno);
                String on = record.optString("PLR".equals(prefix) ? "refdate" : "authenticatedOn");
                if (record.optString("mobileNo").equals(body.optString("mobileNo")) && within(on, body)) {
                    receipts.put(new JSONObject().put("ackno", ackno).put("trans_date", on).put("receipt_type", "PLR".equals(prefix) ? "R" : "A"));
                }
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("receipts", receipts.toString());
        return answer.toString();
    }

    /** One pensioner receipt (PENSIONERS 9) by its ackno; one the user did not submit is not found. */
    static String pensionerReceipt(Request request) throws Exception {
        JSONObject body = request.json();
        String ackno = body.optString("ackno");
        JSONObject record = ackno.startsWith("PLR") || ackno.startsWith("PLA") ? Data.find(ackno) : null;
        if (record == null || !record.optString("mobileNo").equals(body.optString("mobileNo"))) {
            return Answer.error("300", "No receipt found");
        }
        record.remove("photo");
        return record.put("ackno", ackno).put("resCode", "000").toString();
    }

    /** A power utility's life-certificate receipts (PENSIONERS 18) of the user, of the deptcode, between the dates. */
    static String utilityReceipts(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray receipts = new JSONArray();
        for (String ackno : Data.numbers("LC")) {
            JSONObject record = Data.find(ackno);
            if (record.getString("deptcode").equals(body.optString("deptcode")) && record.optString("mobileNo").equals(body.optString("mobileNo"))
                    && within(record.getString("authenticatedOn"), body)) {
                receipts.put(new JSONObject().put("ackno", ackno).put("trans_date", record.getString("authenticatedOn")).put("receipt_type", "A"));
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("receipts", receipts.toString());
        return answer.toString();
    }

    /** One power utility life certificate (PENSIONERS 19) by ackno of the deptcode. */
    static String utilityReceipt(Request request) throws Exception {
        JSONObject body = request.json();
        String ackno = body.optString("ackno");
        JSONObject record = ackno.startsWith("LC") ? Data.find(ackno) : null;
        if (record == null || !record.getString("deptcode").equals(body.optString("deptcode"))) {
            return Answer.error("300", "No receipt found");
        }
        return record.put("ackno", ackno).put("resCode", "000").toString();
    }

    /** Whether a "dd-MM-yyyy HH:mm:ss" time lies between the body's fromdate and todate ("yyyy-MM-dd HH:mm:ss"). */
    private static boolean within(String time, JSONObject body) throws Exception {
        Date on = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(time);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return !on.before(iso.parse(body.optString("fromdate"))) && !on.after(iso.parse(body.optString("todate")));
    }

    /** A voter card (MESEVA 120) by EPIC number (epicno), as the electoral roll gives it; an unknown one "300". */
    static String voterCard(Request request) throws Exception {
        JSONObject person = person("EPIC", request.json().optString("epicno").trim());
        if (person == null) {
            return Answer.error("300", "No voter found for the EPIC number");
        }
        String[] address = person.getString("address").split(",\\s*");
        JSONObject answer = Answer.ok();
        answer.put("idcard_no", person.getJSONObject("ids").getString("EPIC"));
        answer.put("fm_name", person.getString("name"));
        answer.put("rln_fm_nm", person.getString("father"));
        answer.put("dob", person.getString("dob"));
        answer.put("house_no", address[0]);
        answer.put("add_loc", address.length > 1 ? address[1] : "");
        answer.put("add_town", address.length > 2 ? address[2] : "");
        answer.put("add_mdl_dist", "");
        answer.put("add_pin", "");
        return answer.toString();
    }

    /**
     * An R-AIM customer verification (MESEVA 121): the customer's details and face (imageData, an uploaded file)
     * against the department's record of ids[0] (VOTER_CARD, RC or DRIVING_LICENSE). Kept under a reference
     * (RAC…) that the department finds again (MESEVA 122); an unknown ID or photo "300".
     */
    static String customerCheck(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject id = body.getJSONArray("ids").getJSONObject(0);
        String type = "VOTER_CARD".equals(id.optString("type")) ? "EPIC" : id.optString("type");
        JSONObject person = person(type, id.optString("id").trim());
        String face = upload(body.optString("imageData"));
        if (person == null || face == null) {
            return Answer.error("300", person == null ? "No record found for the ID" : "The photo was not uploaded");
        }
        boolean nameMatched = person.getString("name").equalsIgnoreCase(body.optString("name").trim());
        boolean photoMatched = likeness(face, person.getString("photo")) >= MATCH_SCORE;
        JSONObject check = new JSONObject();
        check.put("trans_date", now());
        check.put("dgmatched", nameMatched ? "MATCHED" : "NOT_MATCHED");
        check.put("photomached", photoMatched ? "MATCHED" : "NOT_MATCHED");
        check.put("overallmatched", String.valueOf(nameMatched && photoMatched));
        check.put("cust_name", body.optString("name"));
        check.put("cust_fname", body.optString("fatherName"));
        check.put("cust_dob", body.optString("dob"));
        check.put("cust_phoneno", body.optString("phoneNumber"));
        check.put("cust_address", body.optString("address"));
        check.put("dept_name", person.getString("name"));
        check.put("dept_fname", person.getString("father"));
        check.put("dept_dob", person.getString("dob"));
        check.put("dept_phoneno", person.getString("phone"));
        check.put("dept_address", person.getString("address"));
        String refNo = Data.save("RAC", check);
        return check.put("refNo", refNo).put("resCode", "000").put("resDesc", nameMatched && photoMatched ? "Verified successfully" : "Verification unsuccessful").toString();
    }

    /** A customer verification found by its reference (MESEVA 122, refno) for the department; an unknown one "300". */
    static String departmentCheck(Request request) throws Exception {
        String refNo = request.json().optString("refno").trim().toUpperCase(Locale.ENGLISH);
        JSONObject check = refNo.startsWith("RAC") ? Data.find(refNo) : null;
        if (check == null) {
            return Answer.error("300", "No verification found for the reference number");
        }
        return check.put("refno", refNo).put("resCode", "000").put("resDesc", "Success").toString();
    }

    /** The districts with Aadhaar enrolment centres (AADHAR 1). */
    static String enrolmentDistricts(Request request) throws Exception {
        return Answer.ok().put("districts", Data.object("aadhaar_enrolment").getJSONArray("districts")).toString();
    }

    /** A district's enrolment centres (AADHAR 2, districtid); a district without any "300". */
    static String enrolmentCenters(Request request) throws Exception {
        String districtId = request.json().optString("districtid");
        JSONArray centers = new JSONArray();
        JSONArray all = Data.object("aadhaar_enrolment").getJSONArray("centers");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("districtid").equals(districtId)) {
                centers.put(new JSONObject().put("id", all.getJSONObject(i).getString("id")).put("name", all.getJSONObject(i).getString("name")));
            }
        }
        return centers.length() == 0 ? Answer.error("300", "No enrolment centres in the district") : Answer.ok().put("centers", centers).toString();
    }

    /** A centre's dates open for booking (AADHAR 3, centerid): the next seven days but Sundays, "dd-MM-yyyy". */
    static String slotDates(Request request) throws Exception {
        if (enrolmentCenter(request.json().optString("centerid")) == null) {
            return Answer.error("300", "Unknown enrolment centre");
        }
        JSONArray dates = new JSONArray();
        java.util.Calendar day = java.util.Calendar.getInstance();
        for (int i = 1; i <= 7; i++) {
            day.add(java.util.Calendar.DATE, 1);
            if (day.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SUNDAY) {
                dates.put(new JSONObject().put("date", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(day.getTime())));
            }
        }
        return Answer.ok().put("slotdates", dates).toString();
    }

    /**
     * A centre's slots on a date (AADHAR 4, centerid and slotdate): its opening hours, each of six ten-minute slots;
     * a slot held by a booking (AADHAR 5), unless cancelled (AADHAR 10), has status "0", an hour with none left too.
     * The centre's fee is payable_amount.
     */
    static String slots(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject center = enrolmentCenter(body.optString("centerid"));
        if (center == null) {
            return Answer.error("300", "Unknown enrolment centre");
        }
        JSONArray hours = new JSONArray();
        JSONArray open = center.getJSONArray("hours");
        for (int h = 0; h < open.length(); h++) {
            int hour = Integer.parseInt(open.getString(h));
            JSONArray minutes = new JSONArray();
            int free = 0;
            for (int m = 0; m < 6; m++) {
                String slotId = String.valueOf(m + 1);
                boolean held = heldSlot(body.optString("centerid"), body.optString("slotdate"), String.valueOf(hour), slotId) != null;
                free += held ? 0 : 1;
                minutes.put(new JSONObject().put("id", slotId).put("slot", String.format(Locale.ENGLISH, "%02d:%02d - %02d:%02d", hour, m * 10, m == 5 ? hour + 1 : hour, m == 5 ? 0 : m * 10 + 10))
                        .put("status", held ? "0" : "1"));
            }
            hours.put(new JSONObject().put("hour_id", hour).put("hour", String.format(Locale.ENGLISH, "%02d:00 - %02d:00", hour, hour + 1))
                    .put("status", free > 0 ? 1 : 0).put("time_slots_minutes", minutes));
        }
        return Answer.ok().put("payable_amount", center.getString("fee")).put("time_slots_hour", hours).toString();
    }

    /** Holds a slot for the user before payment (AADHAR 5, kept under AEN…); a slot already held "300". */
    static String holdSlot(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject center = enrolmentCenter(body.optString("centerid"));
        String hourId = body.optString("hourid");
        String slotId = body.optString("slotid");
        if (center == null || !center.getJSONArray("hours").toString().contains("\"" + hourId + "\"") || !slotId.matches("[1-6]")) {
            return Answer.error("300", "Unknown slot");
        }
        if (heldSlot(body.optString("centerid"), body.optString("slotdate"), hourId, slotId) != null) {
            return Answer.error("300", "The slot is no longer available");
        }
        int minute = (Integer.parseInt(slotId) - 1) * 10;
        JSONObject hold = new JSONObject();
        hold.put("mobileNo", body.optString("mobileNo"));
        hold.put("tid", body.optString("tid"));
        hold.put("centerid", body.optString("centerid"));
        hold.put("slotdate", body.optString("slotdate"));
        hold.put("hourid", hourId);
        hold.put("slotid", slotId);
        hold.put("slotname", String.format(Locale.ENGLISH, "%02d:%02d", Integer.parseInt(hourId), minute));
        String number = Data.save("AEN", hold);
        return Answer.ok().put("mgovid", number).toString();
    }

    /**
     * The user's slots (AADHAR 9): a held slot waits for its payment (statusid "0"), a paid one is booked ("1", the
     * one that may be cancelled), a cancelled one is listed as such ("2").
     */
    static String bookedSlots(Request request) throws Exception {
        String mobileNo = request.json().optString("mobileNo");
        JSONArray slots = new JSONArray();
        for (String number : Data.numbers("AEN")) {
            JSONObject hold = Data.find(number);
            if (hold.getString("mobileNo").equals(mobileNo)) {
                int state = cancelled(number) ? 2 : paid(hold) ? 1 : 0;
                slots.put(hold.put("mgovid", number).put("status", new String[]{"Payment pending", "Booked", "Cancelled"}[state])
                        .put("statusid", String.valueOf(state)));
            }
        }
        return slots.length() == 0 ? Answer.error("300", "No slots booked") : Answer.ok().put("slots", slots).toString();
    }

    /** Cancels the user's booked slot (AADHAR 10, mgovid), which is free again; an unknown or unpaid one "300". */
    static synchronized String cancelSlot(Request request) throws Exception {
        JSONObject body = request.json();
        String number = body.optString("mgovid");
        JSONObject hold = number.startsWith("AEN") ? Data.find(number) : null;
        if (hold == null || !hold.getString("mobileNo").equals(body.optString("mobileNo")) || cancelled(number) || !paid(hold)) {
            return Answer.error("300", "No booked slot with this number");
        }
        JSONObject enrolment = Data.object("aadhaar_enrolment");
        enrolment.getJSONArray("cancelled").put(number);
        Data.put("aadhaar_enrolment", enrolment.toString());
        return Answer.ok().put("mgovid", number).toString();
    }

    /** The Aadhaar operator's passcode (AADHAR operatorPasscode): the user's operator record and its passcode. */
    static String operatorPasscode(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray operators = Data.object("aadhaar_enrolment").getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            JSONObject operator = operators.getJSONObject(i);
            if (operator.getString("mobileNo").equals(body.optString("mobileNo"))) {
                return operator.getString("passcode").equals(body.optString("passcode"))
                        ? Answer.ok().put("resDesc", "Operator " + operator.getString("name") + " authenticated").toString()
                        : Answer.error("301", "Invalid passcode");
            }
        }
        return Answer.error("300", "Not an Aadhaar operator");
    }

    private static JSONObject enrolmentCenter(String id) throws Exception {
        JSONArray centers = Data.object("aadhaar_enrolment").getJSONArray("centers");
        for (int i = 0; i < centers.length(); i++) {
            if (centers.getJSONObject(i).getString("id").equals(id)) {
                return centers.getJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the held slot's user paid for it: an AADHAR payment of the slot, made after it was held. */
    private static boolean paid(JSONObject hold) throws Exception {
        for (String number : Data.numbers("PAY")) {
            JSONObject payment = Data.find(number);
            if (payment.optBoolean("paid") && payment.optString("service").equals("AADHAR")
                    && payment.optString("mobileNo").equals(hold.getString("mobileNo")) && payment.optLong("tid") >= hold.optLong("tid")) {
                JSONObject slot = new JSONObject(payment.getString("json"));
                boolean same = true;
                for (String key : new String[]{"centerid", "slotdate", "hourid", "slotid"}) {
                    same &= slot.optString(key).equals(hold.getString(key));
                }
                if (same) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean cancelled(String number) throws Exception {
        return Data.object("aadhaar_enrolment").getJSONArray("cancelled").toString().contains("\"" + number + "\"");
    }

    private static JSONObject heldSlot(String centerId, String date, String hourId, String slotId) throws Exception {
        for (String number : Data.numbers("AEN")) {
            JSONObject hold = Data.find(number);
            if (!cancelled(number) && hold.getString("centerid").equals(centerId) && hold.getString("slotdate").equals(date)
                    && hold.getString("hourid").equals(hourId) && hold.getString("slotid").equals(slotId)) {
                return hold;
            }
        }
        return null;
    }

    private static JSONObject utilityPensionerOf(JSONObject body) throws Exception {
        String ppoid = body.optString("ppoid").trim();
        String panno = body.optString("panno").trim();
        JSONArray people = Data.object("identity").getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject pension = people.getJSONObject(i).optJSONObject("utilityPension");
            if (pension != null && pension.getString("deptcode").equals(body.optString("deptcode"))
                    && (ppoid.isEmpty() ? !panno.isEmpty() && panno.equalsIgnoreCase(pension.getString("panno"))
                    : ppoid.equals(pension.getString("ppoid")))) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    /** The name and photo match of a submission, as the pensioner screens read it (statuses and descriptions). */
    private static JSONObject match(String nameGiven, String name, String photo, String photoOnRecord) throws Exception {
        boolean nameMatched = name.equalsIgnoreCase(nameGiven.trim());
        boolean photoMatched = likeness(photo, photoOnRecord) >= MATCH_SCORE;
        JSONObject answer = Answer.ok();
        answer.put("resDesc", "Verified successfully");
        answer.put("dgmatchstatus", nameMatched ? "MATCHED" : "NOT_MATCHED");
        answer.put("dgmatchdesc", nameMatched ? "Name matched" : "Name not matched");
        answer.put("photomatchstatus", photoMatched ? "MATCHED" : "NOT_MATCHED");
        answer.put("photomatchdesc", photoMatched ? "Photo matched" : "Photo not matched");
        answer.put("overallmatchstatus", nameMatched && photoMatched ? "MATCHED" : "NOT_MATCHED");
        return answer;
    }

    /** The person whose pension has the body's ppoid (or, without one, its bankaccountno), or null. */
    private static JSONObject pensionerOf(JSONObject body) throws Exception {
        String ppoid = body.optString("ppoid").trim();
        String account = body.optString("bankaccountno").trim();
        JSONArray people = Data.object("identity").getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject pension = people.getJSONObject(i).optJSONObject("pension");
            if (pension != null && (ppoid.isEmpty() ? !account.isEmpty() && account.equals(pension.getString("bankaccountno"))
                    : ppoid.equalsIgnoreCase(pension.getString("ppoid")))) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    /** The registration (kept under PLR…) found by its ACK_NO, BANK_ACCOUNT or PPO_ID, or null. */
    private static JSONObject registration(String type, String number) throws Exception {
        for (String ackno : Data.numbers("PLR")) {
            JSONObject registration = Data.find(ackno).put("ackno", ackno);
            String key = "ACK_NO".equals(type) ? "ackno" : "BANK_ACCOUNT".equals(type) ? "bankaccountno" : "ppoid";
            if (!number.isEmpty() && number.equalsIgnoreCase(registration.getString(key))) {
                return registration;
            }
        }
        return null;
    }

    /** The person of data/identity.json who holds the ID number of that type (EPIC, AADHAR, PAN, PASSPORT), or null. */
    static JSONObject person(String type, String idNumber) throws Exception {
        JSONArray people = Data.object("identity").getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject ids = people.getJSONObject(i).getJSONObject("ids");
            if (!idNumber.isEmpty() && ids.optString(type).equalsIgnoreCase(idNumber)) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    /** The content (base64) of a file uploaded to the gateway's document store, or null for an unknown file id. */
    static String upload(String fileId) throws Exception {
        JSONObject file = fileId.isEmpty() ? null : Data.find(fileId);
        return file == null ? null : file.optString("fileData", null);
    }

    static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** The likeness of two base64 pictures, 0-100, or -1 when either can't be read (for the departments' checks). */
    static int likeness(String picture1, String picture2) {
        int[] first = grid(picture1);
        int[] second = grid(picture2);
        return first == null || second == null ? -1 : score(first, second);
    }

    private static int score(int[] first, int[] second) {
        long difference = 0;
        for (int i = 0; i < first.length; i++) {
            difference += Math.abs(first[i] - second[i]);
        }
        // Compares brightness, not faces: the mean absolute grey difference of the 64 cells is
        // scaled to 0-100. For example, if every cell differs by 25.5, the total is 1632 and the
        // score is 100 - 100*1632/64/255 = 90, exactly MATCH_SCORE. Identical pictures score 100
        // and a white one against a black one scores 0. A merely brighter copy of the same face
        // can therefore fall below the threshold.
        return (int) Math.round(100 - 100.0 * difference / first.length / 255);
    }

    /** Whether an uploaded picture (base64, line breaks allowed) is live: not flat (for the departments' checks). */
    static boolean live(String picture) {
        int[] grid = picture == null ? null : grid(Base64.getMimeDecoder().decode(picture));
        return grid != null && spread(grid) >= LIVE_SPREAD;
    }

    static double spread(int[] grid) {
        double mean = 0;
        for (int grey : grid) {
            mean += grey;
        }
        mean /= grid.length;
        double variance = 0;
        for (int grey : grid) {
            variance += (grey - mean) * (grey - mean);
        }
        // This is the population standard deviation of the 64 greys. A single-colour picture gives
        // 0, so it is never live; any picture with enough contrast passes, whether or not it shows
        // a face.
        return Math.sqrt(variance / grid.length);
    }

    private static int[] grid(String base64) {
        return grid(bytes(base64));
    }

    /** The picture scaled down to 8x8 greys, or null for bytes that are not a picture. */
    static int[] grid(byte[] bytes) {
        try {
            BufferedImage picture = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            if (picture == null) {
                return null;
            }
            BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D graphics = small.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // Any format ImageIO can decode is accepted and blended down to 8x8 single-byte greys.
            // Detail finer than an eighth of the picture is lost, so two different faces with
            // similar lighting and framing can score as a match.
            graphics.drawImage(picture, 0, 0, 8, 8, null);
            graphics.dispose();
            int[] grid = new int[64];
            small.getRaster().getPixels(0, 0, 8, 8, grid);
            return grid;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] bytes(String base64) {
        try {
            return base64.isEmpty() ? null : Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The text entries (keyword: value) of a PNG picture; none for other pictures. */
    private static JSONObject printed(byte[] bytes) throws Exception {
        JSONObject details = new JSONObject();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return details;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            IIOMetadata metadata = reader.getImageMetadata(0);
            if (!"png".equalsIgnoreCase(reader.getFormatName())) {
                return details;
            }
            Node root = metadata.getAsTree("javax_imageio_png_1.0");
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if ("tEXt".equals(node.getNodeName())) {
                    for (Node entry = node.getFirstChild(); entry != null; entry = entry.getNextSibling()) {
                        details.put(attribute(entry, "keyword"), attribute(entry, "value"));
                    }
                }
            }
        }
        return details;
    }

    private static String attribute(Node node, String name) {
        return node.getAttributes().getNamedItem(name).getNodeValue();
    }

    private static String vendorOk(JSONObject result) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("status", "success");
        answer.put("statusCode", "200");
        answer.put("result", result);
        return answer.toString();
    }

    private static String vendorError(String code, String error) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("status", "failure");
        answer.put("statusCode", code);
        answer.put("error", error);
        return answer.toString();
    }
}
