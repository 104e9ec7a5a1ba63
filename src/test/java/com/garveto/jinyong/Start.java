/*
 * Builds WelcomeActivity with setup, runs the main looper's pending tasks, then picks the window
 * of a showing dialog if the launcher opened one, and otherwise the activity's own window. That
 * one view tree is first printed as its visible texts, then measured within 1080x1920 px, laid
 * out, drawn into a bitmap and written as PNG. print and the drawing both work from the same decor
 * view.
 */
package com.garveto.jinyong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveto.jinyong.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not a test): starts the stub backend and the app's launcher under
 * Robolectric, prints what the screen shows and writes it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Backend: " + System.getProperty("jinyong.host"));
        WelcomeActivity launcher = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling runs the tasks the launcher posted, so a dialog it posts exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog has its own window, whose views are not in the activity's tree, so its decor
        // view is taken instead.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : launcher.getWindow().getDecorView();
        System.out.println("The screen shows:");
        print(screen);
        // AT_MOST lets the tree take up to 1080x1920 px but less if it needs less.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        // Bitmap.createBitmap throws on a zero width or height, so an empty layout still yields a
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Written: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Only the view's own visibility is checked, and an invisible or gone view skips its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
