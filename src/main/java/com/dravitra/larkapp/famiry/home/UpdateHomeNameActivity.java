/*
 * Edits the home's name. initDefault pre-fills the field from the "name" extra, and the app bar's
 * right action checks the input and submits it. On success the screen returns the new name under
 * "newName" with RESULT_OK and finishes. Errors are passed to ErrorConsumer and the screen stays
 * open.
 */
package com.dravitra.larkapp.famiry.home;

import android.content.Intent;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class UpdateHomeNameActivity extends BaseActivity {

    @BindView(R.id.et_homename)
    EditText etHomeName;

    /**
     * Bound to the clear icon; it only empties the field.
     */
    @OnClick(R.id.iv_clear)
    void clearContent() {
        etHomeName.setText("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_home_name;
    }

    @Override
    protected void initDefault() {
        String home = getIntent().getStringExtra("name");
        etHomeName.setText(home);
    }

    @Override
    protected void appBarRightTvClicked() {
        String newName = etHomeName.getText().toString();
        // Rejects input that is blank after trimming, but the untrimmed text is what gets sent.
        if (newName.trim().isEmpty()) {
            showError(getString(R.string.empty_content));
            return;
        }
        updateHomeName(newName);
    }


    private void updateHomeName(final String name) {
        addDisposable(LarkProductManager.updateHomeName(name, LarkAuthManager.getsAccessToken())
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
                        // The caller receives the name as submitted, not a value read back from
                        // the server.
                        Intent intent = new Intent();
                        intent.putExtra("newName", name);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new ErrorConsumer(this)));
    }
}
