/*
 * Caches the views of one transaction row: number, date, type and description texts, plus debtor,
 * creditor and remaining amounts, each amount paired with a box view. recycle blanks the texts and
 * resets every box background to the gray drawable, so any background set for one transaction does
 * not carry over to the next.
 */
package app.ui.holder;

import android.view.View;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class TransactionHolder extends BaseHolder {

    public PersianTextView num, date, type, description, debtorBox, debtor, creditorBox, creditor, remainedBox, remained;

    public TransactionHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        num = view.findViewById(R.id.holder_transaction_txt_num);
        date = view.findViewById(R.id.holder_transaction_txt_date);
        type = view.findViewById(R.id.holder_transaction_txt_type);
        description = view.findViewById(R.id.holder_transaction_txt_description);
        debtorBox = view.findViewById(R.id.holder_transaction_txt_debtor_box);
        debtor = view.findViewById(R.id.holder_transaction_txt_debtor);
        creditorBox = view.findViewById(R.id.holder_transaction_txt_creditor_box);
        creditor = view.findViewById(R.id.holder_transaction_txt_creditor);
        remainedBox = view.findViewById(R.id.holder_transaction_txt_remained_box);
        remained = view.findViewById(R.id.holder_transaction_txt_remained);
    }

    @Override
    public void recycle() {

        num.setText("");
        date.setText("");
        type.setText("");
        description.setText("");
        debtor.setText("");
        creditor.setText("");
        remained.setText("");

        // Only the box views get their background reset. Their text is not cleared here, so
        // binding code must set it if they show any.
        debtorBox.setBackgroundResource(R.drawable.background_gray);
        creditorBox.setBackgroundResource(R.drawable.background_gray);
        remainedBox.setBackgroundResource(R.drawable.background_gray);
    }
}
