/*
 * Holds one option's name and a selected flag that starts false.
 */
package com.hikvision.automobile.model;

/**
 * 选项名称及其选中状态
 */
public class OptionsModel {
    String optionName;
    boolean status = false ;

    public OptionsModel(CharSequence option ) {
        // The cast needs a String at runtime; any other CharSequence type throws
        // ClassCastException, while null passes through.
        optionName = (String)option;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}
