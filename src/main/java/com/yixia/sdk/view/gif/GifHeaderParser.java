package com.yixia.sdk.view.gif;

import android.util.Log;

import com.yixia.util.Logger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Parses GIF block structure (header, color tables, extensions, image descriptors) without
 * decoding pixels. Failures are recorded in header.status rather than thrown, and every reader
 * checks hasError() to stop early.
 */
public class GifHeaderParser {

    /**
     * 读取gif的各个块，直到帧数超过指定值或遇到结束符。
     *
     * @param lastFrame highest frame count to read up to
     */
    private void readFramesUntil(int lastFrame) {
        boolean done = false;
        // Stops on the trailer, on any error, or once frameCount passes lastFrame. An unknown
        // block byte sets status 1, which ends the loop.
        while (!done && !hasError() && header.frameCount <= lastFrame) {
            int code = readByte();
            String type = "";
            switch (code) {
                case 0x21: //GIF的扩展模块
                    int extCode = readByte();
                    switch (extCode) {
                        case 0xF9: //图形控制扩展块
                            // A new frame starts at each graphic control block, so its delay and
                            // disposal apply to the next image descriptor.
                            header.currentFrame = new GifFrame();
                            readGraphicControl();
                            break;
                        case 0xFF: //动画扩展块
                            readBlock();
                            // The application identifier is the first 11 bytes of the block; only
                            // "NETSCAPE2.0" carries the loop count.
                            for (int i = 0; i < 11; i++) { // max size to read
                                type += (char) block[i];
                            }
                            if (type.equals("NETSCAPE2.0")) {
                                readNetscapeExtension();
                            } else {
                                // don't care
                                skipSubBlocks();
                            }
                            break;
                        case 0xFE: //注释扩展块
                            skipSubBlocks();
                            break;
                        case 0x01: //纯文本扩展块
                            skipSubBlocks();
                            break;
                        default:// uninteresting extension
                            skipSubBlocks();
                    }
                    break;
                case 0x2C:   //图像标识符
                    // Images with no preceding graphic control block still need a frame object to
                    // fill.
                    if (header.currentFrame == null) {
                        header.currentFrame = new GifFrame();
                    }
                    readFrameHeader();
                    header.currentFrame = null;
                    break;
                case 0x3B:
                    // trailer: end of the GIF data
                    done = true;
                    break;
                default:
                    header.status = 1;
                    break;
            }
        }
    }

    private GifHeader header;

    private ByteBuffer buffer;

    private final byte[] block = new byte[256];

    private int blockSize = 0;

    /**
     * Gives a fresh GifHeader on every setData, so status and frames never carry over between
     * inputs.
     */
    private void reset() {
        buffer = null;
        Arrays.fill(block, (byte) 0);
        header = new GifHeader();
        blockSize = 0;
    }

