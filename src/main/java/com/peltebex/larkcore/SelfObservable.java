/*
 * Builds an Observable whose source also tracks Volley requests and Rx disposables. When the
 * stream completes, errors or is disposed, doFinally clears the source's disposables and cancels
 * each non-null tracked request, so work started inside subscribe stops with the stream.
 */
package com.peltebex.larkcore;

import com.android.volley.Request;

import io.reactivex.Observable;
import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.annotations.SchedulerSupport;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.plugins.RxJavaPlugins;

public abstract class SelfObservable<T> extends Observable<T> {

    @CheckReturnValue
    @SchedulerSupport(SchedulerSupport.NONE)
    public static <T> Observable<T> create(final SelfObservableOnSubscribe<T> source) {
        ObjectHelper.requireNonNull(source, "source is null");
        // The cleanup reaches the package-private sets of SelfObservableOnSubscribe directly;
        // clear() disposes every held disposable but leaves the container usable.
        return RxJavaPlugins.onAssembly(new ObservableCreate<T>(source)).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                source.compositeDisposable.clear();
                for (Request request : source.aylaAPIRequests) {
                    if (null!=request){
                        request.cancel();
                    }
                }
            }
        });
    }
}
