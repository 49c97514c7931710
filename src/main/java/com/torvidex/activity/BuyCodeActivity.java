/*
 * Buys invite codes by uploading a payment proof image. On start it fetches per-code prices and
 * picks one by the stored agentType. It then prefills the count from the "quantity" extra, and a
 * text watcher keeps the price field at count × unit price. The user picks a proof image from the
 * gallery, which fills pathImage and a preview. Submitting posts agent_id, count and remark
 * together with that image through HttpRequester.postWithPic. The image picker and the submit
 * button both require a count other than empty or "0".
 */
package com.torvidex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.base.TitleActivity;
import com.torvidex.bean.AmountRate;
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

public class BuyCodeActivity extends TitleActivity {
    @ViewInject(R.id.code_tv_price)
    private TextView tv_price;
    @ViewInject(R.id.code_et_count)
    private EditText et_count;
    @ViewInject(R.id.code_et_remark)
    private EditText et_remark;
    @ViewInject(R.id.code_iv_upload)
    private ImageView iv_upload;
    @ViewInject(R.id.iv_img_alipay)
    private ImageView iv_img_alipay;
    @ViewInject(R.id.iv_img_weixin)
    private ImageView iv_img_weixin;
    @ViewInject(R.id.code_btn_submit_apply)
    private Button btn_submit_apply;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private final int IMAGE_OPEN = 1;
    /**
     * Stays null until a gallery pick yields a file path.
     */
    private String pathImage;
    /**
     * Unit price per code; stays 0 until the rate request succeeds, so totals typed earlier show
     * 0.
     */
    private int codeAmount;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        getCodeAmount();
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as 0; e.g. "3" with a unit price of 50 shows 150.
                int count1 = s.toString().equals("") ? 0 : Integer.parseInt(s.toString());
                int totalAmount = count1 * codeAmount;
                tv_price.setText(totalAmount + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.img_failure)
                .build();
        x.image().bind(iv_img_alipay, UrlContant.img_alipay, imageOptions);
        x.image().bind(iv_img_weixin, UrlContant.img_wechat, imageOptions);
    }

    private void getCodeAmount() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(this, jsonCreator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate result) {
                // Values 1 to 4 select the matching price tier; any other agentType leaves
                // codeAmount at 0.
                int type = PreferencesHelper.getInt(BuyCodeActivity.this, "agentType");
                switch (type){
                    case 1:
                        codeAmount = Integer.parseInt(result.getFirstInviteCodeAmount());
                        break;
                    case 2:
                        codeAmount = Integer.parseInt(result.getSecondInviteCodeAmount());
                        break;
                    case 3:
                        codeAmount = Integer.parseInt(result.getThreeInviteCodeAmount());
                        break;
                    case 4:
                        codeAmount = Integer.parseInt(result.getFourInviteCodeAmount());
                        break;
                }

                tv_price.setText(codeAmount + "");
                // Setting the count fires the watcher, so the unit price just shown is replaced by
                // the total for the passed quantity.
                et_count.setText(getIntent().getStringExtra("quantity"));
            }

            @Override
            public void onFailure(int errorCode) {
                // Without a price the screen can't work, so it closes.
                finish();
            }
        });
    }

    @Event(value = {R.id.code_iv_upload, R.id.code_btn_submit_apply})
    private void onSomethingClicked(View v) {
        // The count check runs before the switch, so it gates both the image picker and
        // submission.
        if (et_count.getText().toString().equals("") || "0".equals(et_count.getText().toString())) {
            ToastUtils.info(this, getResString(R.string.input_buy_count));
        } else {
            switch (v.getId()) {
                case R.id.code_iv_upload:
                    Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(picIntent, IMAGE_OPEN);
                    break;
                case R.id.code_btn_submit_apply:
                    uploadData();
                    break;

            }
        }
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.buy_code);
    }

    private void uploadData() {
        // Only emptiness is rechecked here; a "0" count is already stopped by onSomethingClicked.
        if (et_count.getText().toString().equals("")) {
            ToastUtils.info(this, getResString(R.string.input_buy_count));
            return;
        }
        LoadingDialog.open(this);
        String agent_id = PreferencesHelper.getString(this, "agent_id");
        JsonCreator creator = new JsonCreator(UrlContant.buy_invite_code);
        creator.put("agent_id", agent_id);
        creator.put("count", Integer.parseInt(et_count.getText().toString()));
        creator.put("remark", et_remark.getText().toString());
        // pathImage is whatever the last gallery pick produced, or null if none was made.
        HttpRequester.postWithPic(this, creator, pathImage, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.success(BuyCodeActivity.this, getResString(R.string.please_wait_check));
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
        if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
            Uri uri = data.getData();
            //只处理带 authority 的 Uri，通过 ContentResolver 查询图片路径
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                // Looks up the file path through the DATA column; a null cursor shows a toast and
                // leaves pathImage unchanged.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (null == cursor) {
                    ToastUtils.info(this, "没找到图片，请重试");
                    return;
                }
                // Uses the first row as the picked image and shows it in the upload preview.
                cursor.moveToFirst();
                pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                x.image().bind(iv_upload, pathImage, ImageOptions.DEFAULT);
            }
        }
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_buycode;
    }
}
