/*
 * Shows two pickers: one for a comparison operator and one for a numeric value taken from a
 * from/to/step range. The selection becomes a single property/value pair. newInstance puts the
 * range model into the fragment arguments, initDefault reads it back and installs scroll
 * listeners, and refreshUI fills the pickers and applies the starting choice. When either picker
 * stops scrolling, its listener writes compare, or valueName and properties, into the base class,
 * so onSave reports the latest choice.
 */
package com.dravitra.larkapp.refactor.smart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larkcore.api.RuleEnginePropertyFunctionBean;
import com.peltebex.larkcore.api.RuleEnginePropertyStatusRollerSimpleBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: property roller operation fragment
 *
 * use {@link RuleEnginePropertySetRollerFragment#newInstance(String, String, Compare, RuleEnginePropertyFunctionBean.FunctionsBean, RuleEnginePropertyStatusRollerSimpleBean.ModelBean)}
 * to initialize this fragment
 *
 */
public class RuleEnginePropertySetRollerFragment extends RuleEnginePropertySetFragment {
    /**
     * formula
     */
    @BindView(R.id.picker_condition)
    NumberPicker mNumberPickerCompare;

    /**
     * value content
     */
    @BindView(R.id.picker_value)
    NumberPicker mNumberPickerValue;


    /**
     * Range description read from the "model" argument; it supplies the property name, from, to,
     * step and unit.
     */
    private RuleEnginePropertyStatusRollerSimpleBean.ModelBean modelBean;


    RuleEnginePropertySetRollerFragment(String dsn, Compare compare, String valueName, RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo) {
        super(dsn, compare, valueName, propertyInfo);
    }

    public RuleEnginePropertySetRollerFragment() {
    }

    public static RuleEnginePropertySetRollerFragment newInstance(String dsn, String valueName, Compare compare, RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo, RuleEnginePropertyStatusRollerSimpleBean.ModelBean modelBean) {
        Bundle args = new Bundle();
        // Only the model goes into the arguments, which Android keeps across recreation; the other
        // values travel through the base class's saved state.
        args.putSerializable("model", modelBean);

        RuleEnginePropertySetRollerFragment fragment = new RuleEnginePropertySetRollerFragment(dsn, compare, valueName, propertyInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initDefault() {
        modelBean = (RuleEnginePropertyStatusRollerSimpleBean.ModelBean) getArguments().getSerializable("model");

        mNumberPickerCompare.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                switch (scrollState) {
                    // scrolling stopped
                    case 0:
                        // Picker positions are 1-based and follow the operator list that refreshUI
                        // shows. The position is passed to Compare.getInstance, while refreshUI
                        // sets the picker from compare.getValue, so both must use the same
                        // numbering.
                        setCompare(Compare.getInstance(mNumberPickerCompare.getValue()));
                        break;
                }
            }
        });
        mNumberPickerValue.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                switch (scrollState) {
                    // scrolling stopped
                    case 0:
                        String[] displayedValues = view.getDisplayedValues();
                        // Picker position v selects label v - 1. The numeric value is recomputed
                        // from the range rather than parsed from the label, so the unit suffix
                        // stays in valueName and never reaches the property value.
                        setValueName(displayedValues[mNumberPickerValue.getValue() - 1]);
                        setPropertyValue(Long.toString(modelBean.getFrom() + modelBean.getStep() * (mNumberPickerValue.getValue() - 1)));
                        break;
                }
            }
        });
    }

    /**
     * Replaces properties with a one-element list that pairs the model's property name with the
     * given value.
     */
    private void setPropertyValue(String propertyValue) {
        ArrayList<RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean> list = new ArrayList<>();
        RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean rollerPropertiesBean = new RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean();
        rollerPropertiesBean.setProperty(modelBean.getProperty());
        rollerPropertiesBean.setValue(propertyValue);
        list.add(rollerPropertiesBean);
        setProperties(list);
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
                getString(R.string.zigbee_linkage_compare_le)};

        List<String> nameList = new ArrayList<>();
        // Builds one label per step, from "from" to "to" inclusive, as the number followed by the
        // unit. For example, from 0, to 100, step 25 and unit "%" gives "0%", "25%", "50%", "75%"
        // and "100%".
        for (long i = modelBean.getFrom(); i <= modelBean.getTo(); i += modelBean.getStep()) {
            nameList.add(i + modelBean.getUnit());
        }

        // Each maximum equals its list length, so positions 1..n line up with entries 0..n-1 as
        // the listeners read them.
        mNumberPickerCompare.setMaxValue(compareValues.length);
        mNumberPickerCompare.setDisplayedValues(compareValues);

        mNumberPickerValue.setMaxValue(nameList.size());
        mNumberPickerValue.setDisplayedValues(nameList.toArray(new String[0]));

        mNumberPickerCompare.setValue(compare.getValue());
        // A valueName that is not in the list falls back to position 1, the range start. With the
        // example above, "50%" is at index 2, so the picker shows position 3.
        int index = nameList.indexOf(valueName);
        mNumberPickerValue.setValue(index < 0 ? 1 : index + 1);

        // Applies the shown selection at once, so properties is filled even if the user never
        // scrolls. Position 3 in the example gives 0 + 25 * 2 = "50".
        setValueName(nameList.get(mNumberPickerValue.getValue() - 1));
        setPropertyValue(Long.toString(modelBean.getFrom() + modelBean.getStep() * (mNumberPickerValue.getValue() - 1)));
    }
}
