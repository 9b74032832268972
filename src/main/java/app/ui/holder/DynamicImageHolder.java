/*
 * Caches the image and title views of one dynamic-image row, looked up once at construction.
 * recycle leaves both untouched, so binding code must overwrite them every time.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class DynamicImageHolder extends BaseHolder {

    public PersianTextView title;
    public ImageView image;

    public DynamicImageHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        image = view.findViewById(R.id.dynamicImg);
        title = view.findViewById(R.id.dynamicTitleTxt);
    }

    @Override
    public void recycle() {

    }
}
