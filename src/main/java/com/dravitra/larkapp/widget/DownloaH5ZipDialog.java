/*
 * Opens a device's local web page inside DeviceRelevantH5PageActivity. handleJumpLogic builds a
 * file: URL to detail.html under the pid's resource folder, with a query built from params, the
 * app version and the application id. If the file exists it jumps at once; otherwise it first
 * downloads the resources while a loading dialog shows percent progress. jump2WebView opens the
 * page, but when a dsn is given and LarkDeviceManager does not yet know that device, it checks
 * again every second for up to TIMEOUT milliseconds. Every subscription is handed to the host
 * BaseActivity through addDisposable.
 */
package com.dravitra.larkapp.widget;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.FileUtils;
import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.widget.LoadingDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DownloaH5ZipDialog {

    /**
     * Milliseconds jump2WebView keeps re-checking for an unknown device, counted from the first
     * call's start time.
     */
    private final static long TIMEOUT = 5000;
    private BaseActivity context;
    private Map<String, String> params;
    private String pid;
    private String dsn;
    /**
     * Download subscription, held in a field so the loading dialog's dispose hook can cancel it.
     */
    private Disposable subscribe = null;

    public DownloaH5ZipDialog(BaseActivity context, String pid, String dsn, Map<String, String> params) {
        this.context = context;
        this.pid = pid;
        this.dsn = dsn;
        this.params = params;
    }

    public void handleJumpLogic() {
        // Resolves to the resource root, then a folder named by pid, then detail.html.
        final File appH5File = new File(LarkCoreController.getPidResourceRootDir(),
                pid + File.separator + "detail.html");
        StringBuilder url = new StringBuilder();
       url.append("file:").append(appH5File.getAbsolutePath());
        StringBuilder sb = new StringBuilder();

        // Pairs follow the map's iteration order, and a null value is appended as the text null;
        // for example {a=1,b=2} adds a=1&b=2&.
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        String s = AppUtils.getAppVersionName(context);
        if (!TextUtils.isEmpty(s)) {
            sb.append("version").append("=").append(s).append("&");
        }
        String applicationId = LarkConfigManager.larkAppConfig.getApplicationId();
        if (!TextUtils.isEmpty(applicationId)) {
            sb.append("applicationId").append("=").append(applicationId).append("&");
        }
        // The trailing '&' is trimmed and the query attached whenever any pair was added.
        if (sb.length() > 0) {
            // Example: params {id=7}, version 2.1 and no application id give
            // file:<path>?id=7&version=2.1.
            sb.deleteCharAt(sb.length() - 1);
            url.append("?").append(sb);
        }


        // A local variable, so the anonymous completion action can capture it.
        String realUrl = url.toString();
        if (!FileUtils.isFileExists(appH5File)) {
            // The dialog starts at 0%; the hook it receives cancels the download subscription if
            // it is still active.
            final LoadingDialogFragment dialog = LoadingDialogFragment.newInstance("0%", new MvpView.IDisposable() {
                @Override
                public void dispose() {
                    if (subscribe != null && !subscribe.isDisposed()) {
                        subscribe.dispose();
                    }
                }
            });
            // Results are observed on the main thread because the progress handler updates a view.
            subscribe = LarkProductManager.getHTML5WithPID(context, pid, "0")
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // The loading dialog is shown as soon as the download is subscribed.
                            dialog.show(context.getSupportFragmentManager(), "h5Download");
                        }

                    })
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            // doFinally closes the dialog after completion, error or disposal
                            // alike.
                            dialog.dismissAllowingStateLoss();
                        }
                    })
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            // The jump happens only after a completed download; an error skips it.
                            jump2WebView(realUrl, dsn, System.currentTimeMillis());
                        }
                    })
                    .subscribe(
                            new Consumer<Double>() {
                                @Override
                                public void accept(Double progress) throws Exception {
                                    TextView tipTextView = dialog.getDialog().findViewById(R.id.tipTextView);
                                    // Turns the progress fraction into a whole percent by
                                    // truncation: 0.456 becomes 45.6 and shows as 45%.
                                    tipTextView.setText(String.format("%d%%", Double.valueOf(progress * 100).intValue()));
                                }
                            },
                            new ErrorConsumer(context) {
                                @Override
                                public void accept(Throwable t) throws Exception {
                                    // Runs the shared error handling first, then shows a toast for
                                    // the resource load failure.
                                    super.accept(t);
                                    ToastUtils.showToast(context, R.string.pid_resource_load_error);
                                }
                            }
                    );

            context.addDisposable(subscribe);


        } else {
            // The page file is already present, so no download is needed.
            jump2WebView(realUrl, dsn, System.currentTimeMillis());
        }
    }

    /**
     * startTime stays the first call's time across retries, so TIMEOUT bounds the whole wait
     * rather than each step.
     */
    private void jump2WebView(@NonNull String finalUrl, String dsn, long startTime) {

        // Wait for the device to become known, polling once a second until TIMEOUT elapses
        if (!TextUtils.isEmpty(dsn) && LarkDeviceManager.getDevice(dsn) == null) {
            // Each retry is a fresh one-shot one-second timer; its handler either opens the page
            // or schedules the next check.
            Disposable disposable = Observable.timer(1, TimeUnit.SECONDS)
                    .subscribe(
                            new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    Log.d(getClass().getSimpleName(), "jump2WebView: " + finalUrl);
                                    if (LarkDeviceManager.getDevice(dsn) != null) {
                                        context.startActivity(DeviceRelevantH5PageActivity.buildIntent(dsn, context, finalUrl));
                                    } else {
                                        // Once more than 5000 ms have passed since startTime, the
                                        // chain stops and no page opens.
                                        if (System.currentTimeMillis() - startTime <= TIMEOUT)
                                            jump2WebView(finalUrl, dsn, startTime);
                                    }
                                }
                            }
                    );
            // Each retry's timer is also handed to the activity.
            context.addDisposable(disposable);
        } else {
            // With no dsn, or with the device already known, the page opens immediately.
            Log.d(getClass().getSimpleName(), "jump2WebView: " + finalUrl);
            context.startActivity(DeviceRelevantH5PageActivity.buildIntent(dsn, context, finalUrl));
        }
    }

}
