/*
 * Shows device product categories as two linked lists: a category column on the left and a
 * three-column grid of that category's subtypes on the right. Tapping a subtype starts the
 * matching add-device flow. The presenter loads the categories and hands them back through
 * showList, which fills the left list and selects the first entry. Left clicks go through
 * adjustData to refill the grid. The subtype's connect type picks the flow: a guide activity, a
 * page switch in the host activity, an error, or the gateway picker in showGatewayList. Every flow
 * it starts shares one request code, and a RESULT_OK from any of them finishes the host activity.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.add.DeviceAddGuideActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.DeviceCategoryListLeftAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.DeviceCategoryListRightAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.DeviceCategoryListPresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.DeviceCategoryListView;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceCategoryListFragment extends BaseFragment<DeviceCategoryListPresenter> implements DeviceCategoryListView {

    @BindView(R.id.recycler_view1)
    RecyclerView mRecyclerViewLeft;

    @BindView(R.id.recycler_view2)
    RecyclerView mRecyclerViewRight;

    private DeviceCategoryListLeftAdapter mLeftAdapter;

    private DeviceCategoryListRightAdapter mRightAdapter;

    /**
     * Category filter from the arguments, sent to the presenter. When it is 4 and dsn is also
     * non-empty, gateway selection is pinned to that dsn.
     */
    private int type;

    /**
     * Gateway serial from the arguments; when it is null or empty, no gateway is preferred.
     */
    private String dsn;

    /**
     * One request code for every flow this screen starts, so onActivityResult cannot tell them
     * apart and treats any successful result the same way.
     */
    private final int sREQUEST_CODE_ADD_CONFIG = 1;

    /**
     * Packs the arguments into a Bundle; type and dsn are read back in initDefault under the same
     * keys.
     */
    public static DeviceCategoryListFragment newInstance(String title, int type, String dsn) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("type", type);
        bundle.putString("dsn", dsn);
        DeviceCategoryListFragment fragment = new DeviceCategoryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取产品分类列表
        mPresenter.getProductCategoryList(String.valueOf(type));

    }


    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_categorylist, container, false);
    }

    @Override
    protected void initDefault() {
        // Arguments are expected to be set, as newInstance does; a missing "type" key reads as 0.
        type = getArguments().getInt("type");
        dsn = getArguments().getString("dsn");
        //左边名字
        RecyclerView.LayoutManager leftManager = new LinearLayoutManager(getContext());
        mRecyclerViewLeft.setLayoutManager(leftManager);
        mLeftAdapter = new DeviceCategoryListLeftAdapter(R.layout.item_device_add_category);
        mRecyclerViewLeft.setAdapter(mLeftAdapter);

        //右边名字
        mRightAdapter = new DeviceCategoryListRightAdapter(R.layout.item_device_add);
        RecyclerView.LayoutManager rightManager = new GridLayoutManager(getContext(), 3);
        mRecyclerViewRight.setLayoutManager(rightManager);
        mRecyclerViewRight.setAdapter(mRightAdapter);
        // Gives each grid cell 5dp above and below, so neighbouring rows end up 10dp apart. The
        // first and last rows get 5dp more on their outer edge to match.
        mRecyclerViewRight.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                outRect.top = SizeUtils.dp2px(5);
                outRect.bottom = SizeUtils.dp2px(5);
                // In a three-column grid the first row is positions 0 to 2.
                if (position < 3) {
                    outRect.top += SizeUtils.dp2px(5);
                }
                int size = parent.getAdapter().getItemCount();
                int mod = size % 3;
                // position2 is the first position of the last row. With 7 items mod is 1 and
                // position2 is 6; with 6 items mod is 0 and position2 is 3, so positions 3 to 5
                // get the extra bottom space.
                int position2 = mod == 0 ? size - 3 : size - mod;

                if (position >= position2) {
                    outRect.bottom += SizeUtils.dp2px(5);
                }
            }


        });

        //两个列表的联动
        mLeftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                adjustData(i);
            }
        });

        mRightAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The tapped subtype is resolved against the currently selected category, whose
                // typeId the guide flow needs.
                ProductTypesBean bean = mLeftAdapter.getItem(mLeftAdapter.getSelectedPosition());
                ProductTypesBean.TypeTwoBean twoBean = (ProductTypesBean.TypeTwoBean) baseQuickAdapter.getItem(i);
                if (bean == null || twoBean == null) {
                    return;
                }
                // Connect type 1 opens the add guide with the subtype's connect mode and the
                // category's typeId.
                if (twoBean.getConnectType() == 1) {
                    Intent intent = new Intent(getActivity(), DeviceAddGuideActivity.class);
                    intent.putExtra("connectMode", twoBean.getConnectMode());
                    Bundle bundle = new Bundle();
                    bundle.putInt("typeId", bean.getTypeId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, sREQUEST_CODE_ADD_CONFIG);
                } else if (twoBean.getConnectType() == 2) {
                    // BLE connection
                    FragmentActivity activity = getActivity();
                    // Page switches only happen when the host is DeviceCategoryListActivity; under
                    // any other host the tap does nothing.
                    if (activity instanceof DeviceCategoryListActivity) {
                        ((DeviceCategoryListActivity) activity).switch2BleAddPage();
                    }
                } else if (twoBean.getConnectType() == 3) {
                    // BLE Mesh connection
                    showError(getString(R.string.Bluetooth_Mesh_connection_development));

                } else if (twoBean.getConnectType() == 4) {
                    // Zigbee gateway
                    showGatewayList();
                } else if (twoBean.getConnectType() == 5) {
                    // Connect types 5 and 6 both switch the host to the device scan page.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof DeviceCategoryListActivity) {
                        ((DeviceCategoryListActivity) activity).switch2ScanDevicePage();
                    }
                } else if (twoBean.getConnectType() == 6) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof DeviceCategoryListActivity) {
                        ((DeviceCategoryListActivity) activity).switch2ScanDevicePage();
                    }
                }

            }
        });
    }

    private void adjustData(int position) {
        // An empty category list has no row to select, so the right grid is left as it is.
        if (mLeftAdapter.getData().size() <= 0) {
            return;
        }
        mLeftAdapter.setSelectedPosition(position);
        // Replaces the grid with the chosen category's subtypes; position must be within the left
        // adapter's data.
        List<ProductTypesBean.TypeTwoBean> list = mLeftAdapter.getData().get(position).getTypeTwo();
        mRightAdapter.setNewData(list);
    }

    /**
     * show gateway list
     */
    private void showGatewayList() {
        // Candidates are the known devices that are gateways and are currently reported online.
        List<LarkDevice> gatewayList = new ArrayList<>();

        List<LarkDevice> allDevices = MainActivity.getAllDevices();
        for (LarkDevice device : allDevices) {
            if (device.isAylaDeviceGateway() && LarkDeviceManager.queryDeviceOnlineState(device.getDsn())) {
                gatewayList.add(device);
            }
        }

        if (gatewayList.size() > 0) {

            // With a single gateway it is opened directly. The exception is when type 4 pins a
            // different dsn: then nothing is launched and an error is shown.
            if (gatewayList.size() == 1) {
                // this is only one gateway device
                if (type == 4 && !TextUtils.isEmpty(dsn) && !gatewayList.get(0).getDsn().equals(dsn)) {
                    showError(getString(R.string.No_gateway_available));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AddZigbeeGatewayDeviceActivity.class);
                    intent.putExtra("dsn", gatewayList.get(0).getDsn());
                    startActivityForResult(intent, sREQUEST_CODE_ADD_CONFIG);
                }
            } else {
                // this is more gateway device,user should choose one
                if (type != 4 || TextUtils.isEmpty(dsn)) {
                    // Without a pinned dsn the user picks from a dialog, and the callback's
                    // position indexes gatewayList in the order it was handed to the dialog.
                    CommonDialog dialog = new CommonDialog<>(2, gatewayList, new CommonDialog.DialogCallBack() {
                        @Override
                        public void callback(int position) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), AddZigbeeGatewayDeviceActivity.class);
                            intent.putExtra("dsn", gatewayList.get(position).getDsn());
                            startActivityForResult(intent, sREQUEST_CODE_ADD_CONFIG);
                        }
                    });
                    dialog.show(getChildFragmentManager(), "dialogzigbeelisgt");
                } else {
                    // With a pinned dsn, the matching gateway is opened directly and tagged with
                    // fromWhich 4. If no online gateway matches, nothing is launched.
                    for (LarkDevice device : gatewayList) {
                        if (device.getDsn()
                                .equals(dsn)) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), AddZigbeeGatewayDeviceActivity.class);
                            intent.putExtra("dsn", device.getDsn());
                            intent.putExtra("fromWhich", 4);
                            startActivityForResult(intent, sREQUEST_CODE_ADD_CONFIG);
                            return;
                        }
                    }
                }
            }
        } else {
            // Having no online gateway at all is reported with a toast rather than an error.
            showToast(R.string.No_gateway_available);
        }
    }

    // ----------------------------------View implementation---------------------------


    @Override
    public void showList(List<ProductTypesBean> list) {
        // Called by the presenter with the loaded categories. Selecting row 0 fills the grid with
        // the first category's subtypes; an empty list is stopped inside adjustData.
        mLeftAdapter.setNewData(list);
        adjustData(0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any launched flow that returns RESULT_OK ends the whole category screen, passing
        // RESULT_OK on so that the home screen reloads; cancelled results leave it open.
        if (requestCode == sREQUEST_CODE_ADD_CONFIG && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        }
    }
}
