// Part of the backend stand-in (stubs/): the account (profile and head picture), the member's cards, the banks
// that cards can be bound with, the capital movements and the pay password.
package com.torvidex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class AccountRoutes {

    /** Deals a page of /app/capital/detail. */
    static final int PAGE_SIZE = 10;

    /** The banks: name, logo code, the channels its credit cards may use ("1" all, "2" single merchant, "3" landing). */
    private static final String[][] BANKS = {
            {"中国工商银行", "ICBC", "1"}, {"中国农业银行", "ABC", "1"}, {"中国银行", "BOC", "1"},
            {"中国建设银行", "CCB", "1"}, {"招商银行", "CMB", "1"}, {"交通银行", "BCOM", "2"},
            {"中国光大银行", "CEB", "3"}, {"浦发银行", "SPDB", "2"}, {"广发银行", "GDB", "1"},
            {"中国邮政储蓄银行", "PSBC", "1"}};

    static String bankPicture(String bankName) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(bankName)) {
                return "/static/bank/" + bank[1] + ".png";
            }
        }
        return "/static/bank/default.png";
    }

    /** The channels that credit cards of the bank may use; all for a bank not listed. */
    static String creditType(String bankName) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(bankName)) {
                return bank[2];
            }
        }
        return "1";
    }

    static void install(final Backend backend) {
        // Members that proved who they are (ID number, then SMS code) and may set their pay password once.
        final Set<String> verified = Collections.synchronizedSet(new HashSet<String>());

        backend.route("/app/account/findInfoById", call -> {
            Member member = member(backend, call.str("id"));
            JsonObject info = new JsonObject();
            info.addProperty("nickName", member.nickName);
            info.addProperty("capPhoto", member.capPhoto);
            info.addProperty("creditUsername", member.name);
            info.addProperty("refUser", referrer(backend, member));
            JsonObject json = new JsonObject();
            json.addProperty("refUser", referrer(backend, member));
            JsonObject answer = Backend.okObj("", info);
            answer.add("json", json);
            return answer;
        });
        backend.route("/app/account/saveUserInfo", call -> {
            Member member = member(backend, call.str("id"));
            String nickName = call.str("nick_name").trim();
            if (nickName.isEmpty()) {
                throw new Backend.Refused("请输入昵称");
            }
            if (nickName.length() > 16) {
                throw new Backend.Refused("昵称不能超过16个字");
            }
            member.nickName = nickName;
            if (call.file != null && call.file.length > 0) {
                String path = "/static/head/" + member.id + "_" + System.currentTimeMillis() + ".jpg";
                backend.file(path, call.file);
                member.capPhoto = path;
            }
            return Backend.ok("保存成功");
        });

        backend.route("/app/bankcardkft/list", call -> {
            Member member = backend.signedIn(call);
            JsonArray list = new JsonArray();
            synchronized (member) {
                for (Card card : member.cards) {
                    list.add(card.toJson());
                }
            }
            return Backend.okObj("", list);
        });
        // The banks that cards of a kind can be bound with, and the member's real name for the binding form.
        backend.route("/app/bankcardkft/info", call -> {
            Member member = backend.signedIn(call);
            boolean credit = Card.CREDIT.equals(call.str("custAccountCreditOrDebit"));
            JsonArray banks = new JsonArray();
            for (String[] bank : BANKS) {
                JsonObject item = new JsonObject();
                item.addProperty("bankname", bank[0]);
                item.addProperty("bankPicture", bankPicture(bank[0]));
                item.addProperty("type", credit ? bank[2] : "1");
                banks.add(item);
            }
            JsonObject json = new JsonObject();
            json.addProperty("name", member.name);
            json.addProperty("idno", member.idNo);
            JsonObject answer = Backend.okObj("", banks);
            answer.add("json", json);
            return answer;
        });
        backend.route("/app/bankcardkft/modify", call -> {
            Card card = backend.cardById(call.str("card_id"));
            if (card == null) {
                throw new Backend.Refused("银行卡不存在");
            }
            String bankName = call.str("bank_name").trim();
            if (bankName.isEmpty()) {
                throw new Backend.Refused("请选择所属银行名称");
            }
            if (card.isCredit()) {
                String startDay = day(call.str("start_day"), "账单日");
                String endDay = day(call.str("end_day"), "还款日");
                String cvn2 = call.str("cvn2");
                if (!cvn2.matches("\\d{3}")) {
                    throw new Backend.Refused("请输入3位cvn2码");
                }
                String expired = call.str("expired");
                if (!expired.matches("(0[1-9]|1[0-2])\\d{2}")) {
                    throw new Backend.Refused("有效期格式不正确");
                }
                card.startDay = startDay;
                card.endDay = endDay;
                card.cvn2 = cvn2;
                card.expiredTime = expired;
                card.merchantType = creditType(bankName);
            }
            card.bankName = bankName;
            card.bankPicture = bankPicture(bankName);
            return Backend.ok("修改成功");
        });

        // The member's capital movements, newest first, a page at a time, optionally of one type and one card.
        backend.route("/app/capital/detail", call -> {
            Member member = backend.signedIn(call);
            int page = call.str("page_no").isEmpty() ? 1 : Integer.parseInt(call.str("page_no"));
            String type = call.str("type");
            String cardId = call.str("card_id");
            List<Capital> matching = new ArrayList<>();
            synchronized (member) {
                for (int i = member.capital.size() - 1; i >= 0; i--) {
                    Capital movement = member.capital.get(i);
                    if ((type.isEmpty() || String.valueOf(movement.type).equals(type))
                            && (cardId.isEmpty() || movement.cardId.equals(cardId))) {
                        matching.add(movement);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
                list.add(matching.get(i).toJson());
            }
            return Backend.okObj("", list);
        });

        // Setting the pay password: the member's ID number, then the SMS code sent to its mobile, then the password.
        backend.route("/app/payPassword/verify", call -> {
            Member member = backend.signedIn(call);
            verified.remove(member.id);
            if (member.idNo.isEmpty()) {
                throw new Backend.Refused("请先完成实名认证");
            }
            if (!member.idNo.equalsIgnoreCase(call.str("id_no"))) {
                throw new Backend.Refused("身份证号与实名认证信息不一致");
            }
            backend.issueCode("payPassword", member.mobile);
            return Backend.ok("验证码已发送");
        });
        backend.route("/app/payPassword/code/verify", call -> {
            Member member = backend.signedIn(call);
            backend.checkCode("payPassword", member.mobile, call.str("code"));
            verified.add(member.id);
            return Backend.ok("验证成功");
        });
        backend.route("/app/payPassword/install", call -> {
            Member member = backend.signedIn(call);
            if (!verified.contains(member.id)) {
                throw new Backend.Refused("请先验证身份");
            }
            String password = call.str("new_pass");
            if (!password.matches("\\d{6}")) {
                throw new Backend.Refused("交易密码应为6位数字");
            }
            if (!password.equals(call.str("comfirm_pass"))) {
                throw new Backend.Refused("两次密码不一致");
            }
            member.payPassword = password;
            verified.remove(member.id);
            return Backend.ok("交易密码设置成功");
        });
        // The pay password check before a payment or a card change (PasswordUtils).
        backend.route("/app/payPassword/validate", call -> {
            Member member = backend.signedIn(call);
            if (member.payPassword == null) {
                throw new Backend.Refused("请先设置交易密码");
            }
            if (!member.payPassword.equals(call.str("pay_password"))) {
                throw new Backend.Refused("交易密码错误");
            }
            return Backend.ok("交易密码正确");
        });
    }

    private static Member member(Backend backend, String id) throws Backend.Refused {
        Member member = backend.memberById(id);
        if (member == null) {
            throw new Backend.Refused("请先登录");
        }
        return member;
    }

    /** Who brought the member in: its nick name, or its mobile; "" when nobody did. */
    private static String referrer(Backend backend, Member member) {
        if (member.referrerCode.isEmpty()) {
            return "";
        }
        synchronized (backend) {
            for (Member other : backend.membersById.values()) {
                if (other.inviteCode.equals(member.referrerCode)) {
                    return other.nickName.isEmpty() ? other.mobile : other.nickName;
                }
            }
        }
        return "";
    }

    private static String day(String value, String what) throws Backend.Refused {
        if (value.matches("\\d{1,2}")) {
            int day = Integer.parseInt(value);
            if (day >= 1 && day <= 31) {
                return String.valueOf(day);
            }
        }
        throw new Backend.Refused(what + "应为1～31");
    }
}
