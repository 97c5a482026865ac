/*
 * Runs one upload job on its own thread. A video file and its thumbnail are sent to storage, and a
 * content-provider row matched on "_data" records progress so a later run can resume. run calls
 * prepareAndUpload, which reads that row and obtains or refreshes a session. It then takes one of
 * two paths: the Qiniu SDK path uploads the thumbnail, then the video, and may repeat a server
 * callback; the other path sends the thumbnail as part 0, the video as numbered chunks, and then
 * asks the chosen UploadApi strategy to finish. The try* helpers repeat some failed requests with
 * a doubling sleep and give up once checkRequestTimeout sees more than 60 seconds since the last
 * successful response. On the Qiniu path, asynchronous completion handlers set volatile flags that
 * polling loops read, so those flags, the retry counters, the uploadId field and putObjectRequest
 * are shared mutable state for the whole run.
 */
package com.yixia.upload.slice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;
import com.yixia.upload.VUpload;
import com.yixia.upload.UploadLogger;
import com.yixia.upload.strategy.DefaultUploader;
import com.yixia.upload.strategy.SinaUploader;
import com.yixia.upload.strategy.UploadApi;
import com.yixia.upload.model.ApiResponse;
import com.yixia.upload.model.BaseResponse;
import com.yixia.upload.model.ChunkParams;
import com.yixia.upload.model.ImageUploadResponse;
import com.yixia.upload.model.MissionResponse;
import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.model.ResumeResponse;
import com.yixia.upload.model.UploadSessionResponse;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.service.UploaderService;
import com.yixia.upload.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread so the whole job, including its blocking polling loops and retry sleeps, runs off
 * the caller's thread. run does its work only while state holds 256, its initial value, and no
 * method of this class assigns another value.
 */
public class UploadTask extends Thread {
    /**
     * Holds the result of FileUtils.getMimeType for the source path. It is sent to
     * UploadApi.createVideo and to each uploadPart call.
     */
    private final String fileKey;
    private boolean allowRetry;
    private int state = 256;
    /**
     * Only used to ask UploaderService.isRunning before a retry or before the failure event; a
     * null context makes the retry helpers return instead of sleeping.
     */
    private Context context;
    /**
     * Upload strategy chosen from the request's storage type. It performs the part, finish and
     * refresh requests, and receives onUploadStart and onComplete.
     */
    private UploadApi uploader;
    /**
     * Time in milliseconds of the last successful response, or of the start of the upload phase.
     * checkRequestTimeout measures its 60-second limit from here, and only successful responses
     * move it forward.
     */
    private long lastRequestTime;
    private UploadLogger uploadLog;
    /**
     * Shared with the caller and changed in place. The session helpers write the endpoint, host,
     * object key, storage type and block size, and uploadParts writes the resume part, so later
     * steps read what earlier steps stored.
     */
    private final PutObjectRequest putObjectRequest;
    /**
     * May be null. In that case most row updates are skipped, and several helpers return null or
     * false instead of continuing.
     */
    private ContentResolver resolver;
    /**
     * Selection argument for every "_data=?" update of the tracking row. It holds the dataExternal
     * string given to the constructor.
     */
    private String[] dataArgs;

    /**
     * The logger is created here but opened only in run, so nothing is written before the thread
     * starts.
     */
    public UploadTask(PutObjectRequest putObjectRequest, Context context, ContentResolver resolver, String dataExternal, boolean allowRetry) {
        this.putObjectRequest = putObjectRequest;
        this.context = context;
        this.fileKey = FileUtils.getMimeType(putObjectRequest.getFilePath());
        this.uploadLog = new UploadLogger("log_upload.log");
        this.resolver = resolver;
        this.dataArgs = new String[] { dataExternal };
        this.allowRetry = allowRetry;
    }

    /**
     * Drives the whole job. A false result from prepareAndUpload marks the row failed (status 3,
     * upload_first 1) and reports -202 to the policy listener. The strategy's onComplete and the
     * log close follow on either outcome.
     */
    @Override
    public void run() {
        switch (state) {
        case 256:
            uploadLog.open();
            if (!prepareAndUpload()) {
                ContentValues cv = new ContentValues();
                cv.put("status", 3);
                cv.put("upload_first", 1);
                // upload_first 1 makes the next run load a non-zero chunk index, so it skips the
                // first-upload branch in prepareAndUpload.
                if (resolver != null)
                    resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                if (uploadLog != null) {
                    uploadLog.writeMessage(String.format("-----------------------upload faild !!! try faild !!! need reUpload !!! current PartNumber:%d scid:%s", new Object[] {
                            putObjectRequest.getResumePart(), putObjectRequest.getEndpoint() }));
                }
                notifyProgress(-202, 0L);
            }
            // uploader is null when prepareAndUpload returned before choosing a strategy. The
            // callback-only success path also clears it, so no onComplete follows there.
            if (uploader != null) {
                uploader.onComplete();
            }
            uploadLog.close();
            break;
        default:
            break;
        }
    }

    /**
     * Reports a timeout when more than 60000 ms have passed since lastRequestTime. Example:
     * lastRequestTime 1,000,000 and now 1,061,000 give 61,000, which is over the limit, so -201
     * goes to the policy listener and true is returned. Exactly 60,000 ms is not a timeout.
     * Without a timeout, a successful response moves lastRequestTime to now, while null or failed
     * responses leave it, so repeated failures add up toward the limit.
     */
    private boolean checkRequestTimeout(String method, BaseResponse response) {
        long requestTime = System.currentTimeMillis();
        if (requestTime - lastRequestTime > 60000L) {
            if (uploadLog != null)
                uploadLog.writeMessage("run... checkRequestTimeout faild!! method:" + method);
            if (uploadLog != null)
                uploadLog.writeMessage("[UploadRunnable]timeout..." + requestTime + " method:" + method);
            notifyProgress(-201, 0L);
            return true;
        }
        if (response != null && response.isSuccess())
            lastRequestTime = requestTime;
        return false;
    }

    /**
     * Current session: storage id plus Qiniu keys and tokens. prepareAndUpload fills it from the
     * row or the server, and the Qiniu refresh paths replace it. uploadParts declares a local of
     * the same name, so its refreshes do not reach this field.
     */
    UploadSessionResponse uploadId;
    /**
     * Result URLs, set from the Qiniu video response or the finish response and sent with event
     * 103. They stay null on paths that set neither.
     */
    private String mediaUrl;
    private String thumbUrl;
    /**
     * The *Uploaded flags hold the result and the *Done flags end a polling loop. The Done flags
     * are volatile because Qiniu completion handlers write them while this thread polls them.
     */
    private boolean imageUploaded;
    private boolean videoUploaded;
    private volatile boolean imageDone;
    private volatile boolean videoDone;
    /**
     * Count token refreshes after 401 responses. Going past 3 ends the matching loop with failure.
     */
    private int imageRetryCount;
    private int videoRetryCount;

