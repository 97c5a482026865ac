/*
 * Encodes a URL as a QR code with a logo at its centre. It then decodes the result with ZXing's
 * reader, which shows that the logo leaves the code readable. It also checks that the centre pixel
 * is the logo's colour.
 */
package com.yixia.videoeditor.commom.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeGeneratorTest {

    @Test
    public void qrCodeWithLogoDecodesBackToTheUrl() throws Exception {
        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        String url = "http://www.video.example/v/abc123";

        Bitmap qr = QrCodeGenerator.createLogoQrCode(url, 300, 300, logo);

        int[] pixels = new int[300 * 300];
        // Copies the 300 by 300 bitmap row by row (stride 300) into the ARGB array that ZXing's
        // luminance source reads.
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // HybridBinarizer turns the luminance into black and white modules before QRCodeReader
        // decodes them.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
        // the logo sits in the middle of the code
        assertEquals(Color.RED, qr.getPixel(150, 150));
    }
}
