package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.model.OrderItem;

import java.util.List;

/**
 * Rows of the banner price summary: one title and value per order item.
 */
public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ItemHolder> {
    private List<OrderItem> items;

    public OrderDetailsAdapter(List<OrderItem> items) {
        this.items = items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_order_details_item, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        OrderItem item = items.get(position);
        holder.key.setText(item.key);
        holder.value.setText(item.value);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        PersianTextView key, value;

        ItemHolder(View view) {
            super(view);
            key = view.findViewById(R.id.holder_order_details_item_txt_key);
            value = view.findViewById(R.id.holder_order_details_item_txt_value);
        }
    }
}
