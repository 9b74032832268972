/*
 * Caches the title, content, date and image views of one article row by id at construction, so
 * binding code sets them without repeated lookups. recycle is empty, so earlier text and images
 * stay until they are overwritten.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class ArticleHolder extends BaseHolder {

    public PersianTextView titleText, contentText, dateText;
    public ImageView image;


    public ArticleHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        titleText = view.findViewById(R.id.articleTitleTxt);
        contentText = view.findViewById(R.id.articleContentTxt);
        dateText = view.findViewById(R.id.articleDateTxt);
        image = view.findViewById(R.id.articleImg);
    }

    @Override
    public void recycle() {

    }
}
