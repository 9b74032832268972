/*
 * Caches the date, status, amount and payment-method texts of one payment row, found by id once at
 * construction. recycle clears none of them, so binding code must set all four.
 */
package app.ui.holder;

import android.view.View;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class PaymentHolder extends BaseHolder {

    public PersianTextView date, status, amount, paymentMethod;

    public PaymentHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        date = view.findViewById(R.id.dateTxt);
        status = view.findViewById(R.id.statusTxt);
        amount = view.findViewById(R.id.amountTxt);
        paymentMethod = view.findViewById(R.id.paymentMethodTxt);
    }

    @Override
    public void recycle() {

    }
}
