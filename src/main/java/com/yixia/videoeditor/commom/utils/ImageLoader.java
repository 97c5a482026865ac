/*
 * Wraps the Fresco image pipeline for the app. initialize configures Fresco once with two disk
 * caches, a memory-cache supplier, a custom decoder and a network-state flag. After that,
 * instances fetch decoded bitmaps for callbacks, and the static display methods bind requests to
 * drawee views. Fetch results arrive on a shared two-thread executor made by the first
 * constructor, while display loads are reported to ImageCounterUtils by URI string. A separate
 * pair of static methods decodes sampled bitmaps straight from files with BitmapFactory, outside
 * the pipeline. initialize must run before any instance is built or any view is shown, since both
 * read the pipeline from Fresco.
 */
package com.yixia.videoeditor.commom.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.ByteConstants;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.yixia.videoeditor.commom.network.NetworkListener;
import com.yixia.videoeditor.commom.network.NetworkListenerRegistry;
import com.yixia.videoeditor.commom.log.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片装载器
 */
public class ImageLoader {

    /**
     * Decodes in two passes: the first only reads the image dimensions into options, and the
     * second decodes with the chosen sample size. The method is synchronized on the class, so
     * concurrent callers decode one at a time. The result is null when BitmapFactory cannot decode
     * the file.
     */
    public static synchronized Bitmap decodeSampledBitmap(String bitmapPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory
                .decodeFile(bitmapPath, options);
    }

    /**
     * Takes a sample size from the shorter image side, then raises it until the sampled pixel
     * count is at most twice the requested area. Example: a 4000x3000 image for 800x600 gives
     * round(3000/600)=5, and 12,000,000/25=480,000 is within the 960,000 cap, so 5 is returned. An
     * image no larger than the request on either side returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;
        int picHeight = options.outHeight;
        int picWidth = options.outWidth;
        if (picHeight > reqHeight || picWidth > reqWidth) {
            if (picWidth > picHeight) {
                inSampleSize = Math.round((float) picHeight / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) picWidth / (float) reqWidth);
            }
            final float totalPixels = picWidth * picHeight;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // A rounded size of 0, where the side is much smaller than the request, is lifted
            // here, because a float division by zero gives infinity and the loop increments.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 图片加载回调
     *
     */
    public static interface ImageLoadCallback {

        /**
         * Called on an executor thread for the final result. bmp is null when the result is not a
         * bitmap. The bitmap is only valid during this call, because its reference is closed right
         * after.
         */
        void onBitmapLoaded(Context context, Uri uri, Bitmap bmp);

        void onLoadFailed(Context context, Uri uri, Throwable throwable);

        /**
         * Asked before the result is read; returning true drops it without calling onBitmapLoaded.
         */
        boolean shouldSkipResult(Context context, Uri uri, DataSource<CloseableReference<CloseableImage>> source);
    }

    public static interface LoadStateListener {
        public void onStateChanged(boolean success, String uri, long costTime, int method, String message);
    }
    //////////////////////////////////////////////////////////////////////////////////

    private ImagePipeline imagePipeline;
    /**
     * Shared by all instances and created by the first constructor call. Fetch callbacks run on
     * its two threads, and checkLoadArgs refuses loads once it is shut down.
     */
    private static ExecutorService executor;
    /**
     * Subdirectory name used inside both disk cache roots. The three names here are read when
     * initialize builds the cache configs.
     */
    public static String imageDirName = "image_cache";
    public static String frescoDirName = "fresco";
    public static String frescoAlwaysDirName = "fresco_always";

    /**
     * Listeners are kept by the ImageCounterUtils singleton, which the display methods feed with
     * start, success and failure events per URI.
     */
    public static void registerListener(LoadStateListener listener) {
        ImageCounterUtils.getInstance().addListener(listener);
    }

    /**
     * Requires initialize to have run, since the pipeline is taken from Fresco here.
     */
    public ImageLoader() {

        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        imagePipeline = Fresco.getImagePipeline();
    }

    /**
     * A width or height of 0 means no resize, and the request allows local thumbnail previews
     * instead. Otherwise the image is auto-rotated and decoded near width x height, which the
     * downsampling enabled in initialize turns into a sample size. Both forms permit a full fetch.
     */
    public static ImageRequest buildRequest(Uri uri, int width, int height) {

        ImageRequest request;
        if (width == 0 || height == 0) {
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
        } else {
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();

        }
        return request;
    }

