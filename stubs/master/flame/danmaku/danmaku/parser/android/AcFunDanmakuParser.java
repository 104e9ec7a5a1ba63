/* Stand-in for DanmakuFlameMaster (a renderer, not rebuilt): lets the players run; comments are kept, not drawn. */
package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** Reads comments from a JSON array of objects with "content" and "offset" (seconds). */
public class AcFunDanmakuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (!(data instanceof JSONArray)) return danmakus;
        JSONArray array = (JSONArray) data;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            // Every comment becomes a right-to-left scroll with default colour and size, where the
            // library's AcFun parser reads type, colour and size from each item.
            BaseDanmaku danmaku = new BaseDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            danmaku.text = item.optString("content");
            danmaku.time = item.optLong("offset") * 1000;
            if (danmaku.time >= nowOffset * 1000) danmakus.add(danmaku);
        }
        return danmakus;
    }
}
