/*
 * Plain stand-in for the RePlugin class com.qihoo360.replugin.utils.FileUtils (RePlugin is not served
 * by any registry); only forceDelete, which the project uses.
 */
package com.qihoo360.replugin.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @throws FileNotFoundException when it does not exist
     * @throws IOException           when something cannot be deleted
     */
    public static void forceDelete(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("File does not exist: " + file);
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                throw new IOException("Failed to list contents of " + file);
            }
            for (File child : children) {
                forceDelete(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }
}
