/*
 * Downloads materials over a shared HTTP client into per-type cache folders, naming each file by
 * the MD5 of its URL. download first returns a cached file when caching is on. Otherwise it either
 * queues the listener behind a download already running for the same temp path, or starts a new
 * request whose DownloadHandler dispatches the result to every queued listener through
 * pendingCallbacks. Cache hits and exceptions are reported on the calling thread before download
 * returns.
 */
package com.yixia.sdk.download;

import android.content.Context;

import com.yixia.cipher.MD5;
import com.yixia.http.XHttp;
import com.yixia.http.XHttpClient;
import com.yixia.sdk.download.DownloadHandler.DownloadError;
import com.yixia.sdk.download.DownloadHandler.DownloadSuccess;
import com.yixia.util.DirMgmt;
import com.yixia.util.FileUtil;
import com.yixia.util.Logger;

import java.io.File;

/**
 * MaterialDownloader实现类
 * 
 */
class MaterialDownloaderImpl extends MaterialDownloader {

	private XHttpClient httpClient;

	/**
	 * Stays false until init is called with true, so the cache is not checked before then.
	 */
	private boolean cacheEnabled = false;

	/**
	 * Keyed by CacheFile.getTempPath, so the same URL requested as two different types lands in
	 * different folders and is downloaded twice.
	 */
	private DownloadCallbacks pendingCallbacks = new DownloadCallbacks();

	MaterialDownloaderImpl() {
		super();

		this.httpClient = XHttp.newHttpClient(2);

	}

	/**
	 * 创建缓存文件对象
	 */
	private CacheFile createCacheFile(MaterialType type, String url) {
		String hash = MD5.md5Encode(url);
		String dir = DirMgmt.getInstance().getPath(type.getDir());
		// For MaterialType.IMG, the name is the hash followed by ".img", placed in the IMAGE work
		// folder.
		String fileName = hash + "." + type.getLabel();
		return new CacheFile(dir, fileName, hash);
	}

	@Override
	public void init(Context ct, boolean cache_enable) {
		this.cacheEnabled = cache_enable;
	}

	@Override
	public void download(final MaterialType materialType, final String url, final DownloadListener2 listener) {

		try {

			final CacheFile cacheFile = createCacheFile(materialType, url);

			if (cacheEnabled) {
				/* 获取本地缓存文件 */
				File cache = new File(cacheFile.getFilePath());

				/* 如果本地缓存文件存在，则直接返回该文件路径 */
				if (cacheFile.existsFile(cache)) {
					// A cache hit bypasses pendingCallbacks and reports timeUsed 0.
					listener.onDownloadSucceeded(DownloadSuccess.create(url, cache.getAbsolutePath(), 0l));
					Logger.d(tag, "success: load material: " + url + ". msg: cache found.");
					return;
				}
			}

			// A second request joins the running download only when listeners are still queued;
			// otherwise a new request is started.
			if (pendingCallbacks.containsKey(cacheFile.getTempPath())) {
				/* 若未下载完成，则其他调用按次序暂存 */
				Logger.d(tag, "failed: load material: " + url + ". msg: download not completed.");
				pendingCallbacks.addListener(cacheFile.getTempPath(), listener);
			} else {
				// The listener is registered before the request starts, so the dispatch for this
				// key finds it among the queued listeners.
				pendingCallbacks.addListener(cacheFile.getTempPath(), listener);
				httpClient.get(url, cacheFile.dir, cacheFile.hash, false,
				new DownloadHandler(cacheFile) {
					@Override
					public void onDownloadFailed(DownloadError error) {
						pendingCallbacks.dispatchError(cacheFile.getTempPath(), error);
					}

					@Override
					public void onDownloadSucceeded(DownloadSuccess success) {
						pendingCallbacks.dispatchSuccess(cacheFile.getTempPath(), success);
					}
				});
			}

		} catch (Exception e) {
			// Failures before any request, such as hashing or folder setup throwing, go straight
			// to this caller's listener with ERROR_CODE_EXCEPTION and timeUsed -1; other queued
			// listeners are not told.
			listener.onDownloadFailed(DownloadError.create(url, DownloadError.ERROR_CODE_EXCEPTION, e.getMessage(), -1l));
			Logger.e(tag, "load material: " + url + " failed", e);
		}

	}

	@Override
	public void downloadImage(String url, DownloadListener2 listener) {
		download(MaterialType.IMG, url, listener);
	}

	/**
	 * 类描述：缓存文件
	 */
	class CacheFile {

		private String dir;
		private String hash;
		private String fileName;

		/**
		 * Building a CacheFile also creates its directory through setDirectory.
		 */
		CacheFile(String directory, String fileName, String hash) {
			setDirectory(directory);
			this.fileName = fileName;
			this.hash = hash;
		}

		private void setDirectory(String dir) {
			this.dir = dir;
			/* 创建文件夹 */
			FileUtil.makeDirs(this.dir);
		}

		String getFilePath() {
			return dir + "/" + fileName;
		}

		boolean existsFile(File file) {
			try {
				return file.exists();
			} catch (Exception e) {
			}
			return false;
		}

		boolean existsPath(String path) {
			try {
				File file = new File(path);
				return file.exists();
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * 获取未下载完成的临时文件路径
		 */
		String getTempPath() {
			// This is the dir plus hash with no type extension, the key shared by all requests for
			// one URL and type; the HTTP client is given the same dir and hash.
			return dir + "/" + hash;
		}
	}

}
