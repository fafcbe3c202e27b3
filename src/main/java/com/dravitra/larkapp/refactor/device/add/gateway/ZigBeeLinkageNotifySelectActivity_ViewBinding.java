/*
 * Binds the views of ZigBeeLinkageNotifySelectActivity. The recycler view and the app-bar right
 * text view are looked up by id and assigned to the activity's fields, and unbind clears them
 * again. The one-argument constructor searches the activity window's decor view.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class ZigBeeLinkageNotifySelectActivity_ViewBinding implements Unbinder {
    private ZigBeeLinkageNotifySelectActivity target;

    @UiThread
    public ZigBeeLinkageNotifySelectActivity_ViewBinding(ZigBeeLinkageNotifySelectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZigBeeLinkageNotifySelectActivity_ViewBinding(ZigBeeLinkageNotifySelectActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mSaveTextView = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mSaveTextView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ZigBeeLinkageNotifySelectActivity target = this.target;
        // unbind may run only once; a second call throws IllegalStateException because target is
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSaveTextView = null;
    }
}
