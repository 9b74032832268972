/*
 * Shows a list of receipts with the formatted amount, date, status and payment type, and passes
 * the tapped receipt to a ReceiptClickListener. setItems swaps in a new list and redraws every
 * row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.model.Receipt;
import app.util2.ViewUtils;
import app.ui.holder.PaymentHolder;

import java.util.List;

public class CheckAndReceiptAdapter extends RecyclerView.Adapter<PaymentHolder> {
    private List<Receipt> items;
    private Context context;
    private ReceiptClickListener listener;

    public interface ReceiptClickListener {
        void onReceiptClick(Receipt receipt);
    }

    public CheckAndReceiptAdapter(Context context, List<Receipt> items, ReceiptClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PaymentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_and_receipt_item, parent, false);
        PaymentHolder holder = new PaymentHolder(v);

        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull PaymentHolder holder, int position) {

        Receipt receipt = items.get(position);

        holder.amount.setText(ViewUtils.formatPrice(context, receipt.getAmount(),true));
        holder.date.setText(receipt.getDate());
        holder.status.setText(receipt.getStatusLabel());
        holder.paymentMethod.setText(receipt.getTypeLabel());

        // The receipt is looked up through getAdapterPosition at tap time, so a changed list still
        // yields the row's current receipt; the listener must not be null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReceiptClick(items.get(holder.getAdapterPosition()));
            }
        });
    }

    public void setItems(List<Receipt> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }
}
