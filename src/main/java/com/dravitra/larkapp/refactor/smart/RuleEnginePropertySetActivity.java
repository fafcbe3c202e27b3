/*
 * Lets the user set the value for one device function, choosing the editing fragment from the
 * status model the server returns. initDefault reads dsn, propertyInfo, compare and valueName from
 * the intent, refreshUI puts the function name in the app bar, and onCreate requests the
 * function's status model with a loading indicator. A single-value model gets
 * RuleEnginePropertySetSingleFragment and a roller-simple model gets
 * RuleEnginePropertySetRollerFragment, which is the only one given compare. The app bar's right
 * button asks the current fragment to save and returns its bundle with RESULT_OK.
 */
package com.dravitra.larkapp.refactor.smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.blankj.utilcode.util.FragmentUtils;
import com.peltebex.larkcore.api.LinkagePropertyStatusBean;
import com.peltebex.larkcore.api.RuleEnginePropertyFunctionBean;
import com.peltebex.larkcore.api.RuleEnginePropertyStatusRollerSimpleBean;
import com.peltebex.larkcore.api.RuleEnginePropertyStatusSingleBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.widget.AppBar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class RuleEnginePropertySetActivity extends BaseActivity {
    @BindView(R.id.appBar)
    AppBar mAppBar;
    private String dsn;
    private RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo;
    private Compare compare;
    private String valueName;
    private RuleEnginePropertySetFragment fragment;

    @Override
    protected void initDefault() {
        super.initDefault();
        Bundle extras = getIntent().getExtras();
        dsn = extras.getString("dsn");
        propertyInfo = (RuleEnginePropertyFunctionBean.FunctionsBean) extras.getSerializable("propertyInfo");
        compare = (Compare) extras.getSerializable("compare");
        // Null when the caller leaves it out, as RuleEnginePropertySelectActivity does.
        valueName = extras.getString("valueName");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty_4_fragment;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mAppBar.setCenterText(propertyInfo.getName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs propertyInfo from initDefault before this request is built.
        addDisposable(LarkProductManager.getRuleEnginePropertyStatus(propertyInfo.getId(), Controller.transferServerLanguage())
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
                .subscribe(new Consumer<LinkagePropertyStatusBean>() {
                    @Override
                    public void accept(LinkagePropertyStatusBean linkagePropertyStatusBean) throws Exception {
                        jumpToFragment(linkagePropertyStatusBean);
                    }
                }, new ErrorConsumer(this))
        );
    }

    private void jumpToFragment(LinkagePropertyStatusBean linkagePropertyStatusBean) {
        // Any other status type leaves fragment null, so nothing is shown and the right button
        // does nothing.
        if (linkagePropertyStatusBean instanceof RuleEnginePropertyStatusSingleBean) {
            RuleEnginePropertyStatusSingleBean.ModelBean modelBean = (RuleEnginePropertyStatusSingleBean.ModelBean) linkagePropertyStatusBean.getModel();
            fragment = RuleEnginePropertySetSingleFragment.newInstance(dsn, valueName, propertyInfo, modelBean);
        } else if (linkagePropertyStatusBean instanceof RuleEnginePropertyStatusRollerSimpleBean) {
            RuleEnginePropertyStatusRollerSimpleBean.ModelBean modelBean = (RuleEnginePropertyStatusRollerSimpleBean.ModelBean) linkagePropertyStatusBean.getModel();
            fragment = RuleEnginePropertySetRollerFragment.newInstance(dsn, valueName, compare, propertyInfo, modelBean);
        }

        if (fragment != null) {
            // replace swaps out any fragment already in content_frame.
            FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.content_frame);
        }
    }

    @Override
    protected void appBarRightTvClicked() {
        if (fragment == null) {
            return;
        }
        // A null bundle keeps the screen open without setting a result.
        Bundle bundle = fragment.onSave();
        if (bundle != null) {
            // The bundle is passed back unchanged as the result extras, so every key the caller
            // reads must come from onSave.
            setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }
    }
}
