/*
 * Drives the member's personal-info screen end to end under Robolectric. Each test signs up or
 * logs in a member, reaches PersonalInfoActivity through My Page on MainActivity, and follows one
 * action to the screens and stored preferences it touches. The field main holds the MainActivity
 * opened by the login helpers. Later steps return results to it and read its My Page views, so a
 * helper that sets it must run before any step that uses it. The private helpers type into fields,
 * tap dialog buttons, answer the gallery picker and choose spinner entries, so each test reads as
 * a sequence of user actions with checks on shown text and AppPreferences.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;
import com.pm5.townhero.activity.CredentialsActivity;
import com.pm5.townhero.activity.HeroMoneyActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.MobileConfirmActivity;
import com.pm5.townhero.activity.NicknameChangeActivity;
import com.pm5.townhero.activity.PasswordChangeActivity;
import com.pm5.townhero.activity.PersonalInfoActivity;
import com.pm5.townhero.activity.RefundRequestActivity;
import com.pm5.townhero.activity.TalentInputActivity;
import com.pm5.townhero.activity.TalentManagerActivity;
import com.pm5.townhero.picker.PickerSelectActivity;
import com.pm5.townhero.utils.AppPreferences;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Browser;
import host.Device;

/** U1–U8: the personal-info screen opened from My Page and what it leads to. */
public class PersonalInfoTest extends AppTest {

    /**
     * Set by personalInfo(Account), by personalInfoAfterLoginWith and directly by the talent test.
     * It is read by personalInfo(String) and by tests returning to My Page, and is null until one
     * of those has run.
     */
    private MainActivity main;

    /** Logs the member in and opens 개인 정보 관리 from My Page. */
    private PersonalInfoActivity personalInfo(Account a) {
        // Kept in the field because personalInfo(String) reads main's nickname view and clicks its
        // personal-info button.
        main = logIn(a);
        return personalInfo(a.nickName);
    }

    /** The member signed in to Kakao or Naver on the phone logs in with that button on My Page's login screen. */
    private PersonalInfoActivity personalInfoAfterLoginWith(int button, String nickName) {
        // The un-login button clicked below must be showing, so this fresh MainActivity has to
        // start with nobody logged in.
        main = launch(MainActivity.class);
        click(main, R.id.main_page_my_page);
        click(main, R.id.my_page_un_login_btn);
        LoginActivity login = open(main, LoginActivity.class);
        click(login, button);
        // The social login ends by finishing the login screen. Waiting for that before handing its
        // intent back to main keeps main from checking My Page before the login has happened.
        waitFor(login::isFinishing);
        returnTo(main, login.getIntent(), login);
        // nickName is the name the faked Kakao or Naver account was given, so the wait in
        // personalInfo(String) ends only once My Page shows that account.
        return personalInfo(nickName);
    }

    private PersonalInfoActivity personalInfo(String nickName) {
        // Once the nickname text matches, My Page has loaded the logged-in member; clicking the
        // personal-info button before that could meet the logged-out layout.
        waitFor(() -> text(main, R.id.my_page_profile_nickname).equals(nickName));
        click(main, R.id.my_page_login_personal_info_btn);
        return open(main, PersonalInfoActivity.class);
    }

