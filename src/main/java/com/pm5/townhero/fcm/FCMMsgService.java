/*
 * Handles incoming Firebase Cloud Messaging messages. Each data payload is copied into an FcmData,
 * and the message's type chooses what happens next: pass it to registered FcmDataCallback
 * listeners, post a system notification, or both. What tapping the notification opens depends on
 * whether this app's package is in the foreground. Listeners and the NotificationManager live in
 * static fields, so every service instance and the static showChatNotification share them. Every
 * notification is posted with id 0, so each new one replaces the previous one, and each post is
 * followed by a badge-count broadcast.
 */
package com.pm5.townhero.fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.IntroActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.listener.FcmDataCallback;
import com.pm5.townhero.model.internal.FcmData;
import com.pm5.townhero.model.response.AlertSettingsResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.pm5.townhero.utils.TaskUtils;

import java.util.ArrayList;

public class FCMMsgService extends FirebaseMessagingService {

    private static String logTag = FCMMsgService.class.getSimpleName();
    /**
     * Filled lazily by getNotificationManager from the first context passed in, then reused by
     * every later call.
     */
    private static NotificationManager notificationManager;
    /**
     * Static, so listeners added by screens outlive any single service instance; every access
     * locks on this list object.
     */
    private static ArrayList<FcmDataCallback> listeners = new ArrayList<>();

