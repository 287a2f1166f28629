/*
 * Shows talent purchase entries split into four tabs by state. On every resume it opens a progress
 * dialog and sends one GET request for all entries. The response listener is registered only
 * between onResume and onPause. It sorts the returned items into four public lists, writes a count
 * into each tab label and tells each pager fragment to refresh. Tab clicks and page swipes both go
 * through selectTab, which moves the pager and restyles the labels and the underline indicators.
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
import com.pm5.townhero.adapter.TalentBuyPagerAdapter;
import com.pm5.townhero.custom.CustomProgressbar;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.fragment.TalentBuyListCancelFragment;
import com.pm5.townhero.fragment.TalentBuyListDoneFragment;
import com.pm5.townhero.fragment.TalentBuyListGoingFragment;
import com.pm5.townhero.fragment.TalentBuyListReadyFragment;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.TalentBuyListResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 
 * 재능사기 리스트
 */
public class TalentBuyListActivity extends BaseActivity 
{
	/**
	 * Log tag taken from the runtime simple class name, used by the onResume and onPause log
	 * lines.
	 */
	private String tag = getClass().getSimpleName();
	
	/**
	 * Underline views under the four tabs; showIndicator makes one of them 3dp and red, while
	 * hideIndicator sets the others to 1dp and gray.
	 */
	private View waitLine,progressLine,completeLine,cancelLine;
	/**
	 * Tab labels; after each reply the listener replaces their text with a tab name plus the size
	 * of the matching list.
	 */
	private TextView waitText,progressText,completeText,cancelText;
	private TalentBuyPagerAdapter pagerAdapter;
	
	/**
	 * Current progress dialog: showProgress closes it and creates a new one, and hideProgress
	 * closes it after a delay.
	 */
	private CustomProgressbar progressbar;

