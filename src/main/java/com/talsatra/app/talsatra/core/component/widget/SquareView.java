/*
 * Frame layout that measures its height under its width's spec and keeps an int mode across state
 * save and restore.
 */
package com.talsatra.app.talsatra.core.component.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareView extends FrameLayout {

    private int mode;

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec means an exact width yields an equal height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setMode(int mode) {
        this.mode = mode;

    }

    public int getMode() {
        return this.mode;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps only a Bundle made by onSaveInstanceState; the keys must match the ones written
        // there, and super gets the inner saved state, not the Bundle.
        if (state instanceof Bundle) // implicit null check
        {
            Bundle bundle = (Bundle) state;
            this.mode = bundle.getInt("stuff");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state and the mode in one Bundle so onRestoreInstanceState can
        // split them again.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("stuff", mode);
        return bundle;
    }
}
