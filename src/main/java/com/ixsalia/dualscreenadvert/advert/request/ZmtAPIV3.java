/*
 * Plain message classes for the ad exchange. On the request side, messages are assembled only
 * through nested builders, and in code they expose only getRequestId and toString; the response
 * side has no setters and is filled by the JSON converter from the server reply. Each builder
 * creates its message once and every setter writes straight into that object, so build returns the
 * same instance every time, and later setter calls change a message already handed out. Nested
 * builders for the udid and the slot size are built at the moment they are set.
 */
package com.ixsalia.dualscreenadvert.advert.request;

import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Messages of the Zm advert network's V3 ad API (platform 10001): the ad request that AdRequestBuilder
 * builds and the ad response that ZmAdvertSession plays. Plain classes with builders; Retrofit sends
 * and reads them through its JSON converter.
 */
public final class ZmtAPIV3 {

    /**
     * Private constructor: the outer class only groups the nested messages.
     */
    private ZmtAPIV3() {
    }

    public static final class ZmAdRequest {
        /**
         * Fields never set stay null; build performs no checks.
         */
        private String requestId;
        private String channelId;
        private String screenId;
        private String token;
        private Network network;
        private Device device;
        private AdSlot adslot;
        private Gps gps;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            // Prints only the three ids; token, network, device, slot and location are left out of
            // logs.
            return "ZmAdRequest{requestId=" + requestId + ", channelId=" + channelId + ", screenId=" + screenId + "}";
        }

        public static final class Builder {
            /**
             * One message per builder: it is created with the builder and returned by build as is,
             * not copied.
             */
            private final ZmAdRequest message = new ZmAdRequest();

            public Builder setRequestId(String value) { message.requestId = value; return this; }
            public Builder setChannelId(String value) { message.channelId = value; return this; }
            public Builder setScreenId(String value) { message.screenId = value; return this; }
            public Builder setToken(String value) { message.token = value; return this; }
            public Builder setNetwork(Network value) { message.network = value; return this; }
            public Builder setDevice(Device value) { message.device = value; return this; }
            public Builder setAdslot(AdSlot value) { message.adslot = value; return this; }
            public Builder setGps(Gps value) { message.gps = value; return this; }

