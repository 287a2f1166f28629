/*
 * Lists the talents fetched from the api/Talent/MY path and reloads them on every resume; the user
 * can open one talent or add a new one. The response listener is registered in onCreate and
 * removed in onDestroy. It keeps the latest MemInfo from any successful reply and, for the list
 * reply, refills the list shared with the adapter and toggles the empty-state layout. Adding goes
 * through TalentInputActivity with request code 2003, and onActivityResult can reopen it.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.TalentManagerAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.MemInfoResponse;
import com.pm5.townhero.model.response.TalentManagerResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 
 * 내 재능 관리 페이지
 * 
 */
public class TalentManagerActivity extends BaseActivity
{
	private String tag = getClass().getSimpleName();
	/**
	 * Hidden at start, and shown only when the latest list reply leaves items empty.
	 */
	private LinearLayout emptyLayout;

	/**
	 * The same list instance is handed to the adapter, so the listener changes it in place and
	 * then calls notifyDataSetChanged.
	 */
	private ArrayList<TalentManagerResponse.TalentManagerItem> items = new ArrayList<TalentManagerResponse.TalentManagerItem>();

	private TalentManagerAdapter listAdapter;
    /**
     * Null until a reply carries MemInfo; a later reply without MemInfo keeps the old value.
     */
    private MemInfoResponse memInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_manager);
		// Registered here rather than in onResume, so it stays attached while the screen is paused
		// until onDestroy removes it.
		RequestManager.getInstance(this).addListener(responseListener);
		initView();
		// A non-empty "register" extra opens the input screen right away, on top of this list.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("register")))
		{
		startActivityForResult(new Intent(this,TalentInputActivity.class),2003);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loadList();
	}

	@Override
	protected void onDestroy()
	{
		RequestManager.getInstance(this).removeListener(responseListener);
		super.onDestroy();
	}

	private void initView()
	{
		TextView mTxtTitle = (TextView) findViewById(R.id.talent_manager_title);
		mTxtTitle.setTypeface(CommonUtils.getAppTypeface(TalentManagerActivity.this));

		emptyLayout = (LinearLayout) findViewById(R.id.talent_manager_no_layout);
		emptyLayout.setVisibility(View.GONE);

		((ImageView) findViewById(R.id.talent_manager_back_btn)).setOnClickListener(clickListener);

		((RelativeLayout) findViewById(R.id.talent_manager_add_btn)).setOnClickListener(clickListener);
		TextView addText = (TextView) findViewById(R.id.talent_manager_add_text);
		addText.setTypeface(CommonUtils.getAppTypeface(TalentManagerActivity.this));
		
		ListView talentManagerList = (ListView) findViewById(R.id.talent_manager_list_view);
		listAdapter = new TalentManagerAdapter(TalentManagerActivity.this, items);
		talentManagerList.setAdapter(listAdapter);
		talentManagerList.setOnItemClickListener(itemClickListener);

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(TalentManagerActivity.this, TalentActivity.class);
			intent.putExtra("memNo", AppPreferences.loadLogin(TalentManagerActivity.this).memNo);

			// position indexes items directly, which matches the rows because the adapter uses the
			// same list.
			intent.putExtra("talentNo", items.get(position).talentNo);
			startActivity(intent);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2003 && resultCode == RESULT_OK)
		{
			// When the input screen returns OK with finish equal to "left", it is opened again
			// with the same request code, so this can repeat. Any other finish value returns to
			// the list, which onResume reloads.
			if (data.getStringExtra("finish").equals("left"))
			{
				Intent intent = new Intent(TalentManagerActivity.this, TalentInputActivity.class);
				startActivityForResult(intent, 2003);
			}
		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.talent_manager_back_btn:
					//백버튼 누르기
					finish();
					break;

				case R.id.talent_manager_add_btn:
                    // A non-empty strikeEndDate blocks adding and shows a dialog with that date.
                    // Until a reply has set memInfo, this check lets the click through.
                    if(memInfo!=null&&!TextUtils.isEmpty(memInfo.strikeEndDate)) {
                        ShowDialog.showReportDialog(TalentManagerActivity.this,memInfo.strikeEndDate);
                        return;
                    }

					//추가하기 누르기
					if (CommonUtils.checkAuthRequired(TalentManagerActivity.this)) return;

					Intent i = new Intent(TalentManagerActivity.this, TalentInputActivity.class);
					startActivityForResult(i, 2003);
					break;

				default:
					break;
			}

		}
	};

	private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener()
	{

		@Override
		public void onResponse(int statusCode, BaseResponse response)
		{
			// The progress dialog is closed first, on every reply including errors.
			ShowDialog.closeProgressbar();
			if (statusCode != HttpURLConnection.HTTP_OK)
			{
				CommonUtils.showToast(TalentManagerActivity.this, getString(R.string.http_error));
				return;
			}
			if (CommonUtils.isVersionOutdated(TalentManagerActivity.this, response.version.android))
			{
				ShowDialog.showVersionCheckDialog(TalentManagerActivity.this);
				return;
			}
            // This runs before the cmd switch, so a reply to any request that carries MemInfo
            // updates memInfo.
            if(response.MemInfo!=null)
            {
                memInfo = response.MemInfo;
            }
			
			Gson mGson = new Gson();
			String cmd = response.X_HERO;
			TalentManagerResponse res = null;
			switch (cmd)
			{
				case "api/Talent/MY/%s":
					res = mGson.fromJson(response.Result, TalentManagerResponse.class);
					items.clear();
					// After the clear, items is empty, so this branch always ends with the empty
					// layout shown.
					if (res.code.equals("failed"))
					{
						listAdapter.notifyDataSetChanged();
						if (items.size() > 0)
						{
							emptyLayout.setVisibility(View.GONE);
						}
						else
						{
							emptyLayout.setVisibility(View.VISIBLE);
						}
						return;
					}
					
					items.addAll(res.data);
					listAdapter.notifyDataSetChanged();
					if (items.size() > 0)
					{
						emptyLayout.setVisibility(View.GONE);
					}
					else
					{
						emptyLayout.setVisibility(View.VISIBLE);
					}

					break;

			}
		}
	};

	private void loadList()
	{

		// cmd carries the unformatted path template, which the listener's switch compares with
		// X_HERO.
		ShowDialog.showProgressbar(TalentManagerActivity.this);
		BaseRequest mBaseRequest = new BaseRequest();

		mBaseRequest.type = "GET";
		mBaseRequest.url = String.format("api/Talent/MY/%s", "all");
		mBaseRequest.cmd = "api/Talent/MY/%s";
		RequestManager.getInstance(this).sendRequest(mBaseRequest);
	}
}
