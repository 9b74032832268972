/*
 * Lists support tickets as holder_ticket rows with title, id, status label and date. A tap on a
 * row asks the hosting MainActivity, which context must be, to show that ticket's detail. Holders
 * run their recycle step when reused, and a null list yields no rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.main.MainActivity;
import app.model.Company;
import app.model.Ticket2;
import app.ui.holder.TicketHolder;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketHolder> {
    private Context context;
    private List<Ticket2> tickets;
    private Company settings;



    public TicketAdapter(Context context, List<Ticket2> tickets) {
        this.context = context;
        this.tickets = tickets;
        // Company settings are read from the local cache once, when the adapter is built.
        settings = Company.loadCachedCompany(context);
    }

    @Override
    public void onBindViewHolder(TicketHolder holder, int position) {

        final Ticket2 ticket = tickets.get(position);

        holder.title.setText(ticket.title);
        holder.id.setText(String.valueOf(ticket.id));
        // Ticket2.getStatusText maps the numeric status to a label taken from the context's
        // resources.
        holder.status.setText(Ticket2.getStatusText(ticket.status, context));
        holder.date.setText(ticket.datePersian);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ((MainActivity) context).showTicketDetail(ticket.id);
            }
        });


    }

    @Override
    public TicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.holder_ticket, parent, false);

        return new TicketHolder(v);
    }

    @Override
    public void onViewRecycled(TicketHolder holder) {
        // Runs the base hook first, then the holder's own recycle step.
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return tickets != null ? tickets.size() : 0;
    }
}
