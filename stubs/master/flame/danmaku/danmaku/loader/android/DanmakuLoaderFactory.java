/* Stand-in for DanmakuFlameMaster (a renderer, not rebuilt): lets the players run; comments are kept, not drawn. */
package master.flame.danmaku.danmaku.loader.android;

import org.json.JSONArray;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_ACFUN = "acfun";

    public static ILoader create(String tag) {
        // Every tag gets this same loader, and load only keeps the array and never throws
        // IllegalDataException.
        return new ILoader() {
            private JSONArray data;

            @Override
            public IDataSource<?> getDataSource() {
                return new IDataSource<JSONArray>() {
                    @Override
                    public JSONArray data() {
                        return data;
                    }
                };
            }

            @Override
            public void load(JSONArray stream) {
                data = stream;
            }
        };
    }
}
