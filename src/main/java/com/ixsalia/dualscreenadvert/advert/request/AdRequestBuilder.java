/*
 * Assembles one protobuf ad request from the advertiser's channel and token, this device's
 * identifiers and display size, a fixed network block and the stored GPS position. buildRequest
 * sets the scalar fields itself, then passes the shared builder to setNetworkInfo,
 * setDeviceAndAdSlot and setGpsInfo, and each of these fills its part in place. Context and
 * location come from the AdvertManage singleton, which must be able to supply them before a
 * request is built.
 */
package com.ixsalia.dualscreenadvert.advert.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;

import com.google.protobuf.ByteString;
import com.ixsalia.dualscreenadvert.AdvertManage;
import com.ixsalia.dualscreenadvert.entity.AdvertDeviceEntity;
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo;
import com.ixsalia.dualscreenadvert.utils.DeviceInfo;

import lib.common.math.util.MathUtils;

public class AdRequestBuilder {

    public static ZmtAPIV3.ZmAdRequest buildRequest(AdvertiserInfo advertiserInfo){

        ZmtAPIV3.ZmAdRequest.Builder requestBuilder = ZmtAPIV3.ZmAdRequest.newBuilder();

        // 1、request id
        String adRequestId =
                System.currentTimeMillis() + MathUtils.getRandomStringNumber(19);
        requestBuilder.setRequestId(adRequestId);

        // 2、媒体 id
        requestBuilder.setChannelId(advertiserInfo.getChannelId());

        // 3、屏幕 id
        requestBuilder.setScreenId(DeviceInfo.getDeviceId());

        // 4、token
        requestBuilder.setToken(advertiserInfo.getToken());

        // 5、network info
        setNetworkInfo(requestBuilder);

        // 6、设备信息
        setDeviceAndAdSlot(requestBuilder);

        // 7、gps
        setGpsInfo(requestBuilder);

        // The request can lack device and ad slot, because setDeviceAndAdSlot adds them only when
        // a presentation display is found.
        return requestBuilder.build();
    }


    private static void setGpsInfo(ZmtAPIV3.ZmAdRequest.Builder requestBuilder) {

        AdvertDeviceEntity deviceEntity = AdvertManage.Companion.getInstance().requireDeviceEntity();

        // Each coordinate defaults to 0 and is parsed on its own, so a bad latitude does not lose
        // a valid longitude; a null string makes parseDouble throw, and the catch turns that into
        // 0 too.
        double latitude = 0, longitude = 0;

        try {
            latitude = Double.parseDouble(deviceEntity.getLatitude());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            longitude = Double.parseDouble(deviceEntity.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ZmtAPIV3.Gps gps = ZmtAPIV3.Gps.newBuilder()
                .setCoordinateType(ZmtAPIV3.Gps.CoordinateType.GCJ02)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .build();

        requestBuilder.setGps(gps);
    }

    private static void setNetworkInfo(ZmtAPIV3.ZmAdRequest.Builder requestBuilder){

        ZmtAPIV3.Network.Builder networkBuilder = ZmtAPIV3.Network.newBuilder();

        // Every request carries these same values: an empty cellular id, a fixed operator, WiFi
        // and the loopback address.
        networkBuilder
                .setCellularId("")
                .setOperatorType(ZmtAPIV3.Network.OperatorType.CHINA_MOBILE)
                .setConnectionType(ZmtAPIV3.Network.ConnectionType.WIFI)
                .setIpv4("127.0.0.1");

        requestBuilder.setNetwork(networkBuilder.build());
    }

    private static void setDeviceAndAdSlot(ZmtAPIV3.ZmAdRequest.Builder requestBuilder){

        Context context = AdvertManage.Companion.getInstance().requireContext();

        String macAddress = DeviceInfo.getMacAddress(context);
        String androidId = DeviceInfo.getAndroidId(context);
        String imei = DeviceInfo.getImei(context);
        // Protobuf string setters reject null, so a null IMEI becomes "" first.
        imei = TextUtils.isEmpty(imei) ? "" : imei;

        ZmtAPIV3.Device.Builder deviceBuilder = ZmtAPIV3.Device.newBuilder();
        deviceBuilder.setUdid(
                ZmtAPIV3.UdId.newBuilder().setAndroidId(androidId).setImei(imei).setMac
                        (macAddress))
                .build();
        deviceBuilder.setOsType(ZmtAPIV3.Device.OsType.ANDROID);
        deviceBuilder.setDeviceType(ZmtAPIV3.Device.DeviceType.OUTDOOR_SCREEN);

        // 1、OsVersion
        char[] version_c = (Build.VERSION.SDK_INT + "").toCharArray();
        int major = version_c[0] - '0';
        int minor = version_c.length > 1 ? version_c[1] - '0' : 0;
        int micro = version_c.length > 2 ? version_c[2] - '0' : 0;

        // 2、ScreenSize and adSlot size
        Display display = DeviceInfo.getPresentationDisplay(context);
        // With no presentation display, nothing from here on is set, including the device message
        // itself.
        if(display != null) {
            int width = display.getWidth();
            int height = display.getHeight();

            // 广告位宽度取设备宽度的60%
            int slotWidth = width * 6 / 10;

            deviceBuilder.setOsVersion(ZmtAPIV3.Version.newBuilder()
                    .setMajor(major)
                    .setMinor(minor)
                    .setMicro(micro)
                    .build());

            // 3、硬件信息
            deviceBuilder.setVendor(ByteString.copyFromUtf8(Build.BOARD));
            deviceBuilder.setModel(ByteString.copyFromUtf8(Build.MODEL));

            // set screen size
            if(useFixedScreenSize) {
                deviceBuilder.setScreenSize(ZmtAPIV3.Size.newBuilder()
                        .setWidth(1080)
                        .setHeight(1920)
                        .build());
            }else{
                deviceBuilder.setScreenSize(ZmtAPIV3.Size.newBuilder()
                        .setWidth(width)
                        .setHeight(height)
                        .build());
            }

            requestBuilder.setDevice(deviceBuilder.build());

            // set AdSlot
            ZmtAPIV3.AdSlot.Builder adSlotBuilder = ZmtAPIV3.AdSlot.newBuilder();
            if(useFixedScreenSize) {
                adSlotBuilder.setType(1)
                        .setAdslotSize(ZmtAPIV3.Size.newBuilder().setWidth(1080).setHeight
                                (1920));
            }else{
                // The slot is 60% of the display wide but full height, e.g. a 1920x1080 display
                // gives a 1152x1080 slot.
                adSlotBuilder.setType(1)
                        .setAdslotSize(ZmtAPIV3.Size.newBuilder().setWidth(slotWidth).setHeight
                                (height));
            }

            requestBuilder.setAdslot(adSlotBuilder.build());
        }
    }

    private static boolean useFixedScreenSize = false;
}
