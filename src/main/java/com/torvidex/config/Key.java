/*
 * Collects string constants used as request and response field names, plus a few fixed values
 * compared as text: the channel codes "1", "2" and "3" and four agent tier labels. Each field is a
 * public static final String set from a literal, so the Java compiler copies the value into every
 * class that uses it, and a changed value only takes effect where those classes are rebuilt.
 * Several keys look alike but carry different text, so the string value, not the Java name,
 * decides which field is sent or read.
 */
package com.torvidex.config;

/**
 * http 常用参数
 */
public class Key {
    /** 数据 */
    public static final String DATA="data";
    /** code码 */
    public static final String CODE="code";
    /** cont */
    public static final String CONT="cont";
    /** msg */
    public static final String MSG="msg";
    /** position */
    public static final String POSITION="position";
    /** isAgent */
    public static final String ISAGENT="isAgent";
    /** 会员或代理 */
    public static final String AGENTTYPE="agentType";
    /** formmarket */
    public static final String FORMMARKET="formmarket";
    /** 手机 */
    public static final String MOBILE="mobile";
    /** 手机 */
    public static final String TEL_PHONE="telphone";
    /** 验证码  */
    public static final String CAPTCHA="captcha";
    /**  密码  */
    public static final String PASSWORD="password";
    /**  支付密码  */
    public static final String PAY_PASSWORD="pay_password";
    /** qq */
    public static final String QQ = "qq";
    /** nickname */
    public static final String NICKNAME = "nickname";
    /** qrcode */
    public static final String QR_CODE = "qrCode";
    /** inviteCode */
    public static final String INVITE_CODE = "inviteCode";
    /** isCreditCard */
    public static final String ISCREDITCARD = "isCreditCard";
    /** isDepositCard 是否 储蓄卡  */
    public static final String ISDEPOSITCARD = "isDepositCard";
    /** type  */
    public static final String TYPE = "type";
    /** 代理商id  */
    public static final String AGENT_ID = "agent_id";
    /** 会员id  */
    public static final String MEMBER_ID = "member_id";

    /** 主卡id  */
    public static final String CARD_ID = "card_id";
    /** 卡号  */
    public static final String CARD_NO = "card_no";
    /** 主卡设置id  */
    public static final String CARD_SET_ID = "card_set_id";
    /** 还款计划id  */
	public static final String REPAY_PLAN_ID = "card_set_id";
	/**  还款状态 */
	 public static final String REPAY_STATUS = "statementState";
    /** ISPAYPASSWORD  */
    public static final String ISPAYPASSWORD = "isPayPassword";

