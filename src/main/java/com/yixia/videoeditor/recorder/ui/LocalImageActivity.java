/*
 * Returns a cover picture for a video. onCreate checks the target path and opens the system
 * picker; onActivityResult gets the picked Uri, and a background task decodes it and writes it to
 * that path. The task's outcome alone decides RESULT_OK or RESULT_CANCELED, and the activity
 * finishes in every case. The caller must pass a writable "path".
 */
package com.yixia.videoeditor.recorder.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;

import java.io.File;
import java.io.InputStream;

/**
 * Takes the video's cover from the gallery: opens the picture picker and writes the picked
 * picture as a PNG to the intent's "path" (beside the video), then finishes with RESULT_OK; a
 * cancelled pick or an unreadable picture finishes with RESULT_CANCELED.
 */
public class LocalImageActivity extends BaseActivity {

    private static final int REQUEST_PICK = 1;

    private String targetPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetPath = getIntent().getStringExtra("path");
        // Without a target there is nowhere to save, so the activity ends before showing the
        // picker.
        if (StringUtils.isEmpty(targetPath)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Skipped on recreation so a second picker never opens; the pick result still reaches the
        // recreated activity, whose targetPath is read again from the intent.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // Cancelled picks and results without a Uri give the caller RESULT_CANCELED.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Uri picture = data.getData();
        // Decoding and writing the picture happen off the main thread; finish waits for them in
        // onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return savePicture(picture);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                setResult(saved ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }.execute();
    }

    private boolean savePicture(Uri picture) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(picture);
            Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
            // False when the stream cannot be opened or decoded, or when saveBitmap reports a
            // failure.
            return bitmap != null && ImageLoader.saveBitmap(new File(targetPath), bitmap);
        } catch (Exception e) {
            return false;
        } finally {
            // The stream is closed on every path, and errors while closing are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
