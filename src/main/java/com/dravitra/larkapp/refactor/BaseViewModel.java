/*
 * Base ViewModel that holds a repository of type T together with the Rx subscriptions and Ayla
 * requests made through it, and releases them all when the ViewModel is cleared.
 */
package com.dravitra.larkapp.refactor;

import androidx.lifecycle.ViewModel;

import com.aylanetworks.aylasdk.AylaAPIRequest;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BaseViewModel<T> extends ViewModel {
    protected T mRepository;
    protected CompositeDisposable mCompositeDisposable;
    protected List<AylaAPIRequest> mRequests;

    public BaseViewModel() {
        // mRepository is filled during construction through TUtil.getNewInstance, so subclasses
        // can use it right away.
        bindRepository();
    }

    private void bindRepository() {
        this.mRepository = TUtil.getNewInstance(this, 0);

    }

    /**
     * Both containers are created only when first needed, so they stay null if nothing is added.
     */
    protected void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void addRuest(AylaAPIRequest requests) {
        if (mRequests == null) {
            mRequests = new ArrayList<>();
        }
        mRequests.add(requests);
    }

    /**
     * clear() disposes every subscription but leaves the container usable. Each non-null request
     * is cancelled, and then the list is emptied.
     */
    public void clearObservelAndRequest() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        if (mRequests != null) {
            for (AylaAPIRequest request : mRequests) {
                if (request != null) {
                    request.cancel();
                }
            }
            mRequests.clear();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The repository reference is dropped before pending work is disposed and cancelled.
        mRepository = null;
        clearObservelAndRequest();
    }
}
