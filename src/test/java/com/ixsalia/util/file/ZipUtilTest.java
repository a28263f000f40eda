/*
 * Zips a folder whose two subfolders each hold a file with the same name, unzips the archive into
 * a fresh folder, and checks both files' texts. The TemporaryFolder rule creates and removes every
 * file.
 */
package com.ixsalia.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Zipping a file or folder and reading the zip back. */
public class ZipUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aFolderWhoseSubfoldersHoldTheSameFileNameIsZippedAndReadBack() throws Exception {
        File logs = temp.newFolder("logs");
        // Both subfolders hold trace.txt, so the zip has to keep the entry paths; with flat names
        // one file would overwrite the other.
        write(new File(logs, "anr/trace.txt"), "anr");
        write(new File(logs, "getui/trace.txt"), "getui");
        File zip = new File(temp.getRoot(), "logs.zip");

        ZipUtil.INSTANCE.zipFile(logs.getAbsolutePath(), zip.getAbsolutePath());
        File out = temp.newFolder("out");
        assertTrue(ZipUtil.INSTANCE.unzipFile(zip.getAbsolutePath(), out.getAbsolutePath()));

        // The unzipped tree starts with the zipped folder's own name, so the paths begin with
        // logs/.
        assertEquals("anr", read(new File(out, "logs/anr/trace.txt")));
        assertEquals("getui", read(new File(out, "logs/getui/trace.txt")));
    }

    private static void write(File file, String text) throws Exception {
        // mkdirs creates the subfolder, since Files.write does not create missing parents.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
