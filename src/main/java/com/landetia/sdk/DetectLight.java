/*
 * Switches one GPIO pin: open initialises GPIO, sets the pin as output and drives it high, while
 * close only drives it low.
 */
package com.landetia.sdk;

import android.util.Log;

import com.mediatek.engineermode.io.GpioUse;

public class DetectLight {
    GpioUse gpioUse = new GpioUse();
    private static final String TAG = "DetectLight";
    public void close(){
        Log.d(TAG, "fun==close");
        gpioUse.setGpioDataLow(45);
    }
    public void open(){
        Log.d(TAG, "fun==open");
        gpioUse.gpioInit();
        gpioUse.setGpioOutput(45);
        gpioUse.setGpioDataHigh(45);
    }
}
