/*
 * Caches one checkbox and its title text for a selectable row. recycle does nothing, so the
 * checked state and text stay as last set until binding code changes them.
 */
package app.ui.holder;

import android.view.View;
import android.widget.CheckBox;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class LifaHolder extends BaseHolder {

    public CheckBox checkBox;
    public PersianTextView title;

    public LifaHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        checkBox = view.findViewById(R.id.lifaChx);
        title = view.findViewById(R.id.lifaTitleTxt);
    }

    @Override
    public void recycle() {

    }
}
