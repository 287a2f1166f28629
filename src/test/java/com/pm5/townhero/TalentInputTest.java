/*
 * Drives the talent registration form, its edit mode and the member's talent list through
 * Robolectric, as a verified seller uses them. Each test logs in through helpers from AppTest,
 * fills or changes the form with the private helpers here, and submits it. Results are checked on
 * the next started activity (FinishActivity and its type), on the list or detail screens, or on
 * server data read back with send. Screens are launched by hand from the intents they start, and
 * leave or returnTo hand control back between them the way the system would.
 */
package com.pm5.townhero;

import static com.pm5.townhero.TalentTest.pick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pm5.townhero.activity.FinishActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.TalentInputActivity;
import com.pm5.townhero.activity.TalentManagerActivity;
import com.pm5.townhero.adapter.DragImageAdapter;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.TalentDetailResponse;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.picker.PickerActivity;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import host.Browser;

/** T6–T8: registering and editing a talent (TalentInputActivity) and the member's talents (TalentManagerActivity). */
public class TalentInputTest extends AppTest {

    /**
     * Set by verifiedSellerLogsIn and used by myTalents to tap My Page, so a test must log in
     * before it opens the list.
     */
    private MainActivity main;

    private void verifiedSellerLogsIn() throws Exception {
        // The seller signs up, is verified and logs in; logIn's MainActivity is kept for later
        // navigation.
        Account seller = signUp("Seller");
        verify(seller);
        main = logIn(seller);
    }

