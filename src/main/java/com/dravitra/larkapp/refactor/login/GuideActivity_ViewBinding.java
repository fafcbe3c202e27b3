/*
 * Wires GuideActivity's views and start-button click. The constructor looks up the pager,
 * indicator row and button by id in the source view, assigns them to the activity's fields and
 * routes the button's debounced clicks to onClick. unbind clears those fields and the click
 * listener and may run only once.
 */
package com.dravitra.larkapp.refactor.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View startView;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target) {
    // With no source given, lookups run against the activity window's decor view, so the content
    // layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.llIndicator = Utils.findRequiredViewAsType(source, R.id.ll_indicator, "field 'llIndicator'", LinearLayout.class);
    // The button view is also kept in startView so unbind can remove its listener after the
    // activity field is cleared.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'tvStart' and method 'onClick'");
    target.tvStart = Utils.castView(view, R.id.btn_start, "field 'tvStart'", TextView.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    // A second call throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.llIndicator = null;
    target.tvStart = null;

    startView.setOnClickListener(null);
    startView = null;
  }
}
