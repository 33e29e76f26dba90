// Stand-in for ShareSDK's QZone platform (QQ 空间): only its NAME, which picks the platform in ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
