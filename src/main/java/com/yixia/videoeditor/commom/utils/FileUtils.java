/*
 * Static file helpers over java.io.File. They cover existence checks, path joining and name
 * extraction, the app's storage folders (external storage preferred), recursive size and delete,
 * and a streamed copy. Null or empty paths count as nothing there and give false, 0 or "" rather
 * than throwing. Md5Utils turns cache keys and nameless URLs into file names.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file helpers: existence checks, copies, deletes, sizes and the app's own folders.
 */
public class FileUtils {

	private FileUtils() {
	}

	// ---------------------------------------------------------------- checks

	/** Whether a file or folder exists at the path. A null or empty path does not exist. */
	public static boolean fileExists(String path) {
		return StringUtils.isNotEmpty(path) && new File(path).exists();
	}

	/** Same as {@link #fileExists(String)}. */
	public static boolean exists(String path) {
		return fileExists(path);
	}

	/** Same as {@link #fileExists(String)}. */
	public static boolean isFileExists(String path) {
		return fileExists(path);
	}

	/** Whether the file (or folder) exists. */
	public static boolean checkFile(File file) {
		return file != null && file.exists();
	}

	// ---------------------------------------------------------------- paths and names

	/** Joins path parts with the file separator, without doubling separators at the joints. */
	public static String joinPath(String[] parts) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (String part : parts) {
				// Null and empty parts are skipped, so they never add a separator.
				if (part == null || part.length() == 0) {
					continue;
				}
				// The first non-empty part is taken whole, so a leading separator (an absolute
				// path) is kept.
				if (sb.length() == 0) {
					sb.append(part);
					continue;
				}
				// There are three joint cases: a separator on both sides drops one, a separator on
				// one side is kept as is, and none on either side adds one. With '/', {"a/", "/b",
				// "c"} gives "a/" then "a/b" then "a/b/c".
				boolean endsWithSep = sb.charAt(sb.length() - 1) == File.separatorChar;
				boolean startsWithSep = part.charAt(0) == File.separatorChar;
				if (endsWithSep && startsWithSep) {
					sb.append(part.substring(1));
				} else if (endsWithSep || startsWithSep) {
					sb.append(part);
				} else {
					sb.append(File.separatorChar).append(part);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The file name at the end of a URL or path, without query or fragment: "http://h/v/a.mp4?x=1"
	 * gives "a.mp4". When the URL ends without a name, its MD5 names the file instead.
	 */
	public static String getFileName(String url) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		String path = url;
		try {
			// For a URL with a scheme only the path is kept, dropping host, query and fragment. A
			// plain path has no scheme and stays whole.
			Uri uri = Uri.parse(url);
			if (uri.getScheme() != null && uri.getPath() != null) {
				path = uri.getPath();
			}
		} catch (Exception e) {
			// treat it as a plain path
		}
		// Cuts any query or fragment still left, as in a plain path that Uri did not split.
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		// lastIndexOf gives -1 when there is no '/', so +1 takes the whole string. A trailing '/'
		// leaves an empty name.
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : Md5Utils.md5(url);
	}

	/** A safe file name for a cache key: the key's MD5. */
	public static String getCacheFileName(String key) {
		return Md5Utils.md5(key);
	}

	/**
	 * A folder name for a cache key, relative to a cache root: the key's MD5, or "" (the root
	 * itself) for an empty key.
	 */
	public static String getCacheDirName(String key) {
		return StringUtils.isEmpty(key) ? "" : Md5Utils.md5(key);
	}

	/**
	 * The app's folder of that name for kept files: under the external files folder when there is
	 * one, else under the internal files folder. The folder is not created here.
	 */
	public static File getDirectory(Context context, String name) {
		File base = null;
		try {
			// An exception here and a null result both fall back to the internal files folder.
			base = context.getExternalFilesDir(null);
		} catch (Exception e) {
			// no external storage
		}
		if (base == null) {
			base = context.getFilesDir();
		}
		return new File(base, name);
	}

	/**
	 * The app's cache folder of that name: under the external cache folder when there is one, else
	 * under the internal cache folder. The folder is not created here.
	 */
	public static File getCacheDir(Context context, String name) {
		File base = null;
		try {
			base = context.getExternalCacheDir();
		} catch (Exception e) {
			// no external storage
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, name);
	}

	/** Makes sure the folder that will hold the file exists. */
	public static boolean prepareFile(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		File parent = new File(path).getParentFile();
		// True when there is no parent (a bare name), when the parent already exists, or when
		// mkdirs made it; false only when mkdirs fails.
		return parent == null || parent.exists() || parent.mkdirs();
	}

	// ---------------------------------------------------------------- sizes

	/** Size in bytes of a file, or of everything inside a folder; 0 when nothing is there. */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0L;
		}
		// A file gives its length; a folder sums its children recursively, and an empty folder
		// gives 0.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0L;
		File[] children = file.listFiles();
		// listFiles gives null for an unreadable folder, which counts as empty.
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** Size in bytes of the file or folder at the path. */
	public static long getFileSize(String path) {
		return StringUtils.isEmpty(path) ? 0L : getFileSize(new File(path));
	}

	// ---------------------------------------------------------------- copy

	/**
	 * Copies a file, replacing the target and creating its folder. Returns whether the whole file
	 * was copied; a partly written target is removed.
	 */
	public static boolean copyFile(File src, File dst) {
		if (src == null || dst == null || !src.isFile()) {
			return false;
		}
		// The parent is created here. If mkdirs fails, opening the output throws and the method
		// gives false.
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// FileOutputStream truncates an existing target, so the copy replaces it.
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			// The output is closed first so the partial file can be deleted, and set to null so
			// finally does not close it again.
			closeQuietly(out);
			out = null;
			dst.delete();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/** {@link #copyFile(File, File)} on paths. */
	public static boolean copyFile(String src, String dst) {
		if (StringUtils.isEmpty(src) || StringUtils.isEmpty(dst)) {
			return false;
		}
		return copyFile(new File(src), new File(dst));
	}

	/** Closes c (when not null), ignoring a failure to close. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	// ---------------------------------------------------------------- delete

	/**
	 * Deletes whatever is at the file: a plain file, or a folder with all its contents (the theme
	 * folder is removed this way). Returns whether something was deleted.
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Folders go through deleteDirectory, which empties them first because File.delete only
		// removes an empty folder.
		return file.isDirectory() ? deleteDirectory(file) : file.delete();
	}

	/** {@link #deleteFile(File)} on a path. */
	public static boolean deleteFile(String path) {
		return StringUtils.isNotEmpty(path) && deleteFile(new File(path));
	}

	/**
	 * Deletes a folder with everything in it. Returns whether the folder is gone; a path that is
	 * not a folder is left alone and gives false.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// The results of the child deletes are ignored. If any child stays, the final
					// dir.delete fails and the method gives false.
					deleteDirectory(child);
				} else {
					child.delete();
				}
			}
		}
		return dir.delete();
	}

	/** {@link #deleteDirectory(File)} on a path. */
	public static boolean deleteDirectory(String path) {
		return StringUtils.isNotEmpty(path) && deleteDirectory(new File(path));
	}

	/** Same as {@link #deleteFile(File)}: a file, or a folder with its contents. */
	public static boolean deleteDir(File file) {
		return deleteFile(file);
	}
}
