/*
 * Static helpers for the shop QR code image file, whose name ends in the shop id read from
 * PreferenceManager2. Each method opens and closes its own preference instance. getShopQrCodePath
 * and deleteShopQrCode build the same app-data path, so the delete removes the file that path
 * names. getPrivateShopQrCodePath points to the app's external files directory instead.
 */
package com.ixsalia.pos;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.util.barcode.qrcode.QrCodeHelper;

import java.io.File;

public class ShopQrCodeUtil {

	// 缩放二维码的位图,将当前位图缩放大小为360*360的位置,并保存图片
	public static boolean scaleQrCodeImage(Context ctx, String oldpath, String newpath) {
		// The size 360 is passed to the helper; ctx is not used.
		return QrCodeHelper.INSTANCE.saveQrCodeFromUrl(oldpath, newpath, 360);
    }
	
	/**
	 * 获取二维码的文件路径名
	 * @param ctx Context
	 */
	public static String getShopQrCodePath(Context ctx){
		PreferenceManager2 account = new PreferenceManager2(ctx);
    	String id = account.getShopId();
    	// For package p and shop id 42 this gives /data/data/p/shopQRcode_42.
    	String shopQRcodePath = "/data/data/" + ctx.getPackageName() + "/shopQRcode_" + id;
		account.close();
		return shopQRcodePath;
	}

	/**
	 * 删除二维码文件
	 * @param ctx Context
	 * @return 删除成功则返回true，反之
	 */
	public static boolean deleteShopQrCode(Context ctx) {
		PreferenceManager2 account = new PreferenceManager2(ctx);
		String id = account.getShopId();
		String qrCodeFolderPath = "/data/data/" + ctx.getPackageName() + "/shopQRcode_" + id;
		account.close();
		File qrCodeFile = new File(qrCodeFolderPath);

		// A missing file returns false, the same result as a failed delete.
		if (qrCodeFile.exists()) {
			return qrCodeFile.delete();
		}
		return false;
	}

	/**
	 * 获取二维码的文件路径名
	 * @param ctx Context
	 * @return 根据Context返回二维码文件路径
	 */
	public static String getPrivateShopQrCodePath(Context ctx) {
		PreferenceManager2 account = new PreferenceManager2(ctx);
		String id = account.getShopId();
		String shopQRcodePath = ctx.getExternalFilesDir(null).getAbsolutePath()+File.separator + "PrivateshopQRcode_" + id;
		account.close();
		return shopQRcodePath;
	}
}
