/*
 * Drives purchase history, sales history, a trade's detail and the cancel request screen in
 * Robolectric as a seller and a buyer. sellerAndBuyer sets up both accounts and a two-option
 * talent; purchases are made with buy from AppTest. show() and the switchTo override keep one
 * screen in front and pause the previous one. The act helper covers a trade step: tap, confirm the
 * yes/no dialog, then wait until the detail reloads in the expected state. Tests switch between
 * seller and buyer to check that each side sees what the other did.
 */
package com.pm5.townhero;

import static com.pm5.townhero.TalentTest.pick;
import static com.pm5.townhero.TalentTest.tapDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.PaymentActivity;
import com.pm5.townhero.activity.TalentBuyDetailActivity;
import com.pm5.townhero.activity.TalentBuyListActivity;
import com.pm5.townhero.activity.TalentSaleListActivity;
import com.pm5.townhero.activity.TalentTradeCancelActivity;
import com.pm5.townhero.model.internal.TalentBuyItem;

import org.junit.Test;

/** T9–T12: purchase and sales history, a trade's detail and its steps, and the cancel request. */
public class TalentTradeTest extends AppTest {

    /**
     * Set by sellerAndBuyer; tests switch between the two accounts to act on both sides of a
     * trade.
     */
    private Account seller;
    private Account buyer;
    private String talentNo;
    /**
     * The MainActivity from the last switchTo, used to open the history screens from My Page.
     */
    private MainActivity main;

    /** A verified seller's talent (two options) and a verified buyer, logged in on the phone. */
    private void sellerAndBuyer() throws Exception {
        seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        // The talent's options are priced 20000 and 35000, which the price checks below rely on.
        talentNo = registerTalent("집 청소", 20000, 35000);
        buyer = signUp("Buyer");
        verify(buyer);
        switchTo(buyer);
    }

    /**
     * The screen currently in front, paused by show() or switchTo before another takes its place.
     */
    private Activity front;

    /** The screen comes to the front; the one there before leaves it (as the system pauses it). */
    private <A extends Activity> A show(Class<A> screen, Intent intent) {
        if (front != null) leave(front);
        A a = launch(screen, intent);
        front = a;
        return a;
    }

    @Override
    protected MainActivity switchTo(Account a) {
        // front is cleared after leaving it, so the next show() does not pause the same screen
        // twice.
        if (front != null) leave(front);
        front = null;
        return main = super.switchTo(a);
    }

    /** My Page → 구매내역, once the purchases have arrived. */
    private TalentBuyListActivity purchaseHistory() {
        // Tapping this My Page button starts the purchase list the test then launches.
        click(main, R.id.my_page_login_talent_sale);
        TalentBuyListActivity history = show(TalentBuyListActivity.class, nextStarted());
        // The tab labels read "진행(" only after the purchases arrive, so this wait marks the list
        // as loaded.
        waitFor(() -> text(history, R.id.talent_buy_list_progress_text).startsWith("진행("));
        return history;
    }

    /** The trade's detail as the lists open it (buyNo, type buy|sale), once loaded. */
    private TalentBuyDetailActivity trade(String buyNo, String type) {
        TalentBuyDetailActivity d = show(TalentBuyDetailActivity.class,
                new Intent(app, TalentBuyDetailActivity.class).putExtra("buyNo", buyNo).putExtra("type", type));
        // The title is empty until the trade's detail has loaded.
        waitFor(() -> !text(d, R.id.talent_buy_detail_title).isEmpty());
        return d;
    }

    /** A trade button, its yes/no question answered yes; the detail reloads in the next state. */
    private static void act(TalentBuyDetailActivity d, int button, String question, String state) {
        click(d, button);
        assertTrue(dialogShows(question));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        // The type text changing to the given state shows that the step was accepted and the
        // detail reloaded.
        waitFor(() -> text(d, R.id.talent_buy_detail_type_text).equals(state));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int list, int position) {
        ListView l = a.findViewById(list);
        // Builds the row fresh from the adapter, as in the other tests, so it works without
        // layout.
        return l.getAdapter().getView(position, null, l);
    }

