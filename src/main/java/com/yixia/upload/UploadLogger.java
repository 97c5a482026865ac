/*
 * Appends pipe-separated upload log lines to a named file in the upload log directory. open must
 * run first, because it creates the append writers. writeEntry and writeMessage each add one line
 * and flush it at once; the line holds the time, app and device details, network types, the user
 * suid with a masked token, and the payload. close releases the writers and moves a file over 512
 * KiB into the temp directory.
 */
package com.yixia.upload;

import com.yixia.upload.util.DeviceInfo;
import com.yixia.upload.util.FileUtils;
import com.yixia.upload.util.NetworkUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 上传日志管理员
 */
public class UploadLogger {

    /**
     * Both writers are created by open and nulled by close. If open failed they stay null, so each
     * write throws a NullPointerException that its catch swallows, and that line is lost.
     */
    private FileWriter fileWriter;
    private PrintWriter printWriter;

    private String fileName;
    private File logFile;

    public UploadLogger(String fileName) {
        this.fileName = fileName;
    }

    public void open() {
        try {
            logFile = new File(VUpload.getUploadLogPath(), fileName);
            // The true flag appends, so lines from earlier sessions stay in the file until close
            // rotates it.
            fileWriter = new FileWriter(logFile, true);
            printWriter = new PrintWriter(fileWriter);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只保留令牌前几位，避免日志中出现完整令牌
     */
    private static String maskToken(String token) {
        // Keeps the first four characters: a seven-character token becomes its first four followed
        // by "***". Null, or a token of four characters or fewer, gives only "***".
        if (token == null || token.length() <= 4) {
            return "***";
        }
        return token.substring(0, 4) + "***";
    }

    public void writeEntry(LogEntry entry) {
        try {
            String auth = String.format("suid=%s&accessToken=%s", VUpload.getUserSuid(), maskToken(VUpload.getSinaAccessTokenOrUserToken()));
            String log = entry.toLogLine();
            // Eight pipe fields: epoch seconds, app version with SDK version and package, device
            // model with OS version, two network types, the literal upload, the auth string, and
            // then the entry's own pipe-joined fields.
            printWriter.println(String.format("%s|%s(sdk %s;%s)|%s %s|%s|%s|upload|%s|%s", (System.currentTimeMillis() / 1000L) + "", VUpload.getAppVersionName(), "1.1.0", VUpload.getPackageName(),
                    DeviceInfo.getDeviceModel(), DeviceInfo.getOsVersion(),
                    NetworkUtil.getNetworkType(VUpload.getContext()),
                    NetworkUtil.getNetworkType(true), auth, log));
            printWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeMessage(String s) {
        try {
            String auth = String.format("suid=%s&accessToken=%s", VUpload.getUserSuid(), maskToken(VUpload.getSinaAccessTokenOrUserToken()));
            String log = s;
            printWriter.println(String.format("%s|%s(sdk %s;%s)|%s %s|%s|%s|upload|%s|%s", System.currentTimeMillis() + "", VUpload.getAppVersionName(), "1.1.0", VUpload.getPackageName(),
                    DeviceInfo.getDeviceModel(), DeviceInfo.getOsVersion(),
                    NetworkUtil.getNetworkType(VUpload.getContext()),
                    NetworkUtil.getNetworkType(true), auth, log));
            printWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Flushes before closing, and nulls each writer so a second close skips it. logFile is set
        // only by open, so close needs open to have run.
        if (printWriter != null) {
            try {
                printWriter.flush();
                printWriter.close();
                printWriter = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileWriter != null) {
            try {
                fileWriter.close();
                fileWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Past 524288 bytes (512 KiB) the log is copied to the temp directory, named after the
        // current time in milliseconds. It is deleted only when the copy succeeds, so after a
        // failed copy later lines keep going into the same file.
        if (logFile.exists() && logFile.length() > 524288L) {
            String storeFileName = String.valueOf(new Date().getTime());
            File storeFile = new File(VUpload.getUploadTempPath(), storeFileName);
            if (FileUtils.copyFile(logFile, storeFile)) {
                logFile.delete();
            }
        }
    }


    /**
     * One request record; toLogLine turns it into the pipe-joined payload that writeEntry writes.
     */
    public static class LogEntry {

        /**
         * 上传设备请求ID
         */
        public String uploadId;

        /**
         * 请求接口名称
         */
        public String requestName;

        /**
         * 请求开始时间
         */
        public long startTime;

        /**
         * 请求完成时间(response)
         */
        public long endTime;

        /**
         * 文件大小
         */
        public long fileSize;

        /**
         * 发送字节数
         */
        public long sentBytes;

        /**
         * 接收字节数
         */
        public long receivedBytes;

        /**
         * HTTP响应码
         */
        public int statusCode;

        /**
         * 接口请求的HOST
         */
        public String host;

        /**
         * 返回结果
         */
        public String message;

        /**
         * The string fields start empty, so an untouched entry never formats them as the text
         * null.
         */
        public LogEntry() {
            uploadId = "";
            requestName = "";
            sentBytes = 0;
            receivedBytes = 0;
            host = "";
            message = "";
        }

        public String toLogLine() {
            // A null message is replaced in the field itself, not only in the returned line.
            if (message == null) {
                message = "";
            }
            // 开始与完成时间固定写为0
            return String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
                    uploadId, requestName,
                    String.valueOf(0), String.valueOf(0),
                    String.valueOf(fileSize),
                    String.valueOf(sentBytes), String.valueOf(receivedBytes),
                    String.valueOf(statusCode),
                    host, message);
        }
    }


}
