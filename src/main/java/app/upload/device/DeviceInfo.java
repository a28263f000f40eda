package app.upload.device;

import androidx.annotation.Nullable;

import com.squareup.moshi.Json;

public class DeviceInfo {

    @Json(name = "ACCT_ID")
    public final String acctId;

    @Json(name = "POI_ID")
    public final String poiId;

    @Json(name = "SN")
    public final String sn;

    @Json(name = "PUSH_TOKEN")
    public final String pushToken;

    @Json(name = "IMEI")
    @Nullable
    public final String imei;

    @Json(name = "MODEL")
    public final String model;

    @Json(name = "BRAND")
    public final String brand;

    @Json(name = "CHANNEL")
    public final String channel;

    @Json(name = "APP_VERSION")
    public final String appVersion;

    @Json(name = "ANDROID_ID")
    public final String androidId;

    @Json(name = "DISPLAY")
    @Nullable
    public final String display;

    /**
     * Boxed so that an unknown density can be left null instead of sent as 0.
     */
    @Json(name = "DENSITY_DPI")
    @Nullable
    public final Integer densityDpi;

    @Json(name = "DEVICE_PIXELS")
    @Nullable
    public final String devicePixels;

    @Json(name = "WLAN_MAC")
    @Nullable
    public final String wlanMac;

    @Json(name = "WIFI_IP")
    @Nullable
    public final String wifiIp;

    @Json(name = "NETWORK")
    @Nullable
    public final String network;

    @Json(name = "BLUETOOTH_MAC")
    @Nullable
    public final String bluetoothMac;

    @Json(name = "FINGERPRINT")
    @Nullable
    public final String fingerprint;

    @Json(name = "PSEUDO_UNIQUEID")
    @Nullable
    public final String pseudoUniqueId;

    /**
     * Boxed, so null ("not determined") stays distinct from false.
     */
    @Json(name = "IS_ROOT")
    @Nullable
    public final Boolean isRoot;

    @Json(name = "DETECTION")
    @Nullable
    public final String detection;

    @Json(name = "STORAGE")
    @Nullable
    public final String storage;

    @Json(name = "PROC_LAST_MODIFIED_TIME")
    @Nullable
    public final String procLastModifiedTime;

    /**
     * Boxed for the same reason as densityDpi: null means the core count is unknown.
     */
    @Json(name = "CPU_CORE")
    @Nullable
    public final Integer cpuCore;

    @Json(name = "CPU_STYLE")
    @Nullable
    public final String cpuStyle;

    @Json(name = "APP_LIST")
    @Nullable
    public final String appList;

    @Json(name = "E_FILE_EXIST")
    @Nullable
    public final String eFileExist;

    @Json(name = "BUILD_ABI")
    @Nullable
    public final String buildAbi;


    @Json(name = "BUILD_ABI2")
    public final String buildAbi2;

    @Json(name = "BUILD_DEVICE")
    public final String buildDevice;

    @Json(name = "BUILD_BOARD")
    public final String buildBoard;

    @Json(name = "BUILD_HARDWARE")
    public final String buildHardware;

    @Json(name = "BUILD_HOST")
    public final String buildHost;

    @Json(name = "BUILD_ID")
    public final String buildId;

    @Json(name = "BUILD_MANUFACTURER")
    public final String buildManufacturer;

    @Json(name = "BUILD_PRODUCT")
    public final String buildProduct;

    @Json(name = "BUILD_RADIO")
    public final String buildRadio;

    @Json(name = "BUILD_TAGS")
    public final String buildTags;

    @Json(name = "BUILD_USER")
    public final String buildUser;

    @Json(name = "CPU_ID")
    public final String cpuId;

    /**
     * Declared model first, then serial, while the constructor takes serial before model.
     */
    @Json(name = "SABAO_MODEL")
    public final String sabaoModel;

    @Json(name = "SABAO_SN")
    public final String sabaoSerial;

