/*
 * Connects ZigbeeGatewayStatusActivity's annotated fields and click methods to views of its
 * layout, and undoes that on unbind. The constructor looks up each required view and wires
 * zigbee_unit to jumpUnit and iv_add_device to addDevice through debouncing listeners. It keeps
 * those two views so that unbind can detach the listeners after clearing all fields.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

@SuppressWarnings("unchecked")
public class ZigbeeGatewayStatusActivity_ViewBinding implements Unbinder {
    private ZigbeeGatewayStatusActivity target;

    /**
     * Kept only so that unbind can remove the click listener from the zigbee_unit view.
     */
    private View view7f090331;

    /**
     * Kept only so that unbind can remove the click listener from the iv_add_device view.
     */
    private View view7f090112;

    @UiThread
    public ZigbeeGatewayStatusActivity_ViewBinding(ZigbeeGatewayStatusActivity target) {
        // Uses the window's decor view as the root, so the activity's content must be set before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZigbeeGatewayStatusActivity_ViewBinding(final ZigbeeGatewayStatusActivity target, View source) {
        this.target = target;

        View view;
        // The same view serves both as the zigbee_unit field and as the click source.
        // findRequiredView throws if the id is absent, with this description in its message.
        view = Utils.findRequiredView(source, R.id.zigbee_unit, "field 'zigbee_unit' and method 'jumpUnit'");
        target.zigbee_unit = Utils.castView(view, R.id.zigbee_unit, "field 'zigbee_unit'", TextView.class);
        view7f090331 = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls
        // jumpUnit only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.jumpUnit();
            }
        });
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'mAppBar'", AppBar.class);
        target.ivZigbeeDevice = Utils.findRequiredViewAsType(source, R.id.iv_zigbee_device, "field 'ivZigbeeDevice'", ImageView.class);
        target.tvGatewayStatus = Utils.findRequiredViewAsType(source, R.id.tv_gateway_status, "field 'tvGatewayStatus'", TextView.class);
        target.listDevices = Utils.findRequiredViewAsType(source, R.id.list_devices, "field 'listDevices'", RecyclerView.class);
        target.tvDeviceCount = Utils.findRequiredViewAsType(source, R.id.tv_device_count, "field 'tvDeviceCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_add_device, "field 'ivAddDevice' and method 'addDevice'");
        target.ivAddDevice = Utils.castView(view, R.id.iv_add_device, "field 'ivAddDevice'", ImageView.class);
        view7f090112 = view;
        // The same debouncing applies here, so a quick double tap calls addDevice only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addDevice();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ZigbeeGatewayStatusActivity target = this.target;
        // unbind may run only once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zigbee_unit = null;
        target.mAppBar = null;
        target.ivZigbeeDevice = null;
        target.tvGatewayStatus = null;
        target.listDevices = null;
        target.tvDeviceCount = null;
        target.ivAddDevice = null;

        // Listeners are removed through the kept views because the matching fields on the target
        // have already been nulled.
        view7f090331.setOnClickListener(null);
        view7f090331 = null;
        view7f090112.setOnClickListener(null);
        view7f090112 = null;
    }
}
