/*
 * Adds the app bar lookup to the base binding so that refreshUI can clear its right text; unbind
 * nulls it before the base releases the rest.
 */
package com.dravitra.larkapp.device;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class ScanShareActivity_ViewBinding extends ScanActivity_ViewBinding {
  private ScanShareActivity target;

  @UiThread
  public ScanShareActivity_ViewBinding(ScanShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanShareActivity_ViewBinding(ScanShareActivity target, View source) {
    super(target, source);
    this.target = target;

    // A required lookup, so a layout without this id throws here.
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBar.class);
  }

  @Override
  public void unbind() {
    ScanShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;

    super.unbind();
  }
}
