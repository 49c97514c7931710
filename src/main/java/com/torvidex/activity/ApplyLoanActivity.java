/*
 * Collects a loan request: an amount, a remark and a picture picked from the gallery, then posts
 * them with the picture file to the apply_loan endpoint. onActivityResult turns the gallery result
 * into a file path and stores it in pathImage, which onSubmitClicked requires before sending.
 * Request code 1 links the pick to its result.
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

import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplyLoanActivity extends TitleActivity {

    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.iv_upload)
    private ImageView iv_upload;


    @Event(R.id.submit)
    private void onSubmitClicked(View view) {

        String strMoney = et_money.getText().toString();
        // Only an empty field is rejected; the text is otherwise sent exactly as typed, as a
        // string.
        if (strMoney.equals("")) {
            ToastUtils.info(this, getResString(R.string.please_input_loan_money));
            return;
        }

        // pathImage is null until a picture is resolved in onActivityResult, so this blocks
        // submitting without material.
        if (pathImage == null) {
            ToastUtils.info(this, getResString(R.string.please_upload_loan_material));
            return;
        }

        JsonCreator jsonCreator = new JsonCreator(UrlContant.apply_loan);

        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("money", strMoney);
        jsonCreator.put("remark", et_remark.getText().toString());

        // On success only a toast is shown, and the screen stays open with its inputs as they
        // were.
        HttpRequester.postWithPic(this, jsonCreator, pathImage, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.info(ApplyLoanActivity.this, getResString(R.string.please_wait1));
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    @Event(R.id.iv_pick_picture)
    private void onPickPicture(View view) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The literal 1 here must match the requestCode checked in onActivityResult.
        startActivityForResult(photoPickerIntent, 1);
    }

    private String pathImage;     //选择图片的路径


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
         * 上文注册的requestCode=1，这里用来校验返回的数据是不是刚刚的申请
         */
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri selectedImg = data.getData();
            String imgPath = null;
            // The lookup runs only for Uris that have an authority; otherwise the previous path is
            // kept.
            if (!TextUtils.isEmpty(selectedImg.getAuthority())) {
                //查询选择图片
                Cursor cursor = getContentResolver().query(
                        selectedImg,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null);

                if (cursor == null) {
                    //未找到图片
                    ToastUtils.info(this, "没找到图片，请重试");

                    return;
                }


                cursor.moveToFirst();
                // The DATA column of the first row gives the file path, which xUtils then loads
                // from disk into iv_upload as the preview.
                imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                pathImage = imgPath;
                x.image().bind(iv_upload, pathImage, ImageOptions.DEFAULT);
            }
        }
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.apply_loan);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_apply_loan;
    }
}
