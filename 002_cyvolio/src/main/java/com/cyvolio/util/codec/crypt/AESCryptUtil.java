/*
 * Encrypts or decrypts a whole byte array with AES under a raw key, and both directions share one
 * cipher setup.
 */
package com.cyvolio.util.codec.crypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密, key为16/24/32字节
 */
public class AESCryptUtil {
	private static final String AES = "AES";

	public static byte[] aesEncode(byte[] key, byte[] content) throws Exception {
		return crypt(Cipher.ENCRYPT_MODE, key, content);
	}

	public static byte[] aesDecode(byte[] key, byte[] content) throws Exception {
		return crypt(Cipher.DECRYPT_MODE, key, content);
	}

	private static byte[] crypt(int mode, byte[] key, byte[] content) throws Exception {
		// The transformation names no mode or padding, so the provider's defaults apply, and
		// decoding needs the same defaults as encoding.
		Cipher cipher = Cipher.getInstance(AES);
		// A key of unsupported length makes init throw, and the exception reaches the caller.
		cipher.init(mode, new SecretKeySpec(key, AES));
		return cipher.doFinal(content);
	}
}
