/*
 * Country picker that turns a tapped country's server type into one of the configured service
 * locations. It applies that location, re-initializes the cloud, push, H5 and phone endpoints, and
 * then finishes with RESULT_OK. onItemClick gathers the service locations from all OEM configs
 * and, for CHINA, US or EUR, picks whichever of the production and development locations is
 * configured. When both are configured, an AlertDialog asks which one to use.
 * handleCountrySelected saves the choice, applies the matching default OEM config and maps the
 * resulting location back to a ServiceUrls region to look up every URL.
 */
package com.dravitra.larkapp.region;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.ServiceUrls;
import com.dravitra.phoneservice.PhoneServerManager;

import java.util.ArrayList;
import java.util.List;

public class ChooseCountry4RegionActivity extends ChooseCountryActivity {

    @Override
    public void onItemClick(ChooseCountryActivity.CountryBean item) {

        // Collects the service location of every OEM config. Duplicates do no harm because the
        // list is only queried with contains().
        List<Integer> supportServiceLocationList = new ArrayList<>();

        for (final LarkAppConfig.OemConfigBean oemConfigBean : LarkConfigManager.larkAppConfig.getOemConfig()) {
            supportServiceLocationList.add(oemConfigBean.getServiceLocation());
        }

        int[] selectableEnableRegion = null;

        // Each region yields a two-element array {production, dev} when both are configured, a
        // one-element array when only one is, and null when neither is. An unrecognized server
        // type also leaves it null. Example: US with only USA_DEV configured gives {USA_DEV}.
        switch (item.getServerType()) {
            case "CHINA":
                if(supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue())
                        && supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.CHINA_DEV.getIntegerValue())){
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue(), LarkAppConfig.APPServiceLocation.CHINA_DEV.getIntegerValue()};
                }else if (supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue())) {
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue()};
                }else if(supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.CHINA_DEV.getIntegerValue())){
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.CHINA_DEV.getIntegerValue()};
                }
                break;
            case "US":
                if(supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.USA.getIntegerValue())
                        && supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue())){
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.USA.getIntegerValue(), LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue()};
                }else if (supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.USA.getIntegerValue())) {
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.USA.getIntegerValue()};
                }else if(supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue())){
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue()};
                }
                break;
            case "EUR":
                if(supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.Europe.getIntegerValue())
                        && supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue())){
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.Europe.getIntegerValue(), LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue()};
                }else if (supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.Europe.getIntegerValue())) {
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.Europe.getIntegerValue()};
                }else if(supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue())){
                    selectableEnableRegion = new int[]{LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue()};
                }
                break;
        }

        // No configured location fits this country, so the tap is ignored and the activity stays
        // open.
        if (selectableEnableRegion == null)
            return;

        // Effectively-final copy so the anonymous listener can read the array.
        final int[] finalEnableRegion = selectableEnableRegion;

        if (selectableEnableRegion.length == 2) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The negative (dev region) button picks index 1, the development location.
                    // Any other button picks index 0, the production location. The dialog is
                    // dismissed before the activity switches config and finishes.
                    handleCountrySelected(item, which == DialogInterface.BUTTON_NEGATIVE ? finalEnableRegion[1] : finalEnableRegion[0]);
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.dev_region, onClickListener);
            builder.setPositiveButton(R.string.mass_region, onClickListener);
            builder.setMessage(R.string.Select_the_Use_Domain);
            final AlertDialog dialog = builder.show();
            // getButton returns the buttons only once the dialog exists, so centering has to
            // follow show().
            setButtonCenter(dialog, DialogInterface.BUTTON_POSITIVE);
            setButtonCenter(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else {
            // Only one location is possible, so it is applied at once with no prompt.
            handleCountrySelected(item, selectableEnableRegion[0]);
        }
    }

    private void handleCountrySelected(CountryBean countryBean, int serviceLocationType) {

        // Persists the country together with the chosen location before the active config is
        // switched.
        Controller.saveCountrySelected2(countryBean, serviceLocationType);

        // Switches the current OEM config. The location tested below is read back from that
        // config, not taken straight from the argument.
        LarkConfigManager.applyDefaultOemConfig(LarkAppConfig.APPServiceLocation.getInstance(serviceLocationType));

        ServiceUrls.ServiceLocation serviceLocation;
        // USA and USA_DEV map to US, and Europe and Europe_DEV map to EUR. Anything else,
        // including both China locations, falls back to CHINA.
        if (LarkConfigManager.currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.USA.getIntegerValue()
        || LarkConfigManager.currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue()){
            serviceLocation = ServiceUrls.ServiceLocation.US;
        }else if(LarkConfigManager.currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.Europe.getIntegerValue()
                || LarkConfigManager.currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue()){
            serviceLocation = ServiceUrls.ServiceLocation.EUR;
        }else {
            serviceLocation = ServiceUrls.ServiceLocation.CHINA;
        }

        // The URL type is always MASS here, even when a development location was chosen; only the
        // OEM config applied above differs between the two.
        ServiceUrls.ServiceType serviceType = ServiceUrls.ServiceType.MASS;

        // All four URL maps are looked up with the same region/type key, so the core SDK and the
        // phone service point at the same region.
        LarkCoreController.init(ServiceUrls.sCloudUrls.get(ServiceUrls.key(serviceLocation, serviceType)),
                ServiceUrls.sPushUrls.get(ServiceUrls.key(serviceLocation, serviceType)),
                ServiceUrls.sH5Urls.get(ServiceUrls.key(serviceLocation, serviceType)), false);

        PhoneServerManager.getInstance().setBaseUrl(ServiceUrls.sPhoneUrls.get(ServiceUrls.key(serviceLocation, serviceType)));

        setResult(RESULT_OK);
        finish();
    }

    /**
     * The cast requires the button's layout params to be LinearLayout params. WRAP_CONTENT with
     * CENTER gravity keeps each button at its own width, centered in the button bar.
     */
    private void setButtonCenter(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        button.setLayoutParams(params);
    }
}