    /** My Page → 재능 관리. */
    private TalentManagerActivity myTalents() {
        click(main, R.id.my_page_login_talent_manager);
        // The list screen is launched from the intent the tap queued, because Robolectric only
        // records a start.
        return launch(TalentManagerActivity.class, nextStarted());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no convertView, so reading a position does not
        // depend on the ListView having laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    /** The picker the screen started (for at most `count` more) hands back the photos it was given and the new ones (PickerActivity's result). */
    @SuppressWarnings("unchecked")
    private void pickPhotos(Activity screen, int count, String... names) throws Exception {
        // The form must have started the picker; the test then acts as the picker and returns its
        // result.
        Intent picker = nextStarted();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // The test expects 8 on a new form even after one photo has been picked, because that
        // choice goes back in through the "picker" extra. When editing a talent that already has
        // one stored photo, it expects 7.
        assertEquals(count, picker.getIntExtra("count", 0));
        // The earlier choice is copied into a new list, so adding photos does not change the
        // intent's own extra.
        ArrayList<MediaItem> picked = new ArrayList<>((ArrayList<MediaItem>) picker.getSerializableExtra("picker"));
        for (String name : names) {
            MediaItem m = new MediaItem();
            // The alpha bits are forced on and the colour comes from the name's hash, so each file
            // name gives a different opaque image in the gallery.
            m.path = galleryPhoto(name, 0xFF000000 | name.hashCode()).getAbsolutePath();
            m.type = "image";
            m.selected = true;
            picked.add(m);
        }
        // Delivers RESULT_OK with the full list as if PickerActivity returned, and idle runs the
        // work this queues on the form.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("picker", picked));
        idle();
    }

    /** The whole form as a user fills it: category, place, title, text, a photo, a first option, A/S and tags. */
    private void fillIn(TalentInputActivity in, String title, String payment) throws Exception {
        click(in, R.id.talent_input_next);
        // Spinner positions 1 and 0 give the category that the manager list later shows as "청소·가사
        // > 집 청소".
        pick(in, R.id.talent_add_first_spinner, 1);
        pick(in, R.id.talent_add_second_spinner, 0);
        click(in, R.id.talent_add_location_btn);
        HelpTest.pickPlace(in);
        // Checking the address first shows that the picked place reached the form before the
        // detail text is typed.
        assertEquals("서울특별시 중구 명동", text(in, R.id.talent_add_location_basic_text));
        type(in, R.id.talent_add_location_detail_text, "1층");
        type(in, R.id.talent_add_title_edit, title);
        type(in, R.id.talent_add_content_edit, "구석구석 청소해 드립니다.");
        click(in, R.id.talent_add_image_btn);
        // The picker is opened for a new talent, so up to 8 photos are allowed.
        pickPhotos(in, 8, "room.png");
        type(in, R.id.talent_add_price_name_edit, "기본 청소");
        // The first option's price is a parameter so the validation test can submit a value below
        // the minimum later.
        type(in, R.id.talent_add_price_payment_edit, payment);
        type(in, R.id.talent_add_price_work_edit, "1일");
        type(in, R.id.talent_add_as_edit, "작업 전 전액 환불");
        // The tag text is space-separated; the detail screen shows it as "#청소 #정리 ".
        type(in, R.id.talent_add_tag_edit, "청소 정리");
    }

    /** The screen FinishActivity was started with, by type. */
    private String finishType() {
        Intent finish = nextStarted();
        // Fails unless the started screen is FinishActivity; its FinishItem type tells an insert
        // ("Talent_Insert") from an update ("Talent_Update").
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        return ((FinishItem) finish.getSerializableExtra("finish")).type;
    }

    @Test
    public void registeringATalentShowsItInMyTalentsAndItsDetail() throws Exception {
        verifiedSellerLogsIn();
        TalentManagerActivity manager = myTalents();
        // The empty-state layout appearing shows that the list loaded with no talents before one
        // is added.
        waitFor(() -> manager.findViewById(R.id.talent_manager_no_layout).getVisibility() == View.VISIBLE);
        click(manager, R.id.talent_manager_add_btn);
        Intent started = nextStarted();
        TalentInputActivity in = launch(TalentInputActivity.class, started);
        fillIn(in, "집 청소", "20000");
        click(in, R.id.talent_add_price_btn);
        // After the add tap, row 0 of the option list is the new second option, because the first
        // option uses the fixed fields filled in fillIn.
        View option = ((android.widget.AbsListView) in.findViewById(R.id.talent_add_price_list_view)).getChildAt(0);
        ((EditText) option.findViewById(R.id.adapter_talent_add_price_name_edit)).setText("대청소");
        ((EditText) option.findViewById(R.id.adapter_talent_add_price_payment_edit)).setText("50000");
        ((EditText) option.findViewById(R.id.adapter_talent_add_price_work_edit)).setText("2일");
        click(in, R.id.talent_input_btn);
        // Submitting sends a request, so the test waits until a start is queued before it reads
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Talent_Insert", finishType());

        // Returns the input screen's result to the manager, which then reloads its list with the
        // new talent.
        returnTo(manager, started, in);
        ListView list = manager.findViewById(R.id.talent_manager_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View item = row(list, 0);
        assertEquals("집 청소", text(item, R.id.adapter_talent_manager_subject));
        assertEquals("청소·가사 > 집 청소", text(item, R.id.adapter_talent_manager_category));
        // The row shows the first option's price, 20000 with grouping and 원, and not the added
        // 50000 option.
        assertEquals("20,000원", text(item, R.id.adapter_talent_manager_price));
        assertEquals("판매중", text(item, R.id.adapter_talent_manager_type_text));

        list.performItemClick(item, 0, 0);
        // The manager is paused before the detail comes to the front.
        leave(manager);
        TalentActivity d = launch(TalentActivity.class, nextStarted());
        waitFor(() -> d.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        assertEquals("집 청소", text(d, R.id.talent_detail_title_text));
        assertEquals("#청소 #정리 ", text(d, R.id.talent_detail_tag_text));
        assertEquals("1/1", text(d, R.id.talent_detail_view_pager_count));
        // Two prices: the first option plus the one added in the list.
        assertEquals(2, ((ListView) d.findViewById(R.id.talent_detail_price_list_view)).getAdapter().getCount());
    }

    @Test
    public void photosGoInTheOrderShownAndTheAnswerComesWhileTheUserIsAway() throws Exception {
        verifiedSellerLogsIn();
        // Opened straight, without the manager, so only the finish screen and the server data are
        // checked.
        TalentInputActivity in = launch(TalentInputActivity.class, new Intent(app, TalentInputActivity.class));
        fillIn(in, "집 청소", "20000");
        click(in, R.id.talent_add_image_btn);
        // The second photo is kitchen.png; the limit is still 8 because the chosen list goes back
        // to the picker.
        pickPhotos(in, 8, "kitchen.png");
        android.support.v7.widget.RecyclerView photos = in.findViewById(R.id.talent_add_image_recycler);
        ((DragImageAdapter) photos.getAdapter()).moveItem(1, 0);
        in.findViewById(R.id.talent_input_btn).performClick();
        // Leaving right after the click means the upload and its answer arrive while the form is
        // paused.
        leave(in);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Talent_Insert", finishType());

        BaseRequest mine = new BaseRequest();
        mine.type = "GET";
        mine.url = "api/Talent/MY/all";
        mine.cmd = "api/Talent/MY/%s";
        // The member's talents are read back, and the first image file name of the first talent is
        // taken.
        String first = send(mine).Result.getAsJsonArray("data").get(0).getAsJsonObject().get("imgFileName").getAsString();
        java.io.File kitchen = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "kitchen.png");
        // The gallery file's bytes must equal what the file host serves for that name under the
        // member's number, showing the photo moved first was stored first.
        assertEquals(new String(Files.readAllBytes(kitchen.toPath()), StandardCharsets.UTF_8),
                Browser.fetch("https://share.townhero.co.kr/files/" + AppPreferences.loadLogin(app).memNo + "/" + first, null));
    }

    private static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theFormRefusesAnEmptyTitleALowPriceAndASixthOption() throws Exception {
        verifiedSellerLogsIn();
        TalentInputActivity in = launch(TalentInputActivity.class, new Intent(app, TalentInputActivity.class));
        // fillIn with an empty title: the form shows the title message and does not submit.
        fillIn(in, "", "20000");
        click(in, R.id.talent_input_btn);
        assertTrue(dialogShows("제목을 입력해주세요."));

        type(in, R.id.talent_add_title_edit, "집 청소");
        // With a title, a first option price of 4000 is refused with the minimum payment message.
        type(in, R.id.talent_add_price_payment_edit, "4000");
        click(in, R.id.talent_input_btn);
        assertTrue(dialogShows(app.getString(R.string.min_payment_msg)));

        // Four adds give five options together with the fixed first one, which is still allowed.
        for (int i = 0; i < 4; i++) click(in, R.id.talent_add_price_btn);
        assertFalse(dialogShows("가격 옵션은 최대 5개까지 생성 가능합니다."));
        // The fifth add would make a sixth option, so the limit dialog shows.
        click(in, R.id.talent_add_price_btn);
        assertTrue(dialogShows("가격 옵션은 최대 5개까지 생성 가능합니다."));
        // None of the three refusals started a screen, so nothing was submitted.
        assertNull(nextStarted());
    }

    @Test
    public void editingATalentChangesItsTitleOptionsAndPhotos() throws Exception {
        verifiedSellerLogsIn();
        // Registers the talent with two options, 20000 and 35000, and returns its number.
        String talentNo = registerTalent("집 청소", 20000, 35000);
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        waitFor(() -> d.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        click(d, R.id.talent_update_btn);
        Intent edit = nextStarted();
        leave(d);
        // The edit intent carries the talent's TalentDetail under "update"; its number must match
        // the talent opened.
        assertEquals(talentNo, ((TalentDetailResponse.TalentDetail) edit.getSerializableExtra("update")).talentNo);
        TalentInputActivity in = launch(TalentInputActivity.class, edit);
        assertEquals("집 청소", ((EditText) in.findViewById(R.id.talent_add_title_edit)).getText().toString());
        android.widget.AbsListView options = in.findViewById(R.id.talent_add_price_list_view);
        // A single row: the second option, since the first one loads into the fixed fields.
        assertEquals(1, options.getAdapter().getCount());

        type(in, R.id.talent_add_title_edit, "집 청소 (주말)");
        // The row's button removes the 35000 option, so the detail later lists one price.
        options.getChildAt(0).findViewById(R.id.adapter_talent_add_price_btn).performClick();
        click(in, R.id.talent_add_image_btn);
        // 7 and not 8, because the talent already has one stored photo.
        pickPhotos(in, 7, "kitchen.png");
        click(in, R.id.talent_input_btn);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Talent_Update", finishType());

        TalentActivity again = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        waitFor(() -> again.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        assertEquals("집 청소 (주말)", text(again, R.id.talent_detail_title_text));
        assertEquals(1, ((ListView) again.findViewById(R.id.talent_detail_price_list_view)).getAdapter().getCount());
        // "1/2": the stored photo plus kitchen.png.
        assertEquals("1/2", text(again, R.id.talent_detail_view_pager_count));
        // Editing leaves the talent on sale.
        assertEquals("판매중", text(again, R.id.talent_detail_type_text));
    }

    @Test
    public void myTalentsListsTheMembersTalentsNewestFirst() throws Exception {
        verifiedSellerLogsIn();
        registerTalent("집 청소", 20000);
        String second = registerTalent("가구 조립", 30000);
        BaseRequest stop = new BaseRequest();
        stop.type = "PUT";
        stop.url = "api/Talent/" + second + "/stop";
        stop.cmd = "api/Talent/%s/%s";
        // Stops the second talent on the server before the list opens, so its row shows the
        // stopped state.
        send(stop);

        TalentManagerActivity manager = myTalents();
        ListView list = manager.findViewById(R.id.talent_manager_list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Newest first: the talent registered second is in row 0.
        assertEquals("가구 조립", text(row(list, 0), R.id.adapter_talent_manager_subject));
        assertEquals("판매중단", text(row(list, 0), R.id.adapter_talent_manager_type_text));
        assertEquals("집 청소", text(row(list, 1), R.id.adapter_talent_manager_subject));
        // The older talent shows 0원 as its total, which the test expects for a talent with no
        // sales.
        assertEquals("0원", text(row(list, 1), R.id.adapter_talent_manager_total_price_text));

        list.performItemClick(row(list, 0), 0, 0);
        // Tapping a row starts the detail with that talent's number.
        assertEquals(second, nextStarted().getStringExtra("talentNo"));

        click(manager, R.id.talent_manager_add_btn);
        Intent input = nextStarted();
        assertEquals(TalentInputActivity.class.getName(), input.getComponent().getClassName());
        // When the input screen returns RESULT_OK with finish "left", the manager starts the input
        // screen again.
        shadowOf(manager).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("finish", "left"));
        assertEquals(TalentInputActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Opened with the "register" extra, the manager starts the input screen straight away.
        launch(TalentManagerActivity.class, new Intent(app, TalentManagerActivity.class).putExtra("register", "register"));
        assertEquals(TalentInputActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
