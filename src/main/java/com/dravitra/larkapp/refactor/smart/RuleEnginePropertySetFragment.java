/*
 * Base for fragments that let the user choose one value of a device property for a rule condition.
 * Subclasses write valueName, compare and properties from their own widgets through the setters.
 * onSave packs the current choice into a Bundle for the caller, together with the device id and
 * the function's id and name. The constructor fields survive recreation through
 * onSaveInstanceState and onCreate, which use matching keys.
 */
package com.dravitra.larkapp.refactor.smart;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

    /**
     * Property/value pairs that the chosen value stands for. The list starts empty, so onSave has
     * a list to write even before a subclass sets one.
     */
    protected ArrayList<RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean> properties;
    protected RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo;

    RuleEnginePropertySetFragment(String dsn, Compare compare, String valueName, RuleEnginePropertyFunctionBean.FunctionsBean propertyInfo) {
        this.dsn = dsn;
        this.compare = compare;

        this.propertyInfo = propertyInfo;
        this.valueName = valueName;

        properties = new ArrayList<>();
    }

    /**
     * Used when the system rebuilds the fragment; onCreate then reads the fields back from the
     * saved state.
     */
    RuleEnginePropertySetFragment() {
        properties = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, when the constructor has already set the fields. Only on
        // recreation are they read back, under the same keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            dsn = savedInstanceState.getString("dsn");
            compare = (Compare) savedInstanceState.getSerializable("compare");
            valueName = savedInstanceState.getString("valueName");
            propertyInfo = (RuleEnginePropertyFunctionBean.FunctionsBean) savedInstanceState.getSerializable("propertyInfo");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dsn", dsn);
        outState.putSerializable("compare", compare);
        outState.putString("valueName", valueName);
        outState.putSerializable("propertyInfo", propertyInfo);
    }

    /**
     * These keys differ from the instance-state keys: propertyInfo is split into functionId and
     * functionName, and properties is included. propertyInfo must therefore be set before this is
     * called.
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

    public void setProperties(ArrayList<RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean> properties) {
        // Stores the given list itself rather than a copy; both subclasses pass a freshly built
        // list each time.
        this.properties = properties;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }
}
