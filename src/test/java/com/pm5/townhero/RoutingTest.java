/*
 * Checks, under Robolectric, which screen or tab MainActivity reaches for a deep link, a
 * notification launch or a finish value, and what FinishActivity does for each finish type. Each
 * test builds its state with AppTest helpers such as signUp, logIn and launch. It then hands a
 * link to MainActivity.handleDeepLink through opens, reads the intent that was started through
 * nextStarted, and checks the visible tab with shown. The started-intent queue is drained before
 * each link, so the intent read back belongs to that link alone. The last test checks that the
 * notification listener service and the shareTalent receiver are registered and respond.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pm5.townhero.activity.*;
import com.pm5.townhero.fcm.NotificationService;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.model.internal.UrlSchemeItem;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.ShareReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

/** S5 the deep-link router, S6 launches from a notification, S7 the finish screen; X4 and X5. */
public class RoutingTest extends AppTest {

    /**
     * Each test here ends just after MainActivity starts loading: its calls (answered one at a time,
     * in order) are let finish behind one more, so that their answers don't reach the next test.
     */
    /** The screen MainActivity opens for a link (as the inbox, a banner or a push hands it over). */
    private Intent opens(MainActivity main, String link) {
        while (nextStarted() != null) ;
        main.handleDeepLink(CommonUtils.parseUrlScheme(link.replace("townhero://", "")));
        // idle runs the main looper's pending work, so a screen that starts only after a reply or
        // a posted task is already queued when the result is read.
        idle();
        // This is null when the link only switches tab or shows a dialog, as the angel, bare chat,
        // register?memNo and home links do below.
        return nextStarted();
    }

    /**
     * Matches by class name and returns the intent so callers can go on to check its extras; a
     * null intent throws NullPointerException here instead of failing the assertion.
     */
    private static Intent screen(Class<?> cls, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * A tab counts as shown only if a fragment exists under that tag and is not hidden, so a tab
     * never added reads as false.
     */
    private static boolean shown(MainActivity main, String tab) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
        return f != null && !f.isHidden();
    }

