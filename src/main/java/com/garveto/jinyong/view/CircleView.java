/*
 * An ImageView that draws its picture inside a circle and can spin it at a steady pace. onDraw
 * clips to the largest circle centred in the view before the image draws. start runs an endless
 * rotation about the centre, and stop clears it.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The player's round cover, which turns while a book plays.
 */
public class CircleView extends ImageView {

    private final Path clip = new Path();

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The radius is half the shorter side, so a 200 by 150 view shows a centred circle 150
        // across.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }

    public void start() {
        // An attached animation means the cover is already turning, so a second start doesn't
        // restart it from 0 degrees.
        if (getAnimation() != null) return;
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 20 seconds. The linear interpolator keeps the speed from easing at
        // each repeat.
        rotate.setDuration(20000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stop() {
        // Clearing the animation returns the cover to its unrotated position and lets start run
        // again.
        clearAnimation();
    }
}
