/*
 * Keeps one ARGB canvas across calls, so each frame is composited over what earlier frames left,
 * after the previous frame's disposal has been applied. getNextFrame must therefore be called for
 * frames in sequence. The work arrays (canvas, its snapshot and the index buffer) come from a
 * BitmapProvider and are returned to it in clear, which setData also calls first. The LZW tables
 * are plain arrays allocated once. Decoding problems are recorded in status rather than thrown,
 * and yield null frames or filled pixels.
 */
package com.yixia.sdk.view.gif;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Decodes the frames of a GIF whose blocks GifHeaderParser has read: the LZW image data of each
 * frame is expanded into color indexes, drawn over the previous frame's canvas with the frame's
 * color table, transparency and the previous frame's disposal, and returned as a Bitmap.
 * <p>
 * Use: {@link #read(byte[])} (or {@link #setData}), then {@link #advance()} and
 * {@link #getNextFrame()} for each frame, {@link #getNextDelay()} for how long to show it.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    /** The data is no GIF, or is cut short or damaged. */
    public static final int STATUS_FORMAT_ERROR = 1;
    /** No data was given. */
    public static final int STATUS_OPEN_ERROR = 2;
    /** A frame's image data ended before the frame was full; the rest of it is transparent. */
    public static final int STATUS_PARTIAL_DECODE = 3;

    /**
     * LZW codes are at most 12 bits wide, so the code table never holds more than 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    /** Where the decoder gets and returns its bitmaps and work arrays. */
    public interface BitmapProvider {
        @NonNull
        Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

        void releaseBitmap(Bitmap bitmap);

        byte[] obtainByteArray(int size);

        void releaseByteArray(byte[] bytes);

        int[] obtainIntArray(int size);

        void releaseIntArray(int[] array);
    }

    private final BitmapProvider bitmapProvider;
    private GifHeader header;
    private ByteBuffer rawData;
    /**
     * Stays an open error until read or setData supplies data.
     */
    private int status = STATUS_OPEN_ERROR;
    /**
     * -1 means no frame has been chosen yet; the first advance moves it to 0.
     */
    private int framePointer = -1;

    /** The canvas every frame is drawn onto, width * height ARGB. */
    private int[] canvas;
    /** The canvas before the current frame, for frames disposed with "restore previous". */
    private int[] previousCanvas;
    /**
     * Color indexes of the current frame, iw * ih bytes. Kept between frames and replaced only
     * when a larger frame needs more room.
     */
    private byte[] pixels;
    /**
     * Holds one data sub-block, whose length byte allows at most 255 bytes.
     */
    private final byte[] block = new byte[256];
    /**
     * prefix and suffix form the LZW code table: a code's string is the string of prefix[code]
     * followed by suffix[code]. pixelStack collects a string in reverse while that chain is
     * walked.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;

    public GifDecoder() {
        this(new GifBitmapProvider());
    }

    public GifDecoder(BitmapProvider provider) {
        this.bitmapProvider = provider;
    }

    /** Parses data and prepares to decode it; returns the status (STATUS_OK when readable). */
    public int read(byte[] data) {
        GifHeaderParser parser = new GifHeaderParser().setData2(data);
        if (data == null) {
            header = null;
            status = STATUS_OPEN_ERROR;
            return status;
        }
        // The header parser's status becomes the decoder's, so read returns it.
        setData(parser.parseHeader2(), data);
        return status;
    }

    /** Uses a header already parsed from data. */
    public void setData(GifHeader header, byte[] data) {
        clear();
        this.header = header;
        // The header's parse status carries over; a header without frames is downgraded to a
        // format error below.
        status = header == null || data == null ? STATUS_OPEN_ERROR : header.status;
        framePointer = -1;
        if (header == null || data == null) {
            return;
        }
        // A read-only view over the caller's array; each frame is later found by seeking to its
        // recorded start.
        rawData = ByteBuffer.wrap(data).asReadOnlyBuffer();
        rawData.order(ByteOrder.LITTLE_ENDIAN);
        if (header.frameCount <= 0 && status == STATUS_OK) {
            status = STATUS_FORMAT_ERROR;
        }
        // One int per canvas pixel; e.g. a 100 x 50 GIF needs 5000.
        canvas = bitmapProvider.obtainIntArray(header.width * header.height);
    }

    public int getFrameCount() {
        return header == null ? 0 : header.frameCount;
    }

    /** How often the animation repeats: -1 forever, 0 when the GIF does not say. */
    public int getLoopCount() {
        return header == null ? 0 : header.loopCount;
    }

    public int getCurrentFrameIndex() {
        return framePointer;
    }

    /** Moves to the next frame, back to the first after the last. */
    public void advance() {
        if (getFrameCount() > 0) {
            // Wraps modulo the frame count: with 3 frames the pointer runs -1, 0, 1, 2, 0, ...
            framePointer = (framePointer + 1) % getFrameCount();
        }
    }

    /** The delay of frame n in ms, -1 when there is no such frame. */
    public int getDelay(int n) {
        if (header == null || n < 0 || n >= header.frameCount) {
            return -1;
        }
        return header.frames.get(n).delay;
    }

    /** The delay of the current frame in ms, 0 when there is none. */
    public int getNextDelay() {
        // Before the first advance the pointer is -1 and getDelay returns -1, which this clamps to
        // 0.
        return Math.max(0, getDelay(framePointer));
    }

    /**
     * The current frame drawn over the frames before it, or null when it cannot be decoded
     * (status tells why). Frames are expected in order: after the last comes the first.
     */
    public synchronized Bitmap getNextFrame() {
        // No frame is returned before the first advance, without data, or after an open error.
        if (header == null || header.frameCount <= 0 || framePointer < 0 || status == STATUS_OPEN_ERROR) {
            return null;
        }
        if (status == STATUS_FORMAT_ERROR && framePointer >= header.frameCount) {
            return null;
        }
        GifFrame frame = header.frames.get(framePointer);
        GifFrame previous = framePointer > 0 ? header.frames.get(framePointer - 1) : null;

        // A local color table overrides the global one for this frame only.
        int[] table = frame.localColorTable != null ? frame.localColorTable : header.globalColorTable;
        if (table == null) {
            status = STATUS_FORMAT_ERROR;
            return null;
        }
        if (frame.transparency) {
            // Copied so that clearing the transparent entry does not change the shared table for
            // later frames. A 0 entry later means "leave the canvas pixel as it is".
            table = Arrays.copyOf(table, table.length);
            table[frame.transparentColorIndex] = 0;
        }
        return drawFrame(frame, previous, table);
    }

    private Bitmap drawFrame(GifFrame frame, GifFrame previous, int[] table) {
        int width = header.width;
        int height = header.height;
        // The first frame starts from a blank canvas, which also drops whatever the last frame
        // left when the animation loops.
        if (previous == null) {
            Arrays.fill(canvas, 0);
        } else if (previous.dispose == GifFrame.DISPOSAL_BACKGROUND) {
            // Only the previous frame's rectangle is cleared, clipped to the canvas. It becomes
            // fully transparent when that frame had transparency, otherwise the header's
            // background color.
            int fill = previous.transparency ? 0 : header.backgroundColor;
            for (int y = previous.iy; y < Math.min(height, previous.iy + previous.ih); y++) {
                int from = y * width + previous.ix;
                int to = Math.min(y * width + width, from + previous.iw);
                if (from < to) {
                    Arrays.fill(canvas, from, to, fill);
                }
            }
        } else if (previous.dispose == GifFrame.DISPOSAL_PREVIOUS && previousCanvas != null) {
            // Restores the snapshot taken before the previous frame was drawn, undoing that frame
            // entirely.
            System.arraycopy(previousCanvas, 0, canvas, 0, canvas.length);
        }
        // Takes the snapshot after disposal but before this frame is drawn, so the next frame can
        // restore it. These two steps must stay in this order.
        if (frame.dispose == GifFrame.DISPOSAL_PREVIOUS) {
            if (previousCanvas == null) {
                previousCanvas = bitmapProvider.obtainIntArray(canvas.length);
            }
            System.arraycopy(canvas, 0, previousCanvas, 0, canvas.length);
        }

        decodeBitmapData(frame);

        // interlaced frames store rows in four passes: every 8th from 0, every 8th from 4,
        // every 4th from 2, every 2nd from 1
        int pass = 1;
        int inc = 8;
        int line = 0;
        // Example with ih = 10: rows are written 0 and 8, then 4, then 2 and 6, then 1, 3, 5, 7
        // and 9. A new pass starts whenever line runs past ih.
        for (int i = 0; i < frame.ih; i++) {
            int row = i;
            if (frame.interlace) {
                if (line >= frame.ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            inc = 4;
                            break;
                        case 4:
                            line = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                row = line;
                line += inc;
            }
            // Frame rows are offset by iy and clipped to the canvas height; columns are offset by
            // ix and clipped to the row's end.
            int y = row + frame.iy;
            if (y < 0 || y >= height) {
                continue;
            }
            int start = y * width + frame.ix;
            int end = Math.min(start + frame.iw, y * width + width);
            // Indexes are stored in data order, so the i-th decoded row is read from i * iw even
            // when interlacing places it on another canvas row.
            int source = i * frame.iw;
            for (int dx = start; dx < end; dx++) {
                int color = table[pixels[source++] & 0xff];
                // Entries cleared to 0 skip the write, so earlier frames show through.
                if (color != 0) {
                    canvas[dx] = color;
                }
            }
        }

        // Each call asks the provider for a bitmap and copies the whole canvas into it, not only
        // the frame's rectangle.
        Bitmap bitmap = bitmapProvider.obtainBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(canvas, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Expands the frame's LZW data into color indexes in pixels (iw * ih). */
    private void decodeBitmapData(GifFrame frame) {
        int npix = frame.iw * frame.ih;
        if (pixels == null || pixels.length < npix) {
            if (pixels != null) {
                bitmapProvider.releaseByteArray(pixels);
            }
            pixels = bitmapProvider.obtainByteArray(npix);
        }
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
            suffix = new byte[MAX_STACK_SIZE];
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }
        // Seeks to the frame's image data, which begins with the LZW minimum code size byte.
        rawData.position(frame.bufferFrameStart);

        int dataSize = readByte();
        // Only minimum code sizes from 1 to 11 are accepted, which keeps codes at most 12 bits
        // wide. Anything else leaves the whole frame at index 0.
        if (dataSize < 1 || dataSize > 11) {
            status = STATUS_FORMAT_ERROR;
            Arrays.fill(pixels, 0, npix, (byte) 0);
            return;
        }
        // Example for dataSize 2: clear is 4, end of information is 5, the first free code is 6,
        // and codes start 3 bits wide with mask 7.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // The first clear codes stand for themselves: one-index strings with no prefix.
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int datum = 0;
        int bits = 0;
        int count = 0;
        int bi = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        boolean done = false;
        while (pi < npix && !done) {
            // When the current sub-block is used up, the next one is read. A zero size ends
            // decoding before the frame is full and marks it partial.
            if (count == 0) {
                count = readBlock();
                bi = 0;
                if (count <= 0) {
                    status = STATUS_PARTIAL_DECODE;
                    break;
                }
            }
            // Bytes are added above the bits still pending, so codes come out least significant
            // bit first, as GIF packs them.
            datum += (block[bi] & 0xff) << bits;
            bits += 8;
            bi++;
            count--;

            while (bits >= codeSize && pi < npix) {
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;

                // A clear code resets the table to its initial size and code width; the code after
                // it must be a literal.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (code == endOfInformation) {
                    done = true;
                    break;
                }
                if (oldCode == -1) {
                    // After a clear the first code has no predecessor to extend, so it must be a
                    // plain index.
                    if (code >= clear) {
                        status = STATUS_FORMAT_ERROR;
                        done = true;
                        break;
                    }
                    pixels[pi++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                // A code may at most equal the next free slot; anything higher cannot have been
                // defined yet.
                if (code > available) {
                    status = STATUS_FORMAT_ERROR;
                    done = true;
                    break;
                }
                int inCode = code;
                // This code is the one being defined by this very step. Its string is the previous
                // string plus that string's first index, so first is pushed and the walk starts
                // from oldCode.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walking the prefixes yields the string back to front; the stack reverses it.
                while (code >= clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                pixelStack[top++] = (byte) first;

                // Adds a new entry made of the previous string plus the first index of this one.
                // Once 4096 entries exist, the table stops growing until a clear.
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // The width grows when the next free code no longer fits: with mask 7,
                    // reaching 8 makes codes 4 bits wide and the mask 15.
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
                while (top > 0) {
                    byte value = pixelStack[--top];
                    // Indexes beyond the frame's size are dropped.
                    if (pi < npix) {
                        pixels[pi++] = value;
                    }
                }
            }
        }
        // whatever the data did not fill stays transparent (index of a cleared color)
        if (pi < npix) {
            // Without a transparent index, the rest of the frame gets index 0.
            int fill = frame.transparency ? frame.transparentColorIndex : 0;
            Arrays.fill(pixels, pi, npix, (byte) fill);
        }
    }

    private int readByte() {
        try {
            // Reading past the end of the data marks a format error and yields 0 instead of
            // throwing.
            return rawData.get() & 0xff;
        } catch (Exception e) {
            status = STATUS_FORMAT_ERROR;
            return 0;
        }
    }

    /** Reads the next data sub-block into block; returns its size (0 at the terminator). */
    private int readBlock() {
        int size = readByte();
        if (size > 0) {
            try {
                // A sub-block cut off by the end of the data marks a format error and reports size
                // 0, which ends decoding.
                rawData.get(block, 0, size);
            } catch (Exception e) {
                status = STATUS_FORMAT_ERROR;
                return 0;
            }
        }
        return size;
    }

    /** Gives the work arrays back and forgets the data. */
    public void clear() {
        // status is left as it is and the LZW tables are kept for reuse; a later read or setData
        // sets status again.
        header = null;
        rawData = null;
        framePointer = -1;
        if (canvas != null) {
            bitmapProvider.releaseIntArray(canvas);
            canvas = null;
        }
        if (previousCanvas != null) {
            bitmapProvider.releaseIntArray(previousCanvas);
            previousCanvas = null;
        }
        if (pixels != null) {
            bitmapProvider.releaseByteArray(pixels);
            pixels = null;
        }
    }
}
