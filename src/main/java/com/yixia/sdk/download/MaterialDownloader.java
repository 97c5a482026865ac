/*
 * Declares the material download API and provides the one shared instance, backed by
 * MaterialDownloaderImpl. Callers name a material type, a URL and a listener, and the type decides
 * both the cache folder and the extension of the stored file.
 */
package com.yixia.sdk.download;

import android.content.Context;

import com.yixia.util.DirMgmt;

/**
 * 素材下载器
 * 
 */
public abstract class MaterialDownloader {

	protected final String tag = "DownloadMaterial";

	/**
	 * label becomes the file name extension after the URL hash, and dir picks the DirMgmt work
	 * folder; for example, GIF stores under the GIF folder as the hash plus ".gif".
	 */
	public static enum MaterialType {
		IMG("img", DirMgmt.WorkDir.IMAGE),
		MEDIA("video", DirMgmt.WorkDir.MEDIA),
		GIF("gif", DirMgmt.WorkDir.GIF),
		OTHER("other", DirMgmt.WorkDir.OTHER);

		private String label;
		private DirMgmt.WorkDir dir;

		MaterialType(String label, DirMgmt.WorkDir dir) {
			this.label = label;
			this.dir = dir;
		}

		public String getLabel() {
			return label;
		}

		public DirMgmt.WorkDir getDir() {
			return dir;
		}
	}

	private static MaterialDownloader instance;

	public static MaterialDownloader getInstance() {
		if (instance == null) {
			synchronized (MaterialDownloader.class) {
				// Checked a second time under the class lock, so two threads that both saw null
				// create only one instance.
				if (instance == null) {
					instance = new MaterialDownloaderImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param ct
	 * @param cache_enable
	 *            是否使用本地缓存
	 */
	public abstract void init(Context ct, boolean cache_enable);

	public static interface DownloadListener2 {
		public void onDownloadFailed(DownloadHandler.DownloadError error);

		public void onDownloadSucceeded(DownloadHandler.DownloadSuccess success);
	}

	/**
	 * 下载素材（包括图片、GIF等资源）
	 */
	public abstract void download(MaterialType materialType, String url, DownloadListener2 listener);

	/**
	 * 下载图片素材
	 * 
	 * @param url
	 *            图片资源URL
	 * @param listener
	 *            下载回调监听器
	 */
	public abstract void downloadImage(String url, DownloadListener2 listener);

}
