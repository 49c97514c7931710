// Part of the backend stand-in (stubs/): the certification centre's real name (the SDK's order and its
// result), card binding (a deposit card with its SMS confirm, a credit card at once), closing a plan, the agents'
// invite codes and their QR pictures, the quick-pay answer of the payment pages, the upgrade pages' rate figures
// and the state that a paid upgrade leaves. Payments are billing: the quick-pay answer only describes the order,
// which stays unpaid until a test marks it paid (EarningsRoutes.markPaid).
package com.torvidex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each Backend gets one CardRoutes through install, which keeps it in a weak map so that tests can
 * reach it with of, and registers its handlers by path. Several paths are wrapped rather than
 * replaced: install reads the handler already registered with routeOf, and the new handler calls
 * it first and then adds fields to its answer or changes the member afterwards. The same counter
 * numbers the certification orders ("UD…") and the deposit-card binds ("B…"). A deposit card waits
 * in the pending map under its order number until confirm checks the SMS code, and only then joins
 * the member. Invite codes live in one list shared by all agents, and each code's QR picture is
 * served as a file under its qrCodePath.
 */
public class CardRoutes {

    /** An invite (activation) code owned by an agent. */
    public static class InviteCode {
        public final String id;
        public final String createDate;
        public final String invitationcode;
        /** "1" unused, "2" used. */
        public String isUsed = "1";
        public final String qrCodePath;
        transient final String agentMemberId;

        InviteCode(String id, String code, String agentMemberId) {
            this.id = id;
            this.invitationcode = code;
            this.agentMemberId = agentMemberId;
            this.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
            this.qrCodePath = "/static/code/" + code + ".png";
        }
    }

    /** A deposit card waiting for its SMS code. */
    private static class Pending {
        final String memberId;
        final Card card;

        Pending(String memberId, Card card) {
            this.memberId = memberId;
            this.card = card;
        }
    }

    private static final Map<Backend, CardRoutes> ALL = new java.util.WeakHashMap<>();
    private static final int PAGE_SIZE = 10;
    private static final String[] PAID_KINDS = {"/app/activt/new", "/app/vip/activate/new",
            "/app/agent/activate/new", "/app/agent/invitationcode/purchase/new"};

    private final Backend backend;
    private final Map<String, Pending> pending = new HashMap<>();
    private final List<InviteCode> codes = new ArrayList<>();
    private int nextOrder = 1;

    private CardRoutes(Backend backend) {
        this.backend = backend;
    }

    /** The routes of this backend, for tests (invite codes). */
    public static synchronized CardRoutes of(Backend backend) {
        return ALL.get(backend);
    }