    @Test
    public void purchaseHistorySortsPurchasesByState() throws Exception {
        sellerAndBuyer();
        buy(talentNo);
        // The second purchase, made with "3", is the one the test expects under 결제대기 below.
        String deposit = buy(talentNo, "3");
        TalentBuyListActivity history = purchaseHistory();
        // One purchase per tab: the plain one in progress and the "3" one waiting.
        assertEquals("진행(1)", text(history, R.id.talent_buy_list_progress_text));
        assertEquals("결제대기(1)", text(history, R.id.talent_buy_list_wait_text));
        assertEquals("완료(0)", text(history, R.id.talent_buy_list_complete_text));
        assertEquals("취소(0)", text(history, R.id.talent_buy_list_cancel_text));

        View going = row(history, R.id.talent_buy_list_progress_list_view, 0);
        assertEquals("진행", text(going, R.id.adapter_talent_buy_list_type_text));
        assertEquals("집 청소", text(going, R.id.adapter_talent_buy_list_title));
        assertEquals("옵션1", text(going, R.id.adapter_talent_buy_list_content));
        assertEquals("20,000원", text(going, R.id.adapter_talent_buy_list_price));
        assertEquals("Seller", text(going, R.id.adapter_talent_buy_list_nickname));

        click(history, R.id.talent_buy_list_progress_layout);
        assertEquals(1, ((ViewPager) history.findViewById(R.id.talent_buy_list_view_pager)).getCurrentItem());
        View ready = row(history, R.id.talent_buy_list_wait_list_view, 0);
        assertEquals("결제대기", text(ready, R.id.adapter_talent_buy_list_type_text));
        ListView readyList = history.findViewById(R.id.talent_buy_list_wait_list_view);
        // Opening the waiting row starts the detail for that purchase as "buy".
        readyList.performItemClick(ready, 0, 0);
        Intent detail = nextStarted();
        assertEquals(TalentBuyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(deposit, detail.getStringExtra("buyNo"));
        assertEquals("buy", detail.getStringExtra("type"));
    }

    @Test
    public void salesHistoryShowsThePaidSales() throws Exception {
        sellerAndBuyer();
        String paid = buy(talentNo);
        // The "3" purchase is not in the seller's counts; only the other one shows in progress.
        buy(talentNo, "3");
        switchTo(seller);
        click(main, R.id.my_page_login_talent_buy);
        TalentSaleListActivity sales = show(TalentSaleListActivity.class, nextStarted());
        waitFor(() -> text(sales, R.id.talent_sale_list_going_text).equals("진행(1)"));
        assertEquals("완료(0)", text(sales, R.id.talent_sale_list_done_text));
        assertEquals("취소(0)", text(sales, R.id.talent_sale_list_cancel_text));

        View going = row(sales, R.id.talent_sale_list_going_list_view, 0);
        assertEquals("집 청소", text(going, R.id.adapter_talent_buy_list_title));
        assertEquals("Buyer", text(going, R.id.adapter_talent_buy_list_nickname));
        ((ListView) sales.findViewById(R.id.talent_sale_list_going_list_view)).performItemClick(going, 0, 0);
        Intent detail = nextStarted();
        assertEquals(paid, detail.getStringExtra("buyNo"));
        assertEquals("sale", detail.getStringExtra("type"));
    }

    @Test
    public void sellerAndBuyerMoveATradeToCompletion() throws Exception {
        sellerAndBuyer();
        String buyNo = buy(talentNo);
        TalentBuyDetailActivity bought = trade(buyNo, "buy");
        assertEquals("진행", text(bought, R.id.talent_buy_detail_type_text));
        assertEquals("옵션1", text(bought, R.id.talent_buy_detail_content));
        assertEquals("총 20,000원", text(bought, R.id.talent_buy_detail_price));
        assertEquals("Seller", text(bought, R.id.talent_buy_detail_nickname));
        // The buyer's bar shows while the trade is in progress.
        assertEquals(View.VISIBLE, bought.findViewById(R.id.talent_buy_detail_buy_layout).getVisibility());

        switchTo(seller);
        TalentBuyDetailActivity sold = trade(buyNo, "sale");
        assertEquals(app.getString(R.string.doing), text(sold, R.id.talent_buy_detail_type_text));
        assertEquals("Buyer", text(sold, R.id.talent_buy_detail_nickname));
        // The seller requests confirmation, withdraws it and requests again, so both the request
        // and the withdraw steps are checked.
        act(sold, R.id.talent_buy_detail_sale_btn, "구매 확정 요청을 하시겠습니까?", "완료요청");
        act(sold, R.id.talent_buy_detail_complete_request_left_btn, "구매 확정 요청을 철회하시겠습니까?", app.getString(R.string.doing));
        act(sold, R.id.talent_buy_detail_sale_btn, "구매 확정 요청을 하시겠습니까?", "완료요청");

        switchTo(buyer);
        TalentBuyDetailActivity asked = trade(buyNo, "buy");
        assertEquals("완료요청", text(asked, R.id.talent_buy_detail_type_text));
        // The buyer is warned that the purchase is confirmed automatically after a deadline.
        assertTrue(text(asked, R.id.talent_buy_detail_complete_request_warning).endsWith("까지 결정하지 않으시면 자동으로 구매확정 됩니다."));
        // Refusing the request sends the trade back to 진행.
        act(asked, R.id.talent_buy_detail_complete_request_left_btn, "구매 확정 요청을 거절하시겠습니까?", "진행");
        click(asked, R.id.talent_buy_detail_done_btn);
        assertTrue(dialogShows("구매확정을 하시겠습니까?"));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Confirming the purchase starts a chat with the seller.
        Intent chat = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(memNo(seller), chat.getStringExtra("memNo"));

        TalentBuyDetailActivity done = trade(buyNo, "buy");
        assertEquals("완료", text(done, R.id.talent_buy_detail_type_text));
        // The date line gains a completion date once the trade is done.
        assertTrue(text(done, R.id.talent_buy_detail_date_text).contains(" / 완료일 : "));
    }

    @Test
    public void theBuyerAddsAPurchaseToTheTrade() throws Exception {
        sellerAndBuyer();
        String buyNo = buy(talentNo);
        TalentBuyDetailActivity d = trade(buyNo, "buy");
        click(d, R.id.talent_buy_detail_add_btn);
        // The dialog appears after the tap has been handled, so the test waits for one that
        // contains the option spinner.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.custom_dialog_more_buy_spinner) != null);
        Dialog more = latestDialog();
        // Position 1 on the dialog's spinner is the 35000 option.
        pick(more.getWindow().getDecorView(), R.id.custom_dialog_more_buy_spinner, 1);
        // Plus raises the count to 2.
        more.findViewById(R.id.custom_dialog_more_buy_product_plus).performClick();
        more.findViewById(R.id.custom_dialog_more_buy_right_btn).performClick();
        Intent payment = nextStarted();
        TalentBuyItem item = (TalentBuyItem) payment.getSerializableExtra("buy");
        assertEquals("3011", item.code);
        // The extra purchase carries the existing trade's buyNo, so it joins that trade.
        assertEquals(buyNo, item.buyNo);
        assertEquals(2, item.buyCnt);

        PaymentActivity p = pay(payment, "1");
        // After a successful payment the payment screen closes itself.
        assertTrue(p.isFinishing());
        TalentBuyDetailActivity again = trade(buyNo, "buy");
        assertEquals("옵션1 외 1건", text(again, R.id.talent_buy_detail_content));
        // 20,000 for the first purchase plus 35,000 × 2 for the added one gives 90,000.
        assertEquals("총 90,000원", text(again, R.id.talent_buy_detail_price));
        switchTo(seller);
        // The seller's wording for the same extra line ends in 개, not 건.
        assertEquals("옵션1 외 1개", text(trade(buyNo, "sale"), R.id.talent_buy_detail_content));
    }

    @Test
    public void theBuyerCancelsBeforeTheDeposit() throws Exception {
        sellerAndBuyer();
        String buyNo = buy(talentNo, "3");
        TalentBuyDetailActivity d = trade(buyNo, "buy");
        assertEquals("결제대기", text(d, R.id.talent_buy_detail_type_text));
        // A purchase still waiting for payment offers the direct cancel bar.
        assertEquals(View.VISIBLE, d.findViewById(R.id.talent_buy_detail_direct_cancel_layout).getVisibility());
        click(d, R.id.talent_buy_detail_direct_cancel_btn);
        assertTrue(dialogShows("정말 구매를 취소하시겠습니까?"));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(d::isFinishing);
        // Cancelling closes the detail with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());

        TalentBuyDetailActivity cancelled = trade(buyNo, "buy");
        assertEquals("취소", text(cancelled, R.id.talent_buy_detail_type_text));
        // The server records the reason as a cancel before deposit.
        assertEquals("취소사유 : 입금 전 취소", text(cancelled, R.id.talent_buy_detail_cancel_date));
        assertEquals("취소(1)", text(purchaseHistory(), R.id.talent_buy_list_cancel_text));
    }

    /**
     * 거래 취소 요청 on the buyer's detail: the cancel screen it starts, with the reason at that
     * position (or 기타 with text) sent and its done page confirmed; back on the detail.
     */
    private void requestCancel(TalentBuyDetailActivity d, int reason, String other) {
        click(d, R.id.talent_buy_detail_cancel_request_btn);
        Intent started = nextStarted();
        leave(d);
        TalentTradeCancelActivity c = launch(TalentTradeCancelActivity.class, started);
        RadioGroup reasons = c.findViewById(R.id.talent_trade_cancel_group);
        // Waits for all 8 children; the reason buttons sit at even positions, so reason n is child
        // 2n.
        waitFor(() -> reasons.getChildCount() == 8);
        if (other == null) {
            click(c, R.id.talent_trade_cancel_six);
            // Tapping the sixth choice twice leaves no reason selected before the empty send.
            click(c, R.id.talent_trade_cancel_six);
            click(c, R.id.talent_trade_cancel_btn);   // no reason chosen: nothing is sent
            assertEquals(View.GONE, c.findViewById(R.id.talent_trade_cancel_second_layout).getVisibility());
            // reason 2 is child 4, which the seller later sees as "일정이 맞지 않음"; reason 0 is "단순
            // 변심".
            reasons.getChildAt(2 * reason).performClick();
        } else {
            // Choosing the sixth option opens the text field, and the typed text becomes the
            // reason.
            click(c, R.id.talent_trade_cancel_six);
            ((EditText) c.findViewById(R.id.talent_trade_cancel_input_edit)).setText(other);
        }
        String chosen = other != null ? other : ((TextView) reasons.getChildAt(2 * reason)).getText().toString();
        click(c, R.id.talent_trade_cancel_btn);
        waitFor(() -> c.findViewById(R.id.talent_trade_cancel_second_layout).getVisibility() == View.VISIBLE);
        // The done page shows the sent reason in quotes.
        assertEquals("\"" + chosen + "\"", text(c, R.id.talent_trade_cancel_finish_middle));
        click(c, R.id.talent_trade_cancel_finish_second_btn);
        // The cancel screen's result goes back to the detail, which reloads into 취소요청 with the
        // reason.
        returnTo(d, started, c);
        waitFor(() -> text(d, R.id.talent_buy_detail_type_text).equals("취소요청"));
        assertEquals("취소사유 : " + chosen, text(d, R.id.talent_buy_detail_cancel_request_text));
    }

    @Test
    public void aCancelRequestEndsInCancelWhenTheSellerAccepts() throws Exception {
        sellerAndBuyer();
        String buyNo = buy(talentNo);
        // Reason 2 is the schedule reason the seller sees.
        requestCancel(trade(buyNo, "buy"), 2, null);

        switchTo(seller);
        TalentBuyDetailActivity s = trade(buyNo, "sale");
        assertEquals("취소사유 : 일정이 맞지 않음", text(s, R.id.talent_buy_detail_cancel_request_text));
        act(s, R.id.talent_buy_detail_cancel_request_right_btn, "거래 취소 요청을 수락하시겠습니까?", "취소");
        // Accepting moves the reason into the cancelled text.
        assertEquals("취소사유 : 일정이 맞지 않음", text(s, R.id.talent_buy_detail_cancel_text));

        switchTo(buyer);
        TalentBuyListActivity history = purchaseHistory();
        assertEquals("취소(1)", text(history, R.id.talent_buy_list_cancel_text));
        // The cancelled trade leaves the in-progress tab and appears under 취소.
        assertEquals("진행(0)", text(history, R.id.talent_buy_list_progress_text));
        assertEquals("취소", text(row(history, R.id.talent_buy_list_cancel_list_view, 0), R.id.adapter_talent_buy_list_type_text));
    }

    @Test
    public void aCancelRequestIsWithdrawnOrRefused() throws Exception {
        sellerAndBuyer();
        String buyNo = buy(talentNo);
        TalentBuyDetailActivity d = trade(buyNo, "buy");
        // First a typed reason, then a withdraw back to 진행, then a second request with reason 0.
        requestCancel(d, 0, "이사 일정 변경");
        act(d, R.id.talent_buy_detail_cancel_request_left_btn, "구매 취소 요청을 철회하시겠습니까?", "진행");
        requestCancel(d, 0, null);

        switchTo(seller);
        TalentBuyDetailActivity s = trade(buyNo, "sale");
        assertEquals("취소사유 : 단순 변심", text(s, R.id.talent_buy_detail_cancel_request_text));
        // Refusing puts the trade back into the seller's in-progress state.
        act(s, R.id.talent_buy_detail_cancel_request_left_btn, "거래 취소 요청을 거절하시겠습니까?", app.getString(R.string.doing));
    }
}
