/*
 * Loads and toggles the linkages stored on one gateway. loadData fetches the raw LinkageSceneBean
 * list and decodes each item into a ZigBeeLinkageBean for display. changeEnable works the other
 * way: it re-encodes one bean with a new enable flag and saves it through editLinkage. Both run on
 * the io scheduler, report on the main thread and wrap the call in the view's loading indicator.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.device.LinkageSceneBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.ZigBeeLinkageCoder;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigBeeLinkageListView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ZigBeeLinkageListPresenter extends MvpPresenter<ZigBeeLinkageListView> {
    public void loadData(String dsn) {
        addDisposable(LarkDeviceManager.getLinkage(dsn).map(new Function<List<LinkageSceneBean>, List<ZigBeeLinkageBean>>() {
            @Override
            public List<ZigBeeLinkageBean> apply(List<LinkageSceneBean> list) throws Exception {
                List<ZigBeeLinkageBean> list1 = new ArrayList<>();
                // Decodes item by item in server order; an empty server list yields an empty list
                // for the view.
                for (LinkageSceneBean bean : list) {
                    ZigBeeLinkageBean _bean = ZigBeeLinkageCoder.decode(bean);
                    list1.add(_bean);
                }
                return list1;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getMvpView().showLoading(null);
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                getMvpView().dismissLoading();
            }
        }).subscribe(new Consumer<List<ZigBeeLinkageBean>>() {
            @Override
            public void accept(List<ZigBeeLinkageBean> linkageBeans) throws Exception {
                getMvpView().showLinkageData(linkageBeans);
            }
        }, new ErrorConsumer(getMvpView())));
    }

    public void changeEnable(final String dsn, final ZigBeeLinkageBean linkageBean, final boolean enable) {
        addDisposable(Observable.fromCallable(new Callable<LinkageSceneBean>() {
            @Override
            public LinkageSceneBean call() throws Exception {
                LinkageSceneBean bean = ZigBeeLinkageCoder.encode(linkageBean);
                // Overrides whatever enable value encode produced: true becomes 1 and false
                // becomes 0, so the toggle is the only field this call changes on its own.
                bean.setEnable(enable ? 1 : 0);
                return bean;

            }
        }).flatMap(new Function<LinkageSceneBean, ObservableSource<LinkageSceneBean>>() {
            @Override
            public ObservableSource<LinkageSceneBean> apply(LinkageSceneBean linkageSceneBean) throws Exception {
                return LarkDeviceManager.editLinkage(dsn, linkageSceneBean);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getMvpView().showLoading(null);
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                getMvpView().dismissLoading();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Lets the view react to the failed toggle itself; ErrorConsumer still receives
                // the same error afterwards for the general handling.
                getMvpView().enableUpdateFailed();
            }
        }).subscribe(new Consumer<LinkageSceneBean>() {
            @Override
            public void accept(LinkageSceneBean bean) throws Exception {
                getMvpView().showToast(R.string.updated_success);
                // Passes on the bean returned by editLinkage rather than the locally encoded one.
                getMvpView().enableUpdateSuccess(bean);
            }
        }, new ErrorConsumer(getMvpView())));
    }
}
