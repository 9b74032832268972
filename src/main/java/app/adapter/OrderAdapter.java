/*
 * Shows Order entries as rows with title, code, status, date and the first attached file as an
 * image, and opens the order detail in MainActivity on a tap. The company configuration is loaded
 * from cache once in the constructor, and its master domain is the host of every image URL.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.main.MainActivity;

import app.model.Company;
import app.model.FactorItemFile;
import app.model.Order;

import app.ui.holder.OrderHolder;

import app.util2.ViewUtils;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderHolder> {
    private Context context;
    private List<Order> items;
    /**
     * Read once when the adapter is built; a later change to the cached company is only seen by a
     * new adapter.
     */
    private Company config;

    public OrderAdapter(Context context, List<Order> items) {
        this.context = context;
        this.items = items;
        config = Company.loadCachedCompany(context);
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        final Order order = items.get(position);

        holder.title.setText(order.title);

        // An empty code falls back to the numeric id, e.g. code "" with id 42 shows "42".
        String code = order.code.equals("") ? String.valueOf(order.id) : order.code;
        holder.id.setText(code);
        holder.status.setText(order.statusName);
        holder.date.setText(order.orderDatePersian);

        // Only the first file is shown; with no files the holder shows the placeholder, not the
        // image of the order it showed before.
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageResource(R.drawable.image_placeholder);
        if (order.files != null && order.files.size() > 0) {
            FactorItemFile photo = order.files.get(0);
            // The URL is plain http on the company's master domain followed by the encoded file
            // name of the first file.
            String orderUrl = "http://" + config.masterDomain + ViewUtils.encodeUrlPath(photo.fileName);

            Picasso.get()
                    .load(orderUrl)
                    .into(holder.image);
        }

        // The handler captures this binding's order, and each rebind replaces it, so a reused row
        // opens the order it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).showOrderDetail(order.id);
            }
        });
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(context)
                        .inflate(R.layout.holder_order, parent, false);

        return new OrderHolder(v);
    }

    @Override
    public void onViewRecycled(OrderHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }
}
