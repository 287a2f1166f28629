/*
 * Drives a talent's detail screen (TalentActivity) in Robolectric as a visitor, a buyer and the
 * owner would. Most tests first create a verified seller with a two-option talent, then switch
 * account or log out and open the detail through detail(). detail() and back() keep front pointing
 * at the detail in front, pausing and resuming screens as the system would. The shared helpers
 * pick and tapDialog are also used by the other talent tests. Results are read from views, from
 * the next started intent, and from server data fetched with send.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.Request;
import com.google.gson.JsonObject;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ContentObject;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.adapter.ImagePagerAdapter;
import com.pm5.townhero.activity.PaymentActivity;
import com.pm5.townhero.activity.ReportActivity;
import com.pm5.townhero.activity.ReviewWriteActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.model.internal.TalentBuyItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.utils.AppPreferences;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** T1–T5: a talent's detail screen, as visitors, buyers and its owner use it. */
public class TalentTest extends AppTest {

    /**
     * Set by sellerHasATalent (or directly by a test) so that later steps can switch back to the
     * owner or use the talent.
     */
    private Account seller;
    private String talentNo;

    /** A verified seller has registered a talent with two options (logged in on the phone after). */
    private void sellerHasATalent() throws Exception {
        seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        // Registered while the seller is logged in, with options priced 20000 and 35000.
        talentNo = registerTalent("집 청소", 20000, 35000);
    }

    private void logOut() {
        // Both login and confirm data are cleared so the next detail sees a visitor who is not
        // logged in.
        AppPreferences.clearLogin(app);
        AppPreferences.clearConfirm(app);
    }

    /**
     * The detail currently in front; detail() pauses it before opening another, and back() resumes
     * the one under it.
     */
    private TalentActivity front;

    /** TalentActivity as lists open it (talentNo), once its detail has arrived; the one shown before leaves the front. */
    private TalentActivity detail(String no) {
        if (front != null) leave(front);
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", no));
        // The scroll view turns visible only once the detail has loaded, so callers can read the
        // fields straight away.
        waitFor(() -> d.findViewById(R.id.talent_detail_scroll_view).getVisibility() == View.VISIBLE);
        return front = d;
    }

    /** The detail shown last is closed (back), and the one under it comes to the front again. */
    private void back(TalentActivity under) {
        leave(front);
        // Resuming the screen under it lets that detail pick up what was changed on the copy
        // above, such as the zzim state.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
        front = under;
    }

    /** The detail's first image has loaded the seller's photo from the file host (its Glide request is complete). */
    private static boolean photoShown(TalentActivity d) {
        ViewPager pager = d.findViewById(R.id.talent_detail_view_pager);
        ImageView first = ((ImagePagerAdapter) pager.getAdapter()).getFirstImage();
        // The first page's image keeps its Glide request as a tag; with no image yet, or no
        // request, the photo counts as not shown.
        Object load = first == null ? null : first.getTag(R.id.adapter_intro_pager_image);
        return load instanceof Request && ((Request) load).isComplete();
    }

    static void tapDialog(int id) {
        latestDialog().findViewById(id).performClick();
        // idle runs whatever the tap posted, such as a request or a dialog closing.
        idle();
    }

    /**
     * The user drops the spinner's list down and taps the given entry. A tap first filters the list
     * with "" again, as the real BetterSpinner does when it takes focus (a list refilled while an
     * earlier filter ran would otherwise stay empty).
     */
    static void pick(Activity a, int id, int position) {
        pick(a.getWindow().getDecorView(), id, position);
    }

    static void pick(View screen, int id, int position) {
        BetterSpinner spinner = screen.findViewById(id);
        // A one-element array lets the lambda set the flag; waitFor then blocks until the filter
        // has published its result.
        boolean[] filtered = {false};
        ((Filterable) spinner.getAdapter()).getFilter().filter("", count -> filtered[0] = true);
        waitFor(() -> filtered[0]);
        spinner.performClick();
        // The spinner's drop-down is the latest ListPopupWindow that Robolectric recorded after
        // performClick.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static View row(Activity a, int recycler, int position) {
        RecyclerView r = a.findViewById(recycler);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws if the position is not on screen.
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity a, int position) {
        return ((android.widget.TextView) row(a, R.id.talent_detail_comment_recycler_view, position)
                .findViewById(R.id.adapter_review_content)).getText().toString();
    }

