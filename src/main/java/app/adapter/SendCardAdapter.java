/*
 * Renders one card per order attachment, with an optional image, a title and a button labelled
 * with the order code. Pressing the button reports the attachment's factorId to the listener.
 * setItems swaps the whole list and redraws every row.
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

import app.model.FactorAttachment;
import app.ui.holder.SendCardHolder;

import java.util.List;

public class SendCardAdapter extends RecyclerView.Adapter<SendCardHolder> {

    private Context context;
    private List<FactorAttachment> items;
    private OnCardClickListener listener;

    public interface OnCardClickListener {
        void onCardClick(int orderId);
    }

    public SendCardAdapter(Context context, List<FactorAttachment> items, OnCardClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SendCardHolder holder, int position) {

        final FactorAttachment item = items.get(position);

        // A null or empty file name hides the image area entirely, so the card collapses instead
        // of showing an empty image view.
        if (item.fileName != null && !item.fileName.equals("")) {
            holder.orderImage.setVisibility(View.VISIBLE);
            // Encoded before it is appended to the fixed base address, as in the other file
            // adapters.
            String attachPath = ViewUtils.encodeUrlPath(item.fileName);
            String url = "https://client.printhub.example/" + attachPath;
            Picasso.get().load(url).into(holder.orderImage);
        } else {
            holder.orderImage.setVisibility(View.GONE);
        }

        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, presses are ignored. The position used
                // is the one captured at bind time.
                if (listener != null)
                    listener.onCardClick(items.get(position).factorId);
            }
        });

        // An empty factorCode shows "-" instead of a blank button label.
        holder.sendButton.setText(!item.factorCode.equals("") ? item.factorCode : "-");
        holder.titleText.setText(item.factorTitle);

    }

    @Override
    public SendCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_card_item, parent, false);
        SendCardHolder viewHolder = new SendCardHolder(itemView);
        return viewHolder;
    }

    /**
     * Replaces the list reference and triggers a full rebind; the list passed in is used directly.
     */
    public void setItems(List<FactorAttachment> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items must be non-null here, whether it came from the constructor or from setItems.
        return items.size();
    }

}
