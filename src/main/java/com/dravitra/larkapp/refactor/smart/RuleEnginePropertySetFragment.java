package com.dravitra.larkapp.refactor.smart;

import android.os.Bundle;

import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larkcore.api.RuleEnginePropertyFunctionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.widget.BaseFragment;

import java.util.ArrayList;

/**
 * Description: property operation fragment container
 *
 * use {@link RuleEnginePropertySetRollerFragment} and {@link RuleEnginePropertySetSingleFragment}
 * for roller and single properties
 *
 */
public abstract class RuleEnginePropertySetFragment extends BaseFragment {
    protected String dsn;
    protected Compare compare;
    protected String valueName;

    protected ArrayList<RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean> properties;
    protected RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo;

    /**
     * The property list starts empty, never null, so onSave called before any selection still
     * stores an empty list.
     */
    RuleEnginePropertySetFragment(String dsn, Compare compare, String valueName, RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo) {
        this.dsn = dsn;
        this.compare = compare;

        this.propertyInfo = propertyInfo;
        this.valueName = valueName;

        properties = new ArrayList<>();
    }

    /**
     * Packs the chosen condition into a Bundle. propertyInfo must be non-null because its id and
     * name are read. Final, so subclasses cannot change the keys.
     */
    public final Bundle onSave() {
        Bundle args = new Bundle();
        args.putString("dsn", dsn);
        args.putInt("functionId", propertyInfo.getId());
        args.putString("functionName", propertyInfo.getName());
        args.putString("valueName", valueName);
        args.putSerializable("properties", properties);
        args.putSerializable("compare", compare);
        return args;
    }


    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    /**
     * Keeps the given list itself without copying it. The subclasses always pass a newly built
     * list.
     */
    public void setProperties(ArrayList<RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean> properties) {
        this.properties = properties;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }
}
