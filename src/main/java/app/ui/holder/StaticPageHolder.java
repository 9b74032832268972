/*
 * Wraps the one button of a static-page row. recycle removes its click listener and blanks its
 * label, so a reused row neither shows nor triggers the previous entry.
 */
package app.ui.holder;

import android.view.View;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.parse.R;

public class StaticPageHolder extends BaseHolder {

    public PersianButton button;

    public StaticPageHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        button = view.findViewById(R.id.holder_static_page_btn);
    }

    @Override
    public void recycle() {
        button.setOnClickListener(null);
        button.setText("");
    }
}
