/*
 * Binds AutoScanFragment's annotated view fields to views in the inflated layout. It also wires
 * the bottom button and the guide link to doOnClick and jump2Guide through debouncing click
 * listeners. unbind reverses both, clearing the fields and listeners, and may be called only once.
 */
package com.dravitra.larkapp.refactor.device.add.ble;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class AutoScanFragment_ViewBinding implements Unbinder
{
    private AutoScanFragment target;

    /**
     * Keeps the btn_bottom view so unbind can remove its click listener; view7f0902cf does the
     * same for tv_guide.
     */
    private View view7f090056;

    private View view7f0902cf;

    @UiThread
    public AutoScanFragment_ViewBinding(final AutoScanFragment target, View source)
    {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has the wrong type. The quoted text
        // names the field in that error.
        target.rlScanView = Utils.findRequiredViewAsType(source, R.id.rl_scan_view, "field 'rlScanView'", RelativeLayout.class);
        target.llBleList = Utils.findRequiredViewAsType(source, R.id.ll_ble_list, "field 'llBleList'", LinearLayout.class);
        target.tvDevicesCount = Utils.findRequiredViewAsType(source, R.id.tv_devices_count, "field 'tvDevicesCount'", TextView.class);
        target.deviceListView = Utils.findRequiredViewAsType(source, R.id.ble_list, "field 'deviceListView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'tvBottom' and method 'doOnClick'");
        target.tvBottom = Utils.castView(view, R.id.btn_bottom, "field 'tvBottom'", TextView.class);
        view7f090056 = view;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so a quick double tap triggers one scan.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.doOnClick();
            }
        });
        target.ivSector = Utils.findRequiredViewAsType(source, R.id.iv_sector, "field 'ivSector'", ImageView.class);
        target.ivBLECircle = Utils.findRequiredViewAsType(source, R.id.iv_ble, "field 'ivBLECircle'", ImageView.class);
        target.tvShowTips = Utils.findRequiredViewAsType(source, R.id.tv_show_tip, "field 'tvShowTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_guide, "field 'textViewGuide' and method 'jump2Guide'");
        target.textViewGuide = Utils.castView(view, R.id.tv_guide, "field 'textViewGuide'", TextView.class);
        view7f0902cf = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.jump2Guide();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        AutoScanFragment target = this.target;
        // A second unbind call throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlScanView = null;
        target.llBleList = null;
        target.tvDevicesCount = null;
        target.deviceListView = null;
        target.tvBottom = null;
        target.ivSector = null;
        target.ivBLECircle = null;
        target.tvShowTips = null;
        target.textViewGuide = null;

        // Removing the listeners drops their references to the fragment.
        view7f090056.setOnClickListener(null);
        view7f090056 = null;
        view7f0902cf.setOnClickListener(null);
        view7f0902cf = null;
    }
}
