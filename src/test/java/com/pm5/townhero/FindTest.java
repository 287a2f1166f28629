/*
 * Exercises finding a lost ID by phone number and resetting a lost password by e-mail, starting
 * from the login screen's find button. openFind takes the intent LoginActivity started, leaves the
 * login screen, and launches FindActivity from that intent, so each test begins on the screen the
 * app itself opened. ask() types into one field and presses one button, and the answers come back
 * as dialogs the tests wait for.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.pm5.townhero.activity.FindActivity;
import com.pm5.townhero.activity.LoginActivity;

import org.junit.Test;

/** L6 find ID, L7 find password. */
public class FindTest extends AppTest {

    /** The login screen's "찾기" opens FindActivity. */
    private FindActivity openFind() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_search_btn);
        leave(login);
        return launch(FindActivity.class, nextStarted());
    }

    private static void ask(FindActivity find, int edit, String text, int button) {
        ((EditText) find.findViewById(edit)).setText(text);
        click(find, button);
    }

    @Test
    public void findIdShowsTheEmailOfThePhone() {
        // A second account is signed up first, so the lookup must match the phone number rather
        // than return the only member.
        signUp("Other");
        Account a = signUp("Finder");
        FindActivity find = openFind();
        ask(find, R.id.find_id_edit, a.mobileNo, R.id.find_id_btn);
        waitFor(() -> dialogShows(a.email));
        // Besides the e-mail, the dialog must carry the ID-result wording.
        assertTrue(dialogShows("아이디는"));
    }

    @Test
    public void findIdAsksForAPhoneItKnows() {
        FindActivity find = openFind();
        ask(find, R.id.find_id_edit, "", R.id.find_id_btn);
        // An empty number is refused at once, without waiting for a server answer.
        assertTrue(dialogShows("가입하신 휴대폰 번호를 입력해 주세요."));
        ask(find, R.id.find_id_edit, "01099998888", R.id.find_id_btn);
        // A well-formed number with no account needs a server answer, so this message is waited
        // for.
        waitFor(() -> dialogShows("가입된 아이디가 없습니다."));
    }

    @Test
    public void findPasswordSendsATemporaryPassword() {
        Account a = signUp("Forgetful");
        FindActivity find = openFind();
        // Switches to the password-search section before its e-mail field is used.
        click(find, R.id.find_password_search_layout);
        ask(find, R.id.find_email_edit, a.email, R.id.find_password_btn);
        waitFor(() -> dialogShows(a.email + "로"));

        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_id_edit)).setText(a.email);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(a.pw);
        // Logging in with the account's original password must now fail; the warning layout
        // appearing shows the reset replaced that password.
        click(login, R.id.login_doing_btn);
        View warning = login.findViewById(R.id.login_warning_layout);
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
    }

    @Test
    public void findPasswordIgnoresNoEmailAndRefusesAnUnknownOne() {
        FindActivity find = openFind();
        click(find, R.id.find_password_search_layout);
        ask(find, R.id.find_email_edit, "", R.id.find_password_btn);
        // An empty e-mail is ignored: no dialog opens at all.
        assertNull(latestDialog());
        ask(find, R.id.find_email_edit, "nobody@test.kr", R.id.find_password_btn);
        waitFor(() -> dialogShows("가입된 이메일이 아닙니다."));
    }
}
