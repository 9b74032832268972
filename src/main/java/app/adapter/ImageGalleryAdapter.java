/*
 * Shows a list of attachments as thumbnail cards in a RecyclerView and lets the user mark them as
 * chosen, where an attachment type of 1 counts as chosen. Binding loads each image with Picasso
 * and shows either the selected icon or the select button, depending on that type. A tap on select
 * sets type 1 on the item, rebinds that row and reports the gallery id, attachment id and caption
 * to the ImageSelectListener. The add, remove, update and clear methods change the caller's list
 * in place and then notify the adapter, so the list passed to the constructor is shared with the
 * caller.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.model.Attachment;

import app.ui.holder.GalleryImageHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryAdapter extends RecyclerView.Adapter<GalleryImageHolder> {
    /**
     * Passed back unchanged in every onImageSelected call; nothing else in the adapter reads it.
     */
    private int galleryId;
    private Context context;
    private List<Attachment> items;
    private ImageGalleryAdapter.ImageSelectListener listener;

    public ImageGalleryAdapter(int galleryId, Context context, List<Attachment> items, ImageGalleryAdapter.ImageSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.galleryId = galleryId;
    }


    public void addItem(Attachment attach) {
        this.items.add(attach);
        this.notifyDataSetChanged();
    }

    public List<Attachment> getItems() {
        return items;
    }

    /**
     * Returns true as soon as any item has type 1, the same value binding uses to show the
     * selected icon; an empty list gives false.
     */
    public boolean hasSelectedItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final GalleryImageHolder holder, int position) {
        final Attachment attachment = items.get(position);
        String label = attachment.getLabel();
        // A null label becomes an empty string, so a reused holder never keeps the previous item's
        // text.
        holder.title.setText(label == null ? "" : label);

        // The image is resized to 512x384 before display; the title is hidden when the load
        // succeeds and shown again when it fails, so the label only appears in place of a missing
        // image.
        Picasso.get()
                .load(attachment.getUri())
                .resize(512, 384)
                .into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.title.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.title.setVisibility(View.VISIBLE);
                    }
                });

        // Both views are set in each branch because holders are reused: type 1 shows the icon and
        // hides the button, and any other type does the reverse.
        if (attachment.getType() == 1) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectButton.setVisibility(View.GONE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.selectButton.setVisibility(View.VISIBLE);
        }

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at click time, not the bound position, so
                // adds or removals since binding still hit the right item.
                Attachment attach = items.get(holder.getAdapterPosition());
                attach.setType(1);
                // The row is rebound to show the selected icon before the listener runs; the
                // caption is what the listener receives as its third argument.
                notifyItemChanged(holder.getAdapterPosition());
                listener.onImageSelected(galleryId, attach.getId(), attach.getCaption());
            }
        });
    }

    @Override
    public GalleryImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.file_group_image_item, parent, false);
        return new GalleryImageHolder(v);
    }


    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first attachment whose id equals image_id and stops; with no match the list
     * and views stay unchanged.
     */
    public void removeItem(String image_id) {
        for (int i = 0; i < this.items.size(); i++) {
            Attachment attach = this.items.get(i);
            if (attach.getId().equals(image_id)) {
                this.items.remove(i);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Unlike removeItem this keeps scanning, so every attachment with a matching id gets the new
     * type, and the caption is overwritten only when a non-null one is given.
     */
    public void updateItem(String image_id, int type, String caption) {
        for (int i = 0; i < this.items.size(); i++) {
            Attachment attach = this.items.get(i);
            if (attach.getId().equals(image_id)) {
                this.items.get(i).setType(type);
                if (caption != null)
                    this.items.get(i).setCaption(caption);
                this.notifyDataSetChanged();
            }
        }
    }


    /**
     * Collects each attachment's caption in list order, skipping null captions; an empty list
     * gives an empty result.
     */
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            Attachment attach = this.items.get(i);
            if (attach.getCaption() != null)
                urls.add(attach.getCaption());
        }
        return urls;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called once per tap on a row's select button, after that row has been set to type 1.
     */
    public interface ImageSelectListener {
        void onImageSelected(int galleryId, String imageId, String thumbnail);
    }
}
