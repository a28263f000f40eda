/*
 * Reports the free space of the file system holding a path, in kilobytes, from StatFs block size
 * times available block count.
 */
package com.ixsalia.util;

import android.os.Environment;
import android.os.StatFs;

import com.ixsalia.util.log.Logger2;

public class StorageUtils {

	/**获取存储器剩下的空间，单位K。*/
	public static double getAvailableStorage(String sdPath) {
		double size = 0;
		StatFs statFs = null;
		try {
			statFs = new StatFs(sdPath);
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			// The long division runs before conversion to double, so the result is whole
			// kilobytes; any failure returns 0.
			size = blockSize*availableBlocks/1024;
			Logger2.instance.log("存储器剩余大小", size + "K");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	static {
		String crashDir = Environment.getExternalStorageDirectory().getPath() + "/crash/";
	}


}