    /**
     * @param acctId                   当前登录账号ID
     * @param poiId                    当前登录poiId
     * @param sn                       设备序列号
     * @param pushToken                推送token
     * @param imei                     设备imei号
     * @param model                    机器型号
     * @param brand                    品牌
     * @param channel                  渠道标识
     * @param appVersion               app当前版本号
     * @param androidId                机器标识
     * @param display                  显示屏描述
     * @param densityDpi               密度
     * @param devicePixels             屏幕像素
     * @param wlanMac                  wifi的MAC地址
     * @param wifiIp                   当前wifi所连ip
     * @param network                  网络类型
     * @param bluetoothMac             蓝牙Mac地址
     * @param fingerprint              指纹
     * @param pseudoUniqueId           当前设备的伪唯一ID
     * @param isRoot                   是否 Root
     * @param detection                包名检测
     * @param storage                  SDcard存储信息
     * @param procLastModifiedTime     proc最后修改时间
     * @param cpuCore                  CPU核数
     * @param cpuStyle                 cpu型号
     * @param appList                  应用列表
     * @param eFileExist               各种环境特征识别结果
     * @param buildAbi                 Abi
     * @param buildAbi2                Abi2
     * @param buildDevice              设备名称
     * @param buildBoard               Board
     * @param buildHardware            硬件
     * @param buildHost                构建名称
     * @param buildId                  id
     * @param buildManufacturer        制造商
     * @param buildProduct             产品
     * @param buildRadio               基带
     * @param buildTags                标签
     * @param buildUser                用户
     * @param cpuId                    CPU ID
     * @param sabaoSerial              序列号
     * @param sabaoModel               型号
     */
    public DeviceInfo(String acctId,
                      String poiId,
                      String sn,
                      String pushToken,
                      String imei,
                      String model,
                      String brand,
                      String channel,
                      String appVersion,
                      String androidId,
                      @Nullable String display,
                      @Nullable Integer densityDpi,
                      @Nullable String devicePixels,
                      @Nullable String wlanMac,
                      @Nullable String wifiIp,
                      @Nullable String network,
                      @Nullable String bluetoothMac,
                      @Nullable String fingerprint,
                      @Nullable String pseudoUniqueId,
                      @Nullable Boolean isRoot,
                      @Nullable String detection,
                      @Nullable String storage,
                      @Nullable String procLastModifiedTime,
                      @Nullable Integer cpuCore,
                      @Nullable String cpuStyle,
                      @Nullable String appList,
                      @Nullable String eFileExist,
                      @Nullable String buildAbi,
                      String buildAbi2,
                      String buildDevice,
                      String buildBoard,
                      String buildHardware,
                      String buildHost,
                      String buildId,
                      String buildManufacturer,
                      String buildProduct,
                      String buildRadio,
                      String buildTags,
                      String buildUser,
                      String cpuId,
                      String sabaoSerial,
                      String sabaoModel) {
        // Plain assignment of every argument with no validation or copying. Parameter order is
        // positional and almost all are Strings, so a caller that swaps two arguments still
        // compiles and sends the values under the wrong keys.
        this.acctId = acctId;
        this.poiId = poiId;
        this.sn = sn;
        this.pushToken = pushToken;

        this.imei = imei;
        this.model = model;
        this.brand = brand;
        this.channel = channel;
        this.appVersion = appVersion;
        this.androidId = androidId;

        this.display = display;
        this.densityDpi = densityDpi;
        this.devicePixels = devicePixels;
        this.wlanMac = wlanMac;
        this.wifiIp = wifiIp;
        this.network = network;
        this.bluetoothMac = bluetoothMac;
        this.fingerprint = fingerprint;
        this.pseudoUniqueId = pseudoUniqueId;
        this.isRoot = isRoot;
        this.detection = detection;
        this.storage = storage;
        this.procLastModifiedTime = procLastModifiedTime;
        this.cpuCore = cpuCore;
        this.cpuStyle = cpuStyle;
        this.appList = appList;
        this.eFileExist = eFileExist;
        this.buildAbi = buildAbi;
        this.buildAbi2 = buildAbi2;
        this.buildDevice = buildDevice;
        this.buildBoard = buildBoard;
        this.buildHardware = buildHardware;
        this.buildHost = buildHost;
        this.buildId = buildId;
        this.buildManufacturer = buildManufacturer;
        this.buildProduct = buildProduct;
        this.buildRadio = buildRadio;
        this.buildTags = buildTags;
        this.buildUser = buildUser;
        this.cpuId = cpuId;
        // These two are assigned by name, so the constructor's serial-then-model parameter order
        // does not cross them here.
        this.sabaoModel = sabaoModel;
        this.sabaoSerial = sabaoSerial;
    }
}
