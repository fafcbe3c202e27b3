/*
 * Runs a screen's setup in a fixed order: layout, view binding, reflective presenter creation and
 * attachment, then the two hooks. Because the hooks run last, both can use bound views and the
 * presenter. onDestroy undoes this: work added through addDisposable is cleared, the presenter is
 * detached and the bindings are released.
 */
package com.peltebex.base.ui.base;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base screen: sets the layout, binds its views, creates and attaches the presenter named by the
 * type argument, then calls {@link #initDefault()} and {@link #refreshUI()}.
 */
public abstract class BaseActivity<P extends MvpPresenter> extends AppCompatActivity implements MvpView {

    protected final String TAG = getClass().getSimpleName();
    protected P mPresenter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected void initDefault() {
    }

    protected void refreshUI() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // This is null when the subclass names no presenter type; the null checks here and in
        // onDestroy cover that case.
        mPresenter = MvpPresenter.create(this);
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initDefault();
        refreshUI();
    }

    @Override
    protected void onDestroy() {
        // clear disposes all work added so far but leaves the container usable.
        disposables.clear();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        unbinder.unbind();
        super.onDestroy();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void showError(String error) {
        // Only logs the error; nothing is shown to the user here.
        Log.e(TAG, "showError: " + error);
    }
}
