package com.ixsalia.print.model.type.usb;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The known USB devices and printer models, kept in the app's preferences under their key
 * ("vendorId,productId" for USB devices, "," and the name for Bluetooth printers), one JSON
 * object each: a printer ("protocol", "width", "height", ...) becomes a {@link UsbPrinterProperty},
 * any other device (no "protocol") a {@link UsbPrinterBase}.
 */
public class UsbPrinterManager {
    private static UsbPrinterManager instance;
    private final SharedPreferences prefs;

    private UsbPrinterManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("usb_printer_properties", Context.MODE_PRIVATE);
    }

    public static synchronized UsbPrinterManager getInstance(Context context) {
        if (instance == null) {
            instance = new UsbPrinterManager(context);
        }
        return instance;
    }

    /** The known device of this key; null when unknown or unreadable. */
    public PrinterBase getPrinter(String key) {
        String data = key == null ? null : prefs.getString(key, null);
        if (data == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(data);
            String name = o.optString("name", "");
            if (!o.has("protocol")) {
                return new UsbPrinterBase(name, key, key);
            }
            UsbPrinterProperty p = new UsbPrinterProperty(name, key, key);
            p.setProtocol(o.getInt("protocol"));
            p.setWidth(o.optInt("width"));
            p.setHeight(o.optInt("height"));
            p.setRequireVerify(o.optBoolean("requireVerify"));
            p.setPrintOneSleepMillis(o.optLong("printOneSleepMillis"));
            p.setSendBulkSize(o.optInt("sendBulkSize"));
            p.setPrintType(o.optInt("printType"));
            p.setSupportRaster(o.optBoolean("supportRaster", true));
            return p;
        } catch (JSONException e) {
            return null;
        }
    }

    public PrinterBase findPrinter(String key) {
        return getPrinter(key);
    }

    /** The known printer model of this key; null when unknown or not a printer. */
    public UsbPrinterProperty findProperty(String key) {
        PrinterBase p = getPrinter(key);
        return p instanceof UsbPrinterProperty ? (UsbPrinterProperty) p : null;
    }
}
