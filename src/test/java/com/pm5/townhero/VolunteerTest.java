/*
 * Checks a help request from a visitor's and a volunteer's side and the volunteer's own list of
 * applications. aRequestIsOpen must run first: it fills asker, helper and helpNo and leaves the
 * helper logged in. main always holds the MainActivity returned by the latest logIn or switchTo,
 * because myApplications clicks through it; each test reassigns it after switching members.
 * Volunteering runs from SupportActivity's support panel to VolunteerRegisterActivity, which ends
 * by starting FinishActivity, after which VolunteerManagerActivity, VolunteerDetailActivity and
 * TalentActivity in "apply" mode show, change or cancel the offer.
 */
package com.pm5.townhero;

import static com.pm5.townhero.HelpTest.row;
import static com.pm5.townhero.HelpTest.type;
import static com.pm5.townhero.TalentTest.pick;
import static com.pm5.townhero.TalentTest.tapDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.kakao.kakaolink.v2.KakaoLinkService;
import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.FinishActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.ReportActivity;
import com.pm5.townhero.activity.SupportActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.VolunteerDetailActivity;
import com.pm5.townhero.activity.VolunteerManagerActivity;
import com.pm5.townhero.activity.VolunteerRegisterActivity;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.Test;

/** H1, H2, H9–H11: a help request as visitors and volunteers see it, and the volunteer's applications. */
public class VolunteerTest extends AppTest {

    /**
     * Reassigned from every switchTo, since a stale MainActivity would belong to the member logged
     * in before.
     */
    private MainActivity main;
    private Account asker, helper;
    private String helpNo;

    /** Asker (verified) has asked for help; Helper is logged in on the phone after (verified or not). */
    private void aRequestIsOpen(boolean helperVerified) throws Exception {
        asker = signUp("Asker");
        verify(asker);
        main = logIn(asker);
        // Created while the asker is logged in, so the asker owns the request and the helper can
        // volunteer for it.
        helpNo = requestHelp("장보기 부탁드려요");
        helper = signUp("Helper");
        // Left unverified only for the panel test, which needs the refusal for unverified members.
        if (helperVerified) verify(helper);
        main = switchTo(helper);
    }

    /** SupportActivity as lists open it (helpNo), once its detail has arrived. */
    private SupportActivity detail(String no) {
        SupportActivity s = launch(SupportActivity.class, new Intent(app, SupportActivity.class).putExtra("helpNo", no));
        // The top layout becomes visible only once the request's detail has arrived; tests read
        // fields only after this.
        waitFor(() -> s.findViewById(R.id.support_input_top_layout).getVisibility() == View.VISIBLE);
        return s;
    }

    /**
     * Overload for View arguments such as list rows, forwarding to HelpTest.text; Activity
     * arguments still go to the inherited text method.
     */
    private static String text(View v, int id) {
        return HelpTest.text(v, id);
    }

    /** My Page → 지원 내역. */
    private VolunteerManagerActivity myApplications() {
        // Clicks through the current main, so main must belong to the logged-in member; the
        // activity is then launched from the intent that click started.
        click(main, R.id.my_page_login_help_volunteer);
        return launch(VolunteerManagerActivity.class, nextStarted());
    }

    private void finishedWith(String type) {
        // Registration finishes asynchronously, so this waits for the started activity, then
        // checks it is FinishActivity and that its FinishItem carries the given type.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent finish = nextStarted();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(type, ((FinishItem) finish.getSerializableExtra("finish")).type);
    }

