// Stands in for: the gateway's user service of the signed-in user's own account (Service "user"): the profile
// read 8 (NRI 45; Action 8 with a social id is the social sign-in of LoginRoutes, which hands the read here) and
// its update 5 (NRI 46), the PIN change 6 (NRI 44), the language 4 (NRI 39) and the reminders 30. It works on
// the users that LoginRoutes holds.
package gateway;

import org.json.JSONObject;

public final class AccountRoutes {
    private static final String WRONG_PIN = "1", NOT_REGISTERED = "2";
    private static final String[] PROFILE = {"firstname", "surname", "email", "dob", "occupation", "gender", "aadhar",
            "address1", "address2", "area", "city", "pincode", "language"};

    private AccountRoutes() {
    }

    static void register(Routes routes) {
        routes.add("user", "45", request -> profile(request, true));
        routes.add("user", "5", request -> update(request, false));
        routes.add("user", "46", request -> update(request, true));
        routes.add("user", "6", request -> changePin(request, false));
        routes.add("user", "44", request -> changePin(request, true));
        routes.add("user", "4", request -> language(request, false));
        routes.add("user", "39", request -> language(request, true));
        routes.add("user", "30", AccountRoutes::reminders);
    }

    /** A copy of the user (by mobile number, or an NRI user's e-mail) as the gateway holds it now, or null. */
    public static JSONObject user(String id) throws Exception {
        synchronized (LoginRoutes.class) {
            JSONObject user = LoginRoutes.user(id);
            return user == null ? null : new JSONObject(user.toString());
        }
    }

    /** The profile that the user stored (MyAccount's read, Utils.storeUserinfo). */
    static String profile(Request request, boolean nri) throws Exception {
        synchronized (LoginRoutes.class) {
            JSONObject user = user(request.json(), nri);
            if (user == null) {
                return notRegistered(nri);
            }
            JSONObject answer = Answer.ok();
            for (String key : PROFILE) {
                answer.put(key, user.optString(key));
            }
            answer.put("mobileno", user.optString("mobileNo"));
            return answer.toString();
        }
    }

    /** The profile's fields as the user edited them; an invalid e-mail or PIN code is refused. */
    static String update(Request request, boolean nri) throws Exception {
        synchronized (LoginRoutes.class) {
            JSONObject body = request.json();
            JSONObject user = user(body, nri);
            if (user == null) {
                return notRegistered(nri);
            }
            if (!body.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Answer.error("400", "Invalid e-mail ID");
            }
            if (!body.optString("pincode").isEmpty() && !body.optString("pincode").matches("\\d{6}")) {
                return Answer.error("400", "Invalid PIN code");
            }
            for (String key : PROFILE) {
                if (body.has(key)) {
                    user.put(key, body.getString(key));
                }
            }
            if (!nri) {
                user.put("email", body.optString("email"));
            }
            return Answer.ok().put("resDesc", "Profile updated successfully").toString();
        }
    }

    /** A new PIN (ciphered, as at sign-in) in place of the current one, which must match. */
    static String changePin(Request request, boolean nri) throws Exception {
        synchronized (LoginRoutes.class) {
            JSONObject body = request.json();
            JSONObject user = user(body, nri);
            if (user == null) {
                return notRegistered(nri);
            }
            String newPin = LoginRoutes.decipher(body.optString("newpwd"));
            if (!user.getString("pin").equals(LoginRoutes.decipher(body.optString("oldpwd")))) {
                return Answer.error(WRONG_PIN, "Current PIN is wrong");
            }
            if (newPin == null || !newPin.matches("\\d{6}") || !newPin.equals(LoginRoutes.decipher(body.optString("confirmpwd")))) {
                return Answer.error("400", "Invalid new PIN");
            }
            user.put("pin", newPin);
            return Answer.ok().put("resDesc", "PIN changed").toString();
        }
    }

    /** The user's language: "english" or "telugu". */
    static String language(Request request, boolean nri) throws Exception {
        synchronized (LoginRoutes.class) {
            JSONObject body = request.json();
            JSONObject user = user(body, nri);
            if (user == null) {
                return notRegistered(nri);
            }
            String language = body.optString("language");
            if (!"english".equals(language) && !"telugu".equals(language)) {
                return Answer.error("400", "Invalid language");
            }
            user.put("language", language);
            return Answer.ok().put("resDesc", "Language changed to " + language).toString();
        }
    }

    /** The user's bill reminders: "Y" or "N". */
    static String reminders(Request request) throws Exception {
        synchronized (LoginRoutes.class) {
            JSONObject body = request.json();
            JSONObject user = user(body, false);
            if (user == null) {
                return notRegistered(false);
            }
            String reminders = body.optString("reminders");
            if (!"Y".equals(reminders) && !"N".equals(reminders)) {
                return Answer.error("400", "Invalid reminder setting");
            }
            user.put("reminders", reminders);
            return Answer.ok().put("resDesc", "Y".equals(reminders) ? "Reminders turned on" : "Reminders turned off").toString();
        }
    }

    private static JSONObject user(JSONObject body, boolean nri) throws Exception {
        return LoginRoutes.user(nri ? body.optString("email").trim().toLowerCase() : body.optString("mobileNo").trim());
    }

    private static String notRegistered(boolean nri) {
        return Answer.error(NOT_REGISTERED, nri ? "E-mail ID is not registered" : "Mobile number is not registered");
    }
}
