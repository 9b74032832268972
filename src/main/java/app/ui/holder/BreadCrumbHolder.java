/*
 * Caches the text and arrow image of one breadcrumb entry. recycle clears only the text, so
 * whatever state the arrow image was given stays until binding code changes it.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class BreadCrumbHolder extends BaseHolder {

    public PersianTextView text;
    public ImageView arrowImage;

    public BreadCrumbHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        text = view.findViewById(R.id.holder_category_bread_crumb_txt);
        arrowImage = view.findViewById(R.id.holder_category_bread_crumb_img_arrow);
    }

    @Override
    public void recycle() {
        text.setText("");
    }
}
