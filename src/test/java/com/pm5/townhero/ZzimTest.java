/*
 * Tests the wish list screen end to end. A shared setup signs up and verifies a seller, who
 * registers two talents and a help request; it then switches to a fan, who zzims all three through
 * the same POST the detail screens send. Each test opens My Page → 찜 내역 and waits for a tab's
 * adapter to fill. It checks the first row's fields, taps the row to check which detail activity
 * starts and with which extra, then removes the row through the confirm dialog and checks what is
 * left.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.SupportActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.ZzimListActivity;
import com.pm5.townhero.model.request.BaseRequest;

import org.junit.Test;

/** X1 the wish list (찜 내역): its talent and help request tabs, opening and removing a wish. */
public class ZzimTest extends AppTest {

    /** The logged-in member zzims a talent or help request, with the call its detail screen makes. */
    private void zzim(String gubun, String objectNo) {
        BaseRequest r = new BaseRequest();
        r.type = "POST";
        r.url = String.format("api/Zzim?gubun=%s&objectNo=%s", gubun, objectNo);
        r.cmd = "api/Zzim?gubun=%s&objectNo=%s";
        // The server must answer code "success", so a failed zzim stops the test here rather than
        // at a later row count.
        assertEquals("success", send(r).Result.get("code").getAsString());
    }

    /** My Page → 찜 내역. */
    private ZzimListActivity wishList(MainActivity main) {
        click(main, R.id.main_page_my_page);
        click(main, R.id.my_page_login_info_manager_zzim);
        return open(main, ZzimListActivity.class);
    }

    /**
     * The cast throws if the id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's delete button and confirms. */
    private static void remove(View row) {
        row.findViewById(R.id.adapter_zzim_delete_btn).performClick();
        assertTrue(dialogShows("해당 찜을 삭제하시겠습니까?"));
        // The right button of the warning dialog confirms; callers then wait for the list to
        // change rather than reading it at once.
        latestDialog().findViewById(R.id.custom_dialog_warning_right_btn).performClick();
    }

    /**
     * Set only by fanKeepsTalentsAndAHelpRequest, so tests read these after calling it, to compare
     * with the detail intent's extras.
     */
    private String talentNo;
    private String helpReqNo;

    /** A verified seller offers two talents and asks for help; a fan keeps all three (logged in after). */
    private MainActivity fanKeepsTalentsAndAHelpRequest() throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        // This talent is zzimmed but kept in no field; it is the row left after the other talent
        // is removed.
        String other = registerTalent("창문 청소", 10000);
        talentNo = registerTalent("집 청소", 20000);
        helpReqNo = requestHelp("장보기");
        MainActivity main = switchTo(signUp("Fan"));
        // "창문 청소" is zzimmed before "집 청소", yet the test expects "집 청소" in row 0, so the tab lists
        // the later zzim first.
        zzim("talent", other);
        zzim("talent", talentNo);
        zzim("helpreq", helpReqNo);
        return main;
    }

    @Test
    public void aZzimmedTalentShowsInItsTabAndRemovingItLeavesTheOther() throws Exception {
        ZzimListActivity wishes = wishList(fanKeepsTalentsAndAHelpRequest());
        ListView list = wishes.findViewById(R.id.zzim_talent_list_view);
        // Two rows, for both talents; the help request appears only in the other tab.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("집 청소", text(row, R.id.adapter_zzim_subject));
        assertEquals("청소·가사 > 집 청소", text(row, R.id.adapter_zzim_category));
        // The price 20000 is shown with a thousands comma and 원.
        assertEquals("20,000원", text(row, R.id.adapter_zzim_price));
        assertEquals("명동", text(row, R.id.adapter_zzim_address));
        assertEquals("0m", text(row, R.id.adapter_zzim_distance));
        assertEquals("Seller", text(row, R.id.choice_item_user_nickname));

        row.findViewById(R.id.adapter_zzim_layout).performClick();
        Intent detail = nextStarted();
        assertEquals(TalentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(talentNo, detail.getStringExtra("talentNo"));

        remove(row);
        // Removing "집 청소" leaves one row, "창문 청소".
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The list redraws its first row into the recycled view.
        assertEquals("창문 청소", text(list.getAdapter().getView(0, row, list), R.id.adapter_zzim_subject));
    }

    @Test
    public void aZzimmedHelpRequestShowsInItsTabAndRemovingItEmptiesIt() throws Exception {
        ZzimListActivity wishes = wishList(fanKeepsTalentsAndAHelpRequest());
        // Tapping the second tab header moves the pager to page 1, counting from 0.
        click(wishes, R.id.choice_list_layout_2);
        assertEquals(1, ((ViewPager) wishes.findViewById(R.id.choice_list_view_pager)).getCurrentItem());
        ListView list = wishes.findViewById(R.id.choice_help_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("장보기", text(row, R.id.adapter_zzim_subject));
        assertEquals("심부름 > 장보기 대행", text(row, R.id.adapter_zzim_category));
        assertEquals("명동", text(row, R.id.adapter_zzim_address));
        // A tilde, then a dotted four-digit year, month and day, a space, and two two-digit fields
        // joined by a dot.
        assertTrue(text(row, R.id.adapter_zzim_end_date).matches("~\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}\\.\\d{2}"));
        assertEquals("Seller", text(row, R.id.choice_item_user_nickname));

        row.findViewById(R.id.adapter_zzim_layout).performClick();
        Intent detail = nextStarted();
        assertEquals(SupportActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(helpReqNo, detail.getStringExtra("helpNo"));

        remove(row);
        // Removing the only help request shows the empty-state layout, and the test waits on that
        // layout's visibility.
        waitFor(() -> wishes.findViewById(R.id.zzim_right_no_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        // The talent tab is untouched: both zzimmed talents remain.
        assertEquals(2, ((ListView) wishes.findViewById(R.id.zzim_talent_list_view)).getAdapter().getCount());
    }
}
