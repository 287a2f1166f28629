/*
 * Shows a money summary screen with two tabbed lists and buttons that open the refund screens.
 * onCreate builds the views through clearBadgeCount, which keeps the body hidden until data
 * arrives. When the static redirectToRefundList flag is set, onCreate also schedules a jump to the
 * refund list. Each onResume registers myMoneyListener with the shared RequestManager and sends
 * the myMoney request; the listener fills in the three amounts and reveals the body, and onPause
 * unregisters it. Tab taps and pager swipes both go through selectTab, which moves the ViewPager
 * and restyles the tab labels and indicator lines.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.fragment.HeroMoneyLeftFragment;
import com.pm5.townhero.fragment.HeroMoneyRightFragment;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.HeroMoneyResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

/**
 * 영웅머니 화면.
 * <p>
 * 보유 금액과 합계를 보여주고, 환불 신청과 환불 내역 화면으로 이동할 수 있다.
 */
public class HeroMoneyActivity extends BaseActivity {

    /**
     * The class's simple name is used as the log tag for lifecycle messages.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * Shared by the back button, both tab layouts and both refund buttons; it dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.include_actionbar_left_back_btn:
                    onBackPressed();
                    break;
                case R.id.hero_money_reserve_list_layout:
                    selectTab(0);
                    break;
                case R.id.hero_money_hold_list_layout: // 보유 내역 탭
                    selectTab(1);
                    break;

                case R.id.btn_refund_request: // 환불 신청 버튼
                    Intent toRefundRequestIntent = new Intent(HeroMoneyActivity.this, RefundRequestActivity.class);
                    // Passes the hold amount exactly as it is displayed. Once a response has
                    // arrived, that is the text formatted with the unit suffix in myMoneyListener
                    // rather than a raw number.
                    toRefundRequestIntent.putExtra("mHold", holdMoney.getText());
                    startActivity(toRefundRequestIntent);
                    break;

                case R.id.btn_refund_list: // 환불 내역 버튼
                    Intent toRefundListIntent = new Intent(HeroMoneyActivity.this, RefundListActivity.class);
                    startActivity(toRefundListIntent);
                    break;
            }
        }
    };

    /**
     * Registered only between onResume and onPause, so responses that arrive while the screen is
     * in the background are not delivered here.
     */
    private RequestManager.ResponseListener myMoneyListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            // Closes the progress bar on every response, before any check, so a failed or
            // unrelated response still dismisses the spinner opened by requestMyMoney.
            ShowDialog.closeProgressbar();

            // Non-200 responses are dropped without any feedback; on the first load bodyLayout
            // then stays hidden.
            if (statusCode != 200) {
                return;
            }

            // An outdated app version shows the version dialog instead of the amounts.
            if (CommonUtils.isVersionOutdated(HeroMoneyActivity.this, response.version.android)) {
                ShowDialog.showVersionCheckDialog(HeroMoneyActivity.this);
                return;
            }
            Gson gson = new Gson();

