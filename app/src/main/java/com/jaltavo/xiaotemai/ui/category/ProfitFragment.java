/*
 * Shows a paged list of earnings records under a header item. When the view is created, and on
 * each pull-to-refresh, refresh fetches the "moneyDetail" copy-writer entries into the shared
 * headData and then calls loadRecords. Load-more calls loadRecords directly. loadRecords asks for
 * 20 records at the PullToRefreshLayout's current page index; on page 1 it puts headData, holding
 * the cumulative money, in front of the records. Views are found through findCachedView, and its
 * cache is emptied in onDestroyView.
 */
package com.jaltavo.xiaotemai.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.BaseFragment;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.CopyWriterMaps;
import com.jaltavo.xiaotemai.bean.MDGetData;
import com.jaltavo.xiaotemai.bean.ProfitRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.customview.LoadingLayout;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.adapter.MoneyGetAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收益明细
 */

public final class ProfitFragment extends BaseFragment {
    /**
     * One header object, reused on every page-1 load: refresh fills in its dialog and hint text,
     * and loadRecords fills in its money.
     */
    private MDGetData.HeadData headData = new MDGetData.HeadData();
    private MoneyGetAdapter adapter;
    /**
     * Maps a view id (boxed int) to its View. It is a raw type, so results are cast, and it is
     * created lazily on the first lookup.
     */
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the ptrLayout and loading_frame ids that the code below
        // looks up.
        return inflater.inflate(R.layout.layout_pull_to_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty; rows reach it through the layout's setResultData.
        adapter = new MoneyGetAdapter(new ArrayList<>());
        ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setAdapter(((ToolbarActivity) getActivity()), adapter);
        ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setLoadMoreEndViewGone(true);
        ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setPtrListener(new PullToRefreshLayout.OnPtrListener() {
            @Override
            public void onRefresh() {
                ProfitFragment.this.refresh();
            }

            @Override
            public void onLoadMore() {
                loadRecords();
            }
        });
        // First load; it runs the same path as a pull-to-refresh.
        refresh();
    }

    public final void refresh() {
        // Fetches text entries for the code "moneyDetail"; only the three earn_ keys below are
        // used.
        RequestExecutor.execute(App.ApiHolder.getApiService().searchByCode("moneyDetail"), new ResponseObserver<Object>(this, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                // On a server error the loading frame shows its message and code, and no records
                // are requested.
                if (t.errcode != 0) {
                    ((LoadingLayout) findCachedView(R.id.loading_frame)).failedLoading(t.errmsg, t.errcode);
                    return;
                }
                List<CopyWriterMaps.CopyWriter> copyWriterMaps = ((CopyWriterMaps) t.data).getCopyWriterMaps();
                for (CopyWriterMaps.CopyWriter it : copyWriterMaps) {
                    String key = it.getKey();
                    // Null keys are skipped because a switch on a null String throws
                    // NullPointerException.
                    if (key == null) {
                        continue;
                    }
                    // Any other key is ignored, and a missing key leaves the header field at its
                    // previous value.
                    switch (key) {
                        case "earn_notice_title":
                            headData.setDialogTitle(it.getValue());
                            break;
                        case "earn_notice_desc":
                            headData.setDialogContent(it.getValue());
                            break;
                        case "earn_desc":
                            headData.setHint(it.getValue());
                            break;
                    }
                }
                // Records load only after the header text is set, so the page-1 header already
                // carries it.
                loadRecords();
            }

            @Override
            public void onError(Throwable e) {
                // On a transport failure the loading frame shows a fixed message with code 404.
                super.onError(e);
                ((LoadingLayout) findCachedView(R.id.loading_frame))
                        .failedLoading("\u627e\u4e0d\u5230\u7f51\u7edc\u4e86\n\u201c\u522b\u7d27\u5f20\uff0c\u8bd5\u8bd5\u770b\u5237\u65b0\u9875\u9762\u201d", 404);
            }
        });
    }

    private void loadRecords() {
        // The page index is read from the layout when the request is built, with a page size of
        // 20.
        RequestExecutor.execute(
                App.ApiHolder.getApiService().getProfitDetails(((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).getPageIndex(), 20),
                new ResponseObserver<ProfitRet>(this, false) {
                    @Override
                    public void handleResponse(Response t) {
                        super.handleResponse(t);
                        if (t.errcode != 0) {
                            ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setError(t.errmsg, t.errcode);
                            return;
                        }
                        List<Object> list = new ArrayList<Object>();
                        List<ProfitRet.RecordsBean> records = ((ProfitRet) t.data).getRecords();
                        // Only page 1 gets the header. For example, page 1 with no records gives
                        // [headData, EmptyItem], page 1 with 3 records gives [headData, r1, r2,
                        // r3], and page 2 gives only its records.
                        if (((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).getPageIndex() == 1) {
                            headData.setMoney(String.valueOf(((ProfitRet) t.data).getCumulationMoney()));
                            list.add(headData);
                            adapter.setHeadPending(true);
                            if (records.isEmpty()) {
                                list.add(new MDGetData.EmptyItem());
                            }
                        }
                        if (!records.isEmpty()) {
                            list.addAll(records);
                        }
                        ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setResultData(list, ((ProfitRet) t.data).getTotal());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures here are shown on the list layout, not on the loading frame.
                        super.onError(e);
                        ((PullToRefreshLayout) findCachedView(R.id.ptrLayout))
                                .setError("\u627e\u4e0d\u5230\u7f51\u7edc\u4e86\n\u201c\u522b\u7d27\u5f20\uff0c\u8bd5\u8bd5\u770b\u5237\u65b0\u9875\u9762\u201d", 404);
                    }
                });
    }

    @Override
    public void clearViewCache() {
        // The cache may still be null if no view was ever looked up.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Looks a view up in the fragment's root view once and caches it by id.
     */
    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A null entry, whether never stored or cached as null for a missing id, triggers a fresh
        // lookup.
        if (view == null) {
            View root = getView();
            // Before the view exists or after it is destroyed, nothing is cached and null is
            // returned, so a later call tries again.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache stops views from the destroyed hierarchy being returned after the
        // view is created again.
        clearViewCache();
    }
}
