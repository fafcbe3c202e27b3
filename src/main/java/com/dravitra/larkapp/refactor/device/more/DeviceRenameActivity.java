/*
 * Lets the user rename one device. initDefault reads the current name and the device serial from
 * the Intent extras "name" and "dsn", prefills the edit box, and keeps the app bar's right text
 * enabled only while the box has text. Tapping that text checks both values and calls
 * renameDevice. renameDevice sends the update through LarkDeviceManager and shows a loading
 * indicator while the call runs. On success it returns the new name to the caller under the same
 * "name" extra and closes the screen.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class DeviceRenameActivity extends DeviceRelevantActivity {

    @BindView(R.id.et_device_name)
    EditText etDeviceName;
    @BindView(R.id.tv_right)
    TextView tvRight;

    /**
     * Device serial taken from the "dsn" extra; renaming is refused while it is empty.
     */
    private String dsn;
    private String name;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_rename;
    }

    @Override
    protected void initDefault() {

        name = getIntent().getStringExtra("name");
        dsn = getIntent().getStringExtra("dsn");
        etDeviceName.setText(name + "");
        etDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Greys out and disables the right text whenever the box is cleared, so an empty
                // name cannot normally be submitted; appBarRightTvClicked repeats the check
                // anyway.
                if (TextUtils.isEmpty(s)) {
                    tvRight.setEnabled(false);
                    tvRight.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    tvRight.setEnabled(true);
                    tvRight.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        });
    }

    public void renameDevice(String deviceSn, String newName) {
        // Results are observed on the main thread because the callbacks show toasts and finish the
        // activity. doFinally hides the loading indicator on success, error or disposal alike.
        // Errors go to ErrorConsumer instead of the success path.
        addDisposable(LarkDeviceManager.updateProductName(deviceSn, newName)
                .observeOn(AndroidSchedulers.mainThread())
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
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showToast(getString(R.string.rename_success));
                        Intent data = new Intent();
                        data.putExtra("name", newName);
                        // -1 is Activity.RESULT_OK, so the caller can read the new name from data.
                        setResult(-1, data);
                        finish();
                    }
                }, new ErrorConsumer(this)));
    }


    @Override
    protected void appBarRightTvClicked() {
        super.appBarRightTvClicked();
        // Checks run in order: a missing serial is reported before an empty name, and the request
        // goes out only when both pass.
        if (TextUtils.isEmpty(dsn)) {
            ToastUtils.showToast(this, getString(R.string.input_dsn_hint));
            return;
        }
        if (TextUtils.isEmpty(etDeviceName.getText().toString())) {
            ToastUtils.showToast(this, getString(R.string.empty_content));
            return;
        }
        renameDevice(dsn, etDeviceName.getText().toString());
    }
}
