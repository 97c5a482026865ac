/*
 * Coordinates the floating small-window player through static state shared with
 * TinyWindowVideoPlayService and VideoPlayerHolder. showTinyWindow checks its inputs and the
 * network. startTinyWindow then either reuses the running service or starts it with the channel as
 * extras. The query, report and restart methods all act on the detail player that
 * VideoPlayerHolder returns. The close, stop and restart paths each clear isTinyWindowShowing;
 * close and restart also reset the auto-play and resume flags.
 */
package com.yixia.videoeditor.tinywindow;

import android.content.Context;
import android.content.Intent;

import com.yixia.videoeditor.stats.constants.ActionType;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.commom.network.NetworkChecker;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

/**
 * 小窗口模式的管理相关
 *
 */
public class TinyWindowManager {

    public static boolean isTinyWindowShowing = false;

    public static boolean canAutoPlay = true;

    public static boolean canResume = true;

    //进入小窗口的来源类型，-1 为默认值
    public static int tinyWindowSource = -1;

    public static boolean showTinyWindow(Context appContext, MPVideoPlayer mpVideoPlayer,
                                         POChannel tinyWindowChannel, int tinyWindowSource, int bottomS, int detailOrList) {
        boolean tinyWindowStarted = false;
        if (appContext == null || tinyWindowChannel == null || mpVideoPlayer == null) {
            return false;
        }
        // The source is stored before the network check, so it is kept even when no window starts
        // and false is returned.
        TinyWindowManager.tinyWindowSource = tinyWindowSource;
        NetworkChecker networkChecker = new NetworkChecker();
        if (networkChecker.isNetworkAvailable(appContext)) {
            if (tinyWindowChannel != null) {
                tinyWindowChannel.setStartPlayTime(System.currentTimeMillis());
            }
            startTinyWindow(appContext, mpVideoPlayer, tinyWindowChannel, bottomS, detailOrList);
            tinyWindowStarted = true;
        }
        return tinyWindowStarted;
    }

    /**
     * 开启小窗模式，传入当前频道信息
     *
     * @param appContext        上下文
     * @param mpVideoPlayer     当前播放器界面
     * @param tinyWindowChannel 当前频道信息
     * @param bottomS           小窗底部位置
     * @param detailOrList      来源标记
     */
    public static void startTinyWindow(Context appContext, MPVideoPlayer mpVideoPlayer, POChannel tinyWindowChannel, int bottomS, int detailOrList) {
        // The channel must be non-null whenever the player is active, since its suid is read.
        // showTinyWindow checks this; direct callers must do the same.
        if (TinyWindowVideoPlayService.getInstance() != null) {
            // The player moves into the window only when it is in one of the five active states;
            // otherwise nothing changes and the showing flag stays as it was.
            if (mpVideoPlayer != null && (mpVideoPlayer.isPlaying() || mpVideoPlayer.isPaused() || mpVideoPlayer.isStarting()
                    || mpVideoPlayer.isError() || mpVideoPlayer.isPreloading())) {
                mpVideoPlayer.enterTinyWindow(appContext, tinyWindowChannel.suid);
                TinyWindowVideoPlayService.getInstance().showWindow(tinyWindowChannel, bottomS, detailOrList);
                isTinyWindowShowing = true;
            }
        } else {
            // With no running service, it is started anyway. The channel, bottom offset and source
            // extras are attached only for an active player, yet isTinyWindowShowing is set in
            // both cases.
            Intent showService = new Intent();
            showService.setClass(appContext, TinyWindowVideoPlayService.class);
            if (mpVideoPlayer != null && (
                    mpVideoPlayer.isPlaying()
                            || mpVideoPlayer.isPaused()
                            || mpVideoPlayer.isStarting()
                            || mpVideoPlayer.isError()
                            || mpVideoPlayer.isPreloading()
            )) {
                mpVideoPlayer.enterTinyWindow(appContext, tinyWindowChannel.suid);
                showService.putExtra("channel", tinyWindowChannel);
                showService.putExtra("bottomy", bottomS);//底部像素值
                showService.putExtra("fromDetailorlist", detailOrList);
            }
            appContext.startService(showService);
            isTinyWindowShowing = true;
        }
    }


