/*
 * "Mine" tab that fills its header from stored preferences and two server calls, and sends grid
 * and header taps to other activities. onUpdateData runs on init and each time the fragment
 * becomes visible again. It reloads the unread count and account info, then sets the member grade
 * and agent label from stored ints. Grid positions come from the order built in initView, and
 * onItemClick and getMyMessageCount rely on those same positions, so all three must change
 * together. Both tap handlers first require a stored member_id and otherwise open LoginActivity.
 */
package com.torvidex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.activity.AccountInfoActivity;
import com.torvidex.activity.BalanceActivity;
import com.torvidex.activity.BankCardListActivity;
import com.torvidex.activity.BillActivity;
import com.torvidex.activity.DealDetailsActivity;
import com.torvidex.activity.HelpCenterActivity;
import com.torvidex.activity.InvitationRecordActivity;
import com.torvidex.activity.LaunchActivity;
import com.torvidex.activity.LoginActivity;
import com.torvidex.activity.NewsActivity;
import com.torvidex.activity.SettingActivity;
import com.torvidex.activity.UpVipActivity;
import com.torvidex.adaper.MineGridViewAdapter;
import com.torvidex.bean.AccountInfo;
import com.torvidex.bean.MineBean;
import com.torvidex.config.UrlContant;
import com.torvidex.fragment.BaseFragment;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.CreditUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.FixedGridView;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {

    @ViewInject(R.id.tv_agent_grade)
    private TextView tv_agent_grade;
    @ViewInject(R.id.mine_gridview)
    private FixedGridView mine_gridview;
    @ViewInject(R.id.tv_nick_name)
    private TextView tv_nick_name;
    @ViewInject(R.id.iv_head_icon)
    private ImageView iv_head_icon;
    @ViewInject(R.id.tv_account)
    private TextView tv_account;
    @ViewInject(R.id.tv_all_benefit)
    private TextView tv_all_benefit;
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(R.id.tv_month_benefit)
    private TextView tv_month_benefit;
    @ViewInject(R.id.tv_member_grade)
    private TextView tv_member_grade;
    @ViewInject(R.id.iv_member_grade)
    private ImageView iv_member_grade;

    private MineGridViewAdapter adapter;
    /**
     * Circular fade-in options with a default head drawable on failure, used by both avatar binds
     * in getAccountInfo. Built in onInitData before onUpdateData runs, so it exists before the
     * first bind.
     */
    private ImageOptions mPictureOption;


    @Override
    protected void onInitData(@Nullable Bundle arguments) {
        mPictureOption = new ImageOptions.Builder().setFadeIn(true).setCircular(true)
                .setFailureDrawableId(R.drawable.icon_head_default).build();
        initView();
        onUpdateData();
    }

    private void initView() {
        adapter = new MineGridViewAdapter(getActivity());
        // names and images are parallel arrays of nine entries. Index i of both becomes grid
        // position i, which the switch in onItemClick and getChildAt(8) in getMyMessageCount
        // depend on.
        String[] names = new String[]{"认证中心", "升级vip", "我的收益", "好友列表", "储蓄卡管理", "信用卡管理", "账单明细", "交易明细", "系统消息"};
        int[] images = new int[]{R.drawable.id_card, R.drawable.vip, R.drawable.plan, R.drawable.friend, R.drawable.card_package, R.drawable.wallet, R.drawable.policy, R.drawable.detailed, R.drawable.icon_message_mail};
        for (int i = 0; i < names.length; i++) {
            MineBean data = new MineBean();
            data.setText(names[i]);
            data.setImage(images[i]);
            adapter.add(data);
        }
        mine_gridview.setAdapter(adapter);
    }


    /**
     * Refreshes only on the change to visible, so coming back after hide() re-reads account data;
     * hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            onUpdateData();
        }
    }

    @Override
    public void onUpdateData() {
        Log.i("msg", "mine - onUpdateData");
        getMyMessageCount();
        getAccountInfo();

        // Grade 2 shows VIP and 1 shows normal. Any other value, including whatever the helper
        // returns when grade is unset, shows not-activated with the normal icon.
        int memberGrade = PreferencesHelper.getInt(getContext(), "grade");
        if (memberGrade == 2) {
            iv_member_grade.setImageResource(R.drawable.icon_vip_member);
            tv_member_grade.setText(getResString(R.string.vip_member));
        } else if (memberGrade == 1) {
            iv_member_grade.setImageResource(R.drawable.icon_normal_member);
            tv_member_grade.setText(getResString(R.string.normal_member));
        } else {
            iv_member_grade.setImageResource(R.drawable.icon_normal_member);
            tv_member_grade.setText(getResString(R.string.non_active_member));
        }

        if (PreferencesHelper.getBoolean(getContext(), "isAgent")) {
            tv_agent_grade.setVisibility(View.VISIBLE);
            String agent = "";
            // agentType 1 and 2 each pick a label starting with "/" so it reads after the grade
            // text. Any other value leaves the label empty but still visible.
            int agentType = PreferencesHelper.getInt(getContext(), "agentType");
            switch (agentType) {
                case 1:
                    agent = "/城市运营商";
                    break;
                case 2:
                    agent = "/城市合伙人";
                    break;
            }
            tv_agent_grade.setText(agent);
        } else {
            tv_agent_grade.setVisibility(View.GONE);
        }

    }

    @Event(value = R.id.mine_gridview, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Login gate for every grid item. Login is started from the activity with request code 0,
        // so the result goes to the host activity, not to this fragment.
        if (PreferencesHelper.getString(getContext(), "member_id").equals("")) {
            ToastUtils.info(getContext(), getResString(R.string.please_login_first));
            getActivity().startActivityForResult(new Intent(getContext(), LoginActivity.class), 0);
            return;
        }
        switch (position) {
            case 0://认证中心
                startActivity(new Intent(getActivity(), LaunchActivity.class));
                break;
            case 1://升级vip
                // VIP upgrade and earnings both need the isDepositCard flag and
                // CreditUtils.isActive; if either fails, checkCredit runs instead.
                if (!PreferencesHelper.getBoolean(getActivity(), "isDepositCard") || !CreditUtils.isActive(getActivity())) {
                    CreditUtils.checkCredit(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), UpVipActivity.class));

                }
                break;
            case 2://我的收益
                if (!PreferencesHelper.getBoolean(getActivity(), "isDepositCard") || !CreditUtils.isActive(getActivity())) {
                    CreditUtils.checkCredit(getActivity());
                } else {
                    startActivity(new Intent(getContext(), BalanceActivity.class));
                }
                break;
            case 4://储蓄卡管理
                // Card management needs only isFace. The "type" extra picks debit (0) or credit
                // (1), and the result returns to this fragment under request code 1.
                if (PreferencesHelper.getBoolean(getContext(), "isFace")) {
                    Intent intent = new Intent(getActivity(), BankCardListActivity.class);
                    intent.putExtra("type", 0);//type 为0 代表管理储蓄卡
                    startActivityForResult(intent, 1);
                } else {
                    CreditUtils.checkCredit(getActivity());
                }
                break;
            case 5://信用卡管理
                if (PreferencesHelper.getBoolean(getContext(), "isFace")) {
                    Intent intent = new Intent(getActivity(), BankCardListActivity.class);
                    intent.putExtra("type", 1); //type 为1 代表管理信用卡
                    startActivityForResult(intent, 1);
                } else {
                    CreditUtils.checkCredit(getActivity());
                }
                break;
            // Positions 3, 6 and 8 open straight after the login gate, while 7 also requires
            // isActive.
            case 3://好友列表
                startActivity(new Intent(getActivity(), InvitationRecordActivity.class));
                break;
            case 6://账单明细
                startActivity(new Intent(getContext(), BillActivity.class));
                break;
            case 8://系统消息
                startActivity(new Intent(getActivity(), NewsActivity.class));
                break;
            case 7: //交易明细

                if (CreditUtils.isActive(getActivity())) {
                    startActivity(new Intent(getActivity(), DealDetailsActivity.class));
                } else {
                    CreditUtils.checkCredit(getActivity());
                }
                break;
        }
    }

    //获取账户信息
    private void getAccountInfo() {

        // Here a stored mobile number, not member_id, decides the logged-in view. The mobile is
        // shown at once and is reused as the nickname fallback.
        final String mobile = PreferencesHelper.getString(getContext(), "mobile");
        if (!mobile.equals("")) {
            tv_account.setText(mobile);
            JsonCreator creator = new JsonCreator(UrlContant.account_info);
            creator.put("id", PreferencesHelper.getString(getContext(), "member_id"));
            HttpRequester.post(getContext(), creator, true, false, AccountInfo.class, new HttpRequester.SuperHttpCallback<AccountInfo>() {
                @Override
                public void onSuccess(AccountInfo accountInfo) {
                    // The avatar path is relative and is prefixed with UrlContant.head. An empty
                    // nickname shows the mobile instead.
                    x.image().bind(iv_head_icon, UrlContant.head + accountInfo.getCapPhoto(), mPictureOption);
                    String name = accountInfo.getNickName();
                    tv_nick_name.setText(name.equals("") ? mobile : name);

                }

                @Override
                public void onJsonResponse(JSONObject jsonObject) {
                    DecimalFormat df = new DecimalFormat("#0.00");
                    try {
                        tv_all_benefit.setText(df.format(jsonObject.getDouble("allIncome")));
                        tv_balance.setText(df.format(jsonObject.getDouble("balance")));
                        tv_month_benefit.setText(df.format(jsonObject.getDouble("monthIncome")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int returnCode) {

                }
            });
        } else {
            // Logged-out header: the avatar is bound with an empty path through the same options,
            // the login prompt replaces the account and the nickname is cleared.
            x.image().bind(iv_head_icon, "", mPictureOption);
            tv_account.setText(getResString(R.string.login_or_register));
            tv_nick_name.setText("");
        }
    }


    //获取消息数
    private void getMyMessageCount() {
        // Skipped when no member id is stored, so no request is sent without one.
        String member_id = PreferencesHelper.getString(getContext(), "member_id");
        if (member_id.equals(""))
            return;
        JsonCreator jsonCreator = new JsonCreator(UrlContant.message_unread);
        jsonCreator.put("member_id", member_id);
        HttpRequester.post(getContext(), jsonCreator, false, false, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // count arrives as a string and is parsed to int. It is applied to grid child
                    // 8, the last entry built in initView.
                    int messageCount = Integer.parseInt(jsonObject.getString("count"));
                    adapter.setMessageCount(mine_gridview.getChildAt(8), messageCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i) {

            }
        });
    }


    /**
     * One handler for three header views behind the same login gate. Settings is started through
     * the activity's startActivityForResult and the profile through the fragment's, so their
     * results reach different receivers.
     */
    @Event({R.id.mine_textview_setting, R.id.mine_help_icon, R.id.iv_head_icon})
    private void onClick(View v) {
        if (PreferencesHelper.getString(getContext(), "member_id").equals("")) {
            ToastUtils.info(getContext(), getResString(R.string.please_login_first));
            getActivity().startActivityForResult(new Intent(getContext(), LoginActivity.class), 0);
            return;
        }
        switch (v.getId()) {
            case R.id.mine_textview_setting://设置按钮点击
                getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), 0);
                break;
            case R.id.mine_help_icon:
                startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                break;
            case R.id.iv_head_icon://进个人资料页面
                startActivityForResult(new Intent(getContext(), AccountInfoActivity.class), 0);
                break;
            default:
                break;
        }
    }
}
