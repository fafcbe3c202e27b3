/*
 * Turns a local image into a compressed JPEG in the app cache directory, uploads it as the user's
 * avatar and reports the outcome to the view. The decode, compress and upload steps run on the io
 * scheduler, and view callbacks run on the main thread. A loading indicator is shown at
 * subscription and dismissed on completion or error. The temporary file is deleted when the chain
 * fails or is disposed. On success the file is kept, because its path is what the view receives.
 */
package com.dravitra.larkapp.me.refactor.presenter;

import android.graphics.Bitmap;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.me.refactor.view.PersonalInformationSectionView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class PersonalInformationSectionPresenter extends MvpPresenter<PersonalInformationSectionView> {

    public void uploadUserHead(String imgPath) {

        // A one-element array lets the anonymous callbacks share the created file: captured locals
        // must be effectively final, but the array slot can still be assigned later.
        final File[] tempFile = new File[1];
        addDisposable(Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // The file is named avatar_temp_ followed by a random part and .jpg, so repeated
                // uploads never overwrite each other.
                File file = File.createTempFile("avatar_temp_", ".jpg", Utils.getApp().getCacheDir());
                // The shared slot is set as soon as the file exists, so the cleanup handlers can
                // remove it if a later step fails.
                tempFile[0] = file;
                // Decodes the image scaled down to fit within 1024 by 1024 pixels, which limits
                // memory use before compressing.
                Bitmap bitmap = ImageUtils.getBitmap(imgPath, 1024, 1024);
                if (bitmap == null) throw new IOException("Cannot decode image: " + imgPath);
                // Lowers JPEG quality until the result is about 300 * 1024 = 307200 bytes or less.
                // The true flag recycles the larger source bitmap.
                byte[] bytes = ImageUtils.compressByQuality(bitmap, 300 * 1024L, true);
                if (!FileIOUtils.writeFileFromBytesByStream(file, bytes)) {
                    throw new IOException("Cannot save image: " + file);
                }
                FileUtils.getSize(file);
                return tempFile[0];
            }
        }).flatMap(new Function<File, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(File file) throws Exception {
                // The element type emitted by the upload is not used here beyond logging, hence
                // the wildcard source type.
                return LarkProductManager.uploadUserHead(file);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Removes the temporary file when compression or upload fails. The null check
                // covers failures that happen before the file was recorded.
                if (tempFile[0] != null) {
                    FileUtils.delete(tempFile[0]);
                }
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                // Also removes the file when the subscription is cancelled, for example when the
                // presenter disposes its subscriptions before the upload finishes.
                if (tempFile[0] != null) {
                    FileUtils.delete(tempFile[0]);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs on the thread that subscribes, because it sits below subscribeOn. A
                        // null message is passed, so the view shows its default loading text.
                        getMvpView().showLoading(null);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Log.e(TAG, "head url====: " + o);
                        // The view receives the local compressed file's path, not the server
                        // response. The response is only logged.
                        getMvpView().changeAvatarResp(true, tempFile[0].getAbsolutePath());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "error: ", throwable);
                        getMvpView().changeAvatarResp(false, null);
                    }
                }));
    }

}
