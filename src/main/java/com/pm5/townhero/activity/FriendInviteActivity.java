/*
 * Lets the member invite friends and shows who has already joined through their invitation. Each
 * resume registers a listener on the shared RequestManager, and onPause removes it. Until the
 * invitee answer arrives, each resume also asks the server for the invitee list. The answer fills
 * the explanation text, the message used for sharing and the RecyclerView list. The two invite
 * buttons share a link built from "I-" plus the member number, Base64 encoded. One button sends it
 * as a KakaoLink feed message, the other through the Android share chooser.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.InviteAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.InviteResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

//친구 초대하기 화면

public class FriendInviteActivity extends BaseActivity {
    /**
     * Used as the tag for every Logger call in this screen.
     */
    private String className = FriendInviteActivity.this.getClass().getSimpleName();

    /**
     * The adapter is given this same list instance. Responses therefore refill it in place and
     * call notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<InviteResponse.Invite> inviteList = new ArrayList<>();
    private InviteAdapter inviteAdapter;

    /**
     * The invitee list is requested on each resume until its answer has arrived, not each time the
     * screen returns to the front after that.
     */
    private boolean firstResume = true;
    private LinearLayout noLayout;
    private TextView inviteExplainView;
    /**
     * These three fields are null until the invitee response arrives. inviteMsg becomes the title
     * of the KakaoLink feed content.
     */
    private String pointRecomIn ;
    private String pointIn ;
    private String inviteMsg ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_invite);
        initViews();    //화면 구성
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(className, 1, "onResume");
        // The listener must be registered before the request goes out so that the response reaches
        // this screen. onPause removes it again so that a paused screen gets no callbacks.
        RequestManager.getInstance(this).addListener(responseListener);
        // firstResume turns false only when an invitee answer is handled. Non-200 or
        // outdated-version answers leave it true, and the next resume asks again.
        if(firstResume){
            clearBadgeCount();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);
        super.onPause();
    }

    private void initViews(){
        View append_include = findViewById(R.id.friend_invite_include);
        TextView actionbar_title = append_include.findViewById(R.id.include_actionbar_title);
        actionbar_title.setText(getString(R.string.friend_invite_title));
        actionbar_title.setTypeface(CommonUtils.getAppTypeface((Context) this));

        ImageView back = append_include.findViewById(R.id.include_actionbar_right_back_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(onClickListener);

        noLayout = findViewById(R.id.friend_no_layout);
        noLayout.setVisibility(View.GONE);

        inviteExplainView = findViewById(R.id.friend_invite_explain);

        Button inviteButton = findViewById(R.id.friend_invite_kakao_btn);
        inviteButton.setTypeface(CommonUtils.getAppTypeface((Context) this));
        inviteButton.setOnClickListener(onClickListener);

        Button urlButton = findViewById(R.id.friend_invite_url_btn);
        urlButton.setTypeface(CommonUtils.getAppTypeface((Context) this));
        urlButton.setOnClickListener(onClickListener);

        TextView subTitle = findViewById(R.id.friend_invite_sub_title);
        subTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        RecyclerView recyclerView = findViewById(R.id.friend_invite_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        inviteAdapter = new InviteAdapter(this, inviteList);
        recyclerView.setAdapter(inviteAdapter);
    }

    public void clearBadgeCount() {
        // The progress bar opened here is closed at the start of the response listener, whatever
        // the result.
        ShowDialog.showProgressbar(this);
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Member/invitee";
        // cmd equals the url. The listener matches the response's X_HERO field against this same
        // string.
        request.cmd = "api/Member/invitee";
        RequestManager.getInstance(this).sendRequest(request);
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the action bar back button come here and return
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    //클릭 이벤트
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.include_actionbar_right_back_btn:
                    onBackPressed();
                    break;
                case R.id.friend_invite_kakao_btn:
                    //카카오톡
                    Logger.logInfo(className, 0, "Url : https://links.example/applink/" + Base64.encodeToString(("I-" + AppPreferences.loadLogin(FriendInviteActivity.this).memNo).getBytes(), Base64.DEFAULT));

                    String img_psth = CommonUtils.getShareUrl("system", "kakao.jpg");
                    LinkObject.Builder linkBuilder = LinkObject.newBuilder();
                    // NO_WRAP keeps the encoded part on one line inside the URL. For example, a
                    // memNo of 12 gives "I-12", which encodes to "SS0xMg==".
                    linkBuilder.setWebUrl("https://links.example/applink/" + Base64.encodeToString(("I-" + AppPreferences.loadLogin(FriendInviteActivity.this).memNo).getBytes(), Base64.NO_WRAP));

                    // The feed content combines inviteMsg as its title, the shared kakao.jpg image
                    // and the link. The template then adds one button with that same link.
                    com.kakao.message.template.ContentObject.Builder params = com.kakao.message.template.ContentObject.newBuilder(inviteMsg,img_psth,linkBuilder.build());
                    com.kakao.message.template.FeedTemplate.Builder kakao_builder = com.kakao.message.template.FeedTemplate.newBuilder(params.build());
                    kakao_builder.addButton(new ButtonObject("시작하기", linkBuilder.build()));
                    com.kakao.kakaolink.v2.KakaoLinkService.getInstance().sendDefault(FriendInviteActivity.this, kakao_builder.build(), kakaoCallback);
                    break;
                case R.id.friend_invite_url_btn:
                    //url
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The same encoded link goes out as plain text, so any app in the chooser that
                    // accepts text can send it.
                    intent.putExtra(Intent.EXTRA_TEXT,"https://links.example/applink/" + Base64.encodeToString(("I-" + AppPreferences.loadLogin(FriendInviteActivity.this).memNo).getBytes(), Base64.NO_WRAP));
                    intent.setType("text/plain");

                    startActivity(Intent.createChooser(intent, "링크로 초대하기"));
                    break;
            }
        }
    };

    //kakao callback
    private com.kakao.network.callback.ResponseCallback kakaoCallback = new com.kakao.network.callback.ResponseCallback() {
        @Override
        public void onSuccess(Object o) {
            // The cast makes Java pick the typed overload below, whose body is empty, so a
            // successful send shows nothing.
            onSuccess((com.kakao.kakaolink.v2.KakaoLinkResponse)o);
        }

        @Override
        public void onFailure(ErrorResult errorResult) {
            // A failed KakaoLink send is logged and its error message is shown in a warning
            // dialog.
            Logger.logInfo(className, 0, errorResult.toString());
            ShowDialog.showWarningDialog(FriendInviteActivity.this, errorResult.getErrorMessage());
        }

        public void onSuccess(com.kakao.kakaolink.v2.KakaoLinkResponse response) { }
    };

    //리스너
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int resultCode, BaseResponse response) {
            ShowDialog.closeProgressbar();
            // Non-200 answers are dropped silently. No retry happens until the next resume.
            if(resultCode != 200){
                return;
            }

            // An outdated app version stops handling here and shows only the version dialog.
            if(CommonUtils.isVersionOutdated(FriendInviteActivity.this, response.version.android)){
                ShowDialog.showVersionCheckDialog(FriendInviteActivity.this);
                return;
            }
            Gson gson = new Gson();
            // Only the invitee command is handled. Any other X_HERO value is ignored.
            switch (response.X_HERO){
                case "api/Member/invitee":      //초대목록 받아오기
                    firstResume = false;
                    InviteResponse inviteResponse = gson.fromJson(response.Result, InviteResponse.class);

                    //초대 설명 출력부분(상단)
                    try{
                        pointRecomIn = inviteResponse.pointRecomIn;
                        pointIn = inviteResponse.pointIn;
                        inviteMsg = inviteResponse.inviteMsg;
                        String msg = getResources().getString(R.string.friend_invite_msg);
                        // Every occurrence of the text "1000" in the resource string is replaced
                        // by pointRecomIn. Then a bold span runs from index 25 to 35 plus the
                        // length of pointRecomIn.
                        SpannableStringBuilder builder = new SpannableStringBuilder(msg.replace("1000", pointRecomIn));
                        builder.setSpan(new StyleSpan(Typeface.BOLD), 25, 35+inviteResponse.pointRecomIn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inviteExplainView.setText(builder);
                        // When pointIn is "0", the bold text built above is replaced by a
                        // different resource string.
                        if(inviteResponse.pointIn.equals("0")){
                            inviteExplainView.setText(R.string.friend_invite_msg3);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    //초대 받은 리스트 출력
                    if(inviteResponse.code.equals("failed")){   //없으면
                        noLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    inviteList.clear();
                    inviteList.addAll(inviteResponse.data);
                    inviteAdapter.notifyDataSetChanged();
                    //초대 리스트 숫자에 따라 메시지 출력 제어 부분
                    if(inviteList.size() > 0){
                        noLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
}
