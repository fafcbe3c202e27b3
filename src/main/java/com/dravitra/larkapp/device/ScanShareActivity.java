/*
 * Scanner used to pick a user to share with. It accepts two code formats that carry an account and
 * checks the account with Controller.isAccountValidate. A valid account goes back as extra
 * "result" with RESULT_OK. Any other code shows the leave-or-rescan dialog. refreshUI clears the
 * app bar's right text, which in the base screen opens the image picker.
 */
package com.dravitra.larkapp.device;

import android.content.Intent;
import android.graphics.Color;

import butterknife.BindView;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.widget.AppBar;
import com.dravitra.larkapp.widget.CustomDialog;

public class ScanShareActivity extends ScanActivity {
    @BindView(R.id.appBar)
    AppBar appBar;

    @Override
    protected void refreshUI() {
        appBar.setRightText(null);
        super.refreshUI();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        super.onScanQRCodeSuccess(result);
        // In the short form the account is everything after the prefix. In the share-user form it
        // lies between the 15-character prefix and the last two characters, which are taken to be
        // "##" without a check. For example, prefix + "bob##" gives "bob".
        if (result.startsWith("Lark:") || result.startsWith("Lark_ShareUser:")) {
            String account;

            if (result.startsWith("Lark:")) {
                int flag = "Lark:".length();
                account = result.substring(flag);
            } else {
                int flag = "Lark_ShareUser:".length();
                account = result.substring(flag, result.length() - "##".length());
            }
            // Only an account that passes validation is returned; otherwise the code falls through
            // to the failure dialog.
            if (Controller.isAccountValidate(account)) {
                Intent intent = new Intent();
                intent.putExtra("result", account);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        }
        // 展示失败弹窗
        new CustomDialog.Builder(this).setLeftbtnStr(getString(R.string.other_method_for_scan_qrcode))
                .setRightbtnStr(getString(R.string.rescan_qrcode))
                .setTitleStr(getString(R.string.add_device_failed))
                .setLeftBtnColor(Color.parseColor("#0076FF"))
                .setRightBtnColor(Color.parseColor("#0076FF"))
                .setOnClickListener(new CustomDialog.DialogOnItemClickListener() {
                    @Override
                    public void leftClick() {
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        startScan();
                    }
                })
                .create().show();
    }
}
