/*
 * Turns a stored password back into text: decrypt Base64-decodes its argument, then decrypts the
 * bytes with AES under the shared static key, then reads the result as UTF-8. Each call builds its
 * own Cipher, so calls share no cipher state.
 */
package com.soltario.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a stored password back into plain text. A stored password is the Base64 form of the
 * password encrypted with AES (ECB, PKCS5 padding) under {@link #KEY}.
 */
public class CryptoCiphering {

	/**
	 * The AES key, 16 bytes.
	 */
	static final byte[] KEY = "S0ltari0-Mgmt-K1".getBytes(StandardCharsets.US_ASCII);

	/**
	 * @param encrypted the stored, encrypted password.
	 * @return the plain password.
	 */
	public String decrypt(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure becomes this unchecked exception, with the cause kept. That includes bad
			// Base64, a wrong key or padding, or a null argument.
			throw new IllegalArgumentException("Cannot decrypt the stored password", e);
		}
	}
}
