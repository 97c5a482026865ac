/*
 * Always returns the build mode value 1; the context is not read.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;

public class ConstantUtils {

	public static final int getConstantOne(Context context) {
		int buildMode = 1;
		return buildMode;
	}
}
