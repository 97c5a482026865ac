/*
 * Extracts a zip file under a destination directory and returns the name of the last entry it
 * processed. Every entry is resolved to a canonical path first, and the whole extraction stops
 * with an IOException if an entry would land outside that directory.
 */
package com.yixia.videoeditor.commom.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	public static String unzip(String filepath, String desPath) throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(filepath));
		File baseDir = new File(desPath + File.separator);
		ZipEntry zipEntry;
		String szName = "";
		// szName keeps the last entry's name. For a directory it has the trailing separator
		// removed; an empty archive returns "".
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// strip the trailing separator from the folder name
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(desPath + File.separator + szName);
				// Canonical paths collapse "..". For example, an entry "../x" under "/data/out"
				// resolves to "/data/x", which closes the stream and throws.
				if (!isInside(baseDir, folder)) {
					inZip.close();
					throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
				}
				folder.mkdirs();
			} else {
				File file = new File(desPath + File.separator + szName);
				if (!isInside(baseDir, file)) {
					inZip.close();
					throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
				}
				// Parent folders are created here because file entries can come before their
				// directory entries, or have none at all.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// Existing files are overwritten by the stream that follows.
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				while ((len = inZip.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
		return szName;

	}

	/**
	 * Accepts the base itself or any path under it.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		// The trailing separator keeps siblings out: "/data/out2" does not start with
		// "/data/out/".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

}
