/*
 * Common base for the app's MVP activities, built on the peltebex BaseActivity. On creation it may
 * relaunch the app while the static flag is still 0, and then styles the status bar. Every
 * resource lookup passes through AutoSize's density adaptation. refreshUI connects the shared app
 * bar's four buttons to hooks that subclasses can override. showLoading and dismissLoading replace
 * or remove a loading dialog tagged "loadingDialog". A touch outside a focused EditText hides the
 * keyboard, and gotoSignIn signs the user out and restarts at the sign-in screen.
 */
package com.dravitra.larkapp.refactor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larkcore.user.LarkCachedAuthProvider;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.blankj.utilcode.util.ClickUtils;
import com.dravitra.larkapp.refactor.widget.LoadingDialogFragment;
import com.dravitra.larkapp.widget.CustomDialog;
import com.dravitra.phoneservice.PhoneCacheAuthProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.AutoSizeCompat;

public abstract class BaseActivity<P extends MvpPresenter> extends com.peltebex.base.ui.base.BaseActivity<P> {
    /**
     * A static int is 0 in every new process until it is set to a nonzero value, so onCreate
     * treats 0 as a sign that the process was rebuilt.
     */
    protected static int flag;
    /**
     * Held weakly so the activity does not keep a dismissed dialog alive. dismissLoading falls
     * back to a tag lookup when this reference is empty.
     */
    private WeakReference<LoadingDialogFragment> loadingDialogFragmentWeakReference;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The relaunch is requested, but super.onCreate and the status bar setup below still run
        // for this instance.
        if (flag == 0) {
            Log.e(TAG, "onCreate: low memory，triggered restart");
            AppUtils.relaunchApp(true);
        }
        super.onCreate(savedInstanceState);
        // Full-screen activities keep their status bar untouched.
        if (!ScreenUtils.isFullScreen(this)) {
            // Light status bar mode (dark icons) exists from API 23 on, so only there is the bar
            // made transparent. Older versions get a solid color from resources, so white icons
            // stay readable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
                //设置状态栏字体颜色
                BarUtils.setStatusBarLightMode(this, true);
            } else {
                BarUtils.setStatusBarColor(this, (ContextCompat.getColor(this,
                        R.color.color_statusbar_compare_color)));
            }
        }
    }

    @Override
    public Resources getResources() {
        // AutoSize's density conversion is reapplied before every return, so each caller sees the
        // adapted metrics even if something reset them.
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void refreshUI() {
        // Works only for layouts that include the shared app bar; without it, nothing is bound.
        View appBarRoot = findViewById(R.id.appbar_root_rl_ff91090);
        if (appBarRoot != null) {
            View view_left_iv = appBarRoot.findViewById(R.id.iv_left);
            if (view_left_iv != null) {
                // Views that already have a listener keep it. This lets subclasses set their own
                // handlers and stops repeated refreshUI calls from adding another listener.
                // applySingleDebouncing drops rapid repeat clicks on the same view.
                if (!view_left_iv.hasOnClickListeners()) {
                    ClickUtils.applySingleDebouncing(view_left_iv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appBarLeftIvClicked();
                        }
                    });
                }
            }
            View view_left_tv = appBarRoot.findViewById(R.id.tv_left);
            if (view_left_tv != null) {
                if (!view_left_tv.hasOnClickListeners()) {
                    ClickUtils.applySingleDebouncing(view_left_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appBarLeftTvClicked();
                        }
                    });
                }
            }
            View view_right_iv = appBarRoot.findViewById(R.id.iv_right);
            if (view_right_iv != null) {
                if (!view_right_iv.hasOnClickListeners()) {
                    ClickUtils.applySingleDebouncing(view_right_iv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appBarRightIvClicked();
                        }
                    });
                }
            }
            View view_right_tv = appBarRoot.findViewById(R.id.tv_right);
            if (view_right_tv != null) {
                if (!view_right_tv.hasOnClickListeners()) {
                    ClickUtils.applySingleDebouncing(view_right_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appBarRightTvClicked();
                        }
                    });
                }
            }
        }
    }

    /**
     * Both left buttons default to back navigation; subclasses override to change this.
     */
    protected void appBarLeftIvClicked() {
        onBackPressed();
    }

    protected void appBarLeftTvClicked() {
        onBackPressed();
    }

    /**
     * The right buttons do nothing unless a subclass overrides these hooks.
     */
    protected void appBarRightIvClicked() {

    }

    protected void appBarRightTvClicked() {

    }

    @Override
    public void showError(String error) {
        // The base class handles the error first, and then the same text is shown as a toast.
        super.showError(error);
        showToast(error);
    }

    @Override
    public void showToast(@StringRes int id) {
        ToastUtils.showToast(this, id);
    }

    @Override
    public void showToast(String error) {
        ToastUtils.showToast(this, error);
    }


    @Override
    public void showLoading(String content) {
        showLoading(content, null);
    }

    @Override
    public void showLoading(String content, MvpView.IDisposable iDisposable) {
        Log.d(TAG, "showLoading: ");
        // Any earlier loading dialog is dismissed first, so a new call replaces it instead of
        // stacking a second one.
        dismissLoading();
        LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(content, iDisposable);
        loadingDialogFragment.show(getSupportFragmentManager(), "loadingDialog");
        // The reference is stored after show() so that dismissLoading can reach this exact
        // instance.
        loadingDialogFragmentWeakReference = new WeakReference<>(loadingDialogFragment);
    }

    @Override
    public void dismissLoading() {
        // The stored reference is cleared first, so each call takes its fragment only once. If the
        // reference is empty or was collected, the fragment is found by its "loadingDialog" tag,
        // which also covers one restored after recreation.
        LoadingDialogFragment loadingDialogFragment = null;
        if (loadingDialogFragmentWeakReference != null) {
            loadingDialogFragment = loadingDialogFragmentWeakReference.get();
            loadingDialogFragmentWeakReference.clear();
            loadingDialogFragmentWeakReference = null;
        }
        if (loadingDialogFragment == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("loadingDialog");
            if (fragment instanceof LoadingDialogFragment) {
                loadingDialogFragment = (LoadingDialogFragment) fragment;
            }
        }
        if (loadingDialogFragment != null) {
            Log.d(TAG, "dismissLoading: ");
            // dismissAllowingStateLoss avoids the exception that dismiss() throws after
            // onSaveInstanceState.
            loadingDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only when a gesture starts. The event is always passed on below, so the
        // touch itself is handled normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View view = getCurrentFocus();

            if (isShouldHideKeyboard(view, ev)) {

                KeyboardUtils.hideSoftInput(this);//  点击隐藏键盘

            }

        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its on-screen bounds. A
     * null or non-EditText focus returns false.
     */
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean hideKeyboard = false;//"若点击事件发生在输入框外部则返回true，这样系统会自动选择隐藏软键盘else: 否则不隐藏"
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int left = leftTop[0];
            int right = left + v.getWidth();

            // The bounds are strict. For an EditText at screen (100,200) sized 300x50, a touch at
            // (150,220) keeps the keyboard. Touches at (50,220) or exactly on x=100 hide it.
            if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event
                    .getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件

                hideKeyboard = false;

            } else {

                hideKeyboard = true;

            }

        }

        return hideKeyboard;

    }

    @Override
    public void gotoSignIn() {
        // Shows an account-exception dialog. Only the right (OK) button acts; the left button does
        // nothing.
        new CustomDialog.Builder(this)
                .setTitleStr(getString(R.string.account_exception))
                .setBodysStr(getString(R.string.account_exception_body))
                .setRightbtnStr(getString(R.string.ok))
                .setOnClickListener(new CustomDialog.DialogOnItemClickListener() {

                    @Override
                    public void rightClick() {
                        // Sign-out runs only when the application object is MyApplication. For any
                        // other application class the dialog just closes.
                        if (getApplication() instanceof MyApplication) {
                            final LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(null, null);
                            // The loading dialog appears when signOut is subscribed and is
                            // dismissed in doFinally, so it closes on success, on error or on
                            // dispose. Errors go to DefaultErrorConsumer, and the user stays on
                            // this screen.
                            Disposable disposable = LarkUserManager.signOut()
                                    .doOnSubscribe(new Consumer<Disposable>() {
                                        @Override
                                        public void accept(Disposable disposable) throws Exception {
                                            loadingDialog.show(getSupportFragmentManager(), "exiting");
                                        }
                                    })
                                    .doFinally(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            loadingDialog.dismissAllowingStateLoss();
                                        }
                                    })
                                    .subscribe(new Consumer<Object>() {
                                        @Override
                                        public void accept(Object object) throws Exception {
                                            // On success, cached authorization is cleared from all
                                            // three auth providers and the saved password is set
                                            // to null before sign-in opens.
                                            PhoneCacheAuthProvider.clearCachedAuthorization(Utils.getApp());
                                            LarkCachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                                            CachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                                            Controller.savePassword(null);
                                            Intent intent = new Intent(BaseActivity.this, SignInActivity.class);
                                            // CLEAR_TASK with NEW_TASK removes the whole back
                                            // stack, so back navigation cannot return to signed-in
                                            // screens.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }, new DefaultErrorConsumer());
                            // Registered with the base class, which holds disposables for this
                            // activity.
                            addDisposable(disposable);
                        }
                    }

                    @Override
                    public void leftClick() {

                    }
                }).create().show();
    }
}
