// Part of the backend stand-in (stubs/): earnings, withdrawals and settlements, recharge, the paid upgrades
// (activation, VIP, agent, invite codes) and loan applications. Payments are billing: an order is answered
// unpaid until a test marks it paid with markPaid.
package com.torvidex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps, for each Backend, a ledger of signed entries, the orders members must pay, and loan
 * applications. install registers the instance so that of can find it, and the route methods are
 * synchronized on it. A member's balance is the sum of its entries for one account (member or
 * agent), rounded to cents. withdraw and settle append negative entries, which withdrawList shows
 * newest first. sendPayCode and qrCode find or open the member's undone order of that kind and
 * price, comparing amounts as BigDecimal so 99 and 99.00 match. pay goes through only once
 * markPaid has set the order paid; it then marks the order done and records a capital entry.
 */
public class EarningsRoutes {

    /** Member account entries: benefit, award (invite award), recharge, withdraw; agent account: agent, settle. */
    public static class Entry {
        public final String memberId;
        public final boolean agent;
        public final String kind;
        /** Signed: income is positive, money going out negative. */
        public final double amount;
        public final String date;
        public final String name;
        public final String mobile;

        Entry(String memberId, boolean agent, String kind, double amount, String date, String name, String mobile) {
            this.memberId = memberId;
            this.agent = agent;
            this.kind = kind;
            this.amount = amount;
            this.date = date;
            this.name = name;
            this.mobile = mobile;
        }
    }

    /** A payment the member owes: activt, vip, agent, buy_code or recharge. */
    public static class Order {
        public final String orderNo;
        public final String memberId;
        public final String kind;
        public final String amount;
        public boolean paid;
        public boolean done;

        Order(String orderNo, String memberId, String kind, String amount) {
            this.orderNo = orderNo;
            this.memberId = memberId;
            this.kind = kind;
            this.amount = amount;
        }
    }

    /** A loan application and the size of the picture sent with it. */
    public static class Loan {
        public final String memberId;
        public final String money;
        public final String remark;
        public final int pictureBytes;

        Loan(String memberId, String money, String remark, int pictureBytes) {
            this.memberId = memberId;
            this.money = money;
            this.remark = remark;
            this.pictureBytes = pictureBytes;
        }
    }

    private static final Map<Backend, EarningsRoutes> ALL = new WeakHashMap<>();
    private static final int PAGE_SIZE = 10;
    /** Invite code price by agent type 1..4; agent price by type; activation and VIP prices. */
    private static final int[] CODE_PRICE = {0, 100, 90, 80, 70};
    private static final int[] AGENT_PRICE = {0, 1000, 3000, 10000, 30000};
    private static final int ACTIVATE_PRICE = 99;
    private static final int VIP_PRICE = 199;
    /** The orders' kinds and the capital type that each records when paid. */
    private static final String[] KINDS = {"activt", "vip", "agent", "buy_code", "recharge"};
    private static final int[] CAPITAL_TYPES = {Capital.ACTIVATE, Capital.VIP, Capital.AGENT, Capital.INVITE_CODE, Capital.RECHARGE};

    private final Backend backend;
    private final List<Entry> entries = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Loan> loans = new ArrayList<>();
    private int nextOrder = 1;

    private EarningsRoutes(Backend backend) {
        this.backend = backend;
    }

    public static synchronized EarningsRoutes of(Backend backend) {
        return ALL.get(backend);
    }

    // ---- what tests hand in and look at

    /** Income for a member's account (kind "benefit" or "award") or its agent account ("agent"), from a member. */
    public synchronized void addIncome(Member to, String kind, double amount, String date, String fromName, Member from) {
        entries.add(new Entry(to.id, "agent".equals(kind), kind, amount, date, fromName, from.mobile));
    }

    /** Marks an order paid: the member's next submission of it goes through. */
    public synchronized void markPaid(String orderNo) {
        for (Order order : orders) {
            if (order.orderNo.equals(orderNo)) {
                order.paid = true;
            }
        }
    }

