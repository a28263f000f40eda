/*
 * Pulses one GPIO pin: open initialises GPIO, sets the pin as output, drives it high, waits about
 * 200 ms, then drives it low.
 */
package com.landetia.sdk;

import android.util.Log;

import com.mediatek.engineermode.io.GpioUse;

public class CashBox {
    GpioUse gpioUse = new GpioUse();
    private static final String TAG = "CashBox";
    public void open(){
        gpioUse.gpioInit();
        gpioUse.setGpioOutput(105);
        gpioUse.setGpioDataHigh(105);
        try {
            Thread.sleep(200);
            gpioUse.setGpioDataLow(105);
        } catch (Exception e) {
            Log.e(TAG, "open", e);
        }
    }
}
