/*
 * Encodes text as a QR code with ZXing and paints its modules black and white into a new ARGB_8888
 * bitmap of the requested size. An optional logo is first cropped to a circle, ringed in white and
 * scaled to fit a fifth of the code, then drawn over the center. Its transparent pixels let the
 * code show through. High error correction keeps the code readable under the covered center.
 */
package com.yixia.videoeditor.commom.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeGenerator {


    /**
     * @param logo 如果不设置logo，传null即可
     */
    public static Bitmap createLogoQrCode(String url, int width, int height, Bitmap logo) {
        // Returns null when ZXing cannot encode the text; otherwise the bitmap is exactly width x
        // height.
        try {
            logo = scaleLogo(logo, width, height);

            //logo在二维码中的左上角坐标
            int x1 = 0;
            int y1 = 0;
            if (logo != null) {
                // Centers the logo: a 500x500 code with a 100x100 logo places it at 200,200,
                // covering 200 to 299 on both axes.
                x1 = (width - logo.getWidth()) / 2;
                y1 = (height - logo.getHeight()) / 2;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // Level H is the highest error correction, which lets the code survive the logo
            // covering its middle.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix comes back at the requested size, so x and y index it just like the pixel
            // array.
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (x1 != 0 && y1 != 0 && x >= x1 && x < x1 + logo.getWidth() && y >= y1 && y < y1 + logo.getHeight()) {
                        int px = logo.getPixel(x - x1, y - y1);
                        // Transparent logo pixels, such as the corners outside the circle, show
                        // the QR module behind them.
                        if (px == Color.TRANSPARENT) {
                            px = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                        }
                        // The pixel array is row-major, width entries per row.
                        pixels[y * width + x] = px;
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = Color.BLACK;
                        } else {
                            pixels[y * width + x] = Color.WHITE;
                        }
                    }
                }
            }
            Bitmap qrCode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrCode.setPixels(pixels, 0, width, 0, 0, width, height);
            return qrCode;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Crops to a circle and adds the ring, then scales uniformly to fit a fifth of the code on
     * each side. A 200x100 logo for 500x500 gets min(0.5, 1.0)=0.5 and becomes 100x50.
     */
    private static Bitmap scaleLogo(Bitmap logo, int width, int height) {
        if (logo == null) {
            return null;
        }
        logo = toCircle(logo);
        // Draws on the new mutable bitmap from toCircle, before scaling, so the ring shrinks with
        // the logo.
        addCircleBorder(logo);
        Matrix matrix = new Matrix();
        float sx = (float) 1.0 * width / 5 / logo.getWidth();
        float sy = (float) 1.0 * height / 5 / logo.getHeight();
        float sca = Math.min(sx, sy);
        matrix.postScale(sca, sca);//这里也只需要规定要缩放的比例因子，不需要规定缩放中心

        // Filtering smooths the scaled edges.
        logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
        return logo;
    }

    /**
     * Keeps a centered circle whose diameter is the shorter side and leaves the rest transparent,
     * at the original size. A 300x200 bitmap gets the circle inside 50..250 by 0..200, with radius
     * 100.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom;
        if (w > h) {
            left = (w - h) / 2;
            top = 0;
            right = left + h;
            bottom = h;
            roundPx = h / 2;
        } else if (h > w) {
            left = 0;
            top = (h - w) / 2;
            right = w;
            bottom = top + w;
            roundPx = w / 2;
        } else {
            left = 0;
            top = 0;
            right = w;
            bottom = h;
            roundPx = w / 2;
        }

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);//新建一个输出的画板

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        // Only the disc's opaque alpha matters; its grey never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the disc was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Draws in place, so the bitmap must be mutable. The 10 px stroke is centered on a circle of
     * radius w/2, so on a square bitmap only its inner half, about 5 px, lies inside.
     */
    public static void addCircleBorder(Bitmap bitmap) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);//你想要的边框颜色
        paint.setStrokeWidth(10);//边框粗细

        paint.setStyle(Paint.Style.STROKE);

        final Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(w / 2, h / 2, w / 2, paint);
    }


}
