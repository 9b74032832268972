/*
 * Caches the title, status, date, id and card views of one price-request list row. recycle
 * detaches the card's click listener and blanks the texts, so a reused row neither keeps old
 * values nor reaches the previous item's handler.
 */
package app.ui.holder;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class AskPriceHolder extends BaseHolder {

    public PersianTextView title, status, date, id;
    public CardView container;

    public AskPriceHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        title = view.findViewById(R.id.holder_ask_price_txt_title);
        status = view.findViewById(R.id.holder_ask_price_txt_status);
        date = view.findViewById(R.id.holder_ask_price_txt_date);
        id = view.findViewById(R.id.holder_ask_price_txt_id);
        container = view.findViewById(R.id.holder_ask_price_cv_container);
    }

    @Override
    public void recycle() {
        // Until a new listener is set, a tap on the reused card does nothing.
        container.setOnClickListener(null);

        id.setText("");
        date.setText("");
        status.setText("");
        title.setText("");
    }
}
