/*
 * Lists past orders, one row each. A row shows a fixed basket title, the order code, its status
 * label, its creation date and an optional image, and a tap opens that order's detail screen. The
 * adapter keeps only the list and a Context, and that context must be the MainActivity that
 * provides showCartDetail.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.main.MainActivity;
import app.model.Order2;
import app.ui.holder.OrderHolder;

import java.util.List;

public class CartHistoryAdapter extends RecyclerView.Adapter<OrderHolder> {
    private List<Order2> items;
    private Context context;

    public CartHistoryAdapter(List<Order2> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cart_history_item, parent, false);
        OrderHolder holder = new OrderHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {

        // The order is captured at bind time, so a tap opens the order this row was bound to.
        final Order2 order = items.get(position);
        holder.title.setText(context.getString(R.string.basketString));
        holder.id.setText(order.code);
        holder.status.setText(Order2.getStatusLabel(order.status));
        holder.date.setText(order.creationDate);
        // The image view is reset to its placeholder first, so a recycled row never shows the
        // previous order's image.
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageResource(R.drawable.image_placeholder);
        // An image loads only for a non-null, non-empty file name, which is appended to a fixed
        // host prefix; otherwise the placeholder set above stays.
        if(order.file!= null){
             if (!order.file.equals("")){
                 String path = "https://client.example/"+order.file;
                 Picasso.get().load(path).into(holder.image);
             }
        }

        // The context is cast to MainActivity on tap, so any other context throws
        // ClassCastException.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).showCartDetail(order.id);
            }
        });
    }

    public void setItems(List<Order2> items){
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }
}
