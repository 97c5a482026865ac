/*
 * Loads thumbnails of local videos into image views on one background thread. It tries the
 * MediaStore thumbnail for the video id first, asking MediaStore to generate one if none exists.
 * Next it tries a frame taken with MediaMetadataRetriever, then a cache file named from the MD5 of
 * the path. A weak map records, for each view, the path last requested for it. The UI thread
 * checks this before display, so a reused view shows only its newest item. The executor and map
 * are static, so each new loader replaces them for every instance.
 */
package com.yixia.mprecord.editvideo.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.mprecord.R;
import com.yixia.mprecord.helper.MediaUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.Md5Utils;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步加载本地视频缩略图
 *
 */
public class ThumbnailLoader {

	private static final String TAG = ThumbnailLoader.class.getName();

	/**
	 * Column 0 is the thumbnail's file path, which the query result is read from.
	 */
	private static final String[] THUMB_PROJECTION = new String[] { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };

	public static interface LoadCallback {
		public void onLoadFinished();
	}

	/**
	 * Weak keys let collected views drop out of the map. The map is synchronized because the
	 * caller's thread writes it and the UI thread reads it.
	 */
	private static Map<ImageView, String> thumbnailTags;
	private static ExecutorService executor;
	private LoadCallback callback = null;
	/**
	 * Created lazily on the worker thread and reused across tasks, which is possible because tasks
	 * run one at a time on that thread.
	 */
	MediaMetadataRetriever retriever;

	/**
	 * Two items are equal when their paths match ignoring case. Both hashCode and equals lowercase
	 * with the same locale so they agree. Example: "/a/B.mp4" equals "/A/b.mp4".
	 */
	public static class VideoItem {

