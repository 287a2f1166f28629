/*
 * Tests the call button on a talent's detail screen against the live backend. A verified seller
 * registers a talent and stores call settings through PUT requests, then a second verified member
 * opens the talent and taps call. One test checks that the dial intent carries the number the
 * Ansim lookup returns; the other checks the refusal dialogs when calls are off or outside the
 * stored hours. The fields are shared between the helpers within one test, so sellerTakesCalls
 * must run before callerTapsCall.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.model.request.BaseRequest;

import org.junit.Test;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** X8 the safe-number call (안심번호) from a talent's detail screen. */
public class CallTest extends AppTest {

    private Account seller;
    private Account caller;
    /**
     * Set by sellerTakesCalls and passed as the "talentNo" extra when callerTapsCall opens the
     * detail screen.
     */
    private String talentNo;

    /** A verified seller with a talent sets when they take calls. */
    private void sellerTakesCalls(String callToggle, String hours) throws Exception {
        seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        talentNo = registerTalent("집 청소", 20000);
        // Runs after logIn, so the settings requests go out while the seller is the logged-in
        // member and apply to the seller's own account.
        callSettings(callToggle, hours);
    }

    /** The logged-in member's call settings, as AlertSettingsActivity sends them. */
    private void callSettings(String callToggle, String hours) {
        // The url carries the actual flag value, and cmd is the same path with %s in its place;
        // setting passes both on unchanged.
        setting("api/Member/notification/Call?flag=" + callToggle, "api/Member/notification/Call?flag=%s");
        setting("api/Member/notification/callPossTime?flag=" + hours, "api/Member/notification/callPossTime?flag=%s");
    }

    private void setting(String url, String cmd) {
        BaseRequest r = new BaseRequest();
        r.type = "PUT";
        r.url = url;
        r.cmd = cmd;
        // A rejected setting fails the test here instead of surfacing later as a wrong dialog.
        assertEquals("success", send(r).Result.get("code").getAsString());
    }

    /** A verified member opens the talent and taps 전화하기. */
    private TalentActivity callerTapsCall() throws Exception {
        // JUnit builds a new instance for each test method, so the caller is created once per
        // test, and the second tap in the refusal test reuses the same member.
        if (caller == null) {
            caller = signUp("Caller");
            verify(caller);
        }
        switchTo(caller);
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        // The scroll view turning visible marks the talent as loaded; tapping call before that
        // would act on an empty screen.
        waitFor(() -> d.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        click(d, R.id.talent_trade_bottom_call);
        return d;
    }

    @Test
    public void theCallDialsTheSafeNumberTheReplacementGives() throws Exception {
        sellerTakesCalls("on", "00:00~23:59");
        callerTapsCall();
        // The call intent may be started only after the screen's checks finish, so the test polls
        // for it before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());

        BaseRequest ansim = new BaseRequest();
        ansim.type = "GET";
        // The mobileNo query is left empty; only the seller's member number fills the path.
        ansim.url = "api/Ansim/" + memNo(seller) + "?mobileNo=";
        ansim.cmd = "api/Ansim/%s?mobileNo=%s";
        String safeNumber = send(ansim).Result.get("data").getAsString();
        assertEquals("tel:" + safeNumber, call.getDataString());
        // The dialed number must match the lookup and differ from the seller's real mobile number.
        assertNotEquals(seller.mobileNo, safeNumber);
    }

    @Test
    public void noCallsOrOutsideTheCallHoursShowTheRefusal() throws Exception {
        sellerTakesCalls("off", "00:00~23:59");
        callerTapsCall();
        waitFor(() -> dialogShows("상대방이 전화 받기를 허용하지 않았습니다."));

        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        // Builds a window that starts two hours from now and lasts one hour, e.g. at 14:10 it is
        // "16:10~17:10", so the current time falls outside it.
        String later = LocalTime.now().plusHours(2).format(hm) + "~" + LocalTime.now().plusHours(3).format(hm);
        // Settings are per member, so the seller has to be the logged-in one again before they
        // change.
        switchTo(seller);
        callSettings("on", later);
        callerTapsCall();
        waitFor(() -> dialogShows("지금은 통화 가능 시간이 아닙니다. (통화 가능 시간 : " + later + ")"));
        // After the hours refusal, no activity has been started, so no call was placed.
        assertNull(nextStarted());
    }
}
