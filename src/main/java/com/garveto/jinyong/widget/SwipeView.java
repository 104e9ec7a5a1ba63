/*
 * A FrameLayout that slides its top child left over the child beneath it, by finger or by call.
 * Touch moves past a small threshold are taken from the children. The content then follows the
 * finger between zero and minus the back child's width. On release the row opens if more than half
 * the back is revealed, and closes otherwise. Every status change goes to the listener. open and
 * close animate, while fastClose snaps.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row that swipes left to show what lies behind it: its first child stays behind at the right
 * (a delete button), its second child is the row's content.
 */
public class SwipeView extends FrameLayout {

    public enum SwipeStatus { Open, Close, Swiping }

    public interface OnSwipeStatusChangeListener {
        void onOpen(SwipeView view);

        void onClose(SwipeView view);

        void onSwiping(SwipeView view);
    }

    private SwipeStatus status = SwipeStatus.Close;
    private OnSwipeStatusChangeListener listener;
    private float downX;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeStatusChangeListener(OnSwipeStatusChangeListener listener) {
        this.listener = listener;
    }

    public SwipeStatus getSwipeStatus() {
        return status;
    }

    /**
     * In a FrameLayout the last child draws on top, so it is the part that moves.
     */
    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * With a single child there is nothing behind it, and a width of 0 keeps the row from moving.
     */
    private int behindWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public void open() {
        // The status and the listener change at once, before the 200 ms slide ends.
        content().animate().translationX(-behindWidth()).setDuration(200);
        status = SwipeStatus.Open;
        if (listener != null) listener.onOpen(this);
    }

    public void close() {
        content().animate().translationX(0).setDuration(200);
        setClosed();
    }

    public void fastClose() {
        // Snaps with no animation, for when the row must look closed immediately.
        content().setTranslationX(0);
        setClosed();
    }

    private void setClosed() {
        status = SwipeStatus.Close;
        if (listener != null) listener.onClose(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Records where a press starts; the down event reaches this method before any child sees
        // it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) downX = event.getX();
        // A horizontal move of more than 16 px from the press takes the gesture from the children,
        // while taps and small moves stay with them. The threshold is in pixels, not dp.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 16;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the gesture was intercepted, downX comes from onInterceptTouchEvent.
        float dx = event.getX() - downX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // onSwiping fires once per gesture, on the first move, not on every move.
                if (status != SwipeStatus.Swiping) {
                    status = SwipeStatus.Swiping;
                    if (listener != null) listener.onSwiping(this);
                }
                // The offset is kept within [-behindWidth, 0]. With an 80 px button, a drag of
                // -120 holds at -80, and a rightward drag of 30 stays at 0.
                content().setTranslationX(Math.max(-behindWidth(), Math.min(0, dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With an 80 px button, a release at -45 opens the row and a release at -30 closes
                // it.
                if (-content().getTranslationX() > behindWidth() / 2f) open();
                else close();
                return true;
        }
        // Other actions, such as a second finger, get the default handling.
        return super.onTouchEvent(event);
    }
}
