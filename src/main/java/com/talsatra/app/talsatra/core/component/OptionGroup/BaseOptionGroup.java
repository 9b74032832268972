/*
 * Base for vertical option-group cards. The constructor inflates a card layout, finds its title
 * and option container, and converts most spacing fields from dp to pixels. Subclasses add option
 * rows through addOptionView, dividers through addDivider, and numeric count fields through
 * addInput. Those count fields are keyed by position and start hidden. showInput and hideInput
 * toggle them, and each edit reports the parsed count back through onInputChanged. setGroupInfo
 * copies the id, required flag and label from an OptionItem and writes the title.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util2.IdParser;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOptionGroup extends LinearLayout {

    protected String content;
    protected int groupId;
    protected boolean required;
    /**
     * Used unconverted in addInput: the top margin is margin, the bottom is four times it and each
     * side eight times it, so 5 gives 5, 20 and 40 pixels.
     */
    protected int margin = 5;
    protected int dividerMargin = 1;
    protected final int hintPaddingH = 7;
    protected final int hintPaddingV = 13;
    protected final int hintTextSize = 15;
    protected final int inputPadding = 3;
    protected int paddingDp = 10;
    protected int spacingSmall = 5;
    protected View rootView;
    protected boolean visible = true;
    protected int strokeWidth = 3;
    private int dividerHeight = 1;
    protected int spacingLarge = 8;
    protected int spacingMedium = 6;
    private LinearLayout optionContainer;
    /**
     * Count fields keyed by the position passed to addInput; a second call with the same position
     * replaces the entry, so later lookups reach only the newer field.
     */
    private SparseArray<PersianText> inputs = new SparseArray<>();
    private PersianTextView titleView;
    protected List<OptionItem> options = new ArrayList<>();

    public BaseOptionGroup(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.option_group_card, (ViewGroup) getParent());
        titleView = rootView.findViewById(R.id.groupTitleTxt);
        optionContainer = rootView.findViewById(R.id.optionContainer);

        // Each of these fields starts as a dp count and is overwritten with its pixel size here,
        // so they hold pixels from construction on; margin and the final fields are left as raw
        // numbers.
        paddingDp = (int) ViewUtils.dpToPx(getContext(), paddingDp);
        spacingSmall = (int) ViewUtils.dpToPx(getContext(), spacingSmall);
        strokeWidth = (int) ViewUtils.dpToPx(getContext(), strokeWidth);
        dividerMargin = (int) ViewUtils.dpToPx(getContext(), dividerMargin);
        dividerHeight = (int) ViewUtils.dpToPx(getContext(), dividerHeight);
        spacingLarge = (int) ViewUtils.dpToPx(getContext(), spacingLarge);
        spacingMedium = (int) ViewUtils.dpToPx(getContext(), spacingMedium);
    }

    /**
     * parent must yield LinearLayout.LayoutParams, since the params are cast after addView; the
     * field stays GONE until showInput is called with the same position.
     */
    protected void addInput(ViewGroup parent, final int position) {
        final PersianText input = new PersianText(getContext());
        input.setPadding(28, 14, 28, 14);
        input.setSingleLine(true);
        input.setTextSize(13f);
        input.setHint("تعداد");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setVisibility(GONE);
        input.setBackgroundResource(R.drawable.background_border_gray);

        parent.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including clearing, and passes the value re-read through
                // getInputValue rather than s.
                onInputChanged(position, getInputValue(position));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Layout params exist only once addView has attached the field, so this must come after
        // it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) input.getLayoutParams();
        params.topMargin = margin;
        params.bottomMargin = 4 * margin;
        params.rightMargin = 8 * margin;
        params.leftMargin = 8 * margin;
        input.setLayoutParams(params);
        inputs.put(position, input);
    }

    protected abstract void onInputChanged(int index, int newValue);

    protected void addOptionView(View view) {
        optionContainer.addView(view);
    }

    protected void addDivider(LinearLayout parent) {
        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.gray_divider);
        parent.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        // The cast holds because parent is a LinearLayout; the height comes from the converted
        // dividerHeight field.
        LinearLayout.LayoutParams params = (LayoutParams) divider.getLayoutParams();
        params.leftMargin = dividerMargin;
        params.rightMargin = dividerMargin;
        divider.setLayoutParams(params);
    }

    /**
     * With no field registered at position the result is 1, so a group without a count field acts
     * as a count of one.
     */
    protected int getInputValue(int position) {
        PersianText persianText = inputs.get(position);
        if (persianText != null) {
            return IdParser.parseInt(persianText.getText().toString());
        }
        return 1;
    }

    protected void hideInput(int position) {
        PersianText persianText = inputs.get(position);
        if (persianText != null) {
            persianText.setVisibility(GONE);
        }
    }

    protected void showInput(int position) {
        PersianText persianText = inputs.get(position);
        if (persianText != null) {
            persianText.setVisibility(VISIBLE);
        }
    }

    protected void setGroupInfo(OptionItem optionItem) {
        groupId = optionItem.getGroupId();
        required = optionItem.isRequired();
        content = optionItem.getLabel();
        PersianTextView titleView = new PersianTextView(getContext());
        String value = optionItem.getLabel();
        // A required group gets a space and the required-marker string appended, e.g. label Size
        // becomes Size followed by that string.
        if (optionItem.isRequired()) {
            value += " " + getContext().getString(R.string.require);
        }
        setTitle(value);
    }

    protected void setTitle(String value) {
        titleView.setText(value);
    }


}