		public String path;
		public String thumbPath;
		public long videoId;
		public boolean isDefaultImage;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.toLowerCase(Locale.CHINESE).hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			VideoItem other = (VideoItem) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (other.path == null || !path.toLowerCase(Locale.CHINESE).equals(other.path.toLowerCase(Locale.CHINESE)))
				return false;
			return true;
		}

	}

	/**
	 * One worker thread runs tasks in the order they were submitted, with thread names TAG#1,
	 * TAG#2 and so on.
	 */
	public ThumbnailLoader() {
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			private final AtomicInteger counter = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, TAG + "#" + counter.getAndIncrement());
			}
		});
		thumbnailTags = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	}

	public void loadThumbnail(Activity activity, File cacheDir, SimpleDraweeView view,
			VideoItem item, int width, int height) {
		// Missing input returns quietly and leaves the view as it was.
		if (cacheDir == null || activity == null || item == null || StringUtils.isEmpty(item.path)) {
			return;
		}
		final Activity activityRef = activity;
		final String path = item.path;
		final VideoItem item2 = item;
		final int width2 = width;
		final int height2 = height;
		final SimpleDraweeView view2 = view;
		final File cacheDir2 = cacheDir;
		// Recorded before any loading, so even a task already queued for this view with an older
		// path will not draw over the newer request.
		thumbnailTags.put(view, path);
		// A known thumbnail path is shown straight away with no background work.
		if (StringUtils.isNotEmpty(item.thumbPath)) {
			ImageLoader.displayImageSized(view, ImageLoader.localFileUri(item.thumbPath), width, height);
			return;
		}
		// After release() new requests are dropped.
		if (executor.isShutdown()) {
            return;
        }
		executor.submit(new Runnable() {
			@Override
			public void run() {
				ContentResolver resolver = activityRef.getContentResolver();
				if (resolver != null) {
					Cursor cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, THUMB_PROJECTION, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + item2.videoId, null, null);
					if (cursor != null) {
						// With no stored thumbnail row, getThumbnail makes MediaStore generate and
						// store a MINI_KIND thumbnail. The bitmap itself is not needed, so it is
						// recycled and the table is queried again for the new row.
						if (cursor.getCount() == 0) {
							try {
								Bitmap bitsmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, item2.videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
								if(bitsmap != null && ! bitsmap.isRecycled()){
									bitsmap.recycle();
								}
							} catch(OutOfMemoryError oom) {
								Logger2.logStackTrace(oom);
							} catch(Exception ex) {
								Logger2.logStackTrace(ex);
							}
							cursor.close();
							cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, THUMB_PROJECTION, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + item2.videoId, null, null);
						}
						if (cursor != null && cursor.moveToFirst()) {
							String thumbPath = cursor.getString(0);
							cursor.close();
							// The stored row may point to a file that no longer exists, in which
							// case the next source is tried.
							if (FileUtils.isFileExists(thumbPath)) {
								// Saves the path on the caller's item, so a later load of the same
								// item takes the direct path above.
								item.thumbPath = thumbPath;
								showItemImage();
								return;
							}
						}
						if(cursor != null && ! cursor.isClosed()){
							cursor.close();
						}
					}
				}
				// Frame extraction is tried only on Android 4.2 (JELLY_BEAN_MR1) or newer. The
				// frame is shown but not saved, so the next load repeats this work.
				if (StringUtils.isNotEmpty(path) && DeviceUtils.hasJellyBeanMr1()) {
					try {
						Bitmap bitmap = extractFrame(path);
						if (bitmap != null && !bitmap.isRecycled()) {
							showBitmap(bitmap);
							return;
						}
					} catch (Exception ex) {
						Logger2.logStackTrace(ex);
					}
				}
				if (StringUtils.isNotEmpty(path)) {
					String targetPath = path;
					try {
						// The name is derived from the path, so the same video reuses its cache
						// file across runs. checkFile skips decoding when the file is already
						// there.
						String fileName = Md5Utils.md5(path);
						File target = new File(cacheDir2, fileName + ".jpg");
						if (!FileUtils.checkFile(target)) {
							Bitmap bitmap = MediaUtils.getVideoThumbnail(targetPath, width2, height2);
							if (bitmap != null) {
								saveBitmap(target.getPath(), bitmap);
								if(! bitmap.isRecycled()){
									bitmap.recycle();
								}
							}
						}
						if (FileUtils.checkFile(target)) {
							item.thumbPath = target.getPath();
							showItemImage();
							return;
						}
						
					} catch (Exception ex) {
						Logger2.logStackTrace(ex);
					}
				}
				// Reached only when every source fails; the view keeps what it showed before.
				Log.i("lihua", "load local video image failed");
			}

			// Skipped if the worker was interrupted, as shutdownNow does. On the UI thread the
			// image is drawn only if the view's tag still equals this task's path.
			private void showItemImage() {
				final VideoItem item2 = item;
				if(item2 == null || Thread.currentThread().isInterrupted() || activityRef == null){
					return;
				}
				activityRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String tag = thumbnailTags.get(view2);
						if (tag != null && tag.equals(path)) {
							// isDefaultImage takes priority and shows the default drawable instead
							// of the thumbnail.
							if (item2.isDefaultImage) {
								ImageLoader.displayImage(view2, ImageLoader.resourceUri(R.drawable.mprecord_localvideo_image_default));
							} else {
								if (StringUtils.isNotEmpty(item2.thumbPath)) {
									ImageLoader.displayImage(view2, ImageLoader.localFileUri(item2.thumbPath));
								}
							}
						}
					}
				});
			}

			private void showBitmap(final Bitmap bitmap) {
				if(bitmap == null || Thread.currentThread().isInterrupted() || activityRef == null){
					return;
				}
				activityRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String tag = thumbnailTags.get(view2);
						if (tag != null && tag.equals(path)) {
							if (item2.isDefaultImage) {
								ImageLoader.displayImage(view2, ImageLoader.resourceUri(R.drawable.mprecord_localvideo_image_default));
							} else {
								view2.setImageBitmap(bitmap);
							}
						}
					}
				});
			}

			// setDataSource can throw on a bad path; the caller's catch block logs it and moves on
			// to the cache file step.
			private Bitmap extractFrame(String path) {
				if (retriever == null) {
					retriever = new MediaMetadataRetriever();
				}
				retriever.setDataSource(path);
				Bitmap bitmap = retriever.getFrameAtTime();
				return bitmap;
			}

			// PNG is lossless, so the quality value 90 has no effect on the output.
			private void saveBitmap(String targetPath, Bitmap bitmap) {
				FileUtils.prepareFile(targetPath);
				FileOutputStream out = null;
				File file = new File(targetPath);
				try {
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					Logger2.logStackTrace(e);
				} catch (IOException e) {
					Logger2.logStackTrace(e);
				}
			}
		});
	}

	/**
	 * shutdownNow interrupts the running task and drops queued ones. Because the executor is
	 * static, this stops loading for every loader instance.
	 */
	public void release() {
		if(callback != null){
			callback.onLoadFinished();
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

}
