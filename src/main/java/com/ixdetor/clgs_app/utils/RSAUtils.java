package com.ixdetor.clgs_app.utils;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA/ECB/PKCS1Padding encryption with the server's Base64 X.509 public key, block by block. */
public class RSAUtils {

	/** Returns the encrypted blocks concatenated, or an empty array when the key is bad or missing. */
	public static byte[] encrypt(String publicKey, byte[] data) {
		try {
			RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 padding takes 11 bytes of each block.
			int block = (key.getModulus().bitLength() + 7) / 8 - 11;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block) {
				out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
			}
			return out.toByteArray();
		} catch (Exception e) {
			Log.e("RSAUtils", "encrypt failed", e);
			return new byte[0];
		}
	}
}
