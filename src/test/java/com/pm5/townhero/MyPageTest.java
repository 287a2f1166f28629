/*
 * Tests My Page for a logged-in member: the profile and money shown, and the screen that each menu
 * entry starts. myPage logs in and waits until the nickname label shows the account's nickname.
 * The first test runs a sale to completion and checks that the buyer's and the seller's money
 * change. The second walks a table of view ids and activity classes.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pm5.townhero.activity.AlertSettingsActivity;
import com.pm5.townhero.activity.CustomerCenterActivity;
import com.pm5.townhero.activity.FriendInviteActivity;
import com.pm5.townhero.activity.HeroMoneyActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.NoticeActivity;
import com.pm5.townhero.activity.PersonalInfoActivity;
import com.pm5.townhero.activity.RatingActivity;
import com.pm5.townhero.activity.ReportManagerActivity;
import com.pm5.townhero.activity.SupportManagerActivity;
import com.pm5.townhero.activity.TalentBuyDetailActivity;
import com.pm5.townhero.activity.TalentBuyListActivity;
import com.pm5.townhero.activity.TalentManagerActivity;
import com.pm5.townhero.activity.TalentSaleListActivity;
import com.pm5.townhero.activity.VolunteerManagerActivity;
import com.pm5.townhero.activity.ZzimListActivity;

import org.junit.Test;

/** M11 My Page for a logged-in member. */
public class MyPageTest extends AppTest {

    private MainActivity myPage(Account a) {
        MainActivity main = logIn(a);
        // The nickname label filling in marks the end of the profile load, so later checks read
        // loaded values.
        waitFor(() -> text(main, R.id.my_page_profile_nickname).equals(a.nickName));
        return main;
    }

    @Test
    public void myPageShowsTheMembersNicknameEmailAndMoney() throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        MainActivity main = myPage(seller);
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_page_login_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_page_un_login_layout).getVisibility());
        assertEquals(seller.email, text(main, R.id.my_page_profile_id));
        // Before any sale, the seller has 0원.
        assertEquals("0원", text(main, R.id.my_page_profile_money));

        String talentNo = registerTalent("집 청소", 20000);
        Account buyer = signUp("Buyer");
        verify(buyer);
        switchTo(buyer);
        String buyNo = buy(talentNo);
        // The buyer confirms the purchase from its detail screen, which gives the seller's
        // earnings and the buyer's points.
        TalentBuyDetailActivity bought = launch(TalentBuyDetailActivity.class,
                new Intent(app, TalentBuyDetailActivity.class).putExtra("buyNo", buyNo).putExtra("type", "buy"));
        waitFor(() -> !text(bought, R.id.talent_buy_detail_title).isEmpty());
        click(bought, R.id.talent_buy_detail_done_btn);
        latestDialog().findViewById(R.id.custom_dialog_warning_right_btn).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        // Switching accounts yields a fresh main screen for each member, whose money label is then
        // awaited: 200원 for the buyer, 18,000원 (the 20,000 price less 10%) for the seller.
        MainActivity buyersPage = switchTo(buyer);
        waitFor(() -> text(buyersPage, R.id.my_page_profile_money).equals("200원"));
        MainActivity sellersPage = switchTo(seller);
        waitFor(() -> text(sellersPage, R.id.my_page_profile_money).equals("18,000원"));
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        MainActivity main = myPage(signUp("Mina"));
        // Each pair is a view id and the activity class its tap must start; some classes are
        // reached from two entries.
        Object[][] menu = {
                {R.id.my_page_login_help_volunteer, VolunteerManagerActivity.class},
                {R.id.my_page_login_help_request, SupportManagerActivity.class},
                {R.id.my_page_login_talent_buy, TalentSaleListActivity.class},
                {R.id.my_page_login_talent_sale, TalentBuyListActivity.class},
                {R.id.my_page_login_talent_manager, TalentManagerActivity.class},
                {R.id.my_page_profile_image, PersonalInfoActivity.class},
                {R.id.my_page_login_personal_info_btn, PersonalInfoActivity.class},
                {R.id.hero_money_layout, HeroMoneyActivity.class},
                {R.id.my_page_login_info_manager_money, HeroMoneyActivity.class},
                {R.id.my_page_login_info_manager_friend, FriendInviteActivity.class},
                {R.id.my_page_login_info_manager_zzim, ZzimListActivity.class},
                {R.id.my_page_login_info_manager_average, RatingActivity.class},
                {R.id.my_page_login_info_manager_report, ReportManagerActivity.class},
                {R.id.my_page_login_info_manager_alarm, AlertSettingsActivity.class},
                {R.id.my_page_login_info_manager_notice, NoticeActivity.class},
                {R.id.my_page_login_info_manager_center, CustomerCenterActivity.class}};
        for (Object[] entry : menu) {
            click(main, (Integer) entry[0]);
            // Each tap's intent is taken off the queue before the next tap, so every entry is
            // checked against its own intent only.
            Intent next = nextStarted();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            // The personal-info screen also receives the member's nickname as an extra.
            if (entry[1] == PersonalInfoActivity.class) assertEquals("Mina", next.getStringExtra("nickname"));
        }
    }
}
