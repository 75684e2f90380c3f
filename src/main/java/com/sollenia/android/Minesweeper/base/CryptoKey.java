/*
 * Holds the mutable string from which Crypto derives both its AES and HMAC keys.
 */
package com.sollenia.android.Minesweeper.base;

/**
 * Key of Crypto. GameActivity rewrites it once before the first game is saved or loaded.
 */
public class CryptoKey {
	public static String key = "m1nes-1n-the-f1eld";
}
