/*
 * Supplies the GIF decoder with freshly allocated bitmaps and arrays and keeps no pool, so
 * releasing an array does nothing while releasing a bitmap recycles it at once.
 */
package com.yixia.sdk.view.gif;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Implementation for GifDecoder.BitmapProvider.
 */
final class GifBitmapProvider implements GifDecoder.BitmapProvider {

    @Override
    @NonNull
    public Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void releaseBitmap(Bitmap bitmap) {
        // Recycling frees the bitmap's pixel memory, so the decoder must not draw from a bitmap
        // after handing it back.
        bitmap.recycle();
    }

    @Override
    public void releaseByteArray(byte[] bytes) {
        // Do nothing.
    }

    @Override
    public void releaseIntArray(int[] array) {
        // Do nothing.
    }

    @Override
    public byte[] obtainByteArray(int size) {
        return new byte[size];
    }

    @Override
    public int[] obtainIntArray(int size) {
        return new int[size];
    }
}
