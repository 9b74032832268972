/*
 * Collects one date per option. Each option row has a disabled text field and a button that opens
 * a Persian date picker, and the chosen date fills the field as year/month/day. The field's text
 * watcher then shows that option's extra input and sends the text to the host. isValid, getContent
 * and getSelectedOption look the fields up in rootView by option id, so they only see values after
 * getView has built them, and callback holds the host only while the view is attached.
 */
package app.options;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.talsatra.app.talsatra.core.component.OptionGroup.BaseOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import app.util2.ViewUtils;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

public class TextOptionGroup extends BaseOptionGroup implements OptionGroupWidget {

    /**
     * Reference used by the event handlers; it equals host while attached and is null after detach
     * until the next attach.
     */
    private OptionGroupHost callback;
    /**
     * Permanent copy of the host, used to restore callback on attach.
     */
    private final OptionGroupHost host;

    public TextOptionGroup(Context context, OptionGroupHost callback) {
        super(context);
        this.callback = callback;
        this.host = callback;
    }


    @Override
    public boolean isValid() {
        // An optional group, or one with no options, always passes.
        if (!required) return true;
        if (this.options.size() < 1) {
            return true;
        }
        for (OptionItem option : this.options) {
            // A field that is not found, for example before getView has run, makes validation
            // pass.
            PersianText text = rootView.findViewById(option.getOptionId());
            if (text == null) return true;
            // Empty fields are skipped, and the first field with text makes the group valid.
            if (text.getText() == null || text.getText().toString().equals("")) continue;
            else return true;
        }
        String entityString = "";
        // The extra phrase meaning "one of the items" is only added when there is more than one
        // option.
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
        // Each non-empty field adds "label - description : text<br>"; if all fields are empty the
        // result is an empty string.
        StringBuilder builder = new StringBuilder();
        for (OptionItem option : options) {
            PersianText text = rootView.findViewById(option.getOptionId());
            if (text == null) continue;
            if (text.getText() == null || text.getText().toString().equals("")) continue;
            builder.append(option.getLabel());
            builder.append(" - ");
            builder.append(option.getDescription());
            builder.append(" : ");
            builder.append(text.getText());
            builder.append("<br>");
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
        // Options with text are returned with their value set to that text on the shared
        // OptionItem; empty ones are left unchanged.
        List<OptionItem> option = new ArrayList<>();
        for (OptionItem item : options) {
            PersianText text = rootView.findViewById(item.getOptionId());
            if (text == null) continue;
            if (text.getText() == null || text.getText().toString().equals("")) continue;
            item.setValue(text.getText().toString());
            option.add(item);
        }
        return option;
    }

    @Override
    public View getView() {
        // The rows are built again on every call.
        buildDateFields();
        return this.rootView;
    }

    @Override
    protected void onInputChanged(int inputId, int parentOptionId) {
        // Forwards changes in an option's extra input to the host.
        this.callback.onValueChanged(inputId, parentOptionId);;
    }

    /**
     * Builds one row per option inside a vertical layout, then adds that layout through
     * addOptionView.
     */
    public void buildDateFields() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        for (final OptionItem item : this.options) {
            LinearLayout horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            // With a weight sum of 10 and the weights 8 and 2 set below, the field takes 80% of
            // the row and the button 20%.
            horizontalLayout.setWeightSum(10);

            TextInputLayout textInputLayout = new TextInputLayout(getContext());

            final PersianText text = new PersianText(getContext());
            // The field id is the option id, which the lookups in the query methods use.
            text.setId(item.getOptionId());
            text.setHint(item.getDescription());
            // The field is disabled, so typing is off and text only arrives through the picker.
            text.setEnabled(false);
            text.setTextSize(13);
            text.setPadding(7, 7, 7, 7);
            textInputLayout.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            PersianButton button = new PersianButton(getContext());
            button.setText(getContext().getString(R.string.select_date));
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            button.setBackgroundResource(R.drawable.file_option_background);
            button.setTextSize(13);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker setters are chained; the chosen date fills the field,
                    // which fires the text watcher below.
                    new PersianDatePickerDialog(getContext())
                            .setPositiveButtonString(getContext().getString(R.string.ok))
                            .setNegativeButton(getContext().getString(R.string.canceled))
                            .setTodayButton(getContext().getString(R.string.today))
                            .setTodayButtonVisible(true)
                            .setMaxYear(Color.WHITE)
                            .setMinYear(1300)
                            .setActionTextColor(Color.GRAY)
                            .setListener(new PersianPickerListener() {
                                @Override
                                public void onDateSelected(PersianPickerDate persianDate) {
                                    // The three parts are joined with slashes, year first.
                                    text.setText(String.format("%s/%s/%s",
                                            persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay()));
                                }

                                @Override
                                public void onDismissed() {
                                }
                            })
                            .show();
                }
            });


            // Both children are added with width 0, so their widths come only from the weights set
            // below; the button goes first in the row.
            horizontalLayout.addView(button, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
            horizontalLayout.addView(textInputLayout, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.addView(horizontalLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Options that are already selected get their extra input below their row.
            if (item.isSelected()) {
                addInput(layout, item.getOptionId());
            }

            // These params only exist after the addView calls above, and they are LinearLayout
            // params because the parent row is a LinearLayout.
            LinearLayout.LayoutParams textInputParams = (LinearLayout.LayoutParams) textInputLayout.getLayoutParams();
            LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();

            textInputParams.weight = 8;
            buttonParams.rightMargin = this.dividerMargin;
            buttonParams.topMargin = this.dividerMargin;
            buttonParams.leftMargin = this.dividerMargin;
            buttonParams.bottomMargin = this.dividerMargin;

            buttonParams.weight = 2;
            textInputLayout.setLayoutParams(textInputParams);
            button.setLayoutParams(buttonParams);

            // afterTextChanged also fires when the picker calls setText, so each chosen date shows
            // the input and is sent to the host with state true.
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    TextOptionGroup.this.showInput(item.getOptionId());
                    TextOptionGroup.this.callback.onStateChanged(item.getOptionId(), true, s.toString());
                }
            });
        }
        addOptionView(layout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The host is released on detach and restored on attach.
        this.callback = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the host cleared in onDetachedFromWindow.
        this.callback = host;
    }
    @Override
    public void setGroupInfo(OptionItem item) {
        super.setGroupInfo(item);
    }

}
