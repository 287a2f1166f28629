/*
 * Tests the ratings screen from both sides of one finished purchase: the buyer rates and then
 * edits, and the seller reads a rating, answers it and filters the list by talent.
 * finishedPurchase fills the shared account, talent, purchase and main-screen fields, so each test
 * calls it first. myRatings, markWrite and rate then drive the screens. markWrite hands the form's
 * starting intent out through a one-element array, because rate needs that intent to return the
 * form's result to the ratings screen.
 */
package com.pm5.townhero;

import static com.pm5.townhero.TalentTest.pick;
import static com.pm5.townhero.TalentTest.tapDialog;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.MarkWriteActivity;
import com.pm5.townhero.activity.RatingActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.UserProfileActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Test;

/** R4–R5: my ratings (as buyer and as seller, by talent) and writing or editing a rating. */
public class RatingTest extends AppTest {

    /**
     * Filled by finishedPurchase; main starts as the buyer's main screen and is replaced when a
     * test switches to the seller.
     */
    private Account seller;
    private Account buyer;
    private String talentNo;
    private String buyNo;
    private MainActivity main;

    /** The seller's talent (and any others), bought by the buyer and finished; the buyer is logged in. */
    private void finishedPurchase(String... otherTalents) throws Exception {
        seller = signUp("Seller");
        verify(seller);
        logIn(seller);
        // Any extra talents are registered first at 10,000 each, so the rated talent is the last
        // one the seller adds.
        for (String subject : otherTalents) registerTalent(subject, 10000);
        talentNo = registerTalent("집 청소", 20000);
        buyer = signUp("Buyer");
        verify(buyer);
        switchTo(buyer);
        buyNo = buy(talentNo);
        // The main screen finishTrade returns is the one myRatings clicks through.
        main = finishTrade(buyNo, seller, buyer);
    }

    /** My Page → 내 평점. */
    private RatingActivity myRatings() {
        click(main, R.id.main_page_my_page);
        click(main, R.id.my_page_login_info_manager_average);
        return open(main, RatingActivity.class);
    }

    /**
     * Waits until the list has rows; an empty buy or sale tab is checked through its no-rows
     * layout instead.
     */
    private static ListView loaded(RatingActivity ratings, int list) {
        ListView l = ratings.findViewById(list);
        waitFor(() -> l.getAdapter().getCount() > 0);
        return l;
    }

    private static View row(ListView list) {
        // Only the first row is ever read, since each list here holds a single purchase.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static float stars(View v, int id) {
        return ((ScaleRatingBar) v.findViewById(id)).getRating();
    }

    /** The row's button opens MarkWriteActivity (2025), which is then shown. */
    private MarkWriteActivity markWrite(RatingActivity ratings, View row, int button, Intent[] started) {
        // Clicks the row's button directly; the intent this starts is kept so the form can be
        // launched with it and can later return its result through it.
        row.findViewById(button).performClick();
        started[0] = nextStarted();
        assertEquals(MarkWriteActivity.class.getName(), started[0].getComponent().getClassName());
        // The ratings screen is left before the form is launched, so the form is the shown screen
        // until rate returns to the ratings.
        leave(ratings);
        return launch(MarkWriteActivity.class, started[0]);
    }

    /** Stars and review given and sent (its question answered); back on the ratings, which reload. */
    private static void rate(RatingActivity ratings, Intent started, MarkWriteActivity w, int stars, String review, String question) {
        ((ScaleRatingBar) w.findViewById(R.id.mark_write_rating_bar)).setRating(stars);
        ((EditText) w.findViewById(R.id.mark_write_edit)).setText(review);
        // Submitting asks the given question in a dialog; its right button confirms, after which
        // the form finishes.
        click(w, R.id.mark_write_btn);
        assertTrue(dialogShows(question));
        tapDialog(R.id.custom_dialog_warning_right_btn);
        waitFor(w::isFinishing);
        // returnTo needs the starting intent to deliver the form's result back to the ratings
        // screen.
        returnTo(ratings, started, w);
    }