    /**
     * Uploads the thumbnail unless an earlier run stored image_upload_status 200. It then puts the
     * video with a resumable Qiniu UploadManager and blocks until the completion handler, token
     * refreshes or callback retries set videoDone. Returns true only when both parts succeeded.
     */
    private boolean uploadVideoByQiniu(String scid, String imageKey, String imageToken, String mediaKey, String mediaToken, boolean defaultQiniuHost) {
        Log.e("MM", "uploadByQiniuForVideo ");
        boolean isImageOk = true;
        if (imageUploadStatus != 200) {// 上次已经上传成功则此次不用上传！！！
            isImageOk = uploadImageByQiniu(scid, imageKey, imageToken, defaultQiniuHost);
            // The image step may have refreshed uploadId. When that session has a non-empty image
            // key, its media key and token replace the ones passed in; otherwise the arguments are
            // used as given.
            if (uploadId != null && uploadId.imageKey != null && !uploadId.imageKey.equals("")) {
                mediaKey = uploadId.mediaKey;
                mediaToken = uploadId.mediaToken;
            }
        } else {
            Log.e("MM", "图片上次就上传成功 ,这次不用再次上传 ");
            if (uploadLog != null)
                uploadLog.writeMessage("图片上次就上传成功 ,这次不用再次上传");
        }
        if (isImageOk) {
            if (uploadLog != null)
                uploadLog.writeMessage("图片上传成功 ");
            if (uploadLog != null)
                uploadLog.writeMessage("qiniu upload video token =***");
            // The x: entries are Qiniu custom variables sent with the upload. The image upload
            // sends the same set and adds an MD5.
            Map<String, String> params = new HashMap<String, String>();
            params.put("x:scid", scid);
            params.put("x:version", VUpload.getAppVersionName());
            params.put("x:firstUpload", String.valueOf(putObjectRequest.getChunkIndex()));
            params.put("x:channel", VUpload.getUmengChannel());
            params.put("x:os", UploadApi.getPlatform());
            params.put("x:srwid", putObjectRequest.getBucket());
            // Arguments are: custom variables, no MIME type, no CRC check, a progress handler and
            // a cancellation signal. percent is a fraction, so 0.456 becomes Math.round(45.6) = 46
            // and is reported as state 101 through the strategy.
            UploadOptions mOptions = new UploadOptions(params, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    if (uploadLog != null)
                        uploadLog.writeMessage("qiniu upload video progress " + percent);
                    uploader.notifyProgress(101, Math.round(100.0 * percent));
                }
            }, new UpCancellationSignal() {
                // Always false, so the SDK is never asked to stop this put.
                @Override
                public boolean isCancelled() {
                    return false;
                }
            });

