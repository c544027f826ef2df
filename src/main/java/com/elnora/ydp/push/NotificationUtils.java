package com.elnora.ydp.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.PushResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.ydp.R;

import java.nio.charset.Charset;

/**
 * Posts the app's notifications. A push message's notification, when tapped, hands its PushResult
 * to PushMsgBroadcastReceiver.
 */
public class NotificationUtils {
    private static final String TAG = "NotificationUtils";
    private static final String CHANNEL_ID = "push_message";
    public static final String KEY_PUSH_MESSAGE = "push_message_entity";
    private static final int FAKE_NOTIFY_ID = 0;

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Posts a notification so that the system knows the app's channel and lists it in the
     * notification settings the user is sent to next.
     */
    public static void fakeNotify(Context context, @DrawableRes int smallIcon, String title) {
        NotificationManagerCompat.from(context).notify(FAKE_NOTIFY_ID, builder(context, smallIcon, title, null).build());
    }

    /**
     * Shows a push message's payload, the JSON of a PushResult; a payload that does not parse is
     * only logged.
     */
    public static void sendMessage(Context context, byte[] payload) {
        String json = new String(payload, Charset.forName("UTF-8"));
        PushResult push = JacksonEngine.fromJson(json, PushResult.class);
        CommonLogger.d(TAG, "sendMessage: json=" + json + ",push=" + push);
        if (push == null) {
            return;
        }
        Intent intent = new Intent(context, PushMsgBroadcastReceiver.class);
        intent.putExtra(KEY_PUSH_MESSAGE, push);
        // Each message gets its own id, so a newer one neither replaces an older notification nor
        // its tap target.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = builder(context, R.drawable.ic_launcher, push.getTitle(), push.getContent())
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    private static NotificationCompat.Builder builder(Context context, @DrawableRes int smallIcon, String title, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
    }
}
