/*
 * Loads the product categories under a parent category, using the configured application id and
 * the language string from Controller.transferServerLanguage, and shows them in the view. Results
 * are observed on the Android main thread, and a loading indicator covers the request from
 * subscription until it ends. On failure the base ErrorConsumer handles the throwable and the view
 * then receives showList(null), so the view must accept a null list.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.view.DeviceCategoryListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class DeviceCategoryListPresenter extends MvpPresenter<DeviceCategoryListView> {



    public void getProductCategoryList(String parentCategory) {
        // The language string is read once, before the request starts, so a language change during
        // the request does not affect it.
        final String s = Controller.transferServerLanguage();
        Disposable disposable = LarkProductManager.getProductCategoryList(LarkConfigManager.larkAppConfig.getApplicationId(), s, parentCategory)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .subscribe(new Consumer<List<ProductTypesBean>>() {
                               @Override
                               public void accept(List<ProductTypesBean> list) throws Exception {
                                   getMvpView().showList(list);
                               }
                           }, new ErrorConsumer(getMvpView()) {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Calling super first lets the shared error handling run before
                                   // the view is cleared with a null list.
                                   super.accept(throwable);
                                   getMvpView().showList(null);
                               }
                           }
                );
        addDisposable(disposable);
    }



}
