/*
 * Confirmation dialog whose offer id and message pass through the arguments bundle. newInstance
 * stores them, onCreate reads them back, and onCreateView shows the message and routes both
 * buttons to onClick. onStart stretches the window to full width. Either button dismisses the
 * dialog, but only accept reports the id, and only while the parent listener is still attached.
 */
package dialog;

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

/**
 * Asks the user to confirm a price offer; accepting reports the offer id to the parent fragment,
 * which must implement OnAcceptListener.
 */
public class AcceptOfferDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Stays 0, and text stays null, when the dialog was created without arguments.
     */
    private int offerId;
    private String text;
    private OnAcceptListener listener;

    public interface OnAcceptListener {
        void onAcceptOffer(int offerId);
    }

    public static AcceptOfferDialog newInstance(int offerId, String text) {
        AcceptOfferDialog fragment = new AcceptOfferDialog();
        Bundle args = new Bundle();
        args.putInt("offer_id", offerId);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The dialog must be shown through the child fragment manager of a fragment that
        // implements the listener; otherwise attaching throws.
        if (getParentFragment() instanceof OnAcceptListener) {
            listener = (OnAcceptListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAcceptListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            offerId = getArguments().getInt("offer_id");
            text = getArguments().getString("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accept_offer, container, false);
        ((PersianTextView) view.findViewById(R.id.dialog_accept_offer_txt_message)).setText(text);
        view.findViewById(R.id.dialog_accept_offer_btn_accept).setOnClickListener(this);
        view.findViewById(R.id.dialog_accept_offer_btn_cancel).setOnClickListener(this);

        // requestFeature only works before the dialog's content is set, which DialogFragment does
        // after onCreateView returns, so the title bar is dropped here.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Set after super.onStart has shown the dialog, so the window fills the width and its
            // height wraps the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Cancel, like a tap outside, closes the dialog without reporting anything.
        if (v.getId() == R.id.dialog_accept_offer_btn_accept && listener != null) {
            listener.onAcceptOffer(offerId);
        }
        dismiss();
    }
}
