// Stand-in for ShareSDK (MobTech; not served by a registry here): the WeChat moments platform's name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
