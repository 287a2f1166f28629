/*
 * Tests hero money after a finished sale: the two ledgers, a cash-out request and the refusal
 * rules. aFinishedSale fills the fields seller and main and leaves the buyer logged in, so each
 * test calls it first. heroMoney opens the money screen from My Page and waits for its body to
 * appear. row and text read list rows and labels. The cash-out tests then go from the request form
 * to the success screen, back to hero money and on to the request history.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pm5.townhero.activity.HeroMoneyActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.RefundListActivity;
import com.pm5.townhero.activity.RefundRequestActivity;
import com.pm5.townhero.activity.RefundSuccessActivity;
import com.pm5.townhero.activity.TalentBuyDetailActivity;
import com.pm5.townhero.model.request.BaseRequest;

import org.junit.Test;

import host.Device;

/** P2–P4: hero money with its two ledgers (points, held money), the cash-out (refund) request and its history. */
public class MoneyTest extends AppTest {

    /**
     * Set by aFinishedSale; tests use seller to switch back to the seller.
     */
    private Account seller;
    private MainActivity main;

    /**
     * A verified seller's talent (20,000원) bought by card by a verified buyer, who confirms it on
     * the purchase detail: the seller earns 18,000원 (less the fee), the buyer 200원 of points.
     * The buyer is logged in after.
     */
    private void aFinishedSale() throws Exception {
        seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        String talentNo = registerTalent("집 청소", 20000);
        Account buyer = signUp("Buyer");
        verify(buyer);
        main = switchTo(buyer);
        String buyNo = buy(talentNo);
        // The buyer opens the purchase, taps done and confirms the warning dialog's right button,
        // which ends the sale.
        TalentBuyDetailActivity d = launch(TalentBuyDetailActivity.class,
                new Intent(app, TalentBuyDetailActivity.class).putExtra("buyNo", buyNo).putExtra("type", "buy"));
        waitFor(() -> !text(d, R.id.talent_buy_detail_title).isEmpty());
        click(d, R.id.talent_buy_detail_done_btn);
        latestDialog().findViewById(R.id.custom_dialog_warning_right_btn).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The screen started after confirming is taken off the started queue and the detail is
        // paused, so later nextStarted or open calls only see the screens those tests start.
        nextStarted();
        leave(d);
    }

    /** My Page → 영웅머니, once the amounts have arrived. */
    private HeroMoneyActivity heroMoney(MainActivity main) {
        click(main, R.id.hero_money_layout);
        HeroMoneyActivity money = open(main, HeroMoneyActivity.class);
        // Waits for the body to become visible, which marks that the amounts have arrived.
        waitFor(() -> money.findViewById(R.id.hero_money_body_layout).getVisibility() == View.VISIBLE);
        return money;
    }

