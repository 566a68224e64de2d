// Stands in for: the gateway's answer envelope (resCode "000" on success, else an error code with resDesc).
package gateway;

import org.json.JSONObject;

public final class Answer {
    private Answer() {
    }

    /** A success answer; the route adds the fields that its screen reads. */
    public static JSONObject ok() throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("resCode", "000");
        answer.put("resDesc", "Success");
        return answer;
    }

    /** An error answer, as the gateway sends it (HTTP 200, the error in resCode and resDesc). */
    public static String error(String code, String desc) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("resCode", code);
            answer.put("resDesc", desc);
            return answer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
