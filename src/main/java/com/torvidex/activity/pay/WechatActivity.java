/*
 * Displays the amount from the amount extra after a currency sign and offers two contact actions:
 * one opens a chat URI through ACTION_VIEW and the other opens the dialer with a preset number.
 */
package com.torvidex.activity.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.TitleActivity;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class WechatActivity extends TitleActivity {

    private String amount;
    @ViewInject(R.id.id_repay_money) TextView id_repay_money;
    @ViewInject(R.id.tv_call) TextView tv_call;
    @ViewInject(R.id.tv_qq) TextView tv_qq;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_wechat;
    }

    @Override
    protected String onInitTitle() {
        return "支付宝";
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        amount = getIntent().getStringExtra("amount");
        // A missing extra shows the text null after the sign, since string concatenation renders a
        // null that way.
        id_repay_money.setText("￥"+amount);
    }
    @Event(R.id.tv_qq) private void onQQ(View view) {
        // If no installed app handles this URI scheme, startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
    }
    @Event(R.id.tv_call) private void onCall(View view) {
        // ACTION_DIAL only fills in the dialer and the user still places the call, so no call
        // permission is required.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:000-00000000");
        intent.setData(data);
        startActivity(intent);
    }
}
