/*
 * Caches the single title text of a special-category row at construction. recycle leaves it as is,
 * so each bind must overwrite the text.
 */
package app.ui.holder;

import android.view.View;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class SpecialCategoryHolder extends BaseHolder {

    public PersianTextView titleText;

    public SpecialCategoryHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        titleText = view.findViewById(R.id.specialCategoryTitleTxt);
    }

    @Override
    public void recycle() {

    }
}