    /**
     * Sets the text directly rather than through key events; TextWatchers on the field still fire,
     * and the nickname check relies on that to show its message.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tapDialog(int id) {
        // Only the most recent dialog is searched, so the dialog holding this button must be the
        // last one shown; idle() follows so the work the click posts has run before the next step.
        latestDialog().findViewById(id).performClick();
        idle();
    }

    /** The gallery picker (PickerSelectActivity) hands back the chosen photo. */
    private void pickPhoto(Activity screen, File photo) {
        // Takes the activity the screen just started and checks that it is the single-item picker
        // asked for images. It then gives the screen a successful result carrying the photo's
        // absolute path under fileName, the same extras PickerSelectActivity returns in
        // PickerTest.
        Intent pick = nextStarted();
        assertEquals(PickerSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("image", pick.getStringExtra("type"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("fileName", photo.getAbsolutePath()).putExtra("type", "image"));
        idle();
    }

    /** The user drops the spinner's list down and taps the given entry. */
    private static void pick(Activity a, int id, int position) {
        ((BetterSpinner) a.findViewById(id)).performClick();
        // The spinner's dropdown is a ListPopupWindow, so its list comes from the application
        // shadow's latest popup rather than from the spinner itself.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // The adapter builds a row view just for the click, and position also serves as the row
        // id; for example, pick(info, id, 2) clicks the third entry with id 2.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** LoginActivity as My Page opens it, with the given e-mail and password tried. */
    private LoginActivity tryLogIn(String email, String pw) {
        // The type extra myPage starts the login screen the way My Page does.
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("type", "myPage"));
        type(login, R.id.login_id_edit, email);
        type(login, R.id.login_password_edit, pw);
        click(login, R.id.login_doing_btn);
        // Either outcome ends the wait: a successful login finishes the screen and a refused one
        // shows the warning layout, so callers tell them apart by isFinishing().
        waitFor(() -> login.isFinishing() || login.findViewById(R.id.login_warning_layout).getVisibility() == View.VISIBLE);
        return login;
    }

    @Test
    public void personalInfoShowsTheMembersProfile() throws Exception {
        Account a = signUp("Mina");
        PersonalInfoActivity info = personalInfo(a);
        assertEquals("Mina", text(info, R.id.personal_info_nickname_text));
        assertEquals(a.email, text(info, R.id.personal_info_email_edit));
        // A newly signed-up member is not yet verified, so the state reads as unverified.
        assertEquals("(미인증)", text(info, R.id.personal_info_confirm_state));

        click(info, R.id.include_actionbar_left_back_btn);
        // Backing out with nothing changed leaves the result canceled; the photo test shows a
        // change turns it into RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());

        verify(a);
        returnTo(main, info.getIntent(), info);
        // The test waits until the stored confirm record has a realConfValue before reopening the
        // screen, so the new screen sees the member as verified.
        waitFor(() -> !AppPreferences.loadConfirm(app).memberInfo.realConfValue.isEmpty());
        click(main, R.id.my_page_login_personal_info_btn);
        info = open(main, PersonalInfoActivity.class);
        assertEquals("(인증완료)", text(info, R.id.personal_info_confirm_state));
    }

    @Test
    public void profilePhotoIsUploadedFromGalleryAndCameraAndDeleted() throws Exception {
        Account a = signUp("Mina");
        PersonalInfoActivity info = personalInfo(a);
        String memNo = memNo(a);

        click(info, R.id.personal_info_camera_btn);
        // The picture entry of the image dialog starts the gallery picker, which pickPhoto
        // answers.
        tapDialog(R.id.custom_dialog_image_picture_layout);
        pickPhoto(info, galleryPhoto("gallery.png", Color.RED));
        // A non-empty profile name in the login-basic preferences marks the upload as done. The
        // file under that name is then fetched from the member's share folder and must hold PNG
        // data.
        waitFor(() -> !AppPreferences.loadLoginBasic(app).profileName.isEmpty());
        String fromGallery = AppPreferences.loadLoginBasic(app).profileName;
        assertTrue(Browser.fetch("https://share.townhero.co.kr/files/" + memNo + "/" + fromGallery, null).contains("PNG"));

        // The test device has no camera app, so one is registered for ACTION_IMAGE_CAPTURE with
        // the default category that implicit intents carry. Without it the camera choice would
        // have no activity to start.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takesPictures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takesPictures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, takesPictures);
        click(info, R.id.personal_info_camera_btn);
        tapDialog(R.id.custom_dialog_image_camera_layout);
        Intent capture = nextStarted();
        // the camera app saves where the app asked: the provider's "townhero" root is <external storage>/TownHero
        String shot = ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().replace("/townhero/", "TownHero/");
        // The blue image is copied to the file the capture intent named. The result delivered next
        // carries no data intent, so the photo can only come from that path.
        java.nio.file.Files.copy(galleryPhoto("shot.png", Color.BLUE).toPath(), new File(Environment.getExternalStorageDirectory(), shot).toPath());
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> !AppPreferences.loadLoginBasic(app).profileName.equals(fromGallery));
        // The camera path stores a .jpg name, unlike the PNG from the gallery, and the wait above
        // ensures it replaced the gallery name.
        assertTrue(AppPreferences.loadLoginBasic(app).profileName.endsWith(".jpg"));

        click(info, R.id.personal_info_camera_btn);
        tapDialog(R.id.custom_dialog_image_garbage_layout);
        // The trash entry deletes the photo, which empties the stored profile name.
        waitFor(() -> AppPreferences.loadLoginBasic(app).profileName.isEmpty());
        click(info, R.id.include_actionbar_left_back_btn);
        // After any photo change, backing out returns RESULT_OK, unlike the untouched case in the
        // first test.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void nicknameChangeRefusesATakenOneAndMyPageShowsTheNewOne() {
        // A second member takes the name Taken first, so Mina's change has a clash to find.
        signUp("Taken");
        Account a = signUp("Mina");
        PersonalInfoActivity info = personalInfo(a);
        click(info, R.id.personal_info_nickname_btn);
        NicknameChangeActivity n = open(info, NicknameChangeActivity.class);
        TextView msg = n.findViewById(R.id.nickname_change_msg);

        type(n, R.id.nickname_change_edit, "Taken");
        // The clock is moved on by Device.passTime before the check's message is awaited.
        Device.passTime(800);
        waitFor(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("이미 사용중인 닉네임입니다.", msg.getText().toString());
        // The confirm button is refused both while the taken name stands and, after it, with an
        // empty field, which also hides the message.
        click(n, R.id.nickname_change_right_btn);
        assertFalse(n.isFinishing());
        type(n, R.id.nickname_change_edit, "");
        assertEquals(View.INVISIBLE, msg.getVisibility());
        click(n, R.id.nickname_change_right_btn);
        assertFalse(n.isFinishing());

        type(n, R.id.nickname_change_edit, "Minji");
        Device.passTime(800);
        // The wait ends once the message no longer reports the name as taken; only then does
        // confirming show the success dialog.
        waitFor(() -> !msg.getText().toString().equals("이미 사용중인 닉네임입니다."));
        click(n, R.id.nickname_change_right_btn);
        waitFor(() -> dialogShows("닉네임이 변경되었습니다."));
        tapDialog(R.id.custom_dialog_warning_single_btn);
        // The success result is what lets the personal-info screen show the new name once it gets
        // the result back.
        assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());

        returnTo(info, n.getIntent(), n);
        assertEquals("Minji", text(info, R.id.personal_info_nickname_text));
        click(info, R.id.include_actionbar_left_back_btn);
        returnTo(main, info.getIntent(), info);
        // My Page shows the new nickname only after personal info has returned to it.
        waitFor(() -> text(main, R.id.my_page_profile_nickname).equals("Minji"));
    }

    @Test
    public void passwordChangeChecksAndTheNextLoginNeedsTheNewOne() {
        Account a = signUp("Mina");
        PersonalInfoActivity info = personalInfo(a);
        // The stored login preferences must not hold the password as plain text anywhere in their
        // string form; the same check after the change covers the new password.
        assertFalse(app.getSharedPreferences("Login", 0).getAll().toString().contains(a.pw));
        click(info, R.id.personal_info_password_btn);
        PasswordChangeActivity p = open(info, PasswordChangeActivity.class);
        // Each row holds the old, new and repeated new password, then the dialog expected. The
        // rows assume the member's password is abc123 and run through empty fields, a wrong old
        // password, a mismatched repeat, letters only, an unchanged password and finally the
        // accepted change. Only the last row succeeds and finishes the screen, so it must stay
        // last.
        String[][] tries = {
                {"", "", "", "비밀번호를 입력해주세요."},
                {"wrong1", "new123", "new123", "기존 비밀번호가 일치하지 않습니다."},
                {"abc123", "new123", "new124", "새 비밀번호와 재입력한 새 비밀번호가 일치하지 않습니다."},
                {"abc123", "abcdef", "abcdef", "비밀번호는 6 ~ 12자의 영문,숫자조합으로 입력해주세요."},
                {"abc123", "abc123", "abc123", "기존 비밀번호와 동일합니다."},
                {"abc123", "new123", "new123", "비밀번호가 변경되었습니다."}};
        for (String[] t : tries) {
            type(p, R.id.password_change_old_edit, t[0]);
            type(p, R.id.password_change_new_edit, t[1]);
            type(p, R.id.password_change_new_check_edit, t[2]);
            click(p, R.id.password_change_right_btn);
            waitFor(() -> dialogShows(t[3]));
        }
        // Only the last dialog is dismissed, which completes the accepted change.
        tapDialog(R.id.custom_dialog_warning_single_btn);
        assertTrue(p.isFinishing());
        assertFalse(app.getSharedPreferences("Login", 0).getAll().toString().contains("new123"));

        // The old password is now refused and leaves the login screen open, while the new one logs
        // in and finishes it.
        assertFalse(tryLogIn(a.email, "abc123").isFinishing());
        assertTrue(tryLogIn(a.email, "new123").isFinishing());
    }

    @Test
    public void bankAccountIsCheckedSavedAndShownForARefund() {
        Account a = signUp("Mina");
        PersonalInfoActivity info = personalInfo(a);
        // The bank list fills in later; picking before it has entries would find no row at
        // position 2.
        waitFor(() -> ((BetterSpinner) info.findViewById(R.id.personal_info_account_spinner)).getAdapter().getCount() > 0);

        // The account button checks name, bank and number in that order, and each following step
        // fills the field the last dialog asked for.
        click(info, R.id.personal_info_account_btn);
        assertTrue(dialogShows("이름을 입력해 주세요."));
        type(info, R.id.personal_info_name_edit, "김미나");
        click(info, R.id.personal_info_account_btn);
        assertTrue(dialogShows("은행을 선택해 주세요."));
        pick(info, R.id.personal_info_account_spinner, 2);
        // The shown bank name is kept for comparison with the refund screen, since nothing here
        // fixes which bank is entry 2.
        String bank = text(info, R.id.personal_info_account_spinner);
        click(info, R.id.personal_info_account_btn);
        assertTrue(dialogShows("계좌번호를 입력해 주세요."));
        type(info, R.id.personal_info_account_edit, "123-456-7890");
        click(info, R.id.personal_info_account_btn);
        waitFor(() -> dialogShows("계좌 정보가 저장되었습니다."));

        click(info, R.id.include_actionbar_left_back_btn);
        returnTo(main, info.getIntent(), info);
        click(main, R.id.my_page_login_info_manager_money);
        HeroMoneyActivity money = open(main, HeroMoneyActivity.class);
        // A hold of 0원 shows the money screen has loaded before the refund screen is opened.
        waitFor(() -> text(money, R.id.activity_hero_money_hold).equals("0원"));
        click(money, R.id.btn_refund_request);
        RefundRequestActivity refund = open(money, RefundRequestActivity.class);
        // The refund form is filled from the saved account, so the number, name and bank must all
        // match what personal info saved.
        waitFor(() -> text(refund, R.id.activity_refund_request_account).equals("123-456-7890"));
        assertEquals("김미나", text(refund, R.id.activity_refund_request_name));
        assertEquals(bank, text(refund, R.id.activity_refund_request_bank));
    }

    @Test
    public void identityCheckLiftsTheGateOnRegisteringATalent() throws Exception {
        Account a = signUp("Mina");
        // The member is logged in but not verified, so adding a talent is blocked by a dialog
        // whose right button leads to verification.
        main = logIn(a);
        click(main, R.id.my_page_login_talent_manager);
        TalentManagerActivity manager = open(main, TalentManagerActivity.class);
        click(manager, R.id.talent_manager_add_btn);
        assertTrue(dialogShows("사용자 인증을 하신 후 이용 가능합니다."));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        CredentialsActivity credentials = open(manager, CredentialsActivity.class);

        click(credentials, R.id.credentials_company);
        click(credentials, R.id.credentials_company_change_btn);
        // Company verification is refused until the personal check has been done.
        assertTrue(dialogShows("개인 인증 후 다시 시도해 주세요."));

        click(credentials, R.id.credentials_basic_btn);
        MobileConfirmActivity nice = open(credentials, MobileConfirmActivity.class);
        // The verification page in the web view is shown through the host browser before the
        // action bar's right button inside it closes the screen.
        Browser.show(nice.findViewById(R.id.mobile_confirm_web_view));
        nice.findViewById(R.id.mobile_confirm_web_include).findViewById(R.id.include_actionbar_right_back_btn).performClick();
        returnTo(credentials, nice.getIntent(), nice);
        // Once the result is back, the credentials screen shows the confirmed label with the
        // member's name and mobile number.
        assertEquals(app.getString(R.string.confirm_done), text(credentials, R.id.credentials_basic_check_text));
        assertEquals("Mina", text(credentials, R.id.credentials_basic_name_text));
        assertEquals(a.mobileNo, text(credentials, R.id.credentials_basic_tel_text));

        // Closing credentials leaves the talent manager on top, and the same add button now starts
        // TalentInputActivity instead of the dialog.
        credentials.finish();
        click(manager, R.id.talent_manager_add_btn);
        assertEquals(TalentInputActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void companyVerificationChecksTheFormAndApprovesTheCompany() throws Exception {
        Account a = signUp("Mina");
        // Verifying first meets the rule from the previous test that company verification needs
        // the personal check.
        verify(a);
        PersonalInfoActivity info = personalInfo(a);
        click(info, R.id.personal_info_confirm_layout);
        CredentialsActivity c = open(info, CredentialsActivity.class);
        waitFor(() -> ((BetterSpinner) c.findViewById(R.id.credentials_bank_spinner)).getAdapter().getCount() > 0);
        click(c, R.id.credentials_company);

        // Nine digits bring company_number_error at once. Ten digits are rejected only after a
        // wait, as an invalid business number.
        type(c, R.id.credentials_company_num_edit, "123456789");
        click(c, R.id.credentials_company_btn);
        assertTrue(dialogShows(app.getString(R.string.company_number_error)));
        type(c, R.id.credentials_company_num_edit, "1234567890");
        click(c, R.id.credentials_company_btn);
        waitFor(() -> dialogShows("유효하지 않은 사업자 번호입니다."));
        // The field is cleared so the form walk below starts with the business number missing.
        type(c, R.id.credentials_company_num_edit, "");

        // Each row is a field id, the value to put in it and the dialog the submit button shows
        // while that field is still missing, listed in the order the form checks them. A String is
        // typed, an Integer picks that spinner entry and a File is chosen through the gallery.
        // null means the id is clicked as a button; for example, the null row runs the
        // business-number check once 1234567891 has been typed.
        Object[][] form = {
                {R.id.credentials_company_spinner, 1, "기업 유형을 선택해 주세요."},
                {R.id.credentials_company_name_edit, "동네상회", "기업명을 입력해 주세요."},
                {R.id.credentials_company_num_edit, "1234567891", "사업자 번호를 입력해 주세요."},
                {R.id.credentials_company_btn, null, "기업 인증 후 다시 시도해 주세요."},
                {R.id.credentials_entrepreneur_spinner, 0, "사업자 유형을 선택해 주세요."},
                {R.id.credentials_representative_name_edit, "김미나", "대표자명을 입력해 주세요."},
                {R.id.credentials_business_condition_edit, "서비스", "업태를 입력해 주세요."},
                {R.id.credentials_business_type_edit, "생활서비스", "업종을 입력해 주세요."},
                {R.id.credentials_address_edit, "서울시 중구 세종대로 110", "사업장 주소를 입력해 주세요."},
                {R.id.credentials_email_edit, "tax@test.kr", "세금계산서 이메일을 입력해 주세요."},
                {R.id.credentials_person_charge_name_edit, "이담당", "담당자명을 입력해 주세요."},
                {R.id.credentials_person_charge_tel_edit, "01099998888", "담당자 연락처를 입력해 주세요."},
                {R.id.credentials_bank_spinner, 3, "은행을 선택해 주세요."},
                {R.id.credentials_bankbook_edit, "1002-333-444", "계좌번호를 입력해 주세요."},
                {R.id.credentials_owner_edit, "동네상회", "예금주를 입력해 주세요."},
                {R.id.credentials_card_btn, galleryPhoto("licence.png", Color.GREEN), "사업자등록증 사본을 추가해 주세요."},
                {R.id.credentials_bankbook_copy_btn, galleryPhoto("bankbook.png", Color.YELLOW), "사업자/대표자명 통장 사본을 추가해 주세요."}};
        // Each pass first submits to see the next missing field reported and then fills it, so
        // after the last row the submit goes through.
        for (Object[] step : form) {
            click(c, R.id.credentials_company_change_btn);
            // The expected text also serves as the assertion message, naming the step that failed.
            assertTrue((String) step[2], dialogShows((String) step[2]));
            int id = (Integer) step[0];
            if (step[1] instanceof String) type(c, id, (String) step[1]);
            else if (step[1] instanceof Integer) pick(c, id, (Integer) step[1]);
            else if (step[1] instanceof File) {
                click(c, id);
                tapDialog(R.id.custom_dialog_image_picture_layout);
                pickPhoto(c, (File) step[1]);
            } else {
                // Only the business-number check row reaches this branch, and its success dialog
                // must show before the next submit.
                click(c, id);
                waitFor(() -> dialogShows("인증되었습니다."));
            }
        }
        click(c, R.id.credentials_company_change_btn);
        // With every field filled, the submit sends the change request. The confirmed state stays,
        // and the button takes the change-request label.
        waitFor(() -> dialogShows("기업회원 수정요청하였습니다."));
        assertEquals("인증완료", text(c, R.id.credentials_confirm_type));
        assertEquals("기업회원 수정요청", text(c, R.id.credentials_company_change_btn));

        // Submitting on the personal tab reports personal verification success and hides the
        // company layout.
        click(c, R.id.credentials_personal);
        click(c, R.id.credentials_person_change_btn);
        waitFor(() -> dialogShows("개인 인증에 성공하였습니다."));
        assertEquals(View.GONE, c.findViewById(R.id.credentials_company_layout).getVisibility());
        c.finish();
        returnTo(info, c.getIntent(), c);
        // Personal info still reads as verified after credentials closes.
        assertEquals("(인증완료)", text(info, R.id.personal_info_confirm_state));
    }

    @Test
    public void logoutClearsTheSessionAndMyPageOffersLogin() {
        Account a = signUp("Mina");
        PersonalInfoActivity info = personalInfo(a);
        click(info, R.id.personal_info_logout_btn);
        assertTrue(dialogShows("로그아웃 하시겠습니까?"));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(info::isFinishing);
        // The logout extra in the result is what My Page acts on, and the checks after returning
        // to main confirm its logged-out layout; the stored access token is already gone.
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("logout", false));
        assertNull(AppPreferences.loadLogin(app).access_token);

        returnTo(main, info.getIntent(), info);
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_page_un_login_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_page_login_layout).getVisibility());
    }