    @Test
    public void talentDetailShowsTheTalent() throws Exception {
        sellerHasATalent();
        logOut();
        // A logged-out visitor: the trade bar shows and the owner bar does not.
        TalentActivity d = detail(talentNo);
        assertEquals("집 청소", text(d, R.id.talent_detail_title_text));
        assertEquals("20,000원", text(d, R.id.talent_detail_payment_text));
        assertEquals("명동", text(d, R.id.talent_detail_location_text));
        // "0m" and the map intent's latLng both match the device coordinates, which the test
        // expects here.
        assertEquals("0m", text(d, R.id.talent_detail_distance_text));
        assertEquals("1/1", text(d, R.id.talent_detail_view_pager_count));
        waitFor(() -> photoShown(d));
        assertEquals(2, ((ListView) d.findViewById(R.id.talent_detail_price_list_view)).getAdapter().getCount());
        assertTrue(text(d, R.id.talent_detail_ability_id_layout).startsWith("Seller · 마지막 접속 : "));
        assertEquals("댓글 0", text(d, R.id.talent_detail_comment_title));
        assertEquals(View.VISIBLE, d.findViewById(R.id.talent_trade_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.talent_me_layout).getVisibility());

        click(d, R.id.talent_detail_map_btn);
        Intent map = nextStarted();
        assertEquals(2, map.getIntExtra("type", 0));
        // The map screen receives the device position as "lat,lng".
        assertEquals(host.Device.LAT + "," + host.Device.LNG, map.getStringExtra("latLng"));
    }

    @Test
    public void unknownTalentIsRefusedAndTheScreenCloses() {
        // A talent number the server does not know; the detail shows the not-found message and
        // closes once it is confirmed.
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", "99"));
        waitFor(() -> dialogShows("존재하지 않는 재능입니다."));
        tapDialog(R.id.custom_dialog_warning_single_btn);
        assertTrue(d.isFinishing());
    }

