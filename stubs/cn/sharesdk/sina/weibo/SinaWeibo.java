/* Stand-in for ShareSDK (a share and sign-in service, not rebuilt): a platform's name. */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
