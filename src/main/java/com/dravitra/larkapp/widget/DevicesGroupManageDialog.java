/*
 * Non-cancelable dialog fragment offering three actions on a device group: manage, disband and
 * cancel. Each action goes to GroupNoDeviceManageListener, and the dialog closes after the call.
 * The listener comes only through the one-argument constructor. onCreate dismisses any instance
 * without it, and onClick checks it again before calling out. onCreateView inflates the layout,
 * drops the window title, sets a transparent background and wires the three clickable views to
 * this fragment.
 */
package com.dravitra.larkapp.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;

public class DevicesGroupManageDialog extends DialogFragment implements View.OnClickListener {
    private String pid;

    private TextView tvManageGroup;
    private TextView tvDisbandDevicesGroup;
    /**
     * Receiver of the chosen action; null on instances built by the no-argument constructor.
     */
    private GroupNoDeviceManageListener groupNoDeviceManageListener;

    /**
     * The listener is held only in a field, so a framework-recreated instance from the no-argument
     * constructor has none and closes at once (see onCreate).
     */
    @SuppressLint("ValidFragment")
    public DevicesGroupManageDialog(GroupNoDeviceManageListener groupNoDeviceManageListener){
        this.groupNoDeviceManageListener = groupNoDeviceManageListener;
    }

    /**
     * Needed by the framework to recreate the fragment; such instances have no listener and close
     * in onCreate.
     */
    public DevicesGroupManageDialog(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor, so the listener is gone.
        if (groupNoDeviceManageListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_devices_group_manage, container);
        // Asks the dialog to drop its title; like any window feature, this must come before the
        // content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it, so only the three actions end the dialog.
        setCancelable(false);
        tvManageGroup = view.findViewById(R.id.tv_manage_devices_group);
        tvDisbandDevicesGroup = view.findViewById(R.id.tv_disband_devices_group);
        tvManageGroup.setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // Registers, by id, the same view already held in tvDisbandDevicesGroup.
        view.findViewById(R.id.tv_disband_devices_group).setOnClickListener(this);
        // A transparent window background lets the layout's own background replace the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // Each branch calls the listener first and dismisses after, so the listener runs while the
        // fragment is still attached.
        if (v.getId() == R.id.tv_manage_devices_group) {
            if (groupNoDeviceManageListener != null){
                groupNoDeviceManageListener.manageGroup();
                dismiss();
            }
        } else if (v.getId() == R.id.tv_disband_devices_group) {
            if (groupNoDeviceManageListener != null){
                groupNoDeviceManageListener.disbandGroup();
                dismiss();
            }
        } else if (v.getId() == R.id.tv_cancel) {
            if (groupNoDeviceManageListener != null){
                groupNoDeviceManageListener.onCancelCallback();
                dismiss();
            }
        }
    }

    /**
     * Actions offered by the dialog; exactly one is called per click on one of its three views.
     */
    public interface GroupNoDeviceManageListener {
        void onCancelCallback();
        void manageGroup();
        void disbandGroup();
    }
}
