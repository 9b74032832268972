/*
 * Caches a template row's image, title and download button by id at construction. recycle is
 * empty, so the previous image, the title and any listener on the download button remain until the
 * next bind replaces them.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class TemplateHolder extends BaseHolder {

    public PersianTextView title;
    public ImageView image;
    public PersianButton downloadButton;

    public TemplateHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        image = view.findViewById(R.id.templateImg);
        title = view.findViewById(R.id.templateTitleTxt);
        downloadButton = view.findViewById(R.id.downloadBtn);
    }

    @Override
    public void recycle() {

    }
}
