/*
 * Bottom-anchored dialog for picking a countdown length in hours and minutes. newInstance stores
 * the starting value in seconds and a Serializable callback in the arguments, and onCreate reads
 * them back. onActivityCreated splits the seconds onto the picker. Confirming turns the picker
 * back into seconds, hands them to the callback and dismisses.
 */
package com.dravitra.larkapp.refactor.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

import java.io.Serializable;

public class BottomDialogFragmentNew extends DialogFragment implements View.OnClickListener {

    private static final String DEFAULT_TIME_KEY = "default_time";
    private static final String CALLBACK_KEY = "callback";

    private int defaultTime;
    private Callback callback;

    TimePickerView timePickerView;

    /**
     * Extends Serializable because it travels in the fragment arguments Bundle; implementations
     * must be serializable for the dialog's state to be saved and restored.
     */
    public interface Callback extends Serializable {
        void callback(int seconds);
    }

    public static BottomDialogFragmentNew newInstance(int defaultTime, Callback callback) {
        BottomDialogFragmentNew fragment = new BottomDialogFragmentNew();
        Bundle args = new Bundle();
        args.putInt(DEFAULT_TIME_KEY, defaultTime);
        args.putSerializable(CALLBACK_KEY, callback);
        fragment.setArguments(args);
        return fragment;
    }

    public BottomDialogFragmentNew() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the bare constructor, defaultTime stays 0 and callback stays
        // null, so the confirm tap does nothing.
        if (getArguments() != null) {
            defaultTime = getArguments().getInt(DEFAULT_TIME_KEY);
            callback = (Callback) getArguments().getSerializable(CALLBACK_KEY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialogDim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside cancels the dialog without calling the callback.
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_countdown_setting_new, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        timePickerView = getView().findViewById(R.id.timer_picker);
        // Seconds are truncated to whole minutes. For example, 5430 gives hour 1 and minute (5430
        // % 3600) / 60 = 1830 / 60 = 30, and the leftover 30 seconds are dropped.
        timePickerView.setHour(defaultTime / 3600);
        timePickerView.setMinute((defaultTime % 3600) / 60);
        getView().findViewById(R.id.tv_countdown_close).setOnClickListener(this);
        getView().findViewById(R.id.tv_task_message).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is set again here, as well as in onCreateDialog, now that the window holds the
        // inflated content.
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_countdown_close:
                dismiss();
                break;
            case R.id.tv_task_message:
                // With no callback the confirm tap is ignored and the dialog stays open. Otherwise
                // 1 hour 30 minutes gives 1 * 3600 + 30 * 60 = 5400 seconds.
                if (callback != null) {
                    int second = timePickerView.getHour() * 3600 + timePickerView.getMinute() * 60;
                    callback.callback(second);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

}
