/*
 * Lets the user build a linkage condition on a numeric range property with two wheel pickers: one
 * chooses the comparison, the other chooses a value built from the model's from, to and step. The
 * model travels in the fragment arguments and is read back in initDefault, which also attaches the
 * scroll listeners. refreshUI fills both pickers, restores the saved comparison and value, and
 * hands the current pick to the base class through setCompare, setValueName and setPropertyValue.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.peltebex.larkcore.api.LinkagePropertyFunctionBean;
import com.peltebex.larkcore.api.LinkagePropertyStatusRollerSimpleBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

// 条件属性联动设置 -> 滚动条
public class ZigBeeLinkagePropertySetRollerFragment extends ZigBeeLinkagePropertySetFragment {

	@BindView(R.id.picker_condition) NumberPicker mNumberPickerCompare;// 比较者滚动选择器
	@BindView(R.id.picker_value) NumberPicker mNumberPickerValue; // 值 滚动选择器
	private LinkagePropertyStatusRollerSimpleBean.ModelBean modelBean;

	public ZigBeeLinkagePropertySetRollerFragment(@NonNull String zigbeeDSN,
	                                              @NonNull Compare compare,
	                                              @NonNull String valueName,
	                                              @NonNull LinkagePropertyFunctionBean.ConditionsBean functionsBean) {
		super(zigbeeDSN, compare, valueName, functionsBean);
	}

	public ZigBeeLinkagePropertySetRollerFragment() {
	}

	/**
	 * The model goes into the arguments Bundle as a Serializable so that initDefault can read it
	 * back. functionName becomes the constructor's valueName, which is the label of the value to
	 * preselect.
	 */
	public static ZigBeeLinkagePropertySetRollerFragment newInstance(@NonNull String zigbeeDSN,
	                                                                 @NonNull String functionName,
	                                                                 @NonNull Compare compare,
	                                                                 @NonNull LinkagePropertyFunctionBean.ConditionsBean functionsBean,
	                                                                 @NonNull LinkagePropertyStatusRollerSimpleBean.ModelBean model) {
		Bundle args = new Bundle();
		args.putSerializable("model", model);
		ZigBeeLinkagePropertySetRollerFragment fragment = new ZigBeeLinkagePropertySetRollerFragment(zigbeeDSN, compare, functionName, functionsBean);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initDefault() {
		super.initDefault();
		// modelBean is only assigned here, and both refreshUI and the value listener read it, so
		// this setup must run before either of them.
		modelBean = (LinkagePropertyStatusRollerSimpleBean.ModelBean) getArguments().getSerializable("model");
		mNumberPickerCompare.setOnScrollListener(new NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view,
			                                int scrollState) {
				if (scrollState == 0) { // 滚动结束
					// The picker position is turned straight into a Compare, so the order of
					// labels in refreshUI decides which comparison each position means.
					setCompare(Compare.getInstance(mNumberPickerCompare.getValue()));
				}
			}
		});
		mNumberPickerValue.setOnScrollListener(new NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker picker,
			                                int scrollState) {
				if (scrollState == 0) { // 滚动结束
					String[] values = picker.getDisplayedValues();
					// Both pickers are treated as 1-based: position p shows entry p - 1. The
					// stored value is computed from the position rather than parsed from the
					// label, because the label carries the unit.
					setValueName(values[mNumberPickerValue.getValue() - 1]);// 值名称
					setPropertyValue(Long.toString(modelBean.getFrom() + modelBean.getStep() * (mNumberPickerValue.getValue() - 1))); // 值 非名称, 只要值
				}
			}
		});
	}

	@Override
	protected View generateView(LayoutInflater inflater,
	                            ViewGroup container,
	                            Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_zigbee_condition_property_set_roller, container, false);
	}

	@Override
	protected void refreshUI() {
		super.refreshUI();
		String[] compareValues = new String[]{
				getString(R.string.zigbee_linkage_compare_eq),
				getString(R.string.zigbee_linkage_compare_dif),
				getString(R.string.zigbee_linkage_compare_gre),
				getString(R.string.zigbee_linkage_compare_ge),
				getString(R.string.zigbee_linkage_compare_les),
				getString(R.string.zigbee_linkage_compare_le)
		};
		List<String> values = new ArrayList<>();
		// Example: from 10, to 30, step 5 and unit "%" give 10%, 15%, 20%, 25%, 30%. The to value
		// itself is included only when it lands exactly on a step.
		for (long value = modelBean.getFrom(); value <= modelBean.getTo(); value += modelBean.getStep()) {
			values.add(value + modelBean.getUnit());
		}
		/* 比较者滚动选择器 */
		mNumberPickerCompare.setMaxValue(compareValues.length);
		mNumberPickerCompare.setDisplayedValues(compareValues);
		/* 值 滚动选择器 */
		mNumberPickerValue.setMaxValue(values.size());
		mNumberPickerValue.setDisplayedValues(values.toArray(new String[0]));

		mNumberPickerCompare.setValue(compare.getValue());
		// valueName is matched against the full label with its unit. For example, "20%" lands on
		// position 3, and a name not in the list falls back to position 1.
		int index = values.indexOf(valueName);
		mNumberPickerValue.setValue(index < 0 ? 1 : index + 1);
		setValueName(values.get(mNumberPickerValue.getValue() - 1));
		// Computed the same way as in the scroll listener, so position 3 above yields 10 + 5 * 2 =
		// 20, which is sent as the string "20".
		setPropertyValue(Long.toString(modelBean.getFrom() + modelBean.getStep() * (mNumberPickerValue.getValue() - 1))); // 值为当前选中值
	}
}
