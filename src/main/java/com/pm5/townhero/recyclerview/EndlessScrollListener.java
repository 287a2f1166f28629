package com.pm5.townhero.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 목록 끝에 가까워지면 다음 페이지를 요청하는 스크롤 리스너.
 * onLoadMore is called once per page: after a call it waits until the list has grown before it
 * can call again, so a page that brings no rows ends the paging. It starts waiting too, so an
 * empty list (before the first page arrives) never asks for more.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // 끝에서 이 개수 안쪽이 보이면 다음 페이지를 요청
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        // The list was cleared: start again from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The requested page has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    /**
     * 다음 페이지 요청
     * @param currentPage 요청할 페이지 번호 (1부터)
     */
    public abstract void onLoadMore(int currentPage);
}