    @Test
    public void theBuyerRatesAFinishedPurchaseAndEditsIt() throws Exception {
        finishedPurchase();
        RatingActivity ratings = myRatings();
        ListView buys = loaded(ratings, R.id.rating_buy_list_view);
        assertEquals("집 청소", text(row(buys), R.id.adapter_rating_buy_default_title));
        Intent[] started = new Intent[1];
        MarkWriteActivity w = markWrite(ratings, row(buys), R.id.adapter_rating_buy_default_btn, started);
        assertEquals("집 청소", text(w, R.id.mark_write_title));

        ((EditText) w.findViewById(R.id.mark_write_edit)).setText("깔끔해요 고마워요");
        // "깔끔해요 고마워요" is 9 characters counting its space and is refused with the 10-character
        // warning; the text passed to rate below is 10 and is accepted.
        click(w, R.id.mark_write_btn);
        assertTrue(dialogShows("소중한 평점을 위해 진실된 10글자 이상 부탁드려요."));
        tapDialog(R.id.custom_dialog_warning_single_btn);
        rate(ratings, started[0], w, 4, "깔끔하게 청소했어요", "평가하시겠습니까?");
        waitFor(() -> text(row(buys), R.id.adapter_rating_buy_comment_text).equals("깔끔하게 청소했어요"));
        // Once rated, the row hides its default part with the rate button and shows the comment
        // with its stars instead.
        assertEquals(View.GONE, row(buys).findViewById(R.id.adapter_rating_buy_default_layout).getVisibility());
        assertEquals(4f, stars(row(buys), R.id.adapter_rating_buy_comment_rating_bar), 0);

        MarkWriteActivity edit = markWrite(ratings, row(buys), R.id.adapter_rating_buy_comment_btn, started);
        // An existing rating opens with the edit label on the button and its 4 stars preloaded.
        assertEquals("수정하기", text(edit, R.id.mark_write_btn));
        assertEquals(4f, stars(edit.getWindow().getDecorView(), R.id.mark_write_rating_bar), 0);
        // Editing asks a different confirmation question than the first rating.
        rate(ratings, started[0], edit, 3, "깔끔했지만 조금 늦으셨어요.", "수정하시겠습니까?");
        waitFor(() -> text(row(buys), R.id.adapter_rating_buy_comment_text).equals("깔끔했지만 조금 늦으셨어요."));
        assertEquals(3f, stars(row(buys), R.id.adapter_rating_buy_comment_rating_bar), 0);

        leave(ratings);
        TalentActivity d = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        waitFor(() -> text(d, R.id.talent_detail_reviews_text).equals("(1)"));
        assertEquals(3f, stars(d.getWindow().getDecorView(), R.id.talent_detail_rating_bar), 0);
        // The single rating of 3 stars gives 60%, which is 3 out of 5.
        assertEquals("60%", text(d, R.id.talent_detail_level));
        click(d, R.id.talent_detail_profile_image);
        UserProfileActivity profile = open(d, UserProfileActivity.class);
        waitFor(() -> text(profile, R.id.user_profile_nickname_text).equals("Seller"));
        // The seller's profile shows the same 3 stars, one review, and only the rated talent among
        // its offers.
        assertEquals(3f, stars(profile.getWindow().getDecorView(), R.id.user_profile_mark_rating_bar), 0);
        assertEquals("(1)", text(profile, R.id.user_profile_mark_reviews));
        ListView offers = profile.findViewById(R.id.user_profile_request_list_view);
        waitFor(() -> offers.getAdapter().getCount() == 1);
        idle();
    }

    @Test
    public void theSellerAnswersARatingAndFiltersByTalent() throws Exception {
        finishedPurchase("세차");
        BaseRequest review = new BaseRequest();
        review.type = "POST";
        review.url = "api/Report/Review";
        review.cmd = "api/Report/Review";
        // The buyer's rating is posted straight to the API; reviewPoint 10.0 is expected to show
        // as 5 stars, half the point.
        review.jsonData = "{\"talentNo\":\"" + talentNo + "\",\"buyNo\":\"" + buyNo + "\",\"MemNoTarget\":\"" + memNo(seller)
                + "\",\"isTargetTalentOwner\":\"1\",\"memNo\":\"" + memNo(buyer) + "\",\"reviewPoint\":10.0,\"Review\":\"정말 친절하고 꼼꼼해요.\"}";
        assertEquals("success", send(review).Result.get("code").getAsString());

        main = switchTo(seller);
        RatingActivity ratings = myRatings();
        // The seller bought nothing, so the buy tab shows its no-rows layout before the sale tab
        // is chosen.
        waitFor(() -> ratings.findViewById(R.id.fragment_rating_buy_no_layout).getVisibility() == View.VISIBLE);
        click(ratings, R.id.choice_help_list_layout);
        ListView sales = loaded(ratings, R.id.fragment_rating_sale_list_view);
        assertEquals("Buyer", text(row(sales), R.id.adapter_rating_sale_top_name));
        assertEquals("정말 친절하고 꼼꼼해요.", text(row(sales), R.id.adapter_rating_sale_top_text));
        assertEquals(5f, stars(row(sales), R.id.adapter_rating_sale_top_rating_bar), 0);

        Intent[] started = new Intent[1];
        MarkWriteActivity w = markWrite(ratings, row(sales), R.id.adapter_rating_sale_top_btn, started);
        // Once loaded, the answer form shows the buyer's name and review above the seller's input.
        waitFor(() -> w.findViewById(R.id.mark_write_info_layout).getVisibility() == View.VISIBLE);
        assertEquals("Buyer", text(w, R.id.mark_write_info_name));
        assertEquals("정말 친절하고 꼼꼼해요.", text(w, R.id.mark_write_info_title));
        rate(ratings, started[0], w, 5, "다음에도 찾아주세요. 감사합니다!", "평가하시겠습니까?");
        // The seller's answer appears in the row's bottom part under the seller's name, below the
        // buyer's review at the top.
        waitFor(() -> text(row(sales), R.id.adapter_rating_sale_bottom_text).equals("다음에도 찾아주세요. 감사합니다!"));
        assertEquals("Seller", text(row(sales), R.id.adapter_rating_sale_bottom_name));

        // pick chooses a spinner entry by position: entry 1 leaves no rows and shows the empty
        // layout, and entry 2 brings back the one rated purchase.
        pick(ratings, R.id.fragment_rating_sale_spinner, 1);
        waitFor(() -> sales.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, ratings.findViewById(R.id.fragment_rating_sale_no_layout).getVisibility());
        pick(ratings, R.id.fragment_rating_sale_spinner, 2);
        waitFor(() -> sales.getAdapter().getCount() == 1);
    }
}
