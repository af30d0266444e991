/*
 * Encrypts text with an RSA public key given as a Base64 modulus and exponent, and returns Base64
 * ciphertext. rsaEncryptBase64 decodes both key parts, turns their bytes into hex and parses that
 * hex into the key. It then encrypts with PKCS#1 v1.5 padding and Base64-encodes the result. Each
 * step catches and prints its own errors instead of throwing, so callers get null, an empty array
 * or an empty string rather than an exception.
 */
package dradalio.mobile.main.common;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaBase64Util {

	/**
	 * Base64编码
	 */
	public static String encodeBase64(byte[] b) {
		// A null input gives null rather than an encoded string.
		if (b != null) {
			return new BASE64Encoder().encode(b);
		}
		return null;
	}

	/**
	 * Base64解码工具类
	 */
	public static byte[] decodeBase64Safe(String base64) {
		try {
			// decodeBase64 already catches decoder errors itself. The empty array is therefore
			// returned only on UnsupportedEncodingException, and malformed Base64 still comes back
			// as null.
			return decodeBase64(base64);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	/**
	 * Base64解码工具类
	 */
	public static byte[] decodeBase64(String base64) throws UnsupportedEncodingException {
		byte[] bytes = null;
		if (base64 != null) {
			BASE64Decoder decoder = new BASE64Decoder();
			try {
				bytes = decoder.decodeBuffer(base64);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	/**
	 * Returns "" when any step throws. For example, a null modulus decodes to null, toHexString
	 * returns null, and new BigInteger(null, 16) throws, which is caught here. If rsaEncrypt
	 * returns null, encodeBase64 gives null, so the result can also be null. text.getBytes() uses
	 * the platform default charset.
	 */
	public static String rsaEncryptBase64(String modulus, String exponent, String text) {
		String encryptMessageStr = "";
		try {
			PublicKey mPublicKey = buildPublicKey(toHexString(decodeBase64Safe(modulus)), toHexString(decodeBase64Safe(exponent)));
			// 加密，二进制字节转换成base64码
			encryptMessageStr = encodeBase64(rsaEncrypt(text.getBytes(), mPublicKey));
		} catch (Exception e) {
			Log.d("RsaBase64Util", "加密后的--出错");
			e.printStackTrace();
		}
		return encryptMessageStr;
	}

	/**
	 * 2进制byte[]转化为16进制String
	 */
	public static String toHexString(byte[] b) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (b != null && b.length > 0) {
			for (int i = 0; i < b.length; i++) {
				// Masking turns the signed byte into 0..255. Zero padding keeps two digits per
				// byte: -1 becomes 255, giving "ff", and 10 becomes "a", padded to "0a".
				int tempInt = b[i] & 0xff;
				String hex = Integer.toHexString(tempInt);
				if (hex.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hex);
			}
			return stringBuilder.toString();
		} else {
			// Empty or null input gives null, which makes buildPublicKey throw.
			return null;
		}
	}

	/**
	 * 获取公钥
	 */
	public static PublicKey buildPublicKey(String modulus, String exponent)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Parsing the hex as unsigned keeps the modulus positive even when its first byte is 0x80
		// or higher.
		BigInteger m = new BigInteger(modulus, 16); // 将公钥的两个部分转为大数字
		BigInteger e = new BigInteger(exponent, 16);
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}

	/**
	 * 对数据进行RSA加密
	 *
	 * @return 加密后的字节数组，失败时返回null
	 */
	public static byte[] rsaEncrypt(byte[] data, PublicKey publicKey) {
		byte[] encryptByte = null;
		try {
			// PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, for example
			// 117 bytes for a 1024-bit key. Longer input makes doFinal throw, which is caught, and
			// null is returned.
			Cipher cipher = Cipher.getInstance(
					"RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encryptByte = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptByte;
	}
}
