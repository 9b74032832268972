/*
 * Shows a group's options as a vertical list of checkboxes and reports which ones are checked.
 * getView builds the checkboxes into rootView, giving each one its option's id, and isValid,
 * getContent and getSelectedOption later find them by that id, so they only see results after
 * getView has run. Checking a box reports the change to the host and shows that option's extra
 * input, and unchecking hides it. callback holds the host while the view is attached and is
 * cleared when it is detached.
 */
package app.options;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talsatra.app.talsatra.core.component.OptionGroup.BaseOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianCheckbox;

import java.util.ArrayList;
import java.util.List;

import app.util2.ViewUtils;

public class CheckboxOptionGroup extends BaseOptionGroup implements OptionGroupWidget {

    /**
     * Reference used by the event handlers; it equals host while attached and is null after detach
     * until the next attach.
     */
    private OptionGroupHost callback;
    /**
     * Permanent copy of the host, used to restore callback on attach.
     */
    private final OptionGroupHost host;


    public CheckboxOptionGroup(Context context, OptionGroupHost callback) {
        super(context);
        this.callback = callback;
        this.host = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the host cleared in onDetachedFromWindow.
        this.callback = this.host;
    }

    @Override
    public boolean isValid() {
        // An optional group, or one with no options, always passes.
        if (!required) return true;
        if (this.options.size() < 1) {
            return true;
        }
        for (OptionItem option : this.options) {
            // If an option's checkbox is not found in rootView, for example before getView has
            // built the list, validation passes instead of blocking.
            PersianCheckbox checkbox = rootView.findViewById(option.getOptionId());
            if (checkbox == null) return true;
            // One checked box is enough to make the group valid.
            if (checkbox.isChecked()) return true;
        }
        String entityString = "";
        // The extra phrase meaning "one of the items" is only added when there is more than one
        // option; a single-option group names only the content.
        if (this.options.size() > 1) {
            entityString = "یکی از موارد";
        }
        ViewUtils.showToast(getContext(),
                String.format("پر کردن %s %s الزامی است.", entityString, this.content));

        return false;
    }

    @Override
    public void addOption(OptionItem item) {
        this.options.add(item);
    }

    @Override
    public String getContent() {
        // Each checked option adds "label : description<br>", so checking two options gives two
        // such lines and checking none gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (OptionItem option : options) {
            PersianCheckbox checkbox = rootView.findViewById(option.getOptionId());
            if (checkbox == null) continue;
            if (checkbox.isChecked()) {
                builder.append(option.getLabel());
                builder.append(" : ");
                builder.append(option.getDescription());
                builder.append("<br>");
            }
        }
        return builder.toString();
    }

    @Override
    public int getGroupId() {
        return this.groupId;
    }

    @Override
    public List<OptionItem> getOption() {
        return this.options;
    }

    @Override
    public List<OptionItem> getSelectedOption() {
        // Checked items are flagged by setting their value to true on the shared OptionItem
        // objects in options; unchecked items are left untouched.
        List<OptionItem> option = new ArrayList<>();
        for (OptionItem item : options) {
            PersianCheckbox checkbox = rootView.findViewById(item.getOptionId());
            if (checkbox == null) continue;
            if (checkbox.isChecked()) {
                item.setValue(true);
                option.add(item);
            }
        }
        return option;
    }

    @Override
   public View getView() {
        // The checkbox layout is built again on every call.
        buildCheckboxes();
        return this.rootView;
    }

    @Override
    protected void onInputChanged(int inputId, int parentOptionId) {
        this.callback.onValueChanged(inputId, parentOptionId);
    ;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The host is released on detach and restored on attach; any checkbox or input event while
        // detached would throw on the null callback.
        this.callback = null;
    }

    /**
     * Builds one checkbox per option, with dividers between them, and adds the finished layout
     * through addOptionView.
     */
    public void buildCheckboxes() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        LayoutTransition transition = new LayoutTransition();
        // With DISAPPEARING disabled, views that are removed or hidden in this layout go away
        // without that animation.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        layout.setLayoutTransition(transition);

        for (int j = 0; j < this.options.size(); j++) {
            OptionItem item = this.options.get(j);
            PersianCheckbox checkBox = new PersianCheckbox(getContext());
            // The checkbox id is the option id, which is what the findViewById lookups in the
            // query methods rely on.
            checkBox.setId(item.getOptionId());
            checkBox.setText(item.getDescription());
            checkBox.setTextSize(13);
            layout.addView(checkBox);
            // Options that are already selected get their extra input added right away, below
            // their checkbox.
            if (item.isSelected()) {
                addInput(layout, item.getOptionId());
            }

            // The layout params only exist after addView, and they are LinearLayout params because
            // the parent is a LinearLayout, so this must come after the add.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
            params.rightMargin = this.margin;
            params.topMargin = this.margin;
            params.leftMargin = this.margin;
            params.bottomMargin = this.margin;
            checkBox.setLayoutParams(params);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checked state is sent both as the state and as the value.
                    CheckboxOptionGroup.this.callback.onStateChanged(buttonView.getId(), isChecked, isChecked);
                    if (isChecked) {
                        showInput(buttonView.getId());
                    } else hideInput(buttonView.getId());
                }
            });
            // Dividers go only between checkboxes, so three options get two dividers.
            if (j < this.options.size() - 1) {
                addDivider(layout);
            }
        }
        addOptionView(layout);

    }

    @Override
    public void setGroupInfo(OptionItem item) {
        super.setGroupInfo(item);
    }
}
