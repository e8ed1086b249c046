/*
 * An activity that shows a search bar over a tabbed pager of category pages. onCreate sets the
 * layout, then starts two independent requests: hot keys for the search hint and categories for
 * the tabs. It then sets up the views through initViews. When the category response succeeds, its
 * records are appended to categoryList, a FragmentStatePagerAdapter makes one
 * CheapCategoryFragment per record, and a CommonNavigator on the MagicIndicator shows the record
 * names bound to the pager. onDestroy asks CategoryDetailCache to drop an entry for every loaded
 * category id, and Companion.start sends users who are not logged in to LoginUI instead.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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

public final class TbCheapListUI extends ToolbarActivity {
    /**
     * Static holder for the launch helper, so callers write
     * TbCheapListUI.Companion.start(context).
     */
    public static final Companion Companion = new Companion();

    /**
     * Lazily created map from view id to View, filled by findViewCached.
     */
    private HashMap viewCache;
    /**
     * Grows by one entry per record in each successful category response; the pager adapter and
     * onDestroy both read it.
     */
    private ArrayList<CategoryRet.RecordsBean> categoryList;
    /**
     * Replaced wholesale by the hot-key response and handed to SearchUI on every search tap, so a
     * tap before the response arrives passes the empty list set in the constructor.
     */
    private ArrayList<String> searchHints;


    /**
     * Fires both requests without waiting; each callback updates its own views. The reload button
     * calls this again.
     */
    private final void loadData() {
        loadSearchHints();
        loadCategories();
    }

    private final void initViews() {
        setToolbarTitle("");
        RelativeLayout msgLayout = (RelativeLayout)this.findViewCached(R.id.rl_msg);
        // Hides the message area in the shared toolbar layout.
        msgLayout.setVisibility(View.GONE);
        EditText searchText = (EditText)this.findViewCached(R.id.et_search);
        // The field is made unclickable for text entry and not focusable by touch, so the keyboard
        // never opens here; taps go to the click listeners below, which open SearchUI.
        searchText.setClickable(false);
        searchText = (EditText)this.findViewCached(R.id.et_search);
        searchText.setFocusableInTouchMode(false);
        ((EditText)this.findViewCached(R.id.et_search)).setBackgroundResource(
                R.drawable.shape_white_left_radius69);
        ((LinearLayout)this.findViewCached(R.id.ll_search_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Passes the hint list as it stands at click time, plus an empty string.
                SearchUI.Companion.start((Context) TbCheapListUI.this,
                        TbCheapListUI.this.searchHints, "");
            }
        });
        ((EditText)this.findViewCached(R.id.et_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SearchUI.Companion.start((Context) TbCheapListUI.this,
                        TbCheapListUI.this.searchHints, "");
            }
        });
        LoadingLayout loadingLayout = (LoadingLayout)this.findViewCached(R.id.loading_frame);
        // Retry path: restarts the loading animation, then reruns both requests.
        loadingLayout.getReloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((LoadingLayout)TbCheapListUI.this.findViewCached(R.id.loading_frame)).startLoading();
                TbCheapListUI.this.loadData();
            }
        });
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout)this.findViewCached(
                R.id.root_ptr_layout);
        // Pull-to-refresh is turned off; the layout is only used to stop the refresh indicator
        // once categories load.
        refreshLayout.setEnabled(false);
    }

    private final void loadSearchHints() {
        RequestExecutor.execute(App.ApiHolder.getApiService().getHotKeys(), new ResponseObserver(this, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                // A non-zero errcode leaves both the hint and the list unchanged.
                if (t.errcode != 0) {
                    return;
                }
                // The response data is taken as the new hint list, which may be null; the null
                // check below covers that.
                TbCheapListUI.this.searchHints = (ArrayList)t.data;
                String hint;
                if (TbCheapListUI.this.searchHints != null && TbCheapListUI.this.searchHints.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    // Only the first hot key becomes the visible hint. Appending "" turns the
                    // element into a String, so a list like ["shoes", "bags"] gives the hint
                    // "shoes".
                    hint = builder.append(TbCheapListUI.this.searchHints.get(0)).append("").toString();
                } else {
                    hint = "";
                }

                EditText searchText = (EditText)TbCheapListUI.this.findViewCached(R.id.et_search);
                searchText.setHint((CharSequence)hint);
            }

            @Override
            public void onNext(Response o) {
                // Every emitted response goes through the same handler.
                handleResponse(o);
            }
        });
    }

    private final void loadCategories() {
        RequestExecutor.execute(App.ApiHolder.getApiService().getQingSouCategories(), new ResponseObserver(this, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                // errcode 0 is the only success path; anything else shows the failure view.
                if (t.errcode == 0) {
                    ArrayList categoryNames = new ArrayList();
                    Object data = t.data;

                    // Names are collected in response order, so the tab label at index i matches
                    // the page built from categoryList.get(i).
                    for (CategoryRet.RecordsBean categoryBean : (Iterable<CategoryRet.RecordsBean>) data) {
                        categoryNames.add(categoryBean.getName());
                        TbCheapListUI.this.categoryList.add(categoryBean);
                    }

                    ViewPager pager = (ViewPager)TbCheapListUI.this.findViewCached(R.id.pager);
                    FragmentManager fragmentManager = TbCheapListUI.this.getSupportFragmentManager();
                    // The adapter is attached only after categoryList is filled, because getCount
                    // reads the list's size.
                    pager.setAdapter(TbCheapListUI.this.new CategoryPagerAdapter(fragmentManager));
                    CommonNavigator navigator = new CommonNavigator((Context)TbCheapListUI.this);
                    ViewPager navigatorPager = (ViewPager)TbCheapListUI.this.findViewCached(R.id.pager);
                    navigator.setAdapter((CommonNavigatorAdapter)(new MyWrapNavigatorAdapter(categoryNames, navigatorPager)));
                    MagicIndicator indicator = (MagicIndicator)TbCheapListUI.this.findViewCached(
                            R.id.magic_indicator);
                    indicator.setNavigator((IPagerNavigator)navigator);
                    // Binding keeps the indicator's selection and scroll in step with the pager
                    // swipes.
                    ViewPagerHelper.bind((MagicIndicator)TbCheapListUI.this.findViewCached(R.id.magic_indicator), (ViewPager)TbCheapListUI.this.findViewCached(R.id.pager));
                    LoadingLayout loadingLayout = (LoadingLayout)TbCheapListUI.this.findViewCached(R.id.loading_frame);
                    // Success hides the loading frame and clears any refresh spinner.
                    loadingLayout.setVisibility(View.GONE);
                    PullToRefreshLayout refreshLayout = (PullToRefreshLayout)TbCheapListUI.this.findViewCached(R.id.root_ptr_layout);
                    refreshLayout.setRefreshing(false);
                } else {
                    LoadingLayout loadingLayout = (LoadingLayout)TbCheapListUI.this.findViewCached(R.id.loading_frame);
                    // Shows the server's message and error code in the loading frame, which keeps
                    // its reload button for a retry.
                    loadingLayout.failedLoading(t.errmsg, t.errcode);
                }

            }

            @Override
            public void onError(Throwable t) {
                // A transport failure shows a fixed no-network message with code 404 instead of a
                // server message.
                super.onError(t);
                ((LoadingLayout)TbCheapListUI.this.findViewCached(R.id.loading_frame)).failedLoading("找不到网络了\n“别紧张，试试看刷新页面”",
                        404);
            }

            @Override
            public void onNext(Response o) {
                handleResponse(o);
            }
        });
    }

    @Override
    public View findViewCached(int id) {
        // Lazy creation means the map costs nothing until the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // An id missing from the layout stores null, so later calls miss the map and call
        // findViewById again.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_save_money);
        // The requests start before initViews. Their results arrive through callbacks, so the hint
        // and pager are set later.
        loadData();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Builds one cache key per loaded category, holding its id and the fixed name "2", and
        // passes them in one batch to removeAllFromCache.
        ArrayList categoryCache = new ArrayList();
        Iterator iterator = this.categoryList.iterator();

        while(iterator.hasNext()) {
            CategoryRet.RecordsBean bean = (CategoryRet.RecordsBean)iterator.next();
            CategoryDetailCache.CategoryDetailData categoryDetailData = new CategoryDetailCache.CategoryDetailData();
            categoryDetailData.setCategoryName("2");
            String categoryId = bean.getCategoryId();
            categoryDetailData.setCategoryId(categoryId);
            categoryCache.add(categoryDetailData);
        }

        CategoryDetailCache.INSTANCE.removeAllFromCache(categoryCache);
    }

                 public final class CategoryPagerAdapter extends FragmentStatePagerAdapter {
                     @Override
                     public Fragment getItem(int position) {
                         // The position indexes categoryList directly. Each page gets the category
                         // id and the fixed arguments "1", "" and null.
                         String categoryId = TbCheapListUI.this.categoryList.get(position).getCategoryId();
                         return CheapCategoryFragment.Companion.create(categoryId, "1", "", null);
                     }

                     @Override
                     public int getCount() {
                         // Zero until the category response succeeds, so the pager shows no pages
                         // before then.
                         return TbCheapListUI.this.categoryList.size();
                     }

                     public CategoryPagerAdapter(FragmentManager fm) {
                         super(fm);
                     }
                 }

                 public TbCheapListUI() {
                     // Both lists start out non-null, so the adapter, the click handlers and
                     // onDestroy can use them before any response arrives.
                     this.categoryList = new ArrayList();
                     this.searchHints = new ArrayList();
                 }

                 public static final class Companion {
                     public static void start(Context context) {
                         // The login check happens before launch. A user who is not logged in goes
                         // to LoginUI with an empty string and false, and this screen is not
                         // opened.
                         if (!UserPrefs.isLoggedIn()) {
                             LoginUI.launcher.start(context, "", false);
                         } else {
                             ActivityNavigator.startActivity(context, TbCheapListUI.class, false, null);
                         }

                     }

                     private Companion() {
                     }
                 }
             }
