/*
 * Appends pipe-separated log lines to a file in a log directory. Once the file grows past 512 KB,
 * it is copied to a file named by the current milliseconds in the error or play log directory. The
 * order of calls is open, then writeEntry or writeUploadEntry, then closeAndRotate. The two
 * message constructors run that whole cycle at once, while the others leave it to the caller. The
 * static move methods send fixed cache files to the same upload directories whatever their size,
 * and CrashHandler calls them before reporting.
 */
package com.yixia.videoeditor.commom.log;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.plugin.ActivityTracker;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 错误日志记录
 */
public class FileLogger {
	/**
	 * Set by a constructor or on the first open, then kept, so the file stays fixed once chosen.
	 */
	private File logFile;
	private PrintWriter printWriter;
	private FileWriter writer;
	private String fileName;
	/**
	 * Static, so each constructor overwrites the directory for every instance; the constructors
	 * that do not open at once fix their file first, and FileLogger(String) uses the value set last.
	 */
	private static File logDir;
	/**
	 * Static guard that keeps a second rotation from starting while one is copying.
	 */
	private static boolean rotating;

	/**
	 * One-shot write of a single event line to log_event.log in the event cache directory.
	 */
	public FileLogger(String category, String message) {
		fileName = "log_event.log";
		FileLogger.logDir = ProxyApplication.getInstance().getEventLogCacheDir();
		if (!FileLogger.logDir.exists()) {
			// mkdir creates only the last path level, so the parent directory must already exist.
			FileLogger.logDir.mkdir();
		}
		open();
		writeEntry(category, message);
		closeAndRotate();
	}

	/**
	 * One-shot write, like the constructor above, but into a file and directory the caller
	 * chooses.
	 */
	public FileLogger(String fileName, File logDir, String category,
			String message) {
		this.fileName = fileName;
		FileLogger.logDir = logDir;
		if (!FileLogger.logDir.exists()) {
			FileLogger.logDir.mkdir();
		}
		open();
		writeEntry(category, message);
		closeAndRotate();
	}

	public FileLogger(File logDir, String fileName) {
		this.fileName = fileName;
		FileLogger.logDir = logDir;
		if (FileLogger.logDir != null && !FileLogger.logDir.exists()) {
			FileLogger.logDir.mkdir();
		}
		// The file is fixed now, so another logger made before open() cannot move it.
		logFile = new File(FileLogger.logDir, fileName);
	}

	/**
	 * open the log entry
	 */
	public void open() {
		try {
			// Only filled when still null, so a logger made by FileLogger(String) takes the static
			// directory as it stands at this moment.
			if (logFile == null) {
				logFile = new File(logDir, fileName);
			}
			// Opens in append mode, so earlier lines stay.
			writer = new FileWriter(logFile, true);
			printWriter = new PrintWriter(writer);
		} catch (Exception ex) {
			Logger2.logError("start", ex);
		}
	}

	/**
	 * write the log to file
	 * 
	 * @param category
	 *            the event type
	 * @param message
	 *            the category object
	 */
	public void writeEntry(String category, String message) {
		try {
			String suid_token = String.format("suid=%s&token=%s", UserManager
					.getInstance().getSuid(), UserManager.getInstance()
					.getToken());
			// Nine fields: time in seconds (e.g. 1234567 ms becomes 1234), version name, device
			// model, OS release, network type, IP address, suid/token, message, category.
			printWriter.println(String.format(
					"%s|%s|%s|%s|%s|%s|%s|%s|%s", System.currentTimeMillis()
							/ 1000
							+ "", ProxyApplication.getInstance().mVersionName,
					DeviceUtils.getDeviceModel(),
					DeviceUtils.getReleaseVersion(),
					NetworkUtils.getNetworkTypeName(ProxyApplication
							.getInstance()), NetworkUtils.getIPAddress(true),
					suid_token, message, category));
			// Flushed after every line, so entries reach the file even if the logger is never
			// closed.
			printWriter.flush();
		} catch (Exception ex) {
			Logger2.logError("log", ex);
		}
	}

