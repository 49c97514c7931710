/*
 * Shows a help screen with a list of common questions fetched from the server, plus the support
 * phone number and QQ id fetched by a second request. Both requests start in onInitContentData and
 * complete independently. The question list gets an adapter only when its request succeeds, while
 * the contact request fills the phone and qq fields that the contact and online buttons later
 * read. Tapping a question opens H5CodeParserActivity with that question's content, and each
 * button asks for confirmation in a dialog before dialing or opening the chat client.
 */
package com.torvidex.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidex.adaper.CommProblemAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.bean.CommonProblems;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.DialogUtils;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class HelpCenterActivity extends TitleActivity {
    @ViewInject(R.id.help_center_list)
    private ListView help_center_list;
    @ViewInject(R.id.tv_service_phone)
    private TextView tv_service_phone;
    @ViewInject(R.id.tv_service_qq)
    private TextView tv_service_qq;

    private CommProblemAdapter adapter;
    List<CommonProblems> list;
    /**
     * Empty until getServiceData succeeds; contact() and online() check for null or empty before
     * using them, so tapping a button early only shows a toast.
     */
    private String phone, qq;
    private AlertDialog qq_dialog;
    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        list = new ArrayList<CommonProblems>();
        loadlist();
        getServiceData();
    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.Help_center);
    }

    private void loadlist() {
        JsonCreator creator = new JsonCreator(UrlContant.question);
        HttpRequester.post(this, creator, true, false, CommonProblems.class, new HttpRequester.HttpCallback<List<CommonProblems>>() {
            @Override
            public void onSuccess(List<CommonProblems> result) {
                // The adapter is built here rather than in onInitContentData, so the ListView has
                // no adapter and no rows until this request succeeds; a failed request leaves the
                // list blank.
                adapter = new CommProblemAdapter(HelpCenterActivity.this);
                adapter.add(result);
                help_center_list.setAdapter(adapter);
            }

            @Override
            public void onFailure(int status) {

            }
        });
    }

    @Event({R.id.btn_contact,R.id.btn_online})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btn_contact:
                contact();
                break;
            case R.id.btn_online:
                online();
                break;
        }
    }

    @Event(value = R.id.help_center_list,type = AdapterView.OnItemClickListener.class)
    private void onQuestionItemClicked(AdapterView<?> parent, View view, int position, long id){
        Intent intent=new Intent(this,H5CodeParserActivity.class);
        // Rows exist only after loadlist has set the adapter, so adapter is set whenever a row can
        // be clicked; the question's content is passed under the key "code" for
        // H5CodeParserActivity to read.
        intent.putExtra("code",adapter.get(position).getContent());
        startActivity(intent);
    }

    private void online(){
        if (qq!=null&&!qq.equals("")){
            DialogUtils.showAlert(this, null, "即将跳转到QQ客户端", "取消",
                    null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //打开客户端：
                            String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
                            try {
                                // If no installed app handles the mqqwpa scheme, startActivity
                                // throws ActivityNotFoundException, which is turned into a toast
                                // asking the user to install the client first.
                                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                            }catch (ActivityNotFoundException e){
                                ToastUtils.show(HelpCenterActivity.this,"请先下载QQ手机客户端");
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtils.info(this, "手机号有误，请稍候重试");
        }
    }

    private void contact(){
        if (phone != null && !phone.equals("")) {
            DialogUtils.showAlert(this, null, "即将拨通电话" + phone, "取消",
                    null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // ACTION_CALL dials immediately and needs the CALL_PHONE
                                // permission; without it startActivity throws a SecurityException,
                                // and the broad catch reports it as the dial permission being off.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.info(HelpCenterActivity.this, "您未开启拨号权限");
                            }
                        }
                    });
        } else {
            ToastUtils.info(this, "手机号有误，请稍候重试");
        }
    }

    private void getServiceData(){
        JsonCreator creator=new JsonCreator(UrlContant.service_phone);
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // getString throws when a key is absent, so if telphone is present but qq is
                    // missing, phone is set while qq and both text views stay unchanged.
                    phone = result.getString("telphone");
                    qq = result.getString("qq");
                    tv_service_phone.setText(phone);
                    tv_service_qq.setText(qq);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status) {
                // A failed contact request closes the whole screen, whereas a failed question-list
                // request in loadlist leaves it open with an empty list.
                finish();
            }
        });
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_help_center;
    }
}
