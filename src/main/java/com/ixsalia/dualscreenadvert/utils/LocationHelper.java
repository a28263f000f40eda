/*
 * Keeps one process-wide holder of a Baidu LocationClient that, once configured and started, asks
 * for a high-accuracy fix every 3000 ms. The listener logs every result but keeps only the first
 * GPS or network fix, then stops the client and unregisters itself. configure must run before
 * startLocation, because startLocation does nothing while no client exists. getLocationEntity
 * turns the stored fix into a BaiDuLocationEntity, or returns an empty one before any fix arrives.
 */
package com.ixsalia.dualscreenadvert.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.ixsalia.dualscreenadvert.entity.BaiDuLocationEntity;
import com.ixsalia.util.log.Logger;

import java.util.List;

/**
 * 定位zhushou
 */
public class LocationHelper {
    /**
     * Created lazily by getInstance and shared for the life of the process.
     */
    private static LocationHelper instance;
    /**
     * The last accepted fix; stays null until a GPS or network result arrives.
     */
    private BDLocation location;

    /**
     * Holds the application context, so the shared instance does not keep an Activity alive.
     */
    private Context context;
    /**
     * Null until configure runs; startLocation and stopLocation check for that.
     */
    private LocationClient locationClient = null;


    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Logger.log("LocationHelp",(Object) (bdLocation.getLocType()+"---"+bdLocation.getAddrStr()));
            // Other result types, such as cached results or failures, are only logged, and the
            // client keeps requesting at the scan interval.
            if(bdLocation.getLocType() == BDLocation.TypeGpsLocation ||bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){
                location = bdLocation;
                stopLocation();
            }
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
            Logger.log("LocationHelp",(Object) ("onLocDiagnosticMessage() called with: i = [" + i + "], i1 = [" + i1 + "], s = [" + s + "]"));
        }
    };

    /**
     * Not public, so code outside the package goes through getInstance.
     */
    LocationHelper(Context context){
         this.context = context.getApplicationContext();
    }

    /**
     * 定位配置
     */
    public LocationHelper configure(){
        // 声明LocationClient类实例并配置定位参数
        locationClient = new LocationClient(context);
        // 注册监听函数
        locationClient.registerLocationListener(locationListener);

        // None of these settings take effect until the option is passed to setLocOption below.
        LocationClientOption option = new LocationClientOption();
        //设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置返回经纬度坐标类型：bd09ll（百度经纬度坐标）
        option.setCoorType("bd09ll");
        //设置发起定位请求的间隔，单位ms
        option.setScanSpan(3000);
        //设置需要地址信息
        option.setIsNeedAddress(true);
        //设置需要地址描述
        option.setIsNeedLocationDescribe(true);
        //设置不需要设备方向结果
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setIsNeedLocationDescribe(true);
        //设置需要POI列表
        option.setIsNeedLocationPoiList(true);

        option.setOpenGps(true);//需要gps定位
        option.setIsNeedAltitude(false);//不需要海拔高度信息
        locationClient.setLocOption(option);
        // Returns this so calls can be chained, as in
        // getInstance(ctx).configure().startLocation().
        return this;
    }

    /**
     * 启动定位
     */
    public LocationHelper startLocation(){
        if(locationClient != null){
            locationClient.start();
        }
        return this;
    }
    /**
     * Unregisters the listener before stopping, so no further results reach it.
     */
    public void stopLocation(){
        if(locationClient != null){
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static LocationHelper getInstance(Context context) {
        if(instance == null){
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Uses the first POI name when the POI list is not empty and an empty string otherwise;
     * coordinates become strings by concatenation, so 116.4 becomes "116.4".
     */
    public BaiDuLocationEntity getLocationEntity() {
        if(location != null){
            List<Poi> poiList = location.getPoiList();
            String pio = "";
            if(poiList != null && poiList.size() > 0){
                Poi poi = poiList.get(0);
                pio = poi.getName();
            }
            String pro = location.getProvince();
            String county = location.getDistrict();
            String town = location.getStreet();
            String address = location.getAddrStr();//全地址
            return new BaiDuLocationEntity(""+location.getLongitude(),""+location.getLatitude(),pro,location.getCity(),county,town,address,pio);
        }
        return  new BaiDuLocationEntity();
    }
}
