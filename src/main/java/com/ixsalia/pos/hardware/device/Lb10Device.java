package com.ixsalia.pos.hardware.device;

/**
 * The Lb10 till's indicator light, a kernel LED whose brightness file takes 1 or 0.
 */
public class Lb10Device implements HardwareManager.Device {
    static final String LIGHT_PATH = "/sys/class/leds/lb10_notify/brightness";

    @Override
    public void setLight(boolean on) {
        HardwareManager.writeValue(LIGHT_PATH, on ? "1" : "0");
    }
}
