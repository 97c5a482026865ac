/*
 * Core callback contract for renders: a player event listener, a more-menu item listener and a
 * general click listener, which the video renders use for row taps.
 */
package com.yixia.videoeditor.category.ui.singlelist.callback;

import android.view.View;

import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;

public interface RenderDataProvider extends ItemMarker {

    PlayerEventListener getPlayInfo();

    MoreMenuClickListener.MenuItemListener getPlayCallback();

    View.OnClickListener getClickListener();
}
