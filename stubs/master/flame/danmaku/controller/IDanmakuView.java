/* Stand-in for DanmakuFlameMaster (a renderer, not rebuilt): lets the players run; comments are kept, not drawn. */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Declares only the view calls the players make; this interface draws nothing itself.
 */
public interface IDanmakuView {
    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    void setCallback(DrawHandler.Callback callback);

    void start();

    void show();

    void hide();

    boolean isShown();

    void pause();

    void resume();

    boolean isPaused();

    void release();

    boolean isPrepared();

    long getCurrentTime();

    void seekTo(Long ms);

    void addDanmaku(BaseDanmaku item);

    void setVisibility(int visibility);
}