    @Test
    public void linksOpenTheirScreensForAMember() throws Exception {
        // The member is logged in, so links that need login open their screens directly, unlike in
        // linksAskAVisitorToLogInFirst.
        MainActivity main = logIn(signUp("Member"));
        assertEquals("3", screen(UserProfileActivity.class, opens(main, "townhero://profile?memNo=3")).getStringExtra("memNo"));
        // chat/5 both opens the room for member 5 and switches the main screen to the Chat tab,
        // which the next line checks.
        assertEquals("5", screen(ChatDetailActivity.class, opens(main, "townhero://chat/5")).getStringExtra("memNo"));
        assertTrue(shown(main, "Chat"));
        // Tab-only links start nothing; angel shows the Angel tab and a bare chat link returns to
        // the Chat tab.
        assertNull(opens(main, "townhero://angel"));
        assertTrue(shown(main, "Angel"));
        assertNull(opens(main, "townhero://chat"));
        assertTrue(shown(main, "Chat"));
        // The map link passes look=map, and launching SearchActivity with that same intent hides
        // the list layout.
        Intent mapLink = screen(SearchActivity.class, opens(main, "townhero://talent?type=map"));
        assertEquals("map", mapLink.getStringExtra("look"));
        assertEquals(View.GONE, launch(SearchActivity.class, mapLink).findViewById(R.id.search_list_layout).getVisibility());
        Intent talent = screen(TalentActivity.class, opens(main, "townhero://talent/7"));
        assertEquals("7", talent.getStringExtra("talentNo"));
        // talent/7 passes both the number and the whole action path "talent/7".
        assertEquals("talent/7", talent.getStringExtra("action"));
        assertEquals("list", screen(SearchActivity.class, opens(main, "townhero://helpreq?type=list")).getStringExtra("look"));
        assertEquals("4", screen(SupportActivity.class, opens(main, "townhero://helpreq/4")).getStringExtra("helpNo"));
        assertEquals("https://share.example/event.html",
                screen(EventWebActivity.class, opens(main, "townhero://webView?url=https://share.example/event.html")).getStringExtra("url"));
        // register without a memNo opens JoinActivity, while register with a memNo starts nothing
        // and shows the invite dialog that anInvitationLinkOffersToJoinWithTheInviter checks.
        screen(JoinActivity.class, opens(main, "townhero://register"));
        assertNull(opens(main, "townhero://register?memNo=1"));
        assertNull(opens(main, "townhero://home"));

        // Each row lists the path after mypage/, the screen it must open, an extra key to check
        // (null for none) and its expected value; for example, "singo?type=got" must put boolean
        // true under "right".
        Object[][] myPage = {
                {"talent", TalentManagerActivity.class, null, null},
                {"talent/buyList", TalentBuyListActivity.class, null, null},
                {"talent/sellList", TalentSaleListActivity.class, null, null},
                {"register", TalentManagerActivity.class, "register", "register"},
                {"helpreq", SupportManagerActivity.class, null, null},
                {"helpreq/apply", VolunteerManagerActivity.class, null, null},
                {"helpreq/register", SupportManagerActivity.class, "register", "register"},
                {"helpreq/9", SupportManagerActivity.class, "helpReqNo", "9"},
                {"invitation", FriendInviteActivity.class, null, null},
                {"cash", HeroMoneyActivity.class, null, null},
                {"singo?type=my", ReportManagerActivity.class, null, null},
                {"singo?type=got", ReportManagerActivity.class, "right", true},
                {"singo/3", ReportManagerActivity.class, "singoNo", "3"},
                {"notice", NoticeActivity.class, null, null},
                {"custom/faq", CustomerCenterActivity.class, null, null},
                {"myinfo/comBillAuth", PersonalInfoActivity.class, "next", true},
        };
        for (Object[] link : myPage) {
            // Moving to Home before each link makes the MyPage assertion prove that the link
            // itself switched the tab back.
            click(main, R.id.main_page_home);
            Intent opened = screen((Class<?>) link[1], opens(main, "townhero://mypage/" + link[0]));
            assertTrue(shown(main, "MyPage"));
            // Reading through getExtras().get lets one equals check both string and boolean
            // extras.
            if (link[2] != null) assertEquals(link[3], opened.getExtras().get((String) link[2]));
        }
    }

