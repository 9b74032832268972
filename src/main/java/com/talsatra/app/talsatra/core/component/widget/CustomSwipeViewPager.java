package com.talsatra.app.talsatra.core.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import e1.CornerType;

/**
 * ViewPager that can limit paging swipes to one horizontal direction or block them entirely.
 */
public class CustomSwipeViewPager extends ViewPager {

    private float touchStartX;
    private CornerType allowedDirection = CornerType.all;

    /**
     * Initializes ViewPager.
     *
     * @param context Context reference.
     * @param attrs   Attributes set.
     */
    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks if swipe is allowed. The allowed swipe direction depends on which direction is set, which
     * defaults to {@link CornerType#all}.
     *
     * @param ev Motion event.
     * @return True if swipe is allowed, false otherwise.
     */
    private boolean isSwipeAllowed(MotionEvent ev) {
        if(allowedDirection == CornerType.all) {
            return true;
        }

        if(allowedDirection == CornerType.none) {
            return false;
        }

        // The DOWN position must be recorded and passed through, so that later MOVE events have a
        // start point to measure deltaX from.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = ev.getX();
            return true;
        }
        else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float deltaX = ev.getX() - touchStartX;

                // A rightward drag is blocked when only right is allowed, and a leftward drag when
                // only left is allowed.
                if (deltaX > 0 && allowedDirection == CornerType.right) {
                    return false;
                }
                else if (deltaX < 0 && allowedDirection == CornerType.left) {
                    return false;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Other actions such as UP and CANCEL always pass through, so the pager can finish or
        // reset a gesture.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSwipeAllowed(ev)) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSwipeAllowed(ev)) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    /**
     * Sets the allowed swipe direction for this ViewPager.
     *
     * @param direction The allowed swipe direction.
     */
    public void setAllowedSwipeDirection(CornerType direction) {
        allowedDirection = direction;
    }
}
