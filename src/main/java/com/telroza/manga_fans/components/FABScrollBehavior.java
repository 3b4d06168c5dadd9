/*
 * Moves a floating action button off screen while the user scrolls content down, and slides it
 * back when they scroll up, as a CoordinatorLayout behavior. CoordinatorLayout first asks
 * onStartNestedScroll whether to follow a scroll, and only a purely vertical one is accepted. Each
 * later onNestedScroll step is routed through handleNestedScroll. The animating and visible flags
 * are shared with the hide animation's listener; they keep a hide from starting twice and decide
 * when a show is due.
 */
package com.telroza.manga_fans.components;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class FABScrollBehavior extends FloatingActionButton.Behavior {

    /**
     * One interpolator is shared by every instance and used for both the hide and the show
     * animation.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * True from the start of a hide animation until it ends or is cancelled; the show animation
     * never sets it.
     */
    private boolean animating = false;
    /**
     * Turns false only when a hide animation finishes, and true as soon as a show is started.
     */
    private boolean visible = true;

    public FABScrollBehavior() {
        super();
    }

    public FABScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Hides the button while scrolling down and shows it again when scrolling up
    public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
                                   final FloatingActionButton fab,
                                   View target,
                                   int dxConsumed,
                                   int dyConsumed,
                                   int dxUnconsumed,
                                   int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed);

        // Only the consumed vertical distance counts, and a positive value is a downward scroll.
        // Because visible stays true until the hide finishes, an upward scroll during the hide
        // does not start a show: the button finishes hiding, and the next upward step brings it
        // back.
        if (dyConsumed > 0 && !animating && visible) {
            hideButton(fab);
        } else if (dyConsumed < 0 && !visible) {
            showButton(fab);
        }
    }

    private void hideButton(final FloatingActionButton button) {
        // Slides the button down by its measured height plus its bottom margin, e.g. 140 + 40 =
        // 180 pixels. The cast requires the button to sit in a CoordinatorLayout.
        ViewCompat.animate(button)
                .translationY(
                        button.getMeasuredHeight() + ((CoordinatorLayout.LayoutParams) button
                                .getLayoutParams()).bottomMargin)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // A cancelled hide leaves visible true, so the next downward scroll can
                        // start it again.
                        animating = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animating = false;
                        visible = false;
                    }
                })
                .start();
    }

    private void showButton(final FloatingActionButton button) {
        // Set before animating, so further upward scroll steps do not start the show again.
        visible = true;
        // ViewCompat.animate returns the same animator for a given view. Clearing the listener
        // stops the earlier hide listener from firing at the end of this show and marking the
        // button hidden.
        ViewCompat.animate(button)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .start();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton fab,
                                       View directTargetChild,
                                       View target, int nestedScrollAxes) {
        // Accepts only when the axes equal the vertical flag exactly, so a scroll that reports
        // both axes is refused and this behavior receives no onNestedScroll calls for it.
        return acceptsVerticalScroll(coordinatorLayout, fab, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child,
                               View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed);
    }

    public boolean acceptsVerticalScroll(CoordinatorLayout coordinatorLayout,
                                         FloatingActionButton child,
                                         View directTargetChild,
                                         View target, int nestedScrollAxes) {
        return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL);
    }
}
