/*
 * Static helpers for login-state checks, soft-keyboard hiding, empty-string tests, id generation,
 * sorted splitting of version strings and dp-to-pixel conversion.
 */
package com.ixsalia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.util.log.Logger2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommonUtils {

	/**
	 * Check user:店铺id\用户id\用户密码\用户电话<br>
	 * 
	 * @return 用户状态[0] 登录信息 [1]初始账号KEY
	 */
	public static boolean[] getLoginStatus(Context mContext) {

		// Both flags start false; element 0 holds the login check and element 1 the
		// initial-account flag from PreferenceManager2.
		boolean[] loginStatus = new boolean[2];
		try {
			SharedPreferences preferenceSetting = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
			String ShopID = preferenceSetting.getString("shop_id", "-1");
			String UserID = preferenceSetting.getString("user_id", "-1");
			String userPassword = preferenceSetting.getString("user_password", "");
			String userRegisterPhone = preferenceSetting.getString("user_phone", "");
			CustomerInfoUploader customerInfoUploader = new CustomerInfoUploader(mContext);
			long[] loginResult = customerInfoUploader.queryLoginResult(userRegisterPhone, userPassword);
            customerInfoUploader.release();
			boolean hasLogined;
			// Logged in means the query's first value is positive and both stored ids differ from
			// the -1 default returned when the key is missing.
			hasLogined = loginResult[0] > 0 && !ShopID.equals("-1") && !UserID.equals("-1");
			loginStatus[0] = hasLogined;

		} catch (Exception e) {
		}
		// Any exception in the block above leaves element 0 false; the initial-account flag is
		// read afterwards either way.
		PreferenceManager2 mPreferenceManger = new PreferenceManager2(mContext);
		loginStatus[1] = mPreferenceManger.isInitialAccount();
		mPreferenceManger.close();

		return loginStatus;
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager.isActive()) {

			View currentFocus = activity.getCurrentFocus();
			if (currentFocus != null) {
				manager.hideSoftInputFromWindow(
						currentFocus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * String 是否为空，如果是空则返回true
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isEmpty(String content) {
		if ((null == content) || content.equals("") || content.length() == 0) {
			return true;
		}
		return false;
	}
	public static String generateId(long downTime) 
	{
		// The id is the current millisecond time plus a random 0 to 999, written as digits,
		// followed by the absolute rounded tangent of downTime; for downTime 1 the suffix is 2,
		// since tan(1) is about 1.557.
		long val = Math.round(Math.tan(downTime));
		val = Math.abs(val);
		return ""+ (System.currentTimeMillis() + (long) (Math.random() * 1000)) + val;
	}
	public static List<String> splitVersions(String str,String spmark) {
		// split takes spmark as a regular expression, so characters such as '.' must be escaped by
		// the caller.
		String arrVersions[] = str.split(spmark);
		Logger2.instance.log("_LQK","arrVersions="+arrVersions);
		if (arrVersions == null || "".equals(arrVersions[0])) {
			return null;
		}
		List<String> versionList = Arrays.asList(arrVersions);
		// Sorting is lexicographic on strings, so "10" sorts before "9".
		Collections.sort(versionList);
		return versionList;
	}
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5.
		return (int) (dp * scale + 0.5f);
	}
}
