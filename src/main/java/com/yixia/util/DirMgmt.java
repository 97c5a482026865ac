package com.yixia.util;

import android.content.Context;

import java.io.File;

/**
 * The ad SDK's working folders: one folder per kind of downloaded material, under the app's cache.
 */
public class DirMgmt {

	/** Kinds of material, each kept in its own folder. */
	public enum WorkDir {
		IMAGE("image"),
		MEDIA("media"),
		GIF("gif"),
		OTHER("other");

		private final String folderName;

		WorkDir(String folderName) {
			this.folderName = folderName;
		}
	}

	/** Folder under the cache folder that holds the SDK's material. */
	private static final String ROOT_NAME = "yixia_ad";

	private static final DirMgmt INSTANCE = new DirMgmt();

	private volatile File root;

	private DirMgmt() {
	}

	public static DirMgmt getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the root of the working folders: under the external cache folder when there is one,
	 * else under the internal cache folder.
	 */
	public void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		File base = null;
		try {
			base = app.getExternalCacheDir();
		} catch (Exception e) {
			// no external storage
		}
		if (base == null) {
			base = app.getCacheDir();
		}
		root = new File(base, ROOT_NAME);
	}

	/**
	 * The absolute path of the folder for that kind of material (not created here).
	 *
	 * @throws IllegalStateException before {@link #init(Context)}
	 */
	public String getPath(WorkDir dir) {
		File r = root;
		if (r == null) {
			throw new IllegalStateException("DirMgmt.init(Context) has not been called");
		}
		return new File(r, dir.folderName).getAbsolutePath();
	}
}
