/*
 * Downloads one DownloadInfo synchronously on the calling thread with OkHttp, writing into a temp
 * file beside the target. It renames the temp file to the target name once the stored length
 * matches the expected total. A target file that already exists skips the request and is reported
 * complete at once. The Call of each download is kept by the info's flag so cancel, from another
 * thread, can abort it. Every listener callback is posted to the main looper, so listeners run on
 * the UI thread whatever thread downloads.
 */
package com.yixia.videoeditor.commom.download;

import android.os.Handler;
import android.os.Looper;

import com.yixia.videoeditor.commom.log.Logger2;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Downloader2 {

    private Map<String, Call> tasks = new HashMap<>();

    private Handler handler = new Handler(Looper.getMainLooper());

    public void download(final DownloadInfo info, final DownloadListener2 listener) {
        String path = info.getPath();
        String fileName = info.getName();
        String url = info.getUrl();
        String flag = info.getFalg();

        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        OkHttpClient okHttpClient = null;
        try {
            // A new client is built for each download, so no connection pool or settings are
            // shared between downloads.
            okHttpClient = new OkHttpClient();

            File loaclFile = new File(path + File.separator + fileName);

            if (loaclFile.exists()) {
                // An empty existing file gives a total of 0, so no progress is posted, but
                // onComplete still is.
                notifyProgress(listener, info, loaclFile.length(), loaclFile.length());
                notifyComplete(listener, info);
            } else {
                // Partial data goes to a temp file named by the name's hash and is resumed with a Range request
                String tmpPath = path + File.separator + fileName.hashCode();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File tmp = new File(tmpPath);
                if (!tmp.exists()) {
                    tmp.createNewFile();
                }
                long locallength = tmp.length();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                // Asks only for bytes after those already stored; a 1000-byte temp file sends
                // "bytes=1000-", and an empty one sends "bytes=0-".
                builder.header("RANGE", "bytes=" + locallength + "-");

                Call downloadCall = okHttpClient.newCall(builder.build());
                // Stored before execute so a cancel arriving while the request blocks can reach
                // the call; a cancel then makes execute throw, and the outer catch reports error
                // 4.
                tasks.put(flag, downloadCall);

                Response response = downloadCall.execute();
                if (response == null) {
                    notifyError(listener, info, new DownloadError(2, "empty reponse"));
                } else if (!response.isSuccessful() && !response.isRedirect()) {
                    response.body().close();
                    notifyError(listener, info, new DownloadError(1, response.message()));
                } else {
                    // The body holds only the rest, so the total adds the bytes already stored. A
                    // 1000-byte temp file plus 4000 remaining gives 5000. An unknown length of -1
                    // is followed by the bytes stored so far.
                    // A response other than 206 carries the whole file, which is written from the start.
                    if (response.code() != 206) {
                        locallength = 0;
                    }
                    long contentLength = response.body().contentLength();
                    long totallength = (contentLength + locallength);
                    try {
                        notifyStart(listener, info);
                        byte[] buffer = new byte[2048];
                        int len;
                        inputStream = new BufferedInputStream(response.body().byteStream());
                        randomAccessFile = new RandomAccessFile(tmpPath, "rwd");
                        // Truncating to locallength drops stale bytes when a full response
                        // restarts at 0, and seeking there appends the new data; "rwd" writes each
                        // chunk to storage before write returns.
                        randomAccessFile.setLength(locallength);
                        randomAccessFile.seek(locallength);
                        while ((len = inputStream.read(buffer)) != -1) {
                            randomAccessFile.write(buffer, 0, len);
                            locallength = tmp.length();
                            if (contentLength == -1) {
                                totallength = locallength;
                            }
                            // Percentage of the total; 2500 of 5000 bytes gives 50.
                            int progress =(int) (1.0f * locallength / totallength * 100);
                            info.setCurtenProgress(progress);
                            notifyProgress(listener, info, locallength, totallength);
                        }
                        // An empty result, such as a 0-length body with nothing stored before, is
                        // reported as incomplete.
                        if (totallength == 0) {
                            notifyError(listener, info, new DownloadError(4, "file is incomplete"));
                            Logger2.errorTagged("sundu", "缓存 失败  totallenght = 0");
                        } else {
                            // Completion needs the stored length to equal the total; a stream
                            // ending at 4990 of 5000 bytes reports error 4 and leaves the temp
                            // file for a later resume.
                            if (locallength == 0 || locallength != totallength) {
                                Logger2.errorTagged("sundu", "缓存 失败  locallenght = 0");
                                notifyError(listener, info, new DownloadError(4, "file is incomplete"));
                            } else {
                                renameFile(tmp, fileName);
                                notifyComplete(listener, info);
                            }
                        }
                    } catch (Exception e) {
                        // A read or write failure, for example when a cancel closes the socket
                        // mid-stream, reports an interruption; the bytes written so far stay in
                        // the temp file.
                        notifyInterrupted(listener, info);
                        Logger2.errorTagged("sundu","缓存 失败  Socket closed ");
                    } finally {
                        closeQuietly(inputStream);
                        closeQuietly(randomAccessFile);
                        closeQuietly(response.body());
                    }
                }
            }

        } catch (Exception e) {
            // Failures outside the stream, such as a failed connection or a file that cannot be
            // created, are all reported as error 4.
            notifyError(listener, info, new DownloadError(4, "file is incomplete"));
            Logger2.errorTagged("sundu","缓存 失败  "+e.toString());
        }
    }

    private void notifyStart(final DownloadListener2 listener, final DownloadInfo info) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(info);
                }
            }
        });
    }

    private void notifyProgress(final DownloadListener2 listener, final DownloadInfo info, final long curr, final long total) {
        if (total != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(info, curr, total);
                    }
                }
            });
        }
    }

    private void notifyComplete(final DownloadListener2 listener, final DownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(info);
                }
            }
        });
    }

    private void notifyError(final DownloadListener2 listener, final DownloadInfo info, final DownloadError e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError2(info, e);
                }
            }
        });
    }

    private void notifyInterrupted(final DownloadListener2 listener, final DownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterrupted(info);
                }
            }
        });
    }

    private void notifyCancelled(final DownloadListener2 listener, final DownloadInfo info){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listener!=null){
                    listener.onCancelled(info);
                }
            }
        });
    }

    private File renameFile(File tmpFile, String fileName) {
        // The target is built in the temp file's directory; once renameTo succeeds the temp path
        // no longer exists, so the delete only acts when it is still there.
        File newFile = new File(tmpFile.getParent(), fileName);
        tmpFile.renameTo(newFile);
        tmpFile.delete();
        return newFile;
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void cancel(DownloadInfo info,DownloadListener2 listener2) {
        // Cancels the tracked call if one exists; onCancelled is posted even when no call is
        // tracked for the flag.
        if (tasks != null && tasks.containsKey(info.getFalg())) {
            Call task = tasks.get(info.getFalg());
            if (task != null)
                task.cancel();
        }
        notifyCancelled(listener2,info);
    }
}
