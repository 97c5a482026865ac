/*
 * Drives an interactive ad overlay during playback. loadAd fetches ideas keyed by the second at
 * which each should appear. onIdeaSelected is fed the current playback second and swaps the
 * overlay when a new idea matches. loadIdeaImage downloads the current idea's image into a
 * GIF-capable view. The owning ad is held weakly, and currentIdea is the shared state: it is set
 * on a match, cleared by hide, click and close, and while it is null, clicks and image loading do
 * nothing.
 */
package com.yixia.sdk.view.interactive.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.yixia.sdk.YXInteractiveAd;
import com.yixia.sdk.download.DownloadHandler;
import com.yixia.sdk.download.MaterialDownloader;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.XResponseEntity.XIdeaEntity;
import com.yixia.sdk.view.gif.GifImageView;
import com.yixia.sdk.view.interactive.InterView;
import com.yixia.sdk.view.interactive.callback.AbstractInteractiveHandler;
import com.yixia.sdk.view.interactive.callback.InteractiveListener;
import com.yixia.util.FileUtil;
import com.yixia.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InteractivePresenter extends AbstractInteractiveHandler implements InteractiveContract {

    /**
     * Starts at -1 so the first call, even for second 0, is evaluated.
     */
    private int lastIndex = -1;
    /**
     * Idea currently shown; null means no overlay is active.
     */
    private XIdeaEntity currentIdea;
    /**
     * Ideas keyed by show time in seconds, replaced wholesale by each successful load; null until
     * the first one.
     */
    private HashMap<Integer, XIdeaEntity> ideaMap;
    private InteractiveAdLoader loader = new InteractiveAdLoader();
    /**
     * Weak, so the presenter does not keep the ad alive; each use goes through null checks on
     * adRef.
     */
    private WeakReference<YXInteractiveAd> adRef;


    /**
     * 更新广告view信息，title、 button、
     *
     * @param currentIdea
     */
    private void updateViews(XIdeaEntity currentIdea) {
        // Any exception from the view is logged and swallowed, leaving later elements unchanged.
        try {
            if (currentIdea != null) {
                if (adRef == null || adRef.get() == null) {
                    return;
                }

                if (adRef.get().getInterView() == null) {
                    return;
                }

                InterView innerView = adRef.get().getInterView();
                // Each text element is hidden when its text is null or empty, otherwise shown with
                // that text.
                if (TextUtils.isEmpty(currentIdea.getIdeaTitle())) {
                    innerView.setTitleVisible(false);
                } else {
                    innerView.setTitleVisible(true);
                    innerView.setTitle(currentIdea.getIdeaTitle());
                }

                if (TextUtils.isEmpty(currentIdea.getDescribe())) {
                    innerView.setDesVisible(false);
                } else {
                    innerView.setDesVisible(true);
                    innerView.setDes(currentIdea.getDescribe());
                }

                if (TextUtils.isEmpty(currentIdea.getButtonText())) {
                    innerView.setBtnVisible(false);
                } else {
                    innerView.setBtnVisible(true);
                    innerView.setBtnText(currentIdea.getButtonText());
                }


                // Only a flag value of exactly 1 shows the close button; any other value hides it.
                if (currentIdea.getHasCloseBtn() == 1) {
                    innerView.setCloseBtnVisible(true);
                } else {
                    innerView.setCloseBtnVisible(false);
                }
            }
        } catch (Exception e) {
            Logger.d("updateViews exception");
        }
    }

    private void showAdView() {
        if (getAd() != null) {
            getAd().showView();
        }
    }

    /**
     * currentIdea is cleared only when the ad is still reachable; if it was collected, the idea
     * stays set.
     */
    private void hideAdView() {
        if (getAd() != null) {
            getAd().hideView();
            if (currentIdea != null) {
                currentIdea = null;
            }
        }
    }

    //是否没有listener
    private boolean hasNoListener() {
        // True when the ad was never set, has been collected, or has no listener; callers use its
        // negation before calling the listener.
        return adRef == null || adRef.get() == null || adRef.get().getInteractiveListener() == null;
    }

    public YXInteractiveAd getAd() {
        if (adRef != null && adRef.get() != null) {
            return adRef.get();
        }
        return null;
    }

    @Override
    public void onIdeaSelected(int secondsSoFar) {
        try {
            // Playback may report the same second repeatedly; only a change is evaluated, so an
            // idea at second 12 triggers once however often second 12 is reported.
            if (lastIndex != secondsSoFar) {
                lastIndex = secondsSoFar;
                // 没有广告数据
                if (ideaMap == null || ideaMap.size() == 0) {
                    return;
                }

                // 匹配第几秒
                if (ideaMap.containsKey(secondsSoFar)) {
                    XIdeaEntity idea = ideaMap.get(secondsSoFar);
                    // Re-selecting the idea already shown (same show time) leaves the overlay
                    // alone; a different idea hides the old one first, so only one is visible.
                    if (currentIdea == null || currentIdea.getShowTime() != idea.getShowTime()) {
                        hideAdView();// 隐藏之前的广告view
                        currentIdea = idea; // 更新当前准备显示的广告view内容
                        showAdView();// 显示当前广告view
                        updateViews(currentIdea);// 更新当前广告内容
                        // 更新秒数
                        if (adRef != null && adRef.get() != null && adRef.get().mInterView != null) {
                            // Passes the idea's getSeconds value, not the show time used as the
                            // map key.
                            adRef.get().mInterView.setSeconds(currentIdea.getSeconds());
                        }
                        if (!hasNoListener()) {
                            adRef.get().getInteractiveListener().onAdShow(currentIdea);
                        }
                        // 曝光统计
                        currentIdea.reportExposure(adRef.get());
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure in selection, display or reporting is logged and swallowed, so it never
            // reaches the playback caller.
            Logger.d(e.getMessage());
        }
    }


    @Override
    public void loadAd(Context context, String cId, String categoryId, String apiUrl, AdSize size) {
        // 执行加载数据的逻辑
        loader.requestAd(context, cId, categoryId, apiUrl, size, 100);
        try {
            // The listener is installed after the request is issued, and the loader's handler
            // reads it when the response arrives. lastIndex is not reset on reload, so the current
            // second is not re-evaluated until playback moves on.
            loader.setCallback(new InteractiveListener() {
                @Override
                public void onIdeasLoaded(String cid, HashMap<Integer, XIdeaEntity> ideaMap) {
                    // 保存ideaMap
                    InteractivePresenter.this.ideaMap = ideaMap;
                    if (!hasNoListener()) {
                        adRef.get().getInteractiveListener().onSuccess();
                    }
                }

                @Override
                public void onEvent(String eventType, int errorCode) {
                    if (!hasNoListener()) {
                        // Only the error code reaches the ad's listener; the event type is
                        // dropped.
                        adRef.get().getInteractiveListener().onLoadFailed(errorCode);
                    }
                }
            });
        } catch (Throwable e) {
            Logger.d("requestAd throwable");
        }
    }

    @Override
    public void setAd(YXInteractiveAd ad) {
        // Each call replaces the reference, so only the most recent ad receives view updates and
        // listener calls.
        adRef = new WeakReference<>(ad);
    }


    @Override
    public void loadIdeaImage(final GifImageView imageView) {
        try {
            if (imageView != null) {
                // Nothing is downloaded while no idea is current, for example before the first
                // matching second.
                if (currentIdea != null) {
                    // 返回字符串不为null并且长度不等于0时，返回false
                    if (!TextUtils.isEmpty(currentIdea.getSourceImgUrl())) {
                        MaterialDownloader.getInstance().downloadImage(
                                currentIdea.getSourceImgUrl(),
                                new MaterialDownloader.DownloadListener2() {
                                    @Override
                                    public void onDownloadSucceeded(DownloadHandler.DownloadSuccess downloadSuccess) {
                                        // The callback reads currentIdea at the moment it fires,
                                        // not the idea that started the download.
                                        if (downloadSuccess != null
                                                && !TextUtils.isEmpty(downloadSuccess.localPath)) {
                                            try {
                                                // GIF files are read whole into memory and handed to
                                                // the view's own decoder; other images are loaded by
                                                // file URI.
                                                if (currentIdea.isGif()) {
                                                    // 读取当前信息
                                                    byte[] gifbytes = FileUtil.toByteArray(downloadSuccess.localPath);
                                                    imageView.setBytes(gifbytes);
                                                    // 开始播放
                                                    imageView.startAnimation();
                                                } else {
                                                    imageView.setImageURI(Uri.parse(downloadSuccess.localPath));
                                                }
                                                // 更新当前页面（按照当前idea的内容）
                                                updateViews(currentIdea);
                                            } catch (Exception e) {
                                                // A failure while reading or displaying the file
                                                // reports load-failure code 10000 to the listener.
                                                Logger.d("second", "加载图片异常");
                                                if (!hasNoListener()) {
                                                    adRef.get().getInteractiveListener().onLoadFailed(10000);
                                                }
                                            }
                                        }
                                    }

                                    // A failed download is ignored: no view change and no listener
                                    // call.
                                    @Override
                                    public void onDownloadFailed(DownloadHandler.DownloadError error) {

                                    }
                                });
                    }
                }
            }
        } catch (Throwable e) {
            Logger.d(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the loader, current idea, ad reference and idea map; a failure during
            // teardown is logged, not thrown.
            loader = null;
            currentIdea = null;
            adRef = null;
            ideaMap.clear();
            ideaMap = null;
        } catch (Exception e) {
            Logger.e("InterPresenter.onDestroy",e);
        }
    }

    @Override
    public void onAdClick2() {
        try {
            // ignore click event when no listener or no idea ( may be closed)
            if (currentIdea != null && !hasNoListener() && currentIdea != null) {
                // The click is passed to the listener and counted before the overlay is hidden.
                // Hiding clears currentIdea, so a repeated click is ignored.
                adRef.get().getInteractiveListener().onAdClick(currentIdea);
                // 点击统计
                currentIdea.reportClick(adRef.get());
                // 隐藏广告
                hideAdView();
            }
        } catch (Throwable e) {
            // If the listener or reporting throws, the overlay is still hidden.
            hideAdView();
        }
    }

    @Override
    public void onAdClose2() {
        try {
            // Closing clears the current idea and notifies the listener, but does not hide the
            // view here.
            if (currentIdea != null) {
                currentIdea = null;
            }

            if (!hasNoListener()) {
                adRef.get().getInteractiveListener().onAdClose();
            }
        } catch (Throwable e) {
            Logger.d(e.getMessage());
        }

    }

}
