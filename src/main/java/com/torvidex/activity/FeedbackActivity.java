/*
 * Collects a text message and up to three picked images and posts them as one multipart request.
 * The grid's data list imageItem keeps the "add" tile at index 0 and one bitmap per picked image
 * after it, while FileList holds the matching files, so grid item i (i ≥ 1) is file i − 1. Picking
 * is split across two callbacks: onActivityResult resolves the chosen content URI to a file path
 * and stores it in pathImage, and onResume, which runs after it when the picker returns, turns
 * that path into a file and a thumbnail and then clears it. Submitting first checks that text was
 * entered, then sends the files, member id and text, and closes the screen when the server answers
 * with code 1.
 */
package com.torvidex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.config.LogUtil;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：反馈
 */
public class FeedbackActivity extends TitleActivity {

    @ViewInject(R.id.feedback_submit)
    private Button feedback_submit;

    @ViewInject(R.id.feedback_tv)
    private EditText feedback_tv;

    private GridView gridView1;//网格显示缩略图
    private Button buttonPublish;//发布按钮
    /**
     * Request code passed to the image picker and checked again in onActivityResult.
     */
    private final int IMAGE_OPEN = 1;//打开图片标记
    /**
     * Hand-off from onActivityResult to onResume. Null or empty means no picked image is waiting
     * to be added.
     */
    private String pathImage;        //选择图片路径
    private Bitmap bmp;             //导入临时图片
    /**
     * Grid rows, each a map holding one "itemImage" bitmap; index 0 is always the add tile.
     */
    private ArrayList<HashMap<String, Object>> imageItem;
    private SimpleAdapter simpleAdapter;     //适配器
    /**
     * Files to upload, kept one position behind imageItem because of the add tile.
     */
    private List<File> FileList;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.Feedback);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_feedback;
    }

    @Event(value = {R.id.feedback_submit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_submit:
                // Only the text is required. With no images, the request carries just memberId and
                // cont.
                if (TextUtils.isEmpty(feedback_tv.getText())) {
                    ToastUtils.info(this, "请输入您要反馈的信息");
                } else {
                    submitFeedback();
                }
                break;
        }
    }

    private void submitFeedback() {
        LoadingDialog.open(this);
        RequestParams params = new RequestParams(UrlContant.feedback);
        List<KeyValue> keyValueList = new ArrayList();
        // File keys are numbered from 1, so two images become files1 and files2.
        for (int i = 0; i < FileList.size(); i++) {
            keyValueList.add(new KeyValue("files" + (i + 1), FileList.get(i)));
        }
        keyValueList.add(new KeyValue("memberId", PreferencesHelper.getString(this, "member_id")));
        keyValueList.add(new KeyValue("cont", feedback_tv.getText().toString()));
        MultipartBody body = new MultipartBody(keyValueList, "UTF-8");
        params.setRequestBody(body);
        //以multipart形式提交
        params.setMultipart(true);
        //设置将参数都带入到body中，参数以json的格式提交
        params.setAsJsonContent(true);
        LogUtil.i("msg", "params = " + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i("msg", "result = " + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // getInt throws JSONException when code is missing; that goes to the catch
                    // below, so no message is shown in that case.
                    int code = jsonObject.getInt("code");
                    // The server message is shown whatever the code is. Only code 1 closes the
                    // screen; any other code leaves the form open for another try.
                    ToastUtils.info(FeedbackActivity.this, jsonObject.getString("msg"));
                    if (code == 1) {
                        FeedbackActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.warning(FeedbackActivity.this, "网络请求失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after either success or error, so the loading dialog opened in
                // submitFeedback is always closed.
                LoadingDialog.close();
            }
        });
    }

    private void initView() {
        //键盘弹出时平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        gridView1 = (GridView) findViewById(R.id.gridView1);//附件添加网格
        FileList = new ArrayList<File>();
        //准备要添加的数据源
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.add);
        imageItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map_t = new HashMap<String, Object>();
        // The add tile is seeded as the first grid item, before any picked image.
        map_t.put("itemImage", bmp);
        imageItem.add(map_t);
        //添加并且显示
        simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.griditem_addpic,
                new String[]{"itemImage"}, new int[]{R.id.imageView1});
        // SimpleAdapter does not bind a Bitmap to an ImageView by itself, so this binder sets it
        // directly. It returns false for any other pair so the default binding still applies.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof ImageView && data instanceof Bitmap) {
                    ImageView i = (ImageView) view;
                    i.setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });
        gridView1.setAdapter(simpleAdapter);
        //用户选择上传图片
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Four items means the add tile plus three images, so three images is the limit;
                // at that point tapping the add tile only shows a toast.
                if (imageItem.size() == 4 && position == 0) {
                    Toast.makeText(FeedbackActivity.this, "图片数4张已满", Toast.LENGTH_SHORT).show();
                } else if (position == 0) {
                    Toast.makeText(FeedbackActivity.this, "添加图片", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, IMAGE_OPEN);
                } else {
                    // Any position above 0 is a picked image and is offered for removal.
                    dialog(position);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves pathImage unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_OPEN) {
                Uri uri = data.getData();
                // The path is looked up only when the URI has an authority; otherwise pathImage
                // keeps its old value.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    //查询选择图片
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    //返回 没找到选择图片
                    if (null == cursor) {
                        ToastUtils.info(this, "没找到图片，请重试");
                        return;
                    }
                    //光标移动至开头 获取图片路径
                    cursor.moveToFirst();
                    // Reads the DATA column of the first row, which is the file path of the picked
                    // image.
                    pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                }
            }
        }
    }

    //Resume 启动获得焦点
    @Override
    protected void onResume() {
        super.onResume();
        // When the picker returns, onActivityResult runs before onResume, so a path stored there
        // is picked up here.
        if (!TextUtils.isEmpty(pathImage)) {
            //添加文件
            FileList.add(new File(pathImage));
            //添加图片显示
            Bitmap addbmp = BitmapFactory.decodeFile(pathImage);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", addbmp);
            imageItem.add(map);
            // A new adapter is built over the same imageItem list and set on the grid. Because the
            // field is replaced, the removal dialog notifies this latest adapter.
            simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.griditem_addpic, new String[]{"itemImage"}, new int[]{R.id.imageView1});
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    if (view instanceof ImageView && data instanceof Bitmap) {
                        ImageView i = (ImageView) view;
                        i.setImageBitmap((Bitmap) data);
                        return true;
                    }
                    return false;
                }
            });
            gridView1.setAdapter(simpleAdapter);
            ///适配器更新
            simpleAdapter.notifyDataSetChanged();
            // Clearing the path stops the same image from being added again on the next resume.
            pathImage = null;

        }
    }

    //对话框设定
    protected void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            //添加"确认"按钮绑定事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // position counts the add tile, so the file sits at position − 1. For example,
                // tapping grid item 2 removes FileList[1] and imageItem[2], which keeps both lists
                // aligned.
                FileList.remove(position - 1);
                imageItem.remove(position);
                simpleAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            //添加"取消"按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //生成Dialog并显示
        builder.create().show();
    }
}
