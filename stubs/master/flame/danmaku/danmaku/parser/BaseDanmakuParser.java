/* Stand-in for DanmakuFlameMaster (a renderer, not rebuilt): lets the players run; comments are kept, not drawn. */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

    public static class Displayer {
        public float getDensity() {
            return android.content.res.Resources.getSystem().getDisplayMetrics().density;
        }
    }

    protected IDataSource<?> mDataSource;
    protected long nowOffset;
    private final Displayer displayer = new Displayer();

    protected abstract Danmakus parse();

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public void setNowOffset(long offset) {
        nowOffset = offset;
    }

    public Displayer getDisplayer() {
        return displayer;
    }

    public Danmakus getDanmakus() {
        // Each call runs parse again on the current data source, while the library's parser keeps
        // its first result and returns that one.
        return parse();
    }
}
