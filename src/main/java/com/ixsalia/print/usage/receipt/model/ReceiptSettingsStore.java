package com.ixsalia.print.usage.receipt.model;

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
 * The receipt print settings, kept in the app's preferences as one serialized object.
 */
public class ReceiptSettingsStore {
    private static ReceiptSettingsStore instance;
    private final SharedPreferences prefs;

    private ReceiptSettingsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("receipt_print_settings", Context.MODE_PRIVATE);
    }

    public static synchronized ReceiptSettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new ReceiptSettingsStore(context);
        }
        return instance;
    }

    /** The stored settings, or the defaults when none are stored or they can't be read. */
    public synchronized ReceiptPrintSettings load() {
        String data = prefs.getString("settings", null);
        if (data != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)))) {
                return (ReceiptPrintSettings) in.readObject();
            } catch (Exception ignored) {
                // unreadable (an older form): the defaults below
            }
        }
        return new ReceiptPrintSettings();
    }

    public synchronized void save(ReceiptPrintSettings settings) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(settings);
            out.flush();
            prefs.edit().putString("settings", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("receipt settings can't be stored", e);
        }
    }

    /** The test page the printer help dialog prints: the newest sale's slip (null: no sale yet). */
    public ArrayList<PrintContent> getPrintContents() {
        return UsagePreviewActivity.newestSaleSlip();
    }
}