    /**
     * Duplicates are not checked: a listener added twice is called twice per message.
     */
    public static void addListener(FcmDataCallback listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice needs two
     * removals.
     */
    public static void removeListener(FcmDataCallback listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * The list is copied under the lock and the callbacks are run outside it. This keeps callbacks
     * from holding the lock, and lets a callback add or remove listeners without breaking this
     * loop. Callbacks run on the thread that delivered the message.
     */
    public void notifyListeners(FcmData data) {
        ArrayList<FcmDataCallback> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (FcmDataCallback listener : snapshot) {
            listener.onFcmData(data);
        }
    }

    private static NotificationManager getNotificationManager(Context ctx) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.logInfo(logTag, 0, "getFrom : " + remoteMessage.getFrom());
        FcmData data = new FcmData();

        // Fields are filled only when the data map has entries. A key missing from the map leaves
        // its field null, because Map.get returns null.
        if (remoteMessage.getData().size() > 0) {
            Logger.logInfo(logTag, 0, "getData : " + remoteMessage.getData().toString());
            data.messageID = remoteMessage.getData().get("messageID");
            data.picture = remoteMessage.getData().get("picture");
            data.code = remoteMessage.getData().get("code");
            data.date = remoteMessage.getData().get("date");
            data.type = remoteMessage.getData().get("type");
            data.nickName = remoteMessage.getData().get("nickName");
            data.memNo = remoteMessage.getData().get("memNo");
            data.sessionID = remoteMessage.getData().get("sessionID");
            data.message = remoteMessage.getData().get("message");
            data.sendTime = remoteMessage.getData().get("sendTime");
            data.notiBody = remoteMessage.getData().get("notiBody");
            data.isInchatBuy = remoteMessage.getData().get("isInchatBuy");
            data.messageIDs = remoteMessage.getData().get("messageIDs");
            data.mediaType = remoteMessage.getData().get("mediaType");
            data.fileName = remoteMessage.getData().get("fileName");
            data.fileName_thumb = remoteMessage.getData().get("fileName_thumb");
            data.talentNo = remoteMessage.getData().get("talentNo");
            data.subject = remoteMessage.getData().get("subject");
            data.imgFileName = remoteMessage.getData().get("imgFileName");
            data.priceName = remoteMessage.getData().get("priceName");
            data.price = remoteMessage.getData().get("price");
            data.priceCont = remoteMessage.getData().get("priceCont");
            data.buyCnt = remoteMessage.getData().get("buyCnt");
            data.workDay = remoteMessage.getData().get("workDay");
            data.urlScheme = remoteMessage.getData().get("urlScheme");
            data.img = remoteMessage.getData().get("img");
            data.name = remoteMessage.getData().get("name");
            data.refID = remoteMessage.getData().get("refID");
            data.email = remoteMessage.getData().get("email");
        }

        // The notification payload's body goes into notificationBody, which postNotification
        // shows. Chat notifications show notiBody from the data map instead.
        if (remoteMessage.getNotification() != null) {
            Logger.logInfo(logTag, 0, "getTitle : " + remoteMessage.getNotification().getTitle());
            Logger.logInfo(logTag, 0, "getBody : " + remoteMessage.getNotification().getBody());
            data.notificationBody = remoteMessage.getNotification().getBody();
        }

        Logger.logInfo(logTag, 0, "Top Activity : " + TaskUtils.getTopActivityName(this));
        Logger.logInfo(logTag, 0, "Top Package : " + TaskUtils.getTopPackageName(this));

        // Messages without a type, including messages that carry only a notification payload, are
        // dropped after logging.
        if (data.type == null) {
            return;
        }
        // Type values other than "chat", "angel" and "app" match no case, so nothing is done.
        switch (data.type) {
            case "chat":
                // If alert settings are stored, the JSON is parsed with Gson, and chat push must
                // be "1" to go on. If nothing is stored, chat messages are handled as if chat push
                // were on.
                if (AppPreferences.loadNoticeString(this) != null) {
                    AlertSettingsResponse.AlertSettings settings = new Gson().fromJson(AppPreferences.loadNoticeString(this), AlertSettingsResponse.AlertSettings.class);
                    // 채팅알림이 비활성 일 경우
                    if (!settings.isPushChat.equals("1"))
                        return;
                }

                // The route depends on the top activity. With MainActivity on top, a code "2000"
                // message goes to listeners and then on to the notification, while code "1003" is
                // dropped. With ChatDetailActivity on top, only listeners are called. With any
                // other screen on top, listeners are not called.
                if (TaskUtils.getTopActivityName(this).equals("com.pm5.townhero.activity.MainActivity")) {
                    if (data.code.equals("1003")) {
                        return;
                    }
                    notifyListeners(data);
                } else if (TaskUtils.getTopActivityName(this).equals("com.pm5.townhero.activity.ChatDetailActivity")) {
                    notifyListeners(data);
                    return;
                }

                // This check catches code "1003" messages that reach this point from screens other
                // than the two above, so they post no notification.
                if (data.code.equals("1003")) {
                    return;
                }

                showChatNotification(getApplicationContext(), data);
                break;
            // "angel" and "app" messages always reach listeners first and then post a
            // notification, whatever screen is on top.
            case "angel":
                notifyListeners(data);
                showActivityNotification(data);
                break;
            case "app":
                notifyListeners(data);
                showMainNotification(data);
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showMainNotification(FcmData data) {
        Intent activity;

        if (TaskUtils.getTopPackageName(this).equals(getPackageName())) {
            activity = new Intent(this, MainActivity.class);
        } else {
            activity = new Intent(this, IntroActivity.class);
        }

        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.putExtra("host", CommonUtils.parseUrlScheme(data.urlScheme.replace("townhero://", "")));

        // Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent, so
        // the previous notification's tap target stops working once this one is created.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, activity, PendingIntent.FLAG_CANCEL_CURRENT);
        postNotification(pendingIntent, data);
        sendBadgeCount(this);
    }

    /**
     * Static so it can be called with any Context, not only from this service.
     * PendingIntent.getActivities makes the first intent the task root and puts the last one on
     * top. In the foreground the result is ChatDetailActivity over MainActivity. Otherwise
     * IntroActivity, launched with the notification action, sits on top of both.
     */
    @SuppressLint("ResourceAsColor")
    public static void showChatNotification(Context ctx, FcmData data) {
        Intent activity;
        Intent activity1;
        Intent activity2;

        activity = new Intent(ctx, IntroActivity.class);
        activity.setAction("com.pm5.townhero.LaunchByNotification");

        activity1 = new Intent(ctx, MainActivity.class);
        activity1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells MainActivity which message type opened it.
        activity1.putExtra("notification", data.type);

        activity2 = new Intent(ctx, ChatDetailActivity.class);
        // ChatDetailActivity reads these extras under the keys "memNo", "SessionID" and
        // "nickName", exactly as spelled here.
        activity2.putExtra("memNo", data.memNo);
        activity2.putExtra("SessionID", data.sessionID);
        activity2.putExtra("nickName", data.nickName);

        Intent[] activities;
        if (TaskUtils.getTopPackageName(ctx).equals(ctx.getPackageName())) {
            // App is already in the foreground, so the intro screen is skipped
            activities = new Intent[]{activity1, activity2};
        } else {
            activities = new Intent[]{activity1, activity2, activity};
        }

        PendingIntent pendingIntent = PendingIntent.getActivities(ctx.getApplicationContext(), 0, activities, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setSmallIcon(R.drawable.icon_top);
        builder.setColor(ctx.getResources().getColor(R.color.blue_green_0_124_132));
        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon512));
        builder.setTicker(ctx.getString(R.string.app_name));
        builder.setContentTitle(data.nickName);
        // Title and text come from the data map's nickName and notiBody, not from the notification
        // payload.
        builder.setContentText(data.notiBody);
        builder.setContentIntent(pendingIntent);
        // The number and the badge broadcast are fixed at 1; they do not count unread messages.
        builder.setNumber(1);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);

        // From Android O a notification without a channel is not shown. Creating a channel that
        // already exists with the same id does not reset the importance the user chose, so calling
        // this on every post does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = ctx.getString(R.string.notification_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId, "TownHero", NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(channelId);
            getNotificationManager(ctx).createNotificationChannel(channel);
        }
        // Id 0 replaces any earlier notification from this app, including ones posted by
        // postNotification.
        getNotificationManager(ctx).notify(0, builder.build());
        sendBadgeCount(ctx);
    }

