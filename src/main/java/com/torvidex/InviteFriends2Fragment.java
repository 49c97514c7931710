/*
 * Invitation screen that puts each tile behind the same checks before it opens another activity.
 * The checks run in order: the MyApp.VERSION flag, which hands off to MainActivity.getNewVersion,
 * then a non-empty stored member_id, and for some tiles a stored isFace flag. The invite tile goes
 * further: after check(), share() posts to the referral endpoint, and on success showShare builds
 * a link tagged with the agent id or the member id and opens the OnekeyShare panel. Share results
 * come back to mPlatformActionListener, which only shows toasts. The stored isAgent flag decides
 * whether the two QR-code tiles are shown, and this is re-read on every onUpdateData.
 */
package com.torvidex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.BalanceActivity;
import com.torvidex.activity.InvitationRecordActivity;
import com.torvidex.activity.InviteFriendsActivity;
import com.torvidex.activity.LoginActivity;
import com.torvidex.activity.MainActivity;
import com.torvidex.activity.WithdrawRecordActivity;
import com.torvidex.activity.pay.PayBuyActivity;
import com.torvidex.config.LogUtil;
import com.torvidex.fragment.BaseFragment;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.CreditUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.window.InvitationRulesWindow;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_invitation)
public class InviteFriends2Fragment extends BaseFragment {

    /**
     * Both QR-code rows are shown only when the stored isAgent flag is set; onUpdateData toggles
     * them.
     */
    @ViewInject(R.id.rl_buy_qr_code)
    private RelativeLayout rl_buy_qr_code;
    @ViewInject(R.id.rl_my_qr_code)
    private RelativeLayout rl_my_qr_code;

    /**
     * Receives the outcome of each share that showShare launches through oks.setCallback. Every
     * branch only shows a toast, and the success toast appends the SDK's result map as text.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtils.info(getContext(), "分享成功" + hashMap.toString());
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtils.info(getContext(), "分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtils.info(getContext(), "分享取消");
        }
    };

    /**
     * Initial load only delegates to onUpdateData, so the agent visibility rule is applied at
     * creation and again whenever onUpdateData is called later.
     */
    @Override
    protected void onInitData(@Nullable Bundle arguments) {
        onUpdateData();
    }

    @Override
    public void onUpdateData() {
        // Both QR rows are toggled together, so they are always both shown or both gone.
        if (PreferencesHelper.getBoolean(getContext(), "isAgent")) {
            rl_my_qr_code.setVisibility(View.VISIBLE);
            rl_buy_qr_code.setVisibility(View.VISIBLE);
        } else {
            rl_my_qr_code.setVisibility(View.GONE);
            rl_buy_qr_code.setVisibility(View.GONE);
        }
    }

    //分享规则
    @Event(R.id.tv_invite_friends_rules)
    private void onClickRules(View v) {
        new InvitationRulesWindow(getActivity()).show();
    }

