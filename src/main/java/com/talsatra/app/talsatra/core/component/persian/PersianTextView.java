/*
 * A text view that switches to a typeface loaded from an app asset font in each of its three
 * constructors.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PersianTextView extends AppCompatTextView {
    public PersianTextView(Context context) {
        super(context);
        applyFont();
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    /**
     * The third int goes to the superclass constructor unchanged, and the font is applied
     * afterwards.
     */
    public PersianTextView(Context context, AttributeSet attrs, int typeface) {
        super(context, attrs, typeface);
        applyFont();
    }

    /**
     * Runs after super, so it replaces any typeface set from XML attributes; the asset is read
     * again for every instance.
     */
    private void applyFont() {
        Typeface tfNazli = Typeface.createFromAsset(getContext().getAssets(), "IRANSansMobile.ttf");
        setTypeface(tfNazli);
    }
}
