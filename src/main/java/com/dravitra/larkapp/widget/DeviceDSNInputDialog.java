/*
 * Non-cancelable dialog fragment that reads one line of text and reports it through
 * InputDSNCallBack. The confirm button passes non-empty text to onEnsureCallback and the cancel
 * button calls onCancelCallback, and each then closes the dialog. The callback comes only through
 * the one-argument constructor. onCreate closes any instance that lacks it, and onClick checks it
 * again before calling out.
 */
package com.dravitra.larkapp.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;

public class DeviceDSNInputDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Entry field looked up in onCreateView and read only when confirm is clicked.
     */
    private EditText etInput;

    /**
     * Holds the text read on the latest confirm click, whether or not it passed the empty check.
     */
    private String dsn;
    /**
     * Receiver of the result; null on instances built by the no-argument constructor.
     */
    InputDSNCallBack inputDSNCallBack;

    /**
     * The callback lives only in a field, so an instance the framework recreates through the
     * no-argument constructor has none and closes at once (see onCreate).
     */
    @SuppressLint("ValidFragment")
    public DeviceDSNInputDialog(InputDSNCallBack inputDSNCallBack) {
        this.inputDSNCallBack = inputDSNCallBack;
    }

    /**
     * Needed by the framework to recreate the fragment; such instances have no callback and close
     * in onCreate.
     */
    public DeviceDSNInputDialog(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor, so the callback is gone.
        if (inputDSNCallBack == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input_device_dsn, container);
        // Hides the window title; a window feature has to be requested before the dialog's content
        // is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it, so the two buttons are the only ways out.
        setCancelable(false);
        etInput = view.findViewById(R.id.et_input);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        // A transparent window background lets the inflated layout's own background show without
        // the default frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sure) {
            dsn = etInput.getText().toString();
            // Empty input shows a hint and keeps the dialog open; whitespace such as "  " has
            // length 2, so it counts as non-empty and goes on.
            if (TextUtils.isEmpty(dsn)){
                ToastUtils.showToast(getContext(), getString(R.string.Caple_Input_Device_Dsn_Tips));
                return;
            }
            if (inputDSNCallBack != null){
                // The callback runs before dismiss, so the caller gets the text while the fragment
                // is still attached.
                inputDSNCallBack.onEnsureCallback(dsn);
                dismiss();
            }

        } else if (v.getId() == R.id.tv_cancel) {
            if (inputDSNCallBack != null){
                inputDSNCallBack.onCancelCallback();
                dismiss();
            }

        }
    }

    /**
     * Result contract: each closing click fires exactly one of these two methods.
     */
    public interface InputDSNCallBack {
        void onCancelCallback();
        void onEnsureCallback(String dsn);
    }
}
