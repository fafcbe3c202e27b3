/*
 * Binds the views of RuleEnginePropertySetSingleFragment. The recycler view is looked up by id and assigned to the
 * fragment's field, and unbind clears it again.
 */
package com.dravitra.larkapp.refactor.smart;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class RuleEnginePropertySetSingleFragment_ViewBinding implements Unbinder {
    private RuleEnginePropertySetSingleFragment target;

    @UiThread
    public RuleEnginePropertySetSingleFragment_ViewBinding(RuleEnginePropertySetSingleFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RuleEnginePropertySetSingleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
