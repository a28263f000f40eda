/*
 * Holds the customer display connection settings and converts them to and from a JSON string. copy
 * is a JSON round trip, so every field that toJson writes survives and the copy equals the source.
 * Missing keys fall back to the same defaults as a new object: off, serial, 2400 baud.
 */
package com.ixsalia.pos.hardware;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * How the customer display is connected: off or on, by serial port (type 1, with its baud rate)
 * or by USB (type 2, the adapter's vendor and product id).
 */
public class CustomerDisplaySettings {
    public static final int TYPE_SERIAL = 1;
    public static final int TYPE_USB = 2;

    public boolean enabled = false;
    private int type = TYPE_SERIAL;
    private String serialPort;
    private int baudRate = 2400;
    private Pair<Integer, Integer> usbDevice;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSerialPort() {
        return serialPort;
    }

    public void setSerialPort(String serialPort) {
        this.serialPort = serialPort;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public Pair<Integer, Integer> getUsbDevice() {
        return usbDevice;
    }

    public void setUsbDevice(Pair<Integer, Integer> usbDevice) {
        this.usbDevice = usbDevice;
    }

    /**
     * The round trip yields a separate object, so changes to the copy never reach the source.
     */
    public CustomerDisplaySettings copy() {
        return fromJson(toJson());
    }

    public String toJson() {
        try {
            JSONObject jo = new JSONObject().put("enabled", enabled).put("type", type).put("baudRate", baudRate);
            // Null values are left out rather than written, and fromJson turns a missing key back
            // into null.
            if (serialPort != null) {
                jo.put("serialPort", serialPort);
            }
            if (usbDevice != null) {
                jo.put("vendorId", usbDevice.first).put("productId", usbDevice.second);
            }
            return jo.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The settings saved by toJson; null or broken text gives the defaults (off). */
    public static CustomerDisplaySettings fromJson(String json) {
        CustomerDisplaySettings s = new CustomerDisplaySettings();
        // A missing saved value gives the defaults, as on first run.
        if (json == null) {
            return s;
        }
        try {
            JSONObject jo = new JSONObject(json);
            s.enabled = jo.optBoolean("enabled", false);
            s.type = jo.optInt("type", TYPE_SERIAL);
            s.baudRate = jo.optInt("baudRate", 2400);
            s.serialPort = jo.has("serialPort") ? jo.getString("serialPort") : null;
            if (jo.has("vendorId")) {
                // The product id is read only when a vendor id exists. If it is missing, getInt
                // throws and usbDevice stays null, while the fields read before it are kept.
                s.usbDevice = new Pair<>(jo.getInt("vendorId"), jo.getInt("productId"));
            }
        } catch (JSONException e) {
            // Text that is not JSON fails in the constructor, before any field is set, so the
            // result is the defaults.
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomerDisplaySettings)) {
            return false;
        }
        CustomerDisplaySettings that = (CustomerDisplaySettings) o;
        // All five stored fields take part, matching hashCode. The instanceof check means a
        // subclass instance can compare equal.
        return enabled == that.enabled && type == that.type && baudRate == that.baudRate
                && Objects.equals(serialPort, that.serialPort) && Objects.equals(usbDevice, that.usbDevice);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, type, serialPort, baudRate, usbDevice);
    }
}
