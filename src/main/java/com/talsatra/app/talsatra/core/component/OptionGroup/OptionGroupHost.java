/*
 * Callbacks a container implements so that option-group widgets can report changes and get the
 * Context they are built with.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

import android.content.Context;

public interface OptionGroupHost {
    void onValueChanged(int groupId, int itemId);
    void onFieldChanged(int i, String j, String jj);
    void onStateChanged(int i, boolean j, Object jj);
    Context getContext();
    void onOptionChanged(OptionItem optionItem);
}
