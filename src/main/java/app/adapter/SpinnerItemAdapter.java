/*
 * Supplies SpinnerItem labels to an Android Spinner by implementing SpinnerAdapter directly. Each
 * call to getView or getDropDownView inflates a new view and sets the item's label, using one
 * layout for the closed spinner and another for the dropdown rows. Ids come from the items, with
 * negatives and zero mapped to fixed values.
 */
package app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.model.SpinnerItem;

import java.util.List;

public class SpinnerItemAdapter implements SpinnerAdapter {
    private Context context;
    private List<SpinnerItem> items;

    public SpinnerItemAdapter(Context context, List<SpinnerItem> items) {
        this.items = items;
        this.context = context;
    }

    public SpinnerItem getItem(int position) {
        return items.get(position);
    }

    public List<SpinnerItem> getItems() {
        return items;
    }

    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Negative positions give 0; a positive item id is returned as is, and zero or negative
        // ids give 1, e.g. ids 0 and -3 both return 1.
        if (position < 0) {
            return 0;
        }

        int itemId = items.get(position).id;

        if (itemId > 0) {
            return itemId;
        }

        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View convertView = layoutInflater.inflate(R.layout.spinner_simple, viewgroup, false);
        PersianTextView label = (PersianTextView) convertView.findViewById(R.id.spinner_simple_txt);
        label.setText(items.get(i).label);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.spinner_simple_list_item, parent, false);

        PersianTextView label = (PersianTextView) v.findViewById(R.id.spinner_simple_txt);
        label.setText(items.get(position).label);
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

}
