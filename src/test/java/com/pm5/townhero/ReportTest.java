/*
 * Tests reporting a member from their talent and reading the reports on My Page. twoMembers sets
 * the shared accounts, talent and main screen and must run first; reportForm opens the form from
 * the talent detail. reportList opens the report manager on a tab and keeps it in the manager
 * field for the later detail and delete steps. One test files a report through the form with
 * photos from the picker, one checks the form's required fields in order, and one posts a report
 * straight to the API, then reads and deletes it.
 */
package com.pm5.townhero;

import static com.pm5.townhero.TalentTest.tapDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.ReportActivity;
import com.pm5.townhero.activity.ReportDetailActivity;
import com.pm5.townhero.activity.ReportManagerActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.TalentReportRequest;

import org.junit.Test;

import java.util.ArrayList;

/** R1–R3: reporting a member, my reports and the reports against me, a report's detail. */
public class ReportTest extends AppTest {

    private Account reporter;
    private Account target;
    private String talentNo;
    private MainActivity main;
    private ReportManagerActivity manager;

    /** The target offers a talent; the reporter is logged in on the phone. */
    private void twoMembers() throws Exception {
        // The target logs in only to register a talent, which gives the report form a detail
        // screen to be opened from.
        target = signUp("Target");
        verify(target);
        logIn(target);
        talentNo = registerTalent("집 청소", 20000);
        reporter = signUp("Reporter");
        verify(reporter);
        // Leaves the reporter logged in and keeps the returned main screen for reportList.
        main = switchTo(reporter);
    }

    /** The talent's detail → 신고 (the screen the app opens it from, with its intent). */
    private ReportActivity reportForm() {
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        // The scroll view becomes visible once the talent has loaded, so the report button is
        // clicked only after that.
        waitFor(() -> d.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        click(d, R.id.talent_detail_report_btn);
        return open(d, ReportActivity.class);
    }

    /** My Page → 신고내역, on the given tab (0 my reports, 1 reports against me), once its list has loaded. */
    private ListView reportList(int tab) {
        click(main, R.id.main_page_my_page);
        click(main, R.id.my_page_login_info_manager_report);
        manager = open(main, ReportManagerActivity.class);
        // Each tab has its own header layout; the pager's current item must then equal the tab
        // number.
        click(manager, tab == 0 ? R.id.report_list_layout_1 : R.id.report_list_layout_2);
        assertEquals(tab, ((ViewPager) manager.findViewById(R.id.report_list_view_pager)).getCurrentItem());
        ListView list = manager.findViewById(tab == 0 ? R.id.report_list_view : R.id.reported_list_view);
        // Waits until the list has a row, so it is used only where at least one report exists.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aMemberReportsAnotherWithAPhoto() throws Exception {
        twoMembers();
        ReportActivity form = reportForm();
        type(form, R.id.talent_report_title_edit, "욕설");
        type(form, R.id.talent_report_content_edit, "채팅에서 욕설을 했습니다.");
        click(form, R.id.talent_report_image_btn);
        // Two images are chosen, which the target later sees as two pages in the detail's pager.
        PickerTest.choose(form, "chat.png", "profile.png");
        click(form, R.id.talent_report_btn);
        waitFor(() -> dialogShows("신고 접수가 완료되었습니다."));
        tapDialog(R.id.custom_dialog_message_btn);
        // Confirming the dialog closes the form with RESULT_OK for the screen that opened it.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        main = switchTo(target);
        View against = row(reportList(1), 0);
        assertEquals("욕설", text(against, R.id.adapter_report_title));
        // A new report is in the received state, shown as 접수.
        assertEquals("접수", text(against, R.id.adapter_report_type));
        against.findViewById(R.id.adapter_report_layout).performClick();
        ReportDetailActivity detail = open(manager, ReportDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.report_detail_scroll_view).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.report_detail_view_pager)).getAdapter().getCount());
    }

    @Test
    public void theFormAsksForTitleContentAndAPhoto() throws Exception {
        twoMembers();
        ReportActivity form = reportForm();
        // Each press shows the first missing field, in the order title, content, then image or
        // video, and the form stays open.
        click(form, R.id.talent_report_btn);
        assertTrue(dialogShows("제목을 입력해주세요."));
        type(form, R.id.talent_report_title_edit, "욕설");
        click(form, R.id.talent_report_btn);
        assertTrue(dialogShows("내용을 입력해주세요."));
        type(form, R.id.talent_report_content_edit, "채팅에서 욕설을 했습니다.");
        click(form, R.id.talent_report_btn);
        assertTrue(dialogShows("이미지 또는 동영상을 추가해주세요."));
        assertFalse(form.isFinishing());
    }

    @Test
    public void myReportShowsItsDetailAndIsDeleted() throws Exception {
        twoMembers();
        TalentReportRequest r = new TalentReportRequest();
        // A report built by hand with one gallery image, so the detail pager later shows exactly
        // one page.
        r.subject = "노쇼";
        r.contents = "약속 시간에 오지 않았습니다.";
        TalentReportRequest.Gallery g = new TalentReportRequest.Gallery();
        g.path = galleryPhoto("proof.png", 0xFF007C84).getAbsolutePath();
        g.type = "image";
        r.gallery = new ArrayList<>(java.util.Collections.singletonList(g));
        BaseRequest post = new BaseRequest();
        post.type = "POST";
        // The url ends in the target's member number, and the upload goes out under the reporter's
        // login.
        post.url = "api/Report/singo/" + memNo(target);
        assertEquals("success", upload(post, r).Result.get("code").getAsString());

        ListView mine = reportList(0);
        View row = row(mine, 0);
        assertEquals("노쇼", text(row, R.id.adapter_report_title));
        assertEquals("접수", text(row, R.id.adapter_report_type));
        row.findViewById(R.id.adapter_report_layout).performClick();
        ReportDetailActivity detail = open(manager, ReportDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.report_detail_scroll_view).getVisibility() == View.VISIBLE);
        assertEquals("노쇼", text(detail, R.id.report_detail_subject));
        assertEquals("약속 시간에 오지 않았습니다.", text(detail, R.id.report_detail_contents));
        assertEquals("Target", text(detail, R.id.report_detail_nickname));
        // The state is compared with the app's accept string resource rather than a fixed text.
        assertEquals(app.getString(R.string.accept), text(detail, R.id.report_detail_state_text));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.report_detail_view_pager)).getAdapter().getCount());

        leave(detail);
        // Resumes the manager by hand after the detail is left, as returning to it would, before
        // its row's delete button is used.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(manager);
        idle();
        row(mine, 0).findViewById(R.id.adapter_report_delete).performClick();
        assertTrue(dialogShows("해당 내역을 삭제하시겠습니까?"));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        // Deleting the only report empties the list and shows the no-reports layout.
        waitFor(() -> mine.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.report_no_layout).getVisibility());
    }
}
