/*
 * Saves a Wi-Fi configuration by invoking WifiManager's save(WifiConfiguration, ActionListener)
 * through reflection, with a null listener.
 */
package com.ixsalia.pos.settings;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;

public class WifiSaver {
    private WifiManager wifiManager;

    public WifiSaver(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Finds the nested ActionListener type by simple name, or returns null when it is absent.
     */
    private Class<?> findActionListenerClass() {
        for (Class<?> cls : WifiManager.class.getDeclaredClasses()) {
            if (cls.getSimpleName().equals("ActionListener")) {
                return cls;
            }
        }
        return null;
    }

    public void saveConfiguration(WifiConfiguration config) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Reflection failures surface as the declared checked exceptions.
        wifiManager.getClass().getDeclaredMethod("save", WifiConfiguration.class, findActionListenerClass()).invoke(wifiManager, config, null);
    }
}
