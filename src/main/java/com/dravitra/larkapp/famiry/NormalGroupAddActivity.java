/*
 * Lets the user name a new group, typed or picked from preset room buttons, and creates it on the
 * server. `save` rejects an empty name or one equal to the show name of any group in
 * MainActivity's list. Then, on an io thread, it builds a BaseGroupBean of type 2 stamped with the
 * current time and creates a group under its storage name. It loads the created group back as a
 * BaseGroupBean. On the main thread it adds that bean to MainActivity, opens
 * NormalGroupEditActivity for the new key and finishes with RESULT_OK.
 */
package com.dravitra.larkapp.famiry;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class NormalGroupAddActivity extends BaseActivity {

    @BindView(R.id.name_et)
    EditText mEditText;

    @OnClick(R.id.done)
    void save(){
        final String name = mEditText.getText().toString();
        if(TextUtils.isEmpty(name)){
            showError(getString(R.string.Enter_New_Group_Name));
            return;
        }

        // The match is exact and case-sensitive against each group's show name, so "Kitchen" and
        // "kitchen" count as different names.
        for (BaseGroupBean groupBean:MainActivity.getNormalGroups()) {
            if(groupBean.getShowName().equals(name)){
                showError(getString(R.string.this_name_exist));
                return;
            }
        }

        // `fromCallable` defers building the bean until subscription, so this runs on the io
        // scheduler set below.
        Disposable disposable =Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                BaseGroupBean bean = new BaseGroupBean(null);
                bean.setName(name);
                bean.setType(2);
                bean.setUpdateTime(System.currentTimeMillis());
                // The server group is created under the storage name the bean produces, not under
                // the raw text the user typed.
                return bean.getStorageName();
            }
        }).flatMap(new Function<String, ObservableSource<AylaGroup>>() {
            @Override
            public ObservableSource<AylaGroup> apply(String s) throws Exception {
                return LarkGroupManager.createGroup(s,null);
            }
        }).flatMap(new Function<AylaGroup, ObservableSource<BaseGroupBean>>() {
            @Override
            public ObservableSource<BaseGroupBean> apply(AylaGroup aylaGroup) throws Exception {
                // The created group is fetched again by key so the screen gets a full
                // BaseGroupBean instead of the bare AylaGroup.
                return FunctionModel.getGroupBean(aylaGroup.getKey(),BaseGroupBean.class);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Sitting below `subscribeOn`, this runs on the subscribing thread, here
                        // the main thread of the click, so touching the UI is allowed.
                        showLoading(null);
                    }
                }).subscribe(new Consumer<BaseGroupBean>() {
            @Override
            public void accept(BaseGroupBean aylaGroup) throws Exception {
                // Runs on the main thread because of `observeOn`; errors from any step skip this
                // and go to ErrorConsumer.
                MainActivity.addGroup(aylaGroup);
                dismissLoading();
                // The edit screen receives the new group's key as groupKey, and RESULT_OK tells
                // the caller a group was added before this screen closes.
                Intent intent = new Intent(NormalGroupAddActivity.this,NormalGroupEditActivity.class);
                intent.putExtra("groupKey",aylaGroup.getGroupResultBean().getKey());
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        }, new ErrorConsumer(NormalGroupAddActivity.this));
        addDisposable(disposable);
    }

    @OnClick(R.id.clean)
    void clean(){
        // Only clears the field; nothing is saved or sent.
        mEditText.getText().clear();
    }

    /**
     * Each preset button fills the field with a room name string, which the user can still edit
     * before saving; ids not listed in the switch leave the text as it is.
     */
    @OnClick({R.id.room_1_1, R.id.room_1_3, R.id.room_1_5,R.id.room_2_1,R.id.room_2_3,R.id.room_2_5})
    public void nameSelect(View view){
        Log.d(TAG, "nameSelect: "+view.getId());
        switch (view.getId()) {
            case R.id.room_1_1:
                mEditText.setText(R.string.room_name_livingroom);
                break;
            case R.id.room_1_3:
                mEditText.setText(R.string.room_name_badroom);
                break;
            case R.id.room_1_5:
                mEditText.setText(R.string.room_name_cloakroom);
                break;
            case R.id.room_2_1:
                mEditText.setText(R.string.room_name_kitchen);
                break;
            case R.id.room_2_3:
                mEditText.setText(R.string.room_name_studyroom);
                break;
            case R.id.room_2_5:
                mEditText.setText(R.string.room_name_restaurant);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_add;
    }

    @Override
    protected void initDefault() {

    }
}
