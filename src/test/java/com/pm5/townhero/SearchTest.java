/*
 * Checks the search screen's map and list results, its filter and category choice, help mode, the
 * plus button and zzim toggling from the list. Tests create data with AppTest helpers such as
 * signUp, verify, registerTalentAt and requestHelp, then reach the search through the home tab as
 * a user would. Results are read from both sides: RecyclerView rows bound off-screen by row, and
 * GoogleMap markers without the my-location one. Kept server state is then read back by sending a
 * BaseRequest. Screens that return a result, such as the filter and category screens, are driven
 * in a fixed order: capture the start intent, leave the caller, launch the target with it, then
 * return its result through returnTo.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pm5.townhero.activity.CategoryActivity;
import com.pm5.townhero.activity.FilterActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.SearchActivity;
import com.pm5.townhero.activity.SupportActivity;
import com.pm5.townhero.activity.SupportInputActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.TalentInputActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import host.Device;

/** M8 the map / list search, M9 its filter, M6 zzims from its list. */
public class SearchTest extends AppTest {

    /** The map of the screen's MapFragment, as the app gets it. */
    static GoogleMap map(Activity a, int fragmentId) {
        // A one-element array lets the callback lambda store the map, since captured locals must
        // be effectively final; waitFor then blocks until getMapAsync has delivered it.
        GoogleMap[] got = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> got[0] = m);
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** The markers standing for search results (not the my-location one). */
    static List<Marker> resultMarkers(GoogleMap map) {
        List<Marker> out = new ArrayList<>();
        // The my-location marker is told apart only by its z-index of 10, which
        // theMyLocationMarker test asserts; a marker with any other z-index counts as a result.
        for (Marker m : map.getMarkers()) if (m.getZIndex() != 10.0f) out.add(m);
        return out;
    }

