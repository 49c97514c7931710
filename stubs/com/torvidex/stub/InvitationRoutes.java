// Part of the backend stand-in (stubs/): invitations (referrals are made at registration by invite code),
// agents, agent statistics, notices with their read state, common questions, the service phone, feedback and
// the credit cards a bank offers.
package com.torvidex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * Holds, for each Backend, notices with the set of members who read each one, repayment bills and
 * feedback. install creates that state and must run first, since every helper looks it up and
 * locks on the backend object. Referrals are the members whose referrerCode equals the referrer's
 * inviteCode, newest first. The agent routes find the agent by agent_id and count its referrals
 * and their bills by month, or by day within the year and month asked; those answers also give the
 * month's length as json.day. Notices come newest first with status 1 until /app/notice/view
 * records the reader, then 2. Lists return pages of 10 rows, chosen by page_no counting from 1.
 */
public class InvitationRoutes {

    static final int PAGE_SIZE = 10;
    private static final String SERVICE_PHONE = "400-000-0000";
    private static final String SERVICE_QQ = "800000000";

    /** Common questions: {title, HTML content}. */
    private static final String[][] QUESTIONS = {
            {"如何邀请好友？", "<p>在“我的邀请”中点击邀请好友，把链接分享给好友；好友注册时填写您的邀请码即可。</p>"},
            {"如何查看邀请记录？", "<p>在“邀请记录”中可以看到您邀请的会员、注册时间及是否已激活。</p>"},
            {"还款失败怎么办？", "<p>请确认信用卡额度与储蓄卡余额充足后重新提交还款计划，或联系客服。</p>"}};

    /** Credit cards by bank code: {bank code, card id, name}. */
    private static final String[][] CARDS = {
            {"301290000007", "1", "交通银行标准信用卡"}, {"301290000007", "2", "交通银行Y-POWER卡"},
            {"310290000013", "3", "浦发银行梦卡"}, {"303100000006", "4", "光大银行阳光卡"},
            {"302100011000", "5", "中信银行颜卡"}};

    /** A notice as held: id, title, content, when it was issued. */
    public static class Notice {
        public final String id;
        public final String title;
        public final String content;
        public final long createdAt;

