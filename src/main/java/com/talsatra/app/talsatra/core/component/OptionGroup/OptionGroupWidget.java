/*
 * Common contract for the widgets the factory returns: the view, validity, selected and all
 * options, and group metadata.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

import android.view.View;

import java.util.List;

public interface OptionGroupWidget {
    View getView();

    boolean isValid();

    List<OptionItem> getSelectedOption();

    void addOption(OptionItem option);

    String getContent();

    int getGroupId();

    List<OptionItem> getOption();


    void setGroupInfo(OptionItem option);
}
