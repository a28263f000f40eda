/*
 * Drives login end to end against StandInServer. One path covers a wrong then a right password,
 * the agreement screen, the post-login download and the main screen. Another is a QR login whose
 * polling runs on a TestScheduler. Three more are update paths (app release, system package,
 * patch) whose download services fetch files from CloudEndpoints' app package bucket and write
 * them locally. Screens are advanced by reading the intent each one records and building the next
 * activity or service from it, and the server is stopped after every test.
 */
package com.ixsalia.login.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.network.service.DownloadApkService;
import com.ixsalia.network.service.DownloadOtaService;
import com.ixsalia.network.service.DownloadPatchService;
import com.ixsalia.pos.PosDownloaderAfterLogin;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.AppGlobals;
import com.ixsalia.util.NumberUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.CloudEndpoints;
import stubs.server.StandInServer;
import stubs.server.StartEndpoints;

/** Sign in with the shop's account (its shop kept), accept the agreement, download the shop's data, reach the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Idles the main looper and checks for a started activity up to 200 times, 25 ms apart (about
     * five seconds), because the login and download work finishes off the test thread. It throws
     * AssertionError when none appears.
     */
    private static Intent waitForNextActivity(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no activity started");
    }

    /** The update offer that the login screen shows once its checks are answered. */
    private static ConfirmDialog waitForOffer() throws InterruptedException {
        // Polled because the offer appears only after the checks' responses arrive; the latest
        // dialog is then cast to ConfirmDialog.
        StartProgram.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ConfirmDialog offer = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        return offer;
    }

    @Test
    public void signInThenAgreementAndDownloadReachTheMainScreen() throws Exception {
        StartProgram.useStandInServer();
        // The account record holds the password checked at sign-in and shop 88, which the sign-in
        // must keep.
        StandInServer.STORE.put("account/13800000001", "{\"password\":\"secret\",\"shop_id\":\"88\",\"shop_name\":\"Corner\"}");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        // The wrong password must fill the error text and leave the shop id empty.
        login.findViewById(R.id.btn_login).performClick();
        StartProgram.waitFor(() -> ((TextView) login.findViewById(R.id.tv_login_error)).length() > 0);
        assertEquals("account or password is wrong", ((TextView) login.findViewById(R.id.tv_login_error)).getText().toString());
        // A fresh PreferenceManager2 reads the stored values, so the empty shop id shows that
        // nothing was saved on failure.
        assertEquals("", new PreferenceManager2(login).getShopId());

        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForNextActivity(login);
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        PreferenceManager2 preferences = new PreferenceManager2(login);
        assertEquals("13800000001", preferences.getUserName());
        assertTrue(preferences.isLoggedIn());
        // the account's shop is kept: the shop, the last and saved shop, and the push code's shop id
        assertEquals("88", preferences.getShopId());
        assertEquals("88", preferences.getLastShopId());
        assertEquals("88", preferences.getSavedShopId());
        // AppGlobals' getTimestamp must return 88, the shop id as a number.
        assertEquals(88, AppGlobals.INSTANCE.getTimestamp());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        Button agree = agreement.findViewById(R.id.bt_agree);
        // The agree button starts disabled; clicking the agreement row is what lets the following
        // click go through.
        assertTrue(!agree.isEnabled());
        agreement.findViewById(R.id.ly_agree).performClick();
        agree.performClick();
        Intent download = shadowOf(agreement).getNextStartedActivity();
        // Agreeing starts the post-login downloader, which is built next from that same intent.
        assertEquals(PosDownloaderAfterLogin.class.getName(), download.getComponent().getClassName());

        PosDownloaderAfterLogin downloader = Robolectric.buildActivity(PosDownloaderAfterLogin.class, download).setup().get();
        // The downloader's finished work shows as the PosActivity intent it records.
        Intent main = waitForNextActivity(downloader);
        assertEquals(PosActivity.class.getName(), main.getComponent().getClassName());
        // the download's request carries the shop
        assertTrue(StandInServer.STORE.entrySet().stream().anyMatch(sent -> sent.getKey().startsWith("sync/88/")
                && sent.getValue().toString().contains("\"shop_id\":\"88\"")));
        PosActivity pos = Robolectric.buildActivity(PosActivity.class, main).setup().get();
        // The main screen is checked by its product_code fragment, present once setup completes.
        assertNotNull(pos.getSupportFragmentManager().findFragmentByTag("product_code"));
    }

    /** QR login: the scan mode shows the server's login code; once the assistant agrees, the till signs in. */
    @Test
    public void theAgreedQrCodeSignsTheTillIn() throws Exception {
        StartProgram.useStandInServer();
        StandInServer.STORE.put("account/13800000103", "{\"password\":\"secret\",\"shop_id\":\"103\"}");
        // Rx io work is routed to a TestScheduler, so the QR polling advances only when the test
        // triggers actions or moves time. The reset in finally restores the default for other
        // tests.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.tv_switch_login_scan).performClick();
            // triggerActions runs the pending code request; idling the main looper then lets the
            // image be set.
            io.triggerActions();
            ShadowLooper.idleMainLooper();
            assertNotNull(((ImageView) login.findViewById(R.id.iv_qrcode)).getDrawable());
            // The login code's key is the first store key starting with qrlogin/, created when the
            // screen requested its code.
            String code = StandInServer.STORE.keySet().stream().filter(key -> key.startsWith("qrlogin/")).findFirst().get();

            // Replacing that entry with AGREE_LOGIN, the account's phone and password is what the
            // next poll reads.
            StandInServer.STORE.put(code, "{\"status\":\"AGREE_LOGIN\",\"phone\":\"13800000103\",\"password\":\"secret\","
                    + "\"shop_name\":\"Corner\",\"employee_name\":\"Ann\"}");
            // Moving the test clock on five seconds runs the poll that falls due in that span.
            io.advanceTimeBy(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            // The info line joins the shop name and the employee name with a fullwidth comma,
            // U+FF0C.
            assertEquals("Corner\uff0cAnn", ((TextView) login.findViewById(R.id.tv_login_info)).getText().toString());
            // A second triggerActions runs the sign-in that the agreed poll started.
            io.triggerActions();
            Intent next = waitForNextActivity(login);
            assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("13800000103", new PreferenceManager2(login).getUserName());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /**
     * The login screen offers the channel's newer release; its download button starts the package download, which
     * fetches the package from the object store's app package bucket.
     */
    @Test
    public void aNewerReleaseIsOfferedAndItsDownloadStarts() throws Exception {
        StartProgram.useStandInServer();
        // Release 3 is offered with its note; the file name expected for it later is pos_3.apk.
        StartEndpoints.offerRelease(3, "faster checkout");
        // Gives the download folder 100000 blocks in total, free and available, so free-space
        // queries on it see room.
        ShadowStatFs.registerStats(NumberUtil.getDownloadDir(), 100000, 100000, 100000);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConfirmDialog update = waitForOffer();
        assertEquals(login.getString(R.string.pos_upgrade_download), update.getRightButton().getText().toString());

        update.getRightButton().performClick();
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(login).getNextStartedService();
        // Other services may start first, so started intents are skipped until the
        // DownloadApkService one.
        while (service != null && !DownloadApkService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(login).getNextStartedService();
        }
        assertNotNull("the package download service started", service);
        // The sApkFileName extra names release 3's package, pos_3.apk.
        assertEquals("pos_3.apk", service.getStringExtra("sApkFileName"));

        byte[] apk = "the release 3 package".getBytes("UTF-8");
        // The package goes into the vendor-apk bucket under 3/pos_3.apk after the offer is clicked
        // and before the service runs.
        CloudEndpoints.putObject("vendor-apk", "3/pos_3.apk", apk);
        // The service is created from the recorded intent and given start id 1.
        Robolectric.buildService(DownloadApkService.class, service).create().startCommand(0, 1);
        File downloaded = new File(NumberUtil.getApkFilePath());
        // Polls until the file reaches the package's length, then compares the bytes exactly.
        StartProgram.waitFor(() -> downloaded.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    /** Opens the login screen with [file] kept as [key] in the object store's app package bucket. */
    private static LoginActivity openWithStoredFile(String key, byte[] file) throws Exception {
        // The server is started and the file stored before the screen opens, so the file is in
        // place before any check the screen makes.
        StartProgram.useStandInServer();
        CloudEndpoints.putObject("vendor-apk", key, file);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs the download that [login] started by [type]'s action (resolved through the manifest) until it stops itself. */
    private static void runStartedDownload(LoginActivity login, Class<? extends Service> type) throws InterruptedException {
        // A one-slot array keeps the found intent between polls, because the lambda cannot assign
        // a local variable.
        Intent[] started = {null};
        StartProgram.waitFor(() -> {
            // Each poll resumes from an intent already found, or takes the next started one,
            // skipping intents whose action is not the class name of type.
            Intent next = started[0] != null ? started[0] : shadowOf(login).getNextStartedService();
            while (next != null && !type.getName().equals(next.getAction())) {
                next = shadowOf(login).getNextStartedService();
            }
            started[0] = next;
            return next != null;
        });
        // resolveService confirms that the manifest declares a service for that action, not only
        // that an intent was recorded.
        assertNotNull("the download started", login.getPackageManager().resolveService(started[0], 0));
        Service download = Robolectric.buildService(type, started[0]).create().startCommand(0, 1).get();
        // The download counts as finished when the service stops itself, which the shadow records.
        StartProgram.waitFor(() -> shadowOf(download).isStoppedBySelf());
    }

    /**
     * System update: the login screen offers the channel's newer system package; its download button starts the
     * system update download, which fetches the package whole from the object store's app package bucket and ends.
     */
    @Test
    public void aNewerSystemPackageIsOfferedAndDownloadedWhole() throws Exception {
        // System package 2 is offered with folder ota/2 and file system_2.zip, matching the key
        // under which the file is stored next.
        StartEndpoints.offerSystemPack(2, "ota/2", "system_2.zip", "safer printing");
        byte[] pack = "the system 2 package".getBytes("UTF-8");
        LoginActivity login = openWithStoredFile("ota/2/system_2.zip", pack);

        ConfirmDialog offer = waitForOffer();
        assertEquals(login.getString(R.string.pos_upgrade_download), offer.getRightButton().getText().toString());
        offer.getRightButton().performClick();
        runStartedDownload(login, DownloadOtaService.class);
        // The file at the OTA path must equal the stored bytes exactly.
        assertArrayEquals(pack, Files.readAllBytes(new File(NumberUtil.getOtaFilePath()).toPath()));
    }

    /**
     * Patch: the login screen's patch check gets the patch offered for the app's version and starts the patch
     * download, which fetches the patch whole from the object store's app package bucket to the download folder and ends.
     */
    @Test
    public void anOfferedPatchIsDownloadedWhole() throws Exception {
        // Patch 3 is offered for app version 1.0, at patch/3/fix_3.apatch in the bucket.
        StartEndpoints.offerPatch("1.0", 3, "patch/3", "fix_3.apatch");
        byte[] patch = "the patch 3 of 1.0".getBytes("UTF-8");
        LoginActivity login = openWithStoredFile("patch/3/fix_3.apatch", patch);

        // No dialog is clicked here: the patch check starts the patch download by itself.
        runStartedDownload(login, DownloadPatchService.class);
        // The patch is written as patch.apatch in the download folder, whatever its name in the
        // bucket.
        assertArrayEquals(patch, Files.readAllBytes(new File(NumberUtil.getDownloadDir() + "patch.apatch").toPath()));
    }
}
