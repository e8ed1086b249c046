/*
 * Four-tab sort header for a goods list, bound to a list of TypeData whose entries each carry a
 * selected flag and an order object with its own flag. setTypeList copies those flags onto fixed
 * tab views and installs click handlers. A click goes through setState, which clears every
 * selection, marks one entry and rebuilds the views by calling setTypeList again. getType and
 * getOrder turn the selected entry into the strings a caller reads, and the optional listener is
 * told after each change so it can read them.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.StatEvent;
import com.jaltavo.xiaotemai.bean.TypeData;
import com.jaltavo.xiaotemai.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * <pre>
 *    desc   : 商店header栏目选择器
 * </pre>
 */

public final class TypeSelectorLayout extends LinearLayout {

    public TypeSelectorLayout(Context context) {
        super(context);
        init();
    }

    public TypeSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypeSelectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * setState hands this same list back to setTypeList, so after a click the handlers and getters
     * share one list object.
     */
    private ArrayList<TypeData> typeList = new ArrayList<>();

    private TypeClickListener typeClickListener;

    public final String getType() {
        for (TypeData data : typeList) {
            if (data.isSelected()) {
                return data.getType();
            }
        }

        // With no entry selected, including an empty list, the default type is returned.
        return "synthesize";
    }

    public final String getOrder() {
        for (TypeData data : typeList) {
            if (data.isSelected()) {
                // Example: price selected with its order flag off gives asc, and a second tap on
                // price flips the flag and gives desc. Sale yields desc either way, and no
                // selection also yields desc.
                if (data.getOrder().isSelected()) {
                    return "desc";
                } else {
                    return TextUtils.equals(data.getType(), "sale")?"desc":"asc";
                }
            }
        }

        return "desc";
    }

    /**
     * Throws if position is outside the list; it changes the entries in place and then re-renders
     * everything, including fresh click handlers.
     */
    public final void setState(int position, boolean state) {
        this.clearState();
        typeList.get(position).setSelected(true);
        typeList.get(position).getOrder().setSelected(state);
        setTypeList(typeList);
    }

    public final void setTypeClickListener(TypeClickListener listener) {
        // Only the first non-null listener is kept; later calls are ignored while one is set.
        if (typeClickListener == null) {
            this.typeClickListener = listener;
        }
    }

