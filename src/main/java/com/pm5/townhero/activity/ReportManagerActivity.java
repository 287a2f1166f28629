/*
 * Shows two report lists, ReportFragment and ReportedFragment, in a ViewPager under a pair of
 * custom tab headers. Header taps and swipes both go through selectTab, which moves the pager and
 * restyles the text colors and underlines. The boolean extra "right" opens the second tab at
 * start. Back and the action bar back button both finish with RESULT_CANCELED.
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
import com.pm5.townhero.fragment.ReportFragment;
import com.pm5.townhero.fragment.ReportedFragment;
import com.pm5.townhero.utils.CommonUtils;

public class ReportManagerActivity extends BaseActivity {

	/**
	 * Read from the "right" extra, defaulting to false.
	 */
	private boolean openRight = false;
	private TextView listText1;
	private TextView listText2;
	private View line1;
	private View line2;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_manager);

		openRight = getIntent().getBooleanExtra("right", false);

		clearBadgeCount();
	}

	private void clearBadgeCount() {
		View include = findViewById(R.id.choice_list_include);
		TextView title = (TextView) include.findViewById(R.id.include_actionbar_title);
		title.setTypeface(CommonUtils.getAppTypeface(this));
		title.setText("신고 내역");
		ImageView left = (ImageView) include.findViewById(R.id.include_actionbar_left_back_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(tabClickListener);

		RelativeLayout listLayout1 = (RelativeLayout) findViewById(R.id.report_list_layout_1);
		listLayout1.setOnClickListener(tabClickListener);
		listText1 = (TextView) findViewById(R.id.report_list_text_1);
		listText1.setTypeface(CommonUtils.getAppTypeface(this));
		line1 = (View) findViewById(R.id.report_list_line_1);
		RelativeLayout listLayout2 = (RelativeLayout) findViewById(R.id.report_list_layout_2);
		listLayout2.setOnClickListener(tabClickListener);
		listText2 = (TextView) findViewById(R.id.report_list_text_2);
		listText2.setTypeface(CommonUtils.getAppTypeface(this));
		line2 = (View) findViewById(R.id.report_list_line_2);

		viewPager = (ViewPager) findViewById(R.id.report_list_view_pager);
		// Each new adapter makes its own fragment instances, in page order 0 and 1.
		viewPager.setAdapter(new ReportPagerAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(pageChangeListener);
		// Without the extra, the pager starts on page 0 and the headers keep their layout-defined
		// look until a tab is chosen.
		if (openRight) {
			selectTab(1);
		}
	}

	/**
	 * Moving the pager fires onPageSelected, which calls this method again. The restyling always
	 * gives the same result for a given position, so the repeated call changes nothing.
	 */
	private void selectTab(int position) {
		viewPager.setCurrentItem(position);
		switch (position) {
			case 0:
				listText1.setTextColor(getResources().getColor(R.color.red_212_26_49));
				listText2.setTextColor(getResources().getColor(R.color.black_38_38_38));
				setUnderlineActive(line1);
				setUnderlineInactive(line2);
				break;
			case 1:
				listText1.setTextColor(getResources().getColor(R.color.black_38_38_38));
				listText2.setTextColor(getResources().getColor(R.color.red_212_26_49));
				setUnderlineActive(line2);
				setUnderlineInactive(line1);
				break;
		}
	}

	/**
	 * The active underline is 3dp high and red. The changed params are set again with
	 * setLayoutParams so the new height is laid out.
	 */
	private void setUnderlineActive(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = CommonUtils.dpToPx(this, 3);
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
	}

	/**
	 * The inactive underline is 1dp high and gray, the counterpart of setUnderlineActive.
	 */
	private void setUnderlineInactive(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = CommonUtils.dpToPx(this, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.include_actionbar_left_back_btn:
					onBackPressed();
					break;
				case R.id.report_list_layout_1:
					selectTab(0);
					break;
				case R.id.report_list_layout_2:
					selectTab(1);
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the headers in step when the user swipes instead of tapping.
			selectTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	public class ReportPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Fragments are made once per adapter and handed out by index. getCount is their number
		 * (2), so getItem is only asked for positions 0 and 1.
		 */
		public Fragment[] fragments = { new ReportFragment(), new ReportedFragment() };

		public ReportPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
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
}
