/*
 * Tests the friend-invite screen opened from My Page. A friend is registered through the member
 * API call that sign-up uses, naming the inviter's member number as recommender. The screen must
 * then list that friend or show the empty notice. It must also build the same invite link for the
 * Kakao feed message and the plain share chooser. The last test checks that the list is filled
 * after the screen is left and resumed while the invitee answer arrives.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.FeedTemplate;
import com.pm5.townhero.activity.FriendInviteActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.MemberRegisterRequest;
import com.pm5.townhero.network.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Device;

/** N9 invite friends. */
public class InviteTest extends AppTest {

    /** A friend signs up naming the member (memNo) as recommender, with the call JoinActivity makes. */
    private void friendSignsUp(String nickName, String memNo) {
        MemberRegisterRequest r = new MemberRegisterRequest();
        r.email = nickName.toLowerCase() + "@test.kr";
        r.nickName = nickName;
        r.pw = "abc123";
        r.mobileNo = "01099990000";
        r.memType = "P";
        r.mobileType = "AND";
        // memNoFriend is what links the new member to the inviter; the other fields are fixed
        // values the sign-up call accepts.
        r.memNoFriend = memNo;
        r.joinRoute = "1";
        r.joinRouteEtc = "";
        BaseRequest req = new BaseRequest();
        req.type = "POST";
        req.url = "api/Member";
        // upload sends req with r as its body; the test stops unless the reply code is success.
        assertEquals("success", upload(req, r).Result.get("code").getAsString());
    }

    /** My Page's 친구 초대, once the invitees have arrived. */
    private FriendInviteActivity invite(MainActivity main) {
        click(main, R.id.my_page_login_info_manager_friend);
        FriendInviteActivity invite = open(main, FriendInviteActivity.class);
        // The explain text containing 1000 points marks the screen's data as arrived. idle then
        // runs pending main-thread work so the recycler has laid out rows before callers read
        // them.
        waitFor(() -> text(invite, R.id.friend_invite_explain).contains("1000포인트"));
        idle();
        return invite;
    }

    @Test
    public void invitedFriendsAreListedAndTheInvitationIsShared() throws Exception {
        Account a = signUp("Inviter");
        String memNo = memNo(a);
        friendSignsUp("Friend", memNo);
        FriendInviteActivity invite = invite(logIn(a));
        RecyclerView list = invite.findViewById(R.id.friend_invite_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Row 0 must be laid out already, which the idle in invite() provides; otherwise
        // findViewHolderForAdapterPosition would return null.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Friend(friend@test.kr)", ((TextView) row.findViewById(R.id.adapter_invite_info)).getText().toString());
        assertEquals(View.GONE, invite.findViewById(R.id.friend_no_layout).getVisibility());

        // The expected link is the base url plus Base64 of I- and the member number. NO_WRAP keeps
        // a trailing newline out of the encoding, so the link compares as plain text.
        String link = "https://links.example/applink/" + Base64.encodeToString(("I-" + memNo).getBytes(), Base64.NO_WRAP);
        click(invite, R.id.friend_invite_kakao_btn);
        // The feed template last sent through the Kakao link service, whose title, image, link and
        // first button are checked.
        FeedTemplate kakao = KakaoLinkService.lastSentTemplate();
        assertEquals("Inviter님이 동네의영웅에 초대했습니다. 지금 가입하면 5000 포인트를 드립니다.", kakao.getContentObject().getTitle());
        assertEquals("https://share.townhero.co.kr/files/system/kakao.jpg", kakao.getContentObject().getImageUrl());
        assertEquals(link, kakao.getContentObject().getLink().getWebUrl());
        assertEquals("시작하기", kakao.getButtons().get(0).getTitle());

        // The url button opens a system chooser instead, and its wrapped intent carries the same
        // link as EXTRA_TEXT.
        click(invite, R.id.friend_invite_url_btn);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("링크로 초대하기", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noInviteesShowsTheEmptyNotice() {
        FriendInviteActivity invite = invite(logIn(signUp("Inviter")));
        // With no invitees the empty-notice layout is visible and the list has zero rows.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.friend_no_layout).getVisibility());
        assertEquals(0, ((RecyclerView) invite.findViewById(R.id.friend_invite_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void inviteesThatCameWhileTheScreenWasLeftAreAskedForAgainOnReturn() throws Exception {
        Account a = signUp("Inviter");
        friendSignsUp("Friend", memNo(a));
        click(logIn(a), R.id.my_page_login_info_manager_friend);
        // The screen is built straight from the delivered intent rather than via invite(), so
        // nothing waits for its data before the test leaves it.
        FriendInviteActivity invite = Robolectric.buildActivity(FriendInviteActivity.class, Device.delivered(nextStarted())).setup().get();
        boolean[] answered = new boolean[1];
        // Sets the flag once a response tagged with the invitee path arrives; the |= keeps it true
        // even if later responses do not match.
        RequestManager.ResponseListener passed = (status, r) -> answered[0] |= r != null && "api/Member/invitee".equals(r.X_HERO);
        RequestManager.getInstance(app).addListener(passed);
        // The screen is paused first, and the invitee answer is then awaited while it is away.
        leave(invite);
        waitFor(() -> answered[0]);
        // Removed so the listener does not outlive this test on the shared RequestManager.
        RequestManager.getInstance(app).removeListener(passed);
        // Resuming must end with the one invitee listed, so the answer that came while paused is
        // not lost.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(invite);
        RecyclerView list = invite.findViewById(R.id.friend_invite_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
