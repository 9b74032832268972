/*
 * Caches the title, status, date, id and card views of one ticket list row. recycle first detaches
 * the card's click listener, then blanks the four texts, so a reused card neither displays nor
 * acts on the previous ticket.
 */
package app.ui.holder;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class TicketHolder extends BaseHolder {

    public PersianTextView title, status, date, id;
    public CardView container;

    public TicketHolder(View view) {
        super(view);

        bindViews(view);
    }

    /**
     * Every id must exist in the row layout. Otherwise the field stays null and recycle throws
     * NullPointerException.
     */
    private void bindViews(View view) {
        title = view.findViewById(R.id.holder_ticket_txt_title);
        status = view.findViewById(R.id.holder_ticket_txt_status);
        date = view.findViewById(R.id.holder_ticket_txt_date);
        id = view.findViewById(R.id.holder_ticket_txt_id);
        container = view.findViewById(R.id.holder_ticket_cv_container);
    }

    @Override
    public void recycle() {
        container.setOnClickListener(null);

        id.setText("");
        date.setText("");
        status.setText("");
        title.setText("");
    }
}
