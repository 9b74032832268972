/*
 * App bar behavior that rewrites the consumed flag of nested flings before passing them to
 * AppBarLayout.Behavior. The new flag depends on whether the scrolling child is a RecyclerView,
 * NestedScrollView or ViewPager.
 */
package com.talsatra.app.talsatra.core.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util2.ViewUtils;

import com.google.android.material.appbar.AppBarLayout;

public class BehaviorFling extends AppBarLayout.Behavior {
    private Context context;

    public BehaviorFling(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // ِDISABLED APP_BAR COLLAPSE WHEN SCROLLING using FLING ON RECYCLER VIEW
        if (target instanceof RecyclerView && velocityY < 0) {
            // For a negative-velocity fling, consumed becomes true only when the first attached
            // child's adapter position is above 3, e.g. position 2 gives false and 5 gives true.
            RecyclerView recyclerView = (RecyclerView) target;
            View firstChild = recyclerView.getChildAt(0);
            int itemPosition = recyclerView.getChildAdapterPosition(firstChild);
            consumed = itemPosition > 3;
        }

        if (target instanceof NestedScrollView) {
            // Here consumed is true only for a positive velocity while the target's top lies more
            // than 55dp down; at density 2 that threshold is 110 pixels.
            int top = target.getTop();
            float i = ViewUtils.dpToPx(context, 55);
            consumed = velocityY > 0 && top > i;
        }
        if (target instanceof ViewPager) {
            // The same rule with a 130dp threshold; a target of none of these types keeps the
            // consumed value the caller passed.
            int top = target.getTop();
            float i = ViewUtils.dpToPx(context, 130);
            consumed = velocityY > 0 && top > i;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