            // Only the myMoney route is handled; other commands delivered through the shared
            // RequestManager fall through untouched.
            switch (response.X_HERO) {
                case "api/Member/myMoney":
                    HeroMoneyResponse myMoneyResponse = gson.fromJson(response.Result, HeroMoneyResponse.class);
                    // A "failed" code leaves the previously shown amounts, or the hidden body,
                    // unchanged.
                    if (myMoneyResponse.code.equals("failed")) {
                        return;
                    }

                    // total is shown without a unit, while the hold field shows totMoney and the
                    // reserve field shows totPoint, each with the won suffix.
                    totalMoney.setText(CommonUtils.formatNumber(myMoneyResponse.data.total));
                    holdMoney.setText(CommonUtils.formatNumberWithUnit(myMoneyResponse.data.totMoney, "원"));
                    reserveMoney.setText(CommonUtils.formatNumberWithUnit(myMoneyResponse.data.totPoint, "원"));
                    bodyLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private LinearLayout bodyLayout;
    private TextView reserveListText;
    private View reserveListLine;
    private TextView holdListText;
    private View holdListLine;
    private Button refundListButton;

    private TextView holdMoney;
    private TextView reserveMoney;
    private TextView totalMoney;
    private ViewPager listViewPager;

    /**
     * Keeps the tab styling in step with swipes. Only the final page selection matters here, so
     * the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_money);

        Logger.logInfo(logTag, 1, "onCreate");
        // Must run right after setContentView, because it looks up every view that the listeners
        // and selectTab use.
        clearBadgeCount();

        // Being public and static, the flag can be set before this activity starts. The delayed
        // message runs on the main thread's looper and resets the flag, so later launches stay on
        // this screen.
        if (redirectToRefundList) {
            // 1초 뒤 환불 내역 화면으로 이동하고 이 화면은 닫는다.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Intent toRefundListIntent = new Intent(HeroMoneyActivity.this, RefundListActivity.class);
                    startActivity(toRefundListIntent);
                    finish();
                    redirectToRefundList = false;
                }
            };
            // During that second, onResume still registers the listener and sends the myMoney
            // request, so the screen may briefly fill in before it closes.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 1, "onResume");
        // Re-registering and re-requesting on every resume refreshes the amounts when the user
        // returns from the refund screens.
        RequestManager.getInstance(this).addListener(myMoneyListener);

        requestMyMoney();
    }

    @Override
    public void onPause() {
        // Removed before super.onPause so that no response updates the views of a paused screen.
        RequestManager.getInstance(this).removeListener(myMoneyListener);
        Logger.logInfo(logTag, 1, "onPause");
        super.onPause();
    }

    /**
     * 액션바, 탭, 버튼, 뷰페이저 등 화면의 view를 초기화한다.
     */
    private void clearBadgeCount() {
        View includeActionbar = findViewById(R.id.hero_money_include);
        TextView titleText = (TextView) includeActionbar.findViewById(R.id.include_actionbar_title);
        titleText.setText("영웅머니");
        titleText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        // 뒤로가기 버튼 visible
        ImageView backButton = (ImageView) includeActionbar.findViewById(R.id.include_actionbar_left_back_btn);
        backButton.setVisibility(View.VISIBLE);

        // 뒤로가기 버튼 클릭 이벤트 설정
        backButton.setOnClickListener(clickListener);

        bodyLayout = (LinearLayout) findViewById(R.id.hero_money_body_layout);
        // Stays hidden until myMoneyListener receives a successful response.
        bodyLayout.setVisibility(View.GONE);

        ((RelativeLayout) findViewById(R.id.hero_money_reserve_list_layout)).setOnClickListener(clickListener);
        reserveListText = (TextView) findViewById(R.id.hero_money_reserve_list_text);
        reserveListText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        reserveListLine = findViewById(R.id.hero_money_reserve_list_line);

        ((RelativeLayout) findViewById(R.id.hero_money_hold_list_layout)).setOnClickListener(clickListener);
        holdListText = (TextView) findViewById(R.id.hero_money_hold_list_text);
        holdListText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        holdListLine = findViewById(R.id.hero_money_hold_list_line);


        refundListButton = (Button) findViewById(R.id.btn_refund_list);
        refundListButton.setOnClickListener(clickListener);
        Button refundRequestButton = (Button) findViewById(R.id.btn_refund_request);
        refundRequestButton.setOnClickListener(clickListener);

        // No tab is selected here, so the initial label colors and indicator lines come from the
        // layout until the first tap or swipe.
        listViewPager = (ViewPager) findViewById(R.id.hero_money_list_view_pager);
        listViewPager.setAdapter(new HeroMoneyPagerAdapter(getSupportFragmentManager()));

        holdMoney = (TextView) findViewById(R.id.activity_hero_money_hold);
        reserveMoney = (TextView) findViewById(R.id.activity_hero_money_reserve);
        totalMoney = (TextView) findViewById(R.id.activity_hero_money_total);

        TextView holdMoneyLabel = (TextView) findViewById(R.id.activity_hero_money_hold_text);
        TextView reserveMoneyLabel = (TextView) findViewById(R.id.activity_hero_money_reserve_text);
        // The typeface loaded from assets overrides the app typeface set above on the two tab
        // labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/bmdohyeon.ttf.mp3");
        holdMoneyLabel.setTypeface(typeface);
        reserveMoneyLabel.setTypeface(typeface);
        refundListButton.setTypeface(typeface);
        refundRequestButton.setTypeface(typeface);
        reserveListText.setTypeface(typeface);
        holdListText.setTypeface(typeface);

        listViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * cmd matches the X_HERO value that the listener switches on. The progress bar shown here is
     * closed by that listener on any response.
     */
    private void requestMyMoney() {
        ShowDialog.showProgressbar(this);

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        baseRequest.url = "api/Member/myMoney";
        baseRequest.cmd = "api/Member/myMoney";
        RequestManager.getInstance(this).sendRequest(baseRequest);
    }

    /**
     * setCurrentItem fires onPageSelected only when the page actually changes, so the nested
     * selectTab call from pageChangeListener sets the same item and stops. Indexes other than 0
     * and 1 move the pager without restyling anything.
     */
    private void selectTab(int index) {
        listViewPager.setCurrentItem(index);
        switch (index) {
            case 0:
                reserveListText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                holdListText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                highlightIndicator(reserveListLine);
                resetIndicator(holdListLine);
                break;
            case 1:
                reserveListText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                holdListText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                highlightIndicator(holdListLine);
                resetIndicator(reserveListLine);
                break;
        }
    }

    /**
     * Marks the selected tab with a 3dp red line, and resetIndicator restores the 1dp gray one.
     * Reusing the view's own LayoutParams keeps its width and margins, and setLayoutParams
     * requests the new layout.
     */
    private void highlightIndicator(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = CommonUtils.dpToPx(this, 3);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
    }

    private void resetIndicator(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = CommonUtils.dpToPx(this, 1);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
    }

    /**
     * Skips super and reports RESULT_CANCELED to any caller before closing.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public static boolean redirectToRefundList = false;

    /**
     * Creates its fragments once per adapter. getCount returns 2, so getItem is only asked for
     * positions 0 and 1, and the null return is never reached.
     */
    private class HeroMoneyPagerAdapter extends FragmentPagerAdapter {
        public Fragment[] fragments = new Fragment[]{
                new HeroMoneyLeftFragment(), new HeroMoneyRightFragment()
        };

        private HeroMoneyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return fragments[position];
                case 1:
                    return fragments[position];
            }
            return null;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
