// Stands in for: the RTA's transfer of ownership of a vehicle (Service "RTAFEST"), as a buyer takes it up: the owner
// types and nationalities (Action 69), the seller's application found by the vehicle's number and the seller's
// reference number (65), the buyer's verification against it (66: the buyer's name and date of birth against the
// record of the proof of identity, the selfie's liveness), and the fees of the transfer (67). The sellers'
// applications are data/rta_transfer.json's and those stored by the seller's side (64); an unknown vehicle or
// reference number gets the error answer.
// As the seller takes it up: the vehicle found by its number and chassis number (62), the Aadhaar e-KYC by a
// one-time code (73 sends it, 74 checks it: the holders are data/rta_transfer.json's "aadhaar"; the code is kept
// and logged, sent(aadhaar)), the seller checked against the vehicle's record (63: name and date of birth, and the
// uploaded selfie's liveness; an older record, "legacymig" not "N", also gets the districts and mandals for the
// owner's details to update), and the seller's application (64, an older record's with the owner's district and
// mandal), stored under an issued reference number for the buyer. The liveness check of a selfie (41, the liveness
// module's path; also RtaFestServicesDetails'): a flat picture is not live.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class RtaTransferRoutes {
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> sent = new HashMap<>();
    private static final Random random = new Random();

    private RtaTransferRoutes() {
    }

    static void register(Routes routes) {
        routes.add("RTAFEST", "69", RtaTransferRoutes::ownerTypes);
        routes.add("RTAFEST", "65", RtaTransferRoutes::sellersApplication);
        routes.add("RTAFEST", "66", RtaTransferRoutes::buyerVerification);
        routes.add("RTAFEST", "67", RtaTransferRoutes::fees);
        routes.add("RTAFEST", "62", RtaTransferRoutes::sellersVehicle);
        routes.add("RTAFEST", "73", RtaTransferRoutes::sendAadhaarCode);
        routes.add("RTAFEST", "74", RtaTransferRoutes::checkAadhaarCode);
        routes.add("RTAFEST", "63", RtaTransferRoutes::sellerVerification);
        routes.add("RTAFEST", "64", RtaTransferRoutes::sellersApplicationSubmitted);
        routes.add("RTAFEST", "41", RtaTransferRoutes::liveness);
    }

    /** The last one-time code sent for this Aadhaar number, or null. */
    public static synchronized String sent(String aadhaar) {
        return sent.get(aadhaar);
    }

    /** The seller's vehicle: whether the Aadhaar e-KYC is asked (requiredVehicleId), its owner type and a request id. */
    static String sellersVehicle(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = vehicle(body.optString("vehicleregno"), body.optString("chasisno"));
        if (vehicle == null) {
            return Answer.error("101", "No vehicle with this registration and chassis number");
        }
        return Answer.ok().put("failed_count_exceeded", false).put("requiredVehicleId", vehicle.getString("requiredVehicleId"))
                .put("entityCd", vehicle.getString("entityCd")).put("requestId", Data.issue("AKYC")).toString();
    }

    static synchronized String sendAadhaarCode(Request request) throws Exception {
        JSONObject body = request.json();
        if (holder(body.optString("aadharnumber")) == null) {
            return Answer.error("101", "This Aadhaar number is not on record");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String txn = Data.issue("TXN");
        codes.put(txn, body.optString("aadharnumber") + ":" + code);
        sent.put(body.optString("aadharnumber"), code);
        GatewayStandIn.log("to Aadhaar " + body.optString("aadharnumber") + ": " + code);
        return Answer.ok().put("txn", txn).toString();
    }

    /** The holder's e-KYC details when the code is the one sent under that txn. */
    static synchronized String checkAadhaarCode(Request request) throws Exception {
        JSONObject body = request.json();
        String aadhaar = body.optString("aadharnumber");
        if (!(aadhaar + ":" + body.optString("otp")).equals(codes.get(body.optString("txnnumber")))) {
            return Answer.error("102", "Invalid OTP. Please enter the OTP sent to your Aadhaar registered mobile number");
        }
        JSONObject decoded = new JSONObject(holder(aadhaar).toString());
        decoded.put("aadhaarnumber", "XXXXXXXX" + aadhaar.substring(aadhaar.length() - 4)).put("aadharphoto", "");
        return Answer.ok().put("decodedData", decoded).toString();
    }

    /** The seller against the vehicle's record: name and date of birth, and the liveness of the uploaded selfie. */
    static String sellerVerification(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = vehicle(body.optString("vehicleregno"), body.optString("chasisno"));
        if (vehicle == null) {
            return Answer.error("101", "No vehicle with this registration and chassis number");
        }
        boolean person = vehicle.getString("name").equalsIgnoreCase(body.optString("name").trim())
                && vehicle.getString("dob").equals(body.optString("dob"));
        String picture = IdentityRoutes.upload(body.optString("inputphoto"));
        boolean photo = IdentityRoutes.live(picture);
        JSONObject answer = Answer.ok();
        for (java.util.Iterator<String> keys = vehicle.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, vehicle.get(key));
        }
        if (!"N".equals(vehicle.optString("legacymig"))) {
            places(answer); // an older record: the owner's district and mandal are to be updated
        }
        return answer.put("buyerName", vehicle.getString("name")).put("dgmatchstatus", person ? "MATCHED" : "NOT MATCHED").put("photomatchstatus", photo ? "MATCHED" : "NOT MATCHED")
                .put("overallstatus", person && photo ? "Successful" : "Failed").toString();
    }

    /** The seller's application, with the signature uploaded: stored under a reference number for the buyer. */
    static String sellersApplicationSubmitted(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = vehicle(body.optString("vehicleregno"), body.optString("chasisno"));
        if (vehicle == null) {
            return Answer.error("101", "No vehicle with this registration and chassis number");
        }
        if (!"N".equals(vehicle.optString("legacymig")) && (body.optString("migdistcd").isEmpty() || body.optString("migmndlcd").isEmpty())) {
            return Answer.error("104", "The owner's district and mandal are required for this vehicle");
        }
        if (body.optString("usersignature").isEmpty() || Data.find(body.optString("usersignature")) == null) {
            return Answer.error("103", "The seller's signature was not received");
        }
        String reference = Data.save("TOW", body);
        return Answer.ok().put("resDesc", "Your application for the transfer of ownership of " + vehicle.getString("regno")
                + " is submitted. Reference number: " + reference + ". Give it to the buyer.").toString();
    }

    /** The liveness of the selfie in "image" (Base64): not live when the picture is flat. */
    static String liveness(Request request) throws Exception {
        JSONObject body = request.json();
        int[] grid;
        try {
            grid = IdentityRoutes.grid(java.util.Base64.getMimeDecoder().decode(body.optString("image")));
        } catch (IllegalArgumentException e) {
            grid = null;
        }
        if (grid == null) {
            return Answer.ok().put("txnstatus", "FAILURE").put("errdesc", "The photo could not be read").toString();
        }
        if (IdentityRoutes.spread(grid) < IdentityRoutes.LIVE_SPREAD) {
            return Answer.ok().put("txnstatus", "SUCCESS").put("status", "0").put("errdesc", "No live face was found. Please capture again").toString();
        }
        // kept as an uploaded file (fileData), so the checks that take the image id as the photo find the picture
        String imageId = Data.save("LIVE", new JSONObject().put("subservice", body.optString("subservice")).put("sessionid", body.optString("sessionid"))
                .put("fileData", body.optString("image")));
        return Answer.ok().put("txnstatus", "SUCCESS").put("status", "1").put("imageid", imageId).toString();
    }

    private static JSONObject vehicle(String regNo, String chassisNo) throws Exception {
        JSONArray vehicles = Data.object("rta_transfer").getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject vehicle = vehicles.getJSONObject(i);
            if (vehicle.getString("regno").equalsIgnoreCase(regNo.trim()) && !chassisNo.trim().isEmpty()
                    && vehicle.getString("chasisno").toUpperCase().endsWith(chassisNo.trim().toUpperCase())) {
                return vehicle;
            }
        }
        return null;
    }

    private static JSONObject holder(String aadhaar) throws Exception {
        JSONArray holders = Data.object("rta_transfer").getJSONArray("aadhaar");
        for (int i = 0; i < holders.length(); i++) {
            if (holders.getJSONObject(i).getString("aadhaarnumber").equals(aadhaar.trim())) {
                return holders.getJSONObject(i);
            }
        }
        return null;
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
     * the buyer's name and date of birth against the record of the proof of identity given (a driving licence, a
     * learner licence or an RC), and the liveness of the uploaded selfie.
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
        boolean buyer = false;
        String[][] proofs = {{"drivinglicense", "rtafest", "licences", "licensenumber"}, {"learninglicense", "rta_learner", "learnerLicences", "licensenumber"},
                {"authenticationregnno", "rta_registration", "vehicles", "regno"}};
        for (String[] proof : proofs) {
            JSONArray records = Data.object(proof[1]).getJSONArray(proof[2]);
            for (int i = 0; i < records.length() && !body.optString(proof[0]).trim().isEmpty(); i++) {
                JSONObject record = records.getJSONObject(i);
                buyer |= record.getString(proof[3]).equalsIgnoreCase(body.optString(proof[0]).trim()) && record.getString("dob").equals(body.optString("dob"))
                        && record.getString("name").equalsIgnoreCase((body.optString("name") + " " + body.optString("surname")).trim());
            }
        }
        String picture = IdentityRoutes.upload(body.optString("inputphoto"));
        boolean photo = IdentityRoutes.live(picture);
        return places(answer.put("buyerName", body.optString("name")).put("dgmatchstatus", buyer ? "MATCHED" : "NOT MATCHED")
                .put("photomatchstatus", photo ? "MATCHED" : "NOT MATCHED").put("overallstatus", buyer && photo ? "Successful" : "Failed")).toString();
    }

    /** The districts and mandals (data/rtafest.json) as the screen reads them: codes and names in paired lists. */
    private static JSONObject places(JSONObject answer) throws Exception {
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
        return answer.put("distcdlist", districtCodes).put("distdescriptionlist", districtNames)
                .put("mandalcdlist", mandalCodes).put("mandaldescriptionlist", mandalNames);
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

    /**
     * The seller's application of that vehicle and reference number: one of the data file's, or one that the seller's
     * side stored (64, "TOW" numbers), answered with its vehicle's record, the sale's date and the transfer's fees.
     */
    private static JSONObject application(String regNo, String referenceNo) throws Exception {
        JSONArray applications = Data.object("rta_transfer").getJSONArray("applications");
        for (int i = 0; i < applications.length(); i++) {
            JSONObject application = applications.getJSONObject(i);
            if (application.getString("regno").equalsIgnoreCase(regNo.trim()) && application.getString("referenceno").equalsIgnoreCase(referenceNo.trim())) {
                return application;
            }
        }
        JSONObject stored = referenceNo.trim().toUpperCase().startsWith("TOW") ? Data.find(referenceNo.trim().toUpperCase()) : null;
        JSONObject vehicle = stored == null ? null : vehicle(stored.optString("vehicleregno"), stored.optString("chasisno"));
        if (vehicle == null || !vehicle.getString("regno").equalsIgnoreCase(regNo.trim())) {
            return null;
        }
        return vehicle.put("referenceno", referenceNo.trim().toUpperCase()).put("wef", stored.optString("saleofdate"))
                .put("fees", Data.object("rta_transfer").getJSONArray("fees"));
    }
}
