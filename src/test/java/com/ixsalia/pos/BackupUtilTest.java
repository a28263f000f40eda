/*
 * Makes two backup files with different modification times, then hands a HANDLE_LOG message with a
 * time range to each matching message callback. Only files modified inside the range are zipped
 * and uploaded to the StandInServer under the backup log folder; the test unzips the upload,
 * compares each entry with the recent file and waits until no zip is left in the backup directory.
 */
package com.ixsalia.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixsalia.backup.BackupFileManager;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.message.request.RequestMessageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.server.StandInServer;

/** The server's HANDLE_LOG push 1001 zips the backups of the time range it asks and uploads them to the object store. */
@RunWith(RobolectricTestRunner.class)
public class BackupUtilTest {

    /**
     * The rule sets up shop 311 around each test, including the message client whose callbacks are
     * used below.
     */
    @Rule
    public final TestRule shop = StartProgram.standInShop("311");

    @Test
    public void theLogPushUploadsTheBackupsOfItsRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // createBackup returns a pair whose second value is the path of the backup file it wrote.
        File old = new File((String) BackupFileManager.createBackup(app, true).getSecond());
        File recent = new File((String) BackupFileManager.createBackup(app, false).getSecond());
        // The times are 1,000,000,000,000 and 2,000,000,000,000 ms; the requested range
        // 1,500,000,000,000 to 2,500,000,000,000 contains only the second, so only the recent file
        // should be zipped.
        old.setLastModified(1_000_000_000_000L);
        recent.setLastModified(2_000_000_000_000L);

        // The message is delivered to every callback that matches HANDLE_LOG, as the client would
        // for a server push.
        for (RequestMessageManager.MessageCallback callback : RootApplication.getInstance2().getMessageClient().callbacks()) {
            if (callback.matches("HANDLE_LOG")) {
                callback.onMessage("{\"handleNo\":\"1001\",\"startTime\":1500000000000,\"endTime\":2500000000000}", "m311");
            }
        }
        String folder = "oss/91laiqian-error-log/backup-log/";
        // Zipping and uploading run after the callback returns, so the test polls the server's
        // keys for one under the folder.
        StartProgram.waitFor(() -> StandInServer.STORE.keySet().stream().anyMatch(key -> key.startsWith(folder)));
        String key = StandInServer.STORE.keySet().stream().filter(k -> k.startsWith(folder)).findFirst().get();
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) StandInServer.STORE.get(key)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
                // Every entry is compared with the recent file's bytes; with the name list checked
                // below, this means one entry holding exactly that file.
                assertArrayEquals(Files.readAllBytes(recent.toPath()), zip.readAllBytes());
            }
        }
        assertEquals(List.of("backupFiles/" + recent.getName()), names);
        // the uploaded zip is not kept on the till
        StartProgram.waitFor(() -> BackupFileManager.backupDirectory(app).listFiles((dir, name) -> name.endsWith(".zip")).length == 0);
    }
}
