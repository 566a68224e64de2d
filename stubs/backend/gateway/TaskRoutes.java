// Stands in for: the state's skills academy (TASK) registration service (Service "task"): the types of college
// (Action 1), the universities of a type with its registration fee (2, "collegetype"), the colleges of a type
// and university (3, "collegetype", "university"), the management types (4), the districts (5), and a college's
// registration (6), which is stored with a number that it issues (Data.save). From data/task.json; an unknown
// type or university gets the error answer.
// For a student's registration: the colleges of a university in a district (9, "university" and "district" by
// name), the universities (10: the code sends no Action for them, 10 was chosen here, the number between the
// student's 9 and 11), the religions and the categories with their fees for a branch (11, "type"), a branch's
// specializations (12, "type"), the years of passing (13: this year and the five before it) and the registration
// (14), which is stored with a number that it issues when the university holds a student under the hall ticket
// number ("universityHallticket"); an unknown branch or hall ticket number gets the error answer.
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
        routes.add("task", "9", TaskRoutes::colleges);
        routes.add("task", "10", TaskRoutes::studentUniversities);
        routes.add("task", "11", TaskRoutes::religionsAndCategories);
        routes.add("task", "12", TaskRoutes::specializations);
        routes.add("task", "13", TaskRoutes::years);
        routes.add("task", "14", TaskRoutes::registerStudent);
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

    /** The colleges ("collegeCode", "name", "collegeType") of the university "university" in the district "district". */
    static String colleges(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray colleges = new JSONArray();
        JSONArray types = Data.object("task").getJSONArray("collegeTypes");
        for (int i = 0; i < types.length(); i++) {
            JSONArray institutions = types.getJSONObject(i).getJSONObject("universities").optJSONArray(body.optString("university"));
            for (int j = 0; institutions != null && j < institutions.length(); j++) {
                JSONObject institution = institutions.getJSONObject(j);
                if (institution.getString("district").equals(body.optString("district"))) {
                    colleges.put(new JSONObject().put("collegeCode", institution.getString("id"))
                            .put("name", institution.getString("institution")).put("collegeType", types.getJSONObject(i).getString("type")));
                }
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("colleges", colleges);
        return answer.toString();
    }

    /** Every university that holds colleges, by "name". */
    static String studentUniversities(Request request) throws Exception {
        request.json();
        JSONArray universities = new JSONArray();
        JSONArray types = Data.object("task").getJSONArray("collegeTypes");
        for (int i = 0; i < types.length(); i++) {
            for (Iterator<String> names = types.getJSONObject(i).getJSONObject("universities").keys(); names.hasNext(); ) {
                universities.put(new JSONObject().put("name", names.next()));
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("universities", universities);
        return answer.toString();
    }

    /** The religions, and the categories ("name", "fee") of the branch "type". */
    static String religionsAndCategories(Request request) throws Exception {
        JSONObject task = Data.object("task");
        JSONArray categories = task.getJSONObject("studentCategories").optJSONArray(request.json().optString("type"));
        if (categories == null) {
            return Answer.error("404", "Invalid branch");
        }
        JSONObject answer = Answer.ok();
        answer.put("religions", task.getJSONArray("religions"));
        answer.put("categories", categories);
        return answer.toString();
    }

    /** The specializations of the branch "type", as one item's "values". */
    static String specializations(Request request) throws Exception {
        JSONArray values = Data.object("task").getJSONObject("specializations").optJSONArray(request.json().optString("type"));
        if (values == null) {
            return Answer.error("404", "Invalid branch");
        }
        JSONObject answer = Answer.ok();
        answer.put("specializations", new JSONArray().put(new JSONObject().put("values", values)));
        return answer.toString();
    }

    /** This year and the five years before it, newest first. */
    static String years(Request request) throws Exception {
        request.json();
        JSONArray years = new JSONArray();
        int year = java.time.Year.now().getValue();
        for (int i = 0; i <= 5; i++) {
            years.put(String.valueOf(year - i));
        }
        JSONObject answer = Answer.ok();
        answer.put("years", years);
        return answer.toString();
    }

    /** Keeps a student's registration under a new number when the university holds the hall ticket number. */
    static String registerStudent(Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray students = Data.object("task").getJSONObject("students").optJSONArray(body.optString("affiliatedUniversity"));
        boolean found = false;
        for (int i = 0; students != null && i < students.length(); i++) {
            found |= students.getString(i).equalsIgnoreCase(body.optString("universityHallticket"));
        }
        if (!found) {
            return Answer.error("405", "No student of the university with this hall ticket number");
        }
        JSONObject answer = Answer.ok();
        answer.put("registrationNo", Data.save("TSS", body));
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
