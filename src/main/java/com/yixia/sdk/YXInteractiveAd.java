/*
 * Wraps an idea card in a full-size layer that starts hidden and is shown or hidden as a whole.
 * The card's time-up callback routes back into hideView, so a finished countdown hides both the
 * card and this layer. showView and hideView always change the layer and the card together.
 */
package com.yixia.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.yixia.sdk.listener.YXInteractiveAdListener;
import com.yixia.sdk.view.interactive.InterView;

/**
 * The interactive ad: a layer over a playing video that holds one idea card ({@link InterView}) at
 * a time; the card shows when an idea's second comes and hides when it is clicked, closed or its
 * seconds run out. Which idea shows when is decided by its presenter
 * (view.interactive.presenter.InteractivePresenter), which reads the card and listener from here.
 */
public class YXInteractiveAd extends FrameLayout {

    /** The idea card; the presenter fills it. */
    public InterView mInterView;
    private YXInteractiveAdListener interactiveListener;

    public YXInteractiveAd(@NonNull Context context, YXInteractiveAdListener listener) {
        super(context);
        this.interactiveListener = listener;
        mInterView = new InterView(context);
        // Runs when the card's seconds run out, so the layer never stays visible over an expired
        // card.
        mInterView.setOnTimeUpListener(new Runnable() {
            @Override
            public void run() {
                hideView();
            }
        });
        addView(mInterView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starting hidden means nothing shows until showView is called.
        hideView();
    }

    public InterView getInterView() {
        return mInterView;
    }

    public YXInteractiveAdListener getInteractiveListener() {
        return interactiveListener;
    }

    /** Shows the card. */
    public void showView() {
        if (mInterView != null) {
            mInterView.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }

    /** Hides the card and stops its countdown. */
    public void hideView() {
        if (mInterView != null) {
            // Stopped as well as hidden, so a hidden card's countdown does not keep running.
            mInterView.stop();
            mInterView.setVisibility(View.GONE);
        }
        setVisibility(View.GONE);
    }
}
