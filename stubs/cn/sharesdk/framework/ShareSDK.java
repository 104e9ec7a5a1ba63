/* Stand-in for ShareSDK (a share and sign-in service, not rebuilt): the platforms by name. */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static Platform[] getPlatformList() {
        return new Platform[]{new Platform(SinaWeibo.NAME), new Platform(QQ.NAME), new Platform(QZone.NAME), new Platform(Wechat.NAME)};
    }
}
