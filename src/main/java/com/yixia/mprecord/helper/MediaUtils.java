/*
 * Static helpers for the recording screens: snapping sensor angles to right angles, formatting
 * durations, pulling a thumbnail or frame from a video, rotating bitmaps and hiding system bars.
 * Thumbnail extraction goes through the shared YXVideoEditInterface instance, which is set up by
 * initThumbnailGetter before getPartialThumbnail and released afterwards. The methods keep no
 * state between calls.
 */
package com.yixia.mprecord.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.View;

import com.yixia.videoedit.nativeAPI.YXVideoEditInterface;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;

import java.nio.ByteBuffer;

public class MediaUtils {
  /**
   * Maps an angle to 90 for 45–134 and 270 for 225–314, otherwise 0. For example, 100 gives 90,
   * 180 gives 0 and 350 gives 0.
   */
  public static int getRotationQuarter(int degrees) {
    if (degrees >= 45 && degrees < 135) {
      return 90;
    } else if (degrees >= 225 && degrees < 315) {
      return 270;
    }
    return 0;
  }

  /**
   * Like getRotationQuarter, but also maps 175–184 to 180; 190 still gives 0.
   */
  public static int getRotationDegrees(int degrees) {
    if (degrees >= 45 && degrees < 135) {
      return 90;
    } else if (degrees >= 225 && degrees < 315) {
      return 270;
    } else if (degrees >= 175 && degrees < 185) {
      return 180;
    }
    return 0;
  }

  public static boolean isSupportedMedia(String mediaFilePath) {
    return YXVideoEditInterface.getInstance().isSupportMediaFile(mediaFilePath);
  }

  /**
   * Takes milliseconds: 125000 gives minute 2 and second 5, printed as "02:05". Minutes are not
   * capped, so 6000000 prints "100:00".
   */
  public static String formatDuration(int duration) {
    int minute = duration / 60000;
    int scend = duration / 1000 % 60;
    return String.format("%02d:%02d", minute, scend);
  }

  /**
   * 获取视频缩略图
   */
  public static Bitmap getVideoThumbnail(String path, int width, int height) {
    Bitmap frameBitmap = null;
    try {
      // Buffer is sized from the larger side squared, 4 bytes per ARGB_8888 pixel.
      int side = Math.max(width, height);
      byte[] outFrameBuffer = new byte[side * side * 4];
      int[] outArray = new int[2];

      YXVideoEditInterface.getInstance().initThumbnailGetter(path, width, height);

      YXVideoEditInterface.getInstance().getPartialThumbnail(outFrameBuffer, outArray, 100, 0.0f, 1);
      // The bitmap takes the width and height the engine wrote into outArray, which may differ
      // from the requested size.
      frameBitmap = Bitmap.createBitmap(outArray[0], outArray[1], Bitmap.Config.ARGB_8888);

      ByteBuffer frameByteBuffer = ByteBuffer.wrap(outFrameBuffer);
      frameByteBuffer.position(0);
      frameBitmap.copyPixelsFromBuffer(frameByteBuffer);

      YXVideoEditInterface.getInstance().releaseThumbnailGetter();
    } catch (Exception e) {
    }
    // On any exception the method returns whatever bitmap was created so far, or null if none.
    return frameBitmap;
  }

  public static Bitmap rotateBitmap(Bitmap bm, int orientationDegree) {
    if (bm == null) {
      return null;
    }
    int w = bm.getWidth();
    int h = bm.getHeight();
    Matrix m = new Matrix();
    m.setRotate(orientationDegree);
    Bitmap sbmp = Bitmap.createBitmap(bm, 0, 0, w, h, m, false);
    // When createBitmap hands back a new object the source is recycled, so callers must use only
    // the returned bitmap afterwards.
    if (!sbmp.equals(bm)) {
      bm.recycle();
    }
    return sbmp;
  }

  public static Bitmap getVideoFrame(String path) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(path);
    return retriever.getFrameAtTime();
  }

  public static void setImmersiveMode(Activity context) {
    // Screens taller than 616 dp, and releases before API 19, keep their system bars.
    boolean isLargeScreen=DeviceUtils.getScreenHeight(context)>ConvertUtils.dpIntToPx(616);
    if (Build.VERSION.SDK_INT < 19 || isLargeScreen) return;

    View decorView = context.getWindow().getDecorView();
    int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    decorView.setSystemUiVisibility(flags);
  }
}
