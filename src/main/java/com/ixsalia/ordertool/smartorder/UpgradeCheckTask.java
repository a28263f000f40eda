/*
 * Runs a non-blocking upgrade check. A task handed to `TaskExecutor` posts the shop id, a fixed
 * version `"0"` and a channel id to `baseUrl`/`apiPath`, which come from `VersionCheckBase`. It
 * then parses the JSON reply and stores the upgrade-needed flag through the db helper. When that
 * flag is true, it passes the version name, description and download URL to `showUpgrade`. Any
 * exception inside the task is printed and dropped; a failure before `setUpgradeNeeded` leaves the
 * stored flag as it was.
 */
package com.ixsalia.ordertool.smartorder;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.pay.config.AppConfig;
import app.task.TaskExecutor;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.version.VersionCheckBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 智能点单升级检查
 */
public class UpgradeCheckTask extends VersionCheckBase {

    /**
     * The activity, version name and version code go straight to `VersionCheckBase`.
     */
    public UpgradeCheckTask(Activity activity, @NonNull String versionName, double versionCode) {
        super(activity, versionName, versionCode);
    }

    /**
     * 非阻塞的任务执行
     */
    public void checkForUpgrade() {
        // Returns as soon as the task is handed over. Callers get no result from this method, and
        // the outcome shows only through the stored flag and `showUpgrade`.
        TaskExecutor.getInstance().execute(() -> {
            try {
                // The shop id is sent to the server as read.
                String shopId = RootApplication.getDbHelper().getShopId();
                "-1".equals(shopId);

                HashMap<String, String> params = new HashMap<>();
                params.put("shopid", shopId);
                params.put("version", "0");
                // The channel flags are checked in this fixed order and the first true one wins.
                // If both `isChannel1024` and `isChannel1095` were true, `"1024"` would be sent
                // because it is checked earlier. If none is true, `"1020"` is sent.
                params.put("channelid", AppConfig.getInstance().isChannel1022() ? "1022" :
                        (AppConfig.getInstance().isChannel1024() ? "1024" :
                                (AppConfig.getInstance().isChannel1025() ? "1025" :
                                        (AppConfig.getInstance().isChannel1026() ? "1026" :
                                                (AppConfig.getInstance().isChannel1027() ? "1027" :
                                                        (AppConfig.getInstance().isChannel1039() ? "1039" :
                                                                (AppConfig.getInstance().isChannel1095() ? "1095" :
                                                                        (AppConfig.getInstance().isChannel1146() ? "1146" :
                                                                                (AppConfig.getInstance().isChannel1106() ? "1106" :
                                                                                        (AppConfig.getInstance().isChannel1168() ? "1168" :
                                                                                                (AppConfig.getInstance().isChannel1181() ? "1181" :
                                                                                                        (AppConfig.getInstance().isChannel1172() ? "1172" :
                                                                                                                (AppConfig.getInstance().isChannel1178() ? "1178" :
                                                                                                                        (AppConfig.getInstance().isChannel1165() ? "1165" :
                                                                                                                                (AppConfig.getInstance().isChannel1130() ? "1130" :
                                                                                                                                        (AppConfig.getInstance().isChannel1170() ? "1170" :
                                                                                                                                                (AppConfig.getInstance().isChannel1077() ? "1077" : "1020")))))))))))))))));
                // `baseUrl` and `apiPath` are inherited from `VersionCheckBase`.
                String upgradeInfo = HttpUtil.post(baseUrl, apiPath, params);

                // A null, empty or `"-1"` reply ends the task before any flag is written.
                if (upgradeInfo == null || "".equals(upgradeInfo) || "-1".equals(upgradeInfo)) {
                    return;
                }
                JSONObject json = new JSONObject(upgradeInfo);
                // `optBoolean` yields `false` when the key is missing or is not a boolean, so such
                // a reply is stored as no upgrade needed.
                boolean bIsUpgradeNeeded = json.optBoolean("bIsUpgradeNeeded");
                RootApplication.getDbHelper().setUpgradeNeeded(bIsUpgradeNeeded);
                // The flag is stored before this check, so a `false` reply also clears an earlier
                // stored `true`.
                if (!bIsUpgradeNeeded) {
                    return;
                }
                JSONObject jsonInfo = json.optJSONObject("info");
                jsonInfo.opt("sClientSettingsInJson");

                // The download URL is read from the top level, while the version name and
                // description come from the nested `info` object. `optString` yields an empty
                // string for any missing key.
                String downloadUrl = json.optString("downloadUrl");
                String sVersionName = jsonInfo.optString("sVersionName");
                String sUpgradeDesc = jsonInfo.optString("sUpgradeDesc");
                showUpgrade(new UpgradeInfo(sVersionName, sUpgradeDesc, downloadUrl));
            } catch (Exception e) {
                // Catches parse, network and lookup errors alike, so none of them leaves the
                // executor task.
                e.printStackTrace();
            }
        });
    }

}
