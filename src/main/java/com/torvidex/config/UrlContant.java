/*
 * Builds server endpoint addresses as static constants, most of them by appending a path to one
 * shared prefix made from a host read at class initialization. Because these fields are static
 * finals, the host property and the external storage paths are fixed the first time the class is
 * loaded, and changing them later has no effect. A few addresses are absolute and skip the prefix,
 * and two constants name local directories on external storage rather than endpoints. Several
 * constants hold the same path under different names.
 */
package com.torvidex.config;

import android.os.Environment;

/**
 * 接口路径
 */
public class UrlContant {
    /** 测试开关 */
    public static final boolean Test = false;
    /**
     * Reads the host from the repayapp.host system property and falls back to the default address
     * when it is unset, so the property must be set before anything first touches this class.
     */
    public static final String ip = System.getProperty("repayapp.host", "https://api.repayapp.example");
    /**
     * head and head_dns are built from the same ip and suffix, so both hold the same prefix; every
     * relative endpoint below starts from head.
     */
    public static final String head =  ip + "/repayapp";
    public static final String head_dns =  ip + "/repayapp";
    /** 登录注册  */
    public static final String login = head + "/app/login";
    public static final String register = head + "/app/register";
    /**
     * quick_register sits under the /wap path segment instead of /app, as agreement below does.
     */
    public static final String quick_register = head + "/wap/invite/quick";
    public static final String agent = head + "/app/agent";
    public static final String find_pass = head + "/app/password/find";
    /** 帮助 和 设置  */
    public static final String question = head + "/app/question";
    public static final String feedback = head + "/app/feedback";
    public static final String service_phone = head + "/app/telphone";
    public static final String agreement = head + "/wap/register/agreement";
    public static final String version = head + "/app/version";
    /** 个人中心  */
    public static final String referral = head + "/app/referral";
    public static final String account = head + "/app/account";
    /** 提现充值 ，收益  */
    public static final String capital = head + "/app/capital";
    public static final String deal_details = head + "/app/capital/detail";
    public static final String withdraw = head + "/app/withdraw";
    public static final String withdraw_record = head + "/app/withdraw/list";
    /**
     * withdrawal and withdrawal_record are the agent-side forms of withdraw and withdraw_record,
     * differing only by the /agent segment.
     */
    public static final String withdrawal = head + "/app/agent/withdrawal";
    public static final String withdrawal_record = head + "/app/agent/withdrawal/list";
    public static final String recharge = head + "/app/recharge";
    public static final String invite_award = head + "/app/profit/month";
    /** 我的推荐, 我的消息, 我的城市合伙人 ,邀请码 */
    public static final String message_list = head + "/app/notice";
    public static final String my_agent = head + "/app/agent/list";
    public static final String referral_list = head + "/app/referral/list";
    public static final String agent_referral_list = head + "/app/agent/referral/list";
    public static final String my_invite_code = head + "/app/agent/invitationcode";
    public static final String message_unread = head + "/app/notice/unread";
    public static final String message_details = head + "/app/notice/view";
    public static final String position = head + "/app/position";
    /**
     * bankcard_list and bankcard_deposit further down hold the same path.
     */
    public static final String bankcard_list = head + "/app/bankcardkft/list";
    public static final String info = head + "/app/bankcardkft/info";
    public static final String account_info = head + "/app/account/findInfoById";
    public static final String change_account_info = head + "/app/account/saveUserInfo";
    public static final String change_card_info = head + "/app/bankcardkft/modify";
    public static final String get_amount_rate = head + "/app/rate";
    public static final String benefit_list = head + "/app/agent/benefit/list";
    public static final String member_benefit_list = head + "/app/benefit/list";
    /**
     * Agent statistics endpoints share the /app/agent/statistics stem; statistics_user ends in
     * /register.
     */
    public static final String statistics_list = head + "/app/agent/statistics";
    public static final String statistics_bill = head + "/app/agent/statistics/bill";
    public static final String statistics_user = head + "/app/agent/statistics/register";
    /** 图片服务器路径  */
    public static final String img_wechat = head + "/static/ewm/weixin.png";
    public static final String img_invite = head + "/static/invite/page_01.png";
    public static final String img_alipay = head + "/static/ewm/alipay.png";
    /** 成为代理  */
    public static final String agent_activate = head + "/app/agent/activate";
    /**
     * month and benefit further down hold the same path.
     */
    public static final String month = head + "/app/agent/benefit/month";
    public static final String benefit_member = head + "/app/benefit/month";
    /**
     * invitationcode_sendCode and buy_code_apply are the same path, as are buy_code_confirm and
     * buy_invite_code; editing one name does not change its twin.
     */
    public static final String invitationcode_sendCode = head + "/app/agent/invitationcode/purchase/sendCode";
    public static final String invitationcode_purchase = head + "/app/agent/invitationcode/purchase";
    public static final String buy_code_apply = head + "/app/agent/invitationcode/purchase/sendCode";
    public static final String buy_code_confirm = head + "/app/agent/invitationcode/buy";
    public static final String buy_invite_code = head + "/app/agent/invitationcode/buy";
    /** 成为会员 开通vip */
    public static final String vip_activate = head + "/app/vip/activate";
    /**
     * account_active_confirm and account_active hold the same path.
     */
    public static final String account_active_apply = head + "/app/activt/sendCode";
    public static final String account_active_confirm = head + "/app/activt";
    public static final String account_active = head + "/app/activt";
    /**
     * agent_sendCode equals become_agent_apply, vip_sendCode equals up_vip_apply and update_vip
     * equals up_vip_confirm, each pair as separate constants.
     */
    public static final String agent_sendCode = head + "/app/agent/activate/sendCode";
    public static final String vip_sendCode = head + "/app/vip/activate/sendCode";
    public static final String update_vip = head + "/app/vip";
    public static final String become_agent_apply = head + "/app/agent/activate/sendCode";
    public static final String become_agent_confirm = head + "/app/agent";
    public static final String up_vip_apply = head + "/app/vip/activate/sendCode";
    public static final String up_vip_confirm = head + "/app/vip";
    public static final String active_code = head + "/app/code";
    /** 支付相关  */
    public static final String install = head + "/app/payPassword/install";
    public static final String validate = head + "/app/payPassword/validate";
    public static final String verify = head + "/app/payPassword/verify";
    public static final String code_verify = head + "/app/payPassword/code/verify";
    /**
     * Absolute quick-pay addresses on an external host, not built from head, so repayapp.host does
     * not move them; the live and test forms differ only in the host's first label.
     */
    public static final String pay_quickPayApi = "http://pay.trx.helipay.com/trx/quickPayApi/interface.action";
    public static final String test_quickPayApi = "http://test.trx.helipay.com/trx/quickPayApi/interface.action";
    //还款计划
    public static final String build_repay_plan = head + "/app/cardbill/build";
    public static final String repay_plan = head + "/app/cardbill/planlist";
    public static final String repay_plan_details = head + "/app/cardbill/plan_detail";
    public static final String close_repay_plan = head + "/app/cardbill/plan_close";
    public static final String confirm_repay_plan = head + "/app/cardbill/add";
    public static final String single_report = head + "/app/cardbill/report";
    public static final String multiple_report = head + "/app/cardbill/ldReport";
    public static final String multiple_reportChan_confirm = head + "/app/cardbill/reportChanpayConfirm";
    public static final String multiple_reportChanpayLarge = head + "/app/cardbill/reportChanpayLarge";
    public static final String confirm_sign_contract = head + "/app/cardbill/repaymentSure";
    public static final String consume_apply = head + "/app/cardbill/consume";
    public static final String consume_confirm = head + "/app/cardbill/consume/auth";
    public static final String apply_loan = head + "/app/memberloan";


