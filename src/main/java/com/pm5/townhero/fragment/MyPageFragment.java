/*
 * Shows the app's account page in one of two panels: a signed-out panel with login, notice and
 * customer-center links, or a signed-in panel with profile, money total, strike warnings and menu
 * rows that open other screens. onCreate registers responseListener with the shared RequestManager
 * and onDestroy removes it; onActivityCreated binds every view through initViews. onResume, unless
 * the fragment is hidden, calls refreshLoginState, which checks the stored access token and either
 * shows the signed-out panel or calls requestMemberInfo to send a member-info GET behind a
 * progress bar. The listener then applies strike state, fills the profile views and writes angel,
 * login, account and confirmation data back into AppPreferences.
 */
package com.pm5.townhero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.activity.AlertSettingsActivity;
import com.pm5.townhero.activity.CustomerCenterActivity;
import com.pm5.townhero.activity.FriendInviteActivity;
import com.pm5.townhero.activity.HeroMoneyActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.NoticeActivity;
import com.pm5.townhero.activity.PersonalInfoActivity;
import com.pm5.townhero.activity.RatingActivity;
import com.pm5.townhero.activity.ReportManagerActivity;
import com.pm5.townhero.activity.SupportManagerActivity;
import com.pm5.townhero.activity.TalentBuyListActivity;
import com.pm5.townhero.activity.TalentManagerActivity;
import com.pm5.townhero.activity.TalentSaleListActivity;
import com.pm5.townhero.activity.VolunteerManagerActivity;
import com.pm5.townhero.activity.ZzimListActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.internal.AccountItem;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.internal.PlayAngelItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.MemberMyInfoResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPageFragment extends Fragment {

    /**
     * Runtime simple class name, used as the tag for every Logger call in this class.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * Set in initViews, so null until onActivityCreated has run; requestMemberInfo checks
     * unLoginLayout for null for this reason. refreshLoginState and requestMemberInfo make exactly
     * one of these two panels visible.
     */
    private LinearLayout unLoginLayout;
    private LinearLayout loginLayout;
    private ImageView profileImage;
    private TextView nicknameText;
    private TextView profileEmail;
    private TextView moneyText;
    /**
     * Its RelativeLayout CENTER_IN_PARENT rule is removed while a strike is active and added back
     * when the member has no strike end date.
     */
    private ImageView personalInfoButton;
    /**
     * Small strike badge beside the profile, showing the count; hidden in initViews and shown only
     * by an active strike in the response.
     */
    private LinearLayout strikeLayout;
    private TextView strikeCountText;
    /**
     * Larger strike banner with the count and the end date; like the badge, it starts GONE.
     */
    private LinearLayout strikeBannerLayout;
    private TextView strikeBannerCountText;
    private TextView strikeDateText;

    /**
     * One listener is shared by every clickable view bound in initViews and dispatches on the view
     * id. The two screens whose results matter are started with the host activity's
     * startActivityForResult, so codes 2001 (login) and 2007 (personal info) come back to the
     * activity's onActivityResult, not to this fragment.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.my_page_un_login_inquiry: // 비로그인 고객센터
                    Intent intentCustomerCenter = new Intent(getActivity(), CustomerCenterActivity.class);
                    startActivity(intentCustomerCenter);
                    break;

                case R.id.my_page_un_login_notice: // 비로그인 공지사항
                    Intent intentUnLoginNotice = new Intent(getActivity(), NoticeActivity.class);
                    getActivity().startActivity(intentUnLoginNotice);
                    break;

                case R.id.my_page_un_login_btn: // 비로그인 로그인
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    // Marks the caller as "myPage" for LoginActivity; request code 2001 identifies
                    // the result in the host activity.
                    loginIntent.putExtra("type", "myPage");
                    getActivity().startActivityForResult(loginIntent, 2001);
                    break;

                case R.id.my_page_profile_image: // 개인정보관리
                    Intent profileIntent = new Intent(getActivity(), PersonalInfoActivity.class);
                    // The nickname comes from the text view, so it is whatever the last
                    // member-info response set, or empty if none has arrived yet.
                    profileIntent.putExtra("nickname", nicknameText.getText().toString());
                    getActivity().startActivityForResult(profileIntent, 2007);
                    break;

                // Both strike views open the report screen with "right" set to true; the plain
                // report row further down opens the same screen without this extra.
                case R.id.my_page_profile_strike_layout: // 스트라이크 레이아웃 클릭
                case R.id.my_page_strike_layout: // "
                    Intent strikeIntent = new Intent(getActivity(), ReportManagerActivity.class);
                    strikeIntent.putExtra("right", true);
                    getActivity().startActivity(strikeIntent);
                    break;

                case R.id.my_page_profile_strike_question: // 스트라이크 물음표
                case R.id.my_page_strike_question: // "
                    // The question-mark icons open the customer center with a relative help-page
                    // path in "url"; the customer-center rows below pass no url.
                    Intent strikeAboutIntent = new Intent(getActivity(), CustomerCenterActivity.class);
                    strikeAboutIntent.putExtra("url", "/custom/html_bo/bo_help_in.html?idx=649");
                    startActivity(strikeAboutIntent);
                    break;

                case R.id.my_page_login_help_volunteer: // 로그인 도움 요청 자원 봉사자 목록
                    Intent helpVolunteerIntent = new Intent(getActivity(), VolunteerManagerActivity.class);
                    getActivity().startActivity(helpVolunteerIntent);
                    break;

                case R.id.my_page_login_help_request: // 로그인 도움요청 관리
                    Intent helpRequestIntent = new Intent(getActivity(), SupportManagerActivity.class);
                    getActivity().startActivity(helpRequestIntent);
                    break;

                // Id names and screens are crossed: initViews labels the view with id
                // ..._talent_buy as talent_sale_list and it opens the sale list, while
                // ..._talent_sale is labelled talent_buy_list and opens the buy list.
                case R.id.my_page_login_talent_buy: // 로그인 재능 판매내역
                    Intent talentBuyIntent = new Intent(getActivity(), TalentSaleListActivity.class);
                    getActivity().startActivity(talentBuyIntent);
                    break;

                case R.id.my_page_login_talent_sale: // 로그인 재능 구매내역
                    Intent talentBuyListIntent = new Intent(getActivity(), TalentBuyListActivity.class);
                    getActivity().startActivity(talentBuyListIntent);
                    break;

                case R.id.my_page_login_talent_manager: // 로그인 재능 관리
                    Intent talentManagerIntent = new Intent(getActivity(), TalentManagerActivity.class);
                    getActivity().startActivity(talentManagerIntent);
                    break;

                // Behaves exactly like tapping the profile image: same screen, same nickname
                // extra, same request code 2007.
                case R.id.my_page_login_personal_info_btn: // 개인 정보 관리
                    Intent personalInfoIntent = new Intent(getActivity(), PersonalInfoActivity.class);
                    personalInfoIntent.putExtra("nickname", nicknameText.getText().toString());
                    getActivity().startActivityForResult(personalInfoIntent, 2007);
                    break;

                // The money area in the profile header and the money row in the info-manager
                // section both open HeroMoneyActivity.
                case R.id.hero_money_layout:
                    Intent heroMoneyIntent = new Intent(getActivity(), HeroMoneyActivity.class);
                    getActivity().startActivity(heroMoneyIntent);
                    break;

                case R.id.my_page_login_info_manager_friend: // 로그인 친구 초대
                    Intent friendInviteIntent = new Intent(getActivity(), FriendInviteActivity.class);
                    getActivity().startActivity(friendInviteIntent);
                    break;

                case R.id.my_page_login_info_manager_money: // 로그인 영웅머니
                    Intent heroMoneyManageIntent = new Intent(getActivity(), HeroMoneyActivity.class);
                    getActivity().startActivity(heroMoneyManageIntent);
                    break;

                case R.id.my_page_login_info_manager_zzim: // 로그인 찜 내역
                    Intent zzimIntent = new Intent(getActivity(), ZzimListActivity.class);
                    getActivity().startActivity(zzimIntent);
                    break;

                case R.id.my_page_login_info_manager_average: // 로그인 내 평점
                    Intent reviewIntent = new Intent(getActivity(), RatingActivity.class);
                    getActivity().startActivity(reviewIntent);
                    break;

                case R.id.my_page_login_info_manager_report: // 로그인 신고내역
                    Intent reportIntent = new Intent(getActivity(), ReportManagerActivity.class);
                    getActivity().startActivity(reportIntent);
                    break;

                case R.id.my_page_login_info_manager_alarm: // 로그인 알림 설정
                    Intent alarmIntent = new Intent(getActivity(), AlertSettingsActivity.class);
                    getActivity().startActivity(alarmIntent);
                    break;

                case R.id.my_page_login_info_manager_notice: // 로그인 공지사항
                    Intent noticeIntent = new Intent(getActivity(), NoticeActivity.class);
                    getActivity().startActivity(noticeIntent);
                    break;

                case R.id.my_page_login_info_manager_center: // 로그인 고객센터
                    Intent customerCenterIntent = new Intent(getActivity(), CustomerCenterActivity.class);
                    getActivity().startActivity(customerCenterIntent);
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo(logTag, 1, "onCreate");
        // 응답 리스너 등록
        RequestManager.getInstance(getContext()).addListener(responseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(logTag, 1, "onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logInfo(logTag, 1, "onActivityCreated");
        // View 초기화
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 1, "onResume");
        // onHiddenChanged is not overridden here, so showing a hidden fragment does not run this
        // refresh on its own; refreshLoginState is public and can be called from outside.
        if(isHidden()) return;
        refreshLoginState();
    }

    @Override
    public void onPause() {
        Logger.logInfo(logTag, 1, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        Logger.logInfo(logTag, 1, "onDestroy");
        super.onDestroy();
    }

    /**
     * Binds the views of both panels, applies the app typeface, sets row labels and attaches
     * clickListener to each tappable row. Many rows are the same included layout, so each label is
     * found inside its own row by the shared child id include_my_page_sub_text; a lookup from the
     * activity would only reach the first match.
     */
    private void initViews() {
        // ActionBar Title
        TextView titleText = (TextView) getActivity().findViewById(R.id.my_page_include).findViewById(R.id.include_actionbar_title);
        titleText.setText("마이페이지");
        titleText.setTypeface(CommonUtils.getAppTypeface(getContext()));

        // UnLogIn Layout
        unLoginLayout = (LinearLayout) getActivity().findViewById(R.id.my_page_un_login_layout);
        TextView unLoginText1 = (TextView) getActivity().findViewById(R.id.my_page_un_login_text_one);
        unLoginText1.setTypeface(CommonUtils.getAppTypeface(getContext()));
        TextView unLoginText2 = (TextView) getActivity().findViewById(R.id.my_page_un_login_text_two);
        unLoginText2.setTypeface(CommonUtils.getAppTypeface(getContext()));
        TextView unLoginText3 = (TextView) getActivity().findViewById(R.id.my_page_un_login_text_three);
        unLoginText3.setTypeface(CommonUtils.getAppTypeface(getContext()));

        Button unLogInBtn = (Button) getActivity().findViewById(R.id.my_page_un_login_btn);
        unLogInBtn.setOnClickListener(clickListener);
        unLogInBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));

        View unLoginNotice = getActivity().findViewById(R.id.my_page_un_login_notice);
        unLoginNotice.setOnClickListener(clickListener);
        TextView unLoginNoticeText = (TextView) unLoginNotice.findViewById(R.id.include_my_page_sub_text);
        unLoginNoticeText.setText("공지사항");
        View unLoginInquiry = getActivity().findViewById(R.id.my_page_un_login_inquiry);
        unLoginInquiry.setOnClickListener(clickListener);
        TextView unLoginInquiryText = (TextView) unLoginInquiry.findViewById(R.id.include_my_page_sub_text);
        unLoginInquiryText.setText("고객센터");

        // LogIn Layout
        loginLayout = (LinearLayout) getActivity().findViewById(R.id.my_page_login_layout);
        // Profile Image
        profileImage = (ImageView) getActivity().findViewById(R.id.my_page_profile_image);
        profileImage.setOnClickListener(clickListener);
        // Shows the default picture until a member-info response supplies a real one.
        GlideUtils.loadDefaultProfileImage(getContext(), profileImage);
        // Profile Nickname
        nicknameText = (TextView) getActivity().findViewById(R.id.my_page_profile_nickname);
        // Profile Email
        profileEmail = (TextView) getActivity().findViewById(R.id.my_page_profile_id);
        // Profile Money
        moneyText = (TextView) getActivity().findViewById(R.id.my_page_profile_money);
        // 개인정보 관리
        personalInfoButton = (ImageView) getActivity().findViewById(R.id.my_page_login_personal_info_btn);
        personalInfoButton.setOnClickListener(clickListener);
        // Profile Strike
        strikeLayout = (LinearLayout) getActivity().findViewById(R.id.my_page_profile_strike_layout);
        strikeLayout.setOnClickListener(clickListener);
        // The strike badge and banner both stay hidden until a response reports a strike whose
        // window contains the current time.
        strikeLayout.setVisibility(View.GONE);
        strikeCountText = (TextView) getActivity().findViewById(R.id.my_page_profile_strike_count);
        ImageView profileStrikeQuestion = (ImageView) getActivity().findViewById(R.id.my_page_profile_strike_question);
        profileStrikeQuestion.setOnClickListener(clickListener);

        // Profile Banner Strike
        ImageView strikeQuestion = (ImageView) getActivity().findViewById(R.id.my_page_strike_question);
        strikeQuestion.setOnClickListener(clickListener);
        strikeBannerLayout = (LinearLayout) getActivity().findViewById(R.id.my_page_strike_layout);
        strikeBannerLayout.setVisibility(View.GONE);
        strikeBannerLayout.setOnClickListener(clickListener);
        strikeBannerCountText = (TextView) getActivity().findViewById(R.id.my_page_strike_count);
        strikeBannerCountText.setTypeface(CommonUtils.getAppTypeface(getContext()));
        strikeDateText = (TextView) getActivity().findViewById(R.id.my_page_strike_date);

        // Talent
        // Talent Title
        TextView talentTitle = (TextView) getActivity().findViewById(R.id.my_page_login_talent_title).findViewById(R.id.include_my_page_title_text);
        talentTitle.setText(getString(R.string.talent_manager));
        talentTitle.setTypeface(CommonUtils.getAppTypeface(getContext()));
        // Talent Buy List
        View talentBuy = getActivity().findViewById(R.id.my_page_login_talent_sale);
        talentBuy.setOnClickListener(clickListener);
        TextView talentBuyText = (TextView) talentBuy.findViewById(R.id.include_my_page_sub_text);
        talentBuyText.setText(getString(R.string.talent_buy_list));
        // Talent Sale List
        View talentSale = getActivity().findViewById(R.id.my_page_login_talent_buy);
        talentSale.setOnClickListener(clickListener);
        TextView talentSaleText = (TextView) talentSale.findViewById(R.id.include_my_page_sub_text);
        talentSaleText.setText(getString(R.string.talent_sale_list));
        // Talent Manager
        View talentManager = getActivity().findViewById(R.id.my_page_login_talent_manager);
        talentManager.setOnClickListener(clickListener);
        TextView talentManagerText = (TextView) talentManager.findViewById(R.id.include_my_page_sub_text);
        talentManagerText.setText(getString(R.string.my_talent_manager));

        // Help Request
        TextView helpRequestTitle = (TextView) getActivity().findViewById(R.id.my_page_login_help_title).findViewById(R.id.include_my_page_title_text);
        helpRequestTitle.setText(getString(R.string.help_request_manager));
        helpRequestTitle.setTypeface(CommonUtils.getAppTypeface(getContext()));
        // Help Request List
        View helpRequestList = getActivity().findViewById(R.id.my_page_login_help_request);
        helpRequestList.setOnClickListener(clickListener);
        TextView helpRequestListText = (TextView) helpRequestList.findViewById(R.id.include_my_page_sub_text);
        helpRequestListText.setText(getString(R.string.my_help_request_manager));
        // Help Request Volunteer List
        View helpRequestVolunteerList = getActivity().findViewById(R.id.my_page_login_help_volunteer);
        helpRequestVolunteerList.setOnClickListener(clickListener);
        TextView helpRequestVolunteerListText = (TextView) helpRequestVolunteerList.findViewById(R.id.include_my_page_sub_text);
        helpRequestVolunteerListText.setText(getString(R.string.help_request_volunteer_list));

        // Info Manger
        TextView infoMangerTitle = (TextView) getActivity().findViewById(R.id.my_page_login_info_manager_title).findViewById(R.id.include_my_page_title_text);
        infoMangerTitle.setText("내 정보 관리");
        infoMangerTitle.setTypeface(CommonUtils.getAppTypeface(getContext()));
        // Invite Friend
        View inviteFriend = getActivity().findViewById(R.id.my_page_login_info_manager_friend);
        inviteFriend.setOnClickListener(clickListener);
        TextView inviteFriendText = (TextView) inviteFriend.findViewById(R.id.include_my_page_sub_text);
        inviteFriendText.setText("친구초대");
        // Money Manager
        View moneyManager = getActivity().findViewById(R.id.my_page_login_info_manager_money);
        moneyManager.setOnClickListener(clickListener);
        TextView moneyManagerText = (TextView) moneyManager.findViewById(R.id.include_my_page_sub_text);
        moneyManagerText.setText("영웅머니");
        // Zzim
        View zzimLayout = getActivity().findViewById(R.id.my_page_login_info_manager_zzim);
        zzimLayout.setOnClickListener(clickListener);
        TextView zzimText = (TextView) zzimLayout.findViewById(R.id.include_my_page_sub_text);
        zzimText.setText("찜 내역");
        // Average
        View averageLayout = getActivity().findViewById(R.id.my_page_login_info_manager_average);
        averageLayout.setOnClickListener(clickListener);
        TextView averateText = (TextView) averageLayout.findViewById(R.id.include_my_page_sub_text);
        averateText.setText("내 평점");
        // Report
        View reportLayout = getActivity().findViewById(R.id.my_page_login_info_manager_report);
        reportLayout.setOnClickListener(clickListener);
        TextView reportText = (TextView) reportLayout.findViewById(R.id.include_my_page_sub_text);
        reportText.setText("신고내역");
        // Alarm Setting
        View alarmSetting = getActivity().findViewById(R.id.my_page_login_info_manager_alarm);
        alarmSetting.setOnClickListener(clickListener);
        TextView alarmSettingText = (TextView) alarmSetting.findViewById(R.id.include_my_page_sub_text);
        alarmSettingText.setText("알림 설정");
        // Notice
        View noticeLayout = getActivity().findViewById(R.id.my_page_login_info_manager_notice);
        noticeLayout.setOnClickListener(clickListener);
        TextView noticeText = (TextView) noticeLayout.findViewById(R.id.include_my_page_sub_text);
        noticeText.setText("공지사항");
        // CS Center
        View csCenterLayout = getActivity().findViewById(R.id.my_page_login_info_manager_center);
        csCenterLayout.setOnClickListener(clickListener);
        TextView csCenterText = (TextView) csCenterLayout.findViewById(R.id.include_my_page_sub_text);
        csCenterText.setText("고객센터");

        ((LinearLayout)getActivity().findViewById(R.id.hero_money_layout)).setOnClickListener(clickListener);
    }

    /**
     * TextUtils.isEmpty treats a null token as empty, so a missing login counts as signed out. The
     * signed-out branch also hides both strike views so a strike from an earlier signed-in session
     * does not stay on screen; otherwise requestMemberInfo switches panels and fetches fresh data.
     */
    public void refreshLoginState() {
        if (TextUtils.isEmpty(AppPreferences.loadLogin(getActivity()).access_token)) {
            unLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            strikeLayout.setVisibility(View.GONE);
            strikeBannerLayout.setVisibility(View.GONE);
        } else {
            requestMemberInfo();
        }
    }

    public void requestMemberInfo() {
        // Returns early if the fragment is detached or initViews has not run yet, since both panel
        // fields are needed below.
        if (getActivity() == null) return;
        if (unLoginLayout == null) return;
        Logger.logInfo(logTag, 0, "sendMemberInfo");
        // The signed-in panel is shown before the response arrives, so its views keep their
        // previous or default values until the listener fills them.
        unLoginLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        // 프로그래스 바 띄우기
        ShowDialog.showProgressbar(getActivity());
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // The listener parses the result only when response.X_HERO equals this same path string.
        request.url = "api/member/memInfo";
        request.cmd = "api/member/memInfo";
        RequestManager.getInstance(getActivity()).sendRequest(request);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        // Every response closes the progress bar first, including error ones. A non-200 code shows
        // a toast and stops; an outdated app version shows the version dialog and stops. Strike
        // state is then applied from response.MemInfo whatever the command, and only after that is
        // the result parsed according to X_HERO.
        @Override
        public void onResponse(int responseCode, BaseResponse response) {
            // 프로그래스 바 닫기
            ShowDialog.closeProgressbar();
            // 에러 처리
            if (responseCode != 200) {
                CommonUtils.showToast(getContext(), getString(R.string.http_error));
                return;
            }
            // 버전 체크
            if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }
            // When MemInfo is null, the strike views and the button's centering are left as they
            // were.
            if (response.MemInfo != null) {
                // 스트라이크 기간 확인
                if (!TextUtils.isEmpty(response.MemInfo.strikeEndDate)) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateStart = format.parse(response.MemInfo.strikeStartDate);
                        Date dateEnd = format.parse(response.MemInfo.strikeEndDate);
                        // The time being compared comes from CommonUtils.getNtpTime().
                        Date dateNow = CommonUtils.getNtpTime();
                        Logger.logInfo(logTag, 0, "start : " + dateStart.before(dateNow) + ", end : " + dateEnd.after(dateNow));

                        if (dateStart.before(dateNow) && dateEnd.after(dateNow)) {
                            strikeLayout.setVisibility(View.VISIBLE);
                            // For a count of 3, the badge reads "3회" and the banner reads "3스트라이크
                            // 아웃".
                            strikeCountText.setText(response.MemInfo.strikeOutCount + "회");
                            strikeBannerLayout.setVisibility(View.VISIBLE);
                            strikeBannerCountText.setText(response.MemInfo.strikeOutCount + "스트라이크 아웃");
                            strikeDateText.setText(response.MemInfo.strikeEndDate + " 까지 이용이 제한됩니다.");
                            // Removing the centering rule while the strike views are shown moves
                            // the personal-info button off center; the else branch below adds the
                            // rule back.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) personalInfoButton.getLayoutParams();
                            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                            personalInfoButton.setLayoutParams(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No strike end date means no strike: both views are hidden and the button is
                    // centered again with CENTER_IN_PARENT set to TRUE.
                    strikeLayout.setVisibility(View.GONE);
                    strikeBannerLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) personalInfoButton.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    personalInfoButton.setLayoutParams(params);
                }
            }
            // 응답 데이터 분류
            Gson gson = new Gson();
            // Only the member-info command is handled; responses with any other X_HERO value fall
            // through with no effect beyond the steps above.
            switch (response.X_HERO) {
                case "api/member/memInfo":
                    // response.Result holds the JSON body, which Gson maps onto
                    // MemberMyInfoResponse.
                    MemberMyInfoResponse memberMyInfoResponse = gson.fromJson(response.Result, MemberMyInfoResponse.class);
                    // A "failed" code shows the server's message and skips every view update and
                    // every preference write below.
                    if (memberMyInfoResponse.code.equals("failed")) {
                        CommonUtils.showToast(getContext(), memberMyInfoResponse.msg);
                    } else {
                        // 프로필 이미지 설정
                        if (TextUtils.isEmpty(memberMyInfoResponse.data.member.picture)) {
                            GlideUtils.loadDefaultProfileImage(getContext(), profileImage);
                        } else {
                            String pictureUrl = CommonUtils.getShareUrl(memberMyInfoResponse.data.member.memNo, memberMyInfoResponse.data.member.picture);
                            GlideUtils.loadProfileImage(
                                    getContext(),
                                    pictureUrl,
                                    profileImage);
                        }
                        // 닉네임 설정
                        nicknameText.setText(memberMyInfoResponse.data.member.nickName);
                        // 이메일 설정
                        profileEmail.setText(memberMyInfoResponse.data.member.email);
                        // The Kakao label replaces the email only when the provider is exactly
                        // "kakao" and the email is empty. The isEmpty check runs first, so .equals
                        // is never called on a null provider.
                        if (!TextUtils.isEmpty(memberMyInfoResponse.data.member.thirdPartyProvider) &&
                                memberMyInfoResponse.data.member.thirdPartyProvider.equals("kakao") &&
                                TextUtils.isEmpty(memberMyInfoResponse.data.member.email)) {
                            profileEmail.setText("Kakao 계정");
                        }
                        // 영웅 머니 설정
                        int money = Integer.parseInt(memberMyInfoResponse.data.member.totMoney) +
                                Integer.parseInt(memberMyInfoResponse.data.member.totPoint);
                        moneyText.setText(CommonUtils.formatNumberWithUnit(String.valueOf(money), "원"));
                        // 엔젤 정보 저장
                        PlayAngelItem playAngelItem = AppPreferences.loadAngel(getContext());
                        playAngelItem.memNo = memberMyInfoResponse.data.memConfig.memNoAngel;
                        playAngelItem.memo = memberMyInfoResponse.data.memConfig.angelMemo;
                        AppPreferences.saveAngel(getContext(), playAngelItem);
                        // 로그인 Item 갱신
                        LoginBasicData loginBasicData = AppPreferences.loadLoginBasic(getContext());
                        loginBasicData.nickName = memberMyInfoResponse.data.member.nickName;
                        loginBasicData.profileName = memberMyInfoResponse.data.member.picture;
                        loginBasicData.thirdPartyProvider = memberMyInfoResponse.data.member.thirdPartyProvider;
                        AppPreferences.saveLoginBasic(getContext(), loginBasicData);
                        // 계좌 Item 갱신
                        AccountItem accountItem = AppPreferences.loadAccount(getContext());
                        accountItem.accBankNo = memberMyInfoResponse.data.memConfig.accBankNo;
                        accountItem.accNo = memberMyInfoResponse.data.memConfig.accNo;
                        accountItem.accOwner = memberMyInfoResponse.data.memConfig.accOwner;
                        AppPreferences.saveAccount(getContext(), accountItem);
                        // 실명인증 여부 저장
                        ConfirmInfo.Confirm confirm = new ConfirmInfo.Confirm();
                        confirm.memberInfo = new ConfirmInfo.Individual();
                        confirm.memberInfo.name = memberMyInfoResponse.data.member.name;
                        confirm.memberInfo.mobileNo = memberMyInfoResponse.data.member.mobileNo;
                        confirm.memberInfo.realConfValue = memberMyInfoResponse.data.member.realConfValue;
                        confirm.memberInfo.realConfDate = memberMyInfoResponse.data.member.realConfDate;
                        confirm.memType = memberMyInfoResponse.data.member.memType;
                        confirm.companyInfo = memberMyInfoResponse.data.memComTax;
                        AppPreferences.saveConfirm(getContext(), confirm);
                    }
                    break;
            }
        }
    };
    
}
