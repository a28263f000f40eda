package com.ixsalia.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalia.db.ConfigStore;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.view.InputFilterUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens: logging, toasts, the keyboard and edit texts, lenient number
 * parsing, order numbers, the window setup of the activities, and small list and text helpers.
 */
public final class CommonUtil {

    private static final String TAG = "CommonUtil";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Random RANDOM = new Random();
    private static long lastBusyCheck;

    private CommonUtil() {
    }

    /** The kinds of log that the app sends to its log service. */
    public enum LogType {
        POS_LOG, POS_ABNORMAL_LOG, POS_PAY_LOG, POS_CRASH_LOG
    }

    private static Context appContext() {
        return ConfigStore.appContext();
    }

    // ---------------------------------------------------------------- logging

    public static void log(Object message) {
        Logger2.log(TAG, message);
    }

    public static void log(Context context, Object message) {
        Logger2.log(TAG, message);
    }

    public static void logD(String tag, Object message) {
        Logger2.d(tag, message);
    }

    public static void logDebug(Object message) {
        Logger2.debug(TAG, message);
    }

    public static void debugLog(Object message) {
        Logger2.debug(TAG, message);
    }

    public static void printLog(Object message) {
        Logger2.log(TAG, message);
    }

    public static void logInfo(Object message) {
        Logger2.info(TAG, message);
    }

    public static void logWarning(Object message) {
        Logger2.warn(TAG, message);
    }

    /** Sends [info] to the remote log service, off the calling thread. */
    public static void sendLog(com.ixsalia.util.logger.AliLog.Source source, LogType type, String info) {
        Logger2.info(TAG, type + ": " + info);
        new Thread(() -> {
            com.ixsalia.util.logger.AliLog log = new com.ixsalia.util.logger.AliLog.Builder().useDefaults().build();
            log.send(info, log.createFields(3, 0, "", "", type.name(), source.name()));
        }, "send-log").start();
    }

    // ---------------------------------------------------------------- toasts

