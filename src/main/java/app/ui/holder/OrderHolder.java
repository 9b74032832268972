/*
 * Caches the image, texts and card of one order list row. recycle detaches the card's click
 * listener, clears the image bitmap and blanks the texts, so a reused row shows no previous order
 * and does not call its handler.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class OrderHolder extends BaseHolder {

    public ImageView image;
    public PersianTextView title, status, date, id;
    public CardView container;


    public OrderHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        image = view.findViewById(R.id.holder_order_img);
        title = view.findViewById(R.id.holder_order_txt_title);
        status = view.findViewById(R.id.holder_order_txt_status);
        date = view.findViewById(R.id.holder_order_txt_date);
        id = view.findViewById(R.id.holder_order_txt_id);
        container = view.findViewById(R.id.holder_order_cv_container);
    }

    @Override
    public void recycle() {
        container.setOnClickListener(null);

        // Passing null removes whatever image was shown, leaving the view empty until a new one is
        // loaded.
        image.setImageBitmap(null);

        id.setText("");
        date.setText("");
        status.setText("");
        title.setText("");
    }
}
