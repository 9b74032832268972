/*
 * Draws a row of tappable dots, one per page of a bound ViewPager, with an IndicatorView layered
 * over them whose head and foot points slide and stretch from dot to dot as the pager scrolls. The
 * constructor only reads attributes, and setViewPager must be called afterwards to build the
 * container, the indicator and the dots in that order and then register the page listener.
 * onLayout snaps both points onto the current dot once dot positions are known. The scroll
 * callback then moves them during swipes using the dot positions from getItemCenterX and
 * getItemGap.
 */
package com.talsatra.app.talsatra.core.component.widget.pagerIndicator;

import app.geometry.IndicatorView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.parse.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private LinearLayout itemContainer;
    private List<ImageView> itemViews;


    /**
     * Both radii come from attributes, and radiusDelta is their difference; with the defaults of
     * 10 and 5 it is 5, which is how far each point's radius grows or shrinks during a swipe.
     */
    private float headRadius,footRadius,radiusDelta;
    private int colorRes;
    private final int autoSlideDelay = 3000;
    private final int defaultItemSize = 10;
    private final int defaultItemSpacing = 5;
    private float stretchFactor = 0.5f;  // 0 ~ 1, higher value -> easier to stretch
    //The stretch threshold means stretch until this threshold (∈ (0.5, 1)) of the progress and keep the tail side stay then, so does the shrink threshold
    private float stretchThreshold = 0.6f;
    /**
     * With the default stretch threshold of 0.6 this is 0.4, so the foot point only starts moving
     * once the head has gone 40% of the way.
     */
    private float shrinkThreshold = 1-stretchThreshold;


    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // No child views exist yet; itemViews, itemContainer and indicatorView stay null until
        // setViewPager runs.
        readAttributes(attrs);
    }

    private void initIndicator(){
        indicatorView = new IndicatorView(context);
        // colorRes is a resource id and is resolved to an actual color value here.
        indicatorView.setIndicatorColor(getResources().getColor(colorRes));
        addView(indicatorView);
    }

    private void initItemContainer() {
        itemContainer = new LinearLayout(context);
        itemContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.CENTER);
        addView(itemContainer);
    }

    private void initItems() {
        // One LayoutParams object is shared by every dot: each dot is 20 by 20 with 10 on each
        // side, and these values are used directly as pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(defaultItemSize*2, defaultItemSize*2);
        lp.leftMargin = defaultItemSpacing*2;
        lp.rightMargin = defaultItemSpacing*2;
        itemViews = new ArrayList<>();
        // The pager must already have an adapter, and its count fixes the number of dots; setup is
        // the only caller, so the dots are built once.
        final int itemCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < itemCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.pager_indicator_item);
            imageView.setLayoutParams(lp);
            // The loop index is copied into a final local so each click listener captures its own
            // page number.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            itemViews.add(imageView);
            itemContainer.addView(imageView);
        }
    }

    /**
     * Moves both points to the centre of the current page's dot. It depends on the children
     * already being laid out, which is why onLayout calls it.
     */
    private void updateIndicatorPosition(){
        //because there weren't been views inflated so position head and foot is a blind act
        if (viewPager != null) {
            // The current item is used directly as an index into itemViews, so it must be below
            // the dot count.
            View selected = itemViews.get(viewPager.getCurrentItem());
            indicatorView.getHeadPoint().setValueOne(selected.getX() + selected.getWidth() / 2);
            indicatorView.getHeadPoint().setValueTwo(selected.getY() + selected.getHeight() / 2);
            indicatorView.getFootPoint().setValueOne(selected.getX() + selected.getWidth() / 2);
            indicatorView.getFootPoint().setValueTwo(selected.getY() + selected.getHeight() / 2);
            indicatorView.refresh();
        }
    }

    private float getItemGap(int position){
        // The result is negative for dots laid out left to right: dots at x 10 and 40 give -30, so
        // callers subtract percent times the gap to move right by up to 30.
        return itemViews.get(position).getX() - itemViews.get(position+1).getX();
    }

    private float getItemCenterX(int position){
        return itemViews.get(position).getX() + itemViews.get(position).getWidth()/2;
    }

    private void readAttributes(AttributeSet attrs) {
        //reading attributes
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        // Indices 0, 1 and 2 are read in the order the styleable declares them. Without attributes
        // the color is white, the head radius 10 and the foot radius 5, from the integer 10 / 2.
        colorRes = typedArray.getResourceId(0, R.color.white);
        headRadius = typedArray.getDimension(1, defaultItemSize);
        footRadius = typedArray.getDimension(2, defaultItemSize / 2);

        typedArray.recycle();
        // Computed only after both radii are read, because the scroll callback uses it for every
        // frame.
        radiusDelta = headRadius - footRadius;
    }

    private void setup(){
        // The container is added before the indicator so that the FrameLayout draws the indicator
        // on top of the dots; initItems needs the container to exist.
        initItemContainer();
        initIndicator();
        initItems();
    }

    private void bindPageListener(){
        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The last page has no following dot, so getItemGap(position + 1) would fall
                // outside the list; that case takes the else branch instead.
                if (position < itemViews.size() - 1) {
                    //head point left-growing
                    indicatorView.getHeadPoint().setValueThree(positionOffset < 0.5 ? footRadius : footRadius + (positionOffset - 0.5f) / 0.5f * radiusDelta);
                    //foot point stay then left-shrinking
                    indicatorView.getFootPoint().setValueThree(positionOffset < 0.5 ? footRadius + radiusDelta * (1 - positionOffset / 0.5f) : footRadius);
                    //translate item views
                    {
                        // The atan curve eases the head from 0 to 1 between offsets 0 and the
                        // stretch threshold. With a factor of 0.5, offset 0 gives
                        // (atan(-0.5)+atan(0.5))/(2·atan(0.5)) = 0, offset 0.3 gives 0.5 and
                        // offset 0.6 gives 1. The foot uses the same curve over 0.4 to 1, so
                        // offset 0.7 gives 0.5.
                        float headPersent, footPersent;
                        //distribute the position offset (∈[0,1]) : head point 0~0.5 tail point 0~0.5
                        headPersent = (positionOffset < stretchThreshold) ? (float) ((Math.atan(positionOffset / stretchThreshold * stretchFactor * 2 - stretchFactor) + Math.atan(stretchFactor)) / (2 * Math.atan(stretchFactor))) : 1;
                        // Because the gap is negative, subtracting percent times the gap moves the
                        // head from this dot's centre toward the next dot.
                        indicatorView.getHeadPoint().setValueOne(getItemCenterX(position) - headPersent * getItemGap(position));
                        //like head point except for the latter shrink threshold
                        footPersent = positionOffset > shrinkThreshold ? (float) ((Math.atan((positionOffset - shrinkThreshold) / (1 - shrinkThreshold) * stretchFactor * 2 - stretchFactor) + Math.atan(stretchFactor)) / (2 * Math.atan(stretchFactor))) : 0;
                        indicatorView.getFootPoint().setValueOne(getItemCenterX(position) - footPersent * getItemGap(position));

                        //when finished,reset to prevent float accuracy from messing up
                        if (positionOffset == 0) {
                            // At offset 0 the lines above would give the head only the foot
                            // radius, so both points are set back to full size here.
                            indicatorView.getHeadPoint().setValueThree(headRadius);
                            indicatorView.getFootPoint().setValueThree(headRadius);
                        }
                    }
                } else {
                    //set to the last position
                    indicatorView.getHeadPoint().setValueOne(getItemCenterX(position));
                    // On the last page both points sit on the last dot's centre, with no
                    // stretching.
                    indicatorView.getFootPoint().setValueOne(getItemCenterX(position));
                    // Both radii are full size here, as in the resting case above.
                    indicatorView.getHeadPoint().setValueThree(headRadius);
                    indicatorView.getFootPoint().setValueThree(headRadius);
                }
                // postInvalidate requests a redraw of the indicator after the point values have
                // changed.
                indicatorView.postInvalidate();
            }

            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                super.onPageScrollStateChanged(i);
            }
        };
        // The listener is added, not replaced; each further call of setViewPager adds another
        // listener and another set of child views.
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout has positioned the dots first, so their x and y values are valid when the
        // points are placed.
        updateIndicatorPosition();
    }

    public void setViewPager(ViewPager viewPager) {
        // The pager must be stored before setup, because initItems reads its adapter and the click
        // listeners call it.
        this.viewPager = viewPager;
        setup();
        bindPageListener();
    }
}
