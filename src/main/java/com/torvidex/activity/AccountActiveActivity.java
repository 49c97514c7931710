/*
 * Runs the account activation screen: it shows an amount passed in the intent, loads two images
 * from fixed server URLs, and lets the user pick a gallery picture to submit with a typed remark.
 * Tapping the upload image starts a gallery pick. onActivityResult then resolves the chosen
 * content URI to a file path in pathImage and previews it. The submit button posts member_id and
 * the remark together with the file at pathImage, and a successful response shows a toast and
 * closes the screen.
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
 * 帐户激活页面
 */

public class AccountActiveActivity extends TitleActivity {

    /**
     * Local file path of the picked picture. It is set only in onActivityResult, stays null until
     * a picture is chosen, and uploadData sends it as it is.
     */
    private String pathImage;

    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.iv_img_alipay)
    private ImageView iv_img_alipay;
    @ViewInject(R.id.iv_img_weixin)
    private ImageView iv_img_weixin;
    @ViewInject(R.id.iv_upload)
    private ImageView iv_upload;

    /**
     * Request code used both by the gallery pick in onSomethingClicked and by the check in
     * onActivityResult.
     */
    private final int IMAGE_OPEN = 1; // 打开图片标记

    @Override
    protected void onInitContentData(@Nullable Bundle savedBundle) {

        // Shows the text passed under the amount extra without any formatting.
        tv_price.setText(getIntent().getStringExtra("amount"));
        // One options object serves both images, so either one shows img_failure if its download
        // fails.
        ImageOptions mImageOptions = new ImageOptions.Builder().setFailureDrawableId(R.drawable.img_failure).build();
        x.image().bind(iv_img_alipay,
                UrlContant.img_alipay,mImageOptions);
        x.image().bind(iv_img_weixin,
                UrlContant.img_wechat,mImageOptions);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_account_active;
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.account_active);
    }

    @Event(value = {R.id.btn_submit_apply, R.id.iv_upload})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_apply:
                uploadData();
                break;
            case R.id.iv_upload:
                // Asks a gallery app to pick an image from external media; the result returns to
                // onActivityResult under IMAGE_OPEN.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_OPEN);
                break;
            default:
                break;
        }
    }

    private void uploadData() {
        LoadingDialog.open(AccountActiveActivity.this);
        String mMemberId = PreferencesHelper.getString(
                AccountActiveActivity.this, "member_id");
        JsonCreator creator = new JsonCreator(UrlContant.account_active);
        creator.put("member_id", mMemberId);
        creator.put("remark", et_remark.getText().toString());
        // Sends the member id, the remark and the picture at pathImage in one request. On success
        // the user is told to wait for a check and the screen finishes; a failure leaves the
        // screen open.
        HttpRequester.postWithPic(AccountActiveActivity.this, creator, pathImage,
                new HttpRequester.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String response) {

                        ToastUtils.success(AccountActiveActivity.this,
                                getResString(R.string.please_wait_check));
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does not return RESULT_OK and changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_OPEN) { // 打开图片
                Uri mImageUri = data.getData();
                // Only URIs with an authority, such as content URIs, are looked up; any other URI
                // leaves pathImage unchanged.
                if (!TextUtils.isEmpty(mImageUri.getAuthority())) {
                    // 查询选择图片
                    Cursor mCursor = getContentResolver().query(mImageUri,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            null);
                    // 返回 没找到选择图片
                    if (null == mCursor) {
                        ToastUtils.info(AccountActiveActivity.this,
                                "没找到图片，请重试");
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    mCursor.moveToFirst();
                    // Reads the DATA column, the file-system path of the image, which both the
                    // uploader and the image loader use.
                    pathImage = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // The cursor is closed before binding, so no query stays open.
                    mCursor.close();
                    x.image().bind(iv_upload, pathImage, ImageOptions.DEFAULT);
                }
            }
        }
    }
}
