/*
 * Sends and receives UTF-8 strings wrapped as "*#*#" payload "#*#*" over the port that
 * ApplicationSerial.getSerialPortB opens; each open makes a fresh ApplicationSerial. Call open
 * before anything else. read is meant to be polled: it pulls at most 128 waiting bytes into
 * receiveDataCache, has checkData extract one frame, and returns the newest frame, repeating it
 * until readFinish or a later frame.
 */
package com.landetia.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public class UniversalSerialPortB {
    private static final String TAG = "UniversalSerialPortB";
	private ApplicationSerial mApplication = null;
	private OutputStream mOutputStream = null;
	public  InputStream mInputStream = null;
	private byte[] buffer = null;
	/**
	 * Received bytes not yet used by a frame; null once fully consumed.
	 */
	private byte[] receiveDataCache = null;
	private int length = 0;
	/**
	 * Result of the last checkData call; null when no complete frame was found.
	 */
	private String readBuffer;
	/**
	 * Frame returned to callers, held until readFinish sets it to null.
	 */
	private String universalRead;

    /**
     * Builds a new array holding the cache followed by data[0..datalen), so a 4-byte cache and a
     * 6-byte read become 10 bytes. When read returns 0 or -1, nothing is added.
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
     * The first complete frame in the cache is extracted; bytes before it are dropped and bytes
     * after it are kept for the next frame. For example, "*#*#ab" then "c#*#*" yields "abc".
     */
    private void checkData() {
        byte[] head = {'*', '#', '*', '#'};
        byte[] tail = {'#', '*', '#', '*'};
        int start = indexOf(receiveDataCache, head, 0);
        if (start < 0) {
            // No head found: keeping the final 3 bytes, one fewer than the marker, lets a head
            // that straddles two reads match later; for example, "xy*#" keeps "y*#".
            if (receiveDataCache.length > 3)
                receiveDataCache = Arrays.copyOfRange(receiveDataCache,
                        receiveDataCache.length - 3, receiveDataCache.length);
            return;
        }
        // Starting past the head keeps the "#*#" inside the head from forming a tail, so "*#*#*#*"
        // has no frame yet while "*#*##*#*" gives an empty payload.
        int end = indexOf(receiveDataCache, tail, start + 4);
        if (end < 0) {
            if (start > 0)
                receiveDataCache = Arrays.copyOfRange(receiveDataCache, start,
                        receiveDataCache.length);
            return;
        }
        readBuffer = new String(receiveDataCache, start + 4, end - start - 4,
                Charset.forName("UTF-8"));
        int rest = end + 4;
        receiveDataCache = rest >= receiveDataCache.length ? null
                : Arrays.copyOfRange(receiveDataCache, rest, receiveDataCache.length);
    }

    /**
     * Returns the first position at or after from where all marker bytes match, or -1. Stopping at
     * data.length - marker.length keeps data[i + j] inside the array.
     */
    private static int indexOf(byte[] data, byte[] marker, int from) {
        for (int i = from; i <= data.length - marker.length; i++) {
            int j = 0;
            while (j < marker.length && data[i + j] == marker[j])
                j++;
            if (j == marker.length)
                return i;
        }
        return -1;
    }

	public void close() {
		mApplication.closeSerialPort();
	}

	public void open() {
        mApplication = new ApplicationSerial();
        try {
			mApplication.mSerialPort = mApplication.getSerialPortB();
			mOutputStream = mApplication.mSerialPort.getOutputStream();
			mInputStream = mApplication.mSerialPort.getInputStream();
		} catch (Exception e) {
			Log.e(TAG, "open", e);
		}
	}

	public String read() {
		try {
			if(null == mInputStream) Thread.sleep(500);
			int available = mInputStream.available();
			if (available > 0) {
                buffer = new byte[128];
                length = mInputStream.read(buffer);
			    addData(buffer, length);
				// Only a complete frame is decoded, so a UTF-8 character split across reads decodes
				// once complete.
				checkData();
				if (null != readBuffer)
					universalRead = readBuffer;
				// Reset so the same frame is not copied into universalRead on a later call.
				readBuffer = null;
			}else{
				// A frame that came behind another in one chunk is taken once that one is finished.
				if (null == universalRead && null != receiveDataCache) {
					checkData();
					universalRead = readBuffer;
					readBuffer = null;
				}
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
