/*
 * Connects DeviceMoreActivity to its layout: seven rows get debounced click listeners that call
 * the matching action method, and four of those rows plus tvRename are also stored in the
 * activity's fields for later visibility and text changes. Every clickable row is also kept in a
 * private field of this binding so unbind can remove its listener. unbind nulls the five activity
 * fields and all seven listeners, and throws if called a second time.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DeviceMoreActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks a binding that was already unbound.
   */
  private DeviceMoreActivity target;

  /**
   * Each of these holds a clickable row only so unbind can detach its listener.
   */
  private View shareView;

  private View resetView;

  private View infoView;

  private View createGroupView;

  private View renameView;

  private View deleteView;

  private View feedbackView;

  @UiThread
  public DeviceMoreActivity_ViewBinding(DeviceMoreActivity target) {
    // The decor view is the root for all lookups, so each id must be somewhere in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceMoreActivity_ViewBinding(final DeviceMoreActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a missing id is reported with both.
    target.shareDeviceView = view = Utils.findRequiredView(source, R.id.rl_shared, "field 'shareDeviceView' and method 'shareDevice'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareDevice();
      }
    });
    target.resetDeviceView = view = Utils.findRequiredView(source, R.id.rl_reset, "field 'resetDeviceView' and method 'resetDevice'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetDevice();
      }
    });
    // Display only; no listener is attached.
    target.tvRename = Utils.findRequiredViewAsType(source, R.id.tv_rename, "field 'tvRename'", TextView.class);
    target.dsnView = view = Utils.findRequiredView(source, R.id.rl_device_info, "field 'dsnView' and method 'deviceInfo'");
    infoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deviceInfo();
      }
    });
    target.rlCreateGroup = view = Utils.findRequiredView(source, R.id.rl_create_group, "field 'rlCreateGroup' and method 'createGroup'");
    createGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createGroup();
      }
    });
    // Rename, delete and feedback rows are click targets only; the activity has no fields for
    // them, so only this binding's private fields hold them.
    view = Utils.findRequiredView(source, R.id.rl_rename, "method 'renameDevice'");
    renameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.renameDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_delete, "method 'removeDevice'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_feedback_reply, "method 'feedbackReply'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedbackReply();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the five activity fields set in the constructor are cleared.
    target.shareDeviceView = null;
    target.resetDeviceView = null;
    target.tvRename = null;
    target.dsnView = null;
    target.rlCreateGroup = null;

    // Detaching listeners stops later clicks from calling into the unbound activity.
    shareView.setOnClickListener(null);
    shareView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    infoView.setOnClickListener(null);
    infoView = null;
    createGroupView.setOnClickListener(null);
    createGroupView = null;
    renameView.setOnClickListener(null);
    renameView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}
