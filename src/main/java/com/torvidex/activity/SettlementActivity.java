/*
 * Submits a profit-share withdrawal for either a member or an agent. The screen needs an "amount"
 * string extra and a "type" extra, and closes at once if either is missing. The user picks a
 * payment QR code image from the gallery, which sets pathImage. Submit then posts the remark and
 * that image to the member or agent endpoint. On success a withdrawal flag is stored in
 * preferences and the screen finishes.
 */
package com.torvidex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettlementActivity extends TitleActivity {
    /**
     * Values of the "type" extra; they choose the label shown and the endpoint and id used by
     * submitApply.
     */
    public static final int MEMBER_SETTLEMENT = 10;       //普通会员提现
    public static final int AGENT_SETTLEMENT = 20;        //代理商提现
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private final int IMAGE_OPEN = 0x5;            //打开图片标记

    @ViewInject(R.id.tv_price)
    private TextView tv_price;

    @ViewInject(R.id.et_remark)
    private EditText et_remark;

    @ViewInject(R.id.iv_upload)
    private ImageView iv_upload;

    @ViewInject(R.id.tv_settlement_type)
    private TextView tv_settlement_type;

    private int type;                           //类型
    /**
     * File path read from the MediaStore DATA column. It stays null until an image is picked, and
     * submit is refused while it is null or empty.
     */
    private String pathImage;                   //付款二维码图片地址

    @Override
    protected String onInitTitle() {
        return getResString(R.string.settlement_benefit);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_settlement;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 0);
        String amount = getIntent().getStringExtra("amount");
        // Without an amount the screen closes, and return skips the rest of the setup.
        if (amount == null) {
            ToastUtils.info(this, "参数异常-未获得金额");
            finish();
            return;
        } else {
            tv_price.setText(amount);
        }

        // Type 0, the default when the extra is missing, closes the screen; any other unlisted
        // value keeps it open with the label unchanged.
        switch (type) {
            case MEMBER_SETTLEMENT:
                tv_settlement_type.setText("分润结算-会员");
                break;
            case AGENT_SETTLEMENT:
                tv_settlement_type.setText("分润结算-代理商");
                break;
            case 0:
                ToastUtils.info(this, "参数异常-未获得类型");
                finish();
                break;
        }
    }

    @Event({R.id.iv_upload, R.id.btn_submit_apply})
    private void onSomethingClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_upload:
                // Opens the picker over external images; the chosen item comes back in
                // onActivityResult under IMAGE_OPEN.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_OPEN);
                break;
            case R.id.btn_submit_apply:
                if (pathImage != null && !pathImage.equals("")) {
                    submitApply();
                } else {
                    ToastUtils.info(this, "请上传付款二维码");
                }
        }
    }

    private void submitApply() {
        LoadingDialog.open(this);
        JsonCreator creator;
        // Only AGENT_SETTLEMENT uses the withdrawal endpoint with agent_id; every other type,
        // member included, uses withdraw with member_id.
        if (type == AGENT_SETTLEMENT) {
            String agent_id = PreferencesHelper.getString(this, "agent_id");
            creator = new JsonCreator(UrlContant.withdrawal);
            //agent_id	String	M	代理Id
            creator.put("agent_id", agent_id);
        } else {
            String member_id = PreferencesHelper.getString(this, "member_id");
            creator = new JsonCreator(UrlContant.withdraw);
            //member_id	String	M	用户ID
            creator.put("member_id", member_id);
        }

        //remark	String	O	备注
        creator.put("remark", et_remark.getText().toString());

        // Sends the fields together with the image file at pathImage.
        HttpRequester.postWithPic(this, creator, pathImage, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Member type sets isMemberWithdrawals; any other type sets isAgentWithdrawals.
                if (type == MEMBER_SETTLEMENT) {
                    PreferencesHelper.putBoolean(SettlementActivity.this, "isMemberWithdrawals", true);
                } else {
                    PreferencesHelper.putBoolean(SettlementActivity.this, "isAgentWithdrawals", true);
                }
                finish();
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick is handled; cancelled picks leave pathImage unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IMAGE_OPEN) {
                Uri myuri = data.getData();
                // A Uri with an empty authority is ignored. Otherwise the DATA column of the first
                // row becomes pathImage, and the image is bound into iv_upload with the xUtils
                // image loader.
                if (!TextUtils.isEmpty(myuri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(myuri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor == null) {
                        ToastUtils.info(this, "没找到图片，请重试");
                        return;
                    } else {
                        cursor.moveToFirst();
                        pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        x.image().bind(iv_upload, pathImage, ImageOptions.DEFAULT);
                    }

                }
            }
        }
    }
}
