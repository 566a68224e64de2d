// Stands in for: the endowment department's temple bookings behind the gateway: the temple of a booking service,
// its sevas, their batches and the dates with tickets left, a seva's details, the identity proofs that a booking
// takes and the devotees known by mobile number (data/temple_sevas.json); the temples' rooms with their free and
// full dates and the rooms' bookings (data/temple_rooms.json); the charges of the offerings sent by courier
// (talambralu, the jathara's and Shivaratri prasadam, by packets; the bangaram, by the devotee's weight), of the
// bonalu offering in India and abroad and the international booking's number and dates; the donations; the Ganesh
// temples, poojas, dates and bookings (Service "TEMPLES" 32-35) and the temples' sub-temples, services, sevas and
// seva bookings (TEMPLES 2-5) (data/temple_offerings.json); the donations to a temple of the temples' configuration
// (TEMPLES 7, data/temple_config.json). TEMPLES 8 is no request here: it is the action that such a donation's payment
// names to the payment gateway.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class TempleRoutes {
    private TempleRoutes() {
    }

    static void register(Routes routes) {
        routes.add("meseva", "38", TempleRoutes::temple);
        routes.add("meseva", "39", TempleRoutes::sevas);
        routes.add("meseva", "40", TempleRoutes::batches);
        routes.add("meseva", "117", TempleRoutes::dates);
        routes.add("meseva", "44", TempleRoutes::sevaDetails);
        routes.add("meseva", "45", TempleRoutes::idProofs);
        routes.add("TEMPLES", "39", TempleRoutes::devotee);
        routes.add("MESEVA", "195", TempleRoutes::onlineSevaTemples);
        routes.add("meseva", "193", request -> packetCharges(request, "talambralu"));
        routes.add("meseva", "246", request -> packetCharges(request, "jathara"));
        for (String action : new String[]{"280", "282", "284"}) {
            routes.add("meseva", action, request -> packetCharges(request, "prasadam"));
        }
        routes.add("MESEVA", "279", TempleRoutes::bangaramCharges);
        routes.add("meseva", "251", request -> bonaluCharges(request, "01"));
        routes.add("meseva", "256", request -> bonaluCharges(request, "02"));
        routes.add("meseva", "255", TempleRoutes::bonaluBooking);
        routes.add("TEMPLES", "27", request -> donationList(request, "27"));
        routes.add("TEMPLES", "28", request -> donation(request, "28"));
        routes.add("TEMPLES", "32", TempleRoutes::ganeshTemples);
        routes.add("TEMPLES", "33", TempleRoutes::ganeshPoojas);
        routes.add("TEMPLES", "34", TempleRoutes::ganeshPooja);
        routes.add("TEMPLES", "35", TempleRoutes::ganeshBooking);
        routes.add("TEMPLES", "2", request -> templeSevaList(request, "lst"));
        routes.add("TEMPLES", "3", request -> templeSevaList(request, "services"));
        routes.add("TEMPLES", "4", TempleRoutes::templeSevaSevas);
        routes.add("TEMPLES", "5", TempleRoutes::templeSevaBooking);
        routes.add("TEMPLES", "7", TempleRoutes::templeDonation);
        for (String action : new String[]{"213", "132", "140"}) {
            routes.add("MESEVA", action, request -> donationList(request, action));
        }
        for (String action : new String[]{"214", "133", "141"}) {
            routes.add("MESEVA", action, request -> donation(request, action));
        }
        routes.add("meseva", "46", TempleRoutes::roomTypes);
        routes.add("meseva", "47", TempleRoutes::rooms);
        routes.add("meseva", "48", TempleRoutes::roomDates);
        routes.add("meseva", "49", TempleRoutes::roomCharges);
    }

    /** The temple that a booking service ("service") belongs to. */
    static String temple(Request request) throws Exception {
        JSONObject data = Data.object("temple_sevas");
        String templeId = data.getJSONObject("temples").optString(request.json().optString("service"));
        if (templeId.isEmpty()) {
            return Answer.error("105", "Temple not found for the service");
        }
        JSONObject answer = Answer.ok();
        answer.put("templeId", templeId);
        answer.put("templeName", data.getJSONObject("names").optString(templeId));
        return answer.toString();
    }

    /** The sevas of a temple ("templeid"), without their batches. */
    static String sevas(Request request) throws Exception {
        JSONArray sevas = Data.object("temple_sevas").getJSONObject("sevas").optJSONArray(request.json().optString("templeid"));
        if (sevas == null) {
            return Answer.error("106", "No sevas for the temple");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < sevas.length(); i++) {
            JSONObject seva = sevas.getJSONObject(i);
            list.put(new JSONObject().put("id", seva.getString("id")).put("name", seva.getString("name"))
                    .put("sevaAmount", seva.getString("sevaAmount")));
        }
        JSONObject answer = Answer.ok();
        answer.put("sevas", list);
        return answer.toString();
    }

    /** The batches of a seva ("templeid", "sevaid"). */
    static String batches(Request request) throws Exception {
        JSONObject seva = seva(request.json());
        if (seva == null) {
            return Answer.error("107", "Seva not found");
        }
        JSONArray list = new JSONArray();
        JSONArray batches = seva.getJSONArray("batches");
        for (int i = 0; i < batches.length(); i++) {
            JSONObject batch = batches.getJSONObject(i);
            list.put(new JSONObject().put("batchID", batch.getString("batchID")).put("batchName", batch.getString("batchName")));
        }
        JSONObject answer = Answer.ok();
        answer.put("batches", list);
        return answer.toString();
    }

    /**
     * The dates (dd/MM/yyyy, from today on) on which a seva's batch ("batchId") has tickets left; with no batch, the
     * dates on which any batch has. A batch's "fullDays" are the days from today that are sold out.
     */
    static String dates(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject seva = seva(body);
        if (seva == null) {
            return Answer.error("107", "Seva not found");
        }
        String batchId = body.optString("batchId");
        JSONArray batches = seva.getJSONArray("batches");
        int days = Data.object("temple_sevas").getInt("days");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        JSONArray dates = new JSONArray();
        for (int day = 0; day < days; day++) {
            boolean free = false;
            boolean known = false;
            for (int i = 0; i < batches.length(); i++) {
                JSONObject batch = batches.getJSONObject(i);
                if (batchId.isEmpty() || batchId.equals(batch.getString("batchID"))) {
                    known = true;
                    free |= !contains(batch.getJSONArray("fullDays"), day);
                }
            }
            if (!known) {
                return Answer.error("108", "Batch not found");
            }
            if (free) {
                Calendar date = Calendar.getInstance();
                date.add(Calendar.DATE, day);
                dates.put(new JSONObject().put("date", format.format(date.getTime())));
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("dates", dates);
        return answer.toString();
    }

    /** A seva's details and charges. */
    static String sevaDetails(Request request) throws Exception {
        JSONObject seva = seva(request.json());
        if (seva == null) {
            return Answer.error("107", "Seva not found");
        }
        seva.remove("batches");
        JSONObject answer = Answer.ok();
        answer.put("sevaDetails", new JSONArray().put(seva));
        return answer.toString();
    }

    static String idProofs(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("proofOfDocuments", Data.object("temple_sevas").getJSONArray("idProofs"));
        return answer.toString();
    }

    /** A devotee known by mobile number ("MobileNo"); an unknown number gets the error answer. */
    static String devotee(Request request) throws Exception {
        JSONObject devotee = Data.object("temple_sevas").getJSONObject("devotees").optJSONObject(request.json().optString("MobileNo"));
        if (devotee == null) {
            return Answer.error("109", "Devotee not registered");
        }
        JSONObject answer = Answer.ok();
        for (java.util.Iterator<String> keys = devotee.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, devotee.get(key));
        }
        return answer.toString();
    }

    private static JSONObject seva(JSONObject body) throws Exception {
        JSONArray sevas = Data.object("temple_sevas").getJSONObject("sevas").optJSONArray(body.optString("templeid"));
        for (int i = 0; sevas != null && i < sevas.length(); i++) {
            if (sevas.getJSONObject(i).getString("id").equals(body.optString("sevaid"))) {
                return sevas.getJSONObject(i);
            }
        }
        return null;
    }

    static boolean contains(JSONArray values, int value) throws Exception {
        for (int i = 0; i < values.length(); i++) {
            if (values.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    /** The room types of a room booking service ("service"). */
    static String roomTypes(Request request) throws Exception {
        JSONArray types = Data.object("temple_rooms").getJSONObject("roomTypes").optJSONArray(request.json().optString("service"));
        if (types == null) {
            return Answer.error("110", "No rooms for the service");
        }
        JSONObject answer = Answer.ok();
        answer.put("roomTypes", types);
        return answer.toString();
    }

    /** The rooms of a room type ("roomTypeId"), without their free dates and charges. */
    static String rooms(Request request) throws Exception {
        JSONArray rooms = Data.object("temple_rooms").getJSONObject("rooms").optJSONArray(request.json().optString("roomTypeId"));
        if (rooms == null) {
            return Answer.error("111", "Room type not found");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            list.put(new JSONObject().put("id", room.getString("id")).put("name", room.getString("name"))
                    .put("persons", room.getString("persons")).put("rooms", room.getString("rooms"))
                    .put("rent", room.getString("rent")).put("category", room.getString("category")));
        }
        JSONObject answer = Answer.ok();
        answer.put("roomsDetail", list);
        return answer.toString();
    }

    /**
     * The rooms free ("noOfRooms") on each day from the check-in date ("checkinDate", dd/MM/yyyy) on, as the room's
     * "free" counts list them; a full day has none. A check-in date before today gets the error answer.
     */
    static String roomDates(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject room = room(body);
        if (room == null) {
            return Answer.error("112", "Room not found");
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        Calendar checkin = Calendar.getInstance();
        try {
            checkin.setTime(format.parse(body.optString("checkinDate")));
        } catch (java.text.ParseException e) {
            return Answer.error("113", "Invalid check-in date");
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (checkin.before(today)) {
            return Answer.error("113", "Invalid check-in date");
        }
        JSONArray free = room.getJSONArray("free");
        JSONArray dates = new JSONArray();
        for (int day = 0; day < free.length(); day++) {
            dates.put(new JSONObject().put("date", format.format(checkin.getTime())).put("noOfRooms", String.valueOf(free.getInt(day))));
            checkin.add(Calendar.DATE, 1);
        }
        JSONObject answer = Answer.ok();
        answer.put("roomsDates", dates);
        return answer.toString();
    }

    /** The charges of a room ("roomid"): its rent, the user charge and the GST. */
    static String roomCharges(Request request) throws Exception {
        JSONObject room = room(request.json());
        if (room == null) {
            return Answer.error("112", "Room not found");
        }
        JSONObject answer = Answer.ok();
        for (String key : new String[]{"roomAmount", "userCharge", "gsT_Amount"}) {
            answer.put(key, room.getString(key));
        }
        return answer.toString();
    }

    private static JSONObject room(JSONObject body) throws Exception {
        JSONObject types = Data.object("temple_rooms").getJSONObject("rooms");
        for (java.util.Iterator<String> keys = types.keys(); keys.hasNext(); ) {
            String type = keys.next();
            JSONArray rooms = types.getJSONArray(type);
            for (int i = 0; i < rooms.length(); i++) {
                if (rooms.getJSONObject(i).getString("id").equals(body.optString("roomid"))) {
                    return rooms.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The temples that take online sevas: those of data/temple_sevas.json's online poojas ("onlinePooja"). */
    static String onlineSevaTemples(Request request) throws Exception {
        request.json();
        JSONObject data = Data.object("temple_sevas");
        JSONArray ids = data.getJSONArray("onlinePooja");
        JSONArray temples = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            temples.put(new JSONObject().put("templeid", ids.getString(i)).put("templedescription", data.getJSONObject("names").getString(ids.getString(i))));
        }
        JSONObject answer = Answer.ok();
        answer.put("temples", temples);
        return answer.toString();
    }

    /**
     * The charges of an offering's packets (talambralu, the jathara's or the Shivaratri prasadam: "packets", at most
     * "maxPackets" of data/temple_offerings.json), sent to the devotee's address by courier: the packets' price, the
     * courier's and the user charge, and their total.
     */
    static String packetCharges(Request request, String offering) throws Exception {
        JSONObject prices = Data.object("temple_offerings").getJSONObject(offering);
        String packets = request.json().optString("packets");
        if (!packets.matches("[0-9]+") || Integer.parseInt(packets) <= 0 || Integer.parseInt(packets) > prices.getInt("maxPackets")) {
            return Answer.error("114", "Invalid number of packets");
        }
        int count = Integer.parseInt(packets);
        JSONObject answer = Answer.ok();
        answer.put("packetAmount", count * prices.getDouble("packetAmount"));
        answer.put("courierCharges", count * prices.getDouble("courierCharges"));
        answer.put("userCharges", prices.getDouble("userCharges"));
        answer.put("totalAmount", String.format(Locale.US, "%.2f", count * (prices.getDouble("packetAmount") + prices.getDouble("courierCharges")) + prices.getDouble("userCharges")));
        return answer.toString();
    }

    /** The donations that a temple takes (its donation service by the Action): category, service and amount range. */
    static String donationList(Request request, String action) throws Exception {
        request.json();
        JSONObject offerings = Data.object("temple_offerings");
        JSONObject answer = Answer.ok();
        answer.put("lstdon", offerings.getJSONObject("donations").getJSONArray(offerings.getJSONObject("donationActions").getString(action)).toString());
        return answer.toString();
    }

    /**
     * A donation ("category", "service", "amount" within the service's range (min~max, a max of 0 has no upper bound)): kept under a new reference number
     * ("transrefid") that the payment then names; a donation that the temple does not take gets the error answer.
     */
    static String donation(Request request, String action) throws Exception {
        JSONObject body = request.json();
        JSONObject offerings = Data.object("temple_offerings");
        JSONArray donations = offerings.getJSONObject("donations").getJSONArray(offerings.getJSONObject("donationActions").getString(action));
        for (int i = 0; i < donations.length(); i++) {
            JSONObject donation = donations.getJSONObject(i);
            if (donation.getString("category").equals(body.optString("category")) && donation.getString("service").equals(body.optString("service"))) {
                String[] range = donation.getString("amount").split("~");
                double amount = body.optDouble("amount", -1);
                double max = Double.parseDouble(range[range.length - 1]);
                if (amount < Double.parseDouble(range[0]) || (max > 0 && amount > max)) {
                    return Answer.error("116", "Donation amount is out of range");
                }
                JSONObject answer = Answer.ok();
                answer.put("transrefid", Data.save("DON", body));
                return answer.toString();
            }
        }
        return Answer.error("115", "Donation not available");
    }

    /** The bangaram offering of the devotee's weight in jaggery ("weightofDevotee", kg): its price, user and courier charges and their total. */
    static String bangaramCharges(Request request) throws Exception {
        JSONObject prices = Data.object("temple_offerings").getJSONObject("bangaram");
        String weight = request.json().optString("weightofDevotee").trim();
        if (!weight.matches("[0-9]{1,3}") || Integer.parseInt(weight) <= 0 || Integer.parseInt(weight) > prices.getInt("maxKg")) {
            return Answer.error("114", "Invalid weight of the devotee");
        }
        JSONObject answer = Answer.ok();
        answer.put("weightOfDevotee", Integer.parseInt(weight) * prices.getDouble("ratePerKg"));
        answer.put("userCharges", prices.getDouble("userCharges"));
        answer.put("courierCharges", prices.getDouble("courierCharges"));
        answer.put("totalAmount", String.format(Locale.US, "%.2f", Integer.parseInt(weight) * prices.getDouble("ratePerKg") + prices.getDouble("userCharges") + prices.getDouble("courierCharges")));
        return answer.toString();
    }

    /** The bonalu offering's charges in India ("01") or abroad ("02"): the seva amount, the app's charge and the total. */
    static String bonaluCharges(Request request, String country) throws Exception {
        JSONObject body = request.json();
        if (!"BONALU_OFFERING_SEVA".equals(body.optString("service"))) {
            return Answer.error("105", "Service not found");
        }
        JSONObject charges = Data.object("temple_offerings").getJSONObject("bonalu").getJSONObject(country);
        JSONObject answer = Answer.ok();
        for (String key : new String[]{"service_Amount", "tAppCharges", "courierCharges"}) {
            answer.put(key, charges.getDouble(key));
        }
        answer.put("totalAmount", String.format(Locale.US, "%.2f",
                charges.getDouble("service_Amount") + charges.getDouble("tAppCharges") + charges.getDouble("courierCharges")));
        return answer.toString();
    }

    /** A new international bonalu booking: its application number and the dates (dd/MM/yyyy, from today) it may take. */
    static String bonaluBooking(Request request) throws Exception {
        JSONObject body = request.json();
        if (!"BONALU_OFFERING_SEVA".equals(body.optString("service"))) {
            return Answer.error("105", "Service not found");
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar date = Calendar.getInstance();
        JSONObject answer = Answer.ok();
        answer.put("applicationNo", Data.issue("IBN"));
        answer.put("startdate", format.format(date.getTime()));
        date.add(Calendar.DATE, Data.object("temple_offerings").getJSONObject("bonalu").getInt("days"));
        answer.put("enddate", format.format(date.getTime()));
        return answer.toString();
    }

    /** The Ganesh temples ("templesInfo"). */
    static String ganeshTemples(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("templesInfo", Data.object("temple_offerings").getJSONObject("ganesh").getJSONArray("templesInfo"));
        return answer.toString();
    }

    /** The poojas ("items") of a Ganesh temple ("TempleId"). */
    static String ganeshPoojas(Request request) throws Exception {
        JSONArray poojas = Data.object("temple_offerings").getJSONObject("ganesh").getJSONObject("poojas").optJSONArray(request.json().optString("TempleId"));
        if (poojas == null) {
            return Answer.error("106", "No sevas for the temple");
        }
        JSONObject answer = Answer.ok();
        answer.put("items", poojas);
        return answer.toString();
    }

    /** A pooja's ("TempleId", "PoojaId") persons, price, timings and the dates (dd-MM-yyyy, from today) it can be booked. */
    static String ganeshPooja(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject ganesh = Data.object("temple_offerings").getJSONObject("ganesh");
        JSONArray poojas = ganesh.getJSONObject("poojas").optJSONArray(body.optString("TempleId"));
        JSONObject pooja = poojas == null ? null : MunicipalRoutes.find(poojas, "poojaId", body.optString("PoojaId"));
        if (pooja == null) {
            return Answer.error("107", "Seva not found");
        }
        JSONObject details = ganesh.getJSONObject("details").getJSONObject(body.optString("PoojaId"));
        details.put("dates", ganeshDates(ganesh.getInt("days")));
        JSONObject answer = Answer.ok();
        answer.put("items", details);
        return answer.toString();
    }

    /** A Ganesh temple booking of a pooja on one of its dates ("seva_date", dd-MM-yyyy): kept under a new reference. */
    static String ganeshBooking(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject ganesh = Data.object("temple_offerings").getJSONObject("ganesh");
        JSONArray poojas = ganesh.getJSONObject("poojas").optJSONArray(body.optString("temple_id"));
        if (poojas == null || MunicipalRoutes.find(poojas, "poojaId", body.optString("PoojaId")) == null) {
            return Answer.error("107", "Seva not found");
        }
        if (!ganeshDates(ganesh.getInt("days")).toString().contains("\"" + body.optString("seva_date") + "\"")) {
            return Answer.error("108", "No tickets on the date");
        }
        JSONObject answer = Answer.ok();
        answer.put("transrefid", Data.save("GNS", body));
        return answer.toString();
    }

    private static JSONArray ganeshDates(int days) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        JSONArray dates = new JSONArray();
        for (int day = 0; day < days; day++) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, day);
            dates.put(format.format(date.getTime()));
        }
        return dates;
    }

    /** A temple's ("templeid") sub-temples ("lst"), or a sub-temple's services ("data" "services"). */
    static String templeSevaList(Request request, String list) throws Exception {
        JSONObject temple = Data.object("temple_offerings").getJSONObject("templeSevas").optJSONObject(request.json().optString("templeid"));
        if (temple == null || !temple.has(list)) {
            return Answer.error("105", "Temple not found");
        }
        JSONObject answer = Answer.ok();
        if ("lst".equals(list)) {
            answer.put("lst", temple.getJSONArray("lst"));
        } else {
            answer.put("data", new JSONObject().put("services", temple.getJSONArray("services")));
        }
        return answer.toString();
    }

    /** The sevas of a temple's service ("templeid", "serviceid"), with their price, persons and timings. */
    static String templeSevaSevas(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject temple = Data.object("temple_offerings").getJSONObject("templeSevas").optJSONObject(body.optString("templeid"));
        JSONArray sevas = temple == null ? null : temple.getJSONObject("sevas").optJSONArray(body.optString("serviceid"));
        if (sevas == null) {
            return Answer.error("106", "No sevas for the service");
        }
        JSONObject answer = Answer.ok();
        answer.put("data", new JSONObject().put("services", sevas));
        return answer.toString();
    }

    /** A seva booking ("sub_temple_id", "service_id", "seva_id"): kept under a new reference that the payment then names. */
    static String templeSevaBooking(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject temple = Data.object("temple_offerings").getJSONObject("templeSevas").optJSONObject(body.optString("sub_temple_id"));
        JSONArray sevas = temple == null ? null : temple.getJSONObject("sevas").optJSONArray(body.optString("service_id"));
        if (sevas == null || MunicipalRoutes.find(sevas, "id", body.optString("seva_id")) == null) {
            return Answer.error("107", "Seva not found");
        }
        JSONObject answer = Answer.ok();
        answer.put("transrefid", Data.save("TSB", body));
        return answer.toString();
    }

    /**
     * A donation to a temple of the configuration ("temple_id") for one of its donation services ("donation_service"), of
     * an "amount" within the configured limits, by a named donor: kept under a new reference that the payment then names.
     */
    static String templeDonation(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject config = Data.object("temple_config");
        if (MunicipalRoutes.find(config.getJSONArray("temples"), "temple_id", body.optString("temple_id")) == null
                || MunicipalRoutes.find(config.getJSONArray("donationServices"), "id", body.optString("donation_service")) == null) {
            return Answer.error("115", "Donation not available");
        }
        double amount = body.optDouble("amount", -1);
        if (amount < config.getLong("donation_min_amount") || amount > config.getLong("donation_max_amount")) {
            return Answer.error("116", "Donation amount is out of range");
        }
        if (body.optString("name").trim().isEmpty()) {
            return Answer.error("117", "Donor name is required");
        }
        JSONObject answer = Answer.ok();
        answer.put("transrefid", Data.save("TDN", body));
        return answer.toString();
    }
}
