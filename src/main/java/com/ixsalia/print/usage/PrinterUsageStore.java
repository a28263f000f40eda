/*
 * Keeps the configured printers with their usages as one Java-serialized ArrayList, Base64-encoded
 * without line breaks under a single key in a private preferences file. Loads and saves are
 * synchronized on the single instance, and each save replaces the whole list.
 */
package com.ixsalia.print.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.model.PrinterConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The configured printers with their usages, kept in the app's preferences as one serialized
 * list.
 */
public class PrinterUsageStore {
    private static final String PREFS = "printer_usage";
    private static final String KEY = "configs";
    private static PrinterUsageStore instance;
    private final SharedPreferences prefs;

    private PrinterUsageStore(Context context) {
        // The application context is kept, so the process-wide instance holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PrinterUsageStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterUsageStore(context);
        }
        return instance;
    }

    /** The stored list; empty when nothing is stored or the stored data can't be read. */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<PrinterUsageConfig> loadConfigs() {
        String data = prefs.getString(KEY, null);
        if (data == null) {
            return new ArrayList<>();
        }
        // Any failure, such as bad Base64 or a stored class that no longer deserializes, gives an
        // empty list. A save after that overwrites the unreadable data.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)))) {
            return (ArrayList<PrinterUsageConfig>) in.readObject();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public synchronized void saveConfigs(List<PrinterUsageConfig> configs) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Copying into an ArrayList makes the cast in loadConfigs hold, whatever List the
            // caller passes in.
            out.writeObject(new ArrayList<>(configs));
            out.flush();
            // apply writes to disk later, but the preferences in memory take the new string at
            // once, so the next loadConfigs reads it.
            prefs.edit().putString(KEY, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("printer configs can't be stored", e);
        }
    }

    /** The type's name and the next number among stored printers of that type: "USB 2". */
    public String generateName(PrinterConfig printer) {
        // n starts at 1 and rises once for each stored printer of the same type; with two USB
        // printers stored the name is "USB 3". Existing names are not looked at, only counted.
        int n = 1;
        for (PrinterUsageConfig c : loadConfigs()) {
            if (c.getPrinter().getType() == printer.getType()) {
                n++;
            }
        }
        return printer.getTypeName() + " " + n;
    }
}