    public final void setTypeList(final ArrayList<TypeData> typeList) {
        this.typeList = typeList;
        TextView textView = this.findViewById(R.id.tv_type_synthesize);
        // Indices 0 to 3 fix which entry drives which tab; a list with fewer than four entries
        // throws here.
        textView.setSelected(typeList.get(0).isSelected());
        textView = this.findViewById(R.id.tv_type_sale);
        textView.setSelected(typeList.get(1).isSelected());
        textView = this.findViewById(R.id.tv_type_price);
        textView.setSelected(typeList.get(2).isSelected());
        textView = this.findViewById(R.id.tv_type_ticket);
        textView.setSelected(typeList.get(3).isSelected());
        ImageView imageView = this.findViewById(R.id.iv_type_synthesize);
        // Each arrow mirrors its entry's order flag, separately from the tab text.
        imageView.setSelected(typeList.get(0).getOrder().isSelected());
        imageView = this.findViewById(R.id.iv_type_sale);
        imageView.setSelected(typeList.get(1).getOrder().isSelected());
        imageView = this.findViewById(R.id.iv_type_price);
        imageView.setSelected(typeList.get(2).getOrder().isSelected());
        imageView = this.findViewById(R.id.iv_type_price);
        // Only the price and ticket arrows are forced visible; the other two keep whatever
        // visibility the layout gives them.
        imageView.setVisibility(View.VISIBLE);
        imageView = this.findViewById(R.id.iv_type_ticket);
        imageView.setSelected(typeList.get(3).getOrder().isSelected());
        imageView = this.findViewById(R.id.iv_type_ticket);
        imageView.setVisibility(View.VISIBLE);
        this.findViewById(R.id.ll_type_synthesize).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Synthesize and sale ignore taps while already selected, since their order is
                // fixed: selecting them here always sets the order flag on.
                if (!typeList.get(0).isSelected()) {
                    TypeSelectorLayout.this.noResponse();
                    TypeSelectorLayout.this.setState(0, true);
                    TypeSelectorLayout.TypeClickListener listener = TypeSelectorLayout.this.typeClickListener;
                    if (listener != null) {
                        // The listener runs after setState, so getType and getOrder already
                        // reflect the new tab.
                        listener.onTypeClickListener();
                    }

                    // Logs an analytics event with the tab index as its parameter.
                    MobclickAgent.onEvent(TypeSelectorLayout.this.getContext(), StatEvent.goodslist_type_click.getEventId(), StatEvent.goodslist_type_click.toParamMap("0"));
                }

            }
        });
        this.findViewById(R.id.ll_type_sale).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!typeList.get(1).isSelected()) {
                    TypeSelectorLayout.this.noResponse();
                    TypeSelectorLayout.this.setState(1, true);
                    TypeSelectorLayout.TypeClickListener listener = TypeSelectorLayout.this.typeClickListener;
                    if (listener != null) {
                        listener.onTypeClickListener();
                    }

                    MobclickAgent.onEvent(TypeSelectorLayout.this.getContext(), StatEvent.goodslist_type_click.getEventId(), StatEvent.goodslist_type_click.toParamMap("1"));
                }

            }
        });
        this.findViewById(R.id.ll_type_price).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Price and ticket react to every tap, unlike the first two tabs.
                TypeSelectorLayout.this.noResponse();
                if (typeList.get(2).isSelected()) {
                    // Tapping the already selected tab flips its order flag.
                    TypeSelectorLayout.this.setState(2, !typeList.get(2).getOrder().isSelected());
                    TypeSelectorLayout.TypeClickListener listener = TypeSelectorLayout.this.typeClickListener;
                    if (listener != null) {
                        listener.onTypeClickListener();
                    }

                    MobclickAgent.onEvent(TypeSelectorLayout.this.getContext(), StatEvent.goodslist_type_click.getEventId(), StatEvent.goodslist_type_click.toParamMap("2"));
                } else {
                    // Switching to price keeps whatever order flag it held before, so returning to
                    // it restores its last direction.
                    TypeSelectorLayout.this.setState(2, typeList.get(2).getOrder().isSelected());
                    TypeSelectorLayout.TypeClickListener listener = TypeSelectorLayout.this.typeClickListener;
                    if (listener != null) {
                        listener.onTypeClickListener();
                    }

                    MobclickAgent.onEvent(TypeSelectorLayout.this.getContext(), StatEvent.goodslist_type_click.getEventId(), StatEvent.goodslist_type_click.toParamMap("2"));
                }

            }
        });
        this.findViewById(R.id.ll_type_ticket).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Same toggle-or-restore rule as price, for index 3.
                TypeSelectorLayout.this.noResponse();
                if (typeList.get(3).isSelected()) {
                    TypeSelectorLayout.this.setState(3, !typeList.get(3).getOrder().isSelected());
                    TypeSelectorLayout.TypeClickListener listener = TypeSelectorLayout.this.typeClickListener;
                    if (listener != null) {
                        listener.onTypeClickListener();
                    }

                    MobclickAgent.onEvent(TypeSelectorLayout.this.getContext(), StatEvent.goodslist_type_click.getEventId(), StatEvent.goodslist_type_click.toParamMap("3"));
                } else {
                    TypeSelectorLayout.this.setState(3, typeList.get(3).getOrder().isSelected());
                    TypeSelectorLayout.TypeClickListener listener = TypeSelectorLayout.this.typeClickListener;
                    if (listener != null) {
                        listener.onTypeClickListener();
                    }

                    MobclickAgent.onEvent(TypeSelectorLayout.this.getContext(), StatEvent.goodslist_type_click.getEventId(), StatEvent.goodslist_type_click.toParamMap("3"));
                }

            }
        });
    }

    private final void init() {
    }

    private final void noResponse() {
        // Every tab, not just the tapped one, goes through CommonUtils.disableTemporarily before
        // the state changes.
        CommonUtils.disableTemporarily(getContext(), findViewById(R.id.ll_type_synthesize), false, 500L);
        CommonUtils.disableTemporarily(getContext(), findViewById(R.id.ll_type_sale), false, 500L);
        CommonUtils.disableTemporarily(getContext(), findViewById(R.id.ll_type_price), false, 500L);
        CommonUtils.disableTemporarily(getContext(), findViewById(R.id.ll_type_ticket), false, 500L);
    }

    private final void clearState() {
        // Resets only the tab flags; order flags stay, which is what lets price and ticket restore
        // their direction.
        for (TypeData data : typeList) {
            data.setSelected(false);
        }
    }

    public interface TypeClickListener {
        /**
         * <pre>
         *    desc   :  类型点击的监听
         * </pre>
         */
        void onTypeClickListener();
    }
}
