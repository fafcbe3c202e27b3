/*
 * Screen for creating a new smart group from a typed name, an on/off action switch and a
 * background image chosen on a separate picker screen. onSave rejects blank or already used names,
 * then runs an Rx chain off the main thread that builds a SmartListBean, creates the group under
 * the bean's storage name, and reloads the group bean by its key. On success the group is
 * registered with MainActivity and the edit screen opens. onActivityResult closes this screen when
 * the edit screen returns, and applies a new image name when the picker returns one.
 */
package com.dravitra.larkapp.refactor.smart.add;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.smart.edit.BgSelectActivity;
import com.dravitra.larkapp.refactor.smart.edit.SmartEditActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class SmartAddActivity extends BaseActivity {
    @BindView(R.id.smart_add_name_et)
    EditText mEditText;
    @BindView(R.id.smart_add_state_sb)
    SwitchButton mSwitchButton;
    @BindView(R.id.smart_action_tv)
    TextView mActionTextView;
    @BindView(R.id.smart_bg)
    ImageView mBgImageView;
    /**
     * Image name shared by refreshShow, selectBg and the save chain; the picker replaces it
     * through onActivityResult.
     */
    private String currentImageName;
    /**
     * Request codes let onActivityResult tell the edit screen's return from the background
     * picker's.
     */
    private static final int sRequestCodeEdit = 0x10;
    private static final int REQUEST_CODE_SELECT_BG = 0x11;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_add;
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        // Round-trips the name through resource and back, so the field holds the name of a
        // resource that name2Resource can show.
        currentImageName = BgSelectActivity.resource2Name(BgSelectActivity.name2Resource(currentImageName));
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        refreshShow();
        // Every switch flip redraws the preview so the action text tracks the switch state.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshShow();
            }
        });
    }

    private void refreshShow() {
        mBgImageView.setImageResource(BgSelectActivity.name2Resource(currentImageName));
        // The format string takes the localized word for open or close, picked from the switch
        // state.
        mActionTextView.setText(String.format(getString(R.string.smart_action_desc), getString(mSwitchButton.isChecked() ? R.string.open : R.string.close)));
    }

    @OnClick(R.id.tv_right)
    void onSave() {
        final String name = mEditText.getText().toString();
        // Only a blank check uses the trimmed text; the untrimmed name is what gets compared and
        // stored.
        if (name.trim().isEmpty()) {
            showError(getString(R.string.Enter_New_Group_Name));
            return;
        }
        // Duplicate check is an exact, case-sensitive equals against the names held by
        // MainActivity, so "Home" and "home " both pass when "home" exists.
        for (BaseGroupBean bean : MainActivity.getSmartGroups()) {
            if (bean.getShowName().equals(name)) {
                showError(getString(R.string.this_name_exist));
                return;
            }
        }
        // subscribeOn moves the callable and both flatMaps onto the io scheduler; observeOn
        // returns results to the main thread. doOnSubscribe runs on the thread that calls
        // subscribe, here the click handler.
        addDisposable(Observable
                .fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        SmartListBean smartBean = new SmartListBean(null);
                        smartBean.setName(name);
                        smartBean.setType(3);
                        smartBean.setUpdateTime(System.currentTimeMillis());
                        smartBean.setGroupImage(currentImageName);
                        // 1 = turn on, 0 = turn off
                        smartBean.setAction(mSwitchButton.isChecked() ? 1 : 0);
                        return smartBean.getStorageName();
                    }
                })
                .flatMap(new Function<String, ObservableSource<AylaGroup>>() {
                    @Override
                    public ObservableSource<AylaGroup> apply(String storageName) throws Exception {
                        // The group is created under the storage name the bean produced, and the
                        // returned key is then used to load it back as a SmartListBean.
                        return LarkGroupManager.createGroup(storageName, null);
                    }
                })
                .flatMap(new Function<AylaGroup, ObservableSource<SmartListBean>>() {
                    @Override
                    public ObservableSource<SmartListBean> apply(AylaGroup aylaGroup) throws Exception {
                        return FunctionModel.getGroupBean(aylaGroup.getKey(), SmartListBean.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(null);
                    }
                })
                .subscribe(new Consumer<SmartListBean>() {
                    @Override
                    public void accept(SmartListBean smartListBean) throws Exception {
                        // RESULT_OK is set before the edit screen opens, so the caller sees
                        // success even if the user leaves the edit screen without changes.
                        MainActivity.addGroup(smartListBean);
                        dismissLoading();
                        setResult(Activity.RESULT_OK);
                        Intent intent = new Intent(SmartAddActivity.this, SmartEditActivity.class);
                        // The key is taken from the reloaded bean, not from the AylaGroup returned
                        // by createGroup.
                        intent.putExtra("groupKey", smartListBean.getGroupResultBean().getKey());
                        startActivityForResult(intent, sRequestCodeEdit);
                    }
                }, new ErrorConsumer(this)));
    }

    @OnClick(R.id.smart_bg)
    void selectBg() {
        Intent intent = new Intent(this, BgSelectActivity.class);
        // Sent under the same "imageName" key that onActivityResult reads back.
        intent.putExtra("imageName", currentImageName);
        startActivityForResult(intent, REQUEST_CODE_SELECT_BG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the edit screen, whatever its resultCode, finishes this screen with
        // RESULT_OK, because the group already exists.
        if (requestCode == sRequestCodeEdit) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        // A cancelled picker leaves the current image unchanged; on OK the intent must carry data.
        if (requestCode == REQUEST_CODE_SELECT_BG && resultCode == Activity.RESULT_OK) {
            currentImageName = data.getStringExtra("imageName");
            refreshShow();
        }
    }
}
