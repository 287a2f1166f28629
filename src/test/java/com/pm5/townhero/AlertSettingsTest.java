/*
 * Drives the alert settings screen and its area and category pickers on the test device. It checks
 * two things: what the server stores, and which push topics FirebaseMessaging reports as
 * subscribed. Each test signs up a fresh member and opens the screen from My Page through
 * settings. It then works the toggles, time pickers or chip strips. Finally it either reopens the
 * screen to see that the change was stored, or waits until the subscribed topic set equals the
 * expected one. The helpers build on the AppTest base's click, wait, launch and dialog calls.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pm5.townhero.activity.AlertSettingsActivity;
import com.pm5.townhero.activity.AlertSettingsLocationActivity;
import com.pm5.townhero.activity.CategoryActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.model.request.BaseRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.Device;

/** N7 alert settings, N8 the alert area picker. */
public class AlertSettingsTest extends AppTest {

    /** A fresh install has no topic subscriptions, and the screen's subscribing state starts anew. */
    /** My Page's 알림 설정, once the member's settings have arrived. */
    private AlertSettingsActivity settings(MainActivity main) {
        click(main, R.id.my_page_login_info_manager_alarm);
        AlertSettingsActivity s = open(main, AlertSettingsActivity.class);
        // An empty first time text means the member's settings have not arrived yet, and toggles
        // read before then would not reflect what is stored.
        waitFor(() -> !text(s, R.id.alert_settings_time_first_text).isEmpty());
        settled();
        return s;
    }

    /** The user closes the screen and opens it again from My Page. */
    private AlertSettingsActivity reopen(MainActivity main, AlertSettingsActivity s) {
        s.onBackPressed();
        // The old screen is finished before settings opens a new one, so the reopened screen loads
        // the settings afresh instead of showing state kept in the old instance.
        leave(s);
        return settings(main);
    }

