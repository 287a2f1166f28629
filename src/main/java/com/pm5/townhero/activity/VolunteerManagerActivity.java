/*
 * Shows volunteer applications split into four tabs, each a fragment in a ViewPager. On every
 * resume it registers a response listener with the shared RequestManager and sends a GET for all
 * applications. The listener sorts the returned Volunteer entries by new_state into four public
 * lists, rewrites the tab labels with their counts and calls refreshList on each page fragment.
 * Tab taps and page swipes both go through selectTab, which moves the pager and restyles the
 * labels and indicator lines. A progress bar goes up when the request is sent and is closed after
 * a delay when any response arrives.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.CustomProgressbar;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.fragment.VolunteerListDoingFragment;
import com.pm5.townhero.fragment.VolunteerListDoneFragment;
import com.pm5.townhero.fragment.VolunteerListReadyFragment;
import com.pm5.townhero.fragment.VolunteerListSupportFragment;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.HelpRequestVolunteerListResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

/**
 * 지원 목록
 */
public class VolunteerManagerActivity extends BaseActivity {

    /**
     * Log tag taken from the runtime simple class name and passed to Logger in onResume and
     * onPause.
     */
    private String tag = getClass().getSimpleName();

    // UI View
    private TextView readyText;
    /**
     * Each tab has a text label and a line view. selectTab colours the label, and showIndicator or
     * hideIndicator change the line's height and colour.
     */
    private View readyIndicator;
    private TextView supportingText;
    private View supportingIndicator;
    private TextView doingText;
    private View doingIndicator;
    private TextView doneText;
    private View doneIndicator;
    private ViewPager viewPager;
    /**
     * Kept in a field so responseListener can reach the four page fragments through getItem after
     * a load.
     */
    private VolunteerPagerAdapter pagerAdapter;
    /**
     * The current progress bar. showProgress replaces it on each load and hideProgress closes
     * whatever it holds when its delayed Runnable runs.
     */
    private CustomProgressbar progressBar;

    // Data Model
    public ArrayList<HelpRequestVolunteerListResponse.Volunteer> readyVolunteers =
            new ArrayList<HelpRequestVolunteerListResponse.Volunteer>();
    /**
     * Buckets filled by responseListener from each entry's new_state: "ready", "apply", "going"
     * and "done" go to readyVolunteers, applyVolunteers, doingVolunteers and doneVolunteers. All
     * four are cleared on every list response with status 200 and a current app version.
     */
    public ArrayList<HelpRequestVolunteerListResponse.Volunteer> applyVolunteers =
            new ArrayList<HelpRequestVolunteerListResponse.Volunteer>();
    public ArrayList<HelpRequestVolunteerListResponse.Volunteer> doingVolunteers =
            new ArrayList<HelpRequestVolunteerListResponse.Volunteer>();
    public ArrayList<HelpRequestVolunteerListResponse.Volunteer> doneVolunteers =
            new ArrayList<HelpRequestVolunteerListResponse.Volunteer>();

    /**
     * Inflates the layout before calling clearBadgeCount, because every findViewById there needs
     * this layout to be set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_list);
        // init UI
        clearBadgeCount();
    }

    /**
     * The listener is registered before loadVolunteers sends its request, and the list is
     * requested again on every resume, so coming back from another screen reloads it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Logger.logInfo(tag, 0, "onResume");
        // response Listener 등록
        RequestManager.getInstance(this).addListener(responseListener);
        // 지원 목록 로드
        loadVolunteers();

    }

    /**
     * Removes the listener added in onResume, so each resume adds one registration and each pause
     * takes it away again.
     */
    @Override
    protected void onPause() {
        RequestManager.getInstance(this).removeListener(responseListener);
        Logger.logInfo(tag, 0, "onPause");
        super.onPause();
    }

