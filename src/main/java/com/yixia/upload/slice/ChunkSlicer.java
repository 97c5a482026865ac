/*
 * Cuts the file into consecutive chunks of chunkSize bytes, handing out one ChunkParams per
 * nextChunk call until hasRemaining turns false. The position, remaining length and part number
 * are state advanced together under the object's lock. A positive resume part from the request
 * skips the parts before it.
 */
package com.yixia.upload.slice;

import com.yixia.upload.model.ChunkParams;
import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.util.FileUtils;

/**
 * Splits a local file into chunks based on the current
 * resume configuration.
 */
public class ChunkSlicer {
    private int partIndex = 1;
    private final long chunkSize;
    private final String objectKey;
    private long remainingBytes;
    private long uploadedBytes = 0;

    private final String bucket;
    private final String filePath;

    public ChunkSlicer(PutObjectRequest reference, long chunkSize) {
        this.objectKey = reference.getObjectKey();
        this.chunkSize = chunkSize;
        this.bucket = reference.getBucket();
        this.filePath = reference.getFilePath();
        this.remainingBytes = FileUtils.getFileLength(reference.getFilePath());
        this.partIndex = reference.getResumePart();
        // The default resume part of -1 and also 0 skip this block, so the slicer starts from
        // part 1.
        if (partIndex > 0) {
            // Resuming at part 3 with 131072-byte chunks and a 400000-byte file skips 262144
            // bytes, leaving 137856 to send.
            uploadedBytes = (partIndex - 1) * chunkSize;
            remainingBytes -= uploadedBytes;
            reference.setResumePart(partIndex);
        } else {
            partIndex = 1;
        }
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    /**
     * After reset the next part number is 1 and the full file length is read again.
     */
    public void reset() {
        this.partIndex = 1;
        this.remainingBytes = FileUtils.getFileLength(this.filePath);
        this.uploadedBytes = 0;
    }

    public synchronized boolean hasRemaining() {
        return remainingBytes > 0;
    }

    public int getPartCount() {
        // Integer division leaves out a partial final chunk: 400000 remaining bytes at 131072 give
        // 3, though nextChunk will hand out 4.
        return (int) (this.remainingBytes / this.chunkSize);
    }

    public synchronized ChunkParams nextChunk() {
        long blockSize = Math.min(this.chunkSize, this.remainingBytes);
        // Called with nothing left, it yields a zero-length chunk marked last and still advances
        // the part number.
        boolean isLast = (this.remainingBytes - blockSize) <= 0;
        // ChunkParams carries the file path in etag, the start position in size and the chunk
        // length in offset, which its getFilePath, getBlockPosition and getBlockLength read back.
        ChunkParams descriptor = new ChunkParams()
                .withUploadId(this.bucket)
                .withKey(this.objectKey)
                .withEtag(this.filePath)
                .withSize(this.uploadedBytes)
                .withPartNumber(this.partIndex)
                .withOffset(blockSize);
        this.remainingBytes -= blockSize;
        this.uploadedBytes += blockSize;
        this.partIndex++;
        descriptor.setLast(isLast);
        return descriptor;
    }
}
