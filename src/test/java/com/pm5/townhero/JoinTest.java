/*
 * Tests sign-up in JoinActivity and the terms pages it links to. Private helpers fill the form
 * step by step: ids with their server answers, passwords, phone verification with the code caught
 * from the server reply, the join-path spinner and both agreement boxes. joinAsHero chains these
 * steps to reach the finish screen. The tests follow the finish, login and tab screens by
 * launching each started intent by hand and returning results. They also check recommender points
 * on My Page, the company path from an invite link, each refusal message, the phone-code errors
 * and the two policy pages.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.pm5.townhero.activity.FinishActivity;
import com.pm5.townhero.activity.JoinActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.WebActivity;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.internal.UrlSchemeItem;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.Device;

/** L4 sign-up, L5 terms and privacy pages. */
public class JoinTest extends AppTest {

    /**
     * setText fires the field's text watchers as typing would, which is what starts the app's
     * checks.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks an item of a BetterSpinner: a tap drops its list down, a tap on the item picks it. */
    private static void pick(JoinActivity join, int id, int position) {
        BetterSpinner spinner = join.findViewById(id);
        spinner.performClick();
        idle();
        // The drop-down is the spinner's private mPopup field, read by reflection; the idle calls
        // let the list show before the pick and the choice apply after it.
        ListPopupWindow list = ReflectionHelpers.getField(spinner, "mPopup");
        list.performItemClick(position);
        idle();
    }

    /** Types the e-mail and nickname and waits for the server's answers to show (after the input pause). */
    private static void enterIds(JoinActivity join, String email, String nickName, String emailMsg) {
        type(join, R.id.join_id_edit, email);
        type(join, R.id.join_nickname_edit, nickName);
        // Moves 800 ms forward so the delayed duplicate checks fire, then waits until the e-mail
        // message matches and the nickname is reported available.
        Device.passTime(800);
        waitFor(() -> text(join, R.id.join_id_msg).equals(emailMsg)
                && text(join, R.id.join_nickname_msg).equals("사용 가능한 닉네임입니다."));
        assertEquals(emailMsg, text(join, R.id.join_id_msg));
    }

    /** Asks for the phone code; returns the code that reached the phone (the server's answer). */
    private String requestCode(JoinActivity join, String phone) {
        // A one-slot array, so the listener lambda can hand the code back.
        String[] code = new String[1];
        RequestManager.ResponseListener sms = (status, r) -> {
            // Only the mobile-auth reply that carries data counts; its data field holds the code
            // sent to the phone.
            if (r != null && "api/Member/mobileAuth/%s".equals(r.X_HERO) && r.Result.has("data")) {
                code[0] = r.Result.get("data").getAsString();
            }
        };
        RequestManager.getInstance(app).addListener(sms);
        type(join, R.id.join_phone_edit, phone);
        click(join, R.id.join_phone_btn);
        waitFor(() -> dialogShows("인증번호가 발송되었습니다."));
        // Removed only once the sent dialog shows, by which time the reply has been seen.
        RequestManager.getInstance(app).removeListener(sms);
        return code[0];
    }

    private void verifyPhone(JoinActivity join, String phone) {
        type(join, R.id.join_number_edit, requestCode(join, phone));
        click(join, R.id.join_number_btn);
        // The code the server sent must be accepted, shown by the success dialog.
        assertTrue(dialogShows("인증에 성공하였습니다."));
    }

    private static void agree(JoinActivity join) {
        ((CheckBox) join.findViewById(R.id.join_term_first_checkbox)).setChecked(true);
        ((CheckBox) join.findViewById(R.id.join_term_second_checkbox)).setChecked(true);
    }

    private static void passwords(JoinActivity join, String pw, String again) {
        type(join, R.id.join_password_edit, pw);
        type(join, R.id.join_password_edit_again, again);
    }