    /** Gives the agent n new unused invite codes and returns them. */
    public synchronized List<InviteCode> addInviteCodes(Member agent, int n) {
        List<InviteCode> added = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            InviteCode code = new InviteCode(String.valueOf(codes.size() + 1),
                    String.format(Locale.US, "C%s%03d", agent.id, codes.size() + 1), agent.id);
            codes.add(code);
            added.add(code);
            backend.file(code.qrCodePath, Backend.png(qrCode(code.invitationcode)));
        }
        return added;
    }

    /** Marks an unused invite code used, as a member activates with it; false when there is no such code. */
    synchronized boolean use(String code) {
        for (InviteCode own : codes) {
            if (own.invitationcode.equals(code) && "1".equals(own.isUsed)) {
                own.isUsed = "2";
                return true;
            }
        }
        return false;
    }

    /** The QR code of this text: black modules on white. */
    private static BufferedImage qrCode(String text) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        BufferedImage picture = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return picture;
    }

    static void install(final Backend backend) {
        final CardRoutes r = new CardRoutes(backend);
        synchronized (CardRoutes.class) {
            ALL.put(backend, r);
        }
        backend.route("/app/ud/basic", call -> r.udBasic());
        backend.route("/app/ud/callback", call -> r.realName(backend.signedIn(call), call));
        backend.route("/app/bankcardkft/registkft", call -> r.regist(backend.signedIn(call), call));
        backend.route("/app/bankcardkft/bindCardConfirm", call -> r.confirm(backend.signedIn(call), call));
        backend.route("/app/agent/invitationcode", call -> r.inviteCodes(call));
        backend.route("/app/cardbill/plan_close", call -> r.closePlan(call));
        backend.page("/fast/pay/yemadaiReturnPage", "<html><body><p>支付结果以订单状态为准</p></body></html>");
        // the upgrade pages' figures that the other parts' rate answer lacks: the VIP's original price and the
        // agents' shares (hundredths of a percent) by agent type
        final Backend.Route rate = backend.routeOf("/app/rate");
        backend.route("/app/rate", call -> {
            JsonObject answer = rate.handle(call);
            JsonObject obj = answer.getAsJsonObject("obj");
            obj.addProperty("vipPrimeAmount", "299");
            String[] order = {"first", "second", "three", "four"};
            for (int type = 1; type <= 4; type++) {
                obj.addProperty(order[type - 1] + "ShareAmount", String.valueOf(20 + 10 * type));
            }
            return answer;
        });
        // a paid upgrade that goes through: the member's state that /app/auth reports
        afterPaid(backend, "/app/activt", m -> m.grade = Math.max(m.grade, 1));
        afterPaid(backend, "/app/vip", m -> m.applyingVip = true);
        afterPaid(backend, "/app/agent", m -> m.applyingAgent = true);
        for (String path : PAID_KINDS) {
            final Backend.Route order = backend.routeOf(path);
            if (order != null) {
                backend.route(path, call -> r.quickPay(order, call));
            }
        }
    }

    private static void afterPaid(final Backend backend, String path, final java.util.function.Consumer<Member> change) {
        final Backend.Route paid = backend.routeOf(path);
        backend.route(path, call -> {
            JsonObject answer = paid.handle(call);
            Member member = backend.memberById(call.data.has("memberId") ? call.str("memberId") : call.str("member_id"));
            synchronized (member) {
                change.accept(member);
            }
            return answer;
        });
    }

    // ---- certification centre

    private synchronized JsonObject udBasic() {
        JsonObject json = new JsonObject();
        json.addProperty("no_order", String.format(Locale.US, "UD%08d", nextOrder++));
        json.addProperty("pub_key", "standin-pub-key");
        json.addProperty("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        json.addProperty("security_key", "standin-security-key");
        return Backend.okJson("", json);
    }

    private JsonObject realName(Member member, Backend.Call call) throws Backend.Refused {
        String name = call.str("id_name").trim();
        String idNo = call.str("id_number").trim();
        if (name.isEmpty()) {
            throw new Backend.Refused("请输入姓名");
        }
        if (!idNo.matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new Backend.Refused("身份证号格式不正确");
        }
        member.name = name;
        member.idNo = idNo.toUpperCase(Locale.US);
        member.face = true;
        return Backend.ok("实名认证通过");
    }

    // ---- cards

    private synchronized JsonObject regist(Member member, Backend.Call call) throws Backend.Refused {
        String type = call.str("custAccountCreditOrDebit");
        String cardNo = call.str("custBankAccountNo").replace(" ", "");
        String mobile = call.str("card_mobile").trim();
        if (member.idNo.isEmpty()) {
            throw new Backend.Refused("请先完成实名认证");
        }
        if (!call.str("custName").equals(member.name) || !call.str("custID").equalsIgnoreCase(member.idNo)) {
            throw new Backend.Refused("持卡人须为实名认证本人");
        }
        if (!cardNo.matches("\\d{12,19}")) {
            throw new Backend.Refused("银行卡号格式不正确");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.Refused("请输入正确的预留手机号");
        }
        if (call.str("bank_name").isEmpty()) {
            throw new Backend.Refused("请选择所属银行");
        }
        for (Card card : member.cards) {
            if (card.cardno.equals(cardNo)) {
                throw new Backend.Refused("该卡已绑定");
            }
        }
        if (Card.CREDIT.equals(type)) {
            Card card = new Card(Card.CREDIT, call.str("bank_name"), cardNo, mobile);
            card.cvn2 = call.str("cvn2");
            card.expiredTime = call.str("expired");
            card.startDay = call.str("start_day");
            card.endDay = call.str("end_day");
            if (!card.cvn2.matches("\\d{3}") || !card.expiredTime.matches("\\d{4}")) {
                throw new Backend.Refused("请输入正确的有效期和CVN2");
            }
            if (!day(card.startDay) || !day(card.endDay)) {
                throw new Backend.Refused("请输入1~31之间的账单日和还款日");
            }
            member.addCard(card);
            member.creditCard = true;
            return Backend.ok("绑卡成功");
        }
        if (!Card.DEPOSIT.equals(type)) {
            throw new Backend.Refused("银行卡类型不正确");
        }
        String orderNo = String.format(Locale.US, "B%08d", nextOrder++);
        pending.put(orderNo, new Pending(member.id, new Card(Card.DEPOSIT, call.str("bank_name"), cardNo, mobile)));
        backend.issueCode("bindcard", mobile);
        JsonObject json = new JsonObject();
        json.addProperty("orderNo", orderNo);
        return Backend.okJson("验证码已发送", json);
    }

    private static boolean day(String day) {
        return day.matches("\\d{1,2}") && Integer.parseInt(day) >= 1 && Integer.parseInt(day) <= 31;
    }

    private synchronized JsonObject confirm(Member member, Backend.Call call) throws Backend.Refused {
        Pending bind = pending.get(call.str("orderNo"));
        if (bind == null || !bind.memberId.equals(member.id)) {
            throw new Backend.Refused("订单不存在");
        }
        backend.checkCode("bindcard", bind.card.mobile, call.str("smsCode"));
        pending.remove(call.str("orderNo"));
        member.addCard(bind.card);
        member.depositCard = true;
        return Backend.ok("绑卡成功");
    }

    // ---- plans (RepayRoutes holds them)

    /** Closes (is_close 1) or reopens (0) a plan; a finished plan stays as it is. */
    private JsonObject closePlan(Backend.Call call) throws Backend.Refused {
        List<Member> members;
        synchronized (backend) {
            members = new ArrayList<>(backend.membersById.values());
        }
        Plan plan = null;
        for (Member member : members) {
            for (Plan own : backend.repay.plans(member)) {
                if (own.id.equals(call.str("card_set_id"))) {
                    plan = own;
                }
            }
        }
        if (plan == null) {
            throw new Backend.Refused("还款计划不存在");
        }
        synchronized (plan) {
            if (plan.complete()) {
                throw new Backend.Refused("还款计划已完成");
            }
            plan.isClose = "1".equals(call.str("is_close")) ? 1 : 0;
        }
        return Backend.ok(plan.isClose == 1 ? "还款计划已关闭" : "还款计划已开启");
    }

    // ---- invite codes and quick pay

    private synchronized JsonObject inviteCodes(Backend.Call call) throws Backend.Refused {
        Member agent = null;
        synchronized (backend) {
            for (Member member : backend.membersById.values()) {
                if (!call.str("agent_id").isEmpty() && call.str("agent_id").equals(member.agentId)) {
                    agent = member;
                }
            }
        }
        if (agent == null) {
            throw new Backend.Refused("您还不是代理");
        }
        int page = call.str("page_no").isEmpty() ? 1 : Integer.parseInt(call.str("page_no"));
        List<InviteCode> own = new ArrayList<>();
        for (InviteCode code : codes) {
            if (code.agentMemberId.equals(agent.id)) {
                own.add(code);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(own.size(), page * PAGE_SIZE); i++) {
            list.add(Backend.tree(own.get(i)));
        }
        return Backend.okObj("", list);
    }

    /** The payment pages' type "1" (quick pay with a card): the order of the route it wraps, with what the
     *  quick-pay page needs. Any other type is answered by that route alone. */
    private JsonObject quickPay(Backend.Route order, Backend.Call call) throws Backend.Refused {
        if (!"1".equals(call.str("type"))) {
            return order.handle(call);
        }
        Member member = backend.memberById(call.data.has("memberId") ? call.str("memberId") : call.str("member_id"));
        if (member == null) {
            throw new Backend.Refused("请先登录");
        }
        Card card = member.card(call.str("cardId"));
        if (card == null) {
            throw new Backend.Refused("请先选择银行卡");
        }
        JsonObject answer = order.handle(call);
        JsonObject json = answer.getAsJsonObject("json");
        String orderNo = json.get("orderNo").getAsString();
        json.addProperty("url", "quickPay/" + orderNo);
        // the quick-pay page itself is billing: a plain page that takes no payment
        backend.page("/quickPay/" + orderNo, "<html><body><p>订单 " + orderNo + " 未支付：此处不收款</p></body></html>");
        json.addProperty("Amount", json.get("amount").getAsString());
        json.addProperty("bankCardNo", card.cardno);
        json.addProperty("OrderTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        json.addProperty("ReturnURL", call.str("returnUrl"));
        json.addProperty("signInfo", Integer.toHexString((orderNo + card.cardno).hashCode()));
        json.addProperty("subMerchantName", member.name);
        json.addProperty("defaultBankNumber", card.bankName);
        json.addProperty("Remark", "");
        json.addProperty("products", orderNo);
        json.addProperty("BillNo", orderNo);
        json.addProperty("AdviceURL", call.str("returnUrl"));
        json.addProperty("payType", "1");
        json.addProperty("MerNo", "STANDIN");
        json.addProperty("unionMerchantNo", "STANDIN");
        answer.addProperty("msg", "订单已生成，请完成支付");
        return answer;
    }
}
