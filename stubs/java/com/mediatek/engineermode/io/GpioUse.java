/*
 * Stand-in for the MediaTek engineer-mode GPIO helper (com.mediatek.engineermode.io.GpioUse), which no
 * registry serves (a vendor device library): it drives a pin through Linux's sysfs GPIO interface
 * (/sys/class/gpio: export, direction, value) instead of the vendor's native driver. Each call says
 * whether the write went through; on a machine without that pin it does nothing and says false.
 */
package com.mediatek.engineermode.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GpioUse {

    private static final String ROOT = "/sys/class/gpio";

    /** Opens the GPIO interface: true when the machine has one. */
    public boolean gpioInit() {
        return new File(ROOT).isDirectory();
    }

    public boolean setGpioOutput(int pin) {
        File dir = new File(ROOT, "gpio" + pin);
        if (!dir.isDirectory() && !write(new File(ROOT, "export"), String.valueOf(pin))) {
            return false;
        }
        return write(new File(dir, "direction"), "out");
    }

    public boolean setGpioDataHigh(int pin) {
        return write(new File(ROOT, "gpio" + pin + "/value"), "1");
    }

    public boolean setGpioDataLow(int pin) {
        return write(new File(ROOT, "gpio" + pin + "/value"), "0");
    }

    private static boolean write(File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
