/*
 * Marks the till logged out by writing false to the stored login flag, then closes the preference
 * manager it opened.
 */
package app.common.logout;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

/**
 * 注销登录：清除本机的登录状态，下次启动回到登录页。
 */
public class LogoutHandler {

    public static void onLogout(Context context) {
        PreferenceManager2 preferences = new PreferenceManager2(context);
        preferences.setLoggedIn(false);
        preferences.close();
    }
}
