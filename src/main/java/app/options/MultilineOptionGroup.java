/*
 * Builds one multi-line text field per option inside a vertical container and reads back what the
 * user typed. The checks in isValid, getContent and getSelectedOption all find fields in rootView
 * by each option's id, so createViews (run by getView) must happen before any of them. Each
 * field's text watcher reports filling or clearing to the host as a state change, and shows or
 * hides that option's linked input. On detach the host reference is parked in detachedListener,
 * and it is put back on the next attach.
 */
package app.options;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

public class MultilineOptionGroup extends BaseOptionGroup implements OptionGroupWidget{

    /**
     * Host that receives state and value callbacks. It is null between a detach and the next
     * attach.
     */
    private OptionGroupHost listener;
    /**
     * Holds the host across a detach. It stays set after reattaching, so each later attach
     * restores it again.
     */
    private OptionGroupHost detachedListener;

    public MultilineOptionGroup(Context context, OptionGroupHost listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public boolean isValid() {
        // An empty group is valid, and so is a group that is not required, without looking at any
        // field.
        if(options.size() < 1)
            return true;

        if(required == false)
            return true;

        // Returns true at the first field with text. If a field met before any filled one is
        // missing from rootView, for example because createViews has not run, it returns false
        // with no toast.
        for (OptionItem option : options) {
            PersianText editText = rootView.findViewById(option.getOptionId());
            if(editText == null)
                return false;

            if(    editText.getText() != null
                && !editText.getText().toString().equals("")){
                return true;
            }

        }

        // With more than one option, a phrase is inserted before the group's content in the toast.
        // With a single option that slot is left empty.
        String groupName = options.size() > 1 ? "یکی از موارد" : "";
        ViewUtils.showToast(getContext(),
                String.format("پر کردن %s %s الزامی است.", groupName, content));
        return false;
    }

    @Override
    public void addOption(OptionItem option) {
        // Only appends to the list. A field for this option is created only when createViews runs
        // again.
        options.add(option);
    }

    @Override
    public String getContent() {
        // Each filled field adds "label - description : text<br>". For example, label "A",
        // description "B" and text "x" give "A - B : x<br>". Empty or missing fields are skipped,
        // so if none is filled the result is "".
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
        // Returns the group's own list, so a caller that changes it changes the group.
        return options;
    }

    @Override
    public List<OptionItem> getSelectedOption() {
        // Writes the typed text into each filled option with setValue, so the items in getOption
        // carry those values afterwards too.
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
        // Each call runs createViews again and builds a fresh set of fields.
        this.createViews();

        return rootView;
    }

    @Override
    protected void onInputChanged(int groupId, int optionId) {
        // Forwards to whichever host is currently attached.
        listener.onValueChanged(groupId, optionId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only a previous detach sets detachedListener, so the first attach keeps the host given
        // to the constructor.
        if (detachedListener != null) {
            listener = detachedListener;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cleared on detach and restored on the next attach; any text change or input event
        // while detached would hit a null listener.
        detachedListener = listener;
        listener = null;
    }

    public void createViews() {

        LinearLayout optionsContainer = new LinearLayout(getContext());
        optionsContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutTransition transition = new LayoutTransition();
        // Only the DISAPPEARING transition is turned off. Views that appear or change still
        // animate, and removed views vanish at once.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        optionsContainer.setLayoutTransition(transition);


        for (final OptionItem option : options) {

            PersianText  editText = new PersianText(getContext());
            // The option id becomes the view id, and every later lookup depends on it. If two
            // options share an id, findViewById returns the first match.
            editText.setId(option.getOptionId());
            editText.setPadding(7, 7, 7,7);
            editText.setTextSize(13);
            editText.setHint(option.getDescription());
            // At most 8 lines are shown. IME_FLAG_NO_ENTER_ACTION keeps an action off the Enter
            // key, so Enter can insert a newline.
            editText.setMaxLines(8);
            editText.setGravity(Gravity.TOP | Gravity.RIGHT);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            editText.setBackgroundResource(R.drawable.background_border_gray);
            editText.setMinHeight(170);

            optionsContainer.addView(editText);


            //////////////////////////////////////////////////////
            //check if option has already selected on setup and
            //if yes add its sub option immediately
            ///////////////////////////////////////////////////////
            if(option.isSelected()){
                // An option already marked selected gets its linked input added at build time, not
                // only after typing.
                addInput(optionsContainer, option.getOptionId());
            }

            // Set margins and size for editText
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)  editText.getLayoutParams();
            // The cast works because addView on a LinearLayout has already given the field
            // LinearLayout.LayoutParams. Top and bottom margins are each twice the base margin.
            params.bottomMargin = margin * 2;
            params.topMargin = margin * 2;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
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
                    // Cleared text hides the linked input first and then reports false with a null
                    // value. Any text reports true with the text and then shows the input.
                    String optionVal = s.toString();
                    if(optionVal == null || optionVal.equalsIgnoreCase(""))
                    {
                        hideInput(option.getOptionId());
                        listener.onStateChanged(option.getOptionId(), false, null);
                    }
                    else{
                        listener.onStateChanged(option.getOptionId(), true, optionVal);
                        showInput(option.getOptionId());
                    }
                }
            });

        }

        // The container is handed to the base class only after every field and watcher is in
        // place.
        this.addOptionView(optionsContainer);
    }

    @Override
    public void setGroupInfo(OptionItem orderInput) {
        super.setGroupInfo(orderInput);
    }
}
