/*
 * Asks whether a named item should be removed from the cart and tells the parent fragment when the
 * user agrees. newInstance stores the item name as an argument, onCreate reads it back,
 * onCreateView inflates the layout and finds its views, and onViewCreated wires the buttons and
 * writes the question. Accept calls onRemove on the parent fragment and then dismisses; cancel or
 * a touch outside only dismisses, with no callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class CartItemRemoveDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Key shared by newInstance and onCreate for the item name.
     */
    private static final String ARG_PARAM1 = "param1";

    private View cancelButton;
    private View acceptButton;
    private PersianTextView deleteItemView;

    private String itemName;

    private CartRemoveListener listener;


    /**
     * Called only from the accept button; a cancel reports nothing.
     */
    public interface CartRemoveListener {
        void onRemove();
    }

    public static CartItemRemoveDialog newInstance(String itemName) {
        CartItemRemoveDialog fragment = new CartItemRemoveDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, itemName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor so the framework can re-create the dialog; the item name then
     * comes back from the arguments.
     */
    public CartItemRemoveDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes only from the parent fragment; attaching under an activity or a
        // parent that does not implement it throws.
        if (getParentFragment() instanceof CartRemoveListener) {
            listener = (CartRemoveListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments itemName stays null, which String.format writes out as the word null.
        if (getArguments() != null) {
            itemName = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_item_remove_dialog, container, false);
        cancelButton = view.findViewById(R.id.cancelBtn);
        acceptButton = view.findViewById(R.id.acceptBtn);
        deleteItemView = (PersianTextView) view.findViewById(R.id.deleteItemTxt);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

        // The handlers are removed along with the listener so a late click cannot call into a
        // detached host.
        acceptButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        // Joins the three pieces with one space between each; for an item named Tea the text is
        // the first phrase, a space, Tea, a space, then the question.
        String deleteMessage = String.format("%s %s %s", "محصول ", itemName, "از سبد خرید حذف شود؟");
        deleteItemView.setText(deleteMessage);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.acceptBtn) {
            // The listener runs before dismiss, while the dialog is still attached and the
            // listener is still set.
            listener.onRemove();
            dismiss();
        }
        if(v.getId() == R.id.cancelBtn) {
            dismiss();
        }
    }
}
