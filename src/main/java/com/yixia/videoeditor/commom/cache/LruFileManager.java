/*
 * Tracks files on disk by path, each weighed by its size in bytes, in an LRU cache capped at 256
 * MB, and deletes the files of entries evicted to stay under that cap. addFile and addDirectory
 * put paths in; LruCache then calls sizeOf to weigh entries and entryRemoved when one leaves, and
 * these hand off to the protected hooks entrySize and deleteEvictedFile.
 */
package com.yixia.videoeditor.commom.cache;

import android.support.v4.util.LruCache;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.FileUtils;

import java.io.File;

/**
 * 缓存管理
 **/
public class LruFileManager extends LruCache<String, Long> {

    //control in 256M
    private static final int MAX_CACHE_SIZE = 256 * 1024 * 1024;

    public LruFileManager() {
        super(MAX_CACHE_SIZE);
    }

    //each entry counts with its file size
    @Override
    protected int sizeOf(String key, Long value) {
        // The cap is compared with the sum of these byte sizes: with three 100 MB files, the third
        // put brings the total to 300 MB, so the least recently used path is evicted and its file
        // deleted.
        return entrySize(key, value);
    }


    protected int entrySize(String key, Long value) {
        return value.intValue();
    }


    @Override protected void entryRemoved(boolean evicted, String key, Long oldValue, Long newValue) {
        deleteEvictedFile(evicted, key, oldValue, newValue);
    }

    protected void deleteEvictedFile(boolean evicted, String key, Long oldValue, Long newValue) {
        // Only evictions delete. Re-putting a path or calling remove also reaches this hook, with
        // evicted false, and leaves the file on disk.
        if (evicted) {
            FileUtils.deleteFile(key);
            // A key may be a plain file or a folder, so both deletions are attempted.
            FileUtils.deleteDirectory(key); //删除文件夹
        }
    }


    public void addFile(File f) {
        try {
            if (f != null && f.exists()) {
                put(f.getPath(), FileUtils.getFileSize(f));
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    public void addDirectory(File dic) {
        try {
            if (dic != null && dic.isDirectory() && dic.exists() && dic.canRead()) {
                File[] files = dic.listFiles();
                if(files != null){
                    for (File file : files) {
                        // Each direct child, file or subdirectory, becomes its own entry; the
                        // directory itself is not one. If one child fails, the children already
                        // put stay in the cache.
                        put(file.getPath(), FileUtils.getFileSize(file));
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }
}
