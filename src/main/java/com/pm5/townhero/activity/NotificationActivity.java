/*
 * Lists push notifications fetched from the server in pages of 50, flags the ones whose ids are
 * stored as unread, and returns the tapped notification's urlScheme to the caller. onCreate loads
 * the unread id list from AppPreferences. Replies consult that list when they are copied into
 * items, and a tap removes the chosen id and writes the list back. Paging uses a cursor: the first
 * request sends a null notiID and each later one, triggered by EndlessScrollListener, sends the id
 * of the last item held. The response listener is registered only between onResume and onPause,
 * and the first request is sent once, on the first resume.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.NotificationAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.NotificationDetailItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.NotificationDetailResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.recyclerview.EndlessScrollListener;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationActivity extends BaseActivity {
    
    private String className = this.getClass().getSimpleName();

    private String TAG = this.getClass().getSimpleName();
    
    private NotificationAdapter adapter;
    
    /**
     * Backing list shared with NotificationAdapter; replies only append to it, so its last element
     * is always the cursor for the next page.
     */
    private ArrayList<NotificationDetailItem> notifications = new ArrayList<NotificationDetailItem>();
    
    /**
     * Makes the initial request happen on the first resume only, not again after each return to
     * the foreground.
     */
    private boolean firstLoad = true;
    
    /**
     * Unread ids from preferences; a copy-on-write list lets the click handler remove entries
     * while iterating without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<String> unreadIds = new CopyOnWriteArrayList<String>();
    
    private EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int currentPage) {
            
            Logger.logInfo(TAG, 0, "currentPage : " + currentPage);
            
            // The id of the last held item is sent as the cursor for the next page; currentPage is
            // only logged.
            NotificationDetailItem item = (NotificationDetailItem) notifications.get(notifications.size() - 1);
            String notiID = item.notiID;
            String pageSize = "50";
            requestNotifications(notiID, pageSize);
        }
    };
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // The row position comes from the clicked view's tag, which must be an Integer.
            int position = (Integer) view.getTag();
            Logger.logInfo(className, 0, "Position : " + position);
            
            NotificationDetailItem item = (NotificationDetailItem) notifications.get(position);
            
            // Removes every entry equal to the tapped id; iteration runs over a snapshot, so
            // removing mid-loop is allowed.
            for (String id : unreadIds) {
                if (id.equals(item.notiID)) {
                    unreadIds.remove(id);
                }
            }
            
            // Stored as the list's toString form, e.g. ids 7 and 9 become the text [7, 9].
            AppPreferences.saveNotificationList(NotificationActivity.this, unreadIds.toString());
            
            Intent intent = new Intent();
            // The caller gets the tapped notification's urlScheme with RESULT_OK; back and toolbar
            // exits give RESULT_CANCELED with no data.
            intent.putExtra("urlScheme", item.urlScheme);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.include_actionbar_left_back_btn) {
                onBackPressed();
            }
        }
    };
    
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse baseResponse) {
            
            if (statusCode != 200) {
                CommonUtils.showToast(NotificationActivity.this, getString(R.string.http_error));
                return;
            }
            
            if (CommonUtils.isVersionOutdated(NotificationActivity.this, baseResponse.version.android)) {
                ShowDialog.showVersionCheckDialog(NotificationActivity.this);
                return;
            }
            
            final Gson gson = new Gson();
            String key = baseResponse.X_HERO;
            // The unformatted template, the same string requestNotifications puts in cmd, so every
            // page of this request shares one key whatever notiID was sent.
            final String cmdForGetNotice = "api/Report/FcmNotification?notiID=%s&pageSize=%s";
            String cmd;
            switch (key) {
                case cmdForGetNotice:
                    cmd = cmdForGetNotice;
                    break;
                
                default:
                    cmd = null;
            }
            
            if (cmd == null) {
                return;
            } else if (cmd.equals(cmdForGetNotice)) {
                NotificationDetailResponse noticeResponse = gson.fromJson(baseResponse.Result, NotificationDetailResponse.class);
                
                if (noticeResponse.code.equals("failed")) {
                    return;
                }
                
                // Save the newest notification id on the first page
                if ( notifications.size() == 0 && noticeResponse.data.size() > 0) {
                    AppPreferences.saveNotificationTop(NotificationActivity.this, noticeResponse.data.get(0).notiID);
                }
                
                // Copy
                for (NotificationDetailResponse.NoticeDetail data : noticeResponse.data) {
                    NotificationDetailItem item = new NotificationDetailItem();
                    item.notiID = data.notiID;
                    item.code = data.code;
                    item.title = data.title;
                    item.body = data.body;
                    item.refID = data.refID;
                    item.inDate = data.inDate;
                    item.urlScheme = data.urlScheme;
                    // isRead is only ever set to false here, so items whose ids are not in
                    // unreadIds keep the default that NotificationDetailItem gives them.
                    for (String id : unreadIds) {
                        if (id.equals(item.notiID)) {
                            item.isRead = false;
                        }
                    }
                    notifications.add(item);
                }
                // A single notify after all rows of the page have been appended.
                adapter.notifyDataSetChanged();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        
        // Unread id
        unreadIds.addAll(AppPreferences.loadNotificationList(this));
        Logger.logInfo(className, 0, "mUnReadList size : " + unreadIds.size());
        clearBadgeCount();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(className, 0, "onResume");
        RequestManager.getInstance(NotificationActivity.this).addListener(responseListener);
        
        if (firstLoad) {
            firstLoad = false;
            
            // The first request has no cursor; %s formats null as the text null in the URL.
            String notiID = null;
            String pageSize = "50";
            requestNotifications(notiID, pageSize);
        }
    }
    
    @Override
    public void onPause() {
        RequestManager.getInstance(NotificationActivity.this).removeListener(responseListener);
        Logger.logInfo(className, 0, "onPause");
        super.onPause();
    }
    
    private void clearBadgeCount() {
        // Toolbar
        View v = (View) findViewById(R.id.hero_money_include);
        TextView title = (TextView) v.findViewById(R.id.include_actionbar_title);
        title.setText("알림");
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        ImageView leftButton = (ImageView) v.findViewById(R.id.include_actionbar_left_back_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(backClickListener);
        
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView listView = (RecyclerView) findViewById(R.id.notice_list_view);
        listView.setLayoutManager(mLayoutManager);
        adapter = new NotificationAdapter(this, notifications);
        adapter.setClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // The scroll listener calls onLoadMore, which requests the page after the last held item.
        listView.addOnScrollListener(scrollListener);
    }
    
    private void requestNotifications(String notiID, String pageSize) {
        BaseRequest testRequest = new BaseRequest();
        
        testRequest.type = "GET";
        
        testRequest.url = String.format("api/Report/FcmNotification?notiID=%s&pageSize=%s", notiID, pageSize);
        testRequest.cmd = "api/Report/FcmNotification?notiID=%s&pageSize=%s";
        RequestManager.getInstance(NotificationActivity.this).sendRequest(testRequest);
    }
    
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
