package com.ixsalia.print.usage.kitchen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.UsagePreviewActivity;

/**
 * The kitchen print settings, kept in the app's preferences as one serialized object.
 */
public class KitchenSettingsStore {
    private static KitchenSettingsStore instance;
    private final SharedPreferences prefs;

    private KitchenSettingsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("kitchen_print_settings", Context.MODE_PRIVATE);
    }

    public static synchronized KitchenSettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new KitchenSettingsStore(context);
        }
        return instance;
    }

    /** The stored settings, or the defaults when none are stored or they can't be read. */
    public synchronized KitchenPrintSettings load() {
        String data = prefs.getString("settings", null);
        if (data != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)))) {
                return (KitchenPrintSettings) in.readObject();
            } catch (Exception ignored) {
                // unreadable (an older form): the defaults below
            }
        }
        return new KitchenPrintSettings();
    }

    public synchronized void save(KitchenPrintSettings settings) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(settings);
            out.flush();
            prefs.edit().putString("settings", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("kitchen settings can't be stored", e);
        }
    }

    /** The test page the printer help dialog prints: the newest sale's slip (null: no sale yet). */
    public ArrayList<PrintContent> getPrintContents() {
        return UsagePreviewActivity.newestSaleSlip();
    }
}
