/*
 * A TextureView whose measured size always comes from customWidth and customHeight, which setWidth
 * and setHeight set. It also captures its frames as RGB_565 bitmaps and logs exceptions from
 * window attach and detach instead of letting them propagate.
 */
package com.yixia.videoeditor.videoplay.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

import com.yixia.videoeditor.commom.log.Logger2;

public class FullscreenTextureView extends TextureView {
    /**
     * Both fields start at 0, so the view measures as 0×0 until they are set. A new value only
     * takes effect on the next measure pass.
     */
    private int customWidth;
    private int customHeight;

    public void setWidth(int width) {
        customWidth = width;
    }

    public void setHeight(int height) {
        customHeight = height;
    }

    public int getCustomWidth() {
        return customWidth;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size chosen by super is discarded; the layout params and measure specs have no
        // effect on the final size.
        setMeasuredDimension(customWidth, customHeight);
    }

    @Override
    public Bitmap getBitmap(int width, int height) {
        // This returns null if the surface is not available yet or either dimension is 0 or
        // negative.
        if (isAvailable() && width > 0 && height > 0) {
            Bitmap bmp;
            // The createBitmap overload with DisplayMetrics exists from API 17 and gives the
            // bitmap the screen density. RGB_565 uses 2 bytes per pixel and has no alpha channel.
            if (Build.VERSION.SDK_INT > 16) {
                bmp = Bitmap.createBitmap(getResources().getDisplayMetrics(), width, height, Bitmap.Config.RGB_565);
                return getBitmap(bmp);
            } else {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                return getBitmap(bmp);
            }
        } else {
            return null;
        }
    }

    public FullscreenTextureView(Context context) {
        super(context);
    }

    public FullscreenTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenTextureView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger2.error("zhangsan MPVideoPlayer onSizeChanged: w=" + w + " h=" + h
                + " oldw:" + oldw + " oldh:" + oldh);
    }

    @Override
    protected void onDetachedFromWindow() {
        // An exception from the superclass is logged here, so detaching the view does not crash.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }
}
