/*
 * Lets the user pick one value from a property's list of named elements for a linkage condition,
 * with the comparison fixed to EQUAL. The element model arrives in the fragment arguments.
 * initDefault reads it and sets up a RecyclerView adapter whose item clicks keep exactly one row
 * selected. refreshUI rebuilds the rows from the model, preselects the row whose name equals
 * valueName, and passes that row's name and value to the base class through refreshItemValue.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.api.LinkagePropertyFunctionBean;
import com.peltebex.larkcore.api.LinkagePropertyStatusSingleBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkageConditionPropertySetSingleAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkagePropertySetSingleBean;

import java.util.ArrayList;
import java.util.List;

// 条件属性联动设置 -> 单选菜单
public class ZigBeeLinkagePropertySetSingleFragment extends ZigBeeLinkagePropertySetFragment {

	@BindView(R.id.recycler_view) RecyclerView mRecyclerView; // 单选数据列表
	private LinkagePropertyStatusSingleBean.ModelBean modelBean; // model
	private ZigBeeLinkageConditionPropertySetSingleAdapter mAdapter; // adapter

	public ZigBeeLinkagePropertySetSingleFragment(@NonNull String zigbeeDSN,
	                                              @NonNull String functionName,
	                                              @NonNull LinkagePropertyFunctionBean.ConditionsBean functionsBean) {
		// Compare is always EQUAL for this fragment, which is why newInstance takes no compare
		// parameter.
		super(zigbeeDSN, Compare.EQUAL, functionName, functionsBean);
	}

	public ZigBeeLinkagePropertySetSingleFragment() {
	}

	public static ZigBeeLinkagePropertySetSingleFragment newInstance(@NonNull String zigbeeDSN,
	                                                                 @NonNull String functionName,
	                                                                 @NonNull LinkagePropertyFunctionBean.ConditionsBean functionsBean,
	                                                                 @NonNull LinkagePropertyStatusSingleBean.ModelBean model) {
		Bundle args = new Bundle();
		args.putSerializable("model", model);
		ZigBeeLinkagePropertySetSingleFragment fragment = new ZigBeeLinkagePropertySetSingleFragment(zigbeeDSN, functionName, functionsBean);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initDefault() {
		super.initDefault();
		// modelBean and mAdapter are only assigned here, and refreshUI uses both, so this setup
		// must come first.
		modelBean = (LinkagePropertyStatusSingleBean.ModelBean) getArguments().getSerializable("model");
		mAdapter = new ZigBeeLinkageConditionPropertySetSingleAdapter(R.layout.item_zigbee_linkage_condition_property_set_single);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mAdapter.bindToRecyclerView(mRecyclerView);
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter,
			                        View view,
			                        int position) {
				// Walks every row so that the clicked one becomes selected and all others are
				// cleared. Only the clicked row's name and value reach the base class, and the
				// full notifyDataSetChanged redraws every row's selection mark.
				for (int i = 0; i < adapter.getData().size(); i++) {
					ZigBeeLinkagePropertySetSingleBean bean = (ZigBeeLinkagePropertySetSingleBean) adapter.getItem(i);
					bean.setSelected(i == position);
					if (bean.isSelected()) {
						refreshItemValue(bean);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected View generateView(LayoutInflater inflater,
	                            ViewGroup container,
	                            Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_zigbee_condition_property_set_single, container, false);
	}

	@Override
	protected void refreshUI() {
		super.refreshUI();
		List<ZigBeeLinkagePropertySetSingleBean> list = new ArrayList<>();
		for (LinkagePropertyStatusSingleBean.ModelBean.ElementsBean bean : modelBean.getElements()) {
			list.add(new ZigBeeLinkagePropertySetSingleBean(bean));
		}
		// Defaults to the first element when no name equals valueName. Example: with elements
		// named Off and On and valueName On, index 1 is selected.
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getElementsBean().getName().equals(valueName)) {
				index = i;
				break;
			}
		}
		// Guards against an empty element list: with no rows, nothing is selected and no value is
		// passed on.
		if (list.size() > index) {
			ZigBeeLinkagePropertySetSingleBean bean = list.get(index);
			bean.setSelected(true);
			refreshItemValue(bean);
		}
		// Each refresh creates new row beans, so selection marks from earlier clicks are not
		// carried over; the preselected row comes only from valueName.
		mAdapter.setNewData(list);
	}

	/**
	 * Keeps the label and the raw element value together, so the base class never receives one
	 * without the other.
	 */
	private void refreshItemValue(@NonNull ZigBeeLinkagePropertySetSingleBean bean) {
		setValueName(bean.getElementsBean().getName());
		setPropertyValue(bean.getElementsBean().getValue());
	}
}
