/*
 * Tests another member's profile as the talent screen opens it, all on one app whose stored login
 * the tests swap between accounts. The first two tests call heroOffersATalent before heroProfile,
 * because heroProfile reads the hero and talentNo fields that it sets. The tests check the
 * profile's counts, rating and lists after a finished trade and review, the chat button's order of
 * login check then identity check, and the empty and unknown-member cases.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.SupportActivity;
import com.pm5.townhero.activity.TalentActivity;
import com.pm5.townhero.activity.UserProfileActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.utils.AppPreferences;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Test;

/** U9 another member's profile, opened from their talent. */
public class ProfileTest extends AppTest {

    /**
     * Set by heroOffersATalent and read by heroProfile and the assertions, so both hold values
     * only after it has run in the same test.
     */
    private Account hero;
    private String talentNo;

    /** Hero (identity checked) offers a talent. */
    private void heroOffersATalent() throws Exception {
        hero = signUp("Hero");
        verify(hero);
        logIn(hero);
        // The subject and price are checked again on the profile, where the price reads "20,000원".
        talentNo = registerTalent("강아지 산책", 20000);
    }

    /** The profile as the talent's screen opens it (its profile picture). */
    private UserProfileActivity heroProfile() {
        // Opens the talent detail by its number, as the app does, and waits for the title so the
        // profile image is clicked only after the detail has loaded.
        TalentActivity talent = launch(TalentActivity.class, new Intent(app, TalentActivity.class).putExtra("talentNo", talentNo));
        waitFor(() -> text(talent, R.id.talent_detail_title_text).equals("강아지 산책"));
        click(talent, R.id.talent_detail_profile_image);
        UserProfileActivity profile = open(talent, UserProfileActivity.class);
        // Waiting for the nickname makes sure the member's data has arrived before callers assert
        // on it.
        waitFor(() -> text(profile, R.id.user_profile_nickname_text).equals("Hero"));
        return profile;
    }

