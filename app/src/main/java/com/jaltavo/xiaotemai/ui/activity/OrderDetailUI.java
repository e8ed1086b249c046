/*
 * Shows one order's details on screen. The static Launcher checks login and a non-empty order id,
 * then starts this activity with the id in an "orderId" extra. onCreate sets the layout and calls
 * loadOrderDetail, which reads that extra, sends the order request through RequestExecutor and
 * fills the views from the OrderRet in the observer's callback. Every view lookup goes through
 * _$_findCachedViewById, which keeps findViewById results in viewCache for the activity's
 * lifetime. The loading frame's reload button calls loadOrderDetail again, so that method runs
 * once per load and re-fills the same views each time.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.api.RequestExecutor;
import com.jaltavo.xiaotemai.api.ResponseObserver;
import com.jaltavo.xiaotemai.bean.OrderRet;
import com.jaltavo.xiaotemai.bean.Response;
import com.jaltavo.xiaotemai.customview.CenterImageSpan;
import com.jaltavo.xiaotemai.customview.LoadingLayout;
import com.jaltavo.xiaotemai.ui.activity.login.LoginUI;
import com.jaltavo.xiaotemai.util.DateUtils;
import com.jaltavo.xiaotemai.util.KefuHelper;
import com.jaltavo.xiaotemai.util.UserPrefs;

import java.util.Date;
import java.util.HashMap;

public final class OrderDetailUI extends ToolbarActivity {
    /**
     * The only Launcher instance; the private constructor means callers reach openOrderDetail
     * through this field.
     */
    public static final Launcher Companion = new Launcher();
    /**
     * Raw map from boxed view id to View, created on the first lookup and never cleared.
     */
    private HashMap viewCache;

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A missing id is stored as null, which this get cannot tell apart from an absent entry,
        // so such an id is searched again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public final void loadOrderDetail(){
        // Launcher puts this extra before starting the activity; the id is read again on each
        // reload.
        String orderId = this.getIntent().getStringExtra("orderId");

        // onNext casts each emitted item to Response and forwards it to handleResponse, so
        // successful results and server errors both end up there, while transport failures go to
        // onError.
        RequestExecutor.execute(App.ApiHolder.getApiService().getOrder(orderId),new ResponseObserver(this, false, true) {
            @Override
            public void handleResponse(Response t) {
                // A non-zero errcode shows errmsg and the code in the loading frame and stops
                // before any order field is read. Code 0 hides the frame to reveal the filled
                // content.
                super.handleResponse(t);
                if (t.errcode != 0) {
                    ((LoadingLayout)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.loading_frame)).failedLoading(t.errmsg, t.errcode);
                    return;
                } else {
                    LoadingLayout loadingLayout = (LoadingLayout)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.loading_frame);
                    loadingLayout.setVisibility(View.GONE);
                }

                OrderRet data = (OrderRet)t.data;
                statusUpdate:{
                    View lineView;
                    int lineColor;
                    lineColorUpdate:{
                        TextView tv2Label;
                        String tv2Text;
                        switch(data.getStatus()) {
                            case 0:
                                TextView label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_status);
                                label.setText("待存入");
                                ((ImageView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.iv_1)).setImageResource(com.jaltavo.xiaotemai.R.mipmap.jindu_daicunru);
                                label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_1);
                                label.setText("待存入");
                                ((TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_1)).setTextColor(getResources().getColor(com.jaltavo.xiaotemai.R.color.txt_666));
                                ((ImageView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.iv_2)).setImageResource(com.jaltavo.xiaotemai.R.mipmap.jindu_weicunru);
                                label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_2);
                                label.setText("已存入");
                                ((TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_2)).setTextColor(getResources().getColor(com.jaltavo.xiaotemai.R.color.txt_999));
                                lineView = _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.v_line);
                                lineColor = getResources().getColor(com.jaltavo.xiaotemai.R.color.line_cfcfcf);
                                break lineColorUpdate;
                            case 1:
                                label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_status);
                                label.setText("已存入");
                                ((ImageView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.iv_1)).setImageResource(com.jaltavo.xiaotemai.R.mipmap.jindu_daicunru);
                                label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_1);
                                label.setText("待存入");
                                ((TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_1)).setTextColor(getResources().getColor(com.jaltavo.xiaotemai.R.color.txt_666));
                                ((ImageView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.iv_2)).setImageResource(com.jaltavo.xiaotemai.R.mipmap.jindu_yicunru1);
                                tv2Label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_2);
                                tv2Text = "已存入";
                                // Leaving the switch normally, not by a labelled break, is what
                                // runs the shared tv_2 and line code below.
                                break;
                            case 2:
                                label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_status);
                                label.setText("失效");
                                ((ImageView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.iv_1)).setImageResource(com.jaltavo.xiaotemai.R.mipmap.jindu_daicunru);
                                label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_1);
                                label.setText("待存入");
                                ((TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_1)).setTextColor(getResources().getColor(com.jaltavo.xiaotemai.R.color.txt_666));
                                ((ImageView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.iv_2)).setImageResource(com.jaltavo.xiaotemai.R.mipmap.jindu_shixiao);
                                tv2Label = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_2);
                                tv2Text = "失效";
                                break;
                            default:
                                break statusUpdate;
                        }
                        tv2Label.setText(tv2Text);
                        ((TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_2)).setTextColor(getResources().getColor(com.jaltavo.xiaotemai.R.color.txt_666));
                        lineView = _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.v_line);
                        lineColor = getResources().getColor(com.jaltavo.xiaotemai.R.color.line_fe9576);
                    }
                    lineView.setBackgroundColor(lineColor);
                }
                // The same price is shown twice, with a currency sign in front and a unit after. A
                // price that prints as 12.5 gives "￥12.5" and "12.5元".
                String price = "￥" + data.getPrice();
                TextView priceView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_price);
                priceView.setText(price);
                priceView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_price2);
                priceView.setText(String.valueOf(data.getPrice()) + "元");

                // Only the first goods entry is shown. An empty list or a null first element
                // leaves the image and title as they were.
                if(!data.getGoodses().isEmpty() && data.getGoodses().get(0) != null){
                    ((SimpleDraweeView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.sdv_img)).setImageURI(((OrderRet.GoodsesBean)data.getGoodses().get(0)).getGoodsImg());
                    // Order type 1 and order type 4 each get their own mipmap badge, and every
                    // other type falls back to a third one.
                    int icon = data.getOrderType() == 1?com.jaltavo.xiaotemai.R.mipmap.icon_detail_taobao3x:(data.getOrderType() == 4?com.jaltavo.xiaotemai.R.mipmap.pinduoduo3x:com.jaltavo.xiaotemai.R.mipmap.icon_detail_tmall3x);
                    CenterImageSpan taoBaoIcon = new CenterImageSpan(OrderDetailUI.this, icon, ImageSpan.ALIGN_BASELINE);
                    // The leading asterisk is a placeholder character. The span over index 0 to 1
                    // draws the badge in its place, and the space keeps it apart from the title.
                    CharSequence titleText = (CharSequence)("* " + ((OrderRet.GoodsesBean)data.getGoodses().get(0)).getGoodsTitle());
                    SpannableString titleSpan = new SpannableString(titleText);
                    // With INCLUSIVE_EXCLUSIVE, text inserted at index 0 would join the span, but
                    // text after the badge stays plain.
                    titleSpan.setSpan(taoBaoIcon, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    TextView titleView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_title);
                    titleView.setText((CharSequence)titleSpan);
                }

                TextView infoView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_store_name);
                infoView.setText(data.getStoreName());
                infoView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_order_id);
                infoView.setText(data.getOrderNum().toString());
                infoView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_createtime);
                // getCreateTime is passed to Date(long), so it is read as milliseconds since the
                // epoch before it is formatted to second precision.
                infoView.setText(DateUtils.formatDate( new Date(data.getCreateTime()),"yyyy-MM-dd HH:mm:ss"));
                if(data.getRebateState() != -1){
                    LinearLayout redbagContainer;
                    TextView redbagView;
                    TextView stateView;
                    int bg;
                    redbagContainer = (LinearLayout)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ll_redbag_container);
                    redbagContainer.setVisibility(View.VISIBLE);
                    redbagView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag);
                    redbagView.setText(data.getRebatePrice() + "元");
                    // States 0, 1 and 2 each set the state label's text, colour and background
                    // drawable. Any other state leaves that label as the layout or an earlier load
                    // left it.
                    switch (data.getRebateState()){
                        case 0 :
                            redbagView = (TextView) _$_findCachedViewById(R.id.tv_redbag_state);
                            redbagView.setText("发放中");
                            ((TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag_state)).setTextColor(getResources().getColor(com.jaltavo.xiaotemai.R.color.cff002b));
                            stateView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag_state);
                            bg = com.jaltavo.xiaotemai.R.drawable.redbag_state_bg1;
                            stateView.setBackgroundResource(bg);
                            break;
                        case 1 :
                            redbagView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag_state);
                            redbagView.setText("已到账");
                            ((TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag_state)).setTextColor(getResources().getColor(com.jaltavo.xiaotemai.R.color.c01b908));
                            stateView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag_state);
                            bg = com.jaltavo.xiaotemai.R.drawable.redbag_state_bg2;
                            stateView.setBackgroundResource(bg);
                            break;
                        case 2 :
                            redbagView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag_state);
                            redbagView.setText("已失效");
                            ((TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag_state)).setTextColor(getResources().getColor(com.jaltavo.xiaotemai.R.color.txt_ccc));
                            stateView = (TextView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.tv_redbag_state);
                            bg = com.jaltavo.xiaotemai.R.drawable.redbag_state_bg3;
                            stateView.setBackgroundResource(bg);
                            break;
                    }
                    // Returning here keeps the hide step below from undoing the visible row.
                    return;
                }
                LinearLayout redbagContainer = (LinearLayout)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.ll_redbag_container);
                redbagContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable t) {
                // Every failure is reported with the same fixed network message and code 404,
                // whatever the Throwable was.
                super.onError(t);
                ((LoadingLayout)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.loading_frame)).failedLoading("找不到网络了" + "\n" + "“别紧张，试试看刷新页面”", 404);
            }

            @Override
            public void onNext(Object o) {
                this.handleResponse((Response) o);
            }
        });
        ((ImageView)_$_findCachedViewById(com.jaltavo.xiaotemai.R.id.iv_ask_kefu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                KefuHelper.openKefu((Activity)OrderDetailUI.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_order_detail);
        this.setToolbarTitle("订单详情");

        // The first load starts before the reload button is wired, but the observer only reports
        // back later, so a failed first load can still be retried.
        loadOrderDetail();

        LoadingLayout loadingLayout = (LoadingLayout)this._$_findCachedViewById(com.jaltavo.xiaotemai.R.id.loading_frame);
        loadingLayout.getReloadButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ((LoadingLayout) _$_findCachedViewById(com.jaltavo.xiaotemai.R.id.loading_frame)).startLoading();
                loadOrderDetail();
            }
        });
    }

    public static final class Launcher {
        public final void openOrderDetail(Context context, String orderId){
            // A signed-out user is sent to the login screen and the order id is not passed on, so
            // the caller has to open the order again after login.
            if(!UserPrefs.isLoggedIn()){
                LoginUI.launcher.start(context, "", false);
                return;
            }

            // An empty id opens nothing and gives no feedback.
            if (orderId.length() == 0) {
                return;
            } else {
                Intent intent = new Intent(context, OrderDetailUI.class);
                intent.putExtra("orderId", orderId);
                context.startActivity(intent);
                return;
            }
        }
        private Launcher() {
        }
    }
}
