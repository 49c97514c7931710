// Stand-in for ShareSDK's OnekeyShare (MobTech; not served by a registry here): adjusts a share per platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
