/*
 * Shows a four-step certification checklist, marks the steps already passed and points the single
 * start button at the next step. Step flags come from an auth request in login_information. They
 * are saved to preferences and read back by updateState, which also picks the type that onClick
 * acts on. For the identity step, udcredit fetches signing values and startAuth runs an OCR,
 * liveness and face-compare sequence built by getAuthBuilder. Its callback collects the identity
 * fields, and sendData posts them once the faces match.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnResultListener;
import com.lorritor.component.AuthComponentFactory;
import com.lorritor.component.CompareItemFactory;
import com.lorritor.component.CompareItemSession;
import com.lorritor.util.Md5;
import com.umeng.analytics.MobclickAgent;
import com.torvidex.config.UrlContant;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.AuthBean;
import com.torvidex.bean.LaunchBean;
import com.torvidex.config.LogUtil;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.CreditUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LaunchActivity extends TitleActivity {
    @ViewInject(R.id.launch_image_success_1)
    private ImageView launch_image_success_1;

    @ViewInject(R.id.launch_image_success_2)
    private ImageView launch_image_success_2;

    @ViewInject(R.id.launch_image_success_3)
    private ImageView launch_image_success_3;

    @ViewInject(R.id.launch_image_success_4)
    private ImageView launch_image_success_4;

    @ViewInject(R.id.launch_button_start)
    private Button launch_button_start;

    @ViewInject(R.id.launch_textview_status_1)
    private TextView launch_textview_status_1;

    @ViewInject(R.id.launch_textview_status_2)
    private TextView launch_textview_status_2;

    @ViewInject(R.id.launch_textview_status_3)
    private TextView launch_textview_status_3;

    @ViewInject(R.id.launch_textview_status_4)
    private TextView launch_textview_status_4;

    /**
     * Next step for the start button, set by updateState and read in onClick: 0 runs udcredit, 1
     * deposit card binding, 2 credit card binding, 3 repay plan, 4 CreditUtils.checkCredit.
     */
    int type = 0;

    /**
     * Filled by udcredit from the server reply and signed in getAuthBuilder. They stay empty until
     * that request succeeds, which is why startAuth is only called from its success branch.
     */
    String partner_order_id = "";
    String pubKey = "";
    String sign_time = "";
    String security_key = "";

    /**
     * Identity fields set by the OCR callback, while living_photo is set by the liveness callback.
     * sendData posts all six, so a field whose step never reported is sent as null.
     */
    String id_name;
    String id_number;
    String idcard_back_photo;
    String idcard_front_photo;
    String idcard_portrait_photo;
    String living_photo;

    LaunchBean bean;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        login_information();
    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.Certification_center);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_launch;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws at once from the saved flags, then requests fresh ones; the reply calls
        // updateState again when it arrives.
        updateState();
        MobclickAgent.onResume(this);         //统计时长
        login_information();
    }

    @Override
    protected void onPause() {
        //umeng
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // Marks finished steps and points the start button at the first unfinished one
    private void updateState() {
        boolean isFace = PreferencesHelper.getBoolean(this, "isFace");
        boolean isDepositCard = PreferencesHelper.getBoolean(this, "isDepositCard");
        boolean isCreditCard = PreferencesHelper.getBoolean(this, "isCreditCard");

        // breakValue records that an earlier unfinished step has already claimed type, so later
        // branches set type only if none did. The claim order is face, deposit card, credit
        // activation, then credit card.
        boolean breakValue = false;
        if (isFace) {
            launch_image_success_1.setVisibility(View.VISIBLE);
            launch_textview_status_1.setText(getResources().getString(R.string.Get_through));
            launch_textview_status_1.setTextColor(ContextCompat.getColor(this, R.color.button_green));
            // Each later passed step overwrites this label, so the last passed step in this order
            // decides the button text.
            launch_button_start.setText(getResources().getString(R.string.start_bank_card));
        } else {
            type = 0;
            breakValue = true;
        }
        if (isDepositCard) {
            launch_image_success_2.setVisibility(View.VISIBLE);
            launch_textview_status_2.setText(getResources().getString(R.string.Get_through));
            launch_textview_status_2.setTextColor(ContextCompat.getColor(this, R.color.button_green));
            launch_button_start.setText(getResources().getString(R.string.start_account_active));
        } else {
            if (!breakValue) {
                type = 1;
                breakValue = true;
            }
        }

        // Activation is checked before the credit card, so with face and deposit done and
        // activation missing, type becomes 4 rather than 2.
        if (CreditUtils.isActive(this)) {
            launch_image_success_4.setVisibility(View.VISIBLE);
            launch_textview_status_4.setText(getResources().getString(R.string.Get_through));
            launch_textview_status_4.setTextColor(ContextCompat.getColor(this, R.color.button_green));
            if (isDepositCard || isCreditCard) {
                launch_button_start.setText(getResources().getString(R.string.start_credit_card));
            }
        } else {
            if (!breakValue) {
                type = 4;
                breakValue = true;
            }
        }

        if (isCreditCard) {
            launch_image_success_3.setVisibility(View.VISIBLE);
            launch_textview_status_3.setText(getResources().getString(R.string.Get_through));
            launch_textview_status_3.setTextColor(ContextCompat.getColor(this, R.color.button_green));

            // With a credit card and activation both present, type is forced to 3 over any earlier
            // pick. For example, face false, credit card true and active true gives 3, not 0.
            if (CreditUtils.isActive(this)) {
                type = 3;
                launch_button_start.setText(getResources().getString(R.string.start_use));
            }
        } else {
            // Reaching this with breakValue false needs face, deposit and activation all done, so
            // every call assigns type.
            if (!breakValue) {
                type = 2;
            }
        }
    }


    @Event(R.id.launch_button_start)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.launch_button_start:
                // type reflects the last updateState run, so a tap before the auth reply arrives
                // uses the flags saved earlier.
                switch (type) {
                    case 0:
                        udcredit();
                        break;
                    case 1:
                        startActivity(new Intent(this, BindDepositCardActivity.class));
                        break;
                    case 2:
                        Intent in = new Intent(this, BindCreditCardActivity.class);
                        in.putExtra("card_type", "2");
                        in.putExtra("hidden_select", true);
                        // Passes card_type "2" and hidden_select true to BindCreditCardActivity
                        // and starts it for a result under request code 1.
                        startActivityForResult(in, 1);
                        break;
                    case 3:
                        startActivity(new Intent(LaunchActivity.this, AddRepayPlanActivity.class));
                        // The checklist closes once the repay plan opens, so backing out of that
                        // screen does not return here.
                        finish();
                        break;
                    case 4:
                        CreditUtils.checkCredit(this);
                        break;
                }
                break;
        }
    }


    public void login_information() {
        LogUtil.i("msg", "login_information()");
        JsonCreator creator = new JsonCreator(UrlContant.auth);
        creator.put("member_id", PreferencesHelper.getString(LaunchActivity.this, "member_id"));
        // onFailure does nothing, so on failure the previously saved flags and the current screen
        // stay as they are.
        HttpRequester.post(LaunchActivity.this, creator, false, false, AuthBean.class, new HttpRequester.HttpCallback<AuthBean>() {
            @Override
            public void onSuccess(AuthBean t) {
                PreferencesHelper.putInt(LaunchActivity.this, "grade", t.getGrade());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isFace", t.getFace());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isDepositCard", t.getDepositCard());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isCreditCard", t.getCreditCard());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isPayPassword", t.getPayPassword());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isAgent", t.getAgent());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isAgentIn", t.isAgentIn());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isActive", t.isActive());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isApplyingVip", t.isApplyingVip());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isApplyingAgent", t.isApplyingAgent());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isMemberWithdrawals", t.isMemberWithdrawals());
                PreferencesHelper.putBoolean(LaunchActivity.this, "isAgentWithdrawals", t.isAgentWithdrawals());


                // agent_id and agentType are written only when the member is an agent; otherwise
                // any values already saved are left unchanged.
                if (t.getAgent()) {
                    PreferencesHelper.putString(LaunchActivity.this, "agent_id", t.getAgentId());
                    PreferencesHelper.putInt(LaunchActivity.this, "agentType", t.getAgentType());
                    LogUtil.i("msg", "AGENT_TYPE = " + t.getAgentType());
                }
                // Runs only after every flag is saved, because updateState reads them back from
                // preferences.
                updateState();
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }


    private void startAuth() {
        // Steps run in the order added: ID card OCR with a confirm screen and no masking of name
        // or number, then liveness, then a comparison of the identification photo session against
        // the living photo session.
        AuthBuilder builder = getAuthBuilder().addFollow(
                AuthComponentFactory.getOcrComponent()
                        .showConfirm(true)
                        .mosaicIdName(false)
                        .mosaicIdNumber(false)
        )
                .addFollow(AuthComponentFactory.getLivingComponent())
                .addFollow(AuthComponentFactory.getCompareFaceComponent()
                        .setCompareItemA(CompareItemFactory.getCompareItemBySessionId(CompareItemSession.SessionType.PHOTO_IDENTIFICATION))
                        .setCompareItemB(CompareItemFactory.getCompareItemBySessionId(CompareItemSession.SessionType.PHOTO_LIVING))
                );

        // Each step's result arrives through the listener set up in getAuthBuilder.
        builder.start(this);
    }

    private void udcredit() {
        // Reads the order number, public key, time and security key needed to sign the session. A
        // missing key throws JSONException before startAuth, so the flow stops with only a stack
        // trace.
        JsonCreator creator = new JsonCreator(UrlContant.basic);
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                try {
                    partner_order_id = t.getString("no_order");
                    pubKey = t.getString("pub_key");
                    sign_time = t.getString("time");
                    security_key = t.getString("security_key");
                    startAuth();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }


    private AuthBuilder getAuthBuilder() {
        // The pairs are pipe-joined in a fixed order. With pub_key "k", order "o", time "t" and
        // key "s", the text is pub_key=k|partner_order_id=o|sign_time=t|security_key=s, and its
        // MD5 is passed to AuthBuilder instead of security_key itself.
        String signInfo = "pub_key=" + pubKey + "|partner_order_id=" + partner_order_id
                + "|sign_time=" + sign_time + "|security_key=" + security_key;
        String signature = Md5.encrypt(signInfo);
        AuthBuilder builder = new AuthBuilder(partner_order_id, pubKey, sign_time, signature, new OnResultListener() {
            @Override
            public void onResult(int code, String result) {
                Log.i("kmsg", "code=" + code);
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply is acted on only when its success field is the string "true"; any
                    // other reply just logs its errorcode and message.
                    if (object.has("success") && object.getString("success").equals("true")) {
                        switch (code) {
                            case AuthBuilder.OPTION_ERROR:
                                LogUtil.i("kmsg", "OPTION_EOORO");
                                break;
                            case AuthBuilder.OPTION_OCR:
                                LogUtil.i("kmsg", "OCR扫描 回调");
                                // Kept in fields for sendData, which runs later from the
                                // compare-face callback.
                                id_name = object.getString("id_name");
                                id_number = object.getString("id_number");
                                idcard_back_photo = object.getString("idcard_back_photo");
                                idcard_front_photo = object.getString("idcard_front_photo");
                                idcard_portrait_photo = object.getString("idcard_portrait_photo");
                                break;
                            case 1:
                                LogUtil.i("kmsg", "实名验证 回调");
                                break;
                            case AuthBuilder.OPTION_LIVENESS:
                                LogUtil.i("kmsg", "活体 回调");
                                living_photo = object.getString("living_photo");
                                break;
                            case 9:
                                LogUtil.i("kmsg", "人像比对 回调");
                                break;
                            case AuthBuilder.OPTION_COMPARE_FACE:
                                LogUtil.i("kmsg", "人脸比对 回调");
                                String similarity = object.getString("similarity");

                                // The threshold is strict: a similarity of 0.71 posts the data,
                                // while 0.7 or below shows a retry message. A non-numeric value
                                // throws NumberFormatException, which the JSONException catch does
                                // not handle.
                                if (Double.parseDouble(similarity) > 0.7) {
                                    sendData();

                                } else {
                                    ToastUtils.info(LaunchActivity.this, "人脸比对不通过,请重试");
                                }
                                break;
                        }
                    } else {
                        String message = object.getString("message");
                        String errorcode = object.getString("errorcode");
                        Log.d("Activity", errorcode + ":" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder;
    }

    private void sendData() {
        // Posts the identity fields gathered by the OCR and liveness callbacks under the member_id
        // saved in preferences.
        JsonCreator creator = new JsonCreator(UrlContant.callback);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("id_name", id_name);
        creator.put("id_number", id_number);
        creator.put("idcard_front_photo", idcard_front_photo);
        creator.put("idcard_back_photo", idcard_back_photo);
        creator.put("idcard_portrait_photo", idcard_portrait_photo);
        creator.put("living_photo", living_photo);

        LogUtil.i("msg", "id_name = " + id_name);
        LogUtil.i("msg", "id_number = " + id_number);
        LogUtil.i("msg", "idcard_front_photo = " + idcard_front_photo);
        LogUtil.i("msg", "idcard_back_photo = " + idcard_back_photo);
        LogUtil.i("msg", "idcard_portrait_photo = " + idcard_portrait_photo);
        LogUtil.i("msg", "living_photo = " + living_photo);


        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String t) {
                ToastUtils.success(LaunchActivity.this, "实名认通过");
                // Sets isFace locally so updateState can advance type, for instance to 1 when no
                // deposit card is bound, without waiting for login_information.
                PreferencesHelper.putBoolean(LaunchActivity.this, "isFace", true);
                updateState();
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    // Expects the returned Intent to carry a "result" extra, which is sent on as
                    // the invite code.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    activeInviteCode(result);

                }
                break;
            default:
                break;
        }
    }

    private void activeInviteCode(String result) {
        JsonCreator creator = new JsonCreator(UrlContant.active_code);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("inviteCode", result);
        HttpRequester.post(this,creator,  true, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String t) {
                // On success, grade 1 is saved locally and the checklist is redrawn.
                PreferencesHelper.putInt(LaunchActivity.this, "grade", 1);
                updateState();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }
}
