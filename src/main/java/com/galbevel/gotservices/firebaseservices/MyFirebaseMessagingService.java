/*
 * Receives Firebase Cloud Messaging pushes and token updates for the app. onMessageReceived hands
 * data from the app's own sender to handlePushData. handlePushData first acknowledges the push to
 * the server using its transid, then shows a notification. On Android O and later it uses a
 * platform Notification.Builder on the "Notification" channel; on older versions it uses
 * buildNotification. Image pushes are posted later by an AsyncTask once the picture has
 * downloaded, through the notificationManager field that handlePushData assigns first. onNewToken
 * saves a new token and sets pushregistered to "false".
 */
package com.galbevel.gotservices.firebaseservices;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements IItemHandler {
    /**
     * Assigned on every handlePushData call before any image task starts; both image tasks read it
     * when they post from onPostExecute.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Puts the whole push JSON into the pushdata extra of an intent for TAppFolio. The request
     * code comes from generateNotificationId, and FLAG_CANCEL_CURRENT cancels any matching
     * existing PendingIntent before creating the new one.
     */
    private PendingIntent createContentIntent(JSONObject obj) {
        Intent intent = new Intent(this, TAppFolio.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pushdata", obj.toString());
        return PendingIntent.getActivity(this, generateNotificationId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * This is the pre-O path. It returns null for image pushes, because
     * showImageNotificationCompat then builds and posts that notification asynchronously; the
     * caller posts only a non-null result.
     */
    private Notification buildNotification(JSONObject pushData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        String bigPictureURL = null;

        if (pushData.optString("type").equalsIgnoreCase("image")) {
            bigPictureURL = pushData.optString("imagepath");
        }
        // A badge value such as " 4 " is trimmed to "4", saved as badgeCount and applied to the
        // launcher icon. An empty value does nothing. A non-number throws NumberFormatException,
        // which is logged while the notification still goes ahead.
        if (pushData.has("badge")) {
            try {
                String strbadge = pushData.optString("badge").trim();
                if (strbadge.length() > 0) {
                    int pushcount = Integer.parseInt(strbadge);
                    APIDao.getInstance(this).storeString("badgeCount", pushcount + "");
                    ShortcutBadger.applyCount(this, pushcount);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.bigText(pushData.optString("message"));
        builder.setStyle(notiStyle);

        builder.setColor(ContextCompat.getColor(this, R.color.red));
        builder.setSmallIcon(R.drawable.ic_launcher_transparent);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setUsesChronometer(false);
        builder.setContentIntent(createContentIntent(pushData));
        builder.setContentTitle(pushData.optString("title"));
        builder.setContentText(pushData.optString("message"));

        if (bigPictureURL != null) {
            showImageNotificationCompat(bigPictureURL, pushData.optString("message"), builder);
            return null;
        }

        return builder.build();
    }

    @SuppressLint("StaticFieldLeak")
    private void showImageNotification(final String url, final String body, Notification.Builder builder) {
        // doInBackground downloads and decodes the picture off the main thread, and onPostExecute
        // builds and posts on the main thread. A failed download is logged and leaves the bitmap
        // null, and the notification is still built and posted.
        new AsyncTask<String, Void, Bitmap>() {
            String summaryText = "";

            @Override
            protected Bitmap doInBackground(String... strings) {
                Bitmap bm = null;
                try {
                    // strings holds the execute arguments in order: the image URL, then the
                    // message body used as the summary text.
                    summaryText = strings[1];
                    InputStream in = (InputStream) new URL(strings[0]).getContent();
                    bm = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                Notification.BigPictureStyle notiStyle = new Notification.BigPictureStyle();
                notiStyle.bigPicture(bitmap);
                notiStyle.setSummaryText(summaryText);
                builder.setStyle(notiStyle);
                Notification notification = builder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(MyFirebaseMessagingService.this.generateNotificationId(), notification);
            }
        }.execute(url, body);
    }

    @SuppressLint("StaticFieldLeak")
    private void showImageNotificationCompat(final String url, final String body, NotificationCompat.Builder builder) {
        // Follows the same download-then-post flow as showImageNotification, but for the compat
        // builder used below Android O.
        new AsyncTask<String, Void, Bitmap>() {
            String summaryText = "";

            @Override
            protected Bitmap doInBackground(String... strings) {
                Bitmap bm = null;
                try {
                    summaryText = strings[1];
                    InputStream in = (InputStream) new URL(strings[0]).getContent();
                    bm = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.bigPicture(bitmap);
                notiStyle.setSummaryText(summaryText);
                builder.setStyle(notiStyle);
                Notification notification = builder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(MyFirebaseMessagingService.this.generateNotificationId(), notification);
            }
        }.execute(url, body);
    }

    /**
     * Formats the current day of month, hour, minute and second as digits. For example, the 7th at
     * 14:05:09 gives "07140509", which parses to 7140509. The largest possible value, 31235959,
     * fits in an int.
     */
    private int generateNotificationId() {
        SimpleDateFormat df = new SimpleDateFormat("ddHHmmss", Locale.ENGLISH);
        String nId = df.format(new Date());
        return Integer.parseInt(nId);
    }

    /**
     * Saves the new token and sets the stored pushregistered value to "false".
     */
    private void storePushToken(String token) {
        APIDao.getInstance(this).storeString("pushtoken", token);
        APIDao.getInstance(this).storeString("pushregistered", "false");
    }

    private void handlePushData(JSONObject pushData) {
        try {
            // optString returns "" for a missing key, so a push without transid is dropped: it
            // gets no acknowledgment and no notification.
            if (pushData.optString("transid").equalsIgnoreCase("")) {
                return;
            }

            // The acknowledgment goes out before the notification is built, so it is sent even if
            // building fails afterwards.
            updateReceiveNotification(pushData.optString("transid"));
            notificationManager = NotificationManagerCompat.from(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String bigPictureURL = null;
                if ("image".equalsIgnoreCase(pushData.optString("type"))) {
                    bigPictureURL = pushData.optString("imagepath");
                }

                NotificationManager mnotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                // Created on every push; the name given here is replaced by setName before the
                // channel is created.
                NotificationChannel notificationChannel = new NotificationChannel("Notification", "First Notification", NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setName("Notification Channel");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableVibration(true);
                // Durations in milliseconds, alternating wait and vibrate, starting with a 100 ms
                // wait.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mnotificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(this, notificationChannel.getId());
                builder.setChannelId(notificationChannel.getId());
                builder.setSmallIcon(R.drawable.ic_launcher_transparent);
                builder.setContentText(pushData.optString("message"));
                builder.setContentTitle(pushData.optString("title"));
                builder.setAutoCancel(true);
                Notification.BigTextStyle notiStyle = new Notification.BigTextStyle();
                notiStyle.bigText(pushData.optString("message"));
                builder.setStyle(notiStyle);

                // Same badge handling as buildNotification, plus setNumber so the count also shows
                // on the notification itself.
                if (pushData.has("badge")) {
                    try {
                        String strbadge = pushData.optString("badge").trim();
                        if (strbadge.length() > 0) {
                            int pushcount = Integer.parseInt(strbadge);
                            APIDao.getInstance(this).storeString("badgeCount", pushcount + "");
                            ShortcutBadger.applyCount(this, pushcount);
                            builder.setNumber(pushcount);
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                }

                builder.setContentIntent(createContentIntent(pushData));

                // Image pushes go to the async task, which posts later; all others are posted at
                // once under a time-based id.
                if (bigPictureURL != null) {
                    showImageNotification(bigPictureURL, pushData.optString("message"), builder);
                } else {
                    mnotificationManager.notify(generateNotificationId(), builder.build());
                }
            } else {
                Notification notification = buildNotification(pushData);

                // A null here means an image push that showImageNotificationCompat will post by
                // itself.
                if (notification != null) {
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(generateNotificationId(), notification);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Both IItemHandler callbacks are empty, so the server's reply to the acknowledgment is not
     * acted on.
     */
    @Override
    public void onError(String method, int serviceId) {
    }

    @Override
    public void onFinish(Object item, int serviceId) {
    }

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        try {
            TraceUtils.logE("FCM Service", "onReceive()");
            String from = remoteMessage.getFrom();
            // Only messages from the app's own sender (its Firebase project's sender id) are
            // processed. All other messages are ignored.
            if (from != null && from.equalsIgnoreCase(getString(R.string.gcm_defaultSenderId))) {
                TraceUtils.logE("NOTIFICATION: DATA", "NOTIFICATION DATA: " + remoteMessage.getData());
                // getData is a map of strings, so every value reaches handlePushData as text;
                // badge, for instance, is parsed back into a number there.
                handlePushData(new JSONObject(remoteMessage.getData()));
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        TraceUtils.logE("FCM Service", "NOTIFICATION END");
    }

    @Override
    public void onNewToken(@NotNull String newToken) {
        super.onNewToken(newToken);
        TraceUtils.logE("MyFirebaseIIDService", "onTokenRefresh Refreshed token received");

        // An empty token is ignored, and the previously stored one stays.
        if (TextUtils.isEmpty(newToken)) {
            return;
        }

        storePushToken(newToken);
    }

    /**
     * Sends the receipt acknowledgment as a JSON body holding the transid, status "5" and the
     * current local time as yyyy-MM-dd HH:mm:ss. It posts this to the URL from the domain
     * property, with Service "notifications", Action "9" and the device IP as headers, progress
     * display off and signing on. An empty transId sends nothing.
     */
    public void updateReceiveNotification(String transId) {
        if (TextUtils.isEmpty(transId)) {
            return;
        }

        String url = Utils.getPropertyValue(this, "domain");
        HTTPPostTask mTask = new HTTPPostTask(this, this);
        mTask.disableProgress();
        mTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "notifications");
        headers.setAttribute("Action", "9");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mTask.setHeaders(headers);
        mTask.setContentType("application/json");
        JSONObject obj = new JSONObject();

        try {
            obj.put("transid", transId);
            obj.put("status", "5");
            // Locale.US keeps the formatted digits ASCII whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            obj.put("transdate", format.format(new Date()));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = obj.toString();
        mTask.userRequest(getString(R.string.please_wait), 2, url, data);
    }
}
