/*
 * Wires SmartEditActivity's views and click handlers on top of the base editor bindings, and
 * releases them in unbind. The one-argument constructor uses the window's decor view as the lookup
 * root. smart_bg is bound both as mBgImageView and as the selectBg click target. smart_delete only
 * gets a click handler, for deleteSmart. Both handlers use debouncing listeners.
 */
package com.dravitra.larkapp.refactor.smart.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity_ViewBinding;

public class SmartEditActivity_ViewBinding extends GroupEditActivity_ViewBinding {
    private SmartEditActivity target;

    private View smartBgView;

    private View smartDeleteView;

    @UiThread
    public SmartEditActivity_ViewBinding(SmartEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmartEditActivity_ViewBinding(SmartEditActivity target, View source) {
        // Base bindings run first, so inherited fields are set before this class adds its own.
        super(target, source);

        this.target = target;

        target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.smart_add_state_sb, "field 'mSwitchButton'", SwitchButton.class);
        target.mActionTextView = Utils.findRequiredViewAsType(source, R.id.smart_action_tv, "field 'mActionTextView'", TextView.class);

        // One lookup serves both the field and the click handler. A missing view fails here with
        // the quoted description.
        View view = Utils.findRequiredView(source, R.id.smart_bg, "field 'mBgImageView' and method 'selectBg'");
        target.mBgImageView = Utils.castView(view, R.id.smart_bg, "field 'mBgImageView'", ImageView.class);
        smartBgView = view;
        smartBgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectBg();
            }
        });

        smartDeleteView = Utils.findRequiredView(source, R.id.smart_delete, "method 'deleteSmart'");
        smartDeleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteSmart();
            }
        });
    }

    @Override
    public void unbind() {
        SmartEditActivity target = this.target;
        // A second unbind fails fast instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields and listeners are cleared so the views no longer point back at the activity. The
        // base class then unbinds its part last.
        target.mSwitchButton = null;
        target.mActionTextView = null;
        target.mBgImageView = null;

        smartBgView.setOnClickListener(null);
        smartBgView = null;

        smartDeleteView.setOnClickListener(null);
        smartDeleteView = null;

        super.unbind();
    }
}
