/*
 * Asks the parent fragment to accept or cancel a cart addition, and treats any other dismissal
 * while resumed as acceptance. onAttach takes the listener from the parent fragment, onCreateView
 * inflates the layout and finds the two buttons, and onViewCreated wires them to onClick. Each
 * button path clears the listener around its call, so onDismiss, which accepts only while a
 * listener remains, cannot report a second outcome.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.parse.R;

public class CartAddDialog extends DialogFragment implements View.OnClickListener{

    private View cancelButton;
    private View acceptButton;
    private CartAddListener listener;

    /**
     * At most one of these is called per shown dialog, from onClick or from onDismiss.
     */
    public interface CartAddListener{
        void onCancel();
        void onAccept();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, so the dialog must be shown from that fragment's
        // child fragment manager.
        if (getParentFragment() instanceof CartAddListener) {
            listener = (CartAddListener)getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_add_dialog, container, false);
        cancelButton = view.findViewById(R.id.cancelBtn);
        acceptButton = view.findViewById(R.id.acceptBtn);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the listener and the click handlers stops callbacks into a detached host.
        listener = null;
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
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.acceptBtn) {
            // The listener is cleared right after onAccept, so the dismiss that follows does not
            // accept again in onDismiss.
            listener.onAccept();
            listener = null;
            dismiss();
        }
        if (v.getId() == R.id.cancelBtn) {
            // The listener is cleared before the dismiss, so onDismiss does not also accept.
            CartAddListener cancelListener = listener;
            listener = null;
            dismiss();
            // onCancel runs after dismiss through the saved local reference, since the field is
            // already null.
            cancelListener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Not when the dialog goes with its host's view (the host is leaving)
        if(listener!=null && isResumed())
            listener.onAccept();
        super.onDismiss(dialog);
    }
}
