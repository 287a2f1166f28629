/*
 * Drives the customer-centre flows through Robolectric. centre() walks My Page to the help page,
 * and tap() plays the page's part: it finds a bridge call in the rendered HTML and invokes the
 * method of the same name on the object registered as "android". form() chains sign-up, log-in,
 * centre and tap to reach one of the three forms. Tests fill fields, pick images through
 * PickerTest, submit, and check the dialog each path ends in. lettersFiles() reads the backend's
 * private fields notices, letters and files by reflection, so the file-count check depends on
 * those exact names.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.pm5.townhero.activity.CustomerCenterActivity;
import com.pm5.townhero.activity.CustomerCenterInlnquiryActivity;
import com.pm5.townhero.activity.CustomerCenterReportBugActivity;
import com.pm5.townhero.activity.CustomerCenterSuggestActivity;
import com.pm5.townhero.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import host.Browser;

/** N1–N4: the customer centre's help page and the inquiry, suggestion and bug report it opens. */
public class CustomerCenterTest extends AppTest {

    /** My Page's 고객센터 (the logged-out or logged-in menu item): the help page. */
    private CustomerCenterActivity centre(MainActivity main, int menu) {
        // The My Page tab is opened first; the menu id passed in differs between the logged-out
        // and logged-in pages.
        click(main, R.id.main_page_my_page);
        click(main, menu);
        return open(main, CustomerCenterActivity.class);
    }

    /** The page is shown and the user taps its button that calls the app's bridge (the web engine's part). */
    private static void tap(CustomerCenterActivity centre, String bridgeCall) throws Exception {
        WebView web = centre.findViewById(R.id.activity_customer_center_webview);
        // The rendered page must contain the literal "android.<name>()" call. If the page no
        // longer offers a button, the test fails here instead of invoking a method the page never
        // calls.
        assertTrue(Browser.show(web).contains("android." + bridgeCall + "()"));
        // Fetches the object the activity registered under the JavaScript name "android", the same
        // prefix checked in the page text above.
        Object bridge = ((Browser) Shadow.extract(web)).getJavascriptInterface("android");
        // getMethod finds only public methods with no parameters, so every bridge call used here
        // must take no arguments; setAccessible lets the call go through even when the bridge's
        // class is not public.
        Method m = bridge.getClass().getMethod(bridgeCall);
        m.setAccessible(true);
        m.invoke(bridge);
        // Runs pending main-thread work, so the activity start the bridge method triggers is
        // recorded before the caller looks for it.
        idle();
    }

    /** The form the member reaches from My Page's 고객센터 through the page's button. */
    private <A extends Activity> A form(String bridgeCall, Class<A> cls) throws Exception {
        Account a = signUp("Asker");
        CustomerCenterActivity centre = centre(logIn(a), R.id.my_page_login_info_manager_center);
        tap(centre, bridgeCall);
        return open(centre, cls);
    }

