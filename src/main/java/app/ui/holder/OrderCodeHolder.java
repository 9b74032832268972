/*
 * Caches the views of one selectable order-code row, namely a checkbox, the code text and image,
 * and the order details, by id at construction. recycle is empty, so the checked state and text
 * remain until the next bind sets them.
 */
package app.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class OrderCodeHolder extends BaseHolder {

    public PersianTextView codeText, orderTitle, productName, amount;
    public ImageView codeImage;
    public CheckBox checkBox;

    public OrderCodeHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        checkBox = view.findViewById(R.id.sendOrderChx);
        codeText = view.findViewById(R.id.orderCodeTxt);
        codeImage = view.findViewById(R.id.orderCodeImg);
        productName = view.findViewById(R.id.productNameTxt);
        amount = view.findViewById(R.id.orderAmountTxt);
        orderTitle = view.findViewById(R.id.orderTitleTxt);
    }

    @Override
    public void recycle() {

    }
}
