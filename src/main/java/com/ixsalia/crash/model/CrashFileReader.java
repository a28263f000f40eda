/*
 * Reads a text file line by line into one string with "<br>" after each line. The constructor
 * records the external storage root, returned by getStoragePath.
 */
package com.ixsalia.crash.model;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CrashFileReader {
	private Context context;
	private String storagePath;	// 文件路径
	
	public CrashFileReader(Context ctx) {
		this.context = ctx;
		
		String ext = Environment.MEDIA_MOUNTED;
		String sdStatus = Environment.getExternalStorageState();
		sdStatus.equals(ext);
		this.storagePath = Environment.getExternalStorageDirectory().getPath();
		this.context.getFilesDir().getPath();
	}
	
	/**
	 * 读取文件
	 * @param fileName 文件
	 * @return 文件内容，每行后接 &lt;br&gt;
	 */
	public String readFileAsHtml(String fileName) {
		StringBuffer sb = new StringBuffer();
		File file = new File(fileName);
		try {
			// Line terminators are dropped, so a file holding "a\nb" yields "a<br>b<br>".
			BufferedReader br = new BufferedReader(new FileReader(file));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append(temp + "<br>");
			}
			br.close();
		} catch (FileNotFoundException e) {
			// A missing file yields an empty string; a read error yields the lines read before it.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}

	public String getStoragePath() {
		return storagePath;
	}
}
