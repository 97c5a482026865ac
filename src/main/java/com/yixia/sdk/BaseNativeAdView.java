/*
 * Base FrameLayout for native ad views. It owns a YXNativeAd whose results come back through a
 * weakly held NativeListener. Subclasses start loading through loadAd, draw the ideas in
 * renderAds, react to bound changes in the two-argument onSizeChanged, and can add an "ad" mark at
 * a corner. Listener callbacks go through canNotify, so they stop once the view is destroyed or
 * has no listener. Every callback is wrapped so that exceptions are logged rather than thrown into
 * layout or loader code. onNoAd is delivered at most once per view. destroy releases the native ad
 * and the listener, and turns later setters and loads into no-ops.
 */
package com.yixia.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yixia.sdk.listener.YXAdListener;
import com.yixia.sdk.listener.YXNativeAdListener;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.ExtendParams;
import com.yixia.sdk.model.RedTarget;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.util.Logger;
import com.yixia.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;

abstract class BaseNativeAdView extends FrameLayout {

    enum AdMarkPosition {LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM}

    public static final int IDEA_INNER_ACTION = 1000;

    private YXNativeAd nativeAd;
    protected YXAdListener adListener;
    protected AdSize adSize;

    private boolean destroyed = false, noAdReported = false;

    public BaseNativeAdView(@NonNull Context context, String apikey, String adzoneId, AdSize adSize) {
        super(context);
        // The NativeListener holds this view weakly, so the native ad's pending callbacks do not
        // keep a detached view alive.
        nativeAd = new YXNativeAd(getContext(), apikey, adzoneId, adSize, new NativeListener(this));
        // Sets the layout params at construction, which a later setLayoutParams call from the
        // parent can override.
        applySize(adSize);
    }

    public BaseNativeAdView(@NonNull Context context, String apikey, String adzoneId, AdSize adSize, YXAdListener listener) {
        this(context, apikey, adzoneId, adSize);
        setListener(listener);
    }

    public abstract void load();