    private Intent finishScreen() {
        // Waits until JoinActivity starts the next screen, then takes that intent off the queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /**
     * Shared by joinAsHero and the recommender test, which logs in with it after joining.
     */
    private static final Account HERO = new Account("hero@test.kr", "abc123", "Hero", "01055551234");

    /** Fills in the rest of the form as the personal member HERO and taps 가입; returns the finish screen's intent. */
    private Intent joinAsHero(JoinActivity join) {
        enterIds(join, HERO.email, HERO.nickName, "사용 가능한 이메일입니다.");
        passwords(join, HERO.pw, HERO.pw);
        verifyPhone(join, HERO.mobileNo);
        // Position 1 of the join-path spinner passes without extra text, unlike position 5 in the
        // company test.
        pick(join, R.id.join_path_spinner, 1);
        agree(join);
        click(join, R.id.join_btn);
        return finishScreen();
    }

    @Test
    public void newUserSignsUpThenLogsInOnTheTabThatAskedForLogin() {
        MainActivity main = launch(MainActivity.class);
        // Tapping the message tab while logged out starts LoginActivity. leave pauses main so the
        // started screens can be launched by hand in its place.
        click(main, R.id.main_page_message);
        Intent loginIntent = nextStarted();
        leave(main);
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        click(login, R.id.login_join_btn);
        Intent joinIntent = nextStarted();
        leave(login);
        JoinActivity join = launch(JoinActivity.class, joinIntent);

        Intent finishIntent = joinAsHero(join);
        FinishActivity finish = launch(FinishActivity.class, finishIntent);
        assertEquals("아이디 : hero@test.kr", text(finish, R.id.add_finish_message_text));
        click(finish, R.id.join_finish_right_btn);
        // The finish screen's right button sends back a result that finishes JoinActivity, while
        // LoginActivity stays open.
        returnTo(join, finishIntent, finish);
        assertTrue(join.isFinishing());
        returnTo(login, joinIntent, join);
        assertFalse(login.isFinishing());

        type(login, R.id.login_id_edit, "hero@test.kr");
        type(login, R.id.login_password_edit, "abc123");
        click(login, R.id.login_doing_btn);
        // Logging in finishes LoginActivity. Its result sent back to main must store the nickname
        // and show the Chat fragment, the tab that asked for login.
        waitFor(login::isFinishing);
        returnTo(main, loginIntent, login);
        waitFor(() -> "Hero".equals(AppPreferences.loadLoginBasic(app).nickName));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Chat").isVisible());
    }

    /** The recommender typed in and found: on My Page the new member has POINT_IN, the recommender POINT_RECOM_IN. */
    @Test
    public void aNamedRecommenderAndTheNewMemberGetTheirPoints() throws Exception {
        Account friend = signUp("Friend");
        JoinActivity join = launch(JoinActivity.class);
        type(join, R.id.join_recommend_edit, "Friend");
        click(join, R.id.join_recommend_btn);
        // The typed recommender is looked up and, once found, echoed in the hint text.
        waitFor(() -> text(join, R.id.join_recommend_hint_text).equals("(추천인 : Friend)"));
        joinAsHero(join);
        MainActivity heroPage = logIn(HERO);
        // Balances are read from each member's My Page: 5,000 for the newcomer and 1,000 for the
        // recommender.
        waitFor(() -> text(heroPage, R.id.my_page_profile_money).equals("5,000원"));
        MainActivity friendPage = switchTo(friend);
        waitFor(() -> text(friendPage, R.id.my_page_profile_money).equals("1,000원"));
    }

    @Test
    public void companySignsUpThroughAFriendsInvitation() throws Exception {
        UrlSchemeItem link = new UrlSchemeItem();
        link.scheme = "register";
        link.memNo = memNo(signUp("Friend"));
        // An invite link with scheme register and the friend's member number reaches MainActivity
        // as the host extra, which must open the invite dialog naming that friend.
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("host", link));
        waitFor(() -> dialogShows("'Friend' 님이"));
        latestDialog().findViewById(R.id.custom_dialog_invite_btn).performClick();
        Intent joinIntent = nextStarted();
        leave(main);
        JoinActivity join = launch(JoinActivity.class, joinIntent);
        // The recommender from the link is filled in on the join screen without typing.
        waitFor(() -> text(join, R.id.join_recommend_hint_text).equals("(추천인 : Friend)"));

        enterIds(join, "shop@test.kr", "Shop", "사용 가능한 이메일입니다.");
        passwords(join, "abc123", "abc123");
        verifyPhone(join, "01055550001");
        // The second division radio takes the company path, which needs a spinner choice, a
        // company name and a business number; join-path position 5 also takes free text.
        click(join, R.id.join_division_radio_second_btn);
        pick(join, R.id.join_spinner, 1);
        type(join, R.id.join_company_name_edit, "영웅상회");
        type(join, R.id.join_company_number_edit, "1208147521");
        pick(join, R.id.join_path_spinner, 5);
        type(join, R.id.join_path_edit, "전단지");
        agree(join);
        click(join, R.id.join_btn);
        Intent finishIntent = finishScreen();
        FinishActivity finish = launch(FinishActivity.class, finishIntent);
        click(finish, R.id.add_finish_left_btn);
        returnTo(join, finishIntent, finish);
        // The left button's result tells JoinActivity finish=left.
        assertEquals("left", shadowOf(join).getResultIntent().getStringExtra("finish"));

        logIn(new Account("shop@test.kr", "abc123", "Shop", "01055550001"));
        // Logging in as the new member stores a confirm record with memType C and the company
        // fields as entered.
        ConfirmInfo.Confirm confirm = AppPreferences.loadConfirm(app);
        assertEquals("C", confirm.memType);
        assertEquals("영웅상회", confirm.companyInfo.comName);
        assertEquals("1208147521", confirm.companyInfo.businessNo);
    }

