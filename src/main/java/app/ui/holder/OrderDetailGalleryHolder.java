package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

/**
 * Row holder for a gallery image chosen in an order item, with its gallery and image names.
 */
public class OrderDetailGalleryHolder extends BaseHolder {

    public ImageView image;
    public PersianTextView productGalleryName, galleryImageName;

    public OrderDetailGalleryHolder(View view) {
        super(view);

        image = view.findViewById(R.id.holder_order_detail_gallery_img);
        productGalleryName = view.findViewById(R.id.holder_order_detail_gallery_txt_gallery_name);
        galleryImageName = view.findViewById(R.id.holder_order_detail_gallery_txt_image_name);
    }

    @Override
    public void recycle() {
        image.setImageBitmap(null);

        productGalleryName.setText("");
        galleryImageName.setText("");
    }
}
