/*
 * Shows a push message as a dialog-style activity, with the title and content taken from the
 * launching intent's extras. It offers Cancel and "turn off the alarm" buttons. The right button
 * parses the "actions" string array into property updates for devices that LarkDeviceManager
 * holds, sends them as one batch and shows a loading indicator. It then toasts success or failure
 * and always finishes the activity. The generated DialogActivity_ViewBinding binds the four text
 * views and routes both clicks.
 */
package com.dravitra.larkapp.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDatapointBatchResponse;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView titleTextView;

    @BindView(R.id.bodys)
    TextView contentTextView;

    @BindView(R.id.leftbtn)
    TextView leftbtnTextView;

    @BindView(R.id.rightbtn)
    TextView rightbtnTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.customer_dialog;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle must be present or this throws. A missing "title" or "content" key
        // yields null, which the TextView shows as empty.
        titleTextView.setText(bundle.getString("title"));
        contentTextView.setText(bundle.getString("content"));
        leftbtnTextView.setText(R.string.cancel);
        rightbtnTextView.setText(R.string.turn_off_the_alarm);
    }

    /**
     * The Cancel button is bound to back handling, so tapping it closes the dialog exactly like
     * the system back key.
     */
    @OnClick(R.id.leftbtn)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.rightbtn)
    public void rightClicked() {
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // If "actions" is missing the array is null, and the loop below throws. That exception
            // is caught at the end, and the activity finishes without sending anything.
            String[] actions = bundle.getStringArray("actions");
            List<Map<String, Object>> params = new ArrayList<>();
            for (String action : actions) {
                // action format: dsn:propertyName:propertyType:propertyValue (propertyName may contain ':')
                String[] split = action.split(":");
                String dsn = split[0];
                // Actions for devices unknown to LarkDeviceManager are dropped silently, so params
                // can end up with fewer entries than actions.
                if (LarkDeviceManager.getDevice(dsn) == null) {
                    continue;
                }
                // Value and type are taken from the end because the name may contain ':'. The type
                // is only used to locate where the name ends and is not sent.
                String propertyValue = split[split.length - 1];
                String propertyType = split[split.length - 2];
                // Example: "d1:a:b:int:5" has length 12. The value is "5" and the type is "int",
                // so the name runs from 3 to 12 - (1 + 3 + 2) = 6, giving "a:b".
                String propertyName = action.substring(dsn.length() + 1, action.length() - (propertyValue.length() + propertyType.length() + 2));
                Map<String, Object> param = new HashMap<>();
                param.put("dsn", dsn);
                param.put("propertyName", propertyName);
                param.put("propertyValue", propertyValue);
                params.add(param);
            }
            addDisposable(LarkDeviceManager.updateProperties(params)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showLoading(null);
                        }
                    })
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            dismissLoading();
                            DialogActivity.this.finish();
                        }
                    })
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            showToast(R.string.operation_successed);
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showToast(R.string.operation_failed);
                        }
                    })
                    .subscribe(new Consumer<AylaDatapointBatchResponse[]>() {
                        @Override
                        public void accept(AylaDatapointBatchResponse[] aylaDatapointBatchResponses) throws Exception {
                            Log.d(TAG, "updateProperties: success");
                        }
                    }, new DefaultErrorConsumer() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            super.accept(throwable);
                            Log.d(TAG, "updateProperties: failed");
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

}
