/*
 * Asks the user to confirm removing a saved address. newInstance packs the address id, list
 * position and name into arguments, and onCreate restores them. The name fills the confirmation
 * message. Accepting passes the id and position to the parent fragment's AddressRemoveListener and
 * then dismisses; cancelling only dismisses. The dialog has to be shown by a fragment that
 * implements the listener, or attaching throws.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

/**
 * A simple {@link DialogFragment} subclass.
 * The owning fragment must implement {@link AddressRemoveListener}.
 */
public class RemoveAddressDialog extends DialogFragment implements View.OnClickListener {

    private int addressId;
    /**
     * The position in the caller's list, handed back unchanged so the caller can drop the matching
     * row.
     */
    private int addressPosition;
    private String addressName;

    private AddressRemoveListener listener;
    private View cancelButton, acceptButton;
    private PersianTextView messageTxt;

    public RemoveAddressDialog() {
        // Required empty public constructor
    }


    public static RemoveAddressDialog newInstance(int id, int pos, String name) {
        RemoveAddressDialog myFragment = new RemoveAddressDialog();

        Bundle args = new Bundle();
        args.putInt("addressId", id);
        args.putInt("addressPosition", pos);
        args.putString("addressName", name);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check looks at getParentFragment, not the activity; when the dialog is shown through
        // an activity's fragment manager the parent is null and attaching throws.
        if (getParentFragment() instanceof AddressRemoveListener) {
            listener = (AddressRemoveListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Clearing the click listeners relies on onCreateView having assigned both buttons.
        acceptButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            addressId = getArguments().getInt("addressId");
            addressPosition = getArguments().getInt("addressPosition");
            addressName = getArguments().getString("addressName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remove_address_dialog, container, false);
        cancelButton = view.findViewById(R.id.cancelBtn);
        acceptButton = view.findViewById(R.id.acceptBtn);
        messageTxt = (PersianTextView) view.findViewById(R.id.deleteItemTxt);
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
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        cancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        // The name sits between two fixed phrases, separated by spaces; String.format prints a
        // null name as "null".
        String msg = String.format("%s %s %s","ایا میخواهید آدرس",addressName,"از لیست آدرس ها حذف شود؟");
        messageTxt.setText(msg);
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before dismissing, while it is still non-null.
        if (v.getId() == R.id.acceptBtn) {
            listener.onAddressRemove(addressId,addressPosition);
            dismiss();
        }
        // The two ids differ, so at most one of these branches runs for a click.
        if (v.getId() == R.id.cancelBtn) {

            dismiss();
        }
    }

    /**
     * Implemented by the parent fragment, which receives the id and position given to newInstance.
     */
    public interface AddressRemoveListener {
        void onAddressRemove(int id,int pos);

    }
}
