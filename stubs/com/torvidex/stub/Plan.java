// Part of the backend stand-in (stubs/): a repayment plan that the server built and keeps. Each day of the plan
// is a period: the channel takes the period's consumptions from the card, then repays the period's amount to it.
// The channel runs nothing by itself: a signed plan's periods run only when a test calls run().
package com.torvidex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class Plan {

    public static class Period {
        /** The day, yyyy-MM-dd. */
        public final String day;
        /** Cents repaid to the card, and the cents of each consumption taken from it before. */
        public final long repay;
        public final long[] consumes;
        boolean done;

        Period(String day, long repay, long[] consumes) {
            this.day = day;
            this.repay = repay;
            this.consumes = consumes;
        }

        long consumed() {
            long sum = 0;
            for (long consume : consumes) {
                sum += consume;
            }
            return sum;
        }

        String consumeTime(int index) {
            return String.format("%s %02d:00", day, 9 + 3 * index);
        }

        String repayTime() {
            return day + " 18:00";
        }
    }

    public final String id;
    public final Member member;
    public final Card card;
    /** The repayment channel: "2", "3" or "5". */
    public final String channel;
    public final String startDate;
    public final String endDate;
    /** Cents to repay, and the fee in cents: all that is consumed less the amount. */
    public final long amount;
    public final long fee;
    public final List<Period> periods;
    /** Confirmed through its channel's signing. */
    public boolean signed;
    /** The signing's billing: unpaid unless a test marks it paid. */
    public boolean paid;
    public int isClose;
    /** The sequence of the SMS code sent for the signing, while one is outstanding. */
    String smsSeq;

    Plan(String id, Member member, Card card, String channel, long amount, List<Period> periods) {
        this.id = id;
        this.member = member;
        this.card = card;
        this.channel = channel;
        this.amount = amount;
        this.periods = periods;
        this.startDate = periods.get(0).day;
        this.endDate = periods.get(periods.size() - 1).day;
        long consumed = 0;
        for (Period period : periods) {
            consumed += period.consumed();
        }
        this.fee = consumed - amount;
    }

    /** The channel runs the next periods of the signed plan: their consumptions, then their repayments. */
    public synchronized void run(int count) {
        if (!signed) {
            throw new IllegalStateException("plan " + id + " is not signed");
        }
        for (Period period : periods) {
            if (count > 0 && !period.done) {
                period.done = true;
                count--;
                for (long consume : period.consumes) {
                    member.addCapital(Capital.CONSUME, consume / 100.0, Capital.SUCCESS, "", card.id);
                }
                member.addCapital(Capital.REPAY, period.repay / 100.0, Capital.SUCCESS, "", card.id);
            }
        }
    }

    synchronized boolean complete() {
        return periods.get(periods.size() - 1).done;
    }

    /** As the app's RepayPlan. */
    synchronized JsonObject summary() {
        long repaid = 0;
        long repaidFee = 0;
        int done = 0;
        for (Period period : periods) {
            if (period.done) {
                repaid += period.repay;
                repaidFee += period.consumed() - period.repay;
                done++;
            }
        }
        Period next = done < periods.size() ? periods.get(done) : null;
        JsonObject plan = new JsonObject();
        plan.addProperty("id", id);
        plan.addProperty("cardName", card.bankName);
        plan.addProperty("cardNo", card.cardno);
        plan.addProperty("bankAbbr", card.bankAbbr);
        plan.addProperty("bankPicture", card.bankPicture);
        plan.addProperty("bankCodeList", channel);
        plan.addProperty("currentMoney", next == null ? "0.00" : yuan(next.repay));
        plan.addProperty("currentTime", next == null ? "" : next.repayTime());
        plan.addProperty("currentPeriod", Math.min(done + 1, periods.size()));
        plan.addProperty("period", periods.size());
        plan.addProperty("statementState", next == null ? 2 : 1);
        plan.addProperty("isClose", isClose);
        plan.addProperty("statementMoney", amount / 100.0);
        plan.addProperty("statementFee", fee / 100.0);
        plan.addProperty("repayMoney", repaid / 100.0);
        plan.addProperty("repayFee", repaidFee / 100.0);
        plan.addProperty("startDate", startDate);
        plan.addProperty("endDate", endDate);
        return plan;
    }

    /** The periods, each with its consumptions, as the app's RepayPlanDetails. */
    synchronized JsonArray details() {
        JsonArray items = new JsonArray();
        for (int i = 0; i < periods.size(); i++) {
            Period period = periods.get(i);
            JsonArray consumeBills = new JsonArray();
            for (int k = 0; k < period.consumes.length; k++) {
                JsonObject bill = new JsonObject();
                bill.addProperty("billMoney", yuan(period.consumes[k]));
                bill.addProperty("billTime", period.consumeTime(k));
                bill.addProperty("billState", period.done ? 2 : 1);
                consumeBills.add(bill);
            }
            JsonObject item = new JsonObject();
            item.addProperty("billMoney", yuan(period.repay));
            item.addProperty("creditMoney", yuan(period.consumed()));
            item.addProperty("billDuetime", String.valueOf(i + 1));
            item.addProperty("billTime", period.repayTime());
            item.addProperty("billState", period.done ? 3 : 2);
            item.add("consumeBills", consumeBills);
            items.add(item);
        }
        return items;
    }

    /** The capital movements of the periods run: type 1 the consumptions, type 2 the repayments (the app's Payment). */
    synchronized JsonArray movements(int type) {
        JsonArray movements = new JsonArray();
        for (Period period : periods) {
            if (!period.done) {
                continue;
            }
            if (type == 1) {
                for (int k = 0; k < period.consumes.length; k++) {
                    movements.add(movement(period.consumes[k], period.consumeTime(k)));
                }
            } else if (type == 2) {
                movements.add(movement(period.repay, period.repayTime()));
            }
        }
        return movements;
    }

    private JsonObject movement(long cents, String time) {
        JsonObject movement = new JsonObject();
        movement.addProperty("bankName", card.bankName);
        movement.addProperty("cardNo", card.cardno);
        movement.addProperty("bankAbbr", card.bankAbbr);
        movement.addProperty("amount", yuan(cents));
        movement.addProperty("createDate", time);
        movement.addProperty("state", "已成功");
        return movement;
    }

    static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }
}
