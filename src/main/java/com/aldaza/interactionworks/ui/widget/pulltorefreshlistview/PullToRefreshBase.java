/*
 * Wraps a single child view and detects an over-pull at either end of it. onInterceptTouchEvent
 * watches each gesture from its down point. It takes the touch stream only once the finger has
 * moved past the touch slop toward an end the mode allows, and the child reports being at that
 * end. From then on onTouchEvent shifts the child by half the pull. On release it animates the
 * child back and, if the pull passed the threshold, records the pulled end, marks a refresh as
 * running and calls the listener. No new pull starts until onRefreshComplete clears the refreshing
 * flag.
 */
package com.aldaza.interactionworks.ui.widget.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrollable view. Dragging it down while it is at its start, or up while it is at its
 * end (as the mode allows), further than PULL_THRESHOLD_DP and letting go calls the listener;
 * getCurrentMode then tells which end was pulled. The pull is seen here, in the container, so the
 * inner view keeps its own touch and scroll listeners.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_THRESHOLD_DP = 60;

    private final T refreshableView;
    private final int touchSlop;
    private final float pullThreshold;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * Volatile, so a write from another thread is seen by the next touch check.
     */
    private volatile boolean refreshing;

    private float startY;
    /** The end being pulled during a gesture, or null. */
    private Mode pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
        // Runs inside this constructor, before any subclass constructor body or field initialiser,
        // so createRefreshableView must not rely on subclass fields.
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the inner view; called from the constructor. */
    protected abstract T createRefreshableView(Context context);

    /** True when the inner view shows its very start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the inner view shows its very end. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // BOTH reports PULL_FROM_START as the current end until a pull sets it.
        currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
    }

    /** The end that was pulled for the latest refresh. */
    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    /** Ends the refresh; a new pull can start one again. */
    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Decided once per gesture: after pulling is set it is not revisited, and nothing
                // is intercepted while a refresh runs or the view is disabled.
                if (pulling == null && !refreshing && isEnabled()) {
                    float dy = ev.getY() - startY;
                    // dy is measured from the down point. Example: with a slop of 16 px, a
                    // downward pull starts only once the finger is more than 16 px below where it
                    // went down and the child is at its start.
                    if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                        pulling = Mode.PULL_FROM_START;
                    } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                        pulling = Mode.PULL_FROM_END;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                break;
            default:
                break;
        }
        // Returning true once pulling is set sends the rest of the gesture to onTouchEvent, and
        // the child gets a cancel.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulling == null) {
            // Reached without a pull when no child took the down; returning false lets the parent
            // handle the gesture.
            return false;
        }
        float dy = ev.getY() - startY;
        // Only movement toward the pulled end counts; moving back past the start point gives 0,
        // never a negative shift.
        float distance = pulling == Mode.PULL_FROM_START ? Math.max(0, dy) : Math.max(0, -dy);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The view follows the finger at half speed as a sign of the pull.
                float shift = distance / 2;
                refreshableView.setTranslationY(pulling == Mode.PULL_FROM_START ? shift : -shift);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Mode pulled = pulling;
                pulling = null;
                refreshableView.animate().translationY(0).setDuration(200);
                // Only a lift counts; a cancel springs back without refreshing. Example: at
                // density 2 the threshold is 120 px, so the finger must travel more than 120 px
                // while the view moves 60.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance > pullThreshold) {
                    currentMode = pulled;
                    refreshing = true;
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
