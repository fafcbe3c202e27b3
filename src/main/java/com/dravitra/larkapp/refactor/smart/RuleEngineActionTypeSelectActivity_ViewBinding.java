/*
 * Binds the views of RuleEngineActionTypeSelectActivity. The recycler view is looked up by id and assigned to the
 * activity's field, and unbind clears it again.
 * The one-argument constructor searches the activity window's decor view.
 */
package com.dravitra.larkapp.refactor.smart;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class RuleEngineActionTypeSelectActivity_ViewBinding implements Unbinder {
    private RuleEngineActionTypeSelectActivity target;

    @UiThread
    public RuleEngineActionTypeSelectActivity_ViewBinding(RuleEngineActionTypeSelectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RuleEngineActionTypeSelectActivity_ViewBinding(RuleEngineActionTypeSelectActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RuleEngineActionTypeSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
