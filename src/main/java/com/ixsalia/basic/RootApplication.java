/*
 * Abstract application base that stores itself in a static field during onCreate, so the many
 * identical static getters (getInstance, getApplication, getAppContext and others) can hand it
 * out; they return null until then. onCreate sets that field, publishes the app to AppGlobals,
 * builds version info from the subclass and creates the main-thread handler. Only then does it run
 * the subclass's initDatabase followed by createSyncTask. It lazily caches shared values (money
 * symbol, a shop-settings flag, icon typeface, dual-screen manager, scale factor) and offers
 * static setup for the cloud, Retrofit and message clients from DomainManager addresses.
 */
package com.ixsalia.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.ixsalia.backup.BackupHelper;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.DbApplication;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.sync.OnlineSyncRespond;
import com.ixsalia.db.util.DbLogger;
import com.ixsalia.db.util.ServiceLocator;
import com.ixsalia.db.util.ThreadDbPoolManager;
import com.ixsalia.infrastructure.R;
import com.ixsalia.network.HttpClientHolder;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.network.NetworkInterceptor;
import com.ixsalia.network.SignedRequestFactory;
import com.ixsalia.online.OnlineSyncClient;
import com.ixsalia.pos.appinfo.AppIds;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.hardware.device.HardwareManager;
import com.ixsalia.print.dualscreen.proxy.DualScreenManager;
import com.ixsalia.socket.SocketCallback;
import com.ixsalia.socket.SocketClient;
import com.ixsalia.socket.entity.SerialDeviceEntity;
import com.ixsalia.socket.entity.SocketInfoEntity;
import com.ixsalia.util.AppGlobals;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.message.request.RequestMessageManager;
import com.ixsalia.util.network.NetworkManager;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.network.model.RetrofitInterceptorEntity;
import com.ixsalia.util.network2.ResponseProvider;
import com.ixsalia.util.newmessage.MessageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.pay.config.AppConfig;
import app.pay.oss.OssFileClient;
import app.pay.startup.StartupTasks;
import app.jaldevia.TrackLogger;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

@SuppressLint("NewApi")
public abstract class RootApplication extends DbApplication {
    public static int printerType = 2;
    /**
     * Written only by setDbVersion below.
     */
    public static int pageIndex;
    public static boolean debugMode = true;
    private static RootApplication instance;
    private static volatile Typeface iconTypeface;
    public static final ArrayList<Activity> activityStack = new ArrayList<>();
    /**
     * Lock for every write to cachedFlag in getCachedFlag, setCachedFlagSync and setCachedFlag.
     */
    private static final Object MUTEX = new Object();
    /**
     * Null means not yet loaded. It is volatile so the unlocked first check in getCachedFlag sees
     * a value written under MUTEX by another thread.
     */
    public static volatile Boolean cachedFlag = null;
    /**
     * Cached currency text from resources, reset by clearMoneySymbol and onConfigurationChanged so
     * the next read reloads it for the current configuration.
     */
    private String moneySymbol;
    private DualScreenManager dualScreenManager;
    protected HardwareManager hardwareManager;
    private LQKVersion.Info versionInfo;
    private Handler mainHandler;
    /**
     * Null until the first updateScale call; getScaleFactor reports 1 in that case.
     */
    private Float scaleFactor = null;
    /**
     * Counts consecutive readings that differ from scaleFactor.
     */
    private int scaleCounter = 0;

    /**
     * Dereferences instance, so it may be called only after onCreate has run.
     */
    public static void clearMoneySymbol() {
        instance.moneySymbol = null;
    }

    public static String getMoneySymbol() {
        if (instance.moneySymbol == null) {
            instance.moneySymbol = getInstance().getString(R.string.pos_money_symbol);
        }

        return instance.moneySymbol;
    }

    public static void clearDbCache() {
        // Despite the name, this closes the database held by DbQueryHelper.
        DbQueryHelper.INSTANCE.closeDb();
    }

    public static Resources getAppResources() {
        return getInstance().getResources();
    }

    /**
     * All six static accessors below return the same object, which is null before onCreate sets
     * it.
     */
    public static RootApplication getInstance() {
        return instance;
    }

