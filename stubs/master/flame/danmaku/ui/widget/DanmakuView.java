/* Stand-in for DanmakuFlameMaster (a renderer, not rebuilt): lets the players run; comments are kept, not drawn. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** Keeps the comments and a play clock; draws nothing. */
public class DanmakuView extends View implements IDanmakuView {

    public final List<BaseDanmaku> danmakus = new ArrayList<>();
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean paused = true;
    private long base;
    private long time;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        danmakus.clear();
        danmakus.addAll(parser.getDanmakus());
        // as on the renderer's own thread, prepared comes after prepare returns
        post(new Runnable() {
            public void run() {
                prepared = true;
                if (callback != null) callback.prepared();
            }
        });
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void start() {
        resume();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void pause() {
        time = getCurrentTime();
        paused = true;
    }

    public void resume() {
        base = SystemClock.uptimeMillis() - time;
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void release() {
        danmakus.clear();
        prepared = false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public long getCurrentTime() {
        // The clock is uptime minus a base, with no drawing behind it, where DanmakuFlameMaster
        // reports the time of its own draw timer.
        return paused ? time : SystemClock.uptimeMillis() - base;
    }

    public void seekTo(Long ms) {
        time = ms;
        base = SystemClock.uptimeMillis() - ms;
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.add(item);
    }
}
