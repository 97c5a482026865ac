/*
 * A static wrapper over MD5.md5Encode; the private constructor leaves md5 as the only way in.
 */
package com.yixia.videoeditor.commom.utils;

import com.yixia.cipher.MD5;

/**
 * MD5 digests as lowercase hex (the ad SDK's {@link MD5}).
 */
public class Md5Utils {

	private Md5Utils() {
	}

	/**
	 * The MD5 of the UTF-8 bytes of the text, as 32 lowercase hex digits. null is digested as "".
	 */
	public static String md5(String text) {
		return MD5.md5Encode(text);
	}
}