            public ZmAdRequest build() {
                // Returns the live object, so calling a setter afterwards alters what the caller
                // already holds, and a second build returns the same instance.
                return message;
            }
        }
    }

    public static final class Network {
        public enum OperatorType { UNKNOWN_OPERATOR, CHINA_MOBILE, CHINA_TELECOM, CHINA_UNICOM }

        public enum ConnectionType { CONNECTION_UNKNOWN, CELL_UNKNOWN, CELL_2G, CELL_3G, CELL_4G, CELL_5G, WIFI, ETHERNET }

        private String cellularId;
        private OperatorType operatorType;
        private ConnectionType connectionType;
        private String ipv4;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Network message = new Network();

            public Builder setCellularId(String value) { message.cellularId = value; return this; }
            public Builder setOperatorType(OperatorType value) { message.operatorType = value; return this; }
            public Builder setConnectionType(ConnectionType value) { message.connectionType = value; return this; }
            public Builder setIpv4(String value) { message.ipv4 = value; return this; }

            public Network build() {
                return message;
            }
        }
    }

    public static final class Device {
        public enum OsType { UNKNOWN_OS, ANDROID, IOS }

        public enum DeviceType { UNKNOWN_DEVICE, PHONE, TABLET, TV, OUTDOOR_SCREEN }

        private UdId udid;
        private OsType osType;
        private DeviceType deviceType;
        private Version osVersion;
        private String vendor;
        private String model;
        private Size screenSize;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Device message = new Device();

            /**
             * Takes the nested builder and builds it immediately. Because build returns the same
             * instance, later changes made through that builder still reach this device's udid
             * object.
             */
            public Builder setUdid(UdId.Builder value) { message.udid = value.build(); return this; }
            public Builder setOsType(OsType value) { message.osType = value; return this; }
            public Builder setDeviceType(DeviceType value) { message.deviceType = value; return this; }
            public Builder setOsVersion(Version value) { message.osVersion = value; return this; }
            /**
             * Vendor and model arrive as protobuf ByteString values and are decoded as UTF-8 into
             * Strings; a null value throws NullPointerException here.
             */
            public Builder setVendor(ByteString value) { message.vendor = value.toStringUtf8(); return this; }
            public Builder setModel(ByteString value) { message.model = value.toStringUtf8(); return this; }
            public Builder setScreenSize(Size value) { message.screenSize = value; return this; }

            public Device build() {
                return message;
            }
        }
    }

    /**
     * All three identifiers are optional strings; any left unset stays null.
     */
    public static final class UdId {
        private String androidId;
        private String imei;
        private String mac;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final UdId message = new UdId();

            public Builder setAndroidId(String value) { message.androidId = value; return this; }
            public Builder setImei(String value) { message.imei = value; return this; }
            public Builder setMac(String value) { message.mac = value; return this; }

            public UdId build() {
                return message;
            }
        }
    }

    /** OS version digits; the builder takes the digit characters of the SDK level. */
    public static final class Version {
        /**
         * The parts are ints that start at 0, so a part never set stays 0; for example, a version
         * set only as major 9 reads 9.0.0.
         */
        private int major;
        private int minor;
        private int micro;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Version message = new Version();

            public Builder setMajor(int value) { message.major = value; return this; }
            public Builder setMinor(int value) { message.minor = value; return this; }
            public Builder setMicro(int value) { message.micro = value; return this; }

            public Version build() {
                return message;
            }
        }
    }

    /**
     * Used both for the device screen and for the ad slot; width and height start at 0.
     */
    public static final class Size {
        private int width;
        private int height;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Size message = new Size();

            public Builder setWidth(int value) { message.width = value; return this; }
            public Builder setHeight(int value) { message.height = value; return this; }

            public Size build() {
                return message;
            }
        }
    }

    public static final class AdSlot {
        /**
         * The slot type is a bare int; no constants for it are defined in this class.
         */
        private int type;
        private Size adslotSize;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final AdSlot message = new AdSlot();

            public Builder setType(int value) { message.type = value; return this; }
            /**
             * Like setUdid, it takes a Size builder and stores the built object.
             */
            public Builder setAdslotSize(Size.Builder value) { message.adslotSize = value.build(); return this; }

            public AdSlot build() {
                return message;
            }
        }
    }

    public static final class Gps {
        public enum CoordinateType { WGS84, GCJ02, BD09 }

        private CoordinateType coordinateType;
        /**
         * Unset coordinates stay 0.0, which is a real position, so an unset Gps cannot be told
         * apart from one at 0, 0 by value alone.
         */
        private double latitude;
        private double longitude;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Gps message = new Gps();

            public Builder setCoordinateType(CoordinateType value) { message.coordinateType = value; return this; }
            public Builder setLatitude(double value) { message.latitude = value; return this; }
            public Builder setLongitude(double value) { message.longitude = value; return this; }

            public Gps build() {
                return message;
            }
        }
    }

    /** The ad to play: errorCode 0 means an ad was returned. */
    public static final class ZmAdResponse {
        private String requestId;
        /**
         * errorCode is primitive, so it reads 0 unless the reply sets it; creativeType and
         * duration are boxed Integers that stay null when absent, and callers must check them
         * before unboxing.
         */
        private int errorCode;
        private String materialSrc;
        private Integer creativeType;
        private Integer duration;
        /**
         * These lists have no initializer, so a list the reply does not fill stays null; check for
         * null before iterating.
         */
        private List<String> winNoticeUrlList;
        private List<Tracking> adTrackingList;

        public String getRequestId() { return requestId; }
        public int getErrorCode() { return errorCode; }
        public String getMaterialSrc() { return materialSrc; }
        public Integer getCreativeType() { return creativeType; }
        public Integer getDuration() { return duration; }
        public List<String> getWinNoticeUrlList() { return winNoticeUrlList; }
        public List<Tracking> getAdTrackingList() { return adTrackingList; }

        @Override
        public String toString() {
            // Like the request's toString, it logs only the request id, the error code and the
            // material source.
            return "ZmAdResponse{requestId=" + requestId + ", errorCode=" + errorCode + ", materialSrc=" + materialSrc + "}";
        }
    }

    /** Tracking urls for one event: "0" play start, "1" play end. */
    public static final class Tracking {
        private String trackingEvent;
        /**
         * One event can carry several urls; getTrackingUrl returns one by position.
         */
        private List<String> trackingUrl;

        public String getTrackingEvent() { return trackingEvent; }

        /**
         * Throws IndexOutOfBoundsException for an index outside the list and NullPointerException
         * when the list was never filled; for example, with two urls, index 2 throws.
         */
        public String getTrackingUrl(int index) { return trackingUrl.get(index); }
    }
}
