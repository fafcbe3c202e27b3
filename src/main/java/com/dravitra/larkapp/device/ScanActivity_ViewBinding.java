/*
 * Connects a ScanActivity to its views. It looks up the scanner view, torch icon and torch text by
 * id into the activity's fields, and routes taps on the torch area to onFlashLight. It must be
 * built after the layout is inflated. unbind undoes all of this once; a second call throws.
 */
package com.dravitra.larkapp.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.dravitra.larkapp.R;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  private View flashLightView;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target) {
    // The one-argument form searches the whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or has the wrong type; the string names the
    // field in that error.
    target.mZXingView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mZXingView'", ZBarView.class);
    target.mFlightLightStateImageView = Utils.findRequiredViewAsType(source, R.id.iv_flash_light, "field 'mFlightLightStateImageView'", ImageView.class);
    target.mFlashLightTextView = Utils.findRequiredViewAsType(source, R.id.tv_flash_light, "field 'mFlashLightTextView'", TextView.class);
    flashLightView = Utils.findRequiredView(source, R.id.flash_light, "method 'onFlashLight'");
    // The debouncing listener drops further taps that arrive before the first one is handled, so a
    // double tap cannot toggle the torch twice.
    flashLightView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashLight();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivity target = this.target;
    // A null target means unbind already ran; nulling it first makes any repeat call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mZXingView = null;
    target.mFlightLightStateImageView = null;
    target.mFlashLightTextView = null;

    flashLightView.setOnClickListener(null);
    flashLightView = null;
  }
}
