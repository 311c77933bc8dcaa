package cn.jaltavia.android.mainapp.interfaces;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView上拉加载更多. Page 1 is loaded by the caller, so the first onLoadMore gets 2. A new
 * call waits until the item count has grown (the last page arrived); a shrunken count (the list
 * was cleared for a reload) starts again from page 1.
 */
public abstract class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;

    public LoadMoreOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = (LinearLayoutManager) layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotal) {
            // 列表被清空重新加载
            currentPage = 1;
            previousTotal = 0;
            loading = true;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && dy > 0 && layoutManager.findLastVisibleItemPosition() >= totalItemCount - 1) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
