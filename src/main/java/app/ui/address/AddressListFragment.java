/*
 * Lists the user's saved addresses in a RecyclerView and handles their deletion. onCreateView
 * binds the views and calls loadAddresses, and the profile response fills the adapter. That
 * response also reveals the new-address button when addAccess is set. Tapping delete on a row
 * opens RemoveAddressDialog with the address id and adapter position. The dialog's confirmation
 * returns through onAddressRemove, which sends the delete and, on success, removes that adapter
 * position. Tapping a row or the new-address button passes control to the activity's address-form
 * methods.
 */
package app.ui.address;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.RemoveAddressDialog;
import app.fragment.BaseMainFragment;
import app.model.Address;
import app.model.AddressBook;
import app.model.ApiResponse;
import app.model.User;

import app.adapter.UserAddressAdapter;

import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends BaseMainFragment implements RemoveAddressDialog.AddressRemoveListener {
    private View rootView;
    private RecyclerView recyclerView;
    private UserAddressAdapter adapter;
    private PersianButton newAddressButton;

    /**
     * Addresses come from the profile request, whose result onAddressesLoaded casts to
     * AddressBook.
     */
    private void loadAddresses(){
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onAddressesLoaded(result);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        ViewUtils.showView(rootView, R.id.component_loader_container);
        User.fetchProfile(context, callback);
    }

    /**
     * An empty address list still reaches setAddresses, so the adapter is cleared, and a "no
     * address" message is shown. The button is only ever made visible here, never hidden again, so
     * it stays gone unless addAccess is true.
     */
    private void onAddressesLoaded(ApiResponse result) {
        if(!isAdded()) return;
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if(result.success) {
            AddressBook addressBook = (AddressBook) result.result;
            List<Address> addresses = addressBook.addresses;
            if(addressBook.addAccess) {
                newAddressButton.setVisibility(View.VISIBLE);
            }
            if(addresses.size() == 0) {
                ViewUtils.showToast(getContext(), getString(R.string.noAddressString));
            }
            adapter.setAddresses(addresses);
            ViewUtils.runLayoutAnimation(recyclerView);
        } else if(result.errors != null && result.errors.size() > 0) {
            for(String err : result.errors) {
                ViewUtils.showToast(getContext(), err);
            }
        }
    }

    /**
     * Removes the row at the position captured when delete was tapped, rather than looking the row
     * up by address id.
     */
    private void onDeleteResult(ApiResponse result, int position) {
        if(!isAdded()) return;
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if(result.success) {
            adapter.removeAddress(position);
        } else if(result.errors != null && result.errors.size() > 0) {
            for(String err : result.errors) {
                ViewUtils.showToast(getContext(), err);
            }
        }
    }

    /**
     * The position travels through the callback closure, so onDeleteResult knows which row to
     * drop.
     */
    private void deleteAddress(int addressId, int position) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onDeleteResult(result, position);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        Address.deleteAddress(context, addressId, callback);
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        newAddressButton = (PersianButton) v.findViewById(R.id.newAddressBtn);
        // Hidden until a loaded AddressBook reports addAccess.
        newAddressButton.setVisibility(View.GONE);
        newAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showNewAddressForm();
            }
        });
        // Starts with an empty list; loadAddresses fills it later through setAddresses.
        adapter = new UserAddressAdapter(getContext(), new ArrayList<>(), new UserAddressAdapter.AddressActionListener() {
            @Override
            public void onDeleteClick(int addressId, int position, String addressName) {
                // This fragment implements RemoveAddressDialog.AddressRemoveListener, so a
                // confirmed removal comes back through onAddressRemove with the same id and
                // position.
                RemoveAddressDialog.newInstance(addressId, position, addressName).show(getChildFragmentManager(), "dialog_remove_item");
            }

            @Override
            public void onAddressClick(Address address) {
                activity.showNewAddressWithItem(address);
            }
        });

        // Replayed by runLayoutAnimation each time a load fills the list.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_user_address, container, false);
        activity.setToolbarTitle(getString(R.string.addressListString));
        bindViews(rootView);
        loadAddresses();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAddressRemove(int addressId, int position) {
        deleteAddress(addressId, position);
    }
}
