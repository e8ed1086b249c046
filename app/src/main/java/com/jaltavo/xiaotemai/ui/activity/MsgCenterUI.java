package com.jaltavo.xiaotemai.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.StatEvent;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.WebSchemeRedirect;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.MsgRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.customview.refreshLayout.PullToRefreshLayout;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.ActivityNavigator;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心
 */
public final class MsgCenterUI extends ToolbarActivity {
    public static final Companion Companion = new Companion();
    private HashMap viewCache;

    /**
     * Requests 20 messages for the page index held by ptrLayout. Refresh and load-more both call
     * this; the layout decides which page is asked for.
     */
    private final void loadMessages() {
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ptrLayout);

        RequestExecutor.execute(App.ApiHolder.getApiService().listPushMsg(pullToRefreshLayout.getPageIndex(), 20), new ResponseObserver(this, false) {
            @Override
            public void handleResponse(Response t) {
                super.handleResponse(t);
                // A server error shows the server's message and code in the list area.
                if (t.errcode != 0) {
                    ((PullToRefreshLayout) _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ptrLayout)).setError(t.errmsg, t.errcode);
                    return;
                }
                // errcode 0 is taken to mean data is present. The records and total go to the
                // layout, which handles appending and the end of the list.
                MsgRet data = (MsgRet) t.data;
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ptrLayout);
                pullToRefreshLayout.setResultData(data.getRecords(), data.getTotal());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ((PullToRefreshLayout) _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ptrLayout)).setError("找不到网络了" + "\n" + "“别紧张，试试看刷新页面”", 404);
            }

            @Override
            public void onNext(Response o) {
                handleResponse(o);
            }
        });
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View v = (View) this.viewCache.get(Integer.valueOf(id));
        if (v == null) {
            v = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), v);
        }
        return v;
    }

    /**
     * After closing, every message is marked read on the server. Local isRead changes from taps
     * are not sent anywhere else.
     */
    @Override
    public void finish() {
        super.finish();
        // the home screen outlives this one: it waits for the answer and shows the unread count again
        final HomeUI home = App.ApiHolder.getInstance().getHomeUI();
        // The observer is tied to the home screen when one exists, otherwise to this finishing
        // activity.
        RequestExecutor.execute(App.ApiHolder.getApiService().readAllPushMsg(), new ResponseObserver<MsgRet>(home != null ? home : this, false) {
            @Override
            public void handleResponse(Response<MsgRet> t) {
                super.handleResponse(t);
                if (home != null) {
                    home.loadUnreadCount();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_pull_to_refresh);
        setToolbarTitle("消息中心");
        setToolbarColor(R.color.red_ff5944);
        loadMessages();
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ptrLayout);
        // The adapter starts empty; PullToRefreshLayout fills it through setResultData.
        Object adapter = new MsgAdapter((List) new ArrayList());
        pullToRefreshLayout.setAdapter((ToolbarActivity) this, (BaseQuickAdapter) adapter);
        ((PullToRefreshLayout) _$_findCachedViewById(R.id.ptrLayout)).setLoadMoreEndViewGone(true);
        ((PullToRefreshLayout) _$_findCachedViewById(R.id.ptrLayout)).setPtrListener((PullToRefreshLayout.OnPtrListener) new
                PullToRefreshLayout.OnPtrListener() {
                    @Override
                    public void onLoadMore() {
                        MsgCenterUI.this.loadMessages();
                    }

                    @Override
                    public void onRefresh() {
                        MsgCenterUI.this.loadMessages();
                    }
                });
        pullToRefreshLayout = (PullToRefreshLayout) _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ptrLayout);
        pullToRefreshLayout.setEnabled(false);
        ((PullToRefreshLayout) _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ptrLayout)).setEmptyRes(R.mipmap.peitu_wuxiaoxi3x,
                "暂时没有消息通知哦~");
    }

    public final class MsgAdapter extends BaseQuickAdapter {
        private final List<MsgRet.RecordsBean> messages;

        public MsgAdapter(List<? extends MsgRet.RecordsBean> tempData) {
            super(R.layout.item_msg, (List) tempData);
            messages = (List<MsgRet.RecordsBean>) tempData;
        }

        protected void convertItem(BaseViewHolder helper, final MsgRet.RecordsBean item) {
            ((SimpleDraweeView) helper.getView(R.id.iv_img)).setImageURI(item.getLogoImgUrl());
            View view = helper.getView(R.id.tv_title);
            ((TextView) view).setText(item.getMsgCodeTypeName());
            view = helper.getView(R.id.tv_time);
            ((TextView) view).setText(item.getMsgTimeFormat());
            view = helper.getView(R.id.tv_content);
            ((TextView) view).setText(item.getMsgContent());
            // isRead 0 means unread and shows the red dot. Any other value hides it with
            // INVISIBLE, so the row layout does not shift.
            if (item.getIsRead()==0) {
                view = helper.getView(R.id.tv_red_oval);
                view.setVisibility(View.VISIBLE);
            } else {
                view = helper.getView(R.id.tv_red_oval);
                view.setVisibility(View.INVISIBLE);
            }
            helper.itemView.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    // Only the local item is marked read and redrawn. The server learns of it in
                    // finish().
                    item.setIsRead(1);
                    notifyDataSetChanged();
                    // The message's jump protocol opens its target through the shared scheme
                    // router.
                    WebSchemeRedirect.Companion.handleSchemeString((Activity) MsgCenterUI.this,
                            item.getJumpProtocol(), true);
                }
            });
        }

        @Override
        public void convert(BaseViewHolder holder, Object o) {
            convertItem(holder, (MsgRet.RecordsBean) o);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * When logged out, the login screen opens and no msg_click event is recorded.
         */
        public static void openMsgCenter(Context context) {
            if (!UserPrefs.isLoggedIn()) {
                LoginUI.launcher.start(context, "", false);
                return;
            }
            MobclickAgent.onEvent(context, StatEvent.msg_click.getEventId());
            ActivityNavigator.startActivity(context, MsgCenterUI.class, false, null);
        }
    }
}