    public static void showToast(CharSequence message) {
        if (message == null) return;
        runOnMain(() -> Toast.makeText(appContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void showToastById(int resId) {
        showToast(appContext().getText(resId));
    }

    public static void showToast(int resId) {
        showToastById(resId);
    }

    public static void showToastRes(int resId) {
        showToastById(resId);
    }

    public static void showMessage(int resId) {
        showToastById(resId);
    }

    public static void showWarning(int resId) {
        showToastById(resId);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    // ---------------------------------------------------------------- activities and windows

    private static Activity toActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    /**
     * Whether the main screen shows the "experience a scan code payment" tip in place of its settlement button: the
     * first commit has no setting or condition for that tip, so it is not shown.
     */
    public static boolean shouldShowScanPaymentTip() {
        return false;
    }

    /**
     * Whether this is the wallet version (the quick settlement then leads to opening the shop's collection account
     * instead of paying): the first commit has no setting or condition that makes it one, so it is not.
     */
    public static boolean isWalletVersion() {
        return false;
    }

    /** Whether the quick pay dialog offers "skip": the cashier's skip-pay prompt setting (off once skipped). */
    public static boolean isSkipEnabled() {
        return com.ixsalia.basic.RootApplication.getIxsaliaPreferenceManager().isSkipPayPrompt();
    }

    public static boolean isActivityFinishing(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True while the activity is gone or a second call comes within half a second (a double tap). */
    public static synchronized boolean isBusy(Activity activity) {
        if (isActivityInvalid(activity)) return true;
        long now = SystemClock.elapsedRealtime();
        boolean busy = now - lastBusyCheck < 500;
        if (!busy) lastBusyCheck = now;
        return busy;
    }

    /**
     * The window setup of the till's screens: the soft keyboard stays hidden until a field asks for
     * it, the screen stays on, and the navigation bar hides while the screen is used.
     */
    public static void setupWindow(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void applyActivityStyle(Activity activity) { setupWindow(activity); }
    public static void applyCommonStyle(Activity activity) { setupWindow(activity); }
    public static void applyStyle(Activity activity) { setupWindow(activity); }
    public static void applyWindowSettings(Activity activity) { setupWindow(activity); }
    public static void initActivity(Activity activity) { setupWindow(activity); }

    /** Sends the shop's settings (lqk_config) to the server; off the main thread. */
    public static boolean syncSettings() {
        return new com.ixsalia.opentable.common.UploadSettingTask().uploadOpenTableSetting();
    }

    /**
     * Sends the saved settings that the scan-order fee page changes to the server: the extra fees go in the shop's
     * configuration (lqk_config, under the name they are stored by) and the configuration is uploaded; off the main
     * thread. When the server does not take it, the configuration stays as it was.
     */
    public static boolean syncToServer() {
        com.ixsalia.db.AppConfiguration settings = com.ixsalia.db.AppConfiguration.getInstance();
        String before = settings.getLqkConfig();
        try {
            org.json.JSONObject config = new org.json.JSONObject(before == null || before.isEmpty() ? "{}" : before);
            String fees = settings.getAdditionalFees();
            config.put("additionalFees", new org.json.JSONArray(fees == null ? "[]" : fees));
            settings.setLqkConfig(config.toString());
        } catch (org.json.JSONException e) {
            return false;
        }
        if (com.ixsalia.member.setting.MemberSettings.getInstance().syncSettings()) {
            return true;
        }
        settings.setLqkConfig(before);
        return false;
    }
    public static void init(Activity activity) { setupWindow(activity); }
    public static void initialize(Activity activity) { setupWindow(activity); }
    public static void initTitleBar(Activity activity) { setupWindow(activity); }
    public static void setupActivity(Activity activity) { setupWindow(activity); }
    public static void prepareActivity(Activity activity) { setupWindow(activity); }
    public static void onActivityResume(Activity activity) { setupWindow(activity); }

    /** The status bar in the screen's title colour with light icons. */
    public static void initStatusBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    /** The context of a view's screen, with the soft keyboard hidden. */
    public static void prepareContext(Context context) {
        Activity activity = toActivity(context);
        if (activity != null) hideKeyboard(activity);
    }

    /** A short fade of the pressed view, as the feedback of a tap. */
    public static void applyClickEffect(View view) {
        if (view == null) return;
        view.setAlpha(0.6f);
        view.animate().alpha(1f).setDuration(150).start();
    }

    /** The density the screens are laid out at. */
    public static float getScreenScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** False when the view's context has lost the application's density (e.g. after a resize). */
    public static boolean isScreenSizeValid(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float appDensity = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return density > 0 && density == appDensity;
    }

    public static void startActivity(Context context, Class<?> activityClass) {
        if (context == null || activityClass == null) return;
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts an activity of this app named by its class. */
    public static void startActivityByName(Context context, String className) {
        if (context == null || className == null) return;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), className));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Tells the open screens that a setting changed: a broadcast inside the app with the key and value. */
    public static void notifySettingChanged(Context context, String key, Object value) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_SETTING_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", key);
        intent.putExtra("value", String.valueOf(value));
        context.sendBroadcast(intent);
    }

    public static final String ACTION_SETTING_CHANGED = "com.ixsalia.action.SETTING_CHANGED";

    private static final java.util.WeakHashMap<Context, java.lang.ref.WeakReference<android.app.ProgressDialog>> PROGRESS = new java.util.WeakHashMap<>();

    /** A spinning wait indicator over the screen of [context], until hideProgress. */
    public static void showProgress(Context context) {
        if (context == null || isActivityInvalid(toActivity(context))) return;
        java.lang.ref.WeakReference<android.app.ProgressDialog> ref = PROGRESS.get(context);
        android.app.ProgressDialog dialog = ref == null ? null : ref.get();
        if (dialog == null) {
            dialog = new android.app.ProgressDialog(context);
            dialog.setCancelable(false);
            PROGRESS.put(context, new java.lang.ref.WeakReference<>(dialog));
        }
        if (!dialog.isShowing()) dialog.show();
    }

    public static void hideProgress(Context context) {
        java.lang.ref.WeakReference<android.app.ProgressDialog> ref = PROGRESS.remove(context);
        android.app.ProgressDialog dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    // ---------------------------------------------------------------- web pages

    /** Gives the web page of [url] the shop and language as cookies before it loads. */
    public static void handleUrl(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) return;
        try {
            CookieManager cookies = CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            PreferenceManager2 preferences = new PreferenceManager2(context);
            String shopId = preferences.getShopId();
            preferences.close();
            cookies.setCookie(url, "shop_id=" + shopId);
            cookies.setCookie(url, "language=" + getLanguage(context));
            cookies.flush();
        } catch (Exception e) {
            Logger2.e(TAG, "cookies for " + url, e);
        }
    }

    public static void prepareWebUrl(Context context, String url) { handleUrl(context, url); }
    public static void applyDomain(Context context, String domain) { handleUrl(context, domain); }

    // ---------------------------------------------------------------- language

    /** The app's language as the server names it: "zh" or "en". */
    public static String getLanguage(Context context) {
        return isChineseLocale(context) ? "zh" : "en";
    }

    /** Whether members' names are shown masked: the shop's setting. */
    public static boolean isNameMasked(Context context) {
        return com.ixsalia.db.AppConfiguration.getInstance().isMaskVipName();
    }

    public static boolean isMaskVipName(Context context) { return isNameMasked(context); }

    public static boolean isChineseLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.getLocales().get(0);
        return "zh".equals(locale.getLanguage());
    }

    /** Keeps the app in the language of the system. */
    public static void applyLanguage(Context context) {
        Locale locale = Locale.getDefault();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- keyboard and edit texts

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) focus = activity.getWindow().getDecorView();
        hideSoftInput(focus);
    }

    public static void hideVirtualKeyBoard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void clearEditText(EditText editText) {
        if (editText != null) editText.setText("");
    }

    public static void clearInput(EditText editText) {
        clearEditText(editText);
    }

    public static void moveCursorToEnd(EditText editText) {
        if (editText != null) editText.setSelection(editText.getText().length());
    }

    public static void placeCursorAtEnd(EditText editText) {
        moveCursorToEnd(editText);
    }

    public static void focusEditText(EditText editText) {
        if (editText == null) return;
        editText.requestFocus();
        moveCursorToEnd(editText);
    }

    public static void requestInputFocus(EditText editText) {
        focusEditText(editText);
        showKeyboard(editText);
    }

    /** Focuses the field with its whole text selected, so typing replaces it. */
    public static void focusAndSelect(EditText editText) {
        if (editText == null) return;
        editText.requestFocus();
        editText.selectAll();
    }

    public static void prepareEditText(EditText editText) {
        if (editText == null) return;
        editText.setSelectAllOnFocus(true);
        focusAndSelect(editText);
    }

    /** At most [maxLength] characters, whole text selected when focused. */
    public static void configureEditText(EditText editText, int maxLength, int flags) {
        if (editText == null) return;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setSelectAllOnFocus(true);
    }

    /** At most [integerDigits] digits before the point and [decimalDigits] after it. */
    public static void limitDecimalInput(EditText editText, int integerDigits, int decimalDigits) {
        if (editText != null) editText.setFilters(InputFilterUtil.decimalFilter(integerDigits, decimalDigits));
    }

    public static void setNumberInputFilter(EditText editText, int integerDigits, int decimalDigits) {
        limitDecimalInput(editText, integerDigits, decimalDigits);
    }

    public static void limitNumberInput(EditText editText, int integerDigits, int decimalDigits) {
        limitDecimalInput(editText, integerDigits, decimalDigits);
    }

    /** At most [maxLength] characters and [decimalDigits] decimals (0: whole numbers). */
    public static void setInputMaxLength(EditText editText, int maxLength, int decimalDigits) {
        if (editText == null) return;
        editText.setFilters(new InputFilter[]{new InputFilterUtil.DecimalFilter(maxLength, decimalDigits),
                new InputFilter.LengthFilter(maxLength)});
    }

    public static boolean isEnterKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /** A key code written as a number or as a name ("KEYCODE_1" or "1"); unknown gives KEYCODE_UNKNOWN. */
    public static int parseKeyCode(String text) {
        if (text == null) return KeyEvent.KEYCODE_UNKNOWN;
        String s = text.trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ignored) {
        }
        return KeyEvent.keyCodeFromString(s.startsWith("KEYCODE_") ? s : "KEYCODE_" + s.toUpperCase(Locale.US));
    }

    // ---------------------------------------------------------------- lists and adapters

    /** Makes a list inside a scroll view as tall as all its rows. */
    public static void adjustListView(ListView listView) {
        if (listView == null) return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) return;
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void applyListStyle(ListView listView) {
        adjustListView(listView);
    }

    /** The list's own adapter, under any header/footer wrapper. */
    public static BaseAdapter getBaseAdapter(Object listOrAdapter) {
        Object adapter = listOrAdapter;
        if (adapter instanceof AdapterView) adapter = ((AdapterView<?>) adapter).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter instanceof BaseAdapter ? (BaseAdapter) adapter : null;
    }

    public static <T> ArrayList<T> copyList(Collection<? extends T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** A copy through serialization; null when the object can't be copied so. */
    public static Object deepCopy(Object object) {
        if (!(object instanceof Serializable)) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (Exception e) {
            Logger2.e(TAG, "deepCopy", e);
            return null;
        }
    }

    /** Each element copied through serialization (an element that can't be copied is kept as it is). */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> deepCopyList(Collection<? extends T> list) {
        ArrayList<T> copy = new ArrayList<>();
        if (list == null) return copy;
        for (T item : list) {
            Object c = deepCopy(item);
            copy.add(c == null ? item : (T) c);
        }
        return copy;
    }

    public static boolean contains(Object value, Object[] values) {
        if (values == null) return false;
        for (Object v : values) {
            if (v == null ? value == null : v.equals(value)) return true;
        }
        return false;
    }

    public static boolean isInArray(String value, String[] values) {
        return contains(value, values);
    }

    /** The strings of the given resource ids; [source] is a context or a view. */
    public static List<String> getStringList(Object source, int[] resIds) {
        Context context = source instanceof View ? ((View) source).getContext() : (Context) source;
        List<String> list = new ArrayList<>();
        if (resIds == null || context == null) return list;
        for (int id : resIds) list.add(context.getString(id));
        return list;
    }

    /** The item at [index], or "" when there is none. */
    public static String getStringAt(String[] values, int index) {
        if (values == null || index < 0 || index >= values.length || values[index] == null) return "";
        return values[index];
    }

    // ---------------------------------------------------------------- text

    public static void appendWithSeparator(StringBuilder builder, String text) {
        if (builder == null) return;
        if (builder.length() > 0) builder.append(',');
        builder.append(text);
    }

    public static void appendWithComma(StringBuilder builder, String text) {
        appendWithSeparator(builder, text);
    }

    /** Whether the comma-separated [list] holds [item] as a whole entry: "1,12" holds "12" but not "2". */
    public static boolean containsWithComma(String list, String item) {
        if (list == null) return false;
        for (String entry : list.split(",")) {
            if (entry.trim().equals(item)) return true;
        }
        return false;
    }

    public static void appendText(StringBuilder builder, String text) {
        appendWithSeparator(builder, text);
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) for (Object part : parts) builder.append(part);
        return builder.toString();
    }

    public static String getFormattedString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** [before] [link] [after], with [link] underlined in the accent colour. */
    public static CharSequence buildLinkedMessage(Context context, String before, String link, String after) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(before == null ? "" : before);
        int start = builder.length();
        builder.append(link == null ? "" : link);
        int end = builder.length();
        builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.rgb(0xF5, 0x6C, 0x1F)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(after == null ? "" : after);
        return builder;
    }

