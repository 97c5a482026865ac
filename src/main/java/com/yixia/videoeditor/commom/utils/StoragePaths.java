/*
 * Fixed storage path constants, worked out once when the class loads.
 */
package com.yixia.videoeditor.commom.utils;

import android.os.Environment;

public class StoragePaths {
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * The camera folder name depends on the result of DeviceUtils.isHuaweiP9.
	 */
	public static final String cameraDir = DeviceUtils.isHuaweiP9() ?"/camera/":"/camera/miaopai/";


	/**
	 * 默认录制文件存放目录
	 */
	public static final String defaultCameraDir = cameraDir;

}
