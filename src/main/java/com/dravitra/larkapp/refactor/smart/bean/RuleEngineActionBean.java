/*
 * Marks a rule-engine action as a serializable list item with a type.
 */
package com.dravitra.larkapp.refactor.smart.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public interface RuleEngineActionBean extends MultiItemEntity, Serializable {
    int DEVICE = 2;
}
