/* Stand-in for ShareSDK (a share and sign-in service, not rebuilt): a platform's name. */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