    @Test
    public void aVisitorSeesTheHelpRequestAndAMemberKeepsSharesAndReportsIt() throws Exception {
        aRequestIsOpen(true);
        // Logging out turns the helper into a visitor, who may read the request but not keep it.
        AppPreferences.clearLogin(app);
        SupportActivity s = detail(helpNo);
        assertEquals("장보기 부탁드려요", text(s, R.id.help_request_detail_view_title_text));
        assertEquals("장보기 부탁드려요 도와주세요.", text(s, R.id.help_request_detail_view_explain_content));
        assertEquals("주말 오후", text(s, R.id.help_request_detail_view_date_content));
        assertEquals("명동", text(s, R.id.help_request_detail_view_location_text));
        // The distance is computed between the request's place and the emulated device and shows
        // as "0m".
        assertEquals("0m", text(s, R.id.help_request_detail_view_distance_text));
        assertTrue(text(s, R.id.help_request_detail_view_publish_content).startsWith("~ 20"));
        assertTrue(text(s, R.id.help_request_detail_view_id_layout).startsWith("Asker · 마지막 접속 : "));
        assertEquals("1/1", text(s, R.id.help_request_detail_view_view_pager_count));
        click(s, R.id.help_request_detail_view_zzim_btn);
        // A visitor's keep tap opens the login screen instead of keeping the request.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        leave(s);

        main = switchTo(helper);
        SupportActivity m = detail(helpNo);
        click(m, R.id.help_request_detail_view_zzim_btn);
        // The keep button turns selected only after the server answers, hence the wait.
        waitFor(() -> m.findViewById(R.id.help_request_detail_view_zzim_btn).isSelected());
        click(m, R.id.help_request_detail_view_share_btn);
        tapDialog(R.id.custom_dialog_share_kakao_layout);
        // The shared link is the fixed prefix plus the Base64 (NO_WRAP, so no trailing newline) of
        // "H-" followed by the request number.
        assertEquals("https://share.app.example/applink/" + Base64.encodeToString(("H-" + helpNo).getBytes(), Base64.NO_WRAP),
                KakaoLinkService.lastSentTemplate().getContentObject().getLink().getWebUrl());
        tapDialog(R.id.custom_dialog_share_btn);
        click(m, R.id.help_request_detail_view_report_btn);
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the asker's member number, so the report targets the
        // request's author.
        assertEquals(memNo(asker), report.getStringExtra("memNo"));
        click(m, R.id.support_input_bottom_talk_btn);
        Intent chat = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Asker", chat.getStringExtra("nickName"));
        leave(m);
        // A fresh detail still shows the keep, so it was stored on the server, not only in the
        // closed activity.
        assertTrue(detail(helpNo).findViewById(R.id.help_request_detail_view_zzim_btn).isSelected());
    }

    /** The volunteer opens the support panel and taps "다음". */
    private void next(SupportActivity s) {
        // Opening the panel comes first; the next button lies inside it.
        click(s, R.id.support_input_bottom_support_btn);
        click(s, R.id.support_input_bottom_next_btn);
    }

    @Test
    public void volunteeringWithANewOfferShowsItUnderApplying() throws Exception {
        aRequestIsOpen(true);
        SupportActivity s = detail(helpNo);
        next(s);
        VolunteerRegisterActivity in = open(s, VolunteerRegisterActivity.class);
        assertEquals("Helper님의 지원서", text(in, R.id.volunteer_register_title_edit));
        assertEquals("서울특별시 중구 명동", text(in, R.id.volunteer_register_location_basic_text));
        type(in, R.id.volunteer_register_price_payment_edit, "15000");
        type(in, R.id.volunteer_register_as_edit, "작업 전 전액 환불");
        // Clearing the prefilled title makes the form refuse submission with a dialog and start
        // nothing.
        type(in, R.id.volunteer_register_title_edit, "");
        click(in, R.id.volunteer_register_input_btn);
        assertTrue(dialogShows("제목을 입력해주세요."));
        assertNull(nextStarted());

        type(in, R.id.volunteer_register_title_edit, "장보기 해 드려요");
        click(in, R.id.volunteer_register_input_btn);
        finishedWith("Volunteer_Insert");
        leave(in);

        VolunteerManagerActivity list = myApplications();
        ListView applying = list.findViewById(R.id.volunteer_list_support_list_view);
        // The applying list fills asynchronously; its single row and the tab count "지원중(1)" both
        // reflect the one application.
        waitFor(() -> applying.getAdapter().getCount() == 1);
        assertEquals("지원중(1)", text(list, R.id.volunteer_list_ready_text));
        View item = row(applying, 0);
        assertEquals("지원중", text(item, R.id.adapter_volunteer_item_type_text));
        assertEquals("장보기 부탁드려요", text(item, R.id.adapter_volunteer_item_title));
    }

