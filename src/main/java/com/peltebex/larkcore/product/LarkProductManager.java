/*
 * Wraps the product module's server calls in RxJava observables and keeps the per-product HTML5
 * resource folders up to date. Every server call goes through CusObservableTransformer, which
 * turns a BaseBean response into its typed data or a NetException and delivers the result on the
 * Android main thread. checkUpdateHTML5 walks each folder under the PID resource root, reads the
 * version from its device.json and calls getHTML5WithPID. That method asks the server for a
 * package URL, downloads the zip through downloadPIDFile, then hands the file to applyPIDFile,
 * which unpacks it and replaces the folder. The linkage and rule-engine status calls also re-parse
 * the response into a subclass chosen by its type field.
 */
package com.peltebex.larkcore.product;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.peltebex.larkcore.DefaultErrorConsumer;
import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larkcore.api.BaseBean;
import com.peltebex.larkcore.api.IconInfoBean;
import com.peltebex.larkcore.api.LinkageActionTypeBean;
import com.peltebex.larkcore.api.LinkageConditionTypeBean;
import com.peltebex.larkcore.api.LinkageDeviceSupportBean;
import com.peltebex.larkcore.api.LinkageFunctionInfoRequestBean;
import com.peltebex.larkcore.api.LinkageFunctionInfoResponseBean;
import com.peltebex.larkcore.api.LinkagePropertyFunctionBean;
import com.peltebex.larkcore.api.LinkagePropertyStatusBean;
import com.peltebex.larkcore.api.LinkagePropertyStatusRollerSimpleBean;
import com.peltebex.larkcore.api.LinkagePropertyStatusSingleBean;
import com.peltebex.larkcore.api.MessageCheckNewBean;
import com.peltebex.larkcore.api.MessageListBean;
import com.peltebex.larkcore.api.NetException;
import com.peltebex.larkcore.api.ProductPreviewBean;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.peltebex.larkcore.api.RuleEngineActionTypeBean;
import com.peltebex.larkcore.api.RuleEngineConditionTypeBean;
import com.peltebex.larkcore.api.RuleEngineFunctionInfoRequestBean;
import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larkcore.api.RuleEnginePropertyFunctionBean;
import com.peltebex.larkcore.api.RuleEnginePropertyStatusRollerSimpleBean;
import com.peltebex.larkcore.api.RuleEnginePropertyStatusSingleBean;
import com.peltebex.larkcore.api.UpdateBean;
import com.peltebex.larkcore.user.LarkAuthManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * <p>desc:  产品模块功能封装<p>
 */
public class LarkProductManager {
    private static final String TAG = LarkProductManager.class.getSimpleName();

    /**
     * Turns a stream of BaseBean responses into a stream of their data cast to T, or fails with
     * NetException. T is read back at construction from the generic superclass, so callers must
     * create an anonymous subclass (the trailing {} at each use). The class found this way is used
     * to build a default when the data is null and to pick the numeric conversion.
     */
    public static class CusObservableTransformer<T> implements ObservableTransformer<BaseBean, T> {
        /**
         * Runtime class standing in for T: the type argument itself, ArrayList for List-like
         * parameterized types, or the fallback chosen in the constructor.
         */
        private Class<T> clazz;
        /**
         * Extra response codes accepted as success in addition to those for which BaseBean.isOk()
         * holds; the array is empty when the constructor gets no arguments.
         */
        private int[] correctCodes;

        /**
         * Example: new CusObservableTransformer<String>(){} has the superclass
         * CusObservableTransformer<String>, so the argument String is a Class and becomes clazz.
         * Without the anonymous subclass, the generic superclass is Object.class, which is not
         * parameterized, so clazz ends up as Object.
         */
        public CusObservableTransformer(int... correctCodes) {
            Type sourceT = getClass().getGenericSuperclass();
            if (sourceT instanceof ParameterizedType) {
                sourceT = ((ParameterizedType) sourceT).getActualTypeArguments()[0];
            }
            if (sourceT instanceof Class) {
                this.clazz = (Class<T>) sourceT;
            } else if (sourceT instanceof ParameterizedType) {
                // For a parameterized argument such as List<ProductTypesBean>, the raw type is
                // List. List.isAssignableFrom(ArrayList.class) holds, so ArrayList is chosen,
                // which gives newInstance a concrete class to build. A raw type that ArrayList
                // cannot be assigned to is kept as it is.
                Class<?> raw = (Class<?>) ((ParameterizedType) sourceT).getRawType();
                this.clazz = (Class<T>) (raw.isAssignableFrom(ArrayList.class) ? ArrayList.class : raw);
            } else {
                // Any other Type, such as a type variable or a wildcard, falls back to the runtime
                // class of the Type object itself.
                this.clazz = (Class<T>) sourceT.getClass();
            }
            this.correctCodes = correctCodes;
        }