    public synchronized List<Order> orders(Member member) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.memberId.equals(member.id)) {
                list.add(order);
            }
        }
        return list;
    }

    public synchronized List<Loan> loans() {
        return new ArrayList<>(loans);
    }

    /** The balance of a member's account, or of its agent account. */
    public synchronized double balance(Member member, boolean agent) {
        double sum = 0;
        for (Entry entry : entries) {
            if (entry.memberId.equals(member.id) && entry.agent == agent) {
                sum += entry.amount;
            }
        }
        return Math.round(sum * 100) / 100.0;
    }

    // ---- routes

    static void install(final Backend backend) {
        final EarningsRoutes r = new EarningsRoutes(backend);
        synchronized (EarningsRoutes.class) {
            ALL.put(backend, r);
        }
        backend.route("/app/benefit/month", call -> r.month(backend.signedIn(call), false, "benefit", call));
        backend.route("/app/profit/month", call -> r.month(backend.signedIn(call), false, "award", call));
        backend.route("/app/agent/benefit/month", call -> r.month(r.agent(call), true, "agent", call));
        backend.route("/app/benefit/list", call -> r.benefitList(backend.signedIn(call), "benefit", call));
        backend.route("/app/agent/benefit/list", call -> r.benefitList(r.agent(call), "agent", call));
        backend.route("/app/withdraw/list", call -> r.withdrawList(backend.signedIn(call), false, call));
        backend.route("/app/agent/withdrawal/list", call -> r.withdrawList(r.agent(call), true, call));
        backend.route("/app/agent/withdrawal", call -> r.settle(r.agent(call), true, call));
        backend.route("/app/withdraw", call -> call.data.has("amount")
                ? r.withdraw(backend.signedIn(call), call) : r.settle(backend.signedIn(call), false, call));
        backend.route("/app/memberloan", call -> r.loan(backend.signedIn(call), call));
        // paid upgrades: a manual payment with its voucher, or the SMS-confirmed one (memberId, smsSeq)
        backend.route("/app/activt", call -> r.pay(call, "activt"));
        backend.route("/app/vip", call -> r.pay(call, "vip"));
        backend.route("/app/agent", call -> r.pay(call, "agent"));
        backend.route("/app/agent/invitationcode/buy", call -> r.pay(call, "buy_code"));
        backend.route("/app/recharge", call -> r.recharge(call));
        backend.route("/app/activt/sendCode", call -> r.sendPayCode(call, "activt"));
        backend.route("/app/vip/activate/sendCode", call -> r.sendPayCode(call, "vip"));
        backend.route("/app/agent/activate/sendCode", call -> r.sendPayCode(call, "agent"));
        backend.route("/app/agent/invitationcode/purchase/sendCode", call -> r.sendPayCode(call, "buy_code"));
        // pay by QR code: the address of the order to pay
        backend.route("/app/activt/new", call -> r.qrCode(call, "activt"));
        backend.route("/app/vip/activate/new", call -> r.qrCode(call, "vip"));
        backend.route("/app/agent/activate/new", call -> r.qrCode(call, "agent"));
        backend.route("/app/agent/invitationcode/purchase/new", call -> r.qrCode(call, "buy_code"));
    }

    /** The member whose agent account agent_id names ("A" + member id). */
    Member agent(Backend.Call call) throws Backend.Refused {
        String agentId = call.str("agent_id");
        Member member = agentId.startsWith("A") ? backend.memberById(agentId.substring(1)) : null;
        if (member == null) {
            throw new Backend.Refused("代理商不存在");
        }
        return member;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private synchronized JsonObject month(Member member, boolean agent, String kind, Backend.Call call) {
        String prefix = String.format(Locale.US, "%s-%02d", call.str("year"), Integer.parseInt(call.str("month")));
        double[] days = new double[32];
        double all = 0;
        double month = 0;
        for (Entry entry : entries) {
            if (entry.memberId.equals(member.id) && entry.agent == agent && entry.kind.equals(kind)) {
                all += entry.amount;
                if (entry.date.startsWith(prefix)) {
                    month += entry.amount;
                    days[Integer.parseInt(entry.date.substring(8, 10))] += entry.amount;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int day = 1; day < days.length; day++) {
            if (days[day] != 0) {
                JsonObject item = new JsonObject();
                item.addProperty("day", String.valueOf(day));
                item.addProperty("amount", money(days[day]));
                list.add(item);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("allIncome", all);
        json.addProperty("balance", balance(member, agent));
        json.addProperty("monthIncome", month);
        JsonObject answer = Backend.okJson("", json);
        answer.add("obj", list);
        return answer;
    }

    private static <T> List<T> page(List<T> all, Backend.Call call) {
        int page = call.str("page_no").isEmpty() ? 1 : Integer.parseInt(call.str("page_no"));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private synchronized JsonObject benefitList(Member member, String kind, Backend.Call call) {
        String day = String.format(Locale.US, "%s-%02d-%02d", call.str("year"),
                Integer.parseInt(call.str("month")), Integer.parseInt(call.str("day")));
        List<Entry> found = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.memberId.equals(member.id) && entry.kind.equals(kind) && entry.date.startsWith(day)) {
                found.add(entry);
            }
        }
        JsonArray list = new JsonArray();
        for (Entry entry : page(found, call)) {
            JsonObject item = new JsonObject();
            item.addProperty("name", entry.name);
            item.addProperty("mobile", entry.mobile);
            item.addProperty("createDate", entry.date);
            item.addProperty("amount", money(entry.amount));
            list.add(item);
        }
        return Backend.okObj("", list);
    }

    private synchronized JsonObject withdrawList(Member member, boolean agent, Backend.Call call) {
        List<Entry> found = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.memberId.equals(member.id) && entry.agent == agent && entry.amount < 0) {
                found.add(entry);
            }
        }
        JsonArray list = new JsonArray();
        for (Entry entry : page(found, call)) {
            JsonObject item = new JsonObject();
            item.addProperty("amount", money(-entry.amount));
            item.addProperty("name", entry.name);
            item.addProperty("createDate", entry.date);
            item.addProperty("state", "处理中");
            list.add(item);
        }
        return Backend.okObj("", list);
    }

    /** Settles the whole balance of an account to the payment QR code uploaded with the request. */
    synchronized JsonObject settle(Member member, boolean agent, Backend.Call call) throws Backend.Refused {
        if (call.file == null || call.file.length == 0) {
            throw new Backend.Refused("请上传付款二维码");
        }
        double balance = balance(member, agent);
        if (balance <= 0) {
            throw new Backend.Refused("暂无可结算的分润");
        }
        entries.add(new Entry(member.id, agent, "settle", -balance, now(), "分润结算", member.mobile));
        member.addCapital(Capital.PROFIT, balance, Capital.PENDING, "", "");
        return Backend.ok("结算申请已提交");
    }

    /** Withdraws the amount asked from the member's account to one of its cards. */
    synchronized JsonObject withdraw(Member member, Backend.Call call) throws Backend.Refused {
        double amount;
        try {
            amount = Double.parseDouble(call.str("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Backend.Refused("请输入正确的提现金额");
        }
        if (amount > balance(member, false)) {
            throw new Backend.Refused("余额不足");
        }
        String card = cardName(member, call.str("card_id"));
        entries.add(new Entry(member.id, false, "withdraw", -amount, now(), card, member.mobile));
        member.addCapital(Capital.WITHDRAW, amount, Capital.PENDING, "", call.str("card_id"));
        return Backend.ok("提现申请已提交");
    }

    /** What a member's card is called in its records; refused when the card isn't the member's. */
    private static String cardName(Member member, String cardId) throws Backend.Refused {
        Card card = member.card(cardId);
        if (card == null) {
            throw new Backend.Refused("请选择银行卡");
        }
        return card.bankName + "(" + card.tail() + ")";
    }

    static JsonObject rates() {
        JsonObject rate = new JsonObject();
        String[] order = {"first", "second", "three", "four"};
        for (int type = 1; type <= 4; type++) {
            rate.addProperty(order[type - 1] + "InviteCodeAmount", String.valueOf(CODE_PRICE[type]));
            rate.addProperty(order[type - 1] + "AgentAmount", String.valueOf(AGENT_PRICE[type]));
        }
        rate.addProperty("inviteCodeAmount", String.valueOf(ACTIVATE_PRICE));
        rate.addProperty("vipAmount", String.valueOf(VIP_PRICE));
        return Backend.okObj("", rate);
    }

    private synchronized JsonObject loan(Member member, Backend.Call call) throws Backend.Refused {
        double money;
        try {
            money = Double.parseDouble(call.str("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            throw new Backend.Refused("请输入正确的贷款金额");
        }
        if (call.file == null || call.file.length == 0) {
            throw new Backend.Refused("请上传贷款资料");
        }
        loans.add(new Loan(member.id, call.str("money"), call.str("remark"), call.file.length));
        return Backend.ok("申请已提交");
    }

    // ---- payments

    private Member payer(Backend.Call call) throws Backend.Refused {
        if (call.data.has("agent_id") && !call.data.has("member_id") && !call.data.has("memberId")) {
            return agent(call);
        }
        Member member = backend.memberById(call.data.has("memberId") ? call.str("memberId") : call.str("member_id"));
        if (member == null) {
            throw new Backend.Refused("请先登录");
        }
        return member;
    }

    /** The price of an order of this kind: an agent's from the request's agent type, invite codes' from the count
     *  and the member's agent type. */
    private static String price(String kind, Member member, Backend.Call call) {
        int type = call.str("agentType").isEmpty() ? 1 : Integer.parseInt(call.str("agentType"));
        type = Math.max(1, Math.min(4, type));
        switch (kind) {
            case "activt":
                return String.valueOf(ACTIVATE_PRICE);
            case "vip":
                return String.valueOf(VIP_PRICE);
            case "recharge":
                return call.str("amount");
            case "agent":
                int agentType = call.str("agent_type").isEmpty() ? type : Integer.parseInt(call.str("agent_type"));
                return String.valueOf(AGENT_PRICE[Math.max(1, Math.min(4, agentType))]);
            default:
                int count = call.str("count").isEmpty() ? 1 : Integer.parseInt(call.str("count"));
                return String.valueOf(count * CODE_PRICE[Math.max(1, Math.min(4, member.agentType))]);
        }
    }

    /** The member's open order of this kind and amount (however written), or a new one. */
    synchronized Order order(Member member, String kind, String amount) {
        for (Order order : orders) {
            if (order.memberId.equals(member.id) && order.kind.equals(kind)
                    && new BigDecimal(order.amount).compareTo(new BigDecimal(amount)) == 0 && !order.done) {
                return order;
            }
        }
        Order order = new Order(String.format(Locale.US, "P%06d", nextOrder++), member.id, kind, amount);
        orders.add(order);
        return order;
    }

    private JsonObject orderJson(Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("orderNo", order.orderNo);
        json.addProperty("amount", order.amount);
        json.addProperty("qrCode", backend.host() + Backend.PREFIX + "/pay/" + order.orderNo);
        return json;
    }

    synchronized JsonObject sendPayCode(Backend.Call call, String kind) throws Backend.Refused {
        Member member = payer(call);
        Order order = order(member, kind, price(kind, member, call));
        backend.issueCode("pay:" + kind, member.mobile);
        return Backend.okJson("验证码已发送", orderJson(order));
    }

    synchronized JsonObject qrCode(Backend.Call call, String kind) throws Backend.Refused {
        Member member = payer(call);
        return Backend.okJson("请扫码支付", orderJson(order(member, kind, price(kind, member, call))));
    }

    /** A recharge of the amount asked from one of the member's cards: an order like the others. */
    synchronized JsonObject recharge(Backend.Call call) throws Backend.Refused {
        double amount;
        try {
            amount = Double.parseDouble(call.str("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Backend.Refused("请输入正确的充值金额");
        }
        cardName(payer(call), call.str("card_id"));
        return pay(call, "recharge");
    }

    /** Goes through only for an order marked paid; the SMS-confirmed form checks its code first and takes the
     *  order of the amount it sends. */
    synchronized JsonObject pay(Backend.Call call, String kind) throws Backend.Refused {
        Member member = payer(call);
        boolean sms = call.data.has("smsSeq");
        if (sms) {
            backend.checkCode("pay:" + kind, member.mobile, call.str("smsSeq"));
        }
        Order order = order(member, kind, sms ? call.str("amount") : price(kind, member, call));
        if (!order.paid) {
            throw new Backend.Refused("订单" + order.orderNo + "未支付，请完成支付后再提交");
        }
        order.done = true;
        if ("recharge".equals(kind)) {
            entries.add(new Entry(member.id, false, "recharge", Double.parseDouble(order.amount), now(), "充值", member.mobile));
        }
        member.addCapital(CAPITAL_TYPES[Arrays.asList(KINDS).indexOf(kind)], Double.parseDouble(order.amount),
                Capital.SUCCESS, "", call.str("card_id"));
        return sms ? Backend.okJson("支付成功", orderJson(order)) : Backend.ok("支付成功");
    }
}
