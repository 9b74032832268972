/*
 * A radio button that switches to a typeface loaded from an app asset font as soon as it is
 * constructed.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class PersianRadio extends AppCompatRadioButton {
    public PersianRadio(Context context) {
        super(context);
        applyFont();
    }

    public PersianRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    /**
     * Called after super in both constructors, so it overrides XML typeface attributes; the asset
     * is read again for every instance.
     */
    private void applyFont() {
        Typeface tfNazli = Typeface.createFromAsset(getContext().getAssets(), "IRANSansMobile.ttf");
        setTypeface(tfNazli);
    }
}
