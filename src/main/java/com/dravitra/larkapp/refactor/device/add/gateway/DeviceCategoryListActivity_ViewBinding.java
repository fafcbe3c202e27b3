/*
 * Stores the pager, indicator and scan button of the device category screen in the activity's
 * fields, and wires the two title-bar buttons to scanDsnCode and back. Each lookup throws if its
 * id is missing or the view has a different type. The views that got listeners are kept here so
 * that unbind can remove those listeners. The one-argument form searches under the window's decor
 * view.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DeviceCategoryListActivity_ViewBinding implements Unbinder {
  private DeviceCategoryListActivity target;

  private View scanDsnCodeView;
  private View backView;

  @UiThread
  public DeviceCategoryListActivity_ViewBinding(DeviceCategoryListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceCategoryListActivity_ViewBinding(final DeviceCategoryListActivity target,
      View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'magicIndicator'", MagicIndicator.class);
    View view;
    // One lookup serves both the ivScanDsnCode field and the scanDsnCode click handler.
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivScanDsnCode' and method 'scanDsnCode'");
    target.ivScanDsnCode = Utils.castView(view, R.id.iv_right, "field 'ivScanDsnCode'", ImageView.class);
    scanDsnCodeView = view;
    // ButterKnife's debouncing listener ignores clicks that come in quick succession, so a double
    // tap does not open the scan screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanDsnCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceCategoryListActivity target = this.target;
    // The binding can be cleared only once; a repeated call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.magicIndicator = null;
    target.ivScanDsnCode = null;

    // Removing the listeners stops them from calling into the activity after it is cleared, and
    // drops their reference to it.
    scanDsnCodeView.setOnClickListener(null);
    scanDsnCodeView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
