/*
 * Collects a name and an ID number and posts them to the callback endpoint with member_id and four
 * photo URL fields. On success it sets the isFace preference and opens BindCreditCardActivity,
 * then finishes. The card screen gets card_type "1" when no deposit card is recorded, "2" when a
 * deposit card exists but no credit card, and no extra when both exist.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torvidex.config.UrlContant;
import com.torvidex.base.TitleActivity;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RealNameAuthenticationActivity extends TitleActivity {

    @ViewInject(R.id.bind_bank_card_edittext_name)
    private EditText bind_bank_card_edittext_name;

    @ViewInject(R.id.edittext_Id_card)
    private EditText edittext_Id_card;

    /**
     * The four photo fields are sent as they stand in every request; nothing in this class changes
     * them.
     */
    String idcard_front_photo = "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png";
    String idcard_back_photo = "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png";
    String idcard_portrait_photo = "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png";
    String living_photo = "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png";

    @Override
    protected String onInitTitle() {
        return getResString(R.string.Real_name_authentication);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Checks the name first, then the ID number, and sends only when both are non-empty. Their
     * content is not checked further. The toast helper is success even for these prompts.
     */
    @Event(R.id.button_next)
    private void onClick(View v) {
        if (v.getId()==R.id.button_next){
            if (TextUtils.isEmpty(bind_bank_card_edittext_name.getText())){
                ToastUtils.success(RealNameAuthenticationActivity.this,"请输入姓名");
            }else if (TextUtils.isEmpty(edittext_Id_card.getText())){
                ToastUtils.success(RealNameAuthenticationActivity.this,"请输入身份证");
            }else {
                sendData();
            }

        }
    }

    /**
     * The callback expects a String response, unlike the JSONObject callbacks used elsewhere.
     */
    private void sendData() {
        JsonCreator creator = new JsonCreator(UrlContant.callback);
        creator.put("member_id", PreferencesHelper.getString(this,"member_id"));
        creator.put("id_name",bind_bank_card_edittext_name.getText().toString());
        creator.put("id_number",edittext_Id_card.getText().toString());
        creator.put("idcard_front_photo",idcard_front_photo);
        creator.put("idcard_back_photo",idcard_back_photo);
        creator.put("idcard_portrait_photo", idcard_portrait_photo);
        creator.put("living_photo", living_photo);
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                PreferencesHelper.putBoolean(RealNameAuthenticationActivity.this, "isFace", true);
                Intent intent = new Intent(RealNameAuthenticationActivity.this,BindCreditCardActivity.class);
                // Deposit cards take priority. card_type "2" is chosen only when a deposit card is
                // already recorded.
                if(!PreferencesHelper.getBoolean(RealNameAuthenticationActivity.this,"isDepositCard")){
                    intent.putExtra("card_type","1");
                }else if (!PreferencesHelper.getBoolean(RealNameAuthenticationActivity.this,"isCreditCard")){
                    intent.putExtra("card_type","2");
                }
                // This screen finishes right after starting the card screen, so going back from
                // that screen does not return here.
                startActivityForResult(intent, 1);
                finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_real_name_authentication;
    }
}
