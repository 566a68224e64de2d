// Stands in for: the gateway's user service of sign-up, sign-in and PIN (Service "user"): sign-in 1 (NRI 34),
// sign-up 2 (NRI 35), PIN sent again 3, social sign-up with a mobile number 7, social sign-in 8, registration
// code 15 (NRI 36) and its check 16 (NRI 37), forgot-PIN code 24 (NRI 41), sent again 29 (NRI 40), and its check
// 26 (NRI 42). It holds the users of data/users.json and those who sign up (a resident by mobile number, an NRI
// user by e-mail), issues the one-time codes and sets the PINs, and keeps the last SMS or e-mail it would have sent
// to each number or address (sent()).
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LoginRoutes {
    /** The key of the PIN cipher (RC4, lower-case hex) that the app's requests carry: the key its code passes. */
    private static final String PIN_KEY = "RC4_KEY_PLACEHOLDER";

    // error codes: "3" a wrong code (the code-check screen keeps its dialog for it), the rest as named
    private static final String WRONG_PIN = "1", NOT_REGISTERED = "2", WRONG_CODE = "3", REGISTERED = "4", NOT_CONFIRMED = "5";

    private static final SecureRandom random = new SecureRandom();
    private static Map<String, JSONObject> users;
    private static final Map<String, String> codes = new HashMap<>();
    private static final Set<String> confirmed = new HashSet<>();
    private static final Map<String, String> messages = new HashMap<>();

    private LoginRoutes() {
    }

    /** Registers the routes; each new stand-in starts from data/users.json with no codes and no messages. */
    static synchronized void register(Routes routes) {
        users = null;
        codes.clear();
        confirmed.clear();
        messages.clear();
        routes.add("user", "1", request -> signIn(request, false));
        routes.add("user", "34", request -> signIn(request, true));
        routes.add("user", "2", LoginRoutes::signUp);
        routes.add("user", "35", LoginRoutes::signUpNri);
        routes.add("user", "3", LoginRoutes::pinAgain);
        routes.add("user", "15", request -> registrationCode(request, false));
        routes.add("user", "36", request -> registrationCode(request, true));
        routes.add("user", "16", request -> codeCheck(request, false));
        routes.add("user", "37", request -> codeCheck(request, true));
        routes.add("user", "7", LoginRoutes::socialSignUp);
        routes.add("user", "8", LoginRoutes::socialSignIn);
        routes.add("user", "24", request -> forgotCode(request, false));
        routes.add("user", "41", request -> forgotCode(request, true));
        routes.add("user", "29", request -> forgotCode(request, false));
        routes.add("user", "40", request -> forgotCode(request, true));
        routes.add("user", "26", request -> forgotCheck(request, false));
        routes.add("user", "42", request -> forgotCheck(request, true));
    }

    /** The last SMS (to a mobile number) or e-mail (to an address) that the gateway sent, or null. */
    public static synchronized String sent(String to) {
        return messages.get(to.toLowerCase());
    }

    /** Sign-in: the PIN in "pwd" (ciphered) against the one set for the mobile number or e-mail. */
    static synchronized String signIn(Request request, boolean nri) throws Exception {
        JSONObject body = request.json();
        JSONObject user = user(id(body, nri));
        if (user == null) {
            return Answer.error(NOT_REGISTERED, nri ? "E-mail ID is not registered" : "Mobile number is not registered");
        }
        if (!user.getString("pin").equals(decipher(body.getString("pwd")))) {
            return Answer.error(WRONG_PIN, "Invalid PIN");
        }
        return profile(user).toString();
    }

    /** A resident's sign-up: a new mobile number gets a user and a PIN by SMS. */
    static synchronized String signUp(Request request) throws Exception {
        JSONObject body = request.json();
        String mobile = body.getString("mobileNo").trim();
        if (!mobile.matches("\\d{10}")) {
            return Answer.error("400", "Invalid mobile number");
        }
        if (user(mobile) != null) {
            return Answer.error(REGISTERED, "Mobile number is already registered");
        }
        JSONObject user = new JSONObject().put("mobileNo", mobile).put("email", body.optString("email"));
        return newUser(mobile, user, "PIN sent to your mobile number");
    }

    /** An NRI user's sign-up, once the e-mail's registration code has been confirmed: a user and a PIN by e-mail. */
    static synchronized String signUpNri(Request request) throws Exception {
        String email = id(request.json(), true);
        if (user(email) != null) {
            return Answer.error(REGISTERED, "E-mail ID is already registered");
        }
        if (!confirmed.remove(email)) {
            return Answer.error(NOT_CONFIRMED, "Please confirm the OTP sent to your e-mail ID");
        }
        JSONObject user = new JSONObject().put("email", email).put("nri", true);
        return newUser(email, user, "PIN sent to your e-mail ID");
    }

    /** A resident's PIN sent again by SMS. */
    static synchronized String pinAgain(Request request) throws Exception {
        String mobile = id(request.json(), false);
        JSONObject user = user(mobile);
        if (user == null) {
            return Answer.error(NOT_REGISTERED, "Mobile number is not registered");
        }
        send(mobile, "Your PIN is " + user.getString("pin"));
        return Answer.ok().put("resDesc", "PIN sent to your mobile number").toString();
    }

    /** The code that confirms a new mobile number (social sign-up) or an NRI user's e-mail. */
    static synchronized String registrationCode(Request request, boolean nri) throws Exception {
        String id = id(request.json(), nri);
        if (user(id) != null) {
            return Answer.error(REGISTERED, nri ? "E-mail ID is already registered" : "Mobile number is already registered");
        }
        issueCode(id);
        return Answer.ok().put("resDesc", "OTP sent").toString();
    }

    /** The registration code against the one issued; a match confirms the number or e-mail for its sign-up. */
    static synchronized String codeCheck(Request request, boolean nri) throws Exception {
        JSONObject body = request.json();
        String id = id(body, nri);
        if (!checkCode(id, body.getString("otp"))) {
            return Answer.error(WRONG_CODE, "Invalid OTP");
        }
        confirmed.add(id);
        return Answer.ok().toString();
    }

    /** A social user's sign-up with the mobile number that a registration code confirmed. */
    static synchronized String socialSignUp(Request request) throws Exception {
        JSONObject body = request.json();
        String mobile = id(body, false);
        if (user(mobile) != null) {
            return Answer.error(REGISTERED, "Mobile number is already registered");
        }
        if (!confirmed.remove(mobile)) {
            return Answer.error(NOT_CONFIRMED, "Please confirm the OTP sent to your mobile number");
        }
        JSONObject user = new JSONObject().put("mobileNo", mobile).put("email", body.optString("email"))
                .put("firstname", body.optString("firstname"))
                .put("facebookid", body.optString("facebookid")).put("googleid", body.optString("googleid"));
        return newUser(mobile, user, "Successfully registered");
    }

    /** Social sign-in: the user who signed up with this Facebook or Google id, else "not registered". */
    static synchronized String socialSignIn(Request request) throws Exception {
        JSONObject body = request.json();
        if (!body.has("googleid") && !body.has("facebookid")) {
            // the same action without a social id: the profile screen's read of a user by mobile number
            return AccountRoutes.profile(request, false);
        }
        for (JSONObject user : users().values()) {
            for (String key : new String[]{"facebookid", "googleid"}) {
                if (!body.optString(key).isEmpty() && body.optString(key).equals(user.optString(key))) {
                    return profile(user).toString();
                }
            }
        }
        return Answer.error(NOT_REGISTERED, "User is not registered");
    }

    /** The code of a forgotten PIN (and the same sent again), to a registered mobile number or e-mail. */
    static synchronized String forgotCode(Request request, boolean nri) throws Exception {
        String id = id(request.json(), nri);
        if (user(id) == null) {
            return Answer.error(NOT_REGISTERED, nri ? "E-mail ID is not registered" : "Mobile number is not registered");
        }
        issueCode(id);
        return Answer.ok().put("resDesc", "OTP sent").toString();
    }

    /** The forgot-PIN code against the one issued; a match sets a new PIN and sends it. */
    static synchronized String forgotCheck(Request request, boolean nri) throws Exception {
        JSONObject body = request.json();
        String id = id(body, nri);
        JSONObject user = user(id);
        if (user == null) {
            return Answer.error(NOT_REGISTERED, nri ? "E-mail ID is not registered" : "Mobile number is not registered");
        }
        if (!checkCode(id, body.getString("otp"))) {
            return Answer.error(WRONG_CODE, "Invalid OTP");
        }
        setPin(id, user);
        return Answer.ok().put("resDesc", nri ? "PIN sent to your e-mail ID" : "PIN sent to your mobile number").toString();
    }

    /** The request's user id: the mobile number, or an NRI user's e-mail (letter case aside). */
    private static String id(JSONObject body, boolean nri) throws Exception {
        return nri ? body.getString("email").trim().toLowerCase() : body.getString("mobileNo").trim();
    }

    static JSONObject user(String id) throws Exception {
        return users().get(id);
    }

    private static Map<String, JSONObject> users() throws Exception {
        if (users == null) {
            users = new HashMap<>();
            JSONArray list = Data.array("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject user = list.getJSONObject(i);
                users.put(user.optBoolean("nri") ? user.getString("email").toLowerCase() : user.getString("mobileNo"), user);
            }
        }
        return users;
    }

    private static String newUser(String id, JSONObject user, String resDesc) throws Exception {
        user.put("language", "english");
        users().put(id, user);
        setPin(id, user);
        return Answer.ok().put("resDesc", resDesc).toString();
    }

    /** A new six-digit PIN for the user, sent by SMS (a resident) or e-mail (an NRI user). */
    private static void setPin(String id, JSONObject user) throws Exception {
        user.put("pin", sixDigits());
        send(id, "Your PIN is " + user.getString("pin"));
    }

    /**
     * No time or try limit is kept here: a code stays valid until it is checked right or replaced
     * by a new one for the same id, although the message it sends names ten minutes of validity.
     */
    static void issueCode(String id) {
        String code = sixDigits();
        codes.put(id, code);
        send(id, code + " is your OTP. It is valid for 10 minutes.");
    }

    /** True once for the code issued to id; a code checked right is used up. */
    static boolean checkCode(String id, String code) {
        if (!code.trim().equals(codes.get(id))) {
            return false;
        }
        codes.remove(id);
        return true;
    }

    private static String sixDigits() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /**
     * Nothing is delivered here. The message is only logged and stored under the lower-cased
     * address, replacing the earlier one, so sent() gives just the latest. The gateway's user
     * service sends a real SMS or e-mail instead.
     */
    private static void send(String to, String message) {
        messages.put(to.toLowerCase(), message);
        GatewayStandIn.log("to " + to + ": " + message);
    }

    /** What the sign-in screens read of the user (Utils.storeUserinfo, LoginOptions' social sign-in); the F-line dashboard flag of a user who holds one. */
    private static JSONObject profile(JSONObject user) throws Exception {
        JSONObject answer = Answer.ok();
        for (String key : new String[]{"firstname", "surname", "email", "language"}) {
            answer.put(key, user.optString(key));
        }
        answer.put("mobileno", user.optString("mobileNo"));
        if (user.has("fline_dashboard")) {
            answer.put("fline_dashboard", user.getString("fline_dashboard"));
        }
        return answer;
    }

    /** The PIN from the request's lower-case hex of its RC4 cipher text (odd or non-hex text: no PIN). */
    static String decipher(String hex) throws Exception {
        if (!hex.matches("([0-9a-f]{2})+")) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PIN_KEY.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        return new String(rc4.doFinal(bytes), StandardCharsets.UTF_8);
    }
}