    /** The files of the newest letter the customer centre got (it reads them; the app has no screen for them). */
    private List<?> lettersFiles() throws Exception {
        Object notices = field(backend, "notices");
        List<?> letters = (List<?>) field(notices, "letters");
        // The newest letter is the last element; with an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        return (List<?>) field(letters.get(letters.size() - 1), "files");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so each
        // name must be declared on that exact class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The form is sent; the dialog it ends in. */
    private static void submit(Activity form, int button, String shown) {
        click(form, button);
        // Submitting may be answered asynchronously, so this polls for the dialog; the assertion
        // then fails the test if the expected text is not showing once the wait ends.
        waitFor(() -> dialogShows(shown));
        assertTrue(dialogShows(shown));
    }

    @Test
    public void helpPageOpensInquirySuggestionAndBugReport() throws Exception {
        CustomerCenterActivity centre = centre(launch(MainActivity.class), R.id.my_page_un_login_inquiry);
        WebView web = centre.findViewById(R.id.activity_customer_center_webview);
        // The logged-out entry loads the default help page address.
        assertEquals("https://share.example/custom/html_bo/bo_help.html", shadowOf(web).getLastLoadedUrl());
        // Each pair maps a bridge method name to the activity class it must start; all three are
        // tapped in turn on the same help page.
        String[][] buttons = {{"inquiry", CustomerCenterInlnquiryActivity.class.getName()},
                {"suggest", CustomerCenterSuggestActivity.class.getName()},
                {"reportBug", CustomerCenterReportBugActivity.class.getName()}};
        for (String[] b : buttons) {
            tap(centre, b[0]);
            assertEquals(b[1], nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void helpPageTakesOnlyAPathOnItsOwnHost() throws Exception {
        // A bare path is loaded on the page's own host; the expected help entry's text appearing
        // in the rendered page shows it was accepted.
        Intent strike = new Intent(app, CustomerCenterActivity.class).putExtra("url", "/custom/html_bo/bo_help_in.html?idx=649");
        WebView web = launch(CustomerCenterActivity.class, strike).findViewById(R.id.activity_customer_center_webview);
        assertTrue(Browser.show(web).contains("경고 누적 이용 제한"));
        // Appended to a host, a value starting with "@" would turn that host into user info and
        // point the URL at other.example; the expected result is the default help page instead.
        Intent elsewhere = new Intent(app, CustomerCenterActivity.class).putExtra("url", "@other.example/custom/html_bo/bo_help.html");
        web = launch(CustomerCenterActivity.class, elsewhere).findViewById(R.id.activity_customer_center_webview);
        assertEquals("https://share.example/custom/html_bo/bo_help.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void inquiryWithEmailAndContentIsAccepted() throws Exception {
        CustomerCenterInlnquiryActivity inquiry = form("inquiry", CustomerCenterInlnquiryActivity.class);
        // The e-mail field arrives already filled in for the logged-in member.
        assertEquals("asker@test.kr", text(inquiry, R.id.activity_customer_center_inquiry_email));
        type(inquiry, R.id.activity_customer_center_inquiry_content, "결제 내역은 어디서 보나요?");
        click(inquiry, R.id.activity_customer_center_inquiry_image_btn);
        // Two images are picked, so the backend check at the end expects exactly two files.
        PickerTest.choose(inquiry, "screen.png", "error.png");
        submit(inquiry, R.id.activity_customer_center_inquiry_btn, "문의 접수가 완료되었습니다.");
        // Dismissing the completion dialog is what finishes the form with RESULT_OK.
        latestDialog().findViewById(R.id.custom_dialog_message_btn).performClick();
        assertTrue(inquiry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(inquiry).getResultCode());
        synchronized (backend) {
            // The count of two matches the two images chosen above; the read holds the backend's
            // lock.
            assertEquals(2, lettersFiles().size());
        }
    }

    @Test
    public void inquiryChecksEmailAndContent() {
        CustomerCenterInlnquiryActivity inquiry = launch(CustomerCenterInlnquiryActivity.class);
        // The cases follow the order of validation: empty e-mail, an e-mail with no dot after the
        // @, then a valid e-mail with empty content. Each expects its own message, and the same
        // form instance is reused for all three.
        String[][] cases = {{"", "", "이메일을 입력해주세요."}, {"asker@test", "", "Email형식으로 입력하세요"},
                {"asker@test.kr", "", "내용을 입력해주세요."}};
        for (String[] c : cases) {
            type(inquiry, R.id.activity_customer_center_inquiry_email, c[0]);
            type(inquiry, R.id.activity_customer_center_inquiry_content, c[1]);
            submit(inquiry, R.id.activity_customer_center_inquiry_btn, c[2]);
        }
    }

    @Test
    public void suggestionNeedsAnImage() throws Exception {
        CustomerCenterSuggestActivity suggest = form("suggest", CustomerCenterSuggestActivity.class);
        type(suggest, R.id.activity_customer_center_suggest_content, "지도에서 재능을 찾고 싶어요.");
        // Content without media is refused first. The same form then succeeds once one image is
        // picked, which shows that media is required.
        submit(suggest, R.id.activity_customer_center_suggest_btn, "이미지 또는 동영상을 추가해주세요.");
        click(suggest, R.id.activity_customer_center_suggest_image_btn);
        PickerTest.choose(suggest, "map.png");
        submit(suggest, R.id.activity_customer_center_suggest_btn, "제안 접수가 완료되었습니다.");
    }

    @Test
    public void bugReportWithAScreenshotIsAccepted() throws Exception {
        CustomerCenterReportBugActivity bug = form("reportBug", CustomerCenterReportBugActivity.class);
        type(bug, R.id.activity_customer_center_reportbug_content, "채팅 화면이 멈춰요.");
        click(bug, R.id.activity_customer_center_reportbug_image_btn);
        // A single screenshot is enough for the bug report to be accepted.
        PickerTest.choose(bug, "screen.png");
        submit(bug, R.id.activity_customer_center_reportbug_btn, "버그 접수가 완료되었습니다.");
    }
}
