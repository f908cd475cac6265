/*
 * Builds and shows the notifications for a call on a high-importance "calls" channel. Incoming
 * notifications carry answer and reject actions that start CallingService with a CallActions type;
 * ongoing ones carry no actions. Each notification goes through builder(), which records its id in
 * the static currentId. cancel() therefore removes whichever notification was built last, across
 * all instances. Callers take an id from nextId(), build with it, then pass the same id to show().
 */
package com.devlomi.fireapp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Call;
import com.devlomi.fireapp.services.CallingService;

import java.util.concurrent.atomic.AtomicInteger;

public class CallNotificationHelper {
    private static final String CHANNEL_ID = "calls";
    //the setting: whether opening a chat marks its messages seen
    private static final String PREF_MARK_MESSAGES_SEEN = "mark_messages_seen";
    //call notification ids start far above the chats' ones
    private static final AtomicInteger lastId = new AtomicInteger(100000);
    /**
     * Shared by every instance, and -1 means there is nothing to cancel. Building a notification
     * sets it even if show() is never called for that id.
     */
    private static int currentId = -1;

    private final Context context;
    private final NotificationManager notificationManager;

    public CallNotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on each construction. Creating a channel whose id already exists does not add
        // a second channel.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.calls_channel), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    public static int nextId() {
        // The counter is atomic, so concurrent callers never get the same id. The first call
        // returns 100001.
        return lastId.incrementAndGet();
    }

    @SuppressWarnings("deprecation")
    public static boolean shouldMarkMessagesSeen() {
        // Reads the default preferences through the application context. It returns true when the
        // setting has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(MyApp.context()).getBoolean(PREF_MARK_MESSAGES_SEEN, true);
    }

    public Notification buildIncomingNotification(Call call, int id) {
        return builder(call, id, call.isVideo() ? R.string.incoming_video_call : R.string.incoming_voice_call)
                .addAction(action(call, id, CallActions.ANSWER, R.string.answer))
                .addAction(action(call, id, CallActions.REJECT, R.string.reject))
                .build();
    }

    public Notification buildOngoingNotification(Call call, int id) {
        return builder(call, id, call.isVideo() ? R.string.ongoing_video_call : R.string.ongoing_voice_call).build();
    }

    public void show(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    public void cancel() {
        // A second cancel() finds -1 and does nothing.
        if (currentId != -1) notificationManager.cancel(currentId);
        currentId = -1;
    }

    //the notification built last is the one cancel() removes
    private Notification.Builder builder(Call call, int id, int textRes) {
        currentId = id;
        // getUser() must not return null here. When the user name is null, the title falls back to
        // the call's phone.
        String name = call.getUser().getUserName();
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_call)
                .setContentTitle(name != null ? name : call.getPhone())
                .setContentText(context.getString(textRes))
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true);
    }

    private Notification.Action action(Call call, int id, int actionType, int titleRes) {
        Intent intent = CallingService.Companion.createIntent(context, call, actionType);
        //the action tells answer and reject apart, the request code tells calls apart
        intent.setAction(String.valueOf(actionType));
        // PendingIntents match when their request code and intent are equal, and extras do not
        // count. Without a distinct action, the reject button would reuse the answer button's
        // entry and overwrite it through FLAG_UPDATE_CURRENT. Example: id 100001 yields two
        // entries, with actions "1" and "2".
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(Icon.createWithResource(context, R.drawable.ic_call),
                context.getString(titleRes), pendingIntent).build();
    }
}
