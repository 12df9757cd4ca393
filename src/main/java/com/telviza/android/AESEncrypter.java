package com.telviza.android;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES in ECB mode; the data is padded with zeros to whole blocks, which the reader trims (Utils.TrimZeroTail). */
class AESEncrypter {
	static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		return run(Cipher.ENCRYPT_MODE, key, Arrays.copyOf(data, (data.length + 15) / 16 * 16));
	}

	static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] run(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
