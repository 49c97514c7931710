/*
 * Keeps TitleActivity's behaviour but supplies the light title bar layout as the base view.
 */
package com.torvidex.activity;

import com.torvidex.base.TitleActivity;
import com.torvidex.zhidaipay.R;

/**
 * 使用浅色标题栏布局的界面
 */
public abstract class TitleLightActivity extends TitleActivity {
    @Override
    protected int onBaseViewCreated() {
        return R.layout.activity_title_light;
    }
}
