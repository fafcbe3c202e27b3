/*
 * Binds the AppBar with id appBar into ZigBeeLinkagePropertySetActivity's mAppBar field and clears
 * it on unbind. The one-argument constructor searches the window's decor view.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class ZigBeeLinkagePropertySetActivity_ViewBinding implements Unbinder {
    private ZigBeeLinkagePropertySetActivity target;

    @UiThread
    public ZigBeeLinkagePropertySetActivity_ViewBinding(ZigBeeLinkagePropertySetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZigBeeLinkagePropertySetActivity_ViewBinding(ZigBeeLinkagePropertySetActivity target, View source) {
        this.target = target;

        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'mAppBar'", AppBar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ZigBeeLinkagePropertySetActivity target = this.target;
        // A second unbind throws IllegalStateException, since target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAppBar = null;
    }
}
