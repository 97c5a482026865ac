/*
 * Saves objects to files in the objcache directory with Java serialization and reads them back,
 * optionally discarding files that are older than a given number of hours by last-modified time.
 * File names pass through FileUtils.getCacheFileName, so read, write and delete need the same
 * fileName to reach the same file. Errors are printed, not thrown, and a failed read returns null.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class ObjectCache {
	/**
	 * 读取本地化数据
	 *
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static Object readCachedObject(Context context, String fileName) {
		// The default read applies expiry with a one-hour limit.
		return readCachedObject(context, fileName, true, 1);
	}

	public static Object readCachedObject(Context context, String fileName,
			boolean overtime, int hours) {
		Object resultData = null;
		File loadFile = new File(FileUtils.getDirectory(
				context, "objcache"), FileUtils.getCacheFileName(fileName));
		if (loadFile.exists()) {
			if(overtime){
				// 检查是否过期
				if (isCacheExpired(loadFile, hours)) {
					deleteCachedObject(context, fileName);
				}
			}
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(loadFile);
				ois = new ObjectInputStream(fis);
				resultData = ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultData;
	}

	/**
	 * 保存对象到本地缓存
	 *
	 * @param value
	 *            要保存的对象
	 * @param fileName
	 *            缓存文件名
	 */
	public static void writeCachedObject(Context context, Object value,
			String fileName) {
		// A null value writes nothing and leaves any existing file in place. A value that is not
		// Serializable makes writeObject throw, and that error is only printed.
		if (value != null) {
			File cacheFile = new File(
					FileUtils.getDirectory(context, "objcache"),
					FileUtils.getCacheFileName(fileName));
			if (!cacheFile.getParentFile().exists()) {
				cacheFile.getParentFile().mkdirs();
			}
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			FileOutputStream fos = null;
			OutputStream os = null;
			ObjectOutputStream oos = null;
			try {
				cacheFile.createNewFile();// 新建缓存文件
				fos = new FileOutputStream(cacheFile);
				os = new BufferedOutputStream(fos, 1024);
				oos = new ObjectOutputStream(os);
				oos.writeObject(value);// 写入序列化对象
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if (oos != null) {
						oos.close();
					}
					if (os != null) {
						os.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * 验证缓存文件是否已经过期
	 *
	 * @param f
	 *            文件对象
	 * @return
	 */
	private static boolean isCacheExpired(File f, int hours) {
		Date lastModDate = new Date(f.lastModified());
		Calendar currentCal = Calendar.getInstance();
		long diff = currentCal.getTimeInMillis() - lastModDate.getTime();
		long crunchifyTimeInSecs = diff / (1000);
		// Age is counted in whole seconds and must exceed the limit strictly. hours -1 is treated
		// as 1, so both allow 3,600 s, and hours 2 allows 7,200 s: a file written 7,201 s ago has
		// expired. hours 0 expires any file at least a second old.
		int cachedDataMaxTimeInSecs = 3600 * (-1 == hours ? 1 : hours);
		if (crunchifyTimeInSecs > cachedDataMaxTimeInSecs) {
			return true;
		}
		return false;

	}

	/**
	 * 删除本地缓存
	 *
	 * @param context
	 * @param fileName
	 */
	public static void deleteCachedObject(Context context, String fileName) {
		File loadFile = new File(FileUtils.getDirectory(
				context, "objcache"), FileUtils.getCacheFileName(fileName));
		if (loadFile.exists()) {
			loadFile.delete();
		}
	}


}