    @Test
    public void volunteeringWithOneOfMyTalentsCopiesIt() throws Exception {
        aRequestIsOpen(true);
        // Registered as the helper, who is still logged in, so it appears in the helper's talent
        // picker.
        String talentNo = registerTalent("장보기 대행", 20000);
        SupportActivity s = detail(helpNo);
        click(s, R.id.support_input_bottom_support_btn);
        click(s, R.id.support_input_second_radio_btn);
        // The picker's adapter fills asynchronously; waiting for its one entry keeps pick from
        // selecting in an empty list.
        waitFor(() -> ((android.widget.AutoCompleteTextView) s.findViewById(R.id.support_input_product_spinner)).getAdapter().getCount() == 1);
        pick(s, R.id.support_input_product_spinner, 0);
        click(s, R.id.support_input_bottom_next_btn);
        VolunteerRegisterActivity in = open(s, VolunteerRegisterActivity.class);
        // Choosing an existing talent passes its number on, and the form prefills title and price
        // from it.
        assertEquals(talentNo, in.getIntent().getStringExtra("talentNo"));
        waitFor(() -> text(in, R.id.volunteer_register_title_edit).equals("장보기 대행"));
        assertEquals("20000", text(in, R.id.volunteer_register_price_payment_edit));
        click(in, R.id.volunteer_register_input_btn);
        finishedWith("Volunteer_Insert");
        leave(in);

        BaseRequest mine = new BaseRequest();
        mine.type = "GET";
        mine.url = "api/Apply/all";
        mine.cmd = "api/Apply/%s";
        // The offer is read back from the first application the server lists; its talentNo is the
        // offer shown next, checked to carry the picked talent's title.
        String offerNo = send(mine).Result.getAsJsonArray("data").get(0).getAsJsonObject().get("talentNo").getAsString();
        TalentActivity offer = launch(TalentActivity.class, new Intent(app, TalentActivity.class)
                .putExtra("talentNo", offerNo).putExtra("helpReqNo", helpNo).putExtra("volunteer", "apply"));
        waitFor(() -> offer.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        assertEquals("장보기 대행", text(offer, R.id.talent_detail_title_text));
        assertEquals("1/1", text(offer, R.id.talent_detail_view_pager_count));
    }

    @Test
    public void theSupportPanelRefusesWhatItChecks() throws Exception {
        aRequestIsOpen(false);
        SupportActivity s = detail(helpNo);
        next(s);
        // An unverified helper is stopped at "다음" with a dialog mentioning verification.
        assertTrue(dialogShows("인증"));
        leave(s);

        verify(helper);
        // Switching again after verify logs the helper in afresh, with verification in effect.
        main = switchTo(helper);
        SupportActivity picking = detail(helpNo);
        click(picking, R.id.support_input_bottom_support_btn);
        click(picking, R.id.support_input_second_radio_btn);
        click(picking, R.id.support_input_product_spinner);
        // With no registered talents, opening the picker shows a dialog instead of a list.
        assertTrue(dialogShows("등록된 재능이 없습니다."));
        click(picking, R.id.support_input_bottom_next_btn);
        // "다음" without a picked talent is refused.
        assertTrue(dialogShows("재능을 선택해주세요."));
        leave(picking);

        volunteer(helpNo, "장보기 해 드려요", 15000);
        SupportActivity again = detail(helpNo);
        next(again);
        // A second application to the same request is refused.
        assertTrue(dialogShows("이미 지원한 도움요청입니다."));
        leave(again);

        main = switchTo(asker);
        String finished = requestHelp("이사 도와주세요");
        BaseRequest done = new BaseRequest();
        done.type = "PUT";
        done.url = "api/HelpReq/" + finished + "/done";
        done.cmd = "api/HelpReq/%s/%sdone";
        // The asker closes the new request directly through the API, with no screen involved.
        send(done);
        main = switchTo(helper);
        SupportActivity closed = detail(finished);
        next(closed);
        assertTrue(dialogShows("이미 종료된 도움요청입니다."));
        // The refusal for a closed request starts no activity.
        assertNull(nextStarted());
    }

    @Test
    public void myApplicationsSortsThemByState() throws Exception {
        aRequestIsOpen(true);
        // volunteer returns the offer's talent number, which the asker later buys.
        String bought = volunteer(helpNo, "장보기 해 드려요", 15000);
        main = switchTo(asker);
        String second = requestHelp("이사 도와주세요");
        String third = requestHelp("청소 도와주세요");
        main = switchTo(helper);
        volunteer(second, "이사 도와 드려요", 30000);
        // The third offer is bought and finished, giving one application in each of three states.
        String finished = volunteer(third, "청소 해 드려요", 20000);
        main = switchTo(asker);
        buy(bought);
        String buyNo = buy(finished);
        // finishTrade completes the third purchase; main is reassigned because the call returns a
        // MainActivity.
        main = finishTrade(buyNo, helper, asker);
        main = switchTo(helper);

        VolunteerManagerActivity list = myApplications();
        // Expected counts: the second request is still applying (1), nothing waits for approval
        // (0), the bought first offer is in progress (1), the finished third is done (1).
        waitFor(() -> text(list, R.id.volunteer_list_ready_text).equals("지원중(1)"));
        assertEquals("승인대기(0)", text(list, R.id.volunteer_list_supporting_text));
        assertEquals("진행중(1)", text(list, R.id.volunteer_list_doing_text));
        assertEquals("완료(1)", text(list, R.id.volunteer_list_done_text));
        ListView going = list.findViewById(R.id.volunteer_list_doing_list_view);
        assertEquals("장보기 부탁드려요", text(row(going, 0), R.id.adapter_volunteer_item_title));
        assertEquals("진행중", text(row(going, 0), R.id.adapter_volunteer_item_type_text));
    }

    @Test
    public void theApplicationDetailShowsTheRequestAndTheOffer() throws Exception {
        aRequestIsOpen(true);
        String talentNo = volunteer(helpNo, "장보기 해 드려요", 15000);
        VolunteerManagerActivity list = myApplications();
        ListView applying = list.findViewById(R.id.volunteer_list_support_list_view);
        waitFor(() -> applying.getAdapter().getCount() == 1);
        // performItemClick stands in for a tap on the first row and starts the application's
        // detail.
        applying.performItemClick(row(applying, 0), 0, 0);
        VolunteerDetailActivity d = open(list, VolunteerDetailActivity.class);
        waitFor(() -> d.findViewById(R.id.help_request_volunteer_detail_scroll_view).getVisibility() == View.VISIBLE);
        assertEquals("지원중", text(d, R.id.help_request_volunteer_detail_type_text));
        assertEquals("장보기 부탁드려요", text(d, R.id.help_request_volunteer_detail_title));
        assertEquals("Asker", text(d, R.id.help_request_volunteer_detail_nickname));
        assertEquals("장보기 해 드려요", text(d, R.id.help_request_volunteer_detail_middle_subject));
        assertEquals("심부름 > 장보기 대행", text(d, R.id.help_request_volunteer_detail_middle_category));
        // Price 15000 appears as "15,000원", and the info placeholder is visible.
        assertEquals("15,000원", text(d, R.id.help_request_volunteer_detail_middle_price));
        assertEquals(View.VISIBLE, d.findViewById(R.id.help_request_volunteer_detail_info_empty).getVisibility());

        click(d, R.id.help_request_volunteer_detail_top_layout);
        // The top part opens the help request, passing its number.
        assertEquals(helpNo, nextStarted().getStringExtra("helpNo"));
        click(d, R.id.help_request_volunteer_detail_middle_layout);
        Intent offer = nextStarted();
        assertEquals(TalentActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(talentNo, offer.getStringExtra("talentNo"));
        // The middle part opens the offer in TalentActivity's "apply" mode.
        assertEquals("apply", offer.getStringExtra("volunteer"));

        click(d, R.id.help_request_volunteer_detail_cancel_btn);
        // Cancelling starts nothing; the detail finishes with RESULT_OK so the list can refresh.
        assertNull(nextStarted());
        waitFor(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    @Test
    public void theVolunteerUpdatesAndCancelsTheOffer() throws Exception {
        aRequestIsOpen(true);
        String talentNo = volunteer(helpNo, "장보기 해 드려요", 15000);
        // The same intent is reused later to reopen the offer after updating.
        Intent mode = new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo)
                .putExtra("helpReqNo", helpNo).putExtra("volunteer", "apply");
        TalentActivity t = launch(TalentActivity.class, mode);
        // In "apply" mode, the before layout's appearance marks the offer as loaded.
        waitFor(() -> t.findViewById(R.id.talent_volunteer_before_layout).getVisibility() == View.VISIBLE);
        assertEquals("장보기 해 드려요", text(t, R.id.talent_detail_title_text));
        assertEquals("지원중", text(t, R.id.talent_detail_type_text));

        click(t, R.id.talent_volunteer_update_btn);
        VolunteerRegisterActivity in = open(t, VolunteerRegisterActivity.class);
        // The update form prefills the current price before it is raised to 18000.
        assertEquals("15000", text(in, R.id.volunteer_register_price_payment_edit));
        type(in, R.id.volunteer_register_price_payment_edit, "18000");
        click(in, R.id.volunteer_register_input_btn);
        finishedWith("Volunteer_Insert");
        leave(in);

        TalentActivity again = launch(TalentActivity.class, mode);
        waitFor(() -> again.findViewById(R.id.talent_volunteer_before_layout).getVisibility() == View.VISIBLE);
        // The reopened offer shows the new price formatted as "18,000원".
        assertEquals("18,000원", text(again, R.id.talent_detail_payment_text));
        click(again, R.id.talent_volunteer_cancel_btn);
        assertTrue(dialogShows("취소하시겠습니까?"));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // After confirmed cancellation the app returns to MainActivity with "My_Volunteer" in its
        // "finish" extra.
        assertEquals("My_Volunteer", home.getStringExtra("finish"));
        leave(again);

        VolunteerManagerActivity list = myApplications();
        // The applying tab drops back to zero once the cancelled offer is gone.
        waitFor(() -> text(list, R.id.volunteer_list_ready_text).equals("지원중(0)"));
    }
}
