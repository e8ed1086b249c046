/*
 * Shows a paged list of deposit records under a header item. Loading runs as a chain:
 * loadCopyWriters fills headData's text from the "moneyDetail" entries, then fetchMoney fills in
 * four money amounts, then loadDeposits requests a page. View creation and pull-to-refresh both
 * run the whole chain. Load-more runs only loadDeposits, for the layout's current page index. Each
 * step starts the next only when it succeeds, and views are found through findCachedView, whose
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
import com.jaltavo.xiaotemai.bean.DepositRet;
import com.jaltavo.xiaotemai.bean.MDStoreData;
import com.jaltavo.xiaotemai.bean.MoneyRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.customview.LoadingLayout;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.adapter.SaveMoneyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 储蓄明细
 */

public final class StoreFragment extends BaseFragment {
    /**
     * One header object shared along the chain: text from loadCopyWriters, amounts from
     * fetchMoney. It is added to the list on every page-1 load.
     */
    private MDStoreData.HeadData headData = new MDStoreData.HeadData();
    private SaveMoneyAdapter adapter;
    /**
     * Maps a view id to its View. It is raw-typed and created lazily.
     */
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the ptrLayout and loading_frame ids.
        return inflater.inflate(R.layout.layout_pull_to_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty and is filled through setResultData.
        adapter = new SaveMoneyAdapter(new ArrayList<>());
        ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setAdapter(((ToolbarActivity) getActivity()), adapter);
        ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setLoadMoreEndViewGone(true);
        ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setPtrListener(new PullToRefreshLayout.OnPtrListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts the whole chain, so header text and amounts are fetched again
                // before page 1.
                StoreFragment.this.loadCopyWriters();
            }

            @Override
            public void onLoadMore() {
                loadDeposits();
            }
        });
        loadCopyWriters();
    }

    /**
     * 加载标题
     */
    private void loadCopyWriters() {
        // Uses the same "moneyDetail" code as ProfitFragment, but reads only the save_ keys.
        RequestExecutor.execute(App.ApiHolder.getApiService().searchByCode("moneyDetail"), new ResponseObserver<Object>(this, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                // On a server error the loading frame shows the message and the chain stops.
                if (t.errcode != 0) {
                    ((LoadingLayout) findCachedView(R.id.loading_frame)).failedLoading(t.errmsg, t.errcode);
                    return;
                }
                List<CopyWriterMaps.CopyWriter> copyWriterMaps = ((CopyWriterMaps) t.data).getCopyWriterMaps();
                for (CopyWriterMaps.CopyWriter it : copyWriterMaps) {
                    String key = it.getKey();
                    // Null keys are skipped because a switch on a null String would throw.
                    if (key == null) {
                        continue;
                    }
                    // Other keys are ignored, and a missing key keeps the field's previous value.
                    switch (key) {
                        case "save_notice_desc":
                            headData.setSave_notice_desc(it.getValue());
                            break;
                        case "save_notice_title":
                            headData.setSave_notice_title(it.getValue());
                            break;
                        case "save_desc":
                            headData.setSave_desc(it.getValue());
                            break;
                    }
                }
                // The money amounts are fetched only after the text entries arrive.
                fetchMoney();
            }

            @Override
            public void onError(Throwable e) {
                // A transport failure shows a fixed message with code 404 on the loading frame.
                super.onError(e);
                ((LoadingLayout) findCachedView(R.id.loading_frame))
                        .failedLoading("\u627e\u4e0d\u5230\u7f51\u7edc\u4e86\n\u201c\u522b\u7d27\u5f20\uff0c\u8bd5\u8bd5\u770b\u5237\u65b0\u9875\u9762\u201d", 404);
            }
        });
    }

    /**
     * 储蓄金额
     */
    private void fetchMoney() {
        RequestExecutor.execute(App.ApiHolder.getApiService().getDepositMoney(), new ResponseObserver<Object>(this, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                // The payload is cast to MoneyRet, and its four amounts are copied into the
                // header.
                MoneyRet data = (MoneyRet) t.data;
                headData.setTotalMoney(data.getTotalMoney());
                headData.setShoppingMoney(data.getShoppingMoney());
                headData.setPlatinumMoney(data.getPlatinumMoney());
                headData.setGoldMoney(data.getGoldMoney());
                // Deposits load after the amounts, so the page-1 header already holds them.
                loadDeposits();
            }

            @Override
            public void onError(Throwable e) {
                // A failure here appears on the list layout and stops the chain, so no deposits
                // are requested.
                super.onError(e);
                ((PullToRefreshLayout) findCachedView(R.id.ptrLayout))
                        .setError("\u627e\u4e0d\u5230\u7f51\u7edc\u4e86\n\u201c\u522b\u7d27\u5f20\uff0c\u8bd5\u8bd5\u770b\u5237\u65b0\u9875\u9762\u201d", 404);
            }
        });
    }

    /**
     * 加载储蓄明细
     */
    private void loadDeposits() {
        // Requests 20 records at the layout's current page index, with filter "all".
        RequestExecutor.execute(App.ApiHolder.getApiService().getDepositDetails(((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).getPageIndex(), 20, "all"), new ResponseObserver<Object>(this, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                if (t.errcode != 0) {
                    ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setError(t.errmsg, t.errcode);
                    return;
                }
                List<Object> list = new ArrayList<Object>();
                List<DepositRet.RecordsBean> records = ((DepositRet) t.data).getRecords();
                // Only page 1 gets the header. For example, page 1 with no records gives
                // [headData, EmptyItem], and page 2 gives only its records.
                if (((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).getPageIndex() == 1) {
                    list.add(headData);
                    if (records.isEmpty()) {
                        list.add(new MDStoreData.EmptyItem());
                    }
                    adapter.setHeadPending(true);
                }
                // Records come after any header or empty marker.
                if (!records.isEmpty()) {
                    list.addAll(records);
                }
                ((PullToRefreshLayout) findCachedView(R.id.ptrLayout)).setResultData(list, ((DepositRet) t.data).getTotal());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Load-more and refresh failures are both shown on the list layout.
                super.onError(e);
                ((PullToRefreshLayout) findCachedView(R.id.ptrLayout))
                        .setError("\u627e\u4e0d\u5230\u7f51\u7edc\u4e86\n\u201c\u522b\u7d27\u5f20\uff0c\u8bd5\u8bd5\u770b\u5237\u65b0\u9875\u9762\u201d", 404);
            }
        });
    }

    @Override
    public void clearViewCache() {
        // The cache may be null if no lookup ever ran.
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
        // A null entry, whether uncached or cached as null for a missing id, causes a fresh
        // lookup.
        if (view == null) {
            View root = getView();
            // With no root view nothing is cached and null is returned, so a later call retries.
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
        // Clearing the cache keeps stale views from the destroyed hierarchy out of later lookups.
        clearViewCache();
    }
}
