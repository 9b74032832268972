/*
 * Binds each Order to a bill row: product title, a summary of active zinks, paid amount, count,
 * dimensions, date and code, plus the first file's image when there is one. Count, dimensions and
 * the non-special title come from the first FactorItem only, while the zink summary walks all
 * items. Row taps pass the order at the row's current position to the OrderClickListener, and
 * setItems replaces the whole list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.model.Company;
import app.model.FactorItem;
import app.model.FactorItemFile;
import app.model.Order;

import app.ui.holder.OrderBillHolder;

import app.util2.ViewUtils;

import java.util.List;

public class OrderBillAdapter extends RecyclerView.Adapter<OrderBillHolder> {
    private List<Order> items;
    private Context context;
    private OrderClickListener listener;
    private final Company config;

    public interface OrderClickListener {
        void onOrderClick(Order order);
    }

    public OrderBillAdapter(List<Order> items, Context context, OrderClickListener listener) {
        this.items = items;
        this.context = context;
        config = Company.loadCachedCompany(context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(OrderBillHolder holder, int position) {
        final Order order = items.get(position);

        // The first factor item is read for every order, so each order must carry at least one
        // item.
        FactorItem item = order.items.get(0);
        String title;
        // Special orders use their own title and others the first item's product name; the order
        // title is then added in parentheses, e.g. "Card (Order A)".
        if (order.isSpecial) {
            title = order.title;
        } else {
            title = item.productName;
        }
        String factorItem = order.title;
        int count = item.count;
        double height = item.height;
        double width = item.width;

        StringBuilder zinkTitle = new StringBuilder();
        // Set Image file url
        if (order.files != null && order.files.size() > 0) {
            // Visibility is set in both branches because holders are reused; a row without files
            // hides the image view instead of showing an earlier picture.
            holder.image.setVisibility(View.VISIBLE);
            FactorItemFile photo = order.files.get(0);
            String orderUrl = "http://" + config.masterDomain + ViewUtils.encodeUrlPath(photo.fileName);

            Picasso.get()
                    .load(orderUrl)
                    .into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Set Zinks
        if (order.isSpecial) {
            zinkTitle.append("سفارش خاص");
        }

        // Each item with a nonzero activeZinkId adds "name(id)" with no separator, e.g. zinks A
        // with 3 and B with 5 give "A(3)B(5)".
        for (FactorItem productOrder : order.items) {
            int activeZinkId = productOrder.activeZinkId;
            if (activeZinkId != 0) {
                zinkTitle.append(String.format("%s(%s)", productOrder.zinkName, String.valueOf(activeZinkId)));
            }
        }

        // An empty summary shows "-" instead of blank text.
        holder.zinks.setText(zinkTitle.toString().equals("") ? "-" : zinkTitle.toString());
        holder.amount.setText(ViewUtils.formatPriceDouble(context, order.totalPaid, true));
        holder.productTitle.setText(String.format("%s (%s)", title, factorItem));
        holder.count.setText(String.valueOf(count));

        // Dimensions appear as height*width only when both are nonzero, e.g. 2.5 and 4 give
        // "2.5*4" after formatDecimal; if either is zero, "-" is shown.
        if (width != 0 && height != 0) {
            holder.dimensions.setText(String.format("%s*%s", ViewUtils.formatDecimal(height), ViewUtils.formatDecimal(width)));
        } else {
            holder.dimensions.setText("-");
        }

        holder.orderDate.setText(order.orderDatePersian);

        String code = order.code.equals("") ? String.valueOf(order.id) : order.code;
        holder.code.setText(code);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so the listener gets the order the row shows
                // after any list changes.
                listener.onOrderClick(items.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public OrderBillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_order_bill_item, parent, false);

        return new OrderBillHolder(v);
    }

    /**
     * The new list is stored by reference and every row rebinds.
     */
    public void setItems(List<Order> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
