/*
 * Walks the requester's side of help requests: creating one through the input form, the form's
 * refusals, editing, finishing and deleting from the owner's view, and reviewing and paying for a
 * helper's offer. The main field is shared state. verifiedMemberLogsIn and anOfferWasMade set it,
 * and myHelpRequests clicks on it, so one of the setters must run before My Page is used. The
 * static helpers type, row, text, pickPhoto and pickPlace stand in for a user's taps on fields,
 * lists and pickers, and they are package-visible. fillIn fills every form field except the
 * deadline, which deadline() sets through the date and time dialogs.
 */
package com.pm5.townhero;

import static com.pm5.townhero.TalentTest.pick;
import static com.pm5.townhero.TalentTest.tapDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pm5.townhero.activity.CurrentGpsActivity;
import com.pm5.townhero.activity.FinishActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.SupportActivity;
import com.pm5.townhero.activity.SupportDetailActivity;
import com.pm5.townhero.activity.SupportInputActivity;
import com.pm5.townhero.activity.SupportManagerActivity;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.picker.MediaItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;

/** H3–H8: the requester's side of help requests (SupportInputActivity, SupportManagerActivity, SupportDetailActivity, SupportActivity as owner). */
public class HelpTest extends AppTest {

    /**
     * The logged-in member's home screen; it is replaced whenever switchTo changes the phone's
     * user.
     */
    private MainActivity main;

    private Account verifiedMemberLogsIn(String nick) throws Exception {
        Account a = signUp(nick);
        verify(a);
        main = logIn(a);
        return a;
    }

