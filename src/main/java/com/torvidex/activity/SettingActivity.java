/*
 * Settings screen with a gesture-lock switch, the app version, and entries for resetting the
 * trading password, changing the gesture, feedback and logout. The switch state is kept through
 * the application object. Turning it on with no saved gesture sends the user to
 * GesturePasswordActivity, and the switch is only turned on when that activity reports success in
 * onActivityResult. Logout clears preferences and returns RESULT_LOGOUT to the caller. A result
 * for request code 10 is posted to the server as an invite code.
 */
package com.torvidex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.CreditUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.StringUtils;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;
import com.zcw.togglebutton.ToggleButton;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <b>功能描述：</b>设置页面<br>
 */
public class SettingActivity extends TitleActivity {
	@ViewInject(R.id.setting_ToggleButton_Gesture_switch)
	private ToggleButton setting_ToggleButton_Gesture_switch;
	@ViewInject(R.id.setting_version)
	private TextView setting_version;
	private ProgressDialog dialog;
	private ProgressDialog progressDialog;

	private boolean Gesture_switch = false;
	private String updataUrl;
	@ViewInject(R.id.lock_tv)
	private TextView lock_tv;

	@Override
	protected String onInitTitle() {
		return getResources().getString(R.string.setting);
	}

	@Override
	protected int onContentViewCreated() {
		return R.layout.activity_setting;
	}

	@Override
	protected void onInitContentData(@Nullable Bundle savedInstanceState) {
		// Turning on with an empty gesture password flips the switch back off, prompts, and starts
		// gesture setup; the switch is turned on later in onActivityResult. Turning off only
		// clears the stored flag.
		setting_ToggleButton_Gesture_switch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean isOpen) {
				if (isOpen) {
					if (getMyApplication().getGesturePassword().equals("")) {
						setting_ToggleButton_Gesture_switch.setToggleOff();
						ToastUtils.show(SettingActivity.this, getResString(R.string.please_set_gesture_first));
						Intent intent = new Intent(SettingActivity.this, GesturePasswordActivity.class);
						intent.putExtra(GesturePasswordActivity.KEY_GESTURE_TYPE, GesturePasswordActivity.REQUEST_SETTING_GESTURE);
						startActivityForResult(intent, GesturePasswordActivity.REQUEST_SETTING_GESTURE);
					} else {
						getMyApplication().isOpenGesture(true);
					}
				} else {
					getMyApplication().isOpenGesture(false);
				}
			}
		});
		
		if (getMyApplication().isOpenGesture()) {
			setting_ToggleButton_Gesture_switch.setToggleOn();
		}
		setting_version.setText(StringUtils.getVersionName(this));

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	//--------------------------------------------------
	// Event Handle
	//--------------------------------------------------
	@Event({ R.id.setting_layout_Reset_trading_password, R.id.setting_layout_Modifying_gesture_password, R.id.setting_layout_Feedback, R.id.btn_exit })
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.setting_layout_Reset_trading_password:
				// The reset screen opens only when the "isFace" preference is true; otherwise the
				// flow is handed to CreditUtils.checkCredit.
				if (PreferencesHelper.getBoolean(this, "isFace")) {
					startActivity(new Intent(this, ResetDealPasswordActivity.class));
				} else {
					CreditUtils.checkCredit(this);
				}

				break;
			case R.id.setting_layout_Modifying_gesture_password: // 修改手势密码
				Intent intent = new Intent(this, GesturePasswordActivity.class);
				// Uses change mode when a gesture exists and setup mode otherwise. The request
				// code matches the mode so onActivityResult can show the matching message.
				if (!getMyApplication().getGesturePassword().equals("")) {
					intent.putExtra(GesturePasswordActivity.KEY_GESTURE_TYPE, GesturePasswordActivity.REQUEST_CHANGE_GESTURE);
					startActivityForResult(intent, GesturePasswordActivity.REQUEST_CHANGE_GESTURE);
				} else {
					ToastUtils.show(this, getResString(R.string.please_set_gesture_first));
					intent.putExtra(GesturePasswordActivity.KEY_GESTURE_TYPE, GesturePasswordActivity.REQUEST_SETTING_GESTURE);
					startActivityForResult(intent, GesturePasswordActivity.REQUEST_SETTING_GESTURE);
				}
				break;
			case R.id.setting_layout_Feedback:
				startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
				break;
			case R.id.btn_exit://退出登录
				// clear wipes every preference, then "isFirst" is written back as false, so after
				// logout that key holds false rather than being absent.
				PreferencesHelper.clear(this);
				PreferencesHelper.putBoolean(this,"isFirst",false);
				setResult(RESULT_LOGOUT);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Result code returned to the caller after logout.
	 */
	public static final int RESULT_LOGOUT = 0x7C;




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only GesturePasswordActivity.RESULT_SUCCESS is acted on. A successful setup turns the
		// switch on, completing the flow started in the switch listener.
		if (resultCode == GesturePasswordActivity.RESULT_SUCCESS) {
			switch (requestCode) {
				case GesturePasswordActivity.REQUEST_SETTING_GESTURE:
					ToastUtils.show(this, getResString(R.string.gesture_set_success));
					setting_ToggleButton_Gesture_switch.setToggleOn();
					break;
				case GesturePasswordActivity.REQUEST_CHANGE_GESTURE:
					ToastUtils.show(this, getResString(R.string.gesture_change_success));
					break;
				default:

			}
		}

		// For request code 10 with RESULT_OK, the "result" string in the returned extras is sent
		// to activeInviteCode.
		if(requestCode == 10 && resultCode == Activity.RESULT_OK){
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			activeInviteCode(scanResult);
		}
	}

	/**
	 * Puts the given text on the system clipboard through ClipboardManager.setText.
	 */
	private void Invitation(String data) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(data);
	}

	/**
	 * Posts the stored member id and the invite code. On success this screen finishes; on failure
	 * it stays open and nothing more is done here.
	 */
	private void activeInviteCode(String result){
		JsonCreator creator = new JsonCreator(UrlContant.active_code);
		creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
		creator.put("inviteCode", result);
		HttpRequester.post(this, creator, true, true ,new HttpRequester.HttpCallback<String>(){
			@Override
			public void onSuccess(String data) {
				finish();
			}

			@Override
			public void onFailure(int errorCode) {

			}
		});
	}
}
