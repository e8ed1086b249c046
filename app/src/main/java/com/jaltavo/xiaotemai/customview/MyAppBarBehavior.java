/*
 * App bar behavior whose drag callback always refuses drags, so touches on the bar itself cannot
 * scroll it.
 */
package com.jaltavo.xiaotemai.customview;

import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;

/**
 * 顶栏的行为：顶栏本身不能被拖动，只随下面列表的滚动收起、展开
 */
public class MyAppBarBehavior extends AppBarLayout.Behavior {
    public MyAppBarBehavior() {
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
    }
}
