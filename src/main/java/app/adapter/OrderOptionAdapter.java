/*
 * Lists the options chosen for an order item; each row shows the option name and, depending on
 * optionGroupType, either a text value or a remotely loaded image. Types 4 and 5 set the value
 * text, type 6 treats value as a path under a fixed base address and loads it with Picasso, and
 * any other type leaves both views as the holder left them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.model.FactorItemOption;
import app.ui.holder.OrderOptionViewHolder;

import java.util.List;

public class OrderOptionAdapter extends RecyclerView.Adapter<OrderOptionViewHolder> {

    private Context context;
    private List<FactorItemOption> items;

    public OrderOptionAdapter(Context context, List<FactorItemOption> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(OrderOptionViewHolder holder, int position) {

        FactorItemOption item = items.get(position);

        // For example, an option with optionGroupType 6 and value "a/b.png" loads the base address
        // plus "a/b.png" as is, with no encoding step.
        switch (item.optionGroupType) {
            case 4:
            case 5:
                holder.valueText.setText(item.value);
                break;

            case 6:
                String path = "https://client.printhub.example/" + item.value;
                Picasso.get().load(path).into(holder.image);
                break;
        }

        // Set for every type, including those the switch skips.
        holder.nameText.setText(item.optionName);

    }

    @Override
    public OrderOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.holder_order_option, parent, false);
        return new OrderOptionViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(OrderOptionViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

}
