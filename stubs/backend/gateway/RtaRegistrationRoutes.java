// Stands in for: the transport department's registration services of the RTA services (Service "RTAFEST"): a
// vehicle found by its registration number and the end of its chassis number (Action 42), the owner's details and
// selfie checked against the vehicle's record as RtaPermitRoutes does (43: another name or date of birth, or a flat
// picture of a covered camera, does not match and gets no reference number), and an
// application for a change of address on the RC or a clearance certificate (NOC) of the RC (95) from a checked mobile
// number (RtaFestRoutes 75/76), with the RC's copies that the record asks for (rcfront, rcback: uploaded files),
// stored under an issued application number and answered with its fees under "items" (the vehicle's fee times the
// sub-service's rate, the service and postal fees, the total). The vehicles, districts and mandals are
// data/rta_registration.json's; an unknown vehicle or a missing copy gets the error answer. The
// payments' actions (45, 46) are the payment page's, not requests. The Actions are named by the code.
package gateway;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RtaRegistrationRoutes {
    private RtaRegistrationRoutes() {
    }

    static void register(Routes routes) {
        routes.add("RTAFEST", "42", RtaRegistrationRoutes::vehicle);
        routes.add("RTAFEST", "43", RtaRegistrationRoutes::verify);
        routes.add("RTAFEST", "95", RtaRegistrationRoutes::apply);
    }

    /** The licence holders given, followed by the vehicles' owners: whom the Aadhaar check (82) knows. */
    static JSONArray withOwners(JSONArray holders) throws Exception {
        JSONArray all = new JSONArray();
        for (int i = 0; i < holders.length(); i++) {
            all.put(holders.get(i));
        }
        JSONArray vehicles = Data.object("rta_registration").getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            all.put(vehicles.get(i));
        }
        return all;
    }

    /** The vehicle of that registration number and chassis number (or its end), or null. */
    private static JSONObject vehicleOf(JSONObject body) throws Exception {
        String chassis = body.optString("chasisno").trim().toUpperCase();
        JSONArray vehicles = Data.object("rta_registration").getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject vehicle = vehicles.getJSONObject(i);
            if (vehicle.getString("regno").equalsIgnoreCase(body.optString("vehicleregno").trim())
                    && chassis.length() >= 5 && vehicle.getString("chasisno").toUpperCase().endsWith(chassis)) {
                return vehicle;
            }
        }
        return null;
    }

    static String vehicle(Request request) throws Exception {
        JSONObject vehicle = vehicleOf(request.json());
        if (vehicle == null) {
            return Answer.error("101", "No vehicle with this registration and chassis number");
        }
        return Answer.ok().put("requiredVehicleId", "N").put("requestId", "RQ" + System.nanoTime() % 1000000000L)
                .put("entityCd", vehicle.getString("entityCd")).put("name", vehicle.getString("name"))
                .put("aadhaarNo", vehicle.getString("aadhaarNo")).toString();
    }

    /** The owner's name and date of birth against the vehicle's record and the selfie's liveness; the record, a reference number and the lists. */
    static String verify(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = vehicleOf(body);
        if (vehicle == null) {
            return Answer.error("101", "No vehicle with this registration and chassis number");
        }
        boolean owner = vehicle.getString("name").equalsIgnoreCase(body.optString("name").trim())
                && vehicle.getString("dob").equals(body.optString("dob"));
        String photo = IdentityRoutes.upload(body.optString("inputphoto"));
        boolean live = IdentityRoutes.live(photo);
        JSONObject answer = Answer.ok();
        for (java.util.Iterator<String> keys = vehicle.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("fee") && !key.equals("aadhaarNo")) {
                answer.put(key, vehicle.get(key));
            }
        }
        JSONArray districtCodes = new JSONArray(), districtNames = new JSONArray(), mandalCodes = new JSONArray(), mandalNames = new JSONArray();
        JSONArray districts = Data.object("rta_registration").getJSONArray("districts");
        for (int i = 0; i < districts.length(); i++) {
            districtCodes.put(districts.getJSONObject(i).getString("code"));
            districtNames.put(districts.getJSONObject(i).getString("name"));
        }
        JSONArray mandals = Data.object("rta_registration").getJSONArray("mandals");
        for (int i = 0; i < mandals.length(); i++) {
            mandalCodes.put(mandals.getJSONObject(i).getString("code"));
            mandalNames.put(mandals.getJSONObject(i).getString("name"));
        }
        return answer.put("pgname", vehicle.getString("name")).put("registartionnumber", vehicle.getString("regno")).put("referenceno", owner && live ? Data.issue("RCREF") : "")
                .put("inputphoto", body.optString("inputphoto")).put("comparedphoto", body.optString("inputphoto"))
                .put("dgmatchstatus", owner ? "MATCHED" : "NOT MATCHED").put("photomatchstatus", live ? "MATCHED" : "NOT MATCHED")
                .put("overallstatus", owner && live ? "Successful" : "Failed")
                .put("distcdlist", districtCodes).put("distdescriptionlist", districtNames)
                .put("mandalcdlist", mandalCodes).put("mandaldescriptionlist", mandalNames).toString();
    }

    /** An application of a sub-service for a vehicle on record, from a checked mobile number, with its fees; a record whose
     *  "addressproof" is "Y" needs the address proof's front and back (addressproofattach, addressproof1) uploaded. */
    static String apply(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = null;
        JSONArray vehicles = Data.object("rta_registration").getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).getString("regno").equalsIgnoreCase(body.optString("vehicleregno").trim())) {
                vehicle = vehicles.getJSONObject(i);
            }
        }
        String rate = Data.object("rta_registration").getJSONObject("rates").optString(body.optString("subservice"), null);
        if (vehicle == null || rate == null || !body.optString("referenceno").startsWith("RCREF")) {
            return Answer.error("101", "No registration record for this vehicle and service");
        }
        for (String copy : new String[]{"rcfront", "rcback"}) {
            if (vehicle.optString(copy).equals("Y") && Data.find(body.optString(copy)) == null) {
                return Answer.error("104", "Please upload the RC's front and back");
            }
        }
        if (vehicle.optString("addressproof").equals("Y") && (Data.find(body.optString("addressproofattach")) == null
                || Data.find(body.optString("addressproof1")) == null)) {
            return Answer.error("104", "Please upload the address proof's front and back");
        }
        if (!RtaFestRoutes.verified(body.optString("ApplicantMobileNo"))) {
            return Answer.error("103", "Please verify the mobile number");
        }
        BigDecimal fee = new BigDecimal(vehicle.getString("fee")).multiply(new BigDecimal(rate));
        BigDecimal service = new BigDecimal("35"), postal = new BigDecimal("35");
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("feetype", "application_fee").put("amount", fee.toPlainString()))
                .put(new JSONObject().put("feetype", "service_fee").put("amount", service.toPlainString()))
                .put(new JSONObject().put("feetype", "postal_fee").put("amount", postal.toPlainString()))
                .put(new JSONObject().put("feetype", "totalfee").put("amount", fee.add(service).add(postal).toPlainString()));
        return Answer.ok().put("applicationNumber", Data.save("RC", body)).put("items", items).toString();
    }
}
