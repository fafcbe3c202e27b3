/*
 * Shows the current weather from a JSON string passed as the "weatherInfo" extra. Gson parses it
 * into NormalWeatherBean, and only the first HeWeather6 entry is used. Its now block fills the
 * icon, text, temperature and detail rows, and its basic block gives the location. A missing or
 * empty extra, or an empty list, leaves every view as the layout defines it.
 */
package com.dravitra.larkapp.famiry;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.peltebex.larkcore.weather.NormalWeatherBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.widget.WeatherItem;

public class WeatherDetailActivity extends BaseActivity {
    @BindView(R.id.iv_weather)
    ImageView ivWeather;
    @BindView(R.id.tv_weather)
    TextView tvWeather;
    @BindView(R.id.tv_temp)
    TextView tvTemp;
    @BindView(R.id.item_position)
    WeatherItem itemPosition;
    @BindView(R.id.item_temp)
    WeatherItem itemTemp;
    @BindView(R.id.item_humidity)
    WeatherItem itemHumidity;
    @BindView(R.id.item_pricipitation)
    WeatherItem itemPricipitation;
    @BindView(R.id.item_wind)
    WeatherItem itemWind;
    @BindView(R.id.item_pressure)
    WeatherItem itemPressure;
    @BindView(R.id.item_visibility)
    WeatherItem itemVisibility;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather_detail;
    }

    @Override
    protected void initDefault() {
        super.initDefault();

        // An absent extra yields null, which TextUtils.isEmpty treats as empty, so nothing is
        // filled in.
        String weatherJson = getIntent().getStringExtra("weatherInfo");
        if (!TextUtils.isEmpty(weatherJson)) {
            NormalWeatherBean normalWeatherBean = new Gson().fromJson(weatherJson, NormalWeatherBean.class);
            // Stops before any view is set if parsing gives no bean or no entries.
            if (null == normalWeatherBean || null == normalWeatherBean.getHeWeather6() || normalWeatherBean.getHeWeather6().size() <= 0) {
                return;
            }

            NormalWeatherBean.HeWeather6Bean heWeather6Bean = normalWeatherBean.getHeWeather6().get(0);
            NormalWeatherBean.HeWeather6Bean.NowBean nowBean = heWeather6Bean.getNow();

            // The icon is looked up by name from the condition code; for example, code 101 gives
            // mipmap "icon_weather_101". getIdentifier returns 0 when no such resource exists.
            int skinId = getResources().getIdentifier(String.format("icon_weather_%s", nowBean.getCond_code()) ,"mipmap" ,getPackageName());
            ivWeather.setImageResource(skinId);
            tvWeather.setText(nowBean.getCond_txt());
            // The header uses tmp; for example, "23" becomes "23℃".
            tvTemp.setText(String.format("%s℃", nowBean.getTmp()));

            itemPosition.setValue(heWeather6Bean.getBasic().getLocation());

            // The temperature row shows fl rather than the tmp used in the header.
            itemTemp.setValue(String.format("%s℃", nowBean.getFl()));
            // The doubled percent sign prints a literal one; for example, "60" becomes "60%".
            itemHumidity.setValue(String.format("%s%%", nowBean.getHum()));
            // Joins the wind direction, the level string formatted with wind_sc, and wind_spd
            // followed by the speed unit, separated by spaces.
            itemWind.setValue(nowBean.getWind_dir() + " " + String.format(getString(R.string.level), nowBean.getWind_sc()) +
                    " " + nowBean.getWind_spd() + getString(R.string.m_per_s));
            // Precipitation is shown as received, with no unit appended.
            itemPricipitation.setValue(nowBean.getPcpn());
            itemPressure.setValue(nowBean.getPres() + getString(R.string.hpa));
            // Pressure and visibility get their units from string resources, so the suffix follows
            // the app's locale.
            itemVisibility.setValue(nowBean.getVis() + getString(R.string.km));
        }
    }
}
