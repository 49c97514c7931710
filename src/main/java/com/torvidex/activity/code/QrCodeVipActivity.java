/*
 * Sends the amount from the launching Intent, together with the stored member and card ids, using
 * UrlContant.app_vip. It then draws the returned qrCode string into the image view. It follows the
 * same sequence as the other QR screens in this package and, like QrCodeDetailsActivity, sends no
 * agentType. On success the string is kept under the shared "qrCode" preference key before the
 * bitmap is created.
 */
package com.torvidex.activity.code;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zxingtest.utils.ZXingUtils;
import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeVipActivity extends TitleActivity {


    private String amount;

    private ImageView mImageView;
    private TextView mTextView;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mImageView = (ImageView) findViewById(R.id.iv_qr_code_picture);
        mTextView = (TextView) findViewById(R.id.tv_qr);
         amount = getIntent().getStringExtra("amount");


        JsonCreator creator = new JsonCreator(UrlContant.app_vip);
        creator.put("memberId",PreferencesHelper.getString(this,"member_id"));
        creator.put("cardId",PreferencesHelper.getString(this,"card_id"));
        creator.put("amount",amount);
        creator.put("type","2");
        // returnUrl is UrlContant.head with a fixed path appended, the same value every screen
        // here sends.
        creator.put("returnUrl",UrlContant.head + "/fast/pay/yemadaiReturnPage");
        HttpRequester.post(this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {


                try {
                    // A missing qrCode throws JSONException and leaves the preference and image
                    // unchanged.
                    String qrCode = response.getString("qrCode");
                    PreferencesHelper.putString(QrCodeVipActivity.this, "qrCode", qrCode);
                    // Bitmap dimensions follow the view's current width and height in pixels.
                    Bitmap bitmap = ZXingUtils.createQRImage(qrCode,mImageView.getWidth(),mImageView.getHeight());
                    mImageView.setImageBitmap(bitmap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int erroCode) {

            }
        });

    }

    @Override
    protected int onContentViewCreated() {
        // Shared layout; it must provide iv_qr_code_picture and tv_qr for the lookups above.
        return R.layout.activity_qrcode;
    }

    @Override
    protected String onInitTitle() {
        return "截图扫码支付";
    }
}
