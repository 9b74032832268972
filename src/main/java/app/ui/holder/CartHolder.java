/*
 * Caches the read-only text views and the order file image of one cart line by id at construction.
 * recycle is empty, so each bind must set every view.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class CartHolder extends BaseHolder {

    public PersianTextView countText;
    public PersianTextView itemTitle;
    public PersianTextView itemPrice;
    public PersianTextView itemOptions;
    public PersianTextView statusName;
    public ImageView orderFile;

    public CartHolder(View view) {
        super(view);

        bindViews(view);
    }

    /**
     * The title, price and options ids are the same ones CartCountHolder looks up, so both row
     * layouts share those ids.
     */
    private void bindViews(View view) {
        countText = view.findViewById(R.id.cartCountTxt);
        itemTitle = view.findViewById(R.id.cartItemTitle);
        itemPrice = view.findViewById(R.id.cartItemPrice);
        itemOptions = view.findViewById(R.id.cartItemOptions);
        statusName = view.findViewById(R.id.statusNameTxt);
        orderFile = view.findViewById(R.id.orderFileImg);
    }

    @Override
    public void recycle() {

    }
}
