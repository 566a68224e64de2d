// Stands in for: the events service behind the gateway (Service "EVENTS"): the events, each event's sponsors,
// guests, speakers, promoters, organisers, schedule, ticket packages and places (data/events.json), and the
// registrations that it takes, each kept under a number that it issues.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

final class EventRoutes {
    private EventRoutes() {
    }

    static void register(Routes routes) {
        routes.add("EVENTS", "1", EventRoutes::events);
        String[][] lists = {{"21", "sponsordetial"}, {"52", "guestReqdetial"}, {"47", "participantdetial"},
                {"26", "promotordetial"}, {"36", "organiserdetial"}, {"86", "schedulerdetial"}, {"67", "packagesdetial"}};
        for (String[] list : lists) {
            routes.add("EVENTS", list[0], request -> eventList(request, list[1]));
        }
        routes.add("EVENTS", "42", EventRoutes::locations);
        routes.add("EVENTS", "81", EventRoutes::register);
    }

    static String events(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("eventDetails", Data.object("events").getJSONArray("events"));
        return answer.toString();
    }

    /** One of an event's lists ("eventid"), under the key that the app reads; an unknown event gets the error answer. */
    static String eventList(Request request, String key) throws Exception {
        String eventId = request.json().optString("eventid");
        if (event(eventId) == null) {
            return Answer.error("120", "Event not found");
        }
        JSONArray items = Data.object("events").getJSONObject("lists").getJSONObject(key).optJSONArray(eventId);
        JSONObject answer = Answer.ok();
        answer.put(key, items == null ? new JSONArray() : items);
        return answer.toString();
    }

    static String locations(Request request) throws Exception {
        String eventId = request.json().optString("eventid");
        if (event(eventId) == null) {
            return Answer.error("120", "Event not found");
        }
        JSONArray places = Data.object("events").getJSONObject("locations").optJSONArray(eventId);
        JSONObject answer = Answer.ok();
        answer.put("locationsdetial", places == null ? new JSONArray() : places);
        return answer.toString();
    }

    /**
     * A registration for an event's ticket package: the tickets at the package's price must make the amount; it is
     * kept under a new number (EVR…), which the answer names.
     */
    static String register(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject event = event(body.optString("eventid"));
        if (event == null) {
            return Answer.error("120", "Event not found");
        }
        JSONArray packages = Data.object("events").getJSONObject("lists").getJSONObject("packagesdetial")
                .optJSONArray(body.optString("eventid"));
        JSONObject chosen = null;
        for (int i = 0; packages != null && i < packages.length(); i++) {
            if (packages.getJSONObject(i).getString("packageid").equals(body.optString("Tickettypeid"))) {
                chosen = packages.getJSONObject(i);
            }
        }
        int tickets = body.optString("Nooftickets").matches("[0-9]+") ? Integer.parseInt(body.optString("Nooftickets")) : 0;
        if (chosen == null || tickets <= 0 || body.optString("FullName").trim().isEmpty()) {
            return Answer.error("121", "Invalid registration details");
        }
        if (Double.parseDouble(chosen.getString("amount")) * tickets != body.optDouble("Amount", -1)) {
            return Answer.error("122", "Amount does not match the tickets");
        }
        String number = Data.save("EVR", body);
        JSONObject answer = Answer.ok();
        answer.put("registrationNo", number);
        answer.put("resDesc", "Registered for " + event.getString("name") + ", registration number " + number);
        return answer.toString();
    }

    private static JSONObject event(String eventId) throws Exception {
        JSONArray events = Data.object("events").getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("eventid").equals(eventId)) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }
}
