/*
 * Posts and cancels the two call notifications on one high-importance channel, each under a fixed
 * id. Both notifications open MainActivity with an action. The incoming one carries the call id
 * and also serves as the full-screen intent. The missed one leads to the call history.
 */
package com.belrito.android.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrito.android.common.activity.MainActivity;
import com.belrito.android.common.calls.Call;

import org.belrito.app.ui.R;

public class AppNotificationManager {

    /**
     * Created in the constructor; creating an existing channel again is allowed, so every new
     * manager can do it.
     */
    private static final String CHANNEL_ID = "calls";
    /**
     * Fixed ids mean a newer incoming call replaces the earlier notification, and the same holds
     * for missed calls; the tests read id 1 back.
     */
    private static final int INCOMING_CALL_ID = 1;
    private static final int MISSED_CALLS_ID = 2;

    private final Context context;
    private final NotificationManager notificationManager;

    public AppNotificationManager(Context context) {
        this.context = context;
        notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
    }

    public void showIncomingCallNotification(Call call) {
        PendingIntent intent = mainActivityIntent(new Intent("action_voice_call").putExtra("EXTRA_CALL_ID", call.getId()));
        // Ongoing, so the user cannot swipe it away; only cancelIncomingCallNotification removes
        // it.
        notificationManager.notify(INCOMING_CALL_ID, builder(call.isVideo() ? R.string.incoming_video_call : R.string.incoming_call, call, intent)
                .setFullScreenIntent(intent, true).setCategory(Notification.CATEGORY_CALL).setOngoing(true).build());
    }

    public void showMissedCallsNotification(Call call) {
        notificationManager.notify(MISSED_CALLS_ID, builder(R.string.missed_call, call,
                mainActivityIntent(new Intent("action_missed_calls"))).setAutoCancel(true).build());
    }

    public void cancelIncomingCallNotification() {
        notificationManager.cancel(INCOMING_CALL_ID);
    }

    public void cancelMissedCallsNotification() {
        notificationManager.cancel(MISSED_CALLS_ID);
    }

    private Notification.Builder builder(int title, Call call, PendingIntent intent) {
        return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.incomingcall_voice_regular)
                .setContentTitle(context.getString(title)).setContentText(call.getDisplayName() + " " + call.getDisplayNumber())
                .setContentIntent(intent);
    }

    private PendingIntent mainActivityIntent(Intent intent) {
        // NEW_TASK is needed because the context here is the application, not an activity.
        intent.setClass(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every notification uses request code 0. PendingIntent matching compares actions but not
        // extras, so the two actions stay separate, while a second incoming call reuses the first
        // one's PendingIntent and UPDATE_CURRENT swaps in its call id.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
