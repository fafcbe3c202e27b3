/*
 * Presents the screen that saves, enriches and deletes one gateway linkage. saveLinkage and
 * deleteLinkage first turn the editable ZigBeeLinkageBean into a LinkageSceneBean with
 * ZigBeeLinkageCoder, then call LarkDeviceManager for the gateway dsn. They run that work on the
 * io scheduler and report to the view on the main thread. getFunctionInfo builds a request list
 * and a parallel list of the beans it came from, so that the response can be written back into
 * those same beans by position. Every pipeline is registered with addDisposable, shows loading on
 * subscribe and dismisses it in doFinally.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.LinkageFunctionInfoRequestBean;
import com.peltebex.larkcore.api.LinkageFunctionInfoResponseBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.device.LinkageSceneBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.ZigBeeLinkageCoder;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigBeeLinkageEditView;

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

public class ZigBeeLinkageEditPresenter extends MvpPresenter<ZigBeeLinkageEditView> {
    /**
     * Saves in three steps: encode the bean, reject a name clash against the gateway's existing
     * linkages, then call editLinkage. Any failure along the way, including the clash, reaches
     * ErrorConsumer.
     */
    public void saveLinkage(final String dsn, final ZigBeeLinkageBean zigBeeLinkageBean) {
        addDisposable(Observable.fromCallable(new Callable<LinkageSceneBean>() {
            @Override
            public LinkageSceneBean call() throws Exception {
                // Encoding inside fromCallable turns a thrown exception into onError, and
                // subscribeOn(io) further down makes it run off the main thread.
                return ZigBeeLinkageCoder.encode(zigBeeLinkageBean);
            }
        }).flatMap(new Function<LinkageSceneBean, ObservableSource<LinkageSceneBean>>() {
            @Override
            public ObservableSource<LinkageSceneBean> apply(final LinkageSceneBean linkageSceneBean) throws Exception {
                return LarkDeviceManager.getLinkage(dsn).flatMap(new Function<List<LinkageSceneBean>, ObservableSource<LinkageSceneBean>>() {
                    @Override
                    public ObservableSource<LinkageSceneBean> apply(List<LinkageSceneBean> list) throws Exception {
                        // Only the part of the alias before the first "%8899;" is compared; an
                        // alias without that separator is compared whole.
                        String alias = linkageSceneBean.getAlias().split("%8899;")[0];
                        for (LinkageSceneBean bean :
                                list) {
                            String otherAlias = bean.getAlias().split("%8899;")[0];
                            // Linkages with the same scene id are skipped, so re-saving an
                            // unchanged name does not clash with its own stored copy. Example:
                            // saving id 5 named "Lamp" while id 7 is also "Lamp" fails, but id 5
                            // alone passes.
                            if (!bean.getScene_id().equals(linkageSceneBean.getScene_id()) && otherAlias.equals(alias)) {
                                // The localized message travels inside CustomMessageError so that
                                // ErrorConsumer can show it; editLinkage is then never called.
                                return Observable.error(new ErrorConsumer.CustomMessageError(getString(R.string.this_name_exist)));
                            }
                        }
                        return Observable.just(linkageSceneBean);
                    }
                });
            }
        }).flatMap(new Function<LinkageSceneBean, ObservableSource<LinkageSceneBean>>() {
            @Override
            public ObservableSource<LinkageSceneBean> apply(LinkageSceneBean linkageSceneBean) throws Exception {
                return LarkDeviceManager.editLinkage(dsn, linkageSceneBean);
            }
        }).subscribeOn(Schedulers.io())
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
                        // doFinally runs on success, error or disposal, so the loading indicator
                        // is cleared in each case.
                        getMvpView().dismissLoading();
                    }
                })
                .subscribe(new Consumer<LinkageSceneBean>() {
                    @Override
                    public void accept(LinkageSceneBean linkageSceneBean) throws Exception {
                        getMvpView().showToast(getString(R.string.save_success));
                        // Reached once for each item that editLinkage emits, after the toast.
                        getMvpView().editSuccess();
                    }
                }, new ErrorConsumer(getMvpView())));
    }

    /**
     * Asks the server for display information about each device condition and device action, then
     * attaches each returned entry to its bean. Conditions are added first and actions after them,
     * in list order. Non-device entries, and devices that MainActivity.getDevice does not know,
     * are left out of both lists, which keeps them aligned. Example: conditions [device A,
     * non-device], actions [device B] give source [A, B] and requests [A, B].
     */
    public void getFunctionInfo(ZigBeeLinkageBean bean) {
        // Holds the same objects that come from bean, in request order; the response is mapped
        // back to them by index.
        final List<Object> source = new ArrayList<>();
        List<LinkageFunctionInfoRequestBean.ListBean> list = new ArrayList<>();
        for (ZigBeeLinkageConditionBean conditionBean : bean.getConditions()) {
            if (conditionBean instanceof ZigBeeLinkageConditionDeviceBean) {
                ZigBeeLinkageConditionDeviceBean _conditionBean = (ZigBeeLinkageConditionDeviceBean) conditionBean;
                LarkDevice device = MainActivity.getDevice(_conditionBean.getDsn());
                if (device != null) {
                    source.add(_conditionBean);
                    LinkageFunctionInfoRequestBean.ListBean _bean = new LinkageFunctionInfoRequestBean.ListBean();
                    _bean.setPid(device.getPid());
                    _bean.setProperty(_conditionBean.getPropertyName());
                    _bean.setValue(_conditionBean.getPropertyValue());
                    list.add(_bean);
                }
            }
        }
        for (ZigBeeLinkageActionBean actionBean : bean.getActions()) {
            if (actionBean instanceof ZigBeeLinkageActionDeviceBean) {
                ZigBeeLinkageActionDeviceBean _actionBean = (ZigBeeLinkageActionDeviceBean) actionBean;
                LarkDevice device = MainActivity.getDevice(_actionBean.getDsn());
                if (device != null) {
                    source.add(_actionBean);
                    LinkageFunctionInfoRequestBean.ListBean _bean = new LinkageFunctionInfoRequestBean.ListBean();
                    _bean.setPid(device.getPid());
                    _bean.setProperty(_actionBean.getPropertyName());
                    _bean.setValue(_actionBean.getPropertyValue());
                    list.add(_bean);
                }
            }
        }
        Observable<LinkageFunctionInfoResponseBean> source1;
        // With nothing to ask, an empty Observable completes at once, so functionInfoSuccess still
        // fires and no request is made.
        if (list.isEmpty()) {
            source1 = Observable.empty();
        } else {
            source1 = LarkProductManager.getLinkagePropertyValue(list, Controller.transferServerLanguage());
        }
        // No schedulers are set on this chain, so its callbacks run on whatever thread the source
        // emits on.
        addDisposable(source1.doFinally(new Action() {
            @Override
            public void run() throws Exception {
                getMvpView().dismissLoading();
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getMvpView().showLoading(null);
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Fires only on completion, after onNext has filled in the beans, and never after
                // an error.
                getMvpView().functionInfoSuccess();
            }
        }).subscribe(new Consumer<LinkageFunctionInfoResponseBean>() {
            @Override
            public void accept(LinkageFunctionInfoResponseBean linkageFunctionInfoResponseBean) throws Exception {
                List<LinkageFunctionInfoResponseBean.ListBean> list1 = linkageFunctionInfoResponseBean.getList();
                // Assumes the response lists at most as many entries as source, in the order of
                // the request.
                for (int i = 0; i < list1.size(); i++) {
                    LinkageFunctionInfoResponseBean.ListBean listBean = list1.get(i);
                    Object s = source.get(i);
                    if (s instanceof ZigBeeLinkageConditionDeviceBean) {
                        ZigBeeLinkageConditionDeviceBean linkageConditionDeviceBean = (ZigBeeLinkageConditionDeviceBean) s;
                        // Mutates the caller's condition bean in place, so the view can read the
                        // added info after functionInfoSuccess.
                        linkageConditionDeviceBean.setOtherInfo(listBean);
                    } else if (s instanceof ZigBeeLinkageActionDeviceBean) {
                        ZigBeeLinkageActionDeviceBean linkageActionDeviceBean = (ZigBeeLinkageActionDeviceBean) s;
                        linkageActionDeviceBean.setOtherInfo(listBean);
                    }
                }
            }
        }, new ErrorConsumer(getMvpView())));
    }

    /**
     * Encodes the bean only to obtain the scene to delete, then calls deleteLinkage. The view is
     * told which scene id went away, and that id is taken from the original bean rather than from
     * the response.
     */
    public void deleteLinkage(final String dsn, final ZigBeeLinkageBean linkageBean) {
        addDisposable(Observable.fromCallable(new Callable<LinkageSceneBean>() {
            @Override
            public LinkageSceneBean call() throws Exception {
                return ZigBeeLinkageCoder.encode(linkageBean);
            }
        }).flatMap(new Function<LinkageSceneBean, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(LinkageSceneBean linkageSceneBean) throws Exception {
                return LarkDeviceManager.deleteLinkage(dsn, linkageSceneBean);
            }
        }).subscribeOn(Schedulers.io())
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
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Runs once for each item that deleteLinkage emits; if it emits none,
                        // deleteSuccess is not called.
                        getMvpView().deleteSuccess(linkageBean.getSceneId());
                    }
                }, new ErrorConsumer(getMvpView())));
    }
}
