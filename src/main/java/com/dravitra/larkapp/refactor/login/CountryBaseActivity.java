package com.dravitra.larkapp.refactor.login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.region.ChooseCountry4RegionActivity;
import com.dravitra.larkapp.region.ChooseCountryActivity;
import com.dravitra.larkapp.region.CustomOemConfigActivity;

/**
 * Base of the account screens (sign in, sign up, forgot password): a row shows the chosen
 * country/region, a tap on it opens ChooseCountry4RegionActivity (a long press CustomOemConfigActivity,
 * the OEM's own server config), and once a region is chosen the row and the subclass's
 * region-dependent views are refreshed through handleRegionShow.
 */
public abstract class CountryBaseActivity<P extends MvpPresenter> extends BaseActivity<P> {

    private static final int REQUEST_CHOOSE_REGION = 0x31;

    @BindView(R.id.tv_country)
    TextView tvCountry;

    @Override
    protected void refreshUI() {
        super.refreshUI();
        handleRegionShow();
    }

    /**
     * Shows the chosen country, or asks for one while no region is configured. Subclasses
     * override it to refresh what depends on the region and call super first.
     */
    protected void handleRegionShow() {
        String name = null;
        if (LarkConfigManager.currentOemConfigBean != null) {
            name = countryName(Controller.currentCountrySelectedCode());
        }
        tvCountry.setText(TextUtils.isEmpty(name) ? getString(R.string.choose_country_region) : name);
    }

    @OnClick(R.id.tv_country)
    void chooseRegion() {
        startActivityForResult(new Intent(this, ChooseCountry4RegionActivity.class), REQUEST_CHOOSE_REGION);
    }

    @OnLongClick(R.id.tv_country)
    boolean chooseCustomOemConfig() {
        startActivityForResult(new Intent(this, CustomOemConfigActivity.class), REQUEST_CHOOSE_REGION);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_REGION && resultCode == RESULT_OK) {
            handleRegionShow();
        }
    }

    /**
     * The name of the country with this code in the current language, or null.
     */
    private String countryName(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try {
            for (ChooseCountryActivity.CountryBean bean : ChooseCountryActivity.getCountryList3(this, null)) {
                if (code.equals(bean.getCode())) {
                    return bean.getName();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "countryName: ", e);
        }
        return null;
    }
}