    /**
     * Waits until the adapter has at least one row, so use it only where rows are expected; the
     * empty case is checked through the empty views instead.
     */
    private static ListView loaded(UserProfileActivity p, int id) {
        ListView list = p.findViewById(id);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void profileShowsTheMembersTalentsHelpRequestsAndReviews() throws Exception {
        heroOffersATalent();
        // The help request is made while the hero is still logged in, so it belongs to the hero
        // and is listed on the profile after the talent.
        String helpReqNo = requestHelp("이사 도와주세요");
        Account buyer = signUp("Buyer");
        verify(buyer);
        switchTo(buyer);
        // The single finished trade is what the work count of "1" below is expected to show.
        String buyNo = buy(talentNo);
        finishTrade(buyNo, hero, buyer);
        BaseRequest review = new BaseRequest();
        review.type = "POST";
        review.url = "api/Report/Review";
        review.cmd = "api/Report/Review";
        // Posts the buyer's review of the hero straight to the API; reviewPoint 8.0 is expected on
        // the profile as 4 stars, half the point, and as one review, "(1)".
        review.jsonData = "{\"talentNo\":\"" + talentNo + "\",\"buyNo\":\"" + buyNo + "\",\"MemNoTarget\":\"" + memNo(hero)
                + "\",\"isTargetTalentOwner\":\"1\",\"memNo\":\"" + memNo(buyer) + "\",\"reviewPoint\":8.0,\"Review\":\"산책을 정말 잘 시켜 주셨어요.\"}";
        assertEquals("success", send(review).Result.get("code").getAsString());

        UserProfileActivity p = heroProfile();
        // Reads the activity's memNo field to prove that the image click passed the hero's number
        // through.
        assertEquals(memNo(hero), p.memNo);
        assertEquals("개인회원", text(p, R.id.user_profile_info_text));
        assertEquals("1", text(p, R.id.user_profile_work_count));
        assertEquals("(1)", text(p, R.id.user_profile_mark_reviews));
        assertEquals(4f, ((ScaleRatingBar) p.findViewById(R.id.user_profile_mark_rating_bar)).getRating(), 0);

        ListView offers = loaded(p, R.id.user_profile_request_list_view);
        // Two rows: the talent at position 0 and the help request at 1, which the item clicks
        // below rely on.
        assertEquals(2, offers.getAdapter().getCount());
        View talent = offers.getAdapter().getView(0, null, offers);
        assertTrue(containsText(talent, "강아지 산책"));
        assertTrue(containsText(talent, "20,000원"));
        View help = offers.getAdapter().getView(1, null, offers);
        assertTrue(containsText(help, "이사 도와주세요"));
        offers.performItemClick(talent, 0, 0);
        Intent opened = nextStarted();
        assertEquals(TalentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(talentNo, opened.getStringExtra("talentNo"));
        // The default of true makes the assertion fail if the next extra is missing, so it proves
        // the extra was sent as false.
        assertFalse(opened.getBooleanExtra("next", true));
        offers.performItemClick(help, 1, 1);
        opened = nextStarted();
        assertEquals(SupportActivity.class.getName(), opened.getComponent().getClassName());
        // A help request row opens SupportActivity with its number under helpNo, not under the
        // talentNo key used for talents.
        assertEquals(helpReqNo, opened.getStringExtra("helpNo"));

        // Switches to the reviews list before waiting for its rows.
        click(p, R.id.user_profile_mark_layout);
        ListView reviews = loaded(p, R.id.user_profile_mark_list_view);
        View row = reviews.getAdapter().getView(0, null, reviews);
        assertTrue(containsText(row, "Buyer"));
        assertTrue(containsText(row, "산책을 정말 잘 시켜 주셨어요."));
    }

    @Test
    public void chatAsksForLoginThenIdentityThenOpensTheChat() throws Exception {
        heroOffersATalent();
        UserProfileActivity p = heroProfile();
        // Clears the stored login while the profile stays open, so the chat button sees a
        // logged-out user and starts the login screen with type user.
        AppPreferences.clearLogin(app);
        click(p, R.id.user_profile_chat_btn);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("user", login.getStringExtra("type"));

        // Mina is signed up but never verified, which is expected to stop at the identity dialog
        // instead of opening a chat.
        switchTo(signUp("Mina"));
        click(p, R.id.user_profile_chat_btn);
        assertTrue(dialogShows("사용자 인증을 하신 후 이용 가능합니다."));

        Account jun = signUp("Jun");
        verify(jun);
        switchTo(jun);
        // With a verified login the button opens the chat with the hero, passing the member number
        // and nickname the profile loaded.
        click(p, R.id.user_profile_chat_btn);
        Intent chat = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(memNo(hero), chat.getStringExtra("memNo"));
        assertEquals("Hero", chat.getStringExtra("nickName"));
    }

    @Test
    public void aMemberWithNothingShowsTheEmptyImagesAndAnUnknownMembersButtonsDoNothing() throws Exception {
        Account jun = signUp("Jun");
        verify(jun);
        logIn(jun);
        // Jun opens his own profile by memNo, with no talent behind it, so both of his lists are
        // empty.
        UserProfileActivity p = launch(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("memNo", memNo(jun)));
        waitFor(() -> text(p, R.id.user_profile_nickname_text).equals("Jun"));
        // The offers' empty image is checked first; the reviews' empty image only after switching
        // to that area.
        waitFor(() -> p.findViewById(R.id.user_profile_request_empty).getVisibility() == View.VISIBLE);
        click(p, R.id.user_profile_mark_layout);
        waitFor(() -> p.findViewById(R.id.user_profile_mark_empty).getVisibility() == View.VISIBLE);

        // 999999 is a member number that no sign-up in this test produced.
        UserProfileActivity gone = launch(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("memNo", "999999"));
        settled();
        // Drains every intent started so far, so the final assertNull sees only what the three
        // clicks start.
        while (nextStarted() != null) { }
        click(gone, R.id.user_profile_image);
        click(gone, R.id.user_profile_call_btn);
        click(gone, R.id.user_profile_chat_btn);
        // None of the image, call or chat buttons starts a screen for a member who could not be
        // loaded.
        assertNull(nextStarted());
    }
}
