// Part of the backend stand-in (stubs/): the rates, the member's credit cards for a plan, the repayment channels
// of a card, building a plan (one period a day: the repayment, and the consumptions that fund it with the fees),
// the plans kept, their details and capital movements, and the channel's signing of a plan. The signing is
// billing: it answers unpaid unless a test has marked the plan paid (Plan.paid).
package com.torvidex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepayRoutes {

    /** The fee is charged per MIN_AMOUNT yuan consumed; every consumption also costs a yuan. */
    public static final String MIN_AMOUNT = "100";
    public static final String FEE = "0.80";
    public static final String VIP_FEE = "0.60";
    /** The least a period may repay, in yuan. */
    public static final String REPAY_MIN_AMOUNT = "200";
    private static final int MAX_DAYS = 25;
    private static final int MAX_DAILY_COUNT = 3;
    private static final int PAGE_SIZE = 10;

    private final Backend backend;
    private final List<Plan> plans = new ArrayList<>();
    /** Large-channel openings waiting for their SMS code: order number, card. */
    private final Map<String, Card> orders = new HashMap<>();
    private int nextId = 1;

    RepayRoutes(final Backend backend) {
        this.backend = backend;
        backend.route("/app/rate", call -> {
            JsonObject answer = EarningsRoutes.rates();
            for (Map.Entry<String, JsonElement> field : rates().entrySet()) {
                answer.getAsJsonObject("obj").add(field.getKey(), field.getValue());
            }
            return answer;
        });
        backend.route("/app/cardbill/banklist", call -> {
            JsonArray cards = new JsonArray();
            for (Card card : backend.signedIn(call).cards) {
                if (Card.CREDIT.equals(card.cardType)) {
                    cards.add(Backend.tree(card));
                }
            }
            return Backend.okObj("", cards);
        });
        backend.route("/app/cardbill/report", call -> {
            card(call).channels.add("2");
            return Backend.ok("通道开通成功");
        });
        backend.route("/app/cardbill/ldReport", call -> {
            Card card = card(call);
            if (!card.channels.add("3")) {
                return Backend.ok("通道已开通");
            }
            // The channel's own business-opening page; it returns to the host that the app watches for.
            JsonObject json = new JsonObject();
            json.addProperty("h5", "<html><body><h3>业务开通</h3><p>" + card.bankName + " 尾号"
                    + card.cardno.substring(card.cardno.length() - 4) + " 开通多商户还款通道</p>"
                    + "<a href=\"https://www.zhihu.com/\">完成</a></body></html>");
            return Backend.okJson("", json);
        });
        backend.route("/app/cardbill/reportChanpayLarge", call -> {
            Card card = card(call);
            JsonObject json = new JsonObject();
            if (card.channels.contains("5")) {
                json.addProperty("orderNo", "");
                return Backend.okJson("通道已开通", json);
            }
            String orderNo = "L" + System.nanoTime();
            synchronized (this) {
                orders.put(orderNo, card);
            }
            backend.issueCode("chanpay", card.mobile);
            json.addProperty("orderNo", orderNo);
            return Backend.okJson("验证码已发送", json);
        });
        backend.route("/app/cardbill/reportChanpayConfirm", call -> {
            Member member = backend.signedIn(call);
            Card card;
            synchronized (this) {
                card = orders.get(call.str("orderNo"));
            }
            if (card == null || !member.cards.contains(card)) {
                throw new Backend.Refused("订单不存在");
            }
            backend.checkCode("chanpay", card.mobile, call.str("smsCode"));
            synchronized (this) {
                orders.remove(call.str("orderNo"));
            }
            card.channels.add("5");
            return Backend.ok("通道开通成功");
        });
        backend.route("/app/cardbill/build", call -> {
            Member member = backend.signedIn(call);
            Plan plan = build(member, call.str("card_id"), Long.parseLong(call.str("start_date")),
                    Long.parseLong(call.str("end_date")), call.str("amount"), call.str("credit_amount"),
                    Integer.parseInt(call.str("count")), call.str("merchantType"));
            JsonObject json = new JsonObject();
            json.addProperty("amount", Plan.yuan(plan.amount));
            json.addProperty("fee", Plan.yuan(plan.fee));
            JsonObject answer = Backend.okObj("还款计划已生成", plan.details());
            answer.add("json", json);
            return answer;
        });
        backend.route("/app/cardbill/planlist", call -> {
            Member member = backend.signedIn(call);
            int type = Integer.parseInt(call.str("type"));
            int page = Integer.parseInt(call.str("page_no"));
            JsonArray list = new JsonArray();
            List<Plan> chosen = new ArrayList<>();
            for (Plan plan : plans(member)) {
                if (type == 1 ? plan.signed && plan.isClose == 0 && !plan.complete()
                        : type == 2 ? plan.complete() : plan.isClose == 1) {
                    chosen.add(0, plan);
                }
            }
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(chosen.size(), page * PAGE_SIZE); i++) {
                list.add(chosen.get(i).summary());
            }
            return Backend.okObj("", list);
        });
        backend.route("/app/cardbill/plan_detail", call -> Backend.okObj("", plan(call.str("card_set_id")).details()));
        backend.route("/app/capital", call -> Backend.okObj("",
                plan(call.str("card_set_id")).movements(Integer.parseInt(call.str("type")))));
        // Single-merchant channel: its signing is confirmed with an SMS code (SmsSignDialog sends it back).
        backend.route("/app/cardbill/repaymentSure", call -> {
            if (!call.str("smsSeq").isEmpty()) {
                Plan plan = signing(call.str("smsSeq"));
                backend.checkCode("sign", plan.card.mobile, call.str("authCode"));
                return sign(plan);
            }
            Plan plan = unsigned(call, "startDate", "endDate", "2");
            synchronized (this) {
                plan.smsSeq = "S" + plan.id + "-" + System.nanoTime();
            }
            backend.issueCode("sign", plan.card.mobile);
            JsonObject json = new JsonObject();
            json.addProperty("smsSeq", plan.smsSeq);
            json.addProperty("card_set_id", plan.id);
            return Backend.okJson("验证码已发送", json);
        });
        backend.route("/app/cardbill/repaymentSureLD", call -> sign(unsigned(call, "startDate1", "endDate1", "3")));
        backend.route("/app/cardbill/repaymentSureChanpayLarge", call -> sign(unsigned(call, "startDate", "endDate", "5")));
    }

    /** The member's plans, oldest first. */
    public synchronized List<Plan> plans(Member member) {
        List<Plan> own = new ArrayList<>();
        for (Plan plan : plans) {
            if (plan.member == member) {
                own.add(plan);
            }
        }
        return own;
    }

    /**
     * Builds and keeps a plan, one period a day from the start to the end day: each period repays an equal
     * share of the amount (the last one the rest), funded by `count` consumptions that also cover the fee
     * rate of the member's grade and a yuan each. An unsigned plan of the same card is replaced.
     */
    public Plan build(Member member, String cardId, long startMillis, long endMillis, String amount,
                      String creditAmount, int count, String channel) throws Backend.Refused {
        if (member.grade < 1) {
            throw new Backend.Refused("请先激活账户");
        }
        Card card = backend.card(member, cardId);
        if (!Card.CREDIT.equals(card.cardType)) {
            throw new Backend.Refused("请选择信用卡");
        }
        if (!card.channels.contains(channel)) {
            throw new Backend.Refused("请先开通还款通道");
        }
        for (Plan plan : plans(member)) {
            if (plan.card == card && plan.signed && plan.isClose == 0 && !plan.complete()) {
                throw new Backend.Refused("该信用卡已有执行中的还款计划");
            }
        }
        if (startMillis <= System.currentTimeMillis()) {
            throw new Backend.Refused("开始日期必须晚于今天");
        }
        LocalDate start = Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end = Instant.ofEpochMilli(endMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        int days = (int) ChronoUnit.DAYS.between(start, end) + 1;
        if (days < 1) {
            throw new Backend.Refused("结束日期不能早于开始日期");
        }
        if (days > MAX_DAYS) {
            throw new Backend.Refused("还款周期不能超过" + MAX_DAYS + "天");
        }
        if (count < 1 || count > MAX_DAILY_COUNT) {
            throw new Backend.Refused("每日笔数为1至" + MAX_DAILY_COUNT + "笔");
        }
        long total = cents(amount, "请输入还款金额");
        long credit = cents(creditAmount, "请输入卡内余额");
        if (total / days < cents(REPAY_MIN_AMOUNT, "")) {
            throw new Backend.Refused("每期应还金额不能小于" + REPAY_MIN_AMOUNT + "元");
        }
        BigDecimal kept = BigDecimal.ONE.subtract(
                new BigDecimal(member.grade == 2 ? VIP_FEE : FEE).divide(new BigDecimal(MIN_AMOUNT)));
        List<Plan.Period> periods = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            long repay = i < days - 1 ? total / days : total - total / days * (days - 1);
            long consumed = new BigDecimal(repay + 100L * count).divide(kept, 0, RoundingMode.CEILING).longValue();
            if (consumed > credit) {
                throw new Backend.Refused("卡内余额不足以支付单期消费，请提高卡内余额或延长还款周期");
            }
            long[] consumes = new long[count];
            for (int k = 0; k < count; k++) {
                consumes[k] = k < count - 1 ? consumed / count : consumed - consumed / count * (count - 1);
            }
            periods.add(new Plan.Period(start.plusDays(i).toString(), repay, consumes));
        }
        synchronized (this) {
            plans.removeIf(old -> old.card == card && !old.signed);
            Plan plan = new Plan(String.valueOf(nextId++), member, card, channel, total, periods);
            plans.add(plan);
            return plan;
        }
    }

    private static long cents(String yuan, String refusal) throws Backend.Refused {
        try {
            long cents = new BigDecimal(yuan).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
            if (cents > 0) {
                return cents;
            }
        } catch (NumberFormatException | ArithmeticException e) {
            // refused below
        }
        throw new Backend.Refused(refusal);
    }

    private Card card(Backend.Call call) throws Backend.Refused {
        return backend.card(backend.signedIn(call), call.str("card_id"));
    }

    private synchronized Plan plan(String id) throws Backend.Refused {
        for (Plan plan : plans) {
            if (plan.id.equals(id)) {
                return plan;
            }
        }
        throw new Backend.Refused("还款计划不存在");
    }

    private synchronized Plan signing(String smsSeq) throws Backend.Refused {
        for (Plan plan : plans) {
            if (smsSeq.equals(plan.smsSeq)) {
                return plan;
            }
        }
        throw new Backend.Refused("签约已失效，请重新确认");
    }

    /** The member's unsigned plan of the card and dates (yyyyMMdd) that a confirmation names. */
    private Plan unsigned(Backend.Call call, String startKey, String endKey, String channel) throws Backend.Refused {
        Member member = backend.memberById(call.str("memberId"));
        if (member == null) {
            throw new Backend.Refused("请先登录");
        }
        for (Plan plan : plans(member)) {
            if (!plan.signed && plan.card.id.equals(call.str("cardId"))
                    && plan.startDate.replace("-", "").equals(call.str(startKey))
                    && plan.endDate.replace("-", "").equals(call.str(endKey))) {
                if (!plan.channel.equals(channel)) {
                    throw new Backend.Refused("还款通道不符");
                }
                return plan;
            }
        }
        throw new Backend.Refused("还款计划不存在，请重新生成");
    }

    private synchronized JsonObject sign(Plan plan) throws Backend.Refused {
        plan.smsSeq = null;
        if (!plan.paid) {
            throw new Backend.Refused("订单未支付");
        }
        plan.signed = true;
        return Backend.ok("还款计划已确认");
    }

    /** As the app's AmountRate: the fields that a plan rests on. */
    private static JsonObject rates() {
        JsonObject rate = new JsonObject();
        rate.addProperty("fee", FEE);
        rate.addProperty("vipFee", VIP_FEE);
        rate.addProperty("minAmount", MIN_AMOUNT);
        rate.addProperty("repayMinAmount", REPAY_MIN_AMOUNT);
        return rate;
    }
}
