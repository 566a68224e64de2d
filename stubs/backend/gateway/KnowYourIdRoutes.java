// Stands in for: the transport department's "know your ID" service behind the gateway (Service "knowyour_id",
// Action "1"): the driving licence of a holder found by the holder's name, father's name and year of birth, and
// whether the selfie sent (inputPhoto, base64) is the face of the licence's photo. The licences are those of
// data/knowyourid.json; a face is compared as IdentityRoutes compares two pictures.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class KnowYourIdRoutes {
    private KnowYourIdRoutes() {
    }

    static void register(Routes routes) {
        routes.add("knowyour_id", "1", KnowYourIdRoutes::findLicence);
    }

    /**
     * The licence whose holder's details match: its number, the names as per the licence and the match statuses,
     * "Successful" overall when the selfie is the licence holder's face too. No match gets the department's error 003 with its description.
     */
    static String findLicence(Request request) throws Exception {
        long start = System.currentTimeMillis();
        JSONObject body = request.json();
        String name = body.optString("name").trim();
        String fatherName = body.optString("fatherName").trim();
        String birthYear = body.optString("birthyear").trim();
        if (name.isEmpty() || fatherName.isEmpty()) {
            return Answer.error("101", "Name and father's name are required");
        }
        JSONObject data = Data.object("knowyourid");
        JSONArray licences = data.getJSONArray("licences");
        JSONObject found = null;
        for (int i = 0; i < licences.length() && found == null; i++) {
            JSONObject licence = licences.getJSONObject(i);
            if (licence.getString("name").equalsIgnoreCase(name) && licence.getString("fatherName").equalsIgnoreCase(fatherName)
                    && (birthYear.isEmpty() || licence.getString("birthYear").equals(birthYear))) {
                found = licence;
            }
        }
        JSONObject result = new JSONObject();
        if (found == null) {
            result.put("errorCode", "003");
            result.put("errorDescription", "No driving licence matches the details given");
            JSONObject answer = new JSONObject(Answer.error("001", "No record found"));
            answer.put("data", result);
            return answer.toString();
        }
        boolean faceMatches = IdentityRoutes.likeness(body.optString("inputPhoto").replaceAll("\\s", ""),
                found.getString("photo")) >= IdentityRoutes.MATCH_SCORE;
        result.put("dgMatchStatus", "MATCHED");
        result.put("photoMatchStatus", faceMatches ? "MATCHED" : "NOT MATCHED");
        result.put("ovarallStatus", faceMatches ? "Successful" : "Unsuccessful");
        result.put("idNumber", found.getString("licenceNo"));
        result.put("name", found.getString("name"));
        result.put("fatherName", found.getString("fatherName"));
        result.put("totalDGMatches", "1");
        result.put("totalFound", faceMatches ? "1" : "0");
        result.put("totalRecords", String.valueOf(data.getInt("totalRecords")));
        result.put("timeTaken", String.valueOf(System.currentTimeMillis() - start));
        JSONObject answer = Answer.ok();
        answer.put("data", result);
        return answer.toString();
    }
}
