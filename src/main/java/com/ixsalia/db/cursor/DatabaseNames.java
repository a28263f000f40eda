package com.ixsalia.db.cursor;

import com.ixsalia.db.constants.DbConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Names and paths of the monthly document databases. A database id is the month it holds as
 * yyyyMM; its file is dbPath/yyyyMM.db and it is attached under the alias doc_yyyyMM.
 */
public class DatabaseNames {

    public static int getYear(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.MONTH) + 1;
    }

    public static long idFor(long millis) {
        return getYear(millis) * 100L + getMonth(millis);
    }

    public static String databaseFor(long id) {
        return "doc_" + id;
    }

    public static String pathFor(long id) {
        return new File(DbConstants.dbPath, id + ".db").getPath();
    }

    public static String aliasFor(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return "doc_" + (dot > 0 ? name.substring(0, dot) : name);
    }

    /** The files of the months from start to end; only those that exist when existingOnly. */
    public static List<String> getFilePaths(long start, long end, boolean existingOnly) {
        List<String> result = new ArrayList<>();
        int y = getYear(start), m = getMonth(start);
        int endY = getYear(end), endM = getMonth(end);
        while (y * 12 + m <= endY * 12 + endM) {
            String path = pathFor(y * 100L + m);
            if (!existingOnly || new File(path).exists()) {
                result.add(path);
            }
            if (++m > 12) {
                m = 1;
                y++;
            }
        }
        return result;
    }

    /** Whether a database of any month from start to end exists. */
    public static boolean exists(long start, long end) {
        return !getFilePaths(start, end, true).isEmpty();
    }

    /** Whether the second month lies less than the given number of months after the first. */
    public static boolean isWithinMonths(int startYear, int startMonth, int endYear, int endMonth, int months) {
        return (endYear * 12 + endMonth) - (startYear * 12 + startMonth) < months;
    }

    /** Adds the paths of all .db files under dir, subfolders included. */
    public static void collectDbPaths(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectDbPaths(f, paths);
            } else if (f.getName().endsWith(".db")) {
                paths.add(f.getPath());
            }
        }
    }

    /** Forgets which databases are attached: the next use attaches them again. */
    public static void reset() {
        AttachRegistry.getInstance().clear();
    }
}
