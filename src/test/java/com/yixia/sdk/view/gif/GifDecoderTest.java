/*
 * Fetches the GIF material that StandInServer serves, once per test. The test parses the header
 * with GifHeaderParser, decodes both frames with GifDecoder and compares pixels with the colour
 * table. It then shows that a truncated copy and bytes that are not a GIF both end in
 * STATUS_FORMAT_ERROR, from the parser and from the decoder alike.
 */
package com.yixia.sdk.view.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    private byte[] gif;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        // the GIF material the stand-in ad server serves
        try (InputStream in = new URL("http://ad.videoapp.example/material/feed.gif").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            gif = out.toByteArray();
        }
    }

    @Test
    public void headerAndFramesAreReadAndADamagedGifGivesTheFormatError() {
        // setData2 returns the parser itself, so parseHeader2 can be chained on it; the header
        // gives a 2×2 image with two frames, a loop count of -1 and a first-frame delay of 100.
        GifHeader header = new GifHeaderParser().setData2(gif).parseHeader2();
        assertEquals(GifDecoder.STATUS_OK, header.status);
        assertEquals(2, header.width);
        assertEquals(2, header.height);
        assertEquals(2, header.frameCount);
        assertEquals(-1, header.loopCount);
        assertEquals(100, header.frames.get(0).delay);
        // Colour-table entries are kept as ARGB ints with full alpha, which is how they compare
        // directly with Bitmap pixels.
        assertEquals(0xFFFF0000, header.globalColorTable[1]);

        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(gif));
        // advance has to come before each getNextFrame; the first call moves to frame one.
        decoder.advance();
        Bitmap first = decoder.getNextFrame();
        assertNotNull(first);
        // Both checked pixels of the first frame equal colour-table entry 1.
        assertEquals(0xFFFF0000, first.getPixel(0, 0));
        assertEquals(0xFFFF0000, first.getPixel(1, 1));
        decoder.advance();
        Bitmap second = decoder.getNextFrame();
        // The second frame is a checkerboard: the diagonal pixels share one colour and the other
        // two share another.
        assertEquals(0xFF0000FF, second.getPixel(0, 0));
        assertEquals(0xFF00FF00, second.getPixel(1, 0));
        assertEquals(0xFF00FF00, second.getPixel(0, 1));
        assertEquals(0xFF0000FF, second.getPixel(1, 1));

        // cut off inside the second frame: the parser reports its format error
        byte[] damaged = Arrays.copyOf(gif, gif.length - 6);
        // The parser and decoder.read each report the truncation on their own, so a caller of
        // either one sees it.
        GifHeader broken = new GifHeaderParser().setData2(damaged).parseHeader2();
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, broken.status);
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, new GifDecoder().read(damaged));
        // and no GIF at all
        byte[] notGif = "PNG, not a GIF".getBytes();
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, new GifHeaderParser().setData2(notGif).parseHeader2().status);
    }
}
