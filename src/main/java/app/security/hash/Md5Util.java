package app.security.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**hash相关工具类
 */
public class Md5Util {

	/**
	 * Returns the digest as lowercase hex, 32 characters, from value's bytes in the platform
	 * default charset.
	 */
	public static String getMD5(String value) throws NoSuchAlgorithmException{
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(value.getBytes());
		byte[] digest = messageDigest.digest();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// Bytes below 16 get a leading zero so each byte is two digits, e.g. 0x0a gives "0a".
			if ((digest[i] & 0xff) < 16) {
				sb.append("0");
			}
			sb.append(Long.toString(digest[i] & 0xff, 16));
		}
		return sb.toString();
	}
}
