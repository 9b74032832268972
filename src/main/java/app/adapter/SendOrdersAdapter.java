/*
 * Shows orders as selectable rows. Checked state lives in a SparseBooleanArray keyed by order id
 * that the caller passes in and shares, so selection survives rebinds and list replacement.
 * Tapping a row flips its checkbox, tells the listener and writes the new state back to the shared
 * array. Tapping the code text or image reports the whole order instead.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.util2.ViewUtils;

import app.model.Order;
import app.ui.holder.OrderCodeHolder;

import java.util.List;

public class SendOrdersAdapter extends RecyclerView.Adapter<OrderCodeHolder> {

    private Context context;
    private List<Order> items;
    private OnOrderActionListener listener;
    /**
     * Keyed by order id, not by position, so a row keeps its checked state when the list is
     * reordered or replaced through setItems.
     */
    private SparseBooleanArray checkedStates;

    public interface OnOrderActionListener {
        void onOrderClick(Order item);

        void onOrderCheckedChange(int orderId, boolean isChecked);
    }

    public SendOrdersAdapter(Context context, SparseBooleanArray checkedStates, List<Order> items, OnOrderActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.checkedStates = checkedStates;
    }

    /**
     * listener must be non-null; the click makes no check.
     */
    private View.OnClickListener createClickListener(final Order order) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderClick(order);
            }
        };
    }

    /**
     * Only the first file is examined: an empty files list, or a null or empty first product
     * filename, counts as no attachment. files itself must be non-null.
     */
    private boolean hasAttachment(Order order) {
        return order.files.size() > 0 && order.files.get(0).productFilename != null && !order.files.get(0).productFilename.equals("");
    }

    @Override
    public void onBindViewHolder(final OrderCodeHolder holder, int position) {

        Order item = items.get(position);

        // An id with no entry reads as unchecked.
        holder.checkBox.setChecked(checkedStates.get(item.id, false));

        // An empty code falls back to the numeric id, e.g. id 42 with code "" shows "42".
        holder.codeText.setText(item.code.equals("") ? String.valueOf(item.id) : item.code);
        holder.productName.setText(hasAttachment(item) ? item.files.get(0).productFilename : "(تنظیم نشده)");
        holder.amount.setText(ViewUtils.formatPriceDouble(context, item.userPaymentAmount, true));
        holder.orderTitle.setText(item.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is flipped first, so the listener and the array both get the new
                // value; for example, a row that was unchecked reports true.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                listener.onOrderCheckedChange(items.get(holder.getAdapterPosition()).id, holder.checkBox.isChecked());
                // Stored after the listener call, so during that call the array still holds the
                // previous value for this id.
                checkedStates.put(items.get(holder.getAdapterPosition()).id, holder.checkBox.isChecked());
            }
        });

        // These listeners capture the order bound to this row.
        holder.codeImage.setOnClickListener(createClickListener(item));
        holder.codeText.setOnClickListener(createClickListener(item));

    }

    @Override
    public OrderCodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_orders_item, parent, false);
        return new OrderCodeHolder(itemView);
    }

    public void setItems(List<Order> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
