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
  public static final class Companion {

    public final void start(Context context) {
      ActivityNavigator.startActivity(context, PingDuoDuoListUI.class, false, null);
    }

    private Companion() {
    }
  }

  public static final Companion companion = new Companion();
  private HashMap viewCache;

  private ArrayList<CategoryRet.RecordsBean> categoryList = new ArrayList<CategoryRet.RecordsBean>();

  private ArrayList<String> categoryNames = new ArrayList<String>();

  private final void loadAllData() {
    loadSearchHint();

    loadCategories();
  }

  private final void initViews() {
    setToolbarTitle("拼多多");
    EditText et_search = (EditText) findViewCached(R.id.et_search);
    et_search.setClickable(false);
    et_search.setFocusableInTouchMode(false);
    ((LinearLayout) findViewCached(R.id.ll_search_layout)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        SearchPinDuoDuoUI.Companion.launch((Context) PingDuoDuoListUI.this,
            categoryNames, "");
      }
    });
    et_search.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        SearchPinDuoDuoUI.Companion.launch((Context) PingDuoDuoListUI.this,
            categoryNames, "");
      }
    });
    LoadingLayout loading_frame = (LoadingLayout) findViewCached(R.id.loading_frame);
    loading_frame.getReloadButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ((LoadingLayout) findViewCached(R.id.loading_frame)).startLoading();
        loadAllData();
      }
    });
    PullToRefreshLayout root_ptr_layout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
    root_ptr_layout.setPtrListener(new PullToRefreshLayout.OnPtrListener() {
      @Override
      public void onLoadMore() {
      }

      @Override
      public void onRefresh() {
        loadCategories();
      }
    });
    //禁用PullToRefreshLayout的上拉刷新下拉刷新
    root_ptr_layout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
    root_ptr_layout.setEnabled(false);

    CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
        CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setBehavior(new MyAppBarBehavior());
    AppBarLayout app_bar = (AppBarLayout) findViewCached(R.id.app_bar);
    app_bar.setLayoutParams(layoutParams);
  }

  private final void loadSearchHint() {
    RequestExecutor.execute(App.ApiHolder.getApiService().getHotKeys(),
        new ResponseObserver(this, false) {
      @Override
      public void onNext(Response t) {
        super.onNext(t);
        if (t.errcode != 0) {
          return;
        }
        categoryNames = (ArrayList<String>) t.data;
        String hint = "宝贝名称/关键词";
        if (categoryNames != null && categoryNames.size() > 0) {
          hint += "（如：" + categoryNames.get(0) + "）";
        }
        EditText et_search = (EditText) findViewCached(R.id.et_search);
        et_search.setHint(hint);
      }
    });
  }

  private final void loadCategories() {
    RequestExecutor.execute(App.ApiHolder.getApiService().queryNavigationByCode("v1_3_0_pdd_index"),
        new ResponseObserver(this, false) {

          @Override
          public void onNext(Response t) {
            super.onNext(t);

            if (t.errcode != 0) {
              PullToRefreshLayout root_ptr_layout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
              root_ptr_layout.setError(t.errmsg, t.errcode);
              return;
            }

            RecyclerView rv_category = (RecyclerView) findViewCached(R.id.rv_category);
            rv_category.setVisibility(View.VISIBLE);
            ((RecyclerView) findViewCached(R.id.rv_category)).setHasFixedSize(true);
            rv_category = (RecyclerView) findViewCached(R.id.rv_category);
            rv_category.setNestedScrollingEnabled(false);

            rv_category = (RecyclerView) findViewCached(R.id.rv_category);
            rv_category.setLayoutManager(new GridLayoutManager(PingDuoDuoListUI.this, 4));
            rv_category = (RecyclerView) findViewCached(R.id.rv_category);
            rv_category.setAdapter(new GoodsKindAdapter((List<NavigationRet>) t.data));

            loadCategoryTabs();
          }

          @Override
          public void onError(Throwable e1) {
            super.onError(e1);
            PullToRefreshLayout root_ptr_layout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
            root_ptr_layout.setError("找不到网络了\n“别紧张，试试看刷新页面”", 404);
          }
        });
  }

  private final void loadCategoryTabs() {
    RequestExecutor.execute(App.ApiHolder.getApiService().getCategories("2"),
        new ResponseObserver(this, false) {
          @Override
          public void onNext(Response t) {
            super.onNext(t);
            if (t.errcode == 0) {
              ArrayList categories = new ArrayList();
              List<CategoryRet.RecordsBean> records = ((CategoryRet) t.data).getRecords();
              for (CategoryRet.RecordsBean it : records) {
                categories.add(it.getName());
                categoryList.add(it);
              }
              CustomViewPager pager = (CustomViewPager) findViewCached(R.id.pager);
              FragmentManager fm = getSupportFragmentManager();
              pager.setAdapter(PingDuoDuoListUI.this.new CategoryPagerAdapter(fm));
              CommonNavigator navigator = (CommonNavigator) new CommonNavigator((Context) PingDuoDuoListUI.this);
              CustomViewPager pager2 = (CustomViewPager) findViewCached(R.id.pager);
              navigator.setAdapter((CommonNavigatorAdapter) new MyWrapNavigatorAdapter(categories, (ViewPager) pager2));
              MagicIndicator magic_indicator = (MagicIndicator) findViewCached(R.id.magic_indicator);
              magic_indicator.setNavigator((IPagerNavigator) navigator);
              ViewPagerHelper.bind((MagicIndicator) findViewCached(R.id.magic_indicator), (CustomViewPager) findViewCached(R.id.pager));

              LoadingLayout loading_frame = (LoadingLayout) findViewCached(R.id.loading_frame);
              loading_frame.setVisibility(View.GONE);

              PullToRefreshLayout root_ptr_layout = (PullToRefreshLayout) findViewCached(R.id.root_ptr_layout);
              root_ptr_layout.setRefreshing(false);
              return;
            }
            ((LoadingLayout) findViewCached(R.id.loading_frame)).failedLoading(t.errmsg, t.errcode);
          }

          @Override
          public void onError(Throwable e1) {
            super.onError(e1);
            ((LoadingLayout) findViewCached(R.id.loading_frame)).failedLoading("找不到网络了\n“别紧张，试试看刷新页面”", 404);
          }

        });
  }

  private final class GoodsKindAdapter extends BaseQuickAdapter<NavigationRet, BaseViewHolder> {
    protected void bindItem(final BaseViewHolder helper, final NavigationRet item) {
      TextView tv = (TextView) helper.getView(R.id.tv);
      tv.setText(item.getTitle());
      SimpleDraweeView sdv = (SimpleDraweeView) helper.getView(R.id.sdv);
      sdv.setImageURI(item.getImgUrl());
      helper.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          if (UserPrefs.isLoggedIn()) {
            WebSchemeRedirect.Companion.handleSchemeString((Activity) PingDuoDuoListUI.this,
                item.getScheme(), true);
          } else {
            LoginUI.launcher.start((Context) PingDuoDuoListUI.this, "", false);
          }
        }
      });
    }

    @Override
    public void convert(BaseViewHolder helper, NavigationRet item) {
      bindItem(helper, item);
    }

    public GoodsKindAdapter(List<? extends NavigationRet> tempData) {
      super(R.layout.item_goods_kind, (List<NavigationRet>) tempData);
    }
  }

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
          appBarLayout.setExpanded(true, false);
        }
      });
      return (Fragment) fragment;
    }

    @Override
    public int getCount() {
      return categoryList.size();
    }

    public CategoryPagerAdapter(FragmentManager fm) {
      super(fm);
    }

  }

  @Override
  public View findViewCached(int i) {
    if (viewCache == null) viewCache = new HashMap();
    View contentView = (View) viewCache.get(Integer.valueOf(i));
    if (contentView == null) {
      contentView = findViewById(i);
      viewCache.put(Integer.valueOf(i), contentView);
    }
    return contentView;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pinduoduo_category_detail);
    loadAllData();
    initViews();
  }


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
        CategoryDetailCache.CategoryDetailData cache1 = new CategoryDetailCache.CategoryDetailData();
        cache1.setCategoryName("2");
        String categoryId = bean.getCategoryId();
        cache1.setCategoryId(categoryId);
        caches.add(cache1);
      }
    }
    CategoryDetailCache.INSTANCE.removeAllFromCache(caches);
  }
}
