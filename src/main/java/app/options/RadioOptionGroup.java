/*
 * Shows a group's options as one single-choice RadioGroup. Each PersianRadio takes its option id
 * as its view id, which lets isValid, getContent and getSelectedOption find each button with
 * rootView.findViewById(optionId). Checking a button hides the inputs of the options flagged
 * selected, shows the input for the checked id, and reports the checked id to the host as state
 * true. The host reference is cleared on detach and restored on attach, in the same way as the
 * other option groups.
 */
package app.options;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talsatra.app.talsatra.core.component.OptionGroup.BaseOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianRadio;

import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RadioOptionGroup extends BaseOptionGroup implements OptionGroupWidget {
    private RadioGroup radioGroup;
    private OptionGroupHost listener;
    private final OptionGroupHost host;

    public RadioOptionGroup(Context context, OptionGroupHost listener) {
        super(context);
        this.listener = listener;
        this.host = listener;
    }

    /**
     * Hides the input of every option whose isSelected flag is set, not only the previously
     * checked one, then shows the input for id. For example, with options 5 (flagged) and 7,
     * checking 7 hides 5's input and then calls showInput(7).
     */
    private void selectOption(int id) {
        for (int i = 0; i < options.size(); i++) {
            OptionItem option = options.get(i);
            if (option.isSelected()) {
                hideInput(option.getOptionId());
            }
        }
        showInput(id);
    }

    /**
     * An empty or optional group passes. In a required group, the first option whose button is
     * checked returns true. So does the first option whose button is not found, for example before
     * buildViews has run. If neither occurs, a toast is shown and the result is false.
     */
    @Override
    public boolean isValid() {
        if (options.size() < 1) {
            return true;
        }

        if (!required) {
            return true;
        }

        for (OptionItem optionItem : options) {
            RadioButton radioButton = (PersianRadio) rootView.findViewById(optionItem.getOptionId());
            if (radioButton == null) {
                return true;
            } else if (radioButton.isChecked()) {
                return true;
            }
        }

        // With more than one option, a prefix phrase goes before the caption in the toast. With
        // one option the placeholder is left empty.
        String errorMessage = options.size() > 1 ? "یکی از موارد" : "";

        ViewUtils.showToast(getContext(), String.format("پر کردن %s %s الزامی است.", errorMessage, content));

        return false;
    }

    @Override
    public void addOption(OptionItem optionItem) {
        options.add(optionItem);
    }

    /**
     * Produces "label : description<br>" for the checked option, or an empty string when no option
     * is checked.
     */
    @Override
    public String getContent() {
        StringBuilder content = new StringBuilder();

        for (OptionItem optionItem : options) {
            RadioButton radioButton = (PersianRadio) rootView.findViewById(optionItem.getOptionId());
            if (radioButton != null && radioButton.isChecked()) {
                content.append(optionItem.getLabel());
                content.append(" : ");
                content.append(optionItem.getDescription());
                content.append("<br>");
            }
        }

        return content.toString();
    }

    @Override
    public int getGroupId() {
        return groupId;
    }


    @Override
    public List<OptionItem> getOption() {
        return options;
    }

    /**
     * Marks the checked option's value as true on the shared OptionItem and returns it in a new
     * list. The list has at most one entry in practice, since the RadioGroup allows a single
     * check.
     */
    @Override
    public List<OptionItem> getSelectedOption() {
        List<OptionItem> selectedOptions = new ArrayList<>();
        for (OptionItem optionItem : options) {
            RadioButton radioButton = (PersianRadio) rootView.findViewById(optionItem.getOptionId());
            if (radioButton != null && radioButton.isChecked()){
                if (optionItem.isSelected()){
                    Log.e("Count ", getInputValue(optionItem.getOptionId()) + " >> > > ");
                }
                optionItem.setValue(true);
                selectedOptions.add(optionItem);
            }
        }

        return selectedOptions;
    }

    @Override
    public View getView() {
        buildViews();
        return rootView;
    }

    /**
     * Forwards without a null check, so a call made while the view is detached throws.
     */
    @Override
    protected void onInputChanged(int optionId, int value) {
        listener.onValueChanged(optionId, value);
        Log.e("Item", optionId + " >>> " + value);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener = host;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = null;
    }

    /**
     * Builds the group's RadioGroup and takes groupId as its view id.
     */
    public void buildViews() {
        LinearLayout mainWrapper = new LinearLayout(getContext());
        mainWrapper.setOrientation(LinearLayout.VERTICAL);

        radioGroup = new RadioGroup(getContext());
        radioGroup.setId(groupId);

        LayoutTransition layoutTransition = new LayoutTransition();
        // Views that are removed disappear without animation, while views that are added still
        // animate.
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        radioGroup.setLayoutTransition(layoutTransition);

        for (int i = 0; i < options.size(); i++) {
            final OptionItem optionItem = options.get(i);

            RadioButton radioButton = new PersianRadio(getContext());
            radioButton.setId(optionItem.getOptionId());
            radioButton.setText(optionItem.getDescription());
            radioButton.setTextSize(13f);
            // Adding the view with a width and height creates RadioGroup.LayoutParams, and the
            // cast below relies on that.
            radioGroup.addView(radioButton, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            RadioGroup.LayoutParams radioParams = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
            radioParams.rightMargin = margin;
            radioParams.topMargin = margin;
            radioParams.leftMargin = margin;
            radioParams.bottomMargin = margin;
            radioButton.setLayoutParams(radioParams);

            if (optionItem.isSelected()) {
                // Inserted right after its button, so a selected option's input sits directly
                // beneath it and above the next divider.
                addInput(radioGroup, optionItem.getOptionId());
            }

            // Add separator
            if (i < options.size() - 1) {
                // Dividers go only between buttons; for example, three options give two dividers.
                addDivider(radioGroup);
            }

        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When the check is cleared, RadioGroup passes -1 as checkedId, and that -1 goes
                // on to selectOption and the host unchanged. The host call has no null check.
                Log.e("Radio", checkedId + " < < < < ");
                selectOption(checkedId);
                listener.onStateChanged(checkedId, true, true);
            }
        });

        mainWrapper.addView(radioGroup);
        addOptionView(mainWrapper);
    }

    @Override
    public void setGroupInfo(OptionItem groupInfo) {
        super.setGroupInfo(groupInfo);
    }

}
