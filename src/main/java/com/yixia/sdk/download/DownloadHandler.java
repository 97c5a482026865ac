/*
 * Turns the HTTP client's callbacks for one material download into a single success or failure
 * result and hands it to onDownloadFailed or onDownloadSucceeded. Results are posted through an
 * Android Handler created in the constructor, so they run on the thread that built this object,
 * provided that thread had a Looper. On success the downloaded file is moved to the cache file's
 * final path. Network, protocol and disk problems become a DownloadError carrying the URL, a code,
 * a message and the time used.
 */
package com.yixia.sdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yixia.http.XHttpHandler;
import com.yixia.http.XHttpRequest;
import com.yixia.http.XHttpResponse;
import com.yixia.sdk.download.MaterialDownloaderImpl.CacheFile;
import com.yixia.util.Logger;

import java.io.File;

/**
 * 类描述：下载处理器
 */
public abstract class DownloadHandler extends XHttpHandler implements Handler.Callback {

	private final int MSG_START = 0;
	private final int MSG_SUCCESS = 1;
	private final int MSG_FAILURE = 2;

	private Handler handler;

	CacheFile cacheFile;

	public DownloadHandler(CacheFile cacheFile) {
		super();

		// Handler(this) needs a Looper on the current thread; without one, handler stays null, the
		// send methods post nothing, and neither abstract callback is called.
		if (Looper.myLooper() != null) {
			handler = new Handler(this);
		}

		this.cacheFile = cacheFile;

	}

	private void sendError(DownloadError error) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_FAILURE, error));
		}
	}

	private void sendSuccess(DownloadSuccess success) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, success));
		}
	}

	public abstract void onDownloadFailed(DownloadError error);

	public abstract void onDownloadSucceeded(DownloadSuccess success);

	void log(String msg) {
		Logger.d(TAG, msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the Looper thread: MSG_START only logs the URL carried in obj, while the other
		// two cases cast obj back to the object posted by sendSuccess or sendError; returning true
		// marks every message as handled.
		switch (msg.what) {
		case MSG_START:
			log((String) msg.obj);
			break;
		case MSG_SUCCESS:
			onDownloadSucceeded((DownloadSuccess) msg.obj);
			break;
		case MSG_FAILURE:
			onDownloadFailed((DownloadError) msg.obj);
			break;
		}
		return true;
	}

	@Override
	public void onError(XHttpRequest request, String error) {
		// Transport failures report ERROR_CODE_NETWORK; there is no response here, so a fixed
		// value is passed as timeUsed.
		sendError(DownloadError.create(request.getUrlString(), DownloadError.ERROR_CODE_NETWORK, error,
				Long.parseLong("499")));
		Logger.e(TAG, "load material: " + request.getUrlString() + " failed, msg: "
				+ error);
	}

	@Override
	public void onFailed(XHttpRequest request, XHttpResponse response) {
		sendError(DownloadError.create(request.getUrlString(), DownloadError.ERROR_CODE_PROTOCOL, response.getMsg(),
				response.getTimeUsed()));
		Logger.d(TAG, "load material: " + request.getUrlString() + " failed, msg: "
				+ response.getMsg());
	}

	@Override
	public void onRetry(XHttpRequest request, String error) {
		Logger.d(TAG, "load material: " + request.getUrlString() + " failed, msg: " + error
				+ ", will retry later.");
	}

	@Override
	public void onStart(XHttpRequest request) {
		super.onStart(request);

		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_START, request.getUrlString()));
		}
	}

	@Override
	public void onSuccess(XHttpRequest request, XHttpResponse response) {

		try {

			// The client's downloaded file is renamed onto the cache path; File.renameTo returns
			// false rather than throwing on most failures, so both its result and the target's
			// existence are checked before success is reported.
			File source = new File(response.getLocalFile());
			File target = new File(cacheFile.getFilePath());

			if (source.renameTo(target) && target.exists()) {
				sendSuccess(DownloadSuccess.create(request.getUrlString(), target.getAbsolutePath(),
						response.getTimeUsed()));
				Logger.d(TAG, "success: load material: " + request.getUrlString()
						+ ", time used: " + response.getTimeUsed() + "ms");
			} else {
				sendError(DownloadError.create(request.getUrlString(), DownloadError.ERROR_CODE_DISK, "rename file failed.",
						response.getTimeUsed()));
				Logger.d(TAG, "rename file failed.");
			}
		} catch (Exception e) {
			// Anything thrown above, for example by a null local path in the File constructor, is
			// reported as a disk error instead of escaping into the HTTP client.
			sendError(DownloadError.create(request.getUrlString(), DownloadError.ERROR_CODE_DISK, e.getMessage(),
					response.getTimeUsed()));
			Logger.e(TAG, "load material: " + request.getUrlString() + " failed", e);

		}
	}

	/**
	 * Immutable failure result; code is one of the ERROR_CODE constants, and timeUsed is -1 when
	 * download threw before any request was made.
	 */
	public static class DownloadError {
		/**
		 * 网络问题
		 */
		static final int ERROR_CODE_NETWORK = 100;
		/**
		 * 协议问题
		 */
		static final int ERROR_CODE_PROTOCOL = 101;
		/**
		 * 磁盘IO问题
		 */
		static final int ERROR_CODE_DISK = 102;
		/**
		 * 未知问题
		 */
		static final int ERROR_CODE_EXCEPTION = 103;

		public final String url;
		public final int code;
		public final String message;
		public final long timeUsed;

		/**
		 * 请使用 {@link #create(String, int, String, long)} 进行对象的创建
		 */
		DownloadError(String url, int code, String message, long timeUsed) {
			this.url = url;
			this.code = code;
			this.message = message;
			this.timeUsed = timeUsed;
		}

		public static DownloadError create(String url, int code, String message, long timeUsed) {
			return new DownloadError(url, code, message, timeUsed);
		}
	}

	/**
	 * Immutable success result; localPath is the absolute path of the cached file, and timeUsed is
	 * 0 when the file came from the cache without a request.
	 */
	public static class DownloadSuccess {
		public final String url;
		public final String localPath;
		public final long timeUsed;

		/**
		 * 请使用 {@link #create(String, String, long)} 进行对象的创建
		 */
		DownloadSuccess(String url, String localPath, long timeUsed) {
			this.url = url;
			this.localPath = localPath;
			this.timeUsed = timeUsed;
		}

		public static DownloadSuccess create(String url, String localPath, long timeUsed) {
			return new DownloadSuccess(url, localPath, timeUsed);
		}
	}

}
