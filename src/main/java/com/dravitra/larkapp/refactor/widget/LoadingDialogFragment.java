/*
 * Shows a loading dialog with an optional message that a tap outside never cancels, and disposes
 * the supplied work when the user cancels it. newInstance keeps the message in the arguments and
 * the disposable in a field. onCreate makes the dialog cancelable only when that disposable
 * exists, onCancel disposes it, and onDismiss then clears the reference.
 */
package com.dravitra.larkapp.refactor.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.tu.loadingdialog.LoadingDailog;
import com.peltebex.base.ui.base.MvpView;

public class LoadingDialogFragment extends DialogFragment {

    private final String TAG = LoadingDialogFragment.class.getSimpleName();

    /**
     * Held only in this field, not in the arguments bundle. It is set by newInstance and cleared
     * in onDismiss.
     */
    private MvpView.IDisposable mDisposable;

    public static LoadingDialogFragment newInstance(final String message, final MvpView.IDisposable disposable) {

        Bundle args = new Bundle();

        args.putString("message", message);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.mDisposable = disposable;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back-press cancellation is allowed only when there is work to dispose. With a null
        // disposable the dialog can only be dismissed from code.
        setCancelable(mDisposable != null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A null or empty message hides the message text; the dialog itself still shows.
        String message = getArguments().getString("message");

        return new LoadingDailog.Builder(getContext())
                .setShowMessage(!TextUtils.isEmpty(message))
                .setMessage(message)
                .setCancelOutside(false)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "onCancel: ");
        super.onCancel(dialog);
        if (mDisposable != null)
            mDisposable.dispose();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        Log.d(TAG, "onDismiss: ");
        super.onDismiss(dialog);
        mDisposable = null;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

}
