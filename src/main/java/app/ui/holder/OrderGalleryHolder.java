/*
 * Finds the image and check box once at construction; recycle undoes a bind's listeners and
 * picture.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianCheckbox;
import com.parse.R;

/**
 * Grid holder for a selectable gallery image with its check box.
 */
public class OrderGalleryHolder extends BaseHolder {

    public ImageView image;
    public PersianCheckbox checkBox;

    public OrderGalleryHolder(View view) {
        super(view);

        image = view.findViewById(R.id.holder_order_gallery_img);
        checkBox = view.findViewById(R.id.holder_order_gallery_chx);
    }

    /**
     * Both views can carry tap listeners, so both are cleared before reuse along with the picture.
     */
    @Override
    public void recycle() {
        image.setOnClickListener(null);
        checkBox.setOnClickListener(null);

        image.setImageBitmap(null);
    }
}