            final File uploadFile = new File(putObjectRequest.getFilePath());
            // A missing video file returns false before any recorder or put is created.
            if (!uploadFile.exists()) {
                if (uploadLog != null)
                    uploadLog.writeMessage("视频文件不存在!");
                return false;
            } else {
                UploadManager uploadManager = null;
                // defaultQiniuHost (fed from putObjectRequest.getCancelled()) selects a Zone built
                // from fixed addresses, with the same pair used for both service addresses.
                // Otherwise the SDK's default configuration is used together with the recorder.
                if (defaultQiniuHost) {
                    String[] _3GHosts1 = new String[] { "203.0.113.10", "203.0.113.11" };
                    ServiceAddress address1 = new ServiceAddress("http://upload.example", _3GHosts1);

                    ServiceAddress address2 = new ServiceAddress("http://upload.example", _3GHosts1);

                    final Zone zone = new Zone(address1, address2);
                    try {
                        // The FileRecorder keeps resume records under the log path. The key
                        // generator names each record by the URL-safe Base64 of the file's
                        // absolute path, so the record name depends only on the path and not on
                        // the media key.
                        FileRecorder mfileRecorder = new FileRecorder(VUpload.getUploadLogPath() + "/QiniuAndroid");
                        Configuration cc = new Configuration.Builder().zone(zone).recorder(mfileRecorder, new KeyGenerator() {
                            @Override
                            public String gen(String key, File file) {
                                return UrlSafeBase64.encodeToString(uploadFile.getAbsolutePath());
                            }
                        }).build();
                        uploadManager = new UploadManager(cc);
                    } catch (IOException e1) {// 创建断点续传的目录异常
                        uploadLog.writeMessage("e1 =" + e1.getLocalizedMessage());
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        FileRecorder mfileRecorder = new FileRecorder(VUpload.getUploadLogPath() + "/QiniuAndroid");
                        uploadManager = new UploadManager(mfileRecorder, new KeyGenerator() {
                            @Override
                            public String gen(String key, File file) {
                                return UrlSafeBase64.encodeToString(uploadFile.getAbsolutePath());
                            }
                        });
                    } catch (IOException e1) {// 创建断点续传的目录异常
                        uploadLog.writeMessage("e2 =" + e1.getLocalizedMessage());
                        e1.printStackTrace();
                    }
                }
                if (uploadLog != null) {
                    uploadLog.writeMessage("qiniu upload video start !");
                }
                if (uploadManager != null) {
                    // put returns at once. The outcome arrives in complete, which writes the
                    // shared video flags that the loop below reads.
                    uploadManager.put(uploadFile, mediaKey, mediaToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // An HTTP OK alone stores both URLs and marks video_upload_status 200
                            // in the row, before the JSON status is checked.
                            if (info.isOK()) {
                                thumbUrl = response.optString("img");
                                mediaUrl = response.optString("media_url");
                                ContentValues cv = new ContentValues();
                                cv.put("video_upload_status", 200);
                                if (resolver != null)
                                    resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                            }
                            // Branches are tested in this order. A JSON status of 200 succeeds.
                            // HTTP 401 asks the loop to refresh tokens. A null body fails. HTTP
                            // 579, or error codes 26910 or 26904, ask the loop to repeat the
                            // server callback. Anything else fails.
                            if (response != null && !response.isNull("status") && response.optInt("status") == 200) {
                                videoUploaded = true;
                                videoDone = true;
                            } else if (info.statusCode == 401) {
                                if (uploadLog != null)
                                    uploadLog.writeMessage("[UploadRunnable] 401 -重试次数count=" + videoRetryCount);
                                videoUploaded = false;
                                videoDone = false;
                                videoRefreshNeeded = true;
                            } else if (response == null) {
                                if (uploadLog != null)
                                    uploadLog.writeMessage("[UploadRunnable] 异常response==null");
                                videoUploaded = false;
                                videoDone = true;
                            } else if (info.statusCode == 579 || response.optInt("error_code") == 26910 || response.optInt("error_code") == 26904) {// 需要收到579才调用
                                if (uploadLog != null)
                                    uploadLog.writeMessage("[UploadRunnable] 579特殊处理,新加26910和26904重试 response是否为null." + (response == null) + "info.statusCode=" + info.statusCode + ",error_code=" + response.optInt("error_code"));
                                videoUploaded = false;
                                videoDone = false;
                                videoCallbackRetry = true;
                            } else {// 失败,上传七牛返回结果失败
                                videoUploaded = false;
                                videoDone = true;
                            }
                            if (uploadLog != null)
                                uploadLog.writeMessage(String.format("qiniu upload video end ! info=%s&key=%s&response=%s&statusCode=%s", new Object[] { info, key, response, info.statusCode }));
                        }
                    }, mOptions);
                    // Started while the put is in flight. Its return value is not kept, but a
                    // reply with status 200 still updates the request's host and endpoint and the
                    // stored row.
                    tryRefreshQiniuUploadToken(scid, uploadId, 3 * 1000l);
                    // Polls the shared flags with no sleep between checks. It ends only when a
                    // handler, a retry limit or a nested call sets videoDone.
                    while (!videoDone) {
                        // Counts 401s. The first three refresh tokens and call this method again;
                        // the fourth ends the loop with failure and resets the count. The nested
                        // call uses the same fields, so the flags it leaves decide whether this
                        // loop ends.
                        if (videoRefreshNeeded) {
                            videoRefreshNeeded = false;
                            videoRetryCount++;
                            if (videoRetryCount > 3) {
                                if (uploadLog != null)
                                    uploadLog.writeMessage("次数限制,结束循环,发送失败广播");
                                videoDone = true;
                                videoRefreshNeeded = false;
                                videoRetryCount = 0;
                            } else {
                                // A refreshed session with a non-empty image key supplies all four
                                // keys and tokens; otherwise the previous ones are reused.
                                uploadId = tryRefreshQiniuUploadToken(scid, uploadId, 3 * 1000l);
                                if (uploadId != null && uploadId.imageKey != null && !uploadId.imageKey.equals("")) {
                                    imageKey = uploadId.imageKey;
                                    imageToken = uploadId.imageToken;
                                    mediaKey = uploadId.mediaKey;
                                    mediaToken = uploadId.mediaToken;
                                }
                                // The nested call can recurse again on a further 401, and every
                                // level shares the same counters and flags.
                                uploadVideoByQiniu(scid, imageKey, imageToken, mediaKey, mediaToken, defaultQiniuHost);
                            }
                        }
                        // Callback retries: each of the first three waits 6000 ms and posts the
                        // server callback again, whose reply sets the video flags. The fourth ends
                        // the loop.
                        if (videoCallbackRetry) {
                            callbackRetryCount++;
                            videoCallbackRetry = false;
                            if (callbackRetryCount > 3) {
                                videoDone = true;
                                videoRefreshNeeded = false;
                                videoCallbackRetry = false;
                                videoRetryCount = 0;
                            } else {
                                SystemClock.sleep(6 * 1000l);
                                sendQiniuCallback(scid, putObjectRequest.getBucket());
                            }
                        }

                    }
                    return isImageOk && videoUploaded;
                } else {
                    uploadLog.writeMessage("uploadManager == null");
                    return false;
                }
            }
        } else {
            if (uploadLog != null)
                uploadLog.writeMessage("图片上传成失败 ");
            return false;
        }
    }

    /**
     * Set by the completion handlers and cleared by the loops that act on them. They are volatile
     * for the same reason as the Done flags.
     */
    private volatile boolean imageRefreshNeeded = false;
    private volatile boolean videoRefreshNeeded = false;
    private volatile boolean videoCallbackRetry = false;
    /**
     * Copies of image_upload_status and video_upload_status, loaded from the row in
     * prepareAndUpload. A value of 200 means an earlier run stored that part, so it is skipped.
     */
    private int imageUploadStatus = 0;
    private int videoUploadStatus = 0;

    /**
     * Puts the thumbnail with a plain Qiniu UploadManager, without a resume recorder, and waits on
     * the image flags. Returns imageUploaded; on success it also stores image_upload_status 200,
     * so a later run skips this step.
     */
    private boolean uploadImageByQiniu(String scid, String imageKey, String imageToken, boolean defaultQiniuHost) {
        Log.e("MM", "uploadByQiniuForImage scid=" + scid + ",imageKey=" + imageKey + ",imageToken=***," + defaultQiniuHost);
        Map<String, String> params = new HashMap<String, String>();
        params.put("x:scid", scid);
        params.put("x:version", VUpload.getAppVersionName());
        params.put("x:firstUpload", String.valueOf(putObjectRequest.getChunkIndex()));
        params.put("x:channel", VUpload.getUmengChannel());
        params.put("x:os", UploadApi.getPlatform());
        params.put("x:srwid", putObjectRequest.getBucket());
        // The MD5 is computed from the source video path, not from the thumbnail, and only when
        // that path is non-empty.
        if (putObjectRequest.getFilePath() != null && !"".equals(putObjectRequest.getFilePath())) {
            params.put("x:file_md5", FileUtils.computeMd5(new File(putObjectRequest.getFilePath())));
        }
        UploadOptions imageOptions = new UploadOptions(params, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                Log.e("MM", "uploadByQiniuForImage progress=" + key + "," + percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                Log.e("MM", "uploadByQiniuForImage isCancelled=");
                return false;
            }
        });

        UploadManager uploadManager = null;
        // Same host choice as the video upload: fixed addresses when defaultQiniuHost is true, SDK
        // defaults otherwise.
        if (defaultQiniuHost) {
            String[] _3GHosts1 = new String[] { "203.0.113.10", "203.0.113.11" };
            ServiceAddress address1 = new ServiceAddress("http://upload.example", _3GHosts1);

            ServiceAddress address2 = new ServiceAddress("http://upload.example", _3GHosts1);

            final Zone zone = new Zone(address1, address2);
            Configuration cc = new Configuration.Builder().zone(zone).build();
            uploadManager = new UploadManager(cc);
        } else {
            uploadManager = new UploadManager();
        }
        if (uploadLog != null) {
            uploadLog.writeMessage("qiniu upload image start !");
        }
        // The completion handler only sets flags; the loop below turns them into the result.
        uploadManager.put(putObjectRequest.getThumbnail(), imageKey, imageToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                Log.e("MM", "uploadByQiniuForImage complete");
                // Success needs both the HTTP result and a status of 200 in the JSON body. A 401
                // refreshes the token; any other outcome ends the wait as a failure.
                if (response != null && response.optInt("status") == 200 && info.isOK()) {
                    imageUploaded = true;
                    imageDone = true;
                    imageRefreshNeeded = false;
                    imageRetryCount = 0;
                } else if (info.statusCode == 401) {
                    imageUploaded = false;
                    imageDone = false;
                    imageRefreshNeeded = true;
                } else {
                    imageDone = true;
                }
                if (uploadLog != null)
                    uploadLog.writeMessage(String.format("qiniu upload image end ! info=%s&key=%s&response=%s&tatusCode=%s", new Object[] { info, key, response, info.statusCode }));
            }
        }, imageOptions);
        // The loop polls flags set by the completion handler. It ends when the handler reports
        // success or a failure other than 401, or when a 401 retry path gives up or retries the
        // image with refreshed keys.
        while (!imageDone) {
            if (imageRefreshNeeded) {
                imageRefreshNeeded = false;
                imageRetryCount++;
                // The first three 401s refresh the token. The fourth marks the row failed through
                // markUploadFailed and ends with false.
                if (imageRetryCount > 3) {
                    if (uploadLog != null)
                        uploadLog.writeMessage("次数限制,结束循环,发送失败广播");
                    markUploadFailed();
                    imageDone = true;
                    imageUploaded = false;
                    imageRefreshNeeded = false;
                } else {
                    // The refreshed session replaces the field, so later steps and the nested call
                    // use the new tokens.
                    uploadId = tryRefreshQiniuUploadToken(scid, uploadId, 3 * 1000l);
                    if (uploadId != null && uploadId.imageKey != null && !uploadId.imageKey.equals("")) {
                        imageKey = uploadId.imageKey;
                        imageToken = uploadId.imageToken;
                        uploadId.mediaKey = uploadId.mediaKey;
                        uploadId.mediaToken = uploadId.mediaToken;
                        // After a refresh, this path retries the image alone with the refreshed
                        // keys and scid. Its outcome reaches this loop through the shared image
                        // flags.
                        uploadImageByQiniu(uploadId.storageId, imageKey, imageToken, defaultQiniuHost);
                    } else {
                        // A refresh that returns no image key also marks the row failed and ends
                        // the loop with false.
                        if (uploadLog != null)
                            uploadLog.writeMessage("图片上传tryRefreshQiniuUploadToken刷新失败,退出");
                        markUploadFailed();
                        imageDone = true;
                        imageUploaded = false;
                    }
                }
            }
        }
        // Only a success writes the column. A failure leaves it unchanged, so the next run tries
        // the image again.
        if (imageUploaded) {
            ContentValues cv = new ContentValues();
            cv.put("image_upload_status", 200);
            if (resolver != null)
                resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
        }
        return imageUploaded;
    }

    /**
     * Shared by the video polling loop and sendQiniuCallback. It is reset to 0 after a callback
     * success or an HTTP failure.
     */
    private int callbackRetryCount = 0;

    /**
     * Posts the form-encoded callback request and turns the reply into video flags. Status 200
     * succeeds. Error codes 26910 or 26904 set videoCallbackRetry for the polling loop. Any other
     * status, a non-200 HTTP code, a JSON error or an exception ends the loop with failure. srwid
     * is sent only when non-empty.
     */
    private void sendQiniuCallback(String scid, String srwid) {
        HttpPost request = new HttpPost("https://api.example/open/video/qiniu_callback.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("scid", scid));
        params.add(new BasicNameValuePair("vesion", VUpload.getAppVersionName()));
        params.add(new BasicNameValuePair("firstUpload", String.valueOf(putObjectRequest.getChunkIndex())));
        params.add(new BasicNameValuePair("channel", VUpload.getUmengChannel()));
        params.add(new BasicNameValuePair("os", UploadApi.getPlatform()));
        params.add(new BasicNameValuePair("token", VUpload.getUserToken()));
        if (srwid != null && !"".equals(srwid)) {
            params.add(new BasicNameValuePair("srwid", srwid));
        }
        try {
            // Form fields are URL-encoded as UTF-8. The user token comes from VUpload.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                String time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = 0;
                    int err_code = 0;
                    // Missing or null fields count as 0, so a body without a status is treated as
                    // a failure.
                    if (!jsonObject.isNull("status")) {
                        status = jsonObject.getInt("status");
                    }
                    if (!jsonObject.isNull("error_code")) {
                        err_code = jsonObject.getInt("error_code");
                    }
                    if (uploadLog != null)
                        uploadLog.writeMessage("[UploadRunnable] qiniu_callback.json onSuccess.code=" + status + ",err_code=" + err_code);
                    if (status == 200) {// status==200即成功
                        callbackRetryCount = 0;
                        videoUploaded = true;
                        videoDone = true;
                    } else {
                        // Any other non-200 status ends the waiting loop with failure.
                        if (err_code == 26910 || err_code == 26904) {
                            videoUploaded = false;
                            videoDone = false;
                            videoCallbackRetry = true;
                        } else {// 其它情况暂不处理
                            if (uploadLog != null)
                                uploadLog.writeMessage("[UploadRunnable] 579调用 onSuccess...code=" + status);
                            videoUploaded = false;
                            videoDone = true;
                        }
                    }
                } catch (JSONException e) {
                    videoUploaded = false;
                    videoDone = true;
                    e.printStackTrace();
                }
            } else {
                if (uploadLog != null)
                    uploadLog.writeMessage("[UploadRunnable] 579调用 onFailure...");
                // An HTTP failure also resets callbackRetryCount, so a later callback cycle starts
                // counting from zero.
                videoUploaded = false;
                callbackRetryCount = 0;
                videoDone = true;
            }
        } catch (Exception e1) {
            // Network or encoding errors end the polling loop as a failure.
            videoUploaded = false;
            videoDone = true;
            e1.printStackTrace();
        }
    }

    /**
     * Sends the same request as sendQiniuCallback but without srwid, and leaves shared state
     * untouched. Returns true only for a JSON status of 200. Codes 26910 and 26904 are only
     * logged, and every other outcome, including exceptions, returns false.
     */
    private boolean confirmQiniuCallback(String scid) {
        boolean isSuccess = false;
        HttpPost request = new HttpPost("https://api.example/open/video/qiniu_callback.json");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("scid", scid));
        params.add(new BasicNameValuePair("vesion", VUpload.getAppVersionName()));
        params.add(new BasicNameValuePair("firstUpload", String.valueOf(putObjectRequest.getChunkIndex())));
        params.add(new BasicNameValuePair("channel", VUpload.getUmengChannel()));
        params.add(new BasicNameValuePair("os", UploadApi.getPlatform()));
        params.add(new BasicNameValuePair("token", VUpload.getUserToken()));
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                String time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = 0;
                    int err_code = 0;
                    if (!jsonObject.isNull("status")) {
                        status = jsonObject.getInt("status");
                    }
                    if (!jsonObject.isNull("error_code")) {
                        err_code = jsonObject.getInt("error_code");
                    }
                    if (uploadLog != null)
                        uploadLog.writeMessage("[UploadRunnable] qiniu_callback.json onSuccess.code=" + status + ",err_code=" + err_code);
                    if (status == 200) {// status==200即成功
                        if (uploadLog != null)
                            uploadLog.writeMessage("qiniu_callback成功");
                        isSuccess = true;
                    } else {
                        if (err_code == 26910 || err_code == 26904) {
                            if (uploadLog != null)
                                uploadLog.writeMessage("qiniu_callback失败 else if(err_code==26910 || err_code==26904");
                        }
                    }
                } catch (JSONException e) {
                    if (uploadLog != null)
                        uploadLog.writeMessage("qiniu_callback异常");
                    e.printStackTrace();
                }
            } else {
                if (uploadLog != null)
                    uploadLog.writeMessage("qiniu_callback失败.status=" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 上传失败
     */
    private void markUploadFailed() {
        ContentValues cv = new ContentValues();
        cv.put("status", 3);
        cv.put("upload_first", 1);
        if (resolver != null)
            resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
        notifyEvent(103, 0, this.thumbUrl, mediaUrl);
    }

    /**
     * Checks both files, loads saved progress from the row, gets or refreshes a session, then runs
     * the Qiniu or chunked path. Returns true on success or when the row already shows status 0;
     * false makes run record a failure.
     */
    private boolean prepareAndUpload() {
        boolean result = true;
        File fileThumb = new File(putObjectRequest.getThumbnail());
        // A missing thumbnail logs error code 11105 and a missing source file logs 11106. Both
        // return false, and run then marks the row failed.
        if (!fileThumb.exists()) {
            if (uploadLog != null)
                uploadLog.writeMessage(String.format("errorCode=%d", 11105));
            return false;
        }
        File fileSource = new File(putObjectRequest.getFilePath());
        if (!fileSource.exists()) {
            if (uploadLog != null)
                uploadLog.writeMessage(String.format("errorCode=%d", 11106));
            return false;
        }
        if (Thread.currentThread().isInterrupted()) {
            return false;
        }
        boolean alreadyUploaded = false;
        if (resolver != null) {
            // The projection's column order fixes the cursor indexes read below: 0 status, 1
            // upload_first, 2 and 3 the part statuses, 4 storage, 5 to 8 keys and tokens, 9 scid.
            // The match uses the file path, while updates use dataArgs.
            Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, new String[] { "status", "upload_first", "image_upload_status",
                    "video_upload_status", "upload_base_storage", "imagekey", "mediakey", "imagetoken",
                    "mediatoken", "upload_scid" }, "_data=?", new String[] { putObjectRequest.getFilePath() }, null);
            if (cursor.moveToFirst()) {
                // upload_first becomes the chunk index. A value of 0 selects the first-upload
                // branch below, and run writes 1 after a failure.
                putObjectRequest.setChunkIndex(cursor.getInt(1)); // upload_first
                imageUploadStatus = cursor.getInt(2);
                videoUploadStatus = cursor.getInt(3);
                putObjectRequest.setStorageType(cursor.getString(4));// upload_base_storage
                String dbImageKey = cursor.getString(5);
                String dbVideoKey = cursor.getString(6);
                String dbImageToken = cursor.getString(7);
                String dbVideoToken = cursor.getString(8);
                String dbScid = cursor.getString(9);// upload_scid
                if (uploadLog != null)
                    uploadLog.writeMessage("不是第一次上传,查询数据库scid=" + dbScid + ",imagekey=" + dbImageKey + ",videokey=" + dbVideoKey);
                // Rebuilds the session from stored keys, so a resumed Qiniu upload can refresh
                // tokens instead of creating a new video.
                uploadId = new UploadSessionResponse();
                uploadId.storageId = dbScid;
                // A scid already on the request takes priority; the stored one only fills an empty
                // endpoint.
                if (putObjectRequest.getEndpoint() == null || putObjectRequest.getEndpoint().equals(""))
                    putObjectRequest.setEndpoint(dbScid);
                uploadId.imageKey = dbImageKey;
                uploadId.imageToken = dbImageToken;
                uploadId.mediaKey = dbVideoKey;
                uploadId.mediaToken = dbVideoToken;
                // Status 0 is what a completed upload writes at the end of this method. Such a row
                // returns true at once with nothing uploaded.
                alreadyUploaded = cursor.getInt(0) == 0;
            }
            cursor.close();
            if (alreadyUploaded) {
                if (VUpload.isLog()) {
                }
                return true;
            }
        }
        // Restarts the 60-second window before the first network call.
        lastRequestTime = System.currentTimeMillis();
        // An empty object key means no session is known yet, so one is created or refreshed. When
        // a key is present, only a strategy is chosen.
        if (TextUtils.isEmpty(putObjectRequest.getObjectKey())) {
            if (putObjectRequest.isQiniuStorage()) {
                if (putObjectRequest.getChunkIndex() == 0) {// 第一次上传,需要获取上传的token
                    if (uploadLog != null)
                        uploadLog.writeMessage("第一次要去获取上传token");
                    // tryGetUploadId also stores the session on the request and in the row, and
                    // picks the strategy.
                    uploadId = tryGetUploadId(3 * 1000l);
                } else {
                    // Both parts stored earlier: only the server callback is repeated. On success
                    // the row gets status 0, event 103 is sent and the method returns true.
                    if (imageUploadStatus == 200 && videoUploadStatus == 200) {// 视频图片都上传成功了,直接走应用服务器的callback
                        if (uploadLog != null)
                            uploadLog.writeMessage("不是第一次上传,但是上传成功了,需要qiniu_callback");
                        uploader = new SinaUploader();
                        // 图片视频上传成功了,但是qiniu_callback没执行到
                        boolean isCallBackSuccess = confirmQiniuCallback(putObjectRequest.getEndpoint());
                        if (!isCallBackSuccess) {// 失败
                            if (uploadLog != null)
                                uploadLog.writeMessage("图片和视频已经上传成功,但是qiniu_callback失败");
                            return false;
                        } else {// 成功
                            // The callback succeeded, so status 0 closes the row. thumbUrl is
                            // still null on this path because no upload ran in this call.
                            ContentValues cv = new ContentValues();
                            cv.put("status", 0);
                            cv.put("upload_thumb", thumbUrl);
                            if (resolver != null)
                                resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                            // 结束 发送成功广播
                            notifyEvent(103, 0, this.thumbUrl, mediaUrl);
                            // nothing was started, so run() has no uploader to complete
                            uploader = null;
                            return true;
                        }
                    } else {
                        // Uses the stored Qiniu keys to ask for fresh tokens. If the call throws,
                        // uploadId keeps the stored values, and a null result fails at the check
                        // below.
                        if (uploadId.imageKey != null && !uploadId.imageKey.equals("")) {// 数据库存储了七牛参数
                            if (uploadLog != null)
                                uploadLog.writeMessage("不是第一次上传,但是上传没成功成功了,需要刷新token " + " putObjectRequest.getScid()=" + putObjectRequest.getEndpoint());
                            uploader = new SinaUploader();
                            // 重新刷新七牛token
                            try {
                                uploadId = UploadApi.refreshToken(putObjectRequest.getEndpoint(), uploadId);
                            } catch (Exception e) {
                            }
                        } else {
                            if (uploadLog != null)
                                uploadLog.writeMessage("不是第一次上传,但是上传没成功成功了并且本地存储token为空,直接重新获取token");
                            uploader = new SinaUploader();
                            try {
                                uploadId = tryGetUploadId(3 * 1000l);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Non-Qiniu storage without an object key always starts a new session.
                uploadId = tryGetUploadId(3 * 1000l);
            }
            // Every branch that reaches this check needs a session; without one the job fails.
            if (uploadId == null) {
                return false;
            }
        } else if (uploader == null) {
            if (putObjectRequest.isWeiboStorage()) {
                uploader = new DefaultUploader();
            } else if (putObjectRequest.isQiniuStorage()) {
                uploader = new SinaUploader();
            } else {
                uploader = new UploadApi();
            }
        }
        if (uploader == null) {
            if (uploadLog != null)
                uploadLog.writeMessage("s3 == null!!!");
            return false;
        }
        // The request's settings are attached as the progress listener and the strategy is reset
        // before onUploadStart.
        uploader.setProgressListener(putObjectRequest.getSettings());
        uploader.reset();
        // both paths end in uploader.onComplete (run), which stops what onUploadStart started
        uploader.onUploadStart(putObjectRequest);
        if (putObjectRequest.isQiniuStorage()) {
            if (uploadLog != null)
                uploadLog.writeMessage("使用七牛上传");
            if (uploadId != null) {
                // storageId is passed as the scid, and putObjectRequest.getCancelled() is passed
                // as the host switch defaultQiniuHost.
                result = uploadVideoByQiniu(uploadId.storageId, uploadId.imageKey, uploadId.imageToken, uploadId.mediaKey, uploadId.mediaToken, putObjectRequest.getCancelled());
                if (!result) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (uploadLog != null)
                uploadLog.writeMessage("使用s3上传");
            if (VUpload.isLog()) {
            }
            // Parts use the block size that the session stored on the request. An interrupt before
            // or after this step fails the job.
            result = !Thread.currentThread().isInterrupted() && uploadParts(putObjectRequest.getBlockSize(), 3 * 1000l);
            if (!result) {
                return false;
            }
            if (VUpload.isLog()) {
            }
            if (Thread.currentThread().isInterrupted()) {
                return false;
            }
            // After all parts, the strategy is asked to finish the upload; only a successful reply
            // continues.
            ImageUploadResponse tryMergeResponse = tryMergeUploader(3 * 1000l);
            result = (tryMergeResponse != null) && tryMergeResponse.isSuccess();
            if (!result) {
                // When a failed finish was not caused by an interrupt and the service is running,
                // event 107 is sent and the row gets upload_number 0 and status 3. With a null
                // resolver the method returns false early; every case here returns false.
                if (!Thread.currentThread().isInterrupted()) {
                    if (context != null && UploaderService.isRunning(context)) {
                        notifyEvent(107, 0, null, null);
                        ContentValues cv = new ContentValues();
                        cv.put("upload_number", 0);
                        cv.put("status", 3);
                        if (resolver != null)
                            resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                        else
                            return false;
                    }
                }
                return false;
            }
            if (VUpload.isLog()) {
            }

            // On this path the URLs for event 103 come from the finish reply.
            this.thumbUrl = tryMergeResponse.image;
            this.mediaUrl = tryMergeResponse.mediaUrl;
        }
        // Status 0 is what the early return after the row query checks for, so a later run for the
        // same file stops at once. With no resolver the row cannot be marked and the result
        // becomes false, yet event 103 is still sent.
        ContentValues cv = new ContentValues();
        cv.put("status", 0);
        cv.put("upload_thumb", this.thumbUrl);
        if (resolver != null)
            resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
        else
            result = false;
        // 结束 发送成功广播
        notifyEvent(103, 0, this.thumbUrl, mediaUrl);
        return result;
    }

    /**
     * Forwards to the settings listener only when both the request and its settings exist;
     * otherwise the event is dropped.
     */
    private void notifyEvent(int state, long finished, Object extra, Object extraSecond) {
        if (putObjectRequest != null && putObjectRequest.getSettings() != null)
            putObjectRequest.getSettings().onProgressDetail(state, finished, extra, extraSecond);
    }

    /**
     * Forwards plain progress and error codes to the policy listener in the same way.
     */
    private void notifyProgress(int state, long finished) {
        if (putObjectRequest != null && putObjectRequest.getPolicy() != null)
            putObjectRequest.getPolicy().onProgress(state, finished);
    }

    /**
     * Retries a video status change until it succeeds or cannot continue. A reply that needs a
     * restart, or an exception, waits twice timeOut and then doubles it, as long as the thread is
     * not interrupted and the service runs: with 3000 the waits are 6000, 12000 and 24000 ms.
     * There is no count limit. Null replies, failures without restart and stop conditions return
     * null. As a static method it opens and closes its own logger for each write.
     */
    public static MissionResponse modifyStatus(long timeOut, Context context, String uid, String scid, int status, String title, String location, String location_text, String act_id, String act_topic, String act_url,
            String who) {
        while (true) {
            MissionResponse modifyStatusResponse = null;
            try {
                modifyStatusResponse = UploadApi.modifyVideo(uid, scid, status, title, location, location_text, act_id, act_topic, act_url, who);
                if (modifyStatusResponse != null) {
                    UploadLogger uploadLog = new UploadLogger("log_upload.log");
                    uploadLog.open();
                    uploadLog.writeEntry(modifyStatusResponse.toRecord());
                    uploadLog.close();
                    if (modifyStatusResponse.isSuccess()) {
                        return modifyStatusResponse;
                    } else if (modifyStatusResponse.isRestartRequired()) {
                        // A restart-required reply that cannot be retried falls through to return
                        // null.
                        if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                            SystemClock.sleep(timeOut * 2);
                            timeOut = timeOut * 2;
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                    UploadLogger uploadLog = new UploadLogger("log_upload.log");
                    uploadLog.open();
                    uploadLog.writeMessage(String.format("method=tryModifyStatus&errorMessage=%s&scid=%s&status=%d&title=%s" + "&location=%s&locationText=%s", new Object[] { e.getMessage(), scid,
                            status, title, location, location_text }));
                    uploadLog.close();
                }
                if (context != null && UploaderService.isRunning(context) && !Thread.currentThread().isInterrupted()) {
                    SystemClock.sleep(2 * timeOut);
                    timeOut = timeOut * 2;
                    continue;
                }
            }
            return null;
        }
    }

    /**
     * Finishes the chunked upload through the strategy. It uses the same doubling retry as
     * modifyStatus plus the 60-second check: a timeout, an interrupt, a stopped service, or a
     * reply that is neither success nor restart returns null.
     */
    private ImageUploadResponse tryMergeUploader(long timeOut) {
        while (true) {
            long transcoded = System.currentTimeMillis();
            ImageUploadResponse tryMergeResponse = null;
            // Seconds between now and the value returned by putObjectRequest.getFileSize(), both
            // read as milliseconds. For example, 1,045,500 and 1,000,000 give 45.5. The value is
            // sent to finishUpload and logged as upload_time.
            float fileMTimeDelay = (transcoded - putObjectRequest.getFileSize()) / 1000f;
            try {
                tryMergeResponse = uploader.finishUpload(putObjectRequest.getEndpoint(), 1, new File(putObjectRequest.getFilePath()).length(), fileMTimeDelay, putObjectRequest);
                // The timeout is checked first, so even a successful reply returns null once the
                // window has passed.
                if (!checkRequestTimeout("tryMergeUploader", tryMergeResponse) && tryMergeResponse != null) {
                    if (uploadLog != null)
                        uploadLog.writeEntry(tryMergeResponse.toRecord());
                    if (tryMergeResponse.isSuccess()) {
                        return tryMergeResponse;
                    } else if (tryMergeResponse.isRestartRequired()) {
                        if ((!Thread.currentThread().isInterrupted()) && context != null && UploaderService.isRunning(context)) {
                            SystemClock.sleep(timeOut * 2);
                            timeOut = timeOut * 2;
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                    if (uploadLog != null)
                        uploadLog.writeMessage(String.format("method=tryMergeUploader&errorMessage=%s&scid=%s&trans=1&upload_time=%s", new Object[] { e.getMessage(), putObjectRequest.getEndpoint(),
                                fileMTimeDelay + "" }));
                }
                // An exception also counts against the window. Once the window has passed, the
                // loop returns null instead of sleeping.
                if (!checkRequestTimeout("tryMergeUploader", null) && context != null && UploaderService.isRunning(context)
                        && !Thread.currentThread().isInterrupted()) {
                    SystemClock.sleep(timeOut * 2);
                    timeOut = timeOut * 2;
                    continue;
                }
            }
            return null;
        }
    }

    /**
     * Sends the thumbnail as part 0 and then the video chunks from ChunkSlicer, recording each
     * finished part in the row so a later run can resume. Returns true when both parts were
     * already stored, when the video is marked done, or when the slicer runs out without an
     * interrupt. Returns false on any failed request, missing resolver or interrupt.
     */
    private boolean uploadParts(long blockSize, long timeOut) {
        // 上传图片、视频
        if (imageUploadStatus == 200 && videoUploadStatus == 200) {
            return true;
        } else {
            ChunkParams chunk;
            ApiResponse partResponse;
            ResumeResponse resumeResponse;
            int partCount;
            ChunkSlicer chunkSlicer;
            // This local hides the uploadId field. A restart's new session therefore reaches the
            // request and the row through tryRefreshUploadId, but not the field.
            UploadSessionResponse uploadId;
            chunkSlicer = new ChunkSlicer(putObjectRequest, blockSize);
            if (VUpload.isLog()) {
            }
            partCount = chunkSlicer.getPartCount();
            while (chunkSlicer.hasRemaining() && !Thread.currentThread().isInterrupted()) {
                // Part 0 is the thumbnail. It is sent only when no part is recorded and the image
                // status is exactly 0. The imageUploadStatus field is not updated after success,
                // so setting resumePart to 1 is what keeps this branch from running again in the
                // same call.
                if (putObjectRequest.getResumePart() == 0 && imageUploadStatus == 0) {
                    // For this chunk, the etag field carries the thumbnail path, the offset
                    // carries its length, and the token is the thumbnail's MD5.
                    chunk = new ChunkParams();
                    chunk.withEtag(putObjectRequest.getThumbnail());
                    chunk.withOffset(new File(putObjectRequest.getThumbnail()).length());
                    chunk.withPartNumber(0);
                    String token = FileUtils.computeMd5(new File(chunk.getEtag()));
                    chunk.setToken(token);
                    resumeResponse = tryGetUploadPartInfo(chunk, 0, 3 * 1000l, partCount);
                    boolean success = resumeResponse != null;
                    if (!success) {
                        return false; // fast retry or network error ,progress exception
                    }
                    // restart 1 means the server wants a new session. The slicer and the resume
                    // part go back to 0, and the loop starts over with the thumbnail.
                    if (resumeResponse.restart == 1) {
                        uploadId = tryRefreshUploadId(3 * 1000l);
                        if (uploadId != null) {
                            chunkSlicer.reset();
                            putObjectRequest.setResumePart(0);
                            continue;
                        } else {
                            return false;
                        }
                    }
                    partResponse = tryUploadPartInfo(resumeResponse, 3 * 1000l, 0, partCount);
                    success = partResponse != null && partResponse.isSuccess();
                    if (!success) {
                        return false; // fast retry or network error ,progress exception
                    }
                    // Part 0 is done: resume part 1, event 104, and the row gets upload_number 1,
                    // status 1 and image_upload_status 200. The slicer moves to index 1, so the
                    // next pass sends the first video chunk.
                    putObjectRequest.setResumePart(1);
                    notifyEvent(104, 0l, putObjectRequest, null);
                    ContentValues cv = new ContentValues();
                    cv.put("upload_number", putObjectRequest.getResumePart());
                    cv.put("status", 1);
                    if (partResponse.isSuccess()) {// 上传图片成功
                        cv.put("image_upload_status", 200);
                    }
                    if (resolver != null) {
                        resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                        chunkSlicer.setPartIndex(1);
                        continue;
                    } else {
                        return false;
                    }
                }
                // Video chunks are sent only when video_upload_status was 0 at load time; 200 ends
                // the call at once with true.
                if (videoUploadStatus == 0) {// 视频分块上传
                    chunk = chunkSlicer.nextChunk();
                    // The token is the MD5 of the file named by the chunk's etag.
                    // tryGetUploadPartInfo attaches it as resumeKey, which is used for the etag
                    // match after the upload.
                    String token = FileUtils.computeMd5(new File(chunk.getEtag()));
                    chunk.setToken(token);
                    resumeResponse = tryGetUploadPartInfo(chunk, chunk.getPartNumber(), 3 * 1000l, partCount);
                    boolean success = (resumeResponse != null);
                    if (!success) {
                        return false; // fast retry or network error ,progress exception
                    }
                    if (resumeResponse.restart == 1) {
                        if (VUpload.isLog()) {
                        }
                        uploadId = tryRefreshUploadId(3 * 1000l);
                        if (uploadId != null) {
                            chunkSlicer.reset();
                            putObjectRequest.setResumePart(0);
                            continue;
                        } else {
                            return false;
                        }
                    }
                    partResponse = tryUploadPart(resumeResponse, chunk, 3 * 1000l, partCount);
                    if (partResponse == null) {
                        return false; // fast retry or network error ,progress exception
                    }
                    success = partResponse.isSuccess();
                    if (!success) {
                        return false; // fast retry or network error ,progress exception
                    }
                    // The finished chunk's number becomes the resume part, goes out with event 104
                    // and is stored as upload_number, so a restart continues after it.
                    putObjectRequest.setResumePart(chunk.getPartNumber());
                    notifyEvent(104, chunk.getPartNumber(), putObjectRequest, null);
                    ContentValues cv = new ContentValues();
                    cv.put("upload_number", putObjectRequest.getResumePart());
                    cv.put("status", 1);
                    if (resolver != null) {
                        resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                    } else {
                        return false;
                    }
                } else if (videoUploadStatus == 200) {
                    return true;
                }

                // After the last chunk, video_upload_status 200 lets a later run skip the video.
                if (!chunkSlicer.hasRemaining()) {// 所有内容上传完成
                    ContentValues cv = new ContentValues();
                    cv.put("video_upload_status", 200);
                    if (resolver != null) {
                        resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                    } else {
                        return false;
                    }
                }
            }
            // The loop also exits on an interrupt, and that case returns false.
            boolean result = !Thread.currentThread().isInterrupted();
            return result;
        }
    }

    /**
     * Asks the strategy where to send a part, and stores the chunk's token as resumeKey on the
     * reply. Success returns the reply. A restart-required reply or an exception is retried with
     * the doubling sleep while the 60-second window, the interrupt flag and the service allow it.
     * Everything else returns null.
     */
    private ResumeResponse tryGetUploadPartInfo(ChunkParams chunk, int partNumber, long timeOut, int partCount) {
        while (true) {
            ResumeResponse resumeResponse = null;
            try {
                resumeResponse = uploader.fetchBlockUrl(chunk, putObjectRequest.getEndpoint(), partNumber);
                resumeResponse.resumeKey = chunk.getToken();
                if (!checkRequestTimeout("tryGetUploadPartInfo." + partNumber, resumeResponse) && resumeResponse != null) {
                    if (uploadLog != null)
                        uploadLog.writeEntry(resumeResponse.toRecord());
                    if (resumeResponse.isSuccess()) {
                        return resumeResponse;
                    } else if (resumeResponse.isRestartRequired()) {
                        if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                            SystemClock.sleep(timeOut * 2);
                            timeOut = timeOut * 2;
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    if (uploadLog != null)
                        uploadLog.writeMessage(String.format("method=tryGetUploadPartInfo&errorMessage=%s&scid=%s&partNumber=%d" + "&partCount=%d", new Object[] { e.getMessage(),
                                putObjectRequest.getEndpoint(), partNumber, partCount }));
                    e.printStackTrace();
                }
                if (!checkRequestTimeout("tryGetUploadPartInfo." + partNumber, null) && !Thread.currentThread().isInterrupted() && context != null
                        && UploaderService.isRunning(context)) {
                    SystemClock.sleep(timeOut * 2);
                    timeOut = timeOut * 2;
                    continue;
                }
            }
            return null;
        }
    }

    /**
     * Uploads one chunk, and a timeout returns null at once. A reply is retried only when it
     * failed or its etag does not match resumeKey, and it also requires a restart. Any other
     * reply, successful or not, is returned for the caller to judge.
     */
    private ApiResponse tryUploadPart(ResumeResponse resumeResponse, ChunkParams chunk, long timeOut, int partCount) {
        while (true) {
            ApiResponse partResponse = null;
            try {
                partResponse = uploader.uploadPart(resumeResponse, chunk, fileKey, resumeResponse.resumeKey);
                boolean success = !checkRequestTimeout("tryUploadPart", partResponse);
                if (!success) {
                    return null;
                }
                if (partResponse != null) {
                    if (uploadLog != null)
                        uploadLog.writeEntry(partResponse.toRecord());
                    // An interrupt after the reply only logs, and the method then returns null.
                    if (!Thread.currentThread().isInterrupted()) {
                        if ((!partResponse.isSuccess() || !partResponse.matchesEtag(resumeResponse.resumeKey)) && partResponse.isRestartRequired()) {
                            if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                                SystemClock.sleep(timeOut * 2);
                                timeOut = timeOut * 2;
                                continue;
                            }
                            return null;
                        }
                        return partResponse;
                    } else {
                        uploadLog.writeMessage(String.format("method=tryUploadPart&message=currentThread interrupted&partNumber=%d", new Object[] { chunk.getPartNumber() }));
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    if (uploadLog != null)
                        uploadLog.writeMessage(String.format("method=tryUploadPart&errorMessage=%s&partNumber=%d", new Object[] { e.getMessage(), chunk.getPartNumber() }));
                    e.printStackTrace();
                }
                if (checkRequestTimeout("tryUploadPart", null)) {
                    return null;
                }
                if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                    SystemClock.sleep(timeOut * 2);
                    timeOut = timeOut * 2;
                    continue;
                }
            }
            return null;
        }
    }

    /**
     * Same contract as tryUploadPart, but sends the whole thumbnail file to the reply's host plus
     * url2 under its upload id. A null reply is logged and returns null without a retry.
     */
    private ApiResponse tryUploadPartInfo(ResumeResponse resumeResponse, long timeOut, int partNumber, int partCount) {
        while (true) {
            ApiResponse partResponse = null;
            try {
                partResponse = uploader.uploadWholeFile(resumeResponse.uploadId, resumeResponse.host + resumeResponse.url2, putObjectRequest.getThumbnail(), resumeResponse.resumeKey);
                boolean success = !checkRequestTimeout("tryUploadPart." + partNumber, partResponse);
                if (!success) {
                    return null;
                }
                if (partResponse != null) {
                    if (uploadLog != null)
                        uploadLog.writeEntry(partResponse.toRecord());
                    if (!Thread.currentThread().isInterrupted()) {
                        if ((!partResponse.isSuccess() || !partResponse.matchesEtag(resumeResponse.resumeKey)) && partResponse.isRestartRequired()) {
                            if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                                SystemClock.sleep(timeOut * 2);
                                timeOut = timeOut * 2;
                                continue;
                            }
                            return null;
                        }
                        return partResponse;
                    } else {
                        uploadLog.writeMessage(String.format("method=tryUploadPart&message=currentThread interrupted&partNumber=%d", new Object[] { partNumber }));
                    }
                } else {
                    if (uploadLog != null)
                        uploadLog.writeMessage(String.format("method=tryUploadPart&putUploadFile=null&partNumber=%d", new Object[] { partNumber }));
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                    if (uploadLog != null)
                        uploadLog.writeMessage(String.format("method=tryUploadPart&errorMessage=%s&partNumber=%d", new Object[] { e.getMessage(), partNumber }));
                }
                if (checkRequestTimeout("tryUploadPart." + partNumber, null)) {
                    return null;
                }
                if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                    SystemClock.sleep(timeOut * 2);
                    timeOut = timeOut * 2;
                    continue;
                }
            }
            return null;
        }
    }

    /**
     * Asks the strategy for a new upload id for the current endpoint, and returns null at once if
     * no strategy is set. On success it moves host, endpoint and object key onto the request,
     * sends event 100 and writes them with status 1 to the row; a null resolver returns null.
     * Retries follow the shared doubling rule.
     */
    private UploadSessionResponse tryRefreshUploadId(long timeOut) {
        while (true) {
            UploadSessionResponse uploadId = null;
            try {
                if (uploader == null) {
                    return null;
                }
                uploadId = uploader.refreshUploadId(putObjectRequest.getEndpoint(), null);
                if (checkRequestTimeout("tryRefreshUploadId", uploadId)) {
                    return null;
                }
                if (uploadId != null) {
                    if (uploadLog != null)
                        uploadLog.writeEntry(uploadId.toRecord());
                    if (uploadId.isSuccess()) {
                        putObjectRequest.setStorageHost(uploadId.server);// upload_server
                        putObjectRequest.setEndpoint(uploadId.storageId);// upload_scid
                        putObjectRequest.setObjectKey(uploadId.uploadId);// upload_id
                        if (uploader == null) {
                            if (putObjectRequest.isWeiboStorage()) {
                                uploader = new DefaultUploader();
                            } else if (putObjectRequest.isQiniuStorage()) {
                                uploader = new SinaUploader();
                            } else {
                                uploader = new UploadApi();
                            }
                        }
                        notifyEvent(100, 0, putObjectRequest, null);
                        ContentValues cv = new ContentValues();
                        cv.put("upload_id", uploadId.uploadId);
                        cv.put("upload_scid", uploadId.storageId);
                        cv.put("upload_server", uploadId.server);
                        cv.put("status", 1);
                        if (resolver != null) {
                            resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                        } else {
                            return null;
                        }
                        return uploadId;
                    } else if (uploadId.isRestartRequired()) {
                        if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                            SystemClock.sleep(timeOut * 2);
                            timeOut = timeOut * 2;

                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    if (uploadLog != null)
                        uploadLog.writeMessage(String.format("method=tryRefreshUploadId&errorMessage=%s", e.getMessage()));
                    e.printStackTrace();
                }
                if (checkRequestTimeout("tryRefreshUploadId", null)) {
                    return null;
                }

                if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                    SystemClock.sleep(timeOut * 2);
                    timeOut = timeOut * 2;

                    continue;
                }
            }
            return null;
        }
    }

    /**
     * Creates the video session on the server. On success it copies storage type, host, scid,
     * upload id and chunk size onto the request, picks a strategy if none is set, sends event 100
     * and writes the same values with status 1 to the row. Retries follow the shared doubling rule
     * and the 60-second window.
     */
    private UploadSessionResponse tryGetUploadId(long timeOut) {
        while (true) {
            UploadSessionResponse uploadId = null;
            try {
                uploadId = UploadApi.createVideo(putObjectRequest, fileKey);
                if (checkRequestTimeout("tryGetUploadId", uploadId)) {
                    return null;
                }
                if (uploadId != null) {
                    if (uploadLog != null)
                        uploadLog.writeEntry(uploadId.toRecord());
                    if (uploadId.isSuccess()) {
                        putObjectRequest.setStorageType(uploadId.baseStorage);// upload_base_storage
                        putObjectRequest.setStorageHost(uploadId.server);// upload_server
                        putObjectRequest.setEndpoint(uploadId.storageId);// upload_scid
                        putObjectRequest.setObjectKey(uploadId.uploadId);// upload_id
                        // The server's chunk size becomes the request's block size, which
                        // prepareAndUpload later passes to uploadParts.
                        putObjectRequest.setBlockSize(uploadId.getChunkSize());
                        if (uploader == null) {
                            if (putObjectRequest.isWeiboStorage()) {
                                uploader = new DefaultUploader();
                            } else if (putObjectRequest.isQiniuStorage()) {
                                uploader = new SinaUploader();
                            } else {
                                uploader = new UploadApi();
                            }
                        }
                        notifyEvent(100, 0, putObjectRequest, null);
                        ContentValues cv = new ContentValues();
                        cv.put("upload_part_size", uploadId.getChunkSize());
                        cv.put("upload_id", uploadId.uploadId);
                        cv.put("upload_scid", uploadId.storageId);
                        cv.put("upload_server", uploadId.server);
                        cv.put("upload_base_storage", uploadId.baseStorage);
                        cv.put("status", 1);
                        // Qiniu keys and tokens are stored only when the image key is non-empty,
                        // so a later run can rebuild the session from the row.
                        if (uploadId.imageKey != null && !uploadId.imageKey.equals("")) {
                            cv.put("imagekey", uploadId.imageKey);
                            cv.put("mediakey", uploadId.mediaKey);
                            cv.put("imagetoken", uploadId.imageToken);
                            cv.put("mediatoken", uploadId.mediaToken);
                        }
                        if (resolver != null) {
                            // The number of updated rows is only logged. If no row matches, the
                            // count is 0 but the session is still returned.
                            int i = resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                            if (uploadLog != null) {
                                uploadLog.writeMessage("插入数据库返回值i=" + i);
                            }
                        } else {
                            return null;
                        }
                        return uploadId;
                    } else if (uploadId.isRestartRequired()) {
                        if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                            SystemClock.sleep(timeOut * 2);
                            timeOut = timeOut * 2;
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    if (uploadLog != null)
                        uploadLog.writeMessage(String.format("method=tryGetUploadId&errorMessage=%s", new Object[] { e.getMessage() }));
                    e.printStackTrace();
                }
                if (checkRequestTimeout("tryGetUploadId", null)) {
                    return null;
                }
                if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                    SystemClock.sleep(timeOut * 2);
                    timeOut = timeOut * 2;
                    continue;
                }
            }
            return null;
        }
    }

    /**
     * Asks for fresh Qiniu tokens for scid. Success here means a status field of 200, not
     * isSuccess. A non-200 reply returns null without a retry; only exceptions are retried.
     */
    private UploadSessionResponse tryRefreshQiniuUploadToken(String scid, UploadSessionResponse uploadId, long timeOut) {
        while (true) {
            UploadSessionResponse response = null;
            try {
                response = UploadApi.refreshToken(scid, uploadId);
                if (uploadLog != null)
                    uploadLog.writeMessage("tryRefreshQiniuUploadToken 刷新token.scid=  " + scid + ",token=***");
                if (checkRequestTimeout("tryGetUploadId", response)) {
                    if (uploadLog != null)
                        uploadLog.writeMessage("tryRefreshQiniuUploadToken 刷新token 超时");
                    return null;
                }
                if (response != null) {
                    if (uploadLog != null)
                        uploadLog.writeEntry(response.toRecord());
                    if (response.status == 200) {
                        putObjectRequest.setStorageHost(response.server);// upload_server
                        putObjectRequest.setEndpoint(response.storageId);// upload_scid
                        // A default strategy is set here only if none has been chosen yet.
                        if (uploader == null) {
                            uploader = new SinaUploader();
                        }
                        if (uploadLog != null) {
                            if (response.imageKey == null) {
                                uploadLog.writeMessage("tryRefreshQiniuUploadToken 刷新token 成功但是uploadId.imageKey==null(刷新token失败) ");
                            } else {
                                uploadLog.writeMessage("tryRefreshQiniuUploadToken 刷新token 成功但是uploadId.imageKey=" + response.imageKey + ",mediaKey=" + response.mediaKey
                                        + ",imageToken=***,mediaToken=***");
                            }
                        }
                        notifyEvent(100, 0, putObjectRequest, null);
                        ContentValues cv = new ContentValues();
                        // On success the row always gets upload_base_storage "qiniu" and status 1,
                        // but gets scid and server only when they are non-empty. Keys are written
                        // only when the image key is non-empty. A reply with status 200 can lack
                        // keys, so callers check imageKey themselves.
                        if (response.storageId != null && !response.storageId.equals("")) {
                            cv.put("upload_scid", response.storageId);
                        }
                        if (response.server != null && !response.server.equals("")) {
                            cv.put("upload_server", response.server);
                        }
                        cv.put("upload_base_storage", "qiniu");
                        cv.put("status", 1);
                        if (response.imageKey != null && !response.imageKey.equals("")) {
                            cv.put("imagekey", response.imageKey);
                            cv.put("mediakey", response.mediaKey);
                            cv.put("imagetoken", response.imageToken);
                            cv.put("mediatoken", response.mediaToken);
                        }
                        if (resolver != null) {
                            resolver.update(UploaderProvider.CONTENT_URI, cv, "_data=?", dataArgs);
                        } else {
                            if (uploadLog != null)
                                uploadLog.writeMessage("tryRefreshQiniuUploadToken 刷新token 数据库操作异常");
                            return null;
                        }
                        return response;
                    } else {
                        if (uploadLog != null)
                            uploadLog.writeMessage("tryRefreshQiniuUploadToken 刷新token失败,status=" + response.status);
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    if (uploadLog != null)
                        uploadLog.writeMessage(String.format("method=tryGetUploadId&errorMessage=%s", new Object[] { e.getMessage() }));
                    e.printStackTrace();
                }
                if (checkRequestTimeout("tryGetUploadId", null)) {
                    if (uploadLog != null)
                        uploadLog.writeMessage("tryRefreshQiniuUploadToken 刷新token 超时");
                    return null;
                }
                if (!Thread.currentThread().isInterrupted() && context != null && UploaderService.isRunning(context)) {
                    SystemClock.sleep(timeOut * 2);
                    timeOut = timeOut * 2;
                    // the retry refreshes with the response obtained so far
                    uploadId = response;
                    continue;
                }
            }
            return null;
        }
    }
}
