// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): an item of a list with several item layouts.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
