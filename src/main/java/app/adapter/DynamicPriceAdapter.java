/*
 * Shows price rows for the products under one product option, animating each row as it is bound.
 * The ProductOption2 given at construction sets the size unit label and whether titles carry the
 * category path. It also decides whether size, delivery time and the sample button appear. A tap
 * on a row sends its product to onPriceClick, and a tap on the sample button sends the product's
 * sampleLink to onCodeRemoved.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.model.Product3;
import app.model.ProductOption2;
import app.util2.ViewUtils;
import app.ui.holder.DynamicItemHolder;

import java.util.ArrayList;
import java.util.List;

public class DynamicPriceAdapter extends RecyclerView.Adapter<DynamicItemHolder> {
    private List<Product3> items = new ArrayList<>();
    private PriceListener listener;
    private Context context;
    private ProductOption2 productOption;
    /**
     * Position of the last bound row; it starts at -1, so the first bind counts as moving down the
     * list.
     */
    private int lastPosition = -1;

    public interface PriceListener {
        void onPriceClick(Product3 product);

        void onCodeRemoved(String code);
    }

    public DynamicPriceAdapter(List<Product3> items, ProductOption2 productOption, Context context, PriceListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.productOption = productOption;
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicItemHolder holder, int position) {

        // A row bound at a higher position than the previous bind slides up from the bottom, and
        // any other row drops from the top. For example, binding 4 after 3 uses up_from_bottom,
        // and binding 2 after 4 uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(
                context,
                (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);

        holder.itemView.startAnimation(animation);
        lastPosition = position;

        // An option unit of 100 labels sizes in square metres; any other unit uses the cm2 label.
        holder.sizeTitle.setText(productOption.unit == 100 ? context.getString(R.string.Square_metre_String) : context.getString(R.string.cm2_String));

        final Product3 product = items.get(position);
        // A non-empty category name gets a " - " separator. With showName on, the title reads
        // parent path, then category and separator, then product name; with it off, only the
        // product name shows.
        String categoryName = (product.categoryName != null && !product.categoryName.equals(""))
                ? product.categoryName + " - " : "";

        String title = productOption.showName ?
                product.getParentPath(productOption.categoryId) + categoryName + product.name :
                product.name;
        holder.title.setText(title);

        holder.price.setText(ViewUtils.formatPriceDouble(context, product.price, true));
        holder.count.setText(product.count);
        // Columns that the option switches off show "-" in place of the value.
        holder.size.setText(productOption.widthVisibility ? product.size : "-");
        holder.delivery.setText(productOption.deliveryVisibility ? product.getDeliveryTimeText() : "-");

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product3 item = items.get(holder.getAdapterPosition());
                listener.onPriceClick(item);
            }
        });

        // The sample button is hidden for an empty link, for a link of "0", or when the option
        // hides samples.
        if (product.sampleLink.equals("") || product.sampleLink.equals("0") || !productOption.sampleVisibility) {
            holder.sampleContainer.setVisibility(View.GONE);
        } else {
            holder.sampleContainer.setVisibility(View.VISIBLE);
            holder.sampleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = items.get(holder.getAdapterPosition()).sampleLink;
                    listener.onCodeRemoved(code);
                }
            });
        }


    }

    @NonNull
    @Override
    public DynamicItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_dynamic_price_item, parent, false);
        DynamicItemHolder holder = new DynamicItemHolder(v);
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull DynamicItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running entry animation when the view leaves the window.
        holder.itemView.clearAnimation();
    }

    public void setItems(List<Product3> products) {
        this.items = products;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }
}
