/*
 * Built from the activity's view root, or from its window's decor view when only the activity is
 * passed, it stores the country view in the activity's field and attaches both listeners. unbind
 * clears the field and listeners and may run once only.
 */
package com.dravitra.larkapp.refactor.login;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

/**
 * Binds the country/region row of CountryBaseActivity and routes its taps to chooseRegion, its
 * long presses to chooseCustomOemConfig.
 */
public class CountryBaseActivity_ViewBinding implements Unbinder {
  private CountryBaseActivity target;

  private View countryView;

  @UiThread
  public CountryBaseActivity_ViewBinding(CountryBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CountryBaseActivity_ViewBinding(final CountryBaseActivity target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView throws with this description, naming the field and both methods, when
    // the layout has no tv_country.
    view = Utils.findRequiredView(source, R.id.tv_country, "field 'tvCountry' and methods 'chooseRegion' and 'chooseCustomOemConfig'");
    target.tvCountry = Utils.castView(view, R.id.tv_country, "field 'tvCountry'", TextView.class);
    countryView = view;
    // DebouncingOnClickListener ignores a second tap that comes before the first is handled, so a
    // double tap opens the chooser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseRegion();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // A true result consumes the long press, so no click follows it.
        return target.chooseCustomOemConfig();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CountryBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountry = null;

    countryView.setOnClickListener(null);
    countryView.setOnLongClickListener(null);
    countryView = null;
  }
}
