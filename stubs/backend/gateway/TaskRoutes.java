// Stands in for: the state's skills academy (TASK) registration service (Service "task"): the types of college
// (Action 1), the universities of a type with its registration fee (2, "collegetype"), the colleges of a type
// and university (3, "collegetype", "university"), the management types (4), the districts (5), and a college's
// registration (6), which is stored with a number that it issues (Data.save). From data/task.json; an unknown
// type or university gets the error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class TaskRoutes {
    private TaskRoutes() {
    }

    static void register(Routes routes) {
        routes.add("task", "1", request -> list(request, "collegeTypes"));
        routes.add("task", "2", TaskRoutes::universities);
        routes.add("task", "3", TaskRoutes::institutions);
        routes.add("task", "4", request -> list(request, "managementTypes"));
        routes.add("task", "5", request -> list(request, "districts"));
        routes.add("task", "6", TaskRoutes::registerCollege);
    }

    static String list(Request request, String name) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put(name, Data.object("task").getJSONArray(name));
        return answer.toString();
    }

    /** The universities of the college type "collegetype", and the registration fee of that type. */
    static String universities(Request request) throws Exception {
        JSONObject type = collegeType(request.json().optString("collegetype"));
        if (type == null) {
            return Answer.error("401", "Invalid college type");
        }
        JSONObject answer = Answer.ok();
        answer.put("registrationFee", type.getString("registrationFee"));
        JSONArray universities = new JSONArray();
        JSONObject byName = type.getJSONObject("universities");
        for (Iterator<String> names = byName.keys(); names.hasNext(); ) {
            universities.put(new JSONObject().put("affiliatedUniversity", names.next()));
        }
        answer.put("universities", universities);
        return answer.toString();
    }

    /** The colleges ("id", "institution") of the university "university" for the college type "collegetype". */
    static String institutions(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject type = collegeType(body.optString("collegetype"));
        JSONArray institutions = type == null ? null : type.getJSONObject("universities").optJSONArray(body.optString("university"));
        if (institutions == null) {
            return Answer.error("402", "Invalid university");
        }
        JSONObject answer = Answer.ok();
        answer.put("institutions", institutions);
        return answer.toString();
    }

    /** Keeps the registration of the college "collegeCode" under a new number. */
    static String registerCollege(Request request) throws Exception {
        JSONObject body = request.json();
        if (body.optString("collegeCode").isEmpty()) {
            return Answer.error("403", "Select the institution");
        }
        JSONObject answer = Answer.ok();
        answer.put("registrationNo", Data.save("TASK", body));
        return answer.toString();
    }

    private static JSONObject collegeType(String name) throws Exception {
        JSONArray types = Data.object("task").getJSONArray("collegeTypes");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("type").equals(name)) {
                return types.getJSONObject(i);
            }
        }
        return null;
    }
}
