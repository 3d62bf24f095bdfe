/*
 * Gives one shared ciphering object, created when the class loads and reached through getInstance.
 */
package com.soltario.jad.utils;

import com.soltario.crypto.CryptoCiphering;

/**
 * The shared ciphering instance for code that has no Spring bean at hand.
 */
public class Encrypter extends CryptoCiphering {

	private static final Encrypter instance = new Encrypter();

	public static Encrypter getInstance() {
		return instance;
	}
}
