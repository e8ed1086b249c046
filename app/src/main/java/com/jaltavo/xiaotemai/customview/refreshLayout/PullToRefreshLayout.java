/*
 * Couples SwipeRefreshLayout's pull gesture with page-by-page loading. refresh and loadMore set
 * pageIndex and the loading flag, then call the OnPtrListener. The owner answers with
 * setResultData or setError, which clear loading and update the adapter, footer and status view.
 * The scroll listener and footer check loading, so they wait for the previous reply. The list,
 * status and footer views exist only when onFinishInflate inflated the built-in list, and
 * setAdapter, setLayoutManager and setResultData need that case.
 */
package com.jaltavo.xiaotemai.customview.refreshLayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新、上拉加载更多的列表：页码从 1 起，下拉回到第 1 页，滑到底部且还有更多时翻到下一页；
 * 第一页为空或出错时显示空白/错误页（带重试按钮和一个可自定义的按钮）。
 * 没有写子 View 的布局里它自带列表；写了子 View 时只包住它们做下拉刷新。
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public interface OnPtrListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int NETWORK_ERROR = 404;

    private RecyclerView recyclerView;
    private View statusView;
    private ImageView statusImage;
    private TextView statusText;
    private TextView retryBtn;
    private TextView customBtn;
    private TextView footer;

    private BaseQuickAdapter adapter;
    private OnPtrListener ptrListener;
    /**
     * pageIndex is the page last requested, starting at 1; haveMore turns false once pages reach
     * total; loading is true from a request until its reply.
     */
    private int pageIndex = 1;
    private int limit = 20;
    private boolean haveMore = true;
    private boolean loading;
    private boolean loadMoreEndViewGone;
    private int emptyRes = R.mipmap.peitu_wujieguo3x;
    private String emptyText = "暂无数据";

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.red_ff5944);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going through refresh resets pageIndex to 1 before the listener runs.
                refresh();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // only the refresh circle: no content of its own in the layout, so it holds the list
        if (getChildCount() <= 1) {
            // Otherwise recyclerView and the status and footer views stay null, so
            // canChildScrollUp falls back to the parent's check and setError returns early.
            LayoutInflater.from(getContext()).inflate(R.layout.layout_ptr_list, this, true);
            recyclerView = findViewById(R.id.ptr_recycler_view);
            statusView = findViewById(R.id.ptr_status);
            statusImage = findViewById(R.id.ptr_status_image);
            statusText = findViewById(R.id.ptr_status_text);
            retryBtn = findViewById(R.id.ptr_retry);
            customBtn = findViewById(R.id.ptr_custom);
            footer = findViewById(R.id.ptr_footer);
            retryBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tapped retry does not come from the gesture, so the spinner is turned on
                    // here.
                    setRefreshing(true);
                    refresh();
                }
            });
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the footer also loads the next page, for example after a failed page
                    // left its message there; the guard ignores taps while a load runs or when
                    // nothing is left.
                    if (haveMore && !loading) {
                        loadMore();
                    }
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // dy > 0 passes only downward scrolls, skipping the zero-distance calls
                    // RecyclerView makes after layout changes; canScrollVertically(1) false means
                    // the list is at its bottom.
                    if (dy > 0 && !view.canScrollVertically(1) && haveMore && !loading) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // A pull starts a refresh only when this returns false, so with the built-in list
        // refreshing is allowed only at its top.
        return recyclerView != null ? recyclerView.canScrollVertically(-1) : super.canChildScrollUp();
    }

    private void refresh() {
        // haveMore is not reset here; setResultData recomputes it from the first page's reply.
        pageIndex = 1;
        loading = true;
        if (ptrListener != null) {
            ptrListener.onRefresh();
        }
    }

    private void loadMore() {
        // Incremented before the listener runs, so the listener reads getPageIndex as the page to
        // fetch; setError rolls it back on failure.
        pageIndex++;
        loading = true;
        footer.setText("加载中...");
        footer.setVisibility(VISIBLE);
        if (ptrListener != null) {
            ptrListener.onLoadMore();
        }
    }

    public void setAdapter(ToolbarActivity activity, BaseQuickAdapter adapter) {
        this.adapter = adapter;
        // A layout manager set earlier, for example a grid through setLayoutManager, is kept; only
        // a missing one gets the linear default.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity != null ? activity : getContext()));
        }
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public BaseQuickAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public OnPtrListener getPtrListener() {
        return ptrListener;
    }

    public void setPtrListener(OnPtrListener ptrListener) {
        this.ptrListener = ptrListener;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean getHaveMore() {
        return haveMore;
    }

    /** Items per page, as asked of the server. */
    public void setLimit(int limit) {
        // limit is used only in the haveMore test in setResultData.
        this.limit = limit;
    }

    /** Hides the "no more" line under the last page. */
    public void setLoadMoreEndViewGone(boolean gone) {
        loadMoreEndViewGone = gone;
    }

    public void setEmptyRes(int emptyRes, String emptyText) {
        // Applies to later empty first pages and to first-page errors other than 404.
        this.emptyRes = emptyRes;
        this.emptyText = emptyText;
    }

    public TextView getCustomBtn() {
        return customBtn;
    }

    public View getRetryBtn() {
        return retryBtn;
    }

    /** The page at pageIndex came back: its items, and how many there are in all. */
    @SuppressWarnings("unchecked")
    public void setResultData(List<?> list, int total) {
        setRefreshing(false);
        loading = false;
        // Page 1 replaces the data with a copy of list; later pages are appended to the adapter's
        // list, and the whole list is redrawn.
        if (pageIndex == 1) {
            adapter.setNewData(new ArrayList<Object>(list));
        } else {
            adapter.getData().addAll(list);
            adapter.notifyDataSetChanged();
        }
        // Only total ends paging: with limit 20 and total 45, page 2 gives 40 < 45 so more
        // remains, and page 3 gives 60, which stops it.
        haveMore = pageIndex * limit < total;
        boolean empty = pageIndex == 1 && list.isEmpty();
        if (empty) {
            showStatus(emptyRes, emptyText);
        } else {
            statusView.setVisibility(GONE);
        }
        footer.setText("没有更多了");
        // The end line shows only when nothing is left, it has not been turned off, and the empty
        // status is not already showing.
        footer.setVisibility(!haveMore && !loadMoreEndViewGone && !empty ? VISIBLE : GONE);
    }

    /** The page at pageIndex failed (errcode 404: no network). */
    public void setError(String errmsg, int errcode) {
        setRefreshing(false);
        loading = false;
        if (recyclerView == null) {
            return;
        }
        // A later page's failure keeps the loaded items, shows the message in the footer and steps
        // pageIndex back, so the next load asks for the same page again.
        if (pageIndex > 1) {
            pageIndex--;
            footer.setText(errmsg);
            footer.setVisibility(VISIBLE);
            return;
        }
        // A first-page failure clears the list and shows the status view; the no-network image is
        // used only for 404, and the empty image otherwise.
        adapter.setNewData(new ArrayList<Object>());
        footer.setVisibility(GONE);
        showStatus(errcode == NETWORK_ERROR ? R.mipmap.peitu_wuwangluo3x : emptyRes, errmsg);
    }

    private void showStatus(int imageRes, String text) {
        statusImage.setImageResource(imageRes);
        statusText.setText(text);
        retryBtn.setVisibility(VISIBLE);
        // The custom button is hidden on every showStatus, so an owner that wants it must show it
        // again via getCustomBtn after each empty or error result.
        customBtn.setVisibility(GONE);
        statusView.setVisibility(VISIBLE);
    }
}
