/*
 * Sets up a Dialog with the rules layout and the rules title text. It also closes through its
 * close button or a tap outside.
 */
package com.torvidex.window;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.torvidex.zhidaipay.R;

/**
 * 邀请规则弹窗
 */
public class InvitationRulesWindow extends Dialog {

    public InvitationRulesWindow(Activity activity) {
        super(activity);
        setContentView(R.layout.window_invitation_rules);
        // A tap outside the dialog also closes it, besides the close button.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.btn_rules_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(R.id.tv_rules_title)).setText(R.string.invitation_rules);
    }
}
