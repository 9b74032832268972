/*
 * Looks up the image and seven text views of a bill row once, so binding only writes to the public
 * fields. It has no recycle step, so whatever a bind sets stays until the next bind overwrites it.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

/**
 * Row holder for a bill order with image, title, code, date, count, dimensions, zinks and amount.
 */
public class OrderBillHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public PersianTextView productTitle, code, orderDate, count, dimensions, zinks, amount;

    /**
     * Each view is looked up in the row's own layout; an id absent from that layout leaves its
     * field null.
     */
    public OrderBillHolder(View view) {
        super(view);

        image = view.findViewById(R.id.holder_order_bill_item_img);
        productTitle = view.findViewById(R.id.holder_order_bill_item_txt_product_title);
        code = view.findViewById(R.id.holder_order_bill_item_txt_code);
        orderDate = view.findViewById(R.id.holder_order_bill_item_txt_date);
        count = view.findViewById(R.id.holder_order_bill_item_txt_count);
        dimensions = view.findViewById(R.id.holder_order_bill_item_txt_dimensions);
        zinks = view.findViewById(R.id.holder_order_bill_item_txt_zinks);
        amount = view.findViewById(R.id.holder_order_bill_item_txt_amount);
    }
}
