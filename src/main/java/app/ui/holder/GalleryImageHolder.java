/*
 * Looks up the image, caption, selected-mark and button views once, when the holder is built; the
 * binding adapter then sets them through the public fields. Unlike the BaseHolder subclasses here,
 * it has no recycle step, so a bind must set every view it relies on.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

/**
 * Grid holder for one attachment of a file option group: image, caption, selected mark and select
 * button.
 */
public class GalleryImageHolder extends RecyclerView.ViewHolder {

    public ImageView image, selectedIcon;
    public PersianTextView title;
    public PersianButton selectButton;

    public GalleryImageHolder(View view) {
        super(view);

        image = view.findViewById(R.id.file_group_image_item_img);
        title = view.findViewById(R.id.file_group_image_item_txt_title);
        selectedIcon = view.findViewById(R.id.file_group_image_item_img_selected);
        selectButton = view.findViewById(R.id.file_group_image_item_btn_select);
    }
}
