/*
 * Shows a paged list of notice board posts, loading one page at a time through the shared
 * RequestManager and opening a detail screen for a tapped post. onCreate builds the toolbar and
 * list. onResume registers the response listener and requests the current page while needsLoad is
 * set. The scroll listener asks for the same page once the list comes to rest at its last row. A
 * reply is matched by comparing its echoed X_HERO value with the URL built from the current page,
 * so page is shared between request and reply and only advances after a matching reply.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.AnnouncementAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.AnnouncementResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity {
    
    private String className = this.getClass().getSimpleName();
    
    private ListView listView;
    
    private AnnouncementAdapter adapter;
    
    /**
     * Rows shown by the list; the same instance is handed to AnnouncementAdapter, so entries
     * appended here appear after notifyDataSetChanged.
     */
    private ArrayList boards;
    
    /**
     * Stays true until the first matching reply; while it is true, each onResume requests the
     * current page again.
     */
    private boolean needsLoad = true;
    
    /**
     * Next page to ask for, starting at 1; requestPage sends it and the reply handler rebuilds its
     * key from it.
     */
    private int page = 1;
    
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only once scrolling has stopped, so a single fling asks for at most one page.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // True when the last row is on screen, e.g. with 20 rows getLastVisiblePosition()
                // is 19 and 19 >= 19.
                if (listView.getLastVisiblePosition() >= listView.getCount() - 1) {
                    // It is scroll down
                    requestPage(page);
                }
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            
        }
    };
    
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.include_actionbar_left_back_btn) {
                closeActivity();
            }
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The click position indexes boards directly because the adapter is built over that
            // same list.
            AnnouncementResponse.board minfo = (AnnouncementResponse.board) boards.get(position);
            Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
            // NoticeDetailActivity reads this int extra under the same key, with 0 as its
            // fallback.
            intent.putExtra("idx", minfo.idx);
            startActivity(intent);
        }
    };
    
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse baseResponse) {
            
            // A non-200 status leaves page and needsLoad unchanged, so the same page is asked for
            // again on the next resume or scroll.
            if (statusCode != 200) {
                CommonUtils.showToast(NoticeActivity.this, getString(R.string.http_error));
                return;
            }
            
            if (CommonUtils.isVersionOutdated(NoticeActivity.this, baseResponse.version.android)) {
                ShowDialog.showVersionCheckDialog(NoticeActivity.this);
                return;
            }
            
            final Gson gson = new Gson();
            String key = baseResponse.X_HERO;
            // Built from the current page, so only a reply for the page still expected is handled;
            // a reply for any other page is ignored.
            final String cmdForAnnouncement = String.format("api/Board?category=notice&page=%s", page);
            
            if (key.equals(cmdForAnnouncement)) {
                // Cleared before the failed-code check, so even a failed reply stops onResume from
                // asking again.
                needsLoad = false;
                AnnouncementResponse announcementResponse = gson.fromJson(baseResponse.Result, AnnouncementResponse.class);
                
                if (announcementResponse.code.equals("failed")) {
                    return;
                }
                
                // Rows are added and page advances only while page is within totalPage; e.g. with
                // totalPage 3, the reply for page 3 is added and page becomes 4, after which
                // replies add nothing.
                if (page <= announcementResponse.data.totalPage) {
                    boards.addAll(announcementResponse.data.board);
                    page++;
                    adapter.notifyDataSetChanged();
                }
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        boards = new ArrayList();
        // Must follow setContentView and the creation of boards, since it looks up the views and
        // builds the adapter over boards.
        clearBadgeCount();
    }
    
    private void clearBadgeCount() {
        // Toolbar
        View v = (View) findViewById(R.id.hero_money_include);
        TextView title = (TextView) v.findViewById(R.id.include_actionbar_title);
        title.setText("공지사항");
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        // to display up button
        ImageView leftButton = (ImageView) v.findViewById(R.id.include_actionbar_left_back_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(backClickListener);
        
        listView = (ListView) findViewById(R.id.announcement_list_view);
        adapter = new AnnouncementAdapter(this, boards);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
    }
    
    @Override
    public void onBackPressed() {
        closeActivity();
    }
    
    private void closeActivity() {
        // Every way out of this screen, toolbar button or back key, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
    
    private void requestPage(int currentPage) {
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Board?category=notice&page=%s", currentPage);
        // Same string as the URL; the reply handler rebuilds it to compare with X_HERO.
        request.cmd = String.format("api/Board?category=notice&page=%s", currentPage);
        RequestManager.getInstance(NoticeActivity.this).sendRequest(request);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(className, 0, "onResume");
        // Added here and removed in onPause, so this screen only listens for replies while it is
        // in the foreground.
        RequestManager.getInstance(NoticeActivity.this).addListener(responseListener);
        if (needsLoad) {
            requestPage(page);
        }
    }
    
    @Override
    public void onPause() {
        RequestManager.getInstance(NoticeActivity.this).removeListener(responseListener);
        Logger.logInfo(className, 0, "onPause");
        super.onPause();
    }
}
