/*
 * Sets up the whole POS app process when Android creates the Application: onCreate runs a fixed
 * sequence that configures web views, logging, location, message-queue credentials, sync, image
 * loaders, JSON adapters, printers, hot patches and hardware. It then registers one message
 * callback per server event type. Most callbacks turn incoming payloads into local broadcasts,
 * database writes or work scheduled on the RxJava io scheduler. Static fields in DbConstants,
 * AppGlobals, SyncConfig, JsonUtils2 and MnsConfigHolder are filled here and read elsewhere, so
 * the order of the init calls in onCreate matters.
 */
package com.ixsalia.crash.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;

import com.alipay.euler.andfix.patch.PatchManager;
import com.ixsalia.print.printtype.AuthPrintType;
import com.ixsalia.basic.LQKVersion;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.constants.DbConstants;
import com.ixsalia.db.cursor.DatabaseHelper;
import com.ixsalia.db.cursor.DatabaseNames;
import com.ixsalia.db.entity.CloudPrintEntity;
import com.ixsalia.db.entity.DbInfoEntity;
import com.ixsalia.db.schema.ShopInfoDb;
import com.ixsalia.db.sync.OnlineSyncRequest;
import com.ixsalia.db.sync.OnlineSyncRespond;
import com.ixsalia.db.sync.SyncConfig;
import com.ixsalia.db.sync.SyncManager;
import com.ixsalia.db.util.ThreadDbPoolManager;
import com.ixsalia.dualscreenadvert.AdvertManage;
import com.ixsalia.dualscreenadvert.floatingview.FloatingWindowManager;
import com.ixsalia.dualscreenadvert.utils.AdvertPreferences;
import com.ixsalia.dualscreenadvert.utils.LocationHelper;
import com.ixsalia.doc.moshi.TAccountDocAdapter;
import com.ixsalia.doc.moshi.TBpartnerChargeDocAdapter;
import com.ixsalia.doc.moshi.TProductDocAdapter;
import com.ixsalia.doc.moshi.TProductDocEx1Adapter;
import com.ixsalia.doc.moshi.TProductDocHeaderAdapter;
import com.ixsalia.json.ArrayListJsonAdapter;
import com.ixsalia.json.StringBuilderJsonAdapters;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.PosControl;
import com.ixsalia.main.module.newopentable.TableOrderSettlement;
import com.ixsalia.member.report.MemberReportSync;
import com.ixsalia.message.redis.RedisParams;
import com.ixsalia.models.AddressProvider;
import com.ixsalia.models.PushClientModel;
import com.ixsalia.network.HttpClientHolder;
import com.ixsalia.network.NetworkInterceptor;
import com.ixsalia.online.OnlineSyncClient;
import com.ixsalia.opentable.OpenTableMessageHandler;
import com.ixsalia.print.printtype.OpenTablePrintType;
import com.ixsalia.ordertool.ServerInitializer;
import com.ixsalia.pos.BackupUtil;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.pos.hardware.DeviceConfig;
import com.ixsalia.pos.hardware.device.HardwareManager;
import com.ixsalia.pos.hardware.device.Lb10Device;
import com.ixsalia.pos.hardware.device.S21Device;
import com.ixsalia.pos.hold.HoldSoundPlayer;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.dualscreen.DualScreenService;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.external.compat.DeviceCompat;
import com.ixsalia.print.model.thirdparty.ThirdPartyPrintCallBack;
import com.ixsalia.print.model.thirdparty.ThirdPartyPrinter;
import com.ixsalia.print.model.type.cloud.CloudPrintCallback;
import com.ixsalia.print.model.type.cloud.CloudPrinterInfo;
import com.ixsalia.print.printtype.KitchenPrintType;
import com.ixsalia.print.printtype.SettlementPrintType;
import com.ixsalia.print.printtype.ShiftPrintType;
import com.ixsalia.print.scanorder.ScanOrderPrinter;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.print.util.esc.EscPrinterHelper;
import com.ixsalia.promotion.utils.PromotionUtils;
import com.ixsalia.resource.WebResources;
import com.ixsalia.setting.dns.DnsSettingsManager;
import com.ixsalia.socket.print.SocketPrintHelper;
import com.ixsalia.takeaway.TakeOutOrderHelper;
import com.ixsalia.print.printtype.TakeawayPrintType;
import com.ixsalia.track.TrackManager;
import com.ixsalia.util.AliLogUtil;
import com.ixsalia.util.AppGlobals;
import com.ixsalia.util.BackupChecker;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.LazyHolder;
import com.ixsalia.util.LocalDataUtils;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.audio.SoundPlayer;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.logger.AliLog;
import com.ixsalia.util.mail.MailSender;
import com.ixsalia.util.message.request.RequestMessageManager;
import com.ixsalia.util.message.request.TimedRequest;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.network2.SslWebViewClient;
import com.ixsalia.util.newmessage.MessageSystemFacade;
import com.ixsalia.util.newmessage.entity.NewMessageInitEntity;
import com.ixsalia.util.newmessage.mns.config.MnsConfigBuilder;
import com.ixsalia.util.newmessage.mns.config.MnsConfigHolder;
import com.ixsalia.util.numeral.SystemPropertyReader;
import com.squareup.moshi.Moshi;
import com.tencent.smtt.sdk.WebView;

