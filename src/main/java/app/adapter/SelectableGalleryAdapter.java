/*
 * Shows MediaFile images with a checkbox each and keeps the chosen ones in the galleries list of a
 * shared GalleryCategory, which the adapter edits in place. Binding checks a row when its id
 * appears in that list; a checkbox tap adds or removes the file, and when the category is not
 * multi a new check replaces the single earlier choice and rebinds the old row. Subclasses receive
 * the same GalleryCategory through attachSelection each time the adapter is attached to a
 * RecyclerView. Tapping an image opens it in a full-screen dialog through the given
 * FragmentManager.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianCheckbox;
import com.parse.R;
import com.squareup.picasso.Picasso;

import app.dialog.ImageFullScreenDialog;

import app.model.MediaFile;
import app.model.GalleryCategory;

import app.ui.holder.OrderGalleryHolder;

import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableGalleryAdapter extends RecyclerView.Adapter<OrderGalleryHolder> {
    /**
     * Shared with the code that built the adapter; its galleries list is created here when it is
     * null at the first check.
     */
    private GalleryCategory selection;
    private Context context;
    private List<MediaFile> items;
    private int fixedHeight = 0;
    private int fixedWidth = 0;
    private FragmentManager fragmentManager;

    public SelectableGalleryAdapter(Context context, List<MediaFile> items, GalleryCategory selection, FragmentManager fragmentManager) {
        this.context = context;
        this.items = items;
        this.selection = selection;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Receives the selection object the adapter edits, so the subclass sees later checkbox
     * changes.
     */
    public abstract void attachSelection(GalleryCategory selection);

    @Override
    public void onBindViewHolder(OrderGalleryHolder holder, int position) {
        final MediaFile item = items.get(position);
        String imageTitle = item.realName;
        holder.checkBox.setText(imageTitle);

        final String imageUrl = "https://client.media-host.example/" + ViewUtils.encodeUrlPath(item.path);

        Picasso.get()
                .load(imageUrl)
                .into(holder.image);

        // Both flags are cleared first because holders are reused, then set again only when the
        // item's id is in the selection.
        holder.checkBox.setSelected(false);
        holder.checkBox.setChecked(false);

        if (selection.galleries != null && selection.galleries.size() > 0) {
            for (MediaFile gallery : selection.galleries) {
                if (item.id == gallery.id) {
                    holder.checkBox.setSelected(true);
                    holder.checkBox.setChecked(true);
                    break;
                }
            }
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked is the state after this tap toggled the checkbox.
                boolean isChecked = ((PersianCheckbox) view).isChecked();

                // With no selection yet, a missing list is created; an uncheck then has nothing to
                // remove and returns, while a check falls through to the add at the end.
                if (selection.galleries == null || selection.galleries.size() == 0) {
                    if (selection.galleries == null) {
                        selection.galleries = new ArrayList<>();
                    }

                    if (!isChecked)
                        return;
                } else {
                    // An uncheck removes the first entry with the same id; returning right after
                    // the removal keeps the index loop from running past the shrunk list.
                    if (!isChecked) {
                        int galleryCount = selection.galleries.size();
                        for (int i = 0; i < galleryCount; i++) {
                            if (selection.galleries.get(i).id == item.id) {
                                selection.galleries.remove(i);
                                return;
                            }
                        }
                        return;
                    } else if (!selection.multi) {
                        int selectedIndex = -1;
                        int itemCount = items.size();
                        for (int i = 0; i < itemCount; i++) {
                            if (items.get(i).id == selection.galleries.get(0).id) {
                                selectedIndex = i;
                                break;
                            }
                        }

                        selection.galleries.clear();
                        selection.galleries.add(item);
                        notifyItemChanged(selectedIndex);
                        return;
                    }
                }

                // Reached for a check when the selection was empty, or in multi mode, and appends
                // this item to the end.
                selection.galleries.add(item);
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageFullScreenDialog dialog = new ImageFullScreenDialog();
                dialog.setImageUrl(imageUrl);
                dialog.show(fragmentManager, "dialog_image_full_screen");
            }
        });
    }

    @Override
    public OrderGalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.holder_order_gallery, parent, false);

        // Zero keeps the layout size; only positive values replace the row's width or height, for
        // rows created after the setters run.
        if (fixedHeight > 0 || fixedWidth > 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

            if (fixedHeight > 0) {
                lp.height = fixedHeight;
            }

            if (fixedWidth > 0) {
                lp.width = fixedWidth;
            }

            view.setLayoutParams(lp);
        }

        return new OrderGalleryHolder(view);
    }

    public void setFixedHeight(int height) {
        this.fixedHeight = height;
    }

    public void setFixedWidth(int width) {
        this.fixedWidth = width;
    }

    @Override
    public void onViewRecycled(OrderGalleryHolder holder) {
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

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Hands the selection to the subclass each time the adapter is attached, before any row is
        // bound.
        attachSelection(selection);
    }
}