    public static final String bankcard = head + "/app/bankcardkft/registkft";
    public static final String bankcard_deposit = head + "/app/bankcardkft/list";
    public static final String bankcard_regist = head + "/app/bankcardkft/regist";
    public static final String sendCode = head + "/app/bankcardkft/sendCode";
    public static final String apply = head + "/app/bankcardkft/apply";
    public static final String auth = head + "/app/auth";
    public static final String apply_bank_list = head + "/app/creditcard/bank";
    public static final String apply_credit_list = head + "/app/creditcard/list";
    public static final String apply_credit_card = head + "/app/creditcard/apply";
    public static final String credit_card_list = head + "/app/cardbill/banklist";
    public static final String bankcard_confirm = head + "/app/bankcardkft/bindCardConfirm";
    public static final String add = head + "/app/bankcardkft/add";
    public static final String marquee = head + "/app/marquee";
    public static final String carousel = head + "/app/carousel";
    public static final String login_code = head + "/app/login/sendCode";
    public static final String register_code = head + "/app/register/sendCode";
    public static final String find_pass_code = head + "/app/password/sendCode";
    public static final String benefit = head + "/app/agent/benefit/month";
    public static final String province = head + "/app/register/province";
    public static final String city = head + "/app/register/city";
    public static final String district = head + "/app/register/district";
    /**
     * Fixed external address with its own query string; it ignores the host property.
     */
    public static final String loan_url = "http://loan.partner.example/register/xianjin?channel_id=55&tdsourcetag=s_pcqq_aiomsg";


    /**
     * Also absolute and independent of head; its path segments are used exactly as written.
     */
    public static final String credit_card_url = "https://cards.partner.example/apply/banklist/sign/SIGN_PLACEHOLDER/extra/CHANNEL_ID_PLACEHOLDER";
    /** ud 接口 */
    public static final String basic = head + "/app/ud/basic";
    public static final String callback = head + "/app/ud/callback";
    /** 绑定商户号申请还款  */
    public static final String bind_repay = head + "/app/cardbill/repaymentSureLD";
    public static final String bind_repay_chan = head + "/app/cardbill/repaymentSureChanpayLarge";


	/**
	 * Paths ending in /new sit beside the activation and purchase paths above, which remain
	 * separate constants with their own values.
	 */
	public static final String app_activt = head +"/app/activt/new";
	public static final String app_agent = head + "/app/agent/activate/new";
	public static final String app_agent_invitation_code = head + "/app/agent/invitationcode/purchase/new";
	public static final String app_vip = head + "/app/vip/activate/new";
	public static final String app_cardbill_build = head + "/app/cardbill/build";
	public static final String app_cardbill = head + "/app/cardbill/tfbReport";
	public static final String app_cardbill_repaymentSure = head + "/app/cardbill/repaymentSureTfbPaySmall";

    /**
     * Both local paths call Environment.getExternalStorageDirectory once at class initialization
     * and end in a slash so a file name can be appended directly; DOWNLOAD_PATH uses the absolute
     * File's string form, and its folder lies inside the one COMMON_DIRECTORY names.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/repayapp/download/";
    public static final String COMMON_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/repayapp/";
}