    public static RootApplication getInstance2() {
        return instance;
    }

    public static RootApplication getApplication() {
        return instance;
    }

    public static RootApplication getAppContext() {
        return instance;
    }

    public static RootApplication getAppInstance() {
        return instance;
    }

    public static RootApplication getApplicationInstance() {
        return instance;
    }

    /**
     * getDbHelper returns a PreferenceManager2 and is returned here as IxsaliaPreferenceManager,
     * so the former must be a subtype of the latter for this to compile.
     */
    public static IxsaliaPreferenceManager getIxsaliaPreferenceManager() {
        return getDbHelper();
    }

    public static PreferenceManager2 getPreferenceManager() {
        return getDbHelper();
    }

    public static PreferenceManager2 getPreferences() {
        return getDbHelper();
    }

    public static PreferenceManager2 getSettings() {
        return getDbHelper();
    }

    public static String getCurrencySymbol() {
        return getMoneySymbol();
    }

    public static PreferenceManager2 getDbHelper() {
        return DbQueryHelper.INSTANCE.getDbHelper();
    }

    public static Boolean getCachedFlag() {
        // Double-checked locking: the unlocked test skips the lock once loaded, and the second
        // test stops two threads that both saw null from each reading the settings.
        if (cachedFlag == null) {
            synchronized (MUTEX) {
                if (cachedFlag == null) {
                    cachedFlag = AppConfiguration.ShopSettingsHolder().getFlag();
                }

            }
        }
        return cachedFlag;
    }


    private DualScreenManager createDualScreenManager() {
        return new DualScreenManager(this);
    }

    /**
     * The three app keys are read once, in this fixed order, when this method runs and are
     * captured by the resolver. The shop id is read again on every request.
     */
    public static void initCloudService() {
        ArrayList<String> appKeys = new ArrayList<>();
        appKeys.add(DomainManager.INSTANCE.getFirstAppKey());
        appKeys.add(DomainManager.INSTANCE.getSecondAppKey());
        appKeys.add(DomainManager.INSTANCE.getThirdAppKey());

        NetworkManager.INSTANCE.init(getInstance(), DomainManager.INSTANCE.getCloudBaseUrl(), Logger2.INSTANCE.create(), new ResponseProvider() {
            @Nullable
            @Override
            public RetrofitInterceptorEntity resolve(@NonNull Interceptor.Chain request) {
                // Each intercepted request is rebuilt as a signed request, so a shop id change
                // after setup takes effect on the next call.
                return SignedRequestFactory.INSTANCE.buildSignedRequest(
                        request,
                        appKeys,
                        RootApplication.getDbHelper().getShopId()
                );
            }
        });
    }

    private void initAppServices() {
        initDatabase();
        // initDatabase runs first; the client the subclass then builds in createSyncTask is passed
        // to the inherited setOkHttpClient.
        setOkHttpClient(createSyncTask());
    }

    /**
     * Builds two Retrofit instances with the same base URL and call adapter. The online one uses
     * the shared client, a reply converter and a main-thread callback executor. The offline one
     * uses a timeout client, Moshi alone and Retrofit's default executor.
     */
    public static void initRetrofitClients() {
        Retrofit.Builder onLineRetrofitBuilder = new Retrofit.Builder();
        onLineRetrofitBuilder.client(HttpClientHolder.client);
        onLineRetrofitBuilder.baseUrl(DomainManager.INSTANCE.getRetrofitBaseUrl());
        onLineRetrofitBuilder.addCallAdapterFactory(new NetworkInterceptor());
        // Retrofit asks converter factories in the order they are added, so this one gets the
        // first chance at each type before Moshi.
        onLineRetrofitBuilder.addConverterFactory(new com.ixsalia.network.ApiService.ReplyConverterFactory());
        // Enqueued calls answer on the main thread, as Retrofit does on Android (elsewhere, e.g. under Robolectric,
        // it would call back on OkHttp's thread, where the screens' callbacks can't touch their views).
        onLineRetrofitBuilder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        onLineRetrofitBuilder.addConverterFactory(MoshiConverterFactory.create(JsonUtils2.moshi));
        ServiceLocator.onlineRetrofit = onLineRetrofitBuilder.build();

        Retrofit.Builder offLineRetrofitBuilder = new Retrofit.Builder();
        // The offline instance gets its own client from createTimeoutClient instead of the shared
        // HttpClientHolder.client.
        offLineRetrofitBuilder.client(HttpClientHolder.createTimeoutClient());
        offLineRetrofitBuilder.baseUrl(DomainManager.INSTANCE.getRetrofitBaseUrl());
        offLineRetrofitBuilder.addCallAdapterFactory(new NetworkInterceptor());
        offLineRetrofitBuilder.addConverterFactory(MoshiConverterFactory.create(JsonUtils2.moshi));
        ServiceLocator.offlineRetrofit = offLineRetrofitBuilder.build();
    }