    @Test
    public void zzimShareAndReportFromTheDetail() throws Exception {
        sellerHasATalent();
        // The seller's member number is read before logging out; the share and report checks need
        // it.
        String sellerNo = memNo(seller);
        logOut();
        TalentActivity d = detail(talentNo);
        // Zzim as a visitor starts login with type "talent" instead of saving.
        click(d, R.id.talent_detail_zzim_btn);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("talent", login.getStringExtra("type"));

        switchTo(signUp("Fan"));
        TalentActivity zzim = detail(talentNo);
        click(zzim, R.id.talent_detail_zzim_btn);
        waitFor(() -> zzim.findViewById(R.id.talent_detail_zzim_btn).isSelected());
        // A second detail opened fresh shows the saved zzim, so the state comes from the server
        // and not only from the button.
        assertTrue(detail(talentNo).findViewById(R.id.talent_detail_zzim_btn).isSelected());
        // Back on the first copy, the next tap removes the zzim.
        back(zzim);
        click(zzim, R.id.talent_detail_zzim_btn);
        waitFor(() -> !zzim.findViewById(R.id.talent_detail_zzim_btn).isSelected());
        assertFalse(detail(talentNo).findViewById(R.id.talent_detail_zzim_btn).isSelected());
        back(zzim);

        // The share link ends in Base64 of "T-" plus the talent number, with NO_WRAP so that no
        // newline is added; for talent "5", "T-5" encodes to "VC01".
        String link = "https://share.app.example/applink/" + Base64.encodeToString(("T-" + talentNo).getBytes(), Base64.NO_WRAP);
        click(zzim, R.id.talent_detail_share_btn);
        tapDialog(R.id.custom_dialog_share_kakao_layout);
        ContentObject kakao = KakaoLinkService.lastSentTemplate().getContentObject();
        assertEquals("집 청소", kakao.getTitle());
        assertTrue(kakao.getImageUrl().startsWith("https://share.townhero.co.kr/files/" + sellerNo + "/"));
        assertEquals(link, kakao.getLink().getWebUrl());

        // The SMS share attaches the shown photo as a stream through the app's file provider, so
        // the test waits for the photo to load.
        waitFor(() -> photoShown(zzim));
        tapDialog(R.id.custom_dialog_share_sms_layout);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("[동네의영웅]\n집 청소\n" + link, sms.getStringExtra("sms_body"));
        assertEquals("com.pm5.townhero.provider", ((Uri) sms.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        tapDialog(R.id.custom_dialog_share_facebook_layout);
        Intent facebook = nextStarted();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
        // The dialog's own button closes the share dialog before the report.
        tapDialog(R.id.custom_dialog_share_btn);

        click(zzim, R.id.talent_detail_report_btn);
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the seller's member number.
        assertEquals(sellerNo, report.getStringExtra("memNo"));
    }

    @Test
    public void buyingChoosesAnOptionAndThePaymentPageMakesThePurchase() throws Exception {
        sellerHasATalent();
        Account buyer = signUp("Buyer");
        verify(buyer);
        switchTo(buyer);
        TalentActivity d = detail(talentNo);
        click(d, R.id.talent_trade_bottom_buy_btn);
        // The first tap on buy only opens the option panel.
        assertEquals(View.VISIBLE, d.findViewById(R.id.talent_trade_top_body).getVisibility());
        pick(d, R.id.talent_trade_top_product_spinner, 1);
        // Spinner position 1 is the second option, titled "옵션2" (35000).
        assertEquals("옵션2", text(d, R.id.talent_trade_top_product_title));
        click(d, R.id.talent_trade_top_product_minus);
        // Minus at a count of 1 keeps it at 1.
        assertEquals("1", text(d, R.id.talent_trade_top_product_count));
        click(d, R.id.talent_trade_top_product_plus);
        assertEquals("2", text(d, R.id.talent_trade_top_product_count));
        // 35,000 × 2 = 70,000, shown without 원.
        assertEquals("70,000", text(d, R.id.talent_trade_top_product_price));

        // With the panel open, the same button starts PaymentActivity with the chosen option and
        // count.
        click(d, R.id.talent_trade_bottom_buy_btn);
        Intent payment = nextStarted();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        TalentBuyItem item = (TalentBuyItem) payment.getSerializableExtra("buy");
        assertEquals("3001", item.code);
        assertEquals(35000, item.price);
        assertEquals(2, item.buyCnt);
        assertEquals(memNo(buyer), item.memNo);

        // With null, nothing is started and no purchase exists afterwards.
        pay(payment, null);
        assertNull(nextStarted());
        assertEquals(0, purchases().size());

        // With "1", the buy list is started with finish "Talent_Payment" and one purchase exists
        // with option 2 and a count of 2.
        pay(payment, "1");
        Intent buyList = nextStarted();
        assertEquals("Talent_Payment", buyList.getStringExtra(app.getString(R.string.finish)));
        JsonObject bought = purchases().get(0).getAsJsonObject();
        assertEquals("1", bought.get("state").getAsString());
        JsonObject line = bought.getAsJsonArray("talentBuyPays").get(0).getAsJsonObject();
        assertEquals("옵션2", line.get("priceName").getAsString());
        assertEquals("2", line.get("buyCnt").getAsString());
    }

    /** The member's purchases, as the purchase history asks for them. */
    private com.google.gson.JsonArray purchases() {
        BaseRequest r = new BaseRequest();
        r.type = "GET";
        r.url = "api/TalentBuy/all";
        r.cmd = "api/TalentBuy/%s";
        // Server call through the test's send; returns the data array of the member's purchases.
        return send(r).Result.getAsJsonArray("data");
    }

    @Test
    public void buyingAsksForLoginVerificationAndAVerifiedSeller() throws Exception {
        // This seller logs in without being verified, which leads to the last refusal below.
        seller = signUp("Seller");
        logIn(seller);
        talentNo = registerTalent("집 청소", 20000);
        logOut();
        // A visitor tapping buy is sent to login.
        click(detail(talentNo), R.id.talent_trade_bottom_buy_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        Account buyer = signUp("Buyer");
        switchTo(buyer);
        click(detail(talentNo), R.id.talent_trade_bottom_buy_btn);
        // A logged-in but unverified buyer gets the verification message.
        assertTrue(dialogShows("사용자 인증을 하신 후 이용 가능합니다."));

        verify(buyer);
        switchTo(buyer);
        click(detail(talentNo), R.id.talent_trade_bottom_buy_btn);
        // A verified buyer is still refused, with trade_confirm_check, because the seller is not
        // verified; no payment starts.
        assertTrue(dialogShows(app.getString(R.string.trade_confirm_check)));
        assertNull(nextStarted());
    }

    @Test
    public void ownerStopsResumesAndDeletesTheTalent() throws Exception {
        sellerHasATalent();
        // The owner sees the owner bar and not the trade bar.
        TalentActivity d = detail(talentNo);
        assertEquals(View.VISIBLE, d.findViewById(R.id.talent_me_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.talent_trade_layout).getVisibility());
        assertEquals("판매중", text(d, R.id.talent_detail_type_text));

        click(d, R.id.talent_stop_btn);
        assertTrue(dialogShows("판매를 중지 하시겠습니까?"));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        // After the stop is confirmed, the label changes and the button offers resuming.
        waitFor(() -> text(d, R.id.talent_detail_type_text).equals("판매중단"));
        assertEquals("판매 재개", text(d, R.id.talent_stop_btn));
        click(d, R.id.talent_stop_btn);
        assertTrue(dialogShows("판매를 재개 하시겠습니까?"));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(() -> text(d, R.id.talent_detail_type_text).equals("판매중"));

        click(d, R.id.talent_del_btn);
        assertTrue(dialogShows("삭제하시면 복구할 수 없습니다."));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(() -> dialogShows("삭제 되었습니다."));
        tapDialog(R.id.custom_dialog_warning_single_btn);
        assertTrue(d.isFinishing());
        // Deleting closes the detail with RESULT_OK, so the screen that opened it can react.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());

        leave(d);
        TalentActivity gone = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        // A deleted talent gives a different message from the unknown number "99" above.
        waitFor(() -> dialogShows("이미 삭제된 컨텐츠입니다."));
        tapDialog(R.id.custom_dialog_warning_single_btn);
        assertTrue(gone.isFinishing());
    }

    /** ReviewWriteActivity as the detail started it: the text typed and sent; back on the detail with its result. */
    private void writeRemark(TalentActivity d, String remark) {
        Intent started = nextStarted();
        // The detail is paused while the write screen is in front, then returnTo gives it the
        // write screen's result.
        leave(d);
        ReviewWriteActivity w = launch(ReviewWriteActivity.class, started);
        ((EditText) w.findViewById(R.id.review_write_edit)).setText(remark);
        click(w, R.id.review_write_btn);
        // The write screen finishes only after the text has been sent.
        waitFor(w::isFinishing);
        returnTo(d, started, w);
    }

    @Test
    public void aMemberCommentsAndTheOwnerReplies() throws Exception {
        sellerHasATalent();
        switchTo(signUp("Asker"));
        TalentActivity asked = detail(talentNo);
        click(asked, R.id.talent_detail_comment_btn);
        writeRemark(asked, "주말에도 되나요?");
        waitFor(() -> text(asked, R.id.talent_detail_comment_title).equals("댓글 1"));
        assertEquals("주말에도 되나요?", rowText(asked, 0));
        // The asker's own comment has no reply button; only the owner replies.
        assertEquals(View.GONE, row(asked, R.id.talent_detail_comment_recycler_view, 0)
                .findViewById(R.id.adapter_review_reply_btn).getVisibility());

        click(asked, R.id.talent_detail_comment_btn);
        ReviewWriteActivity empty = launch(ReviewWriteActivity.class, nextStarted());
        click(empty, R.id.review_write_btn);
        // An empty text is not sent, so the write screen stays open.
        assertFalse(empty.isFinishing());
        leave(empty);

        switchTo(seller);
        TalentActivity owner = detail(talentNo);
        // The owner's row shows the reply button, which opens the write screen for the reply.
        row(owner, R.id.talent_detail_comment_recycler_view, 0).findViewById(R.id.adapter_review_reply_btn).performClick();
        writeRemark(owner, "네, 주말도 됩니다.");
        waitFor(() -> ((RecyclerView) owner.findViewById(R.id.talent_detail_comment_recycler_view)).getAdapter().getItemCount() == 2);
        // The reply adds a second row, but the title still counts 1 comment.
        assertEquals("댓글 1", text(owner, R.id.talent_detail_comment_title));
        assertEquals("네, 주말도 됩니다.", rowText(owner, 1));

        row(owner, R.id.talent_detail_comment_recycler_view, 1).findViewById(R.id.adapter_review_update_btn).performClick();
        writeRemark(owner, "네, 주말 오전에 됩니다.");
        waitFor(() -> rowText(owner, 1).equals("네, 주말 오전에 됩니다."));

        row(owner, R.id.talent_detail_comment_recycler_view, 1).findViewById(R.id.adapter_review_delete_btn).performClick();
        assertTrue(dialogShows("삭제하시겠습니까?"));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        // A deleted reply stays as a row with placeholder text and its icons hidden.
        waitFor(() -> rowText(owner, 1).equals("삭제된 댓글입니다."));
        assertEquals(View.GONE, row(owner, R.id.talent_detail_comment_recycler_view, 1)
                .findViewById(R.id.adapter_review_icon_layout).getVisibility());
    }
}
