/*
 * onCreate decodes a downsampled bitmap and hands it to CropView. CropView keeps the frame in view
 * coordinates and a bitmap-to-view matrix. save asks it for the frame in bitmap pixels, cuts that
 * region, optionally rescales it and overwrites the input file. The result has at most the decoded
 * resolution, not the file's own. A missing file, an empty crop or a write error all finish with
 * RESULT_CANCELED.
 */
package com.videoeditor.cropmageview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yixia.videoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen for a picture file. The intent names the file ("image-path") and the shape of the
 * crop ("aspectX" / "aspectY", e.g. 1 and 1 for a square). The picture is shown fitted to the
 * screen with a crop frame over it: dragging inside the frame moves it, dragging its lower right
 * corner resizes it (keeping the aspect). Save writes the cropped part back over the same file as
 * a JPEG and returns RESULT_OK with "image-path"; Discard or back returns RESULT_CANCELED.
 * "scale" / "scaleUpIfNeeded": when true, a crop smaller than "outputX" x "outputY" (when given) is
 * scaled to that size.
 */
public class CropImage extends Activity implements View.OnClickListener {

    /**
     * Used both as the input extra and as the result extra, which carries the same path back.
     */
    public static final String EXTRA_IMAGE_PATH = "image-path";

    /** Longest side of the picture kept in memory while cropping. */
    private static final int MAX_SIDE = 1280;

