package com.dravitra.larkapp.refactor.smart;

/**
 * 智能页里的一个分页（一键执行、自动化），负责处理自己的添加
 */
public interface SmartFunction {
    /**
     * 智能页的添加按钮被点击，且当前显示的是这一页
     */
    void handleAddInstance();
}