        @Override
        public ObservableSource<T> apply(Observable<BaseBean> upstream) {
            // flatMap lets each response become either a one-item success stream or an error
            // stream. The chain subscribes on the io scheduler and delivers on the Android main
            // thread, so any operator a caller adds after compose runs on the main thread.
            return upstream.flatMap(new Function<BaseBean, ObservableSource<T>>() {
                @Override
                public ObservableSource<T> apply(BaseBean baseBean) throws Exception {
                    // A response counts as success when isOk() is true or its code matches any
                    // entry of correctCodes. For example, with correctCodes {201}, a response with
                    // code 201 passes even when isOk() is false.
                    boolean correct = baseBean.isOk();
                    if (!correct) {
                        for (int correctCode : correctCodes) {
                            if (baseBean.getCode() == correctCode) {
                                correct = true;
                                break;
                            }
                        }
                    }
                    // Only in this branch is the payload read; a failed response never reaches
                    // getData.
                    if (correct) {
                        Object data = baseBean.getData();
                        // A null payload is replaced by a new instance of clazz, built through its
                        // no-argument constructor, so a success never emits null. For example, a
                        // null payload with T = List<...> becomes an empty ArrayList.
                        if (data == null) {
                            data = clazz.newInstance();
                        }
                        //处理数值型问题
                        if (data instanceof Number) {
                            // A numeric payload may be a different Number subclass than T, so it
                            // is converted to the requested boxed type before the unchecked cast.
                            // For example, a Double 3.0 with T = Integer becomes 3. Number types
                            // not listed here pass through unchanged.
                            if (clazz == Integer.class) {
                                data = ((Number) data).intValue();
                            } else if (clazz == Double.class) {
                                data = ((Number) data).doubleValue();
                            } else if (clazz == Float.class) {
                                data = ((Number) data).floatValue();
                            } else if (clazz == Long.class) {
                                data = ((Number) data).longValue();
                            }
                        }

                        // The cast is unchecked, so a payload of another type only fails where the
                        // caller uses the value as T.
                        return Observable.just((T) data);
                    } else {
                        // The failure carries the server's message and code in a NetException, so
                        // subscribers can branch on the code.
                        return Observable.error(new NetException(baseBean.getMessage(), baseBean.getCode()));
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * 检查H5更新,更新PID目录下全部资源
     */
    public static Observable<Object> checkUpdateHTML5(final Context context) {
        // In the normal path, emits a single 0 and completes once every entry under the PID root
        // has been handled. Errors from individual updates go to DefaultErrorConsumer and do not
        // fail this stream, so the result only marks the end of the pass, not that anything was
        // updated.
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                // Each child directory of this root is named after a pid; applyPIDFile writes to
                // the same naming, so a later pass reads the device.json of the newly installed
                // package.
                final File pidRoot = new File(LarkCoreController.getPidResourceRootDir());
                if (FileUtils.isFileExists(pidRoot)) {
                    List<Observable<Object>> observables = new ArrayList<>();
                    // One comparison stream is built per child entry, plain files included;
                    // comparePIDResource answers non-directories with an immediate 0.
                    for (File f : pidRoot.listFiles()) {
                        observables.add(comparePIDResource(f));
                    }
                    if (observables.size() == 0) {
                        Log.e(TAG, "checkUpdateHTML5: PID文件夹为空 " + pidRoot.getPath());
                        // An existing but empty root logs the case and finishes at once with 0,
                        // the same result as a pass that updated nothing.
                        emitter.onNext(0);
                        emitter.onComplete();
                    } else {
                        // zip waits until every per-entry stream has emitted its single 0, so the
                        // doFinally below runs only after the last update has finished or failed.
                        // The combined array is discarded.
                        selfAddDisposable2List(Observable.zip(observables, new Function<Object[], Object>() {
                            @Override
                            public Object apply(Object[] objects) throws Exception {
                                return objects;
                            }
                        })
                                .doFinally(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        // Whether the zip completed or errored, the outer stream
                                        // emits 0 and completes.
                                        emitter.onNext(0);
                                        emitter.onComplete();
                                    }
                                })
                                .subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {

                                    }
                                }, new DefaultErrorConsumer()));
                    }
                } else {
                    // A missing root is logged and treated the same as having nothing to update.
                    Log.e(TAG, "checkUpdateHTML5: PID文件夹不存在 " + pidRoot.getPath());
                    emitter.onNext(0);
                    emitter.onComplete();
                }
            }

            // Emits one 0 and completes for one entry under the PID root. Only a directory that
            // contains device.json triggers a download, using the directory name as the pid and
            // the version read from that file.
            private Observable comparePIDResource(final File targetPIDResource) {
                return SelfObservable.create(new SelfObservableOnSubscribe() {
                    @Override
                    public void subscribe(final ObservableEmitter emitter) throws Exception {
                        if (targetPIDResource.isDirectory()) {
                            File config = new File(targetPIDResource, "device.json");
                            if (config.exists()) {
                                //获取当前版本
                                String json = FileIOUtils.readFile2String(config);
                                // new JSONObject throws on content that cannot be parsed, and
                                // getString throws when there is no version key; in both cases
                                // this folder never reaches getHTML5WithPID.
                                String localVersion = new JSONObject(json).getString("version");
                                final String pid = targetPIDResource.getName();
                                // The local version is passed with the pid to getPIDResourceInfo.
                                // Progress values emitted by the update are ignored by the empty
                                // consumer below.
                                selfAddDisposable2List(getHTML5WithPID(context, pid, localVersion)
                                        .doFinally(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                // Runs after the update completes, errors or is
                                                // disposed, so a failed update still yields this
                                                // entry's 0 for the zip in checkUpdateHTML5.
                                                emitter.onNext(0);
                                                emitter.onComplete();
                                            }
                                        })
                                        .doOnSubscribe(new Consumer<Disposable>() {
                                            @Override
                                            public void accept(Disposable disposable) throws Exception {
                                                // The start, success and failure log lines are
                                                // tagged with the pid, so each folder's outcome can
                                                // be told apart when several run at once.
                                                Log.d(TAG, "checkUpdateHTML5: PID " + pid + " 开始更新");
                                            }
                                        })
                                        .doOnComplete(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                Log.d(TAG, "checkUpdateHTML5: PID " + pid + " 更新成功");
                                            }
                                        })
                                        .doOnError(new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                Log.e(TAG, "checkUpdateHTML5: PID " + pid + " 更新失败 " + throwable.getMessage());
                                            }
                                        }).subscribe(new Consumer<Double>() {
                                            @Override
                                            public void accept(Double aDouble) throws Exception {

                                            }
                                        }, new DefaultErrorConsumer())
                                );
                            } else {
                                // A directory without device.json has no known version and is
                                // skipped with 0.
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        } else {
                            // Plain files under the root are skipped the same way.
                            emitter.onNext(0);
                            emitter.onComplete();
                        }
                    }
                });

            }
        })
                .doOnSubscribe(new Consumer<Disposable>() {
                    // These logging hooks bracket the whole pass, from subscription to completion,
                    // error or disposal.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.d(TAG, "checkUpdateHTML5 started: ");
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "checkUpdateHTML5 finished: ");
                    }
                });
    }

    /**
     * 获取pid对应网页资源
     * 下载并解压
     */
    public static Observable<Double> getHTML5WithPID(final Context context, final String pid, final String version) {
        // The chain fetches the package URL for the pid and version, rejects an empty URL, then
        // downloads and unpacks the package, emitting download progress as a fraction of bytes.
        // Completion means the unpacked files have replaced the PID folder.
        return getPIDResourceInfo(pid, version)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Logged when the chain is subscribed, before any server request is made.
                        Log.i(TAG, "try update pid resource:" + pid + " version:" + version);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String url) throws Exception {
                        // StringUtils.isEmpty treats both null and zero-length URLs as missing, so
                        // a response without a URL becomes an error instead of a download attempt.
                        if (StringUtils.isEmpty(url)) {
                            return Observable.error(new Throwable("地址返回为空"));
                        } else {
                            return Observable.just(url);
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<Double>>() {
                    @Override
                    public ObservableSource<Double> apply(final String url) throws Exception {
                        Log.d(TAG, "pid resource start download:" + pid + " " + url);
                        return SelfObservable.create(new SelfObservableOnSubscribe<Double>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Double> emitter) throws Exception {
                                // Single-slot array so the listener callbacks can hand the
                                // download task to the completion step. Every progress item sets
                                // it, including the final one from completed, before doOnComplete
                                // reads it.
                                final BaseDownloadTask[] task = new BaseDownloadTask[1];
                                // Packages are saved as <pid>.zip in the cachePIDFiles folder of
                                // the app's external cache; applyPIDFile relies on this file name
                                // to recover the pid.
                                final String dir = new File(PathUtils.getExternalAppCachePath() + File.separator
                                        + "cachePIDFiles").getAbsolutePath();
                                selfAddDisposable2List(downloadPIDFile(context, url, dir + "/" + pid + ".zip")
                                        .doOnNext(new Consumer<Object[]>() {
                                            @Override
                                            public void accept(Object[] args) throws Exception {
                                                task[0] = (BaseDownloadTask) args[0];
                                                // These casts assume the {task, bytes so far, total
                                                // bytes} layout that downloadPIDFile emits.
                                                int current = (int) args[1];
                                                int total = (int) args[2];
                                                // current is widened to double before the division,
                                                // so 512 of 2048 bytes gives 0.25 instead of integer
                                                // 0. The completed callback sends the total twice,
                                                // which gives exactly 1.0.
                                                double progress = current * 1.0 / total;
                                                Log.d(TAG, "pid file:" + task[0].getPath() + " download progress:" + progress);
                                                emitter.onNext(progress);
                                            }
                                        })
                                        .doOnComplete(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                Log.d(TAG, "pid file:" + task[0].getPath() + " download finish:");
                                                // Unpacking starts only after the download stream
                                                // completes, and this stream completes only when
                                                // applyPIDFile emits. Callers therefore see
                                                // completion after the folder has been replaced, not
                                                // after the download alone.
                                                Disposable disposable = applyPIDFile(task[0].getPath())
                                                        .subscribe(new Consumer<Object>() {
                                                            @Override
                                                            public void accept(Object o) throws Exception {
                                                                emitter.onComplete();
                                                            }
                                                        }, new DefaultErrorConsumer() {
                                                            @Override
                                                            public void accept(Throwable throwable) throws Exception {
                                                                super.accept(throwable);
                                                                // Unpack errors are logged through
                                                                // DefaultErrorConsumer first and are forwarded only
                                                                // while the emitter is not disposed.
                                                                if (!emitter.isDisposed()) {
                                                                    emitter.onError(throwable);
                                                                }
                                                            }
                                                        });
                                                selfAddDisposable2List(disposable);
                                            }
                                        })
                                        .subscribe(new Consumer<Object[]>() {
                                            @Override
                                            public void accept(Object[] objects) throws Exception {

                                            }
                                        }, new DefaultErrorConsumer() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                super.accept(throwable);
                                                // Download errors end this stream the same way,
                                                // unless it was already disposed.
                                                if (!emitter.isDisposed()) {
                                                    emitter.onError(throwable);
                                                }
                                            }
                                        })
                                );
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 获取pid下网页资源信息
     */
    private static Observable<String> getPIDResourceInfo(String pid, String version) {
        // The anonymous subclass ({}) lets CusObservableTransformer resolve T as String. The
        // emitted string is the package URL that getHTML5WithPID downloads.
        return LarkCoreController.sServerInstance
                .getPIDResourceInfo(pid, version)
                .compose(new CusObservableTransformer<String>() {
                });
    }

    /**
     * 下载产品H5资源包
     */
    private static Observable<Object[]> downloadPIDFile(final Context context, final String url, final String filename) {
        // While the download runs, emits {task, bytes so far, total bytes} arrays. When it
        // finishes, emits one last array with the total bytes twice and then completes; a download
        // error becomes onError.
        return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                // FileDownloader is set up with the given context on every subscription, before a
                // task is created.
                FileDownloader.setup(context);
                // setForceReDownload(true) downloads again even when a file already exists at the
                // target path, so an older <pid>.zip is not reused.
                final BaseDownloadTask downloadTask = FileDownloader.getImpl().create(url)
                        .setPath(filename)
                        .setForceReDownload(true)
                        .setListener(new FileDownloadSampleListener() {

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // The callbacks check isDisposed, so nothing is pushed after the
                                // subscriber has gone away.
                                if (!emitter.isDisposed()) {
                                    // getSmallFileTotalBytes fills both byte positions, so the
                                    // consumer computes a progress of exactly 1.0.
                                    emitter.onNext(new Object[]{task, task.getSmallFileTotalBytes(), task.getSmallFileTotalBytes()});
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                if (!emitter.isDisposed()) {
                                    emitter.onNext(new Object[]{task, soFarBytes, totalBytes});
                                }
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                Log.e(TAG, "error: ", e);
                                if (!emitter.isDisposed()) {
                                    // The library's error is wrapped in a new Throwable, so
                                    // subscribers find it as the cause.
                                    emitter.onError(new Throwable(e));
                                }
                            }
                        });
                // The task is started before its cancel hook is registered below.
                downloadTask.start();
                // Disposing this registered handle pauses the download task.
                selfAddDisposable2List(new Disposable() {
                    @Override
                    public void dispose() {
                        downloadTask.pause();
                    }

                    @Override
                    public boolean isDisposed() {
                        return downloadTask.isRunning();
                    }
                });
            }
        });

    }


    /**
     * 更新PID对应的资源
     */
    private static Observable<Object> applyPIDFile(final String filePath) {
        // Unpacks a downloaded <pid>.zip and replaces that pid's folder under the PID resource
        // root with the first unpacked directory whose name starts with Lark_ or SN. Emits 0 and
        // completes on success, and errors otherwise.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // The pid is the file name between the last '/' and the last '.'; for example,
                // .../cachePIDFiles/abc123.zip gives abc123. The path must therefore use '/'
                // separators and contain a '.' after the last one.
                String pid = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                //目标存放地址
                File targetDir = new File(LarkCoreController.getPidResourceRootDir(), pid);
                //当前解压地址
                String unzipDir = new File(filePath).getParent() + "/" + pid;
                // 删除解压文件夹，如果存在的话。
                if (FileUtils.delete(unzipDir)) {
                    List<File> files = ZipUtils.unzipFile(filePath, unzipDir);
                    // Entries are checked in the order ZipUtils returns them, and only the first
                    // matching directory is used; the return below stops the scan after it.
                    for (File f : files) {
                        if (f.isDirectory() && (f.getName().startsWith("Lark_")
                                || f.getName().startsWith("SN"))) {
                            //更新资源
                            if (FileUtils.delete(targetDir)
                                    && FileUtils.copy(f, targetDir)) {
                                emitter.onNext(0);
                                Log.i(TAG, "pid resource update success:" + targetDir);
                                emitter.onComplete();
                            } else {
                                emitter.onError(new Exception("file copy failed"));
                            }
                            return;
                        }
                    }
                    // Reached when no unpacked entry is a directory starting with Lark_ or SN; the
                    // PID folder is left untouched in that case.
                    emitter.onError(new Exception("after unzip pid file:" + filePath
                            + "File not found start with Lark_ or SN"));
                } else {
                    // If the old unpack folder cannot be removed, nothing is unpacked and the PID
                    // folder is left as it was.
                    emitter.onError(new Exception("Deleting the original unzip directory failed"));
                }
            }
        });
    }

    /**
     * 获取产品图标
     */
    public static Observable<IconInfoBean> getProductIcon(String productId) {
        // The server calls from here on follow one pattern: call the LarkCoreController server
        // instance, then compose with an anonymous CusObservableTransformer subclass. Its type
        // argument fixes the emitted type and the default built for a null payload.
        return LarkCoreController.sServerInstance
                .getProductIcon(productId)
                .compose(new CusObservableTransformer<IconInfoBean>() {
                });
    }

    /**
     * 获取手机品类
     */
    public static Observable<List<ProductTypesBean>> getProductCategoryList(String iotAuthToken, String locale, String timeZone) {
        // With T = List<ProductTypesBean>, the transformer resolves ArrayList, so a null payload
        // arrives as an empty list.
        return LarkCoreController.sServerInstance
                .getProductCategoryList(iotAuthToken, locale, timeZone)
                .compose(new CusObservableTransformer<List<ProductTypesBean>>() {
                });
    }

    /**
     * 上传头像
     */
    public static Observable<String> uploadUserHead(File file) {
        // The file is sent as a multipart form part named head, carrying the file's own name and
        // the multipart form media type.
        RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("head", file.getName(), requestFile);
        return LarkCoreController.sServerInstance
                .uploadUserHead(part)
                .compose(new CusObservableTransformer<String>() {
                });
    }

    /**
     * 获取头像
     */
    public static Observable<String> getUserHeadUrl() {
        // The access token is read from LarkAuthManager when this method is called, not when the
        // stream is subscribed.
        return LarkCoreController.sServerInstance
                .getUserHeadUrl(LarkAuthManager.getsAccessToken())
                .compose(new CusObservableTransformer<String>() {
                });
    }


    /**
     * 检查版本
     */
    public static Observable<UpdateBean> checkVersion(String id, String appKey, String channel) {
        // The third argument is fixed to "1" for every version check; id, appKey and channel are
        // passed through unchanged.
        return LarkCoreController.sServerInstance
                .update(id, appKey, "1", channel)
                .compose(new CusObservableTransformer<UpdateBean>() {
                });
    }


    /**
     * 更新家庭名称
     */
    public static Observable<String> updateHomeName(String iotId, String homeName) {
        // Only the server's String result is emitted; no local state is changed here.
        return LarkCoreController.sServerInstance
                .updateHomeName(iotId, homeName)
                .compose(new CusObservableTransformer<String>() {
                });
    }


    /**
     * 获取家庭名称
     */
    public static Observable<String> getHomeName(String iotAuthToken) {
        return LarkCoreController.sServerInstance
                .getHomeName(iotAuthToken)
                .compose(new CusObservableTransformer<String>() {
                });
    }

    /**
     * 获取分享头像
     */
    public static Observable<String[]> getSharesHeads(String iotId, String pid, String authToken) {
        // The access token is added from LarkAuthManager at call time, next to the caller's
        // authToken.
        return LarkCoreController.sServerInstance
                .getSharesHeads(iotId, pid, authToken, LarkAuthManager.getsAccessToken())
                .compose(new CusObservableTransformer<String[]>() {
                });
    }

    /**
     * 方法说明：获取未读反馈数
     */
    public static Observable<Integer> getUnReadFeedbackCount() {
        // With T = Integer, a numeric payload in another Number form, such as 4.0, is converted to
        // 4 by the transformer.
        return LarkCoreController.sServerInstance
                .getUnReadFeedbackCount()
                .compose(new CusObservableTransformer<Integer>() {
                });
    }


    /**
     * 方法说明：oem用户绑定设备共享
     * 返回码201也视为成功
     */
    public static Observable<ProductPreviewBean> oemDeviceShare(String authCode, String phone) {
        // 201 is given as an extra correctCode; any other code that fails isOk() still becomes a
        // NetException.
        return LarkCoreController.sServerInstance
                .oemDeviceShare(authCode, phone, LarkAuthManager.getsAccessToken())
                .compose(new CusObservableTransformer<ProductPreviewBean>(201) {
                });
    }

    /**
     * 方法说明：条件类型
     */
    public static Observable<LinkageConditionTypeBean> getLinkageConditionTypes(String iotAuthToken, String acceptLanguage) {
        // The caller supplies both the auth token and the Accept-Language value; this method only
        // forwards them.
        return LarkCoreController.sServerInstance
                .getLinkageConditionTypes(iotAuthToken, acceptLanguage)
                .compose(new CusObservableTransformer<LinkageConditionTypeBean>() {
                });
    }

    /**
     * 方法说明：动作类型
     */
    public static Observable<LinkageActionTypeBean> getLinkageActionTypes(String iotAuthToken, String acceptLanguage) {
        return LarkCoreController.sServerInstance
                .getLinkageActionTypes(iotAuthToken, acceptLanguage)
                .compose(new CusObservableTransformer<LinkageActionTypeBean>() {
                });
    }

    /**
     * 方法说明：查询联动条件支持设备信息
     */
    public static Observable<LinkageDeviceSupportBean> getLinkageDeviceSupportCondition(List<String> pIds) {
        // The product ids are wrapped in a LinkageDeviceSupportBean, serialized by Gson and sent
        // as a UTF-8 JSON body.
        LinkageDeviceSupportBean linkageDeviceSupportBean = new LinkageDeviceSupportBean();
        linkageDeviceSupportBean.setProducts(pIds);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(linkageDeviceSupportBean));
        return LarkCoreController.sServerInstance
                .getLinkageDeviceSupportCondition(body)
                .compose(new CusObservableTransformer<LinkageDeviceSupportBean>() {
                });
    }

    /**
     * 方法说明：查询联动动作支持设备信息
     */
    public static Observable<LinkageDeviceSupportBean> getLinkageDeviceSupportAction(List<String> pIds) {
        // Builds the same request body as the condition query; only the server endpoint differs.
        LinkageDeviceSupportBean linkageDeviceSupportBean = new LinkageDeviceSupportBean();
        linkageDeviceSupportBean.setProducts(pIds);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(linkageDeviceSupportBean));
        return LarkCoreController.sServerInstance
                .getLinkageDeviceSupportAction(body)
                .compose(new CusObservableTransformer<LinkageDeviceSupportBean>() {
                });
    }


    /**
     * 方法说明：获取联动条件中产品详情信息
     */
    public static Observable<LinkagePropertyFunctionBean> getLinkagePropertyFunctionCondition(String productId, String iotId) {
        // The condition and action detail lookups take the same productId and iotId and differ
        // only in the endpoint they call.
        return LarkCoreController.sServerInstance
                .getLinkagePropertyFunctionCondition(productId, iotId)
                .compose(new CusObservableTransformer<LinkagePropertyFunctionBean>() {
                });
    }

    /**
     * 方法说明：获取联动动作中产品详情信息
     */
    public static Observable<LinkagePropertyFunctionBean> getLinkagePropertyFunctionAction(String productId, String iotId) {
        return LarkCoreController.sServerInstance
                .getLinkagePropertyFunctionAction(productId, iotId)
                .compose(new CusObservableTransformer<LinkagePropertyFunctionBean>() {
                });
    }

    /**
     * 方法说明：获取当前产品属性设备状态
     */
    public static Observable<LinkagePropertyStatusBean> getLinkagePropertyStatus(long deviceId, String iotId) {
        // After the transformer, the bean is serialized back to JSON and parsed again as the
        // subclass its type field names, so callers can test it with instanceof. This map runs on
        // the main thread because the transformer's observeOn comes before it.
        return LarkCoreController.sServerInstance
                .getLinkagePropertyStatus(deviceId, iotId)
                .compose(new CusObservableTransformer<LinkagePropertyStatusBean>() {
                })
                .map(new Function<LinkagePropertyStatusBean, LinkagePropertyStatusBean>() {
                    @Override
                    public LinkagePropertyStatusBean apply(LinkagePropertyStatusBean linkagePropertyStatusBean) throws Exception {
                        LinkagePropertyStatusBean.TYPE type = LinkagePropertyStatusBean.TYPE.getType(linkagePropertyStatusBean.getType());
                        Gson gson = new Gson();
                        String json = gson.toJson(linkagePropertyStatusBean);
                        // Only SINGLE_SELECT and ARRAY_SIMPLE are re-parsed; any other type
                        // returns the base bean unchanged.
                        switch (type) {
                            case SINGLE_SELECT:
                                linkagePropertyStatusBean = gson.fromJson(json, LinkagePropertyStatusSingleBean.class);
                                break;
                            case ARRAY_SIMPLE:
                                linkagePropertyStatusBean = gson.fromJson(json, LinkagePropertyStatusRollerSimpleBean.class);
                                break;
                        }
                        return linkagePropertyStatusBean;
                    }
                });
    }

    /**
     * 方法说明：查询属性状态值
     */
    public static Observable<LinkageFunctionInfoResponseBean> getLinkagePropertyValue(List<LinkageFunctionInfoRequestBean.ListBean> listBeans, String iotId) {
        // The request list is wrapped in LinkageFunctionInfoRequestBean and posted as JSON, with
        // iotId sent as a separate argument.
        LinkageFunctionInfoRequestBean body = new LinkageFunctionInfoRequestBean();
        body.setList(listBeans);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(body));
        return LarkCoreController.sServerInstance
                .getLinkagePropertyValue(requestBody, iotId)
                .compose(new CusObservableTransformer<LinkageFunctionInfoResponseBean>() {
                });
    }


    /**
     * 方法说明：获取推送消息
     */
    public static Observable<MessageListBean> getMessages(String iotAuthToken, int pageNum, int pageSize, String appId, String type, String iotId) {
        // Results are always requested sorted by f_event_time:desc; pageNum and pageSize select
        // the page, and type and iotId are passed through.
        return LarkCoreController.sServerInstance
                .getPushMsg(iotAuthToken, pageNum, pageSize, appId, "f_event_time:desc", type, iotId)
                .compose(new CusObservableTransformer<MessageListBean>() {
                });
    }

    /**
     * 方法说明：检查是否有新消息
     */
    public static Observable<MessageCheckNewBean> checkNewMsg(String iotAuthToken, String appId) {
        // The server call takes appId before the token, the reverse of this method's parameter
        // order.
        return LarkCoreController.sServerInstance
                .checkNewMsg(appId, iotAuthToken)
                .compose(new CusObservableTransformer<MessageCheckNewBean>() {
                });
    }


    /**
     * 方法说明：条件类型
     */
    public static Observable<RuleEngineConditionTypeBean> getRuleEngineConditionTypes(String productId) {
        // The rule-engine type lookups are keyed by productId only, unlike the linkage versions,
        // which take an auth token and a language.
        return LarkCoreController.sServerInstance
                .getRuleEngineConditionTypes(productId)
                .compose(new CusObservableTransformer<RuleEngineConditionTypeBean>() {
                });
    }

    /**
     * 方法说明：动作类型
     */
    public static Observable<RuleEngineActionTypeBean> getRuleEngineActionTypes(String productId) {
        return LarkCoreController.sServerInstance
                .getRuleEngineActionTypes(productId)
                .compose(new CusObservableTransformer<RuleEngineActionTypeBean>() {
                });
    }


    /**
     * 查询支持的设备信息，根据type判断 条件或动作
     */
    public static Observable<LinkageDeviceSupportBean> getRuleEngineDeviceSupport(List<String> pIds, int type) {
        // The type is sent as a string to choose between condition and action support, with the
        // same JSON product-list body as the linkage queries.
        LinkageDeviceSupportBean linkageDeviceSupportBean = new LinkageDeviceSupportBean();
        linkageDeviceSupportBean.setProducts(pIds);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(linkageDeviceSupportBean));
        return LarkCoreController.sServerInstance
                .getRuleEngineDeviceSupport(String.valueOf(type), body)
                .compose(new CusObservableTransformer<LinkageDeviceSupportBean>() {
                });
    }

    /**
     * 方法说明：查询属性功能内容
     */
    public static Observable<RuleEnginePropertyFunctionBean> getRuleEnginePropertyFunction(String productId, String iotId, int type) {
        // type is passed first to the server call, ahead of productId and iotId.
        return LarkCoreController.sServerInstance
                .getRuleEnginePropertyFunction(type, productId, iotId)
                .compose(new CusObservableTransformer<RuleEnginePropertyFunctionBean>() {
                });
    }


    /**
     * 方法说明：获取当前产品属性设备状态
     */
    public static Observable<LinkagePropertyStatusBean> getRuleEnginePropertyStatus(long deviceId, String iotId) {
        // Applies the same re-parse as getLinkagePropertyStatus, but with rule-engine subclasses.
        // ARRAY_SIMPLE and COMPLEX_SINGLE are converted; every other type, SINGLE_SELECT included,
        // stays a base LinkagePropertyStatusBean.
        return LarkCoreController.sServerInstance
                .getRuleEnginePropertyStatus(deviceId, iotId)
                .compose(new CusObservableTransformer<LinkagePropertyStatusBean>() {
                })
                .map(new Function<LinkagePropertyStatusBean, LinkagePropertyStatusBean>() {
                    @Override
                    public LinkagePropertyStatusBean apply(LinkagePropertyStatusBean linkagePropertyStatusBean) throws Exception {
                        LinkagePropertyStatusBean.TYPE type = LinkagePropertyStatusBean.TYPE.getType(linkagePropertyStatusBean.getType());
                        Gson gson = new Gson();
                        String json = gson.toJson(linkagePropertyStatusBean);
                        switch (type) {
                            case ARRAY_SIMPLE:
                                linkagePropertyStatusBean = gson.fromJson(json, RuleEnginePropertyStatusRollerSimpleBean.class);
                                break;
                            case COMPLEX_SINGLE:
                                linkagePropertyStatusBean = gson.fromJson(json, RuleEnginePropertyStatusSingleBean.class);
                                break;
                        }
                        return linkagePropertyStatusBean;
                    }
                });
    }

    /**
     * 查询属性状态值，不同的type 判断 动作或条件属性值
     *
     * @param type 1 条件  2 动作
     */
    private static Observable<RuleEngineFunctionInfoResponseBean> getRuleEnginePropertyValue(List<RuleEngineFunctionInfoRequestBean.ListBean> listBeans, String iotId, int type) {
        // The list is serialized by Gson into a JSON body, while iotId and type travel as separate
        // arguments to the server call.
        RuleEngineFunctionInfoRequestBean body = new RuleEngineFunctionInfoRequestBean();
        body.setList(listBeans);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(body));
        return LarkCoreController.sServerInstance
                .getRuleEnginePropertyValue(type, requestBody, iotId)
                .compose(new CusObservableTransformer<RuleEngineFunctionInfoResponseBean>() {
                });
    }

    /**
     * 查询条件属性值
     */
    public static Observable<RuleEngineFunctionInfoResponseBean> getRuleEnginePropertyValueCondition(List<RuleEngineFunctionInfoRequestBean.ListBean> listBeans, String iotId) {
        // Delegates with type 1, so condition queries share the private helper's body building and
        // transformer.
        return getRuleEnginePropertyValue(listBeans, iotId, 1);
    }

    /**
     * Action counterpart of the condition query; it delegates to the same helper with type 2.
     */
    public static Observable<RuleEngineFunctionInfoResponseBean> getRuleEnginePropertyValueAction(List<RuleEngineFunctionInfoRequestBean.ListBean> listBeans, String iotId) {
        return getRuleEnginePropertyValue(listBeans, iotId, 2);
    }
}
