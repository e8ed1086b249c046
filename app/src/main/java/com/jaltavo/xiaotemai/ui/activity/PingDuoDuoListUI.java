/*
 * Builds a category screen: a search bar that opens the search screen, a four-column grid of
 * navigation entries, and a tabbed pager with one goods fragment per category. onCreate calls
 * loadAllData, which requests hot keywords and the navigation list. Only a successful navigation
 * response chains into loadCategoryTabs, which fills categoryList and builds the pager and
 * indicator tabs. categoryList is shared by the pager adapter, which reads its size and ids, and
 * by onDestroy, which removes the matching CategoryDetailCache entries. Views are reached through
 * findViewCached, which keeps each findViewById result keyed by id.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.WebSchemeRedirect;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.CategoryRet;
import com.jaltavo.xiaotemai.bean.NavigationRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.customview.CustomViewPager;
import com.jaltavo.xiaotemai.customview.LoadingLayout;
import com.jaltavo.xiaotemai.customview.MyAppBarBehavior;
import com.jaltavo.xiaotemai.customview.MyWrapNavigatorAdapter;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.ui.category.GoodsCategoryFragment;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.CategoryDetailCache;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

public final class PingDuoDuoListUI extends ToolbarActivity {
  /**
   * Static entry point; start opens this activity through ActivityNavigator with no extras bundle.
   */
  public static final class Companion {

    public final void start(Context context) {
      ActivityNavigator.startActivity(context, PingDuoDuoListUI.class, false, null);
    }

    private Companion() {
    }
  }

  /**
   * The private constructor makes this the only Companion instance.
   */
  public static final Companion companion = new Companion();
  /**
   * Maps boxed view ids to views; findViewCached creates it on first use.
   */
  private HashMap viewCache;

  /**
   * Filled only by loadCategoryTabs, which appends each record and never clears the list, then
   * read by the pager adapter and onDestroy.
   */
  private ArrayList<CategoryRet.RecordsBean> categoryList = new ArrayList<CategoryRet.RecordsBean>();

  /**
   * Passed to the search screen on every tap; loadSearchHint replaces it with the response data,
   * which may be null.
   */
  private ArrayList<String> searchHints = new ArrayList<String>();

  /**
   * Called from onCreate and from the reload button; starts both requests, and the category tabs
   * follow only from loadCategories.
   */
  private final void loadAllData() {
    loadSearchHint();

    loadCategories();
  }

  private final void initViews() {
    setToolbarTitle("拼多多");
    // The field is made non-focusable so a tap does not open the keyboard here; setOnClickListener
    // below makes it clickable again, so the tap reaches that listener and opens the search
    // screen.
    EditText searchText = (EditText) findViewCached(R.id.et_search);
    searchText.setClickable(false);
    searchText.setFocusableInTouchMode(false);
    ((LinearLayout) findViewCached(R.id.ll_search_layout)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Passes the current hot keywords and an empty query, so the search screen opens with
        // nothing typed.
        SearchPinDuoDuoUI.Companion.launch((Context) PingDuoDuoListUI.this,
            searchHints, "");
      }
    });
    searchText.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        SearchPinDuoDuoUI.Companion.launch((Context) PingDuoDuoListUI.this,
            searchHints, "");
      }
    });
    LoadingLayout loadingLayout = (LoadingLayout) findViewCached(R.id.loading_frame);
    // Restarts the loading animation and reruns both requests, the same sequence onCreate uses.
    loadingLayout.getReloadButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ((LoadingLayout) findViewCached(R.id.loading_frame)).startLoading();
        loadAllData();
      }
    });
    PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
    // A refresh reloads only the navigation grid and, through it, the tabs; the hot keywords are
    // not requested again, and onLoadMore does nothing.
    refreshLayout.setPtrListener(new PullToRefreshLayout.OnPtrListener() {
      @Override
      public void onLoadMore() {
      }

      @Override
      public void onRefresh() {
        loadCategories();
      }
    });
    //禁用PullToRefreshLayout的上拉刷新下拉刷新
    refreshLayout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
    refreshLayout.setEnabled(false);

    // New params replace whatever the XML gave the app bar, so the custom MyAppBarBehavior becomes
    // its coordinator behavior with full width and content height.
    CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
        CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setBehavior(new MyAppBarBehavior());
    AppBarLayout appBar = (AppBarLayout) findViewCached(R.id.app_bar);
    appBar.setLayoutParams(layoutParams);
  }

  /**
   * Requests hot keywords; a non-zero errcode leaves the old hints and placeholder unchanged, and
   * this observer does not override onError.
   */
  private final void loadSearchHint() {
    RequestExecutor.execute(App.ApiHolder.getApiService().getHotKeys(),
        new ResponseObserver(this, false) {
      @Override
      public void onNext(Response t) {
        super.onNext(t);
        if (t.errcode != 0) {
          return;
        }
        searchHints = (ArrayList<String>) t.data;
        // For example, data ["shoes", "bags"] gives the hint "宝贝名称/关键词（如：shoes）"; null or empty
        // data leaves only the base text.
        String hint = "宝贝名称/关键词";
        if (searchHints != null && searchHints.size() > 0) {
          hint += "（如：" + searchHints.get(0) + "）";
        }
        EditText searchText = (EditText) findViewCached(R.id.et_search);
        searchText.setHint(hint);
      }
    });
  }

  /**
   * Fetches navigation entries for a fixed code; a non-zero errcode puts the error on the refresh
   * layout and stops, so the tabs are not requested on that path.
   */
  private final void loadCategories() {
    RequestExecutor.execute(App.ApiHolder.getApiService().queryNavigationByCode("v1_3_0_pdd_index"),
        new ResponseObserver(this, false) {

          @Override
          public void onNext(Response t) {
            super.onNext(t);

            if (t.errcode != 0) {
              PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
              refreshLayout.setError(t.errmsg, t.errcode);
              return;
            }

            RecyclerView categoryView = (RecyclerView) findViewCached(R.id.rv_category);
            categoryView.setVisibility(View.VISIBLE);
            ((RecyclerView) findViewCached(R.id.rv_category)).setHasFixedSize(true);
            categoryView = (RecyclerView) findViewCached(R.id.rv_category);
            categoryView.setNestedScrollingEnabled(false);

            categoryView = (RecyclerView) findViewCached(R.id.rv_category);
            // Four columns per row, so ten entries lay out as rows of 4, 4 and 2. A new layout
            // manager and adapter are installed on every successful call.
            categoryView.setLayoutManager(new GridLayoutManager(PingDuoDuoListUI.this, 4));
            categoryView = (RecyclerView) findViewCached(R.id.rv_category);
            categoryView.setAdapter(new GoodsKindAdapter((List<NavigationRet>) t.data));

            // The tabs are requested only after the grid succeeds; the loading frame is hidden
            // only in that request's success branch.
            loadCategoryTabs();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
            refreshLayout.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404);
          }
        });
  }

  /**
   * Requests the category list for type "2", the same value passed to each GoodsCategoryFragment
   * and used as the cache key in onDestroy.
   */
  private final void loadCategoryTabs() {
    RequestExecutor.execute(App.ApiHolder.getApiService().getCategories("2"),
        new ResponseObserver(this, false) {
          @Override
          public void onNext(Response t) {
            super.onNext(t);
            // On a non-zero errcode the code falls through to failedLoading, which shows errmsg
            // and errcode in the loading frame.
            if (t.errcode == 0) {
              // Names are added in the same order as the records appended to categoryList, so tab
              // i and page i refer to the same category while the list started empty.
              ArrayList categories = new ArrayList();
              List<CategoryRet.RecordsBean> records = ((CategoryRet) t.data).getRecords();
              for (CategoryRet.RecordsBean it : records) {
                categories.add(it.getName());
                categoryList.add(it);
              }
              CustomViewPager pager = (CustomViewPager) findViewCached(R.id.pager);
              FragmentManager fm = getSupportFragmentManager();
              // A new adapter is set on each success; its page count comes from categoryList at
              // that time.
              pager.setAdapter(PingDuoDuoListUI.this.new CategoryPagerAdapter(fm));
              CommonNavigator navigator = (CommonNavigator) new CommonNavigator((Context) PingDuoDuoListUI.this);
              CustomViewPager navigatorPager = (CustomViewPager) findViewCached(R.id.pager);
              navigator.setAdapter((CommonNavigatorAdapter) new MyWrapNavigatorAdapter(categories, (ViewPager) navigatorPager));
              MagicIndicator indicator = (MagicIndicator) findViewCached(R.id.magic_indicator);
              indicator.setNavigator((IPagerNavigator) navigator);
              // Binds indicator and pager so a swipe moves the tab highlight and a tab click
              // changes the page.
              ViewPagerHelper.bind((MagicIndicator) findViewCached(R.id.magic_indicator), (CustomViewPager) findViewCached(R.id.pager));

              LoadingLayout loadingLayout = (LoadingLayout) findViewCached(R.id.loading_frame);
              loadingLayout.setVisibility(View.GONE);

              PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
              refreshLayout.setRefreshing(false);
              return;
            }
            ((LoadingLayout) findViewCached(R.id.loading_frame)).failedLoading(t.errmsg, t.errcode);
          }

          // A network failure shows a fixed message with code 404 in the loading frame instead of
          // the server's message.
          @Override
          public void onError(Throwable e) {
            super.onError(e);
            ((LoadingLayout) findViewCached(R.id.loading_frame)).failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404);
          }

        });
  }

  /**
   * Binds each NavigationRet to item_goods_kind: its title goes to the text view and its image URL
   * to the Fresco view.
   */
  private final class GoodsKindAdapter extends BaseQuickAdapter<NavigationRet, BaseViewHolder> {
    protected void bindItem(final BaseViewHolder helper, final NavigationRet item) {
      TextView tv = (TextView) helper.getView(R.id.tv);
      tv.setText(item.getTitle());
      SimpleDraweeView sdv = (SimpleDraweeView) helper.getView(R.id.sdv);
      sdv.setImageURI(item.getImgUrl());
      helper.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          // The login check runs at click time, so a user who signs in later can open entries
          // without a rebind; otherwise the login screen opens with an empty argument.
          if (UserPrefs.isLoggedIn()) {
            WebSchemeRedirect.Companion.handleSchemeString((Activity) PingDuoDuoListUI.this,
                item.getScheme(), true);
          } else {
            LoginUI.launcher.start((Context) PingDuoDuoListUI.this, "", false);
          }
        }
      });
    }

    /**
     * The adapter library calls this for each visible row; binding is delegated to bindItem.
     */
    @Override
    public void convert(BaseViewHolder helper, NavigationRet item) {
      bindItem(helper, item);
    }

    public GoodsKindAdapter(List<? extends NavigationRet> tempData) {
      super(R.layout.item_goods_kind, (List<NavigationRet>) tempData);
    }
  }

  /**
   * FragmentStatePagerAdapter creates each GoodsCategoryFragment on demand and may destroy and
   * recreate it, so getItem must build a complete fragment each time.
   */
  public final class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    @Override
    public Fragment getItem(int position) {
      //2是pdd的分类
      GoodsCategoryFragment fragment = GoodsCategoryFragment.Companion.newInstance(categoryList.get(position).getCategoryId(),
          "2");
      fragment.setTopBtClickListener(new GoodsCategoryFragment.TopButtonClickListener() {
        @Override
        public void onTopButtonClick() {
          AppBarLayout appBarLayout = (AppBarLayout) PingDuoDuoListUI.this
              .findViewCached(R.id.app_bar);
          // Expands the app bar at once, without animation, when the fragment's top button is
          // pressed, so the header and tabs are shown again.
          appBarLayout.setExpanded(true, false);
        }
      });
      return (Fragment) fragment;
    }

    @Override
    public int getCount() {
      // Follows categoryList, so appending records changes the page count the pager sees.
      return categoryList.size();
    }

    public CategoryPagerAdapter(FragmentManager fm) {
      super(fm);
    }

  }

  /**
   * Looks the id up in viewCache and calls findViewById only on a miss. A null result is stored
   * but still counts as a miss, so a missing id is searched again on every call.
   */
  @Override
  public View findViewCached(int id) {
    if (viewCache == null) viewCache = new HashMap();
    View contentView = (View) viewCache.get(Integer.valueOf(id));
    if (contentView == null) {
      contentView = findViewById(id);
      viewCache.put(Integer.valueOf(id), contentView);
    }
    return contentView;
  }

  /**
   * setContentView must come first, because findViewCached searches this layout and keeps what it
   * finds.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pinduoduo_category_detail);
    loadAllData();
    initViews();
  }


  /**
   * Builds one key per loaded category (type "2" plus its id) and removes those keys from the
   * shared CategoryDetailCache singleton; with no categories loaded, an empty list is passed.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
//缓存
    ArrayList<CategoryDetailCache.CategoryDetailData> caches = new ArrayList<CategoryDetailCache.CategoryDetailData>();
    CategoryRet.RecordsBean bean;
    {
      java.util.Iterator iterator = categoryList.iterator();
      while (iterator.hasNext()) {
        bean = (CategoryRet.RecordsBean) iterator.next();
        CategoryDetailCache.CategoryDetailData cache = new CategoryDetailCache.CategoryDetailData();
        // Uses the same "2" as the getCategories request and the fragments, so the keys match that
        // category type.
        cache.setCategoryName("2");
        String categoryId = bean.getCategoryId();
        cache.setCategoryId(categoryId);
        caches.add(cache);
      }
    }
    CategoryDetailCache.INSTANCE.removeAllFromCache(caches);
  }
}
