/*
 * Builds one single-line text field per option in a vertical container, reads the entered values
 * back, and validates that a required group has at least one entry. Reads in isValid, getContent
 * and getSelectedOption look fields up in rootView by option id, so getView, which calls
 * createViews, has to run first. Each field's watcher tells the host whether the option is filled
 * and toggles its linked input. The host passed to the constructor is kept in a final field and
 * reinstated on every attach, while the active listener is cleared on detach.
 */
package app.options;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.talsatra.app.talsatra.core.component.OptionGroup.BaseOptionGroup;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.ViewUtils;

public class SingleLineOptionGroup extends BaseOptionGroup implements OptionGroupWidget {

    /**
     * Active callback target. It is null from detach until the next attach.
     */
    private OptionGroupHost listener;

    /**
     * Constructor host, never reassigned, used to restore listener in onAttachedToWindow.
     */
    private final OptionGroupHost host;

    public SingleLineOptionGroup(Context context, OptionGroupHost listener) {
        super(context);
        this.host = listener;
        this.listener = listener;
    }

    @Override
    public boolean isValid() {
        // Valid with no options or when the group is not required.
        if(options.size() < 1)
            return true;

        if(required == false)
            return true;

        // Stops at the first filled field. A missing field seen before any filled one ends
        // validation with false and shows no toast.
        for (OptionItem option : options) {
            PersianText editText = rootView.findViewById(option.getOptionId());
            if(editText == null)
                return false;

            if(    editText.getText() != null
                && !editText.getText().toString().equals("")){
                return true;
            }

        }

        // Adds a prefix phrase before content only when there are several options.
        String groupName = options.size() > 1 ? "یکی از موارد" : "";
        ViewUtils.showToast(getContext(),
                String.format("پر کردن %s %s الزامی است.", groupName, content));
        return false;
    }

    @Override
    public void addOption(OptionItem option) {
        // Appends only; no field exists for the option until createViews is run again.
        options.add(option);
    }

    @Override
    public String getContent() {
        // Builds one "label - description : text<br>" entry per filled field, in option order. If
        // nothing is filled, the result is "".
        StringBuilder content = new StringBuilder();


        for (final OptionItem option : options) {
            PersianText editText = rootView.findViewById(option.getOptionId());

            if(    editText != null
                && editText.getText() != null
                && !editText.getText().toString().equals("")
            ){
                content.append(option.getLabel())
                        .append(" - ")
                        .append(option.getDescription())
                        .append(" : ")
                        .append(editText.getText())
                        .append("<br>");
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
        // Returns the same list the group holds, not a new one.
        return options;
    }

    @Override
    public List<OptionItem> getSelectedOption() {
        // Stores each filled field's text on its option as it collects it.
        List<OptionItem> selectedOptions = new ArrayList<>();

        for (final OptionItem option : options) {
            PersianText editText = rootView.findViewById(option.getOptionId());

            if(    editText != null
                    && editText.getText() != null
                    && !editText.getText().toString().equals("")
            ){
                option.setValue(editText.getText().toString());
                selectedOptions.add(option);
            }
        }

        return selectedOptions;
    }

    @Override
    public View getView() {
        // Builds the container and fields again on every call.
        this.createViews();

        return rootView;
    }

    @Override
    protected void onInputChanged(int groupId, int optionId) {
        // Passes the change on to the currently attached host.
        listener.onValueChanged(groupId, optionId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reinstates the constructor host on every attach, including the first.
        listener = host;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        listener = null;
    }

    public void createViews() {

        LinearLayout optionsContainer = new LinearLayout(getContext());
        optionsContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutTransition transition = new LayoutTransition();
        // Removals are not animated, but appearing and changing views still are.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        optionsContainer.setLayoutTransition(transition);


        for (final OptionItem option : options) {

            PersianText  editText = new PersianText(getContext());
            // The view id equals the option id, which is how fields are found later.
            editText.setId(option.getOptionId());
            editText.setPadding(7, 7, 7,7);
            // Keeps the input to one line.
            editText.setSingleLine(true);
            editText.setTextSize(13);
            editText.setHint(option.getDescription());
            editText.setBackgroundResource(R.drawable.background_border_gray);

            optionsContainer.addView(editText);


            //////////////////////////////////////////////////////
            //check if option has already selected on setup and
            //if yes add its sub option immediately
            ///////////////////////////////////////////////////////
            if(option.isSelected()){
                // An option selected at setup gets its linked input straight away.
                addInput(optionsContainer, option.getOptionId());
            }

            // Set margins for editText
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)  editText.getLayoutParams();
            // The inner assignment sets topMargin to margin, and bottomMargin becomes twice that.
            // For example, margin 4 gives top 4 and bottom 8.
            params.bottomMargin = (params.topMargin = margin) * 2;
            editText.setLayoutParams(params);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String optionValue = s.toString();
                    // Empty text reports false with a null value and then hides the linked input.
                    // Any other text reports true with the text and then shows it.
                    if(optionValue == null || optionValue.equalsIgnoreCase(""))
                    {
                        listener.onStateChanged(option.getOptionId(), false, null);
                        hideInput(option.getOptionId());
                    }
                    else {
                        listener.onStateChanged(option.getOptionId(), true, optionValue);
                        showInput(option.getOptionId());
                    }
                }
            });

        }

        // The built container is registered with the base class after all fields are set up.
        this.addOptionView(optionsContainer);
    }

    @Override
    public void setGroupInfo(OptionItem orderInput) {
        super.setGroupInfo(orderInput);
    }

}
