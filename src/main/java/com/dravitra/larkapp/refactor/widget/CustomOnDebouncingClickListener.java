/*
 * Debounced click listener with a 500 ms per-view window that also records the adapter and
 * position of item clicks, so subclass handlers can read them.
 */
package com.dravitra.larkapp.refactor.widget;

import android.view.View;

import com.blankj.utilcode.util.ClickUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class CustomOnDebouncingClickListener extends ClickUtils.OnDebouncingClickListener {

    protected int position;
    protected BaseQuickAdapter adapter;

    public final void onClick(BaseQuickAdapter adapter, View view, int position) {
        this.adapter = adapter;
        this.position = position;
        onClick(view);
    }

    public CustomOnDebouncingClickListener() {
        super(false, 500L);
    }

}
