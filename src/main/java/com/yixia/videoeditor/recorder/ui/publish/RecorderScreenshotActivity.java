/*
 * Lets the user pick a cover from the video's frames. Each seek-bar move starts a background frame
 * grab and cancels the one before, and the last frame grabbed is kept for saving. durationMs,
 * frame and frameTask are shared between the UI thread and the grab task. durationMs may be filled
 * in by the task from the file's metadata when the record gives none.
 */
package com.yixia.videoeditor.recorder.ui.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.yixia.mprecord.base.MpRecordBaseActivity;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.widget.toast.ToastUtil;

import java.io.File;

/**
 * Takes the cover from a frame of the video ("extra_record"'s target path): a seek bar moves
 * through the video and shows its frame; OK writes that frame as the PNG beside the video and
 * finishes with RESULT_OK and "cover", the PNG's path.
 */
public class RecorderScreenshotActivity extends MpRecordBaseActivity {

    private ImageView previewView;
    private SeekBar seekBar;
    /**
     * The last frame shown. saveCover writes this one, which can lag the thumb while a grab is
     * still running.
     */
    private Bitmap frame;
    /**
     * Video length in milliseconds, used to map seek-bar progress to a time.
     */
    private long durationMs;
    private AsyncTask<Long, Void, Bitmap> frameTask;

    @Override
    protected void prepare() {
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recorder_screenshot;
    }

    @Override
    protected void initViews() {
        previewView = findView(R.id.screenshot_preview);
        seekBar = findView(R.id.screenshot_seek);
    }

    @Override
    protected void initData() {
        // record.duration is in seconds: for example, 12.5 gives 12500 ms.
        durationMs = (long) (record.duration * 1000);
        // Grabs the first frame at once so the preview isn't empty.
        showFrameAt(0);
    }

    @Override
    protected void initListeners() {
        titleLeftText.setOnClickListener(finishOnClick);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCover();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags start grabs; programmatic progress changes don't.
                if (fromUser) {
                    // Example: durationMs 12000 and progress 25 of max 100 give 3000 ms.
                    // Multiplying before dividing keeps precision in long arithmetic.
                    showFrameAt(durationMs * progress / bar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The release position is grabbed again, so the final frame matches where the
                // thumb stopped even if the drag's grabs were cancelled.
                showFrameAt(durationMs * bar.getProgress() / bar.getMax());
            }
        });
    }

    private void showFrameAt(long timeMs) {
        if (frameTask != null) {
            frameTask.cancel(false);
        }
        final String videoPath = record.targetPath;
        frameTask = new AsyncTask<Long, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Long... params) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    // When the record gave 0, the length is read from the file, and later seek
                    // moves use it.
                    if (durationMs <= 0) {
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        durationMs = duration != null ? Long.parseLong(duration) : 0;
                    }
                    // getFrameAtTime takes microseconds, hence ms × 1000. OPTION_CLOSEST_SYNC
                    // returns the nearest sync frame, which can differ from the exact time.
                    return retriever.getFrameAtTime(params[0] * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (RuntimeException e) {
                    return null;
                } finally {
                    // release has its own try so that a failure there does not replace the frame
                    // being returned.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        // nothing left to free
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null bitmap leaves both the preview and frame unchanged.
                if (isCancelled() || isFinishing() || bitmap == null) {
                    return;
                }
                frame = bitmap;
                previewView.setImageBitmap(bitmap);
            }
        };
        frameTask.execute(timeMs);
    }

    private void saveCover() {
        // Without a grabbed frame or a video path there is nothing to save, so the toast is shown
        // and the screen stays open.
        if (frame == null || record.targetPath == null) {
            ToastUtil.showShortText("\u83b7\u53d6\u5931\u8d25\uff01");
            return;
        }
        // The cover sits beside the video: ".../a.mp4" becomes ".../a.png".
        String coverPath = record.targetPath.replace(".mp4", ".png");
        // A failed write shows the same toast and keeps the screen open.
        if (!ImageLoader.saveBitmap(new File(coverPath), frame)) {
            ToastUtil.showShortText("\u83b7\u53d6\u5931\u8d25\uff01");
            return;
        }
        Intent data = new Intent();
        data.putExtra("cover", coverPath);
        setResult(RESULT_OK, data);
        finish();
    }
}