	/**
	 * These lists are shared with the pager fragments: the listener empties and refills them on
	 * every list reply, then calls refreshList on all four fragments.
	 */
	public ArrayList<TalentBuyListResponse.TalentBuyList> goingList = new ArrayList<TalentBuyListResponse.TalentBuyList>();
	public ArrayList<TalentBuyListResponse.TalentBuyList> readyList = new ArrayList<TalentBuyListResponse.TalentBuyList>();
	public ArrayList<TalentBuyListResponse.TalentBuyList> doneList = new ArrayList<TalentBuyListResponse.TalentBuyList>();
	public ArrayList<TalentBuyListResponse.TalentBuyList> cancelList = new ArrayList<TalentBuyListResponse.TalentBuyList>();
	
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_buy_list);
		
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.logInfo(tag,0,"onResume");
		// The listener is added before loadList so the reply to this request can reach it; onPause
		// removes it again, so it is attached only while the screen is resumed.
		RequestManager.getInstance(this).addListener(responseListener);
		// Runs on every resume, so returning from another screen reloads all four lists and
		// counts.
		loadList();
	}

	@Override
	protected void onPause()
	{
		RequestManager.getInstance(this).removeListener(responseListener);
		Logger.logInfo(tag,0,"onPause");
		super.onPause();
	}

	private void initView()
	{
		View include = findViewById(R.id.talent_buy_list_include);

		TextView title = (TextView) include.findViewById(R.id.include_actionbar_title);
		title.setText(getString(R.string.talent_buy_list));
		title.setTypeface(CommonUtils.getAppTypeface(this));
		
		ImageView leftBtn = (ImageView) include.findViewById(R.id.include_actionbar_left_back_btn);
		leftBtn.setVisibility(View.VISIBLE);
		
		((RelativeLayout) findViewById(R.id.talent_buy_list_wait_layout)).setOnClickListener(tabClickListener);
		waitText = (TextView) findViewById(R.id.talent_buy_list_wait_text);
		waitText.setTypeface(CommonUtils.getAppTypeface(this));
		waitLine = (View) findViewById(R.id.talent_buy_list_wait_line);
		
		((RelativeLayout) findViewById(R.id.talent_buy_list_progress_layout)).setOnClickListener(tabClickListener);
		progressText = (TextView) findViewById(R.id.talent_buy_list_progress_text);
		progressText.setTypeface(CommonUtils.getAppTypeface(this));
		progressLine = (View) findViewById(R.id.talent_buy_list_progress_line);
		
		((RelativeLayout) findViewById(R.id.talent_buy_list_complete_layout)).setOnClickListener(tabClickListener);
		completeText = (TextView) findViewById(R.id.talent_buy_list_complete_text);
		completeText.setTypeface(CommonUtils.getAppTypeface(this));
		completeLine = (View) findViewById(R.id.talent_buy_list_complete_line);
		
		((RelativeLayout) findViewById(R.id.talent_buy_list_cancel_layout)).setOnClickListener(tabClickListener);
		cancelText = (TextView) findViewById(R.id.talent_buy_list_cancel_text);
		cancelText.setTypeface(CommonUtils.getAppTypeface(this));
		cancelLine = (View) findViewById(R.id.talent_buy_list_cancel_line);
			
		viewPager = (ViewPager) findViewById(R.id.talent_buy_list_view_pager);
		// With four pages, a limit of 3 keeps every page other than the current one alive, so all
		// four fragments stay created while the user swipes.
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter = new TalentBuyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		// The back button shares tabClickListener; its id is routed to onBackPressed.
		leftBtn.setOnClickListener(tabClickListener);
	}
	
	/**
	 * Shows the progress dialog, then sends a GET for the "all" path. cmd holds the unformatted
	 * template, and the listener's switch compares the reply's X_HERO against that same string.
	 */
	private void loadList()
	{
		showProgress();
		
	    BaseRequest mBaseRequest = new BaseRequest();
	    
	    mBaseRequest.type = "GET";
		mBaseRequest.url = String.format("api/TalentBuy/%s","all");
		mBaseRequest.cmd = "api/TalentBuy/%s";
		RequestManager.getInstance(this).sendRequest(mBaseRequest);
	}
	
	private View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Layout ids map to pager positions: wait is 0, progress is 1, complete is 2 and
			// cancel is 3.
			switch (v.getId())
			{
			case R.id.include_actionbar_left_back_btn:
				onBackPressed();
				break;
			case R.id.talent_buy_list_progress_layout:
				selectTab(1);
				break;
			case R.id.talent_buy_list_wait_layout:
				selectTab(0);
				break;
			case R.id.talent_buy_list_complete_layout:
				selectTab(2);
				break;
			case R.id.talent_buy_list_cancel_layout:
				selectTab(3);
				break;
			}
		}
	};
	
	/**
	 * ViewPager의 페이지가 바뀌었을 때
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};	
	
	/**
	 * 탭 바뀔 때 마다 호출 되는 메서드
	 */
	private void selectTab(int position){
		// Moves the pager first. For positions 0 to 3 it then colours one label red and the other
		// three dark gray, and thickens one indicator while thinning the rest. Any other position
		// only moves the pager.
		viewPager.setCurrentItem(position);
		switch (position) {
		case 0:
			progressText.setTextColor(getResources().getColor(R.color.red_212_26_49));
			waitText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			completeText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			cancelText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			
			hideIndicator(progressLine);
			showIndicator(waitLine);
			hideIndicator(completeLine);
			hideIndicator(cancelLine);
			
			break;
		case 1:
			progressText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			waitText.setTextColor(getResources().getColor(R.color.red_212_26_49));
			completeText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			cancelText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			
			hideIndicator(waitLine);
			showIndicator(progressLine);
			hideIndicator(completeLine);
			hideIndicator(cancelLine);
			
			break;
		case 2:
			progressText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			waitText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			completeText.setTextColor(getResources().getColor(R.color.red_212_26_49));
			cancelText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			
			hideIndicator(waitLine);
			hideIndicator(progressLine);
			showIndicator(completeLine);
			hideIndicator(cancelLine);
			
			break;
		case 3:
			progressText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			waitText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			completeText.setTextColor(getResources().getColor(R.color.black_38_38_38));
			cancelText.setTextColor(getResources().getColor(R.color.red_212_26_49));
			
			hideIndicator(waitLine);
			hideIndicator(progressLine);
			hideIndicator(completeLine);
			showIndicator(cancelLine);
			
			break;

		default:
			break;
		}
	}
	
	private void showIndicator(View view)
	{
		ViewGroup.LayoutParams params;
		params = view.getLayoutParams();
		// 3dp is converted to pixels for the screen density; hideIndicator uses 1dp, so the
		// selected line is three times as tall as the others.
		params.height = CommonUtils.dpToPx(this, 3);
		// The layout params are set back on the view so that the changed height is applied.
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.red_212_26_49));
	}
	
	private void hideIndicator(View view)
	{
		ViewGroup.LayoutParams params;
		params = view.getLayoutParams();
		params.height = CommonUtils.dpToPx(this, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.gray_208_212_216));
	}	
	
	private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() 
	{
	
		@Override
		public void onResponse(int statusCode, BaseResponse response)
		{
			// The dialog is closed before any check, so it also goes away on HTTP errors and on
			// outdated versions.
			hideProgress();
			if(statusCode!= HttpURLConnection.HTTP_OK)
			{
				CommonUtils.showToast(TalentBuyListActivity.this, getString(R.string.http_error));
				return;
			}
			// An outdated version stops processing here, so the lists, labels and fragments keep
			// their previous contents.
			if(CommonUtils.isVersionOutdated(TalentBuyListActivity.this, response.version.android))
			{
				ShowDialog.showVersionCheckDialog(TalentBuyListActivity.this);
				return;
			}
			
			String cmd = response.X_HERO;
			
		
			switch(cmd)
			{
				case "api/TalentBuy/%s":
					// response.Result is a JSON string parsed into the list response, which
					// supplies both code and data.
					TalentBuyListResponse res = new Gson().fromJson(response.Result,TalentBuyListResponse.class);
					// Cleared before the code check, so a "failed" reply leaves all four lists
					// empty, and the tab labels show it.
					readyList.clear();
					goingList.clear();
					doneList.clear();
					cancelList.clear();
				
					if(res.code.equals("failed")){
						progressText.setText("진행("+goingList.size()+")");
						waitText.setText("결제대기("+readyList.size()+")");
						completeText.setText("완료("+doneList.size()+")");
						cancelText.setText("취소("+cancelList.size()+")");
						((TalentBuyListGoingFragment) pagerAdapter.getItem(0)).refreshList();
						((TalentBuyListReadyFragment) pagerAdapter.getItem(1)).refreshList();
						((TalentBuyListDoneFragment) pagerAdapter.getItem(2)).refreshList();
						((TalentBuyListCancelFragment) pagerAdapter.getItem(3)).refreshList();
						
						return;
					}
					
					// Each item goes to one list according to its state string: "0" to ready, "1"
					// to "3" to going, "4" to done, and "-1" to cancel. Any other state matches no
					// case and is left out of every list and count. Example: states 0, 2, 2, -1, 7
					// give 1 ready, 2 going, 0 done and 1 cancel.
					for(TalentBuyListResponse.TalentBuyList item :res.data)
					{
						switch (item.state) 
						{
							case "0":
								//결제대기
								readyList.add(item);
								break;
								
							case "1":
							case "2":
							case "3":
								//진행
								goingList.add(item);
								break;
								
							case "4":
								//완료
								doneList.add(item);
								break;
								
							case "-1":
								//취소
								cancelList.add(item);
								break;
						}
					}
				
					// The labels are rebuilt from the list sizes, and then all four fragments
					// refresh. With the example above, progressText reads 진행(2) and waitText reads
					// 결제대기(1).
					progressText.setText("진행("+goingList.size()+")");
					waitText.setText("결제대기("+readyList.size()+")");
					completeText.setText("완료("+doneList.size()+")");
					cancelText.setText("취소("+cancelList.size()+")");
				
					((TalentBuyListGoingFragment) pagerAdapter.getItem(0)).refreshList();
					((TalentBuyListReadyFragment) pagerAdapter.getItem(1)).refreshList();
					((TalentBuyListDoneFragment) pagerAdapter.getItem(2)).refreshList();
					((TalentBuyListCancelFragment) pagerAdapter.getItem(3)).refreshList();
					break;
			
			}
		}
	};
	

	  
		private void showProgress() 
		{
			// Any dialog left over from an earlier load is closed before a new one is created and
			// shown.
			CustomProgressbar.setProgressClose(progressbar);
			progressbar = new CustomProgressbar(this);
			progressbar.show();
		}
		
		private void hideProgress() 
		{
			// The Handler is bound to the calling thread's looper, and the close runs after
			// GlobalApplication.unusedCounter milliseconds. progressbar is reassigned to whatever
			// setProgressClose returns.
			Handler handler = new Handler();//타이머 설정
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					progressbar = CustomProgressbar.setProgressClose(progressbar);
				}
			},GlobalApplication.unusedCounter);
		}

	
	@Override
	public void onBackPressed()
	{   
		// Back returns RESULT_CANCELED to a caller that started this screen for a result, then
		// finishes.
		setResult(RESULT_CANCELED);
		finish();
	}
}