    @Test
    public void linksAskAVisitorToLogInFirst() throws Exception {
        // There is no logIn here, so MainActivity runs for a visitor and every link below is sent
        // to LoginActivity.
        MainActivity main = launch(MainActivity.class);
        screen(LoginActivity.class, opens(main, "townhero://chat/5"));
        screen(LoginActivity.class, opens(main, "townhero://angel"));
        // The mypage links tell LoginActivity they came from My Page through type=myPage.
        for (String link : new String[]{"mypage/talent", "mypage/register", "mypage/helpreq/apply"}) {
            Intent login = screen(LoginActivity.class, opens(main, "townhero://" + link));
            assertEquals("myPage", login.getStringExtra("type"));
        }

        // This is the launch-extra path, not handleDeepLink: a parsed item under "host" makes
        // MainActivity open the profile as soon as it starts.
        UrlSchemeItem profile = CommonUtils.parseUrlScheme("profile?memNo=3");
        launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("host", profile));
        screen(UserProfileActivity.class, nextStarted());
    }

    @Test
    public void anInvitationLinkOffersToJoinWithTheInviter() throws Exception {
        String inviter = memNo(signUp("Inviter"));
        MainActivity main = launch(MainActivity.class);
        // A valid inviter number starts no screen; the dialog naming the inviter appears only
        // after a reply, hence waitFor.
        assertNull(opens(main, "townhero://register?memNo=" + inviter));
        waitFor(() -> dialogShows("'Inviter' 님이"));
        assertTrue(dialogShows("5,000 포인트"));
        // The invite button opens JoinActivity with the inviter's name as the "name" extra.
        latestDialog().findViewById(R.id.custom_dialog_invite_btn).performClick();
        assertEquals("Inviter", screen(JoinActivity.class, nextStarted()).getStringExtra("name"));

        // Dismissing first means the check below can only see a dialog raised by the second link.
        latestDialog().dismiss();
        opens(main, "townhero://register?memNo=99");
        // With memNo 99, which no member signed up in this test has, no invite dialog appears.
        assertFalse(dialogShows("님이"));
    }

    @Test
    public void notificationsOpenTheChatRoomTheAngelTabOrTheirLink() throws Exception {
        Account partner = signUp("Partner");
        logIn(signUp("Member"));
        // A chat notification carries notification=chat together with the partner's memNo,
        // SessionID and nickName; MainActivity shows the Chat tab and opens the room with the same
        // memNo and nickName.
        MainActivity chat = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("notification", "chat")
                .putExtra("memNo", memNo(partner)).putExtra("SessionID", "").putExtra("nickName", "Partner"));
        assertTrue(shown(chat, "Chat"));
        Intent room = screen(ChatDetailActivity.class, nextStarted());
        assertEquals(memNo(partner), room.getStringExtra("memNo"));
        assertEquals("Partner", room.getStringExtra("nickName"));

        // An angel notification only switches to the Angel tab.
        MainActivity angel = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("notification", "angel"));
        assertTrue(shown(angel, "Angel"));

        // An app notification carries a parsed UrlSchemeItem under urlScheme and is routed like a
        // deep link, here helpreq/4 to SupportActivity.
        launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("notification", "app")
                .putExtra("urlScheme", CommonUtils.parseUrlScheme("helpreq/4")));
        assertEquals("4", screen(SupportActivity.class, nextStarted()).getStringExtra("helpNo"));
    }

    @Test
    public void finishAfterATalentEditOpensMyTalents() throws Exception {
        Account seller = signUp("Seller");
        // The seller is verified and logged in so a talent can be registered and then edited.
        verify(seller);
        logIn(seller);
        String talentNo = registerTalent("집 청소", 20000);
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        // The detail view is visible once the talent has loaded, and only then is the update
        // button tapped.
        waitFor(() -> d.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        click(d, R.id.talent_update_btn);
        TalentInputActivity in = open(d, TalentInputActivity.class);
        click(in, R.id.talent_input_btn);
        // Saving completes asynchronously, so the test waits until a start is queued before
        // opening FinishActivity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        FinishActivity finish = open(in, FinishActivity.class);
        assertEquals(app.getString(R.string.talent_update_complete), text(finish, R.id.add_finish_title_text));
        assertEquals(app.getString(R.string.talent_register_look), text(finish, R.id.join_finish_right_btn));

        click(finish, R.id.join_finish_right_btn);
        // The right button finishes the finish screen and starts MainActivity.
        assertTrue(finish.isFinishing());
        MainActivity main = open(finish, MainActivity.class);
        // Masking with both flags checks that clear-task and new-task are set, whatever other
        // flags the intent carries.
        int task = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(task, main.getIntent().getFlags() & task);
        // The finish extra Talent_Update makes MainActivity show My Page and open
        // TalentManagerActivity.
        assertEquals("Talent_Update", main.getIntent().getStringExtra("finish"));
        assertTrue(shown(main, "MyPage"));
        screen(TalentManagerActivity.class, nextStarted());
    }

    /** FinishActivity with the item a screen builds (type and the texts it shows). */
    private FinishActivity finishScreen(String type, String title) {
        // The title fills both the action bar and the main title, and the two buttons always get
        // the same texts.
        FinishItem item = new FinishItem();
        item.type = type;
        item.actionbar = item.mainTitle = title;
        item.leftBtn = "닫기";
        item.rightBtn = "보기";
        return launch(FinishActivity.class, new Intent(app, FinishActivity.class).putExtra("finish", item));
    }

    /** Where MainActivity goes when started with the finish extra. */
    private Intent mainAfter(String finish) {
        // Every finish value tested here must select the MyPage tab; the intent returned is the
        // manager screen MainActivity starts.
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("finish", finish));
        assertTrue(shown(main, "MyPage"));
        return nextStarted();
    }

    @Test
    public void finishTypesReturnOrOpenTheirManager() throws Exception {
        FinishActivity join = finishScreen("Join", "회원가입을 축하합니다..");
        // For Join the back press is ignored and the screen stays open.
        join.onBackPressed();
        assertFalse(join.isFinishing());
        click(join, R.id.add_finish_left_btn);
        // The left button returns RESULT_OK with finish=left to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        assertEquals("left", shadowOf(join).getResultIntent().getStringExtra("finish"));
        FinishActivity login = finishScreen("Join", "회원가입을 축하합니다..");
        click(login, R.id.join_finish_right_btn);
        assertEquals("right", shadowOf(login).getResultIntent().getStringExtra("finish"));
        // The right button returns finish=right and starts nothing, so Join goes back to its
        // caller rather than to MainActivity.
        assertNull(nextStarted());

        FinishActivity help = finishScreen("Help_Update", app.getString(R.string.help_request_update_msg));
        click(help, R.id.join_finish_right_btn);
        // Help_Update's right button starts MainActivity with finish=Help_Insert, not Help_Update.
        assertEquals("Help_Insert", screen(MainActivity.class, nextStarted()).getStringExtra("finish"));
        Intent manager = screen(SupportManagerActivity.class, mainAfter("Help_Insert"));
        // The default passed is true, so reading false proves finish_option was put on the intent
        // as false.
        assertFalse(manager.getBooleanExtra("finish_option", true));

        FinishActivity volunteer = finishScreen("Volunteer_Insert", app.getString(R.string.finish_volunteer_main_title));
        // The Volunteer_Insert type swaps the basic layout for the volunteer layout.
        assertEquals(View.VISIBLE, volunteer.findViewById(R.id.finish_volunteer_layout).getVisibility());
        assertEquals(View.GONE, volunteer.findViewById(R.id.finish_basic_layout).getVisibility());
        assertEquals(app.getString(R.string.finish_volunteer_main_title), text(volunteer, R.id.finish_volunteer_main_title));
        click(volunteer, R.id.join_finish_right_btn);
        assertEquals("Volunteer_Insert", screen(MainActivity.class, nextStarted()).getStringExtra("finish"));
        screen(VolunteerManagerActivity.class, mainAfter("Volunteer_Insert"));
        // My_Volunteer opens the same volunteer manager as Volunteer_Insert, and Talent_Payment
        // opens the buy list.
        screen(VolunteerManagerActivity.class, mainAfter("My_Volunteer"));
        screen(TalentBuyListActivity.class, mainAfter("Talent_Payment"));
    }

    @Test
    public void notificationListenerAndShareReceiverAreInPlace() throws Exception {
        // Asks the package manager for the app's own services that answer the
        // notification-listener interface; get(0) throws if none is declared.
        ServiceInfo listener = app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0).serviceInfo;
        assertEquals(NotificationService.class.getName(), listener.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Builds a posted notification from the app's own package with id 1, no tag and an empty
        // Notification; the test passes if posting and removing it throw nothing.
        StatusBarNotification posted = new StatusBarNotification(app.getPackageName(), app.getPackageName(), 1, null,
                Process.myUid(), Process.myPid(), 0, new Notification(), Process.myUserHandle(), System.currentTimeMillis());
        service.onNotificationPosted(posted);
        service.onNotificationRemoved(posted);

        // The receiver registered for shareTalent is a ShareReceiver, and a bare broadcast to it
        // starts no screen.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("shareTalent")).get(0) instanceof ShareReceiver);
        app.sendBroadcast(new Intent("shareTalent"));
        idle();
        assertNull(nextStarted());
    }
}
