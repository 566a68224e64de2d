// Stands in for: the liveness module's server (evmevel.activeliveliness.android, through Retrofit at the base URL
// that the host gives, whose path is /liveapi/): its SDK authentication and its check of a captured face. The
// module's client takes TLS only, so these calls come in on the stand-in's HTTPS port (TlsPort). Both check the
// authKey header against the keys of data/liveness.json and answer respcode "200", or an error code with respdesc.
// The face's score is computed from its picture as IdentityRoutes judges liveness: a flat picture scores 0.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Locale;

final class LivenessRoutes {
    private LivenessRoutes() {
    }

    static void register(Routes routes) {
        routes.addPath("/liveapi/sdkauthentication", LivenessRoutes::sdkAuthentication);
        routes.addPath("/liveapi/checkliveness", LivenessRoutes::checkLiveness);
    }

    /**
     * The SDK's registration for the authKey (the package it may run in, its service and validity); the SDK
     * checks the package itself. An unknown key or a request without a device id gets an error.
     */
    static String sdkAuthentication(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject registration = registration(request);
        if (registration == null) {
            return answer("401", "Invalid auth key", body.optString("rrn"));
        }
        if (body.optString("uniquedevid").isEmpty()) {
            return answer("400", "Device id is missing", body.optString("rrn"));
        }
        JSONObject answer = new JSONObject(answer("200", "Success", body.optString("rrn")));
        answer.put("data", new JSONArray().put(registration));
        return answer.toString();
    }

    /**
     * The liveness score (0-100) of the captured face (liveimage, Base64 JPEG): a live one (its 8x8 grid's spread,
     * IdentityRoutes.spread, LIVE_SPREAD or more) ten points for each grey of its spread, 80 or more; one not live
     * (a flat one) 0. Anything but a readable JPEG gets an error without a score.
     */
    static String checkLiveness(Request request) throws Exception {
        JSONObject body = request.json();
        if (registration(request) == null) {
            return answer("401", "Invalid auth key", body.optString("rrn"));
        }
        String image = body.optString("liveimage");
        int[] grid = isJpeg(image) ? IdentityRoutes.grid(Base64.getMimeDecoder().decode(image)) : null;
        if (grid == null) {
            return answer("422", "Face image is missing or not a JPEG image", body.optString("rrn"));
        }
        double spread = IdentityRoutes.spread(grid);
        boolean live = spread >= IdentityRoutes.LIVE_SPREAD;
        JSONObject answer = new JSONObject(answer("200", live ? "Success" : "The face is not live", body.optString("rrn")));
        answer.put("liveness", String.format(Locale.ROOT, "%.2f", live ? Math.min(100, 10 * spread) : 0));
        answer.put("matchscore", "0");
        answer.put("quality", live ? "GOOD" : "POOR");
        return answer.toString();
    }

    private static JSONObject registration(Request request) throws Exception {
        return Data.object("liveness").getJSONObject("sdkKeys").optJSONObject(request.header("authKey"));
    }

    private static boolean isJpeg(String base64) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // a JPEG starts with the SOI marker FF D8 and ends with the EOI marker FF D9
        return image.length > 4 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8
                && (image[image.length - 2] & 0xff) == 0xff && (image[image.length - 1] & 0xff) == 0xd9;
    }

    private static String answer(String code, String desc, String rrn) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("respcode", code);
        answer.put("respdesc", desc);
        answer.put("rrn", rrn);
        return answer.toString();
    }
}
