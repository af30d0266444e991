/*
 * Encodes settings strings as UTF-8 bytes in Base64 and decodes them back. NO_WRAP on both sides
 * keeps the encoded text on one line with no newlines.
 */
package dradalio.mobile.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 配置项的存储形式：UTF-8字符串的Base64编码
 */
public class Base64Util {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
	}
}
