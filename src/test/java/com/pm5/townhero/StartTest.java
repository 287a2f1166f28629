/*
 * Checks start-up: the application's setup, the intro screen with its first-run guide and later
 * server pages, the permission, GPS and version checks, how launch extras reach MainActivity, and
 * MainActivity's tabs and logged-out My Page. The intro runs against the host.Device fake, whose
 * surfaces and clock the test drives. The stored intro-played flag decides which page set shows: a
 * four-page guide on a first run, three server pages on later runs.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pm5.townhero.activity.CustomerCenterActivity;
import com.pm5.townhero.activity.IntroActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.NoticeActivity;
import com.pm5.townhero.model.internal.UrlSchemeItem;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import host.Device;

/** S1–S4 start-up, M1 the tab host, M11 My Page logged out. */
public class StartTest extends AppTest {

    /**
     * Launches the intro as the launcher does and lets its sound play out (on a later run, after
     * the server's intro pages have arrived, as they do on a phone well within the sound).
     */
    static IntroActivity startIntro(Intent intent) {
        // The method is static, so it gets the application from RuntimeEnvironment.
        Application app = RuntimeEnvironment.getApplication();
        IntroActivity intro = launch(IntroActivity.class, intent.setClass(app, IntroActivity.class));
        // Surfaces are created before any time passes, so the intro sound can play.
        Device.createSurfaces(intro);
        if (AppPreferences.loadIntroBasicPlay(app)) {
            // On a later run the test waits for the server pages before the sound ends, so the
            // pager is filled when the intro moves on.
            waitFor(() -> pager(intro).getAdapter().getCount() > 0);
        }
        // Passing a second beyond the sound's length, then idling, runs whatever the intro does
        // once the sound is over.
        Device.passTime(Device.SOUND_LENGTH + 1000);
        idle();
        return intro;
    }

    private static ViewPager pager(IntroActivity intro) {
        return intro.findViewById(R.id.intro_view_pager);
    }

    /** Taps every page of the first-run guide and its button; returns what the intro started. */
    static Intent walkGuide(IntroActivity intro) {
        // Each tap on page i moves the pager to i + 1 (0 to 1, 1 to 2, 2 to 3), and the final
        // button sits on the last page.
        for (int i = 0; i < 3; i++) {
            pager(intro).findViewWithTag(i).performClick();
            idle();
            assertEquals(i + 1, pager(intro).getCurrentItem());
        }
        click(intro, R.id.adapter_intro_basic_btn);
        // This is null when the intro started nothing, as with GPS off.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void processStartSetsUpTheApp() {
        assertSame(app, GlobalApplication.getInstance());
        assertEquals("1.0", GlobalApplication.deviceId);
        // The FCM token stored at process start equals the one Firebase reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppPreferences.loadFcmToken(app));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("shareTalent")).isEmpty());
    }

    @Test
    public void firstRunWalksTheGuideToMain() {
        IntroActivity intro = startIntro(new Intent(Intent.ACTION_MAIN));
        // A first run shows four guide pages, opens MainActivity, finishes the intro and stores
        // the intro-played flag.
        assertEquals(4, pager(intro).getAdapter().getCount());
        Intent main = walkGuide(intro);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertTrue(AppPreferences.loadIntroBasicPlay(app));
    }

    @Test
    public void laterRunShowsTheServersIntroPages() {
        AppPreferences.saveIntroBasicPlay(app, true);
        IntroActivity intro = startIntro(new Intent(Intent.ACTION_MAIN));
        // A later run shows three server pages; taps on the first two start nothing, and only the
        // last opens MainActivity.
        assertEquals(3, pager(intro).getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            pager(intro).findViewWithTag(i).performClick();
            idle();
            assertNull(nextStarted());
        }
        pager(intro).findViewWithTag(2).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionEndsTheIntro() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Denying fine location makes the intro end the process, which ShadowProcess records as
        // killed, and nothing is started.
        assertTrue(endsProcess(() -> startIntro(new Intent(Intent.ACTION_MAIN))));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(nextStarted());
    }

    @Test
    public void gpsOffShowsTheGpsDialog() {
        Device.gpsOff(app);
        IntroActivity intro = startIntro(new Intent(Intent.ACTION_MAIN));
        // With GPS off, the guide's button starts nothing and shows the gps_check dialog.
        assertNull(walkGuide(intro));
        assertTrue(dialogShows(app.getString(R.string.gps_check)));
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() {
        // A server version of 99.0 makes the intro show the update dialog and start nothing.
        backend.announceAppVersion("99.0");
        AppPreferences.saveIntroBasicPlay(app, true);
        startIntro(new Intent(Intent.ACTION_MAIN));
        assertTrue(dialogShows("업데이트"));
        assertNull(nextStarted());
    }

    @Test
    public void notificationExtrasAreHandedToMain() {
        IntroActivity intro = startIntro(new Intent(Intent.ACTION_MAIN)
                .putExtra("type", "app").putExtra("urlScheme", "townhero://talent/7"));
        Intent main = walkGuide(intro);
        assertEquals("app", main.getStringExtra("notification"));
        UrlSchemeItem item = (UrlSchemeItem) main.getSerializableExtra("urlScheme");
        assertEquals("talent/7", item.scheme);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void linkExtrasAreHandedToMainAsHost() {
        IntroActivity intro = startIntro(new Intent(Intent.ACTION_MAIN)
                .putExtra("host", "profile").putExtra("memNo", "3"));
        Intent main = walkGuide(intro);
        UrlSchemeItem item = (UrlSchemeItem) main.getSerializableExtra("host");
        assertEquals("profile", item.scheme);
        assertEquals("3", item.memNo);
    }

    /**
     * Returns the visible fragment or null, so tests can assert with assertNotNull and assertNull.
     */
    private static Fragment shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && !f.isHidden() ? f : null;
    }

    @Test
    public void tabsSwitchAndChatAsksALoggedOutUserToLogIn() {
        MainActivity main = launch(MainActivity.class);
        assertNotNull(shown(main, "Home"));
        click(main, R.id.main_page_category);
        assertNotNull(shown(main, "Category"));
        assertNull(shown(main, "Home"));

        // For a visitor the message tab starts LoginActivity with type=chat and never shows the
        // Chat tab.
        click(main, R.id.main_page_message);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("chat", login.getStringExtra("type"));
        assertNull(shown(main, "Chat"));

        // The angel tab likewise starts a screen with type=angel.
        click(main, R.id.main_page_anger);
        assertEquals("angel", nextStarted().getStringExtra("type"));
    }

    @Test
    public void myPageLoggedOutOffersLoginNoticesAndHelp() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_page_my_page);
        assertNotNull(shown(main, "MyPage"));
        // A visitor's My Page shows the logged-out layout, whose buttons open login (type=myPage),
        // notices and the customer centre.
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_page_un_login_layout).getVisibility());

        click(main, R.id.my_page_un_login_btn);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("myPage", login.getStringExtra("type"));
        click(main, R.id.my_page_un_login_notice);
        assertEquals(NoticeActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.my_page_un_login_inquiry);
        assertEquals(CustomerCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
