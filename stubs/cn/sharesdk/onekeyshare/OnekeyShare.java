// Stand-in for ShareSDK's OnekeyShare (MobTech; not served by a registry here): show() opens a plain list of
// platforms (WeChat, Moments, QQ); picking one builds the share from what was set, lets the customize callback
// adjust it, and reports the share as complete to the callback with an empty result (nothing leaves the
// device, so no platform answers). Dismissing the list reports a cancel.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private static final int ACTION_SHARE = 9;
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ"};

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String title;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    // comment, site and site URL are used by QQ Zone only, which this stand-in does not offer
    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform platform = new Platform(PLATFORMS[which]);
                        if (customizeCallback != null) {
                            customizeCallback.onShare(platform, params);
                        }
                        if (callback != null) {
                            callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel(new Platform(""), ACTION_SHARE);
                        }
                    }
                })
                .show();
    }
}
