package com.landetia.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Frames on the wire are "*#*#" + payload + "#*#*" in UTF-8, written by write and unwrapped by
 * read.
 */
public class UniversalSerialPortA {
    private static final String TAG = "UniversalSerialPortA";
	private ApplicationSerial mApplication = null;
	private OutputStream mOutputStream = null;
	public  InputStream mInputStream = null;
	private byte[] buffer = null;
	private byte[] receiveDataCache = null;
	private int length = 0;
	private String jsons = null;
	private String readBuffer;
	private String universalRead;

    /**
     * Appends received bytes to the cache across calls; a length of zero or -1 at end of stream
     * adds nothing.
     */
    private void addData(byte[] data, int datalen) {
        if (datalen > 128) {
            if (null == receiveDataCache) {
                receiveDataCache = data;
            } else {
                byte[] receiveData = new byte[receiveDataCache.length
                        + 128];
                System.arraycopy(receiveDataCache, 0, receiveData, 0,
                        receiveDataCache.length);
                System.arraycopy(data, 0, receiveData,
                        receiveDataCache.length, 128);
                receiveDataCache = receiveData;
            }
            return;
        }
        if (datalen > 0) {
            if (null == receiveDataCache) {
                receiveDataCache = new byte[datalen];
                System.arraycopy(data, 0, receiveDataCache, 0, datalen);
            } else {
                byte[] receiveData = new byte[receiveDataCache.length
                        + datalen];
                System.arraycopy(receiveDataCache, 0, receiveData, 0,
                        receiveDataCache.length);
                System.arraycopy(data, 0, receiveData,
                        receiveDataCache.length, datalen);
                receiveDataCache = receiveData;
            }
        }
    }

    /**
     * Only a cache that both starts and ends with a marker counts as a frame. For example,
     * "*#*#ab" then "c#*#*" yields "abc", and the cache is cleared only then.
     */
    private void checkData(String sentence) {
        if (sentence == null)
            return;
        boolean start = sentence.startsWith("*#*#".trim());
        boolean end = sentence.endsWith("#*#*".trim());
        if (start && end) {
            sentence = sentence.substring(sentence.indexOf("*#*#") + 4,
                    sentence.indexOf("#*#*"));
            readBuffer = sentence;
            receiveDataCache = null;
        }
    }

	public void close() {
		mApplication.closeSerialPort();
	}

	/**
	 * Exceptions are logged, not thrown, so the streams stay null if the port fails to open.
	 */
	public void open() {
        mApplication = new ApplicationSerial();
        try {
			mApplication.mSerialPort = mApplication.getSerialPortA();
			mOutputStream = mApplication.mSerialPort.getOutputStream();
			mInputStream = mApplication.mSerialPort.getInputStream();
		} catch (Exception e) {
			Log.e(TAG, "open", e);
		}
	}

	/**
	 * Returns the last complete payload, or null if none, and keeps returning it until readFinish.
	 * Each call may sleep 500 ms.
	 */
	public String read() {
		try {
			if(null == mInputStream) Thread.sleep(500);
			int available = mInputStream.available();
			if (available > 0) {
                buffer = new byte[128];
                length = mInputStream.read(buffer);
			    addData(buffer, length);
				// The whole cache is decoded again on each call, so a UTF-8 character split across
				// reads decodes once complete.
				jsons = new String(receiveDataCache, "UTF-8");
				checkData(jsons);
				if (null != readBuffer) universalRead = readBuffer;
				readBuffer = null;
			}else{
				Thread.sleep(500);
			}
		} catch (Exception e) {
			Log.e(TAG, "read", e);
		}
		return universalRead;
	}
	
	public void readFinish() {
		universalRead = null;
	}

	public void write(String string) {
		try {
			mOutputStream.write(("*#*#"+string+"#*#*").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "write", e);
		}

	}
	
}
