/*
 * Displays one message from the title, date and content extras put in the Intent by NewsActivity.
 * It then posts the notice id and the stored member id to the message details endpoint. The screen
 * text comes only from the extras, and the reply does not change it.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class NewsDetailsActivity extends TitleActivity {


    @ViewInject(R.id.news_title_tv)
    private TextView title;

    @ViewInject(R.id.news_neirong_tv)
    private TextView neirong;

    @ViewInject(R.id.news_time_tv)
    private TextView news_time;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_news_details;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // All three fields are filled from extras before any request is made, so the content shows
        // without waiting for the network.
        title.setText(getIntent().getStringExtra("title"));
        news_time.setText(getIntent().getStringExtra("createDate"));
        neirong.setText(getIntent().getStringExtra("cont"));
        notifyNotice();
    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.My_News);
    }


    /**
     * Sends the notice id taken from the same Intent together with the member id; the response is
     * ignored whether it succeeds or fails.
     */
    private void notifyNotice() {
        String notice_id = getIntent().getStringExtra("notice_id");
        JsonCreator jsonCreator = new JsonCreator(UrlContant.message_details);
        jsonCreator.put("notice_id", notice_id);
        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        HttpRequester.post(this, jsonCreator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }


}
