/*
 * Base screen that reads barcodes and QR codes either live from the camera or from an image picked
 * from the gallery. Subclasses supply the layout and interpret the text by overriding
 * onScanQRCodeSuccess, calling super first. onStart turns the flashlight off and, once camera
 * permission is granted, starts recognition; onStop turns it off again and stops the preview.
 * While an image is being picked and decoded, isScanPaused stops startScan from restarting live
 * scanning. Decoding runs off the main thread and clears the flag when it ends, and both sources
 * deliver their text through onScanQRCodeSuccess.
 */
package com.dravitra.larkapp.device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.blankj.utilcode.util.PermissionUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * 扫描页面, 扫描条形码和二维码
 */
public abstract class ScanActivity extends BaseActivity
        implements QRCodeView.Delegate {

    /**
     * Marks the image-picker result in onActivityResult; any other result only clears the pause
     * flag.
     */
    private final int REQUEST_CODE_PICK_IMAGE = 0x1101;

    @BindView(R.id.zxingview)
    ZBarView mZXingView;
    @BindView(R.id.iv_flash_light)
    ImageView mFlightLightStateImageView;
    @BindView(R.id.tv_flash_light)
    TextView mFlashLightTextView;

    /**
     * Limits the go-to-settings dialog to the first permanent camera denial seen by this activity
     * instance.
     */
    private boolean firstLoad = true;
    /**
     * Torch state as last set by adjustFlashLight, which is the only writer, so the toggle knows
     * which way to flip.
     */
    private boolean flashLightState = false;
    /**
     * Set while the image picker is open and until image decoding finishes; startScan returns at
     * once while it is true.
     */
    private boolean isScanPaused = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mZXingView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forcing the torch off on every start keeps the icon, hint text and flashLightState in
        // line with the hardware.
        adjustFlashLight(false);//开始扫描前关闭闪光灯
        startScan();
    }

    /**
     * Asks for camera permission on every call and, when granted, starts spotting with the scan
     * frame shown. It does nothing while isScanPaused is set. The rescan buttons in subclasses
     * call it again after a failed result.
     */
    protected void startScan(){
        if(isScanPaused)
            return;

        // requestEachCombined merges the listed permissions into one Permission result; here there
        // is only the camera.
        addDisposable(new RxPermissions(this)
                .requestEachCombined(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
                        } else {
                            // A possible rationale means the user denied without "don't ask
                            // again", so only an error message is shown and a later start asks
                            // again.
                            if (permission.shouldShowRequestPermissionRationale) {
                                showError(getString(R.string.camera_permissions_for_scan));
                            } else {
                                // Permanent denial means the system dialog will not reappear, so
                                // the user is offered the app's settings page; firstLoad stops
                                // this repeating on every onStart.
                                if (firstLoad) {
                                    firstLoad = false;
                                    new AlertDialog.Builder(ScanActivity.this)
                                            .setTitle(R.string.permissions_required)
                                            .setMessage(R.string.camera_permissions_for_scan)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                    PermissionUtils.launchAppDetailsSettings();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, null)
                                            .create()
                                            .show();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The torch is turned off before the camera stops so that icon, text and flag agree when
        // the screen comes back.
        adjustFlashLight(false);

        mZXingView.stopCamera(); // 停止摄像头预览
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_share;
    }

    /**
     * Shared handling for both sources: hides the decoding spinner, turns the torch off and
     * vibrates. The result is "" when a picked image held no code.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        dismissLoading();
        adjustFlashLight(false);
        vibrate();
    }

    /**
     * Gives 200 ms of vibration as feedback for a finished scan.
     */
    private void vibrate() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
    }

    // The served BGAQRCode 1.1.9 Delegate has no such callback, so nothing calls this.
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    /**
     * Without a camera the screen cannot scan live, so it shows a toast and closes.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showToast(this, R.string.open_camera_error);
        finish();
    }

    /**
     * The right text in the app bar opens a picker for any image type and sets isScanPaused.
     * Setting the flag keeps the stop and start that the picker causes from restarting live
     * scanning.
     */
    @Override
    protected void appBarRightTvClicked() {
        super.appBarRightTvClicked();
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType("image/*");
        startActivityForResult(getAlbum, REQUEST_CODE_PICK_IMAGE);
        isScanPaused = true;
    }

    @OnClick(R.id.flash_light)
    public void onFlashLight(){
        adjustFlashLight(!flashLightState);
    }

    /**
     * Only place that changes the torch: it drives the scanner's flashlight and swaps the icon and
     * hint text. The hint names the action the next tap will take. It then records turnOn.
     */
    private void adjustFlashLight(boolean turnOn) {
        if (turnOn) {
            mZXingView.openFlashlight(); // 打开闪光灯
            mFlightLightStateImageView.setImageResource(R.drawable.ic_scan_light_on);
            mFlashLightTextView.setText(R.string.flash_light_tip_2_off);
        } else {
            mZXingView.closeFlashlight(); // 关闭闪光灯
            mFlightLightStateImageView.setImageResource(R.drawable.ic_scan_light_off);
            mFlashLightTextView.setText(R.string.flash_light_tip_2_on);
        }
        flashLightState = turnOn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE) {
            // data is read without a null check; a RESULT_OK from the picker is expected to carry
            // the chosen URI.
            decodeBitmap(data.getData());
        }else{
            // A cancelled pick, or any result meant for a subclass request, clears the pause flag
            // and restarts the live scanning that onStart skipped while it was set.
            if (isScanPaused) {
                isScanPaused = false;
                startScan();
            }
        }
    }

    /**
     * Loads the bitmap from the content URI and decodes it on a new thread, then delivers the text
     * on the main thread. The spinner appears on subscribe. doFinally hides it and clears
     * isScanPaused after success, error or disposal. Load or decode exceptions go to ErrorConsumer
     * rather than to onScanQRCodeSuccess.
     */
    private void decodeBitmap(Uri uri){
        addDisposable(Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            }
        }).map(new Function<Bitmap, String>() {
            @Override
            public String apply(Bitmap bitmap) throws Exception {
                String code = QRCodeDecoder.syncDecodeQRCode(bitmap);
                // RxJava 2 does not allow map to return null, so "no code found" becomes "", which
                // matches none of the prefixes the subclasses accept.
                return code == null ? "" : code;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.d(TAG, "accept: ");
                        // doOnSubscribe runs on the thread that calls subscribe, which is the main
                        // thread here, before the background load begins.
                        showLoading("识别中...");
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                        isScanPaused = false;
                    }
                }).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        onScanQRCodeSuccess(s);
                    }
                }, new ErrorConsumer(this)));
    }
}
