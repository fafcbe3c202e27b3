/*
 * Assigns H5PageActivity's webview from the layout by id and clears it on unbind.
 */
package com.dravitra.larkapp.refactor;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

/**
 * Binds the web view of H5PageActivity.
 */
public class H5PageActivity_ViewBinding implements Unbinder {
  private H5PageActivity target;

  @UiThread
  public H5PageActivity_ViewBinding(H5PageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public H5PageActivity_ViewBinding(H5PageActivity target, View source) {
    this.target = target;

    // Required: any layout without a WebView at R.id.webview, including a subclass's layout, makes
    // this throw.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    H5PageActivity target = this.target;
    // Clearing target makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
