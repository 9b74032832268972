/*
 * Caches an option's title label and an editable PersianText field. recycle empties only the
 * editable field, so typed input does not carry over to the next option bound, and the title is
 * left for binding code to overwrite.
 */
package app.ui.holder;

import android.view.View;

import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class OptionHolder extends BaseHolder {

    public PersianTextView title;
    public PersianText punchText;

    public OptionHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        title = view.findViewById(R.id.optionTitleTxt);
        punchText = view.findViewById(R.id.PunchExt);
    }

    @Override
    public void recycle() {
        punchText.setText("");
    }
}