    @Test
    public void kakaoMemberLogsOutOfKakaoToo() {
        // The Kakao SDK is given an account before login, so the Kakao button logs in as that
        // nickname.
        KakaoSDK.setAccount(4242L, "카카오영웅", "");
        PersonalInfoActivity info = personalInfoAfterLoginWith(R.id.login_kakao_btn, "카카오영웅");
        assertEquals("Kakao 계정", text(main, R.id.my_page_profile_id));
        assertEquals("Kakao 계정", text(info, R.id.personal_info_email_edit));
        // A Kakao member has no password here, so the email field shows the account label and the
        // password row cannot be clicked.
        assertFalse(info.findViewById(R.id.personal_info_password_btn).isClickable());

        click(info, R.id.personal_info_logout_btn);
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(info::isFinishing);
        // Logging out closes the Kakao session as well as clearing the app's token.
        assertFalse(Session.getCurrentSession().isOpened());
        assertNull(AppPreferences.loadLogin(app).access_token);
    }

    @Test
    public void withdrawalRemovesTheMember() {
        Account a = signUp("Mina");
        PersonalInfoActivity info = personalInfo(a);
        click(info, R.id.personal_info_withdraw_btn);
        tapDialog(R.id.custom_dialog_withdraw_right_btn);
        waitFor(info::isFinishing);
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("logout", false));

        // After withdrawal, the same email and password are refused.
        assertFalse(tryLogIn(a.email, a.pw).isFinishing());
    }

    @Test
    public void naverMemberWithdrawalDeletesTheNaverToken() {
        OAuthLogin.setAccount("naver-77", "네이버영웅", "naver@test.kr");
        PersonalInfoActivity info = personalInfoAfterLoginWith(R.id.login_naver_btn, "네이버영웅");
        // The member number is kept so the later Naver login can be shown to produce a different
        // member.
        String memNoBefore = AppPreferences.loadLogin(app).memNo;
        click(info, R.id.personal_info_withdraw_btn);
        tapDialog(R.id.custom_dialog_withdraw_right_btn);
        waitFor(info::isFinishing);
        // The finished screen is left before waiting for the Naver access token to be deleted.
        leave(info);
        waitFor(() -> OAuthLogin.getInstance().getAccessToken(app) == null);

        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(login, R.id.login_naver_btn);
        waitFor(login::isFinishing);
        // Logging in again with the same Naver account gives a new member number, so the withdrawn
        // member was not reused.
        assertNotEquals(memNoBefore, AppPreferences.loadLogin(app).memNo);
    }
}
