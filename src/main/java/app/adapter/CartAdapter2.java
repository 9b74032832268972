/*
 * Shows the items of a shopping cart in a RecyclerView, one row per FactorItem2, and reports
 * quantity changes, row taps and removals through CartListener. onBindViewHolder fills the price,
 * deposit and title for every row. Special items stop there; the rest also list their visible
 * options and get a quantity control chosen from the price entry that findDefaultPrice picks for
 * the current user. The increase, decrease and typed-count controls notify the listener and then
 * write the new count into the item's first factor entry. updateItem later writes server totals
 * back into the row that matches a factor id.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.model.Company;
import app.model.CountPrice;
import app.model.FactorItem2;
import app.model.FactorItemOption;
import app.model.OptionGroup;
import app.model.ProductCount;
import app.model.ProductOption3;
import app.model.SpinnerItem;
import app.model.User;
import app.util2.IdParser;
import app.util2.ViewUtils;
import app.ui.holder.CartCountHolder;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter2 extends RecyclerView.Adapter<CartCountHolder> {
    /**
     * Backing list, held by reference to the caller's list; removeItem and the quantity handlers
     * change it in place, and setItems replaces it.
     */
    private List<FactorItem2> items;
    private Context context;
    /**
     * Receives every user action. Only the row tap checks it for null; the remove, spinner and
     * count handlers call it directly, so it must be set for those rows.
     */
    private CartListener listener;
    /**
     * Holds the view most recently inflated by onCreateViewHolder; each new holder overwrites it.
     */
    private View itemView;
    /**
     * Supplies userId and roleId to findDefaultPrice when choosing a row's price entry.
     */
    private User user;
    private Company settings;

    /**
     * Callbacks raised by row controls; factorId is the id of the row's factor, not its list
     * position.
     */
    public interface CartListener {
        void onQuantityChange(int factorId, int quantity);

        void onItemClick(int factorId);

        void onRemoveClick(int position, int factorId, String factorTitle);
    }

    public CartAdapter2(Context context, User user, List<FactorItem2> items, CartListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.user = user;
        settings = Company.loadCachedCompany(context);
    }

    /**
     * Linear scan for the first row whose factor id matches; returns -1 when none does, which
     * updateItem treats as nothing to update.
     */
    private int findPositionById(int id) {
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).factor.id == id) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Returns the optionGroupHidden flag of the first product option whose id equals priceId,
     * scanning groups in order. A null group list or no match gives false, so that option is
     * shown.
     */
    private boolean hasOptionSelected(int priceId, List<OptionGroup> optionGroups) {
        if (optionGroups == null) return false;

        for (int i = 0; i < optionGroups.size(); i++) {
            OptionGroup group = optionGroups.get(i);
            for (int j = 0; j < group.options.size(); j++) {
                ProductOption3 option = group.options.get(j);
                if (priceId == option.id) return option.optionGroupHidden;
            }
        }
        return false;
    }

    // Prefers a user-specific price, then a role-specific one, then the general one.
    private ProductCount findDefaultPrice(List<ProductCount> productCounts, int userId, int userRoleId) {

        // First tier: an entry whose sourceId parses to the user's id and whose groupTypeId is 3;
        // the first such entry wins.
        for (ProductCount productCount : productCounts) {
            if (IdParser.parseInt(productCount.sourceId) == userId
                    && productCount.groupTypeId == 3) {
                return productCount;
            }
        }

        // Second tier compares sourceId against the role id and requires groupTypeId 2.
        for (ProductCount productCount : productCounts) {
            if (IdParser.parseInt(productCount.sourceId) == userRoleId
                    && productCount.groupTypeId == 2) {
                return productCount;
            }
        }

        // Last tier takes the first entry with groupTypeId 1, whatever its sourceId.
        for (ProductCount productCount : productCounts) {
            if (productCount.groupTypeId == 1) {
                return productCount;
            }
        }

        // Null when no tier matches or the list is empty.
        return null;
    }

    public List<FactorItem2> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull CartCountHolder holder, int position) {

        FactorItem2 factorItem = items.get(position);
        // Both amounts are narrowed to float for formatting and for the comparison below. The
        // deposit line appears only when they differ; for example, 500000 total against 200000
        // paid shows a deposit of 200000.
        float totalPaid = (float) factorItem.factor.totalPaid;
        float userPaymentAmount = (float) factorItem.factor.userPaymentAmount;
        holder.itemPrice.setText(String.format("%s:%s", context.getString(R.string.amountString), ViewUtils.formatPrice(context, totalPaid, true)));
        // 1 means editable. It becomes 0 when the product's first file has readPage set, and 0
        // later disables the count controls.
        int readPage = 1;
        if ((factorItem.product.files != null)
                && (factorItem.product.files.size() > 0)) {
            readPage = factorItem.product.files.get(0).readPage ? 0 : 1;
        }

        // The row is read through getAdapterPosition at click time, so the callback reports the
        // current row after earlier removals. Special items report their factor title; other items
        // report the product name.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FactorItem2 factorItem = items.get(holder.getAdapterPosition());
                listener.onRemoveClick(holder.getAdapterPosition(), factorItem.factor.id, factorItem.factor.isSpecial ? factorItem.factor.title : factorItem.product.name);
            }
        });

        if (totalPaid != userPaymentAmount) {
            holder.depositAmount.setVisibility(View.VISIBLE);
            holder.depositAmount.setText(String.format("(%s %s)",
                    context.getString(R.string.depositString),
                    ViewUtils.formatPrice(context, userPaymentAmount, true)));
        } else {
            holder.depositAmount.setVisibility(View.GONE);
        }


        // Special items have no options or quantity control, so those views are hidden and the row
        // tap is cleared. The delete button set above still works.
        if (factorItem.factor.isSpecial) {
            holder.itemTitle.setText(factorItem.factor.title);

            holder.itemOptions.setVisibility(View.GONE);
            holder.nonStaticCountContainer.setVisibility(View.GONE);
            holder.countSpinner.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    FactorItem2 factorItem = items.get(holder.getAdapterPosition());
                    listener.onItemClick(factorItem.factor.id);
                }
            }
        });

        // Quantity at bind time, captured for the spinner listener; only the first factor entry is
        // used throughout.
        final int quantity = factorItem.factor.items.get(0).count;

        holder.itemTitle.setText(factorItem.product.name);
        List<FactorItemOption> options = factorItem.factor.items.get(0).options;


        // Builds one "group: option" line for each option whose group is not hidden, with newlines
        // between them, so two visible options give two lines.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            FactorItemOption option = options.get(i);

            boolean hidden = hasOptionSelected(option.productOptionPriceId, factorItem.product.options);
            if (!hidden) {
                stringBuilder.append(String.format("%s: %s", option.optionGroupName, option.optionName));
                if (i < (options.size() - 1))
                    stringBuilder.append("\n");
            }
        }

        // An empty result hides the options view, so a recycled row does not keep old text.
        if (stringBuilder.toString().equals("")) {
            holder.itemOptions.setVisibility(View.GONE);
        } else {
            holder.itemOptions.setVisibility(View.VISIBLE);
            holder.itemOptions.setText(stringBuilder.toString());
        }


        List<ProductCount> productCounts = factorItem.product.counts;

        // The chosen entry's countType decides the control: 2 gives the fixed spinner, and any
        // other value gives the free counter.
        ProductCount defaultCount = findDefaultPrice(productCounts, user.userId, user.roleId);
        if (defaultCount.countType == 2) { //static
            holder.nonStaticCountContainer.setVisibility(View.GONE);
            holder.countSpinner.setVisibility(View.VISIBLE);

            // Selection defaults to the first entry. An entry whose count or countId equals the
            // stored quantity moves it, and a later match overrides an earlier one.
            int selectedPosition = 0;
            List<SpinnerItem> spinnerItems = new ArrayList<>();

            for (int i = 0; i < defaultCount.prices.size(); i++) {
                CountPrice price = defaultCount.prices.get(i);

                if (quantity == price.count || quantity == price.countId)
                    selectedPosition = i;

                SpinnerItem spinnerItem = new SpinnerItem();

                // The spinner shows the count and carries the price id as both id and value.
                spinnerItem.id = price.id;
                spinnerItem.label = String.valueOf(price.count);
                spinnerItem.value = String.valueOf(spinnerItem.id);

                spinnerItems.add(spinnerItem);
            }

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);
            holder.countSpinner.setAdapter(adapter);
            // The selection is set with animate false, and the listener is attached only
            // afterwards.
            holder.countSpinner.setSelection(selectedPosition, false);

            holder.countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Re-resolves the price entry from the row's current item. When the chosen
                    // entry's count differs from the bind-time quantity, the listener receives
                    // that entry's id as the quantity argument.
                    FactorItem2 factorItem = items.get(holder.getAdapterPosition());
                    ProductCount productCount = findDefaultPrice(factorItem.product.counts, user.userId, user.roleId);
                    if (productCount.prices.get(position).count != quantity)
                        listener.onQuantityChange(factorItem.factor.id, productCount.prices.get(position).id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {

            holder.nonStaticCountContainer.setVisibility(View.VISIBLE);
            holder.countSpinner.setVisibility(View.GONE);

            // The watcher of an earlier bind goes first, so one field has one watcher.
            holder.countNumber.removeTextChangedListener(holder.countWatcher);
            // No watcher is attached at this point, so showing the bound quantity calls no
            // listener.
            holder.countNumber.setText(String.valueOf(quantity));

            holder.increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FactorItem2 factorItem = items.get(holder.getAdapterPosition());

                    int orderQuantity = factorItem.factor.items.get(0).count;
                    // The stored quantity is updated before the text, so the watcher sees no change
                    // and the next tap counts from the new value.
                    listener.onQuantityChange(factorItem.factor.id, orderQuantity + 1);
                    factorItem.factor.items.get(0).count = orderQuantity + 1;
                    holder.countNumber.setText(String.valueOf(orderQuantity + 1));
                }
            });

            holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FactorItem2 factorItem = items.get(holder.getAdapterPosition());

                    // Counts cannot fall below 1: at count 1 the new value 0 fails the check, and
                    // nothing is sent or shown.
                    int quantity = factorItem.factor.items.get(0).count - 1;
                    if (quantity > 0) {
                        listener.onQuantityChange(factorItem.factor.id, quantity);
                        factorItem.factor.items.get(0).count = quantity;
                        holder.countNumber.setText(String.valueOf(quantity));
                    }
                }
            });

            // A new watcher is built on every bind and kept on the holder, so the next bind can
            // detach it.
            holder.countWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String countString = s.toString();
                    FactorItem2 factorItem = items.get(holder.getAdapterPosition());

                    // Empty text counts as 0, so clearing the field sends nothing. A value is sent
                    // only when it is positive and differs from the stored count; for example,
                    // typing 5 over a stored 3 sends 5 and stores it.
                    int countNumber = countString.equals("") ? 0 : Integer.parseInt(countString);
                    if (countNumber > 0
                            && countNumber != factorItem.factor.items.get(0).count) {
                        listener.onQuantityChange(factorItem.factor.id, countNumber);
                        factorItem.factor.items.get(0).count = countNumber;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.countNumber.addTextChangedListener(holder.countWatcher);

            // A recycled holder may come from a read-only product, so editing is enabled again.
            if (readPage == 0) {
                holder.increaseButton.setEnabled(false);
                holder.decreaseButton.setEnabled(false);
                holder.countNumber.setEnabled(false);
            } else {
                holder.increaseButton.setEnabled(true);
                holder.decreaseButton.setEnabled(true);
                holder.countNumber.setEnabled(true);
            }
        }
    }

    @NonNull
    @Override
    public CartCountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent; RecyclerView attaches the view itself.
        itemView = LayoutInflater.from(context).inflate(R.layout.holder_cart_item, parent, false);
        return new CartCountHolder(itemView);
    }

    @Override
    public void onViewRecycled(@NonNull CartCountHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Removes the item from the list and animates only that row; pos must be a valid index.
     */
    public void removeItem(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setItems(List<FactorItem2> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Writes server totals and the quantity into the row whose factor id matches, then refreshes
     * it. Unknown ids change nothing.
     */
    public void updateItem(int factorId, double totalPaid, double userPaymentAmount, int quantity) {
        int pos = findPositionById(factorId);
        if (pos != -1) {
            items.get(pos).factor.totalPaid = totalPaid;
            items.get(pos).factor.userPaymentAmount = userPaymentAmount;
            items.get(pos).factor.items.get(0).count = quantity;
            notifyItemChanged(pos);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows an empty cart.
        if (items != null)
            return items.size();
        else
            return 0;
    }
}
