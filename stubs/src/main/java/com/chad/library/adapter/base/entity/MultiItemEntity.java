// Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves:
// the item of a BaseMultiItemQuickAdapter names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
