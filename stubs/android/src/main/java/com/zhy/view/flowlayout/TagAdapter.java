// Stand-in for zhy's TagAdapter (not served): the tags a TagFlowLayout shows, one view per item.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    private TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Shows the items again after the list changed. */
    public void notifyDataChanged() {
        if (layout != null) {
            layout.fill();
        }
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }
}
