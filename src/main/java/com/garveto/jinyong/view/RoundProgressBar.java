/*
 * Draws progress as a ring. A full track circle is drawn in the divider colour, and over it an arc
 * in the main colour runs clockwise from the top, sized by progress over max. Setting either value
 * redraws the view.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garveto.jinyong.R;

/**
 * A download's progress as a ring.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels; 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset equals the stroke width, so the outer half of the stroke isn't clipped at the
        // view's edges.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(getResources().getColor(R.color.divider));
        canvas.drawOval(oval, paint);
        paint.setColor(getResources().getColor(R.color.mainColor));
        // The arc starts at -90 degrees, the top, so progress 25 of 100 sweeps 90 degrees to the
        // right-hand side. A max of 0 draws no arc instead of dividing by zero. Progress past max
        // gives a sweep of 360 or more, which draws the whole ring.
        canvas.drawArc(oval, -90, max == 0 ? 0 : 360f * progress / max, false, paint);
    }
}