    /**
     * True only while the holder has a detail player that is playing, paused, starting, preloading
     * or in error.
     */
    public static boolean isTinyWindowActive() {
        if (VideoPlayerHolder.getDetailPlayer() != null) {
            MPVideoPlayer player = VideoPlayerHolder.getDetailPlayer();

            if (player.isError() || player.isPlaying()
                    || player.isPreloading()
                    || player.isStarting()
                    || player.isPaused()) {
                return true;
            }
        }
        return false;
    }


    //上报并播放小窗口的频道
    public static boolean playWithReport(String _type) {
        // Reports with the given type and then restarts with DEFAULT, which restartPlayback does
        // not report, so only one event is sent. Any exception yields false.
        try {
            if (VideoPlayerHolder.getDetailPlayer() != null) {
                reportChannel(_type);
                restartPlayback(ActionType.PlaySourceConstants.DEFAULT);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void resumeIfAllowed() {
        if (VideoPlayerHolder.getDetailPlayer() != null && canAutoPlay) {
            restartPlayback(ActionType.PlaySourceConstants.DEFAULT);
        }
    }

    public static void closeBySource() {
        // Only sources 0 and 1 close the window; the default -1 and any other value leave it open.
        switch (tinyWindowSource) {
            case 1:
            case 0:
                closeTinyWindow();
                break;
            default:
                break;
        }
    }


    public static void closeTinyWindow() {
        TinyWindowManager.reportChannel(ActionType.PlaySourceConstants.CLOSE);
        TinyWindowManager.canAutoPlay = true;
        TinyWindowManager.canResume = true;
        MPVideoPlayer.hasCachedPlayer();
        if (TinyWindowVideoPlayService.getInstance() != null) {
            TinyWindowVideoPlayService.getInstance().closeWindow();
        }
        tinyWindowSource = -1;
        isTinyWindowShowing = false;
    }


    /**
     * Unlike closeTinyWindow, this leaves canAutoPlay and canResume unchanged.
     */
    public static void stopTinyWindow() {
        TinyWindowManager.reportChannel(ActionType.PlaySourceConstants.STOP);
        if (TinyWindowVideoPlayService.getInstance() != null) {
            TinyWindowVideoPlayService.getInstance().closeWindow();
        }
        tinyWindowSource = -1;
        isTinyWindowShowing = false;
    }

    public static void restartPlayback(String _type) {
        if (TinyWindowVideoPlayService.getInstance() != null) {
            // _type must be non-null. DEFAULT skips the report, so callers that already reported,
            // such as playWithReport, avoid a duplicate.
            if (!_type.equals(ActionType.PlaySourceConstants.DEFAULT)) {
                TinyWindowManager.reportChannel(_type);
            }

            // The player state is set to 0 and then to 3 before the window is stopped and closed.
            // The whole reset is skipped when the service is not running.
            TinyWindowVideoPlayService.getInstance().setPlayerState(0);
            MPVideoPlayer.hasCachedPlayer();
            TinyWindowVideoPlayService.getInstance().setPlayerState(3);
            TinyWindowVideoPlayService.getInstance().stopWindow();
            TinyWindowVideoPlayService.getInstance().closeWindow();
            canAutoPlay = true;
            canResume = true;
            isTinyWindowShowing = false;
        }
    }

    /**
     * Pause and resume do nothing when the service is not running.
     */
    public static void pauseTinyWindow() {
        if (TinyWindowVideoPlayService.getInstance() != null) {
            TinyWindowVideoPlayService.getInstance().pauseWindow();
        }
    }

    public static void resumeTinyWindow() {
        if (TinyWindowVideoPlayService.getInstance() != null) {
            TinyWindowVideoPlayService.getInstance().resumeWindow();
        }
    }


    /**
     * Sends the exposure click only when a detail player and its channel both exist; with none
     * registered, nothing is sent.
     */
    public static void reportChannel(String _type) {
        if (VideoPlayerHolder.getDetailPlayer() != null
                && VideoPlayerHolder.getDetailPlayer().getPoChannel() != null) {
            StatsTracker.getInstance().trackExposureWindowClick(VideoPlayerHolder.getDetailPlayer().getPoChannel(), _type);
        }
    }
}
