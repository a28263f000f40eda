/*
 * Checks AuthChecker with two logins written to PreferenceManager2. Role 150001 gets rights 13 to
 * 16 in the permission array, permission 90030, shift permission and 90071 in its own user's map,
 * while another user's map is empty. Role 150002 gets none of these, and checkAuth is false for
 * it. Each test frees the checker when done, once through release and once through close.
 */
package com.ixsalia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rights that gate the product, unit and attribute screens: the owner holds them, an employee does not. */
@RunWith(RobolectricTestRunner.class)
public class AuthCheckerTest {

    /**
     * Writes the role and user id and closes the preferences before the checker is built from the
     * same context.
     */
    private static Context login(String role, String userId) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager2 prefs = new PreferenceManager2(context);
        prefs.setUserRole(role);
        prefs.setUserId(userId);
        prefs.close();
        return context;
    }

    @Test
    public void ownerHoldsEveryRight() {
        AuthChecker checker = new AuthChecker(login("150001", "7"));
        Boolean[] rights = checker.getPermissions();
        // Indexes 13 to 16 are the rights this test reads from the array.
        assertTrue(rights[13] && rights[14] && rights[15] && rights[16]);
        assertTrue(checker.checkPermission(90030));
        assertTrue(checker.hasShiftPermission());
        // The map for the logged-in user "7" grants 90071.
        assertEquals(Boolean.TRUE, checker.getPermissionMap("7").get(90071));
        // Another user's rights are not known here.
        assertTrue(checker.getPermissionMap("8").isEmpty());
        checker.release();
    }

    @Test
    public void employeeIsRefused() {
        AuthChecker checker = new AuthChecker(login("150002", "9"));
        Boolean[] rights = checker.checkPermissions();
        // checkPermissions returns the same array form; none of 13 to 16 is granted for this role.
        assertFalse(rights[13] || rights[14] || rights[15] || rights[16]);
        assertFalse(checker.checkAuth());
        assertFalse(checker.checkPermission(90030));
        // Passes whether 90071 is missing from the map or mapped to false.
        assertFalse(Boolean.TRUE.equals(checker.getPermissionMap("9").get(90071)));
        checker.close();
    }
}
