/*
 * Shows one banner slide as an image and, depending on the slide's relation type, opens a link,
 * category, brand, page or product when tapped. setImageUrl and setItem must be called before the
 * view is created, because onCreateView reads both fields.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.model.Slide;
import app.util2.ViewUtils;

import com.parse.R;

public class SlideShowItemFragment extends BaseMainFragment {

    private Slide item;
    private ImageView imageView;
    private String imageUrl;

    private void loadImage() {
        // Nothing is loaded for a null or empty path. Otherwise the path is encoded, prefixed with
        // the base address, and fitted into the image view by Picasso.
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
            String url = ViewUtils.encodeUrlPath(imageUrl);
            url = "https://client.example/" + url;
            com.squareup.picasso.Picasso.get()
                    .load(url)
                    .fit()
                    .into(imageView);
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItem(Slide item) {
        this.item = item;
    }

    private void bindItemClick() {
        // Found before the early returns so that loadImage always has the image view.
        imageView = rootView.findViewById(R.id.frg_item_slide_show_img);
        if (this.item == null) return;
        // Relation type 0 means no action, so no click listener is attached.
        if (this.item.relationType == 0) return;

        rootView.setOnClickListener(v -> {
            // Types 1 to 5 map to link, category, brand, page and product; unknown types do
            // nothing, and a type 1 slide without a URL is ignored.
            switch (this.item.relationType) {
                default:
                case 0:
                    break;
                case 1:
                    if (this.item.url != null &&
                            !this.item.url.equalsIgnoreCase("")) {
                        ViewUtils.openUrl(context, this.item.url);
                    }
                    break;
                case 2:
                    activity.openCategory(item.relationId);
                    break;
                case 3:
                    activity.openBrand(this.item.relationId, item.name);
                    break;
                case 4:
                    activity.openPage(this.item.relationId);
                    break;
                case 5:
                    activity.openProduct(this.item.relationId, "");
                    break;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.frg_item_slide_show, container, false
        );
        // Order matters, because bindItemClick finds the image view that loadImage draws into.
        bindItemClick();
        loadImage();
        return rootView;
    }

}
