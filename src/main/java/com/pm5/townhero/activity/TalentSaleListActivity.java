/*
 * Fetches every talent sale record from api/TalentSell/all each time the screen resumes, sorts the
 * records by state into three public lists, and shows them on three ViewPager pages whose tab
 * headers carry the counts. onResume registers the response listener before sending the request,
 * and onPause removes it, so results are handled only while the screen is in front. Header taps
 * and page swipes both go through selectTab, which keeps the pager page, the header text colors
 * and the underline indicators in step.
 */
package com.pm5.townhero.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.TalentSaleListPagerAdapter;
import com.pm5.townhero.custom.CustomProgressbar;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.fragment.TalentSaleListCancelFragment;
import com.pm5.townhero.fragment.TalentSaleListDoneFragment;
import com.pm5.townhero.fragment.TalentSaleListGoingFragment;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.TalentSaleListResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class TalentSaleListActivity extends BaseActivity {
    private String logTag = this.getClass().getSimpleName();
    private TextView goingText;
    private View goingLine;
    private TextView doneText;
    private View doneLine;
    private TextView cancelText;
    private View cancelLine;
    private ViewPager viewPager;
    private TalentSaleListPagerAdapter pagerAdapter;
    private CustomProgressbar progressBar;

    // 탤런트 판매 정보 리스트
    public ArrayList<TalentSaleListResponse.TalentSaleItem> goingItems = new ArrayList<TalentSaleListResponse.TalentSaleItem>();
    /**
     * Together with goingItems, these lists are cleared and refilled on every successful list
     * response before refreshList is called on each page. Each record lands in at most one of the
     * three lists.
     */
    public ArrayList<TalentSaleListResponse.TalentSaleItem> doneItems = new ArrayList<TalentSaleListResponse.TalentSaleItem>();
    public ArrayList<TalentSaleListResponse.TalentSaleItem> cancelItems = new ArrayList<TalentSaleListResponse.TalentSaleItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_sale_list);

        // Binds the action bar, the tab headers, the indicator lines and the pager. It must run
        // after setContentView because it looks the views up in that layout, and before onResume,
        // whose response handling uses goingText and pagerAdapter.
        clearBadgeCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 0, "onResume");

        // 묶음 응답 인터페이스 등록
        RequestManager.getInstance(TalentSaleListActivity.this).addListener(responseListener);

        // 리스트 리퀘스트 전송
        requestList();
    }

    @Override
    protected void onPause() {
        // 묶음 응답 인터페이스 해제
        RequestManager.getInstance(TalentSaleListActivity.this).removeListener(responseListener);
        Logger.logInfo(logTag, 0, "onPause");
        super.onPause();
    }

    private void clearBadgeCount() {
        // 인클루드 Layout
        View includeLayout = findViewById(R.id.talent_sale_list_include);

        // 타이틀
        final TextView title = (TextView) includeLayout.findViewById(R.id.include_actionbar_title);
        title.setText(getString(R.string.talent_sale_list));
        title.setTypeface(CommonUtils.getAppTypeface(TalentSaleListActivity.this));
        // 백버튼
        ImageView backBtn = (ImageView) includeLayout.findViewById(R.id.include_actionbar_left_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        // The back button shares tabClickListener, whose switch routes this id to cancelAndFinish.
        backBtn.setOnClickListener(tabClickListener);

        // 탤런트 진행 버튼
        RelativeLayout goingBtn = (RelativeLayout) findViewById(R.id.talent_sale_list_going_layout);
        goingBtn.setOnClickListener(tabClickListener);

        // 탤런트 진행 텍스트
        goingText = (TextView) findViewById(R.id.talent_sale_list_going_text);
        goingText.setTypeface(CommonUtils.getAppTypeface(TalentSaleListActivity.this));

        // 탤런트 진행 라인
        goingLine = findViewById(R.id.talent_sale_list_going_line);

        // 탤런트 종료 버튼
        RelativeLayout doneBtn = (RelativeLayout) findViewById(R.id.talent_sale_list_done_layout);
        doneBtn.setOnClickListener(tabClickListener);

        // 탤런트 종료 텍스트
        doneText = (TextView) findViewById(R.id.talent_sale_list_done_text);
        doneText.setTypeface(CommonUtils.getAppTypeface(TalentSaleListActivity.this));

        // 탤런트 종료 라인
        doneLine = findViewById(R.id.talent_sale_list_done_line);

        // 탤런트 취소 버튼
        RelativeLayout cancelBtn = (RelativeLayout) findViewById(R.id.talent_sale_list_cancel_layout);
        cancelBtn.setOnClickListener(tabClickListener);

        // 탤런트 취소 텍스트
        cancelText = (TextView) findViewById(R.id.talent_sale_list_cancel_text);
        cancelText.setTypeface(CommonUtils.getAppTypeface(TalentSaleListActivity.this));

        // 탤런트 취소 라인
        cancelLine = findViewById(R.id.talent_sale_list_cancel_line);

        // 뷰 페이저
        viewPager = (ViewPager) findViewById(R.id.talent_sale_list_view_pager);
        // With three pages, a limit of 2 keeps all three attached whichever one is showing.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TalentSaleListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swipes reach selectTab through onPageSelected, the same path that header taps take.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 리스트 리퀘스트 전송
     */
    private void requestList() {
        // 프로그레스바 보이기
        showProgress();

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        // The url fills the placeholder with all, while cmd keeps the unfilled pattern, the same
        // string the response listener's switch matches.
        request.url = String.format("api/TalentSell/%s", "all");
        request.cmd = "api/TalentSell/%s";

        RequestManager.getInstance(TalentSaleListActivity.this).sendRequest(request);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 탤런트 진행 버튼
                case R.id.talent_sale_list_going_layout :
                    selectTab(0);
                    break;

                // 탤런트 완료 버튼
                case R.id.talent_sale_list_done_layout :
                    selectTab(1);
                    break;

                // 탤런트 취소 버튼
                case R.id.talent_sale_list_cancel_layout :
                    selectTab(2);
                    break;

                // 백버튼
                case R.id.include_actionbar_left_back_btn :
                    cancelAndFinish();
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
            // Keeps the header styling in step when the user swipes instead of tapping.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 탭 선택
     */
    private void selectTab(int position) {
        // ViewPager fires onPageSelected only when the page actually changes. A tap therefore
        // causes one nested selectTab call for the same position, whose setCurrentItem changes
        // nothing, so the styling is applied twice with the same result.
        viewPager.setCurrentItem(position);

        // Exactly one header turns red with a thick line, and the other two go back to dark text
        // and thin gray lines. For example, selectTab(1) colors only doneText red and thickens
        // only doneLine.
        switch (position) {
            // 진행
            case 0 :
                goingText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                doneText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                cancelText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                showIndicator(goingLine);
                hideIndicator(doneLine);
                hideIndicator(cancelLine);

                break;

            // 완료
            case 1 :
                goingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                doneText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                cancelText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                hideIndicator(goingLine);
                showIndicator(doneLine);
                hideIndicator(cancelLine);

                break;

            // 취소
            case 2 :
                goingText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                doneText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                cancelText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                hideIndicator(goingLine);
                hideIndicator(doneLine);
                showIndicator(cancelLine);

                break;
        }
    }

    /**
     * 라인 보이게 하기
     */
    private void showIndicator(View view) {
        // 높이 변경
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The selected tab's line is 3dp tall and red, against 1dp and gray for the others, so
        // selection shows as a change in both thickness and color.
        params.height = CommonUtils.dpToPx(TalentSaleListActivity.this, 3);
        view.setLayoutParams(params);

        // 배경 변경
        view.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
    }

    /**
     * 라인 숨기게 하기
     */
    private void hideIndicator(View view) {
        // 높이 변경
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = CommonUtils.dpToPx(TalentSaleListActivity.this, 1);
        view.setLayoutParams(params);

        // 배경 변경
        view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
    }

    /**
     * Runs for each response delivered while registered. hideProgress comes first so the bar
     * closes on errors too, and a non-200 status only shows a toast, leaving the previous lists
     * and counts untouched.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            // 프로그레스 숨기기
            hideProgress();

            // 에러 체크
            if (statusCode != 200) {
                CommonUtils.showToast(TalentSaleListActivity.this, getString(R.string.http_error));
                return;
            }

            // 버전 체크
            if (CommonUtils.isVersionOutdated(TalentSaleListActivity.this, response.version.android)) {
                // An outdated app version stops here with a dialog, before the result body is
                // parsed.
                ShowDialog.showVersionCheckDialog(TalentSaleListActivity.this);
                return;
            }

            Gson gson = new Gson();
            switch (response.X_HERO) {
                case "api/TalentSell/%s" :
                    // Result is parsed only for the list command, and any other X_HERO value
                    // matches no case and is ignored.
                    TalentSaleListResponse sellResponse = gson.fromJson(response.Result, TalentSaleListResponse.class);

                    // 리스트 정리
                    goingItems.clear();
                    doneItems.clear();
                    cancelItems.clear();

                    // The three lists were already cleared above, so on a failed code every header
                    // reads (0) and every page refreshes to empty.
                    if (sellResponse.code.equals("failed")) {
                        // 빈 리스트로 프래그먼트 갱신
                        goingText.setText("진행" + "(" + String.valueOf(goingItems.size()) + ")");
                        doneText.setText("완료" + "(" + String.valueOf(doneItems.size()) + ")");
                        cancelText.setText("취소" + "(" + String.valueOf(cancelItems.size()) + ")");
                        ((TalentSaleListGoingFragment) pagerAdapter.getItem(0)).refreshList();
                        ((TalentSaleListDoneFragment) pagerAdapter.getItem(1)).refreshList();
                        ((TalentSaleListCancelFragment) pagerAdapter.getItem(2)).refreshList();
                        return;
                    }

                    // Example: states 1, 4, 3, -1 and 5 give going 2, done 1 and cancel 1. The
                    // record with state 5 matches no case and is left out of every list, so the
                    // header counts can add up to less than data.size().
                    for (TalentSaleListResponse.TalentSaleItem item : sellResponse.data) {
                        switch (item.state) {
                            case "1" :
                            case "2" :
                            case "3" :
                                goingItems.add(item);
                                break;

                            case "4" :
                                doneItems.add(item);
                                break;

                            case "-1" :
                                cancelItems.add(item);
                                break;
                        }
                    }

                    // 탭 개수 업데이트
                    goingText.setText("진행" + "(" + String.valueOf(goingItems.size()) + ")");
                    // Counts are shown inside the header labels, so two going items read 진행(2).
                    doneText.setText("완료" + "(" + String.valueOf(doneItems.size()) + ")");
                    cancelText.setText("취소" + "(" + String.valueOf(cancelItems.size()) + ")");

                    // 프래그먼트 리스트 갱신
                    ((TalentSaleListGoingFragment) pagerAdapter.getItem(0)).refreshList();
                    ((TalentSaleListDoneFragment) pagerAdapter.getItem(1)).refreshList();
                    ((TalentSaleListCancelFragment) pagerAdapter.getItem(2)).refreshList();
                    break;
            }
        }
    };

    /**
     * 프로그레스 보이기
     */
    private void showProgress() {
        // The old bar goes through setProgressClose before a new one is shown, so progressBar only
        // refers to the newest bar.
        progressBar = CustomProgressbar.setProgressClose(progressBar);
        progressBar = new CustomProgressbar(TalentSaleListActivity.this);
        progressBar.show();
    }

    /**
     * 프로그레스 닫기
     */
    private void hideProgress() {
        // Closing waits for GlobalApplication.unusedCounter and acts on whatever progressBar holds
        // when the runnable runs. That may be a bar opened by a later request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar = CustomProgressbar.setProgressClose(progressBar);
            }
        }, GlobalApplication.unusedCounter);
    }

    @Override
    public void onBackPressed() {
        // System back and the action bar back button both end here with RESULT_CANCELED.
        cancelAndFinish();
    }

    /**
     * 취소하고 종료
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
