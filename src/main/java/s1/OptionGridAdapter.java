/*
 * Shows each ProductOptionDetail as a title and an editable count in a RecyclerView, filled from a
 * SparseIntArray keyed by option id, and reports every edit to a listener as the option id and the
 * typed text. The text watcher is attached once per holder, when the holder is created, so
 * recycled holders do not pile up watchers. On each change the watcher looks up the row's current
 * position. The adapter only reads the counts; the host keeps them current from the listener and
 * passes them back through setItems.
 */
package s1;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.model.ProductOptionDetail;
import app.ui.holder.OptionHolder;

import java.util.List;

/**
 * Grid of special banner options (punch, white box) with a count field each; the counts live in
 * the host's array, and every typed count is reported to the listener.
 */
public class OptionGridAdapter extends RecyclerView.Adapter<OptionHolder> {
    private List<ProductOptionDetail> items;
    /**
     * Empty until setItems replaces it, so before that call every row binds with a count of 0.
     */
    private SparseIntArray counts = new SparseIntArray();
    private OnValueChangedListener listener;

    public interface OnValueChangedListener {
        void onValueChanged(int productId, String count);
    }

    public OptionGridAdapter(List<ProductOptionDetail> items, OnValueChangedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<ProductOptionDetail> items, SparseIntArray counts) {
        this.items = items;
        this.counts = counts;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_option_grid_item, parent, false);
        // The holder is final so the watcher below can ask it for its position on each change,
        // rather than keeping the position it had at creation.
        final OptionHolder holder = new OptionHolder(v);
        holder.punchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // NO_POSITION means the holder is not tied to a row just now, so the edit is not
                // reported. A cleared field is reported as "0", never as an empty string.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    listener.onValueChanged(items.get(position).id, s.length() > 0 ? s.toString() : "0");
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        ProductOptionDetail item = items.get(position);
        holder.title.setText(item.optionName);
        // An id missing from counts shows 0. Calling setText here also runs the watcher that was
        // added in onCreateViewHolder.
        holder.punchText.setText(String.valueOf(counts.get(item.id, 0)));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items != null) ? items.size() : 0;
    }
}
