// Stand-in for ShareSDK's Wechat platform (微信好友): only its NAME, which picks the platform in ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
