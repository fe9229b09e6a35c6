/*
 * A subclass supplies the provider-specific register, getRegId and getService. The shared code
 * stores the id, reports it and shows notifications. setContext must run first, because storing
 * and reporting the id both read preferences through that context. The backend call reads the id
 * back from the "registration_id" preference, not from getRegId. The static postNotification
 * methods use only the context they are given, so they work without any instance.
 */
package com.melvirex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One push provider (FCM, ADM): registration, storing and reporting its id, and showing received
 * messages as notifications that reopen the app (with the message's feedId).
 */
public abstract class BasePushNotification {
    private static final String TAG = "PUSH";
    private static final String CHANNEL_ID = "push_messages";
    /**
     * Null until setContext is called; storeRegistrationId and sendRegistrationIdToBackend both
     * dereference it.
     */
    private Context context;

    /** Registers with the provider; true when an id is available now. */
    public abstract boolean register();

    public abstract String getRegId();

    /** Provider name sent to the backend ("fcm", "adm"). */
    public abstract String getService();

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void log(String msg) {
        Log.log(TAG, getService() + ": " + msg);
    }

    public static void slog(String msg) {
        Log.log(TAG, msg);
    }

    public void storeRegistrationId(String regId) {
        SPEnter2.setString(context, "registration_id", regId);
    }

    /**
     * Reports the stored id to the server (default_android.php, action "registerPushDevice").
     * Stores the reply in "pushLastServerMessage" and, on HTTP 200, "gcmRegistrationResult" = true.
     * Blocks: call it off the main thread.
     */
    public boolean sendRegistrationIdToBackend() {
        // Only an id already stored through storeRegistrationId is reported, and a null or empty
        // one returns false before any network access.
        String regId = SPEnter2.getString(context, "registration_id");
        if (StringUtils.isStringNullOrEmpty(regId)) return false;
        // The id and the package name are URL-encoded, while the service name and machine id are
        // appended as they are.
        String url = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerNameWithDefaultProtocol(context),
                SharedFunctions.getBuildPSetup(context), "registerPushDevice")
                + "&service=" + getService() + "&regId=" + StringUtils.encode(regId)
                + "&MACHINEID=" + AppUtils.getMachineId(context) + "&packageId=" + StringUtils.encode(context.getPackageName());
        boolean ok = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 counts as failure, but the error body is still read so
            // that the server's message gets stored.
            ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            // getErrorStream can return null when the server sent no body, so the read below is
            // guarded.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Copies the reply in chunks of up to 4096 bytes until read returns no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                in.close();
            }
            SPEnter2.setString(context, "pushLastServerMessage", body.toString("UTF-8"));
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so the
            // preference is always written.
            SPEnter2.setString(context, "pushLastServerMessage", String.valueOf(e.getMessage()));
            // Resets ok, so a reply that had status 200 but failed while being read is still
            // reported as a failure.
            ok = false;
        } finally {
            // Runs on both success and error, so the connection is released on every path.
            if (connection != null) connection.disconnect();
        }
        // Only success writes this flag; a failed attempt leaves any earlier true in place.
        if (ok) SPEnter2.setBoolean(context, "gcmRegistrationResult", true);
        log("backend registration " + (ok ? "done" : "failed"));
        return ok;
    }

    public static void postNotification(Bundle extras, Context context) {
        // Flattens the Bundle into strings, dropping null values, so both overloads share one
        // map-based path.
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) data.put(key, String.valueOf(value));
            }
        }
        postNotification(data, context);
    }

    /** Shows "message" (or "alert") under "title" (default: app name); tapping opens the app with "feedId". */
    public static void postNotification(Map<String, String> data, Context context) {
        if (data == null || context == null) return;
        String message = data.get("message");
        // "alert" is the fallback key when "message" is missing or empty; with neither, nothing is
        // shown.
        if (StringUtils.isStringNullOrEmpty(message)) message = data.get("alert");
        if (StringUtils.isStringNullOrEmpty(message)) {
            slog("push without message: " + data);
            return;
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String title = StringUtils.isStringNullOrEmpty(data.get("title")) ? appName : data.get("title");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Channels exist only from API 26. Creating a channel whose id already exists adds no
        // second channel, so this can run on every message.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK lets the activity start from a context that is not an activity, such as a push
        // receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String feedId = data.get("feedId");
        if (!StringUtils.isStringNullOrEmpty(feedId)) intent.putExtra("feedId", feedId);
        // The low 31 bits of the current time give a non-negative int. It serves as both request
        // code and notification id, so each message gets its own notification and its own
        // PendingIntent extras.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        // FLAG_IMMUTABLE is added only from API 23, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);
        // Uses the app's icon when it has one, otherwise a system info icon, because a small icon
        // is required.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
