/*
 * Grants location permissions, configures the location helper singleton and feeds the shadow
 * LocationManager a network fix. After the main looper runs, the helper's location entity must
 * hold the fix's longitude and latitude as strings.
 */
package com.ixsalia.dualscreenadvert.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixsalia.dualscreenadvert.entity.BaiDuLocationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's location for advert targeting, as the helper the application starts reports it. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void firstNetworkFixBecomesTheLocationEntity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationHelper helper = LocationHelper.getInstance(app).configure();
        // Before any fix arrives, the entity's longitude is the empty string.
        assertEquals("", helper.getLocationEntity().getLongitude());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.125);
        fix.setLongitude(113.25);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before startLocation, so it already exists when the helper starts
        // listening.
        shadowOf(manager).simulateLocation(fix);

        helper.startLocation();
        // Idling the main looper delivers the location callbacks queued on it.
        shadowOf(Looper.getMainLooper()).idle();

        BaiDuLocationEntity entity = helper.getLocationEntity();
        // Coordinates come back as decimal strings, so 113.25 reads as "113.25".
        assertEquals("113.25", entity.getLongitude());
        assertEquals("23.125", entity.getLatitude());
    }
}
