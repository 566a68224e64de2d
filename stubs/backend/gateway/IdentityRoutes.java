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

final class IdentityRoutes {
    /** The least match score (0-100) of two pictures of one face. */
    static final int MATCH_SCORE = 90;
    /** The least spread of greys of a live face's picture. */
    private static final double LIVE_SPREAD = 8;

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
        return (int) Math.round(100 - 100.0 * difference / first.length / 255);
    }

    private static double spread(int[] grid) {
        double mean = 0;
        for (int grey : grid) {
            mean += grey;
        }
        mean /= grid.length;
        double variance = 0;
        for (int grey : grid) {
            variance += (grey - mean) * (grey - mean);
        }
        return Math.sqrt(variance / grid.length);
    }

    private static int[] grid(String base64) {
        return grid(bytes(base64));
    }

    /** The picture scaled down to 8x8 greys, or null for bytes that are not a picture. */
    private static int[] grid(byte[] bytes) {
        try {
            BufferedImage picture = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            if (picture == null) {
                return null;
            }
            BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D graphics = small.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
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
