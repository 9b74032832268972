/*
 * Lists account transactions as ledger rows: a running number, date, description, type label, a
 * creditor or debtor amount, and the remaining balance. The sign of the amount decides the column.
 * Positive amounts fill the creditor box on a green background, anything else fills the debtor box
 * in red, and the opposite column shows 0.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.model.Transaction;
import app.ui.holder.TransactionHolder;
import app.util2.ViewUtils;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionHolder> {
    private Context context;
    private List<Transaction> transactions;

    public TransactionAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {

        final Transaction transaction = transactions.get(position);

        holder.date.setText(transaction.datePersian);

        // Numbers are the 1-based row position, so position 0 shows 1; they follow list order, not
        // any transaction id.
        String numTitle = String.format("%s: %s", context.getString(R.string.num), String.valueOf((position + 1)));
        holder.num.setText(numTitle);

        String descTitle = String.format("%s: %s", context.getString(R.string.doc_description), transaction.description);
        holder.description.setText(descTitle);

        String typeTitle = String.format("%s: %s", context.getString(R.string.type), Transaction.getTypeLabel(transaction.type, context));
        holder.type.setText(typeTitle);


        // Zero counts as a debit. For example, amount 500 shows 500 under creditor and 0 under
        // debtor, while amount -200 shows the formatPrice form of -200 under debtor.
        if (transaction.amount > 0) {
            holder.creditorBox.setBackgroundResource(R.drawable.background_green);
            holder.creditorBox.setTextColor(Color.WHITE);
            holder.debtorBox.setTextColor(ContextCompat.getColor(context, R.color.textDefault));

            String creditorTitle = String.format("%s", ViewUtils.formatPrice(context, transaction.amount, true));
            holder.creditor.setText(creditorTitle);
            holder.debtor.setText(String.valueOf(0));
        } else {
            holder.debtorBox.setBackgroundResource(R.drawable.background_red);
            holder.debtorBox.setTextColor(Color.WHITE);
            holder.creditorBox.setTextColor(ContextCompat.getColor(context, R.color.textDefault));

            // The debit amount is passed to formatPrice unchanged, sign included.
            String debtorTitle = String.format("%s", ViewUtils.formatPrice(context, transaction.amount, true));
            holder.debtor.setText(debtorTitle);
            holder.creditor.setText(String.valueOf(0));
        }

        // The remaining balance is taken from transaction.credit as stored, not computed from the
        // rows above.
        String remainedTitle = String.format("%s", ViewUtils.formatPrice(context, transaction.credit, true));
        holder.remained.setText(remainedTitle);


    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.holder_transaction, parent, false);

        return new TransactionHolder(v);
    }


    @Override
    public void onViewRecycled(TransactionHolder holder) {
        super.onViewRecycled(holder);
        // Calls the holder's recycle step after the base hook whenever a row is reused.
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return transactions != null ? transactions.size() : 0;
    }
}
