/*
 * Shows a full-screen splash ad in a fixed order: load starts a time-out and the request,
 * renderAds picks the first idea and downloads its material, and show builds the view, starts the
 * countdown and reports exposure. The timeUp flag, reset by load, makes renderAds and the download
 * callbacks do nothing once it is set, so no ad is not reported twice. A countdown for an ad that
 * arrives while paused is held by timerPending and started by onResume.
 */
package com.yixia.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

import com.yixia.sdk.download.DownloadHandler;
import com.yixia.sdk.download.MaterialDownloader;
import com.yixia.sdk.listener.YXAdListener;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.sdk.view.gif.GifImageView;
import com.yixia.sdk.widget.TimerLayout;
import com.yixia.util.FileUtil;
import com.yixia.util.Logger;

import java.util.List;

/**
 * The splash (opening) ad: requests the position's ideas, downloads the first idea's material
 * (image, GIF or video) into the material cache, shows it full size with the ad mark, and counts
 * down its seconds with a skip button that shows after the skip delay. The listener hears loaded,
 * exposure, click, closed (skipped, closed or time up) or no ad (also when nothing could be shown
 * within the time-out).
 */
public class YXSplashAd extends AdView {

    /** Countdown when the idea gives none. */
    private static final int DEFAULT_SECONDS = 5;

    /**
     * Passed to the timer as is; never negative, because the setter clamps it.
     */
    private int skipDelaySeconds = 0;

    public YXSplashAd(@NonNull Context context, String appId, String posId, AdSize adSize, YXAdListener listener) {
        super(context, appId, posId, adSize, listener);
    }

    /** Seconds after the ad shows before "skip" appears; 0 (the default) shows it at once. */
    public YXSplashAd setSkipDelaySeconds(int seconds) {
        skipDelaySeconds = Math.max(0, seconds);
        return this;
    }

    /**
     * Requests the ad; shows the loading view until the material is there, and reports no ad
     * (1000304) if that takes longer than the time-out.
     */
    public void load() {
        if (isDestroyed()) return;
        attachToHome();
        addLoadingView(loadingView);
        // Cleared for this load; every later step returns early while it is set.
        timeUp = false;
        sendDelayedMessage(timeOut);
        loadAd(0);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // The material fills the view (centerCrop), so a new size needs no new layout.
    }

    @Override
    protected void renderAds(List<XResponseEntity.XIdeaEntity> xIdeaEntities) {
        if (timeUp || isDestroyed()) return;
        // Only the first idea is shown; any others are ignored.
        final XResponseEntity.XIdeaEntity idea = xIdeaEntities.get(0);
        final MaterialDownloader.MaterialType type;
        final String url;
        // Video ideas download the source video as MEDIA; others download the source image as GIF
        // or IMG, which later decides how show decodes it.
        if (idea.isVideo()) {
            type = MaterialDownloader.MaterialType.MEDIA;
            url = idea.getSourceVideoUrl();
        } else {
            type = idea.isGif() ? MaterialDownloader.MaterialType.GIF : MaterialDownloader.MaterialType.IMG;
            url = idea.getSourceImgUrl();
        }
        // No address to fetch: the time-out is cancelled so it cannot report a second no ad, and
        // 1000305 is reported at once.
        if (TextUtils.isEmpty(url)) {
            cancelDelayedMessage();
            removeLoadingView();
            notifyNoAd(1000305);
            return;
        }
        MaterialDownloader.getInstance().download(type, url, new MaterialDownloader.DownloadListener2() {
            @Override
            public void onDownloadFailed(DownloadHandler.DownloadError error) {
                Logger.e("YXSplashAd", "material " + error.url + " failed: " + error.message);
                // Once the time-out has fired it has already reported no ad, so a late failure
                // reports nothing.
                if (!timeUp) {
                    cancelDelayedMessage();
                    removeLoadingView();
                    notifyNoAd(1000303);
                }
            }

            @Override
            public void onDownloadSucceeded(DownloadHandler.DownloadSuccess success) {
                if (timeUp || isDestroyed()) return;
                // Any failure while building the view, such as an undecodable image, becomes no ad
                // 1000305.
                try {
                    show(idea, type, success.localPath);
                } catch (Throwable e) {
                    Logger.e("YXSplashAd.show", e);
                    cancelDelayedMessage();
                    removeLoadingView();
                    notifyNoAd(1000305);
                }
            }
        });
    }

