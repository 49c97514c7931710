/*
 * Shows a notice in a SlideWindow whose layout comes from onCreateView. Its views are injected by
 * xUtils through @ViewInject, and the close button is bound through @Event. setTitle and
 * setContent write straight into the injected views; no text is stored.
 */
package com.torvidex.window;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * A scrolling notice of the home page opened in full: its title and its text.
 */
public class BroadcastWindow extends SlideWindow {

    @ViewInject(R.id.tv_broadcast_title)
    private TextView tv_broadcast_title;
    @ViewInject(R.id.tv_broadcast_content)
    private TextView tv_broadcast_content;

    public BroadcastWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int onCreateView() {
        return R.layout.window_broadcast;
    }

    /**
     * Left empty: the title and text come only through the setters.
     */
    @Override
    protected void onInitData() {
    }

    public void setTitle(String title) {
        tv_broadcast_title.setText(title);
    }

    public void setContent(String content) {
        tv_broadcast_content.setText(content);
    }

    /**
     * xUtils finds this private method by the annotation's view id, so it needs no explicit
     * listener.
     */
    @Event(R.id.btn_broadcast_close)
    private void onCloseClicked(View view) {
        dismiss();
    }
}
