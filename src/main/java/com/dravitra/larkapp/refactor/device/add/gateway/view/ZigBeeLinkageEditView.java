package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;

/**
 * 联动（及规则引擎）编辑界面的view接口
 */
public interface ZigBeeLinkageEditView extends MvpView {
    /**
     * 保存成功
     */
    void editSuccess();

    /**
     * 条件和动作的功能信息已获取
     */
    void functionInfoSuccess();

    /**
     * 删除成功
     *
     * @param id 被删除的联动（规则）id
     */
    void deleteSuccess(String id);
}
