/*
 * An ImageView that shows an image decoded from a file path. Once the view has a size, the image
 * is downsampled to that size; before layout it is decoded at full size. The path is kept only
 * after a successful decode, so re-attaching the view decodes it again, and detaching recycles the
 * bitmap to free its memory.
 */
package com.yixia.mprecord.publish.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;

/**
 * 发布的预览图片
 */
public class MpRecoredPublishImageView extends ImageView {
    private String imagePath;
    private Bitmap bitmap;

    public MpRecoredPublishImageView(Context context) {
        super(context);
    }

    public MpRecoredPublishImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置图片路径
     */
    public void setImagePath(String imagePath) {
        // Any earlier bitmap is recycled first, so a failed or empty path leaves the view empty,
        // and imagePath keeps its previous value.
        releaseBitmap();
        if (StringUtils.isNotEmpty(imagePath)) {
            try {
                // Width and height are still zero before the first layout, so the sampled decode
                // is used only once the view has been measured.
                if (getWidth() > 0 && getHeight() > 0) {
                    bitmap = ImageLoader.decodeSampledBitmap(imagePath, getWidth(),
                            getHeight());
                } else {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }
                // The path is stored only when decoding produced a usable bitmap. A null result
                // leaves the view empty and keeps the old path.
                if (bitmap != null && !bitmap.isRecycled()) {
                    this.imagePath = imagePath;
                    setImageBitmap(bitmap);
                }

            } catch (OutOfMemoryError e) {
                Logger2.logStackTrace(e);
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A remembered path is decoded again here because onDetachedFromWindow recycled the
        // bitmap, but imagePath was kept.
        if (StringUtils.isNotEmpty(imagePath)) {
            setImagePath(imagePath);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching frees the decoded pixels right away. Re-attaching restores them through
        // onAttachedToWindow.
        releaseBitmap();
    }

    /**
     * 释放图片
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                // The view lets go of the bitmap first, as drawing a recycled one fails.
                setImageDrawable(null);
                bitmap.recycle();
            }
            bitmap = null;
        }
    }
}
