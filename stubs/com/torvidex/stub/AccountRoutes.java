// Part of the backend stand-in (stubs/): the account, the member's cards and the pay password.
package com.torvidex.stub;

class AccountRoutes {

    static void install(final Backend backend) {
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
}
