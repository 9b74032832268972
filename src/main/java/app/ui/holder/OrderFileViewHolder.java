package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.parse.R;

/**
 * Holder for one file image of an order item; the whole row is clickable.
 */
public class OrderFileViewHolder extends BaseHolder {

    public ImageView image;

    public OrderFileViewHolder(View view) {
        super(view);

        image = view.findViewById(R.id.holder_order_file_img);
    }

    @Override
    public void recycle() {
        itemView.setOnClickListener(null);

        image.setImageBitmap(null);
    }
}
