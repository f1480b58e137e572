package com.ixdetor.clgs_app.alipay;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** Signs Alipay order text with a Base64 PKCS#8 RSA key; SHA1withRSA, the "RSA" sign_type of mobile.securitypay.pay. */
public class SignUtils {

	/** Base64 signature, or "" when the key cannot be read. */
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("SignUtils", "sign failed", e);
			return "";
		}
	}
}
