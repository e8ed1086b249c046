package com.jaltavo.xiaotemai.ui.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.BaseFragment;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.WebSchemeRedirect;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.NavigationRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.bean.UserInfoRet;
import com.jaltavo.xiaotemai.bean.event.CmdEvent;
import com.jaltavo.xiaotemai.customview.MyGridLayoutManager;
import com.jaltavo.xiaotemai.ui.activity.SettingUI;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.AppGlobals;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;
import kotlin.jvm.internal.Intrinsics;

public final class MineFragment
  extends BaseFragment
  implements View.OnClickListener
{
  private int unreadCount;
  private HashMap viewCache;
  private final MineAdapter topAdapter = new MineAdapter((List)AppGlobals.NavigationCache.instance.getNavigations());
  private final MineAdapter bottomAdapter = new MineAdapter((List)AppGlobals.NavigationCache.instance.getRecentNavigations());
  
  // Refreshes the user profile and both navigation grids; only when logged in
  private final void loadData()
  {
    if (!UserPrefs.isLoggedIn()) {
      return;
    }
    RequestExecutor.execute(App.ApiHolder.getApiService().getUserProfile(), new ResponseObserver(this, false)
    {
      @Override
      public void handleResponse(final Response paramResponse)
      {
        super.handleResponse(paramResponse);
        if (paramResponse.errcode == 0) {
          new Handler().postDelayed((Runnable)new Runnable()
          {
            @Override
            public final void run()
            {
              if (MineFragment.this.isAdded()) {
                UserPrefs.saveUserInfo((UserInfoRet)paramResponse.data);
              }
            }
          }, 300L);
        }
      }
      
      @Override
      public void onNext(Object paramObject)
      {
        handleResponse((Response)paramObject);
      }
    });
    RequestExecutor.execute(App.ApiHolder.getApiService().queryNavigationByCode("mine_top"), new ResponseObserver(this, false)
    {
      @Override
      public void handleResponse(Response paramResponse)
      {
        super.handleResponse(paramResponse);
        if ((paramResponse.errcode == 0) && (MineFragment.this.isAdded())) {
          MineFragment.this.topAdapter.setNewData((List)paramResponse.data);
        }
      }
      
      @Override
      public void onNext(Object paramObject)
      {
        handleResponse((Response)paramObject);
      }
    });
    RequestExecutor.execute(App.ApiHolder.getApiService().queryNavigationByCode("mine_bottom"), new ResponseObserver(this, false)
    {
      @Override
      public void handleResponse(Response paramResponse)
      {
        super.handleResponse(paramResponse);
        if ((paramResponse.errcode == 0) && (MineFragment.this.isAdded())) {
          MineFragment.this.bottomAdapter.setNewData((List)paramResponse.data);
        }
      }
      
      @Override
      public void onNext(Object paramObject)
      {
        handleResponse((Response)paramObject);
      }
    });
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    EventBus.getDefault().register(this);
    return paramLayoutInflater.inflate(R.layout.fragment_mine, paramViewGroup, false);
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    TextView localTextView = (TextView)findCachedView(R.id.tv_nick);
    localTextView.setText((CharSequence)UserPrefs.getNickname());
    ((SimpleDraweeView)findCachedView(R.id.sdv_head)).setImageURI(UserPrefs.getAvatarUrl());
    ((SimpleDraweeView)findCachedView(R.id.sdv_head)).setOnClickListener(this);
    ((ImageView)findCachedView(R.id.layout_setting)).setOnClickListener(this);
    MyGridLayoutManager localTopManager = new MyGridLayoutManager(getContext(), 4);
    localTopManager.setScrollEnabled(false);
    RecyclerView localRecyclerView = (RecyclerView)findCachedView(R.id.rv_mine_top);
    localRecyclerView.setHasFixedSize(true);
    localRecyclerView.setNestedScrollingEnabled(false);
    localRecyclerView.setLayoutManager((RecyclerView.LayoutManager)localTopManager);
    localRecyclerView.setAdapter((RecyclerView.Adapter)this.topAdapter);
    MyGridLayoutManager localBottomManager = new MyGridLayoutManager(getContext(), 4);
    localBottomManager.setScrollEnabled(false);
    localRecyclerView = (RecyclerView)findCachedView(R.id.rv_mine_bottom);
    localRecyclerView.setHasFixedSize(true);
    localRecyclerView.setNestedScrollingEnabled(false);
    localRecyclerView.setLayoutManager((RecyclerView.LayoutManager)localBottomManager);
    localRecyclerView.setAdapter((RecyclerView.Adapter)this.bottomAdapter);
  }
  
  @Override
  public void clearViewCache()
  {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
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
  public void setUserVisibleHint(boolean paramBoolean)
  {
    super.setUserVisibleHint(paramBoolean);
    if (paramBoolean) {
      loadData();
    }
  }
  
  public final void setUnreadCount(int paramInt)
  {
    this.unreadCount = paramInt;
    this.topAdapter.notifyDataSetChanged();
    this.bottomAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void onClick(View paramView)
  {
    int id = paramView.getId();
    SettingUI.Companion localCompanion;
    Context localContext;
    if (id != R.id.layout_setting)
    {
      if (id != R.id.sdv_head) {
        return;
      }
      localCompanion = SettingUI.Companion;
      localContext = getContext();
      if (localContext == null) {
        Intrinsics.throwNpe();
      }
    }
    else
    {
      localCompanion = SettingUI.Companion;
      localContext = getContext();
      if (localContext == null) {
        Intrinsics.throwNpe();
      }
    }
    localCompanion.openSettings(localContext);
  }
  
  public final void onEvent(CmdEvent paramCmdEvent)
  {
    if (paramCmdEvent == CmdEvent.REFRESH_USER_INFO)
    {
      TextView localTextView = (TextView)findCachedView(R.id.tv_nick);
      localTextView.setText((CharSequence)UserPrefs.getNickname());
      ((SimpleDraweeView)findCachedView(R.id.sdv_head)).setImageURI(UserPrefs.getAvatarUrl());
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (isAdded()) {
      loadData();
    }
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    clearViewCache();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
  
  private final class MineAdapter
    extends BaseQuickAdapter
  {
    public MineAdapter(List<? extends NavigationRet> paramList)
    {
      super(R.layout.item_mine_kind, (List<NavigationRet>)paramList);
    }
    
    protected void bindItem(BaseViewHolder paramBaseViewHolder, final NavigationRet item)
    {
      TextView localBadge;
      int visibility;
      // The unread badge is shown only on the message entry
      if ((TextUtils.equals(item.getScheme(), "xiaotemai://app/msg")) && (MineFragment.this.unreadCount > 0))
      {
        View localView = paramBaseViewHolder.getView(R.id.tv_red_oval);
        localBadge = (TextView)localView;
        visibility = View.VISIBLE;
      }
      else
      {
        View localView = paramBaseViewHolder.getView(R.id.tv_red_oval);
        localBadge = (TextView)localView;
        visibility = View.INVISIBLE;
      }
      localBadge.setVisibility(visibility);
      View localTitleView = paramBaseViewHolder.getView(R.id.tv);
      ((TextView)localTitleView).setText((CharSequence)item.getTitle());
      ((SimpleDraweeView)paramBaseViewHolder.getView(R.id.sdv)).setImageURI(item.getImgUrl());
      paramBaseViewHolder.itemView.setOnClickListener((View.OnClickListener)new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramView)
        {
          if (!UserPrefs.isLoggedIn())
          {
            FragmentActivity localActivity = MineFragment.this.getActivity();
            if (localActivity == null) {
              Intrinsics.throwNpe();
            }
            LoginUI.launcher.start((Context)localActivity, "", false);
            return;
          }
          WebSchemeRedirect.Companion localRedirect = WebSchemeRedirect.Companion;
          FragmentActivity localActivity = MineFragment.this.getActivity();
          if (localActivity == null) {
            Intrinsics.throwNpe();
          }
          localRedirect.handleSchemeString((Activity)localActivity, item.getScheme(), true, R.color.red_ff5944);
        }
      });
    }
    
    @Override
    public void convert(BaseViewHolder paramBaseViewHolder, Object paramObject)
    {
      bindItem(paramBaseViewHolder, (NavigationRet)paramObject);
    }
  }
}
