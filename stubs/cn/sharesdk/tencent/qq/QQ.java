/* Stand-in for ShareSDK (a share and sign-in service, not rebuilt): a platform's name. */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
