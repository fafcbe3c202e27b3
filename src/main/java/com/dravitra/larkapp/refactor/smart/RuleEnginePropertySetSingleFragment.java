/*
 * Lets the user pick one named element of a property from a list; each element carries
 * property/value pairs that become the condition's properties. newInstance stores the element
 * model in the arguments and fixes the comparison at Compare.EQUAL. initDefault reads the model
 * and wires the RecyclerView, the adapter and the click handling. refreshUI builds the rows and
 * preselects the one that matches valueName. Selecting a row, either in refreshUI or by a click,
 * runs refreshItemValue, which writes valueName and properties into the base class for onSave.
 */
package com.dravitra.larkapp.refactor.smart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larkcore.api.RuleEnginePropertyFunctionBean;
import com.peltebex.larkcore.api.RuleEnginePropertyStatusSingleBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.RuleEngineConditionPropertySetSingleAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: property single operation fragment
 *
 * use {@link RuleEnginePropertySetSingleFragment#newInstance(String, String, RuleEnginePropertyFunctionBean.FunctionsBean, RuleEnginePropertyStatusSingleBean.ModelBean)  }
 * to initialize this fragment
 *
 */
public class RuleEnginePropertySetSingleFragment extends RuleEnginePropertySetFragment {

    /**
     * Element model from the "model" argument; its elements become the rows of the list.
     */
    private RuleEnginePropertyStatusSingleBean.ModelBean modelBean;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private RuleEngineConditionPropertySetSingleAdapter mAdapter;


    public RuleEnginePropertySetSingleFragment(String dsn, String valueName, RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo) {
        // There is no operator picker here, so the comparison is always Compare.EQUAL.
        super(dsn, Compare.EQUAL, valueName, propertyInfo);
    }

    public RuleEnginePropertySetSingleFragment() {
    }

    public static RuleEnginePropertySetSingleFragment newInstance(String dsn, String valueName, RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo, RuleEnginePropertyStatusSingleBean.ModelBean modelBean) {
        Bundle args = new Bundle();
        args.putSerializable("model", modelBean);

        RuleEnginePropertySetSingleFragment fragment = new RuleEnginePropertySetSingleFragment(dsn, valueName, propertyInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initDefault() {
        modelBean = (RuleEnginePropertyStatusSingleBean.ModelBean) getArguments().getSerializable("model");

        mAdapter = new RuleEngineConditionPropertySetSingleAdapter(R.layout.item_zigbee_linkage_condition_property_set_single);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Attaches the adapter to the list, so later setNewData calls appear there.
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Sets the clicked row's flag and clears every other one, so only one row stays
                // selected; the clicked row's pairs then replace properties.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    RuleEnginePropertySetSingleBean itemBean = (RuleEnginePropertySetSingleBean) adapter.getItem(i);
                    itemBean.setSelected(i == position);
                    if (itemBean.isSelected()) {
                        refreshItemValue(itemBean);
                    }
                }
                // Redraws all rows, because the previously selected row changed too.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_zigbee_condition_property_set_single, container, false);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();

        List<RuleEnginePropertySetSingleBean> itemList = new ArrayList<>();
        List<RuleEnginePropertyStatusSingleBean.ModelBean.ElementsBean> elements = modelBean.getElements();
        for (RuleEnginePropertyStatusSingleBean.ModelBean.ElementsBean element : elements) {
            RuleEnginePropertySetSingleBean item = new RuleEnginePropertySetSingleBean(element);
            itemList.add(item);
        }
        // Finds the first element whose name equals valueName. If none matches, index stays 0 and
        // the first element is preselected.
        int index = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getElementsBean().getName().equals(valueName)) {
                index = i;
                break;
            }
        }
        // Covers the empty case: with no elements nothing is selected, and properties keeps its
        // previous list.
        if (itemList.size() > index) {
            RuleEnginePropertySetSingleBean item = itemList.get(index);
            item.setSelected(true);
            refreshItemValue(item);
        }
        mAdapter.setNewData(itemList);
    }

    /**
     * Copies the element's key_value entries, in order, into a new list of property/value beans.
     * An element with pairs (a, 1) and (b, 0) yields properties [a=1, b=0], and valueName becomes
     * the element's name.
     */
    private void refreshItemValue(RuleEnginePropertySetSingleBean itemBean) {
        setValueName(itemBean.getElementsBean().getName());

        ArrayList<RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean> list = new ArrayList<>();
        for (RuleEnginePropertyStatusSingleBean.ModelBean.ElementsBean.KeyValueBean child : itemBean.getElementsBean().getKey_value()) {
            String itemPropertyName = child.getProperty();
            String itemPropertyValue = child.getValue();
            RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean singlePropertyBean = new RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean();
            singlePropertyBean.setProperty(itemPropertyName);
            singlePropertyBean.setValue(itemPropertyValue);
            list.add(singlePropertyBean);
        }
        setProperties(list);
    }
}