    private String imagePath;
    private Bitmap bitmap;
    private CropView cropView;
    private int aspectX;
    private int aspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        // 0 for either extra means a free crop, because CropView ignores the aspect unless both
        // parts are positive.
        aspectX = intent.getIntExtra("aspectX", 0);
        aspectY = intent.getIntExtra("aspectY", 0);
        // A null path skips decoding, and decodeFile gives null for an unreadable picture; both
        // end the activity at once.
        bitmap = imagePath == null ? null : decode(imagePath);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap, aspectX, aspectY);
        FrameLayout container = (FrameLayout) findViewById(R.id.crop_container);
        container.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.crop_discard).setOnClickListener(this);
        findViewById(R.id.crop_save).setOnClickListener(this);
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // The sample doubles until both sides fit MAX_SIDE; e.g. 4000 x 3000 goes 1, 2, 4 and
        // decodes at 1000 x 750.
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        // Only the save and discard buttons use this listener, so any other id here is discard.
        if (v.getId() == R.id.crop_save) {
            save();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void save() {
        Rect crop = cropView.getCropInBitmap();
        // A frame lying wholly outside the bitmap comes back empty; cancelling then avoids calling
        // createBitmap with a zero size, which throws.
        if (crop.width() <= 0 || crop.height() <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        Intent intent = getIntent();
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        // With neither extra set, scale is true and scaleUpIfNeeded false, so only a crop larger
        // than the output in both sides is shrunk.
        boolean scale = intent.getBooleanExtra("scale", true);
        boolean scaleUp = intent.getBooleanExtra("scaleUpIfNeeded", false);
        // Needs both output sides. With 200 x 200, a 500 x 400 crop is scaled to 200 x 200 even
        // though the shape changes, while a 150 x 400 crop stays as it is unless scaleUp is set.
        if (scale && outputX > 0 && outputY > 0
                && (scaleUp || (cropped.getWidth() > outputX && cropped.getHeight() > outputY))) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(imagePath));
            // Always written as a JPEG at quality 90, replacing the input file whatever its format
            // was.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_IMAGE_PATH, imagePath);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The picture fitted into the view with a movable, resizable crop frame over it. */
    static class CropView extends View {

        /**
         * HANDLE is the touch distance, in view pixels, around the lower right corner that starts
         * a resize; MIN_SIDE is the smallest frame side a resize allows.
         */
        private static final float HANDLE = 48f;
        private static final float MIN_SIDE = 64f;

        private final Bitmap bitmap;
        private final float aspect;
        /**
         * Maps bitmap pixels to view pixels: a uniform scale, then a shift onto the centred
         * imageRect.
         */
        private final Matrix matrix = new Matrix();
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX;
        private float lastY;
        private int mode; // 0 none, 1 move, 2 resize

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            this.aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0f;
            dimPaint.setColor(0x99000000);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3f);
            framePaint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The smaller ratio fits the whole picture. e.g. a 1000 x 750 bitmap in a 1080 x 1920
            // view gets scale 1.08 and is drawn 1080 x 810 with its top at 555.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float dw = bitmap.getWidth() * scale;
            float dh = bitmap.getHeight() * scale;
            imageRect.set((w - dw) / 2f, (h - dh) / 2f, (w + dw) / 2f, (h + dh) / 2f);
            matrix.setScale(scale, scale);
            matrix.postTranslate(imageRect.left, imageRect.top);
            // Start with the largest frame of the wanted shape, centred, at 80% of the picture.
            float fw = imageRect.width() * 0.8f;
            float fh = imageRect.height() * 0.8f;
            if (aspect > 0) {
                // The side that is too long for the aspect is cut: from 864 x 648 with aspect 1,
                // the width drops to 648.
                if (fw / fh > aspect) {
                    fw = fh * aspect;
                } else {
                    fh = fw / aspect;
                }
            }
            // The frame is rebuilt on every size change, so any resize of the view resets it to
            // this starting frame.
            frame.set(imageRect.centerX() - fw / 2f, imageRect.centerY() - fh / 2f,
                    imageRect.centerX() + fw / 2f, imageRect.centerY() + fh / 2f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The picture is drawn first, then four dim bands inside imageRect around the frame,
            // then the outline, so only the frame area stays undimmed.
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, dimPaint);
            canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, dimPaint);
            canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, dimPaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The corner is tested first, so a touch near it resizes even inside the
                    // frame; the handle area also reaches HANDLE pixels outside the frame.
                    if (Math.abs(x - frame.right) < HANDLE && Math.abs(y - frame.bottom) < HANDLE) {
                        mode = 2;
                    } else if (frame.contains(x, y)) {
                        mode = 1;
                    } else {
                        mode = 0;
                    }
                    lastX = x;
                    lastY = y;
                    // Returning true for every DOWN, even outside the frame, keeps the following
                    // MOVE and UP events coming to this view.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the previous event, not from the DOWN point, so
                    // each move adds a small step.
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (mode == 1) {
                        move(dx, dy);
                    } else if (mode == 2) {
                        resize(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                default:
                    mode = 0;
                    return true;
            }
        }

        private void move(float dx, float dy) {
            // Clamps the step so the frame stays inside imageRect; e.g. with 10 px free to the
            // left, dx -30 becomes -10.
            dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
            dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
            frame.offset(dx, dy);
        }

        private void resize(float dx, float dy) {
            // Only the right and bottom edges move. The width is capped at the space left to
            // imageRect's right edge and raised to at least MIN_SIDE; the height likewise.
            float w = Math.max(MIN_SIDE, Math.min(frame.width() + dx, imageRect.right - frame.left));
            float h = Math.max(MIN_SIDE, Math.min(frame.height() + dy, imageRect.bottom - frame.top));
            if (aspect > 0) {
                // With an aspect set, the longer side is cut back to match it; e.g. w 300, h 200
                // and aspect 1 give 200 x 200.
                if (w / h > aspect) {
                    w = h * aspect;
                } else {
                    h = w / aspect;
                }
            }
            frame.right = frame.left + w;
            frame.bottom = frame.top + h;
        }

        /** The frame in the picture's own pixels. */
        Rect getCropInBitmap() {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF mapped = new RectF(frame);
            inverse.mapRect(mapped);
            // Rounding can push an edge past the bitmap, e.g. 1000.6 becomes 1001 on a
            // 1000-pixel-wide bitmap, and the intersect then clips it back.
            Rect crop = new Rect(Math.round(mapped.left), Math.round(mapped.top), Math.round(mapped.right),
                    Math.round(mapped.bottom));
            // intersect returns false and leaves crop unchanged when there is no overlap, so
            // setEmpty produces the zero-size rect that save checks for.
            if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                crop.setEmpty();
            }
            return crop;
        }
    }
}
