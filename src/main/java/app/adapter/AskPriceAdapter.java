/*
 * Lists price requests as holder_ask_price rows, each showing title, id, a status label and date.
 * A tap on a row asks the hosting MainActivity, which context must be, to show the detail for that
 * item's id. Holders run their own recycle step when reused, and a null list counts as zero rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.main.MainActivity;
import app.model.AskPriceItem;
import app.model.Company;
import app.ui.holder.AskPriceHolder;

import java.util.List;

public class AskPriceAdapter extends RecyclerView.Adapter<AskPriceHolder> {
    private Context context;
    private List<AskPriceItem> items;
    private Company settings;

    public AskPriceAdapter(Context context, List<AskPriceItem> items) {
        this.context = context;
        this.items = items;
        settings = Company.loadCachedCompany(context);
    }

    @Override
    public void onBindViewHolder(AskPriceHolder holder, int position) {

        final AskPriceItem item = items.get(position);

        holder.title.setText(item.title);
        holder.id.setText(String.valueOf(item.id));
        // AskPriceItem.getStatusText turns the numeric status into a display string using the
        // context's resources.
        holder.status.setText(AskPriceItem.getStatusText(item.status, context));
        holder.date.setText(item.datePersian);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).showAskPriceDetail(item.id);
            }
        });

    }

    @Override
    public AskPriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.holder_ask_price, parent, false);

        return new AskPriceHolder(v);
    }


    @Override
    public void onViewRecycled(AskPriceHolder holder) {
        super.onViewRecycled(holder);
        // Runs the base class hook first, then the holder's own recycle step, each time a row is
        // handed back for reuse.
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
