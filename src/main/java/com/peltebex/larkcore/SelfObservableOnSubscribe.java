/*
 * Base for subscribe logic that registers its Volley requests and Rx disposables here so that
 * SelfObservable.create can cancel and dispose them when the stream ends.
 */
package com.peltebex.larkcore;

import com.android.volley.Request;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;

public abstract class SelfObservableOnSubscribe<T> implements ObservableOnSubscribe<T> {
    /**
     * A HashSet, so registering the same request twice keeps one entry.
     */
    Set<Request> aylaAPIRequests = new HashSet<>();
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void selfAddDisposable2List(Disposable d) {
        compositeDisposable.add(d);
    }

    public void selfAddRequest2List(Request request) {
        aylaAPIRequests.add(request);
    }
}
