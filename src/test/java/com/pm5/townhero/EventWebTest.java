/*
 * Checks that the event page's bridge call reaches the server and that the answer goes back into
 * the page as a JavaScript callback. runEventPage opens the event screen with a title and an
 * address, renders the page, waits until the web view's last loaded URL is a javascript: call, and
 * returns it. The callback is compared for a logged-in member whose talent alert was first turned
 * off, and for a visitor who is not logged in.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pm5.townhero.activity.EventWebActivity;
import com.pm5.townhero.model.request.BaseRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Browser;

/** M12 an event page (the home popup's link) calls the API through the app's bridge and gets the answer back. */
public class EventWebTest extends AppTest {

    /** The event page opened as the home popup opens it; returns the script the app ran back in the page. */
    private String runEventPage() throws Exception {
        EventWebActivity event = launch(EventWebActivity.class, new Intent(app, EventWebActivity.class)
                .putExtra("title", "새 재능 알림 이벤트").putExtra("url", "https://share.townhero.co.kr/files/system/event1.html"));
        // The title extra shows in the included action bar's title view.
        assertEquals("새 재능 알림 이벤트", SearchTest.text(event.findViewById(R.id.event_web_include), R.id.include_actionbar_title));
        WebView web = event.findViewById(R.id.event_web_view);
        Browser.show(web);
        // The toast text carries the request URL with flag=on, which proves the page's call
        // reached the app.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("api/Member/notification/Talent?flag=on"));
        // The callback is loaded only after the request is answered, so the test polls for a
        // javascript: URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        return shadowOf(web).getLastLoadedUrl();
    }

    private BaseRequest talentAlerts(String flag) {
        BaseRequest r = new BaseRequest();
        r.type = "PUT";
        r.url = "api/Member/notification/Talent?flag=" + flag;
        // cmd holds the pattern with %s, while url holds the concrete path for this flag.
        r.cmd = "api/Member/notification/%s";
        return r;
    }

    @Test
    public void theEventPageTurnsTheMembersTalentAlertsOnAndHearsBack() throws Exception {
        logIn(signUp("Member"));
        // Alerts are turned off first, so an "on" value later can only come from the page's call.
        send(talentAlerts("off"));
        String callback = runEventPage();
        // The callback is eventJoined with 1 first, the server's JSON answer second, and true
        // last; the message argument prints the whole callback if the assertion fails.
        assertTrue(callback, callback.startsWith("javascript:eventJoined(1,{\"code\":\"success\""));
        assertTrue(callback.contains("\"data\":\"on\""));
        assertTrue(callback.endsWith(",true)"));
        BaseRequest settings = new BaseRequest();
        settings.type = "GET";
        settings.url = "api/Member/notification";
        settings.cmd = "api/Member/notification";
        // The stored setting reads back as "1", so the change persisted on the server rather than
        // only being echoed in the answer.
        assertEquals("1", send(settings).Result.getAsJsonObject("data").get("isPushTalent").getAsString());
    }

    @Test
    public void aLoggedOutVisitorHearsTheRefusal() throws Exception {
        String callback = runEventPage();
        // Without a login, the callback carries the refusal message and ends with false.
        assertTrue(callback, callback.contains("로그인이 필요합니다."));
        assertTrue(callback.endsWith(",false)"));
    }
}
