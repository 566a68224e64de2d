// Stands in for: the registration and stamps department's fees behind the gateway (Service "STAMPS"): the lists
// that the fee screens pick from (the district registrars' offices, 9 and 32; the stamp types with their
// denominations, 12 and 33; the office types, 14 and 34; the services of societies, 10, and of firms, 11; the
// deficit services, 13) and the fee of each payment, computed from what the screen sends: the deficit amount (22,
// 42: stamp duty, registration fee and transfer duty), the sale of stamps (15, 37: a denomination times the quantity),
// societies and firms (23, 24: the fee of the service type chosen), private attendance (19) and special power
// attestation (20, 40: the department's fixed fee), the right to information (17, 38), penalty (21, 41) and any
// other payment (25) on the "amount" sent. The answer is the amount, the service charge, what is payable and a new
// e-challan number, with the head of account of data/stamps.json's "fees"; a payment without the remitter's name or
// an amount gets the error answer.
package gateway;

import org.json.JSONObject;

final class StampsFeeRoutes {
    private StampsFeeRoutes() {
    }

    static void register(Routes routes) {
        routes.add("STAMPS", "9", request -> list(request, "lstDrs", "drOffices"));
        routes.add("STAMPS", "32", request -> list(request, "lstDrs", "drOffices"));
        routes.add("STAMPS", "13", request -> list(request, "lstDeficitServices", "deficitServices"));
        routes.add("STAMPS", "12", request -> list(request, "lstStampServices", "stampServices"));
        routes.add("STAMPS", "33", request -> list(request, "lstStampServices", "stampServices"));
        routes.add("STAMPS", "14", request -> list(request, "lstOfficeTypes", "officeTypes"));
        routes.add("STAMPS", "34", request -> list(request, "lstOfficeTypes", "officeTypes"));
        routes.add("STAMPS", "10", request -> list(request, "lstSocietyServices", "societyServices"));
        routes.add("STAMPS", "11", request -> list(request, "lstFirmServices", "firmServices"));
        for (String action : new String[]{"15", "37", "17", "38", "19", "20", "40", "21", "41", "25", "23", "24", "22", "42"}) {
            routes.add("STAMPS", action, request -> fee(request, action));
        }
    }

    static String list(Request request, String key, String name) throws Exception {
        request.json();
        JSONObject answer = Answer.ok();
        answer.put(key, Data.object("stamps").getJSONArray(name));
        return answer.toString();
    }

    /** The fee of that action: its fixed amount, the amount of the service type, the duties, a denomination times a quantity, or "amount". */
    static String fee(Request request, String action) throws Exception {
        JSONObject body = request.json();
        JSONObject fee = Data.object("stamps").getJSONObject("fees").getJSONObject(action);
        long amount;
        if (fee.has("amount")) {
            amount = fee.getLong("amount");
        } else if (fee.has("amounts")) {
            amount = fee.getJSONObject("amounts").optLong(body.optString("servicetype"));
        } else if (body.has("stampduty")) {
            amount = number(body.optString("stampduty")) + number(body.optString("regfee")) + number(body.optString("transferduty"));
        } else if (body.has("stampamount")) {
            amount = number(body.optString("stampamount")) * number(body.optString("quantity"));
        } else {
            amount = number(body.optString("amount"));
        }
        if (amount <= 0 || body.optString("name").trim().isEmpty()) {
            return Answer.error("201", "Invalid amount");
        }
        long charge = fee.getLong("serviceCharge");
        JSONObject answer = Answer.ok();
        answer.put("echallan", Data.issue("STP"));
        answer.put("subservice", fee.getString("subservice"));
        answer.put("pcode", fee.getString("pcode"));
        answer.put("pdesc", fee.getString("pdesc"));
        answer.put("totalamount", String.valueOf(amount));
        answer.put("servicecharge", String.valueOf(charge));
        answer.put("payableamount", String.valueOf(amount + charge));
        return answer.toString();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
