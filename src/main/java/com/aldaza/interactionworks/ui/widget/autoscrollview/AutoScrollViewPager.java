/*
 * Advances a ViewPager one page per interval, wrapping to the first page after the last, by
 * posting one Runnable on a main-thread Handler. The Runnable reposts itself through schedule.
 * schedule always removes any pending post first, so at most one advance is ever queued. A touch
 * down removes the post; lifting or cancelling the touch, or attaching to a window, calls schedule
 * again. schedule reposts only after startAutoScroll has set autoScroll.
 */
package com.aldaza.interactionworks.ui.widget.autoscrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that, once startAutoScroll is called, moves to the next page every interval and
 * back to the first after the last. It pauses while touched and while detached from the window,
 * and goes on when attached again.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read each time a post is made, so a new interval takes effect from the next scheduled
     * advance.
     */
    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or a single page nothing moves, but the loop keeps rescheduling, so
            // pages added later start moving.
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                // Example: with 4 pages, from page 3 next is (3 + 1) % 4 = 0, which is the
                // unanimated wrap.
                int next = (getCurrentItem() + 1) % count;
                // A wrap back to the first page jumps instead of sliding across every page.
                setCurrentItem(next, next != 0);
            }
            schedule();
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(advance);
        if (autoScroll) {
            handler.postDelayed(advance, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only removes the pending post without posting again, so the pager stays still for as
            // long as the finger is down.
            handler.removeCallbacks(advance);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
