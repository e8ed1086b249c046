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
  private MDWithDrawData.HeadData headData = new MDWithDrawData.HeadData();
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    return paramLayoutInflater.inflate(R.layout.layout_pull_to_refresh, paramViewGroup, false);
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    this.adapter = new WithdrawAdapter((List)new ArrayList());
    PullToRefreshLayout localPullToRefreshLayout = (PullToRefreshLayout)findCachedView(R.id.ptrLayout);
    ToolbarActivity localToolbarActivity = (ToolbarActivity)getActivity();
    WithdrawAdapter localWithdrawAdapter = this.adapter;
    if (localWithdrawAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
    }
    localPullToRefreshLayout.setAdapter(localToolbarActivity, (BaseQuickAdapter)localWithdrawAdapter);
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
    ApiService localApiService = App.ApiHolder.getApiService();
    PullToRefreshLayout localPullToRefreshLayout = (PullToRefreshLayout)findCachedView(R.id.ptrLayout);
    RequestExecutor.execute(localApiService.getEncashLogs(localPullToRefreshLayout.getPageIndex(), 20), new ResponseObserver(this, false)
    {
      @Override
      public void handleResponse(Response paramResponse)
      {
        super.handleResponse(paramResponse);
        if (paramResponse.errcode != 0) {
          ((PullToRefreshLayout)WithdrawFragment.this.findCachedView(R.id.ptrLayout)).setError(paramResponse.errmsg, paramResponse.errcode);
          return;
        }
        WithdrawRet localWithdrawRet = (WithdrawRet)paramResponse.data;
        String localTime = localWithdrawRet.getTime();
        if (localTime.length() > 0)
        {
          WithdrawAdapter localWithdrawAdapter = WithdrawFragment.this.adapter;
          String localTimeValue = localWithdrawRet.getTime();
          localWithdrawAdapter.setArrivalHours(Integer.parseInt(localTimeValue));
        }
        List localList = (List)new ArrayList();
        Object localData = paramResponse.data;
        List<WithdrawRet.RecordsBean> localRecords = ((WithdrawRet)localData).getRecords();
        PullToRefreshLayout localPullToRefreshLayout = (PullToRefreshLayout)WithdrawFragment.this.findCachedView(R.id.ptrLayout);
        if (localPullToRefreshLayout.getPageIndex() == 1)
        {
          WithdrawFragment.this.adapter.setHeadPending(true);
          MDWithDrawData.HeadData localHeadData = WithdrawFragment.this.headData;
          Object localHeadSource = paramResponse.data;
          localHeadData.setMoney(((WithdrawRet)localHeadSource).getUsableMoney());
          localList.add(WithdrawFragment.this.headData);
          if (localRecords.isEmpty()) {
            localList.add(new MDWithDrawData.EmptyItem());
          }
        }
        Collection<WithdrawRet.RecordsBean> localCollection = (Collection)localRecords;
        if (!localCollection.isEmpty()) {
          localList.addAll(localCollection);
        }
        PullToRefreshLayout localResultLayout = (PullToRefreshLayout)WithdrawFragment.this.findCachedView(R.id.ptrLayout);
        Object localTotalSource = paramResponse.data;
        localResultLayout.setResultData(localList, ((WithdrawRet)localTotalSource).getTotal());
      }
      
      @Override
      public void onError(Throwable paramThrowable)
      {
        super.onError(paramThrowable);
        ((PullToRefreshLayout)WithdrawFragment.this.findCachedView(R.id.ptrLayout)).setError("\u627e\u4e0d\u5230\u7f51\u7edc\u4e86\n\u201c\u522b\u7d27\u5f20\uff0c\u8bd5\u8bd5\u770b\u5237\u65b0\u9875\u9762\u201d", 404);
      }
      
      @Override
      public void onNext(Object paramObject)
      {
        handleResponse((Response)paramObject);
      }
    });
  }
  
  @Override
  public View findCachedView(int paramInt)
  {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View localView = (View)this.viewCache.get(Integer.valueOf(paramInt));
    if (localView == null)
    {
      View localRootView = getView();
      if (localRootView == null) {
        return null;
      }
      localView = localRootView.findViewById(paramInt);
      this.viewCache.put(Integer.valueOf(paramInt), localView);
    }
    return localView;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    loadData();
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    clearViewCache();
  }
}
