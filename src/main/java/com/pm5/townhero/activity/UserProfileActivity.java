/*
 * Shows another member's profile for the "memNo" intent extra: photo, nickname, member type, last
 * access, work count, rating and review count, above a two-page pager with two tab headers. Each
 * onResume re-requests the member through the shared RequestManager. responseListener fills the
 * views and caches the reply in memberInfo, which the photo, call and chat actions need before
 * they do anything. Call and chat send a signed-out user to LoginActivity; calling sends a second
 * request, and its reply supplies the number to dial. Tab taps and page swipes both end in
 * selectTab, which keeps pager position and tab styling in step.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.UserProfilePagerAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.MemberInfoResponse;
import com.pm5.townhero.model.response.TelResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class UserProfileActivity extends BaseActivity {

    /**
     * Member to show, from the "memNo" extra; also used to build the profile photo URL.
     */
    public String memNo;
    /**
     * Null until the first successful member reply; the photo, call and chat actions all check it
     * before reading it.
     */
    private MemberInfoResponse.MemberInfo memberInfo;

    private ImageView profileImage;
    private TextView nicknameText;
    private TextView infoText;
    private TextView lastAccessText;

    private TextView workCountText;

    private ScaleRatingBar markRatingBar;
    private TextView reviewsText;

    private TextView requestText;
    private View requestLine;

    private TextView markText;
    private View markLine;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);

        Intent intent = getIntent();
        memNo = intent.getStringExtra("memNo");

        clearBadgeCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        RequestManager.getInstance(this).addListener(responseListener);

        // Runs on every resume, so the profile is fetched again after returning from login, the
        // gallery or chat.
        requestMemberInfo();
    }

    @Override
    protected void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);

        super.onPause();
    }

    /**
     * Binds the header, profile views, action buttons and tabs, sends every click to
     * clickListener, and attaches the pager adapter and page listener. responseListener writes
     * into the fields set here, so this must run before any reply arrives.
     */
    private void clearBadgeCount() {
        View v = findViewById(R.id.user_profile_include);

        TextView title = (TextView) v.findViewById(R.id.include_actionbar_title);
        title.setText("프로필");
        title.setTypeface(CommonUtils.getAppTypeface(this));

        ImageView backButton = (ImageView) v.findViewById(R.id.include_actionbar_right_back_btn);
        backButton.setOnClickListener(clickListener);
        backButton.setVisibility(View.VISIBLE);

        profileImage = (ImageView) findViewById(R.id.user_profile_image);
        profileImage.setOnClickListener(clickListener);
        nicknameText = (TextView) findViewById(R.id.user_profile_nickname_text);
        infoText = (TextView) findViewById(R.id.user_profile_info_text);
        lastAccessText = (TextView) findViewById(R.id.user_profile_last_date_text);

        ImageButton callButton = (ImageButton) findViewById(R.id.user_profile_call_btn);
        callButton.setOnClickListener(clickListener);

        ImageButton chatButton = (ImageButton) findViewById(R.id.user_profile_chat_btn);
        chatButton.setOnClickListener(clickListener);

        TextView workTitle = (TextView) findViewById(R.id.user_profile_work_title);
        workTitle.setTypeface(CommonUtils.getAppTypeface(this));
        workCountText = (TextView) findViewById(R.id.user_profile_work_count);
        workCountText.setTypeface(CommonUtils.getAppTypeface(this));

        TextView markTitle = (TextView) findViewById(R.id.user_profile_mark_title);
        markTitle.setTypeface(CommonUtils.getAppTypeface(this));
        markRatingBar = (ScaleRatingBar) findViewById(R.id.user_profile_mark_rating_bar);
        reviewsText = (TextView) findViewById(R.id.user_profile_mark_reviews);

        RelativeLayout requestLayout = (RelativeLayout) findViewById(R.id.user_profile_request_layout);
        requestLayout.setOnClickListener(clickListener);

        requestText = (TextView) findViewById(R.id.user_profile_request_text);
        requestText.setTypeface(CommonUtils.getAppTypeface(this));

        requestLine = findViewById(R.id.user_profile_request_line);

        RelativeLayout markLayout = (RelativeLayout) findViewById(R.id.user_profile_mark_layout);
        markLayout.setOnClickListener(clickListener);

        markText = (TextView) findViewById(R.id.user_profile_mark_text);
        markText.setTypeface(CommonUtils.getAppTypeface(this));

        markLine = findViewById(R.id.user_profile_mark_line);

        viewPager = (ViewPager) findViewById(R.id.user_profile_view_pager);
        viewPager.setAdapter(new UserProfilePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.user_profile_image:
                    // Before the profile loads there is no picture name, so the tap is ignored.
                    if (memberInfo == null) break;

                    ArrayList<ImageItem> profileImg = new ArrayList<>();

                    // The gallery gets a one-item list in which the same picture serves as both
                    // the full image and the thumbnail.
                    ImageItem item = new ImageItem();
                    item.id = memNo;
                    item.imgGubun = "I";
                    item.fileName = memberInfo.picture;
                    item.fileName_thumb = memberInfo.picture;
                    item.type = true;

                    profileImg.add(item);

                    Intent intent = new Intent(UserProfileActivity.this, GalleryActivity.class);
                    intent.putExtra("image", profileImg);
                    startActivity(intent);
                    break;
                case R.id.user_profile_call_btn:
                    // An empty stored login memNo means no user is signed in, so the login screen
                    // opens instead of a call.
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(UserProfileActivity.this).memNo)) {
                        openLogin();
                    } else {
                        // When CommonUtils.checkAuthRequired returns true, the return here leaves
                        // onClick itself, not just the switch.
                        if (CommonUtils.checkAuthRequired(UserProfileActivity.this)) return;

                        // requestCall only sends the number lookup; dialing happens when its reply
                        // reaches responseListener.
                        requestCall();
                    }
                    break;
                case R.id.user_profile_chat_btn:
                    if (TextUtils.isEmpty(AppPreferences.loadLogin(UserProfileActivity.this).memNo)) {
                        openLogin();
                    } else {
                        if (CommonUtils.checkAuthRequired(UserProfileActivity.this)) return;

                        if (memberInfo == null) return;

                        // Chat opens with an empty SessionID and with the other member's memNo and
                        // nickname taken from the loaded profile.
                        Intent intent1 = new Intent(UserProfileActivity.this, ChatDetailActivity.class);
                        intent1.putExtra("memNo", memberInfo.memNo);
                        intent1.putExtra("SessionID", "");
                        intent1.putExtra("nickName", memberInfo.nickName);
                        startActivity(intent1);
                    }
                    break;
                // The tab headers choose a page by index: 0 for the request tab, 1 for the mark
                // tab.
                case R.id.user_profile_request_layout:
                    selectTab(0);
                    break;
                case R.id.user_profile_mark_layout:
                    selectTab(1);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // selectTab calls setCurrentItem with the page that is already current, which
            // ViewPager ignores, so this does not loop back here.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status_code, BaseResponse apiResponse) {
            // A non-200 status is dropped and no message is shown.
            if (status_code != 200) {
                return;
            } else {
                if (CommonUtils.isVersionOutdated(UserProfileActivity.this, apiResponse.version.android)) {
                    ShowDialog.showVersionCheckDialog(UserProfileActivity.this);
                    return;
                }
            }

            Gson gson = new Gson();
            switch (apiResponse.X_HERO) {
                case "api/Member/%s":
                    MemberInfoResponse infoResponse = gson.fromJson(apiResponse.Result, MemberInfoResponse.class);

                    // A "failed" code leaves memberInfo unchanged and the views as they were.
                    if (infoResponse.code.equals("failed")) {
                        return;
                    }

                    // Cached before the views are filled; from here on the photo, call and chat
                    // actions go ahead.
                    memberInfo = infoResponse.data;

                    if (TextUtils.isEmpty(infoResponse.data.picture)) {
                        GlideUtils.loadDefaultProfileImage(UserProfileActivity.this, profileImage);
                    } else {
                        // The photo URL is built from this activity's memNo and the picture name
                        // in the reply.
                        GlideUtils.loadProfileImage(UserProfileActivity.this, CommonUtils.getShareUrl(memNo, infoResponse.data.picture), profileImage);
                    }

                    nicknameText.setText(infoResponse.data.nickName);
                    // Only memType "P" gets the first label; every other value gets the second.
                    infoText.setText(infoResponse.data.memType.equals("P") ? "개인회원" : "기업회원");
                    lastAccessText.setText("마지막 접속 " + infoResponse.data.lastAccessDate);

                    workCountText.setText(infoResponse.data.totalWork);
                    markRatingBar.setRating(CommonUtils.parseHalfValue(infoResponse.data.reviewAvgPoint));
                    // For example, reviewCnt 12 shows "(12)".
                    reviewsText.setText("(" + infoResponse.data.reviewCnt + ")");
                    break;
                // Reply to requestCall; its data field is dialed as the phone number.
                case "api/Ansim/%s?mobileNo=%s":
                    TelResponse telResponse = gson.fromJson(apiResponse.Result, TelResponse.class);

                    if (telResponse.code.equals("failed")) {
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telResponse.data));

                    // ACTION_CALL needs CALL_PHONE; if that permission is not granted, the handler
                    // returns, nothing is dialed and no permission prompt is shown.
                    if (ActivityCompat.checkSelfPermission(UserProfileActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                    break;
            }
        }
    };

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("type", "user");
        // Request code 2001; when this screen resumes afterwards, onResume fetches the profile
        // again.
        startActivityForResult(intent, 2001);
    }

    private void requestMemberInfo() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Member/%s", memNo);
        request.cmd = "api/Member/%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    private void requestCall() {
        // Without a loaded profile there is no memNo to look up, so nothing is sent.
        if (memberInfo == null) return;

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // A null or empty mobileNo becomes "", e.g. memNo "12" with no mobile gives
        // "api/Ansim/12?mobileNo=". It uses memNo from the reply rather than from the extra.
        request.url = String.format("api/Ansim/%s?mobileNo=%s", memberInfo.memNo, ((TextUtils.isEmpty(memberInfo.mobileNo)) ? "" : memberInfo.mobileNo));
        // Must match the case label in responseListener character for character.
        request.cmd = "api/Ansim/%s?mobileNo=%s";

        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Position 0 marks the request tab active; any other position marks the mark tab active.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);

        if (position == 0) {
            requestText.setTextColor(getResources().getColor(R.color.red_229_28_62));
            markText.setTextColor(getResources().getColor(R.color.black_38_38_38));

            activateTabLine(requestLine);
            deactivateTabLine(markLine);
        } else {
            requestText.setTextColor(getResources().getColor(R.color.black_38_38_38));
            markText.setTextColor(getResources().getColor(R.color.red_229_28_62));

            deactivateTabLine(requestLine);
            activateTabLine(markLine);
        }
    }

    /**
     * Gives the active tab a 3 dp red underline; setting the changed params back on the view makes
     * it lay out again at the new height.
     */
    private void activateTabLine(View line) {
        ViewGroup.LayoutParams params = line.getLayoutParams();
        params.height = CommonUtils.dpToPx(this, 3);

        line.setLayoutParams(params);
        line.setBackgroundColor(getResources().getColor(R.color.red_229_28_62));
    }

    /**
     * The inactive underline goes back to 1 dp and grey, undoing activateTabLine.
     */
    private void deactivateTabLine(View line) {
        ViewGroup.LayoutParams params = line.getLayoutParams();
        params.height = CommonUtils.dpToPx(this, 1);

        line.setLayoutParams(params);
        line.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
    }

}
