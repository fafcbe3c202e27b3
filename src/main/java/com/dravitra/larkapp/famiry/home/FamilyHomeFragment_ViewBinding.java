/*
 * Wires FamilyHomeFragment's fields and click handlers to views found under a root view. The
 * constructor looks up each required view by id, stores it on the target, and attaches debouncing
 * click listeners that call the target's methods. Each clicked view is also kept in a field here.
 * unbind reverses this: it clears the target's fields, removes every listener and drops the kept
 * views. It may run only once per binding.
 */
package com.dravitra.larkapp.famiry.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.google.android.material.appbar.AppBarLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dravitra.larkapp.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class FamilyHomeFragment_ViewBinding implements Unbinder {
  private FamilyHomeFragment target;

  /**
   * This field and the ones like it hold the views that got click listeners, so unbind can detach
   * those listeners later.
   */
  private View view7f0903b6;

  private View view7f0902f8;

  private View view7f0901ae;

  private View view7f0901ab;

  private View view7f0900a9;

  private View view7f090349;

  private View view7f090262;

  @UiThread
  public FamilyHomeFragment_ViewBinding(final FamilyHomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is absent and names the field in
    // its message through the description string. The AsType variants also check the view's class.
    target.contentView = Utils.findRequiredView(source, R.id.centent, "field 'contentView'");
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl, "field 'mSwipeRefreshLayout'", TwinklingRefreshLayout.class);
    target.bgImageView = Utils.findRequiredViewAsType(source, R.id.bg_imageview, "field 'bgImageView'", ImageView.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mzBannerView = Utils.findRequiredViewAsType(source, R.id.onekey_list, "field 'mzBannerView'", BGABanner.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.sceneLayout = Utils.findRequiredView(source, R.id.onekey_ll, "field 'sceneLayout'");
    target.tablayoutLinearLayout = Utils.findRequiredViewAsType(source, R.id.tablayout_ll, "field 'tablayoutLinearLayout'", LinearLayout.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_appName, "field 'tvAppName'", TextView.class);
    // One lookup serves both the notifyImageView field and its click handler. castView then checks
    // that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.message_center, "field 'notifyImageView' and method 'messageCenter'");
    target.notifyImageView = Utils.castView(view, R.id.message_center, "field 'notifyImageView'", ImageView.class);
    view7f090349 = view;
    // DebouncingOnClickListener drops further clicks on any debounced view until the reset it
    // posts after the first click has run, so a double tap calls messageCenter once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageCenter();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_appName, "method 'updateHomeName'");
    view7f0903b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateHomeName();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_weather_info, "method 'jumpToWeatherDetail'");
    view7f0901ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToWeatherDetail();
      }
    });
    // The date row and the weather info row both open the weather detail through
    // jumpToWeatherDetail.
    view = Utils.findRequiredView(source, R.id.rl_date, "method 'jumpToWeatherDetail'");
    view7f0901ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToWeatherDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_group_iv, "method 'roomCreate'");
    view7f0900a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.roomCreate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_weather_guide, "method 'handleWeatherInfoClick'");
    view7f0902f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleWeatherInfoClick();
      }
    });
    // This view is not stored on target. Only its click is bound, as with the other method-only
    // views above.
    view = Utils.findRequiredView(source, R.id.add_device, "method 'addDevice'");
    view7f090262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDevice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyHomeFragment target = this.target;
    // A second unbind fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's references lets the view tree be released after unbinding.
    target.contentView = null;
    target.mSwipeRefreshLayout = null;
    target.bgImageView = null;
    target.mAppBarLayout = null;
    target.mzBannerView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.sceneLayout = null;
    target.tablayoutLinearLayout = null;
    target.tvAppName = null;
    target.notifyImageView = null;

    // Removing the listeners drops the anonymous classes' hold on the target they captured in the
    // constructor.
    view7f090349.setOnClickListener(null);
    view7f090349 = null;
    view7f0903b6.setOnClickListener(null);
    view7f0903b6 = null;
    view7f0901ae.setOnClickListener(null);
    view7f0901ae = null;
    view7f0901ab.setOnClickListener(null);
    view7f0901ab = null;
    view7f0900a9.setOnClickListener(null);
    view7f0900a9 = null;
    view7f0902f8.setOnClickListener(null);
    view7f0902f8 = null;
    view7f090262.setOnClickListener(null);
    view7f090262 = null;
  }
}
