package com.ixsalia.util.file;

import java.io.File;
import java.util.Arrays;

/** Lists the files of a folder by extension (the backup folder's install packages). */
public final class FileListUtil {
    private FileListUtil() {
    }

    /** The names of the files in the folder that end in "." + extension, sorted; null when the folder can't be listed. */
    public static String[] listFileNames(String path, String extension) {
        File[] files = path == null ? null : new File(path).listFiles(f -> f.isFile() && f.getName().endsWith("." + extension));
        if (files == null) {
            return null;
        }
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        Arrays.sort(names);
        return names;
    }
}
