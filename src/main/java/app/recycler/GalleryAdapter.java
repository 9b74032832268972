/*
 * Shows a list of MediaFile entries as image tiles. Picasso loads each tile's picture from a fixed
 * base URL plus the file's path. setItems swaps the whole list and redraws every row, and a null
 * list simply shows no rows.
 */
package app.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.model.MediaFile;

import java.util.List;

/**
 * Grid of a product's gallery images; a tap reports the tapped index to the listener.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageHolder> {
    private List<MediaFile> items;
    private AddListener listener;

    public interface AddListener {
        void onAdd(int index);
    }

    public GalleryAdapter(List<MediaFile> items, AddListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<MediaFile> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gallery_item, parent, false);
        return new ImageHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
        MediaFile file = items.get(position);
        // The path is appended to the base string unchanged, with nothing added between them, so a
        // path of "img/a.jpg" becomes the base followed directly by "img/a.jpg".
        Picasso.get().load("https://client.printshop.example/" + file.path).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read when the tap happens rather than captured at bind time, so it
                // follows later moves. It is RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                listener.onAdd(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.holder_gallery_item_img);
        }
    }
}