    public static void initTrackingConfig() {
        // Every message-service setting is copied from DomainManager and ServerUrls at call time;
        // later changes there need this method to run again.
        MessageManager.getInstance().setHost(DomainManager.INSTANCE.getMessageHost());
        MessageManager.getInstance().setAppId(ServerUrls.getMessageAppId());
        MessageManager.getInstance().setApiUrl(ServerUrls.getMessageApiUrl());
        MessageManager.getInstance().setAppKey(ServerUrls.getMessageAppKey());
    }

    /**
     * Unlike getCachedFlag, this reloads from shop settings even when a value is already cached;
     * setCachedFlag instead stores a value given by the caller.
     */
    public static void setCachedFlagSync() {
        synchronized (MUTEX) {
            cachedFlag = AppConfiguration.ShopSettingsHolder().getFlag();
        }
    }

    public static DualScreenManager getDualScreenManager(Context context) {
        // The cast requires the application context to be a RootApplication. Any context works
        // because the manager is kept on the application object.
        RootApplication app = (RootApplication) context.getApplicationContext();
        DualScreenManager manager = app.dualScreenManager;
        if (manager == null) {
            manager = app.createDualScreenManager();
            app.dualScreenManager = manager;
        }
        return manager;
    }

    public HardwareManager getHardwareManager() {
        return this.hardwareManager;
    }

    public void stopSocket() {
        SocketClient.INSTANCE.release();
    }

    /**
     * Debounces scale changes: a new value is adopted only after more than three readings in a row
     * differ from the current one. Example: with factor 1.0, the readings 1.2, 1.3, 1.4, 1.5 raise
     * the counter to 1, 2, 3, 4, and the fourth adopts 1.5. A 1.0 anywhere in that run resets the
     * counter to 0.
     */
    public void updateScale(float scale){
        if(scaleFactor == null){
            scaleFactor = scale;
        }else if(scaleFactor.floatValue() == scale){
            scaleCounter = 0;
        }else{
            scaleCounter ++;
            if(scaleCounter > 3){
                scaleFactor = scale;
                scaleCounter = 0;
            }
        }
    }

    @Override
    public boolean isDebugMode() {
        // Despite the name, this asks BackupHelper.checkBackup and, when that returns true, also
        // runs handleBackup as a side effect before answering.
        boolean isDebug = BackupHelper.checkBackup(getInstance(), true);
        if (isDebug) {
            BackupHelper.handleBackup(getInstance());
        }
        return isDebug;
    }

    @NonNull
    @Override
    public String getVersionName() {
        return LQKVersion.getVersionName();
    }

    @NonNull
    @Override
    public String getChannel() {
        return LQKVersion.getChannel();
    }

    @NonNull
    @Override
    public String getAppDeviceId() {
        return ServerUrls.getDeviceId();
    }

    @NonNull
    @Override
    public  int getAppVersionCode() {
        return LQKVersion.getVersionCode();
    }

    @NonNull
    @Override
    public String getShopId() {
        // Falls back to an empty string when no shop id is stored, keeping the @NonNull contract.
        return BackupHelper.hasShopId() ? BackupHelper.getShopId() : "";
    }

