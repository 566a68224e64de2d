// Stands in for: the transport department (RTA) behind the gateway: whether the RTA services are open to a user
// (Service "eseva", Action "validateRtaUser"), the RTA districts (20) and their offices (21), vehicles and their
// quarterly tax (68) and green tax (Service "RTAFEST", Action "80") by registration number, learner licences and
// their test fees (37, 38), the driving test centres (28), their free slots of a month (29) and a slot's booking
// (31), the educational qualifications (62), and the RTA bills of an application number (Service "eSeva", Action
// "11"); the learner licences' duplicates (59, 60, 61) and re-tests (64, 65, 66) with the vehicle classes (63),
// and the driving licences' duplicates (51, 52, 53), renewals (47, 48, 49) and badges (55, 56, 57) at an RTA
// office (45): the licence's details, an application with the office's free dates, and its slot's booking with
// its fees. The records are those of data/rta.json; the seats booked are kept in data/rta_bookings.json's place
// (Data.put), so a time whose seats are all taken is refused and a date with no free time is not offered.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class RtaRoutes {
    private RtaRoutes() {
    }

    static void register(Routes routes) {
        routes.add("eseva", "validateRtaUser", RtaRoutes::validateUser);
        routes.add("eseva", "20", RtaRoutes::districts);
        routes.add("eseva", "21", RtaRoutes::offices);
        routes.add("eseva", "62", RtaRoutes::qualifications);
        routes.add("eseva", "68", RtaRoutes::quarterlyTax);
        routes.add("RTAFEST", "80", RtaRoutes::greenTax);
        routes.add("eseva", "37", RtaRoutes::testFeeTypes);
        routes.add("eseva", "38", RtaRoutes::testFee);
        routes.add("eseva", "28", RtaRoutes::testCenters);
        routes.add("eseva", "29", RtaRoutes::drivingTestSlots);
        routes.add("eseva", "31", RtaRoutes::bookDrivingTest);
        routes.add("eSeva", "11", RtaRoutes::bill);
        routes.add("eseva", "63", RtaRoutes::vehicleCategories);
        routes.add("eseva", "59", request -> learnerLicenceDetails(request, "94"));
        routes.add("eseva", "64", request -> learnerLicenceDetails(request, "95"));
        routes.add("eseva", "60", request -> apply(request, "94"));
        routes.add("eseva", "65", request -> apply(request, "95"));
        routes.add("eseva", "61", request -> bookApplication(request, "94"));
        routes.add("eseva", "66", request -> bookApplication(request, "95"));
        routes.add("eseva", "45", RtaRoutes::offices);
        routes.add("eseva", "51", request -> drivingLicenceDetails(request, "91"));
        routes.add("eseva", "47", request -> drivingLicenceDetails(request, "92"));
        routes.add("eseva", "55", request -> drivingLicenceDetails(request, "93"));
        routes.add("eseva", "52", request -> apply(request, "91"));
        routes.add("eseva", "48", request -> apply(request, "92"));
        routes.add("eseva", "56", request -> apply(request, "93"));
        routes.add("eseva", "53", request -> bookApplication(request, "91"));
        routes.add("eseva", "49", request -> bookApplication(request, "92"));
        routes.add("eseva", "57", request -> bookApplication(request, "93"));
    }

    /** A user on the list of blocked users gets the error answer. */
    static String validateUser(Request request) throws Exception {
        String mobileNo = request.json().optString("mobileNo");
        JSONArray blocked = rta().getJSONArray("blockedUsers");
        for (int i = 0; i < blocked.length(); i++) {
            if (blocked.getString(i).equals(mobileNo)) {
                return Answer.error("105", "RTA services are not available for this user");
            }
        }
        return Answer.ok().toString();
    }

    static String districts(Request request) throws Exception {
        request.json();
        JSONArray districts = new JSONArray();
        JSONArray all = rta().getJSONArray("districts");
        for (int i = 0; i < all.length(); i++) {
            districts.put(codeAndName(all.getJSONObject(i)));
        }
        JSONObject answer = Answer.ok();
        answer.put("districtdetails", districts);
        return answer.toString();
    }

    /** The RTA offices of the district "distcode". */
    static String offices(Request request) throws Exception {
        JSONObject district = byField(rta().getJSONArray("districts"), "code", request.json().optString("distcode"));
        if (district == null) {
            return Answer.error("101", "Invalid district");
        }
        JSONObject answer = Answer.ok();
        answer.put("officeCodes", district.getJSONArray("offices"));
        return answer.toString();
    }

    static String qualifications(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("officeCodes", rta().getJSONArray("qualifications"));
        return answer.toString();
    }

    /**
     * The quarterly tax of a transport vehicle "Regno" registered at "officecode" of "distcode", for "period"
     * (a quarter, a half year or a year): the vehicle's quarterly rate times the quarters, with its arrears and
     * penalties and the service fee; the tax is then paid up to the period's end. A new bill reference each time.
     */
    static String quarterlyTax(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = vehicle(body.optString("Regno"));
        if (vehicle == null) {
            return Answer.error("301", "No vehicle found for " + body.optString("Regno"));
        }
        if (!vehicle.getString("distCode").equals(body.optString("distcode"))
                || !vehicle.getString("officeCode").equals(body.optString("officecode"))) {
            return Answer.error("302", "The vehicle is not registered at the office chosen");
        }
        if (!vehicle.optBoolean("transport")) {
            return Answer.error("303", "Quarterly tax is not payable for a non-transport vehicle");
        }
        int quarters = quarters(body.optString("period"));
        if (quarters == 0) {
            return Answer.error("304", "Invalid tax period");
        }
        int tax = vehicle.getInt("quarterlyTax") * quarters;
        int serviceFee = rta().getInt("serviceFee");
        int total = tax + vehicle.getInt("taxArrears") + vehicle.getInt("penalty") + vehicle.getInt("penaltyArrears") + serviceFee;
        Calendar paidUpTo = Calendar.getInstance();
        paidUpTo.setTime(date(vehicle.getString("taxPaidUpTo")));
        paidUpTo.set(Calendar.DAY_OF_MONTH, 1);
        paidUpTo.add(Calendar.MONTH, 3 * quarters);
        paidUpTo.set(Calendar.DAY_OF_MONTH, paidUpTo.getActualMaximum(Calendar.DAY_OF_MONTH));

        JSONObject answer = Answer.ok();
        answer.put("fname", vehicle.getString("name"));
        answer.put("chassisNo", vehicle.getString("chassisNo"));
        answer.put("makerCls", vehicle.getString("maker"));
        answer.put("vehicleClass", vehicle.getString("vehicleClass"));
        answer.put("officeCd", vehicle.getString("officeCode"));
        answer.put("penalty", String.valueOf(vehicle.getInt("penalty")));
        answer.put("penaltyArrears", String.valueOf(vehicle.getInt("penaltyArrears")));
        answer.put("prevPaidUpto", vehicle.getString("taxPaidUpTo"));
        answer.put("srviceFee", String.valueOf(serviceFee));
        answer.put("tax", String.valueOf(tax));
        answer.put("taxArrears", String.valueOf(vehicle.getInt("taxArrears")));
        answer.put("taxPaidUpTo", format(paidUpTo.getTime()));
        answer.put("total", String.valueOf(total));
        answer.put("reqId", Data.save("QTX", answer));
        return answer.toString();
    }

    /**
     * The green tax of a vehicle "Regnno" whose chassis number ends with "ChassisNoLast5digits": due once a
     * non-transport vehicle is 15 years old (a transport vehicle 7), the tax and fees of its record.
     */
    static String greenTax(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject vehicle = vehicle(body.optString("Regnno"));
        if (vehicle == null) {
            return Answer.error("301", "No vehicle found for " + body.optString("Regnno"));
        }
        if (!vehicle.getString("chassisNo").toUpperCase(Locale.US).endsWith(body.optString("ChassisNoLast5digits").toUpperCase(Locale.US))) {
            return Answer.error("305", "The chassis number does not match the vehicle");
        }
        Calendar dueFrom = Calendar.getInstance();
        dueFrom.setTime(date(vehicle.getString("registeredOn")));
        JSONObject ages = rta().getJSONObject("greenTaxAge");
        dueFrom.add(Calendar.YEAR, ages.getInt(vehicle.optBoolean("transport") ? "transport" : "nonTransport"));
        if (dueFrom.after(Calendar.getInstance()) || !vehicle.has("greenTax")) {
            return Answer.error("306", "Green tax is not due for this vehicle");
        }
        int serviceFee = rta().getInt("serviceFee");
        int total = vehicle.getInt("greenTax") + vehicle.getInt("hpaFee") + vehicle.getInt("trFee") + vehicle.getInt("regFee")
                + vehicle.getInt("postalFee") + serviceFee;
        String appNo = Data.issue("GTA");
        String reqId = Data.issue("GTR");

        JSONObject details = new JSONObject();
        details.put("appNo", appNo);
        details.put("tranDate", format(new Date()));
        details.put("custName", vehicle.getString("name"));
        details.put("chasisNo", vehicle.getString("chassisNo"));
        details.put("engineNo", vehicle.getString("engineNo"));
        details.put("inVoinceAmt", String.valueOf(vehicle.getInt("invoiceAmount")));
        details.put("invoceDt", vehicle.getString("invoiceDate"));
        details.put("regAt", officeName(vehicle.getString("officeCode")));
        details.put("cov", vehicle.getString("vehicleClass"));
        details.put("taxAmt", String.valueOf(vehicle.getInt("greenTax")));
        details.put("hpaFee", String.valueOf(vehicle.getInt("hpaFee")));
        details.put("trFee", String.valueOf(vehicle.getInt("trFee")));
        details.put("totAmt", String.valueOf(total));
        details.put("serviceId", "GREENTAX");
        details.put("serviceFee", String.valueOf(serviceFee));
        details.put("regFee", String.valueOf(vehicle.getInt("regFee")));
        details.put("postalFee", String.valueOf(vehicle.getInt("postalFee")));
        details.put("reqId", reqId);

        JSONObject answer = Answer.ok();
        answer.put("appNo", appNo);
        answer.put("totAmt", String.valueOf(total));
        answer.put("reqId", reqId);
        answer.put("onlineTaxTypes", details.toString());
        return answer.toString();
    }

    static String testFeeTypes(Request request) throws Exception {
        request.json();
        JSONArray types = new JSONArray();
        JSONArray all = rta().getJSONArray("testFeeTypes");
        for (int i = 0; i < all.length(); i++) {
            types.put(codeAndName(all.getJSONObject(i)));
        }
        JSONObject answer = Answer.ok();
        answer.put("types", types);
        return answer.toString();
    }

    /** The test fee of the learner licence "llrno" (with its holder's "dob") for the fee type "transtype". */
    static String testFee(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject licence = learnerLicence(body.optString("llrno"), body.optString("dob"));
        if (licence == null) {
            return Answer.error("311", "No learner licence found for the number and date of birth");
        }
        JSONObject type = byField(rta().getJSONArray("testFeeTypes"), "code", body.optString("transtype"));
        if (type == null) {
            return Answer.error("312", "Invalid fee type");
        }
        int serviceFee = rta().getInt("serviceFee");
        JSONObject answer = Answer.ok();
        answer.put("appName", licence.getString("name"));
        answer.put("dob", licence.getString("dob"));
        answer.put("llrNo", licence.getString("llrNo"));
        answer.put("covNo", licence.getString("covNo"));
        answer.put("feeTypeResponse", type.getString("name"));
        answer.put("carsFee", String.valueOf(type.getInt("carsFee")));
        answer.put("applFee", String.valueOf(type.getInt("applFee")));
        answer.put("servFee", String.valueOf(serviceFee));
        answer.put("postageFee", String.valueOf(type.getInt("postageFee")));
        answer.put("aadharno", licence.getString("aadhaar"));
        answer.put("vehivcleCode", licence.getString("vehicleCode"));
        answer.put("testTotalAmount", String.valueOf(type.getInt("carsFee") + type.getInt("applFee") + type.getInt("postageFee") + serviceFee));
        answer.put("appNo", Data.issue("TFA"));
        answer.put("reqId", Data.issue("TFR"));
        return answer.toString();
    }

    static String testCenters(Request request) throws Exception {
        request.json();
        JSONArray centers = new JSONArray();
        JSONArray all = rta().getJSONArray("testCenters");
        for (int i = 0; i < all.length(); i++) {
            centers.put(codeAndName(all.getJSONObject(i)));
        }
        JSONObject answer = Answer.ok();
        answer.put("testCenters", centers);
        return answer.toString();
    }

    /**
     * The free driving test slots of the centre "testcenterid" in "month" of "year" for the licence "llrno":
     * each day from tomorrow on but Sundays, with the times that still have seats; a day whose seats are all
     * booked (full) is left out. The centre is remembered for the licence's booking.
     */
    static String drivingTestSlots(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject licence = learnerLicence(body.optString("llrno"), body.optString("dob"));
        if (licence == null) {
            return Answer.error("311", "No learner licence found for the number and date of birth");
        }
        JSONObject center = byField(rta().getJSONArray("testCenters"), "code", body.optString("testcenterid"));
        if (center == null) {
            return Answer.error("313", "Invalid test centre");
        }
        JSONObject state = Data.object("rta_bookings");
        state.getJSONObject("enquiries").put(licence.getString("llrNo"), center.getString("code"));
        Data.put("rta_bookings", state.toString());

        JSONArray slots = freeSlots(state, center.getString("code"), center.getJSONArray("times"), body.optInt("month"),
                body.optInt("year"), licence.getString("transType"));
        JSONObject answer = Answer.ok();
        answer.put("slots", slots);
        return answer.toString();
    }

    /**
     * Books a seat at "slottime" on "slotdate" at the centre last asked for the licence "llrno"; a time with no
     * seat left (a full date) is refused. Answers the booking's fees under a new reference, which the RTA bill
     * (eSeva 11) finds again.
     */
    static String bookDrivingTest(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject licence = learnerLicence(body.optString("llrno"), body.optString("dob"));
        if (licence == null) {
            return Answer.error("311", "No learner licence found for the number and date of birth");
        }
        JSONObject state = Data.object("rta_bookings");
        JSONObject center = byField(rta().getJSONArray("testCenters"), "code",
                state.getJSONObject("enquiries").optString(licence.getString("llrNo")));
        JSONObject time = center == null ? null : byField(center.getJSONArray("times"), "id", body.optString("slottime"));
        Date date = date(body.optString("slotdate"));
        if (time == null || date == null) {
            return Answer.error("313", "Invalid slot");
        }
        String slotDate = format(date);
        int taken = booked(state, center.getString("code"), slotDate, time.getInt("id"));
        if (taken >= time.getInt("seats")) {
            return Answer.error("314", "The slot is full: please pick another date");
        }
        state.getJSONObject("bookings").put(center.getString("code") + "|" + slotDate + "|" + time.getInt("id"), taken + 1);
        Data.put("rta_bookings", state.toString());

        JSONObject fees = rta().getJSONObject("slotFees");
        int serviceFee = rta().getInt("serviceFee");
        int testFee = fees.getInt("applFee") + fees.getInt("cardFee") + fees.getInt("postageFee");
        JSONObject answer = Answer.ok();
        answer.put("totalAmout", String.valueOf(testFee + serviceFee));
        answer.put("vehicleClass", licence.getString("vehicleClass"));
        answer.put("aadahrNo", licence.getString("aadhaar"));
        answer.put("appName", licence.getString("name"));
        answer.put("dob", licence.getString("dob"));
        answer.put("fatherName", licence.getString("fatherName"));
        answer.put("llrno", licence.getString("llrNo"));
        answer.put("slotDate", slotDate);
        answer.put("slotTime", time.getString("time"));
        answer.put("applFee", String.valueOf(fees.getInt("applFee")));
        answer.put("cardFee", String.valueOf(fees.getInt("cardFee")));
        answer.put("postageFee", String.valueOf(fees.getInt("postageFee")));
        answer.put("serviceFee", String.valueOf(serviceFee));
        answer.put("totalTestFee", String.valueOf(testFee));

        JSONObject bill = new JSONObject();
        bill.put("serviceDesc", "Driving Test Slot Booking");
        bill.put("slotDate", slotDate);
        bill.put("slotTime", time.getString("time"));
        bill.put("docNo", licence.getString("llrNo"));
        bill.put("officeCd", center.getString("code"));
        bill.put("name", licence.getString("name"));
        bill.put("appFee", fees.getInt("applFee"));
        bill.put("cardFee", fees.getInt("cardFee"));
        bill.put("lateFee", 0);
        bill.put("srvcFee", serviceFee);
        bill.put("postFee", fees.getInt("postageFee"));
        answer.put("reqId", Data.save("DLS", bill));
        return answer.toString();
    }

    /**
     * The RTA bill of an application number ("number"): one of data/rta.json's bills or an application booked
     * here, its fees and their total, under a new bill reference.
     */
    static String bill(Request request) throws Exception {
        JSONObject body = request.json();
        String number = body.optString("number");
        JSONObject bill = byField(rta().getJSONArray("bills"), "number", number);
        if (bill == null) {
            bill = Data.find(number);
        }
        if (bill == null || !bill.has("serviceDesc")) {
            return Answer.error("321", "No RTA application found for " + number);
        }
        int total = bill.getInt("appFee") + bill.getInt("cardFee") + bill.getInt("lateFee") + bill.getInt("srvcFee") + bill.getInt("postFee");
        JSONObject answer = Answer.ok();
        for (String field : new String[]{"serviceDesc", "slotDate", "slotTime", "docNo", "officeCd", "name"}) {
            answer.put(field, bill.getString(field));
        }
        for (String field : new String[]{"appFee", "cardFee", "lateFee", "srvcFee", "postFee"}) {
            answer.put(field, String.valueOf(bill.getInt(field)));
        }
        answer.put("deptTransId", bill.optString("deptTransId", number));
        answer.put("accountNo", bill.optString("accountNo", number));
        answer.put("totAmt", String.valueOf(total));
        answer.put("mobileNo", body.optString("mobileNo"));
        answer.put("reqId", Data.issue("RTB"));
        return answer.toString();
    }

    static String vehicleCategories(Request request) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put("vehicleCategory", rta().getJSONArray("vehicleCategories"));
        return answer.toString();
    }

    /**
     * The learner licence "licenseno" with its holder's details and its classes (non-transport and transport), for
     * a duplicate (service 94: while it is valid) or a re-test (95: once its test was failed).
     */
    static String learnerLicenceDetails(Request request, String service) throws Exception {
        JSONObject licence = byField(rta().getJSONArray("learnerLicences"), "llrNo", request.json().optString("licenseno").trim());
        if (licence == null) {
            return Answer.error("311", "No learner licence found for " + request.json().optString("licenseno"));
        }
        if ("94".equals(service) && date(licence.getString("validDate")).before(new Date())) {
            return Answer.error("315", "The learner licence has expired");
        }
        if ("95".equals(service) && !"FAIL".equals(licence.getString("testResult"))) {
            return Answer.error("316", "The learner licence's test was passed: no re-test is due");
        }
        JSONObject answer = Answer.ok();
        for (String field : new String[]{"firstName", "lastName", "middleName", "displayName", "dob", "officeID", "applicantID",
                "gender", "nationality", "address1", "address2", "address3", "identityMark1", "identityMark2", "identityMark3",
                "applicationNo", "validDate", "llrIssueDate", "aadharNo", "phoneNo", "country", "state", "district", "mandal",
                "pincode", "city"}) {
            answer.put(field, licence.getString(field));
        }
        answer.put("fatherorHusbandName", licence.getString("fatherName"));
        JSONArray nonTransport = new JSONArray();
        JSONArray transport = new JSONArray();
        JSONArray classes = licence.getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject cls = classes.getJSONObject(i);
            ("Transport".equals(cls.getString("category")) ? transport : nonTransport).put(cls);
        }
        answer.put("nonTransport", nonTransport);
        answer.put("transport", transport);
        return answer.toString();
    }

    /**
     * The driving licence "licenseno" at the RTA office (a duplicate, service 91) or in the district (a renewal 92
     * or a badge 93) "distcode", with its holder's details and classes; a badge needs a transport class and no
     * badge yet.
     */
    static String drivingLicenceDetails(Request request, String service) throws Exception {
        JSONObject body = request.json();
        JSONObject licence = byField(rta().getJSONArray("drivingLicences"), "dlNo", body.optString("licenseno").trim());
        String place = licence == null ? null : licence.getString("91".equals(service) ? "officeCode" : "distCode");
        if (licence == null || !place.equals(body.optString("distcode"))) {
            return Answer.error("317", "No driving licence " + body.optString("licenseno") + " at the RTA office chosen");
        }
        if ("93".equals(service)) {
            if (!licence.getString("badgeNumber").isEmpty()) {
                return Answer.error("318", "A badge is already issued for this licence");
            }
            if (licence.getString("transportValidity").isEmpty()) {
                return Answer.error("319", "A badge needs a licence for a transport vehicle");
            }
        }
        JSONObject answer = Answer.ok();
        for (java.util.Iterator<String> keys = licence.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"dlNo".equals(key) && !"distCode".equals(key) && !"officeCode".equals(key)) {
                answer.put(key, licence.get(key));
            }
        }
        return answer.toString();
    }

    /**
     * An application of the service for the licence "licenseno" (holder's details as sent): stored under a new
     * RTA application number, answered with the free dates of the licence's office in "month" of "year".
     */
    static String apply(Request request, String service) throws Exception {
        JSONObject body = request.json();
        String number = body.optString("licenseno", body.optString("licenseNo")).trim();
        boolean learner = "94".equals(service) || "95".equals(service);
        JSONObject licence = byField(rta().getJSONArray(learner ? "learnerLicences" : "drivingLicences"), learner ? "llrNo" : "dlNo", number);
        if (licence == null) {
            return Answer.error(learner ? "311" : "317", "No licence found for " + number);
        }
        if (body.optString("aadharNo").length() != 12 || body.optString("bloodGroup").isEmpty()) {
            return Answer.error("320", "The holder's Aadhaar number and blood group are needed");
        }
        if (("94".equals(service) || "91".equals(service)) && body.optString("reasonid").isEmpty()) {
            return Answer.error("320", "The reason for a duplicate is needed");
        }
        JSONObject application = new JSONObject(body.toString());
        application.put("service", service);
        application.put("licence", number);
        application.put("officeCode", licence.getString(learner ? "officeID" : "officeCode"));
        String applicationNo = Data.save("RTA" + service, application);
        JSONObject answer = Answer.ok();
        answer.put("rtaApplicationNumber", applicationNo);
        answer.put("reqId", Data.issue("RTR"));
        answer.put("slots", freeSlots(Data.object("rta_bookings"), application.getString("officeCode"),
                rta().getJSONArray("officeSlotTimes"), body.optInt("month"), body.optInt("year"), null));
        return answer.toString();
    }

    /**
     * Books the application "applicationNo" of the service at the time "time" on "date" (day-month-year) at its
     * office; a time with no seat left (a full date) is refused. Answers the fees: the service's, a late fee for
     * each year (or part) that a renewed licence was expired (by its record), and the service fee; the application
     * keeps them, so that its RTA bill is found by its number.
     */
    static String bookApplication(Request request, String service) throws Exception {
        JSONObject body = request.json();
        JSONObject application = Data.find(body.optString("applicationNo"));
        if (application == null || !service.equals(application.optString("service"))) {
            return Answer.error("321", "No RTA application found for " + body.optString("applicationNo"));
        }
        JSONObject time = byField(rta().getJSONArray("officeSlotTimes"), "id", body.optString("time"));
        Date date = date(body.optString("date").replace('-', '/'));
        if (time == null || date == null) {
            return Answer.error("313", "Invalid slot");
        }
        JSONObject state = Data.object("rta_bookings");
        String office = application.getString("officeCode");
        String slotDate = format(date);
        int taken = booked(state, office, slotDate, time.getInt("id"));
        if (taken >= time.getInt("seats")) {
            return Answer.error("314", "The slot is full: please pick another date");
        }
        state.getJSONObject("bookings").put(office + "|" + slotDate + "|" + time.getInt("id"), taken + 1);
        Data.put("rta_bookings", state.toString());

        JSONObject fees = rta().getJSONObject("serviceFees").getJSONObject(service);
        int lateFee = 0;
        Date validity = "92".equals(service) ? date(byField(rta().getJSONArray("drivingLicences"), "dlNo", application.getString("licence"))
                .getString("nonTransportValidity")) : null;
        if ("92".equals(service) && validity != null && validity.before(new Date())) {
            Calendar expired = Calendar.getInstance();
            expired.setTime(validity);
            for (; expired.getTime().before(new Date()); expired.add(Calendar.YEAR, 1)) {
                lateFee += rta().getInt("lateFeePerYear");
            }
        }
        int serviceFee = rta().getInt("serviceFee");
        int total = fees.getInt("appFee") + lateFee + fees.getInt("cardFee") + fees.getInt("postalFee") + fees.getInt("userCharges") + serviceFee;
        JSONObject answer = Answer.ok();
        answer.put("applicationNo", body.optString("applicationNo"));
        answer.put("slotDate", slotDate);
        answer.put("slotTime", time.getString("time"));
        answer.put("appFee", String.valueOf(fees.getInt("appFee")));
        answer.put("lateFee", String.valueOf(lateFee));
        answer.put("cardFee", String.valueOf(fees.getInt("cardFee")));
        answer.put("postalFee", String.valueOf(fees.getInt("postalFee")));
        answer.put("greenTax", "0");
        answer.put("lifeTax", "0");
        answer.put("userCharges", String.valueOf(fees.getInt("userCharges")));
        answer.put("serviceFee", String.valueOf(serviceFee));
        answer.put("totalAmount", String.valueOf(total));
        answer.put("reqid", body.optString("reqId"));
        // the bill (eSeva 11) of the application's number
        application.put("serviceDesc", fees.getString("name")).put("slotDate", slotDate).put("slotTime", time.getString("time"))
                .put("docNo", application.getString("licence")).put("officeCd", office).put("name", application.optString("displayName"))
                .put("appFee", fees.getInt("appFee")).put("cardFee", fees.getInt("cardFee")).put("lateFee", lateFee)
                .put("srvcFee", serviceFee).put("postFee", fees.getInt("postalFee"));
        Data.update(body.optString("applicationNo"), application);
        return answer.toString();
    }

    /**
     * The free slots of an office or centre in a month: each day from tomorrow on but Sundays, with the times that
     * still have seats; a day whose seats are all booked (full) is left out. Each day carries transType when given.
     */
    private static JSONArray freeSlots(JSONObject state, String place, JSONArray times, int month, int year, String transType) throws Exception {
        JSONArray slots = new JSONArray();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        for (int shown = day.get(Calendar.MONTH); day.get(Calendar.MONTH) == shown; day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (day.before(tomorrow) || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                continue;
            }
            String date = format(day.getTime());
            JSONArray free = new JSONArray();
            for (int i = 0; i < times.length(); i++) {
                JSONObject time = times.getJSONObject(i);
                int left = time.getInt("seats") - booked(state, place, date, time.getInt("id"));
                if (left > 0) {
                    free.put(new JSONObject().put("id", time.getInt("id")).put("time", time.getString("time"))
                            .put("available", String.valueOf(left)));
                }
            }
            if (free.length() > 0) {
                JSONObject slot = new JSONObject();
                slot.put("day", new SimpleDateFormat("d/MM/yyyy", Locale.US).format(day.getTime()));
                if (transType != null) {
                    slot.put("transType", transType);
                }
                slot.put("times", free);
                slots.put(slot);
            }
        }
        return slots;
    }

    private static JSONObject rta() throws Exception {
        return Data.object("rta");
    }

    private static int booked(JSONObject state, String center, String date, int time) throws Exception {
        return state.getJSONObject("bookings").optInt(center + "|" + date + "|" + time);
    }

    private static JSONObject vehicle(String regNo) throws Exception {
        return byField(rta().getJSONArray("vehicles"), "regNo", regNo.trim().toUpperCase(Locale.US));
    }

    /** The learner licence of the number whose holder was born on dob (day/month/year, with or without zeros). */
    private static JSONObject learnerLicence(String llrNo, String dob) throws Exception {
        JSONObject licence = byField(rta().getJSONArray("learnerLicences"), "llrNo", llrNo.trim().toUpperCase(Locale.US));
        Date born = date(dob);
        return licence == null || born == null || !born.equals(date(licence.getString("dob"))) ? null : licence;
    }

    private static String officeName(String code) throws Exception {
        JSONArray districts = rta().getJSONArray("districts");
        for (int i = 0; i < districts.length(); i++) {
            JSONObject office = byField(districts.getJSONObject(i).getJSONArray("offices"), "code", code);
            if (office != null) {
                return office.getString("name");
            }
        }
        return code;
    }

    private static int quarters(String period) {
        switch (period.trim().toUpperCase(Locale.US)) {
            case "QUARTERLY":
            case "QLY":
                return 1;
            case "HALF YEARLY":
            case "HLY":
                return 2;
            case "ANNUAL":
            case "ANN":
                return 4;
            default:
                return 0;
        }
    }

    private static JSONObject codeAndName(JSONObject item) throws Exception {
        return new JSONObject().put("code", item.getString("code")).put("name", item.getString("name"));
    }

    static JSONObject byField(JSONArray items, String field, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(field).equalsIgnoreCase(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** A day/month/year date (zeros optional), or null. */
    static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy", Locale.US);
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }
}
