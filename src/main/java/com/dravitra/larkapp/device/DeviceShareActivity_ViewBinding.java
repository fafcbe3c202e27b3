/*
 * Connects the tv_add view of a DeviceShareActivity to its addShare method through ButterKnife's
 * debouncing click listener. When no source view is given, it searches from the window's decor
 * view. unbind removes the listener and drops both references, and it may run only once.
 */
package com.dravitra.larkapp.device;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DeviceShareActivity_ViewBinding implements Unbinder {
  private DeviceShareActivity target;

  private View tvAddView;

  @UiThread
  public DeviceShareActivity_ViewBinding(DeviceShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceShareActivity_ViewBinding(final DeviceShareActivity target, View source) {
    this.target = target;

    View view;
    // Throws, with a message naming addShare, when source has no tv_add view.
    view = Utils.findRequiredView(source, R.id.tv_add, "method 'addShare'");
    tvAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The first unbind clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvAddView.setOnClickListener(null);
    tvAddView = null;
  }
}
