/*
 * Renders Attribute entries as menu tiles, each with a title and an image fetched from a fixed
 * media host with the item's encoded type as the path. A tap routes to a MainActivity screen
 * chosen by the item's order value, so the Context given to the constructor must be a
 * MainActivity. Optional fixed width and height override the inflated row's layout size for rows
 * created after they are set.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.main.MainActivity;

import app.model.Attribute;

import app.ui.holder.MenuHolder;

import app.util2.ViewUtils;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {
    private Context context;
    private List<Attribute> items;
    /**
     * Zero keeps the size from the layout; only values above zero are applied, and only when a row
     * is created, so they must be set before the list first lays out.
     */
    private int fixedHeight = 0;
    private int fixedWidth = 0;
    private ImageView.ScaleType scaleType;

    public MenuAdapter(Context context, List<Attribute> items, ImageView.ScaleType scaleType) {
        this.context = context;
        this.items = items;
        this.scaleType = scaleType;
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        final Attribute item = items.get(position);
        holder.title.setText(item.name);
        holder.setScaleType(scaleType);

        // The item's type string is URL-path-encoded and appended to the fixed host prefix.
        final String url = "https://client.media-host.example/" + ViewUtils.encodeUrlPath(item.type);

        // onlyScaleDown keeps images smaller than 1024x768 at their own size and reduces only
        // larger ones.
        Picasso.get()
                .load(url)
                .resize(1024, 768)
                .onlyScaleDown()
                .into(holder.image);

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order 2 opens the product category, using the fast filtered view with the label
                // when active is true and the plain view with the name otherwise; order 1 opens
                // the product order screen, order 3 the banner, and any other value does nothing.
                if (item.order == 2) {
                    if (!item.active) {
                        MainActivity mainActivity = (MainActivity) context;
                        mainActivity.showProductCategory(item.id, item.name);
                    } else {
                        MainActivity mainActivity = (MainActivity) context;
                        mainActivity.showProductCategoryFastFiltered(item.id, item.label);
                    }
                } else if (item.order == 1) {
                    ((MainActivity) context).showProductOrder(item.id);
                } else if (item.order == 3) {
                    ((MainActivity) context).showProductBanner(item.id);
                }
            }
        });
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.holder_menu, parent, false);

        // The cast works because inflating with the parent and attachToRoot false gives the view
        // RecyclerView layout params.
        if (fixedHeight > 0 || fixedWidth > 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

            if (fixedHeight > 0) {
                lp.height = fixedHeight;
            }

            if (fixedWidth > 0) {
                lp.width = fixedWidth;
            }

            view.setLayoutParams(lp);
        }

        return new MenuHolder(view);
    }

    public void setFixedHeight(int height) {
        this.fixedHeight = height;
    }

    public void setFixedWidth(int width) {
        this.fixedWidth = width;
    }

    @Override
    public void onViewRecycled(MenuHolder holder) {
        super.onViewRecycled(holder);
        // Runs the holder's own recycle step each time RecyclerView takes the row back for reuse.
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }
}
