/*
 * Binds SmartAddActivity's fields to views in its layout and attaches debounced click listeners
 * that call selectBg and onSave. unbind nulls the fields and detaches the listeners, and it may
 * run only once.
 */
package com.dravitra.larkapp.refactor.smart.add;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.dravitra.larkapp.R;

public class SmartAddActivity_ViewBinding implements Unbinder {
  private SmartAddActivity target;

  private View bgImageViewClick;

  private View saveClick;

  @UiThread
  public SmartAddActivity_ViewBinding(SmartAddActivity target) {
    // With no root given, the activity's decor view is searched, which covers its whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmartAddActivity_ViewBinding(final SmartAddActivity target, View source) {
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.smart_add_name_et, "field 'mEditText'", EditText.class);
    target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.smart_add_state_sb, "field 'mSwitchButton'", SwitchButton.class);
    target.mActionTextView = Utils.findRequiredViewAsType(source, R.id.smart_action_tv, "field 'mActionTextView'", TextView.class);
    View view;
    // One lookup serves both the mBgImageView field and its click handler.
    view = Utils.findRequiredView(source, R.id.smart_bg, "field 'mBgImageView' and method 'selectBg'");
    target.mBgImageView = Utils.castView(view, R.id.smart_bg, "field 'mBgImageView'", ImageView.class);
    // Views that carry listeners are kept so unbind can detach them after the fields are nulled.
    bgImageViewClick = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so a double tap does not
    // start two saves or two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectBg();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'onSave'");
    saveClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartAddActivity target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mSwitchButton = null;
    target.mActionTextView = null;
    target.mBgImageView = null;

    bgImageViewClick.setOnClickListener(null);
    bgImageViewClick = null;
    saveClick.setOnClickListener(null);
    saveClick = null;
  }
}