import app.jaldevia.LogFiles;
import app.jaldevia.TrackLogger;
import app.pay.notify.PayResultNotifier;
import app.pay.startup.StartupTasks;
import app.stats.LogUploader;
import app.theme.ThemeManager;
import app.base.version.AppVersion;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CrashApplication extends RootApplication {

    /**
     * 需要检查的权限组
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Reads a saved pair from DnsSettingsManager and applies it again at startup. Nothing is
     * applied when the first value is null or empty. A null second value is replaced by an empty
     * string, so applyDns always gets two non-null strings. Any exception is printed and swallowed
     * so that startup continues.
     */
    private void createDualScreenManager() {
        try {
            kotlin.Pair<String, String> dualScreenInfo = DnsSettingsManager.INSTANCE.getSavedDns(this);
            String deviceName = dualScreenInfo.getFirst();
            String controllerNameView = dualScreenInfo.getSecond();
            if (deviceName==null || deviceName.isEmpty()) {
                return;
            }
            if (controllerNameView==null) {
                controllerNameView = "";
            }
            DnsSettingsManager.INSTANCE.applyDns(this, deviceName, controllerNameView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the RxJava global error handler that forwards each undelivered error to
     * TrackLogger. RxJavaPlugins holds one handler and each set call replaces the previous one.
     * onCreate calls this after its own two setErrorHandler calls, so this is the handler left in
     * effect.
     */
    private void initAppServices() {
        //全局的RxJava统一异常处理
        RxJavaPlugins.setErrorHandler(throwable -> {
            try {
                // Errors from the logger itself are caught here. A global handler that throws
                // would have its exception passed on to the thread's uncaught exception handler.
                TrackLogger.INSTANCE.error(throwable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Loads the shop's start time from ShopInfoDb into the static DbConstants fields, deriving the
     * start year with DatabaseNames.getYear. A stored value of zero or less counts as unset, so a
     * fixed fallback time and year are used instead. The ShopInfoDb is closed afterwards on both
     * paths.
     */
    private void initShopStartTime() {
        ShopInfoDb shopInfoDb = new ShopInfoDb(getBaseContext());
        long lStartTime = shopInfoDb.getShopStartTime();
        if (lStartTime > 0) {
            DbConstants.shopStartTime = lStartTime;
            DbConstants.shopStartYear = DatabaseNames.getYear(lStartTime);
        } else {
            DbConstants.shopStartTime = 1325347200000L;
            DbConstants.shopStartYear = 2012;
        }
        shopInfoDb.close();
    }

    public static final Class mainActivityClass = PosActivity.class;
    /**
     * Hot-patch manager created in onCreate. It stays null if its construction throws, because
     * that exception is only printed.
     */
    private PatchManager patchManager;

    /**
     * Configures TrackManager to write track.log in the LogFiles directory. The ninth argument is
     * 1024 * 10 on low-end devices and 1024 * 20 otherwise, so a low-end device gets half the
     * value. Uploading follows the database helper's track-upload flag, and the last flag is true
     * only for non-debug builds. The method is static and reads RootApplication's instance and
     * database helper, so both must exist before the call; onCreate calls it only when the storage
     * permission check passes.
     */
    public static void initTrackLog() {
        TrackManager.instance.init(
                RootApplication.getInstance2(),
                LogFiles.INSTANCE.getLogDir(),
                "track.log",
                5,
                "%d - [%p::%c::%C] - %m%n",
                "%m%n",
                5,
                BackupChecker.INSTANCE.isLowEndDevice() ? 1024 * 10L : 1024 * 20L,
                true,
                false,
                true,
                true,
                false,
                RootApplication.getDbHelper().isTrackUploadEnabled(),
                500,
                5000,
                true,
                !BackupChecker.INSTANCE.isDebugBuild());
    }

    /**
     * Registers lifecycle callbacks that attach the floating window to each activity when it
     * starts and detach it when it stops. This keeps the window on whichever activity is visible;
     * activity creation is only logged. Throwable is caught so that a failure here does not abort
     * onCreate.
     */
    private void registerActivityCallbacks() {
        try {
            //注册所有页面生命周期监听,以便确定是否开启浮窗
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    CommonUtil.logD("进入的Activity", activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    FloatingWindowManager.getInstance().attachToActivity(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    FloatingWindowManager.getInstance().detachFromActivity(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers six receipt print types with PrintCore. Every type except KitchenPrintType is
     * built with the application instance from RootApplication.getInstance2().
     */
    private void registerPrintTypes() {
        PrintCore.instance.registerPrintType(new SettlementPrintType(RootApplication.getInstance2()));
        PrintCore.instance.registerPrintType(new KitchenPrintType());
        PrintCore.instance.registerPrintType(new ShiftPrintType(RootApplication.getInstance2()));
        PrintCore.instance.registerPrintType(new AuthPrintType(RootApplication.getInstance2()));
        PrintCore.instance.registerPrintType(new OpenTablePrintType(RootApplication.getInstance2()));
        PrintCore.instance.registerPrintType(new TakeawayPrintType(RootApplication.getInstance2()));
    }

    /**
     * Builds message-queue credentials from DeviceConfig constants, takes the OSS and MNS
     * endpoints from DomainManager and uses PAY_NOTIFY as the topic name. The built config is
     * stored in MnsConfigHolder, where other code reads it.
     */
    private static void initPaymentConfig() {
        final MnsConfigBuilder mnsCredentialsConfig = new MnsConfigBuilder();
        mnsCredentialsConfig.setAccessKeyId(DeviceConfig.ACCESS_KEY_ID);
        mnsCredentialsConfig.setAccessKeySecret(DeviceConfig.ACCESS_KEY_SECRET);
        mnsCredentialsConfig.setAccountId(DeviceConfig.ACCOUNT_ID);
        mnsCredentialsConfig.setRegionId(DeviceConfig.REGION_ID);
        mnsCredentialsConfig.setSecurityToken(DeviceConfig.SECURITY_TOKEN);
        mnsCredentialsConfig.setTopicName("PAY_NOTIFY");
        mnsCredentialsConfig.setLoginUrl("http://pre-channel.vendor.example/mns/device-login");
        mnsCredentialsConfig.setOssEndpoint(DomainManager.INSTANCE.getOssEndpoint());
        mnsCredentialsConfig.setMnsEndpoint(DomainManager.INSTANCE.getMnsEndpoint());
        final int versionCode = DeviceConfig.getVersionType();
        // The queue name depends on the version type. Types 4, 5 and 9 take the first queue name;
        // any other type, for example 6, takes the second.
        if (versionCode == 4 || versionCode == 5 || versionCode == 9){
            mnsCredentialsConfig.setQueueName("91laiqian-singapore");
        }else {
            mnsCredentialsConfig.setQueueName("91laiqian-odd-month");
        }
        MnsConfigHolder.setConfig(mnsCredentialsConfig.build());
    }

    /**
     * Initialises the message system with the news domain, the news status, delete and data URLs,
     * the device id, a two-second timed request and a supplier of extra parameters. It then adds
     * one MessageCallback per event type. Each callback claims one type string through matches and
     * handles the payload in onMessage. Handlers that call PosControl, sync or printing code move
     * that work onto Schedulers.io() instead of running it on the delivery thread.
     */
    private void registerMessageHandlers() {
        final MessageSystemFacade messageSystemFacade = MessageSystemFacade.INSTANCE;
        messageSystemFacade.init(this, new NewMessageInitEntity(
                DomainManager.INSTANCE.getNewsSystemNginxDomain(),
                ServerUrls.instance.newsStatus(),
                ServerUrls.instance.deleteNews(),
                ServerUrls.instance.getNewsData(),
                LogUploader.getDeviceId(),
                new TimedRequest.Builder()
                        .setTimeout(2, TimeUnit.SECONDS)
                        .build(),
                () -> {
                    // The extra parameters are built from an empty map. If RedisParams.toJson
                    // throws, an empty JSON object string is returned, so the supplier never
                    // fails.
                    try {
                        HashMap hashMapRedis = new HashMap();
                        return RedisParams.toJson(hashMapRedis);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new JSONObject().toString();
                    }
                }
        ));

        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "ONLINE_SYNC".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // ONLINE_SYNC payloads are passed unchanged to OnlineSyncClient on the delivery
                // thread.
                OnlineSyncClient.INSTANCE.handleMessage(message);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "NOTIFICATION".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // Consider a NOTIFICATION payload whose isPart is true and whose id parses to a
                // positive number, for example {"isPart":true,"id":"42"}. It goes through
                // handleNotification to be checked first. Any other parsed payload, for example
                // one with isPart false, is broadcast straight away. Malformed JSON is caught and
                // printed, so nothing is broadcast for it.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    final boolean isPart = jsonObject.optBoolean("isPart", false);
                    final long someId = StringUtils.parseLong(jsonObject.optString("id", ""));
                    if (isPart && someId > 0) {
                        handleNotification(someId, message);
                    } else {
                        sendCustomerMessageBroadcast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "HANDLE_LOG".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // HANDLE_LOG payloads are handed to BackupUtil to be logged.
                BackupUtil.instance.logMessage(message);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "PAY_NOTIFY".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "SYNC".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                SyncManager.instance.handleMessage(message);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "ACTIVITY_CHANGE_NOTIFICATION".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // A promotion-change notice is logged first. Promotions are then refreshed on the
                // io scheduler, so the refresh does not run on the delivery thread.
                TrackLogger.INSTANCE.log("MessageConstants.ACTIVITY_CHANGE_NOTIFICATION", message);

                //拉取活动
                Schedulers.io().scheduleDirect(PromotionUtils::refreshPromotions);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "WX_PAY".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // WX_PAY ignores its payload and only starts a member report sync on the io
                // scheduler, built with the application context.
                Schedulers.io().scheduleDirect(() -> MemberReportSync.getInstance(CrashApplication.this.getApplicationContext()).sync());
            }
        });


        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "OPEN_TABLE".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // OPEN_TABLE payloads are handled directly on the delivery thread, with null as
                // the second argument.
                OpenTableMessageHandler.instance.handle(message, null);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "SHOP_SET_UPDATE".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // A shop-settings change requests the settings again for the current shop id,
                // taken from the database helper.
                Schedulers.io().scheduleDirect(() -> PosControl.requestShopSetting(RootApplication.getDbHelper().getShopId()));
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "APPLICATION_ORDER_COMPLETE".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // The payload is logged with its message id, then passed as is to
                // requestOrderDetail on the io scheduler.
                TrackLogger.INSTANCE.log("APPLICATION_ORDER_COMPLETE", "content:"+message + " ; msgId:"+messageId);
                Schedulers.io().scheduleDirect(()->PosControl.requestOrderDetail(message));
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "PAY_CHANNEL_CHANGE".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                if (StringUtils.isEmpty(message)) {
                    return;
                }

                // payType and isBlocking arrive as strings. For {"payType":"3","isBlocking":"1"},
                // type 3 is flagged as blocking under both 0L and 1L, and any isBlocking other
                // than 1 sets blocking to false. A missing key makes getString throw; the
                // exception is caught, so no flag changes.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int nPayType = StringUtils.parseInt(jsonObject.getString("payType"));
                    int isBlocking = StringUtils.parseInt(jsonObject.getString("isBlocking"));
                    boolean blocking = isBlocking == 1;
                    RootApplication.getDbHelper().setPayTypeFlag(nPayType, 0L, blocking);
                    RootApplication.getDbHelper().setPayTypeFlag(nPayType, 1L, blocking);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "INCOME_REVIEW_SUCCESS".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                if (StringUtils.isEmpty(message)) {
                    return;
                }
                try {
                    // INCOME_REVIEW_SUCCESS only needs a non-empty payload. Its content is not
                    // read before registerWallet is called.
                    PosControl.registerWallet();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "ORDER_NOTIFICATION".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // The payload is logged before the empty check, so empty notices still reach the
                // track log. Parsing and printing run on the io scheduler, and a JSON object
                // without message_type is dropped without printing.
                TrackLogger.INSTANCE.log("ORDER_NOTIFICATION","" + message);
                if (StringUtils.isEmpty(message)) {
                    return;
                }
                Schedulers.io().scheduleDirect(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        if (!jsonObject.has("message_type")) {
                            return;
                        }
                        PosControl.printOrderMessage(jsonObject);
                    } catch (Exception e) {
                        TrackLogger.INSTANCE.error(e);
                    }
                });
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "NEW_OPEN_TABLE_USER_ORDER".equals(eventType);
            }

            @Override
            public void onMessage(@NonNull String message, @NonNull String messageId) {
                if (StringUtils.isEmpty(message)) {
                    return;
                }
                // The order count is stored in the database helper before the
                // NEW_OPEN_TABLE_MESSAGE broadcast that carries the same count. The listed
                // userOrderIds are then auto-confirmed and the new-orders sound plays. A missing
                // order_count or userOrderIds key throws and is caught, which skips every step
                // after it.
                try {
                    TrackLogger.INSTANCE.log("小程序点菜下单",message);
                    JSONObject userOrderMessageJo = new JSONObject(message);
                    long sOrderCount = StringUtils.parseLong(userOrderMessageJo.getString("order_count"));
                    RootApplication.getDbHelper().setNewOpenTableOrderCount(sOrderCount);
                    Intent intent = new Intent();
                    intent.setAction("NEW_OPEN_TABLE_MESSAGE");
                    intent.putExtra("ORDER_COUNT", sOrderCount);
                    sendBroadcast(intent);
                    PosControl.autoConfirmAllOrder(userOrderMessageJo.getString("userOrderIds"));
                    soundPlayerHolder.get()
                            .play(R.raw.sound_new_orders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "PLATFORM_RECHARGE".equals(eventType);
            }

            @Override
            public void onMessage(@NonNull String message, @NonNull String messageId) {

                // The payload is logged before the empty check. It is then forwarded unchanged as
                // the type extra of a PLATFORM_FEE_SUCCESS broadcast.
                TrackLogger.INSTANCE.log("外卖续费",message);
                if (StringUtils.isEmpty(message)) {
                    return;
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("PLATFORM_FEE_SUCCESS");
                    intent.putExtra("type", message);
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "SCAN_ORDER_MACHINE".equals(eventType);
            }

            @Override
            public void onMessage(@NonNull String message, @NonNull String messageId) {
                TrackLogger.INSTANCE.log("Print Info",message);
                if (StringUtils.isEmpty(message)) {
                    return;
                }
                // Scan-order printing runs on the io scheduler and prints its own failures there,
                // so a print error never reaches the message client.
                Schedulers.io().scheduleDirect(() -> {
                    try {
                        ScanOrderPrinter.INSTANCE.print(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });

        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "NEW_OPEN_TABLE_ORDER".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // Nothing happens for an empty payload or when scan ordering is disabled. The
                // payment sound plays before the counter and micro-shop checks, so it still sounds
                // when both are off and no settlement follows.
                if (StringUtils.isEmpty(message) || !AppConfiguration.getInstance().isScanOrderEnabled()) {
                    return;
                }
                soundPlayerHolder.get()
                        .play(R.raw.scan_order_pay);
                boolean bool_counter = AppConfiguration.getInstance().isCounterEnabled();
                boolean bool_micro_shop = AppConfiguration.getInstance().isMicroShopEnabled();
                if (!bool_micro_shop && !bool_counter) {
                    return;
                }
                try {
                    TrackLogger.INSTANCE.log("小程序点菜已支付",message);
                    JSONObject paySuccess = new JSONObject(message);
                    // Only a payload containing ORDER_MINI_PAYED is settled. A missing tableId or
                    // orderId defaults to 0, and both enabled flags are passed on to
                    // TableOrderSettlement.settle. Parse errors go to TrackLogger.
                    if (paySuccess.has("ORDER_MINI_PAYED")) {
                        JSONObject jsonObject = paySuccess.getJSONObject("ORDER_MINI_PAYED");
                        long tableId = jsonObject.optLong("tableId", 0l);
                        int orderId = jsonObject.optInt("orderId", 0);
                        TableOrderSettlement.INSTANCE.settle(tableId, orderId, bool_micro_shop, bool_counter);
                    }
                } catch (Exception e){
                    TrackLogger.INSTANCE.error(e);
                }

            }
        });

        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "TAKEAWAY_ORDER".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // TAKEAWAY_ORDER passes both the payload and its message id to
                // TakeOutOrderHelper.deleteOrderMessage.
                TakeOutOrderHelper.deleteOrderMessage(message, messageId);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "UPDATE_TABLE".equals(eventType);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                TrackLogger.INSTANCE.log("MessageConstants.UPDATE_TABLE", message);

                try {
                    // A non-empty UPDATE_TABLE payload is broadcast again unchanged, under the
                    // content extra, with action have_table_data_need_down.
                    if (!TextUtils.isEmpty(message)) {
                        Intent tableDownGoodsIntent = new Intent().putExtra("content", message)
                                .setAction("have_table_data_need_down");
                        sendBroadcast(tableDownGoodsIntent);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "AD_PLAY_STRATEGY".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                // The three advert events either reload the play strategy or send a local
                // broadcast; none of them reads its payload.
                AdvertManage.Companion.getInstance().loadStrategy();
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "AD_APP_DEFAULT_IMAGE".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                Intent intent = new Intent("AD_APP_DEFAULT_IMAGE");
                sendBroadcast(intent);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "AD_PLAY_SWITCH".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                Intent switchIntent = new Intent("change_dual_screen_advert_pay");
                sendBroadcast(switchIntent);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "DATA_CHANGE_NOTIFICATION".equals(eventType);
            }

            @Override
            public void onMessage(@NotNull String message, @NotNull String messageId) {
                TrackLogger.INSTANCE.log("MessageConstants.DATA_CHANGE_NOTIFICATION", message);
                if(!StringUtils.isEmpty(message)){

                    // A non-empty payload is queued for asynchronous saving as a DbInfoEntity
                    // labelled 下载数据 (download data), stamped with the pool's next timestamp. No
                    // other work is done on the delivery thread.
                    ThreadDbPoolManager.getSharedInstance()
                            .saveAsync(new DbInfoEntity(message, 2, -1, "下载数据", ThreadDbPoolManager.nextTimestamp()));
                }
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "SMS_FAILED".equals(eventType);
            }

            @Override
            public void onMessage(@NonNull String message, @NonNull String messageId) {
                Intent intent = new Intent("SMS_FAILED");
                sendBroadcast(intent);
            }
        });
        getMessageClient().addCallback(new RequestMessageManager.MessageCallback() {
            @Override
            public boolean matches(String eventType) {
                return "PAY_INIT_SUCCESS".equals(eventType);
            }

            @Override
            public void onMessage(@NonNull String message, @NonNull String messageId) {
                Intent intent = new Intent("PAY_INIT_SUCCESS");
                intent.putExtra("content", message);
                sendBroadcast(intent);
            }
        });

        PayResultNotifier.INSTANCE.register();
    }

    /**
     * Builds the shared Moshi instance stored in JsonUtils2.moshi. Moshi consults factories and
     * adapters in the order they were added. The collection factories and the document, sync and
     * address adapters therefore come first, and the reflective Kotlin factory, added last, only
     * serves types none of them claim.
     */
    private void initMoshiAdapters() {
        Moshi.Builder moshiBuilder = new Moshi.Builder();
        moshiBuilder.add(ArrayListJsonAdapter.FACTORY);
        moshiBuilder.add(StringBuilderJsonAdapters.FACTORY);

        moshiBuilder.add(new TAccountDocAdapter());
        moshiBuilder.add(new TBpartnerChargeDocAdapter());
        moshiBuilder.add(new TProductDocAdapter());
        moshiBuilder.add(new TProductDocEx1Adapter());
        moshiBuilder.add(new TProductDocHeaderAdapter());
        moshiBuilder.add(new OnlineSyncRequest.OnlineSyncItem.OnlineSyncItemJsonAdapter());
        moshiBuilder.add(new OnlineSyncRespond.OnlineSyncResponseJsonAdapter());
        moshiBuilder.add(new AddressProvider.Country.CountryJsonAdapter());
        moshiBuilder.add(new AddressProvider.Province.ProvinceJsonAdapter());
        moshiBuilder.add(new AddressProvider.City.CityJsonAdapter());
        moshiBuilder.add(new AddressProvider.District.DistrictJsonAdapter());
        // Kotlin classes without an adapter of their own (the Douyin binding info) are read by reflection.
        moshiBuilder.add(new com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory());

        JsonUtils2.moshi = moshiBuilder.build();
    }

    /**
     * Stores the built config in the static SyncConfig.instance, with the transaction URL taken
     * from DomainManager.
     */
    private static void initSyncConfig() {
        SyncConfig.Builder builder = new SyncConfig.Builder();
        builder.setUrl(DomainManager.INSTANCE.getTransactionUrl());
        // The config's sync flag is always off here.
        builder.setSyncEnabled(false);
        SyncConfig.instance = builder.build();
    }

    /**
     * Picasso decodes bitmaps as RGB_565, which uses two bytes per pixel instead of four for
     * ARGB_8888 and so halves bitmap memory. Images are downloaded through the shared
     * HttpClientHolder.client. setSingletonInstance only succeeds before anything first asks
     * Picasso for its singleton, so this must run before any image load.
     */
    private void initPicasso() {
        Picasso.Builder    picassoBuilder = new Picasso.Builder(this);
        picassoBuilder.defaultBitmapConfig(Bitmap.Config.RGB_565);
        picassoBuilder.downloader(new OkHttp3Downloader(HttpClientHolder.client));

        Picasso.setSingletonInstance(picassoBuilder.build());
    }

    /**
     * Initialises Universal Image Loader with three loader threads, MD5-hashed file names and a
     * disk cache without a size limit in the app's own cache directory. LIFO ordering loads the
     * most recently requested image first. Only one size of each image is kept in memory.
     */
    public static void initImageCache(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "/ixsalia"+"/ImageCache/");// 获取到缓存的目录地址

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
                context);
        configBuilder.threadPoolSize(3);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder
                .diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        configBuilder.diskCache(new UnlimitedDiskCache(cacheDir)); // 自定义缓存路径
        ImageLoader.getInstance().init(configBuilder.build());
    }

    /**
     * On Android P and later, every process other than the main one gets its own process name as
     * the WebView data directory suffix. The main process is the one whose name equals the package
     * name, and it keeps the default directory. WebView does not allow one data directory to be
     * shared by several processes.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void setWebViewDataDirectorySuffix(Context context) {
        // 获取当前进程名
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            // 设置进程名,避免了WebView数据夹冲突
            if (!getApplicationContext().getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * 获取进程名
     */
    public String getProcessName(Context context) {
        // Finds this process's name by matching its pid among the running app processes. Returns
        // null for a null context or when no entry matches.
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                //返回进程名
                return processInfo.processName;
            }
        }
        return null;
    }

    private void initWebViewResources() {
        // Each URL a web view navigates to is loaded in that same web view. Returning true tells
        // the view that the navigation has been handled.
        WebResources.setWebViewClient(new SslWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                return true;
            }
        });
    }

    @NonNull
    @Override
    protected LQKVersion.VersionConfig createVersionInfo() {
        // Fixed build identity: product code, a channel id read from string resources, version
        // name, release type 2, app mode 0 and the prod environment. getLaunchClasses returns
        // null, and the test and trial flags are false.
        return new LQKVersion.VersionConfig() {
            @Override
            public String getProductCode() {
                return "lqk";
            }

            @Override
            public String getChannelId() {
                return CrashApplication.this.getString(com.ixsalia.vip.R.string.r_channelID);
            }

            @Override
            public String getVersionName() {
                return "18.693";
            }

            @Override
            public int getVersionType() {
                return DeviceConfig.getVersionType();
            }

            @Override
            public HashMap<String, Class<?>> getLaunchClasses() {
                return null;
            }

            @Override
            public int getReleaseType() {
                return 2;
            }

            @Override
            public int getAppMode() {
                return 0;
            }

            @Override
            public String getEnvironment() {
                return "prod";
            }

            @Override
            public boolean isDualScreenAdvertEnabled() {
                // Dual-screen adverts are on only when a dual screen is detected, the
                // playDualScreenAdvert preference (default true) is set and the database does not
                // mark the advert as closed. If any one of these is false, adverts are off.
                return DualScreenService.isDualScreenEnabled(RootApplication.getInstance2()) && AdvertPreferences.INSTANCE.getBoolean("playDualScreenAdvert", true, true) && !RootApplication.getDbHelper().isDualScreenAdvertClosed();
            }

            @Override
            public boolean isTestEnvironment() {
                return false;
            }

            @Override
            public boolean isTrialVersion() {
                return false;
            }
        };
    }

    @Override
    protected OkHttpClient createSyncTask() {
        // Builds the HTTP client with a logging interceptor at BODY level, which records headers
        // and full request and response bodies, plus the app's NetworkInterceptor.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return HttpClientHolder.createClient(logging,
                new NetworkInterceptor());
    }

    @Override
    protected void initDatabase() {
        // Opening the helper copies the bundled database on the first start.
        DatabaseHelper.getInstance(this);
    }

    /** Read by the message service (LqkRequestMessageService.checkNetworkAvailable) as whether the network is available. */
    @Override
    public boolean checkUsbSupport() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs right after the base context is attached, so classes in secondary
        // dex files can be loaded before onCreate executes.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The app language is applied again before super.onConfigurationChanged. Outside a Chinese
        // locale, the JVM default locale is then forced to US, as onCreate also does.
        CommonUtil.applyLanguage(this);
        super.onConfigurationChanged(newConfig);
        if (!CommonUtil.isChineseLocale(RootApplication.getInstance2())) {
            Locale.setDefault(Locale.US);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initWebViewResources();
        // The shop id string is parsed to a long and used both as the AppGlobals timestamp and as
        // the key for the theme to load.
        String shopId = RootApplication.getDbHelper().getShopId();
        AppGlobals.instance.setTimestamp(StringUtils.parseLong(shopId));
        ThemeManager.getInstance().loadTheme(this, StringUtils.parseLong(shopId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setWebViewDataDirectorySuffix(this);
        }
        // Track logging and location updates start only when their permission checks pass;
        // otherwise startup continues without them.
        if (PosControl.verifyStoragePermissions(this)) {
            initTrackLog();
        }

        if (PosControl.verifyLocationPermissions(this)) {
            LocationHelper locationHelper = LocationHelper.getInstance(this);
            locationHelper.configure();
            locationHelper.startLocation();
        }

        // The message-queue and sync configs are filled here, before registerMessageHandlers
        // initialises the message system further down.
        initPaymentConfig();
        initSyncConfig();
        MailSender.instance.setAccountUrl(ServerUrls.instance.mailIndex() + "?type=" + LQKVersion.getType());
        new ServerInitializer(this);
        CrashHandler.getInstance().init(getApplicationContext());
        RootApplication.pageIndex = 1;

        AppGlobals.instance.setPushClientId("lqk");
        AppGlobals.instance.setDeviceName("CanYin");
        AppGlobals.instance.setChannelId("prod");
        AppGlobals.instance.setState(1);
        // Each push payload is uploaded as the client id through a new PushClientModel, which is
        // closed right after.
        AppGlobals.instance.setPushCallback(payload -> {
            PushClientModel deviceTokenUploader = new PushClientModel(
                    RootApplication.getInstance2());
            deviceTokenUploader.updateClientId(payload);
            deviceTokenUploader.close();
        });

        CommonUtil.applyLanguage(this);

        registerActivityCallbacks();

        initImageCache(getApplicationContext());

        Logger2.init(false, "com.ixsalia.diamond");

        HoldSoundPlayer.getInstance(this);

        // Remote debugging of web content is turned on only for debug builds on API 19 or later.
        if (Build.VERSION.SDK_INT >= 19 && BackupChecker.INSTANCE.isDebugBuild()) {
            /*app web调试*/
            WebView.setWebContentsDebuggingEnabled(true);
        }

        PrinterManager.INSTANCE.init(this);
        PrinterManager.INSTANCE.setCloudPrintCallBack(new CloudPrintCallback() {
            @Override
            public boolean connect(PrinterConfig printerConfig) {
                if(!(printerConfig instanceof CloudPrinterInfo)){
                    return false;
                }

                // A cloud printer counts as connected only when the network is up and its stored
                // record exists and is active. Any PrinterConfig that is not a CloudPrinterInfo is
                // rejected at once.
                final long printerId = ((CloudPrinterInfo) printerConfig).getRecordID();
                final MemberRankDao memberRankDao = new MemberRankDao(RootApplication.getInstance2());
                final CloudPrintEntity entity = memberRankDao.getCloudPrinter(printerId);
                memberRankDao.close();

                return NetworkUtils.isNetworkAvailable(RootApplication.getInstance2())
                        && entity != null
                        && entity.isActive();
            }

            @Override
            public ArrayList<CloudPrinterInfo> listPrinters() {
                final MemberRankDao memberRankDao = new MemberRankDao(RootApplication.getInstance2());
                // The DAO is closed once the list is read. Each stored cloud printer becomes a
                // CloudPrinterInfo with its serial number, type 2 when isPrintTypeOne is true and
                // 1 otherwise, and its record id.
                final ArrayList<CloudPrintEntity> entities = memberRankDao.getCloudPrinters();
                memberRankDao.close();

                final ArrayList<CloudPrinterInfo> printers = new ArrayList<>();
                for (CloudPrintEntity entity :
                        entities) {
                    final CloudPrinterInfo printerInfo
                            = new CloudPrinterInfo(
                               entity.getSn(),
                               entity.isPrintTypeOne() ? 2 : 1,
                               entity.getId()
                    );

                    printerInfo.setName(entity.getName());
                    printers.add(printerInfo);
                }
                return printers;
            }

            @Override
            public int sendPrintRequest(JSONArray job, PrinterConfig printerConfig) {
                // Posts the job's tasks to the cloud-print URL together with the shop id, user
                // name, password, version 1 and device id. Returns 0 only when the request
                // succeeds and the first result object has code 0. For example, a message of
                // [{"code":0}] gives 0, while [{"code":3}], an empty message, a failed request or
                // any exception gives 5. On a failed request, a non-empty server message is shown
                // as a toast on the UI thread.
                try {
                    String strShopID = RootApplication.getDbHelper().getShopId();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("shop_id", strShopID);
                    jsonObject.put("user_name", RootApplication.getDbHelper().getUserName());
                    jsonObject.put("password", RootApplication.getDbHelper().getPassword());
                    jsonObject.put("version", "1");
                    jsonObject.put("deviceID", LogUploader.getDeviceId());
                    jsonObject.put("tasks", job);
                    LqkResponse response = HttpClient2.INSTANCE.postEncrypted(jsonObject
                            .toString(), ServerUrls.instance.cloudPrinterPrint(), 1);
                    // 日志中不记录密码
                    JSONObject logObject = new JSONObject(jsonObject.toString());
                    logObject.remove("password");
                    TrackLogger.INSTANCE.log("sendToService", "request:" + logObject.toString() + " ; response:"+ response.toString());
                    if (response.isSuccess()) {
                        String strResult = response.getMessage();
                        if (StringUtils.isEmpty(strResult)) {
                            return 5;
                        }
                        JSONArray arrayid = new JSONArray(strResult);
                        int nPrintTaskResult = arrayid.getJSONObject(0).getInt("code");
                        if (nPrintTaskResult != 0) {
                            return 5;
                        }
                        return 0;
                    } else {
                        String strResult = response.getMessage();
                        if(!StringUtils.isEmpty(strResult)){
                            //提示用户 原因
                            ThreadUtil.runOnUiThread(() -> ToastUtils.instance.showText(strResult));
                        }
                        return 5;
                    }

                } catch (Exception e) {
                    TrackLogger.INSTANCE.error(e);
                    return 5;
                }
            }
        });

        PrinterManager.INSTANCE.setThirdPartyPrintCallBack(new ThirdPartyPrintCallBack() {
            @Override
            public int print(PrintJob job) {
                // A config that is not a ThirdPartyPrinter returns 1. Third-party type 0 prints
                // through EscPrinterHelper and type 1 through SocketPrintHelper; any other type
                // returns 0 without printing.
                final PrinterConfig printerConfig = job.getPrinter();
                if(!(printerConfig instanceof ThirdPartyPrinter)){
                    return 1;
                }

                final ThirdPartyPrinter printer = (ThirdPartyPrinter) printerConfig;

                if(printer.getThirdPartyPrintType() == 0){
                    return EscPrinterHelper.INSTANCE.printJob(job, printer);
                }else if(printer.getThirdPartyPrintType() == 1){
                    return SocketPrintHelper.instance.printJob(job, printer);
                }
                return 0;
            }

            @Override
            public boolean connect(PrinterConfig printerConfig) {
                // Uses the same routing by third-party type as print, but returns false for
                // unknown types and for other config classes.
                if(!(printerConfig instanceof ThirdPartyPrinter)){
                    return false;
                }

                final ThirdPartyPrinter printer = (ThirdPartyPrinter) printerConfig;

                if(printer.getThirdPartyPrintType() == 0){
                    return EscPrinterHelper.INSTANCE.connect(printer);
                }else if(printer.getThirdPartyPrintType() == 1){
                    return SocketPrintHelper.instance.connect(printer);
                }
                return false;
            }

            @Override
            public boolean isConnected(PrinterConfig printerConfig) {
                if(!(printerConfig instanceof ThirdPartyPrinter)){
                    return false;
                }

                final ThirdPartyPrinter printer = (ThirdPartyPrinter) printerConfig;

                if(printer.getThirdPartyPrintType() == 0){
                    return EscPrinterHelper.INSTANCE.isConnected(printer);
                }else if(printer.getThirdPartyPrintType() == 1){
                    return SocketPrintHelper.instance.isConnected(printer);
                }
                return false;
            }

            @Override
            public ArrayList<ThirdPartyPrinter> getPrinters() {
                // Lists ESC printers first, then socket printers, in one combined list.
                final ArrayList<ThirdPartyPrinter> printerArrayList = new ArrayList<>();
                printerArrayList.addAll(EscPrinterHelper.INSTANCE.getPrinters());
                printerArrayList.addAll(SocketPrintHelper.instance.getPrinters());

                return printerArrayList;
            }
        });

        // On the Q11 model, DeviceCompat.printWidth is set to 20.
        if(Build.MODEL.equals("Q11")){
            DeviceCompat.printWidth = 20;
        }

        //initialize
        try {
            // Hot patches are initialised with the installed versionName and then loaded. Any
            // failure is printed, and startup goes on without patches.
            patchManager = new PatchManager(getApplicationContext());
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersion = packageInfo.versionName;
            patchManager.init(appVersion);//current version
            patchManager.loadPatch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shop start time is loaded into DbConstants after the hot-patch step and before the
        // JSON and HTTP clients are set up.
        initShopStartTime();
        if (!CommonUtil.isChineseLocale(RootApplication.getInstance2())) {
            Locale.setDefault(Locale.US);
        }

        // Moshi is built before the Retrofit clients and cloud service are initialised. Picasso
        // and the print types follow after them.
        initMoshiAdapters();
        RootApplication.initRetrofitClients();
        RootApplication.initCloudService();
        initPicasso();
        initPlaceholder();
        // 注册打印类型
        registerPrintTypes();

        // Refreshes local data after each sync; CrashApplication.class is passed to addListener
        // together with the callback.
        SyncManager.instance.addListener(() -> LocalDataUtils.refresh(RootApplication.getInstance2()),
                CrashApplication.class);

        // The analytics SDK's log and debug output are switched on with no build-type check.
        com.zhuge.analysis.stat.ZhugeSDK.getInstance().openLog();
        com.zhuge.analysis.stat.ZhugeSDK.getInstance().openDebug();

        // 启动 Task
        StartupTasks.start(RootApplication.getInstance2());

        // Both this handler and the Logger2 handler below are replaced when initAppServices sets
        // its own later in this method, because RxJavaPlugins holds a single error handler.
        RxJavaPlugins.setErrorHandler(throwable -> {
            if(throwable.getCause() != null){
                throwable.getCause().printStackTrace();
            }else{
                throwable.printStackTrace();
            }
        });

        registerMessageHandlers();

        initHardwareManager();

        AdvertManage.Companion.getInstance().init(this, false);

        //RxJava error 处理
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.log("RxJavaErrorHandle", (" called with: throwable = [throwable]" + throwable));
            }
        });


        initAppServices();

        // Saved DNS settings are applied last, after every other startup step.
        createDualScreenManager();

    }

    /**
     * Checks the message id with PosControl.checkMessageID on the io scheduler and acts on the
     * result on the main thread. A true result broadcasts the message like any other notification;
     * a false result uploads a log record of it instead. No error consumer is given, so a failing
     * check goes to the RxJava global error handler.
     */
    public void handleNotification(long someId, String message) {
        Observable.fromCallable((Callable<Boolean>) () -> PosControl.checkMessageID(someId)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) hasBeenRequest -> {
                    if (hasBeenRequest) {
                        sendCustomerMessageBroadcast(message);
                    } else {
                        logUnhandledMessage(someId, message);
                    }
                });
    }

    /**
     * Sends the raw payload under notification_message. Both the direct NOTIFICATION path and a
     * true result from handleNotification end here.
     */
    private void sendCustomerMessageBroadcast(String message) {
        Intent intent = new Intent();
        intent.setAction("accept_customer_message_notification");
        intent.putExtra("notification_message", message);
        sendBroadcast(intent);
    }

    /**
     * Uploads one POS message log line with the app version, shop id, device id, message id and
     * message content, each under a Chinese label.
     */
    private void logUnhandledMessage(long someId, String message) {
        AliLogUtil.upload(
                AliLog.Category.ANDROID_CLIENT,
                AliLogUtil.LogType.POS_SEND_MESSAGE_LOG,
                "版本"+ AppVersion.getVersionName(this) +"," +
                        "店铺ID:"+ RootApplication.getDbHelper().getShopId() +"," +
                        "设备ID:"+ LogUploader.getDeviceId() +"," +
                        "消息ID:"+someId+"," +
                        "消息内容:"+message);
    }

    private void initPlaceholder() {
    }

    @Override
    protected void initHardwareManager() {
        // Reads the persist.sys.model system property, with unknown as the default. LB10 adds an
        // Lb10Device and S21 adds an S21Device. Any other value, such as unknown, leaves the new
        // manager with no devices. Each call replaces the previous hardwareManager with a fresh
        // one.
        hardwareManager = new HardwareManager();
        final String deviceType = SystemPropertyReader.INSTANCE.getProperty("persist.sys.model", "unknown");
        switch (deviceType) {
            case "LB10":
                hardwareManager.addDevice(new Lb10Device());
                break;

            case "S21":
                hardwareManager.addDevice(new S21Device());
                break;
            default:
                break;
        }
    }

    /**
     * The SoundPlayer is created only on the first get(). The new-order and scan-order handlers
     * therefore share one player, and none is built if neither message type arrives.
     */
    public LazyHolder<SoundPlayer> soundPlayerHolder = new LazyHolder<SoundPlayer>() {
        @Override
        protected SoundPlayer create() {
            return new SoundPlayer(RootApplication.getInstance2());
        }
    };
}