    private static View row(Activity a, int list, int position) {
        ListView l = a.findViewById(list);
        // Passing a null convertView makes the adapter build a fresh row view for the position.
        return l.getAdapter().getView(position, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void heroMoneyShowsTheLedgersOfAFinishedSale() throws Exception {
        aFinishedSale();
        HeroMoneyActivity buyers = heroMoney(main);
        // The total has no 원 suffix; the hold and reserve amounts do. For the buyer, 0원 held plus
        // 200원 of points gives the total of 200.
        assertEquals("200", text(buyers, R.id.activity_hero_money_total));
        assertEquals("0원", text(buyers, R.id.activity_hero_money_hold));
        assertEquals("200원", text(buyers, R.id.activity_hero_money_reserve));
        waitFor(() -> ((ListView) buyers.findViewById(R.id.fragment_hero_money_reserve_list_view)).getCount() == 1);
        View point = row(buyers, R.id.fragment_hero_money_reserve_list_view, 0);
        assertEquals("+ 200", text(point, R.id.adapter_hero_money_list_vol));
        assertEquals("집 청소 구매 적립", text(point, R.id.adapter_hero_money_list_commnet));
        // The buyer's held-money list is empty, shown by its empty-list image.
        waitFor(() -> buyers.findViewById(R.id.fragment_hero_money_hold_list_none_img).getVisibility() == View.VISIBLE);
        leave(buyers);

        HeroMoneyActivity sellers = heroMoney(switchTo(seller));
        // The seller gets 20,000 less 2,000 (10%), so 18,000 is held and no points are reserved;
        // the buyer's 200 is 1% of the price.
        assertEquals("18,000", text(sellers, R.id.activity_hero_money_total));
        assertEquals("18,000원", text(sellers, R.id.activity_hero_money_hold));
        assertEquals("0원", text(sellers, R.id.activity_hero_money_reserve));
        // The seller's held-money list is only shown after tapping its tab.
        click(sellers, R.id.hero_money_hold_list_layout);
        waitFor(() -> ((ListView) sellers.findViewById(R.id.fragment_hero_money_hold_list_view)).getCount() == 1);
        View earned = row(sellers, R.id.fragment_hero_money_hold_list_view, 0);
        assertEquals("+ 18,000", text(earned, R.id.adapter_hero_money_list_vol));
        assertEquals("집 청소", text(earned, R.id.adapter_hero_money_list_commnet));
        waitFor(() -> sellers.findViewById(R.id.fragment_hero_money_reserve_list_none_img).getVisibility() == View.VISIBLE);
    }

    /** 환불 신청 on hero money: the request form. */
    private RefundRequestActivity refundForm(HeroMoneyActivity money) {
        click(money, R.id.btn_refund_request);
        return open(money, RefundRequestActivity.class);
    }

    private static void request(RefundRequestActivity form, String amount) {
        ((EditText) form.findViewById(R.id.activity_refund_request_money)).setText(amount);
        click(form, R.id.activity_refund_request_btn);
    }

    @Test
    public void theSellerCashesOutHeroMoneyToTheRegisteredAccount() throws Exception {
        aFinishedSale();
        main = switchTo(seller);
        BaseRequest account = new BaseRequest();
        account.type = "PUT";
        account.url = account.cmd = "api/Member/bankAccount";
        // The bank account is registered through the API before the form opens, so the form can
        // fill in the bank, name and number.
        account.data = "name=홍길동&bankNo=004&account=123-456-7890";
        send(account);
        RefundRequestActivity form = refundForm(heroMoney(main));
        waitFor(() -> text(form, R.id.activity_refund_request_bank).equals("국민은행"));
        assertEquals("홍길동", text(form, R.id.activity_refund_request_name));
        assertEquals("123-456-7890", text(form, R.id.activity_refund_request_account));
        assertEquals("18,000", text(form, R.id.activity_refund_request_hold));
        // Cash out 10,000 of the 18,000 held.
        request(form, "10000");
        waitFor(form::isFinishing);

        RefundSuccessActivity done = open(form, RefundSuccessActivity.class);
        assertEquals("10,000원", text(done, R.id.activity_refund_success_money));
        assertEquals("홍길동", text(done, R.id.activity_refund_success_name));
        assertEquals("123-456-7890", text(done, R.id.activity_refund_success_accunt));
        assertEquals("환급신청이 완료되었습니다.", text(done, R.id.activity_refund_success_title));
        click(done, R.id.activity_refund_success_btn);
        HeroMoneyActivity money = open(done, HeroMoneyActivity.class);
        // 18,000 − 10,000 leaves 8,000원 held.
        waitFor(() -> text(money, R.id.activity_hero_money_hold).equals("8,000원"));
        // After 1,000 ms the money screen closes by itself; it has started the request history,
        // which is opened next.
        Device.passTime(1000);
        assertTrue(money.isFinishing());

        RefundListActivity history = open(money, RefundListActivity.class);
        waitFor(() -> ((ListView) history.findViewById(R.id.activity_refund_list_view)).getCount() == 1);
        View line = row(history, R.id.activity_refund_list_view, 0);
        // The new request is listed as pending with its amount and account.
        assertEquals("대기중", text(line, R.id.adapter_hero_money_refund_list_type));
        assertEquals("10,000", text(line, R.id.adapter_hero_money_refund_list_vol));
        assertEquals("국민은행 홍길동", text(line, R.id.adapter_hero_money_refund_list_owner));
    }

    @Test
    public void cashOutsUnderTheMinimumOverTheBalanceOrWithoutAnAccountAreRefused() throws Exception {
        aFinishedSale();
        main = switchTo(seller);
        RefundRequestActivity form = refundForm(heroMoney(main));
        // 9,990 is under the 10,000 minimum; the comma in the input is accepted.
        request(form, "9,990");
        assertTrue(dialogShows("최소 환급 가능 금액은 10,000원 이상입니다."));
        // 18,001 is 1 over the 18,000 balance.
        request(form, "18,001");
        assertTrue(dialogShows("신청 금액을 가능 금액이하로 입력해 주세요."));
        // The dialog is dismissed so that the next check sees a newly shown dialog with the same
        // text.
        latestDialog().dismiss();
        // 99,999,999,999 is above the int maximum of 2,147,483,647, yet it is refused as over the
        // balance like any other too-large amount.
        request(form, "99999999999");
        assertTrue(dialogShows("신청 금액을 가능 금액이하로 입력해 주세요."));

        // The total button fills in the whole balance of 18,000.
        click(form, R.id.activity_refund_request_total);
        assertEquals("18,000", text(form, R.id.activity_refund_request_money));
        BaseRequest later = new BaseRequest();
        later.type = "GET";
        later.url = later.cmd = "api/Member/myMoney";
        send(later);    // the app's calls go one at a time: the form's account lookup has been answered
        // This seller has registered no bank account, so even a valid amount is refused.
        click(form, R.id.activity_refund_request_btn);
        waitFor(() -> dialogShows("환급 받을 계좌를 먼저 등록해 주세요."));
        assertFalse(form.isFinishing());
    }
}
