package com.ixsalia.auth;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The logged-in user's rights, read from the login settings. The shop owner (role 150001, or a
 * login that carries the boss permission) holds every right. An employee's rights are granted per
 * role in the server's role tables (t_role, t_window_access), which this device does not hold yet,
 * so an employee holds none and every gated action stays refused.
 */
public class AuthChecker {
    /** Settlement auth mode with no discount limit. */
    public static final int MODE_Q = 0;
    /** Settlement auth mode where the employee's discount limit applies. */
    public static final int MODE_R = 1;

    /** Rights by position: 13 add, 14 edit, 15 delete (attributes, units), 16 products. */
    private static final int PERMISSION_COUNT = 32;

    private PreferenceManager2 prefs;

    public AuthChecker(Context context) {
        prefs = new PreferenceManager2(context);
    }

    private boolean isOwner() {
        return prefs != null && prefs.hasBossPermission();
    }

    /** Whether the user may do what only an authorised user may (the owner). */
    public boolean checkAuth() {
        return isOwner();
    }

    /** Whether the user holds the right with this code (e.g. 90030 change the payment). */
    public boolean checkPermission(int permissionCode) {
        return isOwner();
    }

    /** The user's rights by position; see PERMISSION_COUNT. */
    public Boolean[] getPermissions() {
        Boolean[] permissions = new Boolean[PERMISSION_COUNT];
        Arrays.fill(permissions, isOwner());
        return permissions;
    }

    /** The same as getPermissions(). */
    public Boolean[] checkPermissions() {
        return getPermissions();
    }

    /**
     * The rights of the user with this id by code. Only the logged-in owner's rights are known:
     * for another user, or an employee, the map is empty and each right reads as refused.
     */
    public HashMap<Integer, Boolean> getPermissionMap(String userId) {
        HashMap<Integer, Boolean> map = new HashMap<>();
        if (isOwner() && userId != null && userId.equals(prefs.getUserId())) {
            for (int code : KNOWN_CODES) {
                map.put(code, true);
            }
        }
        return map;
    }

    /** Codes of the rights that callers look up by code: 90030 change the payment, 90071 returns. */
    private static final int[] KNOWN_CODES = {90030, 90071};

    /** Whether the user may hand over the shift. */
    public boolean hasShiftPermission() {
        return isOwner();
    }

    public void close() {
        if (prefs != null) {
            prefs.close();
            prefs = null;
        }
    }

    /** The same as close(). */
    public void release() {
        close();
    }
}
