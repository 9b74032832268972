/*
 * Lists Address entries with name, phone, state and city names and address text, and forwards row
 * taps and delete taps to an AddressActionListener. setAddresses replaces the whole list, and
 * removeAddress drops one row with a single removal notice.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.ui.holder.AddressHolder;

import app.model.Address;

import java.util.ArrayList;
import java.util.List;

public class UserAddressAdapter extends RecyclerView.Adapter<AddressHolder> {
    /**
     * The empty default is replaced by the constructor's list.
     */
    private List<Address> items = new ArrayList<>();
    private Context context;
    private AddressActionListener listener;

    public UserAddressAdapter(Context context, List<Address> addresses, AddressActionListener listener) {
        this.context = context;
        this.items = addresses;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final AddressHolder holder, int position) {
        final Address data = items.get(position);
        holder.username.setText(data.username);
        holder.phone.setText(data.phone);
        holder.state.setText(data.ostanName);
        holder.city.setText(data.cityName);
        holder.address.setText(data.address);
        // The delete area fires onDeleteClick while a tap on the whole row fires onAddressClick.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete callback gets the address id, the row's current position and the
                // username; the caller can pass that position back to removeAddress.
                listener.onDeleteClick(data.id, holder.getAdapterPosition(), data.username);
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddressClick(data);
            }
        });
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_address_item_holder, parent, false);

        return new AddressHolder(v);
    }

    /**
     * The position must be within the list; only that row is removed and animated, and later rows
     * shift up without a full rebind.
     */
    public void removeAddress(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The new list is stored by reference and every row rebinds.
     */
    public void setAddresses(List<Address> addresses) {
        this.items = addresses;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface AddressActionListener {
        void onDeleteClick(int addressId, int index, String addressName);

        void onAddressClick(Address address);
    }
}
