/*
 * Encrypts a string with the RSA public key from an X.509 certificate in a raw resource. Returns
 * the ciphertext as Base64, or null if any step throws.
 */
package com.yixia.videoeditor.ui.helper;

import android.content.Context;
import android.util.Base64;

import com.yixia.videoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public class RsaEncrypter {

	public static String encryptRsa(Context cotext, String src) {
		String result = null;
		try {
			InputStream keystream = cotext.getResources().openRawResource(
					R.raw.public_key);

			CertificateFactory cf = CertificateFactory.getInstance("X509");
			Certificate cf509 = cf.generateCertificate(keystream);
			// 得到公钥
			PublicKey pk = cf509.getPublicKey();

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, pk);

			// getBytes() uses the platform default charset.
			byte plaintext[] = src.getBytes();
			int inputLen = plaintext.length;

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] cache;
			int offSet = 0;
			int length = 0;
			// The plaintext is cut into blocks of at most 117 bytes, and each block is encrypted
			// separately and appended. 117 is the PKCS#1 v1.5 limit (key bytes minus 11) for a
			// 1024-bit key. A 300-byte input gives blocks of 117, 117 and 66 bytes.
			int maxEncryptBlock = 117;

			while (inputLen - offSet > 0) {
				if (inputLen - offSet > maxEncryptBlock) {
					cache = cipher.doFinal(plaintext, offSet,
							maxEncryptBlock);
				} else {
					cache = cipher.doFinal(plaintext, offSet, inputLen
							- offSet);
				}
				out.write(cache, 0, cache.length);
				length++;
				offSet = length * maxEncryptBlock;
			}
			// Base64.DEFAULT inserts line breaks into long output.
			result = Base64.encodeToString(out.toByteArray(),
					Base64.DEFAULT);
		} catch (Exception e) {
		}
		return result;
	}
}
