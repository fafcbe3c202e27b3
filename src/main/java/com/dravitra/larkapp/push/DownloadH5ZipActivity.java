/*
 * Works as a short-lived screen that downloads the H5 package for the product id passed in "pid",
 * with percentage progress shown in a non-cancelable loading dialog. When the download completes
 * it opens DeviceRelevantH5PageActivity at "targetUrl" and finishes. The download is cancelled in
 * onStop, and the dialog is dismissed however the stream ends. On error the stack trace is printed
 * and the screen stays open.
 */
package com.dravitra.larkapp.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.tu.loadingdialog.LoadingDailog;
import com.blankj.utilcode.util.BarUtils;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

@Deprecated
public class DownloadH5ZipActivity extends Activity {
    private Disposable subscribe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar icons require API level 23 (M), so older versions get a solid status
        // bar color instead of a transparent one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
            BarUtils.setStatusBarLightMode(this, true);
        } else {
            BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_statusbar_compare_color));
        }
        final String pid = getIntent().getStringExtra("pid");
        final String targetUrl = getIntent().getStringExtra("targetUrl");

        // Cannot be cancelled by back or by an outside touch, so the only way out while
        // downloading is leaving the screen. The initial text "0%" is replaced as progress
        // arrives.
        final LoadingDailog dialog = new LoadingDailog.Builder(this).setMessage("0%")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        subscribe = LarkProductManager.getHTML5WithPID(this, pid, "0")
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        dialog.show();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Navigation happens only on completion. An error skips the jump, and the
                        // user stays on this screen.
                        jump(DownloadH5ZipActivity.this.getBaseContext(), targetUrl);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Also runs when the subscription is disposed in onStop, so the dialog
                        // never outlives the download.
                        dialog.dismiss();
                    }
                })
                .subscribe(new Consumer<Double>() {
                    @Override
                    public void accept(Double aDouble) throws Exception {
                        TextView tipTextView = dialog.findViewById(R.id.tipTextView);
                        // Progress is a fraction that is scaled to a whole percentage by
                        // truncation. For example, 0.457 becomes 45.7, then 45, and is shown as
                        // "45%".
                        tipTextView.setText(String.format("%d%%", aDouble.valueOf(aDouble * 100).intValue()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onStop() {
        // Disposing on stop cancels the download when the user leaves, and through doFinally it
        // also dismisses the dialog.
        if (subscribe != null) {
            subscribe.dispose();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscribe = null;
    }

    private void jump(Context context, String targetUrl) {
        Intent intent = new Intent(context, DeviceRelevantH5PageActivity.class);
        // NEW_TASK is set because the start is made from a base context rather than from the
        // activity itself. CLEAR_TOP reuses an existing instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same URL is passed as both the match key and the page path.
        intent.putExtra("match_key", targetUrl);
        intent.putExtra("pagePath", targetUrl);
        context.startActivity(intent);
        finish();
    }
}
