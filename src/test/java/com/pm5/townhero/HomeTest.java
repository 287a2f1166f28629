/*
 * Drives MainActivity's home tab under Robolectric. AppTest helpers create members and register
 * talents, then the test clicks the feed list, the header shortcuts, the category screen, the
 * banner slider, the popup dialog and the zzim heart, and checks the rows shown and the intents
 * started. Two private helpers replay the app's own API calls through send. This lets a test post
 * a chat message or read back the wish list without opening those screens.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.pm5.townhero.activity.CategorySecondActivity;
import com.pm5.townhero.activity.CurrentGpsActivity;
import com.pm5.townhero.activity.EventWebActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.activity.SearchActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.custom.CustomDialogPopup;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Device;

/** M2 the home feed, M3 its header shortcuts, M4 the category icons, M5 banners and the popup, M6 zzims from its list. */
public class HomeTest extends AppTest {

    /** A row of the home list (position 0 is the header). */
    static View row(ListView list, int position) {
        // Passing a null convertView builds a new row on each call, so a row read inside a waitFor
        // condition reflects the adapter's latest data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView in this row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The logged-in member sends the member a chat message, with the call ChatDetailActivity makes. */
    private void chat(String memNo, String message) {
        BaseRequest r = new BaseRequest();
        r.type = "POST";
        // url carries the real member number, while cmd keeps the same path in its %s pattern
        // form.
        r.url = "api/Chat/" + memNo + "/1001";
        r.cmd = "api/Chat/%s/1001";
        // The message is placed into the JSON text as is, so callers pass text without double
        // quotes or backslashes.
        r.jsonData = "{\"message\":\"" + message + "\",\"sendTime\":\"" + System.currentTimeMillis() + "\"}";
        // The test stops here unless the reply's code is success.
        assertEquals("success", send(r).Result.get("code").getAsString());
    }

    @Test
    public void theFeedListsTalentsNearestFirstWithAMembersBadges() throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        // This talent sits at fixed coordinates away from the device fix, and the feed is expected
        // to show it as 8km and list it after the nearer one.
        registerTalentAt("가구 조립", "302", 37.4979, 127.0276, "0", 30000);
        // 0.003 degrees of latitude is about 0.003 × 111,195 m ≈ 333 m, the 333m the row must
        // show.
        String nearNo = registerTalentAt("집 청소", "201", Device.LAT + 0.003, Device.LNG, "0", 20000);
        // A second member sends the seller a chat, so once the test is back as the seller the
        // unread badges have something to show.
        switchTo(signUp("Fan"));
        chat(memNo(seller), "안녕하세요");

        MainActivity main = switchTo(seller);
        click(main, R.id.main_page_home);
        ListView list = main.findViewById(R.id.home_list_view);
        // Three items: the header at 0 plus the two talents.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("명동", text(main, R.id.home_address));
        // Position 1 holds the nearer talent, so the feed is ordered by distance.
        View near = row(list, 1);
        assertEquals("집 청소", text(near, R.id.home_item_subject));
        assertEquals("청소·가사 > 집 청소", text(near, R.id.home_item_category));
        // 20000 is shown with a thousands separator and the won suffix.
        assertEquals("20,000원", text(near, R.id.home_item_price));
        assertEquals("333m", text(near, R.id.home_item_distance));
        assertEquals("Seller", text(near, R.id.home_item_user_email));
        assertEquals("가구 조립", text(row(list, 2), R.id.home_item_subject));
        assertEquals("8km", text(row(list, 2), R.id.home_item_distance));
        // Position 1 with id 0 goes through the list's item-click handling, which must start
        // TalentActivity carrying that talent's number.
        list.performItemClick(near, 1, 0);
        Intent detail = nextStarted();
        assertEquals(TalentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(nearNo, detail.getStringExtra("talentNo"));

        // The earlier chat must light both the chat tab badge and the header notification badge.
        waitFor(() -> main.findViewById(R.id.main_page_new_chat).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_notification_new).getVisibility());
    }

