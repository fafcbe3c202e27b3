/*
 * Shows a full-width dialog at the bottom of the screen with a title and an hours/minutes picker.
 * The title travels in the fragment arguments, which newInstance sets before the dialog is shown,
 * while the callback lives only in a field. onCreateView binds the views and fills the title,
 * onDestroyView releases the bindings, and doSave converts the picked time to seconds and hands it
 * to the callback.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Bottom sheet with a title for picking a duration in hours and minutes; save reports it in
 * seconds. Views are bound by BottomDialogFragment_ViewBinding.
 */
public class BottomDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the title and onCreateView reads it back.
     */
    private static final String TITLE_KEY = "title";

    /**
     * Assigned by ButterKnife.bind in onCreateView and cleared by unbind in onDestroyView, so
     * these fields are null outside that span.
     */
    TextView tvTitle;
    TimePickerView timePickerView;

    /**
     * Held in a field only (it may capture the calling screen), so a recreated dialog has none and
     * save then does nothing.
     */
    private Callback callback;
    private Unbinder unbinder;

    public interface Callback {
        void callback(int seconds);
    }

    public static BottomDialogFragment newInstance(String title, Callback callback) {
        BottomDialogFragment fragment = new BottomDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        fragment.setArguments(args);
        // Only the title goes into the arguments, so after recreation the title is restored but
        // the callback is not.
        fragment.callback = callback;
        return fragment;
    }

    public BottomDialogFragment() {
        // Required empty public constructor
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialogDim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        final Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity with full width makes the dialog sit as a sheet along the lower edge.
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
        View view = inflater.inflate(R.layout.dialog_countdown_setting, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getArguments() != null) {
            tvTitle.setText(getArguments().getString(TITLE_KEY));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The full width is applied again here, once the content view is attached and the dialog
        // is starting.
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An Unbinder throws once its bindings are cleared, so the field is nulled after one
        // unbind call.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    void doSave() {
        // With no callback nothing is reported and the dialog stays open.
        if (callback != null) {
            // For example, 1 hour and 30 minutes gives 1·3600 + 30·60 = 5400 seconds.
            callback.callback(timePickerView.getHour() * 3600 + timePickerView.getMinute() * 60);
            dismiss();
        }
    }
}
