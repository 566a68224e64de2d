// Stands in for: the endowment department's temple configuration that the bookings list asks for (Service
// "TEMPLES", Action "1", or "16" for NRI users): the temples that take bookings through the app, with their
// types and ids, their donation services and the donation limits.
package gateway;

import org.json.JSONObject;

final class ListRoutes {
    private ListRoutes() {
    }

    static void register(Routes routes) {
        routes.add("TEMPLES", "1", request -> templeConfig(request, "mobileNo"));
        routes.add("TEMPLES", "16", request -> templeConfig(request, "login_email"));
    }

    /** The configuration of data/temple_config.json, for a caller who names itself (mobile number or e-mail). */
    static String templeConfig(Request request, String userKey) throws Exception {
        JSONObject body = request.json();
        if (body.optString(userKey).trim().isEmpty()) {
            return Answer.error("E101", "Please login again");
        }
        JSONObject config = Data.object("temple_config");
        JSONObject answer = Answer.ok();
        answer.put("lst", config.getJSONArray("temples"));
        answer.put("lstDonationServices", config.getJSONArray("donationServices"));
        answer.put("donation_min_amount", config.getLong("donation_min_amount"));
        answer.put("donation_max_amount", config.getLong("donation_max_amount"));
        return answer.toString();
    }
}
