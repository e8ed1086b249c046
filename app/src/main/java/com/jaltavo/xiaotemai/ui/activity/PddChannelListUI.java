/*
 * Shows a full-screen pager of category fragments for the channel type passed in the launch
 * extras, topped by a non-editable search bar that opens the Pinduoduo search screen. onCreate
 * inflates the layout, then initData reads the type, starts the hot-key request and builds the
 * pager, and initViews sets the title, hides unused views and wires clicks. categoryList is shared
 * state: the pager adapter reads its pages from it and onDestroy turns it into cache-removal
 * requests. Companion.start is the entry point and sends logged-out users to the login screen
 * instead.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.CategoryRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.customview.LoadingLayout;
import com.jaltavo.xiaotemai.customview.MyWrapNavigatorAdapter;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.ui.category.CheapCategoryFragment;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.CategoryDetailCache;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

public final class PddChannelListUI extends ToolbarActivity {
   public static final PddChannelListUI.Companion Companion = new PddChannelListUI.Companion();
   /**
    * Created lazily by _$_findCachedViewById; it maps layout ids to views found once.
    */
   private HashMap<Integer, View> viewCache;
   private ArrayList<CategoryRet.RecordsBean> categoryList = new ArrayList<>();
   private String type = "0";
   private ArrayList<String> searchHints = new ArrayList<>();

   private final void initData() {
      // The launch Bundle must carry a "type" string, as Companion.start supplies; getExtras()
      // without extras throws here, and a null type makes the switch in initViews throw
      // NullPointerException.
      this.type = this.getIntent().getExtras().getString("type");
      this.loadSearchHint();
      this.setupPager();
   }

   private final void initViews() {
      String currentType = this.type;
      String title;
      // Unknown type values fall to the default branch rather than failing.
      switch (currentType) {
      case "0":
         title = "";
         break;
      case "1":
         title = "";
         break;
      case "2":
         title = "";
         break;
      default:
         title = "";
         break;
      }

      this.setToolbarTitle(title);
      RelativeLayout msgLayout = (RelativeLayout)this._$_findCachedViewById(R.id.rl_msg);
      msgLayout.setVisibility(View.GONE);
      NestedScrollView scrollView = (NestedScrollView)this._$_findCachedViewById(R.id.scroll);
      scrollView.setVisibility(View.GONE);
      EditText searchText = (EditText)this._$_findCachedViewById(R.id.et_search);
      // Disabling touch focus keeps the keyboard from opening, so taps reach the click listeners
      // below and open the search screen instead.
      searchText.setClickable(false);
      searchText.setFocusableInTouchMode(false);
      ((EditText)this._$_findCachedViewById(R.id.et_search)).setBackgroundResource(R.drawable.shape_white_left_radius69);
      ((LinearLayout)this._$_findCachedViewById(R.id.ll_search_layout)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Passes whatever searchHints holds at tap time: the initial empty list until the
            // hot-key request succeeds.
            SearchPinDuoDuoUI.Companion.launch((Context)PddChannelListUI.this, PddChannelListUI.this.searchHints, "");
         }
      });
      ((EditText)this._$_findCachedViewById(R.id.et_search)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            SearchPinDuoDuoUI.Companion.launch((Context)PddChannelListUI.this, PddChannelListUI.this.searchHints, "");
         }
      });
      LoadingLayout loadingLayout = (LoadingLayout)this._$_findCachedViewById(R.id.loading_frame);
      loadingLayout.getReloadButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            ((LoadingLayout)PddChannelListUI.this._$_findCachedViewById(R.id.loading_frame)).startLoading();
            // Retrying reruns the whole initData, so the hint request and pager setup are both
            // repeated.
            PddChannelListUI.this.initData();
         }
      });
      PullToRefreshLayout refreshLayout = (PullToRefreshLayout)this._$_findCachedViewById(R.id.root_ptr_layout);
      // Pull-to-refresh is switched off; setupPager only resets its refreshing state.
      refreshLayout.setEnabled(false);
   }

   private final void loadSearchHint() {
      RequestExecutor.execute(App.ApiHolder.getApiService().getHotKeys(), new ResponseObserver(this, false) {
         @Override
         public void handleResponse(Response t) {
            super.handleResponse(t);
            // On a nonzero errcode both searchHints and the field hint stay unchanged.
            if (t.errcode != 0) {
               return;
            }
            // Unchecked cast; the response data is taken to be a list of strings.
            PddChannelListUI.this.searchHints = (ArrayList<String>)t.data;
            String hint = "";
            // Only the first hot key becomes the hint; a null or empty list leaves the hint as the
            // empty default.
            if(PddChannelListUI.this.searchHints != null && PddChannelListUI.this.searchHints.size() > 0) {
               hint = "" + (String)PddChannelListUI.this.searchHints.get(0) + "";
            }

            EditText searchText = (EditText)PddChannelListUI.this._$_findCachedViewById(R.id.et_search);
            searchText.setHint((CharSequence)hint);
         }
      });
   }

   private final void setupPager() {
      // Appends one entry to categoryList; the adapter's page count is that list's size, so the
      // first call yields a single page.
      CategoryRet.RecordsBean bean = new CategoryRet.RecordsBean();
      bean.setCategoryId("");
      bean.setName("");
      bean.setImage("");
      this.categoryList.add(bean);
      ViewPager pager = (ViewPager)this._$_findCachedViewById(R.id.pager);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      pager.setAdapter((PagerAdapter)(new PddChannelListUI.ChannelPagerAdapter(fragmentManager)));
      CommonNavigator navigator = new CommonNavigator((Context)this);
      // The navigator adapter gets an empty title list.
      ArrayList titles = new ArrayList();
      ViewPager navigatorPager = (ViewPager)this._$_findCachedViewById(R.id.pager);
      navigator.setAdapter((CommonNavigatorAdapter)(new MyWrapNavigatorAdapter(titles, navigatorPager)));
      MagicIndicator indicator = (MagicIndicator)this._$_findCachedViewById(R.id.magic_indicator);
      indicator.setNavigator((IPagerNavigator)navigator);
      // Binding forwards the pager's scroll and selection events to the indicator so both stay in
      // step.
      ViewPagerHelper.bind((MagicIndicator)this._$_findCachedViewById(R.id.magic_indicator), (ViewPager)this._$_findCachedViewById(R.id.pager));
      LoadingLayout loadingLayout = (LoadingLayout)this._$_findCachedViewById(R.id.loading_frame);
      // The loading frame is hidden right after setup, without waiting for the hint request.
      loadingLayout.setVisibility(View.GONE);
      PullToRefreshLayout refreshLayout = (PullToRefreshLayout)this._$_findCachedViewById(R.id.root_ptr_layout);
      refreshLayout.setRefreshing(false);
   }

   // Looks up views by id and keeps them for later calls
   @Override
   public View _$_findCachedViewById(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View view = cached;
      // A null from findViewById is stored too, but since get then returns null again the lookup
      // is simply repeated on the next call.
      if(cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before initData, because setupPager and the hint callback look up
      // views in it.
      this.setContentView(R.layout.fragment_save_money);
      this.initData();
      this.initViews();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Builds one CategoryDetailData per entry of categoryList, each with category name "2" and
      // that entry's id, and hands the whole list to CategoryDetailCache for removal.
      ArrayList<CategoryDetailCache.CategoryDetailData> dataList = new ArrayList<>();

      CategoryRet.RecordsBean bean;
      CategoryDetailCache.CategoryDetailData data;
      // The for-update clause adds each built data object to dataList after its body runs.
      for(Iterator<CategoryRet.RecordsBean> iterator = this.categoryList.iterator(); iterator.hasNext(); dataList.add(data)) {
         bean = (CategoryRet.RecordsBean)iterator.next();
         data = new CategoryDetailCache.CategoryDetailData();
         data.setCategoryName("2");
         String categoryId = bean.getCategoryId();
         data.setCategoryId(categoryId);
      }

      CategoryDetailCache.INSTANCE.removeAllFromCache(dataList);
   }

   /**
    * FragmentStatePagerAdapter may destroy off-screen fragments and keep only their saved state,
    * recreating them through getItem.
    */
   public final class ChannelPagerAdapter extends FragmentStatePagerAdapter {
      @Override
      public Fragment getItem(int position) {
         CheapCategoryFragment.Companion factory = CheapCategoryFragment.Companion;
         // position ranges over 0 to getCount() minus one, so it always indexes categoryList.
         CategoryRet.RecordsBean bean = PddChannelListUI.this.categoryList.get(position);
         String categoryId = bean.getCategoryId();
         // The activity's type is forwarded so each page fragment loads goods for the same
         // channel.
         return (Fragment)factory.create(categoryId, "", PddChannelListUI.this.type, null);
      }

      @Override
      public int getCount() {
         return PddChannelListUI.this.categoryList.size();
      }

      public ChannelPagerAdapter(FragmentManager fm) {
         super(fm);
      }
   }

   public static final class Companion {
      public static void start(Context context, String type) {
         // Logged-out users go to the login screen and the requested type is not carried over.
         if(!UserPrefs.isLoggedIn()) {
            LoginUI.launcher.start(context, "", false);
         } else {
            Bundle args = new Bundle();
            args.putString("type", type);
            ActivityNavigator.startActivity(context, PddChannelListUI.class, false, args);
         }

      }

      /**
       * Private so the static Companion field is the only instance.
       */
      private Companion() {
      }
   }
}
