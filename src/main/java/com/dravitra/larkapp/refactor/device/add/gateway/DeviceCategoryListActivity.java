/*
 * Lets the user choose how to add a device: tabs over a ViewPager, plus a scan button that opens
 * ScanAddDeviceActivity and handles its results. The "type" extra picks the pages. Type 0 gets a
 * manual category page and an automatic BLE search page, any other type gets one category page,
 * and type 4 also hides the scan button. A scan result either opens RegisterGatewayActivity with
 * the scanned dsn, or runs an RxJava chain that fetches a shared product, creates a datum for it
 * and returns its dsn and pid. A successful registration or share finishes this screen with
 * RESULT_OK.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDatum;
import com.peltebex.larkcore.api.ProductPreviewBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.ScanAddDeviceActivity;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.ble.AutoScanFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class DeviceCategoryListActivity extends BaseActivity{
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;

    private FragmentPagerAdapter mFragmentPagerAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Type values read from the "type" extra; 0 gives two pages, and 4 hides the scan button.
     */
    public final static int sCATEGORY_TYPE_NORMAL = 0;
    public final static int sCATEGORY_TYPE_ZIGBEE = 4;
    @BindView(R.id.iv_right)
    ImageView ivScanDsnCode;

    /**
     * Request code for the scan screen; its result codes 18, 19 and 17 select different follow-ups
     * in onActivityResult.
     */
    private final static int request_code_scan_dsn = 16;
    /**
     * Used both as the request code for registration and as a result code the scan screen can
     * return.
     */
    private static final int sREQUEST_CODE_REGISTER_DEVICE = 17;


    @OnClick(R.id.iv_left)
    void back(){
        finish();
    }

    @OnClick(R.id.iv_right)
    void scanDsnCode(){
        startActivityForResult(new Intent(this, ScanAddDeviceActivity.class), request_code_scan_dsn);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_categorylist2;
    }

    @Override
    protected void initDefault() {
        Bundle extras = getIntent().getExtras();
        // With no extras, type stays 0 and dsn null, so the two-page layout is shown.
        int type = 0;
        String dsn = null;
        if (extras != null) {
            type = extras.getInt("type", 0);
            dsn = extras.getString("dsn");
        }
        // The adapter reads mFragments on each call, so the pages added below are seen once the
        // adapter is attached.
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Page titles come from each fragment's "title" argument, so every page must have
                // been given arguments containing a title.
                Log.d(TAG, "getPageTitle: "+getItem(position).getArguments().getString("title"));
                return getItem(position).getArguments().getString("title");
            }
        };

        if(type == sCATEGORY_TYPE_NORMAL){
            // Inserting at index 0 keeps the category list first, which leaves the BLE search at
            // index 1 for switch2BleAddPage.
            mFragments.add(0,DeviceCategoryListFragment.newInstance(getString(R.string.add_device_manually),type,dsn));
            mFragments.add(AutoScanFragment.newInstance(getString(R.string.add_device_auto_search_ble)));
        }else{
            mFragments.add(0,DeviceCategoryListFragment.newInstance(getString(R.string.add_device),type,dsn));
        }

        mViewPager.setAdapter(mFragmentPagerAdapter);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragmentPagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context) {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        // Bold marks the selected tab only when there are at least two, so the
                        // single tab for non-zero types is never bold.
                        getPaint().setFakeBoldText(totalCount>1);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        getPaint().setFakeBoldText(false);
                    }
                };
                titleView.setTextSize(16);
                // The filter is set before setText, so titles longer than 20 characters are cut to
                // 20.
                titleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                titleView.setText(mFragmentPagerAdapter.getPageTitle(position));
                titleView.setNormalColor(ContextCompat.getColor(DeviceCategoryListActivity.this, R.color.color_666666));
                titleView.setSelectedColor(ContextCompat.getColor(DeviceCategoryListActivity.this, R.color.color_333333));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning no indicator means no marker is drawn under the selected title.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the tab selection and the ViewPager page in step in both directions.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        if(type == sCATEGORY_TYPE_ZIGBEE){
            // INVISIBLE hides the button but keeps its space in the title bar.
            ivScanDsnCode.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result 18 means a gateway dsn was scanned; registration runs next, and its outcome
        // returns under request 17.
        if(resultCode == 18  && requestCode == request_code_scan_dsn){
            Intent intent1 = new Intent(this,RegisterGatewayActivity.class);
            intent1.putExtra("dsn",intent.getStringExtra("dsn"));
            startActivityForResult(intent1,sREQUEST_CODE_REGISTER_DEVICE);
        }

        // Result 19 carries a suffix URL and pid for a shared device, handled by oemDeviceShare.
        if (resultCode == 19  && requestCode == request_code_scan_dsn){
            String suffixUrl = intent.getStringExtra("suffixUrl") ;
            String pid = intent.getStringExtra("pid");
            oemDeviceShare(suffixUrl,pid);
        }

        // The scan screen can also return result code 17, which ends this screen with RESULT_OK.
        if(resultCode == sREQUEST_CODE_REGISTER_DEVICE && requestCode == request_code_scan_dsn){
            setResult(RESULT_OK, new Intent());
            finish();
        }
        // A successful registration is passed up to this screen's caller as RESULT_OK.
        if(resultCode == RESULT_OK && requestCode == sREQUEST_CODE_REGISTER_DEVICE){
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void oemDeviceShare(String suffixUrl,String pid){
        // The preview's dsn and pid are turned into a datum keyed "Lark_Zip_VD_" plus the dsn;
        // when that finishes, the device list is fetched again. Work runs on the io scheduler,
        // while the loading dialog and result handling run on the main thread.
        addDisposable(LarkProductManager.oemDeviceShare(suffixUrl,pid)
                .flatMap(new Function<ProductPreviewBean, Observable<AylaDatum>>() {
                    @Override
                    public Observable<AylaDatum> apply(ProductPreviewBean productPreviewBean) throws Exception {
                        return LarkDeviceManager.createDevicePidDatum("Lark_Zip_VD_"+productPreviewBean.getDsn(),productPreviewBean.getPid());
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LarkDeviceManager.getAylaDeviceManager().fetchDevices();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showLoading(getString(R.string.loading_dialog));
                    }
                })
                .subscribe(new Consumer<AylaDatum>() {
                    @Override
                    public void accept(AylaDatum aylaDatum) throws Exception {
                        dismissLoading();
                        // 12 is the length of the "Lark_Zip_VD_" prefix added in the flatMap, so a
                        // key "Lark_Zip_VD_X1" yields the dsn "X1".
                        String dsn = aylaDatum.getKey().substring(12);
                        Intent intent = new Intent();
                        intent.putExtra("dsn",dsn);
                        intent.putExtra("pid",aylaDatum.getValue());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }, new ErrorConsumer(this) {
                    // On failure the loading dialog is hidden and a toast shown, and the screen
                    // stays open.
                    @Override
                    public void showUnCaughtErrorToast(Throwable throwable) {
                        dismissLoading();
                        showToast(getString(R.string.failed_to_add_device));
                    }
                }));
    }

    /**
     * Index 1 is the BLE search page, which is added only for type 0.
     */
    public void switch2BleAddPage(){
        mViewPager.setCurrentItem(1);
    }
    /**
     * Acts like tapping the scan button, so its result goes through onActivityResult under the
     * scan request code.
     */
    public void switch2ScanDevicePage(){
        scanDsnCode();
    }
}
