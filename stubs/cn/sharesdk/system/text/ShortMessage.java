/* Stand-in for ShareSDK (a share and sign-in service, not rebuilt): a platform's name. */
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
