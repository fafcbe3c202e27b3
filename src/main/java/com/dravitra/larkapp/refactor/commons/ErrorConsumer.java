/*
 * Handles errors from UI requests. It translates each error into a message, passes a wrapped copy
 * to DefaultErrorConsumer, hides the view's loading state, and then chooses a reaction by
 * exception type. Authorization failures, meaning an AuthError whose detail contains
 * "Authorization Required" or a NetException with code -1, send the user to sign-in. Network
 * exceptions show fixed connectivity or timeout texts. Types not matched by any branch are
 * reported to Bugly with a generic toast.
 */
package com.dravitra.larkapp.refactor.commons;

import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larkcore.api.NetException;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ErrorTranslation;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorConsumer extends DefaultErrorConsumer {
    /**
     * Every accept call uses this view, so it must be set for the lifetime of the consumer.
     */
    private MvpView mvpView;

    public ErrorConsumer(MvpView mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        String message = ErrorTranslation.translate(Utils.getApp(), throwable);
        // The parent receives a new Throwable whose message is the translated text and whose cause
        // is the original error.
        super.accept(new Throwable(message, throwable));
        // Loading is dismissed before any toast or sign-in navigation, whichever branch runs.
        mvpView.dismissLoading();
        if (throwable instanceof AylaError) {
            // Only an AuthError whose detail mentions "Authorization Required" leads to sign-in.
            // Any other Ayla error, including other AuthErrors, shows the translated message.
            if (throwable instanceof AuthError && ((AuthError) throwable).getDetailMessage().contains("Authorization Required")) {
                mvpView.gotoSignIn();
            } else {
                mvpView.showToast(message);
            }
        } else if (throwable instanceof NetException) {
            // Code -1 is handled as a lost session. Every other NetException code falls through to
            // the generic report and toast.
            if (((NetException) throwable).getCode() == -1) {
                mvpView.gotoSignIn();
            } else {
                showUnCaughtErrorToast(throwable);
            }
        } else if (throwable instanceof SocketTimeoutException) {
            mvpView.showToast(R.string.request_time_out);
        } else if (throwable instanceof SocketException) {
            mvpView.showToast(R.string.no_connectivity);
        } else if (throwable instanceof CustomMessageError) {
            // Shows the error's own message rather than the translated text.
            mvpView.showToast(throwable.getMessage());
        } else if (throwable instanceof UnknownHostException) {
            mvpView.showToast(R.string.no_connectivity);
        } else {
            showUnCaughtErrorToast(throwable);
        }
    }

    public void showUnCaughtErrorToast(Throwable throwable) {
        // Wraps the original error as the cause, so the Bugly report keeps its stack trace.
        CrashReport.postCatchedException(new Throwable("bug埋点2触发", throwable));
        mvpView.showToast(StringUtils.getString(R.string.unknown_error));
    }

    /**
     * Lets callers raise an error whose message is shown to the user as is.
     */
    public static class CustomMessageError extends Throwable {

        public CustomMessageError(String message) {
            super(message);
        }
    }
}
