/*
 * Maps each item's type to a layout: subclasses register pairs with addItemType, getItemViewType
 * reports the item's own type, and onCreateViewHolder inflates the registered layout.
 */
package com.jaltavo.xiaotemai.customview.refreshLayout;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 多种条目的列表适配器：每个条目按 getItemType() 取 addItemType 登记的布局
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // An unregistered type reads as 0 from SparseIntArray, which is not a layout id, so every
        // type must be added first; mContext is set before inflating so subclass code can use it.
        return (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(layouts.get(viewType), parent, false));
    }
}
