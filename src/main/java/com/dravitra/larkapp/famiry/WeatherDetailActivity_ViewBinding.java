/*
 * Looks up the ten views of WeatherDetailActivity by ID and assigns them to its fields. unbind
 * sets them back to null. No click listeners are attached, so only the target needs to be
 * remembered.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.WeatherItem;

public class WeatherDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind nulls it and relies on that to reject a second call.
   */
  private WeatherDetailActivity target;

  @UiThread
  public WeatherDetailActivity_ViewBinding(WeatherDetailActivity target) {
    // The window's decor view serves as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherDetailActivity_ViewBinding(WeatherDetailActivity WeatherDetailActivity,
      View source) {
    this.target = WeatherDetailActivity;

    // Each lookup throws, naming the field, if the ID is absent or the view has the wrong type, so
    // a layout missing any of these views fails at bind time rather than later.
    WeatherDetailActivity.ivWeather = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'ivWeather'", ImageView.class);
    WeatherDetailActivity.tvWeather = Utils.findRequiredViewAsType(source, R.id.tv_weather, "field 'tvWeather'", TextView.class);
    WeatherDetailActivity.tvTemp = Utils.findRequiredViewAsType(source, R.id.tv_temp, "field 'tvTemp'", TextView.class);
    // The six detail rows are checked against WeatherItem, so the layout must use that class for
    // each of these IDs.
    WeatherDetailActivity.itemPosition = Utils.findRequiredViewAsType(source, R.id.item_position, "field 'itemPosition'", WeatherItem.class);
    WeatherDetailActivity.itemTemp = Utils.findRequiredViewAsType(source, R.id.item_temp, "field 'itemTemp'", WeatherItem.class);
    WeatherDetailActivity.itemHumidity = Utils.findRequiredViewAsType(source, R.id.item_humidity, "field 'itemHumidity'", WeatherItem.class);
    WeatherDetailActivity.itemPricipitation = Utils.findRequiredViewAsType(source, R.id.item_pricipitation, "field 'itemPricipitation'", WeatherItem.class);
    WeatherDetailActivity.itemWind = Utils.findRequiredViewAsType(source, R.id.item_wind, "field 'itemWind'", WeatherItem.class);
    WeatherDetailActivity.itemPressure = Utils.findRequiredViewAsType(source, R.id.item_pressure, "field 'itemPressure'", WeatherItem.class);
    WeatherDetailActivity.itemVisibility = Utils.findRequiredViewAsType(source, R.id.item_visibility, "field 'itemVisibility'", WeatherItem.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound field is null, so code that touches them after unbind would throw a
    // NullPointerException.
    target.ivWeather = null;
    target.tvWeather = null;
    target.tvTemp = null;
    target.itemPosition = null;
    target.itemTemp = null;
    target.itemHumidity = null;
    target.itemPricipitation = null;
    target.itemWind = null;
    target.itemPressure = null;
    target.itemVisibility = null;
  }
}
