// Part of the backend stand-in (stubs/): the core's endpoints - the version check and its apk download, the home
// page's carousel (placeholder pictures) and notices, a member's auth state, account data and unread count, and
// account activation by code.
package com.torvidex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;

public class CoreRoutes {

    /** Where the apk of a release is served: downUrl + "zhidaihuan_" + version + ".apk". */
    public static final String DOWN_URL = "/download/";

    private final Backend backend;
    private int version = 1;
    private String versionDes = "";
    /** Whether the home page shows every feature ("1") or the plan and agent ones only. */
    public String isOpen = "1";
    /** The carousel: {adPath, adUrl} each. */
    public final JsonArray carousel = new JsonArray();
    /** The scrolling notices: {title, adCont} each. */
    public final JsonArray marquee = new JsonArray();

    private CoreRoutes(Backend backend) {
        this.backend = backend;
        carouselPage("/static/carousel/plan.png", "1", 0x3F8CFF);
        carouselPage("/static/carousel/agent.png", "4", 0xFF9F3F);
        marquee.add(advert("title", "系统维护通知", "adCont", "本周日凌晨 2:00-4:00 系统维护，期间暂停还款计划的执行。"));
        marquee.add(advert("title", "VIP 费率下调", "adCont", "VIP 会员的还款手续费率下调至 0.60%。"));
    }

    /** Adds a carousel page opening adUrl, its picture a plain placeholder of this colour served at adPath. */
    private void carouselPage(String adPath, String adUrl, int rgb) {
        carousel.add(advert("adPath", adPath, "adUrl", adUrl));
        BufferedImage picture = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        backend.file(adPath, Backend.png(picture));
    }

    private static JsonObject advert(String k1, String v1, String k2, String v2) {
        JsonObject advert = new JsonObject();
        advert.addProperty(k1, v1);
        advert.addProperty(k2, v2);
        return advert;
    }

    /** Publishes a release: the version check offers it to older apps and its apk is served. */
    public synchronized void release(int version, String description, byte[] apk) {
        backend.file(DOWN_URL + "zhidaihuan_" + this.version + ".apk", null);
        this.version = version;
        this.versionDes = description;
        backend.file(DOWN_URL + "zhidaihuan_" + version + ".apk", apk);
    }

    static CoreRoutes install(final Backend backend) {
        final CoreRoutes core = new CoreRoutes(backend);
        backend.route("/app/version", call -> {
            if (!"android".equals(call.str("app_type"))) {
                throw new Backend.Refused("未知的应用类型");
            }
            JsonObject json = new JsonObject();
            synchronized (core) {
                json.addProperty("version", String.valueOf(core.version));
                json.addProperty("version_des", core.versionDes);
            }
            json.addProperty("downUrl", DOWN_URL);
            return Backend.okJson("", json);
        });
        backend.route("/app/carousel", call -> {
            JsonObject answer = Backend.okObj("", core.carousel.deepCopy());
            JsonObject json = new JsonObject();
            json.addProperty("isOpen", core.isOpen);
            answer.add("json", json);
            return answer;
        });
        backend.route("/app/marquee", call -> Backend.okObj("", core.marquee.deepCopy()));
        backend.route("/app/auth", call -> {
            Member m = backend.signedIn(call);
            JsonObject auth = new JsonObject();
            synchronized (m) {
                auth.addProperty("grade", m.grade);
                auth.addProperty("isActive", m.grade != 0);
                auth.addProperty("isFace", m.face);
                auth.addProperty("isDepositCard", m.depositCard);
                auth.addProperty("isCreditCard", m.creditCard);
                auth.addProperty("isPayPassword", m.payPassword != null);
                auth.addProperty("isAgent", m.agent);
                auth.addProperty("isAgentIn", m.agentIn);
                auth.addProperty("agentType", m.agentType);
                auth.addProperty("agentId", m.agentId);
                auth.addProperty("isApplyingVip", m.applyingVip);
                auth.addProperty("isApplyingAgent", m.applyingAgent);
                auth.addProperty("isMemberWithdrawals", m.memberWithdrawals);
                auth.addProperty("isAgentWithdrawals", m.agentWithdrawals);
            }
            auth.addProperty("fee", RepayRoutes.FEE);
            auth.addProperty("minAmount", RepayRoutes.MIN_AMOUNT);
            return Backend.okObj("", auth);
        });
        // the account data is AccountRoutes' answer; the mine tab's money is added to its json
        final Backend.Route account = backend.routeOf("/app/account/findInfoById");
        backend.route("/app/account/findInfoById", call -> {
            JsonObject answer = account.handle(call);
            Member m = backend.memberById(call.str("id"));
            // the money is EarningsRoutes': its month answer for this month holds all, this month's and the balance
            java.util.Calendar now = java.util.Calendar.getInstance();
            JsonObject month = new JsonObject();
            month.addProperty("member_id", m.id);
            month.addProperty("year", String.valueOf(now.get(java.util.Calendar.YEAR)));
            month.addProperty("month", String.valueOf(now.get(java.util.Calendar.MONTH) + 1));
            JsonObject json = backend.answer("/app/benefit/month", month).getAsJsonObject("json");
            for (String key : new String[]{"allIncome", "balance", "monthIncome"}) {
                answer.getAsJsonObject("json").add(key, json.get(key));
            }
            return answer;
        });
        backend.route("/app/notice/unread", call -> {
            backend.signedIn(call);
            // the notices and their read state are InvitationRoutes': count the unread ones of its list, page by page
            int unread = 0;
            for (int page = 1; ; page++) {
                JsonObject data = call.data.deepCopy();
                data.addProperty("page_no", String.valueOf(page));
                JsonArray rows = backend.answer("/app/notice", data).getAsJsonArray("obj");
                if (rows.size() == 0) {
                    break;
                }
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).getAsJsonObject().get("status").getAsInt() == 1) {
                        unread++;
                    }
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("count", String.valueOf(unread));
            return Backend.okJson("", json);
        });
        backend.route("/app/code", call -> {
            Member m = backend.signedIn(call);
            String code = call.str("inviteCode");
            synchronized (core) {
                if (m.grade != 0) {
                    throw new Backend.Refused("账户已激活");
                }
                if (!CardRoutes.of(backend).use(code)) {
                    throw new Backend.Refused("激活码无效或已使用");
                }
                m.grade = 1;
            }
            return Backend.ok("激活成功");
        });
        return core;
    }
}
