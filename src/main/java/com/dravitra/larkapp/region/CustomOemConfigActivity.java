/*
 * Lets the user pick one of six server region rows and then enter an OEM id, app id and app secret
 * for it. Tapping a row sets regionType, and setSelectedRegion redraws the check marks and refills
 * the three text fields from the stored per-region map. Confirming checks the input and writes the
 * entry back into that map. It then makes the region current and re-initialises the core
 * controller and the phone service with the URLs for the matching service location, before
 * returning RESULT_OK.
 */
package com.dravitra.larkapp.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.ServiceUrls;
import com.dravitra.phoneservice.PhoneServerManager;

import java.util.Map;

public class CustomOemConfigActivity extends BaseActivity implements View.OnClickListener {
   LinearLayout llMainlandChina,llEroupeanRegion,llUSRegion,llMainlandChinaDev,
            llUSRegionDev,llEroupeanRegionDev;
    @BindView(R.id.ll_select_area)
    LinearLayout llSelectArea;
    @BindView(R.id.ll_select_area_dev)
    LinearLayout llSelectAreaDev;
    @BindView(R.id.oem_et)
    EditText oemEditText;
    @BindView(R.id.appid_et)
    EditText appidEditText;
    @BindView(R.id.appsecret_et)
    EditText appsecretEditText;
    ImageView ivMainland,ivEurope,ivUs,ivMainlandDev,ivEuropeDev,ivUsDev;
    CheckBox chbTerms;
    /**
     * Numeric code of the selected region row: 1, 3, 4, 11, 13 or 14, as set in onClick; it keys
     * both the stored config map and which check mark is shown.
     */
    int regionType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_region;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the views it looks up, and the bound text fields that
        // setSelectedRegion writes to, already exist.
        iniView();
    }

    public void iniView() {
        llMainlandChina = findViewById(R.id.ll_mainland);
        llEroupeanRegion = findViewById(R.id.ll_europe);
        llUSRegion = findViewById(R.id.ll_us);
        llMainlandChinaDev = findViewById(R.id.ll_mainland_dev);
        llUSRegionDev = findViewById(R.id.ll_us_dev);
        llEroupeanRegionDev = findViewById(R.id.ll_europe_dev);

        ivMainland = findViewById(R.id.iv_mainland);
        ivEurope = findViewById(R.id.iv_europe);
        ivUs = findViewById(R.id.iv_us);
        ivMainlandDev = findViewById(R.id.iv_mainland_dev);
        ivEuropeDev = findViewById(R.id.iv_europe_dev);
        ivUsDev = findViewById(R.id.iv_us_dev);
        chbTerms = findViewById(R.id.chb_terms);

        llMainlandChina.setOnClickListener(this);
        llEroupeanRegion.setOnClickListener(this);
        llUSRegion.setOnClickListener(this);
        llMainlandChinaDev.setOnClickListener(this);
        llUSRegionDev.setOnClickListener(this);
        llEroupeanRegionDev.setOnClickListener(this);
        findViewById(R.id.tv_terms).setOnClickListener(this);


        // Starts from the saved custom server location; if that is not one of the six row codes,
        // every check image ends up hidden.
        regionType = Controller.getCustomServerLocation();
        setSelectedRegion();

    }

    @Override
    protected void initDefault() {
    }

    @OnClick(R.id.tv_right)
    void handleConfirm(){
        // Checks run in order: terms, OEM id, app id, app secret, each stopping at the first
        // failure with its own message; values are trimmed, so whitespace-only input counts as
        // empty.
        if (!chbTerms.isChecked()) {
            showError(getString(R.string.agree_terms_and_policies));
            return;
        }
        String oemid = oemEditText.getText().toString().trim();
        if(oemid.isEmpty()){
            ToastUtils.showToast(getApplicationContext(),R.string.oemid_required);
            return;
        }
        String appid = appidEditText.getText().toString().trim();
        if(appid.isEmpty()){
            ToastUtils.showToast(getApplicationContext(),R.string.appid_required);
            return;
        }
        String appsecret = appsecretEditText.getText().toString().trim();
        if(appsecret.isEmpty()){
            ToastUtils.showToast(getApplicationContext(),R.string.appsecret_required);
            return;
        }
        // Only the selected region's entry is replaced; entries saved for other regions stay in
        // the map and are written back with it.
        Map<Integer, LarkAppConfig.OemConfigBean> oemMap = Controller.getSelfRegionConf();//原有的存储
        LarkAppConfig.OemConfigBean  oemConfigBean = new LarkAppConfig.OemConfigBean();
        oemConfigBean.setAppId(appid);
        oemConfigBean.setAppSecret(appsecret);
        oemConfigBean.setOemId(oemid);
        oemConfigBean.setServiceLocation(regionType);

        oemMap.put(regionType,oemConfigBean);
        // Region code, map and active OEM info are all updated before the URLs are chosen, because
        // the location check below reads the current config bean.
        Controller.setCustomServerLocation(regionType);
        Controller.saveSelfRegionConf(oemMap);
        LarkConfigManager.applyOemInfo(oemConfigBean);
        // Maps the applied location to a URL region: USA or USA_DEV gives US, Europe or Europe_DEV
        // gives EUR, and anything else falls back to CHINA.
        ServiceUrls.ServiceLocation  serviceLocation= ServiceUrls.ServiceLocation.CHINA;
        if(LarkConfigManager.currentOemConfigBean.getServiceLocation()==LarkAppConfig.APPServiceLocation.USA.getIntegerValue()||LarkConfigManager.currentOemConfigBean.getServiceLocation()==LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue()){
            serviceLocation =ServiceUrls.ServiceLocation.US;
        }else if(LarkConfigManager.currentOemConfigBean.getServiceLocation()==LarkAppConfig.APPServiceLocation.Europe.getIntegerValue() ||LarkConfigManager.currentOemConfigBean.getServiceLocation()==LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue()){
            serviceLocation =ServiceUrls.ServiceLocation.EUR;
        }

        // Cloud, push, H5 and phone URLs all come from the same location and MASS key, so the four
        // services always point to one region.
        ServiceUrls.ServiceType serviceType = ServiceUrls.ServiceType.MASS;
        LarkCoreController.init(ServiceUrls.sCloudUrls.get(ServiceUrls.key(serviceLocation, serviceType)), ServiceUrls.sPushUrls.get(ServiceUrls.key(serviceLocation, serviceType)), ServiceUrls.sH5Urls.get(ServiceUrls.key(serviceLocation, serviceType)), false);
        PhoneServerManager.getInstance().setBaseUrl(ServiceUrls.sPhoneUrls.get(ServiceUrls.key(serviceLocation, serviceType)));
        // RESULT_OK tells the caller the config changed; leaving any other way gives the default
        // canceled result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mainland:
                // Each row stores its code and redraws at once; for example, tapping ll_us sets 3,
                // shows only ivUs and loads saved entry 3 into the fields.
                regionType = 1;
                setSelectedRegion();
                break;
            case R.id.ll_us:
                regionType = 3;
                setSelectedRegion();
                break;
            case R.id.ll_europe:
                regionType = 4;
                setSelectedRegion();
                break;
                case R.id.ll_mainland_dev:
                regionType = 11;
                setSelectedRegion();
                break;
            case R.id.ll_us_dev:
                regionType = 13;
                setSelectedRegion();
                break;
            case R.id.ll_europe_dev:
                regionType = 14;
                setSelectedRegion();
                break;
            case R.id.tv_terms:
                // Opens the license and privacy menu; regionType is left untouched.
                startActivity(new Intent(this, LicenseAndPrivacyActivity.class));
                break;
        }
    }

    public void setRegionVisibility(int regionType) {
        switch (regionType) {
            case 1:
                llMainlandChina.setVisibility(View.VISIBLE);
                break;
            case 3:
                llUSRegion.setVisibility(View.VISIBLE);
                break;
            case 4:
                llEroupeanRegion.setVisibility(View.VISIBLE);
                break;
            case 11:
                llMainlandChinaDev.setVisibility(View.VISIBLE);
                break;
            case 13:
                llUSRegionDev.setVisibility(View.VISIBLE);
                break;
            case 14:
                llEroupeanRegionDev.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setSelectedRegion() {
        // Exactly one check image is visible when regionType matches a row; the others become
        // INVISIBLE and keep their space, so the rows do not shift.
        ivMainland.setVisibility(regionType == 1 ? View.VISIBLE : View.INVISIBLE);
        ivUs.setVisibility(regionType == 3 ? View.VISIBLE : View.INVISIBLE);
        ivEurope.setVisibility(regionType == 4 ? View.VISIBLE : View.INVISIBLE);

        ivMainlandDev.setVisibility(regionType == 11 ? View.VISIBLE : View.INVISIBLE);
        ivUsDev.setVisibility(regionType == 13 ? View.VISIBLE : View.INVISIBLE);
        ivEuropeDev.setVisibility(regionType == 14 ? View.VISIBLE : View.INVISIBLE);
        // Switching region overwrites anything typed but not saved: the fields show the stored
        // entry for the new code, or are emptied when there is none.
        LarkAppConfig.OemConfigBean  oemConfigBean = Controller.getSelfRegionConf().get(regionType);
        if(oemConfigBean!=null){
            oemEditText.setText(oemConfigBean.getOemId());
            appidEditText.setText(oemConfigBean.getAppId());
            appsecretEditText.setText(oemConfigBean.getAppSecret());
        }else{
            oemEditText.getText().clear();
            appidEditText.getText().clear();
            appsecretEditText.getText().clear();
        }
    }
}
