// Stand-in for ShareSDK's WechatMoments platform (微信朋友圈): only its NAME, which picks the platform in ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
