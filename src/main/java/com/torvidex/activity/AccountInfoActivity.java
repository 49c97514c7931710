/*
 * Lets the member view and edit their profile. On start it fetches the account record and shows a
 * circular head icon, the nickname, the phone number saved in preferences and the referrer read
 * from the raw JSON. The head icon area opens a picture window to take or pick a photo. Either
 * result goes to the system crop action, which writes a square image to crop_path, and the CROP
 * result turns that into head_icon_path for the preview. Save posts the member id and nickname
 * with the file at head_icon_path, then closes the screen on success.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torvidex.config.UrlContant;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.AccountInfo;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.window.PickPictureWindow;
import com.torvidex.zhidaipay.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人信息页面
 */

public class AccountInfoActivity extends TitleActivity {

    /**
     * Request code for the crop step; onActivityResult tells it apart from the picture window's
     * TAKE_PHOTO and PICK_PHOTO codes.
     */
    public static final int CROP = 9;

    private ImageOptions mPictureOption;
    private PickPictureWindow mPickPictureWindow;
    /**
     * Local path of the cropped head icon sent on save; it stays empty until a crop completes.
     */
    private String head_icon_path = "";
    private String crop_path = "";

    @ViewInject(R.id.iv_head_icon)
    private ImageView iv_head_icon;

    @ViewInject(R.id.et_nick_name)
    private EditText et_nick_name;

    @ViewInject(R.id.et_phone)
    private EditText et_phone;

    @ViewInject(R.id.et_recommend_man)
    private EditText et_recommend_man;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {

        mPickPictureWindow = new PickPictureWindow(this);
        // Circular, fading in, with the default head drawable on failure; used for both the server
        // image and the cropped preview.
        mPictureOption = new ImageOptions.Builder().setFadeIn(true)
                .setCircular(true).setFailureDrawableId(R.drawable.icon_head_default).build();

        JsonCreator creator = new JsonCreator(UrlContant.account_info);
        creator.put("id", PreferencesHelper.getString(this, "member_id"));
        HttpRequester.post(AccountInfoActivity.this, creator, true, false,
                AccountInfo.class, new HttpRequester.SuperHttpCallback<AccountInfo>() {

                    @Override
                    public void onSuccess(AccountInfo response) {

                        // capPhoto is appended to the UrlContant.head prefix to form the image
                        // URL.
                        x.image().bind(iv_head_icon, UrlContant.head
                                + response.getCapPhoto(), mPictureOption);
                        et_nick_name.setText(response.getNickName());

                        // The phone field is filled from the locally saved mobile value, not from
                        // the response.
                        String mobile = PreferencesHelper.getString(AccountInfoActivity.this,"mobile");
                        et_phone.setText(mobile);
                    }

                    @Override
                    public void onJsonResponse(JSONObject json) {
                        try {
                            // The referrer comes from the raw response. If refUser is missing, the
                            // exception is printed and the field is left unchanged.
                            et_recommend_man.setText(json.getString("refUser"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code) {

                    }
                });
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_account_info;
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.account_info);
    }

    @Event(value = {R.id.btn_save, R.id.ll_head_icon})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                submitData();
                break;

            case R.id.ll_head_icon:
                mPickPictureWindow.show();
                break;
            default:
                break;
        }
    }

    private void submitData() {

        JsonCreator creator = new JsonCreator(UrlContant.change_account_info);
        creator.put("id", PreferencesHelper.getString(this, "member_id"));
        creator.put("nick_name", et_nick_name.getText().toString());

        HttpRequester.postWithPic(this, creator, head_icon_path, new HttpRequester.HttpCallback<String>() {

            @Override
            public void onSuccess(String response) {

                finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, gallery or crop result ends here without touching the paths.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PickPictureWindow.TAKE_PHOTO:
                // A camera result is read from the window's own picture URI, while a gallery pick
                // uses the URI in the returned intent.
                startPhotoZoom(mPickPictureWindow.getPicUri());
                break;
            case PickPictureWindow.PICK_PHOTO:
                startPhotoZoom(data.getData());
                break;
            case CROP:
                head_icon_path = crop_path.replace("file:", "");
                x.image().bind(iv_head_icon, head_icon_path,
                        mPictureOption);
                break;
            default:
                break;
        }
    }

    private void startPhotoZoom(Uri uri) {
        // Each crop gets a new file name from the current time in milliseconds, Head_ plus that
        // number plus .jpg in the picture window's folder, so earlier crops are not overwritten.
        crop_path = "file:///"
                + mPickPictureWindow.getFolderPath()
                + "Head_"
                + System.currentTimeMillis() + ".jpg";
        Uri imageUri = Uri.parse(crop_path);// The Uri to store the cropped image

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Requests a 1:1 crop scaled to 100 dp converted to pixels on each side.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ViewUtils.dip2px(this, 100));
        intent.putExtra("outputY", ViewUtils.dip2px(this, 100));
        intent.putExtra("scale", true);
        // With return-data false, the crop app writes the image to EXTRA_OUTPUT instead of
        // returning a bitmap in the result intent, so the CROP branch reads crop_path rather than
        // data.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, CROP);
    }
}