    /** The app's checks, in their order, and the server's refusals of a taken e-mail. */
    @Test
    public void joinRefusesWhatIsMissingOrTaken() {
        Account taken = signUp("Taken");
        JoinActivity join = launch(JoinActivity.class);
        enterIds(join, taken.email, "Newbie", "이미 사용중인 이메일입니다.");
        click(join, R.id.join_btn);
        // With the taken e-mail, the id is the first check that join refuses.
        assertEquals("아이디를 확인하세요.", ShadowToast.getTextOfLatestToast());

        type(join, R.id.join_id_edit, "newbie@test.kr");
        Device.passTime(800);
        waitFor(() -> text(join, R.id.join_id_msg).equals("사용 가능한 이메일입니다."));
        // Mismatched passwords are refused before the format rule is checked.
        passwords(join, "abc123", "abc124");
        click(join, R.id.join_btn);
        assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        // abcdef has no digit, so it fails the letters-and-digits 6 to 12 rule.
        passwords(join, "abcdef", "abcdef");
        click(join, R.id.join_btn);
        assertEquals("비밀번호는 영문,숫자 조합으로 6 - 12자로 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        passwords(join, "abc123", "abc123");
        click(join, R.id.join_btn);
        assertEquals("휴대폰 인증을 확인하세요.", ShadowToast.getTextOfLatestToast());

        verifyPhone(join, "01055550002");
        // The company division without company info is refused; switching back to personal moves
        // on to the missing join path.
        click(join, R.id.join_division_radio_second_btn);
        click(join, R.id.join_btn);
        assertEquals("기업정보를 확인하세요.", ShadowToast.getTextOfLatestToast());
        click(join, R.id.join_division_radio_first_btn);
        click(join, R.id.join_btn);
        assertEquals("가입경로를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        pick(join, R.id.join_path_spinner, 0);
        click(join, R.id.join_btn);
        assertEquals("약관 동의를 확인하세요.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) join.findViewById(R.id.join_term_first_checkbox)).setChecked(true);
        click(join, R.id.join_btn);
        assertEquals("개인정보 수집이용에 동의를 확인하세요.", ShadowToast.getTextOfLatestToast());

        agree(join);
        leave(join);
        signUp("Newbie");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(join);
        click(join, R.id.join_btn);
        waitFor(() -> dialogShows("이미 사용중인 이메일입니다."));
        assertNull(nextStarted());
    }

    @Test
    public void phoneCodeChecks() {
        JoinActivity join = launch(JoinActivity.class);
        // 0105555 is too short to pass the phone-number check.
        type(join, R.id.join_phone_edit, "0105555");
        click(join, R.id.join_phone_btn);
        assertTrue(dialogShows("올바른 휴대폰 번호가 아닙니다."));
        // Confirming a code before any request is refused, for 123456 and for a one-digit 0 alike.
        type(join, R.id.join_number_edit, "123456");
        click(join, R.id.join_number_btn);
        assertTrue(dialogShows("인증번호를 요청해주세요."));
        latestDialog().dismiss();
        type(join, R.id.join_number_edit, "0");
        click(join, R.id.join_number_btn);
        assertTrue(dialogShows("인증번호를 요청해주세요."));
        type(join, R.id.join_phone_edit, "010-555-123");
        click(join, R.id.join_phone_btn);
        // This refusal is awaited rather than asserted at once, since it shows only after a wait,
        // unlike the short-number check.
        waitFor(() -> dialogShows("휴대폰 번호를 확인해 주세요."));

        String code = requestCode(join, "01055550003");
        // Chooses a six-digit code sure to differ from the real one: 222222 if the code is 111111,
        // otherwise 111111.
        type(join, R.id.join_number_edit, code.equals("111111") ? "222222" : "111111");
        click(join, R.id.join_number_btn);
        assertTrue(dialogShows("인증번호가 일치하지 않습니다."));
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        JoinActivity join = launch(JoinActivity.class);
        click(join, R.id.join_term_first_text);
        WebActivity terms = launch(WebActivity.class, nextStarted());
        assertEquals("이용약관", text(terms, R.id.include_actionbar_title));
        // The terms page must load the service policy url, and its back button must finish it.
        assertEquals("https://www.policy-site.example/policyService.html",
                shadowOf((WebView) terms.findViewById(R.id.web_web_view)).getLastLoadedUrl());
        click(terms, R.id.include_actionbar_right_back_btn);
        assertTrue(terms.isFinishing());

        click(join, R.id.join_term_second_text);
        WebActivity privacy = launch(WebActivity.class, nextStarted());
        assertEquals("개인정보취급방침", text(privacy, R.id.include_actionbar_title));
        assertEquals("https://www.policy-site.example/policyPrivacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.web_web_view)).getLastLoadedUrl());
        // The system back press finishes the privacy page the same way.
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
    }
}
