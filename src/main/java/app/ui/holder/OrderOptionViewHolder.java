/*
 * Finds the name, value and image views once at construction; a bind fills in the text value or
 * the image, and recycle blanks all three.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

/**
 * Row holder for one option of an order item: name, text value or image value.
 */
public class OrderOptionViewHolder extends BaseHolder {

    public PersianTextView nameText, valueText;
    public ImageView image;

    public OrderOptionViewHolder(View view) {
        super(view);

        nameText = view.findViewById(R.id.holder_order_option_txt_name);
        valueText = view.findViewById(R.id.holder_order_option_txt_value);
        image = view.findViewById(R.id.holder_order_option_img);
    }

    /**
     * Clearing both texts and the bitmap keeps a reused row from showing the previous option's
     * value.
     */
    @Override
    public void recycle() {
        nameText.setText("");
        valueText.setText("");

        image.setImageBitmap(null);
    }
}
