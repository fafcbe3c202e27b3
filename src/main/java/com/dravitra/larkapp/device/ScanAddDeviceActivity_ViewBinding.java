/*
 * Adds tap handlers for the manual-entry and AP-mode areas on top of the base binding, calling
 * inputDsn and apMode. unbind clears these two listeners and then lets the base release the shared
 * views and the torch listener.
 */
package com.dravitra.larkapp.device;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class ScanAddDeviceActivity_ViewBinding extends ScanActivity_ViewBinding {
  private ScanAddDeviceActivity target;

  private View llInputDsnView;
  private View llApModeView;

  @UiThread
  public ScanAddDeviceActivity_ViewBinding(ScanAddDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanAddDeviceActivity_ViewBinding(final ScanAddDeviceActivity target, View source) {
    // The base binds the scanner and torch views first; this class keeps its own target because
    // the base's field is private.
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_input_dsn, "method 'inputDsn'");
    llInputDsnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputDsn();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ap_mode, "method 'apMode'");
    llApModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.apMode();
      }
    });
  }

  @Override
  public void unbind() {
    // This class's own target is checked first, so a repeated unbind throws here before the base
    // is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    llInputDsnView.setOnClickListener(null);
    llInputDsnView = null;
    llApModeView.setOnClickListener(null);
    llApModeView = null;

    // Called last so the base can check and clear its own target and shared fields.
    super.unbind();
  }
}
