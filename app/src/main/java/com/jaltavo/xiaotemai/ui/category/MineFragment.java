package com.jaltavo.xiaotemai.ui.category;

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
  /**
   * Both grids start from cached navigation lists, so they show entries before any request
   * returns. The mine_top and mine_bottom replies replace them through setNewData.
   */
  private final MineAdapter topAdapter = new MineAdapter((List)AppGlobals.NavigationCache.instance.getNavigations());
  private final MineAdapter bottomAdapter = new MineAdapter((List)AppGlobals.NavigationCache.instance.getRecentNavigations());
  
  // Refreshes the user profile and both navigation grids; only when logged in
  private final void loadData()
  {
    // When logged out, nothing is requested and the profile and both grids keep what they show.
    if (!UserPrefs.isLoggedIn()) {
      return;
    }
    // The three requests run independently. None waits for another, and each reply is applied on
    // its own.
    RequestExecutor.execute(App.ApiHolder.getApiService().getUserProfile(), new ResponseObserver(this, false)
    {
      @Override
      public void handleResponse(final Response response)
      {
        super.handleResponse(response);
        if (response.errcode == 0) {
          // The profile is saved 300 ms after the reply, and only if the fragment is still added
          // when the delay ends. An error reply saves nothing.
          new Handler().postDelayed(new Runnable()
          {
            @Override
            public final void run()
            {
              if (MineFragment.this.isAdded()) {
                UserPrefs.saveUserInfo((UserInfoRet)response.data);
              }
            }
          }, 300L);
        }
      }
      
      @Override
      public void onNext(Object value)
      {
        handleResponse((Response)value);
      }
    });
    RequestExecutor.execute(App.ApiHolder.getApiService().queryNavigationByCode("mine_top"), new ResponseObserver(this, false)
    {
      @Override
      public void handleResponse(Response response)
      {
        super.handleResponse(response);
        // A non-zero errcode or a detached fragment leaves the grid on its current list. At first
        // that is the cached navigation list from AppGlobals.
        if ((response.errcode == 0) && (MineFragment.this.isAdded())) {
          MineFragment.this.topAdapter.setNewData((List)response.data);
        }
      }
      
      @Override
      public void onNext(Object value)
      {
        handleResponse((Response)value);
      }
    });
    RequestExecutor.execute(App.ApiHolder.getApiService().queryNavigationByCode("mine_bottom"), new ResponseObserver(this, false)
    {
      @Override
      public void handleResponse(Response response)
      {
        super.handleResponse(response);
        if ((response.errcode == 0) && (MineFragment.this.isAdded())) {
          MineFragment.this.bottomAdapter.setNewData((List)response.data);
        }
      }
      
      @Override
      public void onNext(Object value)
      {
        handleResponse((Response)value);
      }
    });
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Paired with the unregister in onDestroy, not onDestroyView. onEvent reads views through
    // findCachedView, so it only updates the header while a view exists.
    EventBus.getDefault().register(this);
    return inflater.inflate(R.layout.fragment_mine, container, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    ((TextView)findCachedView(R.id.tv_nick)).setText(UserPrefs.getNickname());
    ((SimpleDraweeView)findCachedView(R.id.sdv_head)).setImageURI(UserPrefs.getAvatarUrl());
    ((SimpleDraweeView)findCachedView(R.id.sdv_head)).setOnClickListener(this);
    ((ImageView)findCachedView(R.id.layout_setting)).setOnClickListener(this);
    // Both grids have 4 columns and do not scroll themselves. Nested scrolling is off as well, so
    // drags are not handed to them.
    MyGridLayoutManager topManager = new MyGridLayoutManager(getContext(), 4);
    topManager.setScrollEnabled(false);
    RecyclerView recyclerView = (RecyclerView)findCachedView(R.id.rv_mine_top);
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager((RecyclerView.LayoutManager)topManager);
    recyclerView.setAdapter((RecyclerView.Adapter)this.topAdapter);
    MyGridLayoutManager bottomManager = new MyGridLayoutManager(getContext(), 4);
    bottomManager.setScrollEnabled(false);
    recyclerView = (RecyclerView)findCachedView(R.id.rv_mine_bottom);
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager((RecyclerView.LayoutManager)bottomManager);
    recyclerView.setAdapter((RecyclerView.Adapter)this.bottomAdapter);
  }
  
  @Override
  public void clearViewCache()
  {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }
  
  @Override
  public View findCachedView(int id)
  {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    // A null found by findViewById is stored too, but get() returns null for it, so that id is
    // looked up again on every call.
    View view = (View)this.viewCache.get(Integer.valueOf(id));
    if (view == null)
    {
      View root = getView();
      // Before the view exists or after it is destroyed, getView() is null. Null is returned and
      // nothing is cached.
      if (root == null) {
        return null;
      }
      view = root.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }
  
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    // Runs in addition to onResume. Each call issues all three requests again.
    if (isVisibleToUser) {
      loadData();
    }
  }
  
  /**
   * Rebinds every cell of both grids so bindItem re-evaluates the badge. A count of zero or less
   * hides it.
   */
  public final void setUnreadCount(int count)
  {
    this.unreadCount = count;
    this.topAdapter.notifyDataSetChanged();
    this.bottomAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    SettingUI.Companion settingUI;
    Context context;
    // The avatar and the settings icon both open settings. Clicks on any other id are ignored.
    if (id != R.id.layout_setting)
    {
      if (id != R.id.sdv_head) {
        return;
      }
      settingUI = SettingUI.Companion;
      context = getContext();
      // Throws NullPointerException if the click arrives while the fragment is detached.
      if (context == null) {
        Intrinsics.throwNpe();
      }
    }
    else
    {
      settingUI = SettingUI.Companion;
      context = getContext();
      if (context == null) {
        Intrinsics.throwNpe();
      }
    }
    settingUI.openSettings(context);
  }
  
  public final void onEvent(CmdEvent cmdEvent)
  {
    // Only REFRESH_USER_INFO is handled. Nickname and avatar are re-read from UserPrefs, so the
    // event has to be posted after the new values are saved.
    if (cmdEvent == CmdEvent.REFRESH_USER_INFO)
    {
      ((TextView)findCachedView(R.id.tv_nick)).setText(UserPrefs.getNickname());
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
    // Cleared after the view is destroyed, so a recreated view never gets views from the old
    // hierarchy.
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
    public MineAdapter(List<? extends NavigationRet> list)
    {
      super(R.layout.item_mine_kind, (List<NavigationRet>)list);
    }
    
    protected void bindItem(BaseViewHolder helper, final NavigationRet item)
    {
      TextView badge;
      int visibility;
      // The unread badge is shown only on the message entry
      if ((TextUtils.equals(item.getScheme(), "xiaotemai://app/msg")) && (MineFragment.this.unreadCount > 0))
      {
        View view = helper.getView(R.id.tv_red_oval);
        badge = (TextView)view;
        visibility = View.VISIBLE;
      }
      else
      {
        View view = helper.getView(R.id.tv_red_oval);
        badge = (TextView)view;
        // INVISIBLE keeps the badge's space, so cells with and without a badge lay out alike.
        visibility = View.INVISIBLE;
      }
      badge.setVisibility(visibility);
      View titleView = helper.getView(R.id.tv);
      ((TextView)titleView).setText((CharSequence)item.getTitle());
      ((SimpleDraweeView)helper.getView(R.id.sdv)).setImageURI(item.getImgUrl());
      helper.itemView.setOnClickListener((View.OnClickListener)new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          // A logged-out tap opens login instead of the entry. The entry's scheme is not passed
          // on, so the user has to tap again after logging in.
          if (!UserPrefs.isLoggedIn())
          {
            FragmentActivity activity = MineFragment.this.getActivity();
            if (activity == null) {
              Intrinsics.throwNpe();
            }
            LoginUI.launcher.start(activity, "", false);
            return;
          }
          FragmentActivity activity = MineFragment.this.getActivity();
          if (activity == null) {
            Intrinsics.throwNpe();
          }
          WebSchemeRedirect.Companion.handleSchemeString(activity, item.getScheme(), true, R.color.red_ff5944);
        }
      });
    }
    
    @Override
    public void convert(BaseViewHolder helper, Object item)
    {
      // Every item is cast to NavigationRet, so the adapter's list must hold only those.
      bindItem(helper, (NavigationRet)item);
    }
  }
}