    /**
     * Returns true only when the version flag is off, a member id is stored and isFace is set.
     * Each failing branch starts its own follow-up (version prompt, login screen or credit check),
     * so callers just skip their action on false. The login test runs before isFace, so a
     * logged-out user is sent to login rather than to the credit check.
     */
    private boolean check() {
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
            return false;
        } else {
            if (PreferencesHelper.getString(getContext(), "member_id").equals("")) {
                ToastUtils.info(getContext(), getResString(R.string.please_login_first));
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return false;
            }
            if (!PreferencesHelper.getBoolean(getContext(), "isFace")) {
                CreditUtils.checkCredit(getActivity());
                return false;
            }
            return true;
        }
    }

    //邀请好友
    @Event(R.id.rl_invite_friends)
    private void onInviteClick(View v) {
        if (check()) {
            share();
        }
    }

    //邀请记录
    @Event(R.id.rl_invitation_record)
    private void onInviteRecordClick(View v) {
        // Same version and login gate as check() but without the isFace requirement, so the record
        // list opens for any logged-in member.
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
        } else {
            if (PreferencesHelper.getString(getContext(), "member_id").equals("")) {
                ToastUtils.info(getContext(), getResString(R.string.please_login_first));
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getContext(), InvitationRecordActivity.class));
            }
        }
    }

    @Event(R.id.rl_my_qr_code)
    private void onMyQRCodeClick(View v) {
        // Login-only gate, as in onInviteRecordClick; the QR page needs no isFace flag.
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
        } else {
            if (PreferencesHelper.getString(getContext(), "member_id").equals("")) {
                ToastUtils.info(getContext(), getResString(R.string.please_login_first));
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getContext(), InviteFriendsActivity.class));
            }
        }
    }

    @Event(R.id.rl_buy_qr_code)
    private void onBuyQRCodeClick(View v) {
        if (check()) {
            // Starts a purchase of the buy_code item through PayBuyActivity. Amount, quantity and
            // goods name travel as string extras, with amount fixed at "0.00" and quantity at "1".
            Intent intent = new Intent(getContext(), PayBuyActivity.class);
            intent.putExtra("type", "buy_code");
            intent.putExtra("amount", "0.00");
            intent.putExtra("quantity", "1");
            intent.putExtra("goods_name", getResString(R.string.buy_code));
            startActivity(intent);
        }
    }

    @Event(R.id.rl_my_award)
    private void onMyAwardClick(View view) {
        // Login-only gate, as in onInviteRecordClick, leading to the balance screen.
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
        } else {
            if (PreferencesHelper.getString(getContext(), "member_id").equals("")) {
                ToastUtils.info(getContext(), getResString(R.string.please_login_first));
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getContext(), BalanceActivity.class));
            }
        }
    }

    @Event(R.id.rl_withdraw_record)
    private void onWithdrawRecordClick(View view) {
        // Login-only gate, as in onInviteRecordClick, leading to the withdrawal records.
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
        } else {
            if (PreferencesHelper.getString(getContext(), "member_id").equals("")) {
                ToastUtils.info(getContext(), getResString(R.string.please_login_first));
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getContext(), WithdrawRecordActivity.class));
            }

        }
    }

    //获取分享内容
    private void share() {
        // Requests the share copy from the referral endpoint with no extra fields. onFailure is
        // empty, so a failed request leaves the tap with no visible result.
        JsonCreator jsonCreator = new JsonCreator(UrlContant.referral);
        HttpRequester.post(getContext(), jsonCreator, true, false, new HttpRequester.HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getString throws JSONException when title, cont or url is missing, which
                    // skips showShare, so the panel opens only when all three are present.
                    String title = jsonObject.getString("title");
                    String cont = jsonObject.getString("cont");
                    String url = jsonObject.getString("url");
                    showShare(title, cont, url);
                    LogUtil.i("msg", "title =" + title + "  cont = " + cont);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i) {

            }
        });
    }

    private void showShare(String title, String cont, String url) {

        boolean isAgent = PreferencesHelper.getBoolean(getContext(), "isAgent");
        // The link is head + url + "?" + one query parameter. For example, head "H", url "p" and
        // member id "42" give "Hp?memberId=42"; for an agent the stored agent_id is sent as
        // agentId instead.
        String title_url = UrlContant.head + url + "?";
        String memberId = PreferencesHelper.getString(getContext(), "member_id");
        //标记agentId则绑定到代理
        if (isAgent) {
            title_url += "agentId=" + PreferencesHelper.getString(getContext(), "agent_id");
        } else {

            title_url += "memberId=" + memberId;
        }
        LogUtil.i("msg", "分享的url：" + title_url);
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(title_url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(cont);
        // imageUrl网络图片url QQ和QQ空间使用，否则可以不提供
        oks.setImageUrl("http://download.sdk.mob.com/web/images/2017/12/23/14/1514012351840/1024_1024_28.6.png");
        /**
         *url在微信(包括好友和朋友圈和收藏)和易信(包括好友和朋友圈)中使用，否则可以不提供
         */
        oks.setUrl(title_url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用，否则可以不提供
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
        oks.setSite(title);
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
        oks.setSiteUrl(title_url);
        // Final copy because the anonymous callback below can capture only effectively final
        // locals, and title_url is reassigned above.
        final String finalTitle_url = title_url;
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // WeChat friends and Moments are forced to the webpage share type with the tagged
                // link. QQ gets both titleUrl and url. Other platforms keep the values set on oks
                // above.
                if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setUrl(finalTitle_url);
                    paramsToShare.setText(cont);
                    paramsToShare.setImageUrl("http://download.sdk.mob.com/web/images/2017/12/23/14/1514012351840/1024_1024_28.6.png");
                    paramsToShare.setTitle(title);
                }
                if (QQ.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(title);
                    paramsToShare.setTitleUrl(finalTitle_url);
                    paramsToShare.setText(cont);
                    paramsToShare.setUrl(finalTitle_url);
                    paramsToShare.setImageUrl("http://download.sdk.mob.com/web/images/2017/12/23/14/1514012351840/1024_1024_28.6.png");
                }
            }
        });
        // Set before show() so every platform result reaches mPlatformActionListener.
        oks.setCallback(mPlatformActionListener);

        // 启动分享GUI
        oks.show(getContext());
    }
}