    /** The chips a settings strip shows (its add button left out), once it holds `count`. */
    private static List<String> chips(AlertSettingsActivity s, int strip, int count) {
        RecyclerView r = s.findViewById(strip);
        // The adapter holds one item more than the chips, the trailing add button. With two areas
        // stored, for example, the test waits for three items. Waiting on this count makes the
        // read happen only after the strip shows the stored list.
        waitFor(() -> r.getAdapter().getItemCount() == count + 1);
        idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            View item = r.findViewHolderForAdapterPosition(i).itemView;
            // Only items with a visible chip layout are chips. The add item hides that layout and
            // is skipped, which is why the result can be compared with count.
            if (item.findViewById(R.id.category_select_layout).getVisibility() == View.VISIBLE) {
                out.add(((TextView) item.findViewById(R.id.category_select_text)).getText().toString());
            }
        }
        return out;
    }

    /** Taps a strip's chip at the position (the last one is the add button) and returns what that started. */
    private Intent tapChip(AlertSettingsActivity s, int strip, int position, boolean add) {
        RecyclerView r = s.findViewById(strip);
        // add chooses which view in the item gets the click: the add button on the last item, or
        // the chip itself, which removes that chip.
        r.findViewHolderForAdapterPosition(position).itemView.findViewById(add ? R.id.category_select_add : R.id.category_select_layout).performClick();
        idle();
        // Callers pass this intent to launch to open the picker; after a removal they ignore it.
        return nextStarted();
    }

    private static void pick(AdapterView<?> grid, int position) {
        // The view is taken from the adapter rather than the grid's children, so a position can be
        // picked even if the grid has not laid it out. The position is also used as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** The screen answers after its 5 s wait; the settings screen gets its result. */
    private static void finishes(AlertSettingsActivity s, Intent started, android.app.Activity picker) {
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // 5100 ms puts the device clock just past the picker's wait, so it can finish. returnTo
        // then delivers the picker's result to s as the answer to the started intent.
        Device.passTime(5100);
        waitFor(picker::isFinishing);
        returnTo(s, started, picker);
    }

    /** Stores the member's alert areas or categories (a JSON array) with the call the app's pickers make. */
    private void stored(String url, String json) {
        BaseRequest r = new BaseRequest();
        r.type = "POST";
        // cmd is set to the url itself, since these urls carry no placeholder.
        r.url = r.cmd = url;
        r.jsonData = json;
        // Failing here stops the test before it runs against a list the server never stored.
        assertEquals("success", send(r).Result.get("code").getAsString());
    }

    private static boolean selected(AlertSettingsActivity s, int toggle) {
        // The toggles show their on state through View selection, so isSelected tells whether that
        // alert is on.
        return s.findViewById(toggle).isSelected();
    }

    @Test
    public void chatAlertOffIsStoredAndHeroNewsFollowsItsTopic() {
        MainActivity main = logIn(signUp("Alerted"));
        AlertSettingsActivity s = settings(main);
        // A new member starts with chat alerts on and both device topics subscribed.
        assertTrue(selected(s, R.id.alert_settings_chat));
        assertTrue(FirebaseMessaging.subscribedTopics().containsAll(Arrays.asList("device-android", "device-all")));
        click(s, R.id.alert_settings_chat);
        click(s, R.id.alert_settings_town_hero_news);
        // Turning news off drops only the device-all topic. The wait is needed because
        // unsubscribing finishes after the click returns.
        waitFor(() -> !FirebaseMessaging.subscribedTopics().contains("device-all"));
        assertFalse(FirebaseMessaging.subscribedTopics().contains("device-all"));

        s = reopen(main, s);
        assertFalse(selected(s, R.id.alert_settings_chat));
        assertFalse(selected(s, R.id.alert_settings_town_hero_news));
        // The call toggle was never touched, so it must still be on after the reopen.
        assertTrue(selected(s, R.id.alert_settings_call));
        assertFalse(FirebaseMessaging.subscribedTopics().contains("device-all"));
    }

    @Test
    public void callHoursAreStoredAndMayNotEndWhenTheyStart() {
        MainActivity main = logIn(signUp("Alerted"));
        AlertSettingsActivity s = settings(main);
        // A new member's call hours start at 09:00 to 18:00.
        assertTrue(text(s, R.id.alert_settings_time_first_text).startsWith("09:00"));
        assertTrue(text(s, R.id.alert_settings_time_second_text).startsWith("18:00"));
        click(s, R.id.alert_settings_time_second_layout);
        // An end of 9:00 equals the start, so the screen refuses it with a dialog.
        setTime(9, 0);
        assertTrue(dialogShows("시작시간과 종료시간이 같을 수 없습니다."));
        click(s, R.id.alert_settings_time_first_layout);
        setTime(10, 30);
        idle();
        click(s, R.id.alert_settings_time_second_layout);
        // An end of 00:00, earlier than the 10:30 start, is accepted. Only equal times are
        // refused, as the start of 00:00 that follows shows.
        setTime(0, 0);
        click(s, R.id.alert_settings_time_first_layout);
        setTime(0, 0);
        assertTrue(dialogShows("시작시간과 종료시간이 같을 수 없습니다."));

        // The reopened screen shows 10:30 to 00:00, so both refused changes were never stored.
        s = reopen(main, s);
        assertTrue(text(s, R.id.alert_settings_time_first_text).startsWith("10:30"));
        assertTrue(text(s, R.id.alert_settings_time_second_text).startsWith("00:00"));
    }

    private static void setTime(int hour, int minute) {
        // latestDialog must be the time picker that the preceding click opened; pressing its
        // positive button is the user's confirm.
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void twoAreasAndACategoryShowAndSubscribeTheirTopics() {
        AlertSettingsActivity s = settings(logIn(signUp("Alerted")));
        // The strip is empty, so position 0 is the add button.
        Intent started = tapChip(s, R.id.alert_settings_location_recycler_view, 0, true);
        AlertSettingsLocationActivity areas = launch(AlertSettingsLocationActivity.class, started);
        AdapterView<?> grid = areas.findViewById(R.id.alert_settings_location_grid_view);
        // Five picks build two areas. The grid's content changes after each pick, so a repeated
        // position selects a different entry each time.
        pick(grid, 0);  // 서울특별시
        pick(grid, 1);  // 강남구
        pick(grid, 1);  // 역삼동
        pick(grid, 1);  // 경기도
        pick(grid, 0);  // 전체
        click(areas, R.id.alert_settings_location_add_btn);
        finishes(s, started, areas);
        assertEquals(Arrays.asList("서울특별시 강남구 역삼동", "경기도 전체"), chips(s, R.id.alert_settings_location_recycler_view, 2));

        started = tapChip(s, R.id.alert_settings_category_recycler_view, 0, true);
        assertEquals(3, started.getIntExtra("count", 0));
        CategoryActivity categories = launch(CategoryActivity.class, started);
        pick(categories.findViewById(R.id.category_first_list_view), 1);   // 청소·가사
        pick(categories.findViewById(R.id.category_second_list_view), 1);  // 집 청소
        click(categories, R.id.category_btn);
        finishes(s, started, categories);
        assertEquals(Arrays.asList("집 청소"), chips(s, R.id.alert_settings_category_recycler_view, 1));
        // The expected set is the two device topics plus exactly the four listed. Comparing for
        // equality also proves that no other topic is left subscribed.
        Set<String> topics = new HashSet<>(Arrays.asList("device-android", "device-all", "T-1-101-10101~C-2-201",
                "H-1-101-10101~C-2-201", "T-2~C-2-201", "H-2~C-2-201"));
        waitFor(() -> topics.equals(FirebaseMessaging.subscribedTopics()));
        assertEquals(topics, FirebaseMessaging.subscribedTopics());
    }

    @Test
    public void aFourthAreaIsRefused() {
        MainActivity main = logIn(signUp("Alerted"));
        // Three areas are stored directly, so the screen opens at the limit with the add button at
        // position 3.
        stored("api/Member/notification/area", "[{\"siNo\":\"1\",\"guNo\":\"101\",\"dongNo\":\"0\"},"
                + "{\"siNo\":\"1\",\"guNo\":\"102\",\"dongNo\":\"0\"},{\"siNo\":\"2\",\"guNo\":\"0\"}]");
        AlertSettingsActivity s = settings(main);
        assertEquals(Arrays.asList("서울특별시 강남구 전체", "서울특별시 서초구 전체", "경기도 전체"),
                chips(s, R.id.alert_settings_location_recycler_view, 3));
        AlertSettingsLocationActivity areas = launch(AlertSettingsLocationActivity.class,
                tapChip(s, R.id.alert_settings_location_recycler_view, 3, true));
        AdapterView<?> grid = areas.findViewById(R.id.alert_settings_location_grid_view);
        pick(grid, 2);  // 부산광역시
        pick(grid, 0);  // 전체
        // The refusal comes on the pick that would complete a fourth area.
        assertTrue(dialogShows("지역 선택은 최대 3개입니다."));
    }

    @Test
    public void removingAnAreaAndACategoryIsStored() {
        MainActivity main = logIn(signUp("Alerted"));
        // Storing through the pickers' own calls lets the test check the screen's load and remove
        // paths without driving the pickers.
        stored("api/Member/notification/area", "[{\"siNo\":\"3\",\"guNo\":\"0\"}]");
        stored("api/Member/notification/cate", "[{\"cate1No\":\"8\",\"cate2No\":\"100008\"}]");
        AlertSettingsActivity s = settings(main);
        assertEquals(Arrays.asList("부산광역시 전체"), chips(s, R.id.alert_settings_location_recycler_view, 1));
        assertEquals(Arrays.asList("반려동물 전체"), chips(s, R.id.alert_settings_category_recycler_view, 1));
        // Tapping the chip instead of the add button removes that entry.
        tapChip(s, R.id.alert_settings_location_recycler_view, 0, false);
        tapChip(s, R.id.alert_settings_category_recycler_view, 0, false);

        s = reopen(main, s);
        // A count of 0 means the strip holds only its add button.
        assertTrue(chips(s, R.id.alert_settings_location_recycler_view, 0).isEmpty());
        assertTrue(chips(s, R.id.alert_settings_category_recycler_view, 0).isEmpty());
    }

    @Test
    public void removingOneOfTwoAreasKeepsOnlyTheOtherSubscribed() {
        MainActivity main = logIn(signUp("Alerted"));
        stored("api/Member/notification/area", "[{\"siNo\":\"2\",\"guNo\":\"0\"},{\"siNo\":\"3\",\"guNo\":\"0\"}]");
        AlertSettingsActivity s = settings(main);
        assertEquals(Arrays.asList("경기도 전체", "부산광역시 전체"), chips(s, R.id.alert_settings_location_recycler_view, 2));
        tapChip(s, R.id.alert_settings_location_recycler_view, 1, false);
        // Only the remaining area's two topics are left, together with the device topics.
        Set<String> topics = new HashSet<>(Arrays.asList("device-android", "device-all", "T-2", "H-2"));
        waitFor(() -> topics.equals(FirebaseMessaging.subscribedTopics()));
        assertEquals(topics, FirebaseMessaging.subscribedTopics());
    }
}
