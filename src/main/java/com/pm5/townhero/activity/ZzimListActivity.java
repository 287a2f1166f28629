/*
 * Shows the saved (찜) lists as two tabs, each a fragment in a ViewPager. Taps on the tab layouts
 * and swipes between pages both go through selectTab, which moves the pager and recolours the
 * labels and indicator lines. Leaving by either back path sets RESULT_CANCELED, and no data is
 * loaded by this class itself.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.fragment.ZzimLeftFragment;
import com.pm5.townhero.fragment.ZzimRightFragment;
import com.pm5.townhero.utils.CommonUtils;

/**
 * 찜 내역
 */
public class ZzimListActivity extends BaseActivity {

    // UI View
    private TextView leftTabText;
    private View leftTabIndicator;
    private TextView rightTabText;
    private View rightTabIndicator;
    private ViewPager viewPager;

    /**
     * Inflates the layout before clearBadgeCount, whose view lookups all depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzim_list);
        // init UI
        clearBadgeCount();
    }

    /**
     * 상단 메뉴바, 탭 UI 설정
     */
    private void clearBadgeCount() {
        // 상단 메뉴바 UI 설정
        View v = findViewById(R.id.choice_list_include);
        // Sets up the shared action-bar include: fixed title, app font, and a visible back arrow
        // handled by tabClickListener.
        TextView title = (TextView) v.findViewById(R.id.include_actionbar_title);
        title.setText("찜 내역");
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        ImageView leftBack = (ImageView) v.findViewById(R.id.include_actionbar_left_back_btn);
        leftBack.setVisibility(View.VISIBLE);
        leftBack.setOnClickListener(tabClickListener);
        // 탭 UI 설정
        RelativeLayout leftTab = (RelativeLayout) findViewById(R.id.choice_list_layout_1);
        // Both tab layouts share tabClickListener, which maps them by id to pages 0 and 1.
        leftTab.setOnClickListener(tabClickListener);
        leftTabText = (TextView) findViewById(R.id.choice_list_text_1);
        leftTabText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        leftTabIndicator = findViewById(R.id.choice_list_line_1);
        RelativeLayout rightTab = (RelativeLayout) findViewById(R.id.choice_list_layout_2);
        rightTab.setOnClickListener(tabClickListener);
        rightTabText = (TextView) findViewById(R.id.choice_list_text_2);
        rightTabText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        rightTabIndicator = findViewById(R.id.choice_list_line_2);
        // ViewPager 설정
        viewPager = (ViewPager) findViewById(R.id.choice_list_view_pager);
        // With two pages, an offscreen limit of 1 keeps both fragments alive while either one is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        // The adapter is held only in this local; the pager keeps the reference.
        ZzimPagerAdapter pagerAdapter = new ZzimPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 탭 선택
     * @param index 포지션
     */
    private void selectTab(int index) {
        // setCurrentItem fires onPageSelected when the page changes, which calls selectTab once
        // more with the same index. That call leaves the page unchanged, so the cycle ends there.
        // No tab is styled by code until the first tap or swipe.
        viewPager.setCurrentItem(index);
        // Index 0 highlights the left tab and 1 the right: the chosen tab gets a red label and the
        // thicker red line, the other a dark label and the thin gray line. Any other index
        // restyles nothing.
        switch (index) {
            case 0:
                leftTabText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                rightTabText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                showIndicator(leftTabIndicator);
                hideIndicator(rightTabIndicator);
                break;
            case 1:
                leftTabText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                rightTabText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                showIndicator(rightTabIndicator);
                hideIndicator(leftTabIndicator);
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
        // Sets the height to what dpToPx gives for 3 and the colour to red, while hideIndicator
        // uses 1 and gray. Reassigning the LayoutParams makes the view lay out again at the new
        // height.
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
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = CommonUtils.dpToPx(this, 1);
        indicator.setLayoutParams(params);
        indicator.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
    }

    /**
     * Back 버튼 클릭
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Both the system back key and the action-bar arrow end here, so the caller receives
     * RESULT_CANCELED on every exit from this screen.
     */
    private void closeActivity() {
        // 결과전달
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /************************************************************************
     *    Event Listener
     ************************************************************************/

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The back arrow closes the screen, the two tab layouts select pages 0 and 1, and any
            // other id does nothing.
            switch (view.getId()) {
                case R.id.include_actionbar_left_back_btn:
                    closeActivity();
                    break;
                case R.id.choice_list_layout_1:
                    selectTab(0);
                    break;
                case R.id.choice_list_layout_2:
                    selectTab(1);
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
            // Only this callback is used; it keeps the tab styling in step with swipes through
            // selectTab.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /************************************************************************
     *    Fragment Adapter
     ************************************************************************/

    private class ZzimPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both fragments are created once with the adapter and handed out by position in getItem.
         * The pager asks for them only when its FragmentManager has no fragment for that page yet.
         */
        public Fragment[] fragments = {
                new ZzimLeftFragment(),
                new ZzimRightFragment()
        };

        private ZzimPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null. getCount of 2 keeps the pager's requests
            // in range.
            switch (position) {
                case 0:
                    return fragments[0];
                case 1:
                    return fragments[1];
            }
            return null;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

}