    /** My Page → 도움요청 관리. */
    private SupportManagerActivity myHelpRequests() {
        // Relies on main having been set by a log-in first.
        click(main, R.id.my_page_login_help_request);
        return launch(SupportManagerActivity.class, nextStarted());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static View row(android.widget.AdapterView<?> list, int position) {
        // Builds the row straight from the adapter with no recycled view, so rows can be read even
        // when the list has not been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The picker the screen started hands back one photo. */
    static void pickPhoto(Activity screen, String name) throws Exception {
        // Takes the picker intent the screen started and answers it with one selected image in the
        // "picker" extra.
        Intent picker = shadowOf(screen.getApplication()).getNextStartedActivity();
        MediaItem m = new MediaItem();
        m.path = galleryPhoto(name, 0xFFE9AF00).getAbsolutePath();
        m.type = "image";
        m.selected = true;
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(m);
        // receiveResult delivers the result to the screen as if the picker had finished, and idle
        // runs the work that result triggers.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("picker", picked));
        idle();
    }

    /** In CurrentGpsActivity (type 1), started by the screen, the user centres the map on their position and chooses it. */
    static void pickPlace(Activity screen) {
        Intent gps = shadowOf(screen.getApplication()).getNextStartedActivity();
        // The screen must start the picker in mode 1; any other extra value fails here.
        assertEquals(1, gps.getIntExtra("type", 0));
        // The calling screen is left before the picker is launched, and returnTo hands the
        // picker's result back to it afterwards.
        leave(screen);
        CurrentGpsActivity picker = launch(CurrentGpsActivity.class, gps);
        click(picker, R.id.current_gps_position_btn);
        // The map is centred on the current position before it is chosen, so the place picked is
        // the device's position.
        click(picker, R.id.current_gps_select_btn);
        returnTo(screen, gps, picker);
    }

    /** The deadline set with the screen's date and time pickers. */
    private static void deadline(SupportInputActivity in, int year, int month, int day, int hour, int minute) {
        click(in, R.id.help_input_publish_date_layout);
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // DatePicker months are zero-based, so the one-based month is reduced by one: 12 becomes
        // 11.
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(in, R.id.help_input_publish_time_layout);
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The form as a user fills it, all but the deadline. */
    private void fillIn(SupportInputActivity in, String title) throws Exception {
        click(in, R.id.help_input_next);
        // The first entry of each spinner is picked; in the list this shows up as the category
        // "심부름 > 장보기 대행".
        pick(in, R.id.help_input_first_spinner, 0);
        pick(in, R.id.help_input_second_spinner, 0);
        click(in, R.id.help_input_location_btn);
        pickPlace(in);
        type(in, R.id.help_input_location_detail_text, "2층");
        type(in, R.id.help_input_title_edit, title);
        type(in, R.id.help_input_content_edit, "우유와 빵을 사다 주세요.");
        type(in, R.id.help_input_date_edit, "내일 오전");
        type(in, R.id.help_input_tag_edit, "장보기 배달");
        click(in, R.id.help_input_image_btn);
        pickPhoto(in, "shopping.png");
    }

    private String finishType() {
        // The class is checked first, so a wrong next screen fails clearly before the FinishItem
        // extra is cast.
        Intent finish = nextStarted();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        return ((FinishItem) finish.getSerializableExtra("finish")).type;
    }

    /**
     * A deadline next year is in the future whatever day the test runs, and nextYear() - 2 is
     * always in the past.
     */
    private static int nextYear() {
        return Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    @Test
    public void creatingAHelpRequestShowsItUnderGoingInMyHelpRequests() throws Exception {
        verifiedMemberLogsIn("Asker");
        SupportManagerActivity manager = myHelpRequests();
        ListView going = manager.findViewById(R.id.help_request_list_going_list_view);
        // An empty going list shows its placeholder, so waiting for it means the first load
        // finished before the add.
        waitFor(() -> manager.findViewById(R.id.help_request_list_going_no_layout).getVisibility() == View.VISIBLE);
        click(manager, R.id.help_request_list_add_layout);
        Intent started = nextStarted();
        SupportInputActivity in = launch(SupportInputActivity.class, started);
        fillIn(in, "장보기 부탁드려요");
        // Sets the deadline to 24 December next year at 18:30.
        deadline(in, nextYear(), 12, 24, 18, 30);
        click(in, R.id.help_input_next_btn);
        // Saving waits on the server; peek leaves the intent in place so finishType can still take
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Help_Insert", finishType());

        // Hands the form's result back to the manager; the wait below then expects exactly one
        // going row.
        returnTo(manager, started, in);
        waitFor(() -> going.getAdapter().getCount() == 1);
        assertEquals("진행(1)", text(manager, R.id.help_request_list_wait_text));
        View item = row(going, 0);
        assertEquals("진행중", text(item, R.id.adapter_help_request_list_type_text));
        assertEquals("장보기 부탁드려요", text(item, R.id.adapter_help_request_list_title));
        assertEquals("심부름 > 장보기 대행", text(item, R.id.adapter_help_request_list_category));
        assertEquals("명동", text(item, R.id.adapter_help_request_list_location));
        // A new request has no volunteers yet.
        assertEquals("0명", text(item, R.id.adapter_help_request_list_volunteer_count));
        // The date shows a range ending at the deadline; only the end of the range is checked.
        assertTrue(text(item, R.id.adapter_help_request_list_date).endsWith(" ~ " + nextYear() + ".12.24 18:30"));
    }

    @Test
    public void theFormRefusesNoCategoryNoDeadlineAndAPastDeadline() throws Exception {
        verifiedMemberLogsIn("Asker");
        SupportInputActivity in = launch(SupportInputActivity.class, new Intent(app, SupportInputActivity.class));
        click(in, R.id.help_input_next);
        // Submitting at once is refused first for the missing category.
        click(in, R.id.help_input_next_btn);
        assertTrue(dialogShows("카테고리를 선택해주세요."));

        fillIn(in, "장보기 부탁드려요");
        click(in, R.id.help_input_next_btn);
        // With everything filled in except the deadline, the deadline is the next refusal.
        assertTrue(dialogShows("마감일을 입력해주세요."));

        // 1 January of last year at 09:00 lies in the past, so the form refuses it.
        deadline(in, nextYear() - 2, 1, 1, 9, 0);
        click(in, R.id.help_input_next_btn);
        assertTrue(dialogShows("마감일은 현재 시간 이후로 입력해주세요."));
        // After every refusal, no next screen was started.
        assertNull(nextStarted());
    }

    /** The owner's SupportActivity, as SupportDetailActivity's header opens it. */
    private SupportActivity ownerView(String helpReqNo) {
        SupportActivity s = launch(SupportActivity.class, new Intent(app, SupportActivity.class).putExtra("helpNo", helpReqNo));
        // Returns only after the owner's layout is visible, which means the request has loaded for
        // its owner.
        waitFor(() -> s.findViewById(R.id.support_me_layout).getVisibility() == View.VISIBLE);
        return s;
    }

    @Test
    public void editingAHelpRequestChangesItsTitleAndPhotos() throws Exception {
        verifiedMemberLogsIn("Asker");
        String no = requestHelp("장보기 부탁드려요");
        SupportActivity s = ownerView(no);
        click(s, R.id.support_me_update_btn);
        SupportInputActivity in = open(s, SupportInputActivity.class);
        // The edit form opens prefilled with the current title.
        assertEquals("장보기 부탁드려요", ((EditText) in.findViewById(R.id.help_input_title_edit)).getText().toString());
        type(in, R.id.help_input_title_edit, "장보기 (급해요)");
        click(in, R.id.help_input_image_btn);
        pickPhoto(in, "bread.png");
        click(in, R.id.help_input_next_btn);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Help_Update", finishType());

        SupportActivity again = ownerView(no);
        assertEquals("장보기 (급해요)", text(again, R.id.help_request_detail_view_title_text));
        // The picture counter shows the first of two pictures after the edit.
        assertEquals("1/2", text(again, R.id.help_request_detail_view_view_pager_count));
    }

    @Test
    public void theOwnerFinishesOneRequestAndDeletesAnother() throws Exception {
        verifiedMemberLogsIn("Asker");
        String done = requestHelp("장보기 부탁드려요");
        String deleted = requestHelp("이사 도와주세요");

        SupportActivity s = ownerView(done);
        click(s, R.id.support_me_end_btn);
        assertTrue(dialogShows("정말 종료 처리하시겠습니까?"));
        // The end action runs only after it is confirmed in the warning dialog.
        tapDialog(R.id.custom_dialog_warning_right_btn);
        // Once the request is finished, the owner's edit and end buttons are both hidden.
        waitFor(() -> s.findViewById(R.id.support_me_update_btn).getVisibility() == View.GONE);
        assertEquals(View.GONE, s.findViewById(R.id.support_me_end_btn).getVisibility());
        leave(s);

        SupportActivity d = ownerView(deleted);
        click(d, R.id.support_me_del_btn);
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(d::isFinishing);
        // Deleting finishes the screen with a result extra "delete" set to true.
        assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("delete", false));
        leave(d);

        SupportManagerActivity manager = myHelpRequests();
        ListView finished = manager.findViewById(R.id.help_request_list_done_list_view);
        // Only the finished request is listed under 종료, and the going count is 0, so the deleted
        // request appears in neither list.
        waitFor(() -> finished.getAdapter().getCount() == 1);
        assertEquals("종료(1)", text(manager, R.id.help_request_list_done_text));
        assertEquals("진행(0)", text(manager, R.id.help_request_list_wait_text));
        assertEquals("종료", text(row(finished, 0), R.id.adapter_help_request_list_type_text));
        assertEquals("장보기 부탁드려요", text(row(finished, 0), R.id.adapter_help_request_list_title));
    }

    /** Asker's request and Helper's offer to it; Asker is logged in on the phone after. */
    private String[] anOfferWasMade() throws Exception {
        Account asker = verifiedMemberLogsIn("Asker");
        String no = requestHelp("장보기 부탁드려요");
        Account helper = signUp("Helper");
        verify(helper);
        // The helper must be verified and logged in to volunteer; switchTo replaces main with the
        // helper's home screen.
        main = switchTo(helper);
        String talentNo = volunteer(no, "장보기 해 드려요", 15000);
        main = switchTo(asker);
        // Returns the request number first and the offer's talent number second.
        return new String[]{no, talentNo};
    }

    @Test
    public void myHelpRequestDetailListsTheApplicants() throws Exception {
        String[] offer = anOfferWasMade();
        SupportManagerActivity manager = myHelpRequests();
        ListView going = manager.findViewById(R.id.help_request_list_going_list_view);
        waitFor(() -> going.getAdapter().getCount() == 1);
        // The going row counts the single applicant.
        assertEquals("1명", text(row(going, 0), R.id.adapter_help_request_list_volunteer_count));
        going.performItemClick(row(going, 0), 0, 0);
        SupportDetailActivity d = open(manager, SupportDetailActivity.class);
        waitFor(() -> text(d, R.id.help_request_detail_title).equals("장보기 부탁드려요"));
        assertEquals("거래중인 지원자 (0명)", text(d, R.id.help_request_detail_done_text));
        // The applicant is counted as not yet traded: 0 in trade and 1 untraded.
        assertEquals("미 거래 지원자 (1명)", text(d, R.id.help_request_detail_doing_text));
        android.widget.AdapterView<?> applicants = d.findViewById(R.id.help_request_detail_doing_list_view);
        View applicant = row(applicants, 0);
        assertEquals("Helper", text(applicant, R.id.adapter_help_request_detail_user_name));
        assertEquals("장보기 해 드려요", text(applicant, R.id.adapter_help_request_detail_subject));
        // The price 15000 is shown with a thousands separator and the won suffix: "15,000원".
        assertEquals("15,000원", text(applicant, R.id.adapter_help_request_detail_price));

        applicants.performItemClick(applicant, 0, 0);
        Intent view = nextStarted();
        assertEquals(offer[0], view.getStringExtra("helpNo"));
        // Tapping an applicant opens the offer with both the request number and the talent number.
        assertEquals(offer[1], view.getStringExtra("talentNo"));
        click(d, R.id.help_request_detail_layout);
        // Tapping the header opens the request by its number only.
        assertEquals(offer[0], nextStarted().getStringExtra("helpNo"));
    }

    @Test
    public void theRequesterReviewsAnOfferAndPaysForIt() throws Exception {
        String[] offer = anOfferWasMade();
        // This intent is reused after payment, so both views show the same offer.
        Intent view = new Intent(app, SupportActivity.class).putExtra("helpNo", offer[0]).putExtra("talentNo", offer[1]);
        SupportActivity s = launch(SupportActivity.class, view);
        waitFor(() -> s.findViewById(R.id.support_trade_before_layout).getVisibility() == View.VISIBLE);
        assertEquals("장보기 해 드려요", text(s, R.id.help_request_detail_view_title_text));
        assertEquals("15,000원", text(s, R.id.support_you_info_price_won));
        assertEquals("작업일 : 요청 일정에 맞춤", text(s, R.id.support_you_info_price_work));
        assertEquals("작업 전 전액 환불", text(s, R.id.support_you_info_as_content));

        click(s, R.id.help_request_detail_view_buy_btn);
        Intent payment = nextStarted();
        leave(s);
        // The payment screen is played with the recorded intent, and the following nextStarted
        // consumes the screen opened after payment.
        pay(payment, "1");
        nextStarted();

        SupportActivity after = launch(SupportActivity.class, view);
        // After payment, the after-trade layout replaces the before-trade one, and the payment
        // information is shown.
        waitFor(() -> after.findViewById(R.id.support_trade_after_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, after.findViewById(R.id.help_request_detail_view_payment_info_layout).getVisibility());
        assertEquals("15,000", text(after, R.id.help_request_detail_view_payment_info_total_price));
        click(after, R.id.support_you_buy_detail_btn);
        Intent detail = nextStarted();
        // The purchase detail opens as type "buy" with a purchase number.
        assertEquals("buy", detail.getStringExtra("type"));
        assertNotNull(detail.getStringExtra("buyNo"));
        leave(after);

        SupportDetailActivity d = launch(SupportDetailActivity.class, new Intent(app, SupportDetailActivity.class).putExtra("helpReqNo", offer[0]));
        // On the requester's detail screen, the applicant has moved to the in-trade count and is
        // marked 진행.
        waitFor(() -> text(d, R.id.help_request_detail_done_text).equals("거래중인 지원자 (1명)"));
        android.widget.AdapterView<?> traded = d.findViewById(R.id.help_request_detail_done_list_view);
        assertEquals("진행", text(row(traded, 0), R.id.adapter_help_request_detail_type_text));
    }
}
