/*
 * A Baidu location callback that passes each result back to MyApp and logs a readable dump of it.
 * Order matters here: the result type is stored with setLocationCode before setPosition runs,
 * because a missing address makes setPosition consult that code to choose the failure message. The
 * text built in the StringBuffer only goes to the log. The hotspot callback only logs as well.
 */
package com.torvidex.zhidaipay;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.torvidex.config.LogUtil;

import java.util.List;

class MyLocationListener extends BDAbstractLocationListener {
    private MyApp mApp;

    public MyLocationListener(MyApp mApp) {
        this.mApp = mApp;
    }

    @Override
    public void onReceiveLocation(BDLocation location){
        //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

        //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
        int errorCode = location.getLocType();
        // Stored first so that checkPosition, reached through setPosition below, sees this
        // callback's code rather than a previous one.
        mApp.setLocationCode(errorCode);
        LogUtil.i("baidu-add", "结果码：" + errorCode);

        // Debug text only; nothing but the log reads it, and it is logged after setPosition has
        // run.
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        /**
         * 时间也可以使用systemClock.elapsedRealtime()方法 获取的是自从开机以来，每次回调的时间；
         * location.getTime() 是指服务端出本次结果的时间，如果位置不发生变化，则时间不变
         */
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        // Only the GPS and network branches append the address; the other branches append just a
        // description line.
        if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());// 单位：km/h
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());// 单位：米
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            //运营商信息
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());// 位置语义化信息
        // When getPoiList returns null, the POI section is left out of the log text.
        List<Poi> list = location.getPoiList();// POI数据
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi p : list) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
            }
        }
        //定位结果
        mApp.setPosition(location.getAddrStr());
        // The address passed to setPosition just above is taken whatever the result type;
        // setPosition treats null or empty as a failed fix.
        LogUtil.i("baidu-add", sb.toString());
    }

    /**
     * 回调定位时的连接热点信息，如果当前设备连着Wi-Fi，会回调连接的热点名称
     *
     * @param s 当前手机所连接的热点。格式为：\"hotspotBssid:hotspotSsid\"
     * @param i 当前手机连上热点的置信度 （0 ~ 100）置信度越高，连上的可能性越高
     */
    @Override
    public void onConnectHotSpotMessage(String s, int i) {
        // Hotspot data is only logged; nothing is passed to MyApp.
        LogUtil.i("baidu-add", "msg - " + s + "    code - " + i);
    }
}
