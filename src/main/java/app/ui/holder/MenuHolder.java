/*
 * Finds the card, image and title views once at construction; recycle undoes what a bind set on
 * them.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

/**
 * Tile holder for a category or product with image, title and clickable card.
 */
public class MenuHolder extends BaseHolder {

    public PersianTextView title;
    public ImageView image;
    public CardView button;

    public MenuHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        button = view.findViewById(R.id.holder_menu_cv_container);
        image = view.findViewById(R.id.holder_menu_img);
        title = view.findViewById(R.id.holder_menu_txt_title);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        image.setScaleType(scaleType);
    }

    /**
     * Drops the click listener so a reused tile cannot fire the previous item's action, and blanks
     * the title and image so old content does not show before the next bind.
     */
    @Override
    public void recycle() {
        button.setOnClickListener(null);

        title.setText("");

        image.setImageBitmap(null);
    }
}
