/*
 * Runs the BLE Wi-Fi provisioning of one device: the intent supplies the Wi-Fi ssid, pwd, security
 * and the device's Bluetooth address, which are handed to LarkDeviceManager.startBleConfig2.
 * BTCallback events advance a three-step AddOutletView and a circular progress ring, while
 * imageTask flashes the device picture until the stream ends. Success shows a completion button
 * that returns RESULT_OK to the caller. An error offers a retry that calls starScan again.
 * starScan needs the extras read in initDefault.
 */
package com.dravitra.larkapp.refactor.device.add.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.others.BTCallback;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.CircleProgressView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class BleDeviceAddActivity extends BaseActivity
{
    private String ssid;
    private String pwd;
    private String security;
    private String address;
    /**
     * Request code for the system enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    @BindView(R.id.device_view)
    AddOutletView addSmartConfigDeviceView;

    @BindView(R.id.iv_device)
    ImageView iv_device;
    /**
     * Tells imageTask which drawable to show next; it flips on every frame.
     */
    boolean deviceDrawableOn;

    @BindView(R.id.loading_view)
    CircleProgressView pb_progress;
    @BindView(R.id.tv_loading_progress)
    TextView tvProgress;
    /**
     * Alternates the selected and unselected images every 200 ms by reposting itself on iv_device.
     * Only removeCallbacks in stopAnim ends the loop.
     */
    private Runnable imageTask = new Runnable()
    {
        @Override
        public void run()
        {
            int id = deviceDrawableOn
                    ? R.drawable.ic_wifi_config_normal_selected
                    : R.drawable.ic_wifi_config_normal_unselected;
            deviceDrawableOn = !deviceDrawableOn;
            iv_device.setImageResource(id);
            iv_device.postDelayed(this, 200);
        }
    };

    /**
     * The step in progress (1 to 3), so error() can mark that step as failed. It is 0 until the
     * stream is subscribed.
     */
    private int position = 0;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_ble_add;
    }

    @Override
    protected void initDefault()
    {
        super.initDefault();
        ssid = getIntent().getStringExtra("ssid");
        pwd = getIntent().getStringExtra("pwd");
        security = getIntent().getStringExtra("security");
        address = getIntent().getStringExtra("address");

        // A maximum of 100 makes progress a percentage, which the listener shows as text such as
        // 85%.
        pb_progress.setMax(100);
        pb_progress.setProgessListener(new CircleProgressView.ProgessListener()
        {
            @Override
            public void onProgressListener(int progress)
            {
                // Skips the text update while tvProgress is not bound.
                if (tvProgress != null)
                {
                    tvProgress.setText(progress + "%");
                }
            }
        });

    }

    @Override
    protected void refreshUI()
    {
        super.refreshUI();
        // The three hint lines and the confirmation text feed the step view.
        ArrayList<String> steps = new ArrayList<>();
        steps.add(getString(R.string.smart_config_hint_1));
        steps.add(getString(R.string.smart_config_hint_2));
        steps.add(getString(R.string.smart_config_hint_3));
        addSmartConfigDeviceView.setSteps(steps, getString(R.string.confirm_light_blinks_style_rapidly));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Provisioning starts as soon as the activity is created, with no user action.
        starScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted enable prompt retries; a refusal leaves the screen as it is.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK)
        {
            starScan();
        }
    }

    private boolean checkBLEEnable()
    {
        BluetoothManager bluetoothManager = (BluetoothManager) Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Resets position, then either starts provisioning or, with Bluetooth off, opens the enable
     * prompt and waits for onActivityResult. The progress targets rise with the steps: 30 on
     * subscribe, 50 after searched, 85 after connected, and 100 within 500 ms after registered.
     */
    private void starScan()
    {
        position = 0;
        if (checkBLEEnable())
        {
            addDisposable(LarkDeviceManager.startBleConfig2(ssid, pwd, address, security, new BTCallback()
            {
                @Override
                public void searched()
                {
                    Log.d(TAG, "searched: ");
                    // Marks step 1 done, calls showConfigStep with false for steps 2 and 3, and
                    // moves the in-progress marker to step 2.
                    addSmartConfigDeviceView.showConfigStep(1, true);
                    addSmartConfigDeviceView.showConfigStep(2, false);
                    addSmartConfigDeviceView.showConfigStep(3, false);
                    addSmartConfigDeviceView.showPrepareConfigStep(2);
                    position = 2;
                    pb_progress.startLoading(50, 5000);
                }

                @Override
                public void connected()
                {
                    Log.d(TAG, "connected: ");
                    addSmartConfigDeviceView.showConfigStep(2, true);
                    addSmartConfigDeviceView.showPrepareConfigStep(3);
                    position = 3;
                    pb_progress.startLoading(85, 5000);
                }

                @Override
                public void registered()
                {
                    Log.d(TAG, "registered: ");
                    addSmartConfigDeviceView.showConfigStep(3, true);
                    pb_progress.startLoading(100, 500);
                }

                @Override
                public void finish()
                {
                    Log.d(TAG, "finish: ");
                }

                @Override
                public void error()
                {
                    // Uses position to mark whichever step was running as failed. For example, an
                    // error after connected flags step 3.
                    addSmartConfigDeviceView.showConfigStep(position, false);
                }
            })
                    .doOnSubscribe(new Consumer<Disposable>()
                    {
                        @Override
                        public void accept(Disposable disposable) throws Exception
                        {
                            // Runs on every subscription, so a retry starts again from step 1 with
                            // the progress reset and the flashing restarted.
                            position = 1;
                            addSmartConfigDeviceView.showPrepareConfigStep(1);
                            tvProgress.setVisibility(View.VISIBLE);
                            pb_progress.resetProgress();
                            pb_progress.startLoading(30, 5000);
                            startAnim();
                        }
                    })
                    .doOnError(new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            // Freezes the progress and shows an error state whose retry button
                            // calls starScan again, which starts a fresh subscription.
                            pb_progress.pauseAnim();
                            addSmartConfigDeviceView.showErrorState("", getString(R.string.retry), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    starScan();
                                }
                            });
                        }
                    })
                    .doFinally(new Action()
                    {
                        @Override
                        public void run() throws Exception
                        {
                            // Runs on success, error or dispose, so the flashing always stops and
                            // the image goes back to unselected.
                            stopAnim();
                        }
                    })
                    .subscribe(new Consumer<Object>()
                               {
                                   @Override
                                   public void accept(Object o) throws Exception
                                   {
                                       // Success waits for the user to tap complete. RESULT_OK
                                       // then tells AutoScanFragment to close its activity.
                                       addSmartConfigDeviceView.showFinishState(getString(R.string.complete), new View.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(View v)
                                           {
                                               setResult(Activity.RESULT_OK);
                                               finish();
                                           }
                                       });
                                   }
                               },
                            new DefaultErrorConsumer())
            );
        }
        else
        {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
    }

    private void startAnim()
    {
        // Stopping first keeps only one imageTask queued, so a retry does not double the flash
        // rate.
        stopAnim();
        iv_device.post(imageTask);
    }

    private void stopAnim()
    {
        iv_device.removeCallbacks(imageTask);
        iv_device.setImageResource(R.drawable.ic_wifi_config_normal_unselected);
    }
}