    /** end_day  */
    public static final String END_DAY = "end_day";
    /** start_day  */
    public static final String START_DAY = "start_day";
    /** end_date  */
    public static final String END_DATE = "end_date";
    /** start_date  */
    public static final String START_DATE = "start_date";
    /** 总额度  */
    public static final String CREDIT_AMOUNT = "credit_amount";
    /** data_list  */
    public static final String DATA_LIST = "data_list";
    /** bankcode  */
    public static final String BANK_CODE = "bank_code";
    /** agent  */
    public static final String AGENT = "agent";
    /** bankAbbr  */
    public static final String BANK_ABBR = "bank_abbr";
    /** 无卡 1  */
    public static final String NO_CARD = "1";
    /** 微信 2  */
    public static final String WE_CHAT= "2";
    /** 支付宝 3   */
    public static final String ZHIFU_PAY = "3";
    /** 黄金代理商 */
    public static final String GOLD_APPLY = "黄金代理商";
    /** 白金代理商 */
    public static final String GOLD_DIAMOND = "白金代理商";
    /** 钻石代理商 */
    public static final String GOLD_COMPANY1 = "钻石代理商";
    /** 城市合伙人  */
    public static final String GOLD_COMPANY2 = "城市合伙人";
    /**  bank_name */
    public static final String BANK_NAME = "bank_name";
    /**  bank_sub_name */
    public static final String BANK_SUB_NAME= "bank_sub_name";
    /**  银行 地区省份，城市，县区  */
    public static final String BANK_PROVINCE= "bank_province";
    /**
     * BANK_CITY goes with BANK_PROVINCE above as the city part of a bank's location.
     */
    public static final String BANK_CITY= "bank_city";
    /**
     * PROVINCE_ID and PRO_ID carry different strings, so one cannot stand in for the other in a
     * request or a lookup.
     */
    public static final String PROVINCE_ID = "privice_id";
    public static final String DIST_ID = "dist_id";
    public static final String CITY_ID= "city_id";
    public static final String PRO_ID= "pro_id";
    /** 是否缴费  */
    public static final String VIP= "vip";
    /**  金额*/
    public static final String MONEY= "money";
    /** 银行卡预留手机号   */
    public static final String CARD_MOBILE= "card_mobile";
    /** 银行卡开户行   */
    public static final String BANK_ID= "bank_id";
    /**  绑定银行卡type*/
    public static final String CARD_TYPE= "custAccountCreditOrDebit";
    /**  信用卡总计金额*/
    public static final String TOTAL_MONEY= "total_money";
    /** id */
    public static final String ID= "id";
    /** payment_id */
    public static final String PAYMENT_ID= "payment_id";
    /** payment_id */
    public static final String PAYMENTID= "payment_id";
    /**  激活账户*/
    public static final String ACTIVE_ACCOUNT= "active_account";
    /** createDate */
    public static final String CREATE_DATE= "createDate";
    /**  PAGE_NO*/
    public static final String PAGE_NO = "page_no";
    /**  手机验证码*/
    public static final String SMS_CODE= "sms_code";
    /**  是否人脸识别*/
    public static final String ISFACE= "isFace";
    /**  消费相关字段 */
    public static final String AMOUNT= "amount";
    /**
     * The Java name CONSUME_ID maps to "consume_bill_id", so match server fields by the string,
     * not by the constant's name.
     */
    public static final String CONSUME_ID= "consume_bill_id";
    /**
     * REPAID_FEE and REPAID_MONEY are their own keys and do not share text with FEE or MONEY
     * further down.
     */
    public static final String REPAID_FEE="repaid_fee";
    public static final String REPAID_MONEY="repaid_money";
    /**
     * CONSUME_COUNT is separate from COUNT and QUANTITY below, each with its own text.
     */
    public static final String CONSUME_COUNT = "consume_count";
    /**  session超时失效*/
    public static final String EXPIRED= "expired";
    /**  是否申请代理*/
    public static final String IS_APPLY_AGENT= "isApplyingAgent";
    /**  是否申请vip*/
    public static final String IS_APPLY_VIP= "isApplyingVip";
    /**  代理申请提现*/
    public static final String IS_APPLY_AGENT_WITHDRAW= "isAgentWithdrawals";
    /**  会员申请提现*/
    public static final String IS_APPLY_MEMBER_WITHDRAW= "isMemberWithdrawals";
    /**  代理激活的是否被激活  */
    public static final String IS_APPLY_ACTIVE= "isActive";
    /**  是否是商户系统  */
    public static final String CHANNEL_TYPE= "merchantType";
    /**
     * Key for the card verification value of a credit card.
     */
    public static final String CVN2 = "cvn2";
    /** 版本 */
    public static final String VERSION = "version";
    public static final String FILE = "file";
    public static final String TITLE = "title";
    /**
     * DAY, MONTH and YEAR are their own keys; START_DAY and END_DAY above use different text, so
     * they are not aliases for DAY.
     */
    public static final String DAY = "day";
    public static final String GOODS_NAME = "goods_name";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String FEE = "fee";
    public static final String REMARK = "remark";
    /**
     * MIN_AMOUNT is camel-case while AMOUNT above is a plain lowercase word; both must be spelled
     * exactly as here to match.
     */
    public static final String MIN_AMOUNT = "minAmount";
    public static final String NOTICE_ID = "notice_id";
    /**
     * AGENT_TYPE is "agent_type" while AGENTTYPE above is "agentType"; these are two different
     * field names, so use the one the target endpoint reads.
     */
    public static final String AGENT_TYPE = "agent_type";
    public static final String COUNT = "count";
    /**
     * ID_NUMBER and ID_NAME share an id_ prefix but are unrelated to ID, which is the bare "id".
     */
    public static final String ID_NUMBER = "id_number";
    public static final String ID_NAME = "id_name";
    /**
     * NICK_NAME is "nick_name" while NICKNAME above is "nickname"; they are not interchangeable.
     */
    public static final String NICK_NAME = "nick_name";
    /** 是否关闭  */
    public static final String IS_CLOSE= "is_close";
    /**  身份证*/
    public static final String IDCARD_PORTRAIT_PHOTO = "idcard_portrait_photo";
    /**
     * The front, back and living photo keys complete the photo set that starts with
     * IDCARD_PORTRAIT_PHOTO.
     */
    public static final String IDCARD_FRONT_PHOTO= "idcard_front_photo";
    public static final String IDCARD_BACK_PHOTO = "idcard_back_photo";
    public static final String LIVING_PHOTO= "living_photo";
    /**  代理商升级*/
    public static final String QUANTITY = "quantity";
    /**
     * GRADE and BUY_CODE use lowercase text, while IS_AGENT_IN is camel-case like the other is-
     * flags above.
     */
    public static final String GRADE= "grade";
    public static final String BUY_CODE= "buy_code";
    public static final String IS_AGENT_IN = "isAgentIn";
}
