/*
 * Lets a user apply for agent status. It shows an amount and a type passed in by the launching
 * Intent, plus two remote payment images. The user can pick a gallery picture into
 * qr_code_imageview, and the next button then posts member id, remark and agent_type together with
 * that picture. The picked file path is kept in pathImage between onActivityResult and sendData,
 * so the picture has to be chosen before next is pressed for it to be sent.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.LogUtil;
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

public class AgentPayActivity extends TitleActivity {
    @ViewInject(value = R.id.qr_code_imageview)
    private ImageView qr_code_imageview;
    @ViewInject(value = R.id.qr_code_remarck)
    private EditText qr_code_remarck;
    @ViewInject(value = R.id.iv_img_alipay)
    private ImageView iv_img_alipay;
    @ViewInject(value = R.id.iv_img_weixin)
    private ImageView iv_img_weixin;

    @ViewInject(R.id.tv_real_price_qr)
    private TextView tv_real_price_qr;

    /**
     * Read from the launching Intent's agent_type extra, defaulting to 1 when absent, and sent
     * unchanged in the request.
     */
    int agent_type;

    /**
     * Request code that ties the gallery result in onActivityResult back to the pick started in
     * addImageView.
     */
    private final int IMAGE_OPEN = 1;//打开图片标记
    /**
     * Stays empty until a picture is picked, so a submit before picking passes an empty path to
     * postWithPic.
     */
    private String pathImage = "";//选择本地图片的地址


    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        agent_type =getIntent().getIntExtra("agent_type",1);
        tv_real_price_qr.setText(getIntent().getStringExtra("AgentAmount"));
        LogUtil.i("msg","agent_type = "+agent_type);
        // Both remote images share these options, so either one that fails to load shows
        // img_failure instead.
        ImageOptions imageOptions = new ImageOptions.Builder().setFailureDrawableId(R.drawable.img_failure).build();
        x.image().bind(iv_img_alipay, UrlContant.img_alipay,imageOptions);
        x.image().bind(iv_img_weixin, UrlContant.img_wechat,imageOptions);
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.become_agent);
    }

    @Event({R.id.qr_code_next,R.id.qr_code_imageview})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.qr_code_next:
                sendData();
                break;
            case R.id.qr_code_imageview:
                addImageView();
                break;
        }
    }

    private void sendData() {
        LoadingDialog.open(this);
        JsonCreator jsonCreator = new JsonCreator(UrlContant.agent);
        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("remark", qr_code_remarck.getText().toString());
        jsonCreator.put("agent_type",agent_type);

        // The picture at pathImage is uploaded with the JSON fields. Only on success is
        // isApplyingAgent stored as true and the screen closed; on failure the screen stays open
        // with nothing reset.
        HttpRequester.postWithPic(this, jsonCreator, pathImage, new HttpRequester.HttpCallback<String>() {

            @Override
            public void onSuccess(String data) {
                PreferencesHelper.putBoolean(AgentPayActivity.this, "isApplyingAgent", true);
                ToastUtils.success(AgentPayActivity.this, getResString(R.string.please_wait_check));
                finish();
            }

            @Override
            public void onFailure(int failureCode) {

            }
        });
    }

    private void addImageView() {

        Toast.makeText(this, "添加图片", Toast.LENGTH_SHORT).show();
        // ACTION_PICK over external image content returns a content Uri rather than a file path,
        // which is why onActivityResult resolves it through MediaStore.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, IMAGE_OPEN);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
         * 上文注册的requestCode=1，这里用来校验返回的数据是不是刚刚的申请
         */
        if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
            Uri uri = data.getData();
            String imgPath = null;
            // A Uri with no authority skips the lookup entirely, so pathImage keeps its old value.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                //查询选择图片
                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null);

                // When the provider returns no cursor, the user is told to retry and pathImage
                // stays unchanged.
                if (cursor == null) {
                    //未找到图片
                    ToastUtils.info(this, "没找到图片，请重试");
                    return;
                }
                cursor.moveToFirst();
                // Reads the DATA column of the first row as the on-disk file path; that same path
                // is both stored for upload and decoded for the preview below.
                imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                pathImage = imgPath;
                Bitmap bitmap = BitmapFactory.decodeFile(pathImage);
                qr_code_imageview.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_agent_pay;
    }
}
