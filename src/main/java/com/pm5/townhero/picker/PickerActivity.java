/*
 * Runs a two-tab media picker. onCreate takes earlier picks from the "picker" extra and a cap from
 * "count", copies each pick into imageItems or videoItems by type, then empties selectedItems. The
 * fragments in the ViewPager scan those lists to re-mark earlier picks and report every change
 * through toggleSelection and checkSelectionLimit, so selectedItems is rebuilt from what they
 * find. The select text returns selectedItems under "picker" with RESULT_OK; the back key returns
 * RESULT_CANCELED.
 */
package com.pm5.townhero.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class PickerActivity extends FragmentActivity
{

	private TextView selectButton;
	private TextView imageTabText;
	private View imageTabLine;
	private TextView videoTabText;
	private View videoTabLine;
	private ViewPager viewPager;

	/**
	 * Current picks, shared with the fragments; after onCreate it holds only items added through
	 * toggleSelection.
	 */
	public ArrayList<MediaItem> selectedItems = new ArrayList<MediaItem>();
	/**
	 * When the "count" extra is absent this stays 0, and checkSelectionLimit then refuses every
	 * new pick.
	 */
	private int maxCount = 0;

	/**
	 * Copies of the incoming picks split by type; iteration runs on a snapshot, so adding during a
	 * scan cannot throw ConcurrentModificationException.
	 */
	public CopyOnWriteArrayList<MediaItem> imageItems = new CopyOnWriteArrayList<MediaItem>();
	public CopyOnWriteArrayList<MediaItem> videoItems = new CopyOnWriteArrayList<MediaItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_gallery);

		// The caller must put an ArrayList under "picker", even an empty one, because addAll
		// throws NullPointerException on null.
		selectedItems.addAll((ArrayList<MediaItem>)getIntent().getSerializableExtra("picker"));
		maxCount = getIntent().getIntExtra("count", 0);

		for(MediaItem item : selectedItems)
		{
			MediaItem newItem = new MediaItem();
			newItem.type = item.type;
			newItem.path = item.path;
			newItem.selected = item.selected;
			newItem.pending = item.pending;

			if(item.type.equals("image"))
			{
				imageItems.add(newItem);
			}
			else
			{
				videoItems.add(newItem);
			}
		}

		// Cleared because the fragments call toggleSelection for each stored path they find again,
		// which would otherwise count every earlier pick twice.
		selectedItems.clear();

		initViews();
		// Must follow initViews, because selectButton is null until then.
		updateSelectButton();
	}

	private void initViews()
	{
		ImageView back_btn = (ImageView) findViewById(R.id.custom_picker_back_btn);
		back_btn.setOnClickListener(clickListener);

		TextView title_text = (TextView) findViewById(R.id.custom_picker_title_text);
		title_text.setTypeface(CommonUtils.getAppTypeface((Context) this));

		selectButton = (TextView) findViewById(R.id.custom_picker_select_text);
		selectButton.setOnClickListener(clickListener);

		RelativeLayout image_layout = (RelativeLayout) findViewById(R.id.custom_picker_image_layout);
		image_layout.setOnClickListener(clickListener);

		imageTabText = (TextView) findViewById(R.id.custom_picker_image_text);
		imageTabText.setTypeface(CommonUtils.getAppTypeface((Context) this));
		imageTabLine = findViewById(R.id.custom_picker_image_line);

		RelativeLayout video_layout = (RelativeLayout) findViewById(R.id.custom_picker_video_layout);
		video_layout.setOnClickListener(clickListener);

		videoTabText = (TextView) findViewById(R.id.custom_picker_video_text);
		videoTabText.setTypeface(CommonUtils.getAppTypeface((Context) this));
		videoTabLine = findViewById(R.id.custom_picker_video_line);

		viewPager = (ViewPager) findViewById(R.id.custom_picker_view_pager);

		PickerPagerAdapter adapter = new PickerPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
	}


	/**
	 * Both tab taps and page swipes end here: the active tab gets red text and a 3 dp red line,
	 * the other gets dark text and a 1 dp gray line.
	 */
	private void selectTab(int position)
	{
		viewPager.setCurrentItem(position);

		if(position == 0)
		{
			imageTabText.setTextColor(getResources().getColor(R.color.red_229_28_62));
			videoTabText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			highlightTabLine(imageTabLine);
			resetTabLine(videoTabLine);
		}
		else
		{
			imageTabText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			videoTabText.setTextColor(getResources().getColor(R.color.red_229_28_62));
			resetTabLine(imageTabLine);
			highlightTabLine(videoTabLine);
		}
	}

	private void highlightTabLine(View view)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = CommonUtils.dpToPx(this, 3);
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.red_229_28_62));
	}

	private void resetTabLine(View view)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = CommonUtils.dpToPx(this, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
	}

	/**
	 * The caller flips item.selected first: a selected item is appended, an unselected one has its
	 * first equal element removed, then the button refreshes.
	 */
	public void toggleSelection(MediaItem item)
	{
		if(item.selected)
		{
			selectedItems.add(item);
		}
		else
		{
			selectedItems.remove(item);
		}

		updateSelectButton();
	}

	private void updateSelectButton()
	{
		selectButton.setText("선택(" + selectedItems.size() + ")");

		if(selectedItems.size() > 0)
		{
			selectButton.setTextColor(getResources().getColor(R.color.red_229_28_62));
		}
		else
		{
			selectButton.setTextColor(getResources().getColor(R.color.black_38_38_38));
		}
	}

	/**
	 * Returns true and warns when size >= maxCount; with maxCount 5 and five picks, 5 > 4 blocks a
	 * sixth. The dialog says at most maxCount photos or videos can be chosen.
	 */
	public boolean checkSelectionLimit()
	{
		if(selectedItems.size() > maxCount - 1)
		{
			ShowDialog.showWarningDialog(this, "최대 " + maxCount + "개의 사진 또는 동영상을 선택할 수 있습니다.");
			return true;
		}

		return false;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			selectTab(position);
		}

		@Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
		@Override public void onPageScrollStateChanged(int arg0) { }
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				// Finishes without setResult, so the caller sees the default RESULT_CANCELED.
				case R.id.custom_picker_back_btn:
					finish();
					break;

				case R.id.custom_picker_image_layout:
					selectTab(0);
					break;

				case R.id.custom_picker_video_layout:
					selectTab(1);
					break;

				case R.id.custom_picker_select_text:
					// Returns only what toggleSelection collected; earlier picks the fragments did
					// not find again are left out.
					Intent intent = new Intent();
					intent.putExtra("picker", selectedItems);
					setResult(RESULT_OK, intent);
					finish();
					break;
			}
		}
	};


	private class PickerPagerAdapter extends FragmentPagerAdapter
	{
		public Fragment[] fragments =
				{
						new PickerImageFragment(),
						new PickerVideoFragment()
				};

		public PickerPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			switch(position)
			{
				case 0:
				case 1:
					return fragments[position];
			}

			return null;
		}

		@Override
		public int getCount()
		{
			return fragments.length;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Sets RESULT_CANCELED explicitly so the caller gets no "picker" list from the back key.
		setResult(RESULT_CANCELED);
		finish();
	}

}
