/*
 * Looks up the upload-queue row whose _data equals the video path through the uploader's
 * ContentProvider and reports 1 when either topic column is non-empty.
 */
package com.yixia.videoeditor.recorder.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.yixia.upload.provider.UploaderProvider;
import com.yixia.videoeditor.VideoApplication;

/**
 * Tells whether an uploaded video was published under a topic, from its row in the upload queue.
 */
public class TopicChecker {

    /**
     * 1 when the upload of videoPath carries a topic (its own or its theme's), 0 when it carries none
     * or there is no such upload.
     */
    public int checkTopic(String videoPath) {
        if (TextUtils.isEmpty(videoPath) || VideoApplication.getAppContext() == null) {
            return 0;
        }
        ContentResolver resolver = VideoApplication.getAppContext().getContentResolver();
        // Columns are read by index below: 0 is upload_topic, 1 is upload_theme_topic.
        Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, new String[] { "upload_topic", "upload_theme_topic" },
                "_data=?", new String[] { videoPath }, null);
        // The provider can return null, which is treated as no upload.
        if (cursor == null) {
            return 0;
        }
        try {
            // Only the first matching row counts; a path that appears twice is judged by whichever
            // row the provider returns first.
            if (cursor.moveToFirst() && (!TextUtils.isEmpty(cursor.getString(0)) || !TextUtils.isEmpty(cursor.getString(1)))) {
                return 1;
            }
            return 0;
        } finally {
            // Closed in finally so the cursor is released on both return paths.
            cursor.close();
        }
    }
}
