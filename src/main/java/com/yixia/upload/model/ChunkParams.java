package com.yixia.upload.model;

public class ChunkParams {

    private int partNumber;
    private String uploadId;
    private String key;
    private String etag;
    private long offset;
    private long size;
    private boolean last;
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ChunkParams withKey(String key) {
        this.key = key;
        return this;
    }

    public ChunkParams withPartNumber(int partNumber) {
        this.partNumber = partNumber;
        return this;
    }

    /**
     * Holds whatever the caller passes; ChunkSlicer passes the block length here.
     */
    public ChunkParams withOffset(long offset) {
        this.offset = offset;
        return this;
    }

    public ChunkParams withUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public ChunkParams withEtag(String etag) {
        this.setEtag(etag);
        return this;
    }

    /**
     * ChunkSlicer passes the bytes already uploaded here, i.e. the start position in the file.
     */
    public ChunkParams withSize(long size) {
        this.setSize(size);
        return this;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public long getOffset() {
        return offset;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public long getSize() {
        return size;
    }

    public String getEtag() {
        return etag;
    }

    // ----- the same fields under the names the uploaders read (see ChunkSlicer.nextChunk) -----

    /** The file the chunk is cut from (kept in etag). */
    public String getFilePath() {
        return etag;
    }

    /** Where the chunk starts in the file (kept in size). */
    public long getBlockPosition() {
        return size;
    }

    /** How many bytes the chunk holds (kept in offset). */
    public long getBlockLength() {
        return offset;
    }
}
