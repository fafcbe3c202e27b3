/*
 * Binds SmartFragment's view fields to views found by id under a given root view, and nulls them
 * again on unbind.
 */
package com.dravitra.larkapp.refactor.smart;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dravitra.larkapp.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class SmartFragment_ViewBinding implements Unbinder {
  private SmartFragment target;

  @UiThread
  public SmartFragment_ViewBinding(SmartFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout; the quoted text names the field in
    // that error.
    target.contentRootView = Utils.findRequiredView(source, R.id.content_root, "field 'contentRootView'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.trl, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'magicIndicator'", MagicIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartFragment target = this.target;
    // A second unbind throws here, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentRootView = null;
    target.refreshLayout = null;
    target.mViewPager = null;
    target.magicIndicator = null;
  }
}
