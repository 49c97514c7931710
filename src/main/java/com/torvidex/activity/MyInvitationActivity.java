/*
 * Shows the invitation page and, on the invite button, asks the referral endpoint for a title,
 * text and path, then opens the share sheet with a link built from that path and the user's own
 * id. The link carries agentId when the stored isAgent flag is true and memberId otherwise. Just
 * before sending, a customize callback rewrites the share parameters for the two WeChat targets
 * and for QQ. A shared listener reports the outcome with a toast. The top-right header button
 * opens the rules window.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.config.LogUtil;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.window.InvitationRulesWindow;
import com.torvidex.zhidaipay.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的邀请
 */

public class MyInvitationActivity extends TitleActivity {

    @ViewInject(R.id.iv_invite_bg)
    private ImageView iv_invite_bg;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_my_invitation;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        boolean isAgent = PreferencesHelper.getBoolean(this, "isAgent");
        showRightHeadView();
        setRightHeadText(getResString(R.string.award_details));
    }

    @Override
    protected void onTopRightClicked() {
        InvitationRulesWindow mRulesWindow = new InvitationRulesWindow(this);
        mRulesWindow.show();
    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.My_invitation);
    }

    @Event(R.id.rl_invite_friends)
    private void onInviteClick(View v) {
        share();
    }

    private void share() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.referral);
        // The share sheet opens only after this request succeeds; nothing is shown on failure.
        HttpRequester.post(this, jsonCreator, true, false, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // getString throws JSONException when any of the three keys is missing or null,
                // and then showShare is skipped entirely.
                try {
                    String title = result.getString("title");
                    String cont = result.getString("cont");
                    String url = result.getString("url");
                    showShare(title, cont, url);
                    LogUtil.i("msg", "title =" + title + "  cont = " + cont);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

    /**
     * One listener instance serves every share, so each share ends in exactly one of the three
     * toasts.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtils.info(MyInvitationActivity.this, "分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtils.info(MyInvitationActivity.this, "分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtils.info(MyInvitationActivity.this, "分享取消");
        }
    };

    private void showShare(final String title, final String cont, String url) {
        boolean isAgent = PreferencesHelper.getBoolean(this, "isAgent");
        // The path from the server is appended to the base address with a trailing "?", so a path
        // "invite.html" for member 57 becomes the base followed by "invite.html?memberId=57".
        String shareUrl = UrlContant.head + url + "?";
        final String finalShareUrl;
        String member_id = PreferencesHelper.getString(this, "member_id");

        if (isAgent) {
            shareUrl = shareUrl + "agentId=" + PreferencesHelper.getString(this, "agent_id");
        } else {
            shareUrl = shareUrl + "memberId=" + member_id;
        }
        LogUtil.i("msg", "分享的url：" + shareUrl);
        // A final copy is needed because the anonymous customize callback below can only capture
        // final locals.
        finalShareUrl = shareUrl;
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(title);
        // 标题链接
        oks.setTitleUrl(shareUrl);
        // 分享文本
        oks.setText(cont);
        // 图片的网络路径
        oks.setImageUrl("http://download.sdk.mob.com/web/images/2017/12/23/14/1514012351840/1024_1024_28.6.png");
        // 链接
        oks.setUrl(shareUrl);
        // 评论
        oks.setComment("");
        // 网站名称
        oks.setSite(title);
        // 网站地址
        oks.setSiteUrl(shareUrl);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Both WeChat targets are forced to the webpage share type, and url, text, image
                // and title are set again on the per-platform parameters.
                if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
                    // 网页分享
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setUrl(finalShareUrl);
                    paramsToShare.setText(cont);
                    paramsToShare.setImageUrl("http://download.sdk.mob.com/web/images/2017/12/23/14/1514012351840/1024_1024_28.6.png");
                    paramsToShare.setTitle(title);
                }
                // QQ also gets the title link set, so its card title points at the same share URL.
                if (QQ.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(title);
                    paramsToShare.setTitleUrl(finalShareUrl);
                    paramsToShare.setText(cont);
                    paramsToShare.setUrl(finalShareUrl);
                    paramsToShare.setImageUrl("http://download.sdk.mob.com/web/images/2017/12/23/14/1514012351840/1024_1024_28.6.png");
                }
            }
        });
        // Success, error and cancel are all reported through mPlatformActionListener.
        oks.setCallback(mPlatformActionListener);

        // 启动分享GUI
        oks.show(this);
    }
}
