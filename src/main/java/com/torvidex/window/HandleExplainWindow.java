package com.torvidex.window;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手续费说明: the service fee rates of an ordinary member and of a VIP member.
 */
public class HandleExplainWindow extends SlideWindow {

    @ViewInject(R.id.tv_normal_rate)
    private TextView tv_normal_rate;
    @ViewInject(R.id.tv_vip_explain_rate)
    private TextView tv_vip_explain_rate;

    public HandleExplainWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int onCreateView() {
        return R.layout.window_handle_explain;
    }

    /**
     * The rates come only through setRate.
     */
    @Override
    protected void onInitData() {
    }

    /** service: the ordinary member's rate, e.g. "0.85%"; vipService: the VIP's. */
    public void setRate(String service, String vipService) {
        tv_normal_rate.setText(service);
        tv_vip_explain_rate.setText(vipService);
    }

    /**
     * xUtils binds this to the close button by its id. The method may stay private.
     */
    @Event(R.id.btn_explain_close)
    private void onCloseClicked(View view) {
        dismiss();
    }
}