    /** How many characters of a receipt line fit on paper of [widthMm] mm (58 mm: 32, 80 mm: 48). */
    public static int charsForWidth(int widthMm) {
        if (widthMm >= 80) return 48;
        if (widthMm >= 76) return 42;
        return 32;
    }

    // ---------------------------------------------------------------- numbers

    private static String clean(Object value) {
        return value == null ? "" : value.toString().trim().replace(",", "");
    }

    /** Lenient: text that isn't a number reads as 0. */
    public static double parseDouble(Object value) {
        try {
            double d = Double.parseDouble(clean(value));
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(Object value) { return parseDouble(value); }
    public static double parseNumber(Object value) { return parseDouble(value); }
    public static double parseAmount(Object value) { return parseDouble(value); }

    public static long parseLong(Object value) {
        String s = clean(value);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) parseDouble(s);
        }
    }

    public static int parseInt(Object value) { return (int) parseLong(value); }
    public static int parseIntOrDefault(Object value, int defaultValue) {
        String s = clean(value);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseId(Object value) { return parseLong(value); }
    public static long parseAccountId(Object value) { return parseLong(value); }
    public static int parseOrderSource(Object value) { return parseInt(value); }
    public static long parseTimeMillis(Object value) { return parseLong(value); }

    /** "1", "true" and "Y" read as true. */
    public static boolean parseBoolean(Object value) {
        String s = clean(value);
        return "1".equals(s) || "true".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s);
    }

