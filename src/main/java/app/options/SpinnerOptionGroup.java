/*
 * Shows a group's options in a Spinner whose first row is a placeholder with optionId 0. isValid,
 * getContent and getSelectedOption all treat 0 as "nothing chosen". The Spinner takes groupId as
 * its view id, so every lookup goes through rootView.findViewById(groupId). A single input, also
 * keyed by groupId, is shown when a real row is chosen and hidden when the placeholder is chosen.
 * Host callbacks go through listener, which is cleared on detach and restored from
 * attachedListener on attach.
 */
package app.options;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talsatra.app.talsatra.core.component.OptionGroup.BaseOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.parse.R;

import app.model.SpinnerItem;
import app.adapter.SpinnerItemAdapter;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SpinnerOptionGroup extends BaseOptionGroup implements OptionGroupWidget {
    private OptionGroupHost listener;
    private final OptionGroupHost attachedListener;

    public SpinnerOptionGroup(Context context, OptionGroupHost listener) {
        super(context);
        this.listener = listener;
        this.attachedListener = listener;
    }

    /**
     * An optional group always passes. For a required group, a missing spinner or a null selection
     * fails silently. The placeholder row (optionId 0) fails with a toast, and any other row
     * passes.
     */
    @Override
    public boolean isValid() {
        if (!required) {
            return true;
        }

        Spinner optionSpinner = (Spinner) rootView.findViewById(groupId);
        if (optionSpinner == null) {
            return false;
        }

        SpinnerItem selectedItem = (SpinnerItem) optionSpinner.getSelectedItem();
        if (selectedItem == null) {
            return false;
        }

        if (selectedItem.optionId == 0) {
            ViewUtils.showToast(getContext(), String.format("انتخاب کردن یکی از موارد %s الزامی است", content));
            return false;
        }

        return true;
    }

    @Override
    public void addOption(OptionItem optionItem) {
        options.add(optionItem);
    }

    /**
     * The local builder shadows the inherited content field, so the group caption has to be read
     * as this.content. The output is "caption : label<br>", or an empty string for the
     * placeholder.
     */
    @Override
    public String getContent() {
        StringBuilder content = new StringBuilder();
        Spinner optionSpinner = (Spinner) rootView.findViewById(groupId);
        if (optionSpinner != null) {
            SpinnerItem item = (SpinnerItem) optionSpinner.getSelectedItem();
            if (item != null && item.optionId != 0) {
                content.append(this.content);
                content.append(" : ");
                content.append(item.label);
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
     * Finds the option whose id matches the chosen row, stores the row's label as that option's
     * value, and returns it in a new list. The placeholder, or a missing spinner, gives an empty
     * list.
     */
    @Override
    public List<OptionItem> getSelectedOption() {
        List<OptionItem> selectedOptions = new ArrayList<>();
        Spinner optionSpinner = (Spinner) rootView.findViewById(groupId);
        if (optionSpinner != null && options.size() > 0) {
            SpinnerItem selectedItem = (SpinnerItem) optionSpinner.getSelectedItem();
            if (selectedItem != null && selectedItem.optionId != 0) {
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getOptionId() == selectedItem.optionId) {
                        options.get(i).setValue(selectedItem.label);
                        selectedOptions.add(options.get(i));
                    }
                }
            }
        }

        return selectedOptions;
    }

    @Override
    public View getView() {
        buildViews();
        return rootView;
    }

    @Override
    protected void onInputChanged(int optionId, int value) {
        listener.onValueChanged(optionId, value);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener = attachedListener;
    }

    public void buildViews() {
        LinearLayout wrapper = new LinearLayout(getContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        wrapper.setLayoutTransition(layoutTransition);

        List<SpinnerItem> spinnerList = new ArrayList<>();
        // The placeholder row sets only optionId, order and label. Its optionId of 0 is the
        // "nothing chosen" marker checked elsewhere.
        SpinnerItem sampleItem = new SpinnerItem();
        sampleItem.optionId = 0;
        sampleItem.order = 0;
        sampleItem.label = getContext().getString(R.string.select_one);
        spinnerList.add(sampleItem);

        boolean hasInputOption = false;

        for (OptionItem optionItem : options) {
            SpinnerItem spinnerItem = new SpinnerItem();
            // Each real row stores the option id both as its id and as its optionId.
            spinnerItem.id = optionItem.getOptionId();
            spinnerItem.optionId = optionItem.getOptionId();
            spinnerItem.order = optionItem.getOrder();
            spinnerItem.label = optionItem.getDescription();
            hasInputOption = optionItem.isSelected();
            spinnerList.add(spinnerItem);
        }

        SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(getContext(), spinnerList);

        Spinner optionSpinner = new Spinner(this.getContext());
        optionSpinner.setBackgroundResource(R.drawable.btn_border_round_gray);
        optionSpinner.setId(this.groupId);
        optionSpinner.setAdapter(spinnerItemAdapter);

        // Adding with MATCH_PARENT and WRAP_CONTENT creates LinearLayout.LayoutParams. The cast
        // below depends on that, and its margins are changed on the params object the spinner
        // already holds.
        wrapper.addView(optionSpinner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (hasInputOption) {
            // The group's single input is added below the spinner, keyed by groupId rather than by
            // an option id.
            addInput(wrapper, this.groupId);
        }

        LinearLayout.LayoutParams groupParams = (LinearLayout.LayoutParams) optionSpinner.getLayoutParams();
        groupParams.rightMargin = margin;
        // The top margin is three times the base margin, which separates the spinner from whatever
        // sits above it.
        groupParams.topMargin = margin * 3;
        groupParams.leftMargin = margin;
        groupParams.bottomMargin = margin;
        optionSpinner.setPadding(7, 7, 7, 7);

        // Spinner also delivers its initial selection, position 0, through onItemSelected once it
        // is laid out, so the placeholder branch runs at startup.
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder. For a real row, id is the adapter's item id,
                // which is the row's option id.
                if (position > 0) {
                    showInput(groupId);
                    listener.onStateChanged((int) id, true, true);
                } else {
                    hideInput(groupId);
                    // For the placeholder, the first option's id is reported with state false and
                    // a null value. This requires at least one option: with an empty list, get(0)
                    // throws.
                    listener.onStateChanged(options.get(0).getOptionId(), false, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Adds the assembled wrapper, holding the spinner and any input, as the group's content.
        addOptionView(wrapper);

    }

    @Override
    public void setGroupInfo(OptionItem groupInfo) {
        super.setGroupInfo(groupInfo);
    }

}
