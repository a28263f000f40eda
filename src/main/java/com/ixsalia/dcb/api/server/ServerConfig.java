/*
 * Keeps the LAN ordering server's settings in the app-private preferences file "dcb_server", one
 * key per setting, with each getter and setter using the same key. Setters use apply, so a later
 * read sees the new value at once while the disk write happens in the background.
 */
package com.ixsalia.dcb.api.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsalia.basic.RootApplication;

import java.io.File;

/**
 * 局域网点单服务的设置：处理请求的类名、是否开启、是否按长度分帧；收到的文件存放在 getSaveFolderPath()。
 */
public class ServerConfig {
    private final SharedPreferences prefs;

    public ServerConfig() {
        prefs = RootApplication.getInstance2().getSharedPreferences("dcb_server", Context.MODE_PRIVATE);
    }

    public static String getSaveFolderPath() {
        return new File(RootApplication.getInstance2().getFilesDir(), "dcb_server").getPath();
    }

    public String getServerClassName() {
        return prefs.getString("serverClassName", "");
    }

    public void setServerClassName(String className) {
        prefs.edit().putString("serverClassName", className).apply();
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    public boolean isFrameEnabled() {
        // Defaults to true when the key was never stored.
        return prefs.getBoolean("frameEnabled", true);
    }
}
