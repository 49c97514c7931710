/*
 * Shows a dialog for entering a text comment, with a cancel button and a confirm button whose
 * click listener the caller supplies; the entered text is read through the public pl_ET field
 * after the dialog is created.
 */
package com.torvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvidex.zhidaipay.R;

public class EvaluateDialog extends Dialog {

    public EditText pl_ET;
    private Button no, yes;
    public View.OnClickListener yesLister;

    public EvaluateDialog(Context context) {
        super(context);
    }

    public EvaluateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public EvaluateDialog(Context context, int theme, boolean cancel) {
        super(context, theme);
        // Decides whether pressing back or touching outside the dialog dismisses it.
        setCancelable(cancel);// 点击其他区域时是否退出

    }

    protected EvaluateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_evaluate);

        pl_ET = (EditText) findViewById(R.id.pl_ET);
        no = (Button) findViewById(R.id.no);
        yes = (Button) findViewById(R.id.yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluateDialog.this.cancel();
            }
        });
        // The listener is read only here, when the dialog is first created, so setYesLister must
        // be called before show(); a later call does not reach the button.
        yes.setOnClickListener(yesLister);

    }

    public View.OnClickListener getYesLister() {
        return yesLister;
    }

    public void setYesLister(View.OnClickListener yesLister) {
        this.yesLister = yesLister;
    }
}