    /** The row the list shows at the position. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // Creates and binds a fresh holder for the position, so any row can be read without layout
        // or scrolling; the cast is unchecked because getAdapter returns a wildcard type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A seller with two talents near the phone: 집 청소 (201) and 가구 조립 (302, a tax bill). */
    private String[] twoTalents() throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        // Both talents sit near the phone but at different latitudes (+0.003 and -0.004 degrees),
        // so a marker's latitude shows which talent it stands for; the numbers come back in
        // registration order.
        return new String[]{registerTalentAt("집 청소", "201", Device.LAT + 0.003, Device.LNG, "0", 20000),
                registerTalentAt("가구 조립", "302", Device.LAT - 0.004, Device.LNG, "1", 30000)};
    }

    /** The search screen the home's search box opens for the word. */
    private SearchActivity searchFromHome(MainActivity main, String word) {
        click(main, R.id.main_page_home);
        ((EditText) main.findViewById(R.id.home_header_edit)).setText(word);
        click(main, R.id.home_search_btn);
        SearchActivity search = open(main, SearchActivity.class);
        click(search, R.id.search_tutorial_layout);
        return search;
    }

    @Test
    public void aKeywordSearchShowsOnlyTheMatchingTalentOnTheMapAndInTheList() throws Exception {
        String[] talents = twoTalents();
        SearchActivity search = searchFromHome(launch(MainActivity.class), "청소");
        RecyclerView list = search.findViewById(R.id.search_list_view);
        GoogleMap map = map(search, R.id.search_map_fragment);
        // The list and the map fill asynchronously and separately, so the test waits for one match
        // on both.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && resultMarkers(map).size() == 1);
        assertEquals("집 청소", text(row(list, 0), R.id.home_item_subject));
        Marker marker = resultMarkers(map).get(0);
        // A latitude of LAT + 0.003 within 1e-9 identifies the first talent's marker.
        assertEquals(Device.LAT + 0.003, marker.getPosition().latitude, 1e-9);

        // Clicking the marker fills the sliding list with that marker's talent, and its row opens
        // TalentActivity with the first talent's number.
        map.performMarkerClick(marker);
        idle();
        RecyclerView sliding = search.findViewById(R.id.search_sliding_list_view);
        assertEquals(1, sliding.getAdapter().getItemCount());
        row(sliding, 0).findViewById(R.id.home_item_layout).performClick();
        Intent detail = nextStarted();
        assertEquals(TalentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(talents[0], detail.getStringExtra("talentNo"));
    }

    /** The search screen the home's 영웅 찾기 (talents) or 도움 요청 (help requests) opens. */
    private SearchActivity searchFromHome(MainActivity main, boolean talents) {
        click(main, R.id.main_page_home);
        // true taps the talent search entry and false taps the help-request entry.
        click(main, talents ? R.id.home_search_hero_layout : R.id.home_help_another_layout);
        return open(main, SearchActivity.class);
    }

    @Test
    public void theMyLocationMarkerShowsThePhoneAndTheGpsButtonBringsTheMapBack() {
        SearchActivity search = searchFromHome(launch(MainActivity.class), true);
        GoogleMap map = map(search, R.id.search_map_fragment);
        // No talents exist in this test, so the only marker is my-location, with z-index 10 and
        // the device position.
        waitFor(() -> map.getMarkers().size() == 1);
        Marker me = map.getMarkers().get(0);
        assertEquals(10.0f, me.getZIndex(), 0);
        assertEquals(new LatLng(Device.LAT, Device.LNG), me.getPosition());

        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(37.4979, 127.0276))); // the user drags the map away
        click(search, R.id.search_current_gps);
        // The GPS button recentres the camera exactly on the device position after it was moved
        // away.
        assertEquals(new LatLng(Device.LAT, Device.LNG), map.getCameraPosition().target);
    }

    private static void waitForRows(RecyclerView list, int count) {
        // Waits until the list holds exactly count rows.
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void theHelpModeListsHelpRequestsAndOpensOne() throws Exception {
        Account asker = signUp("Asker");
        verify(asker);
        MainActivity main = logIn(asker);
        String helpReqNo = requestHelp("이삿짐 정리");
        SearchActivity search = searchFromHome(main, false);
        // Help mode changes the filler text, and rows show the request's subject and the asker's
        // name.
        assertEquals("요청 검색", text(search, R.id.search_filler_text));
        RecyclerView list = search.findViewById(R.id.search_list_view);
        waitForRows(list, 1);
        View row = row(list, 0);
        assertEquals("이삿짐 정리", text(row, R.id.home_item_subject));
        assertEquals("Asker", text(row, R.id.home_item_user_email));
        row.findViewById(R.id.home_item_layout).performClick();
        Intent detail = nextStarted();
        assertEquals(SupportActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(helpReqNo, detail.getStringExtra("helpNo"));

        click(search, R.id.search_hero_layout);
        // Switching back to talent mode with no talents registered shows the no-result layout and
        // the talent filler text.
        waitFor(() -> search.findViewById(R.id.search_list_no_image_layout).getVisibility() == View.VISIBLE);
        assertEquals("서비스 검색", text(search, R.id.search_filler_text));
    }

    /** The user opens the filter from the search screen, makes the choices and applies them. */
    private void filter(SearchActivity search, java.util.function.Consumer<FilterActivity> choices) {
        click(search, R.id.search_filler_image_btn);
        // The filter's start intent is captured first so it can launch FilterActivity and later
        // carry the result back.
        Intent toFilter = nextStarted();
        leave(search);
        FilterActivity filter = launch(FilterActivity.class, toFilter);
        choices.accept(filter);
        click(filter, R.id.filter_btn);
        // Applying finishes the filter asynchronously; returnTo then hands its result to the
        // search screen, which reloads the list.
        waitFor(filter::isFinishing);
        returnTo(search, toFilter, filter);
    }

    /** The chip of the filter's category strip (the last one adds). */
    private static View chip(FilterActivity filter, int position) {
        // Position 0 of the strip is the chip opened at the start of each filter pass.
        return row(filter.findViewById(R.id.filter_recycler_view), position).findViewById(R.id.category_select_layout);
    }

    @Test
    public void theFilterNarrowsTheSearchByCategoryAndTaxBillAndIsKeptForTheMember() throws Exception {
        twoTalents();
        SearchActivity search = searchFromHome(launch(MainActivity.class), true);
        RecyclerView list = search.findViewById(R.id.search_list_view);
        waitForRows(list, 2);

        filter(search, f -> {
            chip(f, 0).performClick();
            Intent toCategory = nextStarted();
            leave(f);
            CategoryActivity category = launch(CategoryActivity.class, toCategory);
            // Picking position 1 in both lists gives the category that the server later keeps as
            // "2>201".
            pick(category, R.id.category_first_list_view, 1);
            pick(category, R.id.category_second_list_view, 1);
            click(category, R.id.category_btn);
            returnTo(f, toCategory, category);
            click(f, R.id.filter_sort_price);
        });
        // The category leaves only the talent registered under "201", and the sort choice is kept
        // as "price".
        waitFor(() -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.home_item_subject).equals("집 청소"));
        // GET api/Member/filters returns the filter the server kept for the logged-in member.
        BaseRequest r = new BaseRequest();
        r.type = "GET";
        r.url = "api/Member/filters";
        r.cmd = "api/Member/filters";
        com.google.gson.JsonObject kept = send(r).Result.getAsJsonObject("data");
        assertEquals("2>201", kept.get("schCate").getAsString());
        assertEquals("price", kept.get("schSort").getAsString());

        filter(search, f -> {
            chip(f, 0).performClick();
            click(f, R.id.filter_tax_possible);
        });
        // After the second pass only the talent registered with tax flag "1" remains, and the kept
        // schTaxBill is "1".
        waitFor(() -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.home_item_subject).equals("가구 조립"));
        assertEquals("1", send(r).Result.getAsJsonObject("data").get("schTaxBill").getAsString());
    }

    /** Taps the row of the category screen's list. */
    private static void pick(CategoryActivity screen, int listId, int position) {
        ListView l = screen.findViewById(listId);
        // performItemClick with a view fresh from the adapter fires the list's item listener as a
        // tap would.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, 0);
    }

    @Test
    public void aSixthCategoryIsRefused() {
        // An empty word is enough to open the filter without a search screen.
        FilterActivity filter = launch(FilterActivity.class, new Intent(app, FilterActivity.class).putExtra("word", ""));
        chip(filter, 0).performClick();
        CategoryActivity category = open(filter, CategoryActivity.class);
        // Two groups with three sub-items each make six picks; the confirm button must show the
        // five-category dialog and leave the screen open.
        for (int group : new int[]{0, 1}) {
            pick(category, R.id.category_first_list_view, group);
            for (int sub = 1; sub <= 3; sub++) pick(category, R.id.category_second_list_view, sub);
        }
        click(category, R.id.category_btn);
        assertTrue(dialogShows("카테고리는 최대 5개 까지 선택이 가능합니다."));
        assertFalse(category.isFinishing());
    }

    @Test
    public void aZzimToggledFromTheListIsKeptAndDropped() throws Exception {
        String talentNo = twoTalents()[0];
        // clearLogin makes the user a visitor, so a zzim tap starts LoginActivity with
        // type=search.
        AppPreferences.clearLogin(app);
        SearchActivity loggedOut = searchFromHome(launch(MainActivity.class), "청소");
        RecyclerView first = loggedOut.findViewById(R.id.search_list_view);
        waitForRows(first, 1);
        row(first, 0).findViewById(R.id.home_item_zzim).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("search", login.getStringExtra("type"));

        // switchTo restarts MainActivity as the newly signed-up member.
        SearchActivity search = searchFromHome(switchTo(signUp("Fan")), "청소");
        RecyclerView list = search.findViewById(R.id.search_list_view);
        waitForRows(list, 1);
        row(list, 0).findViewById(R.id.home_item_zzim).performClick();
        // The heart turns selected once the toggle has gone through, and the zzim list then holds
        // the first talent.
        waitFor(() -> row(list, 0).findViewById(R.id.home_item_zzim).isSelected());
        BaseRequest wishes = new BaseRequest();
        wishes.type = "GET";
        wishes.url = "api/Zzim/talent";
        wishes.cmd = "api/Zzim/talent";
        assertEquals(talentNo, send(wishes).Result.getAsJsonArray("data").get(0).getAsJsonObject().get("talentNo").getAsString());

        row(list, 0).findViewById(R.id.home_item_zzim).performClick();
        waitFor(() -> !row(list, 0).findViewById(R.id.home_item_zzim).isSelected());
        // After the second tap the heart is unselected, and the same list call answers with code
        // "failed".
        assertEquals("failed", send(wishes).Result.get("code").getAsString());
    }

    @Test
    public void thePlusButtonAsksForLoginThenTheIdentityCheckThenOpensTheForm() throws Exception {
        // The plus button sends a visitor to login, shows a dialog to an unverified member, and
        // opens the form for the current mode for a verified one: the talent form first, then the
        // help form after switching to help mode.
        SearchActivity loggedOut = searchFromHome(launch(MainActivity.class), true);
        click(loggedOut, R.id.search_add_image_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        Account member = signUp("Member");
        SearchActivity unverified = searchFromHome(logIn(member), true);
        click(unverified, R.id.search_add_image_btn);
        assertTrue(dialogShows("사용자 인증을 하신 후 이용 가능합니다."));

        verify(member);
        SearchActivity search = searchFromHome(switchTo(member), true);
        click(search, R.id.search_add_image_btn);
        assertEquals(TalentInputActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(search, R.id.search_help_layout);
        click(search, R.id.search_add_image_btn);
        assertEquals(SupportInputActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
