/*
 * Binds the views of ZigBeeLinkagePropertySetSingleFragment. The recycler view is looked up by id and assigned to the
 * fragment's field, and unbind clears it again.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class ZigBeeLinkagePropertySetSingleFragment_ViewBinding implements Unbinder {
    private ZigBeeLinkagePropertySetSingleFragment target;

    @UiThread
    public ZigBeeLinkagePropertySetSingleFragment_ViewBinding(ZigBeeLinkagePropertySetSingleFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ZigBeeLinkagePropertySetSingleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
