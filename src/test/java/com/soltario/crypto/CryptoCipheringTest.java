/*
 * Checks that decrypt reverses the stored form. encrypt builds a stored password with the same
 * transformation, key and charset. The test then decrypts it both through a new ciphering object
 * and through the shared Encrypter instance. Other tests also use encrypt to write encrypted
 * passwords.
 */
package com.soltario.crypto;

import static org.junit.Assert.assertEquals;

import com.soltario.jad.utils.Encrypter;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoCipheringTest {

	/**
	 * @return the password as it is stored: Base64 of AES under the class's key.
	 */
	public static String encrypt(String password) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoCiphering.KEY, "AES"));
		// UTF-8 matches the charset that decrypt uses to read the bytes back, so non-ASCII
		// passwords round-trip.
		return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes("UTF-8")));
	}

	@Test
	public void decryptsStoredPassword() throws Exception {
		String stored = encrypt("s3cret pass");
		assertEquals("s3cret pass", new CryptoCiphering().decrypt(stored));
		assertEquals("s3cret pass", Encrypter.getInstance().decrypt(stored));
	}
}
