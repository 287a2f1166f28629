/*
 * Exercises the guardian-angel feature from start to end, on the test device and against the
 * server. Members request, accept, refuse and delete angels, both with direct server calls and
 * through the Angel tab's two pages. They start and stop a meeting from the GPS button's dialog,
 * and AngelService sends the location fixes that the friend sees on a map. Two members are signed
 * up before each test, and a running service is destroyed after it. Every server call acts as
 * whoever loginAs chose last, so the order of loginAs and call decides whose side a step sees.
 * Robolectric only records started services, so runService builds the service itself.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pm5.townhero.activity.AngelsAddActivity;
import com.pm5.townhero.activity.AngelsMapActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.service.AngelService;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** A1–A8: guardian angels. */
public class AngelTest extends AppTest {

    /**
     * Fresh members for every test; a third member is signed up where a meeting partner is needed.
     */
    private Account alice;
    private Account bob;

    /**
     * Set only by runService, and null when a test never starts the service.
     */
    private ServiceController<AngelService> service;

    @Before
    public void members() {
        alice = signUp("Alice");
        bob = signUp("Bob");
    }

    /** The service ends with the process. */
    @After
    public void endService() throws Exception {
        // isRunning is checked so that a service the test has already destroyed, as in
        // stoppingTheMeetingEndsTheSharing, is not destroyed twice.
        if (service != null && AngelService.isRunning) service.destroy();
    }

    /** One call as the app makes it (cmd = its x-hero tag); returns the Result. */
    private JsonObject call(String type, String url, String cmd) {
        BaseRequest r = new BaseRequest();
        r.type = type;
        r.url = url;
        r.cmd = cmd;
        BaseResponse res = send(r);
        // idle lets queued main-looper work run before the result is read.
        idle();
        return res.Result;
    }

    /** The requester asks the friend (AngelsAddActivity's call), the friend accepts (the right page's call); returns angelNo. */
    private String befriend(Account requester, Account friend, boolean nowAngel) throws Exception {
        loginAs(requester);
        String url = "api/Angel/" + memNo(friend);
        // This url has no placeholder, so it also serves as the cmd.
        call("POST", url, url);
        loginAs(friend);
        // Members are fresh in each test, so the first received request is the one just sent.
        String angelNo = call("GET", "api/Angel/ReceiveAngels/0", "api/Angel/ReceiveAngels/0")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("angelNo").getAsString();
        // url carries the real angelNo, while cmd keeps the %s placeholder form the app tags the
        // call with.
        call("PUT", "api/Angel/" + angelNo + "/receive", "api/Angel/%s/receive");
        loginAs(requester);
        // Only with nowAngel does the requester turn this angel on, which the GPS button needs
        // before a meeting.
        if (nowAngel) call("PUT", "api/Angel/" + angelNo + "/on", "api/Angel/%s/%s");
        return angelNo;
    }