    /**
     * 상단 메뉴바, 탭 UI 설정
     */
    private void clearBadgeCount() {
        // 상단 메뉴바 UI 설정
        View v = findViewById(R.id.volunteer_list_include);
        // Sets up the shared action-bar include: title text and app font, plus a visible back
        // arrow whose click tabClickListener routes to onBackPressed.
        TextView title = (TextView) v.findViewById(R.id.include_actionbar_title);
        title.setText(R.string.help_request_support_list);
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        ImageView leftBack = (ImageView) v.findViewById(R.id.include_actionbar_left_back_btn);
        leftBack.setVisibility(View.VISIBLE);
        leftBack.setOnClickListener(tabClickListener);
        // 탭 UI 설정
        RelativeLayout readyTab = (RelativeLayout) findViewById(R.id.volunteer_list_ready_layout);
        // All four tab layouts share tabClickListener, which tells them apart by view id.
        readyTab.setOnClickListener(tabClickListener);
        readyText = (TextView) findViewById(R.id.volunteer_list_ready_text);
        readyText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        readyIndicator = findViewById(R.id.volunteer_list_ready_line);
        RelativeLayout supportingTab = (RelativeLayout) findViewById(R.id.volunteer_list_supporting_layout);
        supportingTab.setOnClickListener(tabClickListener);
        supportingText = (TextView) findViewById(R.id.volunteer_list_supporting_text);
        supportingText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        supportingIndicator = findViewById(R.id.volunteer_list_supporting_line);
        RelativeLayout doingTab = (RelativeLayout) findViewById(R.id.volunteer_list_doing_layout);
        doingTab.setOnClickListener(tabClickListener);
        doingText = (TextView) findViewById(R.id.volunteer_list_doing_text);
        doingText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        doingIndicator = findViewById(R.id.volunteer_list_doing_line);
        RelativeLayout doneTab = (RelativeLayout) findViewById(R.id.volunteer_list_done_layout);
        doneTab.setOnClickListener(tabClickListener);
        doneText = (TextView) findViewById(R.id.volunteer_list_done_text);
        doneText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        doneIndicator = findViewById(R.id.volunteer_list_done_line);
        viewPager = (ViewPager) findViewById(R.id.volunteer_list_view_pager);
        // With four pages, an offscreen limit of 3 keeps every page fragment alive while any one
        // is shown, so a reload can refresh all four lists and not only the visible one.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new VolunteerPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swipes reach selectTab through pageChangeListener, the same path as tab taps. No tab is
        // styled by code until the first tap or swipe.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when a screen started with request code 2023 returns RESULT_OK. Other codes
        // and cancelled results leave the lists as they are.
        if (requestCode == 2023 &&
                resultCode == Activity.RESULT_OK) {
            loadVolunteers();
        }
    }

