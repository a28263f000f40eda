/*
 * Holds the process-wide theme state: one instance keeps the application context, the current
 * ThemeResources and a map from each BackgroundChangeListener to its SkinBindingSet lists.
 * loadTheme has to run first, because it stores the context that the apply methods, saveThemePath
 * and refreshIfThemed read, and it restores a shop's saved skin path. applyThemeFile and
 * applyPackageTheme switch the theme later, optionally notify listeners, and then update the
 * shop's saved path. A skin APK must exist, parse with a package name, and match the installed
 * app's first signer; the signer check is skipped when LQKVersion.isDebug() is true.
 */
package app.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixsalia.basic.LQKVersion;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import g.f.p1.callback.BackgroundChangeListener;
import g.f.p1.skin.SkinBindingSet;
import g.f.p1.store.SkinPreferences;

public class ThemeManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ThemeManager instance = new ThemeManager();

    private Context context;
    private Map<BackgroundChangeListener, List<SkinBindingSet>> listeners = new HashMap<>();
    private ThemeResources themeResources;

    public static ThemeManager getInstance() {
        return instance;
    }

    public void loadTheme(Context context, long shopId) {
        // The application context is stored instead of the caller's, so the singleton does not
        // keep an Activity alive.
        this.context = context.getApplicationContext();
        String themePath = SkinPreferences.getInstance(this.context).getSkinName(shopId);
        File file = new File(themePath);
        // A saved path whose file is gone, or an archive that yields no package name, clears the
        // shop's saved skin name and leaves themeResources unchanged.
        if (!file.exists()) {
            SkinPreferences.getInstance(this.context).clearSkinName(shopId);
            return;
        }
        PackageManager mPm = context.getPackageManager();
        PackageInfo info = mPm.getPackageArchiveInfo(themePath, PackageManager.GET_ACTIVITIES);
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            //这里空的apk文件也能解析
            SkinPreferences.getInstance(this.context).clearSkinName(shopId);
            return;
        }
        String sign1 = ApkSignatureUtil.getInstalledSignature(this.context);
        try {
            String sign2 = ApkSignatureUtil.getApkSignature(themePath);
            // Unless LQKVersion.isDebug() is true, the skin must have the same first signer as the
            // installed app.
            if (!LQKVersion.isDebug() && !sign1.equals(sign2)) {
                //签名验证失败不开放。。。
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the signature cannot be read, loading continues only when LQKVersion.isDebug() is true.
            if (!LQKVersion.isDebug()) {
                return;
            }
        }
        // Reached only after every check passes. On any early return themeResources keeps its
        // previous value, which is null on first load.
        themeResources = new ThemeResources(this.context, themePath);
    }

    public void removeListener(BackgroundChangeListener listener) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener);
        }
    }

    private void notifyThemeChanged() {
        // For each listener the background changes first, then every binding set registered for
        // that listener reapplies.
        for (BackgroundChangeListener listener : listeners.keySet()) {
            listener.changeBackgroundDrawable();
            List<SkinBindingSet> bindingSetList = listeners.get(listener);
            for (SkinBindingSet set : bindingSetList) {
                set.applyAll();
            }
        }
    }

    /**
     * 应用皮肤
     *
     * @param themePath 皮肤路径
     * @param shopId    门店ID
     * @param action    数据是否改变标记
     * @return 是否成功 1 成功 -1 皮肤已存在 -2 文件不存在 -3 apk文件损坏 -4 签名不一致
     */
    public int applyThemeFile(String themePath, long shopId, boolean action) {
        return applyThemeFile(themePath, shopId, action, false);
    }

    /**
     * 应用皮肤
     *
     * @param themePath 皮肤路径
     * @param shopId    门店ID
     * @param action    数据是否改变标记
     * @param refresh   是否是刷新当前页面
     * @return 是否成功 1 成功 -1 皮肤已存在 -2 文件不存在 -3 apk文件损坏 -4 签名不一致
     */
    public int applyThemeFile(String themePath, long shopId, boolean action, boolean refresh) {
        // Checks run in a fixed order and the first failure sets the code: -2 for a missing file,
        // -3 for an archive without a package name, -1 for the saved path with action false, and
        // -4 for a mismatched or unreadable signature outside debug.
        File file = new File(themePath);
        if (!file.exists()) {
            return -2;
        }
        PackageManager mPm = context.getPackageManager();
        PackageInfo info = mPm.getPackageArchiveInfo(themePath, PackageManager.GET_ACTIVITIES);
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            //这里空的apk文件也能解析
            return -3;
        }
        // With action true, the already saved path is applied again instead of returning -1.
        if (themePath.equals(SkinPreferences.getInstance(context).getSkinName(shopId)) && !action) {
            return -1;
        }
        String sign1 = ApkSignatureUtil.getInstalledSignature(context);
        try {
            String sign2 = ApkSignatureUtil.getApkSignature(themePath);
            if (!LQKVersion.isDebug() && !sign1.equals(sign2)) {
                //签名验证失败不开放。。。
                return -4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!LQKVersion.isDebug()) {
                return -4;
            }
        }
        // Set before notifyThemeChanged, so code that calls getThemeResources during the
        // notification, such as ThemeHelper, finds the new theme.
        themeResources = new ThemeResources(context, themePath);
        if (refresh) {
            //通知更新皮肤
            notifyThemeChanged();
        }

        //保存皮肤路径
        saveThemePath(themePath, shopId);
        return 1;
    }

    /**
     * 存储路径
     *
     * @param themePath 路径
     */
    public void saveThemePath(String themePath, long shopId) {
        SkinPreferences.getInstance(context).setSkinName(themePath, shopId);
    }

    /**
     * 应用默认皮肤
     *
     * @param shopId 门店ID
     */
    public int applyPackageTheme(long shopId, boolean action) {
        return applyPackageTheme(shopId, action, false);
    }

    /**
     * 应用默认皮肤
     *
     * @param shopId 门店ID
     */
    public int applyPackageTheme(long shopId, boolean action, boolean refresh) {
        // Reverts to the installed app's own APK, whose path ThemeResources loads like a skin
        // file. With no saved skin and action false it returns -1 and changes nothing; otherwise
        // the saved path is cleared and 1 is returned.
        String themePath = SkinPreferences.getInstance(context).getSkinName(shopId);
        if (TextUtils.isEmpty(themePath) && !action) {
            return -1;
        }
        String packageName = context.getPackageResourcePath();
        themeResources = new ThemeResources(context, packageName);
        if (refresh) {
            //通知更新皮肤
            notifyThemeChanged();
        }
        SkinPreferences.getInstance(context).clearSkinName(shopId);
        return 1;
    }

    public List<SkinBindingSet> getListeners(BackgroundChangeListener listener) {
        return listeners.get(listener);
    }

    public void addListeners(BackgroundChangeListener listener, List<SkinBindingSet> bindingSets) {
        // Listeners are not registered here.
    }

    public ThemeResources getThemeResources() {
        return themeResources;
    }

    public void refreshIfThemed(SkinBindingSet set, long shopId) {
        // The set reapplies only when this shop's saved skin path is not empty.
        String themePath = SkinPreferences.getInstance(context).getSkinName(shopId);
        if (!TextUtils.isEmpty(themePath)) {
            set.applyAll();
        }
    }
}
