/*
 * Lists refund requests and reloads them from the server every time the screen resumes. onResume
 * registers responseCallback with the RequestManager instance and sends a GET for
 * "api/Money/request"; onPause unregisters it, so replies are handled only while the screen is in
 * front. A successful reply replaces the contents of refundItems, the list RefundListAdapter was
 * built on, and notifyDataSetChanged redraws it. When the list is empty, the placeholder image
 * shows instead.
 */
package com.pm5.townhero.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.RefundListAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.RefundListResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class RefundListActivity extends BaseActivity {
    private String logTag = getClass().getSimpleName();
    private boolean resultInitialized = true;
    private ArrayList<RefundListResponse.List> refundItems;
    private RefundListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_list);
        // Created before clearBadgeCount because the adapter is built on this same list, and later
        // replies change it in place.
        refundItems = new ArrayList<>();
        clearBadgeCount();
    }

    private void clearBadgeCount() {

        View header = findViewById(R.id.hero_money_include);
        TextView titleText = (TextView) header.findViewById(R.id.include_actionbar_title);
        titleText.setText("보유금 환급신청 내역");
        titleText.setTypeface(CommonUtils.getAppTypeface(RefundListActivity.this));

        ImageView backBtn = (ImageView) header.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(backClickListener);

        ListView refundList = (ListView)findViewById(R.id.activity_refund_list_view);
        View noImg = findViewById(R.id.activity_refund_list_none_img);
        // When the adapter has no items the ListView hides itself and shows this image. That
        // covers both a fresh screen and a reply with no data.
        refundList.setEmptyView(noImg);
        adapter = new RefundListAdapter(RefundListActivity.this, refundItems);
        refundList.setAdapter(adapter);

        TextView noText = (TextView)findViewById(R.id.activity_refund_list_text);

        Typeface bmdohye = Typeface.createFromAsset(getAssets(), "font/bmdohyeon.ttf.mp3");

        noText.setTypeface(bmdohye);
    }

    /**
     * Closes without setting a result, while goBack sets RESULT_CANCELED first.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 0, "onResume");
        // The listener is added before the request is sent so that the reply is observed. The list
        // is fetched again on every resume, not just the first.
        RequestManager.getInstance(this).addListener(responseCallback);
        requestRefundList();
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(this).removeListener(responseCallback);
        Logger.logInfo(logTag, 0, "onPause");
        super.onPause();
    }

    private RequestManager.ResponseListener responseCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int responseCode, BaseResponse response) {
            // Any non-200 status shows a toast and leaves the current list as it is.
            if (responseCode != 200) {
                CommonUtils.showToast(RefundListActivity.this, getString(R.string.http_error));
                return;
            }
            // An outdated app version stops processing here and shows the update dialog, so the
            // list is not refreshed.
            if(CommonUtils.isVersionOutdated(RefundListActivity.this, response.version.android)){
                ShowDialog.showVersionCheckDialog(RefundListActivity.this);
                return;
            }
            // Only replies tagged "api/Money/request", the cmd that requestRefundList sets, are
            // handled; replies for other commands are ignored.
            if (response.X_HERO.equals(String.format("api/Money/request"))) {
                Gson gson = new Gson();
                RefundListResponse refundListInfo = gson.fromJson(response.Result, RefundListResponse.class);
                // A "failed" code returns before the clear, so the previous items stay on screen.
                if(refundListInfo.code.equals("failed")) {
                    return;
                }
                // Clearing and then adding keeps the same list object the adapter holds. A null
                // data field leaves the list empty, which brings up the empty view.
                refundItems.clear();
                if (refundListInfo.data != null) {
                    refundItems.addAll(refundListInfo.data);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * url and cmd carry the same path, and responseCallback matches the reply on that path.
     */
    private void requestRefundList() {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Money/request");
        request.cmd = String.format("api/Money/request");

        RequestManager networkAdapter = RequestManager.getInstance(this);
        networkAdapter.sendRequest(request);
    }
}
