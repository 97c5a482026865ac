/*
 * A holder class with no instances for play-position callbacks. OnPlayPositionListener adapts
 * MoreMenuClickListener.MenuItemListener: every onItemSelected call is passed on unchanged as
 * onPlayPosition, so subclasses implement only onPlayPosition.
 */
package com.yixia.videoeditor.videoplay;

/**
 * Play-position callbacks of the list screens. The rows of a list report the position whose
 * player takes over through {@link MoreMenuClickListener.MenuItemListener} (the listener that
 * RenderDataProvider.getPlayCallback hands to the renders); {@link OnPlayPositionListener} is
 * such a listener that receives the report as {@link OnPlayPositionListener#onPlayPosition(int)}.
 */
public final class PlayStateDispatcher {

	private PlayStateDispatcher() {
	}

	/**
	 * Receives the list position that starts playing, so the screen can release a player that
	 * is running at another position.
	 */
	public abstract static class OnPlayPositionListener implements MoreMenuClickListener.MenuItemListener {

		public abstract void onPlayPosition(int position);

		@Override
		public final void onItemSelected(int position) {
			onPlayPosition(position);
		}
	}
}
