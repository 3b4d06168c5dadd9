/*
 * A PagerSnapHelper on a horizontal LinearLayoutManager makes scrolling settle on single pages.
 * onScrolled follows the snapped page and calls onPageProgress(old, new) each time it changes, and
 * every return to the idle scroll state calls onPageIdle with the current page. dispatchTouchEvent
 * records at ACTION_DOWN whether the list was already at an edge, and a drag that ends pushing
 * past that edge adds the out-of-range idle report. Listeners are called in the order they were
 * added.
 */
package com.telroza.manga_fans.components.reader.recyclerpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telroza.manga_fans.reader.ReaderProgressListener;

import java.util.ArrayList;

/**
 * Horizontal RecyclerView that snaps one page at a time and reports the current page. A swipe
 * past the last page reports page getItemCount() as idle, one before the first page reports -1.
 */
public class RecyclerViewPager extends RecyclerView {
    private final ArrayList<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Reset to 0 whenever an adapter is set.
     */
    private int currentPosition = 0;
    private float downX;
    /**
     * Reset at every ACTION_DOWN; dragged turns true only once the scroll state reaches dragging,
     * so a plain tap never reports leaving the chapter.
     */
    private boolean atStart, atEnd, dragged;

    public interface OnPageChangeListener extends ReaderProgressListener {
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void scrollToPage(int page) {
        // Jumps without animation and notifies listeners at once, even when page equals the
        // current one.
        scrollToPosition(page);
        setCurrentPosition(page);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A fling still running would keep the scroll state from returning to idle.
        stopScroll();
        super.setAdapter(adapter);
        // Listeners get onPageProgress(old, 0) for the new content.
        setCurrentPosition(0);
    }

    private void setCurrentPosition(int page) {
        int old = currentPosition;
        currentPosition = page;
        for (OnPageChangeListener listener : pageChangeListeners) {
            listener.onPageProgress(old, page);
        }
    }

    private void notifyIdle(int page) {
        for (OnPageChangeListener listener : pageChangeListeners) {
            listener.onPageIdle(page);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The view nearest the snap point, or null when no children are laid out.
        View view = snapHelper.findSnapView(getLayoutManager());
        int page = view == null ? NO_POSITION : getChildAdapterPosition(view);
        // Only real changes are passed on, so onPageProgress fires once per page change however
        // many scroll steps it takes.
        if (page != NO_POSITION && page != currentPosition) {
            setCurrentPosition(page);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            dragged = true;
        } else if (state == SCROLL_STATE_IDLE) {
            // Also fires when the page did not change, for example after a short drag that snaps
            // back.
            notifyIdle(currentPosition);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Where the gesture starts decides whether a swipe can leave the chapter.
            downX = ev.getX();
            // canScrollHorizontally(-1) is false when no further left scroll is possible.
            atStart = !canScrollHorizontally(-1);
            atEnd = !canScrollHorizontally(1);
            dragged = false;
        }
        // Handled first so the drag state reached during this gesture is known before ACTION_UP is
        // checked.
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragged && getAdapter() != null) {
            float dx = ev.getX() - downX;
            // With 10 pages, a left swipe (dx < 0) that began on page 9 reports idle page 10.
            if (atEnd && dx < 0) {
                notifyIdle(getAdapter().getItemCount());
            } else if (atStart && dx > 0) {
                notifyIdle(-1);
            }
        }
        return handled;
    }
}
