/*
 * A vertical bar of index entries. When built, it registers itself as BookDirectoryFragment's
 * static listener and receives its list from there. It draws each entry in an equal-height cell
 * and maps a touch's height to the entry in that cell. The touched entry goes to the
 * OnIndexChangedListener set by the screen.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookDirectoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store's index bar: the first characters of the collections' titles, which
 * BookDirectoryFragment hands it; touching one reports it.
 */
public class IndexView extends View implements BookDirectoryFragment.OnWordsChangedListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> words = new ArrayList<>();
    private OnIndexChangedListener listener;

    public interface OnIndexChangedListener {
        void onIndexChanged(String key);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.font_1));
        // The fragment holds a single static listener, so only the last IndexView built receives
        // the words.
        BookDirectoryFragment.onWordsChangedListener = this;
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWordsChanged(List<String> mWords) {
        // The list is copied, so later changes to the caller's own list don't show until the next
        // call.
        words = new ArrayList<>(mWords);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (words.isEmpty()) return;
        // Each entry gets an equal share of the height; 10 words in 500 px give cells of 50 px.
        float cell = (float) getHeight() / words.size();
        for (int i = 0; i < words.size(); i++) {
            // The baseline sits a third of the text size below the cell's middle, roughly centring
            // the glyphs. With 50 px cells and 36 px text, entry 2 is drawn at 100 + 25 + 12 =
            // 137.
            canvas.drawText(words.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no words, or no height yet, there is nothing to map. Returning false lets the touch
        // go to other views.
        if (words.isEmpty() || getHeight() == 0) return false;
        // Uses the same cell rule as onDraw: y 260 in 500 px with 10 words gives index 5. A drag
        // below the view gives an index past the end, which the check below skips.
        int index = (int) (event.getY() / getHeight() * words.size());
        if (index >= 0 && index < words.size() && listener != null) {
            listener.onIndexChanged(words.get(index));
        }
        // The touch is consumed even when it hits no entry, so the view keeps receiving the moves
        // of a drag across the letters.
        return true;
    }
}
