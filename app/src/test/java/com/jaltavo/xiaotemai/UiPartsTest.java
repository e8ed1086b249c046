/*
 * Checks the app's custom views one at a time inside a bare Activity themed with AppTheme,
 * inflating the layouts that hold them and driving them through their public methods. idle(ms)
 * advances the main looper's clock and runs what is due, and show() and scrollToEnd() call it so
 * each assertion sees settled views. The PullToRefreshLayout tests record in refreshes and loads
 * the page index the layout holds at each callback, and compare those lists with the paging they
 * expect.
 */
package com.jaltavo.xiaotemai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaltavo.xiaotemai.bean.TypeData;
import com.jaltavo.xiaotemai.customview.QbbValidatorEtPassWord;
import com.jaltavo.xiaotemai.customview.QbbValidatorPhoneEt;
import com.jaltavo.xiaotemai.customview.TimeButton;
import com.jaltavo.xiaotemai.customview.TypeSelectorLayout;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiPartsTest {
    /**
     * Built fresh for each test in setUp; every layout is inflated from it.
     */
    private Activity activity;
    /**
     * Page indexes seen by onRefresh and onLoadMore, in call order.
     */
    private final List<Integer> refreshes = new ArrayList<>();
    private final List<Integer> loads = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Applied before any layout is inflated, so layouts using AppTheme's attributes resolve
        // against it.
        activity.setTheme(R.style.AppTheme);
    }

    private View show(int layout) {
        // Inflated with no parent, then made the content view, so findViewById on the activity
        // finds its children.
        View view = LayoutInflater.from(activity).inflate(layout, null);
        activity.setContentView(view);
        // Runs what inflating and attaching posted before the test looks at the views.
        idle(0);
        return view;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; 0 runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private PullToRefreshLayout list() {
        // The footer and status views that the tests look up by id come from this same layout.
        final PullToRefreshLayout ptr = (PullToRefreshLayout) show(R.layout.layout_pull_to_refresh).findViewById(R.id.ptrLayout);
        // One text row per String, so getAdapter().getData() holds exactly the strings passed to
        // setResultData.
        ptr.setAdapter(null, new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(android.R.id.text1, item);
            }
        });
        ptr.setPtrListener(new PullToRefreshLayout.OnPtrListener() {
            @Override
            public void onRefresh() {
                // getPageIndex is read when the callback fires, so the list shows which page the
                // layout is asking for, for example 2 on the first load-more.
                refreshes.add(ptr.getPageIndex());
            }

            @Override
            public void onLoadMore() {
                loads.add(ptr.getPageIndex());
            }
        });
        return ptr;
    }

    private static List<String> items(int from, int count) {
        List<String> items = new ArrayList<>();
        // items(20, 20) gives "item 20" through "item 39".
        for (int i = from; i < from + count; i++) {
            items.add("item " + i);
        }
        return items;
    }

    private static void scrollToEnd(PullToRefreshLayout ptr) {
        // Lets newly added rows be laid out before the scroll.
        idle(0);
        // Scrolls far past any content so the last row comes into view; the idle after runs
        // whatever the scroll set off.
        ptr.getRecyclerView().scrollBy(0, 100000);
        idle(0);
    }

    @Test
    public void pagesLoadOneAfterAnotherUpToTheTotal() {
        PullToRefreshLayout ptr = list();
        TextView footer = activity.findViewById(R.id.ptr_footer);
        // First page: 20 of 45 items.
        ptr.setResultData(items(0, 20), 45);
        assertEquals(20, ptr.getAdapter().getItemCount());
        assertTrue(ptr.getHaveMore());
        scrollToEnd(ptr);
        // The layout raised its page index to 2 before calling onLoadMore.
        assertEquals(Arrays.asList(2), loads);
        ptr.setResultData(items(20, 20), 45);
        assertEquals(40, ptr.getAdapter().getItemCount());
        // a failed page is asked for again
        scrollToEnd(ptr);
        // The failed request for page 3 puts the index back to 2, so the next scroll asks for 3
        // again and loads becomes [2, 3, 3].
        ptr.setError("找不到网络了", 404);
        assertEquals(2, ptr.getPageIndex());
        assertEquals("找不到网络了", footer.getText().toString());
        scrollToEnd(ptr);
        assertEquals(Arrays.asList(2, 3, 3), loads);
        // Items 40 to 44 bring the count to 45, the total, so no more pages are asked for and the
        // footer stays visible with its end text.
        ptr.setResultData(items(40, 5), 45);
        assertEquals("item 44", ptr.getAdapter().getData().get(44));
        assertFalse(ptr.getHaveMore());
        assertEquals("没有更多了", footer.getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());
        scrollToEnd(ptr);
        // Scrolling at the end no longer calls onLoadMore.
        assertEquals(3, loads.size());
    }

    @Test
    public void firstPageShowsEmptyOrErrorAndRetryRefreshesFromPageOne() {
        PullToRefreshLayout ptr = list();
        View status = activity.findViewById(R.id.ptr_status);
        TextView text = activity.findViewById(R.id.ptr_status_text);
        ptr.setEmptyRes(R.mipmap.peitu_wujieguo3x, "没有搜索结果");
        // An empty first page with total 0 shows the status view with the text given to
        // setEmptyRes.
        ptr.setResultData(items(0, 0), 0);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("没有搜索结果", text.getText().toString());

        // Whatever page the layout was on, retry restarts from page 1 and turns refreshing on.
        ptr.setPageIndex(3);
        ptr.getRetryBtn().performClick();
        assertEquals(Arrays.asList(1), refreshes);
        assertTrue(ptr.isRefreshing());
        // A failed refresh ends refreshing and shows the error in the same status view, while the
        // list stays empty.
        ptr.setError("服务器开小差了", 500);
        assertFalse(ptr.isRefreshing());
        assertEquals("服务器开小差了", text.getText().toString());
        assertEquals(0, ptr.getAdapter().getItemCount());

        // Data arriving after an error hides the status view.
        ptr.setResultData(items(0, 3), 3);
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(3, ptr.getAdapter().getItemCount());
    }

    @Test
    public void phoneFieldKeepsElevenDigitsAndToastsAWrongNumber() {
        QbbValidatorPhoneEt phone = show(R.layout.activity_login_by_phone).findViewById(R.id.loginQbbVEt);
        EditText input = phone.getQbbValidatorEt();
        View clear = phone.findViewById(R.id.qbbValidatorDelIv);
        assertEquals(View.GONE, clear.getVisibility());
        // Non-digits are dropped as they are typed: the letter and the space leave "1380013".
        input.setText("138a 0013");
        assertEquals("1380013", input.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Eleven digits beginning with 1 give no toast; the same length beginning with 2 gives
        // one.
        input.setText("13800138000");
        assertEquals(0, ShadowToast.shownToastCount());
        input.setText("23800138000");
        assertEquals("手机号不正确！", ShadowToast.getTextOfLatestToast());
        clear.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void passwordFieldOffersClearingOnlyWhenFilled() {
        QbbValidatorEtPassWord password = show(R.layout.activity_set_pwd).findViewById(R.id.loginQbbPwd);
        View clear = password.findViewById(R.id.qbbValidatorDelIv);
        // This field hides its clear icon as INVISIBLE, not GONE as the phone field does, so the
        // icon keeps its space while the field is empty.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        password.getQbbValidatorEt().setText("abc123");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", password.getQbbValidatorEt().getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void timeButtonCountsDownThenOffersToAskAgain() {
        TimeButton button = show(R.layout.activity_verify_phone).findViewById(R.id.loginTimeBtn);
        // setTextBefore returns the button, so setLength chains onto it; the length is in
        // milliseconds.
        button.setTextBefore("获取验证码").setLength(3000);
        assertEquals("获取验证码", button.getText().toString());
        button.startTime();
        assertFalse(button.isEnabled());
        // 3000 − 1000 ms leaves 2 s, shown as "2s重新获取".
        idle(1000);
        assertEquals("2s重新获取", button.getText().toString());
        // At 3500 ms the 3000 ms countdown is over, so the button is enabled again with the retry
        // text.
        idle(2500);
        assertTrue(button.isEnabled());
        assertEquals("重新获取", button.getText().toString());
    }

    @Test
    public void typeSelectorSwitchesTypeAndPriceOrder() {
        TypeSelectorLayout selector = (TypeSelectorLayout) show(R.layout.layout_type_selector);
        // Only the first entry starts selected, so getType begins as "synthesize".
        ArrayList<TypeData> types = new ArrayList<>(Arrays.asList(new TypeData(true, false, "synthesize"),
                new TypeData(false, false, "sale"), new TypeData(false, false, "price"), new TypeData(false, false, "ticket")));
        final int[] clicks = {0};
        selector.setTypeList(types);
        selector.setTypeClickListener(() -> clicks[0]++);
        assertEquals("synthesize", selector.getType());

        // Selecting price starts in ascending order.
        selector.findViewById(R.id.ll_type_price).performClick();
        assertEquals("price asc", selector.getType() + " " + selector.getOrder());
        assertTrue(selector.findViewById(R.id.tv_type_price).isSelected());
        assertFalse(selector.findViewById(R.id.tv_type_synthesize).isSelected());
        int ascArrow = priceArrowColor(selector);
        // A second click on the already selected price tab turns the order to desc and changes the
        // arrow's colour.
        selector.findViewById(R.id.ll_type_price).performClick();
        assertEquals("price desc", selector.getType() + " " + selector.getOrder());
        assertNotEquals(ascArrow, priceArrowColor(selector));
        selector.findViewById(R.id.ll_type_sale).performClick();
        // Sale takes desc order.
        assertEquals("sale desc", selector.getType() + " " + selector.getOrder());
        // a selected sale or synthesize tab is not clicked again
        selector.findViewById(R.id.ll_type_sale).performClick();
        // Three listener calls, two for price and one for sale: price is the tab that reacts to a
        // repeated click.
        assertEquals(3, clicks[0]);
    }

    /** The colour the price order's arrow shows in its present state. */
    private static int priceArrowColor(View selector) {
        // getCurrent gives the drawable that the arrow's present state selects; the cast requires
        // it to be a GradientDrawable.
        Drawable arrow = ((ImageView) selector.findViewById(R.id.iv_type_price)).getDrawable().getCurrent();
        return ((GradientDrawable) arrow).getColor().getDefaultColor();
    }
}