    /**
     * Last bounds seen by onLayout; they start at zero, so the first layout fires onSizeChanged
     * unless the view is laid out at exactly 0,0,0,0.
     */
    private int lastLeft = 0, lastTop = 0, lastRight = 0, lastBottom = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fires only when the bounds differ from the last layout; e.g. a first layout at
        // 0,0,720,405 calls onSizeChanged(720, 405), and repeating the same bounds calls nothing.
        // A move without a resize also fires, with the same width and height.
        if (lastLeft != left
                || lastTop != top
                || lastRight != right
                || lastBottom != bottom) {
            lastLeft = left;
            lastTop = top;
            lastRight = right;
            lastBottom = bottom;
            try {
                // This two-argument method is an overload, separate from View's four-argument
                // onSizeChanged, so the framework never calls it directly.
                onSizeChanged(lastRight - lastLeft, lastBottom - lastTop);
            } catch (Exception e) {
                Logger.e("onLayout.onSizeChanged", e);
            }
        }
    }

    /**
     * 由 onLayout 触发，只有在布局的位置或尺寸有变更时才会触发。
     * 子类在此处理尺寸变化时的填充逻辑
     *
     * @param width  变化后的宽度
     * @param height 变化后的高度
     */
    protected abstract void onSizeChanged(int width, int height);

    protected final void addMark(AdMarkPosition position) {
        addMarkView(null, position);
    }

    private void addMarkView(MarkCallback callback, AdMarkPosition adMarkPosition) {
        try {
            // Inflated with attachToRoot false, so it can be added below with layout params chosen
            // for the corner.
            View markView = LayoutInflater.from(getContext()).inflate(R.layout.view_ad_mark, this, false);
            LayoutParams layoutParams;
            // Each corner gets its own background and gravity; the height comes from the mark
            // dimension, and the width wraps its content. A null position throws inside the
            // switch, which is caught below, so no mark is added.
            switch (adMarkPosition) {
                case LEFT_TOP:
                    markView.setBackgroundResource(R.drawable.background_ad_mark_lt);
                    layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            getResources().getDimensionPixelSize(R.dimen.layout_height_ad_mark),
                            Gravity.LEFT | Gravity.TOP);
                    break;
                case LEFT_BOTTOM:
                    markView.setBackgroundResource(R.drawable.background_ad_mark_lb);
                    layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            getResources().getDimensionPixelSize(R.dimen.layout_height_ad_mark),
                            Gravity.LEFT | Gravity.BOTTOM);
                    break;
                case RIGHT_TOP:
                    markView.setBackgroundResource(R.drawable.background_ad_mark_rt);
                    layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            getResources().getDimensionPixelSize(R.dimen.layout_height_ad_mark),
                            Gravity.RIGHT | Gravity.TOP);
                    break;
                default:
                    markView.setBackgroundResource(R.drawable.background_ad_mark_rb);
                    layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            getResources().getDimensionPixelSize(R.dimen.layout_height_ad_mark),
                            Gravity.RIGHT | Gravity.BOTTOM);
                    break;
            }
            addView(markView, layoutParams);
            ImageView mark = (ImageView) markView.findViewById(R.id.ad_mark_icon);
            // The icon starts hidden; only a MarkCallback receives it to fill in and show, and
            // addMark passes no callback.
            mark.setVisibility(View.GONE);
            if (callback != null) callback.onMarkReady(mark);
        } catch (Throwable e) {
            // Any failure, such as a layout missing the icon id, is logged and leaves the view
            // without a mark.
            Logger.e("addMark.execute", e);
        }
    }

    interface MarkCallback {
        void onMarkReady(ImageView mark);
    }

    public final void setExtendParams(String key, String value) {
        // After destroy, nativeAd is null, so this setter and the ones below do nothing.
        if (nativeAd == null) return;
        nativeAd.setExtendParams(key, value);

    }

    public final void setExtendParams(ExtendParams extendParams) {
        if (nativeAd == null) return;
        nativeAd.setExtendParams(extendParams);
    }

    public final void setVid(String vid) {
        if (nativeAd == null) return;
        nativeAd.setVid(vid);
    }

    public final void setVideoInfo(String videoInfo) {
        if (nativeAd == null) return;
        nativeAd.setVideoInfo(videoInfo);
    }

    public final void setVideoInfo(RedTarget videoInfo) {
        if (nativeAd == null) return;
        nativeAd.setVideoInfo(videoInfo);
    }

    public void setListener(YXAdListener adInteractionListener) {
        this.adListener = adInteractionListener;
    }

    private void applySize(AdSize adSize) {
        this.adSize = adSize;
        // A null size means match the parent's width and wrap the height; an existing LayoutParams
        // object is reused so that its other settings are kept.
        final int width = adSize != null ? adSize.width : FrameLayout.LayoutParams.MATCH_PARENT;
        final int height = adSize != null ? adSize.height : FrameLayout.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) layoutParams = new ViewGroup.LayoutParams(width, height);
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    private void onAdsLoaded(List<XResponseEntity.XIdeaEntity> xIdeaEntities) {
        // An empty list is reported as no ad with code 1000106, and nothing is rendered.
        if (Util.isEmpty(xIdeaEntities)) {
            notifyNoAd(1000106);
            return;
        }
        try {
            // The listener hears onAdLoaded before rendering; if renderAds then throws, the same
            // listener also gets onNoAd with code 1000305.
            if (canNotify()) adListener.onAdLoaded();
        } catch (Throwable e) {
            Logger.e("onLoadedAd.listener.onAdLoaded", e);
        }
        try {
            renderAds(xIdeaEntities);
        } catch (Throwable e) {
            notifyNoAd(1000305);
        }
    }

    protected abstract void renderAds(List<XResponseEntity.XIdeaEntity> xIdeaEntities);

    protected final void onAdClick(XResponseEntity.XIdeaEntity idea) {
        // A null idea is treated as a close rather than a click.
        if (idea == null) {
            notifyAdClosed();
            return;
        }
        try {
            // The click is reported before the listener is told; if reporting throws, the listener
            // is not called and the error is only logged.
            idea.reportClick(this);
            if (canNotify()) adListener.onAdClicked(idea);
        } catch (Throwable e) {
            Logger.e("YXBaseViewAd.onClick", e);
        }
    }

    protected final void notifyAdClosed() {
        try {
            if (canNotify()) adListener.onAdClosed();
        } catch (Throwable e) {
            Logger.e("onAdClose", e);
        }
    }

    protected final void notifyNoAd(int code) {
        try {
            // The flag is set only when delivery is possible, so calls suppressed for a missing
            // listener do not use up the single onNoAd report.
            if (!canNotify() || noAdReported) return;
            noAdReported = true;
            adListener.onNoAd(code);
        } catch (Throwable e) {
            Logger.e("onNoAd", e);
        }
    }

    protected final boolean canNotify() {
        return adListener != null && !isDestroyed();
    }

    protected final void loadAd(int showIndex) {
        if (isDestroyed()) return;
        // With the destroyed check first, this branch matters only if nativeAd is null while the
        // view is still live.
        if (nativeAd == null) {
            notifyNoAd(1000301);
            return;
        }
        try {
            nativeAd.load(showIndex);
        } catch (Throwable e) {
            // A load that throws is reported as code 1000302 instead of propagating to the
            // subclass.
            Logger.e("", e);
            notifyNoAd(1000302);
        }
    }

    protected final boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        // The flag is set before the native ad is released, so callbacks that arrive during
        // teardown are already suppressed.
        destroyed = true;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        adListener = null;
    }

    /**
     * Forwards loader results to the view if it is still reachable; once the view is collected,
     * results are silently dropped.
     */
    private static class NativeListener implements YXNativeAdListener {
        WeakReference<BaseNativeAdView> viewRef;

        NativeListener(BaseNativeAdView view) {
            viewRef = new WeakReference<>(view);
        }

        private BaseNativeAdView getView() {
            return viewRef == null ? null : viewRef.get();
        }

        @Override
        public void onLoaded(List<XResponseEntity.XIdeaEntity> idea) {
            BaseNativeAdView view = getView();
            if (view == null) return;
            view.onAdsLoaded(idea);
        }

        @Override
        public void onNoAd(int errorCode) {
            BaseNativeAdView view = getView();
            if (view == null) return;
            view.notifyNoAd(errorCode);
        }
    }
}
