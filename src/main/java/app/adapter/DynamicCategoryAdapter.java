/*
 * Displays product option categories as titled image tiles and passes the tapped one to a
 * CategoryClickListener. Each image URL is the cached company's master domain over plain http,
 * followed by the encoded image path. The company settings loaded at construction are therefore
 * read whenever a non-empty path is bound.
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

import app.model.Company;
import app.model.ProductOption2;
import app.util2.ViewUtils;
import app.ui.holder.DynamicImageHolder;

import java.util.List;

public class DynamicCategoryAdapter extends RecyclerView.Adapter<DynamicImageHolder> {
    private List<ProductOption2> items;
    private CategoryClickListener listener;
    /**
     * Loaded once in the constructor, so later changes to the cached company are not seen here.
     */
    private final Company settings;
    private Context context;

    public interface CategoryClickListener {
        void onCategoryClick(ProductOption2 productOption);
    }

    public DynamicCategoryAdapter(List<ProductOption2> items, Context context, CategoryClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.settings = Company.loadCachedCompany(context);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicImageHolder holder, int position) {

        ProductOption2 productOption = items.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at the current adapter position, so the tile reports the right
                // item after list changes.
                listener.onCategoryClick(items.get(holder.getAdapterPosition()));
            }
        });

        holder.title.setText(productOption.title);

        ViewUtils.encodeUrlPath(productOption.imagePath);

        // Null or empty image paths show the placeholder, so a recycled tile keeps no old image.
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageResource(R.drawable.image_placeholder);
        if (productOption.imagePath != null)
            if (!productOption.imagePath.equals("")) {
                // The stored path is encoded before it is joined to the domain.
                String path = "http://" + settings.masterDomain + ViewUtils.encodeUrlPath(productOption.imagePath);
                Picasso.get().load(path).into(holder.image);
            }
    }

    @NonNull
    @Override
    public DynamicImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_dynamic_category_item, parent, false);
        DynamicImageHolder holder = new DynamicImageHolder(v);
        return holder;
    }

    public void setItems(List<ProductOption2> items){
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }
}
