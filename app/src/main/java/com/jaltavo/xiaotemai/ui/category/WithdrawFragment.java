/*
 * Shows a pull-to-refresh list of withdrawal records, headed by a row that carries the usable
 * balance. loadData requests page getPageIndex() of the records with a page size of 20. Its
 * observer builds the rows and hands them, with the response total, to the PullToRefreshLayout.
 * View creation, refresh and load-more gestures, and each onResume all call loadData. Views are
 * looked up through findCachedView, whose id-to-view map is emptied in onDestroyView.
 */
package com.jaltavo.xiaotemai.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.BaseFragment;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.ApiService;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.MDWithDrawData;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.WithdrawRet;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.adapter.WithdrawAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class WithdrawFragment
  extends BaseFragment
{
  private WithdrawAdapter adapter;
  private HashMap viewCache;
  /**
   * One header object is kept for the fragment's lifetime; each first-page response overwrites its
   * money and adds it again as the first row.
   */
  private MDWithDrawData.HeadData headData = new MDWithDrawData.HeadData();
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.layout_pull_to_refresh, container, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // The adapter starts empty and only gets rows through the layout's setResultData.
    this.adapter = new WithdrawAdapter((List)new ArrayList());
    PullToRefreshLayout ptrLayout = (PullToRefreshLayout)findCachedView(R.id.ptrLayout);
    ToolbarActivity activity = (ToolbarActivity)getActivity();
    WithdrawAdapter withdrawAdapter = this.adapter;
    if (withdrawAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
    }
    // The adapter is bound to the layout before the first loadData, so the first response has a
    // list to fill.
    ptrLayout.setAdapter(activity, (BaseQuickAdapter)withdrawAdapter);
    ((PullToRefreshLayout)findCachedView(R.id.ptrLayout)).setLoadMoreEndViewGone(true);
    ((PullToRefreshLayout)findCachedView(R.id.ptrLayout)).setPtrListener(new PullToRefreshLayout.OnPtrListener()
    {
      @Override
      public void onLoadMore()
      {
        WithdrawFragment.this.loadData();
      }
      
      @Override
      public void onRefresh()
      {
        WithdrawFragment.this.loadData();
      }
    });
    loadData();
  }
  
  @Override
  public void clearViewCache()
  {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }
  
  // Requests the current page of withdrawal records and fills the list
  public final void loadData()
  {
    ApiService apiService = App.ApiHolder.getApiService();
    PullToRefreshLayout ptrLayout = (PullToRefreshLayout)findCachedView(R.id.ptrLayout);
    // The page index is read from the layout, so the layout decides which page a refresh or
    // load-more request fetches; the page size stays 20.
    RequestExecutor.execute(apiService.getEncashLogs(ptrLayout.getPageIndex(), 20), new ResponseObserver(this, false)
    {
      @Override
      public void handleResponse(Response response)
      {
        super.handleResponse(response);
        // A non-zero errcode puts the layout into its error state with the server's message and
        // code, and no rows are added.
        if (response.errcode != 0) {
          ((PullToRefreshLayout)WithdrawFragment.this.findCachedView(R.id.ptrLayout)).setError(response.errmsg, response.errcode);
          return;
        }
        WithdrawRet withdrawRet = (WithdrawRet)response.data;
        String time = withdrawRet.getTime();
        // When time is non-empty it is parsed as an int and passed to the adapter, for example
        // "24" becomes 24.
        if (time.length() > 0)
        {
          WithdrawAdapter withdrawAdapter = WithdrawFragment.this.adapter;
          String timeValue = withdrawRet.getTime();
          withdrawAdapter.setArrivalHours(Integer.parseInt(timeValue));
        }
        List list = (List)new ArrayList();
        Object data = response.data;
        List<WithdrawRet.RecordsBean> records = ((WithdrawRet)data).getRecords();
        PullToRefreshLayout ptrLayout = (PullToRefreshLayout)WithdrawFragment.this.findCachedView(R.id.ptrLayout);
        // Only page 1 gets the header row, plus an empty-state row when there are no records;
        // later pages append records only. Page 1 with three records gives [head, r1, r2, r3], and
        // page 1 with none gives [head, EmptyItem].
        if (ptrLayout.getPageIndex() == 1)
        {
          WithdrawFragment.this.adapter.setHeadPending(true);
          MDWithDrawData.HeadData head = WithdrawFragment.this.headData;
          Object headSource = response.data;
          head.setMoney(((WithdrawRet)headSource).getUsableMoney());
          list.add(WithdrawFragment.this.headData);
          if (records.isEmpty()) {
            list.add(new MDWithDrawData.EmptyItem());
          }
        }
        Collection<WithdrawRet.RecordsBean> collection = (Collection)records;
        if (!collection.isEmpty()) {
          list.addAll(collection);
        }
        PullToRefreshLayout resultLayout = (PullToRefreshLayout)WithdrawFragment.this.findCachedView(R.id.ptrLayout);
        Object totalSource = response.data;
        // The rows go to the layout together with the response's total.
        resultLayout.setResultData(list, ((WithdrawRet)totalSource).getTotal());
      }
      
      @Override
      public void onError(Throwable e)
      {
        // A failed request shows a fixed message with code 404 through the same error state as a
        // server error.
        super.onError(e);
        ((PullToRefreshLayout)WithdrawFragment.this.findCachedView(R.id.ptrLayout)).setError("\u627e\u4e0d\u5230\u7f51\u7edc\u4e86\n\u201c\u522b\u7d27\u5f20\uff0c\u8bd5\u8bd5\u770b\u5237\u65b0\u9875\u9762\u201d", 404);
      }
      
      @Override
      public void onNext(Object value)
      {
        handleResponse((Response)value);
      }
    });
  }
  
  @Override
  public View findCachedView(int id)
  {
    if (this.viewCache == null) {
      // The map is created on first lookup, and clearViewCache checks for null in case no lookup
      // ever ran.
      this.viewCache = new HashMap();
    }
    View view = (View)this.viewCache.get(Integer.valueOf(id));
    if (view == null)
    {
      View root = getView();
      if (root == null) {
        // With no view root, null is returned without caching, so a lookup after the view is
        // created still finds the view.
        return null;
      }
      view = root.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // The list is requested again on every resume, so returning to the screen shows fresh data.
    loadData();
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Emptying the cache makes lookups after the view is recreated use the new hierarchy instead
    // of views from the destroyed one.
    clearViewCache();
  }
}