    public static boolean isNumeric(Object value) {
        String s = clean(value);
        if (s.isEmpty()) return false;
        try {
            new BigDecimal(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNotNumeric(Object value) { return !isNumeric(value); }

    /** Zero at amount precision: 0.004 counts as zero. */
    public static boolean isZero(double value) {
        return Math.abs(value) < 0.005;
    }

    public static boolean isZeroAmount(double value) { return isZero(value); }

    public static String formatAmount(Object value) { return NumberFormatter.formatAmount(value); }
    public static String formatAmount(Object value, int digits) { return NumberFormatter.formatValueDigits(value, true, false, digits); }
    public static String formatPrintAmount(Object value) { return NumberFormatter.formatAmount(value); }
    public static String formatDecimal(Object value, int digits) { return NumberFormatter.formatValueDigits(value, true, false, digits); }
    public static String formatQuantity(Object value) { return NumberFormatter.formatValueGrouped(value, false, false); }
    /** Without trailing zeros: 12.50 gives "12.5". */
    public static String formatNumber(Object value) { return NumberFormatter.trimTrailingZeros(value); }

    /**
     * Amounts offered as quick payments for [amount]: the amount itself, then the next multiples of
     * 10, 50 and 100 above it, without repeats.
     */
    public static List<Integer> buildQuickAmounts(double amount) {
        List<Integer> amounts = new ArrayList<>();
        int base = (int) Math.ceil(amount - 1e-9);
        if (base <= 0) return amounts;
        amounts.add(base);
        for (int step : new int[]{10, 50, 100}) {
            int next = ((base + step - 1) / step) * step;
            if (next == base) next += step;
            if (!amounts.contains(next)) amounts.add(next);
        }
        return amounts;
    }

    // ---------------------------------------------------------------- ids, order numbers and dates

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** A new order number: time to the millisecond, three random digits, and "T" for returns. */
    public static String generateOrderNo(boolean isSaleOrder, Date date) {
        return generateOrderNo(isSaleOrder ? "" : "T", date);
    }

    public static String generateOrderNo(String prefix, Date date) {
        return (prefix == null ? "" : prefix) + formatDate(date) + String.format(Locale.US, "%03d", RANDOM.nextInt(1000));
    }

    public static String createOrderNo(boolean isSaleOrder, Date date) { return generateOrderNo(isSaleOrder, date); }
    public static String createOrderNo(Date date) { return generateOrderNo(true, date); }
    public static String getOrderNo(boolean isSaleOrder, Date date) { return generateOrderNo(isSaleOrder, date); }

    /** A row id from the table's next id: the next id when it is positive, else the time. */
    public static long generateId(long nextId) {
        return nextId > 0 ? nextId : System.currentTimeMillis();
    }

    /** The shop id without spaces or a leading "0"s; "" for none. */
    public static String normalize(String shopId) {
        if (shopId == null) return "";
        String s = shopId.trim();
        while (s.length() > 1 && s.startsWith("0")) s = s.substring(1);
        return s;
    }

    /** The shop id padded to eight digits for document numbers. */
    public static String formatShopId(String shopId) {
        String s = normalize(shopId);
        StringBuilder builder = new StringBuilder();
        for (int i = s.length(); i < 8; i++) builder.append('0');
        return builder.append(s).toString();
    }

    /** A table number as its digits only ("A-12" gives 12); 0 when it has none. */
    public static Long formatTableNumber(Object tableNumber) {
        String digits = clean(tableNumber).replaceAll("\\D", "");
        return digits.isEmpty() ? 0L : Long.parseLong(digits);
    }

    /** Whether no online payment has gone through yet on this till (the settings flag). */
    public static boolean isFirstOnlinePay() {
        return com.ixsalia.basic.RootApplication.getDbHelper().isFirstOnlinePay();
    }

    /** The locale the app's amounts and names are kept in: the device's (e.g. "zh_CN"). */
    public static String getCurrencyLocal() {
        return Locale.getDefault().toString();
    }

    /**
     * Whether a promotion's product type covers a product's type. This version keeps one product
     * type per id in every locale, so only the same id matches.
     */
    public static boolean isSameProductType(long typeId, long productTypeId, String currencyLocal) {
        return typeId == productTypeId;
    }

    /** The groups the app makes itself (ids 0 and 1) can't be deleted. */
    public static boolean isDefaultGroup(long groupId) {
        return groupId <= 1;
    }

    // ---------------------------------------------------------------- bytes and hashes for signatures

    public static byte[] toUtf8(Object text) {
        return String.valueOf(text).getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(Object text) {
        return toUtf8(text);
    }

    private static String md5Hex(Object text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(toUtf8(text));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format(Locale.US, "%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hashTimestamp(Object timestamp) { return md5Hex(timestamp); }
    public static String hashShopId(Object shopId) { return md5Hex(shopId); }
    public static String encodeTime(Object time) { return md5Hex(time); }
    public static String encodeShopId(Object shopId) { return md5Hex(shopId); }

    // ---------------------------------------------------------------- devices and storage

    public static boolean isCameraAvailable() {
        return appContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The mounted storage volumes; [removableOnly] keeps only USB disks and cards. */
    public static ArrayList<String> listVolumePaths(Context context, boolean removableOnly) {
        ArrayList<String> paths = new ArrayList<>();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (manager == null) return paths;
        for (StorageVolume volume : manager.getStorageVolumes()) {
            if (removableOnly && !volume.isRemovable()) continue;
            if (!"mounted".equals(volume.getState())) continue;
            File dir;
            try {
                // Below API 30 the volume's folder is only told by its hidden getPath().
                dir = Build.VERSION.SDK_INT >= 30 ? volume.getDirectory() : new File((String) StorageVolume.class.getMethod("getPath").invoke(volume));
            } catch (ReflectiveOperationException e) {
                continue;
            }
            if (dir != null) paths.add(dir.getAbsolutePath());
        }
        return paths;
    }

    public static ArrayList<String> getUDiskPaths(Context context, boolean removableOnly) {
        return listVolumePaths(context, removableOnly);
    }

    /** Where the refund tasks post a refund (PaymentStatusTask). */
    public static String getPaymentStatusUrl() {
        return com.ixsalia.pos.core.ServerUrls.instance.wxserviceRefund();
    }

    /** Where the pay-state poller asks how a barcode payment stands (SearchOrderPayStateTask). */
    public static String getBarcodePayStateUrl() {
        return com.ixsalia.pos.domain.config.DomainManager.INSTANCE.getWalletDomain() + "wxservice/barcodepayquery";
    }

    /** Where the refund tasks ask how a refund stands (OrderStatusTask, OrderStatusPoller). */
    public static String getOrderStatusUrl() {
        return com.ixsalia.pos.core.ServerUrls.instance.wxserviceRefundQuery();
    }

    /** The white theme (theme value 1000) for the next start; the about page's theme picker asks for a re-login. */
    public static void applyWhiteTheme() {
        com.ixsalia.db.AppConfiguration.ShopSettingsHolder().setThemeValue(1000);
    }

    /** The starry sky theme (theme value 0) for the next start. */
    public static void applyStarrySkyTheme() {
        com.ixsalia.db.AppConfiguration.ShopSettingsHolder().setThemeValue(0);
    }
}
