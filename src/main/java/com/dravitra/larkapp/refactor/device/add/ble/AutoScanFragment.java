/*
 * Drives the first half of adding a BLE device: it asks for the setup permissions, checks that
 * Bluetooth is on, scans through LarkDeviceManager and lists the devices found. The int field
 * state selects which views setState shows: 0 is idle, 1 is scanning, 2 is nothing found and 3 is
 * the device list. onVisible reads state so it does not restart a running scan. Tapping a device
 * records its address and asks for permissions including fine location. onActivityResult then
 * chains ChooseDeviceWifiActivity and BleDeviceAddActivity, and a RESULT_OK from the second closes
 * the host activity.
 */
package com.dravitra.larkapp.refactor.device.add.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetup;
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.me.AppBarH5PageActivity;
import com.dravitra.larkapp.refactor.device.add.ChooseDeviceWifiActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class AutoScanFragment extends BaseFragment
{
    /**
     * Request codes tie each startActivityForResult call to its branch in onActivityResult: 19 for
     * the Wi-Fi picker, 20 for the BLE configuration screen and 1 for the system enable-Bluetooth
     * prompt.
     */
    private final int sREQUEST_CODE_CHOOSE_WIFI = 19;
    private final int sREQUEST_CODE_BLE_CONFIG = 20;
    private static final int sREQUEST_CODE_ENABLE_BT = 1;
    private ChooseBLEDeviceAdapter deviceAdapter;
    /**
     * Bluetooth address of the tapped list item. It is set in the item click handler and passed on
     * as the address extra once a Wi-Fi network is picked.
     */
    private String targetBleAddress;
    /**
     * Set when the user refuses Bluetooth or the scan permissions, so the next onVisible skips one
     * automatic scan instead of asking again straight away. onVisible clears it.
     */
    private boolean permissBaned;
    /**
     * Current screen mode as last passed to setState; 1 means a scan is running.
     */
    private int state = 0;
    //UI
    @BindView(R.id.ble_list)
    RecyclerView deviceListView;
    @BindView(R.id.rl_scan_view)
    RelativeLayout rlScanView;
    @BindView(R.id.tv_guide)
    TextView textViewGuide;
    @BindView(R.id.ll_ble_list)
    LinearLayout llBleList;
    @BindView(R.id.btn_bottom)
    TextView tvBottom;
    @BindView(R.id.tv_devices_count)
    TextView tvDevicesCount;
    @BindView(R.id.iv_ble)
    ImageView ivBLECircle;
    @BindView(R.id.iv_sector)
    ImageView ivSector;
    @BindView(R.id.tv_show_tip)
    TextView tvShowTips;
    /**
     * Holds only the permission request subscription from starScan, which stopScan disposes. The
     * scan itself is handed to addDisposable separately.
     */
    private Disposable scanDisposable;


    /**
     * Stores the title in the arguments bundle under the key title.
     */
    static public AutoScanFragment newInstance(String title) {
        Bundle args = new Bundle();

        args.putString("title", title);

        AutoScanFragment fragment = new AutoScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_auto_scan, container, false);
    }

    @Override
    protected void initDefault()
    {
        initListView();
    }

    @Override
    protected void refreshUI()
    {
        super.refreshUI();
        // setFlags replaces all of the paint's flags with the underline flag, which is why
        // anti-aliasing is switched back on in the next line.
        textViewGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textViewGuide.getPaint().setAntiAlias(true);
        // Starts in the idle layout, with the bottom button reading rescan.
        setState(0);
    }

    @Override
    protected void onVisible()
    {
        super.onVisible();
        // A scan starts each time the fragment becomes visible, unless one is already running
        // (state 1) or the user has just declined Bluetooth or the permissions.
        if (state != 1 && !permissBaned)
        {
            starScan();
        }
        // The skip lasts for one visibility change only.
        permissBaned = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the system enable-Bluetooth prompt. Turning Bluetooth on retries the scan at
        // once. Refusing sets permissBaned, so becoming visible again does not reopen the prompt
        // immediately.
        if (requestCode == sREQUEST_CODE_ENABLE_BT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                starScan();
            }
            else
            {
                permissBaned = true;
            }
        }
        // The Wi-Fi picker returns ssid, pwd and security. Together with targetBleAddress they go
        // to the configuration screen, whose answer comes back with request code 20.
        if (requestCode == sREQUEST_CODE_CHOOSE_WIFI && resultCode == Activity.RESULT_OK)
        {
            String ssid = data.getStringExtra("ssid");
            String pwd = data.getStringExtra("pwd");
            String security = data.getStringExtra("security");
            Intent intent2 = new Intent(getActivity(), BleDeviceAddActivity.class);
            intent2.putExtra("ssid", ssid);
            intent2.putExtra("pwd", pwd);
            intent2.putExtra("security", security);
            intent2.putExtra("address", targetBleAddress);
            startActivityForResult(intent2, sREQUEST_CODE_BLE_CONFIG);
        }
        // A successful configuration ends the whole add-device activity rather than returning to
        // the list, with RESULT_OK so that the home screen reloads.
        if (requestCode == sREQUEST_CODE_BLE_CONFIG && resultCode == Activity.RESULT_OK)
        {
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Disposes the pending permission subscription before the views are released.
        stopScan();
        super.onDestroyView();
    }


    @OnClick(R.id.btn_bottom)
    public void doOnClick()
    {
        starScan();
    }

    @OnClick(R.id.tv_guide)
    public void jump2Guide()
    {
        Intent intent = new Intent(getContext(), AppBarH5PageActivity.class);
        intent.putExtra("title", getString(R.string.add_ble_help));
        intent.putExtra("pagePath", "file:///android_asset/help/bluetoothHelp/bluetoothHelp.html");
        startActivity(intent);
    }

    /**
     * Turns the bottom button on or off and greys its text to color_999999 while it is off;
     * color_333333 is used while it is on.
     */
    private void setBottomTvStatus(boolean btnEnabel)
    {
        if (btnEnabel)
        {
            tvBottom.setTextColor(getResources().getColor(R.color.color_333333));
            tvBottom.setEnabled(true);
        }
        else
        {
            tvBottom.setTextColor(getResources().getColor(R.color.color_999999));
            tvBottom.setEnabled(false);
        }
    }

    private void initListView()
    {
        deviceAdapter = new ChooseBLEDeviceAdapter(R.layout.item_choose_ble_device);

        deviceListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws a 1dp divider with a 20dp left inset, also after the last row.
        deviceListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.color_efefef)
                .size(SizeUtils.dp2px(1))
                .margin(SizeUtils.dp2px(20), 0)
                .showLastDivider()
                .build());
        deviceAdapter.setOnItemClickListener((adapter, view, position) ->
        {
            // The adapter's items are the AylaBLEWiFiSetupDevice objects passed to setNewData in
            // showList, so the cast holds. Only the Bluetooth address is kept.
            targetBleAddress = ((AylaBLEWiFiSetupDevice) adapter.getItem(position)).getBluetoothDevice().getAddress();
            go2AddDevicePage();
        });
        deviceAdapter.bindToRecyclerView(deviceListView);
    }

    private void go2AddDevicePage()
    {
        // Copies the SDK's required permission list into an array one slot longer and puts
        // ACCESS_FINE_LOCATION in the extra slot. For example, a 3-entry list becomes 4 entries
        // with location last.
        String[] perms = Arrays.copyOf(AylaSetup.SETUP_REQUIRED_PERMISSIONS, AylaSetup.SETUP_REQUIRED_PERMISSIONS.length + 1);
        perms[perms.length - 1] = Manifest.permission.ACCESS_FINE_LOCATION;
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEachCombined emits a single Permission, which is granted only if every entry is
        // granted.
        addDisposable(rxPermissions.requestEachCombined(perms).subscribe(new Consumer<Permission>()
        {
            @Override
            public void accept(Permission permission) throws Exception
            {
                if (!permission.granted)
                {
                    if (permission.shouldShowRequestPermissionRationale)
                    {
                        // The permission was denied but the system can still ask again, so only an
                        // error message is shown. Tapping a device again retries.
                        showError(getString(R.string.ask_for_gps_device));
                    }
                    else
                    {
                        //跳转到设置
                        new android.app.AlertDialog.Builder(getContext())
                                .setTitle(R.string.permissions_required)
                                .setMessage(R.string.ask_for_gps_device)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        // The permission was denied with no rationale to show, so
                                        // the runtime prompt will not appear again. The dialog's
                                        // OK button opens the app's system settings page instead.
                                        PermissionUtils.launchAppDetailsSettings();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                    }
                }
                else
                {
                    // All permissions are granted, so the Wi-Fi network is picked next; the answer
                    // arrives in onActivityResult with request code 19.
                    Intent intent1 = new Intent(getContext(), ChooseDeviceWifiActivity.class);
                    startActivityForResult(intent1, sREQUEST_CODE_CHOOSE_WIFI);
                }
            }
        }));
    }

    /**
     * Applies one of four layouts. 0 is idle with a rescan button, 1 is scanning with the radar
     * images and a disabled button, 2 is nothing found and 3 is the device list. Any other value
     * only updates the field.
     */
    private void setState(int state)
    {
        this.state = state;
        switch (state)
        {
            case 0:
                llBleList.setVisibility(View.GONE);
                tvShowTips.setVisibility(View.GONE);
                rlScanView.setVisibility(View.VISIBLE);
                textViewGuide.setVisibility(View.VISIBLE);
                ivBLECircle.setVisibility(View.GONE);
                ivSector.setVisibility(View.GONE);
                tvBottom.setVisibility(View.VISIBLE);
                tvBottom.setText(R.string.rescan);
                break;
            case 1:
                llBleList.setVisibility(View.GONE);
                rlScanView.setVisibility(View.VISIBLE);
                textViewGuide.setVisibility(View.VISIBLE);
                tvBottom.setVisibility(View.VISIBLE);
                ivBLECircle.setVisibility(View.VISIBLE);
                ivSector.setVisibility(View.VISIBLE);
                tvShowTips.setText(R.string.device_scanning);
                tvShowTips.setVisibility(View.VISIBLE);
                setBottomTvStatus(false);
                break;
            // Case 2 leaves tvShowTips visibility unchanged, so the not-found text relies on the
            // scanning layout having made it visible first.
            case 2:
                llBleList.setVisibility(View.GONE);
                rlScanView.setVisibility(View.VISIBLE);
                textViewGuide.setVisibility(View.VISIBLE);
                tvBottom.setVisibility(View.VISIBLE);
                ivBLECircle.setVisibility(View.GONE);
                ivSector.setVisibility(View.GONE);
                tvShowTips.setText(R.string.ble_device_not_found);
                setBottomTvStatus(true);
                break;
            // Case 3 hides the scan area and shows the list. showList fills the count and the
            // adapter right after.
            case 3:
                rlScanView.setVisibility(View.GONE);
                textViewGuide.setVisibility(View.GONE);
                llBleList.setVisibility(View.VISIBLE);
                tvBottom.setVisibility(View.VISIBLE);
                setBottomTvStatus(true);
                break;
        }
    }


    private void showScanning(boolean b)
    {
        if (b)
        {
            setState(1);
            // Makes a full turn every 4000 ms around the sector image's bottom-left corner (pivot
            // at 0 of its width and 1 of its height). It repeats Integer.MAX_VALUE times, so it
            // spins until clearAnimation. The linear interpolator keeps the speed even.
            RotateAnimation ra_1 = new RotateAnimation(
                    0, 360,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);
            ra_1.setFillAfter(true);
            ra_1.setDuration(4000);
            ra_1.setRepeatCount(Integer.MAX_VALUE);
            ra_1.setInterpolator(new LinearInterpolator());
            ivSector.startAnimation(ra_1);
        }
        else
        {
            // Only re-enables the button and stops the spin. The layout state is left to showList.
            setBottomTvStatus(true);
            ivSector.clearAnimation();
        }
    }

    private void showList(List<AylaBLEWiFiSetupDevice> devices)
    {
        // An empty result shows the not-found layout. Otherwise devices.size() is the format
        // argument of count_of_device, and the list replaces the adapter's data.
        if (devices.size() == 0)
        {
            setState(2);
        }
        else
        {
            setState(3);
            tvDevicesCount.setText(String.format(getString(R.string.count_of_device), devices.size()));
            deviceAdapter.setNewData(devices);
        }
    }

    private boolean checkBLEEnable()
    {
        BluetoothManager bluetoothManager = (BluetoothManager) Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // A device without a Bluetooth adapter counts as disabled, which sends callers to the
        // enable prompt.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }


    /**
     * Checks in this order: permissions, then adapter state, then the scan. A missing permission
     * sets permissBaned and shows an error. A disabled adapter opens the enable prompt, whose
     * result comes back with request code 1 and calls this method again.
     */
    private void starScan()
    {
        RxPermissions rxPermissions = new RxPermissions(this);
        scanDisposable = rxPermissions.requestEachCombined(AylaBLEWiFiSetup.SETUP_REQUIRED_PERMISSIONS)
                .subscribe(new Consumer<Permission>()
                {
                    @Override
                    public void accept(Permission permission) throws Exception
                    {
                        if (permission.granted)
                        {
                            // showScanning(true) runs when the scan is subscribed, and
                            // showScanning(false) runs on completion, error or dispose. Each
                            // emitted device list goes to showList.
                            if (checkBLEEnable())
                            {
                                //开始扫描
                                Disposable disposable = LarkDeviceManager.startScanBT()
                                        .doOnSubscribe(disposable1 -> showScanning(true))
                                        .doFinally(() -> showScanning(false))
                                        .subscribe(devices -> showList(devices), throwable -> setState(0));
                                addDisposable(disposable);
                            }
                            else
                            {
                                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(intent, sREQUEST_CODE_ENABLE_BT);
                            }
                        }
                        else
                        {
                            permissBaned = true;
                            showError(getString(R.string.ask_for_gps_device));
                        }
                    }
                });
        addDisposable(scanDisposable);
    }

    private void stopScan()
    {
        // The null check lets this run when no scan was ever requested or after an earlier call.
        if (scanDisposable != null)
        {
            scanDisposable.dispose();
            scanDisposable = null;
        }
    }
}
