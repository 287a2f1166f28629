/*
 * Tests e-mail, Kakao and Naver login started from main-screen tabs that need a member. loginFrom
 * and loggedIn share the fields main and request, so loginFrom must run before loggedIn. loginFrom
 * captures the intent the tab starts and launches the login screen from it. loggedIn hands the
 * login screen's result back to main and waits until the member's nickname is stored. The SNS
 * tests preset an account on the Kakao or Naver SDK class before tapping, and then log in a second
 * time to check that the same member number comes back.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kakao.auth.KakaoSDK;
import com.nhn.android.naverlogin.OAuthLogin;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.utils.AppPreferences;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

/** L1 e-mail login, L2 Kakao login, L3 Naver login. */
public class LoginTest extends AppTest {

    /**
     * The main screen and the intent that opened the login screen, which loggedIn needs to deliver
     * the result.
     */
    private MainActivity main;
    private Intent request;

    /** The main screen's tab that needs a login opens LoginActivity. */
    private LoginActivity loginFrom(int tab) {
        main = launch(MainActivity.class);
        click(main, tab);
        request = nextStarted();
        leave(main);
        return launch(LoginActivity.class, request);
    }

    /**
     * The login screen has closed with a login: the system hands the result to the main screen,
     * which loads the member, and destroys the login screen.
     */
    private void loggedIn(LoginActivity login) {
        // Waits for the login screen to finish before its result is passed back; a result
        // delivered earlier would not be the final one.
        waitFor(login::isFinishing);
        returnTo(main, request, login);
        // Finishing alone does not run onDestroy here, so it is called directly, as the system
        // would do after the result.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login);
        // A non-empty stored nickname shows that the main screen has finished loading the member.
        waitFor(() -> !TextUtils.isEmpty(AppPreferences.loadLoginBasic(app).nickName));
    }

    private static void enter(LoginActivity login, String id, String pw) {
        ((EditText) login.findViewById(R.id.login_id_edit)).setText(id);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(pw);
        // Filling both fields and tapping the login button is the whole e-mail login; callers
        // check the outcome afterwards.
        click(login, R.id.login_doing_btn);
    }

    @Test
    public void emailLoginLoadsTheSettingsAndOpensTheTab() throws Exception {
        Account a = signUp("Hero");
        LoginActivity login = loginFrom(R.id.main_page_anger);
        enter(login, a.email, a.pw);
        loggedIn(login);
        assertEquals("Hero", AppPreferences.loadLoginBasic(app).nickName);
        assertEquals(memNo(a), AppPreferences.loadLogin(app).memNo);
        // After the login, the saved filter's sort and the stored notice text must also be in
        // place.
        assertEquals("distance", AppPreferences.loadFilter(app).sort);
        assertTrue(AppPreferences.loadNoticeString(app).contains("\"callPossTime\":\"09:00~18:00\""));
        // The tab tapped before login is the one shown after it.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Angel").isVisible());
    }

    @Test
    public void wrongOrMissingPasswordShowsTheWarning() {
        Account a = signUp("Hero");
        LoginActivity login = loginFrom(R.id.main_page_message);
        View warning = login.findViewById(R.id.login_warning_layout);
        enter(login, a.email, "");
        // An empty password is rejected at once, with no server round trip, so no wait is needed.
        assertEquals(View.VISIBLE, warning.getVisibility());
        // Hiding the warning again means that only the second attempt can make it visible.
        warning.setVisibility(View.INVISIBLE);
        // A wrong password is only rejected by the server's answer, hence the wait.
        enter(login, a.email, "abc124");
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertFalse(login.isFinishing());
        assertTrue(TextUtils.isEmpty(AppPreferences.loadLogin(app).access_token));
    }

    @Test
    public void kakaoAccountSignsUpOnFirstLoginAndLogsInOnTheNext() {
        LoginActivity login = loginFrom(R.id.main_page_message);
        click(login, R.id.login_kakao_btn);
        // With no SDK account set, the Kakao tap does not finish the login screen.
        assertFalse(login.isFinishing());

        KakaoSDK.setAccount(4242L, "카카오영웅", "kakao@test.kr");
        click(login, R.id.login_kakao_btn);
        loggedIn(login);
        assertEquals("카카오영웅", AppPreferences.loadLoginBasic(app).nickName);
        assertEquals("kakao", AppPreferences.loadLoginBasic(app).thirdPartyProvider);
        String memNo = AppPreferences.loadLogin(app).memNo;

        // A second login from a new login screen must return the same member number, which shows
        // that no second sign-up took place.
        LoginActivity again = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(again, R.id.login_kakao_btn);
        waitFor(again::isFinishing);
        assertEquals(memNo, AppPreferences.loadLogin(app).memNo);
    }

    @Test
    public void naverAccountSignsUpOnFirstLoginAndLogsInOnTheNext() {
        // The Naver account is set before the first tap, so the very first attempt signs up.
        OAuthLogin.setAccount("naver-77", "네이버영웅", "naver@test.kr");
        LoginActivity login = loginFrom(R.id.main_page_message);
        click(login, R.id.login_naver_btn);
        loggedIn(login);
        assertEquals("네이버영웅", AppPreferences.loadLoginBasic(app).nickName);
        assertEquals("naver", AppPreferences.loadLoginBasic(app).thirdPartyProvider);
        String memNo = AppPreferences.loadLogin(app).memNo;

        LoginActivity again = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(again, R.id.login_naver_btn);
        waitFor(again::isFinishing);
        assertEquals(memNo, AppPreferences.loadLogin(app).memNo);
    }

    @Test
    public void snsSignUpRefusedShowsTheServersMessage() {
        signUp("Taken");
        // The Kakao account reuses the nickname already taken by the signUp above, so the server
        // refuses the sign-up and its message is shown in a dialog.
        KakaoSDK.setAccount(4343L, "Taken", "");
        LoginActivity login = loginFrom(R.id.main_page_message);
        click(login, R.id.login_kakao_btn);
        waitFor(() -> dialogShows("이미 사용중인 닉네임입니다."));
        assertFalse(login.isFinishing());
    }
}
