/*
 * Image view whose measured width and height are each raised to at least 115dp.
 */
package com.talsatra.app.talsatra.core.component.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util2.ViewUtils;

public  class DynamicHeightNetworkImageView extends AppCompatImageView{
    public DynamicHeightNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Applied after the normal measure, e.g. at density 1 a result of 80 by 200 pixels becomes
        // 115 by 200; larger sizes pass through unchanged.
        int size = (int) ViewUtils.dpToPx(getContext(),115);
        setMeasuredDimension(Math.max(size, width), Math.max(size, height));
    }
}
