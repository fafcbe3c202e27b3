package com.peltebex.base.ui.base;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Presenter of one screen. The screen creates it from its type argument and attaches itself; work
 * added with {@link #addDisposable} is disposed when the screen detaches.
 */
public class MvpPresenter<V extends MvpView> {

    protected final String TAG = getClass().getSimpleName();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private V mvpView;

    public void attachView(V view) {
        mvpView = view;
    }

    public void detachView() {
        disposables.clear();
        mvpView = null;
    }

    public V getMvpView() {
        return mvpView;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public String getString(@StringRes int id) {
        return Utils.getApp().getString(id);
    }

    /**
     * Creates the presenter that a screen's class names as the first presenter type argument of
     * its superclasses, or null for a screen declared without one.
     */
    @SuppressWarnings("unchecked")
    static <P extends MvpPresenter> P create(Object screen) {
        for (Class<?> c = screen.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (argument instanceof Class && MvpPresenter.class.isAssignableFrom((Class<?>) argument)) {
                    try {
                        return (P) ((Class<?>) argument).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create " + argument, e);
                    }
                }
            }
        }
        return null;
    }
}