    private void show(final XResponseEntity.XIdeaEntity idea, MaterialDownloader.MaterialType type, String localPath)
            throws Exception {
        // Inflated without attaching, so nothing shows until the material is set up; it is added
        // below once decoding has succeeded.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_splash, this, false);
        GifImageView image = (GifImageView) view.findViewById(R.id.splash_image);
        VideoView video = (VideoView) view.findViewById(R.id.splash_video);
        view.findViewById(R.id.splash_video_home).setVisibility(View.GONE);
        view.findViewById(R.id.splash_video_buffering).setVisibility(View.GONE);
        if (type == MaterialDownloader.MaterialType.MEDIA) {
            image.setVisibility(View.GONE);
            video.setVideoPath(localPath);
            video.start();
        } else {
            video.setVisibility(View.GONE);
            if (type == MaterialDownloader.MaterialType.GIF) {
                image.setBytes(FileUtil.toByteArray(localPath));
                image.startAnimation();
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                if (bitmap == null) {
                    // Thrown so renderAds turns an unreadable file into no ad instead of a blank
                    // view.
                    throw new IllegalStateException("material is no image: " + localPath);
                }
                image.setImageBitmap(bitmap);
            }
        }
        if (idea.hasAction()) {
            // Without an action the view takes no clicks. A click pauses the countdown before the
            // click is handled.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseTimer();
                    onAdClick(idea);
                }
            });
        }

        // The material is ready, so the time-out is cancelled before the view goes in; otherwise
        // it could report no ad over a showing ad.
        cancelDelayedMessage();
        removeLoadingView();
        adView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (idea.isAd() != 0) {
            addMark(AdMarkPosition.LEFT_BOTTOM);
        }

        // Example: seconds 0 and show time 3 gives 3; both 0 gives DEFAULT_SECONDS, 5.
        int seconds = idea.getSeconds() > 0 ? idea.getSeconds()
                : idea.getShowTime() > 0 ? idea.getShowTime() : DEFAULT_SECONDS;
        timerLayout = new TimerLayout(getContext(), view.findViewById(R.id.splash_timer))
                .setSeconds(seconds)
                .setSkipDelaySeconds(skipDelaySeconds)
                .setCloseVisible(idea.getHasCloseBtn() == 1)
                .setListener(new TimerLayout.TimerListener() {
                    @Override
                    public void onTick(int secondsLeft) {
                    }

                    @Override
                    public void onSkip() {
                        // A skip is reported to the server before closing; close and finish only
                        // close.
                        idea.reportSkip(YXSplashAd.this);
                        notifyAdClosed();
                    }

                    @Override
                    public void onClose() {
                        notifyAdClosed();
                    }

                    @Override
                    public void onFinish() {
                        notifyAdClosed();
                    }
                });
        // Marks a countdown as owed, so one that cannot start while paused can start on resume.
        timerPending = true;
        if (!paused) {
            startTimer();
        }
        // Exposure is reported only once the view is in place and the countdown is set up.
        idea.reportExposure(this);
        try {
            if (canNotify()) adListener.onAdExposure();
        } catch (Throwable e) {
            Logger.e("YXSplashAd.onAdExposure", e);
        }
    }

    @Override
    public void onResume() {
        // Read before super.onResume, which can change paused; the timer starts only when this
        // call ended a pause.
        boolean wasPaused = paused;
        super.onResume();
        // an ad that arrived while paused starts its countdown now
        if (wasPaused && !paused) {
            startTimer();
        }
    }
}
