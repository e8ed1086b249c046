/*
 * Inflates the goods-detail header into itself. setData then fills the image and the earn-button
 * label, and routes each of the three button clicks to one ItemClickListener method.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.bean.GoodsDetailRet;

/**
 * 商品详情顶部：商品大图，下面是“立即购买”“存钱说明”和分享赚钱三个按钮
 */
public class GoodsDetailTop extends LinearLayout {

    public interface ItemClickListener {
        void onBuyClick();

        void onSaveClick();

        void onEarnClick();
    }

    public GoodsDetailTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's views directly under this LinearLayout, which is
        // made vertical first.
        LayoutInflater.from(context).inflate(R.layout.view_goods_detail_top, this, true);
    }

    /**
     * listener is called directly on every click, so it must be non-null; calling setData again
     * replaces all three click handlers and the shown data, and shareBtn becomes the earn button's
     * text.
     */
    public void setData(GoodsDetailRet data, String shareBtn, final ItemClickListener listener) {
        ((SimpleDraweeView) findViewById(R.id.sdv_goods_image)).setImageURI(data.getImage());
        ((TextView) findViewById(R.id.tv_goods_earn)).setText(shareBtn);
        findViewById(R.id.tv_goods_buy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuyClick();
            }
        });
        findViewById(R.id.tv_goods_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSaveClick();
            }
        });
        findViewById(R.id.tv_goods_earn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEarnClick();
            }
        });
    }
}
