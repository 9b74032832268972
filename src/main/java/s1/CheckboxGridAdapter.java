/*
 * Shows each ProductOptionDetail as a titled check box in a RecyclerView, ticked from a
 * SparseBooleanArray keyed by option id, and passes every click to a listener as the option id and
 * the box's new state. The adapter only reads the array and never writes to it. A host that wants
 * a tick to survive rebinding must record it from the listener and hand the array back through
 * setItems.
 */
package s1;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.model.ProductOptionDetail;
import app.ui.holder.LifaHolder;

import java.util.List;

/**
 * Grid of special banner options (lifa) with a check box each; the checks live in the host's
 * array, and every tap is reported to the listener.
 */
public class CheckboxGridAdapter extends RecyclerView.Adapter<LifaHolder> {
    private List<ProductOptionDetail> items;
    /**
     * Empty until setItems replaces it, so before that call every box binds unchecked.
     */
    private SparseBooleanArray checks = new SparseBooleanArray();
    private OnCheckChangedListener listener;

    public interface OnCheckChangedListener {
        void onCheckChanged(int productId, boolean checked);
    }

    public CheckboxGridAdapter(List<ProductOptionDetail> items, OnCheckChangedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<ProductOptionDetail> items, SparseBooleanArray checks) {
        this.items = items;
        this.checks = checks;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LifaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_checkbox_grid_item, parent, false);
        return new LifaHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final LifaHolder holder, int position) {
        ProductOptionDetail item = items.get(position);
        holder.title.setText(item.optionName);
        // An id missing from the array binds as unchecked. Each rebind resets the box to the
        // array's value, not to the last tap.
        holder.checkBox.setChecked(checks.get(item.id, false));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind time, so the
                // id follows the row if it moves. CompoundButton toggles before it calls the click
                // listener, so isChecked is already the new state.
                listener.onCheckChanged(items.get(holder.getAdapterPosition()).id, holder.checkBox.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items != null) ? items.size() : 0;
    }
}
