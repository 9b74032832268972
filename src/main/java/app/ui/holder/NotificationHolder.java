/*
 * Finds the card and both text views once at construction; recycle undoes what a bind set on them.
 */
package app.ui.holder;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

/**
 * Row holder for a notification with text, date and clickable card.
 */
public class NotificationHolder extends BaseHolder {

    public PersianTextView title, date;
    public CardView actionButton;

    public NotificationHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        actionButton = view.findViewById(R.id.holder_notification_cv_container);
        title = view.findViewById(R.id.holder_notification_txt_title);
        date = view.findViewById(R.id.holder_notification_txt_date);
    }

    /**
     * Removes the card's click listener so a reused row cannot trigger the earlier notification's
     * action, and empties both texts before the next bind.
     */
    @Override
    public void recycle() {
        actionButton.setOnClickListener(null);

        title.setText("");
        date.setText("");
    }
}
