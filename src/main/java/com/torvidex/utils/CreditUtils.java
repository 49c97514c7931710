/*
 * Gates a feature behind account setup by checking values stored through PreferencesHelper in a
 * fixed order and sending the user to the first unfinished step. checkCredit returns true when it
 * has shown a dialog or started a setup screen, and false only when every check passes. isActive
 * and isAgentIn read the stored "grade" and "isAgentIn" values that the first two checks depend
 * on.
 */
package com.torvidex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.zxingtest.zxing.activity.CaptureActivity;
import com.torvidex.activity.BindCreditCardActivity;
import com.torvidex.activity.BindDepositCardActivity;
import com.torvidex.activity.LaunchActivity;
import com.torvidex.activity.pay.PaymentDetailsActivity;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

public class CreditUtils {
    /**
     * Order matters here. The two activation branches are tested first, so an inactive account is
     * sent to activation before face verification or card binding. An inactive account with
     * "isAgentIn" false and no deposit card skips both branches and falls through to the "isFace"
     * and "isDepositCard" checks.
     */
    public static Boolean checkCredit(final Activity activity) {
        if (CreditUtils.isAgentIn(activity) && !CreditUtils.isActive(activity)) {
            // The dialog is shown and true is returned at once, without waiting for a choice. The
            // "later" button just dismisses it, while the scan button starts CaptureActivity with
            // request code 10, whose result arrives in the calling activity's onActivityResult.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.important_hint)
                    .setMessage(R.string.msg_active_account)
                    .setNegativeButton(R.string.later_hint, null)
                    .setPositiveButton(R.string.scan_active, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity,
                                    CaptureActivity.class);
                            activity.startActivityForResult(intent, 10);
                        }
                    }).show();

            return true;
        }
        else  if(!CreditUtils.isAgentIn(activity) && !CreditUtils.isActive(activity)&& PreferencesHelper.getBoolean(activity,"isDepositCard")){
            ToastUtils.info(activity, "请先激活您的账户");
            // The activation price comes from the application object, so activity.getApplication()
            // must be a MyApp or this cast throws ClassCastException.
            MyApp application = (MyApp)activity.getApplication();
            Intent intent=new Intent(activity,PaymentDetailsActivity.class);
            intent.putExtra("type","active_account");
            intent.putExtra("goods_name","账户激活");
            intent.putExtra("amount",application.getInviteCodePrice());
            intent.putExtra("quantity","1");
            activity.startActivity(intent);
            return true;
        }
        else if (!PreferencesHelper.getBoolean(activity, "isFace")) {
            ToastUtils.info(activity, "请先完成实名认证");
            Intent intent = new Intent(activity, LaunchActivity.class);
            activity.startActivity(intent);
            return true;
        } else if (!PreferencesHelper.getBoolean(activity, "isDepositCard")) {

            ToastUtils.info(activity, "请绑定储蓄卡");
            Intent intent = new Intent(activity, BindDepositCardActivity.class);
            // Both card-binding screens use request code 1, so onActivityResult cannot tell them
            // apart by code alone.
            activity.startActivityForResult(intent, 1);
            return true;
        } else if (!PreferencesHelper.getBoolean(activity, "isCreditCard")) {
            ToastUtils.info(activity, "请绑定信用卡");
            Intent intent = new Intent(activity, BindCreditCardActivity.class);
            intent.putExtra("hidden_select", true);
            intent.putExtra("card_type", "2");
            activity.startActivityForResult(intent, 1);
            return true;
        }
        return false;
    }

    public static boolean isActive(Context context) {

        // Any non-zero "grade" counts as active; the value returned for a missing key is decided
        // inside PreferencesHelper.getInt.
        return PreferencesHelper.getInt(context, "grade") != 0;
    }

    public static boolean isAgentIn(Context context) {
        return PreferencesHelper.getBoolean(context, "isAgentIn");
    }
}
