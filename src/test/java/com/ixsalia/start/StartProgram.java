package com.ixsalia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.crash.model.CrashApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivitySettlementDialog;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.pos.domain.config.DomainManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import app.pay.startup.StartupTasks;
import stubs.server.StandInServer;

/**
 * The start command (README): starts the program as Android would, under Robolectric. Robolectric
 * creates the Application that the manifest names; the server address setting (the stored domain
 * list) is pointed at the stand-in server on this machine and applied through the app's own
 * domain manager; then the manifest's launcher activity is created and shown. Its view tree is
 * printed and the screen is saved as target/start/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartProgram {

    /** Points every server domain of the app at the stand-in server and applies them. */
    public static void useStandInServer() throws Exception {
        String base = StandInServer.start().replaceAll("/$", "");
        JSONObject domains = new JSONObject();
        for (String key : new String[]{"hotpatch", "online", "onlineGA", "open-table", "wallet", "walletGA", "channel",
                "order", "download", "swoole", "file", "news-system", "news-system-nginx", "qrcode-login", "account",
                "wmb", "ads", "interface", "order-mirror", "cdn", "oss", "mns"}) {
            domains.put(key, base);
        }
        RootApplication.getIxsaliaPreferenceManager().setDomainJson(domains.toString());
        DomainManager.INSTANCE.loadDomains();
        StartupTasks.run();
        RootApplication.initRetrofitClients();
        RootApplication.initCloudService();
        // the message queue's settings, which the Application takes from the domains at its start
        Method queueSettings = CrashApplication.class.getDeclaredMethod("initPaymentConfig");
        queueSettings.setAccessible(true);
        queueSettings.invoke(null);
    }

    /** A test rule: before each test the stand-in server (useStandInServer) and shop [shopId] picked; after it the server stopped. */
    public static TestRule standInShop(String shopId) {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                useStandInServer();
                new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId(shopId);
            }

            @Override
            protected void after() {
                StandInServer.stop();
            }
        };
    }

    /** The till signed in to the stand-in server's shop account 13800000001 (password "secret") of shop [shopId]. */
    public static IxsaliaPreferenceManager signInShop(String shopId) {
        StandInServer.STORE.put("account/13800000001", "{\"password\":\"secret\",\"shop_id\":\"" + shopId + "\"}");
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        prefs.setShopId(shopId);
        prefs.setUserName("13800000001");
        prefs.setPassword("secret");
        return prefs;
    }

    /** Runs the main looper until [done] holds (twenty seconds at most: a loaded machine runs the background work late); fails when it never does. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lays [list] out on an 800 x 1200 screen until it shows a row (twenty seconds at most); fails when it never does. */
    public static void waitForRows(RecyclerView list) throws InterruptedException {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 1200);
            return list.getChildCount() > 0;
        });
    }

    /** Taps row [position] of [list] once it shows rows, as a finger does (down and up on the row's middle). */
    public static void tapRow(RecyclerView list, int position) throws InterruptedException {
        waitForRows(list);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Signs cashier 7 in to shop [shopId], whose area "Hall" holds the free four-seat tables [tableNames] (ids 5, 6, ...)
     * on the stand-in server.
     */
    public static void signInTables(String shopId, String... tableNames) throws Exception {
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        prefs.setShopId(shopId);
        prefs.setUserId("7");
        JSONArray tables = new JSONArray();
        for (int i = 0; i < tableNames.length; i++) {
            tables.put(new JSONObject().put("id", String.valueOf(5 + i)).put("areaId", "1").put("tableName", tableNames[i])
                    .put("maxPerson", "4").put("eachFee", "0").put("feeType", 1).put("status", 0));
        }
        StandInServer.STORE.put("table.areas." + shopId, "[{\"id\":\"1\",\"name\":\"Hall\"}]");
        StandInServer.STORE.put("table.tables." + shopId, tables.toString());
    }

    /**
     * Puts product [id] of shop [shopId] into the shop database's T_PRODUCT as the sync stores it: on sale (600001), of
     * [type] and food category [category], with its sale and member prices, stock and barcode (or null).
     */
    public static void insertProduct(SQLiteDatabase db, long id, long shopId, String name, int type, int category,
            double price, double memberPrice, int stock, String barcode) {
        db.execSQL("insert into T_PRODUCT (_id,nShopID,sProductName,nProductType,nProductStatus,nFoodCategory,"
                + "fSalePrice,fDiscountSalePrice,nStockQty,sBarcode) values (?,?,?,?,600001,?,?,?,?,?)",
                new Object[]{id, shopId, name, type, category, price, memberPrice, stock, barcode});
    }

    /** Shop 61's till with product codes on, and its Tea (12.00, code 6901) and Bun (3.00, code 6902) in the shop database, which it returns. */
    public static SQLiteDatabase teaAndBunShop() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("61");
        AppConfiguration.getInstance().setProductCodeEnabled(true);
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        insertProduct(db, 8001, 61, "Tea", 5, 0, 12, 12, 10, "6901");
        insertProduct(db, 8002, 61, "Bun", 5, 0, 3, 3, 10, "6902");
        return db;
    }

    /** Types [keys] at [screen] as the till's scanner does: each digit a key, '\n' the Enter key. */
    public static void type(Activity screen, String keys) {
        for (char c : keys.toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    /** Opens the settlement at the main screen [pos] with Enter; the amount its dialog asks for. */
    public static double settlementDue(Activity pos) {
        type(pos, "\n");
        ShadowLooper.idleMainLooper();
        return ((PosActivitySettlementDialog) ShadowDialog.getLatestDialog()).getReceivableAmount();
    }

    /** Pays the settlement dialog that is open with [received] in cash and waits until it closes. */
    public static void payCash(String received) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_settlement_received)).setText(received);
        dialog.findViewById(R.id.btn_settlement_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /** Opens the settings hub on the page titled [pageTitle] (its menu row), as the clerk does. */
    public static MainSetting openSettingsPage(int pageTitle) {
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ViewGroup menu = hub.findViewById(R.id.main_setting_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (hub.getString(pageTitle).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return hub;
    }

    /** Presses [row] on the settings page titled [pageTitle] and starts the screen it opens, which must be [screen]. */
    public static <T extends Activity> T openFromSettingsPage(int pageTitle, int row, Class<T> screen) {
        MainSetting hub = openSettingsPage(pageTitle);
        hub.findViewById(row).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void start() throws Exception {
        useStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

        View root = activity.getWindow().getDecorView();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("First screen: " + screen.getName());
        print(root, "");

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/first-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
