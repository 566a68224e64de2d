// Stands in for: the transport department's driving licence services other than the renewal (Service "RTAFEST",
// RtaFestServicesDetails): a duplicate licence's look-up (10) and selfie check (11), answered as RtaFestRoutes
// answers the other services' look-ups and checks, and the applications submitted after the applicant's mobile
// number was checked: a duplicate licence (86), a surrender (84), a badge (85), a change of address (87), a
// hazardous goods endorsement (88) and a history sheet (89). Each is taken for a licence on record (its number and
// the holder's date of birth) from a checked mobile number, and stored under an issued application number; a change
// of address needs the new address with a six-digit pincode, a hazardous goods endorsement its training date.
package gateway;

import org.json.JSONObject;

public final class RtaLicenceRoutes {
    private RtaLicenceRoutes() {
    }

    static void register(Routes routes) {
        routes.add("RTAFEST", "10", RtaFestRoutes::licence);
        routes.add("RTAFEST", "11", RtaFestRoutes::verifyLicence);
        routes.add("RTAFEST", "86", request -> application(request, "DLD"));
        routes.add("RTAFEST", "84", request -> application(request, "DLS"));
        routes.add("RTAFEST", "85", request -> application(request, "DLB"));
        routes.add("RTAFEST", "87", request -> application(request, "DLA"));
        routes.add("RTAFEST", "88", request -> application(request, "DLZ"));
        routes.add("RTAFEST", "89", request -> application(request, "DLH"));
    }

    static String application(Request request, String prefix) throws Exception {
        JSONObject body = request.json();
        // the duplicate licence's submit names the licence "licensenumber", the others "licenseNumber"
        String number = body.has("licensenumber") ? body.optString("licensenumber") : body.optString("licenseNumber");
        if (RtaFestRoutes.licenceOf(new JSONObject().put("licensenumber", number).put("dob", body.optString("dob"))) == null) {
            return Answer.error("101", "No driving licence with this number and date of birth");
        }
        if (!RtaFestRoutes.verified(body.optString("ApplicantMobileNo"))) {
            return Answer.error("103", "Please verify the mobile number");
        }
        if (prefix.equals("DLA") && (body.optString("address1").trim().isEmpty() || !body.optString("pincode").trim().matches("\\d{6}"))) {
            return Answer.error("104", "Please enter the new address with its pincode");
        }
        if (prefix.equals("DLZ") && body.optString("trainingDate").trim().isEmpty()) {
            return Answer.error("105", "Please enter the training date");
        }
        return Answer.ok().put("applicationNumber", Data.save(prefix, body)).toString();
    }
}
