// Stand-in for ShareSDK (MobTech; not served by a registry here): the QQ platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
