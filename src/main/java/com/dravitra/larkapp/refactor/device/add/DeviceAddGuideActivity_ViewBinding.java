/*
 * Connects DeviceAddGuideActivity's annotated fields and click handlers to the views of its
 * layout. The constructor looks up each required view by id and casts it to the field's type. For
 * the three clickable views it also installs debouncing listeners that call jump2Guide, handleNext
 * and handleConfirm. unbind reverses this exactly once, nulling the fields and removing the
 * listeners; a second call throws.
 */
package com.dravitra.larkapp.refactor.device.add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class DeviceAddGuideActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private DeviceAddGuideActivity target;

  /**
   * The clickable views are kept here so that unbind can remove their listeners after the target's
   * fields are cleared.
   */
  private View viewTvGuide;
  private View viewBtnBottom;
  private View viewLlConfirmConfig;

  @UiThread
  public DeviceAddGuideActivity_ViewBinding(DeviceAddGuideActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceAddGuideActivity_ViewBinding(final DeviceAddGuideActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw with the quoted description if an id is missing or has
    // another type, so the layout and the fields must stay in step.
    target.iv_device = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'iv_device'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_guide, "field 'textViewGuide' and method 'jump2Guide'");
    target.textViewGuide = Utils.castView(view, R.id.tv_guide, "field 'textViewGuide'", TextView.class);
    viewTvGuide = view;
    // The debouncing listener ignores clicks that come before the previous one has settled, so a
    // quick double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jump2Guide();
      }
    });
    target.textViewConfirmTips = Utils.findRequiredViewAsType(source, R.id.tv_confirm_tips, "field 'textViewConfirmTips'", TextView.class);
    target.imageViewConfirm = Utils.findRequiredViewAsType(source, R.id.ck_how_to_config, "field 'imageViewConfirm'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'textViewBottom' and method 'handleNext'");
    target.textViewBottom = Utils.castView(view, R.id.btn_bottom, "field 'textViewBottom'", TextView.class);
    viewBtnBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleNext();
      }
    });
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'mAppBar'", AppBar.class);
    target.tvMode = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'tvMode'", TextView.class);
    target.tvModeTips = Utils.findRequiredViewAsType(source, R.id.tv_mode_tips, "field 'tvModeTips'", TextView.class);
    // This container has no field and is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.ll_confirm_config, "method 'handleConfirm'");
    viewLlConfirmConfig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceAddGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_device = null;
    target.textViewGuide = null;
    target.textViewConfirmTips = null;
    target.imageViewConfirm = null;
    target.textViewBottom = null;
    target.mAppBar = null;
    target.tvMode = null;
    target.tvModeTips = null;

    // Clearing the listeners stops the views from holding handlers that reference the activity.
    viewTvGuide.setOnClickListener(null);
    viewTvGuide = null;
    viewBtnBottom.setOnClickListener(null);
    viewBtnBottom = null;
    viewLlConfirmConfig.setOnClickListener(null);
    viewLlConfirmConfig = null;
  }
}
