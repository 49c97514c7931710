// Part of the backend stand-in (stubs/): one capital movement of a member (a repayment, a consumption, a
// recharge, a withdrawal, a payment for activation, VIP, agent or invite codes, a settled profit), as
// /app/capital/detail lists it (bean DealDetails). Whoever moves money records it with Member.addCapital.
package com.torvidex.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class Capital {
    /** The type codes, as the app's filter (menu deal_type) sends them, and their names. */
    public static final int REPAY = 1;
    public static final int CONSUME = 2;
    public static final int RECHARGE = 3;
    public static final int WITHDRAW = 4;
    public static final int VIP = 5;
    public static final int AGENT = 6;
    public static final int INVITE_CODE = 7;
    public static final int ACTIVATE = 8;
    public static final int PROFIT = 9;
    private static final String[] NAMES = {"", "还款", "消费", "充值", "提现", "升级VIP", "升级代理商", "购买激活码", "账户激活", "分润结算"};

    public static final String SUCCESS = "交易成功";
    public static final String PENDING = "处理中";

    private static final AtomicLong nextNo = new AtomicLong(1);

    public final String orderNo;
    public final int type;
    /** Yuan, two decimals. */
    public final String amount;
    public String state;
    /** A detail ("无" when there is none), e.g. the agent level bought. */
    public final String info;
    /** "yyyy-MM-dd HH:mm". */
    public final String createDate;
    /** The card the money went through, or "". */
    public final String cardId;

    public Capital(int type, double amount, String state, String info, String cardId) {
        Date now = new Date();
        this.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now) + String.format("%04d", nextNo.getAndIncrement() % 10000);
        this.type = type;
        this.amount = String.format(Locale.US, "%.2f", amount);
        this.state = state;
        this.info = info == null || info.isEmpty() ? "无" : info;
        this.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now);
        this.cardId = cardId == null ? "" : cardId;
    }

    public static String typeName(int type) {
        return type > 0 && type < NAMES.length ? NAMES[type] : "其他";
    }

    /** The movement as the app reads it: the type by its name. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("orderNo", orderNo);
        json.addProperty("type", typeName(type));
        json.addProperty("amount", amount);
        json.addProperty("state", state);
        json.addProperty("info", info);
        json.addProperty("createDate", createDate);
        return json;
    }
}
