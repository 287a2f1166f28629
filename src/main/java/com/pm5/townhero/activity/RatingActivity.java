/*
 * Shows a two-tab rating screen whose tab headers and swipeable pages stay in step. Tapping a tab
 * header and swiping a page both end in selectTab, which moves the ViewPager and restyles the tab
 * texts and underline bars. The pager adapter keeps an array of the two page fragments and updates
 * it with the instances the FragmentManager actually attaches, so onActivityResult can ask the
 * page on screen to reload after a child screen reports success. The back arrow and the system
 * back key both finish with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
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
import com.pm5.townhero.testFragment.RatingSaleFragment;
import com.pm5.townhero.testFragment.TestRatingBuyFragment;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

public class RatingActivity extends BaseActivity {

    private String logTag = getClass().getSimpleName();
    /**
     * Tab header views that selectTab restyles; they are assigned in clearBadgeCount, so selectTab
     * must not run before onCreate has built the views.
     */
    private TextView talentTabText;
    private View talentTabLine;
    private TextView helpTabText;
    private View helpTabLine;
    private ViewPager viewPager;
    private RatingPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // Builds the header, both tabs and the pager. No tab is selected here, so the first colors
        // and bar heights are whatever the layout declares until a tab is tapped or a page is
        // selected.
        clearBadgeCount();
    }

    private void clearBadgeCount() {
        View header = findViewById(R.id.choice_list_include);
        TextView titleText = (TextView) header.findViewById(R.id.include_actionbar_title);
        titleText.setText("평점");
        titleText.setTypeface(CommonUtils.getAppTypeface(RatingActivity.this));

        ImageView backBtn = (ImageView) header.findViewById(R.id.include_actionbar_left_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        // The back arrow shares the tab listener, and its id routes it to goBack.
        backBtn.setOnClickListener(tabClickListener);

        //Rating Talent Tab
        RelativeLayout talentTab = (RelativeLayout) findViewById(R.id.choice_talent_list_layout);
        talentTab.setOnClickListener(tabClickListener);
        talentTabText = (TextView) findViewById(R.id.choice_talent_list_text);
        talentTabText.setTypeface(CommonUtils.getAppTypeface(this));
        talentTabLine = findViewById(R.id.choice_talent_list_line);

        //Rating Help Tab
        RelativeLayout helpTab = (RelativeLayout) findViewById(R.id.choice_help_list_layout);
        helpTab.setOnClickListener(tabClickListener);
        helpTabText = (TextView) findViewById(R.id.choice_help_list_text);
        helpTabText.setTypeface(CommonUtils.getAppTypeface(this));
        helpTabLine = findViewById(R.id.choice_help_list_line);

        viewPager = (ViewPager) findViewById(R.id.choice_list_view_pager);
        // With only two pages, a limit of one keeps both fragments alive, so the page that is not
        // shown still exists when onActivityResult or a tab switch reaches it.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new RatingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.choice_talent_list_layout:
                    selectTab(0);
                    break;
                case R.id.choice_help_list_layout:
                    selectTab(1);
                    break;
                case R.id.include_actionbar_left_back_btn:
                    goBack();
                    break;
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageSelected(int i) {
            // Swipes reuse selectTab so the tab styling follows the page. Its setCurrentItem call
            // targets the page already shown, which ViewPager treats as no change, so this does
            // not loop back here.
            selectTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    /**
     * Position 0 is the talent tab and first page, and 1 is the help tab and second page. Any
     * other value moves the pager but leaves the styling unchanged.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);

        switch(position) {
            case 0:
                talentTabText.setTextColor(getResources().getColor(R.color.red_212_26_49));
                helpTabText.setTextColor(getResources().getColor(R.color.black_38_38_38));

                highlightIndicator(talentTabLine);
                dimIndicator(helpTabLine);
                break;
            case 1:
                talentTabText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                helpTabText.setTextColor(getResources().getColor(R.color.red_212_26_49));

                highlightIndicator(helpTabLine);
                dimIndicator(talentTabLine);
                break;
        }
    }

    /**
     * Marks the selected tab's bar as 3 dp tall and red. setLayoutParams is called again so that
     * the new height triggers a relayout.
     */
    private void highlightIndicator(View indicator) {
        ViewGroup.LayoutParams lineLayout = indicator.getLayoutParams();
        lineLayout.height = CommonUtils.dpToPx(this, 3);
        indicator.setLayoutParams(lineLayout);
        indicator.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
    }

    /**
     * Counterpart of highlightIndicator: returns an unselected tab's bar to 1 dp and gray.
     */
    private void dimIndicator(View indicator) {
        ViewGroup.LayoutParams lineLayout = indicator.getLayoutParams();
        lineLayout.height = CommonUtils.dpToPx(this, 1);
        indicator.setLayoutParams(lineLayout);
        indicator.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo(logTag, 1, "requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Only a RESULT_OK result for request code 2025 refreshes, and only the page on screen
        // reloads its list. The casts depend on the array order in RatingPagerAdapter: index 0
        // holds TestRatingBuyFragment and index 1 RatingSaleFragment.
        if (requestCode == 2025) {
            if (resultCode == RESULT_OK) {
                if (viewPager.getCurrentItem() == 0) {
                    TestRatingBuyFragment fragment = (TestRatingBuyFragment) pagerAdapter.fragments[viewPager.getCurrentItem()];
                    fragment.loadRatingBuys();
                } else {
                    RatingSaleFragment fragment = (RatingSaleFragment) pagerAdapter.fragments[viewPager.getCurrentItem()];
                    fragment.refreshReviews();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Shared by the back arrow and the back key, so a caller waiting for a result gets
     * RESULT_CANCELED from this screen either way.
     */
    private void goBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private class RatingPagerAdapter extends FragmentPagerAdapter {
        /**
         * Seeded with fresh fragments that getItem hands out. instantiateItem overwrites each slot
         * with the fragment actually attached, which after the activity is recreated can be a
         * restored instance instead of these.
         */
        private Fragment[] fragments = {
                new TestRatingBuyFragment(),
                new RatingSaleFragment()
        };

        private RatingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * FragmentPagerAdapter looks up an existing fragment by its tag before it calls getItem.
         * Recording the returned fragment keeps fragments[] pointing at the live pages that
         * onActivityResult calls into.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }
        @Override
        public Fragment getItem(int position) {
            // Both cases return the seeded slot. getCount is 2, so the null fallback is reached
            // only for a position outside 0..1.
            switch(position) {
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
