/*
 * Serves as the thread's uncaught-exception handler. It turns the throwable into a stack-trace
 * string, logs it, and reports it to the analytics SDK on a separate thread. It then starts an
 * error-report service with the trace and exits the application. The static report methods send
 * whole log directories through the pluggable reporter, and each does nothing without a network or
 * a reporter. reportAllLogs first moves FileLogger's cached files into the upload directories,
 * then reports each one, so every move comes before the report of its directory.
 */
package com.yixia.videoeditor.commom.log;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.plugin.ActivityTracker;
import com.yixia.videoeditor.commom.utils.NetworkUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements
        java.lang.Thread.UncaughtExceptionHandler {
    /**
     * Callback that does the actual upload; the report methods pass the label, the account id as
     * eventCount, and the log directory as the only extra parameter.
     */
    public interface StatsReporter {
        void report(Context context, String label, int eventCount,
                Object... params);
    }

    /**
     * Null until code outside this class assigns it; while null, every report method skips
     * sending.
     */
    public static CrashHandler.StatsReporter reporter;

    // 堆栈转字符串
    public static String stackTraceToString(Throwable e) {
        // A null throwable produces an empty string instead of failing.
        StringWriter errors = new java.io.StringWriter();
        if (e != null) {
            e.printStackTrace(new PrintWriter(errors, true));
        }
        return errors.getBuffer().toString();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // The trace is built once and reused for the log, the analytics report and the service
            // intent.
            String traceText = stackTraceToString(e);
            Logger2.errorMessage("errorText = " + traceText);
            // 搜集错误日志，发往友盟
            sendCrashReport(e.getClass().getName(), e.getMessage(), traceText);
            // 搜集错误日志，交给错误报告服务
            Intent intent = new Intent();
            // The service is addressed by a class-name string, which must match the service's
            // fully qualified name.
            intent.setClassName(ProxyApplication.getInstance(),
                    "com.yixia.videoeditor.service.ErrorReportService");
            intent.putExtra("errorText", traceText);
            ProxyApplication.getInstance().startService(intent);
            // 结束本程序
            ProxyApplication.getInstance().exit();
        } catch (Exception e1) {
            // Any failure while reporting is only logged, so the handler itself never throws.
            Logger2.logStackTrace(e1);
        }
    }

    // 上报错误日志
    public static void reportErrorLog(int accountId) {
        // Exception and OutOfMemoryError are both caught, so a failed upload never reaches the
        // caller.
        try {
            if (NetworkUtils.isNetworkAvailable(ProxyApplication.getInstance())
                    && CrashHandler.reporter != null) {
                // Sends the crash log directory; reportLocalErrorLog uses the same label for the
                // error log directory.
                CrashHandler.reporter.report(ProxyApplication.getInstance(),
                        "Android_Error_Log", accountId, ProxyApplication
                                .getInstance().getCrashLogDir());
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } catch (OutOfMemoryError e) {
            Logger2.logStackTrace(e);
        }
    }

    // 上报错误日志
    public static void reportLocalErrorLog(int accountId) {
        try {
            if (NetworkUtils.isNetworkAvailable(ProxyApplication.getInstance())
                    && CrashHandler.reporter != null) {
                // This directory is where moveEventLog and rotated FileLogger files end up.
                CrashHandler.reporter.report(ProxyApplication.getInstance(),
                        "Android_Error_Log", accountId, ProxyApplication
                                .getInstance().getErrorLogDir());
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } catch (OutOfMemoryError e) {
            Logger2.logStackTrace(e);
        }
    }

    // 上传日志
    public static void reportUploadLog(int accountId) {
        try {
            if (NetworkUtils.isNetworkAvailable(ProxyApplication.getInstance())
                    && CrashHandler.reporter != null) {
                // Sends the directory that moveUploadLog fills.
                CrashHandler.reporter.report(ProxyApplication.getInstance(),
                        "Android_Upload_Log", accountId, ProxyApplication
                                .getInstance().getUploadLogDir());
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } catch (OutOfMemoryError e) {
            Logger2.logStackTrace(e);
        }
    }

    // FFMPEG 日志
    public static void reportFfmpegLog(int accountId) {
        try {
            if (NetworkUtils.isNetworkAvailable(ProxyApplication.getInstance())
                    && CrashHandler.reporter != null) {
                // No move step in reportAllLogs feeds this directory; whatever is already in it
                // gets reported.
                CrashHandler.reporter.report(ProxyApplication.getInstance(),
                        "Android_FFMPEG_Log", accountId, ProxyApplication
                                .getInstance().getFfmpegLogDir());
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } catch (OutOfMemoryError e) {
            Logger2.logStackTrace(e);
        }
    }

    // 播放日志
    public static void reportPlayLog(int accountId) {
        try {
            if (NetworkUtils.isNetworkAvailable(ProxyApplication.getInstance())
                    && CrashHandler.reporter != null) {
                // Sends the directory filled by moveVideoLog and by rotation of log_video.log.
                CrashHandler.reporter.report(ProxyApplication.getInstance(),
                        "Android_Play_Log", accountId, ProxyApplication
                                .getInstance().getPlayLogDir());
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } catch (OutOfMemoryError e) {
            Logger2.logStackTrace(e);
        }
    }

    // 上报所有日志
    public synchronized static void reportAllLogs(int accountId) {
        try {
            // The network is checked once here, and again inside each report method.
            if (NetworkUtils.isNetworkAvailable(ProxyApplication.getInstance())) {

                // The cached upload log is moved before reportUploadLog, so the current file is
                // included in that report.
                FileLogger.moveUploadLog();
                // 上传日志
                CrashHandler.reportUploadLog(accountId);

                // Moves the video log into the play directory, which reportPlayLog sends next.
                FileLogger.moveVideoLog();
                // 播放日志
                CrashHandler.reportPlayLog(accountId);
                // FFMPEG 日志
                CrashHandler.reportFfmpegLog(accountId);

                // Moves the event log into the error directory, which reportLocalErrorLog sends
                // next.
                FileLogger.moveEventLog();
                // 上报错误日志
                CrashHandler.reportLocalErrorLog(accountId);
                // 上报错误日志
                CrashHandler.reportErrorLog(accountId);
            }

        } catch (Exception e) {
            Logger2.logStackTrace(e);
        } catch (OutOfMemoryError e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * 向友盟发送错误日志
     *
     * @param errorName
     *            异常名称
     * @param exceptionStacktrace
     *            堆栈信息
     */
    private void sendCrashReport(final String errorName,
            final String errorContent, final String exceptionStacktrace) {
        // Runs on its own thread and is not joined, so the crashing thread carries on to start the
        // service and exit.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 发送到友盟后台
                    MobclickAgent.reportError(
                            ProxyApplication.getContext(),
                            ActivityTracker.getInstance().getProcessName()
                                    + "["
                                    + ProxyApplication.mUmengChannel
                                    + "|"
                                    + ProxyApplication.getInstance().mVersionName
                                    + "|"
                                    + ProxyApplication.getInstance().mVersionCode + "]"
                                    + exceptionStacktrace);
                } catch (Exception e) {
                    Logger2.logStackTrace(e);
                } catch (OutOfMemoryError e) {
                    Logger2.logStackTrace(e);
                }
            }
        }.start();
    }
}
