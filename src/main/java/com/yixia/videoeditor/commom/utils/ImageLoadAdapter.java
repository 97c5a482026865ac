/*
 * Empty defaults for ImageLoader.ImageLoadCallback, so a subclass overrides only the callbacks it
 * needs. By default no result is skipped, and both loaded bitmaps and failures are ignored.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;

public abstract class ImageLoadAdapter implements ImageLoader.ImageLoadCallback {

    @Override
    public boolean shouldSkipResult(Context context, Uri imageUri, DataSource<CloseableReference<CloseableImage>> dataSource) {
        return false;
    }

    @Override
    public void onBitmapLoaded(final Context context, Uri imageUri, final Bitmap result) {
    }

    @Override
    public void onLoadFailed(Context context, Uri imageUri, Throwable throwable) {

    }
}
