/*
 * Lists order invoices (FactorItem2) as cart rows showing price and deposit, count, an optional
 * first file image, and either a title or the chosen product options. Special invoices, and every
 * row when showStatusName is set, show the invoice title instead of options. Special invoices also
 * get no file image and no tap handler. Options in hidden option groups, judged by isOptionHidden
 * against the product's option groups, are left out of the options text. Taps on other rows report
 * the invoice id through OnCartItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.model.FactorItem2;
import app.model.FactorItemOption;
import app.model.OptionGroup;
import app.model.ProductOption3;
import app.ui.holder.CartHolder;
import app.util2.ViewUtils;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartHolder> {

    private Context context;
    private List<FactorItem2> items;
    private OnCartItemClickListener listener;
    private boolean showStatusName;


    public CartAdapter(Context context, List<FactorItem2> items, OnCartItemClickListener listener, boolean showStatusName) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showStatusName = showStatusName;
    }

    /**
     * Returns the hidden flag of the first product option whose id equals the given price id, or
     * false when the groups are null or nothing matches; for example, id 7 found in a group marked
     * hidden returns true.
     */
    private boolean isOptionHidden(int productOptionPriceId, List<OptionGroup> optionGroups) {

        if (optionGroups == null) return false;

        for (int i = 0; i < optionGroups.size(); i++) {
            OptionGroup group = optionGroups.get(i);
            for (int j = 0; j < group.options.size(); j++) {
                ProductOption3 option = group.options.get(j);
                if (productOptionPriceId == option.id) {
                    return option.optionGroupHidden;
                }
            }
        }

        return false;
    }


    @Override
    public void onBindViewHolder(CartHolder holder, int position) {
        final FactorItem2 item = items.get(position);

        float price = (float)item.factor.totalPaid;
        float paid = (float)item.factor.userPaymentAmount;


        // Only the first file is shown, its address built from the fixed server base plus its file
        // name.
        if (item.factor.files.size() > 0 && !item.factor.isSpecial) {
            holder.orderFile.setVisibility(View.VISIBLE);
            String srcString = "https://panel.example/" + item.factor.files.get(0).fileName;
            Picasso.get().load(srcString).into(holder.orderFile);
        } else {
            holder.orderFile.setVisibility(View.GONE);
        }


        if (showStatusName) {
            holder.statusName.setVisibility(View.VISIBLE);
            holder.statusName.setText(item.factor.statusName);
        } else {
            holder.statusName.setVisibility(View.GONE);
        }


        // When the paid amount differs from the total, both are shown: a total of 1000 with 300
        // paid shows the amount label with 1000 and the deposit label with 300 in brackets. Equal
        // amounts show the total only.
        if (price != paid) {
            holder.itemPrice.setText(String.format("%s:%s (%s %s)", context.getString(R.string.amountString), ViewUtils.formatPrice(context, price, true), context.getString(R.string.depositString), ViewUtils.formatPrice(context, paid, true)));
        } else {
            holder.itemPrice.setText(String.format("%s:%s", context.getString(R.string.amountString), ViewUtils.formatPrice(context, price, true)));
        }


        if (!item.factor.isSpecial) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemClick(item.factor.id);
                }
            });
        } else {
            // Removes a listener left from an earlier binding, since holders are reused.
            holder.itemView.setOnClickListener(null);
        }


        // The count comes from the first invoice item only, so factor.items must hold at least one
        // entry.
        int count = item.factor.items.get(0).count;
        holder.countText.setText(String.format("%s: %s", context.getString(R.string.countString), String.valueOf(count)));

        if (item.factor.isSpecial || showStatusName) {
            holder.itemTitle.setText(item.factor.title);
            holder.itemOptions.setVisibility(View.GONE);

        } else {
            holder.itemTitle.setText(item.product.name);

            List<FactorItemOption> options = item.factor.items.get(0).options;
            StringBuilder optionsText = new StringBuilder();

            for (int i = 0; i < options.size(); i++) {
                FactorItemOption option = options.get(i);

                if (!isOptionHidden(option.productOptionPriceId, item.product.options)) {
                    optionsText.append(String.format("%s: %s",
                            option.optionGroupName,
                            option.optionName));


                    // A newline is added after a shown option unless it sits at the last index of
                    // the full list, hidden options included.
                    if (i < options.size() - 1) {
                        optionsText.append("\n");
                    }
                }


            }


            // An empty result, for example when all options are hidden, hides the options view
            // rather than showing a blank line.
            if (!optionsText.toString().equals("")) {
                holder.itemOptions.setVisibility(View.VISIBLE);
                holder.itemOptions.setText(optionsText.toString());
            } else {
                holder.itemOptions.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.holder_display_cart_item, parent, false);

        return new CartHolder(v);
    }



    public void setItems(List<FactorItem2> items)
    {
        this.items=items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }



    public interface OnCartItemClickListener {
        void onItemClick(int factorId);
    }
}