    /**
     * Opens MainActivity alone if this app is in the foreground; otherwise IntroActivity sits on
     * top of MainActivity. The build, post and badge broadcast are left to postNotification.
     */
    @SuppressLint("ResourceAsColor")
    public void showActivityNotification(FcmData data) {
        Intent activity;
        Intent activity2;

        activity = new Intent(getApplicationContext(), IntroActivity.class);
        activity.setAction("com.pm5.townhero.LaunchByNotification");

        activity2 = new Intent(getApplicationContext(), MainActivity.class);
        activity2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity2.putExtra("notification", data.type);

        Intent[] activities;
        if (TaskUtils.getTopPackageName(getApplicationContext()).equals(getApplicationContext().getPackageName())) {
            // App is already in the foreground, so the intro screen is skipped
            activities = new Intent[]{activity2};
        } else {
            activities = new Intent[]{activity2, activity};
        }

        // Same request code and flag as the other notification paths, so the newest notification's
        // pending intent replaces the older one.
        PendingIntent pendingIntent = PendingIntent.getActivities(getApplicationContext().getApplicationContext(), 0, activities, PendingIntent.FLAG_CANCEL_CURRENT);
        postNotification(pendingIntent, data);

    }

    /**
     * The builder shared by the "angel" and "app" paths. The title is data.name and the text is
     * the notification-payload body, so for a data-only message the text is null.
     */
    private void postNotification(PendingIntent pendingIntent, FcmData data) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.icon_top);
        builder.setColor(getResources().getColor(R.color.blue_green_0_124_132));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon512));
        builder.setTicker(getApplicationContext().getString(R.string.app_name));
        builder.setContentTitle(data.name);
        builder.setContentText(data.notificationBody);
        builder.setContentIntent(pendingIntent);
        builder.setNumber(1);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.notification_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId, "TownHero", NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(channelId);
            getNotificationManager(this).createNotificationChannel(channel);
        }
        // Posting with id 0 replaces whatever notification was shown before.
        getNotificationManager(this).notify(0, builder.build());
        sendBadgeCount(this);
    }

    /**
     * Broadcasts a fixed badge count of 1 for this package, naming IntroActivity as the launcher
     * class.
     */
    private static void sendBadgeCount(Context ctx) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 1);
        intent.putExtra("badge_count_package_name", ctx.getPackageName());
        intent.putExtra("badge_count_class_name", IntroActivity.class.getName());
        ctx.sendBroadcast(intent);
    }
}
