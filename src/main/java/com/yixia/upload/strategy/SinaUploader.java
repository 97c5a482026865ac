/*
 * Uploads a video through the UploadApi flow. fetchBlockUrl builds a block_url.json request for
 * one part, then uploadWholeFile or uploadPart POSTs the whole file or a byte range, and each sent
 * byte is added to uploadedBytes. From onUploadStart to onComplete, a handler on the main looper
 * reads that counter every second and reports net kilobytes as code 102 and a percentage as code
 * 101 through notifyProgress.
 */
package com.yixia.upload.strategy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yixia.upload.VUpload;
import com.yixia.upload.model.ApiResponse;
import com.yixia.upload.model.ChunkParams;
import com.yixia.upload.model.ImageUploadResponse;
import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.model.ResumeResponse;
import com.yixia.upload.model.UploadSessionResponse;
import com.yixia.upload.util.FileUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.yixia.upload.util.NetworkUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 微博媒体库视频上传的策略
 */
public class SinaUploader extends UploadApi {

    /**
     * The uploader is held weakly, so pending ticks do not keep it alive. Once it has been
     * collected, a tick returns early, posts nothing and the loop ends.
     */
    private static class ProgressHandler extends Handler {

        private WeakReference<SinaUploader> owner;

        public ProgressHandler(SinaUploader owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SinaUploader uploader = this.owner.get();
            if (null == uploader) {
                return;
            }

            // Leaves out what was already counted before a resume. Uploaded 5,000,000 with initial
            // 3,000,000 gives 2,000,000; a negative value is clamped to 0.
            int netSize = uploader.uploadedBytes - uploader.initialBytes;
            if (netSize < 0) {
                netSize = 0;
            }
            // Callbacks fire only when the net count changed since the last tick. netSize / 1000L
            // makes 2,000,000 bytes into 2000.
            if (netSize != uploader.lastProgress) {
                uploader.lastProgress = netSize;
                uploader.notifyProgress(102, netSize / 1000L);
                // Computed in float from the whole uploadedBytes: 30,000,000 of 60,000,000 gives
                // 50. If totalBytes is 0, NaN casts to 0, while Infinity casts to
                // Integer.MAX_VALUE and is clamped to 100.
                int progress = (int) (((uploader.uploadedBytes * 1.0f) / uploader.totalBytes) * 100);
                if (progress < 0) {
                    progress = 0;
                } else {
                    if (progress > 100) {
                        progress = 100;
                    }
                }
                uploader.notifyProgress(101, progress);
            }

            if (!uploader.stopped && !Thread.currentThread().isInterrupted()) {
                sendEmptyMessageDelayed(0, 1000L);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Made once, by the first onUploadStart with a non-null request. onComplete dereferences it,
     * so that call must come first.
     */
    private ProgressHandler progressHandler;
    /**
     * Written by onUploadStart and onComplete and read by each tick on the main thread.
     */
    private volatile boolean stopped;

    /**
     * uploadedBytes rises through the send callbacks of both upload methods. initialBytes is the
     * share done before a resume, and onUploadStart sets both.
     */
    private int uploadedBytes, initialBytes;
    private int totalBytes;
    /**
     * The net byte count reported last. It starts at 0 and onUploadStart does not reset it.
     */
    private int lastProgress;

    public SinaUploader() {
        this.uploadedBytes = 0;
        this.initialBytes = 0;
        this.totalBytes = 0;
    }

    @Override
    public UploadSessionResponse refreshUploadId(String expiredUploadId, UploadSessionResponse prevSession) throws Exception {
        return super.refreshUploadId(expiredUploadId, prevSession);
    }

    @Override
    public ImageUploadResponse finishUpload(String uploadId, int partCount, long partSize, float duration, PutObjectRequest request) throws JSONException {
        return super.finishUpload(uploadId, partCount, partSize, duration, request);
    }

    @Override
    public ResumeResponse fetchBlockUrl(ChunkParams params, String uploadId, int partNumber) throws HttpRequest.HttpRequestException, JSONException {
        long start = System.currentTimeMillis();
        // The query string carries the credentials, upload id and part number. The form below adds
        // the token, scid and number a second time.
        String url = String.format("%s/video/block_url.json?source=%s&access_token=%s&scid=%s&number=%d&token=%s",
                ApiConstants.BASE_URL,
                VUpload.getSinaConsumerKey(),
                VUpload.getSinaAccessToken(),
                uploadId,
                partNumber,
                VUpload.getUserToken());

        HashMap<String, Object> form = new HashMap<>(10);
        form.put("token", VUpload.getUserToken());
        form.put("scid", uploadId);
        form.put("number", partNumber);
        String contentType = FileUtils.getMimeType(params.getFilePath());
        File fileObj = new File(params.getFilePath());
        form.put("part_size", params.getBlockLength());
        String partMd5;
        // Part number 0 hashes the entire file; other parts hash just their range, with the
        // position and length cast to int.
        if (params.getPartNumber() == 0) {
            partMd5 = FileUtils.computeMd5(fileObj);
        } else {
            partMd5 = FileUtils.computeMd5Range(fileObj, (int) params.getBlockPosition(), (int) params.getBlockLength());
        }
        form.put("part_md5", partMd5);

        form.put("mime_type", contentType);
        String netName = NetworkUtil.getNetworkName(VUpload.getContext());
        form.put("network", netName);
        // Because encode is false, the form goes onto the URL as query parameters without the
        // library's encoding step. The request is only built here and goes to ResumeResponse along
        // with the form and the part MD5.
        HttpRequest fetchHttpRequest = HttpRequest.get(url, form, false)
                .connectTimeout(10000)
                .contentType(contentType);

        ResumeResponse fetchResponse = new ResumeResponse(fetchHttpRequest, url, "GET", start, form, partMd5);
        return fetchResponse;
    }

    @Override
    public ApiResponse uploadWholeFile(String uploadId, String callback, final String filePath, String fileMd5) throws Exception {
        long start = System.currentTimeMillis();
        String uploadUrl2 = callback;
        ApiResponse response = new ApiResponse(uploadUrl2, "POST", start);

        // The target URL is callback. The MD5 header is the caller's fileMd5 and is not computed
        // here; Content-Length is the file's current length.
        HashMap<String, String> httpHeaders = new HashMap<>();
        String contentType = FileUtils.getMimeType(filePath);
        httpHeaders.put("Content-MD5", fileMd5);
        httpHeaders.put("Content-Type", contentType);
        httpHeaders.put("Content-Length", FileUtils.getFileLength(filePath) + "");

        HashMap<String, Object> uriParams = new HashMap<>();
        uriParams.put("source", VUpload.getSinaConsumerKey());
        uriParams.put("access_token", VUpload.getSinaAccessToken());
        uriParams.put("token", VUpload.getUserToken());
        uriParams.put("uploadId", uploadId);

        HttpRequest request = HttpRequest.post(uploadUrl2, uriParams, false)
                .connectTimeout(10000)
                .headers(httpHeaders);
        // Every chunk written to the connection is added to uploadedBytes for the polling handler.
        request.progress(new SentBytes() {
            @Override
            protected void onSent(int bytes) {
                uploadedBytes += bytes;
            }
        }).send(new File(filePath));

        // code() blocks until the response arrives. The body is then parsed into the response, and
        // the ETag header is stored for the caller.
        response.httpCode = request.code();
        response.parseResponse(request.body());
        response.etag = request.header("ETag");
        return response;
    }

    @Override
    public ApiResponse uploadPart(ResumeResponse fetchUrlResponse, ChunkParams params, String contentType, String partMd5) throws Exception {
        long start = System.currentTimeMillis();

        String uploadId = fetchUrlResponse.uploadId;
        String host = fetchUrlResponse.host;
        // The URL is the host joined with url2 from the block-URL response. The body is the
        // readBlock result for this range, and its length is sent both as Content-Length and as
        // partSize.
        String uploadUrl2 = host + fetchUrlResponse.url2;

        int partNumber = params.getPartNumber();
        String filePath = params.getFilePath();
        long blockPosition = params.getBlockPosition();
        int blockLength = (int) params.getBlockLength();

        ApiResponse response = new ApiResponse(uploadUrl2, "POST", start);

        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-MD5", partMd5);
        httpHeaders.put("Content-Type", contentType);
        httpHeaders.put("Content-Length", blockLength + "");

        HashMap<String, Object> uriParams = new HashMap<>();
        uriParams.put("source", VUpload.getSinaConsumerKey());
        uriParams.put("access_token", VUpload.getSinaAccessToken());
        uriParams.put("token", VUpload.getUserToken());
        uriParams.put("uploadId", uploadId);
        uriParams.put("partNumber", partNumber);
        uriParams.put("partSize", blockLength);
        String uploadUrl = uploadUrl2;
        HttpRequest request = HttpRequest.post(uploadUrl, uriParams, false)
                .connectTimeout(10000)
                .headers(httpHeaders);
        request.progress(new SentBytes() {
            @Override
            protected void onSent(int bytes) {
                uploadedBytes += bytes;
            }
        }).send(readBlock(filePath, blockPosition, blockLength));

        response.httpCode = request.code();
        response.parseResponse(request.body());
        response.etag = request.header("ETag");
        return response;
    }

    @Override
    public void onUploadStart(PutObjectRequest request) {
        if (null == request) {
            return;
        }
        // Byte totals are computed only on the first call; a repeated call keeps the counters and
        // only restarts polling.
        if (null == progressHandler) {
            int thumbLength = (int) FileUtils.getFileLength(request.getThumbnail());
            int fileLength = (int) FileUtils.getFileLength(request.getFilePath());
            totalBytes = fileLength + thumbLength;

            uploadedBytes = 0;
            initialBytes = 0;
            // A resume counts the thumbnail and all parts before resumePart as sent. Thumbnail
            // 200,000, block 1,048,576 and resumePart 3 give 2,297,152 for both fields, so net
            // progress begins at 0.
            int resumePart = request.getResumePart();
            if (resumePart > 0) { // 断点续传时
                uploadedBytes += thumbLength; // 已经传输的字节数加上封面大小
                initialBytes += thumbLength; // 起始就应该等于封面大小
                if (resumePart > 1) {
                    int partUploadedBytes = request.getBlockSize() * (resumePart - 1);
                    uploadedBytes += partUploadedBytes;
                    initialBytes += partUploadedBytes;
                }
            }

            progressHandler = new ProgressHandler(this, Looper.getMainLooper());
        }
        stopped = false;
        // Removing a queued tick first keeps a single polling chain when this is called again.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    @Override
    public void onComplete() {
        // Ends rescheduling and removes any pending tick; a tick already running sees stopped and
        // posts nothing further.
        stopped = true;
        progressHandler.removeMessages(0);
    }
}
