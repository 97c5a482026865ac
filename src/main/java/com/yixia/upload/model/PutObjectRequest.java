/*
 * Carries what one upload needs: the local file, bucket, callback data and thumbnail size, the
 * chunking, resume and thread settings, two progress listeners, a cancel flag and the metadata
 * published afterwards. Setters store values and getters return them. Defaults apply only in the
 * constructor, getBlockSize and the storage type checks. ChunkSlicer reads the object key, bucket,
 * file path and resume part from it and writes the resume part back.
 */
package com.yixia.upload.model;

import com.yixia.upload.strategy.UploadApi;

import java.io.File;

public class PutObjectRequest {

	/**
	 * Names matched case-insensitively against storageType by isWeiboStorage and isQiniuStorage.
	 */
	public enum STORAGE_TYPE
	{
		s3,weibo,qiniu
	}

	/**
	 * The detailed progress listener, held under the name settings; policy below holds the plain
	 * one.
	 */
	private UploadApi.DetailedProgressListener settings;
	private UploadApi.ProgressListener policy;
	/**
	 * Also returned by getFirstUpload, so setChunkIndex changes the first-upload value as well.
	 */
	private int chunkIndex;
	private String objectKey;
    private String token;
    private String tag;
    private String signature;
	private boolean compressed;
	/**
	 * Reports the flag stored by setCancelled; false until it is called.
	 */
	public boolean getCancelled() {
		return cancelled;
	}
	private boolean cancelled;
	private String callbackBody;
	private String callbackHost;
	private String userData;
	private String thumbnail;
	private String storageHost;
	private String endpoint;
	private String filePath;
	private String bucket;
	private String extra;
	private String notifyUrl;

	private int width = 480;
	private int height = 480;
	
	private int retryCount;//重连次数
	private int partCount;//总共分多少块
	private long fileSize=0;

	
	private int threads;
	/**
	 * -1 and 0 both make ChunkSlicer start at part 1; a positive value skips the parts before it.
	 */
	private int resumePart = -1;//从第几块开始，是续传的时候用
	
	private int blockSize;
	private String storageType;

	public PutObjectRequest() {}

	/**
	 * A thumbnail width or height of 0 falls back to 480, the same as the field defaults; other
	 * values, negative ones included, are kept. extra starts as an empty string here but null with
	 * the no-argument constructor.
	 */
	public PutObjectRequest(String bucket, String filePath, long fileSize, int partCount,
			boolean compressed, String callbackBody,String callbackHost,String userData,int width,int height) {
		this.bucket = bucket;
		this.filePath = filePath;
		this.extra = "";
		this.width = width==0?480:width;//图片截图宽度
		this.height = height==0?480:height;//图片截图高度
		
		this.retryCount=0;
		this.partCount = partCount;
		this.fileSize=fileSize;
		
		this.compressed = compressed;
		this.callbackBody = callbackBody;
		this.callbackHost = callbackHost;
		this.userData = userData;
	}
	
    public void setToken(String token) {
        this.token = token;
    }

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getChunkIndex() {
		return chunkIndex;
	}
	public void setChunkIndex(int chunkIndex) {
		this.chunkIndex = chunkIndex;
	}
	public long getFileSize()
	{
		return fileSize;
	}

	public void setThreads(int threads)
	{
		this.threads=threads;
	}

	public int getThreads()
	{
		return threads;
	}
	
	public void setThumbnail(String thumbnail )
	{
		this.thumbnail = thumbnail;
	}
	
	public String getThumbnail()
	{
		return thumbnail;
	}

	public void setObjectKey(String objectKey) {
		this.objectKey = objectKey;
	}
	
	public String getObjectKey() {
		return objectKey;
	}
	
	public int getResumePart() {
		return resumePart;
	}
	
	public void setResumePart(int resumePart) {
		this.resumePart = resumePart;
	}
	
	public void setStorageHost(String storageHost) {
		this.storageHost = storageHost;
	}
	
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		// Throws NullPointerException when no file path was set, as File rejects null.
		return new File(filePath).getName();
	}

	public String getBucket() {
		return bucket;
	}

	public String getExtra() {
		return extra;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public int getPartCount()
	{
		return partCount;
	}

	public int getRetryCount()
	{
		return retryCount;
	}
	
	public int getBlockSize(){
		// Values up to 1024 bytes, including the unset 0, become 131072: setBlockSize(1024) gives
		// 131072, setBlockSize(1025) gives 1025.
		return blockSize>1024?blockSize:1024*128;//单位为byte
	}
	
	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}
	
	/**
	 * Read only by the two storage checks below; any other string, s3 included, makes both return
	 * false.
	 */
	public void setStorageType(String storageType)
	{
		this.storageType = storageType;
	}
	
	public boolean isWeiboStorage() {
		// equalsIgnoreCase lets "WEIBO" match, and an unset storageType gives false rather than
		// throwing.
		return STORAGE_TYPE.weibo.toString().equalsIgnoreCase(storageType);
	}
	
	public boolean isQiniuStorage() {
		return STORAGE_TYPE.qiniu.toString().equalsIgnoreCase(storageType);
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setSettings(UploadApi.DetailedProgressListener settings) {
		this.settings = settings;
	}

	public void setPolicy(UploadApi.ProgressListener policy) {
		this.policy = policy;
	}

	public UploadApi.DetailedProgressListener getSettings() {
		return this.settings;
	}

	public UploadApi.ProgressListener getPolicy() {
		return this.policy;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

    public String getCallbackBody() {
        return callbackBody;
    }

    public String getCallbackHost() {
        return callbackHost;
    }

    public String getUserData() {
        return userData;
    }

	// ----- what the upload publishes (sent with create.json), set by UploaderService -----

	private int status;
	private String title;
	private String location;
	private String locationText;
	private String topic;
	private int videoLength;
	private int offsetTime;
	private String channelFormatJson;
	private String xindongfang;
	private String sourceFilePath;
	private boolean sourceMd5Enabled;

	/** The video's id at the app (srwid): the bucket the request was made with. */
	public String getVideoId() {
		return bucket;
	}

	/** 0 on a first upload, 1 when the upload is tried again (the row's upload_first). */
	public int getFirstUpload() {
		return chunkIndex;
	}

	/** Who may see the video once published (the target status). */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationText() {
		return locationText;
	}

	public void setLocationText(String locationText) {
		this.locationText = locationText;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/** Length of the video in seconds. */
	public int getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	/** Where in the video (seconds) the cover was taken. */
	public int getOffsetTime() {
		return offsetTime;
	}

	public String getChannelFormatJson() {
		return channelFormatJson;
	}

	public void setChannelFormatJson(String channelFormatJson) {
		this.channelFormatJson = channelFormatJson;
	}

	public String getXindongfang() {
		return xindongfang;
	}

	public void setXindongfang(String xindongfang) {
		this.xindongfang = xindongfang;
	}

	/** The imported file the video was made from, if any. */
	public String getSourceFilePath() {
		return sourceFilePath;
	}

	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}

	/** Whether the MD5 of the source file is sent (for imported videos). */
	public boolean isSourceMd5Enabled() {
		return sourceMd5Enabled;
	}

	public void setSourceMd5Enabled(boolean sourceMd5Enabled) {
		this.sourceMd5Enabled = sourceMd5Enabled;
	}
}
