/*
 * Hosts the value editor for one linkage property. It reads "dsn", "propertyInfo", "compare" and
 * "valueName" from the extras, shows the property's name as the title, and fetches the property's
 * status model by function id. Depending on the model's runtime type it shows either a
 * single-choice fragment or a roller fragment in content_frame. The app-bar right button asks that
 * fragment for its result bundle and returns it with RESULT_OK.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.blankj.utilcode.util.FragmentUtils;
import com.peltebex.larkcore.api.LinkagePropertyFunctionBean;
import com.peltebex.larkcore.api.LinkagePropertyStatusBean;
import com.peltebex.larkcore.api.LinkagePropertyStatusRollerSimpleBean;
import com.peltebex.larkcore.api.LinkagePropertyStatusSingleBean;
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

public class ZigBeeLinkagePropertySetActivity extends BaseActivity {

    private String dsn;
    private LinkagePropertyFunctionBean.ConditionsBean propertyInfo;
    private Compare compare;
    private String valueName;


    /**
     * Stays null until a status arrives with a known model type; both jumpToFragment and the save
     * handler check it.
     */
    private ZigBeeLinkagePropertySetFragment fragment;

    @BindView(R.id.appBar)
    AppBar mAppBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty_4_fragment;
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        Bundle bundle = getIntent().getExtras();
        dsn = bundle.getString("dsn");
        propertyInfo = (LinkagePropertyFunctionBean.ConditionsBean) bundle.getSerializable("propertyInfo");
        compare = (Compare) bundle.getSerializable("compare");
        // Null when the caller does not send "valueName".
        valueName = bundle.getString("valueName");
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mAppBar.setCenterText(propertyInfo.getName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loading indicator shows on subscribe and is dismissed in doFinally, so it closes on
        // success, on error and on disposal.
        addDisposable(
                LarkProductManager.getLinkagePropertyStatus(propertyInfo.getId(), Controller.transferServerLanguage())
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
                            public void accept(LinkagePropertyStatusBean bean) throws Exception {
                                jumpToFragment(bean);
                            }
                        }, new ErrorConsumer(this))
        );

    }

    /**
     * Chooses the editor by the status bean's runtime type; only the roller editor receives
     * compare. An unknown type leaves fragment null, so nothing is shown and save stays inert.
     */
    private void jumpToFragment(LinkagePropertyStatusBean bean) {
        if (bean instanceof LinkagePropertyStatusSingleBean) {
            LinkagePropertyStatusSingleBean.ModelBean modelBean = (LinkagePropertyStatusSingleBean.ModelBean) bean.getModel();
            fragment = ZigBeeLinkagePropertySetSingleFragment.newInstance(dsn, valueName, propertyInfo, modelBean);
        } else if (bean instanceof LinkagePropertyStatusRollerSimpleBean) {
            LinkagePropertyStatusRollerSimpleBean.ModelBean modelBean = (LinkagePropertyStatusRollerSimpleBean.ModelBean) bean.getModel();
            fragment = ZigBeeLinkagePropertySetRollerFragment.newInstance(dsn, valueName, compare, propertyInfo, modelBean);
        }

        if (fragment != null) {
            FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.content_frame);
        }
    }

    @Override
    protected void appBarRightTvClicked() {
        // Nothing happens until a fragment exists and its onSave returns a bundle; a null bundle
        // keeps the screen open.
        if (fragment != null) {
            Bundle bundle = fragment.onSave();
            if (bundle != null) {
                setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        }
    }
}
