/*
 * Hex-codes byte arrays and runs AES and HMAC-SHA1 with the shared CryptoKey.key. The AES key is
 * the 16-byte MD5 digest of that string, so a key string of any length gives a valid AES-128 key.
 * Data encrypted under one key value decrypts only while CryptoKey.key is unchanged.
 */
package com.sollenia.android.Minesweeper.base;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Saved games are AES-encrypted and result submissions signed with HMAC-SHA1, both keyed by
 * CryptoKey.key as it stands at the call.
 */
public class Crypto {

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// The & 0xff stops negative bytes from sign-extending, so -1 gives "ff", and %02x pads
			// 10 to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Returns null for null.
	 */
	public static byte[] fromHex(String hex) {
		if (hex == null) {
			return null;
		}
		// Two characters make one byte, so an odd trailing character is dropped, and a non-hex
		// pair throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	private static byte[] aes(int mode, byte[] data) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(CryptoKey.key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] data) {
		try {
			return aes(Cipher.ENCRYPT_MODE, data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null when the data cannot be decrypted.
	 */
	public static byte[] decrypt(byte[] data) {
		try {
			return aes(Cipher.DECRYPT_MODE, data);
		} catch (Exception e) {
			// A wrong key or damaged ciphertext usually surfaces here as a padding error and
			// becomes null.
			return null;
		}
	}

	public static String hmacSha1(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(CryptoKey.key.getBytes("UTF-8"), "HmacSHA1"));
			return toHex(mac.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
