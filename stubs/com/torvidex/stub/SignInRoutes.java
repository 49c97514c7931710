// Part of the backend stand-in (stubs/): sign-in, registration, password recovery, the area lists, the
// registration agreement and position upload.
package com.torvidex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class SignInRoutes {

    /** Provinces, cities and districts: {id, parent id, name}. */
    private static final List<Object[]> AREAS = Arrays.asList(
            new Object[]{1, 0, "北京市"}, new Object[]{2, 0, "广东省"}, new Object[]{3, 0, "浙江省"},
            new Object[]{101, 1, "北京市"},
            new Object[]{201, 2, "广州市"}, new Object[]{202, 2, "深圳市"},
            new Object[]{301, 3, "杭州市"}, new Object[]{302, 3, "宁波市"},
            new Object[]{10101, 101, "东城区"}, new Object[]{10102, 101, "朝阳区"},
            new Object[]{20101, 201, "天河区"}, new Object[]{20102, 201, "越秀区"},
            new Object[]{20201, 202, "南山区"}, new Object[]{20202, 202, "福田区"},
            new Object[]{30101, 301, "西湖区"});

    static void install(final Backend backend) {
        backend.route("/app/login/sendCode", call -> {
            registered(backend, call.str("mobile"));
            backend.issueCode("login", call.str("mobile"));
            return Backend.ok("验证码已发送");
        });
        backend.route("/app/login", call -> {
            Member member = registered(backend, call.str("mobile"));
            if (!member.password.equals(call.str("password"))) {
                throw new Backend.Refused("密码错误");
            }
            backend.checkCode("login", member.mobile, call.str("captcha"));
            return Backend.okJson("登录成功", idOf(member));
        });
        backend.route("/app/register/sendCode", call -> {
            String mobile = mobile(call.str("mobile"));
            if (backend.member(mobile) != null) {
                throw new Backend.Refused("该手机号已注册");
            }
            backend.issueCode("register", mobile);
            return Backend.ok("验证码已发送");
        });
        backend.route("/app/register", call -> {
            String mobile = mobile(call.str("mobile"));
            if (backend.member(mobile) != null) {
                throw new Backend.Refused("该手机号已注册");
            }
            if (call.str("password").isEmpty()) {
                throw new Backend.Refused("请设置登录密码");
            }
            String invite = call.str("inviteCode");
            if (!invite.isEmpty() && !inviteCodeExists(backend, invite)) {
                throw new Backend.Refused("邀请码不存在");
            }
            backend.checkCode("register", mobile, call.str("captcha"));
            Member member = backend.addMember(mobile, call.str("password"));
            member.referrerCode = invite;
            member.provinceId = areaId(call.str("pro_id"));
            member.cityId = areaId(call.str("city_id"));
            member.region = region(call.str("pro_id"), call.str("city_id"), call.str("dist_id"));
            return Backend.okJson("注册成功", idOf(member));
        });
        backend.route("/app/password/sendCode", call -> {
            registered(backend, call.str("mobile"));
            backend.issueCode("password", call.str("mobile"));
            return Backend.ok("验证码已发送");
        });
        backend.route("/app/password/find", call -> {
            Member member = registered(backend, call.str("mobile"));
            if (call.str("password").isEmpty()) {
                throw new Backend.Refused("请输入新密码");
            }
            backend.checkCode("password", member.mobile, call.str("captcha"));
            member.password = call.str("password");
            return Backend.ok("密码已重置，请登录");
        });
        backend.route("/app/register/province", call -> Backend.okObj("", areas(0)));
        backend.route("/app/register/city", call -> Backend.okObj("", areas(Integer.parseInt(call.str("pro_id")))));
        backend.route("/app/register/district", call -> Backend.okObj("", areas(Integer.parseInt(call.str("city_id")))));
        backend.route("/app/position", call -> {
            Member member = backend.signedIn(call);
            member.position = call.str("position");
            return Backend.ok("位置已上传");
        });
        backend.page("/wap/register/agreement", "<html><body><h3>用户注册服务协议</h3>"
                + "<p>注册即表示您同意按本协议使用本平台的信用卡还款服务。</p></body></html>");
    }

    private static String mobile(String mobile) throws Backend.Refused {
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.Refused("手机号格式不正确");
        }
        return mobile;
    }

    private static Member registered(Backend backend, String mobile) throws Backend.Refused {
        Member member = backend.member(mobile(mobile));
        if (member == null) {
            throw new Backend.Refused("该手机号未注册");
        }
        return member;
    }

    private static boolean inviteCodeExists(Backend backend, String code) {
        synchronized (backend) {
            for (Member member : backend.membersById.values()) {
                if (member.inviteCode.equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject idOf(Member member) {
        JsonObject json = new JsonObject();
        json.addProperty("member_id", member.id);
        return json;
    }

    /** The id of a chosen area, or 0 when none was chosen. */
    private static int areaId(String id) {
        return id.isEmpty() ? 0 : Integer.parseInt(id);
    }

    /** The names of the chosen areas, province first, joined by spaces. */
    private static String region(String... ids) {
        StringBuilder region = new StringBuilder();
        for (String id : ids) {
            for (Object[] area : AREAS) {
                if (String.valueOf(area[0]).equals(id)) {
                    region.append(region.length() == 0 ? "" : " ").append(area[2]);
                }
            }
        }
        return region.toString();
    }

    private static JsonArray areas(int parent) {
        JsonArray list = new JsonArray();
        for (Object[] area : AREAS) {
            if ((Integer) area[1] == parent) {
                JsonObject item = new JsonObject();
                item.addProperty("id", (Integer) area[0]);
                item.addProperty("name", (String) area[2]);
                list.add(item);
            }
        }
        return list;
    }
}
