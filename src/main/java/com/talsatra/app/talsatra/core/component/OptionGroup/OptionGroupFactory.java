/*
 * Maps a numeric group-type code to a new option-group widget, passing the host's Context and the
 * host itself to each constructor so the widget can call back into it.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

import app.options.CheckboxOptionGroup;
import app.options.FileOptionGroup;
import app.options.FileOptionGroup2;
import app.options.MultilineOptionGroup;
import app.options.RadioOptionGroup;
import app.options.SingleLineOptionGroup;
import app.options.SpinnerOptionGroup;
import app.options.TextOptionGroup;

public class OptionGroupFactory {
    /**
     * Codes 1 through 8 each select one widget class, with 6 and 8 building FileOptionGroup and
     * FileOptionGroup2; any other code, including 0 or a negative, yields null, so callers must
     * check the result.
     */
    public static OptionGroupWidget create(int groupType, OptionGroupHost host) {
        switch (groupType) {
            case 1:
                return new CheckboxOptionGroup(host.getContext(), host);
            case 2:
                return new RadioOptionGroup(host.getContext(), host);
            case 3:
                return new SpinnerOptionGroup(host.getContext(), host);
            case 4:
                return new SingleLineOptionGroup(host.getContext(), host);
            case 5:
                return new TextOptionGroup(host.getContext(), host);
            case 6:
                return new FileOptionGroup(host.getContext(), host);
            case 7:
                return new MultilineOptionGroup(host.getContext(), host);
            case 8:
                return new FileOptionGroup2(host.getContext(), host);
            default:
                return null;
        }
    }
}
