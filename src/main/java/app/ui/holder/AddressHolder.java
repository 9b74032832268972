/*
 * Holds the views of one address row, looked up by id once at construction so binding code can
 * fill them directly. The delete layout is exposed so a click handler can be attached to it, and
 * recycle resets nothing.
 */
package app.ui.holder;

import android.view.View;
import android.widget.FrameLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class AddressHolder extends BaseHolder {

    public PersianTextView username, phone, city, state, address;
    public FrameLayout deleteLayout;
    public View rootView;

    public AddressHolder(View view) {
        super(view);

        // Keeps the same view passed to the superclass, giving callers a handle on the whole row.
        rootView = view;

        bindViews(view);
    }

    private void bindViews(View view) {
        username = view.findViewById(R.id.addressUsernameTxt);
        phone = view.findViewById(R.id.addressPhoneTxt);
        city = view.findViewById(R.id.cityNameTxt);
        state = view.findViewById(R.id.stateNameTxt);
        address = view.findViewById(R.id.addressTxt);
        deleteLayout = view.findViewById(R.id.deleteHolder);
    }

    @Override
    public void recycle() {

    }
}
