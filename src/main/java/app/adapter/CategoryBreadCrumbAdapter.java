/*
 * Renders a trail of categories in which every entry except the last shows an arrow, and the last
 * entry takes the primary colour. Tapping any entry clears the fragment stack through MainActivity
 * and opens that category. Bind changes the arrow and colour only for the last entry, so
 * onViewRecycled restores the arrow and the gray text before a holder is reused.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.main.MainActivity;
import app.model.Category2;
import app.ui.holder.BreadCrumbHolder;

import java.util.List;

public class CategoryBreadCrumbAdapter extends RecyclerView.Adapter<BreadCrumbHolder> {
    private Context context;
    private List<Category2> items;

    public CategoryBreadCrumbAdapter(Context context, List<Category2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull BreadCrumbHolder holder, int position) {

        Category2 category = items.get(position);

        holder.text.setText(category.name);

        // All fragments are popped first, so the chosen category opens on an emptied stack rather
        // than on top of the current screens.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).popAllFragments();
                ((MainActivity)context).showProductCategory(category.id, category.name);
            }
        });

        if (position == (items.size() - 1)) {
            holder.arrowImage.setVisibility(View.GONE);

            // Context.getColor exists from API 23; older devices use the Resources call instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.text.setTextColor(context.getColor(R.color.colorPrimary));
            else
                holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    @NonNull
    @Override
    public BreadCrumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.holder_category_bread_crumb, parent, false);
        BreadCrumbHolder holder = new BreadCrumbHolder(v);
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull BreadCrumbHolder holder) {
        super.onViewRecycled(holder);
        // The holder's own reset runs first. The arrow and colour are then set back, so a holder
        // that showed the last entry does not style a middle one.
        holder.recycle();
        holder.arrowImage.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            holder.text.setTextColor(context.getColor(R.color.gray_text));
        else
            holder.text.setTextColor(context.getResources().getColor(R.color.gray_text));
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }
}