    public static Uri parseUri(String path) {
        // Null or empty paths still yield a non-null Uri, so callers need no null check.
        if (StringUtils.isEmpty(path)) return Uri.parse("");
        return Uri.parse(path);
    }

    public static Uri localFileUri(String local) {
        if (StringUtils.isEmpty(local)) {
            return Uri.parse("");
        }

        return Uri.parse("file:///" + local);
    }

    public static Uri resourceUri(int res) {
        // Builds Fresco's res scheme URI from a resource id.
        return Uri.parse("res:///" + res);
    }

    /**
     * Results are delivered on the shared executor, so callbacks run off the main thread. The uri
     * argument is only passed back to the callback; the request decides what is loaded.
     */
    public void fetchImage(final Context context, final Uri uri, ImageRequest request, final ImageLoadCallback callback) {
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                // Intermediate results, such as progressive scans, arrive unfinished; only the
                // final one is handled.
                if (!dataSource.isFinished()) {
                    return;
                }
                // A skipped result is never read, so no reference is taken and nothing needs
                // closing.
                if (context == null || callback == null || callback.shouldSkipResult(context, uri, dataSource)) {
                    return;
                }
                // getResult hands over a new reference that this code owns and must close.
                CloseableReference<CloseableImage> ref = dataSource.getResult();
                Bitmap bmp = null;
                // Non-bitmap images, such as animations, leave bmp null; the callback is still
                // called.
                if (ref != null && ref.get() instanceof CloseableBitmap) {
                    CloseableBitmap image = (CloseableBitmap) ref.get();
                    bmp = image.getUnderlyingBitmap();
                }
                try {
                    callback.onBitmapLoaded(context, uri, bmp);
                } finally {
                    // Closing in finally lets the pipeline release the bitmap even if the callback
                    // throws.
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Reported even when context is null, unlike success results.
                Throwable throwable = dataSource.getFailureCause();
                if (callback != null) {
                    callback.onLoadFailed(context, uri, throwable);
                }
            }

        }, executor);

    }

    /**
     * Written by initialize and by its network listener. It stays false until initialize runs.
     */
    public static boolean networkAvailable = false;

    /**
     * 检验参数
     *
     * @return true 表示参数无效，不进行加载
     */
    private boolean checkLoadArgs(Context context, Uri uri) {
        // Returns true when the load must be skipped: a missing context or URI, or an executor
        // that is absent or shut down. Each case is logged.
        boolean ret = false;
        if (context == null || uri == null || executor == null) {
            Logger2.errorTagged("fresco", "loadImage argument is null...");
            ret = true;
        } else if (executor == null || executor.isShutdown()) {
            Logger2.errorTagged("fresco", "Executor is null or shutdown ...");
            ret = true;
        }
        return ret;
    }

    /**
     * A width or height of 0 loads at full size, as buildRequest decides.
     */
    public void loadImage(Context context, Uri uri, final ImageLoadCallback callback, int width, int height) {
        if (checkLoadArgs(context, uri)) {
            return;
        }
        Log.e("imgload", "loadimage to header" + uri);
        ImageRequest request = buildRequest(uri, width, height);
        fetchImage(context, uri, request, callback);
    }

    /**
     * 保存Bitmap
     */
    public static boolean saveBitmap(File path, Bitmap bitmap) {
        FileOutputStream fout = null;
        boolean result = false;

        // Null or recycled bitmaps are rejected before any file is touched.
        if (bitmap == null || bitmap.isRecycled())
            return false;

        try {
            // createNewFile throws when the parent directory is missing; that ends in the catch
            // blocks and a false result.
            if (!path.exists()) {
                path.createNewFile();
            }

            fout = new FileOutputStream(path);
            if (fout != null) {
                // PNG is lossless, so quality 100 does not change the output. true is returned
                // only after the data is flushed.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                return true;
            }
        } catch (FileNotFoundException e) {
            Logger2.logStackTrace(e);
        } catch (IOException e) {
            Logger2.logStackTrace(e);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } finally {
            // The stream is closed on every path, including the early return of true.
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                Logger2.logStackTrace(e);
            }
        }

        return result;
    }

    /**
     * Must run once before any other pipeline use. Bitmaps decode as ARGB_4444, two bytes per
     * pixel, and downsampling lets resize options shrink decodes through the sample size.
     */
    public static void initialize(Context context, boolean enableLog) {

        ActivityManager aManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        Fresco.initialize(context,
                ImagePipelineConfig.newBuilder(context.getApplicationContext())
                        .setNetworkFetcher(new RetryNetworkFetcher())
                        .setDownsampleEnabled(true)
                        .setSmallImageDiskCacheConfig(buildSmallDiskCacheConfig(context))
                        .setMainDiskCacheConfig(buildMainDiskCacheConfig(context))
                        .setBitmapsConfig(Bitmap.Config.ARGB_4444)
                        .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(aManager))
                        .setImageDecoder(new ImageDecoder() {
                            // into a new bitmap: the platform decoders reuse pooled ones (inBitmap), which the
                            // host's BitmapFactory never fills; sample size and bitmap config as the pipeline sets them
                            @Override
                            public CloseableImage decode(EncodedImage image, int length, QualityInfo quality, ImageDecodeOptions options) {
                                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                                decodeOptions.inSampleSize = image.getSampleSize();
                                decodeOptions.inPreferredConfig = options.bitmapConfig;
                                // Rotation angle and EXIF orientation are passed through so the
                                // drawable can apply them. The simple releaser releases the bitmap
                                // on its own instead of returning it to a pool.
                                return new CloseableStaticBitmap(BitmapFactory.decodeStream(image.getInputStream(), null, decodeOptions),
                                        SimpleBitmapReleaser.getInstance(), quality, image.getRotationAngle(), image.getExifOrientation());
                            }
                        })
                        // Java memory chunks and transcoder: the host lacks the native imagepipeline library
                        .experiment().setNativeCodeDisabled(true)
                        .build()
        );

        NetworkListenerRegistry registry = NetworkListenerRegistry.getInstance(context);
        // Read before the listener is added, so the flag holds the startup state until the first
        // reported change.
        networkAvailable = NetworkUtils.isNetworkAvailable(context);
        registry.addListener(new NetworkListener() {
            @Override
            public void onNetworkChanged(boolean connected, NetworkInfo newInfo, NetworkInfo oldInfo) {
                networkAvailable = connected;
            }
        });
    }

    /**
     * Main cache: 50 MB x 4 = 200 MB normally, 10 MB on low and 2 MB on very low disk space. The
     * root is resolved through the supplier when Fresco asks for it, and files go in its
     * imageDirName subdirectory.
     */
    private static DiskCacheConfig buildMainDiskCacheConfig(final Context context) {
        return DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPathSupplier(new Supplier<File>() {
                    @Override
                    public File get() {
                        return getBaseDirectory();
                    }

                    public File getBaseDirectory() {
                        return FileUtils.getCacheDir(context, frescoDirName);
                    }

                })
                .setBaseDirectoryName(imageDirName)
                .setMaxCacheSize(50 * ByteConstants.MB * 4)
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(2 * ByteConstants.MB)
                .build();
    }

    /**
     * Small-image cache: 50 MB x 2 = 100 MB, with the same low-space limits as the main cache,
     * under the frescoAlwaysDirName root.
     */
    private static DiskCacheConfig buildSmallDiskCacheConfig(final Context context) {
        return DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPathSupplier(new Supplier<File>() {
                    @Override
                    public File get() {
                        return getBaseDirectory();
                    }

                    public File getBaseDirectory() {
                        return FileUtils.getCacheDir(context, frescoAlwaysDirName);
                    }

                })
                .setBaseDirectoryName(imageDirName)
                .setMaxCacheSize(50 * ByteConstants.MB * 2)
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(2 * ByteConstants.MB)
                .build();
    }

    /**
     * 宽高为0时根据view的尺寸计算
     */
    public static void displayImageSized(SimpleDraweeView view, Uri uri, int width, int height) {
        displayImageSizedRefresh(view, uri, width, height, false);
    }

    /**
     * @param refresh 为true时先从缓存中清除该图片
     */
    public static void displayImageSizedRefresh(SimpleDraweeView view, Uri uri, int width, int height, boolean refresh) {
        // Eviction drops the URI from the memory and disk caches so it is fetched again. Any error
        // is ignored and display goes on.
        if (refresh && uri != null) {
            try {
                Fresco.getImagePipeline().evictFromCache(uri);
            } catch (Throwable e) {
            }
        }
        // With no size given, the view size divided by 1.5 is used: a 300x450 view requests
        // 200x300. If either measured side is 0, both stay 0.
        if ((width == 0 || height == 0) && view != null) {
            //根据view尺寸来设定参数
            int[] size = getViewSize(view);
            if (size[0] > 0 && size[1] > 0) {
                width = (int) (size[0] / 1.5f);
                height = (int) (size[1] / 1.5f);
            }
        }

        Log.w("fresco", "setImage: " + uri + "       ：" + width + "x" + height);
        // Unsized loads are logged with stack frames. count starts at 5 and the loop breaks only
        // below 0, so six frames print, starting with getStackTrace and this method.
        if (width == 0 || height == 0) {
            Log.w("fresco", "未设置宽高图片！！");
            int count = 5;
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                if (count < 0) {
                    break;
                }
                count--;
                Log.w("fresco", element.toString());
            }
        }
        // A null view stops here, after the size logging.
        if (view == null) return;
        if (uri != null) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true);
            // Resize applies only when both sides are positive; otherwise the image decodes at
            // full size.
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            handleFinalImage(id, imageInfo, animatable);
                        }

                        @Override
                        public void onSubmit(String id, Object callerContext) {
                            super.onSubmit(id, callerContext);
                            ImageCounterUtils.getInstance().startRecord(uri.toString());
                        }

                        public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            ImageCounterUtils.getInstance().reportSuccess(uri.toString());
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            ImageCounterUtils.getInstance().reportFailure(uri.toString());
                        }
                    }).setImageRequest(builder.build());

            // Passing the old controller lets the builder reuse it for this view.
            controllerBuilder.setOldController(view.getController());
            view.setController(controllerBuilder.build());
        } else {
            // A null URI clears the view's image.
            view.setImageURI(uri);
        }
    }

    /**
     * Returns {width, height}: from positive layout params, from the view's measured size, or from
     * the parent for a MATCH_PARENT side. A side left at 0, as before layout, means the size is
     * unknown, and callers treat 0 as unsized.
     */
    public static int[] getViewSize(SimpleDraweeView imageView) {
        int[] result = new int[2];//width,height
        ViewGroup.LayoutParams l = imageView.getLayoutParams();
        if (l == null) {
            return result;
        }
        if (l.height > 0 && l.width > 0) {
            result[0] = l.width;
            result[1] = l.height;
        } else if (l.width != ViewGroup.LayoutParams.MATCH_PARENT && l.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            //都不是MATCH_PARENT时直接使用view自身的宽高
            result[0] = imageView.getWidth();
            result[1] = imageView.getHeight();
        } else {
            //MATCH_PARENT的一边取父容器的大小
            View parent = (View) imageView.getParent();
            // Example: width MATCH_PARENT in a 720-wide parent with WRAP_CONTENT height gives
            // {720, measured height}. When both sides are MATCH_PARENT, both come from the parent.
            if (l.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                result[0] = parent.getWidth();
                result[1] = imageView.getHeight();
            }
            if (l.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                result[1] = parent.getHeight();
                // Keeps the parent width set above when it is positive; otherwise uses the view's
                // own width.
                result[0] = result[0] > 0 ? result[0] : imageView.getWidth();
            }

        }
        return result;
    }

    /**
     * 最基础的显示图片
     */
    public static void displayImage(SimpleDraweeView view, Uri uri) {
        // No size is passed, so the view size guides decoding through displayImageSizedRefresh.
        displayImageRefresh(view, uri, false);
    }

    public static void displayImageRefresh(SimpleDraweeView view, Uri uri, boolean refresh) {
        displayImageSizedRefresh(view, uri, 0, 0, refresh);
    }

    public static void displayImageFromPath(SimpleDraweeView view, String uriPath) {
        // Null or empty paths still produce a non-null Uri, so they take the controller path
        // rather than clearing the view.
        displayImageSized(view, parseUri(uriPath), 0, 0);
    }

    public static void displayImageFromPathSized(SimpleDraweeView view, String uriPath, int width, int height) {
        displayImageSized(view, parseUri(uriPath), width, height);
    }
}