    @NonNull
    @Override
    public String getAppKey() {
        // Returns a URL rather than a key: the file server base with the receiver script appended;
        // getServerUrl below appends the sender script.
        return DomainManager.INSTANCE.getFileServerUrl() + "fileReciever.php";
    }

    @NonNull
    @Override
    public String getServerUrl() {
        return DomainManager.INSTANCE.getFileServerUrl() + "fileSender.php";
    }

    @NonNull
    @Override
    public String getUserName() {
        return getDbHelper().getUserName();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 配置改变时清空货币符号，下次使用时重新获取
        moneySymbol = null;
    }

    @Override
    public void onCreate() {
        // Runs before instance is set, so code run by super.onCreate that calls these static
        // getters gets null.
        super.onCreate();

        instance = this;
        AppGlobals.INSTANCE.setApplication(this);
        // getDbHelper works here only because instance has just been assigned.
        AppGlobals.INSTANCE.setPushCallback(getDbHelper().getPushCallback());
        // The subclass's createVersionInfo result goes through LQKVersion.init, and getVersionInfo
        // returns what init hands back.
        versionInfo = LQKVersion.init(this, createVersionInfo());

        // Must exist before runOnMainThread is called from a background thread; it is created
        // before the services start.
        mainHandler = new Handler(getMainLooper());
        initAppServices();
    }

    @Override
    public boolean isLoggedIn(){
        return AppConfig.getInstance().isLoggedIn();
    }

    @Override
    public boolean isDebuggable(){
        boolean flag = AppConfig.getInstance().isDebugEnabled();
        // Both the debug build and the config flag must be true.
        return LQKVersion.isDebugBuild() && flag;
    }

    @Override
    public boolean isTrialMode(){
        return AppConfig.getInstance().isTrialMode();
    }

    @NonNull
    @Override
    public String getCompanyName(){
        // This and the next two getters return fixed product identifiers from AppIds under
        // different names.
        return AppIds.productId;
    }

    @NonNull
    @Override
    public String getAppSecret(){
        return AppIds.productCode;
    }

    @NonNull
    @Override
    public String getEditionCode() {
        return AppIds.productType;
    }

    @Override
    public boolean isUpdateRequired() {
        return LQKVersion.isUpdateRequired();
    }

    /**
     * Reports the debounced value from updateScale, or 1 before any reading.
     */
    public float getScaleFactor() {
        if(scaleFactor == null){
            return 1;
        }
        return scaleFactor;
    }

    protected LQKVersion.Info getVersionInfo() {
        return versionInfo;
    }

    public RequestMessageManager getMessageClient() {
        return MessageManager.getRequestManager();
    }

    /**
     * Called once from initAppServices during onCreate, before createSyncTask.
     */
    protected abstract void initDatabase();

    /**
     * 创建版本信息类
     */
    @NonNull
    protected abstract LQKVersion.Info createVersionInfo();

    /**
     * The returned client is passed to setOkHttpClient in initAppServices.
     */
    protected abstract OkHttpClient createSyncTask();

    /** Fills {@link #hardwareManager} with the devices of this till. */
    protected abstract void initHardwareManager();

    @Override
    public void setDbVersion(int pageIndex) {
        // Stores the value in the static pageIndex field and nothing else.
        RootApplication.pageIndex = pageIndex;
    }

    @NonNull
    @Override
    public boolean isTableExists(@NonNull String table) {
        return NetworkClient.tableExists(table);
    }

    @Override
    public void downloadFile(@NonNull String bucketName, @NonNull String objectKey, @NonNull File dstFile) throws ServiceException, ClientException {
        OssFileClient.download(bucketName, objectKey, dstFile);
    }

    public static void setCachedFlag(boolean newFlag) {
        synchronized (MUTEX) {
            cachedFlag = newFlag;
        }
    }

