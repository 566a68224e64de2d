// Stands in for: the state road transport corporation's (TSRTC) booking system behind the gateway (Service "tsrtc"):
// places by name (Action "1"), the buses between two places within a window of departure times ("16"), the
// services between two places on a date ("2"), a service's seat layout on that date ("3"), the booking of seats
// ("4"), the user's tickets ("14"), a ticket's passengers ("15"), a cancellation's refund ("11") and the
// cancellation ("12"). Actions 2, 3 and 4 (the services screen is missing from the first commit) were chosen here.
// The places, services and users' tickets are those of data/tsrtc.json; tickets booked and cancelled are kept in
// its place (Data.put). A ticket booked here is listed once its payment is paid. A seat is taken on a date when a
// ticket of that service and date holds it, uncancelled. Cancelling refunds the fare less 10% and the toll and
// levy in full, up to the departure.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class TsrtcRoutes {
    private TsrtcRoutes() {
    }

    static void register(Routes routes) {
        routes.add("tsrtc", "1", TsrtcRoutes::places);
        routes.add("tsrtc", "16", TsrtcRoutes::routes);
        routes.add("tsrtc", "2", TsrtcRoutes::services);
        routes.add("tsrtc", "3", TsrtcRoutes::seats);
        routes.add("tsrtc", "4", TsrtcRoutes::book);
        routes.add("tsrtc", "14", TsrtcRoutes::tickets);
        routes.add("tsrtc", "15", TsrtcRoutes::passengers);
        routes.add("tsrtc", "11", request -> cancel(request, false));
        routes.add("tsrtc", "12", request -> cancel(request, true));
    }

    /** The places whose name holds the text typed. */
    static String places(Request request) throws Exception {
        String name = request.json().optString("name").trim().toLowerCase(Locale.US);
        JSONArray places = new JSONArray();
        for (JSONObject place : list("places")) {
            if (!name.isEmpty() && place.getString("placename").toLowerCase(Locale.US).contains(name)) {
                places.put(place);
            }
        }
        if (places.length() == 0) {
            return Answer.error("404", "No place found by that name");
        }
        JSONObject answer = Answer.ok();
        answer.put("places", places);
        return answer.toString();
    }

    /** The buses from one place to another (by name) that leave within the window of times ("HH:mm"). */
    static String routes(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject from = placeNamed(body.optString("from"));
        JSONObject to = placeNamed(body.optString("to"));
        if (from == null || to == null) {
            return Answer.error("404", "No buses found between these places");
        }
        JSONArray route = new JSONArray();
        for (JSONObject service : between(from, to)) {
            String time = service.getString("departuretime");
            if (time.compareTo(body.optString("timefrom")) >= 0 && time.compareTo(body.optString("timeto")) <= 0) {
                JSONObject bus = new JSONObject();
                bus.put("code", service.get("serviceid"));
                bus.put("depot", service.getString("depot"));
                bus.put("type", service.getString("bustypename"));
                bus.put("flowPlace", from.getString("placename"));
                bus.put("destPlace", to.getString("placename"));
                bus.put("flowTime", time);
                bus.put("destTime", service.getString("arrivaltime"));
                bus.put("fare", service.get("adultfare"));
                bus.put("distance", service.getString("distance"));
                route.put(bus);
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("route", route);
        return answer.toString();
    }

    /** The services between two places (by id) on a journey date to come, with their seats left that day. */
    static synchronized String services(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject from = placeWithId(body.optString("fromPlaceId"));
        JSONObject to = placeWithId(body.optString("toPlaceId"));
        Date date = journeyDate(body.optString("journeyDate"));
        if (from == null || to == null) {
            return Answer.error("400", "Unknown place");
        }
        if (date == null || date.before(today())) {
            return Answer.error("400", "Invalid journey date");
        }
        JSONArray services = new JSONArray();
        for (JSONObject service : between(from, to)) {
            JSONObject item = new JSONObject();
            for (String key : new String[]{"serviceid", "servicename", "bustypename", "departuretime", "arrivaltime", "durationtimestr", "adultfare"}) {
                item.put(key, service.get(key));
            }
            item.put("availableseats", 4 * service.getInt("seatRows") - taken(service, date).size());
            services.put(item);
        }
        if (services.length() == 0) {
            return Answer.error("404", "No services on this route");
        }
        JSONObject answer = Answer.ok();
        answer.put("services", services);
        return answer.toString();
    }

    /** A service's seats on the journey date: five places a row (two seats, the aisle, two seats), taken or free. */
    static synchronized String seats(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject service = service(body.optString("serviceId"));
        Date date = journeyDate(body.optString("journeyDate"));
        if (service == null || date == null) {
            return Answer.error("404", "Unknown service");
        }
        List<String> taken = taken(service, date);
        JSONArray seats = new JSONArray();
        int number = 0;
        for (int row = 0; row < service.getInt("seatRows"); row++) {
            for (int column : new int[]{0, 1, 3, 4}) {
                JSONObject seat = new JSONObject();
                seat.put("seatNumber", String.valueOf(++number));
                seat.put("sequenceNumber", row * 5 + column);
                seat.put("seatLocType", column < 2 ? 1 : 2);
                seat.put("availSeat", !taken.contains(String.valueOf(number)));
                seats.put(seat);
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("seats", seats);
        answer.put("seatCount", service.getInt("seatRows") * 5);
        answer.put("maxSeats", Data.object("tsrtc").getInt("maxSeats"));
        return answer.toString();
    }

    /** Books free seats of a service on a date for the passengers given; the ticket is paid for afterwards. */
    static synchronized String book(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject service = service(body.optString("serviceId"));
        Date date = journeyDate(body.optString("journeyDate"));
        JSONArray passengers = body.optJSONArray("passengers");
        if (service == null || date == null || date.before(today())) {
            return Answer.error("400", "Unknown service or journey date");
        }
        JSONObject data = Data.object("tsrtc");
        if (passengers == null || passengers.length() == 0 || passengers.length() > data.getInt("maxSeats")) {
            return Answer.error("400", "Invalid number of passengers");
        }
        List<String> taken = taken(service, date);
        for (int i = 0; i < passengers.length(); i++) {
            JSONObject passenger = passengers.getJSONObject(i);
            String seatNo = passenger.optString("seatNo");
            if (!seatNo.matches("[0-9]+") || Integer.parseInt(seatNo) > 4 * service.getInt("seatRows") || taken.contains(seatNo)) {
                return Answer.error("409", "Seat " + seatNo + " is not available");
            }
            if (passenger.optString("name").trim().isEmpty() || !passenger.optString("age").matches("[0-9]{1,3}")) {
                return Answer.error("400", "Invalid passenger details");
            }
            taken.add(seatNo);
        }
        JSONObject ticket = new JSONObject();
        ticket.put("bookingId", Data.issue("TSR"));
        ticket.put("mobileNo", body.optString("mobileNo"));
        ticket.put("email", "");
        ticket.put("serviceId", service.getInt("serviceid"));
        ticket.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        ticket.put("passengers", passengers);
        data.getJSONArray("tickets").put(ticket);
        Data.put("tsrtc", data.toString());
        return Answer.ok().put("bookingId", ticket.getString("bookingId")).put("apiReferenceNo", "API" + ticket.getString("bookingId"))
                .put("serviceNo", service.get("serviceid")).put("serviceName", service.getString("servicename"))
                .put("boardingPoint", placeWithId(service.getString("fromPlaceId")).getString("placename"))
                .put("destination", placeWithId(service.getString("toPlaceId")).getString("placename"))
                .put("adults", String.valueOf(passengers.length())).put("childs", "0").put("seatNos", seatNos(ticket, false))
                .put("passengerInfo", passengerInfo(ticket)).put("basicFare", String.valueOf(service.getInt("adultfare") * passengers.length()))
                .put("tollFare", String.valueOf(service.getInt("tollFare") * passengers.length()))
                .put("levyFare", String.valueOf(service.getInt("levyFare") * passengers.length()))
                .put("totalAmount", String.valueOf(perSeat(service) * passengers.length())).toString();
    }

    /** The user's tickets: those of data/tsrtc.json and those booked here whose payment is paid. */
    static synchronized String tickets(Request request) throws Exception {
        String mobileNo = request.json().optString("mobileNo");
        JSONArray details = new JSONArray();
        for (JSONObject ticket : list("tickets")) {
            if (ticket.getString("mobileNo").equals(mobileNo) && (ticket.optBoolean("paid") || paid(ticket.getString("bookingId")))) {
                details.put(view(ticket));
            }
        }
        if (details.length() == 0) {
            return Answer.error("404", "No trips booked");
        }
        JSONObject answer = Answer.ok();
        answer.put("bookingdetails", details);
        return answer.toString();
    }

    /** A ticket's passengers, each with its seat and whether it is cancelled. */
    static synchronized String passengers(Request request) throws Exception {
        JSONObject ticket = ticket(request.json().optString("bookingid"));
        if (ticket == null) {
            return Answer.error("404", "Ticket not found");
        }
        JSONObject answer = Answer.ok();
        answer.put("passengerInfo", passengerInfo(ticket));
        return answer.toString();
    }

    /**
     * The refund for the ticket's uncancelled seats (their numbers joined by commas), and with cancel the
     * cancellation itself. Refused after the departure, and for seats that are not the ticket's uncancelled ones.
     */
    static synchronized String cancel(Request request, boolean cancel) throws Exception {
        JSONObject body = request.json();
        JSONObject data = Data.object("tsrtc");
        JSONObject ticket = null;
        for (int i = 0; i < data.getJSONArray("tickets").length(); i++) {
            if (data.getJSONArray("tickets").getJSONObject(i).getString("bookingId").equals(body.optString("bookingid"))) {
                ticket = data.getJSONArray("tickets").getJSONObject(i);
            }
        }
        if (ticket == null) {
            return Answer.error("404", "Ticket not found");
        }
        String seats = seatNos(ticket, true);
        if (seats.isEmpty() || !seats.equals(body.optString("seatNos"))) {
            return Answer.error("400", "These seats can't be cancelled");
        }
        JSONObject service = service(ticket.getString("serviceId"));
        if (departure(ticket, service).before(new Date())) {
            return Answer.error("400", "The bus has left; the ticket can't be cancelled");
        }
        int count = 0;
        JSONArray passengers = ticket.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            if (!passengers.getJSONObject(i).optBoolean("cancelled")) {
                count++;
                if (cancel) {
                    passengers.getJSONObject(i).put("cancelled", true);
                }
            }
        }
        if (cancel) {
            Data.put("tsrtc", data.toString());
        }
        int price = service.getInt("adultfare") * count * 9 / 10;
        int toll = service.getInt("tollFare") * count;
        int levy = service.getInt("levyFare") * count;
        return Answer.ok().put("refundPrice", String.valueOf(price)).put("refundTollFee", String.valueOf(toll))
                .put("refundLevyFare", String.valueOf(levy)).put("refundTotalAmount", String.valueOf(price + toll + levy)).toString();
    }

    /** A ticket as the app lists it. */
    private static JSONObject view(JSONObject ticket) throws Exception {
        JSONObject service = service(ticket.getString("serviceId"));
        int seats = ticket.getJSONArray("passengers").length();
        JSONObject view = new JSONObject();
        view.put("bookingId", ticket.getString("bookingId"));
        view.put("mobileNo", ticket.getString("mobileNo"));
        view.put("email", ticket.optString("email"));
        view.put("uidNumber", "");
        view.put("serviceId", service.getInt("serviceid"));
        view.put("serviceNo", service.getInt("serviceid"));
        view.put("serviceName", service.getString("servicename"));
        view.put("startPlaceId", service.getInt("fromPlaceId"));
        view.put("endPlaceId", service.getInt("toPlaceId"));
        view.put("boardingPoint", placeWithId(service.getString("fromPlaceId")).getString("placename"));
        view.put("destination", placeWithId(service.getString("toPlaceId")).getString("placename"));
        view.put("journeyDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(departure(ticket, service)));
        view.put("adults", String.valueOf(seats));
        view.put("childs", "0");
        view.put("seatNos", seatNos(ticket, false));
        view.put("totalAmount", String.valueOf(perSeat(service) * seats));
        return view;
    }

    private static JSONArray passengerInfo(JSONObject ticket) throws Exception {
        JSONArray info = new JSONArray();
        JSONArray passengers = ticket.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            JSONObject passenger = passengers.getJSONObject(i);
            info.put(new JSONObject().put("name", passenger.getString("name")).put("age", passenger.getString("age"))
                    .put("genderCode", passenger.getString("genderCode")).put("categroyCode", "ADULT")
                    .put("seatDetails", passenger.getString("seatNo"))
                    .put("iscancelled", String.valueOf(passenger.optBoolean("cancelled"))));
        }
        return info;
    }

    /** The ticket's seat numbers (uncancelledOnly: those not cancelled), joined by commas. */
    private static String seatNos(JSONObject ticket, boolean uncancelledOnly) throws Exception {
        List<String> seats = new ArrayList<>();
        JSONArray passengers = ticket.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            if (!uncancelledOnly || !passengers.getJSONObject(i).optBoolean("cancelled")) {
                seats.add(passengers.getJSONObject(i).getString("seatNo"));
            }
        }
        return String.join(",", seats);
    }

    /** The seats of a service taken on a date: those the service keeps and those of uncancelled passengers. */
    private static List<String> taken(JSONObject service, Date date) throws Exception {
        List<String> taken = new ArrayList<>();
        JSONArray kept = service.getJSONArray("bookedSeats");
        for (int i = 0; i < kept.length(); i++) {
            taken.add(kept.getString(i));
        }
        for (JSONObject ticket : list("tickets")) {
            if (ticket.getInt("serviceId") == service.getInt("serviceid") && sameDay(day(ticket), date)) {
                JSONArray passengers = ticket.getJSONArray("passengers");
                for (int i = 0; i < passengers.length(); i++) {
                    if (!passengers.getJSONObject(i).optBoolean("cancelled")) {
                        taken.add(passengers.getJSONObject(i).getString("seatNo"));
                    }
                }
            }
        }
        return taken;
    }

    /** Whether a payment of the booking (its department request names the booking) is paid. */
    private static boolean paid(String bookingId) throws Exception {
        for (String number : Data.numbers("PAY")) {
            JSONObject payment = Data.find(number);
            if (payment.optBoolean("paid") && bookingId.equals(new JSONObject(payment.optString("json", "{}")).optString("bookingid"))) {
                return true;
            }
        }
        return false;
    }

    private static int perSeat(JSONObject service) throws Exception {
        return service.getInt("adultfare") + service.getInt("tollFare") + service.getInt("levyFare");
    }

    /** The ticket's day: its date, or (a ticket of the data file) today and its days to the journey. */
    private static Date day(JSONObject ticket) throws Exception {
        if (ticket.has("date")) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(ticket.getString("date"));
        }
        Calendar day = Calendar.getInstance();
        day.setTime(today());
        day.add(Calendar.DAY_OF_MONTH, ticket.getInt("journeyInDays"));
        return day.getTime();
    }

    private static Date departure(JSONObject ticket, JSONObject service) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(ticket));
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(day + " " + service.getString("departuretime"));
    }

    private static Date journeyDate(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static Date today() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.parse(format.format(new Date()));
    }

    private static boolean sameDay(Date one, Date other) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(one).equals(format.format(other));
    }

    private static List<JSONObject> between(JSONObject from, JSONObject to) throws Exception {
        List<JSONObject> services = new ArrayList<>();
        for (JSONObject service : list("services")) {
            if (service.getInt("fromPlaceId") == from.getInt("placeid") && service.getInt("toPlaceId") == to.getInt("placeid")) {
                services.add(service);
            }
        }
        return services;
    }

    private static JSONObject service(String serviceId) throws Exception {
        for (JSONObject service : list("services")) {
            if (service.getString("serviceid").equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    private static JSONObject ticket(String bookingId) throws Exception {
        for (JSONObject ticket : list("tickets")) {
            if (ticket.getString("bookingId").equals(bookingId)) {
                return ticket;
            }
        }
        return null;
    }

    private static JSONObject placeWithId(String placeId) throws Exception {
        for (JSONObject place : list("places")) {
            if (place.getString("placeid").equals(placeId)) {
                return place;
            }
        }
        return null;
    }

    private static JSONObject placeNamed(String name) throws Exception {
        for (JSONObject place : list("places")) {
            if (place.getString("placename").equalsIgnoreCase(name.trim())) {
                return place;
            }
        }
        return null;
    }

    private static List<JSONObject> list(String key) throws Exception {
        JSONArray array = Data.object("tsrtc").getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }
}
