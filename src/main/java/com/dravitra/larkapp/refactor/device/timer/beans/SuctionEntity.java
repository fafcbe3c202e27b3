package com.dravitra.larkapp.refactor.device.timer.beans;

/**
 * One row of a level chooser of the cleaning reservation (suction or water flow): its label and
 * whether it is the chosen one.
 */
public class SuctionEntity {
    private String value;
    private boolean select;

    public SuctionEntity(String value, boolean select) {
        this.value = value;
        this.select = select;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
