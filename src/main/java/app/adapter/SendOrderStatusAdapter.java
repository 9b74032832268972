/*
 * Lists shipments, one row each with city, send type, formatted price, tracking code and tracking
 * date, with placeholders for missing values. A row click reports the shipment id found at the
 * row's current adapter position. setItems replaces the list and rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.util2.ViewUtils;

import app.model.Shipment;
import app.ui.holder.SendInfoHolder;

import java.util.List;

public class SendOrderStatusAdapter extends RecyclerView.Adapter<SendInfoHolder> {

    private Context context;
    private List<Shipment> items;
    /**
     * Optional; clicks are ignored when it is null.
     */
    private OnStatusClickListener listener;

    public interface OnStatusClickListener {
        void onStatusClick(int shipmentId);
    }

    public SendOrderStatusAdapter(Context context, List<Shipment> items, OnStatusClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final SendInfoHolder holder, int position) {

        final Shipment item = items.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder.getAdapterPosition() is read at click time, so the id comes from the row's current
                // position rather than the one it was bound with.
                if (listener != null)
                    listener.onStatusClick(items.get(holder.getAdapterPosition()).id);
            }
        });

        // A null name shows "-"; the send type below follows the same rule.
        holder.city.setText((item.city_name == null) ? "-" : item.city_name);
        holder.sendType.setText((item.send_type_name == null) ? "-" : item.send_type_name);
        // Formatting is delegated to ViewUtils.formatPriceDouble with this adapter's context, and
        // the true flag is passed through unchanged.
        holder.sendPrice.setText(ViewUtils.formatPriceDouble(context, item.price, true));
        // A null and an empty tracking code both show the same placeholder text; the date line
        // below follows the same rule.
        holder.trackingCode.setText(item.tracking_code != null && !item.tracking_code.equals("") ? item.tracking_code : "(تنظیم نشده)");
        holder.trackingDate.setText(item.tracking_code_date != null && !item.tracking_code_date.equals("") ? item.tracking_code_date : "(تنظیم نشده)");

    }

    @Override
    public SendInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_order_status_item, parent, false);
        return new SendInfoHolder(itemView);
    }

    public void setItems(List<Shipment> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items must be non-null, from the constructor or setItems.
        return items.size();
    }

}
