/*
 * Wraps a skin APK's resources. The APK path is added by reflection to a new AssetManager, which
 * is combined with the app's display metrics and configuration, and names are resolved against the
 * APK's own package name.
 */
package app.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

@SuppressWarnings("ALL")
public class ThemeResources {

    private String packageName;
    private Resources resources;

    public ThemeResources(Context context, String skinPath) {
        try {
            Resources superRes = context.getResources();
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, skinPath);
            // Metrics and configuration come from the host context, so values resolve for the
            // current screen and configuration.
            resources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
            packageName = context.getPackageManager().getPackageArchiveInfo(skinPath, PackageManager.GET_ACTIVITIES).packageName;
        } catch (Exception e) {
            // Resources stay unset when the skin cannot be loaded.
        }
    }

    public ColorStateList getColor(String resName) {
        try {
            // If the constructor failed, resources is null and the exception makes this return
            // null. A name absent from the skin gives id 0, which makes the lookup throw and also
            // returns null.
            int trueResId = resources.getIdentifier(resName, "color", packageName);
            return resources.getColorStateList(trueResId);
        } catch (Exception e) {
            return null;
        }
    }

    public Drawable getDrawable(String resName) {
        try {
            int trueResId = resources.getIdentifier(resName, "drawable", packageName);
            return resources.getDrawable(trueResId);
        } catch (Exception e) {
            return null;
        }
    }
}