    /**
     * Runs the task inline on the main thread. From any other thread it only queues the task, so
     * the caller carries on before it runs. onCreate must have created mainHandler first.
     */
    public static void runOnMainThread(Runnable unit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            unit.run();
        } else {
            getInstance().mainHandler.post(unit);
        }
    }

    /**
     * The context argument is not used; the font is loaded once from the application's assets
     * under a lock on the class, with the same double-checked pattern as getCachedFlag.
     */
    public static Typeface getIconTypeface(Context context) {

        if (iconTypeface == null) {
            synchronized (RootApplication.class) {
                if (iconTypeface == null) {
                    iconTypeface = Typeface.createFromAsset(getInstance()
                            .getAssets(), "iconfont/iconfont.ttf");
                }
            }
        }
        return iconTypeface;

    }

    @Override
    @NonNull
    public String formatName(@NonNull String name) {
        return StartupTasks.formatName(name);
    }

    @Override
    public void uploadFile(@NonNull String bucketName, @NonNull String objectKey, @NonNull File srcFile) throws ServiceException, ClientException, IOException {
        OssFileClient.upload(bucketName, objectKey, srcFile);
    }

    @Override
    public OnlineSyncRespond getSyncRespond(@NonNull String body, boolean isImmediately) {
        try {
            // Any exception is reported, logged and turned into a failed OnlineSyncRespond(false,
            // 0, message), so callers get a result object instead of a throw; the message may be
            // null.
            return OnlineSyncClient.INSTANCE.request(body, isImmediately);
        } catch (final Exception e) {
            DbLogger.instance.reportError(e);
            DbLogger.instance.logInfo("请求实时同步失败", e.getMessage());
            e.printStackTrace();
            return new OnlineSyncRespond(false, 0, e.getMessage());
        }
    }

    @Override
    @NotNull
    public LqkResponse parseSyncResult(@NotNull JSONArray jsonArray) {
        // Builds the sync request from the stored shop id, user name and password plus the given
        // tables. If a put fails, the error is logged and the partly filled object is still
        // posted.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shop_id", getDbHelper().getShopId());
            jsonObject.put("username", getDbHelper().getUserName());
            jsonObject.put("password", getDbHelper().getPassword());
            jsonObject.put("tables", jsonArray);
            jsonObject.put("isQueryReturn", false);
            jsonObject.put("isQueryDeletion", false);
        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
        }
        // Sends the JSON through the encrypted post helper to the data-sync address and returns
        // its response unchanged.
        return HttpClient2.INSTANCE.postEncrypted(jsonObject.toString(), ServerUrls.INSTANCE.dataSync(), 1);
    }

    @Override
    public boolean isNetworkConnected() {
        return ThreadDbPoolManager.getInstance().isInternetAvailable();
    }

    public void startSocket(SocketInfoEntity socketInfo) {

        // Releases any existing connection first, so starting again replaces the old socket.
        stopSocket();
        // Every callback only logs its arguments under the "SocketCallback" tag; nothing else
        // reacts to socket events here.
        SocketClient.INSTANCE.connectTo(socketInfo.getIp(), socketInfo.getPort(), new SocketCallback() {
            @Override
            public void onDeviceMessage(@NotNull String s, @NotNull String s1, int i) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) (s + " " + s1 + " " + i));
            }

            @Override
            public void onStartResult(boolean b, @org.jetbrains.annotations.Nullable String s) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) (b + " " + s));
            }

            @Override
            public void onStopResult(boolean b, @org.jetbrains.annotations.Nullable String s) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) (b + " " + s));
            }

            @Override
            public void onCloseResult(boolean b, @org.jetbrains.annotations.Nullable String s) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) (b + " " + s));
            }

            @Override
            public void onConnected() {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) "Connected");
            }

            @Override
            public void onError(@NotNull String s) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) s);
            }

            @Override
            public void onSwitchResult(boolean b, @org.jetbrains.annotations.Nullable String s) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) (b + " " + s));
            }

            @Override
            public void onSent(@NotNull String s) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) s);
            }

            @Override
            public void onDevicesFound(@NotNull List<SerialDeviceEntity> list) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", list);
            }

            @Override
            public void onMessageCode(@NotNull String s, int i) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) (s + " " + i));
            }

            @Override
            public void onMessage(@NotNull String s) {
                TrackLogger.INSTANCE.logDebugObject("SocketCallback", (Object) s);
            }
        });
    }
}
