/*
 * Tests how the app's messaging service turns incoming push data into screen updates, badges and
 * notifications, and how its token service stores a refreshed token. Each test arranges the server
 * side with sendFromPhoneOf, which posts a chat message under another member's login and then
 * restores the phone's own login. The test sets the front screen with inFront, then replays the
 * server's payload through push. Notifications are read back from Robolectric's shadow
 * NotificationManager, and opens lists the intents a notification's tap would start.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pm5.townhero.activity.AlertSettingsActivity;
import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.IntroActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.fcm.FCMKeyService;
import com.pm5.townhero.fcm.FCMMsgService;
import com.pm5.townhero.model.internal.UrlSchemeItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.LoginOauthResponse;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** X2 push handling (FCMMsgService), X3 token refresh (FCMKeyService). */
public class PushTest extends AppTest {

    /** The system's task list: the app's screen in front, or (null) another app's. */
    private void inFront(Class<? extends Activity> screen) {
        // Replaces the whole task list with this one task, so an earlier inFront call no longer
        // counts; a null screen stands for the launcher on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen == null ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher") : new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** FCM hands a push with the data (and a notification body, if any) to the app's messaging service. */
    private void push(Map<String, String> data, String body) {
        Bundle b = new Bundle();
        // Every push carries this sender key; the data entries follow as plain string extras, the
        // form FCM delivers them in.
        b.putString("from", "townhero");
        for (Map.Entry<String, String> e : data.entrySet()) b.putString(e.getKey(), e.getValue());
        // Only pushes with a body get the notification part; the chat pushes are data-only and
        // pass null.
        if (body != null) b.putString("gcm.notification.body", body);
        // A fresh service instance handles each push, and idle lets the main-thread work it posts
        // run before the caller asserts.
        Robolectric.setupService(FCMMsgService.class).onMessageReceived(new RemoteMessage(b));
        idle();
    }

    /** The push the server sends to the partner of a message: the message as its sender got it back. */
    private void push(JsonObject message) {
        Map<String, String> data = new HashMap<>();
        // Flattens each field with getAsString, which expects the returned message object to hold
        // only primitive fields.
        for (Map.Entry<String, JsonElement> e : message.entrySet()) data.put(e.getKey(), e.getValue().getAsString());
        push(data, null);
    }

    /** The member sends the text from their own phone (their login); returns the message as the server sent it back. */
    private JsonObject sendFromPhoneOf(Account from, Account to, String text) throws Exception {
        // Keeps the phone's own login so the finally block can restore it even when sending fails;
        // without it the test would carry on logged in as the sender.
        LoginOauthResponse mine = AppPreferences.loadLogin(app);
        loginAs(from);
        try {
            BaseRequest r = new BaseRequest();
            r.type = "POST";
            // The url fills the receiver's member number into the same path that cmd keeps as a %s
            // template.
            r.url = "api/Chat/" + memNo(to) + "/1001";
            r.cmd = "api/Chat/%s/1001";
            // sendTime is the current epoch milliseconds as a string; the text is inserted
            // unescaped, so the texts used here contain no quotes.
            r.jsonData = "{\"message\":\"" + text + "\",\"sendTime\":\"" + System.currentTimeMillis() + "\"}";
            // This data object is what the server pushes to the partner, so it doubles as the push
            // payload.
            return send(r).Result.getAsJsonObject("data");
        } finally {
            AppPreferences.saveLogin(app, mine);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The screens the notification's tap opens, bottom first. */
    private static List<Intent> opens(Notification n) {
        // Reads the intents saved in the notification's PendingIntent; a back stack gives several,
        // the first being the bottom one.
        return Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
    }

    @Test
    public void aChatPushShowsInItsOpenRoomAndOneForAnotherRoomRaisesANotificationThatOpensIt() throws Exception {
        Account bora = signUp("Bora");
        Account cody = signUp("Cody");
        Account ari = signUp("Ari");
        MainActivity main = logIn(ari);
        sendFromPhoneOf(bora, ari, "안녕하세요");
        ListView rooms = ChatTest.rooms(main, 1);
        // The room is opened by tapping its row, as a user would, so the chat screen is already
        // showing that room when the pushes arrive.
        rooms.performItemClick(ChatTest.row(rooms, 0), 0, 0);
        ChatDetailActivity chat = open(main, ChatDetailActivity.class);
        ListView messages = ChatTest.messages(chat);
        waitFor(() -> messages.getCount() == 1);
        inFront(ChatDetailActivity.class);

        // A push for the open room is appended to its messages and raises no notification.
        push(sendFromPhoneOf(bora, ari, "지금 가요"));
        assertEquals(2, messages.getCount());
        assertEquals("지금 가요", ChatTest.text(ChatTest.row(messages, 1), R.id.chat_you_message_text));
        assertTrue(notifications().isEmpty());

        // Cody's message belongs to another room, so the open room keeps its two messages and a
        // notification appears instead.
        JsonObject other = sendFromPhoneOf(cody, ari, "저도 있어요");
        push(other);
        assertEquals(2, messages.getCount());
        Notification n = notifications().get(0);
        assertEquals("Cody", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("저도 있어요", n.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> screens = opens(n);
        // Two intents: the main screen marked chat at the bottom and the room on top, so Back from
        // the room lands on the main screen.
        assertEquals(2, screens.size());
        assertEquals(MainActivity.class.getName(), screens.get(0).getComponent().getClassName());
        assertEquals("chat", screens.get(0).getStringExtra("notification"));
        Intent room = screens.get(1);
        assertEquals(ChatDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(memNo(cody), room.getStringExtra("memNo"));
        // The room is identified by the sessionID the server returned for Cody's message, passed
        // under the key SessionID.
        assertEquals(other.get("sessionID").getAsString(), room.getStringExtra("SessionID"));
        assertEquals("Cody", room.getStringExtra("nickName"));
    }

    @Test
    public void aRoomOpenedFromAProfileTakesItsOwnPushes() throws Exception {
        Account bora = signUp("Bora");
        Account ari = signUp("Ari");
        verify(ari);
        logIn(ari);
        sendFromPhoneOf(bora, ari, "안녕하세요");
        // The room is opened from Bora's profile instead of the room list, and a push for it must
        // still land in the open room.
        ChatDetailActivity chat = chatFromProfile(bora);
        ListView messages = ChatTest.messages(chat);
        waitFor(() -> messages.getCount() == 1);
        inFront(ChatDetailActivity.class);

        push(sendFromPhoneOf(bora, ari, "지금 가요"));
        assertEquals(2, messages.getCount());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aChatPushOnTheMainScreenReloadsTheRoomsAndChatAlertsOffDropIt() throws Exception {
        Account bora = signUp("Bora");
        Account ari = signUp("Ari");
        MainActivity main = logIn(ari);
        ListView rooms = ChatTest.rooms(main, 0);
        inFront(MainActivity.class);
        JsonObject hello = sendFromPhoneOf(bora, ari, "안녕하세요");
        // A copy of the message with its code set to 1003; this push must neither show the
        // new-chat badge nor post a notification.
        JsonObject read = hello.deepCopy();
        read.addProperty("code", "1003");
        push(read);
        assertEquals(View.GONE, main.newChatBadge.getVisibility());
        assertTrue(notifications().isEmpty());

        // The unchanged message reloads the room list, shows the badge and posts one notification.
        push(hello);
        waitFor(() -> rooms.getCount() == 1);
        assertEquals("안녕하세요", ChatTest.text(ChatTest.row(rooms, 0), R.id.adapter_chat_content));
        assertEquals(View.VISIBLE, main.newChatBadge.getVisibility());
        assertEquals(1, notifications().size());

        click(main, R.id.my_page_login_info_manager_alarm);
        AlertSettingsActivity settings = open(main, AlertSettingsActivity.class);
        // Waits until the chat switch shows as on, so the click below turns it off.
        waitFor(() -> settings.findViewById(R.id.alert_settings_chat).isSelected());
        click(settings, R.id.alert_settings_chat);
        // The toggle is confirmed in the stored notice JSON, where isPushChat becomes "0".
        waitFor(() -> AppPreferences.loadNoticeString(app).contains("\"isPushChat\":\"0\""));
        inFront(AlertSettingsActivity.class);
        push(sendFromPhoneOf(bora, ari, "또 왔어요"));
        // Still one notification: the earlier one remains and this chat push added none.
        assertEquals(1, notifications().size());
    }

    @Test
    public void outsideTheAppPushesOpenThroughTheIntroAndAngelAndAppPushesOpenTheirScreens() throws Exception {
        Account bora = signUp("Bora");
        Account ari = signUp("Ari");
        MainActivity main = logIn(ari);
        // With another app in front, the chat notification's tap starts three screens instead of
        // two.
        inFront(null);
        push(sendFromPhoneOf(bora, ari, "안녕하세요"));
        List<Intent> screens = opens(notifications().get(0));
        // Index 1 is the room with Bora's member number; index 2, on top, is the intro screen with
        // the LaunchByNotification action.
        assertEquals(3, screens.size());
        assertEquals(memNo(bora), screens.get(1).getStringExtra("memNo"));
        assertEquals(IntroActivity.class.getName(), screens.get(2).getComponent().getClassName());
        assertEquals("com.pm5.townhero.LaunchByNotification", screens.get(2).getAction());

        inFront(MainActivity.class);
        // An angel push uses the sender name as the title and the body as the text, and shows the
        // angel badge on the main screen.
        push(Map.of("type", "angel", "name", "Bora"), "수호천사 요청이 왔습니다.");
        assertEquals(View.VISIBLE, main.newAngelBadge.getVisibility());
        Notification angel = notifications().get(0);
        assertEquals("Bora", angel.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("수호천사 요청이 왔습니다.", angel.extras.getString(Notification.EXTRA_TEXT));
        screens = opens(angel);
        // With the main screen in front, the angel notification starts a single intent marked
        // angel.
        assertEquals(1, screens.size());
        assertEquals("angel", screens.get(0).getStringExtra("notification"));

        inFront(null);
        push(Map.of("type", "app", "name", "동네의영웅", "urlScheme", "townhero://talent/7"), "새 재능이 등록되었습니다.");
        Intent opened = opens(notifications().get(0)).get(0);
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("talent/7", ((UrlSchemeItem) opened.getSerializableExtra("host")).scheme);
        // Walking that intent through the intro and the guide to the main screen makes the main
        // screen start the talent screen for number 7.
        launch(MainActivity.class, StartTest.walkGuide(StartTest.startIntro(opened)));
        Intent talent = nextStarted();
        assertEquals(TalentActivity.class.getName(), talent.getComponent().getClassName());
        assertEquals("7", talent.getStringExtra("talentNo"));

        // Counts what is shown so far, so the check below does not depend on which earlier
        // notifications remain.
        int shown = notifications().size();
        push(Map.of("name", "동네의영웅"), "공지");   // a notification part with no type
        // A push without a type adds no notification.
        assertEquals(shown, notifications().size());
    }

    @Test
    public void aRefreshedTokenIsSaved() {
        // Seeds a value different from the instance token, so the assertion passes only if
        // onTokenRefresh stored the new token.
        AppPreferences.saveFcmToken(app, "token-before-the-refresh");
        Robolectric.setupService(FCMKeyService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppPreferences.loadFcmToken(app));
    }
}
