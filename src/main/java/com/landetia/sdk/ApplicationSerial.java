/*
 * Keeps at most one serial port per instance in mSerialPort. A getter opens its device only while
 * the field is null, so after one getter has opened a port, the other getter returns that same
 * port. This lasts until closeSerialPort closes the port and clears the field.
 */
package com.landetia.sdk;

import com.android.serialport.api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class ApplicationSerial {
	public SerialPort mSerialPort;
	
	public void closeSerialPort() {
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}

	public SerialPort getSerialPortA() throws InvalidParameterException,
			SecurityException, IOException {
		if (mSerialPort == null) {
			mSerialPort = new SerialPort(new File("/dev/ttyMT3"), 921600, 0);
		}
		return mSerialPort;
	}
	
	public SerialPort getSerialPortB() throws InvalidParameterException,
    		SecurityException, IOException {
        if (mSerialPort == null) {
            mSerialPort = new SerialPort(new File("/dev/ttyMT2"), 921600, 0);
        }
        return mSerialPort;
    }
}