    @Test
    public void withGpsOffAndNoFixTheFeedAsksToCheckIt() {
        Device.gpsOff(app);
        launch(MainActivity.class);
        assertEquals("GPS 상태 확인후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
        // The progress bar must be gone once the toast is shown, so a failed location lookup does
        // not leave it spinning.
        assertFalse(ShowDialog.isProgressbarShowing());
    }

    @Test
    public void theHeaderOpensSearchTheInboxAndTheLocationPicker() {
        // No member is logged in by this test, and the alarm icon below is expected to open
        // LoginActivity.
        MainActivity main = launch(MainActivity.class);
        EditText box = main.findViewById(R.id.home_header_edit);
        box.setText("청소");
        // The search IME action starts SearchActivity with type true and the typed text, and the
        // box is cleared afterwards.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("type", false));
        assertEquals("청소", search.getStringExtra("searchText"));
        assertEquals("", box.getText().toString());

        // The two shortcuts differ only in the boolean type extra, true here and false for the
        // next. Each getBooleanExtra default is the opposite value, so a missing extra fails the
        // assertion.
        click(main, R.id.home_search_hero_layout);
        assertTrue(nextStarted().getBooleanExtra("type", false));
        click(main, R.id.home_help_another_layout);
        assertFalse(nextStarted().getBooleanExtra("type", true));
        click(main, R.id.home_alarm);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.home_gps);
        // The location picker is started for a result, so it is read from the for-result queue
        // rather than with nextStarted.
        org.robolectric.shadows.ShadowActivity.IntentForResult gps = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CurrentGpsActivity.class.getName(), gps.intent.getComponent().getClassName());
        assertEquals(0, gps.intent.getIntExtra("type", -1));
        assertEquals(2000, gps.requestCode);
    }

    @Test
    public void aCategoryIconSearchesTheTickedSubcategories() throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        MainActivity main = logIn(seller);
        // Two talents in sibling subcategories 201 and 203, so the search can show that only the
        // ticked one matches.
        registerTalentAt("집 청소", "201", Device.LAT + 0.003, Device.LNG, "0", 20000);
        registerTalentAt("세탁 대행", "203", Device.LAT - 0.003, Device.LNG, "0", 15000);
        click(main, R.id.main_page_home);
        click(main, R.id.home_category_two);
        CategorySecondActivity category = open(main, CategorySecondActivity.class);
        assertEquals("청소·가사", ((TextView) category.findViewById(R.id.category_second_include)
                .findViewById(R.id.include_actionbar_title)).getText().toString());
        // Confirming with nothing ticked must show the dialog asking for at least one category.
        click(category, R.id.category_second_btn);
        assertTrue(dialogShows("카테고리를 1개 이상 선택해주세요."));

        ListView subs = category.findViewById(R.id.category_second_list_view);
        // Ticking row 1 gives the category extra 2>201, the top category then the ticked code.
        subs.performItemClick(subs.getAdapter().getView(1, null, subs), 1, 0);
        click(category, R.id.category_second_btn);
        Intent started = nextStarted();
        assertEquals("2>201", started.getStringExtra("category"));
        // The started intent is launched by hand, and only the 201 talent must come back.
        SearchActivity search = launch(SearchActivity.class, started);
        android.support.v7.widget.RecyclerView list = search.findViewById(R.id.search_list_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("집 청소", SearchTest.text(SearchTest.row(list, 0), R.id.home_item_subject));

        // Clicking row 0 instead turns the extra into 2>0.
        subs.performItemClick(subs.getAdapter().getView(0, null, subs), 0, 0);
        click(category, R.id.category_second_btn);
        assertEquals("2>0", nextStarted().getStringExtra("category"));
    }

    @Test
    public void theBannersLeadOnAndThePopupShowsUntilPutOffForTheDay() {
        MainActivity main = launch(MainActivity.class);
        // Waits until the popup dialog is up, by which point main's banners are expected to number
        // two.
        waitFor(() -> latestDialog() instanceof CustomDialogPopup && latestDialog().isShowing());
        assertEquals(2, main.banners.size());
        ((SliderLayout) main.findViewById(R.id.main_top_banner)).getCurrentSlider().getView().performClick();
        Intent list = nextStarted();
        assertEquals(SearchActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("list", list.getStringExtra("look"));

        latestDialog().findViewById(R.id.custom_dialog_popup_image).performClick();
        Intent event = nextStarted();
        assertEquals(EventWebActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("새 재능 알림 이벤트", event.getStringExtra("title"));
        assertEquals("https://share.townhero.co.kr/files/system/event1.html", event.getStringExtra("url"));

        // A second launch shows the popup again. Its left button must store a non-empty popup-play
        // preference.
        launch(MainActivity.class);
        waitFor(() -> latestDialog().isShowing());
        latestDialog().findViewById(R.id.custom_dialog_popup_left_btn).performClick();
        assertFalse(AppPreferences.loadPopUpPlay(app).isEmpty());
        // The third launch is waited on until its banners load, so its popup decision has been
        // made before the check that no dialog is showing.
        MainActivity later = launch(MainActivity.class);
        waitFor(() -> later.banners.size() == 2);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void aZzimToggledFromTheListIsKeptAndDropped() throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        MainActivity first = logIn(seller);
        String talentNo = registerTalentAt("집 청소", "201", Device.LAT + 0.003, Device.LNG, "0", 20000);
        // Login is cleared while the screen stays open, so the next tap runs logged out and must
        // open LoginActivity instead of saving.
        AppPreferences.clearLogin(app);
        click(first, R.id.main_page_home);
        ListView loggedOut = first.findViewById(R.id.home_list_view);
        // Header plus the one talent.
        waitFor(() -> loggedOut.getAdapter().getCount() == 2);
        row(loggedOut, 1).findViewById(R.id.home_item_zzim).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        MainActivity main = switchTo(signUp("Fan"));
        click(main, R.id.main_page_home);
        ListView list = main.findViewById(R.id.home_list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);
        row(list, 1).findViewById(R.id.home_item_zzim).performClick();
        // The heart is selected only after the server replies, hence the wait; the wish list then
        // holds this talent first.
        waitFor(() -> row(list, 1).findViewById(R.id.home_item_zzim).isSelected());
        assertEquals(talentNo, wishes().getAsJsonArray("data").get(0).getAsJsonObject().get("talentNo").getAsString());

        // A second tap unselects it. The wish list call is then expected to answer code failed
        // rather than return data.
        row(list, 1).findViewById(R.id.home_item_zzim).performClick();
        waitFor(() -> !row(list, 1).findViewById(R.id.home_item_zzim).isSelected());
        assertEquals("failed", wishes().get("code").getAsString());
    }

    /** The member's talent wishes, with the call the wish list makes. */
    private com.google.gson.JsonObject wishes() {
        // The path has no parameter, so url and cmd are equal. The whole JSON reply is returned,
        // both its code and its data.
        BaseRequest r = new BaseRequest();
        r.type = "GET";
        r.url = "api/Zzim/talent";
        r.cmd = "api/Zzim/talent";
        return send(r).Result;
    }
}
