package com.torvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvidex.zhidaipay.R;

/**
 * A dialog with a title, a message and two buttons. "Yes" runs the listener that is set;
 * "no" cancels the dialog unless a listener of its own is set.
 */
public class MessageDialog extends Dialog {

    private final TextView tv_title;
    private final TextView tv_message;
    private final Button btn_yes;
    private final Button btn_no;

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_message);
        tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_message = (TextView) findViewById(R.id.tv_dialog_message);
        btn_yes = (Button) findViewById(R.id.btn_dialog_yes);
        btn_no = (Button) findViewById(R.id.btn_dialog_no);
        // By default "no" only cancels. setNoLister replaces this, so that listener must close the
        // dialog itself if it should close.
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * The title goes to the layout's own TextView, not to the window's title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * "Yes" has no default action. Its listener must dismiss the dialog if it should close.
     */
    public void setYesLister(View.OnClickListener listener) {
        btn_yes.setOnClickListener(listener);
    }

    public void setNoLister(View.OnClickListener listener) {
        btn_no.setOnClickListener(listener);
    }
}
