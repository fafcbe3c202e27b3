package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larkcore.api.ProductTypesBean;

import java.util.List;

/**
 * 设备分类列表的view接口
 */
public interface DeviceCategoryListView extends MvpView {
    /**
     * 显示产品分类
     *
     * @param list 产品分类，获取失败时为null
     */
    void showList(List<ProductTypesBean> list);
}
