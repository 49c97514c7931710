/*
 * An Application class that initialises xUtils in every process and, only in the main process,
 * starts Baidu location and Umeng analytics. Location results arrive through MyLocationListener,
 * which first records the result type with setLocationCode and then passes the address to
 * setPosition. setPosition stops the client and either uploads the address for the stored member
 * or reports why locating failed. A screen can register one OnRequestPositionListener to receive
 * those outcomes instead of the default toasts. The class also stores gesture-lock and
 * invite-price settings through PreferencesHelper.
 */
package com.torvidex.zhidaipay;

import android.app.ActivityManager;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mob.MobApplication;
import com.umeng.commonsdk.UMConfigure;
import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;

import org.xutils.x;

public class MyApp extends MobApplication {

    /**
     * Stays null outside the main process, because onCreate returns before creating it.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myListener;

    //设置标识
    public static boolean VERSION = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the process check, so xUtils is initialised in every process of the app.
        x.Ext.init(this);

        String currentProcessName = getCurrentProcessName(this);
        LogUtil.i("msg", "process: " + currentProcessName);
        // Any other process stops here, as does a null name when no process entry matches the pid,
        // so location and analytics setup is skipped.
        if(!"com.torvidex.zhidaipay".equals(currentProcessName))
            return;

        myListener = new MyLocationListener(this);
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        initLocation();
        //友盟统计
        UMConfigure.init(this, 1, "");
    }

    //判断手势是否打开
    public boolean isOpenGesture() {
        return PreferencesHelper.getBoolean(this, "is_open_gesture");
    }
    /**
     * Setter overload of isOpenGesture; saveGesturePassword also calls it with true whenever a
     * gesture is saved.
     */
    public void isOpenGesture(boolean open) {
        PreferencesHelper.putBoolean(this, "is_open_gesture", open);
    }

    //手势密码
    public void saveGesturePassword(String gesture) {
        isOpenGesture(true);
        PreferencesHelper.putString(this, "gesture_password", gesture);
    }
    public String getGesturePassword() {
        return PreferencesHelper.getString(this, "gesture_password");
    }

    public void saveInviteCodePrice(String price) {
        PreferencesHelper.putString(this, "invite_code_price", price);
    }
    public String getInviteCodePrice() {
        // Returns "0" when no price has been saved.
        return PreferencesHelper.getString(this, "invite_code_price", "0");
    }

    /**
     * The latest BDLocation type code from MyLocationListener; checkPosition maps it to a failure
     * message.
     */
    private int locationCode;

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系

        // 600000 ms is a ten-minute interval, but setPosition stops the client after a result
        // arrives, so another result needs the client to be started again.
        option.setScanSpan(600000);          //可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);    //可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);    //可选，默认false,设置是否使用gps
        option.setLocationNotify(true);   //可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);	//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);	//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);        //可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);    //可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);    //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private String position;
    /*位置监听回调*/
    public void setPosition(String position) {
        // The client is stopped on every callback, before any check. Null or empty addresses are
        // stored but not uploaded; the failure is reported by checkPosition.
        mLocationClient.stop();
        this.position = position;
        if(position == null || position.equals("")) {
            checkPosition();
            return;
        }
        uploadPosition();
    }

    private void checkPosition() {
        // With no registered listener, failures show as toasts; with one, the same text goes to
        // onFaild instead. Only the three listed codes produce a message, so an empty address with
        // any other code is dropped silently. Server error and criteria exception both report
        // missing permission.
        if(requestPositionListener == null) {
            if(locationCode == BDLocation.TypeServerError) {
                ToastUtils.warning(MyApp.this, "你未开启定位权限");
            } else if(locationCode == BDLocation.TypeOffLineLocationFail) {
                ToastUtils.warning(MyApp.this, "你未开启网络或gps");
            } else if(locationCode == BDLocation.TypeCriteriaException) {
                ToastUtils.warning(MyApp.this, "你未开启定位权限");
            }
            return;
        }
        if(locationCode == BDLocation.TypeServerError) {
            requestPositionListener.onFaild("你未开启定位权限");
        } else if(locationCode == BDLocation.TypeOffLineLocationFail) {
            requestPositionListener.onFaild("你未开启网络或gps");
        } else if(locationCode == BDLocation.TypeCriteriaException) {
            requestPositionListener.onFaild("你未开启定位权限");
        }
    }

    public void setLocationCode(int locationCode) {
        this.locationCode = locationCode;
    }
    public interface OnRequestPositionListener{
        void onSuccess();
        void onFaild(String errorMsg);
    }
    public String getPosition() {
        return position;
    }
    private OnRequestPositionListener requestPositionListener;
    /**
     * Holds one listener at a time, and a later call replaces it. Nothing here clears it, so it
     * keeps receiving outcomes from later location results.
     */
    public void requestPosition(OnRequestPositionListener listener) {
        this.requestPositionListener = listener;
    }
    public void uploadPosition() {
        // When no member_id is stored, nothing is sent and requestPositionListener gets no
        // callback.
        if(PreferencesHelper.getString(getApplicationContext(), "member_id").equals(""))
            return;
        JsonCreator creator = new JsonCreator(UrlContant.position);
        creator.put("member_id", PreferencesHelper.getString(getApplicationContext(), "member_id"));
        creator.put("position", position);
        // The listener hears only about success, because onFailure is empty.
        HttpRequester.post(this, creator, false, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("msg", "上传位置成功 - " + MyApp.this.position);
                if(requestPositionListener != null)
                    requestPositionListener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }


    /**
     * Finds this process's name by matching its pid in the running-process list, and returns null
     * if no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
