/*
 * Tells whether a service of this app with the given full class name is running, by scanning the
 * services ActivityManager reports.
 */
package app.pos.service;

import android.app.ActivityManager;
import android.content.Context;

import com.ixsalia.util.AppGlobals;

import java.util.List;

/**
 * 后台服务状态：按类名查本应用的服务是否在运行。
 */
public class ServiceUtils {

    public static boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) AppGlobals.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every entry. A null manager, a null list or no exact name
        // match all give false.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