	/**
	 * write the upload log to file
	 * 
	 * @param message
	 *            the log message
	 */
	public void writeUploadEntry(String message) {
		try {
			String suid_token = String.format("suid=%s&token=%s", UserManager
					.getInstance().getSuid(), UserManager.getInstance()
					.getToken());
			// The upload line adds both package names in brackets after the version, joins model
			// and release with a space, puts the literal "upload" before suid/token, and writes an
			// empty network type when there is no context.
			printWriter.println(String.format("%s|%s(sdk %s;%s)|%s %s|%s|%s|upload|%s|%s", System.currentTimeMillis()/1000 + "", ProxyApplication.getInstance().mVersionName, ActivityTracker.packageName, ActivityTracker.getAppPackageName(), DeviceUtils.getDeviceModel(), DeviceUtils.getReleaseVersion(), ProxyApplication.getContext()==null?"":NetworkUtils.getNetworkTypeName(ProxyApplication.getContext()), NetworkUtils.getIPAddress(true), suid_token, message));
			printWriter.flush();
		} catch (Exception ex) {
			Logger2.logError("log", ex);
		}
	}

	/**
	 * close the log entry
	 */
	public void closeAndRotate() {
		// The PrintWriter is closed first so its buffer is flushed before the underlying
		// FileWriter is closed.
		if (printWriter != null) {
			try {
				printWriter.flush();
				printWriter.close();
				printWriter = null;
			} catch (Exception ex) {
				Logger2.logError("stop", ex);
			}
		}

		if (writer != null) {
			try {
				writer.close();
				writer = null;
			} catch (IOException ex) {
				Logger2.logError("stop", ex);
			} catch (Exception ex) {
				Logger2.logError("stop", ex);
			}
		}

		// The limit is 512*1024 = 524288 bytes, so a file of exactly that size is not rotated.
		if (!rotating && logFile.exists() && logFile.length() > 512 * 1024) {
			rotating = true;
			String logFileName = String.valueOf(new Date().getTime());
			File rotationFile = null;
			// log_video.log rotates into the play directory and every other name into the error
			// directory.
			if (fileName != null && fileName.equalsIgnoreCase("log_video.log")) {
				rotationFile = new File(
						ProxyApplication.getInstance().getPlayLogDir(), logFileName);
			} else {
				rotationFile = new File(
						ProxyApplication.getInstance().getErrorLogDir(), logFileName);
			}
			// The original is deleted only after a successful copy, so a failed copy leaves the
			// file to be tried again on the next close.
			if (FileUtils.copyFile(logFile, rotationFile)) {
				logFile.delete();
			}
			rotating = false;
		}
	}

	/**
	 * Chooses log_video.log in the video cache directory but does not open it; the caller must
	 * call open.
	 */
	public FileLogger() {
		fileName = "log_video.log";
		FileLogger.logDir = ProxyApplication.getInstance().getVideoLogCacheDir();
		if (!FileLogger.logDir.exists()) {
			FileLogger.logDir.mkdir();
		}
		logFile = new File(FileLogger.logDir, fileName);
	}

	public FileLogger(String fileName) {
		this.fileName = fileName;
	}

	public static void moveUploadLog() {
		File src = new File(ProxyApplication.getInstance().getUploadLogCacheDir(),
				"log_upload.log");
		// A missing file reports length 0, so missing and empty files are both skipped.
		if (src != null && src.length() > 0) {
			String logFileName = String.valueOf(new Date().getTime());
			File dst = new File(ProxyApplication.getInstance().getUploadLogDir(),
					logFileName);
			if (FileUtils.copyFile(src, dst)) {
				src.delete();
			}
		}
	}

	public static void moveVideoLog() {
		File src = new File(ProxyApplication.getInstance().getVideoLogCacheDir(),
				"log_video.log");
		if (src != null && src.length() > 0) {
			String logFileName = String.valueOf(new Date().getTime());
			File dst = new File(ProxyApplication.getInstance().getPlayLogDir(),
					logFileName);
			// Same copy-then-delete rule as rotation, with the target named by the current
			// milliseconds.
			if (FileUtils.copyFile(src, dst)) {
				src.delete();
			}
		}
	}

	public static void moveEventLog() {
		File src = new File(ProxyApplication.getInstance().getEventLogCacheDir(),
				"log_event.log");
		if (src != null && src.length() > 0) {
			String logFileName = String.valueOf(new Date().getTime());
			File dst = new File(ProxyApplication.getInstance().getErrorLogDir(),
					logFileName);
			// Event logs land in the error directory that reportLocalErrorLog sends.
			if (FileUtils.copyFile(src, dst)) {
				src.delete();
			}
		}
	}
}
