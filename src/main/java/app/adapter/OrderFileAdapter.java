/*
 * Shows order file thumbnails in a RecyclerView. Each row loads an image with Picasso from a fixed
 * remote base address plus the URL-encoded file name, and a row click reports the file name to the
 * listener. Holders release their state through their own recycle method when RecyclerView
 * recycles them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.util2.ViewUtils;

import app.model.FactorItemFile;
import app.ui.holder.OrderFileViewHolder;

import java.util.List;

public class OrderFileAdapter extends RecyclerView.Adapter<OrderFileViewHolder> {

    private Context context;
    private List<FactorItemFile> items;
    /**
     * Called on every row click with no null check, so a listener must be supplied.
     */
    private OnFileClickListener listener;

    public interface OnFileClickListener {
        void onFileClick(String fileName);
    }

    public OrderFileAdapter(Context context, List<FactorItemFile> items, OnFileClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(OrderFileViewHolder holder, int position) {

        FactorItemFile item = items.get(position);

        // The click listener captures the item bound at this position, so it reports the name the
        // row was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFileClick(item.fileName);
            }
        });

        // The file name is encoded before it is appended so that characters such as spaces still
        // form a valid URL path.
        String attachPath = ViewUtils.encodeUrlPath(item.fileName);
        String url = "https://client.printhub.example/" + attachPath;
        Picasso.get().load(url).into(holder.image);

    }

    @Override
    public OrderFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.holder_order_file, parent, false);
        return new OrderFileViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(OrderFileViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of failing.
        return (items != null) ? items.size() : 0;
    }

}
