// Stands in for: the gateway's notification service (Service "notifications": the device's push token,
// Action "2"; the user's notifications with the unread count, Action "1"; a notification's state, Action "9":
// 5 delivered, 2 read, 4 deleted) and its push sender, which stores each notification and hands its data to
// Firebase messaging for the devices whose token it holds; and the document store that the file transfer
// service uploads to (Action "upload" under the document's service, "MESEVA", "RTAFEST" or "STAMPS"), which issues
// file ids.
package gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class BackgroundRoutes {
    private BackgroundRoutes() {
    }

    static void register(Routes routes) {
        routes.add("notifications", "1", BackgroundRoutes::notifications);
        routes.add("notifications", "2", BackgroundRoutes::registerToken);
        routes.add("notifications", "9", BackgroundRoutes::changeState);
        routes.add("MESEVA", "upload", BackgroundRoutes::upload);
        routes.add("RTAFEST", "upload", BackgroundRoutes::upload);
        routes.add("STAMPS", "upload", BackgroundRoutes::upload);
    }

    /** The user's notifications, newest first (the deleted ones left out), with the count of those not read. */
    static synchronized String notifications(Request request) throws Exception {
        String msisdn = request.json().optString("msisdn").trim();
        if (msisdn.isEmpty()) {
            return Answer.error("E101", "Please login again");
        }
        JSONArray list = new JSONArray();
        JSONArray all = Data.object("notifications").getJSONArray("notifications");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject notification = all.getJSONObject(i);
            if (msisdn.equals(notification.optString("msisdn")) && !"4".equals(notification.optString("status"))) {
                list.put(notification);
            }
        }
        JSONObject answer = Answer.ok();
        answer.put("userNotifications", list);
        answer.put("unReadCount", unreadCount(all, msisdn));
        return answer.toString();
    }

    /** The user's notifications that are neither read (2) nor deleted (4). */
    private static int unreadCount(JSONArray all, String msisdn) {
        int unread = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject notification = all.optJSONObject(i);
            String status = notification.optString("status");
            if (msisdn.equals(notification.optString("msisdn")) && !"2".equals(status) && !"4".equals(status)) {
                unread++;
            }
        }
        return unread;
    }

    /** Keeps the device's push token for the user, so that pushes reach it. */
    static synchronized String registerToken(Request request) throws Exception {
        JSONObject body = request.json();
        String msisdn = body.optString("msisdn").trim();
        String token = body.optString("pushtoken").trim();
        if (msisdn.isEmpty() || token.isEmpty()) {
            return Answer.error("E102", "Invalid push registration");
        }
        JSONObject store = Data.object("notifications");
        store.getJSONObject("tokens").put(msisdn, token);
        Data.put("notifications", store.toString());
        return Answer.ok().toString();
    }

    /** A notification delivered (5), read (2) or deleted (4), found by its transid. */
    static synchronized String changeState(Request request) throws Exception {
        JSONObject body = request.json();
        String status = body.optString("status");
        if (!"5".equals(status) && !"2".equals(status) && !"4".equals(status)) {
            return Answer.error("E103", "Invalid status");
        }
        JSONObject store = Data.object("notifications");
        JSONObject notification = find(store, body.optString("transid"));
        if (notification == null) {
            return Answer.error("E104", "Notification not found");
        }
        // a late delivery report does not make a read notification unread again
        if (!"5".equals(status) || "0".equals(notification.optString("status"))) {
            notification.put("status", status);
        }
        notification.put("statusdate", body.optString("transdate"));
        Data.put("notifications", store.toString());
        return Answer.ok().toString();
    }

    /** The notification with the transid, as it is stored now (its status), or null. */
    public static synchronized JSONObject notification(String transId) throws Exception {
        return find(Data.object("notifications"), transId);
    }

    /**
     * Sends a push to the user: stores the notification (unread, status "0") under a new transid and
     * returns the data that Firebase messaging delivers to the device whose token the user registered
     * ("to": that token; "badge": the user's unread count), or null when the user registered none.
     * fields: the notification's title, message, and what opening it leads to (appAction or link and name).
     */
    public static synchronized Map<String, String> push(String msisdn, JSONObject fields) throws Exception {
        JSONObject store = Data.object("notifications");
        String token = store.getJSONObject("tokens").optString(msisdn);
        if (token.isEmpty()) {
            return null;
        }
        JSONObject notification = new JSONObject(fields.toString());
        notification.put("transid", Data.issue("NTF"));
        notification.put("msisdn", msisdn);
        notification.put("msg", fields.optString("message"));
        notification.remove("message");
        notification.put("transdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        notification.put("status", "0");
        notification.put("type", "2");
        store.getJSONArray("notifications").put(notification);
        Data.put("notifications", store.toString());

        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, fields.getString(key));
        }
        data.put("transid", notification.getString("transid"));
        data.put("to", token);
        data.put("badge", String.valueOf(unreadCount(store.getJSONArray("notifications"), msisdn)));
        return data;
    }

    /** Stores an uploaded document (its content base64 in fileData, kept for the services that read it) and answers its new file id. */
    static String upload(Request request) throws Exception {
        JSONObject body = request.json();
        if (body.optString("fileKey").trim().isEmpty() || body.optString("fileName").trim().isEmpty()) {
            return Answer.error("E105", "Invalid document");
        }
        byte[] content;
        try {
            content = Base64.getMimeDecoder().decode(body.optString("fileData"));
        } catch (IllegalArgumentException e) {
            return Answer.error("E106", "The document could not be read");
        }
        if (content.length == 0) {
            return Answer.error("E106", "The document could not be read");
        }
        JSONObject record = new JSONObject();
        record.put("service", request.header("Service"));
        record.put("fileKey", body.getString("fileKey"));
        record.put("fileName", body.getString("fileName"));
        record.put("fileType", body.optString("fileType"));
        record.put("mimeType", body.optString("mimeType"));
        record.put("size", content.length);
        record.put("fileData", Base64.getEncoder().encodeToString(content));
        JSONObject answer = Answer.ok();
        answer.put("fileId", Data.save("FILE", record));
        return answer.toString();
    }

    private static JSONObject find(JSONObject store, String transId) throws Exception {
        JSONArray all = store.getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("transid").equals(transId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
