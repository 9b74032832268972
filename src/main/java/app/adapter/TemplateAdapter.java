/*
 * Lists template pages with a title and a remotely loaded preview picture. Tapping a row opens the
 * page through the hosting MainActivity, and the download button reports the page's file to the
 * optional listener; both look the page up at the row's current adapter position. setItems
 * replaces the list and rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.main.MainActivity;
import app.model.Page;
import app.ui.holder.TemplateHolder;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {

    private List<Page> items;
    /**
     * Cast to MainActivity on row clicks, so it must be that activity.
     */
    private Context context;
    private OnTemplateClickListener listener;

    public interface OnTemplateClickListener {
        void onTemplateClick(String fileName);
    }

    public TemplateAdapter(List<Page> items, Context context, OnTemplateClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final TemplateHolder holder, int position) {

        Page item = items.get(position);
        holder.title.setText(item.title);
        // pic is appended to the fixed base address without encoding.
        String url = "https://client.printhub.example/" + item.pic;
        Picasso.get().load(url).into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time through holder.getAdapterPosition(), so the page follows the row's
                // current position.
                Page page = items.get(holder.getAdapterPosition());
                ((MainActivity) context).showPageItem(page);
            }
        });

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, download taps are ignored.
                if (listener != null)
                    listener.onTemplateClick(items.get(holder.getAdapterPosition()).file);
            }
        });

    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item, parent, false);
        return new TemplateHolder(itemView);
    }

    /**
     * Replaces the list reference and triggers a full rebind.
     */
    public void setItems(List<Page> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items must be non-null, from the constructor or setItems.
        return items.size();
    }

}
