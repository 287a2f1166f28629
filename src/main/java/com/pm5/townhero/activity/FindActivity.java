/*
 * Shows the ID lookup and password lookup pages in a ViewPager under a hand-made two-tab header.
 * Tab clicks and page swipes both go through selectTab, which moves the pager and restyles both
 * tabs so the header and the visible page stay in step. The action-bar back button and the system
 * back key both finish with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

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
import com.pm5.townhero.fragment.FindIdFragment;
import com.pm5.townhero.fragment.FindPasswordFragment;
import com.pm5.townhero.utils.CommonUtils;

/**
 * @description 아이디 비밀번호 찾기
 */
public class FindActivity extends BaseActivity {
    private TextView idTab, passwordTab;
    private View idIndicator, passwordIndicator;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        initViews();
    }

    private void initViews() {
        View includeLayout = findViewById(R.id.find_include);
        TextView title = (TextView) includeLayout.findViewById(R.id.include_actionbar_title);
        title.setTypeface(CommonUtils.getAppTypeface(this));
        title.setText("아이디/비밀번호 찾기");
        ImageView leftButton = (ImageView) findViewById(R.id.include_actionbar_left_back_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(tabClickListener);

        RelativeLayout idSearchLayout = (RelativeLayout) findViewById(R.id.find_id_search_layout);
        idSearchLayout.setOnClickListener(tabClickListener);
        idTab = (TextView) findViewById(R.id.find_id_search_text);
        idTab.setTypeface(CommonUtils.getAppTypeface(this));
        idIndicator = findViewById(R.id.find_id_search_line);

        RelativeLayout passwordSearchLayout = (RelativeLayout) findViewById(R.id.find_password_search_layout);
        passwordSearchLayout.setOnClickListener(tabClickListener);
        passwordTab = (TextView) findViewById(R.id.find_password_search_text);
        passwordTab.setTypeface(CommonUtils.getAppTypeface(this));
        passwordIndicator = findViewById(R.id.find_password_search_line);

        pager = (ViewPager) findViewById(R.id.find_view_pager);
        pager.setAdapter(new FindPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Position 0 highlights the ID tab and any other position highlights the password tab. The
     * selected tab gets red text and a 3dp red indicator, while the other gets dark text and a 1dp
     * gray line. When reached from a tab click, setCurrentItem fires onPageSelected, which calls
     * selectTab again with the same position. That second setCurrentItem targets the page already
     * shown, so ViewPager does not fire again and the loop stops.
     */
    private void selectTab(int position) {
        pager.setCurrentItem(position);
        if (position == 0) {
            idTab.setTextColor(getResources().getColor(R.color.red_212_26_49));
            passwordTab.setTextColor(getResources().getColor(R.color.black_38_38_38));
            ViewGroup.LayoutParams left = idIndicator.getLayoutParams();
            // Indicator heights are given in dp and converted to pixels, so the 3dp and 1dp lines
            // look the same across screen densities.
            left.height = CommonUtils.dpToPx(this, 3);
            idIndicator.setLayoutParams(left);
            idIndicator.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
            ViewGroup.LayoutParams right = passwordIndicator.getLayoutParams();
            right.height = CommonUtils.dpToPx(this, 1);
            passwordIndicator.setLayoutParams(right);
            passwordIndicator.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
        } else {
            idTab.setTextColor(getResources().getColor(R.color.black_38_38_38));
            passwordTab.setTextColor(getResources().getColor(R.color.red_212_26_49));
            ViewGroup.LayoutParams left = idIndicator.getLayoutParams();
            left.height = CommonUtils.dpToPx(this, 1);
            idIndicator.setLayoutParams(left);
            idIndicator.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
            ViewGroup.LayoutParams right = passwordIndicator.getLayoutParams();
            right.height = CommonUtils.dpToPx(this, 3);
            passwordIndicator.setLayoutParams(right);
            passwordIndicator.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shared by the back button and both tab layouts; it dispatches on view id, and any unlisted
     * id is ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_left_back_btn:
                    onBackPressed();
                    break;
                case R.id.find_id_search_layout:
                    selectTab(0);
                    break;
                case R.id.find_password_search_layout:
                    selectTab(1);
                    break;
                default:
                    break;
            }
        }
    };

    private class FindPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both fragments are created once with the adapter, and getItem returns these same
         * instances instead of building new ones.
         */
        private Fragment[] fragments = {new FindIdFragment(), new FindPasswordFragment()};

        private FindPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 return a fragment; since getCount is 2, the pager never asks
            // for any other position.
            switch (position) {
                case 0:
                    return fragments[position];
                case 1:
                    return fragments[position];
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}

        // Covers swipes, so the header also follows page changes that did not start from a tab
        // click.
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };
}
