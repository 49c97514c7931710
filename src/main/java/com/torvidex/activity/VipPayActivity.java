/*
 * Handles a manual VIP application. It shows the amount passed in and two payment images loaded
 * from URL constants, lets the user pick an image from the gallery, and uploads it with a remark.
 * The pick returns through onActivityResult, which resolves the image to a file path kept in
 * pathImage. Submitting posts the member id, the remark and that path in one request; on success
 * it records that a VIP application is pending and closes the screen.
 */
package com.torvidex.activity;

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

/**
 * 手工支付申请VIP界面
 */
public class VipPayActivity extends TitleActivity {
    @ViewInject(R.id.iv_img_alipay)
    private ImageView iv_img_alipay;
    @ViewInject(R.id.iv_img_weixin)
    private ImageView iv_img_weixin;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.iv_upload)
    private ImageView iv_upload;
    private String pathImage;
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private final int IMAGE_OPEN = 1;

    @Override
    protected String onInitTitle() {
        return getResString(R.string.update_to_vip);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_vip_pay;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        tv_price.setText(getIntent().getStringExtra("amount"));
        // Both payment images show img_failure if they cannot be loaded.
        ImageOptions imageOptions = new ImageOptions.Builder().setFailureDrawableId(R.drawable.img_failure).build();
        x.image().bind(iv_img_alipay, UrlContant.img_alipay, imageOptions);
        x.image().bind(iv_img_weixin, UrlContant.img_wechat, imageOptions);
    }

    @Event({R.id.iv_upload, R.id.btn_submit_apply})
    private void onSomethingClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_upload:
                // ACTION_PICK on the external images table lets the user choose one stored image;
                // the result comes back under IMAGE_OPEN.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_OPEN);
                break;
            case R.id.btn_submit_apply:
                uploadData();
                break;
        }
    }

    private void uploadData() {
        // A loading dialog opens before the upload starts.
        LoadingDialog.open(this);
        String memberId = PreferencesHelper.getString(this, "member_id");
        JsonCreator jsonCreator = new JsonCreator(UrlContant.update_vip);
        jsonCreator.put("member_id", memberId);
        jsonCreator.put("remark", et_remark.getText().toString());
        // pathImage is whatever image was last picked; the member id comes from preferences.
        HttpRequester.postWithPic(this, jsonCreator, pathImage, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Stores isApplyingVip as true before telling the user to wait for review and
                // closing.
                PreferencesHelper.putBoolean(VipPayActivity.this, "isApplyingVip", true);
                ToastUtils.success(VipPayActivity.this, getResString(R.string.please_wait_check));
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
        // Canceled picks and other request codes leave pathImage unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_OPEN) {
                Uri uri = data.getData();  //打开相册后返回的图片URI
                // Only a URI with an authority is queried; otherwise the pick is dropped.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    //查询选择图片
                    Cursor cursor = getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null,
                            null);
                    //返回 没找到选择图片
                    if (null == cursor) {
                        ToastUtils.info(this, "没找到图片，请重试");
                        return;
                    }
                    //光标移动至开头 获取图片路径
                    cursor.moveToFirst();
                    // The DATA column of the first row gives the image's file path, and the
                    // preview is bound to that path.
                    pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    x.image().bind(iv_upload, pathImage, ImageOptions.DEFAULT);
                }
            }
        }
    }
}
