/*
 * Splits setup across two callbacks. onCreateView builds the view through generateView and binds
 * it, and onViewCreated creates and attaches the presenter and then runs the hooks. onDestroyView
 * reverses both, so each recreated view gets a fresh presenter. onVisible fires from two paths:
 * onResume when the hint is set and the fragment is not hidden, and setUserVisibleHint when the
 * hint turns true while resumed. Loading, error and sign-in calls go to the host activity when it
 * implements MvpView and are dropped otherwise.
 */
package com.peltebex.base.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base fragment: its view comes from {@link #generateView}; views are bound, the presenter named
 * by the type argument is created and attached, then {@link #initDefault()} and
 * {@link #refreshUI()} run. Loading and sign-in go through the host screen.
 */
public abstract class BaseFragment<P extends MvpPresenter> extends Fragment implements MvpView {

    protected final String TAG = getClass().getSimpleName();
    protected P mPresenter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set for each view in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    protected abstract View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initDefault() {
    }

    protected void refreshUI() {
    }

    /**
     * Called each time the fragment becomes visible to the user: resumed while shown, or its page
     * selected in a pager.
     */
    protected void onVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A false hint or a hidden fragment skips the callback even though the fragment is
        // resumed.
        if (getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before resume is left to onResume, so one becoming-visible gives one
        // call.
        if (isVisibleToUser && isResumed()) {
            onVisible();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = generateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created after the view exists, so calls made from the hooks can reach
        // bound views. It is null when no presenter type is named.
        mPresenter = MvpPresenter.create(this);
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initDefault();
        refreshUI();
    }

    @Override
    public void onDestroyView() {
        // This runs on each view teardown, not only on destroy, so work added for the old view
        // does not outlive it.
        disposables.clear();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    private MvpView host() {
        // Returns null unless the activity implements MvpView. Each forwarding method re-reads it,
        // so calls made while detached do nothing.
        return getActivity() instanceof MvpView ? (MvpView) getActivity() : null;
    }

    @Override
    public void showLoading(String content) {
        // Forwards with no cancellable work attached.
        showLoading(content, null);
    }

    @Override
    public void showLoading(String content, IDisposable iDisposable) {
        if (host() != null) {
            host().showLoading(content, iDisposable);
        }
    }

    @Override
    public void dismissLoading() {
        if (host() != null) {
            host().dismissLoading();
        }
    }

    @Override
    public void showError(String error) {
        // The error is logged here even when no host displays it.
        Log.e(TAG, "showError: " + error);
        if (host() != null) {
            host().showError(error);
        }
    }

    @Override
    public void gotoSignIn() {
        if (host() != null) {
            host().gotoSignIn();
        }
    }
}
