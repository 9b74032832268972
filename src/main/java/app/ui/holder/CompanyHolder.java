/*
 * Caches the card, title, address and image views of one company row. recycle detaches the card's
 * click listener, blanks both texts and clears the image bitmap, so a reused card shows nothing
 * from its previous item.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class CompanyHolder extends BaseHolder {

    public PersianTextView title, address;
    public ImageView image;
    public CardView container;

    public CompanyHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        container = view.findViewById(R.id.holder_company_cv_container);
        title = view.findViewById(R.id.holder_company_txt_title);
        address = view.findViewById(R.id.holder_company_txt_address);
        image = view.findViewById(R.id.holder_company_img);
    }

    @Override
    public void recycle() {
        // Clearing the listener keeps a tap on the reused card from reaching the handler set for
        // the previous company.
        container.setOnClickListener(null);

        title.setText("");
        address.setText("");

        image.setImageBitmap(null);
    }
}