    /**
     * 지원 목록 로드
     */
    private void loadVolunteers() {
        // The progress bar goes up before the request is sent. hideProgress runs at the start of
        // onResponse, whatever the status code.
        showProgress();
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // url has its %s filled with "all", while cmd keeps the unformatted pattern.
        // responseListener dispatches on response.X_HERO against that same pattern string.
        request.url = String.format("api/Apply/%s", "all");
        request.cmd = "api/Apply/%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * 탭 선택
     * @param index 포지션
     */
    private void selectTab(int index) {
        // setCurrentItem fires onPageSelected only when the page changes, and that calls selectTab
        // again with the same index. The inner call finds the pager already on that page and only
        // restyles, so the recursion stops after one level. Example: on page 0, tapping the done
        // tab runs selectTab(3), then onPageSelected(3) runs selectTab(3) once more, and the
        // styling below is applied twice.
        viewPager.setCurrentItem(index);
        // Exactly one tab is highlighted: its label turns red and its line gets the thick red
        // style, while the other three get dark text and the thin gray line. An index outside 0..3
        // is passed to the pager but changes no styling.
        switch (index) {
            case 0:
                readyText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                supportingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                doingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                doneText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                showIndicator(readyIndicator);
                hideIndicator(supportingIndicator);
                hideIndicator(doingIndicator);
                hideIndicator(doneIndicator);
                break;
            case 1:
                readyText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                supportingText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                doingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                doneText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                hideIndicator(readyIndicator);
                showIndicator(supportingIndicator);
                hideIndicator(doingIndicator);
                hideIndicator(doneIndicator);
                break;
            case 2:
                readyText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                supportingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                doingText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                doneText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                hideIndicator(readyIndicator);
                hideIndicator(supportingIndicator);
                showIndicator(doingIndicator);
                hideIndicator(doneIndicator);
                break;
            case 3:
                readyText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                supportingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                doingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                doneText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                hideIndicator(readyIndicator);
                hideIndicator(supportingIndicator);
                hideIndicator(doingIndicator);
                showIndicator(doneIndicator);
                break;
            default:
                break;
        }
    }

    /**
     * 지표 보이기
     * @param indicator
     */
    private void showIndicator(View indicator) {
        // Edits the height in the view's existing LayoutParams and assigns them back, so the view
        // is laid out again at the value dpToPx gives for 3.
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = CommonUtils.dpToPx(this, 3);
        indicator.setLayoutParams(params);
        indicator.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
    }

    /**
     * 지표 감추기
     * @param indicator
     */
    private void hideIndicator(View indicator) {
        // Mirror of showIndicator with 1 and the gray colour, so switching tabs swaps the thicker
        // red line for a thinner gray one.
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = CommonUtils.dpToPx(this, 1);
        indicator.setLayoutParams(params);
        indicator.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
    }

    /**
     * 프로그래스바 보이기
     */
    private void showProgress() {
        // The previous bar is handed to setProgressClose first and the field then points to the
        // new bar, so the field only ever tracks the latest one.
        progressBar = CustomProgressbar.setProgressClose(progressBar);
        progressBar = new CustomProgressbar(this);
        progressBar.show();
    }

    /**
     * 프로그래스바 감추기
     */
    private void hideProgress() {
        // Closes the bar after GlobalApplication.unusedCounter milliseconds, using a Handler bound
        // to the calling thread's looper. The field is read when the Runnable runs, not when it is
        // posted, so if showProgress ran in between, the newer bar is the one closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar = CustomProgressbar.setProgressClose(progressBar);
            }
        }, GlobalApplication.unusedCounter);
    }

    /**
     * Back 버튼 클릭
     */
    @Override
    public void onBackPressed() {
        // 결과전달
        setResult(Activity.RESULT_CANCELED);
        // Finishes only after RESULT_CANCELED is set, so a caller waiting in onActivityResult gets
        // a cancelled result whether the system back key or the action-bar arrow was used.
        finish();
    }

    /************************************************************************
     *    Event Listener
     ************************************************************************/

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches by view id. The back arrow goes to onBackPressed, the ready, supporting,
            // doing and done layouts map to pages 0 to 3, and any other id is ignored.
            switch (view.getId()) {
                case R.id.include_actionbar_left_back_btn:
                    onBackPressed();
                    break;
                case R.id.volunteer_list_ready_layout:
                    selectTab(0);
                    break;
                case R.id.volunteer_list_supporting_layout:
                    selectTab(1);
                    break;
                case R.id.volunteer_list_doing_layout:
                    selectTab(2);
                    break;
                case R.id.volunteer_list_done_layout:
                    selectTab(3);
                    break;
                default:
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
            // Only this callback is used. It keeps the tab styling in step with swipes, and the
            // setCurrentItem inside selectTab targets the page already selected, so no further
            // selection follows.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Receives every response RequestManager delivers while this listener is registered. The
     * progress bar is closed first, so it also goes away on errors.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int code, BaseResponse response) {
            hideProgress();
            // response HTTP Status Code 체크
            if (code != 200) {
                // Any status other than 200 shows the generic HTTP error toast and returns, so the
                // lists and labels keep what the last successful load put there.
                CommonUtils.showToast(
                        VolunteerManagerActivity.this,
                        getString(R.string.http_error));
                return;
            }
            // version check
            if (CommonUtils.isVersionOutdated(VolunteerManagerActivity.this,
                    response.version.android)) {
                // An outdated app version shows the version dialog and returns before the result
                // is parsed or the lists are touched.
                ShowDialog.showVersionCheckDialog(VolunteerManagerActivity.this);
                return;
            }

            Gson gson = new Gson();
            // Only the X_HERO value "api/Apply/%s", the cmd set in loadVolunteers, is handled.
            // Every other command falls through to default.
            switch (response.X_HERO) {
                case "api/Apply/%s":
                    // Result is parsed with Gson into the list response. The four buckets are
                    // cleared before the failure check, so entries from an earlier load never
                    // survive a reload.
                    HelpRequestVolunteerListResponse indexResponse =
                            gson.fromJson(response.Result, HelpRequestVolunteerListResponse.class);
                    readyVolunteers.clear();
                    applyVolunteers.clear();
                    doingVolunteers.clear();
                    doneVolunteers.clear();

                    // On "failed" the fragments and tab labels are refreshed with the empty buckets.
                    if(indexResponse.code.equals("failed")) {
                        readyText.setText("지원중" + "(" + applyVolunteers.size() + ")");
                        supportingText.setText("승인대기" + "(" + readyVolunteers.size() + ")");
                        doingText.setText("진행중" + "(" + doingVolunteers.size() + ")");
                        doneText.setText("완료" + "(" + doneVolunteers.size() + ")");
                        VolunteerListSupportFragment fragment0 =
                                (VolunteerListSupportFragment) pagerAdapter.getItem(0);
                        fragment0.refreshList();
                        VolunteerListReadyFragment fragment1 =
                                (VolunteerListReadyFragment) pagerAdapter.getItem(1);
                        fragment1.refreshList();
                        VolunteerListDoingFragment fragment2 =
                                (VolunteerListDoingFragment) pagerAdapter.getItem(2);
                        fragment2.refreshList();
                        VolunteerListDoneFragment fragment3 =
                                (VolunteerListDoneFragment) pagerAdapter.getItem(3);
                        fragment3.refreshList();
                        return;
                    }

                    // Entries are routed by new_state. A state other than the four listed is
                    // dropped and counted in no tab, and order within each bucket follows the
                    // order of data.
                    for (HelpRequestVolunteerListResponse.Volunteer volunteer : indexResponse.data) {
                        switch (volunteer.new_state) {
                            case "ready" : // 승인대기
                                readyVolunteers.add(volunteer);
                                break;
                            case "apply" : // 지원중
                                applyVolunteers.add(volunteer);
                                break;
                            case "going" : // 진행중
                                doingVolunteers.add(volunteer);
                                break;
                            case "done" : // 완료
                                doneVolunteers.add(volunteer);
                                break;
                            default:
                                break;
                        }
                    }
                    // Tab 0 is labelled 지원중 with the apply count, and tab 1 승인대기 with the ready
                    // count. Example: states apply, apply, ready, done, done, done give 지원중(2),
                    // 승인대기(1), 진행중(0), 완료(3).
                    readyText.setText("지원중" + "(" + applyVolunteers.size() + ")");
                    supportingText.setText("승인대기" + "(" + readyVolunteers.size() + ")");
                    doingText.setText("진행중" + "(" + doingVolunteers.size() + ")");
                    doneText.setText("완료" + "(" + doneVolunteers.size() + ")");
                    VolunteerListSupportFragment fragment0 =
                            (VolunteerListSupportFragment) pagerAdapter.getItem(0);
                    // getItem returns the fragment stored by instantiateItem, so refreshList
                    // reaches the page that is attached. The casts rely on positions 0 to 3
                    // holding the support, ready, doing and done fragments in that order.
                    fragment0.refreshList();
                    VolunteerListReadyFragment fragment1 =
                            (VolunteerListReadyFragment) pagerAdapter.getItem(1);
                    fragment1.refreshList();
                    VolunteerListDoingFragment fragment2 =
                            (VolunteerListDoingFragment) pagerAdapter.getItem(2);
                    fragment2.refreshList();
                    VolunteerListDoneFragment fragment3 =
                            (VolunteerListDoneFragment) pagerAdapter.getItem(3);
                    fragment3.refreshList();
                    break;
                default: break;
            }
        }
    };

    /************************************************************************
     *    Fragment Adapter
     ************************************************************************/

    private class VolunteerPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fragments are created once per adapter and returned by getItem; instantiateItem stores the
         * fragment the manager actually attaches, so direct getItem calls here reach that instance.
         */
        public Fragment[] fragments = {
                new VolunteerListSupportFragment(),
                new VolunteerListReadyFragment(),
                new VolunteerListDoingFragment(),
                new VolunteerListDoneFragment()
        };

        public VolunteerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns a fragment it already finds in the FragmentManager, for
            // example after the activity is recreated, and only calls getItem otherwise. Writing
            // the result back keeps fragments[] pointing at the instance on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0..3 return null. getCount of 4 keeps the pager's requests inside
            // that range.
            switch (position) {
                case 0:
                    return fragments[0];
                case 1:
                    return fragments[1];
                case 2:
                    return fragments[2];
                case 3:
                    return fragments[3];
            }
            return null;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

}
