/*
 * Displays the gallery images attached to an order detail, each with its product gallery name and
 * image name, loading the picture from the fixed media host plus the stored path. Rows have no
 * click handling.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.model.FactorGalleryImage;

import app.ui.holder.OrderDetailGalleryHolder;

import java.util.List;

public class OrderDetailGalleryAdapter extends RecyclerView.Adapter<OrderDetailGalleryHolder> {
    private Context context;
    private List<FactorGalleryImage> items;

    public OrderDetailGalleryAdapter(Context context, List<FactorGalleryImage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(OrderDetailGalleryHolder holder, int position) {
        FactorGalleryImage item = items.get(position);
        // Unlike the other image URLs in these adapters, the path is appended as stored, without
        // URL-path encoding.
        String imageUrl = "https://client.media-host.example/" + item.galleryImagePath;

        Picasso.get()
                .load(imageUrl)
                .into(holder.image);

        holder.productGalleryName.setText(item.productGalleryName);
        holder.galleryImageName.setText(item.galleryImageName);
    }

    @Override
    public OrderDetailGalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.holder_order_detail_gallery, parent, false);

        return new OrderDetailGalleryHolder(view);
    }

    @Override
    public void onViewRecycled(OrderDetailGalleryHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }
}
