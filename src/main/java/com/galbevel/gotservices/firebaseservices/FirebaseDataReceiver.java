/*
 * Turns an incoming push broadcast into a local notification. onReceive copies every extra of the
 * broadcast intent into a JSONObject and takes the title and body from the gcm.notification.title
 * and gcm.notification.body keys. It passes these, together with the whole JSON, to
 * showNotification. Tapping the notification opens TAppFolio with that JSON as the tagJson extra.
 * Failures inside both methods are caught and logged.
 */
package com.galbevel.gotservices.firebaseservices;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.TraceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    private void showNotification(Context context, String title, String message, String totalMessage) {
        try {
            // The cast keeps only the low 32 bits of the time, so the value can be negative. The
            // same number serves as the PendingIntent request code and as the notification id, so
            // each notification gets its own PendingIntent.
            int notificationId = (int) System.currentTimeMillis();
            TraceUtils.logE("FirebaseDataReceiver", "showNotification: totalBody: " + totalMessage);
            Intent intent = new Intent(context, TAppFolio.class);
            if (!TextUtils.isEmpty(totalMessage)) {
                intent.putExtra("tagJson", totalMessage);
            }
            // uniqueId repeats the notification id as a string in the launched intent.
            intent.putExtra("uniqueId", notificationId + "");
            intent.setAction("FromNotification");
            // FLAG_ONE_SHOT lets the intent be sent only once; FLAG_IMMUTABLE stops whoever sends
            // it from filling in or changing its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Falls back to the app name when the push carried no title, or an empty one.
            String mNotificationTitle = context.getResources().getString(R.string.app_name);
            if (!TextUtils.isEmpty(title)) {
                mNotificationTitle = title;
            }
            // on the channel that MyFirebaseMessagingService uses (created here when no push made it yet)
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "Notification")
                            .setContentTitle(mNotificationTitle)
                            .setContentText(message)
                            .setSmallIcon(R.drawable.ic_launcher_transparent)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O onward; below that, the builder ignores the
            // channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("Notification") == null) {
                notificationManager.createNotificationChannel(new NotificationChannel("Notification", "Notification Channel", NotificationManager.IMPORTANCE_HIGH));
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            TraceUtils.logE("FirebaseDataReceiver", "onReceive()");
            Bundle bundle = intent.getExtras();
            JSONObject jsonObject = new JSONObject();
            // If the broadcast has no extras, bundle is null: this loop then throws, the outer
            // catch logs it and no notification is shown. A single value that JSONObject rejects
            // is logged and skipped, while the other keys are kept.
            for (String key : bundle.keySet()) {
                try {
                    jsonObject.put(key, bundle.get(key));
                } catch (JSONException ex) {
                    TraceUtils.logException(ex);
                }
            }
            TraceUtils.logE("FirebaseDataReceiver", "onReceive Json: " + jsonObject.toString());
            // Missing keys leave title and message empty; showNotification then replaces the empty
            // title with the app name.
            String title = "";
            String message = "";
            if (jsonObject.has("gcm.notification.title")) {
                title = jsonObject.optString("gcm.notification.title");
            }
            if (jsonObject.has("gcm.notification.body")) {
                message = jsonObject.optString("gcm.notification.body");
            }
            showNotification(context, title, message, jsonObject.toString());
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        TraceUtils.logE("FirebaseDataReceiver", "NOTIFICATION END");
    }
}
