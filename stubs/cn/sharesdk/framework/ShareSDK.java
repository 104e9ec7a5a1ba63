/* Stand-in for ShareSDK (a share and sign-in service, not rebuilt): the platforms by name. */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /** The platforms in the order the app indexes them: Sina Weibo, Tencent Weibo, ..., QZone (5), Renren (6). */
    public static Platform[] getPlatformList() {
        String[] names = {SinaWeibo.NAME, "TencentWeibo", Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, "Renren", ShortMessage.NAME};
        Platform[] platforms = new Platform[names.length];
        for (int i = 0; i < names.length; i++) platforms[i] = new Platform(names[i]);
        return platforms;
    }
}
