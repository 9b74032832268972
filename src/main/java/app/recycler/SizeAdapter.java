/*
 * Binds MediaSize entries to text tiles whose background follows each entry's checked flag. A tap
 * unchecks every size, hands the tapped one to the listener and redraws, so only a flag set
 * afterwards stays marked. The checked state lives on the MediaSize objects themselves, which
 * belong to the list the caller passed in.
 */
package app.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.model.MediaSize;
import app.util2.ViewUtils;

import java.util.List;

/**
 * Preset sizes of a gallery image as a grid of "width x height" tiles; the checked size is marked
 * and a tap reports the size to the listener.
 */
public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.SizeHolder> {
    private List<MediaSize> items;
    private Context context;
    private SelectListener listener;

    public interface SelectListener {
        void onSelect(MediaSize target);
    }

    public SizeAdapter(List<MediaSize> items, Context context, SelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<MediaSize> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Resets the flag on every item of the current list and redraws all rows; it expects the list
     * to be non-null.
     */
    public void clearSelection() {
        for (MediaSize size : items) {
            size.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SizeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.holder_size_item, parent, false);
        return new SizeHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final SizeHolder holder, int position) {
        MediaSize size = items.get(position);
        // Each side goes through ViewUtils.formatOneDecimal, and the two results are joined as
        // "<width> x <height>".
        holder.sizeText.setText(String.format("%s x %s", ViewUtils.formatOneDecimal(size.width), ViewUtils.formatOneDecimal(size.height)));
        holder.sizeText.setBackground(ContextCompat.getDrawable(context, size.checked
                ? R.drawable.direction_type_selected_background : R.drawable.background_border_gray));
        holder.sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is taken from the current adapter position before clearSelection
                // runs, so the listener gets the tapped object itself. The final redraw then shows
                // any checked flag the listener set on it.
                MediaSize target = items.get(holder.getAdapterPosition());
                clearSelection();
                listener.onSelect(target);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    static class SizeHolder extends RecyclerView.ViewHolder {
        PersianTextView sizeText;

        SizeHolder(View view) {
            super(view);
            sizeText = view.findViewById(R.id.holder_size_item_txt_size);
        }
    }
}