    /** The member's main screen on the Angel tab, its lists loaded. */
    private MainActivity angelTab(Account a) throws Exception {
        loginAs(a);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_page_anger);
        settled();
        return main;
    }

    /** The row a list shows at the position. */
    private static View row(View list, int position) {
        idle();
        // getChildAt counts laid-out rows from the first visible one, so position matches the data
        // only while the list is at its top.
        return ((AbsListView) list).getChildAt(position);
    }

    private void confirm() {
        // The right button of the warning dialog is the confirming one in every dialog these tests
        // answer.
        latestDialog().findViewById(R.id.custom_dialog_warning_right_btn).performClick();
        settled();
    }

    /** The meeting dialog the GPS button opens (its view). */
    private static View meetingDialog(MainActivity main) {
        click(main, R.id.angels_gps_btn);
        // The meeting dialog is found by its fragment tag; its view holds the search and memo
        // fields.
        return ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("Angel_Dialog")).getView();
    }

    /** On the dialog's search tab: finds the member by nickname and picks them. */
    private void pick(View dialog, String nickName) {
        // Switches the dialog to its search tab before typing.
        dialog.findViewById(R.id.dialog_angels_tab_right).performClick();
        idle();
        ((EditText) dialog.findViewById(R.id.dialog_guardian_angels_meeting_search_text)).setText(nickName);
        dialog.findViewById(R.id.dialog_guardian_angels_meeting_search).performClick();
        settled();
        // The first search result is taken, since the nickname belongs to a single fresh member.
        row(dialog.findViewById(R.id.guardian_metting_search_view), 0)
                .findViewById(R.id.guardian_angels_meetting_select_btn).performClick();
        idle();
    }

    private void startMeeting(View dialog, String memo) {
        ((EditText) dialog.findViewById(R.id.dialog_angels_meeting_time_edit)).setText(memo);
        // Without a memo or a partner, this button shows a warning instead of starting the
        // meeting.
        dialog.findViewById(R.id.custom_dialog_angel_right_btn).performClick();
        settled();
    }

    /** The system's part: starts the service the app asked for last (Robolectric only records the intent). */
    private Intent runService() {
        Intent last = null;
        // Reads every recorded start until none is left, then builds the service from the last
        // one, with flags 0 and start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) last = i;
        service = Robolectric.buildService(AngelService.class, last).create().startCommand(0, 1);
        idle();
        return last;
    }

    /** The phone's location provider reports a new fix, a while after the last. */
    private void moveTo(double lat, double lng) {
        // The clock moves 3 s before each fix, so every fix is later than the one before it.
        host.Device.passTime(3000);
        host.Device.locationAt(app, lat, lng);
        settled();
    }

    /** Alice, with Bob as her angel now, meets Carol: the meeting is on and the service runs. */
    private MainActivity aliceMeetsCarol(String memo) throws Exception {
        // This member only needs to exist so the search can find them.
        signUp("Carol");
        befriend(alice, bob, true);
        MainActivity main = angelTab(alice);
        View dialog = meetingDialog(main);
        pick(dialog, "Carol");
        startMeeting(dialog, memo);
        runService();
        return main;
    }

    /** Bob's view of Alice on his right page ("friends I guard"). */
    private JsonObject friendRow() throws Exception {
        loginAs(bob);
        // Page 1 of ReceiveAngels is the right page's friend list, where the friend's meeting
        // partner shows as memNoAngel.
        return call("GET", "api/Angel/ReceiveAngels/1", "api/Angel/ReceiveAngels/1")
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    // ---------------------------------------------------------------- A1

    @Test
    public void gpsButtonAsksForANowAngelBeforeTheMeeting() throws Exception {
        MainActivity main = angelTab(alice);
        click(main, R.id.angels_gps_btn);
        // A member with no angel at all gets this warning.
        assertTrue(dialogShows("내 수호천사가 없습니다."));

        befriend(alice, bob, false);
        // Switching to Home and back reloads the Angel tab, so the new angel appears.
        click(main, R.id.main_page_home);
        click(main, R.id.main_page_anger);
        settled();
        click(main, R.id.angels_gps_btn);
        // With an angel that is not yet turned on, the warning changes to ask for one.
        assertTrue(dialogShows("나를 지켜줄 수호천사를 선택해주세요."));

        row(main.findViewById(R.id.fragment_angels_left_bottom_list_view), 0)
                .findViewById(R.id.guardian_angels_booked_isNowAngel_on).performClick();
        settled();
        click(main, R.id.angels_gps_btn);
        // Once the angel is on, the same button opens the meeting dialog.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Angel_Dialog"));
    }

    // ---------------------------------------------------------------- A3

    @Test
    public void rightPageAcceptsARequestAndListsTheFriend() throws Exception {
        loginAs(alice);
        String url = "api/Angel/" + memNo(bob);
        call("POST", url, url);
        MainActivity main = angelTab(bob);
        // A pending request shows the badge on the main screen.
        assertEquals(View.VISIBLE, main.newAngelBadge.getVisibility());
        click(main, R.id.guardian_angels_layout_2);
        assertEquals("1명", text(main, R.id.fragment_angels_right_top_count));
        View request = row(main.findViewById(R.id.fragment_angels_right_top_list_view), 0);
        assertTrue(containsText(request, "Alice"));

        request.findViewById(R.id.guardian_angels_accept_acc_btn).performClick();
        assertTrue(dialogShows("Alice님의 수호천사 요청을 수락하시겠습니까?"));
        confirm();
        assertEquals("0명", text(main, R.id.fragment_angels_right_top_count));
        // After accepting, the request count drops to 0 and the friend list's empty layout hides.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_angels_right_no_layout).getVisibility());
        View friend = row(main.findViewById(R.id.fragment_angels_right_bottom_list_view), 0);
        assertTrue(containsText(friend, "alice@test.kr"));
        View map = friend.findViewById(R.id.adapter_guardian_angels_located_Image);
        // The map icon is not selected because the friend is not sharing a location, and a click
        // on it only warns.
        assertFalse(map.isSelected());
        map.performClick();
        settled();
        assertTrue(dialogShows("친구가 위치를 공유하고 있지 않습니다."));
    }

    @Test
    public void rightPageRefusesARequestAndDeletesAFriend() throws Exception {
        Account carol = signUp("Carol");
        befriend(alice, bob, false);
        loginAs(carol);
        String url = "api/Angel/" + memNo(bob);
        call("POST", url, url);
        MainActivity main = angelTab(bob);
        click(main, R.id.guardian_angels_layout_2);
        View request = row(main.findViewById(R.id.fragment_angels_right_top_list_view), 0);
        assertTrue(containsText(request, "Carol"));

        // Refusing removes the second member's request while the accepted friend stays.
        request.findViewById(R.id.guardian_angels_accept_del_btn).performClick();
        confirm();
        assertEquals("0명", text(main, R.id.fragment_angels_right_top_count));
        row(main.findViewById(R.id.fragment_angels_right_bottom_list_view), 0)
                .findViewById(R.id.adapter_guardian_angels_located_del_btn).performClick();
        assertTrue(dialogShows("내가 지켜주는 친구에서 삭제하시겠습니까?"));
        confirm();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_angels_right_no_layout).getVisibility());
        // With no requests and no friends left, the empty layout shows and the badge hides.
        assertEquals(View.GONE, main.newAngelBadge.getVisibility());

        loginAs(alice);
        // The first member's angel list is now empty too, so the deletion reached both sides.
        assertEquals("failed", call("GET", "api/Angel/GuardianAngels/1", "api/Angel/GuardianAngels/1")
                .get("code").getAsString());
    }

    // ---------------------------------------------------------------- A2

    @Test
    public void myAngelsPageListsASentRequestAndCancelsIt() throws Exception {
        loginAs(alice);
        String url = "api/Angel/" + memNo(bob);
        call("POST", url, url);
        MainActivity main = angelTab(alice);
        assertEquals("1명", text(main, R.id.fragment_angels_left_top_count));
        // The bottom list of booked angels is still empty, so its empty layout shows even with a
        // request pending.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_angel_left_no_layout).getVisibility());
        click(main, R.id.fragment_angels_left_top_btn);
        View request = row(main.findViewById(R.id.fragment_angels_left_top_list_view), 0);
        assertTrue(containsText(request, "Bob"));
        request.findViewById(R.id.guardian_angels_request_body).performClick();
        // Tapping the row body starts an activity for the requested member, with their memNo in
        // the extras.
        assertEquals(memNo(bob), nextStarted().getStringExtra("memNo"));

        request.findViewById(R.id.adapter_guardian_angels_request_delbtn).performClick();
        assertTrue(dialogShows("정말 수호천사 요청을 취소하시겠습니까?"));
        confirm();
        assertEquals("0명", text(main, R.id.fragment_angels_left_top_count));
    }

    @Test
    public void bookedAngelIsTurnedOnAndDeleted() throws Exception {
        befriend(alice, bob, false);
        MainActivity main = angelTab(alice);
        assertEquals(View.GONE, main.findViewById(R.id.fragment_angel_left_no_layout).getVisibility());
        View list = main.findViewById(R.id.fragment_angels_left_bottom_list_view);
        assertTrue(containsText(row(list, 0), "bob@test.kr"));
        row(list, 0).findViewById(R.id.guardian_angels_booked_isNowAngel_on).performClick();
        settled();
        click(main, R.id.main_page_home);
        click(main, R.id.main_page_anger);
        settled();
        // The on state survives the reload, so it was stored on the server and not only in the
        // view.
        assertTrue(row(list, 0).findViewById(R.id.guardian_angels_booked_isNowAngel_on).isSelected());

        row(list, 0).findViewById(R.id.adapter_angels_left_bottom_del).performClick();
        assertTrue(dialogShows("나의 수호천사에서 삭제하시겠습니까?"));
        confirm();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_angel_left_no_layout).getVisibility());
    }

    @Test
    public void angelRemovedByTheFriendCannotBeTurnedOn() throws Exception {
        String angelNo = befriend(alice, bob, false);
        MainActivity main = angelTab(alice);
        loginAs(bob);
        // The friend deletes the link through the right page's call, while the first member's
        // screen still shows the old row.
        call("DELETE", "api/Angel/" + angelNo, "api/Angel/%sRight");
        loginAs(alice);
        row(main.findViewById(R.id.fragment_angels_left_bottom_list_view), 0)
                .findViewById(R.id.guardian_angels_booked_isNowAngel_on).performClick();
        settled();
        // Turning on the stale row reaches the server, which answers that the angel no longer
        // exists.
        assertTrue(dialogShows("존재하지 않는 수호천사 정보입니다."));
    }

    // ---------------------------------------------------------------- A4

    /** AngelsAddActivity as the left page's add button opens it. */
    private AngelsAddActivity addScreen() throws Exception {
        click(angelTab(alice), R.id.fragment_angels_left_add_btn);
        return launch(AngelsAddActivity.class, nextStarted());
    }

    private void search(AngelsAddActivity add, String text) {
        ((EditText) add.findViewById(R.id.guardian_add_editText)).setText(text);
        click(add, R.id.guardian_add_search_btn);
        settled();
    }

    @Test
    public void addAngelFindsAMemberByNicknameAndSendsTheRequest() throws Exception {
        AngelsAddActivity add = addScreen();
        search(add, "Bob");
        assertEquals(View.VISIBLE, add.findViewById(R.id.activity_guardian_angels_add_ex_layout).getVisibility());
        assertEquals("Bob", text(add, R.id.guardian_add_nickName));
        assertEquals("(bob@test.kr)", text(add, R.id.guardian_add_email));
        click(add, R.id.guardian_add_request_btn);
        settled();
        assertTrue(dialogShows("친구에게 수호천사 요청을 보냈습니다"));

        loginAs(bob);
        // The friend's poll shows one notification and an angel invite, so sending the request
        // also notified them.
        JsonObject news = call("GET", "api/Operate/Notification?last_notiID=0", "AngelTest");
        assertEquals(1, news.getAsJsonObject("data").getAsJsonObject("FcmNotification").getAsJsonArray("notiIDs").size());
        assertTrue(news.getAsJsonObject("data").getAsJsonObject("Angel").get("hasInvite").getAsBoolean());
    }

    @Test
    public void addAngelRefusesEmptyUnknownAndRepeatedRequests() throws Exception {
        AngelsAddActivity add = addScreen();
        search(add, "");
        assertTrue(dialogShows("검색어를 입력해주세요."));
        // Searching one's own nickname finds nobody and shows the none layout.
        search(add, "Alice");
        assertEquals(View.VISIBLE, add.findViewById(R.id.activity_guardian_angels_add_none_layout).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.activity_guardian_angels_add_ex_layout).getVisibility());

        // A search by email also finds the member, and a second request to them is refused.
        search(add, "bob@test.kr");
        click(add, R.id.guardian_add_request_btn);
        settled();
        click(add, R.id.guardian_add_request_btn);
        settled();
        assertTrue(dialogShows("이미 수호천사 요청을 보냈습니다."));
    }

    // ---------------------------------------------------------------- A5, A6

    @Test
    public void meetingStartsWithASearchedMemberAndMemo() throws Exception {
        Account carol = signUp("Carol");
        befriend(alice, bob, true);
        MainActivity main = angelTab(alice);
        View dialog = meetingDialog(main);
        pick(dialog, "Carol");
        startMeeting(dialog, "7pm at Gangnam station");
        Intent started = runService();
        assertEquals(memNo(carol), started.getStringExtra("memNo"));
        assertEquals("7pm at Gangnam station", started.getStringExtra("memo"));
        // The partner is kept in preferences as well as in the service intent.
        assertEquals(memNo(carol), AppPreferences.loadAngel(app).memNo);
        waitFor(() -> main.findViewById(R.id.angels_gps_btn).isSelected());
        // Starting the meeting selects the GPS button and closes the dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Angel_Dialog"));

        // The friend's view names the meeting partner.
        assertEquals(memNo(carol), friendRow().get("memNoAngel").getAsString());
    }

    @Test
    public void meetingNeedsAMemoAndAPartner() throws Exception {
        befriend(alice, bob, true);
        View dialog = meetingDialog(angelTab(alice));
        settled();
        // The meeting dialog opens with an empty partner list.
        assertEquals(0, ((AbsListView) dialog.findViewById(R.id.fragment_guardian_meeting_list)).getCount());
        startMeeting(dialog, "");
        assertTrue(dialogShows("시간 또는 장소를 입력해주세요"));
        startMeeting(dialog, "noon");
        assertTrue(dialogShows("미팅상대를 선택해주세요"));
        // Neither refused attempt started the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stoppingTheMeetingEndsTheSharing() throws Exception {
        MainActivity main = aliceMeetsCarol("noon");
        click(main, R.id.angels_gps_btn);
        assertTrue(dialogShows("수호천사기능을 종료하시겠습니까?"));
        confirm();
        // Stopping only records a stop request, so the test destroys the service itself.
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        waitFor(() -> !main.findViewById(R.id.angels_gps_btn).isSelected());
        assertNull(AppPreferences.loadAngel(app).memNo);

        // memNoAngel goes back to "0" on the friend's side once the meeting ends.
        assertEquals("0", friendRow().get("memNoAngel").getAsString());
    }

    // ---------------------------------------------------------------- A7

    @Test
    public void angelServiceSendsEachLocationFix() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The expected "37.4979,127.0276"
        // therefore shows that the fix is sent with dots whatever the locale. The finally block
        // restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);   // a phone whose decimal mark is a comma
        try {
            aliceMeetsCarol("noon");
            moveTo(37.4979, 127.0276);
        } finally {
            Locale.setDefault(locale);
        }
        loginAs(bob);
        String at = call("GET", "api/Angel/" + memNo(alice) + "/latLng", "api/Angel/%s/latLng").get("data").getAsString();
        assertEquals("37.4979,127.0276", at);
    }

    @Test
    public void angelServiceWithGpsOffAsksToCheckIt() throws Exception {
        signUp("Carol");
        befriend(alice, bob, true);
        View dialog = meetingDialog(angelTab(alice));
        pick(dialog, "Carol");
        startMeeting(dialog, "noon");
        // GPS goes off between starting the meeting and running the service, so the service finds
        // it off when it starts.
        host.Device.gpsOff(app);
        runService();
        assertEquals("GPS 상태 확인후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- A8

    private static LatLng marker(AngelsMapActivity map) {
        // A one-element array lets the lambda hand the marker back; the getMapAsync callback runs
        // during idle.
        LatLng[] at = new LatLng[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.angels_map))
                .getMapAsync(m -> at[0] = m.getMarkers().get(0).getPosition());
        idle();
        return at[0];
    }

    @Test
    public void angelMapShowsTheFriendsLocationAndMemo() throws Exception {
        aliceMeetsCarol("오후 7시 강남역");
        moveTo(37.4979, 127.0276);
        MainActivity main = angelTab(bob);
        assertEquals(View.VISIBLE, main.newAngelBadge.getVisibility());
        click(main, R.id.guardian_angels_layout_2);
        View located = row(main.findViewById(R.id.fragment_angels_right_bottom_list_view), 0)
                .findViewById(R.id.adapter_guardian_angels_located_Image);
        // The icon is selected because the first member is now sharing a location.
        assertTrue(located.isSelected());
        located.performClick();
        settled();
        AngelsMapActivity map = launch(AngelsMapActivity.class, nextStarted());
        settled();
        assertEquals("Alice", text(map, R.id.angels_map_you));
        assertEquals("오후 7시 강남역", text(map, R.id.angels_map_place));
        assertEquals("Carol(carol@test.kr)", text(map, R.id.angels_map_me));
        assertEquals(37.4979, marker(map).latitude, 1e-6);

        loginAs(alice);
        // After a new fix and a refresh, the marker moves to the new longitude.
        moveTo(37.5112, 127.0981);
        loginAs(bob);
        click(map, R.id.angels_map_refresh_btn);
        settled();
        assertEquals(127.0981, marker(map).longitude, 1e-6);
    }
}
