/*
 * Switches one GPIO pin high on open, after initialising it as output, and low on close.
 */
package com.landetia.sdk;

import com.mediatek.engineermode.io.GpioUse;

public class UsbOtg {
	GpioUse gpioUse = new GpioUse();
	public void close(){
		gpioUse.setGpioDataLow(11);
	}
	public void open(){
		gpioUse.gpioInit();
		gpioUse.setGpioOutput(11);
		gpioUse.setGpioDataHigh(11);
	}
}