    private int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        try {
            buffer.get(c);
            // Always 256 entries whatever ncolors is, so any 8-bit index stays in range. Entries
            // past ncolors stay 0. Returns null on underflow.
            tab = new int[256];
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;
                // Packs opaque ARGB, e.g. r=0x12, g=0x34, b=0x56 gives 0xFF123456.
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        } catch (BufferUnderflowException e) {
            if (Log.isLoggable("GifHeaderParser", Log.DEBUG)) {
                Log.d("GifHeaderParser", "Format Error Reading Color Table", e);
            }
            header.status = 1;
        }
        return tab;
    }

    /**
     * Reads Graphics Control Extension values
     */
    private void readGraphicControl() {
        readByte(); // block size
        int packed = readByte(); // packed fields
        // Bits 2-4 of the packed byte. Disposal 0 (unspecified) is treated as 1.
        header.currentFrame.dispose = (packed & 0x1c) >> 2; // disposal method
        if (header.currentFrame.dispose == 0) {
            header.currentFrame.dispose = 1; // elect to keep old image if discretionary
        }
        header.currentFrame.transparency = (packed & 1) != 0;
        int delayInHundredthsOfASecond = readShort();
        // Delays below 2 hundredths become 10. Stored in ms, so 5 becomes 50 ms and 0 becomes 100
        // ms.
        if (delayInHundredthsOfASecond < 2) {
            delayInHundredthsOfASecond = 10;
        }
        header.currentFrame.delay = delayInHundredthsOfASecond * 10;
        header.currentFrame.transparentColorIndex = readByte(); // transparent color
        // index
        readByte(); // block terminator
    }

    /**
     * Reads the Netscape extension (loop count)
     */
    private void readNetscapeExtension() {
        do {
            readBlock();
            // Sub-block id 1 holds the loop count as a little-endian 16-bit value. 0 means loop
            // forever and is stored as -1.
            if (block[0] == 1) {
                // loop count sub-block
                int b1 = ((int) block[1]) & 0xff;
                int b2 = ((int) block[2]) & 0xff;
                header.loopCount = (b2 << 8) | b1;
                if (header.loopCount == 0) {
                    header.loopCount = -1;
                }
            }
        } while ((blockSize > 0) && !hasError());
    }

    /**
     * Reads GIF file header information.
     */
    private void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }
        if (!id.startsWith("GIF")) {
            header.status = 1;
            return;
        }
        readLogicalScreenDescriptor();
        if (header.hasGlobalColorTable && !hasError()) {
            header.globalColorTable = readColorTable(header.globalColorTableSize);
            if (header.globalColorTable != null && !hasError()) {
                // backgroundColorIndex is 0..255 and the table always has 256 entries, so this
                // index cannot go out of bounds.
                header.backgroundColor = header.globalColorTable[header.backgroundColorIndex];
            }
        }
    }

    /**
     * Reads Logical Screen Descriptor * 读取逻辑屏幕信息，尺寸等
     */
    private void readLogicalScreenDescriptor() {
        // logical screen size
        header.width = readShort();
        header.height = readShort();
        // packed fields
        int packed = readByte();
        header.hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table flag
        // 2-4 : color resolution
        // 5 : GCT sort flag
        header.globalColorTableSize = 2 << (packed & 7); // 6-8 : GCT size
        header.backgroundColorIndex = readByte(); // background color index
        header.pixelAspectRatio = readByte(); // pixel aspect ratio
    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    private void skipSubBlocks() {
        int blockSizePlusData;
        try {
            do {
                blockSizePlusData = readByte();
                // Moving past the limit throws IllegalArgumentException. That is caught and logged
                // here and does not set status.
                buffer.position(buffer.position() + blockSizePlusData);
            } while (blockSizePlusData > 0);
        } catch (IllegalArgumentException e) {
            Logger.d(e.getMessage());
        }
    }

    /**
     * Skips one leading byte and the sub-blocks that follow it.
     */
    private void skipExtensionBlock() {
        readByte(); // leading byte
        skipSubBlocks();
    }

    /**
     * Reads block data.
     *
     * @return number of bytes read
     */
    private int readBlock() {
        // readByte caps the size at 255, so the data always fits in the 256-byte block array.
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            int count = 0;
            try {
                while (n < blockSize) {
                    count = blockSize - n;
                    buffer.get(block, n, count);
                    n += count;
                }
            } catch (Exception e) {
                if (Log.isLoggable("GifHeaderParser", Log.DEBUG)) {
                    Log.d("GifHeaderParser", "Error Reading Block n: " + n + " count: " + count
                            + " blockSize: " + blockSize, e);
                }
                header.status = 1;
            }
        }
        return n;
    }

    /**
     * Reads the image descriptor of the next frame and skips its image data
     */
    private void readFrameHeader() {
        // ix,iy
        header.currentFrame.ix = readShort();
        header.currentFrame.iy = readShort();
        header.currentFrame.iw = readShort();
        header.currentFrame.ih = readShort();
        int packed = readByte();
        boolean lctFlag = (packed & 0x80) != 0;
        // 判断有没有局部色彩表
        int lctSize = (int) Math.pow(2, (packed & 0x07) + 1);
        // b5 - b4 : reserved
        // b6 : interlace
        header.currentFrame.interlace = (packed & 0x40) != 0;
        if (lctFlag) {
            header.currentFrame.localColorTable = readColorTable(lctSize); // read table
        } else {
            header.currentFrame.localColorTable = null; // no local color table
        }
        // 保存bufferFrameStart，用于GifDecode.read的使用
        header.currentFrame.bufferFrameStart = buffer.position();
        skipExtensionBlock(); // skip LZW image data
        if (!hasError()) {
            // A frame is counted and stored only if its data could be skipped without error.
            header.frameCount++;
            // add image to frame
            header.frames.add(header.currentFrame);
        }
    }

    private int readByte() {
        int code;
        try {
            code = buffer.get() & 0xFF;
        } catch (Exception e) {
            // Returning 0 on underflow also ends the size-driven loops in readBlock and
            // skipSubBlocks.
            code = 0;
            header.status = 1;
        }
        return code;
    }

    private boolean hasError() {
        return header.status != 0;
    }

    /**
     * Reads next 16-bit value, LSB first
     */
    private int readShort() {
        int value;
        try {
            // Little-endian because setData3 sets the buffer order.
            value = buffer.getShort();
        } catch (BufferUnderflowException e) {
            value = 0;
            header.status = 1;
        }
        return value;
    }

    /**
     * Reads and stores complete GIF header information.
     */
    public GifHeader parseHeader2() {
        // A null buffer here means setData was never called or was given null.
        if (buffer == null) {
            throw new IllegalStateException("You must call setData() before parseHeader()");
        }
        if (hasError()) {
            return header;
        }
        readHeader();
        if (!hasError()) {
            readFrames();
            if (header.frameCount < 0) {
                header.status = 1;
            }
        }
        return header;
    }

    public GifHeaderParser setData3(ByteBuffer buffer) {
        reset();
        // A read-only view has its own position and order, so the caller's buffer state is left
        // unchanged.
        this.buffer = buffer.asReadOnlyBuffer();
        this.buffer.position(0);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    /**
     * Sets the GIF frame data to the specified byte array.
     *
     * @param data the GIF data from a stream.
     * @return GifHeaderParser
     */
    public GifHeaderParser setData2(byte[] data) {
        if (data != null) {
            setData3(ByteBuffer.wrap(data));
        } else {
            buffer = null;
            if (header != null) {
                // Status 2 marks missing input. The next parseHeader2 throws because buffer is
                // null.
                header.status = 2;
            }
        }
        return this;
    }

    private void readFrames() {
        readFramesUntil(Integer.MAX_VALUE);
    }

}
