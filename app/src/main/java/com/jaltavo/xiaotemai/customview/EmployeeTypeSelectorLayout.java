/*
 * Two-tab selector driven by a shared TypeData list: setTypeList stores the caller's list, wires
 * the two tabs to indexes 0 and 1, and renders the selection. A click on the unselected tab
 * rewrites the selected flags in that same list, redraws, and notifies the listener. The listener
 * gets no arguments and reads the new choice from the list it passed in.
 */
package com.jaltavo.xiaotemai.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.bean.TypeData;

import java.util.ArrayList;

/**
 * 打工排行的榜单选择器（TypeSelectorLayout 的孪生）：全部 / 好友两个榜，点未选中的榜切过去；下面写着所选榜的时间范围
 */
public final class EmployeeTypeSelectorLayout extends LinearLayout {
    private ArrayList<TypeData> typeList = new ArrayList<>();
    private TypeClickListener typeClickListener;

    public EmployeeTypeSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first listener set is kept; later calls are ignored while one is already set.
     */
    public void setTypeClickListener(TypeClickListener listener) {
        if (typeClickListener == null) {
            this.typeClickListener = listener;
        }
    }

    /**
     * Needs at least two entries and the tab views already present as children, since bind and
     * showState look them up by id.
     */
    public void setTypeList(final ArrayList<TypeData> typeList) {
        this.typeList = typeList;
        bind(R.id.ll_employee_all, 0);
        bind(R.id.ll_employee_friend, 1);
        showState();
    }

    private void bind(int tabId, final int position) {
        findViewById(tabId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!typeList.get(position).isSelected()) {
                    for (TypeData data : typeList) {
                        data.setSelected(false);
                    }
                    typeList.get(position).setSelected(true);
                    showState();
                    if (typeClickListener != null) {
                        typeClickListener.onTypeClickListener();
                    }
                }
            }
        });
    }

    private void showState() {
        findViewById(R.id.tv_employee_all).setSelected(typeList.get(0).isSelected());
        findViewById(R.id.tv_employee_friend).setSelected(typeList.get(1).isSelected());
        // If neither entry is selected, the friend entry's time is shown.
        TypeData selected = typeList.get(0).isSelected() ? typeList.get(0) : typeList.get(1);
        ((TextView) findViewById(R.id.tv_employee_time)).setText(selected.getTime());
    }

    public interface TypeClickListener {
        void onTypeClickListener();
    }
}
