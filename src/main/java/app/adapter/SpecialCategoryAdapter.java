/*
 * Lists product option groups as tappable titles and reports the tapped group's id and name to a
 * SpecialCategoryListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.model.ProductOptionGroup;
import app.ui.holder.SpecialCategoryHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialCategoryAdapter extends RecyclerView.Adapter<SpecialCategoryHolder> {
    private List<ProductOptionGroup> items = new ArrayList<>();
    private Context context;
    private SpecialCategoryListener listener;

    public SpecialCategoryAdapter(Context context, List<ProductOptionGroup> items, SpecialCategoryListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public interface SpecialCategoryListener {
        void onSpecialCategorySelected(int categoryId, String categoryName);
    }


    @Override
    public void onBindViewHolder(@NonNull SpecialCategoryHolder holder, int position) {
        // The group is captured at bind time, so a tap reports the group this row was bound to,
        // even if the list changed without a rebind.
        final ProductOptionGroup group = items.get(position);
        holder.titleText.setText(group.name);
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSpecialCategorySelected(group.id, group.name);
            }
        });
    }

    @NonNull
    @Override
    public SpecialCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.holder_special_category_item, parent, false);

        SpecialCategoryHolder holder = new SpecialCategoryHolder(v);
        return holder;
    }

    public void setItems(List<ProductOptionGroup> items) {
        this.items = items;
        // Replaces the list and redraws every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }
}
