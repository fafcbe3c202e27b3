/*
 * Base class for the linkage property value editors. It holds the device, property and compare
 * context that subclasses pass to its constructor, works out the property's base type from the
 * device, and packs the user's choice into the bundle that the host activity returns. Subclasses
 * fill in propertyValue, valueName and compare through the setters.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltebex.larkcore.api.LinkagePropertyFunctionBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.BaseType;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.widget.BaseFragment;

public abstract class ZigBeeLinkagePropertySetFragment extends BaseFragment {

    protected String dsn;
    protected Compare compare;
    protected String valueName;
    protected LinkagePropertyFunctionBean.ConditionsBean propertyInfo;

    protected String propertyValue;

    protected BaseType baseType;

    @Nullable
    public final Bundle onSave() {

        // Returns null while baseType is unknown, which keeps the host activity open.
        if (baseType == null) {
            return null;
        }

        // These keys must match the ones ZigBeeLinkagePropertySelectActivity reads back, for
        // example "base_type" and "functionId".
        Bundle bundle = new Bundle();
        bundle.putString("dsn", dsn);
        bundle.putString("propertyName", propertyInfo.getProperty());
        bundle.putString("propertyValue", propertyValue);
        bundle.putLong("functionId", propertyInfo.getId());
        bundle.putString("valueName", valueName);
        bundle.putString("functionName", propertyInfo.getName());
        bundle.putSerializable("compare", compare);
        bundle.putSerializable("base_type", baseType);

        return bundle;
    }

    ZigBeeLinkagePropertySetFragment(String dsn, Compare compare, String valueName, LinkagePropertyFunctionBean.ConditionsBean propertyInfo) {
        this.dsn = dsn;
        this.compare = compare;
        this.valueName = valueName;
        this.propertyInfo = propertyInfo;
    }

    /**
     * Used when the system rebuilds the fragment; onCreate then reads the fields back from the
     * saved state.
     */
    ZigBeeLinkagePropertySetFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dsn = savedInstanceState.getString("dsn");
            compare = (Compare) savedInstanceState.getSerializable("compare");
            valueName = savedInstanceState.getString("valueName");
            propertyInfo = (LinkagePropertyFunctionBean.ConditionsBean) savedInstanceState.getSerializable("propertyInfo");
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

    @Override
    protected void initDefault() {
        // Maps the device property's base-type string to BaseType. Any other string leaves
        // baseType null, so onSave returns null.
        String baseType = LarkDeviceManager.getDevice(dsn).getProperty(propertyInfo.getProperty()).getBaseType();

        switch (baseType) {
            case "boolean":
                this.baseType = BaseType.BOOLEAN;
                break;
            case "integer":
                this.baseType = BaseType.INTEGER;
                break;
            case "decimal":
                this.baseType = BaseType.DECIMAL;
                break;
            case "string":
                this.baseType = BaseType.STRING;
                break;
        }
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }
}