        Notice(String id, String title, String content, long createdAt) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.createdAt = createdAt;
        }
    }

    /** A repayment bill of a member, as the statistics count it. */
    static class Bill {
        final Member member;
        final long at;
        final float money;
        final boolean success;

        Bill(Member member, long at, float money, boolean success) {
            this.member = member;
            this.at = at;
            this.money = money;
            this.success = success;
        }
    }

    /** A feedback as received: the member, its text and how many pictures came with it. */
    public static class Feedback {
        public final String memberId;
        public final String text;
        public final int pictures;

        Feedback(String memberId, String text, int pictures) {
            this.memberId = memberId;
            this.text = text;
            this.pictures = pictures;
        }
    }

    private static class State {
        final List<Notice> notices = new ArrayList<>();
        final Map<String, Set<String>> readBy = new TreeMap<>();
        final List<Bill> bills = new ArrayList<>();
        final List<Feedback> feedback = new ArrayList<>();
    }

    private static final Map<Backend, State> STATES = Collections.synchronizedMap(new WeakHashMap<Backend, State>());

    private static State state(Backend backend) {
        return STATES.get(backend);
    }

    // ---- what the server holds, for the server's owner (and tests) to add to

    public static Notice addNotice(Backend backend, String title, String content) {
        synchronized (backend) {
            List<Notice> notices = state(backend).notices;
            Notice notice = new Notice(String.valueOf(notices.size() + 1), title, content, System.currentTimeMillis());
            notices.add(notice);
            return notice;
        }
    }

    /** Whether the member has opened the notice. */
    public static boolean isRead(Backend backend, Member member, String noticeId) {
        synchronized (backend) {
            Set<String> readers = state(backend).readBy.get(noticeId);
            return readers != null && readers.contains(member.id);
        }
    }

    public static void addBill(Backend backend, Member member, long at, float money, boolean success) {
        synchronized (backend) {
            state(backend).bills.add(new Bill(member, at, money, success));
        }
    }

    public static List<Feedback> feedback(Backend backend) {
        synchronized (backend) {
            return new ArrayList<>(state(backend).feedback);
        }
    }

    static void install(final Backend backend) {
        STATES.put(backend, new State());
        addNotice(backend, "欢迎使用", "感谢您注册成为平台会员，绑定信用卡后即可制定还款计划。");

        backend.route("/app/referral", call -> {
            JsonObject json = new JsonObject();
            json.addProperty("title", "邀请您一起用信用卡智能还款");
            json.addProperty("cont", "注册时填写我的邀请码，一起享受智能还款服务。");
            json.addProperty("url", "/wap/invite/quick");
            return Backend.okJson("", json);
        });
        backend.page("/wap/invite/quick", "<html><body><h3>邀请注册</h3>"
                + "<p>下载应用并在注册时填写邀请人的邀请码。</p></body></html>");
        backend.route("/app/referral/list", call ->
                Backend.okObj("", page(referralRows(backend, backend.signedIn(call)), call)));
        backend.route("/app/agent/referral/list", call ->
                Backend.okObj("", page(referralRows(backend, agent(backend, call)), call)));
        backend.route("/app/agent/list", call -> {
            Member agent = agent(backend, call);
            String province = call.str("privice_id");
            String city = call.str("city_id");
            JsonArray rows = new JsonArray();
            for (Member member : referrals(backend, agent)) {
                if (member.agentId.isEmpty()
                        || !province.isEmpty() && !province.equals(String.valueOf(member.provinceId))
                        || !city.isEmpty() && !city.equals(String.valueOf(member.cityId))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("name", member.name);
                row.addProperty("mobile", member.mobile);
                row.addProperty("region", member.region);
                row.addProperty("regTime", format(member.registeredAt, "yyyy-MM-dd HH:mm:ss"));
                row.addProperty("position", member.position == null ? "" : member.position);
                rows.add(row);
            }
            return Backend.okObj("", page(rows, call));
        });

        backend.route("/app/agent/statistics", call -> {
            Member agent = agent(backend, call);
            TreeSet<String> months = new TreeSet<>(Collections.reverseOrder());
            for (Member member : referrals(backend, agent)) {
                months.add(format(member.registeredAt, "yyyy-MM"));
            }
            synchronized (backend) {
                for (Bill bill : state(backend).bills) {
                    if (agent.inviteCode.equals(bill.member.referrerCode)) {
                        months.add(format(bill.at, "yyyy-MM"));
                    }
                }
            }
            JsonArray rows = new JsonArray();
            for (String month : months) {
                JsonObject row = new JsonObject();
                row.addProperty("year", month.substring(0, 4));
                row.addProperty("month", String.valueOf(Integer.parseInt(month.substring(5))));
                row.addProperty("agentId", agent.agentId);
                rows.add(row);
            }
            return Backend.okObj("", rows);
        });
        backend.route("/app/agent/statistics/register", call -> {
            Member agent = agent(backend, call);
            Calendar month = month(call);
            TreeMap<Integer, int[]> days = new TreeMap<>();
            for (Member member : referrals(backend, agent)) {
                int day = dayIn(month, member.registeredAt);
                if (day > 0) {
                    int[] counts = days.computeIfAbsent(day, d -> new int[3]);
                    counts[Math.min(Math.max(member.grade, 0), 2)]++;
                }
            }
            JsonArray rows = new JsonArray();
            for (Map.Entry<Integer, int[]> day : days.entrySet()) {
                int[] counts = day.getValue();
                JsonObject row = new JsonObject();
                row.addProperty("createDate", date(month, day.getKey()));
                row.addProperty("allNumber", counts[0] + counts[1] + counts[2]);
                row.addProperty("grade0Number", counts[0]);
                row.addProperty("grade1Number", counts[1]);
                row.addProperty("grade2Number", counts[2]);
                rows.add(row);
            }
            return withDays(Backend.okObj("", rows), month);
        });
        backend.route("/app/agent/statistics/bill", call -> {
            Member agent = agent(backend, call);
            Calendar month = month(call);
            TreeMap<Integer, JsonObject> days = new TreeMap<>();
            synchronized (backend) {
                for (Bill bill : state(backend).bills) {
                    int day = dayIn(month, bill.at);
                    if (day <= 0 || !agent.inviteCode.equals(bill.member.referrerCode)) {
                        continue;
                    }
                    JsonObject row = days.computeIfAbsent(day, d -> {
                        JsonObject empty = new JsonObject();
                        empty.addProperty("createDate", date(month, d));
                        for (String key : new String[]{"billAllNumber", "billMoney", "grade1Money", "grade2Money",
                                "billSuccessNumber", "billSuccessMoney", "billFailNumber", "billFailMoney",
                                "billSuccessGrade1Number", "billSuccessGrade2Number",
                                "billFailGrade1Number", "billFailGrade2Number"}) {
                            empty.addProperty(key, 0);
                        }
                        return empty;
                    });
                    String outcome = bill.success ? "Success" : "Fail";
                    add(row, "billAllNumber", 1);
                    add(row, "billMoney", bill.money);
                    add(row, "bill" + outcome + "Number", 1);
                    add(row, "bill" + outcome + "Money", bill.money);
                    if (bill.member.grade == 1 || bill.member.grade == 2) {
                        add(row, "grade" + bill.member.grade + "Money", bill.money);
                        add(row, "bill" + outcome + "Grade" + bill.member.grade + "Number", 1);
                    }
                }
            }
            JsonArray rows = new JsonArray();
            for (JsonObject row : days.values()) {
                rows.add(row);
            }
            return withDays(Backend.okObj("", rows), month);
        });

        backend.route("/app/notice", call -> {
            Member member = backend.signedIn(call);
            JsonArray rows = new JsonArray();
            synchronized (backend) {
                List<Notice> notices = state(backend).notices;
                for (int i = notices.size() - 1; i >= 0; i--) {
                    Notice notice = notices.get(i);
                    JsonObject row = new JsonObject();
                    row.addProperty("id", notice.id);
                    row.addProperty("title", notice.title);
                    row.addProperty("content", notice.content);
                    row.addProperty("createDate", format(notice.createdAt, "yyyy-MM-dd HH:mm"));
                    row.addProperty("status", isRead(backend, member, notice.id) ? 2 : 1);
                    rows.add(row);
                }
            }
            return Backend.okObj("", page(rows, call));
        });
        backend.route("/app/notice/view", call -> {
            Member member = backend.signedIn(call);
            synchronized (backend) {
                State state = state(backend);
                for (Notice notice : state.notices) {
                    if (notice.id.equals(call.str("notice_id"))) {
                        state.readBy.computeIfAbsent(notice.id, id -> new HashSet<>()).add(member.id);
                        return Backend.ok("已读");
                    }
                }
            }
            throw new Backend.Refused("消息不存在");
        });

        backend.route("/app/question", call -> {
            JsonArray rows = new JsonArray();
            for (String[] question : QUESTIONS) {
                JsonObject row = new JsonObject();
                row.addProperty("title", question[0]);
                row.addProperty("content", question[1]);
                rows.add(row);
            }
            return Backend.okObj("", rows);
        });
        backend.route("/app/telphone", call -> {
            JsonObject json = new JsonObject();
            json.addProperty("telphone", SERVICE_PHONE);
            json.addProperty("qq", SERVICE_QQ);
            return Backend.okJson("", json);
        });
        backend.route("/app/feedback", call -> {
            Member member = backend.memberById(text(call, "memberId"));
            if (member == null) {
                throw new Backend.Refused("请先登录");
            }
            String text = text(call, "cont").trim();
            if (text.isEmpty()) {
                throw new Backend.Refused("请输入您要反馈的信息");
            }
            int pictures = 0;
            while (call.parts.containsKey("files" + (pictures + 1))) {
                pictures++;
            }
            synchronized (backend) {
                state(backend).feedback.add(new Feedback(member.id, text, pictures));
            }
            return Backend.ok("感谢您的反馈");
        });

        backend.route("/app/creditcard/list", call -> {
            JsonArray rows = new JsonArray();
            for (String[] card : CARDS) {
                if (card[0].equals(call.str("bank_id"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", card[1]);
                    row.addProperty("cardName", card[2]);
                    row.addProperty("cardPicture", "/creditcard/" + card[0] + "_" + card[1] + ".png");
                    rows.add(row);
                }
            }
            return Backend.okObj("", rows);
        });
    }

    // ---- helpers

    private static String text(Backend.Call call, String part) {
        byte[] value = call.parts.get(part);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** The agent that the request's agent_id names. */
    private static Member agent(Backend backend, Backend.Call call) throws Backend.Refused {
        String agentId = call.str("agent_id");
        synchronized (backend) {
            for (Member member : backend.membersById.values()) {
                if (!agentId.isEmpty() && agentId.equals(member.agentId)) {
                    return member;
                }
            }
        }
        throw new Backend.Refused("您还不是代理");
    }

    /** The members who registered with this member's invite code, newest first. */
    private static List<Member> referrals(Backend backend, Member referrer) {
        List<Member> members = new ArrayList<>();
        synchronized (backend) {
            for (Member member : backend.membersById.values()) {
                if (referrer.inviteCode.equals(member.referrerCode)) {
                    members.add(member);
                }
            }
        }
        members.sort((a, b) -> Long.compare(b.registeredAt, a.registeredAt));
        return members;
    }

    private static JsonArray referralRows(Backend backend, Member referrer) {
        JsonArray rows = new JsonArray();
        for (Member member : referrals(backend, referrer)) {
            JsonObject row = new JsonObject();
            row.addProperty("name", member.name);
            row.addProperty("mobile", member.mobile);
            row.addProperty("activity", member.grade > 0);
            row.addProperty("regTime", format(member.registeredAt, "yyyy-MM-dd"));
            rows.add(row);
        }
        return rows;
    }

    /** The page that page_no (from 1) names, PAGE_SIZE rows a page. */
    private static JsonArray page(JsonArray rows, Backend.Call call) {
        String pageNo = call.str("page_no");
        int page = pageNo.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pageNo));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            result.add(rows.get(i));
        }
        return result;
    }

    /** The first moment of the month that year and month name. */
    private static Calendar month(Backend.Call call) throws Backend.Refused {
        try {
            Calendar month = Calendar.getInstance();
            month.clear();
            month.set(Integer.parseInt(call.str("year")), Integer.parseInt(call.str("month")) - 1, 1);
            return month;
        } catch (NumberFormatException e) {
            throw new Backend.Refused("请选择统计月份");
        }
    }

    /** The day of the month (from 1) that the moment falls on, or 0 when it falls outside the month. */
    private static int dayIn(Calendar month, long at) {
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(at);
        return when.get(Calendar.YEAR) == month.get(Calendar.YEAR) && when.get(Calendar.MONTH) == month.get(Calendar.MONTH)
                ? when.get(Calendar.DAY_OF_MONTH) : 0;
    }

    private static String date(Calendar month, int day) {
        return String.format(Locale.ROOT, "%04d-%02d-%02d 00:00:00", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
    }

    /** Adds the month's number of days, the length of the chart's x axis, as json.day. */
    private static JsonObject withDays(JsonObject answer, Calendar month) {
        JsonObject json = new JsonObject();
        json.addProperty("day", month.getActualMaximum(Calendar.DAY_OF_MONTH));
        answer.add("json", json);
        return answer;
    }

    private static void add(JsonObject row, String key, float amount) {
        row.addProperty(key, row.get(key).getAsFloat() + amount);
    }

    private static String format(long at, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(at));
    }
}
