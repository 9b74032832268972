/*
 * Read access to one option's label, ids, order, group and value; only the value can also be
 * written.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

public interface OptionItem {
    String getLabel();

    int getOptionId();
    boolean isRequired();
    int getOrder();
    int getPosition();
    int getGroupId();
    String getDescription();
    Object getValue();


    boolean isSelected();

    void setValue(Object o);
}
