/*
 * Fills the confirm handler of the parent dialog, whose input field is pl_ET. An empty field only
 * shows a toast and leaves the dialog open. A filled one cancels the dialog, passes the code to
 * the listener and then clears the field. The listener is required, since it is called without a
 * null check.
 */
package com.torvidex.view;

import android.content.Context;
import android.view.View;

import com.torvidex.utils.RegexUtil;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

/**
 * 短信验证码输入框：未输入验证码时不能确认；确认后关闭，把验证码交给监听者并清空输入。
 */
public class ValidateCodeDialog extends EvaluateDialog {

    public interface OnCodeListener {
        void onCode(String code);
    }

    public ValidateCodeDialog(final Context context, final OnCodeListener listener) {
        super(context, R.style.selectDialog);
        setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RegexUtil.isEmpty(pl_ET)) {
                    ToastUtils.info(context, context.getString(R.string.please_input_code));
                    return;
                }
                cancel();
                listener.onCode(pl_ET.getText().toString());
                // The text is read for the callback before this line, so clearing it here only
                // resets the field for the next time the dialog is shown.
                pl_ET.setText("");
            }
        });
    }
}
