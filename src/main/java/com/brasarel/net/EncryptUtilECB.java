/*
 * encode combines key preparation, AES encryption and hex encoding in one static call; any failure
 * from the cipher provider or the charset is thrown to the caller.
 */
package com.brasarel.net;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：AES/ECB/PKCS5Padding，输出大写十六进制
 *
 */
public class EncryptUtilECB {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * @param key
	 *            密钥，UTF-8字节补零或截断到16字节
	 * @param text
	 *            明文
	 * @return 密文的大写十六进制串
	 */
	public static String encode(String key, String text) throws Exception {
		// Always exactly 16 bytes, so AES-128 is used whatever the key's length.
		byte[] k = Arrays.copyOf(key.getBytes("UTF-8"), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
		// PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of text give 16 bytes (32 hex
		// characters), and exactly 16 bytes give 32.
		byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The shift sign-extends negative bytes, and & 0xF keeps only the high nibble; e.g.
			// 0xAB gives 'A' then 'B'.
			out[i * 2] = HEX[(data[i] >> 4) & 0xF];
			out[i * 2 + 1] = HEX[data[i] & 0xF];
		}
		return new String(out);
	}
}
