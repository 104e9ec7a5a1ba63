/*
 * Keeps the live matrix plus a snapshot taken when a gesture phase begins. Every move rebuilds the
 * matrix from that snapshot and the total offset or scale since then, so small errors don't pile
 * up. ACTION_DOWN starts a drag, and a second finger switches to zooming around the fingers'
 * midpoint. Lifting one finger ends the zoom.
 */
package com.garveto.jinyong.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves a picture with one finger and zooms it with two, through the ImageView's matrix.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private final Matrix matrix = new Matrix();
    private final Matrix start = new Matrix();
    private float downX;
    private float downY;
    private float startDistance;
    private boolean zooming;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The MATRIX scale type is needed for setImageMatrix to take effect. The current
                // image matrix is copied first so the picture doesn't jump.
                view.setScaleType(ImageView.ScaleType.MATRIX);
                matrix.set(view.getImageMatrix());
                start.set(matrix);
                downX = event.getX();
                downY = event.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                start.set(matrix);
                // Fingers less than 10 px apart don't start a zoom, which keeps the divisor of the
                // ratio away from zero.
                zooming = startDistance > 10;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.set(start);
                if (zooming && event.getPointerCount() > 1) {
                    // Ratio of the current finger distance to the starting one; fingers 100 px
                    // apart that move to 150 px give 1.5.
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                } else if (!zooming) {
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zooming = false;
                break;
        }
        view.setImageMatrix(matrix);
        // Returning true consumes DOWN, so the later MOVE and pointer events are delivered here.
        return true;
    }

    /**
     * Distance between the first two pointers; the event must hold at least two.
     */
    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
