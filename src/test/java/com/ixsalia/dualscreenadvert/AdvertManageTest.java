/*
 * Drives the advert engine singleton against StandInServer. Each test points the advert.server.url
 * system property at a freshly started server, then initialises the engine with the application;
 * both are cleared afterwards. One test registers a device and polls the server's store until the
 * device record, its online flag and the position id appear. The other checks which player class
 * each platform id maps to and that a platform's player is reused.
 */
package com.ixsalia.dualscreenadvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixsalia.dualscreenadvert.advert.lejuliang.LeJuLiangAdvert;
import com.ixsalia.dualscreenadvert.advert.pxb.PingXiaoBaoAdvert;
import com.ixsalia.dualscreenadvert.advert.request.ZmAdvertSession;
import com.ixsalia.dualscreenadvert.advert.ruiqi.RuiQiAdvert;
import com.ixsalia.dualscreenadvert.advert.simulation.SimulationAdvertPlayer;
import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo;
import com.ixsalia.dualscreenadvert.entity.ShopInfo;
import com.ixsalia.dualscreenadvert.utils.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.server.StandInServer;

/** The advert engine that the application starts registers the device and loads its play strategy. */
@RunWith(RobolectricTestRunner.class)
public class AdvertManageTest {

    private AdvertManage manage;

    @Before
    public void setUp() {
        // The property is set before getInstance and init, so the address is already in place
        // whenever the engine reads it during setup.
        System.setProperty("advert.server.url", StandInServer.start());
        // getInstance returns the shared engine, so init runs again on the same object before
        // every test.
        manage = AdvertManage.Companion.getInstance();
        manage.init(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        // Cleared so that no later test inherits this test's server address.
        System.clearProperty("advert.server.url");
    }

    /**
     * Only the platform id, priority and status vary. The name is "p" plus the id, so platform 12
     * gives "p12".
     */
    private static AdvertiserInfo advertiser(int platformId, int priority, int status) {
        return new AdvertiserInfo(platformId, "p" + platformId, 60, priority, "token", "channel", status, null, null, null, 1);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds), then asserts the condition once
     * more so that a timeout fails the test.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void registeredDeviceGoesOnlineAndLoadsItsStrategy() throws Exception {
        // Position id 7 is what the server hands out; getAdPositionId must return it once the
        // strategy has loaded.
        StandInServer.STORE.put("advert.positionId", 7);
        manage.registerDevice("13800000000", 2, new ShopInfo(9L, "Tea House", 1, "food", "GD", "Guangzhou", "Tianhe", "Road 1"), "10.0.0.8");

        String device = DeviceInfo.getDeviceId();
        // Registration finishes off the test thread, so each result is polled for in turn: the
        // device record under its device id, the online flag 1, then position id 7.
        waitFor(() -> StandInServer.STORE.containsKey("advert.device." + device));
        waitFor(() -> Integer.valueOf(1).equals(StandInServer.STORE.get("advert.online." + device)));
        waitFor(() -> Integer.valueOf(7).equals(manage.getAdPositionId()));
        // The boss phone and client IP are the values given to registerDevice; the IP is read from
        // the companion, not from the instance.
        assertEquals("13800000000", manage.getBossPhone());
        assertEquals("10.0.0.8", AdvertManage.Companion.getClientIp());
    }

    @Test
    public void eachPlatformGetsItsOwnPlayerOnce() {
        // Platform 12 maps to the simulation player, 10001 to ZmAdvertSession, 10003 and 10005
        // both to PingXiaoBaoAdvert, 10004 to RuiQiAdvert and 10006 to LeJuLiangAdvert.
        assertTrue(manage.getAdvertiserAdapter(advertiser(12, 1, 0)) instanceof SimulationAdvertPlayer);
        assertTrue(manage.getAdvertiserAdapter(advertiser(10001, 1, 0)) instanceof ZmAdvertSession);
        assertTrue(manage.getAdvertiserAdapter(advertiser(10003, 1, 0)) instanceof PingXiaoBaoAdvert);
        assertTrue(manage.getAdvertiserAdapter(advertiser(10004, 1, 0)) instanceof RuiQiAdvert);
        assertTrue(manage.getAdvertiserAdapter(advertiser(10005, 1, 0)) instanceof PingXiaoBaoAdvert);
        assertTrue(manage.getAdvertiserAdapter(advertiser(10006, 1, 0)) instanceof LeJuLiangAdvert);
        // Two requests for platform 10004, with different priority and status, return the same
        // object, so players are kept per platform id alone.
        assertSame(manage.getAdvertiserAdapter(advertiser(10004, 1, 0)), manage.getAdvertiserAdapter(advertiser(10004, 3, 1)));
        // An unknown platform id such as 20000 yields null rather than a default player.
        assertNull(manage.getAdvertiserAdapter(advertiser(20000, 1, 0)));
    }
}
