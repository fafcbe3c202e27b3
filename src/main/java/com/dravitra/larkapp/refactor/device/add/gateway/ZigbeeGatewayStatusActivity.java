/*
 * Shows one Zigbee gateway, looked up by the DSN in the launching intent, together with its online
 * state and the sub-devices attached to it. The user can add or swipe-delete sub-devices and open
 * the linkage and settings screens. loadDate is the single refresh path: it re-reads the gateway,
 * refills larkDevices from its nodes and redraws the status. It runs on create, when the settings
 * screen returns RESULT_OK, when the presenter reports a successful removal, and when a
 * RawDataReceived string is posted on the default EventBus.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigbeeDevicesAddedAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.ZigbeeGatewayStatusPresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigbeeGatewayStatusView;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;
import com.dravitra.larkapp.widget.AppBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Zigbee网关管理界面
 */
public class ZigbeeGatewayStatusActivity extends DeviceRelevantActivity<ZigbeeGatewayStatusPresenter>
		implements ZigbeeGatewayStatusView {

	@BindView(R.id.zigbee_unit) TextView zigbee_unit; // 设备联动

	@BindView(R.id.appBar) AppBar mAppBar;
	@BindView(R.id.iv_zigbee_device) ImageView ivZigbeeDevice;
	@BindView(R.id.tv_gateway_status) TextView tvGatewayStatus;

	@BindView(R.id.list_devices) RecyclerView listDevices;
	@BindView(R.id.tv_device_count) TextView tvDeviceCount;
	@BindView(R.id.iv_add_device) ImageView ivAddDevice;

	/**
	 * Re-read on every loadDate. Null means the DSN no longer resolves to a gateway, and the
	 * screen then closes.
	 */
	AylaDeviceGateway aylaDeviceGateway;
	String dsn;
	/**
	 * This is the list object handed to the adapter in initDefault. getNodeList empties and
	 * refills it in place, so it must not be reassigned.
	 */
	List<LarkDevice> larkDevices = new ArrayList<>();
	ZigbeeDevicesAddedAdapter devicesAddedAdapter;
	/**
	 * Request code for the settings screen; onActivityResult reloads only for this code together
	 * with RESULT_OK.
	 */
	public static final int ZBGW_STATUS_FINISH = 11;

	@Override protected int getLayoutId() {
		return R.layout.activity_zigbee_gateway_status;
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so requestedLoadData receives events only
		// while the activity exists.
		EventBus.getDefault().register(this);
		// loadDate reads dsn and the adapter, both assigned in initDefault, so they must already
		// be in place at this point.
		loadDate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override protected void onActivityResult(int requestCode,
	                                          int resultCode,
	                                          Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && requestCode == ZBGW_STATUS_FINISH) {
			loadDate();
		}
	}

	@OnClick(R.id.iv_add_device) void addDevice() { // 添加zigbee子设备
		closeMenu();
		Intent intent = new Intent(this, DeviceCategoryListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 4);
		bundle.putString("dsn", dsn);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override protected void appBarRightIvClicked() {
		super.appBarRightIvClicked();
		closeMenu();
		Intent intent = DeviceMoreActivity.buildIntent(dsn, this, DeviceMoreActivity.class);
		intent.putExtra("dsn", dsn);
		// Started for a result so that returning with RESULT_OK reloads the gateway. If the
		// gateway no longer exists, loadDate finishes this screen as well.
		startActivityForResult(intent, ZBGW_STATUS_FINISH);
	}

	@OnClick(R.id.zigbee_unit) void jumpUnit() { // 跳转到 联动
		closeMenu();
		Bundle bundle = new Bundle();
		bundle.putString("dsn", dsn);
		ActivityUtils.startActivity(bundle, ZigBeeLinkageListActivity.class);
	}

	@Override protected void initDefault() {
		dsn = getIntent().getStringExtra("dsn");
		listDevices.setLayoutManager(new LinearLayoutManager(this));
		devicesAddedAdapter = new ZigbeeDevicesAddedAdapter(R.layout.layout_zigbee_device, larkDevices);
		devicesAddedAdapter.bindToRecyclerView(listDevices);
		// Shown while larkDevices is empty, for example for a gateway whose nodes match no known
		// device.
		devicesAddedAdapter.setEmptyView(R.layout.activity_zigbee_gateway_status_list_empty);

		devicesAddedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

			@Override public void onItemChildClick(BaseQuickAdapter adapter,
			                                       View view,
			                                       int position) {
				LarkDevice aylaDeviceNode = (LarkDevice) adapter.getItem(position);
				if (null != aylaDeviceNode) {
					// This local dsn belongs to the sub-device and shadows the gateway's dsn
					// field. The presenter answers through removeSuccess or deleteDeviceFailed.
					String dsn = aylaDeviceNode.getDsn();
					mPresenter.removeDevice(dsn);
				}
			}
		});
	}

	private void loadDate() {
		aylaDeviceGateway = (AylaDeviceGateway) LarkDeviceManager.getDevice(dsn);
		if (null != aylaDeviceGateway) {
			getNodeList();
			setZigbeeGatewayStatus();
		} else {
			// With no gateway for this DSN there is nothing to show, so the screen closes instead
			// of drawing empty fields.
			finish();
		}
	}

	private void setZigbeeGatewayStatus() {
		// Online state is queried fresh on every reload rather than kept in a field.
		boolean isOnline = LarkDeviceManager.queryDeviceOnlineState(aylaDeviceGateway.getDsn());
		if (isOnline) {
			ivZigbeeDevice.setImageResource(R.drawable.ic_zigbee_device);
			ivAddDevice.setImageResource(R.drawable.ic_add_zigbee_device_clickable);
			ivAddDevice.setEnabled(true);
			tvGatewayStatus.setText(getString(R.string.gateway_online));
			zigbee_unit.setClickable(true); // 网关在线时才可进入设备联动界面
			zigbee_unit.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
		} else {
			ivZigbeeDevice.setImageResource(R.drawable.ic_zigbee_device_offline);
			ivAddDevice.setImageResource(R.drawable.ic_add_zigbee_device_unclickable);
			ivAddDevice.setEnabled(false);
			tvGatewayStatus.setText(getString(R.string.gateway_offline));
			// setOnClickListener marks a view clickable again, so this offline block on jumpUnit
			// holds only as long as no listener is attached after it.
			zigbee_unit.setClickable(false);
			zigbee_unit.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
		}
		// Example: three known sub-devices give the label followed by （3）, using full-width
		// parentheses.
		tvDeviceCount.setText(String.format("%s（%d）", getString(R.string.bound_devices_count), (null != larkDevices ? larkDevices.size() : 0)));
		String productName = aylaDeviceGateway.getProductName();
		if (!TextUtils.isEmpty(productName)) {
			mAppBar.setCenterText(productName);
		}
		closeMenu();
		// larkDevices was refilled in place by getNodeList, so this redraw is what makes the list
		// show the new entries.
		devicesAddedAdapter.notifyDataSetChanged();
	}

	/**
	 * Closes whichever swipe row SwipeMenuLayout has cached as open, if any. This keeps a row
	 * swiped open to its delete action from staying open across navigation, reloads or a failed
	 * delete.
	 */
	private void closeMenu() {
		SwipeMenuLayout swipeMenuLayout = SwipeMenuLayout.getViewCache();
		if (swipeMenuLayout != null) {
			swipeMenuLayout.smoothClose();
		}
	}

	private void getNodeList() {
		larkDevices.clear();
		// Nodes without a matching LarkDevice from MainActivity.getDevice are skipped, so the list
		// and the count show only nodes the app already knows.
		if (aylaDeviceGateway.getNodes() != null) {
			for (AylaDeviceNode node : aylaDeviceGateway.getNodes()) {
				LarkDevice device = MainActivity.getDevice(node.getDsn());
				if (device != null) {
					larkDevices.add(device);
				}
			}
		}
	}

	@Override public void deleteDeviceFailed() {
		closeMenu();
		showError(getString(R.string.deleted_failed));
	}

	/**
	 * Reloads from the device manager instead of removing the row locally, so the list matches the
	 * gateway's current nodes.
	 */
	@Override public void removeSuccess() { // zigbee子设备 delete
		showToast(getString(R.string.deleted_success));
		loadDate();
	}

	/**
	 * Every String posted to the default bus arrives here; only RawDataReceived triggers a reload.
	 */
	@Subscribe public void requestedLoadData(String event) { // zigbee子设备 notify update UI
		if ("RawDataReceived".equals(event)) {
			loadDate();
		}
	}
}
